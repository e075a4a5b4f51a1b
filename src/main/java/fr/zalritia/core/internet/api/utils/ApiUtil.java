package fr.zalritia.core.internet.api.utils;

import fr.zalritia.core.appTemplate.ApplicationTemplate;

import okhttp3.MediaType;

/**
 * Endpoint paths, path prefixes and media types used to build requests.
 */
public class ApiUtil {

    /**
     * Path segment placed before an endpoint path; toString returns the raw segment.
     */
    public enum PrefixApi {
        EMPTY(""),
        WS("/ws"),
        API_PHP("/api.php"),
        API("/api"),
        PRESTA("/modules/rovercash/api.php"),
        LYF_PAY("/acceptance/api");

        private String nomApi;

        PrefixApi(String nomApi) {
            this.nomApi = nomApi;
        }
        @Override
        public String toString() {
            return nomApi;
        }
    }

    /**
     * Endpoint paths. Every constant gets PrefixApi.WS from the constructor.
     */
    public enum APIs {

        //LOGS
        LOGS("/logs_rc"),

        //Permet de récupérer les différentes versions
        VERSIONS("/versions"),

        //Sert à init l'esb V2
        INITV2("/rovercash/esb2/init"),

        //Sert à récupérer les nouveaux messages du serveur
        GMESSV2("/esb2/messages"),

        //Sert à envoyer un message au serveur
        PUSHMESSV2("/esb2/messages"),

        ADD_MODULES("/Clients/AddModules"),

        //Demande de contact
        RC_CLIENT_MAIL("/services/mail"),

        //Donner les IDs des NF que l'on possède
        NF_SAVES("/nf/sauvegarde"),

        //Force la synchro des NF que l'on possède
        NF_SAVES_FORCE("/nf/sauvegarde/force"),

        //Donner l'ID de la sauvegarde de la config qu'on possède
        SAVES("/Sauvegardes"),

        //Permet de forcer la clé de la config en clé
        SAVES_FORCE("/Sauvegardes/force"),

        //Permet de récupérer les clients Rovercash pour la possibilité d'évolution
        TERMINAUX("/Terminaux"),

        //Permet de récupérer les clients Rovercash pour la possibilité d'évolution
        MATCH_CLIENT("/MatchClient"),

        //Permet de récupérer les clients Rovercash pour la possibilité d'évolution
        API_CLIENTS("/Clients"),

        //Permet de récupérer la clé de hachage des recu d'un client
        NF_KEY("/nf/key"),

        PARTENAIRE("/Clients/Partenaire"),

        MKP_CATEGS("/Marketplaces/Categories"),
        MKP_MODULES("/Marketplaces/Modules"),
        MKP_CONFIG("/Marketplaces/Modules/Config"),

        CHECK_LOGIN("/Account/Check"),

        PING("/Terminaux/Ping"),



        /**
         * These hard-coded /rovercash paths are not switched by isGL.
         */
        ROVERCASH_ARTICLE("/rovercash/article"),
        ROVERCASH_PANIER("/rovercash/paniers"),
        ROVERCASH_ARTICLE_PHOTO("/rovercash/article/image"),
        ROVERCASH_PIECE("/rovercash/piece"),
        ROVERCASH_PANIER_GET("/rovercash/paniers/search"),

        SEARCH_GL_CLIENT_RH("/brirolin/client/rh"),

        GET_COUPONS("/animationmarketing/coupon"),
        BURN_COUPON("/animationmarketing/coupon/burn"),

        ROVERCASH_VENTES("/rovercash/ventes"),
        ROVERCASH_COMMANDES("/rovercash/commandes"),

        /**
         * Same path as GET_COUPONS, so the constant name is what tells them apart.
         */
        CREATE_COUPON("/animationmarketing/coupon"),

        PADS("/airkitchen/pads"),

        CAISSE("/comptabilite/tiroircaisses"),

        /**
         * Bare segments with no resource path of their own.
         */
        CAISSE_CONTENU("/contenu"),
        CAISSE_CONTROLE("/controle"),
        CAISSE_PRELEVEMENT("/prelevement"),
        CAISSE_APPORT("/apport"),

        /**
         * glSwitch entries get a prefix chosen at call time, e.g. AVOIRS_CLIENT gives
         * "/rovercash/avoirs", or "/brirolin/avoirs" when isGL() is true.
         */
        AVOIRS_CLIENT(true, "/avoirs"),
        BURN_AVOIR_CLIENT(true, "/burnAvoir"),

        API_COMMANDES("/rovercash/document/commande_client"),

        UPDATE_LISTE( "/rovercash/updateAmListe"),
        UPDATE_COMPTEUR( "/rovercash/updateAmCompteur"),
        ANIMATION_MARKETING( "/animationmarketing"),

        BURN("/burn"),
        SEARCH_ARTICLE(true,"/articles/search"),
        SEARCH_CLIENT("/rovercash/clients/search"),
        CONTACT("/contact"),

        REGLEMENT_TICKET5("/rovercash/reglement/controle_numero"),

        STATS_AFFLUENCE("/stats/page")


        ;





        private String nomApi;
        /**
         * Used only for glSwitch entries.
         */
        static final String RCprefix = "/rovercash";
        static final String GLprefix = "/brirolin";
        private boolean glSwitch = false;

        private PrefixApi prefix;


        APIs(String nomApi) {
            this(false, nomApi);
        }

        /**
         * No constructor sets another prefix, so getPrefix always returns WS.
         */
        APIs(boolean glSwitch, String nomApi) {
            this.glSwitch = glSwitch;
            this.nomApi = nomApi;
            this.prefix = PrefixApi.WS;
        }

        /**
         * toString returns the path, so concatenating a constant yields its switched path.
         */
        @Override
        public String toString() {
            return getURL();
        }

        /**
         * Evaluated on every call, so a later change of isGL() changes the result. SEARCH_ARTICLE
         * gives "/rovercash/articles/search" by default.
         */
        public String getURL() {
            return glSwitch ?
                    ((ApplicationTemplate.isGL() ? GLprefix : RCprefix) + nomApi) : nomApi;
        }

        public PrefixApi getPrefix(){
            return prefix;
        }
    }

    /**
     * Content types parsed once, when the enum is loaded.
     */
    public enum MediaTypes{
        JSON(MediaType.parse("application/json")),
        JSON_UTF8(MediaType.parse("application/json; charset=utf-8")),
        TEXT(MediaType.parse("text/plain; charset=utf-8")),
        ZIP(MediaType.parse("application/zip")),
        ;

        MediaType mediaType;

        MediaTypes(MediaType mediaType) {
            this.mediaType = mediaType;
        }

        public MediaType getMediaType() {
            return mediaType;
        }
    }

}
