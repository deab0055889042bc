/*
 * Lets the user create or edit an execute entry, which is a name plus a list of channel rows kept
 * in the shared StaticDatas.executeChannelsData list. When the intent carries an "update" value
 * above -1, the entry comes from the "ExecutesData" extra and its rows are loaded from
 * ExecuteChannelsDB into that shared list. Rows are added or opened through ExecuteLimitActivity,
 * and the list is redrawn in onResume. Deletions are only recorded until save. Saving writes the
 * name through ExecuteDB, applies the deletions, writes the remaining rows, and then closes the
 * screen two seconds later through the handler.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.adapter.ExecuteAddAdapter;
import com.brararen.common.StaticDatas;
import com.brararen.db.ExecuteChannelsDB;
import com.brararen.db.ExecuteDB;
import com.brararen.model.ExecuteChannelsData;
import com.brararen.model.ExecutesData;
import com.brararen.toole.L;
import com.brararen.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

public class ExecuteAddActivity extends BaseActivity {
	private EditText edName;
	private ListView lvListvew;
	private TextView executeaddTitle;
	/**
	 * Starts empty for a new entry. In edit mode onCreate replaces it with the object passed in
	 * the intent.
	 */
	private ExecutesData executesData=new ExecutesData();
	private ExecuteAddAdapter executeAddAdapter;
	private Dialog dialog;
	/**
	 * Index ids of rows removed from the list during this session. They reach the database only
	 * when deleteChannel runs during an edit save.
	 */
	private List<String> deleteList=new ArrayList<String>();
	/**
	 * -1 means create. Any value above -1 means edit; the value itself is only compared with -1
	 * here.
	 */
	private int update=-1;
	/**
	 * Index id of the entry as text. It is set from the passed entry in edit mode, or from
	 * db.insertID() after an insert, so it stays empty until one of these happens.
	 */
	private String id="";
	private ExecuteChannelsDB ecdb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.executeadd);
		ecdb=new ExecuteChannelsDB(this);
		if ((update=getIntent().getIntExtra("update", -1))>-1) {
			executesData=(ExecutesData) getIntent().getSerializableExtra("ExecutesData");
		}
		initview();
		initdata();
	}

	private void initview() {
		edName=(EditText) findViewById(R.id.ed_name);
		executeaddTitle=(TextView) findViewById(R.id.executeadd_title);
		lvListvew=(ListView) findViewById(R.id.lv_listvew);
		executeAddAdapter=new ExecuteAddAdapter(this);
		lvListvew.setAdapter(executeAddAdapter);
		lvListvew.setOnItemClickListener(onItemClick);
		if (update>-1) {
			//编辑
			executeaddTitle.setText("编辑");
			
			edName.setText(executesData.getName());
			id=executesData.getIndex_id()+"";
			ecdb.open();
			// The shared list is replaced with this entry's stored rows, so rows left over from
			// elsewhere are dropped.
			StaticDatas.executeChannelsData = ecdb.getDate(executesData.getIndex_id()+"");
			ecdb.close();
			if (executeAddAdapter!=null) {
				executeAddAdapter.notifyDataSetChanged();
			}
			for (int i = 0; i < StaticDatas.executeChannelsData.size(); i++) {
				ExecuteChannelsData ecd = StaticDatas.executeChannelsData.get(i);
				L.i("======================================================");
				L.i("======================================================");
				L.i("======================================================");
				L.i("size()==========>"+StaticDatas.executeChannelsData.size());
				L.i("getChannels=====>"+ecd.getChannels());
				L.i("getChannelsName=>"+ecd.getChannelsName());
				L.i("getExecuteID====>"+ecd.getExecuteID());
				L.i("id==============>"+id);
				L.i("getStatus=======>"+ecd.getStatus());
				L.i("getIndex_id=====>"+ecd.getIndex_id());
			}
		}else {
			executeaddTitle.setText("创建");
		}
		// The row's index id is recorded before it is removed from the list. If the position is
		// out of range, get throws before anything is recorded or removed, and only the toast
		// appears.
		executeAddAdapter.setOnDeleteClick(new ExecuteAddAdapter.ExecuteAddLisListener() {
			
			@Override
			public void onDeleteClick(int postion) {
				try {
					deleteList.add(StaticDatas.executeChannelsData.get(postion).getIndex_id()+"");
					StaticDatas.executeChannelsData.remove(postion);
					if (executeAddAdapter!=null) {
						executeAddAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Toast.makeText(ExecuteAddActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	
	/**
	 * The tapped row and its position, passed as "update", are handed to ExecuteLimitActivity.
	 */
	AdapterView.OnItemClickListener onItemClick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,long rowId) {
			try {
				Intent intent =new Intent(ExecuteAddActivity.this, ExecuteLimitActivity.class);
				intent.putExtra("update", position);
				intent.putExtra("ExecuteChannelsData", StaticDatas.executeChannelsData.get(position));
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	};
	

	
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 is posted 2000 ms after a save; it hides the loading dialog and finishes
			// the screen.
			if (msg.what==1) {
				//延时取消加载
				if (dialog!=null) {
					dialog.dismiss();
				}
				finish();
			}
		}
		
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from ExecuteLimitActivity may have changed the shared list, so the view is
		// refreshed here.
		if (executeAddAdapter!=null) {
			executeAddAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared list so the next opening of this screen does not start with these
		// rows.
		StaticDatas.executeChannelsData.clear();
	}
	private void initdata() {
		
	}
	
	
	/**
	 * 添加管脚
	 * @param view
	 */
	public void addAction(View view){
		startActivity(new Intent(this, ExecuteLimitActivity.class));
	}
	/**
	 * 保存
	 * @param view
	 */
	public void saveAction(View view){
		String name = edName.getText().toString();
		// An empty row list is rejected before the name is checked, so with no rows the name is
		// never validated.
		if (StaticDatas.executeChannelsData==null||StaticDatas.executeChannelsData.size()<=0) {
			Toast.makeText(this, "请设置需要控制的智能终端!", Toast.LENGTH_SHORT).show();
		}else {
			for (int i = 0; i < StaticDatas.executeChannelsData.size(); i++) {
				ExecuteChannelsData ecd = StaticDatas.executeChannelsData.get(i);
				L.i("======================================================");
				L.i("======================================================");
				L.i("======================================================");
				L.i("size()==========>"+StaticDatas.executeChannelsData.size());
				L.i("getChannels=====>"+ecd.getChannels());
				L.i("getChannelsName=>"+ecd.getChannelsName());
				L.i("getExecuteID====>"+ecd.getExecuteID());
				L.i("id==============>"+id);
				L.i("getStatus=======>"+ecd.getStatus());
				L.i("getIndex_id=====>"+ecd.getIndex_id());
			}
			if (name!=null&&name.length()>0) {
				if (update>-1) {
					//编辑
					ExecutesData ed=new ExecutesData();
					ed.setName(name);
					ExecuteDB db = new ExecuteDB(this);
					db.open();
					db.update(ed, id);
					db.close();
					//删除
					deleteChannel();
					//保存
					saveChannel();
				}else {
					ExecutesData ed=new ExecutesData();
					ed.setName(name);
					ExecuteDB db = new ExecuteDB(this);
					db.open();
					db.insert(ed);
					// insertID is read before close to get the new entry's id, which saveChannel
					// then stamps on every row.
					id=db.insertID()+"";
					db.close();
					//保存
					saveChannel();
				}
				dialog = Tooles.createLoadingDialog(this, "保存数据中...");
				dialog.show();
				handler.sendEmptyMessageDelayed(1, 2000);
			}else {
				Toast.makeText(this, "请输入名称!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Rows whose executeID already equals id are updated; all others get id and are inserted. For
	 * example, when editing entry 7, a loaded row with executeID "7" is updated, and a newly added
	 * row with a null executeID becomes "7" and is inserted.
	 */
	private void saveChannel() {
		if (StaticDatas.executeChannelsData!=null&&StaticDatas.executeChannelsData.size()>0) {
			if (id!=null) {
				ecdb.open();
				for (int i = 0; i < StaticDatas.executeChannelsData.size(); i++) {
					ExecuteChannelsData ecd = StaticDatas.executeChannelsData.get(i);
					L.i("======================================================");
					L.i("======================================================");
					L.i("======================================================");
					L.i("size()==========>"+StaticDatas.executeChannelsData.size());
					L.i("getChannels=====>"+ecd.getChannels());
					L.i("getChannelsName=>"+ecd.getChannelsName());
					L.i("getExecuteID====>"+ecd.getExecuteID());
					L.i("id==============>"+id);
					L.i("getStatus=======>"+ecd.getStatus());
					L.i("getIndex_id=====>"+ecd.getIndex_id());
					if (ecd.getExecuteID()!=null&&ecd.getExecuteID().equals(id)) {
						//修改
						L.i("修改");
						ecdb.update(ecd);
					}else {
						L.i("添加");
						//添加
						ecd.setExecuteID(id);
						StaticDatas.executeChannelsData.set(i, ecd);
						
						ecdb.insert(ecd);
					}
				}
				ecdb.close();
			};
		}
	}

	/**
	 * Deletes every recorded index id in one open/close of the channel database.
	 */
	private void deleteChannel() {
		if (deleteList!=null&&deleteList.size()>0) {
			ecdb.open();
			for (int i = 0; i < deleteList.size(); i++) {
				ecdb.deleteoneDate(deleteList.get(i));
			}
			ecdb.close();
		}
	}

	/**
	 * 返回
	 * @param view
	 */
	public void backAction(View view){
		finish();
	}
}
