/*
 * Processes a batch of received ESB messages. Each message is routed by its event name to a
 * catalogue synchronisation, a marketing, brand or configuration update, or a factory method found
 * by reflection, and processed messages are marked in esb_reception_queue. Except for
 * sync.init_data, which runs immediately, work is queued in MessageResultListArray; at the end of
 * dispachEvents it bulk-writes INSERT_OR_UPDATE and DELETED groups and runs OTHER callbacks in
 * arrival order. Ids of factory-handled messages are flagged in one update after that commit,
 * while other handlers flag their own message. setFactoryBuilder must be called first, or every
 * event without a dedicated case is ignored.
 */
package fr.zalritia.core.connecteurs.esb2.event;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.LongSparseArray;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.config.variable.datas.InformationEnseigne;
import fr.zalritia.core.config.variable.datas.UniversalSearchFunction;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.LMBMessage;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryBuilder;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.connecteurs.esb2.state.LMBSynchronisator;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.LMBCatalogueEsclaveEvent;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.images.LMBImageConfigDownloader;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.LogSendingProcess;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.animationMarketing.LMBAMEvent;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.process.animationMarketing.SynchronisationLockResult;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-batch state (queued results, ids to flag, ignored count), which dispachEvents resets
 * at the start of each call.
 */
public class EventDispacher {


    protected static EventDispacher SINGLETON = null;

    /**
     * Creates the shared instance on first call and returns the same one afterwards.
     */
    public static EventDispacher getInstance() {
        if (SINGLETON == null) {
            SINGLETON = new EventDispacher();
        }
        return SINGLETON;
    }

    /**
     * Ordered groups of results collected during one dispachEvents call; it is replaced by
     * initProcess, so results never carry over between batches.
     */
    private MessageResultListArray messageResultListArray;
    /**
     * Ids of messages whose factory method returned without throwing; they are flagged only after
     * commitMessageResults has written their results.
     */
    private List<Long> idMessageToFlag;

    /**
     * Maps an event prefix (text before the first dot) to the factory handling it; while it is
     * null, getLmbFactory finds nothing and default-branch messages are ignored.
     */
    private FactoryBuilder factoryBuilder;
    public void setFactoryBuilder(FactoryBuilder factoryBuilder) {
        this.factoryBuilder = factoryBuilder;
    }

    /**
     * Number of messages ignored in the current batch, reset at the start of dispachEvents and
     * returned by it.
     */
    private int notHandled = 0;

    private void initProcess() {
        this.idMessageToFlag = new ArrayList<>();
        this.messageResultListArray = new MessageResultListArray();
    }

    private void addMessageResult(LMBMessageResult messageResult) {
        messageResultListArray.add(messageResult);
    }

    /**
     * Returns how many messages were ignored because no factory matched, the reflective call
     * failed or configuration handling threw. Any ignoreMessage call made by a deferred handler
     * while results are committed is included, because the commit runs before the return.
     */
    public final Integer dispachEvents(List<LMBMessage> messages) {
        notHandled = 0;
        initProcess();
        int size = messages.size();
        int counter = 0;
        for (LMBMessage lmbMessage : messages) {
            counter++;
            Log_Dev.edi.i(EventDispacher.class, "dispatchEvents", "Traitement du message : " + lmbMessage.getKeyValue() + " " + lmbMessage.getEventName() + " (" + counter + "/" + size + ")");
            // Dedicated event names are matched exactly; any other name falls through to the
            // reflective factory lookup in the default branch.
            switch (lmbMessage.getEventName()) {
                // The initial synchronisation is not wrapped, so it runs during the loop, before
                // any result of the batch is committed.
                case "sync.init_data":
                    launchSynchroInitiale(lmbMessage);
                    break;
                case "catalogue_esclave.init_catalogue":
                case "annuaire_esclave.init_annuaire":
                case "animation_marketing.update_prerequisites":
                case "licences_esclave.init_licences":
                case "annuaire_esclave.update_annuaire":
                case "licences_esclave.update_licences":
                case "article.bulk_update_stock":
                    // Deferred: the synchronisation starts only when commitMessages reaches this
                    // OTHER result, after earlier results of the batch have been written.
                    wrapInMessageResult(() -> launchSynchro(lmbMessage));
                    break;
                case "catalogue_esclave.update_catalogue":
                    // The catalogue update goes through launchSynchroLocked, which also signals
                    // the synchronisation lock and pauses log sending.
                    wrapInMessageResult(() -> launchSynchroLocked(lmbMessage));
                    break;
                //AnimationMarketingEvent
                case "update_am_liste":
                case "update_am_compteur_individuel":
                case "update_am_compteur":
                case "am_compteur.update":
                case "am_client_periode.update":
                case "am_coupon.update":
                    // Marketing condition updates for all six event names go through the same
                    // handler, run at commit time, and the message is flagged right after it.
                    wrapInMessageResult(() -> {
                        LMBAMEvent.manageAmConditionUpdate(lmbMessage.getMessage());
                        flagAsTraited(lmbMessage);
                    });
                    break;
                case "enseigne.update":
                    wrapInMessageResult(() -> {
                        InformationEnseigne.update(lmbMessage.getMessage());
                        flagAsTraited(lmbMessage);
                    });
                    break;
                case "configuration.update":
                    // Configuration handling is deferred too; it flags the message itself, or
                    // ignores it if handling throws.
                    wrapInMessageResult(() -> handleConfigEvent(lmbMessage));
                    break;
                default:
                    // The name is split on a literal dot, since Pattern.quote stops "." being read
                    // as the regex wildcard. Example: "article.update" gives prefix "article" and
                    // method name "update"; with "a.b.c" the third part is unused.
                    String[] split = lmbMessage.getEventName().split(Pattern.quote("."));
                    // A null factory means the message was already counted and flagged as ignored
                    // inside getLmbFactory.
                    LMBFactory<? extends LMBMetaModel> lmbFactory = getLmbFactory(split[0], lmbMessage);
                    if (lmbFactory == null) {
                        break;
                    }
                    try {
                        // Looks up a public method named after the suffix taking one JSONObject. A
                        // name without a dot makes split[1] throw here, inside the try, so such a
                        // message is ignored like any other failure.
                        Method method = lmbFactory.getClass().getMethod(split[1], JSONObject.class);
                        LMBMessageResult invoke = (LMBMessageResult) method.invoke(lmbFactory, lmbMessage.getMessage());
                        // The id is recorded even if dispatchMessageResult then rejects a null
                        // result or an unknown type.
                        this.idMessageToFlag.add(lmbMessage.getId_message());
                        dispatchMessageResult(invoke);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log_Dev.edi.w(EventDispacher.class, "dispachEvents", "Erreur lors du traitement du message : " + lmbMessage.getEventName() + " => " + lmbMessage.getMessage().toString());
                        Log_Dev.edi.e(EventDispacher.class, "dispachEvents", GetterUtil.defaultIfNull(e.getMessage(), e.getCause() == null ? "" : e.getCause().getMessage()), e.getStackTrace());
                        ignoreMessage(lmbMessage);
                    }
                    break;
            }
        }
        Log_Dev.edi.d(EventDispacher.class, "dispatchEvents", "Fin traitement de tous les messages (" + messages.size() + ")");
        // Commit results first, then flag factory-handled ids, so a message is marked only after
        // its data has been written.
        commitMessageResults();
        return notHandled;
    }

    /**
     * Packs a Runnable into an OTHER result with no payload; commitMessages later runs it through
     * onMessageTraited, in order with the other results.
     */
    private void wrapInMessageResult(Runnable runnable) {
        LMBMessageResult messageResult = new LMBMessageResult(LMBMessageResult.MessageResultType.OTHER, null);
        messageResult.setMessageTraited(runnable);
        addMessageResult(messageResult);
    }

    /**
     * Runs the full catalogue synchronisation, flags the message, then tells the synchronisation
     * state that the initial load is finished.
     */
    private void launchSynchroInitiale(LMBMessage lmbMessage) {
        new LMBCatalogueEsclaveEvent().launchSynchroComplete(lmbMessage.getMessage());
        flagAsTraited(lmbMessage);
        Log_Dev.init.d(EventDispacher.class, "dispatchEvent", "Le message de synchronisation est terminé.");
        // Called only after launchSynchroComplete has returned and the message has been flagged.
        LMBSynchronisator.getInstance().setSynchroFinished();
    }

    /**
     * Posts a lock result of true (a SYNCHRO_LOCK message) before the update and false once it is
     * done. Log sending stops for the whole synchronisation and restarts in the completion
     * callback.
     */
    private void launchSynchroLocked(LMBMessage lmbMessage) {
        Message toContact = Message.obtain(
                new Handler(Looper.getMainLooper()),
                MSMasks.SYNCHRO_LOCK,
                new SynchronisationLockResult(true));

        RoverCashMessageService.getInstance().post(toContact);
        LogSendingProcess.getInstance().stop();
        // Runs the update inside a lock task; the completion callback releases it as its last
        // step, after the lock-off message, log restart and flagging.
        LockableObject.start((lockTask) -> {
            new LMBCatalogueEsclaveEvent().launchSynchro(lmbMessage.getMessage(), new Runnable() {
                @Override
                public void run() {
                    Message toContact = Message.obtain(
                            new Handler(Looper.getMainLooper()),
                            MSMasks.SYNCHRO_LOCK,
                            new SynchronisationLockResult(false));

                    RoverCashMessageService.getInstance().post(toContact);
                    // Reworks article compositions after the catalogue update, before the message
                    // is flagged.
                    rewordIdsIfArticle(lmbMessage);
                    LogSendingProcess.getInstance().start();
                    flagAsTraited(lmbMessage);
                    Log_Dev.edi.d(EventDispacher.class, "launchSynchro", "Fin du traitement du message " + lmbMessage.getEventName());
                    lockTask.release();
                }
            });
        });
    }

    /**
     * Only catalogue update or init events trigger the rework; launchSynchroLocked, the caller
     * shown here, handles only update_catalogue, so the check passes there.
     */
    private void rewordIdsIfArticle(LMBMessage lmbMessage) {
        if(lmbMessage.getEventName().equals("catalogue_esclave.update_catalogue") || lmbMessage.getEventName().equals("catalogue_esclave.init_catalogue")){
            ArticleComposition.rewordCompoOnError();
        }
    }

    /**
     * Same locked run as launchSynchroLocked but with no lock message and no log pause; the
     * message is flagged only from the completion callback, once launchSynchro reports it is done.
     */
    private void launchSynchro(final LMBMessage lmbMessage) {
        LockableObject.start((lockTask) -> {
            new LMBCatalogueEsclaveEvent().launchSynchro(lmbMessage.getMessage(), new Runnable() {
                @Override
                public void run() {
                    flagAsTraited(lmbMessage);
                    Log_Dev.edi.d(EventDispacher.class, "launchSynchro", "Fin du traitement du message " + lmbMessage.getEventName());
                    lockTask.release();
                }
            });
        });
    }

    /**
     * Wraps a single id in a one-element list to reuse the bulk update.
     */
    private void flagAsTraited(LMBMessage message) {
        flagAsTraited(Arrays.asList(new Long[]{message.getId_message()}));
    }

    /**
     * Sets statut to 1 and date_traitement to the current time for all listed ids in one
     * statement. Example: ids 12 and 15 give "WHERE id IN (12,15)".
     */
    private void flagAsTraited(List<Long> ids){
        QueryExecutor.rawQuery("UPDATE esb_reception_queue SET statut = 1, date_traitement = '" + LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()) + "' WHERE id IN (" + StringUtils.join(ids, ",") + ")");
    }

    /**
     * Returns the factory for the prefix, or logs the event as an unknown type, ignores the
     * message and returns null.
     */
    private LMBFactory<? extends LMBMetaModel> getLmbFactory(String eventPrefix, LMBMessage lmbMessage) {
        LMBFactory<? extends LMBMetaModel> factory = null;
        if (factoryBuilder != null) {
            factory = factoryBuilder.getFactory(eventPrefix);
        }
        if (factory == null) {
            Log_Dev.edi.w(EventDispacher.class, "dispachEvents", "Erreur lors de l'insertion du message " + lmbMessage.getEventName() + " => type de message inconnu");
            ignoreMessage(lmbMessage);
            return null;
        }
        return factory;
    }

    /**
     * Ignored messages are still flagged with statut 1, just like handled ones, and are counted in
     * notHandled.
     */
    private void ignoreMessage(LMBMessage lmbMessage) {
        notHandled++;
        flagAsTraited(lmbMessage);
    }

    /**
     * Writes or runs the queued results, then marks every factory-handled id in a single update.
     */
    private void commitMessageResults() {
        messageResultListArray.commitMessages();
        flagAsTraited(this.idMessageToFlag);
    }

    /**
     * Queues results of the three known types and returns true; returns false for a null result or
     * an unknown type, which is only logged.
     */
    private boolean dispatchMessageResult(LMBMessageResult messageResult) {
        boolean isHandled = true;
        if (messageResult == null) return false;
        switch (messageResult.getMessageResultType()) {
            case INSERT_OR_UPDATE:
            case DELETED:
            case OTHER:
                addMessageResult(messageResult);
                break;
            default:
                Log_Dev.edi.w(EventDispacher.class, "dispatchMessageResult", "Type de resultat " + messageResult.getMessageResultType() + " inconnu");
                isHandled = false;
                break;
        }
        return isHandled;
    }

    /**
     * Applies a configuration.update message: stores the reboot flag, then applies each key/value
     * pair from datas.configurations and runs the follow-up its key needs. Any exception stops the
     * loop, and the message is then ignored instead of flagged normally.
     */
    private void handleConfigEvent(LMBMessage lmbMessage) {
        try {
            MappingManager mappingManager = MappingManager.getInstance();
            JSONObject datas = lmbMessage.getMessage().getJSONObject("datas");

            // A missing reboot field counts as false, so a message without it clears any earlier
            // reboot request.
            boolean reboot = datas.optBoolean("reboot", false);
            mappingManager.setVariableValue(RoverCashVariableInstance.APP_NEED_CONFIG_REBOOT, reboot);

            JSONArray configurations = datas.getJSONArray("configurations");
            for (int i = 0; i < configurations.length(); ++i) {
                JSONObject curConfiguration = configurations.getJSONObject(i);

                // JSONObject.get throws if cle or valeur is absent, which sends the whole message
                // to the catch block and skips the remaining entries.
                Object curCle = curConfiguration.get("cle");
                Object curValeur = curConfiguration.get("valeur");
                String cleToString = curCle.toString();

                // String.matches uses cleToString as the regular expression applied to the literal
                // on the left, so a plain key matches only when it equals that literal.
                if ("imprimante_fav".matches(cleToString)) {
                    LMBPrinterUtils.setFavori(GetterUtil.getString(curValeur));
                    continue;
                }

                if ("terminal_paiement_fav".matches(cleToString)) {
                    RCPaymentDevice.Utils.setFavori(GetterUtil.getString(curValeur));
                    continue;
                }

                // The favourite printer and payment terminal keys are handled before this check
                // and never reach variable lookup.
                if (curCle == null || curValeur == null) {
                    continue;
                }

                // Keys with a known variable are stored; unknown keys are ignored except
                // uuid_lm_tarif, handled in the else branch.
                RoverCashVariable curVariable = RoverCashVariableInstance.getRoverCashVariableByKey(String.valueOf(curCle));
                if (curVariable != null) {
                    // Changes to company or shop information, logos excepted, are recorded as a
                    // legal event with old and new text, but only when the text actually differs.
                    if (cleToString.contains("informations_entreprise_") || cleToString.contains("informations_magasin_")) {
                        if (!cleToString.contains("_logo")) {
                            String oldDescription = GetterUtil.getString(curVariable.get());
                            String newDescription = GetterUtil.getString(curValeur);
                            if (!oldDescription.equals(newDescription)) {
                                Legislation.getInstance().enregistrerJet(NFEvenement.MODIF_INFO_ENTREPRISE, cleToString, oldDescription, newDescription);
                            }
                        }
                    }

                    // An empty value or one made only of whitespace other than spaces erases the
                    // variable; anything else, including "   ", is stored. Example: "" is erased,
                    // "  " is kept. Follow-ups run only when erase or set returns true.
                    if ((StringUtils.isBlank(curValeur.toString()) && !curValeur.toString().contains(" ")) ?
                            mappingManager.eraseVariableValue(curVariable) :
                            mappingManager.setVariableValue(curVariable, curValeur)) {
                        if ("informations_entreprise_nom".matches(cleToString)) {
                            // The new company name is written into every stored profile that
                            // matches the active one, then the whole list is saved back.
                            List<RoverCashProfile> allProfiles = RoverCashProfiles.getAllProfiles(false);
                            for (RoverCashProfile curProfile : allProfiles) {
                                if (curProfile.isSameAs(ProfileHolder.getActive())) {
                                    curProfile.setEntrepriseName(curValeur.toString());
                                }
                            }
                            RoverCashProfiles.saveProfiles(allProfiles);
                        } else if ("informations_entreprise_logo".matches(cleToString) || "informations_magasin_logo".matches(cleToString)) {
                            // Picks the company or shop logo variable from the key; one of the two
                            // is always assigned, so the null check below always passes.
                            RoverCashVariable<String> variableLogo = null;
                            if ("informations_entreprise_logo".matches(cleToString)) {
                                variableLogo = RoverCashVariableInstance.COMPANY_LOGO;
                            } else {
                                variableLogo = RoverCashVariableInstance.MAGASIN_LOGO;
                            }
                            if (variableLogo != null) {
                                String curImgURL = MappingManager.getInstance().getVariableValue(variableLogo);
                                // A download starts only when the stored value begins with http;
                                // the listener does nothing with the loaded bitmap.
                                if (curImgURL != null && curImgURL.startsWith("http")) {
                                    new LMBImageConfigDownloader(variableLogo, new LMBImageConfigDownloader.ImageLoadedListener() {
                                        @Override
                                        public void onImageLoaded(Bitmap bitmap) {
                                        }
                                    }).execute();
                                }

                            }
                        } else if ("afficheur_client".matches(cleToString)) {
                            // Both customer-display images are taken from the url_image_large and
                            // url_image_small fields of the stored AFFICHEUR_CLIENT object.
                            downloadImageAfficheurClient(RoverCashVariableInstance.AFFICHEUR_CLIENT_LOGO_LARGE, "afficheur_client_logo_large", "url_image_large");
                            downloadImageAfficheurClient(RoverCashVariableInstance.AFFICHEUR_CLIENT_LOGO_SMALL, "afficheur_client_logo_small", "url_image_small");
                        } else if ("panier_image_fond".matches(cleToString)) {
                            downloadImageConstante(RoverCashVariableInstance.PANIER_IMAGE_FOND, "panier_image_fond");
                        } else if ("config_apk".matches(cleToString)) {
                            // Reset the cached APK configuration first; then a non-blank
                            // diagnostic field found in the new value starts a diagnostic with it.
                            ConfigAPK.reset();
                            String diagnostic = GetterUtil.getString(Utils.JSONUtils.search(RoverCashVariableInstance.CONFIG_APK.get(), "diagnostic"));
                            if (StringUtils.isNotBlank(diagnostic)) {
                                fr.zalritia.core.utils.Utils.Diagnostic.start(diagnostic);
                            }
                        } else if ("panier_scan_rapide".matches(cleToString)) {
                            UniversalSearchFunction.load();
                        }else if("log_dev_priority_level".matches(cleToString)){
                            Log_Dev.configuration.d(EventDispacher.class, "handleConfigEvent", "Refresh des logs dev");
                            Log_Dev.resetLogPriorities();
                        }else if("log_kpi_priority_level".matches(cleToString)){
                            Log_Dev.configuration.d(EventDispacher.class, "handleConfigEvent", "Refresh des logs dev");
                            Log_Kpi.resetLogState();
                        }else if("log_user_priority_level".matches(cleToString)){
                            Log_Dev.configuration.d(EventDispacher.class, "handleConfigEvent", "Refresh des logs dev");
                            Log_User.resetLogState();
                        }
                    }
                } else {
                    // The tariff is chosen by its uuid: the value is SQL-escaped and quoted, the
                    // matching LMBTarifs row is looked up, and if found its key becomes the
                    // default tariff and the current document's tariff.
                    if (String.valueOf(curCle).matches("uuid_lm_tarif")) {
                        String uuid_lm_tarif = DatabaseUtils.sqlEscapeString(curValeur.toString());
                        LMBTarifs mappedWithUuid = UIFront.get(LMBTarifs.class, "uuid_lm = " + uuid_lm_tarif, false);
                        if (mappedWithUuid != null) {
                            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.DEFAUT_ID_TARIF, mappedWithUuid.getKeyValue());
                            DocHolder.getInstance().setIdTarif(mappedWithUuid.getKeyValue());
                        }
                    }
                }
            }
            // Reached only when every entry was applied without throwing.
            flagAsTraited(lmbMessage);
        } catch (Exception e) {
            // The failure is logged and the message is ignored, which increments notHandled and
            // still flags it.
            Log_Dev.configuration.w(EventDispacher.class, "handleConfigEvent", "Impossible de traité l'evenement " + lmbMessage.getEventName() + " : " + e.getMessage());
            ignoreMessage(lmbMessage);
        }
    }

    /**
     * Reads the image URL under keyUrl from the customer-display configuration; a missing field
     * throws JSONException, which is only printed, so the variable is left unchanged.
     */
    private void downloadImageAfficheurClient(RoverCashVariable<String> variable, String nameFile, String keyUrl){
        try {
            JSONObject curImg = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AFFICHEUR_CLIENT);
            String imgUrl = curImg.getString(keyUrl);
            downloadImage(variable, nameFile, imgUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the variable's current value as the URL, so a blank or non-http value clears it.
     */
    private void downloadImageConstante(RoverCashVariable<String> variable, String nameFile){
        String value =  MappingManager.getInstance().getVariableValue(variable);
        downloadImage(variable, nameFile, value);
    }

    private void downloadImage(RoverCashVariable<String> variable, String nameFile, String imgUrl){
        if (StringUtils.isBlank(imgUrl) || !imgUrl.startsWith("http")) {
            MappingManager.getInstance().setVariableValue(variable, "");
        } else {
            new LMBImageConfigDownloader(variable, imgUrl, nameFile, new LMBImageConfigDownloader.ImageLoadedListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                }
            }).execute();
        }
    }

    /**
     * Keeps results in arrival order as runs of one type, keyed 0, 1, 2 and so on, so consecutive
     * inserts or deletes can be committed in bulk.
     */
    private static class MessageResultListArray {
        /**
         * Keys are always 0 to size minus 1 with no gaps, so size minus 1 is the last key and
         * get(i) walks the runs in order.
         */
        private LongSparseArray<MessageResultList> messageResultListArray;

        public MessageResultListArray() {
            this.messageResultListArray = new LongSparseArray();
        }

        /**
         * Adds the result to the last run if it has the same type, or opens a new run after it.
         * Example: INSERT, INSERT, OTHER, INSERT gives runs 0 [2 inserts], 1 [OTHER], 2 [1
         * insert].
         */
        public void add(LMBMessageResult messageResult) {
            int index = 0;
            if (!messageResultListArray.isEmpty()) {
                index = messageResultListArray.size() - 1;
            }
            // On an empty array, get(0) returns null and the first run is created at key 0.
            MessageResultList messageResultList = messageResultListArray.get(index);
            if (messageResultList == null) {
                messageResultList = new MessageResultList();
            } else if (messageResult.getMessageResultType() != messageResultList.messageResultType) {
                // A type change opens the next key, so runs of the same type stay separate when
                // another type lies between them.
                index++;
                messageResultList = new MessageResultList();
            }

            messageResultList.add(messageResult);
            // Re-appending the same key replaces the entry with the same list object; a new key is
            // added at the end.
            messageResultListArray.append(index, messageResultList);
        }

        /**
         * Commits runs in key order: INSERT_OR_UPDATE and DELETED runs go to the database in bulk,
         * and OTHER runs call onMessageTraited on each result, which runs wrapped handlers.
         */
        public void commitMessages() {
            for (int i = 0; i < messageResultListArray.size(); ++i) {
                MessageResultList messageResultList = messageResultListArray.get(i);
                if (messageResultList != null) {
                    switch (messageResultList.messageResultType) {
                        case INSERT_OR_UPDATE:
                            Log_Dev.edi.d(EventDispacher.class, "commitMessageResults", "updating objects (" + messageResultList.messageResultList.size() + ")");
                            QueryExecutor.bulkInsertOrUpdate(messageResultList.messageResultList);
                            break;
                        case DELETED:
                            Log_Dev.edi.d(EventDispacher.class, "commitMessageResults", "deleting objects (" + messageResultList.messageResultList.size() + ")");
                            QueryExecutor.bulkDelete(messageResultList.messageResultList);
                            break;
                        case OTHER:
                            // OTHER results are run one by one, in the order they were added.
                            for (int j = 0; j < messageResultList.messageResultList.size(); ++j) {
                                (messageResultList.messageResultList.get(j)).onMessageTraited();
                            }
                            break;
                        default:
                            Log_Dev.edi.w(EventDispacher.class, "commitMessageResults", "type inconnu (" + messageResultList.messageResultType + ")");
                            break;
                    }
                }

            }
        }

        /**
         * One run of results sharing a single type; the type is set when its first result is
         * added.
         */
        private static class MessageResultList {
            private LMBMessageResult.MessageResultType messageResultType;
            private List<LMBMessageResult> messageResultList;

            private MessageResultList() {
                this.messageResultList = new ArrayList<>();
            }

            /**
             * Overwrites the run's type with the added result's type; add in the outer class only
             * calls it with the same type or on an empty run.
             */
            void add(LMBMessageResult lmbMessageResult) {
                this.messageResultType = lmbMessageResult.getMessageResultType();
                this.messageResultList.add(lmbMessageResult);
            }
        }
    }
}
