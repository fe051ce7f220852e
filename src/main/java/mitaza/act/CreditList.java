/*
 * Shows the saved credit cards from DBCredit in a ListView. Depending on the int "type" extra,
 * tapping a card either returns it to the caller (0, the default) or opens CreditAdd to edit it
 * (1). The title bar's right button opens CreditAdd in add mode, and a long press deletes a card
 * after confirmation. After an add or edit returns RESULT_OK, and after each delete, creditList is
 * cleared, reloaded from the database and the adapter notified, with txt_prompt shown only when no
 * cards remain.
 */
package mitaza.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mitaza.adapter.CreditAdapter;
import mitaza.db.DBCredit;
import mitaza.entity.Credit;

/**
 * 银行卡列表
 */
public class CreditList extends Activity implements View.OnClickListener {
	private Button btn_back;
	private Button btn_right;
	private TextView txt_title;
	private TextView txt_prompt;
	private ListView listview;
	private CreditAdapter creditAdapter;
	// 常用信息卡
	private List<Credit> creditList;
	// DB
	private DBCredit dbCredit;
	// 请求码 1-新增 2-编辑
	private static final int RESULT_ADD = 1;
	/**
	 * Request codes for startActivityForResult; onActivityResult reloads the list for either one.
	 */
	private static final int RESULT_EDIT = 2;
	// 类型 0-选择后返回 1-编辑
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_list);
		creditAdapter = new CreditAdapter(this);
		creditList = new ArrayList<Credit>();
		dbCredit = new DBCredit(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type");
		}
		// A null or empty result leaves creditList empty, so initData shows the prompt.
		List<Credit> temList = dbCredit.getCreditList();
		if (temList != null && temList.size() > 0) {
			creditList.addAll(temList);
		}
		initControl();
		initData();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			this.finish();
		} else if (v == btn_right) {
			// 新增 0
			Intent intent = new Intent();
			intent.setClass(this, CreditAdd.class);
			// CreditAdd treats type 0 as add mode and expects no card.
			intent.putExtra("type", 0);
			startActivityForResult(intent, RESULT_ADD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or other results leave the list as it is; the returned intent is unused
		// because the rows are reread from the database.
		if ((requestCode == RESULT_ADD || requestCode == RESULT_EDIT)
				&& resultCode == RESULT_OK) {
			creditList.clear();
			creditList.addAll(dbCredit.getCreditList());
			creditAdapter.notifyDataSetChanged();
			if (creditList != null && creditList.size() > 0) {
				txt_prompt.setVisibility(View.GONE);
			}
		}
	}

	private void initControl() {
		initTitle();
		// 提示
		txt_prompt = (TextView) findViewById(R.id.txt_prompt);
		listview = (ListView) findViewById(R.id.listview);
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_credit_list);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);

		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_creditlist);
		btn_right.setText(R.string.title_btn_add);
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	private void initData() {
		if (creditList != null && creditList.size() >= 1) {
			txt_prompt.setVisibility(View.GONE);
		} else {
			txt_prompt.setVisibility(View.VISIBLE);
		}
		// After this point creditList is only cleared and refilled, never reassigned, and each
		// refill is followed by notifyDataSetChanged.
		creditAdapter.setmList(creditList);
		listview.setAdapter(creditAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Credit credit = creditList.get(position);
				// 选择后返回
				if (type == 0) {
					Intent intent = new Intent();
					// The card travels as a Parcelable under "credit", the same key CreditAdd
					// reads with getParcelable.
					intent.putExtra("credit", credit);
					setResult(RESULT_OK, intent);
					// 销毁
					CreditList.this.finish();
				} else if (type == 1) {
					// 进行编辑
					Intent intent = new Intent();
					intent.setClass(CreditList.this, CreditAdd.class);
					intent.putExtra("credit", credit);
					// Type 1 makes CreditAdd prefill from this card and update it instead of
					// inserting.
					intent.putExtra("type", 1);
					startActivityForResult(intent, RESULT_EDIT);
				}
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Credit credit = creditList.get(position);
				new AlertDialog.Builder(CreditList.this).setTitle("提示")
						.setMessage("是否删除信息卡信息?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Deletion happens only on confirm; the list is then reread so
								// that positions match the database again.
								dbCredit.deleteToCredit(credit);
								// 刷新
								creditList.clear();
								creditList.addAll(dbCredit.getCreditList());
								creditAdapter.notifyDataSetChanged();
								if (creditList == null
										|| creditList.size() < 1) {
									txt_prompt.setVisibility(View.VISIBLE);
								}
							}
						}).setNegativeButton("取消", null).create().show();
				// Returning true consumes the long press, so the item click handler does not also
				// run.
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
