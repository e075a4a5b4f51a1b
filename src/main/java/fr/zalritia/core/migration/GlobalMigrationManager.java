/*
 * Runs the app-wide migrations recorded in the GLOBAL_UPDATES variable, separate from the
 * enterprise chain. migrate falls through from the first pending version up to 4. The steps move
 * saved profiles out of SharedPreferences and clean up NF files according to the no_nf resource
 * flag.
 */
package fr.zalritia.core.migration;

import android.content.SharedPreferences;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;

import org.json.JSONArray;

public class GlobalMigrationManager extends MigrationManager {


    private static final int MAX = 4;

    private static final int VERSION_1 = 1;
    private static final int VERSION_2 = 2;
    private static final int VERSION_3 = 3;
    private static final int VERSION_4 = 4;

    @Override
    protected int getCurrentVersion() {
        return RoverCashVariableInstance.GLOBAL_UPDATES.get().intValue();
    }

    @Override
    protected void setVersion(int i) {
        RoverCashVariableInstance.GLOBAL_UPDATES.set(i);
    }

    @Override
    protected void migrate(int i) {
        // Version 1 has no step of its own, so migrate(1) starts at migration2. For example, a
        // stored version of 2 makes execute call migrate(3), which runs migration3 and then
        // migration4.
        switch (i) {
            case VERSION_1:
            case VERSION_2:
                migration2();
                Log_Dev.general.i(GlobalMigrationManager.class, "migrate", "migration2");
            case VERSION_3:
                migration3();
                Log_Dev.general.i(GlobalMigrationManager.class, "migrate", "migration3");
            case VERSION_4:
                migration4();
                Log_Dev.general.i(GlobalMigrationManager.class, "migrate", "migration4");
        }
    }

    private void migration4() {
        // When no_nf is not "true", drops the MONTANT_TTC_PAR_TVA column from the in-progress
        // NoteNF.csv. When it is "true", nothing is done apart from setting the version.
        if (!CommonsCore.getResourceString(R.string.no_nf).equals("true")) {
            File statFile = new File(ModelNF.NF_PATH_ENCOURS + "/NoteNF.csv");
            FileUtils.deleteCsvColumn(statFile, ConstantNF.MONTANT_TTC_PAR_TVA.toString());
        }
        setVersion(4);
    }

    protected void migration3() {
        // When no_nf is "true", deletes the NF legislation folder and the whole NF folder.
        // Otherwise only the version advances.
        if(CommonsCore.getResourceString(R.string.no_nf).equals("true")){
            FileUtils.removeFolderAndContent(ModelNF.NF_LEGISLATION_FOLDER);
            FileUtils.removeFolderAndContent(ModelNF.NF_PATH);
        }
        setVersion(3);
    }

    /**
     * Récupération des anciens profils stockés dans les SharedPreferences, puis suppression de la clé
     */
    protected void migration2() {
        String PROFILES_KEY = "rovercash_profiles";
        SharedPreferences sp = CommonsCore.getSharedPreferences();

        JSONArray profiles = GetterUtil.getJsonArray(sp.getString(PROFILES_KEY, ""));
        // Profiles are saved only when the parsed array has entries, while the key below is
        // removed in either case.
        if (profiles.length() > 0) {
            Log_Dev.general.i(CommonsCore.class, "saveProfiles", "L'ancien profile est récupéré : " + profiles.toString());
            CommonsCore.saveProfiles(profiles);
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.remove(PROFILES_KEY);
        editor.apply();
        setVersion(VERSION_2);
    }

    @Override
    protected int getVersionMax() {
        return MAX;
    }
}
