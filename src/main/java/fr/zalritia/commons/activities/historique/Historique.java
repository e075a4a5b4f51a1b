/*
 * Starts the history activity, whose class comes from ActivityBridge, in one of two modes: open
 * passes the document type string under "selected_doc_type", while openVenteAssistance passes
 * MODE_ASSISTANCE set to true and no document type.
 */
package fr.zalritia.commons.activities.historique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.model.document.LMDocument;

public class Historique {
    /**
     * Extra key read by the history screen to know it was opened for sale assistance.
     */
    public static final String MODE_ASSISTANCE = "mode_assistance";

    public static void open(Activity activity, LMDocument docType){
        Intent histo = new Intent(activity, ActivityBridge.getInstance().getHistoriqueActivity());
        Bundle b = new Bundle();
        b.putString("selected_doc_type", docType.getDocTypeString());
        histo.putExtras(b);
        activity.startActivity(histo);
    }

    public static void openVenteAssistance(Activity activity) {
        Intent histo = new Intent(activity, ActivityBridge.getInstance().getHistoriqueActivity());
        Bundle b = new Bundle();
        b.putBoolean(MODE_ASSISTANCE, true);
        histo.putExtras(b);
        activity.startActivity(histo);
    }
}
