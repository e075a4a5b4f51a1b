/*
 * A TextView that shortens its text on the first draw after a format request. Each line wider than
 * the view is cut and ended with "...", and the text beyond maxLines is replaced by "...".
 * formatText clears needFormat and calls setText, which redraws the view with the shortened text,
 * so formatting happens once per request.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import fr.zalritia.commons.R;

public class MultiLineFormattedTextView extends AppCompatTextView {
    private int maxLines = 3;
    private String endLine = "...";
    private boolean needFormat = true;

    public MultiLineFormattedTextView(Context context) {
        this(context, null);
    }

    public MultiLineFormattedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.textViewTypeFace);
    }

    public MultiLineFormattedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypeFaceTextView, defStyleAttr, R.style.TextViewDefault);
        a.getString(R.styleable.TypeFaceTextView_typeFaceAttr);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(needFormat){
            formatText();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    @Override
    public void setMaxLines(int maxLines) {
        // The limit is stored for formatText only; super is not called, so the TextView's own line
        // limit is unchanged.
        this.maxLines = maxLines;
    }

    public void setText(String text, boolean needFormat) {
        // The flag is set before setText so that the following draw knows whether to format.
        this.needFormat = needFormat;
        setText(text);
    }

    private void formatText(){
        int measuredWidth = getMeasuredWidth();
        String[] strings = getText().toString().split("\n");
        String result = "";
        int i = 0;
        for (String s : strings) {
            if(i == maxLines){
                result += endLine;
                break;
            }
            // Calculate the width of the current line
            float textWidth = getPaint().measureText(s);
            // Check if we need to cut
            if (textWidth > measuredWidth) {
                // Keeps a share of characters in proportion to the width ratio, minus one. A
                // 30-character line measuring 300 px in a 200 px view keeps 30*200/300 - 1 = 19
                // characters, followed by "...".
                s = s.substring(0, (int)((float) (s.length()*measuredWidth)/textWidth)-1) + endLine;
            }
            result += s + "\n";
            i++;
        }
        needFormat = false;
        setText(result);
    }
}
