/*
 * Shows a full-screen dialog that previews how a document will print. show() creates the dialog
 * through DialogUtils and stretches its window to match the parent. It asks
 * RCPrintedWrapperPreviewBuilder for the preview, places each generated view in the container, and
 * wires the cross to dismiss the dialog.
 */
package fr.zalritia.commons.activities.phone.popup;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.RCPrintedWrapperPreviewBuilder;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.core.model.document.LMDocument;

public class PhoneTicketPreview {

    private Activity activity;
    private LMDocument doc;
    private View layout;
    private LinearLayout container;

    public PhoneTicketPreview(Activity activity, LMDocument doc){
        this.activity = activity;
        this.doc = doc;
    }


    public void show(){
        layout = LayoutInflater.from(activity).inflate(R.layout.p_ticket_preview, null, false);
        container = layout.findViewById(R.id.preview_container);
        Dialog dialog = DialogUtils.createAndShow(activity, layout, true, true);
        // The size is applied to the already-created dialog window so the preview fills the screen
        // in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        new RCPrintedWrapperPreviewBuilder(activity, new RCPrintedWrapperPreviewBuilder.PreviewListener() {
            @Override
            public void onPreviewGenerated(View v) {
                // Clearing first makes each generated preview replace the previous one instead of
                // stacking below it.
                container.removeAllViews();
                container.addView(v);
            }
        }, doc).generateView();

        layout.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


    }


}
