/*
 * Process-wide holder for one listener that effects call to request client data or a SmartBox
 * retry popup; init replaces it, and get returns null until init runs.
 */
package fr.zalritia.core.process.effetArticle;

import java.util.List;

public abstract class ArticleEffetListener {

	private static ArticleEffetListener mListener;

	public static void init(ArticleEffetListener listener){
		mListener = listener;
	}

	public static ArticleEffetListener get(){
		return mListener;
	}

	public abstract void requireUserInfos(ClientIdentifie client, List<ClientIdentifie.RequiredFields> requiredFields, String[] queries);

	public abstract void needRetrySmartBoxPopup(CoffretSmartbox cs);

}
