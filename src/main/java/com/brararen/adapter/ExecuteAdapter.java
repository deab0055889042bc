/*
 * Shows each entry of ExecuteActivity.executesList as a row with its name, a control button and a
 * delete button. A click on either button passes the row position to the single ExecuteLisListener
 * set through either setter.
 */
package com.brararen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararen.activity.ExecuteActivity;
import com.brararen.activity.R;
import com.brararen.model.ExecutesData;

/**
 *
 * Description : 执行程序适配器
 */
public class ExecuteAdapter extends BaseAdapter {

	/** 布局加载器 */
	private LayoutInflater layoutInflater;
	/** 当前上下文对象 */
	private ExecuteActivity activity;
	/** 按钮点击监听对象 */
	private ExecuteLisListener listener;

	public ExecuteAdapter(ExecuteActivity context) {
		layoutInflater = LayoutInflater.from(context);
		this.activity = context;
	}

	/** 点击监听接口对象 */
	public interface ExecuteLisListener {
		public abstract void onControlClick(int position);

		public abstract void onDeleteClick(int position);
	}

	@Override
	public int getCount() {
		// The count reads the activity's list directly, so the rows follow that list after
		// notifyDataSetChanged.
		return activity.executesList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.executesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.execute_cell, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ll_control = (LinearLayout) convertView.findViewById(R.id.ll_control);
			holder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ExecutesData data = activity.executesList.get(position);
		holder.tvName.setText(data.getName());
		
		try {
			// Listeners are attached again on each bind, so a recycled row reports its current
			// position rather than the one it was created for.
			holder.ll_control.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onControlClick(position);
				}
			});
			holder.ll_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onDeleteClick(position);
				}
			});
		} catch (Exception e) {
		}
		return convertView;
	}

	/** 设置执行按钮点击监听事件 */
	public void setOnControlClick(ExecuteLisListener listener) {
		// Both setters write the same field. Whichever listener was set last receives both control
		// and delete clicks.
		this.listener = listener;
	}

	/** 设置删除按钮监听事件 */
	public void setOnDeleteClick(ExecuteLisListener listener) {
		this.listener = listener;
	}

	class ViewHolder {
		private TextView tvName;
		private LinearLayout ll_control, ll_delete;
	}
}
