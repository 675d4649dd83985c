package com.sollera.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.sollera.app.AppTest;
import com.sollera.app.R;
import com.sollera.app.model.Post;
import com.sollera.stubs.StandInState;
import com.sollera.stubs.Start;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics makes Bitmap.createBitmap and JPEG compression in jpeg() produce real encoded
 * bytes, so the file sizes compared in largePhotoCompressedOrRefused carry meaning.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditPostActivityTest extends AppTest {
    /**
     * Set by startMain; largePhotoCompressedOrRefused and networkChecksReconnect reuse it after
     * newPost to open a second edit screen or switch pages.
     */
    private MainActivity mMain;

    /** New post from the action bar; no message and no image, then no network, are refused; Post now sends it. */
    @Test
    public void newPostChecksThenPostsNow() throws Exception {
        EditPostActivity edit = newPost();
        // Nothing is scheduled yet, so the submit label reads post_now.
        assertEquals(edit.getString(R.string.post_now), bar(edit, R.id.submit_button).getText());
        submit(edit);
        // With both text and image empty, the message check comes before the network check.
        assertEquals(edit.getString(R.string.post_needs_message_or_image), message());
        type(edit, "First song of the new record");
        submit(edit);
        // Text alone is not enough until Facebook or Twitter is chosen.
        assertEquals(edit.getString(R.string.post_needs_fb_or_twitter), message());
        twitterOn(edit);
        submit(edit);
        sent(edit);
        StandInState.Post post = lastPost();
        assertEquals("First song of the new record", post.message);
        // A set publishedAt marks an immediate post; in scheduleChecksAndSchedules it stays null.
        assertTrue(post.tweet && !post.facebook && post.publishedAt != null && post.pageId == 11);
    }

    /** Pickers refuse a past time and more than three months ahead; remove schedule; label follows. */
    @Test
    public void scheduleChecksAndSchedules() throws Exception {
        EditPostActivity edit = newPost();
        PostScheduleDateFragment f = openSchedule(edit);
        Calendar day = Calendar.getInstance();
        // Yesterday must be refused as a past date.
        day.add(Calendar.DAY_OF_MONTH, -1);
        date(f, day);
        assertEquals(edit.getString(R.string.date_in_past), error(f));
        // Yesterday plus four months is about three months and four weeks ahead, past the
        // three-month limit.
        day.add(Calendar.MONTH, 4);
        date(f, day);
        assertEquals(edit.getString(R.string.date_limit_exceeded), error(f));
        // 00:00 is expected to be past, so the two refused dates must not have replaced the day
        // the fragment holds.
        time(f, 0, 0);
        assertEquals(edit.getString(R.string.date_in_past), error(f));
        scheduleTomorrow(f);
        assertEquals(edit.getString(R.string.post_scheduled), bar(edit, R.id.submit_button).getText());
        // A successful schedule both relabels the submit button and shows the schedule time row.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.post_schedule_time).getVisibility());

        // Removing works from a freshly opened dialog and returns the screen to the post-now
        // state.
        openSchedule(edit).getView().findViewById(R.id.remove_schedule_btn).performClick();
        assertEquals(edit.getString(R.string.post_now), bar(edit, R.id.submit_button).getText());
        assertEquals(View.GONE, edit.findViewById(R.id.post_schedule_time).getVisibility());

        // Scheduling again is needed because removal cleared the earlier one.
        Calendar at = scheduleTomorrow(openSchedule(edit));
        type(edit, "Live stream tomorrow morning");
        twitterOn(edit);
        submit(edit);
        // A scheduled post is awaited by the screen closing, not through sent().
        until(edit::isFinishing);
        StandInState.Post post = lastPost();
        // Both sides are divided down to whole minutes, so 10:30:00.000 and 10:30:42 on the same
        // day give the same value and lost seconds don't fail the test.
        assertEquals(at.getTimeInMillis() / 60000, post.publishAt.toEpochMilli() / 60000);
        assertNull(post.publishedAt);
    }

    /** A row of the posts list opens its post; the edit (new text, photo removed) is sent with PUT. */
    @Test
    public void editsPostFromList() throws Exception {
        mMain = startMain();
        ListView list = (ListView) mMain.findViewById(R.id.posts_list_view);
        // The list fills asynchronously, so the test waits until row() finds post 102.
        until(() -> row(list, 102) != null);
        row(list, 102).performClick();
        EditPostActivity edit = follow(mMain, EditPostActivity.class);
        EditText text = (EditText) edit.findViewById(R.id.post_text);
        // The text is filled from the loaded post, not at creation, so it is awaited.
        until(() -> text.getText().toString().equals("Rehearsal night with the whole band."));
        // An existing post relabels submit as post_update.
        assertEquals(edit.getString(R.string.post_update), bar(edit, R.id.submit_button).getText());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.post_image).getVisibility());
        type(edit, "Rehearsal night, photos tomorrow.");
        edit.findViewById(R.id.post_image).performClick();
        // Tapping the photo asks to remove it; the positive button confirms.
        tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, edit.findViewById(R.id.post_image).getVisibility());
        submit(edit);
        until(edit::isFinishing);
        // The edit must go as a PUT to the post's own path, not as a new post.
        assertTrue(server.calls.toString().contains("api PUT /v1/pages/11/posts/102 -> 200"));
        StandInState.Post post = server.posts.get(102);
        assertEquals("Rehearsal night, photos tomorrow.", post.message);
        // Removing the photo clears photoUrl; publishedAt stays null and the facebook flag stays
        // set.
        assertTrue(post.photoUrl == null && post.publishedAt == null && post.facebook);
    }

    /** The screen turned while the post, then the config, is still loading keeps the post; a post gone from the server closes it. */
    @Test
    public void editScreenTurnedWhileLoading() throws Exception {
        mMain = startMain();
        // Only create() runs here, so the cache can be emptied before start and the post must come
        // from the network.
        ActivityController<EditPostActivity> screen = Robolectric.buildActivity(EditPostActivity.class,
                new Intent(mMain, EditPostActivity.class).putExtra("post_id", 102)).create();
        screen.get().mCacheService.clean();
        // Offline during start, so the post load is still pending when the screen is recreated.
        server.offline = true;
        screen.start().postCreate(null).resume().visible();
        screen.recreate();
        // Back online after the turn; the recreated screen must still load and show the post.
        server.offline = false;
        EditText text = (EditText) screen.get().findViewById(R.id.post_text);
        until(() -> text.getText().toString().equals("Rehearsal night with the whole band."));

        // Turned again with no network: the config fails, the post stays filled in and editable.
        screen.get().mCacheService.clean();
        // Second turn with no network and an empty cache: the config request fails.
        server.offline = true;
        screen.recreate();
        EditPostActivity edit = screen.get();
        // The update label is awaited as the sign that the recreated screen still shows the loaded
        // post.
        until(() -> edit.getString(R.string.post_update).equals(bar(edit, R.id.submit_button).getText().toString()));
        server.offline = false;
        type(edit, "Rehearsal moved to Friday.");
        submit(edit);
        until(edit::isFinishing);
        assertEquals("Rehearsal moved to Friday.", server.posts.get(102).message);

        // Post 9999 is not in server.posts, so loading fails, an error dialog shows and the screen
        // closes.
        EditPostActivity gone = Robolectric.buildActivity(EditPostActivity.class,
                new Intent(mMain, EditPostActivity.class).putExtra("post_id", 9999)).setup().get();
        until(gone::isFinishing);
        assertEquals(gone.getString(R.string.error_cant_load_post), message());
    }

    /** Camera photo (file from EXTRA_OUTPUT) uploads to S3 and its Location becomes the post's upload_url. */
    @Test
    public void cameraPhotoUploadsAndBecomesPostPhoto() throws Exception {
        EditPostActivity edit = newPost();
        // A fake camera activity with an IMAGE_CAPTURE filter lets the package manager resolve the
        // capture intent.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(edit.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(edit.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // Item 0 of the photo source dialog is the camera.
        Intent shot = photoSource(edit, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The app chose the output file; the test writes the JPEG there as a camera would.
        File out = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        jpeg(out, 480, false);
        // The result intent is empty because the photo is already in the EXTRA_OUTPUT file.
        shadowOf(edit).receiveResult(shot, Activity.RESULT_OK, new Intent());
        ImageView image = (ImageView) edit.findViewById(R.id.post_image);
        // Matching the drawable's class name waits for the image Picasso loaded, not just any
        // drawable on the view.
        until(() -> image.getDrawable() != null && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        type(edit, "Backstage");
        // Settling before the screenshot lets pending layout and image work finish.
        settle();
        Start.screenshot(edit, "edit-post-photo");
        twitterOn(edit);
        submit(edit);
        sent(edit);
        // A camera photo's key is the key prefix plus the output file's own name.
        String key = server.keyPrefix + out.getName();
        assertTrue(server.objects.containsKey(key));
        // The post's photo URL is the upload path followed by that key.
        assertEquals(server.uploadPath + key, lastPost().photoUrl);
    }

    /** A gallery photo over max_image_file_size is compressed before upload; one that stays too large is refused. */
    @Test
    public void largePhotoCompressedOrRefused() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Noise barely compresses, so these files stay large; huge is 1400 by 1400 pixels against
        // large's 600.
        File large = jpeg(new File(cache, "large.jpg"), 600, true);
        File huge = jpeg(new File(cache, "huge.jpg"), 1400, true);
        // Half of large's size forces compression before upload; huge is expected to stay over the
        // limit even then.
        server.maxImageFileSize = large.length() / 2;
        EditPostActivity edit = newPost();
        gallery(edit, large);
        twitterOn(edit);
        submit(edit);
        sent(edit);
        byte[] uploaded = server.objects.get(lastPost().photoUrl.substring(server.uploadPath.length()));
        assertTrue(uploaded.length > 0 && uploaded.length <= server.maxImageFileSize);

        // The post count is kept to prove the refused upload creates no post.
        int posts = server.posts.size();
        // mMain still holds the main screen started by newPost.
        shadowOf(mMain).clickMenuItem(R.id.action_post);
        edit = follow(mMain, EditPostActivity.class);
        gallery(edit, huge);
        twitterOn(edit);
        submit(edit);
        until(() -> mMain.getString(R.string.error_upload_image_too_large).equals(message()));
        assertEquals(posts, server.posts.size());
    }

    /** ACTION_SEND text and image open the edit screen filled; the image gets its own key; no token asks to sign in. */
    @Test
    public void sharedTextAndImage() throws Exception {
        // No main screen has started yet, so the share finds no token and asks the user to sign
        // in.
        EditPostActivity shared = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hi"));
        assertEquals(shared.getString(R.string.login_required_body), message());
        tap(AlertDialog.BUTTON_POSITIVE);
        // The positive button starts the sign-in screen and closes the share screen.
        assertEquals(LoginActivity.class.getName(), next(shared).getComponent().getClassName());
        assertTrue(shared.isFinishing());

        startMain();
        shared = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Listen: new mix"));
        // After the main screen has started, the same kind of share opens with EXTRA_TEXT in the
        // text box.
        assertEquals("Listen: new mix", ((EditText) shared.findViewById(R.id.post_text)).getText().toString());
        File photo = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg"), 200, false);
        // An image share passes the file Uri in EXTRA_STREAM.
        EditPostActivity image = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, image.findViewById(R.id.post_image).getVisibility());
        twitterOn(image);
        submit(image);
        sent(image);
        String key = lastPost().photoUrl.substring(server.uploadPath.length());
        // A shared image's key is built from two date and time groups down to milliseconds, then
        // page 11 and file.jpg, so it ignores the source file's name; the key is also the assert
        // message, shown on failure.
        assertTrue(key, key.matches(server.keyPrefix + "\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d-\\d{3}_11_file\\.jpg"));
    }

    /** Facebook not connected on the server re-authorises (106); Twitter not connected on page 12 connects (105). */
    @Test
    public void networkChecksReconnect() throws Exception {
        EditPostActivity edit = newPost();
        edit.findViewById(R.id.post_to_facebook_button).performClick();
        // Tapping Facebook first calls check_fb for page 11; its answer makes the screen start
        // sign-in with force_reauth.
        Intent reauth = started(edit);
        assertTrue(server.calls.toString().contains("GET /v1/users/check_fb?page_id=11 -> 200"));
        assertTrue(reauth.getBooleanExtra("force_reauth", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, reauth).setup().get();
        facebookSignsIn(login);
        until(login::isFinishing);
        // The sign-in screen's result is handed back as if it returned to the edit screen.
        shadowOf(edit).receiveResult(reauth, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        type(edit, "On Facebook again");
        submit(edit);
        sent(edit);
        assertTrue(lastPost().facebook);

        ListView pages = (ListView) mMain.findViewById(R.id.pages_list_view);
        // More than two entries are awaited so that position 1 exists; that entry is page 12, as
        // the page_id check below shows.
        until(() -> pages.getCount() > 2);
        pages.performItemClick(null, 1, 0);
        settle();
        shadowOf(mMain).clickMenuItem(R.id.action_post);
        EditPostActivity onPage12 = follow(mMain, EditPostActivity.class);
        onPage12.findViewById(R.id.post_to_twitter_button).performClick();
        Intent connect = started(onPage12);
        assertEquals(12, connect.getIntExtra("page_id", 0));
        ConnectSocialActivity page = Robolectric.buildActivity(ConnectSocialActivity.class, connect).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // The connect page's last loaded URL is fetched without following redirects, so its
        // Location header can be read.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        // Passing the redirect target to the web view client plays the browser following it, which
        // sets the activity's result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
        shadowOf(onPage12).receiveResult(connect, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        type(onPage12, "Now on Twitter too");
        submit(onPage12);
        sent(onPage12);
        // The tweet goes to page 12, the page chosen in the list.
        assertTrue(lastPost().tweet && lastPost().pageId == 12);
    }

    /** 140 less the config's link length and, with a photo, its media reservation; warning below 0. */
    @Test
    public void tweetCounter() throws Exception {
        server.shortUrlLength = 40;
        server.reservedPerMedia = 30;
        EditPostActivity edit = newPost();
        TextView counter = bar(edit, R.id.counter_text);
        View warning = edit.findViewById(R.id.tweet_too_long_warning);
        // The counter stays hidden until Twitter is chosen.
        assertEquals(View.INVISIBLE, counter.getVisibility());
        twitterOn(edit);
        type(edit, "Tour dates: http://example.com/tour");
        // "Tour dates: " is 12 characters and the link counts as 40, so 140 - 12 - 40 = 88.
        assertEquals("88", counter.getText().toString());
        gallery(edit, jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"), 100, false));
        // A photo reserves 30 more: 88 - 30 = 58.
        assertEquals("58", counter.getText().toString());
        // The text is replaced by 120 letters with no link: 140 - 120 - 30 = -10, which shows the
        // warning.
        type(edit, new String(new char[120]).replace('\0', 'a'));
        assertEquals("-10", counter.getText().toString());
        assertEquals(View.VISIBLE, warning.getVisibility());
        edit.findViewById(R.id.post_image).performClick();
        tap(AlertDialog.BUTTON_POSITIVE);
        // After the photo is removed only the text counts: 140 - 120 = 20.
        assertEquals("20", counter.getText().toString());
        assertEquals(View.GONE, warning.getVisibility());
    }

    private EditPostActivity newPost() throws Exception {
        mMain = startMain();
        shadowOf(mMain).clickMenuItem(R.id.action_post);
        // The new screen is returned only after its config answer arrives.
        return loaded(follow(mMain, EditPostActivity.class));
    }

    /** Waits for the edit screen's config call of /v1/config_data to be answered. */
    private EditPostActivity loaded(EditPostActivity edit) throws Exception {
        // Matches any answered config call in the server's log.
        until(() -> server.calls.toString().contains("/v1/config_data -> 200"));
        settle();
        return edit;
    }

    /** Opens the edit screen as the system does for a share from another app. */
    private EditPostActivity share(Intent send) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The class comes from the first activity the manifest resolves for the intent, as the
        // system would pick it; it throws if none is declared.
        send.setClassName(app, app.getPackageManager().queryIntentActivities(send, 0).get(0).activityInfo.name);
        EditPostActivity edit = Robolectric.buildActivity(EditPostActivity.class, send).setup().visible().get();
        settle();
        return edit;
    }

    /**
     * which picks the photo source list item: 0 is the camera, 1 the gallery.
     */
    private static Intent photoSource(EditPostActivity edit, int which) throws Exception {
        edit.findViewById(R.id.post_photo_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return started(edit);
    }

    /** Plays the gallery: returns the file's Uri for the chooser the app started. */
    private static void gallery(EditPostActivity edit, File photo) throws Exception {
        Intent chooser = photoSource(edit, 1);
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
    }

    /**
     * Writes a size by size JPEG at quality 100 to file and returns that file.
     */
    private static File jpeg(File file, int size, boolean noise) throws Exception {
        int[] pixels = new int[size * size];
        // Seeding with size gives the same noise, and so the same file, for a given size on every
        // run.
        Random random = new Random(size);
        // Noise pixels are forced opaque with 0xff000000; plain pixels are orange with the row
        // number mod 256 in the low byte, e.g. row 3 gives 0xffef6c03, so they compress well.
        for (int i = 0; i < pixels.length; i++) pixels[i] = noise ? random.nextInt() | 0xff000000 : 0xffef6c00 | i / size % 256;
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private static void twitterOn(EditPostActivity edit) throws Exception {
        edit.findViewById(R.id.post_to_twitter_button).performClick();
        // The counter becoming visible shows that the Twitter toggle took effect.
        until(() -> bar(edit, R.id.counter_text).getVisibility() == View.VISIBLE);
    }

    private static PostScheduleDateFragment openSchedule(EditPostActivity edit) {
        edit.findViewById(R.id.post_schedule_at_button).performClick();
        settle();
        // The schedule dialog is found under the tag "dialog".
        return (PostScheduleDateFragment) edit.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Opens the date picker and answers it as the picker does. */
    private static void date(PostScheduleDateFragment f, Calendar day) {
        // Calendar's month is 0-based and is passed as is, as the picker passes it.
        f.onDateSet((CalendarDatePickerDialog) picker(f, R.id.set_date_btn, "fragment_date_picker_name"),
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    private static void time(PostScheduleDateFragment f, int hour, int minute) {
        f.onTimeSet((RadialTimePickerDialog) picker(f, R.id.set_time_btn, "timePickerDialogFragment"), hour, minute);
    }

    private static Fragment picker(PostScheduleDateFragment f, int button, String tag) {
        f.getView().findViewById(button).performClick();
        settle();
        // Returns null if no picker was shown under that tag.
        return f.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Picks tomorrow 10:30 and schedules; returns that time. */
    private static Calendar scheduleTomorrow(PostScheduleDateFragment f) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 30);
        // Seconds and milliseconds are zeroed so the returned time matches the minute checked
        // later.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        date(f, at);
        // Each step must be accepted before the next one runs.
        assertNull(error(f));
        time(f, 10, 30);
        assertNull(error(f));
        f.getView().findViewById(R.id.post_schedule_btn).performClick();
        settle();
        return at;
    }

    private static String error(PostScheduleDateFragment f) {
        TextView e = (TextView) f.getView().findViewById(R.id.error_msg);
        // null when the error text is hidden, so a passing step reads as null.
        return e.getVisibility() == View.VISIBLE ? e.getText().toString() : null;
    }

    /** The row view of the posts list showing the post, or null. */
    private static View row(ListView list, int postId) {
        // The adapter is checked on every pass, so a list without one gives null; each row is
        // built afresh with no recycled view.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list).findViewById(R.id.post_layout);
            // The row's R.id.post tag holds its Post.
            if (row != null && ((Post) row.getTag(R.id.post)).id == postId) return row;
        }
        return null;
    }

    private static TextView bar(EditPostActivity edit, int id) {
        // Submit button and tweet counter live in the action bar's custom view.
        return (TextView) edit.getSupportActionBar().getCustomView().findViewById(id);
    }

    private static void submit(EditPostActivity edit) {
        bar(edit, R.id.submit_button).performClick();
    }

    /** Waits for the "sent" dialog and taps OK, which closes the screen. */
    private static void sent(EditPostActivity edit) throws Exception {
        // The constant goes on the left, so a null message() just fails the check.
        until(() -> edit.getString(R.string.post_sent_msg).equals(message()));
        tap(AlertDialog.BUTTON_NEUTRAL);
        // OK on the sent dialog must both close the screen and set RESULT_OK.
        assertTrue(edit.isFinishing() && shadowOf(edit).getResultCode() == Activity.RESULT_OK);
    }

    /** Taps a button of the latest dialog; the dialog handles it on the main looper. */
    private static void tap(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    private static void type(EditPostActivity edit, String text) {
        ((EditText) edit.findViewById(R.id.post_text)).setText(text);
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // null when there is no dialog or it is no longer shown; a null message becomes "null".
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /**
     * Returns the last value in server.posts' iteration order, or null when there are no posts.
     */
    private StandInState.Post lastPost() {
        StandInState.Post last = null;
        for (StandInState.Post p : server.posts.values()) last = p;
        return last;
    }
}
