/*
 * Holds three public string fields for one price trend entry, with no logic.
 */
package mitaza.entity;

public class PriceTrend
{
	public String num;
	public String priceinterval;
	public String srarchprice;
	
}
