/*
 * Holds the SDK settings as strings in one Properties table keyed by "jc3api.*" names, and checks
 * each value by key name whenever it is written through setProperty or read through getProperty or
 * getMandatoryProperty. A constructor fills the table empty, from a caller's table or from a
 * properties file; the typed getters and setters then each pair one key with a default and route
 * through those helpers, so defaults are checked too. checkPropertyValue is the single dispatcher:
 * it trims, tests enum membership, numbers, booleans, file or directory existence, address shapes
 * and companion-type syntax, and throws IllegalArgumentException on rejection. The shared
 * disableFileCheck_ flag turns off the existence tests for every later call on the instance. Path
 * getters first look up an OS-suffixed key, then the generic key, then an OS-based default, and
 * strip a trailing separator from the result.
 */
package com.alnolix.fr.jc3api;

import com.alnolix.fr.jc3api.plugin.JC3ApiCommsPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Holds SDK parameters.
 * JC3Api(3) use an instance of <tt>JC3ApiParams</tt> to configure itself.
 * Light checks are done upon each parameter being set or read: exception is thrown in case of an invalid value.
 */
public class JC3ApiParams implements Cloneable, JC3ApiConstants {
    /**
     * Backing table for every setting; values are normally Strings, but the comms plugin object
     * entry can hold any object, and Properties.getProperty returns null for such non-String
     * values.
     */
    protected Properties c3Params_;
    /**
     * When true, checkFile accepts any path; only disableFileCheck writes it, and it is only ever
     * set to true there.
     */
    protected boolean    disableFileCheck_;

    // ------------------------------------------------
    // [:-]JC3ApiParams() : public void constructor
    // ------------------------------------------------
    /**
     * Provides void JC3ApiParams(3) instance
     *
     */
    public JC3ApiParams() {
        // Starts empty, so every getter falls back to its default until a setter or clear changes
        // the table.
        c3Params_ = new Properties();
        disableFileCheck_ = false;  // By default, activate light really checks for file paths
    }

    // ------------------------------------------------
    // [:-]JC3ApiParams() : public void constructor
    // ------------------------------------------------
    /**
     * Provides JC3ApiParams from specified <tt>Properties</tt> instance
     *
     * <br>
     *
     * @param   c3Params             <tt>Properties</tt> instance
     */
    public JC3ApiParams(Properties c3Params) {
        // Keeps the caller's Properties object itself, so later changes made through either
        // reference are seen by both; nothing is checked here, and a stored value is only checked
        // when a getter reads it.
        c3Params_ = c3Params;
        disableFileCheck_ = false;  // By default, activate light really checks for file paths
    }

    // ------------------------------------------------
    // [:-]JC3ApiParams() : public void constructor
    // ------------------------------------------------
    /**
     * Provides JC3ApiParams from specified filename
     *
     * <br>
     *
     * @param   filename             filename to load
     *
     * @throws  IOException          in case of failure to open the properties file
     */
    public JC3ApiParams(String filename)
    throws IOException {
        disableFileCheck_ = false;  // By default, activate light really checks for file paths
        // Declared outside the try so the finally block can close it; if the FileInputStream
        // constructor throws, it stays null, close is skipped and the IOException reaches the
        // caller.
        FileInputStream c3SdkSettings = null;
        try {
            c3SdkSettings = new FileInputStream(filename);
            // The table is created only after the file has opened, so a failed open leaves no
            // object behind because the constructor throws.
            c3Params_ = new Properties();
            // Loaded entries are not checked here; an invalid value only surfaces when its getter
            // is called.
            c3Params_.load(c3SdkSettings);
        } finally {
            // Runs whether load succeeded or threw, so the file handle is released in both cases
            // and any load error still propagates.
            if (c3SdkSettings != null)
                c3SdkSettings.close();
        }
    }

    // ------------------------------------------------
    // [:-]clone() : public clone
    // ------------------------------------------------
    /**
     * Clone this object
     *
     * <br>
     *
     * @return newly cloned object
     */
    @Override
    public JC3ApiParams clone() {
        try {
            // super.clone copies the fields shallowly: the disableFileCheck_ flag carries over and
            // c3Params_ would still point at the original table until the next lines replace it.
            JC3ApiParams clone = (JC3ApiParams)super.clone();

            // Clone JC3ApiParams.c3Params_
            clone.c3Params_ = new Properties();
            // Copies entry by entry into a fresh table, so setProperty or clear on the clone no
            // longer changes the original; the value objects themselves, including a stored plugin
            // object, are shared by both.
            for (Object objKey : c3Params_.keySet()) {
                Object objValue = c3Params_.get(objKey);

                // put bypasses checkPropertyValue, so entries are carried over exactly as stored,
                // non-String values included.
                clone.c3Params_.put(objKey, objValue);
            }

            return clone;

        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    // ------------------------------------------------
    // [:-]clear() : public void method
    // ------------------------------------------------
    /**
     * Clear all existing parameters
     *
     */
    public void clear() {
        // Removes every entry, including the plugin object, so getters return their defaults
        // afterwards; the disableFileCheck_ flag is not reset.
        c3Params_.clear();
    }

    // ------------------------------------------------
    // [:-]dumpToLog() : public void method
    // ------------------------------------------------
    /**
     * Dump parameters to specified logger output
     *
     * <br>
     *
     * @param   logger               output logger
     * @param   asXML                dump as raw XML
     */
    public void dumpToLog(Logger logger, boolean asXML) {
        // Two formats: one debug line per key in sorted order, or the whole table written as a
        // Properties XML document in a single debug message.
        if (!asXML) {
            logger.debug("C3 Agent parameters listing :");

            // Assumes every key is a String, which holds for keys added through this class; a key
            // of another type would make toArray throw.
            String[] keys = c3Params_.keySet().toArray(new String[0]);
            // Sorting gives a stable alphabetical listing, e.g. "jc3api.c3.type" comes before
            // "jc3api.c3net.address" because '.' sorts before 'n'.
            Arrays.sort(keys);
            // get returns the raw entry, so a stored plugin object is printed through its
            // toString.
            for (String key : keys)
                logger.debug(key + "=" + c3Params_.get(key));
        }
        else {
            // Collects the XML in memory so it can be logged as one message instead of being
            // written to a stream.
            ByteArrayOutputStream c3ParamsXml = new ByteArrayOutputStream();
            try {
                // Encodes with the CHARSET_JC3API constant inherited from JC3ApiConstants.
                c3Params_.storeToXML(c3ParamsXml, "C3 Agent parameters", CHARSET_JC3API);
                // JC3ApiUtils.bytes2String turns the buffered XML bytes back into text for the
                // logger.
                logger.debug(JC3ApiUtils.bytes2String(c3ParamsXml.toByteArray()));

            } catch (IOException e) {
                // An IO failure is logged at error level and not rethrown, so dumping never
                // interrupts the caller.
                logger.error("Failed to dump C3 Agent parameters : " + e);
            }
        }
    }

    // ------------------------------------------------
    // [:-]disableFileCheck() : public void method
    // ------------------------------------------------
    /**
     * Disable strict File.exists() check on paths given as parameters
     * <br>
     * (by default, checks are enabled)
     *
     */
    public void disableFileCheck() {
        // Affects every later checkFile call on this instance, including reads of values stored
        // before this call, and clone copies the flag.
        disableFileCheck_ = true;
    }

    // ------------------------------------------------
    // [:-]checkPropertyValue() : protected String method
    // ------------------------------------------------
    /**
     * Check specified property value
     *
     * <br>
     *
     * @param   name                 property name of the value to set
     * @param   value                property value
     * @return  associated <tt>String</tt> representation
     */
    protected String checkPropertyValue(String name, String value) {
        // A null value skips every check; this is how getters with a null default, such as
        // getC3NetCommsPlugin, return null when the key is absent.
        if (value == null)
            return null;

        // The trimmed string is what gets checked, returned and, through setProperty, stored; e.g.
        // " true " is kept as "true".
        value = value.trim();
        // Each branch either returns an accepted value early or sets this flag; the single throw
        // at the end reports every rejection, and a key that matches no branch is returned trimmed
        // and unchecked.
        boolean isInvalid = false;

        // Dispatches on the exact key name. The boolean keys further down accept only the
        // lowercase strings "true" and "false", so "TRUE" is rejected even though
        // Boolean.parseBoolean would read it as true.
        if (name.equals("jc3api.log4j.properties")) {
            // Check existence of provided file path
            //

            isInvalid = checkFile(value, false);

        } else if (name.equals("jc3api.log4j.level")) {
            // Allow empty value
            //  default: empty
            //

            if (value.equals(""))
                return value;

            // The empty string was returned just above, matching the "" default of getLog4jLevel;
            // any other value must appear in C3PARAM_LOG4J_LEVEL_VALUES exactly.
            isInvalid = checkEnum(value, C3PARAM_LOG4J_LEVEL_VALUES);

        } else if (name.equals("jc3api.c3.type")) {
            // Restrict to c3driver or c3i-*
            //  default: c3driver
            //

            isInvalid = checkEnum(value, C3PARAM_C3_TYPE_VALUES);

        } else if (name.equals("jc3api.c3api.extended")
               || (name.equals("jc3api.c3net.startbefore"))
               || (name.equals("jc3api.c3net.stopafter"))
               || (name.equals("jc3api.c3net.enqack"))
               || (name.equals("jc3api.c3net.printticket.file"))
               || (name.equals("jc3api.c3net.commsplugin.debug"))
               || (name.equals("jc3api.pcl.startbefore"))
               || (name.equals("jc3api.pcl.stopafter"))
               || (name.equals("jc3api.pclbridge.local"))
               || (name.equals("jc3api.pcllog.enabled"))
               || (name.equals("jc3api.pclmethods.toc3api"))) {
            // Accept true or false
            //

            if (!value.equals("false") && !value.equals("true"))
                isInvalid = true;  // the value must be null, false or true

            else
                return value;

        } else if (name.equals("jc3api.c3net.commsplugin")) {
            // Must exist in the class path and derive from JC3ApiCommsPlugin
            //

            try {
                // Class.forName loads and initializes the named class, so a plugin class's static
                // initializer runs on every read or write of this key; an unknown name ends in
                // ClassNotFoundException and a rejection.
                Class c3NetCommsPluginComms = Class.forName(value);
                // asSubclass throws ClassCastException for a class that does not extend
                // JC3ApiCommsPlugin; that exception is not caught here, so it reaches the caller
                // instead of the usual IllegalArgumentException.
                Class c3NetCommsPlugin = c3NetCommsPluginComms.asSubclass(JC3ApiCommsPlugin.class);
                // Returns the trimmed class name, not the loaded Class.
                return value;

            } catch (ClassNotFoundException cnfe) {
                // Turned into the common IllegalArgumentException at the end of the method.
                isInvalid = true;
            }

        } else if ((name.equals("jc3api.c3net.commsplugin.object"))
               || (name.equals("jc3api.c3net.startbefore.posdisplay"))
               || (name.equals("jc3api.c3net.startbefore.posdisplay.err"))
               || (name.equals("jc3api.c3net.stopafter.posdisplay"))
               || (name.equals("jc3api.c3net.stopafter.posdisplay.err"))
               || (name.equals("jc3api.pcl.startbefore.posdisplay"))
               || (name.equals("jc3api.pcl.startbefore.posdisplay.err"))
               || (name.equals("jc3api.pcl.stopafter.posdisplay"))
               || (name.equals("jc3api.pcl.stopafter.posdisplay.err"))
               || (name.equals("jc3api.pcl.payment.posdisplay"))
               || (name.equals("jc3api.pclpairing.file"))) {
            // Free value actually
            //

            return value;

        } else if (name.equals("jc3api.c3dll.apiversion")) {
            // Integer indicating version of the supported c3api.dll
            //  default: 1
            //

            if (JC3ApiUtils.isN(value)) {
                // The parse runs only after JC3ApiUtils.isN has accepted the text.
                int apiVersion = Integer.parseInt(value);

                // Only versions 1, 2 and 3 are accepted; e.g. "4" parses but falls through to the
                // rejection below.
                if (   (apiVersion == 1)
                    || (apiVersion == 2)
                    || (apiVersion == 3))
                    return value;
            }

            // Reached both for text that isN rejects and for numbers outside the allowed set.
            isInvalid = true;

        } else if (name.equals("jc3api.pcl.apiversion")) {
            // Integer indicating version of the supported PCLDll
            //  default: 2
            //

            if (JC3ApiUtils.isN(value)) {
                int apiVersion = Integer.parseInt(value);

                // PCL versions are limited to 1 and 2; e.g. "3" is rejected although the C3
                // version key accepts it.
                if (   (apiVersion == 1)
                    || (apiVersion == 2))
                    return value;
            }

            // Same rejection path as the C3 version key: non-numeric text or an unsupported
            // number.
            isInvalid = true;

        } else if (name.equals("jc3api.pclbridge.tcpport")) {
            // Check numeric value
            //  default: 9599
            //

            if (value.indexOf("|") != -1) {
                // '|' separates several ports; Pattern.quote is needed because a bare "|" is regex
                // alternation, and "9599|9600" splits into "9599" and "9600".
                String[] tcpPorts = value.split(Pattern.quote("|"));

                // Each piece is checked by a recursive call with the same key, so a bad piece such
                // as "abc" in "9599|abc" throws from the inner call; the pieces' return values are
                // not kept.
                for (String tcpPort : tcpPorts)
                    checkPropertyValue(name, tcpPort);

                // The whole list is returned and stored as given, without trimming each piece.
                return value;

            } else if (JC3ApiUtils.isN(value))
                return value;

            // A single value that isN rejects ends here.
            isInvalid = true;

        } else if (name.equals("jc3api.concurrency.tcpport")) {
            // Check numeric value
            //  default: 12050
            //

            if (JC3ApiUtils.isN(value))
                return value;

            // Only numeric-ness is checked; no port range is enforced.
            isInvalid = true;

        } else if (   (name.equals("jc3api.c3dll.path"))
                   || (name.equals("jc3api.c3dll.path." + JC3ApiUtils.getOsName()))
                   || (name.equals("jc3api.c3dll.startdir"))
                   || (name.equals("jc3api.c3net.path.bin"))
                   || (name.equals("jc3api.c3net.path.bin." + JC3ApiUtils.getOsName()))
                   || (name.equals("jc3api.c3net.path.lib"))
                   || (name.equals("jc3api.c3net.path.lib." + JC3ApiUtils.getOsName()))
                   || (name.equals("jc3api.c3net.startdir"))
                   || (name.equals("jc3api.rxtxdll.path"))
                   || (name.equals("jc3api.pcldll.path"))) {
            // Check existence of provided path
            //

            isInvalid = checkFile(value, true);

        } else if (   (name.equals("jc3api.c3dll.component"))
                   || (name.equals("jc3api.c3net.component"))
                   || (name.equals("jc3api.pcldll.component"))
                   || (name.equals("jc3api.pclutilsdll.component"))) {
            // Free value here
            //

            return value;

        } else if (name.equals("jc3api.c3net.address")) {
            // IpAddress:TcpPort or rs232a:COMx,...
            //

            String[] params = null;

            // Serial form: everything after "rs232a:" must contain no further colon, e.g.
            // "rs232a:COM1,9600,7,e,1,n" splits into exactly two parts.
            if (value.startsWith("rs232a:")) {
                // COMx,...
                params = value.split(":");
                // Only the part count is checked; the serial settings after the colon are not
                // parsed.
                if ((params != null) && (params.length == 2))
                    return value;  // no more check for now

                // E.g. "rs232a:" splits to just ["rs232a"] because split drops trailing empty
                // strings, so it is rejected.
                isInvalid = true;

            } else {
                // IP:port (w/ single ':')
                params = value.split(":");
                if ((params != null) && (params.length == 2))
                    isInvalid = checkIpAddress(params[0], params[1]);
                else
                    isInvalid = true;
            }

        } else if (name.equals("jc3api.concert.address")) {
            // rs232a:COMx,... or tcpa:IpAddress:TcpPort
            //

            if (   (value.startsWith("rs232a:"))
                || (value.startsWith("tcpa:"))) {
                // Only the two recognised prefixes reach this block; any other form was rejected
                // by the outer else.
                String[] params = null;

                if (value.startsWith("rs232a:")) {
                    // COMx,...
                    params = value.split(":");
                    // Like the C3 serial form, exactly one colon is allowed and the settings after
                    // it are not checked further.
                    if ((params != null) && (params.length == 2))
                        return value;  // no more check for now

                    // E.g. "rs232a:COM1:9600" has three parts and is rejected.
                    isInvalid = true;

                } else {
                    // tcpa:IP:port
                    params = value.split(":");
                    if ((params != null) && (params.length == 3))
                        isInvalid = checkIpAddress(params[1], params[2]);
                    else
                        isInvalid = true;
                }
            } else
                isInvalid = true;

        } else if (name.equals("jc3api.pcl.companiontype")) {
            // Parse content and check validity of provided data
            //

            String[] companionParams = unpackPclCompanionType(value);
            // The parsed companion value must have one or two pieces; e.g. unquoted "BT My Device"
            // gives three pieces and is rejected, while "BT \"My Device\"" gives two.
            if (   (companionParams == null)
                || (companionParams.length < 1) || (companionParams.length > 2))
                isInvalid = true;

            else {
                // Allowed forms are, for instance :
                // { } | { BT MyPairedBTPeripheral } | { RS COM1 } | { USB COM2 } | { USB MyUSBDevice } |
                // { IP 192.168.0.10 } | { IP 01-23-45-67-89-AB } | { IP MyLanConnectedDevice }

                isInvalid = checkEnum(companionParams[0], C3PARAM_PCLMEDIA_TYPE_VALUES);
                // The first piece must be an exact entry of C3PARAM_PCLMEDIA_TYPE_VALUES; a second
                // piece, when present, is kept without any check of its content.
                if (!isInvalid) {
                    if (companionParams.length == 2) {
                        if (   (companionParams[0].equals("USB"))
                            || (companionParams[0].equals("RS"))
                            || (companionParams[0].equals("BT"))
                            || (companionParams[0].equals("IP")))
                            isInvalid = false;  // free value for now
                    }

                } // if (!isInvalid)

                // can't check too much, beware
            }

        } else if (   (name.equals("jc3api.c3net.startdelay"))
                   || (name.equals("jc3api.c3net.stopdelay"))
                   || (name.equals("jc3api.c3net.pollkey.frequency"))
                   || (name.equals("jc3api.c3net.timeout"))
                   || (name.equals("jc3api.c3net.timeout.connect"))
                   || (name.equals("jc3api.c3net.timeout.begin"))
                   || (name.equals("jc3api.c3net.timeout.download"))
                   || (name.equals("jc3api.c3net.retries.begin"))
                   || (name.equals("jc3api.concert.timeout"))
                   || (name.equals("jc3api.concert.timeout.connect"))
                   || (name.equals("jc3api.pclconnect.timeout"))
                   || (name.equals("jc3api.concurrency.waitingfordevicetimeout"))
                   || (name.equals("jc3api.battery.levelmin"))) {
            // Checks numeric-ness of value
            //  default: * 500
            //           * 0
            //           * 100
            //           * 180000
            //           * 20000
            //           * 10000
            //           * 600000
            //           * 2
            //           * 180000
            //           * 20000
            //           * 12000
            //           * 0
            //           * 0
            //

            if (JC3ApiUtils.isN(value))
                return value;

            // Every key in this group is only checked by isN: timeouts, delays, retries and the
            // battery level have no range limit here.
            isInvalid = true;

        } else if (name.equals("jc3api.c3net.pollkey.method")) {
            // Restrict to 'rxloop' or 'thread'
            //  default: rxloop
            //

            isInvalid = checkEnum(value, C3PARAM_C3NET_POLLKEY_METHOD_VALUES);

        } else if (name.equals("jc3api.c3net.rs232.blocksize")) {
            // Restrict to allowed block sizes
            //  default: 1024
            //

            isInvalid = checkEnum(value, C3PARAM_C3NET_RS232_BLOCKSIZE_VALUES);

        } else if (name.equals("jc3api.pclconnect.method")) {
            // Restrict to allowed connection methods
            //  default: polling
            //

            isInvalid = checkEnum(value, C3PARAM_PCLCONNECT_METHOD_VALUES);

        } else if (name.equals("jc3api.concert.protocol")) {
            // Restrict to allowed protocols
            //  default: E
            //

            isInvalid = checkEnum(value, C3PARAM_CONCERT_PROTOCOL_VALUES);

        } else if (name.equals("jc3api.c3tpv.from")) {
            // Restrict to allowed sources
            //  default: fromc3cmde
            //

            isInvalid = checkEnum(value, C3PARAM_C3TPV_FROM_VALUES);

        } else if (name.equals("jc3api.c3tpv.fromfile")) {
            // Check existence of provided filename
            //  default: not null if fromfile
            //

            isInvalid = checkFile(value, false);

        } else if (name.equals("jc3api.c3tpv.fromfile.property")) {
            // Free value here
            //  default: not null if fromfile.property
            //

        } else if (name.equals("jc3api.c3tpv.fromparams")) {
            // Check pattern YYYYMMDD (just roughly)
            //  default: not null if fromparams
            //

            if (!((value.length() == 8) && JC3ApiUtils.isN(value)))
                isInvalid = true;
        }

        // Reached for any rejected enum, file, address, companion or date-like value; the message
        // shows the trimmed value and the key. The fromparams key passes only when the value is
        // exactly 8 characters long and accepted by isN, e.g. "12345678".
        if (isInvalid)
            throw new IllegalArgumentException("Invalid value `" + value + "' for property `" + name + "'");

        // Returns accepted values from branches that only cleared the flag, plus unknown keys; the
        // fromfile.property branch does nothing, so any value for it passes here.
        return value;
    }

    // ------------------------------------------------
    // [:-]checkFile() : protected boolean method
    // ------------------------------------------------
    /**
     * Check specified filename is proper
     *
     * <br>
     *
     * @param   filename             filename of the file to check
     * @param   isDirectory          specified filename is actually a directory
     * @return  true if <i>filename</i> file is invalid, false otherwise
     */
    protected boolean checkFile(String filename, boolean isDirectory) {
        // With checks disabled every path passes, which lets paths be set that do not exist on the
        // current machine.
        if (disableFileCheck_)
            return false;

        boolean isInvalid;

        // A relative name is resolved by File against the process working directory.
        File fFile = new File(filename);
        // The result is inverted: true means the path is unusable, matching checkEnum and
        // checkIpAddress.
        isInvalid = !fFile.exists();
        // Both following tests run only for an existing path; the else if belongs to the inner if,
        // so a plain file where a directory is expected, or a directory where a file is expected,
        // is invalid.
        if (!isInvalid)
            if (isDirectory && !fFile.isDirectory())
                isInvalid = true;
            else if (!isDirectory && !fFile.isFile())
                isInvalid = true;

        return isInvalid;
    }

    // ------------------------------------------------
    // [:-]checkEnum() : protected boolean method
    // ------------------------------------------------
    /**
     * Check specified enumerated string is proper
     *
     * <br>
     *
     * @param   value                string value of the enumerated item to set
     * @param   enumItems            valid enumerated items
     * @return  true if <i>value</i> string is invalid, false otherwise
     */
    protected static boolean checkEnum(String value, String[] enumItems) {
        // Case-sensitive, exact match against the listed items; returns true when the value is
        // absent, i.e. invalid.
        return !Arrays.asList(enumItems).contains(value);
    }

    // ------------------------------------------------
    // [:-]checkIpAddress() : protected boolean method
    // ------------------------------------------------
    /**
     * Check specified Ip/Port tuple is proper
     *
     * <br>
     *
     * @param   ipAddress            provided IpAddress string
     * @param   tcpPort              provided TCP port string
     * @return  true if IpAddress or TcpPort is invalid, false otherwise
     */
    protected static boolean checkIpAddress(String ipAddress, String tcpPort) {
        // The host must pass JC3ApiUtils.isIP, so a host name is rejected; the port is only tested
        // when the host passed.
        boolean isInvalid = !JC3ApiUtils.isIP(ipAddress);
        // The port is only checked by isN; no 0-65535 range test is done here.
        if (!isInvalid)
            isInvalid = !JC3ApiUtils.isN(tcpPort);

        return isInvalid;
    }

    // ------------------------------------------------
    // [:-]removeFS() : protected String method
    // ------------------------------------------------
    /**
     * Remove Final appended '/' or '\\'
     *
     * <br>
     *
     * @param   dirPath              directory path from which final '/' or '\\' MUST be removed
     * @return  cleaned directory path
     */
    protected static String removeFS(String dirPath) {
        // Removes at most one trailing copy of the FS constant, so a path ending in it twice keeps
        // one; a path ending in any other separator string is unchanged. dirPath must not be null,
        // which holds because every caller supplies a non-null default.
        return (dirPath.endsWith(FS)) ? dirPath.substring(0, dirPath.length() - FS.length()) : dirPath;
    }

    // ------------------------------------------------
    // [:-]hasProperty() : protected boolean method
    // ------------------------------------------------
    /**
     * Check if property <i>name</i> is available
     *
     * <br>
     *
     * @param   name                 property name
     * @return  true if property with name <i>name</i> is available
     */
    protected boolean hasProperty(String name) {
        // Reads the raw table without checks; this is what lets the path getters tell an absent
        // OS-specific key from one that would just yield the default.
        String value = c3Params_.getProperty(name);
        // An empty string counts as absent, so an empty OS-specific entry does not override the
        // generic key.
        return ((value == null) || (value.length() == 0)) ? false : true;
    }

    // ------------------------------------------------
    // [:-]getProperty() : protected String method
    // ------------------------------------------------
    /**
     * Retrieve property with specified name or the default value
     *
     * <br>
     *
     * @param   name                 property name
     * @param   defaultValue         default value returned in case property is not available
     * @return  associated <tt>String</tt> representation
     */
    protected String getProperty(String name, String defaultValue) {
        // The default is checked like a stored value, so a default path missing on this machine
        // makes the getter throw unless file checks are disabled; Properties.getProperty also
        // consults the table's own defaults list before using defaultValue.
        return checkPropertyValue(name, c3Params_.getProperty(name, defaultValue));
    }

    // ------------------------------------------------
    // [:-]getMandatoryProperty() : protected String method
    // ------------------------------------------------
    /**
     * Get property value or abort if not set
     *
     * <br>
     *
     * @param   name                 property name
     * @return  associated <tt>String</tt> representation
     */
    protected String getMandatoryProperty(String name) {
        // Has no default: an absent or empty entry throws "Missing parameter".
        String value = c3Params_.getProperty(name);
        // A whitespace-only value passes this test but is trimmed to "" by the check; e.g. "  "
        // for fromparams then fails the 8-character rule.
        if ((value == null) || (value.length() == 0))
            throw new IllegalArgumentException("Missing parameter `" + name + "' !");

        // The stored value still goes through the per-key check, so presence alone is not enough.
        return checkPropertyValue(name, value);
    }

    // ----------------------------------------------------
    // Section : Help methods dedicated to param management
    // ----------------------------------------------------

    protected void setProperty(String name, String value) {
        // A null value is ignored, so passing null never removes an existing entry; clear is the
        // only way to drop entries.
        if (value != null) {
            // Runs before the store, so an invalid value throws and leaves the previous entry
            // untouched; the trimmed form is what is kept.
            value = checkPropertyValue(name, value);
            c3Params_.setProperty(name, value);
        }
    }

    public String getLog4jProperties() {
        // The default is a bare file name resolved against the working directory, and it must
        // exist as a file unless file checks are disabled, otherwise this getter throws.
        return getProperty("jc3api.log4j.properties", "jc3api-log4j.properties");
    }

    public void setLog4jProperties(String filename) {
        setProperty("jc3api.log4j.properties", filename);
    }

    public String getLog4jLevel() {
        // The "" default relies on the empty-value allowance in checkPropertyValue.
        return getProperty("jc3api.log4j.level", "");
    }

    public void setLog4jLevel(String value) {
        setProperty("jc3api.log4j.level", value);
    }

    public boolean isC3TypeC3Driver() {
        // Exact comparison with the validated type string.
        return (getC3Type().equals("c3driver"))? true : false;
    }

    public boolean isC3TypeC3I() {
        // Matches every type beginning with "c3i", e.g. "c3i-uk".
        return (getC3Type().startsWith("c3i"))? true : false;
    }

    public String getC3Type() {
        // Defaults to "c3driver"; any stored value must be in C3PARAM_C3_TYPE_VALUES or this
        // getter throws.
        return getProperty("jc3api.c3.type", "c3driver");
    }

    public void setC3Type(String type) {
        setProperty("jc3api.c3.type", type);
    }

    public boolean isC3ApiExtended() {
        // The string is already limited to "true" or "false", so parseBoolean maps it directly.
        return Boolean.parseBoolean(getC3ApiExtended());
    }

    public String getC3ApiExtended() {
        return getProperty("jc3api.c3api.extended", "false");
    }

    public void setC3ApiExtended(String value) {
        setProperty("jc3api.c3api.extended", value);
    }

    public void setC3ApiExtended(boolean value) {
        // Goes through the String setter, so the boolean value is stored as "true" or "false" and
        // checked the same way.
        setC3ApiExtended(Boolean.toString(value));
    }

    public boolean isC3DllApiVersion1() {
        return (getC3DllApiVersion().equals("1"))? true : false;
    }

    public boolean isC3DllApiVersion2() {
        return (getC3DllApiVersion().equals("2"))? true : false;
    }

    public boolean isC3DllApiVersion3() {
        return (getC3DllApiVersion().equals("3"))? true : false;
    }

    public String getC3DllApiVersion() {
        // Defaults to "1"; the isC3DllApiVersion methods compare against this checked string.
        return getProperty("jc3api.c3dll.apiversion", "1");
    }

    public void setC3DllApiVersion(String value) {
        setProperty("jc3api.c3dll.apiversion", value);
    }

    public String getC3DllPath() {
        String defaultC3DllPath;

             // The default is chosen by operating system; on any other OS this throws before any
             // lookup, even when the path keys are set.
             if(JC3ApiUtils.isOsWindows()) defaultC3DllPath = "C:\\Program Files\\Ingenico\\C3Driver\\bin";
        else if(JC3ApiUtils.isOsLinux())   defaultC3DllPath = "/opt/ingenico/c3driver/lib";
        else if(JC3ApiUtils.isOsMac())     defaultC3DllPath = "/usr/local/ingenico/c3driver";
        else throw new IllegalArgumentException("Unsupported OS `" + JC3ApiUtils.getOsName() + "'!");
        String c3DllPath;
        // The OS-suffixed key, built from JC3ApiUtils.getOsName, wins over the generic key when
        // set and not empty; both keys are subject to the directory check.
        String propName = "jc3api.c3dll.path." + JC3ApiUtils.getOsName();
        // hasProperty is used because getProperty would return the default and hide that the key
        // is absent.
        if (!hasProperty(propName))
            c3DllPath = getProperty("jc3api.c3dll.path", defaultC3DllPath);
        else
            c3DllPath = getProperty(propName, defaultC3DllPath);

        // The trailing separator is stripped after the check, so callers receive a path without
        // one.
        return removeFS(c3DllPath);
    }

    public void setC3DllPath(String value) {
        // Writes only the generic key, so a non-empty OS-suffixed entry still takes precedence on
        // read.
        setProperty("jc3api.c3dll.path", value);
    }

    public String getC3DllComponent() {
        // Component names are free values and are only trimmed.
        return getProperty("jc3api.c3dll.component", "c3driverdll");
    }

    public void setC3DllComponent(String value) {
        setProperty("jc3api.c3dll.component", value);
    }

    public String getC3DllStartDir() {
        // "." is the working directory, which exists, so the default passes the directory check.
        return removeFS(getProperty("jc3api.c3dll.startdir", "."));
    }

    public boolean hasC3DllStartDir() {
        // Returns false only when the key is absent; a stored path that is not an existing
        // directory makes this throw instead of returning false.
        return (getProperty("jc3api.c3dll.startdir", null) != null)? true : false;
    }

    public void setC3DllStartDir(String dirPath) {
        setProperty("jc3api.c3dll.startdir", dirPath);
    }

    public String getC3NetCommsPlugin() {
        // Null when unset; when set, every call loads and checks the named class again.
        return getProperty("jc3api.c3net.commsplugin", null);
    }

    public void setC3NetCommsPlugin(String commsPlugin) {
        setProperty("jc3api.c3net.commsplugin", commsPlugin);
    }

    public Object getC3NetCommsPluginObject() {
        // Reads the raw entry without checks and returns whatever object was stored, or null.
        return c3Params_.get("jc3api.c3net.commsplugin.object");
    }

    /**
     * Stored with put, so no check runs; Properties rejects null values, so passing null throws
     * NullPointerException, and clone shares the object between copies.
     */
    public void setC3NetCommsPluginObject(Object commsPluginObject) {
        // WARNING : Bypass check, store object literally
        c3Params_.put("jc3api.c3net.commsplugin.object", commsPluginObject);
    }

    public boolean isC3NetCommsPluginDebug() {
        return Boolean.parseBoolean(getC3NetCommsPluginDebug());
    }

    public String getC3NetCommsPluginDebug() {
        // Default "false"; only lowercase "true" or "false" may be stored.
        return getProperty("jc3api.c3net.commsplugin.debug", "false");
    }

    public void setC3NetCommsPluginDebug(String value) {
        setProperty("jc3api.c3net.commsplugin.debug", value);
    }

    public boolean isC3NetStartBefore() {
        return Boolean.parseBoolean(getC3NetStartBefore());
    }

    public String getC3NetStartBefore() {
        // Default "false"; read through isC3NetStartBefore as a boolean.
        return getProperty("jc3api.c3net.startbefore", "false");
    }

    public void setC3NetStartBefore(String value) {
        setProperty("jc3api.c3net.startbefore", value);
    }

    public void setC3NetStartBefore(boolean value) {
        setC3NetStartBefore(Boolean.toString(value));
    }

    public String getC3NetStartBeforePosDisplay() {
        // Display texts are free values and are only trimmed.
        return getProperty("jc3api.c3net.startbefore.posdisplay", "DEMARRAGE MONETIQUE");
    }

    public void setC3NetStartBeforePosDisplay(String value) {
        setProperty("jc3api.c3net.startbefore.posdisplay", value);
    }

    public String getC3NetStartBeforePosDisplayErr() {
        // Free value like the other display texts.
        return getProperty("jc3api.c3net.startbefore.posdisplay.err", "ECHEC DEMARRAGE MONETIQUE");
    }

    public void setC3NetStartBeforePosDisplayErr(String value) {
        setProperty("jc3api.c3net.startbefore.posdisplay.err", value);
    }

    public boolean isC3NetStopAfter() {
        return Boolean.parseBoolean(getC3NetStopAfter());
    }

    public String getC3NetStopAfter() {
        // Default "false"; stored values follow the lowercase boolean rule.
        return getProperty("jc3api.c3net.stopafter", "false");
    }

    public void setC3NetStopAfter(String value) {
        setProperty("jc3api.c3net.stopafter", value);
    }

    public void setC3NetStopAfter(boolean value) {
        setC3NetStopAfter(Boolean.toString(value));
    }

    public String getC3NetStopAfterPosDisplay() {
        // Free value, only trimmed.
        return getProperty("jc3api.c3net.stopafter.posdisplay", "ARRET MONETIQUE");
    }

    public void setC3NetStopAfterPosDisplay(String value) {
        setProperty("jc3api.c3net.stopafter.posdisplay", value);
    }

    public String getC3NetStopAfterPosDisplayErr() {
        // Free value, only trimmed.
        return getProperty("jc3api.c3net.stopafter.posdisplay.err", "ECHEC ARRET MONETIQUE");
    }

    public void setC3NetStopAfterPosDisplayErr(String value) {
        setProperty("jc3api.c3net.stopafter.posdisplay.err", value);
    }

    public String getC3NetStartDelay() {
        // Numeric default; any value accepted by isN may be stored.
        return getProperty("jc3api.c3net.startdelay", "500");
    }

    public void setC3NetStartDelay(String delay) {
        setProperty("jc3api.c3net.startdelay", delay);
    }

    public String getC3NetStopDelay() {
        // Numeric default "0".
        return getProperty("jc3api.c3net.stopdelay", "0");
    }

    public void setC3NetStopDelay(String delay) {
        setProperty("jc3api.c3net.stopdelay", delay);
    }

    public String getC3NetPathBin() {
        String defaultC3NetPathBin;

             // Same OS selection as getC3DllPath, with its own defaults, and the same throw on
             // other operating systems.
             if(JC3ApiUtils.isOsWindows()) defaultC3NetPathBin = "C:\\Program Files\\Ingenico\\C3Driver\\bin";
        else if(JC3ApiUtils.isOsLinux())   defaultC3NetPathBin = "/opt/ingenico/c3driver/bin";
        else if(JC3ApiUtils.isOsMac())     defaultC3NetPathBin = "/usr/local/ingenico/c3driver";
        else throw new IllegalArgumentException("Unsupported OS `" + JC3ApiUtils.getOsName() + "'!");
        String c3NetPathBin;
        // OS-suffixed key first, then the generic key, then the OS default.
        String propName = "jc3api.c3net.path.bin." + JC3ApiUtils.getOsName();
        if (!hasProperty(propName))
            c3NetPathBin = getProperty("jc3api.c3net.path.bin", defaultC3NetPathBin);
        else
            c3NetPathBin = getProperty(propName, defaultC3NetPathBin);

        // Trailing separator removed after the directory check.
        return removeFS(c3NetPathBin);
    }

    public void setC3NetPathBin(String value) {
        // Writes only the generic key; an OS-suffixed entry still wins on read.
        setProperty("jc3api.c3net.path.bin", value);
    }

    public String getC3NetPathLib() {
        String defaultC3NetPathLib;

             // No Windows branch: on Windows this throws before any lookup, even when the library
             // path keys are set.
             if(JC3ApiUtils.isOsLinux())   defaultC3NetPathLib = "/opt/ingenico/c3driver/lib";
        else if(JC3ApiUtils.isOsMac())     defaultC3NetPathLib = "/usr/local/ingenico/c3driver";
        else throw new IllegalArgumentException("Unsupported OS `" + JC3ApiUtils.getOsName() + "'!");
        String c3NetPathLib;
        // OS-suffixed key first, then the generic key, then the OS default.
        String propName = "jc3api.c3net.path.lib." + JC3ApiUtils.getOsName();
        if (!hasProperty(propName))
            c3NetPathLib = getProperty("jc3api.c3net.path.lib", defaultC3NetPathLib);
        else
            c3NetPathLib = getProperty(propName, defaultC3NetPathLib);

        return removeFS(c3NetPathLib);
    }

    public void setC3NetPathLib(String c3NetPathLib) {
        // Writes only the generic key.
        setProperty("jc3api.c3net.path.lib", c3NetPathLib);
    }

    public String getC3NetComponent() {
        // Free component name, only trimmed.
        return getProperty("jc3api.c3net.component", "c3driver_net");
    }

    public void setC3NetComponent(String componentName) {
        setProperty("jc3api.c3net.component", componentName);
    }

    public String getC3NetStartDir() {
        // Default "." always exists as a directory.
        return removeFS(getProperty("jc3api.c3net.startdir", "."));
    }

    public String getC3NetStartDirAndroid() {
        String defaultC3NetStartDir;
        String c3Type = getC3Type();

             // The default depends on the C3 type; types other than these two, including other
             // "c3i" variants, throw before the property is read.
             if (c3Type.equals("c3driver")) defaultC3NetStartDir = "/sdcard/com.alnolix.c3driver";
        else if (c3Type.equals("c3i-uk"))   defaultC3NetStartDir = "/sdcard/com.alnolix.c3";
        else throw new IllegalArgumentException("C3 Type `" + c3Type + "' unknown (cannot determine default start directory)");

        // A stored start directory overrides the type-based default but is still checked as an
        // existing directory.
        return removeFS(getProperty("jc3api.c3net.startdir", defaultC3NetStartDir));
    }

    public void setC3NetStartDir(String dirPath) {
        setProperty("jc3api.c3net.startdir", dirPath);
    }

    public String getC3NetAddress() {
        return getProperty("jc3api.c3net.address", "127.0.0.1:9518");
    }

    public void setC3NetAddress(String address) {
        setProperty("jc3api.c3net.address", address);
    }

    public String getC3NetIpAddress() {
        // A serial address has no host, so null is returned.
        if (isC3NetRs232())
            return null;

        String c3NetAddress = getC3NetAddress();
        String[] c3NetAddressParts = c3NetAddress.split(":");
        if ((c3NetAddressParts == null) || (c3NetAddressParts.length != 2))
            return null;
        if (!JC3ApiUtils.isIP(c3NetAddressParts[0]))
            return null;

        return c3NetAddressParts[0];
    }

    public int getC3NetTcpPort() {
        // -1 marks a serial address or an unusable port.
        if (isC3NetRs232())
            return -1;

        String c3NetAddress = getC3NetAddress();
        String[] c3NetAddressParts = c3NetAddress.split(":");
        if ((c3NetAddressParts == null) || (c3NetAddressParts.length != 2))
            return -1;
        if (!JC3ApiUtils.isN(c3NetAddressParts[1]))
            return -1;

        return Integer.parseInt(c3NetAddressParts[1]);
    }

    public boolean isC3NetRs232() {
        String c3NetAddress = getC3NetAddress();
        // Case-sensitive prefix test, so only "rs232a:" counts as serial.
        return (c3NetAddress.startsWith("rs232a:"));
    }

    public boolean isC3NetEnqAck() {
        return Boolean.parseBoolean(getC3NetEnqAck());
    }

    public String getC3NetEnqAck() {
        // Default "false"; lowercase boolean only.
        return getProperty("jc3api.c3net.enqack", "false");
    }

    public void setC3NetEnqAck(String value) {
        setProperty("jc3api.c3net.enqack", value);
    }

    public void setC3NetEnqAck(boolean value) {
        setC3NetEnqAck(Boolean.toString(value));
    }

    public String getC3NetTimeoutConnect() {
        // Numeric default; isN is the only check.
        return getProperty("jc3api.c3net.timeout.connect", "20000");
    }

    public void setC3NetTimeoutConnect(String timeout) {
        setProperty("jc3api.c3net.timeout.connect", timeout);
    }

    public String getC3NetTimeoutBegin() {
        // Numeric default; isN is the only check.
        return getProperty("jc3api.c3net.timeout.begin", "10000");
    }

    public void setC3NetTimeoutBegin(String timeout) {
        setProperty("jc3api.c3net.timeout.begin", timeout);
    }

    public String getC3NetTimeout() {
        // Numeric default; isN is the only check.
        return getProperty("jc3api.c3net.timeout", "180000");
    }

    public void setC3NetTimeout(String timeout) {
        setProperty("jc3api.c3net.timeout", timeout);
    }

    public String getC3NetTimeoutDownload() {
        // Numeric default; isN is the only check.
        return getProperty("jc3api.c3net.timeout.download", "600000");
    }

    public void setC3NetTimeoutDownload(String timeout) {
        setProperty("jc3api.c3net.timeout.download", timeout);
    }

    public String getC3NetRetriesBegin() {
        // Numeric default; isN is the only check.
        return getProperty("jc3api.c3net.retries.begin", "2");
    }

    public void setC3NetRetriesBegin(String retryCnt) {
        setProperty("jc3api.c3net.retries.begin", retryCnt);
    }

    public boolean isC3NetPollKeyMethodThread() {
        // Only "thread" returns true; the default "rxloop" and any other listed method return
        // false.
        return (getC3NetPollKeyMethod().equals("thread"))? true : false;
    }

    public String getC3NetPollKeyMethod() {
        // Stored values must be in C3PARAM_C3NET_POLLKEY_METHOD_VALUES.
        return getProperty("jc3api.c3net.pollkey.method", "rxloop");
    }

    public void setC3NetPollKeyMethod(String method) {
        setProperty("jc3api.c3net.pollkey.method", method);
    }

    public String getC3NetPollKeyFrequency() {
        // Numeric default; isN is the only check.
        return getProperty("jc3api.c3net.pollkey.frequency", "100");
    }

    public void setC3NetPollKeyFrequency(String frequency) {
        setProperty("jc3api.c3net.pollkey.frequency", frequency);
    }

    public String getC3NetRs232BlockSize() {
        // The value, default included, must be in C3PARAM_C3NET_RS232_BLOCKSIZE_VALUES.
        return getProperty("jc3api.c3net.rs232.blocksize", "1024");
    }

    public void setC3NetRs232BlockSize(String blockSize) {
        setProperty("jc3api.c3net.rs232.blocksize", blockSize);
    }

    public boolean isC3NetPrintTicketFile() {
        return Boolean.parseBoolean(getC3NetPrintTicketFile());
    }

    public String getC3NetPrintTicketFile() {
        // Unlike most boolean keys, this one defaults to "true".
        return getProperty("jc3api.c3net.printticket.file", "true");
    }

    public void setC3NetPrintTicketFile(String value) {
        setProperty("jc3api.c3net.printticket.file", value);
    }

    public void setC3NetPrintTicketFile(boolean value) {
        setC3NetPrintTicketFile(Boolean.toString(value));
    }

    public String getC3TpvFrom() {
        // Stored values must be in C3PARAM_C3TPV_FROM_VALUES.
        return getProperty("jc3api.c3tpv.from", "fromc3cmde");
    }

    public void setC3TpvFrom(String type) {
        setProperty("jc3api.c3tpv.from", type);
    }

    public void setC3TpvFromFile(String filename) {
        // The path must name an existing plain file when set, unless file checks are disabled.
        setProperty("jc3api.c3tpv.fromfile", filename);
    }

    public String getC3TpvFromFile() {
        // No default: throws when the key is absent or empty, and re-checks that the file exists.
        return getMandatoryProperty("jc3api.c3tpv.fromfile");
    }

    public void setC3TpvFromFileProperty(String property) {
        setProperty("jc3api.c3tpv.fromfile.property", property);
    }

    public String getC3TpvFromFileProperty() {
        // Mandatory, but any non-empty value passes the per-key check.
        return getMandatoryProperty("jc3api.c3tpv.fromfile.property");
    }

    public void setC3TpvFromParams(String params) {
        setProperty("jc3api.c3tpv.fromparams", params);
    }

    public String getC3TpvFromParams() {
        // Mandatory, and must be exactly 8 characters accepted by isN.
        return getMandatoryProperty("jc3api.c3tpv.fromparams");
    }

    public String getBatteryLevelMin() {
        // Numeric default "0"; isN is the only check.
        return getProperty("jc3api.battery.levelmin", "0");
    }

    public void setBatteryLevelMin(String value) {
        setProperty("jc3api.battery.levelmin", value);
    }

    public String getConcertAddress() {
        // Default is a serial address; "tcpa:host:port" is the other accepted form.
        return getProperty("jc3api.concert.address", "rs232a:com1,9600,7,e,1,n");
    }

    public void setConcertAddress(String concertAddress) {
        setProperty("jc3api.concert.address", concertAddress);
    }

    public int getConcertTcpPort() {
        String concertAddress = getConcertAddress();
        // Only the TCP form carries a port; serial addresses yield -1.
        if (concertAddress.startsWith("tcpa:")) {
            String[] concertParams = concertAddress.split(":");
            if ((concertParams != null) && (concertParams.length == 3)) {
                if (JC3ApiUtils.isN(concertParams[2]))
                    return Integer.parseInt(concertParams[2]);
            }
        }

        return -1;
    }

    public String getConcertTimeout() {
        // Numeric default; isN is the only check.
        return getProperty("jc3api.concert.timeout", "180000");
    }

    public void setConcertTimeout(String concertTimeout) {
        setProperty("jc3api.concert.timeout", concertTimeout);
    }

    public String getConcertTimeoutConnect() {
        // Numeric default; isN is the only check.
        return getProperty("jc3api.concert.timeout.connect", "20000");
    }

    public void setConcertTimeoutConnect(String concertTimeoutConnect) {
        setProperty("jc3api.concert.timeout.connect", concertTimeoutConnect);
    }

    public String getConcertProtocol() {
        // Stored values must be in C3PARAM_CONCERT_PROTOCOL_VALUES.
        return getProperty("jc3api.concert.protocol", "E");
    }

    public void setConcertProtocol(String protocolType) {
        setProperty("jc3api.concert.protocol", protocolType);
    }

    public String getRxTxDllPath() {
        // "lib" is a relative directory that must exist under the working directory unless file
        // checks are disabled.
        return removeFS(getProperty("jc3api.rxtxdll.path", "lib"));
    }

    public void setRxTxDllPath(String dirPath) {
        setProperty("jc3api.rxtxdll.path", dirPath);
    }

    public boolean isPclApiVersion1() {
        // Compares the checked version string, which can only be "1" or "2".
        return (getPclApiVersion().equals("1"))? true : false;
    }

    public boolean isPclApiVersion2() {
        return (getPclApiVersion().equals("2"))? true : false;
    }

    public String getPclApiVersion() {
        // Default "2".
        return getProperty("jc3api.pcl.apiversion", "2");
    }

    public void setPclApiVersion(String value) {
        setProperty("jc3api.pcl.apiversion", value);
    }

    public boolean isPclStartBefore() {
        return Boolean.parseBoolean(getPclStartBefore());
    }

    public String getPclStartBefore() {
        // Default "false"; lowercase boolean only.
        return getProperty("jc3api.pcl.startbefore", "false");
    }

    public void setPclStartBefore(String value) {
        setProperty("jc3api.pcl.startbefore", value);
    }

    public void setPclStartBefore(boolean value) {
        setPclStartBefore(Boolean.toString(value));
    }

    public String getPclStartBeforePosDisplay() {
        // Free display text, only trimmed.
        return getProperty("jc3api.pcl.startbefore.posdisplay", "ETABLISSEMENT COMMUNICATION");
    }

    public void setPclStartBeforePosDisplay(String value) {
        setProperty("jc3api.pcl.startbefore.posdisplay", value);
    }

    public String getPclStartBeforePosDisplayErr() {
        // Free display text, only trimmed.
        return getProperty("jc3api.pcl.startbefore.posdisplay.err", "ECHEC ETABLISSEMENT COMMUNICATION");
    }

    public void setPclStartBeforePosDisplayErr(String value) {
        setProperty("jc3api.pcl.startbefore.posdisplay.err", value);
    }

    public boolean isPclStopAfter() {
        return Boolean.parseBoolean(getPclStopAfter());
    }

    public String getPclStopAfter() {
        // Default "false"; lowercase boolean only.
        return getProperty("jc3api.pcl.stopafter", "false");
    }

    public void setPclStopAfter(String value) {
        setProperty("jc3api.pcl.stopafter", value);
    }

    public void setPclStopAfter(boolean value) {
        setPclStopAfter(Boolean.toString(value));
    }

    public String getPclStopAfterPosDisplay() {
        // Free display text, only trimmed.
        return getProperty("jc3api.pcl.stopafter.posdisplay", "ARRET COMMUNICATION");
    }

    public void setPclStopAfterPosDisplay(String value) {
        setProperty("jc3api.pcl.stopafter.posdisplay", value);
    }

    public String getPclStopAfterPosDisplayErr() {
        // Free display text, only trimmed.
        return getProperty("jc3api.pcl.stopafter.posdisplay.err", "ECHEC ARRET COMMUNICATION");
    }

    public void setPclStopAfterPosDisplayErr(String value) {
        setProperty("jc3api.pcl.stopafter.posdisplay.err", value);
    }

    public String getPclPaymentPosDisplay() {
        // Free display text, only trimmed.
        return getProperty("jc3api.pcl.payment.posdisplay", "OPERATION EN COURS");
    }

    public void setPclPaymentPosDisplay(String value) {
        setProperty("jc3api.pcl.payment.posdisplay", value);
    }

    public String getPclCompanionType() {
        // Null when unset; a stored value must parse into a known media type plus at most one
        // detail.
        return getProperty("jc3api.pcl.companiontype", null);
    }

    public void setPclCompanionType(String value) {
        setProperty("jc3api.pcl.companiontype", value);
    }

    /**
     * Joins type and detail into the single companion string that unpackPclCompanionType later
     * splits apart.
     */
    public void setPclCompanionType(String type, String detail) {
        if (detail == null) {
            // Without a detail only the media type is stored, e.g. "BT".
            setPclCompanionType(type);
            return;
        }

        // Only a leading quote is tested; a detail with a space gets quotes added, e.g. ("BT", "My
        // Device") becomes "BT \"My Device\"", which parses into two pieces.
        if (detail.startsWith("\""))  // assume detail already surrounded by quotes
            setPclCompanionType(type + " " + detail);

        else if (detail.indexOf(" ") != -1)  // provided detail should be protected surrounded by quotes
            setPclCompanionType(type + " " + "\"" + detail + "\"");

        else
            setPclCompanionType(type + " " + detail);
    }

    /**
     * Splits the companion string into media type and optional detail; null input gives null.
     */
    private String[] unpackPclCompanionType(String type) {
        if (type == null)
            return null;

        // Without double quotes the string is split on single spaces, e.g. "RS COM1" gives ["RS",
        // "COM1"]; single quotes are not treated as grouping on this path.
        if (type.indexOf("\"") == -1) {
            String[] params = type.split(" ");
            if (params == null)
                params = new String[] { type };

            return params;
        }

        // Handle complex parse when detail contains space
        List<String> params = new ArrayList<String>();
        // Each match is an unquoted run without whitespace or quotes, a double-quoted span, or a
        // single-quoted span; e.g. USB "My Device" gives ["USB", "My Device"].
        Matcher m = Pattern.compile("[^\\s\"']+|\"([^\"]*)\"|'([^']*)'").matcher(type);
        while (m.find()) {
            // Group 1 is set only for a double-quoted match, so only those lose their quotes; a
            // single-quoted span is added with its quotes because group() returns the whole match.
            if (m.group(1) != null)
                // Add double-quoted word without the quotes
                params.add(m.group(1));

            // Add single-quoted word or non-space characters sequence
            else
                params.add(m.group());
        }

        return params.toArray(new String[0]);
    }

    public String getPclMediaType() {
        // Returns the first piece, or null when no companion type is set.
        String[] params = unpackPclCompanionType(getPclCompanionType());
        return ((params != null) && (params.length >= 1))? params[0] : null;
    }

    public void setPclMediaType(String value) {
        // Writes the bare type only when it differs, which drops any detail; e.g. "USB COM2" set
        // to "BT" becomes "BT", while setting "USB" keeps "USB COM2".
        String mediaType = getPclMediaType();
        if ((mediaType == null) || (!mediaType.equals(value))) {
            // Alter for force
            setPclCompanionType(value);
        }
        // in case mediaType equals value... nothing to do
    }

    public String getPclMediaUsbComPort() {
        // USB details are split into port or name by JC3ApiUtils.isCOMPort; this getter returns
        // the detail only when it is a COM port.
        String[] params = unpackPclCompanionType(getPclCompanionType());
        return ((params != null) && (params.length == 2) && (params[0].equals("USB")) && (JC3ApiUtils.isCOMPort(params[1])))? params[1] : null;
    }

    public void setPclMediaUsbComPort(String value) {
        // Same key as the USB name setter, so either call replaces the whole companion value.
        setPclCompanionType("USB", value);
    }

    public String getPclMediaUsbName() {
        // The opposite test of getPclMediaUsbComPort, so exactly one of the two returns the detail
        // of a two-piece USB value.
        String[] params = unpackPclCompanionType(getPclCompanionType());
        return ((params != null) && (params.length == 2) && (params[0].equals("USB")) && (!JC3ApiUtils.isCOMPort(params[1])))? params[1] : null;
    }

    public void setPclMediaUsbName(String value) {
        setPclCompanionType("USB", value);
    }

    public String getPclMediaRs232ComPort() {
        // RS details are split the same way as USB ones, by isCOMPort.
        String[] params = unpackPclCompanionType(getPclCompanionType());
        return ((params != null) && (params.length == 2) && (params[0].equals("RS")) && (JC3ApiUtils.isCOMPort(params[1])))? params[1] : null;
    }

    public void setPclMediaRs232ComPort(String value) {
        setPclCompanionType("RS", value);
    }

    public String getPclMediaRs232Name() {
        // Returns the detail only when isCOMPort rejects it.
        String[] params = unpackPclCompanionType(getPclCompanionType());
        return ((params != null) && (params.length == 2) && (params[0].equals("RS")) && (!JC3ApiUtils.isCOMPort(params[1])))? params[1] : null;
    }

    public void setPclMediaRs232Name(String value) {
        setPclCompanionType("RS", value);
    }

    public String getPclMediaBluetoothAddress() {
        // BT details are told apart by JC3ApiUtils.isMAC; this returns a detail that is a MAC
        // address.
        String[] params = unpackPclCompanionType(getPclCompanionType());
        return ((params != null) && (params.length == 2) && (params[0].equals("BT")) && (JC3ApiUtils.isMAC(params[1])))? params[1] : null;
    }

    public void setPclMediaBluetoothAddress(String value) {
        setPclCompanionType("BT", value);
    }

    public String getPclMediaBluetoothName() {
        // Returns the BT detail only when isMAC rejects it.
        String[] params = unpackPclCompanionType(getPclCompanionType());
        return ((params != null) && (params.length == 2) && (params[0].equals("BT")) && (!JC3ApiUtils.isMAC(params[1])))? params[1] : null;
    }

    public void setPclMediaBluetoothName(String value) {
        setPclCompanionType("BT", value);
    }

    public String getPclMediaIpAddressIp() {
        String[] params = unpackPclCompanionType(getPclCompanionType());
        // IP details have three readings; this one requires isIP to accept the detail.
        return ((params != null) && (params.length == 2) && (params[0].equals("IP")) && (JC3ApiUtils.isIP(params[1])))? params[1] : null;
    }

    public void setPclMediaIpAddressIp(String value) {
        setPclCompanionType("IP", value);
    }

    public String getPclMediaIpAddressMac() {
        String[] params = unpackPclCompanionType(getPclCompanionType());
        // An IP detail that isMAC accepts, e.g. "01-23-45-67-89-AB" if isMAC allows that form.
        return ((params != null) && (params.length == 2) && (params[0].equals("IP")) && (JC3ApiUtils.isMAC(params[1])))? params[1] : null;
    }

    public void setPclMediaIpAddressMac(String value) {
        setPclCompanionType("IP", value);
    }

    public String getPclMediaIpName() {
        String[] params = unpackPclCompanionType(getPclCompanionType());
        // The name reading applies only when the detail is neither an IP address nor a MAC
        // address.
        return ((params != null) && (params.length == 2) && (params[0].equals("IP")) && (!JC3ApiUtils.isIP(params[1])) && (!JC3ApiUtils.isMAC(params[1])))? params[1] : null;
    }

    public void setPclMediaIpName(String value) {
        setPclCompanionType("IP", value);
    }

    public boolean isPclLogEnabled() {
        return Boolean.parseBoolean(getPclLogEnabled());
    }

    public String getPclLogEnabled() {
        // Default "false"; lowercase boolean only.
        return getProperty("jc3api.pcllog.enabled", "false");
    }

    public void setPclLogEnabled(String value) {
        setProperty("jc3api.pcllog.enabled", value);
    }

    public void setPclLogEnabled(boolean value) {
        setPclLogEnabled(Boolean.toString(value));
    }

    public String getPclBridgeTcpPort() {
        // Default "9599"; a stored value may hold several ports joined by '|'.
        return getProperty("jc3api.pclbridge.tcpport", "9599");
    }

    public String[] getPclBridgeTcpPorts() {
        // Unlike getPclBridgeTcpPort, this returns null when the key is absent instead of using
        // the default.
        if (!hasPclBridgeTcpPort())
            return null;

        String pclBridgeTcpPort = getPclBridgeTcpPort();
        // E.g. "9599|9600" becomes ["9599", "9600"]; the quoted pattern keeps '|' literal.
        if (pclBridgeTcpPort.indexOf("|") != -1)
            return pclBridgeTcpPort.split(Pattern.quote("|"));

        else {
            // A single port still comes back as a one-element array.
            return new String[] { pclBridgeTcpPort };
        }
    }

    public boolean hasPclBridgeTcpPort() {
        // Returns false only when the key is absent; an invalid stored list throws.
        return (getProperty("jc3api.pclbridge.tcpport", null) != null)? true : false;
    }

    public void setPclBridgeTcpPort(String value) {
        setProperty("jc3api.pclbridge.tcpport", value);
    }

    public void addPclBridgeTcpPort(String newTcpPort) {
        // Reads with a null default so that an absent key starts a new list rather than joining
        // onto "9599".
        String oldTcpPort = getProperty("jc3api.pclbridge.tcpport", null);
        // E.g. "9599" plus "9600" stores "9599|9600", and the whole joined list is checked again
        // by setProperty.
        setPclBridgeTcpPort((oldTcpPort != null)? oldTcpPort + "|" + newTcpPort : newTcpPort);
    }

    public boolean isPclBridgeLocal() {
        return Boolean.parseBoolean(getPclBridgeLocal());
    }

    public String getPclBridgeLocal() {
        // Defaults to "true".
        return getProperty("jc3api.pclbridge.local", "true");
    }

    public void setPclBridgeLocal(String value) {
        setProperty("jc3api.pclbridge.local", value);
    }

    public void setPclBridgeLocal(boolean value) {
        setPclBridgeLocal(Boolean.toString(value));
    }

    public String getPclConnectTimeout() {
        // Numeric default; isN is the only check.
        return getProperty("jc3api.pclconnect.timeout", "12000");
    }

    public void setPclConnectTimeout(String timeout) {
        setProperty("jc3api.pclconnect.timeout", timeout);
    }

    public String getPclConnectMethod() {
        // Default "polling"; stored values must be in C3PARAM_PCLCONNECT_METHOD_VALUES.
        return getProperty("jc3api.pclconnect.method", "polling");
    }

    public void setPclConnectMethod(String method) {
        setProperty("jc3api.pclconnect.method", method);
    }

    public String getPclPairingFile() {
        // Free value, null when unset; unlike other file keys it is not checked for existence.
        return getProperty("jc3api.pclpairing.file", null);
    }

    public void setPclPairingFile(String filename) {
        setProperty("jc3api.pclpairing.file", filename);
    }

    public boolean isPclMethodsToC3Api() {
        return Boolean.parseBoolean(getPclMethodsToC3Api());
    }

    public String getPclMethodsToC3Api() {
        // Default "false"; lowercase boolean only.
        return getProperty("jc3api.pclmethods.toc3api", "false");
    }

    public void setPclMethodsToC3Api(String value) {
        setProperty("jc3api.pclmethods.toc3api", value);
    }

    public void setPclMethodsToC3Api(boolean value) {
        setPclMethodsToC3Api(Boolean.toString(value));
    }

    public String getPclDllPath() {
        String defaultPclDllPath;

             // The default depends on JVM bitness through JC3ApiUtils.isJre32Bits and is a Windows
             // path on every OS.
             if (JC3ApiUtils.isJre32Bits()) defaultPclDllPath = "C:\\Program Files\\SDK30\\Add-on PCL for Windows 2.15.00\\Bin\\Legacy\\Win7_8\\x86";
        else                                defaultPclDllPath = "C:\\Program Files\\SDK30\\Add-on PCL for Windows 2.15.00\\Bin\\Legacy\\Win7_8\\x64";
        // The directory check applies to the default too, so reading this on a machine without
        // that folder throws unless file checks are disabled.
        return removeFS(getProperty("jc3api.pcldll.path", defaultPclDllPath));
    }

    public void setPclDllPath(String dirPath) {
        setProperty("jc3api.pcldll.path", dirPath);
    }

    public String getPclDllComponent() {
        // Free component name, only trimmed.
        return getProperty("jc3api.pcldll.component", "PCLService");
    }

    public void setPclDllComponent(String componentName) {
        setProperty("jc3api.pcldll.component", componentName);
    }

    public String getPclUtilsDllComponent() {
        // Free component name, only trimmed.
        return getProperty("jc3api.pclutilsdll.component", "PclUtilities");
    }

    public void setPclUtilsDllComponent(String componentName) {
        setProperty("jc3api.pclutilsdll.component", componentName);
    }

    public String getConcurrencyTcpPort() {
        // Default "12050"; only numeric-ness is checked.
        return getProperty("jc3api.concurrency.tcpport", "12050");
    }

    public void setConcurrencyTcpPort(String tcpPort) {
        setProperty("jc3api.concurrency.tcpport", tcpPort);
    }

    public String getConcurrencyWaitingForDeviceTimeout() {
        // Numeric default "0"; isN is the only check.
        return getProperty("jc3api.concurrency.waitingfordevicetimeout", "0");
    }

    public void setConcurrencyWaitingForDeviceTimeout(String timeout) {
        setProperty("jc3api.concurrency.waitingfordevicetimeout", timeout);
    }
}
