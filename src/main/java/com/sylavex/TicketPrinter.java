/*
 * Chooses which receipts a transaction outcome calls for, orders them, and checks the terminal's
 * printer before each, reporting problems to the user. printTickets maps the request's accepted or
 * refused ticket flags to a TicketRecipient, arranges the merchant and customer ticket texts into
 * a first and a second slot, queries device.getPrinterStatus() for each non-empty slot and asks
 * for confirmation between the two. Non-zero status codes and thrown exceptions both go through
 * showPrintError, which turns them into French messages, logs them, shows a toast and waits on a
 * cardholder dialog.
 */
package com.sylavex;

import android.content.Context;
import android.widget.Toast;

import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.nepsa.utils.SylavexLogger;

import java.util.logging.Level;

public final class TicketPrinter
{
    /**
     * This method selects the tickets to print for the transaction outcome and checks the printer for each of them
     * @param transaction the transaction request holding the ticket choices
     * @param response the transaction response holding the tickets
     * @param device the terminal
     * @param activity context used for preferences and messages
     * @param uiCallback callback used to show messages
     * @return 0 when no ticket is wanted, 1 when done, -1 on error
     */
    public static int printTickets(final TransactionRequest transaction, final TransactionResponse response, final Terminal device, final Context activity, final UICallback uiCallback)
    {
        // Holds the status of the first ticket's check only; it never becomes the return value.
        int statusCode = 0;
        TicketRecipient recipient;
        // A successful response reads the accepted-ticket flags and a failed one the
        // refused-ticket flags; the two branches are otherwise identical.
        if (response.isSuccessful())
        {
            // Both Boolean flags must be set to count; if either is null, both tickets are wanted
            // in customer-then-merchant order.
            if (transaction.printAcceptedCustomerTicket != null && transaction.printAcceptedMerchantTicket != null)
            {
                if (transaction.printAcceptedCustomerTicket && transaction.printAcceptedMerchantTicket)
                {
                    // With both tickets wanted, the merchant-first flag decides only the order
                    // between them.
                    if (!transaction.printAcceptedMerchantTicketFirst)
                    {
                        recipient = TicketRecipient.CustomerAndMerchant;
                    }
                    else
                    {
                        recipient = TicketRecipient.MerchantAndCustomer;
                    }
                }
                else
                {
                    if (transaction.printAcceptedCustomerTicket)
                    {
                        recipient = TicketRecipient.Customer;
                    }
                    else
                    {
                        if (transaction.printAcceptedMerchantTicket)
                        {
                            recipient = TicketRecipient.Merchant;
                        }
                        else
                        {
                            recipient = TicketRecipient.None;
                            // The only early exit: both flags set and both false means no ticket,
                            // so 0 is returned before the printer is touched.
                            return 0;
                        }
                    }
                }
            }
            else
            {
                recipient = TicketRecipient.CustomerAndMerchant;
            }
        }
        else
        {
            if (transaction.printRefusedCustomerTicket != null && transaction.printRefusedMerchantTicket != null)
            {
                if (transaction.printRefusedCustomerTicket && transaction.printRefusedMerchantTicket)
                {
                    if (!transaction.printRefusedMerchantTicketFirst)
                    {
                        recipient = TicketRecipient.CustomerAndMerchant;
                    }
                    else
                    {
                        recipient = TicketRecipient.MerchantAndCustomer;
                    }
                }
                else
                {
                    if (transaction.printRefusedCustomerTicket)
                    {
                        recipient = TicketRecipient.Customer;
                    }
                    else
                    {
                        if (transaction.printRefusedMerchantTicket)
                        {
                            recipient = TicketRecipient.Merchant;
                        }
                        else
                        {
                            recipient = TicketRecipient.None;
                            return 0;
                        }
                    }
                }
            }
            else
            {
                recipient = TicketRecipient.CustomerAndMerchant;
            }
        }
        // Slots start in merchant, customer order, which is already the MerchantAndCustomer
        // arrangement; the switch rearranges or empties them.
        String firstTicket = response.getMerchantTicket();
        String secondTicket = response.getCustomerTicket();
        switch (recipient)
        {
        case Merchant:
        {
            secondTicket = null;
            break;
        }
        case Customer:
        {
            // The customer ticket moves into the first slot, so a single ticket always sits in the
            // first slot.
            firstTicket = secondTicket;
            secondTicket = null;
            break;
        }
        case CustomerAndMerchant:
        {
            // Swap so the customer ticket comes first.
            String tmp = firstTicket;
            firstTicket = secondTicket;
            secondTicket = tmp;
            break;
        }
        case MerchantAndCustomer:
            break;
        // Only None lands here, and the branches above have already returned for it.
        default:
        {
            firstTicket = null;
            secondTicket = null;
            break;
        }
        }
        boolean printed = false;
        try
        {
            if (firstTicket != null && !firstTicket.isEmpty())
            {
                // A non-zero code only shows an error; execution still goes on to the second
                // ticket.
                statusCode = device.getPrinterStatus();
                if (statusCode != 0)
                    showPrintError(null, activity, uiCallback, statusCode);
                // Set whenever the first ticket is non-empty, whatever its status, so a second
                // ticket is then always preceded by the confirmation prompt.
                printed = true;
            }
            if (secondTicket != null && !secondTicket.isEmpty())
            {
                if (printed)
                {
                    // Timeout comes from the CLI_TBT preference in seconds: the default "15" gives
                    // 15000 ms; a non-numeric value throws NumberFormatException, handled by the
                    // catch below.
                    int timeoutMs = Integer.valueOf(PrefStore.getPref(activity, "CLI_TBT", "15")) * 1000;
                    CardholderDialog.askResultQuestion(uiCallback, "VALIDER POUR\nDEUXIEME TICKET", null, 0, timeoutMs, MessageCode.UNKNOWN);
                }
                int statusCode2 = device.getPrinterStatus();
                if (statusCode2 != 0)
                    showPrintError(null, activity, uiCallback, statusCode2);
            }
        }
        catch (Exception e)
        {
            // Exceptions from the printer query, the preference parse or the dialog end the run
            // with -1; non-zero status codes alone do not.
            showPrintError(e, activity, uiCallback, null);
            return -1;
        }
        response.getExtendedResultList();
        // Reached whenever nothing was thrown, even if a status check reported an error.
        return 1;
    }

    /**
     * Single-ticket form of the check: returns 1 only when the status is 0, otherwise reports the
     * error and returns -1; the ticket text is not read.
     */
    private static int printWithCheck(String ticket, final Terminal device, Context activity, UICallback uiCallback)
    {
        try
        {
            int statusCode = device.getPrinterStatus();
            if (statusCode != 0)
            {
                showPrintError(null, activity, uiCallback, Integer.valueOf(statusCode));
                return -1;
            }
            return 1;
        }
        catch (Exception e)
        {
            showPrintError(e, activity, uiCallback, null);
            return -1;
        }
    }

    /**
     * Callers pass either an exception or a status code; the status path unboxes statusCode, so it
     * must be non-null whenever e is null.
     */
    private static void showPrintError(Exception e, Context activity, UICallback uiCallback, Integer statusCode)
    {
        // An exception without a message is treated as "", which falls to the default case and
        // shows an empty reason.
        String stringCode = e != null ? e.getMessage() : null;
        if (stringCode == null)
            stringCode = "";
        String eMessage;
        if (e != null)
        {
            switch(stringCode)
            {
            // This message suppresses all feedback: no log, toast or dialog.
            case "Ignore No Printer":
            {
                return;
            }
            case "Printer Not Ready":
            {
                eMessage = "Imprimante indisponible";
                break;
            }
            case "Printer Cover Open":
            {
                eMessage = "Capot ouvert";
                break;
            }
            case "Paper not present":
            {
                eMessage = "Plus de papier";
                break;
            }
            default:
            {
                if (SylavexLogger.sylavexLogger != null && SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
                    SylavexLogger.sylavexLogger.severe("printTickets() unknown message " + stringCode);
                eMessage = stringCode;
                break;
            }
            }
        }
        else
        {
            // Codes 1 to 3 have fixed texts; any other code logs and shows an empty reason,
            // because stringCode stays "" when no exception is given.
            int code = statusCode;
            switch (code)
            {
            case 1:
            {
                eMessage = "Capot ouvert";
                break;
            }
            case 2:
            {
                eMessage = "Plus de papier/Capot ouvert";
                break;
            }
            case 3:
            {
                eMessage = "Imprimante indisponible";
                break;
            }
            default:
            {
                if (SylavexLogger.sylavexLogger != null && SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
                    SylavexLogger.sylavexLogger.severe("printTickets() unknown message " + stringCode);
                eMessage = stringCode;
                break;
            }
            }
        }
        // Every path that did not return above logs a warning, shows a long toast and then a
        // 30-second dialog with the same text.
        if (SylavexLogger.sylavexLogger != null && SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
            SylavexLogger.sylavexLogger.warning("printTickets() Received exception when printing : " + eMessage);
        String errMessage = "ERREUR PENDANT l'IMPRESSION\n" + eMessage;
        Toast.makeText(activity, errMessage, Toast.LENGTH_LONG).show();
        CardholderDialog.askResultQuestion(uiCallback, errMessage, null, 0, 30 * 1000, MessageCode.UNKNOWN);
    }
}
