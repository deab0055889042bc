/*
 * Supplies the main ViewPager: page 0 is the menu grid built once in the constructor, and each
 * later page shows up to nine channels read from ControlSwitchsDB. initDatas splits the channel
 * list into chunks of nine in datas. instantiateItem gives chunk position-1 a ControlMenuAdapter
 * and records it in adapters so updateMenuAdapter can push fresh chunks into live pages. The page
 * count is always chunks plus one and is reported to StaticDatas.mainActivity when that is set.
 */
package com.brararen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brararen.activity.R;
import com.brararen.common.StaticDatas;
import com.brararen.db.ControlSwitchsDB;
import com.brararen.model.ChannelData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 主界面ViewPager适配器
 * 
 */

public class MainPagerAdapter extends PagerAdapter {
	private LayoutInflater layoutInflater;
	private View page1View;//主页面
	/**
	 * Public so the caller can update the electricity value shown on page 0.
	 */
	public MainMenuAdapter menuAdapter;//智能模块适配器
	private List<List<ChannelData>> datas = new ArrayList<List<ChannelData>>();
	private Context context;
	/**
	 * Keyed by chunk index, which is the page position minus one; only pages built since the last
	 * updateData are present.
	 */
	private HashMap<Integer, ControlMenuAdapter> adapters = new HashMap<Integer, ControlMenuAdapter>();
	
	public MainPagerAdapter(Context context) {
		super();
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		//生成主页面
		page1View = getMainPageView();
		
		//初始化数据
		initDatas();
		// The reported count includes the menu page.
		if(StaticDatas.mainActivity != null)
			StaticDatas.mainActivity.showPageCount(datas.size()+1);
	}
	
	private void initDatas() {
		datas.clear();
		ControlSwitchsDB controlSwitchDB = new ControlSwitchsDB(context);
		controlSwitchDB.open();
		List<ChannelData> channelDatas = controlSwitchDB.getChannels();
		controlSwitchDB.close();
		// For example, 20 channels give chunks of 9, 9 and 2, because i % 9 == 0 opens a new chunk
		// at i = 0, 9 and 18.
		for(int i=0; i<channelDatas.size(); i++)
		{
			ChannelData cd = channelDatas.get(i);
			List<ChannelData> cds = null;
			if(i % 9 == 0)
			{
				cds = new ArrayList<ChannelData>();
				datas.add(cds);
			}
			else
			{
				if(datas.size() > 0)
				{
					cds = datas.get(datas.size() - 1);
				}
			}
			if(cds != null)
				cds.add(cd);
		}
	}
	
	private View getMainPageView(){
		View view = layoutInflater.inflate(R.layout.main_pager1, null);
		GridView galleryList = (GridView) view.findViewById(R.id.pager_list);
		int electricity = 0;
		if(StaticDatas.mainActivity != null)
			electricity = StaticDatas.mainActivity.curElectricity;
		menuAdapter = new MainMenuAdapter(context, electricity);
		galleryList.setAdapter(menuAdapter);
		return view;
	}
	
	/**
	 * 更新数据
	 */
	public void updateData(){
		// Cleared because getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds
		// every page and registers its adapter again.
		adapters.clear();
		initDatas();
		notifyDataSetChanged();
		if(StaticDatas.mainActivity != null)
			StaticDatas.mainActivity.showPageCount(datas.size()+1);
	}
	
	/**
	 * 更新Menu的适配器
	 */
	public void updateMenuAdapter(){
		// Does nothing before any channel page exists; otherwise it reloads from the database and
		// rebinds built pages in place, and chunks with no built page are skipped.
		if(adapters.size()>0){
			initDatas();
			for(int i=0;i<datas.size();i++){
				List<ChannelData> chanDatas = datas.get(i);
				ControlMenuAdapter adapter = adapters.get(i);
				if(adapter != null){
					adapter.datas = chanDatas;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public int getCount() {
		return datas.size()+1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = null;
		// The menu page view is reused rather than inflated, so it keeps its adapter across
		// removal and re-adding.
		if(position == 0){
			view = page1View;
		}else{
			view = layoutInflater.inflate(R.layout.main_pager1, null);
			GridView galleryList = (GridView) view.findViewById(R.id.pager_list);
			
			List<ChannelData> cds = datas.get(position - 1);
			ControlMenuAdapter menuAdapter = new ControlMenuAdapter(context);
			menuAdapter.datas = cds;
			galleryList.setAdapter(menuAdapter);
			
			adapters.put(position-1, menuAdapter);
		}
		if (view != null)
			((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the pager destroy and recreate every page on notifyDataSetChanged.
		return POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
}
