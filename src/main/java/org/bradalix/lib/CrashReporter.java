/*
 * Catches uncaught exceptions for the whole process, uploads a crash report over TCP and then
 * kills the process. init installs the singleton as the default handler and keeps the previous
 * one. On a crash it fills deviceInfo with package and Build fields and builds text of key=value
 * lines followed by stack traces. It then sends that text from a ReportUploader thread while the
 * crashing thread waits. init must run before any crash, since the context it stores supplies the
 * server host and port.
 */
package org.bradalix.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.jyonlinewsttxxb.ggws.R;

import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class CrashReporter implements UncaughtExceptionHandler {

	private Context context;

	// Store device information.
	private Map<String, String> deviceInfo = new HashMap<String, String>();

	// Default handler.
	private UncaughtExceptionHandler previousHandler;

	private static CrashReporter instance = new CrashReporter();

	private CrashReporter() {
	}

	public static CrashReporter getInstance() {
		return instance;
	}

	/**
	 * Returns false only for a null throwable, the one case that can be handed to the previous
	 * handler.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null)
			return false;
		collectDeviceInfo(context);
		buildReport(ex);
		return true;
	}

	private class ReportUploader extends Thread {
		private StringBuffer report;
		private long checksum;

		public ReportUploader(StringBuffer report, long checksum) {
			this.report = report;
			this.checksum = checksum;
		}

		@Override
		public void run() {
			try {
				Socket socket = new Socket();
				SocketAddress address = new InetSocketAddress(context
						.getResources().getString(R.string.BugServerAddr),
						context.getResources().getInteger(R.integer.CustomDialog));
				// Connect timeout of 5000 ms; the host comes from a string resource and the port
				// from an integer resource.
				socket.connect(address, 5000);
				DataOutputStream socketOutputStream = new DataOutputStream(
						socket.getOutputStream());
				byte[] reportData = report.toString().getBytes("UTF-8");
				// A fixed 134-byte header plus the report and a trailing zero. Example: a
				// 1000-byte report gives packetSize 1135, and the length field holds 1131 because
				// it excludes its own 4 bytes.
				int packetSize = 4 + 2 + 4 + 8 + 32 + 32 + 48 + 4
						+ (reportData.length + 1);
				ByteBuffer buffer = ByteBuffer.allocate(packetSize);
				// All numeric fields are written little-endian.
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				buffer.putInt(packetSize - 4); // Packet length
				buffer.putShort((short) 21557);
				buffer.putInt(0);
				buffer.putLong(this.checksum);
				CrashReporter.putPaddedString(buffer, "Trunk", 32);
				CrashReporter.putPaddedString(buffer, "Java 1.0.2.1", 32);
				// 48 zero bytes, since the empty string adds nothing before padding.
				CrashReporter.putPaddedString(buffer, "", 48);
				buffer.putInt(reportData.length + 1);
				buffer.put(reportData);
				buffer.put((byte) 0); // null-terminated char array

				socketOutputStream.write(buffer.array());

				socketOutputStream.flush();
			} catch (Exception e) {
				Log.e("xgame-log", e.toString());
			}
		}
	}

	/**
	 * Writes exactly paddedSize bytes, the UTF-8 bytes cut at that length and then zeros. Example:
	 * "Trunk" with 32 writes 5 bytes and 27 zeros; a string of 32 bytes or more leaves no
	 * terminating zero.
	 */
	public static void putPaddedString(ByteBuffer buffer, String str,
			int paddedSize) {
		try {
			byte[] utf8Str = str.getBytes("UTF-8");

			for (int i = 0; i < paddedSize; i++)
				buffer.put(i < utf8Str.length ? utf8Str[i] : 0);
		} catch (Exception e) {
			Log.e("xgame-log", e.toString());
		}
	}

	private String buildReport(Throwable ex) {
		StringBuffer infoBuf = new StringBuffer();
		String value;
		String key;
		Iterator<Entry<String, String>> it;

		// Add device info.
		for (it = deviceInfo.entrySet().iterator(); it.hasNext();) {
			Entry<String, String> entry = it.next();
			key = entry.getKey();
			value = entry.getValue();
			infoBuf.append(key + "=" + value + "\n");
		}

		// Add crash stack.
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Each nested cause's trace is printed again after the main one.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		// The checksum covers only the stack text, not the device lines prepended next, so the
		// same trace gives the same value on any device.
		long checksum = Crc64.checksum(result);
		StringBuffer reportBuf = infoBuf.append(result);
		Log.d("xgame-log", "CrashHandler:" + result);

		ReportUploader reportUploader = new ReportUploader(reportBuf, checksum);
		reportUploader.start();

		// Polls every 10 ms until the upload thread ends, so the process isn't killed before
		// sending finishes or fails; only the socket's own timeouts bound the wait.
		while (reportUploader.isAlive())
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Log.e("xgame-log", e.toString());
			}

		// Always returns null; the report is handed to the uploader instead.
		return null;
	}

	public void collectDeviceInfo(Context ctx) {
		// Add package info.
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is stored as the text "null".
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (Exception e) {
			Log.e("xgame-log",
					"an error occured when collect package info", e);
		}
		// Add device info.
		Field[] fields = Build.class.getDeclaredFields();
		// Reads each static field of Build by reflection; a field that fails, such as one whose
		// value is null, is logged and skipped.
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
			} catch (Exception e) {
				Log.e("xgame-log", "an error occured when collect crash info", e);
			}
		}
	}

	public void init(Context context) {
		this.context = context;
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A null throwable goes to the previous handler if there is one; anything else, or a null
		// with no previous handler, takes the branch below.
		if (!handleException(ex) && previousHandler != null)
			previousHandler.uncaughtException(thread, ex);
		else {
			try {
				// Waits 3 seconds, then kills its own process and exits with status 1.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e("xgame-log", "error : ", e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
}
