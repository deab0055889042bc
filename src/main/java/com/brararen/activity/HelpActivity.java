/*
 * Shows a swipeable sequence of help images with a row of dot indicators beneath them. The image
 * resources in datas feed the pager adapter, which creates one full-size ImageView per page.
 * showPageCount builds one dot per page in the group container at startup. The page-change
 * listener then highlights the dot whose index matches the selected page, so dots and pages must
 * stay in the same order and count.
 */
package com.brararen.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brararen.application.SysApplication;

public class HelpActivity extends BaseActivity
{
	private ViewPager mViewPager;
	private ViewGroup group;
	/**
	 * Index of the page whose dot is highlighted; starts at 0 and is kept within range by
	 * showPageCount.
	 */
	private int currentPage;
	/**
	 * Order here is the page order; adding or removing an entry changes both the page count and
	 * the number of dots.
	 */
	private int[] datas =
	{ R.drawable.help3,R.drawable.help4, R.drawable.help5, R.drawable.help6,
			R.drawable.help7, R.drawable.help8, R.drawable.help9 };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(pageChangeListener);
		showPageCount(datas.length);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v)
	{
		finish();
	}

	private PagerAdapter mPagerAdapter = new PagerAdapter()
	{
		// 获取 ViewPager item 的个数
		@Override
		public int getCount()
		{
			return datas.length;
		}

		// 判断要显示的界面和创建的界面是否一致
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return arg0 == arg1;
		}

		// 删除一个界面
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		// 实例化一个界面
		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(View container, int position)
		{
			// Pages are built on demand and not cached; destroyItem removes the same view when the
			// pager drops it.
			ImageView item = new ImageView(HelpActivity.this);
			item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			item.setScaleType(ImageView.ScaleType.FIT_CENTER);
			item.setImageResource(datas[position]);
			((ViewPager) container).addView(item);
			return item;
		}

		// 页面标题，这里不显示标题
		@Override
		public CharSequence getPageTitle(int position)
		{
			return "";
		}
	};

	// 页面切换监听，切换时更新小圆点
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{

		// 当前选中的 item
		@Override
		public void onPageSelected(int position)
		{
			currentPage = position;
			// Casts every child of group to ImageView, which holds because showPageCount adds only
			// ImageViews.
			for (int i = 0; i < group.getChildCount(); i++)
			{
				ImageView icon = (ImageView) group.getChildAt(i);
				if (position == i)
				{
					icon.setBackgroundResource(R.drawable.icon_dot_select1);
				} else
				{
					icon.setBackgroundResource(R.drawable.icon_dot_normal);
				}
			}
		}

		// 正在滚动中
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels)
		{
		}

		// 滚动状态改变了
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	};

	private void showPageCount(int pageCount)
	{
		if (group == null)
		{
			return;
		}
		// 移除之前显示的ImageView
		group.removeAllViews();
		// A single page gets no dots at all; the container is left empty.
		if (pageCount == 1)
		{
			return;
		}
		// 当总页数变少时，当前页索引可能会越界，所以进行一下容错判断
		if (currentPage > pageCount - 1)
		{
			currentPage = pageCount - 1;
		}

		for (int i = 0; i < pageCount; i++)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(8, 0, 0, 0);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Dot size scales with screen width against a 720-pixel baseline: a 1080-pixel-wide
			// screen gives 10*1080/720 = 15 pixels, and integer division truncates any fraction.
			params.height = 10 * dm.widthPixels / 720;
			params.width = 10 * dm.widthPixels / 720;
			ImageView imageView = new ImageView(this);
			// 设置小圆点的背景
			if (i == currentPage)
			{
				imageView.setBackgroundResource(R.drawable.icon_dot_select1);
			} else
			{
				imageView.setBackgroundResource(R.drawable.icon_dot_normal);
			}
			group.addView(imageView, params);

		}
	}

}
