/*
 * Formats any text it is given as a price through LMBPriceDisplay, with overloads that take the
 * amount from an article, a document, a document line or an article under a tariff. The showDevise
 * field, set by several overloads, decides whether the overridden setText(CharSequence,
 * BufferType) adds the currency. Overloads that go through setText(String) therefore use the
 * current showDevise, while those that call super.setText format the text themselves and skip that
 * override. onDraw shrinks the text once when it is wider than the view.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBPromo;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;

public class PriceTextView extends AppCompatTextView {

    private boolean showDevise = true;

    private String customAttr;

    public PriceTextView(Context context) {
        this(context, null);
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.textViewTypeFace);
    }

    private int textSize;

    public PriceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setText(LMBPriceDisplay.getDisplayablePriceFrom(getText().toString()));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypeFaceTextView, defStyle, R.style.TextViewDefault);
        // customAttr holds the typeFaceAttr string, read with TextViewDefault as the fallback
        // style.
        customAttr = a.getString(R.styleable.TypeFaceTextView_typeFaceAttr);

        TypedArray arr = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize});
        // -1 when android:textSize is absent; onDraw then leaves the size alone until a shrink
        // replaces it.
        textSize = arr.getDimensionPixelSize(0, -1);
        a.recycle();
        arr.recycle();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every text set through the standard TextView path, including setText(String), is
        // reformatted here with the current showDevise. The text must not be null, because
        // toString is called on it.
        super.setText(LMBPriceDisplay.getDisplayablePriceFrom(text.toString(), showDevise), type);
    }

    /**
     * The showDevise parameter shadows the field and does not change it. When it is false, the
     * text is shown exactly as given, with no price formatting.
     */
    public void setText(String textToAdd, boolean showDevise) {
        if (showDevise) {
            super.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(textToAdd), BufferType.NORMAL);
        } else {
            super.setText(textToAdd, BufferType.NORMAL);
        }
    }

    public void setText(LMBArticle article, LMBPromo promo) {
        // Uses the stored showDevise and a quantity of 1.
        setText(article, showDevise, false, 1, promo);
    }

    public void setText(LMBArticle article) {
        setText(article, true, false);
    }

    public void setText(LMBArticle article, boolean showDevise, boolean isLineTarif) {
        setText(article, showDevise, isLineTarif, 1);
    }

    public void setText(LMBArticle article, boolean showDevise) {
        setText(article, showDevise, false, 1);
    }

    /**
     * Set after the first draw, so the shrink below runs on the first onDraw only; later texts
     * that are wider are not shrunk again.
     */
    private boolean calculated = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // On every draw, a positive stored pixel size is reapplied, which overrides any size set
        // elsewhere with setTextSize.
        if (textSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        final int myWidth = getMeasuredWidth();
        final float textWidth = getPaint().measureText(getText().toString());
        // Shrink the text once so that it fits the measured width
        if (!calculated && textWidth > myWidth) {
            // A 300 px width and 12 characters give 25, stored and applied as px.
            final float x = (float) myWidth / getText().toString().length();
            textSize = (int) x;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The view is measured again because the new size changes the text's width.
            requestLayout();
        }
        calculated = true;
    }

    public void setText(LMBArticle article, boolean showDevise, boolean isLineTarif, float qte, LMBPromo promo) {
        // Only showDevise is kept. isLineTarif, qte and promo do not change the text, which is the
        // article's current price formatted directly, bypassing the override.
        this.showDevise = showDevise;
        super.setText(LMBPriceDisplay.getDisplayablePrice(article.getCurrentPrice()), BufferType.NORMAL);
    }

    public void setText(LMBArticle article, boolean showDevise, boolean isLineTarif, float qte) {
        setText(article, showDevise, isLineTarif, qte, null);
    }

    public void setText(LMDocument doc) {
        setText(doc, true);
    }

    public void setText(LMDocument doc, boolean showDevise) {
        if (doc == null) return;
        // The global calculation mode chooses the tax-inclusive total when it is TTC and the
        // tax-exclusive total otherwise.
        BigDecimal price = LMDocument.MODE_CALCUL.getCurrent().equals(LMDocument.MODE_CALCUL.TTC) ? doc.getMontantTTC() : doc.getMontantHT();
        this.showDevise = showDevise;
        // Going through setText(String) routes the plain amount through the override, so the
        // showDevise just stored is applied.
        setText(price.toPlainString());
    }

    public void setText(LMBDocLineStandard line, boolean useIdentifier) {
        setText(line, true, useIdentifier);
    }

    public void setText(LMBDocLineStandard line, boolean showDevise, boolean useIdentifier) {
        this.showDevise = showDevise;
        BigDecimal price = LMDocument.MODE_CALCUL.getCurrent() == LMDocument.MODE_CALCUL.TTC ? line.getPuTtc() : line.getPuHt();

        // With useIdentifier, the plain amount goes through the override. Otherwise, the amount is
        // shown with the line's own number of decimals and always with the currency, whatever
        // showDevise is.
        if (useIdentifier) {
            setText(price.toPlainString());
        } else {
            super.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(LMBNumberDisplay.getDisplayableNumber(price, line.getPriceNbDecimales())), BufferType.NORMAL);
        }
    }

    public void setPriceArticle(LMBArticle article) {
        // Uses the tariff currently held by DocHolder.
        setPriceArticle(article, DocHolder.getInstance().getCurrentIdTarif());
    }

    public void setPriceArticle(LMBArticle article, long idTarif) {
        // Shows the article's price for that tariff with the article's number of decimals and the
        // symbol of the currency held by DeviseHolder.
        super.setText(
                LMBPriceDisplay.getDisplayablePriceWithSymboleDevise(
                        article.getCurrentPrice(idTarif),
                        article.getPriceNbDecimales(),
                        true,
                        DeviseHolder.getInstance().getCurrentDevise()
                ), BufferType.NORMAL);
    }
}
