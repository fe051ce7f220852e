/*
 * Shows survey answer choices, one row each, and setmList replaces all entries.
 */
package mitaza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mitaza.act.R;
import mitaza.entity.SurveyContent;

public class QuestionSingleAdapter extends ArrayAdapter<SurveyContent> {

	public QuestionSingleAdapter(Context context) {
		super(context, R.layout.item_question_single);
	}

	public void setmList(List<SurveyContent> mList) {
		clear();
		addAll(mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter builds or recycles the row, then its text is replaced with the content
		// field, since by default it would show the object's toString.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).content);
		return view;
	}
}
