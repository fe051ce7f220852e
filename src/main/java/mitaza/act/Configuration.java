/*
 * Shows a histogram of a city's price ranges from the shared HotelEngine's trend list and searches
 * hotels in the range whose bar is tapped. The activity registers its handler with the engine
 * under the key "configuration". The engine's search reply reaches that handler, which opens
 * HotelSearchResultList with the search info if hotels came back and shows a toast otherwise. The
 * engine has to be in place before trendList is read and initData builds the chart.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import mitaza.control.Histogram;
import mitaza.entity.Hotel;
import mitaza.entity.PriceTrend;
import mitaza.entity.SearchInfo;
import mitaza.functionEngine.HotelEngine;
import mitaza.listener.OnConfiguragtionListener;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

/**
 * 按价格区间查询酒店
 */
public class Configuration extends Activity implements View.OnClickListener {
	private Button btn_back, btn_search;
	private LinearLayout lin_config;
	private TextView txt_title, txt_info;
	private HotelEngine hotelEngine;
	private String city;
	private List<PriceTrend> trendList;
	private Histogram view;
	private int width = 45;
	private List<Hotel> hotelList;
	private SearchInfo searchInfo;
	/**
	 * Receives engine replies on the main thread. Only MSGWHAT_SEARCH_HOTEL is acted on, and the
	 * searchInfo it forwards is the one built by the most recent bar tap.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == HotelEngine.MSGWHAT_SEARCH_HOTEL) {
				hotelList = hotelEngine.hotelList;
				if (hotelList != null && hotelList.size() > 0) {
					// Marks the search as a price-range search for the result screen, the same
					// value set just before the request was sent.
					SResources.type_search = 1;
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelable("searchInfo", searchInfo);
					intent.putExtras(bundle);
					intent.setClass(Configuration.this, HotelSearchResultList.class);
					startActivity(intent);
				} else {
					Toast.makeText(Configuration.this, "无搜索结果", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuration);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			city = bundle.getString("city");
		}
		hotelEngine = new HotelEngine(this);
		// The application-wide engine replaces the local one, so its lists and observers are
		// shared with other screens. initEngine builds a fresh engine only if the application
		// returned null.
		hotelEngine = ((MitazaApplication) getApplication()).getHotelEngine();
		initControl();
		initEngine();
		// Read after initEngine so the engine is never null here. A null or empty list leaves the
		// screen showing only the hint text, with no chart and nothing to tap.
		trendList = hotelEngine.trendList;
		initData();
	}

	private void initEngine() {
		if (hotelEngine == null) {
			hotelEngine = new HotelEngine(this);
		}
		// Registers under a fixed key. onResume calls this again, so the handler is registered
		// each time the screen comes back to the front.
		hotelEngine.setObserver("configuration", handler);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}
	}

	private void initControl() {
		initTitle();
		lin_config = (LinearLayout) findViewById(R.id.lin_config);
		txt_info = (TextView) findViewById(R.id.txt_info);
	}

	private void initTitle() {
		View view = this.findViewById(R.id.inc_configuration);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_search = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_configuration);
		btn_search.setVisibility(View.INVISIBLE);
		btn_back.setOnClickListener(this);
	}

	private void initData() {
		if (city != null && city.length() > 0) {
			txt_title.setText(city);
		}
		txt_info.setText("注:点击相应价格范围的柱形图，查询该范围酒店");
		if (trendList != null && trendList.size() > 0) {
			view = new Histogram(this);
			view.setPriceList(trendList);
			lin_config.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			view.setListener(new OnConfiguragtionListener() {
				@Override
				public void onConfigurationListener(int index) {
					// index is the tapped bar's position in trendList. For example, the first bar
					// gives index 0, price trendList.get(0).srarchprice and a one-based id_price
					// of 1, while star "-1", id_star 0, id_sort -1 and isClear true go into the
					// shared SResources state.
					searchInfo = new SearchInfo();
					searchInfo.startDate = UiUtils.getCurDate();
					searchInfo.endDate = UiUtils.getDateAfter(1);
					searchInfo.price = trendList.get(index).srarchprice;
					searchInfo.city = city;
					searchInfo.star = "-1";
					SResources.id_price = index + 1;
					SResources.id_star = 0;
					SResources.id_sort = -1;
					SResources.type_search = 1;
					SResources.isClear = true;
					// The reply arrives asynchronously in the handler above as
					// MSGWHAT_SEARCH_HOTEL.
					hotelEngine.searchHotel(searchInfo, 1, Configuration.this, HotelEngine.TYPE_CONFIGURATION, true);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the engine stops posting to this finished activity's handler.
		hotelEngine.removeObserver("configuration");
	}
}
