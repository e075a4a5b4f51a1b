/*
 * Renders print data as an on-screen ticket: acting as a PrinterReader, it is called back by
 * JsonWrapperReader while a JSON array of print commands is decoded, and its barcode, bitmap, line
 * and jump methods each append an item to a RecyclerView adapter. The array comes from a
 * constructor, which converts a cash-drawer control or a document into wrapper JSON, or from
 * generateView with a document and ticket model. generateView first inflates a fresh layout and
 * adapter through instanciateForPrint, then decodes, and once reading ends refreshes the adapter
 * and passes the inflated root view to the PreviewListener.
 */
package fr.zalritia.commons.graphics.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.ticketPreview.ItemBarcodeDH;
import fr.zalritia.commons.graphics.view.ticketPreview.ItemBitmapDH;
import fr.zalritia.commons.graphics.view.ticketPreview.ItemJumpDH;
import fr.zalritia.commons.graphics.view.ticketPreview.ItemLineDH;
import fr.zalritia.commons.graphics.view.ticketPreview.WrapperTicketPreviewAdapter;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.RCCaisseControleWrapper;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class RCPrintedWrapperPreviewBuilder implements PrinterReader {

    protected Activity activity;
    protected PreviewListener previewListener;
    protected JSONArray array;
    protected View mainView;

    /**
     * Reader defaults: the line length in characters is returned by getLineLenght and width by
     * getReaderTitleWidth; both can be changed by setters before generating.
     */
    protected int lineLenght = 40;
    protected int width = 580;
    protected int defaultTextSize = 16;
    /**
     * -1 leaves the adapter's own text layout in place; see instanciateForPrint.
     */
    protected int textViewLayoutID = -1;
    protected int padding = 8;
    /**
     * Only the tab-mode layout can be replaced through setLayoutTicketPreviewID; phone mode
     * inflates phoneLayoutTicketPreviewID.
     */
    protected int layoutTicketPreviewID = R.layout.ticket_preview_background;
    protected int phoneLayoutTicketPreviewID = R.layout.p_ticket_preview_background;

    protected WrapperTicketPreviewAdapter previewAdapter;

    public RCPrintedWrapperPreviewBuilder(Activity activity, PreviewListener listener, JSONArray array){
        this.activity = activity;
        this.previewListener = listener;
        this.array = array;
    }

    public RCPrintedWrapperPreviewBuilder(Activity activity, PreviewListener listener, TiroirCaisseControle controle){
        this(activity, listener, new RCCaisseControleWrapper(controle).getJsonWrapper(activity).getArray());
    }

    public RCPrintedWrapperPreviewBuilder(Activity activity, PreviewListener listener, LMDocument doc){
        this(activity, listener, DocumentWrapper.createDocumentWrapper(doc, LMBImpression.TypeImpressions.preview, false, null).getJsonWrapper(activity).getArray());
    }

    public RCPrintedWrapperPreviewBuilder(Activity activity, PreviewListener listener, LMDocument doc, LMBImpression.TypeImpressions type){
        this(activity, listener, DocumentWrapper.createDocumentWrapper(doc, type, false, null).getJsonWrapper(activity).getArray());
    }


    public RCPrintedWrapperPreviewBuilder(Activity activity, PreviewListener listener, LMDocument doc, LMBImpressionTicketModele ticketModele){
        this(activity, listener, DocumentWrapper.createDocumentWrapper(doc, LMBImpression.TypeImpressions.preview, false, ticketModele).getJsonWrapper(activity).getArray());
    }

    /**
     * Leaves listener and array null; generateView with a document fills both before decoding.
     */
    public RCPrintedWrapperPreviewBuilder(Activity activity) {
        this(activity, (PreviewListener) null, (JSONArray) null);
    }

    /**
     * Overwrites the listener and array held by this builder, so concurrent calls on one instance
     * would interfere; RCDocPreview locks the builder around this call.
     */
    public void generateView(LMDocument doc, LMBImpressionTicketModele ticketModele, PreviewListener listener) {
        this.previewListener = listener;
        // Uses the preview print type, whatever type an earlier constructor used.
        this.array = DocumentWrapper.createDocumentWrapper(doc, LMBImpression.TypeImpressions.preview, false, ticketModele).getJsonWrapper(activity).getArray();
        generateView();
    }

    public void generateView() {
        // Must run before decoding: the print callbacks write into the adapter created here, and
        // each generation starts from a new root view and an empty adapter.
        this.instanciateForPrint();
        JsonWrapperReader.decodeWrapper(this.array, this, true, new JsonWrapperReader.OnReadEnded() {
            @Override
            public void onTheEnd() {
                // Refreshes the list once the whole array is read, then hands over the root view
                // rather than the RecyclerView.
                previewAdapter.notifyDataSetChanged();
                // With no listener the view is still built, but nothing receives it.
                if(previewListener != null) previewListener.onPreviewGenerated(mainView);
            }
        });
    }

    public void setLineLenght(int lineLenght) {
        this.lineLenght = lineLenght;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setLayoutTicketPreviewID(int layoutTicketPreviewID) {
        this.layoutTicketPreviewID = layoutTicketPreviewID;
    }

    public void setDefaultTextSize(int defaultTextSize) {
        this.defaultTextSize = defaultTextSize;
    }

    public void setTextViewLayoutID(int textViewLayoutID) {
        this.textViewLayoutID = textViewLayoutID;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    @Override
    public void instanciateForPrint() {
        if(CommonsCore.isTabMode())
            mainView = activity.getLayoutInflater().inflate(layoutTicketPreviewID, null, false);
        else
            mainView = activity.getLayoutInflater().inflate(phoneLayoutTicketPreviewID, null, false);
        // The inflated layout must contain a RecyclerView with id container; the same padding is
        // applied on all four sides.
        RecyclerView container = mainView.findViewById(R.id.container);
        container.setPadding(padding, padding,padding, padding);
        previewAdapter = new WrapperTicketPreviewAdapter();
        // Only positive ids override the adapter's text layout, so the default -1 keeps it.
        if(textViewLayoutID > 0 )
            previewAdapter.setTextViewLayoutID(textViewLayoutID);
        container.setHasFixedSize(false);
        container.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        container.setAdapter(previewAdapter);
    }

    /**
     * Alignment is ignored here; each printLine call carries its own alignment into its item
     * instead.
     */
    @Override
    public void setAlignement(JsonWrapperReader.TextAlign align) {

    }

    @Override
    public int getLineLenght() {
        return lineLenght;
    }

    @Override
    public int getReaderTitleWidth() {
        return width;
    }

    @Override
    public void addBarcode(String code){
        // Blank or null codes add no item.
        if(StringUtils.isBlank(code)) return;

        ItemBarcodeDH barcode = new ItemBarcodeDH(code);
        previewAdapter.addItem(barcode);
    }

    @Override
    public void printBitmap(Bitmap bitmap) {
        // Null bitmaps are skipped.
        if(bitmap == null) return;

        previewAdapter.addItem(new ItemBitmapDH(bitmap));
    }

    @Override
    public void printLine(String line, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
        // One item per line, holding its alignment, styles, defaultTextSize and this builder.
        previewAdapter.addItem(new ItemLineDH(line, align, styles, defaultTextSize, this));
    }

    @Override
    public void jump(int nbLines) {
        // A jump becomes one item carrying nbLines, not nbLines separate items.
        previewAdapter.addItem(new ItemJumpDH(nbLines));
    }

    /**
     * Cut commands add nothing to the preview.
     */
    @Override
    public void addCut() {

    }

    /**
     * Fixed values given to the reader; unlike width and line length they have no setter.
     */
    @Override
    public int getBottomSpace() {
        return 1;
    }

    @Override
    public int getReaderTitleTextSize() {
        return 30;
    }

    /**
     * Receives the root view inflated by instanciateForPrint once decoding ends.
     */
    public interface PreviewListener{
        void onPreviewGenerated(View previewView);
    }
}
