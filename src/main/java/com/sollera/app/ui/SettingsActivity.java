/*
 * Shows the settings screen for the session's default page: views are bound in onCreate, then
 * loadData fetches the page list, picks the page whose id matches the stored default, and shows
 * its photo, name and one button per social network. Buttons for unconnected networks start a
 * login or connect screen for a result. A successful result clears cached page and stats entries,
 * records an analytics event for connect requests, and reloads the page. loadData relies on both
 * the ButterKnife view fields and the injected service fields being set.
 */
package com.sollera.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.sollera.app.BaseActivity;
import com.sollera.app.R;
import com.sollera.app.control.CircleTransform;
import com.sollera.app.model.Page;
import com.sollera.app.model.Pages;
import com.sollera.app.model.SocialNetworkType;
import com.sollera.app.service.CacheService;
import com.sollera.app.service.SolleRaApiBuilder;
import com.sollera.app.service.SessionDataProvider;
import com.kissmetrics.sdk.KISSmetricsAPI;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsActivity extends BaseActivity {

    /**
     * Views bound by ButterKnife.inject in onCreate; mContent and mLoadingStatus are toggled so
     * that only one shows while a page loads.
     */
    @InjectView(R.id.content)
    View mContent;
    @InjectView(R.id.status)
    View mLoadingStatus;
    @InjectView(R.id.page_image)
    ImageView mPageImage;
    @InjectView(R.id.page_name)
    TextView mPageTitle;
    @InjectView(R.id.connect_facebook)
    Button mFacebook;
    @InjectView(R.id.connect_twitter)
    Button mTwitter;
    @InjectView(R.id.connect_instagram)
    Button mInstagram;
    @InjectView(R.id.connect_soundcloud)
    Button mSoundcloud;
    @InjectView(R.id.connect_youtube)
    Button mYoutube;

    /**
     * Injected services: mSession reads and stores the default page, mApiBuilder supplies the API
     * that fetches pages, and mCacheService holds cached entries cleared after a successful
     * connect.
     */
    @Inject
    SessionDataProvider mSession;
    @Inject
    SolleRaApiBuilder mApiBuilder;
    @Inject
    CacheService mCacheService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, because the views are looked up in the layout just inflated;
        // a missing required view fails here.
        ButterKnife.inject(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading starts once creation has finished, so the views bound in onCreate are already
        // set.
        loadData();
    }

    private void loadData() {
        // Content stays hidden behind the loading status until a page is shown; on any failure the
        // status stays visible.
        mContent.setVisibility(View.GONE);
        mLoadingStatus.setVisibility(View.VISIBLE);
        mApiBuilder.getApi().getPages(new Callback<Pages>() {
            @Override
            public void success(Pages pages, Response response) {
                // Linear search for the page whose id equals the stored default: with a default of
                // 7 and pages 3, 7 and 9, page 7 is shown. With no match or an empty list, null is
                // passed on, which shows an error toast.
                int pageId = mSession.getDefaultPageId();
                for (Page page : pages.pages)
                    if (page.id == pageId) {
                        loadPageData(page);
                        return;
                    }
                loadPageData(null);
            }

            @Override
            public void failure(RetrofitError error) {
                // No retry is made; the screen keeps showing the loading status.
                Toast.makeText(SettingsActivity.this, "Can't load page info", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    private void loadPageData(final Page page) {
        if (page != null) {
            // Stores the matched page so the session's default holds the copy just fetched from
            // the server.
            mSession.storeDefaultPage(page);
            Picasso.with(this)
                    .load(page.photoUrl)
                    .transform(new CircleTransform())
                    .into(mPageImage);
            mPageTitle.setText(page.name);
            // Each network button follows the same pattern. A connected network gets the done
            // background, no text and a null listener, which clears any listener left from an
            // earlier load. An unconnected one shows the connect text and opens its connect flow.
            if (page.providersConnected.facebook) {
                mFacebook.setBackgroundResource(R.drawable.connect_facebook_done);
                mFacebook.setText("");
                mFacebook.setOnClickListener(null);
            } else {
                mFacebook.setBackgroundResource(R.drawable.connect_facebook_btn);
                mFacebook.setText(getString(R.string.connect));
                mFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Facebook is reconnected through a forced re-login rather than the
                        // connect screen.
                        reAuthFacebook();
                    }
                });
            }

            if (page.providersConnected.twitter) {
                mTwitter.setBackgroundResource(R.drawable.connect_twitter_done);
                mTwitter.setText("");
                mTwitter.setOnClickListener(null);
            } else {
                mTwitter.setBackgroundResource(R.drawable.connect_twitter_btn);
                mTwitter.setText(getString(R.string.connect));
                mTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page parameter is final so these listeners can capture its id for
                        // the connect request.
                        connectSocialNetwork(SocialNetworkType.TWITTER, page.id);
                    }
                });
            }

            if (page.providersConnected.instagram) {
                mInstagram.setBackgroundResource(R.drawable.connect_instagram_done);
                mInstagram.setText("");
                mInstagram.setOnClickListener(null);
            } else {
                mInstagram.setBackgroundResource(R.drawable.connect_instagram_btn);
                mInstagram.setText(getString(R.string.connect));
                mInstagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectSocialNetwork(SocialNetworkType.INSTAGRAM, page.id);
                    }
                });
            }

            if (page.providersConnected.soundcloud) {
                mSoundcloud.setBackgroundResource(R.drawable.connect_soundcloud_done);
                mSoundcloud.setText("");
                mSoundcloud.setOnClickListener(null);
            } else {
                mSoundcloud.setBackgroundResource(R.drawable.connect_soundcloud_btn);
                mSoundcloud.setText(getString(R.string.connect));
                mSoundcloud.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectSocialNetwork(SocialNetworkType.SOUNDCLOUD, page.id);
                    }
                });
            }

            if (page.providersConnected.youtube) {
                mYoutube.setBackgroundResource(R.drawable.connect_youtube_done);
                mYoutube.setText("");
                mYoutube.setOnClickListener(null);
            } else {
                mYoutube.setBackgroundResource(R.drawable.connect_youtube_btn);
                mYoutube.setText(getString(R.string.connect));
                mYoutube.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectSocialNetwork(SocialNetworkType.YOUTUBE, page.id);
                    }
                });
            }

            // Swapped only after every button is set, so the content never shows half-filled.
            mLoadingStatus.setVisibility(View.GONE);
            mContent.setVisibility(View.VISIBLE);
        } else {
            // With no matching page the loading status stays visible and only the toast is shown.
            Toast.makeText(SettingsActivity.this, "Can't load page info", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void reAuthFacebook() {
        Intent authIntent = new Intent(this, LoginActivity.class);
        authIntent.putExtra("force_reauth", true);
        // Request code 106 marks a Facebook re-login; onActivityResult checks it to skip the
        // analytics report.
        startActivityForResult(authIntent, 106);
    }

    private void connectSocialNetwork(SocialNetworkType socialType, int pageId) {
        Intent connectIntent = new Intent(this, ConnectSocialActivity.class);
        connectIntent.putExtra("social_type", socialType.toInt());
        connectIntent.putExtra("page_id", pageId);
        // Request code 105 marks a network connect; onActivityResult reads social_type back from
        // the returned data for this request.
        startActivityForResult(connectIntent, 105);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A new connection changes page and stats data, so the cached pages entry and all
            // stats entries are dropped before the reload fetches fresh data.
            mCacheService.remove("pages_key");
            mCacheService.removeAll("stats_key");
            mCacheService.removeAll("stats_latest_key");
            if (requestCode != 106) {
                // If social_type is absent, 0 is passed to fromInt.
                SocialNetworkType socialNetworkType = SocialNetworkType.fromInt(data
                        .getIntExtra("social_type", 0));
                reportConnectedToKiss(socialNetworkType);
            }
            // Reloads so the button for the new connection switches to its done state.
            loadData();
        } else if (resultCode == 99
                || resultCode == Activity.RESULT_CANCELED) {
            // Result code 99 and a cancel both show the failure toast; any other code that is not
            // OK is ignored.
            Toast.makeText(this, getString(R.string.connect_failure), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void reportConnectedToKiss(SocialNetworkType socialNetworkType) {
        // Only these four types record an event; any other value records nothing.
        switch (socialNetworkType) {
            case TWITTER:
                KISSmetricsAPI.sharedAPI().record("MenuTWconnected");
                break;
            case INSTAGRAM:
                KISSmetricsAPI.sharedAPI().record("MenuIGconnected");
                break;
            case SOUNDCLOUD:
                KISSmetricsAPI.sharedAPI().record("MenuSCconnected");
                break;
            case YOUTUBE:
                KISSmetricsAPI.sharedAPI().record("MenuYTconnected");
                break;
        }
    }
}
