/*
 * Waiting-tickets phone screen that uses PhoneWebViewTickets' parent PhoneWaitingTickets
 * unchanged, under this app's package.
 */
package fr.zalritia.rovercash.smartphone.ui.activity;

import fr.zalritia.commons.activities.phone.PhoneWaitingTickets;

public class RCPhoneWaitingTickets extends PhoneWaitingTickets {
}
