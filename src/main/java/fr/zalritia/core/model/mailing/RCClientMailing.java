/*
 * Builds JSON payloads for a receipt-mailing endpoint and posts them over HTTP, either as free
 * text for one address or as a full sale ticket taken from a document wrapper. Both payloads share
 * a header: an hourly SHA-256 token, the device IP, fixed licence and template markers, the device
 * make and model, and company info carrying the app version. They then add the ticket, the send
 * action and a list of recipient objects. For a document, getJSONTicket gathers header data, sale
 * and discount lines, VAT summary lines and payment lines, and getNFInfos appends signature
 * entries. The class keeps no state beyond static constants.
 */
package fr.zalritia.core.model.mailing;

import android.content.Context;
import android.os.Build;

import fr.zalritia.core.R;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.RCHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.internet.utils.HttpUtils;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.object.TicketInfosNF;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.utils.StringsUtils;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RCClientMailing {

	/**
	 * Prefix that constructToken joins to the current date-hour string before hashing.
	 */
	private final static String ROVERCASH_BASE_TOKEN = "REPLACE_WITH_TOKEN_SALT";
	/**
	 * The constants below are the JSON key names and fixed values written into the payload, so
	 * renaming one changes what the endpoint receives.
	 */
	private final static String TOKEN = "token";
	private final static String IP = "ip";
	private final static String LICENCE = "licence";
	private final static String ROVERCASH_LITE = "rovercash_lite";
	private final static String TEMPLATE = "template";
	private final static String RECEIPT = "receipt";
	private final static String INFO_TABLETTE = "info_tablette";
	private final static String INFORMATIONS = "informations";
	private final static String ACTION = "action";
	private final static String SEND_EMAIL = "send_email";
	private final static String TICKET = "ticket";
	private final static String CHAMPS_NF = "champs_nf";
	private final static String DESTINATAIRES = "destinataires";
	private final static String EMAIL = "email";
	private final static String INFORMATION_TICKET = "information_ticket";
	private final static String ID_TICKET = "id_ticket";
	private final static String DATE_HEURE = "date_heure";
	private final static String LIGNE_TICKET = "ligne_ticket";
	private final static String LIGNE_TVA = "ligne_tva";
	private final static String LIGNE_ENCAISSEMENT = "ligne_encaissement";
	private final static String CATEGORY_PRODUIT = "B";
	private final static String QTE = "qte";
	private final static String LIB = "lib";
	private final static String TOTAL = "total";
	private final static String LINE_AMT = "montant_ligne";
	private final static String PU_TTC_REMISE = "pu_ttc_remise";
	private final static String REMISE_AMT = "montant_remise";
	private final static String REMISE_TYPE = "type_remise";
	private final static String TVA_CODE = "tva_code";
	private final static String TOTAL_TICKET_TTC = "total_ticket_ttc";
	private final static String CLIENT = "client";
	private final static String MONTANT = "montant";
	private final static String CODE_BARRE = "code_barre";
	private final static String NUMERO = "numero";
	private final static String MESSAGE_FOOTER = "message_footer";


	/**
	 * Any exception while building the payload makes constructJSONMailToApi return null, and the
	 * send is then abandoned with only a log line. Success and failure are only logged, and
	 * nothing is reported back to the caller.
	 */
	public static void sendBodyByApi(Context context, String text, String destinataire) {
		JSONObject jsonObjectSend = constructJSONMailToApi(context , text,  destinataire);
		if (jsonObjectSend == null) {
			System.err.println("Mail failure");
			return;
		}
		// The request targets the client-mail API with an empty prefix, and executePost sends the
		// payload as a JSON string body.
		RCHttpRequestNew httpRequest = new RCHttpRequestNew(ApiUtil.PrefixApi.EMPTY.toString(), ApiUtil.APIs.RC_CLIENT_MAIL.toString(),
				new httpResponseListenerNew() {
					@Override
					public void onFailed(int code, String messageErr) {
						System.err.println("Mail failure");
					}

					@Override
					public void onSuccess(HttpResponseNew responseContent) {
						System.err.println("Mail envoyé");
					}
				});
		httpRequest.executePost(jsonObjectSend.toString());
	}

	/**
	 * The outer catch turns any exception, such as a missing digest algorithm or a failing config
	 * lookup, into null. The inner catch returns the object with whatever fields were set before a
	 * JSONException.
	 */
	public static JSONObject constructJSONMailToApi(Context context , String values, String destinataire) {
		try {
			String token = constructToken("SHA-256");
			String ip = HttpUtils.getIPAddress(true);
			JSONObject dataToSend = new JSONObject();
			try {
				dataToSend.put(TOKEN, token);
				dataToSend.put(IP, ip);
				dataToSend.put(LICENCE, ROVERCASH_LITE);
				dataToSend.put(TEMPLATE, RECEIPT);
				String deviceInfo = getDeviceInfo();
				dataToSend.put(INFO_TABLETTE, deviceInfo);
				JSONObject companyInfos = RoverCashConfig.getCompanyInfos(context);
				// The app name from resources is joined to the configured version, so a name N and
				// version 1.4 give "N v1.4".
				String version = context.getResources().getString(R.string.appname) + " v" + MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_VERSION);
				companyInfos.put("version", version);
				dataToSend.put(INFORMATIONS, companyInfos);
				JSONObject ticketObject = new JSONObject();
				Utils.JSONUtils.put(ticketObject, TICKET, values);
				// In this variant the ticket key holds the raw text string, not a nested ticket
				// object.
				dataToSend.put(TICKET, values);
				dataToSend.put(ACTION, SEND_EMAIL);
				// Wrapping the single address in a list lets both variants share formatMails.
				List<String> destinataires = Arrays.asList(destinataire);
				JSONArray jsonArrayDestinataires = formatMails(destinataires);
				dataToSend.put(DESTINATAIRES, jsonArrayDestinataires);
				return dataToSend;
			} catch (JSONException e) {
				return dataToSend;
			}
		}catch (Exception e){
			return null;
		}
	}



	/**
	 * Success calls documentWrapper.onSuccess(), while failures are ignored.
	 * NoSuchAlgorithmException from token construction reaches the caller before any request is
	 * made.
	 */
	public static void sendTicketByApi(Context context, DocumentWrapper documentWrapper, List<String> destinataires) throws NoSuchAlgorithmException {
		JSONObject jsonObjectSend = constructJSONMailToApi(context , documentWrapper, destinataires);
		RCHttpRequestNew httpRequest = new RCHttpRequestNew(ApiUtil.PrefixApi.EMPTY.toString(), ApiUtil.APIs.RC_CLIENT_MAIL.toString(),
				new httpResponseListenerNew() {
					@Override
					public void onFailed(int code, String messageErr) {
					}

					@Override
					public void onSuccess(HttpResponseNew responseContent) {
						documentWrapper.onSuccess();
					}
				});
		httpRequest.executePost(jsonObjectSend.toString());
	}

	/**
	 * Unlike the text variant, a NoSuchAlgorithmException propagates, and a JSONException is
	 * swallowed, returning the fields set so far. The ticket body is built from
	 * getFinalDocumentToPrint(), while the NF fields come from getDoc() itself.
	 */
	public static JSONObject constructJSONMailToApi(Context context, DocumentWrapper doc, List<String> destinataires) throws NoSuchAlgorithmException {
		String token = constructToken("SHA-256");
		String ip = HttpUtils.getIPAddress(true);
		JSONObject dataToSend = new JSONObject();
		try {
			dataToSend.put(TOKEN, token);
			dataToSend.put(IP, ip);
			dataToSend.put(LICENCE, ROVERCASH_LITE);
			dataToSend.put(TEMPLATE, RECEIPT);
			String deviceInfo = getDeviceInfo();
			dataToSend.put(INFO_TABLETTE, deviceInfo);
			JSONObject companyInfos = RoverCashConfig.getCompanyInfos(context);
			String version = context.getResources().getString(R.string.appname) + " v" + MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_VERSION);
			companyInfos.put("version", version);
			dataToSend.put(INFORMATIONS, companyInfos);
			JSONObject ticketObject = getJSONTicket(context, doc.getDoc().getFinalDocumentToPrint());
			doc.initJsonWrapper(context);
			dataToSend.put(TICKET, ticketObject);
			dataToSend.put(CHAMPS_NF, getNFInfos(context, doc.getDoc()));
			dataToSend.put(ACTION, SEND_EMAIL);
			JSONArray jsonArrayDestinataires = formatMails(destinataires);
			dataToSend.put(DESTINATAIRES, jsonArrayDestinataires);
		} catch (JSONException e) {
		}
		return dataToSend;
	}

	/**
	 * Returns an empty array unless legislation mode is active, the document implements
	 * NormeNFBehavior and ticketForNF() is true. Otherwise it holds one entry per signature object
	 * from TicketInfosNF, in the order they are given. The instanceof check is what makes the cast
	 * to T hold at runtime.
	 */
	public static <T extends LMDocument & NormeNFBehavior> JSONArray getNFInfos(Context context, LMDocument document) {
		JSONArray nfInfos = new JSONArray();

		if(Legislation.isActive() && document instanceof NormeNFBehavior){
			if(!((NormeNFBehavior)document).ticketForNF()){
				return nfInfos;
			}

			TicketInfosNF ticketInfosNF = new TicketInfosNF(context, (T) document);
			for (JSONObject signatureNF : ticketInfosNF.getTicketNFSignature()) {
				nfInfos.put(signatureNF);
			}
		}
		return nfInfos;
	}

	/**
	 * Each address becomes {"email": address}, in list order, and duplicates are kept. A
	 * JSONException stops the loop and returns the entries added up to that point.
	 */
	private static JSONArray formatMails(List<String> destinataires){
		JSONArray jsonArrayDestinataires = new JSONArray();
		try {
			for(int i = 0 ; i < destinataires.size() ; i++){
				JSONObject object = new JSONObject();
				object.put(EMAIL,destinataires.get(i));
				jsonArrayDestinataires.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArrayDestinataires;
	}

	/**
	 * Construit le token
	 */
	private static String constructToken(String hashType) throws NoSuchAlgorithmException {
		// The formatter gives ten digits (day, month, four-digit year and 24-hour hour) in the
		// device's default time zone. The token therefore changes every hour, and two devices
		// agree on it only within the same hour.
		SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHH", Locale.FRANCE);
		Date date = new Date();

		String token = ROVERCASH_BASE_TOKEN + formatter.format(date);

		MessageDigest digest = MessageDigest.getInstance(hashType);
		// getBytes uses the platform default charset.
		digest.update(token.getBytes());
		StringBuilder stringBuilder = new StringBuilder();
		for (byte b : digest.digest()) {
			// Each digest byte becomes two lowercase hex digits. Adding 0x100 forces a three-digit
			// hex string, and substring(1) drops the leading 1, so 0x0a gives "10a" and then "0a".
			// A SHA-256 digest of 32 bytes yields 64 characters.
			stringBuilder.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
		}
		return stringBuilder.toString();
	}

	/**
	 * Header block of the ticket: reference, displayable validation date, TTC total, client name,
	 * plus barcode and barcode number only when the document implements WithBarCode. A
	 * JSONException leaves the object partly filled.
	 */
	private static JSONObject getTicketInfos(Context context, LMDocument document) {
		// The total is the BigDecimal's own text, not the display-formatted price used for payment
		// lines.
		String total = document.getMontantTTC().toString();
		JSONObject jsonTicket = new JSONObject();
		try {
			jsonTicket.put(ID_TICKET, document.getReference());
			jsonTicket.put(DATE_HEURE, LMBDateDisplay.getDisplayableDateAndTime(document.getDataAsString("date_validation")));
			jsonTicket.put(TOTAL_TICKET_TTC, total);
			jsonTicket.put(CLIENT, document.getClientName(context));
			if (document instanceof WithBarCode){
				jsonTicket.put(CODE_BARRE, (((WithBarCode) document).getCodeBarre()));
				jsonTicket.put(NUMERO, (((WithBarCode) document).getCodeBarreNumber()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonTicket;
	}

	/**
	 * Combines four sections, each built independently, so a failure in one section's puts leaves
	 * the later keys absent.
	 */
	private static JSONObject getJSONTicket(Context context, LMDocument document) {
		JSONObject jsonTicket = new JSONObject();
		try {
			jsonTicket.put(INFORMATION_TICKET, getTicketInfos(context, document));
			jsonTicket.put(LIGNE_TICKET, getTicketLines(document));
			jsonTicket.put(LIGNE_TVA, TVAResume.getTvasLines(document));
			jsonTicket.put(LIGNE_ENCAISSEMENT, getEncaissementLines(document));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonTicket;
	}

	/**
	 * A manufacturer "Acme" and model "T1" give "Acme - T1".
	 */
	private static String getDeviceInfo() {
		return Build.MANUFACTURER + " - " + Build.MODEL;
	}

	/**
	 * Produces one {lib, montant} object per payment in list order, with the label capitalised and
	 * the amount formatted for display. An empty payment list gives an empty array.
	 */
	private static JSONArray getEncaissementLines(LMDocument document) {
		JSONArray object = new JSONArray();
		try {
			for (Reglement reglement : document.getReglements().getList()) {
				JSONObject lineObject = new JSONObject();
				String libReglement = StringsUtils.capitalize(reglement.getLibelle());
				String montantReglement = LMBPriceDisplay.getDisplayableSimplePrice(reglement.getAmount());
				lineObject.put(LIB, libReglement);
				lineObject.put(MONTANT, montantReglement);
				object.put(lineObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Only LMBDocLineVente lines become entries, and other line types are skipped. One entry per
	 * document-level discount is appended after all sale lines.
	 */
	private static JSONArray getTicketLines(LMDocument document) {
		JSONArray ticketLines = new JSONArray();
		List<LMBDocLine> content = document.getContentList();
		List<TVAResume> tvaResumes = Maths.getTvaResume(document);

		for (LMBDocLine docLine : content) {
			if (docLine instanceof LMBDocLineVente) {
				LMBDocLineVente line = (LMBDocLineVente) docLine;
				BigDecimal quantity = line.getQuantity();
				String libArticle = line.getArticle().toString();
				String puTTC = line.getPuTtc().toString();
				LMBTaxe tva = line.getArticle().getTVA();
				String tvaCode = "";
				BigDecimal price = line.getUnitaryLineAmt();
				// tvaCode stays an empty string when the article has no tax or no summary matches
				// it. The first matching summary wins.
				if (tva != null) {
					for (TVAResume resume : tvaResumes) {
						if (resume.getTva().isSameAs(tva)) {
							tvaCode = resume.getCode();
							break;
						}
					}
				}
				JSONObject ticketLine = new JSONObject();
				try {
					ticketLine.put(QTE, quantity);
					ticketLine.put(LIB, libArticle);
					ticketLine.put(TOTAL, puTTC);
					ticketLine.put(LINE_AMT, line.getMontantTtc());
					ticketLine.put(PU_TTC_REMISE, price);
					// Only unit discounts whose origin is a discount code are read, and only the
					// first is reported. A rate-type discount gets a " %" suffix, and any other
					// type gets an empty string.
					List<Remise> remises = line.getRemises(RemiseInstanceType.unitaire, Remise.Origine.CODE_REMISE);
					if (!remises.isEmpty()) {
						Remise remise = remises.get(0);
						ticketLine.put(REMISE_AMT, remise.getValue());
						ticketLine.put(REMISE_TYPE, (remise.getType() == Remise.Type.TAUX ? " %" : ""));
					}
					ticketLine.put(TVA_CODE, tvaCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The line is added even if a put failed partway, so it may lack the keys that
				// come after the failure.
				ticketLines.put(ticketLine);
			}
		}
		// Each discount shows its value with "%" or "€", so a 10 percent discount reads "Remise de
		// 10%". qte, total and tva_code are blank strings, and no line amount or discount fields
		// are set.
		for (Remise remise : (List<Remise>) document.getRemises()) {
			JSONObject ticketLine = new JSONObject();
			try {
				ticketLine.put(QTE, "");
				ticketLine.put(LIB, "Remise de " + remise.getValue() + (remise.isRemisePercent() ? "%" : "€"));
				ticketLine.put(TOTAL, "");
				ticketLine.put(TVA_CODE, "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ticketLines.put(ticketLine);
		}
		return ticketLines;
	}
}
