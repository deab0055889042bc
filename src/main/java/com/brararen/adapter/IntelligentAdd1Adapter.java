/*
 * Renders StaticDatas.conditionData as condition rows. The elecType code picks an icon, a unit and
 * a quantity name, and those are joined with the calcType label, the comparison word and the value
 * into one line of text. The line names come from the record's addrs, resolved through
 * StaticDatas.channelDatas. A tap on a row's delete area passes its position to the
 * OnDeleteListener set through setOnDeleteClick.
 */
package com.brararen.adapter;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararen.activity.IntelligentAddActivity;
import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;
import com.brararen.model.ConditionData;

public class IntelligentAdd1Adapter extends BaseAdapter {

	private IntelligentAddActivity activity;
	private LayoutInflater layoutInflater;
    private OnDeleteListener listener;

	public IntelligentAdd1Adapter(IntelligentAddActivity context) {
		layoutInflater = LayoutInflater.from(context);
		this.activity = context;
	}

	@Override
	public int getCount() {
		// conditionData is read directly, so it must be non-null when the list view asks for the
		// count.
		return StaticDatas.conditionData.size();
	}

	@Override
	public Object getItem(int i) {

		return StaticDatas.conditionData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View convertView,
			ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.intelligentadd_cell,
					null);
			viewHolder.ivType = (ImageView) convertView
					.findViewById(R.id.iv_type);
			viewHolder.tvLinename = (TextView) convertView
					.findViewById(R.id.tv_linename);
			viewHolder.tvCondition = (TextView) convertView
					.findViewById(R.id.tv_condition);
			viewHolder.llDelete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (StaticDatas.conditionData != null && StaticDatas.conditionData.size() > 0) {
			ConditionData alarmRecData = StaticDatas.conditionData.get(i);
			String elecType = "";
			String calcType = "";
			String compType = "";
			String compValue = "";
			String unit = "";
			// elecType codes: 2 is current (A), 1 is power (W), 3 is leakage current (mA), 5 is
			// voltage (V). Any other code falls to temperature (℃).
			if (alarmRecData.getElecType().equals("2")) {
				viewHolder.ivType.setImageResource(R.drawable.ic_dl);
				unit = "A";
				elecType = "电流";
			} else if (alarmRecData.getElecType().equals("1")) {
				viewHolder.ivType.setImageResource(R.drawable.ic_gl);
				unit = "W";
				elecType = "功率";
			} else if (alarmRecData.getElecType().equals("3")) {
				viewHolder.ivType.setImageResource(R.drawable.ic_ldl);
				unit = "mA";
				elecType = "漏电流";
			} else if (alarmRecData.getElecType().equals("5")) {
				viewHolder.ivType.setImageResource(R.drawable.ic_dy);
				unit = "V";
				elecType = "电压";
			} else {
				viewHolder.ivType.setImageResource(R.drawable.ic_wd);
				unit = "℃";
				elecType = "温度";
			}

			// calcType codes 1, 3, 4 and 5 map to sum, maximum, minimum and average. Any other
			// code leaves the label empty.
			if (alarmRecData.getCalcType().equals("1")) {
				calcType = "求和值";
			} else if (alarmRecData.getCalcType().equals("3")) {
				calcType = "最大值";
			} else if (alarmRecData.getCalcType().equals("4")) {
				calcType = "最小值";
			} else if (alarmRecData.getCalcType().equals("5")) {
				calcType = "平均值";
			}

			// compType 1 gives 大于 and 2 gives 小于; every other code gives 等于.
			if (alarmRecData.getCompType().equals("1")) {
				compType = "大于";
			} else if (alarmRecData.getCompType().equals("2")) {
				compType = "小于";
			} else {
				compType = "等于";
			}
			compValue = alarmRecData.getCompValue();

			// 线路名称
			String addrs = alarmRecData.getAddrs();
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
					"");
			if (addrs != null) {
				// addrs is split on "|" unless it contains a comma, in which case the comma split
				// replaces it. For example, "a,b|c" gives the tokens "a" and "b|c".
				String[] addrStrs = addrs.split("\\|");
				if (addrs.contains(",")) {
					addrStrs = addrs.split(",");
				}
				for (int k = 0; k < addrStrs.length; k++) {
					String addr = addrStrs[k];
					// Empty tokens, such as those from "a||b", are skipped. So are addresses
					// missing from channelDatas and channels with an empty name.
					if (addr.length() > 0) {
						ChannelData output = StaticDatas.channelDatas
								.get(addr);
						if (output != null && output.getName() != null
								&& output.getName().length() > 0) {
							String name = output.getName();
							SpannableString spannableString;
							// Names are joined with "+": channels A then B give "A+B".
							if (spannableStringBuilder.length() == 0) {
								spannableString = new SpannableString(name);
							} else {
								spannableString = new SpannableString("+"
										+ name);
							}
							spannableStringBuilder.append(spannableString);
						}
					}
				}
			}
			viewHolder.tvLinename.setText(spannableStringBuilder);
			viewHolder.tvLinename.setSelected(true);
			// For example, elecType "2", calcType "3", compType "1" and value "10" produce
			// "电流最大值大于10A".
			viewHolder.tvCondition.setText(elecType + calcType + compType
					+ compValue + unit);
			try {
				// The listener is rebuilt on each bind so the captured index matches the row a
				// recycled view shows now.
				viewHolder.llDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onDeleteClick(i);
					}
				});
			}catch (Exception e){

			}
		}

		return convertView;
	}

	class ViewHolder {
		private ImageView ivType;
		private TextView tvLinename;
		private TextView tvCondition;
		private LinearLayout llDelete;

	}
    /**
     * Sets the listener that the delete taps in getView call.
     */
    public void setOnDeleteClick(OnDeleteListener listener){
        this.listener = listener;
    }
}
