/*
 * Turns URLs, bare domains and @mentions in a text into clickable spans. linkify splits the text
 * on whitespace and tests each word against two link patterns and isMention. Each matching word is
 * located in the text with findMentionStart, searching only past the previous span, and its span
 * ends at the next whitespace found by findWordEnd. A click opens a link through DeeplinkRouter or
 * opens a profile for a mention; any runtime error returns the text without spans.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.daltetec.sestyc.LoadProfileActivity;
import com.daltetec.sestyc.R;

import java.util.regex.Pattern;

public class LinkifyHelper {

    public static SpannableString linkify(Context context, String string, boolean useMaterialDesign){

        try {

            SpannableString spannable = new SpannableString(string);


            // Consecutive whitespace yields empty parts; they match neither pattern and isMention
            // rejects them.
            String[] split = string.split("\\s");
            // Searching only after the last span stops a repeated word from being matched again at
            // its first occurrence.
            int lastLinkEnd = -1;
            for (String part:split){
                //link or mention
                if (Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$").matcher(part).find() ||
                        Pattern.compile("[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$").matcher(part).find() ||
                        isMention(part)){

                    int start = findMentionStart(lastLinkEnd, part, string);
                    int end = findWordEnd(start, string);
                    // A word that is not found (start -1) gets no span and leaves lastLinkEnd
                    // unchanged.
                    if (start >= 0 && end >= 0 && end >= start){
                        spannable.setSpan(createLinkSpan(context, part, useMaterialDesign), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        lastLinkEnd = end;

                    }
                }

            }

            return spannable;

        } catch (RuntimeException e){
            e.printStackTrace();
            return new SpannableString(string);
        }

    }

    /**
     * Scans forward from startAt+1 and returns the index of the first whitespace character, or the
     * text length when none follows, so the span covers the whole word; -1 comes back only when an
     * exception is caught.
     */
    private static int findWordEnd(int startAt, String string){
        try {
            int nextIndex = startAt;
            while(true){
                nextIndex++;
                if (nextIndex < string.length()){

                    String nextChar = String.valueOf(string.charAt(nextIndex));

                    if (nextChar.matches("\\s")){
                        return nextIndex;
                    }
                } else {
                    break;
                }
            }

            int outOfScopeStartAt = string.length();

            return outOfScopeStartAt;



        } catch (RuntimeException e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * True when the word starts with "@" and what remains after removing every "@" is letters,
     * digits, dots or underscores; a lone "@" also passes because the class allows zero
     * characters.
     */
    private static boolean isMention(String string){
        if (string.length() == 0){
            return false;
        }
        String firstChar = String.valueOf(string.charAt(0));
        if (!firstChar.equals("@")){
            return false;
        }

        String newString = string.replace("@", "");

        return newString.matches("[a-zA-Z0-9._]*");
    }

    /**
     * Rebuilds each whitespace-delimited word of main after startAt. Returns the index where the
     * current word began as soon as the characters read so far equal string, ignoring case, and -1
     * if no such word follows.
     */
    private static int findMentionStart(int startAt, String string, String main){
        try {
            StringBuilder check = new StringBuilder();
            int mentionStartIndex = -1;
            int nextIndex = startAt;
            while(true){
                nextIndex++;
                if (nextIndex < main.length()){

                    String nextChar = String.valueOf(main.charAt(nextIndex));

                    if (nextChar.matches("\\s")){
                        check = new StringBuilder();
                        mentionStartIndex = -1;
                    } else {
                        if (mentionStartIndex < 0){
                            mentionStartIndex = nextIndex;
                        }
                        check.append(main.charAt(nextIndex));
                        if (check.toString().equalsIgnoreCase(string)){
                            return mentionStartIndex;
                        }
                    }
                } else {
                    break;
                }
            }

            return -1;



        } catch (RuntimeException e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Links go to openDeeplink when useMaterialDesignLink is true and to openUrlNewTask otherwise;
     * the UserPrefs instance is created once, and the user name is read at click time.
     */
    private static ClickableSpan createLinkSpan(final Context context, final String string, final boolean useMaterialDesignLink){

        final UserPrefs userPref = new UserPrefs(context);

        return new ClickableSpan(){

            @Override
            public void onClick(@NonNull View widget) {

                // Link Action
                if (Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$").matcher(string).find() ||
                        Pattern.compile("[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$").matcher(string).find()){

                    if (useMaterialDesignLink){
                        DeeplinkRouter.openDeeplink(context, string);
                    } else {
                        DeeplinkRouter.openUrlNewTask(context, string);
                    }

                }

                else if (String.valueOf(string.charAt(0)).equals("@")){
                    // Spaces and every "@" are stripped. Clicking a mention of the name stored in
                    // UserPrefs does nothing, and names with other characters are ignored.
                    String userName = string.replace(" ", "").replace("@", "");
                    if (!userName.equals(userPref.getUserName())){
                        if (userName.matches("[a-zA-Z0-9._@]*")){
                            Intent intent = new Intent(context, LoadProfileActivity.class);
                            intent.putExtra("USER_NAME", userName);
                            context.startActivity(intent);
                        }
                    }
                }

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.primary_blue));
                ds.setUnderlineText(Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$").matcher(string).find() ||
                        Pattern.compile("[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$").matcher(string).find());
            }
        };
    }
}
