/*
 * Lets the user choose quantities of document lines, in a dialog in tablet mode or in a separate
 * activity otherwise, and passes the result to an ILinesSelected callback. Both paths use the
 * static initView: with no lines it shows a message, otherwise it builds the selection list and
 * continues only when some line has a positive selected quantity. The dialog hands the callback
 * this instance's own list; the activity path sends lines as parcelable extras and hands back the
 * list read from the result intent. The dismiss listener runs when the dialog's cross is clicked
 * and on every activity result for its request code.
 */
package fr.zalritia.commons.composantView.lineSelection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.graphics.view.viewItems.SelectLinesItems;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.utils.activity.ActivityListener;

import java.util.ArrayList;
import java.util.List;

public class SelectedDocLines {

    private ArrayList<LineAndQtes> lineAndQtes;
    private String titre;
    private ILinesSelected linesSelected;
    private Runnable dismissListener;
    private String messageNoLine;

    public SelectedDocLines(String titre, List<LineAndQtes> lineAndQtes, ILinesSelected linesSelected) {
        this.titre = titre;
        this.linesSelected = linesSelected;

        // An ArrayList is needed because the activity path passes this field to
        // putParcelableArrayListExtra; the elements are the caller's own objects.
        this.lineAndQtes = new ArrayList<>();
        for (LineAndQtes lineAndQte : lineAndQtes) {
            this.lineAndQtes.add(lineAndQte);
        }
    }

    public void setMessageNoLine(String messageNoLine) {
        this.messageNoLine = messageNoLine;
    }

    public void setOnDismissListener(Runnable dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * onLinesSelected runs only when the list handed to onDone has some selectedQte above zero;
     * otherwise a toast asks for a selection and the screen stays open.
     */
    public static void initView(List<LineAndQtes> lineAndQtes, String messageNoLine, View view, Runnable onLinesSelected){
        ViewGroup container = view.findViewById(R.id.doclines);
        View empty_view = view.findViewById(R.id.empty_view);
        if(lineAndQtes.size() > 0) {
            empty_view.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            ILinesSelected linesSelected = new ILinesSelected() {
                @Override
                public void onDone(List<LineAndQtes> lineAndQtes) {
                    // Example: selected quantities [0, 0, 2] pass the check, while [0, 0] shows
                    // the toast.
                    boolean haveQteSelected = false;
                    for (LineAndQtes lineAndQte : lineAndQtes) {
                        if(lineAndQte.selectedQte > 0){
                            haveQteSelected = true;
                            break;
                        }
                    }
                    if(haveQteSelected){
                        onLinesSelected.run();
                    } else {
                        Toast.makeText(container.getContext(), CommonsCore.getResourceString(container.getContext(), R.string.print_error_select_articles), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            new SelectLinesItems(linesSelected, lineAndQtes).initView(container);
        } else {
            empty_view.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.lib_empty)).setText(messageNoLine);
            // With no lines, only the message is shown and no selection list is built.
            container.setVisibility(View.GONE);
        }
    }

    public void show(Context context){
        // Phone mode tries the activity, which itself falls back to the dialog when the context is
        // not an RCFragmentActivity.
        if(CommonsCore.isTabMode()){
            SelectedDocLinesPopup.open(context, this);
        } else {
            SelectedDocLinesActivity.open(context, this);
        }
    }

    public static class SelectedDocLinesPopup{

        public static void open(Context context, SelectedDocLines docLinesView) {
            View view = LayoutInflater.from(context).inflate(R.layout.select_lines_popup, null, false);
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setView(view, 0, 0, 0, 0);
            dialog.show();

            initView(docLinesView.lineAndQtes, docLinesView.messageNoLine, view, new Runnable() {
                @Override
                public void run() {
                    // The callback receives this instance's list, not the list SelectLinesItems
                    // passed to the check, and the dialog closes only after it returns.
                    docLinesView.linesSelected.onDone(docLinesView.lineAndQtes);
                    dialog.dismiss();
                }
            });

            ((TextView) view.findViewById(R.id.popup_title)).setText(docLinesView.titre);

            // Closing with the cross runs the dismiss listener without calling onDone; confirming
            // calls onDone but not the dismiss listener.
            view.findViewById(R.id.cross).setOnClickListener(v -> {
                if(docLinesView.dismissListener != null){
                    docLinesView.dismissListener.run();
                }
                dialog.dismiss();
            });
        }
    }

    /**
     * Phone-mode screen whose title, message and lines arrive only through the launch intent
     * extras under the keys below.
     */
    public static class SelectedDocLinesActivity extends LMBPhoneActivity {

        private static final String TITRE = "titre";
        private static final String MESSAGE_NO_LINE = "messageNoLine";
        private static final String LINES = "lines";
        /**
         * Matched in the result listener so results from other activities are ignored.
         */
        private static final int REQUEST_CODE = 45688;

        private String titre;
        private String messageNoLine;
        private ArrayList<LineAndQtes> lines;

        private static void open(Context context, SelectedDocLines docLinesView){
            if(context instanceof RCFragmentActivity) {
                final RCFragmentActivity activity = (RCFragmentActivity) context;
                final ActivityListener listener = new ActivityListener();
                listener.setOnActivityResultListener(new ActivityListener.OnActivityResultListener() {
                    @Override
                    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (REQUEST_CODE == requestCode) {
                            // The listener removes itself on the first matching result, so it acts
                            // once for each open.
                            activity.removeActivityListener(listener);
                            if(docLinesView.dismissListener != null){
                                docLinesView.dismissListener.run();
                            }
                            // Without result data, as when the screen is left without confirming,
                            // only the dismiss listener runs and onDone is skipped.
                            if (data != null) {
                                ArrayList<LineAndQtes> lineAndQtes = data.getParcelableArrayListExtra(LINES);
                                docLinesView.linesSelected.onDone(lineAndQtes);
                            }
                        }
                        return false;
                    }
                });

                activity.addActivityListener(listener);

                Intent i = new Intent(context, SelectedDocLinesActivity.class);
                i.putExtra(TITRE, docLinesView.titre);
                i.putExtra(MESSAGE_NO_LINE, docLinesView.messageNoLine);
                i.putParcelableArrayListExtra(LINES, docLinesView.lineAndQtes);
                activity.startActivityForResult(i, REQUEST_CODE);
            } else {
                SelectedDocLinesPopup.open(context, docLinesView);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            Intent i = getIntent();
            titre = i.getStringExtra(TITRE);
            messageNoLine = i.getStringExtra(MESSAGE_NO_LINE);
            lines = i.getParcelableArrayListExtra(LINES);
            // The fields are filled before super.onCreate so they are ready for whatever the base
            // setup calls.
            super.onCreate(savedInstanceState);
        }

        @Override
        protected String getActivityTitle() {
            return titre;
        }

        @Override
        protected View getContentLayout(LayoutInflater layoutInflater, ViewGroup parent) {
            hideFooter();
            setHeaderOnBackArrow();
            hideHeaderImgRight();
            hideMenu();
            View view = getLayoutInflater().inflate(R.layout.select_lines_content, parent, false);
            initView(lines, messageNoLine, view, new Runnable() {
                @Override
                public void run() {
                    // The launch intent is reused as the result, so it still carries the title and
                    // message; LINES is replaced with this activity's list and result code 1 is
                    // set before closing.
                    Intent intentRes = getIntent();
                    intentRes.putParcelableArrayListExtra(LINES, lines);
                    setResult(1, intentRes);
                    onBackPressed();
                }
            });
            return view;
        }


    }
}
