/*
 * A refund action for a customer order that is tied to one return request, identified by its code.
 * refreshInfoWith scans the order's return requests for that code. When the request has been
 * received, its amount becomes the action's amount; otherwise a string resource ID is recorded as
 * the error. getValidity reports that stored error first and rejects a zero amount next, so a
 * caller sets the code and refreshes before checking validity. Once accepted, addInfosToDocLine
 * links the order and the return code to a document line and saves it; the class also holds a
 * static flag and a method that parses a fixed JSON order payload.
 */
package fr.zalritia.core.GL.CCM;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enters the cart as a line of quantity minus one that never asks for article editing; its amount
 * comes either from the first constructor or from the matched return request.
 */
public class CCM_CommandeActionInfosRemboursement extends CCM_CommandeActionInfos {

    /**
     * Code of the return request to refund, compared with each request's code field in
     * refreshInfoWith and written to the document line; it stays null when the action is built
     * from an order alone until setCodeRetour is called.
     */
    private String refRetourCommande;
    /**
     * String resource ID of the current error, or -1 once a received request has been matched; it
     * starts at 0, which getValidity treats like -1, so before any refresh only the zero-amount
     * check applies.
     */
    private int errorID;
    /**
     * Switch shared by every instance; this class never reads it, but the deposit-return action's
     * getValidity skips its zero-amount check while it is true.
     */
    public static boolean useBouchon = false;

    /**
     * Builds the action from explicit values: the amount is used as given and no lookup runs, so
     * errorID keeps its default of 0 unless refreshInfoWith is called later.
     */
    public CCM_CommandeActionInfosRemboursement(CCMActionsType typeAction, String description, String ref, BigDecimal amt, String note) {
        super(typeAction, description, amt, note);
        refRetourCommande = ref;

    }

    /**
     * Builds the action from an order only; unlike the deposit-return action this constructor does
     * not call refreshInfoWith and sets no return code, so setCodeRetour followed by
     * refreshInfoWith is needed before the amount reflects a return request.
     */
    public CCM_CommandeActionInfosRemboursement(CCMActionsType typeAction, GLClientCommande gLClientCommande) {
        super(typeAction, gLClientCommande);
    }


    /**
     * Refund lines enter the cart with a quantity of minus one, the same value the deposit-return
     * action returns.
     */
    @Override
    public BigDecimal getQuantityForPanier() {
        return BigDecimal.ONE.negate();
    }

    /**
     * Only changes which return request the next refreshInfoWith looks for; it neither refreshes
     * the amount nor clears an earlier error.
     */
    public void setCodeRetour(String ref){
        refRetourCommande = ref;
    }

    /**
     * Matches the stored return code against the order's return requests and examines only the
     * first request carrying that code. Example: code 00214000 on a request with return_status
     * RETURN_RECEIVED_OK and amount 56.7 sets the amount to 56.7 and errorID to -1; the same code
     * with any other status gives error_return_not_available; no matching code leaves
     * error_no_return.
     */
    @Override
    public void refreshInfoWith(GLClientCommande gl_Order){
        // A null order leaves the action untouched, including the previous order, amount and
        // error.
        if(gl_Order ==null) {
            return;
        }
        // The order is stored before the search, so addInfosToDocLine links the line to this order
        // even when no request matches.
        commande = gl_Order;

        // Reset to the not-found error on every refresh, so a success left by an earlier refresh
        // with another code cannot survive a failed lookup.
        errorID = R.string.error_no_return;
        JSONArray array = gl_Order.getReturnRequests(null);
        // Requests are scanned in array order; an empty array skips the loop and keeps
        // error_no_return.
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = Utils.JSONUtils.getJSONObject(array, i);
            // The fetched code is compared with equals against the stored code, so matching is
            // exact and case-sensitive.
            if(GetterUtil.getString(json,"code").equals(refRetourCommande)){
                String returnStatus = GetterUtil.getString(json,"return_status");
                // Only RETURN_RECEIVED_OK unlocks the refund; every other status, whatever its
                // text, yields error_return_not_available.
                if(returnStatus.equals("RETURN_RECEIVED_OK")){
                    // The amount is read as text so it can be handed straight to the BigDecimal
                    // constructor.
                    String ampt = GetterUtil.getString(json,"amount");

                    // Parsing as a BigDecimal keeps the decimal exact, so 56.7 stays 56.7 with no
                    // binary rounding; text that is not a decimal number makes the constructor
                    // throw NumberFormatException out of this method, leaving the amount unchanged
                    // and errorID at error_no_return.
                    BigDecimal amount = new BigDecimal(ampt);
                    // Replaces any amount given at construction with the return request's amount.
                    setAmount(amount);
                    // -1 marks success; it is not a resource ID and fails the errorID > 0 test in
                    // getValidity.
                    errorID = -1;
                } else {
                    errorID = R.string.error_return_not_available;
                }
                // Stops at the first matching code, so a later request with the same code is never
                // considered.
                break;
            }
        }
    }

    /**
     * Checks in a fixed order, with a stored error taking priority over the amount. Example: after
     * a refresh that found a received request with amount 0, errorID is -1 and the result is
     * error_amount_equal_zero; with an unmatched code the result is error_no_return whatever the
     * amount.
     */
    @Override
    public ResultCheckValidity getValidity() {
        // Android string resource IDs are positive, so this test separates a real error from both
        // the initial 0 and the -1 success marker.
        if(errorID > 0){
            return new ResultCheckValidity(errorID);
        }
        // compareTo ignores scale, so 0 and 0.00 both count as zero, whereas BigDecimal.equals
        // would treat them as different.
        if(getAmt().compareTo(BigDecimal.ZERO) == 0){
            return new ResultCheckValidity(R.string.error_amount_equal_zero);
        }

        // A result built without an error ID means the action is valid.
        return new ResultCheckValidity();
    }

    /**
     * The parent fills the line first, then the order and return code are linked to it and the row
     * is saved; the save comes last so the stored row includes the return link added just before
     * it.
     */
    @Override
    public void addInfosToDocLine(Context context, LMBDocLineStandard lmbDocLine) {
        super.addInfosToDocLine(context, lmbDocLine);
        // getCommande gives the order stored by refreshInfoWith or by the second constructor;
        // refRetourCommande is passed as it stands, null if it was never set.
        lmbDocLine.addCCMRetour(getCommande(), refRetourCommande);
        lmbDocLine.updateRowInDatabase();
    }


    /**
     * The refund line is created without opening the article editor.
     */
    @Override
    public boolean articleMustBeEdited() {
        return false;
    }

    /**
     * Returns a fixed order payload: a page object whose content array holds one order with its
     * articles, transactions, payments, status history and two return requests, both
     * RETURN_RECEIVED_OK, with amounts 56.7 and 29. The text is parsed on each call, so every
     * caller gets its own new JSONObject.
     */
    public static JSONObject bouchon(){
        // The literal has to stay valid JSON; its return_requests entries use the same code,
        // return_status and amount keys that refreshInfoWith reads.
        String json = "{\n" +
                "   \"content\":[\n" +
                "      {\n" +
                "         \"code\":\"1751100148105\",\n" +
                "         \"commercial_code\":\"1751100148104\",\n" +
                "         \"website\":\"7511\",\n" +
                "         \"customer\":{\n" +
                "            \"title\":\"Madame\",\n" +
                "            \"last_name\":\"TestFidelite\",\n" +
                "            \"first_name\":\"PrenomFidelite\",\n" +
                "            \"email\":\"client.test@mail.example\",\n" +
                "            \"loyalty_card_number\":\"243005\",\n" +
                "            \"fixed_phone_number\":null,\n" +
                "            \"mobile_phone_number\":\"0700000000\"\n" +
                "         },\n" +
                "         \"articles\":[\n" +
                "            {\n" +
                "               \"entry_number\":1,\n" +
                "               \"code\":\"53398156\",\n" +
                "               \"name\":\"Luminaire à Piles Nightlux Stair blanc\",\n" +
                "               \"description\":\"Luminaire à Piles Nightlux Stair blanc\",\n" +
                "               \"brand_name\":\"Osram\",\n" +
                "               \"size\":\"Taille Unique\",\n" +
                "               \"size_code\":\"TODO\",\n" +
                "               \"color\":\"Coloris Unique\",\n" +
                "               \"color_code\":\"378\",\n" +
                "               \"quantity\":3,\n" +
                "               \"base_price\":18.9,\n" +
                "               \"regular_price\":18.9,\n" +
                "               \"adjusted_price\":18.9,\n" +
                "               \"total_price\":56.7,\n" +
                "               \"image_url\":\"http://static.shop.example/media/533/53395804/G_53395804_378_VPM_1.jpg\",\n" +
                "               \"catalog_url\":\"http://localhost:9002/p/53395804/378\",\n" +
                "               \"give_away\":false,\n" +
                "               \"returnable_quantity\":1,\n" +
                "               \"entry_status\":\"REFUNDED\",\n" +
                "               \"payment_status\":\"CAPTURE_OK\",\n" +
                "               \"logistic_status\":\"REFUNDED\",\n" +
                "               \"info_status\":null,\n" +
                "               \"group\":\"TODO\",\n" +
                "               \"eligible_to_return\":true,\n" +
                "               \"stored_and_delivered_by_supplier\":null\n" +
                "            },\n" +
                "            {\n" +
                "               \"entry_number\":2,\n" +
                "               \"code\":\"48556724\",\n" +
                "               \"name\":\"Ensemble poignées de porte Alba sur rosaces bdc inox\",\n" +
                "               \"description\":\"Ensemble poignées de porte Alba sur rosaces bdc inox\",\n" +
                "               \"brand_name\":\"Essentiels Maison\",\n" +
                "               \"size\":\"Taille unique\",\n" +
                "               \"size_code\":\"TODO\",\n" +
                "               \"color\":\"Coloris Unique\",\n" +
                "               \"color_code\":\"378\",\n" +
                "               \"quantity\":1,\n" +
                "               \"base_price\":29,\n" +
                "               \"regular_price\":29,\n" +
                "               \"adjusted_price\":29,\n" +
                "               \"total_price\":29,\n" +
                "               \"image_url\":\"http://static.shop.example/media/485/48556716/G_48556716_378_VPM_1.jpg\",\n" +
                "               \"catalog_url\":\"http://localhost:9002/p/48556716/378\",\n" +
                "               \"give_away\":false,\n" +
                "               \"returnable_quantity\":1,\n" +
                "               \"entry_status\":\"REFUNDED\",\n" +
                "               \"payment_status\":\"CAPTURE_OK\",\n" +
                "               \"logistic_status\":\"REFUNDED\",\n" +
                "               \"info_status\":null,\n" +
                "               \"group\":\"TODO\",\n" +
                "               \"eligible_to_return\":true,\n" +
                "               \"stored_and_delivered_by_supplier\":null\n" +
                "            }\n" +
                "         ],\n" +
                "         \"delivery\":5.9,\n" +
                "         \"creation_date\":\"2020-06-29T06:58:46.761Z\",\n" +
                "         \"status\":\"CLOSED\",\n" +
                "         \"status_details\":null,\n" +
                "         \"logistic_status\":\"CLOSED\",\n" +
                "         \"payment_status\":\"CAPTURE_OK\",\n" +
                "         \"scoring_status\":\"OK\",\n" +
                "         \"type\":\"GL\",\n" +
                "         \"seller\":null,\n" +
                "         \"channel\":\"WEB\",\n" +
                "         \"price\":91.6,\n" +
                "         \"discounts\":0,\n" +
                "         \"discount_codes\":null,\n" +
                "         \"currency\":\"EUR\",\n" +
                "         \"transactions\":[\n" +
                "            {\n" +
                "               \"date\":\"2020-06-29T07:37:05.571Z\",\n" +
                "               \"description\":\"REFUND_FOLLOW_ON\",\n" +
                "               \"amount\":10,\n" +
                "               \"status\":\"Acceptée\",\n" +
                "               \"details\":null\n" +
                "            },\n" +
                "            {\n" +
                "               \"date\":\"2020-06-29T06:59:07.047Z\",\n" +
                "               \"description\":\"AUTHORIZATION\",\n" +
                "               \"amount\":81.6,\n" +
                "               \"status\":\"Acceptée\",\n" +
                "               \"details\":\"SUCCESFULL\"\n" +
                "            },\n" +
                "            {\n" +
                "               \"date\":\"2020-06-29T07:11:11.554Z\",\n" +
                "               \"description\":\"CAPTURE\",\n" +
                "               \"amount\":81.6,\n" +
                "               \"status\":\"Acceptée\",\n" +
                "               \"details\":null\n" +
                "            },\n" +
                "            {\n" +
                "               \"date\":\"2020-06-29T08:13:57.000Z\",\n" +
                "               \"description\":\"REFUND_FOLLOW_ON\",\n" +
                "               \"amount\":46.7,\n" +
                "               \"status\":\"Acceptée\",\n" +
                "               \"details\":\"Transaction not found - no ticket available\"\n" +
                "            },\n" +
                "            {\n" +
                "               \"date\":\"2020-06-29T09:30:29.000Z\",\n" +
                "               \"description\":\"REFUND_FOLLOW_ON\",\n" +
                "               \"amount\":34.9,\n" +
                "               \"status\":\"Acceptée\",\n" +
                "               \"details\":\"Transaction not found - no ticket available\"\n" +
                "            }\n" +
                "         ],\n" +
                "         \"payments\":[\n" +
                "            {\n" +
                "               \"type\":\"BURN\",\n" +
                "               \"number\":\"002100000643875\",\n" +
                "               \"amount\":10\n" +
                "            },\n" +
                "            {\n" +
                "               \"type\":\"CREDIT_CARD\",\n" +
                "               \"number\":\"XXXXXXXXXXXX1111\",\n" +
                "               \"amount\":81.6\n" +
                "            }\n" +
                "         ],\n" +
                "         \"street\":\"1 RUE EXEMPLE\",\n" +
                "         \"town\":\"PARIS\",\n" +
                "         \"postal\":\"75002\",\n" +
                "         \"country\":\"France Métropolitaine\",\n" +
                "         \"delivery_mode\":\"Livraison à Domicile\",\n" +
                "         \"min_delivery\":\"2020-06-30T22:00:00.000Z\",\n" +
                "         \"max_delivery\":\"2020-07-02T22:00:00.000Z\",\n" +
                "         \"user\":\"400067527\",\n" +
                "         \"hybris_user\":\"HYB0087754\",\n" +
                "         \"tracking_url\":\"https://tracking-staging.example/home/NISS_public_ttr_aisie.php?key=TRACKING_KEY_PLACEHOLDER,\",\n" +
                "         \"shipment_tracking\":[\n" +
                "            {\n" +
                "               \"parcel_number\":\"000000000000000000\",\n" +
                "               \"url\":null,\n" +
                "               \"transporter\":null,\n" +
                "               \"shipment_events\":[\n" +
                "\n" +
                "               ]\n" +
                "            }\n" +
                "         ],\n" +
                "         \"payment_address\":{\n" +
                "            \"street\":\"1 RUE EXEMPLE\",\n" +
                "            \"town\":\"PARIS\",\n" +
                "            \"postal\":\"75002\",\n" +
                "            \"country\":\"France Métropolitaine\"\n" +
                "         },\n" +
                "         \"payment_history\":[\n" +
                "            {\n" +
                "               \"status\":\"AUTHORIZATION_OK\",\n" +
                "               \"details\":null,\n" +
                "               \"date\":\"2020-06-29T06:59:08.747Z\"\n" +
                "            },\n" +
                "            {\n" +
                "               \"status\":\"REQUEST_CAPTURE\",\n" +
                "               \"details\":null,\n" +
                "               \"date\":\"2020-06-29T07:11:00.328Z\"\n" +
                "            },\n" +
                "            {\n" +
                "               \"status\":\"CAPTURE_OK\",\n" +
                "               \"details\":null,\n" +
                "               \"date\":\"2020-06-29T07:11:11.554Z\"\n" +
                "            }\n" +
                "         ],\n" +
                "         \"status_history\":[\n" +
                "            {\n" +
                "               \"status\":\"NEW\",\n" +
                "               \"details\":null,\n" +
                "               \"date\":\"2020-06-29T06:59:08.743Z\"\n" +
                "            },\n" +
                "            {\n" +
                "               \"status\":\"WAITING_FOR_SCORING\",\n" +
                "               \"details\":null,\n" +
                "               \"date\":\"2020-06-29T06:59:14.231Z\"\n" +
                "            },\n" +
                "            {\n" +
                "               \"status\":\"RESERVED\",\n" +
                "               \"details\":null,\n" +
                "               \"date\":\"2020-06-29T07:00:17.947Z\"\n" +
                "            },\n" +
                "            {\n" +
                "               \"status\":\"RESERVED\",\n" +
                "               \"details\":\"WAITING_SENDING_ODP\",\n" +
                "               \"date\":\"2020-06-29T07:00:24.797Z\"\n" +
                "            },\n" +
                "            {\n" +
                "               \"status\":\"WAITING_FOR_WAREHOUSE\",\n" +
                "               \"details\":\"SEND_TO_GLCOM\",\n" +
                "               \"date\":\"2020-06-29T07:00:17.947Z\"\n" +
                "            },\n" +
                "            {\n" +
                "               \"status\":\"SHIPPED\",\n" +
                "               \"details\":null,\n" +
                "               \"date\":\"2020-06-29T07:11:00.097Z\"\n" +
                "            },\n" +
                "            {\n" +
                "               \"status\":\"WAITING_FOR_PAYMENT\",\n" +
                "               \"details\":null,\n" +
                "               \"date\":\"2020-06-29T07:11:00.328Z\"\n" +
                "            },\n" +
                "            {\n" +
                "               \"status\":\"REQUEST_CAPTURE\",\n" +
                "               \"details\":null,\n" +
                "               \"date\":\"2020-06-29T07:11:06.144Z\"\n" +
                "            },\n" +
                "            {\n" +
                "               \"status\":\"RECEIVED\",\n" +
                "               \"details\":null,\n" +
                "               \"date\":\"2020-06-29T07:11:11.554Z\"\n" +
                "            },\n" +
                "            {\n" +
                "               \"status\":\"CLOSED\",\n" +
                "               \"details\":null,\n" +
                "               \"date\":\"2020-06-29T09:42:11.459Z\"\n" +
                "            }\n" +
                "         ],\n" +
                "         \"associated_orders\":null,\n" +
                "         \"oms_url\":\"http://localhost:9000/#/commandes/description/1751100148105\",\n" +
                "         \"smiles\":0,\n" +
                "         \"return_requests\":[\n" +
                "            {\n" +
                "               \"code\":\"00214000\",\n" +
                "               \"shipment_download_url\":\"https://www-int.shop.example/return/shipmentLabel?token=SHIPMENT_TOKEN_PLACEHOLDER\",\n" +
                "               \"return_status\":\"RETURN_RECEIVED_OK\",\n" +
                "               \"creation_date\":\"2020-06-29T07:36:23.333Z\",\n" +
                "               \"return_mode\":null,\n" +
                "               \"return_shop\":null,\n" +
                "               \"qualifiable\":null,\n" +
                "               \"entries\":[\n" +
                "                  {\n" +
                "                     \"articles\":{\n" +
                "                        \"entry_number\":1,\n" +
                "                        \"code\":\"53398156\",\n" +
                "                        \"name\":\"Luminaire à Piles Nightlux Stair blanc\",\n" +
                "                        \"description\":\"Luminaire à Piles Nightlux Stair blanc\",\n" +
                "                        \"brand_name\":\"Osram\",\n" +
                "                        \"size\":\"Taille Unique\",\n" +
                "                        \"size_code\":\"TODO\",\n" +
                "                        \"color\":\"Coloris Unique\",\n" +
                "                        \"color_code\":\"378\",\n" +
                "                        \"quantity\":3,\n" +
                "                        \"base_price\":18.9,\n" +
                "                        \"regular_price\":18.9,\n" +
                "                        \"adjusted_price\":18.9,\n" +
                "                        \"total_price\":56.7,\n" +
                "                        \"image_url\":\"http://static.shop.example/media/533/53395804/G_53395804_378_VPM_1.jpg\",\n" +
                "                        \"catalog_url\":\"http://localhost:9002/p/53395804/378\",\n" +
                "                        \"give_away\":false,\n" +
                "                        \"returnable_quantity\":1,\n" +
                "                        \"entry_status\":\"REFUNDED\",\n" +
                "                        \"payment_status\":\"CAPTURE_OK\",\n" +
                "                        \"logistic_status\":\"REFUNDED\",\n" +
                "                        \"info_status\":null,\n" +
                "                        \"group\":\"TODO\",\n" +
                "                        \"eligible_to_return\":true,\n" +
                "                        \"stored_and_delivered_by_supplier\":null\n" +
                "                     },\n" +
                "                     \"expected_quantity\":3,\n" +
                "                     \"received_quantity\":3,\n" +
                "                     \"defective_quantity\":null,\n" +
                "                     \"status\":\"RETURN_RECEIVED_OK\",\n" +
                "                     \"reason\":\"Trop grand\",\n" +
                "                     \"reason_category\":null,\n" +
                "                     \"qualifiable\":null,\n" +
                "                     \"amount\":56.7,\n" +
                "                     \"qualified_quantities\":null,\n" +
                "                     \"receipt_date\":1593417060000\n" +
                "                  }\n" +
                "               ],\n" +
                "               \"amount\":56.7\n" +
                "            },\n" +
                "            {\n" +
                "               \"code\":\"00214002\",\n" +
                "               \"shipment_download_url\":\"https://www-int.shop.example/return/shipmentLabel?token=SHIPMENT_TOKEN_PLACEHOLDER\",\n" +
                "               \"return_status\":\"RETURN_RECEIVED_OK\",\n" +
                "               \"creation_date\":\"2020-06-29T08:48:29.253Z\",\n" +
                "               \"return_mode\":null,\n" +
                "               \"return_shop\":null,\n" +
                "               \"qualifiable\":null,\n" +
                "               \"entries\":[\n" +
                "                  {\n" +
                "                     \"articles\":{\n" +
                "                        \"entry_number\":2,\n" +
                "                        \"code\":\"48556724\",\n" +
                "                        \"name\":\"Ensemble poignées de porte Alba sur rosaces bdc inox\",\n" +
                "                        \"description\":\"Ensemble poignées de porte Alba sur rosaces bdc inox\",\n" +
                "                        \"brand_name\":\"Essentiels Maison\",\n" +
                "                        \"size\":\"Taille unique\",\n" +
                "                        \"size_code\":\"TODO\",\n" +
                "                        \"color\":\"Coloris Unique\",\n" +
                "                        \"color_code\":\"378\",\n" +
                "                        \"quantity\":1,\n" +
                "                        \"base_price\":29,\n" +
                "                        \"regular_price\":29,\n" +
                "                        \"adjusted_price\":29,\n" +
                "                        \"total_price\":29,\n" +
                "                        \"image_url\":\"http://static.shop.example/media/485/48556716/G_48556716_378_VPM_1.jpg\",\n" +
                "                        \"catalog_url\":\"http://localhost:9002/p/48556716/378\",\n" +
                "                        \"give_away\":false,\n" +
                "                        \"returnable_quantity\":1,\n" +
                "                        \"entry_status\":\"REFUNDED\",\n" +
                "                        \"payment_status\":\"CAPTURE_OK\",\n" +
                "                        \"logistic_status\":\"REFUNDED\",\n" +
                "                        \"info_status\":null,\n" +
                "                        \"group\":\"TODO\",\n" +
                "                        \"eligible_to_return\":true,\n" +
                "                        \"stored_and_delivered_by_supplier\":null\n" +
                "                     },\n" +
                "                     \"expected_quantity\":1,\n" +
                "                     \"received_quantity\":1,\n" +
                "                     \"defective_quantity\":null,\n" +
                "                     \"status\":\"RETURN_RECEIVED_OK\",\n" +
                "                     \"reason\":\"Trop petit\",\n" +
                "                     \"reason_category\":null,\n" +
                "                     \"qualifiable\":null,\n" +
                "                     \"amount\":29,\n" +
                "                     \"qualified_quantities\":null,\n" +
                "                     \"receipt_date\":1593420660000\n" +
                "                  }\n" +
                "               ],\n" +
                "               \"amount\":29\n" +
                "            }\n" +
                "         ]\n" +
                "      }\n" +
                "   ],\n" +
                "   \"number\":0,\n" +
                "   \"size\":20,\n" +
                "   \"totalPages\":1,\n" +
                "   \"numberOfElements\":1,\n" +
                "   \"totalElements\":1,\n" +
                "   \"previousPage\":false,\n" +
                "   \"firstPage\":false,\n" +
                "   \"nextPage\":false,\n" +
                "   \"lastPage\":false,\n" +
                "   \"sort\":null,\n" +
                "   \"last\":true,\n" +
                "   \"first\":true\n" +
                "}";
        // The checked JSONException is caught here, so the method declares no exception.
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error the stack trace is printed and an empty object is returned, so
            // callers still get a non-null object, just one with no content array.
            return new JSONObject();
        }
    }

}
