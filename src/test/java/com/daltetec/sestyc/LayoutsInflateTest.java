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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/**
 * Inflates every layout of the app (each R.layout field whose file is in src/main/res/layout) in the
 * app's theme, and fails listing each layout that throws. A layout whose failure is a view class that
 * is not in the build yet (its source file is listed in app/excluded-sources.txt) is reported but
 * does not fail the test; the list shrinks as those files come into the build. A plain Application
 * hosts the test, so the app's own start-up takes no part in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

  private static final File RES_LAYOUT = new File("../src/main/res/layout");
  private static final File EXCLUDED = new File("../app/excluded-sources.txt");
  private static final File SOURCES = new File("../src/main/java");

  @Test
  public void everyLayoutInflatesInTheAppTheme() throws Exception {
    Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    LayoutInflater inflater = LayoutInflater.from(context);
    Set<String> excluded = excludedSources();

    List<String> failures = new ArrayList<>();
    List<String> waiting = new ArrayList<>();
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
        String missing = missingClass(t);
        String why = name + ": " + describe(t);
        if (missing != null && excluded.contains(sourceOf(missing))) {
          waiting.add(why);
        } else {
          failures.add(why);
        }
      }
    }
    if (!waiting.isEmpty()) {
      System.out.println("Layouts waiting for view classes not yet in the build (" + waiting.size() + "):\n  "
          + String.join("\n  ", waiting));
    }
    if (!failures.isEmpty()) {
      fail(failures.size() + " layouts do not inflate:\n  " + String.join("\n  ", failures));
    }
    assertTrue("no layout found under " + RES_LAYOUT.getAbsolutePath(), inflated + waiting.size() > 0);
  }

  /**
   * Each view-binding class of the app that can inflate its layout (static inflate(LayoutInflater,
   * ViewGroup, boolean)) finds every view it binds, with the class it casts it to.
   */
  @Test
  public void everyBindingFindsItsViews() throws Exception {
    Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    LayoutInflater inflater = LayoutInflater.from(context);
    Set<String> excluded = excludedSources();
    List<String> failures = new ArrayList<>();
    int bound = 0;
    for (String dir : new String[] {"app/binding", "databinding"}) {
      File[] sources = new File(SOURCES, dir).listFiles();
      if (sources == null) {
        continue;
      }
      for (File source : sources) {
        String file = dir + "/" + source.getName();
        if (!file.endsWith("Binding.java") || excluded.contains(file.replaceAll("\\.java$", ""))) {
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
          String missing = missingClass(e.getCause());
          if (missing == null || !excluded.contains(sourceOf(missing))) {
            failures.add(binding.getSimpleName() + ": " + describe(e.getCause()));
          }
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

  /** Source paths (relative to src/main/java) of the files not yet in the build. */
  private static Set<String> excludedSources() throws Exception {
    Set<String> out = new HashSet<>();
    if (EXCLUDED.isFile()) {
      for (String line : Files.readAllLines(EXCLUDED.toPath(), StandardCharsets.UTF_8)) {
        line = line.trim();
        if (!line.isEmpty() && !line.startsWith("#")) {
          out.add(line.replaceAll("\\.(java|kt)$", ""));
        }
      }
    }
    return out;
  }

  /** The source path (without extension) of a top-level class: a/b/C$D -> a/b/C. */
  private static String sourceOf(String className) {
    String top = className.replaceAll("\\$.*", "");
    return top.replace('.', '/');
  }

  /** The class a failed inflation could not find, or null when it failed for another reason. */
  private static String missingClass(Throwable t) {
    for (Throwable c = t; c != null; c = c.getCause()) {
      if (c instanceof ClassNotFoundException && c.getMessage() != null) {
        return c.getMessage().trim();
      }
      if (c instanceof NoClassDefFoundError && c.getMessage() != null) {
        return c.getMessage().trim().replace('/', '.');
      }
    }
    return null;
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
