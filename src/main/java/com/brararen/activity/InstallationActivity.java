/*
 * Shows the installation guide as a ViewPager of full-screen images, one page per drawable in
 * datas. mPagerAdapter builds an ImageView for each page, and a row of dot indicators in group
 * marks the current page. onPageSelected records the page and redraws the dots. With the single
 * image listed, showPageCount adds no dots.
 */
package com.brararen.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brararen.application.SysApplication;

/**
 * 安装指导界面
 */
public class InstallationActivity extends BaseActivity {

    private ViewPager mViewPager;

    /**
     * Index of the page the dots mark as selected; showPageCount clamps it to the last page.
     */
    private int currentPage = 0;
    private TextView titleView;
    private ViewGroup group;// 分页容器
    /**
     * The page count and the dot count both come from this array's length.
     */
    private int[] datas = new int[]{R.drawable.installation1};

    // 适配类
    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            return datas.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Each page is a new ImageView scaled to fit inside the pager; destroyItem removes the
            // same view when the page leaves.
            ImageView cursor = new ImageView(InstallationActivity.this);
            cursor.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            cursor.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cursor.setImageResource(datas[position]);
            ((ViewPager) container).addView(cursor);
            return cursor;
        }
    };

    // 当activity第一次被初始化时回调该函数
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help);

        titleView = (TextView) this.findViewById(R.id.title);
        mViewPager = (ViewPager) this.findViewById(R.id.view_pager);
        group = (ViewGroup) this.findViewById(R.id.viewGroup);
        titleView.setText("电箱安装指导");

        mViewPager.setAdapter(mPagerAdapter);// 设置当前适配器
        mViewPager.setOnPageChangeListener(pageChangeListener); // 滑动监听接口
        showPageCount(datas.length);
        SysApplication.getInstance().addActivity(this);
    }

    // 当activity被销毁之前回调该函数
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }

    // 滑动监听
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            currentPage = arg0;
            // Loops over the dots that are present; with one page the group has no children, so
            // nothing changes.
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView imageView = (ImageView) group.getChildAt(i);
                if (arg0 == i) {
                    imageView.setBackgroundResource(R.drawable.icon_dot_select1);
                } else {
                    imageView.setBackgroundResource(R.drawable.icon_dot_normal);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    public void backAction(View v) {
        this.finish();
    }

    /**
     * 设置分页数量
     */
    private void showPageCount(int pageCount) {
        if (group != null) {
            group.removeAllViews();
            // Only one page exists, so the group is cleared and left empty.
            if (pageCount == 1) {// 一个页面时候，不显示点
                return;
            }
            if (currentPage > pageCount - 1) {
                currentPage = pageCount - 1;
            }
            for (int i = 0; i < pageCount; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(8, 0, 0, 0);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Dot size scales with screen width, 10 px per 720 px of width; for example, a
                // 1080 px wide screen gives 1080 * 10 / 720 = 15 px square dots.
                params.height = dm.widthPixels * 10 / 720;
                params.width = dm.widthPixels * 10 / 720;
                ImageView imageView = new ImageView(this);
                if (i == currentPage) {
                    imageView.setBackgroundResource(R.drawable.icon_dot_select1);
                } else {
                    imageView.setBackgroundResource(R.drawable.icon_dot_normal);
                }
                group.addView(imageView, params);
            }
        }
    }
}
