/*
 * Abstract base for fetching a page as text: every fetch variant ends in the subclass's
 * fetchResponse and then calls string() on the returned HtmlResponse. HtmlResponse holds either a
 * decoded string or a raw stream, plus a charset name, and converts between the two only when
 * asked. The protected fields are defaults that subclasses may read or change.
 */
package de.jetwick.snacktory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public abstract class SHttpClient
{
    protected String referrer = "https://app.example";
    /**
     * Built once at initialization, so later changes to referrer do not update it.
     */
    protected String userAgent = "Mozilla/5.0 (compatible; Snacktory; +" + referrer + ")";
    protected String cacheControl = "max-age=0";
    protected String language = "en-us";
    protected String accept = "application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5";
    protected String charset = "UTF-8";

    /**
     * Both two-argument entry points pass true for gzip and return the decoded body as a single
     * String.
     */
    public String fetch( String url, int timeout ) throws IOException
    {        
        return fetch( url, timeout, true );
    }

    public String fetchAsString( String urlAsString, int timeout ) throws IOException
    {
        return fetch( urlAsString, timeout, true );
    }

    public String fetch( String urlAsString, int timeout, boolean enableGzip ) throws IOException
    {
        return fetchResponse( urlAsString, timeout ).string();
    }

    public abstract HtmlResponse fetchResponse( String url, int timeout ) throws IOException;

	public static class HtmlResponse {

		/**
		 * Stays null unless setResolvedUrl is called; neither factory sets it.
		 */
		private String resolvedUrl;
		/**
		 * Each constructor sets exactly one of responseStr or response; string() prefers
		 * responseStr and byteStream() prefers response.
		 */
		private String responseStr;
		private InputStream response;
		private String charset;
		private static final int DEFAULT_BUFFER_SIZE = 4096;

		private HtmlResponse(String responseStr, String charset) {
			this.responseStr = responseStr;
			this.charset = charset;
		}

		private HtmlResponse(InputStream response, String charset) {
			this.response = response;
			this.charset = charset;
		}

		public static HtmlResponse create(String responseStr, String charset) {
			return new HtmlResponse(responseStr, charset);
		}

		public static HtmlResponse create(InputStream response, String charset) {
			return new HtmlResponse(response, charset);
		}

		public String getResolvedUrl() {
			return resolvedUrl;
		}

		public void setResolvedUrl(String resolvedUrl) {
			this.resolvedUrl = resolvedUrl;
		}

		public String getEncoding() {
			return charset;
		}

		/**
		 * read the stream as a String and return it.
		 * <p/>
		 * 
		 * @throws IOException
		 */
		public String string() throws IOException {
			String returnStr;
			if (responseStr != null) {
				returnStr = this.responseStr;
			} else {
				if (response == null)
					throw new IllegalArgumentException(
							"Cannot read from null response stream");

				StringBuilder builder = new StringBuilder();
				// An unsupported charset name throws UnsupportedEncodingException here.
				InputStreamReader reader = new InputStreamReader(response, charset);
				char[] buffer = new char[DEFAULT_BUFFER_SIZE];
				int n;
				// Each read fills at most 4096 chars, so a 10000-char body arrives as 4096, 4096
				// and 1808 before -1 ends the loop.
				while ((n = reader.read(buffer)) != -1) {
					builder.append(buffer, 0, n);
				}
				returnStr = builder.toString();
			}

			return returnStr;
		}

		/**
		 * read the stream as an InputStream and return it.
		 * <p/>
		 * 
		 * @throws UnsupportedEncodingException
		 */
		public InputStream byteStream() throws UnsupportedEncodingException {
			InputStream returnStream;
			if (response != null) {
				returnStream = response;
			} else {
				if (responseStr == null)
					throw new IllegalArgumentException(
							"Cannot read from null response string");
				// Stores the encoded stream in response, so later calls return this same stream
				// object.
				response = new ByteArrayInputStream(responseStr.getBytes(charset));
				returnStream = response;
			}

			return returnStream;
		}
	}
}
