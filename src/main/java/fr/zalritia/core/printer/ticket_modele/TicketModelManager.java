/*
 * Caches one ticket print model per ImpressionTicketModelType. Each model is loaded from the
 * impression_tickets_modeles table, or, when no row exists, built in code from an ordered list of
 * TicketWrapperBloc, cached and inserted into the table. A single current manager is held
 * statically, and getInstance falls back to an RCTicketModelManager when none has been set. init
 * fills the cache with the configured default models, and each public getter then calls
 * refreshMap, which loads a missing type once and leaves cached types alone. majIfExite and
 * deleteIfExiste keep the cache in step with edits and deletions, while subclasses supply the cash
 * ticket type, its default model and a header bloc.
 */
package fr.zalritia.core.printer.ticket_modele;

import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Class singleton permettant de centraliser les model de tickets personalisable (BDD/création user)
 * Si un model n'est pas trouvé, l'ajoute en base.
 * - Puis instancie par défaut un model qui contient les TicketWrapperBloc necessaire pour le rendu du Ticket.
 */

public abstract class TicketModelManager {
    /**
     * Current manager shared by all callers; it stays null until setCurrentManager is called.
     */
    private static TicketModelManager INSTANCE;

    //ceci est un fallback, si jamais pour une raison ou une autre l'instance est nulle, au lieu de crasher, on instancie l'instance par défaut pour eviter le crash en attendand de corriger l'erreur
    private static TicketModelManager DEFAULT_INSTANCE = new RCTicketModelManager();
    /**
     * At most one model per type. Once a type is a key here, refreshMap no longer queries the
     * database for it until init rebuilds the map or deleteIfExiste removes the entry.
     */
    private HashMap<LMBImpressionTicketModele.ImpressionTicketModelType, LMBImpressionTicketModele> ticketModeleHashMap;

    {
        // Runs in every constructor, so getters and refreshMap find a map even if init is never
        // called.
        ticketModeleHashMap = new HashMap<>();
    }

    /**
     * The new manager keeps its own cache, so models cached by the previous manager are not seen
     * through getInstance afterwards.
     */
    public static void setCurrentManager(TicketModelManager manager) {
        INSTANCE = manager;
    }

    /**
     * NPE protection : si un jour on a une exception levée car l'instance est nulle, on renvoie l'instanciation par défaut par sécurité, mais il faudra corriger l'erreur
     */
    public static TicketModelManager getInstance() {
        // Reads the static field once, so the null check and the returned value refer to the same
        // object.
        TicketModelManager result = INSTANCE;
        if (result == null) {
            Log_Dev.ticket.e(TicketModelManager.class, "getInstance", "L'instance est nulle ! Utilisation de l'instance par défault pour éviter le crash, a corriger !!!!!");
            result = DEFAULT_INSTANCE;
        }

        return result;
    }

    public void init() {
        // Starts from an empty map, so calling init again drops every model cached by getters,
        // majIfExite or an earlier init.
        ticketModeleHashMap = new HashMap<>();
        JSONArray modelesPrincipauxId = RoverCashVariableInstance.IMPRESSION_TICKET_MODELES.get().getAllIdDefault();
        // With no configured default ids the cache stays empty, and each type is then loaded on
        // first use by refreshMap.
        if(modelesPrincipauxId.length() == 0){
            return;
        }
        Log_Dev.ticket.d(TicketModelManager.class, "init", "Configuration des modèles trouvé : " + RoverCashVariableInstance.IMPRESSION_TICKET_MODELES.get().toString());

        // Turns the JSON array text into an SQL IN list, e.g. [3,7] becomes (3,7).
        String request = modelesPrincipauxId.toString().replace("[", "(").replace("]", ")");
        List<LMBImpressionTicketModele> models = UIFront.getListOf(LMBImpressionTicketModele.class, " SELECT * FROM impression_tickets_modeles WHERE id_impression_ticket_modele IN " + request);
        // A null result leaves the cache empty, as in the no-id case.
        if (models != null) {
            Log_Dev.ticket.d(TicketModelManager.class, "init", models.size() + " modèles de tickets trouvé en BDD");
            for (LMBImpressionTicketModele ticketModele : models) {
                setModel(ticketModele);
            }
        }
    }

    private void setModel(LMBImpressionTicketModele ticketModele) {
        Log_Dev.ticket.d(TicketModelManager.class, "init", "Un modèle de tickets trouvé en BDD pour le type : " + ticketModele.getModelType());
        // The model's own init() runs before it is cached, for models coming from init and from
        // majIfExite alike.
        ticketModele.init();
        // Keyed by the model's own type, so two loaded models of one type leave only the later one
        // in the map.
        ticketModeleHashMap.put(ticketModele.getModelType(), ticketModele);
    }

    public LMBImpressionTicketModele getTicketModele() {
        // Both calls to the subclass's getCaisseTicketModelType must return the same type, or the
        // get reads a different key from the one refreshMap just filled.
        refreshMap(getCaisseTicketModelType(), getDefaultTicketModel());
        return ticketModeleHashMap.get(getCaisseTicketModelType());
    }
    public LMBImpressionTicketModele getFactureModele() {
        // isGL only chooses which in-code default is used if nothing is found; both defaults share
        // name, key and type and differ only in the company identity bloc at index 2.
        refreshMap(LMBImpressionTicketModele.ImpressionTicketModelType.facture, ApplicationTemplate.isGL() ? getDefaultGLFactureModel() : getDefaultFactureModel() );
        return ticketModeleHashMap.get(LMBImpressionTicketModele.ImpressionTicketModelType.facture);
    }
    public LMBImpressionTicketModele getTicketCadeauModel(){
        refreshMap(LMBImpressionTicketModele.ImpressionTicketModelType.ticket_cadeau, getDefaultTicketCadeauModel());
        return ticketModeleHashMap.get(LMBImpressionTicketModele.ImpressionTicketModelType.ticket_cadeau);
    }
    public LMBImpressionTicketModele getTicketCommandeModel() {
        refreshMap(LMBImpressionTicketModele.ImpressionTicketModelType.commande_RC, getDefaultTicketCommandeModele());
        return ticketModeleHashMap.get(LMBImpressionTicketModele.ImpressionTicketModelType.commande_RC);
    }

    public LMBImpressionTicketModele getCommandeModel() {
        // The addition default is filed under the type commande, a separate cache entry from
        // commande_RC used by getTicketCommandeModel.
        refreshMap(LMBImpressionTicketModele.ImpressionTicketModelType.commande, getDefaultAdditionModel());
        return ticketModeleHashMap.get(LMBImpressionTicketModele.ImpressionTicketModelType.commande);
    }

    public LMBImpressionTicketModele getNoteDeFraisModel() {
        refreshMap(LMBImpressionTicketModele.ImpressionTicketModelType.note_de_frais, getDefaultNoteDefraisModel());
        return ticketModeleHashMap.get(LMBImpressionTicketModele.ImpressionTicketModelType.note_de_frais);
    }
    public LMBImpressionTicketModele getTicketEnAttenteModel() {
        refreshMap(LMBImpressionTicketModele.ImpressionTicketModelType.ticket_en_attente, getDefaultTicketEnAttenteModele());
        return ticketModeleHashMap.get(LMBImpressionTicketModele.ImpressionTicketModelType.ticket_en_attente);
    }



    /**
     * Static and independent of the cache; returns every model a user may choose for a type rather
     * than the single default.
     */
    public static List<LMBImpressionTicketModele> getAllTicketModel(LMBImpressionTicketModele.ImpressionTicketModelType type) {
        if (type == null) {
            // A null type yields an empty list without any query.
            return new ArrayList<>();
        }

        ConfigImpressionTicketModeles.ConfigModele configModelFor = RoverCashVariableInstance.IMPRESSION_TICKET_MODELES.get().getConfigModelFor(type);
        if(configModelFor != null){
            // Uses the configured available ids, e.g. [2,5] becomes the IN list (2,5).
            String request = configModelFor.getModelesDispo().toString().replace("[", "(").replace("]", ")");
            return UIFront.getListOf(LMBImpressionTicketModele.class, " SELECT * FROM impression_tickets_modeles WHERE id_impression_ticket_modele IN " + request);
        }
        // Without configuration for the type, lists the active rows whose type column equals the
        // enum constant's name.
        return UIFront.getListOf(LMBImpressionTicketModele.class, " SELECT * FROM impression_tickets_modeles WHERE actif = 1  AND ref_impression_ticket_modele_type = '" + type.toString() + "'");
    }

    /**
     * Does nothing when the type is already cached. Otherwise it tries, in order, the configured
     * default id, then any row of that type, then the supplied in-code default. Package-private so
     * the getters here and classes in this package share it.
     */
    void refreshMap(LMBImpressionTicketModele.ImpressionTicketModelType type, LMBImpressionTicketModele defaultModel) {
        if (!ticketModeleHashMap.containsKey(type)) {
            LMBImpressionTicketModele requestResult = null;
            ConfigImpressionTicketModeles.ConfigModele configModelFor = RoverCashVariableInstance.IMPRESSION_TICKET_MODELES.get().getConfigModelFor(type);
            if( configModelFor != null){
               requestResult = UIFront.getById(LMBImpressionTicketModele.class, configModelFor.getModeleDefaut().longValue());
               if( requestResult == null){
                   // A configured id with no matching row is logged as a configuration error
                   // before falling back to the type query.
                   Log_Dev.ticket.w(TicketModelManager.class, "refreshMap", "Erreur de configuration, pas de modele de ticket "+type.toString()+" trouvé pour l'id "+configModelFor.getModeleDefaut());
                   requestResult = UIFront.get(LMBImpressionTicketModele.class, "ref_impression_ticket_modele_type = '" + type.toString() + "'");
               }
            } else {
                requestResult = UIFront.get(LMBImpressionTicketModele.class, "ref_impression_ticket_modele_type = '" + type.toString() + "'");
            }

            if (requestResult != null) {
                ticketModeleHashMap.put(type, requestResult);
            } else {
                // Neither lookup found a row: the in-code default is cached and also inserted into
                // the table.
                ticketModeleHashMap.put(type, defaultModel);
                QueryExecutor.insert(defaultModel);
            }
        }
    }

    /**
     * Met à jour le modèle en cache seulement s'il est le modèle par défaut configuré pour son type.
     */
    public void majIfExite(LMBImpressionTicketModele updatedModel) {
        ConfigImpressionTicketModeles.ConfigModele configModelFor = RoverCashVariableInstance.IMPRESSION_TICKET_MODELES.get().getConfigModelFor(updatedModel.getModelType());
        // Replaces the cached entry only when configuration exists for the model's type and names
        // this model as the default. Editing any other model of that type, or a type with no
        // configuration, leaves the cache unchanged.
        if( configModelFor != null && configModelFor.getModeleDefaut().equals(updatedModel.getKeyValue())){
                setModel(updatedModel);
        }
    }

    /**
     * Drops the cache entry holding the model with this key; the next getter call for that type
     * reloads it through refreshMap.
     */
    public void deleteIfExiste(long idModele) {
        for (Map.Entry<LMBImpressionTicketModele.ImpressionTicketModelType, LMBImpressionTicketModele> entry : ticketModeleHashMap.entrySet() ) {
            // Null values are skipped so the key comparison cannot fail on them.
            if (entry.getValue() != null && entry.getValue().getKeyValue() == idModele){
                // The loop stops right after removing, because continuing to iterate a HashMap
                // after a structural change throws ConcurrentModificationException; only the first
                // matching entry is removed.
                ticketModeleHashMap.remove(entry.getKey());
                break;
            }
        }
    }

    /**
     * The type getTicketModele caches and returns for the cash ticket.
     */
    public abstract LMBImpressionTicketModele.ImpressionTicketModelType getCaisseTicketModelType();
    /**
     * Built on every getTicketModele call, but stored only when refreshMap finds no row for the
     * cash ticket type.
     */
    protected abstract LMBImpressionTicketModele getDefaultTicketModel();
    /**
     * Header bloc placed at index 4 of the gift, addition and waiting ticket defaults, third in
     * the expense note default, and returned for BlocType.EnteteTicketAK.
     */
    public abstract TicketWrapperBloc instanceEnteteBloc();


    /**
     * Factures
     */
    private LMBImpressionTicketModele getDefaultFactureModel(){

        // The index comments give each bloc's position in the list handed to instanceDefaultModel;
        // 11 blocs, indexes 0 to 10.
        List<TicketWrapperBloc> blocs = new ArrayList<>();

        blocs.add(new LogoTicketWrapperBloc());//0
        blocs.add(new SautLigneTicketWrapperBloc());//1
        blocs.add(new RCIdentiteEntrepriseTicketWrapperBloc());//2
        blocs.add(new GLFactureInfosWrapperBloc());//3
        blocs.add(new EnteteFactureWrapperBloc());//4
        blocs.add(new SeparateurTicketWrapperBloc());//5
        blocs.add(new SautLigneTicketWrapperBloc());//6
        blocs.add(new LigneArticleFactureWrapperBlocGL());//7
        blocs.add(new TotalFactureWrapperBlocGL());//8
        blocs.add(new SautLigneTicketWrapperBloc());//9
        blocs.add(new ReglementFactureWrapperBlocGL());//10

        return LMBImpressionTicketModele.instanceDefaultModel("Ticket facture par défaut", "DEFAULT_TICKET_FACTURE", LMBImpressionTicketModele.ImpressionTicketModelType.facture, blocs);
    }
    private LMBImpressionTicketModele getDefaultGLFactureModel(){

        // Same 11 blocs as getDefaultFactureModel except the GL invoice identity bloc at index 2.
        List<TicketWrapperBloc> blocs = new ArrayList<>();

        blocs.add(new LogoTicketWrapperBloc());//0
        blocs.add(new SautLigneTicketWrapperBloc());//1
        blocs.add(new GLIdentiteEntrepriseFactureWrapperBloc());//2
        blocs.add(new GLFactureInfosWrapperBloc());//3
        blocs.add(new EnteteFactureWrapperBloc());//4
        blocs.add(new SeparateurTicketWrapperBloc());//5
        blocs.add(new SautLigneTicketWrapperBloc());//6
        blocs.add(new LigneArticleFactureWrapperBlocGL());//7
        blocs.add(new TotalFactureWrapperBlocGL());//8
        blocs.add(new SautLigneTicketWrapperBloc());//9
        blocs.add(new ReglementFactureWrapperBlocGL());//10

        return LMBImpressionTicketModele.instanceDefaultModel("Ticket facture par défaut", "DEFAULT_TICKET_FACTURE", LMBImpressionTicketModele.ImpressionTicketModelType.facture, blocs);
    }


    /**
     * Ticket Cadeaux
     */
    private LMBImpressionTicketModele getDefaultTicketCadeauModel(){
        // 14 blocs; the article lines use the gift variant at index 8 and the header comes from
        // the subclass at index 4.
        List<TicketWrapperBloc> blocs = new ArrayList<>();
        blocs.add(new LogoTicketWrapperBloc());//0
        blocs.add(new SautLigneTicketWrapperBloc());//1
        blocs.add(new LibTicketWrapperBloc());//2
        blocs.add(new SautLigneTicketWrapperBloc());//3
        blocs.add(instanceEnteteBloc());//4
        blocs.add(new SautLigneTicketWrapperBloc());//5
        blocs.add(new SeparateurTicketWrapperBloc());//6
        blocs.add(new SautLigneTicketWrapperBloc());//7
        blocs.add(new LigneArticleCadeauWrapperBloc());//8
        blocs.add(new SautLigneTicketWrapperBloc());//9
        blocs.add(new CodeBarreTicketWrapperBloc());//10
        blocs.add(new SautLigneTicketWrapperBloc());//11
        blocs.add(new RCIdentiteEntrepriseTicketWrapperBloc());//12
        blocs.add(new SautLigneTicketWrapperBloc());//13

        return LMBImpressionTicketModele.instanceDefaultModel("Ticket cadeau par défault", "DEFAULT_TICKET_CADEAU", LMBImpressionTicketModele.ImpressionTicketModelType.ticket_cadeau, blocs);
    }

    /**
     * Addition
     */
    private LMBImpressionTicketModele getDefaultAdditionModel(){
        // 21 blocs, indexes 0 to 20, ending with the MessageAM bloc.
        List<TicketWrapperBloc> blocs = new ArrayList<>();
        blocs.add(new LogoTicketWrapperBloc());//0
        blocs.add(new SautLigneTicketWrapperBloc());//1
        blocs.add(new LibTicketWrapperBloc());//2
        blocs.add(new SautLigneTicketWrapperBloc());//3
        blocs.add(instanceEnteteBloc());//4
        blocs.add(new SautLigneTicketWrapperBloc());//5
        blocs.add(new SeparateurTicketWrapperBloc());//6
        blocs.add(new SautLigneTicketWrapperBloc());//7
        blocs.add(new LigneArticleV1TicketWrapperBloc());//8
        blocs.add(new SautLigneTicketWrapperBloc());//9
        blocs.add(new SeparateurTicketWrapperBloc());//10
        blocs.add(new SautLigneTicketWrapperBloc());//11
        blocs.add(new TotalTicketWrapperBloc());//12
        blocs.add(new SautLigneTicketWrapperBloc());//13
        blocs.add(new ReglementTicketWrapperBloc());//14
        blocs.add(new SautLigneTicketWrapperBloc());//15
        blocs.add(new CodeBarreTicketWrapperBloc());//16
        blocs.add(new SautLigneTicketWrapperBloc());//17
        blocs.add(new RCIdentiteEntrepriseTicketWrapperBloc());//18
        blocs.add(new SautLigneTicketWrapperBloc());//19
        blocs.add(new MessageAMTicketWrapperBloc()); // 20

        return LMBImpressionTicketModele.instanceDefaultModel("Addition par défault", "DEFAULT_ADDITION", LMBImpressionTicketModele.ImpressionTicketModelType.commande, blocs);
    }

    private LMBImpressionTicketModele getDefaultNoteDefraisModel(){
        // 17 blocs without logo or index comments; the trailing 16 marks the last position.
        List<TicketWrapperBloc> blocs = new ArrayList<>();
        blocs.add(new LibTicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(instanceEnteteBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new LigneArticleV1TicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new TotalTicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new ReglementTicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new TVATicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new CodeBarreTicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new RCIdentiteEntrepriseTicketWrapperBloc());
        blocs.add(new SautLigneTicketWrapperBloc());
        blocs.add(new MessageAMTicketWrapperBloc()); //16

        return LMBImpressionTicketModele.instanceDefaultModel("Note de frais par défault", "DEFAULT_NOTE_DE_FRAIS", LMBImpressionTicketModele.ImpressionTicketModelType.note_de_frais, blocs);
    }

    private LMBImpressionTicketModele getDefaultTicketEnAttenteModele() {
        // 9 blocs with no article lines or totals, only logo, label, header, barcode and company
        // identity.
        List<TicketWrapperBloc> blocs = new ArrayList<>();
        blocs.add(new LogoTicketWrapperBloc());//0
        blocs.add(new SautLigneTicketWrapperBloc());//1
        blocs.add(new LibTicketWrapperBloc());//2
        blocs.add(new SautLigneTicketWrapperBloc());//3
        blocs.add(instanceEnteteBloc()); //4
        blocs.add(new SautLigneTicketWrapperBloc()); //5
        blocs.add(new CodeBarreTicketWrapperBloc()); //6
        blocs.add(new SautLigneTicketWrapperBloc()); //7
        blocs.add(new RCIdentiteEntrepriseTicketWrapperBloc()); //8

        return LMBImpressionTicketModele.instanceDefaultModel("Ticket en attente par défault", "DEFAULT_TICKET_EN_ATTENTE", LMBImpressionTicketModele.ImpressionTicketModelType.ticket_en_attente, blocs);
    }

    private LMBImpressionTicketModele getDefaultTicketCommandeModele() {
        // 29 blocs, indexes 0 to 28; the header is RCEnteteCommandeWrapperBloc rather than the
        // subclass header bloc.
        List<TicketWrapperBloc> blocs = new ArrayList<>();
        blocs.add(new LogoTicketWrapperBloc()); // 0
        blocs.add(new SautLigneTicketWrapperBloc()); // 1
        blocs.add(new LibTicketWrapperBloc()); // 2
        blocs.add(new SautLigneTicketWrapperBloc()); // 3
        blocs.add(new RCEnteteCommandeWrapperBloc());//4
        blocs.add(new SautLigneTicketWrapperBloc()); // 5
        blocs.add(new SeparateurTicketWrapperBloc()); // 6
        blocs.add(new SautLigneTicketWrapperBloc()); // 7
        blocs.add(new LigneArticleV1TicketWrapperBloc()); // 8
        blocs.add(new SautLigneTicketWrapperBloc()); // 9
        blocs.add(new SeparateurTicketWrapperBloc()); // 10
        blocs.add(new SautLigneTicketWrapperBloc()); // 11
        blocs.add(new TotalTicketWrapperBloc()); // 12
        blocs.add(new SautLigneTicketWrapperBloc()); // 13
        blocs.add(new ReglementTicketWrapperBloc()); // 14
        blocs.add(new SautLigneTicketWrapperBloc()); // 15
        blocs.add(new SeparateurTicketWrapperBloc()); // 16
        blocs.add(new TVATicketWrapperBloc()); // 17
        blocs.add(new SautLigneTicketWrapperBloc()); // 18
        blocs.add(new CodeBarreTicketWrapperBloc()); // 19
        blocs.add(new SautLigneTicketWrapperBloc()); // 20
        blocs.add(new SignatureNFTicketWrapperBloc()); // 21
        blocs.add(new SautLigneTicketWrapperBloc()); // 22
        blocs.add(new RCIdentiteEntrepriseTicketWrapperBloc()); // 23
        blocs.add(new SautLigneTicketWrapperBloc()); // 24
        blocs.add(new SignatureCommandeWrapperBloc()); // 25
        blocs.add(new SautLigneTicketWrapperBloc()); // 26
        blocs.add(new MessageAMTicketWrapperBloc()); // 27
        blocs.add(new SautLigneTicketWrapperBloc()); // 28

        return LMBImpressionTicketModele.instanceDefaultModel("Ticket de commande RoverCash par défaut", "DEFAULT_COMMANDE_RC", LMBImpressionTicketModele.ImpressionTicketModelType.commande_RC, blocs);
    }
}
