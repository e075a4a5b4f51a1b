package fr.zalritia.core.model.MetaFilter;

import fr.zalritia.core.model.LMBMetaFilter;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.query.AbstractFilter;

/**
 * Built-in article filter of the catalogue (stock, favourites, new, archived): a fixed id and
 * label, a selected state, the SQL filter it adds to article searches, and the same test on an
 * article in memory.
 */
public abstract class LMBArticleFilter implements LMBMetaFilter<LMBArticle> {

    private final long id;
    private final String libelle;
    private boolean selected = false;

    public LMBArticleFilter(long id, String libelle) {
        this.id = id;
        this.libelle = libelle;
    }

    /**
     * The condition added to the article query when the filter is selected.
     */
    public abstract AbstractFilter getFilter();

    @Override
    public abstract boolean matches(LMBArticle data);

    /**
     * In-memory test that also takes the search text into account.
     */
    public abstract boolean matches(LMBArticle data, String filterSearch);

    public long getId() {
        return id;
    }

    public String getLibelle() {
        return libelle;
    }

    @Override
    public String getFilterName() {
        return libelle;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
