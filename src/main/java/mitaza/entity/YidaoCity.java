package mitaza.entity;

/*
 * 易到城市信息
 */
public class YidaoCity {

	/*
	 * 里程
	 */
	public String kilometer;
	
	/*
	 * 时间
	 */
	public String hour;
	
	/**
	 * Kept as a raw string, like every field in this class.
	 */
	public String ts;
	
	/*
	 * 城市名称
	 */
	public String cityName;
	
	
}
