/*
 * Syncs printer messages with local state. update builds a PrinterModel from the JSON and calls
 * LMBPrinterUtils.reset for its uuid. A stored printer then keeps its local pairing status,
 * sdk_params and preparation zones, while a new favourite printer starts a match process. delete
 * defers its work to a Runnable attached to an OTHER result; that Runnable resets the printer,
 * deletes its row and clears the favourite setting when it pointed to this printer.
 */
package fr.zalritia.core.connecteurs.esb2.factory.configuration;

import android.database.DatabaseUtils;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PrinterFactory implements LMBFactory<PrinterModel> {

    public static final String EVT_PRINTER_FAVORI = "imprimante_fav";

    @Override
    public LMBMessageResult update(JSONObject json_data) {
        Log_Dev.printers.i(PrinterFactory.class, "update", String.valueOf(json_data));

        PrinterModel printerModel = new PrinterModel();
        // The uuid is read under the model's own uuid column name, and the lookup below uses the
        // same name.
        String lmUuid = GetterUtil.getString(json_data, printerModel.getUuidCol());

        LMBPrinterUtils.reset(lmUuid);

        HashMap<String, Object> datas = FactoryUtils.jsonToMap(json_data);
        printerModel.setDatas(datas);
        // sdk_params starts from config_setup_rc but is replaced below when a stored printer
        // exists.
        printerModel.setData("sdk_params", GetterUtil.getString(json_data, "config_setup_rc"));

        String sql = printerModel.getUuidCol()+" = "+ DatabaseUtils.sqlEscapeString(String.valueOf(lmUuid));

        PrinterModel actual = (PrinterModel) UIFront.get(PrinterModel.class, sql);
        
        // Local fields are copied from the stored row, so an incoming message does not overwrite
        // the pairing status, sdk_params or zones. A new printer starts with statut_appairage 0.
        if(actual != null){
            printerModel.setData("statut_appairage", actual.getDataAsInt("statut_appairage"));
            printerModel.setData("sdk_params", actual.getDataAsString("sdk_params"));
            printerModel.setData("preparations_zones", actual.getDataAsString("preparations_zones"));
        }
        else{
            printerModel.setData("statut_appairage", 0);
        }

        // Matching runs only for a printer that is not yet stored and is marked as favourite.
        if(actual == null && LMBPrinterUtils.isFavori(printerModel.getLmUuid()))
            printerModel.launchMatchProcess();

        LMBPrinterUtils.updatePrinterModel(printerModel);

        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, printerModel);
    }

    @Override
    public LMBMessageResult delete(final JSONObject json_data) {
        Log_Dev.printers.i(PrinterFactory.class, "delete", String.valueOf(json_data));

        // The result carries no model. The deletion happens inside the Runnable given to
        // setMessageTraited, not during this call.
        LMBMessageResult result = new LMBMessageResult(LMBMessageResult.MessageResultType.OTHER, null);
        result.setMessageTraited(new Runnable() {
            @Override
            public void run() {
                try{

                    String uuidCol = new PrinterModel().getUuidCol();

                    String uid_printer = GetterUtil.getString(json_data, uuidCol);

                    LMBPrinterUtils.reset(uid_printer);

                    QueryExecutor.rawQuery("DELETE FROM peripheriques_imprimantes WHERE " +
                            uuidCol+" = " + DatabaseUtils.sqlEscapeString(uid_printer));

                    // Clears the favourite setting when it named the deleted printer: a stored
                    // "abc" with a deleted "abc" becomes "".
                    if(uid_printer.equals(RoverCashVariableInstance.FAVORIS_PRINTER.get())){
                        RoverCashVariableInstance.FAVORIS_PRINTER.set("");
                    }
                }
                catch (Exception e){
                    // Any failure inside the Runnable is printed and logged, not thrown.
                    e.printStackTrace();
                    Log_Dev.printers.e(PrinterFactory.class, "delete", e.getMessage());
                }
            }
        });

        return result;
    }

}
