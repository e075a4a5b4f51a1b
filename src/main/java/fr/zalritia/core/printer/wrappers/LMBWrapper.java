/*
 * Base for printable documents: each subclass fills a JsonWrapper of print orders in
 * initJsonWrapper using the protected add helpers, and getJsonWrapper builds it once, on first
 * use, under a lock. The built wrapper is either exported as JSON, stored through insert, or
 * replayed by JsonWrapperReader.decodeWrapper into one of two in-memory PrinterReader
 * implementations to get a text preview or a bitmap preview. Both previews wait on a
 * LockableObject until the reader signals the end of the decode. The bitmap variant that takes a
 * listener moves that wait to a worker thread and hands the result back on the main looper.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.zxing.BarcodeFormat;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.ticket_modele.IdentiteEntrepriseTicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.RCIdentiteEntrepriseTicketWrapperBloc;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.utils.StringsUtils;
import fr.zalritia.core.utils.Utils;
import fr.zalritia.tpe.utils.LockableObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public abstract class LMBWrapper {

    public enum WrapperType {
        DUMMY, GIE_TICKET, CLIENT_AVOIR, CONTROLE, COUPON, TICKET_SUP, DEVICE, tic, cdc, blc, dev, fac, BON_PREPARATION, ANNULATION_COMMANDE,
        ETIQUETTE_ARTICLE, TICKET_CADEAU, bitmap, string, CaisseControl, recu_paiement, synthese, OPERATION, ADDITION;
    }

    /**
     * Null until initJsonWrapper assigns it; the protected add helpers dereference it, so they may
     * only run inside initJsonWrapper after the subclass has created it.
     */
    protected JsonWrapper jsonWrapper;
    /**
     * Guards the lazy build in getJsonWrapper so two threads cannot both run initJsonWrapper on
     * the same instance.
     */
    private final Object lock = new Object();

    public LMBWrapper(){
    }

    abstract public WrapperType getTypeObjet();
    /**
     * Must assign jsonWrapper; if it leaves the field null, getJsonWrapper returns null and runs
     * the build again on every call.
     */
    abstract public void initJsonWrapper(Context context);

    /**
     * Stores an LMBImpression built from this wrapper; the log line is written only when
     * QueryExecutor returns a positive id.
     */
    public void insert(){
        LMBImpression imp = new LMBImpression(this);
        long idImpression = QueryExecutor.insert(imp);
        if(idImpression>0){
            Log_Dev.printers.i(LMBWrapper.class, "insert", "Impression insérée:"+ imp.getTypeObjet()+",id:"+ imp.getIdObjet());
        }
    }

    /**
     * Uses the configured logo when addLogo reports success, otherwise the launcher icon, then
     * leaves a blank line before the next block.
     */
    protected void addCompanyHeader(Context context) {
        if(!jsonWrapper.addLogo()){
            jsonWrapper.addBitmap(CommonsCore.getResourceBitmap(context, R.drawable.ic_launcher));
        }
        jsonWrapper.jumpLine();
    }

    protected void addInfosEntreprise(Context context) {
        addInfosEntreprise(context, null);
    }

    /**
     * A null source keeps the bloc's own default; the company block also reads the current
     * document from DocHolder.
     */
    protected void addInfosEntreprise(Context context, IdentiteEntrepriseTicketWrapperBloc.Source source) {
        IdentiteEntrepriseTicketWrapperBloc id = new RCIdentiteEntrepriseTicketWrapperBloc();
        if (source != null) {
            id.setSource(source);
        }
        id.manageJSONWrapper(context, jsonWrapper, DocHolder.getInstance().getCurrentDoc(), null);
    }

    protected void addTerminalCaisse(Context context) {
        // One left-aligned line is added only when the register reference is set; the drawer part
        // follows " - " only when the drawer id resolves to a non-blank reference, so with
        // register C1 and no drawer the line holds just the register text.
        String nCaisse = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE);
        String nTiroirCa = TerminalCaisseHolder.getInstance().getTiroirCaisseRefById(getIdTiroirCaisse());
        if (StringUtils.isNotBlank(nCaisse)) {
            List<ColLine> headerLines = new ArrayList<>();

            String l;
            l = CommonsCore.getResourceString(context, R.string.document_wrapper_caisse, nCaisse);

            if (StringUtils.isNotBlank(nTiroirCa)) {
                l += " - ";
                l += CommonsCore.getResourceString(context, R.string.document_wrapper_tiroir_caisse, nTiroirCa);
            }
            headerLines.add(new ColLine(l, JsonWrapperReader.TextAlign.LEFT, 100f));
            jsonWrapper.addLines(headerLines);
        }
    }

    /**
     * Returns -1 here; subclasses that know their drawer override it so addTerminalCaisse can show
     * the drawer reference.
     */
    protected Long getIdTiroirCaisse() {
        return -1L;
    }

    @Deprecated
    public JsonWrapper getJsonWrapper() {
        // Same as getJsonWrapper(Context), using the application context from CommonsCore.
        return getJsonWrapper(CommonsCore.getContext());
    }

    public JsonWrapper getJsonWrapper(Context context) {
        // Builds on the first call and returns that same instance afterwards; setJsonWrapper
        // bypasses this and replaces the field directly.
        synchronized (lock) {
            if (this.jsonWrapper == null) {
                initJsonWrapper(context);
            }
            return this.jsonWrapper;
        }
    }

    public void setJsonWrapper(JsonWrapper jsonWrapper) {
        this.jsonWrapper = jsonWrapper;
    }

    public Long getVersion(){
        return 1L;
    }

    protected void addNonValablePourEncaissement(Context context) {
        // Skipped when ApplicationTemplate.isGL() is true; otherwise two centered, upper-cased
        // notice lines are added.
        if (!ApplicationTemplate.isGL()) {
            this.jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.justificatif_non_valable_encaissement1).toUpperCase(), JsonWrapperReader.TextAlign.CENTER));
            this.jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.justificatif_non_valable_encaissement2).toUpperCase(), JsonWrapperReader.TextAlign.CENTER));
        }

    }

    public void onSuccess() {
        Log_Dev.printers.i(LMBWrapper.class, "onSuccess", "Succes " + this.getClass().getSimpleName());
    }

    public void onFail() {
        Log_Dev.printers.i(LMBWrapper.class, "onFail", "Echec " + this.getClass().getSimpleName());
    }

    /**
     * Replays the orders into a StringReader and blocks until decodeWrapper calls onTheEnd; the
     * cast relies on LockableObject.start returning the value given to lockTask.release.
     */
    public String toString(Context context){
                StringReader reader = new StringReader();
        return (String) LockableObject.start(new LockableObject.ILocked() {
            @Override
            public void run(LockableObject lockTask) {
                JsonWrapperReader.decodeWrapper(getJsonWrapper(context), reader, false,
                        new JsonWrapperReader.OnReadEnded() {
                            @Override
                            public void onTheEnd() {
                                lockTask.release(reader.getString());
                            }
                        });
            }
        });
    }

    /**
     * instanciateForPrint has to run before decoding because BitmapReader.addBitmap reads the size
     * of the current bitmap; the call then blocks like toString.
     */
    public Bitmap toBitmap(Context context) {
                BitmapReader reader = new BitmapReader();
        reader.instanciateForPrint();
        return (Bitmap) LockableObject.start(new LockableObject.ILocked() {
            @Override
            public void run(LockableObject lockTask) {
                JsonWrapperReader.decodeWrapper(getJsonWrapper(context), reader, false,
                        new JsonWrapperReader.OnReadEnded() {
                            @Override
                            public void onTheEnd() {
                                lockTask.release(reader.getBitmap());
                            }
                        });
            }
        });
    }

    /**
     * Runs the blocking toBitmap on a new thread and posts the result to the main looper, so
     * listener.run executes on the UI thread.
     */
    public void toBitmap(Context context, Utils.BitmapListener listener) {
                fr.zalritia.tpe.utils.Utils.ThreadUtils.createAndStart(getClass(), "toBitmap", new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = toBitmap(context);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.run(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Text preview reader that keeps one string per printed line at a width of 37 characters;
     * cuts, alignment changes and bottom space have no effect here.
     */
    private static class StringReader implements PrinterReader{
        private List<String> lines = new ArrayList<>();
        @Override
        public void addBarcode(String barCode) {
            lines.add("==== "+barCode+" =====");
        }

        @Override
        public void printBitmap(Bitmap bitmap) {
            // Images appear as a three-line placeholder box; the bitmap content itself is not
            // rendered.
            lines.add("================");
            lines.add("==== bitmap ====");
            lines.add("================");
        }

        @Override
        public void printLine(String text, JsonWrapperReader.TextAlign textAlignType, List<JsonWrapper.TextStyle> textStyle) {
            String returnedText = text;
            if(textAlignType == JsonWrapperReader.TextAlign.CENTER){
                // Only CENTER changes the text; any other alignment, or null, leaves it as given.
                returnedText = StringsUtils.centerText(returnedText, getLineLenght());
            }
            lines.add(returnedText);
        }

        @Override
        public void jump(int lineNumber) {
            for (int i = 0; i < lineNumber; i++) {
                // Each jumped line is an empty entry, so jump(2) adds two blank lines.
                printLine("", null, null);
            }
        }

        @Override
        public void addCut() {

        }

        @Override
        public int getBottomSpace() {
            return 0;
        }

        @Override
        public void setAlignement(JsonWrapperReader.TextAlign alignement) {

        }

        public String getString() {
            // Frames the lines with a dot and newlines on each side; a single line "A" gives
            // ".\n\n\nA\n\n\n\n.".
            String result = ".\n\n\n";
            for(String s : lines){
                result += s+"\n";
            }
            result += "\n\n\n.";
            return result;
        }

        @Override
        public int getLineLenght() {
            return 37;
        }

        @Override
        public void instanciateForPrint() {

        }

        @Override
        public int getReaderTitleTextSize() {
            return 32;
        }

        @Override
        public int getReaderTitleWidth() {
            return 400;
        }

        private int getMaxLogoWidth() {
            return 300;
        }

    }

    /**
     * Bitmap preview reader that stacks one image per order vertically onto bitmap, starting from
     * the image made by instanciateForPrint; each text line becomes its own monospace image.
     */
    private static class BitmapReader implements PrinterReader{
        private List<String> lines = new ArrayList<>();
        private Bitmap bitmap;
        @Override
        public void addBarcode(String barCode) {
            // Code 128 barcode limited to getMaxLogoWidth; when creation returns null the barcode
            // is left out of the preview.
            Bitmap barCodeBitMap = BarcodeUtils.createBarCode(barCode, BarcodeFormat.CODE_128, 75, getMaxLogoWidth());
            if(barCodeBitMap!=null){
                addBitmap(barCodeBitMap);
            }
        }

        @Override
        public void printBitmap(Bitmap bitmap) {
            // Adds a blank 300 by 20 strip in place of the given image.
            addBitmap(Bitmap.createBitmap(
                    getMaxLogoWidth(),
                    20,
                    Bitmap.Config.ARGB_8888));
        }

        @Override
        public void printLine(String text, JsonWrapperReader.TextAlign textAlignType, List<JsonWrapper.TextStyle> textStyle) {
            String returnedText = text;
            if(textAlignType == JsonWrapperReader.TextAlign.CENTER){
                returnedText = StringsUtils.centerText(returnedText, getLineLenght());
            }
            lines.add(returnedText);

            // Text size 13, so blank lines from jump also add a strip of height.
            Bitmap txtBitmap = BitmapUtils.createBitmapFromText(
                    returnedText,
                    Typeface.create(Typeface.MONOSPACE,Typeface.NORMAL),
                    13,
                    getMaxLogoWidth());
            addBitmap(txtBitmap);
        }

        @Override
        public void jump(int lineNumber) {
            for (int i = 0; i < lineNumber; i++) {
                printLine("", null, null);
            }
        }

        @Override
        public void addCut() {

        }

        @Override
        public int getBottomSpace() {
            return 0;
        }

        @Override
        public void setAlignement(JsonWrapperReader.TextAlign alignement) {

        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public int getLineLenght() {
            return 37;
        }

        @Override
        public void instanciateForPrint() {
            // Starting image made from an empty string at text size 16; its width is kept by every
            // later merge, since addBitmap reuses bitmap.getWidth().
            bitmap = BitmapUtils.createBitmapFromText(
                    "",
                    Typeface.create(Typeface.MONOSPACE,Typeface.NORMAL),
                    16,
                    getMaxLogoWidth());
        }

        @Override
        public int getReaderTitleTextSize() {
            return 32;
        }

        @Override
        public int getReaderTitleWidth() {
            return 400;
        }

        private int getMaxLogoWidth() {
            return 300;
        }

        private void addBitmap(Bitmap toAdd){
            // Allocates a canvas as tall as both images together, draws the current image at the
            // top and toAdd at y equal to the old height; a 40-pixel image plus a 20-pixel strip
            // gives 60 pixels.
            bitmap = BitmapUtils.mergeBitmaps(
                    new Pair<>((Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight()+toAdd.getHeight(), Bitmap.Config.ARGB_8888)), null),
                    new Pair<>(bitmap, new Integer[]{0, 0}),
                    new Pair<>(toAdd, new Integer[]{0,bitmap.getHeight()}));
        }
    }

    /**
     * Count of orders in the built wrapper; returns 0 while the wrapper has not been built yet.
     */
    public int getNbOrdres(){
        if(jsonWrapper==null){
            return 0;
        }
        return jsonWrapper.getLine();
    }

    public long getIdObjet(){
        return 0;
    }

    /**
     * Wraps an already serialized order array: initJsonWrapper builds the JsonWrapper straight
     * from it, adding no header, cut or end.
     */
    public static class DummyWrapper extends LMBWrapper {

        private JSONArray array;
        public DummyWrapper(JSONArray array) {
            this.array = array;
        }

        @Override
        public WrapperType getTypeObjet() {
            return WrapperType.DUMMY;
        }

        @Override
        public void initJsonWrapper(Context context) {
            jsonWrapper = new JsonWrapper(array);
        }

        @Override
        public long getIdObjet() {
            return 0;
        }
    }

}
