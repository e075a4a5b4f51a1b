/*
 * Models a printer reached over the network by address and port, built on LMBBasicPrinter. The
 * port lives in a nested SDKParams subclass that writes itself to JSON under the "port" key, and
 * init rebuilds it from such JSON. The print service is created on the first executeGetService
 * call and reused after that. The printer object itself is returned as its PrinterReader.
 */
package fr.zalritia.core.printer.printers;

import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.LMBNetworkPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import org.json.JSONObject;

public class LMBNetworkPrinter extends LMBBasicPrinter {
    private static final String PRINTER_TYPE_RESEAU = "Réseau";

    /**
     * Holds only the port. The no-argument constructor falls back to 515, and toJSON writes the
     * same key that the JSON constructor reads back.
     */
    private static class mSDKParams extends SDKParams {
        public static final int defaultPort = 515;
        public static final String PORT = "port";

        int mPort;

        mSDKParams() {
            this(defaultPort);
        }

        mSDKParams(int port) {
            mPort = port;
        }

        mSDKParams(JSONObject json) {
            mPort = GetterUtil.getInt(json, PORT);
        }

        @Override
        protected JSONObject toJSON() {
            JSONObject json = new JSONObject();
            Utils.JSONUtils.put(json, PORT, mPort);
            return json;
        }
    }

    private LMBNetworkPrinterService service;

    public int getPort() {
        // Casts sdkParams to mSDKParams, as set by the address constructors and returned by init;
        // any other SDKParams subtype here would throw ClassCastException.
        return ((mSDKParams) sdkParams).mPort;
    }

    public LMBNetworkPrinter(PrinterModel savedModel) {
        super(savedModel);
    }

    public LMBNetworkPrinter(String printerName, String ipAdress, int port) {
        super(CONNEXION_TYPE.NETWORK, ipAdress);
        // A null or empty name leaves whatever deviceName the super constructor already set.
        if(printerName != null && !printerName.isEmpty()){
            this.deviceName = printerName;
        }
        this.address = ipAdress;
        this.sdkParams = new mSDKParams(port);
    }

    public LMBNetworkPrinter(String address) {
        super(CONNEXION_TYPE.NETWORK, address);
        this.address = address;
        this.sdkParams = new mSDKParams();
    }

    @Override
    public LMBPrinterService executeGetService() {
        // Built once and cached, so every later call returns the same service bound to this
        // printer.
        if(service == null){
            service = new LMBNetworkPrinterService(this);
        }

        return service;
    }

    @Override
    public PrinterReader getPrinterReader() {
        // Returns this object, which works only because the class hierarchy already implements
        // PrinterReader.
        return this;
    }

    @Override
    public String getDisplayableTypeName() {
        return PRINTER_TYPE_RESEAU;
    }

    @Override
    public SDKParams init(JSONObject json) {
        return new mSDKParams(json);
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }
}
