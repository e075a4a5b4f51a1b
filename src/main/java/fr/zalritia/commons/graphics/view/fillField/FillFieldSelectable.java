/*
 * Wraps one selectable choice as an inflated row that holds a label and a checkbox, and keeps a
 * selected flag next to it. getView inflates the layout the subclass names, sets the label text,
 * then calls setContent and initToggleListener in that order, so the subclass can find its
 * checkbox before it attaches the change listener. Big and Classic differ only in the layout they
 * inflate and the checkbox type. Both pass each checkbox change to the OnToggleListener when one
 * is set, and setChecked moves the checkbox and the flag together.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.BigCheckbox;
import fr.zalritia.core.Selectable;

public abstract class FillFieldSelectable implements Selectable {

    /**
     * Mirrors the checkbox state, but the checkbox listener does not write it; only setChecked,
     * setSelected and callers such as MultiChoiceFillFieldLine's toggle listener change it.
     */
    protected boolean selected;
    protected OnToggleListener listener;
    /**
     * Set by getView and null until then, so setContent, setChecked and anything that reaches the
     * checkbox must run after getView.
     */
    protected View view;

    public FillFieldSelectable(boolean selected){
        this.selected = selected;
    }

    public final View getView(LayoutInflater inflater, ViewGroup layout) {
        // Inflated without attaching (false passed as the last argument), so the caller has to add
        // the returned view to its parent itself.
        view = inflater.inflate(getLayoutResId(), layout, false);
        TextView tv = view.findViewById(getResLibTvId());
        tv.setText(getLabel(view.getContext()));
        // Must run before initToggleListener, because subclasses look up the checkbox here and the
        // listener is then attached to it.
        setContent();
        initToggleListener();

        return view;
    }

    protected abstract int getLayoutResId();

    protected abstract int getResLibTvId();

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    protected abstract void setContent();

    protected abstract void initToggleListener();

    /**
     * Implementations update both the checkbox and the selected flag; a real change of an Android
     * checkbox also fires its change listener, so a registered OnToggleListener hears programmatic
     * changes too.
     */
    public abstract void setChecked(boolean checked);

    public void setOnToggleListener(OnToggleListener listener){
        this.listener = listener;
    }

    public interface OnToggleListener{
        void isToggled(boolean isToggled);
    }

    public static abstract class Big extends FillFieldSelectable{

        private BigCheckbox checkbox;

        public Big(boolean selected) {
            super(selected);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.fill_field_selectable_big;
        }

        @Override
        protected void setContent() {
            checkbox = view.findViewById(R.id.selectable_checkbox);
        }

        @Override
        protected void initToggleListener() {
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener stays null until setOnToggleListener is called, so checkbox
                    // changes made before then are not reported.
                    if(listener != null){
                        listener.isToggled(isChecked);
                    }
                }
            });
        }

        @Override
        public void setChecked(boolean checked) {
            // The checkbox moves first, which may fire the toggle listener; setSelected runs after
            // that listener returns and leaves the flag equal to checked.
            checkbox.setChecked(checked);
            setSelected(checked);
        }

        @Override
        protected int getResLibTvId() {
            return R.id.selectable_lib;
        }
    }

    public static abstract class Classic extends FillFieldSelectable{

        private CheckBox checkbox;


        public Classic(boolean selected) {
            super(selected);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.fill_field_selectable_classic;
        }

        @Override
        protected void setContent() {
            checkbox = view.findViewById(R.id.selectable_checkbox);
        }

        @Override
        protected void initToggleListener() {
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(listener != null){
                        listener.isToggled(isChecked);
                    }
                }
            });
        }

        @Override
        public void setChecked(boolean checked) {
            // Same order as in Big: the checkbox change may call the toggle listener before the
            // flag is set.
            checkbox.setChecked(checked);
            setSelected(checked);
        }

        @Override
        protected int getResLibTvId() {
            return R.id.selectable_lib;
        }
    }
}
