/*
 * Shows a full-screen transparent popup with a grid that slides in from an animation and slides
 * out before it closes. show() opens the popup and queues message 1 to the handler to start the
 * enter animation. The first touch on the grid calls dismiss(1), which queues message 2. The
 * handler then plays the exit animation and closes the popup 100 ms after the animation ends.
 */
package com.brararen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.brararen.activity.R;
import com.brararen.adapter.AddControlAdapter;

public class AddControlView {
	
	private Context context;
	private PopupWindow popupView;
	private GridView gridView;
	private View parent;
	/**
	 * Guards against repeated touches so that only the first touch of each showing starts the
	 * exit; show() clears it.
	 */
	private boolean isDismiss = false;
	
	public AddControlView(Context context, View parent){
		this.context = context;
		this.parent = parent;
		initMuenPopupMenu();
	}
	
	private void initMuenPopupMenu(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.add_control, null);
		gridView = (GridView)view.findViewById(R.id.list);
		AddControlAdapter adapter = new AddControlAdapter(context);
		gridView.setAdapter(adapter);
		gridView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!isDismiss){
					isDismiss = true;
					dismiss(1);
				}
				// Returning false leaves the touch unconsumed, so the grid and its adapter still
				// receive the event.
				return false;
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		popupView = new PopupWindow(view, width, height, true);
		popupView.setFocusable(true);
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popupView.setBackgroundDrawable(cd);
	}
	
	/**
	 * The popup must be showing before the enter animation runs on the grid. For that reason the
	 * animation is requested through the handler instead of being started inline.
	 */
	public void show(){
		isDismiss = false;
		popupView.showAtLocation(parent, Gravity.CENTER, 0, 0);
		new Thread(){
			public void run() {
				handler.sendEmptyMessage(1);
			};
		}.start();
	}
	
	/**
	 * Flag 1 closes with the exit animation through the handler; any other flag closes at once
	 * with no animation.
	 */
	public void dismiss(int flag){
		if(flag == 1){
			new Thread(){
				public void run() {
					handler.sendEmptyMessage(2);
				};
			}.start();
		}else{
			popupView.dismiss();
		}
	}
	
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * built this object. The background threads above therefore only post here, and the animations
	 * run on that thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Animation animIn = AnimationUtils.loadAnimation(context, R.anim.top_in);
				gridView.startAnimation(animIn);
				break;
			case 2:
				Animation animOut = AnimationUtils.loadAnimation(context, R.anim.top_out);
				animOut.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The extra 100 ms delay lets the last animated frame settle before the
						// window disappears.
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								popupView.dismiss();
							}
						}, 100);
						
					}
				});
				gridView.startAnimation(animOut);
				break;
			default:
				break;
			}
		};
	};
}
