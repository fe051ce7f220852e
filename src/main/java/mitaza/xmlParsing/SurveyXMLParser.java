/*
 * Parses an XML stream into a single Survey with its title, type and options. The content field
 * marks whether the parser is inside a select element. This decides whether a title tag is the
 * survey title or an option's text. A selects start tag creates the option list, each select end
 * tag appends its option, and the selects end tag attaches the list to the survey. Parse or read
 * errors return null, and the stream is closed in finally.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.Survey;
import mitaza.entity.SurveyContent;
import mitaza.tools.UiUtils;

public class SurveyXMLParser {
	private List<SurveyContent> mList;
	private Survey survey;
	private SurveyContent content;
	
	public SurveyXMLParser() {

	}

	public Survey getSurvey(InputStream inStream) {
		 XmlPullParser parser = Xml.newPullParser(); 
		 try {
		  parser.setInput(inStream, "UTF-8"); 
		  int type = parser.getEventType(); 
		  
		  while (type != XmlPullParser.END_DOCUMENT ) {
			switch (type) 
		    { 
		     case XmlPullParser.START_DOCUMENT: 
		            survey = new Survey(); 
		            break; 
		           
		        case XmlPullParser.START_TAG: 
		            if ("title".equals(parser.getName())) { 
		            	// For example, a title inside a select sets that option's content, while a
		            	// title before any select, or between selects, sets survey.title.
		            	if(content!=null)
		            		content.content = parser.nextText();
		            	else
		            		survey.title = parser.nextText();
		            } 
		            else if ("type".equals(parser.getName())) { 
		            	survey.type = UiUtils.str2int(parser.nextText()); 
		            } 
		            else if ("selects".equals(parser.getName())) {
		            	// A second selects element replaces the list. Only the list that is
		            	// current when a selects end tag arrives is stored on the survey.
		            	mList = new ArrayList<SurveyContent>();
		            } 
		            else if ("select".equals(parser.getName())) {
		            	content = new SurveyContent();
		            } 
		            else if ("id".equals(parser.getName()) ) {
		            	content.id = UiUtils.str2int(parser.nextText()); 
		            }
					break;
					
				case XmlPullParser.END_TAG: 
					if ("select".equals(parser.getName())) {
						mList.add(content);
						// Clearing content here is what routes any later title tag back to the
						// survey, not to an option.
						content = null;
					}
					if ("selects".equals(parser.getName())) {
						// The survey receives the list itself, not a copy, when selects closes.
						// Without a selects element, surveyList is never set by this method.
						survey.surveyList = mList;
					}
					
					break;
				
				default:
					break;
			}
			type = parser.next(); 
		}
		} catch (XmlPullParserException e) {   	  		
			e.printStackTrace();   
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return survey;
	}

}
