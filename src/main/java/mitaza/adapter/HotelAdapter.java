/*
 * Binds a list of Hotel records to list rows, inflating item_hotel only when no recycled row is
 * passed in. setHotelList, and optionally setImageManager, are called before the list shows;
 * without a manager every logo stays the default image. getView fills in the name, stars, price,
 * score and address. It then shows either a savings line or a distance. The distance comes from
 * the hotel's own distance string, read as metres, or is computed from its coordinates to the
 * location stored in SResources.
 */
package mitaza.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import mitaza.act.R;
import mitaza.engine.ImageManager;
import mitaza.entity.Hotel;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

/**
 * 加载酒店Item项
 */
public class HotelAdapter extends BaseAdapter
{
    /**
     * Stays null until setHotelList is called, and getCount then reports zero rows.
     */
    private List<Hotel> hotelList;
    private ImageManager imageManager;
    private Context mContext;

    public HotelAdapter(Context context)
    {
        mContext = context;
    }

    public void setImageManager(ImageManager imageManager)
    {
        this.imageManager = imageManager;
    }

    public void setHotelList(List<Hotel> hotelList)
    {
        this.hotelList = hotelList;
    }

    @Override
    public int getCount()
    {
        return hotelList == null ? 0 : hotelList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position <= getCount() && position >= 0 && hotelList != null
                && hotelList.size() >= 1 ? hotelList.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused, but every view is still looked up by id on each call, since no
        // holder is stored in its tag.
        if (convertView == null)
        {
            LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = factory.inflate(R.layout.item_hotel, null);
        }
        ImageView logo = (ImageView) convertView.findViewById(R.id.img_logo);
        TextView hotelName = (TextView) convertView.findViewById(R.id.txt_hotelname);
        RatingBar ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
        TextView price = (TextView) convertView.findViewById(R.id.txt_price);
        TextView score = (TextView) convertView.findViewById(R.id.txt_score);
        TextView address = (TextView) convertView.findViewById(R.id.txt_address);
        TextView distance = (TextView) convertView.findViewById(R.id.txt_distance);
        TextView txt_preferential = (TextView) convertView.findViewById(R.id.txt_preferential);
        Hotel hotel = hotelList.get(position);
        // Resetting to the default first means a recycled row starts from the placeholder rather
        // than the previous hotel's logo.
        logo.setImageResource(R.drawable.img_default);
        if(hotel.logo != null && imageManager !=null){
            imageManager.fetchDrawableOnThread(hotel.logo,logo);
        }else{
            logo.setImageResource(R.drawable.img_default);
        }
        String titleName = hotel.hotelName;
        // The area description is appended in brackets only when it is non-empty, e.g. "A" with
        // "B" becomes "A[B]".
        if(hotel.addressDes!=null && hotel.addressDes.length()>0){
            titleName = titleName + "[" + hotel.addressDes + "]";
        }
        hotelName.setText(titleName);
        ratingbar.setRating(hotel.star);
        // The savings line and the distance share one slot, so exactly one of them is visible. The
        // distance text is still set below even when it is hidden.
        if (hotel.preferential != null && hotel.preferential.length() > 0)
        {
            txt_preferential.setVisibility(View.VISIBLE);
            distance.setVisibility(View.GONE);
            txt_preferential.setText("节省:" + hotel.preferential + "元起");
        } else
        {
            txt_preferential.setVisibility(View.GONE);
            distance.setVisibility(View.VISIBLE);
        }
        price.setText("￥" + hotel.price + "起");
        // INVISIBLE hides a zero score but keeps its space, so the row layout does not shift. The
        // score text is set in both cases.
        if (UiUtils.str2float(hotel.hotelScore) == 0)
        {
            score.setVisibility(View.INVISIBLE);
        } else
        {
            score.setVisibility(View.VISIBLE);
        }
        score.setText("评分 " + hotel.hotelScore);
        address.setText(hotel.address);
        // Order of choice: the hotel's distance string, then its coordinates, otherwise the
        // unknown label stays.
        String dis = "距离:未知";
        if (hotel.distance != null && hotel.distance.length() >0)
        {
            dis = dis(hotel.distance);
        } else
        {
            if (hotel.latitude != null && hotel.longitude != null)
            {
                // Coordinates are scaled to millionths of a degree and truncated, e.g.
                // "31.2345678" becomes 31234567; calDistance divides back, so digits past the
                // sixth decimal are dropped.
                int lat = (int) (UiUtils.str2double(hotel.latitude) * 1E6);
                int lng = (int) (UiUtils.str2double(hotel.longitude) * 1E6);
                dis = calDistance(lat, lng);
            }
        }
        distance.setText(dis);
        return convertView;
    }

    /**
     * A zero in either hotel coordinate or either stored location value counts as unknown.
     * Location.distanceBetween writes metres into results[0], which is divided by 1000 and shown
     * with two decimals, e.g. 1534 m gives "距离:1.53公里".
     */
    private String calDistance(int latE6, int lngE6)
    {
        String ret = "距离:";
        if (latE6 != 0 && lngE6 != 0 && SResources.LOCATIONCITYLAT != 0
                && SResources.LOCATIONCITYLNG != 0)
        {
            float[] results = new float[1];
            Location.distanceBetween(latE6 / 1E6, lngE6 / 1E6, SResources.LOCATIONCITYLAT,
                    SResources.LOCATIONCITYLNG, results);
            if (results != null)
            {
                ret += new DecimalFormat("#0.00").format(results[0] / 1000f) + "公里";
            }
        } else
        {
            ret += "未知";
        }
        return ret;
    }

    /**
     * The string is parsed as metres, e.g. "2500" gives "距离:2.50公里". A negative value leaves only
     * the "距离:" label.
     */
    private String dis(String dis)
    {
        String ret = "距离:";
        float result = UiUtils.str2float(dis);
        if (result >= 0)
        {
            ret += new DecimalFormat("#0.00").format(result / 1000f) + "公里";
        }
        return ret;
    }
}
