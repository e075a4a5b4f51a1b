/*
 * Applies SQLite schema and data changes by overriding the numbered migration hooks of
 * DBMigrationManager and running raw SQL through the inherited database handle. migration2 calls a
 * fixed chain of private steps, then delegates to the superclass's own migration2. Those steps add
 * columns, create feature tables, rewrite stored values and rebuild tables. migration34 adds one
 * column before delegating the same way. Each rebuild follows one pattern: create a *_migration
 * table, copy the rows to keep, drop the old table, then rename the copy, so each of the four
 * statements depends on the one before it. Apart from CREATE TABLE IF NOT EXISTS and the
 * login_rapide helper call, no statement checks the existing schema, so each step assumes the
 * tables and columns it touches are in the state it expects.
 */
package fr.zalritia.rovercash;

import fr.zalritia.core.LMBLog;
import fr.zalritia.core.database.DBMigrationManager;

/**
 * Holds no state of its own; every step writes through the database field and the
 * addColumnIfNotExists helper inherited from DBMigrationManager.
 */
public class RCDBMigrationManager extends DBMigrationManager {

	/**
	 * -----------------------------------------------------------------------------------------------------------------
	 * Migration bdd ajout bdd prépa zone
	 */
	@Override
	protected void migration34(){
		// The new column is nullable with no default, so every existing article reads NULL for
		// id_preparation_zone until something sets it. The superclass step runs only after this
		// column exists.
		database.execSQL("ALTER TABLE articles ADD COLUMN id_preparation_zone INTEGER");
		super.migration34();
	}


	/**
	 * Order matters in this chain. fixControlVersion inserts the 'Tarif Standard' row before
	 * updateTableArticles copies every article price into tarif id 1. updateTableArticles must
	 * copy pu_ht and pu_ttc out of articles before its rebuild drops those columns.
	 * catalogue_categories gains columns in gestionDesDecimales, addRefInternes and addLmUuid in
	 * turn, and bons_preparations_contenu in gestionDesDecimales and then
	 * ordrePreparationSurLignes.
	 */
	@Override
	protected void migration2(){
		fixControlVersion();
        updateTableArticles();
		gestionDesDecimales();
		modeSurLesDocs();
		devArchives();
		devLiaisonsArticles();
		addRefInternes();
		animationsMarketings();
		codeRemises();
		reglements();
		migrationTableCaisseMouvs();
		permissionEditLigneVente();
		detailsQteAndPu();
		addLmUuid();
		ajoutRetraitBoutique();
		updateStatutActif();
		ordrePreparationSurLignes();
		// The superclass version runs last, after every step of this class has been applied.
		super.migration2();
	}

	/**
	 * Adds a free-text contact_ref_interne to the four document headers (ventes, commandes, devis,
	 * blcs) and a ref_interne to catalogue categories; existing rows get NULL in each.
	 */
	private void addRefInternes() {
		database.execSQL("ALTER TABLE 'ventes' ADD COLUMN 'contact_ref_interne' TEXT");
		database.execSQL("ALTER TABLE 'commandes' ADD COLUMN 'contact_ref_interne' TEXT");
		database.execSQL("ALTER TABLE 'devis' ADD COLUMN 'contact_ref_interne' TEXT");
		database.execSQL("ALTER TABLE 'blcs' ADD COLUMN 'contact_ref_interne' TEXT");
		database.execSQL("ALTER TABLE 'catalogue_categories' ADD COLUMN 'ref_interne' TEXT");
	}

	/**
	 * Inserts a pickup delivery mode of type 'enlevement' with no existence check, so each run of
	 * this step adds one more row with the same lib.
	 */
	private void ajoutRetraitBoutique() {
		database.execSQL("INSERT INTO 'livraison_modes' ('lib','type') VALUES ('Retrait en boutique','enlevement')");
	}

	/**
	 * Replaces the status value 'active' with each table's own value: 'encours' for ventes and
	 * 'ensaisie' for commandes. Rows with any other status are untouched, and a second run changes
	 * nothing because no 'active' rows remain.
	 */
	private void updateStatutActif() {
		database.execSQL("UPDATE 'ventes' SET vente_statut = 'encours' WHERE vente_statut = 'active'");
		database.execSQL("UPDATE 'commandes' SET commande_statut = 'ensaisie' WHERE commande_statut = 'active'");
	}

	/**
	 * SQLite accepts ADD without the COLUMN keyword, so this is the same kind of column addition
	 * as the others; existing preparation lines get NULL for ordre_preparation.
	 */
	private void ordrePreparationSurLignes() {
		database.execSQL("ALTER TABLE bons_preparations_contenu ADD ordre_preparation INTEGER");
	}

	/**
	 * Builds the marketing animation schema. Campaigns group animations through id_am_campagne.
	 * Each animation has ordered condition groups (id_am, ordre) that hold conditions typed by
	 * id_am_condition_type, and ordered effects typed by id_am_effet_type. No REFERENCES clauses
	 * are declared, so these links hold only through the ids the program writes. The \t and \n
	 * escapes are layout whitespace and do not change the schema.
	 */
	private void animationsMarketings(){
		database.execSQL("CREATE TABLE 'am_campagnes'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id_am_campagne'\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'ref_interne'\t\tTEXT,\n" +
				"\t\t\t'lib'\t\t\t\tTEXT\n" +
				")");
		// Dates are kept as TEXT, and priorite, cumulable and actif are INTEGER columns with no
		// default, so new rows get NULL in them unless the insert sets them.
		database.execSQL("CREATE TABLE 'animations_marketing'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id_am'\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'ref_interne'\t\t\tTEXT,\n" +
				"\t\t\t'lib'\t\t\t\t\tTEXT,\n" +
				"\t\t\t'id_am_campagne'\t\tINTEGER,\n" +
				"\t\t\t'date_creation'\t\t\tTEXT,\n" +
				"\t\t\t'date_modification'\t\tTEXT,\n" +
				"\t\t\t'date_debut'\t\t\tTEXT,\n" +
				"\t\t\t'date_fin'\t\t\t\tTEXT,\n" +
				"\t\t\t'activation_mode'\t\tTEXT,\n" +
				"\t\t\t'activation_trigger'\tTEXT,\n" +
				"\t\t\t'priorite'\t\t\t\tINTEGER,\n" +
				"\t\t\t'cumulable'\t\t\t\tINTEGER,\n" +
				"\t\t\t'actif'\t\t\t\t\tINTEGER\n" +
				")");
		// A condition belongs to one group through id_am_condition_group. Its type-specific values
		// sit either in params or in the am_conditions_types_* table matching its type, keyed by
		// id_am_condition.
		database.execSQL("CREATE TABLE 'am_conditions'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id_am_condition'\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_condition_groupe'\tINTEGER,\n" +
				"\t\t\t'id_am_condition_type'\t\tINTEGER,\n" +
				"\t\t\t'params'\t\t\t\t\tTEXT\n" +
				")");
		database.execSQL("CREATE TABLE 'am_conditions_groupes'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id_am_condition_groupe'\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am'\t\t\t\t\t\tINTEGER,\n" +
				"\t\t\t'ordre'\t\t\t\t\t\tINTEGER\n" +
				")");
		database.execSQL("CREATE TABLE 'am_conditions_types'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id_am_condition_type'\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'ref_am_condition_type'\t\tTEXT,\n" +
				"\t\t\t'lib'\t\t\t\t\t\tTEXT,\n" +
				"\t\t\t'actif'\t\t\t\t\t\tINTEGER\n" +
				")");
		database.execSQL("CREATE TABLE 'am_effets'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id_am_effet'\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am'\t\t\t\tINTEGER,\n" +
				"\t\t\t'id_am_effet_type'\tINTEGER,\n" +
				"\t\t\t'params'\t\t\tTEXT,\n" +
				"\t\t\t'ordre'\t\t\t\tINTEGER\n" +
				")");
		database.execSQL("CREATE TABLE 'am_effets_types'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id_am_effet_type'\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'ref_am_effet_type'\t\tTEXT,\n" +
				"\t\t\t'lib'\t\t\t\t\tTEXT,\n" +
				"\t\t\t'actif'\t\t\t\t\tINTEGER\n" +
				")");
		// am_ventes, am_devis, am_commandes and am_blcs share one layout: each row records one
		// effect applied to one document. The row repeats id_am, the effect type and its params
		// next to id_am_effet, so the record does not depend on later edits to am_effets.
		database.execSQL("CREATE TABLE 'am_ventes'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id_am_vente'\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_effet'\t\t\tINTEGER,\n" +
				"\t\t\t'id_vente'\t\t\t\tINTEGER,\n" +
				"\t\t\t'id_am'\t\t\t\t\tINTEGER,\n" +
				"\t\t\t'id_am_effet_type'\t\tINTEGER,\n" +
				"\t\t\t'params'\t\t\t\tTEXT,\n" +
				"\t\t\t'date_creation'\t\t\tTEXT\n" +
				")");
		database.execSQL("CREATE TABLE 'am_devis'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id_am_devis'\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_effet'\t\t\tINTEGER,\n" +
				"\t\t\t'id_devis'\t\t\t\tINTEGER,\n" +
				"\t\t\t'id_am'\t\t\t\t\tINTEGER,\n" +
				"\t\t\t'id_am_effet_type'\t\tINTEGER,\n" +
				"\t\t\t'params'\t\t\t\tTEXT,\n" +
				"\t\t\t'date_creation'\t\t\tTEXT\n" +
				")");
		database.execSQL("CREATE TABLE 'am_commandes'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id_am_commande'\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_effet'\t\t\tINTEGER,\n" +
				"\t\t\t'id_commande'\t\t\tINTEGER,\n" +
				"\t\t\t'id_am'\t\t\t\t\tINTEGER,\n" +
				"\t\t\t'id_am_effet_type'\t\tINTEGER,\n" +
				"\t\t\t'params'\t\t\t\tTEXT,\n" +
				"\t\t\t'date_creation'\t\t\tTEXT\n" +
				")");
		database.execSQL("CREATE TABLE 'am_blcs'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id_am_blc'\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_effet'\t\t\tINTEGER,\n" +
				"\t\t\t'id_blc'\t\t\t\tINTEGER,\n" +
				"\t\t\t'id_am'\t\t\t\t\tINTEGER,\n" +
				"\t\t\t'id_am_effet_type'\t\tINTEGER,\n" +
				"\t\t\t'params'\t\t\t\tTEXT,\n" +
				"\t\t\t'date_creation'\t\t\tTEXT\n" +
				")");
		database.execSQL("CREATE TABLE 'am_conditions_types_clients'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id'\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_condition'\tINTEGER,\n" +
				"\t\t\t'id_client'\t\t\tINTEGER\n" +
				")");
		database.execSQL("CREATE TABLE 'am_conditions_types_clients_ref_interne'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id'\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_condition'\t\tINTEGER,\n" +
				"\t\t\t'ref_interne_client'\tTEXT\n" +
				")");
		// qte is declared FLOAT here and REAL in the category and brand tables; SQLite gives both
		// declarations the same REAL affinity.
		database.execSQL("CREATE TABLE 'am_conditions_types_articles'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id'\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_condition'\tINTEGER,\n" +
				"\t\t\t'id_article'\t\tINTEGER,\n" +
				"\t\t\t'qte'\t\t\t\tFLOAT\n" +
				")");
		database.execSQL("CREATE TABLE 'am_conditions_types_code_promo'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id'\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_condition'\tINTEGER,\n" +
				"\t\t\t'code_promo'\t\tTEXT\n" +
				")");
		// 'begin' and 'end' are SQL keywords, and quoting them lets SQLite accept them as column
		// names; both hold TEXT in whatever format the writing code uses.
		database.execSQL("CREATE TABLE 'am_conditions_types_happy_hour'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id'\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_condition'\tINTEGER,\n" +
				"\t\t\t'begin'\t\t\t\tTEXT,\n" +
				"\t\t\t'end'\t\t\t\tTEXT\n" +
				")");
		database.execSQL("CREATE TABLE 'am_conditions_types_client_caracs'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id'\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_condition'\tINTEGER,\n" +
				"\t\t\t'id_carac'\t\t\tINTEGER,\n" +
				"\t\t\t'value'\t\t\t\tTEXT\n" +
				")");
		database.execSQL("CREATE TABLE 'am_conditions_types_article_carac'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id'\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_condition'\tINTEGER,\n" +
				"\t\t\t'id_carac'\t\t\tINTEGER,\n" +
				"\t\t\t'value'\t\t\t\tTEXT\n" +
				")");
		database.execSQL("CREATE TABLE 'am_conditions_types_vente_carac'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id'\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_condition'\tINTEGER,\n" +
				"\t\t\t'id_carac'\t\t\tINTEGER,\n" +
				"\t\t\t'value'\t\t\t\tTEXT\n" +
				")");
		database.execSQL("CREATE TABLE 'am_conditions_types_categ_article'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id'\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_condition'\tINTEGER,\n" +
				"\t\t\t'id_categ_article'\tINTEGER,\n" +
				"\t\t\t'qte'\t\t\t\tREAL\n" +
				")");
		database.execSQL("CREATE TABLE 'am_conditions_types_marques'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id'\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_condition'\tINTEGER,\n" +
				"\t\t\t'id_marque'\t\t\tINTEGER,\n" +
				"\t\t\t'qte'\t\t\t\tREAL\n" +
				")");
		// Each am_conditions_types_* table links a condition to one value, so a condition that
		// matches several clients, categories or days has one row per value here.
		database.execSQL("CREATE TABLE 'am_conditions_types_client_categories'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id'\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_condition'\t\tINTEGER,\n" +
				"\t\t\t'id_client_categorie'\tINTEGER\n" +
				")");
		database.execSQL("CREATE TABLE 'am_conditions_types_happy_days'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id'\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_condition'\tINTEGER,\n" +
				"\t\t\t'day'\t\t\t\tINTEGER\n" +
				")");
		database.execSQL("CREATE TABLE  'am_conditions_types_tarif'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id'\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_condition'\tINTEGER,\n" +
				"\t\t\t'id_tarif'\t\t\tINTEGER\n" +
				")");
		database.execSQL("CREATE TABLE  'am_conditions_types_article_promo'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id'\t\t\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_am_condition'\t\tINTEGER,\n" +
				"\t\t\t'id_tarif_promotion'\t\tINTEGER\n" +
				")");

	}

	/**
	 * Creates the discount code table and seeds it with one generic code. It also converts the
	 * seller discount permission from a flag to a text value.
	 */
	private void codeRemises(){
		database.execSQL("CREATE TABLE 'ventes_codes_remises'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id_code_remise'\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'lib'\t\t\t\t\tTEXT,\n" +
				"\t\t\t'code_remise'\t\t\tTEXT,\n" +
				"\t\t\t'type_remise'\t\t\tTEXT,\n" +
				"\t\t\t'codec_taux'\t\t\tTEXT,\n" +
				"\t\t\t'dispo_unitaire'\t\tINTEGER,\n" +
				"\t\t\t'dispo_globale'\t\t\tINTEGER,\n" +
				"\t\t\t'date_creation'\t\t\tTEXT,\n" +
				"\t\t\t'date_modification'\t\tTEXT,\n" +
				"\t\t\t'date_archivage'\t\tTEXT,\n" +
				"\t\t\t'regle'\t\t\t\t\tTEXT,\n" +
				"\t\t\t'actif'\t\t\t\t\tINTEGER\n" +
				")");
		// Seeds the generic code REMISE of type taux_variable, available unitarily and globally,
		// active, with regle 'taux'. Its codec_taux JSON maps taux_variable to the pair "0" and
		// "100", stored as strings.
		database.execSQL("INSERT INTO 'ventes_codes_remises' ('lib', 'code_remise', 'type_remise', 'codec_taux', 'dispo_unitaire', 'dispo_globale'," +
				"'regle','actif')\n\t\tVALUES('Remise', 'REMISE','taux_variable','{\"taux_variable\":[\"0\",\"100\"]}',1,1,'taux',1)");
		// Sellers whose perm_remiser_ligne equals 1 get 'ALL'; every other value, including 0 and
		// NULL, is left unchanged.
		database.execSQL("UPDATE 'vendeurs' SET 'perm_remiser_ligne' = 'ALL' WHERE perm_remiser_ligne = 1");
	}

	private void reglements() {
		// IF NOT EXISTS keeps an existing reglements_types table as it is, with its rows and its
		// current columns.
		database.execSQL("CREATE TABLE IF NOT EXISTS 'reglements_types'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id_reglement_type'        INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'ref_reglement_type'       TEXT,\n" +
				"\t\t\t'lib'                      TEXT,\n" +
				"\t\t\t'abrev'                    TEXT,\n" +
				"\t\t\t'direction'                TEXT,\n" +
				"\t\t\t'actif'                    INTEGER\n" +
				")");

		// Existing reglements_modes rows are dropped and not copied, so the recreated table starts
		// empty. DROP has no IF EXISTS, so the table must exist when this runs.
		database.execSQL("DROP TABLE 'reglements_modes'");
		// The table was just dropped, so IF NOT EXISTS here always leads to a fresh creation with
		// the new columns groupe, id_reglement_type, params and systeme.
		database.execSQL("CREATE TABLE IF NOT EXISTS 'reglements_modes'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id_reglement_mode'  INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'ref_reglement_mode' TEXT,\n" +
				"\t\t\t'lib'                TEXT,\n" +
				"\t\t\t'abrev'              TEXT,\n" +
				"\t\t\t'groupe'             TEXT,\n" +
				"\t\t\t'id_reglement_type'  INTEGER,\n" +
				"\t\t\t'params'             TEXT,\n" +
				"\t\t\t'actif'              INTEGER,\n" +
				"\t\t\t'systeme'            INTEGER\n" +
				")");

		// Maps a payment mode id to a groupe_rc text value; one mode can appear in several rows,
		// one per group.
		database.execSQL("CREATE TABLE IF NOT EXISTS 'reglements_modes_groupes_rc'\n" +
				"\t\t(\n" +
				"\t\t\t\t'id_reglement_mode_groupe_rc'\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\t'id_reglement_mode'\t\t\t\tINTEGER,\n" +
				"\t\t\t'groupe_rc'             \t\tTEXT\n" +
				")");

	}

	private void migrationTableCaisseMouvs(){

		// The rebuilt table inserts id_reglement_type right after id_reglement_mode and adds lib
		// and abrev at the end.
		database.execSQL("CREATE TABLE IF NOT EXISTS \"caisse_mouvements_migration\"\n" +
				"(\n" +
				"\t\"id_caisse_move\"\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"    \"date_move\"\t\t\t\tTEXT,\n" +
				"    \"date_traitement\"\t\tTEXT,\n" +
				"    \"id_reglement_mode\"\t\tINTEGER,\n" +
				"    \"id_reglement_type\"\t\tINTEGER,\n" +
				"    \"montant\"\t\t\t\tREAL,\n" +
				"    \"id_devise\"\t\t\t\tINTEGER,\n" +
				"    \"infos_supp\"\t\t\tTEXT,\n" +
				"    \"id_caisse_controle\"\tINTEGER,\n" +
				"    \"id_doc\"\t\t\t\tINTEGER,\n" +
				"    \"type_doc\"\t\t\t\tTEXT,\n" +
				"    \"norme\"\t\t\t\t\tTEXT,\n" +
				"    \"lib\"\t\t\t\t\tTEXT,\n" +
				"    \"abrev\"\t\t\t\t\tTEXT\n" +
				")");

		// The copy names id_caisse_move explicitly, so movement ids are kept, while
		// id_reglement_type, lib and abrev stay NULL for every migrated row. The copy must run
		// before the DROP below, or the movements would be lost.
		database.execSQL("INSERT INTO \"caisse_mouvements_migration\" (\"id_caisse_move\" , \"date_move\",\"date_traitement\",\"id_reglement_mode\",\"montant\",\"id_devise\",\"infos_supp\",\"id_caisse_controle\",\"id_doc\",\"type_doc\",\"norme\")\n" +
				"SELECT  \"id_caisse_move\" , \"date_move\",\"date_traitement\",\"id_reglement_mode\",\"montant\",\"id_devise\",\"infos_supp\",\"id_caisse_controle\",\"id_doc\",\"type_doc\",\"norme\" FROM \"caisse_mouvements\";");

		database.execSQL("DROP TABLE \"caisse_mouvements\"");
		// After the rename, the rebuilt table takes the name caisse_mouvements and replaces the
		// dropped original.
		database.execSQL("ALTER TABLE 'caisse_mouvements_migration' RENAME TO 'caisse_mouvements'");

	}

	/**
	 * Adds the line-editing permission for sellers and grants it to those already present.
	 */
	private void permissionEditLigneVente() {
		database.execSQL("ALTER TABLE vendeurs ADD COLUMN perm_edit_vendeur_ligne_vente INTEGER");
		// Every existing seller row gets 1. The column has no default, so sellers inserted later
		// get NULL unless the insert sets the value.
		database.execSQL("UPDATE 'vendeurs' SET 'perm_edit_vendeur_ligne_vente' = 1");
	}

	/**
	 * -----------------------------------------------------------------------------------------------------------------
	 * Détails des quantités et prix unitaires sur les lignes des documents
	 */
	private void detailsQteAndPu() {
		// qte_retour and details_qte_retour are added only to ventes_contenu, while details_pu and
		// details_qte go on the lines of all four document types. Every new column starts as NULL.
		database.execSQL("ALTER TABLE ventes_contenu ADD COLUMN qte_retour FLOAT");
		database.execSQL("ALTER TABLE ventes_contenu ADD COLUMN details_qte_retour TEXT");

		database.execSQL("ALTER TABLE 'ventes_contenu' ADD COLUMN 'details_pu' TEXT");
		database.execSQL("ALTER TABLE 'ventes_contenu' ADD COLUMN 'details_qte' TEXT");

		database.execSQL("ALTER TABLE 'blcs_contenu' ADD COLUMN 'details_pu' TEXT");
		database.execSQL("ALTER TABLE 'blcs_contenu' ADD COLUMN 'details_qte' TEXT");

		database.execSQL("ALTER TABLE 'commandes_contenu' ADD COLUMN 'details_pu' TEXT");
		database.execSQL("ALTER TABLE 'commandes_contenu' ADD COLUMN 'details_qte' TEXT");

		database.execSQL("ALTER TABLE 'devis_contenu' ADD COLUMN 'details_pu' TEXT");
		database.execSQL("ALTER TABLE 'devis_contenu' ADD COLUMN 'details_qte' TEXT");

		// code_remise is a plain TEXT column, with no declared link to ventes_codes_remises.
		database.execSQL("ALTER TABLE 'articles_tarifs_promo' ADD COLUMN 'id_article_promo' INTEGER");
		database.execSQL("ALTER TABLE 'articles_tarifs_promo' ADD COLUMN 'code_remise' TEXT");

	}

	/**
	 * l'uuid de zalritia pour y faire un lien
	 */
	protected void addLmUuid() {
		// uuid_lm is added to documents, their lines, catalogue data and tarifs so that rows can
		// be linked by the zalritia uuid. Every existing row starts as NULL.
		database.execSQL("ALTER TABLE 'ventes' ADD COLUMN 'uuid_lm' TEXT");
		database.execSQL("ALTER TABLE 'blcs' ADD COLUMN 'uuid_lm' TEXT");
		database.execSQL("ALTER TABLE 'commandes' ADD COLUMN 'uuid_lm' TEXT");
		database.execSQL("ALTER TABLE 'devis' ADD COLUMN 'uuid_lm' TEXT");

		database.execSQL("ALTER TABLE 'catalogue_categories' ADD COLUMN 'uuid_lm' TEXT");
		database.execSQL("ALTER TABLE 'clients_categories' ADD COLUMN 'uuid_lm' TEXT");
		database.execSQL("ALTER TABLE 'clients' ADD COLUMN 'uuid_lm' TEXT");
		database.execSQL("ALTER TABLE 'clients_avoirs' ADD COLUMN 'uuid_lm' TEXT");
		database.execSQL("ALTER TABLE 'caracs' ADD COLUMN 'uuid_lm' TEXT");


		// The line tables and tarifs are named unquoted here; SQLite resolves them the same as the
		// quoted forms above.
		database.execSQL("ALTER TABLE ventes_contenu ADD COLUMN uuid_lm TEXT");
		database.execSQL("ALTER TABLE commandes_contenu ADD COLUMN uuid_lm TEXT");
		database.execSQL("ALTER TABLE devis_contenu ADD COLUMN uuid_lm TEXT");
		database.execSQL("ALTER TABLE blcs_contenu ADD COLUMN uuid_lm TEXT");


		// The 'Tarif Standard' row inserted by fixControlVersion earlier in migration2 also gets
		// NULL here.
		database.execSQL("ALTER TABLE tarifs ADD COLUMN uuid_lm TEXT");

	}

	/**
	 * -----------------------------------------------------------------------------------------------------------------
	 * -> params sur les liaisons articles et reconstruction des types de liaison
	 */
	private void devLiaisonsArticles() {
		// Existing article links get NULL for params.
		database.execSQL("ALTER TABLE articles_liaisons ADD COLUMN params TEXT");

		// The rebuilt table keeps only id_article_liaison_type, ordre and lib.
		database.execSQL("CREATE TABLE \"catalogue_liaisons_types_migration\"\n" +
				"(\n" +
				"\t\"id_article_liaison_type\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\"ordre\"\t\t\tINTEGER,\n" +
				"\t\"lib\"\t\t\tTEXT\n" +
				")");

		// id_article_liaison_type is copied explicitly, so existing type ids survive the rebuild
		// and stored references to them keep pointing to the same type.
		database.execSQL("INSERT OR IGNORE INTO \"catalogue_liaisons_types_migration\"\n" +
				"(\"id_article_liaison_type\",\"ordre\",\"lib\")\n" +
				"SELECT \"id_article_liaison_type\",\"ordre\",\"lib\" FROM \"catalogue_liaisons_types\"");

		// Anything in the old table outside those three copied columns is discarded with this
		// DROP.
		database.execSQL("DROP TABLE \"catalogue_liaisons_types\"");

		database.execSQL("ALTER TABLE \"catalogue_liaisons_types_migration\" RENAME TO \"catalogue_liaisons_types\"");
	}


	/**
	 * -----------------------------------------------------------------------------------------------------------------
	 * -> integration des archives
	 */
	private void devArchives() {
		// Rebuilds the backups table so that it keeps only successful backups, in date order.
		database.execSQL("CREATE TABLE \"sauvegardes_migration\"\n" +
				"(\n" +
				"\t\"id_sauvegarde\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\"date\"\t\t\tTEXT,\n" +
				"\t\"statut\"\t\tTEXT,\n" +
				"\t\"version\"\t\tTEXT,\n" +
				"\t\"type\"\t\t\tTEXT,\n" +
				"\t\"fichier\"\t\tTEXT,\n" +
				"\t\"norme\"\t\t\tTEXT\n" +
				")");

		// Only rows with statut 'ok' are copied, and id_sauvegarde and fichier are not, so the
		// fresh AUTOINCREMENT table numbers the kept rows from 1 in Datetime(date) order. For
		// example, with three rows where the middle one is not 'ok', the two kept rows get ids 1
		// and 2, oldest first. A date that Datetime cannot parse yields NULL, which sorts first.
		// fichier is NULL for every copied row.
		database.execSQL("INSERT OR IGNORE INTO \"sauvegardes_migration\"\n" +
				"(\"date\",\"statut\",\"version\",\"type\",\"norme\")\n" +
				"SELECT \"date\",\"statut\",\"version\",\"type\",\"norme\" FROM \"sauvegardes\" WHERE statut = 'ok' ORDER BY Datetime(date)");

		// Rows whose statut is not 'ok' exist only in the old table, so they are gone once it is
		// dropped.
		database.execSQL("DROP TABLE \"sauvegardes\"");

		database.execSQL("ALTER TABLE \"sauvegardes_migration\" RENAME TO \"sauvegardes\"");
	}


	/**
	 * -----------------------------------------------------------------------------------------------------------------
	 * Corrections des devises et ajout du tarif standard
	 */
	private void fixControlVersion() {
		// login_rapide goes through the inherited addColumnIfNotExists helper rather than a raw
		// ALTER like the rest of this class.
		addColumnIfNotExists("vendeurs", "login_rapide", "TEXT");
		// Currency rows are addressed by fixed id_devise values; an id with no row makes its
		// UPDATE change nothing.
		database.execSQL("UPDATE 'devises' SET 'abrev' = '$' WHERE id_devise=2");
		database.execSQL("UPDATE 'devises' SET 'abrev' = 'CAD' WHERE id_devise=9");
		database.execSQL("UPDATE 'devises' SET 'abrev' = 'AUD' WHERE id_devise=10");
		database.execSQL("UPDATE 'devises' SET 'abrev' = 'HKD' WHERE id_devise=12");
		database.execSQL("UPDATE 'devises' SET 'abrev' = 'SGD' WHERE id_devise=18");
		// billets and pieces are each one TEXT value listing comma-separated denominations from
		// largest to smallest. nb_decimals is 0 for ids 8 and 20 and 2 for every other id that
		// sets it.
		database.execSQL("UPDATE devises SET symbole_is_after_price = 1, nb_decimals = 2, billets =\"100,50,10,5,2,1,0.5,0.2,0.1\", pieces = \"1,0.5,0.1,0.05,0.02,0.01\" WHERE id_devise = 7");
		database.execSQL("UPDATE devises SET symbole_is_after_price = 1, nb_decimals = 0, billets =\"10000,5000,2000,1000\", pieces = \"500,100,50,10,5,1\" WHERE id_devise = 8");
		database.execSQL("UPDATE devises SET symbole_is_after_price = 0, nb_decimals = 2, billets =\"100,50,20,10,5\", pieces =\"2,1,0.5,0.2,0.1,0.05\"  WHERE id_devise = 10");
		database.execSQL("UPDATE devises SET symbole_is_after_price = 1, nb_decimals = 2, billets =\"1000,500,100,50,20,10\", pieces =\"10,5,2,1,0.5,0.25,0.1,0.05,0.01\"  WHERE id_devise = 11");
		database.execSQL("UPDATE devises SET symbole_is_after_price = 0, nb_decimals = 2, billets =\"1000,500,100,50,20,10\", pieces =\"10,5,2,1,0.5,0.2,0.1\"  WHERE id_devise = 12");
		database.execSQL("UPDATE devises SET symbole_is_after_price = 1, nb_decimals = 2, billets =\"1000,500,200,100,50,20\", pieces =\"10,5,2,1\"  WHERE id_devise = 13");
		// id 17 only gets new denomination lists; its symbole_is_after_price and nb_decimals keep
		// their previous values.
		database.execSQL("UPDATE devises SET billets =\"2000,1000,500,200,100,50,25\", pieces =\"20,10,5,1,0.5,0.2,0.05,0.01\"  WHERE id_devise = 17");
		database.execSQL("UPDATE devises SET symbole_is_after_price = 0, nb_decimals = 2, billets =\"10000,1000,100,50,10,5,2\", pieces =\"1,0.5,0.2,0.1,0.05,0.01\"  WHERE id_devise = 18");
		database.execSQL("UPDATE devises SET symbole_is_after_price = 1, nb_decimals = 2, billets =\"100,50,20,10,5,2,1\", pieces =\"0.50,0.20,0.10,0.05,0.02,0.01\"  WHERE id_devise = 19");
		database.execSQL("UPDATE devises SET symbole_is_after_price = 1, nb_decimals = 0, billets =\"200,100,50,20,10\", pieces =\"5,2,1\"  WHERE id_devise = 20");
		database.execSQL("UPDATE devises SET symbole_is_after_price = 1, nb_decimals = 2, billets =\"1000,500,200,100,50,20,10,5\", pieces =\"1,0.50,0.25,0.10,0.05,0.01\"  WHERE id_devise = 21");
		// The standard tarif is inserted with no explicit id, so the tarifs table assigns one.
		// updateTableArticles later refers to tarif id 1 by literal value, not to the id of this
		// row.
		database.execSQL("INSERT INTO 'tarifs' ('lib_tarif', 'ref_tarif', 'actif') VALUES ('Tarif Standard', 'TS', 1)");
	}


	private void modeSurLesDocs() {
		LMBLog.dj("mode sur les docs");
		// Added with DEFAULT 'TTC', so existing documents read 'TTC', and later inserts that omit
		// mode get it too.
		database.execSQL("ALTER TABLE ventes ADD COLUMN mode TEXT DEFAULT 'TTC'");
		database.execSQL("ALTER TABLE commandes ADD COLUMN mode TEXT DEFAULT 'TTC'");
		database.execSQL("ALTER TABLE blcs ADD COLUMN mode TEXT DEFAULT 'TTC'");
		database.execSQL("ALTER TABLE devis ADD COLUMN mode TEXT DEFAULT 'TTC'");
	}

	private void gestionDesDecimales() {
		LMBLog.dj("gestion decimales");
		// On existing lines the two montant_*_hors_rem_globale amounts start NULL, while
		// qte_nb_decimales and price_nb_decimales read 2 through their DEFAULT.
		database.execSQL("ALTER TABLE ventes_contenu ADD COLUMN montant_ttc_hors_rem_globale REAL");
		database.execSQL("ALTER TABLE ventes_contenu ADD COLUMN montant_ht_hors_rem_globale REAL");
		database.execSQL("ALTER TABLE ventes_contenu ADD COLUMN qte_nb_decimales INTEGER DEFAULT 2");
		database.execSQL("ALTER TABLE ventes_contenu ADD COLUMN price_nb_decimales INTEGER DEFAULT 2");
		database.execSQL("ALTER TABLE commandes_contenu ADD COLUMN montant_ttc_hors_rem_globale REAL");
		database.execSQL("ALTER TABLE commandes_contenu ADD COLUMN montant_ht_hors_rem_globale REAL");
		database.execSQL("ALTER TABLE commandes_contenu ADD COLUMN qte_nb_decimales INTEGER DEFAULT 2");
		database.execSQL("ALTER TABLE commandes_contenu ADD COLUMN price_nb_decimales INTEGER DEFAULT 2");
		database.execSQL("ALTER TABLE blcs_contenu ADD COLUMN montant_ttc_hors_rem_globale REAL");
		database.execSQL("ALTER TABLE blcs_contenu ADD COLUMN montant_ht_hors_rem_globale REAL");
		database.execSQL("ALTER TABLE blcs_contenu ADD COLUMN qte_nb_decimales INTEGER DEFAULT 2");
		database.execSQL("ALTER TABLE blcs_contenu ADD COLUMN price_nb_decimales INTEGER DEFAULT 2");
		database.execSQL("ALTER TABLE devis_contenu ADD COLUMN montant_ttc_hors_rem_globale REAL");
		database.execSQL("ALTER TABLE devis_contenu ADD COLUMN montant_ht_hors_rem_globale REAL");
		database.execSQL("ALTER TABLE devis_contenu ADD COLUMN qte_nb_decimales INTEGER DEFAULT 2");
		database.execSQL("ALTER TABLE devis_contenu ADD COLUMN price_nb_decimales INTEGER DEFAULT 2");
		// Preparation lines get only the two decimal counts, without the amount columns the
		// document lines receive.
		database.execSQL("ALTER TABLE bons_preparations_contenu ADD COLUMN qte_nb_decimales INTEGER DEFAULT 2");
		database.execSQL("ALTER TABLE bons_preparations_contenu ADD COLUMN price_nb_decimales INTEGER DEFAULT 2");
		// Categories get decimal counts defaulting to 2 and a nullable id_valorisation.
		database.execSQL("ALTER TABLE catalogue_categories ADD COLUMN defaut_qte_nb_decimales INTEGER DEFAULT 2");
		database.execSQL("ALTER TABLE catalogue_categories ADD COLUMN id_valorisation INTEGER");
		database.execSQL("ALTER TABLE catalogue_categories ADD COLUMN defaut_price_nb_decimales INTEGER DEFAULT 2");
	}


	protected void updateTableArticles() {

		LMBLog.dj("update table articles");

		// Copies each article's current pu_ht and pu_ttc into articles_tarifs under the literal
		// id_tarif 1. Every article gets the same liste_taxes_vente JSON naming ref_taxe TVA20
		// with an empty mt_taxe, and rows with id_article of 0 or below are skipped. This copy
		// must come before the rebuild, whose new table has no pu_ht or pu_ttc, so after it those
		// prices exist only in articles_tarifs.
		database.execSQL("INSERT INTO 'articles_tarifs' ('id_article', 'id_tarif', 'pu_ht', 'pu_ttc', 'liste_taxes_vente') " +
				"SELECT id_article, 1, pu_ht, pu_ttc, '[{\"ref_taxe\":\"TVA20\",\"mt_taxe\":\"\"}]' FROM 'articles' " +
				"WHERE id_article > 0");

		// The copy below reads ordre_preparation and uuid_lm from the old articles table, so those
		// columns must already exist there when this step runs.
		database.execSQL("CREATE TABLE \"articles_migration\"\n" +
				"(\n" +
				"\t\"id_article\"\t\t\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
				"\t\"reference1\"\t\t\tTEXT,\n" +
				"\t\"reference2\"\t\t\tTEXT,\n" +
				"\t\"code_barre1\"\t\t\tTEXT,\n" +
				"\t\"code_barre2\"\t\t\tTEXT,\n" +
				"\t\"lib\"\t\t\t\t\tTEXT,\n" +
				"\t\"description\"\t\t\tTEXT,\n" +
				"\t\"note_interne\"\t\t\tTEXT,\n" +
				"\t\"id_marque\"\t\t\t\tINTEGER,\n" +
				"\t\"price_nb_decimales\"\tINTEGER,\n" +
				"\t\"liste_taxes_vente\"\t\tTEXT,\n" +
				"\t\"pa_fournisseur_ht\"\t\tREAL,\n" +
				"\t\"pa_fournisseur_ttc\"\tREAL,\n" +
				"\t\"pa_pmp_ht\"\t\t\t\tREAL,\n" +
				"\t\"liste_taxes_achat\"\t\tTEXT,\n" +
				"\t\"qte_nb_decimales\"\t\tINTEGER,\n" +
				"\t\"id_valorisation\"\t\tINTEGER,\n" +
				"\t\"gestion_stock\"\t\t\tINTEGER,\n" +
				"\t\"liste_reappro\"\t\t\tTEXT,\n" +
				"\t\"liste_composants\"\t\tTEXT,\n" +
				"\t\"statut_declinaison\"\tINTEGER,\n" +
				"\t\"id_declinaison_groupe\"\tINTEGER,\n" +
				"\t\"statut_dispo\"\t\t\tINTEGER,\n" +
				"\t\"must_be_edited\"\t\tINTEGER,\n" +
				"\t\"date_debut_dispo\"\t\tTEXT,\n" +
				"\t\"date_fin_dispo\"\t\tTEXT,\n" +
				"\t\"champs_externes\"\t\tTEXT,\n" +
				"\t\"ref_erp\"\t\t\t\tTEXT,\n" +
				"\t\"systeme\"\t\t\t\tINTEGER,\n" +
				"\t\"poids\"\t\t\t\t\tREAL,\n" +
				"\t\"note_article\"\t\t\tINTEGER,\n" +
				"\t\"id_fournisseur\"\t\tINTEGER,\n" +
				"\t\"valeur_ht\"\t\t\t\tREAL,\n" +
				"\t\"lib_ascii\"\t\t\t\tTEXT,\n" +
				"\t\"code_barre_lmb\"\t\tTEXT,\n" +
				"\t\"id_article_compo\"\t\tINTEGER,\n" +
				"\t\"id_article_composition\"INTEGER,\n" +
				"\t\"gestion_sn\"\t\t\tINTEGER,\n" +
				"\t\"ordre_preparation\"\t\tINTEGER,\n" +
				"\t\"uuid_lm\"\t\t\t\tTEXT\n" +
				")");

		// Columns are matched by position: the old tarif_nb_decimales fills price_nb_decimales,
		// and id_article is copied so article ids, and the articles_tarifs rows keyed on them,
		// stay aligned. OR IGNORE skips a row that would break a constraint instead of aborting
		// the whole copy.
		database.execSQL("INSERT OR IGNORE INTO \"articles_migration\"\n" +
				"(\"id_article\",\"reference1\",\"reference2\",\"code_barre1\",\"code_barre2\",\"lib\",\"description\",\"note_interne\",\"id_marque\",\"price_nb_decimales\",\"liste_taxes_vente\",\"pa_fournisseur_ht\",\"pa_fournisseur_ttc\",\"pa_pmp_ht\"\n" +
				",\"liste_taxes_achat\",\"qte_nb_decimales\",\"id_valorisation\",\"gestion_stock\",\"liste_reappro\",\"liste_composants\",\"statut_declinaison\",\"id_declinaison_groupe\",\"statut_dispo\",\"must_be_edited\",\"date_debut_dispo\",\"date_fin_dispo\"\n" +
				",\"champs_externes\",\"ref_erp\",\"systeme\",\"poids\",\"note_article\",\"id_fournisseur\",\"valeur_ht\",\"lib_ascii\",\"code_barre_lmb\",\"id_article_compo\",\"id_article_composition\",\"gestion_sn\",\"ordre_preparation\",\"uuid_lm\")\n" +
				"SELECT \"id_article\",\"reference1\",\"reference2\",\"code_barre1\",\"code_barre2\",\"lib\",\"description\",\"note_interne\",\"id_marque\",\"tarif_nb_decimales\",\"liste_taxes_vente\",\"pa_fournisseur_ht\",\"pa_fournisseur_ttc\",\"pa_pmp_ht\"\n" +
				"       ,\"liste_taxes_achat\",\"qte_nb_decimales\",\"id_valorisation\",\"gestion_stock\",\"liste_reappro\",\"liste_composants\",\"statut_declinaison\",\"id_declinaison_groupe\",\"statut_dispo\",\"must_be_edited\",\"date_debut_dispo\",\"date_fin_dispo\"\n" +
				"       ,\"champs_externes\",\"ref_erp\",\"systeme\",\"poids\",\"note_article\",\"id_fournisseur\",\"valeur_ht\",\"lib_ascii\",\"code_barre_lmb\",\"id_article_compo\",\"id_article_composition\",\"gestion_sn\",\"ordre_preparation\",\"uuid_lm\" FROM \"articles\"");

		// Dropping the old table discards every column not listed in articles_migration, including
		// pu_ht and pu_ttc, which is why the price copy above has to run first.
		database.execSQL("DROP TABLE \"articles\"");

		// The rename puts the rebuilt table under the name articles, which migration34 alters
		// later when it adds id_preparation_zone.
		database.execSQL("ALTER TABLE \"articles_migration\" RENAME TO \"articles\"");
	}

}
