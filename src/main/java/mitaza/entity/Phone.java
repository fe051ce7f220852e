/*
 * Holds a name and number pair as two public strings, with no logic.
 */
package mitaza.entity;

public class Phone {

	//通信录实体
	public String p_name;
	public String p_number;
	
}
