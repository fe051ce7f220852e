/*
 * Shows the guarantee terms and the total price for an order being booked, and requires a credit
 * card before moving on to order confirmation. The order, the guarantee info and the
 * isShowYidaoService flag arrive as launch extras. initData writes the computed total into the
 * order, and a card chosen in CreditList comes back through onActivityResult. Submit then forwards
 * the order, the card and the flag to HotelOrderConfirm.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import mitaza.entity.Credit;
import mitaza.entity.Orders;
import mitaza.entity.Room;
import mitaza.entity.VouchInfo;
import mitaza.tools.UiUtils;

/**
 * 酒店担保说明
 */

public class HotelGuarantee extends Activity implements View.OnClickListener {

	/**
	 * Request code for the CreditList screen, checked in onActivityResult.
	 */
	private final static int RESULT_CREDIT = 1;// 选择信用卡
	private Button btn_back, btn_submit, btn_right;
	private LinearLayout lin_credit, lin_bank;
	private TextView txt_title, txt_condition, txt_price, txt_name, txt_bank_num, txt_bank;
	/**
	 * Placeholder text shown until a card is chosen. It is then hidden in favour of the bank
	 * details block.
	 */
	private TextView txt_credit;//没预存卡显示txt

	private VouchInfo vouchInfo; // 担保返回信息
	private Orders orders;
	private Credit credit;
	private boolean isShowYidaoService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_guarantee);
		// These defaults are replaced only when extras exist. getParcelable returns null for an
		// absent key, which initData's vouchInfo check allows for.
		orders = new Orders();
		vouchInfo = new VouchInfo();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orders = (Orders) bundle.getParcelable("order");
			vouchInfo = (VouchInfo) bundle.getParcelable("vouchInfo");
			isShowYidaoService = bundle.getBoolean("isShowYidaoService");
		}
		initControl();
		initData();
	}

	@Override
	public void onClick(View view) {
		if (view == btn_back) {
			finish();
		} 
		else if(view == btn_right){
			Intent intent = new Intent();
			intent.setClass(this, HotelHomeAct.class);
			startActivity(intent);
		}
		else if (view == lin_credit) {
			Intent intent = new Intent();
			intent.setClass(this, CreditList.class);
			intent.putExtra("type", 0);
			startActivityForResult(intent, RESULT_CREDIT);
		}
		else if(view == btn_submit){
			// credit is set only by onActivityResult, so submitting stays blocked until CreditList
			// returns a card.
			if(credit == null){
				Toast.makeText(this, "请选择信用卡", Toast.LENGTH_SHORT).show();
			}
			else{
				Intent intent = new Intent();
				intent.setClass(this, HotelOrderConfirm.class);
				intent.putExtra("order", orders);
				intent.putExtra("credit", credit);
				intent.putExtra("isShowYidaoService", isShowYidaoService);
				startActivity(intent);
			}
		}
	}

	/** 选择信用卡返回 **/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_CREDIT && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if(bundle != null){
				// A newly returned card replaces any earlier choice, and its details are shown in
				// the bank block.
				credit = (Credit)bundle.getParcelable("credit");
				if(credit != null){
					lin_bank.setVisibility(View.VISIBLE);
					txt_credit.setVisibility(View.GONE);
					txt_bank_num.setText(UiUtils.changeStr(credit.bankNum));
					txt_name.setText(credit.people);
					txt_bank.setText(credit.bank);
				}
			}
		}
	}

	private void initControl() {
		initTitle();
		txt_price = (TextView) findViewById(R.id.txt_price);
		txt_condition = (TextView) findViewById(R.id.txt_condition);
		txt_credit = (TextView) findViewById(R.id.txt_credit);
		lin_credit = (LinearLayout) findViewById(R.id.lin_credit);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		lin_bank = (LinearLayout) findViewById(R.id.lin_bank);
		txt_bank_num = (TextView) findViewById(R.id.txt_bank_num);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_bank = (TextView) findViewById(R.id.txt_bank);
		// The bank block starts hidden and appears only after a card is returned.
		lin_bank.setVisibility(View.GONE);
		lin_credit.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_hotel_guarantee);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_guarantee);
		btn_right.setText(R.string.title_btn_home);
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	private void initData() {
		if(vouchInfo != null){
			double price;
			Room room = orders.room;
			/** 有总价时按总价计算，否则按单价 **/
			if(room.totalPrice != null && room.totalPrice.length() > 0){
				// Either price is multiplied by roomCount. For example, "298.5" with 2 rooms gives
				// 597, stored as "597.00" and shown as ￥597.00.
				price = UiUtils.str2double(room.totalPrice) * orders.roomCount;
			}
			else{
				price = UiUtils.str2double(room.price) * orders.roomCount;
			}
			// "####.00" always gives two decimals and no grouping, and values below 1 get no
			// leading zero: 0.5 formats as ".50". The result is stored on the order, and that
			// stored value is what HotelOrderConfirm later receives.
			orders.totalPrice = new DecimalFormat("####.00").format(price);
			txt_price.setText("￥"+orders.totalPrice);
			// The guarantee conditions text is shown exactly as it arrived in the launch extras.
			txt_condition.setText(vouchInfo.description);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
