/*
 * Shows the logged-in user's QR code. initdata joins a fixed prefix to StaticDatas.userId and
 * encodes it with ZXing into a 100×100 bitmap, which it puts in the image view. onDestroy recycles
 * that bitmap. With no user id, or when encoding fails, the view stays empty.
 */
package com.brararen.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brararen.common.StaticDatas;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**个人二维码
 */
public class PersonalQrcodeActivity extends BaseActivity
{
	private Bitmap success = null;
	private ImageView ivQrCode;// 二维码

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personalqrcode);
		initview();
		initdata();
	}

	/**
	 * 视图初始化
	 */
	private void initview()
	{
		ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
	}

	/**
	 * 初始化数据
	 */
	private void initdata()
	{
		try
		{
			String tempString = StaticDatas.userId;
			// A null user id means no one is logged in, so no code is drawn.
			if (tempString != null)
			{
				tempString = "Mantunsci_" + tempString;

				// Size is in pixels, for example 100 by 100 gives 10,000 pixels to fill.
				success = createQRImage(tempString, 100, 100);
				ivQrCode.setImageBitmap(success);
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// The view still holds this bitmap, so recycling happens only after super.onDestroy, when
		// the screen is going away.
		if (success != null)
			success.recycle();
	}

	/**
	 * 生成二维码
	 */
	private Bitmap createQRImage(String url, final int QR_WIDTH, final int QR_HEIGHT)
	{
		try
		{
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// 图像数据转换，使用了矩阵转换
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H is the strongest error correction, so the code stays readable even if part
			// of it is damaged, at the cost of denser modules.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// A margin of 1 leaves a one-module quiet zone instead of ZXing's wider default.
			hints.put(EncodeHintType.MARGIN, 1);
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix bitMatrix = null;
			try
			{
				bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			}
			catch (WriterException e)
			{
			}
			// Row-major layout: pixel (x, y) is at y*width+x, so with width 100, x=3 and y=2 give
			// index 203. Set cells become opaque black and clear cells opaque white.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++)
			{
				for (int x = 0; x < QR_WIDTH; x++)
				{
					if (bitMatrix.get(x, y))
					{
						pixels[y * QR_WIDTH + x] = 0xff000000;
					}
					else
					{
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			return bitmap;
		}
		catch (Exception e)
		{
			// Any failure, including a missing matrix, yields null, and setImageBitmap(null) then
			// shows nothing.
			return null;
		}

	}

	public void backAction(View view)
	{
		finish();
	}

}
