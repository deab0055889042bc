package com.brararen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.brararen.interfaces.Callback;

/**
 * 侧滑菜单. Its one child is a horizontal LinearLayout holding the menu first and the page content
 * second; the menu gets MENU_PERCENT of this view's width, the content all of it. Closed, the
 * menu is scrolled out to the left. A drag that ends with the menu more than half shown opens it,
 * otherwise it closes. Each change between open and closed is told to the Callback as "open" or
 * "close".
 */
public class SlideMenu extends HorizontalScrollView {

	/** Share of this view's width that the open menu covers. */
	private static final int MENU_PERCENT = 75;

	private int menuWidth;
	private boolean isOpen = false;
	private Callback callback;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public void setCallMessage(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		View menu = wrapper.getChildAt(0);
		View content = wrapper.getChildAt(1);
		menuWidth = width * MENU_PERCENT / 100;
		menu.getLayoutParams().width = menuWidth;
		content.getLayoutParams().width = width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(isOpen ? 0 : menuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (getScrollX() >= menuWidth / 2) {
				closeMenu();
			} else {
				openMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void openMenu() {
		scrollTo(0, 0);
		if (!isOpen) {
			isOpen = true;
			callback.getOpenClose("open");
		}
	}

	public void closeMenu() {
		scrollTo(menuWidth, 0);
		if (isOpen) {
			isOpen = false;
			callback.getOpenClose("close");
		}
	}

	public void toggleMenu() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}
}
