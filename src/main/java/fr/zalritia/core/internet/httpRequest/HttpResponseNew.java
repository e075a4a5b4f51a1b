/*
 * Holds the result of one call in public fields; HttpRequestNew fills code, url, headers and the
 * one field its response type selects before passing it to onSuccess.
 */
package fr.zalritia.core.internet.httpRequest;

import java.io.InputStream;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpResponseNew
{
	public Headers headers;
	public JSONObject body;
	public JSONArray array;
	public String string;
	public InputStream stream;
	public int code;
    public String url;

    public void setCode(int code)
	{
		this.code = code;
	}

	public void setBody(JSONObject body)
	{
		this.body = body;
	}

	public void setArray(JSONArray array)
	{
		this.array = array;
	}

	public void setString(String string)
	{
		this.string = string;
	}

	public void setStream(InputStream stream)
	{
		this.stream = stream;
	}

	public void setHeaders(Headers headers)
	{
		this.headers = headers;
	}

    public void setUrl(String url) {
        this.url = url;
    }
}
