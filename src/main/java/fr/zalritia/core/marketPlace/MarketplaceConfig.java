/*
 * Holds one marketplace module's configuration as a row of "marketplace_configs": the module id, a
 * config JSON and an actif flag. Rows are fetched from and posted to the MKP_CONFIG API, and
 * getBody builds the post payload. refreshConfigs downloads every config and upserts each one by
 * module id. It then deletes local rows whose module id the server did not return, and reports the
 * outcome to a RefreshConfigListener. Both public constructors start a config as active.
 */
package fr.zalritia.core.marketPlace;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.connecteurs.clientRC.GetOnClientRC;
import fr.zalritia.core.internet.connecteurs.clientRC.PostOnClientRC;
import fr.zalritia.core.internet.connecteurs.clientRC.RCGetMessage;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketplaceConfig extends LMBMetaModel implements GetOnClientRC, PostOnClientRC{


    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    public static final String SQL_TABLE = "marketplace_configs";
    public static final String PRIMARY = "id_mkp_config";
    public static final String ID_MKP_MODULE = "id_mkp_module";
    public static final String CONFIG = "config";
    public static final String ACTIF = "actif";
    public static final String URL = "url";
    public static final String LOGIN = "login";
    public static final String PWD = "pwd";

    /**
     * New instances start active; refreshConfigs also uses one as the template for its GET
     * request.
     */
    public MarketplaceConfig(){
        setData(ACTIF, 1);
    }

    public MarketplaceConfig(long idModule, JSONObject config){
        setData(ID_MKP_MODULE, idModule);
        setData(CONFIG, config);
        setData(ACTIF, 1);
    }


    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    /**
     * The stored config is read back as a string and parsed into a JSONObject by
     * GetterUtil.getJson.
     */
    public JSONObject getConfigs(){
        return GetterUtil.getJson(getDataAsString(CONFIG));
    }

    public boolean isActif(){
        return getDataAsInt(ACTIF)==1;
    }

    @Override
    public String postApi() {
        return ApiUtil.APIs.MKP_CONFIG.toString();
    }

    /**
     * Each value is sent as a string, including the module id and the 0/1 flag. A JSONException is
     * only printed, so the returned body may be partial.
     */
    @Override
    public JSONObject getBody() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put(ID_MKP_MODULE, getDataAsString(ID_MKP_MODULE));
            jsonBody.put(CONFIG, getDataAsString(CONFIG));
            jsonBody.put(ACTIF, getDataAsString(ACTIF));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    public long getIdModule() {
        return getDataAsLong(ID_MKP_MODULE);
    }

    public void setConfifs(JSONObject confifs) {
        setData(CONFIG, confifs);
    }

    @Override
    public String getApi() {
        return ApiUtil.APIs.MKP_CONFIG.toString();
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                ID_MKP_MODULE,
                CONFIG,
                ACTIF
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected MarketplaceConfig(Parcel in) {
        super(in);
    }


    /**
     * Runs asynchronously. The listener gets onSucceed once the local table matches the server
     * list, and onFailed on a request failure or an IllegalStateException.
     */
    public static void refreshConfigs(RefreshConfigListener listener){

        RCGetMessage.getListener<MarketplaceConfig> callback = new RCGetMessage.getListener<MarketplaceConfig>() {
            @Override
            public void ok(List<MarketplaceConfig> datas) {
                try{
                    List<Long> keysMaj = new ArrayList<>();
                    for (MarketplaceConfig config : datas) {
                        long id = config.getIdModule();
                        // Looks up the row already stored for this module id. Copying its key onto
                        // the downloaded config lets save() match that row, so each module keeps a
                        // single config.
                        MarketplaceConfig local = UIFront.get(new LMBSimpleSelect(MarketplaceConfig.class, ID_MKP_MODULE + " = " + id ), false);
                        if(local != null){
                            config.setKeyValue(local.getKeyValue());
                        }
                        config.save();
                        keysMaj.add(config.getIdModule());
                    }
                    // Remove local configs no longer returned by the server
                    if(!keysMaj.isEmpty()){
                        // Example: if the server returns modules 3 and 7, this runs DELETE ...
                        // WHERE id_mkp_module NOT IN (3, 7), which removes a stale row for module
                        // 5.
                        QueryExecutor.rawQuery("DELETE FROM " + SQL_TABLE + " WHERE " + ID_MKP_MODULE + " NOT IN (" + StringUtils.join(keysMaj, ", ") + ")");
                    } else {
                        // An empty server list would give "NOT IN ()", so every local config is
                        // removed instead.
                        QueryExecutor.rawQuery("DELETE FROM " + SQL_TABLE);
                    }
                    // An IllegalStateException skips this, and the listener is then told of a
                    // failure instead.
                    listener.onSucceed();
                } catch (IllegalStateException e){
                    listener.onFailed();
                }
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        };

        new RCGetMessage<>(new MarketplaceConfig(), callback).execute();
    }


    public static final Parcelable.Creator<MarketplaceConfig> CREATOR = new Parcelable.Creator<MarketplaceConfig>() {
        @Override
        public MarketplaceConfig createFromParcel(Parcel source) {
            return new MarketplaceConfig(source);
        }

        @Override
        public MarketplaceConfig[] newArray(int size) {
            return new MarketplaceConfig[size];
        }
    };


    public interface RefreshConfigListener {
        void onSucceed();
        void onFailed();
    }
}
