package fr.zalritia.commons.graphics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.LinearLayoutCompat;

import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.utils.ViewUtils;

/**
 * This class is used to create a multiple-exclusion scope for a set of radio
 * buttons. Checking one radio button that belongs to a radio group unchecks
 * any previously checked radio button within the same group.
 *
 * <p>Inside a radio group, radio buttons can also be individually checked and
 * unchecked. There is no normal state, like in checkboxes.</p>
 */
public class LMBRadioGroup extends LinearLayoutCompat {
    // holds the checked id; the selection is empty by default
    private int mCheckedId = -1;
    // tracks children radio buttons checked state
    private LMBOnCheckedChangeListener mChildOnCheckedChangeListener;
    // when true, CheckedStateTracker discards events
    private boolean mProtectFromCheckedChange = false;
    /**
     * Receives the new checked id, or -1 when the selection is cleared; set through
     * setOnCheckedChangeListener.
     */
    private OnCheckedChangeListener mOnCheckedChangeListener;
    // wires children and forwards hierarchy events to the listener set by users
    private PassThroughHierarchyChangeListener mPassThroughListener;

    public LMBRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
        init();
    }

    public LMBRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        init();
    }

    /**
     * Installs the pass-through hierarchy listener on super so that each child added later gets
     * its RadioButton wired to CheckedStateTracker.
     */
    private void init() {
        mChildOnCheckedChangeListener = new CheckedStateTracker();
        mPassThroughListener = new PassThroughHierarchyChangeListener();
        super.setOnHierarchyChangeListener(mPassThroughListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // the user listener is forwarded events by the internal pass-through listener
        mPassThroughListener.mOnHierarchyChangeListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the appropriate radio button as requested in the XML file
        if (mCheckedId != -1) {
            // A checked id present before inflation finishes is applied to its button here, then
            // reported once through setCheckedId.
            setCheckedStateForView(mCheckedId, true);
            // the previous call shouldn't have called the listener as we're initialising
            setCheckedId(mCheckedId);
        }

    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Accepts a child that is a RadioButton or a ViewGroup holding one at any depth; the first
        // one found in child order is used.
        RadioButton rb = getRadioButtonInView(child);
        if (rb == null) {
            if(DebugHolder.DEBUG.get())
                throw new RuntimeException("Il n'y a pas de RadioButton dans cette view "+child);
            else
                return;
        }

        // An id is needed because the selection is stored and looked up by view id through
        // findViewById.
        if (child.getId() == View.NO_ID) {
            child.setId(ViewUtils.LMBGenerateViewId());
        }

        if(rb.isChecked()) {
            // Guards CheckedStateTracker so unchecking the previous button does not start another
            // selection change.
            mProtectFromCheckedChange = true;
            if (mCheckedId != -1) {
                setCheckedStateForView(mCheckedId, false);
            }
            mProtectFromCheckedChange = false;
            // The group keeps a single checked id, so a child added already checked replaces the
            // current selection.
            setCheckedId(child.getId());
        }

        // Adding to super triggers onChildViewAdded, which attaches the change listener only after
        // the checks above.
        super.addView(child, index, params);
    }

    /**
     * <p>Sets the selection to the radio button whose identifier is passed in
     * parameter. Using -1 as the selection identifier clears the selection;
     * such an operation is equivalent to invoking {@link #clearCheck()}.</p>
     *
     * @param id the unique id of the radio button to select in this group
     *
     * @see #getCheckedRadioButtonId()
     * @see #clearCheck()
     */
    @SuppressWarnings("RestrictedApi")
    public void check(@IdRes int id) {
        // don't even bother
        if (id != -1 && (id == mCheckedId)) {
            // Re-checking the current id does nothing and does not notify the listener; check(-1)
            // always notifies, even when already empty.
            return;
        }

        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false);
        }

        if (id != -1) {
            setCheckedStateForView(id, true);
        }

        setCheckedId(id);
    }


    /**
     * Every change of the selection goes through here so the listener sees each new id, including
     * -1.
     */
    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // viewId may no longer belong to a child of this group; then there is no button to update.
        View checkedView = findViewById(viewId);
        RadioButton button = getRadioButtonInView(checkedView);
        if (button != null) {
            button.setChecked(checked);
        }
    }

    /**
     * <p>Returns the identifier of the selected radio button in this group.
     * Upon empty selection, the returned value is -1.</p>
     *
     * @return the unique id of the selected radio button in this group
     *
     * @see #check(int)
     * @see #clearCheck()
     *
     */
    @IdRes
    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    /**
     * <p>Clears the selection. When the selection is cleared, no radio button
     * in this group is selected and {@link #getCheckedRadioButtonId()} returns
     * -1.</p>
     *
     * @see #check(int)
     * @see #getCheckedRadioButtonId()
     */
    public void clearCheck() {
        check(-1);
    }

    /**
     * Depth-first search: returns vue itself if it is a RadioButton, otherwise the first
     * RadioButton found among its descendants, or null.
     */
    private RadioButton getRadioButtonInView(View vue) {
        if (vue instanceof RadioButton) {
            return (RadioButton) vue;
        } else if(vue instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) vue;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View v = vg.getChildAt(i);
                RadioButton rb;
                if((rb = getRadioButtonInView(v)) != null)
                    return rb;
            }
        }
        return null;
    }

    /**
     * <p>Interface definition for a callback to be invoked when the checked
     * radio button changed in this group.</p>
     *
     */
    public interface OnCheckedChangeListener {
        /**
         * <p>Called when the checked radio button has changed. When the
         * selection is cleared, checkedId is {@link #NO_ID}.</p>
         *
         * @param group the group in which the checked radio button has changed
         * @param checkedId the unique identifier of the newly checked radio button
         */
        public void onCheckedChanged(LMBRadioGroup group, @IdRes int checkedId);
    }

    /**
     * Internal contract between each child's button listener and CheckedStateTracker; v is the
     * direct child of the group, not the inner button.
     */
    public interface LMBOnCheckedChangeListener{
        public void onCheckedChanged(View v, boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener){
        mOnCheckedChangeListener = checkedChangeListener;
    }

    /**
     * Keeps the group exclusive when the user toggles a button: the previously checked one is
     * unchecked, and the child's id becomes the selection.
     */
    private class CheckedStateTracker implements LMBOnCheckedChangeListener {
        @Override
        public void onCheckedChanged(View v, boolean isChecked) {
            // prevents from infinite recursion
            if (mProtectFromCheckedChange) {
                // Ignores events caused by the group itself unchecking the previous button, which
                // would otherwise re-enter this method.
                return;
            }
            if (!isChecked) {
                // An unchecked child no longer holds the selection.
                if (v.getId() == mCheckedId) {
                    setCheckedId(-1);
                }
                return;
            }
            mProtectFromCheckedChange = true;
            if (mCheckedId != -1) {
                setCheckedStateForView(mCheckedId, false);
            }
            mProtectFromCheckedChange = false;
            // The id of the direct child is stored, so checked ids are child ids even when the
            // RadioButton is nested inside it.
            int id = v.getId();
            // Only checking events reach here, so the child that fired is recorded as selected.
            setCheckedId(id);
        }

    }

    /**
     * <p>A pass-through listener acts upon the events and dispatches them
     * to another listener. This allows the table layout to set its own internal
     * hierarchy change listener without preventing the user to setup his.</p>
     */
    private class PassThroughHierarchyChangeListener implements
            ViewGroup.OnHierarchyChangeListener {
        /**
         * Listener set by users of the group; events are forwarded to it after the group's own
         * handling.
         */
        private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewAdded(View parent, final View child) {
            // Only direct children are wired; nested additions still reach the forwarded listener.
            if (parent == LMBRadioGroup.this) {
                if(child.getId() == View.NO_ID)
                    child.setId(ViewUtils.LMBGenerateViewId());
                final RadioButton radioButton = getRadioButtonInView(child);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The direct child, not the inner button, is passed so the tracker records
                        // the child's id.
                        mChildOnCheckedChangeListener.onCheckedChanged(child, isChecked);
                        if(radioButton instanceof LMBRadioButton) {
                            ((LMBRadioButton) radioButton).getListener().onCheckChange(isChecked);
                        }
                    }
                });
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == LMBRadioGroup.this) {
                RadioButton rb = getRadioButtonInView(child);
                // Detaches the group's listener so a removed button no longer changes this group's
                // selection.
                rb.setOnCheckedChangeListener(null);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }
        }
    }
}
