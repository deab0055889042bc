/*
 * List adapter for datas1 of the host AccountMainActivity, with one row per AccountInforData
 * showing its alarm's time and info plus building, unit and room numbers. Rows alternate
 * background colours by position. The alarm time is shortened and split onto two lines when it
 * parses as a date. Only the first row can take the unread style, with a different icon, accessory
 * background and text colour when its alarm is not read; every later row uses the read style. The
 * row's data object is kept on the second background view's tag.
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararen.activity.AccountMainActivity;
import com.brararen.activity.R;
import com.brararen.common.JudgeDate;
import com.brararen.model.AccountInforData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountMainAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private AccountMainActivity activity;

    public AccountMainAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        // Throws ClassCastException unless the context is an AccountMainActivity.
        activity = (AccountMainActivity) context;
    }

    @Override
    public int getCount() {
        // Read live from the activity, so datas1 must be non-null.
        return activity.datas1.size();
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
        ViewHolder viewHolder = null;

        // A recycled view is reused only when its tag is this adapter's ViewHolder; otherwise a
        // fresh row is inflated.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.accountmain_cell, null);
            viewHolder.bg1View = (LinearLayout) convertView.findViewById(R.id.cell_bg1);
            viewHolder.bg2View = (LinearLayout) convertView.findViewById(R.id.cell_bg2);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.cell_icon);
            viewHolder.accessoryView = (ImageView) convertView.findViewById(R.id.cell_accessory);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.cell_time);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.cell_type);
            viewHolder.number1View = (TextView) convertView.findViewById(R.id.cell_number1);
            viewHolder.number2View = (TextView) convertView.findViewById(R.id.cell_number2);
            viewHolder.number3View = (TextView) convertView.findViewById(R.id.cell_number3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Even positions get 0xffbfeff4 and odd ones keep 0xff95deea, giving alternating row
        // colours.
        int bg = 0xff95deea;
        if (position % 2 == 0) {
            bg = 0xffbfeff4;
        }

        viewHolder.bg1View.setBackgroundColor(bg);
        viewHolder.bg2View.setBackgroundColor(bg);
        viewHolder.timeView.setBackgroundColor(bg);
        viewHolder.typeView.setBackgroundColor(bg);
        viewHolder.number1View.setBackgroundColor(bg);
        viewHolder.number2View.setBackgroundColor(bg);
        viewHolder.number3View.setBackgroundColor(bg);

        AccountInforData data = activity.datas1.get(position);
        // getAlarmData must be non-null for every item, as it is read three times without a check.
        boolean isread = data.getAlarmData().isIsread();
        String datetime = data.getAlarmData().getDatetime();
        String type = data.getAlarmData().getInfo();
        String number1 = data.getBuildNumber();
        String number2 = data.getUnitNumber();
        String number3 = data.getRoomNumber();

        if (datetime != null && datetime.length() > 0) {
            // A value with two colons, shaped like HH:mm:ss, splits into three parts and keeps the
            // first two, dropping the seconds; values with one colon pass unchanged.
            String[] lString = datetime.split(":");
            if (lString.length == 3) {
                datetime = lString[0] + ":" + lString[1];
            }

            // Reformatted only when the text matches yyyy-MM-dd HH:mm: the year shrinks to two
            // digits, yyMMdd stays on the first line, and the single space becomes a newline
            // before HH:mm; a parse failure leaves the shortened text as it is.
            if (JudgeDate.isDate(datetime, "yyyy-MM-dd HH:mm")) {
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date dt = formatter.parse(datetime);
                    SimpleDateFormat formatter2 = new SimpleDateFormat("yyMMdd HH:mm");
                    datetime = formatter2.format(dt);
                    datetime = datetime.replace(" ", "\n");
                } catch (Exception e) {
                }
            }
        }

        // Unread styling applies only at position 0; rows after it ignore isread.
        if (position == 0) {
            if (!isread) {
                viewHolder.iconView.setImageResource(R.drawable.account_img1);
                viewHolder.accessoryView.setBackgroundResource(R.drawable.account_img6);
                viewHolder.timeView.setTextColor(0xfff57c5a);
                viewHolder.typeView.setTextColor(0xfff57c5a);
                viewHolder.number1View.setTextColor(0xfff57c5a);
                viewHolder.number2View.setTextColor(0xfff57c5a);
                viewHolder.number3View.setTextColor(0xfff57c5a);
            } else {
                viewHolder.iconView.setImageResource(R.drawable.account_img2);
                viewHolder.accessoryView.setBackgroundResource(R.drawable.account_img7);
                viewHolder.timeView.setTextColor(0xff474f58);
                viewHolder.typeView.setTextColor(0xff474f58);
                viewHolder.number1View.setTextColor(0xff474f58);
                viewHolder.number2View.setTextColor(0xff474f58);
                viewHolder.number3View.setTextColor(0xff474f58);
            }
        } else {
            viewHolder.iconView.setImageResource(R.drawable.account_img2);
            viewHolder.accessoryView.setBackgroundResource(R.drawable.account_img7);
            viewHolder.timeView.setTextColor(0xff474f58);
            viewHolder.typeView.setTextColor(0xff474f58);
            viewHolder.number1View.setTextColor(0xff474f58);
            viewHolder.number2View.setTextColor(0xff474f58);
            viewHolder.number3View.setTextColor(0xff474f58);
        }

        viewHolder.timeView.setText(datetime);
        viewHolder.typeView.setText(type);
        viewHolder.number1View.setText(number1);
        viewHolder.number2View.setText(number2);
        viewHolder.number3View.setText(number3);

        // The bound AccountInforData sits on bg2View's tag, so code holding that view can recover
        // it.
        viewHolder.bg2View.setTag(data);

        return convertView;
    }

    class ViewHolder {
        private LinearLayout bg1View;
        private LinearLayout bg2View;
        private ImageView iconView;
        private ImageView accessoryView;
        private TextView timeView;
        private TextView typeView;
        private TextView number1View;
        private TextView number2View;
        private TextView number3View;
    }

}
