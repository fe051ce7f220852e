/*
 * Fills grid cells for cities, each showing the city name with its number in parentheses and a
 * picture. Entries come from setmList and pictures from the ImageManager passed to
 * setImageManager.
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
import mitaza.entity.FineHotelCity;

public class FineHotelAdapter extends BaseAdapter {

    private Context mContext;


    public FineHotelAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    public void setmList(List<FineHotelCity> mList) {
        this.mList = mList;
    }

    private List<FineHotelCity> mList;

    public void setImageManager(ImageManager imageManager) {
        this.imageManager = imageManager;
    }

    private ImageManager imageManager;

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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new item_gridview_finehotel view is inflated on every call instead of reusing
        // convertView.
        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.item_gridview_finehotel, null);

        ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);
        TextView txt_content = (TextView) view.findViewById(R.id.txt_content);


        FineHotelCity city = mList.get(position);


        // The label is the city followed by its count, so a city with num 12 reads "name(12)".
        txt_content.setText(city.city + "(" + city.num + ")");

        // Falls back to the default drawable when there is no image URL or no loader has been set.
        if (city.imgUrl != null && imageManager != null) {
            imageManager.fetchDrawableOnThread(city.imgUrl, img_pic);
        } else {
            img_pic.setImageResource(R.drawable.img_default);
        }
        return  view;
    }
}
