/*
 * Blocking HTTP helpers built on the Apache HttpClient: a GET that returns the response body
 * stream and a form POST that returns the raw response. Checked exceptions are rethrown unchanged
 * through sneakyThrow, so callers receive IOException and others without a throws clause.
 */
package com.ixneren.common.android;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

public final class HttpUtils {

  /** Opens a given url and returns the content stream. */
  public static InputStream openUrlStream(String url) {
    try {
      HttpClient httpClient = new DefaultHttpClient();
      HttpGet get = new HttpGet(url);
      final HttpResponse response = httpClient.execute(get, (HttpContext) null);
      int code = response.getStatusLine().getStatusCode();
      // On any status other than 200, the client's connections are shut down and an IOException is
      // thrown; the catch below rethrows it as is.
      if (code != HttpStatus.SC_OK) {
        httpClient.getConnectionManager().shutdown();
        throw new IOException("request for: " + url + " returned: " + code);
      }
      HttpEntity entity = response.getEntity();
      return entity.getContent();
    } catch (Throwable t) {
      // Every Throwable, checked or not, leaves this method unchanged.
      throw sneakyThrow(t);
    }
  }

  /** Posts a map of form values to the given url as an HttpResponse. */
  public static HttpResponse postForm(String url, Map<String, String> map) {
    try {
      HttpClient httpclient = new DefaultHttpClient();
      HttpPost post = new HttpPost(url);
      List<NameValuePair> nameValues = new ArrayList<NameValuePair>(map.size());
      for (Map.Entry<String, String> entry : map.entrySet()) {
        nameValues.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
      }
      // Values are sent as UTF-8 form data, for example {"a":"b c"} becomes a=b+c.
      UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValues, "UTF-8");
      post.setEntity(urlEncodedFormEntity);
      // No status check is done here, unlike openUrlStream, so callers must inspect the response
      // themselves.
      return httpclient.execute(post);
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  /** Rethrows the given throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is erased, so the unchecked cast does nothing at runtime and the original throwable
    // propagates. The RuntimeException return type lets callers write "throw sneakyThrow(t)" so
    // the compiler treats the call as ending the method.
    throw (T) thrown;
  }
}
