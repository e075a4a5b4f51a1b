package fr.zalritia.commons.audio;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one sound (a raw resource) at a time: replaying stops the sound in progress first.
 */
public class AudioPlayer {

    private MediaPlayer mediaPlayer;

    /**
     * Stops what is playing and plays the sound from its start.
     */
    public void replay(Context context, int rawResId) {
        stop();
        mediaPlayer = MediaPlayer.create(context, rawResId);
        if (mediaPlayer == null) return;
        mediaPlayer.setOnCompletionListener(player -> stop());
        mediaPlayer.start();
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
