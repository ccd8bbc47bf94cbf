/*
 * Callback interface with two methods, each receiving an integer response code.
 */
package com.jalmeto.cadrage.viewfinder.util.Increaser;

public interface CheckerDelegate {
    void CheckerFeedback(int responseCode);
    void CheckerResponse(int responseCode);
}
