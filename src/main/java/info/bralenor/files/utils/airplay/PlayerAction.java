/*
 * Lists the commands a CommandTask can send; AirPlayClient keeps the latest one to interpret
 * replies.
 */
package info.bralenor.files.utils.airplay;

enum PlayerAction {
    NONE,
    PLAY,
    PROGRESS,
    PAUSE,
    RESUME,
    SEEK,
    STOP
}
