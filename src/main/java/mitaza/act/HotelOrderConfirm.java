/*
 * Shows a read-only summary of the order passed in from the previous screen, computes its total
 * price and submits it through the hotel engine. The engine's reply to the submit arrives at the
 * Handler. If the yidao checkbox is ticked, the Handler also posts the yidao service with the type
 * chosen on the YidaoService screen, then opens the success screen. The yidao section is shown
 * only when the caller reported that the city offers it.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import mitaza.entity.Credit;
import mitaza.entity.GuestInfo;
import mitaza.entity.Orders;
import mitaza.entity.Room;
import mitaza.functionEngine.HotelEngine;
import mitaza.tools.UiUtils;

public class HotelOrderConfirm extends Activity implements View.OnClickListener {
	private Button btn_back, btn_right, btn_submit;
	private TextView txt_title;
	private Orders order;
	private Credit credit;
	private HotelEngine hotelEngine;
	private LinearLayout lin_yidao,lin_yidaoservice;
	private static final int RESULT_ISCHECKED = 1;
	private CheckBox checkbox;
	private boolean isChecked = false;
	private int yidaoType;
	private boolean isShowYidaoService=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_order_confirm);
		hotelEngine=new HotelEngine(this);
		credit = new Credit();
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			// getParcelable returns null for a missing extra, so without a "credit" extra the
			// Credit created above is replaced by null.
			order = bundle.getParcelable("order");
			credit=bundle.getParcelable("credit");
			isShowYidaoService=bundle.getBoolean("isShowYidaoService");
		}
		// The application's shared engine replaces the one just created. initEngine makes a new
		// one only if the shared engine is null.
		hotelEngine =((MitazaApplication) this.getApplication()).getHotelEngine();
		initEngine();
		initControl();
		initData();
	}
	private void initEngine() {
		if(hotelEngine==null){
			hotelEngine=new HotelEngine(this);
		}
		// Submit replies go to the handler under this key until onDestroy removes it.
		hotelEngine.setObserver("hotelOrder", handler);
	}
	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_submit) {
			isChecked = checkbox.isChecked();
			// Success is handled in the handler through MSGWHAT_POST_ORDER.
			hotelEngine.submitOrder(order,credit,this);
		} else if (v == lin_yidao) {
			Intent intent = new Intent();
			intent.setClass(this, YidaoService.class);
			intent.putExtra("scanType", 1);
			intent.putExtra("order", order);
			// A RESULT_OK return ticks the checkbox and records the chosen yidao type.
			startActivityForResult(intent, RESULT_ISCHECKED);
		}
	}

	// 初始化控件
	private void initControl() {
		initTitle();
		btn_submit = (Button) findViewById(R.id.btn_submit);
		lin_yidao = (LinearLayout) findViewById(R.id.lin_yidao);
		checkbox = (CheckBox) findViewById(R.id.chexkbox);
		lin_yidaoservice=(LinearLayout)findViewById(R.id.lin_yidaoservice);
		btn_submit.setOnClickListener(this);
		lin_yidao.setOnClickListener(this);
	}

	private void initTitle() {
		View v = findViewById(R.id.inc_hotel_order_confirm);
		btn_back = (Button) v.findViewById(R.id.btn_left);
		btn_right = (Button) v.findViewById(R.id.btn_right);
		txt_title = (TextView) v.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText(R.string.title_txt_orderconfrim);
		btn_back.setOnClickListener(this);
	}

	// 初始化数据
	private void initData() {
		if(isShowYidaoService){
			lin_yidaoservice.setVisibility(View.VISIBLE);
		}else{
			lin_yidaoservice.setVisibility(View.GONE);
		}
		if (order != null) {
			Room mRoom = order.room;
			double totalPrice;
			// The room's totalPrice string is preferred over price and multiplied by the room
			// count, so "350" with 2 rooms gives 700. The result is written back into
			// order.totalPrice so later screens receive it.
			if (mRoom.totalPrice != null && mRoom.totalPrice.length() > 0) {
				totalPrice = UiUtils.str2double(mRoom.totalPrice)
						* order.roomCount;
			} else {
				totalPrice = UiUtils.str2double(mRoom.price)
						* order.roomCount;
			}
			// The pattern always gives two decimals and no leading zero below one: 700 becomes
			// "700.00" and 0.5 becomes ".50".
			DecimalFormat df = new DecimalFormat("####.00");
			String price = df.format(totalPrice);
			order.totalPrice = String.valueOf(price);
			List<GuestInfo> guestList = order.guestList;
			String guestName = "";
			// Guest names are joined with ';' and no trailing separator, e.g. "A;B".
			if (guestList != null && guestList.size() > 0) {
				for (int i = 0; i < guestList.size(); i++) {
					guestName += guestList.get(i).guestName;
					if ((i + 1) != guestList.size()) {
						guestName += ";";
					}
				}
			}
			initItem(R.id.order_price, "房价合计：", "￥"+price);
			initItem(R.id.order_pay, "付款方式：", "前台自付");
			initItem(R.id.order_hotel_name, "酒店名称：",order.hotel.hotelName);
			initItem(R.id.order_hotel_address, "酒店地址：",order.hotel.addressDes);
			initItem(R.id.order_checkin, "入住日期：",order.checkinDate);
			initItem(R.id.order_checkout, "离店日期：", order.checkoutDate);
			initItem(R.id.order_checktime, "到店时间：", order.inTime);
			initItem(R.id.order_roomstyle, "入住房型：", mRoom.roomStyle);
			initItem(R.id.order_roomcount, "预订间数：", order.roomCount+"间");
			initItem(R.id.order_people, "入  住  人：", guestName);
			initItem(R.id.order_contact, "联  系  人：", order.guest.guestName);
			initItem(R.id.order_phone, "手　　机：", order.guest.guestPhone);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_ISCHECKED && resultCode == RESULT_OK) {
			checkbox.setChecked(true);
			// A missing "type" extra leaves the type at 0.
			yidaoType = data.getIntExtra("type", 0);
		}
	}

	/**
	 * Fills one summary row through its txt_title and txt_content children.
	 */
	private void initItem(int id, String title, String content) {
		View view = findViewById(id);
		TextView titleText = (TextView) view.findViewById(R.id.txt_title);
		TextView contentText = (TextView) view.findViewById(R.id.txt_content);
		titleText.setText(title);
		contentText.setText(content);
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==HotelEngine.MSGWHAT_POST_ORDER){
				// The checkbox is read when the reply arrives, not when submit was pressed.
				if(checkbox.isChecked()){
					hotelEngine.postYidao(order, yidaoType, false);
				}
				Intent intent = new Intent();
				intent.setClass(HotelOrderConfirm.this, HotelOrderSuc.class);
				intent.putExtra("order", order);
				intent.putExtra("isShowYidaoService", isShowYidaoService);
				startActivity(intent);
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hotelEngine.removeObserver("hotelOrder");
	}
	
}
