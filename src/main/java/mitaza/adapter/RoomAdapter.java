/*
 * Lists Room entries in item_hotel_room rows. The holder pattern keeps each row's views in its
 * tag, so they are looked up only once per inflated row. Each row shows the room style with any
 * rate plan, the price and the room info. A full room shows a marker on a plain white background,
 * while an available one gets the selectable item background.
 */
package mitaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mitaza.act.R;
import mitaza.entity.Room;

/**
 * 加载房间Item项
 */
public class RoomAdapter extends BaseAdapter
{
    private List<Room> roomList;
    private Context mContext;

    public RoomAdapter(Context context)
    {
        mContext = context;
    }

    public void setRoomList(List<Room> roomList)
    {
        this.roomList = roomList;
    }

    @Override
    public int getCount()
    {
        return roomList == null ? 0 : roomList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position <= getCount() && position >= 0 && roomList != null
                && roomList.size() >= 1 ? roomList.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // On first inflation the holder is filled and stored as the tag. Recycled rows get it back
        // from the tag without findViewById.
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hotel_room, null);
            holder.roomStyle = (TextView) convertView.findViewById(R.id.txt_roomstyle);
            holder.price = (TextView) convertView.findViewById(R.id.txt_price);
            holder.isfull = (ImageView) convertView.findViewById(R.id.img_isfull);
            holder.roomInfo = (TextView) convertView.findViewById(R.id.txt_roominfo);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        Room room = roomList.get(position);
        // The rate plan is appended after a dash when present, e.g. "Twin-Breakfast".
        // A null roomStyle shows as "null".
        String info = room.roomStyle;
        if (room.ratePlanName != null && room.ratePlanName.length() > 0)
        {
            info = info + "-" + room.ratePlanName;
        }
        holder.roomStyle.setText(info);
        // The price is concatenated as is, so a null price shows as "￥null".
        holder.price.setText("￥" + room.price);
        // A value of 0 means available. Any other value is treated as full. Both branches set the
        // background, because a recycled row would otherwise keep the previous room's background.
        if (room.isfull == 0)
        {
            holder.isfull.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.bg_item_selector);
        } else
        {
            holder.isfull.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        holder.roomInfo.setText(room.roomInfo);
        return convertView;
    }

    // ViewHolder类用来储存list项中的view
    // 通过一个class来避免重复查找
    static class ViewHolder
    {
        TextView roomStyle;
        TextView price;
        ImageView isfull;
        TextView roomInfo;
    }
}
