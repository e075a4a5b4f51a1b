/*
 * Base for callback messages carrying an app name, plus the handler that turns an incoming
 * callback string into a call on the extended callback interface. processJsonGetString parses JSON
 * input, checks its kind and invokes the menu or discount method through JC3ApiUtils. It then
 * stores the returned status in state[0] and appends the reply text to out_buffer, and a false
 * result means the input was not handled as a JSON callback.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class JsonCallback extends JsonMessage {

	@SerializedName("app")
	private String app;

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	@Override
	public JsonMessageTypes getMessageType() {
		return JsonMessageTypes.CALLBACK;
	}

	/**
	 * Every reference argument must be non-null and state must have exactly one element. Otherwise
	 * state is untouched and false is returned. out_buffer is appended to, never cleared.
	 */
	public static boolean processJsonGetString(StringBuffer out_buffer, int len, String sIn, int[] state,
			JC3ApiInterface.JC3ApiCallbacks callbacks, Logger logger) {
		boolean bParsed = false;
		if (out_buffer != null && sIn != null && state != null && state.length == 1 && callbacks != null) {
			// This status stays when no callback returns an Integer, including for non-JSON input
			// and for callbacks that are not the extended kind.
			state[0] = 65;
			bParsed = false;
			if (sIn.startsWith("{")) {
				// JSON
				if (JC3ApiUtils.isCallbacksExtended(callbacks)) {
					// Callbacks extended
					JC3ApiInterface.JC3ApiCallbacksExt callbacksExt = (JC3ApiInterface.JC3ApiCallbacksExt) callbacks;
					JsonCallback jsonCallback = JsonParser.parseJsonCallback(sIn, logger);
					if (jsonCallback != null) {
						bParsed = true;
						if (jsonCallback instanceof JsonCallbackMenu) {
							// Get menu choice
							JsonCallbackMenu jsonCallbackMenu = (JsonCallbackMenu) jsonCallback;
							// A menu lacking its app, menu, title or options is rejected with
							// false before any callback runs, since the id and label arrays come
							// from the options.
							if (jsonCallbackMenu.getApp() != null && jsonCallbackMenu.getMenu() != null
									&& jsonCallbackMenu.getMenu().getTitle() != null
									&& jsonCallbackMenu.getMenu().getOptions() != null)
								bParsed = true;
							else
								bParsed = false;
							if (bParsed) {
								bParsed = true;
								// The choice slot starts at -1, so an untouched buffer fails the
								// >= 0 test and nothing is appended.
								IntBuffer intBuffer = IntBuffer.allocate(1);
								intBuffer.put(0, -1);
								Object out = JC3ApiUtils.invokeCallbacksExtended(callbacksExt,
										JC3ApiInterface.JC3ApiCallbacksExtMethods.getMenu(),
										new Object[] { intBuffer, jsonCallbackMenu.getApp(),
												jsonCallbackMenu.getMenu().getTitle(),
												jsonCallbackMenu.getMenu().getOptionsIds(),
												jsonCallbackMenu.getMenu().getOptionsLabels() },
										logger);
								if (out != null && out.getClass().isAssignableFrom(Integer.class))
									state[0] = (Integer) out;
								if (state[0] == 18 && intBuffer.get(0) >= 0) {
									// Check result in options list
									int[] ids = jsonCallbackMenu.getMenu().getOptionsIds();
									boolean idFound = false;
									// A choice outside the offered ids only produces a warning and
									// is still appended. For example, choice 7 with ids {1, 2}
									// logs a warning and appends "7".
									for (int i = 0; i < ids.length && !idFound; i++) {
										if (intBuffer.get(0) == ids[i])
											idFound = true;
									}
									if (!idFound && logger != null)
										logger.warn("Invalid choice `" + intBuffer.get(0)
												+ "' returned ! (not in the list of possible menu choices)");
									char[] chars = String.valueOf(intBuffer.get(0)).toCharArray();
									for (int i = 0; i < chars.length; i++) {
										out_buffer.append(chars[i]);
									}
								}
							}
						} else if (jsonCallback instanceof JsonCallbackDiscount) {
							JsonCallbackDiscount jsonCallbackDiscount = (JsonCallbackDiscount) jsonCallback;
							// getDeclaredFields on the runtime class reads only the fields
							// declared in JsonCallbackDiscount, so the inherited app is not in the
							// map. Only non-null String fields whose serialized name resolves are
							// passed on.
							Field[] fields = jsonCallbackDiscount.getClass().getDeclaredFields();
							Map<String, String> values = new HashMap<String, String>();
							for (Field field : fields) {
								field.setAccessible(true);
								try {
									Object value = field.get(jsonCallbackDiscount);
									if (value != null && value instanceof String) {
										// Get field name
										String fieldName = JsonUtils.getSerializedName(field);
										if (fieldName != null)
											values.put(fieldName, (String) value);
									}
								} catch (Exception e) {
									logger.warn("Failed to get field " + field.getName() + " : " + e);
								}
							}
							LongBuffer longBuffer = LongBuffer.allocate(1);
							// Uses the same -1 sentinel as the menu path. Only a non-negative
							// amount returned with status 18 produces a reply, formatted by
							// formatN6l and wrapped as a DISCOUNT_ALLOCATION response.
							longBuffer.put(0, -1L);
							Object out = JC3ApiUtils.invokeCallbacksExtended(callbacksExt,
									JC3ApiInterface.JC3ApiCallbacksExtMethods.getDiscount(), new Object[] { longBuffer, values },
									logger);
							if (out != null && out.getClass().isAssignableFrom(Integer.class))
								state[0] = (Integer) out;
							if (state[0] == 18 && longBuffer.get(0) >= 0) {
								JsonBuilder jsonBuilder = new JsonBuilder(logger);
								char[] chars = jsonBuilder.buildJsonCallbackDiscountResponse(JC3ApiUtils.formatN6l(longBuffer.get(0))).toCharArray();
								for (int i = 0; i < chars.length; i++) {
									out_buffer.append(chars[i]);
								}
							}
						} else {
							// Any other callback kind counts as unhandled. The discount path stays
							// true once parsed, whatever the callback returns.
							bParsed = false;
						}
					}
				}

			}
		}
		return bParsed;
	}

}
