/*
 * Builds the delivery-editing panel for an order (LMBCommande) and writes the user's choices back
 * into that order. The constructor only stores the activity, the order and the completion
 * callback; generateView inflates the layout, wires the validate and options buttons, then
 * initLivraisonSelector loads the delivery modes and stocks to choose between home delivery, store
 * pickup, or a message that no mode is configured. Each mode rebuilds the shared blocs list and
 * redraws the container from it. On validation the blocs are checked as a whole; only if they pass
 * is the order saved and onDone run.
 */
package fr.zalritia.commons.composantView;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.HorizontalSelectorCompoundView;
import fr.zalritia.commons.graphics.view.blocViewContent.FillFieldBloc;
import fr.zalritia.commons.graphics.view.blocViewContent.SaveResult;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.SpinnerFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TextFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.LMBStock;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBModeLivraison;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CommandeEditLivraisonLayout {

    /**
     * Set once in the constructor; the activity supplies the inflater and string resources, and
     * onDone runs only after a successful save.
     */
    private Activity activity;
    private Runnable onDone;
    private LMBCommande commande;

    /**
     * Holds one view per entry in blocs; displayBlocs and the options toggle keep the two in step.
     */
    private LinearLayout container;
    private View mainLayout;
    private ScrollView  scrollView;
    private TextView title;
    private View optionsBtn;

    /**
     * Home-delivery modes for this order, filled in initLivraisonSelector before any bloc is
     * built.
     */
    private List<LMBModeLivraison> modeExp;
    /**
     * Pickup modes for this order, shown by the pickup-mode spinner.
     */
    private List<LMBModeLivraison> modeElv;
    /**
     * Loaded again in initLivraisonDomicile and used only by the advanced-options spinner, so the
     * options bloc relies on home mode having run first.
     */
    private List<LMBStock> stocks;
    /**
     * Loaded in initLivraisonSelector; used to decide which modes are offered and as the list for
     * the store stock spinner.
     */
    private List<LMBStock> stock;
    /**
     * Replaced by a new list each time a mode is shown; onValidate checks exactly these blocs.
     */
    private List<FillFieldBloc> blocs;

    /**
     * Tracks whether the advanced-options bloc is currently added; advancedOptionsTag lets the
     * toggle find that bloc and its view again.
     */
    private boolean isExpanded = false;
    private Object advancedOptionsTag;

    public CommandeEditLivraisonLayout(Activity activity, LMBCommande commande, Runnable onDone) {
        this.activity = activity;
        this.commande = commande;
        this.onDone = onDone;
    }

    /**
     * Must run before any other method, since it sets mainLayout, container, title and optionsBtn,
     * which the init and display methods read. Returns the inflated view without attaching it to
     * the parent.
     */
    public View generateView(ViewGroup container) {
        mainLayout = activity.getLayoutInflater().inflate(R.layout.commande_edit_livraison_layout, container, false);

        this.container = mainLayout.findViewById(R.id.commande_livraison_details_container);
        this.scrollView = mainLayout.findViewById(R.id.accueil_commande_client_scroll);
        title = mainLayout.findViewById(R.id.field_fill_bloc_title);


        View validateBtn = mainLayout.findViewById(R.id.accueil_commande_validate);
        validateBtn.setOnClickListener(onValidate);

        optionsBtn = mainLayout.findViewById(R.id.accueil_commande_option);
        optionsBtn.setOnClickListener(onClickOption);

        // Placed after optionsBtn and title are found because the selector logic changes their
        // visibility and text.
        initLivraisonSelector();

        TextView nbarticle = mainLayout.findViewById(R.id.commande_nombre_articles);
        nbarticle.setText(commande.getNbArticles().toPlainString());

        TextView poidstotal = mainLayout.findViewById(R.id.commande_poids_total);
        // The total weight always shows this fixed text; nothing here computes it.
        poidstotal.setText("0.000 Kg");

        return mainLayout;
    }

    /**
     * Picks the mode from what is available. Home delivery counts only when there is at least one
     * delivery mode and at least one stock. Example: 2 delivery modes, 0 pickup modes, 3 stocks
     * gives hasLivraison true and hasEnlevement false, so the else branch shows the home title and
     * blocs.
     */
    private void initLivraisonSelector() {
        modeExp = LMBModeLivraison.getAvailablesOnDoc(commande, LMBModeLivraison.ModeLivraisonType.livraison);
        modeElv = LMBModeLivraison.getAvailablesOnDoc(commande, LMBModeLivraison.ModeLivraisonType.enlevement);
        stock = UIFront.getListOf(new LMBSimpleSelect(LMBStock.class));

        boolean hasLivraison = !modeExp.isEmpty() && !stock.isEmpty();
        boolean hasEnlevement = !modeElv.isEmpty();
        // Only when both modes are possible is the left/right selector shown, so the user can
        // switch between them.
        if(hasLivraison && hasEnlevement) {
            HorizontalSelectorCompoundView livraisonSelector = mainLayout.findViewById(R.id.layout_select_livraison);

            livraisonSelector.setVisibility(View.VISIBLE);
            // Only the first flag is read: left means home delivery, right means store pickup.
            // Each switch rebuilds blocs from scratch.
            livraisonSelector.setOnSelectorChangedListener((isLeft1, isLeft2) -> {
                if (isLeft1) {
                    initLivraisonDomicile();
                } else {
                    initLivraisonMagasin();
                }
            });

            // The initial side comes from the order's saved id_livraison_mode. A pickup mode opens
            // on the right side; a missing mode or a delivery mode opens on the left.
            LMBModeLivraison livraisonMode = ((LMBModeLivraison)UIFront.getById(
                    new LMBSimpleSelectById(LMBModeLivraison.class, commande.getDataAsLong("id_livraison_mode"))));
            if(livraisonMode != null && livraisonMode.isEnlevement()){
                livraisonSelector.selectRightSelector();
                initLivraisonMagasin();
            }else{
                livraisonSelector.selectLeftSelector();
                initLivraisonDomicile();
            }
        }else{
            if (!modeExp.isEmpty()) {
                title.setText(activity.getResources().getString(R.string.mode_livraison_domicile));
                initLivraisonDomicile();
            } else {
                // Pickup alone needs both a stock and a pickup mode, because its blocs offer a
                // spinner for each.
                if (!stock.isEmpty() && !modeElv.isEmpty()) {
                    title.setText(activity.getResources().getString(R.string.mode_livraison_magasin));
                    initLivraisonMagasin();
                } else {
                    // With nothing to choose, the validate button and the options button are
                    // removed. The footer is made invisible, not gone, so it keeps its space.
                    mainLayout.findViewById(R.id.accueil_commande_validate).setVisibility(View.GONE);
                    mainLayout.findViewById(R.id.accueil_commande_footer).setVisibility(View.INVISIBLE);
                    title.setText(activity.getResources().getString(R.string.no_modes_configurated));
                    optionsBtn.setVisibility(View.GONE);
                }
            }
        }
    }
    private void initLivraisonDomicile() {
        blocs = new ArrayList<>();
        blocs.add(getChoixTransportBloc());
        blocs.add(getAdressBloc());
        blocs.add(getInfoComplementaireBloc());
        stocks = UIFront.getListOf(new LMBSimpleSelect(LMBStock.class));
        // The options button depends on the list loaded in initLivraisonSelector, not on the one
        // just reloaded.
        optionsBtn.setVisibility(stock.isEmpty() ? View.GONE : View.VISIBLE);
        displayBlocs();
    }
    private void initLivraisonMagasin() {
        // Advanced options are hidden in pickup mode, so the toggle can only add a bloc while home
        // delivery is shown.
        optionsBtn.setVisibility(View.GONE);
        blocs = new ArrayList<>();
        blocs.add(getSelectMagasinLivraisonMode());
        blocs.add(getSelectStockBloc());
        blocs.add(getInfoComplementaireBloc());
        displayBlocs();
    }

    /**
     * Clears every child first so switching modes never stacks old blocs under new ones, then adds
     * one view per bloc in list order.
     */
    private void displayBlocs(){
        container.removeAllViews();
        for (FillFieldBloc bloc_definition : blocs) {
            container.addView(bloc_definition.initBloc(activity, 10));
        }
    }

    private View.OnClickListener onValidate = new View.OnClickListener() {
        public void onClick(View v) {
            // The lines' save overrides write values into commande, and doSaveOrUpdate runs only
            // after validateBlocs reports success. On failure, a short toast names the first field
            // that failed, as given in result.fieldName.
            SaveResult result = FillFieldBloc.validateBlocs(blocs);
            if (result.ok) {
                commande.doSaveOrUpdate();
                onDone.run();
            } else {
                RCToast.makeText(activity, activity.getResources().getString(R.string.required_input, result.fieldName), Toast.LENGTH_SHORT);
            }
        }
    };

    private View.OnClickListener onClickOption = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Collapse removes the tagged bloc from blocs and its view, found by the same tag,
            // from the container. Expand builds a new bloc, keeps its tag, and adds both bloc and
            // view at the end.
            if (isExpanded) {
                for (FillFieldBloc bloc_definition : blocs) {
                    if (bloc_definition.getTag().equals(advancedOptionsTag)) {
                        blocs.remove(bloc_definition);
                        // Leaving the loop right after the remove avoids a
                        // ConcurrentModificationException from changing the list inside its own
                        // for-each.
                        break;
                    }
                }
                container.removeView(container.findViewWithTag(advancedOptionsTag));
            } else {
                FillFieldBloc bloc = getAvancedOptionsBloc();
                advancedOptionsTag = bloc.getTag();
                blocs.add(bloc);
                container.addView(bloc.initBloc(activity, 10));
            }
            isExpanded = !isExpanded;
        }
    };


    /**
     * BLOCS DE CHAMPS LIVRAISON ADRESSE
     */
    private FillFieldBloc getAdressBloc() {
        // The delivery fields are prefilled from the client when either the order's delivery
        // address or city is blank. In that case all four fields, including postcode and phone,
        // come from the client. Otherwise all four come from the order.
        FillFieldBloc adresseBlock = null;
        List<FillFieldLine> blocLines = new ArrayList<>();
        Client client = null;

        if(StringUtils.isBlank(commande.getLivraisonAdresse()) || StringUtils.isBlank(commande.getLivraisonVille())) {
            client = commande.getClient();
        }

        FillFieldLine adrLine = new TextFillFieldLine.DoubleLine(activity.getResources().getString(R.string.address), LINE_STYLE.BASIC, client == null ? commande.getLivraisonAdresse() : client.getAdresse(),
                Log_User.Element.FICHE_COMMANDE_ADRESSE) {
            @Override
            public void save(String value) {
                commande.setLivraisonAdresse(value);
            }

            @Override
            public boolean checkValue(String val) {
                // All four address lines reject blank or whitespace-only input, so each one is
                // required.
                return StringUtils.isNotBlank(val);
            }
        };
        blocLines.add(adrLine);

        // The postcode field uses a numeric keyboard via the cast to TextFillFieldLine below.
        FillFieldLine cpLine = new TextFillFieldLine.Basic(activity.getResources().getString(R.string.code_postal), LINE_STYLE.BASIC, client == null ? commande.getLivraisonCp() : client.getCp(),
                Log_User.Element.FICHE_COMMANDE_CODE_POSTAL) {
            @Override
            public void save(String value) {
                commande.setLivraisonCp(value);
            }

            @Override
            public boolean checkValue(String val) {
                return StringUtils.isNotBlank(val);
            }
        };
        ((TextFillFieldLine) cpLine).setInputType(InputType.TYPE_CLASS_NUMBER);
        blocLines.add(cpLine);

        FillFieldLine villeLine = new TextFillFieldLine.Basic(activity.getResources().getString(R.string.hint_ville), LINE_STYLE.BASIC, client == null ? commande.getLivraisonVille() : client.getVille(),
                Log_User.Element.FICHE_COMMANDE_VILLE) {
            @Override
            public void save(String value) {
                commande.setLivraisonVille(value);
            }

            @Override
            public boolean checkValue(String val) {
                return StringUtils.isNotBlank(val);
            }
        };
        blocLines.add(villeLine);

        // The phone line takes an extra true argument that the other lines do not, and it uses a
        // phone keyboard. It saves into the order's client telephone, not the client record.
        FillFieldLine telLine = new TextFillFieldLine.Basic(activity.getResources().getString(R.string.phone), LINE_STYLE.BASIC, client == null ? commande.getTelephoneClient() : client.getTel1(), true,
                Log_User.Element.FICHE_COMMANDE_TELEPHONE) {
            @Override
            public void save(String value) {
                commande.setTelephoneClient(value);
            }

            @Override
            public boolean checkValue(String val) {
                return StringUtils.isNotBlank(val);
            }
        };
        ((TextFillFieldLine) telLine).setInputType(InputType.TYPE_CLASS_PHONE);
        blocLines.add(telLine);

        adresseBlock = FillFieldBloc.getBasicBloc(activity.getResources().getString(R.string.adresse_livraison));
        for (FillFieldLine line : blocLines) {
            adresseBlock.addFieldFillLine(line);
        }

        return adresseBlock;
    }

    /**
     * Both branches build the same transport spinner over modeExp, preselected with the order's
     * current mode. They differ only in the bloc title: it is empty when there is a single mode
     * and a choose-mode heading otherwise.
     */
    private FillFieldBloc getChoixTransportBloc() {
        FillFieldLine modeLivraisonFillLine;
        FillFieldBloc modeLivraisonBloc;
        if(modeExp.size() == 1) {
            modeLivraisonFillLine = new SpinnerFillFieldLine.Basic<LMBModeLivraison>(LINE_STYLE.BASIC, activity.getResources().getString(R.string.mode_de_transport), modeExp, commande.getModeLivraison(),
                    Log_User.Element.FICHE_COMMANDE_MODE_TRANSPORT) {
                @Override
                public void save(LMBModeLivraison value) {
                    // A null selection is never written, and checkValue rejects it, so validation
                    // fails until a mode is picked.
                    if (value != null) {
                        commande.setModeLivraison(value);
                    }
                }

                @Override
                public boolean checkValue(LMBModeLivraison val) {
                    return val != null;
                }
            };
            modeLivraisonBloc = FillFieldBloc.getBasicBloc("");
        }else {
            modeLivraisonFillLine = new SpinnerFillFieldLine.Basic<LMBModeLivraison>(LINE_STYLE.BASIC, activity.getResources().getString(R.string.mode_de_transport), modeExp, commande.getModeLivraison(),
                    Log_User.Element.FICHE_COMMANDE_MODE_TRANSPORT) {
                @Override
                public void save(LMBModeLivraison value) {
                    if (value != null) {
                        commande.setModeLivraison(value);
                    }
                }

                @Override
                public boolean checkValue(LMBModeLivraison val) {
                    return val != null;
                }
            };
            modeLivraisonBloc = FillFieldBloc.getBasicBloc(activity.getResources().getString(R.string.choix_livraison_mode));
        }
        modeLivraisonBloc.addFieldFillLine(modeLivraisonFillLine);
        return modeLivraisonBloc;
    }

    /**
     * The spinner over stocks is preselected with the order's departure stock. A non-null pick is
     * stored as the stock's key in id_stock_depart. checkValue always accepts, so this field never
     * blocks validation.
     */
    private FillFieldBloc getAvancedOptionsBloc() {
        FillFieldLine fillLine;
        List<FillFieldLine> blocLines = new ArrayList<>();
        FillFieldBloc blocFill;

        fillLine = new SpinnerFillFieldLine.Basic<LMBStock>(LINE_STYLE.BASIC, activity.getResources().getString(R.string.stock_de_depart), stocks, commande.getStockDepart(),
                Log_User.Element.FICHE_COMMANDE_STOCK_DEPART) {
            @Override
            public void save(LMBStock value) {
                if (value != null) {
                    commande.setData("id_stock_depart", value.getKeyValue());
                }
            }

            @Override
            public boolean checkValue(LMBStock val) {
                return true;
            }
        };
        blocLines.add(fillLine);


        blocFill = FillFieldBloc.getBasicBloc(activity.getResources().getString(R.string.options_advanced));
        for (FillFieldLine line : blocLines) {
            blocFill.addFieldFillLine(line);
        }

        // When the bloc reports action code 651, the scroll view jumps to the bottom; any other
        // code is ignored.
        blocFill.setOnActionListener(new FillFieldBloc.ActionListener() {

            @Override
            public void actionToExecute(int actionInt) {
                if (actionInt == 651) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }
        });

        return blocFill;
    }

    /****************************** MAGASIN ***************************/
    private FillFieldBloc getSelectMagasinLivraisonMode() {
        // Same pattern as the transport spinner, but over the pickup modes. The chosen mode
        // replaces the order's mode, and a null choice fails validation.
        FillFieldLine modelivraisonFillLine = new SpinnerFillFieldLine.Basic<LMBModeLivraison>(LINE_STYLE.BASIC, activity.getResources().getString(R.string.mode_elv), modeElv, commande.getModeLivraison(),
                Log_User.Element.FICHE_COMMANDE_MODE_ENLEVEMENT) {
            @Override
            public void save(LMBModeLivraison value) {
                if (value != null) {
                    commande.setModeLivraison(value);
                }
            }

            @Override
            public boolean checkValue(LMBModeLivraison val) {
                return val != null;
            }
        };
        FillFieldBloc modeLivraisonBloc = FillFieldBloc.getBasicBloc(activity.getResources().getString(R.string.choix_mode_enlevement));
        modeLivraisonBloc.addFieldFillLine(modelivraisonFillLine);
        return modeLivraisonBloc;
    }

    private FillFieldBloc getSelectStockBloc() {
        // The spinner shows the stock list loaded at start, preselected with the order's stock,
        // and is required. A pick is written under id_stock_depart, the same key the
        // advanced-options spinner writes.
        FillFieldLine stockFillLine = new SpinnerFillFieldLine.Basic<LMBStock>(LINE_STYLE.BASIC, activity.getResources().getString(R.string.stock), stock, commande.getStock(),
                Log_User.Element.FICHE_COMMANDE_STOCK) {
            @Override
            public void save(LMBStock value) {
                if (value != null) {
                    commande.setData("id_stock_depart", value.getKeyValue());
                }
            }

            @Override
            public boolean checkValue(LMBStock val) {
                return val != null;
            }
        };
        FillFieldBloc stockBloc = FillFieldBloc.getBasicBloc(activity.getResources().getString(R.string.livraison_choix_stock));
        stockBloc.addFieldFillLine(stockFillLine);
        return stockBloc;
    }

    private FillFieldBloc getInfoComplementaireBloc() {
        // The note line has no label and always passes validation.
        FillFieldLine noteLine = new TextFillFieldLine.Basic(LINE_STYLE.BASIC, commande.getLivraisonNote(), Log_User.Element.FICHE_COMMANDE_NOTE) {
            @Override
            public void save(String value) {
                // The note is written to the document held by DocHolder, not to this.commande, and
                // only when that document is an order and is not null. If either check fails, the
                // typed note is not stored.
                if (DocHolder.getInstance().isCommande() && DocHolder.getInstance().isNotNull()) {
                    LMBCommande commande = ((LMBCommande) DocHolder.getInstance().getCurrentDoc());
                    commande.setLivraisonNote(value);
                }
            }

            @Override
            public boolean checkValue(String val) {
                return true;
            }
        };
        // Both modes end with this bloc, so the note field is always last in the list.
        FillFieldBloc infoblock = FillFieldBloc.getBasicBloc(activity.getResources().getString(R.string.fiche_client_infos_compl));
        infoblock.addFieldFillLine(noteLine);
        return infoblock;
    }

}
