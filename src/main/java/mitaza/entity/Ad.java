/*
 * Plain data holder for one ad: id, text, link and picture.
 */
package mitaza.entity;

public class Ad {
	public String ad_id;
	public String ad_context;
	public String ad_url;
	public Picture ad_pic;
}
