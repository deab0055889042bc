/*
 * Builds the city list for the picker. Each entry of citys becomes a SortModel carrying its
 * initial letter, the list is sorted with PinyinComparator, and then the hot cities are put in
 * front under the "#" letter. The same datas list feeds SortAdapter and the click handler, so a
 * tapped position returns the name shown at that row.
 */
package com.brararen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brararen.application.SysApplication;
import com.brararen.cityselect.PinyinComparator;
import com.brararen.cityselect.SortAdapter;
import com.brararen.cityselect.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择电箱安装城市：点选后以结果码 500、extra "city"（城市名）返回
 */
public class CitySelectActivity extends BaseActivity {

	// 热门城市，列在最前（SortAdapter 把 "#" 显示为"热门城市"）
	private String[] hotCitys = { "北京", "上海", "广州", "深圳" };
	// 城市名和拼音首字母
	private String[][] citys = { { "北京", "B" }, { "上海", "S" }, { "天津", "T" }, { "重庆", "C" },
			{ "广州", "G" }, { "深圳", "S" }, { "杭州", "H" }, { "南京", "N" }, { "苏州", "S" },
			{ "武汉", "W" }, { "成都", "C" }, { "西安", "X" }, { "长沙", "C" }, { "郑州", "Z" },
			{ "济南", "J" }, { "青岛", "Q" }, { "沈阳", "S" }, { "大连", "D" }, { "哈尔滨", "H" },
			{ "长春", "C" }, { "石家庄", "S" }, { "太原", "T" }, { "合肥", "H" }, { "福州", "F" },
			{ "厦门", "X" }, { "南昌", "N" }, { "南宁", "N" }, { "海口", "H" }, { "昆明", "K" },
			{ "贵阳", "G" }, { "兰州", "L" }, { "西宁", "X" }, { "银川", "Y" }, { "乌鲁木齐", "W" },
			{ "呼和浩特", "H" }, { "拉萨", "L" }, { "宁波", "N" }, { "温州", "W" }, { "无锡", "W" },
			{ "佛山", "F" }, { "东莞", "D" }, { "珠海", "Z" } };
	/**
	 * Holds hot cities first and sorted cities after them; the click handler indexes it by list
	 * position.
	 */
	private List<SortModel> datas = new ArrayList<SortModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		for (String[] city : citys) {
			datas.add(getSortModel(city[0], city[1]));
		}
		// Sorting happens before the hot cities are added, so the "#" entries stay on top whatever
		// the comparator does with "#".
		Collections.sort(datas, new PinyinComparator());
		// Walks backward while inserting at 0 so the hot cities keep their array order. Inserting
		// 深圳, 广州, 上海, 北京 at 0 leaves 北京, 上海, 广州, 深圳.
		for (int i = hotCitys.length - 1; i >= 0; i--) {
			datas.add(0, getSortModel(hotCitys[i], "#"));
		}
		ListView listView = (ListView) findViewById(R.id.city_list);
		listView.setAdapter(new SortAdapter(this, datas));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Hot cities also appear in the sorted part, and both rows return the same name.
				intent.putExtra("city", datas.get(position).getName());
				// Callers must check for result code 500, not RESULT_OK.
				setResult(500, intent);
				finish();
			}
		});
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}

	private SortModel getSortModel(String name, String sortLetters) {
		SortModel model = new SortModel();
		model.setName(name);
		model.setSortLetters(sortLetters);
		return model;
	}
}
