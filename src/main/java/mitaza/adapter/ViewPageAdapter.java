/*
 * A ViewPager adapter over a fixed list of views that repeats them by taking positions modulo the
 * list size. It starts by reporting one more page than there are views. The count grows each time
 * a page at or beyond the last index is built, so the pager can keep moving forward. Each page
 * object is its own view, which isViewFromObject checks by identity. No pager state is saved or
 * restored.
 */
package mitaza.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 支持无限轮回播放Adapter
 */
public class ViewPageAdapter extends PagerAdapter {
	private List<View> mViewList;
	private int mCount;

	public ViewPageAdapter(List<View> viewList) {
		mViewList = viewList;
		mCount = viewList.size()+1;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public void startUpdate(View container) {
		
	}

	@Override
	public Object instantiateItem(View view, int position) {
		// With 3 views, position 2 stays 2 and position 4 maps to 1. Each such call adds one to
		// mCount.
		if (position >= mViewList.size() - 1) {
			position = position % mViewList.size();
			mCount++;
		}
		// If adding the view fails, it is removed and added once more. A second failure is
		// silently ignored.
		try {
			((ViewPager) view).addView(mViewList.get(position), 0);
		} catch (Exception e) {
			((ViewPager) view).removeView(mViewList.get(position));
			try {
				((ViewPager) view).addView(mViewList.get(position), 0);
			} catch (Exception e2) {
			}
			e.printStackTrace();
		}
		return mViewList.get(position);
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		// Only positions at or beyond the last index, other than 2, are mapped back and removed.
		// Lower positions stay attached.
		if (position >= mViewList.size() - 1 && position != 2) {
			position = position % mViewList.size();
			((ViewPager) view).removeView(mViewList.get(position));
		}
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

}
