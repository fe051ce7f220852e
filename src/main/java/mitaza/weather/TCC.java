package mitaza.weather;

//实况天气信息
public class TCC{
	public String tianqi;    //天气现象
	public String tmp;       //气温
	public String flik;      //体感温度
	public String wind;      //风力
	public String hmid;      //空气湿度
	public String bar;       //气压
	public String vis;       //能见度
	public String uv;        //紫外线强度
	public String lsup;		 //数据的更新时间
	/**
	 * Both icons are int identifiers; every other value is kept as unparsed text.
	 */
	public int icon;
	public int nightIcon;
	public String nightT;//夜间气温
	
}
