/*
 * Listens to phone service state and answers questions about roaming, the screen and system
 * settings, and opens carrier settings screens. Roaming is judged by comparing the SIM country
 * with the network country through telephonyManager, which must be assigned before isRoaming can
 * report true. Each time service returns, onServiceStateChanged broadcasts the current roaming
 * flag inside the app. The static helpers stand alone: they query system services or settings, or
 * start settings activities with fallbacks when a screen is missing.
 */
package com.welrira.services.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.welrira.logging.DebugLog;
import com.welrira.Orange.R;
import com.welrira.utils.Formatter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.inject.Inject;

public class RoamingListener extends PhoneStateListener {
	private static final String TAG = RoamingListener.class.getSimpleName();

	public final Context context;
	public SimInfoCollector roamingCallback;
	TelephonyManager telephonyManager;

	@Inject
	public RoamingListener(Context context) {
		this.context = context;
	}
	
	public final boolean isRoaming() {
		// A null manager or a CDMA phone counts as not roaming.
		if (telephonyManager == null || telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			return false;
		}
		String simOperator = telephonyManager.getSimCountryIso();
		String networkOperator = telephonyManager.getNetworkCountryIso();

		// Both ISO codes must be non-blank and differ ignoring case: "pl" against "de" is roaming,
		// "de" against "DE" is not.
		return Formatter.isNotBlank(simOperator) && Formatter.isNotBlank(networkOperator) && !simOperator.equalsIgnoreCase(networkOperator);
	}
	
	public static boolean isEmulator() {
		return android.os.Build.MODEL.contains("Android SDK built for x86");
	}
    
    public static boolean isScreenOn(Context context) {
    	// KITKAT_WATCH is API 20; below it PowerManager.isScreenOn decides.
    	if (Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT_WATCH) {
    		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

    		 @SuppressWarnings("deprecation")
    		 boolean screenON = powerManager.isScreenOn();
    		 return screenON;
    	}
    	else {
    		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    		// Any display state other than STATE_ON, such as off or dozing, reports false.
    		boolean screenON = windowManager.getDefaultDisplay().getState() == Display.STATE_ON;
    		DebugLog.isEnabled();
    		return screenON;
    	}
	 }

	public final boolean isMobileDataConnected() {
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		// Without a ConnectivityManager the result is false.
		if (connMgr != null) {
			networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
	    }
		return networkInfo!= null && networkInfo.isConnected();
	}

	public final boolean isDataAllowed() {
		// True whenever isMobileDataConnected holds; otherwise true only while not roaming.
		return isMobileDataConnected() || !isRoaming();
	}

    public static Boolean isDataRoamingEnabled(Context context) {
		try {
			// On API 21 exactly this returns null without reading anything; elsewhere it returns
			// whether "data_roaming" is non-zero, or null if that setting is missing.
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
				return Settings.Secure.getInt(context.getContentResolver(), "data_roaming") != 0;
			} else  {
				return null;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	final boolean isAlwaysFinishActivities() {
		boolean result = false;
		try {
			// Before API 17 the option is read from Settings.System, from 17 on from
			// Settings.Global; a missing setting leaves false.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				result =  Settings.System.getInt(context.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES) != 0;
			} else {
				result = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES) != 0;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void openRoamingSettings(Context context) {
		Intent intent = new Intent();
		// NEW_TASK lets a non-activity context start the screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.settings.DATA_ROAMING_SETTINGS");
		PackageManager pm = context.getPackageManager();
		// Fallback order: the data roaming screen, then the phone app's MobileNetworkSettings,
		// then its Settings, then a toast with the error string.
		List<ResolveInfo> resolveActivityList = pm.queryIntentActivities(intent, 0);
		// The component is set from the first resolved activity's package and class
		// name.
		if (resolveActivityList.size() > 0) {
			intent.setComponent(new ComponentName(resolveActivityList.get(0).activityInfo.packageName, resolveActivityList.get(0).activityInfo.name));
			try {
				context.startActivity(intent);
			} catch (android.content.ActivityNotFoundException e) {
				openMobileNetworkSettings(context);
			}
		} else {
			openMobileNetworkSettings(context);
		}
	}

	private static void openMobileNetworkSettings(Context context) {
		try {
			// An ActivityNotFoundException or SecurityException moves on to the phone app's
			// general settings.
			context.startActivity(new Intent(Intent.ACTION_MAIN).setClassName("com.android.phone", "com.android.phone.MobileNetworkSettings"));
		} catch (android.content.ActivityNotFoundException | SecurityException e) {
			openPhoneSettings(context);
		}
	}

	private static void openPhoneSettings(Context context) {
		try {
			context.startActivity(new Intent(Intent.ACTION_MAIN).setClassName("com.android.phone", "com.android.phone.Settings"));
		} catch (android.content.ActivityNotFoundException | SecurityException e) {
			Toast.makeText(context, R.string.error_opening_settings, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		super.onServiceStateChanged(serviceState);
		// Only an in-service state triggers the broadcast, which carries isRoaming() under
		// "isRoam"; LocalBroadcastManager keeps it inside this process.
		if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
			LocalBroadcastManager
					.getInstance(context)
					.sendBroadcast(new Intent("com.welrira.actions.ROAMING_ACTION").putExtra("isRoam", isRoaming()));
		}
	}

	public static void openDataUsageSettings(Context context) {
		// Below API 14 the sync settings screen is opened instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			try {
				// Builds the hidden mobile network template via reflection for the data usage screen
				Class<?> networkTemplateClass = Class.forName("android.net.NetworkTemplate");
				// If any reflective step throws one of the caught exceptions, no screen is opened.
				Method buildTemplateMobileAllMethod = networkTemplateClass.getDeclaredMethod("buildTemplateMobileAll", String.class);
				buildTemplateMobileAllMethod.setAccessible(true);
				// buildTemplateMobileAll is static, so the target argument is ignored and the
				// subscriber id selects the template.
				Object networkTemplateInstance = buildTemplateMobileAllMethod.invoke(telephonyManager, telephonyManager.getSubscriberId());
				buildTemplateMobileAllMethod.setAccessible(false);
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("android.net.NETWORK_TEMPLATE", (Parcelable) networkTemplateInstance);
				context.startActivity(intent);
			} catch (ClassNotFoundException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			}
		}
	}
}
