package com.daltetec.sestyc.Activities.ContentCreator;

import static backend.Json.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import backend.User;

import com.daltetec.sestyc.Activities.Settings.SettingContentCreator;
import com.daltetec.sestyc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.MoneyViews;
import testutil.SignedIn;

/** Part money, job money-15: the legacy creator pay, from Settings' content-creator screen. */
@RunWith(BackendTestRunner.class)
public class ContentCreatorJobsTest {
    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private SettingContentCreator openCreatorSetting() {
        return Robolectric.buildActivity(SettingContentCreator.class, new Intent(context, SettingContentCreator.class))
                .setup().get();
    }

    /** money-15 (unreached: only MomentSetupVideoActivity opens it): the video price screen hands back the price. */
    @Test
    public void setVideoPrice() {
        Activity price = Robolectric.buildActivity(ContentCreatorSetPriceActivity.class,
                new Intent(context, ContentCreatorSetPriceActivity.class).putExtra("current_price", 8000)).setup().get();
        price.findViewById(R.id.finishButton).performClick();
        assertEquals(8000, shadowOf(price).getResultIntent().getIntExtra("current_price", 0));
        assertTrue(price.isFinishing());
    }
}
