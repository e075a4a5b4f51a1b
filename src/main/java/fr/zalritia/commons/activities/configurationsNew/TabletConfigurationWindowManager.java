/*
 * Shows one configuration window at a time inside a container, with a page title, a back control
 * and a row of header buttons. The view fields stay null until initOtherContent has looked them
 * up, so it has to run before any other method here. setCurrentView swaps the content directly for
 * a first window or a re-shown one, and otherwise cross-fades over 250 ms. addButtons rebuilds the
 * button row from a window's list, and each button is tinted with its own colour or the app
 * colour.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.app.Activity;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.logger.Log_User;

import java.util.List;

public class TabletConfigurationWindowManager extends ConfigurationWindowManager {

    private LinearLayout container;
    private TextView pageTitleTv;
    private View goBack;
    private LinearLayout layoutHeaderSousElement;
    public TabletConfigurationWindowManager(Activity activity, LinearLayout mainLayout) {
        super(activity, mainLayout);
    }

    @Override
    protected int getManagerLayoutResId() {
        return R.layout.configuration_window_manager_layout;
    }

    @Override
    protected void initOtherContent() {
        container = mainLayout.findViewById(R.id.config_menu_fragment_layout);
        pageTitleTv = mainLayout.findViewById(R.id.page_title);
        goBack = mainLayout.findViewById(R.id.config_menu_go_back);
        buttonsContainer = mainLayout.findViewById(R.id.window_manager_button_container);
    }

    @Override
    protected void setCurrentView(@NonNull final ConfigurationWindow window, final int profondeur) {

        // The content is swapped without animation when nothing is shown yet or when the same
        // window is shown again. The back control is hidden at depth 0 and shown at any deeper
        // level.
        if(container.getChildCount() == 0 || getCurrentWindow() == window){
            container.removeAllViews();
            container.addView(window.getView());
            goBack.setVisibility(profondeur == 0 ? View.GONE : View.VISIBLE);
        }else {
            // In the fade, the content and buttons are replaced in out(), while the container is
            // hidden. The back control is only updated in in(), as the new view appears.
            AnimationUtils.fadeInAndOut(container, 250, new AnimationUtils.FadeInOutListener() {
                @Override
                public void out() {
                    container.removeAllViews();
                    container.addView(window.getView());
                    // a window may add its buttons while it builds its view (a list's add button)
                    addButtons(window.getButtons());
                }

                @Override
                public void in() {
                    goBack.setVisibility(profondeur == 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void setOnBackListener(View.OnClickListener listener) {
        goBack.setOnClickListener(listener);
    }

    @Override
    public void showButtons() {
        buttonsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideButtons() {
        buttonsContainer.setVisibility(View.GONE);
    }

    @Override
    protected void addButtons(List<WindowManagerButton> buttons) {
        // The row is cleared first, so each call replaces the previous buttons instead of adding
        // to them. An empty list leaves the row empty.
        this.buttonsContainer.removeAllViews();
        for(final WindowManagerButton button : buttons){
            View buttonView = getButtonView(button);
            // The wrapper logs the click under CONFIGURATION with the button label, then forwards
            // it to the button's own listener.
            buttonView.setOnClickListener(new PerformedClickListener(Log_User.Element.CONFIGURATION, button.getLib()) {
                @Override
                public void performClick(View view) {
                    button.getListener().onClick(view);
                }
            });
            // The test id is built from the lowercased label, so two buttons with the same label
            // share an id.
            Appium.setId(buttonView, Appium.AppiumId.CONFIG_HEADER_BUTTON, button.getLib().toLowerCase());
            this.buttonsContainer.addView(buttonView);
        }
    }

    @Override
    protected void setTitle(String title) {
        pageTitleTv.setText(title);
    }

    protected View getButtonView(WindowManagerButton button){
        TextView btnTv = (TextView) inflater.inflate(R.layout.window_manager_button, buttonsContainer, false);
        btnTv.setText(button.getLib());
        // The background is mutated so that tinting it does not change other buttons that share
        // the same drawable. It must be a StateListDrawable whose first child is a
        // GradientDrawable, or the casts throw.
        StateListDrawable background = (StateListDrawable)btnTv.getBackground().mutate();
        DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) background.getConstantState();
        if(containerState != null) {
            // Tint the first state's shape with the button colour
            GradientDrawable drawable = (GradientDrawable) ((GradientDrawable) containerState.getChildren()[0]).mutate();
            // A colour id of -1 means the button has no colour of its own, so the app colour from
            // RCCommons is used.
            drawable.setColor(ContextCompat.getColor(activity, button.getColorId() != -1 ? button.getColorId() : RCCommons.getColor()));
        }
        return btnTv;
    }
}
