/*
 * Collects static helpers and small building blocks for an Android app: phone-number and stack
 * formatting, RAM and memory logging, a serial background queue, time-based caches, an
 * all-or-nothing step runner, JSON pretty-printing, and text dumps of database tables and folders.
 * Most helpers are independent of one another. The Diagnostic types reuse the dump and
 * pretty-print helpers to build report lines. A diagnostic is picked from a name or a JSON
 * request, run on a worker thread, and its joined report is sent to crash reporting and by mail.
 * logRamUsed, logMemoryUsed and warnLowMemory catch their own exceptions, so a failed measurement
 * does not reach the caller.
 */
package fr.zalritia.core.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.view.View;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.bluetooth.BluetoothUtils;
import fr.zalritia.core.config.variable.datas.UniversalSearchEncaissementFunction;
import fr.zalritia.core.config.variable.datas.UniversalSearchFunction;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.mailing.RCClientMailing;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.storage.AppFileStorage;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static or a nested type, so the class acts as a namespace.
 */
public class Utils {
    /**
     * Exposes a current and a maximum value so callers can show progress; TestObject sums the
     * values of its parts.
     */
    public interface Progressable {
        float getProgress();
        float getMaxProgress();

        /**
         * Uses float division, then truncates toward zero: progress 30 of max 120 gives 3000 / 120
         * = 25. A zero max raises no exception, because the division is in floating point.
         */
        default int getPercentProgress(){
            return (int) (getProgress() * 100 / getMaxProgress());
        }
    }
    /**
     * Supplies a text snapshot of an object's state. Committer compares the snapshot taken before
     * its steps with the one read after a rollback to check that the state came back.
     */
    public interface Descriptable {
        String getDescriptor();
    }
    /**
     * One step for Committer: process returns false to report failure, and rollback must undo what
     * process changed, including when process failed partway.
     */
    public interface Committable {
        boolean process();
        void rollback();
    }

    /**
     * Groups the characters two by two, separated by spaces; the last chunk, one or two characters
     * long, gets no trailing space. Example "0612345678": chunks at i = 2, 4, 6 and 8 give "06 12
     * 34 56 ", and the tail from index 8 adds "78". An odd length such as "12345" gives "12 34 5".
     * A string of fewer than three characters is returned unchanged.
     */
    public static String formatPhoneNum(String numero) {
        StringBuilder newChaine = new StringBuilder();
        // i is declared outside the loop because the tail after the loop starts at i - 2, the
        // first index not yet appended.
        int i = 2;
        for (i = 2; i < numero.length(); i += 2) {
            newChaine.append(numero.substring(i - 2, i));
            newChaine.append(" ");
        }
        newChaine.append(numero.substring(i - 2));
        return newChaine.toString();
    }

    /**
     * Returns the same text as getRamUsed, but any exception while reading the figures yields null
     * instead of propagating, so callers must handle a null result.
     */
    public static String getLogRamUsed(Context c){
        try {
            long ramUsed = InfosDeviceUtils.getUsedRam(c);
            long ramTot = InfosDeviceUtils.getTotalRAM(c);
            return "RAM utilisé : " + InfosDeviceUtils.bytesToHuman(ramUsed) + " / " + InfosDeviceUtils.bytesToHuman(ramTot);
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Always logs the usage at debug level, and adds a warning when the percentage from
     * getPercentUsedRam is above 75. Both messages are tagged with the class of the given context.
     * Any exception is swallowed.
     */
    public static void logRamUsed(Context c, Log_Dev log){
        try {
            long percent = InfosDeviceUtils.getPercentUsedRam(c);
            String usagemsg = getRamUsed(c);
            log.d(c.getClass(), "logRamUsed", usagemsg);
            if(percent> 75) {
                log.w(c.getClass(), "LogRamUsed", "Attention, la RAM disponible est faible : " + usagemsg);
            }
        }catch (Exception e){}
    }



    /**
     * Builds a readable call path from the current thread's stack, one "Class.method - ligne N"
     * line per frame, innermost first. It keeps only frames whose class starts with the package
     * prefix tested and drops this class. The prefix test on the Utils name also drops its nested
     * classes, such as Utils$Stacker. Returns an empty string when no frame matches.
     */
    public static String getLogStack(){
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String i = "";
        for (StackTraceElement c : stackTraceElements) {
            String className = c.getClassName();
            if(className.startsWith("fr.zalritia") && !className.startsWith("fr.zalritia.core.utils.Utils")){
                i+= c.getClassName() + ".";
                i+= c.getMethodName();
                i+= " - ligne " + c.getLineNumber() + "\n";
            }
        }
        return i;
    }

    /**
     * Throws if the figures cannot be read; logRamUsed calls it inside its own try block.
     */
    protected static String getRamUsed(Context c){
        long ramUsed = InfosDeviceUtils.getUsedRam(c);
        long ramTot = InfosDeviceUtils.getTotalRAM(c);
        return "RAM utilisé : " + InfosDeviceUtils.bytesToHuman(ramUsed) + " / " + InfosDeviceUtils.bytesToHuman(ramTot);
    }
    /**
     * Logs through the shared general logger.
     */
    public static void logRamUsed(Context c){
        logRamUsed(c, Log_Dev.general);
    }
    /**
     * Follows the same pattern as logRamUsed, for the figures from busyMemory and totalMemory. It
     * warns when the used share, computed as a double ratio, exceeds 0.75. Example: 800 used of
     * 1000 gives 0.8 and triggers the warning, while 750 gives exactly 0.75 and does not.
     */
    public static void logMemoryUsed(Context c, Log_Dev log){
        try {
            long ramUsed = InfosDeviceUtils.busyMemory();
            long ramTot = InfosDeviceUtils.totalMemory();
            String usagemsg  = "Mémoire utilisé : " + InfosDeviceUtils.bytesToHuman(ramUsed) + " / " + InfosDeviceUtils.bytesToHuman(ramTot);
            log.d(c.getClass(), "logMemoryUsed", usagemsg);
            if(((double)ramUsed / (double)ramTot) > 0.75) {
                log.w(c.getClass(), "logMemoryUsed", "Attention, la mémoire disponible est faible : " + InfosDeviceUtils.bytesToHuman(ramUsed) + " / " + InfosDeviceUtils.bytesToHuman(ramTot));
            }
        }catch (Exception e){}
    }

    /**
     * Callback receiving the used and total figures when warnLowMemory finds usage high.
     */
    public interface IWarnMemory{
        void showWarning(long ramUsed, long ramTot);
    }

    /**
     * Calls the callback only when used / total exceeds 0.9, for example 950 of 1000; otherwise
     * nothing happens. Errors, including one thrown by the callback itself, are logged rather than
     * rethrown.
     */
    public static void warnLowMemory(IWarnMemory warnMemory){
        try {
            long ramUsed = InfosDeviceUtils.busyMemory();
            long ramTot = InfosDeviceUtils.totalMemory();
            if(((double)ramUsed / (double)ramTot) > 0.9f) {
                warnMemory.showWarning(ramUsed, ramTot);
            }
        }catch (Exception e){
            Log_Dev.general.e(Utils.class, "warnLowMemory", e);
        }
    }

    public static void logMemoryUsed(Context c){
        logMemoryUsed(c, Log_Dev.general);
    }

    /**
     * Throws unconditionally, so code after a call to it never runs.
     */
    public static void crash(String message){
        throw new RuntimeException(message);
    }

    /**
     * A thread without a looper gets null from myLooper, so the comparison fails and the method
     * returns false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Returns the object's toString text. A null argument makes toString throw, which is caught
     * and turned into an empty string.
     */
    public static Serializable getSerializable(Object o ){
        try{
            return (Serializable) o.toString();
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Queues values and hands them one at a time to execute, in the order they were added, with at
     * most one drain loop active. Values arriving during a drain are appended to toAdd under its
     * lock and picked up by the running loop, so this queue never runs execute concurrently.
     * Called from the main thread, the drain runs on a background thread. From any other thread,
     * an add that starts the drain runs it in place and returns only once the queue is empty.
     */
    public static abstract class Stacker<T> {
        private Thread thread;
        /**
         * Guarded by the toAdd lock. It is true from the add that starts a drain until the loop
         * finds both lists empty.
         */
        private boolean draining = false;
        /**
         * Holds incoming values. Every access is synchronized on this list, which also serves as
         * the lock for draining.
         */
        private List<T> toAdd = new ArrayList<>();
        /**
         * Holds values moved out of toAdd and waiting for execute; the drain loop takes them from
         * the front.
         */
        private List<T> values = new ArrayList<>();

        public void add(T value){
            synchronized (toAdd){
                toAdd.add(value);
                // Only one drainer runs at a time; a running drainer picks up this value.
                if(draining){
                    return;
                }
                draining = true;
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    while (true){
                        synchronized (toAdd) {
                            // Moving pending values here in one batch means values added during an
                            // execute are processed after the ones already waiting.
                            values.addAll(new ArrayList<>(toAdd));
                            toAdd.clear();
                            // The flag is cleared inside the same lock that add checks, so a value
                            // added right after this point starts a new drain instead of being
                            // left in the queue.
                            if(values.isEmpty()){
                                draining = false;
                                break;
                            }
                        }
                        try {
                            // Exceptions from execute are swallowed so one failing value does not
                            // stop the rest of the queue.
                            execute(values.remove(0));
                        }catch (Exception e){}
                    }
                    // The thread field is cleared once the queue is empty; the next add starts a
                    // fresh drain.
                    thread = null;
                }
            };
            // Off the main thread the queue is drained synchronously
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // The thread is started through the helper, which receives this class and "add" as
                // arguments along with the runnable.
                thread = fr.zalritia.tpe.utils.Utils.ThreadUtils.createAndStart(Stacker.class, "add", r);
            } else {
                r.run();
            }
        }

        /**
         * Handles one queued value. It runs on the drain thread, one value at a time.
         */
        protected abstract void execute(T value) ;
    }
    /**
     * Caches a value produced by inject for durationMillis, refreshing it lazily on the first get
     * after expiry. expiration starts at 0, so the first get always calls inject. With
     * durationMillis set to -1, get never calls inject and returns whatever value holds, which is
     * null unless a subclass set it.
     */
    public static abstract class CachedValue<T> {
        /**
         * Only the duration constructor reads this flag, so it must be set before a cache is built
         * to take effect; caches built with the no-argument constructor ignore it.
         */
        public static boolean IS_TEST_UNITAIRE = false;

        /**
         * The default is one second.
         */
        protected long durationMillis = 1000 * 1;
        protected T value;
        protected long expiration = 0;
        public CachedValue(){

        }
        public CachedValue(long duration){
            this.durationMillis = duration;
            if(Utils.CachedValue.IS_TEST_UNITAIRE){
                this.durationMillis = -1;
            }
        }
        public abstract T inject();
        public T get() {
            // A value of -1 disables refreshing entirely rather than meaning a zero duration.
            if(durationMillis != -1) {
                if (isExpired()) {
                    value = inject();
                    // Expiry counts from the end of inject. With a 5000 ms duration and inject
                    // finishing at time t, every get up to and including t + 5000 reuses the
                    // value.
                    expiration = System.currentTimeMillis() + durationMillis;
                }
            }
            return value;
        }

        /**
         * Strictly greater, so a read at exactly the expiration instant still counts as fresh.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() > expiration;
        }
    }
    /**
     * Asynchronous counterpart of CachedValue: the value arrives through a callback, and callers
     * arriving while a load is in progress share that single load. The first caller after expiry
     * starts inject. Later callers are queued, and all are answered together when the result
     * arrives.
     */
    public static abstract class CachedValueExterne<T> {
        public interface ValueListener<T>{
            void onResult(T value);
        }

        protected long durationMillis = 1000 * 1;
        protected T value;
        protected long expiration = 0;
        /**
         * Holds callers waiting for the current load. It is non-empty while a load is outstanding,
         * and a load starts only when the list goes from empty to one entry.
         */
        private List<ValueListener> listeners = new ArrayList<>();

        public CachedValueExterne(){

        }
        public CachedValueExterne(long duration){
            this.durationMillis = duration;
        }
        protected abstract void inject(ValueListener<T> valueListener) ;
        /**
         * A fresh value is delivered at once, on the caller's thread. The same listener object
         * registered twice during one load is answered only once. If inject calls back
         * immediately, the listener is answered before get returns, because the lock is reentrant.
         */
        public void get(ValueListener<T> valueListener){
            if(!isExpired()) {
                valueListener.onResult(value);
                return;
            }
            synchronized (listeners){
                if(listeners.contains(valueListener)){
                    return;
                }
                listeners.add(valueListener);
                if(listeners.size() == 1) {
                    inject(new ValueListener<T>() {
                        @Override
                        public void onResult(T value) {
                            CachedValueExterne.this.value = value;
                            // Expiry is set before the listeners run, so a listener that calls get
                            // again receives the cached value directly.
                            expiration = System.currentTimeMillis() + durationMillis;
                            for(ValueListener listener : listeners){
                                listener.onResult(value);
                            }
                            // Clearing the list lets the next expired get start a new load.
                            listeners.clear();
                        }
                    });
                }
            }
        }

        public boolean isExpired() {
            return System.currentTimeMillis() > expiration;
        }
    }

    /**
     * Single-method callbacks for handing back a view, boolean, decimal or bitmap result.
     */
    public interface ViewListener{
        void run(View view);

    }public interface BooleanListener{
        void run(boolean value);

    }public interface BigDecimalListener{
        void run(BigDecimal value);

    }public interface BitmapListener{
        void run(Bitmap bitmap);

    }

    /**
     * Returns true only when an interface named exactly "tun0" is up. If enumerating the
     * interfaces throws, the names gathered so far are still checked, and the error message is
     * printed to standard error.
     */
    public static boolean isUsingVPN(){

        List<String> interfaces = new ArrayList<>();
        try {
            List<NetworkInterface> inetfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : inetfaces) {
                if (networkInterface.isUp())
                    interfaces.add(networkInterface.getName());
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        return interfaces.contains("tun0");
    }

    /**
     * Runs a list of Committable steps in order as one unit. If any step returns false or throws,
     * every step started so far is rolled back and the run is marked failed. A Descriptable
     * supplies a snapshot before the run; after a rollback, the snapshot is read again, and
     * successRollback reports whether it matches. process sets the flags that getSuccess,
     * getSuccessRollback and isFinished report.
     */
    public static class Committer{

        private final List<Committable> liste = new ArrayList<>();
        /**
         * Stays true unless a blank snapshot or a failed step is met.
         */
        private boolean success = true;
        /**
         * True only when no rollback was needed or a rollback restored the snapshot; each rollback
         * sets it false before it starts.
         */
        private boolean successRollback = true;
        private boolean finished = false;
        private final Descriptable descriptable;
        public Committer(Descriptable descriptable){
            this.descriptable = descriptable;
        }

        /**
         * Duplicates, judged by equals, are ignored, so a step cannot run twice in one process.
         */
        public void add(Committable committable){
            if(!liste.contains(committable)) {
                liste.add(committable);
            }
        }

        public void add(Committable ...committables){
            for(Committable committable : committables){
                add(committable);
            }
        }

        public void process(){
            // A blank snapshot means the state cannot be checked, so nothing runs and both flags
            // report failure.
            String initDescriptor = descriptable.getDescriptor();
            if(StringUtils.isBlank(initDescriptor)){
                success = false;
                successRollback = false;
                finished = true;
                return;
            }
            // Works on a copy, so the run leaves the registered list unchanged.
            List<Committable> toDo = new ArrayList<>(liste);
            List<Committable> done = new ArrayList<>();

            while (!toDo.isEmpty()){
                Committable committable = toDo.remove(0);
                try {
                    // The step is recorded before it runs, so a step that fails or throws is
                    // rolled back too, along with the earlier ones.
                    done.add(committable);
                    boolean etapeDone = committable.process();
                    if(!etapeDone){
                        rollback(initDescriptor, done);
                        finished = true;
                        return;
                    }
                }catch (Exception e){
                    rollback(initDescriptor, done);
                    finished = true;
                    return;
                }
            }
            finished = true;
        }


        /**
         * Rolls back in the order the steps ran, first step first. If any rollback throws, the
         * remaining ones are skipped and successRollback stays false. Otherwise successRollback is
         * true only when the descriptor equals the snapshot taken before the run.
         */
        private void rollback(String initDescriptor, List<Committable> done){
            success = false;
            successRollback = false;
            try {
                for (Committable committable : done) {
                    committable.rollback();
                }
                successRollback = initDescriptor.equals(descriptable.getDescriptor());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public boolean getSuccess(){
            return success;
        }
        public boolean getSuccessRollback(){
            return successRollback;
        }
        public boolean isFinished(){
            return finished;
        }

        /**
         * Registers the three sample steps of a TestObject with a committer that uses that same
         * object as its descriptor.
         */
        public static void Test(){
            TestObject testObject = new TestObject();
            Committer committer = new Committer(testObject);
            committer.add(testObject.a, testObject.b, testObject.c);
        }

        /**
         * Sample subject whose snapshot is the concatenation, and whose progress figures are the
         * sums, of its three steps a, b and c.
         */
        public static class TestObject implements Descriptable, Progressable{
            /**
             * Sample step that counts up slowly to a random maximum and resets to zero on
             * rollback; its descriptor is the current count as text.
             */
            public static class TestSmallObject implements Committable, Progressable, Descriptable{
                private float value = 0f;
                /**
                 * Gives a random maximum between 1000 and 3000.
                 */
                private float max = (float)(Math.random()*2000) + 1000;
                @Override
                public boolean process() {
                    // Adds a random amount below 200 every 150 ms, capped at max, so the loop ends
                    // exactly on max and the step returns true. With a max of 1000, it takes at
                    // least six passes.
                    while (value < max){
                        value += (Math.random()* 200);
                        value = Math.min(value, max);
                        AndroidUtils.sleep(150);
                    }

                    return true;
                }

                @Override
                public void rollback() {
                    value = 0f;
                }

                @Override
                public float getProgress() {
                    return value;
                }

                @Override
                public float getMaxProgress() {
                    return max;
                }

                @Override
                public String getDescriptor() {
                    return String.valueOf(value);
                }
            }
            public TestSmallObject a = new TestSmallObject();
            public TestSmallObject b = new TestSmallObject();
            public TestSmallObject c = new TestSmallObject();

            @Override
            public String getDescriptor() {
                return a.getDescriptor() + b.getDescriptor() + c.getDescriptor();
            }

            @Override
            public float getProgress() {
                return a.getProgress() + b.getProgress() + c.getProgress();
            }

            @Override
            public float getMaxProgress() {
                return a.getMaxProgress() + b.getMaxProgress() + c.getMaxProgress();
            }
        }
    }


    /**
     * Renders a JSON object as indented text starting at depth zero.
     */
    private static String prettyJSON(JSONObject object){
        return prettyJSON(object, 0);
    }
    /**
     * A null object gives "{}". Otherwise each key is written as 'key' : value on its own line,
     * indented two levels deeper than the braces. Values go through prettyString, which quotes
     * plain values and renders nested objects or arrays further in.
     */
    private static String prettyJSON(JSONObject object, int deep){
        if(object == null){
            return "{}";
        }
        String s = getDeep(deep)+ "{\n";
        Iterator keys = object.keys();
        while (keys.hasNext()){
            String key = (String) keys.next();
            s += getDeep(deep + 2) + "'" + key + "' : ";
            Object value = fr.zalritia.tpe.utils.Utils.JSONUtils.get(object, key);
            String valueString = prettyString(value, deep);
            s += valueString + "\n";
        }
        s += getDeep(deep) + "}";
        return s;
    }
    /**
     * Uses the same layout as prettyJSON for arrays: one line per element in index order, each
     * prefixed by two more levels of indentation than the brackets.
     */
    private static String prettyJSONArray(JSONArray array){
        return prettyJSONArray(array, 0);
    }
    private static String prettyJSONArray(JSONArray array, int deep){
        String s = getDeep(deep)+ "[\n";
        for(int i = 0; i < array.length(); i++){
            Object value = fr.zalritia.tpe.utils.Utils.JSONUtils.get(array, i);
            String valueString = prettyString(value, deep);
            s += getDeep(deep + 2) + valueString + "\n";
        }
        s += getDeep(deep) + "]";
        return s;
    }

    /**
     * Chooses how to render by trying to parse the value's text. Anything whose text parses as a
     * JSON object or array is expanded three levels deeper, so a string holding JSON text is
     * expanded too. Everything else is wrapped in single quotes, and null gives 'null'.
     */
    public static String prettyString(Object key, int deep){
        String s = "";
        if(isJSONObject(key)){
            s += prettyJSON(GetterUtil.getJson(key), deep + 3);
        }else if(isJSONArray(key)){
            s += prettyJSONArray(GetterUtil.getJsonArray(key), deep + 3);
        }else {
            s += "'" + key + "'";
        }
        return s;
    }

    /**
     * Adds two spaces per level: depth 3 gives six spaces, and depth 0 an empty string.
     */
    private static String getDeep(int deep){
        String s = "";
        for(int i = 0; i < deep; i++){
            s+= "  ";
        }
        return s;
    }

    /**
     * True when the value's text parses as a JSON object; a null argument or unparsable text gives
     * false.
     */
    public static boolean isJSONObject(Object object){
        try {
            JSONObject m = new JSONObject(object.toString());
            return true;
        }catch (Exception e){}
        return false;
    }
    /**
     * Applies the same test for a JSON array.
     */
    public static boolean isJSONArray(Object object){
        try {
            JSONArray m = new JSONArray(object.toString());
            return true;
        }catch (Exception e){}
        return false;
    }

    /**
     * Renders every row of a table as a fixed-width text grid. The grid has a separator line, a
     * header of column names taken from the first row, another separator, then each row followed
     * by a separator. An empty table yields an empty string. Column order follows each row map's
     * key iteration.
     */
    public static String dumpTable(String table){
        // The table name is quoted as an identifier
        List<HashMap<String, Object>> select = QueryExecutor.rawSelect("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\"");
        // Each row overwrites a column's entry, so the width kept is the one computed from the
        // last row: the longer of the column name and that row's value, plus 2. Example: column
        // "id" with a last value "12" gets max(2, 2) + 2 = 4.
        Map<String, Integer> sizes = new HashMap<>();
        for(HashMap<String, Object> row : select){
            for(Map.Entry<String, Object> cell : row.entrySet()){
                String nomColonne = cell.getKey();
                String valeur = GetterUtil.getString(cell.getValue());
                sizes.put(nomColonne, Math.max(nomColonne.length(), valeur.length()) + 2);
            }
        }
        String result = "";
        String line = "";
        for(HashMap<String, Object> n : select){
            // The header is built only once, while nothing has been written yet. Its separator
            // line is kept in line and reused after every row.
            if(result.length() == 0){
                // The leading "=" matches the opening "|" of each row. Each column then adds size
                // + 3 padding characters, matching a cell written as a space, the value padded to
                // size, a space and "|".
                line = "=";
                for(String nomColonne : n.keySet()){
                    line += fr.zalritia.tpe.utils.Utils.StringUtils.leftPad("", sizes.get(nomColonne) + 3, "=");
                }
                line += "\n";
                result += line;
                result += "|";
                for(String nomColonne : n.keySet()){
                    result += StringsUtils.centerText(nomColonne, sizes.get(nomColonne) + 2);
                    result += "|";
                }
                result += "\n";
                result += line;
            }
            result += "|";
            for(String nomColonne : n.keySet()){
                // A value whose length equals size gets no padding; the two surrounding spaces
                // always remain.
                int size = sizes.get(nomColonne);
                String valeur = GetterUtil.getString(n.get(nomColonne)) ;
                result += " ";
                result += valeur;
                result += fr.zalritia.tpe.utils.Utils.StringUtils.leftPad("", size - valeur.length(), " ");
                result += " ";
                result += "|";
            }
            result += "\n";
            result += line;
        }
        return result;
    }

    /**
     * Lists a path given as a string, and everything below it.
     */
    public static String dumpFolder(String paths){
        return dumpFolder(new File(paths), 0);
    }
    public static String dumpFolder(File file){
        return dumpFolder(file, 0);
    }

    /**
     * Renders a file tree recursively. Directories are marked "> " and files "- "; the root shows
     * its absolute path and deeper entries just their names. Files get their size appended and
     * aligned. Directories get a newline, then each child followed by a newline. A null or missing
     * file yields an empty string.
     */
    public static String dumpFolder(File file, int level){
        String result = "";
        // Left-pads a single space to level * 3 characters: level 0 still gives one space, level 1
        // three, and level 2 six.
        String padding = StringUtils.leftPad(" ", level * 3);
        if(file != null && file.exists()) {
            result += padding + (file.isDirectory() ? "> " : "- ");
            result += level == 0 ? file.getAbsolutePath() : file.getName();
            if(!file.isDirectory()) {
                // The longest name among the file's siblings sets the column where sizes line up.
                String[] list = file.getParentFile().list();
                int tailleTaille = 0;
                for(String str : list){
                    if(str.length() > tailleTaille) {
                        tailleTaille = str.length();
                    }
                }
                long octets = file.length();
                // Sizes above 1024 are divided and truncated to whole units. For example, 5 000
                // 000 bytes is above 1 048 576 and gives 5 000 000 / 1 048 576 = 4 "Mo". Only
                // sizes above 1024³ bytes keep one decimal, through the number display helper.
                // Exactly 1024 bytes stays "1024 o".
                String taille = octets + " o";
                if(octets > 1024L * 1024L * 1024L){
                    taille = LMBNumberDisplay.displayQte((float)(octets) / (1024f * 1024f * 1024f), 1) + " Go";
                }else if(octets > 1024 * 1024){
                    taille = octets / (1024 * 1024) + " Mo";
                } else if(octets > 1024 ){                                                                 taille = octets / (1024) + " Ko";
                }
                // The size is padded to the longest sibling name plus 10, minus this file's name
                // length, so sizes within one folder end in the same column.
                taille = fr.zalritia.tpe.utils.Utils.StringUtils.leftPad(taille, tailleTaille + 10 - file.getName().length(), " ");
                result += taille;
            }else {
                result += "\n";
                for (File f : file.listFiles()) {
                    result += dumpFolder(f, level+1);
                    result += "\n";
                }
            }
        }
        return result;
    }

    /**
     * Base for on-demand diagnostics: each subclass gathers report lines in start(JSONObject). The
     * Type enum maps a name to a subclass and runs it in the background. The private constructor
     * limits subclasses to classes nested in Utils.
     */
    public static abstract class Diagnostic{
        /**
         * Label set by each subclass; the report header uses the enum name instead.
         */
        public String name;

        private Diagnostic(String name){
            this.name = name;
        }

        /**
         * Names accepted by get(String) and start(String); each constant builds its own diagnostic
         * through get().
         */
        public static enum Type{
            RechercheUniverselle,
            MsrManager,
            ArchivageNF,
            Files,
            Database,
            PaymentDevice
            ;

            public void start(){
                start(new JSONObject());
            }
            /**
             * Runs the diagnostic on a new worker thread. The lines, headed by "DIAGNOSTIC : " and
             * the constant's name, are joined with "<br/>" plus newline characters. The result is
             * recorded as an exception in crash reporting, sent, and mailed through the client
             * mailing API. Any failure along the way is recorded as an exception instead of being
             * thrown.
             */
            public void start(JSONObject params){
                Diagnostic diagnostic = get();
                if(diagnostic != null) {
                    Diagnostic finalDiagnostic = diagnostic;
                    fr.zalritia.tpe.utils.Utils.ThreadUtils.createAndStart(diagnostic.getClass(), "start", new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<String> result = new ArrayList<>();
                                result.add("DIAGNOSTIC : " + name());
                                result.addAll(finalDiagnostic.start(params));
                                String resultToSend = StringUtils.join(result, "<br/>\n\r");
                                CrashlyticsUtils.recordException(new Exception(resultToSend));
                                CrashlyticsUtils.send();
                                RCClientMailing.sendBodyByApi(CommonsCore.getContext(), resultToSend, "diagnostic@mail.example");
                            } catch (Exception e) {
                                CrashlyticsUtils.recordException(e);
                            }
                        }
                    });
                }
            }
            /**
             * Builds a fresh instance on every call; the trailing null is reached only for a
             * constant missing from the switch.
             */
            public Diagnostic get(){
                switch (this){
                    case PaymentDevice:
                        return new PaymentDevice();
                    case RechercheUniverselle:
                        return new RechercheUniverselle();
                    case MsrManager:
                        return new MsrManager();
                    case ArchivageNF:
                        return new ArchivageNF();
                    case Database:
                        return new Database();
                    case Files:
                        return new Files();
                }
                return null;
            }
        }
        /**
         * Needs the exact, case-sensitive constant name. An unknown name or null gives null
         * instead of an exception.
         */
        public static Type get(String str){
            try{
               return Type.valueOf(str);
            }catch (Exception e){

            }
            return null;
        }

        /**
         * Accepts either a JSON request or a bare type name. In a JSON request, the "function"
         * field names the type, and the whole object becomes the params. Example:
         * {"function":"Database","table":"clients"} dumps the clients table, while "Files" runs
         * the folder listing. A JSON request with an unknown function falls back to treating the
         * whole text as a name, which matches nothing, so nothing runs.
         */
        public static void start(String str){
            try{
                JSONObject jsonObject = new JSONObject(str);
                String function = GetterUtil.getString(jsonObject, "function");
                if(StringUtils.isNotBlank(function)) {
                    Type type = get(function);
                    if (type != null) {
                        type.start(jsonObject);
                        return;
                    }
                }
            }catch (Exception e){

            }
            Type t = get(str);
            if(t != null){
                t.start();
            }
        }

        /**
         * Produces the report lines. It is called on the worker thread started by Type.start, with
         * the request object or an empty one.
         */
        public abstract List<String> start(JSONObject params);

        /**
         * Lists the external and internal app folders, separated by an empty line.
         */
        public static class Files extends Diagnostic{
            private Files() {
                super("Contenu des fichiers");
            }

            @Override
            public List<String> start(JSONObject params) {
                List<String> result = new ArrayList<>();
                result.add(Utils.dumpFolder(AppFileStorage.getAppExternalFolderPath()));
                result.add("");
                result.add(Utils.dumpFolder(AppFileStorage.getAppInternalFolderPath()));
                return result;
            }
        }

        /**
         * Dumps the archives_nf table, the two archive folders, and the last archive information
         * read from configuration, pretty-printed.
         */
        public static class ArchivageNF extends Diagnostic{
            private ArchivageNF() {
                super("Archivage NF");
            }

            @Override
            public List<String> start(JSONObject params) {
                List<String> result = new ArrayList<>();
                result.add(Utils.dumpTable("archives_nf"));
                result.add("");
                result.add("");
                result.add("=========== FICHIERS ===========");
                result.add(Utils.dumpFolder(ModelNF.NF_LEGISLATION_FOLDER));
                result.add(Utils.dumpFolder(ModelNF.NF_PATH));
                result.add("");
                result.add("========== JSON ===========");
                result.add(Utils.prettyJSON(RoverCashVariableInstance.NFLastArchiveInfos.get()));
                return result;
            }
        }

        public static class Database extends Diagnostic{

            private Database() {
                super("Dump table");
            }

            @Override
            public List<String> start(JSONObject params) {
                List<String> result = new ArrayList<>();
                // The table comes from the request's "table" field and defaults to "magasins" when
                // that field is absent or blank; dumpTable quotes it as an identifier.
                String table = GetterUtil.getString(params, "table");
                if(StringUtils.isBlank(table)){
                    table = "magasins";
                }
                result.add(Utils.dumpTable(table));
                return result;
            }
        }

        /**
         * Reports USB devices and the lowercased device name, then calls MSRManager.tryOpen and
         * records either SUCCESS or the failure's message.
         */
        public static class MsrManager extends Diagnostic{

            public MsrManager() {
                super("MSRManager");
            }

            @Override
            public List<String> start(JSONObject params) {
                List<String> result = new ArrayList<>();
                traceUsbDevices(result);
                result.add("DeviceName : " + CommonsCore.getDeviceName().toLowerCase());
                result.add("");
                result.add("Try open :");
                fr.zalritia.core.msr.MSRManager.ResultOpen resultOpen = fr.zalritia.core.msr.MSRManager.tryOpen();
                if(resultOpen.isSuccess()){
                    result.add("SUCCESS");
                }else{
                    result.add(resultOpen.getException().getMessage());
                }
                return result;
            }
        }

        /**
         * Reports USB devices, then each paired Bluetooth device as name and address, then each
         * payment device's JSON, pretty-printed from depth zero.
         */
        public static class PaymentDevice extends Diagnostic{

            public PaymentDevice() {
                super("Payment Device");
            }

            @Override
            public List<String> start(JSONObject params) {
                List<String> result = new ArrayList<>();
                traceUsbDevices(result);
                List<BluetoothDevice> pairedDevices = BluetoothUtils.getPairedDevices();
                result.add("========= Liste des devices BT =============");
                for(BluetoothDevice b : pairedDevices){
                    result.add("[" + b.getName() + ", " + b.getAddress() +  "]");
                }
                result.add("=============================================\n");
                for(RCPaymentDevice paymentDevice : RCPaymentDevice.Utils.getPaymentDevices()){
                    result.add("======================");
                    result.add(Utils.prettyJSON(paymentDevice.toJSONObject(), 0));
                    result.add("======================\n");
                }
                return result;
            }
        }

        /**
         * Appends a framed block with one line per USB device: product name, device name, vendor
         * id and product id.
         */
        private static void traceUsbDevices(List<String> result){
            List<UsbDevice> pairedDevices = UsbUtils.getPairedDevices();
            result.add("========= Liste des devices USB =============");
            for(UsbDevice b : pairedDevices){
                result.add("[" + b.getProductName() + ", " + b.getDeviceName() + ", " + b.getVendorId()   + ", " + b.getProductId() +  "]");
            }
            result.add("=============================================\n");
        }

        /**
         * Checks the PANIER_SCAN_RAPIDE array from configuration. When it has entries, prints the
         * array along with the comments and errors from UniversalSearchFunction.completeLoad. When
         * it is empty, looks for the array in the last message received for each of two message
         * types.
         */
        public static class RechercheUniverselle extends Diagnostic{
            public RechercheUniverselle() {
                super("Recherche Universelle");
            }

            @Override
            public List<String> start(JSONObject params) {
                List<String> result = new ArrayList<>();
                JSONArray panierScanRapide = RoverCashVariableInstance.PANIER_SCAN_RAPIDE.get();
                if(panierScanRapide.length() > 0) {
                    result.add("\n======================");
                    result.add("JsonArray dans la config : " + "\n" + Utils.prettyJSONArray(panierScanRapide));
                    result.add("======================");
                    UniversalSearchFunction.ResultLoad search = UniversalSearchFunction.completeLoad();
                    result.add("\n======================");
                    result.add("Commentaires :");
                    result.addAll(search.getCommentaires());
                    result.add("======================");
                    result.add("\n======================");
                    result.add("Erreurs :");
                    result.addAll(search.getErrors());
                    result.add("======================");
                }else{
                    result.add("Le jsonArray est vide dans la config");
                    checkMessage("panier_scan_rapide", result);
                    checkMessage("configuration.update", result);
                }
                return result;
            }

            /**
             * Escapes the subject with sqlEscapeString so it becomes a quoted SQL literal, and
             * reads only the newest row by id. The array is first looked up with JSONUtils.search
             * under its own key. Failing that, the first entry of a "configurations" array whose
             * "cle" equals the key supplies the array, parsed from its "valeur" text.
             */
            private void checkMessage(String subject, List<String> result){
                result.add("\n======================");
                result.add("Recherche de message " + DatabaseUtils.sqlEscapeString(subject) + " reçus depuis l'ESB");
                String requete = "SELECT * FROM esb_reception_queue WHERE ref_msg_type = " + DatabaseUtils.sqlEscapeString(subject) + " ORDER BY id DESC LIMIT 1";
                HashMap<String, Object> lastMessageRow = QueryExecutor.rawSelectOne(requete);
                if(lastMessageRow != null){
                    JSONObject message = GetterUtil.getJson(GetterUtil.getString(lastMessageRow.get("message")));
                    JSONArray rechercheInfos = (JSONArray) fr.zalritia.tpe.utils.Utils.JSONUtils.search(message, "panier_scan_rapide");
                    if(rechercheInfos == null) {
                        JSONArray configurations = (JSONArray) fr.zalritia.tpe.utils.Utils.JSONUtils.search(message, "configurations");
                        if(configurations != null) {
                            for (int i = 0; i < configurations.length(); i++) {
                                JSONObject jsonObject = fr.zalritia.tpe.utils.Utils.JSONUtils.getJSONObject(configurations, i);
                                if ("panier_scan_rapide".equals(fr.zalritia.tpe.utils.Utils.JSONUtils.getString(jsonObject, "cle"))) {
                                    rechercheInfos = GetterUtil.getJsonArray(GetterUtil.getString(jsonObject, "valeur"));
                                    break;
                                }
                            }
                        }
                    }
                    if(rechercheInfos != null) {
                        result.add("Message : " + rechercheInfos.toString());
                    }else{
                        result.add("La clé " + DatabaseUtils.sqlEscapeString("panier_scan_rapide") + " est introuvable");
                    }
                }else{
                    result.add("Aucun message.");
                }
                result.add("======================");
            }
        }

        /**
         * Runs the same checks as RechercheUniverselle, for the PAIMENT_SCAN_RAPIDE array and
         * UniversalSearchEncaissementFunction.
         */
        public static class RechercheUniverselleEncaissement extends Diagnostic{
            public RechercheUniverselleEncaissement() {
                super("Recherche Universelle Encaissement");
            }

            @Override
            public List<String> start(JSONObject params) {
                List<String> result = new ArrayList<>();
                JSONArray paiementScanRapique = RoverCashVariableInstance.PAIMENT_SCAN_RAPIDE.get();
                if(paiementScanRapique.length() > 0) {
                    result.add("\n======================");
                    result.add("JsonArray dans la config : " + "\n" + Utils.prettyJSONArray(paiementScanRapique));
                    result.add("======================");
                    UniversalSearchEncaissementFunction.ResultLoad search = UniversalSearchEncaissementFunction.completeLoad();
                    result.add("\n======================");
                    result.add("Commentaires :");
                    result.addAll(search.getCommentaires());
                    result.add("======================");
                    result.add("\n======================");
                    result.add("Erreurs :");
                    result.addAll(search.getErrors());
                    result.add("======================");
                }else{
                    result.add("Le jsonArray est vide dans la config");
                    checkMessage("paiement_scan_rapide", result);
                    checkMessage("configuration.update", result);
                }
                return result;
            }

            /**
             * Performs the same lookup as RechercheUniverselle.checkMessage, keyed on
             * "paiement_scan_rapide". A missing row gives "Aucun message.", and a row without the
             * key gives the not-found line.
             */
            private void checkMessage(String subject, List<String> result){
                result.add("\n======================");
                result.add("Recherche de message " + DatabaseUtils.sqlEscapeString(subject) + " reçus depuis l'ESB");
                String requete = "SELECT * FROM esb_reception_queue WHERE ref_msg_type = " + DatabaseUtils.sqlEscapeString(subject) + " ORDER BY id DESC LIMIT 1";
                HashMap<String, Object> lastMessageRow = QueryExecutor.rawSelectOne(requete);
                if(lastMessageRow != null){
                    JSONObject message = GetterUtil.getJson(GetterUtil.getString(lastMessageRow.get("message")));
                    JSONArray rechercheInfos = (JSONArray) fr.zalritia.tpe.utils.Utils.JSONUtils.search(message, "paiement_scan_rapide");
                    if(rechercheInfos == null) {
                        JSONArray configurations = (JSONArray) fr.zalritia.tpe.utils.Utils.JSONUtils.search(message, "configurations");
                        if(configurations != null) {
                            for (int i = 0; i < configurations.length(); i++) {
                                JSONObject jsonObject = fr.zalritia.tpe.utils.Utils.JSONUtils.getJSONObject(configurations, i);
                                if ("paiement_scan_rapide".equals(fr.zalritia.tpe.utils.Utils.JSONUtils.getString(jsonObject, "cle"))) {
                                    rechercheInfos = GetterUtil.getJsonArray(GetterUtil.getString(jsonObject, "valeur"));
                                    break;
                                }
                            }
                        }
                    }
                    if(rechercheInfos != null) {
                        result.add("Message : " + rechercheInfos.toString());
                    }else{
                        result.add("La clé " + DatabaseUtils.sqlEscapeString("paiement_scan_rapide") + " est introuvable");
                    }
                }else{
                    result.add("Aucun message.");
                }
                result.add("======================");
            }
        }
    }


}
