package fr.zalritia.garvimexstandin;

import android.content.Intent;
import android.nfc.Tag;
import android.os.IBinder;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import io.garvimex.android.sdk.CashlessError;
import io.garvimex.android.sdk.CashlessInfo;
import io.garvimex.android.sdk.CashlessInfoDetailed;
import io.garvimex.android.sdk.CommitInfo;
import io.garvimex.android.sdk.ContractSettingsInfo;
import io.garvimex.android.sdk.ISDKService;
import io.garvimex.android.sdk.ISDKService_Stub;
import io.garvimex.android.sdk.OrderInfo;
import io.garvimex.android.sdk.PreOrder;
import io.garvimex.android.sdk.UploadResultOrders;
import io.garvimex.android.sdk.exceptions.SDKException;

/**
 * Stands in for the GarviMex daemon: the separate device program (package {@link #PACKAGE}) whose SDK service the
 * app's LMGarviMexSDK binds with {@link #ACTION}, and which reads and writes the cashless cards tapped on the NFC
 * reader. It keeps each card's balance (in cents, by the tag's id), debits or credits it as asked, and writes the
 * operation on the card at the commit, as the daemon does. A card it has never seen is new and holds nothing; a card
 * loaded at the event's top-up desk gets its balance from {@link #load}. Serves the members the app calls; the other
 * members of ISDKService answer that the stand-in does not serve them.
 */
public class GarviMexDaemon implements ISDKService {

	public static final String ACTION = "garvimex.intent.action.BIND_SDK";
	public static final String PACKAGE = "io.garvimex.daemon";

	private static GarviMexDaemon running;

	/** A card: its balance, and the operations asked since the last commit. */
	private static final class Card {
		long balance;
		long pending;
	}

	private final Map<UUID, Card> cards = new HashMap<>();
	private CommitInfo lastCommit;

	public GarviMexDaemon() {
		running = this;
	}

	/** The daemon this process runs last, or null. */
	public static GarviMexDaemon getRunning() {
		return running;
	}

	/** The binder the service hands to a client that binds it. */
	public IBinder binder() {
		return new ISDKService_Stub(this);
	}

	/** The card of this tag id loaded with this many cents at the top-up desk. */
	public synchronized void load(byte[] tagId, long cents) {
		card(uid(tagId)).balance += cents;
	}

	/** The balance written on the card of this tag id, in cents. */
	public synchronized long balance(byte[] tagId) {
		return card(uid(tagId)).balance;
	}

	private static UUID uid(byte[] tagId) {
		return UUID.nameUUIDFromBytes(tagId);
	}

	private Card card(UUID uid) {
		return cards.computeIfAbsent(uid, u -> new Card());
	}

	private Card known(ParcelUuid userId) {
		Card card = userId != null ? cards.get(userId.getUuid()) : null;
		if (card == null) {
			throw new SDKException(SDKException.ErrorCode.UNABLE_TO_READ);
		}
		return card;
	}

	@Override
	public synchronized ParcelUuid provideTag(Tag tag, Intent tagIntent) {
		// Only the NFC reader's tags: the USB reader's intents carry no tag this stand-in can read.
		if (tag == null) {
			throw new SDKException(SDKException.ErrorCode.UNABLE_TO_READ);
		}
		UUID uid = uid(tag.getId());
		card(uid);
		return new ParcelUuid(uid);
	}

	@Override
	public synchronized CashlessInfo getInfo(ParcelUuid userId) {
		Card card = known(userId);
		return new CashlessInfo(userId.getUuid(), card.balance, 0L, null, Collections.emptyMap(), Collections.emptyMap());
	}

	@Override
	public CashlessInfo getInfo(ParcelUuid userId, int timeout) {
		return getInfo(userId);
	}

	@Override
	public synchronized boolean credit(ParcelUuid userId, long amount) {
		known(userId).pending += amount;
		return true;
	}

	@Override
	public synchronized boolean debit(ParcelUuid userId, long amount) {
		Card card = known(userId);
		if (amount > card.balance + card.pending) {
			return false;
		}
		card.pending -= amount;
		return true;
	}

	/** Writes the operations asked since the last commit on the card, as one order. */
	@Override
	public synchronized boolean commit(ParcelUuid userId, String pin, boolean passPin) {
		Card card = known(userId);
		card.balance += card.pending;
		OrderInfo order = new OrderInfo(UUID.randomUUID(), card.pending, 0L, 0L);
		card.pending = 0;
		lastCommit = new CommitInfo(order);
		return true;
	}

	@Override
	public synchronized CommitInfo getCommitInfo() {
		return lastCommit;
	}

	/** A commit never fails here, so there is nothing to retry. */
	@Override
	public boolean hasRetry(ParcelUuid userId) {
		return false;
	}

	@Override
	public boolean retry(ParcelUuid userId) {
		return false;
	}

	/** API 1.3, the version the app's SDK is written for (major in the high 16 bits). */
	@Override
	public long getSdkImplVersion() {
		return (versionApiMajor << 16) | versionApiMinor;
	}

	private static UnsupportedOperationException notServed(String member) {
		return new UnsupportedOperationException(member + ": not served by the GarviMex daemon stand-in");
	}

	@Override
	public CashlessInfoDetailed getInfoDetailed(ParcelUuid userId, int timeout) {
		throw notServed("getInfoDetailed");
	}

	@Override
	public CashlessInfoDetailed getInfoDetailed(ParcelUuid userId) {
		throw notServed("getInfoDetailed");
	}

	@Override
	public boolean credit(ParcelUuid userId, long amount, ParcelUuid refContrat) {
		throw notServed("credit with a contract");
	}

	@Override
	public void displayExternalLcdNfcReader(String displayString, boolean isFinal) {
		throw notServed("displayExternalLcdNfcReader");
	}

	@Override
	public void forceSynchronization() {
		throw notServed("forceSynchronization");
	}

	@Override
	public UploadResultOrders getForceSynchronizationResult() {
		throw notServed("getForceSynchronizationResult");
	}

	@Override
	public void registerAppIdentity(String appId, String appSecret, String appName) {
		throw notServed("registerAppIdentity");
	}

	@Override
	public boolean cancelOrder(ParcelUuid userId, OrderInfo order) {
		throw notServed("cancelOrder");
	}

	@Override
	public boolean isConfigValid() {
		throw notServed("isConfigValid");
	}

	@Override
	public boolean setGuarantee(ParcelUuid userId, long amount) {
		throw notServed("setGuarantee");
	}

	@Override
	public long getGuarantee(ParcelUuid userId) {
		throw notServed("getGuarantee");
	}

	@Override
	public ParcelUuid formatFactory(ParcelUuid userId) {
		throw notServed("formatFactory");
	}

	@Override
	public PreOrder getPreOrder(String merchantReference) {
		throw notServed("getPreOrder");
	}

	@Override
	public CashlessError sendPreOrderConfirmation(String merchantReference, ParcelUuid uid) {
		throw notServed("sendPreOrderConfirmation");
	}

	@Override
	public void checkOnlineActionOnNetwork(ParcelUuid userId) {
		throw notServed("checkOnlineActionOnNetwork");
	}

	@Override
	public CashlessError isOnlineActionOnNetworkDone() {
		throw notServed("isOnlineActionOnNetworkDone");
	}

	@Override
	public ContractSettingsInfo getContractSettingsInfo() {
		throw notServed("getContractSettingsInfo");
	}

	@Override
	public boolean isNew(ParcelUuid userId) {
		throw notServed("isNew");
	}

	@Override
	public ParcelUuid getGarviMexUid(ParcelUuid userId) {
		throw notServed("getGarviMexUid");
	}

	@Override
	public void stopRetry(ParcelUuid userId) {
		throw notServed("stopRetry");
	}
}
