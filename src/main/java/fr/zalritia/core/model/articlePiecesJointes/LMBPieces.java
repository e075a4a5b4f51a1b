/*
 * Describes one stored attachment as a row of the pieces table. The string constants are its
 * column keys, the constructors fill them through setData, and getDBModel lists the columns that
 * are persisted. getPath and getFile map the stored file name onto a folder under the app's
 * external storage. Parcelling is delegated to LMBMetaModel, and CREATOR rebuilds instances
 * through the Parcel constructor.
 */
package fr.zalritia.core.model.articlePiecesJointes;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.storage.AppFileStorage;

import java.io.File;

public class LMBPieces extends LMBMetaModel implements Parcelable, WithLmUuid {
	public static final String PRIMARY = "id_piece";
	public static final String SQL_TABLE = "pieces";
	public static final String ID_PIECE_TYPE = "id_piece_type";
	public static final String FICHIER = "fichier";
	public static final String TAILLE = "taille";
	public static final String DATE_AJOUT = "date_ajout";
	public static final String STATUT = "statut";
	public static final String URL = "url";

	public static final String TAG = "LMBPiece";

	public static final String folder = "pieces";

	public LMBPieces() {}

	/**
	 * Builds the path by plain concatenation, e.g. a FICHIER of "a.pdf" gives <external
	 * folder>/pieces/a.pdf.
	 */
	public String getPath(){
		return AppFileStorage.getAppExternalFolderPath() +"/"+folder+"/"+ getDataAsString(LMBPieces.FICHIER);
	}

	/**
	 * Only wraps the path; it does not check that the file exists.
	 */
	public File getFile(){
		File f;
		f = new File(getPath());
		return f;
	}

	/**
	 * Leaves PRIMARY unset, for a piece that has no row id yet; neither constructor sets STATUT.
	 */
	public LMBPieces(String fichier, Float taille, int idPieceType, String dateAjout, String url){
		setData(ID_PIECE_TYPE, idPieceType);
		setData(FICHIER, fichier);
		setData(TAILLE, taille);
		setData(DATE_AJOUT, dateAjout);
		setData(URL, url);
	}

	public LMBPieces(Long id_piece, String fichier, Float taille, int idPieceType, String dateAjout, String url){
		setData(PRIMARY, id_piece);
		setData(ID_PIECE_TYPE, idPieceType);
		setData(FICHIER, fichier);
		setData(TAILLE, taille);
		setData(DATE_AJOUT, dateAjout);
		setData(URL, url);
	}

	public static class Statut {
		public static final String SAVED = "saved";
		public static final String ERROR = "error";
	}

	/**
	 * Writes nothing of its own, so a Parcel carries only what the parent writes, and the Parcel
	 * constructor reads it back through super(in).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	/**
	 * STATUT is listed here even though the constructors do not set it.
	 */
	@Override
	public String[] getDBModel() {
		return new String[]{
				PRIMARY,
				ID_PIECE_TYPE,
				FICHIER,
				URL,
				TAILLE,
				DATE_AJOUT,
				STATUT,
				getUuidCol(),
		};
	}

	@Override
	public String getEvtModelName() {
		return SQL_TABLE;
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	public static final Parcelable.Creator<LMBPieces> CREATOR = new Parcelable.Creator<LMBPieces>() {
		@Override
		public LMBPieces createFromParcel(Parcel source) {
			return new LMBPieces(source);
		}

		@Override
		public LMBPieces[] newArray(int size) {
			return new LMBPieces[size];
		}
	};

	protected LMBPieces(Parcel in) {
		super(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int getIdRefType() {
		return 24;
	}

	@Override
	public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
		return LMBUUID.ID_TYPE.ID_TYPE_PIECE;
	}
}
