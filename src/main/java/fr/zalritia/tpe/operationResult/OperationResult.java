/*
 * Mutable record of one payment operation's outcome: amount, card and operation numbers, tickets,
 * signature, card type, outcome type and free-form string extras. Fields are filled through
 * setters after construction. toJSON serialises only the amount, error label, extras, card type
 * and outcome type. The card number, tickets, signature, offline transactions and the other fields
 * stay reachable only through their getters.
 */
package fr.zalritia.tpe.operationResult;

import fr.zalritia.tpe.CardType;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class OperationResult {

    /**
     * Public and assigned directly. toJSON writes it under the "error" key only when it is not
     * null.
     */
    public String errorLabel;

    public enum Type{
        SUCCESS,
        ERROR,
        CANCEL
    }

    public static final String VALEUR_SAISIE = "valeur_saisie";

    private BigDecimal montant;
    private String numeroCarte;
    private String numeroOperation;
    private int[] transactionsOffline;
    private String numeroFidelite;
    private String df71;
    private String gaxCode;
    private String ticketClient;
    private String ticketMerchant;
    private String signature;
    private CardType cardType;
    /**
     * Created empty with each instance, so addExtra and addExtras never need a null check. A
     * repeated key replaces the earlier value.
     */
    private Map<String, String> extras = new HashMap<>();
    /**
     * Public like errorLabel and also set through setType. It stays null until assigned, and
     * toJSON then omits "type".
     */
    public Type type;

    public OperationResult(BigDecimal montant) {
        this.montant = montant;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setMontant(BigDecimal montant) {
        this.montant = montant;
    }

    public BigDecimal getMontant() {
        return montant;
    }

    public void setNumeroCarte(String numeroCarte) {
        this.numeroCarte = numeroCarte;
    }

    public String getNumeroCarte() {
        return numeroCarte;
    }

    public void setNumeroOperation(String numeroOperation) {
        this.numeroOperation = numeroOperation;
    }

    public String getNumeroOperation() {
        return numeroOperation;
    }

    public void setTransactionsOffline(int[] transactionsOffline) {
        this.transactionsOffline = transactionsOffline;
    }

    public int[] getTransactionsOffline() {
        return transactionsOffline;
    }

    public void setNumeroFidelite(String numeroFidelite) {
        this.numeroFidelite = numeroFidelite;
    }

    public String getNumeroFidelite() {
        return numeroFidelite;
    }

    public void setDF71(String df71) {
        this.df71 = df71;
    }

    public String getDF71() {
        return df71;
    }

    public void setGaxCode(String gaxCode) {
        // Trims surrounding whitespace before storing it, so a null argument throws
        // NullPointerException instead of clearing the field.
        this.gaxCode = gaxCode.trim();
    }

    public String getGaxCode() {
        return gaxCode;
    }

    public void setTicketClient(String ticketClient) {
        this.ticketClient = ticketClient;
    }

    public String getTicketClient() {
        return ticketClient;
    }

    public void setTicketMerchant(String ticketMerchant) {
        this.ticketMerchant = ticketMerchant;
    }

    public String getTicketMerchant() {
        return ticketMerchant;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void addExtra(String key, String value){
        extras.put(key, value);
    }

    public void addExtras(Map<String, String> other){
        extras.putAll(other);
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller show up in later toJSON
     * output.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Enum values are written by name, e.g. a SUCCESS type becomes "type":"SUCCESS". The explicit
     * null checks are needed because name() would throw on null; putIfNotNull skips the other null
     * fields.
     */
    public JSONObject toJSON(){
        JSONObject json = new JSONObject();
        Utils.JSONUtils.putIfNotNull(json, "montant", montant);
        Utils.JSONUtils.putIfNotNull(json, "error", errorLabel);
        Utils.JSONUtils.putIfNotNull(json, "extras", Utils.JSONUtils.mapToJSON(extras));
        if(cardType != null){
            Utils.JSONUtils.putIfNotNull(json, "cardType", cardType.name());
        }
        if(type != null){
            Utils.JSONUtils.putIfNotNull(json, "type", type.name());
        }
        return json;
    }
}
