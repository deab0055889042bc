/*
 * Shows the state records of StaticDatas.alarmData in state_cell rows for an EleAppStateActivity,
 * filtered by the text in that activity's screenTextView. getCount rebuilds the filtered list into
 * datas on every call, and getView indexes datas by position, so getView depends on getCount
 * having run for the current filter text. Rows alternate background colours and split each
 * record's date-time into a date and a time. A row shows as selected when the activity's
 * curSelectDatas holds an entry for the record's autoid.
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brararen.activity.EleAppStateActivity;
import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.AlarmRecData;

import java.util.ArrayList;
import java.util.List;

public class EleAppStateAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private EleAppStateActivity context;
	private List<AlarmRecData> datas;
	
	public EleAppStateAdapter(Context c) {
		layoutInflater = LayoutInflater.from(c);
		// The cast means the adapter can only be built from an EleAppStateActivity; any other
		// Context throws ClassCastException here.
		context = (EleAppStateActivity)c;
	}
	
	public int getCount() {
		if(StaticDatas.alarmData != null){
			String nodestr = context.screenTextView.getText().toString();
			// Empty filter text or "全部" keeps the full state list itself, with no filtering.
			if(nodestr == null || nodestr.length()==0 || nodestr.equals("全部")){
				datas = StaticDatas.alarmData.getStateDatas();
			}
			else{
				List<AlarmRecData> temps = new ArrayList<AlarmRecData>();
				// Records are kept when their info text contains the filter text, so a filter of
				// "A1" keeps info "A1 overload"; records with null info are dropped.
				for(AlarmRecData data: StaticDatas.alarmData.getStateDatas()){
					String node = data.getInfo();
					if(node!=null && node.contains(nodestr)){
						temps.add(data);
					}
				}
				datas = temps;
			}
			return datas.size();
		}
		// With no alarm data the count is 0, so the list requests no rows and datas is not read.
		return 0;
	}

	public Object getItem(int position) {
		// Rows carry their record through the item view's tag instead of this method.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.state_cell, null);
			holder.itemView = (RelativeLayout) convertView.findViewById(R.id.state_item);
			holder.nodeView = (TextView) convertView.findViewById(R.id.state_node);
			holder.infoView = (TextView) convertView.findViewById(R.id.state_info);
			holder.dateView = (TextView) convertView.findViewById(R.id.state_date);
			holder.timeView = (TextView) convertView.findViewById(R.id.state_time);
			holder.checkView = (ImageView) convertView.findViewById(R.id.state_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Even positions get cell_bg2 and odd ones get cell_bg1, so position 0 uses cell_bg2.
		if(position % 2 == 0){
			holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.cell_bg2));
		}
		else{
			holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.cell_bg1));
		}
		
		AlarmRecData data = datas.get(position);
		if(data != null){
			// The date-time is split on single spaces: "D T" puts D in the date view and T in the
			// time view. With no space, only the date view is set and the time view keeps its
			// recycled text.
			String[] strs = data.getDatetime().split(" ");
			for(int i=0; i<strs.length; i++){
				if(i==0){
					holder.dateView.setText(strs[i]);
				}
				else{
					holder.timeView.setText(strs[i]);
				}
			}
			
			holder.nodeView.setText(data.getNode());
			holder.infoView.setText(data.getInfo());
			
			// Selection is keyed by the record's autoid, so a row stays checked across filtering
			// and scrolling as long as the activity's map keeps that key.
			if(context.curSelectDatas.get(data.getAutoid()) != null){
				holder.checkView.setSelected(true);
			}
			else{
				holder.checkView.setSelected(false);
			}
			
			// Click handling can read the bound record back from this tag.
			holder.itemView.setTag(data);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		private RelativeLayout itemView;
		private TextView nodeView;
		private TextView infoView;
		private TextView dateView;
		private TextView timeView;
		private ImageView checkView;
	}
	
}
