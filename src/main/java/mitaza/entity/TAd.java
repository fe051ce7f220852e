/*
 * Holds one advertisement's id, link, picture and text behind getters and setters; getLink/setLink
 * and getContent/setContent act on the fields ADlink and ADcontent.
 */
package mitaza.entity;

public class TAd {
    private int id;
    private String ADlink;
    private Picture ADPic;
    private String ADcontent;
    
	public String getLink() {
		return ADlink;
	}
	public void setLink(String link) {
		this.ADlink = link;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Picture getADPic() {
		return ADPic;
	}
	public void setADPic(Picture urlPic) {
		this.ADPic = urlPic;
	}
	public String getContent() {
		return ADcontent;
	}
	public void setContent(String content) {
		this.ADcontent = content;
	}
}
