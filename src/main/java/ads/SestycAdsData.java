package ads;

import java.io.Serializable;

/**
 * The app's own ad that a feed or gallery row can carry in place of a post. The rows only hold a
 * reference to it; nothing is read from it yet.
 */
public class SestycAdsData implements Serializable {
}
