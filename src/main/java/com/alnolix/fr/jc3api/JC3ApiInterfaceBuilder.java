package com.alnolix.fr.jc3api;

import org.apache.log4j.Logger;

/**
 * The JC3Api interface builder class. <br>
 * Use <code>JC3ApiInterfaceBuilder</code> static factory methods to create
 * (using method chaining) a <code>JC3ApiInterfaceLite</code>
 * object suitable for your application. The following factory methods are
 * available:
 * <ul>
 * <li> {@link #c3NetLocal()} : communication with a local C3 daemon.
 * <li> {@link #c3NetLocalBluetooth(String)} : communication through Bluetooth
 *   connection with a local C3 daemon.
 * <li> {@link #c3NetLocalUsbPcl(String)} : communication made by connecting the
 *   Ingenico terminal via USB to the local host.
 * <li> {@link #c3NetLocalIP(String)} : communication with a local C3 daemon
 *   via Wifi or Ethernet.
 * <li> {@link #c3NetLocalWifiPcl(String, String)} : communication with a
 *   local C3 daemon through a PCL daemon (<em>Peripheral Communication Link</em>)
 * <li> {@link #c3NetRemoteBluetooth(String)} : communication with a remote C3
 *   daemon via Bluetooth connection
 * <li> {@link #c3NetRemoteUsbPcl(String)} : communication with a remote C3
 *   daemon via USB connection
 * <li> {@link #c3NetRemoteIP(String)} : communication with a remote C3 daemon
 *   via Wifi or Ethernet connection.
 * <li> {@link #c3NetRemoteWifiPcl(String, String)} : communication with a
 *   remote C3 daemon through a remote PCL daemon (<em>Peripheral Communication
 *   Link</em>)
 * <li> {@link #c3Simulator()} : provides simulation of payment
 *   transactions, using a simulation C3 daemon running locally
 * </ul>
 */
public class JC3ApiInterfaceBuilder implements JC3ApiConstants {

    /**
     * The interface names double as a matching key: the Android builder checks whether its name
     * contains INTERFACE_C3NET_LOCAL to decide on writing a default c3config, so renaming these
     * strings changes that behaviour.
     */
    protected static final String INTERFACE_C3NET_LOCAL = "C3Net Local";
    protected static final String INTERFACE_C3NET_LOCAL_BLUETOOTH = "C3Net Local Bluetooth";
    protected static final String INTERFACE_C3NET_LOCAL_IP = "C3Net Local IP";
    protected static final String INTERFACE_C3NET_LOCAL_USB_PCL = "C3Net Local USB (with PCL)";
    protected static final String INTERFACE_C3NET_LOCAL_WIFI = "C3Net Local Wifi";
    protected static final String INTERFACE_C3NET_LOCAL_WIFI_PCL = "C3Net Local Wifi (with PCL)";
    protected static final String INTERFACE_C3NET_REMOTE = "C3Net Remote";
    protected static final String INTERFACE_C3NET_REMOTE_BLUETOOTH = "C3Net Remote Bluetooth";
    protected static final String INTERFACE_C3NET_REMOTE_IP = "C3Net Remote IP";
    protected static final String INTERFACE_C3NET_REMOTE_USB_PCL = "C3Net Remote USB (with PCL)";
    protected static final String INTERFACE_C3NET_REMOTE_WIFI = "C3Net Remote Wifi";
    protected static final String INTERFACE_C3NET_REMOTE_WIFI_PCL = "C3Net Remote Wifi (with PCL)";
    protected static final String INTERFACE_C3_SIMULATOR = "C3 Simulator";
    protected static final String MEDIA_BLUETOOTH = "Bluetooth";
    protected static final String MEDIA_IP = "IP";
    protected static final String MEDIA_USB = "USB";
    protected static final String MEDIA_WIFI = "Wifi";
    protected static final String WITH_PCL = "(with PCL)";

    /**
     * Creates and returns a builder for a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application. It allows to interface
     * with a local C3 daemon.<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @return the builder.
     */
	public static JC3ApiInterfaceBuilder c3NetLocal() {
		JC3ApiInterfaceBuilder builder =
                new JC3ApiInterfaceBuilder(INTERFACE_C3NET_LOCAL);
		// Stays null on an OS other than Windows, Linux or Mac, and that null is passed on to
		// withC3NetLocal unchanged.
		String c3Dir = null;
        builder.factory_ = builder.new JC3ApiInterfaceNetFactory();

        // Locate C3Driver instance according to the OS.
		if (JC3ApiUtils.isOsWindows())
			c3Dir = "C:\\Program Files\\Ingenico\\C3Driver\\bin";
		else if (JC3ApiUtils.isOsLinux())
			c3Dir = "/opt/ingenico/c3driver/bin";
		else if (JC3ApiUtils.isOsMac())
			c3Dir = "/usr/local/ingenico/c3driver";

        // The directory is fixed per OS here; callers cannot choose it through this builder,
        // unlike the Android builder which takes homeDir.
        builder.paramsBuilder_.withC3NetLocal(c3Dir);

        return builder;
    }

    /**
     * Creates and returns a builder for a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application. It allows to interface
     * with a local C3 daemon through a Bluetooth connection.<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @param pclAddress Bluetooth MAC address or COM port
     * @return the builder.
     */
    public static JC3ApiInterfaceBuilder
        c3NetLocalBluetooth(String pclAddress) {
        // Reuses the plain local setup (factory, OS directory) and then overrides only the name,
        // terminal address and PCL settings.
        JC3ApiInterfaceBuilder builder = c3NetLocal();
        builder.interfaceName_ = INTERFACE_C3NET_LOCAL_BLUETOOTH;
        // With Bluetooth the terminal is reached through the local host, so status checks go to
        // the loopback address; the factory later pairs it with port 9599.
        builder.setTerminalIpAddress("127.0.0.1");
        // Local variants pass "9599" as the PCL port while remote variants pass "9518"; keep them
        // consistent with the daemon side.
        builder.paramsBuilder_.withPclBT(pclAddress, "9599");
        return builder;
    }

    /**
     * Creates and returns a builder for a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application. It allows to interface
     * with a local C3 daemon using a USB connection.<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object
     * using the <code>build()</code> method.
     * @param pclAddress Model of the used Ingenico Terminal.
     * @return the builder.
     */
    public static JC3ApiInterfaceBuilder
        c3NetLocalUsbPcl(String pclAddress) {
        JC3ApiInterfaceBuilder builder = c3NetLocal();
        builder.interfaceName_ = INTERFACE_C3NET_LOCAL_USB_PCL;
        builder.setTerminalIpAddress("127.0.0.1");
        builder.paramsBuilder_.withPclUSB(pclAddress, "9599");
        return builder;
    }

    /**
     * Creates and returns a builder for a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application. It allows to interface with a local
     * C3 daemon through a Wifi or Ethernet connection.<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @param terminalAddress IP address or host name of the Ingenico
     * terminal, will be used to check status.
     * @return the builder.
     */
    public static JC3ApiInterfaceBuilder
        c3NetLocalIP(String terminalAddress) {
        // Unlike the Bluetooth and USB variants, no PCL settings are added, so only the terminal
        // address distinguishes this from c3NetLocal().
        JC3ApiInterfaceBuilder builder = c3NetLocal();
        builder.interfaceName_ = INTERFACE_C3NET_LOCAL_IP;
        builder.setTerminalIpAddress(terminalAddress);
        return builder;
    }

    /**
     * Creates and returns a builder for a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application. It allows to interface with a
     * local C3 daemon through a PCL daemon (<em>Peripheral Communication Link
     * </em>).<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @param pclAddress Address or host name of the PCL daemon.
     * @param terminalAddress IP address or host name of the terminal,
     * will be used to check status.
     * @return the builder.
     */
    public static JC3ApiInterfaceBuilder
        c3NetLocalWifiPcl(String pclAddress, String terminalAddress) {
        // Built on c3NetLocalIP so the terminal address is set before the PCL address is added;
        // the name is overwritten afterwards.
        JC3ApiInterfaceBuilder builder = c3NetLocalIP(terminalAddress);
        builder.interfaceName_ = INTERFACE_C3NET_LOCAL_WIFI_PCL;
        builder.paramsBuilder_.withPclIP(pclAddress);
        return builder;
    }

    /**
     * Creates and returns a builder for a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application.
     * It allows to interface with a remote C3 daemon using a
     * Bluetooth connection.<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @param pclAddress Bluetooth MAC address or COM port.
     * @return the builder.
     */
    public static JC3ApiInterfaceBuilder
        c3NetRemoteBluetooth(String pclAddress) {
        // The remote daemon host is forced to loopback; only the Bluetooth PCL address comes from
        // the caller. No terminal address is set, so the factory skips setTerminalIpAddress.
        JC3ApiInterfaceBuilder builder = c3NetRemoteIP("127.0.0.1");
        builder.interfaceName_ = INTERFACE_C3NET_REMOTE_BLUETOOTH;
        builder.paramsBuilder_.withPclBT(pclAddress, "9518");
        return builder;
    }

    /**
     * Creates and returns a builder for a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application.
     * It allows to interface with a remote C3 daemon using a USB connection.<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @param pclAddress model of the Ingenico Terminal.
     * @return the builder.
     */
    public static JC3ApiInterfaceBuilder
        c3NetRemoteUsbPcl(String pclAddress) {
        JC3ApiInterfaceBuilder builder = c3NetRemoteIP("127.0.0.1");
        builder.interfaceName_ = INTERFACE_C3NET_REMOTE_USB_PCL;
        builder.paramsBuilder_.withPclUSB(pclAddress, "9518");
        return builder;
    }

    /**
     * Creates and returns a builder for a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application.
     * It allows to interface with a remote C3 daemon using a Wifi or
     * Ethernet connection.<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @param host The C3API class can be used with a <em>c3net</em> daemon
     * running on a remote host. You can specify this host here.
     * @return the builder.
     */
    public static JC3ApiInterfaceBuilder c3NetRemoteIP(String host) {
        // Remote variants never set terminalIpAddress_, so build() leaves the terminal address of
        // the created interface untouched.
        JC3ApiInterfaceBuilder builder =
                new JC3ApiInterfaceBuilder(INTERFACE_C3NET_REMOTE_IP);
        builder.factory_ = builder.new JC3ApiInterfaceNetFactory();
        builder.paramsBuilder_.withC3NetRemote(host);
        return builder;
    }

    /**
     * Creates and returns a builder for a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application.
     * It allows to interface with a remote C3 daemon using a PCL daemon
     * reached over IP.<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @param pclAddress The C3API class use a <em>pcl</em> daemon
     * (<em>Peripheral Communication Link</em>) to communicate with an
     * Ingenico Terminal. You can specify here the address of the PCL daemon.
     * @param host The C3API class can be used with a <em>c3net</em> daemon
     * running on a remote host. You can specify here this host.
     * @return the builder.
     */
    public static JC3ApiInterfaceBuilder
        c3NetRemoteWifiPcl(String pclAddress, String host) {
        JC3ApiInterfaceBuilder builder = c3NetRemoteIP(host);
        builder.interfaceName_ = INTERFACE_C3NET_REMOTE_WIFI_PCL;
        builder.paramsBuilder_.withPclIP(pclAddress);
        return builder;
    }

    /**
     * Creates and returns a builder for a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application.
     * It allows to interface with the simulation C3 daemon running locally.
     * It provides an easy way to simulate payment transactions.<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @return the builder.
     */
    public static JC3ApiInterfaceBuilder c3Simulator() {
        // No params beyond the defaults are set; the simulator factory ignores terminalIpAddress_
        // even if a caller sets it.
        JC3ApiInterfaceBuilder builder =
            new JC3ApiInterfaceBuilder(INTERFACE_C3_SIMULATOR);
        builder.factory_ = builder.new JC3ApiInterfaceSimFactory();

        return builder;
    }

    /** Name of the built interface */
    protected String interfaceName_;

    /** Builders of params */
    protected JC3ApiParamsBuilder paramsBuilder_;

    /** Logger */
    protected Logger logger_;

    /** Terminal IP */
    protected String terminalIpAddress_;

    /** Callbacks */
    protected JC3ApiInterface.JC3ApiCallbacks callbacks_;

    /** The factory delegate */
    protected JC3ApiInterfaceFactory factory_;

    /**
     * Constructor
     */
    protected JC3ApiInterfaceBuilder(final String interfaceName_) {
        // The parameter shadows the field, hence the explicit this. Every other field starts null
        // and is filled by a factory method or setter before build().
        this.interfaceName_      = interfaceName_;
        this.callbacks_          = null;
        // A fresh params builder per instance, so chained factory methods mutate only this
        // builder's parameters.
        this.paramsBuilder_      = new JC3ApiParamsBuilder();
        this.logger_             = null;
        this.terminalIpAddress_  = null;
        this.factory_            = null;
    }

    /**
     * Callbacks setter
     * @return the builder for method chaining
     */
    public JC3ApiInterfaceBuilder setCallbacks(JC3ApiInterface.JC3ApiCallbacks callbacks_) {
        this.callbacks_ = callbacks_;

        return this;
    }

    /**
     * Logger setter
     * @return the builder for method chaining
     */
    public JC3ApiInterfaceBuilder setLogger(Logger logger_) {
        this.logger_ = logger_;

        return this;
    }

    /**
     * Terminal address setter
     * @param terminalIpAddress_ IP address or hostname that will be used to
     * check C3 status
     * @return the builder for method chaining
     */
    public JC3ApiInterfaceBuilder
        setTerminalIpAddress(String terminalIpAddress_) {
        this.terminalIpAddress_ = terminalIpAddress_;

        return this;
    }

    /**
     * Force C3 messages in French
     * @return the builder for method chaining
     */
    public JC3ApiInterfaceBuilder setMessagesInFrench() {
        paramsBuilder_.withFrenchMessages();
        return this;
    }

    /**
     * Force C3 messages in English
     * @return the builder for method chaining
     */
    public JC3ApiInterfaceBuilder setMessagesInEnglish() {
        paramsBuilder_.withEnglishMessages();
        return this;
    }

    /**
     * Returns whatever the params builder currently holds; both factories read params through here
     * at build time, so setters called after construction still take effect.
     */
    public JC3ApiParams getParams() {
        return paramsBuilder_.getParams();
    }

    /**
     * Creates a light interface corresponding to the builder information
     * @return an instanciated JC3ApiInterfaceLite corresponding to the
     * builder. <code>null</code> if building failed.
     */
    public JC3ApiInterfaceLite build() {
        // factory_ is set by every static factory method; a builder created directly through the
        // constructor has a null factory and would fail here.
        JC3ApiInterfaceLite interf = factory_.create();
        // Logging happens only when a logger was given and creation succeeded; a null result is
        // returned without any message.
        if (interf != null && logger_ != null) {
            logger_.info(interfaceName_ + " interface created");
            interf.getFullInterface().getParams().dumpToLog(logger_, false);
        }
        return interf;
    }


    protected interface JC3ApiInterfaceFactory {
        JC3ApiInterfaceLite create();
    }

    /**
     * The factory class for JC3ApiInterfaceNet
     */
    private class JC3ApiInterfaceNetFactory
        implements JC3ApiInterfaceFactory {
        @Override
        public JC3ApiInterfaceLite create() {
            JC3ApiInterface jcai;
            if (logger_ == null) {
                // Without a caller logger, the interface is pointed at a log4j properties file by
                // name so it can configure its own logging; this mutates the shared params before
                // construction.
                getParams().setLog4jProperties("jc3api-log4j.properties");
                jcai = new JC3ApiInterfaceNet(callbacks_, getParams());
            }
            else {
                jcai = new JC3ApiInterfaceNet(callbacks_,
                                              getParams(),
                                              logger_);
            }

            if (terminalIpAddress_ != null) {
                // The port is fixed at 9599 for every variant that set a terminal address,
                // including the local Bluetooth and USB ones.
                jcai.setTerminalIpAddress(terminalIpAddress_, "9599");
            }

            return jcai;
        }

    }

    /**
     * The factory class for JC3ApiInterfaceSim
     */
    private class JC3ApiInterfaceSimFactory
        implements JC3ApiInterfaceFactory {
        @Override
        public JC3ApiInterfaceLite create() {
            // Same logger fallback as the network factory, but the simulator never receives a
            // terminal address.
            if (logger_ == null) {
                getParams().setLog4jProperties("jc3api-log4j.properties");
                return new JC3ApiInterfaceSim(callbacks_, getParams());
            }
            return new JC3ApiInterfaceSim(callbacks_, getParams(), logger_);
        }
    }

}
