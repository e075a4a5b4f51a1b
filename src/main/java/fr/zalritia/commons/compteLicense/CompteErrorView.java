/*
 * Shows an error screen in the host container, with a title, message and button label supplied by
 * the caller. The tablet or phone layout is chosen when the screen is built. The only interaction
 * is the button, whose tap is passed to the listener, which decides what to show next.
 */
package fr.zalritia.commons.compteLicense;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;

public class CompteErrorView {

    private LayoutInflater inflater;
    private ViewGroup container;
    private Context context;

    private String title;
    private String msg;
    private String buttonMsg;
    private OnErrorValidatedListener errorListener;

    public CompteErrorView(LayoutInflater inflater, ViewGroup container, Context context, String title, String msg, String buttonMsg, OnErrorValidatedListener errorListener) {
        this.inflater = inflater;
        this.container = container;
        this.context = context;
        this.title = title;
        this.msg = msg;
        this.buttonMsg = buttonMsg;
        this.errorListener = errorListener;
    }

    /**
     * Removes whatever the container held and picks the layout from CommonsCore.isTabMode() at
     * call time. Calling it again rebuilds the screen from the stored strings.
     */
    public void createView() {
        container.removeAllViews();
        LinearLayout root;
        if (CommonsCore.isTabMode()) {
            root = (LinearLayout) inflater.inflate(R.layout.compte_error_view, container, false);
        } else {
            root = (LinearLayout) inflater.inflate(R.layout.p_compte_error_view, container, false);
        }
        ((TextView) root.findViewById(R.id.error_title)).setText(title);
        ((TextView) root.findViewById(R.id.error_msg)).setText(msg);
        ((Button) root.findViewById(R.id.error_button)).setText(buttonMsg);

        // The screen does not remove itself when tapped. Replacing it is left to the listener.
        root.findViewById(R.id.error_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorListener.onErrorValidated();
            }
        });

        container.addView(root);
    }

    public interface OnErrorValidatedListener {
        void onErrorValidated();
    }
}
