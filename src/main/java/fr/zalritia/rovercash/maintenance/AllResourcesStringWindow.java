/*
 * Maintenance window that logs string resources sharing the same text. getView inflates an empty
 * layout and starts a background task. That task resolves each commons R.string field, groups
 * field names by the resolved text, and logs every group of two or more names together with the
 * shared value. The core field count is logged, but those fields are not scanned. All output goes
 * to the log.
 */
package fr.zalritia.rovercash.maintenance;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;

import fr.zalritia.commons.maintenance.TestWindow;
import fr.zalritia.core.LMBLog;
import fr.zalritia.rovercash.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AllResourcesStringWindow extends TestWindow {

	private static final String TAG = "AllResourceStrings";

	private Field[] commonsFields, coreFields;
	private View layout;

	AllResourcesStringWindow(Activity activity) {
		super(activity);
	}

	@Override
	public View getView() {
		layout = activity.getLayoutInflater().inflate(R.layout.empty_layout, null, false);
		doItBitch(activity);
		return layout;
	}

	private void doItBitch(final Activity activity) {
		// Declared fields of the generated R.string class, each holding a resource id.
		commonsFields = fr.zalritia.commons.R.string.class.getDeclaredFields();
		coreFields = fr.zalritia.core.R.string.class.getDeclaredFields();
		LMBLog.e(TAG, "Core : " + coreFields.length);
		LMBLog.e(TAG, "Commons : " + commonsFields.length);

		new AsyncTask() {


			@Override
			protected Object doInBackground(Object[] params) {

				List<Pair<String, String>> resources = new ArrayList<>();
				for(int i = 0; i < commonsFields.length; i++){
					Field field = commonsFields[i];
					String name = field.getName();
					int resId = 0;
					try {
						// On failure, resId stays 0 and the lookup below then logs the name with a
						// null result.
						resId = field.getInt(null);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}

					String result = getResult(resId);

					if(result == null){
						LMBLog.e(TAG, name + " " + resId + " " + result );

					} else {
						// Converted to Pair Lib, Value
						resources.add(new Pair<String, String>(name, result));
					}
				}

				// Maps each resolved text to every field name that produced it.
				HashMap<String, List<String>> map = new HashMap<String, List<String>>();   //Trouver les ressources qui ont la même valeur

				for(int i = 0; i < resources.size(); i++){
					Pair<String, String> result = resources.get(i);
					if(!map.containsKey(result.second))
						map.put(result.second, new ArrayList<String>());
					map.get(result.second).add(result.first);

				}

				for(Map.Entry entry : map.entrySet()){
					List<String> mapResult = (List<String>) entry.getValue();
					// Only texts shared by two or more names are logged, for example "(2) [a],[b]
					// >>> text".
					if(mapResult.size() >= 2) {
						String libsResult = StringUtils.join(mapResult, "],[");
						LMBLog.e(TAG, "(" + mapResult.size() +  ") [" + libsResult + "] >>> " + (String)entry.getKey());
					}
				}


				return null;
			}

			private String getResult(int resId) {
				// Tries 0 to 9 format arguments, each written as its own index in brackets, so a
				// placeholder shows which argument it took. A string that fails with all ten
				// counts gives null.
				for(int i = 0; i < 10; i++){
					try {
						String[] args = new String[i];
						for(int arg = 0; arg < i; arg++){
							args[arg] = "[" + arg + "]";
						}
						return activity.getResources().getString(resId, (Object[])args);
					} catch (Exception e) { }
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
			}
		}.execute();
	}
}
