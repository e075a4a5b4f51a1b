/*
 * Static helpers that read the stored CATALOGUE_MODE setting and query a CatalogueMode built from
 * it. Each call creates a fresh instance through ModelBridge and fills it with clone, so every
 * call sees the current stored value. A null setting gives autonome with VERSION_1_1.
 */
package fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new;

import com.opencsv.CSVReader;

import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import java.util.ArrayList;
import java.util.List;

public class CatalogueModeUtils {

    public static List<String> getListTableWithEsclaveId() {
        try {
            CatalogueMode currentCat = ModelBridge.getInstance().newCatalogueMode();
            currentCat.clone(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CATALOGUE_MODE));
            return currentCat.getListTableWithEsclaveId();
        } catch (Exception e){
            return new ArrayList<>();
        }
    }

    public static boolean isEsclaveCatalogueMode() {
        CatalogueMode currentCat = ModelBridge.getInstance().newCatalogueMode();
        currentCat.clone(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CATALOGUE_MODE));
        return CatalogueMode.Mode.esclave.equals(currentCat.getMode());
    }

    public static void processDeleteLiaison(CSVReader reader, String tableName, ImportDataFromCSVProcess.InsertMethod insertMethod) {
        CatalogueMode currentCat = ModelBridge.getInstance().newCatalogueMode();
        currentCat.clone(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CATALOGUE_MODE));
        currentCat.processDeleteLiaison(reader, tableName, insertMethod);
    }
}
