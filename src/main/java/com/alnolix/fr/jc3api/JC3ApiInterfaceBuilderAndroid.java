package com.alnolix.fr.jc3api;

import android.content.Context;

import java.io.IOException;

import org.apache.log4j.Level;

/**
 * The Android JC3Api interface builder class. <br>
 * Use the <code>JC3ApiInterfaceBuilderAndroid</code> static factory methods to
 * create a <code>JC3ApiInterfaceLite</code> object suitable for your
 * application.<br>
 * The following factory methods are available:
 * <ul>
 * <li> {@link #c3NetLocalBluetooth(Context, String, String)} : communication
 *   through Bluetooth connection with a local C3 daemon.
 * <li> {@link #c3NetLocalWifi(Context, String, String)} : communication with
 *   a local C3 daemon via Wifi or Ethernet.
 * <li> {@link #c3NetLocalWifiPcl(Context, String, String, String)} :
 *   communication with a local C3 daemon through a PCL daemon
 *   (<em>Peripheral Communication Link</em>)
 * <li> {@link #c3NetRemoteBluetooth(Context, String, String)} : communication
 *   with a remote C3 daemon via Bluetooth connection
 * <li> {@link #c3NetRemoteWifi(Context, String, String)} : communication with
 *   a remote C3 daemon via Wifi or Ethernet connection.
 * <li> {@link #c3NetRemoteWifiPcl(Context, String, String, String)} :
 *   communication with a remote C3 daemon through a remote PCL daemon
 *   (<em>Peripheral Communication Link</em>)
 * <li> {@link #c3Simulator(Context, String)} : provides simulation of payment
 *   transactions, using a simulation C3 daemon running locally
 * </ul>
 */
public class JC3ApiInterfaceBuilderAndroid extends JC3ApiInterfaceBuilder  {

    /**
     * Creates and returns an builder of a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application.
     * It allows to interface with a local C3 daemon running on the Android
     * device through a Bluetooth connection.<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @param context Application context
     * @param homeDir Directory where C3 will be installed.
     * @param pclAddress Android Bluetooth MAC address or COM port.
     * @return the builder built for further use.
     */
     public static JC3ApiInterfaceBuilder
         c3NetLocalBluetooth(Context context,
                             String homeDir,
                             String pclAddress) {
        // Unlike the desktop builder, the local directory comes from homeDir instead of being
        // derived from the OS.
        JC3ApiInterfaceBuilderAndroid builder =
                new JC3ApiInterfaceBuilderAndroid(INTERFACE_C3NET_LOCAL_BLUETOOTH,
                                                  context,
                                                  homeDir);

        // The Android factory needs context_ and can create a logger and c3config itself, so it
        // replaces the plain net factory.
        builder.factory_ = builder.new JC3ApiInterfaceNetAndroidFactory();
        // Local Bluetooth status checks go to loopback, port 9599 being added by the factory.
        builder.setTerminalIpAddress("127.0.0.1");
        (builder.paramsBuilder_.withC3NetLocal(homeDir))
               .withPclBT(pclAddress, "9599");

        return builder;
    }

    /**
     * Creates and returns a builder for a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application.
     * It allows to interface with a local C3 daemon running on the Android
     * device through a Wifi or Ethernet connection.<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @param context Application context.
     * @param homeDir Directory where C3 will be installed.
     * @param terminalAddress IP address or host name of the terminal, will be
     * used to check status.
     * @return the builder built for further use.
     */
    public static JC3ApiInterfaceBuilder
        c3NetLocalWifi(Context context,
                       String homeDir,
                       String terminalAddress) {
        JC3ApiInterfaceBuilderAndroid builder =
                new JC3ApiInterfaceBuilderAndroid(INTERFACE_C3NET_LOCAL_WIFI,
                                                  context, homeDir);

        builder.factory_ = builder.new JC3ApiInterfaceNetAndroidFactory();
        builder.setTerminalIpAddress(terminalAddress);

        // homeDir is passed even when null; in that case createC3ConfigIfNeeded skips writing a
        // default c3config.
        builder.paramsBuilder_.withC3NetLocal(homeDir);
        return builder;
    }

    /**
     * Creates and returns an builder of a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application.
     * It allows to interface with a local C3 daemon running on the Android
     * device through a PCL daemon (<em>Peripheral Communication Link</em>).<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @param context Application context
     * @param homeDir Directory where C3 will be installed.
     * @param pclAddress Address or host name of the PCL daemon.
     * @param terminalAddress IP address or host name of the terminal, will be
     * used to check status.
     * @return the builder built for further use
     */
    public static JC3ApiInterfaceBuilder
        c3NetLocalWifiPcl(Context context,
                          String homeDir,
                          String pclAddress,
                          String terminalAddress) {
        // Declared as the base type since only interfaceName_ and paramsBuilder_, both protected
        // in the base class, are touched afterwards.
        JC3ApiInterfaceBuilder builder =
            c3NetLocalWifi(context, homeDir, terminalAddress);
        // The "Android " prefix from the constructor is lost here, since the name is replaced with
        // the bare constant.
        builder.interfaceName_ = INTERFACE_C3NET_LOCAL_WIFI_PCL;
        builder.paramsBuilder_.withPclIP(pclAddress);
        return builder;
    }

    /**
     * Creates and returns an builder of a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application.
     * It allows to interface with a remote C3 daemon using a Bluetooth
     * connection.<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @param context Application context
     * @param homeDir Directory where C3 will be installed.
     * @param pclAddress Bluetooth MAC address or COM port.
     * @return the builder built for further use
     */
    public static JC3ApiInterfaceBuilder
        c3NetRemoteBluetooth(Context context,
                             String homeDir,
                             String pclAddress) {
        JC3ApiInterfaceBuilderAndroid builder =
                new JC3ApiInterfaceBuilderAndroid(INTERFACE_C3NET_REMOTE_BLUETOOTH,
                                                  context,
                                                  homeDir);

        // The remote daemon host is fixed to loopback and no terminal address is set, so no
        // status-check address reaches the interface.
        builder.factory_ = builder.new JC3ApiInterfaceNetAndroidFactory();
        (builder.paramsBuilder_.withC3NetRemote("127.0.0.1"))
               .withPclBT(pclAddress, "9518");
        return builder;
    }

    /**
     * Creates and returns an builder of a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application. It allows to interface with a
     * remote C3 daemon using a Wifi or Ethernet connection.<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @param context Application context.
     * @param homeDir Directory where C3 will be installed.
     * @param host Ip address of the remote host.
     * @return the builder built for further use.
     */
    public static JC3ApiInterfaceBuilder c3NetRemoteWifi(Context context,
                                                String homeDir,
                                                String host) {
        JC3ApiInterfaceBuilderAndroid builder =
                new JC3ApiInterfaceBuilderAndroid(INTERFACE_C3NET_REMOTE_WIFI,
                                                  context,
                                                  homeDir);

        builder.factory_ = builder.new JC3ApiInterfaceNetAndroidFactory();
        builder.paramsBuilder_.withC3NetRemote(host);
        return builder;
    }

    /**
     * Creates and returns an builder of a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application.
     * It allows to interface with a remote C3 daemon using a PCL daemon
     * reached over IP.<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @param context Application context
     * @param homeDir Directory where C3 will be installed.
     * @param pclAddress The C3API class use a <em>pcl</em> daemon
     * (<em>Peripheral Communication Link</em>) to communicate with an
     * Ingenico Terminal. You can specify here the address of the PCL daemon.
     * @param host The C3API class can be used with a <em>c3net</em> daemon
     * running on a remote host. You can specify here this host.
     * @return the builder built for further use.
     */
    public static JC3ApiInterfaceBuilder
        c3NetRemoteWifiPcl(Context context,
                           String homeDir,
                           String pclAddress,
                           String host) {
        JC3ApiInterfaceBuilder builder =
                c3NetRemoteWifi(context, homeDir, host);

        // As in the local PCL variant, this overwrite drops the "Android " prefix from the name.
        builder.interfaceName_ = INTERFACE_C3NET_REMOTE_WIFI_PCL;
        builder.paramsBuilder_.withPclIP(pclAddress);
        return builder;
    }

    /**
     * Creates and returns an builder of a <code>JC3ApiInterfaceLite</code>
     * object suitable for your application.
     * It allows to interface with the simulation C3 daemon running locally.
     * It provides an easy way to simulate payment transactions.<br>
     * You can access this <code>JC3ApiInterfaceLite</code> object using
     * the <code>build()</code> method.
     * @param context Application context
     * @param homeDir Directory where C3 will be installed.
     * @return the builder built for further use.
     */
    public static JC3ApiInterfaceBuilder c3Simulator(Context context,
                                                     String homeDir) {
        JC3ApiInterfaceBuilderAndroid builder =
                new JC3ApiInterfaceBuilderAndroid(INTERFACE_C3_SIMULATOR,
                                                  context, homeDir);

        // No params are set for the simulator; homeDir_ is handed to the simulator interface
        // directly by its factory.
        builder.factory_ = builder.new JC3ApiInterfaceSimAndroidFactory();
        return builder;
    }

    /**
     * Constructor. Sets the name of the built interface and copies the given
     * parameters.
     * @param name The interface name
     * @param context The application context.
     * @param homeDir Directory where C3 will be installed.
     */
    protected JC3ApiInterfaceBuilderAndroid(final String name,
                                            final Context context,
                                            final String homeDir) {
        // The prefix keeps the base constant as a substring, e.g. "Android C3Net Local Wifi", so
        // the indexOf test in createC3ConfigIfNeeded still matches.
        super("Android " + name);

        this.context_ = context;
        this.homeDir_ = homeDir;
    }

    protected Context context_;
    protected String homeDir_;


    /**
     * The logger <code>logger_</code> attribute must be initialized.
     * @return true if successful or if this logger is not required, false if
     * it could not be created.
     */
    protected boolean createLoggerIfNeeded() {
        if (logger_ == null) {
            // An unrecognised or null level string falls back to INFO.
            Level level = Level.toLevel(getParams().getLog4jLevel(), Level.INFO);
            try {
                // A logger set by the caller is kept; one is only created here when absent,
                // writing under homeDir_ when given.
                logger_ = (homeDir_ != null)
                         ? JC3ApiUtilsAndroid.getAndroidLogger(context_,
                                                               level,
                                                               homeDir_)
                         : JC3ApiUtilsAndroid.getAndroidLogger(context_,
                                                               level);
            }
            catch (IOException e) {
                // The IOException is dropped; the caller sees only false and returns null from
                // build(), and nothing is logged since no logger exists.
                return false;
            }
        }
        return true;
    }


    /**
     * @return true if successful or if this c3config is not required, false
     * if it could not be created.
     */
    protected boolean createC3ConfigIfNeeded() {
        // Only local-daemon interfaces with a home directory get a default c3config; "C3Net Local"
        // is a substring of every local name, both plain and prefixed with "Android ".
        if (homeDir_ != null &&
            interfaceName_.indexOf(INTERFACE_C3NET_LOCAL) != -1 &&
            !JC3ApiUtilsAndroid.createAndroidDefaultC3Config(homeDir_,
                                                             getParams().getC3Type(),
                                                             logger_)) {
            // The logger can still be null here because it may have been set to null by the caller
            // and creation only runs in the factories beforehand.
            if (logger_ != null)
                logger_.error("Failed to create default c3config file in directory `"
                               + homeDir_  + "'");
            return false;
        }
        return true;
    }



    /**
     * JC3ApiInterfaceNetAndroid factory class.
     */
    private class JC3ApiInterfaceNetAndroidFactory
        implements JC3ApiInterfaceFactory {
        @Override
        public JC3ApiInterfaceLite create() {
            // A null context makes build() return null silently, before any logger exists.
            if (context_ == null) {
                return null;
            }
            // The logger is created before the c3config because the config step logs through
            // logger_.
            if (!createLoggerIfNeeded()) {
                return null;
            }
            if (!createC3ConfigIfNeeded()) {
                return null;
            }

            // Always passes a logger, so the log4j properties fallback of the desktop factory is
            // never used on Android.
            JC3ApiInterface jcai =
                new JC3ApiInterfaceNetAndroid(callbacks_,
                                              getParams(),
                                              logger_,
                                              context_);

            if (terminalIpAddress_ != null)
                jcai.setTerminalIpAddress(terminalIpAddress_, "9599");

            return jcai;
        }

    }


    /**
     * The JC3ApiInterfaceSimAndroid factory class.
     */
    private class JC3ApiInterfaceSimAndroidFactory
        implements JC3ApiInterfaceFactory {
        @Override
        public JC3ApiInterfaceLite create() {
            // The simulator skips c3config creation entirely, regardless of homeDir_.
            if (context_ == null) {
                return null;
            }
            if (!createLoggerIfNeeded()) {
                return null;
            }

            return new JC3ApiInterfaceSimAndroid(homeDir_,
                                                 callbacks_,
                                                 getParams(),
                                                 logger_,
                                                 context_);
        }
    }

}
