/*
 * Builds a wall post from the source, name, to and message fields and sends it as a "feed" request
 * through the facebook object. onStart loads a stored access token and expiry into that object
 * first, then checks it with a(). If the check returns false, it hands a LoginListener to the
 * object instead of posting. Activity results with the matching request code are passed back to
 * the same object.
 */
package com.ixneren.common.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.ixneren.common.StringUtils;

public class PostOnWallBaseActivity extends Activity {

  // Internal
  com.a.a.b facebook;
  Callback callback;
  
  // Params
  String source;
  String name;
  String to;
  String message;
  
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results carrying request code 32665 go to the facebook object; any other result stops
    // at the superclass.
    if (requestCode == 32665) {
      facebook.a(requestCode, resultCode, data);
    }
  }
  
  @Override
  protected void onStart() {
    super.onStart();

    // A missing token reads as null and a missing expiry as 0, so a first run passes an empty
    // session to the object.
    SharedPreferences prefs = getSharedPreferences("sso_facebook-session", Context.MODE_PRIVATE);
    facebook.a(prefs.getString("sso_access_token", null));
    facebook.a(prefs.getLong("sso_expires_in", 0));

    if (!facebook.a()) {
      facebook.a(this, new LoginListener(this));
    } else {
      postToWall();
    }
  }

  

  
  
  final void postToWall() {
    Bundle bundle = new Bundle();
    // Empty optional fields are left out of the bundle, while message is always put, even when
    // null or empty.
    if (!StringUtils.isEmpty(source)) {
      bundle.putString("source", source);
    }
          
    if (!StringUtils.isEmpty(name)) {
      bundle.putString("name", name);
    }
          
    if (!StringUtils.isEmpty(to)) {
      bundle.putString("to", to);
    }
          
    bundle.putString("message", message);
    
    facebook.a(this, "feed", bundle, new FeedPostListener(this));
  }   
       
}
