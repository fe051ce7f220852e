/*
 * Confirmation screen shown after an order has been posted. Its title bar back button closes it,
 * and both the title home button and the confirm button start HotelHomeAct.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 类描述：依道订单提交成功显示界面
 */
public class YidaoSubSuc extends Activity implements View.OnClickListener{
	
	private Button btn_back;
	private Button btn_home;
	private TextView txt_title;
	
	private Button btn_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yidao_suc);
		
		initControl();
	}

	@Override
	public void onClick(View v) {
		if(v == btn_back){
			finish();
		}else if(v ==btn_home || v == btn_sure){
			Intent intent = new Intent();
			intent.setClass(YidaoSubSuc.this, HotelHomeAct.class);
			startActivity(intent);
		}
	}
	
	private void initControl() {
		
		initTitle();
		
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
	}


	private void initTitle() {
		// The title views are looked up inside the included inc_yidao_suc view. The ids btn_left,
		// btn_right and txt_title are the same ones YidaoService looks up inside its own include.
		View view = findViewById(R.id.inc_yidao_suc);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_home = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		
		btn_back.setText(R.string.title_btn_back);
		btn_home.setText(R.string.title_btn_home);
		txt_title.setText(R.string.title_txt_submitSuc);
		
		btn_back.setOnClickListener(this);
		btn_home.setOnClickListener(this);
	}

}
