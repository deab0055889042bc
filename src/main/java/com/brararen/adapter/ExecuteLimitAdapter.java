/*
 * Renders each channel in StaticDatas.realTimeData as one cell of a three-column grid. Cell size
 * comes from the screen width, the background from the channel's open and deadline flags, and the
 * selected state from the activity's curSelectDatas map. getCount refreshes the datas field from
 * the shared realTimeData, and getItem and getView then read that cached list. Each cell's
 * ChannelData is stored as the tag of its item view, so code holding that view can read the
 * channel back.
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

import com.brararen.activity.ExecuteLimitActivity;
import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;
import com.brararen.toole.Tooles;

import java.util.List;

/**
 * @Function 执行状态详情数据适配器
 */

public class ExecuteLimitAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private ExecuteLimitActivity activity;
	/**
	 * Snapshot of realTimeData's list, taken in getCount. It stays null until getCount first finds
	 * realTimeData non-null.
	 */
	private List<ChannelData> datas;

	public ExecuteLimitAdapter(Context context) {
		layoutInflater =  LayoutInflater.from(context);
		// The context must be an ExecuteLimitActivity, or this cast throws ClassCastException. The
		// activity supplies window metrics, resources and curSelectDatas.
		activity = ((ExecuteLimitActivity)context);
	}

	@Override
	public int getCount() {
		// When realTimeData is null the count is 0 and datas keeps whatever list it held before.
		if(StaticDatas.realTimeData!=null){
			datas = StaticDatas.realTimeData.getDatas();
			return datas.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null until getCount has loaded datas at least once.
		if(datas!=null){
			return datas.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Sizing runs only when a cell is inflated; a recycled view keeps the sizes set at its
		// inflation.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.limit_cell, null);
			holder.topView = (View)convertView.findViewById(R.id.cell_top);
			holder.bottomView = (View)convertView.findViewById(R.id.cell_bottom);
			holder.bgView = (LinearLayout)convertView.findViewById(R.id.limitcell_bg);
			holder.itemView = (LinearLayout)convertView.findViewById(R.id.limitcell_item);
			holder.nameView = (TextView)convertView.findViewById(R.id.limitcell_item_name);
			holder.stateView = (TextView)convertView.findViewById(R.id.limitcell_item_state);
			holder.iconView = (ImageView)convertView.findViewById(R.id.limitcell_item_icon);
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			//由于margin原因,所以得把宽度减去margin值
			int margin = dm.widthPixels * 15/480;
			// Six margins are subtracted because each of the three columns has a margin on both
			// sides. On a 480-pixel-wide screen: margin 15, width (480-90)/3 = 130, height 17+130
			// = 147, name width 130-20 = 110, icon side 130*10/27 = 48.
			int width = (dm.widthPixels-margin*6)/3;
			int height = dm.widthPixels * 17/480 + width;
			holder.bgView.getLayoutParams().height = height;
			holder.itemView.getLayoutParams().width = width;
			holder.itemView.getLayoutParams().height = width;
			int offset = dm.widthPixels * 20 / 480;
			holder.nameView.getLayoutParams().width = width-offset;
			holder.iconView.getLayoutParams().width = width*10/27;
			holder.iconView.getLayoutParams().height = width*10/27;
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is checked against the list size because datas can be replaced by a later
		// getCount.
		if(datas!=null&&position<datas.size()){
			ChannelData channelData = datas.get(position);
			boolean selectState = channelData.isOc();
			boolean deadState = channelData.isDeadLine();
			String lineId = channelData.getInfoId();
			boolean isSelect = false;
			// isSelect becomes true only when curSelectDatas has an entry under this channel's
			// infoId; a null infoId or null map leaves it false.
			if(activity.curSelectDatas!=null&&lineId!=null){
				ChannelData selectTemp = activity.curSelectDatas.get(lineId);
				if(selectTemp!=null){
					//字典里存在此条数据
					isSelect = true;
				}
			}
			String name = channelData.getName();
			int res;
			// Picks one of four backgrounds from the two flags, isOc (open or broken) and
			// isDeadLine.
			if(selectState){
				//通路
				if(deadState){
					res = R.drawable.limit_deadline_on_bg;
				}else{
					res = R.drawable.limit_on_bg;
				}
			}else{
				//断路
				if(deadState){
					res = R.drawable.limit_deadline_off_bg;
				}else{
					res = R.drawable.limit_off_bg;
				}
			}
			//将数据设置为子节点的标签
			holder.itemView.setTag(channelData);
			//设置背景
			holder.itemView.setBackgroundResource(res);
			//设置是否选择
			holder.itemView.setSelected(isSelect);
			//设置名字
			String curName = holder.nameView.getText().toString();
			// The name is written only when it differs from the text the recycled view already
			// shows, or when either value is null.
			if(curName==null||name==null
					||(!(curName.equals(name)))){
				//加载
				holder.nameView.setText(name);
			}
			int color;
			if(selectState){
				color = activity.getResources().getColor(R.color.switch_on);
			}else{
				color = activity.getResources().getColor(R.color.switch_off);
			}
			//设置通路颜色
			holder.nameView.setTextColor(color);
			//设置转变状态
			String stateStr;
			// The state label follows the same isOc flag as the text colour: 已通 when open, 已断 when
			// broken.
			if(selectState){
				stateStr = "已通";
			}else{
				stateStr = "已断";
			}
			holder.stateView.setText(stateStr);
			//设置图标
			int iconRes = Tooles.getChannelIcon(name);
			holder.iconView.setImageResource(iconRes);
			//设置头尾的背景线条
			int length = datas.size();
			int remain = length%3;
			int maxV = length/3;
			if(remain!=0){
				maxV ++;
			}
			int line = position/3+1;
			// A grid with a single row shows both the top and the bottom line on each of its
			// cells.
			if(line==1&&line==maxV){
				//首行且是尾行
				holder.topView.setVisibility(View.VISIBLE);
				holder.bottomView.setVisibility(View.VISIBLE);
			}else if(line==1){
				holder.topView.setVisibility(View.VISIBLE);
				holder.bottomView.setVisibility(View.GONE);
			}else if(line==maxV){
				holder.topView.setVisibility(View.GONE);
				holder.bottomView.setVisibility(View.VISIBLE);
			}else{
				holder.topView.setVisibility(View.GONE);
				holder.bottomView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the views found at inflation and is stored as the convertView tag, so a recycled cell
	 * skips findViewById.
	 */
	class ViewHolder{
		//底部背景
		private LinearLayout bgView;
		//子节点
		private LinearLayout itemView;
		//名称
		private TextView nameView;
		//状态
		private TextView stateView;
		//图标
		private ImageView iconView;
		//上灰色边线,下灰色边线
		private View topView,bottomView;
	}

}
