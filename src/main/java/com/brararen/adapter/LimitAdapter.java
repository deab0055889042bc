/*
 * Fills a three-column grid of channel cells from the shared real-time data. Each cell is sized
 * from the screen width and given a background by its on/off and deadline state. getCount re-reads
 * StaticDatas.realTimeData on every call and caches its list in datas, which getItem and getView
 * then index, so those two depend on getCount having run first. The context must be a
 * BaseActivity; its channelData marks the selected cell. Rows are numbered by position/3 so the
 * first row shows a top strip and the last row a bottom strip.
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

import com.brararen.activity.BaseActivity;
import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;
import com.brararen.toole.Tooles;

import java.util.List;

public class LimitAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<ChannelData> datas;
	private BaseActivity activity;
	
	public LimitAdapter(Context context){
		super();
		layoutInflater = LayoutInflater.from(context);
		// The cast throws ClassCastException if the context is not a BaseActivity; getView needs
		// the activity for window metrics, resources and the selected channel.
		activity = (BaseActivity)context;
	}
	@Override
	public int getCount() {
		if(StaticDatas.realTimeData != null){
			// The cached list is refreshed only here, so a change in realTimeData reaches getItem
			// and getView after the next getCount call.
			datas = StaticDatas.realTimeData.getDatas();
			return datas.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Before getCount has run, datas is null and null is returned; a position outside the list
		// throws from List.get.
		if(datas != null)
			return datas.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView == null){
			holder = new ViewHolder();
			// Sizes below are applied only when a cell is first inflated; recycled cells keep the
			// sizes set at creation.
			convertView = layoutInflater.inflate(R.layout.limit_cell, null);
			holder.topView = convertView.findViewById(R.id.cell_top);
			holder.bottomView = convertView.findViewById(R.id.cell_bottom);
			holder.bgView = (LinearLayout) convertView.findViewById(R.id.limitcell_bg);
			holder.itemView = (LinearLayout) convertView.findViewById(R.id.limitcell_item);
			holder.nameView = (TextView) convertView.findViewById(R.id.limitcell_item_name);
			holder.stateView = (TextView) convertView.findViewById(R.id.limitcell_item_state);
			holder.iconView = (ImageView)  convertView.findViewById(R.id.limitcell_item_icon);
			
			DisplayMetrics dm = new DisplayMetrics();
			 
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			 
			//获取屏幕的宽度
			int screenWidth = dm.widthPixels;
			
			// On a 480-pixel-wide screen: level_W = 15 per gap, level_w = (480 - 90) / 3 = 130 per
			// square cell, level_c = 17, so the background is 147 high; six gaps and three cells
			// share the width.
			int level_W = screenWidth*15/480;
			int level_w = (screenWidth - level_W*6)/3;
			int level_c = screenWidth*17/480;
			
			holder.bgView.getLayoutParams().height = level_w+level_c;
			holder.itemView.getLayoutParams().width = level_w;
			holder.itemView.getLayoutParams().height = level_w;
			
			// At 480 pixels level_num is 20, leaving the name text 110 of the 130-pixel cell.
			int level_num = screenWidth*20/480;
			
			
			holder.nameView.getLayoutParams().width = level_w - level_num;
			
			// The icon side is 10/27 of the cell with integer division, 48 pixels when level_w is
			// 130.
			int level_icon = level_w*10/27;
			holder.iconView.getLayoutParams().width = level_icon;
			holder.iconView.getLayoutParams().height = level_icon;
			
			
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Covers a cell requested before data exists or after the list shrank since getCount; the
		// view comes back unfilled.
		if(datas == null || position >= datas.size()){
			return convertView;
		}
		
		ChannelData channel = datas.get(position);
		boolean isOn = channel.isOc();
		boolean deadLine = channel.isDeadLine();
		boolean selected = false;
		// Selection matches by info id; this channel's getInfoId must be non-null or equals
		// throws.
		if(activity.channelData != null && channel.getInfoId().equals(activity.channelData.getInfoId()))
			selected = true;
		
		String name = channel.getName();
		// Two flags choose among four backgrounds: on/off picks the base, and deadline picks the
		// deadline variant of that base.
		int bg = isOn?(deadLine?R.drawable.limit_deadline_on_bg:R.drawable.limit_on_bg):(deadLine?R.drawable.limit_deadline_off_bg:R.drawable.limit_off_bg);
		// The channel is stored as the tag so a click handler can read it from the item view.
		holder.itemView.setTag(channel);
		holder.itemView.setBackgroundResource(bg);
		holder.itemView.setSelected(selected);
		
		String temp = holder.nameView.getText().toString();
		// The name is set only when it differs from the shown text, so a recycled cell already
		// showing it is not reset; a null name always goes to setText.
		if(temp == null || name == null || !temp.equals(name)){
			holder.nameView.setText(name);
		}
		int color = isOn?activity.getResources().getColor(R.color.switch_on):activity.getResources().getColor(R.color.switch_off);
		holder.nameView.setTextColor(color);
		String state = isOn?"已通":"已断";
		holder.stateView.setText(state);
		int icon = Tooles.getChannelIcon(name);
		holder.iconView.setImageResource(icon);
		int datasize = datas.size();
		// Rows round up: 7 channels give mod 1 and all = 3, and position 6 gives current = 3, the
		// last row.
		int mod = datasize % 3;
		int all =  (mod==0)? datasize/3 : datasize/3+1;//总共行数
		int current = position / 3 +1;//当前行数
		// A single-row grid shows both strips; the first row shows only the top strip, the last
		// only the bottom, middle rows neither.
		if(current == 1 && current == all){
			holder.topView.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.VISIBLE);
		}else if(current == 1){
			holder.topView.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.GONE);
		}else if(current == all){
			holder.topView.setVisibility(View.GONE);
			holder.bottomView.setVisibility(View.VISIBLE);
		}else{
			holder.topView.setVisibility(View.GONE);
			holder.bottomView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder{
		private View topView;
		private View bottomView;
		private LinearLayout bgView;
		private LinearLayout itemView;
		private TextView nameView;
		private TextView stateView;
		private ImageView iconView;
	}
}
