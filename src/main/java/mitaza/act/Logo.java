/*
 * Splash screen that collects startup state and decides when to log in. It loads channel and ttid
 * strings from raw resources into SResources and sends once-per-day startup pings. It shows a
 * cached promotional logo if the current time falls inside its saved window, and it asks the
 * server for the user. A Timer posts a tick every second to animate five dots. After a few ticks,
 * a returning user can be logged in from the cached user file. Login happens only after onCreate
 * has issued every request (hasParseData); a user found before that only sets canLogin. logIn
 * stores the user, starts DownloadService, opens the guide or home screen, stops the timer and
 * finishes.
 */
package mitaza.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import mitaza.engine.FileEngine;
import mitaza.engine.HttpEngine;
import mitaza.engine.ImageManager;
import mitaza.engine.MD5;
import mitaza.entity.UserInfo;
import mitaza.res.FileResources;
import mitaza.res.SResources;
import mitaza.service.DownloadService;
import mitaza.tools.UiUtils;
import mitaza.xmlParsing.UrlXmlParser;
import mitaza.xmlParsing.UserInfoXmlParser;

public class Logo extends Activity{
	private int imgNum;
	private ImageView[] img_logo;
	private ImageView img_logopic;
	/**
	 * One timer per activity, cancelled in logIn, in the exit button and in onDestroy.
	 */
	private final Timer timer = new Timer();
	private TimerTask task;
	private UserInfo m_finduser;
	private SharedPreferences logoPre;
	private SharedPreferences preferences;
	private static final int FINDUSER =100;
	private static final int TIMESTEP =102;
	private static final int CMDUPLOADLOCALTTID = 103;
	private static final int CMDUPLOADTTID = 104;
	private static final int CMDPARSEDATAFINISH = 105;
	private static final int LOGOPIC = 106;
	/**
	 * Incremented on the timer thread and reset to 0 by the retry button, which restarts the
	 * countdown to the cache fallback.
	 */
	private int tickCount = 0;
	private String m_username;
	private AlertDialog mFailDialog;
	private static final int DIALOG_FAIL = 1;
	/**
	 * True when no cached user file existed at startup. Such users have no offline fallback and
	 * get the failure dialog instead.
	 */
	private boolean bnewUser = false;
	private boolean hasParseData = false;
	private boolean canLogin = false;
	private String filepath;
	private ImageManager imageManager;
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// As read here, a response puts a "done" flag in the data bundle and the raw bytes at
			// index 1 of the Object[] in msg.obj.
			if(msg.what==FINDUSER){
				if(msg.getData().getBoolean("done")){
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(data);
					try {
						m_finduser = new UserInfoXmlParser().getUserInfo(is);
						if (m_finduser!=null) {
							// The raw response text is kept so storeUserInfo can save the user
							// element as the cache for later launches.
							String content = new String(data);
							storeUserInfo(content);
							if(hasParseData){
								// The cached-file fallback may already have logged in and finished.
								if(!isFinishing()){
									logIn();
								}
							}else {
								canLogin = true;
							}
						}else{
							showDialog(DIALOG_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// A wrong-URL failure falls back to the cached file only for returning users,
					// and only if no user has been set yet.
					if(msg.getData().getBoolean("wrongurl")){
						if(!bnewUser){
							if(m_finduser==null){
								String str = FileEngine.read(filepath);
								if(str!=null&&str.length()>0){
									InputStream in = new ByteArrayInputStream(str.getBytes());
									m_finduser = new UserInfoXmlParser().getUserInfo(in);
									if(hasParseData){
										logIn();
									}else {
										canLogin = true;
									}
								}
							}
						}else if(bnewUser) {
							showDialog(DIALOG_FAIL);
						}
					}
				}
			}else if(msg.what==TIMESTEP){
				int times = msg.getData().getInt("times");
				// times%6 runs 0 to 5 across five dots. Tick 7 gives 1 and highlights the second
				// dot, while a value of 5 leaves every dot in its default state.
				int temptimes = times%6;
				if(temptimes<6&&temptimes>=0){
					for(int j=0;j<5;j++){
						if(j==temptimes){
							img_logo[j].setImageResource(R.drawable.circle_pressed);
						}else{
							img_logo[j].setImageResource(R.drawable.circle_default);
						}
					}
				}
				// The first tick comes at 200 ms and one follows every second, so times first
				// exceeds 5 at tick 6, about 5.2 s after start. The file is read again on each
				// tick until a user is found.
				if(times>5&&!bnewUser){
					if(m_finduser==null){
						String str = FileEngine.read(filepath);
						if(str!=null&&str.length()>0){
							InputStream in = new ByteArrayInputStream(str.getBytes());
							m_finduser = new UserInfoXmlParser().getUserInfo(in);
							if(hasParseData){
								logIn();
							}else {
								canLogin = true;
							}
						}
					}
				}
			}else if(msg.what == CMDPARSEDATAFINISH){
				if(canLogin){
					logIn();
				}
			}
			else if (msg.what == LOGOPIC) {
				if (msg.getData().getBoolean("done")) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if (data != null && data.length > 0) {
						InputStream in = new ByteArrayInputStream(data);
						// By how the array is used, index 0 is the image URL, and indexes 1 and 2
						// are the start and end times saved with it.
						String[] temUrl = new UrlXmlParser().getLogoUrl(in);
						if (temUrl[0] != null && temUrl[0].length() > 0) {
							// The cache path is built from the MD5 of the URL and saved before the
							// fetch. downloadLogoPic reads it on a later launch, so a new logo
							// appears from the next start.
							String localName = MD5.toMd5(temUrl[0].getBytes());
							String filePath = getFilesDir() + "/imgcache"
									+ File.separator + localName;
							SharedPreferences.Editor editor = logoPre.edit();
							editor.putString("logourl", filePath);
							editor.putString("startTime", temUrl[1]);
							editor.putString("endTime", temUrl[2]);
							editor.commit();
							imageManager.fetchDrawableOnThread(temUrl[0], null);
						}
					}
				}
			}
		};
	};
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);

		SResources.PHONE_IMEI = UiUtils.getIMEI(this);
		SResources.PHONE_IMSI = UiUtils.getIMSI(this);
		imageManager = new ImageManager(this);
		logoPre = getSharedPreferences("Logo", MODE_PRIVATE);
		// The call order matters. initControl must come first because downloadLogoPic uses
		// img_logopic. getTtid must come before any ping because the ping URL includes
		// SResources.TTID. managerUser sets filepath, which the handler's fallback and
		// storeUserInfo read.
		initControl();
	    downloadLogoPic();
		getChannel();
		getTtid();
		sentTaoBaoTTID(0);
		managerUser();
		// The task only posts a message, so all view changes happen on the main thread through the
		// handler.
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = TIMESTEP;
				message.getData().putInt("times", ++tickCount);
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 200L,1000L);
		findUser();
		// This is set only after findUser has been issued. From then on, a found user triggers
		// logIn at once instead of setting canLogin.
		hasParseData = true;
	}
	
	
	
	private void initControl(){
		int[] img = {R.id.img_logo1,R.id.img_logo2,R.id.img_logo3,R.id.img_logo4,R.id.img_logo5};
		imgNum = img.length;
		img_logo = new ImageView[imgNum];
		img_logopic = (ImageView)findViewById(R.id.img_logopic);
		for(int i=0;i<imgNum;i++){
			img_logo[i]=(ImageView)findViewById(img[i]);
		}
	}
	
	private void managerUser(){
		// Whether the cached user file exists decides bnewUser. A new user also triggers a type 1
		// ping.
		filepath = getFilesDir() + FileResources.FILE_USERINFO;
		if(FileEngine.isExist(filepath)){
			bnewUser = false;
		}else{
			sentTaoBaoTTID(1);
			bnewUser = true;
		}
	}
	
	
	/**
	 * A timestamp file limits the pings to one per calendar day. Types 0, 1 and 2 pick the act
	 * value, and any other type sends "startup". The first call in a launch records today's time,
	 * so later calls that day return without sending anything.
	 */
	private void sentTaoBaoTTID(int type){
		String filepath = getFilesDir() + "/ttidconfig.dat";
		String str = FileEngine.read(filepath);
		long lastTime = UiUtils.str2long(str);
		if(!isSameDay(lastTime)){
			FileEngine.write(filepath, System.currentTimeMillis() + "",	false);
			String act = "startup";
			if (type == 1) {
				act = "startup1";
			} else if (type == 2) {
				act = "login1";
			}

			String url = "http://m.taobao.com/syscheck.htm?ttid=" + SResources.TTID + "&clt_act=" + act + "&sid=t" + UiUtils.getIMEI(this); 
			HttpEngine.getHttpEngine().begineGet(url, CMDUPLOADTTID,null, this, false, 0L);
		}
	}

	/**
	 * The check compares year, month and day in local time. For example, 23:59 and 00:01 the next
	 * day count as different days.
	 */
	private boolean isSameDay(long last) {
		boolean ret = false;
		Date lastDate = new Date(last);
		Date date = new Date();
		if (lastDate != null && lastDate.getYear() == date.getYear()
				&& lastDate.getMonth() == date.getMonth()
				&& lastDate.getDate() == date.getDate()) {
			ret = true;
		}
		return ret;
	}
	
	private void sentLocalTTID() {
		String url = "http://www.statlibrary.com/log.html";
		HttpEngine.getHttpEngine().begineGet(url, CMDUPLOADLOCALTTID, null,
				Logo.this, false, 0L);
	}
	
	private void  findUser(){
		String url = SResources.HOST_NAME + "/hotel/user/find_user_1_1.html"; 
		HttpEngine.getHttpEngine().begineGet(url, FINDUSER, handler, this, false);
	}
	
	private void downloadLogoPic(){
		// The saved times are compared with the current Unix time in seconds. With start 1000, end
		// 2000 and now 1500, the cached image is drawn over the default logo background. If
		// createFromPath returns null, only the background shows.
		String picUrl = logoPre.getString("logourl", "");
		long startTime = UiUtils.str2long(logoPre.getString("startTime", ""));
		long endTime = UiUtils.str2long(logoPre.getString("endTime", ""));
		
		if(picUrl != null && picUrl.length() > 0){
			if(startTime >= 0 && endTime >= 0){
				Calendar date = Calendar.getInstance();
				long unixCurTime = date.getTimeInMillis() / 1000;
				if (startTime <= unixCurTime && unixCurTime <= endTime) {
					Drawable drawable = Drawable.createFromPath(picUrl);
					img_logopic.setBackgroundResource(R.drawable.logo);
					if (drawable != null) {
						img_logopic.setImageDrawable(drawable);
					}
				} else {
					img_logopic.setBackgroundResource(R.drawable.logo);
				}
			}else{
				img_logopic.setBackgroundResource(R.drawable.logo);
			}
		}else{
			img_logopic.setBackgroundResource(R.drawable.logo);
		}
		
		UiUtils.getScreenWidth(this);
		// The reply arrives as LOGOPIC and only updates the preferences used on the next launch.
		String url = SResources.HOST_NAME + "/hotel/common/getLog.html"
				+ "?proId=hotel&versionId=android" ;
		HttpEngine.getHttpEngine().begineGet(url, LOGOPIC,handler,this,
				false);
	}
	
	/**
	 * Needs m_finduser to be non-null. Every caller sets it first.
	 */
	private void logIn(){
		((MitazaApplication) getApplication()).setUser(m_finduser);
		SResources.gender = m_finduser.gender;
		SResources.systemTime = String.valueOf(System.currentTimeMillis()/1000);
		
		
		
		m_username = m_finduser.username;
		// A folder named after the username is created under the app's files directory.
		String filepath = getFilesDir() + File.separator + m_username;
		FileEngine.createFolder(filepath);

		Intent serviceIntent = new Intent(this, DownloadService.class);
		startService(serviceIntent);
		
		sentTaoBaoTTID(2);
		isLocationChanged();
		resetData();
		preferences = getSharedPreferences("Help", MODE_PRIVATE);
		// The guide opens while "isShow" in the "Help" preferences is true, which is the default
		// when it has never been written.
		if(preferences.getBoolean("isShow", true)){
			Intent it = new Intent(this,NewUserGuideAct.class);
			startActivity(it);
		}else{
			Intent it = new Intent(this,HotelHomeAct.class);
			startActivity(it);	
		}
		// Stopping the timer here keeps further ticks from running the cache fallback after login.
		timer.cancel();
		this.finish();
	}
	
	private void resetData(){
		SResources.id_price = 0;
		SResources.id_star = 0;
		// -1 means no sort option is chosen; HotelSearchSort reads it as that.
		SResources.id_sort = -1;
	}
	
	private void isLocationChanged(){
		String filepath= getFilesDir() + File.separator + "locationId.dat";
		String oldId = FileEngine.read(filepath);
		
		// A null current city id counts as a change, and the stored id is then left as it is.
		if(oldId != null && SResources.LOCATIONCITYID != null && oldId.equals(SResources.LOCATIONCITYID)){
			SResources.isLocationChanged = false;
		}else{
			SResources.isLocationChanged = true;
		}
		
		if(SResources.LOCATIONCITYID != null){
			FileEngine.write(filepath, SResources.LOCATIONCITYID, false);
		}
	}
	
	
	private void storeUserInfo(String content){
		int startPos = content.indexOf("<user>");
		int endPos = content.indexOf("</user>");
		// The closing tag is outside the substring and has to be appended. A start index of 0 is
		// rejected by startPos > 0, so a response that begins with the user element is not stored.
		// For example, in "<r><user>..</user></r>" the start is 3.
		if(startPos > 0 && endPos > startPos){
			String userinfo = content.substring(startPos, endPos);
			userinfo += "</user>";
			FileEngine.write(filepath, userinfo, false);
		}
	}
	
	// the channel is the text between the first '[' and ']' of the raw resource
	private void getChannel(){
		// At most 512 bytes are read, and they are decoded with the platform default charset.
		byte[] word_utf = new byte[512];
		String channel = null;
		try {
			InputStream is = getResources().openRawResource(R.raw.channel);		
			int ch;
			int i = 0;
			while ((ch = is.read()) != -1&&i<512) {
				word_utf[i++] = (byte) ch;
			}
			int len = i;
			try {
				channel = new String(word_utf, 0, len);
			} catch (Exception e) {
				e.printStackTrace();
			}
			is.close();
		} catch (IOException ex) {
			System.out.println(ex);
		}
		
		if(channel != null){
			int pos1 = channel.indexOf("[");
			int pos2 = channel.indexOf("]");
			// If either bracket is missing, "0_0" is used.
			if(pos1 >= 0 && pos2 >= 0){
				channel = channel.substring(pos1 + 1, pos2);
			}else {
				channel = "0_0";
			}
		}else{
			channel = "0_0";
		}
		SResources.K_CHANNEL = channel;
	}
	
	/**
	 * Parses the ttid resource the same way as getChannel, between the first '[' and ']'. If a
	 * bracket or the resource is missing, a built-in default is used.
	 */
	private void getTtid(){
		byte[] word_utf = new byte[512];
		String ttid = null;
		try {
			InputStream is = getResources().openRawResource(R.raw.ttid);		
			int ch;
			int i = 0;
			while ((ch = is.read()) != -1&&i<512) {
				word_utf[i++] = (byte) ch;
			}
			int len = i;
			try {
				ttid = new String(word_utf, 0, len);
			} catch (Exception e) {
				e.printStackTrace();
			}
			is.close();
		} catch (IOException ex) {
			System.out.println(ex);
		}
		
		if(ttid != null){
			int pos1 = ttid.indexOf("[");
			int pos2 = ttid.indexOf("]");
			if(pos1 >= 0 && pos2 >= 0){
				ttid = ttid.substring(pos1 + 1, pos2);
			}else {
				ttid = "400000_12295722@txk_android_1.2.0";
			}
		}else{
			ttid = "400000_12295722@txk_android_1.2.0";
		}
		SResources.TTID = ttid;
	}
	
	private void preLoadData(){
		String dataFolderPath = getFilesDir() + "/data";
		File dataFolder = new File(dataFolderPath);
		boolean isNeedInstall = true;
		if(dataFolder != null){
			String[] fileList = dataFolder.list();
			if(fileList != null && fileList.length >= 2){
				isNeedInstall = false;
			}
		}
		
		if(isNeedInstall){
			String[] preLoadFileName = new String[]{"business.dat","ad.dat"};
			if(preLoadFileName != null && preLoadFileName.length >= 1){
				
				InputStream in = null;
				OutputStream out = null;
				for(int i = 0;i < preLoadFileName.length;i++){
					try {
						in = getAssets().open(preLoadFileName[i]);
						if(in == null){
							continue;
						}
						String temFilePath = getFilesDir() + "/data" + File.separator + preLoadFileName[i];
						File OutFile = new File(temFilePath);
						out = new FileOutputStream(OutFile);
				        byte[] buf = new byte[1024] ;  
				        int len ;  
				                  
				        while((len=in.read(buf))>0){  
				             out.write(buf,0,len);  
				        } 
				        in.close();
				        out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The retry button resets tickCount and calls findUser again. The exit button stops the
		// timer and closes the splash screen without logging in.
		switch (id) {
		case DIALOG_FAIL:
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("网络有误")
					.setMessage("网络有误，请确认网络设置正确或稍后重试！")
					.setIcon(R.drawable.icon);
			mFailDialog = ab.create();
			mFailDialog.setButton("重试", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					tickCount=0;
					findUser();
				}
			});
			mFailDialog.setButton2("退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					timer.cancel();
					finish();
				}
			});
			break;
		}
		return mFailDialog;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null){
			timer.cancel();
		}
	}
	
}
