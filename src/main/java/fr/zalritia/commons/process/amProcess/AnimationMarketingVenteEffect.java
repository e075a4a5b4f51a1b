/*
 * Runs the marketing-animation checks triggered by a payment and hands the outcome to a caller's
 * listener, playing any popups first when effects applied and something must be shown. The two
 * public listener entry points put either a payment-method id or a card-type name into shared
 * condition objects held in AMConditionsEnum. Because those objects are shared, the value must be
 * put before the check runs. Both entry points then go through checkPaymentEffects, which shows a
 * progress HUD around CheckAnimationMarketingAuto's check for the payment trigger. A blocking
 * variant wraps the card-type check, and a separate helper lists the credit-code choices available
 * on the current document.
 */
package fr.zalritia.commons.process.amProcess;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.process.amProcess.AMInterraction.AMPopupsManager;
import fr.zalritia.commons.process.amProcess.AMInterraction.CodeCofinoga;
import fr.zalritia.core.animationMarketing.AMConditionsCheck;
import fr.zalritia.core.animationMarketing.AMConditionsEnum;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.animationMarketing.AMApplicationListener;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.CardType;
import fr.zalritia.tpe.utils.LockableObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AnimationMarketingVenteEffect {

    /**
     * Stores the payment type id in the shared payment-method condition so the payment-triggered
     * check can compare against it.
     */
    public static void checkPaymentTypeEffets(Context context, Long id, AMApplicationListener amApplicationListener){
        AMConditionsCheck.ConditionPaymentMethod conditionPaymentMethod = (AMConditionsCheck.ConditionPaymentMethod) AMConditionsEnum.PAYMENT_METHOD.conditionsCheck;
        conditionPaymentMethod.putIdReglementType(id);

        checkPaymentEffects(context, "AnimationMarketingVenteEffect checkPaymentTypeEffets", amApplicationListener);
    }

    public static void checkPaymentTypeCardEffects(Context context, CardType cardType, AMApplicationListener amApplicationListener){
        // A null card type skips the check entirely and reports an empty result to the listener at
        // once.
        if(cardType == null){
            amApplicationListener.onDone(new AMApplicationResult());
            return;
        }
        AMConditionsCheck.ConditionPaymentCardType conditionPaymentCardType = (AMConditionsCheck.ConditionPaymentCardType) AMConditionsEnum.PAYMENT_CARD_TYPE.conditionsCheck;
        conditionPaymentCardType.putTypeCard(cardType.name());

        checkPaymentEffects(context, "AnimationMarketingVenteEffect checkPaymentTypeCardEffects", amApplicationListener);
    }

    private static void checkPaymentEffects(Context context, String checkOrigin, AMApplicationListener amApplicationListener){
        LMBSVProgressHUD hud = new LMBSVProgressHUD(context);
        show(hud);
        CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.paiement,
                checkOrigin, new AMApplicationListener() {
            @Override
            public void onDone(AMApplicationResult result) {
                // The HUD is dismissed before the listener is reached, whether or not anything
                // applied.
                hide(hud);
                // The listener gets the result through the popups when something applied and needs
                // showing, and directly otherwise.
                if(result.somethingApplied){
                    if(result.somethingToPop){
                        playPopupAMs(context, result, amApplicationListener);
                    }else{
                        amApplicationListener.onDone(result);
                    }
                }else{
                    amApplicationListener.onDone(result);
                }
                // Resets the card-type condition after each check, on both entry paths, so a card
                // type put for this payment is not seen by a later check.
                AMConditionsCheck.ConditionPaymentCardType conditionPaymentCardType = ((AMConditionsCheck.ConditionPaymentCardType) AMConditionsEnum.PAYMENT_CARD_TYPE.conditionsCheck);
                conditionPaymentCardType.clearTypeList();
            }
        });
    }

    /**
     * Showing and hiding are both posted to the main looper, so callers on any thread can use
     * them, and a hide posted after a show runs after it.
     */
    private static void show(LMBSVProgressHUD hud, final boolean b) {
        //Pour quand cette méthode est utilisée hors du thread principal.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(b){
                    //affichage d'un hud sur toute la vue
                    hud.showInView(200);
                }else{
                    hud.dismiss();
                }
            }
        });
    }

    private static void show(LMBSVProgressHUD hud){
        show(hud, true);
    }

    private static void hide(LMBSVProgressHUD hud){
        show(hud, false);
    }


    /**
     * The runnable given to AMPopupsManager is what reports the unchanged result to the listener,
     * so the listener hears nothing until the manager runs it.
     */
    public static void playPopupAMs(Context context, final AMApplicationResult amApplicationResult, final AMApplicationListener amApplicationListener){
        AMPopupsManager amPopupsManager = new AMPopupsManager(new Runnable() {
            @Override
            public void run() {
                amApplicationListener.onDone(amApplicationResult);
            }
        });
        amPopupsManager.start(context);
    }

    /**
     * Returns an empty list when no document is current. Otherwise it reads the credit-code-choice
     * effects recorded for the current document, builds a CodeCofinoga from each row's AM key and
     * the "result" object inside its params JSON, and keeps only those reporting themselves
     * available.
     */
    public static List<CodeCofinoga> getAvailableCodeCofinoga(){
        LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        if(currentDoc == null){
            return new ArrayList<>();
        }
        // Table and column names come from the document itself, so the same query serves whichever
        // document type is current.
        String query = "SELECT params, " + currentDoc.getAMKeyName() + " FROM " + currentDoc.getAMTableName()
                + " WHERE " + currentDoc.getKeyName() + " = " + currentDoc.getKeyValue() +
                " AND id_am_effet_type = " + AMEffetType.get(AMEffetType.EFFETS.CHOIX_CODE_CREDIT);
        List<HashMap<String, Object>> rawSelect = QueryExecutor.rawSelect(query);
        List<CodeCofinoga> returned = new ArrayList<>();
        for(HashMap<String, Object> map : rawSelect){
            JSONObject effectParams = GetterUtil.getJson(map.get("params"));
            CodeCofinoga codeCofinoga = new CodeCofinoga(GetterUtil.getLong(map.get(currentDoc.getAMKeyName())), GetterUtil.getJson(effectParams, "result"));
            if(codeCofinoga.isAvailable()) returned.add(codeCofinoga);
        }
        return returned;
    }

    /**
     * Blocking form of the card-type check: it runs the listener version inside LockableObject and
     * returns the result passed to release, or an empty result at once when cardType is null.
     */
    public static AMApplicationResult checkPaymentTypeCardEffects(final Context context, final CardType cardType){
        if(cardType == null){
            return new AMApplicationResult();
        }
        return (AMApplicationResult) LockableObject.start(new LockableObject.ILocked() {
            @Override
            public void run(final LockableObject lockTask) {
                AnimationMarketingVenteEffect.checkPaymentTypeCardEffects(context, cardType, new AMApplicationListener() {
                    @Override
                    public void onDone(AMApplicationResult result) {
                        lockTask.release(result);
                    }
                });
            }
        });
    }
}
