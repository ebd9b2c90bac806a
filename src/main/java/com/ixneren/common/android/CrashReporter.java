/*
 * Implements an uncaught-exception handler that logs the error and then, on a new thread, builds a
 * text report of app info, stack trace, device info and system info. It posts the report as form
 * field "t" to reportUrl. A regex stored in remote preferences under EXCEPTION_FILTER_RE
 * suppresses sending when it matches the stack trace. Only the first crash in the process is
 * reported. The worker thread always ends by killing the process or by passing the error to the
 * handler that was the default at construction.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.os.Process;

import com.ixneren.common.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reports uncaught exceptions.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    /**
     * Static, so one flag covers every instance; volatile so the set value is visible across
     * threads.
     */
    private static volatile boolean isHandlingCrash = false;
    
    Context context;
    Thread.UncaughtExceptionHandler defaultHandler;
    boolean killProcess;
    String reportUrl;

    
    public CrashReporter(Context context, String reportUrl) {
        this.context = context;
        // Captures whichever handler is the default when this object is built; it is the fallback
        // used when killProcess is false.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // This constructor always sets true, so the delegating branch runs only if package code
        // clears the field.
        killProcess = true;
        this.reportUrl = reportUrl;
    }

    @Override
    public final void uncaughtException(final Thread thread, final Throwable originalError) {
        // handle one exception at a time so we don't have multiple reports generated.
        final String logTag = "__VC_UncaughtExceptionHandler";
        AppLog.error(logTag, "uncaught exception: " + originalError.getMessage());

      // Later exceptions are still logged above but produce no report.
      if (isHandlingCrash) {
          return;
      }
      
      isHandlingCrash = true;
      
      // Build and send the report on a separate thread.
      new Thread() {
          public void run() {
              StringBuilder stringBuilder = new StringBuilder();
              StringWriter stringWriter = new StringWriter();
              originalError.printStackTrace(new PrintWriter(stringWriter));
              String exceptionText = stringWriter.toString();
              
              stringBuilder.append(AppUtils.getAppInfo(context)).append(" ");
              stringBuilder.append(exceptionText).append("\n\n");    
              stringBuilder.append(AppUtils.getDeviceInfo(context)).append("\n");    
              stringBuilder.append(AppUtils.getSystemInfo(context)).append("\n");    
                      
              try {
                  RemotePrefsRefresher refresher = RemotePrefsHolder.refresher;
                  if (refresher != null) {
                      // An empty default means no filter is applied.
                      String reString = refresher.preferences.getString(RemotePrefsRefresher.prefKey("EXCEPTION_FILTER_RE"), "");
                      if (!StringUtils.isNullOrEmpty(reString)) {
                          Pattern pattern = Pattern.compile(reString);
                          boolean shouldIgnore = pattern.matcher(exceptionText).find();
                          if (shouldIgnore) {
                              // Returning here still runs the finally block, so a filtered crash
                              // ends the process without sending anything.
                              return;
                          }
                      }
                  }

                  HttpClient httpClient = new DefaultHttpClient();
                  HttpPost post = new HttpPost(reportUrl);
                  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                  nameValuePairs.add(new BasicNameValuePair("t", stringBuilder.toString()));
                  UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs);
                  post.setEntity(urlEncodedFormEntity);

                  // A failed send is swallowed so control still reaches the finally block.
                  try {
                      int code = httpClient.execute(post).getStatusLine().getStatusCode();
                      // A non-200 status is only logged.
                      if (code != HttpStatus.SC_OK) {
                          AppLog.error(logTag, "request for: " + reportUrl + " crash report returned: " + code);
                      }
                  } catch (Exception e) {
                      // Sending failed; nothing more to do while crashing.
                  }
              } catch (Throwable t) {
                  // Be quiet, we're crashing already.
                  t.printStackTrace();
              } finally {
                  // This runs on every path, including the filtered return and any Throwable
                  // caught while building or sending the report.
                  if (killProcess) {
                      Process.killProcess(Process.myPid());
                      System.exit(0);
                  } else {
                      defaultHandler.uncaughtException(thread, originalError);
                  }
              }
          };
      }.start();
    }

}
