package fr.zalritia.commons.graphics.view.input;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.core.logger.Log_User;

/**
 * Base of the input widgets built in code (text, spinner, radio and check lists): the value they
 * hold, the view they generate, the user-log element their changes are logged under (with its
 * extra parameters), and the margin (dp) and padding (px) applied to the generated view.
 */
public abstract class AbstractInputField<T> {

    protected Log_User.Element element;
    protected Object[] params;
    protected Margin margin;
    protected Padding padding;

    public AbstractInputField(Log_User.Element element, Object... params) {
        this.element = element;
        this.params = params;
    }

    public abstract T getSelectedValue();

    public abstract void setSelectedValue(T value);

    public abstract View generateView(LayoutInflater inflater, ViewGroup container);

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    /**
     * Margins in dp, in the order left, top, right, bottom.
     */
    public static class Margin {
        public final int left, top, right, bot;

        public Margin(int left, int top, int right, int bot) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bot = bot;
        }
    }

    /**
     * Padding in pixels, in the order left, top, right, bottom.
     */
    public static class Padding {
        public final int left, top, right, bot;

        public Padding(int left, int top, int right, int bot) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bot = bot;
        }
    }
}
