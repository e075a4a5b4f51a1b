/*
 * Builds a date-range SQL fragment for one document type and picks the date column from that type.
 * An instance of the given class is created once in the constructor and used only for its kind and
 * its SQL table name. Orders are filtered on the validation date, falling back to the entry date
 * through DateFilterCoalesce. Other documents use either the entry date or the validation date,
 * chosen by isDateSaisie, through DateFilter.
 */
package fr.zalritia.core.query.document;

import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.query.AbstractFilter;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.query.DateFilterCoalesce;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class DocumentDateFilter extends AbstractFilter {

    private Date from;
    private Date to;
    private LMDocument doc;
    private boolean isDateSaisie;

    private static final SimpleDateFormat formatter_yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.FRANCE);

    public DocumentDateFilter(Class<? extends LMDocument> c, Date from, Date to){
        this(c, from, to, false);
    }

    public DocumentDateFilter(Class<? extends LMDocument> c, Date from, Date to, boolean isDateSaisie){
        this.from = from;
        this.to = to;
        this.isDateSaisie = isDateSaisie;
        try {
            // newInstance needs a no-argument constructor reachable from here; if creation throws,
            // the stack trace is printed and doc stays null.
            doc = c.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String generateSqlitePart() {
        boolean isCommande = doc instanceof LMBCommande;
        if(isCommande){
            //S'IL Y A UNE DATE DE VALIDATION ON FILTRE SUR ELLE
            //SINON ON FILTRE SUR LEUR DATE DE SAISIE
            String dateValidationColumn = "date_validation";
            String dateSaisieColumn = "date_saisie";
            // Column order matters for the coalesce: date_validation is listed first, so it is
            // used whenever it is set, and date_saisie only fills in when it is empty.
            return new DateFilterCoalesce(doc.getSQLTable(),
                    Arrays.asList(dateValidationColumn, dateSaisieColumn),
                    from, to, true).generateSqlitePart();
        }
        else {
            String dateValidationColumn = "date_validation";
            String dateSaisieColumn = "date_saisie";
            // isDateSaisie is read only for non-order documents. The three-argument constructor
            // sets it to false, which selects date_validation.
            String sqlColumn = isDateSaisie ? dateSaisieColumn : dateValidationColumn;
            return new DateFilter(doc.getSQLTable(), sqlColumn, from, to).generateSqlitePart();
        }
    }
}
