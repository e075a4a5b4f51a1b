/*
 * Gathers the app's debug tooling. It has build-flavour checks and named on/off flags that
 * register in a shared list. It also has a dialog to pick debug or release mode and restart, a
 * window listing logged errors and warnings, and checks for particular devices. A flag's get
 * returns its own value only through DEBUG.get. DebugNotifier keeps static state shared by all its
 * methods: the error list, a weak reference to the current activity and the one open DebugWindow.
 * addError fills that list, setCurrentContext chooses where to show it, and notifyNewError draws
 * it.
 */
package fr.zalritia.core.holder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * A named boolean flag. Each instance adds itself to holders when built, so the list holds every
 * flag created so far.
 */
public class DebugHolder {

    public static boolean isDebug() {
        return false;
    }

    public static boolean isStaging() {
        // The text tested is a fixed literal: lowercased it is "releasestore", which does not
        // contain "staging", so this returns false.
        return "releaseStore".toLowerCase().contains("staging");
    }

    public static boolean isDebugOrStaging() {
        return isDebug() || isStaging();
    }

    public static boolean isStagingTest() {
        // Same literal check; "releasestore" does not contain "stagingtest", so this returns false
        // as well.
        return "releaseStore".toLowerCase().contains("stagingtest");
    }

    public static boolean isDebugOrStagingTest() {
        return isDebug() || isStagingTest();
    }

    public static boolean isDebugOrStagingOrStagingTest() {
        return isDebug() || isStaging() || isStagingTest();
    }

    // Must be initialized before the holders below, which register themselves in it
    public static List<DebugHolder> holders = new ArrayList<>();

    /**
     * The second constructor argument is the flag's starting value.
     */
    public static DebugHolder USE_EMULATOR_PRINTER = new DebugHolder("EmulatorPrinter", false);
    public static DebugHolder USE_IN_APP_BT_BINDING = new DebugHolder("InAppBtBinding", true);
    /**
     * DEBUG also writes the choice into the BUILD_CONFIG mapping variable, 1 for true and 2 for
     * false, before storing it in value.
     */
    public static DebugHolder DEBUG =
            new DebugHolder("BuildConfig.Debug", false) {
                @Override
                public void set(boolean value) {
                    MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.BUILD_CONFIG, value ? 1 : 2);
                    super.set(value);
                }
            };

    /**
     * The raw stored state; it is read only through get, which gates it on DEBUG.
     */
    private boolean value;
    public String libelle;

    /**
     * Starts the flag as true on a device that AndroidUtils reports as an emulator and false
     * otherwise.
     */
    public DebugHolder(String libelle) {
        this(libelle, AndroidUtils.isEmulator());
    }

    public DebugHolder(String libelle, boolean defaut) {
        this.libelle = libelle;
        this.value = defaut;
        holders.add(this);
    }

    /**
     * A flag other than DEBUG is true only when DEBUG.get and its own value are both true. DEBUG
     * itself always answers false, so as written every get returns false whatever set stored.
     */
    public boolean get() {
        if (this != DEBUG) {
            return DEBUG.get() && value;
        } else {
            return false;
        }
    }

    public void set(boolean value) {
        this.value = value;
    }

    /**
     * Either button stores the choice in DEBUG (and so in BUILD_CONFIG), dismisses the dialog,
     * then restarts the app through CommonsCore.
     */
    public static void chooseVersion(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Version Debug");
        builder.setMessage("Tester en quelle version ?");

        builder.setPositiveButton("DEBUG", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DEBUG.set(true);
                dialog.dismiss();
                CommonsCore.restartApp(activity);
            }
        });

        builder.setNegativeButton("RELEASE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DEBUG.set(false);
                dialog.dismiss();
                CommonsCore.restartApp(activity);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Collects errors and warnings in a static list and shows them in a DebugWindow over the
     * activity given to setCurrentContext. All fields are static, so one notifier serves the whole
     * process.
     */
    public static class DebugNotifier {
        private static DebugWindow window;
        /**
         * Held weakly so the notifier does not keep a finished activity alive; every use checks
         * get for null.
         */
        private static WeakReference<Activity> currentContext;
        private static List<RCError> errors = new ArrayList<>();

        /**
         * Returns the live shared list, not a copy.
         */
        public static List<RCError> getErrors() {
            return errors;
        }

        /**
         * True only when the saved preference actif and the session switch DebugWindow.active are
         * both set. The temporary-disable button clears only the session switch.
         */
        public static boolean isActif() {
            return actif && DebugWindow.active;
        }

        public static final String KEY_ACTIF = "DebugNotifier_actif";

        /**
         * Read once when the class loads, from the stored preference, with AF.isMyTablette passed
         * as the default to GetterUtil.getBoolean.
         */
        public static boolean actif = GetterUtil.getBoolean(CommonsCore.getPref(KEY_ACTIF), AF.isMyTablette());

        public static final String KEY_ERRORS = "DebugNotifier_errors";
        /**
         * Whether rows flagged as errors are listed. It is stored as a string preference, defaults
         * to true and is toggled from the window.
         */
        private static boolean displayErrors = GetterUtil.getBoolean(CommonsCore.getPref(KEY_ERRORS), true);
        public static final String KEY_WARNINGS = "DebugNotifier_warnings";
        /**
         * Same for warnings, which default to hidden.
         */
        private static boolean displayWarnings = GetterUtil.getBoolean(CommonsCore.getPref(KEY_WARNINGS), false);

        /**
         * Called with the activity now in front. When the notifier is inactive the context is
         * dropped, so nothing is shown. Otherwise the open window is dismissed without clearing
         * errors. The new activity is kept only if it is still alive, and any pending entries are
         * shown again on it.
         */
        public static void setCurrentContext(Activity c) {
            if (!isActif()) {
                currentContext = null;
                return;
            }
            DebugWindow.destroy(false);
            if (c == null || c.isDestroyed() || c.isFinishing()) {
                currentContext = null;
                return;
            }
            currentContext = new WeakReference<>(c);
            if (errors.size() > 0) {
                notifyNewError();
            }
        }

        public static void addError(boolean error, String texte) {
            // Entries are recorded only in debug or staging builds, and both checks above return
            // false.
            if(!isDebugOrStaging()){
                return;
            }
            // Caps the list: once it holds 101 entries, the next add empties it first, so its size
            // goes 101, then 0, then 1 and never exceeds 101.
            if (errors.size() > 100) {
                errors.clear();
            }
            RCError rcError = new RCError(error, texte);
            // If the list cannot grow, it is emptied and the new entry is added alone, so the
            // latest message is kept.
            try {
                errors.add(rcError);
            } catch (OutOfMemoryError e) {
                errors.clear();
                errors.add(rcError);
            }
            addErrorInFile(rcError);
            notifyNewError();
        }

        /**
         * Passes a copy, so the window's in-place reversal and any later adds do not change the
         * shared list while it is drawn. A context that is gone, finishing or destroyed is dropped
         * instead.
         */
        public static void notifyNewError() {
            if (isActif() && !errors.isEmpty()) {
                if (currentContext != null
                        && currentContext.get() != null
                        && !currentContext.get().isFinishing()
                        && !currentContext.get().isDestroyed()) {
                    DebugWindow.show(new ArrayList<RCError>(errors));
                } else {
                    currentContext = null;
                }
            }
        }

        private static void addErrorInFile(RCError rcError) {
            AddErrorInFile.add(rcError);
        }

        private static class AddErrorInFile {
            private static File file;
            private static List<RCError> errors = new ArrayList<>();
            private static long next;
            private static Thread thread;

            private static void add(RCError error) {
            }
        }

        /**
         * An immutable entry: error is true for an error and false for a warning, along with its
         * text.
         */
        public static class RCError {
            public final boolean error;
            public final String texte;

            public RCError(boolean error, String texte) {
                this.error = error;
                this.texte = texte;
            }

            /**
             * Reads the same "error" and "texte" keys that toJSON writes, so the two forms convert
             * back and forth.
             */
            public RCError(JSONObject jsonObject){
                this.error = GetterUtil.getBoolean(jsonObject, "error");
                this.texte = GetterUtil.getString(jsonObject, "texte");
            }

            private JSONObject toJSON(){
                JSONObject jsonObject = new JSONObject();
                Utils.JSONUtils.put(jsonObject, "error", error);
                Utils.JSONUtils.put(jsonObject, "texte", texte);
                return jsonObject;
            }
        }

        /**
         * The single debug dialog. The instance lives in DebugNotifier's static window field,
         * which is nulled on dismiss so the next show builds a fresh dialog.
         */
        private static class DebugWindow {
            /**
             * Session-only switch. Unlike actif it is not saved, so it goes back to true when the
             * class is loaded again.
             */
            private static boolean active = true;
            private Dialog dialog;
            private View view;
            private ErrorAdapter adapter;
            /**
             * Whether dismissing empties the error list. It is true for a user dismiss and is set
             * to false by destroy(false) so pending entries are kept across activities.
             */
            private boolean clearOnDismiss = true;

            private DebugWindow() {
                // Without an activity no dialog is built, and dialog stays null.
                if(currentContext == null){
                    return;
                }
                dialog = new Dialog(currentContext.get());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                // Zero dim, so the activity behind the dialog is not darkened.
                dialog.getWindow().setDimAmount(0);
                dialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // Inside this listener, window is DebugNotifier's static field, because the local
                // Window is declared further down. Clearing it lets the next show create a new
                // DebugWindow. clearOnDismiss is reset to true, so a destroy(false) affects only
                // one dismiss.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (clearOnDismiss) {
                            errors.clear();
                        }
                        clearOnDismiss = true;
                        window = null;
                    }
                });

                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                // -1 is MATCH_PARENT, so the dialog fills the width and height of the screen,
                // anchored bottom-left.
                params.width = -1;
                params.height = -1;
                window.setAttributes(params);
            }

            /**
             * May be called from any thread. The work is posted to the main looper because dialogs
             * and views are handled on that thread.
             */
            public static void show(final List<RCError> errors) {
                if (currentContext == null
                        || currentContext.get() == null
                        || currentContext.get().isFinishing()
                        || currentContext.get().isDestroyed()) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (errors) {
                            try {
                                // Checked again on the main thread because the activity may have
                                // finished between posting and running.
                                if (currentContext == null
                                        || currentContext.get() == null
                                        || currentContext.get().isFinishing()
                                        || currentContext.get().isDestroyed()) {
                                    return;
                                }

                                if (window == null) {
                                    window = new DebugWindow();
                                }
                                window.update(errors);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            /**
             * Builds the view and its controls once per DebugWindow. It then refreshes the counts
             * and rows from list, which it reverses in place so the newest entry comes first.
             */
            private void update(List<RCError> list) {
                LayoutInflater layoutInflater = LayoutInflater.from(currentContext.get());
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.debug_window, null);

                    View btnDesactiverTemp = view.findViewById(R.id.btnDesactiverTemp);
                    btnDesactiverTemp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the window for this session only and clears the pending
                            // errors.
                            active = false;
                            destroy(true);
                        }
                    });
                    DisplayUtils.addRippleEffect(btnDesactiverTemp);
                    View btnDesactiver = view.findViewById(R.id.btnDesactiver);
                    btnDesactiver.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Turns the notifier off and saves that choice, so actif is read as
                            // false again when the class next loads.
                            actif = false;
                            CommonsCore.savePref(KEY_ACTIF, String.valueOf(false));
                            destroy(true);
                        }
                    });
                    DisplayUtils.addRippleEffect(btnDesactiver);
                    final View layoutError = view.findViewById(R.id.layoutError);
                    // The stop marker is visible while that category is hidden.
                    layoutError.findViewById(R.id.stopError).setVisibility(displayErrors ? View.GONE : View.VISIBLE);
                    layoutError.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            displayErrors = !displayErrors;
                            CommonsCore.savePref(KEY_ERRORS, String.valueOf(displayErrors));

                            layoutError.findViewById(R.id.stopError).setVisibility(displayErrors ? View.GONE : View.VISIBLE);
                            update();
                        }
                    });
                    DisplayUtils.addRippleEffect(layoutError);

                    final View layoutWarning = view.findViewById(R.id.layoutWarning);
                    layoutWarning.findViewById(R.id.stopWarning).setVisibility(displayWarnings ? View.GONE : View.VISIBLE);
                    layoutWarning.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            displayWarnings = !displayWarnings;
                            CommonsCore.savePref(KEY_WARNINGS, String.valueOf(displayWarnings));
                            layoutWarning.findViewById(R.id.stopWarning).setVisibility(displayWarnings ? View.GONE : View.VISIBLE);
                            update();
                        }
                    });
                    DisplayUtils.addRippleEffect(layoutWarning);

                    adapter = new ErrorAdapter((LinearLayout) view.findViewById(R.id.containerErrors));
                    dialog.setContentView(view);
                }

                // Counts by type for the two badges; for example, entries error, warning, error
                // give "2" and "1".
                int errorsCount = 0;
                int warningsCount = 0;
                for (RCError error : list) {
                    if (error.error) {
                        errorsCount++;
                    } else {
                        warningsCount++;
                    }
                }
                ((TextView) view.findViewById(R.id.txtErrorMini)).setText(String.valueOf(errorsCount));
                ((TextView) view.findViewById(R.id.txtWarningMini)).setText(String.valueOf(warningsCount));
                Collections.reverse(list);
                adapter.setItems(list);
                update();

                // Checked again because the activity may have finished while the view was being
                // built.
                if (currentContext != null
                        && currentContext.get() != null
                        && !currentContext.get().isFinishing()
                        && !currentContext.get().isDestroyed()) {
                    dialog.show();
                }
            }

            /**
             * Applies the two toggles. With both off the whole list is hidden; otherwise rows are
             * refreshed and populateView hides each row whose type is off.
             */
            private void update() {
                if (!displayErrors && !displayWarnings) {
                    adapter.getViewGroup().setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                    adapter.getViewGroup().setVisibility(View.VISIBLE);
                }
            }

            /**
             * Sets the flag on the open window before dismissing, so its dismiss listener knows
             * whether to clear errors. window is nulled even when no dialog was built.
             */
            private static void destroy(boolean clearOnDismiss) {
                if (window != null && window.dialog != null) {
                    window.clearOnDismiss = clearOnDismiss;
                    window.dialog.dismiss();
                }
                window = null;
            }

            private static class ErrorAdapter extends LinearLayoutAdapter {
                public ErrorAdapter(LinearLayout linearLayout) {
                    super(linearLayout);
                }

                @Override
                public View createView(Object item, int position) {
                    // attachToRoot is false, so the row is inflated with the container's layout
                    // params but not added to it here.
                    return getLayoutInflater().inflate(R.layout.debug_window_item_error, linearLayout, false);
                }


                @Override
                public void populateView(Object item, View view, int position) {
                    RCError target = (RCError) item;
                    ((ImageView) view.findViewById(R.id.imgError)).setImageResource(target.error ? R.drawable.security_echec_full : R.drawable.security_transfert_full);
                    ((TextView) view.findViewById(R.id.txtError)).setText(target.texte);

                    // An error row is hidden while errors are off, and a warning row while
                    // warnings are off. For example, with displayWarnings false, an entry whose
                    // error is false gets GONE.
                    view.setVisibility(!displayErrors && target.error ? View.GONE :
                            !displayWarnings && !target.error ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Recognises one specific tablet, caching the answer after the first call, and offers logging
     * that writes only on that device.
     */
    public static class AF {

        /**
         * Null means not yet computed; each return path of isMyTablette stores its answer here.
         */
        private static Boolean isMyTablette = null;

        public static boolean isMyTablette() {
            if (isMyTablette != null) {
                return isMyTablette;
            }
            try {
                // Outside debug or staging builds, or if that check throws, the answer is fixed to
                // false.
                if (!DebugHolder.isDebugOrStaging()) {
                    return (isMyTablette = false);
                }
            } catch (Exception e) {
                return (isMyTablette = false);
            }
            // Otherwise the answer is true only when the build fingerprint equals this exact
            // string.
            return (isMyTablette = Build.FINGERPRINT != null && Build.FINGERPRINT.equals("samsung/gt510wifixx/gt510wifi:7.1.1/NMF26X/T550XXU1CRG1:user/release-keys"));
        }

        /**
         * Prints to standard error, prefixed with the current date, only on the matching tablet.
         */
        public static void log(Object str) {
            if (!isMyTablette()) {
                return;
            }
            str = str == null ? "null" : str;
            System.err.println(new Date() + " : " + str);
        }

        /**
         * Returns false for every log type.
         */
        public static boolean allowLogType(Log_Dev.LogType logType) {
            return false;
        }
    }

    /**
     * Name MSRManager uses for the AF device checks (isMyTablette, log).
     */
    public static class TabletDebugLog extends AF {
    }

    /**
     * Always reports false.
     */
    public static class DJ {

        public static boolean isMyTablette() {
            return false;
        }
    }

    /**
     * Matches devices by serial instead: true only in debug or staging builds when
     * CommonsCore.getSerial is listed in snTabGT. The result is cached in isGTTablette on the
     * first call.
     */
    public static class GT {

        private static List<String> snTabGT = new ArrayList<>(Arrays.asList("30a628784a49a5b3", "552c33c53ae05db1", "3102adec94211ac1", "d57d3a0db275258f", "203CAC231042"));
        private static Boolean isGTTablette = null;

        public static boolean isMyTablette() {
            if (isGTTablette == null) {
                isGTTablette = isDebugOrStaging() && snTabGT.contains(CommonsCore.getSerial());
            }
            return isGTTablette;
        }
    }
}
