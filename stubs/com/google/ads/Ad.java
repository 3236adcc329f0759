/*
 * Stand-in for the old AdMob SDK, which no registry serves: no ad network, so no ad arrives.
 */
package com.google.ads;

public interface Ad {
}
