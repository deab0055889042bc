/*
 * Decodes bitmaps from a local path or an http(s) URL on a fixed pool of worker threads, then
 * posts each result to the UI thread to set on its ImageView. One shared instance serves the whole
 * process, and the first getInstance call fixes its thread count and queue order.
 */
package com.brararen.toole;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片加载：本地文件路径或http地址，后台线程读取后显示到ImageView
 */
public class ImageLoader {

	/**
	 * 任务调度方式：FIFO先进先出，LIFO后进先出
	 */
	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader instance;
	private ThreadPoolExecutor executor;
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, final Type type) {
		LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
			@Override
			public boolean offer(Runnable r) {
				// ThreadPoolExecutor queues waiting tasks through offer, so with LIFO a new task
				// goes to the head and the newest request runs first.
				return type == Type.LIFO ? offerFirst(r) : offerLast(r);
			}
		};
		// Core and maximum size are equal and the deque has no bound, so the pool never grows past
		// threadCount and no task is rejected for lack of room.
		executor = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		// Once an instance exists, the arguments of later calls are ignored.
		if (instance == null) {
			instance = new ImageLoader(threadCount, type);
		}
		return instance;
	}

	public void loadImage(final String path, final ImageView imageView) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path);
				// A null bitmap, from a failed read or undecodable data, leaves the ImageView as
				// it was.
				if (bitmap != null) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}

	private Bitmap decode(String path) {
		try {
			if (path.startsWith("http://") || path.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream in = null;
				try {
					in = conn.getInputStream();
					return BitmapFactory.decodeStream(in);
				} finally {
					// The nested finally still disconnects when closing the stream throws.
					try {
						if (in != null) {
							in.close();
						}
					} finally {
						conn.disconnect();
					}
				}
			}
			return BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
