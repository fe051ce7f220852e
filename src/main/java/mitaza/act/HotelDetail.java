/*
 * Shows one hotel's detail screen as a map-capable activity with four tabs: rooms, introduction
 * with photos, guest comments and a map. onCreate reads the hotel and the stay dates from the
 * intent extras, builds the views and adapters, registers the Handler with HotelEngine under the
 * key "hotelDetail", and asks for room info. The adapters are bound to list objects held by the
 * engine, so a message reaching the Handler only has to notify the right adapter. Tab buttons
 * switch tabs and start loading for that tab. The date dialog edits mInDate and mOutDate in place
 * through one shared date listener. Tapping a photo opens a full-screen popup gallery whose
 * position is tracked by pointCur and pointTotal.
 */
package mitaza.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mitaza.adapter.EvaluationAdapter;
import mitaza.adapter.GalleryAdapter;
import mitaza.adapter.RoomAdapter;
import mitaza.engine.AdManager;
import mitaza.engine.ImageManager;
import mitaza.entity.DateInfo;
import mitaza.entity.Hotel;
import mitaza.entity.HotelEval;
import mitaza.entity.HotelImgs;
import mitaza.entity.HotelIntro;
import mitaza.entity.Picture;
import mitaza.entity.Room;
import mitaza.functionEngine.HotelEngine;
import mitaza.map.MapLocationOverLay;
import mitaza.tools.UiUtils;

/**
 * 酒店详细页面
 * 
 */
public class HotelDetail extends MapActivity implements View.OnClickListener{
	
	/** 显示路网.*/
	public static final int MAP_STREET = 14;
	
	private Button btn_home, btn_back, btn_eval, btn_coll,btn_changedate,btn_detail_room,btn_detail_intro,btn_detail_comment,btn_detail_map;
	private TextView txt_title,txt_checkin,txt_checkout,txt_score,txt_prompt_comment;
	private TextView txt_morename,txt_count;
	private LinearLayout lin_intro,lin_loading;
	private ListView listview_room,listview_score;
	private MitazaApplication app;
	private MapView m_mapview;
	private ImageManager imageManager;
	private RoomAdapter roomAdapter;
	private EvaluationAdapter evalAdapter;
	/**
	 * hotel comes from the launching intent and feeds the title, score, map and order extras;
	 * hotelDetail is replaced by the engine's copy when the detail message arrives and feeds only
	 * the introduction tab.
	 */
	private Hotel hotelDetail,hotel;
	private HotelEngine hotelEngine;
	private List<HotelEval> evalList;
	private List<Room> roomList;
	/**
	 * pointCur is the 1-based position of the photo shown in the popup and pointTotal is the photo
	 * count; gallery positions are 0-based, so every selection uses pointCur - 1 while the counter
	 * shows text such as "3/7".
	 */
	private int pointCur,pointTotal;
	private String hotelId;
	private View[] attachLayout;
	private View view_ad,viewFooter;
	private RadioButton radioBtn_in, radioBtn_out;
	/**
	 * Number of comments already shown; the comment branch of the handler compares it with the
	 * list size to tell whether a load brought anything new.
	 */
	private int mResultCount; 
	private GalleryAdapter galleryAdapter,galleryAdapterLarge;
	private Gallery gallery,gallery_large;
	private List<Picture> picList;
	private List<HotelImgs> imgList,imgList_large;
	private AdManager adManager;
	private Button btn_left,btn_right;

	/**
	 * Set after the first visit to the map tab, so the overlay is added to the map only once.
	 */
	private boolean isInit = false;
	
	private MapLocationOverLay m_mapOverlay; // 覆盖层
	private DatePicker picker;
	private PopupWindow popupWindow;
	private TabHost tabHost;
	private TabWidget tw;

	/**
	 * Check-in and check-out dates. Their months are 1-based while DatePicker months are 0-based,
	 * hence the +1 and -1 around every picker call. The date listener writes into these objects
	 * directly while the dialog is open.
	 */
	private DateInfo mInDate,mOutDate;
	
	/**
	 * Created on the activity's thread and registered with HotelEngine as its observer; each
	 * branch only refreshes views, because the data lives in lists that the adapters already share
	 * with the engine.
	 */
	private Handler handler= new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == HotelEngine.MSGWHAT_GET_COMMENT){
				/* 加载完成，显示更多评价按钮，隐藏加载 */
				txt_morename.setVisibility(View.VISIBLE);
				lin_loading.setVisibility(View.INVISIBLE);
				// An empty result swaps the comment list for the no-comment prompt.
				if (evalList != null && evalList.size() < 1) {
					txt_prompt_comment.setVisibility(View.VISIBLE);
					listview_score.setVisibility(View.GONE);
				}
				/* 判断是否还有下一页的内容 */
				if (mResultCount < evalList.size()) {
					txt_prompt_comment.setVisibility(View.GONE);
					listview_score.setVisibility(View.VISIBLE);
					mResultCount = evalList.size();

					/* 获得的评论满1页才显示footerview */
					if (evalList != null && evalList.size() >= HotelEngine.ONEPAGE) {
						viewFooter.setVisibility(View.VISIBLE);
					}
				}else {
					viewFooter.setVisibility(View.GONE);
				}
				evalAdapter.notifyDataSetChanged();
			}else if (msg.what == HotelEngine.MSGWHAT_POST_COLLECTION) {
				/* 收藏成功 */
				Toast.makeText(HotelDetail.this, "收藏成功", Toast.LENGTH_SHORT).show();
			}else if (msg.what == HotelEngine.MSGWHAT_GET_HOTELDETAIL) {
				// Re-read from the engine here rather than relying on the reference taken in
				// onCreate.
				hotelDetail = hotelEngine.hotelDetail;
				if (hotelDetail != null) { 
					refreshHotel();
				}
			}else if (msg.what == HotelEngine.MSGWHAT_ROOM) {
				/* 通知数据更新的msg */
				roomAdapter.notifyDataSetChanged();
			}else if (msg.what == HotelEngine.MSGWHAT_GET_HOTEL_IMAGES) {
				gallery.setSelection(1);
				// Both galleries read the engine's imgList_large list, so notifying their adapters
				// is enough to show the loaded photos.
				galleryAdapter.notifyDataSetChanged();
				galleryAdapterLarge.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Order matters here: the views are found in initControl before initData binds them, the map
	 * manager is started before initMapActivity, and the list fields are taken from the engine
	 * before initData hands them to the adapters, which then share the engine's lists.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_detail);
		mResultCount = 0;
		hotel = new Hotel();
		Bundle bundle = getIntent().getExtras();
		// Without extras, or without both date strings, default dates come from DateInfo's numeric
		// constructor.
		if(bundle != null){
			hotel = (Hotel)bundle.getParcelable("hotel");
			String strIn = bundle.getString("inDate");
			String strOut = bundle.getString("outDate");
			hotelId = bundle.getString("hotelId");
			if(strIn != null && strIn.length()>0 && strOut != null && strOut.length()>0){
				mInDate = new DateInfo(strIn);
				mOutDate = new DateInfo(strOut);
			}else{
				mInDate = new DateInfo(0, 1);
				mOutDate = new DateInfo(1, 1);
			}
		}else{
			mInDate = new DateInfo(0, 1);
			mOutDate = new DateInfo(1, 1);
		}
		
		// A Hotel passed in the extras overrides the plain "hotelId" extra; without one the screen
		// works on an empty Hotel.
		if(hotel != null){
			hotelId = hotel.hotelId;	
		}else{
			hotel = new Hotel();
		}
		
		adManager = new AdManager(this);
		imageManager = new ImageManager(this);
		roomAdapter = new RoomAdapter(this);
		evalAdapter = new EvaluationAdapter(this);
		galleryAdapter = new GalleryAdapter(this);
		galleryAdapterLarge = new GalleryAdapter(this);
		picList = new ArrayList<Picture>();
		hotelDetail = new Hotel();
		hotelEngine = new HotelEngine(this);
		app = (MitazaApplication)this.getApplication();
		// A single BMapManager is kept on the application object; it is created and initialised
		// with the app's key only when it is still null.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,null);
		}
		initControl();
		initEngine();
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);// 必须有，地图用。
		
		evalList = hotelEngine.evalList;
		roomList = hotelEngine.roomList;
		hotelDetail = hotelEngine.hotelDetail;
		imgList = hotelEngine.imgList_large;
		// The rooms tab is the one shown first, so its data is requested right away; the other
		// tabs load when their buttons are clicked.
		hotelEngine.getRoomInfo(mInDate.getStringDate(), mOutDate.getStringDate(), hotelId);
		initData();
	}
	
	/*初始化Engine*/
	private void initEngine(){
		if (hotelEngine == null) {
			hotelEngine = new HotelEngine(this);
		}
		// Registers the Handler under the key "hotelDetail"; onDestroy removes the same key.
		hotelEngine.setObserver("hotelDetail", handler);
	}

	@Override
	public void onClick(View v) {
		// One listener serves the title bar, the tab buttons, the comment footer and the popup
		// arrow buttons, telling them apart by object identity.
		if (v == btn_back) {
			finish();
		} else if (v == btn_home) {
			Intent intent = new Intent();
			intent.setClass(HotelDetail.this, HotelHomeAct.class);
			startActivity(intent);
		} else if (v == btn_eval) {
			/* 点评 */
			Intent intent = new Intent();
			intent.putExtra("hotelId", hotelId);
			intent.setClass(HotelDetail.this, HotelEvalPost.class);
			startActivity(intent);
		} else if (v == btn_coll) {
			/*收藏*/
			hotelEngine.submitCollection(hotelId);
		} else if (v == btn_changedate) {
			 /*改变入住时间显示dialog*/
			showChangeDateDlg();
		} else if (v == btn_detail_room) {
			// Each tab button selects its tab by the tag given in initTabHost, then marks itself
			// selected and clears the other three.
			tabHost.setCurrentTabByTag("tab_detail_room");
			btn_detail_room.setSelected(true);
			btn_detail_intro.setSelected(false);
			btn_detail_comment.setSelected(false);
			btn_detail_map.setSelected(false);
		} else if (v == btn_detail_intro) {
			tabHost.setCurrentTabByTag("tab_detail_intro");
			btn_detail_room.setSelected(false);
			btn_detail_intro.setSelected(true);
			btn_detail_comment.setSelected(false);
			btn_detail_map.setSelected(false);
			// The detail and the images are requested on every visit to this tab, not only the
			// first one.
			hotelEngine.getHotelDetail(hotelId, this);
			hotelEngine.getHotelImages(hotelId);
		} else if (v == btn_detail_comment) {
			tabHost.setCurrentTabByTag("tab_detail_comment");
			btn_detail_room.setSelected(false);
			btn_detail_intro.setSelected(false);
			btn_detail_comment.setSelected(true);
			btn_detail_map.setSelected(false);
			// The footer's more-comments click calls the same method with true instead.
			hotelEngine.getCommentList(hotelId, false);
		} else if (v == btn_detail_map) {
			tabHost.setCurrentTabByTag("tab_detail_map");
			btn_detail_room.setSelected(false);
			btn_detail_intro.setSelected(false);
			btn_detail_comment.setSelected(false);
			btn_detail_map.setSelected(true);
			if(!isInit){
				initMapView();
				isInit = true;
			}
			
		}else if(v == viewFooter){ //更多评价
			/* 隐藏更多评价按钮，显示加载 */
			txt_morename.setVisibility(View.INVISIBLE);
			lin_loading.setVisibility(View.VISIBLE);

			HotelEngine.isNeedRefreshComment = false;
			hotelEngine.getCommentList(hotelId, true);
			
		} else if (v == btn_left) {
			// The arrows keep pointCur within 1..pointTotal. For example, with 5 photos, pressing
			// left at 1 stays at 1, selects gallery position 0 and shows "1/5".
			if (pointCur > 1) {
				   pointCur--;
			   }
			   gallery_large.setSelection(pointCur - 1);
			   txt_count.setText(pointCur + "/" + pointTotal);
		} else if (v == btn_right) {
			if (pointCur < pointTotal) {
				   pointCur++;
			   }
			gallery_large.setSelection(pointCur - 1);
			txt_count.setText(pointCur + "/" + pointTotal);
		}
	}
	
	/**
	 * Rebuilds the introduction tab from hotelDetail.introList, inflating one item_hotel_detail
	 * row per section with its title and content; old rows are removed first because every intro
	 * tab click reloads the detail.
	 */
	private void refreshHotel() {
		if (hotelDetail != null) {
			lin_intro.removeAllViews();
			txt_title.setText(hotelDetail.hotelName);
			List<HotelIntro> introList = hotelDetail.introList;
			/*动态增加布局*/
			if (introList != null && introList.size() > 0) {
				attachLayout = new LinearLayout[introList.size()];
				for(int i = 0;i < introList.size();i++){
					HotelIntro intro = introList.get(i); 
					attachLayout[i] = new LinearLayout(this);
					attachLayout[i] = (LinearLayout)this.getLayoutInflater().inflate(R.layout.item_hotel_detail, null);
					TextView txt_hoteltitle = (TextView)attachLayout[i].findViewById(R.id.txt_hoteltitle);
					TextView txt_intro = (TextView)attachLayout[i].findViewById(R.id.txt_intro);
					if (intro != null) {
						txt_hoteltitle.setText(intro.title);
						txt_intro.setText(intro.content);
					}
					lin_intro.addView(attachLayout[i]);
				}
			}

		}
	}
	
	/**
	 * Binds the title bar and the tabs, then the buttons around them, and starts with the rooms
	 * button selected to match tab 0.
	 */
	private void initControl(){
		/* 初始化标题栏 */
		initTitle();
		/* 初始化tabHost布局 */
		initTabHost();
		
		txt_title = (TextView)findViewById(R.id.txt_title);
		btn_eval = (Button)findViewById(R.id.btn_eval);
		btn_coll = (Button)findViewById(R.id.btn_coll);
		view_ad = findViewById(R.id.inc_ad3);
		btn_detail_room = (Button)findViewById(R.id.btn_detail_room);
		btn_detail_intro = (Button)findViewById(R.id.btn_detail_intro);
		btn_detail_comment = (Button)findViewById(R.id.btn_detail_comment);
		btn_detail_map = (Button)findViewById(R.id.btn_detail_map);
		
		btn_eval.setOnClickListener(this);
		btn_coll.setOnClickListener(this);
		btn_detail_room.setOnClickListener(this);
		btn_detail_intro.setOnClickListener(this);
		btn_detail_comment.setOnClickListener(this);
		btn_detail_map.setOnClickListener(this);
		
		btn_detail_room.setSelected(true);
		btn_detail_intro.setSelected(false);
		btn_detail_comment.setSelected(false);
		btn_detail_map.setSelected(false);
	}
	
	private void initTitle(){
		View view = findViewById(R.id.inc_hotel_detail);
		btn_back = (Button)view.findViewById(R.id.btn_left);
		btn_home = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText("酒店名称");
		btn_home.setText(R.string.title_btn_home);
		
		btn_back.setOnClickListener(this);
		btn_home.setOnClickListener(this);
	}
	
	/**
	 * The four tab layouts are inflated into the TabHost's content view before the tabs are added,
	 * because each setContent refers to a view id inside them; that inflation is also what lets
	 * the later findViewById calls reach the list, gallery and map views.
	 */
	private void initTabHost(){
		tabHost = (TabHost)findViewById(R.id.tabhost);
		tabHost.setup();
		LayoutInflater inflater_tab = LayoutInflater.from(this);
		inflater_tab.inflate(R.layout.tab_detail_room, tabHost.getTabContentView());
		inflater_tab.inflate(R.layout.tab_detail_intro, tabHost.getTabContentView());
		inflater_tab.inflate(R.layout.tab_detail_comment, tabHost.getTabContentView());
		inflater_tab.inflate(R.layout.tab_detail_map, tabHost.getTabContentView());
		tabHost.addTab(tabHost.newTabSpec("tab_detail_room")
				.setIndicator("房型").setContent(R.id.lin_detail_room));
		tabHost.addTab(tabHost.newTabSpec("tab_detail_intro")
				.setIndicator("简介").setContent(R.id.lin_detail_hotel));
		tabHost.addTab(tabHost.newTabSpec("tab_detail_comment")
				.setIndicator("评价").setContent(R.id.lin_score));
		tabHost.addTab(tabHost.newTabSpec("tab_detail_map")
				.setIndicator("地图").setContent(R.id.lin_detail_map));
		
		tw = tabHost.getTabWidget();
		tw.setCurrentTab(0);
		
		listview_room = (ListView)findViewById(R.id.listview_room);
		btn_changedate = (Button)findViewById(R.id.btn_changedate);
		txt_checkin = (TextView)findViewById(R.id.txt_checkin);
		txt_checkout = (TextView)findViewById(R.id.txt_checkout);
		txt_score = (TextView)findViewById(R.id.txt_score);
		listview_score = (ListView)findViewById(R.id.listview_score);
		txt_prompt_comment = (TextView)findViewById(R.id.txt_prompt_comment);
		lin_intro = (LinearLayout)findViewById(R.id.lin_intro);
		gallery = (Gallery)findViewById(R.id.gallery);
		// The more-comments footer is a separately inflated view; initData attaches it to the
		// comment list.
		viewFooter = this.getLayoutInflater().inflate(R.layout.item_footer_getmore, null);
		txt_morename = (TextView)viewFooter.findViewById(R.id.txt_morename);
		lin_loading = (LinearLayout) viewFooter.findViewById(R.id.lin_loading);
		m_mapview = (MapView)findViewById(R.id.map_detail);
		
		btn_changedate.setOnClickListener(this);
		viewFooter.setOnClickListener(this);
	}
	
	/**
	 * Centres the map on the hotel at zoom MAP_STREET and adds an overlay that is given the hotel.
	 * Coordinates arrive as strings and become integer microdegrees, e.g. "31.23" × 1E6 =
	 * 31230000, before UiUtils.offSetToAdd adjusts the point. If either coordinate is null, the
	 * map keeps its default centre.
	 */
	private void initMapView() {
		/*地图相关*/
		m_mapOverlay = new MapLocationOverLay(m_mapview);
		m_mapOverlay.setHotel(hotel);
		m_mapOverlay.setType(2);
		m_mapview.setFocusable(true);
		m_mapview.setClickable(true);
		m_mapview.setFocusableInTouchMode(true);
		m_mapview.getController().setZoom(MAP_STREET);
		
		if(hotel.latitude != null && hotel.longitude != null){
			int lat = (int)(UiUtils.str2double(hotel.latitude)*1E6);
			int lng = (int)(UiUtils.str2double(hotel.longitude)*1E6);
			m_mapview.getController().setCenter(UiUtils.offSetToAdd(new GeoPoint(lat, lng)));
		}
		
		m_mapview.getOverlays().add(m_mapOverlay);
		m_mapview.setBuiltInZoomControls(true);
	}
	
	/**
	 * Fills the screen from the intent data and binds the adapters to the engine-owned lists.
	 */
	private void initData(){
		adManager.setImageManager(imageManager);
		adManager.getAd(3,view_ad);
		if(hotel != null){
			txt_title.setText(hotel.hotelName);
			float score = UiUtils.str2float(hotel.hotelScore);  /*评分不大于0就隐藏评分栏*/
			if(score > 0){
				txt_score.setText("用户评分：" + hotel.hotelScore);
			}else{
				txt_score.setVisibility(View.GONE);
			}
		}
		txt_checkin.setText(mInDate.getStringDate() + "  " + mInDate.getWeek());
		txt_checkout.setText(mOutDate.getStringDate() + "  " + mOutDate.getWeek());
		evalAdapter.setEvalList(evalList);
		if(evalList != null && evalList.size() > 0){
			listview_score.setVisibility(View.VISIBLE);
		}
		txt_morename.setText("更多评价");
		evalAdapter.setImageManager(imageManager);
		// The footer is added before setAdapter, an order that older ListView versions require.
		listview_score.addFooterView(viewFooter);
		if (evalList != null && evalList.size() >= HotelEngine.ONEPAGE) {
			viewFooter.setVisibility(View.VISIBLE);
		} else {
			viewFooter.setVisibility(View.GONE);
		}
		listview_score.setAdapter(evalAdapter);
		roomAdapter.setRoomList(roomList);
		// A transparent ColorDrawable as selector removes the row highlight.
		listview_room.setSelector(new ColorDrawable(0));
		listview_room.setAdapter(roomAdapter);
		listview_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The room list has no header, so the click position indexes roomList directly. A
				// room whose isfull is 1 ignores the click; any other room opens HotelOrder with
				// the dates, the hotel fields and the Room parcel.
				Room room = roomList.get(arg2);
				if(room.isfull != 1){
					Intent intent = new Intent();
					intent.setClass(HotelDetail.this, HotelOrder.class);
					Bundle bundle = new Bundle(); 
					bundle.putString("inDate", mInDate.getStringDate());
					bundle.putString("outDate", mOutDate.getStringDate());
					bundle.putString("hotelId", hotelId);
					bundle.putString("hotelname", hotel.hotelName);
					bundle.putString("hotelAddress", hotel.addressDes);
					bundle.putParcelable("room",room);
					bundle.putString("city", hotel.city);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		galleryAdapter.setType(1);/*预览图片*/
		galleryAdapter.setImageManager(imageManager);
		galleryAdapter.setImgList(imgList);
		// imgList is the engine's imgList_large, the same list the popup gallery shows; the strip
		// uses adapter type 1 and the popup uses type 2.
		gallery.setSelection(1);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				/*点击小图变大图*/
				if (imgList != null && imgList.size() > 0) {
					// The tapped position becomes the 1-based pointCur, and a new popup is built
					// on each tap before it is shown over the whole screen.
					pointCur = arg2 + 1;
					pointTotal = imgList.size();
					initPopupWindow();
					initPopUpData();
					popupWindow.showAtLocation(arg1, Gravity.FILL, 0, 0);  
				}
			}
		});
	}
	
	/*初始化PupWindow大图*/
	protected void initPopupWindow() {
		LayoutInflater.from(this);  
		View popupView = this.getLayoutInflater().inflate(R.layout.popupwin_hotel_images, null);  
        // The popup fills its parent and is focusable so its arrow buttons receive input; a
        // PopupWindow needs a background drawable before an outside touch or the back key can
        // close it.
        popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);  
        popupWindow.setFocusable(true);  
        popupWindow.setBackgroundDrawable(new BitmapDrawable());  
        gallery_large = (Gallery)popupView.findViewById(R.id.gallery_large);
		btn_left = (Button)popupView.findViewById(R.id.btn_left);
		btn_right = (Button)popupView.findViewById(R.id.btn_right);
		txt_count = (TextView)popupView.findViewById(R.id.txt_count);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	/**
	 * Points the large gallery at the engine's image list and keeps pointCur and the counter in
	 * step when the user flings; the initial selection, pointCur - 1, shows the photo that was
	 * tapped in the strip.
	 */
	private void initPopUpData() {
		imgList_large = hotelEngine.imgList_large;
		galleryAdapterLarge.setType(2);
		galleryAdapterLarge.setImgList(imgList_large);
		galleryAdapterLarge.setImageManager(imageManager);
		gallery_large.setAdapter(galleryAdapterLarge);
		gallery_large.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				pointCur = arg2 + 1;
				txt_count.setText(pointCur + "/" + pointTotal);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		gallery_large.setSelection(pointCur - 1);
		txt_count .setText(pointCur + "/" + pointTotal);
	}
	
	/**
	 * 改变入住退房日期 
	 * */
	private void showChangeDateDlg() {
		// The current dates are copied before the dialog opens so Cancel can restore them, because
		// the picker listener edits mInDate and mOutDate live.
		int inYear = mInDate.getYear();
		int inMonth = mInDate.getMonth();
		int inDay = mInDate.getDay();
		
		int outYear = mOutDate.getYear();
		int outMonth = mOutDate.getMonth();
		int outDay = mOutDate.getDay();
		
		View layout = this.getLayoutInflater().inflate(R.layout.dialog_changetime, null);
		radioBtn_in = (RadioButton) layout.findViewById(R.id.radioBtn_in);
		radioBtn_out = (RadioButton) layout.findViewById(R.id.radioBtn_out);
		picker = (DatePicker) layout.findViewById(R.id.data_picker);
		
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setView(layout);
		// OK keeps the edited dates, redraws the check-in and check-out lines and requests rooms
		// for the new stay.
		alert.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String tempInDate = mInDate.getStringDate();
						txt_checkin.setText(tempInDate + "  " + mInDate.getWeek());
						String tempOutDate = mOutDate.getStringDate();
						txt_checkout.setText(tempOutDate + "  " + mOutDate.getWeek());
						hotelEngine.getRoomInfo(tempInDate, tempOutDate, hotelId);
					}
				});
		alert.setButton2("取消", new DialogInterface.OnClickListener() { // 取消
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mInDate.setYear(inYear);
						mInDate.setMonth(inMonth);
						mInDate.setDay(inDay);
						
						mOutDate.setYear(outYear);
						mOutDate.setMonth(outMonth);
						mOutDate.setDay(outDay);
						
						dialog.dismiss();
					}
				});
		alert.show();
		
		radioBtn_in.setChecked(true);
		// The picker opens on the check-in date; switching radio buttons re-initialises it with
		// the other date, turning the 1-based month into the picker's 0-based month.
		picker.init(inYear, inMonth -1, inDay, dataChangerListener);
		
		radioBtn_in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					int year = mInDate.getYear();
					int month = mInDate.getMonth() -1;
					int day = mInDate.getDay();
					picker.init(year, month, day, dataChangerListener);
				}
			}
		});

		radioBtn_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				if (isChecked)
				{
					radioBtn_in.setChecked(false);
					int year = mOutDate.getYear();
					int month = mOutDate.getMonth() -1;
					int day = mOutDate.getDay();
					picker.init(year, month, day, dataChangerListener);
				}
			}
		});
	}
	
	/**
	 * Checks each picker change against the checked radio button and writes the result into
	 * mInDate or mOutDate. The values are compared with the current time taken as milliseconds /
	 * 1000, i.e. in seconds, so 86400 is one day and 1728000 is 20 × 86400, the 20-day stay limit.
	 */
	private DatePicker.OnDateChangedListener dataChangerListener = new DatePicker.OnDateChangedListener(){

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			Calendar calendar=Calendar.getInstance();
			long unixCurTime = calendar.getTimeInMillis()/1000;
			long unixMillis = UiUtils.date2millis(year, monthOfYear+1, dayOfMonth);
			if(radioBtn_in.isChecked()){
				int yearIn = mInDate.getYear();
				int monthOfYearIn = mInDate.getMonth()-1;
				int dayOfMonthIn = mInDate.getDay();
				// Check-in is refused only when the picked value lies more than 86400 seconds
				// before now, so a value from earlier today still passes; a refused pick resets
				// the picker and keeps the previous check-in date.
				if ((unixCurTime - unixMillis) > 86400L)	 {
					Toast.makeText(HotelDetail.this, "入住日期不能早于今天", Toast.LENGTH_SHORT).show();
					picker.updateDate(yearIn, monthOfYearIn, dayOfMonthIn);
					mInDate.setYear(yearIn);
					mInDate.setMonth(monthOfYearIn+1);
					mInDate.setDay(dayOfMonthIn);
				}else{
					mInDate.setYear(year);
					mInDate.setMonth(monthOfYear+1);
					mInDate.setDay(dayOfMonth);
				}
				/* 如果入住时间超过退房时间，则调整退房时间的日期为入住时间的后一天 */
				if(mInDate.getMillis() >= mOutDate.getMillis()){
					mOutDate.changeDate(mInDate.getMillis(), 1);
				}
			}else if(radioBtn_out.isChecked()){
				// The allowed check-out range is one to twenty days after check-in. For example,
				// with check-in at value T, a pick at T or earlier snaps to T + 86400, and a pick
				// beyond T + 1728000 snaps to that limit.
				long maxOutTimes = mInDate.getMillis() + 1728000L;
				long minOutTimes = mInDate.getMillis() + 86400L;
				
				/* 判断退房日期是否合法 
				 * 1、入住时间大于退房时间，则将退房时间日期调整为后一天 
				 * 2、入住时间和退房时间间隔大于20天，则将退房时间日期调整为入住时间20天后
				 * 3、入住时间和退房时间间隔小于1天，则将退房时间日期调整为入住时间1天后
				 * */
				if(unixMillis <= mInDate.getMillis()){
					Toast.makeText(HotelDetail.this, "离店日期不能早于入住日期", Toast.LENGTH_SHORT).show();
					// The clamped value is turned into a date string and split on "-", with parts
					// 0, 1 and 2 read as year, month and day to drive both the picker and
					// mOutDate.
					String newDate = UiUtils.Millis2Date(String.valueOf(minOutTimes));
					String[] str = newDate.split("-");	
					int yearOut = UiUtils.str2int(str[0]);
					int monthOfYearOut = UiUtils.str2int(str[1]) - 1;
					int dayOfMonthOut = UiUtils.str2int(str[2]);
					picker.updateDate(yearOut, monthOfYearOut, dayOfMonthOut);
					mOutDate.setYear(yearOut);
					mOutDate.setMonth(monthOfYearOut+1);
					mOutDate.setDay(dayOfMonthOut);
				}else if(unixMillis > maxOutTimes){
					Toast.makeText(HotelDetail.this, "暂时不支持入住20天以上的预订", Toast.LENGTH_SHORT).show();
					String newDate = UiUtils.Millis2Date(String.valueOf(maxOutTimes));
					String[] str = newDate.split("-");	
					int yearOut = UiUtils.str2int(str[0]);
					int monthOfYearOut = UiUtils.str2int(str[1]) - 1;
					int dayOfMonthOut = UiUtils.str2int(str[2]);
					picker.updateDate(yearOut, monthOfYearOut, dayOfMonthOut);
					mOutDate.setYear(yearOut);
					mOutDate.setMonth(monthOfYearOut+1);
					mOutDate.setDay(dayOfMonthOut);
				}else{
					mOutDate.setYear(year);
					mOutDate.setMonth(monthOfYear+1);
					mOutDate.setDay(dayOfMonth);
				}
			}
		}
		
	};

	/**
	 * Required by MapActivity; this map draws no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Restarts the shared map manager that onPause stops.
	 */
	protected void onResume() {
		super.onResume();
		if (app.mBMapMan != null) {
			app.mBMapMan.start();
		}
		if(hotelEngine == null){
			initEngine();
		}
		/*判断是更新了评论*/
		if(tabHost.getCurrentTabTag().equals("tab_detail_comment")){
			mResultCount = 0;
			hotelEngine.getCommentList(hotelId, false);
		}
	}

	/**
	 * Stops the shared map manager and frees the image manager's bitmaps while the screen is
	 * hidden.
	 */
	protected void onPause() {
		if (app.mBMapMan != null) {
			app.mBMapMan.stop();
		}
		super.onPause();
		imageManager.clearBitmap();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration made in initEngine under the same key.
		hotelEngine.removeObserver("hotelDetail");
		imageManager.clearBitmap();
	}
}
