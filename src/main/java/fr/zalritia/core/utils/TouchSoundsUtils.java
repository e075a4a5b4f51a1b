/*
 * Plays the validation sound on a background thread when the ACTIVE_SOUNDS setting is on and
 * PeripheriquesDeviceInitialisor.isSunmi() is false. The main looper interrupts that thread after
 * five seconds.
 */
package fr.zalritia.core.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.peripherique.PeripheriquesDeviceInitialisor;

public class TouchSoundsUtils {



    public static void doSound(final Context activity) {
        if (MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ACTIVE_SOUNDS) && !PeripheriquesDeviceInitialisor.isSunmi()) {
            try {
                // Plays the sound on a separate thread
                final Thread thread = fr.zalritia.tpe.utils.Utils.ThreadUtils.createAndStart(TouchSoundsUtils.class, "doSound", new Runnable() {
                    @Override
                    public void run() {
                        MediaPlayer player = MediaPlayer.create(activity, R.raw.validate);
                        if (player != null) {
                            // Releases the player when playback completes, so each call frees its
                            // own MediaPlayer.
                            player.setOnCompletionListener(MediaPlayer::release);
                            player.start();
                        }
                    }
                });

                // Posts the interrupt through the main looper 5000 ms after the thread starts.
                new Handler(Looper.getMainLooper()).postDelayed(thread::interrupt, 5_000);
            } catch (NullPointerException ex) {
                ex.getMessage();
            }
        }
    }

}
