/*
 * Lets the user confirm a hotel order: it fills the guest name, phone and hotel fields from the
 * "order" parcelable, shows agreement text taken from the shared HotelEngine, and offers three
 * radio options whose index is kept in type. On submit it either returns the chosen index to its
 * caller or, for scanType 2, posts the edited order through the engine. The engine reports back
 * through the handler registered under "yidaoservice". A posted order opens YidaoSubSuc, and an
 * info reply shows the first agreement string. onDestroy removes that observer.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import mitaza.entity.Orders;
import mitaza.functionEngine.HotelEngine;

/**
 * 类描述：提交依道订单
 */
public class YidaoService extends Activity implements View.OnClickListener{

	private Button btn_back;
	private Button btn_right;
	private Button btn_submit;
	private TextView txt_title;   
	private TextView txt_yidao_content;  //协议条约
	private EditText edit_concact;  //住客姓名
	private EditText edit_phone;
	private TextView txt_hotelname;  //酒店名称和地址
	private TextView txt_hoteladdress;
	
	private RadioGroup radioGroup_hotel;
	private RadioButton[] radioBtn_hotel;
	/**
	 * Index 0–2 of the checked radio button. It starts at 0 in initData and is updated by the
	 * group's change listener.
	 */
	private int type;
	
	private String[] content;
	private Orders order;
	/**
	 * Read from the "scanType" extra and decides what submit does. Without extras it stays 0, and
	 * then submit does nothing.
	 */
	private int scanType;
	
	private HotelEngine hotelEngine;
	
	/**
	 * 接收引擎Handler传过来的消息，进行相应处理
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == HotelEngine.MSGWHAT_POST_YIDAO){//提交依道订单
				Intent intent = new Intent();
				intent.setClass(YidaoService.this, YidaoSubSuc.class);
				startActivity(intent);
			}else if(msg.what == HotelEngine.MSGWHAT_GET_YIDAO_INFO){//获取依道协议内容
				// Only the first element of the engine's yidaoInfo array is shown.
				content = hotelEngine.yidaoInfo;
				txt_yidao_content.setText(content[0]);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.yidao_service);
		
		// The engine is taken from the application object, so it is shared with other screens;
		// initEngine builds a new one only when this returns null.
		hotelEngine = ((MitazaApplication) getApplication()).getHotelEngine();
		
		content = new String[2];
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			order = bundle.getParcelable("order");
			scanType = bundle.getInt("scanType");
		}
		
		initControl();
		// initEngine runs before getYidaoInfo so the handler is already registered if the engine
		// answers with a message.
		initEngine();
		hotelEngine.getYidaoInfo();
		// This reads whatever yidaoInfo holds right after the request. If the result comes as
		// MSGWHAT_GET_YIDAO_INFO, the handler also sets the text.
		content = hotelEngine.yidaoInfo;
		// initData must run last: it needs the radio buttons found in initControl and the order
		// read from the extras.
		initData();
	}
	
	private void initEngine(){
		if(hotelEngine == null){
			hotelEngine = new HotelEngine(this);
		}
		// The key "yidaoservice" must match the one removed in onDestroy.
		hotelEngine.setObserver("yidaoservice", handler);
	}

	@Override
	public void onClick(View v) {
		if(v == btn_back){
			finish();
		}else if(v == btn_right){
			Intent intent = new Intent();
			intent.setClass(this, HotelHomeAct.class);
			this.startActivity(intent);
		}else if(v == btn_submit){
			// scanType 1 returns RESULT_OK with the selected type index to the caller. scanType 2
			// posts the order with it and with the guest name and phone as edited here.
			if(scanType == 1){
				Intent intent = new Intent();
				intent.putExtra("type", type);
				this.setResult(RESULT_OK, intent);
				finish();
			}else if(scanType ==2){
				order.guest.guestName = edit_concact.getText().toString();
				order.guest.guestPhone = edit_phone.getText().toString();
				hotelEngine.postYidao(order,type,true);
			}
		}
		
	}
	
	private void initControl() {
		
		initTitle();
		
		txt_yidao_content = (TextView) findViewById(R.id.txt_yidao_content);
		edit_concact = (EditText) findViewById(R.id.edit_concact);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		
		txt_hotelname = (TextView) findViewById(R.id.txt_hotelname);
		txt_hoteladdress = (TextView) findViewById(R.id.txt_hoteladdress);
		
		
		radioGroup_hotel = (RadioGroup) findViewById(R.id.radioGroup_hotel);
		
		// The order of ids in this array defines the type index: radioBtn_hotel_0 is 0,
		// radioBtn_hotel_2 is 2.
		radioBtn_hotel = new RadioButton[3];
		int[] id_hotel = new int[]{R.id.radioBtn_hotel_0,R.id.radioBtn_hotel_1,R.id.radioBtn_hotel_2};
		for(int i=0; i<3; i++){
			radioBtn_hotel[i] = (RadioButton) findViewById(id_hotel[i]);
		}
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_yidao);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		
		btn_back.setText(R.string.title_btn_back);
		btn_right.setText(R.string.title_btn_home);
		txt_title.setText(R.string.title_txt_yidao);
		
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	

	private void initData() {
		
		type = 0;
		// The button is checked before the listener is attached, so type is set to 0 directly
		// rather than through the listener.
		radioBtn_hotel[type].setChecked(true);
		radioGroup_hotel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This maps checkedId back to an array index; for example, checking
				// radioBtn_hotel_1 sets type to 1. An id outside the array leaves type unchanged.
				for(int i=0;i<3;i++){
					if(radioBtn_hotel[i].getId() == checkedId){
						type = i;
						break;
					}
				}
			}
		});
		
		edit_concact.setText(order.guest.guestName);
		edit_phone.setText(order.guest.guestPhone);
		
		txt_hotelname.setText(order.hotel.hotelName);
		txt_hoteladdress.setText(order.hotel.addressDes);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hotelEngine.removeObserver("yidaoservice");
	}

}
