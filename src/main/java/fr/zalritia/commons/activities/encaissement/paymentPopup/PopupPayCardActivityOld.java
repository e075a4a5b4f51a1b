/*
 * Card payment popup on top of the payment-device popup. open stores the card type name as an
 * intent extra, handleExtras reads it back into cardType, and createReglement builds a card
 * settlement carrying device, ticket and mode details. For a CREDIT operation on a sale,
 * fillContent collects CMC7 values from the source sales' card settlements into the device extras.
 * A mode that accepts disconnected but not connected payment gets an empty device list and a null
 * device. btnManuel clears the device and redisplays the list.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementCard;
import fr.zalritia.tpe.CardType;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PopupPayCardActivityOld extends PopupPayDeviceActivity {

    public static void open(Activity caller,
                            BigDecimal montant,
                            ReglementMode reglementMode,
                            CardType cardType,
                            RCPaymentDevice device){
        Intent i = createIntent(caller, PopupPayCardActivityOld.class, reglementMode, montant);
        // cardType.name() pairs with CardType.valueOf in handleExtras; a null cardType throws
        // here.
        i.putExtra(TYPE_CARTE, cardType.name());
        open(caller, i, montant, device);
    }

    public static final String TYPE_CARTE = "type_carte";

    private CardType cardType;

    @Override
    protected void handleExtras() {
        String type = getIntent().getStringExtra(TYPE_CARTE);
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
        // when the extra is missing, so the intent must come from open.
        this.cardType = CardType.valueOf(type);
    }

    private TextView btnManuel;

    @Override
    protected void fillContent() {
        super.fillContent();

        btnManuel = (TextView) findViewById(R.id.manuel);

        affichePaymentDevices(RCPaymentDevice.Utils.getPaymentDevicesUtilisables());

        //Ajout du CMC7
        if(paymentOperation == PayCodes.PaymentOperation.CREDIT && document instanceof LMBVente){;
            List<LMBVente> ventesSources = ((LMBVente) document).getVentesSources();
            String txt = "";
            if(!ventesSources.isEmpty()){
                txt += "Check les règlements pour obtenir un CMC7\r\n" +
                        "Il y a "+ventesSources.size()+" vente source.\r\n";
                for(LMBVente ventesSource : ventesSources){
                    List<Reglement> reglements = ventesSource.getReglements().getList();
                    txt += "-- Vente "+ventesSource.getCodeBarre()+" : "+reglements.size()+" reglements :\r\n";
                    for(Reglement reglement : reglements){
                        txt += "---- "+reglement.getClass().getSimpleName()+" :\r\n";
                        if(reglement instanceof ReglementCard){
                            String cmc7 = ReglementCard.getCMC7((ReglementCard) reglement);
                            // Each non-blank CMC7 from any card settlement of any source sale adds
                            // its own cmc7 extra; blank values are only logged.
                            if(StringUtils.isNotBlank(cmc7)){
                                extras.add(new PaymentDevice.Extra("cmc7", cmc7));
                            }
                            txt += ("------ CMC7 : ["+cmc7+"]\r\n");
                        }
                    }
                }
            }else{
                txt += "Check les règlements pour obtenir un CMC7\r\n" +
                        "Il n'y a pas de vente source";
            }
            Log_Dev.tpe.d(PopupPayCardActivityOld.class, "fillContent", txt);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        btnManuel.setOnClickListener(new LMOnClickListener(Log_User.Element.POPUP_PAYMENT_DEVICE_CLICK_MANUEL) {
            @Override
            public void onClickDone(View v) {
                // The GONE set here can be replaced right away by the visibility that the
                // affichePaymentDevices override recomputes.
                btnManuel.setVisibility(View.GONE);
                updatePaymentDevice(null);
                affichePaymentDevices(RCPaymentDevice.Utils.getPaymentDevicesUtilisables());
            }
        });
    }

    @Override
    protected void hideButtonsManuelOuAnnuler() {
        super.hideButtonsManuelOuAnnuler();
        // INVISIBLE keeps the button's space in the layout, unlike the GONE used elsewhere in this
        // class.
        btnManuel.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void updatePaymentDevice(RCPaymentDevice device) {
        // A mode that accepts disconnected but not connected payment never gets a device; null
        // replaces whatever device is requested.
        if(reglementMode.getAcceptDeconnecte() && !reglementMode.getAcceptConnecte()){
            super.updatePaymentDevice(null);
        }else{
            super.updatePaymentDevice(device);
        }
    }

    @Override
    protected void affichePaymentDevices(List<RCPaymentDevice> rcPaymentDevices) {
        // Same rule as updatePaymentDevice: for a disconnected-only mode the parent is given an
        // empty list.
        if(reglementMode.getAcceptDeconnecte() && !reglementMode.getAcceptConnecte()){
            super.affichePaymentDevices(new ArrayList<>());
        }else{
            super.affichePaymentDevices(rcPaymentDevices);
        }

        // The button shows only when the device is physical, not already manual, and the mode
        // accepts disconnected payment. paymentDevice must be non-null here or this line throws.
        boolean displayManuel = paymentDevice.isPhysique() && !isManuel() && reglementMode.getAcceptDeconnecte();
        btnManuel.setVisibility(displayManuel ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void startExecuteUI() {
        super.startExecuteUI();
        btnManuel.setVisibility(View.GONE);
    }

    @Override
    protected Reglement createReglement(OperationResult operationResult, BigDecimal montant) {
        // A card type reported by the device replaces the one from the intent; otherwise the
        // intent's type is kept.
        if (operationResult.getCardType() != null) {
            this.cardType = operationResult.getCardType();
        }

        ReglementCard r = new ReglementCard(reglementMode, cardType, montant);
        // The extras record the device, amount, currency code as a string, ticket number,
        // transaction number and whether the payment was manual.
        r.setExtra("uuid", paymentDevice.getUuid());
        r.setExtra("ticket_operation_amt", montant);
        r.setExtra("ticket_currency", String.valueOf(currency.getCode()));
        r.setExtra("ticket_ticketnbr", ticketNbr);
        r.setExtra("tpe_type", paymentDevice.getType().name());
        r.setExtra("ticket_transac_id", operationResult.getNumeroOperation());
        r.setExtra("manuel", isManuel());
        // Parses the mode's params entry as JSON text, then copies gestion_libelle and the
        // libelles object as a string.
        JSONObject params = Utils.JSONUtils.getJSONObject(reglementMode.getParams().get("params").toString());
        r.setExtra("gestion_libelle", Utils.JSONUtils.get(params, "gestion_libelle"));
        r.setExtra("libelles", Utils.JSONUtils.getJSONObject(params, "libelles").toString());

        return r;
    }

    @Override
    protected Log_User.Element getElementOnClickValidate() {
        return Log_User.Element.POPUP_PAYMENT_CARTE_BANCAIRE_CLICK_VALIDER;
    }
}
