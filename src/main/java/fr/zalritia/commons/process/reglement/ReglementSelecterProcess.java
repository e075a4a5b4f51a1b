/*
 * Sends a chosen payment mode to the listener method that starts its flow, all from within the
 * constructor. It first checks the cash drawer: if the mode needs a drawer, or must open one at
 * selection, and the terminal has none, the listener is asked to select a drawer and nothing else
 * happens. Modes with parameters are routed by the class of their params manager, the others by
 * payment type. Both routes first show the mode on the customer display, stop any active
 * payment-device operation for non-card types, and open the drawer when the mode requires it at
 * selection.
 */
package fr.zalritia.commons.process.reglement;

import fr.zalritia.commons.R;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementParamsManager;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.reglements.ReglementMobileMoney;
import fr.zalritia.core.printer.DrawerManager;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.tpe.CardType;

import java.util.List;

public class ReglementSelecterProcess
{

	private ReglementListener listener;

	/**
	 * The listener must be stored before actFor runs, because the callbacks fire from inside this
	 * constructor, before it returns.
	 */
	public ReglementSelecterProcess(ReglementMode reglementMode, ReglementListener listener) {
		this.listener = listener;
		actFor(reglementMode);
	}

	private void actFor(ReglementMode reglementMode){
		if (checkBeforeAct(reglementMode)){
			return;
		}
		if (reglementMode.hasParams()){
			selectConfig(reglementMode, reglementMode.getReglementParamsManager());
		}
		else{
			selectReglementActionFor(reglementMode);
		}
	}

	/**
	 * Returns true when selection must stop so that a cash drawer can be chosen first.
	 */
	private boolean checkBeforeAct(ReglementMode reglementMode){
		if (	(	DrawerManager.needDrawer(reglementMode) ||
				    DrawerManager.mustOpen(reglementMode, ReglementMode.OuvertureTiroirCaisseMode.selection_mode)
				) && !TerminalCaisseHolder.getInstance().hasTiroir()){
			Log_Dev.caisse.w(ReglementSelecterProcess.class, "chechBeforeAct", "Le mode de règlement " + reglementMode.getLibelle() + " nécéssite un tiroir caisse et il n'y a pas de tiroir caisse séléctionn sur le TPV");
			listener.launchSelectTiroirCaisse();
			return true;
		}
		return false;
	}


	private void selectConfig(ReglementMode reglementMode, ReglementParamsManager reglementParamsManager){
        LMBDisplayerManager.getInstance().postPaymentShow(reglementMode);

		if (!reglementMode.getReglementType().isCard()) {
			RCPaymentDevice.Utils.stopOperationOnActivePaymentDevice();
		}

		if (DrawerManager.mustOpen(reglementMode, ReglementMode.OuvertureTiroirCaisseMode.selection_mode)) {
			DrawerManager.openDrawer("ENCAISSER", DocHolder.getInstance().getCurrentDoc());
		}

		// With no supported card types, or when a usable device exists and the mode also accepts
		// connected use, the card flow starts with CardType.none. Otherwise the supported types
		// are offered. For example, types [A, B] with no usable device pass the list, while [A]
		// alone passes A.
		if (reglementParamsManager instanceof ReglementParamsManager.CardParamsManager){
			List<CardType> cts = ((ReglementParamsManager.CardParamsManager) reglementParamsManager).getSupportedTypes();

			if (cts.isEmpty()) {
				listener.launchCardProcess(reglementMode, CardType.none);
			} else if (RCPaymentDevice.Utils.getPaymentDevicesUtilisables().isEmpty() || reglementMode.acceptDeconnecteOnly()) {
				if (cts.size() > 1) {
					listener.launchCardProcess(reglementMode, cts);
				} else {
					listener.launchCardProcess(reglementMode, cts.get(0));
				}
			} else {
				listener.launchCardProcess(reglementMode, CardType.none);
			}
		}
		else if (reglementParamsManager instanceof ReglementParamsManager.MobileMoneyParamsManager){
			ReglementMobileMoney.Operateur operateur = ((ReglementParamsManager.MobileMoneyParamsManager) reglementParamsManager).getOperateur();
			listener.launchMobileMoneyOperation(reglementMode, operateur);
		}
		else if (reglementParamsManager instanceof ReglementParamsManager.CarteCadeauParamsManager){
			listener.launchCarteCadeau(reglementMode);
		}
		else if (reglementParamsManager instanceof ReglementParamsManager.CheqCadeauParamsManager){
			//Cheque Cadeau
			listener.launchChequeTicketPayment(reglementMode);
		}
		else{
			// A params manager of any other class is reported as an unknown payment parameter.
			listener.onError(R.string.param_reglement_inconnu);
		}
	}


	private void selectReglementActionFor(ReglementMode reglementMode){
        LMBDisplayerManager.getInstance().postPaymentShow(reglementMode);
		ReglementType reglementType = reglementMode.getReglementType();

		if (!reglementType.isCard()) {
			RCPaymentDevice.Utils.stopOperationOnActivePaymentDevice();
		}

		if (DrawerManager.mustOpen(reglementMode, ReglementMode.OuvertureTiroirCaisseMode.selection_mode)) {
			DrawerManager.openDrawer("ENCAISSER", DocHolder.getInstance().getCurrentDoc());
		}

		// Several types share one branch: cash and PB go to the cash flow, the ticket types and
		// gift cheques go to the cheque-ticket flow, and card types start the card flow with
		// CardType.none. Any type not listed goes to launchDefault.
		switch (reglementType.getReglementTypes())
		{
			case pb_sortant: //PB
			case esp_entrant: //--- Espèce --- //
			case esp_sortant: {
				listener.launchEspecePayment(reglementMode);
				break;
			}
			case chq_entrant: //Chèque
			case chq_sortant: {
				listener.launchChequePayment(reglementMode);
				break;
			}
			case nrm_sortant: {
				listener.launchDefaultWithoutPopup(reglementMode);
				break;
			}
			case cb_entrant: //CB
			case cb_sortant: {
				listener.launchCardProcess(reglementMode, CardType.none);
				break;
			}
			case usage_av_client: {
				listener.launchAvoirUseProcess(reglementMode);
				break;
			}
			case cavc:
				listener.launchAvoirGenerateProcess(reglementMode);
				break;

			case cl_entrant:
			case cashless_charge: {
				listener.launchCashless(reglementMode);
				break;
			}
			case rchq_sortant: {
				listener.launchChequeRendu(reglementMode);
				break;
			}
			case tr_entrant:
			case tr:
			case tv_entrant:
			case tv:
				//Cheque Cadeau
			case kdo_chq_entrant: {
				listener.launchChequeTicketPayment(reglementMode);
				break;
			}
			case fid_pts_entrant: {
				listener.launchFidelitePayment(reglementMode);
				break;
			}
			case bon_achat_entrant:
				listener.launchBonAchatPayment(reglementMode);
				break;

			case porte_monnaie:
			case porte_monnaie_charge: {
				listener.launchCompteClient(reglementMode);
				break;
			}
			default:
				listener.launchDefault(reglementMode);
		}
	}

	public interface AskCardTypeListener{
		void askCardType(ReglementMode reglementMode, List<CardType> cardTypes);
	}

	/**
	 * launchCardProcess is overloaded: one form takes the single card type to use, the other a
	 * list of types to choose from.
	 */
	public interface ReglementListener
	{
		void launchCardProcess(ReglementMode reglementMode, CardType cardType);
        void launchCardProcess(ReglementMode reglementMode, List<CardType> cardType);

        void launchChequePayment(ReglementMode reglementMode);

		void launchCarteCadeau(ReglementMode reglementMode);

		void launchMobileMoneyOperation(ReglementMode reglementMode, ReglementMobileMoney.Operateur operateur);

		void launchEspecePayment(ReglementMode reglementMode);

		void launchDefaultWithoutPopup(ReglementMode reglementMode);

		void launchChequeTicketPayment(ReglementMode reglementMode);

		void launchFidelitePayment(ReglementMode reglementMode);

		void launchBonAchatPayment(ReglementMode reglementMode);

		void launchAvoirUseProcess(ReglementMode reglementMode);

		void launchAvoirGenerateProcess(ReglementMode reglementMode);

		void launchCompteClient(ReglementMode reglementMode);

		void launchDefault(ReglementMode reglementMode);

		void launchSelectTiroirCaisse();

		void launchChequeRendu(ReglementMode reglementMode);

		void onError(int message);

		void launchCashless(ReglementMode reglementMode);
	}

}
