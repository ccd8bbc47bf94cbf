/*
 * Stand-in for the network route to Dropbox under Robolectric (not part of the app): a shadow of the Dropbox SDK's
 * default HTTP layer (com.dropbox.core.http.StandardHttpRequestor, which every DbxRequestConfig uses unless told
 * otherwise). Each request the SDK prepares for https://<any Dropbox host>/... goes to the same path on the local
 * HostDropbox server instead; the SDK's own HttpURLConnection code, headers, upload and answer parsing run unchanged.
 * One difference: uploads are sent in one piece rather than streamed in chunks, because the JVM's HttpURLConnection
 * (unlike Android's) drops the answer's body on a 401 in streaming mode, and the SDK needs that body to tell a
 * refused token (InvalidAccessTokenException) from other errors.
 * Registered in robolectric.properties (which also makes Robolectric instrument that class).
 */
package com.jalmeto.cadrage.host;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.net.HttpURLConnection;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(value = StandardHttpRequestor.class, isInAndroidSdk = false)
public class HostDropboxRequestor {

	@RealObject
	private StandardHttpRequestor realObject;

	@Implementation
	protected HttpURLConnection prepRequest(String url, Iterable<HttpRequestor.Header> headers, boolean streaming)
			throws IOException {
		String local = url.replaceFirst("^https://[^/]*dropbox(api)?\\.com", HostDropbox.address());
		return reflector(RequestorReflector.class, realObject).prepRequest(local, headers, false);
	}

	@ForType(StandardHttpRequestor.class)
	interface RequestorReflector {
		@Direct
		HttpURLConnection prepRequest(String url, Iterable<HttpRequestor.Header> headers, boolean streaming);
	}
}
