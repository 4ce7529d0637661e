/*
 * Static helpers that read facts about the installed app and the device: package version, name,
 * icon, label and metadata, a hash of the installed APK, intent and activity lookups, and device
 * identifiers, screen metrics and build properties. Package lookups swallow NameNotFoundException
 * and return a default (empty string, 1 or null). getDeviceId composes the Wi-Fi MAC, the
 * telephony id and ids from DeviceIdRegistry, falling back to ANDROID_ID, then encodes the text
 * and groups it with dashes. getDeviceReport joins the build JSON and the system-properties JSON
 * into one object string.
 */
package com.welbefen.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.welbefen.logging.LogFacade;
import com.welbefen.rom.BuildProperties;
import com.welbefen.sdk.util.device.DeviceIdRegistry;
import com.welbefen.sdk.util.device.DeviceIdSource;

public class DeviceInfo {


	/**
	 * 获取版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * 获取内部版本号（编译次数）
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// Falls back to 1 when the app's own package cannot be looked up.
		int versionCode = 1;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public static String getPackageName(Context context) {
		// Stays null when the lookup fails.
		String pName = null;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			pName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return pName;
	}

	public static Drawable getAppIcon(Context context) {
		Drawable icon = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			icon = packageInfo.applicationInfo.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return icon;
	}

	public static Bitmap getAppIconBitmap(Context context) {
		Bitmap icon = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			// Same lookup as getAppIcon, with the icon drawable converted to a Bitmap.
			icon = DrawableUtil.drawableToBitmap(packageInfo.applicationInfo.loadIcon(pm));
		} catch (PackageManager.NameNotFoundException e) {
		}
		return icon;
	}

	/**
	 * 获取系统SDK版本号
	 * 
	 * @return
	 */
	public static int getSdkVersion() {
		int sdkVersion = 0;
		try {
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (Exception e) {
		}
		return sdkVersion;
	}

	/**
	 * 判断软件是否安装
	 * 
	 * @param context
	 * @param pageName
	 * @return
	 */
	@SuppressLint("WrongConstant")
	public static boolean isPackageInstalled(Context context, String pageName) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent().setPackage(pageName);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
				32);
		// True when at least one activity in that package matches the package-only intent.
		return !(resolveInfo == null || resolveInfo.size() < 1);
	}

	@SuppressLint("WrongConstant")
	public static boolean canHandleIntent(Context context, Intent intent) {
		List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent,
				1);
		// True when any activity can handle the intent.
		return resolveInfo.size() > 0;
	}


	/**
	 * 判断activity是否在运行
	 * @param context
	 * @param alarmActivity
	 * @return
	 */
	public static boolean isActivityRunning(Context context, Class<?> alarmActivity){
		Intent intent = new Intent(context, alarmActivity);
		PackageManager packageManager = context.getPackageManager();
		// The class is first resolved to the component that would actually start, so it can be
		// compared with task entries.
		android.content.ComponentName comp = intent.resolveActivity(packageManager);
		if (comp != null) {

			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			@SuppressWarnings("deprecation")
			List<ActivityManager.RunningTaskInfo> processes = am.getRunningTasks(10);
			for (ActivityManager.RunningTaskInfo info : processes) {
				if (info.baseActivity.equals(comp)) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean isActivityOnTop(Context context, Class<?> alarmActivity){
		Intent intent = new Intent(context, alarmActivity);
		PackageManager packageManager = context.getPackageManager();
		android.content.ComponentName comp = intent.resolveActivity(packageManager);
		if (comp != null) {

			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			@SuppressWarnings("deprecation")
			List<ActivityManager.RunningTaskInfo> processes = am.getRunningTasks(10);
			for (ActivityManager.RunningTaskInfo info : processes) {
				// Same scan as isActivityRunning, but compares each task's top activity instead of
				// its root.
				if (info.topActivity.equals(comp)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 获取此应用Lable
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("WrongConstant")
	public static String getAppLabel(Context context) {
		PackageManager pm = null;
		ApplicationInfo ai = null;
		try {
			pm = context.getApplicationContext().getPackageManager();
			ai = pm.getApplicationInfo(context.getPackageName(),
					64);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The label is a CharSequence cast to String; when the lookup fails ai stays null.
		return (String) pm.getApplicationLabel(ai);
	}


	/**
	 * 获取应用签名
	 * @param context
	 * @return
	 */
	private String getSignature(Context context){
		String sign = null;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(DeviceInfo.getPackageName(context), PackageManager.GET_SIGNATURES);
			Signature[] signature = pi.signatures;
			// Takes only the first signing certificate, as hex-style characters; any failure
			// leaves null.
			sign = signature[0].toCharsString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sign;
	}

	/**
	 * 读取这个manifest里面的metaData
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getMetaData(Context context, String key){
		String value = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			// Returns null when the key is absent or anything in the lookup fails.
			value = bundle.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 获取apk对应的hash值
	 * @param mContext
	 * @return
	 */
	public static String getApkHash(Context mContext){
		String sha1 = "";
		try {
			PackageManager packageManager = mContext.getPackageManager();
			ApplicationInfo info = packageManager.getApplicationInfo(DeviceInfo.getPackageName(mContext), 0);
			// Hashes the installed APK file found at the application's sourceDir; "" is returned
			// on failure.
			sha1 = ByteStringCodec.computeHash(mContext, new File(info.sourceDir));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sha1;
	}


	/**
	 * 手机型号
	 */
	public static String getDeviceModel() {
		String deviceName = android.os.Build.MODEL;
		return deviceName;
	}


	/**
	 * android手机获取mac地址
	 *
	 * @return
	 */
	public static String getMacAddress(Context ctx) {
		String strMacAddr = null;
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// Null when the Wi-Fi service or its connection info is unavailable.
		WifiInfo wifiInfo = (null == wm ? null : wm.getConnectionInfo());
		if (null != wifiInfo) {
			strMacAddr = wifiInfo.getMacAddress();
		}
		return strMacAddr;
	}

	@SuppressLint("MissingPermission")
	public static String getDeviceIds(Context context) {
		// Gathers the telephony device id and every id from DeviceIdRegistry, drops empty and
		// duplicate entries, sorts them and joins them with commas; example: ids "b" and "a" give
		// "a,b", and no ids give "".
		List<String> deviceids = new ArrayList<>();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (!TextUtils.isEmpty(imei)) {
				deviceids.add(imei);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			// refresh must run before getIds so the list reflects the current sources; a failure
			// here is printed and the telephony id alone is kept.
			DeviceIdRegistry.getInstance(context).refresh();
			for (int i = 0, len = DeviceIdRegistry.getIds().size(); i < len; i++) {
				String id = DeviceIdRegistry.getIds().get(i).getId();
				// 去除空的和已获取的
				if (!TextUtils.isEmpty(id) && !deviceids.contains(id)) {
					deviceids.add(id);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// 用于排序
		Collections.sort(deviceids);
		// 组合为字符串形式
		StringBuilder builder = new StringBuilder("");
		for (int i = 0, len = deviceids.size(); i < len; i++) {
			builder.append(deviceids.get(i));
			if (i != len - 1) {
				builder.append(',');
			}
		}

		String str = builder.toString();
		LogFacade.info("" + str);
		return str;
	}

	/**
	 * 获取androidID
	 *
	 * @return
	 */

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 获取设备imei或者mac地址签名
	 *
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		String mac = getMacAddress(context);
		LogFacade.debug("" + mac);
		String imei = getDeviceIds(context);
		LogFacade.debug("imei：" + imei);

		// ANDROID_ID is used only when both the MAC and the id list are empty; otherwise a null
		// MAC becomes the text "null" in the joined value.
		if (TextUtils.isEmpty(mac) && TextUtils.isEmpty(imei)) {
			String android_Id = getAndroidId(context);
			LogFacade.debug("ANDROID_ID：" + android_Id);
			return insertDashes(ByteStringCodec.encode(android_Id));
		}
		return insertDashes(ByteStringCodec.encode(mac + "," + imei));
	}

	/**
	 * Inserts a dash after every four characters; example: "abcdefghijkl" becomes "abcd-efghijkl"
	 * at index 4, then "abcd-efgh-ijkl" at index 9, and the loop stops at length 14.
	 */
	private static String insertDashes(String deviceId) {
		StringBuffer sb = new StringBuffer(deviceId);
		for(int i = 4; i <sb.length(); i+=5) {
			sb.insert(i, "-");
		}
		return sb.toString();
	}


	/**
	 * 获取长宽，分辨率，机型，Android版本信息
	 */
	public static String getDisplayInfo(Context context) {
		DisplayMetrics metric1 = new DisplayMetrics();
		// Two sets of metrics are read: the resources' metrics and the default display's metrics,
		// which can differ.
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metric1);
		// 手机硬件信息
		int screenPixelWidth1 = metric1.widthPixels;
		int screenPixelHeight1 = metric1.heightPixels;

		int screenPixelWidth = metric.widthPixels;
		int screenPixelHeight = metric.heightPixels;

		float dentity = metric1.density;
		@SuppressWarnings("deprecation")
		int dentityDPI = metric1.densityDpi;
        // The values are concatenated with no separator, so fields run together in the returned
        // text.
        String deviceInfo = "" + android.os.Build.MODEL +
                "" + android.os.Build.VERSION.SDK +
                "" + android.os.Build.VERSION.RELEASE +
                "" + screenPixelWidth1 +
                "" + screenPixelHeight1 +
                "" + screenPixelWidth +
                "" + screenPixelHeight +
                "" + dentity +
                "" + dentityDPI;

		String [] sf = deviceInfo.split(",");
		for (String v:sf
			 ) {
			// Each comma-separated piece of the text is logged at error level.
			LogFacade.error(v);
		}

		return deviceInfo;
	}

	public static String getBuildInfoJson(){
		String buildInfo = null;
		try {
			JSONObject json = new JSONObject();
			json.put("Product: ", android.os.Build.PRODUCT);
			// CPU_ABI and ID are put under the same key, so the later ID value is the one the JSON
			// keeps.
			json.put("", android.os.Build.CPU_ABI);
			json.put("TAGS: ", android.os.Build.TAGS);
			json.put("VERSION_CODES.BASE: ", android.os.Build.VERSION_CODES.BASE);
			json.put("MODEL: ", android.os.Build.MODEL);
			json.put("SDK: ", android.os.Build.VERSION.SDK);
			json.put("VERSION.RELEASE: ", android.os.Build.VERSION.RELEASE);
			json.put("DEVICE: ", android.os.Build.DEVICE);
			json.put("DISPLAY: ", android.os.Build.DISPLAY);
			json.put("BRAND: ", android.os.Build.BRAND);
			json.put("BOARD: ", android.os.Build.BOARD);
			json.put("FINGERPRINT: ", android.os.Build.FINGERPRINT);
			json.put("", android.os.Build.ID);
			json.put("MANUFACTURER: ", android.os.Build.MANUFACTURER);
			json.put("USER: ", android.os.Build.USER);
			// On JSONException null is returned.
			buildInfo = json.toString();
		}catch (JSONException e){
			e.printStackTrace();
		}

		return buildInfo;
	}

	/**
	 * 转换为json格式
	 * @return
	 */
	public static String getSystemPropertiesJson() {
		String json = null;
		try {
			json = BuildProperties.getInstance().toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 返回设备信息
	 * @return
	 */
	public static String getDeviceReport(){
		// Embeds the two JSON strings as raw values; a null from either helper appears as the
		// literal null.
		String rpt = "{"
				+ "\"Android\":"
				+ getBuildInfoJson()
				+ ","
				+ "\"Properties\":"
				+ getSystemPropertiesJson()
				+ "}";
		return rpt;
	}


}
