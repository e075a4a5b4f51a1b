/*
 * Abstract client type whose characteristic, EDI and event hooks are no-ops or fixed values: key
 * -1, null array and model name, ref type 0. Selecting it for a document copies only its
 * displayable name into nom_client and its internal reference onto the document;
 * createClientAchats does nothing.
 */
package fr.zalritia.core.model.clients;

import android.os.Parcel;

import fr.zalritia.core.model.document.LMDocument;

import java.util.HashMap;

import org.json.JSONArray;

public abstract class  ClientExterne extends Client {

    public ClientExterne(){};

	public ClientExterne(HashMap<String, Object> row) {
		super(row);
	}

	@Override
	public void onSelectedForDoc(LMDocument doc, boolean isReference) {
		doc.setData("nom_client", getDisplayableName());
		doc.setContactRefInterne(getRef_interne());
	}

	public void loadCaracs() {}
	public void saveCaracs(long id_distant) {}

	public JSONArray getCaracsArrayForEDI() {		return null;	}

	public long getKeyValue() {		 return -1;	}
	public String getEvtModelName() {		 return null;	}
	public int getIdRefType() {
		return 0;
	}

	@Override
	public void createClientAchats(LMDocument origin) {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}


	protected ClientExterne(Parcel in) {
		super(in);
	}

}
