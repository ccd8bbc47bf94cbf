/*
 * Provides one static method, getBubbleHint1, which returns false whether or not isPremium is
 * true.
 */
package com.jalmeto.cadrage.viewfinder.util.Increaser;

public class DoubleChecker {

    /* DUMMYCLASS*/

    public static boolean getBubbleHint1(boolean isPremium)
    {
        if (!isPremium)
        {
            return false;
        }
        else {
            return false;
        }
    }
}
