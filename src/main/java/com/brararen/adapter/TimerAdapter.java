/*
 * Feeds a three-column timer grid from TimerActivity.timerData. Each record becomes a cell showing
 * its channel names, time, repeat label and on/off label, and one trailing add cell follows when
 * the activity's edit button is not selected. getCount refreshes the cached record list from the
 * activity each time it runs, and getView reads that cache, so any position past the last record
 * renders as the add cell with tag -1. In edit mode a check mark shows on records whose autoid is
 * a key in the activity's curSelectDatas. Cells are sized once from the screen width when
 * inflated.
 */
package com.brararen.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.activity.TimerActivity;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;
import com.brararen.model.TimerRecData;
import com.brararen.toole.L;

import java.util.List;

public class TimerAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private TimerActivity context;
	/**
	 * Replaced by getCount whenever timerData is present, so the list passed to the constructor is
	 * used only until the first count.
	 */
	private List<TimerRecData> datas;
	
	class ViewHolder {
		private View topView;
		private View bottomView;
		private LinearLayout bgView;
		private RelativeLayout itemView;
		
		private LinearLayout cellView;
		private Button deleteButton;
		
		private TextView nodeView;
		private TextView timeView;
		private TextView statusView;
		private TextView typeView;
		private ImageView checkView;
	}
	
	public TimerAdapter(Context context, List<TimerRecData> datas) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = (TimerActivity) context;
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		// With no timer data the grid still has one cell, the add cell. With 4 records the count
		// is 5 when editing is off; turning editing on hides the add cell and gives 4.
		int size = 1;
		if (context.timerData != null) {
			datas = context.timerData.getDatas();
			size = datas.size();
			if (!context.editButton.isSelected())
				size += 1;
		}
		return size;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			
			convertView = layoutInflater.inflate(R.layout.timer_cell, null);
			viewHolder.topView = convertView.findViewById(R.id.cell_top);
			viewHolder.bottomView = convertView.findViewById(R.id.cell_bottom);
			
			viewHolder.bgView = (LinearLayout) convertView.findViewById(R.id.timercell_bg);
			viewHolder.itemView = (RelativeLayout) convertView.findViewById(R.id.timercell_item);
			viewHolder.cellView = (LinearLayout) convertView.findViewById(R.id.timercell);
			viewHolder.deleteButton = (Button) convertView.findViewById(R.id.timercell_delete);
			
			viewHolder.nodeView = (TextView) convertView.findViewById(R.id.timercell_node);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.timercell_time);
			viewHolder.statusView = (TextView) convertView.findViewById(R.id.timercell_status);
			viewHolder.typeView = (TextView) convertView.findViewById(R.id.timercell_type);
			viewHolder.checkView = (ImageView)convertView.findViewById(R.id.check);
			
			// Uses the same 480-pixel scaling as the switch grid but a smaller vertical gap: at
			// 480 px wide the cell is 130, the background is 130 + 17 = 147 and the node text is
			// 110.
			DisplayMetrics metrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int distance = metrics.widthPixels * 15 / 480;// 左右留的空隙
			int width = (metrics.widthPixels - distance * 6) / 3;
			
			distance = metrics.widthPixels * 17 / 480;// 上下留的空隙
			viewHolder.bgView.getLayoutParams().height =  width + distance;// 背景的高度
			viewHolder.itemView.getLayoutParams().width = width;
			viewHolder.itemView.getLayoutParams().height = width;
			
			distance = metrics.widthPixels * 20 / 480;// 文字左右留的空隙
			viewHolder.nodeView.getLayoutParams().width = width - distance;
			
	        convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Reset first because a recycled cell may still show the mark from another record.
		viewHolder.checkView.setVisibility(View.GONE);
		if (datas != null && position < datas.size()) {
			// Record cells and the add cell share one layout, so the background, the content and
			// the delete button are switched on every bind.
			viewHolder.itemView.setBackgroundResource(R.drawable.icon_dingshi);
			viewHolder.cellView.setVisibility(View.VISIBLE);
			viewHolder.deleteButton.setVisibility(View.VISIBLE);
			
			TimerRecData timerRecData = datas.get(position);

			// 路数
			String channels = timerRecData.getChannel();
			SpannableStringBuilder nodeTemp = new SpannableStringBuilder("");
			if (channels != null) {
				// The channel string is split on "|" unless it contains a comma, in which case
				// commas are used: "1,3" gives the keys "1" and "3". Each key is looked up in
				// StaticDatas.channelDatas, and unknown keys or channels without a name are
				// skipped.
				String[] array = channels.split("\\|");
				if (channels.contains(","))
					array = channels.split(",");
				for (int j = 0; j < array.length; j++) {
					String str = array[j];
					if (str.length() > 0) {
						ChannelData channelData = StaticDatas.channelDatas.get(str);
						if (channelData != null) {
							if (channelData.getName() != null && channelData.getName().length() > 0) {
								String name = channelData.getName();
								boolean isOc = channelData.isOc();
								SpannableString spanTemp;
								// Every name after the first gets a leading space, so "A" and "B"
								// build "A B", and each part is colored by its own channel's isOc
								// flag.
								if (nodeTemp.length() == 0)
									spanTemp = new SpannableString(name);
								else
									spanTemp = new SpannableString(" " + name);
								if (isOc) // 红色
									spanTemp.setSpan(new ForegroundColorSpan(0xFFE40000), 0, spanTemp.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
								else // 绿色
									spanTemp.setSpan(new ForegroundColorSpan(0xFF006A2D), 0, spanTemp.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
								nodeTemp.append(spanTemp);
							}
						}
					}
				}
			}

			// 周
			String week = timerRecData.getWeekday();
			// Null, empty or "-1" means a one-off timer, and more than six characters is shown as
			// every day. Otherwise each weekday character is replaced by its digit from 1 to 7, so
			// a three-day value becomes three digits.
			if (week == null || week.length() == 0 || week.equals("-1"))
				week = "单次";
			else {
				if (week.length() > 6)
					week = "每天";
				else if (week.length() > 0) {
					week = week.replace("一", "1");
					week = week.replace("二", "2");
					week = week.replace("三", "3");
					week = week.replace("四", "4");
					week = week.replace("五", "5");
					week = week.replace("六", "6");
					week = week.replace("日", "7");
				}
			}

			// 时间 oc状态
			String time = timerRecData.getTime();
			L.i("time：" + time);
			// A time with three colon-separated parts drops the last part, so "08:30:00" becomes
			// "08:30". A space in the value then becomes a line break.
			String[] array = time.split(":");
			if (array.length == 3)
				time = array[0] + ":" + array[1];
			time = time.replace(" ", "\n");
			String onOrOff = timerRecData.getStatus();
			// Only "true" and "false" are mapped to labels; any other status is shown unchanged.
			if (onOrOff.equals("true"))
				onOrOff = "开";
			else if(onOrOff.equals("false"))
				onOrOff = "关";
			
			viewHolder.nodeView.setText(nodeTemp);
			
			viewHolder.timeView.setText(time);
			viewHolder.typeView.setText(week);
			viewHolder.statusView.setText(onOrOff);
			
			if (context.editButton.isSelected()) {
				String autoid = timerRecData.getAutoid();
				// Records without an autoid never show the check mark.
				if (autoid != null && context.curSelectDatas.containsKey(autoid)) {
					viewHolder.checkView.setVisibility(View.VISIBLE);
				}
			}
				
			// The position tags let code reading the cell or the delete button find the record's
			// index; the add cell's -1 marks it as holding no record.
			viewHolder.itemView.setTag(position);
			viewHolder.deleteButton.setTag(position);
		} else {
			viewHolder.itemView.setBackgroundResource(R.drawable.icon_dingshi_tianjia);
			viewHolder.cellView.setVisibility(View.GONE);
			viewHolder.deleteButton.setVisibility(View.GONE);
			viewHolder.itemView.setTag(-1);
		}
		
		// The total counts the cells shown, the add cell included. With 5 records the total is 6,
		// which makes 2 rows, and position 3 falls in row 2.
		int total = getCount();
		int lineNum = 0;
		if (total % 3 != 0) {
			lineNum = total / 3 + 1;
		} else {
			lineNum = total / 3;
		}
		int curLine = (position) / 3 + 1;
		// Edge views follow the same rule as the switch grid: both on a single row, top only on
		// the first row, bottom only on the last.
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
		
		return convertView;
	}
}
