/*
 * Started service that downloads one update file named by the start intent, shows its progress in
 * a notification and then acts on the result. onStartCommand stores the intent extras in fields,
 * and createNotification sets up the shared RemoteViews and NotificationManager. DownLoadThread
 * then runs downloadUpdateFile off the main thread and posts DOWN_OK or DOWN_ERROR to handler. The
 * handler replaces the progress notification with a result notification and either installs an APK
 * or unzips and distributes config files, depending on downType. It then broadcasts
 * ACTION_UPDATING and stops the service. The fields hold a single request, which the handler reads
 * again when the download ends.
 */
package com.dallemex.citymanager.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpdateService extends Service{
	private static final String TAG = "UpdateService";
	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * Notification ids for the result of an app, config or map download. DOWN_ID reuses MAP for
	 * the progress notification, so a map result takes over that id.
	 */
	private final int APP = 0x100001;
	private final int CONFIG = 0x100002;
	private final int MAP = 0x100003;
	private String down_url;
	private String file_name;
	private String downType;
	private String down_version;
	private static final int TIMEOUT = 10 * 1000;// 超时
	private static final int DOWN_ERROR = 0;
	private static final int DOWN_OK = 1;
	private static final int DOWN_STEP_CUSTOM = 3;
	private final int DOWN_ID = MAP;
	private RemoteViews contentView;
	private String mKeeperSn;
	/**
	 * Config file names that moveConfigFile copies to the shared config folder; every other
	 * unzipped config file goes to the per-user folder.
	 */
	private List<String> baseConfigName = Arrays.asList("type_config.xml", "value_name.json", "word.xml", "config.json");
	public static final String TYPE_APP = "app";
	public static final String TYPE_CONFIG = "config";
	public static final String TYPE_MAP = "map";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts a sticky service; with no request to
		// serve, nothing is started.
		if (null == intent) {
			return START_STICKY_COMPATIBILITY;
		}
		file_name = intent.getStringExtra("Key_File_Name");
		down_url = intent.getStringExtra("Key_Down_Url");
		downType = intent.getStringExtra("Key_Down_Type");
		down_version = intent.getStringExtra("Key_Down_Version");
		mKeeperSn = intent.getStringExtra("keeperSn");

		// keeperSn is not required here; it is only used for config downloads, where it names the
		// per-user target folder.
		if (null == file_name || down_url == null || downType == null || down_version == null) {
			return START_STICKY_COMPATIBILITY;
		}

		// FileUtil reports success through a static flag rather than a return value. On failure
		// the insert_card message is shown and nothing is downloaded.
		FileUtil.createFile(file_name);
		if (!FileUtil.isCreateFileSucess) {
			Toast.makeText(UpdateService.this, R.string.insert_card, Toast.LENGTH_SHORT).show();
			UpdateService.this.stopSelf();
		} else {
			// Order matters: the download thread uses contentView, notification and
			// notificationManager, and createNotification assigns all three.
			createNotification();
			createThread();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Created when the service is constructed on the main thread, so messages from DownLoadThread
	 * are handled there, where notifications, activity starts and broadcasts are issued.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			int what = DOWN_ID;

			// Maps downType to the id of the result notification; an unknown type falls back to 0.
			if (downType.equals(TYPE_APP)) {
				what = APP;
			} else if (downType.equals(TYPE_CONFIG)) {
				what = CONFIG;
			} else if (downType.equals(TYPE_MAP)) {
				what = MAP;
			} else {
				what = 0;
			}

			NotificationCompat.Builder builder;
			switch (msg.what) {
				case DOWN_OK:
					builder = new NotificationCompat.Builder(getApplicationContext());
					Notification successNotification = builder.setSmallIcon(R.mipmap.ic_launcher_small).setTicker(getText(R.string.down_sucess))
							.setAutoCancel(true).setContentTitle(file_name).setContentInfo(getString(R.string.down_sucess)).setWhen(System.currentTimeMillis())
							.build();

					notificationManager.cancel(DOWN_ID);
					notificationManager.notify(what, successNotification);
					Intent intentUpdateInform = new Intent();

					// App and map downloads both hand the file to the package installer. A config
					// download is unpacked instead, and an IOException turns its broadcast into a
					// failure.
					switch (downType) {
						case TYPE_APP:
							installApk();
							intentUpdateInform.putExtra("UPDATING_APP", "RESULT_SUCCESS");
							break;
						case TYPE_CONFIG:
							try {
								File configDir = UpdateService.this.getFilesDir();
								File file = Environment.getExternalStorageDirectory();
								// The archive is read by file_name from the update folder in
								// external storage and unpacked into app-private storage before
								// its config entries are copied out.
								UpdateService.this.unZipFiles(file + "/" + SetupHelper.FOLDER_UPDATE + "/" + file_name, configDir.getPath());
								moveConfigFile(configDir);
								intentUpdateInform.putExtra("UPDATING_CONFIG", "RESULT_SUCCESS");
							} catch (IOException e) {
								intentUpdateInform.putExtra("UPDATING_CONFIG", "RESULT_FAILURE");
								e.printStackTrace();
							}
							break;
						case TYPE_MAP:
							installApk();
							intentUpdateInform.putExtra("UPDATING_MAP", "RESULT_SUCCESS");
							break;
					}

					// Receivers get the version alongside an UPDATING_<TYPE> result; for an
					// unknown downType the broadcast carries only the version.
					intentUpdateInform.putExtra("FILE_VERSION", down_version);
					intentUpdateInform.setAction("ACTION_UPDATING");
					sendBroadcast(intentUpdateInform);

					break;
				case DOWN_ERROR:
					builder = new NotificationCompat.Builder(getApplicationContext());
					Notification failNotification = builder.setSmallIcon(R.mipmap.ic_launcher_small).setTicker(getText(R.string.down_fail)).setAutoCancel(true)
							.setContentTitle(file_name).setContentInfo(getString(R.string.down_fail)).setWhen(System.currentTimeMillis())
							.build();
					notificationManager.cancel(DOWN_ID);
					notificationManager.notify(what, failNotification);

					Intent intentUpdateFailure = new Intent();

					switch (downType) {
						case TYPE_APP:
							intentUpdateFailure.putExtra("UPDATING_APP", "RESULT_FAILURE");
							break;
						case TYPE_CONFIG:
							intentUpdateFailure.putExtra("UPDATING_CONFIG", "RESULT_FAILURE");
							break;
						case TYPE_MAP:
							intentUpdateFailure.putExtra("UPDATING_MAP", "RESULT_FAILURE");
							break;
					}

					intentUpdateFailure.putExtra("FILE_VERSION", down_version);
					intentUpdateFailure.setAction("ACTION_UPDATING");
					sendBroadcast(intentUpdateFailure);

					break;
				default:
					break;
			}

			// Reached for every message, so the service ends after one download whatever the
			// outcome.
			UpdateService.this.stopSelf();
		}
	};

	/**
	 * Copies each file from the unpacked config folder to either the shared config folder or
	 * user/<keeperSn>/config, as chosen by baseConfigName. It does nothing when the archive had no
	 * config folder.
	 */
	private void moveConfigFile(File configDir) {
		File oConfigDir = new File(configDir, "config");
		if (!oConfigDir.exists()) {
			return;
		}
		File fileUser;
		String[] configFileNames = oConfigDir.list();
		for (String configFile : configFileNames) {
			fileUser = new File(oConfigDir, configFile);
			String oldPath = fileUser.getPath();
			if (!baseConfigName.contains(configFile)) {
				FileUtil.copyFile(oldPath, Environment.getExternalStorageDirectory() + "/" + SetupHelper.FOLDER_USER + "/" + mKeeperSn + "/config/" + configFile, true);
			} else {
				FileUtil.copyFile(oldPath, Environment.getExternalStorageDirectory() + "/" + SetupHelper.FOLDER_CONFIG + "/" + configFile, true);
			}
		}
	}

	private void installApk() {
		Uri uri = Uri.fromFile(FileUtil.updateFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the activity is started from a service context, which has no task of its
		// own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Binding is not supported; the service is driven only by start commands.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void createThread() {
		new DownLoadThread().start();
	}

	private class DownLoadThread extends Thread {
		@Override
		public void run() {
			Message message = new Message();
			try {
				// A positive byte count counts as success. Zero, or any exception including the
				// one thrown for a 404, reports DOWN_ERROR.
				long downStatus = downloadUpdateFile(down_url, FileUtil.updateFile.toString());
				if (downStatus > 0) {
					message.what = DOWN_OK;
					handler.sendMessage(message);
				} else {
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWN_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	public void createNotification() {

		// The RemoteViews is built once per service instance; downloadUpdateFile then changes it
		// at each progress step.
		if (contentView == null) {
			contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
			contentView.setTextViewText(R.id.notificationTitle, file_name + getString(R.string.is_downing));
			contentView.setTextViewText(R.id.notificationPercent, "0%");
			contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
		notification = builder.setSmallIcon(R.mipmap.ic_launcher_small).setTicker(file_name + getString(R.string.is_downing)).setCustomContentView(contentView)
				.setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_VIBRATE).build();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(DOWN_ID, notification);
	}

	/**
	 * Follows a 302 by recursing on its Location header and fails on a 404; other status codes go
	 * on to getInputStream. If the target file already has exactly the reported content length, it
	 * is kept and that length is returned without reading the body. Otherwise the file is
	 * overwritten from the start.
	 */
	public long downloadUpdateFile(String down_url, String file) throws Exception {
		int down_step = 3;
		int tempStep = 0;
		long totalSize;
		int downloadCount = 0;
		InputStream inputStream;
		OutputStream outputStream;

		URL url = new URL(down_url);
		HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
		httpCon.setConnectTimeout(10000);
		httpCon.setReadTimeout(10000);
		// 设置不使用头信息"Accept-Encoding",否则获取的totalSize就会为-1
		httpCon.setRequestProperty("Accept-Encoding", "identity");
		// getContentLength yields -1 when the server sends no length. The percentage below is then
		// negative, so no intermediate progress is shown.
		totalSize = httpCon.getContentLength();
		if (httpCon.getResponseCode() == 404) {
			throw new Exception("fail!");
		} else if (httpCon.getResponseCode() == 302) {
			String url_space = httpCon.getHeaderField("Location");
			httpCon.disconnect();
			return downloadUpdateFile(url_space, file);
		}
		inputStream = httpCon.getInputStream();

		File ff = new File(file);
		if (ff.exists() && ff.length() > 0) {
			downloadCount = (int) ff.length();
			if (downloadCount == totalSize) {
				contentView.setTextViewText(R.id.notificationPercent, 100 + "%");
				// 设置满进度
				contentView.setProgressBar(R.id.notificationProgress, 100, 100, false);
				notification.contentView = contentView;
				notificationManager.notify(DOWN_ID, notification);
				httpCon.disconnect();
				inputStream.close();
				return downloadCount;
			}
		}

		try {
			outputStream = new FileOutputStream(file, false);
			try {
				byte buffer[] = new byte[1024];
				int readsize = 0;
				while ((readsize = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, readsize);
					downloadCount += readsize;

					// Limits how often the notification is updated. tempStep advances by down_step
					// only when the real percentage exceeds it by more than 3, and it stops at 99.
					// With totalSize 1000, 40 bytes gives 4 - 0 > 3, so the bar shows 3%. The 100L
					// keeps the product in long arithmetic, because an int would overflow past
					// about 21 MB.
					if (tempStep != 99 && downloadCount * 100L / totalSize - tempStep > down_step) {
						tempStep += down_step;
						String percent = tempStep > 100 ? "99" : tempStep + "%";
						contentView.setTextViewText(R.id.notificationPercent, percent);
						// 这里在中括号中的第一个参数是通知栏progress的最大值，例如是微信下载apk的时候,这里的值应该为apk在服务器上的大小
						contentView.setProgressBar(R.id.notificationProgress, 100, tempStep > 100 ? 99 : tempStep, false);
						notification.contentView = contentView;
						notificationManager.notify(DOWN_ID, notification);
					}
				}
			} finally {
				outputStream.close();
			}

			// Full progress is set only after the stream ends, so the bar never shows 100% while
			// bytes remain.
			contentView.setTextViewText(R.id.notificationPercent, 100 + "%");
			// 这里在中括号的第一个参数是最大值，一般设置为100，当前值应该设置为100，这样才能会出现满格的进度
			contentView.setProgressBar(R.id.notificationProgress, 100, 100, false);
			notification.contentView = contentView;
			notificationManager.notify(DOWN_ID, notification);
		} finally {
			httpCon.disconnect();
			inputStream.close();
		}

		return downloadCount;
	}

	public void unZipFiles(String zipPath, String descDir) throws IOException {
		upZipFile(new File(zipPath), descDir);
	}

	/**
	 * Extracts each file entry of zipFile under folderPath; directory entries are skipped because
	 * getRealFileName creates parent folders on demand. If an entry's canonical path falls outside
	 * folderPath, as with ../x, the whole extraction stops with an IOException, and entries
	 * already written stay. Always returns 0.
	 */
	public int upZipFile(File zipFile, String folderPath) throws IOException {
		File desDir;
		String basePath = new File(folderPath).getCanonicalPath();
		ZipFile zf = new ZipFile(zipFile);
		try {
			for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				if (entry.isDirectory()) {
					continue;
				}
				desDir = getRealFileName(folderPath, entry.getName());
				if (!desDir.getCanonicalPath().startsWith(basePath + File.separator)) {
					zf.close();
					throw new IOException("Entry is outside of the target dir: " + entry.getName());
				}
				OutputStream out = new BufferedOutputStream(new FileOutputStream(desDir));
				try {
					InputStream in = new BufferedInputStream(zf.getInputStream(entry));
					try {
						byte buffer[] = new byte[1024];
						int realLength;
						while ((realLength = in.read(buffer, 0, 1024)) != -1) {
							out.write(buffer, 0, realLength);
						}
					} finally {
						in.close();
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zf.close();
		}
		return 0;
	}

	/**
	 * Maps a zip entry name to a File under baseDir. Each '/'-separated segment's ISO-8859-1 bytes
	 * are re-read as GB2312 text, and a segment is kept unchanged if a charset is unsupported. For
	 * "a/b/c.xml" it makes baseDir/a/b and returns baseDir/a/b/c.xml; for "c.xml" it returns
	 * baseDir/c.xml and creates nothing.
	 */
	public File getRealFileName(String baseDir, String absFileName) {
		String[] dirs = absFileName.split("/");

		File ret = new File(baseDir);
		String substr;
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				try {
					substr = new String(substr.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr);
			}
			if (!ret.exists()) {
				ret.mkdirs();
			}
		}
		substr = dirs[dirs.length - 1];
		try {
			substr = new String(substr.getBytes("8859_1"), "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ret = new File(ret, substr);
		return ret;
	}
}
