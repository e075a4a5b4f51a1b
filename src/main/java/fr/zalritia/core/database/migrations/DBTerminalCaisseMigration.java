/*
 * Schema migration that replaces the old caisses and caisse_mouvements tables with cash drawers,
 * drawer contents, typed drawer moves and payments. It must run once, on a database that still
 * holds both old tables, because each old table is read before it is dropped. The CREATE TABLE
 * statements also fail if the new tables already exist. Every old movement row is copied twice:
 * once as a drawer move and once as a payment. Both copies carry id_caisse_controle forward. The
 * migration ends by adding a permission column to vendeurs.
 */
package fr.zalritia.core.database.migrations;

import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType;

public class DBTerminalCaisseMigration {

    public static void migrate1(SQLiteDatabase db) {

        //CREATION DES NOUVELLES TABLES POUR GERER LES TIROIRS CAISSES
        db.execSQL("CREATE TABLE tiroir_caisses (id_tiroir_caisse INTEGER PRIMARY KEY AUTOINCREMENT," +
                "identification_rapide TEXT," +
                "lib TEXT," +
                "type_caisse TEXT," +
                "id_compte_tpe INTEGER," +
                "caisse_ouverte INTEGER," +
                "params TEXT," +
                "actif INTEGER," +
                "ordre INTEGER)");

        // Copies each old register into a drawer, with tpe becoming id_compte_tpe and
        // statut_caisse becoming caisse_ouverte. It must run before caisses is dropped on the next
        // lines.
        db.execSQL("INSERT INTO tiroir_caisses (lib,id_compte_tpe,type_caisse,caisse_ouverte) SELECT lib,tpe,type_caisse,statut_caisse FROM caisses");
        // Marks every migrated drawer active, since the INSERT above leaves actif null.
        db.execSQL("UPDATE tiroir_caisses SET actif = 1");
        db.execSQL("DROP TABLE caisses");

        db.execSQL("CREATE TABLE tiroir_caisses_contenu (id_tiroir_caisse_contenu INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id_tiroir_caisse INTEGER," +
                "id_reglement_type INTEGER," +
                "montant REAL," +
                "id_devise INTEGER," +
                "id_reglement INTEGER," +
                "infos_supp TEXT)");

        db.execSQL("CREATE TABLE tiroir_caisses_moves_types (id_tiroir_caisse_move_type INTEGER PRIMARY KEY AUTOINCREMENT," +
                "ref_tiroir_caisse_move_type TEXT," +
                "lib TEXT)");

        // type de mouvement de caisse
        for (TiroirCaisseMoveType.MOUVEMENT_TYPE move_type : TiroirCaisseMoveType.MOUVEMENT_TYPE.values()) {
            // Seeds the move types with the ids and names from the MOUVEMENT_TYPE enum; lib stays
            // null. The CASE below refers to these rows by id.
            db.execSQL("INSERT INTO tiroir_caisses_moves_types(id_tiroir_caisse_move_type,ref_tiroir_caisse_move_type ) VALUES (" + move_type.getId()
                    + ", '" + move_type.name() + "')");
        }

        //ON REPREND LES ANCIENS MOUVEMENT POUR LA RC SELON L'ANCIEN TIROIR
        db.execSQL("CREATE TABLE tiroir_caisses_moves(id_tiroir_caisse_move INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id_tiroir_caisse INTEGER," +
                "id_tiroir_caisse_move_type INTEGER," +
                "date TEXT," +
                "id_user INTEGER,"+
                "id_reglement_type INTEGER," +
                "id_reglement INTEGER," +
                "montant REAL," +
                "montant_devise REAL," +
                "id_devise INTEGER," +
                "taux_conversion REAL," +
                "norme TEXT," +
                "tmp_id_caisse_controle INTEGER)"); //ON GARDE UNE VALEUR TEMPORAIRE LE TEMPS DE LEUR REATRIBUER LEUR CONTENU


        //TABLE REGLEMENTS
        db.execSQL("CREATE TABLE reglements (id_reglement INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uuid_reglement TEXT," +
                "id_reglement_type INTEGER," +
                "id_reglement_mode INTEGER," +
                "lib TEXT," +
                "abrev TEXT," +
                "id_client INTEGER," +
                "id_user INTEGER," +
                "date_reglement TEXT," +
                "montant REAL," +
                "montant_devise REAL," +
                "id_devise INTEGER," +
                "taux_conversion REAL," +
                "infos_supp TEXT," +
                "id_doc INTEGER," +
                "type_doc TEXT," +
                "tmp_id_caisse_controle INTEGER)"); //ON GARDE UNE VALEUR TEMPORAIRE LE TEMPS DE LEUR REATRIBUER LEUR CONTENU

        // Maps each old movement kind to a move-type id: 'reglement' to 1, 'ouverture' to 8,
        // 'apport' to 10 and 'prelevement' to 11. Any other value has no WHEN branch and yields a
        // NULL id_tiroir_caisse_move_type. id_vendeur becomes id_user, and date_traitement becomes
        // date.
        db.execSQL("INSERT INTO tiroir_caisses_moves(date, id_reglement_type, montant, montant_devise, id_devise, taux_conversion, id_user, " +
                "tmp_id_caisse_controle, id_tiroir_caisse_move_type) " +
                "SELECT date_traitement, id_reglement_type, montant, montant_devise, id_devise, taux_conversion, id_vendeur, id_caisse_controle, " +
                "CASE caisse_mouvement_type " +
                " WHEN 'reglement'  THEN 1" +
                " WHEN 'ouverture' THEN 8" +
                " WHEN 'apport' THEN 10" +
                " WHEN 'prelevement'  THEN 11" +
                " END " +
                "FROM caisse_mouvements");

        // Attaches every copied move to drawer 1. With AUTOINCREMENT on the freshly created
        // tiroir_caisses, the first copied register gets id 1, if caisses had any rows.
        db.execSQL("UPDATE tiroir_caisses_moves SET id_tiroir_caisse = 1");

        // Reads the same caisse_mouvements rows a second time, this time as payments dated by
        // date_move. So this statement and the move copy above must both run before the drop
        // below.
        db.execSQL("INSERT INTO reglements (id_reglement_type, id_reglement_mode, lib, abrev, id_user, date_reglement, montant, montant_devise, id_devise, taux_conversion, infos_supp, id_doc, type_doc,tmp_id_caisse_controle) " +
                "SELECT id_reglement_type, id_reglement_mode, lib, abrev, id_vendeur, date_move, montant, montant_devise, id_devise, taux_conversion, infos_supp, id_doc, type_doc,id_caisse_controle FROM caisse_mouvements");

        // From here on, the old movement data exists only in tiroir_caisses_moves and reglements.
        db.execSQL("DROP TABLE caisse_mouvements");

        // Ajout d'un paramètre pour l'utilisateur
        db.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_rc_visualiser_montants_caisse' INTEGER");

    }
}
