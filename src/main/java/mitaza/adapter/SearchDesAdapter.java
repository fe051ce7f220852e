/*
 * Shows Hotel entries as single-line destination rows in item_bulletin, each titled with its
 * addressDes. The holder stored in the row tag keeps the title view, so recycled rows skip the
 * lookup. setHotelList must be called first; until then getCount reports zero rows.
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
import mitaza.entity.Hotel;

/**
 *热门目的地
 */
public class SearchDesAdapter extends BaseAdapter {
    private List<Hotel> hotelList;
    private Context mContext;

    public SearchDesAdapter(Context context) {
        mContext = context;
    }

    public void setHotelList(List<Hotel> hotelList) {
        this.hotelList = hotelList;
    }

    @Override
    public int getCount() {
        return hotelList == null ? 0 : hotelList.size();
    }

    @Override
    public Object getItem(int position) {
        return position <= getCount() && position >= 0 && hotelList != null && hotelList.size() >= 1 ? hotelList
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created only together with a newly inflated row. A recycled row must carry
        // the holder set here.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_bulletin, null);
            holder.title = (TextView) convertView
                    .findViewById(R.id.bulletintitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the area description is used; no other Hotel field reaches the row.
        holder.title.setText(hotelList.get(position).addressDes);
        return convertView;
    }

    // ViewHolder类用来储存list项中的view
    // 通过一个class来避免重复查找
    static class ViewHolder {
        TextView title;
    }
}
