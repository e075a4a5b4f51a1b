/*
 * Lists the open click-and-collect orders for one delivery mode type, previews the selected one,
 * and takes it through payment, validation and sending or printing its ticket. The mode type comes
 * from an intent extra and drives both the database query and the deliver button. The adapter
 * reports a selection through onSelected, which sets selectedCommande, the state shared by the
 * list view, the details view, the deliver button and the payment result handler. The details view
 * loads the full order on a worker thread when needed. The deliver button validates a paid order
 * or opens the payment popup, whose result triggers another validation attempt. The static helpers
 * build the same filter for the list and for the two order counts.
 */
package fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.gestion_commandes;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupEncaissement;
import fr.zalritia.commons.graphics.searchComponants.SearchBarComponant;
import fr.zalritia.commons.graphics.searchComponants.SearchBarLayout;
import fr.zalritia.commons.graphics.view.RCDocPreview;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.popup.AskFieldsPopup;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.ValidationPopup;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.print.PrintTicketPopup;
import fr.zalritia.commons.popup.ticket.PopupSendMailTicket;
import fr.zalritia.commons.process.amProcess.AMInterraction.AMPopupsManager;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMagasin;
import fr.zalritia.core.model.articles.LMBStock;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBModeLivraison;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.LigneArticleV1TicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.ReglementTicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.SautLigneTicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.SeparateurTicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.TicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.TotalTicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;
import fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.GestionLivraisonActivity;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GestionCommandeClickNCollectActivity extends LMBTabletActivity implements CommandeListAdapter.OnCommandeSelected {

	private CommandesListView commandesListView;
	private CommandeDetailsView commandeDetailsView;

	private LMBCommande selectedCommande;

	/**
	 * Request code passed to startActivityForResult in payCommande and matched in onActivityResult
	 * to recognise the payment popup's result.
	 */
	private static final int REQUEST_PAYMENT = 32684;

	/**
	 * Intent extra key whose value must be the exact name of a ModeLivraisonType constant.
	 */
	public static final String MODE_LIVRAISON = "mode_livraison";
	/**
	 * Stays enlevement when the extra is missing or invalid, because the parsing in
	 * getContentLayout swallows the exception.
	 */
	private LMBModeLivraison.ModeLivraisonType modeLivraison = LMBModeLivraison.ModeLivraisonType.enlevement;

	@Override
	public String getPageTitle() {
		return getResources().getString(R.string.commande);
	}
	@Override
	protected View getContentLayout(LayoutInflater inflater, ViewGroup viewGroup) {

		View v = inflater.inflate(R.layout.layout_commandes_click_collect_activity, viewGroup, false);

		// valueOf throws on a null extra or an unknown name; catching it keeps the enlevement
		// default instead of failing the layout.
		try {
			this.modeLivraison = LMBModeLivraison.ModeLivraisonType.valueOf(getIntent().getStringExtra(MODE_LIVRAISON));
		}catch (Exception e){
			e.printStackTrace();
		}

		SearchBarLayout searchBar  = v.findViewById(R.id.layout_commandes_click_collect_activity_searchbar);

		searchBar.setHint(getResources().getString(R.string.hint_searchbar_command));

		// Typed searches and scanned barcodes both go through searchCommande, so a scanned
		// reference filters the list exactly like typed text.
		searchBar.setOnSearchListener(this, new SearchBarComponant.SearchListener() {
			@Override
			public void executeSearch(String s) {
				searchCommande(s);
			}

			@Override
			public boolean onBarCodeScanned(String s) {
				searchCommande(s);
				return false;
			}
		});

		// These views must be built after modeLivraison is parsed: the list constructor queries
		// orders for that mode and the details constructor labels its button from it.
		commandesListView = new CommandesListView(v.findViewById(R.id.liste_commandes));
		commandeDetailsView = new CommandeDetailsView(v.findViewById(R.id.detail_commande));

		return v;
	}

	/**
	 * Called by the adapter when a row is picked; the details view rebuilds its preview only if
	 * this order's key differs from the one it last showed.
	 */
	@Override
	public void onSelected(LMBCommande commande) {
		selectedCommande = commande;
		commandeDetailsView.update();
	}

	/**
	 * Puts the fully loaded order in DocHolder as the current document before opening the payment
	 * popup, which is started for a result so onActivityResult can try validation afterwards.
	 */
	private void payCommande(LMBCommande commande) {
		fullLoad(commande, new OnCommandeLoaded() {
			@Override
			public void onLoaded(LMBCommande commande) {

				Log_Dev.commande.i(GestionCommandeClickNCollectActivity.class, "onFullLoaded", "Nb articles : "+commande.getNbArticles());
				DocHolder.getInstance().setCurrentDocument(commande);
					Intent i = new Intent(GestionCommandeClickNCollectActivity.this, PopupEncaissement.class);
					i.putExtra("force_close", true);
					startActivityForResult(i, REQUEST_PAYMENT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 778 from the payment popup is handled; any other result code leaves the
		// order, the selection and the views unchanged.
		if(requestCode ==  REQUEST_PAYMENT) {
			switch (resultCode){
				case 778:
					// The order is fetched again by uuid rather than reusing selectedCommande, so
					// isPaid is checked against the stored record; if it is still unpaid, the
					// toast runs instead of reopening payment.
					tryValidateCommande((LMBCommande) UIFront.getByUuid(LMBCommande.class, selectedCommande.getLmUuid()), new Runnable() {
						@Override
						public void run() {
							RCToast.makeText(GestionCommandeClickNCollectActivity.this, getString(R.string.error_paiement_report_assistance), Toast.LENGTH_LONG);
						}
					});
					// The current document is cleared and both views refreshed whatever the
					// outcome of the validation attempt.
					DocHolder.getInstance().clearCurrentDoc();
					commandesListView.update();
					commandeDetailsView.update();
					break;
				default:
					break;
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Validates, saves and sends a paid order, then shows the print popup, whose dismissal shows
	 * the delivered confirmation; an unpaid order runs the fallback instead. The deliver button
	 * passes payCommande as the fallback, while the payment result handler passes an error toast.
	 */
	private void tryValidateCommande(LMBCommande commande, Runnable runnable) {
		if(commande.isPaid()) {
			commande.setValidated();
			commande.saveAndSend();
			PopupImpression impression = new PopupImpression(commande);
			impression.setOnDismissListener(new Runnable() {
				@Override
				public void run() {
					new ValidationPopup(GestionCommandeClickNCollectActivity.this, getResources().getString(R.string.command_delivered)).show();
				}
			});
			impression.show(this);
			// The selection is cleared before the views refresh, so the details pane becomes
			// invisible and the list update has no old selection to match.
			selectedCommande = null;
			commandeDetailsView.update();
			commandesListView.update();
			commandesListView.unSelectCommande();
		}else{
			runnable.run();
		}
	}

	private void searchCommande(String s){
		// The selection is dropped before filtering so the details pane never shows an order the
		// new filter may hide.
		selectedCommande = null;
		commandeDetailsView.update();
		commandesListView.setFiltre(s);
	}

	private class CommandesListView {

		private CommandeListAdapter adapter;

		private CommandesListView(View v){
			RecyclerView rv = v.findViewById(R.id.liste_commandes_fragment_rv);
			rv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
			adapter = new CommandeListAdapter(getActivity(), getCommandes(modeLivraison), GestionCommandeClickNCollectActivity.this);
			rv.setAdapter(adapter);
		}

		/**
		 * Re-runs the query and, when an order is selected, swaps selectedCommande for the fresh
		 * instance with the same key; if that order is no longer listed, the old object is kept.
		 */
		private void update(){

			List<LMBCommande> list = getCommandes(modeLivraison);

			if(selectedCommande != null) {
				long id = selectedCommande.getKeyValue();
				for (LMBCommande commande : list) {
					if (id == commande.getKeyValue()) {
						selectedCommande = commande;
						break;
					}
				}
			}
			adapter.setCommandes(list);
			adapter.notifyDataSetChanged();
		}

		private void updateCommande(LMBCommande commande){
			adapter.updateCommande(commande);
		}

		private void unSelectCommande(){
			adapter.unSelectCommande();
		}

		private void setFiltre(String s){
			adapter.setFiltre(s);
		}
	}

	interface OnCommandeLoaded {
		void onLoaded(LMBCommande commande);
	}

	/**
	 * Orders flagged with the volatile "fullLoaded" entry are handed straight to the listener on
	 * the caller's thread. Otherwise the order is read again by id on a new thread and the
	 * listener receives that new instance, not the argument, from the worker thread or from the
	 * client loader's callback, so callers touching views must move back to the UI thread
	 * themselves.
	 */
	private void fullLoad(LMBCommande commande, OnCommandeLoaded listener) {
		if(commande.hasDataVolatile("fullLoaded")) {
			listener.onLoaded(commande);
			return;
		}
		long idCommande = commande.getKeyValue();
		Utils.ThreadUtils.createAndStart(CommandeDetailsView.class, "update.fullLoad [" + idCommande + "]", new Runnable() {
			@Override
			public void run() {
				LMBCommande loadingCommande = (LMBCommande) UIFront.getById(LMBCommande.class, idCommande);
				// The flag is set on the new instance before its client is loaded, so a later
				// check finds it already marked.
				loadingCommande.setDataVolatile("fullLoaded", true);
				// The client is loaded only when the order has neither a client name nor a client
				// object.
				if(StringUtils.isBlank(loadingCommande.getNomClient()) && loadingCommande.getClient() == null){
					ClientUtils.loadClientFromDoc(loadingCommande, new ClientUtils.loadClientListener() {
						@Override
						public void onClientLoaded(Client client) {
							Log_Dev.commande.i(CommandeDetailsView.class, "update.fullLoad", "[" + idCommande + "] Client loaded on commande. End");
							loadingCommande.setClient(client);
							listener.onLoaded(loadingCommande);
						}
					});
				}else{
					listener.onLoaded(loadingCommande);
				}
			}
		});
	}

	/**
	 * Shows the preview of selectedCommande and hosts the deliver button; idCommande records which
	 * order the preview was last built for.
	 */
	private class CommandeDetailsView {
		private View view;
		/**
		 * -1 means no preview has been built yet.
		 */
		private long idCommande = -1;

		private CommandeDetailsView(View v) {
			view = v;
			Button detail_commande_fragment_deliver_button = view.findViewById(R.id.detail_commande_fragment_deliver_button);
			detail_commande_fragment_deliver_button.setText(modeLivraison == LMBModeLivraison.ModeLivraisonType.enlevement ? "Livrer" : "Gérer la livraison");
			detail_commande_fragment_deliver_button.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
				@Override
				public void performClick(View v) {
					// In pickup mode, a paid order is validated directly and an unpaid one goes to
					// payment first; any other mode opens the delivery management screen for the
					// selected order.
					if(modeLivraison == LMBModeLivraison.ModeLivraisonType.enlevement)
						tryValidateCommande(selectedCommande, new Runnable() {
								@Override
								public void run() {
								payCommande(selectedCommande);
							}
						});
					else
						GestionLivraisonActivity.open(getActivity(), selectedCommande);
				}
			});
		}

		private void update() {


			if(selectedCommande != null) {
				view.setVisibility(View.VISIBLE);
				// The preview is rebuilt only when the selected key changes, so re-selecting the
				// same order keeps the existing preview.
				if(idCommande != selectedCommande.getKeyValue()){
					idCommande = selectedCommande.getKeyValue();

					int width = view.getMeasuredWidth();
					RCDocPreview rcDocPreview = new RCDocPreview(getActivity(), selectedCommande, view.findViewById(R.id.containerPreview));
					rcDocPreview.setWidth(width);
					rcDocPreview.setLineLength(35);
					// Text size is width / 27 clamped to 15..17: width 540 gives 20, reduced to
					// 17; width 300 gives 11, raised to 15; width 432 gives 16.
					rcDocPreview.setDefaultTextSize(Math.max(15, Math.min(17, width / 27)));
					rcDocPreview.setTextViewLayoutID(R.layout.commande_preview_line);
					if (selectedCommande.hasDataVolatile("fullLoaded")) {
						rcDocPreview.setDocument(selectedCommande);
						rcDocPreview.generatePreview(commandeModele());
					} else {
						// While the order loads, the preview is cleared and shows a loading state
						// until the callback fills it.
						rcDocPreview.clear();
						rcDocPreview.loading();
						fullLoad(selectedCommande, new OnCommandeLoaded() {
							@Override
							public void onLoaded(LMBCommande commande) {
								GestionCommandeClickNCollectActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The selection may have changed during the load, so the
										// result is applied only if it still matches the order
										// this view is showing; the adapter also receives the
										// loaded instance.
										if(idCommande == commande.getKeyValue()) {
											commandesListView.updateCommande(commande);
											rcDocPreview.setDocument(commande);
											rcDocPreview.generatePreview(commandeModele(), false);
										}
									}
								});
							}
						});
					}
				}
			}else{
				view.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Builds the preview model in sequence: order header, separator, article lines with
		 * currency, a bold size1 TTC total with currency, then the payments section, with
		 * blank-line blocs between groups.
		 */
		public LMBImpressionTicketModele commandeModele(){
			List<TicketWrapperBloc> blocs = new ArrayList<>();
			blocs.add(new EnteteCommande());
			blocs.add(new SautLigneTicketWrapperBloc());

			blocs.add(new SeparateurTicketWrapperBloc());
			blocs.add(new SautLigneTicketWrapperBloc());
			LigneArticleV1TicketWrapperBloc ligneArticle = new LigneArticleV1TicketWrapperBloc();
			ligneArticle.setShowDevise(true);
			blocs.add(ligneArticle);
			blocs.add(new SautLigneTicketWrapperBloc());

			blocs.add(new SeparateurTicketWrapperBloc());
			blocs.add(new SautLigneTicketWrapperBloc());
			TotalTicketWrapperBloc totalTicketWrapperBloc = new TotalTicketWrapperBloc();
			totalTicketWrapperBloc.setSize(TotalTicketWrapperBloc.Size.size1);
			totalTicketWrapperBloc.setMode(TotalTicketWrapperBloc.Mode.ttc);
			totalTicketWrapperBloc.setBold(true);
			totalTicketWrapperBloc.setShowDevise(true);
			blocs.add(totalTicketWrapperBloc);
			blocs.add(new SautLigneTicketWrapperBloc());

			// Writes a "Règlements" title and a dashed line to the wrapper before delegating to
			// the standard payment lines.
			ReglementTicketWrapperBloc reglementTicketWrapperBloc = new ReglementTicketWrapperBloc(){
				@Override
				public JsonWrapper manageJSONWrapper(Context ctx, JsonWrapper jWrapper, LMDocument doc, LMBModelParam param) {
					jWrapper.addLine(new ColLine("Règlements", JsonWrapperReader.TextAlign.LEFT));
					jWrapper.addDashLines();
					return super.manageJSONWrapper(ctx, jWrapper, doc, param);
				}
			};
			blocs.add(reglementTicketWrapperBloc);

			LMBImpressionTicketModele modele = new LMBImpressionTicketModele();
			modele.setBlocList(blocs);
			return modele;
		}

		private class EnteteCommande extends TicketWrapperBloc {

			@Override
			public TicketWrapperBloc.BlocType getType() {
				return null;
			}

			@Override
			public JsonWrapper manageJSONWrapper(Context ctx, JsonWrapper jWrapper, LMDocument doc, LMBModelParam param) {
				// The cast assumes the document is an LMBCommande, which holds because this model
				// is only applied to the selected order.
				LMBCommande commande = (LMBCommande) doc;
				jWrapper.addLine(new ColLine("Date commande : "+ LMBDateFormatters.getDateAndTimeFormatter().format(doc.getCreationDate()),JsonWrapperReader.TextAlign.LEFT));
				jWrapper.addLine(
						new ColLine("Référence : " + commande.getReferenceWithoutPrefix(), JsonWrapperReader.TextAlign.LEFT),
						Arrays.asList(JsonWrapper.TextStyle.BOLD));

				jWrapper.addLine(
						new ColLine("Réf. externe : " + commande.getReferenceExterne(), JsonWrapperReader.TextAlign.LEFT),
						Arrays.asList(JsonWrapper.TextStyle.BOLD));

				jWrapper.addLine(
						new ColLine("Nb d'article : " + commande.getNbArticles().intValue(), JsonWrapperReader.TextAlign.LEFT),
						Arrays.asList(JsonWrapper.TextStyle.BOLD));

				// The till prefix appears only when the till reference is not blank, giving for
				// example "Caisse : 3 - Caissier : name"; otherwise the line starts at "Caissier".
				String strCaisse = commande.getRefCaisse();
				if(StringUtils.isNotBlank(strCaisse)){
					strCaisse = "Caisse : " + strCaisse + " - ";
				}else{
					strCaisse = "";
				}

				// Accents are stripped from the seller's pseudo before it is written to the line.
				String strCaissier = StringUtils.stripAccents(doc.getVendeur().getPseudo());
				jWrapper.addLine(
						new ColLine(strCaisse + "Caissier : " + strCaissier, JsonWrapperReader.TextAlign.LEFT));

				// Any exception while reading the store is swallowed, so the header is still
				// produced without the origin store line.
				try {
					LMBMagasin magasin = commande.getMagasin();
					if (magasin != null) {
						jWrapper.addLine(
								new ColLine("Magasin d'origine : " + magasin.getLibelle(), JsonWrapperReader.TextAlign.LEFT));
					}
				} catch (Exception e) {}

				LMBStock stock = commande.getStockDepart();
				if(stock != null){
					jWrapper.addLine(
							new ColLine("Stock de départ : " + stock.getLib(), JsonWrapperReader.TextAlign.LEFT));
				}

				// The loaded client's displayable name takes precedence; the name stored on the
				// document is used only when no client object is attached.
				Client client = doc.getClient();
				String nomClient;
				if(client != null)
					nomClient = GetterUtil.getString(client.getDisplayableName());
				else
					nomClient = doc.getNomClient();

				jWrapper.addLine(
						new ColLine("Client : " + nomClient, JsonWrapperReader.TextAlign.LEFT));

				return jWrapper;
			}
		}
	}


	/**
	 * Popup shown after an order is validated, replacing the default buttons with a layout
	 * offering email sending, printing and a finish button.
	 */
	private class PopupImpression extends MessagePopupNice {

		private LMBCommande commande;

		public PopupImpression(LMBCommande commande) {
			// Title and message start empty; the title is set from the order's label and reference
			// in addAdditionalContent.
			super("", "");
			this.commande = commande;
		}

		@Override
		protected void addAdditionalContent(Context ctx) {
			containerButtons.setVisibility(View.GONE);
			showCloseButton(false);
			setTitle(commande.getDisplayableLabel()+" "+commande.getReferenceWithoutPrefix());

			validate.setVisibility(View.GONE);

			View v = inflater.inflate(R.layout.detail_commande_fragment_popup_impression, null, false);

			v.findViewById(R.id.btn_envoyer).setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
				@Override
				public void performClick(View v) {
					// The ticket recipient is resolved in steps: the order's attached client, else
					// a client loaded on a worker thread behind a progress dialog, else an email
					// prompt bound to a new empty LMBClient.
					Client client = commande.getClient();

					if(client == null){
						LMBSVProgressHUD loading = new LMBSVProgressHUD(getActivity());
						loading.setAsDialog(true);
						loading.showInView(400);

						Utils.ThreadUtils.createAndStart(GestionCommandeClickNCollectActivity.class, "loadClientFromDoc", new Runnable() {
							@Override
							public void run() {
								ClientUtils.loadClientFromDoc(commande, new ClientUtils.loadClientListener() {
									@Override
									public void onClientLoaded(final Client client) {
										GestionCommandeClickNCollectActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												loading.dismiss();
												if(client != null){
													onClientFound(client);
												}else{
													askEmail(new LMBClient());
												}
											}
										});
									}
								});
							}
						});
					}else{
						onClientFound(client);
					}
				}

				// Sends the ticket when the client has a non-blank email address, otherwise
				// prompts for one bound to that client.
				private void onClientFound(Client client){
					String email = client.getMail();
					if(!StringUtils.isBlank(email)) {
						PopupSendMailTicket.send(getActivity(), commande, email, false);
					}else{
						askEmail(client);
					}
				}

			});

			v.findViewById(R.id.btn_imprimer).setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
				@Override
				public void performClick(View v) {
					new PrintTicketPopup(getActivity(), commande).show();
				}
			});

			// With the default buttons, close button and validate button hidden, this finish
			// button is the exit control the inflated layout provides.
			View btnTerminer = v.findViewById(R.id.btn_terminer);
			btnTerminer.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
				@Override
				public void performClick(View v) {
					onClickClose();
					dismiss();
				}
			});
			DisplayUtils.addRippleEffect(btnTerminer);

			additionalContent.addView(v);
		}

		/**
		 * The prompt's fields come from generateMailLines for this client; on validation the email
		 * is read back from the same client object and the ticket is sent only if it is not blank,
		 * so an empty entry sends nothing.
		 */
		private void askEmail(Client client){
			List<FillFieldLine> lines = new ArrayList<>();
			lines.addAll(AMPopupsManager.generateMailLines(getActivity(), client, null));

			AskFieldsPopup.ClientAskFieldsPopup popup = new  AskFieldsPopup.ClientAskFieldsPopup(client, lines);
			popup.setOnValidateListener(new Runnable() {
				@Override
				public void run() {
					KeyboardUtils.hideKeyboard(getActivity());
					String email = client.getMail();
					if(!StringUtils.isBlank(email)) {
						PopupSendMailTicket.send(getActivity(), commande, email, false);
					}
				}
			});
			popup.show(getActivity());
		}
	}

	///Listing des commandes

	public static List<LMBCommande> getCommandes(LMBModeLivraison.ModeLivraisonType type) {
		// An empty mode list returns an empty list without running a query, which would otherwise
		// end in an empty IN () clause; results come newest first by id.
		List<String> modes = getModes(type);
		if(modes.isEmpty()) return new ArrayList<>();

		String query = "SELECT * FROM commandes";
		query += getWhere(modes);
		query += " ORDER BY id_commande DESC";

		return UIFront.getListOf(LMBCommande.class, query, false);
	}
	public static long getNbCommandesMagasin() {
		// Yields 0 when pickup order handling is switched off, the order management licence check
		// fails, or no pickup delivery mode exists; otherwise counts with the same filter as the
		// list.
		if (!RoverCashVariableInstance.TRAITER_COMMANDES_A_EMPORTER.get())
			return 0;

		if (!LMBLicencesFonctionnalites.gestionCommande())
			return 0;

		List<String> modes = getModes(LMBModeLivraison.ModeLivraisonType.enlevement);
		if(modes.isEmpty()) return 0;

		String query = "SELECT COUNT (id_commande) FROM commandes";
		query += getWhere(modes);

		return QueryExecutor.rawSelectLong(query);
	}
	public static long getNbCommandesLivraison() {
		// Same as the pickup count, but gated by the delivery setting and counting orders on
		// delivery modes.
		if (!RoverCashVariableInstance.TRAITER_COMMANDES_A_LIVRER.get())
			return 0;

		if (!LMBLicencesFonctionnalites.gestionCommande())
			return 0;

		List<String> modes = getModes(LMBModeLivraison.ModeLivraisonType.livraison);
		if(modes.isEmpty()) return 0;

		String query = "SELECT COUNT (id_commande) FROM commandes";
		query += getWhere(modes);

		return QueryExecutor.rawSelectLong(query);
	}
	/**
	 * Returns the ids of delivery modes of the given type; the type name is escaped as an SQL
	 * string literal.
	 */
	private static List<String> getModes(LMBModeLivraison.ModeLivraisonType type){
		String query = "SELECT id_livraison_mode FROM livraison_modes";
		query += " WHERE type = "+DatabaseUtils.sqlEscapeString(type.name());

		return QueryExecutor.rawSelectValues(query);
	}

	/**
	 * Excludes orders in the ensaisie, traitee or annulee statuses and keeps those leaving the
	 * default stock through one of the given modes; mode ids are joined without quotes, so
	 * ["2","5"] becomes IN (2,5).
	 */
	private static String getWhere(List<String> modes){
		String query = " WHERE commande_statut != "+ DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.ensaisie.name());
		query += " AND commande_statut != "+DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.traitee.name());
		query += " AND commande_statut != "+DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.annulee.name());
		query += " AND id_stock_depart = "+RoverCashVariableInstance.DEFAULT_STOCK_ID.get();
		query += " AND id_livraison_mode IN ("+StringUtils.join(modes, ",")+ ")";
		return query;
	}
}
