/*
 * Shrinks a photo's full-size bitmap, encodes it as JPEG at quality 100 and then as single-line
 * Base64, and stores the text under the photo's "image" data key. It then sends a CREATE event for
 * the photo, but only when the currently active profile is an LMB profile. executeAsync runs these
 * steps on the shared image executor. executeSync runs the same hooks directly on the calling
 * thread.
 */
package fr.zalritia.core.images;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMetaModelPhoto;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.io.ByteArrayOutputStream;

public class LMBGenericPhotoSender extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "LMBGenericPhotoSender";
	
	private RoverCashProfile profile;
	private LMBMetaModelPhoto objectPhoto;
	public LMBGenericPhotoSender(RoverCashProfile aProfile, LMBMetaModelPhoto objectPhotoToSend) {
		profile = aProfile;
		objectPhoto = objectPhotoToSend;
	}

	public void executeAsync()
	{
		executeOnExecutor(ThreadPoolsManager.ROVERCASH_IMAGES_EXECUTOR);
	}

	/**
	 * Runs the task lifecycle on the caller's thread without any executor; onPostExecute gets null
	 * because doInBackground always returns null.
	 */
	public void executeSync(){
		onPreExecute();
		doInBackground();
		onPostExecute(null);
	}

	@Override
	protected Void doInBackground(Void... params) {
		Bitmap bitmap = objectPhoto.getFullBitmap();
		// A photo with no full bitmap is skipped entirely: nothing is encoded and no event is
		// sent.
		if(bitmap == null) return null;
		//L'image est d'abord réduite
		final Bitmap reduced = BitmapUtils.getResizedBitmap(bitmap);
		if(reduced != null){
			Log_Dev.general.d(LMBGenericPhotoSender.class, "doInBackground", "Reduced image binarisation...");
			final long currentTimeMillis = System.currentTimeMillis();
			//Puis binarisée
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			reduced.compress(Bitmap.CompressFormat.JPEG, 100, baos); //Qualité maximale
			byte[] b = baos.toByteArray();
			// NO_WRAP keeps the Base64 text on one line, with no newline characters inserted every
			// 76 characters.
			String encodedImage = Base64.encodeToString(b, Base64.NO_WRAP);
			objectPhoto.setData("image", encodedImage);
			Log_Dev.general.d(LMBGenericPhotoSender.class, "doInBackground", "Reduced image binarisation took "+String.valueOf(System.currentTimeMillis()-currentTimeMillis)+"ms");
			// The send decision reads the holder's currently active profile, not the profile given
			// to the constructor, which doInBackground never reads.
			final ProfileHolder instance = ProfileHolder.getInstance();
			final RoverCashProfile activeProfile = instance.getActiveProfile();
			//Envoi de l'événement si le profil actif est un profil LMB
			if(activeProfile.isLMBProfile()){
				objectPhoto.send(LMBEvent.Type.CREATE);
				Log_Dev.general.d(LMBGenericPhotoSender.class, "doInBackground", "Image upload event sent to EDI");
			}
		} else {
			Log_Dev.general.d(LMBGenericPhotoSender.class, "doInBackground", "Image reducing returned null, aborting task");
		}
		return null;
	}

}
