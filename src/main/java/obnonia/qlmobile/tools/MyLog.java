/*
 * Process-wide logger that appends level-tagged, timestamped lines to
 * /sdcard/QLMobile/LOG/<yyyyMMdd>.log, named after the day it is opened. It writes to logcat
 * instead when set to that mode or when no file stream is open. getInstance creates the single
 * instance, whose constructor opens the file; d, i and e filter by level and route each line;
 * release closes the stream and drops the instance. One StringBuilder serves both the file-name
 * date and the line formatting, so the synchronized entry points serialize its use.
 */
package obnonia.qlmobile.tools;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * Debug Function Tools
 */
public class MyLog {

	private static final int LEVEL_DEBUG = 0;

	private static final int LEVEL_INFO = 1;

	private static final int LEVEL_ERROR = 2;

	private static final int LEVEL_MAX = 3;

	private static final int LOG_MODE_LOGCAT = 0;

	private static final int LOG_MODE_SDCARD = 1;

	private static final String TRACE = "TRACE: ";

	private static final String[] levelStr = { "[DEBUG] - ", "[INFO]  - ", "[ERROR]  - " };

	/**
	 * Static and volatile, so a failed open or write makes the next SD-card log call run
	 * initialize again.
	 */
	private static volatile boolean initSuccess;


	private static MyLog instance=null;
	
	
	/**
	 * Minimum level that is logged; 0 lets debug, info and error through.
	 */
	private int level = 0;
	private int mode = LOG_MODE_SDCARD;

	private String logFileName = "";

	private String fileExt = ".log";

	private BufferedOutputStream outputStream = null;

	private StringBuilder builder = new StringBuilder();

	private MyLog() {
		// 初始化日志文件，按日期命名
		initialize();

	}
	
	public synchronized static MyLog getInstance(){
		if (instance==null){
			instance=new MyLog();
		}
		return instance;
	}

	private void initialize() {
		initSuccess = true;

		if (LOG_MODE_SDCARD == mode) {
			boolean isExist;
			logFileName = "/sdcard/QLMobile/LOG/" + currDate() + fileExt;

			isExist = FileUtil.isFileExist(logFileName);

			// An existing file for the same day is opened for append, and a new one is written
			// from the start.
			if (!isExist) {
				FileUtil.createFile(logFileName);
				isExist = false;
			} else
				isExist = true;

			// 新建
			try {
				outputStream = new BufferedOutputStream(new FileOutputStream(logFileName, isExist));
				if (outputStream == null) {
					initSuccess = false;
				}
			} catch (Exception e) {
				initSuccess = false;
				e.printStackTrace();
			}
		}

	}

	public void release() {
		if ((LOG_MODE_SDCARD == mode) && (null != outputStream)) {
			try {
				outputStream.close();
				outputStream = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		instance = null;
	}

	/**
	 * 获得当前日期
	 * 
	 * @return 日期的字符串，格式：yyyyMMdd
	 */
	private String currDate() {
		Calendar cld = Calendar.getInstance();

		builder.setLength(0);
		builder.append(cld.get(Calendar.YEAR));
		// Calendar months start at 0. Month and day are zero-padded, so month 3, day 5 gives
		// "0305".
		int month = cld.get(Calendar.MONTH) + 1;

		if (month < 10) {
			builder.append("0");
		}

		builder.append(month);

		int date = cld.get(Calendar.DATE);

		if (date < 10) {
			builder.append("0");
		}

		builder.append(date);

		return builder.toString();
	}

	public synchronized void d(String TAG, String msg) {
		log(LEVEL_DEBUG, TAG, msg);
	}

	public synchronized void i(String TAG, String msg) {
		log(LEVEL_INFO, TAG, msg);
	}

	public synchronized void e(String TAG, String msg) {
		log(LEVEL_ERROR, TAG, msg);
	}

	private void log(int level, String tag, String msg) {
		if (level >= this.level) {
			if (mode == LOG_MODE_LOGCAT) {
				logToLogCat(level, tag, msg);
			} else if (LOG_MODE_SDCARD == mode) {
				logToSdcard(level, tag, msg);
			}
		}
	}

	private void logToLogCat(int level, String TAG, String msg) {
		String strInfo = TAG;

		try {
			if (level == LEVEL_DEBUG) {
				Log.d(strInfo, msg);
			} else if (LEVEL_INFO == level) {
				Log.i(strInfo, msg);
			} else if (LEVEL_ERROR == level) {
				Log.e(strInfo, msg);
			}
		} catch (Exception e) {
			// If Log throws, the line still reaches standard output.
			printLine(strInfo, msg);
		}

	}

	private void logToSdcard(int level, String TAG, String msg) {
		if (!initSuccess) {
			initialize();
		}

		if (outputStream != null) {

			String strLog = formatLogStr(level, TAG, msg);
			try {
				outputStream.write(strLog.getBytes());
				outputStream.flush();
			} catch (Exception e) {
				initSuccess = false;
				e.printStackTrace();
			}

		} else {
			// There is no open stream even after retrying, so the message goes to logcat instead.
			logToLogCat(level, TAG, msg);
		}
	}

	private static void printLine(String TAG, String msg) {
		System.out.println(TAG + " " + msg);
	}

	private String formatLogStr(int level, String TAG, String msg) {
		Calendar cld = Calendar.getInstance();

		builder.setLength(0);
		builder.append(levelStr[level]);
		builder.append(cld.get(Calendar.YEAR));
		builder.append("-");
		// Date and time fields are not zero-padded here, so 9:07:02 prints as 9:7:2.
		builder.append(cld.get(Calendar.MONTH) + 1);
		builder.append("-");
		builder.append(cld.get(Calendar.DATE));
		builder.append(" ");
		builder.append(cld.get(Calendar.HOUR_OF_DAY));
		builder.append(":");
		builder.append(cld.get(Calendar.MINUTE));
		builder.append(":");
		builder.append(cld.get(Calendar.SECOND));
		builder.append(".");
		builder.append(cld.get(Calendar.MILLISECOND));
		builder.append(" : [");
		builder.append(TAG);
		builder.append("] ");
		builder.append(msg);
		builder.append('\n');

		return builder.toString();
	}

}
