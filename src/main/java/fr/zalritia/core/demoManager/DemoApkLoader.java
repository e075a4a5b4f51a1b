/*
 * Installs a demo from the app's own files. A forced load first copies the demo's SQL resource to
 * its configured path. An AsyncTask then copies images from assets into a temporary folder and
 * hands them to ImageFileSavingTask. Presentation mode saves the image and icon at normal size,
 * records the demo config and reports success. The other modes save small images, report progress
 * and success, then save the same files at normal size and delete the temporary folder. A failed
 * SQL copy or asset read ends in onFailed on the listener.
 */
package fr.zalritia.core.demoManager;

import android.content.Context;
import android.os.AsyncTask;

import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class DemoApkLoader {
	public static final String DB_RESOURCES_LOCATION = "/database/demos/";

	public enum LOADING_MODE{FULL_LOADING, PRESENTATION_LOADING, ARTICLE_IMAGE_LOADING};

	private Context context;

	private DemoSystem demoSystem;
	private LOADING_MODE loadingMode;
	private boolean sqlLoadFailed;

	private OnApkDatasLoadedListener onApkDatasLoadedListener;

	public interface OnApkDatasLoadedListener{
		void onSuccess(DemoSystem demoCallback);
		void onFailed();
		void onProgress(int current, int max);
	}

	public DemoApkLoader(Context context, DemoSystem demoSystem, LOADING_MODE loadingMode, OnApkDatasLoadedListener onApkDatasLoadedListener){
		this.context = context;
		this.demoSystem = demoSystem;
		this.loadingMode = loadingMode;
		this.onApkDatasLoadedListener = onApkDatasLoadedListener;
	}

	public void load(boolean forced){
		FileUtils.createDir(DemoConfigManager.getImgsDirPath(demoSystem));
		if(forced) {
			// Only a forced load re-copies the SQL resource over the existing file; a failure
			// there is reported through onFailed and stops the load.
			moveFolder();
			if(sqlLoadFailed) {
				onApkDatasLoadedListener.onFailed();
				return;
			}
		}
		AssetsImageLoader imageLoader = new AssetsImageLoader(context, demoSystem, loadingMode, onApkDatasLoadedListener);
		imageLoader.execute();
	}

	private void moveFolder(){
		// Reset on each attempt, so a failure from an earlier forced load does not block this one.
		sqlLoadFailed = false;
		try{
			String sqlFilePath = DemoConfigManager.getSqlFilePath(demoSystem);
			// The leading slash makes the lookup start at the classpath root, under
			// database/demos, with a file named after the demo's reference plus ".sql".
			InputStream streamSql = context.getClass().getResourceAsStream(DB_RESOURCES_LOCATION + demoSystem.getRef() + ".sql");
			// moveFileTo reports a missing resource or a failed copy by returning false, not by
			// throwing.
			if(!FileUtils.moveFileTo(streamSql, sqlFilePath)){
				throw new IOException("Demo SQL resource not copied");
			}
		}catch(Exception e){
			e.printStackTrace();
			sqlLoadFailed = true;
		}
	}

	private static class AssetsImageLoader extends AsyncTask<Void, Void, Boolean>{

		private DemoSystem demoSystem;

		private String imgFolderName;
		private String tempFolder;

		private LOADING_MODE loadingMode;

		/**
		 * Held weakly so the task does not keep the Context alive; get() is called at each asset
		 * access.
		 */
		WeakReference<Context> context;
		private OnApkDatasLoadedListener onApkDatasLoadedListener;

		private AssetsImageLoader(Context context, DemoSystem demoSystem, LOADING_MODE loadingMode, OnApkDatasLoadedListener onApkDatasLoadedListener){
			this.context = new WeakReference<>(context);
			this.loadingMode = loadingMode;
			this.demoSystem = demoSystem;
			imgFolderName = "demo/" + demoSystem.getRef();
			this.onApkDatasLoadedListener = onApkDatasLoadedListener;
			tempFolder = AppFileStorage.getAppExternalFolderPath()+ File.separator+ "temp_"+demoSystem.getRef() +File.separator;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground and clears leftovers from an earlier
			// run, so the saving step sees only files copied by this run.
			FileUtils.removeFolderAndContent(tempFolder);
			FileUtils.createDir(tempFolder);
		}

		/**
		 *
		 * @param voids
		 * @return	true : success
		 * 			false : failed
		 */
		@Override
		protected Boolean doInBackground(Void... voids) {
			try {

				if(loadingMode == LOADING_MODE.PRESENTATION_LOADING){
					// The presentation image is required: if the asset is missing, an IOException
					// is thrown and the task returns false.
					InputStream presImgStream = context.get().getResources().getAssets().open(imgFolderName + File.separator+"img_pres.jpg");
					FileUtils.moveFileTo(presImgStream, tempFolder + "img_pres.jpg");
					// The icon is optional: a failure here is printed and the task still succeeds.
					try {
						InputStream presIconStream = context.get().getResources().getAssets().open(imgFolderName + File.separator+"icon_pres.png");
						FileUtils.moveFileTo(presIconStream, tempFolder + "icon_pres.png");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				else{
					for(String fileName : context.get().getResources().getAssets().list(imgFolderName)){
						// Only ARTICLE_IMAGE_LOADING copies files in this loop, and it skips the
						// presentation image and icon so that only article images are saved.
						if(loadingMode == LOADING_MODE.ARTICLE_IMAGE_LOADING && !fileName.matches("img_pres.jpg") && !fileName.matches("icon_pres.png")){
							InputStream miniStream = context.get().getResources().getAssets().open(imgFolderName + File.separator + fileName);
							FileUtils.moveFileTo(miniStream, tempFolder + fileName);
						}
					}
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean canSave) {
			if(canSave) {
				File assetsFolderFiles = new File(tempFolder);
				// Lists whatever doInBackground copied into the temporary folder; these files are
				// what the saving task receives.
				File[] imgs = assetsFolderFiles.listFiles();
				if(loadingMode == LOADING_MODE.PRESENTATION_LOADING){
					ImageFileSavingTask pres = new ImageFileSavingTask(demoSystem, "imgs", imgs, onPresImagesSaved, ImageFileSavingTask.SIZE.NORMAL);
					pres.execute();
				}else{
					ImageFileSavingTask smalls = new ImageFileSavingTask(demoSystem, "imgs", imgs, onSmallImagesSaved, ImageFileSavingTask.SIZE.SMALL);
					smalls.execute();
				}
			}else{
				onApkDatasLoadedListener.onFailed();
			}
		}

		private ImageFileSavingTask.OnImageFilesSaved onPresImagesSaved = new ImageFileSavingTask.OnImageFilesSaved() {
			@Override
			public void onProgress(int current, int total) {

			}

			@Override
			public void onImagesSaved() {
				// The demo config is written and the temporary folder removed before success is
				// reported.
				DemoConfigManager.addDemoConfigIntoFile(demoSystem);
				File tempFolderFile = new File(tempFolder);
				FileUtils.removeFolderAndContent(tempFolderFile.getPath());
				onApkDatasLoadedListener.onSuccess(demoSystem);
			}
		};

		private ImageFileSavingTask.OnImageFilesSaved onLargeImagesSaved = new ImageFileSavingTask.OnImageFilesSaved() {
			@Override
			public void onProgress(int current, int total) {

			}

			@Override
			public void onImagesSaved() {
				// Last step of the non-presentation chain: it only deletes the temporary folder
				// and reports nothing to the listener.
				File tempFolderFile = new File(tempFolder);
				FileUtils.removeFolderAndContent(tempFolderFile.getPath());
			}
		};

		private ImageFileSavingTask.OnImageFilesSaved onSmallImagesSaved = new ImageFileSavingTask.OnImageFilesSaved() {
			@Override
			public void onProgress(int current, int total) {
				onApkDatasLoadedListener.onProgress(current, total);
			}

			@Override
			public void onImagesSaved() {
				File assetsFolderFiles = new File(tempFolder);
				File[] imgs = assetsFolderFiles.listFiles();

				// Success is reported as soon as the small images exist, before the normal-size
				// copies below are saved from the same temporary files.
				onApkDatasLoadedListener.onSuccess(demoSystem);
				ImageFileSavingTask large = new ImageFileSavingTask(demoSystem, "imgs", imgs, onLargeImagesSaved, ImageFileSavingTask.SIZE.NORMAL);
				large.execute();
			}
		};
	}


}
