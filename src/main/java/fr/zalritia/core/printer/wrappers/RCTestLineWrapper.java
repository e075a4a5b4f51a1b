/*
 * Builds a printer test page from the printer's own settings. It lists the printer's name, type
 * and brand, then the configured line length followed by a row of that many letters, and the title
 * size and width. Samples follow: an accented-character line, bold and underlined text, a repeated
 * WELCOME pattern in MODE_BLACK, the bottom space and a logo. Each label-and-value row is two
 * ColLine cells weighted 80f and 20f, passed together to addLines. The page has object id -1 and
 * type DUMMY.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;
import android.graphics.Bitmap;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.ColLine;

import java.util.ArrayList;
import java.util.List;

public class RCTestLineWrapper extends LMBWrapper{

    /**
     * Letters cycled in order by getWelcomStr to fill the sample line.
     */
    private Character[] welcom = new Character[]{'W','E','L','C','O','M','E'};

    /**
     * Every printed setting and both generated fills are read from this printer, so it must be
     * non-null by the time initJsonWrapper runs.
     */
    private LMBAbstractPrinter printer;

    public RCTestLineWrapper(LMBAbstractPrinter printer) {
        this.printer = printer;
    }

    @Override
    public void initJsonWrapper(Context ctxt) {
        jsonWrapper = new JsonWrapper(1, -1, "DisplayTest");

        jsonWrapper.addLine(new ColLine(printer.getDisplayableName()));
        jsonWrapper.addLine(new ColLine(printer.getDisplayableTypeName()));
        jsonWrapper.addLine(new ColLine(printer.getMarque().toString()));
        jsonWrapper.jumpLine();

        int lineLenght = printer.getLineLenght();
        List<ColLine> colLines = new ArrayList<>();
        colLines.add( new ColLine(CommonsCore.getResourceString(ctxt, R.string.line_length), JsonWrapperReader.TextAlign.LEFT, 80f));
        colLines.add( new ColLine(String.valueOf(lineLenght), JsonWrapperReader.TextAlign.RIGHT, 20f));
        jsonWrapper.addLines(colLines);
        jsonWrapper.jumpLine();


        // Builds a string of exactly lineLenght 'a' characters, so a length of 32 gives 32 letters
        // that can be compared with the printed row; a length of 0 or less gives an empty line.
        String strLenght = "";
        for(int i = 0 ; i < lineLenght ; i++){
            strLenght += "a";
        }
        jsonWrapper.addLine(new ColLine(strLenght));
        jsonWrapper.jumpLine();

        List<ColLine> colLinesT = new ArrayList<>();
        colLinesT.add( new ColLine(CommonsCore.getResourceString(ctxt, R.string.printing_title_size), JsonWrapperReader.TextAlign.LEFT, 80f));
        colLinesT.add( new ColLine(String.valueOf(printer.getTitleTextSize()), JsonWrapperReader.TextAlign.RIGHT, 20f));
        jsonWrapper.addLines(colLinesT);

        List<ColLine> colLinesW = new ArrayList<>();
        colLinesW.add( new ColLine(CommonsCore.getResourceString(ctxt, R.string.printing_title_width), JsonWrapperReader.TextAlign.LEFT, 80f));
        colLinesW.add( new ColLine(String.valueOf(printer.getTitleWidth()), JsonWrapperReader.TextAlign.RIGHT, 20f));
        jsonWrapper.addLines(colLinesW);

        jsonWrapper.addLine(new ColLine(ctxt.getString(R.string.symbole_accent_, "éèàù$£€ç§%"), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.addLine(new ColLine(ctxt.getString(R.string.txt_style_gras), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.TextStyle.BOLD);
        jsonWrapper.addLine(new ColLine(ctxt.getString(R.string.txt_style_souligne), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.TextStyle.UNDERLINE);
        // The sample is one third of the line length long; see getWelcomStr.
        jsonWrapper.addLine(new ColLine(getWelcomStr()), JsonWrapper.PrintModes.MODE_BLACK);

        jsonWrapper.jumpLine();

        List<ColLine> colLines3 = new ArrayList<>();
        colLines3.add( new ColLine(CommonsCore.getResourceString(ctxt, R.string.line_bottom_space), JsonWrapperReader.TextAlign.LEFT, 80f));
        colLines3.add( new ColLine(String.valueOf(printer.getBottomSpace()), JsonWrapperReader.TextAlign.RIGHT, 20f));
        jsonWrapper.addLines(colLines3);


        // The profile's company logo is preferred; the bundled resource logo is used only when
        // there is none and ApplicationTemplate.isGL() is true, otherwise no image is added.
        Bitmap companyLogo = RoverCashProfiles.getCompanyLogo();
        if(companyLogo != null){
            jsonWrapper.addBitmap(companyLogo);
        } else  if(ApplicationTemplate.isGL()){
            jsonWrapper.addBitmap(CommonsCore.getResourceBitmap(ctxt,R.drawable.logo_gl_optim));
        }


        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    /**
     * Appends WELCOME letter by letter until the string reaches the line length divided by three,
     * using integer division. A 48-character line gives 16 characters, WELCOMEWELCOMEWE, and a
     * line shorter than 3 characters gives an empty string. The length is read again on each loop
     * test.
     */
    private String getWelcomStr(){
        String res = "";
        int i = 0;
        while(res.length() < (printer.getLineLenght() / 3)){
            res += welcom[i % welcom.length];
            i++;
        }
        return res;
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
