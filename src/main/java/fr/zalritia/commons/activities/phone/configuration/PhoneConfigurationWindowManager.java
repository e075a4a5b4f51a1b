/*
 * Drives configuration windows on a phone screen. setCurrentView either fades the menu out and
 * shows the first window, or cross-fades one window into the next; showDefaut reverses this and
 * restores the activity's header, footer, back arrow and title. Window actions go to the activity
 * chrome: a single button becomes the footer, several become a strip in the header container, and
 * the first header button becomes the header's right image. initOtherContent looks up the views
 * the other methods use, so it must run before them.
 */
package fr.zalritia.commons.activities.phone.configuration;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_User;

import java.util.List;

public class PhoneConfigurationWindowManager extends ConfigurationWindowManager {

    private ViewGroup headerContainer;
    private ViewGroup container;
    /**
     * Menu list view that is faded out when the first window opens and faded back in by
     * showDefaut.
     */
    private final ViewGroup menuConfig;

    PhoneConfigurationWindowManager(LMBPhoneActivity activity, ViewGroup managerView, ViewGroup menuConfig){
        super(activity, managerView);
        this.menuConfig = menuConfig;
    }

    @Override
    protected void initOtherContent() {
        headerContainer = mainLayout.findViewById(R.id.header_container);
        container = mainLayout.findViewById(R.id.config_menu_fragment_layout);
        // buttonsContainer is an inherited field filled here; showButtons, hideButtons and
        // addButtons use it and would throw NullPointerException if called before this.
        buttonsContainer = mainLayout.findViewById(R.id.window_manager_button_container);
    }

    @Override
    protected void setOnBackListener(View.OnClickListener l) {
        ((LMBPhoneActivity)activity).setBackArrowListener(l);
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
    protected int getManagerLayoutResId() {
        return R.layout.phone_configuration_window_manager;
    }

    @Override
    protected void addButtons(List<WindowManagerButton> buttons) {
        // Chooses by count: one button becomes footer text with its listener and the header strip
        // is hidden; two or more hide the footer and rebuild the strip; zero hides both. For
        // example, three buttons give a visible header holding three views.
        if(buttons.size() == 1){
            ((LMBPhoneActivity)activity).setFooterText(buttons.get(0).getLib());
            ((LMBPhoneActivity)activity).setFooterTextListener(buttons.get(0).getListener());
            headerContainer.setVisibility(View.GONE);
        } else {
            ((LMBPhoneActivity)activity).hideFooter();
            if(buttons.size() > 1) {
                headerContainer.setVisibility(View.VISIBLE);
                // Clears the previous window's buttons so they do not pile up across calls.
                buttonsContainer.removeAllViews();
                for(WindowManagerButton button : buttons){
                    buttonsContainer.addView(getButtonView(button));
                }
            } else {
                headerContainer.setVisibility(View.GONE);
            }
        }
    }

    private View getButtonView(final WindowManagerButton button){
        TextView tv = (TextView) inflater.inflate(R.layout.window_manager_button, buttonsContainer, false);
        tv.setText(button.getLib());
        // mutate gives this view its own drawable state, so recolouring one button does not
        // recolour others built from the same layout.
        StateListDrawable background = (StateListDrawable) tv.getBackground().mutate();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState)background.getConstantState();
        if(drawableContainerState != null) {
            Drawable[] children = drawableContainerState.getChildren();
            // Child 0 of the state list is recoloured; a colour id of -1 means the button has
            // none, and the RCCommons colour is used instead.
            GradientDrawable defaultBackground = (GradientDrawable) children[0].mutate();
            defaultBackground.setColor(ContextCompat.getColor(activity, button.getColorId() != -1 ? button.getColorId() : RCCommons.getColor()));
        }
        // The PerformedClickListener base receives the CONFIGURATION element and the button label,
        // and performClick forwards the tap to the button's own listener.
        class ButtonClick extends PerformedClickListener {
            public ButtonClick(Log_User.Element element, Object... content) {
                super(element, content);
            }

            @Override
            public void performClick(View v) {
                button.getListener().onClick(v);
            }
        }
        tv.setOnClickListener(new ButtonClick(Log_User.Element.CONFIGURATION, button.getLib()));
        return tv;
    }

    /**
     * Only the first header button is shown, as the header's right image; an empty list hides that
     * image.
     */
    private void addHeaderButton(final List<WindowManagerButton> headerButtons) {
        if(!headerButtons.isEmpty()) {
            ((LMBPhoneActivity) activity).setHeaderRightImageDrawable(headerButtons.get(0).getDrawableResId(), true);
            ((LMBPhoneActivity) activity).setHeaderRightImgListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    headerButtons.get(0).getListener().onClick(v);
                }
            });
        }else {
            ((LMBPhoneActivity) activity).hideHeaderImgRight();
        }
    }


    @Override
    protected void setCurrentView(final ConfigurationWindow window, int depth) {
        // A visible menu means no window is shown yet. The menu fades out over 250 ms, then the
        // window view replaces the container content and the manager view fades in. This branch
        // sets no header or footer buttons.
        if(menuConfig.getVisibility() == View.VISIBLE){
            AnimationUtils.fadeOut(menuConfig, 250, new Runnable() {
                @Override
                public void run() {
                    container.removeAllViews();
                    container.addView(window.getView());
                    managerView.setVisibility(View.VISIBLE);
                    AnimationUtils.fadeIn(managerView, 250, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            });
        } else {
            // Switching between windows: the container fades out and back in, and the content and
            // buttons are swapped in the out callback while the container is hidden.
            AnimationUtils.fadeInAndOut(container, 250, new AnimationUtils.FadeInOutListener() {
                @Override
                public void out() {
                    container.removeAllViews();
                    container.addView(window.getView());
                    addHeaderButton(window.getHeaderButtons());
                    // a window may add its buttons while it builds its view (a list's add button)
                    addButtons(window.getButtons());
                }
            });
        }
    }

    @Override
    protected void showDefaut() {
        currentProfondeur = -1;
        // After the manager view fades out, the chrome is reset for the menu: the header image and
        // footer are hidden, the back arrow finishes the activity, the menu title is set, and then
        // the menu fades back in.
        AnimationUtils.fadeOut(managerView, 250, new Runnable() {
            @Override
            public void run() {
                ((LMBPhoneActivity)activity).hideHeaderImgRight();
                ((LMBPhoneActivity)activity).hideFooter();
                ((LMBPhoneActivity)activity).setBackArrowListener(view -> activity.finish());
                ((LMBPhoneActivity)activity).setActivityTitle(CommonsCore.getResourceString(activity, R.string.menu_conf));
                AnimationUtils.fadeIn(menuConfig, 250, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    @Override
    protected boolean menuAlwaysVisible(){
        return false;
    }

    @Override
    protected void setTitle(String title){
        ((LMBPhoneActivity)activity).setActivityTitle(title);
    }
}
