/*
 * Edits one article characteristic as a toggle titled with its label, above a list that shows
 * either a checkbox per possible value (single or multiple choice) or one text field (simple
 * input). articleCaracValues holds the current selection and is shared by the adapter, the
 * checkbox listeners and the text watcher. Toggling on seeds the selection and toggling off clears
 * it. getView must be called before setToggled, isToggled or getSelectedArticleCarac, since they
 * use the toggle it creates. The two getters turn the selection into model objects, or return null
 * when there is none, except for the blank-value cases of multiple choice.
 */
package fr.zalritia.commons.activities.article;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.graphics.componants.RoundCheckBox;
import fr.zalritia.commons.graphics.typeface.ToggleLabelCompoundView;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.OptionPersonnalisationVente;

import java.util.ArrayList;
import java.util.List;

public class ObjetArticleCaracEdition {
    /**
     * Set to false by the first toggle callback; every later callback seeds or clears the
     * selection.
     */
    private boolean isInit = true;

    private LMBCaracteristique carac;
    private List<String> values;
    private ToggleLabelCompoundView toggleCaracActivated;
    /**
     * Starts as the list passed in, so in-place adds and clears change that list. initCaracValues
     * replaces it with a new list for choice types, and may create it when it was null.
     */
    private List<String> articleCaracValues;

    private Activity activity;
    private ListView lstOptions;
    private ArticleCaracEditionAdapter adapter;

    public ObjetArticleCaracEdition(Activity activ, LMBCaracteristique carac, List<String> articleCaracValues) {
        activity = activ;
        this.carac = carac;
        values = carac.getValues();
        this.articleCaracValues = articleCaracValues;
    }

    public View getView() {
        View componentOptionPrep = activity.getLayoutInflater().inflate(R.layout.component_option_preparation, null, false);

        toggleCaracActivated = componentOptionPrep.findViewById(R.id.toggle_title);
        toggleCaracActivated.setLabel(carac.getLib());
        toggleCaracActivated.setOnToggledListener(onToggleCaracListener);
        // The toggle starts on only when the article already has values for this characteristic.
        if (articleCaracValues != null && !articleCaracValues.isEmpty()) {
            toggleCaracActivated.setToggled(true);
        } else {
            toggleCaracActivated.setToggled(false);
        }

        lstOptions = componentOptionPrep.findViewById(R.id.layout_options_prep);
        adapter = new ArticleCaracEditionAdapter();
        lstOptions.setAdapter(adapter);
        // Sets the list's height from its rows. initCaracValues does this again when the
        // simple-input row appears.
        UiUtils.setListViewHeightBasedOnChildren(lstOptions);

        return componentOptionPrep;
    }

    public void setToggled(boolean isToggled) {
        toggleCaracActivated.setToggled(isToggled);
    }

    public boolean isToggled() {
        return toggleCaracActivated.isToggled();
    }

    private ToggleButtonAnimation.OnButtonToggledListener onToggleCaracListener = new ToggleButtonAnimation.OnButtonToggledListener() {
        @Override
        public void OnButtonToggled(ToggleButtonAnimation button, boolean isOn) {
            // The first call comes from the initial setToggled in getView and is ignored
            if (isInit) {
                isInit = false;
            } else {
                if (isOn) {
                    initCaracValues();
                } else {
                    uncheckAllValues();
                }
            }
        }
    };

    /**
     * For simple input, the list is shown and an empty string is appended, so the single text row
     * has an entry for its watcher to replace. For choice types, the selection becomes the first
     * possible value; for example, ["S","M","L"] gives ["S"]. With no possible values, nothing
     * changes.
     */
    private void initCaracValues() {
        if (carac.isInputSimple()) {
            lstOptions.setVisibility(View.VISIBLE);
            if (articleCaracValues == null) {
                articleCaracValues = new ArrayList<>();
            }
            articleCaracValues.add("");
            adapter.notifyDataSetChanged();
            UiUtils.setListViewHeightBasedOnChildren(lstOptions);
        } else {
            if (values.size() > 0) {
                articleCaracValues = new ArrayList<>();
                articleCaracValues.add(values.get(0));
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Simple input also hides its row. For every kind, the selection is emptied in place and the
     * rows are redrawn, so checkboxes appear disabled now that the toggle is off.
     */
    private void uncheckAllValues() {
        if (carac.isInputSimple()) {
            lstOptions.setVisibility(View.GONE);
        }
        if (articleCaracValues != null) {
            articleCaracValues.clear();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the possible values, or a new empty list when there are none.
     */
    public List<String> getValues() {
        return (values == null) ? new ArrayList<>() : values;
    }

    /**
     * Example: a multiple-choice characteristic toggled on with every box unticked gives an
     * ArticleCarac holding [""]. Any non-empty selection replaces that result. When the toggle is
     * off and the selection is empty, the result is null.
     */
    public ArticleCarac getSelectedArticleCarac() {
        ArticleCarac ac = null;
        if (carac.isChoixMultiple() && isToggled() && articleCaracValues != null && articleCaracValues.isEmpty()) {
            List<String> blank = new ArrayList<>();
            blank.add("");
            ac = new ArticleCarac(carac, blank);
        }
        if (articleCaracValues != null && !articleCaracValues.isEmpty()) {
            ac = new ArticleCarac(carac, articleCaracValues);
        }
        return ac;
    }

    /**
     * Unlike getSelectedArticleCarac, this ignores the toggle and adds the blank value to the live
     * selection itself, so later calls see [""] as selected.
     */
    public OptionPersonnalisationVente getSelectedArticleOption() {
        if (carac.isChoixMultiple() && articleCaracValues != null && articleCaracValues.isEmpty()) {
            articleCaracValues.add("");
        }
        OptionPersonnalisationVente op = null;
        if (articleCaracValues != null && !articleCaracValues.isEmpty()) {
            op = new OptionPersonnalisationVente(carac, articleCaracValues, "0");
        }
        return op;
    }

    private class ArticleCaracEditionAdapter extends BaseAdapter {

        /**
         * Simple input shows one text row only while toggled. Choice types show a row per value
         * even when off, drawn disabled.
         */
        @Override
        public int getCount() {
            if (carac.isInputSimple()) {
                return (toggleCaracActivated.isToggled()) ? 1 : 0;
            }
            return values.size();
        }

        @Override
        public Object getItem(int i) {
            return values.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * A new row view is built on every call; the recycled view is not reused.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (carac.isChoixMultiple() || carac.isChoixSimple()) {
                return generateCheckBox(i);
            } else {
                return generateInput();
            }
        }

        /**
         * Single choice gets a RoundCheckBox, multiple choice a CustomCheckbox. A box is ticked
         * when its value matches a selected one, ignoring case. The listener is attached after
         * setChecked, so the initial tick does not add the value a second time.
         */
        private View generateCheckBox(int i) {
            CustomCheckbox checkbox;
            if (carac.isChoixSimple()) {
                checkbox = new RoundCheckBox(activity);
            } else {
                checkbox = new CustomCheckbox(activity);
            }
            final String value = values.get(i);
            checkbox.setText(value);
            if (toggleCaracActivated.isToggled()) {
                checkbox.setEnabled(true);
                checkbox.setAlpha(1f);
                checkbox.setEnabled(true);
                for (String selectedValue : articleCaracValues) {
                    if (value.equalsIgnoreCase(selectedValue)) {
                        checkbox.setChecked(true);
                        break;
                    }
                }

                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // A single-choice tick clears the selection first, so only one value
                        // remains; unticking a single choice leaves it, because the next tick
                        // replaces it. A multiple-choice untick removes every case-insensitive
                        // match, walking backwards so removals do not shift the indices still to
                        // visit. Redrawing then unticks the other single-choice boxes.
                        if (b) {
                            if (carac.isChoixSimple()) {
                                articleCaracValues.clear();
                            }
                            articleCaracValues.add(value);
                        } else {
                            if (!carac.isChoixSimple()) {
                                for (int k = articleCaracValues.size() - 1; k >= 0; k--) {
                                    if (value.equalsIgnoreCase(articleCaracValues.get(k))) {
                                        articleCaracValues.remove(k);
                                    }
                                }
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                checkbox.setAlpha(0.45f);
                checkbox.setEnabled(false);
            }
            return checkbox;
        }

        /**
         * The field is prefilled with the first selected value. Each edit replaces the whole
         * selection with the field's text, so it holds exactly one entry.
         */
        private View generateInput() {
            final LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            root.setLayoutParams(layoutParams);
            final LinearLayout edtLayout = (LinearLayout) View.inflate(activity, R.layout.edit_and_check, null);
            final EditText edt = edtLayout.findViewById(R.id.edt);
            if (articleCaracValues != null && !articleCaracValues.isEmpty()) {
                edt.setText(articleCaracValues.get(0));
            }
            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    articleCaracValues.clear();
                    articleCaracValues.add(edt.getText().toString());
                }
            });
            root.addView(edtLayout);
            return root;
        }
    }

    public interface OnToggled {
        void run(boolean isToggled);
    }
}
