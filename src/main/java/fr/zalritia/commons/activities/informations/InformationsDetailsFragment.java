/*
 * Second page of the company-information pager, holding phone, email, website, SIREN, APE and VAT
 * fields. initContent finds the six views and tags each with the user-log element reported for it.
 * loadContent fills each view from the MappingManager variable for the matching company setting,
 * passing the value through the inherited GetValue. setMap registers each view under that same
 * variable in the inherited mapInfosEntreprise; the activity calls it before checkChamps and
 * setChamps.
 */
package fr.zalritia.commons.activities.informations;

import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.InformationChampCompoundView;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_User;

public class InformationsDetailsFragment extends InformationsFragment
{

    /**
     * These views are null until initContent runs, so loadContent and setMap depend on it having
     * been called first.
     */
    private InformationChampCompoundView champPhone;
    private InformationChampCompoundView champMail;
    private InformationChampCompoundView champSite;
    private InformationChampCompoundView champSiren;
    private InformationChampCompoundView champAPE;
    private InformationChampCompoundView champTVA;

    @Override
    protected int getLayoutId()
    {
        return R.layout.informations_details_fragment;
    }

    @Override
    protected void initContent(View v)
    {
        // Each id must exist in informations_details_fragment, the layout returned by getLayoutId;
        // otherwise the field stays null.
        champPhone = v.findViewById(R.id.champ_phone_informations_entreprise);
        champMail = v.findViewById(R.id.champ_mail_informations_entreprise);
        champSite = v.findViewById(R.id.champ_site_informations_entreprise);
        champSiren = v.findViewById(R.id.champ_siren_informations_entreprise);
        champAPE = v.findViewById(R.id.champ_ape_informations_entreprise);
        champTVA = v.findViewById(R.id.champ_tva_informations_entreprise);

        champPhone.setElementLog(Log_User.Element.INFO_ENTREPRISE_TELEPHONE);
        champMail.setElementLog(Log_User.Element.INFO_ENTREPRISE_EMAIL);
        champSite.setElementLog(Log_User.Element.INFO_ENTREPRISE_SITE_INTERNET);
        champSiren.setElementLog(Log_User.Element.INFO_ENTREPRISE_SIREN);
        champAPE.setElementLog(Log_User.Element.INFO_ENTREPRISE_APE);
        champTVA.setElementLog(Log_User.Element.INFO_ENTREPRISE_NUM_TVA);
    }

    @Override
    protected void loadContent()
    {
        // Each value goes through GetValue before display. The SIREN field is read from
        // COMPANY_SIRET, the same key setMap uses for it.
        champPhone.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_PHONE)));
        champMail.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_MAIL)));
        champSite.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_WEBSITE)));
        champSiren.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_SIRET)));
        champAPE.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_APE)));
        champTVA.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_TVA)));
    }

    @Override
    protected void setMap()
    {
        // Keys here must match those read in loadContent so that each field saves to the setting
        // it was loaded from. The activity calls setMap on every validate press, just before
        // checkChamps.
        mapInfosEntreprise.put(RoverCashVariableInstance.COMPANY_PHONE, champPhone);
        mapInfosEntreprise.put(RoverCashVariableInstance.COMPANY_MAIL, champMail);
        mapInfosEntreprise.put(RoverCashVariableInstance.COMPANY_WEBSITE, champSite);
        mapInfosEntreprise.put(RoverCashVariableInstance.COMPANY_SIRET, champSiren);
        mapInfosEntreprise.put(RoverCashVariableInstance.COMPANY_APE, champAPE);
        mapInfosEntreprise.put(RoverCashVariableInstance.COMPANY_TVA, champTVA);
    }

}
