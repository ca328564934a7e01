/*
 * Holds static state shared across the join screens: a count kept for the life of the process, and
 * a helper that clears a course's picked flag.
 */
package com.valmerix.adapter;

import com.valmerix.datamodels.Course;

/**
 * The number of courses picked on the join screens, and the un-picking of a listed course.
 */
public class EnrollmentTracker {

    private static int count;

    public static void setCount(int newCount) {
        count = newCount;
    }

    /** Un-picks a listed course, so its list shows it unpicked again. */
    public static void removeCourse(Course course) {
        course.setFlag(false);
    }
}
