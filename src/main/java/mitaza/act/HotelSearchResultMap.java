/*
 * Shows hotel search results as markers on a Baidu map. From there the user can re-center the map,
 * load more pages, search a destination by keyword or by history, or long-press to search around a
 * point. SResources.type_search picks the mode: 1 pages through hotelEngine.hotelList with
 * searchInfo, and 2 pages through hotelEngine.searchMapList with searchDes. Requests go to the
 * shared HotelEngine, which answers through the handler registered under "hotelResultMap". The
 * handler copies the engine's list into m_mapLocations, and refreshMap hands it to the overlay and
 * refits the zoom. The destination itself lives in SResources, so other screens see the same
 * point.
 */
package mitaza.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mitaza.adapter.HistoryAdapter;
import mitaza.adapter.HotelAdapter;
import mitaza.adapter.SearchDesAdapter;
import mitaza.entity.Hotel;
import mitaza.entity.SearchInfo;
import mitaza.functionEngine.HotelEngine;
import mitaza.map.MapLocationOverLay;
import mitaza.map.OnMapLocationClickListener;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

public class HotelSearchResultMap extends MapActivity implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Used both as the starting m_mapZoomLevel and as the lowest zoom setZoomLevel allows once it
     * has fitted the results.
     */
    public static final int MAP_STREET = 12; // 街道级别的缩放等级
    private ImageButton btn_action, btn_current_pos, btn_destination, btn_more_hotel, imgBtn_search;
    private Button btn_back, btn_list;
    private MapView m_mapview;
    private EditText edit_searchmap, edit_search;
    private View m_popview;
    private LinearLayout lin_hotel;
    private TextView txt_title, txt_clear_edit, txt_set_dest;
    private HotelAdapter hotelAdapter;
    private HistoryAdapter historyAdapter;
    /**
     * Only assigned in onCreate, so the overlay and the handler always work on this same list,
     * which is cleared and refilled rather than replaced.
     */
    private List<Hotel> m_mapLocations;
    private Hotel m_curMapLocation;
    private int m_mapZoomLevel;
    private MapLocationOverLay m_mapOverlay;
    private HotelEngine hotelEngine;
    private SearchDesAdapter searchDesAdapter;
    private ArrayList<String> historyList;
    private List<Hotel> addressList;
    private String des_lat, des_lng;
    private GeoPoint des_geoPoint;
    private SearchInfo searchDes, searchInfo;
    private Animation pushUpAnim;
    /**
     * The plain fields serve mode 1 and the _des fields serve mode 2; the result count holds the
     * list size after the last response, and the flag marks that a response added nothing.
     */
    private int mNextPage, mNextPage_des, mResultCount, mResultCount_des;
    private boolean isEnd, isEnd_des;
    private PopupWindow popupWindow;
    private ListView listview_history;
    private String keyword = "";
    private int onceMyPoint = 1;
    /**
     * Created while the activity is constructed on the main thread, so engine results are handled
     * on that thread and may touch views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 10: 目的地搜索结果, 11: 周边酒店结果, 1: 酒店列表结果
            if (msg.what == HotelEngine.MSGWHAT_SEARCH_DES) {
                // addressList is the engine's desList reference, so the dialog reads whatever the
                // engine has stored there.
                showSearchListDialog();
            } else if (msg.what == HotelEngine.MSGWHAT_SEARCH_MAP) {
                // The engine's list holds every page so far, so it replaces the shown one.
                m_mapLocations.clear();
                m_mapLocations.addAll(hotelEngine.searchMapList);
                // Example: page 1 returns 20 hotels, so the count goes 0 to 20 and the next page
                // becomes 2; if page 2 brings the total to 35 the page becomes 3; a later response
                // still at 35 sets isEnd_des and btn_more_hotel stops requesting.
                if (mResultCount_des < m_mapLocations.size()) {
                    mResultCount_des = m_mapLocations.size();
                    mNextPage_des++;
                } else {
                    isEnd_des = true;
                }
                refreshMap();
            } else if (msg.what == HotelEngine.MSGWHAT_SEARCH_HOTEL) {
                m_mapLocations.clear();
                m_mapLocations.addAll(hotelEngine.hotelList);
                if (mResultCount < m_mapLocations.size()) {
                    mResultCount = m_mapLocations.size();
                    mNextPage++;
                } else {
                    isEnd = true;
                }
            }
            // Every message, including the destination-list one, ends with a map refresh.
            refreshMap();
        }
    };

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hotel_searchresult_map);
        // Defaults for a fresh search; the extras below may replace the page number when this
        // screen is opened from the list screen.
        mNextPage = 1;
        mResultCount = 0;
        isEnd = false;
        mNextPage_des = 1;
        mResultCount_des = 0;
        isEnd_des = false;
        searchDesAdapter = new SearchDesAdapter(this);
        m_mapLocations = new ArrayList<Hotel>();
        m_mapZoomLevel = MAP_STREET;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both modes use the same extra key, and the global type_search decides whether it
            // fills searchInfo or searchDes.
            if (SResources.type_search == 1) {
                searchInfo = bundle.getParcelable("searchInfo");
                mNextPage = bundle.getInt("mNextPage");
            } else if (SResources.type_search == 2) {
                searchDes = bundle.getParcelable("searchInfo");
                mNextPage_des = bundle.getInt("mNextPage");
            }
        }
        //为了防止出现空指向异常
        if (searchInfo == null) {
            searchInfo = new SearchInfo();
        }
        app = (MitazaApplication) this.getApplication();
        // The map manager is created and initialized once and kept on the application, and
        // initMapActivity needs it before any MapView work.
        if (app.mBMapMan == null) {
            app.mBMapMan = new BMapManager(getApplication());
            app.mBMapMan.init(app.mStrKey, null);
        }
        super.initMapActivity(app.mBMapMan);

        // Order matters: the engine must exist before its lists are read below, the overlay needs
        // m_mapview from initControl, initMapView adds that overlay, and initData needs the title
        // view from initTitle.
        initEngine();
        initControl();

        // A reference to the engine's list, not a copy.
        addressList = hotelEngine.desList;
        if (SResources.type_search == 1) {
            m_mapLocations.addAll(hotelEngine.hotelList);
        } else if (SResources.type_search == 2) {
            m_mapLocations.addAll(hotelEngine.searchMapList);
        }
        initMapLocationOverLay();
        initMapView();
        initData();
    }

    /**
     * Also run from onResume, so the same handler is registered again under the same key each time
     * the screen comes back.
     */
    private void initEngine() {
        if (hotelEngine == null) {
            hotelEngine = ((MitazaApplication) this.getApplication()).getHotelEngine();
        }
        hotelEngine.setObserver("hotelResultMap", handler);
    }

    /**
     * Passes the list to the overlay again, then fits and animates the view around the destination
     * and the hotels.
     */
    private void refreshMap() {
        m_mapOverlay.setHotelList(m_mapLocations);
        //地图显示界面
        setZoomLevel(true);
        m_mapview.postInvalidate();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_back) {
            this.finish();
        } else if (v == btn_list) {
            // 切换到酒店列表
            Intent intent = new Intent();
            intent.setClass(this, HotelSearchResultList.class);
            Bundle bundle = new Bundle();
            // Hands over the search of the active mode together with its next page, so the list
            // screen continues paging where the map left off.
            if (SResources.type_search == 2) {
                bundle.putParcelable("searchInfo", searchDes);
                bundle.putInt("mNextPage", mNextPage_des);
            } else if (SResources.type_search == 1) {
                bundle.putParcelable("searchInfo", searchInfo);
                bundle.putInt("mNextPage", mNextPage);
            }
            intent.putExtras(bundle);
            // If the list screen is already in the back stack, the activities above it are removed
            // instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (v == btn_action || v == lin_hotel) {
            // 查看酒店详情
            Intent intent = new Intent();
            intent.setClass(this, HotelDetail.class);
            // m_curMapLocation was set by performMapLocSelected when the marker was tapped.
            intent.putExtra("hotel", this.m_curMapLocation);
            startActivity(intent);

            m_popview.setVisibility(View.GONE);
        } else if (v == btn_current_pos) {
            // A zero latitude or longitude is taken as no location yet; degrees become integer
            // microdegrees, e.g. 39.9 becomes 39900000, before UiUtils.offSetToAddWgs adjusts the
            // point.
            if (SResources.LOCATIONCITYLAT != 0 && SResources.LOCATIONCITYLNG != 0) {
                int lat = (int) (SResources.LOCATIONCITYLAT * 1E6);
                int lng = (int) (SResources.LOCATIONCITYLNG * 1E6);
                m_mapview.getController().setCenter(UiUtils.offSetToAddWgs(new GeoPoint(lat, lng)));
            }
        } else if (v == btn_destination) {
            if (SResources.des_geoPoint != null) {
                m_mapview.getController().setCenter(UiUtils.offSetToAdd(SResources.des_geoPoint));
            }
        } else if (v == btn_more_hotel) {
            // In mode 1 the next page is requested through searchHotel with TYPE_MAP; in mode 2
            // through searchHotelMap, but only once a destination search exists.
            if (SResources.type_search == 1) {
                if (!isEnd) {
                    SResources.isClear = false;
                    hotelEngine.searchHotel(searchInfo, mNextPage, this, HotelEngine.TYPE_MAP, true);
                }
            } else if (SResources.type_search == 2) {
                if (!isEnd_des) {
                    if (searchDes != null) {
                        hotelEngine.searchHotelMap(searchDes, mNextPage_des, this, false);
                    }
                }
            }
        } else if (v == imgBtn_search) {
            // This local shadows the field of the same name.
            String keyword = edit_search.getText().toString();
            if (keyword != null && keyword.length() >= 1) {
                // The history entry is saved with a trailing colon.
                String history = keyword + ":";
                if (hotelEngine != null) {
                    hotelEngine.setSearchHisttory(history);
                }
                edit_searchmap.setText(keyword);

                // Builds the query string piece by piece; e.g. the keyword "west lake" is sent as
                // addressKey=west+lake, since URLEncoder turns spaces into '+'. Unlike the history
                // path, this one also appends sort.
                String key = "&startDate=" + searchInfo.startDate;
                key += "&endDate=" + searchInfo.endDate;
                // The located city is used only when searchInfo.city is null or empty.
                if (searchInfo.city != null && searchInfo.city.length() > 0) {
                    key += "&city=" + searchInfo.city;
                } else {
                    key += "&city=" + SResources.LOCATIONCITY;
                }
                try {
                    key += "&addressKey=" + URLEncoder.encode(keyword.trim(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // UTF-8 is always available in Java, so in practice this branch is not
                    // reached; if it were, no search would be sent.
                    return;
                }
                key += "&sort=" + searchInfo.sort;
                // 关闭弹出窗口
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // The destination list comes back through the handler, which opens the choice
                // dialog.
                hotelEngine.searchDes(key, this);
            } else {
                Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
            }
        } else if (v == edit_searchmap) {
            // The popup, its views and the history list are rebuilt on every tap.
            initPopuptWindow();
            initPopUpData();
            popupWindow.showAtLocation(v, Gravity.FILL, 0, 0);
        } else if (v == txt_clear_edit) {
            String keyword = edit_searchmap.getText().toString();
            // Does something only when a keyword is shown. It drops the destination search,
            // returns to mode 1 with the plain hotel results, and writes back the destination
            // saved when one was picked in the dialog. If none was picked on this screen those
            // fields are still null, so setZoomLevel falls back to zoom 15.
            if (keyword != null && keyword.length() > 0) {
                SResources.type_search = 1;
                edit_searchmap.setText("");
                m_mapLocations.clear();
                searchDes = null;
                hotelEngine.searchMapList.clear();
                m_mapLocations.addAll(hotelEngine.hotelList);
                SResources.des_lat = des_lat;
                SResources.des_lng = des_lng;
                SResources.des_geoPoint = des_geoPoint;
                refreshMap();
            }
        }
    }

    private void initControl() {
        initTitle();
        m_mapview = (MapView) findViewById(R.id.map_view);
        btn_current_pos = (ImageButton) findViewById(R.id.current_pos);
        btn_destination = (ImageButton) findViewById(R.id.destination);
        btn_more_hotel = (ImageButton) findViewById(R.id.more_hotel);
        edit_searchmap = (EditText) findViewById(R.id.edit_searchmap);
        txt_clear_edit = (TextView) findViewById(R.id.clear_edit);
        txt_set_dest = (TextView) findViewById(R.id.txt_set_dest);
        // Focus goes to the search field.
        edit_searchmap.requestFocus();

        btn_current_pos.setOnClickListener(this);
        btn_destination.setOnClickListener(this);
        btn_more_hotel.setOnClickListener(this);
        edit_searchmap.setOnClickListener(this);
        txt_clear_edit.setOnClickListener(this);

        // Slides the hint in; onAnimationEnd later slides it out and hides it.
        Animation slideAnim = AnimationUtils.loadAnimation(this, R.anim.push_down);
        slideAnim.setAnimationListener(this);
        txt_set_dest.startAnimation(slideAnim);

    }

    private void initTitle() {
        View view = findViewById(R.id.inc_hotel_searchresult_map);
        btn_back = (Button) view.findViewById(R.id.btn_left);
        btn_list = (Button) view.findViewById(R.id.btn_right);
        txt_title = (TextView) view.findViewById(R.id.txt_title);

        btn_back.setText(R.string.title_btn_back);
        btn_list.setText(R.string.title_btn_list);

        btn_back.setOnClickListener(this);
        btn_list.setOnClickListener(this);
    }

    private void initData() {
        // The title shows the searched city, or a generic label when there is none.
        if (searchInfo != null && searchInfo.city != null && searchInfo.city.length() > 0) {
            txt_title.setText(searchInfo.city);
        } else {
            txt_title.setText("搜索结果");
        }
    }

    // 初始化覆盖层
    private void initMapLocationOverLay() {
        m_mapOverlay = new MapLocationOverLay(m_mapview);
        m_mapOverlay.setHotelList(m_mapLocations);
        // Type 1 tells the overlay to treat these entries as hotels.
        m_mapOverlay.setType(1);// 酒店

        // A tapped marker is passed to performMapLocSelected, whose true result is returned to the
        // overlay.
        m_mapOverlay.setOnMapLocationClickListenner(new OnMapLocationClickListener() {
            @Override
            public boolean onClick(Hotel maplocation) {
                return performMapLocSelected(maplocation);
            }
        });

    }

    private boolean performMapLocSelected(Hotel maplocation) {
        // Stored so the detail button in onClick knows which hotel to open.
        this.m_curMapLocation = maplocation;
        initPopView(maplocation);
        m_popview.setVisibility(View.VISIBLE);
        // Anchors the popup 30 pixels above the marker: the marker's geo point is projected to
        // screen pixels, y is reduced by 30 (upward), and the pixel is converted back to a geo
        // point for the layout.
        MapView.LayoutParams geoLP = (MapView.LayoutParams) m_popview.getLayoutParams();
        int lat = (int) (UiUtils.str2double(maplocation.latitude) * 1E6);
        int lng = (int) (UiUtils.str2double(maplocation.longitude) * 1E6);
        GeoPoint p = UiUtils.offSetToAdd(new GeoPoint(lat, lng));
        Point screenPoint = new Point();
        m_mapview.getProjection().toPixels(p, screenPoint);
        screenPoint.y -= 30;
        geoLP.point = m_mapview.getProjection().fromPixels(screenPoint.x, screenPoint.y);
        m_mapview.postInvalidate();
        return true;
    }

    /**
     * Each touch first hides the popup. When the gesture detector reports the event handled, the
     * listener passes it to the map itself and returns true, so the framework does not deliver it
     * twice. When it returns false, the framework calls the map's own onTouchEvent. Either way the
     * map receives every event once.
     */
    private void initMapView() {
        m_mapview.setFocusable(true);
        m_mapview.setClickable(true);
        m_mapview.setFocusableInTouchMode(true);
        setZoomLevel(false);
        m_mapview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (m_popview != null) {
                    m_popview.setVisibility(View.GONE);
                }
                boolean result = false;
                if (gestureDetector.onTouchEvent(event)) {
                    m_mapview.onTouchEvent(event);
                    result = true;
                }
                return result;
            }
        });
        // The overlay must be added after initMapLocationOverLay has created it.
        m_mapview.getOverlays().add(m_mapOverlay);
        m_popview = View.inflate(this, R.layout.map_popview, null);
        int screenWidth = UiUtils.getScreenWidth(this) / 2;
        // The popup starts with no geo point and stays hidden until a marker is tapped;
        // bottom-center gravity puts its lower edge on the point.
        m_mapview.addView(m_popview, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                null, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        m_mapview.setBuiltInZoomControls(true);
    }

    private void initPopView(Hotel maplocation) {
        // Looked up again on every selection; the button and row are kept in fields because
        // onClick identifies them by reference.
        TextView txt_hotelname = (TextView) m_popview.findViewById(R.id.mappop_note);
        btn_action = (ImageButton) m_popview.findViewById(R.id.mappop_action);
        lin_hotel = (LinearLayout) m_popview.findViewById(R.id.lin_hotel);

        txt_hotelname.setText(maplocation.hotelName);
        btn_action.setOnClickListener(this);
        lin_hotel.setOnClickListener(this);
    }

    /**
     * 初始化PopuptWindow
     */
    protected void initPopuptWindow() {
        // 获取自定义布局文件的视图
        LayoutInflater.from(this);
        // The popup fills the screen and takes focus so the search field can receive keyboard
        // input.
        View popupView = getLayoutInflater().inflate(R.layout.popupwin_search_map, null);
        // 创建PopupWindow实例
        popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setFocusable(true);
        // 设置点击窗口外边窗口消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // These views belong to the newest popup; each call to this method replaces the previous
        // references.
        edit_search = (EditText) popupView.findViewById(R.id.edit_search);
        imgBtn_search = (ImageButton) popupView.findViewById(R.id.imgbtn_search);
        listview_history = (ListView) popupView.findViewById(R.id.listview);

        edit_search.requestFocus();

        imgBtn_search.setOnClickListener(this);
    }

    /**
     * 填充数据
     */
    private void initPopUpData() {
        // Item positions index into this same list when a history entry is tapped.
        historyList = hotelEngine.getSearchHistory();
        historyAdapter = new HistoryAdapter(this);
        historyAdapter.setStrList(historyList);
        listview_history.setAdapter(historyAdapter);
        listview_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry is used as the keyword. Unlike the search button, this path
                // neither adds a history entry nor sends sort.
                String histtoryItem = historyList.get(position);
                edit_searchmap.setText(histtoryItem);

                String key = "&startDate=" + searchInfo.startDate;
                key += "&endDate=" + searchInfo.endDate;
                if (searchInfo.city != null && searchInfo.city.length() > 0) {
                    key += "&city=" + searchInfo.city;
                } else {
                    key += "&city=" + SResources.LOCATIONCITY;
                }
                try {
                    key += "&addressKey=" + URLEncoder.encode(histtoryItem.trim(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return;
                }
                // 关闭弹出窗口
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                hotelEngine.searchDes(key, HotelSearchResultMap.this);
            }
        });
    }

    private void showSearchListDialog() {
        // An empty result shows a message instead of the dialog.
        if ((addressList != null) && (addressList.size() < 1)) {
            Toast.makeText(this, "未找到相关目的地信息", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("选择目的地");
            searchDesAdapter.setHotelList(addressList);
            builder.setAdapter(searchDesAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saves the SResources destination as it stands when an item is picked; the
                    // clear button later writes these values back.
                    des_lat = SResources.des_lat;
                    des_lng = SResources.des_lng;
                    des_geoPoint = SResources.des_geoPoint;

                    // A new destination starts mode-2 paging from page 1.
                    mNextPage_des = 1;
                    mResultCount_des = 0;
                    isEnd_des = false;

                    Hotel address = addressList.get(which);
                    // 周边搜索
                    searchDes = new SearchInfo();
                    searchDes.city = searchInfo.city;
                    searchDes.startDate = searchInfo.startDate;
                    searchDes.endDate = searchInfo.endDate;
                    searchDes.lat = address.latitude;
                    searchDes.lon = address.longitude;
                    if (UiUtils.str2int(searchInfo.distance) < 0) {
                        searchDes.distance = "10";
                    }

                    // The shown list is cleared before the request.
                    // type_search switches to 2 so paging and list switching follow searchDes.
                    m_mapLocations.clear();
                    hotelEngine.searchHotelMap(searchDes, mNextPage_des, HotelSearchResultMap.this, true);
                    SResources.type_search = 2;
                }
            });
            builder.show();
        }
    }

    /**
     * Assigned in onCreate and again in onResume; onPause relies on it being set.
     */
    private MitazaApplication app;

    // 启动百度地图
    @Override
    protected void onResume() {
        super.onResume();
        app = (MitazaApplication) this.getApplication();
        if (app.mBMapMan != null) {
            // The shared map manager runs only while this screen is in the foreground and is
            // stopped again in onPause.
            app.mBMapMan.start();
        }
        initEngine();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (app.mBMapMan != null) {
            app.mBMapMan.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so the engine no longer posts results to a destroyed screen.
        hotelEngine.removeObserver("hotelResultMap");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // pushUpAnim is null only when the first push_down animation ends. The hint then stays for
        // 5000 ms, push_up plays, and when that ends pushUpAnim is set, so this branch hides the
        // hint instead.
        if ((pushUpAnim == null) && (pushUpAnim != animation)) {
            // 加延迟
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pushUpAnim = AnimationUtils.loadAnimation(HotelSearchResultMap.this, R.anim.push_up);
                    pushUpAnim.setAnimationListener(HotelSearchResultMap.this);
                    txt_set_dest.startAnimation(pushUpAnim);
                }
            }, 5000L);
        } else {
            txt_set_dest.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    // 屏幕缩放控制
    private void setZoomLevel(boolean isAniTo) {
        // Fits a box around the destination and every hotel, centers on the destination, and keeps
        // the zoom between MAP_STREET and 16; with no destination it only sets zoom 15 and leaves
        // the center.
        if (SResources.des_geoPoint != null) {
            int min_lat = SResources.des_geoPoint.getLatitudeE6();
            int max_lat = SResources.des_geoPoint.getLatitudeE6();
            int min_lng = SResources.des_geoPoint.getLongitudeE6();
            int max_lng = SResources.des_geoPoint.getLongitudeE6();

            // Example: destination latitude 30000000 and hotels at 30010000 and 29995000 give min
            // 29995000 and max 30010000, a span of 15000 microdegrees, padded by 10% to 16500.
            int size = m_mapLocations.size();
            for (int i = 0; i < size; i++) {
                Hotel hotel = m_mapLocations.get(i);
                int lat = (int) (UiUtils.str2double(hotel.latitude) * 1E6);
                int lng = (int) (UiUtils.str2double(hotel.longitude) * 1E6);

                if (lat < min_lat) {
                    min_lat = lat;
                }
                if (lat > max_lat) {
                    max_lat = lat;
                }
                if (lng < min_lng) {
                    min_lng = lng;
                }
                if (lng > max_lng) {
                    max_lng = lng;
                }
            }

            int latdis = Math.abs(max_lat - min_lat);
            int lngdis = Math.abs(max_lng - min_lng);

            m_mapview.getController().zoomToSpan((int) (latdis * 1.1), (int) (lngdis * 1.1));
            GeoPoint center = null;

            if (SResources.des_geoPoint != null) {
                center = UiUtils.offSetToAdd(SResources.des_geoPoint);
            } else {
                if (m_mapLocations != null && m_mapLocations.size() > 0) {
                    int lat = (int) (UiUtils.str2double(m_mapLocations.get(0).latitude) * 1E6);
                    int lng = (int) (UiUtils.str2double(m_mapLocations.get(0).longitude) * 1E6);
                    center = UiUtils.offSetToAdd(new GeoPoint(lat, lng));
                }
            }
            // The center is set at once; when isAniTo is true (from refreshMap) it is also
            // animated to, and initMapView passes false.
            m_mapview.getController().setCenter(center);
            if (isAniTo) {
                m_mapview.getController().animateTo(center);
            }
            m_mapview.invalidate();
            // Reads the zoom that zoomToSpan chose and clamps it, so a very wide or very tight box
            // still gives a usable street-level view.
            m_mapZoomLevel = m_mapview.getZoomLevel();
            if (m_mapZoomLevel < MAP_STREET) {
                m_mapZoomLevel = MAP_STREET;
                m_mapview.getController().setZoom(m_mapZoomLevel);
            } else if (m_mapZoomLevel > 16) {
                m_mapZoomLevel = 16;
                m_mapview.getController().setZoom(m_mapZoomLevel);
            }
        } else {
            m_mapview.getController().setZoom(15);
        }

    }

    /**
     * Used by the map's touch listener. Only onSingleTapUp reports handling, so single taps are
     * forwarded to the map by that listener, and the framework handles the other events.
     */
    final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        // 长按地图设为目的地并搜索周边酒店
        @Override
        public void onLongPress(MotionEvent e) {

            // The pressed pixel is converted to a geo point, passed through UiUtils.offSetToLower,
            // and stored globally in degrees; e.g. a latitudeE6 of 30250000 becomes "30.25".
            float x = e.getX();
            float y = e.getY();
            GeoPoint newPointDes = UiUtils.offSetToLower(m_mapview.getProjection().fromPixels((int) x, (int) y));
            SResources.des_lat = String.valueOf(newPointDes.getLatitudeE6() / 1E6);
            SResources.des_lng = String.valueOf(newPointDes.getLongitudeE6() / 1E6);
            SResources.des_geoPoint = newPointDes;
            // Same reset and mode switch as picking from the dialog, but star and price are sent
            // as "-1". The local des_* fields are not updated, so the clear button restores the
            // last dialog pick, not this point.
            mNextPage_des = 1;
            mResultCount_des = 0;
            isEnd_des = false;
            // 周边搜索
            searchDes = new SearchInfo();
            searchDes.city = searchInfo.city;
            searchDes.startDate = searchInfo.startDate;
            searchDes.endDate = searchInfo.endDate;
            searchDes.star = "-1";
            searchDes.price = "-1";
            searchDes.lat = String.valueOf(newPointDes.getLatitudeE6() / 1E6);
            searchDes.lon = String.valueOf(newPointDes.getLongitudeE6() / 1E6);
            if (UiUtils.str2int(searchInfo.distance) < 0) {
                searchDes.distance = "10";
            }

            m_mapLocations.clear();
            hotelEngine.searchHotelMap(searchDes, mNextPage_des, HotelSearchResultMap.this, true);
            SResources.type_search = 2;

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

    });

}
