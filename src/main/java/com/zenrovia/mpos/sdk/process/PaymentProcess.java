/*
 * Runs one card payment between the payment server and the card reader. proceed sends the
 * CreatePayment request, and server replies arrive through sendToDongle, which frames their bytes
 * with encapsulate, forwards them to the reader and updates the UI. An EndPayment reply is kept in
 * a field because the later EndTransaction reply reads its status and id to fill in the merchant
 * transaction and build the final Result. Reader replies pass through messageFromDongle only when
 * the dongle device filter accepts them.
 */
package com.zenrovia.mpos.sdk.process;

import android.app.Application;

import com.ixleria.mpos.domain.DongleMessage;
import com.ixleria.mpos.domain.Message;
import com.ixleria.mpos.domain.payment.CreatePayment;
import com.ixleria.mpos.domain.payment.EndPayment;
import com.ixleria.mpos.domain.payment.EndTransaction;
import com.ixleria.mpos.domain.payment.MposTransactionStatus;
import com.ixleria.mpos.domain.payment.NotificationMessage;
import com.ixleria.mpos.domain.response.Response;
import com.zenrovia.mpos.sdk.MTransaction;
import com.zenrovia.mpos.sdk.R;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.process.manager.Result;
import com.zenrovia.mpos.sdk.ui.main.DialogManager;
import com.zenrovia.mpos.sdk.util.Bytes;
import com.zenrovia.mpos.sdk.util.MessageConverter;
import com.zenrovia.mpos.sdk.util.Payment;
import com.zenrovia.mpos.sdk.util.TransactionStatus;
import com.zenrovia.mpos.sdk.util.logs.Log;

public class PaymentProcess extends MposProcessor {
  static final String TAG = "PaymentProcess";

  /**
   * Set when a receipt preview is shown, so the EndTransaction branch waits for the receipt dialog
   * to close.
   */
  private boolean isShowingReceipt;

  /**
   * Cleared by proceed and read by the EndTransaction branch, so an EndPayment must reach
   * sendToDongle before the EndTransaction does.
   */
  private EndPayment endPayment;

  public static final int TIME_BEFORE_CLOSING_ABORTED_TRANSACTION_POPUP = 4000; // 4 seconds

  /**
   * Default constructor for Payment Process
   */
  public PaymentProcess() {
    super("Transaction MPOS");
    isShowingReceipt = false;

    MTransaction merchantTransaction = Injector.getOrNull(MTransaction.class);

    // A missing merchant transaction, or any mode other than MODE_TEST (ignoring case), selects
    // production.
    if (merchantTransaction != null && merchantTransaction.getMode().equalsIgnoreCase(MTransaction.MODE_TEST)) {
      uiHandler.setTransactionMode(MTransaction.MODE_TEST);
    } else {
      uiHandler.setTransactionMode(MTransaction.MODE_PRODUCTION);
    }
  }

  /**
   * Wraps the bytes as 2, message, 3, LRC, so a 1-byte message becomes 4 bytes. Any message whose
   * first byte is 6 or 21 is returned unchanged. msg must hold at least one byte because msg[0] is
   * read.
   */
  public static byte[] encapsulate(byte[] msg) {
    if (msg[0] == 6 || msg[0] == 21) {
      return msg; // ACK and NAK are sent as is
    }
    byte[] header = new byte[msg.length + 3];

    header[0] = 2;
    System.arraycopy(msg, 0, header, 1, msg.length);

    // ETX and LRC
    header[header.length - 2] = 3;
    // Computed after the 3 is written, because lrc covers the payload and the 3. For payload
    // {0x31} the frame is {2, 0x31, 3, 0x32}, since 0x31 ^ 0x03 = 0x32.
    header[header.length - 1] = lrc(header);
    return header;
  }

  /**
   * XORs every byte except the first and the last, so the caller leaves the last slot for the
   * result. Arrays shorter than 3 bytes give 0.
   */
  public static byte lrc(final byte[] bytes) {
    byte lrc = 0;
    for (int i = 1; i < bytes.length - 1; i++) {
      lrc = (byte) ((lrc ^ bytes[i]) & 0xff);
    }
    return lrc;
  }

  private static void updateTransaction(MTransaction merchantTransaction, EndPayment endPayment) {
    merchantTransaction.setTransactionId(endPayment.getTransactionId());
    merchantTransaction.setTransactionStatusLabel(TransactionStatus.transformMposTransactionStatus(endPayment.getStatus()));
  }

  @Override
  protected void proceed() {
    Log.i(TAG, "proceeding ...");
    endPayment = null;
    isShowingReceipt = false;
    sendToServer(Injector.get(CreatePayment.class));
    notifyUIForMessage(Injector.get(Application.class).getString(R.string.pay_insctruction));
  }

  @Override
  protected void sendToDongle(Message msg) {
    final Application application = Injector.get(Application.class);

    if (msg instanceof EndPayment) {
      endPayment = (EndPayment) msg;
      Log.i(TAG, "EndPayment :: " + endPayment.getStatus() + " " + endPayment.getResponse().getResponseCode()
          + endPayment.getResponse().getResponseCodeDetails());
      notifyUIForMessage(Payment.getEndPaymentMessage(endPayment, application));

      byte[] end = endPayment.getMessage();

      if (end != null) {
        Log.v(
            TAG,
            "EndPayment msg : ASCII=" + MessageConverter.hexaToAscii(MessageConverter.bytesToHexa(end)) + " Base64="
                + Bytes.toBase64(end));

        // A preview is shown only when the server sent a receipt and the merchant transaction has
        // a customer.
        if (endPayment.getReceipt() != null) {
          MTransaction merchantTransaction = Injector.getOrNull(MTransaction.class);

          if (merchantTransaction != null && merchantTransaction.getCustomer() != null) {
            isShowingReceipt = true;
            // Show preview receipt message
            notifyUIForReceipt(endPayment, merchantTransaction.getCustomer().getEmail(), merchantTransaction
                .getCustomer().getPhoneNumber(), merchantTransaction.getMode());
          }
        }

        // The reader gets the end message before the response code is checked, even when the run
        // then finishes with an error.
        DongleMessage dongleMsg = new DongleMessage(encapsulate(end));
        super.sendToDongle(dongleMsg);
      }

      // Check responseCode
      Response response = endPayment.getResponse();
      String responseCode = response.getResponseCode();

      // Any code other than the exact string SUCCESS ends the run as an MPOS_SERVER_ERROR. On
      // success, the remove-card prompt depends on the inherited flag.
      if (!responseCode.equals("SUCCESS")) {
        Log.w(TAG, "sendToDongle: responseCode=" + responseCode);
        Log.e(TAG, "sendToDongle: setIsConfigServerOk=false");

        finishWithError(getMessageErrorFromCode(application, responseCode, response.getResponseCodeDetails()),
            getConstantErrorFromCode(responseCode), null, Result.ResultType.MPOS_SERVER_ERROR);
      } else if (mustShowMessageRemoveCard) {
        notifyUIForRemoveYourCardMessage();
      }

      // EndTransaction
    } else if (msg instanceof EndTransaction) {
      EndTransaction endTransaction = (EndTransaction) msg;
      Log.i(TAG, "EndTransaction :: refreshConfigurationNeeded:" + endTransaction.isRefreshConfigurationNeeded());
      byte[] end = endTransaction.getMessage();

      if (end != null) {
        Log.i(
            TAG,
            "EndTransaction :: msg : ASCII=" + MessageConverter.hexaToAscii(MessageConverter.bytesToHexa(end))
                + " Base64=" + Bytes.toBase64(end));

        DongleMessage dongleMsg = new DongleMessage(encapsulate(end));
        super.sendToDongle(dongleMsg);
      }

      MTransaction merchantTransaction = Injector.get(MTransaction.class);
      updateTransaction(merchantTransaction, endPayment);
      Result result = new Result("MposTransaction is " + endPayment.getStatus(), merchantTransaction);
      result.setNeedRestart(endTransaction.isRefreshConfigurationNeeded());

      // At most one closing step runs: a restart prompt, else a delayed close for aborted
      // payments, else a close after the receipt dialog. Other statuses without a receipt reach
      // finish without notifyUIForClosing.
      if (endTransaction.isRefreshConfigurationNeeded()) {
        notifyUIAskRestart(application.getString(R.string.pay_restart_needed));
      } else {
        // Blocks the calling thread so the abort message stays visible. An interrupt is logged and
        // the close still happens.
        if (endPayment.getStatus() == MposTransactionStatus.ABORTED) {
          try {
            Thread.sleep(TIME_BEFORE_CLOSING_ABORTED_TRANSACTION_POPUP);
          } catch (InterruptedException e) {
            Log.e(TAG, "Thread error : " + e.getMessage());
          }

          notifyUIForClosing();
        } else if (isShowingReceipt) {
          try {
            // Wait DialogReceipt closing
            DialogManager manager = Injector.getOrNull(DialogManager.class);
            // Polls every 200 ms until the receipt dialog closes. An interrupt skips the close.
            while (manager.isDialogReceiptOpen()) {
              Thread.sleep(200);
            }

            manager.removeRemoveCardIntent();
            notifyUIForClosing();
          } catch (InterruptedException e) {
            Log.e(TAG, "Thread error : " + e.getMessage());
          }
        }
      }

      isShowingReceipt = false;
      finish(result);

      // Notification message
    } else if (msg instanceof NotificationMessage) {
      NotificationMessage notif = (NotificationMessage) msg;
      Log.i(TAG, "NotificationMessage ...");
      byte[] end = notif.getMessage();

      if (end != null) {
        Log.i(
            TAG,
            "NotificationMessage :: msg : ASCII=" + MessageConverter.hexaToAscii(MessageConverter.bytesToHexa(end))
                + " Base64=" + Bytes.toBase64(end));

        DongleMessage dongleMsg = new DongleMessage(encapsulate(end));
        super.sendToDongle(dongleMsg);
      }

      // Strings are shown in array order, and a null array shows nothing.
      if (notif.getNotification() != null) {
        String[] notifications = notif.getNotification();

        for (String notification : notifications) {
          notifyUIForMessage(notification);
        }
      }

      // Dongle message
    } else if (msg instanceof DongleMessage) {
      DongleMessage m = (DongleMessage) msg;
      Log.i(
          TAG,
          "DongleMessage :: msg : ASCII=" + MessageConverter.hexaToAscii(MessageConverter.bytesToHexa(m.getMessage()))
              + " Base64=" + Bytes.toBase64(m.getMessage()));

      DongleMessage dongleMsg = new DongleMessage(encapsulate(m.getMessage()));
      super.sendToDongle(dongleMsg);
    } else {
      // Other message types go to the base class without framing.
      super.sendToDongle(msg);
    }
  }

  @Override
  public void messageFromDongle(Message msg) {
    if (dongleDevice.filter(msg, this)) {
      super.messageFromDongle(msg);
    }
  }

  @Override
  public MposProcessor.Process getProcess() {
    return MposProcessor.Process.PAYMENT;
  }
}
