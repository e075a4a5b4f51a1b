/*
 * Keeps a static cache of printer objects keyed by UUID and falls back to the database when a
 * lookup misses. Lookups by UUID or device identification fill the cache on demand, and
 * getPairedPrinterDevices rebuilds it from every stored PrinterModel. The favourite printer is
 * held in two places: a stored UUID in FAVORIS_PRINTER and a cached object in favoriPrinter, which
 * setFavori, refreshFavori and removePrinter keep in step. Delete and archive both set a flag on
 * the model, drop it from the cache and the favourite, then delete it and send a DELETE event.
 */
package fr.zalritia.core.printer.utils;

import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LMBPrinterUtils {

    /**
     * Cached copy of the favourite; null means getFavoriPrinter must resolve it again from the
     * stored UUID.
     */
    private static LMBAbstractPrinter favoriPrinter;

    public static final ThreadPoolsManager.RCThreadPoolExecutor PRINTER_POOL = new ThreadPoolsManager.RCThreadPoolExecutor("PRINTER_POOL",5, 20, 10);

    /**
     * Carte UUID_LM -> Imprimante
     */
    private static HashMap<String, LMBAbstractPrinter> printers = new HashMap<>();

    public static void reset(String uuidLM){
        printers.remove(uuidLM);
    }

    /**
     * Returns the cached printer, or else loads the model whose UUID column matches and caches the
     * instance from instanciate(). A missing row or a null instance yields null and is not cached,
     * so the next call queries again.
     */
    public static LMBAbstractPrinter get(String uuidLM){
        if(printers.containsKey(uuidLM)){
            return printers.get(uuidLM);
        }
        else {
            PrinterModel model = (PrinterModel) UIFront.get(new LMBSimpleSelect(PrinterModel.class, new PrinterModel().getUuidCol() + " = '" + escapeLiteral(uuidLM) + "'"), false);
            if(model != null){
                LMBAbstractPrinter printer = model.instanciate();
                if(printer != null){
                    printers.put(model.getLmUuid(), printer);
                    return printer;
                }
            }
        }
        return null;
    }

    /**
     * Only a printer already in the cache is updated; an uncached UUID is ignored.
     */
    public static void updatePrinterModel(PrinterModel printerModel){
        LMBAbstractPrinter printer = printers.get(printerModel.getLmUuid());
        if(printer != null){
            printer.setPrinterModel(printerModel);
        }
    }

    /**
     * A null identification always yields null, from inside the loop when the cache is non-empty
     * or by skipping the query otherwise.
     */
    public static LMBAbstractPrinter get(DeviceIdentification deviceIdentification) {
        for (Object o : printers.values()) {
            LMBAbstractPrinter tmp = (LMBAbstractPrinter) o;
            if (deviceIdentification == null) {
                return null;
            }
            // StringUtils.equals treats two nulls as equal and a single null as unequal, so a
            // printer with no identification never matches a non-null value.
            if (StringUtils.equals(tmp.getIdentification(), deviceIdentification.getValue())) {
                return tmp;
            }
        }

        if (deviceIdentification != null) {
            // The LIKE pattern matches any stored identification that contains the value, and the
            // first returned row is used.
            PrinterModel p = (PrinterModel) UIFront.get(new LMBSimpleSelect(PrinterModel.class, "device_identification like '%" + escapeLiteral(deviceIdentification.getValue()) + "%'"), false);
            if (p != null) {
                LMBAbstractPrinter printer = p.get();
                if(printer != null){
                    printers.put(p.getLmUuid(), printer);
                    return printer;
                }
            }
        }
        return null;
    }

    /**
     * Clears the cached favourite so the next getFavoriPrinter call resolves the new UUID; a null
     * or blank UUID is stored as "".
     */
    public static void setFavori(String uuid) {
        if (StringUtils.isBlank(uuid)) {
            uuid = "";
        }
        favoriPrinter = null;
        RoverCashVariableInstance.FAVORIS_PRINTER.set(uuid);
    }

    public static boolean isFavori(String deviceIdentification) {
        return deviceIdentification != null && deviceIdentification.equals(RoverCashVariableInstance.FAVORIS_PRINTER.get());
    }

    /**
     * An existing entry for the same UUID is kept, not replaced.
     */
    public static void checkPrinterAdded(LMBAbstractPrinter printer) {
        if (!printers.containsKey(printer.getUuid())) {
            printers.put(printer.getUuid(), printer);
        }
    }

    /**
     * Copies every printer returned by getPairedPrinterDevices into a new list, which also reloads
     * the cache.
     */
    public static List<LMBAbstractPrinter> getUsablePrinterDevices() {
        List<LMBAbstractPrinter> pairedPrinterDevices = getPairedPrinterDevices();
        List<LMBAbstractPrinter> usables = new ArrayList<>();
        for (LMBAbstractPrinter b : pairedPrinterDevices) {
            usables.add(b);
        }
        return usables;
    }

    /**
     * Builds its list the same way as getUsablePrinterDevices, from every paired printer.
     */
    public static List<LMBAbstractPrinter> getDisabledPrinterDevices() {
        List<LMBAbstractPrinter> pairedPrinterDevices = getPairedPrinterDevices();
        List<LMBAbstractPrinter> usables = new ArrayList<>();
        for (LMBAbstractPrinter b : pairedPrinterDevices) {
            usables.add(b);
        }
        return usables;
    }

    /**
     * Drops models whose get() returns null, then rebuilds the cache from the rest. With two
     * models sharing a UUID the later one wins, and the result follows HashMap order, not database
     * order.
     */
    public static List<LMBAbstractPrinter> getPairedPrinterDevices() {
        List<LMBAbstractPrinter> list = new ArrayList<>();
        List<PrinterModel> printerModels = UIFront.getListOf(PrinterModel.class);
        for(PrinterModel printerModel : printerModels){
            LMBAbstractPrinter printer = printerModel.get();
            if(printer!= null){
                list.add(printer);
            }
        }
        printers = new HashMap<>();
        for(LMBAbstractPrinter p : list){
            printers.put(p.getUuid(), p);
        }
        return new ArrayList<LMBAbstractPrinter>(printers.values());
    }

    public static boolean isAlreadyAdded(LMBAbstractPrinter printer){
        return isAlreadyAddedByAddress(printer.getAddress());
    }

    /**
     * A null or blank address counts as not added; otherwise any matching row in
     * peripheriques_imprimantes counts.
     */
    public static boolean isAlreadyAddedByAddress(String printerAddress){

        if(StringUtils.isBlank(printerAddress)){
            return false;
        }
        return QueryExecutor.getCountOf("peripheriques_imprimantes", "adresse = '" + escapeLiteral(printerAddress) + "'") != 0;
    }

    /**
     * Doubles each single quote, so a'b becomes a''b inside the SQL literal; a null value becomes
     * the text "null".
     */
    private static String escapeLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Each call reloads all printers from the database and resets the cache before the exact,
     * case-sensitive address comparison.
     */
    public static LMBAbstractPrinter getByAddress(String printerAddress){
        if(printerAddress == null){
            return null;
        }
        List<LMBAbstractPrinter> paired = getPairedPrinterDevices();
        for(LMBAbstractPrinter p : paired){
            if(printerAddress.equals(p.getAddress())){
                return p;
            }
        }
        return null;
    }

    public static boolean contains(String uuid){
        return printers.containsKey(uuid);
    }

    /**
     * Matching uses isSameAs on connection type and address, so a different object for the same
     * device still counts.
     */
    public static boolean contains(List<LMBAbstractPrinter> printerModels, LMBAbstractPrinter printer){
        for(LMBAbstractPrinter p : printerModels){
            if(p.isSameAs(printer.getTypeConnexion(), printer.getAddress())){
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves again when nothing is cached or the cached printer no longer reports itself as
     * favourite; if get returns null, the next call tries again.
     */
    public static LMBAbstractPrinter getFavoriPrinter() {
        if(favoriPrinter == null || !favoriPrinter.isFavori()){
            favoriPrinter = get(RoverCashVariableInstance.FAVORIS_PRINTER.get());
        }
        return favoriPrinter;
    }

    /**
     * Passing null clears both the cached favourite and the stored UUID.
     */
    public static void refreshFavori(LMBAbstractPrinter printer) {
        favoriPrinter = printer;
        if(printer == null) {
            RoverCashVariableInstance.FAVORIS_PRINTER.set("");
        }
        else {
            RoverCashVariableInstance.FAVORIS_PRINTER.set(printer.getUuid());
        }
    }


    public static void deletePrinter(String uuid){
        deletePrinter((PrinterModel) UIFront.get(PrinterModel.class, "uuid_lm = '" + escapeLiteral(uuid) + "'"));
    }

    /**
     * The flag is set before removePrinter, so the model carries it when it is deleted and when
     * the DELETE event is sent.
     */
    public static void deletePrinter(PrinterModel printer){
        if(printer == null) return;
        printer.setData("archive_periph", 0);
        removePrinter(printer);
    }

    public static void archivePrinter(String uuid){
        archivePrinter((PrinterModel) UIFront.get(PrinterModel.class, "uuid_lm = '" + escapeLiteral(uuid) + "'"));
    }

    public static void archivePrinter(PrinterModel printer){
        if(printer == null) return;
        printer.setData("archive_periph", 1);
        removePrinter(printer);
    }

    /**
     * The stored favourite UUID is cleared only when the cached favourite matches; a favourite
     * that is stored but not yet cached keeps its UUID.
     */
    private static void removePrinter(PrinterModel printer){
        printers.remove(printer.getLmUuid());
        if(favoriPrinter != null){
            if(favoriPrinter.getUuid().equals(printer.getLmUuid())){
                RoverCashVariableInstance.FAVORIS_PRINTER.set("");
                favoriPrinter = null;
            }
        }
        QueryExecutor.delete(printer);
        printer.send(LMBEvent.Type.DELETE);
    }

    /**
     * Lifecycle hooks default to no-ops; subclasses override the ones they need and must supply
     * getParams.
     */
    public abstract static class DeviceSearchListener{
        public void onPreExecute() {
        }

        public void onDeviceFound(LMBAbstractPrinter printer) {
        }

        public void onFinish() {
        }

        public abstract Object getParams();
    }
}
