package mitaza.entity;

/**
 * A field-only holder. Coordinates are kept as strings, not numbers.
 */
public class Location {
	//位置信息 平台
	public String platform;
	//位置信息 具体位置
	public String specific;
	//位置信息 版本号
	public String version;
	//位置信息 城市
	public String city;
	//位置信息 经度
	public String lon;
	//位置信息 纬度
	public String lat;
}
