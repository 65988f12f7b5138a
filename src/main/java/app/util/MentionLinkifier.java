/*
 * Turns '#' tokens, and '@' tokens whose next character is a letter, digit, '.', '_' or '@', into
 * clickable spans without underline. linkify finds each token start and extends it to the
 * character before the next space or newline, or to the end of the text. It then attaches a span
 * whose click opens the hashtag screen or another user's profile.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.daltetec.sestyc.Activities.HashtagActivity;
import com.daltetec.sestyc.LoadProfileActivity;

public class MentionLinkifier {

    public static SpannableString linkify(Context context, String text){
        int leads = 0, last_index = 0;

        SpannableString styled_text = new SpannableString(text);

        // countMentions is recomputed on each pass and caps the number of spans; empty text gives
        // 0 and comes back unstyled.
        while (leads < countMentions(text)){
            int at_index = findMentionStart(last_index, text);
            // A result before last_index means no mention remains.
            if (at_index < last_index){
                // For "@a@b" the count is 2, but the first token spans the whole string; the
                // search from index 3 finds nothing, returns 0 and ends the loop here.
                break;
            }
            int mention_end = findWordEnd(text, at_index);

            String mention = extractRange(at_index, mention_end, text);
            // The span end is exclusive; for "hi @bob there" the token is 3..6 and the span covers
            // [3, 7).
            styled_text.setSpan(makeClickableSpan(context, mention), at_index, mention_end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next search starts on the token's last character, not after it.
            last_index = mention_end;
            leads++;
        }
        return styled_text;
    }

    private static ClickableSpan makeClickableSpan(final Context context, final String mention){
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                UserPrefs session = new UserPrefs(context);
                if (String.valueOf(mention.charAt(0)).equals("#")){
                    // It`s a hashtag
                    Intent to_hashtag_intent = new Intent(context, HashtagActivity.class);
                    to_hashtag_intent.putExtra("hastag", mention);
                    context.startActivity(to_hashtag_intent);
                } else if (String.valueOf(mention.charAt(0)).equals("@")) {
                    // It`s a mention
                    String user_name_only = mention.replace(" ", "").replace("@", "");
                    // The profile opens only for a name other than the session user's name from
                    // UserPrefs and made solely of letters, digits, '.', '_' or '@'.
                    if (!user_name_only.equals(session.getUserName()) && user_name_only.matches("[a-zA-Z0-9._@]*")){
                        Intent load_profile_activity_intent = new Intent(context, LoadProfileActivity.class);
                        load_profile_activity_intent.putExtra("USER_NAME", user_name_only);
                        context.startActivity(load_profile_activity_intent);
                    }
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                // Keeps the link colour applied by the superclass but removes its underline.
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Returns the inclusive end index: the character before the first space or newline at or after
     * the start, else the last index of the text.
     */
    private static int findWordEnd(String text, int last_index){
        while (last_index < text.length()){
            if (String.valueOf(text.charAt(last_index)).equals(" ") && last_index != 0){
                return last_index - 1;
            }
            else if (String.valueOf(text.charAt(last_index)).equals("\n") && last_index != 0){
                return last_index - 1;
            }
            else if (last_index == text.length() - 1){
                return last_index;
            }
            last_index = last_index + 1;
        }
        return text.length() - 1;
    }

    private static String extractRange(int start, int finish, String text){
        int range_index = start;
        StringBuilder range_builder = new StringBuilder();

        while (range_index < finish + 1){
            range_builder.append(text.charAt(range_index));
            range_index++;
        }

        return range_builder.toString();
    }

    /**
     * Returns 0 when nothing is found, which linkify tells apart from a real match only by
     * comparing it with last_index.
     */
    private static int findMentionStart(int index, String text){
        while (index < text.length()){
            if (String.valueOf(text.charAt(index)).equals("#")){
                return index;
            } else if (String.valueOf(text.charAt(index)).equals("@") && index + 1 < text.length() && String.valueOf(text.charAt(index + 1)).matches("[a-zA-Z0-9._@]*")){
                return index;
            }
            index = index + 1;
        }
        return 0;
    }

    private static int countMentions(String text){
        int mention_found = 0;
        for (int i = 0; i < text.length(); i++){
            if (String.valueOf(text.charAt(i)).equals("#")){
                mention_found = mention_found + 1;
            } else if (String.valueOf(text.charAt(i)).equals("@") && i + 1 < text.length() && String.valueOf(text.charAt(i + 1)).matches("[a-zA-Z0-9._@]*")){
                mention_found = mention_found + 1;
            }
        }
        return mention_found;
    }
}
