package app.viewtags;

/**
 * View tag ids used to mark pooling containers and to hold their listeners.
 */
public final class ViewTags {
  /**
   * Keys for View.setTag(int, Object); the two values must differ.
   */
  public static final int is_pooling_container_tag = 2131363136;
  public static final int pooling_container_listener_holder_tag = 2131363728;
}
