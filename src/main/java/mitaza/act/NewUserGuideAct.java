/*
 * Walks the user through four full-screen guide images in a ViewPager, with a row of dots that
 * marks the current page. Only the last page shows its start button. Pressing it, or leaving any
 * other way, goes through finish(), which records in the "Help" preferences that the guide was
 * seen. On the first run, detected from the same flag before it is cleared, finish also opens
 * HotelHomeAct.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class NewUserGuideAct extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private static final int[] GUIDE_IMGS = { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03, R.drawable.guide04 };
	/**
	 * One pre-inflated page per image; the pager adapter only adds and removes these same views
	 * and never creates new ones.
	 */
	private View[] mViews = new View[GUIDE_IMGS.length];
	private ImageView[] mImgPoint = new ImageView[GUIDE_IMGS.length];
	private boolean isFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_user_guide);
		// Read once at creation, before finish() overwrites the flag, so isFirst still shows
		// whether the guide had been seen before this visit.
		isFirst = getSharedPreferences("Help", MODE_PRIVATE).getBoolean("isShow", true);
		LinearLayout lin_pager_point = (LinearLayout) findViewById(R.id.lin_pager_point);
		for (int i = 0; i < GUIDE_IMGS.length; i++) {
			mViews[i] = getLayoutInflater().inflate(R.layout.item_new_user_guide, null);
			mViews[i].setBackgroundResource(GUIDE_IMGS[i]);
			View btn_start = mViews[i].findViewById(R.id.btn_start);
			if (i == GUIDE_IMGS.length - 1) {
				btn_start.setOnClickListener(this);
			} else {
				btn_start.setVisibility(View.GONE);
			}
			mImgPoint[i] = new ImageView(this);
			mImgPoint[i].setPadding(7, 2, 7, 0);
			lin_pager_point.addView(mImgPoint[i]);
		}
		ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object obj) {
				return view == obj;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mViews[position]);
				return mViews[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mViewPager.setOnPageChangeListener(this);
		// Called by hand because the listener is not fired for the starting page; without this
		// call, no dot would be highlighted at first.
		onPageSelected(0);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		// Written on every exit, so the guide counts as seen however the screen is left.
		getSharedPreferences("Help", MODE_PRIVATE).edit().putBoolean("isShow", false).commit();
		if (isFirst) {
			startActivity(new Intent(this, HotelHomeAct.class));
		}
		super.finish();
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mImgPoint.length; i++) {
			mImgPoint[i].setImageResource(i == position ? R.drawable.guide_dot_white : R.drawable.guide_dot_black);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
