/*
 * Runs the first-time account synchronisation screen: it gets a server URL and code from intent
 * extras or from a popup (typed or scanned as a JSON QR code), then runs one of three paths chosen
 * by UserChoice. Control goes onCreate, initURL, then demarrer directly or through initPopup and
 * showUrlPopup or askUserChoices. From there it goes demarrer, checkVersion, onEndCheckVersion,
 * registerPermission, and then startSynchro or synchronizedActual. Progress and outcome come back
 * through ProfileSynchroListener, which feeds an ISynchronisingWindow and calls onFinished at the
 * end. The shared fields url, code, choice, deleteProfileOnSuccess, progressHUD and logKpi carry
 * state between steps, and logKpi must be created in demarrer before onSyncFinished reads it.
 */
package fr.zalritia.commons.activities.synchronisation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.account.LMBMatchClientTask;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.connecteurs.esb2.LMBDaemonManager;
import fr.zalritia.core.connecteurs.esb2.config.ApiInitTask;
import fr.zalritia.core.connecteurs.esb2.config.LMBProfileSynchronisationTask;
import fr.zalritia.core.connecteurs.esb2.config.LMBSynchronisationTask;
import fr.zalritia.core.connecteurs.esb2.config.NewAppData;
import fr.zalritia.core.connecteurs.esb2.config.SynchronizeRCDatasTask;
import fr.zalritia.core.connecteurs.esb2.state.LMBSynchronisator;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;
import fr.zalritia.tpe.ui.AnimatedGifDrawable;
import fr.zalritia.tpe.utils.Utils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Subclasses supply the background, the synchronising window, the profile sync task and the data
 * sync task; the hosting activity forwards onCreate here to start the flow.
 */
public abstract class SynchronisationView {

  /**
   * Request code for startActivityForResult in the extras-based open, so callers can match the
   * returning result.
   */
  public static final int RESULT_CODE = 11;
  /**
   * These three extra keys are shared by open, which writes them, and initURL, which reads them
   * back.
   */
  private static final String APP_URL = "app_url";
  private static final String APP_CODE = "app_code";
  private static final String DELETE_CURRENT = "delete_current";
  /**
   * Overwritten by initPopup or askUserChoices and read once the storage permissions are granted
   * to pick the sync path.
   */
  protected UserChoice choice = UserChoice.synchroNewLMB;
  protected String url = "", code = "";
  protected LMBProfileSynchronisationTask.ProfileSynchronisationListener profileSynchronisationListener;
  protected MessagePopupNice showErrorPopup = null;
  /**
   * Set from the DELETE_CURRENT extra or forced to true on the eraseActual path, then handed to
   * the subclass task.
   */
  protected boolean deleteProfileOnSuccess = false;
  private View view;
  private AlertDialog urlPopup;
  private View popupView;
  private LMBSVProgressHUD progressHUD;
  /**
   * Keeps the success popup to a single showing even if onStarting fires more than once.
   */
  private boolean isPopupShowed = false;
  /**
   * Created fresh on each demarrer call and closed in onSyncFinished.
   */
  private Log_Kpi logKpi;

  protected Activity activity;

  public SynchronisationView(Activity activity) {
    this.activity = activity;

    profileSynchronisationListener = new ProfileSynchroListener();
  }

  /**
   * With both url and code non-blank, initURL skips the popup and starts synchronising at once.
   */
  public static void open(Activity activity, String app_url, String app_code, boolean deleteCurrent) {
    Intent intent = new Intent(activity, ActivityBridge.getInstance().getSynchroActivity());
    intent.putExtra(APP_URL, app_url);
    intent.putExtra(APP_CODE, app_code);
    intent.putExtra(DELETE_CURRENT, deleteCurrent);
    activity.startActivityForResult(intent, RESULT_CODE);
  }

  /**
   * Carries no extras, so initURL always falls back to the popup path.
   */
  public static void open(Activity activity) {
    Intent intent = new Intent(activity, ActivityBridge.getInstance().getSynchroActivity());
    RCFragmentActivity.startActivityWithFadeOut(activity, intent);
  }

  public void onCreate() {
    initLayout();
    initURL();
  }

  private void initLayout() {
    if (CommonsCore.isTabMode()) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    } else {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
    // The inflated root is kept so demarrer and the scan button can hide the keyboard attached to
    // it.
    view = activity.getLayoutInflater().inflate(getLayoutID(), null, false);
    activity.setContentView(view);
    // A background id of 0 or below means the subclass provides none, and the layout's own
    // background stays.
    if (getBackgroundID() > 0) {
      (activity.findViewById(R.id.background_sync)).setBackgroundResource(getBackgroundID());
    }
  }

  /**
   * Delegates so that subclasses override only getLayoutTabID to swap the layout.
   */
  protected int getLayoutID() {
    return getLayoutTabID();
  }

  protected int getLayoutTabID() {
    return R.layout.synchronize_app_activity;
  }

  /**
   * A partial set of extras still fills url and code, so the popup opens pre-filled; for example
   * url "shop" with a blank code shows "shop" in the URL field.
   */
  protected void initURL() {
    Bundle extras = activity.getIntent().getExtras();
    boolean valid = false;

    if (extras != null) {
      url = (String) extras.get(APP_URL);
      code = (String) extras.get(APP_CODE);
      deleteProfileOnSuccess = extras.getBoolean(DELETE_CURRENT);

      if (StringUtils.isNotBlank(url) && StringUtils.isNotBlank(code)) {
        valid = true;
      }
    }

    // Starts synchronising only when both values are present; otherwise it asks the user.
    if (valid) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          demarrer();
        }
      });
    } else {
      initPopup();
    }
  }

  protected void initPopup() {
    // An active LMB profile skips the question and goes straight to a new LMB synchronisation;
    // otherwise the user picks between erasing and keeping data.
    if (ProfileHolder.isActiveProfileLMB()) {
      choice = UserChoice.synchroNewLMB;
      showUrlPopup();
    } else {
      askUserChoices();
    }
  }

  protected int getResLayoutPopup() {
    if (CommonsCore.isTabMode()) {
      return R.layout.popup_synchro_compte;
    }
    return R.layout.p_popup_synchro_compte;
  }

  /**
   * Builds a new non-cancellable dialog on every call and replaces urlPopup, so closePopup only
   * ever dismisses the latest one; the fields show the current url and code.
   */
  protected void showUrlPopup() {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    popupView = inflater.inflate(getResLayoutPopup(), null, false);
    urlPopup = new AlertDialog.Builder(activity).create();
    urlPopup.setView(popupView, 0, 0, 0, 0);
    urlPopup.setCancelable(false);

    final EditText tvUrl = (EditText) popupView.findViewById(R.id.app_url);
    final EditText tvCode = (EditText) popupView.findViewById(R.id.app_code);

    tvUrl.setText(url);
    tvCode.setText(code);

    popupView.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The cross is the only way out besides starting: it hides the keyboard, closes the dialog
        // and finishes the activity.
        KeyboardUtils.hideKeyboard(activity, popupView);
        closePopup();
        finishClickCross();
      }
    });

    popupView.findViewById(R.id.validate).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // demarrer runs its checks before closing the popup, so a blank field or no network leaves
        // this dialog open for another try.
        url = tvUrl.getText().toString();
        code = tvCode.getText().toString();

        demarrer();
      }
    });

    popupView.findViewById(R.id.scan_qr_code).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        KeyboardUtils.hideKeyboard(activity, view);
        ScannerUtils.startCamera(activity, new BarCodeListener() {

          // The scanner can report several reads; once one valid code has started demarrer, any
          // later reads are ignored, while unreadable codes leave the flag false so the user can
          // scan again.
          private boolean scanned = false;

          @Override
          public void onBarCodeScanned(String qrcode_content) {
            KeyboardUtils.hideKeyboard(activity, popupView);
            if (scanned) {
              return;
            }

            // A failed parse returns ("", ""), so the emptiness checks reject any content that is
            // not JSON or lacks url or code.
            Pair<String, String> infos = getInfosFromQrCode(qrcode_content);
            if (!infos.first.isEmpty() && !infos.second.isEmpty()) {
              url = infos.first;
              code = infos.second;
              tvUrl.setText(url);
              tvCode.setText(code);
              demarrer();
              scanned = true;
            }
          }

        });
      }
    });

    Appium.setId(tvUrl, Appium.AppiumId.CONFIG_SYNCHRO_URL);
    Appium.setId(tvCode, Appium.AppiumId.CONFIG_SYNCHRO_CODE);
    Appium.setId(popupView.findViewById(R.id.validate), Appium.AppiumId.CONFIG_SYNCHRO_BUTTON_VALIDER);

    urlPopup.show();
  }

  /**
   * Leaving without synchronising ends the activity rather than going back to an earlier step.
   */
  private void finishClickCross() {
    activity.finish();
  }

  /**
   * Both buttons carry the same label, so the explanations are what tell them apart: yes means
   * eraseActual and no means synchroRC, either choice opening the URL popup, while closing
   * finishes the activity.
   */
  private void askUserChoices() {
    YesNoPopupNice popup = new YesNoPopupNice(activity.getResources().getString(R.string.synchronisation_title));
    popup.setYesButtonText(activity.getResources().getString(R.string.val));
    popup.setNoButtonText(activity.getResources().getString(R.string.val));
    popup.addNoExplanation(activity.getResources().getString(R.string.synchronization_no_title), activity.getResources().getString(R.string.synchronization_no_explanation));
    popup.addYesExplanation(activity.getResources().getString(R.string.synchronization_yes_title), activity.getResources().getString(R.string.synchronization_yes_explanation));
    popup.setOnCloseListener(new Runnable() {
      @Override
      public void run() {
        finishClickCross();
      }
    });
    popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
      @Override
      public void onPopupValidated(boolean answer) {
        if (answer) {
          choice = UserChoice.eraseActual;
        } else {
          choice = UserChoice.synchroRC;
        }
        showUrlPopup();
      }
    });
    popup.show(activity);
  }

  /**
   * Checks run in order: network first, then blank fields, each showing a toast and returning
   * without closing the popup; the KPI timer restarts on every attempt.
   */
  private void demarrer() {
    logKpi = new Log_Kpi(Log_Kpi.KpiMetrics.SYNCHRO_INITIALE);
    KeyboardUtils.hideKeyboard(activity, view);
    KeyboardUtils.hideKeyboard(activity, popupView);

    if (!CommonsCore.isNetworkAvailable(activity)) {
      Toast.makeText(activity, activity.getResources().getString(R.string.no_internet_connexion), Toast.LENGTH_SHORT).show();
      return;
    }
    if (StringUtils.isBlank(url) || StringUtils.isBlank(code)) {
      Toast.makeText(activity, activity.getResources().getString(R.string.error_empty), Toast.LENGTH_SHORT).show();
      return;
    }
    // In debug builds, a URL lacking either known suffix gets ".vendor.example" appended, for
    // example "shop" becomes "shop.vendor.example".
    if (DebugHolder.DEBUG.get()) {
      if (StringUtils.isNotBlank(url) && !url.contains(".vendor.example") && !url.contains(".store-client.example")) {
        url += ".vendor.example";
      }
    }

    closePopup();
    checkVersion();
  }

  /**
   * Default hook that passes straight through; an override can do its own check and then call
   * onEndCheckVersion to continue.
   */
  protected void checkVersion() {
    onEndCheckVersion();
  }

  protected void onEndCheckVersion() {
    registerPermission();
  }

  /**
   * urlPopup is null when the flow started from extras; the empty catch absorbs that case.
   */
  private void closePopup() {
    try {
      urlPopup.dismiss();
    } catch (Exception e) {
    }
  }

  /**
   * The progress HUD is shown before the permission request and stays up into the chosen sync
   * path; a refusal only dismisses it.
   */
  private void registerPermission() {
    this.progressHUD = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.authentification_progress), true);
    progressHUD.postShowWithRetry(3);

    // No forced initialisation parameter is passed on any of the three paths.
    ApiInitTask.ForceInitParam param = ApiInitTask.ForceInitParam.NO_PARAM;

    AndroidUtils.requestPermissions(activity, new ActivityRequestPermissions.OnPermissionsResult() {
      @Override
      public void onPermissionsGranted() {
        // synchroNewLMB and eraseActual both run startSynchro, and eraseActual also forces profile
        // deletion on success; synchroRC keeps current data and sends it through the RC data task.
        if (choice == UserChoice.synchroNewLMB) {
          startSynchro(param);
        } else if (choice == UserChoice.eraseActual) {
          deleteProfileOnSuccess = true;
          startSynchro(param);
        } else {//UserChoice.synchroRC
          synchronizedActual();
        }
      }

      @Override
      public void onPermissionsRefused() {
        progressHUD.dismiss();
      }
    }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /**
   * Every failure callback dismisses the HUD before showing its popup; onStarting shows the
   * success popup, which restarts the app when closed or validated.
   */
  private void synchronizedActual() {
    progressHUD.setMessage(activity.getResources().getString(R.string.authentification_progress));
    getSynchronizeDataTask(new SynchronizeRCDatasTask.OnSynchronizeToLMB() {

      @Override
      public void onPreExecute() {
        progressHUD.showInView();
      }

      @Override
      public void onInitFailed() {
        progressHUD.dismiss();
        showError(activity.getResources().getString(R.string.config_mandatory_title), activity.getResources().getString(R.string.config_mandatory_error));
      }

      @Override
      public void onInitFailed(String error) {
        progressHUD.dismiss();
        showError(activity.getResources().getString(R.string.config_mandatory_title), error);
      }

      @Override
      public void onLMBVersionIncompatible(LMBVersionning.Version currentLmbVersion, LMBVersionning.Version minVersion) {
        progressHUD.dismiss();
        showLmbIncompatibleError(currentLmbVersion, minVersion);
      }

      @Override
      public void onStarting() {
        progressHUD.dismiss();
        if (!isPopupShowed) {
          showSuccessMsg();
          isPopupShowed = true;
        }
      }

    }).execute();
  }

  /**
   * Dismisses any pending generic error popup first but does not store itself in showErrorPopup;
   * both of its buttons send the user back to the erase-or-keep question.
   */
  private void showLmbIncompatibleError(LMBVersionning.Version currentLmbVersion, LMBVersionning.Version minVersion) {
    String lmbError;
    if (showErrorPopup != null) {
      showErrorPopup.dismiss();
    }

    // The message template depends on whether the app is AirKitchen or RoverCash; both are filled
    // with the app version without build number and the server version, and the minimum version is
    // only logged.
    if (RCCommons.isAirKitchen()) {
      lmbError = (activity.getResources().getString(R.string.ak_edi_lmb_incompatible_new, CommonsCore.getRoverCashVersionWithoutBuildNumber(), currentLmbVersion.toString()));
      Log_Dev.general.e(getClass(), "showLmbIncompatibleError", "La version AK " + CommonsCore.getRoverCashVersionWithoutBuildNumber() + " est incompatible avec la version LMB " + currentLmbVersion.toString() + ". Il faut au minimum une version LMB " + minVersion.toString());
    } else {
      lmbError = (activity.getResources().getString(R.string.rc_edi_lmb_incompatible_new, CommonsCore.getRoverCashVersionWithoutBuildNumber(), currentLmbVersion.toString()));
      Log_Dev.general.e(getClass(), "showLmbIncompatibleError", "La version RC " + CommonsCore.getRoverCashVersionWithoutBuildNumber() + " est incompatible avec la version LMB " + currentLmbVersion.toString() + ". Il faut au minimum une version LMB " + minVersion.toString());
    }

    // Html.fromHtml ignores raw newlines, so each "\n" or "\r\n" becomes "<br>"; for example
    // "A\r\nB" becomes "A<br>B", while a lone "\r" is kept.
    lmbError = lmbError.replaceAll("(?:\n|\r\n)", "<br>");

    MessagePopupNice error = new MessagePopupNice(
        Html.fromHtml(lmbError),
        activity.getResources().getString(R.string.rc_edi_config_error));
    error.setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
      @Override
      public void onValidated() {
        askUserChoices();
      }
    });
    error.setOnCloseListener(new MessagePopupNice.OnMessagePopupCloseListener() {
      @Override
      public void onClose() {
        askUserChoices();
      }
    });
    error.show(activity);
  }

  private void showSuccessMsg() {
    MessagePopupNice success = new MessagePopupNice(
        activity.getResources().getString(R.string.rc_edi_synchronising),
        activity.getResources().getString(R.string.rc_edi_success),
        activity.getResources().getString(R.string.val));
    success.setOnCloseListener(new MessagePopupNice.OnMessagePopupCloseListener() {
      @Override
      public void onClose() {
        // Closing and validating both restart the app so it reloads with the newly synchronised
        // data.
        CommonsCore.restartApp(activity);
      }
    });
    success.setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
      @Override
      public void onValidated() {
        CommonsCore.restartApp(activity);
      }
    });
    success.show(activity);
  }

  protected void showErrorInitFailed(String error) {
    showError(activity.getResources().getString(R.string.config_mandatory_title), error);
  }

  /**
   * Replaces any earlier error popup and records this one so the next error can dismiss it;
   * closing finishes the activity, and validating reopens the URL popup with the previous url and
   * code filled in.
   */
  private void showError(String title, String error) {
    if (showErrorPopup != null) {
      showErrorPopup.dismiss();
    }
    MessagePopupNice message = new MessagePopupNice(error, title);
    message.setOnCloseListener(new MessagePopupNice.OnMessagePopupCloseListener() {
      @Override
      public void onClose() {
        finishClickCross();
      }
    });
    message.setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
      @Override
      public void onValidated() {
        showUrlPopup();
      }
    });
    message.show(activity);
    showErrorPopup = message;
  }

  /**
   * Default end of a successful profile sync; the LMB subclass delays this and runs a client match
   * first.
   */
  protected void onFinished() {
    CommonsCore.restartApp(activity);
  }


  protected abstract ISynchronisingWindow createSynchronisingTabWindow();

  protected abstract int getBackgroundID();

  /**
   * Lancement de la synchro
   */
  protected abstract void startSynchro(ApiInitTask.ForceInitParam forceParam);

  protected abstract SynchronizeRCDatasTask getSynchronizeDataTask(SynchronizeRCDatasTask.OnSynchronizeToLMB callback);

  /**
   * Expects JSON such as {"url":"a","code":"b"}, which gives ("a","b"); invalid JSON or a missing
   * key throws inside the try and leaves ("", "").
   */
  public static Pair<String, String> getInfosFromQrCode(String qrCodeContent) {
    Pair<String, String> result = new Pair<>("", "");
    try {
      JSONObject jo = new JSONObject(qrCodeContent);
      result = new Pair<>(jo.getString("url"), jo.getString("code"));
    } catch (Exception e) {

    }
    return result;
  }

  protected enum UserChoice {
    synchroNewLMB, eraseActual, synchroRC
  }

  /**
   * Driven by ProfileSynchroListener: show when the database starts loading, initMaxes with the
   * total, then updateProgression with running counts.
   */
  public interface ISynchronisingWindow {

    void show();

    void initMaxes(int max);

    void updateProgression(int nb);

    void setDatabaseLoaded();

  }

  /**
   * window stays null until onLoadingDatabase, so the progress callbacks that use it rely on that
   * call coming first; they post to the UI thread because they change views.
   */
  private class ProfileSynchroListener implements LMBProfileSynchronisationTask.ProfileSynchronisationListener {

    private ISynchronisingWindow window;

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onFailed() {
      progressHUD.dismiss();
      showError(activity.getResources().getString(R.string.config_mandatory_title), activity.getResources().getString(R.string.config_mandatory_error));
    }

    @Override
    public void onLMBVersionIncompatible(LMBVersionning.Version currentLmbVersion, LMBVersionning.Version minVersion) {
      progressHUD.dismiss();
      showLmbIncompatibleError(currentLmbVersion, minVersion);
    }

    /**
     * The message is resolved in three steps: a null message falls back to the generic error, a
     * resource named "SYNCHRO_INIT_FAILED_" plus the code overrides it, and a positive code is
     * appended; for example code 4 with message "Bad" and no resource gives "Bad (CODE 4)", while
     * code 0 adds nothing.
     */
    @Override
    public void onInitFailed(int initReturnCode, String marketingReturnMessage) {
      progressHUD.dismiss();


      if (marketingReturnMessage == null) {
        marketingReturnMessage = activity.getResources().getString(R.string.config_mandatory_error);
      }

      String msgPersoClient = CommonsCore.getResourceString(activity, "SYNCHRO_INIT_FAILED_" + initReturnCode);

      if (!StringUtils.isBlank(msgPersoClient)) {
        marketingReturnMessage = msgPersoClient;
      }

      marketingReturnMessage += initReturnCode > 0 ? " (CODE " + initReturnCode + ")" : "";

      showErrorInitFailed(marketingReturnMessage);
    }

    @Override
    public void onProfileCreated(RoverCashProfile newProfile) {

    }

    /**
     * The HUD gives way to the full synchronising window, created by the subclass.
     */
    @Override
    public void onLoadingDatabase() {
      progressHUD.dismiss();
      window = createSynchronisingTabWindow();
      window.show();

    }

    /**
     * Builds a HUD with the four-argument constructor if none exists yet, then shows how many
     * attempts remain.
     */
    @Override
    public void onDatabaseOpenningFailed(int nbRemaining) {
      if (progressHUD == null) {
        progressHUD = new LMBSVProgressHUD(activity, "", true, false);
      }
      progressHUD.showInView();
      progressHUD.setMessage(activity.getString(R.string.lancement_appli_echoue_reste_x_tentative, nbRemaining));
    }

    /**
     * The popup is non-cancellable and only has a validate action, so the user can only go on by
     * restarting the app.
     */
    @Override
    public void onFatalOpenningFail() {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          progressHUD.dismiss();
          MessagePopupNice databaseErrorPopupNice = new MessagePopupNice(activity.getResources().getString(R.string.database_error), activity.getResources().getString(R.string.warning));
          databaseErrorPopupNice.setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
            @Override
            public void onValidated() {
              CommonsCore.restartApp(activity);
            }
          });
          databaseErrorPopupNice.setCancellable(false);
          databaseErrorPopupNice.show(activity);
        }
      });
    }

    @Override
    public void onDatabaseLoaded() {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          window.setDatabaseLoaded();
        }
      });
    }

    @Override
    public void manageSyncValues(int nbMax) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          window.initMaxes(nbMax);
        }
      });
    }

    @Override
    public void manageReceivedValues(final int nbReceived) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          window.updateProgression(nbReceived);
        }
      });
    }

    /**
     * Records the synchronised size from LMBSynchronisator, ends both KPI records and stops the
     * daemon before handing off to onFinished.
     */
    @Override
    public void onSyncFinished() {
      logKpi.addInfoSupp("size", LMBSynchronisator.getInstance().getMax());
      logKpi.end();
      Log_Kpi.end(Log_Kpi.KpiMetrics.SYNCHRO_INITIALE);
      LMBDaemonManager.getInstance().stop(); // on arrete le daemon
      onFinished();
    }
  }

  /**
   * LMB flavour that plays a loading GIF filling from the bottom and a rotating ring, and runs a
   * client-matching task after the sync.
   */
  public static abstract class LMBSynchronisationView extends SynchronisationView {
    private AnimatedGifDrawable animation;
    private ImageView loading;
    private boolean isForceLicenceFonctionnalite;

    public LMBSynchronisationView(Activity activity) {
      this(activity, false);
    }

    public LMBSynchronisationView(Activity activity, boolean isForceLicenceFonctionnalite) {
      super(activity);
      this.isForceLicenceFonctionnalite = isForceLicenceFonctionnalite;
      // The GIF loads asynchronously: update pushes each frame into loading once ProgressAnimation
      // has set it, and ready stores animation, which the progress thread waits on before it
      // moves.
      AnimatedGifDrawable.prepareAnim(this.getClass().getResourceAsStream("/animations/synchro_loading_min.gif"), 50, new AnimatedGifDrawable.Listener() {
        @Override
        public void update(Drawable d) {
          if (loading != null) {
            loading.postInvalidate();
            loading.setImageDrawable(d);
          }
        }

        @Override
        public void ready(AnimatedGifDrawable drawable) {
          update(drawable);
          animation = drawable;
          animation.start();
        }
      });
    }

    @Override
    protected int getLayoutTabID() {
      return R.layout.lmb_synchronize_app_activity;
    }

    @Override
    protected void startSynchro(ApiInitTask.ForceInitParam forceParam) {
      // The generic profile task creates the profile; its launchSynchronisationTask hook delegates
      // to the subclass-built task, passing the licence-forcing flag given at construction.
      new LMBProfileSynchronisationTask(activity, new NewAppData(url, code, getCodeApplication()),
          deleteProfileOnSuccess, forceParam, profileSynchronisationListener) {

        @Override
        protected void launchSynchronisationTask(RoverCashProfile newProfile, JSONObject conf_json, LMBSynchronisationTask.SynchronisationListener listener) {
          SynchronisationView.LMBSynchronisationView.this
              .createSynchronisationTask(newProfile, conf_json, listener)
              .startSynchro(isForceLicenceFonctionnalite);
        }

      }.execute();
    }

    protected abstract LMBSynchronisationTask createSynchronisationTask(RoverCashProfile currentProf, JSONObject config, LMBSynchronisationTask.SynchronisationListener synchronisationListener);

    protected abstract NewAppData.CODE_APPLICATION getCodeApplication();

    protected abstract int getLogoResID();

    @Override
    protected SynchronizeRCDatasTask getSynchronizeDataTask(SynchronizeRCDatasTask.OnSynchronizeToLMB callback) {
      return new SynchronizeRCDatasTask(activity, new NewAppData(url, code, getCodeApplication()), callback);
    }

    @Override
    protected ISynchronisingWindow createSynchronisingTabWindow() {
      return new SynchronisingWindow();
    }

    /**
     * Waits one second on the main looper before matching the client; every result of the match
     * restarts the app, only the log line differs.
     */
    @Override
    protected void onFinished() {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          executeMatchClientTask();
        }
      }, 1000);
    }

    private void executeMatchClientTask() {
      new LMBMatchClientTask(true, new LMBMatchClientTask.OnConnectResultListener() {
        @Override
        public void onConnectionFailed() {
          Log_Dev.general.w(SynchronisationView.class, "executeMatchClientTask", "onConnectionFailed");
          CommonsCore.restartApp(activity);
        }

        @Override
        public void onFailNoConnection() {
          Log_Dev.general.w(SynchronisationView.class, "executeMatchClientTask", "onFailNoConnection");
          CommonsCore.restartApp(activity);
        }

        @Override
        public void onConnectionGranted() {
          Log_Dev.general.d(SynchronisationView.class, "executeMatchClientTask", "onConnectionGranted");
          CommonsCore.restartApp(activity);
        }

        @Override
        public void onNoLMBProvided() {
          Log_Dev.general.d(SynchronisationView.class, "executeMatchClientTask", "onNoLMBProvided");
          CommonsCore.restartApp(activity);
        }

        @Override
        public void onLMBProvided(String url, String code) {
          Log_Dev.general.d(SynchronisationView.class, "executeMatchClientTask", "onLMBProvided " + "url : " + url);
          CommonsCore.restartApp(activity);
        }
      }).execute();
    }

    /**
     * Reuses views already in the activity layout; nb and max are read by the ring rotation thread
     * to know when to stop.
     */
    private class SynchronisingWindow implements ISynchronisingWindow {

      private View layout;
      private ProgressAnimation progress;
      private ImageView imgCircle;

      private DateUtils.TimeEstimator estimator;
      float nb, max;

      public SynchronisingWindow() {
        estimator = new DateUtils.TimeEstimator();
        nb = 0;
        // max starts at 1 so the completion test nb >= max stays false and the percentage divides
        // by a non-zero value before initMaxes arrives.
        max = 1;
        layout = activity.findViewById(R.id.layout);
        progress = new ProgressAnimation(layout.findViewById(R.id.progressAnim));
        imgCircle = (ImageView) layout.findViewById(R.id.circle);
        if (getLogoResID() > 0) {
          ((ImageView) layout.findViewById(R.id.imgLogo)).setImageResource(getLogoResID());
        }
        createBitmapCircle();
      }

      @Override
      public void show() {
        layout.setVisibility(View.VISIBLE);
      }

      /**
       * Draws a white full ring with a gray half from 90° and a black half from 270°, then rotates
       * it 3° every 10 ms on a worker thread until the activity ends or the sync completes and a
       * resting angle is reached.
       */
      private void createBitmapCircle() {
        Bitmap source = BitmapUtils.createHalfCircleStroke(400, 36, 0, 360, Color.WHITE);
        Bitmap half1 = BitmapUtils.createHalfCircleStroke(400, 28, 90, 180, Color.GRAY);
        Bitmap half2 = BitmapUtils.createHalfCircleStroke(400, 28, 270, 180, Color.BLACK);
        imgCircle.setImageBitmap(BitmapUtils.mergeBitmaps(source, half1, half2));
        Utils.ThreadUtils.createAndStart(SynchronisationView.class, "createBitmapCircle", new Runnable() {
          @Override
          public void run() {
            float angle = 0;
            while (!activity.isDestroyed() && !activity.isFinishing()) {
              final float finalAngle = angle;
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  imgCircle.setRotation(finalAngle);
                }
              });
              Utils.sleep(10);
              angle = (angle + 3) % 360;
              // une fois la synchro terminee, on arrete la rotation sur une position de repos
              if (nb >= max) {
                int restingAngle;
                if (angle <= 90) {
                  restingAngle = 90;
                } else {
                  if (angle <= 270) {
                    restingAngle = 270;
                  } else {
                    restingAngle = 90;
                  }
                }

                if (angle <= 270 && angle >= restingAngle) {
                  break;
                }
              }
            }
          }
        });
      }

      @Override
      public void initMaxes(int nb) {
        this.max = nb;
      }

      @Override
      public void updateProgression(int nb) {
        // Zero or negative counts are ignored, so progress never moves backwards from a reset
        // value.
        if (nb <= 0) {
          return;
        }
        estimator.start();
        estimator.estimate(nb, (int) max);
        System.err.println(DateUtils.TimeEstimator.toString(estimator.remains()));

        this.nb = nb;

        // Converted to a percentage, for example 50 of 200 gives 25; ProgressAnimation ignores
        // values not above its current target.
        progress.setProgress((this.nb * 100) / max);

        // At completion the texts switch to finished and restarting; a missing text view is
        // skipped by the catch.
        if (this.nb >= max) {
          try {
            ((TextView) layout.findViewById(R.id.txtSynchro)).setText(R.string.synchro_termine);
            ((TextView) layout.findViewById(R.id.txtMessage)).setText(R.string.application_restart);
          } catch (Exception e) {
          }
        }
      }

      @Override
      public void setDatabaseLoaded() {
      }

      /**
       * The animated view is the GIF ImageView, which is why the constructor also sets the outer
       * loading field; it starts at 20 percent.
       */
      private class ProgressAnimation {
        private float progress, newProgress;

        private View view;
        private Thread threadProgress;
        private FrameLayout.LayoutParams params;

        private ProgressAnimation(View view) {
          this.progress = 0;
          this.newProgress = 0;
          this.view = view;
          params = (FrameLayout.LayoutParams) view.getLayoutParams();
          loading = (ImageView) view;
          setProgress(20);
        }

        /**
         * Targets only rise, and a single worker thread at a time climbs 1 percent every 100 ms up
         * to the target capped at 100, so 20 to 25 takes about half a second; a higher target set
         * mid-run extends the same loop, and the thread reference is cleared when it ends.
         */
        public void setProgress(float value) {
          if (value <= newProgress) {
            return;
          }
          newProgress = value;
          if (threadProgress == null) {
            threadProgress = Utils.ThreadUtils.createAndStart(SynchronisationView.class, "setProgress", new Runnable() {
              @Override
              public void run() {
                while (animation == null) {
                  Utils.sleep(200);
                }
                while (progress < 100 && progress < newProgress) {
                  progress++;
                  displayProgress(progress);
                  Utils.sleep(100);
                }

                threadProgress = null;
              }
            });
          }
        }

        /**
         * Top margin is height minus the filled share, for example height 400 at 25 percent gives
         * val 100 and margin 300, so the image rises as progress grows.
         */
        private void displayProgress(final float progress) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              float val = ((progress * params.height) / 100);
              params.setMargins(0, (int) (params.height - val), 0, 0);
              view.setLayoutParams(params);
            }
          });
        }
      }
    }

  }
}
