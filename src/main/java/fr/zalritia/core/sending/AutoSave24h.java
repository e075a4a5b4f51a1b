/*
 * Starts a backup row through SaveManager at most once per calendar day. When SaveManager reports
 * no last OK archive, a row is inserted at once. Otherwise nothing happens while the latest
 * archive is still archiving, and a row is inserted only when that archive's day, month or year
 * differs from today's. A listener for finished saves can be stored and read back; it is held
 * through a WeakReference.
 */
package fr.zalritia.core.sending;

import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.appHealth.archives.backup.Sauvegardes;
import fr.zalritia.core.appHealth.archives.backup.SaveManager;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class AutoSave24h {
    public interface ListenerFinishSave{
        void onSaveFinished();
    }

    /**
     * Weak, so a listener that nothing else references can be collected, after which get() on this
     * reference returns null.
     */
    private static WeakReference<ListenerFinishSave> listener ;
    public static void setListener(ListenerFinishSave listener) {
        AutoSave24h.listener = new WeakReference<>(listener);
    }
    public static WeakReference<ListenerFinishSave> getListener() {
        return listener;
    }

    public static void startAutoSave(){
        if(SaveManager.getInstance().getLastArchiveOk() != null){
            Sauvegardes lastArchive = SaveManager.getInstance().getLastArchive();
            if(lastArchive != null && lastArchive.getStatus().equals(ArchivesTables.ArchiveStatut.archivage)){
                return;
            }
            Calendar date_archive = Calendar.getInstance();
            Calendar date_now = Calendar.getInstance();
            date_archive.setTime(lastArchive.getDate());
            //On recupere le jour
            int date_day = date_archive.get(Calendar.DATE);
            //On recupere le mois (on rajoute + 1 car les mois vont de 0 a 11)
            int date_month = date_archive.get(Calendar.MONTH)+1;
            //On recupere l'annee
            int date_year = date_archive.get(Calendar.YEAR);

            //idem jour
            int now_day = date_now.get(Calendar.DATE);
            //idem mois
            int now_month = date_now.get(Calendar.MONTH)+1;
            //idem annee
            int now_year = date_now.get(Calendar.YEAR);

            // Any difference counts as a new day, whatever the hours: an archive made at 23:59
            // yesterday lets a save start at 00:01 today, while one from 00:01 today blocks saves
            // until midnight.
            if(now_year - date_year != 0 || now_month - date_month != 0 || now_day - date_day != 0){
                SaveManager.getInstance().insertRow();
            }

        }else{
            SaveManager.getInstance().insertRow();
        }
    }
}
