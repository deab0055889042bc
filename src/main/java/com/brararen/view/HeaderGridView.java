package com.brararen.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views above its cells. Headers are added before setAdapter. Each header
 * takes one whole row: its first cell holds the header laid out across the grid's full width,
 * the other cells of the row are empty spacers of the same height.
 */
public class HeaderGridView extends GridView {

	private List<View> headers = new ArrayList<View>();

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View view) {
		headers.add(view);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (headers.size() > 0) {
			super.setAdapter(new HeaderAdapter(adapter));
		} else {
			super.setAdapter(adapter);
		}
	}

	private int columns() {
		int columns = getNumColumns();
		return columns > 0 ? columns : 1;
	}

	/**
	 * Cell holding a header: measured as wide as the grid, so the header spans every column.
	 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * Empty cell beside a header, as high as that header.
	 */
	private class Spacer extends View {
		private View header;

		Spacer(Context context, View header) {
			super(context);
			this.header = header;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
		}
	}

	/**
	 * The grid's adapter: headers.size() rows of header cells, then the wrapped adapter's cells.
	 */
	private class HeaderAdapter extends BaseAdapter {
		private ListAdapter adapter;
		private List<FullWidthLayout> holders = new ArrayList<FullWidthLayout>();

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			for (View header : headers) {
				FullWidthLayout holder = new FullWidthLayout(getContext());
				holder.addView(header);
				holders.add(holder);
			}
		}

		private int headerCells() {
			return headers.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCells() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			if (position < headerCells()) {
				return null;
			}
			return adapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			if (position < headerCells()) {
				return -1;
			}
			return adapter.getItemId(position - headerCells());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			if (position < headerCells()) {
				return false;
			}
			return adapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headerCells()) {
				return ITEM_VIEW_TYPE_IGNORE;
			}
			return adapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerCells()) {
				int row = position / columns();
				if (position % columns() == 0) {
					return holders.get(row);
				}
				return new Spacer(getContext(), holders.get(row));
			}
			return adapter.getView(position - headerCells(), convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
