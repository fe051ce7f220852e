/*
 * Lists business categories loaded from the bundled business.xml asset, shows ad slot 2, and
 * offers two "more" entries in a list header. initBusiness groups each category's businesses into
 * rows of two, with an optional trailing ad row, and the adapter displays only the first category.
 * Tapping a "more" entry sends an HttpEngine GET for a product download link. The handler parses
 * the reply and starts DownloadService with that link. The UpdateReceiver for "isExist" is
 * registered last and is told each new link.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mitaza.adapter.BusinessAdapter;
import mitaza.engine.AdManager;
import mitaza.engine.HttpEngine;
import mitaza.engine.ImageManager;
import mitaza.entity.Ad;
import mitaza.entity.BoboCategory;
import mitaza.res.SResources;
import mitaza.service.DownloadService;
import mitaza.service.UpdateReceiver;
import mitaza.xmlParsing.BoboCategoryXmlParser;
import mitaza.xmlParsing.UrlXmlParser;

public class ExtensionToBobo extends Activity implements
		View.OnClickListener 
{
	private Button btn_back;
	private Button btn_right;
	
	private TextView txt_title;
	
	private ListView listview;
	private BusinessAdapter adapter;
	private View viewFooter;
	private List<BoboCategory> boboList;
	private LinearLayout lin_morebobo;
	private LinearLayout lin_moretrans;
	private View view;
	private ImageManager imageManager;
	private AdManager adManager;
	private String url;
	private UpdateReceiver mReceiver;
	private String saveFile;
	/**
	 * This tag marks the download-link request, so handleMessage only acts on replies to it.
	 */
	private static final int MSGWHAT_APPURL=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extension_bobo);
		imageManager = new ImageManager(this);
		adManager= new AdManager(this);
		initControl();
		// initData needs the list view and the ad container found by initControl. The receiver is
		// bound afterwards, with url still null.
		initData();
		bindObserver();
	}
	public void unBindService() 
	{
		if (mReceiver != null) this.unregisterReceiver(mReceiver);
	}
	private void bindObserver() 
	{
		mReceiver = new UpdateReceiver(this);
		mReceiver.setUrl(url);
		IntentFilter mFilter = new IntentFilter();
		// This is a different action from the details screen, so each screen's receiver hears its
		// own broadcasts.
		mFilter.addAction("isExist");
		this.registerReceiver(mReceiver, mFilter);
	}
	@Override
	public void onClick(View v) 
	{
		if (v == btn_back) //返回。
		{ 
			this.finish();	
		}
		else if(v==lin_morebobo)
		{
			getAppUrl("bobo");
		}
		else if(v==lin_moretrans)
		{
			getAppUrl("tran");
		}
	}

	private void initControl() 
	{
		initTitle();
		listview = (ListView) findViewById(R.id.listview);
		viewFooter = getLayoutInflater().inflate(R.layout.item_footer_extension,null);
		lin_morebobo=(LinearLayout) viewFooter.findViewById(R.id.lin_morebobo);
		lin_moretrans=(LinearLayout) viewFooter.findViewById(R.id.lin_moretrans);
		// This is the included ad container that adManager.getAd fills with ad slot 2.
		view=findViewById(R.id.inc_ad2);
		lin_morebobo.setOnClickListener(this);
		lin_moretrans.setOnClickListener(this);
	}
	
	private void initTitle() 
	{
		View view = findViewById(R.id.inc_extension_bobo);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_extension);
		btn_right.setVisibility(View.INVISIBLE);
		btn_back.setOnClickListener(this);
	}
	
	private void initData()
	{
		adManager.setImageManager(imageManager);
		adManager.getAd(2,view);
		initBusiness();
		adapter = new BusinessAdapter(this);
		adapter.setImageManager(imageManager);
		// Only the first category is bound, as group 0; the other categories are parsed and
		// grouped but not shown here.
		adapter.setGroupArray(boboList.get(0));
		adapter.setGroupPosition(0);
		// The "more" entries are added as a header, and this must be done before setAdapter.
		listview.addHeaderView(viewFooter);
		listview.setAdapter(adapter);
	}
	/**
     * 获取解析xml后的业务类别
     */
    public void initBusiness() 
    {
		// If the asset cannot be read, boboList stays null and no grouping is done.
		try {
			InputStream in=getAssets().open("business.xml");
			boboList=new BoboCategoryXmlParser().getCategory(in);
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		if(boboList!=null&&boboList.size()>0)
		{
			for(int j=0;j<boboList.size();j++)
			{
				// Worked example with 5 businesses: i=0 starts a map with busi1, and i=1 adds
				// busi2 and stores the row; i=2 and 3 do the same; i=4 starts a map, and being
				// last stores it with only busi1. That gives 3 rows. The "business" key marks
				// business rows apart from the "ad" row.
				List<HashMap<String, Object>> busiMap=new ArrayList<HashMap<String,Object>>();
				HashMap<String, Object> map = null;
				BoboCategory item=boboList.get(j);
				for(int i=0;i<item.businesslist.size();i++)
				{
					if(i%2==0)
					{
						map=new HashMap<String, Object>();
					}
					if(i%2==0&&map!=null)
					{
						map.put("busi1",item.businesslist.get(i));
					}
					else if(i%2==1&&map!=null)
					{
						map.put("busi2",item.businesslist.get(i));
					}
					if(i%2==1||(i==item.businesslist.size()-1))
					{
						map.put("business","");
						busiMap.add(map);
					}
				}
			// Only the first ad of a category is appended, as the final row after its businesses.
			List<Ad> adList=boboList.get(j).adlist;
				if(adList!=null&&adList.size()>0)
				{
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					map1.put("ad", adList.get(0));
					busiMap.add(map1);
				}
				item.content=busiMap;
			}
		}
    }
    Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// The handler is created on the main thread, so this runs there. It needs the "done"
			// flag, and the reply body is read from slot 1 of msg.obj.
			if(msg.what==MSGWHAT_APPURL && msg.getData().getBoolean("done")  )
			{
				Object[] obj = (Object[]) msg.obj;
				byte[] data = (byte[])obj[1];
				if(data != null && data.length > 0)
				{
					InputStream in = new ByteArrayInputStream(data);
					UrlXmlParser UrlParser=new UrlXmlParser();
					String temUrl = UrlParser.getAppUrl(in);
					if(temUrl!=null&&temUrl.length()>0)
					{
						// The link is kept in url and passed to the receiver before the download
						// starts, so both refer to the same link.
						url=temUrl;
						mReceiver.setUrl(url);
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.putExtra("isHome", true);
						intent.setClass(ExtensionToBobo.this, DownloadService.class);
						startService(intent);
					}	
				}
				else
				{
					// The toast shows only for an empty or missing body; a body that parses to no
					// URL is ignored without a message.
					Toast.makeText(ExtensionToBobo.this , "无法获取应用下载链接", Toast.LENGTH_SHORT ).show();
				}
			}
		}
	};
	private void getAppUrl(String type)
	{
		
			// For example, type "tran" gives HOST_NAME +
			// "/hotel/common/getProductDown.html?type=tran&versionId=android".
			String url = SResources.HOST_NAME+ "/hotel/common/getProductDown.html"; 
			
			url += "?type="+type+"&versionId=android";
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_APPURL ,  handler, this, true );
	}
    @Override
	protected void onPause() 
	{
		super.onPause();
		imageManager.clearBitmap();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		imageManager.clearBitmap();
		unBindService();
		
	}
}
