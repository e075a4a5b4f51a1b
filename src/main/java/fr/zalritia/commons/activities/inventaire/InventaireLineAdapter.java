/*
 * Binds the lines of an inventory to rows of a paged list, showing reference, label, price,
 * expected quantity and counted quantity, with optional brand or category headers between groups.
 * generateLine reuses a per-row holder, looks the article up through a per-adapter cache, then
 * runs the init steps that fill the views and attach listeners. A counted quantity typed by the
 * user goes through OnQteInventaireUpdated, which stores it on the inventory directly or, when the
 * line's serials don't fit the new quantity, through showPopupSerials, whose close callback stores
 * it and refreshes. In synthesis mode the counted field is disabled and shows
 * getQteInventaireSyntheseZone for the article, and deleting a row removes every line of that
 * article.
 */
package fr.zalritia.commons.activities.inventaire;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.commons.activities.popup.PopupGestionSerialInventaireNew;
import fr.zalritia.commons.activities.popup.PopupGestionSerialVenteNew;
import fr.zalritia.commons.graphics.animation.ExpandAnimationLeft;
import fr.zalritia.commons.graphics.animation.ExpandAnimationRight;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.LMBMetaContentPagingListAdapter;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.inventaire.LMBInventaire;
import fr.zalritia.core.model.inventaire.LMBInventaireLine;
import fr.zalritia.core.model.utils.InventaireLinesQueryUtils;
import fr.zalritia.core.model.utils.SerialNumberUtils;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class InventaireLineAdapter extends LMBMetaContentPagingListAdapter<LMBInventaire, LMBInventaireLine> {
	private LayoutInflater inflater;
	private Activity activity;
	private InventaireChangedListener listener;
	private LMBInventaire inventaire;
	/**
	 * Rows are read from this list, not from the paging base, and initSort compares each row with
	 * the one before it here, so its order must follow the sort param for the headers to group
	 * correctly.
	 */
	private List<LMBInventaireLine> invLines;
	private boolean isSynthese;
	private InventaireLinesQueryUtils.SortedInvLineParam param;
	/**
	 * Filled lazily in generateLine and never cleared, so an article keeps the state it had when
	 * first loaded for as long as the adapter lives.
	 */
	private HashMap<Long, LMBArticle> articleByID = new HashMap<>();

	/**
	 * Called after a line is deleted so the owner can refresh; it is optional and null-checked
	 * before each call.
	 */
	public interface InventaireChangedListener {
		void onDeleteInvLine();
	}

	InventaireLineAdapter(AbsListView listview_to_paginate, Activity activity, LayoutInflater inflater, LMBInventaire inventaire, List<LMBInventaireLine> invLines, InventaireLinesQueryUtils.SortedInvLineParam param, boolean isSynthese) {
		super(listview_to_paginate, inventaire, null, 20);
		this.activity = activity;
		this.inflater = inflater;
		this.invLines = invLines;
		this.param = param;
		this.inventaire = inventaire;
		this.isSynthese = isSynthese;
	}

	public void setInventaireChangedListener(InventaireChangedListener inventaireChangedListener) {
		this.listener = inventaireChangedListener;
	}

	@Override
	public int getCount() {
		return invLines.size();
	}
	@Override
	public LMBInventaireLine getItem(int position) {
		return invLines.get(position);

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Commits the counted quantity of one row either on Enter or Done, or when the field loses
	 * focus after having gained it; the position is captured at bind time and picks the line in
	 * invLines.
	 */
	private class OnQteInventaireUpdated implements TextView.OnEditorActionListener{
		private InventaireLineHolder holder;
		private int position;

		public OnQteInventaireUpdated(InventaireLineHolder holder, int position) {
			this.holder = holder;
			holder.qteInventaire.setOnEditorActionListener(this);
			// The field starts with the focus-in listener, which swaps in the focus-out one, so a
			// commit on focus loss happens only after the field was focused; losing focus commits
			// and swaps back.
			holder.qteInventaire.setOnFocusChangeListener(focusInListener);
			this.position = position;
		}

		private View.OnFocusChangeListener focusInListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					holder.qteInventaire.setOnFocusChangeListener(focusOutListener);
				}
			}
		};
		private View.OnFocusChangeListener focusOutListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Blank text gives null and is ignored, keeping the stored quantity; text that
					// BigDecimal cannot parse throws NumberFormatException from getQteInventaire.
					BigDecimal newValue = holder.getQteInventaire();
					if(newValue!=null) {
						setQteLineInventaire(newValue);
					}
					holder.qteInventaire.setOnFocusChangeListener(focusInListener);
				}
			}
		};

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Accepts a hardware Enter key event or the IME Done action; the event is null when
			// the action comes from the soft keyboard.
			if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
				BigDecimal newValue = holder.getQteInventaire();
				if(newValue==null){
					// Returning true consumes the action even for blank text, so nothing is saved
					// and the keyboard stays open.
					return true;
				}
				setQteLineInventaire(newValue);
				KeyboardUtils.hideKeyboard(activity, holder.qteInventaire);
				return true;
			}
			return false;
		}

		private void setQteLineInventaire(BigDecimal newValue) {
			// When the line's serials don't fit the new quantity, the popup takes over and stores
			// it later; otherwise it is stored directly, with no notifyDataSetChanged.
			if(!invLines.get(position).checkSerialsConsistency(newValue)){
				showPopupSerials(holder, newValue);
			}else {
				inventaire.setQteInventaireLine(invLines.get(position), newValue);
			}
		}
	}

	@Override
	public View generateLine(LMBInventaireLine invLine, int position, View itemView, ViewGroup parent) {

		final InventaireLineHolder holder;

		// A view holder is created only for a fresh view. A recycled view keeps its holder,
		// and its inventaireLine is pointed at the line of this row.
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.inventaire_line, parent, false);
			holder = initHolder(itemView, invLine);
			itemView.setTag(holder);
		}else{
			holder = (InventaireLineHolder) itemView.getTag();
			holder.inventaireLine = invLine;
		}

		// The cache is tried first, then the database; a null result isn't cached, so a missing
		// article is queried again on every bind.
		LMBArticle article = articleByID.get(invLine.getArticle().getKeyValue());
		if(article==null){
			article = UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, invLine.getArticle().getKeyValue()));
			if(article!=null){
				articleByID.put(article.getKeyValue(), article);
			}
		}

		if (!isSynthese) {
			// A new listener is built on each bind and replaces the field's listeners, so a
			// recycled field commits to the line at this row's position.
			holder.onQteInventaireUpdated = new OnQteInventaireUpdated(holder, position);
		}

		initSort(holder, invLine, position);
		initArticle(holder, itemView, article);
		initLib(holder, invLine);
		initQteBefore(holder, invLine);
		initOnClickFleche(holder, invLine);
		initQteAfter(holder, invLine, article);
		// A recycled view may still be in its expanded state from a label tap, so the start
		// positions are restored on every bind.
		initViewsPosition(holder.ref, holder.toExpand);
		initOnClickLib(holder);
		initOnClickLoupe(holder, article);
		initOnClickBox(holder, invLine);
		initGestionSerials(article, holder, itemView, invLine);

		itemView.setTag(holder);

		return itemView;
	}

	/**
	 * Implements AdapterHolder so SerialNumberUtils.TxtFiller can read quantities and serials from
	 * the row to fill txtSerials.
	 */
	private static class InventaireLineHolder implements SerialNumberUtils.TxtFiller.AdapterHolder {
		TextView ref;
		TextView lib;
		TextView price;
		TextView separator;
		TextView qteBefore;
		EditText qteInventaire;
		ImageView arrow;
		View toExpand;
		View loop;
		View box;
		TextView txtSerials;
		LMBInventaireLine inventaireLine;
		private Context context;
		public OnQteInventaireUpdated onQteInventaireUpdated;

		public InventaireLineHolder(Context context) {
			this.context = context;
		}

		@Override
		public BigDecimal getQteBefore() {
			// Blank text means no value and returns null; callers fall back or skip on null.
			if(StringUtils.isBlank(qteBefore.getText().toString())){
				return null;
			}
			return new BigDecimal(qteBefore.getText().toString());
		}

		@Override
		public boolean haveGestionSNLot() {
			return inventaireLine.getArticle().haveGestionSNLot();
		}

		@Override
		public boolean checkSerialsConsistency(BigDecimal newValue) {
			return inventaireLine.checkSerialsConsistency(newValue);
		}

		@Override
		public TextView getTxtSerials() {
			return txtSerials;
		}

		@Override
		public List<SerialNumberUtils.EditSerialHolder> getSerials() {
			List<LMBInventaireLine.LMBInventaireLineSN> initialSerials = inventaireLine.getSerials();
			List<SerialNumberUtils.EditSerialHolder> pprint = new ArrayList<>();
			// Only serials with a counted quantity above zero are kept: counted quantities 0 and 2
			// give one entry. Each entry takes the serial's qteBefore in all three quantity slots,
			// plus the line's stock id.
			for(LMBInventaireLine.LMBInventaireLineSN inS : initialSerials){
				if(inS.getQteInventaire().compareTo(BigDecimal.ZERO)>0) {
					pprint.add( new SerialNumberUtils.EditSerialHolder(0, inS.getQteBefore(), inS.getQteBefore(), inS.getQteBefore(), inS.getSN(), inS.getCodecTracabilite(), inS.getDateMajQte(), SerialNumberUtils.getIdStock(inventaireLine)));
				}
			}
			return pprint;
		}

		@Override
		public BigDecimal getQteInventaire() {
			if(StringUtils.isBlank(qteInventaire.getText().toString())){
				return null;
			}
			return new BigDecimal(qteInventaire.getText().toString());
		}
	}


	/**
	 * Looks each view up once per inflated row; later binds reuse these references through the
	 * view tag.
	 */
	private InventaireLineHolder initHolder(View view, LMBInventaireLine invLine) {
		InventaireLineHolder holder = new InventaireLineHolder(activity);
		holder.inventaireLine = invLine;
		holder.ref = (TextView) view.findViewById(R.id.inv_ref);
		holder.lib = (TextView) view.findViewById(R.id.inv_lib);
		holder.price = (TextView) view.findViewById(R.id.inv_price);
		holder.qteBefore = (TextView) view.findViewById(R.id.inv_qte_before);
		holder.arrow = (ImageView) view.findViewById(R.id.inv_arrow);
		holder.toExpand = view.findViewById(R.id.to_expand);
		holder.box = view.findViewById(R.id.inv_line_box);
		holder.loop = view.findViewById(R.id.inv_line_loop);
		holder.qteInventaire = (EditText) view.findViewById(R.id.inv_qte_inventaire);
		holder.separator = (TextView) view.findViewById(R.id.inventaire_separator);
		holder.txtSerials = (TextView) view.findViewById(R.id.txtSerials);
		view.setTag(holder);
		return holder;
	}

	private void initSort(InventaireLineHolder holder, LMBInventaireLine invLine, int pos) {
		// A brand header shows on row 0 and on each row whose brand id differs from the previous
		// row: brand ids 5, 5, 7 give headers on rows 0 and 2. It is hidden when the brand isn't
		// found.
		if(param== InventaireLinesQueryUtils.SortedInvLineParam.brand){
			long idMarque = invLine.getArticle().getIdMarque();
			if(pos != 0 && invLines.get(pos-1).getArticle().getIdMarque()==idMarque){
				holder.separator.setVisibility(View.GONE);
			} else {
				LMBConstructeur constructeur = UIFront.getById(new LMBSimpleSelectById(LMBConstructeur.class, idMarque));
				if(constructeur !=null){
					holder.separator.setText(constructeur.getLibelle());
					holder.separator.setVisibility(View.VISIBLE);
				}else{
					holder.separator.setVisibility(View.GONE);
				}
			}
		}else if(param== InventaireLinesQueryUtils.SortedInvLineParam.categ) {
			// Same grouping as for brands, by category id; the category label needs the activity
			// as context.
			long idCateg = invLine.getArticle().getIdCateg();
			if(pos != 0 && invLines.get(pos-1).getArticle().getIdCateg()==idCateg){
				holder.separator.setVisibility(View.GONE);
			} else {
				LMBCategArticle categArticle = UIFront.getById(new LMBSimpleSelectById(LMBCategArticle.class, idCateg));
				if(categArticle !=null){
					holder.separator.setText(categArticle.getLibelle(activity));
					holder.separator.setVisibility(View.VISIBLE);
				}else{
					holder.separator.setVisibility(View.GONE);
				}
			}
		}else{
			// Other sorts have no headers; GONE is still set because a recycled view may carry a
			// visible header.
			holder.separator.setVisibility(View.GONE);
		}
	}

	private void initArticle(InventaireLineHolder holder, View itemView, LMBArticle article) {
		// A missing or archived article gives a grey row with blank reference and price; both
		// branches set the background so a recycled row doesn't keep the old color.
		if(article==null || article.isArchived()){
			itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.gris_clair_clair));
			holder.ref.setText("");
			holder.price.setText("");
		} else {
			itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.blanc));
			// Reference1 is preferred; when it is empty the "ref_erp" data value is shown instead.
			if(!article.getReference1().isEmpty()){
				holder.ref.setText(article.getReference1());
			} else {
				holder.ref.setText(article.getDataAsString("ref_erp"));
			}
			holder.price.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(article.getPuTTC()));
		}
	}

	private void initLib(InventaireLineHolder holder, LMBInventaireLine invLine) {
		holder.lib.setText(invLine.getLibelle());
	}

	private void initQteBefore(InventaireLineHolder holder, LMBInventaireLine invLine) {
		holder.qteBefore.setText(LMBNumberDisplay.displayQte(invLine.getQteBefore()));
	}

	private void initOnClickFleche(final InventaireLineHolder holder, final LMBInventaireLine invLine) {
		if(isSynthese){
			return;
		}

		// The arrow copies the expected quantity into the counted field, clamped at zero: expected
		// -3 gives 0, expected 4 gives 4. It is stored without the serial consistency check.
		holder.arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BigDecimal newValue = GetterUtil.getBigDecimal(holder.qteBefore.getText().toString());
				if(newValue.compareTo(BigDecimal.ZERO)<0){
					newValue = BigDecimal.ZERO;
				}

				holder.qteInventaire.setText(GetterUtil.getString(newValue));

				inventaire.setQteInventaireLine(invLine, newValue);
			}
		});
	}

	private void initQteAfter(InventaireLineHolder holder, LMBInventaireLine invLine, LMBArticle article) {
		if(isSynthese){
			// Synthesis shows the aggregate, or zero without an article, and disables click,
			// enable and both focus modes so no keyboard can open.
			holder.qteInventaire.setText(LMBNumberDisplay.displayQte(article!=null?inventaire.getQteInventaireSyntheseZone(article):BigDecimal.ZERO));
			holder.qteInventaire.setClickable(false);
			holder.qteInventaire.setEnabled(false);
			holder.qteInventaire.setFocusable(false);
			holder.qteInventaire.setFocusableInTouchMode(false);
		}else{
			// A line with no update date was never counted and shows blank, which keeps it apart
			// from a line counted at zero.
			if(invLine.getDateMajQte()!=null){
				holder.qteInventaire.setText(LMBNumberDisplay.displayQte(invLine.getQteInventaire()));
			} else {
				holder.qteInventaire.setText("");
			}
		}
	}


	private void initOnClickLib(final InventaireLineHolder holder) {
		holder.lib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation a = holder.ref.getAnimation();
				Animation a2 = holder.toExpand.getAnimation();
				// The tap slides the reference out and the hidden panel in over 500 ms each; it is
				// ignored while either animation is still running, so taps don't stack.
				if ((a == null || a.hasEnded()) && (a2 == null || a2.hasEnded())) {
					ExpandAnimationLeft expandAnimation = new ExpandAnimationLeft(holder.ref, 500);
					holder.ref.startAnimation(expandAnimation);
					ExpandAnimationRight expandAnimation2 = new ExpandAnimationRight(holder.toExpand, 500);
					holder.toExpand.startAnimation(expandAnimation2);
				}
			}
		});
	}

	private void initOnClickLoupe(final InventaireLineHolder holder, final LMBArticle article) {
		holder.loop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the article captured at bind time, which can be null when the article
				// wasn't found.
				FicheArticle.open(activity, article);
			}
		});
	}

	private void initOnClickBox(final InventaireLineHolder holder, final LMBInventaireLine line) {
		holder.box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In synthesis mode the row stands for an article across all zones, so every line
				// of that article is deleted after confirmation. The callback deletes only when the
				// user agrees.
				if(isSynthese){
					YesNoPopupNice.open(activity,
							activity.getString(R.string.suppression),
							activity.getString(R.string.supprimer_article_toutes_zones))
							.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
								@Override
								public void onPopupValidated(boolean agree) {
									if(!agree){
										return;
									}
									long articleID = line.getArticle().getKeyValue();
									for(LMBInventaireLine iLine : inventaire.getInvLines()){
										if(iLine.getArticle().getKeyValue()==articleID){
											iLine.deleteRowInDatabase();
										}
									}
									notifyDataSetChanged();
									if(listener!=null){
										listener.onDeleteInvLine();
									}
								}
							});
				}else {
					// Outside synthesis only this line is deleted, at once and with no
					// confirmation, then rows refresh and the listener is told.
					line.deleteRowInDatabase();
					notifyDataSetChanged();
					if(listener!=null){
						listener.onDeleteInvLine();
					}
				}
			}
		});
	}

	private void initGestionSerials(@Nullable LMBArticle article, final InventaireLineHolder holder, View itemView, LMBInventaireLine invLine) {
		// The serial section shows only for articles with serial management; the else branch hides
		// both parts because a recycled row may have shown them.
		if (article != null && article.haveGestionSN()) {
			View containerSerials = itemView.findViewById(R.id.containerSerials);
			containerSerials.setVisibility(View.VISIBLE);


			List<LMBInventaireLine.LMBInventaireLineSN> serialHolders = new ArrayList<>();
			serialHolders.addAll(invLine.getSerials());
			// The filler is built only when at least one serial has a counted quantity above zero;
			// otherwise the text is cleared.
			if(holder.getSerials().size()>0){
				new SerialNumberUtils.TxtFiller(activity, holder);
			}else{
				holder.txtSerials.setText("");
			}

			TextView txtButtonSerial = (TextView)itemView.findViewById(R.id.txt_button_serial);
			// The button label reads as lot or serial depending on the article's lot management.
			if(holder.inventaireLine.getArticle().haveGestionSNLot()) {
				txtButtonSerial.setText(activity.getResources().getString(R.string.popup_gestion_serials_abrev_LN));
			}else{
				txtButtonSerial.setText(activity.getResources().getString(R.string.popup_gestion_serials_abrev_SN));
			}
			itemView.findViewById(R.id.button_serial).setVisibility(View.VISIBLE);
			itemView.findViewById(R.id.button_serial).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the typed counted quantity, falling back to the expected quantity when
					// the field is blank.
					BigDecimal qteInv = (holder.getQteInventaire()!=null)?holder.getQteInventaire():holder.getQteBefore();
					showPopupSerials(holder, qteInv);
				}
			});
		}
		else {
			itemView.findViewById(R.id.button_serial).setVisibility(View.GONE);
			itemView.findViewById(R.id.containerSerials).setVisibility(View.GONE);
		}
	}

	private void showPopupSerials(final InventaireLineHolder holder, final BigDecimal qteInv) {
		// Compared with the stored counted quantity, so retyping the same value counts as
		// unchanged.
		final boolean qteChanged = qteInv.compareTo(holder.inventaireLine.getQteInventaire())!=0;
		// Zero needs no popup: the serials are cleared and zero is stored at once.
		if(qteInv.compareTo(BigDecimal.ZERO)==0){
			holder.inventaireLine.deleteSerials();
			updateInventaireLine(holder, qteInv);
		}else{
			PopupGestionSerialInventaireNew.showForInventaire(activity, holder.inventaireLine, qteInv, holder.inventaireLine.getArticle().getGestionSN());
			PopupGestionSerialInventaireNew.addOnClosePopupSerialsListener(new PopupGestionSerialVenteNew.OnClosePopupSerialsListener() {
				// Starts as qteChanged so that dismissing without validating still stores a
				// changed quantity: stored 2, typed 5, dismissed gives 5. Stored 3, typed 3,
				// serials unchanged stores nothing.
				private boolean hasChanged = qteChanged;
				@Override
				public void onValidate(List<SerialNumberUtils.EditSerialHolder> serials) {
					boolean changementSerial = holder.inventaireLine.changeSerialsQuantity(serials);
					hasChanged = changementSerial || qteChanged;
				}

				@Override
				public void onDismiss() {
					if(hasChanged){
						updateInventaireLine(holder, qteInv);
					}
				}
			});
		}
	}
	
	private void updateInventaireLine(InventaireLineHolder holder, BigDecimal qte) {
		// Nothing is written in synthesis mode; only the serial changes made through the popup
		// apply.
		if(isSynthese){
			return;
		}
		inventaire.setQteInventaireLine(holder.inventaireLine, qte);
		notifyDataSetChanged();
	}


	/**
	 * Restores the start state for the label-tap animation: the reference is visible at zero left
	 * margin, and the panel is hidden and pushed 140 dp right with a negative margin.
	 */
	private void initViewsPosition(final View ref, View toExpand) {
		((LinearLayout.LayoutParams) ref.getLayoutParams()).leftMargin = 0;
		ref.requestLayout();
		ref.setVisibility(View.VISIBLE);

		((LinearLayout.LayoutParams) toExpand.getLayoutParams()).rightMargin = (int) DisplayUtils.convertDpToPixel(-140, activity);
		toExpand.requestLayout();
		toExpand.setVisibility(View.GONE);
	}
}
