/*
 * Compound view that inflates the search bar layout, applies two styled flags to it and hands its
 * clear, edit and scan views to a SearchBarComponant, to which most public methods delegate. The
 * attribute constructor reads the flags before initView, because initView uses them. The
 * context-only constructor leaves both flags false.
 */
package fr.zalritia.commons.graphics.searchComponants;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.scanner.CameraScanner;

public class SearchBarLayout extends LinearLayoutCompat {

    private SearchEditText searchEditText;
    private View scanner;
    private SearchBarComponant searchBarComponant;
    private boolean isSearchHeightmatchparent;
    private boolean isDisplayOptions;
    private View options;

    public SearchBarLayout(Context context) {
        super(context);
        initView();
    }

    public SearchBarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Theme-resolved values for this view's attributes; recycle in the finally block returns
        // the array even if a read throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SearchBarLayout, 0, 0);
        try {
            isDisplayOptions = a.getBoolean(R.styleable.SearchBarLayout_DisplayOptions, false);
            isSearchHeightmatchparent = a.getBoolean(R.styleable.SearchBarLayout_SearchHeightMatchParent, false);
        } finally {
            a.recycle();
        }
        initView();
    }

    public void ClearSearchBar(){
        searchBarComponant.ClearSearchBarComponant();
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated unattached, then added after removeAllViews, so each initView call leaves
        // exactly one copy of the layout inside this view.
        View view = inflater.inflate(R.layout.search_bar_layout, this, false);

        View cross = view.findViewById(R.id.clearSearch);
        searchEditText = view.findViewById(R.id.filter_search);
        scanner = view.findViewById(R.id.search_bar_code_scan);
        options = view.findViewById(R.id.catalogue_img_param);

        if(isSearchHeightmatchparent){
            // Replaces the field's layout params so it fills its container in both directions.
            searchEditText.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Shown only when the DisplayOptions attribute is true.
        options.setVisibility(isDisplayOptions ? View.VISIBLE : View.GONE);

        removeAllViews();
        addView(view);

        searchBarComponant = new SearchBarComponant(cross, searchEditText, scanner);
        searchBarComponant.init();

    }

    public boolean isNotBlank() {
        return searchBarComponant.isNotBlank();
    }

    public void setOnSearchListener(Activity activity, SearchBarComponant.SearchListener listener) {
        // Scanner taps open the camera in Popup mode; the same listener also receives searches,
        // scans and clears.
        searchBarComponant.initBarCodeListener(activity, listener, CameraScanner.SCAN_MODE.Popup);
    }

    public void setHint(String hintText) {
        searchBarComponant.setHint(hintText);
    }


    public void setOnClickOptionsListener(View.OnClickListener onClickListener) {
        options.setOnClickListener(onClickListener);
    }

    /**
     * Only hides the button; its click listener stays attached.
     */
    public void hideScanner() {
        scanner.setVisibility(View.GONE);
    }
}
