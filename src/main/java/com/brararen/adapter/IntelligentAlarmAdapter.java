/*
 * Lists IntelligentAlarmActivity's datas, a list of AlarmType.AlarmList entries, showing each
 * entry's info text with a CheckBox that reflects its isSelect flag.
 */
package com.brararen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brararen.activity.IntelligentAlarmActivity;
import com.brararen.activity.R;
import com.brararen.model.AlarmType;

public class IntelligentAlarmAdapter extends BaseAdapter {

	private IntelligentAlarmActivity activity;
    private LayoutInflater layoutInflater;

	public IntelligentAlarmAdapter(IntelligentAlarmActivity context) {
		layoutInflater = LayoutInflater.from(context);
		this.activity = context;
	}

	@Override
	public int getCount() {
		// getCount and getItem read the activity's list live, so changes appear once the list view
		// refreshes.
		return activity.datas.size();
	}

	@Override
	public Object getItem(int i) {

		return activity.datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_intelligent_alarm, null);
			viewHolder.tvInfo = convertView.findViewById(R.id.tvInfo);
			viewHolder.cbBox = convertView.findViewById(R.id.cbBox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AlarmType.AlarmList data = activity.datas.get(i);
		// A null entry leaves the recycled row's text and check state as they were.
		if(data!=null){
			viewHolder.tvInfo.setText(data.getInfo());
			// The check box only mirrors isSelect. No listener is set here, so this adapter writes
			// no toggle back to the entry.
			viewHolder.cbBox.setChecked(data.isSelect());
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tvInfo;
		private CheckBox cbBox;
	}

}
