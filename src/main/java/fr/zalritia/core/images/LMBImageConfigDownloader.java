/*
 * Downloads an image whose URL is the current value of a configuration variable and saves it as a
 * PNG under the app files directory, in a folder for the active profile. The response is first
 * copied to a temporary file in the cache directory, then decoded with auto-scaling and re-encoded
 * as PNG at the final path. After that, the variable is rewritten to the local file path and the
 * listener receives the bitmap. Once the variable holds a path instead of an "http" URL, a later
 * run through the short constructor skips the download.
 */
package fr.zalritia.core.images;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class LMBImageConfigDownloader extends AsyncTask<Void,Void,Void> {

	/**
	 * Called from doInBackground, so on the worker thread, with the decoded bitmap once the PNG
	 * has been written and the variable updated.
	 */
	public interface ImageLoadedListener{
		public void onImageLoaded(Bitmap bitmap);
	}
	private static final String TAG = "LMBImageConfigDownloader";
	private RoverCashVariable<String> variable;
	private String url;
	private String name;
	private ImageLoadedListener imageLoadedListener;
	public LMBImageConfigDownloader(RoverCashVariable<String> variable, ImageLoadedListener listener){
		// Reads the URL from the variable's mapped value and names the file after the variable
		// key, so key "logo" gives "logo.png".
		this(variable, MappingManager.getInstance().getVariableValue(variable), variable.getKey()+".png", listener);
	}
	public LMBImageConfigDownloader(RoverCashVariable<String> variable, String url, String name, ImageLoadedListener listener){
		this.variable = variable;
		this.url = url;
		this.name = name;
		this.imageLoadedListener = listener;
	}
	/**
	 * Builds "<filesDir>/<active profile unique id>/" with a trailing separator, so getPath can
	 * simply append the file name.
	 */
	private String getFilePath(){
		final ProfileHolder instance = ProfileHolder.getInstance();
		final RoverCashProfile activeProfile = instance.getActiveProfile();
		StringBuilder path  = new StringBuilder()
				.append(CommonsCore.getContext().getFilesDir().getAbsolutePath())
				.append(File.separator)
				.append(activeProfile.toUniqueId())
				.append(File.separator);
		return path.toString();
	}
	private String getPath(){
		return getFilePath()+name;
	}
	@Override
	protected Void doInBackground(Void... params) {
		// Only values starting with "http" are fetched, which also covers "https"; blank values
		// and local paths make the task return at once.
		if(!StringUtils.isBlank(url) && url.startsWith("http")){
			HttpURLConnection conn = null;
			InputStream inputStream = null;
			try {
				URL imageUrl = new URL(url);
				conn = (HttpURLConnection)imageUrl.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				int responseCode = conn.getResponseCode();
				conn.getContentType();
				// For error status codes, HttpURLConnection throws here, and the outer catch logs
				// it; the non-200 branch below is only reached for codes that don't throw.
				inputStream = conn.getInputStream();
				if(responseCode == HttpURLConnection.HTTP_OK) {
					Log_Dev.general.d(LMBImageConfigDownloader.class, "doInBackground", "HTTP request for bitmap returned 200 HTTP code");
					if(inputStream != null)
					{
						// The body goes to a temporary cache file first because
						// loadAutoScaledBitmap decodes from a file path.
						File file = File.createTempFile("cacheImage", "temp", CommonsCore.getContext().getCacheDir());
						try {
							InputStreamToFile(inputStream, file);
							File path = new File(getFilePath());
							if(!path.exists()){
								path.mkdirs();
							}
							File myFile = new File(getPath());
							if(!myFile.exists()){
								myFile.delete();
							}
							try {
								myFile.createNewFile();
								OutputStream stream = new FileOutputStream(myFile);
								Bitmap bmp=BitmapUtils.loadAutoScaledBitmap(file.getAbsolutePath());
								bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
								stream.flush();
								stream.close();
								// The variable is pointed at the local path only after the PNG has
								// been flushed and closed.
								MappingManager.getInstance().setVariableValue(variable, getPath());
								imageLoadedListener.onImageLoaded(bmp);
								file.delete();
							} catch (NullPointerException e){
								Log_Dev.general.e(LMBImageConfigDownloader.class, "doInBackground", e);
								myFile.delete();
							}
						} catch (IOException e) {
							Log_Dev.general.e(LMBImageConfigDownloader.class, "doInBackground", e);
						} finally {
							// Runs on success and on failure: it closes the network stream and
							// removes the temporary file.
							inputStream.close();
							file.delete();
						}
					}
					else {
						Log_Dev.general.d(LMBImageConfigDownloader.class, "doInBackground", "Error while getting image from uri " + url + " : content entity is null");
					}
				}
				else {
					Log_Dev.general.d(LMBImageConfigDownloader.class, "doInBackground", "Error " + responseCode + " while retrieving bitmap from " + url);
				}
			}catch(Exception ex){
				Log_Dev.general.e(LMBImageConfigDownloader.class, "doInBackground", ex);
			}
		}
		return null;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1 and counts the bytes for the
	 * log; it closes only the output, while the caller closes the input.
	 */
	private void InputStreamToFile(InputStream inStream, File file) throws IOException {
		int read = 0;
		byte[] bytes = new byte[1024];
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));

		int TotalSize = 0;
		while ((read = inStream.read(bytes)) != -1)
		{
			out.write(bytes, 0, read);
			TotalSize += read;
		}

		Log_Dev.general.d(LMBImageConfigDownloader.class, "InputStreamToFile", "Cache Image file Size : " + TotalSize+" bytes");
		out.close();

	}
}
