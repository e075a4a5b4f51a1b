/*
 * Shows every configuration variable in a maintenance window with three scope tabs, a key search
 * and in-place value editing. It can also upload all values as one JSON object. getView inflates
 * the layout and runs initContent, initListeners and loadContent in that order. Loading collects
 * the variables by reflection into rcVariables, splits them by scope into three lists, and
 * rebuilds a text dump of keys and values on external storage. The tab lists and ongletActif are
 * shared by the tab handlers and the search. Each list row reads and writes values through the
 * MappingManager singleton.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashScope;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.sending.LMBSendFTP;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.task.TaskManager;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class DisplayConfigsWindow extends TestWindow {

    private static final String USER = "USER";
    private static final String GLOBAL = "GLOBAL";
    private static final String ENTREPRISE = "ENTREPRISE";
    /**
     * Name of the dump file inside PATH_CONFIGS_DIR; the file is deleted and fully rewritten each
     * time loadContent runs.
     */
    private static final String CONFIGS_FILE = "myConfigs.txt";
    /**
     * Evaluated once, when the class is initialised, so the folder is whatever AppFileStorage
     * reports at that moment.
     */
    private static final String PATH_CONFIGS_DIR = AppFileStorage.getAppExternalFolder().getAbsolutePath() + "/configs";
    /**
     * Root view inflated by getView; initContent and the later view lookups all depend on it being
     * set first.
     */
    private View layout_2;

    private ListView listViewConfigs;
    private TextView txtGlobale;
    private TextView txtEntreprise;
    private TextView txtUser;
    private EditText edtRechercheConfig;

    /**
     * Per-scope subsets of rcVariables, rebuilt by initLists; the tab handlers and searchConfigs
     * read them without rebuilding.
     */
    private List<RoverCashVariable> listGlobal;
    private List<RoverCashVariable> listEntreprise;
    private List<RoverCashVariable> listUser;
    /**
     * Every known variable, filled by initRcConfigVariables or by load; it is the source for
     * initLists and for the JSON upload.
     */
    private List<RoverCashVariable> rcVariables;
    private MappingManager mp;
    /**
     * Holds one of the GLOBAL, ENTREPRISE or USER strings; searchConfigs switches on it to pick
     * the list to filter.
     */
    private String ongletActif;
    /**
     * Target of writeToFile; set by initFile, so initFile must run before any write.
     */
    private File file;

    private Activity activity;

    public DisplayConfigsWindow(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public View getView() {
        // Each call inflates a fresh layout and reloads all content, so the previous view's state
        // is not reused.
        layout_2 = LayoutInflater.from(activity).inflate(R.layout.genius_gestion_configs, null);

        initContent();
        initListeners();
        loadContent();

        return layout_2;
    }

    private void initContent() {
        listViewConfigs = layout_2.findViewById(R.id.test_lstview_configs);
        txtGlobale = layout_2.findViewById(R.id.test_txt_onglet_global);
        txtEntreprise = layout_2.findViewById(R.id.test_txt_onglet_entreprise);
        txtUser = layout_2.findViewById(R.id.test_txt_onglet_user);
        edtRechercheConfig = layout_2.findViewById(R.id.test_edt_recherche_config);

        // GLOBAL is the starting tab, matching the green highlight set on txtGlobale and the
        // global list bound in initAdapter.
        ongletActif =  GLOBAL;

        txtGlobale.setTextColor(Color.WHITE);
        txtGlobale.setBackground(ContextCompat.getDrawable(activity, R.drawable.dr_contour_rounded_green));

        rcVariables = new ArrayList<>();

        mp = MappingManager.getInstance();

        layout_2.findViewById(R.id.send_config).setOnClickListener(onClickSenConfig);
    }

    private void initListeners() {
        txtGlobale.setOnClickListener(onClickGlobale);
        txtEntreprise.setOnClickListener(onClickEntreprise);
        txtUser.setOnClickListener(onClickUser);
        edtRechercheConfig.setOnEditorActionListener(searchBarEditorActionListener);
    }

    private void loadContent() {
        // Besides returning the file, initFile also sets the file field that writeToFile appends
        // to.
        File file = initFile();
        if(file.exists()){
            // Deleting first matters because writeToFile only appends; without it, each opening
            // would add another full dump after the old one.
            file.delete();
        }
        initRcConfigVariables();
        initLists();
        initAdapter();
    }

    /**
     * Initialisation de la liste de toutes les configs
     */
    private void initRcConfigVariables() {
        rcVariables = new ArrayList<>();
        // Only fields whose declared type is exactly RoverCashVariable are kept, because the type
        // is compared with == and not isAssignableFrom.
        for (Field field : RoverCashVariableInstance.class.getDeclaredFields()) {
            if (field.getType() == RoverCashVariable.class) {
                try {
                    // A field that cannot be read raises IllegalAccessException; it is logged and
                    // left out of the list.
                    RoverCashVariable rcvar = (RoverCashVariable) field.get(RoverCashVariable.class);
                    rcVariables.add(rcvar);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scans rcVariables once and keeps those whose scope equals limitScope, in field order. Each
     * run also appends a block to the dump: an empty line, the scope name, then one "key ; value"
     * line per kept variable. For example, a variable with value 12 is written as "KEY ; 12", and
     * a null value as "KEY ; ".
     */
    private List<RoverCashVariable> initList(RoverCashScope limitScope) {
        List<RoverCashVariable> list = new ArrayList<>();

        writeToFile("");
        writeToFile(limitScope.toString());
        LMBLog.e("TEST", limitScope.toString());

        for (RoverCashVariable rcVariable : rcVariables) {
            if (rcVariable.getScope() == limitScope) {
                list.add(rcVariable);
                if(mp.getVariableValue(rcVariable) != null){
                    writeToFile(rcVariable.getKey() + " ; " + mp.getVariableValue(rcVariable).toString());
                }else {
                    writeToFile(rcVariable.getKey() + " ; ");
                }
            }
        }
        return list;
    }

    /**
     * Called three times in a row, so the dump holds three blocks: GLOBAL, then ENTREPRISE, then
     * USER.
     */
    private void initLists() {
        listGlobal = initList(RoverCashScope.GLOBAL);
        listEntreprise = initList(RoverCashScope.ENTREPRISE);
        listUser = initList(RoverCashScope.USER);
    }

    private void initAdapter() {
        // Tab labels show list sizes, e.g. "Globale (42)" when 42 global variables were found.
        txtGlobale.setText("Globale (" + listGlobal.size() + ")");
        txtEntreprise.setText("Entreprise (" + listEntreprise.size() + ")");
        txtUser.setText("User (" + listUser.size() + ")");

        listViewConfigs.setAdapter(new DisplayConfigsListAdapter(listGlobal));
    }

    private File initFile(){
        File savedir = new File(PATH_CONFIGS_DIR);
        // Creates any missing parent folders; its boolean result is ignored, so an existing folder
        // is not an error.
        savedir.mkdirs();
        file = new File(savedir, CONFIGS_FILE);

        return file;
    }

    /**
     * Opens the file in append mode for each line and closes it again, so every call adds exactly
     * one line. I/O errors are printed and the line is dropped.
     */
    private void writeToFile(String text){
        try {
            FileOutputStream fos = new FileOutputStream(file, true);

            PrintWriter pw = new PrintWriter(fos);
            pw.println(text);
            pw.flush();
            pw.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds the list to a filtered copy of the active tab's list; the stored tab lists are not
     * changed. An ongletActif value outside the three cases leaves the list as it was.
     */
    private void searchConfigs(String content) {
        ArrayList<RoverCashVariable> filteredList;
        switch (ongletActif) {
            case GLOBAL:
                filteredList = filter(listGlobal, content);
                listViewConfigs.setAdapter(new DisplayConfigsListAdapter(filteredList));
                break;
            case ENTREPRISE:
                filteredList = filter(listEntreprise, content);
                listViewConfigs.setAdapter(new DisplayConfigsListAdapter(filteredList));
                break;
            case USER:
                filteredList = filter(listUser, content);
                listViewConfigs.setAdapter(new DisplayConfigsListAdapter(filteredList));
                break;
        }

    }

    /**
     * Match is a case-sensitive substring test on the key, so "TVA" matches "TAUX_TVA" but not
     * "taux_tva". An empty search keeps every entry.
     */
    private ArrayList<RoverCashVariable> filter(List<RoverCashVariable> list, String content) {
        ArrayList<RoverCashVariable> filteredVariables = new ArrayList<>();
        for (RoverCashVariable rcVariable : list) {
            if (rcVariable.getKey().contains(content)) {
                filteredVariables.add(rcVariable);
            }
        }
        return filteredVariables;
    }

    private View.OnClickListener onClickSenConfig = new View.OnClickListener(){

        @Override
        public void onClick(final View v) {
            // The upload only runs after the user confirms in the yes/no popup.
            YesNoPopupNice.open(activity, "Tu devrais pas faire ça..", "Le faire quand même ?").setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean validated) {
                    if(validated) {
                        MappingManager mp = MappingManager.getInstance();
                        JSONObject joTemp = new JSONObject();
                        // Builds one flat JSON object, key to string value, from rcVariables; null
                        // values become "". If two variables share a key, the later one overwrites
                        // the earlier.
                        for (RoverCashVariable var : rcVariables) {
                            Object val = mp.getVariableValue(var);
                            if (val == null) {
                                val = "";
                            }
                            try {
                                joTemp.put(var.getKey(), val.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Progress and the final result are only written to the log; the user gets
                        // no on-screen result from this upload.
                        LMBSendFTP.upload(v.getContext(), joTemp.toString(), new TaskManager.OnProgressListener() {
                            @Override
                            public void onProgress(int progression, int total) {
                                LMBLog.e("PROGRESS", progression + " / " + total);
                            }

                            @Override
                            public void onStartTask(TaskManager.ManagedTask task) {

                            }

                            @Override
                            public void onEnd(boolean success) {
                                LMBLog.e("END", success + "");
                            }
                        });
                    }
                }
            });
        }
    };

    private View.OnClickListener onClickGlobale = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Each tab handler updates the highlight and ongletActif first, then shows that tab's
            // full list whatever text is in the search bar.
            setOngletActif(v);
            listViewConfigs.setAdapter(new DisplayConfigsListAdapter(listGlobal));

        }
    };

    private View.OnClickListener onClickEntreprise = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            setOngletActif(v);
            listViewConfigs.setAdapter(new DisplayConfigsListAdapter(listEntreprise));
        }
    };

    private View.OnClickListener onClickUser = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            setOngletActif(v);
            listViewConfigs.setAdapter(new DisplayConfigsListAdapter(listUser));
        }
    };

    private TextView.OnEditorActionListener searchBarEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Runs the search on the keyboard's Done action or on an Enter key-down event; the
            // keyboard is hidden before filtering.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && actionId == KeyEvent.KEYCODE_ENTER)) {
                KeyboardUtils.hideKeyboard(activity, edtRechercheConfig);
                searchConfigs(GetterUtil.getString(v.getText()));
            }
            // Returning false leaves the event unconsumed, so the default editor handling still
            // runs.
            return false;
        }
    };

    /**
     * Downloads a JSON object of configuration values over HTTP GET on a background thread. Only a
     * 200 response is read, as UTF-8 text, and parsed. Other codes are logged with their message.
     * Read, parse and I/O failures are printed, and the result is then null. onPostExecute runs on
     * the UI thread and calls load only for a non-null result.
     */
    private void getFtpVars() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                HttpURLConnection con;
                try {
                    URL myurl = new URL("https://configs.example/android/test/configs/get.php");
                    con = (HttpURLConnection) myurl.openConnection();
                    con.setRequestMethod("GET");
                    con.connect();

                    if (con != null && con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = con.getInputStream();
                        try {
                            String jsonText = IOUtils.toString(in, "UTF-8");
                            IOUtils.closeQuietly(in);
                            return new JSONObject(jsonText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (con != null) {
                        LMBLog.e("ERROR", con.getResponseMessage() + " : " + con.getResponseCode());
                    }else {
                        LMBLog.e("ERROR", "NULL");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (o != null) {
                    load((JSONObject) o);
                }
            }
        }.execute();
    }

    /**
     * Builds a fresh MappingManager and a fresh rcVariables from the JSON keys. Keys that
     * getVariable does not know are skipped. A key whose value fails castValue is logged, and the
     * loop moves on to the next key. The lists and adapter are then rebuilt, which also appends
     * another dump to the file.
     */
    private void load(JSONObject joConfigs) {
        mp = MappingManager.newInstance();
        rcVariables = new ArrayList<>();
        Iterator<String> iteratorMessageVariables = joConfigs.keys();
        while (iteratorMessageVariables.hasNext()) {
            try {
                String key = iteratorMessageVariables.next();
                Object value = joConfigs.get(key);
                RoverCashVariable configVar = mp.getVariable(key);
                if (configVar != null) {
                    rcVariables.add(configVar);
                    mp.setVariableValue(configVar, configVar.castValue(value));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initLists();
        initAdapter();
    }

    /**
     * Resets all three tabs to the unselected style, then highlights the clicked view. The view's
     * id selects the new ongletActif; an id outside the three tabs leaves ongletActif unchanged
     * while the view is still highlighted.
     */
    private void setOngletActif(View view) {
        //Initialisation
        txtGlobale.setTextColor(Color.BLACK);
        txtEntreprise.setTextColor(Color.BLACK);
        txtUser.setTextColor(Color.BLACK);
        txtGlobale.setBackground(ContextCompat.getDrawable(activity, R.drawable.dr_border_grey_solid_white));
        txtEntreprise.setBackground(ContextCompat.getDrawable(activity, R.drawable.dr_border_grey_solid_white));
        txtUser.setBackground(ContextCompat.getDrawable(activity, R.drawable.dr_border_grey_solid_white));

        ((TextView) view).setTextColor(Color.WHITE);
        view.setBackground(ContextCompat.getDrawable(activity, R.drawable.dr_contour_rounded_green));

        int viewId = view.getId();
        if (viewId == R.id.test_txt_onglet_global) {
            ongletActif = GLOBAL;
        } else if (viewId == R.id.test_txt_onglet_entreprise) {
            ongletActif = ENTREPRISE;
        } else if (viewId == R.id.test_txt_onglet_user) {
            ongletActif = USER;
        }
    }

    /**
     * Binds a list of variables to rows of key and current value. Values are read from the
     * MappingManager singleton each time a row is drawn, so edits show after notifyDataSetChanged.
     */
    public class DisplayConfigsListAdapter extends BaseAdapter {

        private List<RoverCashVariable> rcVariablesList;

        public DisplayConfigsListAdapter(List<RoverCashVariable> rcVariablesList) {
            this.rcVariablesList = rcVariablesList;
        }

        @Override
        public int getCount() {
            return rcVariablesList.size();
        }

        @Override
        public Object getItem(int position) {
            return rcVariablesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderConfigs holderConfigs;
            // Reuses a recycled row only if it carries a holder tag; otherwise a new row is
            // inflated and tagged.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.genius_gestion_configs_list_item, parent, false);
                holderConfigs = new HolderConfigs();
                holderConfigs.txtConfigsKey = convertView.findViewById(R.id.config_list_item_key);
                holderConfigs.txtConfigsValue = convertView.findViewById(R.id.config_list_item_value);
                convertView.setTag(holderConfigs);
            } else {
                holderConfigs = (HolderConfigs) convertView.getTag();
            }
            final MappingManager mp = MappingManager.getInstance();
            final RoverCashVariable roverCashVariable = rcVariablesList.get(position);
            if(mp.getVariableValue(roverCashVariable) != null) {
                holderConfigs.txtConfigsValue.setText(mp.getVariableValue(roverCashVariable).toString());
            }else{
                holderConfigs.txtConfigsValue.setText("");
            }

            holderConfigs.txtConfigsKey.setText(roverCashVariable.getKey());

            final HolderConfigs finalHolderConfigs = holderConfigs;
            // A new click listener is set on every bind, so a recycled row always edits the
            // variable at its current position.
            holderConfigs.txtConfigsValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InputPopupNice inputPopup = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.new_value), CommonsCore.getResourceString(activity, R.string.validate));
                    inputPopup.setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener() {
                        @Override
                        public void onValidated(String input) {
                            // The typed text is converted with castValue before storing, then the
                            // list is redrawn to show the new value.
                            mp.setVariableValue(roverCashVariable, roverCashVariable.castValue(input));

                            Toast.makeText(finalHolderConfigs.txtConfigsValue.getContext(), CommonsCore.getResourceString(activity, R.string.config_edited), Toast.LENGTH_SHORT).show();
                            notifyDataSetChanged();
                        }
                    });
                    Object currentValue = MappingManager.getInstance().getVariableValue(roverCashVariable);
                    // The popup is pre-filled with the current value, or with an empty string when
                    // none is set.
                    inputPopup.setDefaultValue(currentValue != null ? currentValue.toString() : "");
                    inputPopup.show(activity);
                }
            });
            return convertView;
        }

        private class HolderConfigs {
            private TextView txtConfigsKey;
            private TextView txtConfigsValue;
        }
    }
}
