/*
 * Shows a screen with the app version text under a title bar whose left button closes it; a bottom
 * bar, if the layout has one, is set to the MORE entry.
 */
package mitaza.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import mitaza.control.MBottomBar;
import mitaza.res.SResources;

public class About extends Activity implements Button.OnClickListener {
	private Button btn_back;
	private Button btn_search;
	private TextView txt_title;
	
	private TextView txt_v;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);
		initControl();
	}

	private void initControl() {
		initTitle();
		MBottomBar mb = (MBottomBar) findViewById(R.id.mb);
		// The layout may lack the bar, so it is set up only when found.
		if (mb != null) {
			mb.setParent(MBottomBar.MORE, false);
		}

		txt_v = (TextView) findViewById(R.id.txt_v);
		txt_v.setText(SResources.K_VERSION);
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_more_about);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_search = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_about);
		// INVISIBLE rather than GONE keeps the right button's space, so the title stays placed as
		// on screens that show that button.
		btn_search.setVisibility(View.INVISIBLE);

		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}
	}
}
