/*
 * Scans QR codes from the camera preview. The camera is opened in onResume and released in
 * onPause, while the surface arrives through the SurfaceHolder callbacks. The preview starts only
 * once both exist, from whichever side comes second. Each preview frame is then decoded until one
 * succeeds, which sets the result and finishes the activity.
 */
package com.brararen.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.brararen.activity.BaseActivity;
import com.brararen.activity.R;
import com.brararen.application.SysApplication;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码：逐帧解码相机预览，解出后以结果码 600、extra "code"（二维码文字）返回
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		surfaceView.getHolder().addCallback(this);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera is in use or missing; camera then stays null and
			// no preview starts.
			camera = Camera.open();
		} catch (Exception e) {
			camera = null;
		}
		if (camera != null) {
			// This rotates only the on-screen preview; the frames handed to onPreviewFrame keep
			// the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
			// If the surface is not created yet, surfaceCreated starts the preview instead.
			if (surfaceHolder != null) {
				startPreview();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release so that no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		// While paused the camera is null; onResume starts the preview when it opens it again.
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
	}

	// 预览帧为 NV21，取其亮度平面解码；解不出就等下一帧
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames keep arriving after finish until onPause, so isFinishing stops a second result
		// from being set.
		if (data == null || isFinishing()) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The crop covers the whole frame, and the luminance source reads the first
			// width*height bytes as the Y plane.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("code", result.getText());
			setResult(600, intent);
			finish();
		} catch (Exception e) {
		}
	}
}
