/*
 * Answers SolleRaApi calls from fixed in-memory data, so the app can run without a server.
 * MockRestApiBuilder passes an instance of this class to retrofit's MockRestAdapter, which
 * forwards each call here. The data methods build fresh model objects on every call and ignore any
 * path or query arguments they take. Repeated calls therefore give equal but separate results that
 * a caller may change freely. Pages come from the createNewPage helper, and stats fill five
 * networks with one row each. The only shared state is the constant log tag.
 */
package com.sollera.app.service.impl;

import android.util.Log;

import com.sollera.app.model.AccountRealtime;
import com.sollera.app.model.AccountsRealtime;
import com.sollera.app.model.ConfigResponse;
import com.sollera.app.model.ConnectFacebookToken;
import com.sollera.app.model.DeleteResponse;
import com.sollera.app.model.ExchangeFacebookToken;
import com.sollera.app.model.Page;
import com.sollera.app.model.Pages;
import com.sollera.app.model.Post;
import com.sollera.app.model.PostUpdate;
import com.sollera.app.model.PostUpdateWithImage;
import com.sollera.app.model.PostsResponse;
import com.sollera.app.model.PublicConfig;
import com.sollera.app.model.RegisterFacebookToken;
import com.sollera.app.model.Stats;
import com.sollera.app.model.SuccessResponse;
import com.sollera.app.model.Token;
import com.sollera.app.model.User;
import com.sollera.app.model.UserResponse;
import com.sollera.app.service.SolleRaApi;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Canned SolleRaApi for offline runs. Methods that build a response hand it to cb.success right
 * away with a null retrofit Response, so callers must not read the raw Response.
 */
public class MockSolleRaApi implements SolleRaApi {

    /**
     * Log tag for Log.d, taken from the simple class name, so these lines can be filtered in
     * logcat.
     */
    private static final String TAG = MockSolleRaApi.class.getSimpleName();

    /**
     * The token calls (this one, connectFbToken and register) write a debug line under TAG and
     * build no response.
     */
    @Override
    public void exchangeFbToken(@Body ExchangeFacebookToken fbToken, Callback<Token> cb) {
        Log.d(TAG, "exchangeFbToken");
    }

    @Override
    public void connectFbToken(@Body ConnectFacebookToken fbToken, Callback<SuccessResponse> cb) {
        Log.d(TAG, "connectFbToken");
    }

    @Override
    public void register(@Body RegisterFacebookToken fbToken, Callback<Token> cb) {
        Log.d(TAG, "register");
    }

    @Override
    public void getMe(Callback<UserResponse> cb) {
        Log.d(TAG, "getMe");
        // The user is given only id 1 and plan "silver"; any other field keeps whatever new User()
        // leaves in it.
        UserResponse resp = new UserResponse();
        resp.user = new User();
        resp.user.id = 1;
        resp.user.plan = "silver";
        cb.success(resp, null);
    }

    @Override
    public void getPublicConfig(Callback<PublicConfig> cb) {

    }

    @Override
    public void getConfig(Callback<ConfigResponse> cb) {

    }

    @Override
    public void getPages(Callback<Pages> cb) {
        // The list is built fresh on each call, and an ArrayList keeps insertion order, so callers
        // see the six pages as ids 1 to 6.
        Pages pages = new Pages();
        pages.pages = new ArrayList<>();
        pages.pages.add(createNewPage(1, "Test name 1", "http://avatars.example/avatar1.jpg"));
        pages.pages.add(createNewPage(2, "Name test asfd asd", "http://avatars.example/avatar2.jpeg"));
        pages.pages.add(createNewPage(3, "Test name 3", "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcTmr23BS9OhqCHKE9QP4z60KgYDY5I28AQzkornmiL6qpBffu25"));
        pages.pages.add(createNewPage(4, "Test name 4", "http://avatars.example/avatar4.gif"));
        pages.pages.add(createNewPage(5, "Test name 5", "http://avatars.example/avatar5.jpeg"));
        pages.pages.add(createNewPage(6, "Test name 6", "http://avatars.example/avatar6.gif"));

        cb.success(pages, null);
    }

    /**
     * Builds one page with the given id, name and photo URL and marks all six providers as
     * connected, so every provider-specific path has data to show.
     */
    private Page createNewPage(int id, String name, String photoUrl) {
        Page page = new Page();
        page.id = id;
        page.name = name;
        page.photoUrl = photoUrl;

        // A new flags object for each page, so changing one page's providers leaves the other
        // pages unchanged.
        Page.ProviderConnected pc = new Page.ProviderConnected();
        pc.facebook = true;
        pc.twitter = true;
        pc.youtube = true;
        pc.instagram = true;
        pc.mixcloud = true;
        pc.soundcloud = true;

        page.providersConnected = pc;
        return page;
    }


    @Override
    public void getPage(@Path("pageId") int pageId, Callback<Page> cb) {

    }

    @Override
    public void getPosts(@Path("pageId") int pageId, Callback<PostsResponse> cb) {

    }

    @Override
    public void insertPost(@Path("pageId") int pageId, @Body PostUpdateWithImage post, Callback<Post> cb) {

    }

    @Override
    public void updatePost(@Path("pageId") int pageId, @Path("postId") int postId, @Body PostUpdateWithImage post, Callback<Post> cb) {

    }

    @Override
    public void updatePost(@Path("pageId") int pageId, @Path("postId") int postId, @Body PostUpdate post, Callback<Post> cb) {

    }

    @Override
    public void deletePost(@Path("pageId") int pageId, @Path("postId") int postId, Callback<DeleteResponse> cb) {

    }

    @Override
    public void getStats(@Path("pageId") int pageId, @Query("start_date") String startDate, @Query("end_date") String endDate, Callback<Stats> cb) {
        // Each of the five networks gets its own Result with a range delta and a single row.
        // pageId and both dates are ignored, so any range returns the same figures.
        Stats stats = new Stats();
        stats.results = new Stats.Results();

        // Facebook: 128 followers with a row delta of 15, equal to its range delta of 15.
        Stats.Result result1 = new Stats.Result();
        result1.rangeDelta = new Stats.RangeDelta();
        result1.rangeDelta.followersCount = 15;
        ArrayList<Stats.Row> rows = new ArrayList<>();
        Stats.Row row = new Stats.Row();
        row.followersCount = 128;
        row.followersCountDelta = 15;
        rows.add(row);
        result1.rows = rows;
        stats.results.facebook = result1;

        Stats.Result result2 = new Stats.Result();
        result2.rangeDelta = new Stats.RangeDelta();
        result2.rangeDelta.followersCount = 9847;
        ArrayList<Stats.Row> rows2 = new ArrayList<>();
        Stats.Row row2 = new Stats.Row();
        row2.followersCount = 76589;
        row2.followersCountDelta = 9847;
        rows2.add(row2);
        result2.rows = rows2;
        stats.results.twitter = result2;


        Stats.Result result3 = new Stats.Result();
        result3.rangeDelta = new Stats.RangeDelta();
        // Instagram shows a loss: a range delta of -1 and a row delta of -1 on 3 followers, which
        // gives negative values to display.
        result3.rangeDelta.followersCount = -1;
        ArrayList<Stats.Row> rows3 = new ArrayList<>();
        Stats.Row row3 = new Stats.Row();
        row3.followersCount = 3;
        row3.followersCountDelta = -1;
        rows3.add(row3);
        result3.rows = rows3;
        stats.results.instagram = result3;

        // SoundCloud carries the largest follower count in this set, 54367829.
        Stats.Result result4 = new Stats.Result();
        result4.rangeDelta = new Stats.RangeDelta();
        result4.rangeDelta.followersCount = 98765;
        ArrayList<Stats.Row> rows4 = new ArrayList<>();
        Stats.Row row4 = new Stats.Row();
        row4.followersCount = 54367829;
        row4.followersCountDelta = -98765;
        rows4.add(row4);
        result4.rows = rows4;
        stats.results.soundCloud = result4;

        Stats.Result result5 = new Stats.Result();
        result5.rangeDelta = new Stats.RangeDelta();
        result5.rangeDelta.followersCount = -10;
        ArrayList<Stats.Row> rows5 = new ArrayList<>();
        Stats.Row row5 = new Stats.Row();
        row5.followersCount = 13;
        row5.followersCountDelta = -10;
        rows5.add(row5);
        result5.rows = rows5;
        stats.results.youtube = result5;

        cb.success(stats, null);
    }

    @Override
    public void getLatestStats(@Path("pageId") int pageId, Callback<AccountsRealtime> cb) {
        // All five accounts share one fixed timestamp string. Their first arguments mix gains and
        // losses, for example 10 for facebook and -1650 for soundCloud.
        AccountsRealtime accounts = new AccountsRealtime();
        accounts.facebook = new AccountRealtime(10, 36, "2014-03-27 21:44");
        accounts.twitter = new AccountRealtime(-3, 8, "2014-03-27 21:44");
        accounts.instagram = new AccountRealtime(1560, 1280897, "2014-03-27 21:44");
        accounts.soundCloud = new AccountRealtime(-1650, 12809, "2014-03-27 21:44");
        accounts.youtube = new AccountRealtime(35567, 1280675698, "2014-03-27 21:44");
        cb.success(accounts, null);
    }

    @Override
    public void getTodayStats(@Path("pageId") int pageId, Callback<AccountsRealtime> cb) {

    }

    @Override
    public void checkFacebook(@Query("page_id") int pageId, Callback<SuccessResponse> cb) {
        // Reports success for any pageId, so the check always passes in mock runs.
        SuccessResponse res = new SuccessResponse();
        res.success = true;
        cb.success(res, null);
    }

    @Override
    public void checkTwitter(@Query("page_id") int pageId, Callback<SuccessResponse> cb) {
        // Same as checkFacebook: success is true whatever pageId is given.
        SuccessResponse res = new SuccessResponse();
        res.success = true;
        cb.success(res, null);
    }
}
