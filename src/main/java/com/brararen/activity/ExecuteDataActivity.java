/*
 * Shows a stored execute entry with its channel rows and sends one switch command covering all of
 * them. onResume reloads the entry and its rows from ExecuteDB and ExecuteChannelsDB, so edits
 * made in ExecuteAddActivity appear on return. controlAction runs check, asks for confirmation,
 * and then uses StaticDatas.channelDatas to split every row's channels into a "合闸" id list
 * (strChannelK, sent with true) and an id list for other statuses (strChannelG, sent with false).
 * It also collects the names of blocked channels and sends the commands through UDPManager or
 * IntefaceManager. In UDP mode with a non-empty K list, the G command waits in strChannelG until
 * handlerMessage gets message 9 or 10.
 */
package com.brararen.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.adapter.ExecuteDataAdapter;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.common.UDPManager;
import com.brararen.db.ExecuteChannelsDB;
import com.brararen.db.ExecuteDB;
import com.brararen.model.ChannelData;
import com.brararen.model.ExecuteChannelsData;
import com.brararen.model.ExecutesData;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.Tooles;
import com.brararen.view.CustomDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ExecuteDataActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {
	private TextView tvName;
	private ListView lvListvew;
	private ExecutesData executesData=new ExecutesData();
	/**
	 * Rows of the shown entry, reloaded by getData on every resume.
	 */
	public List<ExecuteChannelsData> ecdList=new ArrayList<ExecuteChannelsData>();
	private ExecuteDataAdapter adapter;
	private int update=-1;
	private String id="";
	private Dialog dialog;
	private HandlerUtil.HandlerMessage handler;
	private ExecuteChannelsDB ecdb;
	/**
	 * strChannelK and strChannelG hold comma-separated channel ids, and strControl holds names of
	 * channels that cannot be controlled. strChannelG is a field because handlerMessage sends it
	 * later.
	 */
	private String strChannelK="";
	private String strChannelG="";
	private String strControl="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.executedata);
		handler=new HandlerUtil.HandlerMessage(this);
		if ((update=getIntent().getIntExtra("update", -1))>-1) {
			executesData=(ExecutesData) getIntent().getSerializableExtra("ExecutesData");
		}
		ecdb=new ExecuteChannelsDB(this);
		initview();
		initdata();
	}

	private void initview() {
		tvName=(TextView) findViewById(R.id.tv_name);
		lvListvew=(ListView) findViewById(R.id.lv_listvew);
		adapter=new ExecuteDataAdapter(this);
		tvName.setText(executesData.getName());
		lvListvew.setAdapter(adapter);
		// Text form of the entry's index id, compared with each row's executeID in saveChannel.
		id=executesData.getIndex_id()+"";
		
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		
	}

	private void getData() {
		ExecuteDB db = new ExecuteDB(this);
		db.open();
		// The entry is replaced by its stored copy, and the next lookup uses the stored copy's
		// index id.
		executesData = db.getIDDate(executesData.getIndex_id()+"");
		db.close();
		
		ecdb.open();
		ecdList=ecdb.getDate(executesData.getIndex_id()+"");
		ecdb.close();
		
		tvName.setText(executesData.getName());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getData();
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initdata() {
		
	}
	
	
	/**
	 * 编辑
	 * @param view
	 */
	public void editAction(View view){
		Intent intent =new Intent(this,ExecuteAddActivity.class);
		// Passes this screen's update value and current entry on, so ExecuteAddActivity opens in
		// edit mode when update is above -1.
		intent.putExtra("update", update);
		intent.putExtra("ExecutesData", executesData);
		startActivity(intent);
	}
	/**
	 * 执行开关
	 * @param view
	 */
	public void controlAction(View view){
		// When check fails, its toast is the only feedback and no dialog is shown.
		if (!check()) return;
		CustomDialog.Builder builder = new CustomDialog.Builder(
				ExecuteDataActivity.this);
		builder.setTitle("提示");
		builder.setMessage("您确定执行该开关操作吗？");
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String strLocal="";
						String strPower="";
						String strRemote="";
						
						// Cleared on every confirmation so ids or names from an earlier run are
						// not sent or reported again.
						strControl="";
						strChannelK="";
						strChannelG="";
						if(ecdList!=null&&ecdList.size()>0){

							
							for (int i = 0; i < ecdList.size(); i++) {
								ExecuteChannelsData execd = ecdList.get(i);
								if (execd.getChannels()!=null&&execd.getChannels().length()>0) {
									// The row's channel string is turned into a list by
									// Tooles.StringReplace1. Each element is used as a key into
									// StaticDatas.channelDatas, and keys not found there are
									// skipped.
									String[] channels=Tooles.StringReplace1(execd.getChannels()).toArray(new String[0]);
									for (String str : channels) {
										if (str!=null&&StaticDatas.channelDatas!=null&&StaticDatas.channelDatas.containsKey(str)) {
											ChannelData channelData = StaticDatas.channelDatas.get(str);
											boolean bLocked=channelData.isLocalLock();
											int bVisibility=channelData.getVisibility();
											boolean bEnableCtrl=channelData.isEnablectrl();
											int bControl=channelData.getControl();
											String bName=channelData.getName();
											// Only channels with visibility 1 are reported as
											// locked or power-off. The local lock is tested first,
											// so such a channel is named in strLocal or strPower,
											// never both.
											if (bVisibility==1) {
												if (bLocked&&bName.length()>0) {
													if (strLocal.length()<1) {
														strLocal=bName;
													}else {
														strLocal+=","+bName;
													}
												}else if (!bEnableCtrl&&bName.length()>0) {
													if (strPower.length()==0) {
														strPower=bName;
													}else {
														strPower+=","+bName;
													}
												}
											}
											// A "合闸" row puts controllable channels (control 1)
											// into strChannelK and only checks remote lock for
											// this status. Any other status goes to strChannelG.
											// Channels with another control value are named in
											// strControl in both cases.
											if (execd.getStatus().equals("合闸")) {
												if (bControl==1) {
													if (strChannelK!=null&&strChannelK.length()>=1) {
														strChannelK+=","+str;
													}else {
														strChannelK=str;
													}
												}else {
													if (strControl.length()==0) {
														strControl=bName;
													}else {
														strControl+=","+bName;
													}
												}
												if (channelData.isRemoteLock()) {
													if (strRemote.length()<1) {
														strRemote=bName;
													}else {
														strRemote+=","+bName;
													}
												}
												
											}else {
												if (bControl==1) {
													if (strChannelG!=null&&strChannelG.length()>=1) {
														strChannelG+=","+str;
													}else {
														strChannelG=str;
													}
												}else {
													if (strControl.length()==0) {
														strControl=bName;
													}else {
														strControl+=","+bName;
													}
												}
											}
										}
									}
								}
							}
							
							// K ids are sorted in ascending numeric order and G ids in descending
							// order; for example "5,2,9" becomes "2,5,9" for K and "9,5,2" for G.
							// Lists with one id are left as they are, and every id must parse as
							// an integer.
							String[] strKs=strChannelK.split(",");
							if (strKs.length>1) {
								Arrays.sort(strKs, new Comparator<String>() {
									
									@Override
									public int compare(String o1, String o2) {
										if (Integer.parseInt(o1)-Integer.parseInt(o2)>0) {
											return 1;
										}else {
											return -1;
										}
										
									}
								});
								String strIds="";
								for (String str : strKs) {
									if (strIds!=null&&strIds.length()>=1) {
										strIds+=","+str;
									}else {
										strIds=str;
									}
								}
								strChannelK=strIds;
							}
							String[] strGs=strChannelG.split(",");
							if (strGs.length>1) {
								Arrays.sort(strGs, new Comparator<String>() {
									
									@Override
									public int compare(String o1, String o2) {
										if (Integer.parseInt(o1)-Integer.parseInt(o2)>0) {
											
											return -1;
										}else {
											return 1;
										}
										
									}
								});
								String strIds="";
								for (String str : strGs) {
									if (strIds!=null&&strIds.length()>=1) {
										strIds+=","+str;
									}else {
										strIds=str;
									}
								}
								strChannelG=strIds;
							}
						}
						// With K ids present and UDP usable, only K is sent with the handler, and
						// G waits for handlerMessage. Without UDP, K and then G are sent at once.
						// With no K ids, G is sent immediately.
						if (strChannelK!=null&&strChannelK.length()>0) {
							if (StaticDatas.deviceData.isUDP()&&StaticDatas.deviceData.getIp().length()>0) {
								UDPManager.getInstance().sendOpenClose(strChannelK, true, handler);
							}else {
								IntefaceManager.sendOpenClose(strChannelK, true, null);
								if (strChannelG!=null&&strChannelG.length()>0) {
									IntefaceManager.sendOpenClose(strChannelG, false, null);
								}
							}
						}else {
							if (StaticDatas.deviceData.isUDP()&&StaticDatas.deviceData.getIp().length()>0) {
								UDPManager.getInstance().sendOpenClose(strChannelG, false, null);
								strChannelG="";
							}else {
								if (strChannelG!=null&&strChannelG.length()>0) {
									IntefaceManager.sendOpenClose(strChannelG, false, null);
								}
							}
						}
						// Each non-empty blocked group adds one line in this order: local lock,
						// power-off, remote lock, not controllable. When no group has names, a
						// "command submitted" toast is shown instead.
						String strtip="";
						if (strLocal.length()>0||strPower.length()>0||strRemote.length()>0||strControl.length()>0) {
							if (strLocal.length()>0) {
								strtip=strLocal+"已被硬件锁定，请现场手动解除硬件锁定后再操作！";
							}
							if (strPower.length()>0) {
								if (strtip.length()>0) {
									strtip+="\n"+strPower+"已因用电报警断电或现场关断，遥控功能关闭。请现场手动送电或远程解锁后恢复遥控功能！";
								}else {
									strtip=strPower+"已因用电报警断电或现场关断，遥控功能关闭。请现场手动送电或远程解锁后恢复遥控功能！";
								}
								
							}
							if (strRemote.length()>0) {
								if (strtip.length()>0) {
									strtip+="\n"+strRemote+"已分闸锁定，请解除分闸锁定后再操作！";
								}else {
									strtip=strRemote+"已分闸锁定，请解除分闸锁定后再操作！";
								}
							}
							if (strControl.length()>0) {
								if (strtip.length()>0) {
									strtip+="\n"+strControl+"已设置为不能遥控，请设置为能遥控再操作！";
								}else {
									strtip=strControl+"已设置为不能遥控，请设置为能遥控再操作！";
								}
							}
							if (strtip.length()>1) {
								Tooles.createTipDialog(ExecuteDataActivity.this, strtip, false);
							}
						}else {
							Toast.makeText(ExecuteDataActivity.this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Same row write as in ExecuteAddActivity: rows matching id are updated, and the others are
	 * stamped with id and inserted, using a local database handle.
	 */
	private void saveChannel() {
		if (StaticDatas.executeChannelsData!=null&&StaticDatas.executeChannelsData.size()>0) {
			if (id!=null) {
				ExecuteChannelsDB ecdb= new ExecuteChannelsDB(this);
				ecdb.open();
				for (int i = 0; i < StaticDatas.executeChannelsData.size(); i++) {
					ExecuteChannelsData ecd = StaticDatas.executeChannelsData.get(i);
					if (ecd.getExecuteID()!=null&&ecd.getExecuteID().equals(id)) {
						//修改
						ecdb.update(ecd);
					}else {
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
	
	@Override
	public void handlerMessage(Message msg) {
		// after the closing command was answered, send the pending opening command
		switch (msg.what) {
		// Messages 9 and 10 are handled the same way. The pending G ids are sent once over UDP and
		// then cleared, so a later reply does not send them again.
		case 9:
			if (strChannelG!=null&&strChannelG.length()>0) {
				if (StaticDatas.deviceData.isUDP()&&StaticDatas.deviceData.getIp().length()>0) {
					UDPManager.getInstance().sendOpenClose(strChannelG, false, handler);
					strChannelG="";
				}
			}
			break;
		case 10:
			if (strChannelG!=null&&strChannelG.length()>0) {
				if (StaticDatas.deviceData.isUDP()&&StaticDatas.deviceData.getIp().length()>0) {
					UDPManager.getInstance().sendOpenClose(strChannelG, false, handler);
					strChannelG="";
				}
			}
			break;
		default:
			break;
		}
	}
	private boolean check(){
		// Fails when there is no network, or when no device is set or the device is neither online
		// nor in UDP mode. In the second case the device's own fail message is shown if it is
		// non-empty.
		if (Tooles.checkNetState(this)==0) {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (StaticDatas.deviceData==null||(!StaticDatas.deviceData.isOnline()&&!StaticDatas.deviceData.isUDP())) {
			Toast.makeText(this, (StaticDatas.deviceData!=null&&StaticDatas.deviceData.getFailMessage()!=null&&StaticDatas.deviceData.getFailMessage().length()>0)?StaticDatas.deviceData.getFailMessage():"您连接的电箱不在线！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void backAction(View view){
		finish();
	}
}
