package com.brararen.view;

import android.app.Activity;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.common.StaticDatas;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list shown under the view that was clicked. The item chosen is written into textView
 * and the listener is then told with that textView. type picks the items:
 * 1 小区 (the buildings of StaticDatas.accountData), 2 years, 3 months "N月", 4 days "N日" up to
 * maxDay, 5 the chart periods 上月/本月/本年度. With an iconView the arrow beside the text points up
 * while the list is open.
 */
public class SelectPopupWindow {

	public interface PopupListener {
		void onPopupClick(TextView view);
	}

	/** Years offered by type 2, counted back from this year. */
	private static final int YEARS = 10;

	private Activity activity;
	private View parent;
	private TextView textView;
	private ImageView iconView;
	private int type;
	private int maxDay;
	private List<String> datas;
	private PopupWindow popupWindow;
	private PopupListener popupListener;

	public SelectPopupWindow(Activity activity, View parent, TextView textView, int type) {
		this(activity, parent, textView, null, type, 31);
	}

	public SelectPopupWindow(Activity activity, View parent, TextView textView, int type, int maxDay) {
		this(activity, parent, textView, null, type, maxDay);
	}

	public SelectPopupWindow(Activity activity, View parent, TextView textView, ImageView iconView, int type) {
		this(activity, parent, textView, iconView, type, 31);
	}

	private SelectPopupWindow(Activity activity, View parent, TextView textView, ImageView iconView, int type, int maxDay) {
		this.activity = activity;
		this.parent = parent;
		this.textView = textView;
		this.iconView = iconView;
		this.type = type;
		this.maxDay = maxDay;
		initPopup();
	}

	public void setPopupListener(PopupListener popupListener) {
		this.popupListener = popupListener;
	}

	private void initPopup() {
		initDatas();
		View layout = LayoutInflater.from(activity).inflate(R.layout.popup_select, null);
		ListView listView = (ListView) layout.findViewById(R.id.select_popup_list);
		listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.popup_select_cell, datas));
		listView.setOnItemClickListener(itemClickListener);

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// As wide as the view it drops from.
		int width = parent.getWidth();
		// Long lists (years, days) take two fifths of the screen and scroll.
		int height = datas.size() > 6 ? dm.heightPixels * 2 / 5 : ViewGroup.LayoutParams.WRAP_CONTENT;
		// Focusable with a background and outside touch enabled, so a touch outside closes it.
		popupWindow = new PopupWindow(layout, width, height, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.part_32));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (iconView != null) iconView.setImageResource(R.drawable.arrow_down_ic);
			}
		});
	}

	private void initDatas() {
		datas = new ArrayList<String>();
		if (type == 1) {
			datas.addAll(StaticDatas.accountData.getDatas());
		} else if (type == 2) {
			Time t = new Time("Etc/GMT-8");
			t.setToNow();
			for (int i = 0; i < YEARS; i++) {
				datas.add((t.year - i) + "");
			}
		} else if (type == 3) {
			for (int i = 1; i <= 12; i++) {
				datas.add(i + "月");
			}
		} else if (type == 4) {
			for (int i = 1; i <= maxDay; i++) {
				datas.add(i + "日");
			}
		} else if (type == 5) {
			datas.add("上月");
			datas.add("本月");
			datas.add("本年度");
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			textView.setText(datas.get(position));
			popupWindow.dismiss();
			popupListener.onPopupClick(textView);
		}
	};

	public void show() {
		if (iconView != null) iconView.setImageResource(R.drawable.arrow_up_ic);
		popupWindow.showAsDropDown(parent);
	}
}
