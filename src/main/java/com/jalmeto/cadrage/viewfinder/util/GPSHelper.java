/*
 * Converts decimal degrees to a "d/1,m/1,s/1000" rational string.
 */
package com.jalmeto.cadrage.viewfinder.util;

public class GPSHelper
{

    public static String decimalToDMS(double input)
    {
        // The sign is dropped, e.g. -10.25 gives "10/1,15/1,0/1000", so the hemisphere is tracked
        // elsewhere.
        if (input > 0 == false)
            input = -input;

        String minutes;
        String seconds;
        String degrees;

        degrees = Integer.toString((int) input) + "/1,";
        double b = (input % 1) * 60;

        minutes = Integer.toString((int) b) + "/1,";
        double y = (b % 1) * 60000;

        seconds = Integer.toString((int) y) + "/1000";

        return degrees + minutes + seconds;
    }
}
