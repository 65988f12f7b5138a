package com.daltetec.sestyc;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/**
 * Inflates every layout of the app (each R.layout field whose file is in src/main/res/layout) in the
 * app's theme, and fails listing each layout that throws. A plain Application hosts the test, so the
 * app's own start-up takes no part in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

  private static final File RES_LAYOUT = new File("../src/main/res/layout");
  private static final File SOURCES = new File("../src/main/java");

  @Test
  public void everyLayoutInflatesInTheAppTheme() throws Exception {
    Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    LayoutInflater inflater = LayoutInflater.from(context);

    List<String> failures = new ArrayList<>();
    int inflated = 0;
    for (Field field : R.layout.class.getFields()) {
      String name = field.getName();
      if (!new File(RES_LAYOUT, name + ".xml").isFile()) {
        continue; // a library's layout
      }
      int id = field.getInt(null);
      try {
        FrameLayout parent = new FrameLayout(context);
        if (isMerge(context, id)) {
          inflater.inflate(id, parent, true);
        } else {
          inflater.inflate(id, parent, false);
        }
        inflated++;
      } catch (Throwable t) {
        failures.add(name + ": " + describe(t));
      }
    }
    if (!failures.isEmpty()) {
      fail(failures.size() + " layouts do not inflate:\n  " + String.join("\n  ", failures));
    }
    assertTrue("no layout found under " + RES_LAYOUT.getAbsolutePath(), inflated > 0);
  }

  /**
   * Each view-binding class of the app that can inflate its layout (static inflate(LayoutInflater,
   * ViewGroup, boolean)) finds every view it binds, with the class it casts it to.
   */
  @Test
  public void everyBindingFindsItsViews() throws Exception {
    Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    LayoutInflater inflater = LayoutInflater.from(context);
    List<String> failures = new ArrayList<>();
    int bound = 0;
    for (String dir : new String[] {"app/binding", "databinding"}) {
      File[] sources = new File(SOURCES, dir).listFiles();
      if (sources == null) {
        continue;
      }
      for (File source : sources) {
        String file = dir + "/" + source.getName();
        if (!file.endsWith("Binding.java")) {
          continue;
        }
        Class<?> binding = Class.forName(file.replaceAll("\\.java$", "").replace('/', '.'));
        java.lang.reflect.Method inflate;
        try {
          inflate = binding.getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class, boolean.class);
        } catch (NoSuchMethodException bindOnly) {
          continue;
        }
        try {
          inflate.invoke(null, inflater, new FrameLayout(context), false);
          bound++;
        } catch (java.lang.reflect.InvocationTargetException e) {
          failures.add(binding.getSimpleName() + ": " + describe(e.getCause()));
        }
      }
    }
    if (!failures.isEmpty()) {
      fail(failures.size() + " bindings do not find their views:\n  " + String.join("\n  ", failures));
    }
    assertTrue("no binding class found under " + SOURCES.getAbsolutePath(), bound > 0);
  }

  private static boolean isMerge(Context context, int id) throws Exception {
    try (XmlResourceParser parser = context.getResources().getLayout(id)) {
      int type;
      while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        // skip to the root element
      }
      return type == XmlPullParser.START_TAG && "merge".equals(parser.getName());
    }
  }

  /** The first message and the root cause, e.g. "Error inflating class X <- ClassNotFoundException: X". */
  private static String describe(Throwable t) {
    Throwable root = t;
    while (root.getCause() != null && root.getCause() != root) {
      root = root.getCause();
    }
    String first = t.getClass().getSimpleName() + ": " + t.getMessage();
    return root == t ? first : first + " <- " + root.getClass().getSimpleName() + ": " + root.getMessage();
  }

}
