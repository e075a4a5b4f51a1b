/*
 * Receives the outcome of adding a document line as one method per event. An instance either wraps
 * another OnResultAddDocLine and forwards each event to it, or carries a name used in a "NOT
 * IMPLEMENTED" log line for any event a subclass does not override. Events that return a boolean
 * give true when there is no listener to forward to. forceAdd always returns false here and is not
 * forwarded.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.liaisons.ArticleLinkedObject;

import java.math.BigDecimal;

public class OnResultAddDocLine {

    private String from;
    /**
     * When set, every event except forceAdd is delegated to it, and its result is returned as is.
     */
    private OnResultAddDocLine listener;

    /**
     * Builds a terminal callback with no listener; unhandled events are logged with this name.
     */
    public OnResultAddDocLine(String name) {
        this.from = name;
    }
    /**
     * Builds a pass-through callback whose events all reach the given listener unless a subclass
     * overrides them.
     */
    public OnResultAddDocLine(OnResultAddDocLine listener) {
        this.listener = listener;
    }

    public void ADDED(LMBDocLineWithCarac addedLine){
        if(listener != null){
            listener.ADDED(addedLine);
            return;
        }
        Log_Dev.vente.i(getClass(), "ADDED", "NOT IMPLEMENTED - " + from);
    };
    public void DONE_MANAGE_ASSOCIATED_ARTICLES(ArticleLinkedObject articleLinked, BigDecimal qte, LMBDocLineWithCarac donePUS){
        if(listener != null){
            listener.DONE_MANAGE_ASSOCIATED_ARTICLES(articleLinked, qte, donePUS);
            return;
        }
        Log_Dev.vente.i(getClass(), "DONE_MANAGE_ASSOCIATED_ARTICLES", "NOT IMPLEMENTED - " + from);
    };
    public void UPDATED(LMBDocLineWithCarac addedLine){
        if(listener != null){
            listener.UPDATED(addedLine);
            return;
        }
        Log_Dev.vente.i(getClass(), "UPDATED", "NOT IMPLEMENTED - " + from);
    };
    /**
     * With no listener, the default answer is true.
     */
    public boolean NOT_ADDED_MUST_BE_EDITED(LMBArticle article){
        if(listener != null){
            return listener.NOT_ADDED_MUST_BE_EDITED(article);
        }
        Log_Dev.vente.i(getClass(), "NOT_ADDED_MUST_BE_EDITED", "NOT IMPLEMENTED - " + from);
        return true;
    };
    /**
     * Not delegated: a wrapping instance answers false even if its listener would force the add.
     */
    public boolean forceAdd(){ return false;};
    public void NOT_ADDED_QTE_NOT_UPDATABLE(){
        if(listener != null){
            listener.NOT_ADDED_QTE_NOT_UPDATABLE();
            return;
        }
        Log_Dev.vente.i(getClass(), "NOT_ADDED_QTE_NOT_UPDATABLE", "NOT IMPLEMENTED - " + from);
    };
    public void NOT_ADDED_PARENT_ARTICLE(){
        if(listener != null){
            listener.NOT_ADDED_PARENT_ARTICLE();
            return;
        }
        Log_Dev.vente.i(getClass(), "NOT_ADDED_PARENT_ARTICLE", "NOT IMPLEMENTED - " + from);
    };
    public boolean NOT_ADDED_PERSONNALISATION(LMBDocLineWithCarac addedLine){
        if(listener != null){
            return listener.NOT_ADDED_PERSONNALISATION(addedLine);
        }
        Log_Dev.vente.i(getClass(), "NOT_ADDED_PERSONNALISATION", "NOT IMPLEMENTED - " + from);
        return true;
    };
    public boolean NOT_ADDED_IS_MENU(LMBDocLineWithCarac docLineWithCarac){
        if(listener != null){
            return listener.NOT_ADDED_IS_MENU(docLineWithCarac);
        }
        Log_Dev.vente.i(getClass(), "NOT_ADDED_IS_MENU", "NOT IMPLEMENTED - " + from);
        return true;
    };
    public boolean ADDED_HAS_OPTIONS(LMBDocLineWithCarac docLine){
        if(listener != null){
            return listener.ADDED_HAS_OPTIONS(docLine);
        }
        Log_Dev.vente.i(getClass(), "ADDED_HAS_OPTIONS", "NOT IMPLEMENTED - " + from);
        return true;
    };
    public void ASK_SERIAL(LMBDocLineWithCarac addedLine){
        if(listener != null){
            listener.ASK_SERIAL(addedLine);
            return;
        }
        Log_Dev.vente.i(getClass(), "ASK_SERIAL", "NOT IMPLEMENTED - " + from);
    };
    public void NOT_ADDED(){
        if(listener != null){
            listener.NOT_ADDED();
            return;
        }
        Log_Dev.vente.i(getClass(), "NOT_ADDED", "NOT IMPLEMENTED - " + from);
    };
    public void NOT_ADDED_COMPTE_GL_INACTIF(){
        if(listener != null){
            listener.NOT_ADDED_COMPTE_GL_INACTIF();
            return;
        }
        Log_Dev.vente.i(getClass(), "NOT_ADDED_COMPTE_GL_INACTIF", "NOT IMPLEMENTED - " + from);
    };
    public void NOT_ADDED_CONFLICT(){
        if(listener != null){
            listener.NOT_ADDED_CONFLICT();
            return;
        }
        Log_Dev.vente.i(getClass(), "NOT_ADDED_CONFLICT", "NOT IMPLEMENTED - " + from);
    };

}
