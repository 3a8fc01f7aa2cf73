/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * handler in mDefaultHandler. On a crash it prints the trace, then shows a non-cancelable dialog
 * from a new thread. Only after the user taps the button is the trace appended to logcat.txt under
 * the temp directory (when an SD card is present), uploaded, and the process ended. The file
 * helpers build paths relative to the external storage root.
 */
package com.vellevan.ewalking.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.http.APIManager;

import java.io.File;
import java.io.IOException;

import totem.util.Engine;
import totem.util.FileUtil;
import totem.util.LogUtil;

/**
 * UncaughtExceptionHandler：线程未捕获异常控制器是用来处理未捕获异常的。 如果程序出现了未捕获异常默认情况下则会出现强行关闭对话框
 * 实现该接口并注册为程序中的默认未捕获异常处理 这样当未捕获异常发生时，就可以做些异常处理操作
 * 例如：收集异常信息，发送错误报告等。 UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// CrashHandler实例
	private static CrashHandler INSTANCE = new CrashHandler();
	// 程序的Context对象
	private Context mContext;

	private static final String SDPATH = Environment
			.getExternalStorageDirectory() + "/";

	private File logcatDir;

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {

		// logcatDir is resolved once, from Constants.Directorys.TT_TEMP as it stands when the
		// static singleton is created.
		logcatDir = new File(new File(Constants.Directorys.TT_TEMP), "logcat");
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化
	 */
	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The mContext set here is what the crash dialog is built with, so init must run before
		// any crash reaches this handler.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, final Throwable ex) {

		ex.printStackTrace();

		new Thread() {
			public void run() {
				// A dialog needs a thread with a Looper. This fresh thread prepares one, and
				// Looper.loop() keeps it running so the button click can be delivered until
				// System.exit(0) ends the process.
				Looper.prepare();
				new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setCancelable(false)
						.setMessage("程序崩溃了...")
						.setNeutralButton("我知道了",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											String error = SpecialUtil.exception(ex);
											LogUtil.d("崩溃了：" + error);
											if (Engine.hasSDCard()) {
												if (!logcatDir.exists()) {
													logcatDir.mkdirs();
												}
												String logPath = logcatDir
														+ "/logcat.txt";

												// If the existing log is over 3 MB it is deleted
												// first, so this entry starts a new file.
												SpecialUtil.checkCrashLogSize(logPath);

												FileUtil.writeAppendToFile(
														logPath, SpecialUtil.getCrashLogPrefix(mContext)
																+ error);
											}

											APIManager.uploadCrashLog(error, mContext);
										} catch (IOException e) {
											e.printStackTrace();
										}

										// Also reached when writing or uploading throws
										// IOException, because that exception is caught just
										// above.
										System.exit(0);
									}
								}).create().show();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * 判断sd卡上的文件夹是否存在
	 */
	public boolean checkFileExists(String filepath) {
		File file = new File(SDPATH + filepath);
		return file.exists();
	}

	/**
	 * 创建目录
	 * 
	 * @param dirpath
	 *            目录路径
	 * @return 创建的目录路径
	 */
	public File createDIR(String dirpath) {
		File dir = new File(SDPATH + dirpath);
		dir.mkdir();
		return dir;
	}

	/**
	 * 创建文件
	 */
	public File createFile(String filepath) throws IOException {
		File file = new File(SDPATH + filepath);
		file.createNewFile();
		return file;
	}

	private boolean handleException(Throwable ex) {
		return true;
	}
}
