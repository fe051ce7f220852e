package mitaza.entity;

import java.util.List;

/**
 * A field-only holder. phonelist and smslist stay null until assigned. time and traderType default
 * to zero.
 */
public class Business {
	//商家id
	public String b_id;
	//商家名称
	public String b_name;
	//商家描述
	public String b_des;
	//商家图片
	public Picture b_pic;
	//商家url
	public String b_url;
	//商家推广图片的
	public Picture picUrl;
	//商家推广图片的点击链接地址
	public String picLink;
	//商家推广Logo
	public String clientLogo;
	//商家推广信息的点击链接
	public String clientLink;
	//商家推广标题
	public String clientTitle;
	//广告链接
	public String adLink;
	//广告标题
	public String adTitle;
	//信息更新的时间点
	public long time;
	//商家类型
	public int traderType;
	//商家的电话号码组
	public List<Phone> phonelist;
	//商家的短信组
	public List<Sms> smslist;
	
}
