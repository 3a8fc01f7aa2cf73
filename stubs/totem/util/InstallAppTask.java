/*
 * Stand-in for the "totem" utility library's InstallAppTask, written for this project (not the real library).
 */
package totem.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK behind a progress dialog and then hands it to the package installer. Start it with
 * {@code new InstallAppTask(activity, title, apkUrl).execute()}.
 */
public class InstallAppTask extends AsyncTask<Void, Integer, File> {

	private static final String APK_MIME = "application/vnd.android.package-archive";

	private final Activity activity;
	private final String title;
	private final String apkUrl;
	private ProgressDialog dialog;
	private String error;

	public InstallAppTask(Activity activity, String title, String apkUrl) {
		this.activity = activity;
		this.title = title;
		this.apkUrl = apkUrl;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(activity);
		dialog.setTitle(title);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setIndeterminate(true);
		dialog.setMax(100);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				cancel(true);
			}
		});
		dialog.show();
	}

	@Override
	protected File doInBackground(Void... params) {
		if (apkUrl == null || apkUrl.length() == 0) {
			error = "no download address";
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File target = null;
		try {
			conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				error = "HTTP " + code;
				return null;
			}
			int total = conn.getContentLength();
			target = targetFile();
			in = conn.getInputStream();
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buffer)) != -1) {
				if (isCancelled()) {
					error = "cancelled";
					return null;
				}
				out.write(buffer, 0, n);
				done += n;
				if (total > 0) {
					int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						publishProgress(percent);
					}
				}
			}
			out.flush();
			// The installer runs as another app and must be able to read the file.
			target.setReadable(true, false);
			return target;
		} catch (IOException e) {
			error = e.getMessage() == null ? e.toString() : e.getMessage();
			return null;
		} finally {
			FileUtil.close(out);
			FileUtil.close(in);
			if (conn != null) {
				conn.disconnect();
			}
			if (error != null && target != null) {
				target.delete();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (dialog != null && values.length > 0) {
			dialog.setIndeterminate(false);
			dialog.setProgress(values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		dismissDialog();
	}

	@Override
	protected void onPostExecute(File apk) {
		dismissDialog();
		if (apk == null) {
			Toast.makeText(activity, "下载失败：" + error, Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), APK_MIME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (RuntimeException e) {
			// No installer, or file URIs refused by the platform.
			Toast.makeText(activity, "无法打开安装程序：" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private File targetFile() {
		String name = Uri.parse(apkUrl).getLastPathSegment();
		if (name == null || !name.toLowerCase().endsWith(".apk")) {
			name = activity.getPackageName() + "-update.apk";
		}
		File dir = Engine.hasSDCard() ? activity.getExternalFilesDir(null) : null;
		if (dir == null) {
			dir = activity.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
