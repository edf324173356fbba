/*
 * Stores the reciter list and can prune it down to a known set of IDs.
 */
package the.explorer.quran.app.db.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import the.explorer.quran.app.db.DbMetadata
import the.explorer.quran.app.db.entities.Reciter

@Dao
interface ReciterDao {

    @Query("SELECT * FROM ${DbMetadata.Reciter.TABLE} WHERE ${DbMetadata.Reciter.ID}=:id")
    fun loadReciterById(id: Int): Reciter

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(reciter: Reciter)

    @Query("SELECT * FROM ${DbMetadata.Reciter.TABLE}")
    fun loadAllReciters(): List<Reciter>

    /**
     * The query has no ORDER BY, so SQLite decides which row comes back.
     */
    @Query("SELECT * FROM ${DbMetadata.Reciter.TABLE} LIMIT 1")
    fun loadAllRecitersLimitTo1(): Reciter

    /**
     * Room expands the list into one placeholder per ID, so [1, 4] keeps only reciters 1 and 4. An
     * empty list produces NOT IN (), which SQLite treats as true for every row, so all reciters
     * are removed.
     */
    @Query("DELETE FROM ${DbMetadata.Reciter.TABLE} WHERE ${DbMetadata.Reciter.ID} NOT IN (:reciterIds)")
    fun deleteAllRecitersHavingIdOtherThanGivenIds(reciterIds: List<Int>)

    @Delete
    fun delete(reciter: Reciter)
}
