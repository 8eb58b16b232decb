/*
 * Performs blocking HTTP calls with the Apache client and returns the response body as a string,
 * or a marker string when the call fails. JSON posts flow through buildPostRequest, execute and
 * readResponse, while GET and image upload build and run their requests inline. Each public method
 * creates its own client with 5000 ms connect and socket timeouts and shuts that client's
 * connection manager down before returning, so no client is shared between calls. The returned
 * text tells failures apart: "net_error", "token_error" or an empty string.
 */
package com.weltatra.yizhiliao.net;

import android.text.TextUtils;

import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.LogUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;
import com.weltatra.yizhiliao.util.ScreenInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	/**
	 * Returns "net_error" when the request cannot be executed, "token_error" on HTTP 401, an empty
	 * string when the body cannot be read, and the body otherwise. The connection manager is shut
	 * down only after readResponse has consumed the body.
	 */
	public static String postJson(String url, String params) {
		org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);

		LogUtil.info("HttpClientNet", "create httppost:" + url);
		HttpUriRequest postRequest = buildPostRequest(url, params);
		String resultString = sendRequest(httpClient, postRequest);
		httpClient.getConnectionManager().shutdown();

		return resultString;
	}

	/**
	 * A null response from execute means the call threw, so it maps to "net_error" before
	 * readResponse, which would otherwise dereference it.
	 */
	private static String sendRequest(org.apache.http.client.HttpClient httpclient, HttpUriRequest postRequest) {
		org.apache.http.HttpResponse httpResponse = execute(httpclient, postRequest);

		if (httpResponse == null) {
			return "net_error";
		}

		return readResponse(httpResponse);
	}

	private static String readResponse(org.apache.http.HttpResponse httpResponse) {
		org.apache.http.HttpEntity entity = httpResponse.getEntity();
		String resultString = "";

		LogUtil.info("HttpClientNet", "response status: " + httpResponse.getStatusLine());
		EntityUtils.getContentCharSet(entity);

		try {
			// The body is read before the status check, as UTF-8 unless the response names a
			// charset. A 401 body is logged but replaced by "token_error", and any other status
			// returns the body unchanged.
			resultString = EntityUtils.toString(entity, "UTF-8");
			LogUtil.info("HttpClientNet", "len =" + resultString.length() + "---" + resultString);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
				return "token_error";
			}
			LogUtil.debug("HttpClientNet", "返回值为--->" + statusCode);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultString;
	}

	/**
	 * Protocol and I/O failures, timeouts included, are logged and turned into a null return
	 * rather than thrown.
	 */
	private static org.apache.http.HttpResponse execute(org.apache.http.client.HttpClient httpclient,
	        HttpUriRequest postRequest) {
		LogUtil.info("HttpClientNet", "execute post...");
		try {
			return httpclient.execute(postRequest);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Every JSON post carries the same identifying headers. The appkey header uses
	 * AppConfig.appKey when it is non-empty and otherwise falls back to the "apikey" preference.
	 */
	private static HttpPost buildPostRequest(String url, String postContent) {
		HttpPost postRequest = new HttpPost(url);
		postRequest.addHeader("Content-Type", "application/json");
		String apiKey = PrefsUtil.getInstance().getString("apikey");
		postRequest.addHeader("appkey", TextUtils.isEmpty(AppConfig.appKey) ? apiKey : AppConfig.appKey);
		postRequest.addHeader("user-agent", ScreenInfo.getInstance().getUserAgent());
		postRequest.addHeader("user-language", MyApplication.getInstance().getLanguage());
		postRequest.addHeader("system", "-1");
		postRequest.addHeader("device-id", ScreenInfo.getInstance().getDeviceId());
		// If reading the channel metadata throws, the exception is logged and the request goes out
		// without the appchannel header.
		try {
			String channel = ScreenInfo.getInstance().getMetaData("UMENG_CHANNEL");
			postRequest.addHeader("appchannel", channel);
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtil.info("HttpPost", "要上传的数据为--->" + postContent);
		try {
			postRequest.setEntity(new StringEntity(postContent, "UTF-8"));
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return postRequest;
	}

	/**
	 * Unlike postJson, the status is checked before the body is read, so a 401 returns
	 * "token_error" without reading the body. ClientProtocolException is caught before its parent
	 * IOException, so a protocol error returns an empty string while other I/O failures return
	 * "net_error".
	 */
	public static String get(String url) {
		String returnContent = "";
		LogUtil.info("HttpClient", "要上传的url-->" + url);
		HttpGet method = new HttpGet(url);
		String apiKey = PrefsUtil.getInstance().getString("apikey");
		// Uses the same appkey fallback as buildPostRequest, but this request sends no system
		// header.
		method.addHeader("appkey", TextUtils.isEmpty(AppConfig.appKey) ? apiKey : AppConfig.appKey);
		method.addHeader("user-Agent", ScreenInfo.getInstance().getUserAgent());
		method.addHeader("user-Language", MyApplication.getInstance().getLanguage());
		method.addHeader("device-id", ScreenInfo.getInstance().getDeviceId());
		try {
			String channel = ScreenInfo.getInstance().getMetaData("UMENG_CHANNEL");
			method.addHeader("appchannel", channel);
		} catch (Exception e) {
			e.printStackTrace();
		}

		org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);

		try {
			org.apache.http.HttpResponse httpResponse = httpClient.execute(method);
			// 请求结束，返回响应的内容
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			LogUtil.debug("HttpClientNet", "get 服务器返回----->" + statusCode);
			if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
				return "token_error";
			}
			org.apache.http.HttpEntity entity = httpResponse.getEntity();
			returnContent = EntityUtils.toString(entity, "utf-8");
			LogUtil.info("HttpClientNet", "get服务器返回--->" + returnContent);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return "net_error";
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return returnContent;
	}

	/**
	 * Sends the file as a multipart part named "pic" and returns the body for any status code,
	 * with no 401 check. Its appkey comes only from the "apikey" preference, not from
	 * AppConfig.appKey. Any exception while sending, including I/O errors on the file, yields an
	 * empty string.
	 */
	public static String uploadImage(String url, String file_path) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
		HttpPost post = new HttpPost(url);
		post.setHeader("Connection", "keep-alive");
		post.addHeader("appkey", PrefsUtil.getInstance().getString("apikey"));
		post.addHeader("User-Language", MyApplication.getInstance().getLanguage());
		MultipartEntity multipartEntity = new MultipartEntity();
		File file = new File(file_path);
		try {
			multipartEntity.addPart("pic", new FileBody(
			        file));
			post.setEntity(multipartEntity);
			org.apache.http.HttpResponse httpResponse = httpClient.execute(post);

			return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return "";
	}
}
