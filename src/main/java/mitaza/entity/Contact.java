/*
 * Plain data holder for one contact's profile: names, avatar picture, level, an authorization flag
 * and several counters. Values arrive through setters or, for note and isFollow, by direct writes
 * to the public fields.
 */
package mitaza.entity;

public class Contact {
	private String name;
	private String nickname;
	private Picture avatar;
	private String level;
	private int authorized;
	/**
	 * The four counters are stored exactly as given; no setter checks for negatives or ties one
	 * count to another.
	 */
	private int piaoCount;
	private int newPiaoCount;
	private int fanCount;
	private int attentionCount;
	public String note;
	public int isFollow;

	public void setName(String name) {
		this.name = name;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setAvatar(Picture avatar) {
		this.avatar = avatar;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public void setAuthorized(int authorized) {
		this.authorized = authorized;
	}
	public void setPiaoCount(int piaoCount) {
		this.piaoCount = piaoCount;
	}
	public void setNewPiaoCount(int newPiaoCount) {
		this.newPiaoCount = newPiaoCount;
	}
	public void setFanCount(int fanCount) {
		this.fanCount = fanCount;
	}
	public void setAttentionCount(int attentionCount) {
		this.attentionCount = attentionCount;
	}
}
