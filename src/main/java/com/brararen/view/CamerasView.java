/*
 * Defines a dialog that lists camera apps and launches the one the user taps. Builder.create()
 * inflates the list, attaches a CamerasAdapter and wires the click handler. It also sets the
 * dialog width from the screen size, which requires the context to be an Activity. The click
 * handler records the chosen row and closes the dialog before it tries to launch the app.
 */
package com.brararen.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brararen.activity.R;
import com.brararen.adapter.CamerasAdapter;
import com.brararen.toole.Tooles;

public class CamerasView extends Dialog {

	public CamerasView(Context context, int theme) {
		super(context, theme);
	}

	public CamerasView(Context context) {
		super(context);
	}

	public static class Builder{

		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Each call builds a new dialog; the caller still has to show it.
		 */
		public CamerasView create(){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CamerasView dialog = new CamerasView(context, R.style.Dialog);
			dialog.setCanceledOnTouchOutside(true);
			View view = inflater.inflate(R.layout.cameras, null);
			dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ListView listView = (ListView)view.findViewById(R.id.list);
			final CamerasAdapter adapter = new CamerasAdapter(context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// Stores the choice as a one-based string, so the first row is saved as "1".
					// The adapter is then refreshed, presumably so it can read the saved type and
					// mark the selection.
					Tooles.saveCameraType((position + 1) + "", context);
					adapter.notifyDataSetChanged();
					dialog.dismiss();
					String package_name = "";
					String app_name = "";
					// Rows 0 to 5 each map to a package name and a display name. Any other
					// position leaves package_name empty, so nothing is launched.
					if(position == 0){
						package_name = "com.videogo";
						app_name = "海康威视摄像机";
					}else if(position == 1){
						package_name = "com.qihoo.camera";
						app_name = "360智能摄像机";
					}else if(position == 2){
						package_name = "com.ants360.yicamera";
						app_name = "小蚁摄像机";
					}else if(position == 3){
						package_name = "vstc.eye4zx.client";
						app_name = "智能云";
					}else if(position == 4){
						package_name = "com.mm.android.direct.gdmssphoneLite";
						app_name = "大华摄像机";
					}else if(position == 5){
						package_name = "com.eyizco.cameraeyizco";
						app_name = "Eyizco摄像机";
					}
					if(package_name.length() > 0){
						Intent intent = context.getPackageManager().getLaunchIntentForPackage(package_name);
						// getLaunchIntentForPackage returns null when the package is not installed
						// or has no launcher activity, and in that case a toast asks the user to
						// install the client.
						if(intent != null ){
							context.startActivity(intent);
						}else{
							Toast.makeText(context, "请安装" + app_name + "客户端！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			dialog.setContentView(view);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			// The dialog takes 500/720 of the screen width, for example 750 pixels on a
			// 1080-pixel-wide screen; the height keeps the window's default.
			width = width * 500 / 720;
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = width;
			dialog.getWindow().setAttributes(params);
			return dialog;
		}
	}

}
