/*
 * A configurable checkbox row. The constructor inflates an overridable layout and reads the label,
 * a background and a check colour from XML; it can also host an extra view that expands and
 * collapses with each tap. Taps arrive through a touch listener, or after
 * setEventOnlyOnCheckBoxAndText through a click on the text box. Both paths end in onClickEvent,
 * which toggles the state, fires the click listener and animates the extra view. setChecked
 * updates the state and visuals and then notifies, while setCheckWithNoListener skips the
 * notification. getResCheckedBox, getResCheck and canUncheck are hooks a subclass can override.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.utils.OnTouchClickListener;

public class CustomCheckbox extends LinearLayoutCompat implements Checkable {
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private boolean checked = false;

    private ImageView button;
    private TextView text;
    private View viewExpendable;
    private ViewGroup layoutExpendable;
    private boolean isExpanded = false;

    /**
     * The check-mark drawable shown when checked, taken from the overridable hook when the object
     * is created.
     */
    private int resCheck = getResCheck();
    /**
     * The tint applied to the check mark when checked; the value -2 turns tinting off.
     */
    private int checkedColorRes;

    /**
     * -1 means the button keeps its current background when it becomes checked.
     */
    private int resCheckedBackground = -1;
    private int resUncheckBackground = R.drawable.dr_contour_solid_black;

    private OnClickListener onClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Both listeners lead to onClickEvent. The touch one is installed by default; the click one is
     * used only by setEventOnlyOnCheckBoxAndText.
     */
    private OnTouchListener onTouchListener = new OnTouchClickListener(this::onClickEvent);
    private OnClickListener onClickListener = this::onClickEvent;

    public CustomCheckbox(Context context) {
        this(context, null);
    }

    public CustomCheckbox(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public CustomCheckbox(Context context, AttributeSet attrs, View viewExpendable) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getResCheckedBox(), this, true);
        button = (ImageView) findViewById(R.id.button);
        text = (TextView) findViewById(R.id.text);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.textColor});
        String textStr = a.getString(0);

        TypedArray customTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckbox, 0, 0);
        // -1 when the attribute is absent, which the check below uses to keep the layout's own
        // background.
        int resourceId = customTypedArray.getResourceId(R.styleable.CustomCheckbox_backgroundCheckBox, -1);
        int defaultColor = ContextCompat.getColor(context, RCCommons.getColor());
        // Read as a raw integer colour, falling back to the colour resolved from
        // RCCommons.getColor().
        int checkedColor = customTypedArray.getInteger(R.styleable.CustomCheckbox_check_color, defaultColor);
        checkedColorRes = checkedColor;
        if (resourceId > -1) {
            button.setBackgroundResource(resourceId);
        }

        a.recycle();
        customTypedArray.recycle();

        if (textStr != null) {
            text.setText(textStr.toString());
        }

        // The supplied view becomes the only child of layout_expendable and fills its width.
        // isExpanded starts false, so the first tap passes true to expandOrCollapse.
        if (viewExpendable != null) {
            this.viewExpendable = viewExpendable;
            layoutExpendable = findViewById(R.id.layout_expendable);
            layoutExpendable.removeAllViews();
            layoutExpendable.addView(viewExpendable, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        setOnTouchListener(onTouchListener);
        // Runs the unchecked branch so the button shows the unchecked background; no change
        // listener exists yet.
        setChecked(checked);

    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }


    @Override
    public void setChecked(boolean b) {
        // Visuals and state first, then the listener, which gets null as its button argument.
        setCheckWithNoListener(b);
        if (checkedChangeListener != null)
            checkedChangeListener.onCheckedChanged(null, checked);
    }

    public void setBold() {
        // setTextAppearance(int) exists only from API 23 (M); older devices keep the current
        // style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            text.setTextAppearance(R.style.Bold_black);
        }
    }

    public void setCheckBoxVisibility(int visibility) {
        button.setVisibility(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {

    }

    protected int getResCheckedBox() {
        return R.layout.custom_checkbox;
    }

    protected int getResCheck() {
        return R.drawable.check_large_64;
    }

    public void setCheckedColor(int resId) {
        checkedColorRes = resId;
    }

    public void setResUncheckBackground(int resId) {
        resUncheckBackground = resId;
    }

    public void setResCheckedBackgound(int resId) {
        resCheckedBackground = resId;
    }

    public void setBackgroundCheckBox(int resId) {
        button.setBackgroundResource(resId);
    }

    @Override
    public void setOnClickListener(OnClickListener onClick) {
        this.onClick = onClick;
    }

    /**
     * The state changes and the change listener fires before the click listener, so a click
     * listener reading isChecked sees the new value. Without an expandable view, isExpanded is
     * left untouched.
     */
    private void onClickEvent(View v) {
        setChecked(!checked);
        onClick.onClick(v);
        if (viewExpendable != null) {
            isExpanded = !isExpanded;
            AnimationUtils.expandOrCollapse(layoutExpendable, isExpanded);
        }
    }

    /**
     * Use this for programmatic changes that must not trigger the change listener.
     */
    public void setCheckWithNoListener(boolean checked) {
        this.checked = checked;
        if (checked) {
            button.setImageDrawable(ContextCompat.getDrawable(getContext(), resCheck));
            if (resCheckedBackground != -1) {
                button.setBackground(ContextCompat.getDrawable(getContext(), resCheckedBackground));
            }
            // The tint is applied only when the inflated button is an ImageViewColored and tinting
            // has not been disabled with -2.
            if (button instanceof ImageViewColored && checkedColorRes != -2) {
                ((ImageViewColored) button).setIsAtop(true);
                ((ImageViewColored) button).setColor(checkedColorRes);
            }
        } else {
            // If a subclass returns false, the flag still becomes false but the check mark and
            // background stay as drawn.
            if (canUncheck()) {
                button.setBackground(getResources().getDrawable(resUncheckBackground));
                button.setImageDrawable(null);
            }
        }
    }

    public boolean canUncheck() {
        return true;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    /**
     * Unlike the constructor, this does not add the view to layout_expendable. It only turns on
     * expand and collapse of whatever that layout already holds.
     */
    public void setViewExpendable(View viewExpendable) {
        this.viewExpendable = viewExpendable;
        layoutExpendable = findViewById(R.id.layout_expendable);
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public void setEventOnlyOnCheckBoxAndText() {
        // Removes the whole-row touch handling, so only taps on layout_textBox toggle the box.
        setOnTouchListener(null);
        findViewById(R.id.layout_textBox).setOnClickListener(onClickListener);
    }

    @Override
    public CharSequence getContentDescription() {
        // Appends the state, so a description "accept" reads "accept_true" while checked and
        // "accept_false" otherwise.
        return super.getContentDescription() + "_" + isChecked();
    }
}
