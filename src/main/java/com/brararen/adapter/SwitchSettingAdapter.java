/*
 * Feeds a three-column grid of channel settings from the shared StaticDatas.realTimeData list.
 * getCount refreshes the cached list from that source each time it runs, and getView reads that
 * cached copy, so cells reflect whatever getCount last fetched. Each cell is sized from the screen
 * width once, when it is inflated, and is then bound to one ChannelData. Its two toggle areas
 * carry that channel as their tag and show selection from its control and visibility values. Edge
 * views above and below a cell appear only on the grid's first and last rows.
 */
package com.brararen.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.activity.SwitchSettingActivity;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;

import java.util.List;

public class SwitchSettingAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private SwitchSettingActivity activity;
	/**
	 * Only assigned in getCount, so it stays null until getCount has run while realTimeData is
	 * present; until then getItem returns null and getView skips binding.
	 */
	private List<ChannelData> datas;
	
	class ViewHolder {
		private View topView;
		private View bottomView;
		private LinearLayout bgView;
		private LinearLayout itemView;
		
		private RelativeLayout remoteButton;
		private RelativeLayout displayButton;
		private TextView nameView;
	}
	
	public SwitchSettingAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
		// The cast requires the context to be a SwitchSettingActivity; its window manager is what
		// getView uses to read the screen width.
		this.activity = (SwitchSettingActivity) context;
	}

	@Override
	public int getCount() {
		int size = 0;
		if (StaticDatas.realTimeData != null) {
			datas = StaticDatas.realTimeData.getDatas();
			size = datas.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		if (datas != null)
			return datas.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.switchsetting_cell, null);
			viewHolder.topView = convertView.findViewById(R.id.cell_top);
			viewHolder.bottomView = convertView.findViewById(R.id.cell_bottom);
			
			viewHolder.bgView = (LinearLayout) convertView.findViewById(R.id.switchsettingcell_bg);
			viewHolder.itemView = (LinearLayout) convertView.findViewById(R.id.switchsettingcell_item);
			viewHolder.remoteButton = (RelativeLayout) convertView.findViewById(R.id.switchsettingcell_remote);
			viewHolder.displayButton = (RelativeLayout) convertView.findViewById(R.id.switchsettingcell_display);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.switchsettingcell_name);
			
			// Sizes scale with screen width against a 480-pixel base, and multiplying before
			// dividing keeps the fractions. At 480 px wide the gap is 15, the cell width is (480 -
			// 90) / 3 = 130, the background height is 130 + 30 = 160 and the name width is 130 -
			// 20 = 110. This runs only on inflation because recycled views keep these layout
			// params.
			DisplayMetrics metrics = new DisplayMetrics();  
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int distance = metrics.widthPixels * 15 / 480;// 左右留的空隙
			int width = (metrics.widthPixels - distance * 6) / 3;
			
			distance = metrics.widthPixels * 30 / 480;// 上下留的空隙
			viewHolder.bgView.getLayoutParams().height =  width + distance;// 背景的高度
			viewHolder.itemView.getLayoutParams().width = width;
			viewHolder.itemView.getLayoutParams().height = width;
			
			distance = metrics.widthPixels * 20 / 480;// 文字左右留的空隙
			viewHolder.nameView.getLayoutParams().width = width - distance;
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		if (datas != null && position < datas.size()) {
			final ChannelData channelData = datas.get(position);
			// Stores the list index on the model itself, so code that gets this channel from a
			// button tag also has its row.
			channelData.setPosition(position);
			final int remote = channelData.getControl();
			final int display = channelData.getVisibility();
			// Only the value 1 counts as on; any other value leaves the toggle unselected.
			boolean isRemote = (remote == 1);
			boolean isDisplay = (display == 1);
			String name = channelData.getName();
			
			// Tags are set on every bind because a recycled cell still carries the previous row's
			// channel.
			viewHolder.remoteButton.setTag(channelData);
			viewHolder.displayButton.setTag(channelData);
			viewHolder.remoteButton.setSelected(isRemote);
			viewHolder.displayButton.setSelected(isDisplay);
			String curName = viewHolder.nameView.getText().toString();
			// Text is only replaced when it differs from what the recycled cell already shows.
			if ((curName == null) || (name == null) || !curName.equals(name)) {
				viewHolder.nameView.setText(name);
			}
			
			// This is the row count of the three-column grid, rounded up: 5 channels give 2 rows,
			// and position 4 falls in row 2.
			int lineNum = 0;
			int total = this.datas.size();
			if (total % 3 != 0) {
				lineNum = total / 3 + 1;
			} else {
				lineNum = total / 3;
			}

			int curLine = (position) / 3 + 1;
			// A one-row grid shows both edge views. Otherwise the first row shows only the top
			// one, the last row only the bottom one, and middle rows neither: with 7 channels (3
			// rows), position 4 is in row 2 and hides both.
			if ((curLine == 1) && (curLine == lineNum)) {
				viewHolder.topView.setVisibility(View.VISIBLE);
				viewHolder.bottomView.setVisibility(View.VISIBLE);
			} else if (curLine == 1) {
				viewHolder.topView.setVisibility(View.VISIBLE);
				viewHolder.bottomView.setVisibility(View.GONE);
			} else if (curLine == lineNum) {
				viewHolder.topView.setVisibility(View.GONE);
				viewHolder.bottomView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.topView.setVisibility(View.GONE);
				viewHolder.bottomView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

}
