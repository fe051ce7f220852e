/*
 * Lets the user enter a new credit card or edit an existing one, then writes it through DBCredit
 * and finishes with RESULT_OK. onCreate reads the optional "credit" Parcelable and int "type"
 * extras (0 add, 1 edit). initControl then wires the title bar and the six labelled rows into
 * mViewMap, and initData fills the rows either from the edited card or with defaults. The bank,
 * certificate type and validity rows open pickers that update bankid, typeid and the zero-based
 * mDisplayYear/mDisplayMonth pair, and onClick reads these back when the save button is pressed.
 */
package mitaza.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import mitaza.control.DateDialog;
import mitaza.db.DBCredit;
import mitaza.entity.Credit;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

/**
 * 常用信用卡信息新增与编辑类 用于新增、编辑
 */
public class CreditAdd extends Activity implements View.OnClickListener {
	private Button btn_back;
	private Button btn_right;
	private EditText edit_num;
	private TextView txt_title;
	// 存放所有要编辑的TextView信息
	private Map<Integer, TextView> mViewMap;
	// DB
	private DBCredit dbCredit;
	// 编辑的常信息
	private Credit creditEdit;
	// 类型 0－新增 1-编辑
	private int type;

	/**
	 * Text in the form year年month月, written only when a month is accepted in the date picker.
	 */
	private String dateStr;
	// 月份集
	private ArrayList<Integer> mMonthList;

	/**
	 * Year of the chosen validity date; together with mDisplayMonth it is what gets saved, not the
	 * date row's text.
	 */
	private int mDisplayYear; // 当前年
	/**
	 * Zero-based month as in Calendar.MONTH (0 to 11); it is saved plus one, so index 6 is stored
	 * as "7".
	 */
	private int mDisplayMonth; // 当前月

	// 银行
	private int bankid;
	// 证件类型
	private int typeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_add);
		// The map must exist before initControl, which fills it through initItem and then reads it
		// in setEnableEdit.
		mViewMap = new HashMap<Integer, TextView>();
		dbCredit = new DBCredit(this);

		// With no extras, type stays 0 and creditEdit stays null, so the screen opens in add mode.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			creditEdit = bundle.getParcelable("credit");
			type = bundle.getInt("type");
		}

		initControl();
		initData();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			this.finish();
		} else if (v == btn_right) {
			// 保存
			String banknum = mViewMap.get(R.id.inc_credit_num).getText()
					.toString();
			String typenum = mViewMap.get(R.id.inc_credit_certnum).getText()
					.toString();
			String people = mViewMap.get(R.id.inc_credit_people).getText()
					.toString();
			// 有效期（必填了）
			String validitydate = mViewMap.get(R.id.inc_credit_date).getText()
					.toString();

			// Checks run in order and only the first failing one is reported; the card number must
			// be 16 to 30 characters long, so a 15-digit entry stops at the second check.
			if (banknum == null || banknum.length() < 1) {
				Toast.makeText(this, "请输入卡号", Toast.LENGTH_SHORT).show();
				return;
			} else if (banknum != null && banknum.length() < 16
					|| banknum.length() > 30) {
				Toast.makeText(this, "请输入有效的银行卡号！", Toast.LENGTH_SHORT).show();
				return;
			} else if (validitydate == null || validitydate.length() < 1) {
				Toast.makeText(this, "请选择有效期", Toast.LENGTH_SHORT).show();
				return;
			} else if (people == null || people.length() < 1) {
				Toast.makeText(this, "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
				return;
			} else if (typenum == null || typenum.length() < 1) {
				Toast.makeText(this, "请输入证件号码", Toast.LENGTH_SHORT).show();
				return;
			}

			final Credit credit = new Credit();
			credit.bank = mViewMap.get(R.id.inc_credit_bank).getText()
					.toString();
			credit.bankId = bankid;
			credit.bankNum = banknum;
			// Validity comes from the picker fields rather than the date row's text, which only
			// has to be non-empty to pass the check above.
			credit.validityYear = String.valueOf(mDisplayYear);
			credit.validityMonth = String.valueOf(mDisplayMonth + 1);
			credit.verificationCode = edit_num.getText().toString();
			credit.documentType = mViewMap.get(R.id.inc_credit_cert).getText()
					.toString();
			credit.typeId = typeid;
			credit.people = people;
			credit.typeNum = typenum;
			// 新增
			if (type == 0) {
				// Type 0 inserts the card as a new record.
				dbCredit.saveToCredit(credit);
				Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			} else if (type == 1) {
				// 覆盖ID
				credit.id = creditEdit.id;
				dbCredit.updateToCredit(credit);
				Toast.makeText(this, "编辑成功", Toast.LENGTH_SHORT).show();
			}

			// 返回给列表
			// The empty intent is enough, because the list reloads from the database on RESULT_OK.
			setResult(RESULT_OK, new Intent());
			this.finish();
		} else if (v.getId() == R.id.inc_credit_bank) {
			// 银行
			showBank(mViewMap.get(R.id.inc_credit_bank));
		} else if (v.getId() == R.id.inc_credit_cert) {
			// 证件
			showCardType(mViewMap.get(R.id.inc_credit_cert));
		} else if (v.getId() == R.id.inc_credit_date) {
			// 有效期
			final DateDialog dialog = new DateDialog(this, R.style.dialog,
					mDisplayYear, mDisplayMonth);
			dialog.setMonthList(mMonthList);
			dialog.show();
			// The tap handler on the dialog's month grid decides whether a month is accepted and
			// when the dialog closes.
			GridView girdView = (GridView) dialog
					.findViewById(R.id.gridview_calender);
			girdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 先判断年份
					Calendar calendar = Calendar.getInstance();
					int curYear = calendar.get(Calendar.YEAR);
					int curMonth = calendar.get(Calendar.MONTH);
					// position indexes mMonthList, which holds 0 to 11, so it equals the
					// zero-based month; year is whatever year the dialog currently shows.
					int month = mMonthList.get(position);
					int year = dialog.getmDisplayYear();

					// 当年只能选当前月份以后的月份
					if (year != curYear || month > curMonth) {
						// Example: with curMonth 4, tapping month 4 of the current year does
						// nothing and the dialog stays open, while month 5 or any month of another
						// year is accepted.
						mDisplayMonth = month;
						mDisplayYear = year;
						StringBuilder builder = new StringBuilder();
						builder.append(mDisplayYear);
						builder.append("年");
						builder.append(mDisplayMonth + 1);
						builder.append("月");
						dateStr = builder.toString();
						// Month index 5 is shown as 6月, matching the one-based value saved later.
						mViewMap.get(R.id.inc_credit_date).setText(dateStr);
						dialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		// 初始title
		initTitle();

		// 验证码
		edit_num = (EditText) findViewById(R.id.edit_num);

		// Only rows passed true are clickable; onClick routes them by their include id, while the
		// other rows are typed into directly.
		initItem(R.id.inc_credit_bank, true, "发  卡  行:", "");
		initItem(R.id.inc_credit_num, false, "卡　　号:", "");
		// 有效期
		initItem(R.id.inc_credit_date, true, "有  效  期:", "请选择有效期");
		// 证件类型
		initItem(R.id.inc_credit_cert, true, "证件类型:", "");
		initItem(R.id.inc_credit_people, false, "持  卡  人:", "");
		initItem(R.id.inc_credit_certnum, false, "证件号码:", "");

		// setEnableEdit casts these rows' content views to EditText, so it must run after
		// initItem; only the card number row gets a numeric keyboard.
		setEnableEdit(R.id.inc_credit_num, "", true);
		setEnableEdit(R.id.inc_credit_people, "", false);
		setEnableEdit(R.id.inc_credit_certnum, "", false);

	}

	/**
	 * 初始数据
	 */
	private void initData() {
		// 初始月份
		mMonthList = new ArrayList<Integer>();
		// Twelve zero-based month indices, handed to the date dialog as its grid entries.
		for (int i = 0; i < 12; i++) {
			mMonthList.add(i);
		}
		// Edit mode needs both the passed card and type 1; otherwise the add defaults apply.
		if (creditEdit != null && type == 1) {
			txt_title.setText("编辑常用信用卡");
			bankid = creditEdit.bankId;
			typeid = creditEdit.typeId;
			// bankId and typeId index SResources.BANK and CARDTYPE, the same indices the pickers
			// store.
			mViewMap.get(R.id.inc_credit_bank).setText(
					SResources.BANK[creditEdit.bankId]);
			mViewMap.get(R.id.inc_credit_num).setText(creditEdit.bankNum);
			mDisplayYear = UiUtils.str2int(creditEdit.validityYear);

			// validityMonth is stored one-based, so subtracting 1 restores the Calendar month,
			// e.g. "7" becomes 6.
			mDisplayMonth = UiUtils.str2int(creditEdit.validityMonth) - 1;
			String str = new StringBuilder().append(mDisplayYear).append("年")
					.append(mDisplayMonth + 1).append("月").toString();
			mViewMap.get(R.id.inc_credit_date).setText(str);

			edit_num.setText(creditEdit.verificationCode);
			mViewMap.get(R.id.inc_credit_cert).setText(
					SResources.CARDTYPE[creditEdit.typeId]);
			mViewMap.get(R.id.inc_credit_people).setText(creditEdit.people);
			mViewMap.get(R.id.inc_credit_certnum).setText(creditEdit.typeNum);

		} else {
			txt_title.setText("新增常用信用卡");
			Calendar calendar = Calendar.getInstance();
			// The default validity is the month after the current one; adding to December (11)
			// rolls over to month 0 of the next year.
			calendar.add(Calendar.MONTH, 1);
			mDisplayYear = calendar.get(Calendar.YEAR);
			mDisplayMonth = calendar.get(Calendar.MONTH);

			// Index 0 matches the starting values of bankid and typeid, so an untouched picker
			// saves the name shown.
			mViewMap.get(R.id.inc_credit_bank).setText(SResources.BANK[0]);
			mViewMap.get(R.id.inc_credit_cert)
					.setText(SResources.CARDTYPE[0]);
		}
	}

	/**
	 * Each row is an included layout with its own txt_title label and txt_content field; the
	 * content view is keyed in mViewMap by the include id, which is also the id onClick sees for
	 * clickable rows.
	 */
	private void initItem(int id, boolean isClick, String title, String hint) {
		View view = findViewById(id);
		TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
		TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
		txt_title.setText(title);
		txt_content.setHint(hint);
		mViewMap.put(id, txt_content);
		if (isClick) {
			view.setOnClickListener(this);
		}
	}

	private void setEnableEdit(int viewId, String hint, boolean isNum) {
		EditText editText = (EditText) mViewMap.get(viewId);
		editText.setHint(hint);
		if (isNum) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		editText.clearFocus();
	}

	/**
	 * Binds the shared title bar; initData later replaces the title text depending on the mode.
	 */
	private void initTitle() {
		View view = findViewById(R.id.inc_credit_add);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);

		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_creditadd);
		btn_right.setText(R.string.title_btn_save);
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	/**
	 * which is the index into SResources.BANK and is kept in bankid for saving; cancelling leaves
	 * both the id and the row text unchanged.
	 */
	private void showBank(final TextView txt_bank) {
		new AlertDialog.Builder(this).setTitle("发卡行")
				.setSingleChoiceItems(SResources.BANK, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 选择的编码
								bankid = which;
								txt_bank.setText(SResources.BANK[which]);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	private void showCardType(final TextView txt_card) {
		new AlertDialog.Builder(this).setTitle("证件类型")
				.setSingleChoiceItems(SResources.CARDTYPE, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// As with the bank picker, the chosen index is kept for saving and
								// also selects the row text.
								typeid = which;
								txt_card.setText(SResources.CARDTYPE[which]);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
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
