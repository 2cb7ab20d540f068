/*
 * Sends POST requests to the single API endpoint in UserFunction.APP_URL through a Volley queue,
 * and shows a blocking spinner while a request is running. The three shorter post overloads fill
 * in defaults (spinner shown, default label) and all end in the four-argument post. That post
 * builds a StringRequest whose form body is the caller's map and whose headers come from
 * AppManager.getHeaders. Volley hands both replies and failures back on the main thread; either
 * one dismisses the shared spinner before it is passed to the ApiCallback.
 */
package co.lorrefen.study.trend1.players.exo.model;

import android.content.Context;

import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.Util;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Map;

public class RunApi {

    private Context context;
    /**
     * There is one queue and one spinner per RunApi, so concurrent posts share the spinner and the
     * first reply dismisses it even while other requests are still pending.
     */
    RequestQueue requestQueue;
    KProgressHUD progressDialog;

    public RunApi(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
        progressDialog = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait...")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
    }

    public void post(final Map<String, String> params, final ApiCallback apiCallback) {
        post(params, true, apiCallback);
    }

    public void post(final Map<String, String> params, boolean showLoading, final ApiCallback apiCallback) {
        post(params, showLoading, null, apiCallback);
    }

    public void post(final Map<String, String> params, String message, final ApiCallback apiCallback) {
        post(params, true, message, apiCallback);
    }

    public void post(final Map<String, String> params, boolean showLoading, String message, final ApiCallback apiCallback) {
        // With no connection it returns at once, with no spinner, no request and no callback, so
        // callers get no notice that the call was skipped.
        if (!Util.isInternetConnected(context)) {
            return;
        }
        // The label is reset on every call, so a custom message from an earlier post does not
        // carry over to a later call whose message is null.
        progressDialog.setLabel(ObjectUtil.notNull(message) ? message : "Please wait...");
        if (showLoading) {
            progressDialog.show();
        }
        StringRequest request = new StringRequest(Request.Method.POST, UserFunction.APP_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (apiCallback != null) {
                    apiCallback.notify(context, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (apiCallback != null) {
                    // Every Volley error, whether a timeout, a lost connection or an HTTP error
                    // status, reaches the callback as the same fixed text, and the VolleyError
                    // itself is dropped.
                    apiCallback.onErrorMessage(context, "Something went wrong, please try again");
                }
            }
        }){
            // Volley form-encodes this map as the request body; it is the map the caller passed,
            // not a copy made here.
            protected Map<String, String> getParams(){
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppManager.getHeaders(context);
            }
        };
        requestQueue.add(request);
    }
}
