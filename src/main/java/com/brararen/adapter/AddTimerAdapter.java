/*
 * Supplies grid cells for the channels in StaticDatas.realTimeData, sized from the screen width so
 * that three cells fit in each row. getCount refreshes the datas field from the shared real-time
 * data on each call, and getItem and getView read that cached list, so they show whatever list
 * getCount last fetched. Each cell's background, name colour, state label and icon come from the
 * channel's on/off flag, deadline flag and name. Its selected state is looked up in the hosting
 * AddTimerActivity's curSelectDatas map by infoId, and top and bottom spacer views appear only on
 * the first and last rows.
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

import com.brararen.activity.AddTimerActivity;
import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;
import com.brararen.toole.Tooles;

import java.util.List;

/**
 * @describe 定时任务添加Adapter
 */
public class AddTimerAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<ChannelData> datas;
    private AddTimerActivity activity;

    public AddTimerAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        // The context must be an AddTimerActivity, or this cast throws ClassCastException; getView
        // needs the activity's window manager, resources and curSelectDatas.
        activity = (AddTimerActivity) context;
    }

    @Override
    public int getCount() {
        // Re-reading the list on every count keeps datas in step with the shared data; when
        // realTimeData is null the count is 0 but datas keeps its previous list.
        if (StaticDatas.realTimeData != null ) {
            datas = StaticDatas.realTimeData.getDatas();
            return datas.size();
        }

        return 0;
    }

    public Object getItem(int position) {
        if (datas != null) {
            return datas.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.limit_cell, null);
            viewHolder.topView = convertView.findViewById(R.id.cell_top);
            viewHolder.bottomView = convertView.findViewById(R.id.cell_bottom);
            viewHolder.bgView = (LinearLayout) convertView.findViewById(R.id.limitcell_bg);
            viewHolder.itemView = (LinearLayout) convertView.findViewById(R.id.limitcell_item);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.limitcell_item_name);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.limitcell_item_state);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.limitcell_item_icon);

            // Sizes scale from a 480-pixel-wide reference. On a 1080-pixel screen, padding =
            // 1080*15/480 = 33, itemWidth = (1080-198)/3 = 294 and height = 294 + 1080*17/480 =
            // 294+38 = 332. This runs only when a cell is first inflated, so recycled cells keep
            // these sizes.
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int padding = dm.widthPixels * 15 / 480;
            int itemWidth = (dm.widthPixels - padding * 6) / 3;
            int height = itemWidth + dm.widthPixels * 17 / 480;

            viewHolder.bgView.getLayoutParams().height = height;

            viewHolder.itemView.getLayoutParams().width = itemWidth;
            viewHolder.itemView.getLayoutParams().height = itemWidth;

            // With itemWidth 294 on a 1080-pixel screen, the name width is 294 - 45 = 249 and the
            // icon side is 294*10/27 = 108.
            int nameWidth = itemWidth - dm.widthPixels * 20 / 480;
            viewHolder.nameView.getLayoutParams().width = nameWidth;
            viewHolder.iconView.getLayoutParams().width = itemWidth * 10 / 27;
            viewHolder.iconView.getLayoutParams().height = itemWidth * 10 / 27;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (datas != null && position < datas.size()) {
            ChannelData data = datas.get(position);
            boolean state = data.isOc();
            boolean deadLine = data.isDeadLine();
            String infoId = data.getInfoId();
            // A channel counts as selected only when curSelectDatas exists, the channel has an
            // infoId, and the map holds a non-null value for that id.
            boolean selected = (activity.curSelectDatas!=null && infoId!=null && activity.curSelectDatas.get(infoId)!=null);

            String name = data.getName();
            int resId;
            // Four backgrounds cover the combinations of on/off state and deadline flag.
            if (state) {
                if (deadLine) {
                    resId = R.drawable.limit_deadline_on_bg;
                } else {
                    resId = R.drawable.limit_on_bg;
                }
            } else {
                if (deadLine) {
                    resId = R.drawable.limit_deadline_off_bg;
                } else {
                    resId = R.drawable.limit_off_bg;
                }
            }

            // Tagging the item view with its ChannelData lets click handlers get the channel back
            // from the view.
            viewHolder.itemView.setTag(data);
            viewHolder.itemView.setBackgroundResource(resId);
            viewHolder.itemView.setSelected(selected);

            // The text is set only when it differs from what the view shows; a null name always
            // goes through setText.
            String oldName = viewHolder.nameView.getText().toString();
            if (oldName==null || name==null || !oldName.equals(name)){
                viewHolder.nameView.setText(name);
            }

            int color;
            if (state) {
                color = activity.getResources().getColor(R.color.switch_on);
            } else {
                color = activity.getResources().getColor(R.color.switch_off);
            }
            viewHolder.nameView.setTextColor(color);

            // The off label is the default and is replaced by the on label when state is true.
            String stateMsg = "已断";
            if (state) {
                stateMsg = "已通";
            }
            viewHolder.stateView.setText(stateMsg);

            resId = Tooles.getChannelIcon(name);
            viewHolder.iconView.setImageResource(resId);
            // Row count is total/3 rounded up. With 7 channels there are 2 full rows and 1 extra,
            // so line = 3, and position 6 falls on curLine 3, the last row.
            int total = datas.size();
            int extra = total % 3;
            int line = total / 3;
            if (extra != 0) {
                line += 1;
            }

            int curLine = (position / 3) + 1;

            // A single-row grid shows both spacers, the first row shows only the top one, the last
            // row only the bottom one, and middle rows neither.
            if (curLine == 1 && curLine == line) {
                viewHolder.topView.setVisibility(View.VISIBLE);
                viewHolder.bottomView.setVisibility(View.VISIBLE);
            } else if (curLine == 1) {
                viewHolder.topView.setVisibility(View.VISIBLE);
                viewHolder.bottomView.setVisibility(View.GONE);
            } else if (curLine == line) {
                viewHolder.topView.setVisibility(View.GONE);
                viewHolder.bottomView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.topView.setVisibility(View.GONE);
                viewHolder.bottomView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Holds the views found once per inflated cell, so recycled cells skip findViewById.
     */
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
