/*
 * Builds a dialog that lists Selectable items as radio buttons and reports the chosen item to a
 * listener on validation. Callers set the items, the preselection, the option text and whether the
 * popup can be cancelled, then IPopup calls createAlertDialog. That method inflates the layout,
 * adds one line per item in list order, and wires the cross, validate and option buttons. The
 * chosen item is found from the checked button's position among the container's children. That
 * position maps back into selectables because the lines are added in the same order.
 */
package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.LMBRadioGroup;
import fr.zalritia.commons.utils.ContainerButtons;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.SelectableWithDrawable;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RadioPopupNice extends IPopup {
    private View cross;
    /**
     * Order matters: on validation, the position of each line in the radio group is used as the
     * index into this list.
     */
    private List<Selectable> selectables = new ArrayList<>(0);
    /**
     * -1 means no preselection; a single-item list is forced to 0 when the dialog is built.
     */
    private int indexSelected = -1;
    private OnPopupValidatedListener onPopupValidated;
    private View.OnClickListener onClickOption;
    private String option = "";
    private ContainerButtons buttons;
    private String message;
    private int buttonsOrientation = LinearLayout.VERTICAL;
    /**
     * Controls only the cross. The dialog itself is always created so that the back key and
     * outside touches cannot cancel it.
     */
    private boolean cancelable = true;

    public interface OnPopupValidatedListener {
        void onChoiceDone(Selectable selected);
    }

    public RadioPopupNice(String message) {
        this.message = message;
    }

    public RadioPopupNice(String message, String option) {
        this.message = message;
        this.option = option;
    }

    public void setOnValidateListener(OnPopupValidatedListener listener) {
        this.onPopupValidated = listener;
    }

    public void setOnClickOptionTextListener(View.OnClickListener clickOption) {
        this.onClickOption = clickOption;
    }

    public void setItemSelected(int selected) {
        this.indexSelected = selected;
    }

    /**
     * Appends to the current items rather than replacing them. Each element gets its position as
     * id and its toString() as label, so ["A","B"] yields ids 0 and 1.
     */
    public void setList(List list) {
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            final String label = list.get(i).toString();
            addSelectableItem(new Selectable() {

                @Override
                public long getId() {
                    return index;
                }

                @Override
                public String getLabel(Context context) {
                    return label;
                }
            });
        }
    }


    public void setSelectableItems(List<? extends Selectable> selectables) {
        // Replaces the items with a new list, so later add and remove calls do not touch the
        // caller's list.
        this.selectables = new ArrayList<>(selectables);
    }

    public void addSelectableItem(Selectable... selectable) {
        this.selectables.addAll(Arrays.asList(selectable));
    }

    public void setCancelable(boolean cancelable) {
        // Before createAlertDialog the cross is null and only the flag is kept. INVISIBLE still
        // keeps the cross's space in the layout.
        this.cancelable = cancelable;
        if (cross != null) {
            cross.setVisibility(cancelable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setHorizontalButtons() {
        this.buttonsOrientation = LinearLayout.HORIZONTAL;
    }

    public void addOption(String option) {
        this.option = option;
    }

    public void removeSelectableItem(Selectable selectable){
        selectables.remove(selectable);
    }

    @Override
    public AlertDialog createAlertDialog(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout view = (LinearLayout) li.inflate(R.layout.radio_popup_nice, null, false);

        final LMBRadioGroup container = view.findViewById(R.id.selectable_container_nice);

        cross = view.findViewById(R.id.cross);
        cross.setVisibility(cancelable ? View.VISIBLE : View.INVISIBLE);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close listener runs before dismissal.
                if (onCloseListener != null) {
                    onCloseListener.run();
                }
                RadioPopupNice.this.dismiss();
            }
        });

        final TextView view_msg = view.findViewById(R.id.popup_title);
        // Text is 21sp in tablet mode and 17sp otherwise.
        view_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonsCore.isTabMode() ? 21 : 17);
        if (StringUtils.isNotBlank(message)) {
            view_msg.setText(message);
        }

        buttons = new ContainerButtons((LinearLayout) view.findViewById(R.id.containerButtons));
        buttons.setOrientation(buttonsOrientation);

        buttons.setValidate(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = container.getCheckedRadioButtonId();
                View radioButton = container.findViewById(checkedId);
                final int index = container.indexOfChild(radioButton);
                // An index of -1 leaves the dialog open and skips the listener.
                if (index != -1) {
                    if (onPopupValidated != null) {
                        onPopupValidated.onChoiceDone(selectables.get(index));
                    }
                    alertDialog.dismiss();
                }
            }
        });

        buttons.setOption(option, onClickOption);

        for (Selectable selectable : selectables) {
            container.addView(addSelectableLine(context, selectable));
        }

        // The list starts with nothing checked. The listener is attached afterwards, so clearing
        // does not trigger it, and any later check shows the validate button.
        container.clearCheck();
        container.setOnCheckedChangeListener(new LMBRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(LMBRadioGroup group, int checkedId) {
                RadioPopupNice.this.buttons.displayBtnValidate(View.VISIBLE);
            }
        });

        if (selectables.size() == 1) {
            indexSelected = 0;
        }

        // An index beyond the children gives a null child, and getRadioButton(null) returns null,
        // so nothing is checked.
        if (indexSelected >= 0) {
            RadioButton radioButton = getRadioButton(container.getChildAt(indexSelected));
            if (radioButton != null) {
                radioButton.setChecked(true);
                buttons.displayBtnValidate(View.VISIBLE);
            }
        }


        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.setOnDismissListener(dismissListener);
        alertDialog.setCancelable(Boolean.FALSE);
        alertDialog.setCanceledOnTouchOutside(Boolean.FALSE);

        return alertDialog;
    }

    /**
     * Depth-first search that returns the first RadioButton found in v or its descendants, or null
     * if there is none. It is needed because each line wraps its button in a LinearLayout.
     */
    private RadioButton getRadioButton(View v) {
        if (v instanceof RadioButton) {
            return ((RadioButton) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = ((ViewGroup) v);
            for (int i = 0; i < vg.getChildCount(); ++i) {
                RadioButton r = getRadioButton(vg.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Builds one horizontal line: a radio button labelled with the item, followed by the item's
     * drawable when the item is a SelectableWithDrawable. Margins and paddings are raw pixels.
     */
    public static View addSelectableLine(final Context context, final Selectable selectable) {
        LinearLayout.LayoutParams lpTaxe = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTaxe.setMargins(0, 5, 0, 5);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(lpTaxe);
        linearLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lpRadio = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        RadioButton radioButton = new RadioButton(context);
        radioButton.setLayoutParams(lpRadio);
        radioButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

        radioButton.setText(selectable.getLabel(context));
        radioButton.setTextSize(16);
        radioButton.setTextColor(ContextCompat.getColor(context, R.color.gris_anthracite));
        radioButton.setButtonDrawable(R.drawable.btn_radio_selector);
        radioButton.setChecked(false);
        // The content description is built by DisplayUtils from a fixed prefix plus the label
        // text.
        radioButton.setContentDescription(DisplayUtils.formatStrToContentDescription("client_nouveau_popup_type_" + radioButton.getText()));
        radioButton.setPadding(0, 10, 0, 10);


        // These params replace lpRadio set above, so the button ends up with
        // RadioGroup.LayoutParams built without attributes.
        radioButton.setLayoutParams(new RadioGroup.LayoutParams(context, null));

        linearLayout.addView(radioButton);

        if (selectable instanceof SelectableWithDrawable) {
            int drawable = ((SelectableWithDrawable) selectable).getDrawableID();
            ImageView view = new ImageView(context);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            view.setImageResource(drawable);
            view.setPadding(10, 10, 10, 10);
            // The image fills the rest of the line and is drawn from its start edge.
            view.setScaleType(ImageView.ScaleType.FIT_START);
            linearLayout.addView(view);
        }
        return linearLayout;
    }
}
