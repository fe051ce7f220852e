package mitaza.weather;

//位置信息
public class TLoc {
	public String id;    //id
	public String city;     //城市
	public String zone;		//时区
	/**
	 * These are location-level strings; each TDayWeather has its own sunrise and sunset too.
	 */
	public String sunr;     //日出时间
	public String suns;     //日落时间
	public String time;     //时间
}
