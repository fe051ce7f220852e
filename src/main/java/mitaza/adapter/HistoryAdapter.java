/*
 * Array adapter for plain history strings, drawn into the bulletintitle text view of the bulletin
 * row layout; setStrList replaces every entry.
 */
package mitaza.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import mitaza.act.R;

public class HistoryAdapter extends ArrayAdapter<String> {

	public HistoryAdapter(Context context) {
		super(context, R.layout.item_bulletin, R.id.bulletintitle);
	}

	public void setStrList(List<String> strList) {
		clear();
		addAll(strList);
	}
}
