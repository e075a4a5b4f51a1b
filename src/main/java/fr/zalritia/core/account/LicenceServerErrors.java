package fr.zalritia.core.account;

import fr.zalritia.core.internet.httpRequest.HttpRequestNew;

/**
 * Tri des échecs d'appel au serveur de licence : serveur non atteint (hors ligne, délai dépassé,
 * erreur de transport, adresse absente) ou réponse HTTP d'erreur.
 */
final class LicenceServerErrors {

    private LicenceServerErrors() {
    }

    static boolean isUnreachable(int httpStatus) {
        return httpStatus < 100
                || httpStatus == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()
                || httpStatus == HttpRequestNew.CustomHttpErrorCode.TIMEOUT.getErrorCode()
                || httpStatus == HttpRequestNew.CustomHttpErrorCode.UNKNOWN_ERROR.getErrorCode();
    }
}
