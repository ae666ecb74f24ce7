/*
 * Decides, for each link the WebView is about to open, whether it stays in the page or is handed
 * to another app. Both shouldOverrideUrlLoading overloads pass the URL to handleUrl, and a true
 * result stops the WebView from loading it. "intent:" links are launched when some activity
 * resolves them; otherwise they follow their "browser_fallback_url". Any other link whose scheme
 * is not exactly "http" or "https" goes to openInBrowser. The static helpers catch launch
 * failures, and openInMarket retries through openInBrowser.
 */
package com.xiaomi.billingclient.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.List;

public class IntentWebViewClient extends WebViewClient {
    public Context context;
    /**
     * Matched with equals, so the check is case-sensitive, and a URL with no scheme counts as
     * non-web.
     */
    public List<String> webSchemes = Arrays.asList("http", "https");

    public IntentWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A null request or URL leaves the empty string, which handleUrl answers with false.
        String url = "";
        if (request != null && request.getUrl() != null) {
            url = request.getUrl().toString();
        }
        if (this.handleUrl(view, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (this.handleUrl(view, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    public final boolean handleUrl(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String scheme = uri.getScheme();
                if ("intent".equals(scheme)) {
                    try {
                        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // Resolved and launched only as a browsable intent without an explicit target
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            // Only an activity matching with MATCH_DEFAULT_ONLY counts; with none,
                            // the fallback URL is tried instead.
                            ResolveInfo componentInfo = this.context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (componentInfo != null) {
                                this.context.startActivity(intent);
                                return true;
                            }
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            if (!TextUtils.isEmpty(fallbackUrl)) {
                                boolean goMarket = fallbackUrl.startsWith("market://");
                                if (goMarket) {
                                    openInMarket(context, fallbackUrl, false);
                                } else if (webSchemes.contains(Uri.parse(fallbackUrl).getScheme())) {
                                    view.loadUrl(fallbackUrl);
                                }
                                // True even when the fallback has some other scheme and nothing is
                                // opened, so the WebView never loads the intent: link itself.
                                return true;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Also reached when parsing the intent threw, or when it matched nothing and had
                // no fallback. Since "intent" is not a web scheme, such a link goes to
                // openInBrowser unchanged, as do links like "tel:" or "mailto:".
                boolean isWebScheme = webSchemes.contains(uri.getScheme());
                if (!isWebScheme) {
                    openInBrowser(this.context, url, true);
                    return true;
                }
            }
            // False lets the WebView load http and https links itself.
            return false;
        }
        return false;
    }

    public static void openInMarket(Context context, String url, boolean forceUseMarket) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Forcing pins the package even when it is not installed, in which case startActivity
            // throws and the catch falls back to the browser.
            if (forceUseMarket) {
                intent.setPackage("com.android.vending");
            } else {
                // Prefer the Play Store app when it can handle the link
                List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                boolean hasMarket = false;
                for (ResolveInfo resolveInfo : activities) {
                    if (resolveInfo.activityInfo.packageName.equals("com.android.vending")) {
                        hasMarket = true;
                        break;
                    }
                }
                if (hasMarket) {
                    intent.setPackage("com.android.vending");
                }
            }
            // NEW_TASK is needed because the context passed in may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any launch failure retries the same URL as a plain view intent through
            // openInBrowser.
            try {
                openInBrowser(context, url, true);
            } catch (Exception ignored) {
            }
        }

    }

    public static void openInBrowser(Context context, String url, boolean forceUseBrowser) {
        // A null context or empty URL does nothing, and launch failures such as having no matching
        // app are ignored.
        if (context != null && !TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (forceUseBrowser) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                context.startActivity(intent);
            } catch (Exception e) {
            }

        }
    }
}
