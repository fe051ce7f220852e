/*
 * Plain city record with a name, pinyin, abbreviations and a boolean tag; pinyin and abbreviations
 * can be set but have no getters here.
 */
package mitaza.entity;

public class City {
	private String name;
	private String pinyin;
	private String abbreviations;
	private boolean tag;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public void setAbbreviations(String abbreviations) {
		this.abbreviations = abbreviations;
	}
	public boolean isTag() {
		return tag;
	}
	public void setTag(boolean tag) {
		this.tag = tag;
	}
}
