/*
 * A tappable row that behaves as a two-state checkbox. The constructor inflates a layout holding a
 * background-swapping button and a label, then installs a touch listener that flips the state on
 * each press. setChecked is the one place that stores the state, picks the checked or unchecked
 * drawable and notifies the change listener. The touch handler, toggle and the constructor all go
 * through it. Clicks registered with setOnClickListener are kept in a field and fired by the touch
 * handler, not by the platform's click handling.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;

public class BigCheckbox extends LinearLayout implements Checkable {
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private boolean checked = false;

    private LinearLayout button;
    private TextView text;

    /**
     * A no-op default, so the touch handler can call it without a null check until a caller
     * supplies its own listener.
     */
    private OnClickListener onClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    public BigCheckbox(Context context) {
        this(context, null);
    }

    public BigCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.big_checkbox, this, true);
        button = (LinearLayout) findViewById(R.id.button);
        text = (TextView) findViewById(R.id.text);

        // Only index 0, the text attribute, is read, and the array is recycled straight after.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.textColor});
        String textstr = a.getString(0);
        a.recycle();

        if(textstr!=null) {
            text.setText(textstr.toString());
        }

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The state toggles on ACTION_DOWN, as soon as the finger lands, and the press is
                // consumed. Later events of the same gesture return false, so one press gives
                // exactly one toggle.
                if(event.getAction()== MotionEvent.ACTION_DOWN) {
                    setChecked(!checked);
                    onClick.onClick(v);
                    return true;
                }
                return false;
            }
        });

        // Applies the unchecked drawable at start-up; no change listener can be set yet, so
        // nothing is notified.
        setChecked(checked);
    }

    @Override
    public void setOnClickListener(OnClickListener onClick) {
        // Replaces the field the touch handler calls instead of registering with the platform, so
        // the listener fires on press, not on release.
        this.onClick = onClick ;
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    @Override
    public void setChecked(boolean b) {
        checked = b;
        if (checked) {
            button.setBackgroundResource(R.drawable.big_checkbox_checked);
        }else{
            button.setBackgroundResource(R.drawable.big_checkbox_unchecked);
        }
        // The listener receives null as its button argument, because this view is not a
        // CompoundButton.
        if(checkedChangeListener!=null)
            checkedChangeListener.onCheckedChanged(null, checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener){
        this.checkedChangeListener = checkedChangeListener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {

    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
