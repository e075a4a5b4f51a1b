/*
 * Upgrades an Android SQLite schema one version at a time, from whatever version the file reports
 * up to 121. migrate() reads the stored user_version, opens one non-exclusive transaction and
 * enters a fall-through switch at the old version plus one, so every later migrationN runs in
 * ascending order. Most steps change tables or data and then stamp their own number with
 * setVersion, so the last step to finish sets the final version. All steps share the database
 * field, and migrate() resets a flag that stops migration116 from renaming order statuses a second
 * time after migration109. Any exception leaves the transaction unmarked, so endTransaction rolls
 * back the whole pass, version stamps included.
 */
package fr.zalritia.core.database;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.migrations.DBPaysIsoMigrations;
import fr.zalritia.core.database.migrations.DBTerminalCaisseMigration;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract so that subclasses can override the protected steps and the changeTableZonePrepa hook;
 * the private steps and the order in migrate() are fixed here.
 */
@SuppressWarnings("WeakerAccess")
public abstract class DBMigrationManager {
    /**
     * Each constant equals its numeric suffix. Being compile-time constants, they can serve as
     * case labels in migrate() and as the values the steps pass to setVersion.
     */
    private static final int VERSION_1   = 1;
    private static final int VERSION_2   = 2;
    private static final int VERSION_3   = 3;
    private static final int VERSION_4   = 4;
    private static final int VERSION_5   = 5;
    private static final int VERSION_6   = 6;
    private static final int VERSION_7   = 7;
    private static final int VERSION_8   = 8;
    private static final int VERSION_9   = 9;
    private static final int VERSION_10  = 10;
    private static final int VERSION_11  = 11;
    private static final int VERSION_12  = 12;
    private static final int VERSION_13  = 13;
    private static final int VERSION_14  = 14;
    private static final int VERSION_15  = 15;
    private static final int VERSION_16  = 16;
    private static final int VERSION_17  = 17;
    private static final int VERSION_18  = 18;
    private static final int VERSION_19  = 19;
    private static final int VERSION_20  = 20;
    private static final int VERSION_21  = 21;
    private static final int VERSION_22  = 22;
    private static final int VERSION_23  = 23;
    private static final int VERSION_24  = 24;
    private static final int VERSION_25  = 25;
    private static final int VERSION_26  = 26;
    private static final int VERSION_27  = 27;
    private static final int VERSION_28  = 28;
    private static final int VERSION_29  = 29;
    private static final int VERSION_30  = 30;
    private static final int VERSION_31  = 31;
    private static final int VERSION_32  = 32;
    private static final int VERSION_33  = 33;
    private static final int VERSION_34  = 34;
    private static final int VERSION_35  = 35;
    private static final int VERSION_36  = 36;
    private static final int VERSION_37  = 37;
    private static final int VERSION_38  = 38;
    private static final int VERSION_39  = 39;
    private static final int VERSION_40  = 40;
    private static final int VERSION_41  = 41;
    private static final int VERSION_42  = 42;
    private static final int VERSION_43  = 43;
    private static final int VERSION_44  = 44;
    private static final int VERSION_45  = 45;
    private static final int VERSION_46  = 46;
    private static final int VERSION_47  = 47;
    private static final int VERSION_48  = 48;
    private static final int VERSION_49  = 49;
    private static final int VERSION_50  = 50;
    private static final int VERSION_51  = 51;
    private static final int VERSION_52  = 52;
    private static final int VERSION_53  = 53;
    private static final int VERSION_54  = 54;
    private static final int VERSION_55  = 55;
    private static final int VERSION_56  = 56;
    private static final int VERSION_57  = 57;
    private static final int VERSION_58  = 58;
    private static final int VERSION_59  = 59;
    private static final int VERSION_60  = 60;
    private static final int VERSION_61  = 61;
    private static final int VERSION_62  = 62;
    private static final int VERSION_63  = 63;
    private static final int VERSION_64  = 64;
    private static final int VERSION_65  = 65;
    private static final int VERSION_66  = 66;
    private static final int VERSION_67  = 67;
    private static final int VERSION_68  = 68;
    private static final int VERSION_69  = 69;
    private static final int VERSION_70  = 70;
    private static final int VERSION_71  = 71;
    private static final int VERSION_72  = 72;
    private static final int VERSION_73  = 73;
    private static final int VERSION_74  = 74;
    private static final int VERSION_75  = 75;
    private static final int VERSION_76  = 76;
    private static final int VERSION_77  = 77;
    private static final int VERSION_78  = 78;
    private static final int VERSION_79  = 79;
    private static final int VERSION_80  = 80;
    private static final int VERSION_81  = 81;
    private static final int VERSION_82  = 82;
    private static final int VERSION_83  = 83;
    private static final int VERSION_84  = 84;
    private static final int VERSION_85  = 85;
    private static final int VERSION_86  = 86;
    private static final int VERSION_87  = 87;
    private static final int VERSION_88  = 88;
    private static final int VERSION_89  = 89;
    private static final int VERSION_90  = 90;
    private static final int VERSION_91  = 91;
    private static final int VERSION_92  = 92;
    private static final int VERSION_93  = 93;
    private static final int VERSION_94  = 94;
    private static final int VERSION_95  = 95;
    private static final int VERSION_96  = 96;
    private static final int VERSION_97  = 97;
    private static final int VERSION_98  = 98;
    private static final int VERSION_99  = 99;
    private static final int VERSION_100 = 100;
    private static final int VERSION_101 = 101;
    private static final int VERSION_102 = 102;
    private static final int VERSION_103 = 103;
    private static final int VERSION_104 = 104;
    private static final int VERSION_105 = 105;
    private static final int VERSION_106 = 106;
    private static final int VERSION_107 = 107;
    private static final int VERSION_108 = 108;
    private static final int VERSION_109 = 109;
    private static final int VERSION_110 = 110;
    private static final int VERSION_111 = 111;
    private static final int VERSION_112 = 112;
    private static final int VERSION_113 = 113;
    private static final int VERSION_114 = 114;
    private static final int VERSION_115 = 115;
    private static final int VERSION_116 = 116;
    private static final int VERSION_117 = 117;
    private static final int VERSION_118 = 118;
    private static final int VERSION_119 = 119;
    private static final int VERSION_120 = 120;
    private static final int VERSION_121 = 121;

    //---------------------------------------------------------

    protected SQLiteDatabase database;

    /**
     * Set to true by migration109 and read by migration116 within the same call to migrate().
     * migrate() resets it first, so a flag from an earlier pass cannot skip the rename in a later
     * one.
     */
    private boolean statutCommandeRefactoDone;

    /**
     * Entry point for the upgrade. It is package-private and needs an open, writable
     * SQLiteDatabase. A database already at 121 or higher matches no case label, so nothing runs
     * but an empty transaction is still committed.
     */
    void migrate(SQLiteDatabase database) {
        // Stored in the field because every step and helper below reads this.database instead of
        // taking it as a parameter. No helper can be used before migrate() has assigned it.
        this.database = database;
        // Cleared on every call. A manager object that runs migrate() a second time would
        // otherwise skip the status rename in migration116.
        this.statutCommandeRefactoDone = false;
        int dbOldVersion = database.getVersion();

        // Opens an IMMEDIATE transaction that takes the write lock but still lets other
        // connections read. Every step below, and every setVersion, belongs to this one
        // transaction, so the pass commits or rolls back as a whole.
        this.database.beginTransactionNonExclusive();

        try {
            // Jumps to the first step the database has not yet applied. With no break statements,
            // control falls through every later case. Example: old version 115 enters at case 116
            // and runs migration116 through migration121 in order.
            switch (dbOldVersion + 1) {
                // Version 0 lands here. This label has no body of its own and falls straight into
                // migration2.
                case VERSION_1:
                case VERSION_2:
                    migration2();
                case VERSION_3:
                    migration3();
                case VERSION_4:
                    migration4();
                case VERSION_5:
                    migration5();
                case VERSION_6:
                    migration6();
                case VERSION_7:
                    migration7();
                case VERSION_8:
                    migration8();
                case VERSION_9:
                    migration9();
                case VERSION_10:
                    migration10();
                case VERSION_11:
                    migration11();
                case VERSION_12:
                    migration12();
                case VERSION_13:
                    migration13();
                case VERSION_14:
                    migration14();
                case VERSION_15:
                    migration15();
                case VERSION_16:
                    migration16();
                case VERSION_17:
                    migration17();
                case VERSION_18:
                    migration18();
                case VERSION_19:
                    migration19();
                case VERSION_20:
                    migration20();
                case VERSION_21:
                    migration21();
                case VERSION_22:
                    migration22();
                case VERSION_23:
                    migration23();
                case VERSION_24:
                    migration24();
                case VERSION_25:
                    migration25();
                case VERSION_26:
                    migration26();
                case VERSION_27:
                    migration27();
                case VERSION_28:
                    migration28();
                case VERSION_29:
                    migration29();
                case VERSION_30:
                    migration30();
                case VERSION_31:
                    migration31();
                case VERSION_32:
                    migration32();
                case VERSION_33:
                    migration33();
                case VERSION_34:
                    migration34();
                case VERSION_35:
                    migration35();
                case VERSION_36:
                    migration36();
                case VERSION_37:
                    migration37();
                case VERSION_38:
                    migration38();
                case VERSION_39:
                    migration39();
                case VERSION_40:
                    migration40();
                case VERSION_41:
                    migration41();
                case VERSION_42:
                    migration42();
                case VERSION_43:
                    migration43();
                case VERSION_44:
                    migration44();
                case VERSION_45:
                    migration45();
                case VERSION_46:
                    migration46();
                case VERSION_47:
                    migration47();
                case VERSION_48:
                    migration48();
                case VERSION_49:
                    migration49();
                case VERSION_50:
                    migration50();
                case VERSION_51:
                    migration51();
                case VERSION_52:
                    migration52();
                case VERSION_53:
                    migration53();
                case VERSION_54:
                    migration54();
                case VERSION_55:
                    migration55();
                case VERSION_56:
                    migration56();
                case VERSION_57:
                    migration57();
                case VERSION_58:
                    migration58();
                case VERSION_59:
                    migration59();
                case VERSION_60:
                    migration60();
                case VERSION_61:
                    migration61();
                case VERSION_62:
                    migration62();
                case VERSION_63:
                    migration63();
                case VERSION_64:
                    migration64();
                case VERSION_65:
                    migration65();
                case VERSION_66:
                    migration66();
                case VERSION_67:
                    migration67();
                case VERSION_68:
                    migration68();
                case VERSION_69:
                    migration69();
                case VERSION_70:
                    migration70();
                case VERSION_71:
                    migration71();
                case VERSION_72:
                    migration72();
                case VERSION_73:
                    migration73();
                case VERSION_74:
                    migration74();
                case VERSION_75:
                    migration75();
                case VERSION_76:
                    migration76();
                case VERSION_77:
                    migration77();
                case VERSION_78:
                    migration78();
                case VERSION_79:
                    migration79();
                case VERSION_80:
                    migration80();
                case VERSION_81:
                    migration81();
                case VERSION_82:
                    migration82();
                case VERSION_83:
                    migration83();
                case VERSION_84:
                    migration84();
                case VERSION_85:
                    migration85();
                case VERSION_86:
                    migration86();
                case VERSION_87:
                    migration87();
                case VERSION_88:
                    migration88();
                case VERSION_89:
                    migration89();
                case VERSION_90:
                    migration90();
                case VERSION_91:
                    migration91();
                case VERSION_92:
                    // Ends the case for 92. Control continues into the block of labels for 93 to
                    // 102, none of which has its own call.
                    migration92();
                // Labels 93 through 102 share one entry. Example: a database at version 96 enters
                // at case 97 and runs migration103, which reruns the whole 93–102 bundle. Those
                // steps therefore have to tolerate changes that are already present.
                case VERSION_93:
                case VERSION_94:
                case VERSION_95:
                case VERSION_96:
                case VERSION_97:
                case VERSION_98:
                case VERSION_99:
                case VERSION_100:
                case VERSION_101:
                case VERSION_102:
                case VERSION_103:
                    migration103();
                case VERSION_104:
                    migration104();
                case VERSION_105:
                    migration105();
                case VERSION_106:
                    migration106();
                case VERSION_107:
                    migration107();
                case VERSION_108:
                    migration108();
                case VERSION_109:
                    migration109();
                case VERSION_110:
                    migration110();
                case VERSION_111:
                    migration111();
                case VERSION_112:
                    migration112();
                case VERSION_113:
                    migration113();
                case VERSION_114:
                    migration114();
                case VERSION_115:
                    migration115();
                case VERSION_116:
                    migration116();
                case VERSION_117:
                    migration117();
                case VERSION_118:
                    migration118();
                case VERSION_119:
                    migration119();
                case VERSION_120:
                    migration120();
                case VERSION_121:
                    migration121();
            }

            // Reached only when every step ran without throwing. Without this mark, endTransaction
            // in the finally block rolls back instead of committing.
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is handled here and not rethrown, so the caller cannot tell that the
            // upgrade failed. The only signs are the logs, the toast and an unchanged
            // user_version.
            e.printStackTrace();
            // Logs the entry version, not the step that failed. Example: a failure in
            // migration118, on a pass that started from 115, still logs "Version : 116".
            Log_Dev.sql.e(getClass(), "migrate", "Version : " + (dbOldVersion + 1));
            Log_Dev.sql.e(getClass(), "migrate", e.getMessage());
            // CommonsCore.getContext() can return null, for example before the application context
            // is set. In that case no toast is shown and only the logs record the failure.
            if (CommonsCore.getContext() != null) {
                // A Toast needs a Looper thread, and migrate() may run on a background thread.
                // Posting to the main looper shows the message there. The lambda captures the
                // exception, which is effectively final.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(CommonsCore.getContext(), e.getMessage(), Toast.LENGTH_LONG).show());
            }
        } finally {
            // Commits if setTransactionSuccessful was called and otherwise rolls back. Every path
            // through try and catch releases the write lock here.
            this.database.endTransaction();
            // Read after the transaction has ended. After a rollback this gives back the old
            // version, so the log below appears only for a committed upgrade.
            int newVersion = this.database.getVersion();
            // Equal versions, whether after a rollback or when nothing was pending, produce no log
            // line.
            if (newVersion > dbOldVersion) {
                Log_Dev.start.i(DBMigrationManager.class, "migrate", "Migration de la base de donnée " + dbOldVersion + " => " + newVersion);
            }
        }
    }

    /**
     * Adds the creating seller and store ids to clients. Existing rows take the default literal ''
     * given as the fourth argument.
     */
    private void migration121() {
        // Uses the four-argument helper, which skips silently when the column already exists. This
        // lets the step run on files where another code path added the column.
        addColumnIfNotExists("clients", "id_vendeur_creation", "INTEGER", "''");
        addColumnIfNotExists("clients", "id_magasin_creation", "INTEGER", "''");

        database.setVersion(VERSION_121);
    }

    /**
     * Adds a version column to orders and to prints. Existing rows get 1 as their default, and new
     * rows get 1 unless they set a value.
     */
    private void migration120() {
        addColumnIfNotExists("commandes", "version", "TEXT", "1");
        addColumnIfNotExists("impressions", "version", "TEXT", "1");

        database.setVersion(VERSION_120);
    }

    /**
     * The unique index makes later inserts with a duplicate uuid_lm fail. SQLite treats NULLs as
     * distinct, so several clients with NULL uuid_lm do not clash. Duplicate non-null values
     * already present make the CREATE throw, which rolls back the whole pass.
     */
    private void migration119() {
        // IF NOT EXISTS makes the step a no-op on a second run, where a plain CREATE would throw.
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS unik_clients_uuid_index ON clients(uuid_lm)");
        database.setVersion(VERSION_119);
    }

    /**
     * Adds the client's uuid to loyalty accounts with no default, so existing rows read NULL.
     */
    private void migration118() {
        addColumnIfNotExists("fidelite_comptes", "client_uuid_lm", "TEXT");
        database.setVersion(VERSION_118);
    }

    /**
     * Adds type_facturation to clients. Existing rows read NULL because the three-argument helper
     * adds no DEFAULT clause.
     */
    private void migration117() {
        addColumnIfNotExists("clients", "type_facturation", "TEXT");
        database.setVersion(VERSION_117);
    }

    /**
     * Makes sure the four columns from migration109 exist, for files that reached 109 by some
     * other path. Where they already exist, addColumnIfNotExists returns at once.
     */
    private void migration116() {
        addColumnIfNotExists("commandes", "livraison_id_magasin", "INTEGER");
        addColumnIfNotExists("livraison_modes", "id_article", "INTEGER");
        addColumnIfNotExists("livraison_modes", "magasins_autorises", "TEXT");
        addColumnIfNotExists("commandes_contenu", "infos_supp", "TEXT");

        // Runs after the columns are added. It does not depend on them, only on commande_statut.
        // It is skipped when migration109 already renamed the statuses in this same pass.
        if (!statutCommandeRefactoDone) {
            // Running the rename twice in one pass is not harmless. Example: 'apreparer' becomes
            // 'encours' on the first run and then 'encoursdetraitement' on the second, so the flag
            // limits it to one run per pass.
            refactoStatutCommande();
        }
        database.setVersion(VERSION_116);
    }

    /**
     * All of the schema work is delegated to the overridable hook. With the base class's empty
     * hook, this step only stamps version 115.
     */
    private void migration115() {
        changeTableZonePrepa();
        database.setVersion(VERSION_115);
    }

    /**
     * Adds origin and delivery till ids to orders, then fills the origin fields on existing rows
     * from this terminal's configuration.
     */
    private void migration114() {
        // ref_caisse_origine, which is updated below, comes from migration113. That step must
        // already be applied, which the switch order guarantees.
        addColumnIfNotExists("commandes", "id_caisse_origine", "INTEGER", "''");
        addColumnIfNotExists("commandes", "id_caisse_livraison", "INTEGER", "''");
        // The version is written before the updates below, but it belongs to the same transaction.
        // If an update throws, the whole pass, version included, is still rolled back.
        database.setVersion(VERSION_114);

        // Reads a single configuration value from entreprise_configurations by key. rawSelectValue
        // is given this same handle, so it sees the columns added a few lines above even though
        // they are not committed yet.
        String queryRefCaisse = "SELECT configuration_value FROM entreprise_configurations WHERE configuration_key = 'terminal_ref_interne'";
        String refCaisse = DatabaseMaster.getInstance().rawSelectValue(database, queryRefCaisse);
        Log_Dev.commande.i(DBMigrationManager.class, "migration114", "QueryRefCaisse : " + queryRefCaisse + "\nRefCaisse : " + refCaisse);
        // A blank or missing configuration leaves the new column as it was. A non-blank value
        // overwrites ref_caisse_origine on every order row, because the UPDATE has no WHERE
        // clause.
        if (StringUtils.isNotBlank(refCaisse)) {
            // The value is passed as a bind argument, not concatenated into the SQL, so quotes in
            // the reference cannot change the statement.
            database.execSQL("UPDATE commandes SET ref_caisse_origine = ?", new Object[]{refCaisse});
        }

        // Same pattern for the terminal id, which fills the id_caisse_origine column added at the
        // top of this step.
        String queryIdCaisse = "SELECT configuration_value FROM entreprise_configurations WHERE configuration_key = 'terminal_id'";
        String idCaisse = DatabaseMaster.getInstance().rawSelectValue(database, queryIdCaisse);
        Log_Dev.commande.i(DBMigrationManager.class, "migration114", "QueryIdCaisse : " + queryIdCaisse + "\nIdCaisse : " + idCaisse);
        // Example: terminal_id '7' sets id_caisse_origine to '7' on all existing orders, and a
        // blank value leaves them at the column default.
        if (StringUtils.isNotBlank(idCaisse)) {
            database.execSQL("UPDATE commandes SET id_caisse_origine = ?", new Object[]{idCaisse});
        }
    }

    /**
     * Adds ref_caisse_origine with an empty-string default. migration114 later fills it from
     * configuration.
     */
    private void migration113() {
        // The default '' means existing orders read an empty string, not NULL, until migration114
        // overwrites it.
        addColumnIfNotExists("commandes", "ref_caisse_origine", "TEXT", "''");

        database.setVersion(VERSION_113);
    }

    /**
     * Adds a barcode and an external reference to orders. Both default to '' on existing rows.
     */
    private void migration112() {
        addColumnIfNotExists("commandes", "cab", "TEXT", "''");
        addColumnIfNotExists("commandes", "ref_externe", "TEXT", "''");

        database.setVersion(VERSION_112);
    }

    /**
     * Adds shipping costs to delivery modes as TEXT. Existing rows get ''.
     */
    private void migration111() {
        addColumnIfNotExists("livraison_modes", "frais_port", "TEXT", "''");

        database.setVersion(VERSION_111);
    }

    /**
     * Inserts permission 60 with a fixed id. A row that already has id 60 makes the INSERT throw
     * and rolls back the pass.
     */
    private void migration110() {
        // Double quotes wrap the label because it contains an apostrophe. SQLite reads a
        // double-quoted token that names no column as a string literal.
        database.execSQL("INSERT INTO permissions VALUES (60, 'perm_supprimer_ligne_servie', \"Forcer la suppression d'une ligne servie\", 'desc')");
        database.setVersion(VERSION_110);
    }

    /**
     * Makes (id_client, id_carac) unique on clients_caracs, adds the delivery columns, renames
     * order statuses, and records the rename in the flag for migration116.
     */
    private void migration109() {
        // Keeps the lowest rowid of each (id_client, id_carac) group and deletes the rest. The
        // unique index on the next line could not be built while duplicates remained.
        database.execSQL("DELETE FROM clients_caracs WHERE rowid NOT IN (SELECT min(rowid) FROM clients_caracs GROUP BY id_client, id_carac )");
        // This CREATE has no IF NOT EXISTS, so it throws if the index is already present.
        database.execSQL("CREATE UNIQUE INDEX couple_unik_index_clients_caracs ON clients_caracs(id_client, id_carac)");

        // Same four columns that migration116 adds. The helper skips existing ones, so running
        // both steps in one pass is harmless.
        addColumnIfNotExists("commandes", "livraison_id_magasin", "INTEGER");
        addColumnIfNotExists("livraison_modes", "id_article", "INTEGER");
        addColumnIfNotExists("livraison_modes", "magasins_autorises", "TEXT");
        addColumnIfNotExists("commandes_contenu", "infos_supp", "TEXT");

        // Renames the statuses in place. The next line tells migration116 that this pass has
        // already done so.
        refactoStatutCommande();
        // Set only after refactoStatutCommande returns. If it throws, the pass rolls back and the
        // flag no longer matters.
        statutCommandeRefactoDone = true;
        database.setVersion(VERSION_109);
    }

    /**
     * Creates the coin-dispenser peripherals table. It has no IF NOT EXISTS, so the table must not
     * already exist.
     */
    private void migration108() {
        database.execSQL("CREATE TABLE peripheriques_monnayeur( id_monnayeur INTEGER PRIMARY KEY,"
                + "uuid_lm TEXT,"
                + "lib_monnayeur TEXT,"
                + "id_magasin INTEGER,"
                + "marque_monnayeur TEXT,"
                + "modele_monnayeur TEXT,"
                + "type_connexion TEXT,"
                + "adresse TEXT,"
                + "id_devise INTEGER,"

                + "date_last_maj TEXT,"
                + "source_last_maj TEXT,"
                + "id_user_last_maj TEXT,"
                + "statut_appairage INTEGER,"


                + "archive INTEGER,"
                + "actif INTEGER"
                + ")");
        database.setVersion(VERSION_108);
    }

    /**
     * Replaces the table from migration106 with one that keys rows by uuid_client and ref_tiers
     * instead of id_client and refs_tiers. Any rows stored in the old table are lost.
     */
    protected void migration107() {
        // Has no IF EXISTS, so it needs the table to exist. migration106 runs just before this
        // step in the fall-through, and a file stored at 106 has it already.
        database.execSQL("DROP TABLE 'clients_id_tiers'");
        // IF NOT EXISTS has no effect here, because the DROP above has just removed the table.
        database.execSQL("CREATE TABLE IF NOT EXISTS 'clients_id_tiers' (id_client_tiers INTEGER PRIMARY KEY AUTOINCREMENT, uuid_client TEXT, ref_tiers TEXT, ref_client_tiers TEXT, uuid_client_tiers TEXT, date_ajout TEXT)");
        database.setVersion(VERSION_107);
    }

    /**
     * Creates the first form of the third-party client id table, keyed by id_client. migration107
     * replaces it right after.
     */
    protected void migration106() {
        database.execSQL("CREATE TABLE IF NOT EXISTS 'clients_id_tiers' (id_client_tiers INTEGER PRIMARY KEY AUTOINCREMENT, id_client INTEGER, refs_tiers TEXT, ref_client_tiers TEXT, uuid_client_tiers TEXT, date_ajout TEXT)");
        database.setVersion(VERSION_106);
    }

    /**
     * Adds preparation zones to printers. migration98GL may already have added the column, in
     * which case the helper skips it.
     */
    protected void migration105() {
        addColumnIfNotExists("peripheriques_imprimantes", "preparations_zones", "TEXT");
        database.setVersion(VERSION_105);
    }

    /**
     * Creates the table that links quotes (devis) to sales. id_liaison auto-increments, so ids of
     * deleted links are not reused.
     */
    protected void migration104() {
        database.execSQL("CREATE TABLE 'liaisons_devis_ventes'" +
                " (" +
                "'id_liaison' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'id_devis' INTEGER," +
                "'id_vente' INTEGER," +
                "'id_liaison_type' TEXT," +
                "'date_creation' TEXT" +
                ")");

        database.setVersion(VERSION_104);
    }

    /**
     * Runs the steps for versions 93 to 102 as one bundle, in a fixed order, and then stamps 103.
     * The stamps written by the inner steps are overwritten before the transaction commits.
     */
    protected void migration103() {
        // migration93 only calls addColumnIfNotExists, so a database that already has these
        // columns passes through it unchanged.
        migration93();
        migration93GL();

        // Order matters inside the bundle. migration95GL adds factures.date_vente before
        // migration97GL copies that column into the rebuilt factures table.
        migration94();
        migration94GL();
        migration95();
        migration95GL();
        migration96GL();
        migration97();
        migration97GL();
        // migration98GL may stamp 97 and return early. That is harmless here because the calls
        // below stamp 99 to 102 and this step finally stamps 103.
        migration98GL();
        migration99GL();
        migration100GL();
        migration101GL();
        migration102GL();

        // Only if the table exists, either from an earlier version or from migration96GL above.
        if (checkTableExist("magasins_caracs")) {
            // Dropped and recreated so that the unique index has this exact definition on
            // (id_magasin, id_carac), whatever step built it before.
            database.execSQL("DROP INDEX IF EXISTS unik_couple_magasins_caracs");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS unik_couple_magasins_caracs ON magasins_caracs(id_magasin, id_carac)");
        }

        database.setVersion(VERSION_103);
    }

    /**
     * Rebuilds both ESB queue tables so their id column is AUTOINCREMENT, copying all rows and
     * keeping their ids. It has the same body as migration94GL and stamps 99.
     */
    protected void migration99() {
        //Recréation des deux tables pour passer la colonne id en AUTOINCREMENT, en conservant les données

        database.execSQL("ALTER TABLE esb_reception_queue RENAME TO esb_reception_queue_old");
        // Renaming first keeps the data and frees the names for the new tables. Neither *_old
        // table may already exist, or the rename throws.
        database.execSQL("ALTER TABLE esb_emission_queue RENAME TO esb_emission_queue_old");

        // With AUTOINCREMENT, SQLite never reuses the rowid of a deleted message. A plain INTEGER
        // PRIMARY KEY can reuse the highest one after a delete.
        database.execSQL("CREATE TABLE 'esb_reception_queue'" +
                " (" +
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'ref_msg_type' TEXT," +
                "'id_objet_lmb' TEXT," +
                "'message' TEXT," +
                "'date_creation' TEXT," +
                "'date_traitement' TEXT," +
                "'statut' INTEGER" +
                ")");

        database.execSQL("CREATE TABLE 'esb_emission_queue'" +
                " ('id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'ref_msg_type' TEXT," +
                "'id_objet_rc' INTEGER," +
                "'message' TEXT," +
                "'date_creation' TEXT," +
                "'date_envoi' TEXT" +
                ")");

        // The ids are copied explicitly. SQLite then raises the AUTOINCREMENT counter to the
        // largest copied id, so new messages get higher ids.
        database.execSQL("INSERT INTO esb_reception_queue (id,ref_msg_type,id_objet_lmb,message,date_creation,date_traitement,statut) " +
                "SELECT id,ref_msg_type,id_objet_lmb,message,date_creation,date_traitement,statut FROM esb_reception_queue_old;");

        database.execSQL("INSERT INTO esb_emission_queue (id,ref_msg_type,id_objet_rc,message,date_creation,date_envoi)" +
                " SELECT id,ref_msg_type,id_objet_rc,message,date_creation,date_envoi FROM esb_emission_queue_old;");

        // Dropped only after both copies have succeeded. A failed copy throws, and the rollback
        // brings back the original tables.
        database.execSQL("DROP TABLE esb_reception_queue_old");
        database.execSQL("DROP TABLE esb_emission_queue_old");

        database.setVersion(VERSION_99);
    }

    /**
     * Creates magasins_caracs if it is missing. If the table exists it only stamps 98.
     */
    protected void migration98() {
        // Checks sqlite_master, so any existing table with that exact name counts, whatever its
        // columns.
        if (checkTableExist("magasins_caracs")) {
            database.setVersion(VERSION_98);
            return;
        }

        database.execSQL("CREATE TABLE IF NOT EXISTS  magasins_caracs ( " +
                "id_magasin INTEGER," +
                "id_carac INTEGER," +
                "valeur TEXT" +
                ")");
        database.setVersion(VERSION_98);
    }

    protected void migration97() {
        database.execSQL("delete from entreprise_configurations where configuration_key = 'rovercash_entreprise_update_level'");
        database.setVersion(VERSION_97);
    }

    /**
     * Rebuilds the printers table through a backup copy when statut_appairage is missing. If the
     * column is already present it only stamps 96.
     */
    protected void migration96() {
        // ajout de la colonne statut_appairage
        if (checkColumnExist("peripheriques_imprimantes", "statut_appairage")) {
            // Early exit when the column exists, leaving the table untouched.
            database.setVersion(VERSION_96);
            return;
        }

        // The backup table is created with the full column list, statut_appairage included, and
        // later takes the original table's name.
        database.execSQL("CREATE TABLE peripheriques_imprimantes_backup( "
                + "id_imprimante INTEGER PRIMARY KEY,"
                + "uuid_lm TEXT,"
                + "lib_imprimante TEXT,"
                + "marque_imprimante TEXT,"
                + "modele_imprimante TEXT,"
                + "type_connexion TEXT,"
                + "adresse TEXT,"
                + "tiroir_caisse_actif INTEGER," //0-1
                + "afficheur_actif INTEGER,"
                + "cheque_lecture INTEGER,"
                + "cheque_impression INTEGER,"
                + "display_params TEXT,"    //JSON
                + "printing_params TEXT,"    //JSON
                + "sdk_params TEXT,"
                + "device_identification TEXT," //S/N ou Adresse ou ...
                + "local INTEGER,"
                + "device_identification_type TEXT,"
                + "statut_connexion TEXT,"
                + "statut_utilisation INTEGER,"
                + "statut_appairage INTEGER"
                + ")");

        // The SELECT names statut_appairage and the other nineteen columns on the source table. If
        // any of them is missing there, the INSERT throws.
        database.execSQL("INSERT INTO peripheriques_imprimantes_backup SELECT "
                + "id_imprimante, "
                + "uuid_lm, "
                + "lib_imprimante, "
                + "marque_imprimante, "
                + "modele_imprimante, "
                + "type_connexion, "
                + "adresse, "
                + "tiroir_caisse_actif, "
                + "afficheur_actif, "
                + "cheque_lecture, "
                + "cheque_impression, "
                + "display_params, "
                + "printing_params, "
                + "sdk_params, "
                + "device_identification, "
                + "local, "
                + "device_identification_type, "
                + "statut_connexion, "
                + "statut_utilisation, "
                + "statut_appairage "
                + "FROM peripheriques_imprimantes;");

        // The original is dropped before the rename, because the backup cannot take a name that is
        // still in use.
        database.execSQL("DROP TABLE peripheriques_imprimantes");
        database.execSQL("ALTER TABLE peripheriques_imprimantes_backup RENAME TO peripheriques_imprimantes");
        database.setVersion(VERSION_96);
    }

    /**
     * Adds the sale's uuid and barcode to invoices, then stamps 102. It is public to subclasses,
     * while the other GL bundle steps around it are private.
     */
    protected void migration102GL() {
        addColumnIfNotExists("factures", "uuid_vente", "TEXT");
        addColumnIfNotExists("factures", "code_barre_vente", "TEXT");
        database.setVersion(VERSION_102);
    }

    /**
     * Creates two marketing tables, guarded only by the presence of am_vente_entete.
     */
    private void migration101GL() {
        // If am_vente_entete exists, neither table is created, even when
        // am_conditions_types_clients_programme_fidelite is missing.
        if (checkTableExist("am_vente_entete")) {
            database.setVersion(VERSION_101);
            return;
        }

        // Links marketing conditions to loyalty programmes. id auto-increments.
        database.execSQL("CREATE TABLE IF NOT EXISTS am_conditions_types_clients_programme_fidelite " +
                "( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " id_am_condition INTEGER, id_fid_programme INTEGER" +
                ")");

        database.execSQL("CREATE TABLE IF NOT EXISTS  am_vente_entete ( " +
                "id_vente INTEGER, " +
                " attribut TEXT, id INTEGER, valeur TEXT" +
                ")"
        );

        database.setVersion(VERSION_101);
    }

    /**
     * Adds the unique (id_magasin, id_carac) index on store characteristics when that table
     * exists, then stamps 100 either way.
     */
    private void migration100GL() {
        // When the table is absent nothing is indexed. migration103 repeats this check after the
        // bundle.
        if (checkTableExist("magasins_caracs")) {
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS unik_couple_magasins_caracs ON magasins_caracs(id_magasin, id_carac)");
        }

        database.setVersion(VERSION_100);
    }

    /**
     * Adds uuid_lm to pole peripherals, a table created by migration91.
     */
    private void migration99GL() {
        addColumnIfNotExists("peripheriques_poles", "uuid_lm", "TEXT");
        database.setVersion(VERSION_99);
    }

    /**
     * Rebuilds the printers table to drop the local column and reorder the others, copying the
     * rows across. It runs only when local is still present.
     */
    protected void migration98GL() {
        // No local column means the rebuild was already done or never needed. The step stamps 97
        // and returns without touching the table.
        if (!checkColumnExist("peripheriques_imprimantes", "local")) {
            database.setVersion(VERSION_97);
            return;
        }
        // Added before the rename so that the INSERT…SELECT below can read preparations_zones from
        // the old table.
        addColumnIfNotExists("peripheriques_imprimantes", "preparations_zones", "TEXT");

        // The old table keeps its data under a temporary name while the new one is created.
        database.execSQL("ALTER TABLE peripheriques_imprimantes RENAME TO peripheriques_imprimantes_old");

        // The new definition leaves out local and places preparations_zones, statut_appairage and
        // statut_utilisation last.
        database.execSQL("CREATE TABLE peripheriques_imprimantes( "
                + "id_imprimante INTEGER PRIMARY KEY,"
                + "uuid_lm TEXT,"
                + "lib_imprimante TEXT,"
                + "marque_imprimante TEXT,"
                + "modele_imprimante TEXT,"
                + "type_connexion TEXT,"
                + "adresse TEXT,"
                + "tiroir_caisse_actif INTEGER," //0-1
                + "afficheur_actif INTEGER,"
                + "cheque_lecture INTEGER,"
                + "cheque_impression INTEGER,"
                + "display_params TEXT,"    //JSON
                + "printing_params TEXT,"    //JSON
                + "sdk_params TEXT,"
                + "device_identification TEXT," //S/N ou Adresse ou ...
                + "device_identification_type TEXT,"
                + "preparations_zones TEXT,"
                + "statut_appairage INTEGER,"
                + "statut_utilisation INTEGER"
                + ")");

        // Copies every column that both definitions share, by name. device_identification_type and
        // statut_utilisation must exist on the old table; migrations 85 and 80 add them.
        database.execSQL("INSERT INTO peripheriques_imprimantes " +
                "(id_imprimante, uuid_lm, lib_imprimante, marque_imprimante, modele_imprimante, type_connexion," +
                "adresse,tiroir_caisse_actif,afficheur_actif,cheque_lecture,cheque_impression,display_params," +
                "printing_params,sdk_params,device_identification,device_identification_type,preparations_zones,statut_appairage,statut_utilisation)" +
                " SELECT " +
                "id_imprimante, uuid_lm, lib_imprimante, marque_imprimante, modele_imprimante, type_connexion," +
                "adresse,tiroir_caisse_actif,afficheur_actif,cheque_lecture,cheque_impression,display_params," +
                "printing_params,sdk_params,device_identification,device_identification_type,preparations_zones,statut_appairage,statut_utilisation" +
                " FROM peripheriques_imprimantes_old");

        // Dropped after the copy. Any error before this point throws and rolls the whole pass
        // back.
        database.execSQL("DROP TABLE peripheriques_imprimantes_old");

        database.setVersion(VERSION_98);
    }

    /**
     * Rebuilds the invoices table to add address and organisation fields, and renames nom_client
     * to nom.
     */
    private void migration97GL() {
        // The address column shows that the rebuild was already done, so the step only stamps 97.
        if (checkColumnExist("factures", "adresse")) {
            database.setVersion(VERSION_97);
            return;
        }

        // Renaming keeps the data available for the copy under factures_old.
        database.execSQL("ALTER TABLE factures RENAME TO factures_old");
        // Adds civilite, prenom, organisation_*, adresse, cp, ville, pays and id_pays. nom
        // replaces nom_client.
        database.execSQL("CREATE TABLE factures ("
                + "id_facture INTEGER PRIMARY KEY,"
                + "uuid_facture TEXT,"
                + "code_barre_facture TEXT,"
                + "ref_lmb_facture TEXT,"
                + "ref_externe_facture TEXT,"
                + "facture_statut TEXT,"
                + "id_vendeur INTEGER,"
                + "civilite TEXT,"
                + "prenom TEXT,"
                + "nom TEXT,"
                + "organisation_type TEXT,"
                + "organisation TEXT,"
                + "organisation_legal_id TEXT,"
                + "organisation_fiscal_id TEXT,"
                + "id_client INTEGER,"
                + "client_ref_interne TEXT,"
                + "adresse TEXT,"
                + "cp TEXT,"
                + "ville TEXT,"
                + "pays TEXT,"
                + "id_pays INTEGER,"
                + "date_saisie TEXT,"
                + "date_validation TEXT,"
                + "date_vente TEXT,"
                + "montant_ht TEXT,"
                + "montant_ttc TEXT,"
                + "detail_taxes TEXT,"
                + "montant_reglements TEXT,"
                + "detail_reglements TEXT,"
                + "codec_remise_globale TEXT,"
                + "signature_base64 TEXT,"
                + "norme TEXT,"
                + "base_calcul TEXT)");

        // Rows copied from the old table get NULL in the new fields. Only the columns listed here
        // are carried over.
        database.execSQL("INSERT INTO factures ("
                + "id_facture, "
                + "uuid_facture, "
                + "code_barre_facture, "
                + "ref_lmb_facture, "
                + "ref_externe_facture, "
                + "facture_statut, "
                + "id_vendeur, "
                + "nom, "
                + "id_client, "
                + "client_ref_interne, "
                + "date_saisie, "
                + "date_validation, "
                + "date_vente, "
                + "montant_ht, "
                + "montant_ttc, "
                + "detail_taxes, "
                + "montant_reglements, "
                + "detail_reglements, "
                + "codec_remise_globale, "
                + "signature_base64, "
                + "norme, "
                + "base_calcul) "
                + "SELECT "
                + "id_facture, "
                + "uuid_facture, "
                + "code_barre_facture, "
                + "ref_lmb_facture, "
                + "ref_externe_facture, "
                + "facture_statut, "
                + "id_vendeur, "
                + "nom_client, "
                + "id_client, "
                + "client_ref_interne, "
                + "date_saisie, "
                + "date_validation, "
                + "date_vente, "
                + "montant_ht, "
                + "montant_ttc, "
                + "detail_taxes, "
                + "montant_reglements, "
                + "detail_reglements, "
                + "codec_remise_globale, "
                + "signature_base64, "
                + "norme, "
                + "base_calcul FROM factures_old");
        // The old table is removed only after the copy has succeeded.
        database.execSQL("DROP TABLE factures_old");
        database.setVersion(VERSION_97);
    }

    /**
     * Creates magasins_caracs when it is absent. It has the same body as migration98 but stamps
     * 96.
     */
    private void migration96GL() {
        // An existing table, whatever its columns, skips the CREATE.
        if (checkTableExist("magasins_caracs")) {
            database.setVersion(VERSION_96);
            return;
        }

        database.execSQL("CREATE TABLE IF NOT EXISTS magasins_caracs ( " +
                "id_magasin INTEGER," +
                "id_carac INTEGER," +
                "valeur TEXT" +
                ")");
        database.setVersion(VERSION_96);
    }

    /**
     * Adds the client's uuid to sales, quotes, orders and delivery notes (blcs). Existing rows
     * read NULL.
     */
    protected void migration95() {
        addColumnIfNotExists("ventes", "client_uuid_lm", "TEXT");
        addColumnIfNotExists("devis", "client_uuid_lm", "TEXT");
        addColumnIfNotExists("commandes", "client_uuid_lm", "TEXT");
        addColumnIfNotExists("blcs", "client_uuid_lm", "TEXT");

        database.setVersion(VERSION_95);
    }

    /**
     * Adds date_vente to invoices and fills it, once only, from date_validation.
     */
    private void migration95GL() {
        // Checking first keeps the backfill below from overwriting dates on a second run of the
        // bundle.
        if (checkColumnExist("factures", "date_vente")) {
            database.setVersion(VERSION_95);
            return;
        }
        // Its own check repeats the one above. It cannot fail the step, because
        // addColumnIfNotExists logs errors instead of throwing.
        addColumnIfNotExists("factures", "date_vente", "TEXT");
        // Example: an invoice validated at '2019-…' gets the same text in date_vente. Rows with a
        // NULL date_validation stay NULL.
        database.execSQL("UPDATE factures set date_vente = date_validation");

        database.setVersion(VERSION_95);
    }

    /**
     * Adds the quantity details column to preparation-slip lines. Both the explicit check and the
     * helper make a repeat run a no-op.
     */
    private void migration94() {
        if (checkColumnExist("bons_preparations_contenu", "details_qte")) {
            database.setVersion(VERSION_94);
            return;
        }
        addColumnIfNotExists("bons_preparations_contenu", "details_qte", "TEXT");
        database.setVersion(VERSION_94);
    }

    /**
     * Rebuilds the ESB queues with AUTOINCREMENT ids and keeps every row. migration103 runs it
     * each time it enters the bundle.
     */
    protected void migration94GL() {
        //Recréation des deux tables pour passer la colonne id en AUTOINCREMENT, en conservant les données
        database.execSQL("ALTER TABLE esb_reception_queue RENAME TO esb_reception_queue_old");
        // Fails if esb_reception_queue_old or esb_emission_queue_old is still present.
        database.execSQL("ALTER TABLE esb_emission_queue RENAME TO esb_emission_queue_old");

        // The layout matches the one migration48 created, except that id is now AUTOINCREMENT.
        database.execSQL("CREATE TABLE 'esb_reception_queue'" +
                " (" +
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'ref_msg_type' TEXT," +
                "'id_objet_lmb' TEXT," +
                "'message' TEXT," +
                "'date_creation' TEXT," +
                "'date_traitement' TEXT," +
                "'statut' INTEGER" +
                ")");

        database.execSQL("CREATE TABLE 'esb_emission_queue'" +
                " ('id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'ref_msg_type' TEXT," +
                "'id_objet_rc' INTEGER," +
                "'message' TEXT," +
                "'date_creation' TEXT," +
                "'date_envoi' TEXT" +
                ")");

        // Ids are copied as they are, so rows elsewhere that refer to message ids still match.
        database.execSQL("INSERT INTO esb_reception_queue (id,ref_msg_type,id_objet_lmb,message,date_creation,date_traitement,statut) " +
                "SELECT id,ref_msg_type,id_objet_lmb,message,date_creation,date_traitement,statut FROM esb_reception_queue_old;");

        database.execSQL("INSERT INTO esb_emission_queue (id,ref_msg_type,id_objet_rc,message,date_creation,date_envoi)" +
                " SELECT id,ref_msg_type,id_objet_rc,message,date_creation,date_envoi FROM esb_emission_queue_old;");

        // Cleanup happens after both copies; if either failed, the whole pass is rolled back.
        database.execSQL("DROP TABLE esb_reception_queue_old");
        database.execSQL("DROP TABLE esb_emission_queue_old");

        database.setVersion(VERSION_94);
    }

    /**
     * Adds a JSON ticket column to sales and orders. Repeat runs are no-ops because the helper
     * skips existing columns.
     */
    private void migration93() {
        addColumnIfNotExists("ventes", "ticket_json", "TEXT");
        addColumnIfNotExists("commandes", "ticket_json", "TEXT");

        database.setVersion(VERSION_93);
    }

    /**
     * Indexes am_conditions_groupes by id_am. IF NOT EXISTS lets the bundle run again without
     * error.
     */
    private void migration93GL() {
        database.execSQL("CREATE INDEX IF NOT EXISTS amcg_am_conditions_groupes_id_am ON am_conditions_groupes(id_am)");
        database.setVersion(VERSION_93);
    }

    /**
     * Creates the invoice header and line tables and adds a barcode counter row for invoices. The
     * CREATEs have no IF NOT EXISTS, so neither table may exist yet.
     */
    private void migration92() {
        // This first layout has nom_client. migration97GL later rebuilds the table with nom and
        // address fields.
        database.execSQL("CREATE TABLE factures ("
                + "id_facture INTEGER PRIMARY KEY,"
                + "uuid_facture TEXT,"
                + "code_barre_facture TEXT,"
                + "ref_lmb_facture TEXT,"
                + "ref_externe_facture TEXT,"
                + "facture_statut TEXT,"
                + "id_vendeur INTEGER,"
                + "id_client INTEGER,"
                + "nom_client TEXT,"
                + "client_ref_interne TEXT,"
                + "date_saisie TEXT,"
                + "date_validation TEXT,"
                + "montant_ht TEXT,"
                + "montant_ttc TEXT,"
                + "detail_taxes TEXT,"
                + "montant_reglements TEXT,"
                + "detail_reglements TEXT,"
                + "codec_remise_globale TEXT,"
                + "signature_base64 TEXT,"
                + "norme TEXT,"
                + "base_calcul TEXT)");

        // id_facture is stored as TEXT in the lines but as INTEGER in the header, so joins compare
        // by value affinity.
        database.execSQL("CREATE TABLE factures_contenu ("
                + "id_facture_contenu INTEGER PRIMARY KEY,"
                + "uuid_facture_contenu TEXT,"
                + "id_facture TEXT,"
                + "numero_ligne INTEGER,"
                + "id_article INTEGER,"
                + "lib TEXT,"
                + "commentaire TEXT,"
                + "qte INTEGER,"
                + "details_qte TEXT,"
                + "qte_nb_decimales TEXT,"
                + "pu_ht TEXT,"
                + "pu_ttc TEXT,"
                + "details_pu TEXT,"
                + "id_tarif INTEGER,"
                + "price_nb_decimales TEXT,"
                + "montant_ht TEXT,"
                + "montant_ttc TEXT,"
                + "detail_taxes TEXT,"
                + "detail_remises TEXT,"
                + "montant_ttc_hors_rem_globale TEXT,"
                + "montant_ht_hors_rem_globale TEXT,"
                + "parent_id_facture_contenu TEXT,"
                + "composition TEXT,"
                + "codec_personnalisation TEXT,"
                + "detail_vendeur TEXT,"
                + "norme TEXT,"
                + "infos_supp TEXT)");
        //index cab des factures
        database.execSQL("INSERT INTO code_barre_index('ref_cab_type', 'last_index', 'date_last_maj') VALUES ('fac', '00000000', DATETIME('now'))");
        // The code_barre_index row for type 'fac' is inserted just above; it must not already
        // exist if that table enforces a unique type.
        database.setVersion(VERSION_92);
    }

    /**
     * Creates the table for pole peripherals. Each row can refer to a printer and a payment
     * terminal by uuid and to a cash drawer by id.
     */
    private void migration91() {
        database.execSQL("CREATE TABLE 'peripheriques_poles' "
                + " ( "
                + " id_peripherique_pole INTEGER PRIMARY KEY, "
                + "lib TEXT, "
                + " identifiant TEXT , "
                + " identifiant_type TEXT , "
                + " imprimante_uuid_lm TEXT , "
                + " terminal_paiement_uuid_lm TEXT , "
                + " id_tiroir_caisse INTEGER "
                + " )");
        database.setVersion(VERSION_91);
    }

    /**
     * Deletes every article with a negative id. Rows in other tables that refer to them are left
     * alone.
     */
    private void migration90() {
        // Only strictly negative ids are removed; id 0 stays.
        database.execSQL("DELETE FROM articles WHERE id_article < 0");
        database.setVersion(VERSION_90);
    }

    /**
     * Classifies marketing condition types by attribute and creates the per-line attribute table
     * that sales lines are matched against.
     */
    private void migration89() {
        addColumnIfNotExists("am_conditions_types", "scope", "TEXT");
        addColumnIfNotExists("am_conditions_types", "attribut", "TEXT");

        // Maps each group of condition refs to one attribute label. Refs not listed in any of
        // these UPDATEs keep a NULL attribut.
        database.execSQL("UPDATE am_conditions_types SET attribut = 'ART_CATEG'" +
                " WHERE ref_am_condition_type IN ('PRODUIT_CATEGORIE', 'PRODUIT_NOT_CATEGORIE', 'ENSEMBLE_CATEGORIE')");

        database.execSQL("UPDATE am_conditions_types SET attribut = 'PROMOTION'" +
                " WHERE ref_am_condition_type IN ('ARTICLE_PROMOTION', 'ARTICLE_NOT_PROMOTION')");

        database.execSQL("UPDATE am_conditions_types SET attribut = 'CARAC'" +
                " WHERE ref_am_condition_type IN ('ARTICLE_CARAC', 'ARTICLE_NOT_CARAC')");

        database.execSQL("UPDATE am_conditions_types SET attribut = 'OPTION_PERSO'" +
                " WHERE ref_am_condition_type IN ('ARTICLE_OPTION_PERSONNALISATION', 'ARTICLE_NOT_OPTION_PERSONNALISATION')");


        database.execSQL("UPDATE am_conditions_types SET attribut = 'REF_INTERNE_ARTICLE'" +
                " WHERE ref_am_condition_type IN ('ARTICLE_REF_INTERNE')");

        database.execSQL("UPDATE am_conditions_types SET attribut = 'MARQUE'" +
                " WHERE ref_am_condition_type IN ('PRODUIT_MARQUE', 'ENSEMBLE_MARQUE')");


        // Each row holds one (attribut, id, valeur) fact about a sale line. The four single-column
        // indexes below speed up lookups by each field.
        database.execSQL("CREATE TABLE 'am_vente_contenu'  ( "
                + " id_vente_contenu INTEGER, "
                + " attribut TEXT, "
                + " id INTEGER, "
                + " valeur TEXT "
                + " )");
        // These plain CREATE INDEX statements throw if the index exists, so the step runs only
        // once per file.
        database.execSQL("CREATE INDEX am_vente_contenu_id_vente_contenu ON am_vente_contenu(id_vente_contenu)");
        database.execSQL("CREATE INDEX am_vente_contenu_attribut ON am_vente_contenu(attribut)");
        database.execSQL("CREATE INDEX am_vente_contenu_id ON am_vente_contenu(id)");
        database.execSQL("CREATE INDEX am_vente_contenu_valeur ON am_vente_contenu(valeur)");


        database.setVersion(VERSION_89);
    }

    /**
     * Creates the log of terminal open and close events. The AUTOINCREMENT id keeps ids in
     * insertion order.
     */
    protected void migration88() {
        database.execSQL("CREATE TABLE tpv_openclose_events (" +
                "id_tpv_event INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "date TEXT, " +
                "id_vendeur INTEGER, " +
                "ref_type_event TEXT, " +
                "params TEXT" +
                ")");

        database.setVersion(VERSION_88);
    }

    /**
     * Creates the payment terminal table. The json column has no declared type, so values keep
     * their own storage class.
     */
    private void migration87() {
        database.execSQL("CREATE TABLE peripheriques_tpe (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, json)");
        database.setVersion(VERSION_87);

    }

    /**
     * Indexes extra barcodes by article for lookups from an article to its barcodes.
     */
    private void migration86() {
        database.execSQL("CREATE INDEX IF NOT EXISTS articles_code_barre_supp_id ON articles_codebarres_supp(id_article)");

        database.setVersion(VERSION_86);
    }

    /**
     * Adds identification columns to cash drawers and printers, links payments and credit notes to
     * their source, and gives each drawer a ref_interne.
     */
    private void migration85() {
        // ref_interne must exist before the UPDATE just below this block. The update builds it as
        // 'TR-' plus the drawer id, so drawer 3 gets 'TR-3'.
        addColumnIfNotExists("tiroir_caisses", "ref_interne", "TEXT");
        addColumnIfNotExists("tiroir_caisses", "uuid_lm", "TEXT", "''");
        addColumnIfNotExists("tiroir_caisses", "device_identification", "TEXT");

        // Drawers and printers both get device_identification_type. Existing rows default to ''.
        addColumnIfNotExists("tiroir_caisses", "device_identification_type", "TEXT", "''");
        addColumnIfNotExists("peripheriques_imprimantes", "device_identification_type", "TEXT", "''");

        // Existing payments get -1, which is distinct from any positive drawer id.
        addColumnIfNotExists("reglements", "id_caisse_tiroir", "INTEGER", "-1");
        //Mise à jour des données des tiroirs de caisse
        database.execSQL("UPDATE tiroir_caisses SET ref_interne = ('TR-' || id_tiroir_caisse)");

        // Credit notes get a source type (NULL on old rows) and a source id that defaults to -1.
        addColumnIfNotExists("clients_avoirs", "source_type", "TEXT");
        addColumnIfNotExists("clients_avoirs", "source_id", "INTEGER", "-1");

        database.setVersion(VERSION_85);
    }

    /**
     * Marks every USB printer as not connected and not paired. Other connection types keep their
     * status.
     */
    private void migration84() {
        database.execSQL("UPDATE peripheriques_imprimantes SET statut_connexion = 'NOT_CONNECTED', statut_appairage = 0"
                + " WHERE type_connexion = 'USB'");


        database.setVersion(VERSION_84);
    }

    /**
     * Drops two till-control tables outright. Neither has IF EXISTS, so both must be present or
     * the step throws.
     */
    private void migration83() {
        database.execSQL("DROP TABLE caisse_controles");
        database.execSQL("DROP TABLE caisses_devises");
        database.setVersion(VERSION_83);
    }

    /**
     * Creates the log of payment-device operations and adds a uuid to sale effects.
     */
    private void migration82() {
        database.execSQL("CREATE TABLE payment_device_operations ("
                + "id_operation INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "uuid_device TEXT, "
                + "params TEXT, "
                + "date TEXT, "
                + "success INTEGER, "
                + "result TEXT)");

        // vente_effets comes from migration3. Existing effects get an empty uuid.
        addColumnIfNotExists("vente_effets", "uuid_lm", "TEXT", "''");

        database.setVersion(VERSION_82);
    }

    /**
     * Adds printer connection status. Existing rows get ''.
     */
    private void migration81() {
        addColumnIfNotExists("peripheriques_imprimantes", "statut_connexion", "TEXT", "''");

        database.setVersion(VERSION_81);
    }

    /**
     * Adds printer usage status. Existing rows get 0.
     */
    private void migration80() {
        addColumnIfNotExists("peripheriques_imprimantes", "statut_utilisation", "INTEGER", "0");

        database.setVersion(VERSION_80);
    }

    /**
     * Indexes the second and third article barcodes and the extra barcode values, so that lookups
     * by scanned code do not scan whole tables.
     */
    private void migration79() {
        database.execSQL("CREATE INDEX IF NOT EXISTS articles_code_barre2 ON articles(code_barre2)");
        database.execSQL("CREATE INDEX IF NOT EXISTS articles_code_barre3 ON articles(code_barre3)");
        database.execSQL("CREATE INDEX IF NOT EXISTS articles_code_barre_supp ON articles_codebarres_supp(code_barre)");

        database.setVersion(VERSION_79);
    }

    /**
     * Adds the loyalty programme number to accounts. Existing rows read NULL.
     */
    private void migration78() {
        addColumnIfNotExists("fidelite_comptes", "numero_fidelite_programme", "TEXT");

        database.setVersion(VERSION_78);
    }

    /**
     * Creates the marketing condition table keyed by (condition, characteristic, value) with a
     * quantity range.
     */
    private void migration77() {
        database.execSQL("CREATE TABLE 'am_conditions_types_article_option'  ( "
                + " id_am_condition INTEGER, "
                + " id_carac INTEGER, "
                + " value TEXT, "
                + " qte_min REAL , "
                + " qte_max REAL   )");
        database.setVersion(VERSION_77);
    }

    /**
     * Adds a favourite flag to countries. Every existing row starts at 0.
     */
    private void migration76() {
        addColumnIfNotExists("pays", "favori", "INTEGER", "0");
        database.setVersion(VERSION_76);
    }

    /**
     * Adds supervisor intervention details to sales, delivery notes, orders and quotes. Existing
     * rows read NULL.
     */
    private void migration75() {
        addColumnIfNotExists("ventes", "details_interventions_superviseur", "TEXT");
        addColumnIfNotExists("blcs", "details_interventions_superviseur", "TEXT");
        addColumnIfNotExists("commandes", "details_interventions_superviseur", "TEXT");
        addColumnIfNotExists("devis", "details_interventions_superviseur", "TEXT");
        database.setVersion(VERSION_75);
    }

    /**
     * Adds statut_appairage to printers. migration96 later depends on this column to skip its
     * rebuild.
     */
    private void migration74() {
        addColumnIfNotExists("peripheriques_imprimantes", "statut_appairage", "INTEGER");
        database.setVersion(VERSION_74);
    }

    /**
     * Adds display settings to valuations and an active flag to characteristics.
     */
    private void migration73() {
        // A raw ALTER with DEFAULT 0 throws if affichage already exists, unlike the helper call
        // just after it.
        database.execSQL("ALTER TABLE articles_valorisations ADD COLUMN affichage INTEGER DEFAULT 0;");
        addColumnIfNotExists("caracs", "actif", "INTEGER");
        database.setVersion(VERSION_73);
    }

    /**
     * Adds apply_for_all to article effects. Existing rows read NULL.
     */
    private void migration72() {
        addColumnIfNotExists("articles_effets", "apply_for_all", "INTEGER");
        database.setVersion(VERSION_72);
    }

    /**
     * Adds serial-number rules to articles. Existing rows read NULL.
     */
    private void migration71() {
        addColumnIfNotExists("articles", "gestion_sn_obligatoire", "INTEGER");
        addColumnIfNotExists("articles", "gestion_sn_format ", "INTEGER");
        database.setVersion(VERSION_71);
    }

    /**
     * Raw ALTER, so ordre must not exist yet. Existing associations get 9999 and sort after any
     * explicitly ordered ones.
     */
    private void migration70() {
        database.execSQL("ALTER TABLE articles_effets_associes ADD COLUMN ordre INTEGER DEFAULT 9999;");
        database.setVersion(VERSION_70);
    }

    /**
     * Adds the general category id to articles.
     */
    private void migration69() {
        addColumnIfNotExists("articles", "id_art_categ_general", "INTEGER");
        database.setVersion(VERSION_69);
    }

    /**
     * Lets articles allow returns by default and creates the first printers table.
     */
    protected void migration68() {
        // The column has no declared type, so the default 1 is stored as an integer on every
        // existing article.
        database.execSQL("ALTER TABLE articles ADD COLUMN ve_allow_retours DEFAULT 1;");
        // This first layout includes local. migration98GL later rebuilds the table without it.
        database.execSQL("CREATE TABLE peripheriques_imprimantes( "
                + "id_imprimante INTEGER PRIMARY KEY,"
                + "uuid_lm TEXT,"
                + "lib_imprimante TEXT,"
                + "marque_imprimante TEXT,"
                + "modele_imprimante TEXT,"
                + "type_connexion TEXT,"
                + "adresse TEXT,"
                + "tiroir_caisse_actif INTEGER," //0-1
                + "afficheur_actif INTEGER,"
                + "cheque_lecture INTEGER,"
                + "cheque_impression INTEGER,"
                + "display_params TEXT,"    //JSON
                + "printing_params TEXT,"    //JSON
                + "sdk_params TEXT,"
                + "device_identification TEXT," //S/N ou Adresse ou ...
                + "preparations_zones TEXT,"
                + "local INTEGER,"
                + "statut_appairage INTEGER"
                + ")");
        database.setVersion(VERSION_68);
    }

    /**
     * Adds an active flag to delivery modes. Existing rows read NULL.
     */
    protected void migration67() {
        addColumnIfNotExists("livraison_modes", "actif", "INTEGER");
        database.setVersion(VERSION_67);
    }

    /**
     * Moves permissions from per-column flags on vendeurs to a permissions table plus a user link
     * table, then fills the permission list.
     */
    protected void migration66() {
        // The ids are set explicitly by addPermissions, so AUTOINCREMENT only matters for rows
        // inserted later without an id.
        database.execSQL("CREATE TABLE permissions ("
                + " id_permission INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " ref_permission TEXT,"
                + " lib TEXT,"
                + " description TEXT)");

        // One row per (seller, permission). The unique index created further down enforces that.
        database.execSQL("CREATE TABLE users_permissions ("
                + " id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " id_vendeur INTEGER,"
                + " id_permission INTEGER,"
                + " value TEXT)");

        // Lists only the columns to keep. The rebuild drops every column not named here, including
        // the perm_* columns added by earlier steps.
        database.execSQL("CREATE TABLE vendeurs_backup( "
                + "id_vendeur INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " configurations TEXT,"
                + " login TEXT,"
                + " pseudo TEXT,"
                + " photo TEXT,"
                + " nom_complet TEXT,"
                + " id_civilite INTEGER,"
                + " nom TEXT,"
                + " prenom TEXT,"
                + " ref_contact_externe TEXT,"
                + " champs_externes TEXT,"
                + " ref_erp TEXT,"
                + " password_date_expiration TEXT,"
                + " login_rapide TEXT,"
                + " ref_interne TEXT,"
                + " actif INTEGER,"
                + " rapid_pass TEXT,"
                + " password TEXT);");

        // The SELECT names all eighteen columns, so each one must exist on vendeurs or the INSERT
        // throws.
        database.execSQL("INSERT INTO vendeurs_backup "
                + "SELECT id_vendeur, configurations, login, pseudo, photo, nom_complet, id_civilite, nom, prenom, ref_contact_externe, champs_externes, ref_erp, password_date_expiration, login_rapide, ref_interne, actif, rapid_pass, password FROM vendeurs;");

        // Dropped only after the copy, so a failed copy leaves the original in place once the pass
        // rolls back.
        database.execSQL("DROP TABLE vendeurs");
        database.execSQL("ALTER TABLE vendeurs_backup RENAME TO vendeurs");

        // Created while users_permissions is still empty, so no duplicates can block it.
        database.execSQL("CREATE UNIQUE INDEX unique_index_id_vendeur_id_permission ON users_permissions(id_vendeur, id_permission)");

        // Fills the permission catalogue after the tables exist.
        addPermissions();

        database.setVersion(VERSION_66);
    }

    /**
     * Inserts the permission catalogue with fixed ids, from 1 to 41 and from 45 to 59. The table
     * must not already hold those ids.
     */
    protected void addPermissions() {
        // Double quotes mark labels that contain an apostrophe. SQLite reads them as string
        // literals because no column has that name.
        database.execSQL("INSERT INTO permissions VALUES (1, 'perm_admin_config', \"Autoriser l'accès à la configuration\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (2, 'perm_admin_clients', 'Autoriser la création/modification/archivage de contact', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (3, 'perm_admin_articles', \"Autoriser la création/modification d'articles\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (4, 'perm_modifier_ligne', \"Forcer la modification du libellé de l'article\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (5, 'perm_ajouter_commentaire_ligne', \"Forcer l'ajout d'un commentaire sur la ligne article\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (6, 'perm_modifier_prix_ligne', \"Forcer la modification du prix unitaire de l'article\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (7, 'perm_modifer_tva_ligne', \"Forcer la modification du taux de TVA de l'article\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (8, 'perm_remiser_ligne', 'Autoriser la saisie de remises', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (9, 'perm_enregistrer_retour', \"Autoriser le retour d'articles depuis un ticket de caisse\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (10, 'perm_enregistrer_retour_libre', \"Autoriser le retour d'articles libre'\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (11, 'perm_enregistrer_retour_degrade', 'Autoriser le retour en mode dégradé (avec ou sans ticket de caisse)', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (12, 'perm_enregistrer_retour_hors_delai', \"Autoriser l'acceptation d'un retour hors délai\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (13, 'perm_retour_montant_max', 'Montant maximum autorisé pour un retour', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (14, 'perm_retour_difference_montant_max', 'Montant maximum autorisé pour un remboursement', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (15, 'perm_remboursement_reglement', 'Autoriser le remboursement', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (16, 'perm_depasser_montant_max_remboursement', 'Dépasser le montant maximum autorisé pour un remboursement', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (17, 'use_mode_non_autorise_remboursement', 'Utiliser un mode de règlement non autorisé pour un remboursement', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (18, 'perm_mise_en_attente_vente', \"Autoriser la mise en attente d'une vente\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (19, 'perm_reduire_qte_ligne_vente', \"Autoriser la diminution d'une quantité d'article\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (20, 'perm_supprimer_ligne_vente', \"Autoriser la suppression d'une ligne\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (21, 'perm_supprimer_ticket', \"Autoriser l'abandon d'une vente\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (22, 'perm_edit_vendeur_ligne_vente', \"Autoriser l'assignation d'une ligne de vente à un vendeur\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (23, 'perm_nostock_forcer_vente', \"Autoriser la vente d'article en rupture de stock\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (24, 'perm_edit_current_bdp', \"Autoriser la modification d'un bon de préparation envoyé\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (25, 'perm_annulation_reglement', \"Autoriser l'annulation d'un règlement\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (26, 'perm_impression_duplicata', \"Autoriser l'impression d'un duplicata\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (27, 'perm_vente_montant_max', 'Montant maximum autorisé pour une vente', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (28, 'perm_depasser_montant_max_reglement', 'Dépasser le montant maximum autorisé pour un mode de paiement', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (29, 'use_mode_non_autorise_rendu_monnaie', 'Utiliser un mode de règlement non autorisé pour un rendu monnaie', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (30, 'perm_caisse_gestion', \"Autoriser l'ouverture et la fermeture de la caisse\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (31, 'perm_ouvrir_tiroir_caisse', \"Autoriser l'ouverture du tiroir caisse en dehors des usages systèmes\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (32, 'perm_visualiser_montants_caisse', 'Autoriser la visualisation des montants détenus en caisse', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (33, 'perm_consulte_historique_operation_caisse', \"Autoriser la consultation de l'historique des opérations de caisse\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (34, 'perm_correction_operation_caisse', \"Autoriser la correction d'une opération de caisse\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (35, 'perm_caisse_apport_externe', \"Autoriser l'apport de fonds externes\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (36, 'perm_caisse_apport_transfert_caisse', \"Autoriser l'apport de fonds depuis une autre caisse\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (37, 'perm_caisse_apport_retrait_bancaire', \"Autoriser l'apport de fonds depuis la banque\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (38, 'perm_caisse_prelevement_transfert_caisse', 'Autoriser le prélèvement de fonds vers une autre caisse', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (39, 'perm_caisse_prelevement_remise_bancaire', 'Autoriser le prélèvement de fonds vers la banque', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (40, 'perm_caisse_prelevement_achat', 'Autoriser le prélèvement de fonds pour un achat', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (41, 'perm_caisse_prelevement_externe', 'Autoriser le prélèvement de fonds externes', 'desc')");
        // The numbering jumps from 41 to 45; ids 42 to 44 are not inserted. migration110 later
        // adds id 60.
        database.execSQL("INSERT INTO permissions VALUES (45, 'perm_statistiques_ca', \"Autoriser la visualisation des statistiques du chiffre d'affaires\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (46, 'perm_statistiques_marges', 'Autoriser la visualisation des statistiques sur les marges', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (47, 'perm_acces_catalogue', \"Autoriser l'accès au catalogue\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (48, 'perm_acces_annuaire_clients', \"Autoriser l'accès à l'annuaire clients\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (49, 'perm_acces_operation_caisse', \"Autoriser l'accès aux opérations de caisse\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (50, 'perm_historique_ventes', \"Autoriser l'accès à l'historique des ventes\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (51, 'perm_acces_creances_clients', \"Autoriser l'accès aux créances clients\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (52, 'perm_acces_etat_stocks', \"Autoriser l'accès à l'état des stocks\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (53, 'perm_acces_inventaire', \"Autoriser l'accès à l'inventaire\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (54, 'perm_statistiques_ventes', \"Autoriser l'accès aux statistiques\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (55, 'perm_acces_sauvegardes', \"Autoriser l'accès aux sauvegardes\", 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (56, 'perm_degrade_use_avoir_client', 'Utilisation des avoirs clients en mode dégradé', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (57, 'perm_modification_password', 'Autoriser la modification du mot de passe', 'desc')");
        database.execSQL("INSERT INTO permissions VALUES (58, 'perm_modification_avatar', \"Autoriser la modification de l'avatar\", 'desc')");
        // Every row stores 'desc' as its description.
        database.execSQL("INSERT INTO permissions VALUES (59, 'perm_intervenir_superviseur', 'Intervenir en tant que superviseur', 'desc')");
    }


    /**
     * Adds input and print flags to characteristics and makes the marketing links unique per
     * (document, effect).
     */
    protected void migration65() {
        addColumnIfNotExists("caracs", "force_saisie", "INTEGER");

        // A raw ALTER with no declared type. It throws if imprime exists; existing rows get 0.
        database.execSQL("ALTER TABLE caracs ADD COLUMN imprime DEFAULT 0;");


        // Each call first deletes duplicate (document, effect) pairs and then builds the unique
        // index. See addUniqueCoupleConstraint for the index names.
        addUniqueCoupleConstraint("am_ventes", "id_vente", "id_am_effet");
        addUniqueCoupleConstraint("am_devis", "id_devis", "id_am_effet");
        addUniqueCoupleConstraint("am_commandes", "id_commande", "id_am_effet");
        addUniqueCoupleConstraint("am_blcs", "id_blc", "id_am_effet");

        database.setVersion(VERSION_65);
    }

    /**
     * Adds a global customisation flag to characteristics. Existing rows get 0.
     */
    protected void migration64() {
        database.execSQL("ALTER TABLE caracs ADD COLUMN personnalisation_globale INTEGER DEFAULT 0;");
        database.setVersion(VERSION_64);
    }

    /**
     * Widens the uniqueness of article tariffs from (tariff, article) to (tariff, article,
     * quantity), so that one tariff can carry several quantity prices.
     */
    protected void migration63() {
        // Deletes rows that duplicate all three columns, keeping the lowest rowid of each group.
        // The three-column index could not be created otherwise.
        database.execSQL("DELETE FROM articles_tarifs WHERE rowid NOT IN (SELECT min(rowid) FROM articles_tarifs GROUP BY id_tarif, id_article, qte )");
        // Built before the old index is dropped, so uniqueness is never unenforced inside the
        // transaction.
        database.execSQL("CREATE UNIQUE INDEX unik_couple_article_tarif_qte_index ON articles_tarifs(id_tarif, id_article, qte)");
        // Removes the two-column index from migration13. It has no IF EXISTS, so that index must
        // be present.
        database.execSQL("DROP INDEX unik_couple_article_tarif_index");

        database.setVersion(VERSION_63);
    }

    /**
     * Rebuilds article effect associations without the contexte and declenchement columns, then
     * adds marketing flags.
     */
    protected void migration62() {
        //Correction de la table articles_effets_associes
        database.execSQL("ALTER TABLE articles_effets_associes RENAME TO articles_effets_associes_old");
        // Only three columns survive. Any data stored in contexte or declenchement is lost.
        database.execSQL("CREATE TABLE articles_effets_associes ("
                + "id_article_effet_associe INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id_article INTEGER,"
                + "id_article_effet INTEGER);");
        // Copies ids and links unchanged.
        database.execSQL("INSERT INTO articles_effets_associes (id_article_effet_associe,id_article,id_article_effet) "
                + "SELECT id_article_effet_associe,id_article,id_article_effet FROM articles_effets_associes_old;");
        // Removes the renamed copy once the data is in the new table.
        database.execSQL("DROP TABLE articles_effets_associes_old");


        // Adds non-concurrence to marketing campaigns and an actif flag to their document link
        // tables.
        addColumnIfNotExists("animations_marketing", "non_concurrence", "TEXT");
        addColumnIfNotExists("am_ventes", "actif", "INTEGER");
        addColumnIfNotExists("am_commandes", "actif", "INTEGER");
        addColumnIfNotExists("am_devis", "actif", "INTEGER");
        addColumnIfNotExists("am_blcs", "actif", "INTEGER");

        database.setVersion(VERSION_62);
    }

    /**
     * Adds promo code storage to sales and orders and creates the tables for promo codes and
     * coupons.
     */
    protected void migration61() {
        addColumnIfNotExists("ventes", "am_codes", "TEXT");
        addColumnIfNotExists("commandes", "am_codes", "TEXT");

        // Each code has a use counter and a limit.
        database.execSQL("CREATE TABLE am_conditions_types_codes ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " id_am_condition INTEGER, "
                + "code_promo TEXT, "
                + "nb_utilisations INTEGER, "
                + "limite INTEGER"
                + ")");
        database.execSQL("CREATE TABLE am_conditions_types_coupons ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " id_am_condition INTEGER, "
                + "code TEXT "
                + ")");
        database.setVersion(VERSION_61);
    }


    /**
     * Adds a third barcode column to articles and a table for further barcodes.
     */
    protected void migration60() {
        addColumnIfNotExists("articles", "code_barre3", "TEXT");
        // IF NOT EXISTS makes a repeat of this CREATE harmless, whereas migration86 and
        // migration79 assume the table exists.
        database.execSQL("CREATE TABLE IF NOT EXISTS articles_codebarres_supp (id INTEGER PRIMARY KEY AUTOINCREMENT, id_article INTEGER, code_barre TEXT)");

        database.setVersion(VERSION_60);
    }

    /**
     * Creates marketing lists and their contents. Contents refer to campaigns through a TEXT
     * id_am.
     */
    protected void migration59() {
        database.execSQL("CREATE TABLE am_listes ( "
                + "id_am_liste INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " lib_am_liste TEXT, "
                + "date_creation INTEGER, "
                + "id_user_creation TEXT, "
                + "actif INTEGER, "
                + "archive INTEGER"
                + ")");

        database.execSQL("CREATE TABLE am_listes_contenu ( "
                + "id_am_liste_contenu INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " id_am_liste INTEGER, "
                + "id_am TEXT"
                + ")");

        database.setVersion(VERSION_59);
    }

    /**
     * Creates a per-client counter keyed by client ref and a per-article quantity condition keyed
     * by article ref.
     */
    protected void migration58() {
        database.execSQL("CREATE TABLE am_conditions_types_clients_compteur_individuel_ref_interne ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " id_am_condition INTEGER, "
                + "ref_interne_client TEXT, "
                + "compteur INTEGER, "
                + "limite INTEGER"
                + ")");

        // Built on a table that was just created and is empty, so no duplicates can exist yet.
        database.execSQL("CREATE UNIQUE INDEX unik_couple_index_id_am_condition_client ON am_conditions_types_clients_compteur_individuel_ref_interne(id_am_condition, ref_interne_client)");

        database.execSQL("CREATE TABLE am_conditions_types_articles_ref_interne ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " id_am_condition INTEGER, "
                + "ref_interne_article TEXT, "
                + "qte_min INTEGER, "
                + "qte_max INTEGER"
                + ")");

        database.setVersion(VERSION_58);
    }

    /**
     * Adds a degraded-mode flag and an action log to sales, delivery notes, orders and quotes.
     */
    protected void migration57() {
        addColumnIfNotExists("ventes", "is_degrade", "INTEGER");
        addColumnIfNotExists("ventes", "details_actions_lmb", "TEXT");
        addColumnIfNotExists("blcs", "is_degrade", "INTEGER");
        addColumnIfNotExists("blcs", "details_actions_lmb", "TEXT");
        addColumnIfNotExists("commandes", "is_degrade", "INTEGER");
        addColumnIfNotExists("commandes", "details_actions_lmb", "TEXT");
        addColumnIfNotExists("devis", "is_degrade", "INTEGER");
        addColumnIfNotExists("devis", "details_actions_lmb", "TEXT");

        database.setVersion(VERSION_57);
    }

    /**
     * Optionally creates a test table, then makes article pieces unique per (article, piece) and
     * indexes the ESB reception queue by status.
     */
    protected void migration56() {
        // The table is created only when DebugHolder.AF.isMyTablette() returns true; otherwise the
        // step skips straight to the deduplication.
        if (DebugHolder.AF.isMyTablette()) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'tests_kpi' ('id' INTEGER PRIMARY KEY, 'value' TEXT)");
        }
        // Keeps the lowest rowid of each (id_article, id_piece) pair, so that the unique index on
        // the next line can be built.
        database.execSQL("DELETE FROM articles_pieces WHERE rowid NOT IN (SELECT min(rowid) FROM articles_pieces GROUP BY id_article, id_piece)");
        database.execSQL("CREATE UNIQUE INDEX unik_couple_index_id_article_piece ON articles_pieces(id_article, id_piece)");
        // esb_reception_queue must exist; migration48 creates it.
        database.execSQL("CREATE INDEX esb_reception_statut ON esb_reception_queue(statut)");

        database.setVersion(VERSION_56);
    }

    /**
     * Adds a single per-seller permission column. migration66 later drops it when it rebuilds
     * vendeurs.
     */
    protected void migration55() {
        addColumnIfNotExists("vendeurs", "perm_degrade_use_avoir_client", "INTEGER");

        database.setVersion(VERSION_55);
    }

    /**
     * Same pattern, for viewing till amounts.
     */
    protected void migration54() {
        addColumnIfNotExists("vendeurs", "perm_visualiser_montants_caisse", "INTEGER");

        database.setVersion(VERSION_54);
    }

    /**
     * Makes loyalty accounts unique per (client, programme).
     */
    protected void migration53() {
        // Keeps the first-inserted account of each pair and deletes the others before indexing.
        database.execSQL("DELETE FROM fidelite_comptes WHERE rowid NOT IN (SELECT min(rowid) FROM fidelite_comptes GROUP BY id_client, id_fid_programme )");
        database.execSQL("CREATE UNIQUE INDEX unik_couple_index_id_client_compte ON fidelite_comptes(id_client, id_fid_programme)");

        database.setVersion(VERSION_53);
    }

    /**
     * Raw ALTERs, so pieces must not already have uuid_lm or statut.
     */
    protected void migration52() {
        database.execSQL("ALTER TABLE pieces ADD COLUMN uuid_lm TEXT");
        database.execSQL("ALTER TABLE pieces ADD COLUMN statut TEXT");

        database.setVersion(VERSION_52);
    }

    /**
     * Drops both EDI queues. They must exist, since neither DROP has IF EXISTS.
     */
    protected void migration51() {
        database.execSQL("DROP TABLE edi_messages_envoie_queue");
        database.execSQL("DROP TABLE edi_messages_recu_queue");

        database.setVersion(VERSION_51);
    }

    /**
     * Adds two seller permissions as raw columns. migration66 later moves permissions to their own
     * table.
     */
    protected void migration50() {
        database.execSQL("ALTER TABLE vendeurs ADD COLUMN use_mode_non_autorise_remboursement INTEGER");
        database.execSQL("ALTER TABLE vendeurs ADD COLUMN use_mode_non_autorise_rendu_monnaie INTEGER");

        database.setVersion(VERSION_50);
    }

    /**
     * Adds a uuid to article photos.
     */
    protected void migration49() {
        database.execSQL("ALTER TABLE articles_photos ADD COLUMN uuid_lm TEXT");

        database.setVersion(VERSION_49);
    }

    /**
     * Makes favourites unique per article, adds uuids, and creates the ESB queues with plain
     * integer keys.
     */
    protected void migration48() {
        // No deduplication comes first, so duplicate favourite article ids already in the table
        // make this CREATE throw.
        database.execSQL("CREATE UNIQUE INDEX unik_index_id_article_favoris ON articles_favoris(id_article)");
        database.execSQL("ALTER TABLE tiroir_caisses_controles ADD COLUMN uuid_lm TEXT");
        database.execSQL("ALTER TABLE inventaires ADD COLUMN uuid_lm TEXT");

        // The id here is a plain INTEGER PRIMARY KEY. migration94GL and migration99 later rebuild
        // these tables with AUTOINCREMENT.
        database.execSQL("CREATE TABLE 'esb_reception_queue'"
                + " (" +
                "'id' INTEGER PRIMARY KEY,"
                + "'ref_msg_type' TEXT,"
                + "'id_objet_lmb' TEXT,"
                + "'message' TEXT,"
                + "'date_creation' TEXT,"
                + "'date_traitement' TEXT,"
                + "'statut' INTEGER"
                + ")");
        database.execSQL("CREATE TABLE 'esb_emission_queue'"
                + " ('id' INTEGER PRIMARY KEY,"
                + "'ref_msg_type' TEXT,"
                + "'id_objet_rc' INTEGER,"
                + "'message' TEXT,"
                + "'date_creation' TEXT,"
                + "'date_envoi' TEXT"
                + ")");

        database.setVersion(VERSION_48);
    }

    /**
     * Creates receipt print templates. The template JSON column is declared REAL.
     */
    private void migration47() {
        // No IF NOT EXISTS: the table must not exist yet.
        database.execSQL("CREATE TABLE 'impression_tickets_modeles'"
                + " ('id_impression_ticket_modele' INTEGER PRIMARY KEY,"
                + " 'ref_impression_ticket_modele' TEXT,"
                + " 'lib' TEXT,"
                + " 'ref_impression_ticket_modele_type' INTEGER,"
                + " 'json_modele' REAL,"
                + " 'actif' INTEGER,"
                + " 'favori' INTEGER,"
                + " 'systeme' INTEGER"
                + ")");

        database.setVersion(VERSION_47);
    }

    /**
     * Adds extra info to payment modes and payment types.
     */
    private void migration46() {
        addColumnIfNotExists("reglements_modes", "infos_supp", "TEXT");
        addColumnIfNotExists("reglements_types", "infos_supp", "TEXT");

        database.setVersion(VERSION_46);
    }

    /**
     * No deduplication comes first, so duplicate (order, characteristic) pairs make the CREATE
     * throw.
     */
    private void migration45() {
        database.execSQL("CREATE UNIQUE INDEX couple_unik_index_commandes_carac ON commandes_caracs(id_commande, id_carac)");
        database.setVersion(VERSION_45);
    }

    /**
     * Drops and recreates client credit notes with a uuid-based layout. Existing credit notes are
     * lost.
     */
    private void migration44() {
        // Needs the table to exist, since the DROP has no IF EXISTS.
        database.execSQL("DROP TABLE clients_avoirs");
        database.execSQL("CREATE TABLE 'clients_avoirs'"
                + " ('id_client_avoir' INTEGER PRIMARY KEY,"
                + " 'uuid_lm' TEXT,"
                + " 'date_creation' TEXT,"
                + " 'id_client' INTEGER,"
                + " 'montant' REAL,"
                + " 'code_avoir' TEXT,"
                + " 'date_expiration' TEXT,"
                + " 'date_burn',"
                + " 'creation_uuid_reglement' TEXT,"
                + " 'usage_uuid_reglement' TEXT"
                + ")");

        database.setVersion(VERSION_44);
    }

    /**
     * Adds the sales-screen quantity edit flag to articles.
     */
    protected void migration43() {
        addColumnIfNotExists("articles", "ve_edit_qte", "INTEGER");

        database.setVersion(VERSION_43);
    }

    /**
     * Adds extra info to drawer controls, a table from migration27.
     */
    protected void migration42() {
        addColumnIfNotExists("tiroir_caisses_controles", "infos_supp", "TEXT");

        database.setVersion(VERSION_42);
    }

    /**
     * Creates the composition rule tables that list allowed articles and allowed categories per
     * rule block.
     */
    protected void migration41() {
        database.execSQL("CREATE TABLE 'articles_compositions_listes_articles'"
                + " ('id' INTEGER PRIMARY KEY,"
                + "'id_article_composition_regle' INTEGER,"
                + "'id_article_composition_bloc' INTEGER,"
                + "'id_article' INTEGER"
                + ")");

        database.execSQL("CREATE TABLE 'articles_compositions_listes_art_categs'"
                + " ('id' INTEGER PRIMARY KEY,"
                + "'id_article_composition_regle' INTEGER,"
                + "'id_article_composition_bloc' INTEGER,"
                + "'id_art_categ' INTEGER"
                + ")");

        database.setVersion(VERSION_41);
    }

    /**
     * Creates the object lock table. Each lock records the object type and uuid, the system that
     * holds it, and a timestamp.
     */
    protected void migration40() {
        database.execSQL("CREATE TABLE 'locked_object'('id' INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "'objet_type' TEXT,"
                + " 'uuid_objet' TEXT,"
                + " 'uuid_system' TEXT, "
                + "'timestamp' INTEGER)");

        database.setVersion(VERSION_40);
    }

    /**
     * Creates cash-drawer deposit and withdrawal tables, each only if missing, and adds seven
     * seller permissions. It calls no setVersion, so the stored version stays at 38 until
     * migration40 stamps 40.
     */
    private void migration39() {
        // Each of the four tables has its own existence check, so files that already hold some of
        // them still get the missing ones.
        if (!DatabaseMaster.tableExists(database, "tiroir_caisses_apports")) {

            database.execSQL("CREATE TABLE 'tiroir_caisses_apports'"
                    + " ('id_tiroir_caisse_apport' INTEGER PRIMARY KEY,"
                    + " 'uuid_tiroir_caisse_apport' TEXT,"
                    + " 'apport_type' TEXT,"
                    + " 'apport_infos' TEXT,"
                    + " 'id_user' INTEGER,"
                    + " 'date' TEXT,"
                    + " 'commentaire' TEXT"
                    + ")");
        }

        // The content tables hold one amount per payment type and currency for each deposit.
        if (!DatabaseMaster.tableExists(database, "tiroir_caisses_apports_contenu")) {
            database.execSQL("CREATE TABLE 'tiroir_caisses_apports_contenu'"
                    + " ('id_tiroir_caisse_apport_contenu' INTEGER PRIMARY KEY,"
                    + " 'id_tiroir_caisse_apport' INTEGER,"
                    + " 'id_reglement_type' INTEGER,"
                    + " 'montant' REAL," +
                    " 'id_devise' INTEGER," +
                    " 'infos_supp' TEXT" +
                    ")");
        }

        if (!DatabaseMaster.tableExists(database, "tiroir_caisses_prelevements")) {
            database.execSQL("CREATE TABLE 'tiroir_caisses_prelevements'"
                    + " ('id_tiroir_caisse_prelevement' INTEGER PRIMARY KEY,"
                    + " 'uuid_tiroir_caisse_prelevement' TEXT,"
                    + " 'prelevement_type' TEXT,"
                    + " 'prelevement_infos' TEXT,"
                    + " 'id_user' INTEGER,"
                    + " 'date' TEXT,"
                    + " 'commentaire' TEXT"
                    + ")");
        }

        if (!DatabaseMaster.tableExists(database, "tiroir_caisses_prelevements_contenu")) {
            database.execSQL("CREATE TABLE 'tiroir_caisses_prelevements_contenu'"
                    + " ('id_tiroir_caisse_prelevement_contenu' INTEGER PRIMARY KEY,"
                    + " 'id_tiroir_caisse_prelevement' INTEGER,"
                    + " 'id_reglement_type' INTEGER,"
                    + " 'montant' REAL," +
                    " 'id_devise' INTEGER," +
                    " 'infos_supp' TEXT" +
                    ")");
        }

        //Sur la table vendeurs
        addColumnIfNotExists("vendeurs", "perm_caisse_apport_externe", "INTEGER");
        // Adds the remaining deposit and withdrawal permissions. Each call is skipped when the
        // column already exists.
        addColumnIfNotExists("vendeurs", "perm_caisse_apport_transfert_caisse", "INTEGER");
        addColumnIfNotExists("vendeurs", "perm_caisse_apport_retrait_bancaire", "INTEGER");
        addColumnIfNotExists("vendeurs", "perm_caisse_prelevement_transfert_caisse", "INTEGER");
        addColumnIfNotExists("vendeurs", "perm_caisse_prelevement_remise_bancaire", "INTEGER");
        addColumnIfNotExists("vendeurs", "perm_caisse_prelevement_achat", "INTEGER");
        addColumnIfNotExists("vendeurs", "perm_caisse_prelevement_externe", "INTEGER");
    }

    /**
     * Adds a uuid to preparation slips and creates the licence features table with its default
     * values.
     */
    private void migration38() {
        addColumnIfNotExists("bons_preparations", "uuid", "TEXT");
        // Creates the table and fills it. It throws if licences_fonctionnalites already exists.
        addLicencesFonctionnalites();
        database.setVersion(VERSION_38);
    }

    /**
     * Creates the licence features table and inserts fixed rows with explicit ids. The UNIQUE on
     * the ref makes a duplicate ref throw.
     */
    private void addLicencesFonctionnalites() {
        // ref_licence_fonctionnalite is UNIQUE, so features are looked up by their dotted ref, not
        // by id.
        database.execSQL("CREATE TABLE 'licences_fonctionnalites' ("
                + "'id_licence_fonctionnalite' INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "'ref_licence_fonctionnalite' TEXT UNIQUE, "
                + "'valeur' INTEGER, "
                + "'description' TEXT, "
                + "'date_last_maj' TEXT"
                + ")");
        // "id_licence_fonctionnalite", "ref_licence_fonctionnalite", "valeur", "description", "date_last_maj"
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (1, 'vente.mise_en_attente', 0, 'Mise en attente du panier', '')");
        // Id 2 is skipped; the ids run 1 and 3 to 80. Inside a description, two single quotes
        // stand for one apostrophe, as in 'd''abandon'.
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (3, 'vente.produit_offert', 0, 'Fonction \"Produit offert\"', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (4, 'vente.code_remise', 0, 'Gestion des codes remises', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (5, 'vente.motifs_abandon', 0, 'Gestion des motifs d''abandon de vente', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (6, 'vente.transfert_panier', 0, 'Transfert de panier vers une autre caisse', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (7, 'ticket.demat_mail', 0, 'Envoi d''un ticket de caisse dématérialisé par email', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (8, 'ticket.sans_prix', 0, 'Impression d''un ticket de caisse sans prix', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (9, 'ticket.personnalisation', 0, 'Personnalisation du ticket de caisse', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (10, 'retour.depuis_ticket', 0, 'Gestion des retours de produit à partir d''un ticket', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (11, 'retour.controle', 0, 'Contrôle de sécurité lors d''un retour', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (12, 'retour.motifs', 0, 'Gestion des motifs de retour produit', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (13, 'encaissement.licence', 1, 'encaissement.licence', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (14, 'encaissement.multi_devise', 0, 'Encaissement Multi-devises', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (15, 'paiement.securite_minmax', 0, 'Montants Min et Max par mode de paiement', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (16, 'paiement.remboursement_initial', 0, 'Modes de remboursement selon mode de paiement initial', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (17, 'marketing.fidelite', 0, 'Gestion d''un programme de fidélité standard', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (18, 'marketing.fidelite_personnalise', 0, 'Gestion d''un programme de fidélité personnalisé', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (19, 'marketing.am', 0, 'Application des animations marketing', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (20, 'marketing.am_avancee', 0, 'Application des animations marketing avancées', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (21, 'catalogue.article_inconnu', 0, 'Gestion des articles inconnus', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (22, 'catalogue.caracs', 0, 'Gestion des caractéristiques', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (23, 'catalogue.declinaisons', 0, 'Gestion des déclinaisons', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (24, 'catalogue.personnalisation', 0, 'Gestion des options de personnalisation', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (25, 'catalogue.compo_simples', 0, 'Gestion des compositions simples', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (26, 'catalogue.compo_avancees', 0, 'Gestion des compositions avancées', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (27, 'catalogue.effets_liaisons', 0, 'Gestion des articles liés et effets', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (28, 'catalogue.tracabilite', 0, 'Gestion de la traçabilité (Numéro de série ou lot)', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (29, 'catalogue.epc_rfid', 0, 'Gestion des EPC / Lecture RFid', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (30, 'catalogue.pj', 0, 'Gestion des fichiers attachés', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (31, 'catalogue.avis_clients', 0, 'Consultation des avis clients', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (32, 'tarif.prix_avances_poids', 0, 'Gestion des poids-prix', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (33, 'tarif.multi_tarifs', 0, 'Gestion multi-tarifs', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (34, 'tarifs.promotions', 0, 'Gestion des prix promotionnels', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (35, 'tarifs.achat', 1, 'Gestion du prix d''achat', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (36, 'stock.gestion_stock', 0, 'Gestion du stock', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (37, 'stock.date_reappro', 0, 'Consultation de la date de prochain arrivage', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (38, 'stock.ajustement_stock', 0, 'Ajustement de stock', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (39, 'stock.gestion_inventaires', 0, 'Gestion des inventaires', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (40, 'clients.categories', 0, 'Gestion des catégories de clients', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (41, 'clients.optin', 0, 'Gestion de l''optin', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (42, 'clients.caracs', 0, 'Gestion des caractéristiques clients', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (43, 'clients.aide_saisie', 0, 'Aide à la saisie des adresses', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (44, 'vendeur.nombre_max', 1, 'Nombre de vendeurs', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (45, 'vendeur.auth_badge', 0, 'Authentification par badge Rfid', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (46, 'vendeur.deconnexion_auto', 0, 'Déconnexion automatique', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (47, 'vendeur.assignation', 0, 'Affectation d''une vente à un vendeur', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (48, 'vendeur.assignation_lignes', 0, 'Affectation d''une ligne de vente à un vendeur', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (49, 'vendeur.permissions_simples', 0, 'Gestion des permissions simples', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (50, 'vendeur.permissions_avancees', 0, 'Gestion des permissions avancées', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (51, 'vendeur.historique_actions', 0, 'Historique des actions sensibles des vendeurs', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (52, 'stats.details', 0, 'Marge, CA détaillé', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (53, 'stats.comparaison', 0, 'Comparaison période précédente', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (54, 'stats.objectifs', 0, 'Objectifs : CA, Marge', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (55, 'stats.mobile_rapport', 0, 'Rapport sur smartphone', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (56, 'stats.requeteur_vente', 0, 'Requêteur des ventes sur BO', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (57, 'stats.export_compta', 0, 'Export en comptabilité', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (58, 'caisse.ouverture_fermeture', 0, 'Ouverture / Cloture de caisse', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (59, 'caisse.gestion_avancee_controle', 0, 'Contrôle de caisse', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (60, 'encaissement.tpe', 0, 'Liaison à un terminal de paiement', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (61, 'materiel.imprimante_cheque', 0, 'Imprimante à chèque', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (62, 'materiel.afficheur_client', 0, 'Afficheur client', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (63, 'materiel.afficheur_message', 0, 'Personnalisation du message sur l''afficheur client', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (64, 'materiel.balance', 0, 'Balance', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (65, 'materiel.scanner_rfid_panier', 0, 'RFid : Utilisation d''un scanner RFid de panier', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (66, 'materiel.portique_rfid', 0, 'RFid : Ouverture des portiques de sécurité', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (67, 'materiel.supervision_centrale', 0, 'Supervision centralisée du matériel', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (68, 'devis.gestion_devis_enregistrement', 0, 'Enregistrement d''un devis client', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (69, 'cdc.gestion_cdc_enregistrement', 0, 'Enregistrement d''une commande client', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (70, 'cdc.click_n_collect_livraison', 0, 'Livraison d''une commande en Click & Collect', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (71, 'si.ext_catalogue', 0, 'Base de données catalogue externe', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (72, 'si.ext_clients', 0, 'Base de données client externe', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (73, 'si.ext_controle_retour', 0, 'Contrôle du retour de produit externe', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (74, 'si.ext_fidelite', 0, 'Programme de fidélité externe', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (75, 'si.ext_users', 0, 'Base de données des utilisateurs externe', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (76, 'si.ext_sso', 0, 'Authentification par SSO', '')");
        // The limit.* rows store counts in valeur, here 100, 100, 100 and 2500, while most other
        // rows store 0 or 1.
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (77, 'limit.nb_articles', 100, 'Limitation du nombre d''articles en catalogue', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (78, 'limit.nb_clients', 100, 'Limitation du nombre de clients', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (79, 'limit.nb_ventes_mois', 100, 'Limitation du nombre de ventes / mois', '')");
        database.execSQL("INSERT INTO licences_fonctionnalites VALUES (80, 'limit.nb_ventes_total', 2500, 'Limitation du nombre de ventes', '')");


    }

    /**
     * Creates an outgoing message queue, replaces a singular-named valuations table with the
     * plural one, and seeds default units when it is empty.
     */
    private void migration37() {
        database.execSQL("CREATE TABLE 'cse_messages_envoie_queue' (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "class_path TEXT," +
                "body TEXT," +
                "etat INTEGER," +
                "date_create TEXT," +
                "date_envoi TEXT" +
                ")");
        // Drops the old singular table name if present. The plural table created next is a
        // different table.
        database.execSQL("DROP TABLE IF EXISTS articles_valorisation");
        // IF NOT EXISTS keeps an existing plural table and its rows. The count check below then
        // decides whether seeding is needed.
        database.execSQL("CREATE TABLE IF NOT EXISTS articles_valorisations(" +
                "id_valorisation INTEGER PRIMARY KEY AUTOINCREMENT," +
                " ref_valorisation TEXT," +
                " groupe TEXT," +
                " lib TEXT," +
                " libs TEXT," +
                "  abrev TEXT," +
                " defaut_qte_nb_decimales INTEGER," +
                " ordre INT," +
                " actif INTEGER," +
                " systeme INTEGER)");

        // Seeds only an empty table. queryNumEntries returns the row count, so one existing row is
        // enough to skip all eleven inserts.
        if (DatabaseUtils.queryNumEntries(database, "articles_valorisations") <= 0) {
            //INSERT Basiques
            database.execSQL("INSERT INTO articles_valorisations VALUES (1, 'unite', 'Quantité', 'Unité', 'Unit', 'pce', 0, 1, 1, 1)");
            // The rows follow the column order: ref, group, label, plural, short form, default
            // decimals, display order, active, system. Kilogramme has 3 default decimals.
            database.execSQL("INSERT INTO articles_valorisations VALUES (2, 'gramme', 'Poids', 'Gramme', 'Grammes', 'Gr.', 0, 2, 1, 1)");
            database.execSQL("INSERT INTO articles_valorisations VALUES (3, 'kilogramme', 'Poids', 'Kilogramme', 'Kilogrammes', 'Kg.', 3, 3, 1, 1)");
            database.execSQL("INSERT INTO articles_valorisations VALUES (4, 'tonne', 'Poids', 'Tonne', 'Tonnes', 'T.', 1, 4, 1, 1)");
            database.execSQL("INSERT INTO articles_valorisations VALUES (5, 'heure', 'Temps', 'Heure', 'Heures', 'H.', 0, 5, 1, 1)");
            database.execSQL("INSERT INTO articles_valorisations VALUES (6, 'jour', 'Temps', 'Jour', 'Jours', 'J.', 0, 6, 1, 1)");
            database.execSQL("INSERT INTO articles_valorisations VALUES (7, 'annee', 'Temps', 'Année', 'Ann', 'An', 0, 7, 1, 1)");
            database.execSQL("INSERT INTO articles_valorisations VALUES (8, 'metre_lineaire', 'Longueur', 'Mètre linéaire', 'M', 'Ml', 2, 8, 1, 1)");
            database.execSQL("INSERT INTO articles_valorisations VALUES (9, 'metre_carre', 'Surface', 'Mètre carré', 'M', 'm²', 2, 9, 1, 1)");
            database.execSQL("INSERT INTO articles_valorisations VALUES (10, 'metre_cube', 'Volume', 'Métre cube', 'M', 'm³', 2, 10, 1, 1)");
            database.execSQL("INSERT INTO articles_valorisations VALUES (11, 'litre', 'Volume', 'Litre', 'Litres', 'L.', 1, 11, 1, 1)");
        }

        database.setVersion(VERSION_37);
    }

    /**
     * Moves customisation characteristics out of articles_caracs, then adds uuid, status and
     * status details to preparation slip lines.
     */
    private void migration36() {
        // Must run before anything reads caracs.personnalisable, because the rebuild inside drops
        // that column.
        personnalisation();
        addColumnIfNotExists("bons_preparations_contenu", "uuid_lm_doc_contenu", "TEXT");
        addColumnIfNotExists("bons_preparations_contenu", "statut", "TEXT");
        addColumnIfNotExists("bons_preparations_contenu", "details_statut", "TEXT");

        database.setVersion(VERSION_36);
    }

    /**
     * Déplace les caractéristiques de personnalisation vers articles_option_personnalisation_vente_caracs.
     */
    private void personnalisation() {
        // Runs before the rebuild because it needs the personnalisable column, which the rebuild
        // drops. Only characteristics used for articles are relabelled.
        database.execSQL("UPDATE caracs SET usage = 'option_personnalisation_vente'" +
                " WHERE usage = 'article' AND personnalisable = 1");

        // The table is rebuilt through a rename and copy, which here drops the personnalisable
        // column and keeps the others.
        database.execSQL("ALTER TABLE caracs RENAME TO caracs_old");
        database.execSQL("CREATE TABLE caracs ("
                + "id_carac INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "lib TEXT,"
                + "type TEXT,"
                + "unit TEXT,"
                + "usage TEXT,"
                + "defaut_declinaison INTEGER,"
                + "ref_carac TEXT,"
                + "parametre TEXT,"
                + "ref_erp TEXT,"
                + "saisie_obligatoire INTEGER,"
                + "uuid_lm TEXT)");
        // Ids are copied explicitly, so articles_caracs rows still point at the same
        // characteristics.
        database.execSQL("INSERT INTO caracs (id_carac, lib, type, unit, usage, defaut_declinaison, ref_carac, parametre, ref_erp, saisie_obligatoire, uuid_lm)"
                + " SELECT caracs_old.id_carac, caracs_old.lib, caracs_old.type, caracs_old.unit, caracs_old.usage, caracs_old.defaut_declinaison, caracs_old.ref_carac, caracs_old.parametre, caracs_old.ref_erp,"
                + " caracs_old.saisie_obligatoire, caracs_old.uuid_lm FROM caracs_old");
        // Dropped once the copy is complete.
        database.execSQL("DROP TABLE caracs_old");

        // IF NOT EXISTS lets a pre-existing table stay, but the unique index below still needs its
        // rows to be unique per (article, characteristic).
        database.execSQL("CREATE TABLE IF NOT EXISTS articles_option_personnalisation_vente_caracs("
                + "id_article INT,"
                + "id_carac INT,"
                + "valeur TEXT,"
                + "ordre TEXT)");

        // articles_caracs has been unique on (id_carac, id_article) since migration13, so the copy
        // below cannot break this index.
        database.execSQL("CREATE UNIQUE INDEX couple_unik_index_carac_articles_personnalisation ON articles_option_personnalisation_vente_caracs(id_article, id_carac)");


        // Copies each customisation value with ordre set to 1. The join relies on the usage
        // relabelled at the top of this method.
        database.execSQL("INSERT INTO articles_option_personnalisation_vente_caracs (id_article, id_carac, valeur, ordre) "
                + " SELECT ac.id_article, ac.id_carac, ac.valeur, 1"
                + " FROM articles_caracs as ac"
                + " JOIN caracs as c ON c.id_carac = ac.id_carac WHERE c.usage = 'option_personnalisation_vente'");
        // Deletes the same rows from articles_caracs only after they were copied, so the values
        // live in exactly one table.
        database.execSQL("DELETE FROM  articles_caracs WHERE id_article_carac in ("
                + " SELECT ac.id_article_carac "
                + " FROM articles_caracs as ac"
                + " JOIN caracs as c ON c.id_carac = ac.id_carac"
                + " WHERE c.usage = 'option_personnalisation_vente'"
                + ")");
    }

    /**
     * Adds source key and id to preparation slips, both nullable.
     */
    private void migration35() {
        addColumnIfNotExists("bons_preparations", "source_key", "TEXT");
        addColumnIfNotExists("bons_preparations", "source_id", "INT");
        database.setVersion(VERSION_35);
    }

    /**
     * No schema change; it only stamps 34.
     */
    protected void migration34() {
        database.setVersion(VERSION_34);
    }

    /**
     * Adds the three consent columns to clients through addOptin.
     */
    private void migration33() {
        addOptin();
        database.setVersion(VERSION_33);
    }

    /**
     * Uses the three-argument helper, so existing clients read NULL for each consent flag.
     */
    private void addOptin() {
        addColumnIfNotExists("clients", "optin_entreprise", "INT");
        addColumnIfNotExists("clients", "optin_partenaires", "INT");
        addColumnIfNotExists("clients", "optout", "INT");
    }

    /**
     * Adds unique indexes on stocks and article links, then drops the declination group members
     * table.
     */
    private void migration32() {
        addIndexPart4();
        // Needs the table to exist, since the DROP has no IF EXISTS.
        database.execSQL("DROP TABLE articles_groupes_declinaisons_membres");
        database.setVersion(VERSION_32);
    }

    /**
     * Each unique index is preceded by a DELETE that keeps the lowest rowid per key. Without it,
     * existing duplicates would make the CREATE throw.
     */
    private void addIndexPart4() {
        // Indexes STOCKS
        database.execSQL("DELETE FROM stocks_articles WHERE rowid NOT IN (SELECT min(rowid) FROM stocks_articles GROUP BY id_stock, id_article )");
        // Example: two rows with stock 1 and article 5 collapse to the one inserted first.
        database.execSQL("CREATE UNIQUE INDEX couple_unik_index_stocks_articles ON stocks_articles(id_stock, id_article)");
        database.execSQL("DELETE FROM stocks_articles_sn WHERE rowid NOT IN ( SELECT min(rowid) FROM stocks_articles_sn GROUP BY id_stock, id_article, numero_serie  )");
        database.execSQL("CREATE UNIQUE INDEX couple_unik_index_stocks_articles_sn ON stocks_articles_sn(id_stock, id_article, numero_serie)");
        // Index ARTICLES LIAISONS
        database.execSQL("DELETE FROM articles_liaisons WHERE rowid NOT IN ( SELECT min(rowid) FROM articles_liaisons GROUP BY id_article, id_article2, id_article_liaison_type  )");
        // The key is (article, linked article, link type), so the same pair can still be linked
        // under different types.
        database.execSQL("CREATE UNIQUE INDEX couple_unik_index_articles_liaisons ON articles_liaisons(id_article, id_article2, id_article_liaison_type)");
    }

    /**
     * Adds a comment to preparation lines and the permission to edit a sent preparation slip.
     */
    private void migration31() {
        // Ajout du champ commentaire pour les préparations
        addColumnIfNotExists("bons_preparations_contenu", "commentaire", "TEXT");
        // ajout de la permission
        addColumnIfNotExists("vendeurs", "perm_edit_current_bdp", "INTEGER");

        // The vendeurs column added here is later dropped by migration66's rebuild.
        database.setVersion(VERSION_31);
    }

    /**
     * Rebuilds impressions with an AUTOINCREMENT id and a BIGINT print number.
     */
    private void migration30() {
        //Migration impression
        database.execSQL("ALTER TABLE impressions RENAME TO impressions_old");
        // The column order has to match the old table, because the copy below uses SELECT *.
        database.execSQL("CREATE TABLE IF NOT EXISTS impressions("
                + "id_impression INTEGER PRIMARY KEY AUTOINCREMENT," +
                "date TEXT," +
                "type_objet TEXT," +
                "id_objet TEXT," +
                "id_vendeur INT," +
                "duplicata INT," +
                "type_impression TEXT," +
                "nb_impression INT," +
                "norme TEXT," +
                "imprime TEXT," +
                "numero_impression BIGINT)");
        // Copies by position. The old table must have exactly these eleven columns in this order,
        // or the INSERT throws or shifts values.
        database.execSQL("INSERT INTO impressions SELECT * FROM impressions_old");
        database.execSQL("DROP TABLE impressions_old");

        database.setVersion(VERSION_30);
    }


    /**
     * Makes received EDI messages unique by message id and creates the sequence number table.
     */
    private void migration29() {

        //Suppression des doublons
        database.execSQL("DELETE FROM edi_messages_recu_queue WHERE rowid NOT IN (SELECT min(rowid) FROM edi_messages_recu_queue GROUP BY id_message )");
        // The DELETE above kept only the first row per id_message, so the unique index can be
        // built.
        database.execSQL("CREATE UNIQUE INDEX unik_id_message_lmbmessage ON edi_messages_recu_queue(id_message)");

        // Sequence numbers are stored per (object, object id) together with their date.
        database.execSQL("CREATE TABLE spec_gl_xretail_sequences ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "date TEXT,"
                + "object TEXT,"
                + "id_object INTEGER,"
                + "sequence_number INTEGER"
                + ")");

        database.setVersion(VERSION_29);
    }

    /**
     * Raw ALTER: montant_devise must not exist yet on drawer contents.
     */
    private void migration28() {
        database.execSQL("ALTER TABLE tiroir_caisses_contenu ADD COLUMN montant_devise REAL");

        database.setVersion(VERSION_28);
    }

    /**
     * Creates the drawer controls table and adds a source reference to drawer moves.
     */
    private void migration27() {
        database.execSQL("CREATE TABLE tiroir_caisses_controles("
                + "id_tiroir_caisse_controle INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id_tiroir_caisse INTEGER,"
                + "id_user INTEGER,"
                + "date_controle TEXT,"
                + "commentaire TEXT,"
                + "type_controle TEXT,"
                + "detail_theorique TEXT, "
                + "detail_controle TEXT"
                + ")");

        // Raw ALTERs, so both columns must be new.
        database.execSQL("ALTER TABLE tiroir_caisses_moves ADD COLUMN source_type TEXT");
        database.execSQL("ALTER TABLE tiroir_caisses_moves ADD COLUMN source_id TEXT");

        database.setVersion(VERSION_27);
    }

    /**
     * Adds info and uuid to drawer moves and two permissions to sellers.
     */
    private void migration26() {
        addColumnIfNotExists("tiroir_caisses_moves", "info_supp", "TEXT");
        addColumnIfNotExists("tiroir_caisses_moves", "uuid_lm", "TEXT");

        addColumnIfNotExists("vendeurs", "perm_consulte_historique_operation_caisse", "INTEGER");
        addColumnIfNotExists("vendeurs", "perm_correction_operation_caisse", "INTEGER");

        database.setVersion(VERSION_26);
    }

    /**
     * Renames ids_reglements_modes to liste_reglements_modes by rebuilding the table through a
     * temporary copy.
     */
    private void migration25() {
        // The temporary table has the new column name. The copy below maps the old column to it.
        database.execSQL("CREATE TABLE 'caisses_terminaux_modes_ouverture_tmp'"
                + " ('id_terminal_caisse_mode_ouverture' INTEGER PRIMARY KEY,"
                + " 'lib' TEXT,"
                + " 'abrev' TEXT,"
                + " 'description' TEXT,"
                + " 'actif' INTEGER,"
                + " 'liste_reglements_modes' TEXT"
                + ")");

        //Copie des valeurs
        database.execSQL("INSERT INTO caisses_terminaux_modes_ouverture_tmp"
                + " (id_terminal_caisse_mode_ouverture, lib, abrev, description, actif, liste_reglements_modes)"
                + " SELECT id_terminal_caisse_mode_ouverture, lib, abrev, description, actif, ids_reglements_modes FROM caisses_terminaux_modes_ouverture");

        //Drop Ancienne table
        database.execSQL("DROP TABLE caisses_terminaux_modes_ouverture");
        //Rename Nouvelle table
        database.execSQL("ALTER TABLE caisses_terminaux_modes_ouverture_tmp RENAME TO caisses_terminaux_modes_ouverture");

        // Stamped after the swap. The rename needs the original table gone, which the DROP above
        // ensures.
        database.setVersion(VERSION_25);
    }

    /**
     * Delegates the terminal-till changes to DBTerminalCaisseMigration.migrate1 on the same
     * handle, inside this transaction.
     */
    protected void migration24() {
        // Anything that call throws reaches migrate()'s catch and rolls the pass back.
        DBTerminalCaisseMigration.migrate1(database);
        database.setVersion(VERSION_24);
    }

    /**
     * Adds an internal ref to sale abandon reasons.
     */
    private void migration23() {
        addColumnIfNotExists("ventes_motifs_abandon", "ref_interne", "TEXT");

        database.setVersion(VERSION_23);
    }

    /**
     * Adds a cap and an application rule to discount codes and fills existing codes.
     */
    private void migration22() {
        database.execSQL("ALTER TABLE ventes_codes_remises ADD COLUMN plafond REAL");
        database.execSQL("ALTER TABLE ventes_codes_remises ADD COLUMN regle_application TEXT");
        // Existing codes get a cap of 100 and the rule 'CASCADE'. New rows get no default from the
        // schema.
        database.execSQL("UPDATE ventes_codes_remises set plafond = 100");
        database.execSQL("UPDATE ventes_codes_remises set regle_application = 'CASCADE'");

        database.setVersion(VERSION_22);
    }

    /**
     * Creates three marketing condition tables and flags seven-character articles starting with
     * 400 as unknown, price-editable articles.
     */
    private void migration21() {
        ajoutTableAMCondition();
        // Example: reference1 '4001234' matches (prefix 400, length 7), while '40012345' does not.
        // This UPDATE needs the ve_edit_* columns from migration17 and a must_be_edited column.
        database.execSQL("UPDATE articles SET ve_edit_lib=0, ve_edit_description = 0, ve_edit_tva = 0, ve_article_inconnu = 1, ve_edit_prix = 1, must_be_edited = 1 WHERE reference1 LIKE '400%' AND LENGTH(reference1) = 7");
        database.setVersion(VERSION_21);
    }

    /**
     * Creates the article, category and brand tables for grouped marketing conditions. Each row
     * carries quantity bounds, a minimum amount and a quantity.
     */
    private void ajoutTableAMCondition() {
        database.execSQL("CREATE TABLE am_conditions_types_ensemble_articles( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " id_am_condition INTEGER, "
                + "id_groupe INTEGER, "
                + "id_article INTEGER, "
                + "qte_min REAL, "
                + "qte_max REAL, "
                + "amt_min REAL, "
                + "qte REAL"
                + ")");

        database.execSQL("CREATE TABLE am_conditions_types_ensemble_categories( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " id_am_condition INTEGER, "
                + "id_groupe INTEGER, "
                + "id_categorie INTEGER, "
                + "qte_min REAL, "
                + "qte_max REAL, "
                + "amt_min REAL, "
                + "qte REAL"
                + ")");

        database.execSQL("CREATE TABLE am_conditions_types_ensemble_marques( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " id_am_condition INTEGER, "
                + "id_groupe INTEGER, "
                + "id_marque INTEGER, "
                + "qte_min REAL, "
                + "qte_max REAL, "
                + "amt_min REAL, "
                + "qte REAL"
                + ")");
    }

    /**
     * Adds six seller permissions, registers the seller event type, creates the seller history
     * table and the opening modes table, and adds an action type.
     */
    private void migration20() {
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_vente_montant_max' REAL");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_reduire_qte_ligne_vente' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_supprimer_ligne_vente' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_intervenir_superviseur' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_depasser_montant_max_reglement' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_depasser_montant_max_remboursement' INTEGER");

        // Inserts event type 3 with an explicit id, so that id must be free in
        // historique__events_types.
        database.execSQL("INSERT INTO 'historique__events_types' ('id_histo_event_type', 'ref_histo_event_type', 'lib', 'tag_lib', 'lifetime', 'min_lifetime', 'max_lifetime', 'actif')"
                + " VALUES "
                + " (3, 'VENDEUR', 'vendeur', 'VENDEUR', 24, 24, 48, 0)");

        // Stores one row per seller action, with an optional supervising seller and JSON params.
        database.execSQL("CREATE TABLE 'historique_vendeur'"
                + " ('id_histo' INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " 'date' DATE,"
                + " 'id_user' INTEGER," //Vendeur
                + " 'id_histo_event_type' INTEGER,"
                + " 'id_histo_event_action' INTEGER,"
                + " 'id_superviseur' INTEGER,"
                + " 'params' TEXT"
                + ")");

        // This first layout uses ids_reglements_modes. migration25 renames the column.
        database.execSQL("CREATE TABLE 'caisses_terminaux_modes_ouverture'"
                + " ('id_terminal_caisse_mode_ouverture' INTEGER PRIMARY KEY,"
                + " 'lib' TEXT,"
                + " 'abrev' TEXT,"
                + " 'description' TEXT,"
                + " 'actif' INTEGER,"
                + " 'ids_reglements_modes' TEXT"
                + ")");

        // caisse_controles must exist; migration83 later drops it.
        database.execSQL("ALTER TABLE 'caisse_controles' ADD COLUMN 'id_terminal_caisse_mode_ouverture' INTEGER");

        // The id comes from the table's own key, and ref, label and tag all hold the same text.
        database.execSQL("INSERT INTO 'historique__events_actions' ('ref_histo_event_action', 'lib', 'tag_lib') VALUES ('INTERVENTION_SUPERVISEUR', 'INTERVENTION_SUPERVISEUR', 'INTERVENTION_SUPERVISEUR')");

        database.setVersion(VERSION_20);
    }

    /**
     * Rebuilds the marketing condition tables with quantity ranges, then tries to add the article
     * sales rules.
     */
    private void migration19() {
        // Runs first and throws on failure, which rolls the pass back; the try below applies only
        // to addArticleRegle.
        refactoAM();

        try {
            // When migration17 has already added ve_edit_lib, the first ALTER inside throws. The
            // catch lets the step still stamp 19, and the UPDATEs in that method do not run again.
            addArticleRegle();
        } catch (Exception e) {
            // colonnes déjà ajoutées par migration17
        }

        // Reached whether or not addArticleRegle threw.
        database.setVersion(VERSION_19);
    }

    /**
     * Rebuilds five marketing condition tables so that each has an AUTOINCREMENT id and a
     * qte_min/qte_max range in place of a single quantity.
     */
    private void refactoAM() {
        // All five are renamed first so the new tables can use the original names. None of the
        // *_old names may exist.
        database.execSQL("ALTER TABLE 'am_conditions_types_articles' RENAME TO 'am_conditions_types_articles_old'");
        database.execSQL("ALTER TABLE 'am_conditions_types_categ_article' RENAME TO 'am_conditions_types_categ_article_old'");
        database.execSQL("ALTER TABLE 'am_conditions_types_marques' RENAME TO 'am_conditions_types_marques_old'");
        database.execSQL("ALTER TABLE 'am_conditions_types_article_carac' RENAME TO 'am_conditions_types_article_carac_old'");
        database.execSQL("ALTER TABLE 'am_conditions_types_article_promo' RENAME TO 'am_conditions_types_article_promo_old'");

        // The new tables use FLOAT or REAL bounds. In SQLite both give REAL affinity.
        database.execSQL("CREATE TABLE 'am_conditions_types_articles'\n"
                + " (  id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  id_am_condition INTEGER,"
                + "  id_article INTEGER,"
                + "  qte_min FLOAT ,"
                + "  qte_max FLOAT   )");

        // Maps the old qte to qte_min and sets qte_max to 1000000. Example: old qte 2 gives the
        // range 2 to 1000000. New ids are generated, not copied.
        database.execSQL("INSERT INTO 'am_conditions_types_articles'\n"
                + " (  id_am_condition ,  id_article ,  qte_min,  qte_max  ) "
                + "SELECT  id_am_condition ,  id_article ,  qte,  1000000  "
                + "FROM am_conditions_types_articles_old");

        database.execSQL("CREATE TABLE 'am_conditions_types_marques'"
                + "  (  id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  id_am_condition INTEGER,"
                + "  id_marque INTEGER,"
                + "  qte_min REAL ,"
                + "  qte_max REAL   )");

        database.execSQL("INSERT INTO 'am_conditions_types_marques'\n"
                + " (  id_am_condition ,  id_marque ,  qte_min,  qte_max  ) "
                + "SELECT  id_am_condition ,  id_marque ,  qte,  1000000  "
                + "FROM am_conditions_types_marques_old");

        database.execSQL("CREATE TABLE 'am_conditions_types_categ_article'"
                + "  (  id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  id_am_condition INTEGER,"
                + "  id_categ_article INTEGER,"
                + "  qte_min REAL ,"
                + "  qte_max REAL   )");

        database.execSQL("INSERT INTO 'am_conditions_types_categ_article'\n"
                + " (  id_am_condition ,  id_categ_article ,  qte_min,  qte_max  ) "
                + "SELECT  id_am_condition ,  id_categ_article ,  qte,  1000000  "
                + "FROM am_conditions_types_categ_article_old");

        database.execSQL("CREATE TABLE 'am_conditions_types_article_carac'"
                + "  (  id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  id_am_condition INTEGER,"
                + "  id_carac INTEGER,"
                + "  value TEXT,"
                + "  qte_min REAL ,"
                + "  qte_max REAL   )");

        // Characteristic and promotion conditions had no quantity, so their range starts at 0.
        database.execSQL("INSERT INTO 'am_conditions_types_article_carac'\n"
                + " (  id_am_condition ,  id_carac ,  value ,  qte_min,  qte_max  ) "
                + "SELECT  id_am_condition ,  id_carac ,  value ,  0 ,  1000000  "
                + "FROM am_conditions_types_article_carac_old");

        database.execSQL("CREATE TABLE 'am_conditions_types_article_promo'"
                + "  (  id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  id_am_condition INTEGER,"
                + "  id_tarif_promotion INTEGER,"
                + "  qte_min REAL ,"
                + "  qte_max REAL   )");

        // Same mapping for promotions: qte_min 0, qte_max 1000000.
        database.execSQL("INSERT INTO 'am_conditions_types_article_promo'\n"
                + " (  id_am_condition ,  id_tarif_promotion ,  qte_min,  qte_max  ) "
                + "SELECT  id_am_condition ,  id_tarif_promotion ,  0,  1000000  "
                + "FROM am_conditions_types_article_promo_old");

        // The five old tables are dropped only after all five copies have succeeded.
        database.execSQL("DROP TABLE am_conditions_types_articles_old");
        database.execSQL("DROP TABLE am_conditions_types_categ_article_old");
        database.execSQL("DROP TABLE am_conditions_types_marques_old");
        database.execSQL("DROP TABLE am_conditions_types_article_carac_old");
        database.execSQL("DROP TABLE am_conditions_types_article_promo_old");
    }

    /**
     * Adds indexes on characteristics and sale lines through addIndexPart3.
     */
    protected void migration18() {
        addIndexPart3();
        database.setVersion(VERSION_18);
    }

    /**
     * IF NOT EXISTS on each index makes the step safe to repeat. caracs.personnalisable must exist
     * at this version; migration36 later drops it.
     */
    private void addIndexPart3() {
        database.execSQL("CREATE INDEX IF NOT EXISTS index_article_carac_id_article ON articles_caracs(id_article)");
        database.execSQL("CREATE INDEX IF NOT EXISTS articles_caracs_id_carac_index ON articles_caracs(id_carac)");
        database.execSQL("CREATE INDEX IF NOT EXISTS caracs_id_carac_index ON caracs(id_carac)");
        database.execSQL("CREATE INDEX IF NOT EXISTS caracs_personnalisable_index ON caracs(personnalisable)");
        database.execSQL("CREATE INDEX IF NOT EXISTS index_vente_contenu_id_vente ON ventes_contenu(id_vente)");
    }

    /**
     * Adds the sales-screen edit rules to articles. migration19 tries the same call and relies on
     * it failing.
     */
    protected void migration17() {
        addArticleRegle();
        database.setVersion(VERSION_17);
    }

    /**
     * Raw ALTERs, so ve_edit_lib existing already makes the first one throw and skips the rest,
     * UPDATEs included.
     */
    private void addArticleRegle() {
        database.execSQL("ALTER TABLE articles ADD COLUMN ve_edit_lib INTEGER");
        database.execSQL("ALTER TABLE articles ADD COLUMN ve_edit_description INTEGER");
        database.execSQL("ALTER TABLE articles ADD COLUMN ve_edit_prix INTEGER");
        database.execSQL("ALTER TABLE articles ADD COLUMN ve_edit_tva INTEGER");
        database.execSQL("ALTER TABLE articles ADD COLUMN ve_article_inconnu INTEGER");
        // Sets every existing article to 0 on all five flags. Only new rows are left at NULL.
        database.execSQL("UPDATE articles SET ve_edit_lib = 0");
        database.execSQL("UPDATE articles SET ve_edit_description = 0");
        database.execSQL("UPDATE articles SET ve_edit_prix = 0");
        database.execSQL("UPDATE articles SET ve_edit_tva = 0");
        database.execSQL("UPDATE articles SET ve_article_inconnu = 0");
    }

    /**
     * Adds an internal ref to sellers.
     */
    protected void migration16() {
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN ref_interne TEXT");
        database.setVersion(VERSION_16);
    }

    protected void migration15() {
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_impression_duplicata' INTEGER");
        database.setVersion(VERSION_15);
    }

    /**
     * Adds return details to sale lines and about fifteen seller permission columns.
     */
    protected void migration14() {
        database.execSQL("ALTER TABLE ventes_contenu ADD COLUMN details_retour TEXT");
        addPermissionsVendeur();
        database.setVersion(VERSION_14);
    }

    /**
     * Raw ALTERs, so every column must be new. migration66 later drops them when it rebuilds
     * vendeurs.
     */
    private void addPermissionsVendeur() {
        //RETOURS
        //perm_enregistrer_retour déjà présent dans le modèle de données
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_ajouter_commentaire_ligne' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_modifer_tva_ligne' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_enregistrer_retour_libre' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_enregistrer_retour_degrade' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_enregistrer_retour_hors_delai' INTEGER");

        //VENTES
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_mise_en_attente_vente' INTEGER");

        //CAISSE
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_caisse_ajout_especes' INTEGER");
        // The cash and withdrawal permissions are added next to each other.
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_caisse_prelevement_especes' INTEGER");

        //MENU PRINCIPAL
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_acces_catalogue' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_acces_annuaire_clients' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_acces_operation_caisse' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_acces_creances_clients' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_acces_etat_stocks' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_acces_inventaire' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_acces_sauvegardes' INTEGER");

        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_modification_password' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_modification_avatar' INTEGER");
    }

    /**
     * Removes duplicate join rows, adds unique indexes on them, and indexes article uuid and
     * barcode.
     */
    protected void migration13() {
        changeStructureJointure();
        addIndexPart2();

        database.setVersion(VERSION_13);
    }

    /**
     * For each join table, duplicates are deleted keeping the lowest rowid per key, then a unique
     * index locks the key.
     */
    private void changeStructureJointure() {
        //Suppression des doublons
        database.execSQL("DELETE FROM articles_tarifs WHERE rowid NOT IN (SELECT min(rowid) FROM articles_tarifs GROUP BY id_tarif, id_article )");
        // migration63 later replaces this index with one that also includes qte.
        database.execSQL("CREATE UNIQUE INDEX unik_couple_article_tarif_index ON articles_tarifs(id_tarif, id_article)");
        database.execSQL("DELETE FROM articles_caracs WHERE rowid NOT IN (SELECT min(rowid) FROM articles_caracs GROUP BY id_carac, id_article )");
        database.execSQL("CREATE UNIQUE INDEX unik_couple_article_carac_index ON articles_caracs(id_carac, id_article)");
        // Removes all non-principal category links first. An article then keeps only its principal
        // category link or links.
        database.execSQL("DELETE FROM articles_categories WHERE principal = '0'");
        // Among the remaining links, keeps one per (category, article).
        database.execSQL("DELETE FROM articles_categories WHERE rowid NOT IN (SELECT min(rowid) FROM articles_categories GROUP BY id_catalogue_categorie, id_article )");
        database.execSQL("CREATE UNIQUE INDEX unik_couple_article_categorie_index ON articles_categories(id_catalogue_categorie, id_article)");
    }

    /**
     * Plain CREATE INDEX without IF NOT EXISTS, so both names must be free.
     */
    private void addIndexPart2() {
        database.execSQL("CREATE INDEX uuid_lm_index ON articles(uuid_lm)");
        database.execSQL("CREATE INDEX code_barre_lmb_index ON articles(code_barre_lmb)");
    }

    /**
     * Adds cancelled payments columns to sales, delivery notes and orders.
     */
    protected void migration12() {
        reglementsAnnules();
        database.setVersion(VERSION_12);
    }

    /**
     * Each call skips a column that already exists, so this helper is safe to repeat.
     */
    private void reglementsAnnules() {
        addColumnIfNotExists("ventes", "reglements_annules", "TEXT");
        addColumnIfNotExists("blcs", "reglements_annules", "TEXT");
        addColumnIfNotExists("commandes", "reglements_annules", "TEXT");
    }

    /**
     * Raw ALTER adding the seller to till moves.
     */
    protected void migration11() {
        database.execSQL("ALTER TABLE caisse_mouvements ADD COLUMN id_vendeur INTEGER");
        database.setVersion(VERSION_11);
    }

    /**
     * Raw ALTER adding extra info to sale lines.
     */
    protected void migration10() {
        database.execSQL("ALTER TABLE ventes_contenu ADD COLUMN infos_supp TEXT");
        database.setVersion(VERSION_10);
    }

    /**
     * Adds an order column to payment modes and fills it.
     */
    protected void migration9() {
        reglementModesOrdre();
        database.setVersion(VERSION_9);
    }

    /**
     * If ordre already exists, the ALTER throws and the catch also skips the UPDATE, so existing
     * orders are left alone.
     */
    protected void reglementModesOrdre() {
        try {
            // The column name is single-quoted; SQLite accepts a quoted identifier in this
            // position.
            database.execSQL("ALTER TABLE reglements_modes ADD COLUMN 'ordre' INTEGER");
            // Example: payment mode id 4 with no ordre gets ordre 4, so the initial display order
            // follows the ids.
            database.execSQL("UPDATE reglements_modes SET ordre = id_reglement_mode WHERE ordre IS NULL");
        } catch (Exception e) {
            // colonne déjà présente
        }
    }

    /**
     * Raw ALTER adding the promotion id to promotional tariffs.
     */
    protected void migration8() {
        database.execSQL("ALTER TABLE articles_tarifs_promo ADD COLUMN 'id_tarif_promotion' INTEGER");
        database.setVersion(VERSION_8);
    }


    /**
     * Adds sequence numbers, marketing application flags and seller login records, plus a loyalty
     * number on sales.
     */
    protected void migration7() {
        // The tables it alters include historique_tiroir_caisse_ouverture, which migration3
        // creates.
        manageSequenceNumber();
        amEffectApplication();
        vendeurLogins();
        database.execSQL("ALTER TABLE ventes ADD COLUMN 'numero_fidelite' TEXT");
        database.setVersion(VERSION_7);
    }

    /**
     * Moves fast-login badges out of vendeurs into a vendeurs_logins table with the type 'nfc'.
     */
    private void vendeurLogins() {
        // IF NOT EXISTS lets an existing table stay; the copy below then appends rows to it.
        database.execSQL("CREATE TABLE IF NOT EXISTS 'vendeurs_logins' "
                + "('id_vendeur_login' INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "'id_vendeur' INTEGER, "
                + "'identifiant' TEXT, "
                + "'ref_vendeur_login_type' TEXT, "
                + "'params' TEXT, "
                + "'actif' INTEGER)");

        // Only sellers with a non-NULL login_rapide get a row. Example: seller 12 with badge 'ABC'
        // gets (12, 'nfc', 'ABC').
        String req = "INSERT INTO vendeurs_logins "
                + "(id_vendeur, ref_vendeur_login_type, identifiant) "
                + "SELECT id_vendeur, 'nfc', login_rapide "
                + "FROM vendeurs WHERE login_rapide IS NOT NULL";
        database.execSQL(req);
        // Cleared only after the copy, so no badge is lost. migration66 later keeps the column in
        // its rebuild, but empty.
        database.execSQL("UPDATE vendeurs SET login_rapide = NULL");
    }

    /**
     * Adds an applied flag to the marketing links of sales, orders, delivery notes and quotes.
     */
    private void amEffectApplication() {
        database.execSQL("ALTER TABLE am_ventes ADD COLUMN 'applied' INTEGER");
        database.execSQL("ALTER TABLE am_commandes ADD COLUMN 'applied' INTEGER");
        database.execSQL("ALTER TABLE am_blcs ADD COLUMN 'applied' INTEGER");
        database.execSQL("ALTER TABLE am_devis ADD COLUMN 'applied' INTEGER");
    }

    /**
     * Adds sequence_number to drawer openings, till controls and till moves.
     */
    private void manageSequenceNumber() {
        database.execSQL("ALTER TABLE 'historique_tiroir_caisse_ouverture' ADD COLUMN 'sequence_number' INTEGER");
        database.execSQL("ALTER TABLE 'caisse_controles' ADD COLUMN 'sequence_number' INTEGER");
        database.execSQL("ALTER TABLE 'caisse_mouvements' ADD COLUMN 'sequence_number' INTEGER");
    }


    /**
     * Raw ALTER adding the move type to till moves.
     */
    protected void migration6() {

        database.execSQL("ALTER TABLE caisse_mouvements ADD COLUMN 'caisse_mouvement_type' TEXT");
        database.setVersion(VERSION_6);
    }

    /**
     * Adds marketing conditions on payment method and card type, updates the country data, and
     * creates return reasons.
     */
    protected void migration5() {
        amConditionOnReglements();

        // Delegates the country ISO changes to DBPaysIsoMigrations.migrate inside this
        // transaction.
        DBPaysIsoMigrations.migrate(database);


        ventesMotifsRetour();
        database.setVersion(VERSION_5);
    }


    /**
     * Creates the two condition tables, one keyed by payment type id and one by card type text.
     */
    private void amConditionOnReglements() {
        database.execSQL("CREATE TABLE 'am_conditions_types_payment_method'"
                + "  ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'id_am_condition' INTEGER, 'id_reglement_type' INTEGER)");

        database.execSQL("CREATE TABLE 'am_conditions_types_card_type'"
                + "  ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'id_am_condition' INTEGER, 'payment_card_type' TEXT)");
    }

    /**
     * Creates return reasons, links sales to a reason, and adds two return limits to sellers.
     */
    private void ventesMotifsRetour() {
        database.execSQL("CREATE TABLE IF NOT EXISTS 'ventes_motifs_retour' "
                + "('id_vente_motif_retour' INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "'uuid_lm' TEXT, "
                + "'lib' TEXT, "
                + "'systeme' INTEGER, "
                + "'actif' INTEGER)");

        // Raw ALTERs, so these columns must be new on ventes and vendeurs.
        database.execSQL("ALTER TABLE 'ventes' ADD COLUMN 'id_vente_motif_retour' INTEGER");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_retour_montant_max' REAL");
        database.execSQL("ALTER TABLE 'vendeurs' ADD COLUMN 'perm_retour_difference_montant_max' REAL");
    }

    /**
     * Adds the first set of lookup indexes through addIndex.
     */
    protected void migration4() {
        addIndex();
        database.setVersion(VERSION_4);
    }

    /**
     * Plain CREATE INDEX statements, so each index name must be free. Later steps add more indexes
     * with IF NOT EXISTS.
     */
    private void addIndex() {
        //Index ARTICLES_TARIFS
        database.execSQL("CREATE INDEX id_article_index ON articles_tarifs(id_article)");

        //Index ARTICLES
        database.execSQL("CREATE INDEX statut_declinaison_index ON articles(statut_declinaison)");
        // Single-column indexes on article status, system flag and first barcode.
        database.execSQL("CREATE INDEX statut_dispo_index ON articles(statut_dispo)");
        database.execSQL("CREATE INDEX systeme_index ON articles(systeme)");
        database.execSQL("CREATE INDEX code_barre1_index ON articles(code_barre1)");

        //Index CATALOGUE_CATEGORIES;
        database.execSQL("CREATE INDEX arbre_gauche_index ON catalogue_categories(arbre_gauche)");
        database.execSQL("CREATE INDEX arbre_droit_index ON catalogue_categories(arbre_droit)");
        database.execSQL("CREATE INDEX actif_index ON catalogue_categories(actif)");
        database.execSQL("CREATE INDEX profondeur_index ON catalogue_categories(profondeur)");

        //ARTICLES_CATEGORIES
        database.execSQL("CREATE INDEX id_article_index_2 ON articles_categories(id_article)");
        database.execSQL("CREATE INDEX articles_categories_index ON articles_categories(id_catalogue_categorie)");
        database.execSQL("CREATE INDEX principal_index ON articles_categories(principal)");

    }

    /**
     * Creates the tables for marketing groups, drawer opening reasons, article effects, abandon
     * reasons and the seller action journal. Most statements carry no IF NOT EXISTS.
     */
    protected void migration3() {
        animationMarketingEvo1();
        devMotifTiroirCaisse();
        articlesEffets();
        venteAbandon();
        userActions();
        database.setVersion(VERSION_3);
    }

    /**
     * Creates opening reasons and their history, and grants every existing seller the
     * drawer-opening permission.
     */
    private void devMotifTiroirCaisse() {
        //DEV Motif tiroir Caisse Ouverture
        database.execSQL("CREATE TABLE 'tiroir_caisse_motifs_ouverture'"
                + " ('id_motif_ouverture_caisse' INTEGER PRIMARY KEY,"
                + " 'ref_motif_ouverture_caisse' TEXT,"
                + " 'lib' TEXT,"
                + " 'ordre' INTEGER,"
                + " 'actif' INTEGER,"
                + " 'systeme' INTEGER)");
        //DEV Histo tiroir Caisse Ouverture
        database.execSQL("CREATE TABLE 'historique_tiroir_caisse_ouverture'"
                + " ('id' INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " 'date' DATE,"
                + " 'id_vendeur' INTEGER,"
                + " 'id_motif_ouverture_caisse' INTEGER,"
                + " 'details' TEXT"
                + ")");

        // Added with no default, so the UPDATE below sets it.
        database.execSQL("ALTER TABLE vendeurs ADD COLUMN perm_ouvrir_tiroir_caisse INTEGER");
        // Sets the flag to 1 for all sellers that exist at this point. Sellers created later start
        // at NULL.
        database.execSQL("UPDATE 'vendeurs' SET 'perm_ouvrir_tiroir_caisse' = 1");
    }

    /**
     * Adds effect groups and uuids to the marketing tables, and creates the counter and period
     * condition tables.
     */
    private void animationMarketingEvo1() {
        database.execSQL("CREATE TABLE 'am_effets_groupes' ("
                + "'id_am_effet_groupe' INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "'id_am' INTEGER, "
                + "'conditions_groupe' TEXT, "
                + "'ordre' INTEGER, "
                + "'uuid' TEXT)");

        // Raw ALTERs on am_effets, am_conditions and am_conditions_groupes, so these columns must
        // be new.
        database.execSQL("ALTER TABLE 'am_effets' ADD COLUMN 'id_am_effet_groupe' INTEGER");
        database.execSQL("ALTER TABLE 'am_effets' ADD COLUMN 'uuid' TEXT");
        database.execSQL("ALTER TABLE 'am_conditions' ADD COLUMN 'uuid' TEXT");
        database.execSQL("ALTER TABLE 'am_conditions_groupes' ADD COLUMN 'uuid' TEXT");

        /**
         * AM Condition compteur
         */
        database.execSQL("CREATE TABLE 'am_conditions_types_clients_compteur' "
                + " ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'id_am_condition' INTEGER, 'id_client' INTEGER, 'compteur' INTEGER)");

        database.execSQL("CREATE TABLE 'am_conditions_types_clients_compteur_ref_interne' "
                + " ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'id_am_condition' INTEGER, 'ref_interne_client' TEXT, 'compteur' INTEGER)");

        database.execSQL("CREATE TABLE 'am_conditions_types_am_compteur'"
                + "  ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'id_am_condition' INTEGER, 'compteur' INTEGER)");

        /**
         * AM Condition periode
         */
        database.execSQL("CREATE TABLE 'am_conditions_types_clients_periode'"
                + " ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'id_am_condition' INTEGER, 'id_client' INTEGER, 'date_debut' TEXT, 'date_fin' TEXT)");

        database.execSQL("CREATE TABLE 'am_conditions_types_clients_periode_ref_interne'"
                + " ('id' INTEGER PRIMARY KEY AUTOINCREMENT, 'id_am_condition' INTEGER, 'ref_interne' TEXT, 'date_debut' TEXT, 'date_fin' TEXT)");
    }

    /**
     * Creates article effects, their links to articles, their error log, and the effects applied
     * to sales.
     */
    private void articlesEffets() {
        //Articles Effets
        database.execSQL("CREATE TABLE 'articles_effets' ("
                + "'id_article_effet' INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "'lib' TEXT, "
                + "'effet_type' TEXT, "
                + "'params' TEXT, "
                + "'actif' INTEGER)");

        //Articles Effets Associes (entre ArticleEffet & Article)
        database.execSQL("CREATE TABLE 'articles_effets_associes' ("
                + "'id_article_effet_associe' INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "'id_article' INTEGER, "
                + "'id_article_effet' INTEGER, "
                + "'contexte' TEXT, "
                + "'declenchement' TEXT)");

        //Articles Effets Errors
        database.execSQL("CREATE TABLE 'articles_effets_errors' ("
                + "'id_article_effet_error' INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "'id_article_effet' INTEGER, "
                + "'date' TEXT, "
                + "'message' TEXT)");

        //Vente Effets
        database.execSQL("CREATE TABLE 'vente_effets' ("
                + "'id_vente_effet' INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "'id_vente' INTEGER, "
                + "'id_article_effet' INTEGER, "
                + "'id_vente_contenu' INTEGER, "
                + "'declenchement' TEXT, "
                + "'params' TEXT, "
                + "'statut' TEXT, "
                + "'details_statut' TEXT)");
    }

    /**
     * Creates sale abandon reasons and links each sale to one of them.
     */
    private void venteAbandon() {
        //Motifs Abandon
        database.execSQL("CREATE TABLE 'ventes_motifs_abandon'"
                + " ('id_vente_motif_abandon' INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " 'uuid_lm' TEXT,"
                + " 'lib' TEXT,"
                + " 'systeme' INTEGER,"
                + " 'actif' INTEGER"
                + ")");
        //Vente sous champ motif abandon
        database.execSQL("ALTER TABLE 'ventes' ADD COLUMN 'id_vente_motif_abandon' INTEGER");
    }

    /**
     * The column names are backtick-quoted, which SQLite accepts as identifier quoting.
     */
    private void userActions() {
        //"Journal" des intéractions vendeur
        database.execSQL("CREATE TABLE 'user_actions' ("
                + "'id' INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "`vendeur` TEXT,"
                + "`date` TEXT,"
                + "`action` TEXT,"
                + "`params` TEXT"
                + ")");
    }

    /**
     * First real step, run for versions 0 and 1. It normalises stock flags, adds currency columns,
     * and adds the order signature.
     */
    protected void migration2() {
        updateGestionStock();
        updateTableCaisseMouvs();
        updateTableCaisseControles();
        addSignatureValidation();
        database.setVersion(VERSION_2);
    }

    /**
     * Converts text booleans to integers. Example: 'true' becomes 1 and 'false' becomes 0; any
     * other value is left as it is.
     */
    private void updateGestionStock() {
        // Runs before the 'true' update. The order does not matter because the two WHERE clauses
        // never match the same row.
        database.execSQL("UPDATE articles SET gestion_stock = 0 WHERE gestion_stock = 'false'");
        database.execSQL("UPDATE articles SET gestion_stock = 1 WHERE gestion_stock = 'true'");
    }

    /**
     * Adds the amount in currency and the conversion rate to till moves.
     */
    private void updateTableCaisseMouvs() {
        database.execSQL("ALTER TABLE caisse_mouvements ADD COLUMN montant_devise REAL");
        database.execSQL("ALTER TABLE caisse_mouvements ADD COLUMN taux_conversion  REAL");
    }

    private void updateTableCaisseControles() {
        database.execSQL("ALTER TABLE caisse_controles ADD COLUMN id_devise INTEGER");
        database.execSQL("ALTER TABLE caisse_controles ADD COLUMN taux_conversion REAL");
    }

    /**
     * Raw ALTER: commandes must not already have signature_validation.
     */
    private void addSignatureValidation() {
        database.execSQL("ALTER TABLE commandes ADD COLUMN signature_validation TEXT");
    }

    //*****************************************************************************************//
    //**************************************  METHODS  ****************************************//

    //*****************************************************************************************//

    protected void addColumnIfNotExists(String table, String newColumn, String type, String def) {
        // Checks first and returns silently, so repeated runs are no-ops. The type and default are
        // concatenated into the SQL as they are.
        if (QueryExecutor.tableHasColumn(database, table, newColumn)) {
            return;
        }

        // Errors are logged and not rethrown, so a failed ALTER does not abort the pass and the
        // column stays absent.
        try {
            // Both null and blank defaults become the SQL literal '', so existing rows read an
            // empty string. Example: def "" gives DEFAULT ''.
            if (StringUtils.isBlank(def)) {
                def = "''";
            }
            // def is inserted as raw SQL, so it must already be a literal: "''", "1" or "-1".
            // Example: ("reglements", "id_caisse_tiroir", "INTEGER", "-1") gives existing rows -1.
            database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + newColumn + " " + type + " DEFAULT " + def);
        } catch (Exception e) {
            // The log line names table, column, type and default so that the failing statement can
            // be rebuilt from it.
            Log_Dev.sql.e(DBMigrationManager.class, "addColumnIfNotExists", table + " - " + newColumn + " - " + type + " - " + def);
            e.printStackTrace();
        }
    }

    /**
     * Same as the four-argument version, but without a DEFAULT clause, so existing rows read NULL.
     */
    protected void addColumnIfNotExists(String table, String newColumn, String type) {
        // The existence check comes first, so repeated steps do not reach the ALTER.
        if (QueryExecutor.tableHasColumn(database, table, newColumn)) {
            return;
        }

        try {
            // type is concatenated as is. An empty type is valid SQLite and gives a column with no
            // declared type.
            database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + newColumn + " " + type);
        } catch (Exception e) {
            // Failures are logged with their message and the pass goes on.
            e.printStackTrace();
            Log_Dev.sql.e(DBMigrationManager.class, "addColumnIfNotExists", e.getMessage());
        }
    }

    /**
     * Enforces uniqueness of (col1, col2) on an existing table by deleting duplicates, then
     * building the index.
     */
    protected void addUniqueCoupleConstraint(String table, String col1, String col2) {
        // Keeps the row with the lowest rowid in each (col1, col2) group. Without this, the unique
        // index would fail on existing duplicates.
        database.execSQL("DELETE FROM " + table + " WHERE rowid NOT IN (SELECT min(rowid) FROM " + table + " GROUP BY " + col1 + ", " + col2 + " )");
        // The name joins the two column names with no separator. Example: ("am_ventes",
        // "id_vente", "id_am_effet") gives unik_couple_index_id_venteid_am_effet. No IF NOT
        // EXISTS, so a second call with the same columns throws.
        database.execSQL("CREATE UNIQUE INDEX unik_couple_index_" + col1 + col2 + " ON " + table + "(" + col1 + ", " + col2 + ")");
    }

    /**
     * Renames order statuses in place. Statuses not listed keep their value.
     */
    protected void refactoStatutCommande() {
        // Example: 'annule' becomes 'annulee' and 'validee' becomes 'traitee'.
        database.execSQL("UPDATE commandes SET commande_statut = 'annulee' WHERE commande_statut = 'annule'");
        database.execSQL("UPDATE commandes SET commande_statut = 'traitee' WHERE commande_statut = 'validee'");
        database.execSQL("UPDATE commandes SET commande_statut = 'encoursdetraitement' WHERE commande_statut = 'encours'");
        // Must follow the 'encours' update: 'encours' first becomes 'encoursdetraitement', and
        // only then does 'apreparer' take the name 'encours'. Swapping the two lines would merge
        // both groups into 'encoursdetraitement'.
        database.execSQL("UPDATE commandes SET commande_statut = 'encours' WHERE commande_statut = 'apreparer'");
    }

    private boolean checkColumnExist(String strTable, String strColumn) {
        // The table name is concatenated inside quotes, so callers pass fixed names.
        for (HashMap<String, Object> map : QueryExecutor.rawSelect(database, "PRAGMA table_info('" + strTable + "')")) {
            String name = GetterUtil.getString(map, "name");
            // Returns at the first match. Otherwise the loop ends and false is returned.
            if (name.equals(strColumn)) {
                return true;
            }
        }
        // Also the result when the table does not exist.
        return false;
    }

    /**
     * Queries sqlite_master for a table with that exact name. Views and indexes with the same name
     * do not count.
     */
    private boolean checkTableExist(String strTable) {
        // The WHERE clause already filters by name, so any row returned means the table exists.
        // The loop still compares the name again.
        for (HashMap<String, Object> map : QueryExecutor.rawSelect(database, "SELECT name FROM sqlite_master WHERE type='table' AND name = '" + strTable + "'")) {
            String name = GetterUtil.getString(map, "name");
            // String.equals makes the match exact and case-sensitive.
            if (name.equals(strTable)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from migration115 inside the migration transaction, so an override runs with the same
     * database field and rolls back with the rest of the pass.
     */
    public void changeTableZonePrepa() {
        // Redéfinie par les sous-classes qui en ont besoin
    }

}
