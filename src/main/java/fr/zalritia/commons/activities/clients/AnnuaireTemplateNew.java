/*
 * Base for a client directory search. It holds the activity, the result ListView, the empty-result
 * view and a listener, and subclasses implement a free-text search and a search by named
 * parameters.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;

public abstract class AnnuaireTemplateNew{
    /**
     * Subclasses report the outcome through these callbacks. onRechercheExterneEnCours has an
     * empty default, so implementers only override it when they need it.
     */
    public interface AnnuaireListener{
        void onResults();
        void onNothingFound();
        void goToPanier();
        void onError();
        default void onRechercheExterneEnCours(){}
    }

    protected Activity activity;
    protected ListView listView;
    protected View noResult;
    protected AnnuaireListener annuaireListener;

    public AnnuaireTemplateNew(Activity activity, ListView listView, View noResult, AnnuaireListener annuaireListener){
        this.activity = activity;
        this.listView = listView;
        this.noResult = noResult;
        this.annuaireListener = annuaireListener;
    }

    public abstract void search(String query);

    public abstract void search(HashMap<String, String> params);

}
