/*
 * Shows a list of cities read from the hotel_cities.txt asset and returns the chosen name to the
 * caller under the key city. parserProvinceList turns each file line into a City, either a header
 * or an entry, and fills two parallel search lists; initData then binds the list adapter and the
 * autocomplete field. A tap on an entry, a tap on a suggestion, or the search button with
 * non-empty text each set RESULT_OK and finish.
 */
package mitaza.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import mitaza.adapter.SearchAdapter;
import mitaza.entity.City;

public class CityAct extends Activity implements Button.OnClickListener {
	private Button btn_back;
	private Button btn_submit;
	private TextView txt_title;

	private ListView list_city;
	private ContentListAdapter adapter;

	private AutoCompleteTextView edit_search;
	private Button btn_search;
	private SearchAdapter arrayAdapter;

	private List<City> mCityList;
	private List<String> keyList;
	private List<String> keyPinyinList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cityselect);
		initControl();

		// Posting defers reading the asset until after onCreate returns, on the main thread's
		// queue; initControl must run first because initData uses list_city and edit_search.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				parserProvinceList();
				initData();
			}
		});
	}

	// 解析城市列表文件
	private void parserProvinceList() {
		// A header line holds its name in square brackets, and other lines are
		// name,pinyin,abbreviation. Every line read appends one City, even a line matching neither
		// form, so list positions follow file lines.
		mCityList = new ArrayList<City>();
		keyList = new ArrayList<String>();
		keyPinyinList = new ArrayList<String>();
		int pos1, pos2;
		// Entries go to the search lists only while the last header seen is not the one excluded
		// below; before any header nothing is added.
		boolean isAdd = false;

		try {
			InputStream in = this.getAssets().open("hotel_cities.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));

			String line;
			while ((line = reader.readLine()) != null) {
				City city = new City();
				if (line.indexOf('[') >= 0 && line.indexOf(']') >= 0) {
					pos1 = line.indexOf('[');
					pos2 = line.indexOf(']');
					String name = line.substring(pos1 + 1, pos2);
					city.setName(name);
					city.setTag(true);
					// Entries under this one header stay in the visible list but are left out of
					// the search suggestions.
					if (name.equals("热门")) {
						isAdd = false;
					} else {
						isAdd = true;
					}
				} else {
					String[] str = line.split(",");
					if (str != null && str.length == 3) {
						city.setName(str[0]);
						city.setPinyin(str[1]);
						city.setAbbreviations(str[2]);
						city.setTag(false);
						if (isAdd) {
							// Names and pinyin are added together, so an index means the same city
							// in both lists.
							keyList.add(str[0]);
							keyPinyinList.add(str[1]);
						}
					}
				}
				mCityList.add(city);
			}

			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initControl() {
		initTitle();

		list_city = (ListView) findViewById(R.id.listview_citys);
		edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_cityselect);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_submit = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		txt_title.setText(R.string.title_txt_city);
		btn_submit.setVisibility(View.INVISIBLE);

		btn_back.setOnClickListener(this);
	}

	private void initData() {
		adapter = new ContentListAdapter(this);
		adapter.setCityList(mCityList);
		list_city.setAdapter(adapter);
		list_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The adapter shows mCityList itself, so the row position indexes it directly;
				// tapping a header row returns nothing.
				City city = mCityList.get(arg2);
				if (!city.isTag()) {
					String cityName = city.getName();
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putString("city", cityName);
					intent.putExtras(b);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		// 自定义的适配器
		arrayAdapter = new SearchAdapter<CharSequence>(this,
				android.R.layout.simple_dropdown_item_1line, keyList,
				keyPinyinList);
		// SearchAdapter gets the names and their pinyin as parallel lists.
		edit_search.setAdapter(arrayAdapter);
		// Suggestions start after one typed character.
		edit_search.setThreshold(1);

		// 列表项目点击响应事件
		edit_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The suggestion's text is returned as the city name.
				String keyword = (String) arrayAdapter.getItem(position);
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("city", keyword);
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_search) {
			// Typed text is returned as typed, without matching it against the list.
			String keyword = edit_search.getText().toString();
			if (keyword == null || keyword.length() < 1) {
				Toast.makeText(this, "城市名", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("city", keyword);
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	private static class ContentListAdapter extends BaseAdapter {

		private LayoutInflater m_inflater;
		private List<City> mList;
		
		/**
		 * Keeps the given list object itself, so the rows and the activity's mCityList are one
		 * list.
		 */
		public void setCityList(List<City> cityList) {
			mList = cityList;
		}
		
		public ContentListAdapter(Context context) {
			m_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null instead of throwing.
			if (position < getCount() && position >= 0 && mList != null
					&& mList.size() >= 1) {
				return mList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			ViewHolder holder = null;
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = m_inflater.inflate(R.layout.item_flightcityselect, null);
				holder.initial = (TextView) arg1.findViewById(R.id.initial);
				holder.cityName = (TextView) arg1.findViewById(R.id.cityname);
				holder.lin_city = (LinearLayout) arg1.findViewById(R.id.lin_city);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			City city = mList.get(position);
			holder.cityName.setText(city.getName());
			// A header row shows only its name in the initial view and hides the city row; an
			// entry does the reverse.
			if (city.isTag()) {
				holder.initial.setVisibility(View.VISIBLE);
				holder.lin_city.setVisibility(View.GONE);
				holder.initial.setText(city.getName());
			} else {
				holder.initial.setVisibility(View.GONE);
				holder.lin_city.setVisibility(View.VISIBLE);
				holder.cityName.setText(city.getName());
			}
			return arg1;
		}

		static class ViewHolder {
			TextView initial;
			TextView cityName;
			LinearLayout lin_city;
		}

	}

}
