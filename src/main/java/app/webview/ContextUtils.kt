/*
 * Activities pass through unchanged, and other contexts are replaced by one built from an empty
 * Configuration.
 */
package app.webview

import android.app.Activity
import android.content.Context
import android.content.res.Configuration

fun ensureConfigContext(context: Context): Context =
    if (context is Activity) context else context.createConfigurationContext(Configuration())
