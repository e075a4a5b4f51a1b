/*
 * Text form line with a scanner button to its right, shown only when CameraScanner reports a
 * camera; a click runs the Runnable given to the constructor. initField wraps the field built by
 * the superclass, and the button if present, in a horizontal row. ArticleEdition is a nested
 * subclass returning the same layout and text view ids.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.ScannerBoutonCompoundView;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.scanner.CameraScanner;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.DisplayUtils;

/**
 * Classe produisant un champ de texte avec un bouton scanner à sa droite.
 */
public abstract class CodeBarreFillFieldLine extends TextFillFieldLine{
    /**
     * Run on every scanner button click; the button only exists when a camera is present.
     */
    private final Runnable onClickScanner;
    private ScannerBoutonCompoundView scannerBoutonCompoundView;

    public CodeBarreFillFieldLine(String title, LINE_STYLE lineStyle, Runnable scanClickRunnable, Log_User.Element elementName, Object... params) {
        super(title, lineStyle, elementName, params);
        this.onClickScanner = scanClickRunnable;
    }

    @Override
    protected View initField(LayoutInflater inflater, ViewGroup root) {
        // Without a camera no button is created, and the row holds only the text field.
        if(CameraScanner.hasCamera(root.getContext())) {
            scannerBoutonCompoundView = (ScannerBoutonCompoundView) inflater.inflate(R.layout.field_fill_line_client_data_barrecode_layout, root, false);
            scannerBoutonCompoundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickScanner.run();
                }
            });
        } else {
            scannerBoutonCompoundView = null;
        }
        // The text field is built by the superclass; this method only places it in the row.
        View field = super.initField(inflater, root);

        LinearLayout linearLayout = new LinearLayout(root.getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.removeAllViews();

        // The field and the button both get weight 1. The button's 125 dp width and 20 dp start
        // margin are converted to pixels for the screen density.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.weight = 1;
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) DisplayUtils.convertDpToPixel(125, root.getContext()), LinearLayout.LayoutParams.MATCH_PARENT);
        params2.weight = 1 ;
        params2.setMarginStart((int) DisplayUtils.convertDpToPixel(20, root.getContext()));

        field.setLayoutParams(params1);
        linearLayout.addView(field);

        if(scannerBoutonCompoundView != null){
            scannerBoutonCompoundView.setLayoutParams(params2);
            linearLayout.addView(scannerBoutonCompoundView);
        }
        return linearLayout;
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.field_style_client_data_line;
    }

    @Override
    protected int getTextViewId() {
        return R.id.edit_text;
    }

    /**
     * Uses the same layout and text view ids as the parent class, so it only differs if a subclass
     * overrides them further.
     */
    public static abstract class ArticleEdition extends CodeBarreFillFieldLine {

        public ArticleEdition(String title, LINE_STYLE lineStyle, Runnable scanClickRunnable, Log_User.Element elementName, Object... params) {
            super(title, lineStyle, scanClickRunnable, elementName, params);
        }

        @Override
        protected int getResLayoutId() {
            return R.layout.field_style_client_data_line;
        }

        @Override
        protected int getTextViewId() {
            return R.id.edit_text;
        }
    }

}
