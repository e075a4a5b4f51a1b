/*
 * Prints a list of MultiPrintingLine one at a time, starting each print 200 ms after the previous
 * one was started, without waiting for it to finish. It works on a copy, so the caller's list is
 * left unchanged. There are two reporting modes. A per-line listener hears every result. A simple
 * callback reports success once, on the first line that succeeds, and failure only when every line
 * has failed first.
 */
package fr.zalritia.commons.process;

import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.utils.MultiPrintingLine;

import java.util.ArrayList;
import java.util.List;

public class MultiPrintingProcess {

    private List<MultiPrintingLine> lines;
    private MultiPrintingListener multiListener;
    private SimplePrintingCallback simpleCallback;
    /**
     * Counts failed lines in simple mode and is compared with the original list size.
     */
    private int faildCount = 0;

    public interface MultiPrintingListener{
        void onFail(MultiPrintingLine line, String errorMessage);
        void onSuccess(MultiPrintingLine line);
    }

    public interface SimplePrintingCallback{
        void onFail();
        void onSuccess();
    }

    private MultiPrintingProcess(List<MultiPrintingLine> lines, MultiPrintingListener multiListener){
        this.lines = lines;
        this.multiListener = multiListener;
    }

    private MultiPrintingProcess(List<MultiPrintingLine> lines, SimplePrintingCallback callback){
        this.lines = lines;
        this.simpleCallback = callback;
    }

    public static void start(List<MultiPrintingLine> printingLines, MultiPrintingListener listener){
        new MultiPrintingProcess(printingLines, listener).start();
    }

    public static void start(List<MultiPrintingLine> printingLines, SimplePrintingCallback listener){
        new MultiPrintingProcess(printingLines, listener).start();
    }

    /**
     * The copy is consumed by printNextWithDelay, while this.lines keeps the full size for the
     * failure count.
     */
    private void start(){
        List<MultiPrintingLine> pL = new ArrayList<>();
        pL.addAll(lines);
        printNextWithDelay(pL);
    }

    private void printNextWithDelay(final List<MultiPrintingLine> lines){
        // An empty list has nothing to print.
        if(lines.isEmpty()){
            return;
        }
        final MultiPrintingLine line = lines.get(0);
        line.print(new LMBPrintingCallback() {
            @Override
            public void onFailed(String errorMessage) {
                if(multiListener != null) {
                    multiListener.onFail(line, errorMessage);
                }else if(simpleCallback != null){
                    faildCount++;
                    // Example: with lines A, B and C, if A fails, B succeeds and C fails,
                    // onSuccess fires once and C's failure is ignored because the callback was
                    // cleared. If all three fail, onFail fires once, at a count of 3.
                    if(faildCount == MultiPrintingProcess.this.lines.size()){
                        simpleCallback.onFail();
                    }
                }
            }

            @Override
            public void onDone() {
                if(multiListener != null) {
                    multiListener.onSuccess(line);
                }else if(simpleCallback != null){
                    simpleCallback.onSuccess();
                    // Clearing the callback keeps onSuccess to one call and silences any later
                    // failures.
                    simpleCallback = null;
                }
            }
        });

        // The line is removed right after its print starts, not from its callback.
        lines.remove(0);
        if(!lines.isEmpty()){
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    printNextWithDelay(lines);
                }
            }, 200);
        }
    }

}
