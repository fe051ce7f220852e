/*
 * Array adapter for city grid cells; setmList replaces every entry with the items of the given
 * list.
 */
package mitaza.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import mitaza.act.R;

public class CityAdapter extends ArrayAdapter<String> {

	public CityAdapter(Context context) {
		super(context, R.layout.item_gridview_city);
	}

	public void setmList(List<String> mList) {
		clear();
		addAll(mList);
	}
}
