/*
 * Collects the booking details for one hotel room order and asks the hotel engine whether the
 * booking needs a guarantee. The room, hotel and dates arrive as intent extras, and the contact
 * name and phone are prefilled from the "OrderUserInfo" preferences. Each room gets one editable
 * guest row, and rooms and rows stay equal in number. Submitting checks the inputs, fills the
 * shared Orders object, sends the vouch request and saves the contact details. The reply reaches
 * the Handler, which opens either the confirm screen or the guarantee screen with that Orders
 * object.
 */
package mitaza.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mitaza.entity.GuestInfo;
import mitaza.entity.Hotel;
import mitaza.entity.Orders;
import mitaza.entity.Room;
import mitaza.entity.VouchInfo;
import mitaza.entity.YidaoCity;
import mitaza.functionEngine.HotelEngine;
import mitaza.res.SResources;

public class HotelOrder extends Activity implements View.OnClickListener {
	/**
	 * Guest rows in the same order as their views in lin_other_guest_group, so removing from the
	 * end of the list matches removing the last view.
	 */
	private List<Guest>mGuestList;
	private Room room;
	/**
	 * Starts at 1 and is kept equal to the number of guest rows once initData has run.
	 */
	private int roomNum=1;
	/**
	 * Maps each item container id to its second-label view, filled by initItem; a lookup for an id
	 * that initItem has not set up yet returns null.
	 */
	private Map<Integer, TextView>mViewMap;
	private Button btn_back, btn_right,btn_submit;
	private LinearLayout lin_other_guest,lin_other_guest_group;
	private TextView txt_title;
	private String city;
	private String hotelName, hotelAddress, inDate, outDate,hotelId;
	private Orders orders;
	private VouchInfo vouchInfo;
	/**
	 * Index of the guest row that is waiting for a contact pick; it is also used as that pick's
	 * request code.
	 */
	private int guestPos;
	private List<YidaoCity>yidaoCityList;
	private HotelEngine hotelEngine;
	/**
	 * Becomes true when the engine's yidao city list holds the current city; it is forwarded to
	 * whichever screen comes next.
	 */
	private boolean isShowYidaoService=false;
	private static final int RESULT_NAME=11;
	private SharedPreferences preferences;
	private Integer mHour ;
	private Integer mMinute;
	private Integer eHour;
	private Integer eMinute;
	private String startTime;
	private String endTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_order);
		preferences=getSharedPreferences("OrderUserInfo", MODE_PRIVATE);
		mViewMap = new HashMap<Integer, TextView>();
		orders = new Orders();
		vouchInfo = new VouchInfo();
		hotelEngine=new HotelEngine(this);
		mHour=SResources.MHOUR;
		mMinute=SResources.MMINUTE;
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			hotelName = bundle.getString("hotelname");
			hotelAddress = bundle.getString("hotelAddress");
			inDate = bundle.getString("inDate");
			outDate = bundle.getString("outDate");
			hotelId=bundle.getString("hotelId");
			room=bundle.getParcelable("room");
			city=bundle.getString("city");
		}
		// A Room that is not null keeps orders.room and later field reads from failing when the
		// extra is missing.
		if(room==null){
			room=new Room();
		}
		// initControl must run before initData, because addGuest in initData uses the guest
		// layouts looked up here.
		initControl();
		initEngine();
		// The handler's city check reads this field, so it takes the engine's cityList reference
		// before the city request is made.
		yidaoCityList=hotelEngine.cityList;
		hotelEngine.getYidaoCity();
		initData();

	}
	private void initEngine() {
		if(hotelEngine==null){
			hotelEngine=new HotelEngine(this);
		}
		// Engine replies under this key go to the handler until onDestroy removes the observer.
		hotelEngine.setObserver("hotelIsVouch", handler);
	}
	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}else if(v.getId()==R.id.order_rooms){
			// Item index 0..4 maps to 1..5 rooms through item+1.
			final CharSequence[] items = new CharSequence[]{"1间", "2间", "3间", "4间", "5间"};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	int newRoomNum=item+1;
			    	mViewMap.get(R.id.order_rooms).setText(String.valueOf(newRoomNum));
			    	// Guest rows follow the room count. For example, going from 2 rooms to "5间"
			    	// (item 4) adds 3 rows, going back to "1间" then removes 4 rows from the end,
			    	// and choosing the same count changes nothing.
			    	if(newRoomNum-roomNum>0){
			    		addGuest(newRoomNum-roomNum);
			    		roomNum=newRoomNum;
			    	}else if(newRoomNum-roomNum<0){
			    		delGuest(roomNum-newRoomNum);
			    		roomNum=newRoomNum;
			    	}
			    }
			});
			builder.show();	
		}else if(v.getId()==R.id.order_times){
			// Storing the current time in the static SResources fields makes the picker open at
			// the last chosen time, including on later visits to this screen.
			SResources.MHOUR=mHour;
			SResources.MMINUTE=mMinute;
			new TimePickerDialog(this ,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							 mHour=hourOfDay;
						     mMinute=minute;
						     String mMinuteView;
						     if(mMinute<10){
						    	 mMinuteView="0"+String.valueOf(mMinute);
						     }else{
						    	 mMinuteView=String.valueOf(mMinute);
						     }
							 startTime=String.valueOf(mHour)+":"+mMinuteView;
						     // The arrival window ends three hours after the start and wraps past
						     // midnight, so 22:05 gives "22:05~1:05". Only minutes are
						     // zero-padded.
						     endTime=String.valueOf((mHour+3)%24)+":"+mMinuteView;
							 mViewMap.get(R.id.order_times).setText(startTime+"~"+endTime);
						}
					},
					SResources.MHOUR ,SResources.MMINUTE , true).show();
		}else if(v==btn_submit){
			String guestName=mViewMap.get(R.id.order_guest_name).getText().toString();
			String guestPhone=mViewMap.get(R.id.order_mobile).getText().toString();
			// getText().toString() does not return null, so in practice only the empty check
			// decides.
			if (guestName == null || guestName.length() < 1) {
				Toast.makeText(HotelOrder.this, "请输入联系人姓名",Toast.LENGTH_SHORT).show();
				return;
			}
			if (guestPhone == null || guestPhone.length() < 1) {
				Toast.makeText(HotelOrder.this, "请输入联系电话",Toast.LENGTH_SHORT).show();
				return;
			}
			GuestInfo guestInfo = new GuestInfo();
			guestInfo.guestName = guestName;
			guestInfo.guestPhone = guestPhone;
			// inTime holds the displayed "start~end" text, not separate hour values.
			orders.inTime=mViewMap.get(R.id.order_times).getText().toString();
			Hotel hotelOrder = new Hotel();
			hotelOrder.hotelName = hotelName;
			hotelOrder.hotelId=hotelId;
			hotelOrder.addressDes = hotelAddress;
			
			orders.hotel = hotelOrder;
			orders.room = room;
			orders.checkinDate = inDate;
			orders.checkoutDate = outDate;
			orders.guest=guestInfo;
			orders.roomCount=roomNum;
			// Each guest row must have a name. The first empty row shows a toast and stops the
			// submit before any request is made, with one message for a single row and another for
			// several.
			if(roomNum>0&&mGuestList!=null&&mGuestList.size()>0){
				int otherGuestNum=mGuestList.size();
				List<GuestInfo>otherGuestList=new ArrayList<GuestInfo>();
				for(int i=0;i<otherGuestNum;i++){
					String name = mGuestList.get(i).edit.getText().toString();
					if (name == null || name.length() < 1) {
						if(otherGuestNum==1){
							Toast.makeText(HotelOrder.this, "请输入入住人姓名",Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(HotelOrder.this,"入住人数必须与房间数一致，请继续输入",Toast.LENGTH_SHORT).show();
						}
						return;
					}
					GuestInfo mInfo = new GuestInfo();
					mInfo.guestName = name;
					otherGuestList.add(mInfo);
				}
				orders.guestList=otherGuestList;
			}
			// The vouch result comes back as MSGWHAT_ISVOUCH in the handler. The contact details
			// are saved whatever that result is, so setUserInfo prefills them next time.
			hotelEngine.getVouchInfo(this, orders);
			hotelEngine.getYidaoCity();
			SharedPreferences.Editor editor=preferences.edit();
			editor.putString("guestName", guestName);
			editor.putString("guestPhone", guestPhone);
			editor.commit();
		}else if(v.getId()==R.id.order_guest_name){
			Intent intent=new Intent();
			intent.setClass(HotelOrder.this, Contact.class);
			// The result lands in onActivityResult under RESULT_NAME.
			this.startActivityForResult(intent, RESULT_NAME);
		}
		// This runs after the if chain on every click and matches the clicked view against each
		// guest row. The row index becomes the request code, and guestPos remembers it.
		for(int i=0;i<mGuestList.size();i++){
			if(v==mGuestList.get(i).getView()){
				guestPos=i;
				Intent intent=new Intent();
				intent.setClass(HotelOrder.this, Contact.class);
				this.startActivityForResult(intent, i);
			}
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked contact rewrites the name item. It also rewrites the phone item when the
		// contact has a phone, through initItem, which replaces the mViewMap entry.
		if(requestCode==RESULT_NAME&&resultCode==RESULT_OK){
			Bundle bundle=data.getExtras();
			if(bundle!=null){
				String guestName=bundle.getString("guestName");
				String guestPhone=bundle.getString("guestPhone");
				initItem(R.id.order_guest_name, true, true, "姓　　名:", guestName, R.drawable.bg_reservation_selector);
				if(guestPhone!=null&&guestPhone.length()>0){
					initItem(R.id.order_mobile, true, false, "手机号码:", guestPhone, R.drawable.lin_sort_bottom_selector);
				}
			}
		}
		// Puts the picked name into the guest row chosen in onClick.
		if(requestCode==guestPos&&resultCode==RESULT_OK){
			Bundle bundle=data.getExtras();
			if(bundle!=null){
				String guestName=bundle.getString("guestName");
				Guest guest=mGuestList.get(guestPos);
				guest.edit.setText(guestName);
			}
		}
	}
	// 初始化控件
	private void initControl() {
		initTitle();
		lin_other_guest=(LinearLayout)findViewById(R.id.lin_other_guest);
		lin_other_guest_group=(LinearLayout)findViewById(R.id.lin_other_guest_group);
		btn_submit=(Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

	}

	/**
	 * Fills the shared title bar: a back button wired to onClick, a hidden right button and the
	 * reservation title.
	 */
	private void initTitle() {
		View v = findViewById(R.id.inc_hotel_order);
		btn_back = (Button) v.findViewById(R.id.btn_left);
		btn_right = (Button) v.findViewById(R.id.btn_right);
		txt_title = (TextView) v.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText(R.string.title_txt_reservation);
		btn_back.setOnClickListener(this);
	}

	// 初始化数据
	private void initData() {
		// Same formatting as the picker callback, so the first window shown matches what a pick
		// would produce, e.g. 9 and 5 give "9:05~12:05".
		String mMinuteView=mMinute<10?"0"+mMinute:String.valueOf(mMinute);
		startTime=mHour+":"+mMinuteView;
		endTime=String.valueOf((mHour+3)%24)+":"+mMinuteView;
		initItem(R.id.order_rooms, true, true, "预定房间数", "1",
				R.drawable.lin_sort_top_selector);
		initItem(R.id.order_times, true, true, "预计抵达时间", startTime+"~"+endTime,
				R.drawable.lin_exit_selector);
		setUserInfo();
		// Creates the single guest row for the initial count of one room.
		addGuest(roomNum);

	}

	/**
	 * Labels an item row from its firstlabel and secondlabel children. Clickable rows get the
	 * selector background and send clicks to onClick, and other rows hide their arrow icon. The
	 * content view is stored under the row id.
	 */
	private void initItem(int id, boolean isVisibility, boolean isClick,
			String title, String content, int lin_selecter) {
		View view = findViewById(id);
		if (!isVisibility) {
			view.setVisibility(View.GONE);
		}
		TextView txt_title = (TextView) view.findViewById(R.id.firstlabel);
		TextView txt_content = (TextView) view.findViewById(R.id.secondlabel);
		ImageView img = (ImageView) view.findViewById(R.id.icon);
		if (!isClick && img != null) {
			img.setVisibility(View.INVISIBLE);
		}
		if (isClick) {
			view.setOnClickListener(this);
			view.setBackgroundResource(lin_selecter);
		}
		txt_title.setText(title);
		txt_content.setText(content);
		mViewMap.put(id, txt_content);
	}
	/**
	 * Prefills the contact from preferences, or empty text when nothing was saved. The casts in
	 * setEnableEdit require both second labels to be EditText.
	 */
	private void setUserInfo(){
		String name=preferences.getString("guestName", "");
		String phone=preferences.getString("guestPhone", "");
		initItem(R.id.order_guest_name, true, true, "姓　　名:", name, R.drawable.bg_reservation_selector);
		initItem(R.id.order_mobile, true, false, "手机号码:", phone, R.drawable.lin_sort_bottom_selector);
		setEnableEdit(R.id.order_guest_name, "必填");
		setEnableEdit(R.id.order_mobile, "必填");
	}
	private void setEnableEdit(int id, String hint) {
		EditText edit = (EditText) mViewMap.get(id);
		edit.setHint(hint);
		edit.clearFocus();
	}

	/**
	 * One guest row: the inflated layout_guestinfo view and its name field. Clicking the row
	 * reaches the activity's onClick, which matches it by getView().
	 */
	class Guest {
		public View parent;
		public EditText edit;

		private EditText initItem(View guest, String title, String hint) {
			TextView titleText = (TextView) guest.findViewById(R.id.firstlabel);
			EditText editText = (EditText) guest.findViewById(R.id.secondlabel);
			ImageView img_line=(ImageView)guest.findViewById(R.id.img_line);
			titleText.setText(title);
			editText.setHint(hint);
			guest.setOnClickListener(HotelOrder.this);
			guest.setBackgroundResource(R.drawable.bg_reservation_selector);
			img_line.setVisibility(View.VISIBLE);
			return editText;
		}

		public void init(View guest) {
			parent = guest;
			edit = initItem(this.parent, "姓　　名:", "必填");

		}
		public View getView(){
			return parent;
		}
	}
	/**
	 * isVouch 0 opens the confirm screen and 1 opens the guarantee screen along with the vouch
	 * details. Any other value opens nothing. A yidao city reply sets the flag when any city name
	 * equals the booking city.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==HotelEngine.MSGWHAT_ISVOUCH){
				vouchInfo=hotelEngine.vouch;
				if(vouchInfo.isVouch==0){
					Intent intent=new Intent();
					intent.setClass(HotelOrder.this, HotelOrderConfirm.class);
					intent.putExtra("order", orders);
					intent.putExtra("isShowYidaoService", isShowYidaoService);
					startActivity(intent);
					
				}else if(vouchInfo.isVouch==1){
					Intent intent=new Intent();
					intent.setClass(HotelOrder.this, HotelGuarantee.class);
					intent.putExtra("order", orders);
					intent.putExtra("isShowYidaoService", isShowYidaoService);
					intent.putExtra("vouchInfo", vouchInfo);
					startActivity(intent);
				}
			}else if(msg.what==HotelEngine.MSGWHAT_GET_YIDAO_CITY){
				if(yidaoCityList!=null&&yidaoCityList.size()>0){
					for(YidaoCity yidaoCity:yidaoCityList){
						if(yidaoCity.cityName.equals(city)){
							isShowYidaoService=true;
							break;
						}
					}
				}
			}
		}
	};
	/**
	 * A num of zero or less adds no rows. The guest section is shown only when rows are actually
	 * added.
	 */
	public void addGuest(int num) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(mGuestList==null)mGuestList=new ArrayList<HotelOrder.Guest>();
		if(num>0 && lin_other_guest.getVisibility()==View.GONE){
			lin_other_guest.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < num; i++) {
			View view = inflater.inflate(R.layout.layout_guestinfo, null);
			Guest mGuest=new Guest();
			mGuest.init(view);
			mGuestList.add(mGuest);
			lin_other_guest_group.addView(view);
		}
	}

	/**
	 * Removes rows from the end and hides the section once none remain; delNum must not exceed the
	 * current row count.
	 */
	private void delGuest(int delNum){
		for(int i=0;i<delNum;i++){
			Guest guest=mGuestList.remove(mGuestList.size()-1);
			lin_other_guest_group.removeView(guest.parent);
		}
		if(mGuestList.size()==0){
			lin_other_guest.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the engine from sending further replies to this handler.
		hotelEngine.removeObserver("hotelIsVouch");
	}
	
}
