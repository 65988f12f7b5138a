/*
 * Shows up to seven day cards and seven time rows, filled from a JSON schedule fetched for the
 * user's stored location. onCreate binds the views and calls loadCity. If no location is stored,
 * loadCity ends the screen; otherwise it calls init to send the request, and onResume repeats
 * loadCity so each resume refetches. When the response has result "1", the "schedule" array is
 * stored, populateDates fills the cards and selects one, and setupClickListeners wires the cards.
 * Card number n always shows schedule index n-1, while highlightCurrentPrayer compares the clock
 * only with entry 0.
 */
package com.daltetec.sestyc.Activities.Religion.Muslim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.chrono.HijrahEra;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds seven parallel sets of views, one per day card and one per time row, kept in numbered
 * fields rather than arrays. The number in each field name is the position, and card n maps to
 * schedule index n-1.
 */
public class MuslimSalatActivity extends AppCompatActivity {

    /**
     * Array of day objects from the last response. Each object holds "tanggal" as yyyy-MM-dd and
     * the keys imsyak, shubuh, terbit, dzuhur, ashr, magrib and isya as HH:mm text. It is null
     * until the first response and is replaced by every response that carries a "schedule" key.
     */
    private JSONArray schedule;
    /**
     * Location text as returned by ReligionMuslimActivity.getReligionLocation; it is shown
     * unchanged in cityName and lowercased only when sent as the request parameter.
     */
    private String city;

    //Theme
    private UserPrefs darkModeHelper;

    //Card Date
    private CardView dateCard1, dateCard2, dateCard3, dateCard4, dateCard5, dateCard6, dateCard7;
    /**
     * Row containers in the fixed key order imsyak, shubuh, terbit, dzuhur, ashr, magrib, isya, so
     * row n always shows the nth key of the chosen day.
     */
    private LinearLayout timeContainer1, timeContainer2, timeContainer3, timeContainer4, timeContainer5, timeContainer6, timeContainer7;

    //Date number TextView
    private TextView dateNumber1, dateNumber2, dateNumber3, dateNumber4, dateNumber5, dateNumber6, dateNumber7;

    //Date name TextView
    private TextView dateName1, dateName2, dateName3, dateName4, dateName5, dateName6, dateName7;

    //ImageView
    private ImageView displayIcon1, displayIcon2, displayIcon3, displayIcon4, displayIcon5, displayIcon6, displayIcon7;

    //Time Textview
    private TextView displayTime1, displayTime2, displayTime3, displayTime4, displayTime5, displayTime6, displayTime7;
    /**
     * Label views of the time rows; the code here only recolors them and never sets their text.
     */
    private TextView displayName1, displayName2, displayName3, displayName4, displayName5, displayName6, displayName7;

    //Action Bar
    private ImageView actionBarBack;
    /**
     * Tapping it goes to openSearchLocation.
     */
    private LinearLayout searchLocation;

    //Date
    private TextView displayCurrentDate, displayCurrentDateHijri;
    /**
     * Shows the current location text, set by loadCity before the request goes out.
     */
    private TextView cityName;

    /**
     * The chosen location is not passed back; onResume reads it again through
     * ReligionMuslimActivity.getReligionLocation.
     */
    private void openSearchLocation(View view) {
        startActivity(new Intent(this.getApplicationContext(), MuslimSearchLocationActivity.class));

    }

    /**
     * Card 1 is the only card whose selection restores the current-time highlight, because
     * highlightCurrentPrayer always compares the clock with schedule entry 0, which card 1 shows.
     * The chosen card is styled selected and the other six are reset, so exactly one card looks
     * selected afterwards.
     */
    private void onDate1Click(View view) {
        styleSelectedCard(dateCard1, dateName1, dateNumber1);
        styleInactiveCard(dateCard2, dateName2, dateNumber2);
        styleInactiveCard(dateCard3, dateName3, dateNumber3);
        styleInactiveCard(dateCard4, dateName4, dateNumber4);
        styleInactiveCard(dateCard5, dateName5, dateNumber5);
        styleInactiveCard(dateCard6, dateName6, dateNumber6);
        styleInactiveCard(dateCard7, dateName7, dateNumber7);

        showTimesForDay(0);
        // Runs after showTimesForDay so the highlighted row already shows entry 0's times.
        highlightCurrentPrayer();
    }

    /**
     * Cards 2 to 7 follow one pattern: style this card selected, reset the other six, load
     * schedule index equal to the card number minus one, then clear every row highlight, since the
     * current-time comparison only applies to entry 0.
     */
    private void onDate2Click(View view) {
        styleSelectedCard(dateCard2, dateName2, dateNumber2);
        styleInactiveCard(dateCard1, dateName1, dateNumber1);
        styleInactiveCard(dateCard3, dateName3, dateNumber3);
        styleInactiveCard(dateCard4, dateName4, dateNumber4);
        styleInactiveCard(dateCard5, dateName5, dateNumber5);
        styleInactiveCard(dateCard6, dateName6, dateNumber6);
        styleInactiveCard(dateCard7, dateName7, dateNumber7);

        // Index 1 is the second schedule entry; with a single-entry schedule this card is hidden
        // and cannot be tapped.
        showTimesForDay(1);
        // Removes any highlight left from card 1, giving all seven rows their unselected icons.
        resetTimeHighlights();
    }

    private void onDate3Click(View view) {
        styleSelectedCard(dateCard3, dateName3, dateNumber3);
        styleInactiveCard(dateCard1, dateName1, dateNumber1);
        styleInactiveCard(dateCard2, dateName2, dateNumber2);
        styleInactiveCard(dateCard4, dateName4, dateNumber4);
        styleInactiveCard(dateCard5, dateName5, dateNumber5);
        styleInactiveCard(dateCard6, dateName6, dateNumber6);
        styleInactiveCard(dateCard7, dateName7, dateNumber7);

        // Index 2 is the third entry; the card is visible when the schedule has at least three
        // entries, or when its length falls outside 1 to 7 and no card is hidden.
        showTimesForDay(2);
        resetTimeHighlights();
    }

    private void onDate4Click(View view) {
        styleSelectedCard(dateCard4, dateName4, dateNumber4);
        styleInactiveCard(dateCard1, dateName1, dateNumber1);
        styleInactiveCard(dateCard2, dateName2, dateNumber2);
        styleInactiveCard(dateCard3, dateName3, dateNumber3);
        styleInactiveCard(dateCard5, dateName5, dateNumber5);
        styleInactiveCard(dateCard6, dateName6, dateNumber6);
        styleInactiveCard(dateCard7, dateName7, dateNumber7);

        showTimesForDay(3);
        resetTimeHighlights();
    }

    private void onDate5Click(View view) {
        styleSelectedCard(dateCard5, dateName5, dateNumber5);
        styleInactiveCard(dateCard1, dateName1, dateNumber1);
        styleInactiveCard(dateCard2, dateName2, dateNumber2);
        styleInactiveCard(dateCard3, dateName3, dateNumber3);
        styleInactiveCard(dateCard4, dateName4, dateNumber4);
        styleInactiveCard(dateCard6, dateName6, dateNumber6);
        styleInactiveCard(dateCard7, dateName7, dateNumber7);

        showTimesForDay(4);
        resetTimeHighlights();
    }

    private void onDate6Click(View view) {
        styleSelectedCard(dateCard6, dateName6, dateNumber6);
        styleInactiveCard(dateCard1, dateName1, dateNumber1);
        styleInactiveCard(dateCard2, dateName2, dateNumber2);
        styleInactiveCard(dateCard3, dateName3, dateNumber3);
        styleInactiveCard(dateCard4, dateName4, dateNumber4);
        styleInactiveCard(dateCard5, dateName5, dateNumber5);
        styleInactiveCard(dateCard7, dateName7, dateNumber7);

        showTimesForDay(5);
        resetTimeHighlights();
    }

    /**
     * Card 7 reads index 6, the last index any card can show; with more than seven entries, the
     * extra entries never reach the screen.
     */
    private void onDate7Click(View view) {
        styleSelectedCard(dateCard7, dateName7, dateNumber7);
        styleInactiveCard(dateCard1, dateName1, dateNumber1);
        styleInactiveCard(dateCard2, dateName2, dateNumber2);
        styleInactiveCard(dateCard3, dateName3, dateNumber3);
        styleInactiveCard(dateCard4, dateName4, dateNumber4);
        styleInactiveCard(dateCard5, dateName5, dateNumber5);
        styleInactiveCard(dateCard6, dateName6, dateNumber6);

        showTimesForDay(6);
        resetTimeHighlights();
    }

    /**
     * Gives every row the inactive look with its own unselected icon, so no row stays active. It
     * is used when a card other than 1 is chosen and when the clock is past entry 0's last time.
     */
    private void resetTimeHighlights() {
        styleInactiveTime(timeContainer1, displayTime1, displayName1, displayIcon1, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.imsak_unselected));
        styleInactiveTime(timeContainer2, displayTime2, displayName2, displayIcon2, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.fajr_unselected));
        styleInactiveTime(timeContainer3, displayTime3, displayName3, displayIcon3, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.sunrise_unselected));
        styleInactiveTime(timeContainer4, displayTime4, displayName4, displayIcon4, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.dhuhr_unselected));
        styleInactiveTime(timeContainer5, displayTime5, displayName5, displayIcon5, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.asr_unselected));
        styleInactiveTime(timeContainer6, displayTime6, displayName6, displayIcon6, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.maghrib_unselected));
        styleInactiveTime(timeContainer7, displayTime7, displayName7, displayIcon7, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.isya_unselected));
    }

    /**
     * Reads the dark-mode flag at each call, so a theme change takes effect the next time cards
     * are restyled; the day number and day name always share one text color.
     */
    private void styleInactiveCard(CardView cardView, TextView dateName, TextView dateNumber) {
        if (darkModeHelper.isDarkMode()) {
            cardView.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), com.daltetec.sestyc.R.color.religion_card_background_color_dark));

            dateNumber.setTextColor(ContextCompat.getColor(getApplicationContext(), com.daltetec.sestyc.R.color.religion_notif_font_color_dark));
            dateName.setTextColor(ContextCompat.getColor(getApplicationContext(), com.daltetec.sestyc.R.color.religion_notif_font_color_dark));
        } else {
            cardView.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), com.daltetec.sestyc.R.color.religion_card_background_color_light));

            dateNumber.setTextColor(ContextCompat.getColor(getApplicationContext(), com.daltetec.sestyc.R.color.religion_notif_font_color_light));
            dateName.setTextColor(ContextCompat.getColor(getApplicationContext(), com.daltetec.sestyc.R.color.religion_notif_font_color_light));
        }
    }

    /**
     * The selected look is the same in light and dark mode: a primary blue background with white
     * text.
     */
    private void styleSelectedCard(CardView cardView, TextView dateName, TextView dateNumber) {
        cardView.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), com.daltetec.sestyc.R.color.primary_blue));

        dateNumber.setTextColor(ContextCompat.getColor(getApplicationContext(), com.daltetec.sestyc.R.color.color_white));
        dateName.setTextColor(ContextCompat.getColor(getApplicationContext(), com.daltetec.sestyc.R.color.color_white));
    }

    /**
     * Fills the day cards from schedule, hides the unused ones, then selects the card whose day of
     * month equals today's. It needs schedule set and the views bound, and it is called only from
     * the response handler after result "1".
     */
    private void populateDates() {
        // readFormat parses each entry's "tanggal". writeFormat keeps only the two-digit day of
        // month, the form both shown on the card and compared with today.
        DateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DateFormat writeFormat = new SimpleDateFormat("dd", Locale.getDefault());
        // Today's day of month in the default time zone, for example "07", compared as text with
        // each filled card's day.
        String currentDate = new SimpleDateFormat("dd", Locale.getDefault()).format(new Date());

        // Slots beyond the schedule length stay null, which keeps the selection chain below from
        // reaching cards that were never filled.
        Date date1 = null, date2 = null, date3 = null, date4 = null, date5 = null, date6 = null, date7 = null;

        try {
            // The six optional cards are made visible before any are hidden, so a reload that
            // returns more entries than the last one does not leave cards hidden from the earlier,
            // shorter result.
            dateCard2.setVisibility(View.VISIBLE);
            dateCard3.setVisibility(View.VISIBLE);
            dateCard4.setVisibility(View.VISIBLE);
            dateCard5.setVisibility(View.VISIBLE);
            dateCard6.setVisibility(View.VISIBLE);
            dateCard7.setVisibility(View.VISIBLE);

            // One branch per length from 1 to 7: entries 0 to n-1 fill cards 1 to n, and cards n+1
            // to 7 are hidden. With 3 entries, cards 1-3 get their day number and weekday and
            // cards 4-7 become GONE. A length of 0 or above 7 matches no branch, so all seven
            // cards stay visible with their layout text and no card is selected.
            if (schedule.length() == 1) {
                date1 = readFormat.parse(schedule.getJSONObject(0).getString("tanggal"));

                dateNumber1.setText(date1 != null ? writeFormat.format(date1) : "");
                // The parsed date is formatted back to yyyy-MM-dd and parsed again by
                // formatDayName to get the abbreviated weekday, such as "Mon" in an English
                // locale.
                dateName1.setText(formatDayName(readFormat.format(Objects.requireNonNull(date1)), "yyyy-MM-dd"));;

                //Hide card 2, 3, 4, 5, 6, 7
                dateCard2.setVisibility(View.GONE);
                dateCard3.setVisibility(View.GONE);
                dateCard4.setVisibility(View.GONE);
                dateCard5.setVisibility(View.GONE);
                dateCard6.setVisibility(View.GONE);
                dateCard7.setVisibility(View.GONE);
            }
            else if (schedule.length() == 2) {
                date1 = readFormat.parse(schedule.getJSONObject(0).getString("tanggal"));
                date2 = readFormat.parse(schedule.getJSONObject(1).getString("tanggal"));

                dateNumber1.setText(date1 != null ? writeFormat.format(date1) : "");
                dateNumber2.setText(date2 != null ? writeFormat.format(date2) : "");
                dateName1.setText(formatDayName(readFormat.format(Objects.requireNonNull(date1)), "yyyy-MM-dd"));
                dateName2.setText(formatDayName(readFormat.format(Objects.requireNonNull(date2)), "yyyy-MM-dd"));

                //Hide card 3, 4, 5, 6, 7
                dateCard3.setVisibility(View.GONE);
                dateCard4.setVisibility(View.GONE);
                dateCard5.setVisibility(View.GONE);
                dateCard6.setVisibility(View.GONE);
                dateCard7.setVisibility(View.GONE);
            }
            else if (schedule.length() == 3) {
                date1 = readFormat.parse(schedule.getJSONObject(0).getString("tanggal"));
                date2 = readFormat.parse(schedule.getJSONObject(1).getString("tanggal"));
                date3 = readFormat.parse(schedule.getJSONObject(2).getString("tanggal"));

                dateNumber1.setText(date1 != null ? writeFormat.format(date1) : "");
                dateNumber2.setText(date2 != null ? writeFormat.format(date2) : "");
                dateNumber3.setText(date3 != null ? writeFormat.format(date3) : "");
                dateName1.setText(formatDayName(readFormat.format(Objects.requireNonNull(date1)), "yyyy-MM-dd"));
                dateName2.setText(formatDayName(readFormat.format(Objects.requireNonNull(date2)), "yyyy-MM-dd"));
                dateName3.setText(formatDayName(readFormat.format(Objects.requireNonNull(date3)), "yyyy-MM-dd"));

                //Hide card 4, 5, 6, 7
                dateCard4.setVisibility(View.GONE);
                dateCard5.setVisibility(View.GONE);
                dateCard6.setVisibility(View.GONE);
                dateCard7.setVisibility(View.GONE);
            }
            else if (schedule.length() == 4) {
                date1 = readFormat.parse(schedule.getJSONObject(0).getString("tanggal"));
                date2 = readFormat.parse(schedule.getJSONObject(1).getString("tanggal"));
                date3 = readFormat.parse(schedule.getJSONObject(2).getString("tanggal"));
                date4 = readFormat.parse(schedule.getJSONObject(3).getString("tanggal"));

                dateNumber1.setText(date1 != null ? writeFormat.format(date1) : "");
                dateNumber2.setText(date2 != null ? writeFormat.format(date2) : "");
                dateNumber3.setText(date3 != null ? writeFormat.format(date3) : "");
                dateNumber4.setText(date4 != null ? writeFormat.format(date4) : "");
                dateName1.setText(formatDayName(readFormat.format(Objects.requireNonNull(date1)), "yyyy-MM-dd"));
                dateName2.setText(formatDayName(readFormat.format(Objects.requireNonNull(date2)), "yyyy-MM-dd"));
                dateName3.setText(formatDayName(readFormat.format(Objects.requireNonNull(date3)), "yyyy-MM-dd"));
                dateName4.setText(formatDayName(readFormat.format(Objects.requireNonNull(date4)), "yyyy-MM-dd"));

                //Hide card 5, 6, 7
                dateCard5.setVisibility(View.GONE);
                dateCard6.setVisibility(View.GONE);
                dateCard7.setVisibility(View.GONE);
            }
            else if (schedule.length() == 5) {
                date1 = readFormat.parse(schedule.getJSONObject(0).getString("tanggal"));
                date2 = readFormat.parse(schedule.getJSONObject(1).getString("tanggal"));
                date3 = readFormat.parse(schedule.getJSONObject(2).getString("tanggal"));
                date4 = readFormat.parse(schedule.getJSONObject(3).getString("tanggal"));
                date5 = readFormat.parse(schedule.getJSONObject(4).getString("tanggal"));

                dateNumber1.setText(date1 != null ? writeFormat.format(date1) : "");
                dateNumber2.setText(date2 != null ? writeFormat.format(date2) : "");
                dateNumber3.setText(date3 != null ? writeFormat.format(date3) : "");
                dateNumber4.setText(date4 != null ? writeFormat.format(date4) : "");
                dateNumber5.setText(date5 != null ? writeFormat.format(date5) : "");
                dateName1.setText(formatDayName(readFormat.format(Objects.requireNonNull(date1)), "yyyy-MM-dd"));
                dateName2.setText(formatDayName(readFormat.format(Objects.requireNonNull(date2)), "yyyy-MM-dd"));
                dateName3.setText(formatDayName(readFormat.format(Objects.requireNonNull(date3)), "yyyy-MM-dd"));
                dateName4.setText(formatDayName(readFormat.format(Objects.requireNonNull(date4)), "yyyy-MM-dd"));
                dateName5.setText(formatDayName(readFormat.format(Objects.requireNonNull(date5)), "yyyy-MM-dd"));

                //Hide card 6, 7
                dateCard6.setVisibility(View.GONE);
                dateCard7.setVisibility(View.GONE);
            }
            else if (schedule.length() == 6) {
                date1 = readFormat.parse(schedule.getJSONObject(0).getString("tanggal"));
                date2 = readFormat.parse(schedule.getJSONObject(1).getString("tanggal"));
                date3 = readFormat.parse(schedule.getJSONObject(2).getString("tanggal"));
                date4 = readFormat.parse(schedule.getJSONObject(3).getString("tanggal"));
                date5 = readFormat.parse(schedule.getJSONObject(4).getString("tanggal"));
                date6 = readFormat.parse(schedule.getJSONObject(5).getString("tanggal"));

                dateNumber1.setText(date1 != null ? writeFormat.format(date1) : "");
                dateNumber2.setText(date2 != null ? writeFormat.format(date2) : "");
                dateNumber3.setText(date3 != null ? writeFormat.format(date3) : "");
                dateNumber4.setText(date4 != null ? writeFormat.format(date4) : "");
                dateNumber5.setText(date5 != null ? writeFormat.format(date5) : "");
                dateNumber6.setText(date6 != null ? writeFormat.format(date6) : "");
                dateName1.setText(formatDayName(readFormat.format(Objects.requireNonNull(date1)), "yyyy-MM-dd"));
                dateName2.setText(formatDayName(readFormat.format(Objects.requireNonNull(date2)), "yyyy-MM-dd"));
                dateName3.setText(formatDayName(readFormat.format(Objects.requireNonNull(date3)), "yyyy-MM-dd"));
                dateName4.setText(formatDayName(readFormat.format(Objects.requireNonNull(date4)), "yyyy-MM-dd"));
                dateName5.setText(formatDayName(readFormat.format(Objects.requireNonNull(date5)), "yyyy-MM-dd"));
                dateName6.setText(formatDayName(readFormat.format(Objects.requireNonNull(date6)), "yyyy-MM-dd"));

                //Hide card 7
                dateCard7.setVisibility(View.GONE);
            }
            else if (schedule.length() == 7) {
                date1 = readFormat.parse(schedule.getJSONObject(0).getString("tanggal"));
                date2 = readFormat.parse(schedule.getJSONObject(1).getString("tanggal"));
                date3 = readFormat.parse(schedule.getJSONObject(2).getString("tanggal"));
                date4 = readFormat.parse(schedule.getJSONObject(3).getString("tanggal"));
                date5 = readFormat.parse(schedule.getJSONObject(4).getString("tanggal"));
                date6 = readFormat.parse(schedule.getJSONObject(5).getString("tanggal"));
                date7 = readFormat.parse(schedule.getJSONObject(6).getString("tanggal"));

                dateNumber1.setText(date1 != null ? writeFormat.format(date1) : "");
                dateNumber2.setText(date2 != null ? writeFormat.format(date2) : "");
                dateNumber3.setText(date3 != null ? writeFormat.format(date3) : "");
                dateNumber4.setText(date4 != null ? writeFormat.format(date4) : "");
                dateNumber5.setText(date5 != null ? writeFormat.format(date5) : "");
                dateNumber6.setText(date6 != null ? writeFormat.format(date6) : "");
                dateNumber7.setText(date7 != null ? writeFormat.format(date7) : "");
                dateName1.setText(formatDayName(readFormat.format(Objects.requireNonNull(date1)), "yyyy-MM-dd"));
                dateName2.setText(formatDayName(readFormat.format(Objects.requireNonNull(date2)), "yyyy-MM-dd"));
                dateName3.setText(formatDayName(readFormat.format(Objects.requireNonNull(date3)), "yyyy-MM-dd"));
                dateName4.setText(formatDayName(readFormat.format(Objects.requireNonNull(date4)), "yyyy-MM-dd"));
                dateName5.setText(formatDayName(readFormat.format(Objects.requireNonNull(date5)), "yyyy-MM-dd"));
                dateName6.setText(formatDayName(readFormat.format(Objects.requireNonNull(date6)), "yyyy-MM-dd"));
                dateName7.setText(formatDayName(readFormat.format(Objects.requireNonNull(date7)), "yyyy-MM-dd"));
            }

            //Style current date and initialize selected date
            if (date1 != null) {
                if (currentDate.equals(writeFormat.format(date1))) {
                    styleSelectedCard(dateCard1, dateName1, dateNumber1);
                    showTimesForDay(0);
                    // Only a match on the first card also highlights the current time, since that
                    // comparison is made against entry 0 alone.
                    highlightCurrentPrayer();
                }
                else if (date2 != null && currentDate.equals(writeFormat.format(date2))) {
                    styleSelectedCard(dateCard2, dateName2, dateNumber2);
                    showTimesForDay(1);
                }
                else if (date3 != null && currentDate.equals(writeFormat.format(date3))) {
                    styleSelectedCard(dateCard3, dateName3, dateNumber3);
                    showTimesForDay(2);
                }
                else if (date4 != null && currentDate.equals(writeFormat.format(date4))) {
                    styleSelectedCard(dateCard4, dateName4, dateNumber4);
                    showTimesForDay(3);
                }
                else if (date5 != null && currentDate.equals(writeFormat.format(date5))) {
                    styleSelectedCard(dateCard5, dateName5, dateNumber5);
                    showTimesForDay(4);
                }
                else if (date6 != null && currentDate.equals(writeFormat.format(date6))) {
                    styleSelectedCard(dateCard6, dateName6, dateNumber6);
                    showTimesForDay(5);
                }
                else if (date7 != null && currentDate.equals(writeFormat.format(date7))) {
                    styleSelectedCard(dateCard7, dateName7, dateNumber7);
                    showTimesForDay(6);
                }
            }
        } catch (ParseException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each card gets its own handler. Calling this again after a later response replaces the
     * listeners rather than adding more, because a view holds one click listener.
     */
    private void setupClickListeners() {
        dateCard1.setOnClickListener(this::onDate1Click);
        dateCard2.setOnClickListener(this::onDate2Click);
        dateCard3.setOnClickListener(this::onDate3Click);
        dateCard4.setOnClickListener(this::onDate4Click);
        dateCard5.setOnClickListener(this::onDate5Click);
        dateCard6.setOnClickListener(this::onDate6Click);
        dateCard7.setOnClickListener(this::onDate7Click);
    }

    /**
     * Copies the seven times of schedule entry day into rows 1 to 7 in key order. An index the
     * array does not have, or a missing key, throws JSONException, which is only printed; rows
     * before the failing key get new text and the rest keep their old text.
     */
    private void showTimesForDay(int day) {
        try {
            displayTime1.setText(schedule.getJSONObject(day).getString("imsyak"));
            displayTime2.setText(schedule.getJSONObject(day).getString("shubuh"));
            displayTime3.setText(schedule.getJSONObject(day).getString("terbit"));
            displayTime4.setText(schedule.getJSONObject(day).getString("dzuhur"));
            displayTime5.setText(schedule.getJSONObject(day).getString("ashr"));
            displayTime6.setText(schedule.getJSONObject(day).getString("magrib"));
            displayTime7.setText(schedule.getJSONObject(day).getString("isya"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights the first time of schedule entry 0 that the clock has not yet reached, whichever
     * card is selected, and marks the earlier rows inactive. Example: imsyak 04:20, shubuh 04:30,
     * terbit 05:45, dzuhur 11:50, ashr 15:10, magrib 17:50, isya 19:00, and the clock at 12:30.
     * 12:30 is not before the first four times but is before 15:10, so row 5 turns active and rows
     * 1-4 inactive.
     */
    private void highlightCurrentPrayer() {
        DateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // The current time is formatted to HH:mm and parsed back with the same pattern, so seconds
        // drop and both sides land on the same base day, making every comparison a time-of-day
        // comparison.
        String currentTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());

        Date imsakTime = null, shubuhTime = null, terbitTime = null, dzuhurTime = null, ashrTime = null, magribTime = null, isyaTime = null, now = null;

        try {
            imsakTime = format.parse(schedule.getJSONObject(0).getString("imsyak"));
            shubuhTime = format.parse(schedule.getJSONObject(0).getString("shubuh"));
            terbitTime = format.parse(schedule.getJSONObject(0).getString("terbit"));
            dzuhurTime = format.parse(schedule.getJSONObject(0).getString("dzuhur"));
            ashrTime = format.parse(schedule.getJSONObject(0).getString("ashr"));
            magribTime = format.parse(schedule.getJSONObject(0).getString("magrib"));
            isyaTime = format.parse(schedule.getJSONObject(0).getString("isya"));
            now = format.parse(currentTime);

            // Before the first time, for example 03:00 against 04:20, only row 1 is restyled; the
            // other rows keep their current look.
            if (Objects.requireNonNull(now).before(imsakTime)) {
                styleActiveTime(timeContainer1, displayTime1, displayName1, displayIcon1, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.imsak_selected));
            }
            else if ((now.before(shubuhTime)) || (now.equals(imsakTime) && (now.after(imsakTime)))) {
                styleInactiveTime(timeContainer1, displayTime1, displayName1, displayIcon1, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.imsak_unselected));
                styleActiveTime(timeContainer2, displayTime2, displayName2, displayIcon2, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.fajr_selected));
            }
            else if ((now.before(terbitTime)) || (now.equals(shubuhTime) && (now.after(shubuhTime)))) {
                styleInactiveTime(timeContainer1, displayTime1, displayName1, displayIcon1, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.imsak_unselected));
                styleInactiveTime(timeContainer2, displayTime2, displayName2, displayIcon2, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.fajr_unselected));
                styleActiveTime(timeContainer3, displayTime3, displayName3, displayIcon3, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.sunrise_selected));
            }
            else if ((now.before(dzuhurTime)) || (now.equals(terbitTime) && (now.after(terbitTime)))) {
                styleInactiveTime(timeContainer1, displayTime1, displayName1, displayIcon1, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.imsak_unselected));
                styleInactiveTime(timeContainer2, displayTime2, displayName2, displayIcon2, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.fajr_unselected));
                styleInactiveTime(timeContainer3, displayTime3, displayName3, displayIcon3, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.sunrise_unselected));
                styleActiveTime(timeContainer4, displayTime4, displayName4, displayIcon4, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.dhuhr_selected));
            }
            else if ((now.before(ashrTime)) || (now.equals(dzuhurTime) && (now.after(dzuhurTime)))) {
                styleInactiveTime(timeContainer1, displayTime1, displayName1, displayIcon1, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.imsak_unselected));
                styleInactiveTime(timeContainer2, displayTime2, displayName2, displayIcon2, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.fajr_unselected));
                styleInactiveTime(timeContainer3, displayTime3, displayName3, displayIcon3, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.sunrise_unselected));
                styleInactiveTime(timeContainer4, displayTime4, displayName4, displayIcon4, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.dhuhr_unselected));
                styleActiveTime(timeContainer5, displayTime5, displayName5, displayIcon5, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.asr_selected));
            }
            else if ((now.before(magribTime)) || (now.equals(ashrTime) && (now.after(ashrTime)))) {
                styleInactiveTime(timeContainer1, displayTime1, displayName1, displayIcon1, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.imsak_unselected));
                styleInactiveTime(timeContainer2, displayTime2, displayName2, displayIcon2, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.fajr_unselected));
                styleInactiveTime(timeContainer3, displayTime3, displayName3, displayIcon3, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.sunrise_unselected));
                styleInactiveTime(timeContainer4, displayTime4, displayName4, displayIcon4, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.dhuhr_unselected));
                styleInactiveTime(timeContainer5, displayTime5, displayName5, displayIcon5, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.asr_unselected));
                styleActiveTime(timeContainer6, displayTime6, displayName6, displayIcon6, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.maghrib_selected));
            }
            else if ((now.before(isyaTime)) || (now.equals(magribTime) && (now.after(magribTime)))) {
                styleInactiveTime(timeContainer1, displayTime1, displayName1, displayIcon1, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.imsak_unselected));
                styleInactiveTime(timeContainer2, displayTime2, displayName2, displayIcon2, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.fajr_unselected));
                styleInactiveTime(timeContainer3, displayTime3, displayName3, displayIcon3, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.sunrise_unselected));
                styleInactiveTime(timeContainer4, displayTime4, displayName4, displayIcon4, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.dhuhr_unselected));
                styleInactiveTime(timeContainer5, displayTime5, displayName5, displayIcon5, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.asr_unselected));
                styleInactiveTime(timeContainer6, displayTime6, displayName6, displayIcon6, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.maghrib_unselected));
                styleActiveTime(timeContainer7, displayTime7, displayName7, displayIcon7, ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.isya_selected));
            }
            else {
                resetTimeHighlights();
            }
        } catch (ParseException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Active look for one time row: a blue rounded background and white text in both themes. The
     * dateNumber and dateName parameters receive the row's time and label views, and the icon
     * becomes the selected drawable the caller passes.
     */
    private void styleActiveTime(LinearLayout container, TextView dateNumber, TextView dateName, ImageView icon, Drawable vector) {
        container.setBackground(ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.background_blue_radius_15dp));
        dateNumber.setTextColor(ContextCompat.getColor(getApplicationContext(), com.daltetec.sestyc.R.color.color_white));
        dateName.setTextColor(ContextCompat.getColor(getApplicationContext(), com.daltetec.sestyc.R.color.color_white));
        icon.setImageDrawable(vector);
    }

    /**
     * The inactive look depends on the dark-mode flag read at this moment: a harder gray border
     * with white text in dark mode, and a softer gray border with black text otherwise. The icon
     * is replaced with the drawable passed in either way.
     */
    private void styleInactiveTime(LinearLayout container, TextView dateNumber, TextView dateName, ImageView icon, Drawable vector) {
        if (darkModeHelper.isDarkMode()) {
            container.setBackground(ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.background_transparent_border_hard_gray_radius_15dp));
            dateNumber.setTextColor(ContextCompat.getColor(getApplicationContext(), com.daltetec.sestyc.R.color.color_white));
            dateName.setTextColor(ContextCompat.getColor(getApplicationContext(), com.daltetec.sestyc.R.color.color_white));
        } else {
            container.setBackground(ContextCompat.getDrawable(getApplicationContext(), com.daltetec.sestyc.R.drawable.background_transparent_border_soft_gray_radius_15dp));
            dateNumber.setTextColor(ContextCompat.getColor(getApplicationContext(), com.daltetec.sestyc.R.color.colorBlack));
            dateName.setTextColor(ContextCompat.getColor(getApplicationContext(), com.daltetec.sestyc.R.color.colorBlack));
        }
        icon.setImageDrawable(vector);
    }

    /**
     * Sends the location, lowercased with the default locale, as the "city" parameter. The cards
     * and rows only change once the response handler runs populateDates and setupClickListeners.
     */
    private void init() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/religion/muslim/sholat_schedule_init.php")
                .addParam("city", city.toLowerCase(Locale.getDefault()))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    // Receives the response body as a string; the Context argument is not used
                    // here.
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            // A body that is not a JSON object, or that lacks "schedule" or
                            // "result", throws here and is only printed, so the screen stays as it
                            // was.
                            JSONObject responseObject = new JSONObject(response);
                            // schedule is replaced before result is checked, so a response with a
                            // result other than "1" still changes what later card taps read.
                            schedule = responseObject.getJSONArray("schedule");

                            String resultState = responseObject.getString("result");

                            if (resultState.equals("1")) {
                                populateDates();
                                setupClickListeners();
                            }
                        }catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are ignored: no message is shown and the screen keeps its previous
                    // content.
                    @Override
                    public void onError(Context context, VolleyError error) {
                    }
                }).send();
    }

    /**
     * Reads the stored location on each call. An empty value ends the activity; otherwise the
     * location is shown and a new request is sent. finish() does not stop the caller, so the rest
     * of onCreate still runs after it.
     */
    private void loadCity() {
        if (!ReligionMuslimActivity.getReligionLocation(getApplicationContext()).isEmpty()) {
            city = ReligionMuslimActivity.getReligionLocation(getApplicationContext());
            // Set before init, so the name shows while the request is pending.
            cityName.setText(city);
            init();
        }
        else {
            finish();
        }
    }

    /**
     * Parses date with the given pattern and returns its abbreviated weekday in the default
     * locale; a "yyyy-MM-dd" input gives, for example, "Mon" in an English locale. The parser is
     * built without a locale, which the lint suppression allows.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDayName(String date, String format) {
        Date loginDate = null;
        try {
            loginDate = new SimpleDateFormat(format).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(loginDate);
    }

    /**
     * Must run after setContentView and before loadCity, because loadCity writes cityName and the
     * response handler styles these views; card n, row n and their parts share the number n.
     */
    private void bindViews() {
        dateCard1 = findViewById(com.daltetec.sestyc.R.id.date1Container);
        dateCard2 = findViewById(com.daltetec.sestyc.R.id.date2Container);
        dateCard3 = findViewById(com.daltetec.sestyc.R.id.date3Container);
        dateCard4 = findViewById(com.daltetec.sestyc.R.id.date4Container);
        dateCard5 = findViewById(com.daltetec.sestyc.R.id.date5Container);
        dateCard6 = findViewById(com.daltetec.sestyc.R.id.date6Container);
        dateCard7 = findViewById(com.daltetec.sestyc.R.id.date7Container);
        timeContainer1 = findViewById(com.daltetec.sestyc.R.id.timeContainer1);
        timeContainer2 = findViewById(com.daltetec.sestyc.R.id.timeContainer2);
        timeContainer3 = findViewById(com.daltetec.sestyc.R.id.timeContainer3);
        timeContainer4 = findViewById(com.daltetec.sestyc.R.id.timeContainer4);
        timeContainer5 = findViewById(com.daltetec.sestyc.R.id.timeContainer5);
        timeContainer6 = findViewById(com.daltetec.sestyc.R.id.timeContainer6);
        timeContainer7 = findViewById(com.daltetec.sestyc.R.id.timeContainer7);
        dateNumber1 = findViewById(com.daltetec.sestyc.R.id.date1Number);
        dateNumber2 = findViewById(com.daltetec.sestyc.R.id.date2Number);
        dateNumber3 = findViewById(com.daltetec.sestyc.R.id.date3Number);
        dateNumber4 = findViewById(com.daltetec.sestyc.R.id.date4Number);
        dateNumber5 = findViewById(com.daltetec.sestyc.R.id.date5Number);
        dateNumber6 = findViewById(com.daltetec.sestyc.R.id.date6Number);
        dateNumber7 = findViewById(com.daltetec.sestyc.R.id.date7Number);
        dateName1 = findViewById(com.daltetec.sestyc.R.id.date1Name);
        dateName2 = findViewById(com.daltetec.sestyc.R.id.date2Name);
        dateName3 = findViewById(com.daltetec.sestyc.R.id.date3Name);
        dateName4 = findViewById(com.daltetec.sestyc.R.id.date4Name);
        dateName5 = findViewById(com.daltetec.sestyc.R.id.date5Name);
        dateName6 = findViewById(com.daltetec.sestyc.R.id.date6Name);
        dateName7 = findViewById(com.daltetec.sestyc.R.id.date7Name);
        displayIcon1 = findViewById(com.daltetec.sestyc.R.id.displayIcon1);
        displayIcon2 = findViewById(com.daltetec.sestyc.R.id.displayIcon2);
        displayIcon3 = findViewById(com.daltetec.sestyc.R.id.displayIcon3);
        displayIcon4 = findViewById(com.daltetec.sestyc.R.id.displayIcon4);
        displayIcon5 = findViewById(com.daltetec.sestyc.R.id.displayIcon5);
        displayIcon6 = findViewById(com.daltetec.sestyc.R.id.displayIcon6);
        displayIcon7 = findViewById(com.daltetec.sestyc.R.id.displayIcon7);
        displayTime1 = findViewById(com.daltetec.sestyc.R.id.displayTime1);
        displayTime2 = findViewById(com.daltetec.sestyc.R.id.displayTime2);
        displayTime3 = findViewById(com.daltetec.sestyc.R.id.displayTime3);
        displayTime4 = findViewById(com.daltetec.sestyc.R.id.displayTime4);
        displayTime5 = findViewById(com.daltetec.sestyc.R.id.displayTime5);
        displayTime6 = findViewById(com.daltetec.sestyc.R.id.displayTime6);
        displayTime7 = findViewById(com.daltetec.sestyc.R.id.displayTime7);
        displayName1 = findViewById(com.daltetec.sestyc.R.id.displayName1);
        displayName2 = findViewById(com.daltetec.sestyc.R.id.displayName2);
        displayName3 = findViewById(com.daltetec.sestyc.R.id.displayName3);
        displayName4 = findViewById(com.daltetec.sestyc.R.id.displayName4);
        displayName5 = findViewById(com.daltetec.sestyc.R.id.displayName5);
        displayName6 = findViewById(com.daltetec.sestyc.R.id.displayName6);
        displayName7 = findViewById(com.daltetec.sestyc.R.id.displayName7);
        actionBarBack = findViewById(com.daltetec.sestyc.R.id.actionBarBack);
        searchLocation = findViewById(com.daltetec.sestyc.R.id.searchLocation);
        displayCurrentDate = findViewById(com.daltetec.sestyc.R.id.displayCurrentDate);
        displayCurrentDateHijri = findViewById(com.daltetec.sestyc.R.id.displayCurrentDateHijri);
        cityName = findViewById(com.daltetec.sestyc.R.id.cityName);
    }

    /**
     * Gives the on-screen back arrow the same handling as the system back action.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Order matters here: the theme and layout come first, darkModeHelper must exist before any
     * styling, and views are bound before loadCity. Because onResume also calls loadCity, a fresh
     * start sends the request twice, once from each method.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.applyTheme(this);
        setContentView(com.daltetec.sestyc.R.layout.activity_muslim_salat);

        //Theme
        darkModeHelper = new UserPrefs(this.getApplicationContext());

        bindViews();

        //loadCity
        loadCity();

        //Set date to current date, both gregorian and hijri
        String currentDate = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault()).format(new Date());
        // The Gregorian header uses the default locale's full weekday and month names.
        displayCurrentDate.setText(currentDate);

        //Date is hijri is only available on android oreo and higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The pattern has no locale set, so month names come from the default locale;
            // HijrahDate.from converts today's ISO date.
            String hijriDate = DateTimeFormatter.ofPattern("dd MMMM, yyyy")
                    .format(HijrahDate.from(LocalDate.now()));
            // HijrahEra.of(1) is the only Hijrah era, AH, and its text is appended after the date
            // with a space.
            displayCurrentDateHijri.setText(hijriDate + " " + HijrahEra.of(1));
        } else {
            // Below that API level the Hijri line is removed from the layout instead of left
            // blank.
            displayCurrentDateHijri.setVisibility(View.GONE);
        }

        //Action Bar
        actionBarBack.setOnClickListener(this::onBackClick);
        searchLocation.setOnClickListener(this::openSearchLocation);
    }

    @Override
    protected void onResume() {
        // Each resume sends a fresh request, so leaving and returning refetches the schedule even
        // when the location did not change.
        loadCity();
        super.onResume();
    }
}
