/*
 * Fills a list with one row per ActionData in the activity's aDataList, which is read live on each
 * call. getView builds a state label from the alarm type name and the comma-separated action type.
 * It also builds a space-separated list of channel names resolved through
 * StaticDatas.channelDatas. Rows are recycled through a ViewHolder kept as the row's tag.
 */
package com.brararen.adapter;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brararen.activity.IntelligentDataActivity;
import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.ActionData;
import com.brararen.model.ChannelData;
import com.brararen.toole.Tooles;

public class IntelligentData2Adapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private IntelligentDataActivity activity;
	
	public IntelligentData2Adapter(IntelligentDataActivity activity) {
		layoutInflater = LayoutInflater.from(activity);
		this.activity = activity;
	}

	public int getCount() {
		return activity.aDataList.size();
	}

	public Object getItem(int position) {
		return activity.aDataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = convertView;
		
		if(convertView == null) {
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.intelligentdata2_cell, null);
			viewHolder.tvLinename = (TextView) view.findViewById(R.id.tv_linename);
			viewHolder.tvState = (TextView) view.findViewById(R.id.tv_state);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		if(activity.aDataList != null && activity.aDataList.size() > 0) {
			ActionData adata = activity.aDataList.get(position);
			
			String actionType = adata.getActionType();
			
			// The alarm name is looked up first, then kept, prefixed or cleared depending on
			// actionType; a null actionType clears it.
			String actionName = Tooles.getAlarmName(adata.getAlarmTypeNo());
			
			if(actionType != null) {
				try {
					String at[] = actionType.split(",");
					// Strings over two characters are read as a pair: "2,3" and "1,3" put one of
					// two labels before the alarm name, "0,3" keeps the name alone, and any other
					// pair clears it. Shorter strings such as "2" or "1" show just the label, "3"
					// keeps the name alone, and others clear it.
					if(actionType.length() > 2) {
						if(at[0].equals("2") && at[1].equals("3")) {
							actionName = "合闸 " + actionName;
						} else if(at[0].equals("1") && at[1].equals("3")) {
							actionName = "分闸 " + actionName;
						} else if(at[0].equals("0") && at[1].equals("3")) {
							// only the alarm name is shown
						} else {
							actionName = "";
						}
					} else {
						if(at[0].equals("2")) {
							actionName = "合闸";
						} else if(at[0].equals("1")) {
							actionName = "分闸";
						} else if(at[0].equals("3")) {
							// only the alarm name is shown
						} else {
							actionName = "";
						}
					}
				} catch(Exception e) {
					actionName = "";
				}
			} else {
				actionName = "";
			}
			
			String addrs = adata.getAddrs();
			
			SpannableStringBuilder sb = new SpannableStringBuilder("");
			
			if(addrs != null) {
				String[] ss = addrs.split("\\|");
				
				if(addrs.contains(",")) {
					ss = addrs.split(",");
				}
				
				// Unknown or unnamed channels are skipped, and names are joined by one space, with
				// none before the first.
				for(int i = 0; i < ss.length; i++) {
					String linename = ss[i];
					
					if(linename.length() > 0) {
						ChannelData cd = StaticDatas.channelDatas.get(linename);
						if(cd != null && cd.getName() != null && cd.getName().length() > 0) {
							String sn = cd.getName();
							
							SpannableString ss1 = null;
							if(sb.length() == 0) {
								ss1 = new SpannableString(sn);
							} else {
								ss1 = new SpannableString(" "+ sn);
							}
							
							sb.append(ss1);
						}
					}
				}
			}
			
			viewHolder.tvLinename.setText(sb);
			
			viewHolder.tvLinename.setSelected(true);
			viewHolder.tvState.setText(actionName);
		}
		
		return view;
	}

	class ViewHolder {
		private TextView tvLinename;
		private TextView tvState;
	}
}
