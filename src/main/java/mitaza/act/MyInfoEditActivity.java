/*
 * Lets the signed-in user edit their profile. The form is filled from the application's UserInfo.
 * A date dialog sets the birthday, and a bottom popup picks an avatar from the camera or the
 * gallery. Saves and avatar uploads go through MyCenterEngine, and the results come back to the
 * handler registered under "myCenterInfo". A saved edit shows a toast and closes the screen; an
 * uploaded avatar only shows a toast. The handler is registered in onCreate and in each onResume,
 * and removed in onPause and onDestroy, so it is attached only while the screen is in front.
 */
package mitaza.act;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import mitaza.control.MBottomBar;
import mitaza.engine.FileEngine;
import mitaza.entity.UserInfo;
import mitaza.functionEngine.MyCenterEngine;
import mitaza.tools.ImageUtils;
import mitaza.tools.UiUtils;

/**
 * 个人资料修改
 */
public class MyInfoEditActivity extends Activity implements View.OnClickListener {
	
	private Button btn_back,btn_save,btn_cancel;
	private Button btn_photo,btn_pic,btn1,btn2;
	private TextView txt_title,txt_birthday;
	private LinearLayout lin_avatar,lin_birthday;
	private ImageView img_avatar;
	private EditText edit_nickname,edit_mobile,edit_hometown,edit_mail,edit_instr;
	private RadioButton radioBtn_MM,radioBtn_GG,radioBtn_secrecy;
	private PopupWindow m_pop;
	private View m_view;
	private MyCenterEngine mEngine;
	/**
	 * Bytes of the last chosen avatar, ready for uploadAvatar: the raw gallery file, or the camera
	 * thumbnail compressed to JPEG.
	 */
	private byte[] m_PicBytes;
	private UserInfo mUserInfo;
	
	/**
	 * Matches any image type.
	 */
	public static final String MIME_TYPE_IMAGE = "image/*";
    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a gallery pick
     * from a camera shot.
     */
    public static final int IMAGE_LOCAL = 1;
    public static final int IMAGE_CAMERA = 2;
    
    private Bitmap pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinformationedit);
		// 获取用户信息
		mUserInfo = ((MitazaApplication)getApplication()).getUserInfo();
		// The application may hold no engine; initEngine then creates one for this screen.
		mEngine = ((MitazaApplication)getApplication()).getMyCenterEngine();
		
		initEngine();
		// initControl must run before initData, because initData writes into the views that
		// initControl looks up.
		initControl();
		initData();
	}
	
	/**
	 * Also called from onResume, to register the handler again after onPause removed it.
	 */
	private void initEngine() {
		if(mEngine == null) {
			mEngine = new MyCenterEngine(this);
		}
		mEngine.setObserver("myCenterInfo", handler);
	}
	
	/**
	 * Runs on the main thread, so it can show toasts and call finish directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MyCenterEngine.CMD_EDITUSERINFO:		// 资料修改成功
					Toast.makeText(MyInfoEditActivity.this, "用户资料修改成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case MyCenterEngine.CMD_UPLOADAVATAR:		// 头像上传成功
					Toast.makeText(MyInfoEditActivity.this, "用户头像上传成功", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		if(v == btn_back) {			// 返回
			finish();
		} else if(v == btn_save) {	// 保存修改
			// Builds a fresh UserInfo from the form rather than changing the shared one; only the
			// username is copied from the current user. Gender stays unset if no radio button is
			// checked.
			UserInfo editUser = new UserInfo();
			editUser.setUsername(mUserInfo.getUsername());
			editUser.setNickname(String.valueOf(edit_nickname.getText()));
			editUser.setMobile(String.valueOf(edit_mobile.getText()));
			if(radioBtn_MM.isChecked()) {
				editUser.setGender("女");
			} else if(radioBtn_GG.isChecked()) {
				editUser.setGender("男");
			} else if(radioBtn_secrecy.isChecked()) {
				editUser.setGender("保密");
			}
			String email = String.valueOf(edit_mail.getText());
			// An empty email is allowed. A non-empty one without '@' is refused and nothing is
			// sent; for example "abc" is refused and "a@b" passes.
			if(email != null && email.length() > 0 && email.indexOf("@") < 0) {
				Toast.makeText(this, "请输入正确的电子邮件地址", Toast.LENGTH_SHORT).show();
			} else {
				// Takes the label text as set by the date dialog, in the form yyyy-MM-dd.
				editUser.setBirthday(String.valueOf(txt_birthday.getText()));
				editUser.setCity(String.valueOf(edit_hometown.getText()));
				editUser.setEmail(email);
				editUser.setNote(String.valueOf(edit_instr.getText()));
				// Success arrives in the handler as CMD_EDITUSERINFO, which then closes the
				// screen.
				mEngine.editUserInfo(editUser, this);
			}
		} else if(v == lin_avatar) {	// 头像选择
			showPopview();
		} else if(v == lin_birthday) {		// 生日选择
			// "1990-05-07" gives year 1990, month 4, day 7. The month is lowered by one because
			// DatePickerDialog counts months from zero. Any text that does not split into three
			// parts opens the dialog on today's date.
			String[] bir = txt_birthday.getText().toString().split("-");
			int year,month,day;
			if(bir != null && bir.length == 3) {
				year = UiUtils.str2int(bir[0]);
				month = UiUtils.str2int(bir[1])- 1;
				day = UiUtils.str2int(bir[2]);
			} else {
				Calendar c = Calendar.getInstance();	//获取当前年月日
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
			}
			DatePickerDialog dpdialog = new DatePickerDialog(this,m_dateListener,year,month,day );
            dpdialog.show();
		} else if(v == btn_photo) {
			//相机
        	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        	// The camera returns only a small thumbnail, found in the "data" extra that
        	// onActivityResult reads. The popup is closed once the camera is launched.
        	startActivityForResult(intent, IMAGE_CAMERA);
        	if(m_pop != null && m_pop.isShowing()) {
				m_pop.dismiss();
			}
        } else if(v== btn_pic) {
        	//相册
        	Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
            getImage.addCategory(Intent.CATEGORY_OPENABLE);
            getImage.setType(MIME_TYPE_IMAGE);
            startActivityForResult(getImage, IMAGE_LOCAL);
            if(m_pop != null && m_pop.isShowing()) {
				m_pop.dismiss();
			}
        } else if(v == btn_cancel) {
        	if(m_pop != null && m_pop.isShowing()) {
				m_pop.dismiss();
			}
        }
	}
	
	
	/**
	 * Only the avatar and birthday rows get click listeners here; the popup buttons get theirs
	 * each time showPopview builds them.
	 */
	private void initControl() {
		initTitle();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
        if (mb != null) {
            mb.setParent(MBottomBar.MYCENTER, false);
        }
        lin_avatar = (LinearLayout) findViewById(R.id.lin_avatar);
        img_avatar = (ImageView) findViewById(R.id.img_avatar);
        edit_nickname = (EditText) findViewById(R.id.edit_nickname);
        edit_mobile = (EditText) findViewById(R.id.edit_mobile);
        radioBtn_MM = (RadioButton) findViewById(R.id.radioBtn_MM);
        radioBtn_GG = (RadioButton) findViewById(R.id.radioBtn_GG);
        radioBtn_secrecy = (RadioButton) findViewById(R.id.radioBtn_secrecy);
        lin_birthday = (LinearLayout) findViewById(R.id.lin_birthday);
        txt_birthday = (TextView) findViewById(R.id.txt_birthday);
        edit_hometown = (EditText) findViewById(R.id.edit_hometown);
        edit_mail = (EditText) findViewById(R.id.edit_mail);
        edit_instr = (EditText) findViewById(R.id.edit_instr);
        
        lin_avatar.setOnClickListener(this);
        lin_birthday.setOnClickListener(this);
	}
	
	private void initTitle() {
		View view = findViewById(R.id.inc_my_infoedit);
		btn_back = (Button)view.findViewById(R.id.btn_left);
		btn_save = (Button)view.findViewById(R.id.btn_right);
		txt_title = (TextView)view.findViewById(R.id.txt_title);
		
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_profile);
		btn_save.setText(R.string.title_btn_save);
		
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
    }
	
	/**
	 * Any gender other than "女" or "男" checks the 保密 button.
	 */
	private void initData() {
		if(mUserInfo != null) {
			edit_nickname.setText(mUserInfo.getNickname());
			edit_mobile.setText(mUserInfo.getMobile());
			if(mUserInfo.getGender().equals("女")) {
				radioBtn_MM.setChecked(true);
			} else if(mUserInfo.getGender().equals("男")) {
				radioBtn_GG.setChecked(true);
			} else { 
				radioBtn_secrecy.setChecked(true);
			}
			txt_birthday.setText(mUserInfo.getBirthday());
			edit_hometown.setText(mUserInfo.getCity());
			edit_mail.setText(mUserInfo.getEmail());
			edit_instr.setText(mUserInfo.getNote());
		}
	}
	
	
	/**
     * 底部弹出pop
     */
	private void showPopview() {
		// Inflates a new popup on each call and reassigns the button fields, so onClick compares
		// against the buttons of the latest popup.
		m_view = getLayoutInflater().inflate(R.layout.popup_more, null);
		m_pop = new PopupWindow(m_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		m_pop.setFocusable(true);
		m_pop.setAnimationStyle(R.style.PopupAnimation);
		// With focus set, a background lets a touch outside the popup or the back key dismiss it.
		m_pop.setBackgroundDrawable(new BitmapDrawable());
		m_pop.showAtLocation(img_avatar, Gravity.BOTTOM, 0, 0);
		
		btn_photo = (Button) m_view.findViewById(R.id.btn_more1);
		btn_pic = (Button) m_view.findViewById(R.id.btn_more2);
		btn1 = (Button) m_view.findViewById(R.id.btn_more3);
		btn2 = (Button) m_view.findViewById(R.id.btn_more4);
		btn_cancel = (Button) m_view.findViewById(R.id.btn_cancel);
		
		// The popup_more layout has four buttons; only the first two and cancel are used here.
		btn1.setVisibility(View.GONE);
		btn2.setVisibility(View.GONE);
		
		btn_photo.setOnClickListener(this);
		btn_pic.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		btn_photo.setText(getResources().getString(R.string.pop_photo));
		btn_pic.setText(getResources().getString(R.string.pop_pic));
	}
    
	/**
	 * Writes the picked date as yyyy-MM-dd with zero-padding and adds one to the zero-based month.
	 * For example, 2001, month 2, day 9 becomes "2001-03-09".
	 */
	private DatePickerDialog.OnDateSetListener m_dateListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			
			String str = new StringBuilder().append(year).toString();
			if((monthOfYear + 1) < 10) {
				str = new StringBuilder().append(str).append("-0").append(monthOfYear + 1).toString();
			} else {
				str = new StringBuilder().append(str).append("-").append(monthOfYear + 1).toString();
			}
			if(dayOfMonth < 10) {
				str = new StringBuilder().append(str).append("-0").append(dayOfMonth).toString();
			} else {
				str = new StringBuilder().append(str).append("-").append(dayOfMonth).toString();
			}
			txt_birthday.setText(str);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The picture is shown at once and uploaded; a failed read is only printed.
			try {
				// For a gallery pick, the content URI is resolved to a file path, the whole file
				// is read, and the bytes are decoded for display.
				if (requestCode == IMAGE_LOCAL) {
					m_PicBytes = FileEngine.readtobytes(ImageUtils.getRealPathFromURI(data.getData(), getContentResolver()));
					pic = BitmapFactory.decodeByteArray(m_PicBytes, 0, m_PicBytes.length);
				} else if (requestCode == IMAGE_CAMERA) {
					pic = (Bitmap) data.getExtras().get("data");
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// The thumbnail is compressed to JPEG at quality 90 so the camera path also
					// has bytes to upload.
					pic.compress(Bitmap.CompressFormat.JPEG, 90, out);
					m_PicBytes = out.toByteArray();
				}
				img_avatar.setImageBitmap(pic);
				// Success arrives in the handler as CMD_UPLOADAVATAR.
				mEngine.uploadAvatar(m_PicBytes, this);
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initEngine();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the handler registered under "myCenterInfo"; onResume sets it again.
		mEngine.removeObserver("myCenterInfo");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the handler again in case the screen is destroyed without going through onPause.
		mEngine.removeObserver("myCenterInfo");
	}
}
