/*
 * Binds hotels to reusable list rows that show the name, the address, an optional starting price
 * and a logo. setmList supplies the hotels and setImageManager the loader for logos; without a
 * loader every row keeps the default picture.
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
import mitaza.engine.ImageManager;
import mitaza.entity.Hotel;

public class FineHotelListAdapter extends BaseAdapter {
    private Context mContext;

    public FineHotelListAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    public void setImageManager(ImageManager imageManager) {
        this.imageManager = imageManager;
    }

    private ImageManager imageManager;

    public void setmList(List<Hotel> mList) {
        this.mList = mList;
    }

    private List<Hotel> mList;

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a negative position or a null or empty list.
        if (position <= getCount() && position >= 0
                && mList != null && mList.size() >= 1) {

            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(
            final int position, View convertView,
            ViewGroup parent) {
        // item_fine_hotel is inflated only when there is no recycled view, so each field is set
        // again on every bind.
        if (convertView == null) {
            LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = factory.inflate(R.layout.item_fine_hotel, null);
        }
        ImageView img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
        TextView txt_hotelname = (TextView) convertView.findViewById(R.id.txt_hotelname);
        TextView txt_address = (TextView) convertView.findViewById(R.id.txt_address);

        TextView txt_price = (TextView) convertView.findViewById(R.id.txt_price);


        Hotel hotel = mList.get(position);

        txt_hotelname.setText(hotel.hotelName);
        // The address gets a fixed prefix and is shown even when it is null.
        txt_address.setText("地址:" + hotel.address);
        // The price appears only when it is non-empty, wrapped in a prefix and suffix, so "199"
        // becomes "价格:￥199起"; a null or empty price hides the view.
        if (hotel.price != null && hotel.price.length() > 0) {
            txt_price.setVisibility(View.VISIBLE);
            txt_price.setText("价格:￥" + hotel.price + "起");
        } else {
            txt_price.setVisibility(View.GONE);
        }

        // The default picture is set first so a reused row does not keep the previous hotel's logo
        // before the fetch replaces it.
        img_pic.setImageResource(R.drawable.img_default);
        if (hotel.logo != null && imageManager != null) {
            imageManager.fetchDrawableOnThread(hotel.logo, img_pic);
        } else {
            img_pic.setImageResource(R.drawable.img_default);
        }

        return convertView;
    }
}
