/*
 * Asks the current seller for a permission before an article joins the cart. On cart add, the
 * required_permissions name is parsed from the JSON params and resolved. A seller who is already
 * allowed validates with no payload. Every other case, including an unknown name, goes to the
 * subclass's askPermission.
 */
package fr.zalritia.core.process.effetArticle;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;

/**
 * Demande une permission au vendeur.
 */
public abstract class PermissionVendeur extends ArticleEffetFilter implements OnAjoutPanier {

    private static class Params {

        @SerializedName("required_permissions")
        String requiredPermissions;

    }

    private Params params;

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.required_permissions;
    }

    @Override
    protected void doSerializeParams() {
        Gson gson = new Gson();
        params = gson.fromJson(jsonParam, Params.class);
    }

    @Override
    public void onAjoutPanier() {
        serializeParams();
        effetAjoutPanier();
    }

    private void effetAjoutPanier() {
        LMBPermission permission = LMBPermission.getPermissionByName(params.requiredPermissions);
        LMBVendeur vendeur = VendeurHolder.getCurrentVendeur();
        if (permission != null && vendeur.isAllowedTo(permission)) {
            validate(null);
        } else {
            // permission is null here when the name matched no permission.
            askPermission(permission);
        }
    }

    protected abstract void askPermission(LMBPermission permission);

}
