/*
 * Opens a URI either through the system's view handler or, for the varargs form, inside a WebView
 * that replaces the calling Activity's content. When the context is not an Activity, the varargs
 * form falls back to the plain view intent.
 */
package fr.zalritia.core.internet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.util.EncodingUtils;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;

public class BrowserOpener {

    public static void openToUri(Context context, String uri) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(uri));
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            // No installed app can handle the URI, so the user gets a short toast instead of a
            // crash.
            Toast.makeText(context, CommonsCore.getResourceString(context, R.string.error_activity_web_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    // Posts a fixed body in a WebView; params are not used
    public static void openToUri(Context context, String uri, String... params) {
        if(context instanceof Activity){
            Activity activity = ((Activity)context);
            WebView wv = new WebView(context);
            // The WebView becomes the whole screen of the Activity, replacing its current layout.
            activity.setContentView(wv);
            wv.postUrl(uri, EncodingUtils.getBytes( "var1=1&nextvar2=2", "BASE64"));
        }
        else {
            openToUri(context, uri);
        }
    }
}
