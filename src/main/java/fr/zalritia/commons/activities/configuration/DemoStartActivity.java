/*
 * Shows a grid of demo setups for the current locale and lets the user fetch, prepare and start
 * one. On creation it either reads stored DemoSystem entries or, when none exist, loads each
 * default demo through DemoApkLoader and counts the callbacks in cpt and max. After that it asks
 * DemoCloudLoader for the downloadable list. Both paths feed the shared demos list that
 * DemoVignetteAdapter renders. Tapping a tile that is not ready starts a background task that
 * downloads and prepares the demo; launchDemoSystem then opens the demo profile, resets the
 * variable mapping and opens Panier. The isLoadingDemo flag is set when a task starts and cleared
 * when it ends or fails; while set, it blocks a second load and the back-press restart.
 */
package fr.zalritia.commons.activities.configuration;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.demoManager.DemoAbstract;
import fr.zalritia.core.demoManager.DemoApkLoader;
import fr.zalritia.core.demoManager.DemoCloud;
import fr.zalritia.core.demoManager.DemoCloudLoader;
import fr.zalritia.core.demoManager.DemoDatasDownloader;
import fr.zalritia.core.demoManager.DemoSystem;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DemoStartActivity extends RCActivity {

    /**
     * Items shown by the grid, mixing DemoSystem and DemoCloud entries. After initDemos it is only
     * appended to, through addDemo and addDemos, which skip entries whose ref is already present.
     */
    private List<DemoAbstract> demos;
    /**
     * Demos bundled as defaults. Its size is both the number of APK loads to wait for and the
     * threshold that finishedDownloading compares against.
     */
    private List<DemoSystem> defaultDemos;
    /**
     * Shared by list loading, the DemoSystem task and the profile launch. Each step replaces it,
     * so this field holds whichever HUD was shown last.
     */
    private LMBSVProgressHUD progressHUD;
    private DemoVignetteAdapter demoAdapter;
    /**
     * cpt counts finished default APK loads and max is how many were started; decreamentAndTest
     * compares them.
     */
    private int cpt, max;
    /**
     * True from the start of a load task until its listener reports success or failure. It is
     * checked before another load starts and on back press.
     */
    private boolean isLoadingDemo = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets get the landscape layout and phones the portrait one, so both layouts must
        // contain every id looked up in this class.
        if(CommonsCore.isTabMode()){
            setContentView(R.layout.demo_start_activity);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else {
            setContentView(R.layout.phone_demo_start_activity);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        findViewById(R.id.layout_compte_entreprise_retour).setOnClickListener(v -> onBackPressed());

        demos = new ArrayList<>();
        defaultDemos = RCCommons.getDefaultDemos(this);

        // The adapter is attached before initDemos runs, so every later notifyDataSetChanged
        // refreshes the grid.
        demoAdapter = new DemoVignetteAdapter();
        GridView gridView = findViewById(R.id.grid_view_demo);
        gridView.setAdapter(demoAdapter);

        initDemos();
    }


    /**
     * With no stored DemoSystem entries, the default APKs are loaded first, and that chain ends in
     * the cloud fetch. Otherwise, stored entries whose locale equals the current demo locale
     * string are kept and the cloud list is fetched directly.
     */
    private void initDemos(){
        List<DemoSystem> demo = DemoSystem.getAllDemoSystem();
        if(demo.isEmpty()){
            downloadAllDemosApk();
        } else {
            demos = new ArrayList<>();

            for (DemoSystem d : demo) {
                if (d.getLocale().equals(RoverCashLanguage.getCurrentLocaleForDemo().toString()))
                    demos.add(d);
            }

            downloadAllDemosCloud();
        }
    }

    /**
     * Called only when no network is available. The notice appears when the list holds no more
     * entries than the defaults: with 2 defaults, 2 demos shows it and 3 demos hides it.
     */
    private void finishedDownloading() {
        if (progressHUD != null) {
            progressHUD.dismiss();
        }
        if (demos.size() <= defaultDemos.size()) {
            findViewById(R.id.demo_start_activity_txt_no_connection).setVisibility(View.VISIBLE);
        }
        demoAdapter.notifyDataSetChanged();
    }

    /**
     * Compares refs with String.matches, so the loaded demo's ref is read as a regular expression
     * that must match the whole of da's ref. Plain alphanumeric refs behave as equality: "shop1"
     * matches only "shop1".
     */
    private boolean demoIsAlreadyLoaded(DemoAbstract da){
        for(DemoAbstract d : demos){
            if(da.getRef().matches(d.getRef())){
                return true;
            }
        }
        return false;
    }

    /**
     * Used for default APK results. Besides the duplicate check, it drops demos whose locale
     * differs from the current demo locale, and it refreshes the grid after each added item.
     */
    private void addDemo(DemoAbstract da){
        if(!demoIsAlreadyLoaded(da) && da.getLocale().equals(RoverCashLanguage.getCurrentLocaleForDemo().toString())) {
            demos.add(da);
            demoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used for the cloud list, where only the ref duplicate check applies. The grid is refreshed
     * once after the loop, even when nothing was added.
     */
    private void addDemos(List<? extends DemoAbstract> das){
        for(DemoAbstract da : das){
            if(!demoIsAlreadyLoaded(da))
                demos.add(da);
        }
        demoAdapter.notifyDataSetChanged();
    }

    private void downloadAllDemosApk() {
        // With no default demos there is nothing to count, so the cloud list is fetched at once.
        if (defaultDemos.size() > 0) {
            progressHUD = new LMBSVProgressHUD(DemoStartActivity.this, getActivity().getResources().getString(R.string.demo_activity_loading_apk), true);
            progressHUD.showInView();

            // The counter is reset before any loader starts, because each loader's callback
            // advances it.
            this.max = defaultDemos.size();
            this.cpt = 0;

            // One listener serves every loader. A failure passes null, so it still counts toward
            // max, and per-file progress is ignored.
            DemoApkLoader.OnApkDatasLoadedListener listener = new DemoApkLoader.OnApkDatasLoadedListener() {
                @Override
                public void onFailed() {
                    decreamentAndTest(null);
                }

                @Override
                public void onProgress(int i, int finalTotal) {
                }

                @Override
                public void onSuccess(DemoSystem demoApk) {
                    decreamentAndTest(demoApk);
                }
            };

            // Each default demo gets its own loader sharing the same listener; decreamentAndTest
            // acts only after all of them have reported.
            for (DemoSystem demoSystem : defaultDemos) {
                DemoApkLoader loader = new DemoApkLoader(getApplicationContext(), demoSystem, DemoApkLoader.LOADING_MODE.PRESENTATION_LOADING, listener);
                loader.load(true);
            }
        } else {
            downloadAllDemosCloud();
        }
    }

    private void downloadAllDemosCloud() {
        // Without network the cloud step is skipped, and finishedDownloading shows whatever was
        // loaded so far.
        if (CommonsCore.isNetworkAvailable(getActivity())) {
            DemoCloudLoader downloader = new DemoCloudLoader(new DemoCloudLoader.OnDemoListDownloaded() {
                @Override
                public void onPreExecute() {
                    // Any HUD left by the APK step is dismissed before the download HUD replaces
                    // it.
                    if (progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    progressHUD = new LMBSVProgressHUD(DemoStartActivity.this);
                    progressHUD.showInView();
                    progressHUD.setMessage(getActivity().getResources().getString(R.string.demo_activity_downloading));
                }

                @Override
                public void onFail() {
                    // On failure the error toast is shown and the grid is refreshed with whatever
                    // was already collected.
                    progressHUD.dismiss();
                    showError();
                    demoAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(List<DemoCloud> clouds) {
                    progressHUD.dismiss();
                    addDemos(clouds);
                    demoAdapter.notifyDataSetChanged();
                }
            });
            downloader.download();
        } else {
            finishedDownloading();
        }
    }

    /**
     * Ignored while another load runs. The task starts only after storage read and write
     * permissions are granted; a refusal leaves the screen unchanged.
     */
    private void loadAndLaunchDemoSystem(final DemoSystem demoSystem) {
        if (isLoadingDemo) {
            return;
        }
        AndroidUtils.requestPermissions(getApplicationContext(), new ActivityRequestPermissions.OnPermissionsResult() {
            @Override
            public void onPermissionsGranted() {
                LoadAndLaunchDemoSystemTask loadAndLaunchDemoSystemTask = new LoadAndLaunchDemoSystemTask(demoSystem);
                loadAndLaunchDemoSystemTask.execute();
            }

            @Override
            public void onPermissionsRefused() {
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Same guard and permission step as loadAndLaunchDemoSystem, but this task downloads the cloud
     * demo before the DemoSystem path takes over.
     */
    private void loadAndLaunchDemoCloud(final DemoCloud demoCloud) {
        if (isLoadingDemo) {
            return;
        }
        AndroidUtils.requestPermissions(getApplicationContext(), new ActivityRequestPermissions.OnPermissionsResult() {
            @Override
            public void onPermissionsGranted() {
                LoadAndLaunchDemoCloudTask loadAndLaunchDemoCloudTask = new LoadAndLaunchDemoCloudTask(demoCloud);
                loadAndLaunchDemoCloudTask.execute();
            }

            @Override
            public void onPermissionsRefused() {
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // Counts each finished default demo load; the cloud list is fetched once all are done.
    private void decreamentAndTest(DemoSystem demoSystem) {
        // A null argument stands for a failed load, which still counts but adds nothing.
        if (demoSystem != null) {
            addDemo(demoSystem);
        }
        cpt++;
        // With max 3, the first two reports show "1 / 3" and "2 / 3"; the third makes cpt 3 and
        // starts the cloud fetch instead of updating the HUD.
        if (cpt >= max) {
            downloadAllDemosCloud();
        } else {
            progressHUD.setMessage(cpt + " / " + max);
        }
    }

    /**
     * Clears any current document and, when Legislation is active, passes the demo to it.
     * RoverCashProfile then switches to the demo profile, and its listener drives the HUD and, on
     * success, leaves this screen.
     */
    private void launchDemoSystem(final Context context, final DemoSystem demo) {

        if (DocHolder.getInstance() != null) {
            DocHolder.getInstance().clearCurrentDoc();
        }

        if(Legislation.isActive()) {
					Legislation.getInstance().enregistrerJetModeDemo(demo);
        }

        RoverCashProfile.launchDemoProfile(getActivity(), demo, new ProfileHolder.ProfileLoaderListener() {
            @Override
            public void onPreExecute() {
                progressHUD = new LMBSVProgressHUD(DemoStartActivity.this, "", true);
                progressHUD.showInView();
            }

            @Override
            public void onUpdateStarting() {

            }

            @Override
            public void onDatabaseOpeningFailed(int nbTries) {
                // nbTries is formatted into the retry message shown on the HUD.
                progressHUD.setMessage(getString(R.string.lancement_appli_echoue_reste_x_tentative, nbTries));
            }

            @Override
            public void onFatalOpeningFail() {
                // After a fatal open, a popup appears that cannot be cancelled; confirming it
                // restarts the app.
                progressHUD.dismiss();
                MessagePopupNice popup = new MessagePopupNice(context.getResources().getString(R.string.database_error),
                        getActivity().getResources().getString(R.string.warning));
                popup.setOnValidateListener(new Runnable() {
                    @Override
                    public void run() {
                        CommonsCore.restartApp(DemoStartActivity.this);
                    }
                });
                popup.setCancellable(false);
                popup.show(DemoStartActivity.this);
            }

            @Override
            public void achivementPercent(int i) {

            }

            @Override
            public void onSucced() {
                // The mapping is cleared before the demo's variables are set, so values from the
                // previous profile do not stay mixed in.
                MappingManager.getInstance().clearMap();
                MappingManager.setValues(demo.getRCVariables());
                startActivity();
            }

            @Override
            public void message(String s) {
                progressHUD.setMessage(s);
            }

        });

    }

    private void showError() {
        Toast.makeText(this, getActivity().getResources().getString(R.string.demo_activity_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Opens Panier with the full closing flags from CommonsCore, then finishes this screen.
     */
    private void startActivity() {
        Panier.open(this, CommonsCore.getFullClosingFlags());
        finish();
    }

    @Override
    protected boolean executeOnBackPressed() {
        // While a load runs nothing happens here and false is returned. Otherwise an active demo
        // profile is unselected and the app restarted, which returns true.
        if (!isLoadingDemo) {
            RoverCashProfile activeProfile = ProfileHolder.getInstance().getActiveProfile();
            if (activeProfile != null && activeProfile.isDemo()) {
                ProfileHolder.getInstance().unselectActiveProfile();
                CommonsCore.restartApp(this);
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean vendeurHasToBeLogged() {
        return false;
    }

    private class DemoVignetteAdapter extends BaseAdapter {

        // Each position's view is built once and then reused as is.
        private HashMap<Integer, View> viewByID = new HashMap<>();

        @Override
        public int getCount() {
            return demos.size();
        }

        @Override
        public Object getItem(int position) {
            return demos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is not used; each view comes from viewByID, or is built here and then stored
         * there under its position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (viewByID.containsKey(position)) {
                return viewByID.get(position);
            }

            View root;

            if (CommonsCore.isTabMode()) {
                root = getLayoutInflater().inflate(R.layout.start_demo_vignette, null, false);
            } else {
                root = getLayoutInflater().inflate(R.layout.start_demo_vignette_phone, null, false);
            }
            final DemoAbstract da = demos.get(position);

            ((TextView) (root.findViewById(R.id.demo_name))).setText(da.getLib(DemoStartActivity.this));
            ImageView icon = root.findViewById(R.id.demo_activity_vignette_drawable);
            // The icon is tinted with the color resource that RCCommons.getColor selects.
            icon.setColorFilter(CommonsCore.getResourceColor(getApplicationContext(), RCCommons.getColor()));
            Bitmap iconBitmap = da.getIconPresentationBitmap();
            // A bitmap held by the demo is used first. A DemoCloud without one has
            // DemoCloud.setIconBitmap fill the view, while a DemoSystem without one keeps the
            // layout's image.
            if (iconBitmap != null) {
                icon.setImageBitmap(iconBitmap);
            } else if (da instanceof DemoCloud) {
                DemoCloud.setIconBitmap((DemoCloud) da, icon);
            }

            ImageView photo = root.findViewById(R.id.demo_photo);
            Bitmap photoBitmap = da.getImgPresentationBitmap();
            if (photoBitmap != null) {
                photo.setImageBitmap(photoBitmap);
            } else if (da instanceof DemoCloud) {
                DemoCloud.setImageBitmap((DemoCloud) da, photo);
            }

            // Ready demos show the start block and hide the download block. Demos that are not
            // ready do the reverse and wire the download button to OnClickDownloadDemo.
            if (da instanceof DemoSystem) {
                if (da.isReady()) {

                    root.findViewById(R.id.vignette_demo_ready).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.vignette_demo_to_download).setVisibility(View.GONE);
                    root.findViewById(R.id.vignette_demo_start).setOnClickListener((v) -> launchDemoSystem(getActivity(), (DemoSystem) da));

                } else {

                    root.findViewById(R.id.vignette_demo_ready).setVisibility(View.GONE);
                    root.findViewById(R.id.vignette_demo_to_download).setVisibility(View.VISIBLE);

                    root.findViewById(R.id.vignette_demo_download).setBackgroundResource(RCCommons.getArrondiRounded(DemoStartActivity.this));
                    root.findViewById(R.id.vignette_demo_download).setOnClickListener(new OnClickDownloadDemo(da));
                    ((Button)root.findViewById(R.id.vignette_demo_download)).setText(getActivity().getResources().getString(R.string.demo_activity_load));
                }
            } else if (da instanceof DemoCloud) {
                if (da.isReady()) {

                    root.findViewById(R.id.vignette_demo_ready).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.vignette_demo_to_download).setVisibility(View.GONE);
                    // A ready DemoCloud starts through the DemoSystem it holds, which onTaskEnded
                    // sets on it after a download.
                    root.findViewById(R.id.vignette_demo_start).setOnClickListener((v) -> launchDemoSystem(getActivity(), ((DemoCloud) da).getDemoSystem()));

                } else {

                    root.findViewById(R.id.vignette_demo_ready).setVisibility(View.GONE);
                    root.findViewById(R.id.vignette_demo_to_download).setVisibility(View.VISIBLE);

                    root.findViewById(R.id.vignette_demo_download).setBackgroundResource(RCCommons.getArrondiRounded(DemoStartActivity.this));
                    // Unlike the DemoSystem branch, this leaves the button text as the layout
                    // defines it.
                    root.findViewById(R.id.vignette_demo_download).setOnClickListener(new OnClickDownloadDemo(da));
                }
            }

            // Both buttons are tagged through Appium.setId with the demo's label, even though only
            // one block is visible.
            Appium.setId(root.findViewById(R.id.vignette_demo_start), Appium.AppiumId.DEMO_START, da.getLib(DemoStartActivity.this));
            Appium.setId(root.findViewById(R.id.vignette_demo_download), Appium.AppiumId.DEMO_DOWNLOAD, da.getLib(DemoStartActivity.this));

            viewByID.put(position, root);

            return root;
        }

        /**
         * Dispatches on the runtime type to the matching load path; any other DemoAbstract subtype
         * does nothing.
         */
        private class OnClickDownloadDemo implements View.OnClickListener {

            private DemoAbstract demo;

            private OnClickDownloadDemo(DemoAbstract demo) {
                this.demo = demo;
            }

            @Override
            public void onClick(View v) {
                if (demo instanceof DemoCloud) {
                    loadAndLaunchDemoCloud((DemoCloud) demo);
                } else if (demo instanceof DemoSystem) {
                    loadAndLaunchDemoSystem((DemoSystem) demo);
                }

            }
        }
    }

    /**
     * Downloads a DemoCloud in the background, then hands the resulting DemoSystem to the
     * DemoSystem load path. It keeps its own HUD in mProgressHUD rather than the shared field.
     */
    private class LoadAndLaunchDemoCloudTask extends AsyncTask<Void, Integer, Void> {

        private DemoCloud demoCloud;
        private LMBSVProgressHUD mProgressHUD;

        LoadAndLaunchDemoCloudTask(DemoCloud demoCloud) {
            this.demoCloud = demoCloud;
        }

        @Override
        protected void onPreExecute() {
            isLoadingDemo = true;
            mProgressHUD = new LMBSVProgressHUD(DemoStartActivity.this, getActivity().getResources().getString(R.string.demo_activity_downloading), true, false);
            mProgressHUD.showInView();
            mProgressHUD.setComment(getActivity().getResources().getString(R.string.demo_activity_download_wait));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressHUD.dismissComment();
            // The percentage uses integer arithmetic: 7 of 20 items gives 7 * 100 / 20 = 35.
            mProgressHUD.setMessage(getActivity().getResources().getString(R.string.demo_activity_downloading) + values[0] * 100 / values[1] + "%");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The listener routes progress through publishProgress, so onProgressUpdate updates
            // the HUD on the main thread.
            demoCloud.loadDemo(new OnDemoDataDownloaderListener());
            return null;
        }

        private class OnDemoDataDownloaderListener implements DemoDatasDownloader.DemoDataDownloaderListener {

            @Override
            public void onFailed() {
                isLoadingDemo = false;
                mProgressHUD.dismiss();
                showError();
            }

            @Override
            public void onProgress(int itemDownloaded, int total) {
                publishProgress(itemDownloaded, total);
            }

            @Override
            public void onDownloadEnded() {
                mProgressHUD.setMessage(getActivity().getResources().getString(R.string.demo_activity_download_ended));
            }

            @Override
            public void onUnzippingEnded() {
                mProgressHUD.setMessage(getActivity().getResources().getString(R.string.demo_activity_unzipping));
            }

            @Override
            public void onTaskEnded(DemoSystem demo) {
                // The flag must be cleared before loadAndLaunchDemoSystem runs, because that
                // method returns early while it is true.
                isLoadingDemo = false;
                mProgressHUD.dismiss();
                demoCloud.setDemoSystem(demo);
                demoAdapter.notifyDataSetChanged();
                loadAndLaunchDemoSystem(demoCloud.getDemoSystem());
            }

        }
    }

    /**
     * Loads a DemoSystem's data in the background and launches it on success, using the shared
     * progressHUD field.
     */
    private class LoadAndLaunchDemoSystemTask extends AsyncTask<Void, Integer, Void> {

        private DemoSystem demoSystem;

        LoadAndLaunchDemoSystemTask(DemoSystem demoSystem) {
            this.demoSystem = demoSystem;
        }

        @Override
        protected void onPreExecute() {
            isLoadingDemo = true;
            progressHUD = new LMBSVProgressHUD(DemoStartActivity.this, getActivity().getResources().getString(R.string.demo_activity_downloading), true);
            progressHUD.showInView();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressHUD.showInView();
            progressHUD.setMessage(getActivity().getResources().getString(R.string.demo_activity_downloading) + values[0] * 100 / values[1] + "%");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Uses ARTICLE_IMAGE_LOADING mode, unlike the PRESENTATION_LOADING mode used for the
            // defaults in downloadAllDemosApk.
            DemoApkLoader loader = new DemoApkLoader(getApplicationContext(), demoSystem, DemoApkLoader.LOADING_MODE.ARTICLE_IMAGE_LOADING, new DemoApkListener());
            loader.load(false);
            return null;
        }

        private class DemoApkListener implements DemoApkLoader.OnApkDatasLoadedListener {

            @Override
            public void onFailed() {
                // Failure only closes the HUD and clears the flag; unlike the cloud task, no error
                // toast is shown.
                progressHUD.dismiss();
                isLoadingDemo = false;
            }

            @Override
            public void onProgress(int current, int total) {
                publishProgress(current, total);
            }

            @Override
            public void onSuccess(DemoSystem demoApk) {
                // On success the loaded DemoSystem goes straight to launchDemoSystem, which opens
                // the profile.
                progressHUD.dismiss();
                isLoadingDemo = false;
                launchDemoSystem(getActivity(), demoApk);
            }

        }
    }

}
