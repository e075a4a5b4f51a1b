/*
 * Builds the cash-drawer deposit and withdrawal screens of a MultiScreenActivity and submits what
 * the user entered. The base screen shows one pane per payment type in a container. Each pane's
 * ControleReglementType is added to a shared ControleDeCaisse whenever the pane is left or
 * validated. validateOperationCaisse then sends that ControleDeCaisse, with the chosen operation
 * subtype and its Infos, to OperationsDeCaisse.validateOperationInThread, inserts and optionally
 * prints the resulting moves, and shows a closing popup. Withdrawals first open
 * PopupChoixTypePrelevement, where the subtype and its details are chosen. The base layout is
 * built only after that popup is validated or auto-dismissed. A withdrawal transfer between
 * drawers gets payment-type tabs plus a SyntheseScreen tab that performs validation.
 */
package fr.zalritia.commons.activities.caisse.componants;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.commons.activities.ScreenActivity;
import fr.zalritia.commons.activities.caisse.componants.cheques.BaseChequeScreen;
import fr.zalritia.commons.activities.caisse.views.ControleView;
import fr.zalritia.commons.activities.caisse.views.SousPrelevementView;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.componants.ToggleButonRC;
import fr.zalritia.commons.graphics.spinners.SimpleSpinnerAdapter;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.ValidationPopup;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.terminal.MultiProcessPopup;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.caisse.CaisseReglementDeviseTotal;
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.caisse.ControleOperateurReglement;
import fr.zalritia.core.caisse.ControleReglementType;
import fr.zalritia.core.caisse.OperationsDeCaisse;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseOperation;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.wrappers.RCCaisseMovesWrapper;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils.JSONUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base screen: operationType picks the layout path in initHeader and initView.
 * tiroirCaisseOperationType and its Infos are set by a subclass or by the cash pane before
 * validateOperationCaisse reads them.
 */
public abstract class OperationDeCaisseScreen extends ScreenActivity<MultiScreenActivity> {

	/**
	 * Posted to the UI thread by finish(), which the validation popup triggers when it ends; when
	 * null, finishing does nothing.
	 */
	protected Runnable onFinished;
	protected ViewGroup container;
	/**
	 * initHeader compares this against prelevement_transfert_caisse, so a withdrawal must have it
	 * set before the base initContent runs, as PrelevementScreen does.
	 */
	protected TiroirCaisseOperation.TiroirCaisseOperationType	 tiroirCaisseOperationType;
	/**
	 * Starts empty and may be swapped wholesale for the Infos object of the popup or of the cash
	 * view.
	 */
	protected TiroirCaisseOperation.TiroirCaisseOperationType.Infos tiroirCaisseOperationInfos = new TiroirCaisseOperation.TiroirCaisseOperationType.Infos();
	/**
	 * Every header tab, summary tab included; each tab's click wrapper deselects all of them
	 * before running its own action.
	 */
	protected List<BoutonOperationDeCaisse> boutons = new ArrayList<>();
	/**
	 * Pane currently in the container. saveCurrentControle reads it before it is replaced, and it
	 * is set to null while the summary is shown so the summary adds no control.
	 */
	protected ReglementTypeScreen currentContent;
	/**
	 * Cache of panes per payment kind, so returning to a tab shows the same pane with its entered
	 * values instead of a fresh one.
	 */
	protected Map<ReglementsTypes, ReglementTypeScreen> contentByType = new HashMap<>();
	/**
	 * Copied from the cash view or the summary toggle just before validation; decides whether the
	 * first move's report is queued for printing.
	 */
	private boolean imprimerRapport = false;
	protected OperationsDeCaisse.OperationType operationType;
	protected LMBVendeur currentVendeur;
	/**
	 * Not read here except to be passed unchanged to each RCCaisseMovesWrapper during validation.
	 */
	protected List<CaisseReglementDeviseTotal> totalDevisesMoves;
	/**
	 * Accumulates one control per visited pane through addControle; the summary lists them and
	 * validation submits them.
	 */
	protected ControleDeCaisse controleDeCaisse;

	/**
	 * Only stores its arguments; views are built later when initContent runs.
	 */
	public OperationDeCaisseScreen(MultiScreenActivity multiScreenActivity, OperationsDeCaisse.OperationType operationType, LMBVendeur currentVendeur, List<CaisseReglementDeviseTotal> totalDevisesMoves, ControleDeCaisse controleDeCaisse) {
		super(multiScreenActivity);
		this.operationType = operationType;
		this.currentVendeur = currentVendeur;
		this.totalDevisesMoves = totalDevisesMoves;
		this.controleDeCaisse = controleDeCaisse;
	}

	public void setOnFinished(Runnable onFinished) {
		this.onFinished = onFinished;
	}

	@Override
	protected int getResLayoutId() {
		return R.layout.apport_prelevement_activity;
	}

	@Override
	public String getTitle() {
		return getString(operationType.resId).toUpperCase();
	}

	@Override
	protected void initContent(View v) {
		initHeader();
		initView();
	}

	/**
	 * Three paths. A withdrawal transfer between drawers gets a header of tabs. Any other
	 * withdrawal hides the header and shows only the cash pane. Deposits and corrections hide the
	 * header, and initView adds content for deposits.
	 */
	protected void initHeader() {
		container = (ViewGroup) findViewById(R.id.layoutContainer);
		ViewGroup header = (ViewGroup) findViewById(R.id.header);
		if (operationType == OperationsDeCaisse.OperationType.prelevement) {
				if (tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_transfert_caisse) {
					findViewById(R.id.layoutHeader).setVisibility(View.VISIBLE);
					header.removeAllViews();
					// One tab per active incoming payment type that resolves to a ReglementType
					// and for which hasContent is true. For example, active incoming cash and
					// incoming check types give two tabs, while an unsupported type is skipped.
					for (Long reglementTypeID : ReglementType.getEntrantsActifID()) {
						ReglementType reglementType = ReglementType.get(reglementTypeID);
						if (reglementType != null) {
							BoutonReglementType bouton = new BoutonReglementType(reglementType);
							if (bouton.hasContent()) {
								bouton.initView();
								header.addView(bouton.getView());
								boutons.add(bouton);
							}
						}
					}
					// The first tab collected is opened straight away so the container is never
					// left empty when the screen appears.
					BoutonOperationDeCaisse boutonFirst = boutons.get(0);
					if (boutonFirst instanceof BoutonReglementType) {
						updateContent((BoutonReglementType) boutonFirst);
					}
					// The summary tab is added after all payment tabs, so it is always last in the
					// header.
					final BoutonOperationDeCaisse boutonSyntheseControleCaisse = new BoutonOperationDeCaisse(getActivity().getString(R.string.synthese).toUpperCase());
					boutonSyntheseControleCaisse.initView();
					boutonSyntheseControleCaisse.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
						@Override
						public void performClick(View v) {
							// The visible pane's control is saved before currentContent is
							// cleared, so the summary built next includes it, and a later
							// setContent does not add it again.
							saveCurrentControle();
							currentContent = null;
							container.removeAllViews();
							// A new SyntheseScreen is built on each click from the current
							// controls. Its validate hook copies the print toggle into
							// imprimerRapport and then runs validateOperationCaisse.
							SyntheseScreen syntheseScreen = new SyntheseScreen(getActivity(), controleDeCaisse) {
								@Override
								protected void onClickValider() {
									imprimerRapport = getImprimerRapport();
									validateOperationCaisse();
								}
							};
							container.addView(syntheseScreen.getView());
							// Selecting here works because the click wrapper has already
							// deselected every tab.
							boutonSyntheseControleCaisse.setSelected(true);
						}
					});
					header.addView(boutonSyntheseControleCaisse.getView());
					boutons.add(boutonSyntheseControleCaisse);
				} else {
					// Other withdrawal subtypes have no per-type tabs; only the cash pane is
					// shown.
					findViewById(R.id.layoutHeader).setVisibility(View.GONE);
					setContent(createEspecesContent());
				}
		} else {
			// For deposits, initView sets the cash pane; for a correction, neither method sets any
			// content.
			findViewById(R.id.layoutHeader).setVisibility(View.GONE);
		}
	}


	/**
	 * Only deposits get content here; withdrawals received theirs in initHeader.
	 */
	protected void initView() {
		if (operationType == OperationsDeCaisse.OperationType.apport) {
			setContent(createEspecesContent());
		}
	}




	/**
	 * When MonnayeurModel.get() returns null, a ControleEspecesScreen is used; otherwise a
	 * MonnayeurOperationsScreen built with this screen, the seller and the operation type.
	 */
	private ReglementTypeScreen createEspecesContent() {
		return MonnayeurModel.get() == null ? new ControleEspecesScreen() : new MonnayeurOperationsScreen(this, this.currentVendeur, this.operationType);
	}

	private ReglementTypeScreen createChequesContent(long reglementTypeID, BaseChequeScreen.ChequeType controleType) {
		return new PrelevementChequeScreen(getLayoutInflater(), reglementTypeID, controleType);
	}

	/**
	 * The outgoing pane's control is saved before the swap. Going from tab A to tab B therefore
	 * adds A's control to controleDeCaisse.
	 */
	protected void setContent(ReglementTypeScreen content) {
		saveCurrentControle();
		this.currentContent = content;
		container.removeAllViews();
		container.addView(content.getView());
	}

	/**
	 * Runs onFinished through runOnUiThread, so it can be called from the popup's end callback
	 * whatever thread that is on.
	 */
	public void finish() {
		if (onFinished != null) {
			getActivity().runOnUiThread(onFinished);
		}
	}

	/**
	 * Adds nothing while no pane is shown, which is the case at start and while the summary is
	 * visible.
	 */
	protected void saveCurrentControle() {
		if (currentContent != null) {
			controleDeCaisse.addControle(currentContent.getControle());
		}
	}

	/**
	 * Marks the tab as selected, then shows its cached pane or builds one through createContent.
	 */
	private void updateContent(BoutonReglementType bouton) {
		bouton.setSelected(true);
		ReglementTypeScreen content = bouton.createContent();
		setContent(content);
	}

	public void setImprimeRapport(boolean imprimeRapport) {
		imprimerRapport = imprimeRapport;
	}

	protected boolean imprimerRapport() {
		return imprimerRapport;
	}

	/**
	 * Hides the keyboard and shows a progress HUD. It then builds a Classic process from the
	 * operation type, subtype and Infos, and hands it with controleDeCaisse to
	 * validateOperationInThread. The result arrives in onSuccess or onError.
	 */
	protected void validateOperationCaisse() {
		KeyboardUtils.hideKeyboard(getActivity());
		final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(getActivity()).showInView(400);

		OperationsDeCaisse.ValidateOperationProcess.Classic validateOperationProcess = new OperationsDeCaisse.ValidateOperationProcess.Classic(operationType, tiroirCaisseOperationType, tiroirCaisseOperationInfos);
		OperationsDeCaisse.validateOperationInThread(validateOperationProcess, controleDeCaisse, new OperationsDeCaisse.ValidateOperationProcess.IValidateOperationProcess() {
			@Override
			public void onSuccess(OperationsDeCaisse.ResultValidateProcess res) {
				progressHUD.dismiss();
				List<TiroirCaisseMove> moves = res.moves;

				// True only when the result carries at least one move.
				boolean todoRegVerse = moves != null && res.moves.size() > 0;
				// For a deposit or withdrawal, a result with no moves shows a warning (a deposit
				// message or a withdrawal message) and the screen stays open. A correction goes on
				// even with zero moves.
				if (operationType != OperationsDeCaisse.OperationType.correction && !todoRegVerse) {
					new MessagePopupNice(CommonsCore.getResourceString(getActivity(),
							operationType == OperationsDeCaisse.OperationType.apport ? R.string.impossible_valider_apport : R.string.impossible_valider_prelevement),
							CommonsCore.getResourceString(getActivity(), R.string.warning)).show(getActivity());
				}else {
					if (todoRegVerse) {
						// Each move is wrapped with the full move list and the move itself, then
						// inserted. Only the first (i == 0) is queued for printing when
						// imprimerRapport is set: three moves give three inserts and at most one
						// queued report.
						for (int i = 0; i < res.moves.size(); i++) {
							RCCaisseMovesWrapper caisseMovesWrapper = new RCCaisseMovesWrapper(controleDeCaisse, operationType, tiroirCaisseOperationType, tiroirCaisseOperationInfos, totalDevisesMoves, res.moves, res.moves.get(i));
							if (imprimerRapport() && i == 0) {
								RCSinglePrinterManager.Queue(caisseMovesWrapper);
							}
							caisseMovesWrapper.insert();
						}

					}
					// Printing starts only after every move has been inserted and queued.
					RCSinglePrinterManager.Print();
					// The popup is built here but shown through runOnUiThread; when it ends,
					// finish() closes the screen through onFinished.
					final ValidationPopup popup = new ValidationPopup(getActivity(), res.getMessage(getActivity()));
					popup.setOnEnd(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							popup.show();
						}
					});
				}
			}

			@Override
			public void onError(OperationsDeCaisse.ResultValidateProcess res) {
				// Replaces the generic error title with one for the current operation type; the
				// message text comes from the result.
				progressHUD.dismiss();
				int messageId = R.string.error_operation_caisse;
				switch (operationType){
					case prelevement -> messageId = R.string.impossible_acceder_prelevement_fond;
					case apport -> messageId = R.string.impossible_acceder_apport_fond;
					case correction -> messageId = R.string.impossible_acceder_correction_caisse;
				}
				MessagePopupNice.show(getActivity(), res.getMessage(getActivity()), getActivity().getString(messageId));
			}
		});
	}

	/**
	 * Pane contract: a subclass sets view, and getControle returns the pane's current control each
	 * time the pane is left or validated.
	 */
	public static abstract class ReglementTypeScreen {

		protected View view;
		protected LayoutInflater inflater;

		public ReglementTypeScreen(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public View getView() {
			return view;
		}

		public abstract ControleReglementType getControle();
	}

	/**
	 * Header tab. initView must run first, because setSelected, setOnClickListener and getView use
	 * the views it sets.
	 */
	private class BoutonOperationDeCaisse {

		private String label;
		private View view;
		private TextView txtLabel;
		private View underline;

		protected BoutonOperationDeCaisse(String label) {
			this.label = label;
		}

		protected void initView() {
			view = getLayoutInflater().inflate(R.layout.bouton_controle_reglement_type, null);
			// The content description is derived from the label, so each tab gets a distinct,
			// stable description.
			String formattedLink = "bouton_header_" + DisplayUtils.formatStrToContentDescription(label);
			view.setContentDescription(formattedLink);
			txtLabel = (TextView) view.findViewById(R.id.txt);
			txtLabel.setText(label);
			underline = view.findViewById(R.id.underline);
			DisplayUtils.addRippleEffect(view);
		}

		/**
		 * A selected tab is bold with its underline shown. An unselected tab hides the underline
		 * as INVISIBLE, which keeps its space so the tab does not shift.
		 */
		protected void setSelected(boolean select) {
			txtLabel.setTypeface(txtLabel.getTypeface(), select ? Typeface.BOLD : Typeface.NORMAL);
			underline.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
		}

		/**
		 * Every click first deselects all tabs in boutons, so the given listener only has to
		 * select its own tab.
		 */
		public void setOnClickListener(final PerformedClickListener listener) {
			view.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
				@Override
				public void performClick(View v) {
					for (BoutonOperationDeCaisse bouton : boutons) {
						bouton.setSelected(false);
					}
					listener.performClick(v);
				}
			});
		}

		public View getView() {
			return view;
		}
	}

	/**
	 * Tab bound to one ReglementType; its click opens that type's pane through updateContent.
	 */
	private class BoutonReglementType extends BoutonOperationDeCaisse {

		private ReglementType type;

		private BoutonReglementType(ReglementType type) {
			super(type.getLibelle());
			this.type = type;
		}

		@Override
		protected void initView() {
			super.initView();
			setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
				@Override
				public void performClick(View v) {
					updateContent(BoutonReglementType.this);
				}
			});
		}

		/**
		 * Must list the same ReglementsTypes that createContent builds panes for, since only tabs
		 * passing this check are created.
		 */
		private boolean hasContent() {
			ReglementsTypes rt = type.getReglementTypes();
			switch (rt) {
				case esp_entrant:
				case chq_entrant:
				case tr_entrant:
				case tr:
				case tv:
				case tv_entrant:
				case kdo_chq_entrant:
					return true;
				default:
					return false;
			}
		}

		/**
		 * Panes are cached per ReglementsTypes value. For example, chq_entrant and tv both build
		 * BANCAIRE cheque panes but are stored under separate keys. hasContent keeps unlisted
		 * types from reaching this method.
		 */
		private ReglementTypeScreen createContent() {
			ReglementsTypes rt = type.getReglementTypes();
			if(contentByType.containsKey(rt)){
				return contentByType.get(rt);
			}
			ReglementTypeScreen content = null;
			switch (rt) {
				case esp_entrant:
					content = createEspecesContent();
					break;
				case chq_entrant:
				case tv:
				case tv_entrant:
					content = createChequesContent(type.getKeyValue(), BaseChequeScreen.ChequeType.BANCAIRE);
					break;
				case kdo_chq_entrant:
					content = createChequesContent(type.getKeyValue(), BaseChequeScreen.ChequeType.CADEAU);
					break;
				case tr_entrant:
				case tr:
					content = createChequesContent(type.getKeyValue(), BaseChequeScreen.ChequeType.RESTAURANT);
					break;
				default:
					break;
			}
			contentByType.put(rt, content);
			return content;
		}

	}

	/**
	 * Cash pane wrapping a Tmp_ApportEspecesView; its validate callback starts the whole
	 * validation in the flows that show only cash.
	 */
	private class ControleEspecesScreen extends ReglementTypeScreen {

		/**
		 * Field initializers run before the constructor body, so the view already exists when the
		 * constructor assigns it. On validate, a deposit takes its subtype and Infos from the
		 * view; the control is then added, the print flag copied, and validation started.
		 */
		private Tmp_ApportEspecesView controleEspecesView = new Tmp_ApportEspecesView(getActivity(), new Tmp_ControleEspecesView.ControleEspecesListener() {
			@Override
			public void onUpdated() {
			}

			@Override
			public void onValidate(ControleReglementType controleReglementType) {
				if (operationType == OperationsDeCaisse.OperationType.apport) {
					tiroirCaisseOperationType = controleEspecesView.getTiroirCaisseOperationType();
					tiroirCaisseOperationInfos = controleEspecesView.getTiroirCaisseOperationInfos();
				}
				controleDeCaisse.addControle(controleReglementType);
				imprimerRapport = controleEspecesView.getImprimerRapport();
				validateOperationCaisse();
			}
		});

		/**
		 * Builds with the activity's inflater and gives the view the shared controleDeCaisse plus
		 * the current subtype, operation type and seller.
		 */
		private ControleEspecesScreen() {
			super(multiScreenActivity.getLayoutInflater());
			view = controleEspecesView;
			controleEspecesView.setControleDeCaisse(controleDeCaisse);
			controleEspecesView.setOperationType(tiroirCaisseOperationType, operationType, currentVendeur);
		}

		@Override
		public ControleReglementType getControle() {
			return controleEspecesView.getControle();
		}
	}

	/**
	 * Cheque pane for withdrawals: hides the title and the theoretical block, and relabels the
	 * amount field as the amount withdrawn.
	 */
	public static class PrelevementChequeScreen extends BaseChequeScreen {
		public PrelevementChequeScreen(LayoutInflater inflater, long reglementTypeID, ChequeType controleType) {
			super(inflater, reglementTypeID, controleType);
			view.findViewById(R.id.txtTitre).setVisibility(View.GONE);
			view.findViewById(R.id.layoutTheorique).setVisibility(View.GONE);
			txtTitreMontantControle.setText(CommonsCore.getResourceString(txtTitreMontantControle.getContext(), R.string.montant_preleve));
		}
	}

	/**
	 * Chooser for the deposit or withdrawal subtype. A spinner selection sets
	 * tiroirCaisseOperationType and adjusts the inputs, text watchers write into the Infos, and
	 * callers read both through getType and getInfos.
	 */
	public static class ViewChoixTypeApportPrelevement {

		/**
		 * With this flag false, as initialized, no web call is made, and the transfer subtypes
		 * take the drawer ID from TerminalCaisseHolder. With it true, drawers or transfers are
		 * loaded from the web service into spinnerTransfertCaisse.
		 */
		private static boolean AVANT_RETRO_PEDALAGE_TRANSFERT_DE_CAISSE = false;

		protected View view;
		protected TiroirCaisseOperation.TiroirCaisseOperationType tiroirCaisseOperationType;
		protected TiroirCaisseOperation.TiroirCaisseOperationType.Infos tiroirCaisseOperationInfos = new TiroirCaisseOperation.TiroirCaisseOperationType.Infos();
		private TypeSpinnerAdapter spinnerAdapter;
		private Spinner spinnerTransfertCaisse;
		private SimpleSpinnerAdapter adapterTransfertCaisse;
		/**
		 * Spinner fires onItemSelected for its initial selection; this flag skips logging that
		 * first call, so only later selections are logged.
		 */
		private boolean firstTimeSpinner = true;
		/**
		 * Starts equal to the flag and turns false once a web list with data arrives; isEnabled
		 * reads it.
		 */
		private boolean modeDegrade = AVANT_RETRO_PEDALAGE_TRANSFERT_DE_CAISSE;
		private OnSelectedApportCaisse onSelectedApportCaisse;


		/**
		 * Static factory that returns only the view; the chooser instance stays reachable through
		 * its listeners.
		 */
		public static View create(final Context activity, final OperationsDeCaisse.OperationType operationType, LMBVendeur vendeur) {
			ViewChoixTypeApportPrelevement viewChoiceType = new ViewChoixTypeApportPrelevement();
			return viewChoiceType.createView(activity, operationType, vendeur);
		}

		/**
		 * Subtypes come from getTypesClassic for a deposit or a withdrawal and the current seller.
		 * With an empty list the view is set to GONE and nothing else is built, and
		 * PopupChoixTypePrelevement checks for that.
		 */
		protected View createView(final Context activity, final OperationsDeCaisse.OperationType operationType, LMBVendeur vendeurCourant) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			view = inflater.inflate(getLayoutID(), null, false);
			final List<TiroirCaisseOperation.TiroirCaisseOperationType> types = TiroirCaisseOperation.TiroirCaisseOperationType.getTypesClassic(operationType == OperationsDeCaisse.OperationType.apport, vendeurCourant);
			if (types.isEmpty()) {
				view.setVisibility(View.GONE);
			} else {
				((TextView) view.findViewById(R.id.titre_type)).setText(operationType == OperationsDeCaisse.OperationType.apport ? R.string.type_apport : R.string.type_prelevement);


				/*************************** SPINNER CAISSES ***************************/
				spinnerTransfertCaisse = view.findViewById(R.id.spinnerTransfertCaisse);
				// The drawer spinner starts with a single blank item, dimmed and disabled, until a
				// web response fills it.
				List<String> emptyList = Arrays.asList("");
				adapterTransfertCaisse = new SimpleSpinnerAdapter(inflater, spinnerTransfertCaisse, emptyList);
				adapterTransfertCaisse.setBaseLayoutID(R.layout.simple_spinner_base_phone);
				adapterTransfertCaisse.setPopupBackgroundID(R.drawable.dr_transparent_contour_rounded_grey_5_background_white);
				adapterTransfertCaisse.build();
				spinnerTransfertCaisse.setAlpha(0.3f);
				spinnerTransfertCaisse.setEnabled(false);
				spinnerTransfertCaisse.setClickable(false);


				/*************************** SPINNER TYPES ***************************/
				final Spinner spinner = (Spinner) view.findViewById(R.id.spinnerTypeApportPrelevement);
				spinner.setContentDescription("spinner_type");
				spinnerAdapter = new TypeSpinnerAdapter(inflater, spinner, types);
				spinnerAdapter.setBaseLayoutID(R.layout.simple_spinner_base_phone);
				spinnerAdapter.setPopupBackgroundID(R.drawable.dr_transparent_contour_rounded_grey_5_background_white);
				spinnerAdapter.build();
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
						if (!firstTimeSpinner) {
							Log_User.logClick(Log_User.Element.CAISSE_CHOOSE_APPORT_TYPE, types.get(position).getLibelle(activity));
						} else {
							firstTimeSpinner = false;
						}

						// Each selection resets the subtype and the input setup through
						// onTypeSelected.
						onTypeSelected(types.get(position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});

				// Applied directly, so getType returns a subtype as soon as createView returns,
				// before any spinner callback.
				onTypeSelected(types.get(0));

				/*************************** EDIT TEXT ***************************/

				final TextView txtInput = (TextView) view.findViewById(R.id.txtInputApportPrelevement);
				final TextView txtInputReference = (TextView) view.findViewById(R.id.txtInputApportPrelevementReference);
				// One watcher serves both fields and re-reads both on every change. A purchase
				// withdrawal stores the name and the reference; every other subtype stores the
				// name only, under the current subtype.
				SimpleTextWatcher changeFocusAccordingTextWatcher = new SimpleTextWatcher() {
					@Override
					public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
						String regVerseName = txtInput.getText().toString();
						if (tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_achat) {
							String reference = txtInputReference.getText().toString();
							tiroirCaisseOperationInfos.addTo(tiroirCaisseOperationType, regVerseName, reference);
						} else {
							tiroirCaisseOperationInfos.addTo(tiroirCaisseOperationType, regVerseName);
						}
					}
				};
				txtInput.addTextChangedListener(changeFocusAccordingTextWatcher);
				txtInputReference.addTextChangedListener(changeFocusAccordingTextWatcher);


				// Web lookups run only with the flag set: deposits list pending transfers,
				// withdrawals list drawers.
				if (AVANT_RETRO_PEDALAGE_TRANSFERT_DE_CAISSE) {
					/*************************** APPEL WS CAISSES ***************************/

					if (operationType == OperationsDeCaisse.OperationType.apport) {
						getCaissesForApport();
					} else if (operationType == OperationsDeCaisse.OperationType.prelevement) {
						getCaissesForPrelevement();
					}
				}
			}

			return view;
		}

		/**
		 * Picks the tablet or phone layout; the popup subclass overrides this with its own pair.
		 */
		protected int getLayoutID(){
			return CommonsCore.isTabMode() ? R.layout.view_choix_type_apport_prelevement : R.layout.p_view_choix_type_apport_prelevement;
		}

		public void setOnSelectedApportCaisse(OnSelectedApportCaisse apportCaisse) {
			this.onSelectedApportCaisse = apportCaisse;
		}

		public TiroirCaisseOperation.TiroirCaisseOperationType getType() {
			return tiroirCaisseOperationType;
		}

		public TiroirCaisseOperation.TiroirCaisseOperationType.Infos getInfos() {
			return tiroirCaisseOperationInfos;
		}

		/**
		 * Sets the subtype, then adapts the view to it. A drawer label shows the origin drawer for
		 * transfer deposits or the destination for transfer withdrawals, when TerminalCaisseHolder
		 * has a non-blank name; otherwise the label is hidden.
		 */
		private void onTypeSelected(TiroirCaisseOperation.TiroirCaisseOperationType type) {
			tiroirCaisseOperationType = type;

			String label = "";
			TerminalCaisseHolder.getInstance().getTiroirCaisse().getLib();
			if (type == TiroirCaisseOperation.TiroirCaisseOperationType.apport_transfert_caisse) {
				String libCaisseProvenance = TerminalCaisseHolder.getInstance().getTiroirCaisse().getLibCaisseApportProvenance();
				if (StringUtils.isNotBlank(libCaisseProvenance)) {
					label = CommonsCore.getResourceString(view.getContext(), fr.zalritia.core.R.string.provenance_value, libCaisseProvenance);
				}
			} else if (type == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_transfert_caisse) {
				String libCaisseDestination = TerminalCaisseHolder.getInstance().getTiroirCaisse().getLibCaissePrelevementDestination();
				if (StringUtils.isNotBlank(libCaisseDestination)) {
					label = CommonsCore.getResourceString(view.getContext(), fr.zalritia.core.R.string.destinataire_value, libCaisseDestination);
				}
			}
			TextView txtLabelCaisse = ((TextView) view.findViewById(R.id.txt_label_caisse));
			if (label.isEmpty()) {
				txtLabelCaisse.setVisibility(View.GONE);
			} else {
				txtLabelCaisse.setText(label);
			}

			TextView txtInputApportPrelevement = ((TextView) view.findViewById(R.id.txtInputApportPrelevement));

			// The flag block below sets the final visibility of the drawer spinner.
			view.findViewById(R.id.spinnerTransfertCaisse).setVisibility(type == TiroirCaisseOperation.TiroirCaisseOperationType.apport_transfert_caisse || type == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_transfert_caisse ? View.VISIBLE : View.GONE);
			View scanButton = view.findViewById(R.id.btnScan);
			scanButton.setVisibility(type == TiroirCaisseOperation.TiroirCaisseOperationType.apport_transfert_caisse ? View.GONE : View.GONE);

			// The main input is re-enabled. It is hidden for both transfer subtypes and shown
			// otherwise, and the reference field appears only for purchase withdrawals.
			txtInputApportPrelevement.setAlpha(1f);
			txtInputApportPrelevement.setEnabled(true);
			txtInputApportPrelevement.setVisibility(type == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_transfert_caisse || type == TiroirCaisseOperation.TiroirCaisseOperationType.apport_transfert_caisse ? View.GONE : View.VISIBLE);
			view.findViewById(R.id.txtInputApportPrelevementReference).setVisibility(type == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_achat ? View.VISIBLE : View.GONE);

			// Hints are set for the listed subtypes only; any other subtype keeps the hint already
			// on the field.
			if (type == TiroirCaisseOperation.TiroirCaisseOperationType.apport_retrait_bancaire) {
				txtInputApportPrelevement.setHint(R.string.reference_retrait);
			}

			if (type == TiroirCaisseOperation.TiroirCaisseOperationType.apport_externe || type == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_externe) {
				txtInputApportPrelevement.setHint(R.string.commentaire);
			}

			if (type == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_remise_bancaire) {
				txtInputApportPrelevement.setHint(R.string.reference_remise);
			}

			if (type == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_achat) {
				txtInputApportPrelevement.setHint(R.string.fournisseur);
			}

			if (AVANT_RETRO_PEDALAGE_TRANSFERT_DE_CAISSE) {
				boolean visibiliteSpinnerCaisse = type == TiroirCaisseOperation.TiroirCaisseOperationType.apport_transfert_caisse || type == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_transfert_caisse;
				view.findViewById(R.id.spinnerTransfertCaisse).setVisibility(visibiliteSpinnerCaisse ? View.VISIBLE : View.GONE);
			} else {


				view.findViewById(R.id.spinnerTransfertCaisse).setVisibility(View.GONE);
				// -1 stands for no drawer. For transfer subtypes an ID is read from
				// TerminalCaisseHolder, and only a non-negative ID is stored as text in the Infos.
				long idCaisse = -1;
				if (type == TiroirCaisseOperation.TiroirCaisseOperationType.apport_transfert_caisse) {
					idCaisse = TerminalCaisseHolder.getInstance().getTiroirCaisse().getTiroirCaisseApportID();
				}
				if (type == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_transfert_caisse) {
					idCaisse = TerminalCaisseHolder.getInstance().getTiroirCaisse().getTiroirCaisseApportID();
				}
				if (idCaisse >= 0) {
					tiroirCaisseOperationInfos.addTo(tiroirCaisseOperationType, String.valueOf(idCaisse));
				}
			}

		}

		/**
		 * Runs only under an LMB profile. It GETs CAISSE/transferts and, on a non-empty data
		 * array, fills the drawer spinner with a placeholder and then one "code - amount" item per
		 * transfer. A failed list call leaves the spinner disabled.
		 */
		private void getCaissesForApport() {
			Context context = view.getContext();

			if (RoverCashProfile.getActiveProfile().isLMBProfile()) {
				String url = ApiUtil.APIs.CAISSE + "/transferts";
				LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, url,
						new httpResponseListenerNew() {
							@Override
							public void onFailed(int code, String message) {

							}

							@Override
							public void onSuccess(HttpResponseNew response) {
								onResponse(response.body);
							}

							private void onResponse(JSONObject params) {

								JSONArray data = JSONUtils.getJSONArray(params, "data");
								// Data arriving ends degraded mode, so isEnabled now allows the
								// transfer subtypes, and the subtype adapter is rebuilt to reflect
								// that.
								if (data != null && data.length() > 0) {
									modeDegrade = false;

									List<SimpleSpinnerAdapter.SpinnerItem> transfertCaisseList = new ArrayList<>();
									transfertCaisseList.add(new SimpleSpinnerAdapter.SpinnerItem() {
										@Override
										public String toString() {
											return "Choisir..";
										}
									});

									for (int i = 0; i < data.length(); i++) {
										JSONObject item = JSONUtils.getJSONObject(data, i);
										final String label = JSONUtils.getString(item, "code_barre_caisse_transfert");
										final String montant = LMBPriceDisplay.getDisplayablePriceWithDevise(GetterUtil.getBigDecimal(JSONUtils.getString(item, "montant")), LMBDevise.getCurrentDevise());


										transfertCaisseList.add(new SimpleSpinnerAdapter.SpinnerItem() {
											@Override
											public String toString() {
												return label + "     -    " + montant;
											}
										});
									}

									adapterTransfertCaisse.setItems(transfertCaisseList);
									spinnerTransfertCaisse.setAlpha(1f);
									spinnerTransfertCaisse.setEnabled(true);
									spinnerTransfertCaisse.setClickable(true);
									spinnerTransfertCaisse.setOnItemSelectedListener(new SimpleSpinnerAdapter.SimpleSelectedItemSelected() {
										@Override
										protected void onItemSelected(int position) {
											// Position 0 is the placeholder, so item n maps to
											// data index n-1; for example, position 2 reads
											// data[1].
											if (position == 0) {
												return;
											}
											JSONObject selectedCaisse = JSONUtils.getJSONObject(data, position - 1);
											long idTransfert = JSONUtils.getLong(selectedCaisse, "id_tiroir_caisse_transfert");
											onTransfertSelected(idTransfert);
										}
									});
									if (spinnerAdapter != null) {
										spinnerAdapter.build();
									}
								}
							}

							private void onTransfertSelected(long idTiroirCaisseTransfert) {
								// Fetches the chosen transfer's detail under a progress HUD. On
								// failure it shows an error and resets the spinner to the
								// placeholder.
								final LMBSVProgressHUD progress = new LMBSVProgressHUD(context).showInView(300);
								String url = ApiUtil.APIs.CAISSE + "/transferts/" + idTiroirCaisseTransfert;
								LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, url,
										new httpResponseListenerNew() {
											@Override
											public void onFailed(int code, String message) {
												progress.dismiss();
												MessagePopupNice.show(context, CommonsCore.getResourceString(context, R.string.error_occur));
												spinnerTransfertCaisse.setSelection(0);
											}

											@Override
											public void onSuccess(HttpResponseNew response) {
												onResponse(response.body);
											}

											private void onResponse(JSONObject params) {
												// The listener receives the raw response body before
												// the transfer ID is stored in the Infos.
												if (onSelectedApportCaisse != null) {
													onSelectedApportCaisse.run(params);
												}
												tiroirCaisseOperationInfos.addTo(tiroirCaisseOperationType, String.valueOf(idTiroirCaisseTransfert));
												progress.dismiss();

											}


											private JSONObject test(long idReglementType, BigDecimal montant, long idDevise) {
												JSONObject params = new JSONObject();
												JSONUtils.put(params, "id_reglement_type", idReglementType);
												JSONUtils.put(params, "id_devise", idDevise);
												JSONArray details = new JSONArray();
												JSONObject detail = new JSONObject();
												if (idReglementType == ReglementType.getEspeceEntrantID()) {
													JSONUtils.put(detail, "monnaie", montant);
													JSONUtils.put(detail, "qte", 1);
												} else {
													JSONUtils.put(detail, "montant", montant);
												}
												JSONUtils.put(details, detail);
												JSONUtils.put(params, "details", details);
												return params;
											}
										});
								request.executeGet();
							}

							private JSONObject test(long idTransfert, String codeBarre, String dateInit, BigDecimal montant) {
								JSONObject params = new JSONObject();
								JSONUtils.put(params, "id_tiroir_caisse_transfert", idTransfert);
								JSONUtils.put(params, "code_barre_caisse_transfert", codeBarre);
								JSONUtils.put(params, "date_init", dateInit);
								JSONUtils.put(params, "montant", montant.toPlainString());
								return params;
							}
						});

				try {
					// The request is executed from a Runnable posted to the main looper; an
					// exception raised while posting is only printed.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							request.executeGet();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Runs only under an LMB profile. It GETs CAISSE/list and lists drawers by their lib.
		 * Selecting one stores its id_tiroir_caisse in the Infos, with no detail call, and
		 * position 0 is again a placeholder.
		 */
		private void getCaissesForPrelevement() {
			if (RoverCashProfile.getActiveProfile().isLMBProfile()) {
				String url = ApiUtil.APIs.CAISSE + "/list";
				LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, url,
						new httpResponseListenerNew() {
							private JSONObject test(long idTiroirCaisse, String lib) {
								JSONObject params = new JSONObject();
								JSONUtils.put(params, "id_tiroir_caisse", idTiroirCaisse);
								JSONUtils.put(params, "lib", lib);
								return params;
							}

							@Override
							public void onFailed(int code, String message) {

							}

							@Override
							public void onSuccess(HttpResponseNew response) {
								onResponse(response.body);
							}

							private void onResponse(JSONObject params) {

								JSONArray data = JSONUtils.getJSONArray(params, "data");
								if (data != null && data.length() > 0) {
									modeDegrade = false;

									List<SimpleSpinnerAdapter.SpinnerItem> transfertCaisseList = new ArrayList<>();
									transfertCaisseList.add(new SimpleSpinnerAdapter.SpinnerItem() {
										@Override
										public String toString() {
											return "Choisir..";
										}
									});

									for (int i = 0; i < data.length(); i++) {
										JSONObject item = JSONUtils.getJSONObject(data, i);
										final String label = JSONUtils.getString(item, "lib");


										transfertCaisseList.add(new SimpleSpinnerAdapter.SpinnerItem() {
											@Override
											public String toString() {
												return label;
											}
										});
									}

									adapterTransfertCaisse.setItems(transfertCaisseList);
									spinnerTransfertCaisse.setAlpha(1f);
									spinnerTransfertCaisse.setEnabled(true);
									spinnerTransfertCaisse.setClickable(true);
									spinnerTransfertCaisse.setOnItemSelectedListener(new SimpleSpinnerAdapter.SimpleSelectedItemSelected() {
										@Override
										protected void onItemSelected(int position) {
											if (position == 0) {
												return;
											}
											JSONObject selectedCaisse = JSONUtils.getJSONObject(data, position - 1);
											long idCaisse = GetterUtil.getLong(selectedCaisse, "id_tiroir_caisse");
											onTransfertSelected(idCaisse);
										}
									});
									if (spinnerAdapter != null) {
										spinnerAdapter.build();
									}
								}
							}

							private void onTransfertSelected(long idTiroirCaisse) {
								tiroirCaisseOperationInfos.addTo(tiroirCaisseOperationType, String.valueOf(idTiroirCaisse));
							}

						});

				try {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							request.executeGet();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Receives the JSON body of the selected transfer's detail response.
		 */
		public interface OnSelectedApportCaisse {
			void run(JSONObject params);
		}


		/**
		 * Subtype adapter: greys out disabled subtypes in the dropdown and moves the selection off
		 * a disabled first item.
		 */
		private class TypeSpinnerAdapter extends SimpleSpinnerAdapter {

			private TiroirCaisseOperation.TiroirCaisseOperationType itemSelected;

			public TypeSpinnerAdapter(LayoutInflater inflater, Spinner spinner, List<TiroirCaisseOperation.TiroirCaisseOperationType> datas) {
				super(inflater, spinner, datas);
				this.itemSelected = datas.get(0);
			}

			@Override
			public void build() {
				super.build();
				if (!isEnabled(itemSelected)) {
					for (Object o : items) {
						TiroirCaisseOperation.TiroirCaisseOperationType type = (TiroirCaisseOperation.TiroirCaisseOperationType) o;
						if (isEnabled(type)) {
							spinner.setSelection(items.indexOf(type), false);
							break;
						}
					}
				}
			}

			/**
			 * The wrapper ignores a reselection of itemSelected and forwards selections of enabled
			 * subtypes. For a disabled subtype, it snaps back to itemSelected.
			 */
			public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
						TiroirCaisseOperation.TiroirCaisseOperationType type = (TiroirCaisseOperation.TiroirCaisseOperationType) items.get(position);
						if (type == itemSelected) {
							return;
						}
						if (isEnabled(type)) {
							listener.onItemSelected(adapterView, view, position, l);
						} else {
							spinner.setSelection(items.indexOf(itemSelected));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
						listener.onNothingSelected(adapterView);
					}
				});
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				TiroirCaisseOperation.TiroirCaisseOperationType type = (TiroirCaisseOperation.TiroirCaisseOperationType) items.get(position);
				boolean isEnabled = isEnabled(type);
				view.setAlpha(isEnabled ? 1f : 0.3f);
				view.setClickable(!isEnabled);
				view.setEnabled(!isEnabled);
				(view).setContentDescription("type_" + type.name());
				return view;
			}

			@Override
			protected String getTextBaseView(Object item) {
				TiroirCaisseOperation.TiroirCaisseOperationType type = (TiroirCaisseOperation.TiroirCaisseOperationType) item;
				return type.getLibelle(getContext());
			}

			/**
			 * With the flag false, every subtype is enabled. With it true, non-transfer subtypes
			 * always are, and the transfer subtypes only when not degraded and the network is
			 * available. For example, with the flag true and no list loaded yet, transfers are
			 * disabled.
			 */
			private boolean isEnabled(TiroirCaisseOperation.TiroirCaisseOperationType item) {
				return !AVANT_RETRO_PEDALAGE_TRANSFERT_DE_CAISSE || (item != TiroirCaisseOperation.TiroirCaisseOperationType.apport_transfert_caisse && item != TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_transfert_caisse) || (!modeDegrade && CommonsCore.isNetworkAvailable(getContext()));
			}

		}

	}

	/**
	 * Chooser shown in a dialog, which is created and shown during construction. When no subtype
	 * exists, the dialog closes and onDismissListener runs immediately, so the caller can proceed.
	 */
	public static class PopupChoixTypePrelevement extends ViewChoixTypeApportPrelevement {

		private Dialog dialog;
		private Runnable onValidateListener;
		private MultiProcessPopup.OnDismissListener onDismissListener;

		PopupChoixTypePrelevement(LMBVendeur vendeurCourant, Context context, MultiProcessPopup.OnDismissListener onDismissListener) {
			this.onDismissListener = onDismissListener;
			createView(context, OperationsDeCaisse.OperationType.prelevement, vendeurCourant);
		}

		@Override
		protected View createView(Context activity, OperationsDeCaisse.OperationType operationType, final LMBVendeur vendeurCourant) {
			super.createView(activity, operationType, vendeurCourant);
			// The dialog is shown before the visibility check, so an empty chooser opens and is
			// dismissed at once.
			dialog = DialogUtils.createAndShow(activity, view, false,false, R.style.CustomDialog);
			if (view.getVisibility() == View.GONE) {
				dialog.dismiss();
				onDismissListener.onDismiss();
			}
			// The error line starts empty. On validate, the chosen subtype evaluates the Infos:
			// success closes the dialog and runs onValidateListener, while failure shows the
			// reason and keeps the dialog open.
			final TextView txtErreur = (TextView) view.findViewById(R.id.txtErreur);
			txtErreur.setText("");
			View btnValider = view.findViewById(R.id.btn_valider);
			btnValider.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
				@Override
				public void performClick(View v) {
					Log_User.logClick(Log_User.Element.POPUP_CHOIX_TYPE_PRELEVEMENT_VALIDATE);
					TiroirCaisseOperation.TiroirCaisseOperationType.ResultEvaluate res = tiroirCaisseOperationType.evaluate(tiroirCaisseOperationInfos);
					if (res.success) {
						dialog.dismiss();
						if (onValidateListener != null) {
							onValidateListener.run();
						}
					} else {
						txtErreur.setText(res.type.getMessage(activity));
					}
				}
			});
			DisplayUtils.addRippleEffect(btnValider);
			return view;
		}

		@Override
		protected int getLayoutID(){
			return CommonsCore.isTabMode() ? R.layout.popup_choix_type_apport_prelevement : R.layout.p_popup_choix_type_apport_prelevement;
		}

		public void setOnValidateListener(Runnable onValidateListener) {
			this.onValidateListener = onValidateListener;
		}

		/**
		 * Shows both the close button and the cancel button and gives them one listener, which
		 * logs, dismisses and runs onCancel.
		 */
		public void setOnCancelListener(final Runnable onCancel) {
			PerformedClickListener listener = new PerformedClickListener.TodoPerformedClick() {
				@Override
				public void performClick(View v) {
					Log_User.logClick(Log_User.Element.POPUP_CHOIX_TYPE_PRELEVEMENT_CROSS);
					dialog.dismiss();
					onCancel.run();
				}
			};
			View btnClose = view.findViewById(R.id.btnClose);
			btnClose.setVisibility(View.VISIBLE);
			btnClose.setOnClickListener(listener);
			View btnAnnuler = view.findViewById(R.id.btnAnnuler);
			btnAnnuler.setVisibility(View.VISIBLE);
			btnAnnuler.setOnClickListener(listener);
			DisplayUtils.addRippleEffect(btnAnnuler);
		}
	}

	/**
	 * Withdrawal screen; the constructor without totals passes an empty list.
	 */
	public static class PrelevementScreen extends OperationDeCaisseScreen {

		public PrelevementScreen(MultiScreenActivity multiScreenActivity, LMBVendeur currentVendeur, ControleDeCaisse controleDeCaisse) {
			super(multiScreenActivity, OperationsDeCaisse.OperationType.prelevement, currentVendeur, new ArrayList<>(), controleDeCaisse);
		}

		public PrelevementScreen(MultiScreenActivity multiScreenActivity, LMBVendeur currentVendeur, List<CaisseReglementDeviseTotal> totalDevisesMoves) {
			this(multiScreenActivity, currentVendeur, totalDevisesMoves, new ControleDeCaisse());
		}

		public PrelevementScreen(MultiScreenActivity multiScreenActivity, LMBVendeur currentVendeur, List<CaisseReglementDeviseTotal> totalDevisesMoves, ControleDeCaisse controleDeCaisse) {
			super(multiScreenActivity, OperationsDeCaisse.OperationType.prelevement, currentVendeur, totalDevisesMoves, controleDeCaisse);
		}

		@Override
		protected void initContent(final View v) {
			final Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.PRELEVEMENT_CAISSE_SCREEN);
				screenView.setVisibility(View.INVISIBLE);
				final PopupChoixTypePrelevement popupChoixTypePrelevement = new PopupChoixTypePrelevement(currentVendeur, getActivity(), new MultiProcessPopup.OnDismissListener() {
					@Override
					public void onDismiss() {
						PrelevementScreen.super.initContent(v);
						screenView.setVisibility(View.VISIBLE);
					}
				});
				popupChoixTypePrelevement.setOnValidateListener(new Runnable() {
					@Override
					public void run() {
						tiroirCaisseOperationType = popupChoixTypePrelevement.getType();
						tiroirCaisseOperationInfos = popupChoixTypePrelevement.getInfos();
						PrelevementScreen.super.initContent(v);
						screenView.setVisibility(View.VISIBLE);
					}
				});
				popupChoixTypePrelevement.setOnCancelListener(new Runnable() {
					@Override
					public void run() {
						getActivity().onBackPressed();
					}
				});
			kpi.end();
		}
	}

	/**
	 * Deposit screen: it keeps the base initContent, so initView shows the cash pane directly; its
	 * constructors default to an empty list and a new ControleDeCaisse.
	 */
	public static class ApportScreen extends OperationDeCaisseScreen {
		public ApportScreen(MultiScreenActivity multiScreenActivity, LMBVendeur currentVendeur, ControleDeCaisse controleDeCaisse) {
			this(multiScreenActivity, currentVendeur, new ArrayList<>(), controleDeCaisse);
		}

		public ApportScreen(MultiScreenActivity multiScreenActivity, LMBVendeur currentVendeur, List<CaisseReglementDeviseTotal> totalDevisesMoves) {
			this(multiScreenActivity, currentVendeur, totalDevisesMoves, new ControleDeCaisse());
		}

		public ApportScreen(MultiScreenActivity multiScreenActivity, LMBVendeur currentVendeur, List<CaisseReglementDeviseTotal> totalDevisesMoves, ControleDeCaisse controleDeCaisse) {
			super(multiScreenActivity, OperationsDeCaisse.OperationType.apport, currentVendeur, totalDevisesMoves, controleDeCaisse);
		}
	}

	/**
	 * Read-only summary of the collected controls with a print toggle; callers override
	 * onClickValider to act on validation.
	 */
	public static class SyntheseScreen {

		protected View view;
		protected ControleDeCaisse controleDeCaisse;
		private Activity activity;
		private ToggleButonRC toggleImpression;

		protected SyntheseScreen(Activity activity, ControleDeCaisse controleDeCaisse) {
			this.activity = activity;
			this.controleDeCaisse = controleDeCaisse;
			view = activity.getLayoutInflater().inflate(getLayoutID(), null, false);

			LMBVendeur vendeurCourant = VendeurHolder.getCurrentVendeur();
			// Only a seller allowed to view drawer amounts sees the theoretical and gap columns.
			boolean authorized = vendeurCourant.canVisualiserMontantsCaisse();

			View controleTheo = view.findViewById(R.id.controle_theo);
			if (controleTheo != null) {
				//Si on peut pas, on set à invisible au lieu de gone pour garder les marges
				controleTheo.setVisibility(authorized ? View.VISIBLE : View.INVISIBLE);
			}

			View controleEcart = view.findViewById(R.id.controle_ecart);
			if (controleEcart != null) {
				controleEcart.setVisibility(authorized ? View.VISIBLE : View.INVISIBLE);
			}

			ViewGroup containerControles = view.findViewById(R.id.containerControles);
			containerControles.removeAllViews();
			toggleImpression = view.findViewById(R.id.toggleImpression);
			// Printing defaults to on; each change of the toggle is logged.
			toggleImpression.setToggle(true);
			toggleImpression.setOnToggleListener((toggleAnimation, newToggle) -> Log_User.logToggle(Log_User.Element.CAISSE_CHECK_IMPRESSION, newToggle));

			populateViews(containerControles);
			// Only the last row's separator is made visible; with no rows, nothing is changed.
			int lastChild = containerControles.getChildCount() - 1;
			if (lastChild >= 0) {
				View child = containerControles.getChildAt(lastChild);
				child.findViewById(R.id.separator).setVisibility(View.VISIBLE);
			}

			TextView btnValidate = view.findViewById(R.id.btnValidate);
			btnValidate.setContentDescription("validate_prelevement");
			btnValidate.setText(R.string.validate_prelevement);
			btnValidate.setOnClickListener(new PerformedClickListener(Log_User.Element.CAISSE_CONTROLE_CLICK_SYNTHESE) {
				@Override
				public void performClick(View v) {
					onClickValider();
				}
			});
			DisplayUtils.addRippleEffect(btnValidate);
		}

		protected int getLayoutID(){
			return R.layout.caisse_synthese_prelevement;
		}

		/**
		 * Adds one row for each control and currency whose total is non-zero. For example, a
		 * control with 50 in one currency and 0 in another adds a single row. The row shows the
		 * type label and the formatted amount, plus a collapsed sub-list of SousPrelevementView
		 * entries built from the theoretical sub-controls.
		 */
		protected void populateViews(ViewGroup containerControles) {
			LayoutInflater inflater = activity.getLayoutInflater();
			for (ControleReglementType controle : controleDeCaisse.getControlesReglementType()) {
				ReglementType reglementType = ReglementType.get(controle.getReglementTypeID());

				for (Map.Entry<Long, BigDecimal> controlesReglementType : controle.getTotalsByDevises().entrySet()) {

					long deviseID = controlesReglementType.getKey();
					BigDecimal totalPreleve = controlesReglementType.getValue();
					LMBDevise devise = LMBDevise.getByID(deviseID);
					if(totalPreleve.compareTo(BigDecimal.ZERO) != 0) {
						View viewItem = inflater.inflate(R.layout.caisse_synthese_prelevement_item, containerControles, false);

						final TextView txtTypePrelevement = (TextView) viewItem.findViewById(R.id.txt_valeur);
						txtTypePrelevement.setText(reglementType.getLibelle());

						final TextView txtPreleve = (TextView) viewItem.findViewById(R.id.txtPreleve);
						txtPreleve.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(totalPreleve, devise));

						final ViewGroup layoutSousControle = (ViewGroup) viewItem.findViewById(R.id.layout_sous_controle);
						ControleView.generateSousControleViews(activity, controleDeCaisse, reglementType, new ControleView.OnCreateSubView() {
							@Override
							public void onCreateSubView(ControleOperateurReglement sousControleTheo, ControleOperateurReglement sousControleConstate) {
								final SousPrelevementView sousControleView = new SousPrelevementView(activity, sousControleTheo, devise);
								layoutSousControle.addView(sousControleView.getView());
							}
						});
						viewItem.setOnClickListener(view -> {
							// Expands the sub-list when it is not currently VISIBLE and collapses
							// it otherwise.
							boolean visible = layoutSousControle.getVisibility() != View.VISIBLE;
							AnimationUtils.expandOrCollapse(layoutSousControle, visible);
						});
						containerControles.addView(viewItem);
					}
				}
			}
		}

		public View getView() {
			return view;
		}

		/**
		 * Read when validating, so the toggle's latest state decides whether the report prints.
		 */
		public boolean getImprimerRapport() {
			return toggleImpression.isToggle();
		}

		/**
		 * Empty hook run by the validate button; the screen that creates the summary supplies the
		 * behaviour.
		 */
		protected void onClickValider() {
		}

		/**
		 * Simple holder exposing a single view.
		 */
		public static class ItemView {
			protected View view;

			public View getView() {
				return view;
			}
		}

	}
}
