package mitaza.entity;

import java.util.HashMap;
import java.util.List;

/**
 * A field-only holder. The lists and content stay null until assigned, so check them before
 * iterating.
 */
public class BoboCategory {
	//类别id
	public String id;
	//类别名称
	public String name;
	// 时间戳
	public String ts;
	// 类别图片
	public Picture pic;
	// 描述信息
	public String des;
	// 地址编码
	public String locId;
	// 广告信息
	public List<Ad> adlist;
	// 商家信息
	public List<Business> businesslist;
	
	// 内容容器
	public List<HashMap<String, Object>> content;
}
