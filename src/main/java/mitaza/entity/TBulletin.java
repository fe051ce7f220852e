/*
 * Data holder for one bulletin item: type code, id, title, body, picture, a link with its own
 * title, an image link and a time string. Title is the only value readable through a method here.
 */
package mitaza.entity;

public class TBulletin {
	private int type;
	private String id;
	private String title;
	private String content;
	private Picture pic;
	private String urltitle;
	private String urllink;
	private String imagelink;
	/**
	 * The time is kept as the raw string; nothing here parses it.
	 */
	private String time;

	public void setType(int type) {
		this.type = type;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setPic(Picture pic) {
		this.pic = pic;
	}
	public void setUrltitle(String urltitle) {
		this.urltitle = urltitle;
	}
	public void setUrllink(String urllink) {
		this.urllink = urllink;
	}
	public void setImagelink(String imagelink) {
		this.imagelink = imagelink;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
