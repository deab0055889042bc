/*
 * Drop-down filter menu: a popup list of "全部" followed by the non-empty names in
 * StaticDatas.eleApplData, anchored under parent. Picking an entry writes it into textView and
 * refreshes the EleAppStateActivity list. The arrow icon points up while the popup is shown and is
 * reset to down whenever it closes. The list is built once in the constructor, so it reflects
 * eleApplData as it was then.
 */
package com.brararen.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brararen.activity.EleAppStateActivity;
import com.brararen.activity.R;
import com.brararen.adapter.OptionsAdapter;
import com.brararen.common.StaticDatas;
import com.brararen.model.EleApplRecData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPopupWindow  {

    private PopupWindow muenpopup; 
    private Context context;
    private View parent;
    private TextView textView;
    private ImageView iconView;
    private List<String> datas;

    /**
     * The context must be an Activity for sizing and an EleAppStateActivity for item clicks.
     */
    public OptionsPopupWindow(Context context, View parent, TextView textView, ImageView iconView) {
        this.context=context;
        this.parent = parent;
        this.textView = textView;
        this.iconView = iconView;
        initMuenPopupMenu();
    }
   
    private void initMuenPopupMenu() {
    	//取得设备缺省配置信息 
    	  DisplayMetrics dm = new DisplayMetrics();
    	  LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	  View dialogLayout = inflater.inflate(R.layout.options, null);
    	  ListView listView = (ListView) dialogLayout.findViewById(R.id.list);
    	  listView.setOnItemClickListener(itemClickListener);
    	  
    	  initDatas();
          listView.setAdapter(new OptionsAdapter(context, datas));
          
    	  ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    	  // The popup takes 230/720 of the screen width and 450/1280 of its height, so 1080x1920
    	  // gives 345x675; it is focusable and closes on outside touches.
    	  int width = dm.widthPixels * 230/720;
          int height = dm.heightPixels * 450/1280;
          muenpopup = new PopupWindow(dialogLayout,width, height, true);  
          muenpopup.setOutsideTouchable(true);
          muenpopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.part_32));
          muenpopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
        	// 在PopupWindow消失时恢复向下箭头
        	public void onDismiss() {
	        	iconView.setImageResource(R.drawable.arrow_down_ic);
        	}
          });
          
    }

    /**
     * 选项选择
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes datas directly, the same list handed to OptionsAdapter.
			String name = datas.get(position);
			
			textView.setText(name);
	        iconView.setImageResource(R.drawable.arrow_down_ic);
	        muenpopup.dismiss();
	        
	        EleAppStateActivity activity = (EleAppStateActivity)context;
	        // The activity's adapter is refreshed only when alarm data exists.
	        if(StaticDatas.alarmData != null && activity.adapter != null) activity.adapter.notifyDataSetChanged();
		}
	};   
    
    /**
     * 初始化选项数据
     */
    private void initDatas() {
    	datas = new ArrayList<String>();
    	
    	datas.add("全部");
    	// eleApplData must be non-null here; null or empty names are skipped.
    	for(EleApplRecData data : StaticDatas.eleApplData.getDatas()) {
    		String name = data.getName();
    		if(name != null && name.length() > 0) datas.add(name);
    	}
	}

	public void show(){
    	// Acts as a toggle, so a second call closes an open popup and resets the arrow.
    	if(muenpopup!=null){
	        if (muenpopup.isShowing()){
	        	iconView.setImageResource(R.drawable.arrow_down_ic);
	        	muenpopup.dismiss();
	        }else{
	        	int x = -60;
	        	DisplayMetrics dm = new DisplayMetrics();
	           	((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        	// x is -60 on a 720-pixel-wide screen and -23040/width otherwise, for example -21
	        	// at 1080 pixels; the popup is also raised 2 pixels over the anchor.
	        	if(dm.widthPixels != 720) {
	        		x = -23040/dm.widthPixels;
	        	}
	        	iconView.setImageResource(R.drawable.arrow_up_ic);
	            muenpopup.showAsDropDown(parent, x, -2); 
	        }
    	}
    }
}
