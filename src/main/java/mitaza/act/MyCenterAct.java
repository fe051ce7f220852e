/*
 * Builds the personal-center tab, with rows that open the profile, order, favorite, review,
 * cashback, contact and card screens, plus an ad slot and a weather panel. onCreate creates the
 * engine, registers this screen's handler with it under the key "myCenterMain", and asks it to
 * load weather. When the engine posts MSGWHAT_WEATHER, the handler calls setWeather, which reads
 * the engine's weather field and fills the panel. The observer is removed in onPause and
 * registered again in onResume, followed by an immediate redraw. The user comes from the
 * application object.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import mitaza.control.MBottomBar;
import mitaza.engine.AdManager;
import mitaza.engine.ImageManager;
import mitaza.entity.UserInfo;
import mitaza.functionEngine.MyCenterEngine;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;
import mitaza.weather.TWeather;

public class MyCenterAct extends Activity implements View.OnClickListener {
	/**
	 * These codes are sent as the "type" extra to MyCenterList to choose which list it shows.
	 */
	public static final int MY_ORDER=1;
	public static final int MY_COLLECTION=2;
	public static final int MY_EVAL=3;
	public static final int MY_REFUND=4;
	private Button		btn_back;		// 返回按钮
	private Button		btn_search;		// 查询按钮
	private TextView	txt_title;		// 标题
	private View 		view;
	private AdManager			adManager;
	private ImageManager		imageManager;
	private MyCenterEngine		mycenterengine;
	// 用户
	private UserInfo		mUserinfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_center);
		adManager = new AdManager(this);
		imageManager = new ImageManager(this);
		mycenterengine = new MyCenterEngine(this);
		// This value is cached at creation. onClick reads the user from the application again, so
		// the profile screen gets the value current at tap time.
		mUserinfo=((MitazaApplication)getApplication()).getUserInfo();
		// The handler is registered and the engine published on the application before
		// initWeather, so a weather message can reach this screen.
		initEngine();
        initControl();
        // This captures whatever the engine holds now. setWeather reads the engine's field again
        // each time it runs.
        weather = mycenterengine.weather;
        initData();
        mycenterengine.initWeather();
	}
	
	
	private void initEngine() {
    	if(mycenterengine==null){
    		mycenterengine = new MyCenterEngine(MyCenterAct.this);
    	}
    		mycenterengine.setObserver("myCenterMain", handler);
    		((MitazaApplication)getApplication()).setMyCenterEngine(mycenterengine);
		
	}
	 private TWeather weather ;
	    private LinearLayout lin_weather;
	    private ImageView img_t;//天气image
	    private TextView txt_city;//天气地点
	    private TextView txt_weather;//天气
	    private TextView txt_maxNum;//最高温度
	    private TextView txt_minNum;//最低温度
	 /**
	  * The handler is created with the activity on the main thread, so setWeather can touch views.
	  * Message codes other than the weather one are ignored.
	  */
	 private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				 switch (msg.what) {
				  // 天气数据已更新
				  case MyCenterEngine.MSGWHAT_WEATHER:
						setWeather();
					 break;
				 }
			}
	 };
	public void onClick(View v) {
		if(v==btn_back){
			finish();
		}else if(v==lin_weather){
			   // 链接到淘宝
			   String  url = SResources.LINK_TAOBAO_WEATHER;
			   // Opens the weather link from SResources in any app that can view it.
			   Intent   myIntent   =   new   Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			   startActivity(myIntent);
		}else if(v.getId()==R.id.inc_center_myinfo){
			UserInfo mUserInfo=((MitazaApplication)getApplication()).getUserInfo();
			// Without a user, the profile screen is not opened and a short toast is shown instead.
			if(mUserInfo!=null){
				// Profile data is passed through a static field of MyInformationActivity, not
				// through the intent.
				MyInformationActivity.mUserInfo = mUserInfo;
				Intent intent=new Intent();
				intent.setClass(this, MyInformationActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(this, "无法获取用户资料", Toast.LENGTH_SHORT).show();
			}
			
		}else if(v.getId()==R.id.inc_center_order){
			Intent intent=new Intent();
   		    intent.setClass(this, MyCenterList.class);
   		    intent.putExtra("type", MY_ORDER);
			startActivity(intent);
		}else if(v.getId()==R.id.inc_center_collection){
			Intent intent=new Intent();
   		    intent.setClass(this, MyCenterList.class);
   		    intent.putExtra("type", MY_COLLECTION);
   		    // The favorites list gets an extra collType value, which is read by MyCenterList.
   		    intent.putExtra("collType", 2);
			startActivity(intent);
		}else if(v.getId()==R.id.inc_center_eval){
			Intent intent=new Intent();
   		    intent.setClass(this, MyCenterList.class);
   		    intent.putExtra("type", MY_EVAL);
			startActivity(intent);
		}else if(v.getId()==R.id.inc_center_refund){
			Intent intent=new Intent();
   		    intent.setClass(this, MyCenterList.class);
   		    intent.putExtra("type", MY_REFUND);
			startActivity(intent);
		}else if(v.getId()==R.id.inc_center_contact){
			Intent intent=new Intent();
			intent.setClass(this, Contact.class);
			// Contact and CreditList also receive a type extra of 1.
			intent.putExtra("type", 1);
			startActivity(intent);
		}else if(v.getId()==R.id.inc_center_credit){
			Intent intent=new Intent();
			intent.setClass(this, CreditList.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
		 
	}
	
	     
    /**
     * Mirrors MoreAct with the MYCENTER tab and the inc_ad4 container. The weather views are also
     * looked up here, and they must exist before setWeather runs.
     */
    private void initControl() {
    	initTitle();
    	MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(MBottomBar.MYCENTER, true);
		}
		view = findViewById(R.id.inc_ad4);
    	initItem(R.id.inc_center_myinfo, "我的资料", R.drawable.center_myinfo);
    	initItem(R.id.inc_center_order, "我的订单", R.drawable.center_myorder);
    	initItem(R.id.inc_center_collection, "我的收藏", R.drawable.center_collect);   	
    	initItem(R.id.inc_center_eval, "我的评价", R.drawable.center_mycomment);
    	initItem(R.id.inc_center_refund, "我的返现", R.drawable.center_myreback);
    	initItem(R.id.inc_center_contact, "常用联系人", R.drawable.center_mycontact);
    	initItem(R.id.inc_center_credit, "常用信用卡信息", R.drawable.center_credit);
    	//天气初始化
    	txt_city = (TextView) findViewById(R.id.txt_city);
    	txt_weather = (TextView) findViewById(R.id.txt_weather);
    	img_t = (ImageView) findViewById(R.id.img_t);
    	txt_minNum = (TextView) findViewById(R.id.txt_minNum);
    	txt_maxNum = (TextView) findViewById(R.id.txt_maxNum);
    	lin_weather = (LinearLayout) findViewById(R.id.lin_weather);
    	lin_weather.setOnClickListener(this);
	}
	
	/**
	 * Each row must contain txt_name and img_center_icon. The row itself becomes the click target
	 * handled by onClick.
	 */
	private void initItem(int id, String text, int imgSrc) {
		View itemView = findViewById(id);
		TextView txt_name = (TextView) itemView.findViewById(R.id.txt_name);
		ImageView img_center_icon = (ImageView) itemView.findViewById(R.id.img_center_icon);
		
		img_center_icon.setVisibility(View.VISIBLE);
		img_center_icon.setImageResource(imgSrc);
		txt_name.setText(text);
		
		itemView.setOnClickListener(this);
	}
	/**
	 * 控制标题
	 * */
	private void initTitle() {
		View view = findViewById(R.id.inc_my_center);
		btn_back 	= (Button) view.findViewById(R.id.btn_left);
		btn_search	= (Button) view.findViewById(R.id.btn_right);
		txt_title	= (TextView) view.findViewById(R.id.txt_title);
			
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_mycenter);
		btn_search.setVisibility(View.INVISIBLE);
		//模块定制
		btn_back.setVisibility(View.INVISIBLE);
		//添加监听
		btn_back.setOnClickListener(this);
	}
	private void initData() {
		adManager.setImageManager(imageManager);
		// Requests the ad numbered 4 into the container stored by initControl.
		adManager.getAd(4,view);
	}
	public void setWeather() {
    	weather = mycenterengine.weather;
    	// Nothing is drawn until the engine has weather with a first day. Earlier calls, such as
    	// the one from onResume, leave the panel unchanged.
    	if(weather!=null&&weather.dayArray[0]!=null){
    		
    		// 设置天气情况
        	int type = 1;
        	Calendar c = Calendar.getInstance();
            int time = c.get(Calendar.HOUR_OF_DAY);
            // The hour is moved one ahead before the check. At 16:xx it becomes 17, which is
            // daytime and uses the day icon and text. At 17:xx it becomes 18, which uses the night
            // values.
            time ++;
        	Log.i("time",time+"");
            if (time < 18 && time > 6) type=1;
            else type = 2;
            int icon = 0;
            String tianqi = "";
            if (type == 1) {
    			icon = weather.dayArray[0].dIcon;
    			tianqi = weather.dayArray[0].dTianqi;
    		} else if (type == 2) {
    			icon = weather.dayArray[0].nIcon;
    			tianqi = weather.dayArray[0].nTianqi;
    		}
    		
    		// The icon code indexes SResources.img_t directly, so it must fall within that array's
    		// bounds.
    		img_t.setImageResource(SResources.img_t[icon]);
    		txt_weather.setText(tianqi);
    		
            String hStr = "";
            String lStr = "";
            // When neither value contains "--", the larger number as parsed by UiUtils.str2int
            // goes to the maximum. For example, hi "3" and low "10" show max "10°" and min "3°".
            // Otherwise both are shown as received.
            if (weather.dayArray[0].hi.indexOf("--") == -1 && weather.dayArray[0].low.indexOf("--") == -1) {
    			if (UiUtils.str2int(weather.dayArray[0].hi) > UiUtils.str2int(weather.dayArray[0].low)) {
    				hStr = weather.dayArray[0].hi + "°";
    				lStr = weather.dayArray[0].low + "°";
    			} else {
    				hStr = weather.dayArray[0].low + "°";
    				lStr = weather.dayArray[0].hi + "°";
    			}
    		} else {
    			hStr = weather.dayArray[0].hi + "°";
				lStr = weather.dayArray[0].low + "°";
    		}
            
    		
    		
    		String city = weather.iLoc.city;
    		txt_city.setText(city);
    	    txt_minNum.setText(lStr);
    		txt_maxNum.setText(hStr);
    		
    	}
    }
	
	/**
	 * This re-adds the observer removed in onPause, then redraws any weather the engine already
	 * holds.
	 */
	protected void onResume() {
		super.onResume();
		initEngine();
		// Draws weather that arrived while the screen was paused.
		setWeather();
	}

	protected void onPause() {
		super.onPause();
		imageManager.clearBitmap();
		// Removing the observer stops the engine from posting to this handler while the screen is
		// paused.
		mycenterengine.removeObserver("myCenterMain");
	}

	protected void onDestroy() {
		super.onDestroy();
		imageManager.clearBitmap();
		mycenterengine.removeObserver("myCenterMain");
	}

}
