/*
 * Shows the fine-hotel home screen: a banner pager of special offers with page dots, and the
 * cities that have such hotels, either as a grid or as a searchable list. onCreate installs a
 * HotelEngine of its own in the application and registers the handler as its observer. It then
 * asks the engine for the cities and the specials, and the handler refreshes the views as each
 * answer arrives. A tap on a city or a banner stores fine_type, key and hotelNum and asks for a
 * hotel list; when that list is loaded, the handler opens FineHotelList with those fields. A Timer
 * posts message 300 every five seconds so that the handler moves the banner on the main thread.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mitaza.adapter.FineHotelAdapter;
import mitaza.adapter.FineHotelCityAdapter;
import mitaza.adapter.ViewPageAdapter;
import mitaza.control.MBottomBar;
import mitaza.control.MyGridView;
import mitaza.control.MyListView;
import mitaza.engine.ImageManager;
import mitaza.entity.FineHotelCity;
import mitaza.entity.FineHotelImgInfo;
import mitaza.functionEngine.HotelEngine;
import mitaza.tools.UiUtils;

public class FineHotelAct extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	private Button btn_back;
	private Button btn_search;
	private TextView txt_title;
	
	private RelativeLayout[] mRelLay;
	private ViewPager mViewPager;
	private LinearLayout lin_pager_point;
	
	private MyGridView gridview;
	private FineHotelAdapter fineAdapter;
	/**
	 * pageCount is the number of banner pages after padding in initViewPager, and pointCount is
	 * the number of real specials, which is also the number of dots. Example: one special gives
	 * pageCount 3 and pointCount 1.
	 */
	private int pageCount=0,pointCount=0;
	private List<FineHotelImgInfo> specialList;
	private ImageManager imageManager;
	
	/**
	 * mCurItemView is the pager page that the timer moves on from. mCurSel is the current dot and
	 * stays below pointCount, because setCurPoint stores index % pointCount.
	 */
	private int mCurItemView = 0;
	private ViewPageAdapter mPageAdapter;
	private ImageView[] mImgPoint;  
	private int mCurSel; 
	private List<View> mListViews;
	
	/**
	 * hotelcityChart is the engine's own list object, so the grid only needs a notify when it
	 * fills. hotelcityList is a separate copy that the search box filters for the list view.
	 */
	private List<FineHotelCity> hotelcityChart;
	private List<FineHotelCity> hotelcityList;
	
	/**
	 * hotelEngine is created by this screen. homeEngine is the engine the application held before,
	 * and onDestroy puts it back.
	 */
	private HotelEngine hotelEngine, homeEngine;
	
	private Button btn_chart;
	private Button btn_list;
	
	private MyListView listview;
	private FineHotelCityAdapter fineListAdapter;
	private ScrollView scrollview;
	private View viewHeader;
	private EditText edit_search;
	private ImageButton imgbtn_clear;
	
	/**
	 * fine_type, hotelNum and key describe the last request sent. The handler reads them when the
	 * hotel list arrives and passes them as the FineHotelList extras. A value of 1 means a banner
	 * special and 2 means a city.
	 */
	private int fine_type;
	
	private int hotelNum=0;
	
	private String key="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fine_hotel_home);
		imageManager=new ImageManager(this);
		mListViews=new ArrayList<View>();
		hotelcityList=new ArrayList<FineHotelCity>();
		
		initControl();
		
		initEngine();
		
		// Both lists are bound before any answer arrives. The handler refreshes them when
		// MSGWHAT_GET_FINE_CITYHOTEL comes in.
		hotelcityChart=hotelEngine.hotelcityList;
		hotelcityList.addAll(hotelEngine.hotelcityList);
		specialList = hotelEngine.specialList;
		// These requests answer through the handler that initEngine registered, so initEngine has
		// to run before them.
		hotelEngine.getCityHotelList();
		hotelEngine.getFineHotelSpecial();
		
		// initData builds the banner only if specialList already has entries. Otherwise the banner
		// is built when MSGWHAT_GET_FINE_SPECIAL arrives.
		initData();
	}
	/**
	 * Registers this screen's handler under "finehotelact" and stores the engine in the
	 * application, where FineHotelInfo picks up the same instance. onResume calls it again so the
	 * registration is renewed whenever the screen comes back to the front. The application's
	 * previous engine is kept and put back in onDestroy.
	 */
	private void initEngine(){
		MitazaApplication app = (MitazaApplication)getApplication();
		if(hotelEngine == null){
			homeEngine = app.getHotelEngine();
			hotelEngine = new HotelEngine(this);
		}
		hotelEngine.setObserver("finehotelact", handler);
		app.setHotelEngine(hotelEngine);
	}

	@Override
	public void onClick(View v) {
		// The chart and list buttons swap which of the two views is visible and mark the button
		// that is active.
		if(v==btn_chart){
			gridview.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			btn_chart.setSelected(true);
			btn_list.setSelected(false);
		}else if(v==btn_list){
			gridview.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			btn_chart.setSelected(false);
			btn_list.setSelected(true);
		}else if(v==imgbtn_clear){
			// setText fires the text watcher, which fills hotelcityList from a search on the empty
			// text. The next lines then overwrite that with the full city list.
			edit_search.setText("");
			hotelcityList.clear();
			hotelcityList.addAll(hotelEngine.hotelcityList);
			fineListAdapter.notifyDataSetChanged();
		}
	}
	private void initControl(){
		initTitle();
		MBottomBar mb=(MBottomBar)findViewById(R.id.mb);
		// If the layout has no view with this id, mb is null and setParent is skipped.
		if(mb!=null){
			mb.setParent(MBottomBar.FINE, true);
		}
		gridview=(MyGridView)findViewById(R.id.gridview);
		mViewPager = (ViewPager)findViewById(R.id.viewpagerLayout);
		lin_pager_point=(LinearLayout)findViewById(R.id.lin_pager_point);
		scrollview=(ScrollView)findViewById(R.id.scrollview);
		btn_chart=(Button)findViewById(R.id.btn_chart);
		btn_list=(Button)findViewById(R.id.btn_list);
		listview=(MyListView)findViewById(R.id.listview);
		
		// The search box sits in a header that is inflated separately and added to the list in
		// initData, so list positions are shifted by one.
		viewHeader=getLayoutInflater().inflate(R.layout.layout_fine_city_search, null);
		edit_search=(EditText)viewHeader.findViewById(R.id.edit_search);
		imgbtn_clear=(ImageButton)viewHeader.findViewById(R.id.imgbtn_clear);
		
		
		btn_chart.setOnClickListener(this);
		btn_list.setOnClickListener(this);
		imgbtn_clear.setOnClickListener(this);
	}
	/**
	 * 初始化标题
	 */
	private void initTitle(){
		View v=findViewById(R.id.inc_fine);
		btn_back=(Button)v.findViewById(R.id.btn_left);
		btn_search=(Button)v.findViewById(R.id.btn_right);
		txt_title=(TextView)v.findViewById(R.id.txt_title);

		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_finehotel);
		btn_search.setText(R.string.title_btn_search);
		
		// Neither title button is used on this screen, so both are hidden and get no click
		// listener.
		btn_back.setVisibility(View.INVISIBLE);
		btn_search.setVisibility(View.INVISIBLE);
	}
	private void initData(){
		
		initViewPager();
		
		fineAdapter=new FineHotelAdapter(this);
		fineAdapter.setmList(hotelcityChart);
		fineAdapter.setImageManager(imageManager);
		gridview.setAdapter(fineAdapter);
		
		// Grid positions index hotelcityChart directly, because the grid has no header. The
		// request answers with MSGWHAT_GET_FINE_HOTELLIST, and the handler then opens
		// FineHotelList.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				fine_type=2;//城市类型
				FineHotelCity info=hotelcityChart.get(arg2);
				
				String city = info.city;
				key=city;
				hotelNum = UiUtils.str2int(info.num);
				
				hotelEngine.getFineHotelList(city,fine_type,false,HotelEngine.TYPE_FINE_HOME);
			}
		});
		
		fineListAdapter=new FineHotelCityAdapter(this);
		fineListAdapter.setmList(hotelcityList);
		listview.addHeaderView(viewHeader);
		listview.setAdapter(fineListAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				fine_type=2;//城市类型
				// position 0 is the search header
				if(arg2 < 1)
					return;
				// Example: tapping the first city row gives arg2 = 1, which is hotelcityList index
				// 0.
				FineHotelCity info=hotelcityList.get(arg2-1);
				
				String city = info.city;
				key=city;
				hotelNum = UiUtils.str2int(info.num);
				hotelEngine.getFineHotelList(city,fine_type,false,HotelEngine.TYPE_FINE_HOME);
			}
		});
		btn_chart.setSelected(true);
		btn_list.setSelected(false);
		edit_search.addTextChangedListener(textWatcher);
		
		// While a finger is down, the scroll view is told not to intercept, so horizontal swipes
		// reach the pager; ACTION_UP lets it intercept again. Returning false leaves the event to
		// the pager's own handling.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					scrollview.requestDisallowInterceptTouchEvent (false);
				}
				else
					scrollview.requestDisallowInterceptTouchEvent (true);
				return false;
			}
		});
		mViewPager.setOnPageChangeListener(this);
	}
	private TextWatcher textWatcher=new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each text change runs a search on the engine and reads searchCityList straight after
			// the call, then replaces the list view's rows with it. The grid is not filtered.
			hotelEngine.searchFineCity(edit_search.getText().toString());
			hotelcityList.clear();
			hotelcityList.addAll(hotelEngine.searchCityList);
			fineListAdapter.notifyDataSetChanged();
			
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		public void afterTextChanged(Editable s) {
			
		}
	};
	 /**
	  * Moves the current-dot mark, shown by disabling the dot, to index modulo pointCount and
	  * re-enables the previous dot. Example with pointCount 3 and mCurSel 2: index 3 disables dot
	  * 0 and sets mCurSel to 0. A negative index, or the index of the current dot, is ignored.
	  */
	 private void setCurPoint(int index)  
	    {  
	        if (index < 0 || mCurSel == index)  
	        {  
	            return;  
	        }  
	        if(pointCount == 1)
	        	index = 0;
	        mImgPoint[mCurSel].setEnabled(true);  
	        mImgPoint[index % pointCount].setEnabled(false);  
	        mCurSel = index % pointCount;  
	    }  
	 
	private void initViewPager(){
		// Nothing is built while there are no specials. The handler calls this method again when
		// they arrive.
		if(specialList==null || specialList.size()<=0)
			return;
		pageCount=specialList.size();
		pointCount = specialList.size();
		// One or two specials are repeated in place to reach 3 or 4 pages. specialList is the
		// engine's own list, so that list grows by these entries, while pointCount keeps the real
		// count for the dots.
		if(pageCount == 1){
			FineHotelImgInfo info = specialList.get(0);
			specialList.add(info);
			specialList.add(info);
			pageCount=specialList.size();
		}else if(pageCount == 2){
			FineHotelImgInfo info1 = specialList.get(0);
			FineHotelImgInfo info2 = specialList.get(1);
			specialList.add(info1);
			specialList.add(info2);
			pageCount=specialList.size();
		}
		
		// Old dots and pages are removed first, because this method runs again whenever the
		// specials arrive.
		lin_pager_point.removeAllViews();
		mListViews.clear();
		mRelLay=new RelativeLayout[pageCount];
		for(int i=0;i<pageCount;i++){
			mRelLay[i] = (RelativeLayout)getLayoutInflater().inflate(R.layout.layout_hotel_fine, null);
			mListViews.add(mRelLay[i]);
		}
		mImgPoint = new ImageView[pointCount];
        for(int i = 0; i < pointCount; i++) {
            mImgPoint[i] = new ImageView(this);  
            mImgPoint[i].setImageResource(R.drawable.guide_round);
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            
            mImgPoint[i].setLayoutParams(lp);  
            mImgPoint[i].setPadding(7, 2, 7, 0);
            lin_pager_point.addView(mImgPoint[i]);  
        }
        // Dot 0 starts as the current dot. Disabling a dot marks it as current, as in setCurPoint.
        mCurSel = 0;  
        mImgPoint[mCurSel].setEnabled(false);
        
		mPageAdapter = new ViewPageAdapter(mListViews);
		mViewPager.setAdapter(mPageAdapter);
		updateView();
        // The timer runs only when there is more than one page. Its thread does not touch any
        // view: it posts message 300, and the handler advances the pager on the main thread. The
        // first run comes after five seconds, then one every five seconds.
        if(pageCount>1){
     	   timer.schedule(new TimerTask()
             {
                 public void run()
                 {
                	 Message msg = new Message();
                	 msg.what = 300;
                	 handler.sendMessage(msg);
                     
                 }
             }, 5000, 5000);
        }
	}
	private Timer timer = new Timer();
	/**
	 * Binds each page to the special at the same index, so the padding has to be done before this
	 * runs. Images load through fetchDrawableOnThread. A tap on a page asks for that special's
	 * hotels by its type, with key cleared.
	 */
	private void updateView(){
		
		int listsize = specialList.size();
		for(int i=0;i<mListViews.size();i++){
			final int position=i;
			View v=mListViews.get(i);
			ImageView img_pic=(ImageView)v.findViewById(R.id.img_pic);
			TextView txt_content=(TextView)v.findViewById(R.id.txt_content);
			
			FineHotelImgInfo info=specialList.get(i);
			txt_content.setText(info.imgContent);
			if(info.imgUrl!=null && imageManager!=null){
				imageManager.fetchDrawableOnThread(info.imgUrl, img_pic);
			}
			
			v.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// hotelNum is not set here, so it keeps the value from the last city tap.
					fine_type=1;
					FineHotelImgInfo info=specialList.get(position);
					key="";
					hotelEngine.getFineHotelList(info.type,fine_type,false,HotelEngine.TYPE_FINE_HOME);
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
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the timer's page counter in step with manual swipes, so the next tick moves on
			// from the page being shown.
			mCurItemView = position;
			setCurPoint(position);
			
		}
		@Override
		protected void onPause() {
			super.onPause();
			// Bitmaps are released whenever the screen leaves the front.
			imageManager.clearBitmap();
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			imageManager.clearBitmap();
			// The banner timer stops with the screen.
			timer.cancel();
			hotelEngine.removeObserver("finehotelact");
			MitazaApplication app = (MitazaApplication)getApplication();
			// The previous engine is put back only if the application still holds this screen's
			// engine. An engine that another screen has set in the meantime is left in place.
			if(app.getHotelEngine() == hotelEngine)
				app.setHotelEngine(homeEngine);
		}
		private Handler handler = new Handler()
	    {
	        public void handleMessage(Message msg)
	        {
	            if(msg.what == 300)
	            {
	            	// Timer tick: the next dot is mCurSel + 1, which setCurPoint folds back into
	            	// range, while the page index just grows. setCurrentItem then calls
	            	// onPageSelected when the page changes.
	            	int pos = mCurSel + 1;
	            	mCurItemView ++;
	    			setCurPoint(pos);
	    			mViewPager.setCurrentItem(mCurItemView);
	            }
	            else if(msg.what == HotelEngine.MSGWHAT_GET_FINE_CITYHOTEL)
	            {
	            	// city list loaded
	            	fineAdapter.notifyDataSetChanged();
	            	// The grid shares the engine's list and only needs a refresh. The list view's
	            	// copy is rebuilt, which also drops any search filter that was applied.
	            	hotelcityList.clear();
	            	hotelcityList.addAll(hotelEngine.hotelcityList);
	            	fineListAdapter.notifyDataSetChanged();
	            }
	            else if(msg.what == HotelEngine.MSGWHAT_GET_FINE_HOTELLIST)
	            {
	            	// fine hotel list loaded
	                Intent intent=new Intent();
	        		// The extras come from the fields set by the last tap on a city or a banner.
	        		intent.setClass(FineHotelAct.this, FineHotelList.class);
	        		intent.putExtra("fine_type", fine_type);
	        		intent.putExtra("hotelNum", hotelNum);
	        		intent.putExtra("key", key);
	        		startActivity(intent);
	            }else if(msg.what==HotelEngine.MSGWHAT_GET_FINE_SPECIAL){
					// special hotel list loaded
					initViewPager();
				}
	        }
	    };
}
