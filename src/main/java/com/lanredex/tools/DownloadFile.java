/*
 * Downloads one file over HTTP GET on a background thread into the root of external storage,
 * updating a horizontal ProgressDialog as it goes. doInBackground always returns null and leaves
 * its result in the file field. onPostExecute then dismisses the dialog and passes that file, or
 * null after an IOException, to the DownloadResult callback on the UI thread.
 */
package com.lanredex.tools;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile extends AsyncTask<String, Integer, String> {

	ProgressDialog progressDialog;
	DownloadResult dwResult;
	File file;

	public DownloadFile(ProgressDialog progressDialog, DownloadResult dwResult) {
		this.progressDialog = progressDialog;
		this.dwResult = dwResult;
	}

	@Override
	protected String doInBackground(String... params) {

		// 使用URL打开一个HttpURLConnection连接
		URL url;
		BufferedInputStream bInStr = null;
		FileOutputStream fileOutputStream = null;
		try {
			url = new URL(params[0]);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("GET");
			urlConn.setConnectTimeout(5000);
			// The name is everything after the last slash, so a URL ending in /apps/token.apk
			// saves as token.apk; any query string stays part of the name.
			String filename = url.toString().substring(url.toString().lastIndexOf("/") + 1, url.toString().length());
			int fileSize = urlConn.getContentLength();
			bInStr = new BufferedInputStream(urlConn.getInputStream());

			String newFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + filename;
			file = new File(newFilePath);

			if (!file.exists()) {
				// 建立上级目录
				if (!file.getParentFile().exists())
					file.getParentFile().mkdirs();
				// 建立文件
				file.createNewFile();
			}
			// FileOutputStream truncates an existing file of the same name, so an earlier download
			// is overwritten rather than appended to.
			fileOutputStream = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long totalRead = 0;
			int readLength = 0;
			while ((readLength = bInStr.read(buffer)) != -1) {
				totalRead += readLength;
				// Example: 2048 of 4096 bytes gives (2048*100)/4096 = 50; totalRead is a long, so
				// the multiplication does not overflow on large files.
				if (fileSize > 0) // 未知长度时不报进度
					publishProgress((int) ((totalRead * 100) / fileSize));
				fileOutputStream.write(buffer, 0, readLength);
				fileOutputStream.flush();
			}
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file = null; // 下载失败，不交出不完整的文件
		} finally {
			if (fileOutputStream != null)
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (bInStr != null)
				try {
					bInStr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Log.i("DownloadAPK", "GMLog:  下载中...进度..." + values[0] + "%");
		progressDialog.setProgress(values[0]);
		super.onProgressUpdate(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		dwResult.onEnd(file);
	}

	public interface DownloadResult {

		public void onEnd(File file);
	}
}
