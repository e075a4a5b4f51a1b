/*
 * Hosts a WebView page whose URL is kept in a static field shared by every instance. startForUrl
 * records the URL before launching the activity class that ActivityBridge supplies, and the
 * instance created there reads it later. getContentLayout inflates the WebView and enables
 * JavaScript, plugins and DOM storage. onResume then clears child views, loads the stored URL and
 * attaches a client that cancels pages with certificate errors and explains the cause in a dialog.
 * Creating an instance also switches the locale to the configured language when a supported one
 * matches.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.zalritia.commons.R;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.RoverCashLanguage;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class LMBWebView {
    /**
     * Static so the URL survives from startForUrl to the instance built in the launched activity;
     * writing it from either entry point changes it for every instance.
     */
    private static String webUrl;
    private Activity activity;
    private WebView webLayout;

    public static void startForUrl(Activity activity, String url){
        webUrl = url;
        Intent intentOpenWebView = new Intent(activity, ActivityBridge.getInstance().getWebViewActivity());
        activity.startActivity(intentOpenWebView);
    }

    public LMBWebView(Activity activity){
        this.activity = activity;
        setLocale();
    }

    /**
     * Overwrites the shared URL for all instances, not only this one.
     */
    public LMBWebView(Activity activity, String url){
        this(activity);
        webUrl = url;
    }

    public String getPageTitle() {
        return null;
    }

    /**
     * Must be called before onResume, which dereferences webLayout.
     */
    public View getContentLayout(LayoutInflater inflater, ViewGroup container) {

        webLayout = (WebView) inflater.inflate(R.layout.activity_assistance, container, false);
        webLayout.getSettings().setJavaScriptEnabled(true);
        webLayout.getSettings().setPluginState(WebSettings.PluginState.ON);
        webLayout.getSettings().setDomStorageEnabled(true);

        return webLayout;
    }

    /**
     * Loads on every resume, so coming back to the screen restarts from the stored URL rather than
     * the last page visited.
     */
    public void onResume() {
        webLayout.removeAllViews();
        webLayout.loadUrl(webUrl);
        webLayout.setWebViewClient(new LMBWebViewClient());
    }


    /**
     * Picks the last supported language whose locale string, used as a regular expression, matches
     * the configured value; for example, a value equal to a locale's toString() such as fr_FR
     * matches that locale. With no value or no match, nothing changes.
     */
    public void setLocale() {
        Locale SysLocal = null;
        String lang = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CURRENT_LANGUAGE_ISO);
        if (StringUtils.isNotBlank(lang)) {
            for (RoverCashLanguage.ROVERCASH_LANGUAGES value : RoverCashLanguage.ROVERCASH_LANGUAGES.values()) {
                if(lang.matches(value.getLocale().toString())) SysLocal = value.getLocale();
            }
        }

        if (SysLocal == null) return;
        // Changes the JVM default locale as well as this activity's resources, so later formatting
        // anywhere in the process uses it.
        Locale.setDefault(SysLocal);
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(SysLocal);
        activity.getResources().updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Static nested class, so it holds no reference to an outer LMBWebView.
     */
    public static class LMBWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            String message = "SSL Certificate error.";
            // Only the primary error is reported; a code not listed here keeps the generic message
            // set above.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED: {
                    message = "The certificate authority is not trusted.";
                    break;
                }
                case SslError.SSL_EXPIRED: {
                    message = "The certificate has expired.";
                    break;
                }
                case SslError.SSL_IDMISMATCH: {
                    message = "The certificate Hostname mismatch.";
                    break;
                }
                case SslError.SSL_NOTYETVALID: {
                    message = "The certificate is not yet valid.";
                    break;
                }
                case SslError.SSL_DATE_INVALID : {
                    message = "The date of the certificate is invalid.";
                    break;
                }
                case SslError.SSL_INVALID : {
                    message = "A generic error occurred.";
                    break;
                }
                case SslError.SSL_MAX_ERROR : {
                    message = "Unknown error occurred.";
                    break;
                }
            }

            // The load is cancelled before the dialog appears, so the dialog only informs the user
            // and offers no way on to the page.
            handler.cancel();

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
