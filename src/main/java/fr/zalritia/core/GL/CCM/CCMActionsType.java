/*
 * Caches, per action type, the configuration entry parsed as JSON plus the article id and
 * percentage read from it, loading each lazily on first use. clear() drops every cache so the next
 * getter call reads the configuration again.
 */
package fr.zalritia.core.GL.CCM;

import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.json.JSONObject;

public enum CCMActionsType {
    CCMPA(true, ConfigAPK.Key.CCMPA),
    CCMPB(true, ConfigAPK.Key.CCMPB),
    CCMRA(false, ConfigAPK.Key.CCMRA),
    CCMRC(false, ConfigAPK.Key.CCMRC),
    ;

    private JSONObject ccmArticle;
    private BigDecimal percent;
    /**
     * Zero or below means not loaded yet; clear() sets -1 so getIdArticle reloads on its next
     * call.
     */
    private long idArticle = 0;

    public boolean acompte;
    private ConfigAPK.Key key;

    CCMActionsType(boolean isAcompte, ConfigAPK.Key key) {
        acompte = isAcompte;
        this.key = key;
    }

    public long getIdArticle() {
        if (idArticle <= 0) {
            loadCCMArticle();
            idArticle = GetterUtil.getLong(ccmArticle, "id_article");
        }
        return idArticle;
    }

    public BigDecimal getPercent() {
        if (percent == null) {
            loadCCMArticle();
            percent = GetterUtil.getBigDecimal(ccmArticle, "pourcentage");
        }
        return percent;
    }

    /**
     * Parses the configuration value only once per cache cycle, so getIdArticle and getPercent
     * share one parsed object.
     */
    private void loadCCMArticle() {
        if (ccmArticle == null) {
            ccmArticle = GetterUtil.getJson(ConfigAPK.get(key));
        }
    }

    public static void clear() {
        for (CCMActionsType value : values()) {
            value.ccmArticle = null;
            value.idArticle = -1;
            value.percent = null;
        }
    }

}
