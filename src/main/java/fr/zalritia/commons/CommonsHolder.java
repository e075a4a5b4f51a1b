/*
 * Base for view holders that inflate their view lazily: the first getView inflates into the stored
 * parent and runs initView once, and later calls return the same view.
 */
package fr.zalritia.commons;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Classe de base pour les Holders
 */
public abstract class CommonsHolder {

    protected Activity activity;
    protected ViewGroup viewGroup;
    protected View itemView;

    public CommonsHolder(Activity pActivity, ViewGroup pViewGroup) {
        this.activity = pActivity;
        this.viewGroup = pViewGroup;
    }

    public View getView() {
        if(itemView == null){
            this.itemView = inflateView(activity.getLayoutInflater(), viewGroup);
            initView();
        }
        return itemView;
    }

    /**
     * Must only inflate; getView stores the result and calls initView after it.
     */
    public abstract View inflateView(LayoutInflater pLayoutInflater, ViewGroup viewGroup);

    protected void initView(){
        //Facultatif
    }
}
