/*
 * Groups configuration lines under an optional title inside one inflated block view. createView
 * inflates the layout, stores its list container and bordered parent, and then calls
 * notifyChanged. notifyChanged rebuilds the rows with one view per line and a separator between
 * neighbours, and hides the block when there are no lines. Variable lines get an update callback
 * that notifies the listener and, when enabled, rebuilds the block again. notifyChanged depends on
 * createView having run first, because it uses the stored container, parent and activity.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConfigBloc<T extends ConfigLine> {
    private Activity activity;
    private String title;
    protected List<T> configLines;
    private OnConfigUpdatedListener listener;
    private boolean withBorder = true;

    private LinearLayout container;
    private ViewGroup parent;

    /**
     * When true, any variable update rebuilds every row through notifyChanged.
     */
    private boolean refreshOnChanged = false;

    public interface OnConfigUpdatedListener{
        void onConfigUpdated();
    }

    /**
     * Builds an untitled single-line block. Passing withBorder false removes the background of the
     * bordered container.
     */
    public ConfigBloc(T configLine, boolean withBorder){
        this.configLines = new ArrayList<>();
        this.configLines.add(configLine);
        this.withBorder = withBorder;
    }

    public ConfigBloc(String title, List<T> configLines){
        this.title = title;
        this.configLines = configLines;
    }
    public ConfigBloc(String title, T configLine){
        this.title = title;
        this.configLines = new ArrayList<>();
        this.configLines.add(configLine);
    }

    public ConfigBloc setOnListener(OnConfigUpdatedListener listener) {
        this.listener = listener;
        return this;
    }
    /**
     * Replaces the lines without redrawing. Call notifyChanged afterwards to show them.
     */
    public void setConfigLines(List<T> configLines){
        this.configLines = configLines;
    }

    public void refreshConfigLines(){

    }

    public ConfigBloc setRefreshOnChanged() {
        this.refreshOnChanged = true;
        return this;
    }

    public View createView(Activity activity) {
        View v = activity.getLayoutInflater().inflate(R.layout.config_variable_multiple_string_line, null, false);

        TextView titleView = v.findViewById(R.id.title);
        parent = (ViewGroup) v.findViewById(R.id.linear_container);
        container = (LinearLayout) v.findViewById(R.id.list);

        // A null, empty or whitespace-only title hides the title view.
        if(StringUtils.isNotBlank(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if(!withBorder){
            v.findViewById(R.id.linear_container).setBackground(null);
        }

        refreshList(activity);
        return v;
    }

    private void refreshList(Activity activity){
        this.activity = activity;
        notifyChanged();
    }

    public void notifyChanged(){

        // Clears the previous rows first, so repeated calls do not stack duplicates.
        container.removeAllViews();
        parent.setVisibility(configLines.isEmpty() ? View.GONE : View.VISIBLE);

        for(int i = 0 ; i < configLines.size() ; i++) {
            ConfigLine configLine = configLines.get(i);
            container.addView(configLine.createView(activity));

            // Separators go only between lines, so three lines give line, separator, line,
            // separator, line.
            if(i < configLines.size() - 1) {
                container.addView(activity.getLayoutInflater().inflate(R.layout.separator, null, false));
            }

            // Callbacks are attached only when a listener is set or refresh-on-change is enabled.
            // Each rebuild calls createView again on every line, so the callback is set again each
            // time.
            if (listener != null || refreshOnChanged) {
                if(configLine instanceof ConfigVariableLine) {
                    ((ConfigVariableLine) configLine).setOnVariableUpdated(new ConfigVariableLine.OnVariableUpdated() {
                        @Override
                        public void onUpdated(Object value) {
                            if(listener != null) {
                                listener.onConfigUpdated();
                            }
                            if(refreshOnChanged) {
                                notifyChanged();
                            }
                        }
                    });
                }
            }
        }
    }



}
