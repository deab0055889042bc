/*
 * Lists the option texts in the hosting CycleActivity's datas array, each with a check image whose
 * selected state follows the activity's checkDatas map, where a value of 1 means checked. The
 * row's item view is tagged with its position for click handlers. The adapter keeps no list of its
 * own and reads the activity's fields on every call.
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

import com.brararen.activity.CycleActivity;
import com.brararen.activity.R;

public class CycleAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private CycleActivity context;

    public CycleAdapter(Context context){
        layoutInflater = LayoutInflater.from(context);
        // The context must be a CycleActivity, or this cast throws ClassCastException.
        this.context = (CycleActivity) context;
    }

    @Override
    public int getCount() {
        // A null datas array gives an empty list.
        if (this.context.datas!=null){
            return this.context.datas.length;
        }
        return 0;
    }

    public Object getItem(int position) {
        if (this.context.datas!=null){
            return this.context.datas[position];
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
            convertView = layoutInflater.inflate(R.layout.cycle_cell,null);
            viewHolder.itemView = (LinearLayout)convertView.findViewById(R.id.itemselect);
            viewHolder.textView = (TextView)convertView.findViewById(R.id.text);
            viewHolder.checkView = (ImageView)convertView.findViewById(R.id.check);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String text = context.datas[position];
        if (text!=null){
            viewHolder.textView.setText(text);

            // Every option text must have an entry in checkDatas: a missing key returns null, and
            // unboxing it to int throws NullPointerException.
            int v = context.checkDatas.get(text);
            // Only the value 1 counts as checked; any other number shows the image unselected.
            if (v==1){
                viewHolder.checkView.setSelected(true);
            }else{
                viewHolder.checkView.setSelected(false);
            }

            // The tag is the row index, which a click handler can use with datas and checkDatas.
            viewHolder.itemView.setTag(position);
        }
        return convertView;
    }

    class ViewHolder{
        private LinearLayout itemView;
        private TextView textView;
        private ImageView checkView;
    }
}
