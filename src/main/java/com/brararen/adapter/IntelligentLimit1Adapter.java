/*
 * Shows the channels of StaticDatas.realTimeData as a three-column grid of square cells inside
 * IntelligentLimit1Activity, whose curSelectDatas decides which cells look selected. Only getCount
 * fetches the channel list into datas, so getItem and getView work on whatever list the last
 * getCount call saw. Cell sizes come from the screen width when a cell is inflated. Each bind then
 * sets background, colour, state text and icon from the channel's isOc and isDeadLine flags, and
 * shows the top or bottom spacer for the first and last rows.
 */
package com.brararen.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararen.activity.IntelligentLimit1Activity;
import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;
import com.brararen.toole.Tooles;

import java.util.List;

public class IntelligentLimit1Adapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	
	private IntelligentLimit1Activity activity;
	
	private List<ChannelData> datas;
	
	public IntelligentLimit1Adapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		
		// The context must be an IntelligentLimit1Activity, or this cast throws.
		activity = (IntelligentLimit1Activity) context;
	}

	public int getCount() {
		if(StaticDatas.realTimeData != null) {
			datas = StaticDatas.realTimeData.getDatas();
			return datas.size();
		} else {
			return 0;
		}
	}

	public Object getItem(int position) {
		// Null only until getCount first loads a list; a later null realTimeData leaves the
		// previous list here.
		if(datas != null) {
			return datas.get(position);
		} else {
			return null;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = convertView;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.limit_cell, null);
			viewHolder.topView = view.findViewById(R.id.cell_top);
			viewHolder.bottomView = view.findViewById(R.id.cell_bottom);
			viewHolder.bgView = (LinearLayout) view.findViewById(R.id.limitcell_bg);
			viewHolder.itemView = (LinearLayout) view.findViewById(R.id.limitcell_item);
			viewHolder.nameView = (TextView) view.findViewById(R.id.limitcell_item_name);
			viewHolder.stateView = (TextView) view.findViewById(R.id.limitcell_item_state);
			viewHolder.iconView = (ImageView) view.findViewById(R.id.limitcell_item_icon);
			
			// Sizes scale from a 480-pixel reference: at 480 px the margin is 15 and each square
			// cell is (480 - 6*15)/3 = 130. The background is then 147 tall, the name 110 wide and
			// the icon 130*10/27 = 48. Recycled cells keep the sizes from when they were inflated.
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int margin = dm.widthPixels * 15/ 480;
			int itemWidth = (dm.widthPixels - margin * 6) / 3;
			int bgMargin = dm.widthPixels * 17/ 480;
			viewHolder.bgView.getLayoutParams().height = itemWidth + bgMargin;
			viewHolder.itemView.getLayoutParams().width = itemWidth;
			viewHolder.itemView.getLayoutParams().height = itemWidth;
			
			int textMargin = dm.widthPixels * 20/ 480;
			viewHolder.nameView.getLayoutParams().width = itemWidth - textMargin;
			
			int iconWidth = itemWidth * 10/ 27;
			viewHolder.iconView.getLayoutParams().width = iconWidth;
			viewHolder.iconView.getLayoutParams().height = iconWidth;
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		if(datas != null && position < datas.size()) {
			ChannelData cd = datas.get(position);
			boolean isSwitchOn = cd.isOc();
			boolean isDeadline = cd.isDeadLine();
			String infoId = cd.getInfoId();
			
			// A cell is selected when curSelectDatas has an entry for this channel's infoId; a
			// null map or infoId means unselected.
			boolean isSelect = (activity.curSelectDatas != null && infoId != null && activity.curSelectDatas.get(infoId) != null);
			String name = cd.getName();
			// isOc picks the on or off background, and isDeadLine picks the deadline or plain
			// variant of it.
			int bgResId = 0;
			if(isSwitchOn) {
				if(isDeadline) {
					bgResId = R.drawable.limit_deadline_on_bg;
				} else {
					bgResId = R.drawable.limit_on_bg;
				}
			} else {
				if(isDeadline) {
					bgResId = R.drawable.limit_deadline_off_bg;
				} else {
					bgResId = R.drawable.limit_off_bg;
				}
			}
			
			// Keeps the ChannelData on the item view so code holding that view can read the
			// channel from its tag.
			viewHolder.itemView.setTag(cd);
			viewHolder.itemView.setBackgroundResource(bgResId);
			viewHolder.itemView.setSelected(isSelect);
			
			String oldName = viewHolder.nameView.getText().toString();
			// The name is set only when it differs from the text already shown.
			if(oldName == null || name == null || !oldName.equals(name)) {
				viewHolder.nameView.setText(name);
			}
			int textColorId = 0;
			if(isSwitchOn) {
				textColorId = activity.getResources().getColor(R.color.switch_on);
			} else {
				textColorId = activity.getResources().getColor(R.color.switch_off);
			}
			viewHolder.nameView.setTextColor(textColorId);
			
			String state = "";
			if(isSwitchOn) {
				state = "已通";
			} else {
				state = "已断";
			}
			viewHolder.stateView.setText(state);
			
			int iconResId = Tooles.getChannelIcon(name);
			viewHolder.iconView.setImageResource(iconResId);
			
			// Row count is the item count over three, rounded up: 7 channels give 2 plus 1, so 3
			// rows, and position 6 sits in row 6/3 + 1 = 3.
			int totalCount = datas.size();
			int rulerCount = 3;
			int lineTotalCount = totalCount/rulerCount;
			if(totalCount%rulerCount != 0) {
				lineTotalCount ++;
			}
			
			int currentLineNo = position/3 + 1;
			
			// A single-row grid shows both spacers; otherwise the first row shows only the top
			// one, the last only the bottom one, and middle rows neither.
			if(currentLineNo == 1 && currentLineNo == lineTotalCount) {
				viewHolder.topView.setVisibility(View.VISIBLE);
				viewHolder.bottomView.setVisibility(View.VISIBLE);
			} else {
				if(currentLineNo == 1) {
					viewHolder.topView.setVisibility(View.VISIBLE);
					viewHolder.bottomView.setVisibility(View.GONE);
				} else if(currentLineNo == lineTotalCount) {
					viewHolder.topView.setVisibility(View.GONE);
					viewHolder.bottomView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.topView.setVisibility(View.GONE);
					viewHolder.bottomView.setVisibility(View.GONE);
				}
			}
		}
		
		return view;
	}
	
	class ViewHolder {
		private View topView;
		private View bottomView;
		private LinearLayout bgView;
		private LinearLayout itemView;
		private TextView nameView;
		private TextView stateView;
		private ImageView iconView;
	}
}
