/*
 * Plain data holder for one favourite entry and its hotel's id and name.
 */
package mitaza.entity;

public class Collection {
	public String favorId;
	public String hotelId;
	public String hotelName;
}
