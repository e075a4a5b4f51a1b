/*
 * View-model callback giving the popup a retry's serial or failure.
 */
package fr.zalritia.commons.process.articleEffet.coffretSmartbox;

interface OnRetryListener {
    void onRetrySuccessful(String serialC3);
    void onRetryFailed();
}
