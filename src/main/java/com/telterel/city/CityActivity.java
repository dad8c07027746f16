/*
 * Loads a province, city and district tree from a bundled JSON asset into name-keyed maps, shows
 * it on three linked wheels, and returns the chosen address as a result string. All three
 * collections are filled in initViews before any adapter is set. Moving the first wheel reloads
 * the second and third, and moving the second reloads the third. The confirm button reads the
 * three wheel positions, adds suffixes depending on whether a district exists, and finishes with
 * RESULT_OK.
 */
package com.telterel.city;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telterel.BaseActivity;
import com.telterel.R;
import com.telterel.listener.OnBanDoubleClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 选择省、市、区
 */
public class CityActivity extends BaseActivity {
	private Context context;
	private State[] states;
	private List<String> state;
	/**
	 * Maps each province name to its city names, in the order they appear in the JSON, so wheel
	 * positions index straight into these arrays.
	 */
	private Map<String, String[]> cities = new HashMap<String, String[]>();
	/**
	 * Keyed by city name alone, so a later city with the same name replaces the earlier entry.
	 */
	private Map<String, String[]> areas = new HashMap<String, String[]>();
	private WheelView view1,view2,view3;
	
	/**
	 * Resolves the province at position1, then its city at position2, then that city's districts;
	 * a missing or empty list becomes one empty string so the third wheel always has index 0.
	 */
	private String[] getAreas(int position1, int position2){
		String[] areaStr = areas.get(cities.get(state.get(position1))[position2]);
		if(areaStr == null || areaStr.length == 0){
			areaStr = new String[] {""};
		}
		return areaStr;
	}

	@Override
	protected void initViews() {
		context = getApplicationContext();
		view1 = (WheelView) findViewById(R.id.WheelView1);
		view2 = (WheelView) findViewById(R.id.WheelView2);
		view3 = (WheelView) findViewById(R.id.WheelView3);
		Gson gson = new GsonBuilder().create();
		try {
			InputStream is = getResources().getAssets().open("json/json.json");
			InputStreamReader reader = new InputStreamReader(is);
			states = gson.fromJson(reader, State[].class);
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//装省名、市名、区县名
		state = new ArrayList<String>();
		for(int i = 0; i < states.length; i++){
			State s = states[i];
			state.add(s.getState());
			List<String> c = new ArrayList<String>();
			for(City city : s.getCities()){
				c.add(city.getCity());
				areas.put(city.getCity(), city.getAreas());
			}
			// The array is sized by the province's city count, which matches the list just filled.
			cities.put(s.getState(), c.toArray(new String[s.getCities().length]));
		}
		//初始化WheelView的适配器
		view1.setViewAdapter(new ArrayWheelAdapter<String>(context, state.toArray(new String[states.length])));
		// Shows province 0, city 0 at first, which needs at least one province with at least one
		// city.
		view2.setViewAdapter(new ArrayWheelAdapter<String>(context, cities.get(state.get(0))));
		view3.setViewAdapter(new ArrayWheelAdapter<String>(context, getAreas(0, 0)));
		//监听第一层WheelView的变化，并设置第二层、第三层的值
		view1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				view2.setViewAdapter(new ArrayWheelAdapter<String>(context, cities.get(state.get(newValue))));
				// Resetting to 0 keeps the index valid, since the new city list may be shorter
				// than the previous one.
				view2.setCurrentItem(0);
				view3.setViewAdapter(new ArrayWheelAdapter<String>(context, getAreas(newValue, 0)));
				view3.setCurrentItem(0);
			}
		});
		//监听第二层WheelView的变化，并设置第三层的值
		view2.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only the second wheel's index arrives here, so the province comes from view1's
				// current position.
				view3.setViewAdapter(new ArrayWheelAdapter<String>(context, getAreas(view1.getCurrentItem(), newValue)));
				view3.setCurrentItem(0);
			}
		});
		rightTextBtn.setVisibility(View.VISIBLE);
		rightTextBtn.setText("确定");
		rightTextBtn.setOnClickListener(new OnBanDoubleClickListener() {
			@Override
			public void onBanDoubleClick(View v) {
				Intent it = new Intent();
				String sta = state.get(view1.getCurrentItem());
				String cit = cities.get(sta)[view2.getCurrentItem()];
				String are = getAreas(view1.getCurrentItem(), view2.getCurrentItem())[view3.getCurrentItem()];
				// With provinces A, B and district C this yields "A省B市C", but with an empty
				// district it yields "A市B区".
				if(are == null || are.trim().equals("")){//没有镇、区县这一级
					sta += "市";
					cit += "区";
				}else{
					sta += "省";
					cit += "市";
				}
				it.putExtra("city", sta + cit + are);
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_city;
	}

	@Override
	protected String getActionBarTitle() {
		return "选择城市";
	}
}
