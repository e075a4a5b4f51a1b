/*
 * Builds the delivery part of the current order screen. When the view is built it loads the
 * home-delivery modes, the pickup modes and the stocks, and chooses which form to show from which
 * of those lists are non-empty. It then fills the container with field blocs bound to the order
 * held by DocHolder. Switching the selector rebuilds both the bloc list and the views from
 * scratch, and the options button adds or removes one extra bloc in both. Validation, from the
 * button or from refresh code 55, checks the current blocs; on success DocHolder saves the
 * document and refresh codes 713 then 213 go to the listener.
 */
package fr.zalritia.rovercash.tablet.ui.activity.accueil;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.RefreshFragmentManager;
import fr.zalritia.commons.graphics.typeface.HorizontalSelectorCompoundView;
import fr.zalritia.commons.graphics.view.blocViewContent.FillFieldBloc;
import fr.zalritia.commons.graphics.view.blocViewContent.SaveResult;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.SpinnerFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TextFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.LMBStock;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBModeLivraison;
import fr.zalritia.rovercash.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AccueilCommandeFragment extends LMBRefreshFragments {

	public static final int VALIDATE_LIVRAISON = 313;

	private TextView title;
	/**
	 * Blocs currently shown, in display order. Each init method replaces this list wholesale, and
	 * validation and the options toggle both read it, so it must be rebuilt before displayBlocs
	 * runs.
	 */
	private List<FillFieldBloc> blocs;
	private ScrollView scrollView;
	/**
	 * Stocks offered by the advanced options spinner; this list is loaded again each time the
	 * home-delivery form is built.
	 */
	private List<LMBStock> stocks;
	private LinearLayout container;
	/**
	 * Delivery modes of type livraison, while modeElv holds those of type enlevement. Both are
	 * loaded once in initLivraisonSelector and feed the spinners.
	 */
	private List<LMBModeLivraison> modeExp;
	private List<LMBModeLivraison> modeElv;
	/**
	 * All stocks, loaded once. Whether this list is empty decides if the pickup form is offered
	 * and if the options button shows on the home-delivery form.
	 */
	private List<LMBStock> stock;
	private View layout;
	private View optionsBtn;
	/**
	 * Order being edited, taken from DocHolder when the view is built; every save override in this
	 * class writes into it.
	 */
	private LMBCommande currentCommande;

	public AccueilCommandeFragment(Activity activity, ViewGroup container, OnDataRefresh listener) {
		super(activity, container, listener);
	}

	public AccueilCommandeFragment(Activity activity,  RefreshFragmentManager refreshFragmentManager,  OnDataRefresh listener) {
		super(activity,refreshFragmentManager, 1, listener);
	}

	@Override
	public void refresh(LMBRefreshData refreshData) {
		if (refreshData.code == 55) {
			tryValidate();
		}
	}

	@Override
	public View initView() {
		layout = activity.getLayoutInflater().inflate(R.layout.layout_accueil_commande_fragment, container, false);
		container = (LinearLayout) layout.findViewById(R.id.commande_livraison_details_container);
		scrollView = (ScrollView) layout.findViewById(R.id.accueil_commande_client_scroll);
		title = (TextView) layout.findViewById(R.id.field_fill_bloc_title);
		if(CommonsCore.isTabMode()) {
			layout.findViewById(R.id.accueil_commande_validate).setOnClickListener(onValidate);
		} else {
			layout.findViewById(R.id.accueil_commande_validate).setVisibility(View.GONE);
			title.setVisibility(View.GONE);
		}
		currentCommande = (LMBCommande) DocHolder.getInstance().getNonNullCurrentDoc();
		optionsBtn = layout.findViewById(R.id.accueil_commande_option);
		optionsBtn.setOnClickListener(onClickOption);
		initLivraisonSelector();

		((TextView) layout.findViewById(R.id.commande_nombre_articles)).setText(DocHolder.getInstance().getNbArticles().toPlainString());
		((TextView) layout.findViewById(R.id.commande_poids_total)).setText("0.000 Kg");
		return layout;
	}

	@Override
	public Integer getIdFragment() {
		return ACCUEIL_COMMANDE_FRAGMENT_ID;
	}

	private View.OnClickListener onValidate = new PerformedClickListener(Log_User.Element.COMMANDE_CLICK_VALIDER) {
		@Override
		public void performClick(View v) {
			tryValidate();
		}
	};

	/**
	 * Validates the current blocs. On failure, the required_input message is formatted with the
	 * field name reported in SaveResult and shown as a toast. On success, the document is saved
	 * through DocHolder before the two refresh codes are sent.
	 */
	private void tryValidate() {
		SaveResult saved = FillFieldBloc.validateBlocs(blocs);
		if (saved.ok) {
			DocHolder.getInstance().doSaveOrUpdate();
			onDataRefresh.onDataRefresh(new LMBRefreshData(713));
			onDataRefresh.onDataRefresh(new LMBRefreshData(213));
		} else {
			RCToast.makeText(getActivity(), activity.getResources().getString(R.string.required_input, saved.fieldName),
					0);
		}
	}

	/**
	 * Chooses the form from the three lists. When all three are non-empty a two-way selector is
	 * shown. Otherwise home delivery wins if any livraison mode exists, then pickup if both stocks
	 * and enlevement modes exist, else a no-modes message replaces the form. Example: 2 livraison
	 * modes, 0 stocks and 1 enlevement mode give the home-delivery form with its title; 0, 3 and 0
	 * give the no-modes state with validate, footer and options hidden.
	 */
	private void initLivraisonSelector() {
		// sqlEscapeString quotes the enum name so that it can be concatenated into the where
		// clause.
		modeExp = UIFront.getListOf(new LMBSimpleSelect<>(LMBModeLivraison.class, "type = " + DatabaseUtils.sqlEscapeString(LMBModeLivraison.ModeLivraisonType.livraison.name())));
		modeElv = UIFront.getListOf(new LMBSimpleSelect<>(LMBModeLivraison.class, "type = " + DatabaseUtils.sqlEscapeString(LMBModeLivraison.ModeLivraisonType.enlevement.name())));
		stock = UIFront.getListOf(new LMBSimpleSelect<>(LMBStock.class));
		if(modeExp.isEmpty() || stock.isEmpty() || modeElv.isEmpty()){
			if(!modeExp.isEmpty()){
				title.setText(activity.getResources().getString(R.string.mode_livraison_domicile));
				initLivraisonDomicile();
			}  else if(!stock.isEmpty() && !modeElv.isEmpty()){
				title.setText(activity.getResources().getString(R.string.mode_livraison_magasin));
				initLivraisonMagasin();
			} else {
				layout.findViewById(R.id.accueil_commande_validate).setVisibility(View.GONE);
				layout.findViewById(R.id.accueil_commande_footer).setVisibility(View.INVISIBLE);
				title.setText(activity.getResources().getString(R.string.no_modes_configurated));
				optionsBtn.setVisibility(View.GONE);
			}
		} else {
			HorizontalSelectorCompoundView selector = (HorizontalSelectorCompoundView) layout.findViewById(R.id.layout_select_livraison);
			selector.setVisibility(View.VISIBLE);
			selector.setOnSelectorChangedListener(new HorizontalSelectorCompoundView.OnSelectorChangedListener() {
				@Override
				public void onChanged(boolean isFirst, boolean object) {
					// isFirst true means the left side, which maps to home delivery.
					if (isFirst) {
						initLivraisonDomicile();
					} else {
						initLivraisonMagasin();
					}
				}
			});
			// The starting side follows the order's saved mode. A mode found by id_livraison_mode
			// and flagged as enlevement selects the right side and the pickup form; a missing or
			// home mode selects the left side.
			LMBModeLivraison modeLivraison = UIFront.getById(new LMBSimpleSelectById<>(LMBModeLivraison.class, currentCommande.getDataAsLong("id_livraison_mode")));
			if(modeLivraison != null && modeLivraison.isEnlevement()){
				selector.selectRightSelector();
				initLivraisonMagasin();
			} else {
				selector.selectLeftSelector();
				initLivraisonDomicile();
			}
		}
	}

	/**
	 * Home-delivery form: transport mode, then address, then note. The stock list for advanced
	 * options is reloaded here, and the options button is shown only when stocks exist.
	 */
	private void initLivraisonDomicile() {
		blocs = new ArrayList<>();
		blocs.add(getChoixTransportBloc());
		blocs.add(getAdressBloc());
		blocs.add(getInfoComplementaireBloc());
		stocks = UIFront.getListOf(new LMBSimpleSelect<>(LMBStock.class));
		optionsBtn.setVisibility(stock.isEmpty() ? View.GONE : View.VISIBLE);
		displayBlocs();
	}

	/**
	 * Pickup form: pickup mode, then stock, then note. The options button is hidden for this form.
	 */
	private void initLivraisonMagasin() {
		optionsBtn.setVisibility(View.GONE);
		blocs = new ArrayList<>();
		blocs.add(getSelectMagasinLivraisonMode());
		blocs.add(getSelectStockBloc());
		blocs.add(getInfoComplementaireBloc());
		displayBlocs();
	}

	/**
	 * Clears the container first so that switching forms never stacks old views; each bloc then
	 * builds its own view through initBloc.
	 */
	private void displayBlocs() {
		container.removeAllViews();
		for (FillFieldBloc bloc : blocs) {
			container.addView(bloc.initBloc(activity, 10));
		}
	}

	/**
	 * Picks the source for the prefilled values. When the order already has both a delivery
	 * address and a city, all four lines start from the order's own fields. If either is blank,
	 * they start from the client's address, zip, city and first phone; for example, a filled
	 * address with an empty city makes every field start from the client. Each line requires a
	 * non-blank value, and its save writes back to the order.
	 */
	private FillFieldBloc getAdressBloc() {
		Client client = !StringUtils.isBlank(currentCommande.getLivraisonAdresse()) && !StringUtils.isBlank(currentCommande.getLivraisonVille())
						? null
						: currentCommande.getClient();
		List<FillFieldLine> lines = new ArrayList<>();
		lines.add(new TextFillFieldLine.DoubleLine(activity.getResources().getString(R.string.address), LINE_STYLE.BASIC, client == null ? currentCommande.getLivraisonAdresse() : client.getAdresse(), Log_User.Element.FICHE_COMMANDE_ADRESSE) {
			@Override
			public void save(String value) {
				currentCommande.setLivraisonAdresse(value);
			}
			@Override
			public boolean checkValue(String object) {
				return StringUtils.isNotBlank(object);
			}
		});
		TextFillFieldLine zipLine = new TextFillFieldLine.Basic(activity.getResources().getString(R.string.code_postal), LINE_STYLE.BASIC, client == null ? currentCommande.getLivraisonCp() : client.getCp(), Log_User.Element.FICHE_COMMANDE_CODE_POSTAL) {
			@Override
			public void save(String value) {
				currentCommande.setLivraisonCp(value);
			}
			@Override
			public boolean checkValue(String object) {
				return StringUtils.isNotBlank(object);
			}
		};
		// The zip and phone lines get numeric and phone keyboards, but the values are still stored
		// as strings.
		zipLine.setInputType(InputType.TYPE_CLASS_NUMBER);
		lines.add(zipLine);
		lines.add(new TextFillFieldLine.Basic(activity.getResources().getString(R.string.hint_ville), LINE_STYLE.BASIC, client == null ? currentCommande.getLivraisonVille() : client.getVille(), Log_User.Element.FICHE_COMMANDE_VILLE) {
			@Override
			public void save(String value) {
				currentCommande.setLivraisonVille(value);
			}
			@Override
			public boolean checkValue(String object) {
				return StringUtils.isNotBlank(object);
			}
		});
		TextFillFieldLine phoneLine = new TextFillFieldLine.Basic(activity.getResources().getString(R.string.phone), LINE_STYLE.BASIC, client == null ? currentCommande.getTelephoneClient() : client.getTel1(), true, Log_User.Element.FICHE_COMMANDE_TELEPHONE) {
			@Override
			public void save(String value) {
				currentCommande.setTelephoneClient(value);
			}
			@Override
			public boolean checkValue(String object) {
				return StringUtils.isNotBlank(object);
			}
		};
		phoneLine.setInputType(InputType.TYPE_CLASS_PHONE);
		lines.add(phoneLine);

		FillFieldBloc livraisonBloc = FillFieldBloc.getBasicBloc(activity.getResources().getString(R.string.adresse_livraison));
		for (FillFieldLine line : lines) {
			livraisonBloc.addFieldFillLine(line);
		}
		return livraisonBloc;
	}

	/**
	 * Both branches build the same required spinner over modeExp, preselected with the order's
	 * mode. With exactly one mode the bloc gets an empty title; otherwise it gets the choose-mode
	 * title. save ignores null, so a missing choice never clears the order's mode.
	 */
	private FillFieldBloc getChoixTransportBloc() {
		if(modeExp.size() == 1){
			SpinnerFillFieldLine<LMBModeLivraison> choixTransport = new SpinnerFillFieldLine.Basic<LMBModeLivraison>(LINE_STYLE.BASIC, activity.getResources().getString(R.string.mode_de_transport), modeExp, currentCommande.getModeLivraison(), Log_User.Element.FICHE_COMMANDE_MODE_TRANSPORT) {
				@Override
				public boolean checkValue(LMBModeLivraison object) {
					return object != null;
				}

				@Override
				public void save(LMBModeLivraison object) {
					if(object != null) {
						currentCommande.setModeLivraison(object);
					}
				}
			};
			FillFieldBloc choixTransportBloc = FillFieldBloc.getBasicBloc("");
			choixTransportBloc.addFieldFillLine(choixTransport);
			return choixTransportBloc;
		} else {
			SpinnerFillFieldLine<LMBModeLivraison> choixTransport = new SpinnerFillFieldLine.Basic<LMBModeLivraison>(LINE_STYLE.BASIC, activity.getResources().getString(R.string.mode_de_transport), modeExp, currentCommande.getModeLivraison(), Log_User.Element.FICHE_COMMANDE_MODE_TRANSPORT) {
				@Override
				public boolean checkValue(LMBModeLivraison object) {
					return object != null;
				}

				@Override
				public void save(LMBModeLivraison object) {
					if(object != null) {
						currentCommande.setModeLivraison(object);
					}
				}
			};
			FillFieldBloc choixTransportBloc = FillFieldBloc.getBasicBloc(activity.getResources().getString(R.string.choix_livraison_mode));
			choixTransportBloc.addFieldFillLine(choixTransport);
			return choixTransportBloc;
		}
	}

	/**
	 * Whether the advanced options bloc is currently shown; only the options button flips it.
	 */
	boolean isExpanded = false;
	/**
	 * Tag of the last advanced bloc added. It is used to find both that bloc's entry in blocs and
	 * its view in the container when collapsing.
	 */
	private Object advancedOptionsTag;
	private View.OnClickListener onClickOption = new PerformedClickListener(Log_User.Element.COMMANDE_CLICK_OPTIONS) {
		@Override
		public void performClick(View view) {
			// Collapsing removes the first bloc whose tag equals the stored one and breaks at
			// once, so the list is not iterated after the removal. The view is then located in the
			// container by the same tag.
			if (isExpanded) {
				for(FillFieldBloc bloc : blocs){
					if(bloc.getTag().equals(advancedOptionsTag)){
						blocs.remove(bloc);
						break;
					}
				}
				View v = container.findViewWithTag(advancedOptionsTag);
				container.removeView(v);
			} else {
				// Expanding builds a fresh bloc each time and appends it after the existing blocs,
				// so it is included in validation. Its view is added at the bottom of the
				// container.
				FillFieldBloc advancedOptionsBloc = getAvancedOptionsBloc();
				advancedOptionsTag = advancedOptionsBloc.getTag();
				blocs.add(advancedOptionsBloc);
				container.addView(advancedOptionsBloc.initBloc(getActivity(), 10));
			}
			isExpanded = !isExpanded;
		}
	};

	/**
	 * Builds a single optional spinner over stocks, preselected with the order's departure stock.
	 * checkValue always accepts, and a null selection leaves id_stock_depart unchanged. Action 651
	 * from the bloc scrolls the page to the bottom; other action ids do nothing.
	 */
	private FillFieldBloc getAvancedOptionsBloc() {
		List<FillFieldLine> lines = new ArrayList<>();
		lines.add(new SpinnerFillFieldLine.Basic<LMBStock>(LINE_STYLE.BASIC, activity.getResources().getString(R.string.stock_de_depart), stocks, currentCommande.getStockDepart(), Log_User.Element.FICHE_COMMANDE_STOCK_DEPART) {
			@Override
			public boolean checkValue(LMBStock object) {
				return true;
			}

			@Override
			public void save(LMBStock object) {
				if(object != null){
					currentCommande.setData("id_stock_depart", object.getKeyValue());
				}
			}
		});

		FillFieldBloc livraisonBloc = FillFieldBloc.getBasicBloc(activity.getResources().getString(R.string.options_advanced));
		for (FillFieldLine line : lines) {
			livraisonBloc.addFieldFillLine(line);
		}
		livraisonBloc.setOnActionListener(new FillFieldBloc.ActionListener() {
			@Override
			public void actionToExecute(int actionId) {
				switch (actionId) {
					case 651:
						scrollView.fullScroll(View.FOCUS_DOWN);
						break;
				}
			}
		});
		return livraisonBloc;
	}

	/**
	 * Required spinner over the enlevement modes. It writes into the same order mode field as the
	 * home-delivery spinner.
	 */
	private FillFieldBloc getSelectMagasinLivraisonMode() {
		SpinnerFillFieldLine<LMBModeLivraison> choixTransport = new SpinnerFillFieldLine.Basic<LMBModeLivraison>(LINE_STYLE.BASIC, activity.getResources().getString(R.string.mode_elv), modeElv, currentCommande.getModeLivraison(), Log_User.Element.FICHE_COMMANDE_MODE_ENLEVEMENT) {
			@Override
			public boolean checkValue(LMBModeLivraison object) {
				return object != null;
			}

			@Override
			public void save(LMBModeLivraison object) {
				if(object != null) {
					currentCommande.setModeLivraison(object);
				}
			}
		};
		FillFieldBloc choixTransportBloc = FillFieldBloc.getBasicBloc(activity.getResources().getString(R.string.choix_mode_enlevement));
		choixTransportBloc.addFieldFillLine(choixTransport);
		return choixTransportBloc;
	}

	/**
	 * Required stock choice for pickup. It stores the stock key in id_stock_depart, the same data
	 * key that the advanced options spinner writes.
	 */
	private FillFieldBloc getSelectStockBloc() {
		SpinnerFillFieldLine<LMBStock> choixTransport = new SpinnerFillFieldLine.Basic<LMBStock>(LINE_STYLE.BASIC, activity.getResources().getString(R.string.stock), stock, currentCommande.getStock(), Log_User.Element.FICHE_COMMANDE_STOCK) {

			@Override
			public boolean checkValue(LMBStock object) {
				return object != null;
			}

			@Override
			public void save(LMBStock object) {
				if(object != null){
					currentCommande.setData("id_stock_depart", object.getKeyValue());
				}
			}
		};
		FillFieldBloc choixTransportBloc = FillFieldBloc.getBasicBloc(activity.getResources().getString(R.string.livraison_choix_stock));
		choixTransportBloc.addFieldFillLine(choixTransport);
		return choixTransportBloc;
	}

	/**
	 * Free-text note bloc used by both forms. Any value, blank included, passes the check and is
	 * saved as the delivery note.
	 */
	private FillFieldBloc getInfoComplementaireBloc() {
		TextFillFieldLine commentLine = new TextFillFieldLine.DoubleLine(LINE_STYLE.BASIC, currentCommande.getLivraisonNote(), Log_User.Element.FICHE_COMMANDE_NOTE){
			@Override
			public void save(String object) {
				currentCommande.setLivraisonNote(object);
			}

			@Override
			public boolean checkValue(String object) {
				return true;
			}
		};

		FillFieldBloc complementaire = FillFieldBloc.getBasicBloc(activity.getResources().getString(R.string.fiche_client_infos_compl));
		complementaire.addFieldFillLine(commentLine);
		return complementaire;
	}
}
