/*
 * Collects the names of a config store and its keys, the paths of data files, and integer ids for
 * timed data kinds.
 */
package mitaza.res;

public class FileResources {
	public static final String CONFIG = "config";
	public static final String CONFIG_STUTAS_SETCITY = "stutas_setcity";
	public static final String CONFIG_STUTAS_TYPE = "stutas_type";
	public static final String CONFIG_STUTAS_SETCITYID = "stutas_setcityid";
	/**
	 * Unlike the config names, these paths are not final, so any code can reassign them at
	 * runtime.
	 */
	public static String FILE_USERINFO = "/wisetripuserinfo.dat";
	public static String FILE_AD = "/data/ad.dat";
	public static String FILE_WEATHER = "/data/weather.dat";
	public static String FILE_BULLETIN = "/data/homebulletin.dat";
	public static String FILE_REFUND = "/data/refund.dat";
	public static String FILE_HISTRORY = "history.dat";
	public static String FILE_DOWNLOAD = "/hotel/download";
	public static String FILE_YIDAO_INFO = "/data/yidaoinfo.dat";
	public static String FILE_YIDAO_CITY = "/data/yidaocity.dat";
	public static String FILE_LOGO_PICURL = "/data/logourl.dat";
	
	/**
	 * Each of the three ids is distinct.
	 */
	public static final int OUTTIME_AD = 1;
	public static final int OUTTIME_BULLETIN = 2;
	public static final int OUTTIME_WEATHER = 3;
}
