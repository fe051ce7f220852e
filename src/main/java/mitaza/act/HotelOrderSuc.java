/*
 * Shows the order-submitted screen and, when the intent asks for it, an extra service offer for
 * the order it carries. A Handler is registered with the HotelEngine under the key
 * "hotelordersuc". When the engine sends MSGWHAT_POST_YIDAO, the offer panel is hidden and the
 * success panel is shown. The buttons go back, open HotelHomeAct, or open YidaoService with the
 * order.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mitaza.entity.Orders;
import mitaza.functionEngine.HotelEngine;

public class HotelOrderSuc extends Activity implements View.OnClickListener {
	private TextView txt_title;
	private TextView txt_phone;
	private Button btn_back;
	private Button btn_home;
	private Button btn_sure;
	private LinearLayout lin_yidao;
	private LinearLayout lin_yidao_suc;
	private LinearLayout lin_yidaoservice;
	private HotelEngine hotelEngine;

	private Orders order;
	private boolean isShowYidaoService = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_order_suc);

		hotelEngine = new HotelEngine(HotelOrderSuc.this);
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			order = (Orders) b.getParcelable("order");
			isShowYidaoService = b.getBoolean("isShowYidaoService");
		}
		// Takes the engine held by the application; initEngine builds a local one only when this
		// returns null.
		hotelEngine = ((MitazaApplication) getApplication()).getHotelEngine();

		// initControl has to run before initData, because initData sets the visibility of
		// lin_yidaoservice, which initControl looks up.
		initControl();
		initEngine();
		initData();
	}

	private void initEngine() {
		if (hotelEngine == null) {
			hotelEngine = new HotelEngine(HotelOrderSuc.this);
		}
		// The handler field is already set, since field initialisers run before onCreate;
		// onDestroy removes this key again.
		hotelEngine.setObserver("hotelordersuc", handler);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_home || v == btn_sure) {
			Intent intent = new Intent();
			intent.setClass(this, HotelHomeAct.class);
			startActivity(intent);
		} else if (v == lin_yidao) {
			Intent intent = new Intent();
			intent.setClass(this, YidaoService.class);
			// The order is null here when the intent carried no extras.
			intent.putExtra("scanType", 2);
			intent.putExtra("order", order);
			startActivity(intent);
		}

	}

	private void initControl() {
		initTitle();
		txt_phone = (TextView) findViewById(R.id.info);

		btn_sure = (Button) findViewById(R.id.btn_sure);
		lin_yidao = (LinearLayout) findViewById(R.id.lin_yidao);
		lin_yidaoservice = (LinearLayout) findViewById(R.id.lin_yidaoservice);
		lin_yidao_suc = (LinearLayout) findViewById(R.id.lin_yidao_suc);

		btn_sure.setOnClickListener(this);
		lin_yidao.setOnClickListener(this);

		// The success panel starts hidden and is shown only by the engine's MSGWHAT_POST_YIDAO
		// message.
		lin_yidao_suc.setVisibility(View.GONE);
	}

	private void initTitle() {
		View v = findViewById(R.id.inc_hotel_order_suc);
		btn_back = (Button) v.findViewById(R.id.btn_left);
		btn_home = (Button) v.findViewById(R.id.btn_right);
		txt_title = (TextView) v.findViewById(R.id.txt_title);

		btn_back.setText(R.string.title_btn_back);
		btn_home.setText(R.string.title_btn_home);
		txt_title.setText(R.string.title_txt_submitSuc);

		btn_back.setOnClickListener(this);
		btn_home.setOnClickListener(this);
	}

	private void initData() {
		// isShowYidaoService stays false when the intent has no extras, so the offer is hidden by
		// default.
		if (isShowYidaoService) {
			lin_yidaoservice.setVisibility(View.VISIBLE);
		} else {
			lin_yidaoservice.setVisibility(View.GONE);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only this message code is handled; the offer panel is swapped for the success panel,
			// and any other code is ignored.
			if (msg.what == HotelEngine.MSGWHAT_POST_YIDAO) {
				lin_yidao_suc.setVisibility(View.VISIBLE);
				lin_yidaoservice.setVisibility(View.GONE);
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// hotelEngine is non-null here because initEngine created one if the application returned
		// none.
		hotelEngine.removeObserver("hotelordersuc");
	}
}
