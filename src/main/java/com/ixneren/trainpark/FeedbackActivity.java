/*
 * Supplies the app's layout, view and string resource ids to the shared feedback screen. All of
 * the behavior lives in BaseFeedbackActivity.
 */
package com.ixneren.trainpark;

import android.os.Bundle;

import com.ixneren.common.android.BaseFeedbackActivity;
import com.ixneren.common.android.FeedbackConfig;

public class FeedbackActivity extends BaseFeedbackActivity {
  /**
   * Filled once in the static initializer and shared by every instance.
   */
  private static final FeedbackConfig config;

  static {
    config = new FeedbackConfig();
    config.layoutId = R.layout.feedback;
    config.titleId = R.string.title_feedback;
    config.loveButtonId = R.id.feedback_love;
    config.bugButtonId = R.id.feedback_bug;
    config.ideaButtonId = R.id.feedback_idea;
    config.loveSectionId = R.id.feedback_section_love;
    config.loveTextId = R.string.feedback_love;
    config.laterButtonId = R.id.feedback_later;
    config.rateButtonId = R.id.feedback_rate;
    config.messageTitleId = R.id.feedback_message_title;
    config.whatIsWrongId = R.string.what_is_wrong;
    config.whatIsYourIdeaId = R.string.what_is_your_idea;
    config.messageSectionId = R.id.feedback_section_msg;
    config.bugTextId = R.string.feedback_bug;
    config.ideaTextId = R.string.feedback_idea;
    config.includeEmailTextId = R.string.include_my_email;
    config.sentTextId = R.string.feedback_sent;
    config.messageId = R.id.feedback_message;
    config.includeEmailId = R.id.feedback_include_email;
    config.sendButtonId = R.id.feedback_send;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // All setup, including the saved state, is delegated to initFeedback. This override does not
    // itself call super.onCreate.
    super.initFeedback(config, savedInstanceState);
  }
}
