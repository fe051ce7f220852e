/*
 * Lists cities with a count, one text row each. setmList only stores the reference, so callers
 * must notify the adapter; a null list counts as empty.
 */
package mitaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mitaza.act.R;
import mitaza.entity.FineHotelCity;

public class FineHotelCityAdapter extends BaseAdapter {

	private Context mContext;
	private List<FineHotelCity> mList;

	public FineHotelCityAdapter(Context context) {
		mContext = context;
	}

	public void setmList(List<FineHotelCity> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fine_hotel_city, null);
		}
		// The row layout's root must itself be a TextView, as the cast below assumes; a city X
		// with num 12 reads X(12).
		FineHotelCity city = mList.get(position);
		((TextView) convertView).setText(city.city + "(" + city.num + ")");
		return convertView;
	}
}
