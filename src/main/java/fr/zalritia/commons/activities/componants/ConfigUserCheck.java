/*
 * Renders a configuration variable as a titled list of choices, one row per value/label pair, and
 * writes the user's choice back through MappingManager. createView inflates the block, then
 * refreshList rebuilds every row from the current stored value. Each click listener stores a
 * value, rebuilds the rows again and notifies the optional onConfigChangeListener. With TOGGLE
 * each row carries an animated switch bound to the variable. With STRING or BOOLEAN the matching
 * row shows a check mark, and clicking a row selects its value.
 */
package fr.zalritia.commons.activities.componants;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConfigUserCheck {
    private LayoutInflater inflater;
    private String name;
    private VariableType type;
    private RoverCashVariable variable;
    private List<Pair<Object, String>> valueAndLabel;
    private LinearLayout container;
    private onConfigChangeListener onConfigChanged;
    private MappingManager mappingManager;
    /**
     * When true and a name is present, the title is drawn in the semibold font.
     */
    private boolean isTitle;

    public ConfigUserCheck(LayoutInflater inflater, VariableType type, String name, RoverCashVariable variable, List<Pair<Object, String>> valueAndLabel) {
        this(inflater, type, name, variable, valueAndLabel, Boolean.FALSE);
    }

    public ConfigUserCheck(LayoutInflater inflater, VariableType type, String name, RoverCashVariable variable, List<Pair<Object, String>> valueAndLabel, boolean isTitle) {
        this.type = type;
        this.inflater = inflater;
        this.name = name;
        this.variable = variable;
        this.valueAndLabel = valueAndLabel;
        this.mappingManager = MappingManager.getInstance();
        this.isTitle = isTitle;
    }

    /**
     * Crée la vue
     * @return La vue créée
     */
    public View createView(){
        // container is still null on the first call, so no parent is passed. It is then pointed at
        // the inner list, which refreshList fills.
        View v = inflater.inflate(R.layout.config_user_check_block, container, false);
        TextView title = v.findViewById(R.id.title);
        container = v.findViewById(R.id.list);
        if(StringUtils.isNotBlank(name)) {
            title.setVisibility(View.VISIBLE);
            title.setText(name);
            if (isTitle)
                UiUtils.setFont(title, UiUtils.FontsManager.OPENSANS_SEMIBOLD);
        } else {
            title.setVisibility(View.GONE);
        }
        refreshList();
        return v;
    }

    /**
     * Permet de définir un listener pour savoir quand la configuration de la list est modifié
     * @param onConfigChangedListener Le listener à ajouter
     */
    public void setOnConfigChanged(onConfigChangeListener onConfigChangedListener) {
        this.onConfigChanged = onConfigChangedListener;
    }

    /**
     * Rebuilds the rows from the stored value. createView must have run first, since container is
     * only set there.
     */
    public void notifyDatasSetChanged(){
        refreshList();
    }

    private void refreshList(){
        // Every row is discarded and rebuilt, so the marks reflect the value read from
        // MappingManager at this moment.
        container.removeAllViews();
        int length = valueAndLabel.size();
        for(int i = 0; i < length; i++){
            View v = inflater.inflate(R.layout.config_user_check_block_line, null, false);
            Pair p = valueAndLabel.get(i);
            TextView label = v.findViewById(R.id.constant_label);
            label.setText((CharSequence) p.second);
            if(type == VariableType.TOGGLE) {
                final ToggleButtonAnimation img = (ToggleButtonAnimation) v.findViewById(R.id.toggle_checked);
                img.setVisibility(View.VISIBLE);
                img.setToggled(checkValue(p.first));
                img.setOnToggledListener(new OnToggleVariableListener(variable));
                // Clicking the label forwards to the switch, so the row text acts as the toggle
                // too.
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img.onClick(container);
                    }
                });
            } else {
                View img = v.findViewById(R.id.img_checked);
                if(checkValue(p.first)) {
                    img.setVisibility(View.VISIBLE);
                } else {
                    img.setVisibility(View.INVISIBLE);
                }
                v.setOnClickListener(new ConfigUserCheck.OnVariableCheckListener(variable, p.first));
            }
            // With 3 pairs, only the row at index 2 hides its separator.
            if(i == length - 1) {
                v.findViewById(R.id.separator).setVisibility(View.GONE);
            }
            // Gives each row an accessibility description built from "config_" and its label.
            v.setContentDescription(DisplayUtils.formatStrToContentDescription("config_" + label.getText()));
            container.addView(v);
        }
    }

    private boolean checkValue(Object value) {
        // Boolean and toggle types compare the stored object with the pair's value using ==, that
        // is by identity.
        if(type == VariableType.BOOLEAN || type == VariableType.TOGGLE){
            return mappingManager.getVariableValue(variable) == value;
        } else if(type == VariableType.STRING){
            // For STRING the pair's value is used as a regular expression that must match the
            // whole stored string. For example, a pair value "A|B" marks the row as checked when
            // the stored value is "B".
            return mappingManager.getVariableValue(variable).toString().matches(value.toString());
        } else {
            return false;
        }
    }

    public enum VariableType {
        STRING, BOOLEAN, TOGGLE
    }

    private class OnToggleVariableListener implements ToggleButtonAnimation.OnButtonToggledListener {
        private RoverCashVariable variable;

        OnToggleVariableListener(RoverCashVariable variable) {
            this.variable = variable;
        }

        @Override
        public void OnButtonToggled(ToggleButtonAnimation tg, boolean b) {
            // Stores the switch's new state, then rebuilds all rows before notifying, so the
            // listener runs after the list is refreshed.
            MappingManager.getInstance().setVariableValue(this.variable, b);
            refreshList();
            if(onConfigChanged != null){
                onConfigChanged.onConfigChanged();
            }
        }
    }

    private class OnVariableCheckListener implements View.OnClickListener {
        private RoverCashVariable variable;
        private Object value;

        OnVariableCheckListener(RoverCashVariable variable, Object value){
            this.variable = variable;
            this.value = value;
        }

        @Override
        public void onClick(View v) {
            // Stores this row's value, so selecting a row clears the other marks once refreshList
            // redraws them.
            MappingManager.getInstance().setVariableValue(this.variable, this.value);
            refreshList();
            if(onConfigChanged != null){
                onConfigChanged.onConfigChanged();
            }
        }
    }

    /**
     * Interface permettant d'exécuter une méthode à chaque fois qu'un valeur est modifier
     */
    public interface onConfigChangeListener {
        void onConfigChanged();
    }
}
