/*
 * Builds a printer test ticket that first reports the printer's own settings and then prints
 * sample output for each section the caller selected. The constructor keeps the printer and the
 * section list. initJsonWrapper writes a title, the printer's name, address, line length and
 * style/symbol support, then appends each selected section. Sections always print in the fixed
 * order coded here, whatever the order of the list. The ticket ends with a cut. No document backs
 * it, so its type is DUMMY and its id is 0.
 */
package fr.zalritia.core.printer.wrappers.test;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TicketRecetteWrapper extends LMBWrapper {

    /**
     * Each section holds a string resource for its label. The IMAGE, CODE_BARRE and ALIGNEMENTS
     * sections print that same resource as their title.
     */
    public enum SectionTicketRecette {
        IMAGE(R.string.image),
        CODE_BARRE(R.string.code_barre),
        ALIGNEMENTS(R.string.alignements),
        SAUTS_LIGNES(R.string.saut_ligne),
        STYLES(R.string.styles),
        SYMBOLES(R.string.symboles);

        private int resLibelle;
        SectionTicketRecette(int resLibelle){
            this.resLibelle = resLibelle;
        }

        /**
         * Resolves the label through the context, so it follows the app's current locale.
         */
        public String getLibelle(Context context){
            return context.getString(resLibelle);
        }

        /**
         * Arrays.asList returns a fixed-size list, so calling add or remove on the result throws
         * UnsupportedOperationException.
         */
        public static List<SectionTicketRecette> getAllSectionTicketRecette(){
            return Arrays.asList(SectionTicketRecette.values());
        }

    }

    private LMBAbstractPrinter printer;
    private List<SectionTicketRecette> lstSectionTicketRecette;

    /**
     * The list must not be null, because initJsonWrapper calls contains on it. An empty list
     * prints only the printer info block and the cut.
     */
    public TicketRecetteWrapper( LMBAbstractPrinter printer, List<SectionTicketRecette> lstSectionTicketRecette){
        this.printer = printer;
        this.lstSectionTicketRecette = lstSectionTicketRecette;
    }

    @Override
    public void initJsonWrapper(Context context) {
        // Id 0 and a null type are used because no stored document backs this ticket.
        this.jsonWrapper = new JsonWrapper(0, 0, null);
        jsonWrapper.addLine(new ColLine(context.getString(R.string.ticket_recette)), JsonWrapper.TextStyle.TAILLE2);
        jsonWrapper.jumpLine();

        jsonWrapper.addLine(new ColLine(context.getString(R.string.infos_imprimante)));
        jsonWrapper.jumpLine();

        // The printer name is inserted as a format argument of the string resource, while the
        // address is appended after the label with " : ".
        jsonWrapper.addLine(new ColLine(context.getString(R.string.printer_name, printer.getDisplayableName()), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.addLine(new ColLine(context.getString(R.string.address)+" : "+printer.getAddress(), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.addLine(new ColLine(context.getString(R.string.taille_une_ligne_, printer.getLineLenght()), JsonWrapperReader.TextAlign.LEFT));
        // The two boolean flags print as true or false through string concatenation.
        jsonWrapper.addLine(new ColLine(context.getString(R.string.styles)+" : "+printer.isStyleDisplayable(), JsonWrapperReader.TextAlign.LEFT));
        jsonWrapper.addLine(new ColLine(context.getString(R.string.symboles)+" : "+printer.isSymbolDisplayable(),JsonWrapperReader. TextAlign.LEFT));
        jsonWrapper.jumpLine();

        /*----- IMAGE -----*/
        if(lstSectionTicketRecette.contains(SectionTicketRecette.IMAGE)) {
            // Each section opens with a dash separator, a blank line, its title and another blank
            // line.
            jsonWrapper.addDashLines();
            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine(context.getString(R.string.image)));
            jsonWrapper.jumpLine();
            // Reuses addCompanyHeader from LMBWrapper, so what prints here is the same header used
            // on regular tickets.
            addCompanyHeader(context);
            jsonWrapper.jumpLine();
        }


        /*----- CODE BARRES -----*/
        if(lstSectionTicketRecette.contains(SectionTicketRecette.CODE_BARRE)) {
            jsonWrapper.addDashLines();
            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine(context.getString(R.string.code_barre)));
            jsonWrapper.jumpLine();
            // The same fixed value is printed as a barcode and as plain text under it, so a
            // scanned result can be checked against the text.
            jsonWrapper.addBarCode("01005216000000210");
            jsonWrapper.addLine(new ColLine( "01005216000000210"));
            jsonWrapper.jumpLine();
        }


        /*----- ALIGNEMENTS -----*/
        if(lstSectionTicketRecette.contains(SectionTicketRecette.ALIGNEMENTS)) {
            jsonWrapper.addDashLines();
            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine(context.getString(R.string.alignements)));
            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine(context.getString(R.string.txt_aligne_gauche), JsonWrapperReader.TextAlign.LEFT));
            jsonWrapper.addLine(new ColLine(context.getString(R.string.txt_aligne_droite), JsonWrapperReader.TextAlign.RIGHT));
            List<ColLine> lstColLines = new ArrayList<>();
            // Two columns, each given 50 as the third argument, are sent together through addLines
            // so they share one row.
            lstColLines.add(new ColLine(context.getString(R.string.txt_gauche), JsonWrapperReader.TextAlign.LEFT, 50));
            lstColLines.add(new ColLine(context.getString(R.string.txt_droit), JsonWrapperReader.TextAlign.RIGHT, 50));
            jsonWrapper.addLines(lstColLines);
            jsonWrapper.jumpLine();
            // The three long texts repeat a phrase so they can overrun a line and show how
            // non-truncatable text wraps under each alignment.
            String txtGauche = "Texte aligné à gauche non troncable Texte aligné à gauche non troncable Texte aligné à gauche non troncable";
            jsonWrapper.addLine(new ColLine(txtGauche, JsonWrapperReader.TextAlign.LEFT));
            String txtCentreNonTroncable = "Texte centré non troncable Texte centré non troncable Texte centré non troncable Texte centré non troncable";
            jsonWrapper.addLine(new ColLine(txtCentreNonTroncable));
            String txtDroit = "Texte aligné à droite non troncable Texte aligné à droite non troncable Texte aligné à droite non troncable";
            jsonWrapper.addLine(new ColLine(txtDroit, JsonWrapperReader.TextAlign.RIGHT));
            jsonWrapper.jumpLine();
            String txtTroncable = "Texte troncable Texte troncable Texte troncable troncable Texte troncable Texte troncable troncable Texte troncable Texte troncable";
            // The true argument marks this text as truncatable, in contrast to the three lines
            // above.
            jsonWrapper.addLine(new ColLine(txtTroncable, true));
            jsonWrapper.jumpLine();
        }


        /*----- SAUTS DE LIGNES -----*/
        if(lstSectionTicketRecette.contains(SectionTicketRecette.SAUTS_LIGNES)) {
            jsonWrapper.addDashLines();
            jsonWrapper.jumpLine();
            // From this section on, titles and sample texts are literal French strings rather than
            // resources, so they are not translated.
            jsonWrapper.addLine(new ColLine("Sauts de ligne"));
            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine("Début 3 sauts de ligne"));
            // Printing start and end markers around jumpLine(3) makes the size of the gap visible
            // on paper.
            jsonWrapper.jumpLine(3);
            jsonWrapper.addLine(new ColLine("Fin 3 sauts de ligne"));
            jsonWrapper.jumpLine();
            // STYLES and SYMBOLES open without a separator. They rely on the closing dash lines of
            // the section printed before them, and follow the previous output directly when that
            // section is not selected.
            jsonWrapper.addDashLines();
            jsonWrapper.jumpLine();
        }


        /*----- STYLES -----*/
        if(lstSectionTicketRecette.contains(SectionTicketRecette.STYLES)) {
            jsonWrapper.addLine(new ColLine("Styles"));
            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine("AUCUN STYLE - aucun style"));
            // Each sample line names its own style, so the printed rendering can be compared with
            // what was requested.
            jsonWrapper.addLine(new ColLine("GRAS - gras"), JsonWrapper.TextStyle.BOLD);
            jsonWrapper.addLine(new ColLine("SOULIGNE - souligné"), JsonWrapper.TextStyle.UNDERLINE);
            jsonWrapper.addLine(new ColLine("TAILLE2 - taille2"), JsonWrapper.TextStyle.TAILLE2);
            jsonWrapper.addLine(new ColLine("TAILLE3 - taille3"), JsonWrapper.TextStyle.TAILLE3);
            jsonWrapper.addLine(new ColLine("TAILLE4 - taille4"), JsonWrapper.TextStyle.TAILLE4);
            jsonWrapper.addLine(new ColLine("LARGE - large"), JsonWrapper.TextStyle.LARGE);
            jsonWrapper.jumpLine();
            jsonWrapper.addDashLines();
            jsonWrapper.jumpLine();
        }

        /*----- SYMBOLES -----*/
        if(lstSectionTicketRecette.contains(SectionTicketRecette.SYMBOLES)) {
            jsonWrapper.addLine(new ColLine("Accents et symboles"));
            jsonWrapper.jumpLine();
            // These lines exercise accents, the euro sign and other symbols. Together with the
            // isSymbolDisplayable value printed in the header, they show whether the printer
            // renders them.
            jsonWrapper.addLine(new ColLine("accent : '"));
            jsonWrapper.addLine(new ColLine("e accent aigu : é"));
            jsonWrapper.addLine(new ColLine("e accent grave : è"));
            jsonWrapper.addLine(new ColLine("a accent grave : à"));
            jsonWrapper.addLine(new ColLine("e accent circonflexe : ê"));
            jsonWrapper.addLine(new ColLine("o accent circonflexe : ô"));
            jsonWrapper.addLine(new ColLine("dollar : $"));
            jsonWrapper.addLine(new ColLine("euro : €"));
            jsonWrapper.addLine(new ColLine("pourcent : %"));
            jsonWrapper.addLine(new ColLine("arobase : @"));
            jsonWrapper.addLine(new ColLine("dièse : #"));
            jsonWrapper.addLine(new ColLine("slash : /"));
            jsonWrapper.addLine(new ColLine("underscore : _"));
            jsonWrapper.addLine(new ColLine("parenthèse ouvrante : ("));
            jsonWrapper.addLine(new ColLine("parenthèse fermante : )"));
            jsonWrapper.jumpLine();
        }

        // Cut and end are always added, whatever sections were chosen.
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    @Override
    public WrapperType getTypeObjet() {
        // DUMMY type and id 0 are used because the ticket does not stand for any stored object.
        return WrapperType.DUMMY;
    }

    @Override
    public long getIdObjet() {
        return 0;
    }
}
