/*
 * Shows each entry of the shared StaticDatas.executeChannelsData list as a row. The row holds the
 * names of the channels listed in the entry's code string, joined by spaces, and the entry's
 * status. Its delete button passes the row position to the listener set through setOnDeleteClick.
 * Names are looked up in StaticDatas.channelDatas.
 */
package com.brararen.adapter;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararen.activity.ExecuteAddActivity;
import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;
import com.brararen.model.ExecuteChannelsData;

/**
 * Description : 执行程序添加适配器类
 */
public class ExecuteAddAdapter extends BaseAdapter {

	/** 布局加载器 */
	private LayoutInflater layoutInflater;
	/** 当前上下文对象 */
	private ExecuteAddActivity activity;
	/** 回调监听对象 */
	private ExecuteAddLisListener listener;

	public ExecuteAddAdapter(ExecuteAddActivity context) {
		layoutInflater = LayoutInflater.from(context);
		this.activity = context;
	}

	/** 执行程序列表点击监听接口对象 */
	public interface ExecuteAddLisListener {
		public abstract void onDeleteClick(int position);
	}

	@Override
	public int getCount() {
		return StaticDatas.executeChannelsData.size();
	}

	@Override
	public Object getItem(int position) {
		return StaticDatas.executeChannelsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.executeadd_cell, null);
			holder.tvLinename = (TextView) convertView.findViewById(R.id.tv_linename);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			holder.llDelete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// When the shared list is empty, the row is returned without rebinding its text.
		if (StaticDatas.executeChannelsData != null && StaticDatas.executeChannelsData.size() > 0) {
			ExecuteChannelsData data = StaticDatas.executeChannelsData.get(position);
			String channelCodes = data.getChannels();
			// 页面展示的名称文本
			SpannableStringBuilder ssb = new SpannableStringBuilder("");
			SpannableString spaceSS, codeSS;

			if (channelCodes != null) {
				// Codes are split on "|" unless the string contains a comma, in which case only
				// commas separate them. So "12|15" gives "12" and "15", while "12,15|16" gives
				// "12" and "15|16".
				String[] codes = channelCodes.split("\\|");
				if (channelCodes.contains(",")) {
					codes = channelCodes.split(",");
				}
				for (int i = 0; i < codes.length; i++) {
					String ss = codes[i];
					if (ss.length() > 0) {
						ChannelData channelData = StaticDatas.channelDatas.get(ss);
						// Unknown codes and channels with empty names are skipped. Only names
						// after the first get a leading space.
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
			// A TextView marquee only runs while the view is selected, so this lets a long line of
			// names scroll when the layout uses marquee.
			holder.tvLinename.setSelected(true);
			holder.tvState.setText(data.getStatus());

			try {
				// The listener is set again on each bind, so a recycled row deletes by its current
				// position.
				holder.llDelete.setOnClickListener(new View.OnClickListener() {
					// 删除
					@Override
					public void onClick(View v) {
						listener.onDeleteClick(position);
					}
				});
			} catch (Exception e) {
			}
		}

		return convertView;
	}

	/** 设置删除按钮监听事件 */
	public void setOnDeleteClick(ExecuteAddLisListener listener) {
		this.listener = listener;
	}

	class ViewHolder {
		private TextView tvLinename, tvState;
		private LinearLayout llDelete;
	}
}
