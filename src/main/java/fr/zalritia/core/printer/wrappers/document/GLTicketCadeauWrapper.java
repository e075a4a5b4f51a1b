/*
 * Prints the Galeries variant of the gift receipt by filling in the hooks that
 * TicketCadeauWrapper.initJsonWrapper calls in order. The hooks write a cached logo and website
 * line, a date-and-time line, and client lines with masked employee names and loyalty numbers,
 * then an address, opening-hours and footer block after the barcode. All output goes into the
 * inherited jsonWrapper, so these methods only work while that run is under way. Loyalty numbers
 * keep their first six and last four characters, with stars in between.
 */
package fr.zalritia.core.printer.wrappers.document;

import android.content.Context;
import android.graphics.Bitmap;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fidelityDetails.DetailFidelite;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GLTicketCadeauWrapper extends TicketCadeauWrapper {

    /**
     * Shared by every instance and filled on the first addCompanyHeader call, so the logo is
     * compressed to PNG only once per process; the Context of that first call is the one that
     * loads the drawable.
     */
    private static byte[] logoCompressed;

    public GLTicketCadeauWrapper(LMDocument doc, List<LineAndQtes> lineAndQtes) {
        super(doc, lineAndQtes);
    }

    @Override
    protected void addCompanyHeader(Context c) {
        if(logoCompressed == null){
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            CommonsCore.getResourceBitmap(c, R.drawable.logo_gl_optim).compress(Bitmap.CompressFormat.PNG, 100, stream);
            logoCompressed = stream.toByteArray();
        }
        jsonWrapper.addBitmapCompressed(logoCompressed);
        jsonWrapper.addLine(new ColLine(c.getResources().getString(R.string.galeries_website), JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.jumpLine();
    }

    @Override
    protected void getFirstLineHeader(Context c) {
        // Both date and time are parsed from the same date_validation value and printed on one
        // left-aligned line, separated by a space.
        String date = LMBDateDisplay.getDisplayableDate(LMBDateDisplay.StringToDate(doc.getDataAsString("date_validation")), true);
        String time = LMBDateDisplay.getDisplayableTime(LMBDateDisplay.StringToDate(doc.getDataAsString("date_validation")), false);
        jsonWrapper.addLine(new ColLine(date + " " + time, JsonWrapperReader.TextAlign.LEFT));

    }

    @Override
    protected void addClientInfos(Context context) {
        Client clt = doc.getClient();
        String numCarteFideliteGL = "";
        this.jsonWrapper.jumpLine();

        // Galeries clients take the number from the first loyalty detail. They fall back to the
        // sale's own card number when there is no detail or its number is empty, while other
        // clients only use the sale's number.
        boolean isGaleries = clt instanceof GLClient;
        if(isGaleries) {
            try {
                List<DetailFidelite> list = doc.getDetailsFidelite();
                if (list.size() > 0) {
                    DetailFidelite detailFidelite = list.get(0);
                    // The cast expects the first detail to be a GLDetailFidelite; a
                    // ClassCastException lands in the catch below like any other exception.
                    String numFidelite = ((DetailFidelite.GLDetailFidelite) detailFidelite).getNumGLCompte();
                    if (numFidelite.length() > 0) {

                        // For a 16-character number this gives 6 characters, 6 stars and 4
                        // characters. A number of 1 to 9 characters throws from substring or the
                        // negative array size, and the catch leaves the number empty; exactly 10
                        // characters prints unmasked.
                        int nbStars = numFidelite.length() - 10;
                        String c = "*";
                        String startNum = numFidelite.substring(0, 6);
                        String endNum = numFidelite.substring(numFidelite.length() - 4);
                        numCarteFideliteGL = startNum + new String(new char[nbStars]).replace("\0", c) + endNum;
                    } else if (doc instanceof LMBVente) {
                        numCarteFideliteGL = getNumFideliteGLFromDoc();
                    }
                } else if (doc instanceof LMBVente) {
                    numCarteFideliteGL = getNumFideliteGLFromDoc();
                }
            }catch (Exception e){
                e.getMessage();
            }
        }else if(doc instanceof LMBVente){
            numCarteFideliteGL = getNumFideliteGLFromDoc();
        }

        // Employees (RH clients) get a card line built from their name instead of the plain name
        // line, and the internal reference below is skipped for them. The cast is reached only
        // when isGaleries is true.
        if (isGaleries
                && ((GLClient)clt).isClientRH()) {
            String nom = clt.getDisplayableName().trim();
            if(nom.length()>0) {

                // A name that already holds a star is taken as masked and printed as it is.
                if(nom.contains("*")){
                    jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_carte_employe, nom), JsonWrapperReader.TextAlign.LEFT));
                }else {

                    // Keeps 6 of the last 7 characters and stars everything else, including the
                    // final one. For example, "DUPONT JEAN" (11 characters) becomes "****NT JEA*".
                    // A name shorter than 7 characters keeps all but its final character.
                    int nbStars = Math.max(0, nom.length() - 7);
                    jsonWrapper.addLine(new ColLine(
                            context.getResources().getString(R.string.document_wrapper_galeries_carte_employe,
                                    new String(new char[nbStars]).replace("\0", "*")
                                            +nom.substring(nbStars, nom.length()-1)
                                            +"*"),
                            JsonWrapperReader.TextAlign.LEFT));
                }
            }
        } else if (clt != null && clt.getDisplayableName() != null
                && (!isGaleries || !clt.getDisplayableName().equals(numCarteFideliteGL))) {
            // Non-Galeries clients always get this line when their name is not null. A Galeries
            // client's name is left out when it equals the masked loyalty number, which gets its
            // own line below.
            jsonWrapper.addLine(new ColLine(StringUtils.stripAccents(clt.getDisplayableName().trim()), JsonWrapperReader.TextAlign.LEFT));
        }

        // Short-circuiting limits the GLClient cast to Galeries clients; a null or empty internal
        // reference prints nothing.
        if (clt != null && ((!isGaleries || !((GLClient) clt).isClientRH()) && clt.getRef_interne() != null && !clt.getRef_interne().isEmpty())) {
            jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_num_client, clt.getRef_interne()), JsonWrapperReader.TextAlign.LEFT));
        }

        if (!numCarteFideliteGL.isEmpty()) {
            jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_carte_fidelite, numCarteFideliteGL), JsonWrapperReader.TextAlign.LEFT));
        }
    }

    /**
     * Called last by addDocumentFooter, this prints four address lines, a blank line, two
     * opening-hours lines, a blank line and two footer lines, all centered.
     */
    @Override
    protected void addInfosEntreprise(Context context) {
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_adresse1), JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_adresse2), JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_adresse3), JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_adresse4), JsonWrapperReader.TextAlign.CENTER));

        jsonWrapper.jumpLine();

        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_horaires1), JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_horaires2), JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.jumpLine();

        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_footer1), JsonWrapperReader.TextAlign.CENTER));

        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_galeries_footer3), JsonWrapperReader.TextAlign.CENTER));

    }

    /**
     * Masks the sale's loyalty card number the same way. Numbers of 5 characters or fewer are
     * printed unmasked. Lengths 6 to 9 give an empty string, as the Galeries path above does.
     */
    private String getNumFideliteGLFromDoc(){
        String toret = "";
        // Every caller in this class checks doc instanceof LMBVente before calling, which this
        // cast relies on.
        String numCarteFidelite = ((LMBVente)doc).getNumCarteFidelite();
        if(numCarteFidelite != null && !numCarteFidelite.isEmpty()){

            if(numCarteFidelite.length()>5) {
                String num = ((LMBVente) doc).getNumCarteFidelite();
                String c = "*";
                int nbStars = num.length() - 10;
                if (nbStars < 0) {
                    return toret;
                }

                // For a 13-character number this gives the first 6 characters, 3 stars and the
                // last 4.
                String startNum = num.substring(0, 6);
                String endNum = num.substring(num.length() - 4);
                String stars = new String(new char[nbStars]).replace("\0", c);
                toret = startNum + stars + endNum;
            }else{
                toret = numCarteFidelite;
            }
        }
        return toret;
    }

    /**
     * Unlike the inherited addInfoTicket, this version adds no addNonValablePourEncaissement line;
     * it only repeats the gift receipt title in capitals for sales, then a blank line.
     */
    @Override
    protected void addInfoTicket(Context c) {
        if(doc instanceof LMBVente) {
            jsonWrapper.addLine(new ColLine(c.getResources().getString(R.string.ticket_cadeau).toUpperCase(), JsonWrapperReader.TextAlign.CENTER));
        }
        jsonWrapper.jumpLine();
    }
}
