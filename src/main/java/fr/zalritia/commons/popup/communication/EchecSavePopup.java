/*
 * Shows a dialog after an archive upload fails, with the error text and a choice to retry or
 * cancel. The static show is the only entry point; it creates an instance holding the archive and
 * the caller's listener. Retry resends the archive file through the archive's own manager and
 * forwards the start, archive-ok, progress and success events to the caller's listener. A further
 * failure opens a new popup for the failed archive, so the user can retry again and again until
 * the upload succeeds or they cancel. Cancel only closes the dialog and does not notify the
 * listener.
 */
package fr.zalritia.commons.popup.communication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.appHealth.archives.UploadArchiveError;
import fr.zalritia.core.appHealth.archives.backup.Sauvegardes;
import fr.zalritia.core.logger.Log_Dev;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class EchecSavePopup<ARCHIVE extends ArchivesTables> {

	private ARCHIVE archive;
	private AppArchiveManager.ArchiveSendingListener<ARCHIVE> onResultSave;

	public static <ARCHIVE extends ArchivesTables> void show(final Activity act, final ARCHIVE archive,
															 AppArchiveManager.ArchiveSendingListener<ARCHIVE> onResultSave) {
		Log_Dev.sauvegarde.i(archive.getClass(), "show", "Affichage de la popup d'echec de sauvegarde");
		new EchecSavePopup<>(archive, onResultSave).show(act);
	}

	private EchecSavePopup(ARCHIVE archive, AppArchiveManager.ArchiveSendingListener<ARCHIVE> onResultSave) {
		this.onResultSave = onResultSave;
		this.archive = archive;
	}

	private void show(final Activity activity){
		Log_Dev.sauvegarde.i(EchecSavePopup.class, "show", "Affichage de la popup d'échec de sauvegarde");
		UploadArchiveError error = archive.getError();
		// A Sauvegardes archive with a login/password error gets an error log and no dialog, and
		// the listener is not called.
		if(archive instanceof Sauvegardes && UploadArchiveError.ERROR_LOGIN_MDP.equals(error)){
			Exception exception = new Exception("On aurait jamais du arriver ici");
			Log_Dev.sauvegarde.e(EchecSavePopup.class, "onErrorAccount", exception);
			return;
		}
		LayoutInflater layoutInflater = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View popup_echec_save = layoutInflater.inflate( R.layout.popup_echec_save,null);
		TextView message = (TextView) popup_echec_save.findViewById(R.id.echec_save_message);

		final Dialog dialog = DialogUtils.createAndShow(activity, popup_echec_save, false,false);


		// When the code is above zero, the text is a newline, the first line, another newline,
		// then the second line. Connection errors use the connexion strings; other errors put the
		// numeric code into the second line. A code of zero or below leaves the message empty, and
		// a null error keeps the layout's own text.
		if (error != null) {
			String errorMessage = "";
			if (error.getCodeError() > 0) {
				String firstLine;
				String secondLine;
				if (error.isConnexion()) {
					firstLine = CommonsCore.getResourceString(activity, R.string.sauvegarde_error_connexion);
					secondLine = CommonsCore.getResourceString(activity, R.string.sauvegarde_error_connexion_2);
				} else {
					firstLine = CommonsCore.getResourceString(activity, R.string.sauvegarde_error_autre);
					secondLine = CommonsCore.getResourceString(activity, R.string.sauvegarde_error_autre_2,
							error.getCodeError());
				}

				errorMessage += "\n";
				errorMessage += firstLine;
				errorMessage += "\n";
				errorMessage += secondLine;
			}
			message.setText(errorMessage);
		}

		// The message view is made visible only when it has text; otherwise it keeps its
		// visibility from the layout.
		if (!StringUtils.isEmpty(message.getText())) {
			message.setVisibility(View.VISIBLE);
		}

		View btnOK = popup_echec_save.findViewById(R.id.echec_save_retry);
		View btnCancel = popup_echec_save.findViewById(R.id.echec_save_cancel);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log_Dev.sauvegarde.i(archive.getClass(), "btnRetry.onClick", "Nouvelle tentative d'envoi de sauvegarde demandé par l'utilisateur");
				// The popup closes before the resend starts.
				dialog.dismiss();
				archive.getArchiveManager().sendArchive(archive, new File(archive.getPath()), new AppArchiveManager.ArchiveSendingListener<ARCHIVE>() {
					@Override
					public void onStart() {
						Log_Dev.sauvegarde.i(archive.getClass(), "btnRetry#onStart", "Debut de l'envoi de la sauvegarde");
						onResultSave.onStart();
					}

					@Override
					public void onArchiveOk() {
						onResultSave.onArchiveOk();
					}

					@Override
					public void onProgressUpload(long progress, long size) {
						onResultSave.onProgressUpload(progress,size);
					}

					@Override
					public void onSuccess() {
						Log_Dev.sauvegarde.i(archive.getClass(), "btnRetry#onSuccess", "Succès de l'envoi de la sauvegarde");
						// runOnUiThread makes the dismissal run on the UI thread whichever thread
						// calls onSuccess, and the isShowing check avoids dismissing a dialog that
						// is already closed.
						activity.runOnUiThread(() -> {
							if(dialog.isShowing()){
								dialog.dismiss();
							}
						});
						onResultSave.onSuccess();
					}

					@Override
					public void onFail(ARCHIVE failedArchive, String message) {
						Log_Dev.sauvegarde.w(archive.getClass(), "btnRetry#onFail", "Echec de l'envoi de la sauvegarde");
						EchecSavePopup.show(activity, failedArchive, onResultSave);
					}

					@Override
					public void onFail(ARCHIVE failedArchive, int codeErreur) {
						Log_Dev.sauvegarde.w(archive.getClass(), "btnRetry#onFail", "Echec de l'envoi de la sauvegarde");
						EchecSavePopup.show(activity, failedArchive, onResultSave);
					}
				}, null);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
