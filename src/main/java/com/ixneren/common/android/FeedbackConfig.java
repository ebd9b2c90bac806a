/*
 * A plain set of layout, view and string resource ids that BaseFeedbackActivity looks up. Every
 * field is 0 until the subclass fills it in.
 */
package com.ixneren.common.android;

/**
 * Resource ids of a feedback screen, set by the app's feedback activity.
 */
public final class FeedbackConfig {
  public int layoutId;
  public int titleId;
  public int loveButtonId;
  public int bugButtonId;
  public int ideaButtonId;
  public int loveSectionId;
  public int loveTextId;
  public int laterButtonId;
  public int rateButtonId;
  public int messageTitleId;
  /**
   * These are the two message-section titles, shown by the bug choice and the idea choice.
   */
  public int whatIsWrongId;
  public int whatIsYourIdeaId;
  public int messageSectionId;
  public int bugTextId;
  public int ideaTextId;
  public int includeEmailTextId;
  public int sentTextId;
  public int messageId;
  public int includeEmailId;
  public int sendButtonId;
}
