/*
 * Turns display actions into one PNG image for a Sunmi customer screen and leaves the sending to
 * subclasses. generateFileToSend picks a builder from the DisplayAction subtype. Most builders
 * join a label and a formatted price on two lines. Every path ends in createTextImage, which
 * renders the text with the constructor's text size, width and line spacing. It writes the result
 * to one fixed file in the app's external folder.
 */
package fr.zalritia.core.printer.displayer.sunmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.printer.displayer.DisplayAction;
import fr.zalritia.core.printer.displayer.LMBDisplayer;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.DisplayUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

public abstract class LMBSunmiDisplayer extends LMBDisplayer {

    /**
     * Rendering settings handed unchanged to BitmapUtils.createBitmapFromText for every image.
     */
    private int textSize;
    private int maxWidth;
    private int spaceMulti;

    public LMBSunmiDisplayer(int lineLenght, int textSize, int maxWidth, int spaceMulti) {
        super(lineLenght);
        this.textSize = textSize;
        this.maxWidth = maxWidth;
        this.spaceMulti = spaceMulti;
    }

    /**
     * Checks the subtypes in a fixed order; a null or unmatched action is logged with its class
     * name and yields null, so callers must cope with a null file.
     */
    protected File generateFileToSend(DisplayAction action) {
        if(action instanceof DisplayAction.DisplayActionDocument){
            return generateDocFile(((DisplayAction.DisplayActionDocument) action).document);
        }else if(action instanceof DisplayAction.DisplayActionText){
            return createTextImage(((DisplayAction.DisplayActionText) action).text);
        }else if(action instanceof DisplayAction.DisplayActionArticle){
            return generateArticleFile(((DisplayAction.DisplayActionArticle) action).article);
        }else if(action instanceof DisplayAction.DisplayActionReglementAdded){
            return generatePaymentFile(((DisplayAction.DisplayActionReglementAdded) action).reglement);
        }else if(action instanceof DisplayAction.DisplayActionReglementShow){
            // Shows only the payment mode's label, with no amount.
            return createTextImage(((DisplayAction.DisplayActionReglementShow) action).reglementMode.getLibelle());
        }else if(action instanceof DisplayAction.DisplayActionDocLine){
            return generateDocLinefile(((DisplayAction.DisplayActionDocLine) action).docLine);
        }else if (action instanceof DisplayAction.DisplayActionArticleAndQte){
            return generateArticleAndQteFile(((DisplayAction.DisplayActionArticleAndQte) action).article, ((DisplayAction.DisplayActionArticleAndQte) action).qte);
        }else if (action instanceof DisplayAction.DisplayActionDefaultMessage){
            return createTextImage(((DisplayAction.DisplayActionDefaultMessage) action).text);
        }
        Log_Dev.printers.e(LMBSunmiDisplayer.class, "generateFileToSend", action == null ? "action null" : action.getClass().getSimpleName());
        return null;
    }

    protected File generateArticleFile(LMBArticle article){
        return createTextImage(getOnTwoLines(article.getLibelle(), LMBPriceDisplay.getDisplayablePriceWithDevise(article.getCurrentPrice())));
    }
    protected File generateArticleAndQteFile(LMBArticle article, float qte){
        // Price is the current unit price times qte, and the float prints as Java formats it. So
        // qte 2 at 1.50 gives a label starting "2.0x ", above the formatted price of 3.00.
        return createTextImage(getOnTwoLines(qte+"x "+article.getLibelle(), LMBPriceDisplay.getDisplayablePriceWithDevise(article.getCurrentPrice().multiply(new BigDecimal(qte)))));
    }
    protected File generateDocFile(LMDocument document){
        Reglements reglements = document.getReglements();
        // Amount still to pay on the document; its sign feeds the label choice below.
        BigDecimal toPay = reglements.getToPayValue();
        // The label depends on whether no payment exists yet, whether the document is paid,
        // whether the remainder is positive and whether it is a return. The amount is shown as an
        // absolute value, so only the label carries the direction.
        String montant = getOnTwoLines(DocumentUtils.getEncaissementLabel(CommonsCore.getContext(), reglements.getList().isEmpty(), document.isPaid(), Reglements.isPositive(toPay), document.isRetour()),
                LMBPriceDisplay.getDisplayablePriceWithDevise(Reglements.absolute(toPay)));
        return createTextImage(montant);
    }
    private File generatePaymentFile(Reglement reglement){
        return createTextImage(getOnTwoLines(reglement.getLibelle(), LMBPriceDisplay.getDisplayablePriceWithDevise(reglement.getAmount())));
    }
    /**
     * The price line is the unit price including tax times the exact quantity; 2.5 at 4.00 gives
     * 10.00 before formatting.
     */
    private File generateDocLinefile(LMBDocLineStandard lineStandard){
        // Quantity label shows the full quantity (2.5 shows "2.5x"), the same one the price uses.
        return createTextImage(getOnTwoLines(lineStandard.getQuantity().stripTrailingZeros().toPlainString()+"x "+lineStandard.getArticle().getLibelle(), LMBPriceDisplay.getDisplayablePriceWithDevise(lineStandard.getPuTtc().multiply(lineStandard.getQuantity()))));
    }

    /**
     * Label first, price second, split by a newline; neither part is cut to the line length.
     */
    private String getOnTwoLines(String libelle, String price){
        return libelle+"\n"+price;
    }

    /**
     * Wraps the end-of-sale text to lineLenght with DisplayUtils.formatForDisplayer before
     * rendering it.
     */
    private File generateEndingMessageFile(Context context){
        String endingMsg = CommonsCore.getResourceString(context, R.string.vente_ended_no_excalamation);
        return createTextImage(DisplayUtils.formatForDisplayer(endingMsg, this.lineLenght));
    }


    /**
     * Every call writes the same sunmidisplay.png path, so a returned File holds only the latest
     * image and is overwritten by the next call.
     */
    private File createTextImage(String centeredText) {
        File f = new File(AppFileStorage.getAppExternalFolderPath() + File.separator + "sunmidisplay.png");
        // Removes the previous image before the new one is written.
        if (f.exists())
            f.delete();
        Bitmap bitmap = BitmapUtils.createBitmapFromText(centeredText, Typeface.DEFAULT, textSize, maxWidth, 0, Color.WHITE, spaceMulti, false);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(f);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            // Write errors are only printed; the File is returned anyway and may be missing or
            // incomplete.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }
}
