/*
 * Makes sure the sale's client has the contact fields listed in params, both when an article is
 * added to the cart and at payment. The JSON params are read with Gson, and each required_fields
 * name is mapped to an enum constant that carries its label resource. When a client exists and
 * already has every required field, the effect validates. Otherwise, or when no client is set, the
 * effect and the missing fields go to ArticleEffetListener so the user can enter them.
 */
package fr.zalritia.core.process.effetArticle;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.clients.Client;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Effet d'article qui force l'utilisateur à rentrer certaines informations client
 * params : "required_fields" : tableau de champs parmi address, email, telephone -> {"required_fields" : ["email", "telephone", "address"]}
 */
public class ClientIdentifie extends ArticleEffetFilter implements OnAjoutPanier, OnEncaissement {

    /**
     * Each entry in required_fields must match a RequiredFields constant name exactly, because
     * effet converts them with valueOf.
     */
    private static class Params{
        @SerializedName("required_fields")
        String[] requiredFields;
    }

    public enum RequiredFields{
        address(R.string.address),
        email(R.string.mail),
        telephone(R.string.phone);

        public int resField;

        RequiredFields(int resField){
            this.resField = resField;
        }

        public String getFieldName(Context context){
            return context.getString(resField);
        }
    }

    protected Params params;

    @Override
    protected void doSerializeParams(){
        this.params = new Gson().fromJson(jsonParam, Params.class);

    }

    protected void requireUser(String[] requiredFields, List<RequiredFields> enums){
        ArticleEffetListener.get().requireUserInfos(this, enums, requiredFields);
    }

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.client_identifie;
    }

    @Override
    public void onAjoutPanier() {
        serializeParams();
        effet();
    }

    @Override
    public void onEncaissement() {
        serializeParams();
        effet();
    }

    private void effet(){
        Client client = document.getClient();
        List<RequiredFields> enums = new ArrayList<>();
        // valueOf is case-sensitive and throws IllegalArgumentException for any name other than
        // address, email or telephone.
        for (int i = 0; i<params.requiredFields.length; i++) {
            enums.add(RequiredFields.valueOf(params.requiredFields[i]));
        }

        if(client != null){
            // An address counts as present only when street, postcode and city are all non-empty.
            // For example, if email and telephone are required and the client has only an email,
            // the list becomes [telephone].
            if(enums.contains(RequiredFields.address) && !client.getAdresse().isEmpty() && !client.getCp().isEmpty() && !client.getVille().isEmpty()){
                enums.remove(RequiredFields.address);
            }
            if(enums.contains(RequiredFields.email) && !client.getMail().isEmpty()){
                enums.remove(RequiredFields.email);
            }
            if(enums.contains(RequiredFields.telephone) && !client.getTel1().isEmpty()){
                enums.remove(RequiredFields.telephone);
            }
            if(enums.size() == 0){
                // Nothing is missing, so the effect validates with no payload.
                validate(null);
            }
            else {
                List<String> fieldNames = new ArrayList<>();
                for (RequiredFields requiredField : enums) {
                    fieldNames.add(requiredField.getFieldName(getActivity()));
                }
                Log_Dev.effetArticle.d(getClass(), "ClientIdentife#run", String.format("Lancement de la demande d'infos client supplémentaire : %s", StringUtils.join(fieldNames, ", ")));
                // Sends the full configured field list together with the fields still missing.
                requireUser(params.requiredFields, enums);
            }
        }
        else {
            Log_Dev.effetArticle.d(getClass(), "ClientIdentife#run", "Lancement de la demande de choix client");
            // Without a client, every configured field is still requested.
            requireUser(params.requiredFields, enums);
        }
    }
}
