/*
 * Scan button built from an inflated layout that holds a caption and a barcode image. The
 * constructors read three attributes, then inflate the layout: whether the caption shows, which
 * barcode image to use, and the tint color. onFinishInflate hides the caption if asked, picks the
 * drawable by style and tints it. All visual setup happens there, so it reflects the field values
 * at that moment.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;

public class ScannerBoutonCompoundView extends LinearLayoutCompat {

    /**
     * Values of the BarCodeStyle attribute: BARCODE_EDGES selects the bars_code drawable, and any
     * other value selects the barcode drawable.
     */
    private static final int BARCODE_STANDARD = 0;
    private static final int BARCODE_EDGES = 1;

    private Context context;

    private Boolean isDisplayText;

    private int idBarcodeStyle;

    /**
     * A resolved color, not a resource id, applied as an SRC_IN filter on the barcode drawable.
     */
    private int colorId = 0;

    public ScannerBoutonCompoundView(Context context) {
        super(context);
        initComponent(context, null);
    }

    public ScannerBoutonCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public ScannerBoutonCompoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    private void initComponent(Context context, AttributeSet attrs){
        this.context = context;
        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScannerBoutonCompoundView, 0, 0);

            try {

                isDisplayText = ta.getBoolean(R.styleable.ScannerBoutonCompoundView_DisplayText, false);

                // The style is read only when present; otherwise the field keeps 0, which is
                // BARCODE_STANDARD.
                if(ta.hasValue(R.styleable.ScannerBoutonCompoundView_BarCodeStyle)) {
                    idBarcodeStyle = ta.getInt(R.styleable.ScannerBoutonCompoundView_BarCodeStyle, BARCODE_STANDARD);
                }

                // Without the attribute, the tint defaults to the resolved noir color.
                colorId = ta.getInteger(R.styleable.ScannerBoutonCompoundView_BarCodeColor, ContextCompat.getColor(context, R.color.noir));

            } finally {
                ta.recycle();
            }
        }

        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.scanner_button_view, this);
        }
    }

    /**
     * Resolves a color resource into the stored color; onFinishInflate applies the filter from
     * this field.
     */
    public void setColorId(int colorId) {
        this.colorId = ContextCompat.getColor(getContext(),colorId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView textScan = findViewById(R.id.text_scan);
        ImageView imgBarcode = findViewById(R.id.img_barcode);

        // The caption is hidden unless the DisplayText attribute was true.
        if(!isDisplayText){
            textScan.setVisibility(GONE);
        }

        Drawable drawable;
        if(idBarcodeStyle == BARCODE_EDGES){
            drawable = ContextCompat.getDrawable(context , R.drawable.bars_code);
        }else{
            drawable = ContextCompat.getDrawable(context , R.drawable.barcode);
        }
        imgBarcode.setImageDrawable(drawable);

        // The filter is set on the drawable instance the ImageView now holds, so the tint shows
        // even though it comes after setImageDrawable.
        drawable.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
    }

}
