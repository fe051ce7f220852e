/*
 * Shows the user's hotel evaluations as list rows. Each row has the hotel name, the score as both
 * stars and text, a formatted publish time, title, content, an optional picture and the location.
 * Tapping the hotel area opens HotelDetail for that evaluation's hotel. A fresh row is inflated on
 * every getView call and convertView is ignored, so no state carries over between rows.
 */
package mitaza.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import mitaza.act.HotelDetail;
import mitaza.act.R;
import mitaza.engine.ImageManager;
import mitaza.entity.HotelEval;
import mitaza.tools.UiUtils;

public class MyEvaluationAdapter extends BaseAdapter
{
    /**
     * When null, getCount reports zero rows.
     */
    private List<HotelEval> evalList;
    private ImageManager imageManager;

    public MyEvaluationAdapter(Context context)
    {
        mContext = context;
    }

    public void setImageManager(ImageManager imageManager)
    {
        this.imageManager = imageManager;
    }

    public void setEvalList(List<HotelEval> evalList)
    {
        this.evalList = evalList;
    }

    private Context mContext;

    @Override
    public int getCount()
    {
        return evalList == null ? 0 : evalList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position <= getCount() && position >= 0 && evalList != null && evalList.size() >= 1 ? evalList
                .get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater factory = LayoutInflater.from(mContext);
        View view = factory.inflate(R.layout.item_evaluation_my, null);
        final LinearLayout lin_hotel = (LinearLayout) view.findViewById(R.id.lin_hotel);
        TextView txt_hotelName = (TextView) view.findViewById(R.id.txt_hotelName);
        TextView txt_score = (TextView) view.findViewById(R.id.txt_score);
        RatingBar ratingbar = (RatingBar) view.findViewById(R.id.rating_startag);
        TextView txt_publishtime = (TextView) view.findViewById(R.id.txt_publish_time);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        TextView txt_good = (TextView) view.findViewById(R.id.txt_good);
        ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);
        TextView txt_location = (TextView) view.findViewById(R.id.txt_location);
        // The position is stored as the hotel area's tag so the click listener can read back which
        // evaluation the row shows.
        lin_hotel.setTag(position);
        HotelEval eval = evalList.get(position);
        // A missing hotel leaves the name at whatever the layout defines.
        if (eval.hotel != null)
        {
            txt_hotelName.setText(eval.hotel.hotelName);
        }
        // One score string drives both the stars and the text, e.g. "4.5" gives 4.5 stars and
        // "4.5".
        ratingbar.setRating(UiUtils.str2float(eval.evalScore));
        txt_score.setText(eval.evalScore);
        txt_publishtime.setText(UiUtils.formatBlogListTime(eval.publishTime));
        txt_title.setText(eval.evalTitle);
        txt_good.setText(eval.content);
        // The picture is shown only when there is both a path and an image manager. Otherwise GONE
        // collapses its space.
        if (eval.picPath != null && imageManager != null)
        {
            img_pic.setVisibility(View.VISIBLE);
            imageManager.fetchDrawableOnThread(eval.picPath, img_pic);
        } else
        {
            img_pic.setImageResource(R.drawable.img_default);
            img_pic.setVisibility(View.GONE);
        }
        txt_location.setText("地理位置:"+eval.loaction.specific);
        lin_hotel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The list is read again at click time, so the listener uses the list as it is
                // then, not as it was when the row was bound.
                int pos = (Integer) lin_hotel.getTag();
                HotelEval eval = evalList.get(pos);
                Intent intent = new Intent();
                intent.setClass(mContext, HotelDetail.class);
                // The Hotel is passed as an intent extra, so it must be Serializable or Parcelable
                // for putExtra to accept it.
                intent.putExtra("hotel", eval.hotel);
                mContext.startActivity(intent);
            }
        });
        return view;
    }

}
