package api2

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * The long version code is cut to Int with toInt(), which keeps only the low 32 bits.
 */
object VersionHelper {
	/** The installed build number of the app. */
	fun versionCode(context: Context): Int =
		PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt()
}
