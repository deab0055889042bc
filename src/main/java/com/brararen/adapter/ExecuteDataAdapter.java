/*
 * Shows each entry of ExecuteDataActivity.ecdList as a read-only row with the names of its
 * channels and its status. Names are found by looking up each channel code in
 * StaticDatas.channelDatas. The code-splitting and name-joining rules match those of the
 * add-screen adapter, but these rows have no buttons.
 */
package com.brararen.adapter;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brararen.activity.ExecuteDataActivity;
import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;
import com.brararen.model.ExecuteChannelsData;

/**
 * Description : 执行数据适配器类 包名 : com.brararen.adapter
 */
public class ExecuteDataAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/** 当前执行数据页面上下文对象 */
	private ExecuteDataActivity activity;

	public ExecuteDataAdapter(ExecuteDataActivity context) {
		layoutInflater = LayoutInflater.from(context);
		this.activity = context;
	}

	@Override
	public int getCount() {
		// The count reads the activity's list directly, so the rows follow that list after
		// notifyDataSetChanged.
		return activity.ecdList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.ecdList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.executedata_cell, null);
			holder.tvLinename = (TextView) convertView.findViewById(R.id.tv_linename);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (activity.ecdList != null && activity.ecdList.size() > 0) {
			ExecuteChannelsData data = activity.ecdList.get(position);
			String channelCodes = data.getChannels();
			// 页面展示的名称文本
			SpannableStringBuilder ssb = new SpannableStringBuilder("");
			SpannableString spaceSS, codeSS;

			if (channelCodes != null) {
				// Codes are split on "|" unless a comma is present, in which case only commas
				// separate them. For example, "3|7" gives "3" and "7".
				String[] codes = channelCodes.split("\\|");
				if (channelCodes.contains(",")) {
					codes = channelCodes.split(",");
				}
				for (int i = 0; i < codes.length; i++) {
					String ss = codes[i];
					if (ss.length() > 0) {
						ChannelData channelData = StaticDatas.channelDatas.get(ss);
						// Codes with no channel or an empty name add nothing. Only names after the
						// first get a leading space, so "A" and "B" show as "A B".
						if (channelData != null && channelData.getName() != null && channelData.getName().length() > 0) {
							String nameString = channelData.getName();
							if (ssb.length() == 0) {
								codeSS = new SpannableString(nameString);
								ssb.append(codeSS);
							} else {
								spaceSS = new SpannableString(" " + nameString);
								ssb.append(spaceSS);
							}
						}
					}
				}
			}
			holder.tvLinename.setText(ssb);
			// Selecting the view lets a marquee-ellipsized line of names scroll.
			holder.tvLinename.setSelected(true);
			holder.tvState.setText(data.getStatus());
		}

		return convertView;
	}

	class ViewHolder {
		private TextView tvLinename;
		private TextView tvState;
	}
}
