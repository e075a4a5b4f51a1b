/*
 * Prints the company identity block of an invoice. It builds on the ticket version, left-aligning
 * every line and taking its data from the profit centre. initInfosEntreprise prefixes the company
 * name with the store reference and loads capital, RCS and registration city from configuration.
 * addInfosEntreprise prints those fields after the inherited lines, so the fields must be loaded
 * first. Each extra line (till code, capital, RCS, intra-community VAT, registration city) is
 * printed only when its value is a usable string.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

import java.util.HashMap;

public class GLIdentiteEntrepriseFactureWrapperBloc extends GLIdentiteEntrepriseTicketWrapperBloc {


    private String capital;
    private String rcs;
    private String villeImmat;

    @Override
    public void manageParams() {
        super.manageParams();

        // Set after super.manageParams so these values override whatever the parameters chose.
        position = JsonWrapperReader.TextAlign.LEFT;
        source = Source.centre_profit;
    }

    @Override
    protected void initInfosEntreprise(HashMap<String, String> mapCache) {
        super.initInfosEntreprise(mapCache);
        String magasinRefInterne = RoverCashVariableInstance.MAGASIN_REF_INTERNE.get();
        // With a store ref of "042" and name "ACME", companyName becomes "042 ACME"; without a
        // usable ref it is left unchanged.
        if (StringsUtils.isStr(magasinRefInterne)) companyName = magasinRefInterne + " " + companyName;


        capital = RoverCashVariableInstance.GL_CAPITAL.get();
        rcs = RoverCashVariableInstance.GL_RCS.get();
        villeImmat = RoverCashVariableInstance.GL_VILLE_IMMAT.get();
    }

    @Override
    protected void addInfosEntreprise(Context context, JsonWrapper printerWrapper) {
        super.addInfosEntreprise(context, printerWrapper);
        // The till code is read from configuration at print time rather than stored in a field.
        String codeCaisseRefInterne = RoverCashVariableInstance.CAISSE_REF_INTERNE.get();
        if (StringsUtils.isStr(codeCaisseRefInterne))
            printerWrapper.addLine(new ColLine(context.getString(R.string.code_caisse) + " : " + codeCaisseRefInterne, position));
        if (StringsUtils.isStr(capital))
            printerWrapper.addLine(new ColLine(context.getString(R.string.capital) + "     : " + capital, position));
        if (StringsUtils.isStr(rcs))
            printerWrapper.addLine(new ColLine(context.getString(R.string.rcs) + "         : " + rcs, position));
        if (StringsUtils.isStr(companyTva))
            printerWrapper.addLine(new ColLine(context.getString(R.string.tva_intra) + "   : " + companyTva, position));
        if (StringsUtils.isStr(villeImmat))
            printerWrapper.addLine(new ColLine(context.getString(R.string.ville_immat) + " : " + villeImmat, position));
    }

    @Override
    public BlocType getType() {
        return BlocType.IdentiteEntrepriseFactureGL;
    }

}
