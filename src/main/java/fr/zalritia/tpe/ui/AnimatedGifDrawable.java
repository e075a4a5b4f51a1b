/*
 * Decodes a GIF stream with GifDecoder into an AnimationDrawable whose frames all share the height
 * sizePx and keep their aspect ratio. prepareAnim decodes on a background thread, then hands the
 * finished drawable to Listener.ready on the main thread. start replaces the platform animation
 * with its own Handler loop. Each tick advances mCurrentIndex, tells both listeners, and schedules
 * the next tick after that frame's delay. stop cancels the loop and recycles every frame bitmap,
 * so the frames must not be drawn afterwards.
 */
package fr.zalritia.tpe.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.tpe.utils.Utils;

import java.io.InputStream;

public class AnimatedGifDrawable extends AnimationDrawable {

	public interface UpdateListener {
		void update();
	}
	
	public interface Listener {
		void update(Drawable drawable);
		void ready(AnimatedGifDrawable gifAnimDrawable);
	}
	
	UpdateListener mListener;
	private int mCurrentIndex = 0;
	private Handler mTickHandler;
	
	/**
	 * Receives the drawable of each newly current frame.
	 */
	Listener gifListener;
	
	
	public AnimatedGifDrawable(InputStream gifInputStream, int sizePx, Listener listener) {
		
		gifListener = listener;
		
		GifDecoder decoder = new GifDecoder();
		decoder.read(gifInputStream);
		int n = decoder.getFrameCount();
        for (int i = 0; i < n; i++) {
        	Bitmap frame = decoder.getFrame(i);  // frame i
        	BitmapDrawable drawable = new BitmapDrawable(frame);
        	// Width follows the frame's aspect ratio. For example, a 200x100 frame with sizePx 50
        	// gives ratio 2.0, width 100 and bounds (0,0,100,50).
        	float ratio = (float)frame.getWidth()/(float)frame.getHeight();
        	int width = (int) (sizePx*ratio);
			drawable.setBounds(0, 0, width, sizePx);
        	int delay = decoder.getDelay(i);  // display duration of frame in ms
        	addFrame(drawable, delay);
        	// The first frame's size also becomes this drawable's own bounds.
        	if(i==0){
    			setBounds(0, 0, width, sizePx);
        	}
        }
        
	}
	
	public static void prepareAnim(final InputStream source, int maxSize, final Listener listener){
		new PrepareAnimAsync(source, maxSize, listener).start();
	}
	
	private static class PrepareAnimAsync {
		
		private InputStream source;
		private int maxSize;
		private Listener listener;
		
		private PrepareAnimAsync(InputStream source, int maxSize, final Listener listener) {
			super();
			this.source = source;
			this.maxSize = maxSize;
			this.listener = listener;
		}
		
		private void start(){
			

			Utils.ThreadUtils.createAndStart(AnimatedGifDrawable.class, "start", new Runnable() {
				@Override
				public void run() {
					final AnimatedGifDrawable gif = new AnimatedGifDrawable(source, maxSize, listener);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Posted to the main looper, so ready always runs on the UI thread
							// even though decoding does not.
							listener.ready(gif);
						}
					});
				}
			});
			
		}
	}
	
    @Override
    public void start() {
        // Handler() binds to the calling thread's Looper, so start must be called from a thread
        // that has one, such as the main thread.
        final Handler mHandler = new Handler();
        mTickHandler = mHandler;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            	// Any exception, such as division by zero when there are no frames, ends the loop
            	// because the runnable is not posted again.
            	try {
            		nextFrame();
                    // The delay is that of the frame just made current. The first tick moves from
                    // frame 0 to frame 1 at once.
                    mHandler.postDelayed(this, getFrameDuration());
				} catch (Exception e) {
					/* Exception ignorée : l'animation s'arrête. */
				}
                
            }
        });
    }
    
    @Override
    public void stop() {
    	super.stop();
    	if (mTickHandler != null) {
    		// A null token removes every pending tick posted to this handler.
    		mTickHandler.removeCallbacksAndMessages(null);
    	}
    	for (int i = 0; i < getNumberOfFrames(); i++) {
                Drawable frame = getFrame(i);
                if (frame instanceof BitmapDrawable) {
                ((BitmapDrawable)frame).getBitmap().recycle();
                }
                frame.setCallback(null);
                
        }

        this.setCallback(null);
    }

	public void nextFrame() {
		// Wraps around. With 3 frames, index 2 goes back to 0.
		mCurrentIndex = (mCurrentIndex + 1) % getNumberOfFrames();
		if (gifListener != null) {
			gifListener.update(getDrawable());
		}
		if (mListener != null) {
			mListener.update();
		}
		
		
	}

	public int getFrameDuration() {
		return getDuration(mCurrentIndex);
	}

	public Drawable getDrawable() {
		return getFrame(mCurrentIndex);
	}

}
