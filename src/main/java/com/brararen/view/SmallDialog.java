package com.brararen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.adapter.SmallDialogAdapter;

/**
 * 选项对话框: a list of items under an optional title. Choosing an item closes the dialog and
 * reports its position to the listener set with setOnDialogItemClickLitenter.
 */
public class SmallDialog {

	private ItemOnClick itemOnClick;

	public interface ItemOnClick {
		void ItemClick(int position);
	}

	public void setOnDialogItemClickLitenter(ItemOnClick itemOnClick) {
		this.itemOnClick = itemOnClick;
	}

	/**
	 * Shows items in a dialog; an empty title is not shown.
	 */
	public void dialog(Context context, String title, String[] items) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_small, null);
		TextView titleView = (TextView) view.findViewById(R.id.small_dialog_title);
		if (title != null && title.length() > 0) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
		ListView listView = (ListView) view.findViewById(R.id.small_dialog_list);
		listView.setAdapter(new SmallDialogAdapter(context, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dialog.dismiss();
				itemOnClick.ItemClick(position);
			}
		});
		dialog.setContentView(view);
		// Width is 600/720 of the screen.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = context.getResources().getDisplayMetrics().widthPixels * 600 / 720;
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}
}
