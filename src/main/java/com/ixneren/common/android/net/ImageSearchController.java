/*
 * Connects a web page's script to a background HTTP fetch. The page calls setSearchUrl with a
 * newline-separated request. The fetched body is stored in responseData, and the page is told to
 * run parseResponse, which can read it back through getResponseData. The page then passes
 * newline-separated page/image URL pairs to setImages, which builds results for the listener.
 * Starting a new search marks any running task as cancelled, and a fresh task is started from the
 * main thread.
 */
package com.ixneren.common.android.net;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixneren.common.android.BackgroundTask;

/**
 * Provides image search through a web view's JavaScript interface.
 */
public final class ImageSearchController {
  WebView webView;
  
  ImageSearchTask searchTask;
  String responseData;
  int errorCount;
  ImageSearchListener listener;
  boolean pending;
  
  @JavascriptInterface
  public final void setSearchUrl(String urlWithHeaders) {
    // A null or empty request is ignored, and any running search keeps going.
    if (urlWithHeaders == null || urlWithHeaders.length() == 0) {
      return;
    }
    
    // The first token is the URL. The remaining tokens alternate between header name and value,
    // which is how fetchImages reads them.
    final String[] tokens = urlWithHeaders.split("\n");
    
    if (searchTask != null) {
      searchTask.cancelled = true;
      searchTask = null;
    }
    
    // JavaScript interface calls arrive off the main thread, so the task is created and started
    // from a runnable posted to the main looper.
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        searchTask = new ImageSearchTask(ImageSearchController.this);
        searchTask.executeOnExecutor(BackgroundTask.EXECUTOR, tokens);
      }
    });
  }

  @JavascriptInterface
  public final String getResponseData() {
    return responseData;
  }
  
  @JavascriptInterface
  public final void setImages(String serializedResults) {
    ImageSearchResults results = new ImageSearchResults();    
    if (serializedResults != null) {
      String[] tokens = serializedResults.split("\n");
      // Tokens are read in pairs, page URL then image URL. A trailing unpaired token is dropped,
      // so three tokens give one result.
      for (int i = 0; i < tokens.length - 1; i+=2) {
        String pageUrl = tokens[i];
        String imageUrl = tokens[i + 1];
        
        String domain = "";
        int k = pageUrl.indexOf("//");
        if (k >= 0) {
          int j = pageUrl.indexOf("/", k + 2);
          domain = (j >= 0) ? pageUrl.substring(k + 2, j) : pageUrl.substring(k + 2);
        }
      
        imageUrl = ImageSearchResults.decode(imageUrl);
        pageUrl = ImageSearchResults.decode(pageUrl);
        
        ImageSearchResult result = new ImageSearchResult(imageUrl, pageUrl, domain);
        results.items.add(result);
      }
    }
    if (listener != null) {
      listener.onSearchResults(results);
    }
  }
}
