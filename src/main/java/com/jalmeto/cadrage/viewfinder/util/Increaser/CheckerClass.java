/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalmeto.cadrage.viewfinder.util.Increaser;

public class CheckerClass {

    /* DUMMYKLASSE */

}
