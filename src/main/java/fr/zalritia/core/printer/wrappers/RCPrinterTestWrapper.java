/*
 * Builds a printer test page in the inherited jsonWrapper. It starts with a company header and a
 * dashed separator. It then adds one left-aligned label-and-value line each for the application
 * name and version, the device model, device, brand and Android release, the printer's displayable
 * name and the current date and time, and finishes with a cut and an end call. The page is tied to
 * no stored object, so getIdObjet returns -1 and getTypeObjet returns DUMMY.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;
import android.os.Build;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.utils.StringsUtils;

import java.util.Calendar;

public class RCPrinterTestWrapper extends LMBWrapper{
    private static final int idVersion = 1;

    /**
     * Printer being tested; only its displayable name is read from it, and only while the page is
     * built.
     */
    private LMBAbstractPrinter printer;

    public RCPrinterTestWrapper(LMBAbstractPrinter printer) {
        this.printer = printer;
    }

    @Override
    public void initJsonWrapper(Context ctxt) {
        // A new JsonWrapper is assigned on each call, so building twice gives one fresh page
        // rather than appended content; the -1 object id matches getIdObjet.
        jsonWrapper = new JsonWrapper(idVersion, -1, "Test");
        jsonWrapper.jumpLine();

        addCompanyHeader(ctxt);

        jsonWrapper.addDashLines();
        jsonWrapper.jumpLine();

        String appliName = ctxt.getResources().getString(R.string.appname);
        jsonWrapper.addLine(new ColLine(ctxt.getResources().getString(R.string.test_printer_logiciel) + appliName, JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.addLine(new ColLine(ctxt.getResources().getString(R.string.test_printer_version) + AndroidUtils.getAppVersionName(), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.jumpLine();

        jsonWrapper.addLine(new ColLine(ctxt.getResources().getString(R.string.test_printer_modele) + Build.MODEL, JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.jumpLine();

        jsonWrapper.addLine(new ColLine(ctxt.getResources().getString(R.string.test_printer_appareil) + Build.DEVICE, JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.jumpLine();

        jsonWrapper.addLine(new ColLine(ctxt.getResources().getString(R.string.test_printer_fabricant) + StringsUtils.capitalize(Build.BRAND), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.jumpLine();

        jsonWrapper.addLine(new ColLine(ctxt.getResources().getString(R.string.test_printer_version_android) + Build.VERSION.RELEASE, JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.jumpLine();

        jsonWrapper.addLine(new ColLine(ctxt.getResources().getString(R.string.test_printer_imprimante) + printer.getDisplayableName(), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.jumpLine(2);
        // The time is taken from Calendar.getInstance() when the content is built, so it records
        // build time rather than the moment the printer receives it.
        jsonWrapper.addLine(new ColLine(ctxt.getResources().getString(R.string.date_dots_quote) + LMBDateDisplay.getDisplayableDateAndTime(Calendar.getInstance().getTime(), true), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.jumpLine();

        // The cut and end calls come last, after every line of the page has been added.
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    @Override
    public long getIdObjet() {
        return -1;
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.DUMMY;
    }
}
