package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.daltetec.sestyc.LoadProfileActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** core-7: @names in a chat bubble or task text become taps that open that user's profile, never one's own. */
@RunWith(BackendTestRunner.class)
public class CoreJobsTest {
    @Rule public BackendRule rule = new BackendRule();

    @Test
    public void mentionOpensThatProfileButNotOnesOwn() {
        SignedIn.newUser(rule.backend, "ann");
        Application app = RuntimeEnvironment.getApplication();
        SpannableString text = LinkifyHelper.linkify(app, "hi @bob and @ann", true);
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);

        spans[0].onClick(new TextView(app));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("bob", next.getStringExtra("USER_NAME"));

        spans[1].onClick(new TextView(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
