/*
 * Base for the pages of the phone home screen. Each page wraps its own content, built by
 * createView, in a shared layout with a footer bar, and reloads its data through refreshDatas at
 * two points. On resume it reloads when needRefresh says so or when its getIndex matches the home
 * activity's current index. When shown to the user, it reloads only once attached, and only if it
 * is the current page or the home activity's forceRefresh flag is set; it then clears that flag.
 * The footer helpers work only after onCreateView has set footer and footerTxt.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.accueil;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import fr.zalritia.commons.activities.phone.PhoneAccueilActivity;
import fr.zalritia.rovercash.R;

public abstract class PhoneAccueilFragment extends Fragment {


    public abstract int getIndex();

    public abstract void refreshDatas();

    private TextView footerTxt;
    private View footer;

    protected LinearLayout fragmentLayout;
    /**
     * Set in onAttach and never reset, so for setUserVisibleHint it means the fragment has been
     * attached at least once.
     */
    private boolean isAttached = false;

    protected abstract View createView(LayoutInflater inflater);

    public boolean needRefresh() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentLayout = (LinearLayout) inflater.inflate(R.layout.phone_accueil_fragment, null, false);
        LinearLayout content = (LinearLayout) fragmentLayout.findViewById(R.id.p_accueil_fragment_content);
        footer = fragmentLayout.findViewById(R.id.p_accueil_fragment_footer);
        footerTxt = (TextView) fragmentLayout.findViewById(R.id.p_accueil_fragment_footer_txt);
        // Empties the content area so that only the subclass view is left in it.
        content.removeAllViews();

        View contentView = createView(inflater);
        // The subclass view is made to fill the content area, whatever layout params it had.
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(contentView);

        return fragmentLayout;
    }

    protected void hideFooter() {
        footer.setVisibility(View.GONE);
    }

    protected void setFooterTxt(String txt) {
        footerTxt.setText(txt);
        // Setting the text also shows again a footer that hideFooter had hidden.
        footer.setVisibility(View.VISIBLE);
    }

    protected void setFooterDisplay() {
        footerTxt.setVisibility(View.VISIBLE);
        footerTxt.setGravity(Gravity.RIGHT | Gravity.CENTER);
    }

    protected void setFooterListener(View.OnClickListener onClickListener) {
        footer.setOnClickListener(onClickListener);
    }

    protected void setRightTxtListener(View.OnClickListener onClickListener) {
        footerTxt.setOnClickListener(onClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh() || getIndex() == PhoneAccueilActivity.getCurrentIndex()) refreshDatas();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isAttached && (getIndex() == PhoneAccueilActivity.getCurrentIndex() || PhoneAccueilActivity.forceRefresh)) {
            // The flag is cleared before the reload, so a forced refresh is spent on the first
            // attached page that becomes visible.
            PhoneAccueilActivity.forceRefresh = false;
            refreshDatas();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.isAttached = true;
    }
}
