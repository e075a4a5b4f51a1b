/*
 * Callback receiving the outcome of the avoir step and the avoir found, possibly null.
 */
package fr.zalritia.commons.process.articleEffet.avoir;

import fr.zalritia.core.model.clients.LMBClientAvoir;

public interface ScanAvoirListener {
    void onFinish(Boolean state, LMBClientAvoir avoir);
}
