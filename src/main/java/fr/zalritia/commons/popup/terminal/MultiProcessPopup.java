/*
 * Shows a dialog that runs a list of MultiProcessLine steps, either all at once or one after
 * another, and shows each step's state in a ListView. Steps are started from the adapter's
 * getView. A PAUSE line launches when nothing is waiting and either launching is simultaneous or
 * its index equals numEtape. Each callback updates the line's state, calls refreshState and
 * re-renders the list, and that re-render launches the next eligible line. The retry, ignore and
 * continue buttons rewrite line states and go through the same refresh path, so show() must run
 * before any step reports back.
 */
package fr.zalritia.commons.popup.terminal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.utils.MultiProcessLine;

import java.util.List;

public abstract class MultiProcessPopup {

    protected Activity activity;

    private String title;
    private List<MultiProcessLine> processLines;
    private Dialog dialog;
    /**
     * When true, getView launches nothing, which holds the sequence after onSuccessAndWait until
     * the user presses the continue button.
     */
    private boolean isWaiting;
    private PrintingLinesAdapter adapter;
    private TextView txtErrorMessage;
    private TextView btnIgnore;
    private TextView validate;
    /**
     * Index of the next line to launch in sequential mode. It goes up on each success and on each
     * ignored failure but not on a failure, so a retried line keeps its turn; with three lines it
     * moves 0, 1, 2, 3 as each one succeeds.
     */
    private int numEtape = 0;
    /**
     * When true, every PAUSE line launches on the same render; when false, numEtape picks one line
     * at a time.
     */
    private boolean isLaunchSimultane;
    private LayoutInflater inflater;
    private OnDismissListener onDismissListener;


    public MultiProcessPopup(Activity activity, String title, List<MultiProcessLine> processLines, boolean isLaunchSimultane) {
        this.activity = activity;
        this.title = title;
        this.processLines = processLines;
        this.isLaunchSimultane = isLaunchSimultane;
    }

    public void setProcessLines(List<MultiProcessLine> processLines) {
        this.processLines = processLines;
    }

    public void show() {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup_layout = inflater.inflate(R.layout.multi_process_popup, null, false);
        ((TextView) popup_layout.findViewById(R.id.popup_title)).setText(title);

        popup_layout.findViewById(R.id.cross).setVisibility(View.GONE);

        ListView listView = popup_layout.findViewById(R.id.multi_process_list);
        adapter = new PrintingLinesAdapter();
        listView.setAdapter(adapter);

        txtErrorMessage = popup_layout.findViewById(R.id.txt_error_message);

        // The cancel button calls onDismissListener before closing, so setOnDismissListener has to
        // be called before the user can press it.
        popup_layout.findViewById(R.id.multi_process_cancel).setOnClickListener(view -> {
            onDismissListener.onDismiss();
            dialog.dismiss();
        });

        btnIgnore = popup_layout.findViewById(R.id.multi_process_ignore);
        validate = popup_layout.findViewById(R.id.multi_process_validate);

        dialog = DialogUtils.createAndShow(activity, popup_layout, false, false);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Closes the dialog when every line is OK. Otherwise, once every line is either OK or FAILED,
     * it makes the validate button opaque and turns it into a plain close button, replacing any
     * retry action set by stateFailed. While any line is still PAUSE or LAUNCHED it changes
     * nothing.
     */
    private void refreshState() {
        boolean allDone = tryClose();

        if(!allDone) {
            for (MultiProcessLine line : processLines) {
                if (line.state != MultiProcessLine.ProcessState.OK && line.state != MultiProcessLine.ProcessState.FAILED) {
                    return;
                }
            }
            validate.setAlpha(1f);
            validate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Turns the validate button into Retry and shows the Ignore button only when allowIgnore is
     * false. Both buttons act on the first FAILED line in list order, then refresh and re-render
     * so getView can relaunch that line or move past it.
     */
    private void stateFailed(boolean allowIgnore) {
        // Ajoute Retry et Ignore
        validate.setVisibility(View.VISIBLE);
        validate.setText(CommonsCore.getResourceString(activity, R.string.retry));
        validate.setOnClickListener(view -> {
            txtErrorMessage.setVisibility(View.GONE);
            validate.setOnClickListener(null);
            validate.setVisibility(View.GONE);
            validate.setText("");
            for(int i = 0; i<processLines.size();i++) {
                if(processLines.get(i).state == MultiProcessLine.ProcessState.FAILED) {
                    // Back to PAUSE so the next getView launches it again; numEtape was not
                    // advanced on failure, so in sequential mode this line is still the eligible
                    // one.
                    processLines.get(i).state = MultiProcessLine.ProcessState.PAUSE;
                    break;
                }
            }
            refreshState();
            adapter.notifyDataSetChanged();
        });

        if(!allowIgnore) {
            btnIgnore.setOnClickListener(view -> {
                txtErrorMessage.setVisibility(View.GONE);
                validate.setOnClickListener(null);
                validate.setVisibility(View.GONE);
                validate.setText("");
                btnIgnore.setOnClickListener(null);
                btnIgnore.setVisibility(View.GONE);
                for(int i = 0; i<processLines.size();i++) {
                    if(processLines.get(i).state == MultiProcessLine.ProcessState.FAILED) {
                        // Marked OK and numEtape advanced, so the following line becomes eligible
                        // on the next render even though this one never succeeded.
                        processLines.get(i).state = MultiProcessLine.ProcessState.OK;
                        numEtape++;
                        break;
                    }
                }
                refreshState();
                adapter.notifyDataSetChanged();
            });
            btnIgnore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pauses launching until the user presses continue. The click clears isWaiting, dims the
     * button back and re-renders, which lets getView start the next PAUSE line.
     */
    private void stateWaiting() {
        isWaiting = true;
        validate.setAlpha(1f);
        validate.setText(CommonsCore.getResourceString(activity, R.string.go_on));
        validate.setOnClickListener(view -> {
            validate.setOnClickListener(null);
            validate.setAlpha(0.45f);
            validate.setText(CommonsCore.getResourceString(activity, R.string.ok));
            isWaiting = false;
            refreshState();
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * True for an empty list as well, so the dialog is then dismissed at the first refresh.
     */
    private boolean tryClose() {
        for(MultiProcessLine line : processLines) {
            if(line.state != MultiProcessLine.ProcessState.OK) {
                return false;
            }
        }
        dialog.dismiss();
        return true;
    }

    public interface OnDismissListener{
        void onDismiss();
    }

    /**
     * Renders each line and also drives execution: an eligible PAUSE line is marked LAUNCHED
     * before launchProcess is called, so later re-renders don't start it twice. Items are read
     * straight from processLines by position; getItem and getItemId return fixed values.
     */
    private class PrintingLinesAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return processLines.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call; the recycled view argument is not used.
            View v = inflater.inflate(R.layout.multi_process_line, null, false);

            MultiProcessLine line = processLines.get(index);

            TextView libelle = v.findViewById(R.id.process_line_lib);
            ImageViewColored image = v.findViewById(R.id.process_line_statut);
            ProgressBar progressBar = v.findViewById(R.id.progressBar);

            libelle.setText(line.lib);

            // Sequential example: with numEtape at 1, only the line at index 1 launches, and index
            // 2 stays PAUSE until a success or an ignore moves numEtape to 2.
            if(!isWaiting && line.state == MultiProcessLine.ProcessState.PAUSE && (isLaunchSimultane || numEtape == index)) {
                line.state = MultiProcessLine.ProcessState.LAUNCHED;

                line.launchProcess(new MultiProcessLine.ProcessCallback() {
                    @Override
                    public void onSuccess() {
                        // numEtape is advanced before the re-render so that notifyDataSetChanged
                        // picks up and launches the next line.
                        numEtape++;
                        line.state = MultiProcessLine.ProcessState.OK;
                        refreshState();
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccessAndWait() {
                        // stateWaiting sets isWaiting first, so the re-render below shows this
                        // line as OK without launching the next one; refreshState waits for the
                        // continue click.
                        stateWaiting();
                        numEtape++;
                        line.state = MultiProcessLine.ProcessState.OK;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String message, boolean allowIgnore) {
                        txtErrorMessage.setText(message);
                        txtErrorMessage.setVisibility(View.VISIBLE);
                        line.state = MultiProcessLine.ProcessState.FAILED;
                        stateFailed(allowIgnore);
                        refreshState();
                        // The list refresh is posted to the main looper rather than called
                        // directly, so it runs on the UI thread whichever thread delivered
                        // onFailed.
                        new Handler(Looper.getMainLooper()).post(() -> notifyDataSetChanged());
                    }

                });
            }

            else if (line.state != MultiProcessLine.ProcessState.LAUNCHED){
                // LAUNCHED lines skip this block, so their row's progress bar stays as inflated.
                progressBar.setVisibility(View.GONE);
                if(line.state == MultiProcessLine.ProcessState.OK){
                    // OK : Check green
                    image.setVisibility(View.VISIBLE);
                    image.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.check_large_64), R.color.green_check);
                } else if(line.state == MultiProcessLine.ProcessState.FAILED){
                    // FAILED : Erreur red
                    image.setVisibility(View.VISIBLE);
                    // In simultaneous mode the failed icon is a refresh symbol. Tapping it resets
                    // the line to PAUSE and re-renders, which relaunches it because every PAUSE
                    // line is eligible; in sequential mode the tap relaunches only the line whose
                    // index equals numEtape.
                    image.setImageDrawable(ContextCompat.getDrawable(activity, isLaunchSimultane ? R.drawable.refresh : R.drawable.error_64), R.color.red);
                    image.setOnClickListener(view1 -> {
                        line.state = MultiProcessLine.ProcessState.PAUSE;
                        notifyDataSetChanged();
                    });
                }
            }



            return v;
        }
    }
}
