package com.valmerix.constants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The app's date formats: the server's dates, and the day key of the local streak rows and of
 * the "streak_date" preference.
 */
public class DateFormats {

    /** Dates sent to and read from the server, e.g. 2024-03-05. */
    public static final DateFormat API_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /** The day key of a streak row and of "streak_date", e.g. 05_03_2024. */
    public static final DateFormat dayFormat = new SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH);

    /** Another name of dayFormat. */
    public static final DateFormat dateFormat = dayFormat;
}
