/*
 * Turns JSON arrays of print instructions into calls on a PrinterReader, dispatching each
 * instruction object on its "fonction" field to text, dash-line, image, jump, feed, cut or end
 * handling. Text instructions are laid out as fixed-width strings sized from the reader's line
 * length, the column ratio and the text style, then sent as plain text or rendered into a bitmap.
 * A queue of wrappers is printed by chaining callbacks: each wrapper's "End" instruction starts
 * reading the next wrapper, and the caller's callback runs once the list is empty. Everything runs
 * synchronously inside the first decode call, between instanciateForPrint and endForPrint.
 */
package fr.zalritia.core.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Layout;
import android.util.Base64;

import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.ticket_modele.LogoTicketWrapperBloc;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapperQueue;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Méthode utilisée pour décoder un Json et imprimer à l'aide d'un PrinterReader
 */

public class JsonWrapperReader {

    /**
     * Callback fired by decode when it meets an "End" instruction; readList uses it to move on to
     * the next wrapper.
     */
    public interface OnReadEnded{
        void onTheEnd();
    }

    private JSONArray array;
    private PrinterReader reader;
    private boolean isStyleDisplayable = false;
    private OnReadEnded onReadEnded;

    /**
     * Padding character used by formatLine and as the word separator looked for in
     * formatLargeLines.
     */
    private static final String space = " ";

    public static void decodeWrapper(LMBWrapperQueue queue, PrinterReader reader, boolean isStyleDisplayable, OnReadEnded onReadEnded){
        // Works on a new list so that the removals done by readList leave the queue's own list
        // unchanged.
        List<LMBWrapper> queueToPrint = new ArrayList<>(queue.getQueue());
        reader.instanciateForPrint();
        readList(queueToPrint, reader, isStyleDisplayable, onReadEnded);
        // The callbacks are called inline, so by the time readList returns, every wrapper reached
        // through "End" instructions has already been decoded.
        reader.endForPrint();
    }

    /**
     * Takes the head of the list, decodes it and passes a continuation that recurses on the rest.
     * The next wrapper is read only when the current array contains an "End" instruction; an empty
     * list calls finishReading immediately. Any instructions placed after "End" in an array run
     * only after the rest of the queue has been printed, because the loop in decode resumes once
     * the callback returns.
     */
    private static void readList(final List<LMBWrapper> queueToPrint, final PrinterReader reader, final boolean isStyleDisplayable, final OnReadEnded finishReading) {
        Log_Dev.printers.d(JsonWrapperReader.class, "readList", "size : " + queueToPrint.size());
        if(queueToPrint.isEmpty()){
            finishReading.onTheEnd();
        } else {
            LMBWrapper wrapper = queueToPrint.remove(0);
            // Only LMBAbstractPrinter readers expose this log, so other readers print without it.
            if(reader instanceof LMBAbstractPrinter) ((LMBAbstractPrinter) reader).log("print wrapper type: " + wrapper.getTypeObjet() + ", id: " + wrapper.getIdObjet());
            JsonWrapperReader.decodeWrapper(wrapper.getJsonWrapper(), reader, isStyleDisplayable,
                new OnReadEnded(){
                    @Override
                    public void onTheEnd() {
                        readList(queueToPrint, reader, isStyleDisplayable, finishReading);
                    }
                }
            );
        }
    }

    public static void decodeWrapper(JsonWrapper wrapper, PrinterReader reader, boolean isStyleDisplayable, OnReadEnded onReadEnded){
        decodeWrapper(wrapper.getArray(), reader, isStyleDisplayable, onReadEnded);
    }

    public static void decodeWrapper(JSONArray array, PrinterReader reader, boolean isStyleDisplayable, OnReadEnded onReadEnded){
        JsonWrapperReader o = new JsonWrapperReader(array, reader, isStyleDisplayable, onReadEnded);
        o.decode();
    }

    private JsonWrapperReader(JSONArray array, PrinterReader reader, boolean isStyleDisplayable, OnReadEnded onReadEnded){
        this.array = array;
        this.reader = reader;
        this.isStyleDisplayable = isStyleDisplayable;
        this.onReadEnded = onReadEnded;
    }

    /**
     * Walks the array in order. A JSONException in one object is logged and only that object is
     * skipped; unknown "fonction" values are ignored.
     */
    private void decode(){
        Log_Dev.printers.d(JsonWrapperReader.class, "decode");
        for(int i = 0; i < array.length(); i++) {
            try {
                JSONObject currentObject = array.getJSONObject(i);
                String functionName = GetterUtil.getString(currentObject, "fonction");
                switch (functionName) {
                    case "TextLine":
                        JSONArray params = currentObject.getJSONArray("params");
                        JsonWrapper.PrintModes printMode = JsonWrapper.PrintModes.valueOf(GetterUtil.getString(currentObject, "print_mode"));
                        decodeTextLine(params, printMode, JsonWrapper.TextStyle.getListStylesFromJSON(currentObject));
                        break;
                    case "DashLine":
                        addDashLines();
                        break;
                    case "Img":
                        JSONArray parameters = currentObject.getJSONArray("params");
                        JSONObject imgParams = parameters.getJSONObject(0);
                        decodeImg(imgParams);
                        break;
                    case "Jump":
                        // Jump and FeedLine reuse the Img variables and, like Img, read only the
                        // first object of "params".
                        parameters = currentObject.getJSONArray("params");
                        imgParams = parameters.getJSONObject(0);
                        decodeJump(imgParams);
                        break;
                    case "FeedLine":
                        parameters = currentObject.getJSONArray("params");
                        imgParams = parameters.getJSONObject(0);
                        decodeFeedLines(imgParams);
                        break;
                    case "End":
                        onReadEnded.onTheEnd();
                        break;
                    case "cut":
                        // Feeds the reader's bottom space first so that the last printed lines
                        // clear the cutter.
                        reader.jump(reader.getBottomSpace());
                        reader.addCut();
                        break;
                }
            } catch (JSONException e) {
                Log_Dev.ticket.w(JsonWrapperReader.class, "decode", "Erreur de lecture du json " + e.getMessage());
                e.printStackTrace();
            }
        }

    }


    /**
     * A single column may wrap over several lines; several columns are merged into one row (plus
     * an optional second row) by writeLines.
     */
    private void decodeTextLine(JSONArray currentArray, JsonWrapper.PrintModes printMode, List<JsonWrapper.TextStyle> listStyle) {
        if (currentArray.length() == 1) {
            try {
                ColLine cLine = ColLine.fromJson(currentArray.getJSONObject(0));
                // Bitmap modes get the raw text, since the bitmap renderer does its own layout and
                // alignment within its width.
                if (printMode == JsonWrapper.PrintModes.MODE_BTP || printMode == JsonWrapper.PrintModes.MODE_BLACK){
                    printLine(cLine.text, cLine.align, printMode, listStyle);
                } else {
                    List<String> lines = formatLine(cLine, printMode, listStyle);
                    // Non-truncable text keeps only the first entry, which formatLargeLines has
                    // hard-cut to the column width.
                    if (cLine.truncable) {
                        for (String line : lines) {
                            printLine(line, cLine.align, printMode, listStyle);
                        }
                    } else {
                        printLine(lines.get(0), cLine.align, printMode, listStyle);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else {
            List<ColLine> cLines = new ArrayList<>();
            for(int lineNumber = 0; lineNumber < currentArray.length(); lineNumber++) {
                try {
                    ColLine cLine = ColLine.fromJson(currentArray.getJSONObject(lineNumber));
                    cLines.add(cLine);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            writeLines(cLines, printMode, listStyle);
        }
    }

    /**
     * Builds one row from the first line of each column and a second row from each column's second
     * wrapped line, clipped to that column's main width; columns without a second line contribute
     * spaces so the columns stay aligned. Wrapped lines past the second are not printed. Both rows
     * are sent with CENTER alignment whatever each column's own alignment is.
     */
    private void writeLines(List<ColLine> lines, JsonWrapper.PrintModes printMode, List<JsonWrapper.TextStyle> listStyle){

        String fullLine = "";
        StringBuilder secondaryLine = new StringBuilder();
        TextAlign align = TextAlign.CENTER;
        boolean hasSecondLine = false;

        for(int i = 0 ; i < lines.size() ; i++){
            ColLine cLine = lines.get(i);
            List<String> wrappedLine = formatLine(cLine,i,lines.size(), fullLine, printMode, listStyle);
            // An empty result comes from the IndexOutOfBoundsException path in formatLine, for
            // example when earlier columns already fill the line; that column is left out.
            if(wrappedLine.isEmpty()){
                continue;
            }
            String secondLine;
            String mainLine = wrappedLine.get(0);
            fullLine += mainLine;
            if(wrappedLine.size() > 1){
                secondLine = wrappedLine.get(1);

                if(secondLine.length() > mainLine.length()){
                    secondLine = secondLine.substring(0, mainLine.length());
                }
                secondaryLine.append(secondLine);
                hasSecondLine = true;
            } else {
                secondLine = getEmptyString(mainLine.length());
                secondaryLine.append(secondLine);
            }
        }

        printLine(fullLine, align, printMode, listStyle);
        if(hasSecondLine){
            printLine(secondaryLine.toString(), align, printMode, listStyle);
        }
    }

    private String getEmptyString(int length) {
        StringBuilder res = new StringBuilder();
        while(res.length()<length){
            res.append(" ");
        }
        return res.toString();
    }

    /**
     * The divider scales the line length for the larger TAILLE styles; printMode does not change
     * the result.
     */
    private static BigDecimal getLineLenght(PrinterReader reader, int divider, JsonWrapper.PrintModes printMode) {
        return GetterUtil.getBigDecimal(reader.getLineLenght()/divider);
    }

    private static BigDecimal getLineLenght(PrinterReader reader, JsonWrapper.PrintModes printMode) {
        return getLineLenght(reader, 1, printMode);
    }

    private List<String> formatLine(ColLine cLine, JsonWrapper.PrintModes printMode, List<JsonWrapper.TextStyle> listStyle){
        return formatLine(cLine, 1,1,"", printMode, listStyle);
    }

    /**
     * Width of a column = line length / style divider × ratio percent, rounded half up. Example:
     * line length 48, TAILLE2, ratio 50 → 24 × 0.5 = 12; line length 32, no style, ratio 33 →
     * 10.56 → 11. The style divider applies only when isStyleDisplayable is set.
     */
    private List<String> formatLine(ColLine cLine, int i, int size, String fullLine, JsonWrapper.PrintModes printMode, List<JsonWrapper.TextStyle> listStyle){
        int currentSize;

        // Dans le cas où on aurait d'autres propriétés au style Texte, faudra faire des ifs imbriqués.
        if (isStyleDisplayable) {
            if (listStyle.contains(JsonWrapper.TextStyle.TAILLE2)) {
                currentSize = getLineLenght(reader,2, printMode).multiply(new BigDecimal(cLine.ratio/100f)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            } else if (listStyle.contains(JsonWrapper.TextStyle.TAILLE3)) {
                currentSize = getLineLenght(reader,3, printMode).multiply(new BigDecimal(cLine.ratio/100f)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            } else if (listStyle.contains(JsonWrapper.TextStyle.TAILLE4)) {
                currentSize = getLineLenght(reader,4, printMode).multiply(new BigDecimal(cLine.ratio/100f)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            } else {
                currentSize = getLineLenght(reader, printMode).multiply(new BigDecimal(cLine.ratio/100f)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
        } else {
            currentSize = getLineLenght(reader, printMode).multiply(new BigDecimal(cLine.ratio/100f)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }

        // The last column ignores its ratio and takes what remains of the line after the text
        // already built, capped at 40. Example: length 48 with 30 characters already in fullLine →
        // min(40, 18) = 18.
        if(i + 1 == size){
            int divider = 1;
            if (isStyleDisplayable) {
                if (listStyle.contains(JsonWrapper.TextStyle.TAILLE2)) divider = 2;
                else if (listStyle.contains(JsonWrapper.TextStyle.TAILLE3)) divider = 3;
                else if (listStyle.contains(JsonWrapper.TextStyle.TAILLE4)) divider = 4;
            }
            currentSize = Math.min(40, (int) getLineLenght(reader, divider, printMode).floatValue() - fullLine.length());
        }

        final int finalSize = currentSize;
        String text = cLine.text;

        // If the width is negative, substring throws a StringIndexOutOfBoundsException, which this
        // catch turns into an empty list.
        if(text.length() > finalSize){
            try {
                return formatLargeLines(text, finalSize, cLine.truncable, cLine.align);
            } catch (IndexOutOfBoundsException ex){
                return new ArrayList<>();
            }
        }

        List<String> toReturn = new ArrayList<>();
        toReturn.add(formatLine(text, finalSize, cLine.align));
        return toReturn;
    }

    /**
     * Word-wraps recursively. When the first maxSize characters contain a space, the cut moves
     * back to the last whitespace and the line is padded to maxSize. Example: "hello world foo"
     * with maxSize 8 → "hello   ", "world   ", then "foo" padded according to the alignment. The
     * remainder is always wrapped as truncable; non-truncable text is hard-cut to maxSize.
     */
    private List<String> formatLargeLines(String text, int maxSize, boolean truncable, TextAlign align){
        List<String> toReturn = new ArrayList<>();
        String line;

        if(truncable && text.length() > maxSize){
            line = text.substring(0, maxSize);
            int indexOfNext = maxSize;
            if(line.contains(space)){
                // When the character just past the cut is whitespace the cut is exact, and that
                // whitespace is skipped so the next line does not start with it.
                if(Character.isWhitespace(text.charAt(maxSize))){
                    indexOfNext = maxSize + 1;
                } else {
                    // The scan stops before index 0, so if no whitespace is found the line stays
                    // hard-cut at maxSize.
                    for(int j = maxSize - 1 ; j > 0 ; j--){
                        if(Character.isWhitespace(text.charAt(j))){
                            line = String.format("%-" + maxSize + "s",text.substring(0,j));
                            indexOfNext = j+1;
                            break;
                        }
                    }
                }
            }

            toReturn.add(line);
            toReturn.addAll(formatLargeLines(text.substring(indexOfNext), maxSize, true, align));
        } else {
            if(text.length() > maxSize ){
                line = text.substring(0, maxSize);
            } else {
                line = formatLine(text, maxSize, align);
            }
            toReturn.add(line);
        }

        return toReturn;
    }

    /**
     * Pads up to maxSize: LEFT appends spaces, RIGHT prepends them, CENTER returns the text
     * unchanged. Text already at or above maxSize is never shortened here.
     */
    private String formatLine(String text, int maxSize, TextAlign align){
        while(text.length() < maxSize){
            if(align == TextAlign.LEFT){
                text+=space;
            } else if(align == TextAlign.RIGHT){
                text = space + text;
            } else {
                break;
            }
        }
        return text;
    }

    /**
     * Builds at least one dash and otherwise exactly the reader's line length, printed as plain
     * text without any style.
     */
    private void addDashLines(){
        String dashLine = "-";
        while(dashLine.length() < reader.getLineLenght()) {
            dashLine+="-";
        }
        printLine(dashLine, TextAlign.CENTER, JsonWrapper.PrintModes.MODE_TEXT, new ArrayList<JsonWrapper.TextStyle>());
    }

    /**
     * Falls back to a 400 width and a 16 text size when the reader reports zero or less. The
     * reader's alignment is forced to CENTER while the requested alignment is mapped to a
     * Layout.Alignment for bitmap rendering.
     */
    private void printLine(String text, TextAlign align, JsonWrapper.PrintModes printMode, List<JsonWrapper.TextStyle> listStyle){
        int readerWidth = reader.getReaderTitleWidth() > 0 ? reader.getReaderTitleWidth() : 400;
        int readerSize = reader.getReaderTitleTextSize() > 0 ? reader.getReaderTitleTextSize() : 16; //TODO Pourquoi 16 ?
        reader.setAlignement(TextAlign.CENTER); //TODO Pourquoi center et pas un paramètre dans le json ?

        Layout.Alignment alignmentWorkaround;
        if(align == TextAlign.CENTER) alignmentWorkaround = Layout.Alignment.ALIGN_CENTER;
        else if (align == TextAlign.LEFT) alignmentWorkaround = Layout.Alignment.ALIGN_NORMAL;
        else alignmentWorkaround = Layout.Alignment.ALIGN_OPPOSITE;

        switch (printMode) {
            case MODE_BTP:
                printBitmap(DisplayUtils.createBitmapFromText(text, readerSize, readerWidth, Color.WHITE, Color.BLACK, 1, alignmentWorkaround, listStyle));
                break;
            case MODE_TEXT:
                reader.printLine(text, align, listStyle);
                break;
            case MODE_BLACK:
                // Same rendering as MODE_BTP, with the two colors swapped.
                printBitmap(DisplayUtils.createBitmapFromText(text, readerSize, readerWidth, Color.BLACK, Color.WHITE, 1, alignmentWorkaround, listStyle));
                break;
            case MODE_BARRE:
                // Same call as MODE_BTP plus a trailing true flag passed to the renderer.
                printBitmap(DisplayUtils.createBitmapFromText(text, readerSize, readerWidth, Color.WHITE, Color.BLACK, 1, alignmentWorkaround, listStyle, true));
                break;
        }

    }

    /**
     * String.matches with a plain word is a whole-string comparison. Signature and bitmap both
     * carry base64 image data in "text". Unknown types only change the alignment.
     */
    private void decodeImg(JSONObject currentObject) {
        String typeDeFichier = GetterUtil.getString(currentObject, "type");
        reader.setAlignement(TextAlign.CENTER); // Pourquoi center ? todo
        if(typeDeFichier.matches("barCode")){
            reader.addBarcode(GetterUtil.getString(currentObject, "text"));
        } else if(typeDeFichier.matches("logo")){
            printLogo();
        } else if(typeDeFichier.matches("signature")){
            printBitmap(GetterUtil.getString(currentObject, "text"));
        } else if(typeDeFichier.matches("bitmap")){
            printBitmap(GetterUtil.getString(currentObject, "text"));
        } else if(typeDeFichier.matches("special")){
            printBitmap(LogoTicketWrapperBloc.getBitmap(currentObject));
        }

    }

    private void printLogo(){
        Bitmap logo = RoverCashProfiles.getCompanyLogo();
        // Without a company logo, two blank lines are fed in its place.
        if(logo == null){
            reader.jump(2);
        } else {
            reader.printBitmap(logo);
        }
    }

    private void printBitmap(String bitmapBase64 ){
        byte[] decodedString = Base64.decode(bitmapBase64, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image; such images are
        // skipped without a log.
        Bitmap imgBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        if(imgBitmap != null) {
            reader.printBitmap(imgBitmap);
        }
    }

    private void printBitmap(Bitmap bitmap) {
        // A null bitmap (for example from LogoTicketWrapperBloc.getBitmap) is logged and nothing
        // is printed.
        if(bitmap != null) reader.printBitmap(bitmap);
        else Log_Dev.printers.d(getClass(), "printBitmap", "La Bitmap est null");
    }

    private void decodeJump(JSONObject currentObject) {
        // Line count comes from "nbLine" and is passed to the reader's jump unchanged.
        int nbLignes = GetterUtil.getInt( currentObject, "nbLine");
        reader.jump(nbLignes);
    }

    @Deprecated
    private void decodeFeedLines( JSONObject currentObject) {
        int nbLignes = GetterUtil.getInt(currentObject, "nbLine");
        reader.jump(nbLignes);
    }

    public enum TextAlign{
        RIGHT,
        CENTER,
        LEFT
    }

    public enum Special{
        DUPLICATA_TITLE,
        DUPLICATA_SIGNATURE,
        DUPLICATA_CODEBARRE;

        /**
         * Returns null instead of throwing for a null or unknown name, since any exception from
         * valueOf is caught.
         */
        public static Special get(String _in){
            Special res;
            try{
                res = Special.valueOf(_in);
            } catch (Exception ex){
                res = null;
            }
            return res;
        }
    }
}
