/*
 * Selects whether an overlay list shows chapters or parts.
 */
package the.explorer.quran.app.enums

enum class OverlayListType {
    CHAPTER, PART
}
