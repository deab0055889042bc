/*
 * Draws the owning SwitchActivity's channels as square tiles in a three-column grid, reading the
 * activity's datas list and its selected channelData. Tile sizes come from the screen width
 * against a 480-pixel reference and are set once when a cell is inflated. Each bind picks a
 * background from the on/off and deadline flags, highlights the selected channel, dims invalid
 * ones and formats the power. It also shows top or bottom spacers on the first and last grid rows.
 * The tile container is tagged with its ChannelData.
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

import com.brararen.activity.R;
import com.brararen.activity.SwitchActivity;
import com.brararen.model.ChannelData;
import com.brararen.toole.Tooles;

import java.util.List;

public class SwitchAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private SwitchActivity activity;
	private List<ChannelData> datas;

	class ViewHolder {
		private View topView;
		private View bottomView;
		private LinearLayout bgView;
		private LinearLayout itemView;
		private TextView nameView;
		private TextView powerView;
		private ImageView iconView;
	}

	public SwitchAdapter(Context context) {
		activity = (SwitchActivity) context;
		layoutInflater = LayoutInflater.from(context);
		datas = activity.datas;
	}

	@Override
	public int getCount() {
		// Re-reading activity.datas here lets the adapter follow a list the activity replaced.
		// getView then uses this cached reference; a null list here throws.
		datas = activity.datas;
		return datas.size();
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
		ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.switch_cell, null);

			holder.topView = view.findViewById(R.id.switchcell_top);
			holder.bottomView = view.findViewById(R.id.switchcell_bottom);
			holder.bgView = (LinearLayout) view.findViewById(R.id.switchcell_bg);
			holder.itemView = (LinearLayout) view.findViewById(R.id.switchcell_item);
			holder.nameView = (TextView) view.findViewById(R.id.switchcell_name);
			holder.powerView = (TextView) view.findViewById(R.id.switchcell_power);
			holder.iconView = (ImageView) view.findViewById(R.id.switchcell_icon);


			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// For a 1080-pixel-wide screen: padding = 33, tile width = (1080-198)/3 = 294, pd = 38
			// so the background is 332 tall. padding2 = 45 gives text widths of 249, and the icon
			// is 294*10/27 = 108.
			int padding = metrics.widthPixels * 15 / 480;
			int width = (metrics.widthPixels - padding * 6) / 3;
			int pd = metrics.widthPixels * 17 / 480;
			holder.bgView.getLayoutParams().height = pd + width;
			holder.itemView.getLayoutParams().width = width;
			holder.itemView.getLayoutParams().height = width;
			int padding2 = metrics.widthPixels * 20 / 480;
			holder.nameView.getLayoutParams().width = width-padding2;
			holder.powerView.getLayoutParams().width = width-padding2;
			holder.iconView.getLayoutParams().width = width * 10 / 27;
			holder.iconView.getLayoutParams().height = width * 10 / 27;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Positions beyond the cached list return the view unbound. This covers a list that shrank
		// after getCount ran.
		if (datas != null) {
			if (position >= datas.size()) {
				return view;
			}
		} else {
			return view;
		}

		ChannelData data = datas.get(position);
		boolean isValidity = data.isValidity();
		String name = data.getName();
		String power = data.getA_p();

		// 计算最大功率
		float value = 0;
		// Unparsable power counts as 0 and shows "0瓦". For example "12345" goes through
		// Tooles.mathDouble with 千瓦, while "850.6" shows "850瓦" because the cast truncates.
		try {
			value = Float.parseFloat(power);
		} catch (Exception e) {
		}
		String val;
		if (value >= 10000) {
			// 以千瓦为单位
			val = Tooles.mathDouble(value+"")+"千瓦";
		} else {
			// 以瓦为单位
			val = (int) value + "瓦";
		}

		// 是否开闭
		boolean isOc = data.isOc();
		// 是否接通
		boolean isDeadLine = data.isDeadLine();

		boolean isCheck = false;
		// Selection matches on infoId, so a channel's infoId must be non-null whenever a channel
		// is selected.
		if (activity.channelData != null) {
			isCheck = data.getInfoId().equals(activity.channelData
					.getInfoId());
		}
		// 根据开闭和接通状态选择背景
		int resId = R.drawable.limit_off_bg;
		// The on/off flag chooses between the two background pairs, and the deadline flag picks
		// the variant within each pair. Off without deadline keeps the default.
		if (isOc) {
			if (isDeadLine) {
				resId = R.drawable.limit_deadline_on_bg;
			} else {
				resId = R.drawable.limit_on_bg;
			}
		} else if (isDeadLine) {
			resId = R.drawable.limit_deadline_off_bg;
		}

		holder.itemView.setTag(data);
		holder.itemView.setBackgroundResource(resId);
		// 根据是否选中设置最亮
		holder.itemView.setSelected(isCheck);

		if (isValidity) {
			holder.itemView.setAlpha(1f);
		} else {
			holder.itemView.setAlpha(0.7f);
		}
		String name2 = holder.nameView.getText().toString();
		// The name is only set when the view does not already show it, so rebinding the same
		// channel skips setText.
		if (name2 == null || name == null || !name2.equals(name)) {
			holder.nameView.setText(name);
		}

		// 根据是否打开开关设置文字颜色
		int color;
		if (isOc) {
			color = activity.getResources().getColor(
					R.color.switch_on);
		} else {
			color = activity.getResources().getColor(
					R.color.switch_off);
		}
		holder.nameView.setTextColor(color);
		holder.powerView.setText(val);
		int resId2 = Tooles.getChannelIcon(name);
		holder.iconView.setImageResource(resId2);
		
		// Grid rows are size/3 rounded up. For example 7 channels give 3 rows; position 6 gives
		// index 3, the last row, so only its bottom spacer shows. A single row shows both spacers.
		int size = datas.size();
		int sies;
		if (size % 3 == 0) {
			sies = size / 3;
		} else {
			sies = size / 3 + 1;
		}
		int index = position / 3 + 1;
		if (index == 1 && index == sies) {
			holder.topView.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.VISIBLE);
		} else if (index == 1){
			holder.topView.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.GONE);
		}else if (index == sies) {
			holder.topView.setVisibility(View.GONE);
			holder.bottomView.setVisibility(View.VISIBLE);
		}else{
			holder.topView.setVisibility(View.GONE);
			holder.bottomView.setVisibility(View.GONE);
		}
		

		return view;
	}

}
