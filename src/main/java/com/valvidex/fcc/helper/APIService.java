/*
 * Retrofit GET sending machine and product codes as query parameters; Gson maps the body to
 * HttpReturn.
 */
package com.valvidex.fcc.helper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface APIService {

    @GET("/api/Licensing/HasValidLicence/")
    Call<HttpReturn> hasValidLicence(@Query ("machineCode") String machineCode, @Query ("productCode") String productCode);

}
