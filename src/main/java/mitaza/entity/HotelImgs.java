package mitaza.entity;

/**
 * A field-only holder. imgType defaults to 0 until assigned.
 */
public class HotelImgs {
	//图片id
	public String imgId;
	//图片URL
	public String imgUrl;
	//图片描述
	public String title;
	//图片类型
	public int imgType;
}
