/*
 * Shows a list of print jobs in a dialog and starts printing them all as soon as the list adapter
 * is created. Each row shows a waiting, done or failed state. Tapping a failed row prints that
 * line again. After every result, refreshState checks all lines. If every line is OK the dialog
 * dismisses itself. If every line is finished but some failed, the title switches to a failure
 * message and the validate button becomes active. The close listener runs on any dismissal.
 */
package fr.zalritia.commons.popup.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.LoadingLayout;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.process.MultiPrintingProcess;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.utils.MultiPrintingLine;

import java.util.List;

public class MultiPrintingPopup {

    private Activity context;
    private List<MultiPrintingLine> printingLines;

    private TextView validate;
    private TextView title;
    private LayoutInflater inflater;
    private AlertDialog alertDialog;
    private CloseListener closeListener;

    public MultiPrintingPopup(Activity context, List<MultiPrintingLine> printingLines) {
        // A no-op close listener is the default, so the dismiss listener can always call onClose.
        this(context, printingLines, ()-> {});
    }

    public MultiPrintingPopup(Activity context, List<MultiPrintingLine> printingLines, CloseListener closeListener) {
        this.context = context;
        this.printingLines = printingLines;
        this.closeListener = closeListener;
    }

    public void show(){
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The list adapter created below starts printing every line from its constructor, so
        // results can arrive once it exists.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.mutli_printing_popup, null, false);

        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(layout, 0, 0, 0, 0);

        ((ListView) layout.findViewById(R.id.multi_prining_list)).setAdapter(new PrintingLinesAdapter());

        validate = layout.findViewById(R.id.multi_printing_validate);
        // The validate button stays dimmed, with no click listener, until refreshState finds every
        // line finished with at least one failure.
        validate.setAlpha(0.45f);

        title = layout.findViewById(R.id.multi_printing_title);
        // Every way of closing runs closeListener: automatic closing in tryClose, the validate
        // button, back, or an outside touch.
        alertDialog.setOnDismissListener(dialog-> closeListener.onClose());
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Reads printingLines directly by position; the MultiPrintingLine states, changed by printing
     * and by getView, decide how each row looks.
     */
    private class PrintingLinesAdapter extends BaseAdapter{

        PrintingLinesAdapter(){
            print();
        }

        private void print(){
            MultiPrintingProcess.start(printingLines, new MultiPrintingProcess.MultiPrintingListener() {
                @Override
                public void onFail(MultiPrintingLine multiPrintingLine, String error) {
                    // refreshState runs on the callback's thread, and the list refresh is posted
                    // to the main looper because it touches views.
                    refreshState();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onSuccess(MultiPrintingLine multiPrintingLine) {
                    refreshState();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        @Override
        public int getCount() {
            return printingLines.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are built from printingLines by position in getView, so getItem and getItemId
            // are not used for content.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call instead of reusing the recycled view. This keeps
            // a retry listener from one row off another row.
            View v = inflater.inflate(R.layout.multi_printing_line, null, false);

            MultiPrintingLine printingLine = printingLines.get(i);

            TextView tv_libelle = v.findViewById(R.id.printing_line_lib);
            tv_libelle.setText(Html.fromHtml("<b>"+printingLine.lib+"</b> " + printingLine.printer.getDisplayableName()));

            ImageViewColored img = v.findViewById(R.id.printing_line_statut);
            LoadingLayout wait = v.findViewById(R.id.printing_line_wait);
            // The waiting icon and loading layout are the default. Lines in PAUSE, LAUNCHED or any
            // state other than OK and FAILED keep this look.
            img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.wait));

            // PAUSE is set by a retry tap; the first redraw after it moves the line to LAUNCHED
            // while it keeps showing as waiting.
            if(printingLine.state == MultiPrintingLine.PrintingState.PAUSE){
                printingLine.state = MultiPrintingLine.PrintingState.LAUNCHED;
            } else if(printingLine.state == MultiPrintingLine.PrintingState.OK){
                wait.hideProgressBar();
                wait.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.check_large_64), R.color.green);
            } else if(printingLine.state == MultiPrintingLine.PrintingState.FAILED){
                wait.hideProgressBar();
                wait.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.refresh), R.color.red);

                // Only failed rows are clickable. A tap sets PAUSE and redraws so the row shows as
                // waiting, then prints just this line. Its result goes through the same
                // refreshState and posted refresh as the batch results.
                v.setOnClickListener((V)-> {
                    printingLine.state = MultiPrintingLine.PrintingState.PAUSE;
                    notifyDataSetChanged();
                    printingLine.print(new LMBPrintingCallback() {
                        @Override
                        public void onDone() {
                           refresh();
                        }

                        @Override
                        public void onFailed(String error) {
                            refresh();
                        }

                        private void refresh(){
                            refreshState();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    });
                });
            }

            return v;
        }
    }

    /**
     * Example with three lines: OK, OK, OK dismisses through tryClose. OK, LAUNCHED, FAILED
     * returns early because one line is still pending. OK, OK, FAILED switches the title to the
     * failure text and enables validate.
     */
    private void refreshState(){
        if(!tryClose()){
            for(MultiPrintingLine line : printingLines){
                if(line.state != MultiPrintingLine.PrintingState.OK && line.state != MultiPrintingLine.PrintingState.FAILED){
                    return;
                }
            }
            // Callbacks may arrive off the UI thread, so the view changes are run on the
            // activity's UI thread.
            context.runOnUiThread(()-> {
                title.setText(context.getString(R.string.printer_printing_echec));
                validate.setAlpha(1f);
                validate.setOnClickListener((V)-> {
                    alertDialog.dismiss();
                });
            });
        }
    }

    /**
     * Returns true and dismisses only when every line is OK; an empty list also counts as all OK.
     * Any exception from dismiss is logged, and the method still returns true, so refreshState
     * does not go on to the failure display.
     */
    private boolean tryClose(){
        for(MultiPrintingLine line : printingLines){
            if(line.state != MultiPrintingLine.PrintingState.OK){
                return false;
            }
        }
        try{
            alertDialog.dismiss();
        }catch(Exception e){
            Log_Dev.general.e(MultiPrintingPopup.class, "tryClose", e);
        }
        return true;
    }

    public interface CloseListener{
        void onClose();
    }
}
