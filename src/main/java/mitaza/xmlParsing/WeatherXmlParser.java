/*
 * Parses a weather reply into a TWeatherList: each weather element becomes a TWeather with its
 * city and day entries, added to the list when its end tag is read. Parse state lives in instance
 * fields, so one instance must handle one stream at a time. Read and parse errors propagate to the
 * caller after the stream is closed.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.weather.TDayWeather;
import mitaza.weather.TWeather;
import mitaza.weather.TWeatherList;

public class WeatherXmlParser {
	private static final int ICON_NA = 48;
	private TWeatherList weatherList;
	private TWeather weather;
	private TDayWeather dayWeather;
	private int day;

	public WeatherXmlParser() {

	}

	public TWeatherList loadWeatherList(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The first event is always START_DOCUMENT, so a fresh list exists before any
					// tag is handled.
					weatherList = new TWeatherList();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("weather".equals(name)) {
						weather = new TWeather();
						day = 0;
					} else if ("city".equals(name) && weather != null) {
						weather.iLoc.city = parser.nextText();
					} else if ("day".equals(name) && weather != null) {
						// Day elements fill the weather's existing dayArray in order; past its
						// length dayWeather is null, so that day's values are skipped.
						dayWeather = day < weather.dayArray.length ? weather.dayArray[day++] : null;
					} else if ("hi".equals(name) && dayWeather != null) {
						dayWeather.hi = parser.nextText();
					} else if ("low".equals(name) && dayWeather != null) {
						dayWeather.low = parser.nextText();
					} else if ("dIcon".equals(name) && dayWeather != null) {
						dayWeather.dIcon = getIcon(parser.nextText());
					} else if ("nIcon".equals(name) && dayWeather != null) {
						dayWeather.nIcon = getIcon(parser.nextText());
					} else if ("dTianqi".equals(name) && dayWeather != null) {
						dayWeather.dTianqi = parser.nextText();
					} else if ("nTianqi".equals(name) && dayWeather != null) {
						dayWeather.nTianqi = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("day".equals(parser.getName())) {
						dayWeather = null;
					} else if ("weather".equals(parser.getName()) && weather != null) {
						weatherList.addWeather(weather);
						weather = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} finally {
			in.close();
		}
		return weatherList;
	}

	/**
	 * Returns the icon number, or ICON_NA for text that isn't a number in 0..47: " 12 " gives 12,
	 * while "48" or "sun" gives 48. The result is thus always a valid index of SResources.img_t.
	 */
	private int getIcon(String text) {
		try {
			int icon = Integer.parseInt(text.trim());
			if (icon >= 0 && icon < ICON_NA) {
				return icon;
			}
		} catch (NumberFormatException e) {
		}
		return ICON_NA;
	}
}
