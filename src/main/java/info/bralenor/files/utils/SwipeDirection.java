/*
 * Swipe outcomes that SwipeDetector assigns; None means no movement beyond its threshold.
 */
package info.bralenor.files.utils;

public enum SwipeDirection {
    LR, RL, TB, BT, None
}
