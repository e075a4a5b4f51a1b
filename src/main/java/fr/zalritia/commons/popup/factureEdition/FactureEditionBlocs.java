/*
 * Builds the editable form sections for an invoice's recipient: organisation, client identity and
 * address. Each section is a FactureEditionBloc that gets its field lines from getLines() inside
 * its constructor and adds them. Every line is an anonymous subclass: save writes a value into the
 * shared facture, and checkValue decides whether a value is acceptable. addViewToContainer adds
 * the three section views in the order organisation, client, address, and save() forwards to each
 * section in that same order. Field prefill values are read from the facture when the sections are
 * built, so they reflect its state at construction.
 */
package fr.zalritia.commons.popup.factureEdition;

import android.app.Activity;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.ClientEditionBlocs;
import fr.zalritia.commons.graphics.view.fillField.CountrySelectorFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.SpinnerFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TextFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBCivilite;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.document.LMBFacture;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FactureEditionBlocs {


    private Activity activity;
    private LMBFacture facture;

    private ClientBloc clientBloc;
    private AdresseBloc adresseBloc;
    private OrganisationBloc organisationBloc;

    /**
     * activity and facture must be assigned before initBlocs, because the section constructors
     * read both for labels, icons and prefill values.
     */
    public FactureEditionBlocs(Activity activity, LMBFacture facture){
        this.activity = activity;
        this.facture = facture;
        initBlocs();
    }


    /**
     * Each section's constructor immediately builds its lines, so this is where the database
     * lookups for civilities and countries run.
     */
    private void initBlocs(){

        organisationBloc = new OrganisationBloc();
        clientBloc = new ClientBloc();
        adresseBloc = new AdresseBloc();
    }


    /**
     * The order of these calls sets the order of the sections on screen from top to bottom.
     */
    public void  addViewToContainer(LinearLayout containerCompte){
            containerCompte.addView(organisationBloc.initBloc(activity));
            containerCompte.addView(clientBloc.initBloc(activity));
            containerCompte.addView(adresseBloc.initBloc(activity));



    }

    /**
     * Each section writes its lines into the same facture object, so a field written by a later
     * section overrides an earlier one.
     */
    public void save() {
        organisationBloc.save();
        clientBloc.save();
        adresseBloc.save();
    }


    public class OrganisationBloc extends FactureEditionBloc{

        public OrganisationBloc() {
            super(
                    activity.getString(R.string.organisation),
                    ContextCompat.getDrawable(activity, R.drawable.building)
            );
        }

        @Override
        protected List<FillFieldLine> getLines() {
            List<FillFieldLine>out = new ArrayList<>();
            out.add(getOrganisationType());
            out.add(getNomEntreprise());
            out.add(getTvaIntraLine());
            out.add(getSirenLine());
            return out;
        }

        /**
         * Unlike the company name, the type field starts with an empty hint instead of a stored
         * value. It accepts only non-blank text.
         */
        private FillFieldLine getOrganisationType() {
            final String label = activity.getResources().getString(R.string.type_organisation);
            final String hint = "";
            return new TextFillFieldLine.ClientDataLine(label, LINE_STYLE.CLIENT_DATA, hint, null){

                @Override
                public void save(String data) {
                    FactureEditionBlocs.this.facture.setOrganisationType(data);
                }

                @Override
                public boolean checkValue(String data) {
                    return StringUtils.isNotBlank(data);
                }
            };
        }

        private FillFieldLine getNomEntreprise() {
            final String label = activity.getResources().getString(R.string.nom_entreprise);
            // The company name is prefilled from the facture data key "organisation".
            final String hint = FactureEditionBlocs.this.facture.getDataAsString("organisation");
            return new TextFillFieldLine.ClientDataLine(label, LINE_STYLE.CLIENT_DATA, hint, null){

                @Override
                public void save(String data) {
                    FactureEditionBlocs.this.facture.setOrganisation(data);
                }

                @Override
                public boolean checkValue(String data) {
                    return StringUtils.isNotBlank(data);
                }
            };
        }


        /**
         * The TVA line writes the fiscal id and the SIREN line writes the legal id; both start
         * empty and require non-blank text.
         */
        private FillFieldLine getTvaIntraLine() {
            final Resources res = activity.getResources();

            final String label = res.getString(R.string.company_tva);
            final String hint = "";
            return new TextFillFieldLine.ClientDataLine(label, LINE_STYLE.CLIENT_DATA, hint, null){

                @Override
                public void save(String data) {
                    FactureEditionBlocs.this.facture.setOrganisationFiscalId(data);
                }

                @Override
                public boolean checkValue(String data) {
                    return StringUtils.isNotBlank(data);
                }
            };
        }

        private FillFieldLine getSirenLine() {
            final Resources res = activity.getResources();
            final String label = res.getString(R.string.siren);
            final String hint = "";
            return new TextFillFieldLine.ClientDataLine(label, LINE_STYLE.CLIENT_DATA, hint, null){

                @Override
                public void save(String data) {
                    FactureEditionBlocs.this.facture.setOrganisationLegalId(data);
                }

                @Override
                public boolean checkValue(String data) {
                    return StringUtils.isNotBlank(data);
                }
            };
        }

    }

    public class ClientBloc extends FactureEditionBloc {


        public ClientBloc() {
            super(
                    activity.getString(R.string.client),
                    ContextCompat.getDrawable(activity, R.drawable.user_full_64)
            );
        }

        @Override
        protected List<FillFieldLine> getLines() {
            List<FillFieldLine>out = new ArrayList<>();
            out.add(getClientCivilite());
            out.addAll(getClientNomPrenom());
            return out;
        }

        /**
         * Builds a spinner of civilities, preselecting the one whose abbreviation matches the
         * value stored on the facture.
         */
        private FillFieldLine getClientCivilite() {
            final Resources res = activity.getResources();
            List<LMBCivilite> listCivilites;
            // The GL template limits the choices to the references M and MME; every other template
            // lists all civilities.
            if (ApplicationTemplate.isGL()) {
                listCivilites = UIFront.getListOf(new LMBSimpleSelect(LMBCivilite.class, "ref_civilite IN ('M','MME')"));
            } else {
                listCivilites = UIFront.getListOf(new LMBSimpleSelect(LMBCivilite.class));
            }

            LMBCivilite defSelected = null;
            // The check expects getCivilite() to return a non-null value; an empty value leaves
            // nothing preselected.
            if(!FactureEditionBlocs.this.facture.getCivilite().isEmpty()){
                // sqlEscapeString wraps the value in quotes and doubles any inner quotes, so Mme
                // becomes 'Mme' inside the abrev condition.
                String civurn = DatabaseUtils.sqlEscapeString(FactureEditionBlocs.this.facture.getCivilite());
                defSelected = UIFront.get(LMBCivilite.class, "abrev = " + civurn);
            }

            final String label = res.getString(R.string.hint_civ);

            return new SpinnerFillFieldLine.ClientData<LMBCivilite>(label, LINE_STYLE.CLIENT_DATA, listCivilites, defSelected, null) {
                        @Override
                        public void save(LMBCivilite data) {
                            FactureEditionBlocs.this.facture.setCivilite(data, activity);
                        }

                        @Override
                        public boolean checkValue(LMBCivilite data) {
                            // A selection is required; the spinner rejects null.
                            return data != null;
                        }
                    };
        }

        /**
         * Last and first name are prefilled from the data keys "nom" and "prenom". Unlike the
         * other lines, they pass Log_User element ids.
         */
        private List<FillFieldLine> getClientNomPrenom() {
            List<FillFieldLine>out = new ArrayList<>();
            String data_client_nom = FactureEditionBlocs.this.facture.getDataAsString("nom");
            String data_client_prenom = FactureEditionBlocs.this.facture.getDataAsString("prenom");
            out.add(  new TextFillFieldLine.ClientDataLine(activity.getResources().getString(R.string.hint_nom), LINE_STYLE.CLIENT_DATA, data_client_nom, Log_User.Element.FICHE_CLIENT_NOM) {
                @Override
                public void save(String data) {
                    FactureEditionBlocs.this.facture.setNom(data);
                }

                @Override
                public boolean checkValue(String data) {
                    return StringUtils.isNotBlank(data);
                }
            } );
            out.add( new TextFillFieldLine.ClientDataLine(activity.getResources().getString(R.string.hint_prenom), LINE_STYLE.CLIENT_DATA, data_client_prenom, Log_User.Element.FICHE_CLIENT_PRENOM) {
                @Override
                public void save(String data) {
                    FactureEditionBlocs.this.facture.setPrenom(data);
                }

                @Override
                public boolean checkValue(String data) {
                    return StringUtils.isNotBlank(data);
                }
            });
            return out;
        }
    }


    public class AdresseBloc extends FactureEditionBloc{
        public AdresseBloc() {
            super(
                    activity.getString(R.string.address),
                    ContextCompat.getDrawable(activity, R.drawable.letter_grey)
            );
        }

        @Override
        protected List<FillFieldLine> getLines() {
            List<FillFieldLine>out = new ArrayList<>();
            out.add(getAdresseLine());
            out.add(getCpLine());
            out.add(getVilleLine());
            out.add(getPaysLine());
            return out;
        }


        /**
         * The address, postal code and city lines are prefilled from the keys "adresse", "cp" and
         * "ville", and each requires non-blank text.
         */
        private FillFieldLine getAdresseLine() {
            String data_client_adresse = FactureEditionBlocs.this.facture.getDataAsString("adresse");
            return new TextFillFieldLine.ClientDataLine(activity.getResources().getString(R.string.hint_adresse), LINE_STYLE.CLIENT_DATA, data_client_adresse, null) {
                @Override
                public void save(String data) {
                    FactureEditionBlocs.this.facture.setAdresse(data);
                }

                @Override
                public boolean checkValue(String data) {
                    return StringUtils.isNotBlank(data);
                }
            };
        }
        private FillFieldLine getCpLine() {
            String data_client_cp = FactureEditionBlocs.this.facture.getDataAsString("cp");
            return new TextFillFieldLine.ClientDataLine(activity.getResources().getString(R.string.cp), LINE_STYLE.CLIENT_DATA, data_client_cp, null) {
                @Override
                public void save(String data) {
                    FactureEditionBlocs.this.facture.setCp(data);
                }

                @Override
                public boolean checkValue(String data) {
                    return StringUtils.isNotBlank(data);
                }
            };
        }

        private FillFieldLine getVilleLine() {
            String data_client_ville = FactureEditionBlocs.this.facture.getDataAsString("ville");
            return new TextFillFieldLine.ClientDataLine(activity.getResources().getString(R.string.city), LINE_STYLE.CLIENT_DATA, data_client_ville, null) {
                @Override
                public void save(String data) {
                    FactureEditionBlocs.this.facture.setVille(data);
                }

                @Override
                public boolean checkValue(String data) {
                    return StringUtils.isNotBlank(data);
                }
            };
        }
        private FillFieldLine getPaysLine() {
            List<LMBPays> listPays = UIFront.getListOf(new LMBSimpleSelect(LMBPays.class));
            // A negative id_pays means no country is stored. In that case the configured
            // ROVERCASH_ID_COUNTRY is used instead; for example, -1 is replaced by that variable's
            // value before getById.
            long idPays = FactureEditionBlocs.this.facture.getDataAsLong("id_pays");
            if(idPays < 0){
                idPays = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY).longValue();
            }
            LMBPays selectedCountry = UIFront.getById(LMBPays.class, idPays);

            return new CountrySelectorFillFieldLine(activity.getResources().getString(R.string.country), LINE_STYLE.CLIENT_DATA, listPays, selectedCountry, null) {
                @Override
                public void save(LMBPays data) {
                    FactureEditionBlocs.this.facture.setPays(data, activity);
                }

                // Any country, including none, is accepted.
                @Override
                public boolean checkValue(LMBPays data) {
                    return true;
                }
            };
        }
    }



    /**
     * The base constructor calls getLines() and adds every returned line, so getLines runs before
     * a subclass constructor body. It must not depend on subclass fields.
     */
    public abstract class FactureEditionBloc extends ClientEditionBlocs.ClientDataBloc{
        public FactureEditionBloc(String title, Drawable drawable) {
            super(title, drawable);

            for (FillFieldLine line : getLines()) {
                addFieldFillLine(line);
            }
        }

        /**
         * getLines is called once per section instance, from the constructor above.
         */
        protected abstract List<FillFieldLine> getLines();
    }

}
