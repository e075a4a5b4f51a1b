package fr.zalritia.rovercash;

import fr.zalritia.commons.RCCommons;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.rovercash.smartphone.ui.activity.accueil.PLivraisonActivity;
import fr.zalritia.rovercash.theme.RCTheme;

/**
 * Answers for this flavour: RCTheme, document transformation allowed, and article creation
 * allowed.
 */
public class FlavorManager {

	static RCCommons.AppTheme getAppTheme(){
		return new RCTheme();
	}

	public static int getContourDarkValider() {
		return R.drawable.dr_contour_green_dark_rounded;
	}



	public static boolean isTransformationDocumentAllowed(){
		return true;
	}



	public static boolean isCatalogueAllowArticleCreation(){
		return true;
	}



	/**
	 * Resolved on each call: an order first goes to its delivery mode (PLivraisonActivity, which then opens the
	 * checkout), any other document to the ActivityBridge's checkout.
	 */
	public static Class getClassOnClickEncaissement() {
		return DocHolder.getInstance().isCommande() ? PLivraisonActivity.class : ActivityBridge.getInstance().getEncaissementActivity();
	}

}
