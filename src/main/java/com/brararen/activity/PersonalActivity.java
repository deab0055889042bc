/*
 * Runs the personal-centre screen: it shows the user's profile fields, edits them, changes the
 * avatar, and handles logout and account cancellation. initData shows a cached profile file first
 * and then requests fresh data. Replies from IntefaceManager come back as messages to
 * handlerMessage, keyed by msg.what. Field edits go through MyActivity with request code 500. The
 * avatar comes from the camera (request 1) or the gallery (request 2), is written to
 * SaveImages/head.png under StaticDatas.baseSaveUrl, and is then uploaded. strImgPath carries that
 * file path from the capture step to the upload and to the success message, and
 * StaticDatas.mainActivity is told of header changes.
 */
package com.brararen.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brararen.adapter.PersonalAdapter;
import com.brararen.application.SysApplication;
import com.brararen.common.IntefaceManager;
import com.brararen.common.StaticDatas;
import com.brararen.model.UserData;
import com.brararen.toole.AnalyticalTooles;
import com.brararen.toole.HandlerUtil;
import com.brararen.toole.ImageLoader;
import com.brararen.toole.Tooles;
import com.brararen.view.CircleImageView;
import com.brararen.view.CustomDialog;
import com.brararen.view.SelectPicPopupWindow;
import com.brararen.view.SmallDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**个人中心
 */
public class PersonalActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage
{
	/**
	 * One loading dialog is shared by the avatar upload and the account-cancel flows; the reply
	 * messages dismiss it.
	 */
	private Dialog dialog;// 加载框
	private HandlerUtil.HandlerMessage handler;
	
	private ListView listView;
	private PersonalAdapter adapter;
	public UserData userData;
	private RelativeLayout rlSignin;
	
	private Bitmap prebitmap = null;
	/**
	 * Set by goCamera, or by the gallery branch of onActivityResult, before it is read; message 1
	 * reloads the icon from this same path.
	 */
	private String strImgPath;
	
	private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框
	/**
	 * Dismisses the popup first, then starts the camera (after a permission check) or the gallery
	 * picker; it uses the same branches as headerAction.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			menuWindow.dismiss();
			switch (v.getId())
			{
			case R.id.item_popupwindows_camera: // 拍照
				// 6.0获取摄像权限
				if (Tooles.setCAMERAPermission(PersonalActivity.this))
				{

					goCamera();
				}
				else
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
					{
						requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.CAMERA }, 1);
					}
				}
				break;
			case R.id.item_popupwindows_Photo: // 相册
				getImageFromGallery();
				break;
			default:
				break;
			}
		}

	};
	
	private CircleImageView iconView;
	
	/**
	 * Counts storage-permission refusals in headerAction. At 0 it asks for the permission once;
	 * after that it only shows a toast.
	 */
	private int isCode = 0;

	@Override
	public void handlerMessage(Message msg)
	{
		// Message codes used here: 1 and 2 report the avatar upload result, 8 carries user info,
		// and 66 and 77 report account cancellation success and failure.
		switch (msg.what)
		{
		case 1:// 上传头像成功
			if (dialog != null)
				dialog.dismiss();
			
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(strImgPath, iconView);
			
			if (StaticDatas.mainActivity != null)
			{
				StaticDatas.mainActivity.updateHeader(0, strImgPath);
			}
			
			// Requests the profile again after an upload; that reply comes back as message 8 and
			// refreshes the list and header.
			IntefaceManager.sendUserInfo(handler);
			break;
		case 2:// 上传头像失败
			if (dialog != null)
				dialog.dismiss();
			break;
		case 8:
			//  得到用户信息
			Bundle data = msg.getData();
			// The reply bundle holds the UserData under the key "Data". A null value leaves the
			// current data untouched.
			UserData user = (UserData) data.getSerializable("Data");
			if (user != null)
			{
				userData = user;
				adapter.notifyDataSetChanged();
				
				String picURL = userData.getIconURL();
				if (picURL != null && picURL.length() > 0)
				{
					ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(picURL, iconView);
				}
				
				if (StaticDatas.mainActivity != null)
				{
					StaticDatas.mainActivity.updateHeader(0, picURL);
					// updateHeader takes 0 for the picture and 1 for the nickname, which is why
					// onActivityResult can pass the nickname's type value 1 straight through.
					StaticDatas.mainActivity.updateHeader(1, userData.getNickName());
				}
			}
			break;
		case 77:// 注销失败
			if(dialog!=null)
			{
				dialog.dismiss();
			}
			Toast.makeText(this, "注销失败", Toast.LENGTH_SHORT).show();
			break;
		case 66:// 注销成功
			if(dialog!=null)
			{
				dialog.dismiss();
			}
			Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show();
			// Local logout happens only after the server confirms cancellation.
			this.logoutHandle();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personal);

		// The handler must exist before initData, because initData passes it to sendUserInfo.
		handler = new HandlerUtil.HandlerMessage(this);
		
		iconView=(CircleImageView)findViewById(R.id.user_icon);
		listView = (ListView) findViewById(R.id.list);
		rlSignin = (RelativeLayout) findViewById(R.id.rlSignin);
		adapter = new PersonalAdapter(this);
		listView.setAdapter(adapter);
		
		initData();
		
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (prebitmap != null && prebitmap.isRecycled() == false)
		{
			prebitmap.recycle();
			prebitmap = null;
		}
		
		// Drops queued messages so none reach this activity after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Both the request code and the result code must be 500 to match the edit flow started in
		// itemAction. The type extra falls back to 1, which is the nickname.
		if (requestCode == 500 && resultCode == 500)
		{
			int type = data.getIntExtra("type", 1);
			String value = data.getStringExtra("text");
			// Edits made before any profile has loaded still have an object to be stored in.
			if (userData == null)
				userData = new UserData();
			
			if (type == 1)// 昵称
			{
				userData.setNickName(value);
				
				if (StaticDatas.mainActivity != null)
				{
					StaticDatas.mainActivity.updateHeader(type, value);
				}
			}
			else if (type == 2)// 姓名
			{
				userData.setUserName(value);
			}
			else if (type == 3)// 地址
			{
				userData.setAddress(value);
			}
			else if (type == 4)// 电话
			{
				userData.setTelephone(value);
			}
			
			adapter.notifyDataSetChanged();
			
			// Uses the same call as initData; its reply arrives as message 8.
			IntefaceManager.sendUserInfo(handler);
		}
		else
		{
			boolean isSuccess = false;

			// The camera wrote straight to strImgPath through EXTRA_OUTPUT, and
			// the file is reloaded and rewritten as JPEG at quality 50. saveImage recycles the
			// bitmap, so the isRecycled checks here and in onDestroy stop a second recycle.
			if (resultCode == RESULT_OK && requestCode == 1)// 拍照
			{
				if (prebitmap != null && prebitmap.isRecycled() == false)
				{
					prebitmap.recycle();
				}
				
				// If the file is missing, getLoacalBitmap returns null, and then saveImage returns
				// false, so no upload starts.
				prebitmap = getLoacalBitmap(strImgPath);// 载入图片
				isSuccess = saveImage(prebitmap, strImgPath);
			}				
			else if (requestCode == 2)// 相册选择图片
			{
				// The gallery branch does not check resultCode; a cancelled pick brings no data
				// and is ignored here.
				if (data == null || data.getData() == null)
				{
				}
				else
				{
					Bitmap bitmap = null;					
					Uri originalUri = data.getData();

					 // The gallery image goes to the same head.png path as a camera shot, so the
					 // upload and message 1 always read one location.
					 String filePath = StaticDatas.baseSaveUrl + "/SaveImages/";
					File file = new File(filePath);
					if (!file.exists())
					{
						file.mkdirs();
					}
					 strImgPath = filePath + "head.png";
					
					try
					{
						ContentResolver cr = this.getContentResolver();
						bitmap = MediaStore.Images.Media.getBitmap(cr, originalUri);
						isSuccess = saveImage(bitmap, strImgPath);
					}
					catch (Exception ex)
					{
					}
				}
			}
			
			// Upload starts only after the image was written. Messages 1 or 2 close the dialog.
			if (isSuccess == true)
			{
				dialog = Tooles.createLoadingDialog(this, "请稍等...");
				dialog.show();
				
				IntefaceManager.sendUploadIcon(strImgPath, handler, this);
			}
		}
	}

	private void initData()
	{
		// One cache file per user id, for example Cache/userinfo_42 under baseSaveUrl.
		String filepath = StaticDatas.baseSaveUrl + "/Cache/userinfo_" + StaticDatas.userId;
		File file = new File(filepath);

		if (file.exists())
		{
			try
			{
				// The cached JSON fills the screen at once, before the network reply. A read
				// failure is ignored, and the request below still runs.
				String json = Tooles.readCacheFile(filepath);
				UserData user = AnalyticalTooles.analyticalUserInfo(json);

				if (user != null)
				{
					userData = user;
					adapter.notifyDataSetChanged();
					
					String picURL = userData.getIconURL();
					if (picURL != null && picURL.length() > 0)
					{
						ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(picURL, iconView);
					}
				}
			}
			catch (IOException e)
			{
			}
		}

		// 请求个人信息
		IntefaceManager.sendUserInfo(handler);
	}

	/// <summary>
	/// 返回
	/// </summary>
	/// <param name="view"></param>
	public void backAction(View view)
	{
		this.finish();
	}

	/// <summary>
	/// 头像
	/// </summary>
	/// <param name="view"></param>
	public void headerAction(View view)
	{
		// Storage access gates the whole avatar flow, because both capture paths write to external
		// storage.
		if (Tooles.setPermission(PersonalActivity.this))
		{
			SmallDialog sd = new SmallDialog();
			sd.dialog(PersonalActivity.this, "", new String[] { "拍照", "从相册中选择" });
			sd.setOnDialogItemClickLitenter(new SmallDialog.ItemOnClick()
			{
				@Override
				public void ItemClick(int which)
				{
					if (which == 0)// 拍照
					{
						// 6.0获取摄像权限
						if (Tooles.setCAMERAPermission(PersonalActivity.this))
						{

							goCamera();
						}
						else
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
							{
								requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.CAMERA }, 1);
							}
						}
					}
					else
					{
						getImageFromGallery();
					}
				}
			});
		}
		else
		{
			if (0 == isCode)
			{
				isCode++;
				// 6.0申请权限
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					{
						requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
					}
				}
			}
			else
			{
				Toast.makeText(this, "上传图片，需要使用到本地存储权限，请打开存储权限", Toast.LENGTH_SHORT).show();
			}

		}

	}
	
	public void logoutHandle()
	{
		// Clears the user id, the saved login and the device list before notifying the server,
		// then drops the client and account objects, and finally opens NoDeviceActivity and
		// finishes this screen.
		StaticDatas.userId = null;
		Tooles.saveLoginData(null, this);
		StaticDatas.userDevices.clear();
		
		IntefaceManager.sendLogout();
		
		// 清除登录数据
		StaticDatas.client = null;
		StaticDatas.accountData = null;
		StaticDatas.accountClient = null;
		
		MainActivity.isStopService = false;
		SysApplication.getInstance().exit();
	        
		//退出登录时，注销信鸽推送
		Tooles.registerXGPush("", 1);
	        
		Intent intent = new Intent(this, NoDeviceActivity.class);
		startActivity(intent);
		this.finish();
	}

	/// <summary>
	/// 注销登录
	/// </summary>
	/// <param name="view"></param>
	public void logoutAction(View view)
	{
		// Logs out locally right away, without a server reply, unlike signinAction.
		logoutHandle();
	}
	
	/// <summary>
	/// 注销账号
	/// </summary>
	/// <param name="view"></param>
	public void signinAction(View view)
	{
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(PersonalActivity.this);
		customBuilder.setTitle("提示");
		customBuilder.setMessage("您确定要注销该账号吗？注销后该账户信息所有数据将全部清空！");
		customBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
				});
		customBuilder.setPositiveButton("确定注销", new DialogInterface.OnClickListener()
				{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				
				// The PersonalActivity.this prefix is needed because the click parameter named
				// dialog hides the field.
				PersonalActivity.this.dialog= Tooles.createLoadingDialog(PersonalActivity.this,"注销中,请稍等 . . .");
				PersonalActivity.this.dialog.show();
				
				IntefaceManager.sendUserCancel(handler);
				
			}
				
				});
		customBuilder.create().show();
	}

	/// <summary>
	/// 选择项
	/// </summary>
	/// <param name="view"></param>
	public void itemAction(View view)
	{
		// The row's tag selects the action: 5 opens the QR code screen, and 1 to 4 open MyActivity
		// with the nickname, name, address or telephone. Any exception, such as a missing tag, is
		// swallowed, so the tap does nothing.
		int type = (Integer) view.getTag();
		try
		{
			if (type == 5)
			{
				Intent intent = new Intent(this, PersonalQrcodeActivity.class);
				startActivity(intent);
			}
			else
			{
				String value = "";
				if (userData != null)
				{
					if(type==1)
					{
						value = userData.getNickName();
					}
					else if(type==2)
					{
						value = userData.getUserName();
					}
					else if(type==3)
					{
						value = userData.getAddress();
					}
					else if(type==4)
					{
						value = userData.getTelephone();
					}
					
				}
				
				Intent intent = new Intent(this, MyActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("text", value);
				// Code 500 ties the result to the edit branch of onActivityResult.
				startActivityForResult(intent, 500);
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * 拍照
	 */
	private void goCamera()
	{
		// strImgPath first holds the directory and then, below, the full file path that
		// onActivityResult reads.
		strImgPath = StaticDatas.baseSaveUrl + "/SaveImages/";
		File file = new File(strImgPath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		
		File file2 = new File(strImgPath, "head.png");
		strImgPath = strImgPath + "head.png";
		
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

		//在7.0以上呢，直接传递file地址的方式拍照已经不能使用了，我们必须通过FileProvider方式
		Uri photoUri = FileProvider.getUriForFile(getApplicationContext(), "com.brararen.activity.fileprovider", file2);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		//必须加上Intent.FLAG_GRANT_READ_URI_PERMISSION和Intent.FLAG_GRANT_WRITE_URI_PERMISSION
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		// Request code 1 selects the camera branch in onActivityResult.
		startActivityForResult(intent, 1);
	}

	/**
	 * 从Gallery 获取图片
	 */
	private void getImageFromGallery()
	{
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/*");
		// Request code 2 selects the gallery branch in onActivityResult.
		startActivityForResult(getImage, 2);
	}

	/**
	 * 保存图片数据，之后回收图片
	 */
	private boolean saveImage(Bitmap bitmap, String path)
	{
		// Recycles the given bitmap on every path, so callers must not use it afterwards. Returns
		// true only if the write, flush and close all finish without an exception. The data is
		// JPEG at quality 50, whatever the file name.
		boolean isSuccess = false;
		BufferedOutputStream bos = null;
		if (bitmap != null && path != null)
		{
			try
			{
				// false opens the file for overwrite, so each new avatar replaces the previous
				// head.png.
				bos = new BufferedOutputStream(new FileOutputStream(path, false));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);

				bos.flush();
				bos.close();
				
				isSuccess = true;
			}
			catch (Exception e)
			{
			}
			finally
			{
				try
				{
					if (bos != null)
					{
						bos.close();
					}
				}
				catch (IOException e3)
				{
				}
				
				try
				{
					if (bitmap != null && bitmap.isRecycled() == false)
					{
						bitmap.recycle();
					}
				}
				catch (Exception e2)
				{
				}
			}
		}
		else
		{
			isSuccess = false;
			
			try
			{
				if (bitmap != null && bitmap.isRecycled() == false)
				{
					bitmap.recycle();
				}
			}
			catch (Exception e)
			{
			}
		}
		
		return isSuccess;
	}

	/**
	 * 加载本地图片
	 * 
	 * @param url
	 * @return
	 */
	private Bitmap getLoacalBitmap(String url)
	{
		// Returns null if the file does not exist. decodeStream can also return null for data it
		// cannot decode.
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(url);

			return BitmapFactory.decodeStream(fis);
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * @Description: 删除指定目录下面的所有文件
	 * @param strDir - 目录
	 */
	private void deleteDir(String strDir)
	{
		// Deletes only files; the directory and its subdirectories themselves stay in place.
		File file = new File(strDir);
		deleteDirWihtFile(file);
	}

	private void deleteDirWihtFile(File dir)
	{
		if (dir == null || !dir.exists() || !dir.isDirectory())
		{
			return;
		}

		for (File file : dir.listFiles())
		{
			if (file.isFile())
			{
				file.delete();
			}
			else if (file.isDirectory())
			{
				deleteDirWihtFile(file); // 递规的方式删除子目录中的文件
			}
		}
	}

	/**
	 * Returns 0 for a missing path. For an existing file, available() on a fresh stream gives the
	 * number of bytes it can read.
	 */
	public long getFileSize(String path) throws Exception
	{
		long size = 0;
		File file = new File(path);
		if (file.exists())
		{
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			try
			{
				size = fis.available();
			}
			finally
			{
				fis.close();
			}
		}
		return size;
	}
}
