/*
 * Builds a search field inside a given container. init inflates the layout, shows the clear button
 * only while the text is not blank, and passes the text to SearchListener.launchSearch on an
 * editor action. It can also enable a camera scan button. The catchEvents flag, set through
 * setText, lets a caller swallow the next editor action: while it is false, that action is
 * consumed without a search and the flag is set back to true. init must run before getText,
 * setText or clearSearch, because they use searchEdt.
 */
package fr.zalritia.commons.graphics.componants;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.starPrinter.LMBStarPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import org.apache.commons.lang3.StringUtils;

public class SearchBar {

    private Activity activity;
    private ViewGroup container;
    private String hint;
    private boolean showBarCode;
    private SearchListener listener;
    private EditText searchEdt;
    private View clearSearch;

    /**
     * When false, the next editor action is swallowed instead of starting a search.
     */
    private boolean catchEvents = true;

    private View.OnClickListener onClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing keeps catchEvents true, so the next editor action launches a search.
            setText("", true);
            listener.onSearchCleared();
            // setText("") has already fired the watcher, which set the button to INVISIBLE. GONE
            // then also frees its space until text comes back.
            clearSearch.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener barcodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScannerUtils.startCamera(activity, new BarCodeListener() {
                @Override
                public void onBarCodeScanned(String code) {

                }
            });
        }
    };


    private final TextView.OnEditorActionListener searchBarEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
            if (catchEvents) {
                // A null event comes from a soft-keyboard action, and ACTION_DOWN from a key
                // press. A key-up event falls through and returns false.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    KeyboardUtils.hideKeyboard(activity, searchEdt);
                    listener.launchSearch(getText());
                    // Only key events clear the field after the search; a soft-keyboard action
                    // leaves the searched text in place.
                    if (event != null) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            searchEdt.setText("");
                        }
                    }
                    return true;
                }
            } else {
                // This consumes the one swallowed action and re-arms searching for the next.
                catchEvents = true;
                return true;
            }
            return false;
        }
    };

    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Blank covers empty and whitespace-only text, so spaces alone keep the clear button
            // hidden.
            if (StringUtils.isNotBlank(searchEdt.getText().toString())) {
                clearSearch.setVisibility(View.VISIBLE);
            } else {
                clearSearch.setVisibility(View.INVISIBLE);
            }
        }
    };

    public SearchBar(Activity activity, ViewGroup rlSearch, String hint, SearchListener listener) {
        this.activity = activity;
        this.container = rlSearch;
        this.hint = hint;
        this.listener = listener;
    }

    public SearchBar(Activity activity, ViewGroup rlSearch, String hint, boolean showBarCode, SearchListener listener) {
        this.activity = activity;
        this.container = rlSearch;
        this.hint = hint;
        this.showBarCode = showBarCode;
        this.listener = listener;
    }

    public String getText() {
        return searchEdt.getText().toString();
    }

    public EditText getSearchEdt() {
        return searchEdt;
    }

    /**
     * The watcher fires during setText whatever flag is passed; the flag only affects the next
     * editor action.
     */
    public void setText(String txt, boolean catchEvents) {
        searchEdt.setText(txt);
        this.catchEvents = catchEvents;
    }

    public void clearSearch() {
        // Passing false means the editor action that follows the clearing is swallowed instead of
        // searching for an empty string.
        setText("", false);
    }

    public void init() {
        // The layout is inflated without a parent, and then the container's earlier children are
        // removed. Calling init again therefore replaces the whole field and loses its text.
        LinearLayout llSearch = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.graphic_componant_searchbar, null, false);
        searchEdt = llSearch.findViewById(R.id.filter_search);
        searchEdt.setHint(hint);
        searchEdt.addTextChangedListener(searchTextWatcher);
        searchEdt.setOnEditorActionListener(searchBarEditorActionListener);

        clearSearch = llSearch.findViewById(R.id.clearSearch);
        clearSearch.setOnClickListener(onClearListener);
        if (showBarCode) {
            llSearch.findViewById(R.id.search_bar_code_scan).setOnClickListener(barcodeListener);
        } else {
            llSearch.findViewById(R.id.search_bar_code_scan).setVisibility(View.GONE);
        }

        LMBAbstractPrinter favoriPrinter = LMBPrinterUtils.getFavoriPrinter();
        // Barcodes read by a Star favourite printer go straight to the listener, without filling
        // the search field.
        if(favoriPrinter instanceof LMBStarPrinter) {
            favoriPrinter.setBarcodeListener(code -> {
                listener.onBarCodeScanned(code);
            });
        }
        this.container.removeAllViews();
        this.container.addView(llSearch);

    }

    public interface SearchListener {
        void launchSearch(String toString);

        void onSearchCleared();

        void onBarCodeScanned(String barCode);
    }

}
