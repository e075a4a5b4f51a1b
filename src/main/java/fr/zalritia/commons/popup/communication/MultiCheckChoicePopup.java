/*
 * Shows a dialog listing Selectable elements as checkboxes and keeps the chosen ids in
 * selectedIds, which the row checkboxes edit directly. show() must run before the adapter can draw
 * rows, because it sets the inflater the adapter uses. The confirm button passes selectedIds to
 * the validation listener and then closes the dialog. Optional min and max bounds stop a click
 * from shrinking or growing the selection past them; the checkbox is reverted and a toast is
 * shown. setSelectedIds can replace the selection before or after show(), and getSelectedIndexes
 * maps the selection back to list positions.
 */
package fr.zalritia.commons.popup.communication;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.Selectable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Popup représentant une multi-selection par des checkbox en liste
 */
@SuppressLint("InflateParams")
public class MultiCheckChoicePopup {

    protected List<Selectable> elements;
    protected List<Long> selectedIds;
    /**
     * No-op default, so rows can report changes even when no listener was set.
     */
    private OnCheckChangeListener checkChangeListener = (e, s)-> {};
    private onPopupValidatedListener onPopupValidated;
    private Context context;
    private LayoutInflater inflater;

    private String buttonText;
    private String title;

    protected ListView choiceList;

    protected Dialog dialog;

    /**
     * With -1 the minimum check never fires, because a list size cannot equal -1.
     */
    private int min = -1;

    /**
     * Large enough that the maximum check does not fire in practice.
     */
    private int max = 10000000;

    public MultiCheckChoicePopup(Context context, String title, String btnText, List<Selectable> elements) {
        this.context = context;
        this.buttonText = btnText;
        this.title = title;
        this.elements = elements;
        selectedIds = new ArrayList<>();
    }

    public void setOnCheckChangeListener(OnCheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public void setOnPopupValidated(onPopupValidatedListener onPopupValidatedListener)
    {
        this.onPopupValidated = onPopupValidatedListener;
    }

    public MultiCheckChoicePopup(Context context, String title, List<Selectable> elements) {
        // Uses the R.string.val resource as the confirm button text.
        this(context, title, context.getString(R.string.val), elements);
    }

    /**
     * The adapter compares both bounds with the selection size using equality. For example, with
     * min 1 and max 3 the last checked box cannot be unchecked, and a fourth box cannot be
     * checked.
     */
    public void setMinAndMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * The list is copied, so later checks leave the caller's list untouched until validation.
     */
    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = new ArrayList<>(selectedIds);
        // Only refreshes when the popup has been shown; each row reads the new selection the next
        // time it is drawn.
        if (choiceList != null) {
            ((BaseAdapter) choiceList.getAdapter()).notifyDataSetChanged();
        }
    }

    public void show() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View popupView = inflater.inflate(R.layout.multi_choice_check_popup, null, false);

            View cross = popupView.findViewById(R.id.cross);
            TextView titleView = (TextView) popupView.findViewById(R.id.popup_title);
            Button yesButton = (Button) popupView.findViewById(R.id.yes_button);

            // A blank title or button text keeps whatever the layout defines.
            if (StringUtils.isNotBlank(title)) {
                titleView.setText(title);
            }
            if (StringUtils.isNotBlank(buttonText)) {
                yesButton.setText(buttonText);
            }

            choiceList = popupView.findViewById(R.id.list);
            choiceList.setAdapter(new ElementListAdapter());

            // More than five elements get a fixed 500-pixel list height so the list scrolls;
            // otherwise the list is sized to fit all rows.
            if (elements.size() > 5) {
                ViewGroup.LayoutParams params = choiceList.getLayoutParams();
                params.height = 500;
                choiceList.setLayoutParams(params);
            } else {
                UiUtils.setListViewHeightBasedOnChildren(choiceList);
            }

            cross.setOnClickListener(v -> dialog.dismiss());
            yesButton.setOnClickListener(v -> {
                // Hands over the live selectedIds list that the checkboxes edit, not a snapshot.
                onPopupValidated.onPopupValidated(selectedIds);
                dialog.dismiss();
            });

            createDialog(popupView);
        }
    }

    protected void createDialog(View v) {
        this.dialog = DialogUtils.createAlertAndShow(context, v, false, false);
    }

    public class ElementListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return elements.size();
        }

        @Override
        public Object getItem(int position) {
            return elements.get(position);
        }

        @Override
        public long getItemId(int position) {
            return elements.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so each checkbox
            // carries only the listener set below.
            View line = inflater.inflate(R.layout.multi_choice_popup_line, parent, false);

            final CustomCheckbox check = line.findViewById(R.id.checkbox);
            final Selectable element = elements.get(position);
            check.setText(element.getLabel(context));

            // The saved state is applied before the listener is attached, so drawing a row does
            // not count as a user change.
            if (selectedIds.contains(element.getId())) {
                check.setChecked(true);
            }

            check.setOnCheckedChangeListener((buttonView, isChecked) -> {
                long id = element.getId();
                if (selectedIds.contains(id)) {
                    // At the minimum, unchecking is refused. The box is set back to checked
                    // without re-entering this listener, and a toast explains why.
                    if (selectedIds.size() == min) {
                        check.setCheckWithNoListener(true);
                        Toast.makeText(context, CommonsCore.getResourceString(context, R.string.stat_activity_not_possible), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // id is a primitive long, so this call resolves to remove(Object) with a boxed
                    // Long and removes by value, not by index.
                    selectedIds.remove(id);
                } else {
                    // At the maximum, checking is refused the same way and the box is cleared
                    // again.
                    if (selectedIds.size() == max) {
                        check.setCheckWithNoListener(false);
                        Toast.makeText(context, CommonsCore.getResourceString(context, R.string.stat_activity_max), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedIds.add(id);
                }
                // Only reached when the selection actually changed.
                checkChangeListener.onCheckChange(id, selectedIds);
            });

            return line;
        }
    }

    public interface OnCheckChangeListener {
        void onCheckChange(Long id, List<Long> selectedIds);
    }

    public interface onPopupValidatedListener {
        void onPopupValidated(List<Long> elementsSelectedId);
    }

    /**
     * Returns the positions, in elements order, whose id is selected. For example, elements with
     * ids 4, 7 and 9 and a selection of [9, 4] give [0, 2].
     */
    public List<Integer> getSelectedIndexes() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            if (selectedIds.contains(elements.get(i).getId())) {
                indexes.add(i);
            }
        }
        return indexes;
    }
}
