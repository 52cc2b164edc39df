/*
 * A process-wide singleton that makes HTTP requests and returns response bodies as strings. It
 * keeps one set of charset, proxy and timeout settings that every later request from any caller
 * uses. doGetHttpResponse and doPostHttpResponse open connections through openConnection, so both
 * proxy and timeouts apply, and they throw when the status is 300 or above. doGet applies only the
 * timeouts, shows a toast on failure instead of throwing, and returns whatever it managed to read.
 * getWapUrl only builds a query URL string and makes no request.
 */
package com.sdk.aiqu.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络连接管理器
 */
@SuppressWarnings("deprecation")
public class NetworkManage {
	private static final String TAG = NetworkManage.class.getSimpleName();

	/**
	 * Created by the first getInstance call and then reused, so a setter called by one caller
	 * changes the requests of every other caller.
	 */
	private static NetworkManage instance = null;

	/**
	 * Used only as the Accept-Charset header value. The readers and the writer below are built
	 * without a charset, so this value does not change how bodies are decoded or encoded.
	 */
	private String charset = "utf-8";

	/**
	 * A proxy is used only when this field and proxyPort are both non-null.
	 */
	private String proxyHost = null;

	private Integer proxyPort = null;

	/**
	 * Timeouts are in milliseconds. While null, the connection keeps its own default.
	 */
	private Integer connectTimeout = null;

	private Integer socketTimeout = null;
	
	/**
	 * Replaced with a new buffer on each getWapUrl call, so it holds only the URL built last.
	 */
	private StringBuffer mBuffer;



	public static NetworkManage getInstance() {
		if (instance == null) {
			instance = new NetworkManage();
		}
		return instance;
	}

	private NetworkManage() {

	}

	/**
	 * Goes through an HTTP proxy only when both host and port are set; if either is null the
	 * connection is made directly. The timeouts set on this instance are applied.
	 */
	private URLConnection openConnection(URL localURL) throws IOException {
		URLConnection connection;
		if (proxyHost != null && proxyPort != null) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					proxyHost, proxyPort));
			connection = localURL.openConnection(proxy);
		} else {
			connection = localURL.openConnection();
		}
		renderRequest(connection);
		return connection;
	}

	/**
	 * Only timeouts that have been set are copied onto the connection. A value of 0 means no
	 * timeout, as URLConnection defines it.
	 */
	private void renderRequest(URLConnection connection) {
		if (connectTimeout != null) {
			connection.setConnectTimeout(connectTimeout);
		}

		if (socketTimeout != null) {
			connection.setReadTimeout(socketTimeout);
		}
	}
	
	/**
	 * Uses url.openConnection() directly, so the proxy settings are not applied here; the timeouts are.
	 * Response lines are joined with their line breaks removed. On any exception it returns the
	 * text read so far, or an empty string.
	 */
	public String doGet(String urlStr,final Context context) {   
       URL url = null;   
       URLConnection conn = null;   
       String response = "";
       try {   
           url = new URL(urlStr);   
           conn = url.openConnection();   
           renderRequest(conn);
           conn.setRequestProperty("accept", "*/*");   
           conn.setRequestProperty("connection", "Keep-Alive");   
           conn.setRequestProperty("user-agent",   
               "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
           // Connecting here makes the header fields below available before the body is read.
           conn.connect();   
 
           Map<String, List<String>> map = conn.getHeaderFields();   
           for(String key:map.keySet()){   
               System.out.println(key+"--->"+map.get(key));   
           }   
           // The body is decoded with the platform default charset, whatever charset is set to.
           BufferedReader bReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));     
           String data = "";     
           response="";
           try {     
               // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
               while ((data = bReader.readLine()) != null) {     
                   response += data;     
               }     
           }     
           finally {     
               try {     
                   bReader.close();     
               }     
               catch (Exception e) {     
                   e.printStackTrace();     
               }     
           }
       } 
       catch (Exception e) {   
           // The Toast is shown on the main thread, so doGet returns on any thread.
           new Handler(Looper.getMainLooper()).post(new Runnable() {
               @Override
               public void run() {
                   Toast.makeText(context, "\u9359\u6226?\u4e1fET\u7487\u950b\u7730\u9351\u8679\u5e47\u5bee\u509a\ufffd?", Toast.LENGTH_SHORT).show();  
               }
           });
          
           System.out.println("\u9359\u6226?\u4e1fET\u7487\u950b\u7730\u9351\u8679\u5e47\u5bee\u509a\u7236\u951b?" + e);   
           e.printStackTrace();   
       }
 
       return response;
   } 

	/**
	 * Sends a GET through openConnection and returns the body with its line breaks removed. The
	 * form Content-Type header is set even though no body is sent.
	 */
	public String doGetHttpResponse(String path) throws Exception {
		HttpURLConnection conn = null;
		InputStream inputStream = null;

		URL localURL = new URL(path);
		URLConnection connection = this.openConnection(localURL);
		// A URL whose connection is not an HttpURLConnection fails here with a ClassCastException.
		conn = (HttpURLConnection) connection;
		conn.setRequestProperty("Accept-Charset", charset);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		StringBuffer resultBuffer = new StringBuffer();
		// getResponseCode sends the request. Only a status below 300 reads the body; for example,
		// 404 throws with the code in the message.
		if (conn.getResponseCode() < 300) {
			inputStream = null;
			InputStreamReader inputStreamReader = null;
			BufferedReader reader = null;

			try {
				inputStream = conn.getInputStream();
				inputStreamReader = new InputStreamReader(inputStream);
				reader = new BufferedReader(inputStreamReader);

				String tempLine = null;
				while ((tempLine = reader.readLine()) != null) {
					resultBuffer.append(tempLine);
				}
			} finally {
				// Closing the reader also closes the streams it wraps, so the later closes only
				// matter if building the reader failed part way.
				if (reader != null) {
					reader.close();
				}

				if (inputStreamReader != null) {
					inputStreamReader.close();
				}

				if (inputStream != null) {
					inputStream.close();
				}
			}
		} else {
			throw new Exception("HTTP request is not success,Request code is "
					+ conn.getResponseCode());
		}

		return resultBuffer.toString();
	}

	/**
	 * Builds a key=value body joined by "&". Keys and values are appended exactly as given, with
	 * no URL encoding. A null map gives an empty body, and a null value becomes an empty value.
	 * Example: a=1 and b=null give "a=1&b=", in the map's key order.
	 */
	public String doPostHttpResponse(String path, Map<String, String> params)
			throws Exception {
		StringBuffer param = new StringBuffer();
		int i = 0;
		if (params != null)
			for (String key : params.keySet()) {
				if (i == 0)
					param.append("");
				else
					param.append("&");
				String value = "";
				if (params.get(key) != null)
					value = params.get(key);
				param.append(key).append("=").append(value);
				i++;
			}
		// The full body, including any credentials in it, is written to the log at error level.
		Log.e(TAG, "POST parameter : " + param.toString());
		URL localURL = new URL(path);
		URLConnection connection = this.openConnection(localURL);
		HttpURLConnection conn = (HttpURLConnection) connection;
		// setDoOutput and the method must be set before getOutputStream connects, or the request
		// cannot carry a body.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Accept-Charset", charset);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		// Length is the byte count of the body as the writer below encodes it.
		conn.setRequestProperty("Content-Length",
				String.valueOf(param.toString().getBytes().length));

		StringBuffer resultBuffer = new StringBuffer();
		OutputStream outputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;

		try {
			// The body has to be written and flushed before getResponseCode, because that call
			// completes the request.
			outputStream = conn.getOutputStream();
			outputStreamWriter = new OutputStreamWriter(outputStream);

			outputStreamWriter.write(param.toString());
			outputStreamWriter.flush();

			if (conn.getResponseCode() < 300) {
				inputStream = conn.getInputStream();
				inputStreamReader = new InputStreamReader(inputStream);
				reader = new BufferedReader(inputStreamReader);

				String tempLine = null;
				while ((tempLine = reader.readLine()) != null) {
					resultBuffer.append(tempLine);
				}

			} else {
				throw new Exception(
						"HTTP Request is not success, Response code is "
								+ conn.getResponseCode());
			}

		} finally {
			// Streams are closed even when the status check throws, so failed requests still
			// release the connection's streams.
			if (outputStreamWriter != null) {
				outputStreamWriter.close();
			}

			if (outputStream != null) {
				outputStream.close();
			}

			if (reader != null) {
				reader.close();
			}

			if (inputStreamReader != null) {
				inputStreamReader.close();
			}

			if (inputStream != null) {
				inputStream.close();
			}

		}

		return resultBuffer.toString();
	}

	public String getCharset() {
		return charset;
	}

	/**
	 * @return the connectTimeout
	 */
	public Integer getConnectTimeout() {
		return connectTimeout;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public Integer getProxyPort() {
		return proxyPort;
	}

	/**
	 * @return the socketTimeout
	 */
	public Integer getSocketTimeout() {
		return socketTimeout;
	}
	
	/**
	 * 得到WAP网关访问URL
	 * 
	 * @param paramsMap
	 *            请求参数
	 * @param wapUrl
	 *            WAP网关URL
	 * @return WAP访问URL
	 */
	public String getWapUrl(HashMap<String, String> paramsMap, String wapUrl) {
		if (paramsMap == null || paramsMap.size() == 0) {
			return null;
		}

		boolean isFirst = true;
		mBuffer = new StringBuffer(wapUrl);
		mBuffer.append(Regex.QUESTION_MARK.getRegext());

		for (Map.Entry<String, String> item : paramsMap.entrySet()) {
			if (!isFirst) {
				mBuffer.append(Regex.AND.getRegext());
			}

			mBuffer.append(item.getKey());
			// Each key, and then the whole URL, goes to Logger.
			Logger.msg("--------->1:" + item.getKey());
			mBuffer.append(Regex.EQUALS.getRegext());
			mBuffer.append(item.getValue());
			isFirst = false;
		}

		Logger.msg("--------->2:" + mBuffer.toString());
		return mBuffer.toString();
	}

	/**
	 * Changes only the Accept-Charset header of later requests.
	 */
	public void setCharset(String chareset) {
		this.charset = chareset;
	}

	/**
	 * @param connectTimeout
	 *            the connectTimeout to set
	 */
	public void setConnectTimeout(Integer connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	/**
	 * Has no effect without a proxy host as well.
	 */
	public void setProxyPort(Integer proxyPort) {
		this.proxyPort = proxyPort;
	}

	/**
	 * @param socketTimeout
	 *            the socketTimeout to set
	 */
	public void setSocketTimeout(Integer socketTimeout) {
		this.socketTimeout = socketTimeout;
	}
}
