/*
 * Shows one NFT inbox message passed in under the NFT_INBOX extra and lets the user open the NFT
 * it refers to. onCreate fills the title, time and message text from the entry, then init fetches
 * the NFT's data by its id. The main container is shown and the open button gets its action only
 * after the server returns result 1, so the button does nothing before the data has loaded.
 */
package com.daltetec.sestyc.Activities.Nft;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.intents.NftIntents;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.Objects.NftInbox;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NftInboxDetailActivity extends androidx.appcompat.app.AppCompatActivity {
    private ScrollView mainContainer;
    private NftInbox inbox;
    private ProgressBar progressBar;

    /**
     * Requires inbox to be set, since its NFT id is the request parameter; onCreate calls this
     * only after the null check.
     */
    private void init() {
        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(this)
                .setUrl("https://social-app.example/backend/apis/android/nft/get_nft_data.php")
                .addParam("nft_id", inbox.getNftId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);

                        try {
                            JSONObject responseObj = new JSONObject(response);

                            // Any other result leaves the main container's visibility unchanged
                            // and the open button without an action.
                            if (responseObj.getInt("result") == 1) {
                                JSONObject nftObj = responseObj.getJSONObject("data");
                                // The NFT built here is captured by the click lambda below, so
                                // each successful load binds the button to that object.
                                Nft nft = new Nft(context, nftObj);

                                mainContainer.setVisibility(View.VISIBLE);

                                ((TextView) findViewById(R.id.openNftButton))
                                        .setOnClickListener(view -> openNft(context, nft, view));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                    }
                }).send();
    }

    /**
     * Opens the NFT detail screen for the loaded NFT; the clicked view is not used.
     */
    private void openNft(Context context, Nft nft, View view) {
        startActivity(NftIntents.createDetailIntent(context, nft));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nft_inbox_detail);

        mainContainer = findViewById(R.id.mainContainer);
        progressBar = findViewById(R.id.progressBar);

        ImageView button = findViewById(R.id.actionBarBack);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView title = findViewById(R.id.title);
        TextView timeStamp = findViewById(R.id.timeStamp);
        TextView message = findViewById(R.id.message);

        inbox = (NftInbox) getIntent().getSerializableExtra("NFT_INBOX");

        // Without an entry in the intent, no text is filled in and no request is sent.
        if (inbox == null) return;
        else {
            title.setText(inbox.getTitle());
            timeStamp.setText(inbox.getTimeStamp());
            message.setText(inbox.getMessage());

            init();
        }
    }
}
