package com.brararen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. Pulling the list down from its top past the
 * header's height and letting go asks the OnRefreshListener to refresh; reaching the last row
 * while loading is enabled asks the OnLoadListener for the next page. The owner ends them with
 * onRefreshComplete and onLoadComplete, and tells with setLoadEnable whether more rows exist.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh(View view);
	}

	public interface OnLoadListener {
		void onLoad(View view);
	}

	/** state: nothing pulled (0), pulled less than the header (1), pulled enough to refresh (2), refreshing (3). */
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	public int state = NONE;

	private TextView header;
	private TextView footer;
	private int headerHeight;
	private int headerPadding;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	private boolean loadEnable = false;
	private boolean isLoading = false;
	/** Set while a touch began with the first row showing, so a pull can start. */
	private boolean isRecorded = false;
	private int startY;
	private int firstVisibleItem;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
		headerPadding = padding;

		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText("下拉刷新");
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight() + 2 * padding;
		setHeaderPadding(-headerHeight);
		addHeaderView(header, null, false);

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, padding, 0, padding);
		footer.setText("");
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoad();
			}
		});
		addFooterView(footer, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/**
	 * Hides the header again after a refresh.
	 */
	public void onRefreshComplete() {
		state = NONE;
		header.setText("下拉刷新");
		setHeaderPadding(-headerHeight);
	}

	public void onLoadComplete() {
		isLoading = false;
	}

	/**
	 * loadEnable: another page exists; isEmpty: the list holds no rows. The footer tells which.
	 */
	public void setLoadEnable(boolean loadEnable, boolean isEmpty) {
		this.loadEnable = loadEnable;
		if (loadEnable) {
			footer.setText("加载更多");
		} else if (isEmpty) {
			footer.setText("暂无数据");
		} else {
			footer.setText("已全部加载");
		}
	}

	/** Header height shown is headerHeight + top, so -headerHeight hides it and 0 shows it whole. */
	private void setHeaderPadding(int top) {
		int padding = headerPadding;
		header.setPadding(0, top + padding, 0, padding);
	}

	private void startLoad() {
		if (loadEnable && !isLoading && state == NONE) {
			isLoading = true;
			footer.setText("正在加载...");
			onLoadListener.onLoad(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isRecorded = firstVisibleItem == 0;
				startY = (int) ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRecorded && firstVisibleItem == 0) {
					isRecorded = true;
					startY = (int) ev.getY();
				}
				if (isRecorded && state != REFRESHING) {
					// The header follows half the finger's travel.
					int space = ((int) ev.getY() - startY) / 2;
					if (space > 0) {
						state = space > headerHeight ? RELEASE : PULL;
						header.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
						setHeaderPadding(space - headerHeight);
					} else if (state != NONE) {
						state = NONE;
						setHeaderPadding(-headerHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecorded = false;
				if (state == RELEASE) {
					state = REFRESHING;
					header.setText("正在刷新...");
					setHeaderPadding(0);
					onRefreshListener.onRefresh(this);
				} else if (state == PULL) {
					state = NONE;
					setHeaderPadding(-headerHeight);
				}
				break;
		}
		return super.onTouchEvent(ev);
	}
}
