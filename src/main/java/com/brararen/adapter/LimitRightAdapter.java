/*
 * Shows the parameter table for the channel selected in SwitchLimitActivity, one row per entry of
 * the activity's parames array. Each entry is a string resource id that labels the row and, in the
 * switch, picks which field of the channel at limitPosition is formatted and with which unit. All
 * state lives in the activity: parames sets the row count, and datas plus limitPosition set the
 * values.
 */
package com.brararen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.activity.SwitchLimitActivity;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;

public class LimitRightAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private SwitchLimitActivity context;
	
	public LimitRightAdapter(SwitchLimitActivity context){
		 this.context = context;
		 layoutInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		try {
			int count = 0;
			// The row count depends only on parames; with an empty datas the rows still exist but
			// getView leaves them unbound.
			if (context.parames != null && context.parames.length > 0) {
				count = context.parames.length;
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
		return position;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.limitright_cell, null);
			holder.pName = (TextView)convertView.findViewById(R.id.pName);
			holder.pValue = (TextView)convertView.findViewById(R.id.pValue);						
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		// Any exception, such as a limitPosition outside datas, is swallowed and the row keeps
		// what was set before it.
		try {
			if(context.datas != null && context.datas.size() > 0)
			{
				ChannelData channel = context.datas.get(context.limitPosition);
				// Entries are string resource ids, so setText resolves them to the label text.
				holder.pName.setText(context.parames[position]);
				// Cleared first so a recycled row shows no earlier value when the switch reaches
				// default or a conversion throws.
				holder.pValue.setText("");
				switch(context.parames[position])
				{
				case R.string.limit_parame2:
					// parseInt throws on non-integer text; the catch below then leaves pValue
					// empty.
					holder.pValue.setText(Integer.parseInt(channel.getMxgg())+"(W)");
					break;
				case R.string.limit_parame3:
					holder.pValue.setText(Integer.parseInt(channel.getMxgl())+"(A)");
					break;
				case R.string.limit_parame4:
					// Shows a range from Mxqy to Mxgy: if they hold "180" and "260" the value
					// reads "180-260(V)".
					holder.pValue.setText(Integer.parseInt(channel.getMxqy())+"-"+Integer.parseInt(channel.getMxgy())+"(V)");
					break;
				case R.string.limit_parame5:
					holder.pValue.setText(Integer.parseInt(channel.getMxld())+"(mA)");
					break;
				case R.string.limit_parame6:
					holder.pValue.setText(Integer.parseInt(channel.getMxgw())+"(℃)");
					break;
				case R.string.limit_parame10:
					// A flag of 1 shows 是 and any other value 否; the visibility and control rows
					// below use the same rule.
					if (channel.getAutoClose() == 1) {
						holder.pValue.setText("是");
					} else {
						holder.pValue.setText("否");
					}
					break;
				case R.string.limit_parame1:
					holder.pValue.setText(channel.getName());					
					break;
				case R.string.limit_parame8:					
					if(channel.getVisibility() == 1){
						holder.pValue.setText("是");
					}else{
						holder.pValue.setText("否");
					}
						
					break;
                case R.string.limit_parame9:
                	if(channel.getControl()==1)
	                {
                		holder.pValue.setText("是");	                	
	                }else
	                {
	                	holder.pValue.setText("否");
	                }
                	
                	break;
                case R.string.limit_parame11:
                	if(channel.isRemoteLock()){
                		holder.pValue.setText("是");
                	}else{
                		holder.pValue.setText("否");
                	}
                	break;
				case R.string.limit_parame7:					
					// "-1" means a direct incoming connection. Otherwise the parent channel is
					// looked up by id, and pValue shows its name only when that channel has a
					// non-empty name; otherwise pValue stays empty.
					if(channel.getTotalChannelId().equals("-1"))
					{
						holder.pValue.setText("进线直连");
					}else
					{
						// The parent is looked up in the shared channel map by the id string; an
						// empty id or empty map leaves the value blank.
						if(StaticDatas.channelDatas != null && StaticDatas.channelDatas.size() > 0 && channel.getTotalChannelId().length() > 0)
						{
							ChannelData ch = StaticDatas.channelDatas.get(channel.getTotalChannelId());
							if(ch != null && ch.getName() != null && ch.getName().length() > 0)							
								holder.pValue.setText(ch.getName());
						}
					}
					break;
				default:
					break;
				}
			}	
		} catch (Exception e) {
		}
		
		return convertView;
	}


	class ViewHolder{
		private TextView pName;
		private TextView pValue;			
	}
}
