/*
 * checkSerial reads the device's ANDROID_ID as the machine code, builds a Retrofit client with a
 * Gson converter and calls hasValidLicence synchronously. A network failure, an empty body or a
 * false Result each ends in a ConnectorException; otherwise the method returns normally.
 */
package com.valvidex.fcc.helper;

import android.content.Context;
import android.provider.Settings;

import com.valvidex.fcc.connector.ConnectorException;
import com.valvidex.fcc.connector.ErrorCode;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SerialManager {

    private static String licenceServerUrl ="https://licence.vendor.example";

    private static String productCode ="YOUR_PRODUCT_CODE";

    public static void checkSerial(Context context) throws ConnectorException {
        String machineCode =getMachineCode(context);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(licenceServerUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<HttpReturn> call = apiService.hasValidLicence(machineCode,productCode);
        HttpReturn hr=null;
        try {
            // execute blocks the calling thread until the server answers, so on Android this must
            // not run on the main thread.
            Response<HttpReturn> response = call.execute();
            hr=response.body();
        } catch (Exception ex) {
            // Network and conversion failures are wrapped with their cause as CommunicationError.
            throw new ConnectorException("Error, could not validate the licence. Ensure that internet is available.",ex,ErrorCode.CommunicationError);
        }
        // Retrofit gives a null body for a non-2xx response, so an HTTP error status is also
        // reported as CommunicationError.
        if (hr==null){
            throw new ConnectorException("Error, could not validate the licence. Ensure that internet is available.",ErrorCode.CommunicationError);
        }
        // Only an explicit false Result counts as an invalid licence; the message includes the
        // machine code.
        if (hr.Result==false){
            throw new ConnectorException("Error, the licence is invalid. Please ask your supplier and provide the following machine code : "+machineCode,ErrorCode.InvalidLicence);
        }
    }

    /**
     * Read fresh on each check and not stored.
     */
    private static String getMachineCode(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
