/*
 * Answers one device fact per numeric code as a string. Codes it does not know, and facts the
 * device will not give, yield an empty string. getInfo dispatches on the code, and the network,
 * memory and disk helpers take the cases that need a system service or a filesystem query.
 */
package tortafen.device

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import tortafen.octomobsdk.shared.PrefSupport
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.sqrt

/** Facts about the device for support reports, each picked by its code (see UnupdatedRequestsCallback). */
object DeviceInfo {
	fun getInfo(context: Context, code: Int): String = when (code) {
		2 -> "Android"
		3 -> Build.VERSION.RELEASE
		4 -> Build.VERSION.SDK_INT.toString()
		5 -> PrefSupport.lastSendedPushToken ?: ""
		6 -> Build.DEVICE
		7 -> Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
		8 -> Build.MANUFACTURER
		11 -> Locale.getDefault().language
		12 -> TimeZone.getDefault().id
		13 -> Locale.getDefault().country
		14 -> Calendar.getInstance().get(Calendar.YEAR).toString()
		// Code 15 is local time and 16 the same pattern in GMT; Locale.US keeps the digits Western
		// whatever the device language.
		15 -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
		16 -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date())
		17 -> Build.MODEL
		18 -> Runtime.getRuntime().availableProcessors().toString()
		20 -> (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""
		21 -> networkType(context)
		22 -> addresses().filterIsInstance<Inet4Address>().firstOrNull()?.hostAddress ?: ""
		23 -> addresses().filterIsInstance<Inet6Address>().firstOrNull()?.hostAddress ?: ""
		// The wlan0 interface's hardware address as colon-separated uppercase hex pairs, e.g.
		// bytes 0A,1B give "0A:1B"; empty when the interface or its address is missing.
		24 -> NetworkInterface.getNetworkInterfaces()?.toList()?.firstOrNull { it.name == "wlan0" }?.hardwareAddress
			?.joinToString(":") { "%02X".format(it) } ?: ""
		26, 27, 28 -> memory(context, code)
		29, 30, 31 -> disk(code)
		// Diagonal in inches: each axis's pixels over its dots per inch, then Pythagoras;
		// 1080/400=2.7 and 2340/400=5.85 give sqrt(7.29+34.22)≈6.44, printed "6.4".
		35 -> context.resources.displayMetrics.let {
			"%.1f".format(Locale.US, sqrt((it.widthPixels / it.xdpi).let { w -> w * w } + (it.heightPixels / it.ydpi).let { h -> h * h }))
		}
		else -> ""
	}

	private fun networkType(context: Context): String {
		val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return ""
		// No active network gives "none", while a missing ConnectivityManager gives an empty
		// string.
		val caps = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "none"
		return when {
			caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
			caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
			caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
			else -> "other"
		}
	}

	/**
	 * Every non-loopback address of every interface; a null from getNetworkInterfaces is read as
	 * no interfaces.
	 */
	private fun addresses() = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
		.flatMap { it.inetAddresses.toList() }.filter { !it.isLoopbackAddress }

	private fun memory(context: Context, code: Int): String {
		val info = ActivityManager.MemoryInfo()
		(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
		// Code 28 (the else) is used memory, total minus available, e.g. 8000 - 3000 = 5000 bytes.
		return when (code) {
			26 -> info.totalMem
			27 -> info.availMem
			else -> info.totalMem - info.availMem
		}.toString()
	}

	private fun disk(code: Int): String {
		val stat = StatFs(Environment.getDataDirectory().path)
		// Sizes of the data partition in bytes; 31 is the used space, total minus available.
		return when (code) {
			29 -> stat.totalBytes
			30 -> stat.availableBytes
			else -> stat.totalBytes - stat.availableBytes
		}.toString()
	}
}
