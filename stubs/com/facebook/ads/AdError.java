/*
 * Stand-in for the Facebook Audience Network's AdError: the no-fill error every load gets here.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
