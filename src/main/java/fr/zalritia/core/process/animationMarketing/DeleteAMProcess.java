/*
 * Removes the marketing-animation effects recorded on a document in the background. Before
 * running, it turns document saving off. For each AM line and effect type returned by
 * getAmLineToApply, it undoes the effect and then deletes the line's row from the document's AM
 * table. Afterwards it turns saving back on and runs the onEnd callback on the UI thread.
 */
package fr.zalritia.core.process.animationMarketing;

import android.os.AsyncTask;
import android.util.Pair;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.animationMarketing.AMLineDetailObject;
import fr.zalritia.core.model.document.LMDocument;

import java.util.List;

public class DeleteAMProcess extends AsyncTask<Void, Void, Void> {

    private LMDocument document;
    private Runnable onEnd;

    private AMApplicationResult applicationResult = new AMApplicationResult();

    public DeleteAMProcess(LMDocument document, Runnable onEnd) {
        this.document = document;
        this.onEnd = onEnd;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Saving stays off until onPostExecute, so the document is not persisted while its AM
        // lines are being removed.
        document.enableSave(false);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        List<Pair<AMDocLine, AMEffetType.EFFETS>> effets = document.getAmLineToApply();
        for (Pair<AMDocLine, AMEffetType.EFFETS> objectEFFETSPair : effets) {
            AMDocLine amDocLine = objectEFFETSPair.first;
            AMEffetType.EFFETS effet = objectEFFETSPair.second;

            // The effect is undone first, using the line's effect id, details and JSON parameters,
            // and only then is its row deleted by key value.
            effet.effetApplication.removeEffect(amDocLine.getIdAM(), document,
                    new AMLineDetailObject(amDocLine.getIdAMEffet(), amDocLine.getDetails()), amDocLine.getJsonParams());
            DatabaseMaster.getInstance().delete(document.getAMTableName(), document.getAMKeyName() + " = " + amDocLine.getKeyValue());
            Log_Dev.am.d(DeleteAMProcess.class, "doInBackground", "Suppression de l'effet : " + effet.toString() + " et am doc line " + amDocLine.getKeyValue());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        document.enableSave(true);
        // onEnd must not be null; it runs after saving has been re-enabled.
        onEnd.run();

    }
}
