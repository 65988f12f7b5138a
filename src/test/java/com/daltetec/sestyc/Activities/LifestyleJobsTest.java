package com.daltetec.sestyc.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Activities.Faq.FaqActivity;
import com.daltetec.sestyc.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testutil.Finger;
import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** Part lifestyle: the feature FAQ (lifestyle-1) and the stub screens (lifestyle-13). */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LifestyleJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    @Before
    public void signIn() {
        SignedIn.newUser(rule.backend, "ann");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** lifestyle-1: NftActivity's help opens the NFT FAQ (FaqActivity.launch(this, 1)); its questions and answers show. */
    @Test
    public void faqShowsTheFeaturesQuestions() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaqActivity.class).putExtra("feature_code", 1);
        Activity faq = Robolectric.buildActivity(FaqActivity.class, intent).setup().get();
        RecyclerView list = faq.findViewById(R.id.rv_faq);
        BackendRule.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(faq.getString(R.string.nft_faq), text(faq, R.id.actionBarTitle));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("What is an NFT here?", ((TextView) row.itemView.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A picture you own, kept in your wallet, that you can show or sell.",
                ((TextView) row.itemView.findViewById(R.id.hidden_content)).getText().toString());
    }

    /** lifestyle-1: a feature code with no FAQ has no address to load: a warning, and the screen closes. */
    @Test
    public void faqOfAnUnknownFeatureWarnsAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaqActivity.class).putExtra("feature_code", 7);
        Activity faq = Robolectric.buildActivity(FaqActivity.class, intent).setup().get();
        BackendRule.idleUntil(faq::isFinishing);
        assertEquals(faq.getString(R.string.unstable_connection), toast());
    }

    /** lifestyle-13: the stub screens open from the intents their callers build (InviteActivity and WebViewActivity
     *  have none: nothing starts them). */
    @Test
    public void stubScreensOpen() {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), UnderconstructionActivity.class).putExtra("title", "Call");
        Activity under = Robolectric.buildActivity(UnderconstructionActivity.class, call).setup().get();
        assertEquals("Call", text(under, R.id.title));
        Finger.tap(under.findViewById(R.id.actionBarBack));
        assertTrue(under.isFinishing());

        String url = "https://news.example/business/rice-prices";
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        Activity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("news.example", text(page, R.id.actionBarTitle));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        Activity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        assertTrue(!invite.isFinishing());
    }
}
