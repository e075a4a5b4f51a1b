/*
 * Layout that hosts LMBRefreshFragments sections and swaps them with a fade. Its XML attributes
 * name a layout to inflate into itself and a view id inside that layout. That inner view becomes
 * the container where each section's layout is placed. setcurrentFragment skips a section whose id
 * is already current and adds the first one directly. Later ones are faded in while the switch
 * listener is told the section's order.
 */
package fr.zalritia.commons.graphics;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.AnimationUtils;

public class RefreshFragmentManager extends LinearLayoutCompat {

    /**
     * Does nothing by default, so onSwitch can be called before any listener is set.
     */
    private SwitchViewListener switchViewListener = new SwitchViewListener() {
        @Override
        public void onSwitch(int ordre) {

        }
    };

    private ViewGroup container;
    /**
     * Null until the first section is placed.
     */
    private Integer current_client_fragment_id;

    public RefreshFragmentManager(Context context) {
        super(context);
    }

    public RefreshFragmentManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both attributes are read as resource names, not references, and are resolved below with
        // getIdentifier against the app package.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RefreshFragmentManager, 0, 0);
        String layout;
        String cont;
        try {
            layout = a.getString(R.styleable.RefreshFragmentManager_contentViewId);
            cont = a.getString(R.styleable.RefreshFragmentManager_containerId);
        } finally {
            a.recycle();
        }

        String packName = context.getPackageName();

        int resLayout = context.getResources().getIdentifier(layout, "layout", packName);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View m_layout = inflater.inflate(resLayout, this, false);

        container = m_layout.findViewById(context.getResources().getIdentifier(cont, "id", packName));

        removeAllViews();
        addView(m_layout);
    }

    public void setOnSwitchViewListener(SwitchViewListener listener) {
        this.switchViewListener = listener;
    }

    /**
     * Unboxes the stored id, so a section must have been placed first.
     */
    public int getCurrentId(){
        return current_client_fragment_id;
    }

    public void setcurrentFragment(LMBRefreshFragments frag) {
        if (current_client_fragment_id != null && current_client_fragment_id.equals(frag.getIdFragment())) return;

        // The first section goes in without animation and without calling the switch listener.
        if (container.getChildCount() == 0) {
            container.addView(frag.getMainLayout());
            current_client_fragment_id = frag.getIdFragment();
        } else {
            AnimationUtils.fadeInAndOut(container, 250, new AnimationUtils.FadeInOutListener() {
                @Override
                public void out() {
                    container.removeAllViews();
                    container.addView(frag.getMainLayout());
                    switchViewListener.onSwitch(frag.getOrdre());
                    // The current id changes only once the swap has happened inside the fade.
                    current_client_fragment_id = frag.getIdFragment();
                }
            });
        }
    }

    public interface SwitchViewListener{
        void onSwitch(int layoutID);
    }
}
