/*
 * Shows pages of hotel search results from the shared HotelEngine. The user can load more, refine
 * the search through the sort and filter screens, switch to a map, open a hotel's details or ask
 * for a city price trend. onResume takes hotelEngine.hotelList or searchMapList according to the
 * static SResources.type_search and gives that list to a freshly built adapter. mResultCount holds
 * how many hotels have been counted, and mNextPage holds the next page to request, starting at 2.
 * The handler moves both forward when a page makes the list longer and removes the footer when it
 * does not. A RESULT_OK from sort or filter resets both, and onResume copies the static SResources
 * choices back into searchInfo.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import mitaza.adapter.HotelAdapter;
import mitaza.engine.ImageManager;
import mitaza.entity.Hotel;
import mitaza.entity.SearchInfo;
import mitaza.functionEngine.HotelEngine;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

public class HotelSearchResultList extends Activity implements View.OnClickListener {
	private TextView txt_title;
	private Button btn_back;
	private Button btn_map;
	private Button btn_sort;
	private Button btn_filter;
	private Button btn_trend;
	private ListView listview_searchresult;

	private SearchInfo searchInfo;
	private HotelEngine hotelEngine;
	private ImageManager imageManager;
	private HotelAdapter hotelAdapter;
	private List<Hotel> hotelList;
	/**
	 * Zero means the current list has not been counted yet; onResume counts it then.
	 */
	private int mResultCount;
	/**
	 * The page requested by the next "more" load; page 1 is taken as already shown.
	 */
	private int mNextPage;

	/**
	 * Request codes for startActivityForResult, checked in onActivityResult.
	 */
	private final static int RESULT_SORT = 1;
	private final static int RESULT_FILTER = 2;

	private View viewFooter;
	private LinearLayout lin_loading;
	private TextView txt_morename;
	/**
	 * Kept as a field so the handler can pass the same city on when the trend answer arrives.
	 */
	private String trendCity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_searchresult);

		mResultCount = 0;
		imageManager = new ImageManager(this);
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			searchInfo = (SearchInfo) bd.getParcelable("searchInfo");
			// getInt gives 0 when the key is absent, which the check below turns into 2.
			mNextPage = bd.getInt("mNextPage");
		}
		if (mNextPage == 0) {
			mNextPage = 2;
		}
		if (searchInfo == null) {
			searchInfo = new SearchInfo();
		}
		initEngine();
		initControl();
	}

	private void initEngine() {
		if (hotelEngine == null) {
			hotelEngine = ((MitazaApplication) getApplication())
					.getHotelEngine();
		}
		hotelEngine.setObserver("hotelResultList", handler);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_filter) {
			Intent it = new Intent();
			Bundle b = new Bundle();
			b.putParcelable("searchInfo", searchInfo);
			it.putExtras(b);
			it.setClass(HotelSearchResultList.this, HotelSearchFilter.class);
			// A RESULT_OK reply resets the paging counters in onActivityResult.
			startActivityForResult(it, RESULT_FILTER);
		} else if (v == btn_sort) {
			Intent it = new Intent();
			Bundle b = new Bundle();
			b.putParcelable("searchInfo", searchInfo);
			it.putExtras(b);
			it.setClass(HotelSearchResultList.this, HotelSearchSort.class);
			startActivityForResult(it, RESULT_SORT);
		} else if (v == viewFooter) {// 更多搜索结果
			txt_morename.setVisibility(View.INVISIBLE);
			lin_loading.setVisibility(View.VISIBLE);
			SResources.isClear = false;
			hotelEngine.searchHotel(searchInfo, mNextPage,
					HotelSearchResultList.this, HotelEngine.TYPE_LIST, false);
		} else if (v == btn_map) {
			Intent it = new Intent();
			Bundle b = new Bundle();
			b.putParcelable("searchInfo", searchInfo);
			// Passes the paging position on so the map continues from the same page; CLEAR_TOP
			// brings an existing map activity forward and clears any activities above it.
			b.putInt("mNextPage", mNextPage);
			it.putExtras(b);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.setClass(HotelSearchResultList.this, HotelSearchResultMap.class);
			startActivity(it);
		} else if (v == btn_trend) {
			// The search's city is tried first, then the first hotel's city; if both are missing,
			// trendCity keeps whatever value it had from an earlier tap.
			if (searchInfo != null && searchInfo.city != null
					&& searchInfo.city.length() > 0) {
				trendCity = searchInfo.city;
			} else if (hotelList != null && hotelList.size() > 0) {
				trendCity = hotelList.get(0).city;
			}
			if (trendCity != null && trendCity.length() > 0) {
				// The answer comes back as MSGWHAT_GET_PRICETREND or MSGWHAT_GET_PRICETREND_NULL.
				hotelEngine.getPriceTrend(trendCity.trim());
			} else {
				Toast.makeText(HotelSearchResultList.this, "无法获取城市信息",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hotelEngine.removeObserver("hotelResultList");
		imageManager.clearBitmap();
	}

	private void initControl() {
		initTitle();
		btn_sort = (Button) findViewById(R.id.btn_sort);
		btn_filter = (Button) findViewById(R.id.btn_filter);
		btn_trend = (Button) findViewById(R.id.btn_trend);
		listview_searchresult = (ListView) findViewById(R.id.listview_searchresult);

		// Inflated once here; initData attaches or detaches it on each resume.
		viewFooter = this.getLayoutInflater().inflate(
				R.layout.item_footer_getmore, null);
		txt_morename = (TextView) viewFooter.findViewById(R.id.txt_morename);
		lin_loading = (LinearLayout) viewFooter.findViewById(R.id.lin_loading);

		viewFooter.setOnClickListener(this);

		btn_sort.setOnClickListener(this);
		btn_filter.setOnClickListener(this);
		btn_trend.setOnClickListener(this);
	}

	private void initTitle() {
		View v = findViewById(R.id.inc_hotel_searchresult);
		btn_back = (Button) v.findViewById(R.id.btn_left);
		btn_map = (Button) v.findViewById(R.id.btn_right);
		txt_title = (TextView) v.findViewById(R.id.txt_title);

		btn_back.setText(R.string.title_btn_back);
		btn_map.setText(R.string.title_btn_map);

		btn_back.setOnClickListener(this);
		btn_map.setOnClickListener(this);
	}

	/**
	 * Runs on every onResume, so the adapter and the item listener are rebuilt each time the
	 * screen returns.
	 */
	private void initData() {
		txt_title.setText(searchInfo.city);

		hotelAdapter = new HotelAdapter(HotelSearchResultList.this);
		txt_morename.setText("更多酒店");
		hotelAdapter.setImageManager(imageManager);
		hotelAdapter.setHotelList(hotelList);
		// A list shorter than one page gets no footer; with a full page, any existing footer is
		// removed first so repeated resumes never add it twice.
		if (hotelList != null && hotelList.size() >= HotelEngine.ONEPAGE) {
			if (listview_searchresult.getFooterViewsCount() > 0) {
				listview_searchresult.removeFooterView(viewFooter);
			}
			listview_searchresult.addFooterView(viewFooter);
		} else {
			listview_searchresult.removeFooterView(viewFooter);
		}
		listview_searchresult.setAdapter(hotelAdapter);
		listview_searchresult
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent it = new Intent();
						it.setClass(HotelSearchResultList.this,
								HotelDetail.class);
						Bundle b = new Bundle();
						// The position indexes hotelList directly; the hotel is sent with the
						// search's city and dates.
						b.putParcelable("hotel", hotelList.get(position));
						b.putString("cityName", searchInfo.city);
						b.putString("inDate", searchInfo.startDate);
						b.putString("outDate", searchInfo.endDate);
						it.putExtras(b);
						HotelSearchResultList.this.startActivity(it);
					}

				});
		hotelAdapter.notifyDataSetChanged();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == HotelEngine.MSGWHAT_SEARCH_HOTEL) {// 搜索酒店

				// Puts the footer back to its label state after a load.
				txt_morename.setVisibility(View.VISIBLE);
				lin_loading.setVisibility(View.INVISIBLE);

				// For example, with mResultCount 10 and the list now holding 20, the count becomes
				// 20 and mNextPage goes from 2 to 3; a load that leaves the size at 20 removes the
				// footer instead.
				if (mResultCount < hotelList.size()) {// 说明有下一页
					mResultCount = hotelList.size();
					mNextPage++;// 下一页用+1
				} else {
					listview_searchresult.removeFooterView(viewFooter);
				}

				hotelAdapter.notifyDataSetChanged();
			} else if (msg.what == HotelEngine.MSGWHAT_GET_PRICETREND) {// 查看趋势图
				Intent it = new Intent();
				it.setClass(HotelSearchResultList.this, Configuration.class);
				it.putExtra("city", trendCity);
				startActivity(it);
			} else if (msg.what == HotelEngine.MSGWHAT_GET_PRICETREND_NULL) {// 未找到趋势图
				Toast.makeText(HotelSearchResultList.this, "暂无该城市的价格趋势图",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		initEngine();// 时不时要重新设置一下

		// Type 1 takes the engine's list results and type 2 its map results; any other value keeps
		// the previous hotelList.
		if (SResources.type_search == 1) {
			hotelList = hotelEngine.hotelList;
		} else if (SResources.type_search == 2) {
			hotelList = hotelEngine.searchMapList;
		}
		// The hotels already shown count as loaded, so a first "more" load that adds nothing ends
		// the paging.
		if (mResultCount == 0 && hotelList != null) {
			mResultCount = hotelList.size();
		}
		// A page that came while another screen was in front, with no observer, is taken up now.
		if (hotelList != null && mResultCount < hotelList.size()) {
			handler.sendEmptyMessage(HotelEngine.MSGWHAT_SEARCH_HOTEL);
		}

		initData();
		// An id_sort of -1 means no sort was chosen, and searchInfo.sort is left as it is.
		if (SResources.id_sort != -1) {
			searchInfo.sort = SResources.sort[SResources.id_sort];
		}

		// These copies update searchInfo for the next "more" load or for the next time sort or
		// filter is opened.
		searchInfo.price = SResources.price[SResources.id_price];
		searchInfo.star = SResources.star[SResources.id_star];
		// Distance is refreshed unless the current value parses below zero, when the filter
		// screen hides its distance choices.
		if (searchInfo.distance != null && UiUtils.str2int(searchInfo.distance) >= 0) {
			searchInfo.distance = SResources.distance[SResources.id_dis];
		}
		hotelAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes reset the counters the same way, and onActivityResult runs before onResume,
		// so the new result list is counted from scratch there.
		if (requestCode == RESULT_SORT) {
			if (resultCode == RESULT_OK) {
				mResultCount = 0;
				mNextPage = 2;
			}
		} else if (requestCode == RESULT_FILTER) {
			if (resultCode == RESULT_OK) {
				mResultCount = 0;
				mNextPage = 2;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Bitmaps are released here and again in onDestroy.
		imageManager.clearBitmap();
		// A list opened from this one registers its own observer; onResume registers this one again.
		hotelEngine.removeObserver("hotelResultList");
	}
}
