/*
 * Builds and drives the expandable action menu of one basket line: quantity field and plus/minus
 * buttons, discount, delete, edit, consult, return and serial-number buttons. build takes its
 * views from an ExpandBuilder and enables, dims or padlocks each control from the article's flags,
 * the current seller's rights and the line's state. Each click handler logs through
 * PerformedClickListener and then changes the document, asking for supervisor permission when the
 * seller lacks a right. Every quantity change goes through updateQuantity and its clamp, then
 * linked articles and the automatic marketing-animation check. Subclasses are told of the results
 * through the abstract hooks. The static removal helpers are shared with swipe-to-dismiss in the
 * ticket list.
 */
package fr.zalritia.commons.activities.panier.doclineHolder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.activities.panier.TicketRecyclerListAdapter;
import fr.zalritia.commons.activities.phone.AbstractPhoneModifLineActivity;
import fr.zalritia.commons.activities.phone.adapter.PTicketListAdapter;
import fr.zalritia.commons.activities.popup.AssociatedArticleProcess;
import fr.zalritia.commons.activities.popup.serial.PopupEditSerials;
import fr.zalritia.commons.activities.venteEdition.PackEditionActivity;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.RadioPopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.lineEdition.PopUpEncaissementLine;
import fr.zalritia.commons.process.amProcess.AMInterraction.AMPopupsManager;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBHistoAbstract;
import fr.zalritia.core.model.LMBHistoVente;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.articles.EncaissementLibre;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.liaisons.ArticleLinkedObject;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMBVentesMotifsRetour;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.process.animationMarketing.AMApplicationListener;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.DefaultQuantity;
import fr.zalritia.core.process.effetArticle.PayloadInfo;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ExpandMenuHolder {
	/**
	 * Bounds applied to every typed or clicked quantity by checkQteLine; LINE_QTE_MIN is the
	 * mirror value, so a return line can go as low as -10000.
	 */
	private static final BigDecimal LINE_QTE_MAX = new BigDecimal(10000);
	private static final BigDecimal LINE_QTE_MIN = LINE_QTE_MAX.negate();

	private LMDocument document;
	private LMBDocLineStandard docLine;
	private Activity activity;
	/**
	 * Spinner view taken from the builder in build; it stays null until build runs, so showLoading
	 * and hideLoading do nothing before that.
	 */
	private View loading;

	public ExpandMenuHolder(Activity activity, LMDocument document, LMBDocLineStandard docLine) {
		this.activity = activity;
		this.document = document;
		this.docLine = docLine;
	}

	private void showLoading(){
		if(loading != null){
			loading.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading(){
		if(loading != null){
			loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Clamps the requested quantity, then takes the difference from the line's quantity as it
	 * stands before updateQtyOf is called, e.g. line at 3, request 5 gives delta 2. When
	 * updateQtyOf returns false nothing else happens and no hook is called. A sale line whose
	 * article has serial numbers reopens the serial popup so the serials can match the new
	 * quantity.
	 */
	protected void updateQuantity(BigDecimal newQty){
		BigDecimal qte = checkQteLine(activity, newQty);
		BigDecimal delta = qte.subtract(docLine.getQuantity());
		if (document.updateQtyOf(docLine, qte)){
			if(document instanceof LMBVente && docLine.getArticle().haveGestionSN()){
				new PopupEditSerials(activity, (LMBDocLineVente) docLine, docLine.getArticle(), new PopupEditSerials.OnSerialFinish() {
					@Override
					public void onFinish() {
						if (TicketRecyclerListAdapter.WEAK_INSTANCE != null) {
							TicketRecyclerListAdapter adap = TicketRecyclerListAdapter.WEAK_INSTANCE.get();
							if (adap != null) {
								adap.refresh();
							}
						}
					}
				}).show();
			}

			// Only an increase may pull in associated articles, and only when the links feature is
			// on; AssociatedArticleProcess gets the added amount (2 in the example above) and
			// calls processCheckAm when it is done, so the subclass is notified on every path.
			if (delta.compareTo(BigDecimal.ZERO) > 0) {
				ArticleLinkedObject linked = ArticleLinkedObject.get(docLine.getArticle().getKeyValue());
				if (Fonctionnalites.catalogue.liaisons.get()) {
					AssociatedArticleProcess.start(activity, docLine, delta, linked, this::processCheckAm);
				} else {
					processCheckAm();
				}
			} else {
				processCheckAm();
			}
		}
	}

	/**
	 * Returns qte limited to the range -10000 to 10000 and shows a toast when it had to cut.
	 * Example: 12000 is shown as too high and becomes 10000; -15000 becomes -10000; 250 is
	 * returned unchanged.
	 */
	public static BigDecimal checkQteLine(Context ctx, BigDecimal qte) {
		if (qte.compareTo(LINE_QTE_MAX) > 0) {
			RCToast.makeText(ctx, ctx.getString(R.string.impossible_depasse_qte_max_, LINE_QTE_MAX.toString()));
			qte = LINE_QTE_MAX;
		}
		if (qte.compareTo(LINE_QTE_MIN) < 0) {
			RCToast.makeText(ctx, ctx.getString(R.string.impossible_depasser_qte_min_, LINE_QTE_MIN.toString()));
			qte = LINE_QTE_MIN;
		}
		return qte;
	}

	/**
	 * Calls onUpdateQuantity at once, then runs the article-triggered marketing animations. The
	 * result may arrive off the UI thread, so it is posted back with runOnUiThread. The hook is
	 * called a second time only when an animation changed the document, and the animation popups
	 * are started when the result has some to show.
	 */
	private void processCheckAm(){
		onUpdateQuantity();
		//voir si une animation est connu pour cet article

		CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.article, "TicketRecyclerListAdapter setQuantityArticle", new AMApplicationListener() {
			@Override
			public void onDone(AMApplicationResult result) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(result.somethingApplied){
							onUpdateQuantity();
						}

						if(result.somethingToPop){
							new AMPopupsManager(new Runnable() {
								@Override
								public void run() {

								}
							}).start(activity);
						}
					}
				});
			}
		});
	}

	/**
	 * Hooks the subclass provides: discount entry, refresh after a quantity change, return or line
	 * removal, whether the free and return buttons appear, and the phone activity class used to
	 * edit the line.
	 */
	protected abstract void addRemiseLine(LMBVendeur vendeur);
	protected abstract void onUpdateQuantity();
	protected abstract void onEndRetour();
	protected abstract boolean isDisplayOffert();
	protected abstract boolean isDisplayRetour();
	protected abstract Class getClassPhoneEdit();
	protected abstract void onEndRemoveLine();

	/**
	 * Picks the editor from the line and the device mode: menu lines open the pack editor, tablet
	 * mode opens the line popup by line key, and phone mode opens the subclass's activity class.
	 */
	private void openPopupModif(Class classedit){
		if(docLine.isMenu()){
			PackEditionActivity.start(activity, docLine);
		}
		else if(CommonsCore.isTabMode()){
			PopUpEncaissementLine.open(activity, docLine.getKeyValue());
		}
		else {
			AbstractPhoneModifLineActivity.open(activity, classedit, docLine.getKeyValue());
		}
	}

	/**
	 * Must be called before any click, since it stores the loading view. A command line with
	 * quantity still in progress locks discount, delete, edit and return. A free return only
	 * counts when the quantity is below zero, e.g. -1; at 0 or above the line is treated as a
	 * normal line.
	 */
	public final void build(ExpandBuilder builder){
		this.loading = builder.getLoading();
		boolean inProgress = false;
		if (docLine instanceof LMBDocLineCdc) {
			LMBDocLineCdc ligne = (LMBDocLineCdc) docLine;
			inProgress = ligne.getSumQteInProgress().compareTo(BigDecimal.ZERO) > 0;
		}
		LMBArticle article = docLine.getArticle();
		LMBVendeur vendeur = VendeurHolder.getCurrentVendeur();
		BigDecimal qte = docLine.getQuantity();
		boolean isPositive = qte.compareTo(BigDecimal.ZERO) >= 0;
		boolean isRetour = docLine.isRetour();
		boolean isRetourLibre = docLine.isRetourLibre() && !isPositive;

		setupBtnRetour(builder, vendeur, isRetour, isRetourLibre, inProgress);
		setupQte(builder, vendeur, qte, isRetour, isRetourLibre, false);

		// The quantity controls are first built unlocked. The default-quantity listener is pushed
		// before startSync runs the personalisation effects for this article, document and
		// quantity; if an effect reports the quantity as locked, setupQte is run again with isLock
		// true, which disables the field and both buttons.
		ArticleEffetProcessNew.getInstance().pushArticleEffet(new DefaultQuantity((valFinal, isLock) -> {
			if(isLock){
				setupQte(builder, vendeur, qte, isRetour, isRetourLibre, true);
			}
		}));
		ArticleEffetProcessNew.getInstance().startSync(LMBArticleEffetAssocie.Declenchement.personnalisation,
				new PayloadInfo(docLine.getArticle(), document, qte), null);

		View boutonRemise = builder.getBoutonRemise();
		// The discount button exists only with line discounts turned on; its padlock shows when
		// the remise action is not granted, but the button stays clickable unless the line is in
		// progress.
		if (Fonctionnalites.vente.gestionRemiseLigne.get()) {
			boutonRemise.setVisibility(View.VISIBLE);
			View cadenasRemise = builder.getCadenasRemise();
			if (cadenasRemise != null) {
				cadenasRemise.setVisibility(ActionAccess.getInstance().remise() ? View.GONE : View.VISIBLE);
			}
			boutonRemise.setAlpha(inProgress ? 0.33f : 1f);
			boutonRemise.setEnabled(!inProgress);
			boutonRemise.setOnClickListener(inProgress ? null : new OnClickRemise());
		} else {
			boutonRemise.setVisibility(View.GONE);
		}

		View cadenasSupprimer = builder.getCadenasSupprimer();
		if(cadenasSupprimer != null){
			// The padlock only signals a missing right; the button stays active and removeDocLine
			// does the permission check on click.
			cadenasSupprimer.setVisibility(vendeur.canAdminSupprimerLigneVente() ? View.GONE : View.VISIBLE);
		}
		View boutonSupprimer = builder.getBoutonSupprimer();
		boutonSupprimer.setAlpha(inProgress ? 0.33f : 1f);
		boutonSupprimer.setEnabled(!inProgress);
		boutonSupprimer.setOnClickListener(inProgress ? null : new OnClickDelete());

		View cadenasEdit = builder.getCadenasEdit();
		if(cadenasEdit != null){
			cadenasEdit.setVisibility(isDisplayCadenasEdit(article, vendeur) ? View.VISIBLE : View.GONE);
		}
		View boutonEdit =builder.getBoutonEdit();
		// Edit is refused for return, free-return and in-progress lines and dimmed to 0.3.
		if(isRetour || inProgress || isRetourLibre){
			boutonEdit.setEnabled(false);
			boutonEdit.setAlpha(0.3f);
			boutonEdit.setOnClickListener(null);
		}
		else{
			boutonEdit.setEnabled(true);
			boutonEdit.setAlpha(1f);
			boutonEdit.setOnClickListener(new OnClickEdit(getClassPhoneEdit()));
		}

		View boutonOffert = builder.getBoutonOffert();
		if(isDisplayOffert()){
			boutonOffert.setOnClickListener(new OnClickOffert());
		}
		else{
			boutonOffert.setVisibility(View.GONE);
		}

		View boutonConsulter = builder.getBoutonConsulter();
		if (boutonConsulter != null) {
			// A non-consultable article keeps the button visible but dimmed and without listener;
			// external articles show a toast instead of opening the sheet.
			boolean isConsultable = article.isVeConsultable();
			boutonConsulter.setVisibility(View.VISIBLE);
			boutonConsulter.setAlpha(isConsultable ? 1f : 0.3f);
			if(isConsultable){
				boutonConsulter.setOnClickListener((v) -> {
					if(docLine.isArticleExterne()){
						RCToast.makeText(activity, activity.getResources().getString(R.string.article_not_local));
					} else {
						new OnClickConsulter(getClassPhoneEdit()).performClick(v);
					}
				});
			} else {
				boutonConsulter.setOnClickListener(null);
			}
		}

		View boutonSerials = builder.getBoutonSerials();

		if(boutonSerials != null) {
			// Serials apply only to sale lines with a strictly positive quantity whose article
			// manages serial numbers; the label switches between the lot-number and serial-number
			// abbreviation depending on haveGestionSNLot.
			if (docLine instanceof LMBDocLineVente
					&& article.haveGestionSN()
					&& qte.compareTo(BigDecimal.ZERO) > 0) {
				TextView textSerials = builder.getTextSerials();
				textSerials.setText(
						article.haveGestionSNLot() ?
								activity.getResources().getString(R.string.popup_gestion_serials_abrev_LN) :
								activity.getResources().getString(R.string.popup_gestion_serials_abrev_SN));
				boutonSerials.setVisibility(View.VISIBLE);
				boutonSerials.setOnClickListener(new OnClickSerials());
			} else {
				boutonSerials.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * End of the default-quantity effect (see ExpandMenuHolderDefaultQuantityListener): a locked quantity
	 * locks the quantity controls.
	 */
	void applyEffect(ExpandBuilder builder, LMBVendeur vendeur, BigDecimal qte, boolean isRetour, boolean isRetourLibre, BigDecimal valFinal, boolean isLock) {
		if(isLock){
			setupQte(builder, vendeur, qte, isRetour, isRetourLibre, true);
		}
	}

	/**
	 * The return button is active only when the line is not already a return or free return, is
	 * not in progress, and its article allows returns. The padlock reflects the seller's
	 * free-return right, which OnClickRetour checks again on click.
	 */
	private void setupBtnRetour(ExpandBuilder builder, LMBVendeur vendeur, boolean isRetour, boolean isRetourLibre, boolean inProgress) {
		View cadenasRetour = builder.getCadenasRetour();
		if(cadenasRetour != null){
			cadenasRetour.setVisibility(vendeur.canAdminEnregistrerRetourLibre() ? View.GONE : View.VISIBLE);
		}
		boolean veAllowRetours = docLine.getArticle().getVeAllowRetours();
		boolean enabled = !isRetour && !inProgress && !isRetourLibre && veAllowRetours;
		View boutonRetour = builder.getBoutonRetour();
		if(isDisplayRetour()){
			boutonRetour.setAlpha(enabled ? 1f : 0.3f);
			boutonRetour.setEnabled(enabled);
			boutonRetour.setOnClickListener(enabled ? new OnClickRetour() : null);
		}
		else{
			boutonRetour.setVisibility(View.GONE);
		}
	}

	/**
	 * The same flags drive three controls. The field is editable when the article allows quantity
	 * editing, the line is no return or free return, and the effect did not lock it. The displayed
	 * number uses the line's decimal count when it is above 0, else the article's, while decimal
	 * input is allowed only when the line itself has decimals.
	 */
	private void setupQte(ExpandBuilder builder, LMBVendeur vendeur, BigDecimal qte, boolean isRetour, boolean isRetourLibre, boolean isLock) {
		boolean enabled = docLine.getArticle().isVeEditQte() && !isRetour && !isRetourLibre && !isLock;
		int nbDecimales = docLine.getQteNbDecimales();
		View containerModifQte = builder.getContainerModifQte();
		containerModifQte.setAlpha(enabled ? 1f : 0.3f);
		TextView editPanierNbArticle = builder.getEditPanierNbArticle();
		editPanierNbArticle.setEnabled(enabled);
		editPanierNbArticle.setClickable(enabled);
		editPanierNbArticle.setText(LMBNumberDisplay.getDisplayableNumber(qte, nbDecimales > 0 ? nbDecimales : docLine.getArticle().getQteNbDecimales()));
		if (nbDecimales > 0) {
			editPanierNbArticle.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else {
			editPanierNbArticle.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		buildEditQte(editPanierNbArticle, enabled);

		//Accès aux boutons plus et moins
		View cadenasMoins = builder.getCadenasMoins();
		if(cadenasMoins != null){
			cadenasMoins.setVisibility(vendeur.canAdminReduireQteLigneVente() ? View.GONE : View.VISIBLE);
		}

		//Gestion des boutons + et -
		//Dans le cas d'une qte
		// decimal inférieure à 1 on desactive le "-" pour eviter les qte
		//negatives
		boolean enabledMoins = false;
		// Minus is enabled only when the quantity is strictly above 1, so it never reaches 0 or
		// below. Example: at 2 a click gives 1, at 1 it is dimmed, at 0.5 it is dimmed.
		boolean isDecimalLessThanOne = qte.floatValue() < 1 && qte.floatValue() > 0;
		if (docLine.getArticle().isVeEditQte() && !isRetour && !isRetourLibre && qte.compareTo(BigDecimal.ONE) > 0 && !isDecimalLessThanOne && !isLock) {
			enabledMoins = true;
		}
		View boutonMoins = builder.getBoutonMoins();
		boutonMoins.setAlpha(enabledMoins ? 1f : 0.3f);
		boutonMoins.setOnClickListener(enabledMoins ? new OnClickMoins(docLine.getArticle()) : null);

		// Plus is enabled from a quantity of 0 upward; a negative line such as -2 gets no plus
		// listener.
		enabled = docLine.getArticle().isVeEditQte() && !isRetour && !isRetourLibre && qte.compareTo(BigDecimal.ZERO) >= 0 && !isLock;
		View boutonPlus = builder.getBoutonPlus();
		boutonPlus.setAlpha(enabled ? 1f : 0.3f);
		boutonPlus.setOnClickListener(enabled ? new OnClickPlus(docLine.getArticle()) : null);
	}

	/**
	 * Returns true, showing the padlock, unless each of label, price, VAT and comment is editable
	 * through the article flag or through the seller's matching admin right, and the article
	 * allows quantity editing. Example: an article that blocks price edits, with a seller lacking
	 * the price right, shows the padlock.
	 */
	private boolean isDisplayCadenasEdit(LMBArticle article, LMBVendeur vendeur){
		return  !(((article.isVeEditLib() || vendeur.canAdminModifierLibelleLigne())) && //libelle
				((article.isVeEditPrix() || vendeur.canAdminModifierPrixLigne())) && //prix
				((article.isVeEditTVA() || vendeur.canAdminModifierTvaLigne())) && //tva

				((article.isVeAddCommentary() || vendeur.canAdminModifierCommentaireLigne())) && //commentary
				article.isVeEditQte()); //Qte
	}

	/**
	 * Supplies the views of one expanded row. build null-checks the loading view, the padlocks and
	 * the consult and serial buttons, so those may be absent; all the other getters must return a
	 * view.
	 */
	public interface ExpandBuilder{
		View getLoading();
		View getCadenasRemise();
		View getBoutonRemise();
		View getCadenasSupprimer();
		View getBoutonSupprimer();
		View getCadenasEdit();
		View getBoutonEdit();
		View getBoutonOffert();
		View getBoutonConsulter();
		View getCadenasRetour();
		View getBoutonRetour();
		View getContainerModifQte();
		TextView getEditPanierNbArticle();
		View getCadenasMoins();
		View getBoutonMoins();
		View getBoutonPlus();
		TextView getTextSerials();
		View getBoutonSerials();


	}

	private class OnClickRemise extends PerformedClickListener {
		public OnClickRemise() {
			super(Log_User.Element.PANIER_ARTICLE_EXPAND_CLICK_REMISE, docLine.getLibelle());
		}

		@Override
		public void performClick(View v) {
			// Uses the seller held by VendeurHolder at click time, not the one read in build.
			addRemiseLine(VendeurHolder.getInstance().getCurrent());
		}
	}

	/**
	 * The editor listener is attached only when the field is enabled; passing null removes one
	 * left over from an earlier build of the same view.
	 */
	protected void buildEditQte(TextView view, boolean enabled){
		view.setOnEditorActionListener(enabled ? new OnEditQte() : null);
	}

	public class OnEditQte implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Only the enter action is handled. A value below the current quantity needs the
			// reduce right, else permission is asked; if refused, the field is reset to the line's
			// current quantity. Returning false leaves the event unconsumed.
			if(KeyboardUtils.pressedEnter(actionId, event)){
				BigDecimal qty = GetterUtil.getBigDecimal(v.getText());
				Log_User.logSaisie(Log_User.Element.PANIER_ARTICLE_EXPAND_EDIT_QTE_VALIDATE, qty.toPlainString(), docLine.getLibelle());

				if (qty.compareTo(docLine.getQuantity()) < 0 && !VendeurHolder.getCurrentVendeur().canAdminReduireQteLigneVente()) {
					PermissionsManager.getInstance().askPermissionEditLineQte(activity, docLine, new PermissionsManager.OnPermissionAccepted() {
						@Override
						public void accepted(boolean accepted, LMBVendeur approvingVendeur) {
							if (accepted) {
								updateQuantity(qty);
							}else {
								v.setText(LMBNumberDisplay.getDisplayableNumber(docLine.getQuantity()));
							}
							KeyboardUtils.hideKeyboard(activity, v);
						}
					});
				} else {
					updateQuantity(qty);
					KeyboardUtils.hideKeyboard(activity, v);
				}
			}
			return false;
		}
	}

	public class OnClickPlus extends PerformedClickListener {

		/**
		 * Step added on each click, so 3 becomes 4; updateQuantity still clamps the result at
		 * 10000.
		 */
		private BigDecimal qte = BigDecimal.ONE;

		public OnClickPlus(LMBArticle article) {
			super(100, Log_User.Element.PANIER_ARTICLE_EXPAND_CLICK_PLUS, docLine.getLibelle());
		}

		@Override
		public void performClick(View v) {
			updateQuantity(docLine.getQuantity().add(qte));
		}
	}


	public class OnClickMoins extends PerformedClickListener {

		/**
		 * Step of minus one, e.g. 3 becomes 2. The decrease is applied only if the seller can
		 * reduce quantities or a permission request is accepted; a refusal changes nothing.
		 */
		private BigDecimal qte = BigDecimal.ONE.negate();

		public OnClickMoins(LMBArticle article) {
			super(100, Log_User.Element.PANIER_ARTICLE_EXPAND_CLICK_MOINS, docLine.getLibelle());
		}

		@Override
		public void performClick(View v) {
			if(!VendeurHolder.getCurrentVendeur().canAdminReduireQteLigneVente()){
				PermissionsManager.getInstance().askPermissionEditLineQte(activity, docLine, new PermissionsManager.OnPermissionAccepted() {
					@Override
					public void accepted(boolean accepted, LMBVendeur approvingVendeur) {
						if (accepted) {
							updateQuantity(docLine.getQuantity().add(qte));
						}
					}
				});
			} else {
				updateQuantity(docLine.getQuantity().add(qte));
			}
		}
	}

	public class OnClickRetour extends PerformedClickListener {
		public OnClickRetour() {
			super(Log_User.Element.PANIER_ARTICLE_EXPAND_CLICK_RETOUR, docLine.getLibelle());
		}

		@Override
		public void performClick(View v) {
			// When supervisor intervention is on, a permission request is always made, even for a
			// seller who holds the right; otherwise the seller's free-return right decides, and
			// without it only a toast is shown.
			if(ActionAccess.getInstance().interventionSuperviseur()) {
				PermissionsManager.getInstance().askPermRetourLibre(activity, (accepted, approvingVendeur) -> {
					if(accepted) {
						doRetour();
					}
				});
			} else if(VendeurHolder.getCurrentVendeur().canAdminEnregistrerRetourLibre()) {
				doRetour();
			} else {
				RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.autorisation_requise));
			}
		}

		/**
		 * Flips the sign of the line. A negative line is already a return: its return details are
		 * cleared, the row is saved and onEnd turns it positive again, e.g. -2 becomes 2. A
		 * positive line works on a background thread; for a sale it asks for a return reason
		 * before onEnd makes it negative, e.g. 2 becomes -2.
		 */
		private void doRetour() {
			showLoading();
			if (docLine.getQuantity().compareTo(BigDecimal.ZERO) < 0) {
				if(docLine instanceof LMBDocLineVente) {
					((LMBDocLineVente) docLine).setDetailsQte(null);
				}
				docLine.updateRowInDatabase();
				onEnd();
			} else {
				Utils.ThreadUtils.createAndStart(getClass(), "doRetour", new Runnable() {
					@Override
					public void run() {
						if (document instanceof LMBVente && docLine instanceof LMBDocLineVente) {
							LMBVentesMotifsRetour.ChoixMotifProcessDocLine.start((LMBVente) document,(LMBDocLineVente) docLine, new LMBVentesMotifsRetour.ChoixMotifProcessDocLine.IChoixMotif() {
								@Override
								public void askChoixMotif(final List<LMBVentesMotifsRetour> motifs, LMBVentesMotifsRetour.ChoixMotifProcessDocLine processDocLine) {
									RadioPopupNice nice = new RadioPopupNice(activity.getString(R.string.choix_motif));
									nice.setList(motifs);
									// The selected entry's id is used as an index into motifs, so
									// the popup's ids must match list positions.
									nice.setOnValidateListener(selectable -> onMotifSelected(motifs.get((int) selectable.getId()).getKeyValue()));
									nice.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											// Dismissing the reason popup hides the spinner; the
											// line is only changed if a reason was validated.
											hideLoading();
										}
									});
									nice.show(activity);
								}

								@Override
								public void onMotifSelected(long motifKey) {
									LMBDocLineVente line = ((LMBDocLineVente) docLine);
									LMBVente vente = ((LMBVente) document);

									// Records a free-return origin holding a single entry that
									// links the sale, the line and the chosen reason, then saves
									// the row before the quantity is negated in onEnd.
									DetailsQte.InstanceRetour instanceRetour = new DetailsQte.InstanceRetour(vente, line, line, motifKey);
									DetailsQte.Origine origine = DetailsQte.Origine.RETOUR_LIBRE;
									line.setDetailsQte(new DetailsQte(origine, new ArrayList<>(Arrays.asList(instanceRetour))));
									line.updateRowInDatabase();
									OnClickRetour.this.onEnd();
								}
							});
						} else {
							onEnd();
						}
					}
				});
			}
		}

		/**
		 * Negates the quantity through the document, which may run on the background thread, then
		 * posts the marketing check, the subclass hook and hiding the spinner to the UI thread.
		 */
		private void onEnd() {
			document.updateQtyOf(docLine, docLine.getQuantity().multiply(new BigDecimal(-1)));
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.article, "ExpandMenuHolder OnClickRetour");
					onEndRetour();
					hideLoading();
				}
			});
		}
	}

	private class OnClickEdit extends PerformedClickListener {
		Class classPhoneEdit;
		public OnClickEdit(Class classEdit) {
			super(Log_User.Element.PANIER_ARTICLE_EXPAND_CLICK_EDITER, docLine.getLibelle());
			classPhoneEdit = classEdit;
		}

		@Override
		public void performClick( View v) {
			openPopupModif(classPhoneEdit);
		}
	}

	private class OnClickDelete extends PerformedClickListener {
		public OnClickDelete() {
			super(Log_User.Element.PANIER_ARTICLE_EXPAND_CLICK_SUPPRIMER, docLine.getLibelle());
		}

		@Override
		public void performClick(View v) {
			removeDocLine(activity, document, docLine, new Runnable() {
				@Override
				public void run() {
					onEndRemoveLine();
				}
			});
		}
	}

	private class OnClickOffert extends PerformedClickListener {
		public OnClickOffert() {
			super(Log_User.Element.PANIER_ARTICLE_EXPAND_CLICK_OFFERT, docLine.getLibelle());
		}

		@Override
		public void performClick(View v) {

		}
	}

	private class OnClickConsulter extends PerformedClickListener {
		Class classPhoneEdit;
		public OnClickConsulter(Class classEdit) {
			super(Log_User.Element.PANIER_ARTICLE_EXPAND_CLICK_DETAILS, docLine.getLibelle());
			classPhoneEdit = classEdit;
		}

		@Override
		public void performClick(View v) {
			// The free-cashing article has no article sheet to open, so its lines open the line
			// editor instead; any other article opens its sheet.
			if(docLine.getArticle().getKeyValue() != EncaissementLibre.ENCAISSEMENT_LIBRE.getKeyValue()){
				FicheArticle.open(activity, docLine.getArticle());
			}
			else{
				openPopupModif(classPhoneEdit);
			}
		}
	}

	private class OnClickSerials extends PerformedClickListener {
		public OnClickSerials() {
			super(Log_User.Element.PANIER_ARTICLE_EXPAND_CLICK_SERIALS, docLine.getLibelle());
		}

		@Override
		public void performClick(View v) {
			new PopupEditSerials(activity, (LMBDocLineVente) docLine, docLine.getArticle(), new PopupEditSerials.OnSerialFinish(){
				@Override
				public void onFinish() {
					// After the serial popup closes, the tablet list adapter is refreshed if one
					// was registered; the phone adapter is tried only when no tablet weak
					// reference exists at all.
					if(TicketRecyclerListAdapter.WEAK_INSTANCE != null) {
						TicketRecyclerListAdapter adap = TicketRecyclerListAdapter.WEAK_INSTANCE.get();
						if (adap != null) {
							adap.refresh();
						}
					} else if (PTicketListAdapter.WEAK_INSTANCE != null) {
						PTicketListAdapter ptadap = PTicketListAdapter.WEAK_INSTANCE.get();
						if (ptadap != null) {
							ptadap.refresh();
						}
					}
				}
			}).show();
		}
	}

	/**
	 * Standard lines need the delete right; without it a supervisor permission request is made if
	 * intervention is on, else a toast is shown. Other line types are removed without any check.
	 * onEnd runs in every branch, including refusals, so callers can always redraw the list.
	 */
	public static void removeDocLine(final Activity activity, final LMDocument doc, LMBDocLine line, Runnable onEnd) {
		final LMBVendeur vendeur = VendeurHolder.getCurrentVendeur();
		if (line instanceof LMBDocLineStandard) {
			if (vendeur.canAdminSupprimerLigneVente()) {
				remove(activity, doc, line, onEnd, getOnDeleteListener(activity, doc, vendeur, onEnd));
			} else if (ActionAccess.getInstance().interventionSuperviseur()) {
				PermissionsManager.getInstance().askPermissionDeleteLine(activity, (LMBDocLineStandard) line, new PermissionsManager.OnPermissionAccepted() {
					@Override
					public void accepted(boolean accepted, LMBVendeur approvingVendeur) {
						if (accepted) {
							remove(activity, doc, line, onEnd, getOnDeleteListener(activity, doc, vendeur, onEnd));
						} else {
							onEnd.run();
						}
					}
				});
			} else {
				RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.autorisation_requise));
				onEnd.run();
			}
		} else {
			remove(activity, doc, line, onEnd, getOnDeleteListener(activity, doc, vendeur, onEnd));
		}
	}

	/**
	 * Only reacts to removal of the last line: asks whether to abandon the current sale. Yes
	 * abandons it, clears the current document and resets the customer display before onEnd; No
	 * just calls onEnd.
	 */
	private static LMDocument.OnDeleteDocLineListener getOnDeleteListener(Activity activity, LMDocument doc, LMBVendeur vendeur, Runnable onEnd) {
		return new LMDocument.OnDeleteDocLineListener() {
			@Override
			public void onDeleteLastLine() {
				YesNoPopupNice pop = new YesNoPopupNice(activity.getResources().getString(R.string.abandon_vente_encours), activity.getResources().getString(R.string.warning));
				pop.setOnValidateListener(validate -> {
					if (validate) {
						Panier.abandonVente(activity, doc, vendeur, () -> {
							DocHolder.getInstance().clearCurrentDoc();
							LMBDisplayerManager.getInstance().postDefaultMessage();
							onEnd.run();
						});
					} else {
						onEnd.run();
					}
				});
				pop.setYesButtonText(activity.getResources().getString(R.string.yes));
				pop.setNoButtonText(activity.getResources().getString(R.string.no));
				pop.show(activity);
			}
		};
	}

	/**
	 * Removes the line from the document currently held by DocHolder, not from doc; if there is
	 * none or remove returns null, only onEnd runs. On success the deletion is traced, onEnd runs,
	 * a DATA message carrying doc is posted, and the marketing check may run onEnd a second time
	 * when something was applied.
	 */
	private static void remove(Activity activity, LMDocument doc, LMBDocLine docLine, Runnable onEnd, LMDocument.OnDeleteDocLineListener deleteLastLineListener) {
		LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
		if (currentDoc != null && currentDoc.remove(docLine, deleteLastLineListener) != null) {
			if (docLine instanceof LMBDocLineStandard) {
				LMBHistoVente.trace(new LMBHistoAbstract.DELETE_LINE(doc, (LMBDocLineStandard) docLine));
			}
			onEnd.run();
			RoverCashMessageService.getInstance().post(Message.obtain(new Handler( Looper.getMainLooper()), MSMasks.DATA, 2, -1, doc));
			CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.article, "TicketRecyclerView panier_action_delete", new AMApplicationListener() {
				@Override
				public void onDone(AMApplicationResult result) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(result.somethingApplied){
								onEnd.run();
							}

							if(result.somethingToPop){
								new AMPopupsManager(new Runnable() {
									@Override
									public void run() {

									}
								}).start(activity);
							}
						}
					});
				}
			});

			// An emptied document puts the customer display back to its default message.
			if (doc.isEmpty()) {
				LMBDisplayerManager.getInstance().postDefaultMessage();
			}
		} else {
			onEnd.run();
		}
	}

	/**
	 * Positions cover the lines first and then the document's discounts. Example: with 3 lines,
	 * position 1 is the second line and position 4 is the discount at index 1. Removed discounts
	 * are saved at once through QueryExecutor.
	 */
	public static void remove(Activity activity, LMDocument doc, List<LMBDocLine> docLines, int position, Runnable onEnd){
		int sizeLines = docLines.size();
		try{
			if(position < sizeLines){
				LMBDocLine docLine = docLines.get(position);
				if (docLine instanceof LMBDocLineStandard) {
					LMBHistoVente.trace(new LMBHistoAbstract.DELETE_LINE(doc, (LMBDocLineStandard) docLine));
				}
				Log_User.logClick(Log_User.Element.PANIER_LINE_DISMISS, docLine.getDataAsString("lib"));
				ExpandMenuHolder.removeDocLine(activity, doc, docLine, onEnd);
			} else {
				final Remise remise = (Remise) doc.getRemises().get(position - sizeLines);
				if(remise != null) {
					Log_User.logClick(Log_User.Element.PANIER_LINE_DISMISS, remise.getLib(activity));
					//les remises d'animation marketing ne sont pas supprimées ici
					if(!(remise instanceof Remise.RemiseAM)){
						doc.removeRemise(remise);
						QueryExecutor.update(doc, false);
					}
				}
				onEnd.run();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
