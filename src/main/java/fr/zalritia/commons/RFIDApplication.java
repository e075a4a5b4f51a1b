package fr.zalritia.commons;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.rfid.RFID;
import fr.zalritia.core.rfid.RFIDDevice;

/**
 * What the RFID module asks of the application (RFID.init): the reader chosen on this terminal, kept in the app's
 * preferences as its JSON, and the articles matching an EAN read from a tag, as the data maps the basket builds
 * LMBArticle from (RFIDButton.createForPanier).
 */
public class RFIDApplication implements RFID.IApplication<HashMap<String, Object>> {

    private static final String PREF_RFID_DEVICE = "rfid_device";

    @Override
    public void saveDevice(RFIDDevice device) {
        CommonsCore.savePref(PREF_RFID_DEVICE, device == null ? null : device.toJSON());
    }

    @Override
    public RFIDDevice getDevice() {
        String json = CommonsCore.getPref(PREF_RFID_DEVICE);
        if (json.isEmpty()) {
            return null;
        }
        try {
            return RFIDDevice.fromJSON(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public List<HashMap<String, Object>> getArticlesWithEAN(String ean) {
        List<HashMap<String, Object>> articles = new ArrayList<>();
        for (LMBArticle article : LMBArticle.simpleSearchCodeBarre(ean)) {
            articles.add(article.getAllDatas());
        }
        return articles;
    }
}
