/*
 * Empty marker interface that declares no members for implementers to fulfil.
 */
package the.explorer.quran.app.interfaces

interface TranslationDataHolder
