/*
 * Shows the progress of an archive upload by implementing the archive manager's sending callbacks.
 * Each callback posts its view changes through `runOnUiThread`, so they may be called from any
 * thread. The validate and close buttons stay hidden until `onSuccess` or an `onFail`, so the user
 * cannot dismiss the popup mid-upload. `show` keeps the screen on, and `onSuccess` clears that
 * flag.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.appHealth.archives.UploadArchiveError;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

public class PopUpUploadArchive extends MessagePopupNice implements AppArchiveManager.ArchiveSendingListener {

	public static PopUpUploadArchive open(Activity activity){
		return new PopUpUploadArchive(activity);
	}

	private ProgressBar progressBar;
	private TextView txtPercent;
	private Activity activity;

	public PopUpUploadArchive(Activity activity) {
		// The three strings fill the inherited title, message and button text.
		super(CommonsCore.getResourceString(activity, R.string.sauvegarde_en_cours)
				, CommonsCore.getResourceString(activity, R.string.deported_saves_save)
				, CommonsCore.getResourceString(activity, R.string.ok));
		this.activity = activity;
	}

	public void show(){
		// Shows the popup first, then sets the keep-screen-on window flag on the UI thread.
		show(activity);
		activity.runOnUiThread(() -> {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });
	}

	@Override
	public void addAdditionalContent(Context context) {
		// Hides both ways of closing; the result callbacks show validate again.
		validate.setVisibility(View.GONE);
		cross.setVisibility(View.GONE);

		// The progress bar and percentage text come from a separate layout added into the
		// inherited content area.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.popup_deported_save, null, false);
		progressBar = view.findViewById(R.id.deported_save_progres_bar);
		txtPercent = view.findViewById(R.id.deported_save_txt_percent);

		additionalContent.addView(view);
	}

	@Override
	public void onStart() {
		Log_Dev.sauvegarde.i(PopUpUploadArchive.class, "onStart");
		activity.runOnUiThread(() -> {
            text.setText(CommonsCore.getResourceString(activity, R.string.recuperation_donnees_encours));
        });
	}

	@Override
	public void onArchiveOk() {
		Log_Dev.sauvegarde.i(PopUpUploadArchive.class, "onArchiveOk");
		activity.runOnUiThread(() -> {
            text.setText(CommonsCore.getResourceString(activity, R.string.envoi_donnees));
        });
	}

	@Override
	public void onProgressUpload(long progress, long total) {
		Log_Dev.sauvegarde.i(PopUpUploadArchive.class, "onProgressUpload");
		BigDecimal percent = BigDecimal.ZERO;
		try{
			// Divides to 4 decimals rounding down, multiplies by 100, then keeps one decimal
			// rounding down. Example: 1 of 3 gives 0.3333, then 33.3300, then 33.3, shown as
			// "33.3%".
			percent = new BigDecimal(progress).divide(new BigDecimal(total), 4, BigDecimal.ROUND_FLOOR).multiply(new BigDecimal(100)).setScale(1, BigDecimal.ROUND_FLOOR);
		}catch (ArithmeticException arithmeticException){
			// total of zero: the percentage stays at zero
		}
		final BigDecimal percentFinal = percent;
		activity.runOnUiThread(() -> {
            // The bar uses the raw progress and total, while the text shows the computed
            // percentage.
            progressBar.setMax((int)total);
            progressBar.setProgress((int)progress);
            txtPercent.setText(GetterUtil.getString(percentFinal) + "%");
        });
	}

	@Override
	public void onSuccess() {
		Log_Dev.sauvegarde.i(PopUpUploadArchive.class, "onSuccess");
		activity.runOnUiThread(() -> {

            // Forces the display to a full 100% whatever the last progress call reported.
            txtPercent.setText("100%");
            progressBar.setMax(100);
            progressBar.setProgress(100);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            text.setText(CommonsCore.getResourceString(activity, R.string.deported_saves_end_saving));
            validate.setVisibility(View.VISIBLE);

        });
	}

	@Override
	public void onFail(ArchivesTables archivesTables, String error) {
		Log_Dev.sauvegarde.i(PopUpUploadArchive.class, "onFail1");
		final UploadArchiveError sendArchiveError = archivesTables.getError();
		activity.runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            text.setText("");
            text.append("\n" + CommonsCore.getResourceString(activity, R.string.error_occur));
            text.append("\n" + sendArchiveError.getDisplayMessage(activity) +
                    " (" + sendArchiveError.getCodeError() + " : " + error + ")");
            txtPercent.setVisibility(View.GONE);
            validate.setVisibility(View.VISIBLE);
        });
	}

	@Override
	public void onFail(ArchivesTables archivesTables, int errorRes) {
		Log_Dev.sauvegarde.i(PopUpUploadArchive.class, "onFail2");
		final UploadArchiveError sendArchiveError = archivesTables.getError();
		activity.runOnUiThread(() -> {
			progressBar.setVisibility(View.GONE);
			text.setText("");
			text.append("\n" + CommonsCore.getResourceString(activity, R.string.error_occur));
			text.append("\n" + sendArchiveError.getDisplayMessage(activity) +
					" (" + sendArchiveError.getCodeError() + activity.getResources().getString(errorRes) + ")");
			txtPercent.setVisibility(View.GONE);
			validate.setVisibility(View.VISIBLE);
		});
	}
}
