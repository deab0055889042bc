/*
 * Grid adapter that shows the host activity's channel list as square cells, three per row. It
 * reads the list and the current selection map directly from the AKeySwitchActivity passed as
 * context, so the context must be that activity. getCount copies the activity's list reference
 * into a cached field, and getItem and getView read that cache, so the list is seen only after
 * getCount has run. Cell sizes come from the screen width once per inflated view. Each cell's
 * background, colour, state label and icon follow the channel's on/off and deadline flags, and top
 * and bottom spacer views mark the first and last rows.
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

import com.brararen.activity.AKeySwitchActivity;
import com.brararen.activity.R;
import com.brararen.model.ChannelData;
import com.brararen.toole.Tooles;

import java.util.List;

public class AKeySwitchAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private AKeySwitchActivity activity;

    private List<ChannelData> datas;

    public AKeySwitchAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        // Throws ClassCastException if the context is any other type.
        activity = (AKeySwitchActivity) context;
    }

    @Override
    public int getCount() {
        if (activity.datas != null) {
            // Refreshes the cached list that getItem and getView use.
            datas = activity.datas;
            return datas.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        if (datas != null) {
            return datas.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        int screenWidth = 0;
        int bgHeight = 0;
        int cellWidth = 0;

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

            DisplayMetrics dm = new DisplayMetrics();
            // Measured only when a new cell is inflated, so recycled cells keep the sizes they
            // were first given; the display width is used, not the parent's.
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;

            // Spacing is scaled from a 480-pixel reference width: on a 1080-pixel screen jj = 33,
            // and each cell is (1080 - 198) / 3 = 294 pixels wide.
            int jj = screenWidth * 15 / 480;
            cellWidth = (screenWidth - jj * 6) / 3;
            bgHeight = screenWidth * 17 / 480;
            // The background is the square cell plus an extra strip: bgHeight = 1080 * 17 / 480 =
            // 38, so 294 + 38 = 332 pixels.
            viewHolder.bgView.getLayoutParams().height = cellWidth + bgHeight;


            viewHolder.itemView.getLayoutParams().width = cellWidth;
            viewHolder.itemView.getLayoutParams().height = cellWidth;

            int fj = screenWidth * 20 / 480;
            // fj = 1080 * 20 / 480 = 45, so the name gets 294 - 45 = 249 pixels in the same
            // example.
            viewHolder.nameView.getLayoutParams().width = cellWidth - fj;

            // The icon is 10/27 of the cell side, 294 * 10 / 27 = 108 pixels after integer
            // division.
            viewHolder.iconView.getLayoutParams().width = cellWidth * 10 / 27;
            viewHolder.iconView.getLayoutParams().height = cellWidth * 10 / 27;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Views for positions past the list are returned without being filled.
        if (null != datas && datas.size() > 0 && position < datas.size()) {
            ChannelData data = datas.get(position);
            boolean isOc = data.isOc();
            boolean isDeadLine = data.isDeadLine();

            String infoId = data.getInfoId();

            boolean selected = false;
            // A channel counts as selected when its infoId is a key in the activity's selection
            // map with a non-null value.
            if (activity.curSelectDatas != null && infoId != null) {
                if (activity.curSelectDatas.get(infoId) != null) {
                    selected = true;
                }
            }

            String name = data.getName();

            // Four backgrounds come from two flags: isOc picks on or off, and isDeadLine picks the
            // deadline variant of each.
            int bg = 0;
            if (isOc) {
                if (isDeadLine) {
                    bg = R.drawable.limit_deadline_on_bg;
                } else {
                    bg = R.drawable.limit_on_bg;
                }
            } else {
                if (isDeadLine) {
                    bg = R.drawable.limit_deadline_off_bg;
                } else {
                    bg = R.drawable.limit_off_bg;
                }
            }

            viewHolder.itemView.setTag(data);
            viewHolder.itemView.setBackgroundResource(bg);
            viewHolder.itemView.setSelected(selected);

            String old_name = viewHolder.nameView.getText().toString();
            // getText().toString() is never null, so a null name is always set; any other name is
            // set only when it differs from the current text.
            if (old_name == null || name == null || !old_name.equals(name)) {
                viewHolder.nameView.setText(name);
            }

            int stateColor = 0;
            String state = "";
            // isOc also picks the name colour and the state label text.
            if (isOc) {
                stateColor = activity.getResources().getColor(R.color.switch_on);
                state = "已通";
            } else {
                stateColor = activity.getResources().getColor(R.color.switch_off);
                state = "已断";
            }
            viewHolder.nameView.setTextColor(stateColor);
            viewHolder.stateView.setText(state);

            int icon = Tooles.getChannelIcon(name);
            viewHolder.iconView.setImageResource(icon);

            int count = datas.size();
            // r is the row count rounded up: 7 channels give 7 / 3 = 2 full rows, and the
            // remainder of 1 makes r = 3.
            int row = count % 3;
            int r = count / 3;
            if (row != 0) {
                r = r + 1;
            }

            // Row number counted from 1: positions 0 to 2 are row 1, and position 6 is row 3.
            int index = position / 3 + 1;
            // A single row shows both spacers, the first row only the top one, the last only the
            // bottom one, and middle rows neither; with 7 channels, positions 0 to 2 get the top
            // spacer and position 6 the bottom.
            if (index == 1 && index == r) {
                viewHolder.topView.setVisibility(View.VISIBLE);
                viewHolder.bottomView.setVisibility(View.VISIBLE);
            } else if (index == 1) {
                viewHolder.topView.setVisibility(View.VISIBLE);
                viewHolder.bottomView.setVisibility(View.GONE);
            } else if (index == r) {
                viewHolder.topView.setVisibility(View.GONE);
                viewHolder.bottomView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.topView.setVisibility(View.GONE);
                viewHolder.bottomView.setVisibility(View.GONE);
            }

        }
        return convertView;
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
