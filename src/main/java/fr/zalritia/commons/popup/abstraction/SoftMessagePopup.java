/*
 * Displays a message with a single OK button inside a SoftPopup dialog. Tapping OK dismisses the
 * popup first and then runs the inherited onValidateListener, if one is set. The one-argument
 * constructor makes the popup non-cancellable, so only OK closes it.
 */
package fr.zalritia.commons.popup.abstraction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.logger.Log_Dev;

public class SoftMessagePopup extends SoftPopup{

    private String message;

    public SoftMessagePopup(String message) {
        this(message, false);
    }

    public SoftMessagePopup(String message, boolean cancellable) {
        super(cancellable);
        this.message = message;
    }

    @Override
    protected View initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.soft_message_popup, null, false);
        TextView messageView = view.findViewById(R.id.soft_message_popup_message);
        TextView ok = view.findViewById(R.id.soft_message_popup_buton);

        messageView.setText(message);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dismiss comes before the listener runs, so the listener runs after the popup
                // has been asked to close.
                SoftMessagePopup.this.dismiss();
                if(onValidateListener != null){
                    onValidateListener.run();
                }
            }
        });

        // The log entry uses SoftPopup.class as its source.
        Log_Dev.popup.i(SoftPopup.class, "start", "Popup affichée, titre : " + message);

        return view;

    }
}
