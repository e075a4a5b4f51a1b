/*
 * Gives default behaviour for the cash machine driver's event interface, so implementors only
 * write the callbacks they care about plus displayGIF. The narrower onStatusChanged and onError
 * overloads forward to wider ones. Every onError default therefore ends in the six-argument
 * version, which logs the status and error text and may show an instruction animation. Deposit and
 * replenish details and error recovery are ignored by default. Count-detail, coin-box, cassette
 * and not-enough-cash events only write an error log line.
 */
package fr.zalritia.core.monnayeur;

import com.valvidex.fcc.connector.IFCCListener;
import com.valvidex.fcc.helper.DenominationDetail;
import com.valvidex.fcc.helper.DenominationType;
import com.valvidex.fcc.helper.StatusCode;

import fr.zalritia.core.logger.Log_Dev;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public interface GloryProcessListener extends IFCCListener {
    @Override
    default void onStatusChanged(StatusCode code) {
        // Forwards to the three-argument overload with no denomination type and an empty status,
        // so implementors can handle both forms in one place.
        onStatusChanged(code, null, "");
    }

    @Override
    default void onError(StatusCode code, String printMessage, String infoMessage, String instructionImageUrl) {
        // Forwards with a null denomination type, which continues down the chain to the
        // six-argument default.
        onError(code, printMessage, infoMessage, instructionImageUrl, null);
    }

    @Override
    default void onError(StatusCode code, String printMessage, String infoMessage, String instructionImageUrl,
                         DenominationType type) {
        // Forwards to the six-argument overload with a null type and an empty image URL, so the
        // logging and GIF logic run once for every onError form.
        onError(code, printMessage, infoMessage, instructionImageUrl, null, "");
    }

    @Override
    default void onError(StatusCode code, String printMessage, String infoMessage, String instructionImageUrl, DenominationType type, String imageUrl) {
        Log_Dev.monnayeur.e(getClass(), "onError", "statut : " + code.name() + " code erreur : " + printMessage, false);
        // StringUtils.isNotBlank rejects null, empty and whitespace-only URLs, so displayGIF is
        // called only with a URL that has visible characters.
        if (StringUtils.isNotBlank(instructionImageUrl)) {
            displayGIF(instructionImageUrl);
        }
    }

    @Override
    default void onErrorRecovered() {}

    @Override
    default void onDepositDetailChanged(List<DenominationDetail> list) {}

    @Override
    default void onReplenishDetailChanged(List<DenominationDetail> list) {}

    @Override
    default void onDepositCountDetailChanged(List<DenominationDetail> list) {
        // These inventory-related defaults only log at error level and take no other action. An
        // implementor that must react has to override them.
        Log_Dev.monnayeur.e(GloryProcessListener.class, "onDepositCountDetailChanged", "WHAT to do ?", false);
    }

    @Override
    default void onCoinBoxNeedRemoval() {
        Log_Dev.monnayeur.e(GloryProcessListener.class, "onCoinBoxNeedRemoval", "WHAT to do ?", false);
    }

    @Override
    default void onCassetteRemovedInventory(List<DenominationDetail> list) {
        Log_Dev.monnayeur.e(GloryProcessListener.class, "onCassetteRemovedInventory", "WHAT to do ?", false);
    }

    @Override
    default void onCassetteInsertedInventory(List<DenominationDetail> list) {
        Log_Dev.monnayeur.e(GloryProcessListener.class, "onCassetteInsertedInventory", "WHAT to do ?", false);
    }

    @Override
    default void onInventoryErrorNotEnoughCash(List<DenominationDetail> availableDenominations, List<DenominationDetail> requestedDenominations, double amountToDispense) {
        Log_Dev.monnayeur.e(GloryProcessListener.class, "onInventoryErrorNotEnoughCash", "WHAT to do ?", false);
    }

    /**
     * The only abstract method declared here; it receives the instruction image URL from the
     * six-argument onError default.
     */
    void displayGIF(String url);

}
