package mitaza.entity;

/**
 * A field-only holder. The info, loaction and hotel references stay null until assigned.
 */
public class HotelEval {
	//评论id
	public String commentId;
	//评价人
	public String username;
	//评论标题
	public String evalTitle;
	//评论发表时间
	public String publishTime;
	//酒店id
	public String hotelId;
	//评论内容
	public String content;
	//评论图片
	public String picPath;
	//评论总评分
	public String evalScore;
	//清洁得分
	public String score2;
	//舒适得分
	public String score3;
	//设施得分
	public String score4;
	//评论人信息
	public UserInfo info;
	//位置信息
	public Location loaction;
	//酒店信息
	public Hotel hotel;

}
