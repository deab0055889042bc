/*
 * Lists the channel names of SwitchLimitActivity in a left column and highlights the one at the
 * activity's limitPosition. Count and rows read context.datas and limitPosition on each call, so
 * the activity owns that state and must call notifyDataSetChanged after changing either.
 */
package com.brararen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.activity.SwitchLimitActivity;
import com.brararen.model.ChannelData;

public class LimitLeftAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private SwitchLimitActivity context;
	
	public LimitLeftAdapter(SwitchLimitActivity context){
		 this.context = context;
		 layoutInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// Any exception while reading the activity's list gives an empty list instead of a crash.
		try {
			int count = 0;
			if (context.datas != null && context.datas.size() > 0) {
				count = context.datas.size();
			}
			return count;
		} catch (Exception e) {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.limitleft_cell, null);
			holder.leftName  = (TextView)convertView.findViewById(R.id.leftName);									
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		 // Exceptions while binding are swallowed, and the recycled cell keeps whatever text it
		 // had.
		 try {
			 if(context.datas != null && context.datas.size() > 0)
			 {
				ChannelData cd = context.datas.get(position);
				holder.leftName.setText(cd.getName());	
				// The selected row gets a white background with orange-red text; every other row
				// gets grey text on light grey.
				if(position == context.limitPosition)
				{
					holder.leftName.setBackgroundColor(0xFFFFFFFF);
					holder.leftName.setTextColor(0xFFFF7454);//字体颜色
				}else
				{
					holder.leftName.setBackgroundColor(0xFFF0F0F0);
					holder.leftName.setTextColor(0xFF7E7E7E);//字体颜色
				}
			 }
		} catch (Exception e) {
			
		}
		
		return convertView;
	}


	class ViewHolder{
		private TextView leftName;				
	}
}
