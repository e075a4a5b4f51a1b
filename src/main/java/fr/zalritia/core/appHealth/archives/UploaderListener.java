/*
 * Callbacks ArchiveUploader uses to report an upload's start, progress and outcome, and to ask
 * whether to delete the zip.
 */
package fr.zalritia.core.appHealth.archives;

public interface UploaderListener {
    void onError(UploadArchiveError code);
    void onUploadFail(UploadArchiveError code, String message);
    void onProgressUpload(long cursor, long maxPoint);
    void onTransfertOk();
    void onStart();
    boolean mustDeleteAfterSuccess();
}
