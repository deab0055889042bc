/*
 * List adapter for the alarm records in the host AccountMainActivity's datas2 list, with one row
 * per AccountAlarmData showing day, time, type, unit number and room number. The list is read from
 * the activity on every call, so the context must be that activity and datas2 must be non-null.
 * Rows alternate between two background colours by position.
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brararen.activity.AccountMainActivity;
import com.brararen.activity.R;
import com.brararen.model.AccountAlarmData;

public class AccountAlarmAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private AccountMainActivity activity;

    public AccountAlarmAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        // Throws ClassCastException unless the context is an AccountMainActivity.
        activity = (AccountMainActivity) context;
    }

    @Override
    public int getCount() {
        return activity.datas2.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed; getView reads the activity's list directly.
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
            convertView = layoutInflater.inflate(R.layout.account_alarm2_cell, null);
            viewHolder.dayView = (TextView) convertView.findViewById(R.id.cell_day);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.cell_time);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.cell_type);
            viewHolder.number1View = (TextView) convertView.findViewById(R.id.cell_number1);
            viewHolder.number2View = (TextView) convertView.findViewById(R.id.cell_number2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Even positions get 0xffbfeff4 and odd ones keep 0xff95deea, so rows 0, 1, 2 alternate
        // between them.
        int bg = 0xff95deea;
        if (position % 2 == 0) {
            bg = 0xffbfeff4;
        }

        viewHolder.dayView.setBackgroundColor(bg);
        viewHolder.timeView.setBackgroundColor(bg);
        viewHolder.typeView.setBackgroundColor(bg);
        viewHolder.number1View.setBackgroundColor(bg);
        viewHolder.number2View.setBackgroundColor(bg);

        AccountAlarmData data = activity.datas2.get(position);
        String day = data.getDay();
        String time = data.getTime();
        String type = data.getType();
        // number1 holds the unit number and number2 the room number.
        String number1 = data.getUnitNumber();
        String number2 = data.getRoomNumber();

        viewHolder.dayView.setText(day);
        viewHolder.timeView.setText(time);
        viewHolder.typeView.setText(type);
        viewHolder.number1View.setText(number1);
        viewHolder.number2View.setText(number2);

        return convertView;
    }

    class ViewHolder {
        private TextView dayView;
        private TextView timeView;
        private TextView typeView;
        private TextView number1View;
        private TextView number2View;
    }

}
