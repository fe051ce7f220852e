/*
 * Bottom tab bar whose five entries open the app's main screens. The constructors inflate the bar
 * layout and wire each entry. The hosting screen then calls setParent with one of the tab
 * constants, which marks its own tab selected and decides how later clicks navigate. A click on
 * home always returns to the home screen. Any other tab, unless the bar sits on that tab's own
 * parent screen, first returns to home when the host isn't home and then opens the chosen screen
 * on top.
 */
package mitaza.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import mitaza.act.FineHotelAct;
import mitaza.act.HotelHomeAct;
import mitaza.act.MoreAct;
import mitaza.act.MyCenterAct;
import mitaza.act.R;
import mitaza.act.SpecialHomeAct;

/**
 * 底部菜单控件
 *
 */
public class MBottomBar extends LinearLayout implements View.OnClickListener{

	public static final int HOME=1;
	public static final int FINE=2;
	public static final int SPECIALS=3;
	public static final int MYCENTER=4;
	public static final int MORE=5;

	/**
	 * Both keep their defaults (false, 0) until setParent runs; parent 0 matches no tab, so every
	 * tab click then first returns to home.
	 */
	private boolean mIsParent = false;
	private int m_parentId;
	private Map<Integer, View> mViewMap;

	private Context m_context;
	public MBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.m_context = context;
		this.setStaticTransformationsEnabled(true);
		init();
	}

	public MBottomBar(Context context) {
		super(context);
		this.m_context = context;
		this.setStaticTransformationsEnabled(true);
		init();
	}
	
	public void setParent(int parentId, boolean isParent) {
		this.m_parentId = parentId;
		this.mIsParent = isParent;

		// Selects the tab's icon, not its container, so the icon's selector drawable shows the
		// state; an id outside 1 to 5 selects nothing.
		if(m_parentId==HOME){
			mViewMap.get(R.id.inc_menu_home).setSelected(true);
		}else if(m_parentId==FINE){
			mViewMap.get(R.id.inc_menu_fine).setSelected(true);
		}else if(m_parentId==SPECIALS){
			mViewMap.get(R.id.inc_menu_specials).setSelected(true);
		}else if(m_parentId==MYCENTER){
			mViewMap.get(R.id.inc_menu_mycenter).setSelected(true);
		}else if(m_parentId==MORE){
			mViewMap.get(R.id.inc_menu_more).setSelected(true);
		}

	}
	
	private void init() {
		this.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	
       
		View bottombarView=LayoutInflater.from(m_context).inflate(R.layout.buttombar,null);
		// The layout must be attached before initItem runs, because initItem finds each entry
		// through this view's findViewById.
		this.addView(bottombarView,lp);
		mViewMap = new HashMap<Integer, View>();
		initItem(R.id.inc_menu_home, "酒店预订", R.drawable.menu_hotel_selector);
		initItem(R.id.inc_menu_fine, "精品酒店", R.drawable.menu_fine_selector);
		initItem(R.id.inc_menu_specials, "特惠专场", R.drawable.menu_special_selector);
		initItem(R.id.inc_menu_mycenter, "个人中心", R.drawable.menu_center_selector);
		initItem(R.id.inc_menu_more, "更多", R.drawable.menu_more_selector);
	}

	/**
	 * Each id names an included entry holding its own txt_title and img_icon; the click listener
	 * goes on the whole entry, while only the icon is stored for setParent.
	 */
	private void initItem(int id, String str, int imgSrc) {
		View localView = findViewById(id);
		TextView txt_name = (TextView) localView.findViewById(R.id.txt_title);
		ImageView img_icon = (ImageView) localView.findViewById(R.id.img_icon);
		img_icon.setImageResource(imgSrc);
		txt_name.setText(str);
		localView.setOnClickListener(this);
		mViewMap.put(id, img_icon);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.inc_menu_home){  
			Intent intent=new Intent();
			intent.setClass(m_context, HotelHomeAct.class);
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing home screen forward and closes the
			// screens above it instead of stacking another home.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			m_context.startActivity(intent);
		}else if(v.getId()==R.id.inc_menu_fine){

			// Does nothing when the bar belongs to the fine-hotel parent screen itself; with
			// isParent false the same screen is opened again.
			if(!(mIsParent && m_parentId == FINE)) {
				//不是当前页面，先打开首页页面
				if(m_parentId!=HOME){
					Intent intent = new Intent();
					intent.setClass(m_context, HotelHomeAct.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					m_context.startActivity(intent);
				}
				Intent intent= new Intent();
				intent.setClass(m_context, FineHotelAct.class);
				m_context.startActivity(intent);
			}

		}else if(v.getId()==R.id.inc_menu_specials){

			if(!(mIsParent && m_parentId == SPECIALS)) {

				//不是当前页面，先打开首页页面
				if(m_parentId!=HOME){
					Intent intent = new Intent();
					intent.setClass(m_context, HotelHomeAct.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					m_context.startActivity(intent);

				}

				Intent intent= new Intent();
				intent.setClass(m_context, SpecialHomeAct.class);
				m_context.startActivity(intent);
			}

		}else if(v.getId()==R.id.inc_menu_mycenter){
			if(!(mIsParent && m_parentId == MYCENTER)) {

				//不是当前页面，先打开首页页面
				if(m_parentId!=HOME){
					Intent intent = new Intent();
					intent.setClass(m_context, HotelHomeAct.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					m_context.startActivity(intent);

				}

				Intent intent= new Intent();
				intent.setClass(m_context, MyCenterAct.class);
				m_context.startActivity(intent);
			}

		}else if(v.getId()==R.id.inc_menu_more){
			if(!(mIsParent && m_parentId == MORE)) {
				//不是当前页面，先打开首页页面
				if(m_parentId!=HOME){
					Intent intent = new Intent();
					intent.setClass(m_context, HotelHomeAct.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					m_context.startActivity(intent);
				}

				Intent intent= new Intent();
				intent.setClass(m_context, MoreAct.class);
				m_context.startActivity(intent);
			}

		}
	}


}
