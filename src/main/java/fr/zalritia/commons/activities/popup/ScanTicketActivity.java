/*
 * Popup activity for scanning a coupon barcode. It builds a ScanTicketView with a scan prompt, a
 * title and a button label. The view closes the activity through the finish callback it is given.
 */
package fr.zalritia.commons.activities.popup;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.ActivityPopup;
import fr.zalritia.commons.graphics.view.ScanTicketView;
import fr.zalritia.core.CommonsCore;

public class ScanTicketActivity extends ActivityPopup {

    @Override
    protected String getLibActivity() {
        return getResources().getString(R.string.coupon);
    }

    @Override
    protected void initView(LinearLayout baseView) {
        ScanTicketView ticketView = new ScanTicketView(
                this,
                CommonsCore.getResourceString(this, R.string.scan_code_barre_coupon),
                getResources().getString(R.string.title_use_coupon),
                getResources().getString(R.string.use_it),
                () -> finish()
        );
        ticketView.getView(baseView);
    }

    public static void open(Activity activity) {
        // Started for a result with ScanTicketView.CODE_SCAN_TICKET, so callers must match that
        // request code.
        activity.startActivityForResult(new Intent(activity, ScanTicketActivity.class), ScanTicketView.CODE_SCAN_TICKET);
    }
}
