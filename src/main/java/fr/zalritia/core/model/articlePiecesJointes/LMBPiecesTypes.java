/*
 * Models a row of the pieces_types table, whose id_piece_type is the value LMBPieces stores in its
 * own ID_PIECE_TYPE column. The constants name the columns, getDBModel lists the ones that are
 * persisted, and getPieceTypeParId reads one type back by id through LMBSimpleSelect and UIFront.
 * Parcelling is delegated to LMBMetaModel.
 */
package fr.zalritia.core.model.articlePiecesJointes;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBMetaModel;

public class LMBPiecesTypes extends LMBMetaModel implements Parcelable {
    public static final String PRIMARY = "id_piece_type";
    public static final String SQL_TABLE = "pieces_types";
    public static final String REF_PIECES_JOINTE = "ref_piece_type";
    public static final String LIBELlE = "lib";
    public static final String ACTIF = "actif";

    public static final String TAG = "LMBPieceJointe";

    public LMBPiecesTypes() {
    }

    /**
     * Fills only the label and the active flag; PRIMARY and the reference stay unset.
     */
    public LMBPiecesTypes(String libelle, int isActif) {
        setData(LIBELlE, libelle);
        setData(ACTIF, isActif);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                PRIMARY,
                REF_PIECES_JOINTE,
                LIBELlE,
                ACTIF
        };
    }

    @Override
    public String getEvtModelName() {
        return SQL_TABLE;
    }

    public static final Parcelable.Creator<LMBPiecesTypes> CREATOR = new Parcelable.Creator<LMBPiecesTypes>() {
        @Override
        public LMBPiecesTypes createFromParcel(Parcel source) {
            return new LMBPiecesTypes(source);
        }

        @Override
        public LMBPiecesTypes[] newArray(int size) {
            return new LMBPiecesTypes[size];
        }
    };

    protected LMBPiecesTypes(Parcel in) {
        super(in);
    }

    /**
     * Builds the WHERE clause with the id quoted, e.g. 12 gives id_piece_type='12'. It returns the
     * first row of the result cast to this type, so a row with that id must exist.
     */
    public static LMBPiecesTypes getPieceTypeParId(Long idPieceType) {
        String wherestring = PRIMARY + "=" + "'" + String.valueOf(idPieceType) + "'";
        LMBSimpleSelect sel = new LMBSimpleSelect(LMBPiecesTypes.class, wherestring);
        return (LMBPiecesTypes) UIFront.getListOf(sel).get(0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getIdRefType() {
        return 57;
    }
}
