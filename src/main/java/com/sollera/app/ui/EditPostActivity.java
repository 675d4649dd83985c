/*
 * Screen for writing a new post or editing a scheduled one for the session's default page, with an
 * optional image, an optional publish time and a choice of Facebook and Twitter. Startup checks
 * for a session, then loadData (or state restore) builds the PostUpdate in mPost, fetches the
 * config with the tweet-length values, and fillPostData copies the post into the views. On submit
 * the post is validated, a schedule that has already passed is cleared, and either a new local
 * image is uploaded to S3 first (shrunk by CompressBitmapTask when over the config's size limit)
 * or the post is sent straight away; mPostCallback handles the insert or update result for all of
 * these paths. mPost, mCurrentPhotoPath, mImageKey, mConfig and mProgressDialog are shared across
 * these callbacks, and postHasImage always follows the visibility of the image view.
 */
package com.sollera.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonElement;
import com.sollera.app.BaseActivity;
import com.sollera.app.R;
import com.sollera.app.control.CircleTransform;
import com.sollera.app.control.DelayedProgressBar;
import com.sollera.app.model.Config;
import com.sollera.app.model.ConfigResponse;
import com.sollera.app.model.Page;
import com.sollera.app.model.Post;
import com.sollera.app.model.PostUpdate;
import com.sollera.app.model.PostUpdateWithImage;
import com.sollera.app.model.PostsResponse;
import com.sollera.app.model.SocialNetworkType;
import com.sollera.app.model.SuccessResponse;
import com.sollera.app.service.ApiErrorsHandler;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.CallType;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.S3ApiBuilder;
import com.sollera.app.service.SessionDataProvider;
import com.sollera.app.service.TimeFormatter;
import com.sollera.app.util.BitmapUtils;
import com.sollera.app.util.DialogUtils;
import com.sollera.app.util.KISSHelper;
import com.sollera.app.util.TypedPhoto;
import com.kissmetrics.sdk.KISSmetricsAPI;
import com.squareup.picasso.Picasso;
import com.twitter.Validator;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class EditPostActivity extends BaseActivity implements PostScheduleDateFragment.OnScheduleDateSetListener {
    /**
     * Bundle keys shared by onSaveInstanceState and onPostCreate; a field saved under one key must
     * be read back from the same key.
     */
    private static final String KEY_ORIGINAL_PHOTO_URL = "original_photo_url";
    private static final String KEY_POST = "post_key";
    private static final String KEY_IMAGE_URL = "image_url";
    private static final String KEY_TMP_PATH = "temp_path";
    private static final String KEY_POST_ID = "post_id_key";
    private static final String KEY_IMAGE_REMOVED = "image_removed_key";
    private static final String KEY_IMAGE_KEY = "image_key";

    /**
     * Filled by EditPostActivity$$InjectAdapter.injectMembers; a new field here also needs a
     * binding in that adapter.
     */
    @Inject
    SolleRaApiBuilder mApiBuilder;
    @Inject
    SessionDataProvider mSession;
    @Inject
    ApiErrorsHandler mErrorsHandler;
    @Inject
    TimeFormatter mTimeFormatter;
    @Inject
    S3ApiBuilder mS3ApiBuilder;
    @Inject
    CacheService mCacheService;

    /**
     * Set by ButterKnife.inject in onCreate through EditPostActivity$$ViewInjector and null before
     * that, so no code may touch them before onCreate has run.
     */
    @InjectView(R.id.post_text)
    EditText mPostText;
    @InjectView(R.id.post_image)
    ImageView mPostImage;

    @InjectView(R.id.post_schedule_time)
    TextView mScheduledTime;
    @InjectView(R.id.post_clock)
    ImageView mScheduledTimeImage;

    @InjectView(R.id.post_to_facebook_button)
    ImageButton mFacebookBtn;
    @InjectView(R.id.post_to_twitter_button)
    ImageButton mTwitterBtn;
    @InjectView(R.id.post_photo_button)
    ImageButton mPhotoBtn;
    @InjectView(R.id.post_schedule_at_button)
    ImageButton mScheduleBtn;

    @InjectView(R.id.tweet_too_long_warning)
    TextView mTooLongWarn;

    @InjectView(R.id.image_loading_progressbar)
    DelayedProgressBar mImageProgressBar;
    @InjectView(R.id.page_image)
    ImageView mPageImage;

    /**
     * Looked up in setupActionBar from the action bar's custom view, not by the view injector.
     */
    TextView mCounterView;
    Button mSubmitButton;
    Button mCancelButton;

    /**
     * The post being edited or created. It stays null until loadPostData or state restore sets it,
     * and submit, validation and the view updates all dereference it.
     */
    private PostUpdate mPost;
    /**
     * URI string of a newly picked, captured or shared image still to be uploaded. It is null when
     * the post keeps its original image or has none, and a non-null value makes submitPost take
     * the upload path.
     */
    private String mCurrentPhotoPath;
    /**
     * File name appended to the config's key prefix to form the upload key; it is set together
     * with mCurrentPhotoPath and cleared with it when the image is deleted.
     */
    private String mImageKey;
    private Config mConfig;
    private ProgressDialog mProgressDialog;
    /**
     * file: URI of the file made most recently by createImageFile, used both as the camera output
     * and as the compression target.
     */
    private String mTempPhotoPath;
    /**
     * Photo URL the edited post had when it was loaded; null for new posts, which keeps submitPost
     * from sending an empty image for them.
     */
    private String mOriginalPostPhotoUrl;
    /**
     * Id of the post being edited; 0 marks a new post, and every insert-or-update choice tests for
     * a value above 0.
     */
    private int mPostId;
    /**
     * Set when the user deletes the image, so setPostImage no longer falls back to the original
     * photo URL.
     */
    private boolean isImageRemoved = false;

    private Validator mTweetValidator;
    /**
     * Always set in setPostImage from the image view's visibility; it drives validation, the tweet
     * budget, the choice between the delete and pick dialogs, and whether an update sends an empty
     * image.
     */
    private boolean postHasImage;
    /**
     * Characters taken from the tweet budget while an image is attached; replaced by the config
     * value once a config response arrives.
     */
    private int mReservedCharacters;

    /**
     * The validator keeps its own default short-URL lengths until a config response sets them.
     */
    public EditPostActivity() {
        mTweetValidator = new Validator();
        postHasImage = false;
        //default characters reserved for an attached image
        mReservedCharacters = 22;
    }

    /**
     * Shared by every insert and update call. A success drops the cached post list of the default
     * page so that the list reloads; a failure hides the progress dialog and shows an error.
     */
    private Callback<Post> mPostCallback = new Callback<Post>() {
        @Override
        public void success(Post response, Response r) {
            hideProgressDialog();
            //clear cache
            mCacheService.remove(mCacheService.buildKey("posts_key", Integer.toString(mSession.getDefaultPageId())));

            // publishAt is null both for posts sent now and for schedules that submitPost found
            // already past, so both of these get the sent dialog and close only after OK.
            if (mPost.publishAt == null) {

                AlertDialog.Builder bldr = new AlertDialog.Builder(EditPostActivity.this)
                        .setTitle(R.string.post_sent)
                        .setMessage(R.string.post_sent_msg)
                        .setCancelable(false)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });

                DialogUtils.show(bldr);

            } else {
                // Scheduled post: a local broadcast asks any listener to reload the posts, and the
                // screen closes at once without a dialog.
                LocalBroadcastManager.getInstance(EditPostActivity.this).sendBroadcast(new Intent("com.sollera.app.POSTS_REFRESH"));
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideProgressDialog();
            // Network errors are handled here, so the status code is read from the response only
            // in the other branch.
            if (error.isNetworkError())
                showError(R.string.error, R.string.no_internet_body);
            else {
                int statusCode = error.getResponse().getStatus();
                // HTTP 422 shows the server's JSON body as the text; when that body cannot be read
                // as a JSON object, the error handler's title and text for that status are shown
                // instead.
                if (statusCode == 422) {
                    //show the server's error body as the message
                    try {
                        JsonElement errorJson = (JsonElement) error.getBodyAs(JsonElement.class);
                        String errorStr = errorJson.getAsJsonObject().toString();
                        showError(getString(R.string.error), errorStr);
                    } catch (Exception e) {
                        showError(mErrorsHandler.getErrorTitle(CallType.JGM, statusCode),
                                mErrorsHandler.getErrorDescription(CallType.JGM, statusCode));
                    }
                } else {
                    showError(mErrorsHandler.getErrorTitle(CallType.JGM, statusCode),
                            mErrorsHandler.getErrorDescription(CallType.JGM, statusCode));
                }
                //KISSmetrics logs
                String errorStr = "";
                // The body is read a second time for the analytics event; when it cannot be parsed
                // the event is still recorded, with an empty string.
                try {
                    JsonElement errorJson = (JsonElement) error.getBodyAs(JsonElement.class);
                    errorStr = errorJson.getAsJsonObject().toString();
                } catch (Exception e) {}
                KISSmetricsAPI.sharedAPI().record("ErrorData", KISSHelper.getParams("ErrorPageData", errorStr));
            }
        }
    };

    /**
     * setContentView must come before ButterKnife.inject, because the views are looked up in the
     * inflated layout. An empty authorisation header means there is no session: shared content
     * gets the login dialog, and any other launch closes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_post);

        ButterKnife.inject(this);

        setupActionBar();


        if (mSession.getAuthorisationHeader().length() == 0){
            if (Intent.ACTION_SEND.equals(getIntent().getAction()))
                showLoginRequiredDialog();
            else
                finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Without a session onCreate has asked for a sign-in or finished; there is nothing to load.
        if (mSession.getAuthorisationHeader().length() == 0)
            return;

        // Shows the default page's photo as a circle in the header.
        Picasso.with(this).load(mSession.getDefaultPage().photoUrl).fit().centerCrop().transform(new CircleTransform()).into(mPageImage);

        // After recreation the post comes from the bundle and only the config is fetched again.
        // fillPostData runs once the config arrives. A post that was still loading is loaded again.
        if (savedInstanceState != null) {
            // Restores each field from the key it was saved under in onSaveInstanceState.
            mPost = (PostUpdate) savedInstanceState.getSerializable(KEY_POST);
            mCurrentPhotoPath = savedInstanceState.getString(KEY_IMAGE_URL);
            mImageKey = savedInstanceState.getString(KEY_IMAGE_KEY);
            mTempPhotoPath = savedInstanceState.getString(KEY_TMP_PATH);
            mOriginalPostPhotoUrl = savedInstanceState.getString(KEY_ORIGINAL_PHOTO_URL);
            mPostId = savedInstanceState.getInt(KEY_POST_ID);
            isImageRemoved = savedInstanceState.getBoolean(KEY_IMAGE_REMOVED);

            // mPost is null when the state was saved before the post had arrived; the saved id is
            // then loaded again, and an id of 0 starts a new post with no message.
            if (mPost == null)
                loadData(mPostId, null);
            else
                loadConfigData(mPostId);
        } else {
            KISSmetricsAPI.sharedAPI().record("PublishView");

            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            // Shared content: an image/ type takes the EXTRA_STREAM URI as the image to upload
            // under a fresh key, and EXTRA_TEXT becomes the message of a new post (id 0).
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    mCurrentPhotoPath = imageUri.toString();
                    mImageKey = createImageKey();
                }
                loadData(0, getIntent().getStringExtra(Intent.EXTRA_TEXT));
            } else {
                // Any other launch reads "post_id" and "post_msg"; a missing id gives 0, which
                // starts a new post.
                loadData(getIntent().getIntExtra("post_id", 0), getIntent().getStringExtra("post_msg"));
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // putSerializable requires PostUpdate to be Serializable; the whole post, including
        // unsaved text, survives recreation this way.
        outState.putSerializable(KEY_POST, mPost);
        outState.putString(KEY_IMAGE_URL, mCurrentPhotoPath);
        outState.putString(KEY_IMAGE_KEY, mImageKey);
        outState.putString(KEY_TMP_PATH, mTempPhotoPath);
        outState.putString(KEY_ORIGINAL_PHOTO_URL, mOriginalPostPhotoUrl);
        outState.putBoolean(KEY_IMAGE_REMOVED, isImageRemoved);
        outState.putInt(KEY_POST_ID, mPostId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here so that it does not outlive the activity's window.
        if(mProgressDialog!=null){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Expects the theme to provide a support action bar; its title and home parts are hidden so
     * that only the custom view with the counter, submit and cancel buttons shows.
     */
    private void setupActionBar() {
        ActionBar bar = getSupportActionBar();

        bar.setCustomView(R.layout.actionbar_edit_post);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowCustomEnabled(true);

        View actionBarView = getSupportActionBar().getCustomView();
        mCounterView = (TextView) actionBarView.findViewById(R.id.counter_text);
        mSubmitButton = (Button) actionBarView.findViewById(R.id.submit_button);
        mCancelButton = (Button) actionBarView.findViewById(R.id.cancel_button);

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPostEdit();
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPost();
            }
        });
    }

    /**
     * The progress dialog is shown before any network call; the callbacks or showError hide it.
     * The past-schedule check runs before the analytics report, so the report sees the publishAt
     * that is actually sent.
     */
    private void submitPost() {
        if (validatePost()) {
            showProgressDialog();
            if (mPost.publishAt != null) {
                //check expired date
                Calendar scheduledDate = mTimeFormatter.parseDateWithTimezone(mPost.publishAt, mPost.timezoneName);
                // publishAt is read in the post's own time zone; a time before now gives a
                // negative compareTo, and the post is then sent immediately.
                if (scheduledDate.getTime().compareTo(Calendar.getInstance().getTime()) < 0) {
                    mPost.publishAt = null;
                }
            }
            reportPostSubmitToKiss();
            // A new local image is uploaded first. Without one, an edited post is updated and a
            // new post is inserted with a null image.
            if (mCurrentPhotoPath != null) {
                uploadImageAndSubmit();
            } else {
                if (mPostId > 0) {
                    // send an empty image only when the original image was removed
                    if (mOriginalPostPhotoUrl == null || postHasImage) {
                        mApiBuilder.getApi().updatePost(mSession.getDefaultPageId(), mPostId,
                                mPost,
                                mPostCallback);
                    } else {
                        mApiBuilder.getApi().updatePost(mSession.getDefaultPageId(), mPostId,
                                new PostUpdateWithImage(mPost, null),
                                mPostCallback);
                    }
                } else {
                    mApiBuilder.getApi().insertPost(mSession.getDefaultPageId(),
                            new PostUpdateWithImage(mPost, null),
                            mPostCallback);
                }
            }
        }
    }

    /**
     * An edit records one event; a new post records a base event plus one event for each of image,
     * schedule, Facebook and Twitter that it uses.
     */
    private void reportPostSubmitToKiss(){
        if (mPostId > 0){
            KISSmetricsAPI.sharedAPI().record("PublishEditPostSaved");
        }else{
            KISSmetricsAPI.sharedAPI().record("PublishNewPost");
            if(mCurrentPhotoPath != null)
                KISSmetricsAPI.sharedAPI().record("PublishNewPostWithPicture");
            if(mPost.publishAt != null)
                KISSmetricsAPI.sharedAPI().record("PublishNewPostScheduled");
            if(mPost.facebook)
                KISSmetricsAPI.sharedAPI().record("PublishNewPostToFacebook");
            if(mPost.tweet)
                KISSmetricsAPI.sharedAPI().record("PublishNewPostToTwitter");

        }
    }

    /**
     * mProgressDialog is null whenever no dialog is showing, because hideProgressDialog clears it;
     * later progress updates test for null and do nothing then.
     */
    private void showProgressDialog() {
        mProgressDialog = DialogUtils.createAndShowSubmitDialog(this);
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Example: empty text with an image and Twitter on passes; empty text without an image fails
     * on the first check, whatever network is chosen. mPost.message must not be null.
     */
    private boolean validatePost() {
        boolean valid = false;
        if (mPost.message.length() == 0 && !postHasImage) {
            showError(R.string.error, R.string.post_needs_message_or_image);
        } else if (!mPost.tweet && !mPost.facebook) {
            showError(R.string.error, R.string.post_needs_fb_or_twitter);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * The config is fetched again before every upload to get the size limit and the upload
     * credentials. An image over maxImageFileSize goes to CompressBitmapTask, whose onPostExecute
     * calls startUploadTask itself.
     */
    private void uploadImageAndSubmit() {
        mApiBuilder.getApi().getConfig(new Callback<ConfigResponse>() {
            @Override
            public void success(ConfigResponse response, Response r) {
                //Update Config
                mConfig = response.config;
                TypedPhoto photo = validateImage(mCurrentPhotoPath);
                if (photo == null) {
                    //validateImage already showed a message
                    hideProgressDialog();
                } else {
                    if (photo.length() > mConfig.uploads.maxImageFileSize) {
                        // start image compress task
                        new CompressBitmapTask().execute(mCurrentPhotoPath);
                    } else {
                        startUploadTask(mConfig);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                if (error.isNetworkError()) {
                    showError(R.string.error, R.string.no_internet_body);
                } else {
                    int statusCode = error.getResponse().getStatus();
                    showError(mErrorsHandler.getErrorTitle(CallType.JGM, statusCode),
                            mErrorsHandler.getErrorDescription(CallType.JGM, statusCode));
                }
            }
        });
    }

    /**
     * Switches the dialog to a 0 to 100 bar and posts the form fields with the image; the object
     * key is the config's key prefix followed by mImageKey.
     */
    private void startUploadTask(Config config) {
        mConfig = config;
        TypedPhoto photo = validateImage(mCurrentPhotoPath);
        if (photo == null) {
            //validateImage already showed a message
            hideProgressDialog();
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.setMessage(getString(R.string.uploading_photo));
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setMax(100);
            }
            photo.setOnProgressChangedListener(new TypedPhoto.OnPhotoUploadProgressChanged() {
                @Override
                public void onProgressChanged(long progress, long total) {
                    // Example: 512 of 2048 bytes gives 0.25 × 100 = 25. The division is done in
                    // double because long division would give 0 until the end.
                    if (mProgressDialog != null)
                        mProgressDialog.setProgress((int) ((double) progress / total * 100));
                }
            });
            mS3ApiBuilder.getApi(mConfig.uploads.uploadPath).uploadAsync(
                    new TypedString(mConfig.uploads.accessKey),
                    new TypedString(mConfig.uploads.keyPrefix + mImageKey),
                    new TypedString(mConfig.uploads.policy),
                    new TypedString(mConfig.uploads.signature),
                    new TypedString("private"),
                    new TypedString("image/jpeg"),
                    photo,
                    new Callback<Map<String, String>>() {
                        @Override
                        public void success(Map<String, String> stringStringMap, Response response) {
                            //checking location header
                            String uploadUrl = null;
                            // The Location header, URL-decoded, becomes the image URL of the saved
                            // post; if no such header is present, uploadUrl stays null. The last
                            // matching header wins.
                            for (Header header : response.getHeaders()) {
                                if (header.getName() != null && header.getName().equals("Location"))
                                    uploadUrl = Uri.decode(header.getValue());
                            }
                            // The bar returns to indeterminate for the save step that follows.
                            if (mProgressDialog != null) {
                                mProgressDialog.setIndeterminate(true);
                                mProgressDialog.setMessage(getString(R.string.saving_post));
                            }

                            if (mPostId > 0)
                                mApiBuilder.getApi().updatePost(mSession.getDefaultPageId(), mPostId,
                                        new PostUpdateWithImage(mPost, uploadUrl),
                                        mPostCallback);
                            else
                                mApiBuilder.getApi().insertPost(mSession.getDefaultPageId(),
                                        new PostUpdateWithImage(mPost, uploadUrl),
                                        mPostCallback);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // The post is not saved when the upload fails; the user can submit
                            // again.
                            hideProgressDialog();
                            if (error.isNetworkError()) {
                                showError(R.string.error, R.string.no_internet_body);
                            } else {
                                showError(R.string.error, R.string.error_upload);
                            }
                        }
                    });
        }
    }

    //check the given photo is valid
    private TypedPhoto validateImage(String imgSource) {
        // Callers take a null result as already reported, because both failure cases show the
        // unsupported-source toast here before returning null.
        TypedPhoto photo = null;
        try {
            photo = new TypedPhoto("image/jpeg", imgSource, mImageKey, getApplicationContext());
        } catch (TypedPhoto.UnsupportedImageSourceException e) {
            Toast.makeText(this, R.string.image_unsupported_source, Toast.LENGTH_SHORT).show();
            photo = null;
        }
        // A length of -1 is treated like an unreadable source.
        if (photo != null && photo.length() == -1) {
            Toast.makeText(this, R.string.image_unsupported_source, Toast.LENGTH_SHORT).show();
            photo = null;
        }
        return photo;
    }

    /**
     * Also used when an edited post cannot be loaded, so the caller sees a cancelled result in
     * that case too.
     */
    private void cancelPostEdit() {
        KISSmetricsAPI.sharedAPI().record("PublishCancel");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Records the same event as the cancel button but leaves the result at the default.
        KISSmetricsAPI.sharedAPI().record("PublishCancel");
        super.onBackPressed();
    }

    /**
     * Used only when restoring state. Unlike the config fetch in loadData, it refills the views
     * once the tweet length values are in, or with the defaults when the config cannot be had.
     */
    private void loadConfigData(final int postId) {
        // Both callbacks end in fillPostData, so the restored post is shown even when the config
        // cannot be fetched.
        mApiBuilder.getApi().getConfig(new Callback<ConfigResponse>() {
            @Override
            public void success(ConfigResponse response, Response r) {
                mConfig = response.config;
                //set char values
                mTweetValidator.setShortUrlLength(mConfig.publisher.shortUrlLength);
                mTweetValidator.setShortUrlLengthHttps(mConfig.publisher.shortUrlLengthHttps);
                mReservedCharacters = mConfig.publisher.reservedCharacters;

                fillPostData();
            }

            @Override
            public void failure(RetrofitError error) {
                fillPostData();
            }
        });
    }

    /**
     * mPostId is set first, so updateActionBar and submitPost see it. The post request and the
     * config request run side by side; the config success here only sets the validator values, and
     * the counter picks them up on its next update.
     */
    private void loadData(final int postId, String msg) {
        mPostId = postId;
        // An edited post is found by id in the page's post list. If it is not in the list, the
        // screen shows the load error and closes, as when the list cannot be loaded.
        if (postId > 0)
            mApiBuilder.getApi().getPosts(mSession.getDefaultPageId(), new Callback<PostsResponse>() {
                @Override
                public void success(PostsResponse postsResponse, Response r) {
                    // Searched by id in the page's post list; the first match is loaded and the
                    // loop stops.
                    for (Post p : postsResponse.posts) {
                        if (p.id == postId) {
                            loadPostData(p);
                            return;
                        }
                    }
                    showError(R.string.error, R.string.error_cant_load_post);
                    cancelPostEdit();
                }

                @Override
                public void failure(RetrofitError error) {
                    showError(R.string.error, R.string.error_cant_load_post);
                    cancelPostEdit();
                }
            });
        else {
            // A new post is built at once, without any network call.
            loadPostData(msg);
        }

        mApiBuilder.getApi().getConfig(new Callback<ConfigResponse>() {
            @Override
            public void success(ConfigResponse response, Response r) {
                mConfig = response.config;
                //set char values
                mTweetValidator.setShortUrlLength(mConfig.publisher.shortUrlLength);
                mTweetValidator.setShortUrlLengthHttps(mConfig.publisher.shortUrlLengthHttps);
                mReservedCharacters = mConfig.publisher.reservedCharacters;
            }

            // On failure the validator defaults and the 22 reserved characters stay in use.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Resolves both string resources, then shows them as in the String version.
     */
    private void showError(int errorTitleResourceId, int errorDescResourceId) {
        showError(getString(errorTitleResourceId), getString(errorDescResourceId));
    }

    /**
     * Hides the progress dialog first, so that every error path also ends the busy state; the
     * dialog can only be closed with OK.
     */
    private void showError(String title, String description) {
        hideProgressDialog();
        AlertDialog.Builder bldr = new AlertDialog.Builder(EditPostActivity.this)
                .setTitle(title)
                .setMessage(description)
                .setCancelable(false)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        DialogUtils.show(bldr);
    }

    // creates a new post with the given message (new post, handle sent intent)
    private void loadPostData(String message) {
        // Clearing the original URL keeps submitPost from sending an empty image for a new post.
        mOriginalPostPhotoUrl = null;
        mPost = new PostUpdate(mSession.getDefaultPageId(), message);
        fillPostData();
    }

    // edit an existing post
    private void loadPostData(Post post) {
        // A null post leaves mPost as it was before fillPostData runs.
        mOriginalPostPhotoUrl = post != null ? post.photoUrl : null;
        if (post != null)
            mPost = new PostUpdate(post);

        fillPostData();
    }

    /**
     * setText("") followed by append leaves the cursor at the end of the text. setPostImage runs
     * before the counter updates so that postHasImage is current. The watcher keeps mPost.message
     * in step with every edit and recounts.
     */
    private void fillPostData() {
        mPostText.setText("");
        mPostText.append(mPost.message);
        setPostImage();
        setScheduleTimeView();
        setFbTwtrBtns();
        setActions();

        mPostText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mPost.message = editable.toString();
                updateCharCounter();
            }
        });

        updateActionBar();
        updateCharCounter();
    }

    /**
     * Also updates the action bar, because the submit label depends on publishAt.
     */
    private void setScheduleTimeView() {
        if (mPost.publishAt != null) {
            mScheduledTime.setText(mTimeFormatter.formatScheduledPostDate(mPost));
            mScheduledTime.setVisibility(View.VISIBLE);
            mScheduledTimeImage.setVisibility(View.VISIBLE);
        } else {
            mScheduledTime.setVisibility(View.GONE);
            mScheduledTimeImage.setVisibility(View.GONE);
        }
        updateActionBar();
    }

    /**
     * A button shows as pressed only when the page has that network connected and the post targets
     * it.
     */
    private void setFbTwtrBtns() {
        Page page = mSession.getDefaultPage();

        mTwitterBtn.setImageResource(page.providersConnected.twitter && mPost.tweet ? R.drawable.post_to_twitter_press_btn : R.drawable.post_to_twitter_rest_btn);
        mFacebookBtn.setImageResource(page.providersConnected.facebook && mPost.facebook ? R.drawable.post_to_facebook_press_btn : R.drawable.post_to_facebook_rest_btn);
    }

    /**
     * The image itself and the photo button open the same dialog.
     */
    private void setActions() {
        mPostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoSourceDialog();
            }
        });

        mPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoSourceDialog();
            }
        });

        mFacebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning Facebook on checks the connection on the server when the page counts as
                // connected. A false result, or any failure other than a network error, leads to
                // re-authorisation; turning it off needs no check.
                if (!mPost.facebook) {
                    if (mSession.getDefaultPage().providersConnected.facebook) {
                        //verify the facebook connection
                        mApiBuilder.getApi().checkFacebook(mSession.getDefaultPageId(), new Callback<SuccessResponse>() {
                            @Override
                            public void success(SuccessResponse successResponse, Response response) {
                                if (successResponse.success){
                                    // A successful check turns Facebook on.
                                    mPost.facebook = !mPost.facebook;
                                    setFbTwtrBtns();
                                }else{
                                    reAuthFacebook();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (error.isNetworkError()){
                                    showError(R.string.error, R.string.no_internet_body);
                                }else{
                                    //drop the cached facebook check
                                    mCacheService.remove(mCacheService.buildKey("check_fb_key", Integer.toString(mSession.getDefaultPageId())));
                                    //fb error re-auth facebook
                                    reAuthFacebook();
                                }

                            }
                        });
                    } else {
                        reAuthFacebook();
                    }
                } else {
                    mPost.facebook = false;
                    setFbTwtrBtns();
                }
            }
        });

        mTwitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as Facebook, but a failed check opens ConnectSocialActivity. The
                // counter is refreshed after each change because it only shows for tweets.
                if (!mPost.tweet) {
                    if (mSession.getDefaultPage().providersConnected.twitter) {
                        //verify the twitter connection
                        mApiBuilder.getApi().checkTwitter(mSession.getDefaultPageId(), new Callback<SuccessResponse>() {
                            @Override
                            public void success(SuccessResponse successResponse, Response response) {
                                if (successResponse.success){
                                    mPost.tweet = !mPost.tweet;
                                    setFbTwtrBtns();
                                    updateCharCounter();
                                }else{
                                    //connect twitter with page id
                                    connectSocialNetwork(SocialNetworkType.TWITTER, mSession.getDefaultPageId());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (error.isNetworkError())
                                    showError(R.string.error, R.string.no_internet_body);
                                else
                                    //connect twitter with page id
                                    connectSocialNetwork(SocialNetworkType.TWITTER, mSession.getDefaultPageId());
                            }
                        });
                    } else {
                        //connect twitter with page id
                        connectSocialNetwork(SocialNetworkType.TWITTER, mSession.getDefaultPageId());
                    }
                } else {
                    mPost.tweet = false;
                    setFbTwtrBtns();
                    updateCharCounter();
                }
            }
        });

        mScheduleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An open "dialog" fragment is removed in the same transaction, so only one picker
                // shows; the picked time comes back through onScheduled.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                KISSmetricsAPI.sharedAPI().record("PublishViewScheduleTab");

                PostScheduleDateFragment.newInstance(mPost.publishAt, mPost.timezoneName).show(ft, "dialog");
            }
        });
    }

    /**
     * The result comes back in onActivityResult under request code 106.
     */
    private void reAuthFacebook(){
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("force_reauth", true);
        // 106: facebook re-authorisation
        startActivityForResult(intent, 106);
    }

    private void showPhotoSourceDialog() {
        // The photo button shows as pressed while the dialog is open, and each way out of the
        // dialog restores it.
        mPhotoBtn.setImageResource(R.drawable.post_photo_press);
        if (postHasImage) {
            AlertDialog.Builder bldr = new AlertDialog.Builder(EditPostActivity.this)
                    .setTitle(R.string.delete)
                    .setMessage(R.string.delete_image)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The new image and its key are dropped, and isImageRemoved keeps the
                            // original photo from coming back; setPostImage then hides the view
                            // and clears postHasImage.
                            mCurrentPhotoPath = null;
                            mImageKey = null;
                            isImageRemoved = true;
                            setPostImage();
                            mPhotoBtn.setImageResource(R.drawable.post_photo_btn);
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            mPhotoBtn.setImageResource(R.drawable.post_photo_btn);
                        }
                    });
            DialogUtils.show(bldr);
        } else {
            // The item index decides the source: 0 starts the camera, 1 the gallery, matching the
            // order of opsChars.
            CharSequence[] opsChars = {getResources().getString(R.string.photo_source_camera), getResources().getString(R.string.photo_source_gallery)};
            AlertDialog.Builder bldr = new AlertDialog.Builder(EditPostActivity.this)
                    .setTitle(R.string.select_source)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mPhotoBtn.setImageResource(R.drawable.post_photo_btn);
                        }
                    })
                    .setItems(opsChars, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            InputMethodManager imm = (InputMethodManager)getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden before the camera or the picker opens.
                            imm.hideSoftInputFromWindow(mPostText.getWindowToken(), 0);
                            if (which == 0) {
                                dispatchTakePictureIntent();
                            } else if (which == 1) {
                                dispatchGetImageIntent();
                            }
                            dialog.dismiss();
                            mPhotoBtn.setImageResource(R.drawable.post_photo_btn);
                        }
                    });
            DialogUtils.show(bldr);
        }
    }

    /**
     * The counter shows only for Twitter posts; a negative count also shows the too-long warning.
     */
    private void updateCharCounter() {
        mCounterView.setVisibility(mPost.tweet ? View.VISIBLE : View.INVISIBLE);
        if (mPost.tweet) {
            int charsLeft = calculateMsgLen(mPost.message);
            mCounterView.setText(Integer.toString(charsLeft));
            mTooLongWarn.setVisibility(charsLeft < 0 ? View.VISIBLE : View.GONE);
        } else
            mTooLongWarn.setVisibility(View.GONE);
    }

    /**
     * Example: a 100-character message without links and with an image leaves MAX_TWEET_LENGTH −
     * 22 − 100 characters; without an image it leaves MAX_TWEET_LENGTH − 100.
     */
    private int calculateMsgLen(String message){
        return postHasImage ? Validator.MAX_TWEET_LENGTH - mReservedCharacters - mTweetValidator.getTweetLength(message)
                : Validator.MAX_TWEET_LENGTH - mTweetValidator.getTweetLength(message);
    }

    /**
     * A scheduled edit shows post_update and a scheduled new post shows post_scheduled; anything
     * without a time, including an edit, shows post_now.
     */
    private void updateActionBar() {
        if (mPost.publishAt != null) {
            if (mPostId > 0) {
                mSubmitButton.setText(R.string.post_update);
            } else {
                mSubmitButton.setText(R.string.post_scheduled);
            }
        } else {
            mSubmitButton.setText(R.string.post_now);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code. A result code of 99 from any
        // request shows the connect-failure toast and nothing else.
        if (resultCode != RESULT_CANCELED) {

            if (resultCode == 99) {
                Toast.makeText(this, getString(R.string.connect_failure), Toast.LENGTH_SHORT).show();
            } else if (requestCode == 103) {
                // compress the captured image, then check it
                BitmapUtils.compressImageFile(this, mTempPhotoPath, 80);
                // Request 103 is the camera started in dispatchTakePictureIntent; its output file
                // is compressed at quality 80 and then checked.
                TypedPhoto valid = validateImage(mTempPhotoPath);
                if (valid != null) {
                    mCurrentPhotoPath = mTempPhotoPath;
                    // mTempPhotoPath has the form "file:" plus an absolute path, so the file name
                    // read here is the key createImageKey made for that file.
                    File file = new File(Uri.parse(mCurrentPhotoPath).getPath());
                    mImageKey = file.getName();
                    setPostImage();
                }
            } else if (requestCode == 104) {
                // image picked from gallery
                Uri selectedimg = data.getData();

                // Request 104 is the gallery chooser; the picked URI gets a fresh key, because its
                // own name is not used.
                TypedPhoto valid = validateImage(selectedimg.toString());

                if (valid != null) {
                    mCurrentPhotoPath = selectedimg.toString();
                    mImageKey = createImageKey();
                    setPostImage();
                }

            } else if (requestCode == 105) {
                // social network connected
                Page page = mSession.getDefaultPage();
                // Request 105 comes from connectSocialNetwork. The returned social_type chooses
                // the network, which is switched on for the post and marked as connected on the
                // stored page.
                if (data.getIntExtra("social_type", 0) == SocialNetworkType.TWITTER.toInt()) {
                    KISSmetricsAPI.sharedAPI().record("PostConnectTwitter");
                    mPost.tweet = true;
                    page.providersConnected.twitter = true;
                } else {
                    KISSmetricsAPI.sharedAPI().record("PostConnectFacebook");
                    mPost.facebook = true;
                    page.providersConnected.facebook = true;
                }
                mSession.storeDefaultPage(page);
                //flush cached statistics
                mCacheService.removeAll("stats_key");
                mCacheService.removeAll("stats_latest_key");

                setFbTwtrBtns();
                updateCharCounter();
            } else if (requestCode == 106){
                //need remove fb key from cache
                mCacheService.remove(mCacheService.buildKey("check_fb_key", Integer.toString(mSession.getDefaultPageId())));
                KISSmetricsAPI.sharedAPI().record("PostConnectFacebook");
                mPost.facebook = true;
                setFbTwtrBtns();
            }
        }
    }

    /**
     * A new local image comes first, then the original photo unless it was deleted. postHasImage
     * follows from the visibility set here, and the counter is refreshed because an image changes
     * the budget.
     */
    private void setPostImage() {
        String url = null;
        if (mCurrentPhotoPath != null)
            url = mCurrentPhotoPath;
        else {
            url = isImageRemoved ? null : mOriginalPostPhotoUrl;
        }

        if (url != null) {
            mPostImage.setVisibility(View.VISIBLE);
            mImageProgressBar.show();
            Picasso.with(this).load(url)
                    .resizeDimen(R.dimen.post_image_height, R.dimen.post_image_height)
                    .centerInside()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(mPostImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // The spinner is hidden whether the load succeeds or fails; a failure
                            // leaves the placeholder image.
                            mImageProgressBar.hide();
                        }

                        @Override
                        public void onError() {
                            mImageProgressBar.hide();
                        }
                    });
        } else {
            mImageProgressBar.hide();
            mPostImage.setVisibility(View.GONE);
        }

        postHasImage = mPostImage.getVisibility() == View.VISIBLE;
        updateCharCounter();
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no camera app is found or no file can be made; the camera writes
        // the full image into the file whose URI is passed here.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = createImageFileSafely();
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, 103);
            }
        }
    }

    private void dispatchGetImageIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.photo_source_gallery_choose)), 104);
    }

    /**
     * Tries the public Pictures folder, falls back to the app cache folder on IOException, and
     * returns null when both fail.
     */
    private File createImageFileSafely() {
        File photoFile = null;
        try {
            photoFile = createImageFile(true);
        } catch (IOException e) {
            try {
                photoFile = createImageFile(false);
            } catch (IOException ex) {
            }
        }
        return photoFile;
    }

    private File createImageFile(boolean useExternalPicturesDir) throws IOException {
        String imageKey = createImageKey();
        File storageDir;
        if (useExternalPicturesDir)
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        else
            storageDir = getCacheDir();

        // The file is created empty; as a side effect mTempPhotoPath is set to its file: URI,
        // which onActivityResult and CompressBitmapTask later read.
        File image = new File(storageDir, imageKey);
        image.createNewFile();

        mTempPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    private String createImageKey(){
        // The key has millisecond resolution, so two images of the same page get their own keys.
        String timeStamp = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss-SSS").format(new Date());
        // Day-month-year_hour-minute-second-millisecond, then the page id, then "_file.jpg".
        return timeStamp + "_" + mSession.getDefaultPageId() + "_file.jpg";
    }

    private void connectSocialNetwork(SocialNetworkType type, int pageId) {
        Intent intent = new Intent(this, ConnectSocialActivity.class);
        // The same social_type extra is read back from the result data under request code 105.
        intent.putExtra("social_type", type.toInt());
        //pass page id to ConnectSocialActivity
        intent.putExtra("page_id", pageId);
        startActivityForResult(intent, 105);
    }

    /**
     * Called by PostScheduleDateFragment; refreshing the time view also refreshes the submit
     * label.
     */
    @Override
    public void onScheduled(String publishAt, String timezoneName) {
        mPost.publishAt = publishAt;
        mPost.timezoneName = timezoneName;
        setScheduleTimeView();
    }

    /**
     * Both buttons close this screen; the login screen is started without a result, so the shared
     * content is not kept.
     */
    private void showLoginRequiredDialog(){
        AlertDialog.Builder bldr = new AlertDialog.Builder(this)
                .setTitle(R.string.login_required_title)
                .setMessage(R.string.login_required_body)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        EditPostActivity.this.finish();
                    }
                })
                .setPositiveButton(R.string.login_required_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(EditPostActivity.this, LoginActivity.class);
                        startActivity(intent);
                        EditPostActivity.this.finish();
                    }
                });
        DialogUtils.show(bldr);
    }

    /**
     * Recompresses the image into a fresh temp file until it fits the config's size limit, then
     * uploads it or reports that it is too large. The steps are at quality 80, 70, 60, 50, 40 and
     * 30, six passes at most; each pass writes to mTempPhotoPath and then points mCurrentPhotoPath
     * at it.
     */
    private class CompressBitmapTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                int compressValue = 80;
                TypedPhoto photo = validateImage(mCurrentPhotoPath);
                // Creates a new target file and sets mTempPhotoPath to it before the first pass.
                createImageFileSafely();
                // Stops when the image fits, when it can no longer be read, or once the quality
                // has fallen to 20.
                while (compressValue > 20 && photo != null && photo.length() > mConfig.uploads.maxImageFileSize) {
                    BitmapUtils.compressImageFromUri(new TypedPhoto("image/jpeg", mCurrentPhotoPath, mImageKey, getApplicationContext()), mTempPhotoPath, compressValue);
                    mCurrentPhotoPath = mTempPhotoPath;
                    photo = validateImage(mCurrentPhotoPath);
                    compressValue -= 10;
                }
            } catch (OutOfMemoryError e) {
                // Errors are only logged; onPostExecute then judges whatever file
                // mCurrentPhotoPath points to.
                Log.e("IMAGERESIZE", "OOM");
            } catch (Exception e) {
                Log.e("IMAGERESIZE", "UnsupportedImageSourceException");
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog text changes while the image is compressed.
            if (mProgressDialog != null)
                mProgressDialog.setMessage(getString(R.string.compressing_photo));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Checked again because the loop can end through an error or at the quality floor; an
            // unreadable or still too large image gets the same too-large error.
            TypedPhoto photo = validateImage(mCurrentPhotoPath);
            if (photo == null) {
                showError(R.string.error, R.string.error_upload_image_too_large);
            } else {
                if (photo.length() > mConfig.uploads.maxImageFileSize) {
                    showError(R.string.error, R.string.error_upload_image_too_large);
                } else {
                    startUploadTask(mConfig);
                }
            }

        }
    }
}
