/*
 * A spinner input with an extra button, found in spinnerView by a subclass-given id. When showAdd
 * is false the button is hidden. Otherwise a tap logs through LMOnClickListener with the field's
 * element and params, then calls onClickAdd. ArticleEdition fixes the layout, spinner and button
 * ids.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.input.SpinnerInputField;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.core.logger.Log_User;

import java.util.List;

public abstract class SpinnerAddInputField<T> extends SpinnerInputField<T> {

    private boolean showAdd;

    public SpinnerAddInputField(String prompter, List<T> values, boolean showAdd, Log_User.Element elementSaisie, Object... params) {
        super(prompter, values, elementSaisie, params);
        this.showAdd = showAdd;
    }

    @Override
    protected void initOtherSettings() {
        // The parent's settings run first; spinnerView is then searched for the button, so the
        // layout must contain getButtonAddResId.
        super.initOtherSettings();

        View showAddBtn = spinnerView.findViewById(getButtonAddResId());
        // When hidden, no click listener is set, so onClickAdd can't be reached from this button.
        if(!showAdd) {
            showAddBtn.setVisibility(View.GONE);
        } else {
            showAddBtn.setOnClickListener(new LMOnClickListener(element, params) {
                @Override
                public void onClickDone(View v) {
                    onClickAdd();
                }
            });
        }
    }

    protected abstract int getButtonAddResId();

    public abstract void onClickAdd();

    /**
     * Supplies fixed ids from spinner_add_input_article_edition_field; onClickAdd is still left to
     * the creator.
     */
    public static abstract class ArticleEdition<T> extends SpinnerAddInputField<T>{

        public ArticleEdition(String prompter, List<T> values, boolean showAdd, Log_User.Element elementSaisie, Object... params) {
            super(prompter, values, showAdd, elementSaisie, params);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.spinner_add_input_article_edition_field;
        }

        @Override
        protected int getSpinnerResId() {
            return R.id.spinner;
        }

        @Override
        protected int getButtonAddResId() {
            return R.id.add_button;
        }
    }
}
