/*
 * Suggests names whose start matches the typed text, testing each name and the pinyin entry at the
 * same index, so both lists must line up one to one.
 */
package mitaza.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter<T> extends ArrayAdapter<T> {
	private List<String> mNames;
	private List<String> mPinyins;

	public SearchAdapter(Context context, int textViewResourceId, List<String> names, List<String> pinyins) {
		// Starts empty; entries come only from filter results.
		super(context, textViewResourceId, new ArrayList<T>());
		mNames = names;
		mPinyins = pinyins;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				List<String> values = new ArrayList<String>();
				String key = prefix == null ? "" : prefix.toString().trim().toLowerCase();
				// An empty or blank prefix skips the loop, so clearing the box clears the
				// suggestions. The key is lower-cased but names are not: typing "Ab" becomes "ab",
				// which can match pinyin "Abc" but not a name "Abc".
				for (int i = 0; key.length() > 0 && i < mNames.size(); i++) {
					if (mNames.get(i).startsWith(key) || mPinyins.get(i).toLowerCase().startsWith(key)) {
						values.add(mNames.get(i));
					}
				}
				FilterResults results = new FilterResults();
				results.values = values;
				results.count = values.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Auto-notify is turned off so clear and addAll don't each trigger a redraw; a
				// single notify follows.
				setNotifyOnChange(false);
				clear();
				// The cast holds only when T is String, because the filter always produces
				// strings.
				addAll((List<T>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
