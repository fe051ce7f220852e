/*
 * Shows a list of recommended hotels held by the application's shared HotelEngine and opens a
 * hotel's detail screen when a row is tapped. The activity registers its handler with the engine
 * under "finehotellist". The engine's own list is handed to the adapter, and engine replies arrive
 * as messages that either refresh that list or start FineHotelInfo. Launch extras decide whether a
 * header or a "load more" footer is added, and the footer asks the engine for the next page.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mitaza.adapter.FineHotelListAdapter;
import mitaza.engine.ImageManager;
import mitaza.entity.Hotel;
import mitaza.functionEngine.HotelEngine;
import mitaza.res.SResources;

/**
 * 推荐酒店列表
 */
public class FineHotelList extends Activity implements View.OnClickListener {

    private Button btn_back, btn_search;
    private TextView txt_title, txt_header_title, txt_morename;
    private ListView listview;
    private FineHotelListAdapter adapter;
    

    private LinearLayout lin_loading;

    /**
     * Total number of hotels, from the launch extras. It is compared with the loaded list size to
     * decide whether the footer is still needed.
     */
    private int hotelNum;
    /**
     * This is the engine's infoList object itself, so items the engine adds show up in the adapter
     * once notifyDataSetChanged runs.
     */
    private List<Hotel> hotelList;
    private HotelEngine hotelEngine;
    private ImageManager imageManager;
    private View viewHeader, viewFooter;
    /**
     * A value of 1 selects the header layout, which shifts every item position by one and
     * suppresses the footer.
     */
    private int fine_type;
    /**
     * Used as the screen title and required for loading more pages. getString can overwrite the
     * empty default with null, so the checks below test for both.
     */
    private String key = "";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The detail reply opens FineHotelInfo with no extras attached.
            if (msg.what == HotelEngine.MSGWHAT_GET_FINE_HOTELINFO) {//跳至酒店详情
            	 Intent intent = new Intent();
            	 intent.setClass(FineHotelList.this, FineHotelInfo.class);
                 startActivity(intent);
                
            } 
            else if (msg.what == HotelEngine.MSGWHAT_GET_FINE_HOTELLIST) {//酒店列表更新
            	 txt_morename.setVisibility(View.VISIBLE);
                 lin_loading.setVisibility(View.INVISIBLE);
                 adapter.notifyDataSetChanged();
                 // The footer is dropped once everything is loaded. For example, with hotelNum 25
                 // and a list that has grown to 25 after a page load, 25 >= 25 removes it.
                 int size = hotelList.size();
                 if(size >= hotelNum){
                 	listview.removeFooterView(viewFooter);
                 }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fine_hotel_list);

        adapter = new FineHotelListAdapter(this);
        imageManager = new ImageManager(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fine_type = bundle.getInt("fine_type");
            hotelNum = bundle.getInt("hotelNum");
            key = bundle.getString("key");
        }
        initControl();
        initEngine();
        // This must follow initEngine, because hotelEngine is still null before that call.
        hotelList = hotelEngine.infoList;
        initData();
    }

    private void initEngine() {
        if (hotelEngine == null) {
            // The engine comes from the Application object, so the list it holds is the same
            // instance that other screens obtain through getHotelEngine.
            hotelEngine = ((MitazaApplication) getApplication())
                    .getHotelEngine();

        }
        // Runs again from onResume, so this handler is registered under the same key whenever the
        // screen returns.
        hotelEngine.setObserver("finehotellist", handler);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_back) {
            finish();
        } 
        else if (v == viewFooter){
        	// The footer label is swapped for the loading indicator until the list-update message
        	// restores it.
        	txt_morename.setVisibility(View.INVISIBLE);
			lin_loading.setVisibility(View.VISIBLE);
			if(key != null && key.length() > 0){
			    hotelEngine.getFineHotelList(key, fine_type, true, HotelEngine.TYPE_FINE_LIST);
			}
        }

    }

    private void initControl() {

        initTitle();
        listview = (ListView) findViewById(R.id.listview);
        viewHeader = getLayoutInflater().inflate(R.layout.layout_fine_header, null);
        txt_header_title = (TextView) viewHeader.findViewById(R.id.txt_title);
        viewFooter = getLayoutInflater().inflate(R.layout.item_footer_getmore, null);
        lin_loading = (LinearLayout) viewFooter.findViewById(R.id.lin_loading);
        txt_morename = (TextView)viewFooter.findViewById(R.id.txt_morename);
        // The footer has its own click listener, so its taps reach onClick instead of the item
        // listener.
        viewFooter.setOnClickListener(this);
    }

    private void initTitle() {
        View view = findViewById(R.id.inc_fine_list);
        btn_back = (Button) view.findViewById(R.id.btn_left);
        btn_search = (Button) view.findViewById(R.id.btn_right);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        btn_back.setText(R.string.title_btn_back);
        btn_search.setVisibility(View.INVISIBLE);
        txt_title.setText(R.string.title_txt_finehotel);
        btn_back.setOnClickListener(this);
    }

    private void initData() {
        if(key != null && key.length() > 0){
        	txt_title.setText(key);
        }
        txt_morename.setText("查看更多");
        adapter.setmList(hotelList);
        adapter.setImageManager(imageManager);
        // Header and footer are exclusive. With fine_type 1 no footer is added, however large
        // hotelNum is. Otherwise the footer appears only when hotelNum exceeds
        // HotelEngine.ONEPAGE.
        if(fine_type == 1){
        	txt_header_title.setText(SResources.fine_special_content);
        	listview.addHeaderView(viewHeader);
        }else if(hotelNum > HotelEngine.ONEPAGE){
        	listview.addFooterView(viewFooter);
        }
        // The header or footer is added before setAdapter, which older ListView versions require.
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                int position = arg2;
                
                // 有列表头时位置需减一
                if (fine_type == 1) {
                    position--;
                }
                if(fine_type == 1){
                	// A position of -1 is the header row itself, so the tap is ignored.
                	if(position > -1){
                		Hotel hotel = hotelList.get(position);
                		hotelEngine.getFineHotelInfo(hotel.hotelId);
                	}
                }else{
                	Hotel hotel = hotelList.get(position);
                	hotelEngine.getFineHotelInfo(hotel.hotelId);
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
        // Bitmaps are released on every pause. onDestroy additionally unregisters the handler so
        // the engine stops posting to it.
        imageManager.clearBitmap();
     
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageManager.clearBitmap();
        hotelEngine.removeObserver("finehotellist");
    }

}
