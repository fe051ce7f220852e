/*
 * Binds a list of hotel evaluations to rows that show the score as stars and as text, the publish
 * time, title, content, an optional picture, the reviewer's name and a location. setEvalList
 * supplies the entries and setImageManager the loader for pictures; without a loader every picture
 * is hidden.
 */
package mitaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import mitaza.act.R;
import mitaza.engine.ImageManager;
import mitaza.entity.HotelEval;
import mitaza.tools.UiUtils;

public class EvaluationAdapter extends BaseAdapter {

    private Context mContext;

    public EvaluationAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    private ImageManager imageManager;

    public void setImageManager(ImageManager imageManager) {
        this.imageManager = imageManager;
    }

    private List<HotelEval> evalList;

    public void setEvalList(List<HotelEval> evalList) {
        this.evalList = evalList;
    }

    @Override
    public int getCount() {

        return evalList == null ? 0 : evalList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a negative position or a null or empty list.
        if (position <= getCount() && position >= 0
                && evalList != null && evalList.size() >= 1) {

            return evalList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new item_evaluation view is inflated on every call; convertView is never reused.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_evaluation, null);

        TextView txt_score = (TextView) view.findViewById(R.id.txt_score);
        RatingBar ratingbar = (RatingBar) view.findViewById(R.id.rating_startag);
        TextView txt_publishtime = (TextView) view.findViewById(R.id.txt_publish_time);

        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        TextView txt_good = (TextView) view.findViewById(R.id.txt_good);

        ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);

        TextView txt_user = (TextView) view.findViewById(R.id.txt_user);
        TextView txt_location = (TextView) view.findViewById(R.id.txt_location);

        HotelEval eval = evalList.get(position);

        // The one score string drives both the star rating, parsed by UiUtils.str2float, and the
        // text beside it.
        ratingbar.setRating(UiUtils.str2float(eval.evalScore));
        txt_score.setText(eval.evalScore);

        txt_publishtime.setText(UiUtils.formatBlogListTime(eval.publishTime));

        txt_title.setText(eval.evalTitle);
        txt_good.setText(eval.content);

        // The picture is fetched through ImageManager only when both the path and the loader
        // exist; otherwise the default drawable is set and the view is hidden.
        if (eval.picPath != null && imageManager != null) {
            img_pic.setVisibility(View.VISIBLE);
            imageManager.fetchDrawableOnThread(eval.picPath, img_pic);
        } else {
            img_pic.setImageResource(R.drawable.img_default);
            img_pic.setVisibility(View.GONE);
        }

        // The shown name ends up as info.nickname when it has at least one character, and
        // info.username otherwise.
        String name = eval.info.nickname;
        if (name != null && name.length() >= 1) {
            if (name == null || name.length() < 1) {
                name = eval.username;
            }
        } else {
            name = eval.info.username;
        }

        txt_user.setText(name);
        // eval.info and eval.loaction are both dereferenced, so each entry needs them set.
        txt_location.setText(eval.loaction.specific);

        return view;
    }

}
