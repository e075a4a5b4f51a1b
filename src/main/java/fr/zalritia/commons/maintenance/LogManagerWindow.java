/*
 * Maintenance window for tuning logging at runtime and moving the log folder to external storage.
 * Three tab buttons pick which family the list shows: developer logs with numeric priorities, or
 * KPI and user log types with on/off toggles. Each button updates the shared static tab and calls
 * switchView, which builds a fresh adapter from the current state, so the list reflects the latest
 * settings. The enable-all and disable-all buttons write to every entry of the current family
 * before rebuilding.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.componants.LessOrMoreCase;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LogManagerWindow extends TestWindow {

    /**
     * Assigned in getView and used by switchView, so switchView must not run before the layout is
     * inflated.
     */
    private ListView lstV;

    public LogManagerWindow(Activity activity) {
        super(activity);
    }

    @Override
    public View getView() {
        LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.log_manager_window, null, false);
        lstV = view.findViewById(R.id.log_priorities_list_view);
        // Called only after lstV is assigned. It shows the tab kept in the static field, which is
        // dev on first use.
        switchView();
        view.findViewById(R.id.logDev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currendLogView = LogView.dev;
                switchView();
            }
        });
        view.findViewById(R.id.logKpi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currendLogView = LogView.kpi;
                switchView();
            }
        });
        view.findViewById(R.id.logUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currendLogView = LogView.user;
                switchView();
            }
        });
        view.findViewById(R.id.activ_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currendLogView) {
                    case dev:
                        for(Log_Dev log_dev : Log_Dev.getLogs()){
                            // Dev logs have priorities rather than flags, so "all on" sets each
                            // one to the HIGH value, the same maximum the priority editor allows.
                            log_dev.updatePriorityLevel(Log_Dev.Priorities.HIGH.value);
                        }
                        break;
                    case kpi:
                        for(Log_Kpi.LogType logType : Log_Kpi.LogType.values()){
                            Log_Kpi.setState(logType, true);
                        }
                        break;
                    case user:
                        for(Log_User.LogType logType : Log_User.LogType.values()){
                            Log_User.setState(logType, true);
                        }
                        break;
                }
                // Rebuilding the adapter is what makes the rows show the new states. Without it,
                // the existing rows would keep their old toggles and numbers.
                switchView();
            }
        });
        view.findViewById(R.id.desactiv_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currendLogView) {
                    case dev:
                        for(Log_Dev log_dev : Log_Dev.getLogs()){
                            // This is the opposite of the enable-all case: each dev log drops to
                            // the LOW value.
                            log_dev.updatePriorityLevel(Log_Dev.Priorities.LOW.value);
                        }
                        break;
                    case kpi:
                        for(Log_Kpi.LogType logType : Log_Kpi.LogType.values()){
                            Log_Kpi.setState(logType, false);
                        }
                        break;
                    case user:
                        for(Log_User.LogType logType : Log_User.LogType.values()){
                            Log_User.setState(logType, false);
                        }
                        break;
                }
                switchView();
            }
        });
        view.findViewById(R.id.migrate_to_external).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                migrateToExternal();
            }
        });
        return view;
    }

    enum LogView{
        dev,
        kpi,
        user;
    }
    /**
     * Static, so the chosen tab is shared by every instance of this window and kept when the
     * window is opened again in the same process.
     */
    private static LogView currendLogView = LogView.dev;
    /**
     * Replaces the list adapter according to the current tab. The user and kpi cases wrap their
     * static getState/setState pairs, and the dev tab goes through the default branch.
     */
    public void switchView(){
        switch (currendLogView){
            case user:
                lstV.setAdapter(new LogTypeStateAdapter<Log_User.LogType>(Log_User.LogType.values()){
                    @Override
                    public String getName(Log_User.LogType item) {
                        return item.name();
                    }

                    @Override
                    public boolean getDefaultState(Log_User.LogType item) {
                        return Log_User.getState(item);
                    }

                    @Override
                    public void setState(Log_User.LogType item, boolean state) {
                        Log_User.setState(item, state);
                    }
                });
                break;
            case kpi:
                lstV.setAdapter(new LogTypeStateAdapter<Log_Kpi.LogType>(Log_Kpi.LogType.values()){
                    @Override
                    public String getName(Log_Kpi.LogType item) {
                        return item.name();
                    }

                    @Override
                    public boolean getDefaultState(Log_Kpi.LogType item) {
                        return Log_Kpi.getState(item);
                    }

                    @Override
                    public void setState(Log_Kpi.LogType item, boolean state) {
                        Log_Kpi.setState(item, state);
                    }
                });
                break;
            default:
                lstV.setAdapter(new LogPrioritiesAdapter());
                break;
        }

    }

    /**
     * Lists developer logs, one row per entry, with a plus/minus control whose edits are written
     * straight to that log's priority.
     */
    private static class LogPrioritiesAdapter extends BaseAdapter{
        List<Log_Dev> logDevs;
        LogPrioritiesAdapter(){
            // The list is read once here, so logs added later appear only after switchView builds
            // a new adapter.
            logDevs = Log_Dev.getLogs();
        }

        @Override
        public int getCount() {
            return logDevs.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId return placeholders; getView reaches rows through logDevs by
            // position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on each call without reusing the recycled view, so row state
            // always comes from the log object.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.log_priorities_line, null, false);
            final Log_Dev type = logDevs.get(i);
            ((TextView)view.findViewById(R.id.log_type_lib)).setText(type.getLogTypeName().toUpperCase());
            LessOrMoreCase value = view.findViewById(R.id.priority_value);
            // The upper bound is the HIGH priority value. Both directions call updatePriorityLevel
            // with the value the control reports.
            value.setMax(Log_Dev.Priorities.HIGH.value);
            value.setOnValueEditedListener(new LessOrMoreCase.OnValueEditedListener() {
                @Override
                public void onIncremented(int newValue) {
                    type.updatePriorityLevel(newValue);
                }

                @Override
                public void onDecremented(int newValue) {
                    type.updatePriorityLevel(newValue);
                }
            });
            value.setNb(type.getPriority());
            return view;
        }
    }

    /**
     * Generic on/off list over enum constants. Subclasses supply the label, the initial state and
     * the write-back for each constant.
     */
    private abstract static class LogTypeStateAdapter<T extends Enum> extends BaseAdapter{
        private List<T> list;

        LogTypeStateAdapter(T[] types){
            list = Arrays.asList(types);
            // Sorting calls the abstract getName from within this constructor, before any subclass
            // fields are set, so implementations must rely only on the item itself, as the
            // name()-based ones here do. Arrays.asList writes through to the passed array, which
            // is harmless because values() returns a new array on each call.
            Collections.sort(list, new Comparator<T>() {
                @Override
                public int compare(T item1, T item2) {
                    return getName(item1).compareTo(getName(item2));
                }
            });
        }

        LogTypeStateAdapter(List<T> items){
            list = items;
            // Sorts the caller's list in place, so it must be a mutable list, and the caller sees
            // the new alphabetical order.
            Collections.sort(list, new Comparator<T>() {
                @Override
                public int compare(T item1, T item2) {
                    return getName(item1).compareTo(getName(item2));
                }
            });
        }

        public abstract String getName(T item);

        public abstract boolean getDefaultState(T item);

        public abstract void setState(T item, boolean state);

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.log_state_line, null, false);
            final T type = list.get(i);
            ((TextView)view.findViewById(R.id.log_type_lib)).setText(getName(type));
            ToggleButtonAnimation value = view.findViewById(R.id.toggle);
            // The initial state is applied before the listener is attached, so setting it can
            // never reach setState.
            value.setToggled(getDefaultState(type));
            value.setOnToggledListener(new ToggleButtonAnimation.OnButtonToggledListener() {
                @Override
                public void OnButtonToggled(ToggleButtonAnimation anim, boolean isToggle) {
                    // Each toggle writes through immediately; there is no separate save step.
                    setState(type, isToggle);
                }
            });
            return view;
        }
    }

    private void migrateToExternal(){
        String pathSource = AppFileStorage.getLogDir();
        String pathDest = AppFileStorage.getAppExternalFolderPath()+File.separator+"logs";
        // The existing external logs folder is removed first, so what is moved in does not mix
        // with files from an earlier migration.
        FileUtils.removeFolderAndContent(pathDest);
        FileUtils.moveFolderAndContent(pathSource, pathDest);
        // The popup shows the destination path so the user can find the files.
        new MessagePopupNice("Logs copi\u00e9s dans le dossier externe : "+pathDest, "").show(activity);
    }

}
