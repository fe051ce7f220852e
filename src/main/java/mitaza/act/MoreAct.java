/*
 * Builds the "more" tab screen. onCreate creates the ad and image managers, then initControl wires
 * the title bar, the bottom bar and seven menu rows, and initData asks the ad manager to fill the
 * ad slot. Every row and the back button send their taps to onClick, which matches the tapped view
 * to open another screen, share a fixed text or ask before quitting. The image manager is handed
 * to the ad manager, and its bitmaps are cleared when the screen pauses or is destroyed.
 */
package mitaza.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mitaza.control.MBottomBar;
import mitaza.engine.AdManager;
import mitaza.engine.ImageManager;
import mitaza.tools.UiUtils;

public class MoreAct extends Activity implements View.OnClickListener{
	private Button		btn_back;		// 返回按钮
	private Button		btn_search;		// 查询按钮
	private TextView	txt_title;		// 标题
	private View 		view;
	private AdManager			adManager;
	private ImageManager		imageManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initControl, because every findViewById call there
		// searches it.
		setContentView(R.layout.more);
		adManager = new AdManager(this);
		imageManager = new ImageManager(this);
        // initControl must run before initData, since it stores the ad container in view, which
        // getAd then fills.
        initControl();
        initData();
	}
	
	public void onClick(View v) {
		// The back button is matched by reference, while menu rows are matched by the id each was
		// registered under in initItem.
		if(v==btn_back){
			finish();
		}else if(v.getId()==R.id.inc_more_download){
			Intent intent=new Intent();
			intent.setClass(this, Download.class);
			startActivity(intent);	
		}else if(v.getId()==R.id.inc_more_feedback){   
			Intent intent=new Intent();
			intent.setClass(this, FeedBack.class);
			startActivity(intent);	
		}else if(v.getId()==R.id.inc_more_share){
			String shareText = "我推荐您下载《酒店汇》手机旅行必备软件，2万家酒店任您选择！点击http://m.travelapp.example/hotel  免费安装！";
			UiUtils.sendMessage(this, "", shareText);
		}else if(v.getId()==R.id.inc_more_about){
			Intent intent=new Intent();
			intent.setClass(this, About.class);
			startActivity(intent);
		}else if(v.getId()==R.id.inc_more_phone){
			Intent intent=new Intent();
			intent.setClass(this, ExtensionToBobo.class);
			startActivity(intent);
		}else if(v.getId()==R.id.inc_more_help){
			Intent intent=new Intent();
			intent.setClass(this, NewUserGuideAct.class);
			startActivity(intent);
		}else if(v.getId()==R.id.inc_more_exit){
			// Quitting goes through a confirmation dialog rather than finishing at once.
			logout();
		}
		 
	}
	
	/**
	 * Confirming does not finish this activity itself. It starts the home activity with a "quit"
	 * extra set to true and FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing home instance
	 * are cleared and the home screen is left to act on the flag. Cancelling only dismisses the
	 * dialog.
	 */
	private void logout() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage("确定要退出酒店汇？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,int which) {
								
									 Intent intent = new Intent();
    	                             intent.setClass(MoreAct.this,HotelHomeAct.class);
    	                             Bundle bundle = new Bundle();
							            //标示退出应用操作	
    	                             bundle.putBoolean("quit", true);
					               //设置清除任务栈内的activity
    	                             intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	                             intent.putExtras(bundle);
									 startActivity(intent);																	
								
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).create();

		dialog.show();
		
		
	}
	
	
	     
    /**
     * Calls initTitle first, then marks the MORE tab as current on the bottom bar if the layout
     * has one. It then stores the ad container used by initData and sets up each menu row.
     */
    private void initControl() {
    	initTitle();
    	MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(MBottomBar.MORE, true);
		}
    	view = findViewById(R.id.inc_ad5);	
    	initItem(R.id.inc_more_download, "下载中心", R.drawable.more_download);
    	initItem(R.id.inc_more_feedback, "意见反馈", R.drawable.more_feedback);
    	initItem(R.id.inc_more_share, "分享", R.drawable.more_share);   	
    	initItem(R.id.inc_more_phone, "便利电话", R.drawable.more_phone);
    	initItem(R.id.inc_more_help, "帮助", R.drawable.more_help);
    	initItem(R.id.inc_more_about, "关于", R.drawable.more_about);
    	initItem(R.id.inc_more_exit, "退出软件", R.drawable.more_exit);
	}
	
	/**
	 * Each row is an included layout holding txt_name and img_center_icon. The icon is made
	 * visible and set, the label is filled in, and the whole row is registered with this
	 * activity's onClick. All three views must exist, or a NullPointerException follows.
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
		View view = findViewById(R.id.inc_more);
		btn_back 	= (Button) view.findViewById(R.id.btn_left);
		btn_search	= (Button) view.findViewById(R.id.btn_right);
		txt_title	= (TextView) view.findViewById(R.id.txt_title);
			
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_more);
		// The back button is hidden but still gets the listener, so it only reacts if its
		// visibility is changed later.
		btn_search.setVisibility(View.INVISIBLE);
		//模块定制
		btn_back.setVisibility(View.INVISIBLE);
		//添加监听
		btn_back.setOnClickListener(this);
	}
	public void initData() {
		adManager.setImageManager(imageManager);
		// Requests the ad numbered 5 into the container found in initControl, drawing images
		// through the shared image manager.
		adManager.getAd(5,view);
	}
	
	protected void onPause() {
		super.onPause();
		// Bitmaps are released on every pause, and again on destroy.
		imageManager.clearBitmap();
	}

	protected void onDestroy() {
		super.onDestroy();
		imageManager.clearBitmap();
	}
}
