/*
 * Shows a modal dialog in which the user draws a signature, then hands the resulting bitmap to an
 * OnSignatureValidated callback. show inflates a tablet or phone layout and wires the erase,
 * validate and close buttons. It can also embed a preview of the current order document. Back
 * presses and outside touches do not close the dialog. Validating closes it, shows a progress HUD
 * while the SignatureView produces its bitmap, and dismisses the HUD before calling back.
 */
package fr.zalritia.commons.popup.communication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.RCDocPreview;
import fr.zalritia.commons.graphics.view.SignatureView;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;

public class SignaturePopup {

	private final Activity activity;
	/**
	 * Created on the first show and then kept, so later show calls reuse the same dialog and only
	 * replace its content view.
	 */
	private AlertDialog alertDialog;
	/**
	 * Chooses between SignatureView.getBitmap and getBitmapNoAsync when the user validates the
	 * signature.
	 */
	private boolean aSync ;
	private boolean cancelable = true;
	private String title;

	private final OnSignatureValidated onSignatureValidated;

	/**
	 * Uses the delivery-validation signature string resource as the title.
	 */
	public SignaturePopup(Activity activity, boolean aSync, OnSignatureValidated onSignatureValidated) {
		this(activity, aSync, activity.getResources().getString(R.string.validation_livraison_signature), onSignatureValidated);
	}

	/**
	 * Defaults to asynchronous bitmap retrieval.
	 */
	public SignaturePopup(Activity activity, OnSignatureValidated onSignatureValidated) {
		this(activity, true, onSignatureValidated);
	}

	public SignaturePopup(Activity activity, boolean aSync, String title, OnSignatureValidated onSignatureValidated) {
		this.activity          = activity;
		this.aSync             = aSync;
		this.title = title;
		this.onSignatureValidated = onSignatureValidated;
	}

	/**
	 * Read only inside show, so it must be set before show to affect the close cross.
	 */
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void show() {
		LayoutInflater inflater = activity.getLayoutInflater();
		@SuppressLint("InflateParams") final View signaturePopup = inflater.inflate(CommonsCore.isTabMode() ? R.layout.signature_popup : R.layout.p_signature_popup, null, true);
		final SignatureView signatureView = signaturePopup.findViewById(R.id.signature_view);
		TextView title = signaturePopup.findViewById(R.id.txt_titre_popup);
		title.setText(this.title);

		signaturePopup.findViewById(R.id.signature_erase).setOnClickListener(v -> signatureView.ClearCanvas());

		// The dialog closes before the bitmap is requested. The HUD stays visible until the bitmap
		// callback fires, and the listener, if any, then receives the bitmap.
		signaturePopup.findViewById(R.id.signature_validate).setOnClickListener(v -> {
			alertDialog.dismiss();
			final LMBSVProgressHUD svProgressHUD = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.saving_signature));
			svProgressHUD.showInView();
			if(aSync){
				signatureView.getBitmap(bitmap -> {
					svProgressHUD.dismiss();
					if(onSignatureValidated != null) {
						onSignatureValidated.onSignatureValidated(bitmap);
					}
				});
			}else{
				signatureView.getBitmapNoAsync(bitmap -> {
					svProgressHUD.dismiss();
					if(onSignatureValidated != null) {
						onSignatureValidated.onSignatureValidated(bitmap);
					}
				});
			}

		});

		// Some layouts have no cross, hence the null check. When not cancelable the cross is
		// hidden, which leaves validation as the only way to close the dialog.
		View cross = signaturePopup.findViewById(R.id.cross);
		if(cross != null){
			if(cancelable){
				cross.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(onSignatureValidated != null){
							onSignatureValidated.onNotSigned();
						}
						alertDialog.dismiss();
					}
				});
			}else{
				cross.setVisibility(View.GONE);
			}
		}

		// Runs before the dialog is shown, so the widened container and the preview are part of
		// its first layout.
		hackIntersport(signaturePopup);

		if(alertDialog == null){
			alertDialog = new AlertDialog.Builder(activity).create();
		}

		alertDialog.setView(signaturePopup,0,0,0,0);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Acts only when an active LMB profile exists, the matching ConfigAPK flag is set, the layout
	 * has containerSignature and the current document is an LMBCommande. It then widens the
	 * container to 800 dp at full height and renders the order into contenuCommande using fixed
	 * preview settings.
	 */
	private void hackIntersport(View root) {

		RoverCashProfile activeProfile = ProfileHolder.getActive();
		if(activeProfile != null && activeProfile.isLMBProfile() && ConfigAPK.isIntersport()) {
			LMDocument doc = DocHolder.getInstance().getNonNullCurrentDoc();
			View containerSignature = root.findViewById(R.id.containerSignature);
			if (containerSignature != null && doc instanceof LMBCommande) {
					containerSignature.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.convertDpToPixelInt(800, activity), ViewGroup.LayoutParams.MATCH_PARENT));
					ViewGroup contenuCommande = containerSignature.findViewById(R.id.contenuCommande);
					contenuCommande.setVisibility(View.VISIBLE);
					RCDocPreview p = new RCDocPreview(activity, doc, contenuCommande);
					p.setLineLength(40);
					p.setWidth(390);
					p.setDefaultTextSize(14);
					p.setLayoutTicketPreviewID(R.layout.ticket_preview_commande_background);
					p.generatePreview(null);
			}
		}
	}

	/**
	 * onNotSigned has an empty default, so callers that only need the bitmap implement one method;
	 * only the close cross calls it.
	 */
	public interface OnSignatureValidated {
		void onSignatureValidated(Bitmap bitmap);

		default void onNotSigned() {
			//Default Implementation
		}
	}
}
