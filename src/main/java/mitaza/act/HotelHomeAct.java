/*
 * Runs the app's home screen: a three-tab search form (city search with price and star filters, a
 * price-trend lookup by city, and a search by a saved hotel), a title-bar nearby search, a weather
 * panel, an ad slot, an optional survey dialog and an update prompt. Clicks build a SearchInfo or
 * a city name and pass it to HotelEngine, which answers through the handler registered under
 * "hotelMain"; the handler opens result screens, shows toasts or redraws the weather. The simple
 * and saved-hotel tabs share one pair of stay dates, which are filled from CalendarAct results and
 * copied into the visible tab in onResume. The observer is removed in onPause and added again in
 * onResume.
 */
package mitaza.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mitaza.adapter.CityAdapter;
import mitaza.adapter.QuestionSingleAdapter;
import mitaza.control.MBottomBar;
import mitaza.control.MyGridView;
import mitaza.engine.AdManager;
import mitaza.engine.ImageManager;
import mitaza.entity.Hotel;
import mitaza.entity.SearchInfo;
import mitaza.entity.Survey;
import mitaza.entity.SurveyContent;
import mitaza.functionEngine.HotelEngine;
import mitaza.res.SResources;
import mitaza.service.DownloadService;
import mitaza.service.UpdateReceiver;
import mitaza.tools.UiUtils;
import mitaza.weather.TWeather;

/**
 * [功能描述]:主页
 * 
 */
public class HotelHomeAct extends Activity implements View.OnClickListener {
	private LinearLayout lin_indate_simple, lin_outdate_simple, lin_indate_myhotel, lin_outdate_myhotel, lin_weather;
	private TextView txt_title, txt_indate_simple, txt_outdate_simple, txt_indate_myhotel, txt_outdate_myhotel, txt_weather, txt_minNum, txt_maxNum;
	private EditText edit_hotelname;
	private Button btn_right, btn_back, btn_tab_simple, btn_search_simple, btn_search_configuration, btn_search_myhotel, btn_tab_myhotel, btn_tab_config;
	private HotelEngine hotelEngine;
	private ImageManager imageManager;
	private List<Hotel> hotelList;
	private AdManager adManager;
	private TabHost tabHost;
	private TWeather weather;
	/**
	 * Stay bounds as plain numbers; the code treats them as seconds, since it adds 86400 for one
	 * day and multiplies by 1000 before building a Date. unixtimeout is refreshed from the visible
	 * check-out text before a check-in date is picked.
	 */
	private long unixtimeIn, unixtimeout;
	/**
	 * Shared by the simple and saved-hotel tabs; a tab switch resets them to today and tomorrow,
	 * and onResume copies them into the visible tab's fields.
	 */
	private String searchInDate = null, searchOutDate = null;
	String saveFile;
	private int distance = -1;
	/**
	 * trendCity is kept in a field because the handler needs it when the price-trend reply
	 * arrives, to pass to the Configuration screen.
	 */
	private String myHotelName, trendCity;//我的酒店
	private View view_ad;
	private LinearLayout lin_city, lin_city_config, lin_hotel, lin_hotelstar_simple, lin_price_simple;
	private TextView txt_city, txt_city_weather, txt_hotel, txt_city_config;
	private TextView txt_price_simple, txt_hotelstar_simple;
	/**
	 * The handler hands this object to the result list, so it must still be the one built for the
	 * search whose reply is being handled.
	 */
	private SearchInfo searchInfo;
	private SharedPreferences preferences;
	private Survey survey;
	private List<String> hotCityList;
	private CityAdapter cityAdapter;
	private MyGridView gridview;
	private ImageView img_t;
	// 选择起始日期，退房日期 ，选城市返回
	private static final int SELECT_IN_DATE = 1, SELECT_OUT_DATE = 2, RESULT_CITYSELECT = 3, RESULT_HOTELSELECT = 4, RESULT_CITYCONFIGSELECT = 5;
	// 当前tab页
	private int currentTab = 0;
	private UpdateReceiver mReceiver;
	/**
	 * Dialog indices for the simple search; both start at 0, the first entry, and are used as
	 * positions in strItem and in SResources.price and SResources.star. onResume resets only the
	 * SResources copies, not these.
	 */
	private int id_price, id_star;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_home);
		// The dates are set before initControl because initSimple and initMyHotel copy them into
		// their text fields.
		searchInDate = UiUtils.getCurDate();
		searchOutDate = UiUtils.getDateAfter(1);
		adManager = new AdManager(HotelHomeAct.this);
		imageManager = new ImageManager(HotelHomeAct.this);
		hotelEngine = new HotelEngine(HotelHomeAct.this);
		searchInfo = new SearchInfo();
		cityAdapter = new CityAdapter(HotelHomeAct.this);
		// The handler is registered and the engine stored on the application before the engine is
		// asked for ads, weather and hot cities.
		initEngine();
		weather = hotelEngine.weather;
		hotelEngine.initAd();
		hotelEngine.initWeather();
		hotelEngine.getHotCityList();
		// The hot city list is taken here, before initData binds it to the grid.
		hotCityList = hotelEngine.hotCityList;
		initControl();
		initData();
		// 服务
		bindObserver();		
		// isShow defaults to true, so the survey is requested on each start until the handler
		// records a submitted answer by storing false.
		preferences = getSharedPreferences("Question", MODE_PRIVATE);
		if (preferences.getBoolean("isShow", true)) {// 用户问卷
			hotelEngine.getUserQuestion();
		}
		// bindObserver must run first, because handleUpdata calls mReceiver.setUrl.
		handleUpdata(SResources.X_newVersion, true);

	}

	/**
	 * Called from onCreate and from onResume; the second call adds back the observer that onPause
	 * removed.
	 */
	private void initEngine() {
		if (hotelEngine == null) {
			hotelEngine = new HotelEngine(HotelHomeAct.this);
		}
		hotelEngine.setObserver("hotelMain", handler);
		((MitazaApplication)getApplication()).setHotelEngine(hotelEngine);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_tab_simple) {// 简单模式搜索
			searchInfo = new SearchInfo();
			String city = String.valueOf(txt_city.getText());
			searchInfo.startDate = String.valueOf(txt_indate_simple.getText());
			searchInfo.endDate = String.valueOf(txt_outdate_simple.getText());
			String hotelname = String.valueOf(edit_hotelname.getText());
			// The indices chosen on this screen are written to the shared ones after the search, so
			// that they match the price and star sent with this search.
			if (city != null && city.length() >= 1) {
				searchInfo.city = city;
				if (hotelname != null && hotelname.length() > 0) {
					searchInfo.hotelName = hotelname;
				}
				// The screen's indices pick the values sent, for example id_price 0 sends
				// SResources.price[0].
				searchInfo.price = SResources.price[id_price];
				searchInfo.star = SResources.star[id_star];
				SResources.isClear = true;
				hotelEngine.searchHotel(searchInfo, 1, HotelHomeAct.this, HotelEngine.TYPE_HOME, true);
				SResources.id_price = id_price;
				SResources.id_star = id_star;
				SResources.id_sort = -1;
				SResources.type_search = 1;
			} else {
				Toast.makeText(this, "请选择入住城市", Toast.LENGTH_SHORT).show();
			}
		} else if (v == btn_right) {// 附近搜索
			searchInfo = new SearchInfo();
			// Needs both stored coordinates non-zero. The search ignores the tab dates and uses
			// today and tomorrow, sends price and star as "-1" and distance "5", and sets
			// SResources.id_dis to 4.
			if (SResources.LOCATIONCITYLAT != 0 && SResources.LOCATIONCITYLNG != 0) {
				searchInfo.startDate = UiUtils.getCurDate();
				searchInfo.endDate = UiUtils.getDateAfter(1);
				searchInfo.price = "-1";
				searchInfo.star = "-1";
				searchInfo.distance = "5";
				SResources.id_dis = 4;
				searchInfo.lat = String.valueOf(SResources.LOCATIONCITYLAT);
				searchInfo.lon = String.valueOf(SResources.LOCATIONCITYLNG);
				SResources.isClear = true;
				hotelEngine.searchHotel(searchInfo, 1, HotelHomeAct.this, HotelEngine.TYPE_HOME, true);
				// This search sends no dialog choices, so the shared indices go back to the first
				// entry.
				SResources.id_price = 0;
				SResources.id_star = 0;
				SResources.id_sort = -1;
				SResources.type_search = 1;
			} else {
				Toast.makeText(this, "无法获取到您的地理位置", Toast.LENGTH_SHORT).show();
			}
		} else if (v == btn_tab_myhotel) {// 我的酒店搜索
			searchInfo = new SearchInfo();
			searchInfo.startDate = String.valueOf(txt_indate_myhotel.getText());
			searchInfo.endDate = String.valueOf(txt_outdate_myhotel.getText());
			String name = String.valueOf(txt_hotel.getText());

			// The saved-hotel search sends only the hotel name and the dates, with no city.
			if (name != null && name.length() >= 1) {
				searchInfo.hotelName = name;
				SResources.isClear = true;
				hotelEngine.searchHotel(searchInfo, 1, HotelHomeAct.this, HotelEngine.TYPE_HOME, true);
				SResources.id_price = 0;
				SResources.id_star = 0;
				SResources.id_sort = -1;
				SResources.type_search = 1;
			} else {
				Toast.makeText(this, "请选择我的酒店", Toast.LENGTH_SHORT).show();
			}
		} else if (v == lin_city) {// 选择城市
			Intent intent = new Intent();
			intent.setClass(HotelHomeAct.this, CityAct.class);
			startActivityForResult(intent, RESULT_CITYSELECT);
		} else if (v == lin_indate_simple) {// 入住日期
			// Both extras get the current check-in; the check-out is kept in unixtimeout so
			// onActivityResult can tell whether the new check-in reaches or passes it.
			String selectDate = txt_indate_simple.getText().toString();
			unixtimeout = UiUtils.date2millis(txt_outdate_simple.getText().toString());
			Intent intent = new Intent();
			intent.setClass(HotelHomeAct.this, CalendarAct.class);
			intent.putExtra("dateStyle", 1);
			intent.putExtra("selectDate", selectDate);
			intent.putExtra("checkIn", selectDate);
			startActivityForResult(intent, SELECT_IN_DATE);

		} else if (v == lin_outdate_simple) {// 退房日期
			// The check-out picker gets the current check-in through "checkIn". Both tabs use the
			// same request codes because the results go into the shared date fields.
			String selectDate = txt_outdate_simple.getText().toString();
			String checkIn = txt_indate_simple.getText().toString();
			Intent intent = new Intent();
			intent.setClass(HotelHomeAct.this, CalendarAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("selectDate", selectDate);
			bundle.putString("checkIn", checkIn);
			intent.putExtra("dateStyle", 2);
			intent.putExtras(bundle);
			startActivityForResult(intent, SELECT_OUT_DATE);
		} else if (v == lin_indate_myhotel) {// 入住日期
			String selectDate = txt_indate_myhotel.getText().toString();
			// Same as the simple tab, reading this tab's own date fields.
			unixtimeout = UiUtils.date2millis(txt_outdate_myhotel.getText().toString());
			Intent intent = new Intent();
			intent.setClass(HotelHomeAct.this, CalendarAct.class);
			intent.putExtra("dateStyle", 1);
			intent.putExtra("selectDate", selectDate);
			intent.putExtra("checkIn", selectDate);
			startActivityForResult(intent, SELECT_IN_DATE);

		} else if (v == lin_outdate_myhotel) {// 退房日期
			String selectDate = txt_outdate_myhotel.getText().toString();
			String checkIn = txt_indate_myhotel.getText().toString();
			Intent intent = new Intent();
			intent.setClass(HotelHomeAct.this, CalendarAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("selectDate", selectDate);
			bundle.putString("checkIn", checkIn);
			intent.putExtra("dateStyle", 2);
			intent.putExtras(bundle);
			startActivityForResult(intent, SELECT_OUT_DATE);
		} else if (v == lin_hotel) {// 我的酒店
			Intent intent = new Intent();
			intent.setClass(HotelHomeAct.this, MyCenterList.class);
			intent.putExtra("type", MyCenterAct.MY_COLLECTION);
			intent.putExtra("collType", 1);
			startActivityForResult(intent, RESULT_HOTELSELECT);
		} else if (v == lin_weather) {// 查看天气
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SResources.LINK_TAOBAO_WEATHER)));
		} else if (v == btn_search_simple) {// 普通搜索
			
			// Only the shared dates change here; the text fields are rewritten from them in
			// onResume.
			searchInDate = UiUtils.getCurDate();
			searchOutDate = UiUtils.getDateAfter(1);
			tabHost.setCurrentTabByTag("tab_search_simple");
			btn_search_simple.setSelected(true);
			btn_search_configuration.setSelected(false);
			btn_search_myhotel.setSelected(false);
		} else if (v == btn_search_configuration) {// 配置搜索
			// The configuration tab has no date fields, so the dates are left alone.
			tabHost.setCurrentTabByTag("tab_search_configuration");
			btn_search_simple.setSelected(false);
			btn_search_configuration.setSelected(true);
			btn_search_myhotel.setSelected(false);
		} else if (v == btn_search_myhotel) {// 我的酒店
			searchInDate = UiUtils.getCurDate();
			searchOutDate = UiUtils.getDateAfter(1);
			tabHost.setCurrentTabByTag("tab_search_myhotel");
			btn_search_simple.setSelected(false);
			btn_search_configuration.setSelected(false);
			btn_search_myhotel.setSelected(true);
		} else if (v == lin_price_simple) {// 简单搜索-价格选择框
			showPrice(txt_price_simple);
		} else if (v == lin_hotelstar_simple) {// 简单搜索-酒店星级选择框
			showStar(txt_hotelstar_simple);
		} else if (v == btn_tab_config) {// 配置搜索价格跟踪
			// An empty city shows a toast; otherwise the trimmed city is sent.
			trendCity = String.valueOf(txt_city_config.getText());
			if (trendCity != null && trendCity.length() >= 1) {
				hotelEngine.getPriceTrend(trendCity.trim());
			} else {
				Toast.makeText(HotelHomeAct.this, "请选择入住城市", Toast.LENGTH_SHORT).show();
			}
		} else if (v == lin_city_config) {// 选择城市
			Intent intent = new Intent();
			intent.setClass(HotelHomeAct.this, CityAct.class);
			startActivityForResult(intent, RESULT_CITYCONFIGSELECT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this screen resets the shared filter indices and search type.
		SResources.id_price = 0;
		SResources.id_star = 0;
		SResources.id_sort = -1;
		SResources.type_search = 1;
		// Adds back the handler removed in onPause.
		initEngine();
		adManager.setImageManager(imageManager);
		adManager.getAd(3, view_ad);
		// onActivityResult runs before onResume, so a date just picked in CalendarAct reaches the
		// visible tab here; the configuration tab is skipped.
		if (tabHost.getCurrentTabTag().equals("tab_search_simple")) {
			txt_indate_simple.setText(searchInDate);
			txt_outdate_simple.setText(searchOutDate);
		} else if (tabHost.getCurrentTabTag().equals("tab_search_myhotel")) {
			txt_indate_myhotel.setText(searchInDate);
			txt_outdate_myhotel.setText(searchOutDate);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch ignores results other than RESULT_OK and skips a result without extras.
		if (requestCode == SELECT_IN_DATE) {// 入住时间
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					searchInDate = bundle.getString("date");
					unixtimeIn = bundle.getLong("unixtime");
					// Example: check-in 1700000000 with a stored check-out of 1700000000 is not
					// earlier, so check-out becomes 1700086400 and is shown as the next day,
					// formatted yyyy-MM-dd in the device time zone.
					if (unixtimeout < 0 || unixtimeIn >= unixtimeout) {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						unixtimeout = unixtimeIn + 86400;
						Date date = new Date(unixtimeout * 1000);
						searchOutDate = formatter.format(date);
					}
				}
			}
		} else if (requestCode == SELECT_OUT_DATE) {// 离开时间
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The chosen check-out is taken as returned, with no check against the
					// check-in here.
					searchOutDate = bundle.getString("date");
					unixtimeout = bundle.getLong("unixtime");
				}
			}
		} else if (requestCode == RESULT_CITYSELECT) {// 城市选择
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The request code decides which tab's city field gets the result.
					txt_city.setText(bundle.getString("city"));
				}
			}
		} else if (requestCode == RESULT_CITYCONFIGSELECT) {// 城市选择
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					txt_city_config.setText(bundle.getString("city"));
				}
			}
		} else if (requestCode == RESULT_HOTELSELECT) {// 我的酒店选择
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					txt_hotel.setText(bundle.getString("hotelName"));
				}
			}
		}
	}

	/**
	 * [功能描述]:初始化控件
	 * 
	 */
	private void initControl() {
		// Title bar and tabs are set up first, then the shared weather panel and tab buttons; the
		// simple button starts selected to match tab 0.
		initTitle();
		initTabHost();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		// The bottom bar is optional in the layout, so it is configured only when found.
		if (mb != null) {
			mb.setParent(MBottomBar.HOME, true);
		}
		view_ad = findViewById(R.id.inc_ad3);
		txt_city_weather = (TextView) findViewById(R.id.txt_city_weather);
		txt_weather = (TextView) findViewById(R.id.txt_weather);
		img_t = (ImageView) findViewById(R.id.img_t);
		txt_minNum = (TextView) findViewById(R.id.txt_minNum);
		txt_maxNum = (TextView) findViewById(R.id.txt_maxNum);
		lin_weather = (LinearLayout) findViewById(R.id.lin_weather);
		btn_search_simple = (Button) findViewById(R.id.btn_search_simple);
		btn_search_myhotel = (Button) findViewById(R.id.btn_search_myhotel);
		btn_search_configuration = (Button) findViewById(R.id.btn_search_configuration);
		lin_weather.setOnClickListener(this);
		btn_search_simple.setOnClickListener(this);
		btn_search_myhotel.setOnClickListener(this);
		btn_search_configuration.setOnClickListener(this);
		btn_search_simple.setSelected(true);
		btn_search_myhotel.setSelected(false);
		btn_search_configuration.setSelected(false);

	}

	/**
	 * [功能描述]:初始化tabhost
	 * 
	 */
	private void initTabHost() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup() is required before addTab on a TabHost found by id. The layouts are inflated
		// into the content view first, since setContent by id needs those views to exist.
		tabHost.setup();
		LayoutInflater inflater_tab = LayoutInflater.from(HotelHomeAct.this);
		inflater_tab.inflate(R.layout.tab_search_simple, tabHost.getTabContentView());
		inflater_tab.inflate(R.layout.tab_search_configuration, tabHost.getTabContentView());
		inflater_tab.inflate(R.layout.tab_search_myhotel, tabHost.getTabContentView());
		// The order fixes the tab indices: simple 0, configuration 1, saved hotel 2, which
		// onNewIntent relies on.
		tabHost.addTab(tabHost.newTabSpec("tab_search_simple").setIndicator(getResources().getString(R.string.tab_score)).setContent(R.id.lin_search_simple));
		tabHost.addTab(tabHost.newTabSpec("tab_search_configuration").setIndicator(getResources().getString(R.string.tab_colleaction)).setContent(R.id.lin_search_configuration));
		tabHost.addTab(tabHost.newTabSpec("tab_search_myhotel").setIndicator(getResources().getString(R.string.tab_colleaction)).setContent(R.id.lin_search_myhotel));
		tabHost.getTabWidget().setCurrentTab(0);
		// These run after inflation because they look up views inside the tab layouts.
		initSimple();
		initConfiguration();
		initMyHotel();
	}

	/**
	 * [功能描述]:初始化简单搜索
	 * 
	 */
	private void initSimple() {
		lin_city = (LinearLayout) findViewById(R.id.lin_city);
		txt_city = (TextView) findViewById(R.id.txt_city);
		edit_hotelname = (EditText) findViewById(R.id.edit_hotelname);
		// Date and price blocks are included layouts whose inner ids repeat across tabs, so each
		// lookup goes through its container to get this tab's copy.
		View view = findViewById(R.id.inc_search_date_simple);
		lin_indate_simple = (LinearLayout) view.findViewById(R.id.lin_indate);
		lin_outdate_simple = (LinearLayout) view.findViewById(R.id.lin_outdate);
		txt_indate_simple = (TextView) view.findViewById(R.id.txt_indate);
		txt_outdate_simple = (TextView) view.findViewById(R.id.txt_outdate);
		View view_price = findViewById(R.id.inc_search_price_simple);
		lin_price_simple = (LinearLayout) view_price.findViewById(R.id.lin_price);
		lin_hotelstar_simple = (LinearLayout) view_price.findViewById(R.id.lin_hotelstar);
		txt_price_simple = (TextView) view_price.findViewById(R.id.txt_price);
		txt_hotelstar_simple = (TextView) view_price.findViewById(R.id.txt_star);
		btn_tab_simple = (Button) findViewById(R.id.btn_tab_simple);
		lin_indate_simple.setOnClickListener(this);
		lin_outdate_simple.setOnClickListener(this);
		btn_tab_simple.setOnClickListener(this);
		lin_city.setOnClickListener(this);
		lin_price_simple.setOnClickListener(this);
		lin_hotelstar_simple.setOnClickListener(this);
		// The city starts as the located city when one is known; the price and star labels start
		// at the first entry, matching index 0.
		if (SResources.LOCATIONCITY != null) {
			txt_city.setText(SResources.LOCATIONCITY);
		}
		txt_indate_simple.setText(searchInDate);
		txt_outdate_simple.setText(searchOutDate);
		txt_price_simple.setText("不限");
		txt_hotelstar_simple.setText("不限");
	}

	/**
	 * [功能描述]:初始化配置搜索
	 * 
	 */
	private void initConfiguration() {
		lin_city_config = (LinearLayout) findViewById(R.id.lin_city_config);
		txt_city_config = (TextView) findViewById(R.id.txt_city_config);
		gridview = (MyGridView) findViewById(R.id.gridview);
		btn_tab_config = (Button) findViewById(R.id.btn_tab_config);
		lin_city_config.setOnClickListener(this);
		btn_tab_config.setOnClickListener(this);
		if (SResources.LOCATIONCITY != null) {
			txt_city_config.setText(SResources.LOCATIONCITY);
		}
	}

	/**
	 * [功能描述]:初始化我的酒店界面
	 * 
	 */
	private void initMyHotel() {
		lin_hotel = (LinearLayout) findViewById(R.id.lin_myhotel);
		txt_hotel = (TextView) findViewById(R.id.txt_myhotel);
		// Uses the same inner ids as the simple tab's date block, scoped by this include.
		View view = findViewById(R.id.inc_search_date_myhotel);
		lin_indate_myhotel = (LinearLayout) view.findViewById(R.id.lin_indate);
		lin_outdate_myhotel = (LinearLayout) view.findViewById(R.id.lin_outdate);
		txt_indate_myhotel = (TextView) view.findViewById(R.id.txt_indate);
		txt_outdate_myhotel = (TextView) view.findViewById(R.id.txt_outdate);
		btn_tab_myhotel = (Button) findViewById(R.id.btn_tab_myhotel);
		lin_indate_myhotel.setOnClickListener(this);
		lin_outdate_myhotel.setOnClickListener(this);
		btn_tab_myhotel.setOnClickListener(this);
		lin_hotel.setOnClickListener(this);
		txt_indate_myhotel.setText(searchInDate);
		txt_outdate_myhotel.setText(searchOutDate);
	}

	/**
	 * [功能描述]:初始化标题栏
	 *
	 */
	private void initTitle() {
		View view = findViewById(R.id.inc_hotel_home);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_home);
		// The right button starts the nearby search; the left button is hidden.
		btn_right.setText("周边酒店");
		btn_back.setVisibility(View.INVISIBLE);
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	/**
	 * [功能描述]:初始化数据
	 * 
	 */
	private void initData() {
		cityAdapter.setmList(hotCityList);
		gridview.setAdapter(cityAdapter);
		// Tapping a hot city asks for its price trend, storing trendCity for the handler as the
		// configuration button does.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				trendCity = hotCityList.get(position);
				hotelEngine.getPriceTrend(trendCity.trim());
			}
		});
	}

	/**
	 * [功能描述]:更新天气
	 */
	public void setWeather() {
		// Called for each weather message; nothing changes until the first day entry exists.
		weather = hotelEngine.weather;
		if (weather != null) {
			if (weather.dayArray[0] != null) {
				// The hour is shifted by one, so day values cover HOUR_OF_DAY 6 to 16: at 16:30
				// hour is 17 and day values show, at 17:00 hour is 18 and night values show.
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1;
				Log.i("time", hour + "");
				String summary;
				int icon;
				if (hour < 18 && hour > 6)// 白天用日间天气，其余用夜间天气
				{
					icon = weather.dayArray[0].dIcon;
					summary = weather.dayArray[0].dTianqi;
				} else {
					icon = weather.dayArray[0].nIcon;
					summary = weather.dayArray[0].nTianqi;
				}
				// The icon number indexes SResources.img_t.
				img_t.setImageResource(SResources.img_t[icon]);
				txt_weather.setText(summary);
				String high, low;
				// When neither value has "--", the larger one as read by UiUtils.str2int is shown
				// as high: hi "12" and low "20" give high "20°" and low "12°". Otherwise both are
				// shown as given.
				if (weather.dayArray[0].hi.indexOf("--") == -1 && weather.dayArray[0].low.indexOf("--") == -1) {
					if (UiUtils.str2int(weather.dayArray[0].hi) > UiUtils.str2int(weather.dayArray[0].low)) {
						high = weather.dayArray[0].hi + "°";
						low = weather.dayArray[0].low + "°";
					} else {
						high = weather.dayArray[0].low + "°";
						low = weather.dayArray[0].hi + "°";
					}
				} else {
					high = weather.dayArray[0].hi + "°";
					low = weather.dayArray[0].low + "°";
				}
				
				txt_city_weather.setText(weather.iLoc.city);
				txt_minNum.setText(low);
				txt_maxNum.setText(high);
			}
		}
	}

	/**
	 * Created on the main thread with the activity, so engine messages are handled on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Opens the result list only when the engine's list has entries, passing the
			// SearchInfo of the last search.
			if (msg.what == HotelEngine.MSGWHAT_SEARCH_HOTEL) {// 搜索酒店列表指令
				hotelList = hotelEngine.hotelList;
				if (hotelList != null && hotelList.size() > 0) {// 有数据
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelable("searchInfo", searchInfo);
					intent.putExtras(bundle);
					intent.setClass(HotelHomeAct.this, HotelSearchResultList.class);
					startActivity(intent);
				} else {
					Toast.makeText(HotelHomeAct.this, "无搜索结果", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == HotelEngine.MSGWHAT_USER_QUESTION) {// 提交用户提问结果
				Toast.makeText(HotelHomeAct.this, "提交成功，感谢您的参与", Toast.LENGTH_SHORT).show();
				// Storing false stops onCreate from requesting the survey again.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isShow", false);
				editor.commit();
			}
			// A separate if, so every message is also checked for a weather update.
			if (msg.what == HotelEngine.MSGWHAT_WEATHER) {// 更新天气
				setWeather();
			}
			if (msg.what == HotelEngine.MSGWHAT_GET_QUESTION) {// 获得问题
				survey = hotelEngine.survey;
				isShowQuestionDialog();
			} else if (msg.what == HotelEngine.MSGWHAT_GET_PRICETREND) {// 获取价格趋势
				Intent intent = new Intent();
				intent.setClass(HotelHomeAct.this, Configuration.class);
				intent.putExtra("city", trendCity);
				startActivity(intent);
			} else if (msg.what == HotelEngine.MSGWHAT_GET_PRICETREND_NULL) {
				Toast.makeText(HotelHomeAct.this, "暂无该城市的价格趋势图", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Guarded so a missing receiver is not unregistered.
	 */
	public void unBindService() {
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	private void bindObserver() {
		// The link is still null here; handleUpdata sets it on the receiver afterwards. The
		// receiver listens for the "isExist" action.
		mReceiver = new UpdateReceiver(HotelHomeAct.this);
		mReceiver.setUrl(m_updateLink);
		IntentFilter filter = new IntentFilter();
		filter.addAction("isExist");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * [功能描述]:选项了价格区间
	 * 
	 * @param txt_price
	 */
	private void showPrice(final TextView txt_price) {
		// The position of the chosen label becomes id_price, and the current id_price is shown
		// checked.
		final String strItem[] = { "不限", "￥200以下", "￥201~￥300", "￥301~￥400", "￥401~￥500", "￥501~￥800", "￥801~￥1200", "￥1200以上" };
		new AlertDialog.Builder(HotelHomeAct.this).setTitle("价格范围").setSingleChoiceItems(strItem, id_price, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index is kept by this screen, which the simple search uses to index
				// SResources.price.
				id_price = which;
				txt_price.setText(strItem[which]);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * [功能描述]:选项了酒店星级
	 * 
	 * @param txt_star
	 */
	private void showStar(final TextView txt_star) {
		// As in showPrice, the chosen position becomes id_star and the current id_star is shown
		// checked.
		final String strItem[] = { "不限", "五星级", "四星级", "三星级", "三星级及以下" };
		new AlertDialog.Builder(HotelHomeAct.this).setTitle("酒店星级").setSingleChoiceItems(strItem, id_star, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index is kept by this screen, which the simple search uses to index
				// SResources.star.
				id_star = which;
				txt_star.setText(strItem[which]);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
	}

	private void isShowQuestionDialog() {
		// Nothing is shown unless the survey has options. Type 0 gives a single choice, type 1
		// several; another type gets a dialog with only the title.
		if (survey != null && survey.surveyList != null && survey.surveyList.size() > 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(HotelHomeAct.this);
			dialog.setTitle(survey.title);
			if (survey.type == 0) {
				QuestionSingleAdapter adapter = new QuestionSingleAdapter(HotelHomeAct.this);
				adapter.setmList(survey.surveyList);
				// Option 0 starts checked, but an answer is sent only when an option is tapped,
				// and the tap submits at once.
				dialog.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SurveyContent content = survey.surveyList.get(which);
						hotelEngine.submitUserQuestion(String.valueOf(content.id));
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton("取消", null);

			} else if (survey.type == 1) {
				List<String> data = new ArrayList<String>();
				final String[] titles = new String[survey.surveyList.size()];
				final int[] id = new int[survey.surveyList.size()];
				for (int i = 0; i < survey.surveyList.size(); i++) {
					SurveyContent sur = survey.surveyList.get(i);
					titles[i] = sur.content;
					id[i] = sur.id;
				}
				// Shared by the item listener and the confirm button; all entries start unchecked.
				final boolean[] selected = new boolean[survey.surveyList.size()];
				DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
						selected[which] = isChecked;
					}
				};
				dialog.setMultiChoiceItems(titles, selected, mutiListener);
				DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Example: checked options with ids 4 and 7 give "4,7,"; with none checked
						// the empty string is still submitted.
						String selectedStr = "";
						for (int i = 0; i < selected.length; i++) {
							if (selected[i] == true) {
								selectedStr += id[i] + ",";
							}
						}
						hotelEngine.submitUserQuestion(selectedStr);
					}
				};
				dialog.setPositiveButton("确定", btnListener);
				dialog.setNegativeButton("取消", null);
			}
			dialog.create();
			dialog.show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// A quit request stops the download service, releases the map manager and finishes;
			// the extras below are still read.
			boolean isQuit = bundle.getBoolean("quit", false);
			if (isQuit) {
				stopService(new Intent(HotelHomeAct.this, DownloadService.class));
				MitazaApplication app = (MitazaApplication)this.getApplication();
	        	if (app.mBMapMan != null) 
				{
	        		app.mBMapMan.destroy();
	        		app.mBMapMan = null;
				}
				finish();
			}
			myHotelName = bundle.getString("myHotelName");
			// Without the extra currentTab is 0 and the tab stays; 2 is the saved-hotel tab's
			// index.
			currentTab = bundle.getInt("currentTab");
			if (myHotelName != null && myHotelName.length() > 0) {
				txt_hotel.setText(myHotelName);
			}
			if (currentTab == 2) {
				searchInDate = UiUtils.getCurDate();
				searchOutDate = UiUtils.getDateAfter(1);
				tabHost.setCurrentTabByTag("tab_search_myhotel");
				btn_search_simple.setSelected(false);
				btn_search_configuration.setSelected(false);
				btn_search_myhotel.setSelected(true);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so it asks to exit instead of closing at once.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			logout();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void logout() {
		AlertDialog dialog = new AlertDialog.Builder(HotelHomeAct.this).setTitle(R.string.app_name).setMessage("确定要退出酒店汇？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The same teardown as a quit intent: stop downloads, destroy and clear
						// the map manager, then finish.
						stopService(new Intent(HotelHomeAct.this, DownloadService.class));
						MitazaApplication app = (MitazaApplication)HotelHomeAct.this.getApplication();
			        	if (app.mBMapMan != null) 
						{
			        		app.mBMapMan.destroy();
			        		app.mBMapMan = null;
						}				
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// With the observer removed, replies that arrive while another screen is in front do not
		// reach this handler until onResume adds it back.
		imageManager.clearBitmap();
		hotelEngine.removeObserver("hotelMain");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hotelEngine.removeObserver("hotelMain");
		imageManager.clearBitmap();
		// The update receiver is unregistered only here, when the activity is destroyed.
		unBindService();
	}

	// 版本更新信息格式：版本号;下载地址;force=0/1/2
	String m_updateLink = null;
	/**
	 * "0", "1" or "2" from the update string, or "2" when it has no force part; the second button
	 * reads it later.
	 */
	String force = null;

	/**
	 * Splits "version;link;force=N". Example: "3.1;dl;force=1" gives version "3.1", link "dl" and
	 * force "1". isAuto only decides whether the up-to-date toast shows.
	 */
	private void handleUpdata(String updateInfo, boolean isAuto) {
		if (updateInfo != null && updateInfo.length() >= 1) {
			String version, butonstr, headstr = updateInfo;
			version = headstr.substring(0, headstr.indexOf(";"));
			headstr = headstr.substring(headstr.indexOf(";") + ";".length());

			if (headstr.indexOf(";") >= 0) {
				m_updateLink = headstr.substring(0, headstr.indexOf(";"));

			} else {
				m_updateLink = headstr;
			}
			mReceiver.setUrl(m_updateLink);
			if (headstr.indexOf(";") >= 0) {
				headstr = headstr.substring(headstr.indexOf(";") + ";".length());
			} else {
				headstr = "";
			}
			// Everything after "force=" is the force value, so "force=1" gives "1".
			if (headstr.indexOf("force=") >= 0) {
				force = headstr.substring(headstr.indexOf("force=") + "force=".length(), headstr.length());
			} else {
				force = "2";
			}
			if (force != null) {
				if (force.equals("0")) {
					if (!isAuto) {
						Toast.makeText(HotelHomeAct.this, "无需更新，当前已是最新版本！", Toast.LENGTH_SHORT).show();
					}
				} else {
					String msg;
					if (force.equals("1")) {
						msg = "当前最新版本为V" + version + ",您的版本已经不再被支持，下载新版本？";
						butonstr = "退出";
					} else {// 2
						// Values other than "0", "1" and "2" end here without a dialog.
						if (!force.equals("2"))
							return;
						msg = "当前最新版本为V" + version + ",是否下载最新版本？";
						butonstr = "取消";
					}
					AlertDialog dialog = new AlertDialog.Builder(this).setTitle("查找新版本").setMessage(msg).create();
					dialog.setButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Starts DownloadService with the link and isHome set; an empty link
							// shows a failure toast instead.
							if (m_updateLink != null && m_updateLink.length() > 0) {
								Intent intent = new Intent();
								intent.putExtra("url", m_updateLink);
								intent.putExtra("isHome", true);// 表示从HotelHomeAct里面启动的下载服务
								intent.setClass(HotelHomeAct.this, DownloadService.class);
								startService(intent);
								dialog.dismiss();
							} else {
								Toast.makeText(HotelHomeAct.this, "更新失败，请稍后再试！", Toast.LENGTH_SHORT).show();
							}
						}
					});
					dialog.setButton2(butonstr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// When forced, the second button exits: the download service stops and
							// the screen finishes; otherwise it only closes the dialog.
							if (force.equals("1")) {
								stopService(new Intent(HotelHomeAct.this, DownloadService.class));
								finish();
							} else {
								dialog.dismiss();
							}
						}
					});
					dialog.show();
				}
			}
		}
	}
}
