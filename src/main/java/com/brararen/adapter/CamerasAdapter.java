/*
 * Lists a fixed set of six camera type names and shows a check mark beside the one that matches
 * the camera type stored through Tooles.getCameraType. The stored value is compared with the row's
 * 1-based position as a string, so row 0 matches "1" and row 5 matches "6".
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.toole.Tooles;

/**
 * @describe 摄像机Adapter
 */
public class CamerasAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private String[] datas = {"海康威视摄像机","360智能摄像机","小蚁智能摄像机","智能云摄像机","大华摄像机","Eyizco摄像机"};
    private Context context;

    public CamerasAdapter(Context context){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    public Object getItem(int position) {
        return datas[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.cameras_cell,null);
            viewHolder.textView = (TextView)convertView.findViewById(R.id.text);
            viewHolder.checkView = (ImageView)convertView.findViewById(R.id.check);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String text = datas[position];
        viewHolder.textView.setText(text);
        // The stored type is read on every bind, so a change shows once the list redraws; a null
        // or empty value hides every check mark.
        String cameraType = Tooles.getCameraType(context);
        if (cameraType!=null && cameraType.length()>0 && cameraType.equals(""+(position+1))){
            viewHolder.checkView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.checkView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder{
        private TextView textView;
        private ImageView checkView;
    }
}
