/*
 * Decodes one raw API reply and sends it either to onSuccess or to an error toast, based on the
 * success field.
 */
package co.lorrefen.study.trend1.sqlite.model;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one reply of the study API. A reply whose "success" is "1" goes to onSuccess; any other
 * reply, or text that is not JSON, goes to onErrorMessage.
 */
public abstract class ApiCallback {

    public abstract void onSuccess(JSONObject response);

    /**
     * Subclasses may override this; by default it shows a short toast.
     */
    public void onErrorMessage(Context context, String errorMessage) {
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    }

    public void notify(Context context, String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            // Text that does not parse as JSON never reaches onSuccess.
            onErrorMessage(context, "Something went wrong, please try again");
            return;
        }
        // optString turns a numeric 1 into "1", so both forms pass. A missing success field gives
        // an empty string and goes to the error branch.
        if ("1".equals(jsonObject.optString("success"))) {
            onSuccess(jsonObject);
        } else {
            // A reply without "message" falls back to the generic text.
            onErrorMessage(context, jsonObject.optString("message", "Something went wrong, please try again"));
        }
    }
}
