/*
 * Base page for the phone home screen: wraps a subclass's content view in a shared layout that has
 * a clickable footer. onCreateView finds the footer views, then calls createView and adds the
 * returned content below them. Data refreshes go through refreshDatas: onResume calls it when
 * needRefresh is true or this page's index is the activity's current index. setUserVisibleHint
 * calls it once the fragment is attached and has views, either when the index matches or when the
 * activity's shared forceRefresh flag is set.
 */
package fr.zalritia.commons.activities.phone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.PhoneAccueilActivity;
import fr.zalritia.core.model.document.LMDocument;

import java.util.HashMap;

public abstract class PhoneAccueilFragment extends Fragment {

    protected LinearLayout fragmentLayout;
    protected LinearLayout accueilFragmentContent;
    private View footer;
    private TextView footerTxt;
    /**
     * Set in onAttach; setUserVisibleHint checks it so that refreshDatas does not run before the
     * fragment is attached.
     */
    private boolean isAttached = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentLayout = (LinearLayout) inflater.inflate(R.layout.phone_accueil_fragment, null, false);
        accueilFragmentContent = fragmentLayout.findViewById(R.id.p_accueil_fragment_content);
        // The footer views are found before createView runs, because subclasses call setFooterTxt
        // and setFooterListener from createView.
        footer = fragmentLayout.findViewById(R.id.p_accueil_fragment_footer);

        footerTxt = fragmentLayout.findViewById(R.id.p_accueil_fragment_footer_txt);

        // Clears any content already in the inflated container before the subclass's view is
        // added, so it holds exactly one child.
        accueilFragmentContent.removeAllViews();
        View content = createView(inflater);

        // The content fills the whole container in both directions, whatever layout params the
        // subclass's inflated view had.
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        accueilFragmentContent.addView(content);

        return fragmentLayout;
    }

    protected void hideFooter(){
        footer.setVisibility(View.GONE);
    }

    protected void setFooterTxt(String text){
        footerTxt.setText(text);
        // Setting a text also makes the footer visible again after an earlier hideFooter call.
        footer.setVisibility(View.VISIBLE);
    }

    protected void setFooterDisplay(){
        footerTxt.setVisibility(View.VISIBLE);
        footerTxt.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    }

    protected void setFooterListener(View.OnClickListener listener){
        footer.setOnClickListener(listener);
    }

    protected void setRightTxtListener(View.OnClickListener listener){
        footerTxt.setOnClickListener(listener);
    }

    protected abstract View createView(LayoutInflater inflater);

    public abstract void refreshDatas();

    public void executeArticleSearch(String query, LMDocument.SourceAddArticle.ModeSaisie source) {
    }

    public abstract void onVendeurChange();

    public void refreshWith(HashMap<String, String> parameters){

    }

    public abstract int getIndex();

    public boolean needRefresh(){
        return false;
    }

    public void onHide() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // needRefresh returns false by default, so unless a subclass overrides it, only the page
        // at the activity's current index reloads on resume.
        if (needRefresh() ||
                getIndex() == PhoneAccueilActivity.getCurrentIndex()) {
            refreshDatas();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before the fragment is attached or its views are created. The
        // isAttached and getView() checks skip refreshDatas until its views exist.
        if (isVisibleToUser && isAttached && getView() != null) {
            if (getIndex() == PhoneAccueilActivity.getCurrentIndex() || PhoneAccueilActivity.forceRefresh) {
                // The flag is cleared before refreshing, so a forced refresh applies to only one
                // visible page.
                PhoneAccueilActivity.forceRefresh = false;
                refreshDatas();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttached = true;
    }
}
