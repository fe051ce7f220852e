/*
 * Shows one fine hotel: its name, its address, its description and a pager of its pictures with
 * page dots, which a Timer moves on every five seconds. The hotel comes from the HotelEngine that
 * the application holds, which FineHotelAct installs, and the handler is registered on that
 * engine. The handler acts only on the timer's message 300. The booking button and a tap on any
 * picture both open HotelDetail with the hotel passed as a Parcelable.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mitaza.adapter.ViewPageAdapter;
import mitaza.engine.ImageManager;
import mitaza.entity.Hotel;
import mitaza.entity.SearchInfo;
import mitaza.functionEngine.HotelEngine;

public class FineHotelInfo extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private Button btn_back;
	private Button btn_booking;
	private TextView txt_title;
	
	private RelativeLayout[] mRelLay;
	private ViewPager mViewPager;
	private LinearLayout lin_pager_point;
	/**
	 * pageCount counts the pager pages after padding. pointCount counts the hotel's own pictures,
	 * and so the dots.
	 */
	private int pageCount = 0,pointCount = 0;
	private List<View> mListViews;
	/**
	 * mCurItemView is the page the timer moves on from. mCurSel is the current dot and stays below
	 * pointCount.
	 */
	private int mCurItemView = 0;
	private ViewPageAdapter mPageAdapter;
	private ImageView[] mImgPoint;  
	private int mCurSel; 
	
	private TextView txt_hotelname;
	private TextView txt_address;
	private TextView txt_content;
	
	private HotelEngine hotelEngine;
	private Hotel hotel;
	private SearchInfo searchInfo;
	
	private ScrollView scrollview;
	private ImageManager imageManager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fine_hotel_info);
		imageManager=new ImageManager(this);
		mListViews=new ArrayList<View>();
		initControl();
		initEngine();
		
		// hotel must not be null here, because initData reads its fields without a check.
		hotel=hotelEngine.hotelInfo;
		initData();
	}
	
	/**
	 * The application's engine is taken only once. onResume calls this method again to register
	 * the handler anew.
	 */
	private void initEngine(){
		if(hotelEngine == null){
			MitazaApplication app = (MitazaApplication)getApplication();
			hotelEngine=app.getHotelEngine();
		}
		hotelEngine.setObserver("finehotelinfo", handler);
	}

	@Override
	public void onClick(View v) {
		if(v==btn_back){
			finish();
		}else if(v==btn_booking){
			Intent intent=new Intent();
			intent.setClass(FineHotelInfo.this, HotelDetail.class);
			Bundle b=new Bundle();
			b.putParcelable("hotel", hotel);
			intent.putExtras(b);
			startActivity(intent);
		}
	}
	
	private void initControl(){
		initTitle();
		mViewPager = (ViewPager)findViewById(R.id.viewpagerLayout);
		lin_pager_point=(LinearLayout)findViewById(R.id.lin_pager_point);
		scrollview=(ScrollView)findViewById(R.id.scrollview);
		txt_hotelname=(TextView)findViewById(R.id.txt_hotelname);
		txt_address=(TextView)findViewById(R.id.txt_address);
		txt_content=(TextView)findViewById(R.id.txt_content);
	}
	private void initTitle(){
		View v=findViewById(R.id.inc_fine_info);
		btn_back=(Button)v.findViewById(R.id.btn_left);
		btn_booking=(Button)v.findViewById(R.id.btn_right);
		txt_title=(TextView)v.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_finehotel);
		btn_booking.setText(R.string.title_btn_booking);
		
		btn_back.setOnClickListener(this);
		btn_booking.setOnClickListener(this);
	}
	private void initData(){
		initViewPager();
		
		txt_hotelname.setText(hotel.hotelName);
		txt_address.setText("地址:"+hotel.addressDes);
		txt_content.setText(hotel.hotelContent);
		
		// The scroll view stays out of the pager's gestures until the finger lifts. Returning
		// false keeps the pager's own handling.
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
	private void initViewPager()
	{
		// A hotel without pictures gets no pager, no dots and no timer.
		if(hotel.imgInfoList==null || hotel.imgInfoList.size()<=0)
			return;
		pageCount = hotel.imgInfoList.size();
		pointCount = hotel.imgInfoList.size();
		// One or two image URLs are repeated in place to give 3 or 4 pages, so hotel.imgInfoList
		// grows until the pages are built. pointCount keeps the real count for the dots.
		if(pageCount == 1){
			String url = hotel.imgInfoList.get(0);
			hotel.imgInfoList.add(url);
			hotel.imgInfoList.add(url);
			pageCount=hotel.imgInfoList.size();
		}else if(pageCount == 2){
			String url1 = hotel.imgInfoList.get(0);
			String url2 = hotel.imgInfoList.get(1);
			hotel.imgInfoList.add(url1);
			hotel.imgInfoList.add(url2);
			pageCount=hotel.imgInfoList.size();
		}
		lin_pager_point.removeAllViews();
		mListViews.clear();
		mRelLay=new RelativeLayout[pageCount];
		for(int i=0;i<pageCount;i++){
			mRelLay[i] = (RelativeLayout)getLayoutInflater().inflate(R.layout.layout_hotel_fine, null);
			mListViews.add(mRelLay[i]);
		}
		// The array has pageCount slots, but only the first pointCount slots get dots and the rest
		// stay null. setCurPoint never reaches those null slots, because it stores index %
		// pointCount.
		mImgPoint = new ImageView[pageCount];
        for(int i = 0; i < pointCount; i++) {
            mImgPoint[i] = new ImageView(this);  
            mImgPoint[i].setImageResource(R.drawable.guide_round);
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            
            mImgPoint[i].setLayoutParams(lp);  
            mImgPoint[i].setPadding(7, 2, 7, 0);  
            lin_pager_point.addView(mImgPoint[i]);  
        }
        mCurSel = 0;  
        mCurItemView = 0;
        mImgPoint[mCurSel].setEnabled(false);
        
		mPageAdapter = new ViewPageAdapter(mListViews);
		mViewPager.setAdapter(mPageAdapter);
		// updateView reads one URL per page, so the trim below has to come after it. Example: one
		// URL gives pageCount 3 and pointCount 1, and the trim clears indices 1 and 2; with three
		// or more URLs the range is empty.
		updateView();
		// The repeats are dropped again, so the shared hotel keeps only its own URLs.
		hotel.imgInfoList.subList(pointCount, pageCount).clear();
        // The timer thread only posts message 300, and the handler changes the page on the main
        // thread. The first run comes after five seconds, then one every five seconds.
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
	 * Loads each page's picture from the URL at the same index through fetchDrawableOnThread.
	 * Every page opens HotelDetail with the whole hotel, whichever picture was tapped.
	 */
	private void updateView()
	{
		int listsize = hotel.imgInfoList.size();
		for(int i=0;i<mListViews.size();i++){
			View view=mListViews.get(i);
			ImageView img_pic=(ImageView) view.findViewById(R.id.img_pic);
			TextView txtContent=(TextView) view.findViewById(R.id.txt_content);
			
			String imgurl=hotel.imgInfoList.get(i);
			if(imgurl!=null && imageManager!=null){
				imageManager.fetchDrawableOnThread(imgurl,img_pic);
			}
			
			view.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(FineHotelInfo.this, HotelDetail.class);
					Bundle b=new Bundle();
					b.putParcelable("hotel", hotel);
					intent.putExtras(b);
					startActivity(intent);
				}
			});
		}
	}
	/**
	 * Moves the current-dot mark to index modulo pointCount. Example with pointCount 2 and mCurSel
	 * 1: index 2 re-enables dot 1 and disables dot 0.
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
	@Override
	protected void onResume()
	{
		super.onResume();
		initEngine();
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		
	}

	@Override
	public void onPageSelected(int position)
	{
		// Keeps the timer's counter on the page the user swiped to.
		mCurItemView = position;
		setCurPoint(position);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		imageManager.clearBitmap();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageManager.clearBitmap();
		// The picture timer stops with the screen.
		timer.cancel();
		// The engine stays with the application; only this screen's observer is removed.
		hotelEngine.removeObserver("finehotelinfo");
	}
	private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if(msg.what == 300)
            {
            	// Timer tick: the dot index wraps in setCurPoint, while mCurItemView keeps growing
            	// and is handed to the pager.
            	int pos = mCurSel + 1;
            	mCurItemView ++;
    			setCurPoint(pos);
    			mViewPager.setCurrentItem(mCurItemView);
            }
        }
    };
}
