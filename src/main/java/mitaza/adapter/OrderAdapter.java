/*
 * Binds Orders to item_order rows, showing the hotel name, order state, room style, total price in
 * whole yuan and the check-in and check-out dates. delItem removes an entry from the shared list
 * and refreshes the list view. The pos field is public and is also returned by getPos; this class
 * only reads it.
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
import mitaza.entity.Orders;
import mitaza.tools.UiUtils;

/**
 * 加载订单Item项
 */
public class OrderAdapter extends BaseAdapter
{
    private List<Orders> orderList;
    private Context mContext;
    public int pos;

    public OrderAdapter(Context context)
    {
        mContext = context;
    }

    public int getPos()
    {
        return pos;
    }

    public void setOrderList(List<Orders> orderList)
    {
        this.orderList = orderList;
    }

    @Override
    public int getCount()
    {
        return orderList == null ? 0 : orderList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position <= getCount() && position >= 0 && orderList != null
                && orderList.size() >= 1 ? orderList.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * An out-of-range position is ignored, but orderList must already be set, since its size is
     * read before any null check.
     */
    public void delItem(int position)
    {
        if (position >= 0 && position < orderList.size())
        {
            orderList.remove(position);
        }
        // The refresh runs even when nothing was removed.
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = factory.inflate(R.layout.item_order, null);
        }
        TextView txt_order_title = (TextView) convertView.findViewById(R.id.txt_order_title);
        TextView txt_price = (TextView) convertView.findViewById(R.id.txt_price);
        TextView txt_roomstyle = (TextView) convertView.findViewById(R.id.txt_roomstyle);
        TextView txt_status = (TextView) convertView.findViewById(R.id.txt_status);
        TextView txt_date = (TextView) convertView.findViewById(R.id.txt_date);
        Orders order = orderList.get(position);
        // The title is explicitly cleared when there is no name, so a recycled row never keeps the
        // previous order's hotel name.
        if (order.hotel != null && order.hotel.hotelName != null)
        {
            txt_order_title.setText(order.hotel.hotelName);
        }
        else
        {
            txt_order_title.setText("");
        }
        txt_status.setText(order.orderState);
        txt_roomstyle.setText(order.room.roomStyle);
        // The price is parsed and truncated to whole yuan, e.g. "399.8" becomes 399 and displays
        // as "￥399".
        int price = (int) UiUtils.str2double(order.totalPrice);
        txt_price.setText("￥" + price);
        txt_date.setText("入住:"+order.checkinDate + "  离店:"+ order.checkoutDate);
        return convertView;
    }
}
