/*
 * Holds a titled survey item with an int type and a list of SurveyContent entries.
 */
package mitaza.entity;

import java.util.List;

public class Survey {
	public String title;
	public int type;
	public List<SurveyContent> surveyList;
}
