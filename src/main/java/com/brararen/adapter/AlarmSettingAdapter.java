/*
 * Lists the alarm names in the hosting AlarmSettingActivity's datas array, each with a check
 * button. Each name is mapped to an id string. The button is shown unselected when that id is a
 * key of the activity's selectDatas map, and selected otherwise. The button is tagged with its row
 * position so that a click handler can find the row.
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brararen.activity.AlarmSettingActivity;
import com.brararen.activity.R;

/**
 * @describe 报警设置Adapter
 */
public class AlarmSettingAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private AlarmSettingActivity context;

    public AlarmSettingAdapter(Context context){
        layoutInflater = LayoutInflater.from(context);
        // The context must be an AlarmSettingActivity; the adapter reads its datas and selectDatas
        // fields directly.
        this.context = (AlarmSettingActivity) context;
    }

    @Override
    public int getCount() {
        if (context.datas!=null){
            return context.datas.length;
        }
        return 0;
    }

    public Object getItem(int position) {
        if (context.datas!=null){
            return context.datas[position];
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.alarmsetting_cell,null);
            viewHolder.textView = (TextView)convertView.findViewById(R.id.text);
            viewHolder.checkView = (ImageButton)convertView.findViewById(R.id.check);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // No null check is needed here, because getCount returns 0 when datas is null and no rows
        // are requested.
        String text = context.datas[position];
        viewHolder.textView.setText(text);

        // Names not listed in the switch keep the 1-based position as their id, so an unlisted
        // name in the third row gets "3". Listed names get fixed codes instead.
        String id = "" + (position+1);
        switch (context.datas[position]) {
            case "温度预警":
                id = "55";
                break;
            case "掉电报警":
                id = "53";
                break;
            case "开箱报警":
                id = "54";
                break;
            case "离线报警":
                id = "1002";
                break;
            case "组态报警":
                id = "1001";
                break;
            case "联动报警":
                id = "2001";
                break;
            case "烟气报警":
                id = "2002";
                break;
            case "压强报警":
                id = "2003";
                break;
            case "液位报警":
                id = "2004";
                break;
            case "分闸警示":
                id = "1003";
                break;
            case "合闸警示":
                id = "1004";
                break;
            default:
                break;
        }

        // Membership is inverted for display: an id present in selectDatas shows the button
        // unselected, and an absent id shows it selected.
        if (context.selectDatas.containsKey(id)){
            viewHolder.checkView.setSelected(false);
        }else{
            viewHolder.checkView.setSelected(true);
        }
        viewHolder.checkView.setTag(position);
        return convertView;
    }

    class ViewHolder{
        private TextView textView;
        private ImageButton checkView;
    }
}
