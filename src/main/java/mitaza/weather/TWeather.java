/*
 * Weather record whose location, current conditions and four daily forecast slots are all
 * allocated in the constructor, so none of them starts out null.
 */
package mitaza.weather;

//天气信息数据结构体
public class TWeather {
	public String lsup;        //更新时间
	public TDayWeather[] dayArray = new TDayWeather[4];
	public TLoc iLoc;   //位置信息
	public TCC iCc;//实况信息
	
	public TWeather(){
		dayArray[0] = new TDayWeather();
		dayArray[1] = new TDayWeather();
		dayArray[2] = new TDayWeather();
		dayArray[3] = new TDayWeather();
		iLoc = new TLoc();
		iCc = new TCC();
	}
}
