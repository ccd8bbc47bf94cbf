/*
 * Formats focal lengths as compact "mm" strings, dropping a trailing "*" and a ".0". For example,
 * "35.0mm*" becomes "35mm" and "50.0" becomes "50mm".
 */
package com.jalmeto.cadrage.viewfinder.util;

public class FocalLengthStringBuilder
{

    public static String getFocalLengthStringFromString(String temp)
    {
        if (temp.endsWith("*"))
            temp = temp.substring(0, temp.length() - 1);

        if(temp.endsWith(".0mm"))
            temp = temp.substring(0, temp.length() - 4) + "mm";

        if(temp.endsWith("mm"))
            temp = temp.substring(0, temp.length() - 2) + "mm";

        if (temp.endsWith(".0"))
            temp = temp.substring(0, temp.length() - 2) + "mm";

        return temp;
    }

    public static String getFocalLengthStringWithValue(float focalLength)
    {
        // The format follows the default locale, so a comma decimal separator is turned into a
        // dot. For example, 24.0f gives "24mm" and 24.5f gives "24.5mm".
        String temp = String.format("%.1f", focalLength).replaceAll(",", ".");
        if (temp.endsWith(".0"))
            temp = temp.substring(0, temp.length() - 2);

        temp += "mm";
        return temp;
    }

    /**
     * Same as above but without the "mm" suffix.
     */
    public static String getFocalLengthStringWithValueForCaption(float focalLength)
    {
        String temp = String.format("%.1f", focalLength).replaceAll(",", ".");
        if (temp.endsWith(".0"))
            temp = temp.substring(0, temp.length() - 2);
        return temp;
    }
}
