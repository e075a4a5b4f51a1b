/*
 * Builds an ACTION_SEND_MULTIPLE email intent from the fields of a MailContent and opens the
 * system chooser so the user picks a mail app. Only fields that are non-null and non-empty become
 * extras, so an empty MailContent still opens the chooser with a bare intent.
 */
package fr.zalritia.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import fr.zalritia.core.R;

import java.util.ArrayList;

public class MailUtils {

    /**
     * Plain holder filled by the caller; any of its fields may be left null.
     */
    public static class MailContent
    {
        public String   to[];
        public String   CC[];
        public String   objet;
        public String   corpus;
        public ArrayList<Uri> attachments;
    }

    public static void sendMail(Context context, MailContent content)
    {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("vnd.android.cursor.dir/email");

        if(content.to != null && content.to.length != 0)
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, content.to);

        if(content.CC != null && content.CC.length != 0)
            emailIntent.putExtra(android.content.Intent.EXTRA_CC, content.CC);

        if(content.objet != null && content.objet.length() != 0)
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, content.objet);

        if(content.corpus != null && content.corpus.length() != 0)
            emailIntent.putExtra(Intent.EXTRA_TEXT, content.corpus);

        if(content.attachments != null && content.attachments.size() != 0)
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, content.attachments);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        context.startActivity(Intent.createChooser(emailIntent,  context.getString(R.string.send_email_title)));
    }
}
