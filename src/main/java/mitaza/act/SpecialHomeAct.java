/*
 * Shows a city's special-offer hotels as a paged list with a load-more footer, plus an ad banner
 * and a list of bulletin titles. HomeEngine does the fetching and owns hotelList and bulletins,
 * which the adapters here read directly. It reports back through the handler registered under
 * HOMEHANDLER, and each message kind updates one part of the screen. Paging state lives in
 * mNextPage and mResultCount: after each successful load, the handler compares the new list size
 * with the old one to decide whether another page may exist.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mitaza.adapter.HotelAdapter;
import mitaza.control.MBottomBar;
import mitaza.engine.AdManager;
import mitaza.engine.ImageManager;
import mitaza.entity.TBulletin;
import mitaza.functionEngine.HomeEngine;
import mitaza.res.SResources;

public class SpecialHomeAct extends Activity implements View.OnClickListener {
	private HomeEngine homeEngine;
	private AdManager adManager;
	private ImageManager imageManager;
	private HotelAdapter hotelAdapter;
	private ArrayAdapter<String> bulletinAdapter;
	private List<String> bulletinTitles = new ArrayList<String>();
	private ListView listview_special;
	private ListView listview_bulletin;
	private View img_notice;
	private View view_ad;
	private View viewFooter;
	private TextView txt_morename;
	private LinearLayout lin_loading;
	private String city;
	/**
	 * Size of hotelList at the last successful load, used to measure how many rows the latest page
	 * added.
	 */
	private int mResultCount;
	/**
	 * Page number the next request asks for; it starts at 1 and moves on only after a full page
	 * arrives.
	 */
	private int mNextPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		imageManager = new ImageManager(this);
		adManager = new AdManager(this);
		adManager.setImageManager(imageManager);
		homeEngine = new HomeEngine(this);
		// Registered before any request starts, so no result message arrives without a handler.
		homeEngine.setObserver(HomeEngine.HOMEHANDLER, handler);
		initControl();
		// Shows whatever ad is already stored on disk right away; a later MSGWHAT_AD message draws
		// the banner again.
		adManager.getAd(1, view_ad);
		homeEngine.initAd();
		homeEngine.initBulletin();
		// Fixed at creation; every later page request reuses this city.
		city = SResources.LOCATIONCITY;
		// true marks the first-page load; requests from the footer pass false.
		homeEngine.downloadSpecialHotel(city, this, mNextPage, true);
	}

	private void initControl() {
		View view = findViewById(R.id.inc_home);
		((TextView) view.findViewById(R.id.txt_title)).setText(R.string.title_txt_special);
		view.findViewById(R.id.btn_left).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		((MBottomBar) findViewById(R.id.mb)).setParent(MBottomBar.SPECIALS, true);
		view_ad = findViewById(R.id.inc_ad1);
		img_notice = findViewById(R.id.img_notice);
		listview_bulletin = (ListView) findViewById(R.id.listview_bulletin);
		bulletinAdapter = new ArrayAdapter<String>(this, R.layout.item_bulletin, R.id.bulletintitle, bulletinTitles);
		listview_bulletin.setAdapter(bulletinAdapter);
		// Runs before any bulletin message, so the notice icon and list start hidden while
		// HomeEngine has no bulletins.
		showBulletin();

		listview_special = (ListView) findViewById(R.id.listview_special);
		viewFooter = getLayoutInflater().inflate(R.layout.item_footer_getmore, null);
		txt_morename = (TextView) viewFooter.findViewById(R.id.txt_morename);
		lin_loading = (LinearLayout) viewFooter.findViewById(R.id.lin_loading);
		txt_morename.setText("更多酒店");
		viewFooter.setOnClickListener(this);
		// Stays hidden until a load returns a full page.
		viewFooter.setVisibility(View.GONE);
		listview_special.addFooterView(viewFooter);
		hotelAdapter = new HotelAdapter(this);
		hotelAdapter.setImageManager(imageManager);
		// The adapter shares HomeEngine's own list, so notifyDataSetChanged is enough after the
		// engine changes its rows.
		hotelAdapter.setHotelList(homeEngine.hotelList);
		listview_special.setAdapter(hotelAdapter);
		listview_special.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row also reports a position, equal to the list size, so clicks at or
				// past that position are ignored here.
				if (position < homeEngine.hotelList.size()) {
					Intent it = new Intent(SpecialHomeAct.this, HotelDetail.class);
					it.putExtra("hotel", homeEngine.hotelList.get(position));
					startActivity(it);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == viewFooter) {
			// Swaps the label for the loading row until the handler's result message swaps them
			// back.
			txt_morename.setVisibility(View.INVISIBLE);
			lin_loading.setVisibility(View.VISIBLE);
			homeEngine.downloadSpecialHotel(city, this, mNextPage, false);
		}
	}

	private void showBulletin() {
		bulletinTitles.clear();
		for (TBulletin bulletin : homeEngine.bulletins) {
			bulletinTitles.add(bulletin.getTitle());
		}
		bulletinAdapter.notifyDataSetChanged();
		int visible = bulletinTitles.size() > 0 ? View.VISIBLE : View.GONE;
		img_notice.setVisibility(visible);
		listview_bulletin.setVisibility(visible);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HomeEngine.MSGWHAT_SPECIAL:
				txt_morename.setVisibility(View.VISIBLE);
				lin_loading.setVisibility(View.INVISIBLE);
				int size = homeEngine.hotelList.size();
				// A full page means more rows may follow. Example, taking ONEPAGE as 10: sizes 0
				// then 10 give 10 >= 10, so mNextPage becomes 2 and the footer shows. If the next
				// load reaches 17, it added only 7 rows, so the footer hides.
				if (size - mResultCount >= HomeEngine.ONEPAGE) {
					mNextPage++;
					viewFooter.setVisibility(View.VISIBLE);
				} else {
					viewFooter.setVisibility(View.GONE);
				}
				mResultCount = size;
				hotelAdapter.notifyDataSetChanged();
				break;
			case HomeEngine.MSGWHAT_SPECIAL_WRONG:
				// Resets paging so the next attempt starts again from page 1.
				mResultCount = 0;
				mNextPage = 1;
				viewFooter.setVisibility(View.GONE);
				hotelAdapter.notifyDataSetChanged();
				break;
			case HomeEngine.MSGWHAT_BULLETIN:
				showBulletin();
				break;
			case HomeEngine.MSGWHAT_AD:
				adManager.getAd(1, view_ad);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The observer is removed before bitmaps are dropped, so no later result is delivered to
		// this finished screen.
		homeEngine.removeObserver(HomeEngine.HOMEHANDLER);
		imageManager.clearBitmap();
	}
}
