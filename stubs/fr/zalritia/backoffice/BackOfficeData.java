/*
 * Stand-in for the back office's (LMB) data set, which cannot be had: a small shop (sellers with
 * MD5 passwords and permissions, payment types and modes, currency, taxes, price list, shop, stock,
 * till drawer, categories, articles with prices and stock, customers). The back office sends it to
 * the app on the first sync (message sync.init_data): one zip of CSV files, one per table, in the
 * layout that ProcessSynchroCatalogueNew / ImportDataFromCSVProcess / DatabaseMaster.insertFromCSV
 * read: comma separated, double quotes, first row = the table's column names (written verbatim
 * into "REPLACE INTO `table` (`col`, ...)"), every row at least two fields, every value bound as
 * text. nbr_elements of a table is the count that insertFromCSV returns: data rows + the header.
 */
package fr.zalritia.backoffice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackOfficeData {

    /** One table of the data set: its name, its column names and its rows (as text). */
    public static final class Table {
        public final String name;
        public final List<String> columns;
        public final List<List<String>> rows = new ArrayList<>();

        Table(String name, String... columns) {
            this.name = name;
            this.columns = Collections.unmodifiableList(Arrays.asList(columns));
        }

        Table row(Object... values) {
            if (values.length != columns.size()) {
                throw new IllegalArgumentException(name + " : " + values.length + " valeurs pour " + columns.size() + " colonnes");
            }
            List<String> row = new ArrayList<>(values.length);
            for (Object v : values) {
                row.add(v == null ? "" : v.toString());
            }
            rows.add(row);
            return this;
        }

        public String csvFilename() {
            return name + ".csv";
        }

        /** What insertFromCSV counts for this file: the header plus every data row. */
        public int nbrElements() {
            return rows.size() + 1;
        }

        /** The CSV text: header then rows, every field quoted. */
        public String toCsv() {
            StringBuilder sb = new StringBuilder();
            appendLine(sb, columns);
            for (List<String> row : rows) {
                appendLine(sb, row);
            }
            return sb.toString();
        }

        private static void appendLine(StringBuilder sb, List<String> fields) {
            for (int i = 0; i < fields.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                // opencsv's reader takes "" inside quotes as one quote and \ as its escape char.
                sb.append('"').append(fields.get(i).replace("\\", "\\\\").replace("\"", "\"\"")).append('"');
            }
            sb.append('\n');
        }
    }

    /** A seller of the data set, with the password in clear (the CSV holds its MD5). */
    public static final class Seller {
        public final long id;
        public final String login;
        public final String pseudo;
        public final String prenom;
        public final String nom;
        public final String password;
        public final boolean actif;
        public final boolean admin;

        Seller(long id, String login, String pseudo, String prenom, String nom, String password, boolean actif, boolean admin) {
            this.id = id;
            this.login = login;
            this.pseudo = pseudo;
            this.prenom = prenom;
            this.nom = nom;
            this.password = password;
            this.actif = actif;
            this.admin = admin;
        }
    }

    /** Permission ids and refs as the app's migrations seed them (42 to 44 do not exist). */
    private static final Object[][] PERMISSIONS = {
            {1, "perm_admin_config", "Autoriser l'accès à la configuration"},
            {2, "perm_admin_clients", "Autoriser la création/modification/archivage de contact"},
            {3, "perm_admin_articles", "Autoriser la création/modification d'articles"},
            {4, "perm_modifier_ligne", "Forcer la modification du libellé de l'article"},
            {5, "perm_ajouter_commentaire_ligne", "Forcer l'ajout d'un commentaire sur la ligne article"},
            {6, "perm_modifier_prix_ligne", "Forcer la modification du prix unitaire de l'article"},
            {7, "perm_modifer_tva_ligne", "Forcer la modification du taux de TVA de l'article"},
            {8, "perm_remiser_ligne", "Autoriser la saisie de remises"},
            {9, "perm_enregistrer_retour", "Autoriser le retour d'articles depuis un ticket de caisse"},
            {10, "perm_enregistrer_retour_libre", "Autoriser le retour d'articles libre"},
            {11, "perm_enregistrer_retour_degrade", "Autoriser le retour en mode dégradé (avec ou sans ticket de caisse)"},
            {12, "perm_enregistrer_retour_hors_delai", "Autoriser l'acceptation d'un retour hors délai"},
            {13, "perm_retour_montant_max", "Montant maximum autorisé pour un retour"},
            {14, "perm_retour_difference_montant_max", "Montant maximum autorisé pour un remboursement"},
            {15, "perm_remboursement_reglement", "Autoriser le remboursement"},
            {16, "perm_depasser_montant_max_remboursement", "Dépasser le montant maximum autorisé pour un remboursement"},
            {17, "use_mode_non_autorise_remboursement", "Utiliser un mode de règlement non autorisé pour un remboursement"},
            {18, "perm_mise_en_attente_vente", "Autoriser la mise en attente d'une vente"},
            {19, "perm_reduire_qte_ligne_vente", "Autoriser la diminution d'une quantité d'article"},
            {20, "perm_supprimer_ligne_vente", "Autoriser la suppression d'une ligne"},
            {21, "perm_supprimer_ticket", "Autoriser l'abandon d'une vente"},
            {22, "perm_edit_vendeur_ligne_vente", "Autoriser l'assignation d'une ligne de vente à un vendeur"},
            {23, "perm_nostock_forcer_vente", "Autoriser la vente d'article en rupture de stock"},
            {24, "perm_edit_current_bdp", "Autoriser la modification d'un bon de préparation envoyé"},
            {25, "perm_annulation_reglement", "Autoriser l'annulation d'un règlement"},
            {26, "perm_impression_duplicata", "Autoriser l'impression d'un duplicata"},
            {27, "perm_vente_montant_max", "Montant maximum autorisé pour une vente"},
            {28, "perm_depasser_montant_max_reglement", "Dépasser le montant maximum autorisé pour un mode de paiement"},
            {29, "use_mode_non_autorise_rendu_monnaie", "Utiliser un mode de règlement non autorisé pour un rendu monnaie"},
            {30, "perm_caisse_gestion", "Autoriser l'ouverture et la fermeture de la caisse"},
            {31, "perm_ouvrir_tiroir_caisse", "Autoriser l'ouverture du tiroir caisse en dehors des usages systèmes"},
            {32, "perm_visualiser_montants_caisse", "Autoriser la visualisation des montants détenus en caisse"},
            {33, "perm_consulte_historique_operation_caisse", "Autoriser la consultation de l'historique des opérations de caisse"},
            {34, "perm_correction_operation_caisse", "Autoriser la correction d'une opération de caisse"},
            {35, "perm_caisse_apport_externe", "Autoriser l'apport de fonds externes"},
            {36, "perm_caisse_apport_transfert_caisse", "Autoriser l'apport de fonds depuis une autre caisse"},
            {37, "perm_caisse_apport_retrait_bancaire", "Autoriser l'apport de fonds depuis la banque"},
            {38, "perm_caisse_prelevement_transfert_caisse", "Autoriser le prélèvement de fonds vers une autre caisse"},
            {39, "perm_caisse_prelevement_remise_bancaire", "Autoriser le prélèvement de fonds vers la banque"},
            {40, "perm_caisse_prelevement_achat", "Autoriser le prélèvement de fonds pour un achat"},
            {41, "perm_caisse_prelevement_externe", "Autoriser le prélèvement de fonds externes"},
            {45, "perm_statistiques_ca", "Autoriser la visualisation des statistiques du chiffre d'affaires"},
            {46, "perm_statistiques_marges", "Autoriser la visualisation des statistiques sur les marges"},
            {47, "perm_acces_catalogue", "Autoriser l'accès au catalogue"},
            {48, "perm_acces_annuaire_clients", "Autoriser l'accès à l'annuaire clients"},
            {49, "perm_acces_operation_caisse", "Autoriser l'accès aux opérations de caisse"},
            {50, "perm_historique_ventes", "Autoriser l'accès à l'historique des ventes"},
            {51, "perm_acces_creances_clients", "Autoriser l'accès aux créances clients"},
            {52, "perm_acces_etat_stocks", "Autoriser l'accès à l'état des stocks"},
            {53, "perm_acces_inventaire", "Autoriser l'accès à l'inventaire"},
            {54, "perm_statistiques_ventes", "Autoriser l'accès aux statistiques"},
            {55, "perm_acces_sauvegardes", "Autoriser l'accès aux sauvegardes"},
            {56, "perm_degrade_use_avoir_client", "Utilisation des avoirs clients en mode dégradé"},
            {57, "perm_modification_password", "Autoriser la modification du mot de passe"},
            {58, "perm_modification_avatar", "Autoriser la modification de l'avatar"},
            {59, "perm_intervenir_superviseur", "Intervenir en tant que superviseur"},
            {60, "perm_supprimer_ligne_servie", "Forcer la suppression d'une ligne servie"},
    };

    /** Amount permissions: "" means no limit. */
    private static final Set<String> AMOUNT_PERMISSIONS = new LinkedHashSet<>(Arrays.asList(
            "perm_retour_montant_max", "perm_retour_difference_montant_max", "perm_vente_montant_max"));

    /** What a plain seller (not admin) may do: sell, park a sale, see the catalogue and customers. */
    private static final Set<String> SELLER_PERMISSIONS = new LinkedHashSet<>(Arrays.asList(
            "perm_mise_en_attente_vente", "perm_supprimer_ticket", "perm_impression_duplicata",
            "perm_caisse_gestion", "perm_acces_catalogue", "perm_acces_annuaire_clients",
            "perm_historique_ventes", "perm_modification_password", "perm_modification_avatar"));

    private static final List<Seller> SELLERS = Collections.unmodifiableList(Arrays.asList(
            new Seller(1, "claire.martin", "Claire", "Claire", "Martin", "1234", true, true),
            new Seller(2, "julien.petit", "Julien", "Julien", "Petit", "5678", true, false),
            new Seller(3, "paul.ancien", "Paul", "Paul", "Ancien", "0000", false, false)));

    /** Articles: id, reference, category, label, price incl. tax, VAT rate, stock. */
    private static final Object[][] ARTICLES = {
            {1, "CAF-001", 4, "Café expresso", "1.50", "10", 200},
            {2, "THE-001", 4, "Thé vert", "2.00", "10", 150},
            {3, "JUS-001", 5, "Jus d'orange 25cl", "2.50", "5.5", 48},
            {4, "EAU-001", 5, "Eau minérale 50cl", "1.00", "5.5", 96},
            {5, "BAG-001", 2, "Baguette tradition", "1.20", "5.5", 60},
            {6, "CRO-001", 2, "Croissant", "1.10", "5.5", 40},
            {7, "CONF-001", 3, "Confiture fraise 370g", "3.90", "5.5", 24},
            {8, "SAC-001", 3, "Sac cabas réutilisable", "2.00", "20", 30},
            // services outside the catalogue and the stock: an order's deposit and refund (the GL template's CCM articles)
            {9, "ACPT-001", null, "Acompte commande", "1.00", "20", null},
            {10, "RMBT-001", null, "Remboursement commande", "1.00", "20", null},
    };

    /** The GL template's order deposit and refund articles (config_apk's CCMPA and CCMRC). */
    public static final long ID_ACOMPTE = 9;
    public static final long ID_REMBOURSEMENT = 10;

    /** Categories (nested set): id, parent (0 = root), label, depth, left, right, order. */
    private static final Object[][] CATEGORIES = {
            {1, 0, "Boissons", 0, 1, 6, 1},
            {4, 1, "Boissons chaudes", 1, 2, 3, 2},
            {5, 1, "Boissons fraîches", 1, 4, 5, 3},
            {2, 0, "Boulangerie", 0, 7, 8, 4},
            {3, 0, "Épicerie", 0, 9, 10, 5},
    };

    /** Payment types and modes: id (type and mode), ref type, direction, abrev, lib, ref mode, systeme. */
    private static final int R_MN = 1;
    private static final int PB = 2;
    private static final int RCB = 3;
    private static final int CAV = 4;
    private static final int ESP = 5;
    private static final Object[][] MODES = {
            {R_MN, "esp_sortant", "sortant", "RMON", "Rendu monnaie", "r_mn", 1},
            {PB, "pb_sortant", "sortant", "PBOIR", "Pourboire", "pourboire", 1},
            {RCB, "cb_sortant", "sortant", "RCB", "Remboursement Carte Bancaire", "", 0},
            {CAV, "crea_av_four", "sortant", "CAV", "Génération d'un avoir", "", 0},
            {ESP, "esp_entrant", "entrant", "ESP", "Espèces", "", 0},
            {6, "chq_entrant", "entrant", "CHQ", "Chèque", "", 0},
            {7, "cb_entrant", "entrant", "CB", "Carte Bancaire", "", 0},
            {8, "fid_pts_entrant", "entrant", "FID", "Points de fidélité", "", 0},
            {9, "tr_entrant", "entrant", "TR", "Ticket restaurant", "", 0},
            {10, "kdo_chq_entrant", "entrant", "CC", "Chèque cadeau", "", 0},
            {11, "tv_entrant", "entrant", "TV", "Titre vacances", "", 0},
            {12, "cl_entrant", "entrant", "CL", "Cashless", "", 0},
            {13, "nrb_sortant", "sortant", "NR", "Non remboursement", "nrb_sortant", 1},
            {14, "usage_av_client", "entrant", "UAV", "Avoir", "ua_clt", 1},
            {15, "cavc", "sortant", "CAV", "Création d'avoir client", "ca_clt", 1},
            {16, "nrm_sortant", "sortant", "NRM", "Non rendu monnaie", "non_rendu_monnaie", 1},
            {17, "kdo_carte_entrant", "entrant", "KDO", "Carte cadeau", "", 0},
            {18, "porte_monnaie", "entrant", "CCLT", "Compte client", "", 0},
            {19, "mm_entrant", "entrant", "MM", "Paiement mobile", "", 0},
    };

    public static final long ID_TIROIR = 1;
    public static final String FOND_DE_CAISSE = "150.00";
    private static final String TIROIR_PARAMS = "{\"caisse_ouverture_controle_fond\":\"optionnelle\","
            + "\"caisse_ouverture_apport_fond\":\"optionnelle\",\"caisse_fermeture_controle_fond\":\"obligatoire\","
            + "\"caisse_fermeture_prelevement_fonds\":\"optionnelle\",\"caisse_fermeture_preferences_prelevement\":\"saisie_fonds_laisse\","
            + "\"caisse_apport_fond_libre\":[\"externe\",\"banque\"],\"caisse_prelevement_fond_libre\":[\"externe\",\"banque\",\"achat\"],"
            + "\"preferences_controle\":{\"gestion_reglements_types\":1,\"reglements_types_controle_ouverture\":[\"" + ESP + "\"],"
            + "\"reglements_types_controle_fermeture\":[\"" + ESP + "\",\"6\"]},"
            + "\"preferences_comptage_especes\":{\"saisie_detaillee\":1,\"saisie_rapide\":1,\"methode_favori\":\"saisie_rapide\"}}";

    /** Favourite articles of the home screen, in their order. */
    private static final long[] FAVORIS = {1, 5, 6, 3};

    private static final String TAUX = "{\"taux_variable\":[\"0\",\"100\"]}";
    private static final String DATE = "2026-01-05 09:00:00";

    private BackOfficeData() {
    }

    public static List<Seller> sellers() {
        return SELLERS;
    }

    public static int articleCount() {
        return ARTICLES.length;
    }

    public static long lastArticleId() {
        long max = 0;
        for (Object[] a : ARTICLES) {
            max = Math.max(max, ((Number) a[0]).longValue());
        }
        return max;
    }

    /** Every table of the initial sync, in the order they are listed in sync.init_data. */
    public static List<Table> tables() {
        List<Table> tables = new ArrayList<>();

        Table permissions = new Table("permissions", "id_permission", "ref_permission", "lib", "description");
        for (Object[] p : PERMISSIONS) {
            permissions.row(p[0], p[1], p[2], p[2]);
        }
        tables.add(permissions);

        Table vendeurs = new Table("vendeurs", "id_vendeur", "login", "pseudo", "nom_complet", "nom", "prenom",
                "password", "password_date_expiration", "actif", "configurations", "ref_interne");
        Table usersPermissions = new Table("users_permissions", "id", "id_vendeur", "id_permission", "value");
        long idUserPermission = 1;
        for (Seller s : SELLERS) {
            vendeurs.row(s.id, s.login, s.pseudo, s.prenom + " " + s.nom, s.nom, s.prenom,
                    md5(s.password), "2099-12-31 23:59:59", s.actif ? 1 : 0, "{}", "V" + s.id);
            for (Object[] p : PERMISSIONS) {
                String ref = (String) p[1];
                String value;
                if (s.admin) {
                    value = AMOUNT_PERMISSIONS.contains(ref) ? "" : ("perm_remiser_ligne".equals(ref) ? "ALL" : "1");
                } else if (SELLER_PERMISSIONS.contains(ref)) {
                    value = "1";
                } else {
                    continue;
                }
                usersPermissions.row(idUserPermission++, s.id, p[0], value);
            }
        }
        tables.add(vendeurs);
        tables.add(usersPermissions);

        tables.add(new Table("devises", "id_devise", "lib", "libs", "symbole", "abrev", "taux_change", "active",
                "symbole_is_after_price", "nb_decimals", "billets", "pieces")
                .row(1, "Euro", "Euros", "EUR", "€", 1, 1, 1, 2,
                        "500,200,100,50,20,10,5", "2,1,0.5,0.2,0.1,0.05,0.02,0.01"));

        Table taxes = new Table("taxes", "id_taxe", "ref_taxe", "lib", "abreviation", "famille", "codec_calcul", "ordre_calcul", "active");
        String[] rates = {"20", "10", "5.5", "2.1"};
        for (int i = 0; i < rates.length; i++) {
            taxes.row(i + 1, "TVA" + rates[i], "TVA " + rates[i] + "%", "TVA" + rates[i], "TVA", "=Cumule+" + rates[i] + "%", 10, 1);
        }
        tables.add(taxes);

        // An empty ref_tarif marks a price list that comes from the back office.
        tables.add(new Table("tarifs", "id_tarif", "lib_tarif", "ref_tarif", "actif")
                .row(1, "Tarif public", "", 1));

        tables.add(new Table("stocks", "id_stock", "lib", "abrev", "adresse", "cp", "ville", "id_pays", "actif")
                .row(1, "Stock boutique", "STB", "12 rue du Marché", "69001", "Lyon", 77, 1));
        tables.add(new Table("magasins", "id_magasin", "lib", "abrev", "id_stock")
                .row(1, "Boutique du Marché", "BDM", 1));
        tables.add(livraisonModes());

        // Payment types and modes in the order and shape of the app's own lite profile
        // (ReglementMode.createForNoLMB): the system change and tip modes first, then each incoming
        // mode with the refund modes for returns and overpayments and autoriser_trop_percu (cash
        // gives its change at once in Rendu monnaie, rendu_rapide_trop_percu); then
        // the back office's own system modes and the modes of the other payment tests.
        Table types = new Table("reglements_types", "id_reglement_type", "ref_reglement_type", "lib", "abrev", "direction", "actif");
        Table modes = new Table("reglements_modes", "id_reglement_mode", "ref_reglement_mode", "lib", "abrev", "groupe",
                "id_reglement_type", "params", "actif", "systeme", "ordre");
        String remboursements = "[" + R_MN + "," + PB + "," + RCB + "," + CAV + "]";
        for (Object[] m : MODES) {
            int id = (Integer) m[0];
            types.row(id, m[1], m[4], m[3], m[2], 1);
            String params;
            if ("entrant".equals(m[2]) && !"usage_av_client".equals(m[1])) {
                params = "{" + ("cb_entrant".equals(m[1]) ? "\"types_cartes\":[\"cb\"]," : "")
                        + ("esp_entrant".equals(m[1]) ? "\"rendu_rapide_trop_percu\":" + R_MN + "," : "")
                        + "\"modes_rembours_retour\":" + remboursements + ",\"modes_rembours_trop_percu\":" + remboursements
                        + ",\"autoriser_trop_percu\":1}";
            } else if ("usage_av_client".equals(m[1])) {
                params = "{\"autoriser_trop_percu\":1}";
            } else {
                params = "";
            }
            modes.row(id, m[5], m[4], m[3], "", id, params, 1, m[6], id);
        }
        tables.add(types);
        tables.add(modes);

        // The shop's drawer, linked to the terminal by the configuration tiroirs_caisses_associes,
        // with its settings (counts at opening and closing, withdrawal at closing) and the float
        // left in it at the last closing.
        tables.add(new Table("tiroir_caisses", "id_tiroir_caisse", "identification_rapide", "lib", "type_caisse",
                "id_compte_tpe", "caisse_ouverte", "params", "actif", "ordre", "ref_interne")
                .row(ID_TIROIR, 1, "Caisse principale", "auxiliaire", 1, 0, TIROIR_PARAMS, 1, 1, "TC1"));
        tables.add(new Table("tiroir_caisses_contenu", "id_tiroir_caisse_contenu", "id_tiroir_caisse", "id_reglement_type",
                "montant", "id_devise", "montant_devise")
                .row(1, ID_TIROIR, ESP, FOND_DE_CAISSE, 1, FOND_DE_CAISSE));
        // The drawer's opening reasons: those the app opens it with itself (systeme), and one a seller picks from the
        // till state's "Ouvrir" (MockMessageMotifOuvertureTiroirCaisseUpdate's shape).
        Table motifs = new Table("tiroir_caisse_motifs_ouverture", "id_motif_ouverture_caisse", "ref_motif_ouverture_caisse",
                "lib", "ordre", "actif", "systeme");
        String[][] refs = {{"ENCAISSER", "Encaissement"}, {"REMBOURSER", "Remboursement"}, {"CONTROL", "Contrôle"},
                {"APPORT", "Apport"}, {"PRELVMNT", "Prélèvement"}, {"CORRECTION", "Correction"},
                {"ANNULER_REGLEMENT", "Annulation de règlement"}, {"MONNAIE", "Faire de la monnaie"}};
        for (int i = 0; i < refs.length; i++) {
            motifs.row(i + 1, refs[i][0], refs[i][1], i + 1, 1, "MONNAIE".equals(refs[i][0]) ? 0 : 1);
        }
        tables.add(motifs);
        tables.add(new Table("caisses_terminaux_modes_ouverture", "id_terminal_caisse_mode_ouverture", "lib", "abrev",
                "description", "actif", "liste_reglements_modes")
                .row(1, "Ouverture standard", "STD", "", 1, "[]"));
        tables.add(new Table("ventes_codes_remises", "id_code_remise", "lib", "code_remise", "type_remise", "codec_taux",
                "dispo_unitaire", "dispo_globale", "regle", "actif")
                .row(1, "Remise", "REMISE", "taux_variable", TAUX, 1, 1, "taux", 1));
        // The reasons a seller picks when abandoning a sale (MockMessageVenteMotifAbandonUpdate's shape), one archived
        tables.add(new Table("ventes_motifs_abandon", "id_vente_motif_abandon", "uuid_lm", "lib", "systeme", "actif", "ref_interne")
                .row(1, "vma-1", "Client parti", 0, 1, "CLIENT_PARTI")
                .row(2, "vma-2", "Erreur de saisie", 0, 1, "ERREUR_SAISIE")
                .row(3, "vma-3", "Article manquant", 0, 0, "ARTICLE_MANQUANT"));

        Table categories = new Table("catalogue_categories", "id_catalogue_categorie", "lib", "parent_id_catalogue_categorie",
                "arbre_gauche", "arbre_droit", "profondeur", "ordre_general", "actif", "defaut_qte_nb_decimales", "defaut_price_nb_decimales");
        for (Object[] c : CATEGORIES) {
            categories.row(c[0], c[2], c[1], c[4], c[5], c[3], c[6], 1, 0, 2);
        }
        tables.add(categories);

        // The flags that LMBArticle.checkParams gives an ordinary article on save.
        Table articles = new Table("articles", "id_article", "lib", "lib_ascii", "reference1", "code_barre1", "description",
                "qte_nb_decimales", "price_nb_decimales", "gestion_stock", "statut_dispo", "ref_erp", "ve_edit_lib", "ve_edit_qte",
                "ve_edit_description", "ve_edit_prix", "ve_edit_tva", "ve_article_inconnu", "ve_allow_retours", "pa_fournisseur_ht",
                "date_debut_dispo", "id_valorisation", "statut_declinaison", "systeme");
        Table articlesCategories = new Table("articles_categories", "id_article_categorie", "id_article", "id_catalogue_categorie", "principal");
        Table articlesTarifs = new Table("articles_tarifs", "id_article_tarif", "id_article", "id_tarif", "qte", "pu_ht", "pu_ttc", "liste_taxes_vente");
        Table stocksArticles = new Table("stocks_articles", "id_stock_article", "id_stock", "id_article", "qte");
        for (Object[] a : ARTICLES) {
            long id = ((Number) a[0]).longValue();
            String lib = (String) a[3];
            BigDecimal ttc = new BigDecimal((String) a[4]);
            BigDecimal rate = new BigDecimal((String) a[5]);
            BigDecimal ht = ttc.multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(100).add(rate), 6, RoundingMode.HALF_UP);
            BigDecimal montantTaxe = ttc.subtract(ht);
            String taxesVente = "[{\"ref_taxe\":\"TVA" + a[5] + "\",\"mt_taxe\":\"" + montantTaxe.toPlainString() + "\"}]";
            articles.row(id, lib, ascii(lib), a[1], ean13(id), lib, 0, 2, a[6] == null ? 0 : 1, 1, "", 0, 1, 0, 0, 0, 0, 1, 0, DATE, -1, "", 0);
            articlesTarifs.row(id, id, 1, 1, ht.toPlainString(), ttc.setScale(2, RoundingMode.HALF_UP).toPlainString(), taxesVente);
            if (a[2] != null) {
                articlesCategories.row(id, id, a[2], 1);
                stocksArticles.row(id, 1, id, a[6]);
            }
        }
        tables.add(articles);
        tables.add(articlesCategories);
        tables.add(articlesTarifs);
        tables.add(stocksArticles);
        Table favoris = new Table("articles_favoris", "id_article", "ordre");
        for (int i = 0; i < FAVORIS.length; i++) {
            favoris.row(FAVORIS[i], i + 1);
        }
        tables.add(favoris);

        tables.add(new Table("civilites", "id_civilite", "abrev", "lib", "categorie", "actif", "ref_civilite")
                .row(1, "M.", "Monsieur", 1, 1, "M")
                .row(2, "Mme", "Madame", 1, 1, "MME"));
        tables.add(new Table("clients_categories", "id_client_categorie", "lib", "abrev", "actif", "id_tarif")
                .row(1, "Particuliers", "PART", 1, 1)
                .row(2, "Professionnels", "PRO", 1, 1));
        // actif as Client.save writes it ("true"; LMBClient counts its active customers on actif = 'true')
        tables.add(new Table("clients", "id_client", "nom_complet", "nom_complet_ascii", "nom", "prenom", "id_client_categorie",
                "type_contact", "nom_organisation", "organisation_complet", "mail", "tel1", "adresse", "cp", "ville", "id_pays", "id_tarif", "actif", "date_creation", "date_modification", "uuid_lm")
                .row(1, "Sophie Bernard", "Sophie Bernard", "Bernard", "Sophie", 1, "particulier", "", "", "sophie.bernard@example.org", "0601020304", "3 place Bellecour", "69002", "Lyon", 77, 1, "true", DATE, DATE, UUID_SOPHIE)
                .row(2, "Lucas Moreau", "Lucas Moreau", "Moreau", "Lucas", 1, "particulier", "", "", "lucas.moreau@example.org", "0605060708", "8 rue Mercière", "69002", "Lyon", 77, 1, "true", DATE, DATE, "cl-2-lucas-moreau")
                .row(3, "Café des Arts", "Cafe des Arts", "", "", 2, "professionnel", "Café des Arts", "Café des Arts", "contact@cafe-des-arts.example", "0478000000", "21 quai Saint-Antoine", "69002", "Lyon", 77, 1, "true", DATE, DATE, "cl-3-cafe-des-arts"));
        // The loyalty programme (LMBFideliteProgramme's rules: 1 point per euro, 0.50 off per 100 points) and Sophie's
        // account on it (LMBFideliteCompteClient)
        tables.add(new Table("fidelite_programmes", "id_fid_programme", "lib_fid_programme", "lib_point", "lib_points", "nb_decimales",
                "modele_affichage", "regles_acquisition", "regles_consommation", "actif", "date_create", "date_last_maj", "date_fin", "codec_duree")
                .row(1, "Fidélité", "point", "points", 0, "",
                        "[{\"ref_regle\":\"par_euro\",\"params\":[{\"ratio_point_euro\":\"1\",\"nb_points\":\"1\"}]}]",
                        "[{\"ref_regle\":\"reduction\",\"params\":[{\"montant_remise\":\"0.50\",\"nb_points\":\"100\",\"cumulable\":1}]}]",
                        1, DATE, DATE, "", ""));
        tables.add(new Table("fidelite_comptes", "id_fid_compte", "id_client", "id_fid_programme", "solde_points", "date_souscription",
                "date_last_maj", "cumul_gain_points", "cumul_depenses_points", "numero_fidelite_programme", "client_uuid_lm")
                .row(1, 1, 1, SOLDE_POINTS_SOPHIE, DATE, DATE, SOLDE_POINTS_SOPHIE, 0, "FID-0001", UUID_SOPHIE));
        return tables;
    }

    /**
     * The shop's configuration, sent after the data as the contenu of a configuration.update
     * message (EventDispacher.handleConfigEvent: datas.configurations, each {cle, valeur}): the
     * universal search of the basket (UniversalSearch's functions: own barcode, then the classic
     * search by name or reference) and the drawers linked to the terminal.
     */
    public static String configurationUpdate() {
        return "{\"datas\":{\"configurations\":["
                // the basket's quick customer creation allowed
                + "{\"cle\":\"allow_create_client_rapid\",\"valeur\":1},"
                + "{\"cle\":\"panier_scan_rapide\",\"valeur\":["
                + "{\"fonction\":\"ARTICLE_CODE_BARRE\",\"actif\":1,\"criteres\":{\"format\":\"ean13\"}},"
                + "{\"fonction\":\"ARTICLE_CLASSIC\",\"actif\":1,\"criteres\":{}}]},"
                + COMMANDES_CLIENTS
                + "{\"cle\":\"tiroirs_caisses_associes\",\"valeur\":[" + ID_TIROIR + "]}]}}";
    }

    /** The delivery modes (LMBModeLivraison): pickup at the shop (the shops allowed, magasins_autorises), home delivery. */
    public static final long LIVRAISON_RETRAIT = 1;
    public static final long LIVRAISON_DOMICILE = 2;

    /**
     * The customer orders' settings of the configuration.update (RoverCashVariableInstance): orders taken at the till,
     * pickup orders handled here, the delivery modes offered by the order cycle and its default (livraison_modes ids).
     */
    private static final String COMMANDES_CLIENTS = "{\"cle\":\"enregistrer_nouvelles_commandes_clients\",\"valeur\":1},"
            + "{\"cle\":\"traiter_commandes_a_emporter\",\"valeur\":1},"
            + "{\"cle\":\"mode_transport_commandes_clients\",\"valeur\":[" + LIVRAISON_RETRAIT + "," + LIVRAISON_DOMICILE + "]},"
            + "{\"cle\":\"default_mode_transport_commandes_clients\",\"valeur\":" + LIVRAISON_RETRAIT + "},";

    private static Table livraisonModes() {
        return new Table("livraison_modes", "id_livraison_mode", "type", "lib", "delai_livraison_texte", "ordre", "actif",
                "magasins_autorises", "frais_port")
                .row(LIVRAISON_RETRAIT, "enlevement", "Retrait en boutique", "", 1, 1, "[1]", "0")
                .row(LIVRAISON_DOMICILE, "livraison", "Livraison à domicile", "48 h", 2, 1, "[]", "0");
    }

    /** The coupon of the back office's welcome campaign: typed at the till, it takes 5 off the basket. */
    public static final String COUPON_BIENVENUE = "BIENVENUE";

    /**
     * The shop's marketing campaign, sent after the data as am_*.update and animation_marketing.update
     * messages (type, contenu), in the shapes their factories read (AMConditionsTypesFactory,
     * AMEffetTypeFactory, AnimationMarketingFactory: the animation with its condition and effect groups):
     * the coupon condition and global discount types, then the animation "Bienvenue 5 €" triggered on
     * coupon entry.
     */
    public static List<String[]> campagnesMarketing() {
        List<String[]> messages = new ArrayList<>();
        messages.add(new String[]{"am_condition_type.update",
                "{\"id_am_condition_type\":2,\"ref_am_condition_type\":\"COUPON\",\"lib\":\"Coupon\",\"actif\":1}"});
        messages.add(new String[]{"am_effet_type.update",
                "{\"id_am_effet_type\":5,\"ref_am_effet_type\":\"REMISE_GLOBALE\",\"lib\":\"Remise globale\",\"actif\":1}"});
        messages.add(new String[]{"animation_marketing.update", "{\"id_am\":8,\"ref_interne\":\"AM-BIENVENUE\",\"lib\":\"Bienvenue 5 €\","
                + "\"date_debut\":\"2000-01-01 00:00:00\",\"date_fin\":\"2099-12-31 23:59:59\",\"activation_mode\":\"auto\","
                + "\"activation_trigger\":\"[\\\"saisie_coupon\\\"]\",\"priorite\":1,\"cumulable\":1,\"actif\":1,"
                + "\"conditions_groupes\":[{\"id_am_condition_groupe\":80,\"ordre\":1,\"uuid_am_condition_groupe\":\"cg-80\","
                + "\"conditions\":[{\"id_am_condition\":800,\"id_am_condition_groupe\":80,\"id_am_condition_type\":2,\"uuid_am_condition\":\"c-800\","
                + "\"params\":\"{\\\"codes\\\":[{\\\"code_coupon\\\":\\\"" + COUPON_BIENVENUE + "\\\"}]}\"}]}],"
                + "\"effets_groupes\":[{\"id_am_effet_groupe\":81,\"ordre\":1,\"uuid_am_effet_groupe\":\"eg-81\",\"id_condition_groupe\":80,"
                + "\"effets\":[{\"id_am_effet\":810,\"id_am_effet_groupe\":81,\"id_am_effet_type\":5,\"uuid_am_effet\":\"e-810\","
                + "\"params\":\"{\\\"type\\\":\\\"montant\\\",\\\"valeur\\\":5,\\\"regle_application\\\":\\\"CASCADE\\\"}\"}]}]}"});
        return messages;
    }

    /** The agenda's event held by the back office: today at 10:00, for 60 minutes. */
    public static final String EVENEMENT_TITRE = "Livraison boulangerie";

    /**
     * The events of the agenda (GET /ws/Rovercash/Agenda/Events), each as LMBGetEventListTask reads
     * it: ref_calendar_event, date_debut ("yyyy-MM-dd HH:mm:ss"), duree (minutes), statut, titre, note.
     */
    public static List<java.util.Map<String, Object>> evenements() {
        java.util.Map<String, Object> e = new java.util.LinkedHashMap<>();
        e.put("ref_calendar_event", "1");
        e.put("date_debut", java.time.LocalDate.now() + " 10:00:00");
        e.put("duree", 60);
        e.put("statut", "valide");
        e.put("titre", EVENEMENT_TITRE);
        e.put("note", "Commande de la semaine");
        List<java.util.Map<String, Object>> list = new ArrayList<>();
        list.add(e);
        return list;
    }

    /** The customer (uuid_lm) that holds a wallet (compte client) at the back office, and its opening balance. */
    public static final String UUID_SOPHIE = "cl-1-sophie-bernard";
    public static final String SOLDE_COMPTE_SOPHIE = "50.00";
    /** Her loyalty points (fidelite_comptes). */
    public static final int SOLDE_POINTS_SOPHIE = 300;

    /** The customers' wallets (comptes clients): customer uuid_lm -> {uuid_lm of the account, solde}. */
    public static java.util.Map<String, java.util.Map<String, String>> comptesClients() {
        java.util.Map<String, String> compte = new java.util.LinkedHashMap<>();
        compte.put("uuid_lm", "cc-1-sophie-bernard");
        compte.put("solde", SOLDE_COMPTE_SOPHIE);
        java.util.Map<String, java.util.Map<String, String>> comptes = new java.util.LinkedHashMap<>();
        comptes.put(UUID_SOPHIE, compte);
        return comptes;
    }

    /** The rows of one table of the data set, each as column -> value (in column order). */
    public static List<java.util.Map<String, String>> rows(String table) {
        List<java.util.Map<String, String>> rows = new ArrayList<>();
        for (Table t : tables()) {
            if (t.name.equals(table)) {
                for (List<String> row : t.rows) {
                    java.util.Map<String, String> map = new java.util.LinkedHashMap<>();
                    for (int i = 0; i < t.columns.size(); i++) {
                        map.put(t.columns.get(i), row.get(i));
                    }
                    rows.add(map);
                }
            }
        }
        return rows;
    }

    /** The zip of the initial sync: one entry "<table>.csv" per table, UTF-8. */
    public static byte[] zip(List<Table> tables) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
            for (Table t : tables) {
                zip.putNextEntry(new ZipEntry(t.csvFilename()));
                zip.write(t.toCsv().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Lowercase hex MD5, as the app stores and checks seller passwords. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The in-store EAN-13 of an article: 2 + 11 digits of its id + check digit. */
    public static String ean13(long idArticle) {
        String body = "2" + String.format(Locale.ROOT, "%011d", idArticle);
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            int d = body.charAt(i) - '0';
            sum += (i % 2 == 0) ? d : 3 * d;
        }
        return body + ((10 - sum % 10) % 10);
    }

    private static String ascii(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
