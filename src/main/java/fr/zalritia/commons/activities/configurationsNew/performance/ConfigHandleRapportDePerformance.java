/*
 * Builds a performance-report window: init registers six report modules, each with a checkbox and
 * optional positive-integer parameters, and the maintenance button validates them into
 * rapportPerformanceList. show then opens a non-cancelable dialog, and launchRapport runs the
 * chosen reports one after another, each onFinish callback starting the next through the shared
 * index. Reports stream text into views appended to the dialog container and CSV text into
 * rapportCsvHashMap keyed by report title. Saving writes both as .txt and .csv files under the
 * Performances folder, and the email button sends those files.
 */
package fr.zalritia.commons.activities.configurationsNew.performance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance.RapportCreateArticle;
import fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance.RapportCreateCategorie;
import fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance.RapportCreateClient;
import fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance.RapportCreateVente;
import fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance.RapportInfoDevice;
import fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance.RapportPerformance;
import fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance.RapportSelectDatabase;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.communication.ToastPopup;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConfigHandleRapportDePerformance extends ConfigurationWindow {
	/**
	 * Position in rapportPerformanceList of the report currently running; reset by initRapport and
	 * advanced in onFinish.
	 */
	private Integer index = 0;
	private View mainLayout;
	/**
	 * Set in show to the dialog's maintenance button, which stays invisible until the last report
	 * finishes; init uses a local variable of the same name for the window's own button.
	 */
	private View button_maintenance;
	private LinearLayout container;
	private String headerTitle;
	private LinearLayout container_module;
	private List<ModuleRapport> moduleRapportList = new ArrayList<>();
	/**
	 * CSV text collected per report title during a run; saveRapport reads it and falls back to an
	 * empty CSV for titles with no entry.
	 */
	private HashMap<String, String> rapportCsvHashMap = new HashMap<>();
	private List<RapportPerformance> rapportPerformanceList = new ArrayList<>();

	public ConfigHandleRapportDePerformance(Activity activity, ConfigurationWindowManager manager, int nbColumn) {
		super(activity, R.string.rapport_performance, manager, nbColumn);
	}

	@Override
	public View getView() {
		mainLayout = activity.getLayoutInflater().inflate(R.layout.layout_rapport_performance_configurations, null, false);
		init();
		return mainLayout;
	}

	private void init() {
		container_module = mainLayout.findViewById(R.id.container_module);
		TextView button_maintenance = mainLayout.findViewById(R.id.button_maintenance);
		addModule(new RapportInfoDevice(activity), activity.getString(R.string.information_device));
		addModule(new RapportCreateCategorie(activity), activity.getString(R.string.creation_categ)
			, activity.getString(R.string.nb_categ_a_creer)
			, activity.getString(R.string.nb_niveaux));
		addModule(new RapportCreateArticle(activity), activity.getString(R.string.creation_articles)
			, activity.getString(R.string.nb_articles_a_creer));
		addModule(new RapportCreateClient(activity), activity.getString(R.string.creation_clients)
			, activity.getString(R.string.nb_clients_a_creer));
		addModule(new RapportCreateVente(activity), activity.getString(R.string.creation_ventes)
			, activity.getString(R.string.nb_ventes_a_creer));
		addModule(new RapportSelectDatabase(activity), activity.getString(R.string.recup_element_bdd));

		button_maintenance.setOnClickListener(view -> {
			initRapport();
		});
	}

	/**
	 * Each paramTab label yields one EditText kept in the same order, so the parameter array a
	 * report receives follows the label order, e.g. categories get [count, levels].
	 */
	private void addModule(RapportPerformance rapportPerformance, String title, String... paramTab) {
		View viewItem = activity.getLayoutInflater().inflate(R.layout.layout_test_performance_device_maintenance_module, null, false);
		CustomCheckbox checkbox = viewItem.findViewById(R.id.checkbox);
		// Tapping anywhere in the checkbox container toggles the box.
		viewItem.findViewById(R.id.container_checkbox).setOnClickListener(view1 -> {
			checkbox.setChecked(!checkbox.isChecked());
		});
		((TextView)viewItem.findViewById(R.id.title)).setText(title);
		LinearLayout container_param = viewItem.findViewById(R.id.container_param);
		final List<EditText> editTextList = new ArrayList<>();
		for (String param : paramTab) {
			View viewParam = activity.getLayoutInflater().inflate(R.layout.layout_test_performance_device_maintenance_module_param, null, false);
			((TextView)viewParam.findViewById(R.id.titleParam)).setText(param);
			editTextList.add(viewParam.findViewById(R.id.editParam));
			container_param.addView(viewParam);
		}
		ModuleRapport moduleRapport = new ModuleRapport(rapportPerformance, checkbox, editTextList);
		moduleRapportList.add(moduleRapport);
		container_module.addView(viewItem);
	}

	private void initRapport() {
		// A fresh map and list are made per run; onFinish compares its captured list with the
		// current one, so callbacks from an earlier run stop chaining once a new run replaces the
		// list.
		index = 0;
		rapportCsvHashMap = new HashMap<>();
		rapportPerformanceList = new ArrayList<>();
		for (int i = 0; i < moduleRapportList.size(); i++) {
			ModuleRapport moduleRapport = moduleRapportList.get(i);
			if (moduleRapport.getCheckBox().isChecked()) {
				List<Integer> param = new ArrayList<>();
				List<EditText> editTextList = moduleRapport.getEditTextList();
				if (editTextList.size() != 0) {
					for (EditText editText : editTextList) {
						// A parameter is accepted only if it is non-blank and GetterUtil.getInt
						// with default 0 gives more than 0, so "0" or "-3" are rejected; the first
						// rejection shows a toast and returns, aborting the whole run without
						// opening the dialog.
						if (!StringUtils.isBlank(editText.getText().toString()) && GetterUtil.getInt(editText.getText().toString(), 0) > 0) {
							param.add(GetterUtil.getInt(editText.getText().toString()));
						} else {
							ToastPopup toastPopup = new ToastPopup(activity, activity.getString(R.string.entrer_qte_positive));
							toastPopup.setTextSize(ToastPopup.TEXT_SIZE.SMALL);
							toastPopup.show();
							return;
						}
					}
				}
				// Modules without parameter fields get an empty array; the result of setParam is
				// what gets queued, e.g. a checked category module with 10 and 3 entered runs with
				// [10, 3].
				rapportPerformanceList.add(moduleRapport.getRapportPerformance().setParam(param.toArray()));
			}
		}

		// No checked module means nothing to run, so a toast asks for a selection instead.
		if(rapportPerformanceList.size() > 0){
			show();
		} else {
			ToastPopup toastPopup = new ToastPopup(activity, activity.getString(R.string.selectionner_un_module));
			toastPopup.setTextSize(ToastPopup.TEXT_SIZE.SMALL);
			toastPopup.show();
		}
	}

	private void show() {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		View customDialogView = layoutInflater.inflate(R.layout.popup_rapport_performance_maintenance, null, false);
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setView(customDialogView, 0, 0, 0, 0);
		alertDialog.setCancelable(false);

		container = customDialogView.findViewById(R.id.rapport_container);
		button_maintenance = customDialogView.findViewById(R.id.button_maintenance);
		TextView button_save = customDialogView.findViewById(R.id.button_save);
		TextView button_send_email = customDialogView.findViewById(R.id.button_send_email);
		TextView header = customDialogView.findViewById(R.id.header);
		// The header embeds the current date and time and also serves as the base of the saved
		// file names.
		headerTitle = activity.getString(R.string.rapport_perf_du_, LMBDateDisplay.getDisplayableDateAndTime(new Date()));
		header.setText(headerTitle);

		button_maintenance.setVisibility(View.INVISIBLE);

		button_save.setOnClickListener(view -> {
			alertDialog.dismiss();
			saveRapport();
		});

		button_send_email.setOnClickListener(view -> {
			alertDialog.dismiss();
			// The files are saved first so the email can attach the paths that saveRapport
			// returns.
			List<File> files = saveRapport();
			sendByEmail(files);
		});

		// The dialog is shown before the first report starts; launchRapport appends that report's
		// views to container.
		alertDialog.show();
		launchRapport();
	}

	private List<File> saveRapport() {
		StringBuilder builderTXT = new StringBuilder();
		builderTXT.append(headerTitle).append("\n");
		// Every container child is a TextView added by launchRapport (title, body and progression
		// per report), so each contributes its current text followed by a blank line.
		for (int i = 0; i < container.getChildCount(); i++) {
			builderTXT.append(((TextView) container.getChildAt(i)).getText().toString()).append("\n\n");
		}
		StringBuilder builderCSV = new StringBuilder();
		// Iterates all registered modules in registration order, not only the checked ones, so the
		// CSV has one block per module, using getCsvVide where no CSV was collected under that
		// title.
		for (ModuleRapport rapport : moduleRapportList) {
			String key = rapport.getRapportPerformance().getTitle();
			if(rapportCsvHashMap.containsKey(key)){
				builderCSV.append(rapportCsvHashMap.get(key)).append("\n");
			}
			else{
				builderCSV.append(rapport.getRapportPerformance().getCsvVide()).append("\n");
			}
		}
		// Spaces become underscores, colons are dropped and slashes become dashes to form a file
		// name, e.g. "x y/z 1:2" becomes "x_y-z_12".
		String fileName = headerTitle.replace(" ", "_").replace(":", "").replace("/", "-");
		FileUtils.putContent(fileName.concat(".txt"), builderTXT.toString(), AppFileStorage.getAppExternalFolderPath().concat("/Performances"), false);
		FileUtils.putContent(fileName.concat(".csv"), builderCSV.toString(), AppFileStorage.getAppExternalFolderPath().concat("/Performances"), false);
		// The returned Files point at the same folder and names just written.
		return Arrays.asList(new File(AppFileStorage.getAppExternalFolderPath().concat("/Performances/").concat(fileName.concat(".txt"))),
				new File(AppFileStorage.getAppExternalFolderPath().concat("/Performances/").concat(fileName.concat(".csv"))));
	}

	private void sendByEmail(List<File> files){
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("vnd.android.cursor.dir/email");
		// The active profile's email address is the only recipient.
		String[] to = {ProfileHolder.getActive().getEmail()};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
		ArrayList<Uri> uriList = new ArrayList<>();
		for (File file : files) {
			uriList.add(Uri.fromFile(file));
		}
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.rapport_performance));
		activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.send_email_title)));
	}

	private void launchRapport() {
		RapportPerformance rapportPerformance = rapportPerformanceList.get(index);
		// Captured so onFinish can tell whether initRapport has since replaced the list.
		final List<RapportPerformance> runList = rapportPerformanceList;
		final String key = rapportPerformance.getTitle();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.setMargins(10, 10, 10, 10);

		final TextView title = new TypefaceTextView(activity, null);
		title.setLayoutParams(params);
		title.setTypeface(title.getTypeface(), Typeface.BOLD);
		title.setTextColor(activity.getResources().getColor(R.color.noir));
		title.setText(key);

		final TextView body = new TypefaceTextView(activity, null);
		params.setMargins(10, 10, 10, 0);
		body.setLayoutParams(params);
		body.setTextColor(activity.getResources().getColor(R.color.noir));

		final TextView progression = new TypefaceTextView(activity, null);
		progression.setTextColor(activity.getResources().getColor(R.color.noir));
		progression.setText("0.0%");


		// View updates are posted with runOnUiThread so the callbacks may arrive on any thread;
		// the CSV callbacks only update the map.
		rapportPerformance.setOnRapportChangeListener(new RapportPerformance.OnRapportChangeListener() {

			@Override
			public void onChange(String text) {
				activity.runOnUiThread(() -> {
					body.setText(text);
				});
			}

			@Override
			public void onChangeCsv(String text) {
				// Replaces the CSV collected so far under this report's title.
				rapportCsvHashMap.remove(key);
				rapportCsvHashMap.put(key, text);
			}

			@Override
			public void onAddLine(String text) {
				activity.runOnUiThread(() -> {
					body.setText(body.getText().toString().concat(text));
				});
			}

			@Override
			public void onAddLineCsv(String text) {
				String csv;
				// Appends to this title's CSV, starting from the text itself when nothing was
				// stored yet.
				if(rapportCsvHashMap.containsKey(key)){
					csv = rapportCsvHashMap.get(key).concat(text);
				}
				else{
					csv = text;
				}
				rapportCsvHashMap.remove(key);
				rapportCsvHashMap.put(key, csv);
			}

			@Override
			public void onMajProgression(float currentProgress) {
				activity.runOnUiThread(() -> {
					// currentProgress is a fraction shown as a percentage rounded to two decimals,
					// e.g. 0.123456 becomes 12.35%.
					double pourcentage = Math.round(currentProgress * 100f * 100d) / 100d;
					progression.setText(pourcentage + "%");
				});
			}

			@Override
			public void onFinish() {
				activity.runOnUiThread(() -> {
					// A callback from a run whose list has been replaced returns without touching
					// index.
					if (runList != rapportPerformanceList) {
						return;
					}
					// Chains the next report; after the last one, the dialog's maintenance button
					// is made visible.
					index++;
					if (index < rapportPerformanceList.size()) {
						launchRapport();
					} else {
						button_maintenance.setVisibility(View.VISIBLE);
					}
				});
			}
		});

		container.addView(title);
		container.addView(body);
		container.addView(progression);

		// The views are added before start, so the callbacks already have title, body and
		// progression placed in the dialog.
		rapportPerformance.start();
	}

	/**
	 * Ties a report to its checkbox and its parameter fields so initRapport can read the user's
	 * choices.
	 */
	private class ModuleRapport {

		private RapportPerformance rapportPerformance;
		private CustomCheckbox checkBox;
		private List<EditText> editTextList;

		ModuleRapport(RapportPerformance rapportPerformance, CustomCheckbox checkBox, List<EditText> editTextList){
			this.rapportPerformance = rapportPerformance;
			this.checkBox = checkBox;
			this.editTextList = editTextList;
		}

		RapportPerformance getRapportPerformance() {
			return rapportPerformance;
		}

		CustomCheckbox getCheckBox() {
			return checkBox;
		}

		List<EditText> getEditTextList() {
			return editTextList;
		}
	}
}
