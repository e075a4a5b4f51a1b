/*
 * Prints a loyalty points summary when the document's client is an LMBClient and the document has
 * at least one loyalty detail. It first prints the client's loyalty number if not blank. Then, for
 * each detail, it prints the previous balance, the points earned and the new balance. It has no
 * parameters of its own, so toJson returns an empty object.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fidelityDetails.DetailFidelite;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class FideliteWrapperBloc extends TicketWrapperBloc {

    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }

    @Override
    public BlocType getType() {
        return BlocType.Fidelite;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam modelParam) {
        Client client = doc.getClient();
        // Other client types, and documents with no client, print nothing.
        if (client instanceof LMBClient) {
               List<DetailFidelite> detailFidelites = doc.getDetailsFidelite();
               // With an empty detail list nothing is printed, not even the loyalty number.
               if(detailFidelites.size() > 0){
                    // The number is read from the client, not from the details.
                    String numCompteClient = client.getNum_fidelite();
                    if (StringUtils.isNotBlank(numCompteClient)) {
                        addLine(jsonWrapper, context.getString(R.string.numero_fidelite, numCompteClient));
                    }

                    for (DetailFidelite detail : detailFidelites) {
                        // The cast requires every detail to be an LMBDetailFidelite. Any other
                        // subtype throws ClassCastException.
                        DetailFidelite.LMBDetailFidelite val = (DetailFidelite.LMBDetailFidelite) detail;
                        // Both values are truncated toward zero before the previous balance is
                        // derived, so the three printed numbers agree. For example, earned 12.7
                        // and new 150.9 become 12 and 150, giving a previous balance of 138.
                        BigDecimal earnPoints = val.getEarnPoints().setScale(0, RoundingMode.DOWN);
                        BigDecimal newSolde = val.getNewSolde().setScale(0, RoundingMode.DOWN);

                        BigDecimal soldePrecedent = newSolde.add(earnPoints.negate());

                        addLine(jsonWrapper, context.getString(R.string.solde_initial_val, soldePrecedent.toPlainString()));
                        addLine(jsonWrapper, context.getString(R.string.gain_de_points, earnPoints.toPlainString()));
                        addLine(jsonWrapper, context.getString(R.string.solde_final_value, newSolde.toPlainString()));
                    }
            }
        }

        return jsonWrapper;
    }

    /**
     * Every summary line is added left-aligned.
     */
    private void addLine(JsonWrapper jsonWrapper, String line) {
        jsonWrapper.addLine(new ColLine(line, JsonWrapperReader.TextAlign.LEFT));
    }

}
