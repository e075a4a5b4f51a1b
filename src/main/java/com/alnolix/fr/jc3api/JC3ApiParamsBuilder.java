/*
 * Builds a JC3ApiParams with defaults for a C3NET driver, and offers chained with* methods that
 * set the message language, a local or remote C3NET, and a PCL companion link. Each method changes
 * the same params_ object, and getParams returns that object itself. A later call overwrites
 * values an earlier one set for the same setting, so the order of calls matters.
 */
package com.alnolix.fr.jc3api;

/**
 * JC3ApiParamsBuilder.
 */
public class JC3ApiParamsBuilder implements JC3ApiConstants {

    /**
     * The single params object that every method changes and getParams hands out.
     */
    protected JC3ApiParams params_;

    /**
     * Constructor JC3ApiParamsBuilder.
     */
    public JC3ApiParamsBuilder() {
        params_ = new JC3ApiParams();

        // Defaults: the extended API, type "c3driver", and "0" for both the minimum battery level
        // and the concurrency wait timeout.
        params_.setC3ApiExtended(true);
        params_.setC3Type("c3driver");
        params_.setBatteryLevelMin("0");
        params_.setConcurrencyWaitingForDeviceTimeout("0");

        // The French texts set here match withFrenchMessages, so French is the default until
        // withEnglishMessages is called.
        params_.setC3NetStartBeforePosDisplay("DEMARRAGE MONETIQUE");
        params_.setC3NetStartBeforePosDisplayErr("ECHEC DEMARRAGE MONETIQUE");
        params_.setC3NetStopAfterPosDisplay("ARRET MONETIQUE");
        params_.setC3NetStopAfterPosDisplayErr("ECHEC ARRET MONETIQUE");

        params_.setPclStartBeforePosDisplay("ETABLISSEMENT COMMUNICATION");
        params_.setPclStartBeforePosDisplayErr("ECHEC ETABLISSEMENT COMMUNICATION");
        params_.setPclStopAfterPosDisplay("ARRET COMMUNICATION");
        params_.setPclStopAfterPosDisplayErr("ECHEC ARRET COMMUNICATION");

        /* PCL */
        params_.setPclStartBefore(false);
        params_.setPclStopAfter(false);
        // PCL is neither started nor stopped by default, but logging and the local bridge are on,
        // with API version "2".
        params_.setPclLogEnabled(true);
        params_.setPclBridgeLocal(true);
        params_.setPclApiVersion("2");

        /* C3 */
        params_.setC3NetStartBefore(false);
        params_.setC3NetStopAfter(false);
        params_.setC3NetPrintTicketFile(false);
        // The default loopback address and port 9518 match withC3NetLocal; withC3NetRemote appends
        // the same port to the host it is given.
        params_.setC3NetAddress("127.0.0.1:9518");

        // Timeouts are strings that JC3ApiInterfaceNet later reads with Long.parseLong; 600000 is
        // its download timeout and 20000 its connect timeout.
        params_.setC3NetTimeout("180000");
        params_.setC3NetTimeoutConnect("20000");
        params_.setC3NetTimeoutDownload("600000");
        params_.setC3NetPollKeyMethod("rxloop");
        params_.setC3NetPollKeyFrequency("100");
    }

    /**
     * getParams.
     * @return JC3ApiParams
     */
    public JC3ApiParams getParams() {
        // The returned object is live, so any with* call made afterwards still changes it.
        return params_;
    }

    /**
     * withFrenchMessages.
     * @return Builder
     */
    public JC3ApiParamsBuilder withFrenchMessages() {
        // Rewrites the same eight texts as the constructor; its use is switching back after
        // withEnglishMessages.
        params_.setC3NetStartBeforePosDisplay("DEMARRAGE MONETIQUE");
        params_.setC3NetStartBeforePosDisplayErr("ECHEC DEMARRAGE MONETIQUE");
        params_.setC3NetStopAfterPosDisplay("ARRET MONETIQUE");
        params_.setC3NetStopAfterPosDisplayErr("ECHEC ARRET MONETIQUE");

        params_.setPclStartBeforePosDisplay("ETABLISSEMENT COMMUNICATION");
        params_.setPclStartBeforePosDisplayErr("ECHEC ETABLISSEMENT COMMUNICATION");
        params_.setPclStopAfterPosDisplay("ARRET COMMUNICATION");
        params_.setPclStopAfterPosDisplayErr("ECHEC ARRET COMMUNICATION");
        return this;
    }

    /**
     * withEnglishMessages.
     * @return Builder
     */
    public JC3ApiParamsBuilder withEnglishMessages() {
        // Replaces the same eight C3NET and PCL display texts with English ones.
        params_.setC3NetStartBeforePosDisplay("STARTING EFT COMPONENT");
        params_.setC3NetStartBeforePosDisplayErr("FAILED TO START EFT COMPONENT");
        params_.setC3NetStopAfterPosDisplay("STOPPING EFT COMPONENT");
        params_.setC3NetStopAfterPosDisplayErr("FAILED TO STOP EFT COMPONENT");

        params_.setPclStartBeforePosDisplay("ESTABLISHING COMMUNICATION");
        params_.setPclStartBeforePosDisplayErr("FAILED TO ESTABLISH COMMUNICATION");
        params_.setPclStopAfterPosDisplay("STOPPING COMMUNICATION");
        params_.setPclStopAfterPosDisplayErr("FAILED TO STOP COMMUNICATION");
        return this;
    }

    /**
     * withC3NetLocal.
     * @param c3NetStartDir
     * @return Builder, or null on an unsupported OS
     */
    public JC3ApiParamsBuilder withC3NetLocal(String c3NetStartDir) {
        /* machine is both POS and C3 */
        params_.setC3NetStartBefore(true);
        // Local mode sets C3NET to start before use, a loopback address, a start delay of "500",
        // the component name and the given start directory.
        params_.setC3NetAddress("127.0.0.1:9518");      
        params_.setC3NetStartDelay("500");
        params_.setC3NetComponent("c3driver_net");
        params_.setC3NetStartDir(c3NetStartDir);
    
        // The OS checks run in this order: Windows sets only the bin path, Linux and Mac set bin
        // and lib paths, and Android sets no paths but lowers the start delay to "150".
        if (JC3ApiUtils.isOsWindows()) {
            params_.setC3NetPathBin("C:\\Program Files\\Ingenico\\C3Driver\\bin");
        } else if (JC3ApiUtils.isOsLinux()) {
            params_.setC3NetPathBin("/opt/ingenico/c3driver/bin");
            params_.setC3NetPathLib("/opt/ingenico/c3driver/lib");
        } else if (JC3ApiUtils.isOsMac()) {
            params_.setC3NetPathBin("/usr/local/ingenico/c3driver");
            params_.setC3NetPathLib("/usr/local/ingenico/c3driver");
        } else if (JC3ApiUtils.isOsAndroid()) {
            params_.setC3NetStartDelay("150");
        } else {
            // On any other OS the common settings have already been written to params_, but null
            // is returned, so chaining straight on the result throws NullPointerException.
            return null;
        }
        return this;
    }

    /**
     * withC3NetRemote.
     * @param c3NetAddress
     * @return Builder
     */
    public JC3ApiParamsBuilder withC3NetRemote(String c3NetAddress) {
        /* C3 is remote */
        params_.setC3NetAddress(c3NetAddress + ":9518");
        return this;
    }

    /**
     * withPcl.
     * @return Builder
     */
    public JC3ApiParamsBuilder withPcl() {
        // Base PCL settings shared by the three companion methods: start before use, a 12000
        // connect timeout, the "polling" method (which JC3ApiInterfaceNetAndroid maps to
        // PclApiInterfaceAndroidPolling) and a pairing file name.
        params_.setPclStartBefore(true);
        params_.setPclConnectTimeout("12000");     
        params_.setPclConnectMethod("polling");
        params_.setPclPairingFile("pairing_addr.txt");
        return this;
    }

    /**
     * withPclBT.
     * @param companion
     * @param bridgeTcpPort
     * @return Builder
     */
    public JC3ApiParamsBuilder withPclBT(String companion, String bridgeTcpPort) {
        // withPcl runs first, so the BT settings add to the base ones and can override them.
        withPcl();
        params_.setPclCompanionType("BT", companion);
        params_.setPclBridgeTcpPort(bridgeTcpPort);
        return this;
    }

    /**
     * withPclUSB.
     * @param companion
     * @param bridgeTcpPort
     * @return Builder
     */
    public JC3ApiParamsBuilder withPclUSB(String companion, String bridgeTcpPort) {
        withPcl();
        params_.setPclCompanionType("USB", companion);
        params_.setPclBridgeTcpPort(bridgeTcpPort);
        return this;
    }

    /**
     * withPclIP.
     * @param companion
     * @return Builder
     */
    public JC3ApiParamsBuilder withPclIP(String companion) {
        withPcl();
        // Unlike the BT and USB variants, the IP variant sets no bridge TCP port.
        params_.setPclCompanionType("IP", companion);
        return this;
    }

}
