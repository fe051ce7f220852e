package mitaza.weather;

//未来天气信息数据结构体
public class TDayWeather {
	public String sunr;     //日出时间
	public String suns;     //日落时间
	public String t;        //当天/夜间气温	
	public String hi;       //最高气温
	public String low;        //最低气温
	public String nTianqi;  //夜间天气现象
	public String nPpcp;//夜间降水
	public String nBt;       //夜间天气简述
    public String nWind;            //夜间风力风向
    public String nHmid;     //夜间湿度
	public String dTianqi;    //天气现象
	public String dPpcp;   //降水
    public String dWind;      //日间风力风向
    public String dHmid;      //日间湿度
	public String dt;      //日期及星期
	/**
	 * d holds the date as an int, while dt keeps date and weekday as text.
	 */
	public int d;        //日期
	public String dBt;        //日间天气简述
	/**
	 * Day and night icons are stored separately, as ints.
	 */
	public int dIcon;
	public int nIcon;
}
