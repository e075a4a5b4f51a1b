/*
 * Lets the caller register Selectable items, then shows them as tappable rows in a dialog. Tapping
 * a row passes that item to the validate listener and closes the dialog. The cross closes it
 * without any choice. The dialog cannot be cancelled by back or by an outside touch.
 */
package fr.zalritia.commons.popup.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.Selectable;

import java.util.ArrayList;
import java.util.List;

public class PeriphPopUp {

    public interface OnPopupValidatedListener {
        void onChoiceDone(Selectable selectable);
    }

    /**
     * A no-op listener is the default, so show works even if setOnValidateListener is never
     * called.
     */
    private OnPopupValidatedListener onPopupValidated = new OnPopupValidatedListener() {
        @Override
        public void onChoiceDone(Selectable selectable) { }
    };

    private List<Selectable> selectables = new ArrayList<>(0);
    private Context context;

    public PeriphPopUp(Context context){
        this.context = context;
    }

    /**
     * Rows appear in the order items are added. Only items added before show are displayed.
     */
    public void addSelectableItem(Selectable selectable){
        selectables.add(selectable);
    }

    public void setOnValidateListener(OnPopupValidatedListener onValidateListener){
        this.onPopupValidated = onValidateListener;
    }

    public void show(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewGroup aView = (ViewGroup) inflater.inflate(R.layout.popup_periph, null, false);

        final AlertDialog aPopup = new AlertDialog.Builder(context).create();
        aPopup.setView(aView, 0, 0, 0, 0);

        aView.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aPopup.dismiss();
            }
        });

        // Each row is appended to the inflated root ViewGroup after the children the layout
        // already has.
        for(final Selectable periph: selectables) {
            View itemView = inflater.inflate(R.layout.object_periph_line, null, false);
            TextView tvNom = itemView.findViewById(R.id.object_periph_name);
            tvNom.setText(periph.getLabel(context));

            aView.addView(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called before the dialog is dismissed.
                    onPopupValidated.onChoiceDone(periph);
                    aPopup.dismiss();
                }
            });
        }

        // With cancelling disabled, only the cross or a row tap closes the popup.
        aPopup.setCancelable(false);
        aPopup.setCanceledOnTouchOutside(false);
        aPopup.show();
        // A fixed size in pixels is applied to the dialog window after it is shown.
        aPopup.getWindow().setLayout(700, 2400);
    }
}
