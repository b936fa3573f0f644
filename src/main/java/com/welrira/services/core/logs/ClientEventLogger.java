/*
 * Records app events into a log repository and forwards send requests to it, as a process-wide
 * singleton. init must run once before getInstance, and a second init throws. Every log path ends
 * in logEntry, which checks the category against the stored send list, formats the message with
 * String.format and adds an unsent entry. Settings are read from a fresh PersistentSettingsStore
 * on each call, so a changed category list takes effect at the next log.
 */
package com.welrira.services.core.logs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrira.logging.DebugLog;
import com.welrira.services.core.CoreService;
import com.welrira.services.core.CrashReporter;
import com.welrira.services.core.providers.AppInfo;
import com.welrira.services.core.logs.storage.LogBuffer;
import com.welrira.services.core.logs.storage.LogRepository;
import com.welrira.settings.PersistentRegistryKeys;
import com.welrira.settings.PersistentSettingsStore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class ClientEventLogger implements EventLogger {
	private static final Object LOCK = new Object();

	private static final String TAG = ClientEventLogger.class.getSimpleName();
	private static final boolean DEBUG = DebugLog.isEnabled() && false;

	private static ClientEventLogger instance;

	private final Context context;
	private final AppInfo info;
	public LogRepository logStore;

	private ClientEventLogger(Context context, LogRepository logStore, AppInfo info) {
		this.context = context;
		this.logStore = logStore;
		this.info = info;
	}

	public static void init(Context context, AppInfo info) {
		// LOCK makes the check and the assignment one step, so two racing calls cannot both create
		// an instance.
		synchronized (LOCK) {
			if (instance != null) {
				throw new IllegalStateException(ClientEventLogger.class.getSimpleName() + " is already initialized");
			}
			instance = new ClientEventLogger(context, new LogBuffer(context), info);
		}
	}

	public static ClientEventLogger getInstance() {
		if (instance == null) {
			throw new IllegalStateException(ClientEventLogger.class.getSimpleName()
					+ " has to be initialized by calling ClientEventLogger.init(Context)");
		}
		return instance;
	}
	/**
	 * Scans Configuration's public ORIENTATION* constants for one equal to i: orientationName(1)
	 * gives "ORIENTATION_PORTRAIT", and a value with no match gives "UNKNOWN".
	 */
	public static String orientationName(int i) {
		for (Field field : Configuration.class.getFields()) {
			try {
				if (field.getName().startsWith("ORIENTATION") && field.getInt(null) == i) {
					return field.getName();
				}
			} catch (IllegalAccessException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return "UNKNOWN";
	}

	@Override
	public final void logSystem(String fmt, String unique, Object... varargs) {
		log(LogCategory.SYSTEM, fmt, unique, varargs);
	}

	@Override
	public final void log(LogCategory category, String fmt, String unique, Object... varargs) {
		logEntry(System.currentTimeMillis(), category, fmt, unique, varargs);
	}

	@Override
	public final void logException(Throwable throwable) {
		// With no connection the exception is not saved.
		if (isNetworkConnected()) {
			new CrashReporter(this.context).saveCrash(
                    Thread.currentThread(), throwable, new Date(System.currentTimeMillis()), CoreService.sessionInfo,
                    this.info.getUserAgent(), this.info.getAppName(), this.info.getAppVersion(), false, 1);
		}
	}

	@Override
	final public boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// From API 23 on, lacking ACCESS_NETWORK_STATE counts as offline.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		} else {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// Only CONNECTED counts; CONNECTING or a null active network gives false.
			return networkInfo != null && NetworkInfo.State.CONNECTED.equals(networkInfo.getState());
		}
	}

	@Override
	public final String getCategoriesToSend() {
		String[] categoriesArray = new PersistentSettingsStore(this.context).getStringArray(PersistentRegistryKeys.LOGS_CATEGORIES_TO_SEND);
		return this.logStore.exportCategories(Arrays.asList(categoriesArray));
	}

	@Override
	public final void sendLogsByIds() {
		String[] selectedLogs = new PersistentSettingsStore(this.context).getStringArray(PersistentRegistryKeys.LOGS_IDS_TO_SEND);
		// Each stored id is parsed as a long; a non-numeric entry throws NumberFormatException
		// before markSent runs.
		long[] ids = new long[selectedLogs.length];
		int j = 0;
		for (String id : selectedLogs) {
			ids[j++] = Long.valueOf(id);
		}
		this.logStore.markSent(ids);
	}

	@Override
	public final void sendPending() {
		this.logStore.sendAll();
	}

	@Override
	public final void flushLogs() {
		this.logStore.sendNew();
	}

	public final void logWithThrowable(LogCategory category, String l, Throwable t, String str, Object... args) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ThrowableExtension.printStackTrace(t, pw);
		// The appended text becomes part of the format string, so its percent signs are escaped
		str += ('\n' + t.getMessage() + '\n' + sw.toString()).replace("%", "%%");
		// Here l becomes the entry's source tag and the extended str becomes the format; a null
		// throwable message appears as "null".
		logEntry(System.currentTimeMillis(), category, l, str, args);
	}

	@Override
	public final void setSendCurrentLogs(Boolean bool) {
		// A null leaves the stored flag as it was.
		if (bool != null) {
			new PersistentSettingsStore(this.context).putBoolean(PersistentRegistryKeys.SEND_CURRENT_LOGS, bool.booleanValue());
		}
	}

	@Override
	public final void setCategoriesToSend(String[] strings) {
		PersistentSettingsStore settings = new PersistentSettingsStore(context);
		// Null or empty clears the stored list instead of saving an empty one.
		if (strings == null || strings.length == 0) {
			settings.remove(PersistentRegistryKeys.LOGS_CATEGORIES_TO_SEND);
		} else {
			settings.putStringArray(PersistentRegistryKeys.LOGS_CATEGORIES_TO_SEND, strings);
		}
	}

	@Override
	public final void log(@NotNull String tag, @NotNull String str, @NotNull Object... args) {
		// Calls through the DayNightLogger signature go to the DAYLIGHT category.
		log(LogCategory.DAYLIGHT, tag, str, args);
	}

	private void logEntry(long timestamp, LogCategory category, String tag, String str, Object... args) {
		PersistentSettingsStore settings = new PersistentSettingsStore(this.context);
		// Entries whose category is not included in the stored list are dropped before any
		// formatting.
		if (category.isIncludedIn(settings.getStringArray(PersistentRegistryKeys.LOGS_CATEGORIES_TO_SEND))) {
			String categoryName = category.label;
			// Arguments are applied here, so args must match the placeholders in str; the entry
			// starts with id -1 and unsent.
			String message = String.format(str, args);
			this.logStore.add(new LogEntry(-1, timestamp, categoryName, tag, message, false));
		}
	}
}
