/*
 * Shows one order, received as the Parcelable "order" extra, as labeled rows, and lets the user
 * cancel it through MyCenterEngine. When the handler registered under "myCenterOrder" gets the
 * cancel result, a dialog appears. Its OK button marks the order 已取消 locally, updates the status
 * row and hides the cancel button. Both the back button and the back key return the order,
 * possibly changed, to the caller with RESULT_OK. The handler is registered in onCreate and each
 * onResume, and removed in onPause and onDestroy.
 */
package mitaza.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mitaza.entity.GuestInfo;
import mitaza.entity.Orders;
import mitaza.entity.Room;
import mitaza.functionEngine.MyCenterEngine;
import mitaza.tools.UiUtils;

public class MyOrderInfo extends Activity implements View.OnClickListener {
	
	private Button btn_back,btn_cancel,btn_right;
	private TextView txt_title;
	private Orders order;
	/**
	 * Maps each row's view id to the row filled by initItem, so initData can later show or hide
	 * the cancel-deadline row.
	 */
	private Map<Integer, View> mViewMap;
	private MyCenterEngine myEngine;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MyCenterEngine.MSGWHAT_CANCEL_ORDER:	// 订单取消成功
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(MyOrderInfo.this);
					mBuilder.setMessage("订单取消成功")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The order changes only locally, and only when the user taps OK
								// on the success dialog, not when the message arrives.
								order.orderState = "已取消";
								initItem(R.id.order_status, "订单状态：", order.orderState);
								btn_cancel.setVisibility(View.GONE);
								dialog.dismiss();
							}
						}).create().show();
					break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_orderinfo);
		myEngine = ((MitazaApplication)getApplication()).getMyCenterEngine();
		mViewMap = new HashMap<Integer, View>();
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			order = bundle.getParcelable("order");
		}
		
		initEngine();
		initControl();
		initData();
	}
	
	private void initEngine() {
		if(myEngine == null) {
			myEngine = new MyCenterEngine(this);
		}
		myEngine.setObserver("myCenterOrder", handler);
	}
	
	@Override
	public void onClick(View v) {
		if(v == btn_back) {			// 返回
			// This button and the back key hand the possibly updated order back to the caller.
			Intent intent = new Intent();
			intent.setClass(MyOrderInfo.this, MyCenterList.class);
			intent.putExtra("order", order);
			setResult(RESULT_OK, intent);
			finish();
		} else if(v == btn_cancel) {	// 取消订单
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setTitle(R.string.app_name)
					.setMessage("取消订单后您将无法入住该酒店，确认要取消吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The result returns to the handler as MSGWHAT_CANCEL_ORDER.
							myEngine.cancelOrders(order.orderId, MyOrderInfo.this);
							dialog.dismiss();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create().show();
		}
	}
	
	private void initControl() {
		initTitle();
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
	}
	
	private void initTitle() {
		View view = findViewById(R.id.inc_my_orderinfo);
		btn_back = (Button)view.findViewById(R.id.btn_left);
		btn_right = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		
		btn_back.setText(R.string.title_btn_back);
		// INVISIBLE rather than GONE, so the empty button still takes its space and the title
		// stays in place.
		btn_right.setVisibility(View.INVISIBLE);
		txt_title.setText(R.string.title_txt_orderinfo);
		
		btn_back.setOnClickListener(this);
	}
	
	private void initData() {
		if(order != null) {
			Room room = order.room;
			List<GuestInfo> infoList = order.guestList;
			// Guest names are joined with ';' and no trailing separator; guests A and B give
			// "A;B". No guests give an empty string.
			String people = "";
			if(infoList != null && infoList.size() > 0) {
				for(int i = 0; i < infoList.size(); i++) {
					people += infoList.get(i).guestName;
					if(i + 1 != infoList.size()) {
						people += ";";
					}
				}
			}
			
			// The int cast truncates the price: a parsed 358.8 shows as "￥358".
			int price = (int) UiUtils.str2double(order.totalPrice);
			String roomStyle = room.roomStyle;
			// A non-empty rate plan name is appended, so "Deluxe" with plan "Breakfast" becomes
			// "Deluxe-Breakfast".
			if(room.ratePlanName != null && room.ratePlanName.length() > 0)
				roomStyle += "-" + room.ratePlanName;
			
			initItem(R.id.order_num, "订  单  号：", order.orderId);
			initItem(R.id.order_status, "订单状态：", order.orderState);
			initItem(R.id.order_date, "预订日期：", order.orderDate);
			initItem(R.id.order_price, "订单总额：", "￥" + price);
			initItem(R.id.order_pay, "付款方式：", "前台自付");
			initItem(R.id.order_hotel_name, "酒店名称：", order.hotel.hotelName);
			initItem(R.id.order_hotel_address, "酒店地址：", order.hotel.addressDes);
			initItem(R.id.order_checkin, "入住日期：", order.checkinDate);
			initItem(R.id.order_checkout, "离店日期：", order.checkoutDate);
			initItem(R.id.order_checktime, "到店时间：", order.inTime);
			initItem(R.id.order_roomstyle, "入住房型：", roomStyle);
			initItem(R.id.order_roomcount, "预订间数：", order.roomCount + "间");
			initItem(R.id.order_lastCanelTime, "最晚确定时间：", order.cancelDeadline);
			initItem(R.id.order_people, "入  住  人：", people);
			initItem(R.id.order_contact, "联  系  人：", order.guest.guestName);
			initItem(R.id.order_phone, "手　　机：", order.guest.guestPhone);
			
			// isDef 1 hides the cancel button; any other value shows it.
			if(order.isDef == 1) {
				btn_cancel.setVisibility(View.GONE);
			} else {
				btn_cancel.setVisibility(View.VISIBLE);
			}
			// Relies on initItem having stored the deadline row just above. A value of 0 hides it,
			// 1 shows it, and any other value leaves the layout's default.
			if(order.isHasVouchRule == 0) {
				mViewMap.get(R.id.order_lastCanelTime).setVisibility(View.GONE);
			} else if(order.isHasVouchRule == 1) {
				mViewMap.get(R.id.order_lastCanelTime).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 设置订单每项数据
	 * @param id
	 * @param title
	 * @param content
	 */
	private void initItem(int id, String title, String content) {
		// Each row is an included layout with its own txt_title and txt_content children; calling
		// again for the same id overwrites the text.
		View itemView = findViewById(id);
		TextView txt_title = (TextView)itemView.findViewById(R.id.txt_title);
		TextView txt_content = (TextView)itemView.findViewById(R.id.txt_content);
		txt_title.setText(title);
		txt_content.setText(content);
		mViewMap.put(id, itemView);
	}
	
	@Override
	public void onBackPressed() {
		// Sends the back key through the back button's path, so the order is returned in both
		// cases.
		onClick(btn_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the handler for "myCenterOrder"; onResume sets it again.
		myEngine.removeObserver("myCenterOrder");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myEngine.removeObserver("myCenterOrder");
	}
}
