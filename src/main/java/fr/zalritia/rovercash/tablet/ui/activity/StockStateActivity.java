/*
 * Lists article stock levels for sellers allowed to admin stock states, filtered by three toggles
 * for negative, positive and zero quantities, and sortable by brand, label, quantity or category.
 * Each toggle change or sort click rebuilds one SQL query from the toggle state and the current
 * orderClause, then replaces the list adapter, which loads rows 30 at a time. The screen opens
 * with only the negative-stock toggle on, sorted by quantity.
 */
package fr.zalritia.rovercash.tablet.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.componants.ToggleButonRC;
import fr.zalritia.commons.ui.adapter.PagingListAdapter;
import fr.zalritia.commons.utils.SearchUtils;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StockStateActivity extends LMBTabletActivity {

	private ListView stockList;

	/**
	 * Column names shared by the SELECT list and the sort buttons, so a sort click can match the
	 * current ORDER BY text.
	 */
	private static final String LIB = "a.lib";
	private static final String PRIMARY = "a.id_article";
	private static final String STOCK = "s.qte";

	/**
	 * Current ORDER BY text; a column name, optionally followed by " DESC".
	 */
	private String orderClause = STOCK;

	private ToggleButonRC toggleNeg;
	private ToggleButonRC togglePos;
	private ToggleButonRC toggleZero;

	/**
	 * One listener serves all three toggles; any toggle that is not the positive or negative one
	 * is logged as the zero toggle, then the list is rebuilt.
	 */
	private ToggleButtonAnimation.OnButtonToggledListener toggledListener = new ToggleButtonAnimation.OnButtonToggledListener() {
		
		@Override
		public void OnButtonToggled(ToggleButtonAnimation animation, boolean isToggled) {
			if (animation == togglePos.getToggle()){
				Log_User.logToggle(Log_User.Element.STOCK_DISPLAY_POS, isToggled);
			} else if (animation == toggleNeg.getToggle()){
				Log_User.logToggle(Log_User.Element.STOCK_DISPLAY_NEG, isToggled);
			} else {
				Log_User.logToggle(Log_User.Element.STOCK_DISPLAY_ZERO, isToggled);
			}
			refreshArticleStockList();
		}
	};
	
	@Override
	protected void onVendeurSwitched() {
		if( !VendeurHolder.getCurrentVendeur().canAdminEtatStocks()){
			AccueilActivity.open(this);
		}
	}

	@Override
	public String getPageTitle() {
		return getResources().getString(R.string.titre_stock_state);
	}
	
	@Override
	protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
		final LinearLayout llayout = (LinearLayout) inflater.inflate(R.layout.activity_stock_state, container,false);
		
		stockList = (ListView) llayout.findViewById(R.id.stock_list);
		
		toggleNeg = (ToggleButonRC) llayout.findViewById(R.id.param_stock_neg);
		togglePos = (ToggleButonRC) llayout.findViewById(R.id.param_stock_pos);
		toggleZero = (ToggleButonRC) llayout.findViewById(R.id.param_stock_zero);
		
		// Starting with negative stock on means the first query lists articles whose quantity is
		// below zero.
		toggleNeg.setToggle(true);
		
		toggleNeg.setOnToggleListener(toggledListener);
		togglePos.setOnToggleListener(toggledListener);
		toggleZero.setOnToggleListener(toggledListener);
		
		llayout.findViewById(R.id.sort_marque).setOnClickListener(new SortListener("lib_marque"));
		llayout.findViewById(R.id.sort_lib).setOnClickListener(new SortListener(LIB));
		llayout.findViewById(R.id.sort_qte).setOnClickListener(new SortListener(STOCK));
		llayout.findViewById(R.id.sort_categ).setOnClickListener(new SortListener("catalogue_categories.ordre_general"));

		// Needs the toggles and stockList assigned above, since the query and adapter read them.
		refreshArticleStockList();
		return llayout;
	}
	
	private void refreshArticleStockList() {
		String specificWhereClause = getWhereClause();
		// With every toggle off, the adapter is given a null query instead of a query with an
		// empty filter.
		if(StringUtils.isBlank(specificWhereClause)){
			stockList.setAdapter(new ArticlesStocksAdapter(null));
			return;
		}
		// The quantity filter is combined with the availability and variant status conditions on
		// the article.
		String whereClause = specificWhereClause+" AND a.statut_dispo = 1 AND a.statut_declinaison != 2 ";


		// The brand and category labels, plus the reference columns aliased to a, are selected so
		// generateLine can fill each row from one query.
		String query = "SELECT "+ StringUtils.join(new String[]{LIB, PRIMARY, STOCK, "lib_marque","catalogue_categories.lib AS libcateg"}, ", ");
		query += ", "+ StringUtils.join(SearchUtils.giveAlias("a", SearchUtils.Articles.refCols), ", ");
		query += " FROM articles a" +
				" JOIN stocks_articles s on a.id_article =  s.id_article" +
				" INNER JOIN articles_categories ON a.id_article =articles_categories.id_article " +
				" AND articles_categories.principal = 1 " +
				"INNER JOIN catalogue_categories ON articles_categories.id_catalogue_categorie = catalogue_categories.id_catalogue_categorie AND" +
				"( catalogue_categories.actif = 'true' OR" +
				" catalogue_categories.actif = 1) ";
		// The WHERE clause is appended before the query is passed to SearchUtils.addJoin with the
		// catalogue_marques table.
		query = SearchUtils.addJoin(query + " WHERE "+whereClause, "catalogue_marques", "a", "id_marque", "m", true);
		// Grouping by article gives one row per article even when several category or stock rows
		// match.
		query += " GROUP BY s.id_article";
		query += " ORDER BY "+orderClause;
		stockList.setAdapter(new ArticlesStocksAdapter(query));
	}
	
	/**
	 * Builds an OR of the active quantity conditions: negative and zero toggles give "(s.qte < 0
	 * OR  s.qte = 0)", and no toggle gives an empty string.
	 */
	private String getWhereClause() {
		List<String> ins = new ArrayList<>();
		if(toggleNeg.isToggle())
			ins.add("s.qte < 0");
		if(togglePos.isToggle())
			ins.add("s.qte > 0");
		if(toggleZero.isToggle())
			ins.add(" s.qte = 0");
		
		if(ins.isEmpty())
			return "";
		
		return "("+StringUtils.join(ins, " OR ")+")";
		
	}

	private class SortListener implements View.OnClickListener{

		private String col;

		private SortListener(String col) {
			this.col = col;
		}

		@Override
		public void onClick(View v) {
			// matches tests the whole string, so a first click on quantity turns "s.qte" into
			// "s.qte DESC", a second click on it gives "s.qte" again, and any other column resets
			// to its own ascending order.
			if (orderClause.matches(col)){
				orderClause = orderClause + " DESC";
			}else{
				orderClause = col;
			}
			refreshArticleStockList();
		}
	}

	private class ArticlesStocksAdapter extends PagingListAdapter {

		/**
		 * Page size is 30, and the first page is requested as soon as the adapter is built.
		 */
		ArticlesStocksAdapter(String requete) {
			super(stockList, requete, 30);
			getNextPage();
		}

		@Override
		public View generateLine(HashMap<String, Object> data, final int position, View reusedView, ViewGroup parent) {
			LMBArticle lmbArticle = new LMBArticle();
			lmbArticle.setDatas(data);
			ArticleStockHolder holder;
			// Row views are recycled: a new view gets a holder stored in its tag, a reused one
			// gets its holder back from the tag.
			if (reusedView == null) {
				holder = new ArticleStockHolder();
				reusedView = StockStateActivity.this.getLayoutInflater().inflate(R.layout.article_stock_line, parent, false);
				holder.ref = (TextView) reusedView.findViewById(R.id.article_ref);
				holder.marque = (TextView) reusedView.findViewById(R.id.article_marque);
				holder.lib = (TextView) reusedView.findViewById(R.id.article_lib);
				holder.qte = (TextView) reusedView.findViewById(R.id.article_stock_qte);
				holder.categ = (TextView) reusedView.findViewById(R.id.article_categ);
				reusedView.setTag(holder);
			} else {
				holder = (ArticleStockHolder) reusedView.getTag();
			}
			
			// Quantity decides both the displayed number and its colour: -2 shows in red, while 0
			// and above show in black.
			float qte = GetterUtil.getFloat(data.get("qte"));
			
			// The reference shown is the first non-blank of reference1, LMB reference and ERP
			// reference, or "-" when all are blank.
			holder.ref.setText(DisplayUtils.firstNotBlank(
					lmbArticle.getReference1(),
					lmbArticle.getRefLmb(),
					lmbArticle.getRefErp(), "-"));
			holder.marque.setText(DisplayUtils.firstNotBlank(
					GetterUtil.getString(data.get("lib_marque")), "N/D"));
			holder.lib.setText(data.get("lib").toString());
			holder.qte.setText(LMBNumberDisplay.getDisplayableNumber(String.valueOf(qte)));
			holder.qte.setTextColor(ActivityCompat.getColor(StockStateActivity.this, qte >= 0 ? R.color.noir : R.color.red));
			
			holder.categ.setText(data.get("libcateg").toString());
			return reusedView;
		}
	}
	
	private class ArticleStockHolder {
		TextView ref, marque, lib, qte, categ;
	}

}
