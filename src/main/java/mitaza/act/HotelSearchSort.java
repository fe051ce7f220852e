/*
 * Lets the user pick one of six sort orders for a hotel search and then runs that search. The
 * incoming SearchInfo comes from the "searchInfo" extra. The chosen option's index lives in the
 * static SResources.id_sort, so it outlives this screen and is shared with Logo.resetData.
 * Confirming copies the matching SResources.sort entry into the SearchInfo and asks HotelEngine to
 * search. The engine answers through the handler registered under "hotelSearchSort", and that
 * answer closes the screen with RESULT_OK.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import mitaza.entity.SearchInfo;
import mitaza.functionEngine.HotelEngine;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

public class HotelSearchSort extends Activity implements View.OnClickListener{
	private Button btn_back;
	private Button btn_sure;
	private TextView txt_title;
	
	private RadioButton[] radioBtn_sort;
	private RadioGroup radioGroup_sort;
	
	private ImageView img_line;
	
	private HotelEngine hotelEngine;
	
	private SearchInfo searchInfo;
	
	/**
	 * Only MSGWHAT_SEARCH_HOTEL is acted on. The result Intent carries no extras, so the caller
	 * learns only that a sorted search came back.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HotelEngine.MSGWHAT_SEARCH_HOTEL:
				setResult(RESULT_OK,new Intent());
				finish();
				break;
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_searchresult_sort);
		
		// Two guards are needed here: the extras bundle can be absent, and a present bundle may
		// lack the key, in which case getParcelable gives null.
		searchInfo = new SearchInfo();
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			searchInfo = (SearchInfo) bundle.getParcelable("searchInfo");
		}
		if(searchInfo == null){
			searchInfo = new SearchInfo();
		}
		// The application-wide engine is preferred; initEngine builds a private one only when the
		// application returns null.
		hotelEngine = ((MitazaApplication)getApplication()).getHotelEngine();
		initEngine();
		initControl();
		initData();
	}
	
	/**
	 * Runs from both onCreate and onResume, so the observer that onPause drops is set again before
	 * the screen is visible.
	 */
	private void initEngine(){
		if(hotelEngine == null){
			hotelEngine = new HotelEngine(this);
		}
		hotelEngine.setObserver("hotelSearchSort", handler);
	}

	@Override
	public void onClick(View v) {
		if(v == btn_back){
			finish();
		}else if(v == btn_sure){
			// -1 means no option was chosen, and searchInfo.sort then keeps whatever value arrived
			// in the Intent. For example, id_sort 2 sets sort to SResources.sort[2].
			if(SResources.id_sort != -1){
				searchInfo.sort = SResources.sort[SResources.id_sort];
			}
			SResources.isClear = true;
			// The engine is asked for page 1 of a TYPE_LIST_SORT search. The screen stays open
			// until the handler gets MSGWHAT_SEARCH_HOTEL.
			hotelEngine.searchHotel(searchInfo, 1, this, HotelEngine.TYPE_LIST_SORT,true);
		}
	}
	
	private void initControl(){
		
		initTitle();
		
		// The button order here is the index order used for id_sort and for SResources.sort.
		radioBtn_sort = new RadioButton[6];
		int[] id_sort = new int[]{R.id.radioBtn_sort_0, R.id.radioBtn_sort_1, R.id.radioBtn_sort_2, R.id.radioBtn_sort_3, R.id.radioBtn_sort_4, R.id.radioBtn_sort_5};
		radioGroup_sort = (RadioGroup)findViewById(R.id.radioGroup_sort);
		for(int i = 0;i < id_sort.length;i++)
			radioBtn_sort[i] = (RadioButton)findViewById(id_sort[i]);
		
		// This divider belongs to option 5 and is hidden together with it.
		img_line = (ImageView)findViewById(R.id.img_line_5);
	}
	
	private void initTitle(){
		View view = findViewById(R.id.inc_hotel_searchresult_sort);
		btn_back = (Button)view.findViewById(R.id.btn_left);
		btn_sure = (Button)view.findViewById(R.id.btn_right);
		
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		btn_sure.setText(R.string.title_btn_sure);
		
		txt_title.setText(R.string.title_txt_sort);
		
		btn_back.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}
	
	private void initData(){
		// The saved choice is checked before the listener is attached, so restoring it does not
		// run the listener.
		if(SResources.id_sort != -1){
			radioBtn_sort[SResources.id_sort].setChecked(true);
		}
		// If str2int yields a negative number for the distance, for example -1, option 5 and its
		// divider are removed from view.
		if(searchInfo.distance != null && UiUtils.str2int(searchInfo.distance) < 0){
			radioBtn_sort[5].setVisibility(View.GONE);
			img_line.setVisibility(View.GONE);
		}
		radioGroup_sort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The loop maps the checked view id back to its array index by comparing it with
				// each button's id.
				for(int i = 0;i < 8;i++){
					if(radioBtn_sort[i].getId() == checkedId)
					{
						SResources.id_sort = i;
						break;
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removed on pause and again on destroy; onResume registers it again.
		hotelEngine.removeObserver("hotelSearchSort");
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hotelEngine.removeObserver("hotelSearchSort");
	}
	
}
