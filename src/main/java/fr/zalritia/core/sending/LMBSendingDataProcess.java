/*
 * Generates model files with LMBModelFileGenerationTask and uploads each file through its own
 * LMBSendingDataTask as soon as it is generated. The caller's progress listener is passed to every
 * upload, so it receives one end or failure callback per file rather than one for the whole run.
 */
package fr.zalritia.core.sending;

import android.content.Context;

import fr.zalritia.core.profile.RoverCashProfile;

import java.io.File;

public class LMBSendingDataProcess {

    private Context context;
    private RoverCashProfile profile;
    private OnSendingDataProgress onSendingDataProgress;

    public LMBSendingDataProcess(Context context, RoverCashProfile profile){
        this.context = context;
        this.profile = profile;
    }

    public void setOnSendingDataProgress(OnSendingDataProgress onSendingDataProgress){
        this.onSendingDataProgress = onSendingDataProgress;
    }

    public void execute() {
        LMBModelFileGenerationTask LMBModelFileGenerationTask = new LMBModelFileGenerationTask(context, true);
        LMBModelFileGenerationTask.setOnFilesGenerated(new LMBModelFileGenerationTask.OnFilesGenerated() {
            @Override
            public void onSingleFileGenerated(File file) {
                // The listener field is read when each file arrives, so setOnSendingDataProgress
                // must be called before execute() for the uploads to report back.
                new LMBSendingDataTask(profile, file, onSendingDataProgress).execute();
            }
        });
        LMBModelFileGenerationTask.execute();
    }

    public interface OnSendingDataProgress {
        void onTaskEnded();
        void onTaskFailed();
    }
}
