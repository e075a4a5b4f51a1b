/*
 * Sends raw print data to a network printer over TCP using the line printer daemon (LPD) exchange.
 * connectService only checks that a socket to the configured host and port opens within the
 * timeout. That check runs on LMBPrinterUtils.PRINTER_POOL and updates the flags that
 * isServiceConnected and isServiceConnecting read. sendPrint and openDrawer both end in printJob,
 * which opens one connection and sends the receive-job command, a control file and a data file,
 * reading a one-character acknowledgement after each step. printJob returns null on success or an
 * error text, and its callers turn that into onDone or onFailed.
 */
package fr.zalritia.core.printer.printerServices;

import android.os.AsyncTask;

import fr.zalritia.core.LMBLog;
import fr.zalritia.core.printer.pdl.EscPos;
import fr.zalritia.core.printer.printers.LMBNetworkPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LMBNetworkPrinterService implements LMBPrinterService<LMBNetworkPrinter> {
    /**
     * Separators for LPD command lines: a space between a byte count and a file name, a line feed
     * ending each command or control line, and a zero byte sent after each file's contents.
     */
    private static final char SP = ' ';
    private static final char LF = '\n';
    private static final char EOS = 0;

    /**
     * Commandes pour le spooler
     */
    private static final char CMD_PRINT = '\1';
    /**
     * The receive-job command byte also prefixes the control-file subcommand later in the same
     * session, while the value 3 prefixes the data-file subcommand.
     */
    private static final char CMD_SEND_JOB = '\2';
    private static final char SUBCMD_SEND_JOB_CTRL = '\2';
    private static final char SUBCMD_SEND_JOB_DATA = '\3';

    /**
     * Mode d'impression
     */
    private final static char PRINT_MODE_RAW = 'l';

    /**
     * Valeurs globales pour le job
     */
    private static final String LPD_USERNAME = "rovercash";
    /**
     * File name prefixes combined with the job number and the local host name; for job "001" on
     * host "pos" they give "cfA001pos" and "dfA001pos".
     */
    private static final String CONTROLFILE_PREFIX = "cfA";
    private static final String DATAFILE_PREFIX = "dfA";

    private String host = "localhost";
    private int port;
    /**
     * Connect timeout in milliseconds, applied to every socket this class opens.
     */
    private int timeout = 15000;

    /**
     * Written from the AsyncPingCheck callbacks and read by isServiceConnected and
     * isServiceConnecting; printJob does not change them.
     */
    private boolean isConnected = false;
    private boolean isConnecting = false;


    /**
     * Constructeur
     * @param networkPrinter printer à joindre
     */
    public LMBNetworkPrinterService(LMBNetworkPrinter networkPrinter){
        this.host = networkPrinter.getAddress();
        this.port = networkPrinter.getPort();
    }

    @Override
    public void connectService(LMBNetworkPrinter printer, LMBConnectionCallback callback) {
        // The check targets the first default queue, "BINARY_P1".
        String queue = getDefaultQueues()[0];

        // executeOnExecutor runs the check on the printer pool rather than on AsyncTask's default
        // serial executor, so it does not wait behind other tasks queued there.
        new AsyncPingCheck(printer, callback, queue).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
    }

    @Override
    public void disconnectService(LMBNetworkPrinter printer, LMBDisconnectionCallback callback) {

    }

    @Override
    public boolean isServiceConnected() {
        return isConnected;
    }

    @Override
    public boolean isServiceConnecting() {
        return isConnecting;
    }

    @Override
    public void sendPrint(LMBNetworkPrinter printer, LMBPrintingCallback callback) {
        // printJob runs on the calling thread here, so this call blocks for the whole socket
        // exchange: up to the timeout for the connect, plus the time the printer takes to reply.
        String error = printJob(getDefaultQueues()[0], printer.getCommands());
        if(error == null){
            callback.onDone();
        }else {
            callback.onFailed(error);
        }
    }

    @Override
    public void openDrawer(LMBNetworkPrinter printer, LMBPrintingCallback callback){
        // Builds the ESC/POS initialise sequence followed by the cash drawer command; if the catch
        // is reached, an empty payload is still sent as a job.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        byte[] openDrawer = new byte[0];
        try {
            buf.write(EscPos.init().getBytes());
            buf.write(EscPos.openCashier().getBytes());
            openDrawer = buf.toByteArray();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Unlike sendPrint, the drawer job runs on the printer pool, and its result reaches the
        // callback from onPostExecute.
        new AsyncOpenDrawerJob(getDefaultQueues()[0], openDrawer, callback).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
    }


    /**
     * Reachability check for connectService: both flags change only in onPreExecute and
     * onPostExecute, which AsyncTask runs on the main thread, while the socket work runs on the
     * pool.
     */
    private class AsyncPingCheck extends AsyncTask<Void, Void, Boolean>{

        private LMBNetworkPrinter printer;
        private LMBConnectionCallback callback;
        private String queue;

        private AsyncPingCheck(LMBNetworkPrinter printer, LMBConnectionCallback callback, String queue) {
            this.printer = printer;
            this.callback = callback;
            this.queue = queue;
        }

        @Override
        protected void onPreExecute() {
            isConnecting = true;
            isConnected = false;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return ping(queue);
        }

        /**
         * A true result marks the service connected and calls onConnected; false calls the
         * no-argument onDisconnected, which passes a message-less Exception.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            isConnected = result;
            isConnecting = false;

            if(result){
                callback.onConnected();
            }else{
                callback.onDisconnected();
            }
        }
    }

    /**
     * Background wrapper for openDrawer: printJob runs on the pool, and a null result, meaning
     * success, becomes onDone, while any text becomes onFailed.
     */
    private class AsyncOpenDrawerJob extends AsyncTask<Void, Void, String>{

        private String queue;
        private byte[] data;
        private LMBPrintingCallback callback;

        private AsyncOpenDrawerJob(String queue, byte[] data, LMBPrintingCallback callback) {
            this.queue = queue;
            this.data = data;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return printJob(queue, data);
        }

        @Override
        protected void onPostExecute(String result) {
            if(result == null){
                callback.onDone();
            }else{
                callback.onFailed(result);
            }
        }
    }


    /**
     * Les queues d'impression permises pour une impression TCP/IP LPR
     *
     * @return queues permises
     */
    public static String[] getDefaultQueues() {
        // A new array is built on each call, so a caller that changes it does not affect later
        // calls; every caller in this class uses element 0.
        return new String[] { "BINARY_P1", "P1", "raw", "TEXT" };
    }

    /**
     * Permet de vérifier si on peut atteindre l'imprimante
     *
     * @param queue Queue d'impression
     * @return true si l'imprimante est accessible, false sinon
     */
    public final boolean ping(String queue) {
        return printWaiting(queue);
    }

    /**
     * Essaye de créer une socket vers l'hôte afin d'envoyer un job vers
     * l'imprimante
     */
    private boolean printWaiting(String queue) {
        // Success means only that a TCP connection to host and port opened within the timeout; the
        // socket is closed right after and nothing is sent.
        Socket s = null;
        try {
            s = new Socket();
            s.connect(new InetSocketAddress(InetAddress.getByName(this.host), this.port), this.timeout);
            return true;
        }
        catch (IOException e) {
            LMBLog.i("Possible solution to the exception 'No route to host'", "Make sure that the printer is on. Try turning off your WIFI and turning it on again.");
            return false;
        }
        finally {
            // A failure while closing makes the method return false even after a successful
            // connect, because a return in finally replaces the earlier result.
            try {
                if (s != null) {
                    s.close();
                }
            }
            catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Permet de vérifier la réponse d'écriture vers l'imprimante
     *
     * @param ret / résultat de l'envoi au spooleur de tâche
     * @return message de vérification d'écriture dans le flux d'envoi
     */
    private static String dumpResponse(int ret) {
        // Maps an acknowledgement to log text: -1 is what read returns when the server has closed
        // the stream, 0 maps to "OK", 1 to 3 get named warnings, and any other value is shown as
        // unknown with its number.
        String retStr;
        switch (ret) {
            case -1:
                retStr = "No response from server, check host address";
                break;
            case 0:
                retStr = "OK";
                break;
            case 1:
                retStr = "[WARN] - Queue does not accept any job";
                break;
            case 2:
                retStr = "[WARN] - Queue is full";
                break;
            case 3:
                retStr = "[WARN] - Bad job format";
                break;
            default:
                retStr = "[???] - Unknown error : " + ret;
                break;
        }

        return retStr;
    }

    /**
     * Permet d'envoyer un job d'impression
     *
     * @param queue Devrait être "BINARY_P1", "P1", "raw" ou "TEXT"
     * @param buffer Flux de données d'écriture pour l'imprimante
     * @return null en cas de succès, sinon le message ou le code d'erreur
     */
    private String printJob(String queue, byte[] buffer) {
        printWaiting(queue);

        Socket s = null;
        try {
            s = new Socket();
            s.connect(new InetSocketAddress(InetAddress.getByName(this.host), this.port), this.timeout);
            // The job number and the local host name form both file names, which is how the
            // control file's print line points at the data file.
            String jobNumber = getJobId();

            // Send job cmd
            s.getOutputStream().write(new StringBuilder().append(CMD_SEND_JOB).append(queue).append(LF).toString().getBytes());
            // After the receive-job line (byte 2, then for example "BINARY_P1" and a line feed),
            // one character is read as the acknowledgement; each read here uses a new reader on
            // the socket stream, and the value is only logged.
            int retCode = new BufferedReader(new InputStreamReader(s.getInputStream())).read();
            LMBLog.d("LPD", "Confirmation of receive cmd:" + dumpResponse(retCode));

            // The local host name goes into the H line and into both file names.
            final String host_name = InetAddress.getLocalHost().getHostName();

            // Each entry is one control file line made of a letter, a value and a line feed: H
            // names the host, C the class, P the user, l the data file to print in raw mode, and N
            // and T a name and a title.
            Map<String, String> params = new HashMap<String, String>();
            params.put("host_name", new StringBuilder().append('H').append(host_name).append(LF).toString());
            params.put("header_class", new StringBuilder().append('C').append('A').append(LF).toString());
            params.put("user_identification", new StringBuilder().append("P").append(LPD_USERNAME).append(LF).toString());
            params.put("file_print",new StringBuilder().append('l').append(DATAFILE_PREFIX).append(jobNumber).append(host_name).append(LF).toString());
            params.put("source_filename", new StringBuilder().append('N').append("testName").append(LF).toString());
            params.put("title_file", new StringBuilder().append('T').append("rovercashPrint").append(LF).toString());
            // Lines are joined with no separator because each one already ends with a line feed.
            String ctrlFileContent = StringUtils.join(params.values(), "");
            // With job "001" and host "pos" this is "cfA001pos"; the line sent next is byte 2, the
            // control file length in characters, a space, that name and a line feed.
            String controlFileName = new StringBuilder().append(CONTROLFILE_PREFIX).append(jobNumber).append(host_name).toString();

            // Send control file cmd
            s.getOutputStream().write(new StringBuilder().append(CMD_SEND_JOB).append(Integer.toString(ctrlFileContent.length())).append(SP).append(controlFileName).append(LF).toString().getBytes());

            retCode = new BufferedReader(new InputStreamReader(s.getInputStream())).read();
            LMBLog.d("LPD", "Confirmation of sending of control file cmd : " + dumpResponse(retCode));

            // Send control file
            s.getOutputStream().write(new StringBuilder().append(ctrlFileContent).append(EOS).toString().getBytes());
            // The control file is followed by a zero byte, then its acknowledgement is read and
            // logged.
            retCode = new BufferedReader(new InputStreamReader(s.getInputStream())).read();
            LMBLog.d("LPD", "Confirmation of sending of control file itself : " + dumpResponse(retCode));

            // Send data file
            String dataFileName = new StringBuilder().append(DATAFILE_PREFIX).append(jobNumber).append(host_name).toString();
            // Announces the data file with byte 3, the payload length in bytes, a space and the
            // data file name; for a 12-byte buffer that is "12 dfA001pos" after the command byte.
            s.getOutputStream().write(new StringBuilder().append(SUBCMD_SEND_JOB_DATA).append(Integer.toString(buffer.length)).append(SP).append(dataFileName).append(LF).toString().getBytes());

            retCode = new BufferedReader(new InputStreamReader(s.getInputStream())).read();
            LMBLog.d("LPD", "Confirmation of sending receive data cmd : " + dumpResponse(retCode));

            // Send data file itself
            s.getOutputStream().write(buffer);
            // A zero byte after the raw buffer marks the end of the data file.
            s.getOutputStream().write(EOS);

            retCode = new BufferedReader(new InputStreamReader(s.getInputStream())).read();
            LMBLog.d("LPD", "Confirmation of sending data itself : " + dumpResponse(retCode));

            // Only this last acknowledgement decides the result: for example, a reply of 2 returns
            // "2", while non-zero replies at earlier steps are only logged.
            if (retCode != 0) {
                return String.valueOf(retCode);
            }

            return null;
        }
        catch (IOException e) {
            // An I/O failure at any step returns the exception message as the error text.
            return e.getMessage();
        }
        finally {
            // A return in this finally replaces the value from the try, so an exception while
            // closing yields its message instead of null.
            try {
                if (s != null) {
                    s.close();
                }
            }
            catch (IOException e) {
                return e.getMessage();
            }
        }
    }


    /**
     * Supplies the job number used in both file names.
     */
    private String getJobId() {
        return "001";
    }
}
