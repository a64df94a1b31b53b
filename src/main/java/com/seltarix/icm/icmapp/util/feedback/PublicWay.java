/*
 * Global static values shared app-wide: a number set to 4 and a list of activities.
 */
package com.seltarix.icm.icmapp.util.feedback;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
    public static int num = 4;
    public static List<Activity> activityList = new ArrayList<Activity>();
}
