/*
 * Accumulates a printer job as a JSONArray of command objects. Each entry holds a fonction name
 * from FonctionsName, optional params and an ordre index, and getFinalForm wraps the array with
 * version, id and content type. Text lines are built by createLine, and images become Img entries
 * whose params type is one of the Image values. Layout commands (cut, jump, feed, dashes, end)
 * hold only a fonction and at most a line count. Most add methods funnel into put(JSONObject),
 * which stamps ordre from the running counter cpt and appends, so entries follow call order; the
 * positional put sets ordre and index explicitly instead.
 */
package fr.zalritia.core.printer.wrappers;

import android.graphics.Bitmap;
import android.util.Base64;

import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.printer.ticket_modele.LogoTicketWrapperBloc;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper {
    public static final String CONTENT = "content";
    public static final String VERSION = "version";
    public static final String ID = "id";
    public static final String CONTENT_TYPE = "content_type";

    public static final String TEXT = "text";
    public static final String PARAMS = "params";
    public static final String TYPE = "type";
    public static final String FONCTION = "fonction";
    public static final String PRINT_MODE = "print_mode";
    public static final String ORDRE = "ordre";

    public static final String SPECIAL = "special";

    /**
     * The same key name is read back by TextStyle.getListStylesFromJSON, so writer and reader stay
     * in step.
     */
    private static final String STYLE = "style";
    public static final String NB_LINE = "nbLine";

    /**
     * Header values copied into getFinalForm; the array-only constructor leaves them at 0, 0 and
     * null.
     */
    private int idVersion;
    private long keyValue;
    private String contentType;

    private JSONArray array;

    public List<TextStyle> styles;

    /**
     * Counts entries appended through put(JSONObject) and put(String), supplies the next ordre and
     * is what getLine reports. A put at an explicit position does not change it.
     */
    private int cpt = 0;

    /**
     * Adopts the given array by assignment. cpt still starts at 0 even when the array already
     * holds entries, so new ordre values restart from 0.
     */
    public JsonWrapper(JSONArray array) {
        this.array = array;
    }

    public JsonWrapper(int idVersion, long keyValue, String contentType) {
        this.idVersion = idVersion;
        this.keyValue = keyValue;
        this.contentType = contentType;
        this.array = new JSONArray();
    }

    /**
     * String concatenation of both parts: "GIE" with key -1 gives "GIE -1", and a null content
     * type gives "null 0".
     */
    public String getDisplayableName() {
        return contentType + " " + keyValue;
    }

    public JSONArray getArray() {
        return array;
    }

    public void setArray(JSONArray array) {
        this.array = array;
    }

    /**
     * A null contentType makes put remove the key, so such jobs have no content_type field.
     */
    public JSONObject getFinalForm() {
        JSONObject finalForm = new JSONObject();
        try {
            finalForm.put(VERSION, idVersion);
            finalForm.put(CONTENT, array);
            finalForm.put(CONTENT_TYPE, contentType);
            finalForm.put(ID, keyValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return finalForm;
    }

    /**
     * Each ColLine is serialized with its index in the list, so columns get positions 0, 1, 2 in
     * order.
     */
    private static JSONArray toJson(List<ColLine> lines) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < lines.size(); i++) {
            array.put(lines.get(i).toJson(i));
        }
        return array;
    }

    public void put(JSONObject jsonObject) {
        try {
            // ordre is written on the caller's own object. cpt increments only after a successful
            // append, so the first entry gets ordre 0.
            jsonObject.put(ORDRE, cpt);
            this.array.put(jsonObject);
            cpt++;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(JSONObject jsonObject, int position) {
        try {
            // JSONArray.put at an index replaces that slot, or pads with nulls up to it. ordre
            // equals the index and cpt is unchanged, so a later put(JSONObject) still takes its
            // ordre from cpt whatever array index it lands at.
            jsonObject.put(ORDRE, position);
            this.array.put(position, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cette methode permet d'ajouter une chaine au contenu
     */
    public void put(String str) {
        // Strings get no ordre but still advance cpt, keeping the ordre of later appended objects
        // in step with their array index.
        this.array.put(str);
        cpt++;
    }

    /**
     * Single-column text line in MODE_TEXT with no styles. Returns the appended object, or an
     * empty object that was never appended when building fails.
     */
    public JSONObject addLine(ColLine line) {
        List<ColLine> lines = new ArrayList<>();
        lines.add(line);
        return addLines(lines);
    }

    /**
     * Same as put at a position, so passing an existing index overwrites that line.
     */
    public void putLine(JSONObject jsonLine, int ordre) {
        put(jsonLine, ordre);
    }

    public void putLine(ColLine line, int ordre) {
        List<ColLine> lines = new ArrayList<>();
        lines.add(line);
        putLines(lines, ordre);
    }

    /**
     * Sends an empty style list; like the other single-line overloads, it wraps the ColLine in a
     * one-element list and calls addLines.
     */
    public void addLine(ColLine line, PrintModes mode) {
        List<ColLine> lines = new ArrayList<>();
        lines.add(line);
        List<TextStyle> styles = new ArrayList<>();
        addLines(lines, mode, styles);
    }

    public void addLine(ColLine line, PrintModes mode, TextStyle style) {
        List<ColLine> lines = new ArrayList<>();
        lines.add(line);
        List<TextStyle> styles = new ArrayList<>();
        styles.add(style);
        addLines(lines, mode, styles);
    }


    public void addLine(ColLine line, PrintModes mode, List<TextStyle> styles) {
        List<ColLine> lines = new ArrayList<>();
        lines.add(line);
        addLines(lines, mode, styles);
    }

    public void addLine(ColLine line, TextStyle style) {
        List<ColLine> lines = new ArrayList<>();
        lines.add(line);
        List<TextStyle> styles = new ArrayList<>();
        styles.add(style);
        addLines(lines, PrintModes.MODE_TEXT, styles);
    }

    public JSONObject addLine(ColLine line, List<TextStyle> styles) {
        List<ColLine> lines = new ArrayList<>();
        lines.add(line);
        return addLines(lines, PrintModes.MODE_TEXT, styles);
    }


    public JSONObject addLines(List<ColLine> lines) {
        return addLines(lines, PrintModes.MODE_TEXT, new ArrayList<TextStyle>());
    }

    public void putLines(List<ColLine> lines, int ordre) {
        putLines(lines, PrintModes.MODE_TEXT, new ArrayList<TextStyle>(), ordre);
    }

    public void addLines(List<ColLine> lines, TextStyle style) {
        List<TextStyle> styles = new ArrayList<>();
        styles.add(style);
        addLines(lines, PrintModes.MODE_TEXT, styles);
    }

    public void addLines(List<ColLine> lines, List<TextStyle> styles) {
        addLines(lines, PrintModes.MODE_TEXT, styles);
    }

    /**
     * Central append path for text lines: it builds through createLine and appends through put, so
     * the returned object already holds its ordre. On JSONException nothing is appended and a new
     * empty JSONObject is returned.
     */
    public JSONObject addLines(List<ColLine> lines, PrintModes mode, List<TextStyle> styles) {
        JSONObject json;
        try {
            json = createLine(lines, mode, styles);
            put(json);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Positional counterpart of addLines: it runs createLine, then put at ordre, leaving cpt
     * untouched.
     */
    private void putLines(List<ColLine> lines, PrintModes mode, List<TextStyle> styles, int ordre) {
        try {
            put(createLine(lines, mode, styles), ordre);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches any Exception and returns an empty object, while the list overloads let
     * JSONException propagate.
     */
    public static JSONObject createLine(ColLine line) {
        try {
            List<ColLine> cols = new ArrayList<>();
            cols.add(line);
            return createLine(cols);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public static JSONObject createLine(List<ColLine> lines) throws JSONException {
        return createLine(lines, PrintModes.MODE_TEXT, new ArrayList<TextStyle>());
    }

    /**
     * Produces {fonction: TextLine, params: [column objects], print_mode: mode, style: [names]}.
     */
    public static JSONObject createLine(List<ColLine> lines, PrintModes mode, List<TextStyle> styles) throws JSONException {
        JSONObject newLine = new JSONObject();
        newLine.put(FONCTION, FonctionsName.TEXT_LINE);
        newLine.put(PARAMS, toJson(lines));
        newLine.put(PRINT_MODE, mode);
        // For example, List.toString of BOLD and LARGE is the text "[BOLD, LARGE]", which the
        // lenient JSONArray parser reads as two string entries; an empty list gives [].
        newLine.put(STYLE, new JSONArray(styles.toString()));
        return newLine;
    }

    /**
     * No image data is generated here; the entry carries only the barcode type and the code text.
     */
    public JSONObject addBarCode(String code) {
        JSONObject barCodeLine = new JSONObject();
        try {
            barCodeLine.put(FONCTION, FonctionsName.IMG);
            JSONArray params = new JSONArray();

            JSONObject jsonObjectParams = new JSONObject();
            jsonObjectParams.put(TYPE, Image.BAR_CODE);
            jsonObjectParams.put(TEXT, code);
            params.put(jsonObjectParams);

            barCodeLine.put(PARAMS, params);
            put(barCodeLine);
            return barCodeLine;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }


    /**
     * Returns false and adds nothing when no company logo is set. Otherwise it appends a logo
     * entry holding no image data and returns true, even if building that entry failed.
     */
    public boolean addLogo() {
        if (RoverCashProfiles.getCompanyLogo() == null) return false;

        JSONObject bitmapLine = new JSONObject();
        try {
            bitmapLine.put(FONCTION, FonctionsName.IMG);
            JSONArray params = new JSONArray();

            JSONObject jsonObjectParams = new JSONObject();
            jsonObjectParams.put(TYPE, Image.LOGO);
            params.put(jsonObjectParams);

            bitmapLine.put(PARAMS, params);
            put(bitmapLine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void addSignature(String signature) {
        JSONObject signatureLine = new JSONObject();
        try {
            signatureLine.put(FONCTION, FonctionsName.IMG);
            JSONArray params = new JSONArray();

            JSONObject jsonObjectParams = new JSONObject();
            jsonObjectParams.put(TYPE, Image.SIGNATURE);
            jsonObjectParams.put(TEXT, signature);
            params.put(jsonObjectParams);

            signatureLine.put(PARAMS, params);
            put(signatureLine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addBitmap(Bitmap image) {
        JSONObject bitmapLine = new JSONObject();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 has no effect. Base64.DEFAULT inserts line
            // breaks into the encoded text.
            image.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            bitmapLine.put(FONCTION, FonctionsName.IMG);
            JSONArray params = new JSONArray();

            JSONObject jsonObjectParams = new JSONObject();
            jsonObjectParams.put(TYPE, Image.BITMAP);
            jsonObjectParams.put(TEXT, encodedImage);
            params.put(jsonObjectParams);

            bitmapLine.put(PARAMS, params);
            put(bitmapLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bytes are taken as an already encoded image and only Base64-encoded, giving the same
     * entry shape as addBitmap.
     */
    public void addBitmapCompressed(byte[] imageBytes) {
        JSONObject bitmapLine = new JSONObject();
        try {
            String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            bitmapLine.put(FONCTION, FonctionsName.IMG);
            JSONArray params = new JSONArray();

            JSONObject jsonObjectParams = new JSONObject();
            jsonObjectParams.put(TYPE, Image.BITMAP);
            jsonObjectParams.put(TEXT, encodedImage);
            params.put(jsonObjectParams);

            bitmapLine.put(PARAMS, params);
            put(bitmapLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Describes the logo by source and URL instead of embedding it. The params hold type special,
     * img_src set to the ImgSrc constant name, and img_url.
     */
    public void addLogo(LogoTicketWrapperBloc.ImgSrc type, String url) {
        JSONObject bitmapLine = new JSONObject();
        Utils.JSONUtils.put(bitmapLine, FONCTION, FonctionsName.IMG);

        JSONObject jObj = new JSONObject();
        Utils.JSONUtils.put(jObj, TYPE, SPECIAL);
        Utils.JSONUtils.put(jObj, "img_src", type.name());
        Utils.JSONUtils.put(jObj, "img_url", url);

        JSONArray params = new JSONArray();
        Utils.JSONUtils.put(params, jObj);

        Utils.JSONUtils.put(bitmapLine, PARAMS, params);
        put(bitmapLine);
    }



    /**
     * Generic Img entry carrying only a type, the same shape addLogo() builds for Image.LOGO.
     */
    private void addImage(String type) {
        JSONObject logoLine = new JSONObject();
        try {
            logoLine.put(FONCTION, FonctionsName.IMG);
            JSONArray params = new JSONArray();

            JSONObject jsonObjectParams = new JSONObject();
            jsonObjectParams.put(TYPE, type);
            params.put(jsonObjectParams);

            logoLine.put(PARAMS, params);
            put(logoLine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cut and end entries hold only a fonction and no params.
     */
    public void addCut() {
        JSONObject cutLine = new JSONObject();
        try {
            cutLine.put(FONCTION, FonctionsName.CUT);
            put(cutLine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each wrapper in these files calls this last, right after addCut.
     */
    public void end() {
        JSONObject endLine = new JSONObject();
        try {
            endLine.put(FONCTION, FonctionsName.END);
            put(endLine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void jumpLine() {
        jumpLine(1);
    }

    /**
     * jumpLine() is jumpLine(1), and the count is stored under nbLine. feedLines builds the same
     * shape under FeedLine, so the two differ only by fonction name.
     */
    public void jumpLine(int nbLine) {
        JSONObject endLine = new JSONObject();
        try {
            endLine.put(FONCTION, FonctionsName.JUMP);
            JSONArray params = new JSONArray();

            JSONObject jsonObjectParams = new JSONObject();
            jsonObjectParams.put(NB_LINE, nbLine);
            params.put(jsonObjectParams);

            endLine.put(PARAMS, params);
            put(endLine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void feedLines(int nbLine) {
        JSONObject endLine = new JSONObject();
        try {
            endLine.put(FONCTION, FonctionsName.FEED_LINES);
            JSONArray params = new JSONArray();

            JSONObject jsonObjectParams = new JSONObject();
            jsonObjectParams.put(NB_LINE, nbLine);
            params.put(jsonObjectParams);

            endLine.put(PARAMS, params);
            put(endLine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addDashLines() {
        JSONObject dashLines = new JSONObject();
        try {
            dashLines.put(FONCTION, FonctionsName.DASH_LINE);
            put(dashLines);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns cpt, the count of appended entries, which is not always the array length.
     */
    public int getLine() {
        return cpt;
    }


    /**
     * Values written under the fonction key; each names the command an entry performs.
     */
    public static class FonctionsName {
        public static final String TEXT_LINE = "TextLine";
        public static final String IMG = "Img";
        public static final String CUT = "cut";
        public static final String END = "End";
        public static final String JUMP = "Jump";
        public static final String FEED_LINES = "FeedLine";
        public static final String DASH_LINE = "DashLine";
        public static final String NONE = "None";
    }

    /**
     * Values of the type key inside Img params, telling which image source an entry uses.
     */
    public static class Image {
        public static final String BAR_CODE = "barCode";
        public static final String SIGNATURE = "signature";
        public static final String LOGO = "logo";
        public static final String BITMAP = "bitmap";
        public static final String SPECIAL = "special";
    }


    /**
     * Mode stored under print_mode by createLine; the text helpers default to MODE_TEXT.
     */
    public enum PrintModes {
        MODE_TEXT("mode_text"),
        MODE_BARRE("mode_barre"),
        MODE_BTP("mode_btp"),
        MODE_BLACK("mode_black");
        String value;

        PrintModes(String name) {
            this.value = name;
        }
    }

    public enum TextStyle {
        NONE, BOLD, UNDERLINE, TAILLE2, TAILLE3, TAILLE4, LARGE;

        /**
         * Rebuilds the style list from an entry's style array, the reverse of createLine, and
         * skips unknown names. A missing style key throws, is logged and yields an empty list.
         */
        public static List<TextStyle> getListStylesFromJSON(JSONObject jsonObject){
            List<TextStyle> ts = new ArrayList<>();
            try {
                JSONArray styles = jsonObject.getJSONArray(STYLE);
                TextStyle[] values = TextStyle.class.getEnumConstants();
                for(int i = 0; i < styles.length(); i++){
                    String style = GetterUtil.getString(styles.get(i));
                    for (TextStyle textStyle : values) {
                        // matches needs the whole string to match, and the constant names hold
                        // only letters and digits, so this is an exact, case-sensitive name
                        // comparison.
                        if(style.matches(textStyle.toString())){
                            ts.add(textStyle);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ts;
        }
    }
}
