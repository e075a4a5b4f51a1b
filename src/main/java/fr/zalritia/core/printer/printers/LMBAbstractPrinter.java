/*
 * Models one configured receipt printer. It loads device settings from a PrinterModel record,
 * writes them back and syncs them, and drives connection, pairing and printing through a service
 * object that each subclass supplies. A print goes through print, then connect when needed, then
 * launchPrinting, which arms a timeout and hands the queue to the service. When the printer is
 * unpaired, connect falls back to launchMatchProcess, which scans with the brand's search helper
 * and adopts the first device whose connection type, model and address fit. One timer field is
 * shared by printing and pairing, and the connection status is kept in the PrinterModel.
 */
package fr.zalritia.core.printer.printers;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.device.DeviceWithStatut;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.printer.CheckControlCallback;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.PrinterAction;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.printer.hp.LMBHPPrinter;
import fr.zalritia.core.printer.pax.printer.LMBPAXPrinter;
import fr.zalritia.core.printer.printerServices.DummyPrinterService;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.bixolon.LMBBixolonPrinter;
import fr.zalritia.core.printer.printers.mirivo.LMBMirivoPrinter;
import fr.zalritia.core.printer.starPrinter.LMBStarUtils;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.LMBStringWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapperQueue;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type parameter is the service class that executeGetService returns. getService exposes it
 * typed, so subclasses can call their own service methods without casting.
 */
public abstract class LMBAbstractPrinter<T extends LMBPrinterService> implements WithIdentification, DeviceWithStatut {

    /**
     * Each brand carries its own device-search helper. BASIC carries none, so searchDevices and
     * stopSearchDevices do nothing for it. launchMatchProcess and stopMatching reach the search
     * through getMarque().
     */
    public enum DEVICE_MARQUE {
        BASIC(null),
        STAR(new LMBStarUtils()),
        BIXOLON(new LMBBixolonPrinter.BixolonPrinterUtils()),
        EPSON(new LMBEpsonPrinter.EpsonPrinterUtils()),
        XPRINTER(new LMBXPrinterPrinter.XPrinterUtils()),
        SEIKO(new LMBSeikoPrinter.SeikoPrinterUtils()),
        SUNMI(new LMBSunmiPrinter.SunmiPrinterUtils()),
        ADVANTECH(new LMBAdvantechPrinter.AdvantechUtils()),
        EMULATOR(new LMBEmulatorPrinter.EmulatorPrinterUtils()),
        MY_POS(new LMBMyPOSPrinter.MyPOSPrinterUtils()),
        AEVI(new LMBAlbertPrinter.AlbertPrinterUtils()),
        PAX(new LMBPAXPrinter.PAXPrinterUtils()),
        HP(new LMBHPPrinter.HPPrinterUtils()),
        MIRIVO(new LMBMirivoPrinter.MirivoPrinterUtils());


        /**
         * Null only for BASIC. Both delegating methods check for null before calling it.
         */
        private AbstractPrinterUtils utils;

        DEVICE_MARQUE(AbstractPrinterUtils utils) {
            this.utils = utils;
        }

        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener) {
            if (utils != null) {
                utils.searchDevices(context, listener);
            }
        }

        public void stopSearchDevices() {
            if (utils != null) {
                utils.stopSearchDevices();
            }
        }
    }

    public static final Long ZONE_ALL = 0L;
    /**
     * The prefix is a short tag for each transport. EMULATOR and BUILTIN use the no-argument
     * constructor, so their prefix is the empty string rather than null.
     */
    public enum CONNEXION_TYPE {
        BT("BT:"),
        NETWORK("TCP:"),
        EMULATOR,
        BUILTIN,
        USB("USB:");

        public String prefix;
        CONNEXION_TYPE(){
            this("");
        }

        CONNEXION_TYPE(String prefix){
            this.prefix = prefix;
        }
    }

    ;

    /**
     * Built lazily by getDisplayParams. Always read it through that method, because the field
     * stays null until the first call.
     */
    protected PrinterDisplayParams displayParams;
    private PrinterModel printerModel;
    protected String model = "";
    protected String address = "";
    protected boolean afficheur = false;
    private boolean local;
    /**
     * Ids of the preparation zones this printer serves. The list is kept free of duplicates by
     * addZone and is written out as a JSON array by setDataToPrinterModel.
     */
    private List<Long> preparationZones = new ArrayList<>();
    /**
     * Set to true here. No method in this class reads it or writes it.
     */
    protected boolean statutActif = true;
    protected CONNEXION_TYPE typeConnexion;
    private DEVICE_MARQUE marque;
    protected String deviceName;
    private boolean tiroirCaisse;
    private boolean lectureCheque;
    private boolean impressionCheque;

    protected RCSinglePrinterManager manager;
    public List<PrinterAction> queue = new ArrayList<>();
    /**
     * Holds the timeout of the current print or pairing attempt. cancelTimer clears it, and both
     * the connection callbacks and the pairing search call cancelTimer.
     */
    private Timer timer;


    protected PrintingParams printingParams;

    private String uuid;
    /**
     * Pairing flag, returned by isMatched. connect branches on it, launchMatchProcess sets it to
     * true on a match, and it is stored under statut_appairage.
     */
    protected boolean statutAppairage;

    protected static class PrintingParams {
        PrintingParams() {
        }

        /**
         * Receives the printing_params JSON from setPrinterModel. This base version ignores it,
         * and its toJson writes an empty object back.
         */
        PrintingParams(JSONObject json) {
        }

        ;

        JSONObject toJson() {
            return new JSONObject();
        }
    }

    public static class SDKParams {
        protected SDKParams() {
        }

        protected JSONObject toJSON() {
            return new JSONObject();
        }
    }

    /**
     * Brand-specific device discovery. Each DEVICE_MARQUE constant except BASIC holds one
     * instance, and launchMatchProcess starts and stops it.
     */
    public abstract static class AbstractPrinterUtils {
        public abstract void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener);

        public abstract void stopSearchDevices();
    }

    /**
     * Order matters here. marque is set first, then the firstInit hook runs, then setPrinterModel
     * fills every field from the record (including sdkParams through the init(JSONObject) hook),
     * and only then does init create the manager, which receives this fully loaded printer.
     */
    public LMBAbstractPrinter(DEVICE_MARQUE sdk, PrinterModel printerModel) {
        this.marque = sdk;
        firstInit();

        setPrinterModel(printerModel);

        init();
    }

    /**
     * Builds a printer that is not yet stored. The hardware options start off and statutAppairage
     * starts true, so connect goes straight to the service without pairing first. A blank
     * PrinterModel is created and then filled from these fields by setDataToPrinterModel, so the
     * model exists before init runs.
     */
    public LMBAbstractPrinter(CONNEXION_TYPE connexionType, DEVICE_MARQUE sdk, String modele) {
        this.typeConnexion = connexionType;
        marque = sdk;
        deviceName = modele;
        model = modele;
        tiroirCaisse = false;
        lectureCheque = false;
        impressionCheque = false;
        printingParams = new PrintingParams();
        statutAppairage = true;
        firstInit();
        printerModel = new PrinterModel();
        setDataToPrinterModel();
        init();
    }

    /**
     * Copies each stored column into a field. Integer flags become true only when the value is
     * exactly 1, so a missing or 0 column gives false. sdkParams comes from the overridable
     * init(JSONObject) hook, which returns null in this base class.
     */
    public void setPrinterModel(PrinterModel printerModel) {
        this.printerModel = printerModel;
        uuid = printerModel.getLmUuid();
        typeConnexion = printerModel.getConnexionType();
        deviceName = printerModel.getDataAsString("lib_imprimante");
        model = printerModel.getDataAsString("modele_imprimante");
        address = printerModel.getDataAsString("adresse");
        tiroirCaisse = printerModel.getDataAsInt("tiroir_caisse_actif") == 1;
        afficheur = printerModel.getDataAsInt("afficheur_actif") == 1;
        lectureCheque = printerModel.getDataAsInt("cheque_lecture") == 1;
        impressionCheque = printerModel.getDataAsInt("cheque_impression") == 1;
        statutAppairage = printerModel.getDataAsInt("statut_appairage") == 1;
        sdkParams = init(GetterUtil.getJson(printerModel.getData("sdk_params")));
        printingParams = new PrintingParams(GetterUtil.getJson(printerModel.getData("printing_params")));
        preparationZones = printerModel.getPreparationZones();

        Log_Dev.afficheur.i(getClass(), "setPrinterModel", "Afficheur : "+afficheur);
    }

    protected SDKParams sdkParams;

    /**
     * Hook that turns the sdk_params JSON into SDKParams. Returning null, as here, makes
     * setDataToPrinterModel skip both sdk_params keys when saving.
     */
    public SDKParams init(JSONObject params) {
        return null;
    }

    protected void firstInit() {
    }

    /**
     * Runs at the end of both constructors, so the manager is always created after the other
     * fields are set.
     */
    protected void init() {
        manager = new RCSinglePrinterManager(this);
    }

    ;

    /**
     * Parsed once from the display_params column and merged with the subclass defaults, then
     * cached. Every display getter and setter below works on this one cached object, and it is
     * serialized back by setDataToPrinterModel.
     */
    protected PrinterDisplayParams getDisplayParams() {
        if (displayParams == null) {
            displayParams = new PrinterDisplayParams(GetterUtil.getJson(printerModel.getData("display_params")), getDefautParams());
        }
        return displayParams;
    }

    protected abstract PrinterDisplayParams.PrinterDefautParams getDefautParams();


    @Override
    public String getIdentificationValue() {
        return printerModel.getDeviceIdentificationValue();
    }

    @Override
    public String getIdentification() {
        return printerModel.getDeviceIdentificationValue();
    }

    @Override
    public void setIdentification(DeviceIdentification identification) {
        printerModel.setIdentification(identification);
    }

    @Override
    public void setIdentificationType(DeviceIdentification.DeviceIdentificationType identificationType) {
        printerModel.setDeviceIdentificationType(identificationType);
    }

    @Override
    public DeviceIdentification.DeviceIdentificationType getIdentificationType() {
        return printerModel.getDeviceIdentificationType();
    }

    /**
     * Fills the uuid lazily from the model when the field is null, empty or whitespace only.
     */
    @Override
    public String getUuid() {
        if (StringUtils.isBlank(uuid)) {
            if (printerModel != null) {
                uuid = printerModel.getLmUuid();
            }
        }
        return uuid;
    }

    @Override
    public long getIdObject() {
        return printerModel.getKeyValue();
    }

    public PrinterModel getPrinterModel() {
        return printerModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getModelName() {
        return model;
    }

    @Override
    public String getLabel() {
        return getDeviceName();
    }

    public void setModelName(String model) {
        this.model = model;
    }

    public boolean isTiroirCaisse() {
        return tiroirCaisse;
    }

    public void setTiroirCaisse(boolean tiroirCaisse) {
        this.tiroirCaisse = tiroirCaisse;
    }

    /**
     * Check features depend only on the model name. A model such as "TM-H6000IV" gives true,
     * because the name is lowercased before the substring test.
     */
    public boolean hasFonctionnaliteCheque() {
        return getModelName().toLowerCase().contains("h6000");
    }

    public boolean isLectureCheque() {
        return lectureCheque;
    }

    public void setLectureCheque(boolean lectureCheque) {
        this.lectureCheque = lectureCheque;
    }

    public boolean isImpressionCheque() {
        return impressionCheque;
    }

    public void setImpressionCheque(boolean impressionCheque) {
        this.impressionCheque = impressionCheque;
    }

    public boolean isMatched() {
        return statutAppairage;
    }

    @Override
    public String toString() {
        return getDeviceName();
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDisplayableName() {
        if(StringUtils.isBlank(deviceName)){
            return getDisplayableTypeName() + " : "+getAddress();
        } else {
            return deviceName;
        }
    }

    public abstract String getDisplayableTypeName();

    /**
     * Uses the model's address only when the field is null. An empty string in the field is
     * returned as it is.
     */
    public final String getAddress() {
        return address == null ? printerModel.getAddress() : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * A printer can be deleted under any profile except LMB, and under LMB only on the two debug
     * tablets checked here.
     */
    public boolean isDeletable() {
        return !ProfileHolder.isActiveProfileLMB() || DebugHolder.AF.isMyTablette() || DebugHolder.GT.isMyTablette();
    }

    public CONNEXION_TYPE getTypeConnexion() {
        return typeConnexion;
    }

    public void setTypeConnexion(CONNEXION_TYPE type) {
        typeConnexion = type;
    }

    public DEVICE_MARQUE getMarque() {
        return marque;
    }

    public boolean isBluetooth() {
        return (getTypeConnexion() == CONNEXION_TYPE.BT);
    }

    public boolean isUSB() {
        return (getTypeConnexion() == CONNEXION_TYPE.USB);
    }

    public boolean isNetwork() {
        return (getTypeConnexion() == CONNEXION_TYPE.NETWORK);
    }

    /**
     * Writes the flag straight to the peripheriques_imprimantes row, then saveDevice writes it
     * again through the model together with every other field and sends the update.
     */
    public void addDisplayer() {
        afficheur = true;
        QueryExecutor.rawQuery("UPDATE peripheriques_imprimantes SET afficheur_actif = 1 WHERE id_imprimante = " + printerModel.getKeyValue());
        saveDevice();

        Log_Dev.afficheur.i(getClass(), "addDisplayer", "Afficheur : "+afficheur);
    }

    public final void removeDisplayer() {
        afficheur = false;
        QueryExecutor.rawQuery("UPDATE peripheriques_imprimantes SET afficheur_actif = 0 WHERE id_imprimante = " + printerModel.getKeyValue());
        saveDevice();

        Log_Dev.afficheur.i(getClass(), "removeDisplayer", "Afficheur : "+afficheur);
    }

    public final boolean haveDisplayer() {
        return afficheur;
    }

    /**
     * Two printers are equal when they share a connection type and both addresses are non-null.
     * The other printer's address is tested with String.matches, so this printer's address serves
     * as a regular expression pattern.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof LMBAbstractPrinter) {
            LMBAbstractPrinter device = ((LMBAbstractPrinter) object);
            return device.getTypeConnexion() == typeConnexion && device.getAddress() != null && getAddress() != null && device.getAddress().matches(getAddress());
        }
        return false;
    }

    public boolean isSameAs(CONNEXION_TYPE type, String address) {
        return type == typeConnexion && getAddress().matches(address);
    }

    /**
     * A printer with no uuid is never the favourite. Otherwise the stored favourite value is
     * tested with String.matches, using this uuid as the pattern.
     */
    @Override
    public boolean isFavori() {
        if (StringUtils.isBlank(getUuid())) {
            return false;
        } else {
            return RoverCashVariableInstance.FAVORIS_PRINTER.get().matches(getUuid());
        }
    }

    /**
     * Returns false in this base class, so setFavori calls it without effect and launchPrinting
     * does not save before printing.
     */
    @Override
    public boolean setUtilisable() {
        return false;
    }

    public interface SetFavoriListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * With no listener, the favourite is refreshed at once and no connection is tried. With a
     * listener, the status is reset to NOT_CONNECTED and connect runs on a worker thread; only a
     * successful connection refreshes the favourite and restarts the displayer manager before
     * onSuccess is called.
     */
    public void setFavori(SetFavoriListener listener) {
        logInfo("setFavori");
        setUtilisable();

        if(listener == null){
            LMBPrinterUtils.refreshFavori(LMBAbstractPrinter.this);
            return;
        }
        printerModel.setStatutConnexion(PaymentDevice.StatutConnexion.NOT_CONNECTED);
        Utils.ThreadUtils.createAndStart(getClass(), "setFavori", new Runnable() {
            @Override
            public void run() {

                connect(new LMBConnectionCallback(){

                    @Override
                    public void onConnected() {
                        logDebug("setFavori.onConnected");
                        LMBPrinterUtils.refreshFavori(LMBAbstractPrinter.this);
                        LMBDisplayerManager.restart();
                        listener.onSuccess();
                    }

                    @Override
                    public void onAlreadyConnected() {
                        onConnected();
                    }

                    @Override
                    public void onDisconnected(Exception ex) {
                        logDebug("setFavori.onDisconnected");
                        listener.onFailure();
                    }
                });
            }
        });
    }

    /**
     * Ignores a zone that is already present, so each id appears at most once.
     */
    public void addZone(long zone) {
        if (!preparationZones.contains(zone)) {
            preparationZones.add(zone);
        }
    }

    /**
     * Stores the caller's list itself. Later calls to addZone and removeZone change that same
     * list.
     */
    public void setZones(List<Long> zones) {
        preparationZones = zones;
    }

    public List<Long> getZonesIds() {
        return preparationZones;
    }

    /**
     * Boxing with Long.valueOf selects List.remove(Object). Without it, removeZone(2) would remove
     * the element at index 2 instead of the id 2.
     */
    public void removeZone(long zone) {
        preparationZones.remove(Long.valueOf(zone));
    }

    public int getLineLenght() {
        return getDisplayParams().getLineLenght();
    }

    public int getMaxLogoHeight() {
        return getDisplayParams().getMaxLogoHeight();
    }

    /**
     * A stored width of 0 is treated as not set and gives 400.
     */
    public int getMaxLogoWidth() {
        return (getDisplayParams().getMaxLogoWidth() == 0) ? 400 : getDisplayParams().getMaxLogoWidth();
    }

    public int getBarcodeHeight() {
        return getDisplayParams().getBarcodeHeight();
    }

    public int getBarcodeWidth() {
        return getDisplayParams().getBarcodeWidth();
    }

    public int getBottomSpace() {
        return getDisplayParams().getBottomSpace();
    }

    public int getTitleWidth() {
        return getDisplayParams().getTitleWidth();
    }

    public int getTitleTextSize() {
        return getDisplayParams().getTitleTextSize();
    }

    public abstract int getBarcodeWidthStep();

    public abstract int getBarcodeHeightStep();

    public boolean isStyleDisplayable() {
        return getDisplayParams().isStyleDisplayable();
    }

    public boolean isStyleDisplaybleNative() {
        return getDisplayParams().isStyleDisplayableNative();
    }

    public boolean isSymbolDisplayable() {
        return getDisplayParams().isSymbolDisplayable();
    }

    public boolean isSymbolDisplayableNative() {
        return getDisplayParams().isSymbolDisplayableNative();
    }

    public int getTimeOut() {
        return getDisplayParams().getTimeOut();
    }

    public void setLineLenght(int lineLenght) {
        getDisplayParams().setLineLenght(lineLenght);
    }

    public void setTitleTextSize(int titleTextSize) {
        getDisplayParams().setTitleTextSize(titleTextSize);
    }

    public void setTitleWidth(int titleWidth) {
        getDisplayParams().setTitleWidth(titleWidth);
    }

    public void setBarcodeHeight(int barcodeHeight) {
        getDisplayParams().setBarcodeHeight(barcodeHeight);
    }

    public void setBarcodeWidth(int barcodeWidth) {
        getDisplayParams().setBarcodeWidth(barcodeWidth);
    }

    public void setMaxLogoHeight(int maxLogoHeight) {
        getDisplayParams().setMaxLogoHeight(maxLogoHeight);
    }

    public void setMaxLogoWidth(int maxLogoWidth) {
        getDisplayParams().setMaxLogoWidth(maxLogoWidth);
    }

    public void setBottomSpace(int bottomSpace) {
        getDisplayParams().setBottomSpace(bottomSpace);
    }

    public void setTimeOut(int timeOut) {
        getDisplayParams().setTimeOut(timeOut);
    }

    public void setStyleDisplayable(boolean isStyleDisplayable) {
        getDisplayParams().setStyleDisplayable(isStyleDisplayable);
    }

    public void setSymbolDisplayable(boolean isSymbolDisplayable) {
        getDisplayParams().setSymbolDisplayable(isSymbolDisplayable);
    }

    /**
     * Returns true for every printer in this class.
     */
    public boolean AcceptsDrawer() {
        return true;
    }

    @Override
    public void saveDevice() {
        save(true);
    }

    /**
     * Pushes all fields into the model, then persists it. The update is sent on only when send is
     * true and the printer is not an emulator. checkPrinterAdded runs in every case.
     */
    public void save(boolean send) {
        logInfo("save : " + send);
        setDataToPrinterModel();
        printerModel.save();
        if (send && !(this instanceof LMBEmulatorPrinter)) {
            printerModel.send(LMBEvent.Type.UPDATE);
        }
        LMBPrinterUtils.checkPrinterAdded(this);
    }

    /**
     * Mirrors setPrinterModel in the other direction. Brand, connection type, printing parameters
     * and SDK parameters are written only when they are non-null. The SDK parameters go under both
     * sdk_params and config_setup_rc. Zones become a JSON array, so the zones 3 and 7 are stored
     * as [3,7].
     */
    private void setDataToPrinterModel() {
        printerModel.setData("favori", (isFavori() ? 1 : 0));
        printerModel.setData("lib_imprimante", deviceName);
        printerModel.setData("modele_imprimante", model);
        printerModel.setData("adresse", address);
        printerModel.setData("tiroir_caisse_actif", (tiroirCaisse ? 1 : 0));
        printerModel.setData("afficheur_actif", (afficheur ? 1 : 0));
        printerModel.setData("cheque_lecture", (lectureCheque ? 1 : 0));
        printerModel.setData("cheque_impression", (impressionCheque ? 1 : 0));
        printerModel.setData("display_params", getDisplayParams().toJson());
        if (marque != null) {
            printerModel.setData("marque_imprimante", marque.name());
        }
        if (typeConnexion != null) {
            printerModel.setData("type_connexion", typeConnexion.name());
        }
        if (printingParams != null) {
            printerModel.setData("printing_params", printingParams.toJson());
        }
        if (sdkParams != null) {
            printerModel.setData("sdk_params", sdkParams.toJSON());
            printerModel.setData("config_setup_rc", sdkParams.toJSON());
        }
        JSONArray params = new JSONArray();

        for(Long id : preparationZones) {
            params.put(id);
        }
        printerModel.setData("preparations_zones", params);
        printerModel.setData("statut_appairage", statutAppairage ? 1 : 0);
    }

    /**
     * Cancels the timer currently held in the field and clears it. A timer that was replaced in
     * the field earlier is not reached by this method.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Chooses one of three paths. An unpaired printer runs the pairing scan and calls itself again
     * once a device is adopted. A printer already connected reports success at once. Any other
     * printer asks the service to connect on a new thread. Each path records the outcome in the
     * model's connection status before calling back.
     */
    private void connect(LMBConnectionCallback callback) {
        logInfo("connect");
        if (!isMatched()) {
            statutAppairage = false;
            launchMatchProcess(CommonsCore.getContext(), new LMBPrinterUtils.DeviceSearchListener() {

                // launchMatchProcess has already set statutAppairage to true and saved before this
                // listener is called, so the recursive connect takes a connecting path instead of
                // scanning again.
                @Override
                public void onDeviceFound(LMBAbstractPrinter device) {
                    logDebug("connect.launchMatchProcess.onDeviceFound");
                    printerModel.setStatutConnexion(PaymentDevice.StatutConnexion.NOT_CONNECTED);
                    connect(callback);
                }

                @Override
                public Object getParams() {
                    return model;
                }

                // The pairing scan ended, either by timeout or by the search itself. Failure is
                // reported only if no device was adopted in the meantime.
                @Override
                public void onFinish() {
                    logDebug("connect.launchMatchProcess.onFinish : " + statutAppairage);
                    if (!statutAppairage) {
                        printerModel.setStatutConnexion(PaymentDevice.StatutConnexion.NOT_CONNECTED);
                        callback.onDisconnected();
                    }
                }
            });
        } else if (isConnected()) {
            printerModel.setStatutConnexion(PaymentDevice.StatutConnexion.CONNECTED);
            callback.onConnected();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getService().connectService(LMBAbstractPrinter.this, new LMBConnectionCallback() {
                        @Override
                        public void onConnected() {
                            log("connect.onConnected");
                            cancelTimer();
                            printerModel.setStatutConnexion(PaymentDevice.StatutConnexion.CONNECTED);
                            callback.onConnected();
                        }

                        @Override
                        public void onAlreadyConnected() {
                            onConnected();
                        }


                        @Override
                        public void onDisconnected(Exception ex) {
                            if(fr.zalritia.core.utils.Utils.isUsingVPN()){
                                log("connect.onDisconnected because using VPN");
                            }
                            cancelTimer();
                            // A paired printer that failed is marked NOT_CONNECTED, while an
                            // unpaired one is marked NOT_TESTED.
                            printerModel.setStatutConnexion(isMatched() ? PaymentDevice.StatutConnexion.NOT_CONNECTED : PaymentDevice.StatutConnexion.NOT_TESTED);
                            callback.onDisconnected(ex);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Reads only the status stored in the model and does not query the device. An unpaired printer
     * is never reported as connected.
     */
    public boolean isConnected(){
        return isMatched() && getStatutConnexion() == PaymentDevice.StatutConnexion.CONNECTED;
    }

    public boolean isConnecting(){
        return getService().isServiceConnecting();
    }

    public boolean isDisconnect(){
        return getService().isServiceDisconnected();
    }

    public void disconnect(){

        getService().disconnectService(this, new LMBDisconnectionCallback(){

            @Override
            public void onDisconnected(Exception ex) {}

            @Override
            public void onDiconnectionFailed() {}
        });
    }

    /**
     * Any exception, or an UnsatisfiedLinkError from a missing native library, gives a
     * DummyPrinterService instead. Callers therefore always receive a service object, which is
     * cast to T without a check.
     */
    public final T getService() {
        try {
            return executeGetService();
        } catch (Exception | UnsatisfiedLinkError e) {
            return (T) new DummyPrinterService();
        }
    }

    protected abstract T executeGetService();

    public void openDrawer(LMBPrintingCallback callback) {
        getService().openDrawer(LMBAbstractPrinter.this, callback);
    }

    /**
     * The string and single-wrapper forms both wrap their input into an LMBWrapperQueue and take
     * the same path.
     */
    public final void print(String msg, LMBPrintingCallback callback) {
        print(new LMBStringWrapper(msg), callback);
    }

    public final void print(LMBWrapper wrapper, LMBPrintingCallback callback) {
        print(new LMBWrapperQueue(wrapper), callback);
    }

    /**
     * Prints at once when the stored status says connected, otherwise connects first. On failure,
     * the message shown depends on whether the printer is paired.
     */
    public final void print(LMBWrapperQueue wrapperQueue, LMBPrintingCallback callback) {
        logInfo("print");
        if (isConnected()) {
            launchPrinting(wrapperQueue, callback);
        } else {
            logDebug("print.onConnection");
            connect(new LMBConnectionCallback() {
                @Override
                public void onConnected() {
                    logDebug("print.onConnected");
                    launchPrinting(wrapperQueue, callback);
                }

                @Override
                public void onAlreadyConnected() {
                    logDebug("print.onAlreadyConnected");
                    onConnected();
                }

                @Override
                public void onDisconnected(Exception ex) {
                    Context context = CommonsCore.getContext();
                    logDebug("print.onDisconnected");
                    callback.onFailed((isMatched()
                            ? context.getString(R.string.printer_cant_connect)
                            : context.getString(R.string.printer_not_matched)));
                }
            });
        }
    }

    /**
     * Starts a KPI record with the connection type, the device name and the order count. The
     * record is ended only on onDone. When setUtilisable returns true, the printer is saved before
     * printing.
     */
    private void launchPrinting(LMBWrapperQueue wrapperQueue, LMBPrintingCallback callback) {
        Log_Kpi.KpiPrint kpi = new Log_Kpi.KpiPrint(getTypeConnexion().name(), deviceName, wrapperQueue.getNbOrdres());
        logInfo("launchPrinting");
        if (setUtilisable()) {
            saveDevice();
        }
        // Any timer already held in the field is cancelled first; this print then keeps its own
        // timer so its callbacks cancel only that one.
        cancelTimer();
        Timer printTimer = new Timer();
        timer = printTimer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                logDebug("launchPrinting.onEndTimer");
                if(callback != null) {
                    callback.onTimedOut();
                }
                printTimer.cancel();
            }
        };
        // The timeout scales with the queue size. A display timeout of 5 s and 3 queued wrappers
        // give 5 * 1000 * 3 = 15000 ms.
        long timeout = getDisplayParams().getTimeOut() * 1000 * wrapperQueue.getQueue().size();
        printTimer.schedule(task, timeout);
        // Both service outcomes cancel printTimer, so onTimedOut does not fire after a result. If
        // the timer fires first, onTimedOut is delivered and a later result still reaches the
        // callback.
        getService().print(this, wrapperQueue, new LMBPrintingCallback() {

            @Override
            public void onFailed(String message) {
                logDebug("launchPrinting.onFailed " + message);
                printTimer.cancel();
                if(callback != null) {
                    callback.onFailed(message);
                }
            }

            @Override
            public void onDone() {
                logDebug("launchPrinting.onDone");
                printTimer.cancel();
                kpi.end();
                if(callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Set and cleared by the two methods below. No method in this class reads it.
     */
    private BarCodeListener currentBarcodeListener;

    public void setBarcodeListener(BarCodeListener barcodeListener) {
        this.currentBarcodeListener = barcodeListener;
    }

    public void removeListener() {
        this.currentBarcodeListener = null;
    }

    public RCSinglePrinterManager getManager() {
        return manager;
    }

    /**
     * The three check operations pass straight to the service. With the dummy fallback service,
     * the result depends on that class.
     */
    public void readCheck(CheckControlCallback callback) {
        getService().readCheck(callback);
    }

    public void printCheck(BigDecimal montant, CheckControlCallback callback) {
        getService().printCheck(montant, callback);
    }

    public void readPrintCheck(CheckControlCallback callback, BigDecimal montant, String controleCode) {
        getService().readPrintCheck(callback, montant, controleCode);
    }

    /**
     * Starts the scan on a worker thread with no listener. Only the pairing state and the saved
     * record show the result.
     */
    public void launchMatchProcess() {
        Utils.ThreadUtils.createAndStart(getClass(), "launchMatchProcess", new Runnable() {
            @Override
            public void run() {
                launchMatchProcess(CommonsCore.getContext(), null);
            }
        });
    }

    public final void launchMatchProcess(Context context, LMBPrinterUtils.DeviceSearchListener deviceSearchListener) {
        logInfo("launchMatchProcess");
        // Shares the single timer field with launchPrinting; starting a match while printing
        // loses the reference to the print timer, while starting a print cancels this one.
        timer = new Timer();
        // The scan stops after 15 seconds, and then onFinish is called if no matching device was
        // found first.
        long timeout = 15000;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                logInfo("launchMatchProcess.onEndTimer");
                cancelTimer();
                getMarque().stopSearchDevices();
                if (deviceSearchListener != null) {
                    deviceSearchListener.onFinish();
                }
            }
        };
        timer.schedule(task, timeout);
        // The search listener filters every device it receives. The first device that passes is
        // adopted: it stops the timer and the search, takes over that device's address and SDK
        // parameters, saves and sends, and only then tells the caller.
        getMarque().searchDevices(context, new LMBPrinterUtils.DeviceSearchListener() {
            @Override
            public void onPreExecute() {
                if (deviceSearchListener != null) {
                    deviceSearchListener.onPreExecute();
                }
            }

            @Override
            public void onDeviceFound(LMBAbstractPrinter device) {
                try {
                    if (device.typeConnexion != typeConnexion) {
                        Log_Dev.printers.i(LMBAbstractPrinter.class, "launchMatchProcess.onDeviceFound", "Not matched : connexion " + device.typeConnexion + " <> " + typeConnexion);
                        return;
                    }
                    String deviceModel = device.getModelName();
                    String currentModel = getModelName();

                    // The found device must report a model. When this printer also has a model,
                    // the two must match ignoring case, so "TM-T20" matches "tm-t20". A blank
                    // current model accepts any reported model.
                    if (StringUtils.isBlank(deviceModel) || (!StringUtils.isBlank(currentModel) && !deviceModel.toLowerCase().equals(currentModel.toLowerCase()))) {
                        Log_Dev.printers.i(LMBAbstractPrinter.class, "launchMatchProcess.onDeviceFound", "Not matched : model " + deviceModel + " <> " + currentModel);
                        return;
                    }

                    // Addresses are compared only when the found device is not USB and this
                    // printer already has an address. A blank address accepts the first device of
                    // the right type and model.
                    if (device.getTypeConnexion() != CONNEXION_TYPE.USB && !StringUtils.isBlank(getAddress()) && !getAddress().equals(device.getAddress())) {
                        Log_Dev.printers.i(LMBAbstractPrinter.class, "launchMatchProcess.onDeviceFound", "Not matched : address USB " + device.getAddress() + " <> " + getAddress());
                        return;
                    }
                    // Logs the device parameters as JSON when the cast and mapping succeed, and
                    // falls back to logging the model and address otherwise. A failure here never
                    // stops the match.
                    try {
                        logInfo("launchMatchProcess.onDeviceFound : " + FactoryUtils.mapToJSON((HashMap) device.getPrinterModel().getParams()));
                    } catch (Exception ex) {
                        logInfo("launchMatchProcess.onDeviceFound : " + device.getModelName() + " - " + device.getAddress());
                    }

                    cancelTimer();
                    getMarque().stopSearchDevices();

                    statutAppairage = true;
                    address = device.address;
                    sdkParams = device.sdkParams;
                    // Refreshes the favourite only when this printer is already the favourite, so
                    // the stored favourite picks up the newly adopted address.
                    if (isFavori()) {
                        LMBPrinterUtils.refreshFavori(LMBAbstractPrinter.this);
                    }
                    save(true);
                    if (deviceSearchListener != null) {
                        deviceSearchListener.onDeviceFound(LMBAbstractPrinter.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                logDebug("launchMatchProcess.onFinish");
                cancelTimer();
                if (deviceSearchListener != null) {
                    deviceSearchListener.onFinish();
                }
            }

            @Override
            public Object getParams() {
                return model;
            }
        });
    }

    public void stopMatching() {
        logDebug("stopMatching");
        getMarque().stopSearchDevices();
    }

    public interface StatutConnexionListener {
        void onEnd(PaymentDevice.StatutConnexion statutConnexion);
    }

    /**
     * Saves without sending, so the status change stays on this device.
     */
    private void setStatutConnexionAndSave(PaymentDevice.StatutConnexion statutConnexion) {
        logDebug("setStatutConnexion : " + statutConnexion);
        printerModel.setStatutConnexion(statutConnexion);
        save(false);
    }

    /**
     * Resets the status, connects on a worker thread, then reports the stored status whatever the
     * outcome. A failed connection therefore reports the status that connect wrote, NOT_CONNECTED
     * or NOT_TESTED.
     */
    public void getStatutConnexion(StatutConnexionListener listener) {
        printerModel.setStatutConnexion(PaymentDevice.StatutConnexion.NOT_CONNECTED);
        Utils.ThreadUtils.createAndStart(getClass(), "getStatutConnexion", new Runnable() {
            @Override
            public void run() {

                connect(new LMBConnectionCallback(){

                    @Override
                    public void onConnected() {
                        listener.onEnd(getStatutConnexion());
                    }

                    @Override
                    public void onAlreadyConnected() {
                        onConnected();
                    }

                    @Override
                    public void onDisconnected(Exception ex) {
                        onConnected();
                    }

                });
            }
        });
    }

    @Override
    public String getName() {
        return getDisplayableName();
    }

    @Override
    public String getUUID() {
        return getUuid();
    }

    public PaymentDevice.StatutConnexion getStatutConnexion(){
        return printerModel.getStatutConnexion();
    }

    public abstract PrinterReader getPrinterReader();

    /**
     * logDebug and logInfo tag each line with the device name. A null message is logged as the
     * text "null".
     */
    public void logDebug(Object o) {
        if (o == null) {
            o = "null";
        }
        Log_Dev.printers.d(getClass(), getDeviceName(), o.toString());
    }

    public void logInfo(Object o) {
        if (o == null) {
            o = "null";
        }
        Log_Dev.printers.i(getClass(), getDeviceName(), o.toString());
    }

    /**
     * Tags the line with an empty string instead of the device name. On the debug tablet it also
     * prints the line to standard error.
     */
    public void log(Object o) {
        if (o == null) {
            o = "null";
        }
        Log_Dev.printers.d(getClass(), "", o.toString());
        if (DebugHolder.AF.isMyTablette()) {
            System.err.println(getClass() + " : " + o.toString());
        }
    }

}
