/*
 * EditText that debounces typing into a search callback. Every text change cancels the pending
 * runnable and reposts it after the current delay, so only the last edit in a burst reaches the
 * SearchListener, with trimmed text. Gaining focus sets the delay to firstDelay, and each executed
 * search sets it to searchDelay. Losing focus logs the entered text when a log element is set, can
 * cancel the pending search and hides the keyboard.
 */
package fr.zalritia.commons.graphics.searchComponants;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;

public class SearchEditText extends AppCompatEditText {

    private Handler timer;
    private Log_User.Element element;
    private Object[] params;
    private boolean isReady;



    public interface SearchListener{
        void searchToExecute(String search);
    }

    Runnable runnableExecute = new Runnable() {
        @Override
        public void run() {
            if(searchListener != null) {
                searchListener.searchToExecute(SearchEditText.this.getText().toString().trim());
                // Later searches use the shorter delay. With the defaults: focus, type "a" at 0 ms
                // (run due at 400), type "ab" at 100 ms (rescheduled to 500), the run at 500 sends
                // "ab", and the next edit waits 200 ms.
                delay = searchDelay;
            }
        }
    };

    private SearchListener searchListener = new SearchListener() {
        @Override
        public void searchToExecute(String search) {}
    };


    private boolean removeCallBackOnLoosingFocus = true;
    /**
     * Zero until the first focus gain, so changes made before focus run without delay.
     */
    private long delay;
    private long firstDelay = 400;
    private long searchDelay = 200;



    public SearchEditText(Context context) {
        super(context);
        initWatchers();
    }



    // sets delays
    public void setDelays(long firstDelay, long delay) {
        // The second value is stored in searchDelay only; the active delay changes at the next
        // focus gain or executed search.
        this.firstDelay = firstDelay;
        this.searchDelay = delay;
    }


    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWatchers();
    }


    public void setOnSearchListener(SearchListener searchListener){
        // The one-argument form also resets focus-loss cancellation to true.
        this.setOnSearchListener(searchListener, true);
    }
    public void setOnSearchListener(SearchListener searchListener, boolean removeCallBackOnLoosingFocus) {
        this.searchListener = searchListener;
        this.removeCallBackOnLoosingFocus = removeCallBackOnLoosingFocus;
    }


    public void initWatchers() {
        // Handler bound to the constructing thread's Looper; launchTimer needs it set.
        timer = new Handler();
        addTextChangedListener(searchTextWatcher);
        setOnFocusChangeListener(focusChangeListener);
    }


    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            launchTimer();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    private View.OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                delay = firstDelay;
            }else {

                String content = GetterUtil.getString(getText());
                if (element != null && StringUtils.isNotBlank(content)) {
                    if (params != null && params.length > 0) {
                        // Params are passed only when non-empty; otherwise the two-argument log
                        // call is used.
                        Log_User.logSaisie(element, content, params);
                    } else {
                        Log_User.logSaisie(element, content);
                    }
                }
                if(timer != null && removeCallBackOnLoosingFocus) {
                    timer.removeCallbacks(runnableExecute);
                }
                KeyboardUtils.hideKeyboard(v.getContext(), SearchEditText.this) ;
            }
        }
    };

    private void launchTimer(){
        timer.removeCallbacks(runnableExecute);
        timer.postDelayed(runnableExecute, delay);
    }

    public void setLogUserParams(Log_User.Element element, Object... params){
        this.element = element;
        this.params = params;
    }

}
