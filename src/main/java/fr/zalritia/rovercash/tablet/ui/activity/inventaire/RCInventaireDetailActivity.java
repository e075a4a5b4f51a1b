package fr.zalritia.rovercash.tablet.ui.activity.inventaire;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.inventaire.InventaireDetailActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;

public class RCInventaireDetailActivity extends LMBTabletActivity{

    private InventaireDetailActivity inventairesDetailActivity;

    public RCInventaireDetailActivity() {
    }

    /**
     * Launches the barcode scanner when the camera button is clicked.
     */
    private View.OnClickListener cameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Request code SCAN_REQUEST_CODE must match the check in onActivityResult to get the scan back.
            Intent scanIntent = new Intent("com.google.zxing.client.android.SCAN");
            // To send an intent to a specific app. Can be used if multiple barcode readers are available.
            scanIntent.setPackage(CommonsCore.getPackageName());
            scanIntent.addCategory(Intent.CATEGORY_DEFAULT);
            scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivityForResult(scanIntent, SCAN_REQUEST_CODE);
        }
    };

    @Override
    public String getPageTitle() {
        // Returns the resource id number as text, not the title string.
        return String.valueOf(R.string.titre_inventaire);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup inViews) {
        // The menu button is hidden and back acts as a plain back before the inventory detail is
        // built.
        hideMenuButton();
        setBackActionIsBack();
        inventairesDetailActivity = new InventaireDetailActivity(this, cameraListener);
        return inventairesDetailActivity.getContentLayout(inflater, inViews);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan with a non-null "SCAN_RESULT" reaches the inventory; cancelled or
        // empty scans are dropped silently.
        if (requestCode == SCAN_REQUEST_CODE) {
            //On veut que le scann ait réussi
            if (resultCode == RESULT_OK) {
                //On récupère les données du scann
                String code = data.getStringExtra("SCAN_RESULT");
                if(code != null){
                    inventairesDetailActivity.onScanSucces(code);
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean executeOnBackPressed() {
        // Back is handled by the inventory detail, and returning true keeps this activity open.
        inventairesDetailActivity.onBackPressed();
        return true;
    }

    @Override
    protected Class getPreviousClassActivity() {
        // No previous screen is declared for this activity.
        return null;
    }
}
