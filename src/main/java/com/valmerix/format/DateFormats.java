package com.valmerix.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The app's date formats. dateFormat is the day key of the daily streak ("streak_date" in
 * pref_streak_cache), the same "dd_MM_yyyy" that the streak screen parses.
 */
public final class DateFormats {

    public static final DateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH);

    /** Another name of dateFormat (the streak day key), as the home screen reads it. */
    public static final DateFormat dayFormat = dateFormat;

    private DateFormats() {
    }
}
