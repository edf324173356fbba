/*
 * Stores and loads Part rows, whose columns include a starting and an ending verse ID. insert
 * replaces any conflicting row, and loadPartById fetches one row by its ID.
 */
package the.explorer.quran.app.db.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import the.explorer.quran.app.db.DbMetadata
import the.explorer.quran.app.db.entities.Part

@Dao
interface PartDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(part: Part)

    @Query("SELECT * FROM ${DbMetadata.Part.TABLE} WHERE ${DbMetadata.Part.ID}=:partId")
    fun loadPartById(partId: Int): Part

    @Query("SELECT * FROM ${DbMetadata.Part.TABLE}")
    fun loadAllParts(): List<Part>
}
