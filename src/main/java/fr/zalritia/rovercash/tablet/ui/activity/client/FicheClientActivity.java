/*
 * Hosts the shared FicheClient client card screen in a tablet activity through the inner
 * RCFicheClientBuilder, which supplies the activity, refresh callbacks, the select-client target
 * and the history fragment. Refresh codes are routed to other screens: 333 opens client editing,
 * 245 reopens a document and 246 opens payment and closes this screen. Activity results go first
 * to a fixed request and result pair, then to FicheClient, then to the base class.
 */
package fr.zalritia.rovercash.tablet.ui.activity.client;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.clients.fiche.FicheClient;
import fr.zalritia.commons.activities.clients.fiche.FicheClientHistoFragment;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.ClientsActivity;
import fr.zalritia.rovercash.tablet.ui.activity.EncaissementActivity;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;
import fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.ClickAndCollectActivity;

public class FicheClientActivity extends LMBTabletActivity {

	/**
	 * Extra keys put on the intent that opens ClickAndCollectActivity for a document picked in the
	 * history.
	 */
	public final static String REF_DOC = "ref_doc";
	public final static String TYPE_DOCUMENT = "type_document";
	public final static String IS_EXTERNE = "isExterne";
	public final static String ETAT_DOCUMENT = "etat_document";

	private FicheClient ficheClient = new RCFicheClientBuilder();

	@Override
	public String getPageTitle() {
		return String.valueOf(R.string.titre_client_fiche);
	}

	@Override
	protected View getContentLayout(LayoutInflater inflater, ViewGroup mainLayout) {
		return ficheClient.getLayoutContent(inflater, mainLayout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 12 ending with result 13 passes result 13 on to this activity's caller and
		// closes it. Any other result goes to FicheClient, and only when it returns false to the
		// base class.
		if(requestCode == 12 && resultCode == 13){
			setResult(13);
			finish();
		} else if (!ficheClient.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected boolean executeOnBackPressed() {
		// The keyboard is hidden before the back press is handled.
		KeyboardUtils.hideKeyboard(this, mainLayout);
		return false;
	}


	private class RCFicheClientBuilder extends FicheClient {

		@Override
		public Activity getActivity() {
			return FicheClientActivity.this;
		}

		@Override
		public OnDataRefresh getOnDataRefreshClient() {
			return new OnDataRefresh() {
				@Override
				public void onDataRefresh(LMBRefreshData data) {
					// Code 333 carries the Client to edit in data.obj.
					if (data.code == 333) {
						ClientsActivity.openUpdate(FicheClientActivity.this, (Client) data.obj);
					}
				}
			};
		}

		@Override
		public OnDataRefresh getOnDataRefreshHisto() {
			return new OnDataRefresh() {
				@Override
				public void onDataRefresh(LMBRefreshData data) {
					// Code 245 carries the document to open in data.obj.
					if (data.code == 245) {
						LMDocument doc = (LMDocument) data.obj;
						Intent intent;
						// A quote is reopened on the home screen, other documents in click and collect
						if (doc instanceof LMBDevis) {
							intent = new Intent(FicheClientActivity.this, AccueilActivity.class);
							// The quote is handed to the home screen through the shared DocHolder,
							// not through intent extras.
							DocHolder.getInstance().setCurrentDocument(doc);
						} else {
							intent = new Intent(FicheClientActivity.this, ClickAndCollectActivity.class);
							intent.putExtra(REF_DOC, doc.getReference());
							intent.putExtra(TYPE_DOCUMENT, doc.getDocTypeString());
							intent.putExtra(ETAT_DOCUMENT, doc.getStatut().toString());
						}
						startRCFragmentActivity(intent);
					} else if(data.code == 246){
						// Code 246 opens the payment screen and removes the client card from the
						// back stack.
						startActivity(new Intent(FicheClientActivity.this, EncaissementActivity.class));
						finish();
					}
				}
			};
		}

		@Override
		public Class getActivityClassForSelectClient() {
			return AccueilActivity.class;
		}


		@Override
		public FicheClientHistoFragment getHistoFragment() {
			// The history fragment gets the detail layout, client and isExterne from FicheClient
			// and uses the history callback above.
			return new RCFicheClientHistoFragment(FicheClientActivity.this, this.layoutDetail, getOnDataRefreshHisto(), client, isExterne);
		}
	}

}
