/*
 * Refreshes the card reader configuration. proceed sends a RefreshDongle request built from the
 * stored Config, intermediate messages are relayed to the reader, and the RefreshDongleResponse
 * decides the outcome. On SUCCESS the returned card reader and currencies are saved to
 * preferences, and the run finishes with a Result that may request a restart. Any other code marks
 * the server configuration as not OK and finishes with an MPOS_SERVER_ERROR.
 */
package com.zenrovia.mpos.sdk.process;

import android.app.Application;

import com.ixleria.mpos.domain.Message;
import com.ixleria.mpos.domain.dongle.RefreshDongle;
import com.ixleria.mpos.domain.dongle.RefreshDongleResponse;
import com.ixleria.mpos.domain.response.Response;
import com.zenrovia.mpos.sdk.Config;
import com.zenrovia.mpos.sdk.Constants;
import com.zenrovia.mpos.sdk.R;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.process.manager.Result;
import com.zenrovia.mpos.sdk.util.PreferencesHandler;
import com.zenrovia.mpos.sdk.util.logs.Log;

public class StartProcess extends MposProcessor {
  private static final String TAG = "StartProcess";

  private Config config;

  /**
   * Set by the first message relayed to the reader. The success message is shown only when that
   * update was announced.
   */
  private boolean started;

  /**
   * Default constructor for Start Process
   */
  public StartProcess() {
    super("Initialization MPOS");
    started = false;
    config = Injector.get(Config.class);
  }

  @Override
  protected void proceed() {
    Log.i(TAG, "proceeding ...");
    RefreshDongle message = new RefreshDongle();
    message.setAcceptor(config.getAcceptorId());
    message.setToken(config.getToken());
    message.setCardReader(config.getCardReader());
    sendToServer(message);
  }

  @Override
  protected void sendToDongle(Message msg) {
    final Application application = Injector.get(Application.class);

    if (msg instanceof RefreshDongleResponse) {
      RefreshDongleResponse response = (RefreshDongleResponse) msg;
      Response mposResponse = response.getResponse();
      String responseCode = mposResponse.getResponseCode();

      Log.i(TAG, "[RefreshDongleResponse] : " + responseCode + " " + mposResponse.getResponseCodeDetails());

      // Only the exact string SUCCESS counts as success.
      if (responseCode.equals("SUCCESS")) {
        // Report success only when the card reader update was shown
        if (started) {
          notifyUIForMessage(application.getString(R.string.init_card_reader_success));
        }

        Config nconf = Injector.get(Config.class);
        nconf.setCardReader(response.getCardReader());
        Log.i(TAG, "Card Reader updated : " + nconf.getCardReader());

        nconf.setCurrencies(response.getCurrencies());
        Log.i(TAG, "Currencies updated : " + nconf.getCurrencies());

        Injector.get(PreferencesHandler.class).edit().setConfig(nconf).commit();
        Result result = new Result("Start Ok", null);

        // The restart need is both stored in the Result and shown. With USE_DUMP_DONGLE set, a
        // plain message replaces the restart prompt.
        if (response.isRestartNeeded()) {
          result.setNeedRestart(true);

          if (Constants.USE_DUMP_DONGLE) {
            notifyUIForMessage(application.getString(R.string.init_cardreader_restarting));
          } else {
            notifyUIForRestart(application.getString(R.string.init_cardreader_restarting));
          }
        }

        // Start is OK
        nconf.setIsConfigServerOk(true);
        finish(result);
      } else {
        Log.i(TAG, "startProcess:sendToDongle -> responseCode=" + responseCode);
        Log.e(TAG, "startProcess:sendToDongle -> setIsConfigServerOk=false");
        // Marks the Config fetched in the constructor.
        this.config.setIsConfigServerOk(false);
        finishWithError(getMessageErrorFromCode(application, responseCode, mposResponse.getResponseCodeDetails()),
            getConstantErrorFromCode(responseCode), null, Result.ResultType.MPOS_SERVER_ERROR);
      }
    } else {
      // The opening UI and update message appear once, on the first relayed message.
      if (!started) {
        notifyUIForOpening();
        notifyUIForMessage(application.getString(R.string.init_cardreader_update));
        started = true;
      }

      super.sendToDongle(msg);
    }
  }

  @Override
  public MposProcessor.Process getProcess() {
    return MposProcessor.Process.TERMINAL_MANAGEMENT;
  }
}
