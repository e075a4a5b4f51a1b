/*
 * Prints a header logo, or a centred text line instead, depending on an image-source parameter.
 * manageParams reads the source and, for text or a specific URL, the matching value.
 * manageJSONWrapper then adds either a logo entry carrying the source and URL or the centred text
 * row. The static getBitmap resolves the actual image from raw params, downloading it for a
 * specific URL and otherwise taking the company or store logo from RoverCashProfiles.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoTicketWrapperBloc extends TicketWrapperBloc {
    public static final String IMG_SRC = "img_src";
    public static final String IMG_URL = "img_url";
    public static final String IMG_TEXT = "img_text";

    public enum ImgSrc {
        specifique, entreprise, centre_profit, text;

        /**
         * Any value that valueOf rejects, including null, falls back to entreprise after a warning
         * is logged.
         */
        public static ImgSrc get(String v) {
            try {
                return valueOf(v);
            } catch (Exception e) {
                Log_Dev.ticket.w(LogoTicketWrapperBloc.class, "manageParams", "Erreur lors de la lecture du param img_source " + e.getMessage());
                return entreprise;
            }
        }
    }

    /**
     * centre_profit applies until manageParams runs; after that, an unreadable value becomes
     * entreprise.
     */
    private ImgSrc imgSrc = ImgSrc.centre_profit;
    private String imgUrl = "";
    private String imgText = "";

    public LogoTicketWrapperBloc(){
        super();
    }

    @Override
    public void manageParams() {
        imgSrc = ImgSrc.get(GetterUtil.getString(params, IMG_SRC));
        // Only the value matching the source is read; the other field keeps its previous content.
        if (imgSrc == ImgSrc.text) {
            imgText = GetterUtil.getString(params, IMG_TEXT);
        } else if (imgSrc == ImgSrc.specifique) {
            imgUrl = GetterUtil.getString(params, IMG_URL);
            if (StringUtils.isNotBlank(imgUrl)) {
                // A non-blank URL triggers a download as soon as params are read.
                getBitmapFromURL(imgUrl);
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A JSONException is ignored and the partly filled object is returned.
        try {
            json.put(IMG_SRC, imgSrc.toString());
            json.put(IMG_URL, imgUrl);
            json.put(IMG_TEXT, imgText);
        } catch (JSONException e) {

        }
        return json;
    }

    @Override
    public BlocType getType() {
        return BlocType.Logo;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam modelParam) {
        // Only the text source produces a row here; the three image sources all pass the source
        // and URL to addLogo unchanged.
        switch (imgSrc) {
            case specifique:
            case entreprise:
            case centre_profit:
                jsonWrapper.addLogo(imgSrc, imgUrl);
                break;
            case text:
                jsonWrapper.addLine(new ColLine(imgText, JsonWrapperReader.TextAlign.CENTER));
                break;
        }
        return jsonWrapper;
    }

    /**
     * Permet de récupérer un bitmap à partir d'une url
     * qui est ensuite redimensionné
     */
    private static Bitmap getBitmapFromURL(String src) {
        // Any failure, from a malformed URL to an undecodable stream, is logged and yields null
        // instead of throwing.
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap receivedBitmap = BitmapFactory.decodeStream(input);
            // The decoded image is passed through BitmapUtils.resizeBitmap before being returned.
            Bitmap resizeBitmap = BitmapUtils.resizeBitmap(receivedBitmap, 500);
            Log_Dev.ticket.d(LogoTicketWrapperBloc.class, "getBitMapFromURL", "L'image de l'url " + src + " a été téléchargée");
            return resizeBitmap;
        } catch (Exception e) {
            Log_Dev.ticket.w(LogoTicketWrapperBloc.class, "getBitMapFromURL", "Impossible de récupérer l'image à l'url " + src + " : " + e.getMessage());
            return null;
        }
    }

    public static Bitmap getBitmap(JSONObject params) {
        ImgSrc imgSrc = ImgSrc.get(GetterUtil.getString(params, IMG_SRC));
        switch (imgSrc) {
            case specifique:
                String imgUrl = GetterUtil.getString(params, IMG_URL);
                // A specific source without a URL falls back to the store logo, as centre_profit
                // does, while the text source returns null.
                if (StringUtils.isNotBlank(imgUrl)) {
                    return getBitmapFromURL(imgUrl);
                }
                return RoverCashProfiles.getMagasinLogo();
            case entreprise:
                return RoverCashProfiles.getCompanyLogo();
            case centre_profit:
                return RoverCashProfiles.getMagasinLogo();
            default:
                return null;
        }
    }
}
