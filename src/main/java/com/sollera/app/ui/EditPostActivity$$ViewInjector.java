/*
 * Binds the views of EditPostActivity's layout to its view fields through ButterKnife, and clears
 * them again. inject finds each view by its resource id in the source, casts it to the field's
 * type and stores it on the target. reset sets the same eleven fields back to null so the activity
 * no longer holds its views.
 */
package com.sollera.app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollera.app.R;
import com.sollera.app.control.DelayedProgressBar;

public class EditPostActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EditPostActivity target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is missing from the
    // source, so a layout without any of these ids cannot be bound; a view whose class differs
    // from the field type fails at the cast.
    view = finder.findRequiredView(source, R.id.post_text, "field 'mPostText'");
    target.mPostText = (EditText) view;
    view = finder.findRequiredView(source, R.id.post_image, "field 'mPostImage'");
    target.mPostImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.post_schedule_time, "field 'mScheduledTime'");
    target.mScheduledTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.post_clock, "field 'mScheduledTimeImage'");
    target.mScheduledTimeImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.post_to_facebook_button, "field 'mFacebookBtn'");
    target.mFacebookBtn = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.post_to_twitter_button, "field 'mTwitterBtn'");
    target.mTwitterBtn = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.post_photo_button, "field 'mPhotoBtn'");
    target.mPhotoBtn = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.post_schedule_at_button, "field 'mScheduleBtn'");
    target.mScheduleBtn = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.tweet_too_long_warning, "field 'mTooLongWarn'");
    target.mTooLongWarn = (TextView) view;
    view = finder.findRequiredView(source, R.id.image_loading_progressbar, "field 'mImageProgressBar'");
    target.mImageProgressBar = (DelayedProgressBar) view;
    view = finder.findRequiredView(source, R.id.page_image, "field 'mPageImage'");
    target.mPageImage = (ImageView) view;
  }

  /**
   * Clears exactly the fields that inject sets; both lists must change together when a bound view
   * is added or removed.
   */
  public static void reset(EditPostActivity target) {
    target.mPostText = null;
    target.mPostImage = null;
    target.mScheduledTime = null;
    target.mScheduledTimeImage = null;
    target.mFacebookBtn = null;
    target.mTwitterBtn = null;
    target.mPhotoBtn = null;
    target.mScheduleBtn = null;
    target.mTooLongWarn = null;
    target.mImageProgressBar = null;
    target.mPageImage = null;
  }
}
