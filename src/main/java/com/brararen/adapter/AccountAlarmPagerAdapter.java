/*
 * Two-page ViewPager adapter for AccountMainActivity. Page 0 lists datas1 through an
 * AccountMainAdapter; page 1 lists datas2 through an AccountAlarmAdapter under building, year and
 * month labels. The latest views and adapters are kept in public fields that other code can reach.
 * The adapter is also the refresh and load-more listener for both lists, turning each event into a
 * page-number change on the activity plus a call to getResultDatasView for list 1 or 2.
 */
package com.brararen.adapter;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brararen.activity.AccountMainActivity;
import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.view.AutoListView;

public class AccountAlarmPagerAdapter extends PagerAdapter
        implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    private LayoutInflater layoutInflater;
    private AccountMainActivity activity;

    public RelativeLayout loadView1;
    public RelativeLayout loadView2;
    public AutoListView listView1;
    public AutoListView listView2;
    public AccountMainAdapter adapter1;
    public AccountAlarmAdapter adapter2;
    public TextView buildView;
    public TextView yearView;
    public TextView monthView;

    public AccountAlarmPagerAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        // Throws ClassCastException unless the context is an AccountMainActivity.
        activity = (AccountMainActivity) context;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page object is its inflated root view, so an identity comparison is enough.
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild pages after a data-set change, and the rebuild
        // replaces the public view and adapter fields with new instances.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View viewPage = null;

        if (position == 0) {
            viewPage = layoutInflater.inflate(R.layout.account_alarm1, null);
            loadView1 = (RelativeLayout) viewPage.findViewById(R.id.loadingbg);
            listView1 = (AutoListView) viewPage.findViewById(R.id.list);

            // The loading overlay stays visible while the list is empty.
            if (activity.datas1.size() > 0) {
                loadView1.setVisibility(View.GONE);
            }

            adapter1 = new AccountMainAdapter(activity);
            listView1.setAdapter(adapter1);
            listView1.setOnRefreshListener(this);
            listView1.setOnLoadListener(this);
        } else {
            viewPage = layoutInflater.inflate(R.layout.account_alarm2, null);
            buildView = (TextView) viewPage.findViewById(R.id.selectbuild);
            yearView = (TextView) viewPage.findViewById(R.id.selectyear);
            monthView = (TextView) viewPage.findViewById(R.id.selectmonth);
            loadView2 = (RelativeLayout) viewPage.findViewById(R.id.loadingbg);
            listView2 = (AutoListView) viewPage.findViewById(R.id.list);

            // The current date is read in the fixed Etc/GMT-8 zone; POSIX-style names invert the
            // sign, so this is UTC+8.
            Time t = new Time("Etc/GMT-8");
            t.setToNow();
            int year = t.year;
            // Time.month counts from 0, so adding 1 shows January as 1.
            int month = t.month + 1;

            // Shows the first building from StaticDatas when the account has any; otherwise the
            // label keeps its layout text.
            if (StaticDatas.accountData.getDatas().size() > 0) {
                buildView.setText(StaticDatas.accountData.getDatas().get(0));
            }
            yearView.setText("" + year);
            monthView.setText("" + month + "月");

            if (activity.datas2.size() > 0) {
                loadView2.setVisibility(View.GONE);
            }

            adapter2 = new AccountAlarmAdapter(activity);
            listView2.setAdapter(adapter2);
            listView2.setOnRefreshListener(this);
            listView2.setOnLoadListener(this);

            // Page 1 requests its current page each time it is built, with the same true flag that
            // onLoad passes.
            activity.getResultDatasView(2, activity.requestPage2, true);
        }

        if (viewPage != null) {
            ((ViewPager) container).addView(viewPage);
        }
        return viewPage;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public void onRefresh(View view) {
        // Refresh resets that list's page to 1 and passes false; views that are neither list are
        // ignored.
        if (view == listView1) {
            activity.requestPage1 = 1;
            activity.getResultDatasView(1, activity.requestPage1, false);
        } else if (view == listView2) {
            activity.requestPage2 = 1;
            activity.getResultDatasView(2, activity.requestPage2, false);
        }
    }

    @Override
    public void onLoad(View view) {
        if (view == listView1) {
            activity.requestPage1++;
            activity.getResultDatasView(1, activity.requestPage1, true);
        } else if (view == listView2) {
            activity.requestPage2++;
            activity.getResultDatasView(2, activity.requestPage2, true);
        }
    }

}
