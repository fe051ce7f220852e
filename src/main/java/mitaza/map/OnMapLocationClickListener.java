/*
 * Declares the callback that receives a tapped hotel and reports whether it was handled.
 */
package mitaza.map;

import mitaza.entity.Hotel;

public interface OnMapLocationClickListener {
	public boolean onClick(Hotel hotel);
}
