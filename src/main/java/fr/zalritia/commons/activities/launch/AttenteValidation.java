/*
 * Builds the screen shown while the account email awaits validation, inside the caller's
 * container, and wires its buttons to LaunchManager. start stores the activity, manager and
 * callbacks, inflates the layout, fills the waiting text with the manager's email, then starts an
 * EmailChecker. The EmailChecker runs onTestFinished at once; onResume starts it again and onPause
 * stops it. The resend button and the cancel confirmation each show the loading view during their
 * LaunchManager request and report errors in a popup. Confirming the cancel asks the manager to
 * cancel the account and, on success, runs onAnnulerCreationCompte.
 */
package fr.zalritia.commons.activities.launch;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;

public class AttenteValidation implements OnBoardingActivityListener {

	private RoverCashProfile profile;
	private Activity activity;
	private ViewGroup viewContainer;

	private LaunchManager launchManager;
	private Runnable onAnnulerCreationCompte;

	/**
	 * layoutAttente and layoutAnnuler are shown one at a time; loading is made visible while a
	 * LaunchManager request is pending.
	 */
	private View layoutAttente, layoutAnnuler, loading;
	private EmailChecker checker;
	private Runnable onTestFinished;

	public OnBoardingActivityListener start(Activity activity, ViewGroup viewContainer, LaunchManager launchManager, Runnable onAnnulerCreationCompte, Runnable onTestFinished){
		profile = ProfileHolder.getInstance().getActiveProfile();
		this.activity = activity;
		this.launchManager = launchManager;
		this.viewContainer = viewContainer;
		this.onAnnulerCreationCompte = onAnnulerCreationCompte;
		this.onTestFinished = onTestFinished;

		// Inflated without attaching, so addView on the next line adds it exactly once while the
		// container still supplies layout parameters.
		View layout = activity.getLayoutInflater().inflate(R.layout.attente_validation, viewContainer, false);
		viewContainer.addView(layout);
		layoutAttente = layout.findViewById(R.id.layout_attente);
		layoutAnnuler = layout.findViewById(R.id.layout_annuler);
		loading = layout.findViewById(R.id.loading);

		TextView txt = layout.findViewById(R.id.txt_attente);
		// The email from launchManager.getEmail() is substituted into the string resource and the
		// result is parsed as HTML, so markup in the resource is rendered.
		txt.setText(Html.fromHtml(CommonsCore.getResourceString(activity, R.string.texte_attente, launchManager.getEmail())));

		View btnRenvoyer = layout.findViewById(R.id.btn_renvoyer_lien);
		btnRenvoyer.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
			@Override
			public void performClick(View view) {
				onClickRenvoyerLien();
			}
		});
		DisplayUtils.addRippleEffect(R.color.gris_clair, btnRenvoyer);

		TextView alreadyNext = layout.findViewById(R.id.txt_annuler);
		alreadyNext.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
			@Override
			public void performClick(View view) {
				onClickAnnuler();
			}
		});
		// OR-ing the underline flag keeps the paint flags already set on the view.
		alreadyNext.setPaintFlags(alreadyNext.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// The checker exists only after start has run, so onResume and onPause must not be called
		// before it.
		checker = new EmailChecker();
		checker.start();
		return this;
	}

	/**
	 * Shows the loading view before the request; both the success and error paths hide it again.
	 */
	private void onClickRenvoyerLien(){
		loading.setVisibility(View.VISIBLE);
		launchManager.renvoyerLien(activity, new LaunchManager.ResultListener() {
			@Override
			public void onSuccess() {
				loading.setVisibility(View.GONE);
				MessagePopupNice.show(activity, activity.getString(R.string.lien_sent_to_, launchManager.getEmail()));
			}

			@Override
			public void onError(String msg) {
				loading.setVisibility(View.GONE);
				MessagePopupNice.show(activity, msg);
			}
		});
	}

	/**
	 * Each call sets new click listeners on the same buttons, replacing earlier ones rather than
	 * stacking them.
	 */
	private void onClickAnnuler(){
		layoutAttente.setVisibility(View.GONE);
		layoutAnnuler.setVisibility(View.VISIBLE);

		TextView txt = viewContainer.findViewById(R.id.txt_confirm_annuler);
		txt.setText(Html.fromHtml(CommonsCore.getResourceString(activity, R.string.texte_confirmer_annuler, launchManager.getEmail())));

		View btnNon = viewContainer.findViewById(R.id.btn_non);
		btnNon.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
			@Override
			public void performClick(View view) {
				// Declining just swaps back to the waiting layout; no request is made.
				layoutAttente.setVisibility(View.VISIBLE);
				layoutAnnuler.setVisibility(View.GONE);
			}
		});
		DisplayUtils.addRippleEffect(R.color.gris_clair, btnNon);

		View btnOui = viewContainer.findViewById(R.id.btn_oui);
		btnOui.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
			@Override
			public void performClick(View view) {
				loading.setVisibility(View.VISIBLE);
				launchManager.annulerCreationCompte(activity, new LaunchManager.ResultListener() {
					@Override
					public void onSuccess() {
						loading.setVisibility(View.GONE);
						onAnnulerCreationCompte.run();
					}

					@Override
					public void onError(String msg) {
						loading.setVisibility(View.GONE);
						MessagePopupNice.show(activity, msg);
					}
				});
			}
		});
		DisplayUtils.addRippleEffect(btnOui);
	}

	@Override
	public void onResume() {
		checker.start();
	}

	@Override
	public void onPause() {
		checker.stop();
	}

	private class EmailChecker{

		private boolean running = false;

		private void start(){
			running = true;
			// Runs the callback synchronously on every start, including each onResume.
			onTestFinished.run();
		}

		private void stop(){
			running = false;
		}
	}

}
