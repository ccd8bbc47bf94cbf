/*
 * Callback interface whose single method, createApp, manage invokes on the supplied
 * implementation.
 */
package com.jalmeto.cadrage.viewfinder.util.Increaser;

public interface ActivationCadrageDelegate {
    void createApp();
}
