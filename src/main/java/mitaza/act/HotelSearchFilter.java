/*
 * Lets the user pick price, star and, when allowed, distance filters, then reruns the hotel search
 * with them. The chosen positions are kept in the static SResources indexes id_price, id_star and
 * id_dis. The radio listeners update those indexes, and the sure button maps them through the
 * SResources value arrays into the SearchInfo that came with the intent. The search runs on the
 * shared HotelEngine. The handler, registered as "hotelSearchFilter" in onCreate and onResume and
 * removed in onPause and onDestroy, replies to MSGWHAT_SEARCH_HOTEL by returning RESULT_OK and
 * finishing.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import mitaza.entity.SearchInfo;
import mitaza.functionEngine.HotelEngine;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

public class HotelSearchFilter extends Activity implements View.OnClickListener {
	private TextView txt_title;
	private Button btn_back;
	private Button btn_sure;
	private RadioGroup radioGroup_price;
	private RadioGroup radioGroup_star;
	private RadioGroup radioGroup_dis;
	private RadioButton[] radioBtn_dis;
	private RadioButton[] radioBtn_price;
	private RadioButton[] radioBtn_star;
	private LinearLayout lin_dis;
	
	private SearchInfo searchInfo;
	private HotelEngine hotelEngine;
	private boolean isShowDistance = false;
	
	 /**
	  * The returned Intent carries no data; the list screen reads the new hotels from the engine
	  * in its own onResume.
	  */
	 private Handler handler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 if(msg.what == HotelEngine.MSGWHAT_SEARCH_HOTEL) {
				 setResult(RESULT_OK, new Intent());
				 finish();
			 }
		 }
	 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_searchresult_filter);

		// This default stays in place when the intent has no extras.
		searchInfo = new SearchInfo();
		Bundle bd = HotelSearchFilter.this.getIntent().getExtras();
		if (bd != null) {
			// getParcelable returns null when the key is missing, which the check below covers.
			searchInfo = (SearchInfo) bd.getParcelable("searchInfo");
		}
		if (searchInfo == null) {
			searchInfo = new SearchInfo();
		}
		// The distance row is hidden only when distance is non-null and str2int turns it into a
		// negative number; a null distance shows the row.
		if (searchInfo.distance!=null&&UiUtils.str2int(searchInfo.distance) < 0) {
			isShowDistance = false;
		}else {
			isShowDistance = true;
		}

		// The engine shared through the application, so the search results land where the list
		// screen reads them.
		hotelEngine = ((MitazaApplication) getApplication()).getHotelEngine();
		
		initEngine();
		initControl();
		initData();
	}
	
	private void initEngine() {
		if (hotelEngine == null) {
			hotelEngine = new HotelEngine(HotelSearchFilter.this);
		}
		hotelEngine.setObserver("hotelSearchFilter", handler);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_sure) {
			// Each index picks a value from the matching static array; for example, checking the
			// third price button sets id_price to 2, so price becomes SResources.price[2].
			searchInfo.price = SResources.price[SResources.id_price];
			searchInfo.star = SResources.star[SResources.id_star];
			// With the distance row hidden, distance keeps the value it arrived with.
			if (isShowDistance) {
				searchInfo.distance = SResources.distance[SResources.id_dis];
			}
			
			// Set true for a fresh filtered search from page 1; the list screen sets it false
			// before loading further pages.
			SResources.isClear = true;
			// Starts a page-1 filtered search; the answer comes back through the handler, which
			// then closes this screen.
			hotelEngine.searchHotel(searchInfo, 1, HotelSearchFilter.this,
					HotelEngine.TYPE_LIST_FILTER,true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hotelEngine.removeObserver("hotelSearchFilter");
	}

	private void initControl() {
		initTitle();
		lin_dis = (LinearLayout) findViewById(R.id.lin_dis);
		// These sizes must match the id arrays below and the hard-coded bounds of 8 and 5 in the
		// loops and listeners.
		radioBtn_price = new RadioButton[8];
		radioBtn_star = new RadioButton[5];
		radioBtn_dis = new RadioButton[5];
		int id_price[] = { R.id.radioBtn_price_0, R.id.radioBtn_price_1,
				R.id.radioBtn_price_2, R.id.radioBtn_price_3,
				R.id.radioBtn_price_4, R.id.radioBtn_price_5,
				R.id.radioBtn_price_6, R.id.radioBtn_price_7 };
		int id_star[] = { R.id.radioBtn_star_0, R.id.radioBtn_star_1,
				R.id.radioBtn_star_2, R.id.radioBtn_star_3, R.id.radioBtn_star_4 };
		int id_dis[] = { R.id.radioBtn_dis_0, R.id.radioBtn_dis_1,
				R.id.radioBtn_dis_2, R.id.radioBtn_dis_3, R.id.radioBtn_dis_4 };

		radioGroup_price = (RadioGroup) findViewById(R.id.radioGroup_price);
		radioGroup_star = (RadioGroup) findViewById(R.id.radioGroup_star);
		radioGroup_dis = (RadioGroup) findViewById(R.id.radioGroup_dis);

		for (int i = 0; i < 8; i++) {
			radioBtn_price[i] = (RadioButton) findViewById(id_price[i]);
		}
		for (int i = 0; i < 5; i++) {
			radioBtn_star[i] = (RadioButton) findViewById(id_star[i]);
			radioBtn_dis[i] = (RadioButton) findViewById(id_dis[i]);
		}
		
		// Buttons in a hidden distance row are still looked up, because initData checks one of
		// them anyway.
		if (isShowDistance) {
			lin_dis.setVisibility(View.VISIBLE);
		}else {
			lin_dis.setVisibility(View.GONE);
		}
	}

	private void initTitle() {
		View v = findViewById(R.id.inc_hotel_searchresult_filter);
		btn_back = (Button) v.findViewById(R.id.btn_left);
		btn_sure = (Button) v.findViewById(R.id.btn_right);
		txt_title = (TextView) v.findViewById(R.id.txt_title);

		btn_back.setText(R.string.title_btn_back);
		btn_sure.setText(R.string.title_btn_sure);
		txt_title.setText(R.string.title_txt_filter);

		btn_back.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	private void initData() {
		// Restores the last choices from the static indexes, which last as long as the process;
		// each index must stay within 0..7 for price and 0..4 for star and distance.
		radioBtn_price[SResources.id_price].setChecked(true);
		radioBtn_star[SResources.id_star].setChecked(true);
		radioBtn_dis[SResources.id_dis].setChecked(true);
		
		// The listeners are attached after the restoring setChecked calls, so those calls do not
		// go through them.
		radioGroup_price
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the checked view id back to its position; if no button matches, the
						// stored index is left unchanged.
						for (int i = 0; i < 8; i++) {
							if (radioBtn_price[i].getId() == checkedId) {
								SResources.id_price = i;
								break;
							}
						}
					}
				});
		radioGroup_star
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						for (int i = 0; i < 5; i++) {
							if (radioBtn_star[i].getId() == checkedId) {
								SResources.id_star = i;
								break;
							}
						}
					}
				});
		radioGroup_dis
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						for (int i = 0; i < 5; i++) {
							if (radioBtn_dis[i].getId() == checkedId) {
								SResources.id_dis = i;
								break;
							}
						}
					}
				});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// On a first start this registers again right after onCreate, using the same key.
		initEngine();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The observer is dropped as soon as the screen leaves the foreground, so a result
		// arriving later does not close this screen; onResume registers it again.
		hotelEngine.removeObserver("hotelSearchFilter");
	}
}
