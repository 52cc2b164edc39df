/*
 * A bound service that downloads an update APK on a pool thread into the app's external Download
 * folder and then opens the installer. Progress values are handed to the main thread and stored
 * there, so progress and the listener are touched only on that thread. A listener set late is told
 * the last progress at once.
 */
package com.sdk.aiqu.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新包：绑定时开始下载 intent 的 download_url，在主线程报告进度（0 到 1），下载完打开安装
 */
public class DownloadService extends Service {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnProgressListener onProgressListener;
	/**
	 * The last reported fraction, from 0 to 1; it is written only inside report's main-thread
	 * runnable.
	 */
	private float progress;

	public interface OnProgressListener {
		void onProgress(float progress);
	}

	public class DownloadBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	/** 设置时已有进度的，马上报告一次 */
	public void setOnProgressListener(OnProgressListener onProgressListener) {
		this.onProgressListener = onProgressListener;
		if (progress > 0) {
			// A listener set while progress is above 0 is called at once with the stored value, so
			// progress made before binding finished is not lost.
			onProgressListener.onProgress(progress);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The download starts on the thread pool, and the binder is returned at once without
		// waiting for it.
		final String url = intent.getStringExtra("download_url");
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				download(url);
			}
		});
		return new DownloadBinder();
	}

	private void download(String url) {
		// The file name is fixed, so each download overwrites the previous update.apk.
		File apk = new File(getExternalFilesDir("Download"), "update.apk");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// getContentLength is -1 when the server sends no length; then done < total is never
			// true and only the final 1.0 is reported.
			long total = connection.getContentLength();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
				byte[] buffer = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					done += n;
					// The fraction is done / total, for example 250 of 1000 bytes gives 0.25. The
					// full length is not reported here, so 1.0 is sent only after both streams
					// have closed.
					if (done < total) {
						report((float) done / total);
					}
				}
			}
			report(1.0f);
			install(apk);
		} catch (Exception e) {
			Logger.msg("download " + url + " " + e);
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(DownloadService.this, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void report(final float value) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				progress = value;
				if (onProgressListener != null) {
					onProgressListener.onProgress(value);
				}
			}
		});
	}

	private void install(final File apk) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The authority is the package name plus ".fileprovider", so the host manifest
				// must declare a FileProvider with exactly that authority that covers this folder.
				Uri uri = FileProvider.getUriForFile(DownloadService.this, getPackageName() + ".fileprovider", apk);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// NEW_TASK is required to start an activity from a Service, and the read grant
				// lets the installer open the content URI.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
			}
		});
	}
}
