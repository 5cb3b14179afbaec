/*
 * Lets the user choose a province and then one of its cities from the area.json asset, and returns
 * both to the caller. loadData parses the asset into cityArray and lists the province names.
 * Tapping a label sets listType and shows an overlay list of provinces (1) or cities (2). Picking
 * a province rebuilds the city list from that province's "cityList" and clears the chosen city.
 * Confirming returns result 1 only when both labels are filled; the back button and the back key
 * return RESULT_CANCELED.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;
import com.obvilor.adapter.AreaAdapter;

import java.util.ArrayList;

import me.dawson.kisstools.utils.FileUtil;
import me.dawson.kisstools.utils.JSONUtil;
import me.dawson.kisstools.utils.MsgToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开户城市
 */
public class SelCity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageButton btn_bar_left;
	private TextView title;

	private TextView lbl_province;
	private TextView lbl_city;
	private Button btn_city_ok;

	private LinearLayout layout_list;
	private ListView list;

	/**
	 * Replaced with a new adapter whenever the overlay switches between provinces and cities,
	 * instead of refreshing one adapter in place.
	 */
	private AreaAdapter listAdapter;
	private ArrayList<String> listModels_first;
	/**
	 * Empty until a province is picked, so opening the city list first shows no rows.
	 */
	private ArrayList<String> listModels_second;

	/**
	 * onItemClick uses a row position in listModels_first as an index into this array, so the two
	 * must line up entry for entry.
	 */
	private JSONArray cityArray;
	/**
	 * 0 until a label is tapped; then 1 means the overlay shows provinces and 2 means it shows
	 * cities. With 0, a tapped row only hides the overlay.
	 */
	private int listType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.view_selcity);

		this.initView();

		this.loadData();
	}

	private void initView() {
		this.btn_bar_left = (ImageButton) this.findViewById(R.id.btn_bar_left);
		this.title = (TextView) this.findViewById(R.id.title);

		this.lbl_province = (TextView) this.findViewById(R.id.lbl_province);
		this.lbl_city = (TextView) this.findViewById(R.id.lbl_city);
		this.btn_city_ok = (Button) this.findViewById(R.id.btn_city_ok);

		this.layout_list = (LinearLayout) this.findViewById(R.id.layout_list);
		this.list = (ListView) this.findViewById(R.id.list);

		this.listModels_first = new ArrayList<String>();
		this.listModels_second = new ArrayList<String>();

		this.listAdapter = new AreaAdapter(this, listModels_first);
		this.list.setAdapter(listAdapter);
		this.list.setOnItemClickListener(this);

		this.btn_city_ok.setOnClickListener(this);
		this.lbl_province.setOnClickListener(this);
		this.lbl_city.setOnClickListener(this);
		this.layout_list.setOnClickListener(this);
		this.btn_bar_left.setOnClickListener(this);
	}

	private void loadData() {
		this.btn_bar_left.setImageResource(R.drawable.icon_back);
		this.title.setText("选择开户城市");

		// The asset holds an array of provinces, each with a "name" and a "cityList" of objects
		// that have their own "name".
		String cityString = FileUtil.readFromAssets("area.json");
		if (cityString != null && !cityString.equals("")) {
			this.cityArray = JSONUtil.parseArray(cityString);
		}

		for (int i = 0; i < this.cityArray.length(); i++) {
			JSONObject jsonObject = JSONUtil.getJSONObject(cityArray, i);
			if (jsonObject != null) {
				this.listModels_first.add(JSONUtil.getString(jsonObject, "name"));
			}
		}

		this.listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_left:
			// RESULT_CANCELED means no city was chosen. Result 1 carries the province and city extras.
			this.setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.lbl_province:
			this.listType = 1;

			// Rebuilding the adapter from listModels_first ensures the overlay shows provinces
			// again after it last showed cities.
			this.listAdapter = new AreaAdapter(this, listModels_first);
			this.list.setAdapter(listAdapter);

			this.layout_list.setVisibility(View.VISIBLE);
			break;
		case R.id.lbl_city:
			this.listType = 2;

			this.listAdapter = new AreaAdapter(this, listModels_second);
			this.list.setAdapter(listAdapter);

			this.layout_list.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_city_ok:
			// Picking a new province clears the city label, so a changed province always needs a
			// new city choice before confirming.
			if (lbl_province.getText().toString().equals("")
					|| lbl_city.getText().toString().equals("")) {
				MsgToastUtil.MsgBox(SelCity.this, "请选择开户城市");
			} else {
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				bd.putString("province", lbl_province.getText().toString());
				bd.putString("city", lbl_city.getText().toString());
				intent.putExtras(bd);
				setResult(1, intent);

				SelCity.this.finish();
			}
			break;
		// Tapping the overlay's background closes it without changing either label.
		case R.id.layout_list:
			this.layout_list.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (this.listType) {
		case 1:
			this.lbl_province.setText(this.listModels_first.get(arg2));

			this.listModels_second.clear();
			// The tapped position selects the province object. For example, row 2 reads
			// cityArray[2]'s "cityList" and copies each city's "name" into listModels_second.
			JSONArray cityArray = JSONUtil.getJSONArray(
					JSONUtil.getJSONObject(this.cityArray, arg2), "cityList");
			for (int i = 0; i < cityArray.length(); i++) {
				JSONObject jsonObject = JSONUtil.getJSONObject(cityArray, i);
				this.listModels_second.add(JSONUtil
						.getString(jsonObject, "name"));
			}

			this.listAdapter = new AreaAdapter(this, listModels_second);
			this.list.setAdapter(listAdapter);

			// The city is cleared because a city from the previous province would no longer match
			// the newly chosen one.
			this.lbl_city.setText("");
			break;
		case 2:
			this.lbl_city.setText(this.listModels_second.get(arg2));
			break;
		}

		// The overlay closes after every tap, including one made while listType is still 0.
		this.layout_list.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the overlay is open, back closes only the overlay; a second press cancels and
			// closes the screen.
			if (this.layout_list.getVisibility() == View.VISIBLE) {
				this.layout_list.setVisibility(View.GONE);
			} else {
				this.setResult(RESULT_CANCELED);
				this.finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page session, which onPause closes with the matching TCAgent call.
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
