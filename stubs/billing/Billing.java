/*
 * Stand-in for the payment service, which can't be had here. It takes every order and answers it
 * unpaid: ret 1, with the order it got.
 */
package billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Billing {
	public static JSONObject order(JSONObject order) throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put("ret", 1);
		answer.put("paid", false);
		answer.put("order", order);
		return answer;
	}
}
