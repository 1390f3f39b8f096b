/*
 * Builds each request from a base url and a path, sends it through the shared http client and
 * buffers the reply before returning it. fetchUrl2 sends a GET and fetchUrlPost2 a form POST to a
 * shop path, while fetchUrlPostGeneral posts a form to a full url and skips the base.
 */
package com.obvavel.magento.core;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Talks to the shop. One http client is kept, so its cookie store holds the shop's session; its
 * connections are pooled, since screens and background tasks call it from several threads.
 */
@SuppressWarnings("deprecation")
public class Client {

	/**
	 * System property that points the app at another shop, e.g. http://127.0.0.1:8080.
	 */
	public static final String URL_PROPERTY = "magento.url";

	public DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());

	/**
	 * Read on every call, so a change of the magento.url property takes effect with the next
	 * request; without the property, MagentoidApp.MAGENTO_URL is used.
	 */
	private String getBaseUrl() {
		return System.getProperty(URL_PROPERTY, MagentoidApp.MAGENTO_URL);
	}

	public HttpResponse fetchUrl2(String path) throws IOException {
		return read(httpClient.execute(new HttpGet(getBaseUrl() + path)));
	}

	public HttpResponse fetchUrlPost2(String path, List<NameValuePair> params) throws IOException {
		return fetchUrlPostGeneral(getBaseUrl() + path, params);
	}

	public HttpResponse fetchUrlPostGeneral(String url, List<NameValuePair> params) throws IOException {
		HttpPost post = new HttpPost(url);
		// Params are form-encoded as UTF-8, e.g. the pair name and "a b" is sent as name=a+b.
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return read(httpClient.execute(post));
	}

	/**
	 * Reads the reply whole, which gives its pooled connection back at once, also when the
	 * caller's parse of the reply fails.
	 */
	private static HttpResponse read(HttpResponse response) throws IOException {
		// A reply without a body has a null entity and is passed through untouched.
		if (response.getEntity() != null)
			response.setEntity(new BufferedHttpEntity(response.getEntity()));
		return response;
	}
}
