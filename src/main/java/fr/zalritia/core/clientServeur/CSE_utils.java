/*
 * Rebuilds documents received as JSON into the local database. docReceiveFromMaster deletes the
 * document, its lines and its payments, then reinserts the document. docReceiveFromPAD keeps an
 * existing row matched by uuid, or inserts one. Both then go through reworkIds, which reinserts
 * the lines and remaps parent and composition ids from received to new keys, and manageReglements,
 * which adds payments not yet stored and removes stored ones no longer received. They finish with
 * save(true). getDocJson gives the JSON that CSE_Event.Doc sends.
 */
package fr.zalritia.core.clientServeur;

import android.database.DatabaseUtils;
import android.util.LongSparseArray;

import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.document.DocLineComposition;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Regroupe plusieurs méthodes utiles pour la gestion des documents envoyés/reçus vers/depuis un master.
 */
public class CSE_utils {

    /**
     * Renvoie le document résultant des données reçues depuis un master
     * gère la création des lignes (avec leur relations)
     * ainsi que le stockage en base.
     * Met à jour les remote ids en fonction
     * de ce qui existe déjà en BDD
     */
    public static LMDocument docReceiveFromMaster(Class docClazz, JSONObject json) throws IllegalAccessException, InstantiationException {
        // This instance only supplies the table names; the parsed document replaces it on the next
        // lines.
        LMDocument doc = (LMDocument) docClazz.newInstance();
        String table = doc.getSQLTable();
        String table_content = doc.getContentTableName();
        doc = FactoryUtils.DocumentUtils.parseDoc(docClazz, json);

        for (String s : Arrays.asList(table, table_content, "reglements")) {//On supprime le doc, les lignes, et les règlements.
            // Payments are matched by document id and type; the document and line tables are
            // matched by the document key.
            String where = "reglements".equals(s)
                    ? " WHERE id_doc = " + doc.getKeyValue() + " AND type_doc = '" + doc.getDocTypeString() + "'"
                    : " WHERE " + doc.getKeyName() + " = " + doc.getKeyValue();
            QueryExecutor.rawQuery("delete from " + s + where);
        }

        long newDocId = DatabaseMaster.getInstance().insert(doc.getSQLTable(), null, doc.getContentValues());

        // Later steps use the new row key, both for the lines and for the payment lookups.
        doc.setKeyValue(newDocId);

        // A null dereference while rebuilding lines is only logged, and payments and saving still
        // run.
        try {
            reworkIds(doc, newDocId);
        } catch (NullPointerException e){
            Log_Dev.general.e(CSE_utils.class, "docReceiveFromMaster", "Echec de la récupération du doc");
        }

        manageReglements(doc);

        doc.save(true);
        return doc;
    }

    private static void manageReglements(LMDocument doc) {
        // Starts as the uuids of the payments already stored for this document; after the loop it
        // holds only those that were not received.
        List<String> docRegIds = QueryExecutor.rawSelectValues("SELECT uuid_reglement FROM reglements"
                + " WHERE id_doc = " + doc.getKeyValue() + " AND type_doc = '" + doc.getDocTypeString() + "'");
        List<Reglement> listRegReceived = doc.getReglementList();
        for(Reglement reg : listRegReceived){
            String uuid_lm = reg.getLmUuidFromData();
            // With stored {A, B} and received {B, C}: B is ticked off, C is added as a new
            // payment, and A is left over for removal.
            if(docRegIds.contains(uuid_lm)){
                docRegIds.remove(uuid_lm);
            } else{
                // Resets the id to -1 before onAddedTo, which marks the payment as new.
                reg.setIdReglement(-1L);
                reg.onAddedTo(doc);
            }

        }
        if(!docRegIds.isEmpty()) {
            // Leftover payments are rebuilt from the detail_reglements JSON column of the document
            // row, since only their uuids are known here.
            JSONArray arrayMaster = GetterUtil.getJsonArray(QueryExecutor.rawSelectValue("SELECT detail_reglements FROM " + doc.getSQLTable() + " WHERE " + doc.getKeyName() + " = " + doc.getKeyValue()));

            for (int i = 0; i < arrayMaster.length(); i++) {
                JSONObject regMaster = null;
                try {
                    regMaster = arrayMaster.getJSONObject(i);
                    String uuid_lm = GetterUtil.getString(regMaster, "uuid_lm");
                    if(docRegIds.contains(uuid_lm)) {
                        Reglement reglementLm = Reglement.fromJSON(regMaster);
                        // Gives the rebuilt payment its stored id, found by uuid, before
                        // onRemovedFrom.
                        Long id_reglement = QueryExecutor.rawSelectLong("SELECT id_reglement FROM reglements WHERE uuid_reglement = " + DatabaseUtils.sqlEscapeString(reglementLm.getLmUuid()));
                        reglementLm.setIdReglement(id_reglement);
                        reglementLm.onRemovedFrom(doc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void reworkIds(LMBAbstractDocument document, Long newDocId) {
        List<LMBDocLineWithCarac> docLines = document.getContentList();
        // Clears every stored line of the document first, so each received line is inserted fresh.
        QueryExecutor.rawQuery("DELETE FROM " + document.getContentTableName() + " WHERE " + document.getKeyName() + " = " + newDocId);

        List<LMBDocLineWithCarac> linesToProcess = new ArrayList<>();
        // Maps each received line id to the key the line gets once it is inserted.
        LongSparseArray<Long> remoteIds = new LongSparseArray<>();


        for (LMBDocLineWithCarac docLine : docLines) {
            if (docLine instanceof LMBDocLineStandard) {
                ((LMBDocLineStandard) docLine).disableMajAttribut();
            }
            docLine.setIdDocument(newDocId);
            // Read before insertRowInDatabase, so the map pairs the received id with the key read
            // after the insert.
            Long old_id_line = docLine.getKeyValue();
            docLine.insertRowInDatabase();
            remoteIds.append(old_id_line, docLine.getKeyValue());

            // Only lines with a parent or a composition hold ids of other lines and need the
            // second pass.
            if (docLine.getIdParentLine() > 0 || !docLine.getComposition().isEmpty()) {
                linesToProcess.add(docLine);
            }
        }

        // Runs after every line is inserted, so a parent or component listed later in the document
        // is already mapped.
        for (LMBDocLineWithCarac line : linesToProcess) {
            rewordLineIds(line, remoteIds);
        }

        document.setContentList(docLines);
    }

    /**
     * Défini les nouveaux ids definis en base de données
     * pour l'instant, les deux / trois tableaux sont eux encore valides.
     * Il s'agira donc de "réparer" ces éléments avec les valeurs insérées en base.
     */
    private static void rewordLineIds(LMBDocLineWithCarac docLine, LongSparseArray<Long> remoteIds) {
        //Lignes parentes.
        if (docLine.getIdParentLine() > 0) {
            // An unmapped parent gives -1, and the line keeps its received parent id. With parent
            // 12 reinserted as 57, the line gets 57.
            long newId = remoteIds.get(docLine.getIdParentLine(), -1L);
            if (newId > 0) {
                docLine.setIdParentLine(newId);
            }
        }
        //Compositions
        List<DocLineComposition> dlCompos = docLine.getComposition();
        for (DocLineComposition dlCompo : dlCompos) {
            // Compositions with the ComposantsSans rule keep their ids as received.
            if (dlCompo.getRegle() != ArticleComposition.Regle.ComposantsSans) {
                ArrayList<Long> newIds = new ArrayList<>();
                for (Long id : dlCompo.getIds()) {
                    newIds.add(remoteIds.get(id));
                }
                dlCompo.setIds(newIds);
            }
        }
    }


    /**
     * Renvoie le document résultant des données reçues depuis un PAD
     * Il s'agit de la méthode principale lorsqu'un document est envoyé
     * depuis un PAD et remonte à Notre serveur.
     * @param json à recréer en base.
     */
    public static LMDocument docReceiveFromPAD(Class docClazz, JSONObject json) throws IllegalAccessException, InstantiationException {
        LMDocument doc = FactoryUtils.DocumentUtils.parseDoc(docClazz, json);

        String toSerachUuid = doc.getLmUuid();
        // Looks for a local document with the same uuid, escaped as a SQL literal.
        long id = QueryExecutor.rawSelectLong("SELECT " + doc.getKeyName() + " FROM " + doc.getSQLTable() + " WHERE " + doc.getUuidCol() + " = " + DatabaseUtils.sqlEscapeString(toSerachUuid));
        // Only an order that is new locally gets its barcode cleared and generated again.
        if (id < 0 && doc instanceof LMBCommande) {
            LMBCommande commande = ((LMBCommande) doc);
            //On supprime les codeBarres et on regenère
            commande.setCodeBarre("");
            commande.initCodeBarre();
        }
        // Any negative lookup result becomes -1, so the check below inserts a new row.
        id = Math.max(id, -1);

        if (id < 0) {
            // A document already stored keeps its row and key; only a new one is inserted.
            id = DatabaseMaster.getInstance().insert(doc.getSQLTable(), null, doc.getContentValues());
        }
        doc.setKeyValue(id);

        try {
            reworkIds(doc, id);
        } catch (NullPointerException e){
            Log_Dev.general.e(CSE_utils.class, "docReceiveFromMaster", "Echec de la récupération du doc");
        }

        manageReglements(doc);

        // The event type returned by save is passed on to send, and only orders are sent on.
        LMBEvent.Type typeEvenement = doc.save(true);
        if (doc instanceof LMBCommande) {
            doc.send(typeEvenement);
        }

        return doc;
    }

    /**
     * Builds the JSON object from the document's parameter map; docReceiveFromPAD and
     * docReceiveFromMaster parse this back.
     */
    public static JSONObject getDocJson(LMDocument doc) {
        return new JSONObject(doc.getParams());
    }
}
