/*
 * A CustomCheckbox that gives the base class a round layout and a round check drawable, and
 * reports through canUncheck that it cannot be unchecked.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;

import fr.zalritia.commons.R;

public class RoundCheckBox extends CustomCheckbox {
    public RoundCheckBox(Context context) {
        super(context);
    }

    @Override
    protected int getResCheckedBox() {
        return R.layout.round_checkbox;
    }

    @Override
    protected int getResCheck() {
        return R.drawable.round_check;
    }

    @Override
    public boolean canUncheck() {
        return false;
    }
}
