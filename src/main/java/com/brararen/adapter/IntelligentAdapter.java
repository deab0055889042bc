/*
 * Lists the names in IntelligentActivity's combineScenData, one row each. Each row has a delete
 * area whose tap passes the row position to the IntelligentLisListener registered through
 * setOnDeleteClick.
 */
package com.brararen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararen.activity.IntelligentActivity;
import com.brararen.activity.R;
import com.brararen.model.CombineScenData;

public class IntelligentAdapter extends BaseAdapter {

	private IntelligentActivity activity;
	private LayoutInflater layoutInflater;
    private IntelligentLisListener listener;

	public IntelligentAdapter(IntelligentActivity context) {
		layoutInflater = LayoutInflater.from(context);
		this.activity = context;
	}

	@Override
	public int getCount() {
		// Reads the activity's list each time it is called, so combineScenData must be non-null
		// whenever the list view queries it.
		return activity.combineScenData.size();
	}

	@Override
	public Object getItem(int i) {

		return activity.combineScenData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View convertView,
			ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.intelligent_cell,
					null);

			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CombineScenData alarmRecData = activity.combineScenData.get(i);
        viewHolder.tvName.setText(alarmRecData.getName());
        try {
			// A new click listener is set on every bind, so a recycled row reports the position it
			// shows now, not the one it was inflated for.
			viewHolder.ll_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onDeleteClick(i);
				}
			});
		}catch (Exception e){

		}

		return convertView;
	}

	class ViewHolder {
		private TextView tvName;
		private LinearLayout ll_delete;

	}
    /**
     * Callback for delete taps; it receives the adapter position of the tapped row.
     */
    public interface IntelligentLisListener{
        void onDeleteClick(int position);
    }
    public void setOnDeleteClick(IntelligentLisListener listener){
        this.listener = listener;
    }
}
