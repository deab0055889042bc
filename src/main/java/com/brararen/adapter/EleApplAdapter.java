/*
 * Lays out the appliances in StaticDatas.eleApplData as grid cells followed by one trailing "add"
 * cell. getCount stores the data list in datas and reports its size plus one. getView then binds
 * positions below datas.size() as appliance cells and any later position as the add cell. Cells
 * are sized from the screen width for three columns. Top and bottom groove views show only on the
 * first and last grid rows. Positions are stored as tags on the cell and its delete button for
 * click handlers, with -1 marking the add cell.
 */
package com.brararen.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.model.EleApplRecData;

import java.util.List;

public class EleApplAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<EleApplRecData> datas;
	
	public EleApplAdapter(Context c) {
		context = c;
		layoutInflater = LayoutInflater.from(c);
	}
	
	public int getCount() {
		if(StaticDatas.eleApplData != null){
			datas = StaticDatas.eleApplData.getDatas();
			// The extra 1 is the add cell; with no appliance data the count is 1, so only the add
			// cell appears.
			return datas.size() + 1;
		}
		return 1;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.eleappl_cell, null);
			holder.topView = (View)convertView.findViewById(R.id.cell_top);
			holder.bottomView = (View)convertView.findViewById(R.id.cell_bottom);
			holder.bgView = (LinearLayout)convertView.findViewById(R.id.cell_bg);
			holder.itemView = (RelativeLayout)convertView.findViewById(R.id.eleapplcell_item);
			holder.cellView = (LinearLayout)convertView.findViewById(R.id.eleapplcell);
			holder.deleteButton = (Button)convertView.findViewById(R.id.eleapplcell_delete);
			holder.nodeView = (TextView)convertView.findViewById(R.id.eleapplcell_node);
			holder.nameView = (TextView)convertView.findViewById(R.id.eleapplcell_name);
			holder.powerView = (TextView)convertView.findViewById(R.id.eleapplcell_power);
			
			// Sizing happens only when a cell is inflated, and it needs the context to be an
			// Activity for the cast to succeed.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// At 480 pixels wide: margin is 15, cell width is (480-60)/3 = 140, and the extra
			// height is 40. That gives a background 180 high, a 140x140 item and text views 125
			// wide. At 1080 pixels: margin 33 and cell width 316.
			int margin = dm.widthPixels*15/480;
			int width = (dm.widthPixels-margin*4)/3;
			int height = dm.widthPixels*40/480;
			ViewGroup.LayoutParams params = holder.bgView.getLayoutParams();
			params.height = width+height;
			params = holder.itemView.getLayoutParams();
			params.width = width;
			params.height = width;
			params = holder.nameView.getLayoutParams();
			params.width = width-dm.widthPixels*15/480;
			params = holder.nodeView.getLayoutParams();
			params.width = width-dm.widthPixels*15/480;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(datas!=null && position<datas.size()){
			holder.itemView.setBackgroundResource(R.drawable.icon_dianqi);
			holder.cellView.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			EleApplRecData data = datas.get(position);
			// The node name is looked up by the appliance's channel, and a missing entry shows as
			// empty text.
			String nodeName = StaticDatas.nodeDatas.get(data.getChannel());	//解析节点名称数据
			if(nodeName == null) nodeName = "";
			String name = data.getName();
			// Power is shown as the raw value followed by "瓦".
			String power = data.getPower()+"瓦";
			
			// The text is set only when it differs from what the recycled view already shows.
			String snow = holder.nodeView.getText().toString();
			if(snow==null || nodeName==null || !snow.equals(nodeName)){
				holder.nodeView.setText(nodeName);	//节点名称
			}
			snow = holder.nameView.getText().toString();
			if(snow==null || name==null || !snow.equals(name)){
				holder.nameView.setText(name);	//用电器名称
			}
			holder.powerView.setText(power);	//用电器额定功率
			
			// The position tag lets click and delete handlers find the appliance in the data list.
			holder.itemView.setTag(position);
			holder.deleteButton.setTag(position);
		}
		else{
			holder.itemView.setBackgroundResource(R.drawable.icon_dianqi_tianjia);
			holder.cellView.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			// The -1 tag tells the click handler this is the add cell rather than an appliance.
			holder.itemView.setTag(-1);
		}
		
		// The count is recomputed the same way as getCount so the row math counts the add cell.
		int count = 1;
		if(datas != null){
			count = datas.size() + 1;
		}
		// The number of rows is count/3 rounded up. With 4 appliances, count is 5, giving 2 rows:
		// position 0 on row 1 shows only the top groove, and position 4 on row 2 shows only the
		// bottom. With 2 appliances everything fits on one row, so both grooves show.
		int me = count % 3;
		int lines = count/3;
		if(me != 0) lines += 1;
		int line = position/3+1;
		if(line==1 && line==lines){
			holder.topView.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.VISIBLE);
		}
		else if(line==1){
			holder.topView.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.GONE);
		}
		else if(line==lines){
			holder.topView.setVisibility(View.GONE);
			holder.bottomView.setVisibility(View.VISIBLE);
		}
		else{
			holder.topView.setVisibility(View.GONE);
			holder.bottomView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	
	class ViewHolder {
		private View topView;	//顶部槽线
		private View bottomView;	//底部槽线
		private LinearLayout bgView;	//整个背景 
		private RelativeLayout itemView;	//有数据的部分背景
		private LinearLayout cellView;	//有数据的具体参数值视图
		private Button deleteButton;	//删除按钮
		private TextView nodeView;	//节点名称 
		private TextView nameView;	//用电器名称 
		private TextView powerView;	//用电器额定功率 
	}
	
}
