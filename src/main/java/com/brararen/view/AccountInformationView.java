/*
 * Builds a centered popup that shows an account's contact name, phone and device number from an
 * AccountInforData. The popup is made once in the constructor and then show() toggles it. The
 * context must be an Activity, because it is cast to read the screen size.
 */
package com.brararen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brararen.activity.R;
import com.brararen.model.AccountInforData;

public class AccountInformationView {
	
	private Context context;
	private PopupWindow muenpopup;
	private View parent;
	private AccountInforData data;
	
	public AccountInformationView(Context context, View parent, AccountInforData data){
		this.context = context;
		this.parent = parent;
		this.data = data;
		initMuenPopupMenu();
	}
	
	/**
	 * Sizes the popup to 380/720 of the screen width and 240/1280 of its height; a 1080x1920
	 * screen gives 570x360 pixels.
	 */
	private void initMuenPopupMenu(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.account_information, null);
		TextView name = (TextView)view.findViewById(R.id.name);
		TextView phone = (TextView)view.findViewById(R.id.phone);
		TextView number = (TextView)view.findViewById(R.id.number);
		String sName = "联系人: " + data.getName();
		String sPhone = "电话: " + data.getPhone();
		String sNumber = "设备号: " + data.getDevice();
		name.setText(sName);
		phone.setText(sPhone);
		number.setText(sNumber);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		width = width * 380 / 720;
		height = height * 240 / 1280;
		// The final true makes the popup focusable. Together with setOutsideTouchable and the
		// background drawable, this lets a tap outside close it.
		muenpopup = new PopupWindow(view, width, height, true);
		muenpopup.setOutsideTouchable(true);
		Drawable drawBack = context.getResources().getDrawable(R.drawable.time_cell_normal);
		muenpopup.setBackgroundDrawable(drawBack);
	}
	
	/**
	 * Acts as a toggle: a second call while the popup is visible closes it. Nothing happens if
	 * construction did not create the popup.
	 */
	public void show(){
		if(muenpopup != null){
			if(muenpopup.isShowing()){
				muenpopup.dismiss();
			}else{
				muenpopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}
		}
	}
}
