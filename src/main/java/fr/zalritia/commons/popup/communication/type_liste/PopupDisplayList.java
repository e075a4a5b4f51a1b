/*
 * Shows a list in an AlertDialog whose rows come from a RecyclerView adapter that each subclass
 * supplies. The constructors and setters store the title, button text, cancel flag and dismiss
 * listener, and show() reads them only while it builds the dialog. show() picks one of two layouts
 * by tab mode and makes both the button and the cross call dismiss(). It waits until the dialog is
 * displayed before asking the subclass for an adapter. dismiss() does nothing until show() has
 * created a dialog.
 */
package fr.zalritia.commons.popup.communication.type_liste;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;

import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public abstract class PopupDisplayList<T> {

    private DialogInterface.OnDismissListener dismissListener;
    private String textButton, textTitle;
    private boolean cancellable;
    protected List<T> list;

    private AlertDialog alertDialog;
    private TextView title, button;
    private View cross;
    private RecyclerView recyclerView;
    private View layout_2;
    private Activity activity;

    /**
     * The short constructor leaves the title and button text null, so show() keeps whatever text
     * the layout defines.
     */
    PopupDisplayList(List<T> list) {
        this.cancellable = false;
        this.dismissListener = null;
        this.list = list;
    }

    PopupDisplayList(List<T> list, String textButton, String textTitle, DialogInterface.OnDismissListener onDismissListener, boolean cancellable) {
        this.list = list;
        this.textButton = textButton;
        this.textTitle = textTitle;
        this.dismissListener = onDismissListener;
        this.cancellable = cancellable;
    }

    /**
     * Setters change only the next show() call, because an open dialog was built from the values
     * read when it was created.
     */
    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setTextButton(String textButton) {
        this.textButton = textButton;
    }

    public void setTextTitle(String textTitle) {
        this.textTitle = textTitle;
    }

    /**
     * Each call inflates a new layout and creates a new dialog, so the fields refer only to the
     * latest one and dismiss() closes only that one.
     */
    public void show(final Activity activity){

        this.activity = activity;
        // Both layouts need views with the ids title, button, recyclerView and cross, or the
        // listener calls below fail on a null view.
        if(CommonsCore.isTabMode()){
            layout_2 = activity.getLayoutInflater().inflate(R.layout.popup_generic_liste, null);
        }else{
            layout_2 = activity.getLayoutInflater().inflate(R.layout.p_popup_generic_liste, null);
        }

        alertDialog = new AlertDialog.Builder(activity).create();
        // Zero spacing lets the inflated layout fill the dialog without the default frame padding.
        alertDialog.setView(layout_2, 0, 0, 0, 0);
        alertDialog.setCancelable(cancellable);
        // One flag controls both the back key and a touch outside the dialog.
        alertDialog.setCanceledOnTouchOutside(cancellable);

        title = (TextView) layout_2.findViewById(R.id.title);
        button = (TextView) layout_2.findViewById(R.id.button);
        recyclerView = (RecyclerView) layout_2.findViewById(R.id.recyclerView);
        cross = layout_2.findViewById(R.id.cross);

        // The button and the cross both close through dismiss(), which also fires any dismiss
        // listener that was set.
        button.setOnClickListener(v -> dismiss());
        if(textButton != null){
            button.setText(textButton);
        }

        cross.setOnClickListener(v -> dismiss());

        if(textTitle != null){
            title.setText(textTitle);
        }

        if(dismissListener != null){
            alertDialog.setOnDismissListener(dismissListener);
        }

        // The adapter and layout manager are attached only once the dialog is on screen, so
        // getAdapter runs once for each show() call.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                recyclerView.setAdapter(getAdapter(activity));
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            }
        });

        alertDialog.show();
    }

    /**
     * The null check lets dismiss() be called before show() without effect.
     */
    public void dismiss(){
        if(alertDialog != null){
            alertDialog.dismiss();
        }
    }

    /**
     * Implementations build their adapter from the protected list.
     */
    protected abstract RecyclerView.Adapter getAdapter(Activity activity);
}
