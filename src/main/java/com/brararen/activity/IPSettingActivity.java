/*
 * Lets the user choose which server address the app talks to, either typed in or one of two preset
 * addresses. The choice is stored through Tooles.saveServerIP, and Tooles.readServerIP reads it
 * back to label the current target when the screen opens.
 */
package com.brararen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brararen.toole.Tooles;

public class IPSettingActivity extends BaseActivity
{
	private EditText server;
	private String IP = "";
	private TextView tvPoint;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipsetting);
		initview();
	}

	private void initview()
	{
		server = (EditText) findViewById(R.id.server);
		tvPoint = (TextView) findViewById(R.id.tv_point);
		IP = Tooles.readServerIP(IPSettingActivity.this);
		// Exact string match against the two presets; any other stored address is shown verbatim.
		if (IP.equals("https://live-server.example"))
			tvPoint.setText("现在是指向生产服务器的");
		else if (IP.equals("https://qa-server.example"))
			tvPoint.setText("现在是指向测试服务器的");
		else
			tvPoint.setText("服务器是指向" + IP);
	}

	public void setServer(View v)
	{
		// Lowercased before the check and before saving, so the whole address is stored in
		// lowercase.
		String ipStr = server.getText().toString().toLowerCase();
		boolean isHttp = getUrl(ipStr);
		if (!isHttp)
		{
			Toast.makeText(this, "网址必须加上http://或者https://", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (ipStr != null && ipStr.length() > 3)
		{
			Tooles.saveServerIP(ipStr, IPSettingActivity.this);
			Toast.makeText(this, "服务器指向" + ipStr + "成功!", Toast.LENGTH_SHORT).show();
			finish();
		} else
		{
			Toast.makeText(this, "请输入要指向的服务器地址", Toast.LENGTH_SHORT).show();
		}
	}

	public void setPointProduction(View v)
	{
		Tooles.saveServerIP("https://live-server.example", IPSettingActivity.this);
		Toast.makeText(this, "指向生产服务器成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	public void setPointTest(View v)
	{
		Tooles.saveServerIP("https://qa-server.example", IPSettingActivity.this);
		Toast.makeText(this, "指向测试服务器成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	public void backAction(View v)
	{
		finish();
	}

	private boolean getUrl(String str)
	{
		return str.toLowerCase().indexOf("http://") != -1 || str.toLowerCase().indexOf("https://") != -1 ? true
				: false;
	}
}
