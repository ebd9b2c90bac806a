/*
 * Drives a three-way feedback screen. The love button shows a section with rate and later buttons,
 * while the bug and idea buttons show one shared message section, titled for that choice, and
 * remember the choice in kind. Send builds one text from kind, the typed message and, when asked,
 * the first Google account's name, hands it to ErrorReporter.report and closes the activity. All
 * view and string ids come from the FeedbackConfig passed to initFeedback, which a subclass calls
 * from its onCreate.
 */
package com.ixneren.common.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Asks whether the user loves the app, found a bug or has an idea. Love leads to the store page;
 * a bug or an idea is sent with ErrorReporter.
 */
public class BaseFeedbackActivity extends Activity {
  FeedbackConfig config;
  String kind;

  /**
   * This calls Activity.onCreate itself, so a subclass calls initFeedback in place of
   * super.onCreate.
   */
  protected final void initFeedback(final FeedbackConfig config, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.config = config;
    setContentView(config.layoutId);
    setTitle(config.titleId);

    Button love = (Button) findViewById(config.loveButtonId);
    love.setText(config.loveTextId);
    love.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        findViewById(config.messageSectionId).setVisibility(View.GONE);
        findViewById(config.loveSectionId).setVisibility(View.VISIBLE);
      }
    });
    // Both choices use the same message section; only the title text and the value stored in kind
    // differ.
    bindMessageChoice(config.bugButtonId, config.bugTextId, "bug", config.whatIsWrongId);
    bindMessageChoice(config.ideaButtonId, config.ideaTextId, "idea", config.whatIsYourIdeaId);

    findViewById(config.rateButtonId).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
      }
    });
    // The binder gets a ButtonConfig that holds only the later button's id.
    ButtonConfig later = new ButtonConfig();
    later.buttonId = config.laterButtonId;
    new FinishButtonBinder(later, this);

    ((CheckBox) findViewById(config.includeEmailId)).setText(config.includeEmailTextId);
    findViewById(config.sendButtonId).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        send();
      }
    });
  }

  private void bindMessageChoice(int buttonId, int textId, final String choice, final int titleId) {
    Button button = (Button) findViewById(buttonId);
    button.setText(textId);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // kind is set only here, so it stays null until bug or idea has been tapped; the last
        // choice wins.
        kind = choice;
        findViewById(config.loveSectionId).setVisibility(View.GONE);
        findViewById(config.messageSectionId).setVisibility(View.VISIBLE);
        ((TextView) findViewById(config.messageTitleId)).setText(titleId);
      }
    });
  }

  final void send() {
    // With kind "bug" and the message "crash", the text starts "feedback bug: crash".
    StringBuilder text = new StringBuilder("feedback ").append(kind).append(": ");
    text.append(((EditText) findViewById(config.messageId)).getText());
    if (((CheckBox) findViewById(config.includeEmailId)).isChecked()) {
      // Only the first account of type com.google is used; with none, no email line is added even
      // when the box is checked.
      Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
      if (accounts.length > 0) {
        text.append("\nemail: ").append(accounts[0].name);
      }
    }
    ErrorReporter.report(text.toString());
    Toast.makeText(this, config.sentTextId, Toast.LENGTH_LONG).show();
    // The activity closes right after queueing the report, because report returns before the post
    // finishes.
    finish();
  }
}
