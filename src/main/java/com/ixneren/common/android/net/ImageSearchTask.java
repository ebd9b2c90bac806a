/*
 * Runs the HTTP GET for one search off the main thread and hands the body back to the controller.
 * fetchImages fills statusCode and responseText. onPostExecute then clears the controller's task
 * reference if this is still the current task and, unless cancelled, stores the body and triggers
 * the page's parseResponse. The controller sets the cancelled flag, and the task checks it between
 * steps.
 */
package com.ixneren.common.android.net;

import com.ixneren.common.android.AppLog;
import com.ixneren.common.android.BackgroundTask;
import com.ixneren.common.android.ErrorReporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class ImageSearchTask extends BackgroundTask<Object, Object, Void> {
  /**
   * Set by the controller when a newer search replaces this one. It is checked before the request,
   * after it, on every line read, and again in onPostExecute.
   */
  boolean cancelled = false;
  /**
   * Holds the HTTP status, or -1 when the request or the read fails.
   */
  private int statusCode;
  private String responseText = null;

  private final ImageSearchController controller;

  ImageSearchTask(ImageSearchController controller) {
    this.controller = controller;
  }

  @Override
  protected Void doInBackground(Object... params) {
    return fetchImages((String[]) params);
  }

  @Override
  protected void onPostExecute(Void result) {
    // The reference is cleared only if it still points here, so a newer task installed by
    // setSearchUrl is not dropped.
    if (controller.searchTask == this) {
      controller.searchTask = null;
    }

    if (cancelled) {
      return;
    }

    // Non-OK results, including -1, end here, and nothing is notified.
    if (statusCode != HttpStatus.SC_OK) {
      if (controller.listener != null) {
        // Errors are not passed on to the listener.
      }
    } else  {
      controller.responseData = responseText;
      // Runs after responseData is set, so the page function can read the body through
      // getResponseData.
      controller.webView.loadUrl("javascript:parseResponse()");
    }
  }

  private Void fetchImages(String... params) {
    InputStream in; 
    try {  
      // Setup request
      HttpClient httpClient = new DefaultHttpClient();
      HttpGet get = new HttpGet(params[0]);
      // Parameters after the URL are header name/value pairs. For example, [url, "Accept", "x"]
      // sets one header, and an unpaired trailing name is skipped.
      for (int i = 1; i < params.length - 1; i += 2) {
        get.setHeader(params[i], params[i + 1]);
      }

      if (cancelled) {
        return null;
      }

      HttpResponse response = httpClient.execute(get);
      statusCode = response.getStatusLine().getStatusCode();
      if (statusCode != HttpStatus.SC_OK) {
        // errorCount is shared by all tasks of the controller and is not reset here. Reporting
        // therefore starts at the fifth non-OK response and repeats on every later one.
        ++controller.errorCount;
        if (controller.errorCount > 4) {
          ErrorReporter.report("Unexpected image search status code " + statusCode + "(" + controller.errorCount +") " + params[0]);
        }
        return null;
      }

      in = response.getEntity().getContent();             
    } catch (Exception e) {        
      // Any exception in setup or execution, including a missing entity, becomes -1 without
      // logging.
      statusCode = -1;
      return null;
    }

    if (cancelled) {
      return null;
    }

    StringBuilder data = new StringBuilder();
    if (in != null) {
      BufferedReader reader = new BufferedReader(new InputStreamReader(in));
      try {
        for (;;) {
          String line = reader.readLine();
          if (line == null) {
            break;
          }
          if (cancelled) {
            return null;
          }
          // Lines are joined with '\n' and there is no trailing newline. readLine strips the
          // original terminators, so CRLF input comes back with LF only.
          if (data.length() > 0) {
            data.append('\n');
          }
          data.append(line);
        }
      } catch (IOException e) {
        AppLog.error("ImageSearchController", "error: ", e);
        statusCode = -1;
        return null;
      } finally {
        try {
          // Closing the reader also closes the entity's input stream.
          reader.close();
        } catch (IOException e) {
        }
      }
    }
    responseText = data.toString();

    return null;
  }
}
