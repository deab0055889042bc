/*
 * Renders StaticDatas.actionData as action rows. Each row shows a state label built from the
 * actionType codes and the alarm name from Tooles.getAlarmName, plus its line names resolved from
 * addrs through StaticDatas.channelDatas. A tap on the delete area passes the row position to the
 * OnDeleteListener set through setOnDeleteClick.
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

import com.brararen.activity.IntelligentAddActivity;
import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.ActionData;
import com.brararen.model.ChannelData;
import com.brararen.toole.Tooles;

public class IntelligentAdd2Adapter extends BaseAdapter {

	private IntelligentAddActivity activity;
	private LayoutInflater layoutInflater;
    private OnDeleteListener listener;

	public IntelligentAdd2Adapter(IntelligentAddActivity context) {
		layoutInflater = LayoutInflater.from(context);
		this.activity = context;
	}

	@Override
	public int getCount() {
		return StaticDatas.actionData.size();
	}

	@Override
	public Object getItem(int i) {

		return StaticDatas.actionData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.intelligentadd2_cell,
					null);
			viewHolder.tvLinename = (TextView) convertView
					.findViewById(R.id.tv_linename);
			viewHolder.tvState = (TextView) convertView
					.findViewById(R.id.tv_state);
			viewHolder.llDelete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (StaticDatas.actionData != null && StaticDatas.actionData.size() > 0) {
			ActionData actionData = StaticDatas.actionData.get(position);
			// state starts as the alarm name. The actionType codes below then prefix it, replace
			// it, keep it or blank it.
			String state = Tooles
					.getAlarmName(actionData.getAlarmTypeNo());
			String type = actionData.getActionType();
			if (type != null) {
				String[] typeStrs = type.split(",");
				// A value longer than two characters is read as a pair of codes. "2,3" gives "合闸 "
				// plus the alarm name, "1,3" gives "分闸 " plus the alarm name, "0,3" keeps the
				// alarm name alone, and any other pair blanks the label.
				if (type.length() > 2) {
					if (typeStrs[0].equals("2") && typeStrs[1].equals("3")) {
						state = "合闸 " + state;
					} else if (typeStrs[0].equals("1")
							&& typeStrs[1].equals("3")) {
						state = "分闸 " + state;
					} else if (!(typeStrs[0].equals("0")
							&& typeStrs[1].equals("3"))) {
						state = "";
					}
				} else {
					// A single code stands alone: 2 gives 合闸 and 1 gives 分闸, 3 keeps the alarm
					// name, and anything else blanks the label.
					if (typeStrs[0].equals("2")) {
						state = "合闸";
					} else if (typeStrs[0].equals("1")) {
						state = "分闸";
					} else if (!typeStrs[0].equals("3")) {
						state = "";
					}
				}
			} else {
				// A null actionType leaves the row with no state text.
				state = "";
			}

			String addrs = actionData.getAddrs();
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
			if (addrs != null) {
				// Same address split as the condition list: a comma split takes priority over "|".
				// Here the resolved names are joined with a single space, so A and B show as "A
				// B".
				String[] addrStrs = addrs.split("\\|");
				if (addrs.contains(",")) {
					addrStrs = addrs.split(",");
				}
				for (int k = 0; k < addrStrs.length; k++) {
					String addr = addrStrs[k];
					if (addr.length() > 0) {
						ChannelData output = StaticDatas.channelDatas
								.get(addr);
						if (output != null && output.getName() != null
								&& output.getName().length() > 0) {
							String name = output.getName();
							SpannableString spannableString;
							if (spannableStringBuilder.length() == 0) {
								spannableString = new SpannableString(name);
							} else {
								spannableString = new SpannableString(" "
										+ name);
							}
							spannableStringBuilder.append(spannableString);
						}
					}
				}

			}
			viewHolder.tvLinename.setText(spannableStringBuilder);
			viewHolder.tvLinename.setSelected(true);
			viewHolder.tvState.setText(state);
			try {
				// The listener is rebuilt on each bind so the captured position matches the row a
				// recycled view shows now.
				viewHolder.llDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onDeleteClick(position);
					}
				});
			}catch (Exception e){

			}
		}

		return convertView;
	}

	class ViewHolder {
		private TextView tvLinename;
		private TextView tvState;
		private LinearLayout llDelete;

	}
    public void setOnDeleteClick(OnDeleteListener listener){
        this.listener = listener;
    }
}
