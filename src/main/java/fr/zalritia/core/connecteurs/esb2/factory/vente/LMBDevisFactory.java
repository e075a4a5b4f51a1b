/*
 * Maps quote messages to quote documents: create and update run the same steps, copying the JSON
 * into data, copying ref_devis to ref_lmb, assigning the system vendor, resolving the client by
 * client_uuid_lm and parsing payments, then lines. Delete keys the quote directly by the message's
 * id_devis.
 */
package fr.zalritia.core.connecteurs.esb2.factory.vente;

import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

/**
 * Factory de création de LMBDevis
 */

public class LMBDevisFactory implements LMBFactory<LMBDevis> {

    @Override
    public LMBMessageResult create(JSONObject o) {
        LMBDevis devis = new LMBDevis();
        devis.setDatas(FactoryUtils.jsonToMap(o));
        // ref_lmb mirrors ref_devis; a quote with ref_devis D-42 gets ref_lmb D-42.
        devis.setData("ref_lmb", devis.getDataAsString("ref_devis"));
        devis.setVendeur(VendeurHolder.VENDEUR_SYSTEM);
        devis.initClientByUuid(GetterUtil.getString(o, "client_uuid_lm"));
        devis.setPayments(FactoryUtils.DocumentUtils.parsePaymentsFrom(devis, o));
        devis.setDocLines(FactoryUtils.DocumentUtils.parseDocLines(devis, o));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, devis);
    }

    /**
     * Same steps as create, so a change to one needs the same change in the other.
     */
    @Override
    public LMBMessageResult update(JSONObject o) {
        LMBDevis devis = new LMBDevis();
        devis.setDatas(FactoryUtils.jsonToMap(o));
        devis.setData("ref_lmb", devis.getDataAsString("ref_devis"));
        devis.setVendeur(VendeurHolder.VENDEUR_SYSTEM);
        devis.initClientByUuid(GetterUtil.getString(o, "client_uuid_lm"));
        devis.setPayments(FactoryUtils.DocumentUtils.parsePaymentsFrom(devis, o));
        devis.setDocLines(FactoryUtils.DocumentUtils.parseDocLines(devis, o));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, devis);
    }


    @Override
    public LMBMessageResult delete(JSONObject o) {
        LMBDevis devis = new LMBDevis();
        // Unlike the order factory, the key comes straight from id_devis with no UUID lookup.
        devis.setKeyValue(GetterUtil.getLong(o, "id_devis"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, devis);
    }
}
