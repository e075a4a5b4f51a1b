/*
 * Holds an identity document as a type (jpg, png or pdf) and its content as Base64 text, and
 * converts it to and from a JSON object under the keys mime_type and data. setPiecePath loads an
 * image file, resizes it through BitmapUtils, re-encodes it as JPEG and stores the Base64 text.
 * The JSON constructor and fromJson read the same two keys in the same way, and fromJson returns
 * this instance.
 */
package fr.zalritia.core.model.payment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import fr.zalritia.core.images.BitmapUtils;

import java.io.ByteArrayOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PieceIdentity
{
    public static final String TYPE = "mime_type";
    public static final String DATA = "data";

    public enum PieceType {
        jpg,
        png,
        pdf
    }

    private PieceType pieceType;
    private String pieceBase64;

    public PieceIdentity(){}

    public PieceIdentity(PieceIdentity.PieceType pieceType){
        this.pieceType = pieceType;
    }

    public PieceIdentity(JSONObject jsonObject){
        try {
            // valueOf needs the exact enum name, so "jpg" works and "JPG" throws. When the type
            // fails, the data line is skipped as well and both fields stay unset.
            pieceType = PieceType.valueOf(jsonObject.getString(TYPE));
            pieceBase64 = jsonObject.getString(DATA);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e){
            e.getMessage();
        }
    }

    public void setPieceType(PieceType pieceType) {
        this.pieceType = pieceType;
    }

    public void setPieceBase64(String pieceBase64) {
        this.pieceBase64 = pieceBase64;
    }

    public void setPiecePath(String piecePath){

        // Blank covers null, empty and whitespace-only paths, and these give type jpg with empty
        // data rather than null fields.
        if(StringUtils.isBlank(piecePath)) {
            this.pieceType = PieceType.jpg;
            this.pieceBase64 = "";
        } else {
            try {
                Bitmap result = BitmapFactory.decodeFile(piecePath);
                result = BitmapUtils.getResizedBitmap(result);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Every source image is re-encoded as JPEG at quality 100, so the type is set to
                // jpg whatever the file format was.
                result.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                this.pieceType = PieceType.jpg;
                // Base64.DEFAULT inserts line breaks into long output, and the stored text keeps
                // them.
                this.pieceBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
            } catch (Exception e){
                this.pieceType = PieceType.jpg;
                this.pieceBase64 = "";
                e.printStackTrace();
            }
        }
    }

    public PieceType getPieceType() {
        return pieceType;
    }

    public String getPieceBase64() {
        return pieceBase64;
    }


    public JSONObject toJson(){

        JSONObject json = new JSONObject();
        try {
            // Null fields are written as empty strings, so a new PieceIdentity() gives data "" and
            // mime_type "". Reading that back makes valueOf("") throw, which leaves the type null.
            json.put(DATA, this.pieceBase64 == null ? "" : this.pieceBase64);
            json.put(TYPE, this.pieceType != null ? this.pieceType.toString() : "");
        } catch (JSONException e){
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Overwrites this instance from the JSON and returns it even when parsing failed, in which
     * case the fields keep their earlier values.
     */
    public PieceIdentity fromJson(JSONObject json){

        try {
            this.pieceType = PieceType.valueOf(json.getString(TYPE));
            this.pieceBase64 = json.getString(DATA);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e){
            e.getMessage();
        }

        return this;
    }


}
