package mitaza.entity;

/**
 * A field-only holder with no logic. All three fields stay null until assigned.
 */
public class FineHotelImgInfo {
	//图片介绍
	public String imgContent;
	//图片链接
	public String imgUrl;
	//图片类型
	public String type;
}
