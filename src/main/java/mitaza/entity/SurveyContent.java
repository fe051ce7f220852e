/*
 * Holds one survey entry's text together with its int id.
 */
package mitaza.entity;

public class SurveyContent {
	public String content;
	public int id;
}
