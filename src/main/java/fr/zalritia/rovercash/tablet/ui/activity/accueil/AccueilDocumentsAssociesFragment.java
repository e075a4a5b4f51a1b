/*
 * Lists the documents related to the current DocHolder document and lets a tap make one of them
 * current. initView reads getAllRelatedDocs once into the adapter, so the list reflects the
 * document that was current when the view was built. A tap sets the chosen document in DocHolder
 * and then notifies the fragment's listener.
 */
package fr.zalritia.rovercash.tablet.ui.activity.accueil;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.R;

import java.util.List;

public class AccueilDocumentsAssociesFragment extends LMBRefreshFragments {

	public AccueilDocumentsAssociesFragment(Activity activity, ViewGroup container, OnDataRefresh ondr) {
		super(activity, container, 2, ondr);
	}

	@Override
	public View initView() {
		View layout = getLayoutInflater().inflate(R.layout.layout_documents_associes, container, false);
		ListView lst = layout.findViewById(R.id.lst_documents_associes);

		lst.setAdapter(new AdapterDocumentsAssocies(activity, DocHolder.getInstance().getCurrentDoc().getAllRelatedDocs()));
		return layout;
	}

	@Override
	public Integer getIdFragment() {
		return DOCUMENTS_ASSOCIES_FRAGMENT_ID;
	}

	/**
	 * Adapter over the fixed list given at construction. getItemId returns 0 for every row, so
	 * rows are told apart only by position.
	 */
	protected class AdapterDocumentsAssocies extends BaseAdapter {
		private final Activity context;
		private final List<LMDocument> lstDocs;

		AdapterDocumentsAssocies(Activity context, List<LMDocument> lstDocs) {
			this.context = context;
			this.lstDocs = lstDocs;
		}

		@Override
		public int getCount() {
			return lstDocs.size();
		}

		@Override
		public Object getItem(int position) {
			return lstDocs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LMDocument doc = lstDocs.get(position);

				LineLivraisonHolder holder;
			// A recycled view is reused only if it carries a holder tag; otherwise a new row is
			// inflated and tagged.
			if (convertView != null && convertView.getTag() != null) {
				holder = (LineLivraisonHolder) convertView.getTag();
			} else {
				convertView = context.getLayoutInflater().inflate(R.layout.line_document_associe, parent, false);
				holder = new LineLivraisonHolder();
				holder.txtDocument = (TextView) convertView.findViewById(R.id.txt_document_associe);
				convertView.setTag(holder);
			}
			holder.txtDocument.setText(doc.getNiceId());
			// The click listener is replaced on every bind, so a recycled row always opens the
			// document at its current position.
			convertView.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
				@Override
				public void performClick(View v) {
					DocHolder.getInstance().setCurrentDocument(doc);
					// Refresh code PANIER_UPDATED tells the listener the current document has changed.
					onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.PANIER_UPDATED));
				}
			});
			return convertView;
		}

		private class LineLivraisonHolder {
			TextView txtDocument;
		}
	}
}
