/*
 * Shows one legend row per pie chart entry, with a colour swatch, the label, the value with a "度"
 * unit, and the value's share of valueSum as a percentage. Callers set the public dataSet and
 * valueSum fields directly and then refresh the list; the adapter never computes valueSum itself.
 * The typeface passed in is applied to the three text views when a row is first inflated.
 */
package com.brararen.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.view.CircularView;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class ChartAdapter extends BaseAdapter {

    /**
     * getView reads this without a null check; while it is null, getCount returns 0, so no rows
     * are requested.
     */
    public PieDataSet dataSet;
    public float valueSum;
    private LayoutInflater layoutInflater;
    private Typeface mTfLight;

    public ChartAdapter(Context context, Typeface tf){
        mTfLight = tf;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (dataSet!=null && dataSet.getValues()!=null) {
            return dataSet.getValues().size();
        }
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.chart_cell,null);
            viewHolder.itemView = (RelativeLayout)convertView.findViewById(R.id.cell_item);
            viewHolder.colorView = (CircularView)convertView.findViewById(R.id.cell_color);
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.cell_name);
            viewHolder.numberView = (TextView)convertView.findViewById(R.id.cell_number);
            viewHolder.percentageView = (TextView)convertView.findViewById(R.id.cell_percentage);
            viewHolder.lineView = convertView.findViewById(R.id.cell_line);

            viewHolder.nameView.setTypeface(mTfLight);
            viewHolder.numberView.setTypeface(mTfLight);
            viewHolder.percentageView.setTypeface(mTfLight);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PieEntry entry = dataSet.getValues().get(position);
        // The colour index wraps around the colour list, so with 3 colours, entry 4 uses colour 1.
        int color = dataSet.getColor(position % dataSet.getColors().size());
        String name = entry.getLabel();
        String number = "0度";
        // Zero or negative values show as "0度" and "0%".
        if (entry.getValue() > 0) {
            number = entry.getValue() + "度";
        }
        String percentage = "0%";
        if (entry.getValue() > 0 && valueSum>0) {
            // Rounds to one decimal place. A value of 12.5 out of a sum of 40 gives 31.25, times
            // 10 is 312.5, which rounds to 313, divided by 10 is 31.3, shown as "31.3%". A whole
            // result such as 25.0 becomes "25%" once ".0" is removed.
            percentage = (Math.round(entry.getValue() / valueSum * 100f * 10f) / 10f) + "%";
            percentage = percentage.replace(".0","");
        }

        viewHolder.colorView.setBackgroundColor(color);
        viewHolder.nameView.setText(name);
        viewHolder.numberView.setText(number);
        viewHolder.percentageView.setText(percentage);
        viewHolder.itemView.setTag(position);

        // The divider is shown only on even positions.
        if (position % 2 == 0){
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.lineView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder{
        private RelativeLayout itemView;
        private CircularView colorView;
        private TextView nameView;
        private TextView numberView;
        private TextView percentageView;
        private View lineView;
    }
}
