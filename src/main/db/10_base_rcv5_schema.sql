-- Base schema of the asset database/base_rcv5.db: the "v5" layout as it stands BEFORE the first
-- migration step (PRAGMA user_version = 0). LMBDatabase.createNewEntreprise copies this file and runs
-- RCDBMigrationManager (DBMigrationManager.migration2 .. migration121) on it, which ALTERs, rebuilds or
-- drops the tables below and creates the others. Rules kept here:
--   * a column that a migration ADDs (ALTER TABLE ... ADD / addColumnIfNotExists) is NOT declared here;
--   * a table that a migration CREATEs without IF NOT EXISTS is not declared here;
--   * a table that a migration rebuilds (copy into a new table, DROP, RENAME) holds the columns the copy reads;
--   * every other table the model classes read or write (getSQLTable/getDBModel, line getMapForPersistency)
--     and that no migration creates is declared with those columns.
-- Seed rows are in 20_base_rcv5_seed.sql.

PRAGMA user_version = 0;

-- Old v5 article layout: prices still on the article (pu_ht, pu_ttc) and tarif_nb_decimales.
-- RCDBMigrationManager.updateTableArticles copies pu_ht/pu_ttc into articles_tarifs (tarif 1), then rebuilds
-- the table as articles_migration; every column below is read by that copy.
CREATE TABLE articles (
    id_article INTEGER PRIMARY KEY AUTOINCREMENT,
    reference1 TEXT,
    reference2 TEXT,
    code_barre1 TEXT,
    code_barre2 TEXT,
    lib TEXT,
    lib_ascii TEXT,
    description TEXT,
    note_interne TEXT,
    id_marque INTEGER,
    pu_ht REAL,
    pu_ttc REAL,
    tarif_nb_decimales INTEGER,
    liste_taxes_vente TEXT,
    pa_fournisseur_ht REAL,
    pa_fournisseur_ttc REAL,
    pa_pmp_ht REAL,
    liste_taxes_achat TEXT,
    qte_nb_decimales INTEGER,
    id_valorisation INTEGER,
    gestion_stock INTEGER,
    liste_reappro TEXT,
    liste_composants TEXT,
    statut_declinaison INTEGER,
    id_declinaison_groupe INTEGER,
    statut_dispo INTEGER,
    must_be_edited INTEGER,
    date_debut_dispo TEXT,
    date_fin_dispo TEXT,
    champs_externes TEXT,
    ref_erp TEXT,
    systeme INTEGER,
    poids REAL,
    note_article INTEGER,
    id_fournisseur INTEGER,
    valeur_ht REAL,
    code_barre_lmb TEXT,
    id_article_compo INTEGER,
    id_article_composition INTEGER,
    gestion_sn INTEGER,
    ordre_preparation TEXT,
    uuid_lm TEXT
);

CREATE TABLE articles_caracs (
    id_article_carac INTEGER PRIMARY KEY AUTOINCREMENT,
    id_article INTEGER,
    id_carac INTEGER,
    valeur TEXT,
    ordre INTEGER
);

CREATE TABLE articles_categories (
    id_article_categorie INTEGER PRIMARY KEY AUTOINCREMENT,
    id_article INTEGER,
    id_catalogue_categorie INTEGER,
    principal INTEGER
);

CREATE TABLE articles_favoris (
    id_article INTEGER,
    ordre INTEGER
);

-- Dropped by migration32.
CREATE TABLE articles_groupes_declinaisons_membres (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    id_declinaison_groupe INTEGER,
    id_article INTEGER
);

CREATE TABLE articles_declinaisons_groupes (
    id_declinaison_groupe INTEGER PRIMARY KEY AUTOINCREMENT,
    id_article_parent INTEGER,
    criteres_declinaison TEXT,
    defaut_id_article_enfant TEXT
);

CREATE TABLE articles_liaisons (
    id_article_liaison INTEGER PRIMARY KEY AUTOINCREMENT,
    id_article INTEGER,
    id_article2 INTEGER,
    id_article_liaison_type INTEGER,
    ordre INTEGER
);

CREATE TABLE articles_photos (
    id_article_photo INTEGER PRIMARY KEY AUTOINCREMENT,
    id_article INTEGER,
    url TEXT,
    fichier TEXT,
    statut TEXT,
    ref_erp TEXT
);

CREATE TABLE articles_pieces (
    id_article_piece INTEGER PRIMARY KEY AUTOINCREMENT,
    id_article INTEGER,
    id_piece INTEGER,
    ordre INTEGER
);

CREATE TABLE articles_tarifs (
    id_article_tarif INTEGER PRIMARY KEY AUTOINCREMENT,
    id_article INTEGER,
    id_tarif INTEGER,
    qte REAL,
    pu_ht REAL,
    pu_ttc REAL,
    liste_taxes_vente TEXT
);

CREATE TABLE articles_tarifs_promo (
    id_article_tarif_promo INTEGER PRIMARY KEY AUTOINCREMENT,
    id_article INTEGER,
    id_tarif INTEGER,
    indice_qte TEXT,
    pu_ht REAL,
    pu_ttc REAL,
    detail_remises TEXT,
    lib_etiquette TEXT,
    date_creation TEXT,
    date_debut TEXT,
    date_fin TEXT
);

CREATE TABLE articles_fidelite (
    id INTEGER,
    id_article INTEGER,
    id_fid_programme INTEGER,
    params_acquisition TEXT,
    params_consommation TEXT
);

CREATE TABLE articles_compositions (
    id_article_composition INTEGER PRIMARY KEY AUTOINCREMENT,
    id_article_compose INTEGER
);

CREATE TABLE articles_compositions_blocs (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    id_article_composition INTEGER,
    ordre INTEGER,
    lib TEXT
);

CREATE TABLE articles_compositions_regles (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    id_article_composition INTEGER,
    id_article_composition_bloc INTEGER,
    id_article_nomenclature INTEGER,
    ref_regle TEXT,
    param TEXT
);

CREATE TABLE avis_articles (
    id_avis_article INTEGER PRIMARY KEY AUTOINCREMENT,
    id_client INTEGER,
    id_article INTEGER,
    date TEXT,
    titre TEXT,
    corps TEXT,
    note TEXT
);

-- personnalisable is read by migration18 (index) and migration36 (personnalisation), which rebuilds the table.
CREATE TABLE caracs (
    id_carac INTEGER PRIMARY KEY AUTOINCREMENT,
    lib TEXT,
    type TEXT,
    unit TEXT,
    usage TEXT,
    defaut_declinaison INTEGER,
    ref_carac TEXT,
    parametre TEXT,
    ref_erp TEXT,
    saisie_obligatoire INTEGER,
    personnalisable INTEGER
);

CREATE TABLE catalogue_categories (
    id_catalogue_categorie INTEGER PRIMARY KEY AUTOINCREMENT,
    lib TEXT,
    parent_id_catalogue_categorie INTEGER,
    arbre_gauche INTEGER,
    arbre_droit INTEGER,
    profondeur INTEGER,
    ordre_general INTEGER,
    actif INTEGER,
    color TEXT,
    ref_erp TEXT,
    ref_system TEXT,
    ref_icone TEXT,
    ordre_preparation TEXT,
    ref_couleur_texte TEXT,
    ref_image TEXT,
    image TEXT,
    url_image TEXT,
    statut_image INTEGER,
    type_mime_image TEXT
);

-- Rebuilt by RCDBMigrationManager.devLiaisonsArticles (copies ordre, lib).
CREATE TABLE catalogue_liaisons_types (
    id_article_liaison_type INTEGER PRIMARY KEY AUTOINCREMENT,
    ordre INTEGER,
    lib TEXT
);

CREATE TABLE catalogue_marques (
    id_marque INTEGER PRIMARY KEY AUTOINCREMENT,
    lib_marque TEXT,
    lib_marque_ascii TEXT,
    actif INTEGER,
    ref_erp TEXT
);

CREATE TABLE pieces (
    id_piece INTEGER PRIMARY KEY AUTOINCREMENT,
    id_piece_type INTEGER,
    fichier TEXT,
    url TEXT,
    taille INTEGER,
    date_ajout TEXT
);

CREATE TABLE pieces_types (
    id_piece_type INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_piece_type TEXT,
    lib TEXT,
    actif INTEGER
);

CREATE TABLE tarifs (
    id_tarif INTEGER PRIMARY KEY AUTOINCREMENT,
    lib_tarif TEXT,
    ref_tarif TEXT,
    actif INTEGER
);

CREATE TABLE taxes (
    id_taxe INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_taxe TEXT,
    lib TEXT,
    abreviation TEXT,
    famille TEXT,
    codec_calcul TEXT,
    ordre_calcul INTEGER,
    active INTEGER
);

CREATE TABLE code_barre_index (
    id_cab_index INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_cab_type TEXT,
    last_index TEXT,
    date_last_maj TEXT
);

CREATE TABLE listes_articles (
    id_liste_article INTEGER PRIMARY KEY AUTOINCREMENT,
    lib TEXT,
    date_creation TEXT,
    id_vendeur INTEGER,
    actif INTEGER,
    statut TEXT
);

CREATE TABLE listes_articles_contenu (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    id_article INTEGER,
    id_liste_article INTEGER,
    qte REAL
);

CREATE TABLE stocks (
    id_stock INTEGER PRIMARY KEY AUTOINCREMENT,
    lib TEXT,
    abrev TEXT,
    adresse TEXT,
    cp TEXT,
    ville TEXT,
    id_pays INTEGER,
    id_etat INTEGER,
    actif INTEGER
);

CREATE TABLE stocks_articles (
    id_stock_article INTEGER PRIMARY KEY AUTOINCREMENT,
    id_stock INTEGER,
    id_article INTEGER,
    qte REAL,
    qte_min REAL,
    date_reappro TEXT,
    qte_reappro REAL
);

CREATE TABLE stocks_articles_sn (
    id_stock_article_sn INTEGER PRIMARY KEY AUTOINCREMENT,
    id_stock INTEGER,
    id_article INTEGER,
    numero_serie TEXT,
    qte REAL,
    codec_tracabilite TEXT
);

CREATE TABLE stocks_sorties (
    id_stock_sortie INTEGER PRIMARY KEY AUTOINCREMENT,
    id_stk_sortie_raison INTEGER,
    date_saisie TEXT,
    date_validation TEXT,
    sortie_statut TEXT
);

CREATE TABLE stocks_sorties_contenu (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    id_article INTEGER,
    id_stock_sortie INTEGER,
    qte REAL
);

CREATE TABLE stocks_sorties_raisons (
    id_stk_sortie_raison INTEGER PRIMARY KEY AUTOINCREMENT,
    lib TEXT,
    actif INTEGER
);

CREATE TABLE inventaires (
    id_inventaire INTEGER PRIMARY KEY AUTOINCREMENT,
    code_barres TEXT,
    ref_erp TEXT,
    ref_externe TEXT,
    id_stock INTEGER,
    lib TEXT,
    note TEXT,
    multizone INTEGER,
    type_inventaire INTEGER,
    statut TEXT,
    id_user INTEGER,
    date_creation TEXT,
    date_debut TEXT,
    date_fin TEXT,
    date_validation TEXT
);

CREATE TABLE inventaires_zones (
    id_inv_zone INTEGER PRIMARY KEY AUTOINCREMENT,
    id_inventaire INTEGER,
    lib TEXT,
    id_user INTEGER,
    statut TEXT,
    ordre INTEGER
);

CREATE TABLE inv_lines (
    id_inv_line INTEGER PRIMARY KEY AUTOINCREMENT,
    qte_inventaire REAL,
    qte_before REAL,
    code_barre TEXT,
    date_ajout TEXT,
    date_maj_qte TEXT,
    emplacement TEXT,
    id_article INTEGER,
    id_inventaire INTEGER,
    id_user INTEGER,
    id_zone INTEGER,
    lib_article TEXT
);

CREATE TABLE inv_lines_sn (
    id_inv_line_sn INTEGER PRIMARY KEY AUTOINCREMENT,
    id_inv_line INTEGER,
    qte_before REAL,
    qte_inventaire REAL,
    sn TEXT,
    codec_tracabilite TEXT,
    date_maj_qte TEXT
);

CREATE TABLE clients (
    id_client INTEGER PRIMARY KEY AUTOINCREMENT,
    nom_complet TEXT,
    nom_complet_ascii TEXT,
    id_civilite INTEGER,
    nom TEXT,
    prenom TEXT,
    organisation_complet TEXT,
    organisation_complet_ascii TEXT,
    id_forme_juridique INTEGER,
    nom_organisation TEXT,
    siret TEXT,
    id_client_categorie INTEGER,
    tel1 TEXT,
    tel2 TEXT,
    mail TEXT,
    adresse TEXT,
    cp TEXT,
    ville TEXT,
    id_etat INTEGER,
    id_pays INTEGER,
    numero_carte_fidelite TEXT,
    encours_autorise REAL,
    encours_consomme REAL,
    encours_exigible REAL,
    date_creation TEXT,
    date_modification TEXT,
    note TEXT,
    actif INTEGER,
    champs_externes TEXT,
    ref_interne TEXT,
    type_client TEXT,
    ref_erp TEXT,
    id_tarif INTEGER,
    type_contact TEXT,
    num_fidelite TEXT
);

-- Dropped and recreated by migration44.
CREATE TABLE clients_avoirs (
    id_client_avoir INTEGER PRIMARY KEY AUTOINCREMENT,
    date_creation TEXT,
    id_client INTEGER,
    montant REAL,
    code_avoir TEXT,
    date_expiration TEXT,
    date_burn TEXT
);

CREATE TABLE clients_caracs (
    id_client_carac INTEGER PRIMARY KEY AUTOINCREMENT,
    id_client INTEGER,
    id_carac INTEGER,
    valeur TEXT
);

CREATE TABLE clients_categories (
    id_client_categorie INTEGER PRIMARY KEY AUTOINCREMENT,
    lib TEXT,
    abrev TEXT,
    actif INTEGER,
    id_tarif INTEGER
);

CREATE TABLE clients_achats (
    id_client_achat INTEGER PRIMARY KEY AUTOINCREMENT,
    id_client INTEGER,
    date TEXT,
    lib_article TEXT,
    qte REAL,
    pu_ht REAL,
    pu_ttc REAL,
    montant_ht REAL,
    montant_ttc REAL,
    id_doc INTEGER,
    ref_doc_erp TEXT,
    id_article INTEGER,
    type_doc TEXT
);

CREATE TABLE clients_photos (
    id_client_photo INTEGER PRIMARY KEY AUTOINCREMENT,
    id_client INTEGER,
    fichier TEXT
);

CREATE TABLE civilites (
    id_civilite INTEGER PRIMARY KEY AUTOINCREMENT,
    abrev TEXT,
    lib TEXT,
    categorie TEXT,
    actif INTEGER,
    ref_civilite TEXT
);

CREATE TABLE annuaire_formes_juridiques (
    id_forme_juridique INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_forme_juridique TEXT,
    lib_general TEXT,
    lib_forme_juridique TEXT,
    abrev TEXT,
    id_pays INTEGER,
    actif INTEGER
);

CREATE TABLE fournisseurs (
    id_fournisseur INTEGER PRIMARY KEY AUTOINCREMENT,
    nom_complet TEXT,
    id_civilite INTEGER,
    nom TEXT,
    prenom TEXT,
    organisation_complet TEXT,
    id_forme_juridique INTEGER,
    nom_organisation TEXT,
    siret TEXT,
    id_fournisseur_categorie INTEGER,
    id_contact_photo INTEGER,
    tel1 TEXT,
    tel2 TEXT,
    mail TEXT,
    adresse TEXT,
    cp TEXT,
    ville TEXT,
    id_etat INTEGER,
    id_pays INTEGER,
    date_creation TEXT,
    date_modification TEXT,
    note TEXT,
    actif INTEGER,
    champs_externes TEXT,
    ref_erp TEXT
);

CREATE TABLE fournisseurs_categories (
    id_fournisseur_categorie INTEGER PRIMARY KEY AUTOINCREMENT,
    lib TEXT,
    abrev TEXT
);

CREATE TABLE fidelite_comptes (
    id_fid_compte INTEGER PRIMARY KEY AUTOINCREMENT,
    id_client INTEGER,
    id_fid_programme INTEGER,
    solde_points REAL,
    date_souscription TEXT,
    date_last_maj TEXT,
    cumul_gain_points REAL,
    cumul_depenses_points REAL
);

CREATE TABLE fidelite_comptes_histo (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    id_fid_compte INTEGER,
    gain_points REAL,
    depenses_points REAL,
    id_vendeur INTEGER,
    date TEXT,
    archive_calcul TEXT,
    source_type TEXT,
    source_id INTEGER,
    ca_ht REAL,
    ca_ttc REAL,
    valeur_avantages_ht REAL,
    valeur_avantages_ttc REAL,
    commentaire TEXT
);

CREATE TABLE fidelite_programmes (
    id_fid_programme INTEGER PRIMARY KEY AUTOINCREMENT,
    lib_fid_programme TEXT,
    lib_point TEXT,
    lib_points TEXT,
    nb_decimales INTEGER,
    modele_affichage TEXT,
    regles_acquisition TEXT,
    regles_consommation TEXT,
    actif INTEGER,
    date_create TEXT,
    date_last_maj TEXT,
    date_fin TEXT,
    codec_duree TEXT
);

-- Old v5 seller layout with perm_* columns; migrations 3..55 add more perm_* columns and migration66
-- rebuilds the table (INSERT INTO vendeurs_backup SELECT ...), moving permissions to users_permissions.
CREATE TABLE vendeurs (
    id_vendeur INTEGER PRIMARY KEY AUTOINCREMENT,
    configurations TEXT,
    login TEXT,
    pseudo TEXT,
    photo TEXT,
    nom_complet TEXT,
    id_civilite INTEGER,
    nom TEXT,
    prenom TEXT,
    ref_contact_externe TEXT,
    champs_externes TEXT,
    ref_erp TEXT,
    password_date_expiration TEXT,
    actif INTEGER,
    rapid_pass TEXT,
    password TEXT,
    perm_admin_config INTEGER,
    perm_admin_clients INTEGER,
    perm_admin_articles INTEGER,
    perm_modifier_ligne INTEGER,
    perm_modifier_prix_ligne INTEGER,
    perm_remiser_ligne TEXT,
    perm_enregistrer_retour INTEGER,
    perm_supprimer_ticket INTEGER,
    perm_nostock_forcer_vente INTEGER,
    perm_annulation_reglement INTEGER,
    perm_remboursement_reglement INTEGER,
    perm_caisse_gestion INTEGER,
    perm_statistiques_ca INTEGER,
    perm_statistiques_marges INTEGER,
    perm_historique_ventes INTEGER,
    perm_statistiques_ventes INTEGER
);

CREATE TABLE ventes_vendeurs (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    id_vente INTEGER,
    id_vendeur INTEGER,
    detail_part TEXT,
    part_montant REAL,
    mode_attribution TEXT
);

-- code_iso3 still holds the two-letter codes: DBPaysIsoMigrations (migration5) moves them to code_iso2.
CREATE TABLE pays (
    id_pays INTEGER PRIMARY KEY AUTOINCREMENT,
    code_iso3 TEXT,
    lib TEXT,
    use_etats INTEGER
);

CREATE TABLE pays_etats (
    id_pays_etat INTEGER PRIMARY KEY AUTOINCREMENT,
    code_iso3 TEXT,
    lib TEXT,
    id_pays INTEGER
);

CREATE TABLE villes (
    id_ville INTEGER PRIMARY KEY AUTOINCREMENT,
    id_pays INTEGER,
    code_postal TEXT,
    lib TEXT
);

CREATE TABLE devises (
    id_devise INTEGER PRIMARY KEY AUTOINCREMENT,
    lib TEXT,
    libs TEXT,
    symbole TEXT,
    abrev TEXT,
    taux_change REAL,
    active INTEGER,
    symbole_is_after_price INTEGER,
    nb_decimals INTEGER,
    billets TEXT,
    pieces TEXT
);

CREATE TABLE magasins (
    id_magasin INTEGER PRIMARY KEY AUTOINCREMENT,
    lib TEXT,
    abrev TEXT,
    id_stock INTEGER
);

CREATE TABLE livraison_modes (
    id_livraison_mode INTEGER PRIMARY KEY AUTOINCREMENT,
    type TEXT,
    lib TEXT,
    delai_livraison_texte TEXT,
    ordre INTEGER
);

CREATE TABLE historique__events_types (
    id_histo_event_type INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_histo_event_type TEXT,
    ref_groupe TEXT,
    lib TEXT,
    tag_lib TEXT,
    description TEXT,
    config TEXT,
    lifetime INTEGER,
    min_lifetime INTEGER,
    max_lifetime INTEGER,
    actif INTEGER
);

CREATE TABLE historique__events_actions (
    id_histo_event_action INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_histo_event_action TEXT,
    lib TEXT,
    tag_lib TEXT
);

CREATE TABLE historique_articles (
    id_histo INTEGER PRIMARY KEY AUTOINCREMENT,
    date TEXT,
    id_user INTEGER,
    id_histo_event_type INTEGER,
    id_histo_event_action INTEGER,
    id_article INTEGER,
    params TEXT
);

CREATE TABLE historique_commandes (
    id_histo INTEGER PRIMARY KEY AUTOINCREMENT,
    date TEXT,
    id_user INTEGER,
    id_histo_event_type INTEGER,
    id_histo_event_action INTEGER,
    id_commande INTEGER,
    params TEXT
);

CREATE TABLE historique_ventes (
    id_histo INTEGER PRIMARY KEY AUTOINCREMENT,
    date TEXT,
    id_user INTEGER,
    id_histo_event_type INTEGER,
    id_histo_event_action INTEGER,
    id_vente INTEGER,
    params TEXT
);

-- Company settings, one row per key (EntrepriseCache, RoverCashProfile).
CREATE TABLE entreprise_configurations (
    configuration_group TEXT,
    configuration_key TEXT,
    configuration_value TEXT,
    configuration_comment TEXT
);

-- Rebuilt by RCDBMigrationManager.devArchives (copies rows whose statut is ok).
CREATE TABLE sauvegardes (
    id_sauvegarde INTEGER PRIMARY KEY AUTOINCREMENT,
    date TEXT,
    statut TEXT,
    version TEXT,
    type TEXT,
    norme TEXT
);

CREATE TABLE archives_nf (
    id_archive_nf INTEGER PRIMARY KEY AUTOINCREMENT,
    date TEXT,
    statut TEXT,
    type TEXT,
    fichier TEXT
);

-- migration30 rebuilds it with INSERT INTO impressions SELECT * FROM impressions_old: exactly these 11
-- columns, in this order.
CREATE TABLE impressions (
    id_impression INTEGER PRIMARY KEY AUTOINCREMENT,
    date TEXT,
    type_objet TEXT,
    id_objet INTEGER,
    id_vendeur INT,
    duplicata INT,
    type_impression TEXT,
    nb_impression INT,
    norme TEXT,
    imprime TEXT,
    numero_impression BIGINT
);

-- Dropped by migration51.
CREATE TABLE edi_messages_envoie_queue (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    id_message INTEGER,
    message TEXT,
    date_creation TEXT,
    date_envoi TEXT
);

-- Indexed by migration29 (unique id_message), dropped by migration51.
CREATE TABLE edi_messages_recu_queue (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    id_message INTEGER,
    message TEXT,
    date_creation TEXT,
    date_traitement TEXT,
    statut INTEGER
);

-- Old tills: copied into tiroir_caisses and dropped by DBTerminalCaisseMigration.migrate1 (migration24).
CREATE TABLE caisses (
    id_caisse INTEGER PRIMARY KEY AUTOINCREMENT,
    lib TEXT,
    tpe INTEGER,
    type_caisse TEXT,
    statut_caisse INTEGER
);

-- Dropped by migration83.
CREATE TABLE caisses_devises (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    id_caisse INTEGER,
    id_devise INTEGER
);

-- Altered by migration2/7/20, dropped by migration83.
CREATE TABLE caisse_controles (
    id_caisse_controle INTEGER PRIMARY KEY AUTOINCREMENT,
    id_caisse INTEGER,
    id_vendeur INTEGER,
    date_controle TEXT,
    type_controle TEXT,
    montant_theorique REAL,
    montant_controle REAL,
    commentaire TEXT
);

-- Rebuilt by RCDBMigrationManager.migrationTableCaisseMouvs, then read and dropped by
-- DBTerminalCaisseMigration.migrate1 (migration24).
CREATE TABLE caisse_mouvements (
    id_caisse_move INTEGER PRIMARY KEY AUTOINCREMENT,
    date_move TEXT,
    date_traitement TEXT,
    id_reglement_mode INTEGER,
    montant REAL,
    id_devise INTEGER,
    infos_supp TEXT,
    id_caisse_controle INTEGER,
    id_doc INTEGER,
    type_doc TEXT,
    norme TEXT
);

-- Dropped and recreated by RCDBMigrationManager.reglements.
CREATE TABLE reglements_modes (
    id_reglement_mode INTEGER PRIMARY KEY AUTOINCREMENT,
    lib TEXT,
    abrev TEXT,
    actif INTEGER
);

CREATE TABLE tiroir_caisses_transferts (
    id_tiroir_caisse_transfert INTEGER PRIMARY KEY AUTOINCREMENT,
    id_tiroir_caisse_source INTEGER,
    id_tiroir_caisse_destination INTEGER,
    date_transfert TEXT,
    id_user INTEGER,
    commentaire TEXT
);

CREATE TABLE ventes (
    id_vente INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_ticket TEXT,
    ref_lmb TEXT,
    ref_externe_1 TEXT,
    id_vendeur INTEGER,
    id_client INTEGER,
    nom_client TEXT,
    date_saisie TEXT,
    date_validation TEXT,
    vente_statut TEXT,
    gain_points_fidelite REAL,
    montant_ht REAL,
    montant_ttc REAL,
    detail_taxes TEXT,
    montant_reglements REAL,
    detail_reglements TEXT,
    signature_base64 TEXT,
    note TEXT,
    codec_remise_globale TEXT,
    detail_fidelites TEXT,
    lib TEXT,
    id_caissier INTEGER,
    code_barre TEXT,
    code_caisse TEXT,
    norme TEXT,
    id_tarif INTEGER
);

CREATE TABLE ventes_contenu (
    id_vente_contenu INTEGER PRIMARY KEY AUTOINCREMENT,
    qte REAL,
    parent_id_vente_contenu INTEGER,
    codec_personnalisation TEXT,
    commentaire TEXT,
    composition TEXT,
    detail_remises TEXT,
    detail_taxes TEXT,
    detail_vendeur TEXT,
    id_article INTEGER,
    id_tarif INTEGER,
    id_vente INTEGER,
    lib TEXT,
    montant_achat_ht REAL,
    montant_achat_ttc REAL,
    montant_ht REAL,
    montant_ttc REAL,
    norme TEXT,
    numero_ligne INTEGER,
    pu_ht REAL,
    pu_ttc REAL
);

CREATE TABLE ventes_caracs (
    id_vente_carac INTEGER PRIMARY KEY AUTOINCREMENT,
    id_vente INTEGER,
    id_carac INTEGER,
    valeur TEXT,
    ordre INTEGER
);

CREATE TABLE ventes_contenu_sn (
    id_ventes_contenu_sn INTEGER PRIMARY KEY AUTOINCREMENT,
    id_vente_contenu INTEGER,
    numero_serie TEXT,
    qte REAL,
    id_stock INTEGER
);

CREATE TABLE commandes (
    id_commande INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_commande TEXT,
    ref_lmb TEXT,
    ref_externe_1 TEXT,
    id_vendeur INTEGER,
    id_client INTEGER,
    nom_client TEXT,
    facturation_adresse TEXT,
    facturation_cp TEXT,
    facturation_ville TEXT,
    facturation_id_pays TEXT,
    facturation_id_etat TEXT,
    date_saisie TEXT,
    date_validation TEXT,
    commande_statut TEXT,
    id_stock_depart INTEGER,
    id_livraison_mode INTEGER,
    date_livraison TEXT,
    livraison_adresse TEXT,
    livraison_cp TEXT,
    livraison_ville TEXT,
    livraison_id_pays TEXT,
    livraison_id_etat TEXT,
    livraison_id_stock TEXT,
    ref_erp TEXT,
    montant_ht REAL,
    montant_ttc REAL,
    detail_taxes TEXT,
    montant_reglements REAL,
    detail_reglements TEXT,
    signature_base64 TEXT,
    note TEXT,
    codec_remise_globale TEXT,
    detail_fidelites TEXT,
    lib TEXT,
    livraison_note TEXT,
    facturation_note TEXT,
    code_barre TEXT,
    norme TEXT,
    id_tarif INTEGER,
    ordre_preparation TEXT,
    telephone_client TEXT,
    id_magasin INTEGER
);

CREATE TABLE commandes_contenu (
    id_commande_contenu INTEGER PRIMARY KEY AUTOINCREMENT,
    qte REAL,
    parent_id_commande_contenu INTEGER,
    codec_personnalisation TEXT,
    commentaire TEXT,
    composition TEXT,
    detail_remises TEXT,
    detail_taxes TEXT,
    details_qte_traitee TEXT,
    id_article INTEGER,
    id_commande INTEGER,
    id_tarif INTEGER,
    lib TEXT,
    montant_achat_ht REAL,
    montant_achat_ttc REAL,
    montant_ht REAL,
    montant_ttc REAL,
    norme TEXT,
    numero_ligne INTEGER,
    ordre_preparation TEXT,
    pu_ht REAL,
    pu_ttc REAL,
    qte_livree REAL
);

CREATE TABLE commandes_caracs (
    id_commande_carac INTEGER PRIMARY KEY AUTOINCREMENT,
    id_commande INTEGER,
    id_carac INTEGER,
    valeur TEXT,
    ordre INTEGER
);

CREATE TABLE devis (
    id_devis INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_devis TEXT,
    ref_lmb TEXT,
    ref_externe_1 TEXT,
    id_vendeur INTEGER,
    id_client INTEGER,
    nom_client TEXT,
    date_saisie TEXT,
    date_validation TEXT,
    devis_statut TEXT,
    montant_ht REAL,
    montant_ttc REAL,
    detail_taxes TEXT,
    signature_base64 TEXT,
    note TEXT,
    codec_remise_globale TEXT,
    detail_fidelites TEXT,
    id_tarif INTEGER
);

CREATE TABLE devis_contenu (
    id_devis_contenu INTEGER PRIMARY KEY AUTOINCREMENT,
    qte REAL,
    parent_id_devis_contenu INTEGER,
    codec_personnalisation TEXT,
    commentaire TEXT,
    composition TEXT,
    detail_remises TEXT,
    detail_taxes TEXT,
    id_article INTEGER,
    id_devis INTEGER,
    id_tarif INTEGER,
    lib TEXT,
    montant_achat_ht REAL,
    montant_achat_ttc REAL,
    montant_ht REAL,
    montant_ttc REAL,
    numero_ligne INTEGER,
    pu_ht REAL,
    pu_ttc REAL
);

CREATE TABLE blcs (
    id_blc INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_blc TEXT,
    ref_lmb TEXT,
    ref_externe_1 TEXT,
    id_vendeur INTEGER,
    id_client INTEGER,
    nom_client TEXT,
    date_saisie TEXT,
    date_validation TEXT,
    blc_statut TEXT,
    montant_ht REAL,
    montant_ttc REAL,
    detail_taxes TEXT,
    montant_reglements REAL,
    detail_reglements TEXT,
    signature_base64 TEXT,
    note TEXT,
    codec_remise_globale TEXT,
    detail_fidelites TEXT,
    code_suivi TEXT,
    norme TEXT,
    code_barre TEXT,
    id_tarif INTEGER
);

CREATE TABLE blcs_contenu (
    id_blc_contenu INTEGER PRIMARY KEY AUTOINCREMENT,
    qte REAL,
    parent_id_blc_contenu INTEGER,
    codec_personnalisation TEXT,
    commentaire TEXT,
    composition TEXT,
    detail_remises TEXT,
    detail_taxes TEXT,
    id_article INTEGER,
    id_blc INTEGER,
    id_tarif INTEGER,
    lib TEXT,
    montant_achat_ht REAL,
    montant_achat_ttc REAL,
    montant_ht REAL,
    montant_ttc REAL,
    norme TEXT,
    numero_ligne INTEGER,
    pu_ht REAL,
    pu_ttc REAL,
    qte_commandee REAL
);

CREATE TABLE bons_preparations (
    id_bdp INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_lmb TEXT,
    date_creation TEXT,
    statut TEXT,
    ordre_preparation TEXT
);

CREATE TABLE bons_preparations_contenu (
    id_bdp_contenu INTEGER PRIMARY KEY AUTOINCREMENT,
    qte_a_preparer REAL,
    parent_id_bdp_contenu INTEGER,
    codec_personnalisation TEXT,
    composition TEXT,
    id_article INTEGER,
    id_bdp INTEGER,
    lib TEXT,
    qte_preparee REAL
);

CREATE TABLE doc_lines_infos (
    id_doc_line_info INTEGER PRIMARY KEY AUTOINCREMENT,
    id_doc INTEGER,
    type_doc TEXT,
    commentaire TEXT,
    info TEXT,
    norme TEXT
);

CREATE TABLE liaisons_ventes_ventes (
    id_liaison INTEGER PRIMARY KEY AUTOINCREMENT,
    id_vente_source INTEGER,
    id_vente_cible INTEGER,
    id_liaison_type INTEGER,
    date_creation TEXT,
    id_vente_contenu INTEGER
);

CREATE TABLE liaisons_commandes_blcs (
    id_liaison INTEGER PRIMARY KEY AUTOINCREMENT,
    id_commande INTEGER,
    id_blc INTEGER,
    id_liaison_type INTEGER,
    date_creation TEXT
);

CREATE TABLE liaisons_devis_commandes (
    id_liaison INTEGER PRIMARY KEY AUTOINCREMENT,
    id_commande INTEGER,
    id_devis INTEGER,
    id_liaison_type INTEGER,
    date_creation TEXT
);

CREATE TABLE liaisons_commandes_ventes (
    id_liaison INTEGER PRIMARY KEY AUTOINCREMENT,
    id_commande INTEGER,
    id_vente INTEGER,
    id_liaison_type INTEGER,
    date_creation TEXT
);

CREATE TABLE liaisons_cdc_cdc (
    id_liaison INTEGER PRIMARY KEY AUTOINCREMENT,
    id_cdc_source INTEGER,
    id_cdc_cible INTEGER,
    id_liaison_type INTEGER,
    date_creation TEXT
);

CREATE TABLE liaison_cdc_cdc_contenu (
    id_liaison INTEGER PRIMARY KEY AUTOINCREMENT,
    id_cdc_contenu_source INTEGER,
    id_cdc_contenu_cible INTEGER,
    id_liaison_type INTEGER,
    date_creation TEXT
);

CREATE TABLE achats_cdf (
    id_cdf INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_cdf TEXT,
    ref_lmb TEXT,
    ref_externe1 TEXT,
    id_vendeur INTEGER,
    id_fournisseur INTEGER,
    date_creation TEXT,
    date_validation TEXT,
    cdf_statut TEXT,
    note TEXT,
    lib TEXT,
    date_last_maj TEXT,
    date_reception_prev TEXT,
    date_send_to_supplier TEXT
);

CREATE TABLE achats_cdf_contenu (
    id_cdf_contenu INTEGER PRIMARY KEY AUTOINCREMENT,
    id_cdf INTEGER,
    qte_commandee REAL,
    detail_reception TEXT,
    id_article INTEGER,
    lib_article TEXT,
    numero_ligne INTEGER,
    pa_ht REAL,
    qte_recue REAL
);

CREATE TABLE achats_brf (
    id_brf INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_brf TEXT,
    ref_lmb TEXT,
    ref_externe1 TEXT,
    id_vendeur INTEGER,
    id_fournisseur INTEGER,
    date_creation TEXT,
    date_validation TEXT,
    brf_statut TEXT,
    note TEXT,
    lib TEXT
);

CREATE TABLE achats_brf_contenu (
    id_brf_contenu INTEGER PRIMARY KEY AUTOINCREMENT,
    id_brf INTEGER,
    qte_cdf_restant REAL,
    details_cdf_source TEXT,
    id_article INTEGER,
    lib_article TEXT,
    numero_ligne INTEGER,
    pa_ht REAL,
    qte_recue REAL
);

CREATE TABLE calendars (
    id_calendar INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_calendar TEXT,
    lib TEXT,
    actif INTEGER
);

CREATE TABLE calendars_contents (
    id_calendar_content INTEGER PRIMARY KEY AUTOINCREMENT,
    id_calendar INTEGER,
    id_calendar_event INTEGER
);

CREATE TABLE calendar_events (
    id_calendar_event INTEGER PRIMARY KEY AUTOINCREMENT,
    id_cal_event_type INTEGER,
    statut TEXT,
    date_debut TEXT,
    date_fin TEXT,
    codec_dates TEXT,
    adresse TEXT,
    cp TEXT,
    ville TEXT,
    id_pays INTEGER,
    id_etat INTEGER,
    geolocalisation TEXT,
    geoloc_statut TEXT,
    geoloc_code TEXT,
    titre TEXT,
    note TEXT
);

CREATE TABLE calendar_event_participants (
    id_ce_invitation INTEGER PRIMARY KEY AUTOINCREMENT,
    id_calendar_event INTEGER,
    statut_participant TEXT,
    id_contact INTEGER,
    id_coord INTEGER,
    type_contact TEXT,
    nom_complet TEXT,
    tel TEXT,
    email TEXT,
    participant_id_calendar_event TEXT
);

CREATE TABLE calendar_events_invites (
    id_ce_participant INTEGER PRIMARY KEY AUTOINCREMENT,
    id_calendar_event INTEGER,
    statut_invitation TEXT,
    id_contact INTEGER,
    id_coord INTEGER,
    type_contact TEXT,
    nom_complet TEXT,
    tel TEXT,
    email TEXT,
    participant_id_calendar_event TEXT
);

CREATE TABLE calendar_events_resources (
    id_ce_resource INTEGER PRIMARY KEY AUTOINCREMENT,
    id_calendar_event INTEGER,
    statut_resource TEXT,
    id_cal_resoruce INTEGER,
    lib TEXT,
    qte REAL,
    detail_qte TEXT,
    resource_id_calendar_event TEXT
);

CREATE TABLE cal_event_types (
    id_cal_event_type INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_cal_event_type TEXT,
    lib TEXT,
    description TEXT,
    parent_id INTEGER,
    ordre_general INTEGER,
    profondeur INTEGER,
    arbre_gauche INTEGER,
    arbre_droit INTEGER,
    actif INTEGER
);

CREATE TABLE cal_resource (
    id_cal_resource INTEGER PRIMARY KEY AUTOINCREMENT,
    lib TEXT,
    id_calendar INTEGER,
    cal_resource_type TEXT,
    details_resource TEXT,
    actif INTEGER
);

CREATE TABLE marketplace_categs (
    id_mkp_categ INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_mkp_categ TEXT,
    lib TEXT,
    description TEXT,
    ordre INTEGER,
    actif INTEGER
);

CREATE TABLE marketplace_modules (
    id_mkp_module INTEGER PRIMARY KEY AUTOINCREMENT,
    ref_mkp_module TEXT,
    lib TEXT,
    description TEXT,
    url TEXT,
    id_mkp_categ INTEGER,
    ordre INTEGER,
    disponible INTEGER
);

CREATE TABLE marketplace_configs (
    id_mkp_config INTEGER PRIMARY KEY AUTOINCREMENT,
    id_mkp_module INTEGER,
    config TEXT,
    actif INTEGER
);
