/*
 * Three categories: downloaded, ready to download, or both together.
 */
package the.explorer.quran.app.enums

enum class TranslationType {
    DOWNLOADED,
    READY_TO_DOWNLOAD,
    BOTH
}
