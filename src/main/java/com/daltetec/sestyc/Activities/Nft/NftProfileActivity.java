/*
 * Shows an NFT owner's profile: avatar, collection and created counts, and tabbed NFT lists.
 * onCreate reads the owner id, user name and avatar file name from the intent and compares the
 * owner id with the signed-in user's id to choose the title, the favourite button's visibility and
 * the set of tabs. It then calls loadProfileCount, whose callback swaps the shimmer placeholder
 * for the profile layout. A NullPointerException anywhere in that setup closes the screen.
 */
package com.daltetec.sestyc.Activities.Nft;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.nft.ui.NftListPagerAdapter;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NftProfileActivity extends androidx.appcompat.app.AppCompatActivity {

    private CircleImageView displayPicture;
    private TextView collectionCountView;
    private TextView itemCountView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ShimmerFrameLayout shimmerView;
    private LinearLayout profileLayout;
    private final UserPrefs session = new UserPrefs(this);
    private String ownerId;
    private String ownerUserName;
    private String ownerDisplayPicture;
    private ImageView favButton;
    private final ArrayList<Nft> nfts = new ArrayList<>();

    /**
     * Holds the boolean that StatusBarHelper.applyTheme returns in onCreate.
     */
    private boolean isLoggedIn = false;

    /**
     * On success the counts are filled and the loading placeholder is swapped for the profile
     * layout; on error the placeholder is swapped as well and the counts stay unfilled.
     */
    private void loadProfileCount() {
        // Posts owner_id; the response's collection and created fields are shown as text exactly
        // as received.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/android/nft/get_nft_profile_count.php")
                .addParam("owner_id", ownerId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            collectionCountView.setText(object.getString("collection"));
                            itemCountView.setText(object.getString("created"));
                            shimmerView.hideShimmer();
                            shimmerView.setVisibility(View.GONE);
                            profileLayout.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            // The placeholder is swapped even when parsing fails, so a malformed
                            // reply does not leave the screen on the shimmer.
                            shimmerView.hideShimmer();
                            shimmerView.setVisibility(View.GONE);
                            profileLayout.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        shimmerView.hideShimmer();
                        shimmerView.setVisibility(View.GONE);
                        profileLayout.setVisibility(View.VISIBLE);

                    }
                })
                .send();
    }



    private String getTitleText() {
        String lang = getString(R.string.lang);
        if (lang.equals("id")) {
            return "NFT @" + ownerUserName;
        } else {
            return "@" + ownerUserName + "'s NFTs";
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Opens NftFavouriteActivity; the button is visible only when the owner id equals the
     * signed-in user's id.
     */
    private void onFavClicked(View view) {
        startActivity(new Intent(getApplicationContext(), NftFavouriteActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isLoggedIn = StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nft_profile);
        // The result is set before the try, so the caller receives RESULT_OK even when the catch
        // below closes the screen.
        setResult(RESULT_OK);
        try {
            ownerId = getIntent().getStringExtra("OWNER_ID");
            ownerUserName = getIntent().getStringExtra("OWNER_USER_NAME");
            ownerDisplayPicture = getIntent().getStringExtra("OWNER_DISPLAY_PICTURE");

            shimmerView = findViewById(R.id.shimmerView);
            // The shimmer keeps running until loadProfileCount's callback hides it.
            shimmerView.startShimmer();

            profileLayout = findViewById(R.id.layoutProfile);
            ImageView backButton = findViewById(R.id.actionBarBack);
            displayPicture = findViewById(R.id.displayPicture);
            backButton.setOnClickListener(this::onBackClicked);

            collectionCountView = findViewById(R.id.displayCountCollection);
            itemCountView = findViewById(R.id.displayCountItems);

            TextView actionTitle = findViewById(R.id.actionBarTitle);
            favButton = findViewById(R.id.actionBarFav);

            // The own profile gets a fixed title and anyone else's the user-name title; a null
            // OWNER_ID extra throws here and is handled by the catch.
            actionTitle.setText(ownerId.equals(session.getUserId()) ? getString(R.string.nft_my_nft) : getTitleText());
            favButton.setVisibility(ownerId.equals(session.getUserId()) ? View.VISIBLE : View.GONE);

            tabLayout = findViewById(R.id.tabLayout);
            viewPager = findViewById(R.id.viewPager);

            NftListPagerAdapter adapter = new NftListPagerAdapter(getSupportFragmentManager(), NftProfileActivity.this, ownerId);

            // User looking at their own profile
            if (ownerId.equals(session.getUserId())) {
                adapter.addTitle(getString(R.string.my_nft_created));
                adapter.addTitle(getString(R.string.my_nft_offers));
                adapter.addTitle(getString(R.string.my_nft_collection));
                viewPager.setAdapter(adapter);
                // A limit of 2 keeps both neighbours of the middle tab alive, so all three pages
                // stay loaded.
                viewPager.setOffscreenPageLimit(2);
            } else {
                adapter.addTitle(getString(R.string.my_nft_created));
                adapter.addTitle(getString(R.string.my_nft_collection));
                viewPager.setAdapter(adapter);
                // A limit of 1 keeps both of the two pages loaded.
                viewPager.setOffscreenPageLimit(1);
            }

            tabLayout.setupWithViewPager(viewPager);

            // An empty file name falls back to the bundled default image; a null one throws and
            // ends in the catch.
            if (ownerDisplayPicture.length() > 0) {
                // The avatar URL is the fixed storage path followed by the file name taken from
                // the intent.
                String url = "https://storage.example/media-main/compressed-display-picture/" + ownerDisplayPicture;
                ImageLoader.with(this)
                        .setUrl(url)
                        .setPlaceholder(R.drawable.loading_image)
                        .into(displayPicture);
            } else {
                displayPicture.setImageResource(R.drawable.default_profile);
            }

            favButton.setOnClickListener(this::onFavClicked);

            loadProfileCount();
        } catch (NullPointerException e) {
            e.printStackTrace();
            onBackPressed();
        }
    }
}
