package com.zenrovia.AtKilque.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Runs a single GET or POST request off the main thread and stores the results in fields, then
 * reports to the callback from onPostExecute. An AsyncTask instance can only be executed once, so
 * each request needs a new client.
 */
public class HTTPAsyncClient extends AsyncTask<Void, Void, Void> {
	/**
	 * Application context
	 */
	private Context appContext;
	/**
	 * Log tag
	 */
	private static final String TAG = HTTPAsyncClient.class.getSimpleName()+":"; //$NON-NLS-1$
	/**
	 * Reference string for callback {@link HTTPAsyncTaskListener}
	 */
	private String refStr;
	/**
	 * Request URL
	 */
	private String reqURL;
	/**
	 * Request body
	 */
	private String body;
	/**
	 * Request method
	 */
	private HttpRequestMethod reqMethod;
	/**
	 * Request parameters
	 */
	private ArrayList<NameValuePair> reqParams;
	/**
	 * Request header
	 */
	private ArrayList<NameValuePair> reqHeaders;
	/**
	 * Handler to trigger the async callback
	 */
	private HTTPAsyncTaskListener<Boolean, String, Drawable> callback;
	/**
	 * Response code
	 */
	private int responseCode;
	/**
	 * Response string body
	 */
	private String responseString;
	/**
	 * Response drawable body
	 */
	private Drawable responseDrawable;
	/**
	 * Response returned a success message or not
	 */
	private boolean isSuccess = true;
	/**
	 * Input stream
	 */
	private InputStream instream;
	/**
	 * Error message
	 */
	private String errorMsg;
	/**
	 * Bitmap
	 */
	private Bitmap mBitmap;

	/**
	 * A null client is ignored. A cancelled AsyncTask never reaches onPostExecute, so neither
	 * callback fires after this.
	 */
	public static void resetHTTPAsyncClient(HTTPAsyncClient httpClient){
		if(httpClient!=null){
			httpClient.cancel(true);
		}
	}
	/**
	 * Start HTTPAsyncClient with reference identifier.
	 *
	 * Note: <i>doInBackground()</i> will not be called unless {@link #execute(Void... g_void)} method is explicitly called.
	 *
	 * @param refStr Reference identifier string
	 * @param reqURL Request URL
	 * @param callback Handler that will receive the asynchronous callback after execution
	 */
	public HTTPAsyncClient(String refStr, String reqURL, HTTPAsyncTaskListener<Boolean, String, Drawable> callback) {
		this.refStr = refStr;
		// A null URL throws NullPointerException here.
		this.reqURL = reqURL.trim();
		this.callback = callback;
		this.reqMethod = HttpRequestMethod.POST;
		this.reqParams = new ArrayList<NameValuePair>();
		this.reqHeaders = new ArrayList<NameValuePair>();
	}
	/**
	 * Define HTTP request method. Default method is POST
	 *
	 * @param method Request method
	 */
	public void setRequestMethod(HttpRequestMethod method) {
		this.reqMethod = method;
	}
	/**
	 * Set Context
	 * @param context
	 */
	public void setAppContext(Context context){
		this.appContext =  context;
	}
	/**
	 * Add request key-value parameter.
	 *
	 * @param key Key parameter string
	 * @param value Value parameter string
	 */
	public void addParam(String key, String value) {
		this.reqParams.add(new BasicNameValuePair(key, value));
	}
	/**
	 * Add request key-value header parameter
	 *
	 * @param key Key parameter string
	 * @param value Value parameter string
	 */
	public void addHeader(String key, String value) {
		this.reqHeaders.add(new BasicNameValuePair(key, value));
	}
	/**
	 * Add request body that is encoded in UTF-8
	 * @param body request body that is encoded in UTF-8
	 */
	public void addBodyText(String body){
		this.body = body;
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	protected Void doInBackground(Void... g_void) {
		// A null method set through setRequestMethod makes this switch throw NullPointerException.
		switch (this.reqMethod) {
		case GET:
			handleGetRequestMethod();
			break;
		case POST:
			handlePostRequestMethod();
			break;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void g_void) {
		// isSuccess starts as true and is cleared only on explicit failures. Even on this branch,
		// callbackSuccess still checks for status 200.
		if(this.isSuccess){
			callbackSuccess();
		} else {
			callbackFailure();
		}
		
	}

	private void handleGetRequestMethod() {
		// The query always starts with "&", so reqURL should already contain "?". For example, a=1
		// and b="x y" append "&a=1&b=x+y". Only values are URL-encoded; names are appended as
		// given.
		String combinedParams = "";
		if(!this.reqParams.isEmpty()) {
			combinedParams += "&";
			for(NameValuePair p : this.reqParams) {
				String paramString;
				try {
					paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
				} 
				catch(UnsupportedEncodingException e) {
					Log.e(TAG, "handleGetRequestMethod(): "+e.getMessage());
					this.errorMsg = e.getMessage();
					callbackFailure();
					return;
				}

				// After the leading "&" the length is 1, so the first pair is appended without
				// another separator.
				if(combinedParams.length() > 1) {
					combinedParams +=  "&" + paramString;
				} 
				else {
					combinedParams += paramString;
				}
			}
		}

		// This rewrites reqURL, so getRequestURL and the callbacks' logs see the full URL with its
		// query.
		this.reqURL += combinedParams;

		HttpGet request = new HttpGet(this.reqURL);	

		for(NameValuePair h : this.reqHeaders) {
			Log.i(TAG, "! addHeader getName"+h.getName() );
			Log.i(TAG, "! addHeader getValue"+h.getValue() );
			request.addHeader(h.getName(), h.getValue());
		}
		Log.i(TAG, "URL request with POST");
		Log.i(TAG, "URL: "+this.reqURL);
		Log.i(TAG, "reqParams: "+this.reqParams);
		Log.i(TAG, "reqHeaders: "+this.reqHeaders);
		Log.i(TAG, "body: "+this.body);
		
		executeRequest(request, this.reqURL);
	}

	private void handlePostRequestMethod() {
		HttpPost request = new HttpPost(this.reqURL);

		for(NameValuePair h : this.reqHeaders) {
			request.addHeader(h.getName(), h.getValue());
		}

		if(!reqParams.isEmpty()) {
			try {
				request.setEntity(new UrlEncodedFormEntity(this.reqParams, "UTF-8"));
			} 
			catch(UnsupportedEncodingException e) {
				Log.e(TAG, "handlePostRequestMethod(): "+e.getMessage());
				this.errorMsg = e.getMessage();
				callbackFailure();
				return;
			}
		}

		// setEntity replaces any form entity set above, so a non-null body takes priority over
		// added params. The body is sent as UTF-8 with content type application/json.
		if(this.body != null) {
			StringEntity entity;
			try {
				entity = new StringEntity(this.body,"UTF-8");
			} 
			catch (UnsupportedCharsetException e) {
				Log.e(TAG, "handlePostRequestMethod(): "+e.getMessage());
				this.errorMsg = e.getMessage();
				callbackFailure();
				return;
			}

			if(entity != null) {
				entity.setContentType("application/json");
				request.setEntity(entity);
			}
		}

		Log.i(TAG, "URL request with POST");
		Log.i(TAG, "URL: "+this.reqURL);
		Log.i(TAG, "reqParams: "+this.reqParams);
		Log.i(TAG, "reqHeaders: "+this.reqHeaders);
		Log.i(TAG, "body: "+this.body);
		
		executeRequest(request, this.reqURL);
	}

	private void executeRequest(HttpUriRequest request, String url) {
		HttpParams httpParams = new BasicHttpParams();
		
		//Set the timeout in milliseconds until a connection is established.
		//The default value is zero, that means the timeout is not used.
		int timeoutConnection = 30000;//30 seconds
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
					
		HttpClient client = new DefaultHttpClient(httpParams);
		
		Log.i(this.getClass().getSimpleName(), "Ignored");
		
		try{
			SchemeRegistry schemes = client.getConnectionManager().getSchemeRegistry();
			schemes.register(new Scheme("https",
					TrustAllSSLSocketFactory.getDefault(), 443));
		}catch (KeyManagementException e1) {
			e1.printStackTrace();
		} catch (UnrecoverableKeyException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (KeyStoreException e1) {
			e1.printStackTrace();
		}
		try {
			HttpResponse httpResponse = client.execute(request);
			
			// The reason phrase is stored even on success. callbackSuccess passes it as the error
			// text when the status is not 200.
			this.responseCode = httpResponse.getStatusLine().getStatusCode();
			this.errorMsg = httpResponse.getStatusLine().getReasonPhrase();
			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {
				// the InputStream must be closed, otherwise connections are not released
				if(entity.getContentType() != null && (entity.getContentType().getValue().contains("image/png") || 
						 entity.getContentType().getValue().contains("image"))){
					
					// A BitmapDrawable needs the context's resources. Without a context, an image
					// response is reported as a failure that carries the HTTP status code.
					if (appContext==null){
						this.responseDrawable = null;
						this.responseString = null;
						this.isSuccess = false;
						client.getConnectionManager().shutdown();
						return;
					}
					
					// The whole body is buffered in memory before decoding.
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity); 
					instream = bufferedHttpEntity.getContent();
					Bitmap bitmap = BitmapFactory.decodeStream(instream);
					// An undecodable image counts as a failure while responseCode keeps the HTTP
					// status, for example 200.
					if(bitmap==null){
						this.isSuccess = false;
					} else {
						this.responseDrawable = new BitmapDrawable(appContext.getResources(), bitmap);
						this.responseString = null;
					}
				} else {
				
				this.instream = entity.getContent();
				this.responseString = convertStreamToString(this.instream);
				this.responseDrawable = null;
				}
				instream.close();
			}
		} catch (SSLPeerUnverifiedException ssle ){
			// Custom codes sit above the HTTP status range: 1000 for SSL errors, 1001 for other
			// I/O errors, 1002 for anything else, and 1003 for a failed close.
			// SSLPeerUnverifiedException extends SSLException, which extends IOException, so these
			// catches must stay in this order.
			this.responseCode = 1000;
			Log.w(TAG, "executeRequest(): SSLPeerUnverifiedException: "+this.responseCode);
			Log.w(TAG, "executeRequest(): SslException:"+ssle.getMessage());
			this.errorMsg = ssle.getMessage();
			this.isSuccess = false;
			client.getConnectionManager().shutdown();
		} catch (SSLException sslex) {
	        this.responseCode = 1000;
	        Log.w(TAG, "executeRequest(): sslException "+this.responseCode);
	        Log.w(TAG, "executeRequest(): SslException"+sslex.getMessage());
	        this.errorMsg = sslex.getMessage();
	        this.isSuccess = false;
	        client.getConnectionManager().shutdown();
        }   
		catch (IOException ioex) {
			Log.i(this.getClass().getSimpleName(), "ioException");
			this.errorMsg = ioex.getMessage();
			this.responseCode = 1001;
			this.isSuccess = false;
			client.getConnectionManager().shutdown();			
		} catch (Exception ex) {
			Log.e(TAG, "executeRequest(): Exception:"+ex.getMessage());
			this.errorMsg = ex.getMessage();
			this.responseCode = 1002;
			this.isSuccess = false;
			client.getConnectionManager().shutdown();
		} finally {
            if(this.instream != null) {
            	// Closing the input stream will trigger connection release
                try {
					this.instream.close();
				} catch (Exception e) {
					Log.e(TAG, "executeRequest(): Exception:"+e.getMessage());
					this.errorMsg = e.getMessage();
					this.responseCode = 1003;
					this.isSuccess = false;
					client.getConnectionManager().shutdown();
				}           
            }
        }
	}

	/**
	 * Reads with the platform default charset and joins lines with '\n'. Line terminators are
	 * normalised, and a trailing newline is dropped, so an empty body gives "". The stream is
	 * closed on every path.
	 */
	private static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			
			while ((line = reader.readLine()) != null) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(line);
			} 
			
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	/**
	 * Process a successful HTTP request
	 */
	private void callbackSuccess() {
		if(this.callback == null) {
			Log.e(TAG, "callbackSuccess(): callback not set");
		} 
		else {
			Log.i(TAG, "Response Successful(URL): "+this.reqURL);
			Log.i(TAG, "RefStr: "+this.refStr);
			Log.i(TAG, "ResponseCode: "+this.responseCode);
			Log.i(TAG, "ResponseString: "+this.responseString);
			Log.i(TAG, "Drawable: "+this.responseDrawable);
			
			// Only 200 counts as success. Other statuses, including 201 and 204, go to
			// onHTTPAsyncResError with the status code and the reason phrase.
			if(this.responseCode == HttpURLConnection.HTTP_OK) {
				this.callback.onHTTPAsyncResSuccess(this.refStr, this.responseString, this.responseDrawable);
			}
			else {
				this.callback.onHTTPAsyncResError(this.refStr, this.responseCode, this.errorMsg);
			}
		}
	}
	/**
	 * Process a failed HTTP request
	 */
	private void callbackFailure() {
		if(this.callback == null) {
			Log.e(TAG, "callbackFailure(): callback not set");
		} else {
			Log.i(TAG, "Response Failed(URL): "+this.reqURL);
			Log.i(TAG, "RefStr: "+this.refStr);
			Log.i(TAG, "ResponseCode: "+this.responseCode);
			Log.i(TAG, "Error: "+this.errorMsg);
			
			// responseCode stays 0 when no response or custom code was recorded.
			this.callback.onHTTPAsyncResError(this.refStr, this.responseCode, this.errorMsg);
		}		
	}
	/**
	 * The method to fetch the response body as a string. This method should be called from HTTPAsyncTaskListener onSuccess method.
	 * @return the response string
	 */
	public String getResponseString(){
		// Read these only after onPostExecute, because they are written on the background thread.
		return this.responseString;
	}
	/**
	 * The method to fetch the response body as a drawable object. This method should be called from HTTPAsyncTaskListener onSuccess method.
	 * @return the drawable object
	 */
	public Drawable getResponseDrawable(){
		return this.responseDrawable;
	}
	/**
	 * The method to fetch the error message. This method should be called from HTTPAsyncTaskListener onError method.
	 * @return the error message
	 */
	public String getErrorMessage(){
		return this.errorMsg;
	}
	/**
	 * The method to fetch the server's response code.
	 * @return the response code
	 */
	public int getResponseCode(){
		return this.responseCode;
	}
	/**
	 * The method to fetch the input stream
	 * @return the input stream
	 */
	public InputStream getResponseInputstream(){
		// executeRequest has already tried to close this stream, so it is either null or not
		// readable.
		return this.instream;
	}
	/**
	 * The method to fetch the Request URL
	 * @return the request URL
	 */
	public String getRequestURL(){
		return this.reqURL;
	}

    /**
     * Decodes bitmap
     *
     * @param instream
     * @return Bitmap
     */
    public Bitmap decodeUri(InputStream instream) {
        try {
        	Drawable d = Drawable.createFromStream(instream, null);
        	
            // Options for decoding the image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            // The new size we want to scale to
            final int REQUIRED_SIZE = 500;

            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            if(height_tmp > REQUIRED_SIZE || width_tmp > REQUIRED_SIZE) {
                scale = (int)Math.pow(2, (int) Math.round(Math.log(REQUIRED_SIZE /
                        (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            // Options with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            mBitmap = ((BitmapDrawable)d).getBitmap();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new ByteArrayOutputStream());
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            mBitmap = BitmapFactory.decodeByteArray(os.toByteArray(), 0, os.toByteArray().length);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a drawable that is not a BitmapDrawable, returns null and
            // leaves mBitmap null.
            mBitmap = null;
        }
        return mBitmap;
    }

	/**
	 * Http request method.
	 */
	public enum HttpRequestMethod {
		/**
		 * The switch in doInBackground handles both values. A new value would be silently skipped
		 * there.
		 */
		GET, POST
	};
}
