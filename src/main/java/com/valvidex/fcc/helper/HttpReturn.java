/*
 * Gson maps the JSON keys Result, Code and Description onto these fields; SerialManager reads only
 * Result.
 */
package com.valvidex.fcc.helper;

import com.google.gson.annotations.SerializedName;

public class HttpReturn {

    @SerializedName("Result")
    public boolean Result;

    @SerializedName("Code")
    public int Code;

    @SerializedName("Description")
    public String Description;
}
