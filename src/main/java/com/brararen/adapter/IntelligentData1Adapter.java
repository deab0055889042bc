/*
 * Fills a list with one row per ConditionData in the activity's cDataList. The list is read on
 * every call rather than copied, so changes show only after the adapter is notified. getView turns
 * each condition's numeric type codes into an icon, labels and a unit. It also resolves the
 * address list into channel names through StaticDatas.channelDatas. Rows are recycled through a
 * ViewHolder kept as the row view's tag.
 */
package com.brararen.adapter;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brararen.activity.IntelligentDataActivity;
import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;
import com.brararen.model.ConditionData;

public class IntelligentData1Adapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private IntelligentDataActivity activity;
	
	public IntelligentData1Adapter(IntelligentDataActivity activity) {
		layoutInflater = LayoutInflater.from(activity);
		this.activity = activity;
	}

	public int getCount() {
		return activity.cDataList.size();
	}

	public Object getItem(int position) {
		return activity.cDataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = convertView;
		
		// A new row is inflated and its child views are looked up once; a recycled row gets the
		// same holder back from its tag.
		if(convertView == null) {
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.intelligentdata1_cell, null);
			viewHolder.ivType = (ImageView) view.findViewById(R.id.iv_type);
			viewHolder.tvLinename = (TextView) view.findViewById(R.id.tv_linename);
			viewHolder.tvCondition = (TextView) view.findViewById(R.id.tv_condition);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		if(activity.cDataList != null && activity.cDataList.size() > 0) {
			ConditionData cData = activity.cDataList.get(position);
			
			String elecTypeName = "";//电力类型名称
			String ds = "";
			
			// elecType picks the icon, the label and the unit; any code other than "1", "2", "3"
			// or "5" falls into the last branch, with unit "℃".
			if(cData.getElecType().equals("2")) {
				viewHolder.ivType.setImageResource(R.drawable.ic_dl);
				elecTypeName = "电流";
				ds = "A";
			} else if(cData.getElecType().equals("1")) {
				viewHolder.ivType.setImageResource(R.drawable.ic_gl);
				elecTypeName = "功率";
				ds = "W";
			} else if(cData.getElecType().equals("3")) {
				viewHolder.ivType.setImageResource(R.drawable.ic_ldl);
				elecTypeName = "漏电流";
				ds = "mA";
			} else if(cData.getElecType().equals("5")) {
				viewHolder.ivType.setImageResource(R.drawable.ic_dy);
				elecTypeName = "电压";
				ds = "V";
			} else {
				viewHolder.ivType.setImageResource(R.drawable.ic_wd);
				elecTypeName = "温度";
				ds = "℃";
			}
			
			// calcType codes other than "1", "3", "4" and "5" leave this label empty, and any
			// compType other than "1" or "2" takes the third label.
			String calcTypeName = "";
			
			if(cData.getCalcType().equals("1")) {
				calcTypeName = "求和值";
			} else if(cData.getCalcType().equals("3")) {
				calcTypeName = "最大值";
			} else if(cData.getCalcType().equals("4")) {
				calcTypeName = "最小值";
			} else if(cData.getCalcType().equals("5")) {
				calcTypeName = "平均值";
			}
			
			String compTypeName = "";
			
			if(cData.getCompType().equals("1")) {
				compTypeName = "大于";
			} else if(cData.getCompType().equals("2")) {
				compTypeName = "小于";
			} else {
				compTypeName = "等于";
			}
			
			String compValueName = cData.getCompValue();
			
			String addrs = cData.getAddrs();
			
			SpannableStringBuilder sb = new SpannableStringBuilder("");
			
			if(addrs != null) {
				// Addresses split on "|" unless a comma is present, in which case commas take
				// over: "a|b" and "a,b" both give two entries, while "a|b,c" gives "a|b" and "c".
				String[] ss = addrs.split("\\|");
				
				if(addrs.contains(",")) {
					ss = addrs.split(",");
				}
				
				for(int i = 0; i < ss.length; i++) {
					String linename = ss[i];
					
					if(linename.length() > 0) {
						// Entries with no known channel or an empty name are skipped; "+" is added
						// only when the builder already holds a name, so x and y give "x+y".
						ChannelData cd = StaticDatas.channelDatas.get(linename);
						if(cd != null && cd.getName() != null && cd.getName().length() > 0) {
							String sn = cd.getName();
							
							SpannableString ss1 = null;
							if(sb.length() == 0) {
								ss1 = new SpannableString(sn);
							} else {
								ss1 = new SpannableString("+" + sn);
							}
							
							sb.append(ss1);
						}
					}
				}
			}
			
			viewHolder.tvLinename.setText(sb);
			
			// Selecting the TextView lets it run marquee scrolling when its layout enables that.
			viewHolder.tvLinename.setSelected(true);
			// The parts are joined with no spaces and end in the value and unit, e.g. value "10"
			// with elecType "2" ends in "10A".
			viewHolder.tvCondition.setText(elecTypeName + calcTypeName + compTypeName + compValueName + ds);
		}
		
		return view;
	}

	class ViewHolder {
		private ImageView ivType;
		private TextView tvLinename;
		private TextView tvCondition;
	}
}
