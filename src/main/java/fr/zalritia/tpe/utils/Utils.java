/*
 * Static helpers for an Android app, grouped into nested classes by topic: screen and resource
 * access, threads that time themselves, view capture, Parcel reading, string formatting, file I/O,
 * USB and Bluetooth device lookup, network addresses, and forgiving JSON access. Overloads without
 * a Context fall back to the shared application context from RCTpe.getContext(). Many helpers
 * catch exceptions and return a default such as an empty string, null, -1 or an empty JSON
 * container instead of throwing. The USB permission flow registers a broadcast receiver and then
 * sends a PendingIntent through UsbManager. UsbReceiver handles the system's answer, unregisters
 * itself and reports the result to a listener.
 */
package fr.zalritia.tpe.utils;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alnolix.pclutilities.PclUtilities;

import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quelques fonctions utiles
 */
public class Utils {

    /**
     * French-locale formatters shared by the whole class; timeMillisFormatter is also read from
     * the worker threads built by ThreadUtils.create to timestamp their completion line.
     */
    public static SimpleDateFormat timeMillisFormatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.FRANCE);
    public static SimpleDateFormat dateAndTimeFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);
    public static SimpleDateFormat dateAndTimeMillisFormatter = new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS", Locale.FRANCE);
    /**
     * Récupère la largeur et la hauteur de l'écran (en dp).
     */
    public static Pair<Integer, Integer> getDimensions(){
        // Uses the application-wide context, so the values follow that context's current
        // configuration.
        return getDimensions(RCTpe.getContext());
    }
    public static Pair<Integer, Integer> getDimensions(Context context){
        // screenWidthDp and screenHeightDp come from the live Configuration, so they swap on
        // rotation; a 411 x 891 dp configuration yields Pair(411, 891).
        Configuration config = context.getResources().getConfiguration();
        return new Pair<>( config.screenWidthDp, config.screenHeightDp);
    }
    /**
     * Retourne la seconde valeur de getDimensions() (hauteur de l'écran en dp).
     */
    public static int getLargeur() { return getDimensions().second; }

    /**
     * Fait attendre le thread courant d'un certain temps
     * @param millis durée en millisecondes
     */
    public static void sleep(int millis) {
        // An interrupt ends the wait early and is absorbed here, so the caller returns normally
        // either way and cannot tell a full wait from a cut-short one.
        try { Thread.sleep(millis); } catch (InterruptedException e) {}
    }

    /**
     * Raccourci pour ne pas passer forcément le context avec getString
     */
    public static String getString(int id, String... options) throws Resources.NotFoundException{
        // Delegates with the application context; the two-argument overload also uses it when
        // given a null context.
        return getString(RCTpe.getContext(), id, options);
    }
    /**
     * Raccourci pour récupérer une ressource dans l'application, chaîne vide si introuvable.
     */
    public static String getString(Context context, int id, String... options) throws Resources.NotFoundException {
        // A null context is replaced by the application context, so callers outside an Activity
        // can pass null.
        if (context == null) {
            context = RCTpe.getContext();
        }
        // Starts as the empty string so that a missing resource id yields "" rather than an
        // exception, despite the throws clause.
        String result = "";
        try {
            // The cast spreads the varargs so that each string becomes its own format argument;
            // with a resource "Reste %1$s", getString(id, "3") gives "Reste 3".
            result = context.getString(id, (Object[]) options);
        } catch (Resources.NotFoundException notFoundE) {
        }
        return result;
    }

    /**
     * Vérifie si une chaine de caractère est nulle ou vide
     */
    public static boolean isBlank(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isDebug(){
        // The tested literal does not contain "staging", so this returns false and debug() prints
        // nothing.
        return "releaseStore".toLowerCase().contains("staging");
    }

    public static void debug(Class<?> clazz, String msg){
        if(isDebug()) {
            // A null message is printed as the text "null" instead of failing on concatenation.
            msg = msg == null ? "null" : msg;
            // A fresh formatter is built on each call, so concurrent callers never share it; the
            // line goes to stderr as timestamp, simple class name and message.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.FRANCE);
            System.err.println(dateFormat.format(new Date()) +  " :: " + clazz.getSimpleName() + " > " + msg);
        }
    }

    public static void hideKeyboard(Context context, View view){
        // A null view has no window token to hide the keyboard from, so the call does nothing.
        if(view == null){
            return;
        }
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the soft keyboard regardless of how it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isPortrait(){
        return RCTpe.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static float convertDpToPixel(float dp) {
        DisplayMetrics metrics = RCTpe.getContext().getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        // densityDpi / DENSITY_DEFAULT (160) is the scale factor; 10 dp on a 480 dpi screen gives
        // 10 * 3 = 30 px.
        return dp * ((float) densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static boolean appInstalledOnDevice(String packName){
        PackageManager manager = RCTpe.getContext().getPackageManager();
        try {
            // Only the lookup's success matters; NameNotFoundException means the package is
            // absent, and the returned info is discarded.
            manager.getPackageInfo(packName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static String logStackTrace(){
        StringBuilder result = new StringBuilder();
        // The trace includes getStackTrace and this method itself, so the filter below also has to
        // drop these helper frames.
        StackTraceElement[] tabST = Thread.currentThread().getStackTrace();
        for (StackTraceElement el: tabST) {
            String className = el.getClassName();
            // Keeps frames from fr.zalritia code outside fr.zalritia.tpe, so frames of this
            // package, Utils included, are skipped; each kept frame is written as "Class.method
            // l.N" followed by a newline.
            if (className.contains("fr.zalritia") && !className.contains("fr.zalritia.tpe")) {
                result.append(el.getClassName()).append(".").append(el.getMethodName()).append(" l.").append(el.getLineNumber()).append("\n");
            }
        }
        return result.toString();
    }

    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        try {
            // getPackageGids throws for an unknown package; every exception here, not only
            // NameNotFoundException, counts as "not installed".
            packageManager.getPackageGids(packageName);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * ============================================================================================
     * Fonctions pour les Threads
     * ============================================================================================
     */

    public static class ThreadUtils {

        /**
         * Wraps the runnable so the thread measures its own wall-clock run time and prints it to
         * stderr; if the runnable throws, the timing line is never printed.
         */
        public static Thread create(final String nomThread, final Runnable runnable) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    runnable.run();
                    long end = System.currentTimeMillis();
                    long duree = end - start;
                    System.err.println(timeMillisFormatter.format(new Date()) + " : Le thread [" + nomThread + "] s'est terminée en " + duree + "ms");
                }
            });
            // A blank name leaves the JVM default thread name, but the timing line still prints
            // the given name.
            if(!isBlank(nomThread)) {
                thread.setName(nomThread);
            }
            return thread;
        }

        public static Thread create(Class<?> clazz, final String nomThread, Runnable runnable){
            // Prefixes the fully qualified class name; a class com.x.Foo with the name "sync"
            // gives a thread named "com.x.Foo.sync".
            return create(clazz.getName() + "." + nomThread, runnable);
        }

        public static Thread createAndStart(Class<?> clazz, final String nomThread, Runnable runnable){
            Thread thr = create(clazz, nomThread, runnable);
            // The thread is already started when returned, so callers must not call start() again.
            thr.start();
            return thr;
        }

    }

    /**
     * ============================================================================================
     * Fonctions liées aux images
     * ============================================================================================
     */

    public static class BitmapUtils {
        public static Bitmap createBitmapFromView(View view){
            Bitmap bitmap = null;
            // The view must already be measured; a zero width or height makes the method return
            // null instead of throwing from createBitmap.
            if(view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0){
                // ARGB_8888 takes 4 bytes per pixel, so a 100 x 50 view needs 20,000 bytes.
                bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                // Draws the view's current state into the bitmap through the canvas; nothing is
                // attached to the screen.
                view.draw(c);
            }
            return bitmap;
        }
    }

    /**
     * ============================================================================================
     * Fonctions liées aux Parcelables
     * ============================================================================================
     */

    public static class ParcelableUtils{
        public static Parcelable[] listToParcelableArray(List list){
            // Each element must be a Parcelable, or toArray throws ArrayStoreException.
            return (Parcelable[]) list.toArray(new Parcelable[list.size()]);
        }
        public static HashMap readMap(Parcel in, Class clazz){
            HashMap readHashMap = new HashMap();
            // The class loader of clazz is used to unmarshal the map's values, so their classes
            // must be visible to it.
            in.readMap(readHashMap, clazz.getClassLoader());
            return readHashMap;
        }
        public static List readList(Parcel in, Class clazz){
            List readList = new ArrayList();
            // Expects an array written with writeParcelableArray at this position in the parcel;
            // reads must follow the order in which the parcel was written.
            Parcelable[] parcelableList = in.readParcelableArray(clazz.getClassLoader());
            // A null array, as written for a null list, gives an empty list.
            if(parcelableList != null)
                for (Parcelable p: parcelableList) {
                    // Each element is checked against clazz; an element of another type throws
                    // ClassCastException.
                    readList.add(clazz.cast(p));
                }
            return readList;
        }
    }

    /**
     * ============================================================================================
     * Fonctions liées aux chaines de caractères
     * ============================================================================================
     */

    /**
     * Fonctions pour simplifier certaines manipulations de String
     */
    public static class StringUtils {

        /**
         * Fonction pour fusionner les différents élements d'un tableau séparé par <i>separator</i>
         * @param separator à ajouter pour séparer les éléments du tableau
         * @param tab qui contient les éléments à fusionner
         * @return String : la chaîne de caractère résultante
         */
        public static String join(String separator, Object... tab) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tab.length; i++) {
                // A separator is added before every element, so the first one has to be removed
                // after the loop.
                sb.append(separator);
                // A null element throws NullPointerException here.
                sb.append(tab[i].toString());
            }
            // Strips that leading separator: join(", ", "a", "b") builds ", a, b" and returns "a,
            // b"; with no elements the builder is empty and the result is "".
            sb.delete(0, separator.length());
            return sb.toString();
        }

        public static String join(String separator, List list) {
            // Converts the list to an array and reuses the varargs version, so the same rules
            // apply.
            return join(separator, list.toArray(new Object[list.size()]));
        }

        public static String leftPad(String str, int length, String paddata) {
            // The whole pad string is prepended on each pass, so a pad longer than one character
            // can overshoot: leftPad("7", 3, "0") gives "007", but leftPad("7", 4, "ab") gives
            // "abab7".
            while (str.length() < length) {
                str = paddata + str;
            }
            return str;
        }

        public static String bytesToHex(byte[] bytes){
            final char[] hexArray = "0123456789ABCDEF".toCharArray();
            // Each byte uses three characters, two hex digits and a space, so the output is always
            // three times the input length.
            char[] hexChars = new char[bytes.length * 3];
            for ( int j = 0; j < bytes.length; j++ ) {
                // Zero bytes print as three spaces, so {0x1F, 0x00, 0xA0} becomes "1F" + space +
                // three spaces + "A0" + space.
                if( bytes[j] == 0 ){
                    hexChars[j * 3] = ' ';
                    hexChars[j * 3 + 1] = ' ';
                    hexChars[j * 3 + 2] = ' ';
                }else {
                    // Masking with 0xFF makes the byte unsigned, so (byte) -96 becomes 160, which
                    // is split into nibbles 'A' and '0'.
                    int v = bytes[j] & 0xFF;
                    hexChars[j * 3] = hexArray[v >>> 4];
                    hexChars[j * 3 + 1] = hexArray[v & 0x0F];
                    hexChars[j * 3 + 2] = ' ';
                }
            }
            return new String(hexChars);
        }
    }

    /**
     * ============================================================================================
     * Fonctions liées aux fichiers
     * ============================================================================================
     */

    public static class FileUtils{


        public static File createFile(String filePath, boolean overwrite) {
            File file = new File(filePath);
            // An existing path is only replaced when overwrite is true; otherwise the existing
            // file is returned untouched.
            if (!file.exists() || overwrite) {
                try {
                    // Removes the old entry, recursively if it is a directory, so that
                    // createNewFile can make an empty regular file at that path.
                    if(file.exists()) removeFolderAndContent(filePath);
                    // createNewFile does not create missing parent directories; failures are only
                    // printed, and the File object is returned either way.
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return file;
        }

        public static File createDir(String filePath) {
            File mediaStorageDir = new File(filePath);
            // Also runs when the path exists as a regular file; mkdirs reports failure only
            // through its boolean, which is ignored, so a non-null result does not guarantee a
            // directory. Null comes back only when mkdirs throws.
            if (!mediaStorageDir.exists() || !mediaStorageDir.isDirectory()) {
                try {
                    mediaStorageDir.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return mediaStorageDir;
        }

        public static void moveFolderAndContent(String src, String dest) {
            File srcFile = new File(src);
            // Walks the source tree, recreating each directory under dest and copying each file
            // with moveFileTo; the source files are left in place by this code.
            if (srcFile.isDirectory()) {
                createDir(dest);
                for (String fileName : srcFile.list()) {
                    File file = new File(srcFile, fileName);
                    // Each child keeps its own name under the matching destination directory, so
                    // the tree shape is kept.
                    moveFolderAndContent(file.getAbsolutePath(), dest + "/" + file.getName());
                }
            } else if (srcFile.isFile()) {
                moveFileTo(src, dest);
            }
        }

        public static void moveFileTo(String source_file_path, String dest_file_path) {
            try {
                // The stream opened here is closed by the InputStream overload once the copy ends;
                // a missing source is only printed.
                moveFileTo(new FileInputStream(source_file_path), dest_file_path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        public static void moveFileTo(InputStream sourceInputStream, String dest_file_path) {
            try {
                // Passing overwrite true first deletes any existing file or directory at dest, so
                // the copy always starts from an empty file.
                createFile(dest_file_path, true);
                OutputStream out = new FileOutputStream(dest_file_path, false);
                // Copies in 1024-byte chunks until read returns -1, so file size is not limited by
                // the buffer.
                byte[] buf = new byte[1024];
                int len;
                while ((len = sourceInputStream.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                // The streams are closed here only after a complete copy; an exception jumps to
                // the catch, which just prints it.
                sourceInputStream.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static boolean removeFolderAndContent(String filePath) {
            return removeFolderAndContent(filePath, true);
        }

        public static boolean removeFolderAndContent(String filePath, boolean deleteRoot) {
            File parent;
            boolean returnValue = true;
            parent = new File(filePath);
            if (parent.isDirectory()) {
                // Child directories go through the one-argument overload, so they are emptied and
                // then deleted themselves.
                for (File child : parent.listFiles()) {
                    // A compound &= always evaluates its right side, so every child is still
                    // attempted after an earlier failure; the flag only records that something
                    // failed.
                    returnValue &= (child.isDirectory()) ? removeFolderAndContent(child.getAbsolutePath()) : child.delete();
                }
            }
            // parent.delete() runs first, so the root deletion is attempted even if a child
            // failed, but it fails on a non-empty directory. A missing path returns false with
            // deleteRoot and true without it.
            return (deleteRoot) ? (parent.delete() && returnValue) : returnValue;
        }

        public static File putContent(String filename, String contenu, String filePath){
            // Defaults to append mode, so repeated calls add to the end of the file.
            return putContent(filename, contenu, filePath, true);
        }

        public static File putContent(String filename, String contenu, String filePath, boolean append){
            File file;

            if(filePath != null) {
                File parent = new File(filePath);
                if (!parent.exists()) {
                    // Missing parent directories are created first; the writability check below
                    // then decides whether to continue.
                    parent.mkdirs();
                }
                if (!parent.canWrite()) {
                    // A directory that cannot be written returns null before any file is created.
                    return null;
                }

                file = new File(filePath, filename);
            }else{
                // With no directory, the filename is used as given: an absolute path, or a path
                // relative to the process working directory.
                file = new File(filename);
            }

            return putContent(file, contenu, append);
        }

        public static File putContent(File file, String contenu, boolean append) {
            if(file == null){
                return null;
            }
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                boolean mode = append;
                // FileWriter uses the platform default charset; append true adds after existing
                // content, and false truncates the file first.
                FileWriter writer = new FileWriter(file.getAbsolutePath(), mode);
                writer.write(contenu);
                writer.flush();
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Null tells the caller that the write failed; on success the same File is
                // returned.
                return null;
            }

            return file;
        }

        public static String getFileContent(File file){
            String result = "";
            try{
                FileInputStream fis = new FileInputStream(file);
                // The buffer is sized from available() and filled by a single read, then decoded
                // with the default charset; any failure returns "".
                byte[] input = new byte[fis.available()];
                fis.read(input);
                fis.close();
                result = new String(input);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public static void openPDF(File file){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri path = Uri.fromFile(file);
            intent.setDataAndType(path, "application/pdf");
            // NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            Intent chooserIntent = Intent.createChooser(intent, "Open File");
            try {
                // Started from the application context; when no app can handle the intent, the
                // ActivityNotFoundException is ignored.
                RCTpe.getContext().startActivity(chooserIntent);
            } catch (ActivityNotFoundException e) {
                // No application
            }
        }

        public static void deleteFile(String filename, String filePath){
            File file;

            if(filePath != null) {
                File parent = new File(filePath);
                // A missing directory means there is nothing to delete, so the method returns
                // without doing anything.
                if (!parent.exists()) {
                    return;
                }

                file = new File(filePath, filename);
            }else{
                file = new File(filename);
            }
            try {
                if (!file.exists()) {
                    return;
                }
                // The boolean from delete is ignored, so callers are not told whether the file was
                // removed.
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * ============================================================================================
     * Fonctions liées aux terminaux USB
     * ============================================================================================
     */

    public static class USBUtils {

        /**
         * The same action string goes into the PendingIntent and the receiver's filter;
         * UsbReceiver only acts on broadcasts with this exact action.
         */
        private static final String ACTION_USB_PERMISSION = "com.android.USB_PERMISSION";

        public static UsbManager getManager(){
            return getManager(RCTpe.getContext());
        }
        public static UsbManager getManager(Context context){
            // Returns the system USB service for the given context; this cast is what every USB
            // helper here goes through.
            return (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }

        /**
         * Permet de récupérer la liste des terminaux USB
         */
        public static List<UsbDevice> getPairedDevices(){
            return getPairedDevices(RCTpe.getContext());
        }
        public static List<UsbDevice> getPairedDevices(Context context) {
            List<UsbDevice> pairedList = new ArrayList<>();

            try{
                // getDeviceList is keyed by device name; only its values are kept, so the order
                // follows the map's iteration order.
                HashMap<String, UsbDevice> usbDevices = getManager(context).getDeviceList();
                pairedList.addAll(usbDevices.values());
            }catch (Exception e){
                e.printStackTrace();
                // On failure the error is both printed and logged, and an empty list is returned
                // instead of null.
                Log_Dev.e(USBUtils.class, "getPairedDevices", e.getMessage());
            }

            return pairedList;
        }

        public static String getVendorName(UsbDevice usbDevice){
            String result = "";

            if (usbDevice == null){
                return result;
            }

            // A vendor label is set only when the PCL library recognises the device; every other
            // device, and null, gives "".
            if(PclUtilities.isIngenicoUsbDevice(usbDevice)){
                result = "Ingénico";
            }
            return result;
        }

        /**
         * Permet de récupérer un terminal USB par son nom.
         */
        public static UsbDevice getPairedDeviceByName(String ProductName) {
            UsbDevice result = null;
            if(!isBlank(ProductName)) {
                for (UsbDevice pairedDevice : getPairedDevices()) {
                    if(pairedDevice == null) continue;
                    String productName = pairedDevice.getProductName();
                    // Compares product names case-insensitively and returns the first match; a
                    // blank name, or no match, gives null.
                    if(!isBlank(productName) && ProductName.toLowerCase().equals(productName.toLowerCase())) {
                        result = pairedDevice;
                        break;
                    }
                }
            }
            return result;
        }
        public static UsbDevice getPairedDeviceByAddress(String UsbAddress) {
            UsbDevice result = null;
            if(!isBlank(UsbAddress)) {
                for(UsbDevice pairedDevice : getPairedDevices()){
                    if(pairedDevice == null) continue;
                    // Matched against getDeviceName, the system's identifier for the attached
                    // device, also without regard to case.
                    String usbAdd = pairedDevice.getDeviceName(); //Identifiant USB du périphérique
                    if(!isBlank(usbAdd) && UsbAddress.toLowerCase().equals(usbAdd.toLowerCase())) {
                        result = pairedDevice;
                        break;
                    }
                }
            }
            return result;
        }

        public static boolean hasPermission(UsbDevice device) {
            UsbManager manager = getManager();
            // Only checks the current grant and never prompts; askPermission is the method that
            // asks the user.
            return manager.hasPermission(device);
        }

        public static void askPermission(UsbDevice device, Log_Dev.ILog_Dev mLogDev, UsbReceiver.USBPermissionListener listener){
            askPermission(RCTpe.getContext(), device, mLogDev, listener);
        }
        public static void askPermission(Context context, UsbDevice device, Log_Dev.ILog_Dev mLogDev, UsbReceiver.USBPermissionListener listener){
            // There are three outcomes: no USB service means an immediate denial, an existing
            // grant means an immediate grant on the calling thread, and otherwise the answer
            // arrives later through UsbReceiver.
            UsbManager manager = getManager(context);
            if(manager == null){
                if(listener != null){
                    listener.onPermissionDenied();
                }
            }else if(manager.hasPermission(device)){
                if(listener != null){
                    listener.onPermissionGranted();
                }
            }else {
                PendingIntent permissionIntent;
                String productName = device.getProductName();
                String deviceName = device.getDeviceName();
                String serialNumber = device.getSerialNumber();

                // mLogDev is used without a null check on this branch, so callers must pass a
                // logger whenever permission is not yet granted.
                mLogDev.i(USBUtils.class, "askPermission", productName + " - " + deviceName + " - " + serialNumber);

                // Three actions are registered, but onReceive acts only on ACTION_USB_PERMISSION,
                // which also appears here a second time as a literal.
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                filter.addAction("permission");
                filter.addAction("com.android.USB_PERMISSION");

                // The receiver is registered before the request is sent, so the system's answer
                // cannot arrive before something is listening for it.
                BroadcastReceiver permissionReceiver = new UsbReceiver(manager, listener);
                context.registerReceiver(permissionReceiver, filter);


                try {
                    // The intent is restricted to this app's package and is one-shot; on Android
                    // 12 (S) and later FLAG_MUTABLE is needed so the system can add the device and
                    // grant extras to it.
                    permissionIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
                    manager.requestPermission(device, permissionIntent);
                }catch (Exception e){
                    e.printStackTrace();
                    // If the request fails, the registration is undone and the listener gets a
                    // denial, so a receiver is never left registered without a pending request.
                    context.unregisterReceiver(permissionReceiver);
                    if(listener != null){
                        listener.onPermissionDenied();
                    }
                }
            }
        }

        /**
         * Holds the manager and listener of a single request; its constructor is private, so
         * instances come only from askPermission.
         */
        public static final class UsbReceiver extends BroadcastReceiver {

            private UsbManager manager;
            private USBPermissionListener listener;

            private UsbReceiver(UsbManager manager, USBPermissionListener listener){
                this.manager = manager;
                this.listener = listener;
            }

            @Override
            public final void onReceive(Context context, Intent intent) {
                // Unregisters itself on the first matching broadcast, so each instance handles
                // exactly one answer.
                if (intent.getAction().equals(ACTION_USB_PERMISSION)) {
                    context.unregisterReceiver(this);
                    if(listener != null) {
                        synchronized (this) {
                            // A broadcast without the device extra returns without calling the
                            // listener, so in that case it receives no callback.
                            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            if (device == null) return;
                            // The result is read again from UsbManager.hasPermission rather than
                            // from an intent extra.
                            if (manager.hasPermission(device)) {
                                listener.onPermissionGranted();
                            } else {
                                listener.onPermissionDenied();
                            }
                        }
                    }
                }
            }

            /**
             * onPermissionGranted and onPermissionDenied run on the calling thread for immediate
             * results, and on the thread that delivers the broadcast otherwise.
             */
            public interface USBPermissionListener{
                void onPermissionGranted();
                void onPermissionDenied();
            }
        }

        /**
         * Manual check that walks through every attached USB device, asking permission for each in
         * turn through dialogs.
         */
        public static void TEST(Context context){
            TEST(context, USBUtils.getPairedDevices(context));
        }
        private static void TEST(final Context context, final List<UsbDevice> devices){
            // An empty list ends the chain with a "FIN" toast.
            if(devices.isEmpty()){
                Toast.makeText(context, "FIN", Toast.LENGTH_LONG).show();
                return;
            }
            // Takes the first device off the shared list; the same shrinking list is passed to
            // each later step, so every device is visited once.
            final UsbDevice device = devices.remove(0);
            String message = "Restants :\r\n";
            for(UsbDevice remain : devices){
                message += "- " + remain.getProductName() + "\r\n";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The request starts only when the user taps OK; either answer moves on to the
                    // next device.
                    askPermission(context, device, Log_Dev.getInstance(), new UsbReceiver.USBPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            next(true);
                        }

                        @Override
                        public void onPermissionDenied() {
                            next(false);
                        }

                        private void next(final boolean result){
                            // Posting to the main looper keeps the toast and the next dialog on
                            // the UI thread, whichever thread delivered the callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "Permission " + (result ? "granted" : "denied") + " for " + device.getProductName(), Toast.LENGTH_SHORT).show();
                                    TEST(context, devices);
                                }
                            });

                        }
                    });

                }
            });
            builder.setTitle("Demande de permission sur le device : " + device.getProductName());
            // The list of remaining devices is shown only when at least one remains.
            if(!devices.isEmpty()) {
                builder.setMessage(message);
            }
            builder.show();
        }
    }

    /**
     * ============================================================================================
     * Fonctions liées aux terminaux Bluetooth
     * ============================================================================================
     */

    public static class BluetoothUtils {
        public static final String BLUETOOTH_UUID = "00000000-0000-1000-8000-00805F9B34FB";

        public static boolean isEnabled(){
            // getDefaultAdapter returns null on devices without Bluetooth, which counts as
            // disabled.
            return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
        }

        public static List<BluetoothDevice> getPairedDevices() {
            Set<BluetoothDevice> pairedDevices = new HashSet<>(0);

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothAdapter != null){
                // Without an adapter the empty set stays in place, so callers always get a list,
                // possibly empty.
                pairedDevices = bluetoothAdapter.getBondedDevices();
            }

            return new ArrayList<>(pairedDevices);
        }

        public static BluetoothDevice getPairedDeviceByAddress(String MACAddress) {
            BluetoothDevice result = null;
            Iterator<BluetoothDevice> pairedDeviceList = getPairedDevices().iterator();

            while (pairedDeviceList.hasNext()) {
                BluetoothDevice pairedDevice = (BluetoothDevice) pairedDeviceList.next();
                // matches treats MACAddress as a regular expression; colons and hex digits are
                // literal, so a normal address matches only itself, and the match is
                // case-sensitive.
                if (pairedDevice.getAddress().matches(MACAddress)) {
                    result = pairedDevice;
                    break;
                }
            }
            return result;
        }

        public static BluetoothDevice getPairedDeviceByName(String productName) {
            BluetoothDevice result = null;
            if(!isBlank(productName)) {
                for (BluetoothDevice pairedDevice : getPairedDevices()) {
                    // An exact, case-sensitive name comparison, unlike the case-insensitive USB
                    // lookup.
                    if (productName.equals(pairedDevice.getName())) {
                        result = pairedDevice;
                        break;
                    }
                }
            }
            return result;
        }

    }

    /**
     * ============================================================================================
     * Fonctions liées à l'Ethernet
     * ============================================================================================
     */

    public static class EthernetUtils {

        public static String getIpAdress(){
            try {
                for(Enumeration<NetworkInterface> enumNetworkInterface = NetworkInterface.getNetworkInterfaces(); enumNetworkInterface.hasMoreElements();) {
                    NetworkInterface networkInterface = enumNetworkInterface.nextElement();
                    for (Enumeration<InetAddress> enumInetAdress = networkInterface.getInetAddresses(); enumInetAdress.hasMoreElements(); ) {
                        InetAddress inetAddress = enumInetAdress.nextElement();

                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
            return "0.0.0.0";
        }

        public static String getIpPrefix(){
            String localIpAdress = getIpAdress();
            String[] parts = localIpAdress.split("\\.");
            return parts[0] + "." + parts[1] + "." + parts[2] + ".";
        }

        public static String getMacAddressFromIP(String IPAddress) {
            String macAddress = "";

            try {
                InetAddress inetAddress = InetAddress.getByName(IPAddress);
                // Finds the local interface that owns the given address; an unknown address, or an
                // interface without a hardware address, throws inside the try and leaves "".
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
                byte[] mac = networkInterface.getHardwareAddress();

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    // Formats each byte as two uppercase hex digits joined by hyphens; %X on a
                    // byte treats it as unsigned, so {0x0A, (byte) 0xA0} gives "0A-A0".
                    sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                }
                macAddress = sb.toString();
                System.out.println(macAddress);
            }catch (Exception e){
            }
            return macAddress;
        }
    }

    /**
     * ============================================================================================
     * Fonctions liées au JSON
     * ============================================================================================
     */

    public static class JSONUtils {

        public static void put(JSONObject json, String clef, Object value){
            try{
                // Rejected puts, such as a NaN number or a null key, are silently dropped.
                json.put(clef,  value);
            }catch (Exception e){}
        }

        public static void put(JSONArray json, Object value){
            try{
                json.put(value);
            }catch (Exception e){}
        }

        public static void putIfNotNull(JSONObject json, String clef, Object value){
            // Skips only null and the empty string; other empty values such as an empty JSONObject
            // are still stored.
            if(value == null) return;
            if(value instanceof String){
                if(((String) value).length() == 0){
                    return;
                }
            }
            put(json, clef, value);
        }

        public static Object get(JSONObject json, String clef){
            Object valeur = null;
            try{
                // has() turns a missing key into null instead of an exception; a JSONObject.NULL
                // entry is returned as that object, not as null.
                valeur = json.has(clef) ? json.get(clef) : null;
            }catch(Exception e){}
            return valeur;
        }

        public static Object get(JSONArray json, int index){
            Object valeur = null;
            try{
                // An index out of range gives null.
                valeur = json.get(index);
            }catch(Exception e){}
            return valeur;
        }

        /**
         * Retourne la valeur entière associée à la clef (Integer ou String),
         * ou une valeur de substitution si elle n'est pas convertible.
         */
        public static int getInt(JSONObject json, String clef){
            // -1 is the fallback; a missing key becomes the string "null", which fails to parse,
            // and a Double 3.0 becomes "3.0", which also fails, so both return -1.
            int result = -1;
            Object value = Utils.JSONUtils.get(json, clef);
            if(value instanceof Integer){
                result = (int) value;
            }else {
                try {
                    // Non-Integer values are parsed from their text, so the String "42" or a Long
                    // 42 both give 42.
                    result = Integer.parseInt(String.valueOf(value));
                } catch (Exception ignored) {}
            }
            return result;
        }
        public static int getInt(JSONObject json, String clef, int valueSubstitute){
            // Same conversion as the one-argument version, with the caller's fallback in place of
            // -1.
            int result = valueSubstitute;
            Object value = Utils.JSONUtils.get(json, clef);
            if(value instanceof Integer){
                result = (int) value;
            }else {
                try {
                    result = Integer.parseInt(String.valueOf(value));
                } catch (Exception ignored) {}
            }
            return result;
        }
        public static Boolean getBoolean(JSONObject json, String clef){
            Boolean result = null;
            Object value = Utils.JSONUtils.get(json, clef);
            // Integer 1 is true and any other integer false; the string "1" is true, and other
            // text follows Boolean.parseBoolean, so "TRUE" is true and a missing key, turned into
            // the string "null", is false.
            if(value instanceof Boolean){
                result = (Boolean) value;
            }else if(value instanceof Integer){
                result = ((int) value) == 1;
            }else {
                try {
                    String strValue = String.valueOf(value);
                    if(strValue.equals("1")){
                        result = true;
                    }else {
                        result = Boolean.parseBoolean(strValue);
                    }
                } catch (Exception ignored) {}
            }
            return result;
        }
        public static boolean getBoolean(JSONObject json, String clef, boolean valueSubstitute){
            Boolean result = getBoolean(json, clef);
            return result == null ? valueSubstitute : result;
        }
        public static Integer getInt(JSONArray json, int index){
            // A missing index gives null; a value of another type, such as a Long, throws
            // ClassCastException to the caller.
            return (Integer) get(json, index);
        }
        public static JSONObject getJSONObject(String json){
            JSONObject result = null;
            try{
                // Null or unparsable text gives null.
                result = new JSONObject(json);
            }catch(Exception e){}
            return result;
        }
        public static JSONArray getJSONArray(String json){
            JSONArray result;
            try{
                // Unparsable text gives an empty array, not null, so callers can iterate over the
                // result without a check.
                result = new JSONArray(json);
            }catch(Exception e){
                result = new JSONArray();
            }
            return result;
        }
        public static JSONObject getJSONObject(JSONObject json, String clef){
            JSONObject result;
            Object jsonEntry = get(json, clef);
            if(jsonEntry == null) {
                result = new JSONObject();
            } else if(jsonEntry instanceof String){
                result = getJSONObject((String) jsonEntry);
            } else {
                try {
                    // A value that is neither null, text nor an object fails the cast, and an
                    // empty object is returned instead.
                    result = (JSONObject) jsonEntry;
                } catch (Exception e) {
                    result = new JSONObject();
                }
            }
            return result;
        }
        public static JSONObject getJSONObject(JSONArray json, int index){
            JSONObject result;
            try{
                // A missing index gives get() == null, and casting null succeeds, so the result is
                // null here; only a value of another type becomes an empty object.
                result = (JSONObject) get(json, index);
            }catch(Exception e){
                result = new JSONObject();
            }
            return result;
        }
        public static JSONArray getJSONArray(JSONObject json, String clef){
            JSONArray result;
            try{
                result = (JSONArray) get(json, clef);
                // Both a missing key and a value of another type end up as an empty array.
                result = (result == null) ? new JSONArray() : result;
            }catch(Exception e){
                result = new JSONArray();
            }
            return result;
        }
        public static long getLong(JSONObject json, String clef){
            long result;
            Object jsonEntry = get(json, clef);
            try{
                // The cast unboxes only a Long; an Integer or a missing value throws and falls
                // through to text parsing, so Integer 42 gives 42 while a missing key, parsed as
                // "null", gives -1.
                result = (long) jsonEntry;
            }catch(Exception e){
                try{
                    result = Long.parseLong(String.valueOf(get(json, clef)));
                }catch(Exception eString){
                    result = -1;
                }
            }
            return result;
        }
        public static long getLong(JSONObject json, String clef, long valueSubstitute){
            long result;
            Object jsonEntry = get(json, clef);
            try{
                // Same path as the one-argument version; 4.5 fails both the cast and the parse and
                // gives the caller's fallback.
                result = (long) jsonEntry;
            }catch(Exception e){
                try{
                    result = Long.parseLong(String.valueOf(get(json, clef)));
                }catch(Exception eString){
                    result = valueSubstitute;
                }
            }
            return result;
        }
        public static Long getLong(JSONArray json, int index){
            // -1 stays the result for a missing index or for text that cannot be parsed.
            Long result = -1L;
            Object jsonEntry = get(json, index);
            if(jsonEntry != null){
                try{
                    result = (long) jsonEntry;
                }catch(Exception e){
                    try{
                        result = Long.parseLong(jsonEntry.toString());
                    }catch(Exception eString){
                    }
                }
            }
            return result;
        }
        public static String getString(JSONObject json, String clef){
            return getString(json, clef, null);
        }
        public static String getString(JSONObject json, String clef, String defaut){
            String result = defaut;
            Object jsonEntry = get(json, clef);
            if(jsonEntry != null){
                result = jsonEntry.toString();
                // JSONObject.NULL prints as "null", so both it and a literal "null" string give
                // the default.
                if(result.equals("null")){
                    result = defaut;
                }
            }
            return result;
        }
        public static String getString(JSONArray json, int index){
            return getString(json, index, null);
        }
        public static String getString(JSONArray json, int index, String defaut){
            String result = defaut;
            Object jsonEntry = get(json, index);
            if(jsonEntry != null){
                // Unlike the object version, "null" text is returned as-is here.
                result = jsonEntry.toString();
            }
            return result;
        }

        public static JSONObject mapToJSON(Map<?,?> map){
            JSONObject result = new JSONObject();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Keys go through String.valueOf, so a null key becomes "null"; each value is
                // converted recursively.
                String key = String.valueOf(entry.getKey());
                Object value = JSONUtils.convertAllValuesToJSON(entry.getValue());
                try {
                    // A value the JSONObject rejects is left out rather than failing the whole
                    // map.
                    result.put(key, value);
                } catch (JSONException e) {}
            }
            return result;
        }
        /**
         * Tries to read the value as a JSON array, then a JSON object, then a Map, then a List,
         * and returns the value unchanged if every attempt fails. "[1,2]" becomes a JSONArray,
         * "abc" and 5 stay as they are, and null comes back as null.
         */
        public static Object convertAllValuesToJSON(Object value){
            try{
                // Maps and Lists skip text parsing, because their toString output is not read back
                // as JSON here; they go to the later branches.
                if(value instanceof Map || value instanceof List)
                    throw new Exception();
                JSONArray jsonArray = new JSONArray(value.toString());
                value = jsonArray;
                for(int i = 0 ; i < jsonArray.length() ; i++){
                    // Each element is converted in place, so arrays nested inside text are turned
                    // into JSON too.
                    jsonArray.put(i, convertAllValuesToJSON(jsonArray.get(i)));
                }
            }catch (Exception e) {
                try{
                    if(value instanceof Map || value instanceof List)
                        throw new Exception();
                    JSONObject jsonObject = new JSONObject(value.toString());
                    value = jsonObject;
                    Iterator<?> keys = jsonObject.keys();
                    while( keys.hasNext() ){
                        String key = keys.next().toString();
                        jsonObject.put(key, convertAllValuesToJSON(jsonObject.get(key)));
                    }
                }catch (Exception e2){
                    try{
                        // A non-Map throws ClassCastException here and drops to the List branch;
                        // mapToJSON has already converted the values, and the loop converts them
                        // again.
                        JSONObject jsonObject = JSONUtils.mapToJSON((Map)value);
                        value = jsonObject;
                        Iterator<?> keys = jsonObject.keys();
                        while( keys.hasNext() ){
                            String key = keys.next().toString();
                            jsonObject.put(key, convertAllValuesToJSON(jsonObject.get(key)));
                        }
                    }catch (Exception e3){
                        try{
                            if(value instanceof List){
                                JSONArray temp = new JSONArray();
                                for(Object item: ((List)value)){
                                    temp.put(convertAllValuesToJSON(item));
                                }
                                value = temp;
                            }else{
                                throw new Exception();
                            }
                        }catch (Exception e4){

                        }
                    }
                }
            }
            return value;
        }
        public static HashMap<String, Object> jsonToMap(JSONObject json){
            HashMap<String, Object> result = new HashMap<>();
            Iterator<?> keys = json.keys();
            while( keys.hasNext() ){
                String key = keys.next().toString();
                Object jsonObject = null;
                try {
                    jsonObject = json.get(key);
                } catch (JSONException e) {
                    continue;
                }
                // Nested objects are flattened: their keys are merged into the top-level map and
                // the object itself is also kept under its own key, so {"a":{"b":1}} gives {b=1,
                // a={"b":1}}. Arrays are not descended into.
                if(jsonObject instanceof JSONObject){
                    result.putAll(jsonToMap((JSONObject) jsonObject));
                    // The parent key is put after putAll, so it wins over a nested key with the
                    // same name.
                    result.put(key, jsonObject);
                }else{
                    result.put(key, jsonObject);
                }
            }

            return result;
        }

        public static JSONObject copy(JSONObject json){
            // Copies by serialising and parsing again, so nested objects and arrays are new
            // instances too.
            return JSONUtils.getJSONObject(json.toString());
        }
        public static JSONArray copy(JSONArray json){
            return JSONUtils.getJSONArray(json.toString());
        }

        /**
         * Depth-first search that returns the value of the first key equal to searched, checking
         * each level's keys in iteration order and going into nested objects but not arrays; it
         * returns null when nothing matches.
         */
        public static Object search(JSONObject jsonObject, String searched) {
            Object result = null;
            Iterator<?> keys = jsonObject.keys();

            while( keys.hasNext() ){
                String key = (String)keys.next();
                Object value = JSONUtils.get(jsonObject, key);
                if(key != null && key.equals(searched)){
                    result = value;
                    break;
                }else if(value instanceof JSONObject){
                    Object imbricate = search((JSONObject) value, searched);
                    if(imbricate != null){
                        result = imbricate;
                        break;
                    }
                }
            }
            return result;
        }

        public static void testSearch(){
            JSONObject json = new JSONObject();
            JSONObject json2 = new JSONObject();
            JSONUtils.put(json2, "test", 123);
            JSONUtils.put(json, "json2", json2);
            // The key sits one level down, so the nested search finds it and this prints "test :
            // 123".
            Object res = search(json, "test");
            System.err.println("test : " + res);
        }
    }
}
