/*
 * Shows hotel pictures in a list or gallery of reusable image cells, loading each URL through the
 * ImageManager passed to setImageManager. setType switches between the layout's own image size and
 * a fixed 100 by 100 stretched cell; the list comes from setImgList.
 */
package mitaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import mitaza.act.R;
import mitaza.engine.ImageManager;
import mitaza.entity.HotelImgs;

public class GalleryAdapter extends BaseAdapter {
    private Context mContext;

    public GalleryAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /**
     * Keeps the caller's list reference; it must be set before rows are bound because getView
     * indexes it without a null check.
     */
    public void setImgList(List<HotelImgs> imgList) {
        this.imgList = imgList;
    }

    /**
     * Set this before rows are bound; any value other than 1, including the default -1, keeps the
     * layout's own image sizing.
     */
    public void setType(int type) {
        this.type = type;
    }

    // type 为 1 时图片以 100x100 的固定大小显示
    private int type = -1;

    public void setImageManager(ImageManager imageManager) {
        this.imageManager = imageManager;
    }

    private ImageManager imageManager;
    private List<HotelImgs> imgList;

    @Override
    public int getCount() {
        return imgList == null ? 0 : imgList.size();
    }


    @Override
    public Object getItem(int position) {
        // Returns null for a negative position or a null or empty list.
        if (position <= getCount() && position >= 0
                && imgList != null && imgList.size() >= 1) {

            return imgList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // item_gallery is inflated only when there is no recycled view; the scale settings of type
        // 1 then stay on the reused cell.
        if (convertView == null) {
            LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = factory.inflate(R.layout.item_gallery, null);
        }
        ImageView img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
        // Type 1 stretches the picture with FIT_XY into a fixed 100 by 100 pixel LinearLayout cell
        // and turns off bounds adjustment.
        if (type == 1) {

            img_pic.setScaleType(ImageView.ScaleType.FIT_XY);
            img_pic.setAdjustViewBounds(false);
            img_pic.setLayoutParams(new LinearLayout.LayoutParams(100, 100));

            // The default picture is set before the fetch in both branches so a reused cell does
            // not keep an older image.
            img_pic.setImageResource(R.drawable.img_default);

        } else {
            img_pic.setImageResource(R.drawable.img_default);
        }

        HotelImgs hotelImg = imgList.get(position);
        // Fetches the URL through ImageManager when both the URL and the loader exist; otherwise
        // the cell shows the default drawable.
        if (hotelImg.imgUrl != null && imageManager != null) {
            imageManager.fetchDrawableOnThread(hotelImg.imgUrl, img_pic);
        } else {
            if (type == 1) {
                img_pic.setImageResource(R.drawable.img_default);
            } else {
                img_pic.setImageResource(R.drawable.img_default);
            }

        }

        return convertView;
    }
}
