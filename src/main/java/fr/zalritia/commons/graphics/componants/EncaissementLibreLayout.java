/*
 * Provides a free-entry sale row, with label, price and quantity fields and an add button, that
 * turns what is typed into a line of the current document. Construction reads an optional Enabled
 * attribute, then inflates the row only when the free-entry configuration variable is on;
 * otherwise the view is hidden and its fields stay null. A click on add goes through valider,
 * which needs a non-blank price and quantity before addEncaissementLibre builds an article, adds
 * it to the DocHolder singleton, posts it to the displayer and notifies the listener. The fields
 * are cleared only after that.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.LMLogSaisie;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.EncaissementLibre;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.DetailPuObject;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class EncaissementLibreLayout extends LinearLayoutCompat {
	private EditText edtEncaissementLibreLib;
	private PriceEditText edtEncaissementLibrePrix;
	private DecimalEditText edtEncaissementLibreQte;
	private ImageView imgEncaissementLibreAdd;

	/**
	 * Defaults to true and is overwritten by the Enabled XML attribute; when false, the add button
	 * gets no click listener and all three fields are disabled.
	 */
	private boolean isEnabled = true;
	private Context context;
	private EncaissementLibreListener listener;

	/**
	 * The click goes through LMOnClickListener with the add-button log element, and its
	 * onClickDone hands off to valider, so a click and a programmatic valider call share one path.
	 */
	private OnClickListener onClickEncaissementLibreAdd = new LMOnClickListener(Log_User.Element.ENCAISSEMENT_LIBRE_ADD) {
		@Override
		public void onClickDone(View v) {
			EncaissementLibreLayout.this.valider();
		}
	};

	/**
	 * Both constructors store context before initView, because initView reads this.context for the
	 * theme and the drawables.
	 */
	public EncaissementLibreLayout(Context context) {
		super(context);
		this.context = context;
		initView(null);
	}

	public EncaissementLibreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(attrs);
	}

	public void setOnListener(EncaissementLibreListener listener) {
		this.listener = listener;
	}

	private void initView(AttributeSet attrs) {
		if(attrs != null) {
			// The TypedArray is recycled in the finally block, so it is released even if reading
			// the attribute throws.
			TypedArray a = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.EncaissementLibreLayout, 0, 0);
			try {
				this.isEnabled = a.getBoolean(R.styleable.EncaissementLibreLayout_Enabled, true);
			} finally {
				a.recycle();
			}
		}

		// When this variable is false, nothing is inflated and the field references stay null, so
		// the setters and valider must not be called on this view.
		if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_ENCAISSEMENT_LIBRE_ACTIVE)) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with attachToRoot false so it is added only once, by addView below, after
			// the old children are removed.
			View view = li.inflate(R.layout.encaissement_libre_layout, this, false);

			edtEncaissementLibreLib = view.findViewById(R.id.accueil_panier_edt_encaissement_libre_lib);
			edtEncaissementLibrePrix = view.findViewById(R.id.accueil_panier_edt_encaissement_libre_prix);
			edtEncaissementLibreQte = view.findViewById(R.id.accueil_panier_edt_encaissement_libre_qte);
			imgEncaissementLibreAdd = view.findViewById(R.id.accueil_panier_img_encaissement_libre_add);

			new LMLogSaisie(edtEncaissementLibreLib, Log_User.Element.ENCAISSEMENT_LIBRE_LIB);
			new LMLogSaisie(edtEncaissementLibreQte, Log_User.Element.ENCAISSEMENT_LIBRE_QTE);
			new LMLogSaisie(edtEncaissementLibrePrix, Log_User.Element.ENCAISSEMENT_LIBRE_PRIX);

			if (this.isEnabled) {
				imgEncaissementLibreAdd.setOnClickListener(onClickEncaissementLibreAdd);
			} else {
				// Only the label gets the white rounded background in disabled mode; price and
				// quantity just lose their enabled state.
				edtEncaissementLibreLib.setBackground(ContextCompat.getDrawable(this.context,R.drawable.dr_solid_white_rounded));
				edtEncaissementLibreLib.setEnabled(this.isEnabled);
				edtEncaissementLibrePrix.setEnabled(this.isEnabled);
				edtEncaissementLibreQte.setEnabled(this.isEnabled);
			}

			// Runs after the enabled or disabled branch, so for AirKitchen the red-bordered
			// selector replaces the label's white background set just above.
			if(RCCommons.isAirKitchen()) {
				edtEncaissementLibreLib.setBackground(ContextCompat.getDrawable(this.context, R.drawable.selector_edit_text_border_rounded_red));
				edtEncaissementLibrePrix.setBackground(ContextCompat.getDrawable(this.context, R.drawable.selector_edit_text_border_rounded_red));
				edtEncaissementLibreQte.setBackground(ContextCompat.getDrawable(this.context, R.drawable.selector_edit_text_border_rounded_red));
			}
			setAppiumsIds();

			// Clearing the children first leaves the inflated row as this layout's only child.
			removeAllViews();
			addView(view);
		} else {
			setVisibility(View.GONE);
		}
	}

	private void addEncaissementLibre() {
		// The article is seeded with the fixed free-entry data, then its label, unit price and tax
		// are set from the fields.
		LMBArticle article = new LMBArticle();
		article.setDatas(EncaissementLibre.ENCAISSEMENT_LIBRE.getAllDatas());
		// Only an empty label falls back to the encaissement_libre string; a label of spaces is
		// kept as typed.
		String libelle = edtEncaissementLibreLib.getText().toString().isEmpty() ?
				CommonsCore.getResourceString(getContext(), R.string.encaissement_libre, new Object[0]) :
				edtEncaissementLibreLib.getText().toString();

		libelle = GetterUtil.getString(libelle);
		BigDecimal quantite = edtEncaissementLibreQte.getValue();

		// A comma is turned into a dot before parsing, so "12,50" becomes 12.50.
		String prixString = edtEncaissementLibrePrix.getText().toString().replace(",", ".");
		BigDecimal prix = GetterUtil.getBigDecimal(prixString);
		article.setLibelle(libelle);
		article.setPuTTC(prix);
		// Called after setPuTTC, so the tax is set on an article that already holds the entered
		// price.
		article.upsertEncaissementLibreTaxe();

		article.setDatasMustBeEdited(false);
		article.setValorisationMustBeEdited(false);

		// The same price is passed both as the unit price and inside a TarifManuel, and the
		// document line keeps the full BigDecimal quantity.
		DocHolder.getInstance().addDocLineStdImpl(article, prix, new DetailPuObject.TarifManuel(prix), quantite, null);
		// The displayer receives the quantity converted through GetterUtil.getInt, while the
		// document line above keeps the BigDecimal value.
		LMBDisplayerManager.getInstance().post(article, GetterUtil.getInt(quantite));
		// The listener is optional and is told only after the line is in the document and posted
		// to the displayer.
		if (listener != null) {
			listener.onEncaissementAdded();
		}
	}

	/**
	 * Each view loses its text, its pending composing text and its focus, so the next entry starts
	 * from empty fields.
	 */
	private void clearTextAndFocus(TextView... tvs) {
		for (TextView tv : tvs) {
			tv.setText("");
			tv.clearComposingText();
			tv.clearFocus();
		}
	}

	private void setAppiumsIds() {
		Appium.setId(edtEncaissementLibreLib, Appium.AppiumId.ENCAISSEMENT_EDT_ENCAISSEMENT_LIBRE_LIBELLE);
		Appium.setId(edtEncaissementLibreQte, Appium.AppiumId.ENCAISSEMENT_EDT_ENCAISSEMENT_LIBRE_QTE);
		Appium.setId(edtEncaissementLibrePrix, Appium.AppiumId.ENCAISSEMENT_EDT_ENCAISSEMENT_LIBRE_PRIX);
		Appium.setId(imgEncaissementLibreAdd, Appium.AppiumId.ENCAISSEMENT_BTN_AJOUTER_ENCAISSEMENT_LIBRE);
	}
	//region SETTER

	public void setLibelle(String libelle){
		edtEncaissementLibreLib.setText(libelle);
	}

	public void setQuantite(BigDecimal quantite) {
		// toPlainString avoids exponent form, so a quantity of 1E+1 is shown as "10"; a null
		// argument is not accepted.
		edtEncaissementLibreQte.setText(quantite.toPlainString());
	}

	public void setPrixUnitaire(BigDecimal prixUnitaire) {
		edtEncaissementLibrePrix.setText(prixUnitaire.toPlainString());
	}
	//endregion
	//region VALIDATION

	public void valider() {
		// The check and the add run inside the callback given to ListenerUtils.initListener.
		ListenerUtils.initListener(getContext(), () -> {
			// The label may be left empty, but a blank price or quantity only shows the error
			// toast, adds nothing and leaves the fields as typed.
			if (StringUtils.isBlank(edtEncaissementLibrePrix.getText()) || StringUtils.isBlank(edtEncaissementLibreQte.getText())) {
				RCToast.makeText(getContext(), CommonsCore.getResourceString(getContext(), R.string.erreur_encaissement_libre, new Object[0]), Toast.LENGTH_SHORT);
			} else {
				addEncaissementLibre();
				clearTextAndFocus(edtEncaissementLibreLib, edtEncaissementLibreQte, edtEncaissementLibrePrix);
			}
		});	}

	//endregion

	public interface EncaissementLibreListener {
		/**
		 * Called once for each line added through this row.
		 */
		void onEncaissementAdded();
	}

}
