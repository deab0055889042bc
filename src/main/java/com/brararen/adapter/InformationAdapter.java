/*
 * Shows InformationActivity's mixed datas list. AlarmHeaderData entries become date headers with a
 * count, and AlarmRecData entries become alarm rows. Each row type reuses a recycled view only
 * when that view's tag holds the matching holder; otherwise it inflates its own layout. Alarm rows
 * follow the activity's editButton: when it is selected, the check box replaces the delete area
 * and its checked state comes from curSelectDatas keyed by autoid. The record is set as the tag of
 * both the delete view and the item view.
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

import com.brararen.activity.InformationActivity;
import com.brararen.activity.R;
import com.brararen.model.AlarmHeaderData;
import com.brararen.model.AlarmRecData;

/**
 * @Function 巡检信息适配器
 */

public class InformationAdapter extends BaseAdapter {

	private InformationActivity context;
	private LayoutInflater layoutInflater;

	public InformationAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		this.context = (InformationActivity) context;
	}

	@Override
	public int getCount() {
		// Returns 0 while the activity's datas is null.
		return context.datas != null ? context.datas.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		// Returns null for every position, so row data is reached through context.datas or the
		// tags set in getView.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Two layouts share one list. An entry that is neither a header nor a record returns
		// convertView as it was passed in.
		if (context.datas.get(position) instanceof AlarmHeaderData) {
			//日期
			HeaderViewHolder headerViewHolder;
			// Checking the tag type keeps an alarm-row view from being reused for a header, and
			// the reverse.
			if (convertView != null
					&& convertView.getTag() instanceof HeaderViewHolder) {
				headerViewHolder = (HeaderViewHolder) convertView.getTag();
			} else {
				headerViewHolder = new HeaderViewHolder();
				convertView = layoutInflater.inflate(R.layout.alarm_header_cell,
						null);
				headerViewHolder.dateView = (TextView) convertView
						.findViewById(R.id.date);
				headerViewHolder.numberView = (TextView) convertView
						.findViewById(R.id.number);
				convertView.setTag(headerViewHolder);
			}
			AlarmHeaderData headerdata = (AlarmHeaderData) context.datas
					.get(position);
			if (headerdata != null) {
				String date = headerdata.getDate();
				String number = headerdata.getCount();
				headerViewHolder.dateView.setText(date);
				headerViewHolder.numberView.setText(number);
			}
		} else if (context.datas.get(position) instanceof AlarmRecData) {
			//详情
			AlarmViewHolder alarmViewHolder;
			if (convertView != null
					&& convertView.getTag() instanceof AlarmViewHolder) {
				alarmViewHolder = (AlarmViewHolder) convertView.getTag();
			} else {
				alarmViewHolder = new AlarmViewHolder();
				convertView = layoutInflater.inflate(R.layout.alarm_cell, null);
				// 子视图
				alarmViewHolder.itemView = (RelativeLayout) convertView
						.findViewById(R.id.alarm_item);
				// 删除框
				alarmViewHolder.deleteView = (RelativeLayout) convertView
						.findViewById(R.id.right_bg);
				alarmViewHolder.timeView = (TextView) convertView
						.findViewById(R.id.alarm_time);
				alarmViewHolder.nodeView = (TextView) convertView
						.findViewById(R.id.alarm_node);
				alarmViewHolder.infoView = (TextView) convertView
						.findViewById(R.id.alarm_info);
				// 图标
				alarmViewHolder.iconView = (ImageView) convertView
						.findViewById(R.id.alarm_icon);
				// check 框
				alarmViewHolder.checkView = (ImageView) convertView
						.findViewById(R.id.alarm_check);
				convertView.setTag(alarmViewHolder);
			}
			// Resets visibility on every bind, because a recycled view may still show the check
			// box from edit mode.
			alarmViewHolder.checkView.setVisibility(View.GONE);
			alarmViewHolder.deleteView.setVisibility(View.VISIBLE);
			AlarmRecData data = (AlarmRecData) context.datas.get(position);
			if (data != null) {
				String datetime = data.getDatetime();
				// When datetime contains a space, only the second space-separated token (the time
				// part) is shown; without a space, the whole string is shown.
				String[] strs = datetime.split(" ");
				if (strs.length > 1) {
					alarmViewHolder.timeView.setText(strs[1]);
				} else {
					alarmViewHolder.timeView.setText(datetime);
				}
				String node = data.getNode();
				String curNode = alarmViewHolder.nodeView.getText().toString();
				// The node text is written only when it differs from what the recycled view shows,
				// or when either value is null.
				if (curNode == null || node == null
						|| (!(curNode.equals(node)))) {
					alarmViewHolder.nodeView.setText(node);
				}
				String info = data.getInfo();
				// Uses the same test as getIcon's first branch. If info mentions 漏电保护 and 正常 and
				// contains no 不, the text colour is 0xff2cab3f; otherwise it is 0xffff0000.
				if (info.contains("漏电保护")
						&& info.contains("正常")
						&& !(info.contains("不"))) {
					alarmViewHolder.infoView.setTextColor(0xff2cab3f);
				} else {
					alarmViewHolder.infoView.setTextColor(0xffff0000);
				}
				int reSource = getIcon(info);
				alarmViewHolder.iconView.setImageResource(reSource);
				alarmViewHolder.infoView.setText(info);
				// 处于编辑状态
				if (context.editButton.isSelected()) {
					alarmViewHolder.checkView.setVisibility(View.VISIBLE);
					alarmViewHolder.deleteView.setVisibility(View.GONE);
					String key = data.getAutoid();
					AlarmRecData temp = context.curSelectDatas.get(key);
					if (temp != null) {
						alarmViewHolder.checkView.setSelected(true);
					} else {
						alarmViewHolder.checkView.setSelected(false);
					}
				}
				alarmViewHolder.deleteView.setTag(data);
				alarmViewHolder.itemView.setTag(data);
			}
		}

		return convertView;
	}

	/**
	 * Picks the icon by a three-way text test on info. For example, "漏电保护不正常" contains 不, so it
	 * fails the first test, then matches 不正常 and gets alarm_icon3. A null info, or text without
	 * 漏电保护, falls through to info_icon.
	 */
	private int getIcon(String info) {
		if (info != null && info.contains("漏电保护") && info.contains("正常")
				&& !(info.contains("不"))) {
			return R.drawable.alarm_icon2;
		} else if (info != null
				&& info.contains("漏电保护")
				&& (info.contains("不正常") || info.contains("未完成"))) {
			return R.drawable.alarm_icon3;
		}
		return R.drawable.info_icon;
	}

	/**
	 * Holder for the date header layout, kept in the convertView tag.
	 */
	class HeaderViewHolder {
		// 日期
		private TextView dateView;
		// 信息条数
		private TextView numberView;
	}

	/**
	 * Holder for the alarm row layout. The instanceof checks in getView tell it apart from
	 * HeaderViewHolder.
	 */
	class AlarmViewHolder {
		// 子视图
		private RelativeLayout itemView;
		// 删除框
		private RelativeLayout deleteView;
		private TextView timeView;
		private TextView nodeView;
		private TextView infoView;
		// 图标
		private ImageView iconView;
		// check 框
		private ImageView checkView;
	}

}
