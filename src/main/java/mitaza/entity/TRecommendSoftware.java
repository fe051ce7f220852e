/*
 * Data holder for one recommended app entry: icon picture, name, version, cost, download link and
 * description, all filled by setters and stored without checks.
 */
package mitaza.entity;

public class TRecommendSoftware {
	private Picture iconlink;
	private String name;
	private String version;
	private String cost;
	private String link;
	private String des;

	public void setIconlink(Picture iconlink) {
		this.iconlink = iconlink;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setDes(String des) {
		this.des = des;
	}
}
