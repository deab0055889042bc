/*
 * Renders readings as label, number and unit from each String[] in the public datas list, which a
 * caller assigns directly; SwitchDetailAdapter does this for each grid section. The unit text
 * selects special formatting. Temperatures below -60 are shown as a missing probe, and watt values
 * of 10000 or more are converted by Tooles and shown in kilowatts. getItem returns null, so
 * callers work by position.
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.toole.Tooles;

import java.util.ArrayList;

/**
 * Description：  实时数据适配器 
 */
public class RealtimeAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Each element must hold at least three strings: label, number, unit. Null yields zero rows.
	 */
	public ArrayList<String[]> datas;
	
	class ViewHolder{
		private TextView tigView;
		private TextView numberView;
		private TextView unitView;
	}
	
	public RealtimeAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		if (datas != null) {
			return datas.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		
		if (convertView == null) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.realtime_cell, null);
			
			holder.tigView = (TextView) view.findViewById(R.id.tig);
			holder.numberView = (TextView) view.findViewById(R.id.number);
			holder.unitView = (TextView) view.findViewById(R.id.unit);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		String data[] = datas.get(position);
		String tig = data[0];
		String number = data[1];
		String unit = data[2];
		
		holder.tigView.setText(tig);
		// 根据单位的不同显示不同的符号
		// °C或摄氏度时表示为温度
		int index = unit.indexOf("摄氏度");
		int index2 = unit.indexOf("℃");
		// Either the word form or the ℃ symbol anywhere in the unit marks a temperature reading.
		if (index != -1 || index2 != -1) {
			// 数值小于-60认为未接探头
			float value = 0;
			// An unparsable number leaves value at 0, so it is displayed as-is rather than as a
			// missing probe.
			try {
				value = Float.parseFloat(number);
			} catch (Exception e) {
			}
			// For example -70 shows "未接探头" with an empty unit, while -60 itself is still shown as
			// a number.
			if (value < -60) {
				holder.numberView.setText("未接探头");
				holder.unitView.setText("");
			} else {
				holder.numberView.setText(number);
				holder.unitView.setText(unit);
			}
			
		} else if (unit.equals(" 瓦")) {
			// 计算最大功率
			float power = 0;
			try {
				power = Float.parseFloat(number);
			} catch (Exception e) {
				power = 0;
			}
			// Only the exact unit " 瓦", leading space included, reaches here. For example 12000 is
			// passed to Tooles.mathDouble1000 as "12000.0" and shown with 千瓦, while 9999 keeps its
			// original text and unit.
			if (power >= 10000) {
				// 以千瓦为单位
				String val = Tooles.mathDouble1000(power + "");
				holder.numberView.setText(val);
				holder.unitView.setText("千瓦");
			} else {
				// 以瓦为单位
				holder.numberView.setText(number);
				holder.unitView.setText(unit);
			}
		} else {
			holder.numberView.setText(number);
			holder.unitView.setText(unit);
		}
		return view;
	}

}
