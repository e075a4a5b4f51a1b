/*
 * Fetches the list of available cloud demos. download sends the app flavor, version, country and
 * language to the demo service, saves the reply as demo_list.json in the demo config directory,
 * parses it into DemoCloud objects and passes them to the listener. onPreExecute is called before
 * the request starts. After that, a failed download leads to onFail and a successful one to
 * onSuccess with the parsed list.
 */
package fr.zalritia.core.demoManager;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RCCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.internet.utils.DataDownloader;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoCloudLoader {

	private static final String URL_DEMOS = "https://demos-center-preprod.example/rovercash/android/demos.php";

	private static final String DEMO_LIST_FILE_NAME = "demo_list.json";

	/**
	 * Computed once when the class loads, from the config directory path at that moment.
	 */
	private static final String DEMO_LIST_FILE = DemoConfigManager.getConfigDirectoryPath()+DEMO_LIST_FILE_NAME;

	private OnDemoListDownloaded demoListDownloaded;

	public DemoCloudLoader(OnDemoListDownloaded demoListDownloaded){
		this.demoListDownloaded = demoListDownloaded;
	}

	public void download(){
		String flavor = RCCore.flavor;
		String versionName = CommonsCore.getRoverCashVersion();
		if(versionName.contains("#")){
			// Drops everything from the first '#', so "4.2.0#17" becomes "4.2.0".
			versionName = versionName.substring(0, versionName.indexOf("#"));
		}
		// String.valueOf(Object) turns a null value into the text "null".
		String country = String.valueOf(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY));
		String lang = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CURRENT_LANGUAGE_ISO);
		demoListDownloaded.onPreExecute();
		Log_Dev.demos.i(getClass(), "download", "Debut du téléchargement des demos");
		// The four query values follow the listener as name=value strings.
		new DataDownloader(URL_DEMOS, DEMO_LIST_FILE, new DataDownloader.DownloaderListener() {
			@Override
			public void onFailed() {
				Log_Dev.demos.i(DemoCloudLoader.this.getClass(), "onFailed", "Echec");
				demoListDownloaded.onFail();
			}

			@Override
			public void onSuccess(File file) {
				Log_Dev.demos.i(DemoCloudLoader.this.getClass(), "onSuccess", "Succès");
				loadDemoCloudFromFile(file);
			}
		}, "flavor="+flavor, "versionName="+versionName, "country="+country, "lang="+lang).execute();
	}

	private void loadFromJSONArray(JSONArray jsonArray){
		List<DemoCloud> demoClouds = new ArrayList<>();
		for(int i = 0; i < jsonArray.length(); i++){
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				DemoCloud demoCloud = DemoCloud.fromJson(jsonObject);
				demoClouds.add(demoCloud);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Called even when the array is empty, so the listener gets an empty list rather than
		// onFail.
		demoListDownloaded.onSuccess(demoClouds);
	}

	private void loadDemoCloudFromFile(File file){
		JSONArray jsonArray = getArrayFromJsonFile(file);
		loadFromJSONArray(jsonArray);
	}

	private static JSONArray getArrayFromJsonFile(File file){
		try {

			FileInputStream fis = new FileInputStream(file);
			//init array with the stream's available size
			byte[] bytesArray = new byte[fis.available()];

			//read file into bytes[]
			fis.read(bytesArray);
			fis.close();

			// The bytes are decoded with the platform's default charset.
			String json = new String(bytesArray);
			return GetterUtil.getJsonArray(json);
		} catch (IOException e) {
			// A read error gives an empty array, which leads to onSuccess with no demos.
			return new JSONArray();
		}
	}

	public interface OnDemoListDownloaded{
		void onSuccess(List<DemoCloud> demoClouds);
		void onFail();
		void onPreExecute();
	}


}
