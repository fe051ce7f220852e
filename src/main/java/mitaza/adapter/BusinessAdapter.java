/*
 * Binds a BoboCategory's content rows into list views. A business row shows up to two business
 * cells side by side, and an ad row shows a single image. The category and the optional
 * ImageManager are set through setters before the list is drawn. getView fully resets each reused
 * view before binding it. Click handlers read the row index from view tags at click time. They
 * then either hand the chosen Business to ExtensionBusinessInfo and start it, or open the ad link.
 * The touch listeners only recolour a cell and return false, so the click still fires.
 */
package mitaza.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import mitaza.act.ExtensionBusinessInfo;
import mitaza.act.R;
import mitaza.engine.ImageManager;
import mitaza.entity.Ad;
import mitaza.entity.BoboCategory;
import mitaza.entity.Business;
import mitaza.tools.UiUtils;

/**
 * Each row is a map from category.content. It holds up to two businesses under "busi1" and
 * "busi2" with the key "business", or an ad under "ad".
 */
public class BusinessAdapter extends BaseAdapter {
	
	/**
	 * Set through setGroupArray. getItem and getView expect it and its content list to be present.
	 * When either is null, getCount returns 0, so the list requests no views.
	 */
	private BoboCategory category;
	private Context mcontext ;
	private int groupPosition;
	/**
	 * Optional. When it is null, ad rows keep the default_ad picture.
	 */
	private ImageManager imageManager;

	public BusinessAdapter(Context con) {
		mcontext = con;
	}

	public void setGroupArray(BoboCategory category){
		this.category = category;
	}

	public void setImageManager(ImageManager imageManager){
		this.imageManager = imageManager;
	}

	public void setGroupPosition(int groupPosition){
		this.groupPosition = groupPosition;
	}

	public int getCount() {
		// Returns the content size, or 0 when the category or its content is null.
		if(category != null && category.content != null && category.content.size() >= 0){
			return category.content.size();
		}else{
			return 0;
		}
	}

	public Object getItem(int childPosition) {
		return category.content.get(childPosition);
	}

	public long getItemId(int childPosition) {
		return childPosition;
	}

	public View getView(final int childPosition, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater factory = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
			convertView = factory.inflate(R.layout.item_child_business, null);           
		}

		final LinearLayout lin = (LinearLayout) convertView.findViewById(R.id.lin);
		final LinearLayout lin_item1 = (LinearLayout) convertView.findViewById(R.id.lin_business1);
		final ImageView img_original1 = (ImageView) convertView.findViewById(R.id.img_original1);
		final TextView name1 = (TextView) convertView.findViewById(R.id.txt_name1);
		final TextView phone1 = (TextView) convertView.findViewById(R.id.txt_phone1);
		final ImageView img_app1 = (ImageView) convertView.findViewById(R.id.img_app1);

		final LinearLayout lin_item2 = (LinearLayout) convertView.findViewById(R.id.lin_business2);
		final ImageView img_original2 = (ImageView) convertView.findViewById(R.id.img_original2);
		final TextView name2 = (TextView) convertView.findViewById(R.id.txt_name2);
		final TextView phone2 = (TextView) convertView.findViewById(R.id.txt_phone2);
		final ImageView img_app2 = (ImageView) convertView.findViewById(R.id.img_app2);

		final ImageView img_ad = (ImageView) convertView.findViewById(R.id.img_ad);

		// A convertView may come from another row, so every part is reset first. Both business
		// cells are hidden and given the default picture, the business layout is shown and the ad
		// is hidden. Cells use INVISIBLE, not GONE, so a row with only busi1 still keeps the space
		// of the second cell.
		img_original1.setImageResource(R.drawable.img_original);
		img_original2.setImageResource(R.drawable.img_original);
		lin_item1.setVisibility(View.INVISIBLE);
		lin_item2.setVisibility(View.INVISIBLE);

		// Each bind stores the current row index in the tags. The click listeners read the index
		// from these tags rather than from their own captured values.
		lin_item1.setTag(R.id.tag1_first, childPosition);
		lin_item2.setTag(R.id.tag2_first, childPosition);
		img_ad.setTag(R.id.tagad_first, childPosition);
		lin.setVisibility(View.VISIBLE);
		img_ad.setVisibility(View.GONE);

		HashMap<String, Object> item = category.content.get(childPosition);
		// A row counts as a business row when the key "business" is present, whatever its value;
		// busi1 and busi2 may each still be null.
		if(item != null && item.containsKey("business")){
			lin.setVisibility(View.VISIBLE);
			img_ad.setVisibility(View.GONE);
			final Business busi1 = (Business) item.get("busi1");
			final Business busi2 = (Business) item.get("busi2");
			if(busi1 != null){
				lin_item1.setVisibility(View.VISIBLE);
				name1.setText(busi1.b_name);
				// Only the first number in phonelist is shown; with no numbers the text is
				// cleared, so a reused view shows no stale number.
				if(busi1.phonelist != null && busi1.phonelist.size() > 0){
					phone1.setText(busi1.phonelist.get(0).p_number);
				}else{
					phone1.setText("");
				}
				// The app icon is visible only when clientLink is non-empty.
				if(busi1.clientLink != null&& busi1.clientLink.length() >0){
					img_app1.setVisibility(View.VISIBLE);
				}else{
					img_app1.setVisibility(View.GONE);
				}
			}
			if(busi2 != null){
				lin_item2.setVisibility(View.VISIBLE);
				name2.setText(busi2.b_name);
				if(busi2.phonelist != null && busi2.phonelist.size() > 0){
					phone2.setText(busi2.phonelist.get(0).p_number);
				}else{
					phone2.setText("");
				}
				if(busi2.clientLink != null&& busi2.clientLink.length() >0){
					img_app2.setVisibility(View.VISIBLE);
				}else{
					img_app2.setVisibility(View.GONE);
				}
			}
		}else if(item != null && item.get("ad") != null){
			// An ad row shows only the ad's picture, which opens its link.
			Ad ad = (Ad) item.get("ad");
			lin.setVisibility(View.GONE);
			img_ad.setVisibility(View.VISIBLE);
			// default_ad is set first so a reused view never shows an old ad. The fetch is started
			// only when an ImageManager is set and the ad has a picture.
			img_ad.setImageResource(R.drawable.default_ad);
			if(imageManager != null && ad.ad_pic != null){
				imageManager.fetchDrawableOnThread(ad.ad_pic.picUrl, img_ad);
			}
		}

		lin_item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The business is looked up again from category at click time, using the row index
				// stored in the tag.
				int childPos = (Integer) lin_item1.getTag(R.id.tag1_first);
				Business busi1 = (Business) category.content.get(childPos).get("busi1");

				// The chosen business is handed over through the static field
				// ExtensionBusinessInfo.business, not as an intent extra.
				ExtensionBusinessInfo.business  = busi1;
				Intent intent = new Intent();
				intent.setClass(mcontext, ExtensionBusinessInfo.class);
				mcontext.startActivity(intent);


			}
		});

		// On ACTION_DOWN the cell shows white text and the focus picture. ACTION_UP,
		// ACTION_OUTSIDE or ACTION_CANCEL restore a green name, a black phone and the normal
		// picture. Returning false lets the event go on to the click listener.
		lin_item1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					name1.setTextColor(mcontext.getResources().getColor(R.color.white));
					phone1.setTextColor(mcontext.getResources().getColor(R.color.white));
					img_original1.setImageResource(R.drawable.img_original_focus);
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					// getX is relative to the cell. With a cell 300 wide, x = 120 keeps the
					// highlight and x = 350 restores the normal look.
					if(event.getX() < lin_item1.getWidth())
					{
						name1.setTextColor(mcontext.getResources().getColor(R.color.white));
						phone1.setTextColor(mcontext.getResources().getColor(R.color.white));
						img_original1.setImageResource(R.drawable.img_original_focus);
					}
					else
					{
						name1.setTextColor(mcontext.getResources().getColor(R.color.green));
						phone1.setTextColor(mcontext.getResources().getColor(R.color.black));
						img_original1.setImageResource(R.drawable.img_original);
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE
						|| event.getAction() == MotionEvent.ACTION_CANCEL
						)
				{
					name1.setTextColor(mcontext.getResources().getColor(R.color.green));
					phone1.setTextColor(mcontext.getResources().getColor(R.color.black));
					img_original1.setImageResource(R.drawable.img_original);
				}
				return false;
			}
		});

		lin_item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int childPos = (Integer) lin_item2.getTag(R.id.tag2_first);
				Business busi2 = (Business) category.content.get(childPos).get("busi2");

				ExtensionBusinessInfo.business  = busi2;
				Intent intent = new Intent();
				intent.setClass(mcontext, ExtensionBusinessInfo.class);
				mcontext.startActivity(intent);
			}
		});

		lin_item2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					name2.setTextColor(mcontext.getResources().getColor(R.color.white));
					phone2.setTextColor(mcontext.getResources().getColor(R.color.white));
					img_original2.setImageResource(R.drawable.img_original_focus);
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					// This compares the raw screen x with the cell's width. With a width of 300,
					// rawX = 450 highlights the cell and rawX = 200 restores the normal look.
					if(event.getRawX() > lin_item2.getWidth())
					{
						name2.setTextColor(mcontext.getResources().getColor(R.color.white));
						phone2.setTextColor(mcontext.getResources().getColor(R.color.white));
						img_original2.setImageResource(R.drawable.img_original_focus);
					}
					else
					{
						name2.setTextColor(mcontext.getResources().getColor(R.color.green));
						phone2.setTextColor(mcontext.getResources().getColor(R.color.black));
						img_original2.setImageResource(R.drawable.img_original);
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE
						|| event.getAction() == MotionEvent.ACTION_CANCEL
						)
				{
					name2.setTextColor(mcontext.getResources().getColor(R.color.green));
					phone2.setTextColor(mcontext.getResources().getColor(R.color.black));
					img_original2.setImageResource(R.drawable.img_original);
				}
				return false;
			}
		});

		img_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int childPos = (Integer) img_ad.getTag(R.id.tagad_first);
				Ad ad = (Ad) category.content.get(childPos).get("ad");

				// The stored ad_url is trimmed, passed through UiUtils.buildRedirectUrl, and
				// opened with ACTION_VIEW, so any app that handles the URI can open it.
				String url = ad.ad_url.trim();
				url = UiUtils.buildRedirectUrl(url);
				mcontext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
			}
		});

		return convertView;
	}

}
