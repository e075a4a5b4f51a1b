/*
 * Shows a document preview inside a given container, building it off the UI thread with an
 * RCPrintedWrapperPreviewBuilder. Configuration setters forward to the current builder.
 * generatePreview optionally shows a progress bar, then the builder renders the document and the
 * resulting view replaces the container's children on the UI thread. clear and loading only touch
 * the container, also on the UI thread.
 */
package fr.zalritia.commons.graphics.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.tpe.utils.Utils;

public class RCDocPreview {

    private Activity activity;
    private LMDocument doc;
    private RCPrintedWrapperPreviewBuilder builder;
    private ViewGroup container;

    public RCDocPreview(Activity activity, LMDocument doc, ViewGroup container){
        this.activity = activity;
        this.doc = doc;
        this.container = container;
        this.builder = new RCPrintedWrapperPreviewBuilder(activity);
    }

    public void setDocument (LMDocument doc){
        this.doc = doc;
    }

    /**
     * Later setters configure this new builder; settings already given to the previous builder are
     * not carried over.
     */
    public void setBuilder(RCPrintedWrapperPreviewBuilder builder){
        this.builder = builder;
    }

    public void setLineLength(int length){
        builder.setLineLenght(length);
    }

    public void setWidth(int width){
        builder.setWidth(width);
    }

    public void setLayoutTicketPreviewID(int id){
        builder.setLayoutTicketPreviewID(id);
    }

    public void setDefaultTextSize(int defaultTextSize){
        builder.setDefaultTextSize(defaultTextSize);
    }

    public void setTextViewLayoutID(int textViewLayoutID){
        builder.setTextViewLayoutID(textViewLayoutID);
    }

    public void setPadding(int padding){
        builder.setPadding(padding);
    }

    public void generatePreview(LMBImpressionTicketModele modele){
        generatePreview(modele, true);
    }

    /**
     * The doc field is read when the background runnable runs, so a setDocument call made before
     * then changes what is rendered.
     */
    public void generatePreview(LMBImpressionTicketModele modele, boolean isLoading){
        if(isLoading){
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    container.removeAllViews();
                    container.addView(new ProgressBar(activity));
                }
            });
        }
        // The builder is captured now so a setBuilder call during generation does not switch
        // builders mid-run; locking it keeps two previews sharing one builder from overlapping,
        // since generateView replaces that builder's listener, array and views.
        final RCPrintedWrapperPreviewBuilder currentBuilder = builder;
        Utils.ThreadUtils.createAndStart(getClass(), "generatePreview", new Runnable() {
            @Override
            public void run() {
                synchronized (currentBuilder) {
                currentBuilder.generateView(doc, modele, new RCPrintedWrapperPreviewBuilder.PreviewListener() {
                    @Override
                    public void onPreviewGenerated(final View previewView) {
                        RCDocPreview.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces the progress bar, or any earlier preview, with the new
                                // view.
                                container.removeAllViews();
                                container.addView(previewView);
                            }
                        });
                    }
                });
                }
            }
        });
    }

    public void clear() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
            }
        });
    }


    /**
     * Adds a progress bar after the current children without removing them.
     */
    public void loading() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container.addView(new ProgressBar(activity));
            }
        });
    }
}
