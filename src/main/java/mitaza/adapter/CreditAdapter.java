/*
 * Lists saved credit cards, one row per Credit showing the bank, the card number passed through
 * UiUtils.changeStr, and the holder name. setmList only stores the reference, so callers must call
 * notifyDataSetChanged themselves; a null list shows as empty.
 */
package mitaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mitaza.act.R;
import mitaza.entity.Credit;
import mitaza.tools.UiUtils;

public class CreditAdapter extends BaseAdapter {

	private Context mContext;
	private List<Credit> mList;

	public CreditAdapter(Context context) {
		mContext = context;
	}

	public void setmList(List<Credit> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_credit, null);
		}
		// Recycled rows have all three fields looked up and overwritten each time, so no text from
		// an earlier card remains.
		TextView txt_bank = (TextView) convertView.findViewById(R.id.txt_bank);
		TextView txt_bank_num = (TextView) convertView.findViewById(R.id.txt_bank_num);
		TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
		Credit credit = mList.get(position);
		txt_bank.setText(credit.bank);
		txt_bank_num.setText(UiUtils.changeStr(credit.bankNum));
		txt_name.setText(credit.people);
		return convertView;
	}
}
