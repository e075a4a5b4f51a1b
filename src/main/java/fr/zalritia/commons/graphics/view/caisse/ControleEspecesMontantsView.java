/*
 * A cash count panel that lists currencies, each row showing the total the CashMoneySelector holds
 * for it. The selector sends typed text through its listener, which turns on edit mode, so the
 * current currency's row shows that raw text. Tapping any row commits the text as that currency's
 * amount and makes the tapped currency current. setMode chooses which reference amount is shown
 * and how the validate button reads, and validation and row taps are reported to the
 * ControlledAmtListener. setCashMoneySelector must come before setMode, clear, getDetails or
 * fullInit, which all use the selector.
 */
package fr.zalritia.commons.graphics.view.caisse;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.caisse.componants.CashMoneySelector;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.caisse.ControleReglementElement;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.caisseControle.ControleCaisseManager;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ControleEspecesMontantsView extends LinearLayoutCompat{

	public enum ControlleMode {
		cloture(true), controle(true), fondDeCaisse(false), correction(false), operation(false);

		/**
		 * True for cloture and controle: these modes show the theoretical cash amount and retitle
		 * the panel as a control result.
		 */
		boolean controleCaisse;

		ControlleMode(boolean controleCaisse){
			this.controleCaisse = controleCaisse;
		}
	}

	private List<LMBDevise> devises;
	private LMBDevise currentDevise;
	private boolean editMode = false;
	/**
	 * Raw text typed through the selector for the current currency, shown instead of the formatted
	 * total while editMode is true.
	 */
	private String editionValue = "";
	private ListView listView;
	private BaseAdapter adapter;
	private ControleCaisseManager controleCaisse;
	private ControlledAmtListener listener;
	private CashMoneySelector cashMoneySelector;
	private ControlleMode mode = ControlleMode.controle;
	private LayoutInflater inflater;

	public ControleEspecesMontantsView(Context context) {
		super(context);
		init();
	}

	public ControleEspecesMontantsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ControleEspecesMontantsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	public void setOnSwitchDevise(ControlledAmtListener listener){
		this.listener = listener;
	}

	private void setAmt(LMBDevise deviseKey, BigDecimal amt){
		cashMoneySelector.setAmt(deviseKey, amt);
		adapter.notifyDataSetChanged();
	}

	public Map<Long, List<ControleReglementElement>> getDetails() {
		return cashMoneySelector.getDetails();
	}

	public void clear(){
		cashMoneySelector.clear();
		editMode = false;
	}

	/**
	 * Called by every constructor, so getLayoutID runs during construction and an override must
	 * not depend on subclass fields.
	 */
	protected void init(){
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currentDevise = DeviseHolder.getInstance().getCurrentDevise();
		devises = UIFront.getListOf(LMBDevise.class, "SELECT * FROM devises WHERE active = 1");

		View content = inflater.inflate(getLayoutID(), this, false);
		// The inflated layout becomes the only child, replacing anything added earlier.
		removeAllViews();
		addView(content);

		//Views
		adapter = new FondAdapter();
		listView = this.findViewById(R.id.fond_de_caisse_montant_container);
		listView.setAdapter(adapter);
		View validate = findViewById(R.id.fond_de_caisse_validate);

		validate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log_User.logClick(Log_User.Element.CAISSE_VALIDATE_APPORT);
				adapter.notifyDataSetChanged();
				if(listener != null){
					listener.onValidate();
				}
			}
		});
		DisplayUtils.addRippleEffect(validate);

	}

	protected int getLayoutID(){
		return CommonsCore.isTabMode() ? R.layout.controle_especes_montants_layout : R.layout.p_controle_especes_montants_layout;
	}

	public void setDeviseAvailable(LMBDevise devise) {
		// Narrows the list to one currency and makes it current, so the list then has a single
		// row.
		this.devises = Collections.singletonList(devise);
		this.currentDevise = devise;
		adapter.notifyDataSetChanged();
	}

	public void setLib(String betterStringLib){
		((TextView)findViewById(R.id.controlled_amt_view_title)).setText(betterStringLib);
	}

	public void setMessage(String message) {
		findViewById(R.id.controlled_amt_view_msg).setVisibility(VISIBLE);
		((TextView)findViewById(R.id.controlled_amt_view_msg)).setText(message);
	}

	public void setMode(ControleCaisseManager controleCaisseManager, ControlleMode mode){
		this.controleCaisse = controleCaisseManager;
		this.mode = mode;
		if(mode.controleCaisse){
			// The theoretical amount is visible only when the current seller may see till amounts.
			boolean visuMontant = VendeurHolder.getCurrentVendeur().canVisualiserMontantsCaisse();
			findViewById(R.id.montant_theo_container).setVisibility(visuMontant ? VISIBLE : GONE);
			((TextView)findViewById(R.id.controlled_amt_view_title)).setText(getContext().getResources().getString(R.string.resultat_controle));
			((TextView)findViewById(R.id.fond_de_caisse_validate)).setText(getContext().getResources().getString(R.string.valider_controle));
			refreshCurrentTotalTheo();
		}
		if(mode == ControlleMode.fondDeCaisse){
			findViewById(R.id.montant_theo_container).setVisibility(VISIBLE);
			TextView validBtn = (TextView) findViewById(R.id.fond_de_caisse_validate);
			validBtn.setText(R.string.valider_fond);
			validBtn.setVisibility(VISIBLE);
			((TextView)findViewById(R.id.txtTitleMontantTheo)).setText(R.string.montant_disponible);
			refreshCurrentTotalTheo();
		}
		if(mode == ControlleMode.correction){
			((TextView)findViewById(R.id.fond_de_caisse_validate)).setVisibility(VISIBLE);
		}

		// Only cloture loads amounts here, and it does so for every active currency rather than
		// only the listed ones. In other modes the selector keeps its amounts.
		List<LMBDevise> allDevises = UIFront.getListOf(LMBDevise.class, "SELECT * FROM devises WHERE active = 1");
		for(LMBDevise deviseKey : allDevises){
			switch (mode){
				case cloture:
					cashMoneySelector.setAmt(deviseKey, controleCaisseManager.getEspecesControlled(deviseKey.getKeyValue()));
					break;
			}
		}

		// A fresh adapter is set so the list redraws with the new mode and amounts.
		adapter = new FondAdapter();
		listView.setAdapter(adapter);
	}

	public void setCashMoneySelector(CashMoneySelector cashMoneySelector){
		this.cashMoneySelector = cashMoneySelector;
		this.cashMoneySelector.setOnCashMoneyListener(new CashMoneySelector.CashMoneyListener() {
			@Override
			public void valueToDisplay(String value) {
				// Edit mode keeps the typed text on the current currency's row until a row tap
				// commits it.
				editionValue = value;
				editMode = true;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onUpdated() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Needs setMode to have set controleCaisse. Control modes show the expected cash for the
	 * current currency, and fondDeCaisse shows the controlled amount instead. Other modes leave
	 * the text as it is.
	 */
	private void refreshCurrentTotalTheo(){
		if(mode.controleCaisse) {
			((TextView) findViewById(R.id.montant_theo_amt)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(controleCaisse.getEspeceTheoriques(currentDevise.getKeyValue()), currentDevise));
		}

		if(mode == ControlleMode.fondDeCaisse){
			((TextView) findViewById(R.id.montant_theo_amt)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(controleCaisse.getEspecesControlled(currentDevise.getKeyValue()), currentDevise));
		}
	}

	private class FondAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return devises.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewGroup lineView = (ViewGroup) inflater.inflate(R.layout.controlled_montant_line, null, false);
			TextView deviseView = lineView.findViewById(R.id.montant_line_devise);
			TextView montantView = lineView.findViewById(R.id.montant_line_amt);
			final LMBDevise devise = devises.get(position);
			// The current currency's row is bold; a typeface of 0 keeps the other rows normal.
			int typeFace = 0;
			if(devise.getKeyValue() == currentDevise.getKeyValue()){
				typeFace = Typeface.BOLD;
			}

			BigDecimal amt = BigDecimal.ZERO;
			if(cashMoneySelector != null){
				// Zero when no selector is set or when the selector has no total for this
				// currency.
				amt = cashMoneySelector.getTotals().containsKey(devise.getKeyValue()) ?
						cashMoneySelector.getTotals().get(devise.getKeyValue()) : BigDecimal.ZERO;
			}

			deviseView.setText(devise.getSymbole());
			// While editing, the current row shows the raw typed text rather than a formatted
			// amount.
			if(editMode && devise.getKeyValue() == currentDevise.getKeyValue()){
				montantView.setText(editionValue);
			} else {
				montantView.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(amt, devise));
				montantView.setTypeface(null, typeFace);
			}
			lineView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The pending text is committed to the currency it was typed for before
					// switching. Typing 12.5 on the current currency and then tapping another row
					// stores 12.5 for the first currency, clears edit mode, and makes the tapped
					// currency current and bold.
					if(editMode){
						setAmt(currentDevise, GetterUtil.getBigDecimal(editionValue));
						editMode = false;
						editionValue = "";
					}
					currentDevise = devise;
					refreshCurrentTotalTheo();
					notifyDataSetChanged();
					if(listener != null){
						listener.deviseSelected(devise);
					}
				}
			});

			return lineView;
		}
	}
	
	public interface ControlledAmtListener {
		void deviseSelected(LMBDevise devise);
		void onValidate();
	}

	public void fullInit(Map<Long, List<ControleReglementElement>> controleDetails, Map<Long, BigDecimal> totals) {
		cashMoneySelector.fullInit(controleDetails, totals);
		adapter.notifyDataSetChanged();
	}
}
