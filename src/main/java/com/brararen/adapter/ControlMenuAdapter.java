/*
 * Builds the home-page control grid from the public datas list, which callers assign directly.
 * Entries whose infoId is "-1", "-2" or "-3" get fixed icons, use their own name as the title and
 * hide the node label. All other entries, including those with a null infoId, are titled "保护开关"
 * and show their name in a node label coloured by on/off state. The delete button appears only
 * while StaticDatas.mainActivity's editButton is selected, and the delete button and the cell are
 * both tagged with their ChannelData for click handlers.
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe 首页控制Adapter
 */
public class ControlMenuAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Assigned by callers; a null list gives a count of 0.
     */
    public List<ChannelData> datas;
    private Context context;

    public ControlMenuAdapter(Context context){
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        if (datas!=null){
            return datas.size();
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
            convertView = layoutInflater.inflate(R.layout.pagemenu_cell,null);
            viewHolder.itemView = (LinearLayout) convertView.findViewById(R.id.menu_cell);
            viewHolder.iconView = (ImageView)convertView.findViewById(R.id.menu_icon);
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.menu_name);
            viewHolder.nodeView = (TextView)convertView.findViewById(R.id.menu_node);
            viewHolder.deleteButton = (RelativeLayout) convertView.findViewById(R.id.menu_delete);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ChannelData data = datas.get(position);
        if (data != null) {
            String infoId = data.getInfoId();
            String name = data.getName();
            boolean state = data.isOc();
            int imgResId = getImageBg(infoId, name);
            viewHolder.iconView.setImageResource(imgResId);

            String nodeName = getName(infoId,name);
            viewHolder.nameView.setText(nodeName);

            // The three negative ids mark special entries that have no node label; a null infoId
            // falls to the else branch and does show one.
            if (infoId!=null && (infoId.equals("-1") || infoId.equals("-2") || infoId.equals("-3"))){
                viewHolder.nodeView.setText("");
                viewHolder.nodeView.setVisibility(View.GONE);
            }else{
                // The node text is set only when it changes; a null name always goes through
                // setText.
                String oldName = viewHolder.nodeView.getText().toString();
                if (oldName==null || name==null || !oldName.equals(name)){
                    viewHolder.nodeView.setText(name);
                }

                int color;
                if (state) {
                    // Fully opaque ARGB colours, one for on and one for off.
                    color = 0xff83f530;
                }else{
                    color = 0xffe40000;
                }
                viewHolder.nodeView.setTextColor(color);
                viewHolder.nodeView.setVisibility(View.VISIBLE);
            }

            // Edit mode is read on each bind, so toggling the edit button needs a list refresh
            // before delete buttons appear or disappear.
            if (StaticDatas.mainActivity!=null && StaticDatas.mainActivity.editButton.isSelected()){
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            }else{
                viewHolder.deleteButton.setVisibility(View.GONE);
            }

            viewHolder.deleteButton.setTag(data);
            viewHolder.itemView.setTag(data);
        }
        return convertView;
    }

    /**
     * A null infoId gets the default control_bg9, the three special ids get fixed icons, and any
     * other id gets an icon chosen by keyword from the name.
     */
    private int getImageBg(String infoId, String name){
        if (infoId==null){
            return R.drawable.control_bg9;
        }else if (infoId.equals("-1")){
            return R.drawable.control_icon2;
        }else if (infoId.equals("-2")){
            return R.drawable.control_icon3;
        }else if (infoId.equals("-3")){
            return R.drawable.control_icon4;
        }else{
            return getChannelIcon(name);
        }
    }

    /**
     * Only the three special ids use the entry's own name; a null infoId and every other id get
     * the fixed title.
     */
    private String getName(String infoId, String name){
        if (infoId==null){
            return "保护开关";
        }else if (infoId.equals("-1")){
            return name;
        }else if (infoId.equals("-2")){
            return name;
        }else if (infoId.equals("-3")){
            return name;
        }

        return "保护开关";
    }

    /**
     * The map and key list are rebuilt on each call. Keys are tried in list order and the first
     * substring found wins, so two-character keys come before single characters. For example,
     * "主卧空调" matches "主卧" before "空调" and gets control_bg1, while "卧室" reaches "卧". A null or
     * empty name, or no match, gives control_bg9.
     */
    private int getChannelIcon(String name) {
        Map<String, Integer> datas = new HashMap<String, Integer>();
        List<String> keys = new ArrayList<String>();
        datas.put("总路", R.drawable.control_bg4);
        datas.put("客厅", R.drawable.control_bg5);
        datas.put("主卧", R.drawable.control_bg1);
        datas.put("主房", R.drawable.control_bg1);
        datas.put("客卧", R.drawable.control_bg6);
        datas.put("次卧", R.drawable.control_bg6);
        datas.put("客房", R.drawable.control_bg7);
        datas.put("厨房", R.drawable.control_bg2);
        datas.put("餐厅", R.drawable.control_bg3);
        datas.put("主卫", R.drawable.control_bg8);
        datas.put("客卫", R.drawable.control_bg8);
        datas.put("厅", R.drawable.control_bg5);
        datas.put("卧", R.drawable.control_bg1);
        datas.put("房", R.drawable.control_bg7);
        datas.put("厨", R.drawable.control_bg2);
        datas.put("餐", R.drawable.control_bg3);
        datas.put("卫", R.drawable.control_bg8);
        datas.put("空调", R.drawable.control_bg10);
        datas.put("照明", R.drawable.control_bg11);
        datas.put("灯", R.drawable.control_bg11);

        keys.add("总路");
        keys.add("客厅");
        keys.add("主卧");
        keys.add("主房");
        keys.add("客卧");
        keys.add("次卧");
        keys.add("客房");
        keys.add("厨房");
        keys.add("餐厅");
        keys.add("主卫");
        keys.add("客卫");
        keys.add("厅");
        keys.add("卧");
        keys.add("房");
        keys.add("厨");
        keys.add("餐");
        keys.add("卫");
        keys.add("空调");
        keys.add("照明");
        keys.add("灯");

        if (name==null || name.length()<=0){
            return R.drawable.control_bg9;
        }

        for (String key:keys){
            if (name.contains(key)){
                return datas.get(key);
            }
        }

        return R.drawable.control_bg9;
    }

    class ViewHolder{
        private LinearLayout itemView;
        private ImageView iconView;
        private TextView nameView;
        private TextView nodeView;
        private RelativeLayout deleteButton;
    }
}
