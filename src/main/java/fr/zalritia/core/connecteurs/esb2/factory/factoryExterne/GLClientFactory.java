/*
 * Converts GL client JSON into GLClient objects at two depths. getClients walks the hits array on
 * a background task, builds a light client from each hit's source with getLight, and hands the
 * list to its listener in onPostExecute. get builds a fuller client from an output object, looks
 * up the civility id in the local civilites table, then asks GLHttpRequest for the loyalty
 * account. It calls its listener from whichever of that request's three outcomes is reported.
 */
package fr.zalritia.core.connecteurs.esb2.factory.factoryExterne;

import android.database.DatabaseUtils;

import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.GLClients.GLAddress;
import fr.zalritia.core.model.clients.GLClients.GLPhone;
import fr.zalritia.core.model.clients.GLClientsMapper;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.GetterUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLClientFactory {

    /**
     * The list arrives asynchronously through listener, so nothing is available to the caller when
     * this method returns.
     */
    public static void getClients(JSONObject jsonObject, getClientsListener listener){
        new RCAsyncTask<Void, Void, List<GLClient>>("Get client GL"){

            @Override
            protected List<GLClient> doInBackground(Void... params) {
                List<GLClient> list = new ArrayList<>();
                JSONArray jsonArray = GetterUtil.getJsonArray(jsonObject, "hits");
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // A JSONException for one hit is printed and that hit is skipped, so the
                        // list can be shorter than hits.
                        GLClient client = GLClientFactory.getLight(GetterUtil.getJson( jsonArray.getJSONObject(i), "source"));
                        list.add(client);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return list;
            }

            @Override
            protected void onPostExecute(List<GLClient> result) {
                listener.result(result);
            }
        }.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);

    }

    public static GLClient getLight(JSONObject jsonObject) {
        final GLClient client = new GLClient();

        // Light clients are always marked active, both on the field and in the data map.
        client.setActif(true);
        client.setData("actif", true);

        String refInterne = GetterUtil.getString(jsonObject, "Id");
        client.setData("ref_interne", refInterne);
        client.setRef_interne(refInterne);

        // Only the name is trimmed on its own; the first name is trimmed only inside the full
        // name.
        String nom = GetterUtil.getString(jsonObject, "Name").trim();
        String prenom = GetterUtil.getString(jsonObject, "Firstname");

        // Name goes into the name setter and first name into the first-name setter; the full name
        // below uses name first.
        client.setPrenom(prenom);
        client.setNom(nom);
        // A blank name drops the separator: name "" and first name " Ana " give "Ana", while name
        // "Lee" gives "Lee Ana".
        String completName = StringUtils.isNotBlank(nom)? nom+" "+prenom.trim(): prenom.trim();
        client.setNom_complet(completName);

        client.setHasLoyalty(GetterUtil.getBoolean(jsonObject, "LoyaltyFlag"));
        JSONObject jsonPersoInfos = GetterUtil.getJson(jsonObject, "PersonalInfo");

        client.setPhones(GLPhone.fromSocle(GetterUtil.getJsonArray(jsonPersoInfos, "Phone")));

        // Only the first postal entry is used; an empty array leaves the address unset, and a
        // first entry that is not an object is printed and ignored.
        final JSONArray postals = GetterUtil.getJsonArray(jsonPersoInfos, "Postal");
        if(postals.length() > 0){
            try {
                JSONObject addr = postals.getJSONObject(0);
                client.setGLAddres( new GLAddress(addr) );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The whole EmployeeType string must match the name of the OUI constant, used as a regular
        // expression; any other value, including an empty one, gives false.
        client.setEmployeeType(GetterUtil.getString(jsonObject, "EmployeeType").matches(GLClientsMapper.EmployeeType.OUI.name()));

        return client;
    }

    /**
     * Unlike getLight, this keeps the raw output JSON on the client and also fills the data map
     * for mail, names and active state.
     */
    public static void get(JSONObject jsonObject, ClientLoaderListener listener) {
        JSONObject output = GetterUtil.getJson(jsonObject, "output");

        final GLClient client = new GLClient();

        client.setClientJson(output);
        String refInterne = GetterUtil.getString(output, "Id");
        client.setData("ref_interne", refInterne);
        client.setRef_interne(refInterne);

        // The civility code is escaped as an SQL string literal before it is placed in the query.
        long id_civilite = QueryExecutor.rawSelectLong("SELECT id_civilite FROM civilites WHERE ref_civilite = " + DatabaseUtils.sqlEscapeString(GetterUtil.getString(output, "CivilityCode")));
        client.setId_civilite(id_civilite);
        client.setHasLoyalty(GetterUtil.getBoolean(output, "LoyaltyFlag"));
        JSONObject personalInfo = GetterUtil.getJson(output, "PersonalInfo");

        JSONObject jsonMail = new JSONObject();
        try {
            // If Mail is empty or its first entry is not an object, the exception is swallowed and
            // the empty object stays, so mail is read from an object with no Address key.
            jsonMail = GetterUtil.getJsonArray(personalInfo, "Mail").getJSONObject(0);
        } catch (JSONException e) {
        }
        String mail = GetterUtil.getString(jsonMail, "Address");

        // fromSocle can return null, and then the address is left unset.
        GLAddress address = GLAddress.fromSocle(GetterUtil.getJsonArray(personalInfo, "Postal"));
        if(address != null){
            client.setGLAddres(address);
        }

        client.setPhones(GLPhone.fromSocle(GetterUtil.getJsonArray(personalInfo, "Phone")));

        String nom = GetterUtil.getString(output, "Name");
        String prenom = GetterUtil.getString(output, "Firstname");

        client.setMail(mail);
        client.setData("mail", mail);
        // Unlike getLight, the full name is joined with no trim or blank check, so an empty name
        // gives a leading space: "" and "Ana" give " Ana".
        client.setNom_complet(nom +" "+prenom);
        client.setData("nom_complet", nom +" "+ prenom);

        client.setData("prenom", prenom);
        client.setPrenom(prenom);
        client.setData("nom", nom);
        client.setNom(nom);

        client.setActif(true);
        client.setData("actif", true);
        String birthDate = GetterUtil.getString(output, "BirthDate");
        // A blank birth date leaves birthday unset; a date the request formatter can't parse is
        // printed and also left unset.
        if(StringUtils.isNotBlank(birthDate)){
            try {
                Date birthday = LMBDateFormatters.getSimpleDateRequestFormatter().parse(birthDate);
                client.setBirthday(birthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        client.setEmployeeType(GetterUtil.getString(output, "EmployeeType").matches(GLClientsMapper.EmployeeType.OUI.name()));

        // The listener fires once, from whichever callback the request invokes: no account sets
        // the load state to DONE, an error sets FAILED, and a found account is attached without
        // setting the state here.
        GLHttpRequest.CompteFidelityRequest.getById(client.getRef_interne(), new GLHttpRequest.CompteFidelityRequest.GLGetCompteListener() {
            @Override
            public void noCompteFound() {
                client.setCompteHasBeenLoaded(GLClient.CompteLoadedResult.DONE);
                listener.onClientLoaded(client);
            }

            @Override
            public void onError(int error) {
                client.setCompteHasBeenLoaded(GLClient.CompteLoadedResult.FAILED);
                listener.onClientLoaded(client);
            }

            @Override
            public void onCompteFound(GLClient.GLFideliteCompteClient compteClient) {
                client.setFideliteCompte(compteClient);
                listener.onClientLoaded(client);
            }
        });

    }

    /**
     * Callback for getClients; it receives the whole list at once.
     */
    public interface getClientsListener{
        void result(List<GLClient> clients);
    }

    public interface ClientLoaderListener{
        void onClientLoaded(GLClient client);
    }

}
