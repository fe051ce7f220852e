package mitaza.entity;

/**
 * A field-only holder. num is kept as a string, not a number.
 */
public class FineHotelCity {
	//城市图片链接
	public String imgUrl;
	//城市名字
	public String city;
	//该城市有多少个精选酒店
	public String num;

}
