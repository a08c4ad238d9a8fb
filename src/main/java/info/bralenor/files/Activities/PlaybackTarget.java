/*
 * Where media plays; the route callback switches between LOCAL and CHROMECAST.
 */
package info.bralenor.files.Activities;

enum PlaybackTarget {
    NONE,
    LOCAL,
    AIRPLAY,
    CHROMECAST;
}
