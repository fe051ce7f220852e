/*
 * Shows the details of the Business held in the static business field and lets the user act on
 * them. onCreate first finds the views, then registers an UpdateReceiver for "msgDataChanged",
 * then fills the views, hiding each section whose data is missing. All taps go through onClick.
 * Share builds a text from the name and phone list. The logo, name and ad views open their links
 * through UiUtils.buildRedirectUrl. The client link starts DownloadService. The phone and SMS
 * buttons build a popup with one row per entry. The static business must be assigned before this
 * activity is created, and the receiver is unregistered in onDestroy.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import mitaza.engine.ImageManager;
import mitaza.entity.Business;
import mitaza.entity.Phone;
import mitaza.entity.Sms;
import mitaza.service.DownloadService;
import mitaza.service.UpdateReceiver;
import mitaza.tools.UiUtils;

public class ExtensionBusinessInfo extends Activity implements View.OnClickListener 
{
	private Button btn_back;
	private Button btn_right;
	private Button btn_share;
	private Button btn_phone;
	private Button btn_sms;
	private String url;
	
	private ImageView img_icon;
	private TextView txt_name;
	private TextView txt_intro;
	private TextView txt_ad;
	private TextView txt_client;
	private ImageView img_clientpic;
	private ImageView img_ad;
	private TextView txt_titleName;
	private LinearLayout lin_phone;
	private LinearLayout lin_sms;
	private LinearLayout lin_txtad;
	private LinearLayout lin_client;
	private LinearLayout lin_imgad;
	private PopupWindow popupWindow_phone;
	private PopupWindow popupWindow_sms;
	/**
	 * Holds one inflated row per phone entry; it is rebuilt from business.phonelist each time the
	 * phone popup opens.
	 */
	private View[] attachLayout;
    private View[] attachSMSLayout;
    private Button btn_cancel_phone;
    private Button btn_cancel_sms;
    private ImageManager imageManager;
    private UpdateReceiver mReceiver;
    private boolean isDeleteObserver=false;
    private String saveFile;
	/**
	 * Static, so it is shared by every instance of this screen; whoever opens this screen assigns
	 * it, and each handler below reads it at the time of the tap.
	 */
	public static Business business;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The order matters: views must exist before initData writes into them. The receiver is
		// bound while url is still null, so it first learns a link from the client-link tap.
		setContentView(R.layout.extension_businessinfo);
		imageManager = new ImageManager(this);
		initControl();
		bindObserver();
		initData();
	}
	public void unBindService() 
	{
		// The receiver is unregistered only if bindObserver created it; onDestroy calls this.
		if (mReceiver != null) this.unregisterReceiver(mReceiver);
	}
	private void bindObserver() 
	{
		mReceiver = new UpdateReceiver(this);
		mReceiver.setBusiness(business);
		mReceiver.setUrl(url);
		IntentFilter mFilter = new IntentFilter();
		// The receiver only gets broadcasts whose action string equals this one exactly.
		mFilter.addAction("msgDataChanged");
		this.registerReceiver(mReceiver, mFilter);
	}
	@Override
	public void onClick(View v) 
	{
		if (v == btn_back)		
		{
			this.finish();
		}
		else if(v==btn_share)
		{
			// Worked example: name "A" with phones ("Desk","123") and (no name,"456") gives
			// "A,Desk:123" followed by the fixed service label and "456", then the fixed suffix.
			// Entries are joined with no separator.
			String content = business.b_name +",";
			List<Phone> phoneList=business.phonelist;
			if(phoneList!=null&&phoneList.size()>0)
			{
				int length=phoneList.size();
				for(int i=0;i<length;i++)
				{
					if(phoneList.get(i).p_name!=null&&phoneList.get(i).p_name.length()>0)
					{
						content+=phoneList.get(i).p_name+":";
					}
					else
					{
						content+="服务电话:";
					}
					content+=phoneList.get(i).p_number;
					
				}
			}
			content+="【波波 旅行电话导航】";
			UiUtils.sendMessage(this,"",content);
		}
		else if(v==txt_client||v==img_clientpic)
		{
			// This overwrites the url field and hands it to the receiver. The download service
			// starts only for a non-empty link, and it also receives the client title.
			url=business.clientLink;
			mReceiver.setUrl(url);
			if(url!=null&&url.length()>0)
			{
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("clientName", business.clientTitle);
				intent.setClass(this, DownloadService.class);
				startService(intent);
			}
		}
		else if(v==img_icon||v==txt_name)
		{
			String url_img=business.b_url;
			if(url_img!=null&&url_img.length()>0)
			{
				// A null or empty b_url does nothing; otherwise the rewritten link is handed to
				// any app that can view it.
				url_img = UiUtils.buildRedirectUrl(url_img);
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_img));
				startActivity(myIntent);
			}
		}
		else if(v==img_ad)
		{
			String adUrl=business.picLink;
			if(adUrl!=null&&adUrl.length()>0)
			{
				adUrl = UiUtils.buildRedirectUrl(adUrl);
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
				startActivity(myIntent);
			}
		}
		else if(v==txt_ad)
		{
			String adUrl=business.adLink;
			if(adUrl!=null&&adUrl.length()>0)
			{
				adUrl = UiUtils.buildRedirectUrl(adUrl);
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
				startActivity(myIntent);
			}
		}
		else if(v==btn_phone)
		{
			// The popup and its rows are inflated again on every tap, so the rows always match the
			// current phonelist; it is anchored to the window of btn_phone at the bottom.
			initPopuptWindowPhone();
			popupWindow_phone.showAtLocation((View) findViewById(R.id.btn_phone), Gravity.BOTTOM, 0, 0);
		}
		else if(v==btn_sms)
		{
			initPopuptWindowSms();
			popupWindow_sms.showAtLocation((View) findViewById(R.id.btn_sms), Gravity.BOTTOM, 0, 0);
		}
		else if(v==btn_cancel_phone)
		{
			// btn_cancel_phone only gets this listener inside initPopuptWindowPhone, so this
			// branch can only run after the popup exists.
			popupWindow_phone.dismiss(); 
		}
		else if(v==btn_cancel_sms)
		{
			popupWindow_sms.dismiss(); 
		}
	}
	/**
	 * Must run after setContentView, since every lookup here searches the inflated
	 * extension_businessinfo layout.
	 */
	private void initControl() 
	{
		initTitle();
		img_icon=(ImageView)findViewById(R.id.img_icon);
		txt_name=(TextView)findViewById(R.id.txt_name);
		txt_intro= (TextView)findViewById(R.id.txt_intro);
		txt_ad=(TextView)findViewById(R.id.txt_ad);
		txt_client=(TextView)findViewById(R.id.txt_client);
		img_clientpic=(ImageView)findViewById(R.id.img_clientpic);
		img_ad=(ImageView)findViewById(R.id.img_ad);
		lin_txtad=(LinearLayout)findViewById(R.id.lin_txtad);
		lin_client=(LinearLayout)findViewById(R.id.lin_client);
		lin_imgad=(LinearLayout)findViewById(R.id.lin_imgad);
		btn_share=(Button)findViewById(R.id.btn_share);
		btn_phone=(Button)findViewById(R.id.btn_phone);
		btn_sms=(Button)findViewById(R.id.btn_sms);
		txt_ad.setOnClickListener(this);
		txt_client.setOnClickListener(this);
		img_icon.setOnClickListener(this);
		img_ad.setOnClickListener(this);
		img_clientpic.setOnClickListener(this);
		txt_name.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_phone.setOnClickListener(this);
		btn_sms.setOnClickListener(this);
	}
	
	private void initTitle() 
	{
		View view = findViewById(R.id.inc_extension_info);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_titleName = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		btn_right.setText(R.string.title_btn_share);
		// INVISIBLE rather than GONE keeps the title centred, because the right button still takes
		// up its space.
		btn_right.setVisibility(View.INVISIBLE);
		btn_back.setOnClickListener(this);
	}
	private void initData()
	{
		// With no business the views keep the values from their layout, but onClick still reads
		// business.
		if (business!=null)
		{
			if(business.b_name!=null&&business.b_name.length()>0)
				txt_titleName.setText(business.b_name);
			else
				txt_titleName.setText("商家详情"); //设置标题
			txt_name.setText(business.b_name); //设置名字
			txt_intro.setText(business.b_des);
			// The default icon stays unless a picture URL and an ImageManager are both present.
			img_icon.setImageResource(R.drawable.icon_default);
			if(business.b_pic!=null&&business.b_pic.picUrl!=null)
			{
				if(imageManager!=null)
				{
					UiUtils.adjustImageView(this,img_icon,5,0);
					imageManager.fetchDrawableOnThread(business.b_pic.picUrl,img_icon);
					// When a logo picture is loaded, the name text is hidden, so the logo stands
					// alone as the header.
					txt_name.setVisibility(View.GONE);
				}
			}
			String urlStr=business.adTitle;
			if(urlStr!=null&&urlStr.length()>0)
			{
				lin_txtad.setVisibility(View.VISIBLE);
				// Wrapping the title in <u> underlines it, so it looks like a tappable link.
				txt_ad.setText(Html.fromHtml("<u>" +urlStr+"</u>"));
			}
			else
			{
				lin_txtad.setVisibility(View.GONE);
			}
			if(business.clientTitle!=null&&business.clientTitle.length()>0)
			{
				lin_client.setVisibility(View.VISIBLE);
				txt_client.setText(Html.fromHtml("<u>" +business.clientTitle+"</u>"));
			}
			else
			{
				lin_client.setVisibility(View.GONE);
			}
			img_ad.setImageResource(R.drawable.default_ad);
			// Unlike the client logo, a missing ad picture hides the whole lin_imgad row instead
			// of keeping the placeholder.
			if(business.picUrl!=null&&business.picUrl.picUrl!=null&&imageManager != null)
			{
				UiUtils.adjustImageView(this,img_ad,6,0);
				imageManager.fetchDrawableOnThread(business.picUrl.picUrl,img_ad);
			}
			else
			{
				lin_imgad.setVisibility(View.GONE);
			}
			img_clientpic.setImageResource(R.drawable.default_client);
			if(business.clientLogo!=null)
			{
				if(imageManager != null)
				{
					UiUtils.adjustImageView(this,img_clientpic,5,0);
					imageManager.fetchDrawableOnThread(business.clientLogo,img_clientpic);
				}
			}
			// Hiding the buttons when a list is empty means the popups can only be opened when
			// there is at least one entry.
			if(business.phonelist==null||business.phonelist.size()<1)
			{
				btn_phone.setVisibility(View.GONE);
			}
			if(business.smslist==null||business.smslist.size()<1)
			{
				btn_sms.setVisibility(View.GONE);
			}
		}
	}
	
	protected void initPopuptWindowPhone() 
	{
		View popupView = getLayoutInflater().inflate(R.layout.popupwin_phone,null);
		// The popup spans the full width and takes focus. The non-null background drawable lets a
		// touch outside it, or the back key, dismiss it.
		popupWindow_phone = new PopupWindow(popupView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,true);
		popupWindow_phone.setFocusable(true);
		popupWindow_phone.setBackgroundDrawable(new BitmapDrawable());
		lin_phone=(LinearLayout)popupView.findViewById(R.id.lin_phone);
		btn_cancel_phone=(Button)popupView.findViewById(R.id.btn_cancel_phone);
		btn_cancel_phone.setOnClickListener(this);
		initAttachLayout();
	}
	// 创建短信弹出窗口
	protected void initPopuptWindowSms() 
	{
		View popupView = getLayoutInflater().inflate(R.layout.popupwin_sms,null);
		popupWindow_sms = new PopupWindow(popupView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,true);
		popupWindow_sms.setFocusable(true);
		popupWindow_sms.setBackgroundDrawable(new BitmapDrawable());
		lin_sms=(LinearLayout)popupView.findViewById(R.id.lin_sms);
		btn_cancel_sms=(Button)popupView.findViewById(R.id.btn_cancel_sms);
		btn_cancel_sms.setOnClickListener(this);
		initAttachLayoutSMS();
	}
	private void initAttachLayout() 
	{
		if(business.phonelist!=null&&business.phonelist.size()>0)
		{
			// The array is sized to the list, and each slot is filled with a row inflated from
			// item_phone and appended to lin_phone in order.
			attachLayout = new LinearLayout[business.phonelist.size()];
			for(int k=0;k<business.phonelist.size();k++) //每次循环生成一个条目
            {
				// The anonymous listener can only capture a final local, so the loop index is
				// copied here.
				final int i=k;
                Phone ph=business.phonelist.get(k);
                attachLayout[k] = new LinearLayout(this);
                attachLayout[k]=(LinearLayout)getLayoutInflater().inflate(R.layout.item_phone, null);
                TextView txt_phoneName=(TextView)attachLayout[k].findViewById(R.id.txt_phonename);
                TextView txt_phone=(TextView)attachLayout[k].findViewById(R.id.txt_phone);
                Button btn_phone=(Button)attachLayout[k].findViewById(R.id.btn_phone);
                String phoneName="";
                if(ph!=null)
                {
                	if(ph.p_name!=null&&ph.p_name.length()>0)
                	{
                		phoneName=ph.p_name;
                	}
                	else
                	{
                		// This is the same fallback label the share text uses when a phone has no
                		// name.
                		phoneName="服务电话:";
                	}
                	txt_phoneName.setText(phoneName);
                	txt_phone.setText(ph.p_number);
                	btn_phone.setOnClickListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
	            			// The number is looked up by index in business.phonelist when the
	            			// button is tapped, not taken from ph, so it follows any later change
	            			// to the list.
	            			String phone=business.phonelist.get(i).p_number;
	            	        Calendar date = Calendar.getInstance();
	            	        //当前系统时间
	            	        long unixCurTime = date.getTimeInMillis()/1000;
	            	        business.time=unixCurTime;
	            			Uri telUri = Uri.parse("tel:" +phone); 
	            			// ACTION_CALL places the call directly instead of opening the dialer,
	            			// which needs the CALL_PHONE permission.
	            			Intent intent = new Intent(Intent.ACTION_CALL, telUri); 
	            			startActivity(intent);
            			}
            		});
                }
                // A null entry still adds its row, showing the unfilled item_phone template with
                // no click handler.
                lin_phone.addView(attachLayout[k]);
            }
		}
		else
		{
			// This branch is not reached from btn_phone, since the button is hidden when phonelist
			// is empty.
			lin_phone.setVisibility(View.GONE);
		}
	}
	private void initAttachLayoutSMS() 
	{
		if(business.smslist!=null&&business.smslist.size()>0)
		{
			// This mirrors initAttachLayout for SMS entries; item_sms uses the same view ids as
			// the phone row.
			attachSMSLayout = new LinearLayout[business.smslist.size()];
			for(int k=0;k<business.smslist.size();k++) //每次循环生成一个条目
            {
				final int i=k;
                Sms ph=business.smslist.get(k);
                attachSMSLayout[k] = new LinearLayout(this);
                attachSMSLayout[k]=(LinearLayout)getLayoutInflater().inflate(R.layout.item_sms, null);
                TextView txt_smsName=(TextView)attachSMSLayout[k].findViewById(R.id.txt_phonename);
                TextView txt_smsPhone=(TextView)attachSMSLayout[k].findViewById(R.id.txt_phone);
                Button btn_smsPhone=(Button)attachSMSLayout[k].findViewById(R.id.btn_phone);
                String phoneName="";
                if(ph!=null)
                {
                	if(ph.sms_name!=null&&ph.sms_name.length()>0)
                	{
                		phoneName=ph.sms_name;
                	}
                	else
                	{
                		phoneName="短信电话:";
                	}
                	txt_smsName.setText(phoneName);
                	txt_smsPhone.setText(ph.sms_num);
                	btn_smsPhone.setOnClickListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
	            			// The number and the preset content are read by index at tap time, and
	            			// the send goes through UiUtils.sendMessage.
	            			String phone=business.smslist.get(i).sms_num;
	            			String content=business.smslist.get(i).sms_content;
	            			UiUtils.sendMessage(ExtensionBusinessInfo.this,phone,content);
            			}
            		});
                }
                lin_sms.addView(attachSMSLayout[k]);
            }
		}
		else
		{
			// lin_sms is collapsed when the list is empty, leaving only the cancel button in the
			// popup.
			lin_sms.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Bitmaps are cleared each time the screen leaves the foreground; onDestroy clears them
		// again and also unregisters the receiver.
		imageManager.clearBitmap();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		unBindService();
		imageManager.clearBitmap();
	}
}
