/*
 * Binds one text line of the ticket preview. Each bind first resets the typeface, text size and
 * underline, which an earlier bind of this recycled view may have changed. It then applies the
 * alignment and walks the style list in order, so later styles override earlier ones, and finally
 * sets the text. Tab mode, read from CommonsCore, changes how left-aligned text is placed and
 * which base size is used.
 */
package fr.zalritia.commons.graphics.view.ticketPreview;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.DisplayUtils;

class WrapperPreviewLineVH extends RecyclerView.ViewHolder implements WrapperTicketPreviewAdapter.WrapperPreviewInterface<ItemLineDH>{

    TextView textView;
    /**
     * The text size from the inflated layout, in pixels, captured once so that it can be restored
     * on each bind outside tab mode.
     */
    private final float layoutTextSize;

    public WrapperPreviewLineVH(View itemView) {
        super(itemView);
        textView = (TextView) itemView;
        layoutTextSize = textView.getTextSize();
    }

    @Override
    public void setItem(ItemLineDH dataHolder) {
        // Resetting to a plain monospace typeface clears any BOLD applied on an earlier bind.
        textView.setTypeface(Typeface.MONOSPACE);

        if(dataHolder.align == JsonWrapperReader.TextAlign.LEFT){
            // In tab mode a left-aligned line gets a width of exactly getLineLenght ems, and its
            // text is centred inside that width.
            if(CommonsCore.isTabMode()){
                textView.setMinEms(dataHolder.printerReader.getLineLenght());
                textView.setMaxEms(dataHolder.printerReader.getLineLenght());
                textView.setGravity(Gravity.CENTER);
            }else{
                textView.setGravity(Gravity.START);
            }

        }else if(dataHolder.align == JsonWrapperReader.TextAlign.CENTER){
            textView.setGravity(Gravity.CENTER);
        }else{
            textView.setGravity(Gravity.END);
        }

        // The text size is set only in tab mode; otherwise the layout's size is restored unless a TAILLE
        // style applies.
        if(CommonsCore.isTabMode()) {
            // setTextSize with a single argument uses scaled pixels, while the else branch
            // restores the pixel value captured from the layout.
            textView.setTextSize(dataHolder.defaultTextSize);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutTextSize);
        }
        // Clears an underline left from an earlier bind before the styles are applied.
        textView.setPaintFlags(textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        for(JsonWrapper.TextStyle textStyle : dataHolder.styles){
            switch (textStyle){
                case UNDERLINE:
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    break;
                case BOLD:
                    textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                    break;
                case TAILLE2:
                    // The base size is multiplied even outside tab mode. For example, a base of 12
                    // gives 24.
                    textView.setTextSize(dataHolder.defaultTextSize * 2);
                    // The string is recalculated for a factor of 2 against the printer line
                    // length. The result replaces str in the data holder itself, so a later bind
                    // of the same holder starts from the changed string.
                    dataHolder.str = DisplayUtils.recalculateSpaceIfNeeded(dataHolder.str, dataHolder.printerReader.getLineLenght(), 2);
                    break;
                case TAILLE3:
                    textView.setTextSize(dataHolder.defaultTextSize * 3);
                    dataHolder.str = DisplayUtils.recalculateSpaceIfNeeded(dataHolder.str, dataHolder.printerReader.getLineLenght(), 3);
                    break;
                case TAILLE4:
                    textView.setTextSize(dataHolder.defaultTextSize * 4);
                    dataHolder.str = DisplayUtils.recalculateSpaceIfNeeded(dataHolder.str, dataHolder.printerReader.getLineLenght(), 4);
                    break;
                case NONE:
                    // NONE keeps the current size but still passes the string through the same
                    // recalculation, with a factor of 1.
                    dataHolder.str = DisplayUtils.recalculateSpaceIfNeeded(dataHolder.str, dataHolder.printerReader.getLineLenght(), 1);
                    break;
            }
        }

        textView.setText(dataHolder.str);

    }
}
