/*
 * Basket page of the phone home screen. It routes basket actions to home pages 1 and 0, to the
 * attribution and discount activities, and to the research activity for article searches.
 * getOptionLines appends nine option entries to the base list; their completion hooks close the
 * options popup and refresh through onDataRefresh with a code. Scanned serials go through scan,
 * which may first convert an EPC to an EAN, then run the article search as a scanned entry.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.accueil;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.activities.panier.PanierOptionsManager;
import fr.zalritia.commons.activities.phone.PhoneAddRemiseActivity;
import fr.zalritia.commons.activities.phone.PhoneResearchActivity;
import fr.zalritia.commons.activities.phone.fragment.PFragmentPanier;
import fr.zalritia.commons.ui.RefreshContent;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.EpcUtils;
import fr.zalritia.rovercash.FlavorManager;
import fr.zalritia.rovercash.RCDocHolder;
import fr.zalritia.rovercash.panier.RCPanierOptionsManager;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPhoneAnimationMarketingActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPhoneResearchActivity;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.PhoneAttributionVenteActivity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RCPFragmentPanier extends PFragmentPanier {

    @Override
    protected void goToAttribution(ViewGroup viewGroup) {
        Intent intent = new Intent(getActivity(), PhoneAttributionVenteActivity.class);
        startActivity(intent);
    }

    @Override
    protected void goToCatalogue() {
        RCPhoneAccueilActivity.goToPage(getActivity(), 1);
    }

    @Override
    protected void goToAnnuaire() {
        RCPhoneAccueilActivity.goToPage(getActivity(), 0);
    }

    @Override
    protected void refreshActivityContent(Activity activity) {
        // Only activities implementing RefreshContent are refreshed; any other activity is left
        // unchanged.
        if(activity instanceof RefreshContent){
            ((RefreshContent) activity).refresh();
        }
    }

    @Override
    protected OnDisplayScan getOnDisplayScan() {
        return new OnDisplayScan() {
            @Override
            public void onDisplayScan(String serial) {
                // The variable is read on each scan, so a changed setting applies from the next
                // scan.
                Boolean epcSearchVariable = RoverCashVariableInstance.EPC_SEARCH_MODE.get();
                RCPFragmentPanier.this.scan(serial, epcSearchVariable);
            }
        };
    }

    @Override
    protected void openRemise(LMBVendeur superviseur) {
        Intent i = new Intent(getActivity(), PhoneAddRemiseActivity.class);
        // The discount activity must read the supervisor back under the key "superviseur".
        i.putExtra("superviseur", superviseur);
        startActivity(i);
    }

    @Override
    protected Class getClassAMActivity() {
        return RCPhoneAnimationMarketingActivity.class;
    }

    @Override
    public void goToResearchActivity(LMDocument.SourceAddArticle sourceParam) {
        Intent i = new Intent(getActivity(), RCPhoneResearchActivity.class);
        i.putExtra(PhoneResearchActivity.getSelectedSearchMode(), PhoneResearchActivity.RechercheInitiale.INIT_ARTICLE.toString());
        // nonNull keeps a null sourceParam from failing when the typed value is read as search
        // terms.
        i.putExtra(PhoneResearchActivity.getSelectedSearchTerms(), LMDocument.SourceAddArticle.nonNull(sourceParam).getValeurSaisie());
        LMDocument.SourceAddArticle.add(i, sourceParam);
        getActivity().startActivity(i);
    }

    @Override
    public void goToResearchActivity(LMDocument.SourceAddArticle sourceParam, List<String> idArticles) {
        Intent i = new Intent(getActivity(), RCPhoneResearchActivity.class);
        i.putExtra(PhoneResearchActivity.getSelectedSearchMode(), PhoneResearchActivity.RechercheInitiale.INIT_ARTICLE.toString());
        // The IDs travel as one bracketed string; for example, ids 12 and 34 give "[12, 34]", and
        // an empty list gives "[]".
        i.putExtra(PhoneResearchActivity.getSelectedIdArticles(), "[" + StringUtils.join(idArticles, ", ") + "]");
        LMDocument.SourceAddArticle.add(i, sourceParam);
        getActivity().startActivity(i);
    }

    @Override
    protected Encaissement.OnClickEncaisser setClickEncaisserListener() {
        return new Encaissement.OnClickEncaisser(getActivity(), FlavorManager.getClassOnClickEncaissement());
    }

    @Override
    protected List<OptionLine> getOptionLines() {
        // The base options come first, and the entries below are appended after them in this
        // order.
        List<OptionLine> out = super.getOptionLines();

        out.add(new PanierOptionsManager.OptionAbandonVente() {
            @Override
            protected void clearDocAndRefreshPanier() {
                // The current document is cleared before the popup closes, so the basket refresh
                // no longer sees it.
                DocHolder.getInstance().clearCurrentDoc();
                popupOptionsPanier.close();
                onDataRefresh(SHOW_PANIER);
            }
        });

        out.add(new PanierOptionsManager.OptionSetWaiting() {
            @Override
            protected void onTarifChanged(boolean error) {
                // Code 214 reports a pricing error; SHOW_PANIER is the normal basket refresh.
                if (error) {
                    onDataRefresh(214);
                } else {
                    onDataRefresh(SHOW_PANIER);
                }

            }

            @Override
            protected void onEndMettreEnAttente() {
                popupOptionsPanier.close();
                onDataRefresh(SHOW_PANIER);
            }
        });

        out.add(new PanierOptionsManager.OptionTransformDevis() {
            @Override
            protected void setDocTypeDevis() {
                // Only switches the current document type to devis; closing the popup and
                // refreshing happen in onDocTransform.
                DocHolder.getInstance().setCurrentDocType(RCDocHolder.RCDocTypes.devis);
            }

            @Override
            protected void onDocTransform() {
                popupOptionsPanier.close();
                onDataRefresh(SHOW_PANIER);
            }
        });

        // The next three transforms share the same ending: close the popup, then refresh with
        // SHOW_PANIER.
        out.add(new RCPanierOptionsManager.OptionTranformCmd() {
            @Override
            protected void onDocTransform() {
                popupOptionsPanier.close();
                onDataRefresh(SHOW_PANIER);
            }
        });

        out.add(new RCPanierOptionsManager.OptionTranformBlc() {
            @Override
            protected void onDocTransform() {
                popupOptionsPanier.close();
                onDataRefresh(SHOW_PANIER);
            }
        });

        out.add(new RCPanierOptionsManager.OptionTranformVente() {
            @Override
            protected void onDocTransform() {
                popupOptionsPanier.close();
                onDataRefresh(SHOW_PANIER);
            }
        });

        out.add(new RCPanierOptionsManager.OptionAssignerVendeur() {
            @Override
            protected void goToAssigner() {
                popupOptionsPanier.close();
                // Seller assignment uses refresh code SHOW_ATTRIBUTION instead of the plain basket refresh.
                onDataRefresh(Panier.SHOW_ATTRIBUTION);
            }
        });

        out.add(new RCPanierOptionsManager.OptionTransfertPanier() {
            @Override
            protected void accueilPanierRefresh() {
                popupOptionsPanier.close();
                onDataRefresh(SHOW_PANIER);
            }
        });

        out.add(new RCPanierOptionsManager.OptionRecupererPanier() {
            @Override
            protected void accueilPanierRefresh() {
                popupOptionsPanier.close();
                onDataRefresh(SHOW_PANIER);
            }
        });

        return out;
    }

    private void scan(String serial, boolean epcSearch) {
        // In EPC mode the serial is converted to an EAN; if conversion throws, the stack trace is
        // printed and the raw serial is searched instead.
        if (epcSearch) {
            try {
                serial = EpcUtils.getEAN(serial);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached with either the converted or the raw serial.
        executeArticleSearch(serial, LMDocument.SourceAddArticle.ModeSaisie.scanned);
    }

    @Override
    public void onVendeurChange() {
    }
}
