/*
 * Volley JSON request that appends the caller's query string to a fixed API base and turns each
 * outcome into a Message for the caller's Handler. Success sends what=messageID with the parsed
 * JSONObject as obj. Failure sends Constant.GET_STARTUP_DATA_FAILED with the server's Message text
 * when an HTTP reply came back, or GET_STARTUP_DATA_EMPTY with no obj when none did. The other
 * overrides only log and then defer to JsonObjectRequest. compressDataToGzip is a standalone
 * helper that gzips a byte array in memory.
 */
package com.android.belnotia.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.belnotia.Constant;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonObjectRequest extends JsonObjectRequest {
	int messageID=0;
	public Handler handler;
	public BaseJsonObjectRequest(int method, String url, JSONObject jsonRequest,
			 final Handler handler, final int messageID) throws JSONException {   
    	
        // Base and url are joined with nothing added in between, so url must be a ready, already
        // encoded query string of key=value pairs joined by &.
        super(method,"http://api.tutoring.example/e/extend/android/?"+url, jsonRequest,  new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {	
				// Volley runs its listeners on its delivery thread, the main thread by default;
				// the handler's looper then decides where the caller sees the message.
				Message msg=new Message();
				msg.what=messageID;
		    	msg.obj=response;
		    	handler.sendMessage(msg);
		    	Log.d("-----response------","response=---"+response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg=new Message();
		    	
				// A null networkResponse means no HTTP reply arrived, for example on a timeout or
				// with no connection, so there is no body to read.
				if(error!=null&&error.networkResponse!=null)
				{
					// Stays empty when the body is not JSON or has no non-null Message field, so
					// the handler always gets a String in obj on this path.
					String MessageStr="";
					try {
						// The body bytes are decoded with the platform default charset, which is
						// UTF-8 on Android.
						JSONObject json = new JSONObject(new String(error.networkResponse.data));
						if (json.isNull("Message") == false) {
							MessageStr = json.optString("Message");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					 // Every failure uses this same code whatever messageID was, so a handler
					 // serving several requests cannot tell from what alone which one failed.
					 msg.what=Constant.GET_STARTUP_DATA_FAILED;
					 msg.obj=MessageStr;
			    	 handler.sendMessage(msg);
				}
				else
				{
					 // Sent with obj left null.
					 msg.what=Constant.GET_STARTUP_DATA_EMPTY;
			    	 handler.sendMessage(msg);
				}	
			}
		});
        // These fields are set only after super returns, since the super call must come first; the
        // listeners use the captured parameters, not these fields.
        this.handler=handler;
        this.messageID=messageID;  
    }

    

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	Map<String, String> headers = new HashMap<String, String>();    
    	 headers.put("Cache-Control", "no-cache");    
    	 headers.put("Content-Type", "application/gzip");
    	 headers.put("Accept-Encoding", "gzip,deflate"); 
       	 headers.put("Charset", "UTF-8");        
    	 return super.getHeaders();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    	// Volley calls this on its network thread, before the response reaches the listener.
    	Map<String,String> strHash = response.headers;
		Log.d("------response.headers------","strHash="+strHash.toString());
		Log.d("------------","Content-Length="+strHash.get("Content-Length"));
		Log.d("------response.headers------","statusCode="+response.statusCode);    	
        return super.parseNetworkResponse(response);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
    	super.deliverResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
    	// The error listener in the constructor has already run when these log lines are written,
    	// because super.deliverError invokes it.
    	super.deliverError(error);
    	if(error!=null&&error.networkResponse!=null)
    	{
    		Log.d("-----error-----","error="+error.networkResponse.statusCode);
    		Log.d("-----error-----","error="+error.networkResponse.data);
    	}
    }

    @Override
    public Request.Priority getPriority() {   	
        return super.getPriority();
    }
    
    public byte[] compressDataToGzip(byte[] data2Zip) {
    	// Stays null if writing to the gzip stream throws.
    	byte[] returnBytes = null;
    	try {
    		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data2Zip);
    		Log.d("------NetOperation-----","----发送未压缩POST请求数据,长度:"+byteArrayInputStream.available()+"----");
    		GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
    		gZIPOutputStream.write(data2Zip);
    		// finish writes the gzip trailer; toByteArray must come after it to get a complete
    		// stream.
    		gZIPOutputStream.finish();
    		gZIPOutputStream.close();
    		returnBytes = byteArrayOutputStream.toByteArray();

    		Log.d("------NetOperation-----","----发送压缩后请求数据,长度:"+byteArrayOutputStream.size()+"----");
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	String afterString=new String(returnBytes);
        String beforeString= new String(data2Zip);
        Log.d("------NetOperation-----","----压缩前的数据:"+beforeString);
    	Log.d("------NetOperation-----","----压缩后的数据:"+afterString);
        return returnBytes;
    }
}
