/*
 * Shows a read-only profile from the static mUserInfo, with a title-bar button that opens
 * MyInfoEditActivity. An optional "username" extra hides the mobile row; the passed value is used
 * for nothing else. On each resume the fields are reloaded from the application's current user,
 * but only when mUserInfo was already set, so an edit shows up on return.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mitaza.control.MBottomBar;
import mitaza.entity.UserInfo;

/**
 * 个人资料
 */
public class MyInformationActivity extends Activity implements View.OnClickListener {

	private Button btn_back, btn_edit;
	private ImageView img_avatar, img_mobileline;
	private TextView txt_account, txt_nickname, txt_count, txt_mobile,
			txt_gender, txt_birthday, txt_hometown, txt_mail, txt_instr,
			txt_data_integrity, txt_title;
	private LinearLayout lin_mobile;
	private UserInfo userInfo;
	/**
	 * Static and shared: initData shows nothing until other code sets it, and onDestroy of a closing
	 * screen clears it.
	 */
	public static UserInfo mUserInfo;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinformation);

		// 获取传入的用户名
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Only checked for null in initControl, to decide whether the mobile row is shown.
			username = bundle.getString("username");
		}
		// initControl must come first, because initData fills the views it looks up.
		initControl();
		initData();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) { // 返回
			finish();
		} else if (v == btn_edit) { // 修改个人资料
			Intent intent = new Intent();
			intent.setClass(this, MyInfoEditActivity.class);
			// No result is expected; onResume reloads the data when the editor closes.
			startActivity(intent);
		}
	}

	private void initControl() {
		initTitle();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		if (mb != null) {
			mb.setParent(MBottomBar.MYCENTER, true);
		}

		// Looks up txt_title again in the whole layout, replacing the reference initTitle stored.
		// The title initData sets goes to the first view with that id.
		txt_title = (TextView) findViewById(R.id.txt_title);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		txt_account = (TextView) findViewById(R.id.txt_account);
		txt_nickname = (TextView) findViewById(R.id.txt_nickname);
		txt_count = (TextView) findViewById(R.id.txt_count);
		txt_mobile = (TextView) findViewById(R.id.txt_mobile);
		txt_gender = (TextView) findViewById(R.id.txt_gender);
		txt_birthday = (TextView) findViewById(R.id.txt_birthday);
		txt_hometown = (TextView) findViewById(R.id.txt_hometown);
		txt_mail = (TextView) findViewById(R.id.txt_mail);
		txt_instr = (TextView) findViewById(R.id.txt_instr);
		txt_data_integrity = (TextView) findViewById(R.id.txt_data_integrity);
		lin_mobile = (LinearLayout) findViewById(R.id.lin_mobile);
		img_mobileline = (ImageView) findViewById(R.id.img_mobileline);
		
		// When a username is passed in, the mobile row and its divider are hidden; otherwise both
		// are shown.
		if(username != null) {
			// 传入了用户名时隐藏手机号
			lin_mobile.setVisibility(View.GONE);
			img_mobileline.setVisibility(View.GONE);
		} else {
			lin_mobile.setVisibility(View.VISIBLE);
			img_mobileline.setVisibility(View.VISIBLE);
		}
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_my_info);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_edit = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);

		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_profile);
		btn_edit.setText(R.string.title_btn_edit);

		btn_back.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
	}

	public void initData() {
		// Leaves every field blank when no user has been set.
		if (mUserInfo != null) {
			txt_title.setText("我的资料");
			txt_account.setText(mUserInfo.getUsername());
			txt_nickname.setText(mUserInfo.getNickname());
			txt_count.setText(mUserInfo.getScore());
			txt_mobile.setText(mUserInfo.getMobile());
			txt_gender.setText(mUserInfo.getGender());
			txt_birthday.setText(mUserInfo.getBirthday());
			txt_hometown.setText(mUserInfo.getCity());
			txt_mail.setText(mUserInfo.getEmail());
			txt_instr.setText(mUserInfo.getNote());
			// Shows the completeness value with a percent sign, for example 80 becomes "80%".
			txt_data_integrity.setText(mUserInfo.getComplete() + "%");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes only when a user was already shown. A screen opened with mUserInfo null stays
		// empty even after resuming.
		if (mUserInfo != null) {
			mUserInfo = ((MitazaApplication) getApplication()).getUserInfo();
			initData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared when the screen closes, so the next one opened starts empty until it is set
		// again; a screen recreated, as on rotation, keeps it.
		if (isFinishing()) {
			mUserInfo = null;
		}
	}
}
