/*
 * Declares a callback that receives an integer status on configuration.
 */
package mitaza.listener;

public interface OnConfiguragtionListener {
	public void onConfigurationListener(int stutas);
}
