/*
 * A spinner line whose input field also has an "add" button. generateSpinnerInput is routed to
 * generateSpinnerAddInput, so subclasses build a SpinnerAddInputField instead of a plain spinner.
 * The line's onClickAdd is what the button finally runs. ArticleEdition supplies that field using
 * the article-edition layout. It also keeps its own showAdd flag and a separate log element for
 * the button.
 */
package fr.zalritia.commons.graphics.view.fillField;

import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.graphics.view.input.SpinnerInputField;
import fr.zalritia.core.logger.Log_User;

import java.util.List;

public abstract class SpinnerAddFillFieldLine<T> extends SpinnerFillFieldLine<T> {

    /**
     * The four constructors mirror the parent's. Only the order of lib and line_style, and whether
     * selected or prompterText are passed, picks the overload.
     */
    public SpinnerAddFillFieldLine(LINE_STYLE line_style, String lib, List<T> values, Log_User.Element elementSaisie, Object... params) {
        super(line_style, lib, values, elementSaisie, params);
    }

    public SpinnerAddFillFieldLine(String lib, LINE_STYLE line_style, List<T> values, T selected, Log_User.Element elementSaisie, Object... params) {
        super(lib, line_style, values, selected, elementSaisie, params);
    }

    public SpinnerAddFillFieldLine(LINE_STYLE line_style, String lib, List<T> values, T selected, Log_User.Element elementSaisie, Object... params) {
        super(line_style, lib, values, selected, elementSaisie, params);
    }

    public SpinnerAddFillFieldLine(String lib, LINE_STYLE line_style, String prompterText, List<T> values, T selected, Log_User.Element elementSaisie, Object... params) {
        super(lib, line_style, prompterText, values, selected, elementSaisie, params);
    }

    @Override
    protected SpinnerInputField<T> generateSpinnerInput() {
        // Here the parent asks for its input field, and it gets the add-capable one.
        return generateSpinnerAddInput();
    }

    protected abstract SpinnerAddInputField<T> generateSpinnerAddInput();

    public abstract void onClickAdd();


    /**
     * Stores whether the add button is shown and which element logs its taps, then hands both to
     * the input field it creates.
     */
    public static abstract class ArticleEdition<T> extends SpinnerAddFillFieldLine<T>{

        private boolean showAdd;
        private Log_User.Element elementAdd;

        public ArticleEdition(LINE_STYLE line_style, String lib, List<T> values, boolean showAdd, Log_User.Element elementSaisie, Log_User.Element elementAdd, Object... params) {
            super(line_style, lib, values, elementSaisie, params);
            this.showAdd = showAdd;
            this.elementAdd = elementAdd;
        }

        public ArticleEdition(String lib, LINE_STYLE line_style, List<T> values, T selected, boolean showAdd, Log_User.Element elementSaisie, Log_User.Element elementAdd, Object... params) {
            super(lib, line_style, values, selected, elementSaisie, params);
            this.showAdd = showAdd;
            this.elementAdd = elementAdd;
        }

        public ArticleEdition(LINE_STYLE line_style, String lib, List<T> values, T selected, boolean showAdd, Log_User.Element elementSaisie, Log_User.Element elementAdd, Object... params) {
            super(line_style, lib, values, selected, elementSaisie, params);
            this.showAdd = showAdd;
            this.elementAdd = elementAdd;
        }

        public ArticleEdition(String lib, LINE_STYLE line_style, String prompterText, List<T> values, T selected, boolean showAdd, Log_User.Element elementSaisie, Log_User.Element elementAdd, Object... params) {
            super(lib, line_style, prompterText, values, selected, elementSaisie, params);
            this.showAdd = showAdd;
            this.elementAdd = elementAdd;
        }


        @Override
        protected SpinnerAddInputField<T> generateSpinnerAddInput() {
            // The field gets elementAdd as its log element, not elementSaisie. Its onClickAdd
            // calls back to this line's onClickAdd, so a tap on the button lands in the line
            // subclass.
            return new SpinnerAddInputField.ArticleEdition<T>(prompter, values, showAdd, elementAdd, params){
                @Override
                public void onClickAdd() {
                    SpinnerAddFillFieldLine.ArticleEdition.this.onClickAdd();
                }
            };
        }
    }
}
