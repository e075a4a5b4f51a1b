/*
 * Holds per-payment-method parameters, each read from a JSON object by init. The four nested
 * subclasses hold: the allowed card types, a default type and optional custom labels for cards;
 * one mobile money operator; the accepted gift-cheque operators; and one gift card operator.
 * Instances are built empty, and init must run before any getter, because until then every field
 * is null; for example, support would throw on the null operator list.
 */
package fr.zalritia.core.model.payment;

import android.content.Context;

import fr.zalritia.core.model.payment.reglements.ReglementCarteCadeau;
import fr.zalritia.core.model.payment.reglements.ReglementChequeCadeau;
import fr.zalritia.core.model.payment.reglements.ReglementMobileMoney;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.CardType;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReglementParamsManager
{

    public ReglementParamsManager()
    {
    }

    public abstract void init(JSONObject data);

    public static class CardParamsManager extends ReglementParamsManager{
        private List<CardType> supportedTypes;
        private CardType defautType;
        private boolean isGestionLibelle;
        private String libelles;

        @Override
        public void init(JSONObject data)
        {
            // Reads the card settings from the keys types_cartes (array of codes),
            // type_carte_defaut, gestion_libelle and libelles.
            JSONArray array = GetterUtil.getJsonArray(data, "types_cartes");
            String defaut = GetterUtil.getString(data, "type_carte_defaut");
            supportedTypes = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
            {
                try
                {
                    // An unknown code is not skipped but becomes CardType.none, so the list can
                    // hold none entries as well as duplicates.
                    supportedTypes.add(getType(array.getString(i)));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            // A missing or unknown default code also becomes CardType.none.
            defautType = getType(defaut);

            // Custom labels are used only when gestion_libelle is exactly 1, and a missing key
            // counts as 0.
            isGestionLibelle = GetterUtil.getInt(data, "gestion_libelle", 0) == 1;
            libelles = GetterUtil.getString(data, "libelles");
        }

        public List<CardType> getSupportedTypes()
        {
            return supportedTypes;
        }

        public CardType getDefautType()
        {
            return defautType;
        }

        /**
         * Maps a code to a CardType by its exact enum name, using none as the fallback instead of
         * throwing.
         */
        private static CardType getType(String code){
            try {
                return CardType.valueOf(code);
            } catch (IllegalArgumentException exc){
                return CardType.none;
            }
        }

        /**
         * Starts from the type's own label and replaces it only when custom labels are on and
         * libelles holds a non-empty libelle for this type. For example, libelles
         * {"none":{"libelle":"Autre"}} gives "Autre" for CardType.none. Invalid JSON leaves the
         * default label.
         */
        public String getLibelle(Context context, CardType cardType){
            String libelle = cardType.getLibelle(context);
            if(isGestionLibelle){
                try {
                    // libelles is stored as text and parsed again on every call, with its entries
                    // keyed by the enum name of the card type.
                    String s = Utils.JSONUtils.getString(Utils.JSONUtils.getJSONObject(new JSONObject(libelles), cardType.toString()), "libelle");
                    libelle = s.isEmpty() ? cardType.getLibelle(context) : s ;
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
            return libelle;
        }
    }

    public static class MobileMoneyParamsManager extends ReglementParamsManager{

        private ReglementMobileMoney.Operateur operateur;
        @Override
        public void init(JSONObject data)
        {
            // The operateurs key holds one value here, not an array, and Operateur.get turns it
            // into the operator.
            operateur = ReglementMobileMoney.Operateur.get(GetterUtil.getString(data, "operateurs"));
        }

        public ReglementMobileMoney.Operateur getOperateur()
        {
            return operateur;
        }
    }

    public static class CheqCadeauParamsManager extends ReglementParamsManager{

        /**
         * Has package access and stays null until init runs.
         */
        List<ReglementChequeCadeau.Operateurs> supportedOperateurs;
        @Override
        public void init(JSONObject params)
        {
            JSONArray array = GetterUtil.getJsonArray(params, "types_cheqs");
            supportedOperateurs = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
            {
                try
                {
                    // Each entry is read as a string and converted by exact enum name. Unknown
                    // names throw and are skipped, unlike card codes, so the list holds only valid
                    // operators.
                    supportedOperateurs.add(Enum.valueOf(ReglementChequeCadeau.Operateurs.class, GetterUtil.getString(array.get(i))));
                }
                catch (IllegalArgumentException | JSONException exc)
                {
                    exc.printStackTrace();
                }
            }
        }

        public boolean support(ReglementChequeCadeau.Operateurs operateur){
            return supportedOperateurs.contains(operateur);
        }

        /**
         * Free input is allowed when either the ancien or the autre operator is supported.
         */
        public boolean enableFreeInput(){
            return support(ReglementChequeCadeau.Operateurs.ancien) || support(ReglementChequeCadeau.Operateurs.autre);
        }
    }

    public static class CarteCadeauParamsManager extends ReglementParamsManager{
        private ReglementCarteCadeau.Operateur operateur;
        @Override
        public void init(JSONObject data)
        {
            // Reads the same operateurs key as the mobile money parameters, but converts it with
            // the gift card operator type.
            final String ope = GetterUtil.getString(data, "operateurs");
            operateur = ReglementCarteCadeau.Operateur.get(ope);
        }

        public ReglementCarteCadeau.Operateur getOperateur()
        {
            return operateur;
        }
    }

}
