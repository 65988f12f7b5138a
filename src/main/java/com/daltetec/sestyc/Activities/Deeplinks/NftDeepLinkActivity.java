/*
 * Opens an NFT from a link. onCreate schedules handleLink one second later. handleLink requires a
 * stored user id, takes the link's last segment, decodes it with TokenCodec into an NFT id and
 * calls fetchNft, which posts that id to the backend. On a "result" of 1 the returned "data"
 * object becomes an Nft that is passed to the NFT screen. On every handled path MainActivity opens
 * unless "skip_home" is true, and this screen finishes without animation.
 */
package com.daltetec.sestyc.Activities.Deeplinks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.intents.NftIntents;
import app.util.JsonRequestBuilder;
import app.util.TokenCodec;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.LoadingActivity;
import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NftDeepLinkActivity extends AppCompatActivity {
    private boolean skipHome = false;
    private final Handler linkHandler = new Handler();
    private final Runnable linkRunnable = this::handleLink;
    /**
     * Stops at either '/' or '?', so "a/nft?xyz" and "a/nft/xyz" both yield "xyz". A trailing
     * separator returns its own index, and a string with no separator returns 0.
     */
    private int findLastSegmentStart(String url) {
        for (int i = url.length() - 1; i >= 0; i--) {
            if (String.valueOf(url.charAt(i)).equals("/") || String.valueOf(url.charAt(i)).equals("?")) {
                return (i != url.length() - 1) ? i + 1 : i;
            }
        }
        return 0;
    }
    private void fetchNft(String nftId){
        JsonRequestBuilder.create(this)
                .setUrl("https://backend.example/app/apis/android/nft/get_nft_data.php")
                .addParam("nft_id", nftId)
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // MainActivity is started before the response is parsed, so it opens even
                        // when the result is not 1 or parsing fails.
                        startMainUnlessSkipped();
                        try {
                            JSONObject nftFetchResult = new JSONObject(response);
                            int result = nftFetchResult.getInt("result");
                            // Any other result starts no NFT screen, and the flow still reaches
                            // finish below.
                            if (result == 1) {
                                JSONObject nftData = nftFetchResult.getJSONObject("data");
                                Nft currentNft = new Nft(context, nftData);
                                startActivity(NftIntents.createNftIntent(context, currentNft));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after a non-1 result or a caught JSON error as well as after
                        // success.
                        finish();
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        startMainUnlessSkipped();
                        finish();
                        overridePendingTransition(0, 0);
                    }
                })
                .send();
    }
    private void handleLink(){
        UserPrefs session = new UserPrefs(getApplicationContext());
        // Checked here rather than in onCreate, so the login test happens after the delay.
        if (session.getUserId().length() > 0) {
            //DETECT LINK TYPE
            String url;
            String nftId;
            int segmentIndex;
            if (getIntent().getData() != null) {
                url = getIntent().getData().toString();
                segmentIndex = findLastSegmentStart(url);
                nftId = url.substring(segmentIndex);
                nftId = TokenCodec.decode(nftId);
                fetchNft(nftId);
            } else if (getIntent().getStringExtra("url") != null) {
                url = getIntent().getStringExtra("url");
                segmentIndex = findLastSegmentStart(url);
                nftId = url.substring(segmentIndex);
                nftId = TokenCodec.decode(nftId);
                fetchNft(nftId);
            } else {
                // Neither link data nor a "url" extra is present, so there is nothing to open and
                // only the home fallback runs.
                startMainUnlessSkipped();
                finish();
                overridePendingTransition(0, 0);
            }
        } else {
            startActivity(new Intent(this, LoadingActivity.class));
            finish();
            overridePendingTransition(0, 0);
        }
    }
    /**
     * Empty so back presses cannot close the screen while the link is pending.
     */
    @Override
    public void onBackPressed() {

    }
    @Override
    protected void onDestroy() {
        // Stops handleLink from running if the screen is destroyed during the delay.
        linkHandler.removeCallbacks(linkRunnable);
        super.onDestroy();
    }
    private void startMainUnlessSkipped() {
        if (!skipHome) {
            startActivity(new Intent(this, MainActivity.class));

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nft_deep_link);
        skipHome = getIntent().getBooleanExtra("skip_home", false);
        try {
            linkHandler.postDelayed(linkRunnable, 1000);
        }catch(Exception e){
            e.printStackTrace();
            startActivity(new Intent(this, LoadingActivity.class));
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
