/*
 * Applies a default quantity to an article when it is customised or added to the cart, using
 * default_quantity and locked_quantity from the effect's JSON parameters. Both entry points call
 * serializeParams before reading params, then validate with a payload that carries only the
 * quantity. The customisation path also hands the quantity to the UI listener on the main thread.
 */
package fr.zalritia.core.process.effetArticle;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class DefaultQuantity extends ArticleEffetFilter implements OnPersonnalisation, OnAjoutPanier {

    private static class Params {

        @SerializedName("default_quantity")
        BigDecimal defaultQuantity;

        @SerializedName("locked_quantity")
        Integer lockedQuantity;

    }

    private Params params;
    protected UIListener listener;

    public DefaultQuantity(UIListener listener) {
        this.listener = listener;
    }

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.default_quantity;
    }

    @Override
    protected void doSerializeParams() {
        Gson gson = new Gson();
        params = gson.fromJson(jsonParam, Params.class);
    }

    @Override
    public void onPersonnalisation() {
        serializeParams();

        if (listener != null) {
            // The listener call and the validation both run on the main thread, listener first.
            // The quantity is reported as locked only when locked_quantity is exactly 1, so null
            // or 2 leave it editable.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Remplir la qte ici
                listener.onEffectFinished(
                        params.defaultQuantity,
                        params.lockedQuantity != null && params.lockedQuantity == 1
                );
                validate(new PayloadInfo(null, null, params.defaultQuantity));
            });
        }
    }

    @Override
    public void onAjoutPanier() {
        serializeParams();
        validate(new PayloadInfo(null, null, params.defaultQuantity));
    }

    public interface UIListener {
        void onEffectFinished(BigDecimal defaultQuantity, boolean locked);
    }
}
