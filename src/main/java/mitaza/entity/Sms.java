/*
 * Holds a sender name, number and message text as three public strings.
 */
package mitaza.entity;

public class Sms {

	//短信实体
    public String sms_name;
    public String sms_num;
    public String sms_content;
    
    
}
