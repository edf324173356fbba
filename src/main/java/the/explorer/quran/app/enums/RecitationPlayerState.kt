/*
 * Player states, separating plain downloads from downloads made for playing.
 */
package the.explorer.quran.app.enums

enum class RecitationPlayerState {
    STOPPED, PLAYING, PAUSED, DOWNLOADING, DOWNLOADING_FOR_PLAYING
}
