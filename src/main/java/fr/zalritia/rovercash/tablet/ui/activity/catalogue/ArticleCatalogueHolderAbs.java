/*
 * Adds the bound article, the brand and pre-tax price views, four divider views and the click
 * behaviour shared by catalogue cells. Subclasses call loadDatasFor first to record the article
 * and its key, then fill their views, then call refreshListener. The cart button adds the article
 * to the current document and refreshes the cart summary text, while a tap on the cell opens the
 * article sheet.
 */
package fr.zalritia.rovercash.tablet.ui.activity.catalogue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.RCDocHolder;

public abstract class ArticleCatalogueHolderAbs extends AbstractArticleHolder {

	public View dividerBottom, dividerTop, dividerLeft, dividerRight;

	public LMBArticle article;
	public TextView marque;
	public PriceTextView price_ht;

	public View categColor;

	public ArticleCatalogueHolderAbs(View v) {
		super(v);
	}

	/**
	 * Stores the article and copies its key into idArticle, which the base photo lookup reads;
	 * overrides call this before any other helper.
	 */
	public void loadDatasFor(Activity act, LMBArticle article, int position){
		this.article = article;
		this.idArticle = article.getKeyValue();
	}


	/**
	 * Shows all four dividers and paints them one colour, so a recycled cell never keeps a hidden
	 * or differently coloured edge.
	 */
	public void setDividersColor(int color) {
		dividerBottom.setVisibility(View.VISIBLE);
		dividerTop.setVisibility(View.VISIBLE);
		dividerLeft.setVisibility(View.VISIBLE);
		dividerRight.setVisibility(View.VISIBLE);

		dividerBottom.setBackgroundColor(color);
		dividerTop.setBackgroundColor(color);
		dividerLeft.setBackgroundColor(color);
		dividerRight.setBackgroundColor(color);
	}


	/**
	 * Replaces both click listeners on every bind, so a recycled cell always acts on the article
	 * bound last. Each listener logs a user-log element together with the article label.
	 */
	protected void refreshListener(LMBArticle c, final Activity thisActivity) {
		DisplayUtils.addRippleEffect(R.color.gris_clair_fonce, cart);
		cart.setOnClickListener(new PerformedClickListener(Log_User.Element.CATALOGUE_CLICK_AJOUTER_ARTICLE, c.getLibelle()) {
			@Override
			public void performClick(View v) {
                LMDocument currentDoc = DocHolder.getInstance().getNonNullCurrentDoc();
                // The cart summary is refreshed both when a dialog opened by the add is dismissed
                // and when the add completes, so it is current however the add ends.
                DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        TextView nbArticlesPanier = thisActivity.findViewById(R.id.catalogue_txt_articles_panier);
                        nbArticlesPanier.setText(RCDocHolder.getInstance().getResumePanier(cart.getContext()));
                    }
                };
				Panier.addArticleToCart(thisActivity, currentDoc, c, "", new LMBAbstractDocument.RCResultAddArticleListener() {
					@Override
					public void onDone(long articleID) {
						TextView nbArticlesPanier = thisActivity.findViewById(R.id.catalogue_txt_articles_panier);
						nbArticlesPanier.setText(RCDocHolder.getInstance().getResumePanier(cart.getContext()));

						// Only an RCFragmentActivity has a secondary screen to refresh after the
						// add.
						if (thisActivity instanceof RCFragmentActivity) {
							((RCFragmentActivity) thisActivity).refreshSecondaryScreen();
						}
					}
				}, dismissListener, 0);
			}
		});



		itemView.setOnClickListener(new PerformedClickListener(Log_User.Element.CATALOGUE_CLICK_FICHE_ARTICLE, c.getLibelle()) {
			@Override
			public void performClick(View v) {
				FicheArticle.open(thisActivity, c);
			}
		});
	}

}
