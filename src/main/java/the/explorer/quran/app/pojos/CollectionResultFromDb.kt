/*
 * Pairs a Collection with the number of verses counted for it.
 */
package the.explorer.quran.app.pojos

import the.explorer.quran.app.db.entities.Collection

data class CollectionResultFromDb(
  val collection: Collection,
  val verseCount: Int
)
