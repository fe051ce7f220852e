/*
 * Index-based wrapper over a raw Vector of TWeather; getWeather returns null for an index at or
 * past the end, while delWeather throws for one.
 */
package mitaza.weather;

import java.util.Vector;

public class TWeatherList {
	private Vector vList = new Vector();
	public TWeather getWeather(int nIndex)
	{
		if (nIndex >= vList.size())
			return null;
		else
			return (TWeather)(vList.elementAt(nIndex));
	}
	public void addWeather(TWeather aInfo)
	{
		vList.addElement(aInfo);
	}
	public void delWeather(int nIndex)
	{
		vList.removeElementAt(nIndex);
	}
	public void delAll()
	{
		vList.removeAllElements();
	}
	public int count()
	{
		return vList.size();
	}
}
