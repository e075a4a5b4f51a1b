/*
 * Runs C3NET as an external executable on the local machine and tracks it through one static
 * Process handle shared by all instances. Each hook first checks that the address is a local
 * "host:port" and not RS232. Start launches the binary with the port as argument, adding the
 * configured library directory to the loader path on Linux or macOS. The started check trusts the
 * held handle or else lists OS processes to spot an instance launched elsewhere. Stop sends a halt
 * request, waits up to 5 s for the process to exit on a helper thread, then destroys it and clears
 * the handle.
 */
package com.alnolix.fr.jc3api.c3net;

import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * C3Net Interface implementation for executable C3Net Driver
 */

public class C3NetInterfaceExe extends C3NetInterface {

    /**
     * Null means no process is held; start sets it and stop clears it.
     */
    protected static Process C3NET_PROCESS;
    protected static final String LD_LIBRARY_PATH = "LD_LIBRARY_PATH";
    protected static final String DYLD_LIBRARY_PATH = "DYLD_LIBRARY_PATH";

    public C3NetInterfaceExe(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger) {
        super(callbacks, params, logger);
    }

    protected boolean checkC3NetLocalHost(String msg) {
        if (params_.isC3NetRs232()) {
            logger_.warn(msg + " it is configured on RS232!");
            return false;
        }

        String[] addr = params_.getC3NetAddress().split(":");
        if (addr == null || addr.length != 2) {
            logger_.warn(msg + " address is not properly configured!");
            return false;
        }

        if(!JC3ApiUtils.isLocalHost(addr[0])) {
            logger_.warn(msg + " it is not configured on a local address!");
            return false;
        }

        return true;
    }

    @Override
    protected boolean doC3NetStart() {
        // Serialises start, check and stop calls made on this instance.
        synchronized(this) {
            return doC3NetStartPriv();
        }
    }

    private boolean doC3NetStartPriv() {

        if(!checkC3NetLocalHost("Cannot launch C3NET process :")) {
            return false;
        }

        // A held handle counts as running without checking whether the process is still alive.
        if(C3NET_PROCESS != null) {
            // Already running, consider operation successful
            return true;
        }

        Map<String, String> env = null;

        boolean linux = JC3ApiUtils.isOsLinux();
        // The loader path is built from the configured library directory. If the system variable
        // is unset, the directory is used alone. If it is set and lacks the directory, the
        // directory goes first, e.g. "/opt/lib" with "/usr/lib" gives "/opt/lib:/usr/lib". If it
        // already contains the directory, no environment is passed.
        if(linux) {
            String ldLibraryPath = params_.getC3NetPathLib();
            String sysLibraryPath = System.getenv(LD_LIBRARY_PATH);

            if(sysLibraryPath != null) {
                if(!sysLibraryPath.contains(ldLibraryPath)) {
                    ldLibraryPath += ":" + sysLibraryPath;
                }
                else {
                    ldLibraryPath = null;
                }
            }

            if(ldLibraryPath != null) {
                env = new HashMap<String, String>();
                env.put(LD_LIBRARY_PATH, ldLibraryPath);
            }
        }

        // Applies the same rule to the macOS dynamic loader variable.
        if(JC3ApiUtils.isOsMac()) {
            String dyldLibraryPath = params_.getC3NetPathLib();
            String sysLibraryPath = System.getenv(DYLD_LIBRARY_PATH);

            if(sysLibraryPath != null) {
                if(!sysLibraryPath.contains(dyldLibraryPath)) {
                    dyldLibraryPath += ":" + sysLibraryPath;
                }
                else {
                    dyldLibraryPath = null;
                }
            }

            if(dyldLibraryPath != null) {
                env = new HashMap<String, String>();
                env.put(DYLD_LIBRARY_PATH, dyldLibraryPath);
            }
        }

        try {
            // addr[1] is the port; checkC3NetLocalHost has already ensured the split gives two
            // parts.
            String[] addr = params_.getC3NetAddress().split(":");

            C3NET_PROCESS = JC3ApiUtils.startProcess(
                    logger_, "C3NET",
                    new String[] {
                       params_.getC3NetPathBin() + FS + params_.getC3NetComponent(),
                       addr[1]
                    },
                    params_.getC3NetStartDir(),
                    env);
        }
        catch(IOException e) {
            // On failure the handle stays null, so start reports false.
            logger_.error("C3 NET IOException : " + e);
        }

        return (C3NET_PROCESS != null) ? true : false;
    }

    @Override
    protected boolean doC3NetStarted() {
        synchronized(this) {
            return doC3NetStartedPriv();
        }
    }

    private boolean doC3NetStartedPriv() {

        if(!checkC3NetLocalHost("Cannot check C3NET process :")) {
            return false;
        }

        // A handle held here is taken as running; otherwise the OS process list is searched for an
        // instance started by other means.
        if(C3NET_PROCESS != null) {
            return true;
        }

        String[] parms = null;
        String processName = null;

        // On Windows, tasklist is filtered by image name and prints CSV without a header. On Linux
        // and macOS, ps is piped through grep for the component name, dropping the grep line
        // itself.
        if(JC3ApiUtils.isOsWindows()) {
            parms = new String[] {
                    "tasklist", "/fo", "csv", "/fi", "\"Imagename eq " + params_.getC3NetComponent() + ".exe\"", "/nh"
            };
            processName = "tasklist";
        }
        else if(JC3ApiUtils.isOsLinux() || JC3ApiUtils.isOsMac()) {
            parms = new String[] {
                    "sh", "-c", "ps -ef | grep " + params_.getC3NetComponent() + " | grep -v grep"
            };
            processName = "ps";
        }
        else {
            logger_.warn("Cannot check C3NET process : unsupported OS `" + JC3ApiUtils.getOsName() + "'!");
            return false;
        }

        Process process = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            process = JC3ApiUtils.startProcess(logger_, processName, parms, null, null);
            isr = new InputStreamReader( process.getInputStream(), CHARSET_JC3API);
            br = new BufferedReader(isr);

            String str;
            boolean found = false;
            while( null != (str = br.readLine())) {
                if (str.length() == 0) continue;

                // On Linux and macOS grep has already filtered the list, so any non-empty line
                // counts as a match. On Windows the first CSV field must equal the image name in
                // double quotes, as tasklist quotes each field.
                if (JC3ApiUtils.isOsLinux() || JC3ApiUtils.isOsMac()) {
                    found = true;
                } else {
                    String[] data = str.split(",");
                    if (data != null && data.length > 0 && data[0].equals("\"" + params_.getC3NetComponent() + ".exe\"")) {
                        found = true;
                    }
                }

                if(found) {
                    logger_.warn("C3NET process is already running!");
                    logger_.warn(str);
                    break;
                }
            }

            return found;
        }
        catch(IOException e) {
            logger_.error("C3 NET IOException : " + e);
            return false;
        }
        finally {
            // Waits for the listing command to exit before closing the readers; errors here are
            // only logged, so the result above stands.
            try {
                if(process != null)
                    process.waitFor();
                if (isr != null) isr.close();
                if (br != null) br.close();
            } catch (Exception e) {
                logger_.error("C3 NET Exception : " + e);
            }
        }
    }

    @Override
    protected boolean doC3NetStop() {
        synchronized(this) {
            return doC3NetStopPriv();
        }
    }

    private boolean doC3NetStopPriv() {

        if(!checkC3NetLocalHost("Cannot stop C3NET process :")) {
            return false;
        }

        // The halt request is sent even when no handle is held, e.g. for an instance started
        // elsewhere.
        boolean halted = c3NetHalt();

        if(C3NET_PROCESS != null) {
            if(halted) {
                // The exit is awaited only when the halt succeeded. waitFor runs on a helper
                // thread so that join can cap the wait.
                final int TERM_TIME_MS = 5000;
                logger_.debug("Waiting for C3NET process to exit for " + (TERM_TIME_MS / 1000) + "s ...");
                WaitForProcess wp = new WaitForProcess(C3NET_PROCESS);
                wp.start();
                try {
                    wp.join(TERM_TIME_MS);
                }
                catch(InterruptedException e) {
                    // Ignore this
                }
                // If the process has not exited within 5 s, the helper is interrupted and joined
                // so it does not outlive this call.
                if(!wp.normalTermination()) {
                    logger_.warn("Abnormal process termination, interrupting now!");
                    wp.interrupt();
                    try {
                        wp.join();
                    }
                    catch(InterruptedException e) {
                        // Ignore this
                    }
                }
                else {
                    logger_.debug("Normal process termination (exit value : " + wp.exitValue() + ")");
                }
            }

            // The process is destroyed in every case: when it exited, when the wait timed out and
            // when the halt failed.
            C3NET_PROCESS.destroy();
            C3NET_PROCESS = null;
            logger_.debug("C3NET process destroyed");
        }

        // Once past the local-host check this is always true, since the handle was either cleared
        // above or already null.
        return (C3NET_PROCESS == null) ? true : false;
    }

    /**
     * Blocks on the process exit on its own thread; exitValue_ stays -1 and normalTermination_
     * stays false until waitFor returns.
     */
    class WaitForProcess extends Thread {
        Process process_;
        int exitValue_;
        boolean normalTermination_;

        public WaitForProcess(Process process) {
            process_ = process;
            exitValue_ = -1;
            normalTermination_ = false;
        }

        public int exitValue() {
            return exitValue_;
        }

        public boolean normalTermination() {
            return normalTermination_;
        }

        public void run() {
            long startTicks = JC3ApiUtils.GetTick();
            try {
                exitValue_ = process_.waitFor();
                normalTermination_ = true;
            } catch(InterruptedException e) {
                // The interrupt comes from the stop timeout above; the log records how long the
                // thread had been waiting.
                long elapsedTicks = (JC3ApiUtils.GetTick() - startTicks);
                logger_.warn("Process thread received interruption ! (" + elapsedTicks + "ms spent waiting for process)");
            }
        }
    }
}
