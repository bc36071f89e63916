/*
 * Volley JSON request driven by a RequestArgs object: the query string comes from requestArgs.url,
 * and each outcome is handed to a new worker thread. For a response, the thread stores the JSON in
 * requestArgs.responesData and calls processSuccessed. For an error, it copies the server's
 * Message text into errorString and calls processFailed. Either way, the returned int is sent to
 * uiHandler as Message.what, with the same requestArgs as obj. The subclass's parsed fields are
 * therefore written on the worker thread and read by the handler after the message arrives.
 */
package com.android.belnotia.volley;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ArgsJsonObjectRequest extends JsonObjectRequest {

	private static final String TAG = "JsonObjectRequest";
	
	public ArgsJsonObjectRequest(int method, final RequestArgs requestArgs, final Handler uiHandler)
			throws Exception {

		// An empty JSONObject is always sent as the body; this class never calls the args'
		// prepareRequestEntry.
		super(method, "http://api.tutoring.example/e/extend/android/?" + requestArgs.url, new JSONObject(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						Log.d("------response-----","-----123-------"+response.toString());
						// Parse on a worker thread, then report the result code to the UI handler
						new Thread() {
							// A fresh thread per reply lets processSuccessed build lists or parse
							// large objects without blocking the delivery thread. One RequestArgs
							// must not serve two requests in flight, because both would write the
							// same fields.
							public void run() {
								requestArgs.responesData = response;

								if(requestArgs.responesData!=null){
									Log.d(TAG, "response body : " + requestArgs.responesData.toString());
								}else{
									Log.d(TAG, "response body : none ");
								}


								// The subclass reads responesData and returns the what code, such
								// as GET_DATA_SUCCESS (1001) or a custom one like 2016 from
								// ForgotPasswordRequestArgs.
								int result = requestArgs.processSuccessed();

								if (uiHandler != null) {

									// The raw JSON is dropped before requestArgs reaches the
									// handler, so handlers must read results from the subclass's
									// parsed fields; with no handler it is kept.
									requestArgs.responesData=null;
									Message msg = Message.obtain();
									msg.what = result;
									msg.obj = requestArgs;
									uiHandler.sendMessage(msg);
								}

							}
						}.start();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						Log.d("------error-----","------------"+error.toString());
						new Thread() {

							public void run() {

								// errorString is set only when an HTTP reply exists; otherwise it
								// keeps its earlier value, null on a new object.
								if (error != null && error.networkResponse != null) {
									Log.d(TAG, "deliverErro->error status = " + error.networkResponse.statusCode);
									Log.d(TAG, "deliverError->error = " + error.networkResponse.data);

									String MessageStr = "";
									try {
										JSONObject json = new JSONObject(new String(error.networkResponse.data));
										if (json.isNull("Message") == false) {
											MessageStr = json.optString("Message");
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}

									Log.d(TAG, "deliverError->error Message = " + MessageStr);

									requestArgs.errorString = MessageStr;

								}

								// Runs for every error, with or without a reply body.
								int result = requestArgs.processFailed();

								if (uiHandler != null) {

									Message msg = Message.obtain();
									msg.what = result;
									msg.obj = requestArgs;
									uiHandler.sendMessage(msg);
								}

							}

						}.start();
					}
				});
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return super.getHeaders();
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Map<String, String> strHash = response.headers;
		Log.d(TAG, "strHash = " + strHash.toString());
		Log.d(TAG, "Content-Length = " + strHash.get("Content-Length"));
		Log.d(TAG, "statusCode= " + response.statusCode);
		Log.d(TAG, "response.data= " + response.data);
		Log.d(TAG, "response= " + response.toString());
		return super.parseNetworkResponse(response);
	}

	@Override
	public Request.Priority getPriority() {
		return super.getPriority();
	}


}
