/*
 * Builds a dialog that lists the total-road channels through TotalSwitchAdapter. Tapping an entry
 * closes the dialog and passes the ChannelData at that position in StaticDatas.realTimeData to the
 * owning LeakActivity through sendLeak. The Builder inflates the totalswitch layout, wires the
 * click handler, then sizes the window from the display metrics. create returns the dialog without
 * showing it.
 */
package com.brararen.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brararen.activity.LeakActivity;
import com.brararen.activity.R;
import com.brararen.adapter.TotalSwitchAdapter;
import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;

public class TotalSwitchView extends Dialog {
	public TotalSwitchView(Context context, int theme) {
		super(context, theme);
	}

	public TotalSwitchView(Context context) {
		super(context);
	}

	/**
	 * 自定义对话框的构建器
	 */
	public static class Builder {
		/**
		 * Activity that supplies the inflater and display metrics, and receives the chosen
		 * channel.
		 */
		private LeakActivity context;

		public Builder(LeakActivity context) {
			this.context = context;
		}

		/**
		 * 创建自定义对话框
		 */
		public TotalSwitchView create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 实例化整体开关对话框
			final TotalSwitchView dialog = new TotalSwitchView(context,
					R.style.Dialog);
			dialog.setCanceledOnTouchOutside(true);
			View layout = inflater.inflate(R.layout.totalswitch, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ListView list = (ListView) layout.findViewById(R.id.list);
			list.setAdapter(new TotalSwitchAdapter(context));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View vew,
						int position, long id) {
					// Dismissal comes first, so every tap closes the dialog even when no channel
					// is sent.
					dialog.dismiss();
					// A position beyond the end of the live list sends nothing instead of
					// throwing.
					if (position < StaticDatas.realTimeData.getTotalRoadDatas()
							.size()) {
						final ChannelData totalSwitch = StaticDatas.realTimeData
								.getTotalRoadDatas().get(position);
						context.sendLeak(totalSwitch);
					}
				}
			});
			dialog.setContentView(layout);
			/*---------------获取当前窗口的宽度，设置对话框的宽高---------- */
			DisplayMetrics d = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(d);
			int dwidth = d.widthPixels;
			// Width scales from the screen width and height from the shorter screen side,
			// multiplying before dividing. On a 1080x1920 portrait screen this gives 1080*500/720
			// = 750 by 1080*460/720 = 690 pixels.
			int dheight = Math.min(d.widthPixels, d.heightPixels);
			WindowManager.LayoutParams params;
			int width = dwidth * 500 / 720;
			int height = dheight * 460 / 720;
			params = dialog.getWindow().getAttributes();
			params.width = width;
			params.height = height;
			dialog.getWindow().setAttributes(params);
			return dialog;
		}
	}
}
