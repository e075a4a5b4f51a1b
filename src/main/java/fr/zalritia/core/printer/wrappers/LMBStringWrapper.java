/*
 * Turns a plain string into a printable receipt: initJsonWrapper splits the text into left-aligned
 * lines, then appends a cut and closes the wrapper, and LMBWrapper.getJsonWrapper calls it lazily.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;

import fr.zalritia.core.LMBLog;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;

import java.util.concurrent.atomic.AtomicReference;

public class LMBStringWrapper extends LMBWrapper {

    private String toPrint;

    public LMBStringWrapper(String stringToPrint) {
        this.toPrint = stringToPrint;
    }

    @Override
    public void initJsonWrapper(Context context) {
        jsonWrapper = new JsonWrapper(-1,-1L, "GIE");
        AtomicReference<String> sentence = new AtomicReference<>("");
        sentence.set(toPrint);
        // String.split drops trailing empty pieces, so "A\nB\n\n" yields two lines, A and B;
        // toPrint must not be null because this split runs outside the try.
        String[] splitSentence = sentence.get().split("\n");
        for(String sentenceLine : splitSentence){
            try {
                jsonWrapper.addLine(new ColLine(sentenceLine, JsonWrapperReader.TextAlign.LEFT));
            } catch (NullPointerException e) {
                LMBLog.exception("IOException", e.getMessage(), e);
            }
        }
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.string;
    }

    @Override
    public long getIdObjet() {
        return 0;
    }
}
