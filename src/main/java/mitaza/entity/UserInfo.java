/*
 * Data holder for a user's profile. Every field is public, so callers may read or write it
 * directly as well as through the accessors, which exist only for some fields.
 */
package mitaza.entity;

public class UserInfo {
	public String username;
	public String nickname;
	public String mobile;
	public String gender;
	public String birthday;
	public String city;
	public String email;
	public String note;
	public String password;
	public String id;
	/**
	 * score, level and the other text values are kept as strings, unparsed; only credit,
	 * taobaocredit and complete are ints, and they stay 0 when never set.
	 */
	public String score;
	public String level;
	public String faith;
	public String lianghao;
	public String regdate;
	public int credit;
	public int taobaocredit;
	public int complete;
	public Picture avatar;

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getScore() {
		return score;
	}
	public int getComplete() {
		return complete;
	}
	public void setAvatar(Picture avatar) {
		this.avatar = avatar;
	}
}
