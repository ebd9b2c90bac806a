/*
 * Keeps the context and URL given to init in static fields and uses them for every report, so init
 * must run before the first report.
 */
package com.ixneren.common.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;

/**
 * Posts messages to the backend, off the calling thread.
 */
public final class ErrorReporter {
  static Context context;
  static String url;

  public static void init(Context context, String url) {
    ErrorReporter.context = context;
    ErrorReporter.url = url;
  }

  /** Posts the app's details and the message as the form value "t"; a failure is only logged. */
  public static void report(final String message) {
    final Map<String, String> form = new HashMap<String, String>();
    // The form is built on the calling thread, so getAppInfo runs there and needs the context from
    // init.
    form.put("t", AppUtils.getAppInfo(context) + " " + message);
    new Thread("error-report") {
      @Override
      public void run() {
        try {
          // Any status other than 200 is logged together with the code; nothing is retried.
          int code = HttpUtils.postForm(url, form).getStatusLine().getStatusCode();
          if (code != HttpStatus.SC_OK) {
            AppLog.error("ErrorReporter", "report to " + url + " returned: " + code);
          }
        } catch (Throwable t) {
          AppLog.error("ErrorReporter", "report to " + url + " failed", t);
        }
      }
    }.start();
  }
}
