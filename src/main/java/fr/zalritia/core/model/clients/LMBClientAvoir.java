/*
 * Models a customer credit note stored as one row of clients_avoirs, and holds the static
 * workflows that create, consume and look up credit notes through the server API. Creating and
 * consuming each record an ActionLMB on the current document before the request runs. On an
 * offline failure they mark that action as degraded and let the caller decide whether to continue
 * locally. Consumption handles a list one note at a time, with each response callback starting the
 * next request. Lookups by client merge the server's list with local rows matched by uuid_lm. All
 * date reads and writes share one static formatter.
 */
package fr.zalritia.core.model.clients;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.codeBarre.CodeBarreManager;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.Utils;
import fr.zalritia.tpe.utils.Utils.JSONUtils;
import fr.zalritia.tpe.utils.Utils.ThreadUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LMBClientAvoir extends LMBMetaModel implements WithLmUuid, WithBarCode {

	/**
	 * Key column name, returned by getKeyName.
	 */
	public static final String PRIMARY = "id_client_avoir";

	public static final String SQL_TABLE = "clients_avoirs";
	public static final String UUID_LM = "uuid_lm";
	public static final String DATE_CREATION = "date_creation";
	public static final String ID_CLIENT = "id_client";
	public static final String MONTANT = "montant";
	public static final String CODE_AVOIR = "code_avoir";
	public static final String DATE_EXPIRATION = "date_expiration";
	public static final String DATE_BURN = "date_burn";
	public static final String CREATION_UUID_REGLEMENT = "creation_uuid_reglement";
	public static final String USAGE_UUID_REGLEMENT = "usage_uuid_reglement";
	public static final String SOURCE_TYPE = "source_type";
	public static final String SOURCE_ID = "source_id";

	public LMBClientAvoir(HashMap<String, Object> dbData) {
		super(dbData);
	}

	public LMBClientAvoir() {
		super();
	}

	private LMBClientAvoir(Parcel in) {
		super(in);
	}

	public String getUUIDLM() {
		return getDataAsString(UUID_LM);
	}

	public BigDecimal getMontant() {
		return getDataAsBigDecimal(MONTANT);
	}

	public void setMontant(BigDecimal montant) {
		setData(MONTANT, montant);
	}

	public String getCodeAvoir() {
		return getDataAsString(CODE_AVOIR);
	}

	public String getDateCreationAsString() {
		return getDataAsString(DATE_CREATION);
	}

	/**
	 * SimpleDateFormat is not thread-safe, so every parse and format below locks on this one
	 * shared instance.
	 */
	private static SimpleDateFormat dateParser = LMBDateFormatters.getFormatterForRequest(true);

	/**
	 * Parses the stored creation string with the shared formatter and returns null when the text
	 * cannot be parsed.
	 */
	public Date getDateCreation() {
		try {
			synchronized (dateParser) {
				return dateParser.parse(getDateCreationAsString());
			}
		} catch (ParseException e) {
			return null;
		}
	}

	public String getDateBurnAsString() {
		return getDataAsString(DATE_BURN);
	}

	public Date getDateBurn() {
		try {
			synchronized (dateParser) {
				return dateParser.parse(getDateBurnAsString());
			}
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Formats the current time with the same formatter that getDateBurn parses with, so the stored
	 * value reads back as a Date.
	 */
	public void setDateBurnNow() {
		String dateBurn;
		synchronized (dateParser) {
			dateBurn = dateParser.format(new Date());
		}
		setData(DATE_BURN, dateBurn);
	}

	public String getDateExpirationAsString() {
		return getDataAsString(DATE_EXPIRATION);
	}

	public Date getDateExpiration() {
		try {
			synchronized (dateParser) {
				return dateParser.parse(getDateExpirationAsString());
			}
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @return : {@link LMBClientAvoir#getDateCreation()} si l'avoir n'est pas utilisé ou
	 * {@link LMBClientAvoir#getDateBurn()} si l'aviord est déjà utilisé.
	 */
	public Date getMostRecentDate() {
		// An expired note that was never burned goes to getDateBurn, which then parses a blank
		// value.
		return isDisponible() ? getDateCreation() : getDateBurn();
	}

	public String getCreationUuidReglement() {
		return getDataAsString(CREATION_UUID_REGLEMENT);
	}

	public void setUsageUuidReglement(String uuid) {
		setData(USAGE_UUID_REGLEMENT, uuid);
	}

	/**
	 * Catching any Exception also covers getDateExpiration returning null: a missing or unparsable
	 * expiration date makes .before throw, and the note then counts as not expired.
	 */
	public boolean isExpired() {
		try {
			return getDateExpiration().before(new Date());
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isDisponible() {
		// A note is available only when its burn date is null, empty or whitespace and it has not
		// expired. For example, a note with no burn date that expired yesterday gives false.
		return StringUtils.isBlank(getDateBurnAsString()) && !isExpired();
	}

	public static String getConditionDisponible() {
		// SQL form of the availability rule, for use in WHERE clauses. Empty strings count as
		// NULL, and expiration is compared as text against DATETIME('now','localtime'). That
		// comparison only gives the right order if stored dates sort like that datetime format.
		return "(date_burn IS NULL OR date_burn = '') AND (date_expiration IS NULL OR date_expiration = '' OR date_expiration > DATETIME('now','localtime'))";
	}

	public void setCreationReglement(ReglementAvoir.AvoirGenerate avoir) {
		setData(CREATION_UUID_REGLEMENT, avoir.getLmUuid());
	}

	public long getClientID() {
		return getDataAsLong(ID_CLIENT);
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public String getEvtModelName() {
		return "avoir";
	}

	@Override
	public String[] getDBModel() {
		// Columns that are persisted; the key column is not in this list.
		return new String[]{
				UUID_LM,
				DATE_CREATION,
				ID_CLIENT,
				MONTANT,
				CODE_AVOIR,
				DATE_EXPIRATION,
				DATE_BURN,
				CREATION_UUID_REGLEMENT,
				USAGE_UUID_REGLEMENT,
				SOURCE_TYPE,
				SOURCE_ID
		};
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The class has no instance fields, so the parent's parcel carries all the state that the
		// private Parcel constructor reads back.
		super.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<LMBClientAvoir> CREATOR = new Parcelable.Creator<LMBClientAvoir>() {
		@Override
		public LMBClientAvoir createFromParcel(Parcel in) {
			return new LMBClientAvoir(in);
		}

		@Override
		public LMBClientAvoir[] newArray(int size) {
			return new LMBClientAvoir[size];
		}
	};

	@Override
	public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
		return LMBUUID.ID_TYPE.ID_TYPE_AVOIR;
	}

	@Override
	public String getBarCodeColName() {
		// The barcode column is code_avoir, so getCodeBarre and setCodeBarre read and write the
		// same value as the credit-note code.
		return CODE_AVOIR;
	}

	@Override
	public String getBarCodeType() {
		return LMBCodeBarreIndex.CodeBarreTypes.avoirs.type;
	}

	@Override
	public String getIdBarCode() {
		return LMBCodeBarreIndex.CodeBarreTypes.avoirs.id;
	}

	@Override
	public String getCodeBarre() {
		return getCodeAvoir();
	}

	@Override
	public void setCodeBarre(String barcode) {
		setData(CODE_AVOIR, barcode);
	}


	/* ====================== ====================== ======================

 	================ GESTION DE L'OBJET AVOIR CLIENT ================

	 ====================== ====================== ====================== */

	private static List<LMBClientAvoir> getAvoirsDisponibles(List<LMBClientAvoir> list) {
		// Keeps only the entries that pass isDisponible, in their original order.
		List<LMBClientAvoir> out = new ArrayList<>();
		for (LMBClientAvoir single : list) {
			if (single.isDisponible()) {
				out.add(single);
			}
		}
		return out;
	}

	/**
	 * Creates a credit note for the document's client through AVOIRS_CLIENT and reports the
	 * outcome through exactly one AvoirResult path: success, definitive error or the degraded-mode
	 * prompt.
	 */
	public static void createAvoirClient(final LMDocument currentDoc, final BigDecimal montant, final AvoirResult result) {
		// With a profile that is not LMB, no request is sent and the call ends right away with a
		// definitive error.
		if (!ProfileHolder.isActiveProfileLMB()) {
			result.onError(true);
		} else {
			Client client = currentDoc.getClient();
			// AvoirGenerate builds the LMBClientAvoir, and every body parameter below is read from
			// that object.
			final ReglementAvoir.AvoirGenerate avoir = new ReglementAvoir.AvoirGenerate(client, montant);
			final LMBClientAvoir clientAvoir = avoir.getAvoir();

			LMBHttpRequestNew.RequestBuilder builder = LMBHttpRequestNew.RequestBuilder.createPost(ApiUtil.APIs.AVOIRS_CLIENT);
			builder.addBodyParam(UUID_LM, clientAvoir.getUUIDLM());
			builder.addBodyParam(DATE_CREATION, clientAvoir.getDateCreationAsString());
			builder.addBodyParam(MONTANT, clientAvoir.getMontant());
			builder.addBodyParam(CODE_AVOIR, clientAvoir.getCodeAvoir());
			builder.addBodyParam(CREATION_UUID_REGLEMENT, clientAvoir.getCreationUuidReglement());

			builder.addBodyParam(SOURCE_TYPE, currentDoc.getSourceType());
			builder.addBodyParam(SOURCE_ID, currentDoc.getLmUuid());

			// The client uuid is sent only when a client exists and its uuid is not blank.
			if (client != null && !(StringUtils.isBlank(client.getLmUuid()))) {
				builder.addBodyParam("uuid_lm_client", client.getLmUuid());
			}

			// The action copies the URL and body as they stand now, before execution. Body
			// parameters must therefore all be added above this point.
			final LMDocument.ActionLMB actionLMB = new LMDocument.ActionLMB(LMDocument.ActionLMB.Type.AVOIR_CLIENT_CREATE);
			actionLMB.addParam("url", builder.getURL());
			actionLMB.addParams(builder.getBodyParams());
			currentDoc.addActionLMB(actionLMB);

			builder.setListener(new httpResponseListenerNew() {
				@Override
				public void onFailed(int error, String message) {
					CrashlyticsUtils.recordException(
							new Exception(LMBHttpRequestNew.class + " : createAvoirClient : Echec de création de l'avoir." + clientAvoir.getCodeAvoir() + " code " + error + " message : " + message)
					);
					Log_Dev.client.w(LMBHttpRequestNew.class, "createAvoirClient", "Echec de création de l'avoir." + clientAvoir.getCodeAvoir() + " code " + error + " message : " + message);
					// Only an offline failure offers degraded mode. Any other failure code ends in
					// a definitive error, which also deletes the local note.
					if (error == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()) {
						currentDoc.setActionDegrade(actionLMB);
						result.onModeDegrade(new Utils.BooleanListener() {
							@Override
							public void run(boolean success) {
								if (success) {
									// Once the caller accepts degraded mode, the note is saved and
									// sent locally, and success is reported without any server
									// confirmation.
									avoir.getAvoir().saveAndSend();
									result.onSuccess(avoir);
								} else {
									// Refusing degraded mode reports a non-definitive error, but
									// the local note is still deleted.
									onError(false);
								}
							}
						});
					} else {
						onError(true);
					}
				}

				@Override
				public void onSuccess(HttpResponseNew responseHttp) {
					result.onSuccess(avoir);
				}

				private void onError(boolean definitif) {
					// Deletes the local note before notifying, on both the definitive and the
					// refused-degraded paths.
					QueryExecutor.delete(clientAvoir);
					result.onError(definitif);
				}
			});
			builder.execute();
		}
	}

	public interface AvoirResult {
		void onModeDegrade(Utils.BooleanListener called);

		void onSuccess(ReglementAvoir.AvoirGenerate avoir);

		void onError(boolean definitif);
	}

	public static void burnAvoirsClient(final LMDocument currentDoc, final List<ReglementAvoir.AvoirUse> list, final AvoirsUseResult result) {
		// An empty list, or a profile that is not LMB, gives an empty result list at once, on the
		// caller's thread, with no request sent.
		if (!ProfileHolder.isActiveProfileLMB() || list.isEmpty()) {
			result.onFinished(new ArrayList<ResultAvoirUse>());
		} else {
			// This copy is drained by remove(0), so the caller's list is left untouched.
			final List<ReglementAvoir.AvoirUse> toBurn = new ArrayList<>(list);
			ThreadUtils.createAndStart(LMBClientAvoir.class, "burnAvoirsClient", new Runnable() {

				// Collects one ResultAvoirUse per processed note, in list order, whatever the
				// outcome.
				private final List<ResultAvoirUse> avoirsBurned = new ArrayList<>();

				@Override
				public void run() {
					burnNextAvoir();
				}

				// Requests run one after another: each response reaches finishBurnAvoir, which
				// calls this method again. For example, three notes give three requests in
				// sequence, then onFinished with three results.
				private void burnNextAvoir() {
					if (toBurn.isEmpty()) {
						result.onFinished(avoirsBurned);
					} else {
						final ReglementAvoir.AvoirUse avoir = toBurn.remove(0);
						final LMBClientAvoir clientAvoir = avoir.getAvoir();
						LMBHttpRequestNew.RequestBuilder builder = LMBHttpRequestNew.RequestBuilder.createPost(ApiUtil.APIs.BURN_AVOIR_CLIENT);
						builder.addBodyParam(CODE_AVOIR, clientAvoir.getCodeAvoir());
						// Gives the document a barcode the first time one is needed and stores it
						// on the document, so later notes in the list send the same value. The
						// cast requires currentDoc to implement WithBarCode.
						if(currentDoc.getCodeBarre() == null || (currentDoc.getCodeBarre().isEmpty())){
							currentDoc.setCodeBarre(CodeBarreManager.generateBarCode((WithBarCode) currentDoc));
						}
						// toPlainString avoids exponent notation. For example, an amount scaled as
						// 1E+1 is sent as "10".
						builder.addBodyParam(MONTANT, clientAvoir.getMontant().toPlainString());
						builder.addBodyParam("code_barre", currentDoc.getCodeBarre());
						builder.addBodyParam("id_vendeur", currentDoc.getIdVendeur());

						final LMDocument.ActionLMB actionLMB = new LMDocument.ActionLMB(LMDocument.ActionLMB.Type.AVOIR_CLIENT_BURN);
						actionLMB.addParam("url", builder.getURL());
						actionLMB.addParams(builder.getBodyParams());
						currentDoc.addActionLMB(actionLMB);

						builder.setListener(new httpResponseListenerNew() {

							private static final String BURNT = "burnt";
							private static final String ALREADY_BURNT = "already_burnt";

							@Override
							public void onFailed(int error, String message) {
								Log_Dev.client.w(LMBHttpRequestNew.class, "burnAvoirClient", "Echec du burn de l'avoir " + clientAvoir.getCodeAvoir() + " code " + error + " message : " + message);
								// In degraded mode, an accepted prompt burns the note locally and
								// sends an UPDATE event, while a refusal records a failure. Both
								// cases go on to the next note.
								if (error == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()) {
									currentDoc.setActionDegrade(actionLMB);
									result.onModeDegrade(clientAvoir, new Utils.BooleanListener() {
										@Override
										public void run(boolean success) {
											if (success) {
												burnLocal();
												clientAvoir.send(LMBEvent.Type.UPDATE);
											}
											finishBurnAvoir(success, "");
										}
									});
								} else {
									finishBurnAvoir(false, "");
								}
							}

							@Override
							public void onSuccess(HttpResponseNew responseHttp) {
								// The outcome is read from data.statut, ignoring case. "burnt"
								// burns the note locally, "already_burnt" records a failure with a
								// message, and any other value, including a missing one, records
								// an unknown error.
								final JSONObject content = JSONUtils.getJSONObject(responseHttp.body, "data");
								String statut = JSONUtils.getString(content, "statut");

								if (BURNT.equalsIgnoreCase(statut)) {
									burnLocal();
									finishBurnAvoir(true, null);
								} else if (ALREADY_BURNT.equalsIgnoreCase(statut)) {
									finishBurnAvoir(false, "L'avoir a déjà été utilisé.");
								} else {
									finishBurnAvoir(false, "Une erreur inconnue est survenue.");
								}
							}

							// Sets the burn date and usage uuid on the in-memory note.
							// finishBurnAvoir then writes these values, so this must run before
							// it.
							private void burnLocal() {
								clientAvoir.setDateBurnNow();
								clientAvoir.setUsageUuidReglement(avoir.getLmUuid());
							}


							private void finishBurnAvoir(boolean success, String error) {
								// Only successes touch the database. Values are quoted with
								// sqlEscapeString, and the row is matched on the uuid given by the
								// AvoirUse, not on clientAvoir.
								if (success) { // on ne met à jour qu'en cas de succes
									String query = "UPDATE clients_avoirs SET "
											+ DATE_BURN + " = " + DatabaseUtils.sqlEscapeString(clientAvoir.getDateBurnAsString()) + ", "
											+ USAGE_UUID_REGLEMENT + " = " + DatabaseUtils.sqlEscapeString(avoir.getLmUuid())
											+ " WHERE uuid_lm = " + DatabaseUtils.sqlEscapeString(avoir.getAvoirUUID());
									QueryExecutor.rawQuery(query);
								}
								// The result is added before moving on, so results keep the order
								// of the input list.
								avoirsBurned.add(new ResultAvoirUse(avoir, success, error));
								burnNextAvoir();
							}
						});
						builder.execute();
					}

				}
			});
		}
	}

	public interface AvoirsUseResult {
		void onModeDegrade(LMBClientAvoir avoir, Utils.BooleanListener called);

		void onFinished(List<ResultAvoirUse> results);
	}

	/**
	 * The error is null after a server "burnt", an empty string after an offline or other request
	 * failure, and a French message after a refused or unknown status.
	 */
	public static class ResultAvoirUse {
		private ReglementAvoir.AvoirUse avoir;
		private boolean success;
		private String error;

		private ResultAvoirUse(ReglementAvoir.AvoirUse avoir, boolean success, String error) {
			this.avoir = avoir;
			this.success = success;
			this.error = error;
		}

		public ReglementAvoir.AvoirUse getAvoir() {
			return avoir;
		}

		public boolean isSuccess() {
			return success;
		}

		public String getError() {
			return error;
		}
	}

	/**
	 * Same lookup as getAvoirsUseFromClient, filtered down to the notes that pass isDisponible.
	 */
	public static void getAvoirsDisponibleFromClient(final LMDocument currentDoc, Client client, final AvoirsResult result) {
		getAvoirsUseFromClient(currentDoc, client, new AvoirsResult() {
			@Override
			public void run(ResultAvoirs resultAvoirs) {
				LMBClientAvoir.ResultAvoirs resultAvoirsDisponible = new ResultAvoirs(getAvoirsDisponibles(resultAvoirs.avoirs));
				result.run(resultAvoirsDisponible);
			}
		});
	}

	/**
	 * currentDoc may be null. In that case no action is recorded, and an offline failure marks
	 * nothing as degraded.
	 */
	public static void getAvoirClientFromCode(final LMDocument currentDoc, String code, final AvoirsResult result) {
		final LMDocument.ActionLMB data;
		if (currentDoc != null) {
			data = new LMDocument.ActionLMB(LMDocument.ActionLMB.Type.AVOIR_CLIENT_GET);
			// The action's URL is built from the API prefix and name, because the builder is only
			// created below.
			data.addParam("url", ApiUtil.APIs.AVOIRS_CLIENT.getPrefix() + ApiUtil.APIs.AVOIRS_CLIENT.toString());
			data.addParam("code_avoir", code);
			currentDoc.addActionLMB(data);
		} else {
			data = null;
		}

		final LMBHttpRequestNew.RequestBuilder builder = LMBHttpRequestNew.RequestBuilder.createGet(ApiUtil.APIs.AVOIRS_CLIENT);
		builder.addBodyParam("code_avoir", code);

		builder.setListener(new httpResponseListenerNew() {
			@Override
			public void onFailed(int error, String message) {
				if (error == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode() && currentDoc != null && data != null) {
					currentDoc.setActionDegrade(data);
				}
				// Every failure, offline or not, returns an empty list rather than an error.
				result.run(new ResultAvoirs(new ArrayList<LMBClientAvoir>()));
			}

			@Override
			public void onSuccess(final HttpResponseNew responseHttp) {
				final List<LMBClientAvoir> avoirs = new ArrayList<>();
				final JSONArray jsonArray = JSONUtils.getJSONArray(responseHttp.body, "data");
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						LMBClientAvoir avoir = createClientAvoir(JSONUtils.getJSONObject(jsonArray, i));
						// Entries with a blank code or a zero amount are skipped. An entry that
						// throws while being read is logged with the whole array and skipped, and
						// the rest are still returned.
						if (StringUtils.isNotBlank(avoir.getCodeAvoir()) && avoir.getMontant().compareTo(BigDecimal.ZERO) != 0) {
							avoirs.add(avoir);
						}
					} catch (Exception e) {
						Log_Dev.general.e(LMBClientAvoir.class, "getAvoirClientFromCode.onSuccess", "Avoir reçu mal formatté : " + jsonArray, false);
					}
				}
				result.run(new ResultAvoirs(avoirs));
			}

		});
		builder.execute();
	}

	public interface SoldeResult {
		void onResult(BigDecimal total);
	}

	/**
	 * Va retourner le total des avoirs encore disponible pour ce client
	 */
	public static void getSoldeAvoirsFromClient(LMDocument currentDoc, Client client, final SoldeResult result) {
		getAvoirsDisponibleFromClient(currentDoc, client, new AvoirsResult() {
			@Override
			public void run(ResultAvoirs resultAvoirs) {
				BigDecimal solde = BigDecimal.ZERO;
				for (LMBClientAvoir avoir : resultAvoirs.avoirs) {
					solde = solde.add(avoir.getMontant());
				}
				result.onResult(solde);
			}
		});
	}

	public interface AvoirsResult {
		void run(ResultAvoirs avoirs);
	}

	public static class ResultAvoirs {
		public List<LMBClientAvoir> avoirs;

		private ResultAvoirs(List<LMBClientAvoir> avoirs) {
			this.avoirs = avoirs;
		}
	}

	/**
	 * Returns every note the server lists for the client, burned ones included. When the request
	 * fails, it falls back to the local rows for the client's id.
	 */
	public static void getAvoirsUseFromClient(LMDocument currentDoc, final Client client, final AvoirsResult result) {
		// A missing client, a blank client uuid or a profile that is not LMB gives an empty list
		// without any query or request.
		if (!ProfileHolder.isActiveProfileLMB() || client == null || StringUtils.isBlank(client.getLmUuid())) {
			result.run(new ResultAvoirs(new ArrayList<LMBClientAvoir>()));
		} else {
			final Map<String, LMBClientAvoir> mapAvoirs = new HashMap<>();
			long IDClient = client.getKeyValue();
			// Local rows are indexed by uuid_lm for the merge and the fallback. If two rows share
			// a uuid, the later one replaces the earlier one.
			List<LMBClientAvoir> avoirs = UIFront.getListOf(new LMBSimpleSelect<>(LMBClientAvoir.class, ID_CLIENT + " = " + IDClient));
			for (LMBClientAvoir avoir : avoirs) {
				mapAvoirs.put(avoir.getUUIDLM(), avoir);
			}

			final Client.RequestGetAvoirsDisponibles avoirsDisponibles = client.getAvoirsDisponibles();

			avoirsDisponibles.setListener(new httpResponseListenerNew() {
				@Override
				public void onFailed(int errorCode, String message) {
					// The fallback list comes from HashMap values, so its order is not defined.
					result.run(new ResultAvoirs(new ArrayList<>(mapAvoirs.values())));
				}

				@Override
				public void onSuccess(HttpResponseNew responseHttp) {
					List<LMBClientAvoir> avoirs = new ArrayList<>();
					final JSONArray jsonArray = JSONUtils.getJSONArray(responseHttp.body, "data");
					for (int i = 0; i < jsonArray.length(); i++) {
						LMBClientAvoir avoirFetched = createClientAvoir(JSONUtils.getJSONObject(jsonArray, i));
						if (StringUtils.isNotBlank(avoirFetched.getCodeAvoir()) && avoirFetched.getMontant().compareTo(BigDecimal.ZERO) != 0) {
							// Only server entries are returned. A local row whose uuid the server
							// does not list is dropped.
							avoirs.add(mergeClientAvoir(avoirFetched, mapAvoirs.get(avoirFetched.getUUIDLM())));
						}
					}

					result.run(new ResultAvoirs(avoirs));
				}

				// Server values win. Local values only fill a client id of zero or less, a blank
				// creation uuid, or a creation date that cannot be parsed.
				private LMBClientAvoir mergeClientAvoir(LMBClientAvoir avoirFetched, LMBClientAvoir avoirDB) {
					if (avoirDB != null) {
						if (avoirFetched.getClientID() <= 0) {
							avoirFetched.setData(ID_CLIENT, avoirDB.getClientID());
						}
						if (StringUtils.isBlank(avoirFetched.getCreationUuidReglement())) {
							avoirFetched.setData(CREATION_UUID_REGLEMENT, avoirDB.getCreationUuidReglement());
						}
						if (avoirFetched.getDateCreation() == null) {
							avoirFetched.setData(DATE_CREATION, avoirDB.getDateCreationAsString());
						}
					}
					return avoirFetched;
				}

			});

			// The request runs on a new thread, so this method returns before any result is
			// delivered.
			ThreadUtils.createAndStart(LMBClientAvoir.class, "getAvoirsUseFromClient", new Runnable() {
				@Override
				public void run() {
					avoirsDisponibles.execute(currentDoc);
				}
			});
		}
	}

	/**
	 * Builds an unsaved note from one JSON object. For the code, it tries code_avoir, then
	 * code_barre, then code, keeping the first value that is not blank.
	 */
	private static LMBClientAvoir createClientAvoir(JSONObject json) {
		final LMBClientAvoir avoir = new LMBClientAvoir();
		avoir.setData(MONTANT, GetterUtil.getBigDecimal(json, MONTANT));
		avoir.setData(CODE_AVOIR, JSONUtils.getString(json, CODE_AVOIR));
		avoir.setData(DATE_CREATION, JSONUtils.getString(json, DATE_CREATION));
		avoir.setData(DATE_EXPIRATION, JSONUtils.getString(json, DATE_EXPIRATION));
		avoir.setData(DATE_BURN, JSONUtils.getString(json, DATE_BURN));
		avoir.setData(CREATION_UUID_REGLEMENT, JSONUtils.getString(json, CREATION_UUID_REGLEMENT));
		avoir.setData(USAGE_UUID_REGLEMENT, JSONUtils.getString(json, USAGE_UUID_REGLEMENT));
		avoir.setData(UUID_LM, JSONUtils.getString(json, UUID_LM));
		avoir.setData(ID_CLIENT, GetterUtil.getLong(json, ID_CLIENT));
		avoir.setData(SOURCE_TYPE, GetterUtil.getString(json, SOURCE_TYPE));
		avoir.setData(SOURCE_ID, GetterUtil.getLong(json, SOURCE_ID));
		if (StringUtils.isBlank(avoir.getCodeAvoir())) {
			avoir.setData(CODE_AVOIR, JSONUtils.getString(json, "code_barre"));
		}

		if (StringUtils.isBlank(avoir.getCodeAvoir())) {
			avoir.setData(CODE_AVOIR, JSONUtils.getString(json, "code"));
		}

		return avoir;
	}

	@Override
	public int getIdRefType() {
		return 28;
	}
}
