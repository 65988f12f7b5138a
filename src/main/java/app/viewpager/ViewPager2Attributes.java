/*
 * Mirrors a styleable attribute array for ViewPager2 that holds only android:orientation, with
 * index 0 for reading that attribute from a TypedArray.
 */
package app.viewpager;

/** Attributes of {@link androidx.viewpager2.widget.ViewPager2}. */
@SuppressWarnings("PublicConstantFieldName")
public final class ViewPager2Attributes {

  public static final int[] ViewPager2 = {
    android.R.attr.orientation
  };

  
  public static final int ViewPager2_android_orientation = 0;
  
}
