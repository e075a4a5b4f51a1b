/*
 * Groups a search bar, a loading indicator and its label so that a search can mark its start and
 * end. setLoading shows the indicator with a label and sets `loading`; onEnd hides it and clears
 * the flag. When lockSearch is on, the search bar is dimmed to 40% opacity and disabled during
 * loading, then restored.
 */
package fr.zalritia.commons.graphics.adapter;

import android.view.View;
import android.widget.TextView;

public class UIRecherche {

    /**
     * True between setLoading and onEnd; callers can read it to avoid starting a second search.
     */
    public boolean loading = false;

    public final View searchBar;
    public final View loadingView;
    public final TextView loadingText;
    private boolean lockSearch;

    public UIRecherche(View search, View loadingView, TextView loadingText, boolean lockSearch) {
        this.searchBar = search;
        this.loadingView = loadingView;
        this.loadingText = loadingText;
        this.lockSearch = lockSearch;
    }

    public UIRecherche(View search, View loadingView, TextView loadingText) {
        // Locks the search bar by default.
        this(search, loadingView, loadingText, true);
    }

    public void setLoading(String labelLoading) {
        if(lockSearch) {
            searchBar.setAlpha(0.4f);
            searchBar.setEnabled(false);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(labelLoading);
        loading = true;
    }

    public void onEnd() {
        if(lockSearch) {
            searchBar.setAlpha(1f);
            searchBar.setEnabled(true);
        }
        loadingView.setVisibility(View.GONE);
        loading = false;
    }

}
