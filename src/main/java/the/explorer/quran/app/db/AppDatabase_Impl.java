/*
 * Defines and maintains the on-device SQLite schema behind AppDatabase and hands out one lazily
 * built DAO per table group. createOpenHelper wires a RoomOpenHelper delegate that creates all
 * eleven tables with their indices and foreign keys, drops them on destructive migration, enables
 * foreign keys on every open, and checks each table against an expected description before use.
 * createInvalidationTracker names the same eleven tables so that observers are told when they
 * change. clearAllTables empties every table in one transaction with foreign key checks deferred
 * or switched off, then checkpoints and compacts the file. Each DAO getter builds its
 * implementation at most once, using double-checked locking on this instance.
 */
package the.explorer.quran.app.db;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import the.explorer.quran.app.db.daos.ChapterDao;
import the.explorer.quran.app.db.daos.ChapterDao_Impl;
import the.explorer.quran.app.db.daos.CollectionDao;
import the.explorer.quran.app.db.daos.CollectionDao_Impl;
import the.explorer.quran.app.db.daos.CollectionVerseRelationDao;
import the.explorer.quran.app.db.daos.CollectionVerseRelationDao_Impl;
import the.explorer.quran.app.db.daos.GrammarWordDao;
import the.explorer.quran.app.db.daos.GrammarWordDao_Impl;
import the.explorer.quran.app.db.daos.PartDao;
import the.explorer.quran.app.db.daos.PartDao_Impl;
import the.explorer.quran.app.db.daos.QuranMorphologyDao;
import the.explorer.quran.app.db.daos.QuranMorphologyDao_Impl;
import the.explorer.quran.app.db.daos.ReciterDao;
import the.explorer.quran.app.db.daos.ReciterDao_Impl;
import the.explorer.quran.app.db.daos.TranslationDao;
import the.explorer.quran.app.db.daos.TranslationDao_Impl;
import the.explorer.quran.app.db.daos.TranslationDataDao;
import the.explorer.quran.app.db.daos.TranslationDataDao_Impl;
import the.explorer.quran.app.db.daos.VerseDao;
import the.explorer.quran.app.db.daos.VerseDao_Impl;
import the.explorer.quran.app.db.daos.WordByWordTranslationDao;
import the.explorer.quran.app.db.daos.WordByWordTranslationDao_Impl;

/**
 * Concrete database whose table set, schema version and identity hash are fixed in
 * createOpenHelper; every DAO it returns is built with this instance, so all of them share its
 * open helper and invalidation tracker.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is set once inside a synchronized block; volatile makes a fully
   * built DAO visible to threads that read the field without taking the lock.
   */
  private volatile QuranMorphologyDao _quranMorphologyDao;

  private volatile GrammarWordDao _grammarWordDao;

  private volatile ChapterDao _chapterDao;

  private volatile VerseDao _verseDao;

  private volatile WordByWordTranslationDao _wordByWordTranslationDao;

  private volatile TranslationDao _translationDao;

  private volatile TranslationDataDao _translationDataDao;

  private volatile CollectionDao _collectionDao;

  private volatile CollectionVerseRelationDao _collectionVerseRelationDao;

  private volatile ReciterDao _reciterDao;

  private volatile PartDao _partDao;

  /**
   * Builds the helper that opens the database file and passes the callback below to it, so table
   * creation, migration and validation run when a connection is first opened rather than when this
   * method returns.
   */
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration configuration) {
    // Schema version 3 is handed to the delegate. The first string after the delegate must equal
    // the hash that createAllTables writes into room_master_table; RoomOpenHelper compares the
    // stored hash with these values on open to detect a schema that differs from this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Runs only on a fresh database. Every statement uses IF NOT EXISTS, so running it again
      // over tables that already exist leaves them and their rows in place.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase _db) {
        // The primary key spans four columns, so one row exists per (chapter_no, verse_no,
        // word_no, token_no); inserting a second row with the same four values violates the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QuranMorphology` (`chapter_no` INTEGER NOT NULL, `verse_no` INTEGER NOT NULL, `word_no` INTEGER NOT NULL, `token_no` INTEGER NOT NULL, `form` TEXT NOT NULL, `tag` TEXT NOT NULL, `features` TEXT NOT NULL, PRIMARY KEY(`chapter_no`, `verse_no`, `word_no`, `token_no`))");
        // Each of these indices covers a single column, so a query filtering on verse_no alone can
        // use one without the leading chapter_no of the composite key.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_QuranMorphology_chapter_no` ON `QuranMorphology` (`chapter_no`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_QuranMorphology_verse_no` ON `QuranMorphology` (`verse_no`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_QuranMorphology_word_no` ON `QuranMorphology` (`word_no`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_QuranMorphology_token_no` ON `QuranMorphology` (`token_no`)");
        // One row per (chapter_no, verse_no, word_no); unlike QuranMorphology there is no token
        // level in the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GrammarWord` (`chapter_no` INTEGER NOT NULL, `verse_no` INTEGER NOT NULL, `word_no` INTEGER NOT NULL, `arabic_grammar` TEXT NOT NULL, `english_grammar` TEXT NOT NULL, `english_meaning` TEXT NOT NULL, PRIMARY KEY(`chapter_no`, `verse_no`, `word_no`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_GrammarWord_chapter_no` ON `GrammarWord` (`chapter_no`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_GrammarWord_verse_no` ON `GrammarWord` (`verse_no`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_GrammarWord_word_no` ON `GrammarWord` (`word_no`)");
        // The primary key is chapter_no, not chapterID, so Verse's foreign key below refers to
        // chapter_no; chapterID is only indexed and is not required to be unique.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Chapter` (`chapterID` INTEGER NOT NULL, `chapter_no` INTEGER NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `has_bismillah` INTEGER NOT NULL, `alpha_arabic_name` TEXT NOT NULL, `english_name` TEXT NOT NULL, `revelation_order` INTEGER NOT NULL, `total_passages` INTEGER NOT NULL, `total_verses` INTEGER NOT NULL, `part_no` INTEGER NOT NULL, PRIMARY KEY(`chapter_no`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Chapter_chapterID` ON `Chapter` (`chapterID`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Chapter_chapter_no` ON `Chapter` (`chapter_no`)");
        // Deleting a Chapter row also deletes its Verse rows once foreign keys are on, and those
        // deletes in turn cascade into TranslationData and Part through their own keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Verse` (`verseID` INTEGER NOT NULL, `chapter_no` INTEGER NOT NULL, `verse_no` INTEGER NOT NULL, `text` TEXT NOT NULL, `text_uthmani` TEXT NOT NULL, `text_indopak` TEXT NOT NULL, `text_clean` TEXT NOT NULL, `passage_no` INTEGER NOT NULL, `has_prostration` INTEGER NOT NULL, `note` TEXT NOT NULL, `is_synced` INTEGER NOT NULL, `modified_timestamp` INTEGER NOT NULL, `comma_separated_diff` TEXT NOT NULL, PRIMARY KEY(`verseID`), FOREIGN KEY(`chapter_no`) REFERENCES `Chapter`(`chapter_no`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Verse_verseID` ON `Verse` (`verseID`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Verse_chapter_no` ON `Verse` (`chapter_no`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Verse_verse_no` ON `Verse` (`verse_no`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Verse_is_synced` ON `Verse` (`is_synced`)");
        // The key to Verse uses NO ACTION, so with foreign keys on, a Verse row that still has
        // word rows cannot be deleted until they are removed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WordByWordTranslation` (`word_by_word_translationID` INTEGER NOT NULL, `verse_tbl_id` INTEGER NOT NULL, `chapter_no` INTEGER NOT NULL, `verse_no` INTEGER NOT NULL, `word_no` INTEGER NOT NULL, `word` TEXT NOT NULL, `root` TEXT NOT NULL, `translation` TEXT NOT NULL, PRIMARY KEY(`word_by_word_translationID`), FOREIGN KEY(`verse_tbl_id`) REFERENCES `Verse`(`verseID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // translation_id is TEXT and is the whole primary key, so each translation is identified
        // by a string rather than a number.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Translation` (`translation_id` TEXT NOT NULL, `language_code` TEXT NOT NULL, `language_name` TEXT NOT NULL, `author_name` TEXT NOT NULL, `english_name` TEXT NOT NULL, `country_code` TEXT NOT NULL, `column_name` TEXT NOT NULL, `modified_timestamp` INTEGER NOT NULL, `is_downloaded` INTEGER NOT NULL, PRIMARY KEY(`translation_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Translation_translation_id` ON `Translation` (`translation_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Translation_author_name` ON `Translation` (`author_name`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Translation_is_downloaded` ON `Translation` (`is_downloaded`)");
        // One translation text per (translation_id, verse_id); removing either the Translation row
        // or the Verse row cascades to delete the matching rows here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TranslationData` (`translation_id` TEXT NOT NULL, `verse_id` INTEGER NOT NULL, `translation` TEXT NOT NULL, PRIMARY KEY(`translation_id`, `verse_id`), FOREIGN KEY(`translation_id`) REFERENCES `Translation`(`translation_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`verse_id`) REFERENCES `Verse`(`verseID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_TranslationData_translation_id` ON `TranslationData` (`translation_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_TranslationData_verse_id` ON `TranslationData` (`verse_id`)");
        // No foreign keys; is_deleted and is_synced are plain integer flags with their own
        // indices, so deletion status is stored in a column rather than by removing the row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Collection` (`collectionID` INTEGER NOT NULL, `server_id` INTEGER NOT NULL, `collection_name` TEXT NOT NULL, `collection_color` TEXT NOT NULL, `collection_order` INTEGER NOT NULL, `modified_timestamp` INTEGER NOT NULL, `is_synced` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`collectionID`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Collection_collectionID` ON `Collection` (`collectionID`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Collection_collection_name` ON `Collection` (`collection_name`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Collection_is_synced` ON `Collection` (`is_synced`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Collection_is_deleted` ON `Collection` (`is_deleted`)");
        // ON UPDATE CASCADE on collection_id means changing a Collection's collectionID rewrites
        // the relation rows to match; the Verse side uses NO ACTION, so a referenced verse blocks
        // its own deletion.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CollectionVerseRelation` (`collection_id` INTEGER NOT NULL, `verse_id` INTEGER NOT NULL, `modified_timestamp` INTEGER NOT NULL, `is_synced` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, PRIMARY KEY(`collection_id`, `verse_id`), FOREIGN KEY(`collection_id`) REFERENCES `Collection`(`collectionID`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`verse_id`) REFERENCES `Verse`(`verseID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_CollectionVerseRelation_collection_id` ON `CollectionVerseRelation` (`collection_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_CollectionVerseRelation_verse_id` ON `CollectionVerseRelation` (`verse_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_CollectionVerseRelation_is_synced` ON `CollectionVerseRelation` (`is_synced`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_CollectionVerseRelation_is_deleted` ON `CollectionVerseRelation` (`is_deleted`)");
        // A standalone table with no foreign keys; reciterID is both the primary key and
        // separately indexed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Reciter` (`reciterID` INTEGER NOT NULL, `name` TEXT NOT NULL, `language` TEXT NOT NULL, `has_bismillah` INTEGER NOT NULL, PRIMARY KEY(`reciterID`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Reciter_reciterID` ON `Reciter` (`reciterID`)");
        // Both verse references cascade on delete, so removing either the starting or the ending
        // Verse deletes the Part row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Part` (`partID` INTEGER NOT NULL, `name` TEXT NOT NULL, `alpha_arabic_name` TEXT NOT NULL, `starting_verse_id` INTEGER NOT NULL, `ending_verse_id` INTEGER NOT NULL, PRIMARY KEY(`partID`), FOREIGN KEY(`starting_verse_id`) REFERENCES `Verse`(`verseID`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`ending_verse_id`) REFERENCES `Verse`(`verseID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Part_partID` ON `Part` (`partID`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Part_starting_verse_id` ON `Part` (`starting_verse_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Part_ending_verse_id` ON `Part` (`ending_verse_id`)");
        // Bookkeeping table read by RoomOpenHelper to find the identity hash of the schema that
        // created this file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under the fixed id even if this runs again; the
        // hash written must stay equal to the identity hash passed to RoomOpenHelper, or the next
        // open reports a schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a4930b5b88b70581855a039ed556b313')");
      }

      // Used for destructive migration: every table listed in createAllTables is dropped so
      // createAllTables can rebuild them empty.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase _db) {
        // Indices go with their tables. room_master_table is not dropped here and is overwritten
        // by the INSERT OR REPLACE when the tables are recreated.
        _db.execSQL("DROP TABLE IF EXISTS `QuranMorphology`");
        _db.execSQL("DROP TABLE IF EXISTS `GrammarWord`");
        _db.execSQL("DROP TABLE IF EXISTS `Chapter`");
        _db.execSQL("DROP TABLE IF EXISTS `Verse`");
        _db.execSQL("DROP TABLE IF EXISTS `WordByWordTranslation`");
        _db.execSQL("DROP TABLE IF EXISTS `Translation`");
        _db.execSQL("DROP TABLE IF EXISTS `TranslationData`");
        _db.execSQL("DROP TABLE IF EXISTS `Collection`");
        _db.execSQL("DROP TABLE IF EXISTS `CollectionVerseRelation`");
        _db.execSQL("DROP TABLE IF EXISTS `Reciter`");
        _db.execSQL("DROP TABLE IF EXISTS `Part`");
        // Registered database callbacks are told after the drops; the null check allows a build
        // with no callbacks, and the size is read once before looping.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called after createAllTables on a fresh database, so registered callbacks can seed data
      // into tables that already exist.
      @Override
      protected void onCreate(@NonNull final SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any creation or migration and after schema validation.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase _db) {
        // The open connection is stored on the database object before anything else here so that
        // later steps, including the tracker setup and callbacks, find it set.
        AppDatabase_Impl.this.mDatabase = _db;
        // SQLite keeps foreign key enforcement off by default on each connection; without this,
        // the CASCADE and NO ACTION rules declared on Verse, TranslationData,
        // CollectionVerseRelation, WordByWordTranslation and Part would not be applied.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracking the InvalidationTracker needs on this connection; it must follow
        // the assignment above and precede user callbacks so that writes made in those callbacks
        // are observed.
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        // User onOpen callbacks come last, when foreign keys are on and change tracking is ready.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // FTS sync triggers are dropped before any migration runs so migrations do not fire them;
      // onOpen sets change tracking up again afterwards.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is needed after migration for this schema, so the hook is empty.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase _db) {
      }

      // Checks the eleven tables one by one in the order below and returns at the first mismatch,
      // so a message names only the first table that differs and later tables go unchecked.
      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase _db) {
        // The map's initial capacity matches the column count, seven here. Each Column holds name,
        // affinity type, not-null flag, position in the primary key with 0 meaning not in the key,
        // and default value null.
        final HashMap<String, TableInfo.Column> _columnsQuranMorphology = new HashMap<String, TableInfo.Column>(7);
        // Key positions 1 to 4 here match the column order of PRIMARY KEY(chapter_no, verse_no,
        // word_no, token_no); a different order in the stored table counts as a mismatch.
        _columnsQuranMorphology.put("chapter_no", new TableInfo.Column("chapter_no", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuranMorphology.put("verse_no", new TableInfo.Column("verse_no", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuranMorphology.put("word_no", new TableInfo.Column("word_no", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuranMorphology.put("token_no", new TableInfo.Column("token_no", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuranMorphology.put("form", new TableInfo.Column("form", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuranMorphology.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuranMorphology.put("features", new TableInfo.Column("features", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // QuranMorphology declares no foreign keys, so the expected set is empty and any foreign
        // key found on the stored table fails the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuranMorphology = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuranMorphology = new HashSet<TableInfo.Index>(4);
        _indicesQuranMorphology.add(new TableInfo.Index("index_QuranMorphology_chapter_no", false, Arrays.asList("chapter_no")));
        _indicesQuranMorphology.add(new TableInfo.Index("index_QuranMorphology_verse_no", false, Arrays.asList("verse_no")));
        _indicesQuranMorphology.add(new TableInfo.Index("index_QuranMorphology_word_no", false, Arrays.asList("word_no")));
        _indicesQuranMorphology.add(new TableInfo.Index("index_QuranMorphology_token_no", false, Arrays.asList("token_no")));
        // Expected description built from the declarations above; its toString supplies the
        // Expected text of the failure message.
        final TableInfo _infoQuranMorphology = new TableInfo("QuranMorphology", _columnsQuranMorphology, _foreignKeysQuranMorphology, _indicesQuranMorphology);
        // Reads the stored table's columns, foreign keys and indices from the open database; a
        // table that does not exist yields a description with no columns and so fails the check
        // below.
        final TableInfo _existingQuranMorphology = TableInfo.read(_db, "QuranMorphology");
        // Equality compares columns, foreign keys and indices, so a changed type, nullability, key
        // position, cascade rule or index name all count as a difference.
        if (!_infoQuranMorphology.equals(_existingQuranMorphology)) {
          return new RoomOpenHelper.ValidationResult(false, "QuranMorphology(the.explorer.quran.app.db.entities.QuranMorphology).\n"
                  + " Expected:\n" + _infoQuranMorphology + "\n"
                  + " Found:\n" + _existingQuranMorphology);
        }
        // Same pattern as above with key positions 1 to 3 for chapter_no, verse_no and word_no,
        // matching the three-column key in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsGrammarWord = new HashMap<String, TableInfo.Column>(6);
        _columnsGrammarWord.put("chapter_no", new TableInfo.Column("chapter_no", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarWord.put("verse_no", new TableInfo.Column("verse_no", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarWord.put("word_no", new TableInfo.Column("word_no", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarWord.put("arabic_grammar", new TableInfo.Column("arabic_grammar", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarWord.put("english_grammar", new TableInfo.Column("english_grammar", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarWord.put("english_meaning", new TableInfo.Column("english_meaning", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGrammarWord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGrammarWord = new HashSet<TableInfo.Index>(3);
        _indicesGrammarWord.add(new TableInfo.Index("index_GrammarWord_chapter_no", false, Arrays.asList("chapter_no")));
        _indicesGrammarWord.add(new TableInfo.Index("index_GrammarWord_verse_no", false, Arrays.asList("verse_no")));
        _indicesGrammarWord.add(new TableInfo.Index("index_GrammarWord_word_no", false, Arrays.asList("word_no")));
        final TableInfo _infoGrammarWord = new TableInfo("GrammarWord", _columnsGrammarWord, _foreignKeysGrammarWord, _indicesGrammarWord);
        final TableInfo _existingGrammarWord = TableInfo.read(_db, "GrammarWord");
        if (!_infoGrammarWord.equals(_existingGrammarWord)) {
          return new RoomOpenHelper.ValidationResult(false, "GrammarWord(the.explorer.quran.app.db.entities.GrammarWord).\n"
                  + " Expected:\n" + _infoGrammarWord + "\n"
                  + " Found:\n" + _existingGrammarWord);
        }
        // chapterID has key position 0 and chapter_no position 1, matching PRIMARY KEY(chapter_no)
        // in the CREATE statement, where chapterID is not a key column.
        final HashMap<String, TableInfo.Column> _columnsChapter = new HashMap<String, TableInfo.Column>(11);
        _columnsChapter.put("chapterID", new TableInfo.Column("chapterID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapter.put("chapter_no", new TableInfo.Column("chapter_no", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapter.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapter.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapter.put("has_bismillah", new TableInfo.Column("has_bismillah", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapter.put("alpha_arabic_name", new TableInfo.Column("alpha_arabic_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapter.put("english_name", new TableInfo.Column("english_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapter.put("revelation_order", new TableInfo.Column("revelation_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapter.put("total_passages", new TableInfo.Column("total_passages", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapter.put("total_verses", new TableInfo.Column("total_verses", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapter.put("part_no", new TableInfo.Column("part_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChapter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChapter = new HashSet<TableInfo.Index>(2);
        _indicesChapter.add(new TableInfo.Index("index_Chapter_chapterID", false, Arrays.asList("chapterID")));
        _indicesChapter.add(new TableInfo.Index("index_Chapter_chapter_no", false, Arrays.asList("chapter_no")));
        final TableInfo _infoChapter = new TableInfo("Chapter", _columnsChapter, _foreignKeysChapter, _indicesChapter);
        final TableInfo _existingChapter = TableInfo.read(_db, "Chapter");
        if (!_infoChapter.equals(_existingChapter)) {
          return new RoomOpenHelper.ValidationResult(false, "Chapter(the.explorer.quran.app.db.entities.Chapter).\n"
                  + " Expected:\n" + _infoChapter + "\n"
                  + " Found:\n" + _existingChapter);
        }
        // verseID at position 1 is the sole key; all other columns, chapter_no and verse_no
        // included, carry 0.
        final HashMap<String, TableInfo.Column> _columnsVerse = new HashMap<String, TableInfo.Column>(13);
        _columnsVerse.put("verseID", new TableInfo.Column("verseID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerse.put("chapter_no", new TableInfo.Column("chapter_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerse.put("verse_no", new TableInfo.Column("verse_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerse.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerse.put("text_uthmani", new TableInfo.Column("text_uthmani", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerse.put("text_indopak", new TableInfo.Column("text_indopak", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerse.put("text_clean", new TableInfo.Column("text_clean", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerse.put("passage_no", new TableInfo.Column("passage_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerse.put("has_prostration", new TableInfo.Column("has_prostration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerse.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerse.put("is_synced", new TableInfo.Column("is_synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerse.put("modified_timestamp", new TableInfo.Column("modified_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerse.put("comma_separated_diff", new TableInfo.Column("comma_separated_diff", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVerse = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are referenced table, on-delete action, on-update action, local columns and
        // referenced columns, so CASCADE then NO ACTION here mirrors ON UPDATE NO ACTION ON DELETE
        // CASCADE in the SQL.
        _foreignKeysVerse.add(new TableInfo.ForeignKey("Chapter", "CASCADE", "NO ACTION", Arrays.asList("chapter_no"), Arrays.asList("chapter_no")));
        final HashSet<TableInfo.Index> _indicesVerse = new HashSet<TableInfo.Index>(4);
        _indicesVerse.add(new TableInfo.Index("index_Verse_verseID", false, Arrays.asList("verseID")));
        _indicesVerse.add(new TableInfo.Index("index_Verse_chapter_no", false, Arrays.asList("chapter_no")));
        _indicesVerse.add(new TableInfo.Index("index_Verse_verse_no", false, Arrays.asList("verse_no")));
        _indicesVerse.add(new TableInfo.Index("index_Verse_is_synced", false, Arrays.asList("is_synced")));
        final TableInfo _infoVerse = new TableInfo("Verse", _columnsVerse, _foreignKeysVerse, _indicesVerse);
        final TableInfo _existingVerse = TableInfo.read(_db, "Verse");
        if (!_infoVerse.equals(_existingVerse)) {
          return new RoomOpenHelper.ValidationResult(false, "Verse(the.explorer.quran.app.db.entities.Verse).\n"
                  + " Expected:\n" + _infoVerse + "\n"
                  + " Found:\n" + _existingVerse);
        }
        // WordByWordTranslation has its own numeric key and reaches Verse only through
        // verse_tbl_id.
        final HashMap<String, TableInfo.Column> _columnsWordByWordTranslation = new HashMap<String, TableInfo.Column>(8);
        _columnsWordByWordTranslation.put("word_by_word_translationID", new TableInfo.Column("word_by_word_translationID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordByWordTranslation.put("verse_tbl_id", new TableInfo.Column("verse_tbl_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordByWordTranslation.put("chapter_no", new TableInfo.Column("chapter_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordByWordTranslation.put("verse_no", new TableInfo.Column("verse_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordByWordTranslation.put("word_no", new TableInfo.Column("word_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordByWordTranslation.put("word", new TableInfo.Column("word", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordByWordTranslation.put("root", new TableInfo.Column("root", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordByWordTranslation.put("translation", new TableInfo.Column("translation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWordByWordTranslation = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysWordByWordTranslation.add(new TableInfo.ForeignKey("Verse", "NO ACTION", "NO ACTION", Arrays.asList("verse_tbl_id"), Arrays.asList("verseID")));
        // No indices are declared for this table, so the expected set is empty and any index added
        // to the stored table would fail validation.
        final HashSet<TableInfo.Index> _indicesWordByWordTranslation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWordByWordTranslation = new TableInfo("WordByWordTranslation", _columnsWordByWordTranslation, _foreignKeysWordByWordTranslation, _indicesWordByWordTranslation);
        final TableInfo _existingWordByWordTranslation = TableInfo.read(_db, "WordByWordTranslation");
        if (!_infoWordByWordTranslation.equals(_existingWordByWordTranslation)) {
          return new RoomOpenHelper.ValidationResult(false, "WordByWordTranslation(the.explorer.quran.app.db.entities.WordByWordTranslation).\n"
                  + " Expected:\n" + _infoWordByWordTranslation + "\n"
                  + " Found:\n" + _existingWordByWordTranslation);
        }
        // translation_id is TEXT with key position 1, matching the string primary key created for
        // Translation.
        final HashMap<String, TableInfo.Column> _columnsTranslation = new HashMap<String, TableInfo.Column>(9);
        _columnsTranslation.put("translation_id", new TableInfo.Column("translation_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslation.put("language_code", new TableInfo.Column("language_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslation.put("language_name", new TableInfo.Column("language_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslation.put("author_name", new TableInfo.Column("author_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslation.put("english_name", new TableInfo.Column("english_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslation.put("country_code", new TableInfo.Column("country_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslation.put("column_name", new TableInfo.Column("column_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslation.put("modified_timestamp", new TableInfo.Column("modified_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslation.put("is_downloaded", new TableInfo.Column("is_downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTranslation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTranslation = new HashSet<TableInfo.Index>(3);
        _indicesTranslation.add(new TableInfo.Index("index_Translation_translation_id", false, Arrays.asList("translation_id")));
        _indicesTranslation.add(new TableInfo.Index("index_Translation_author_name", false, Arrays.asList("author_name")));
        _indicesTranslation.add(new TableInfo.Index("index_Translation_is_downloaded", false, Arrays.asList("is_downloaded")));
        final TableInfo _infoTranslation = new TableInfo("Translation", _columnsTranslation, _foreignKeysTranslation, _indicesTranslation);
        final TableInfo _existingTranslation = TableInfo.read(_db, "Translation");
        if (!_infoTranslation.equals(_existingTranslation)) {
          return new RoomOpenHelper.ValidationResult(false, "Translation(the.explorer.quran.app.db.entities.Translation).\n"
                  + " Expected:\n" + _infoTranslation + "\n"
                  + " Found:\n" + _existingTranslation);
        }
        // Key positions 1 and 2 give the composite key (translation_id, verse_id); the two foreign
        // keys below both cascade on delete.
        final HashMap<String, TableInfo.Column> _columnsTranslationData = new HashMap<String, TableInfo.Column>(3);
        _columnsTranslationData.put("translation_id", new TableInfo.Column("translation_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslationData.put("verse_id", new TableInfo.Column("verse_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTranslationData.put("translation", new TableInfo.Column("translation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTranslationData = new HashSet<TableInfo.ForeignKey>(2);
        // Two separate ForeignKey entries, one per referenced table, are expected; a single merged
        // key would not compare equal.
        _foreignKeysTranslationData.add(new TableInfo.ForeignKey("Translation", "CASCADE", "NO ACTION", Arrays.asList("translation_id"), Arrays.asList("translation_id")));
        _foreignKeysTranslationData.add(new TableInfo.ForeignKey("Verse", "CASCADE", "NO ACTION", Arrays.asList("verse_id"), Arrays.asList("verseID")));
        final HashSet<TableInfo.Index> _indicesTranslationData = new HashSet<TableInfo.Index>(2);
        _indicesTranslationData.add(new TableInfo.Index("index_TranslationData_translation_id", false, Arrays.asList("translation_id")));
        _indicesTranslationData.add(new TableInfo.Index("index_TranslationData_verse_id", false, Arrays.asList("verse_id")));
        final TableInfo _infoTranslationData = new TableInfo("TranslationData", _columnsTranslationData, _foreignKeysTranslationData, _indicesTranslationData);
        final TableInfo _existingTranslationData = TableInfo.read(_db, "TranslationData");
        if (!_infoTranslationData.equals(_existingTranslationData)) {
          return new RoomOpenHelper.ValidationResult(false, "TranslationData(the.explorer.quran.app.db.entities.TranslationData).\n"
                  + " Expected:\n" + _infoTranslationData + "\n"
                  + " Found:\n" + _existingTranslationData);
        }
        // Eight columns, with collectionID alone as the key and four single-column indices
        // expected.
        final HashMap<String, TableInfo.Column> _columnsCollection = new HashMap<String, TableInfo.Column>(8);
        _columnsCollection.put("collectionID", new TableInfo.Column("collectionID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollection.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollection.put("collection_name", new TableInfo.Column("collection_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollection.put("collection_color", new TableInfo.Column("collection_color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollection.put("collection_order", new TableInfo.Column("collection_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollection.put("modified_timestamp", new TableInfo.Column("modified_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollection.put("is_synced", new TableInfo.Column("is_synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollection.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollection = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCollection = new HashSet<TableInfo.Index>(4);
        _indicesCollection.add(new TableInfo.Index("index_Collection_collectionID", false, Arrays.asList("collectionID")));
        _indicesCollection.add(new TableInfo.Index("index_Collection_collection_name", false, Arrays.asList("collection_name")));
        _indicesCollection.add(new TableInfo.Index("index_Collection_is_synced", false, Arrays.asList("is_synced")));
        _indicesCollection.add(new TableInfo.Index("index_Collection_is_deleted", false, Arrays.asList("is_deleted")));
        final TableInfo _infoCollection = new TableInfo("Collection", _columnsCollection, _foreignKeysCollection, _indicesCollection);
        final TableInfo _existingCollection = TableInfo.read(_db, "Collection");
        if (!_infoCollection.equals(_existingCollection)) {
          return new RoomOpenHelper.ValidationResult(false, "Collection(the.explorer.quran.app.db.entities.Collection).\n"
                  + " Expected:\n" + _infoCollection + "\n"
                  + " Found:\n" + _existingCollection);
        }
        // Composite key of collection_id then verse_id, positions 1 and 2, matching the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsCollectionVerseRelation = new HashMap<String, TableInfo.Column>(5);
        _columnsCollectionVerseRelation.put("collection_id", new TableInfo.Column("collection_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionVerseRelation.put("verse_id", new TableInfo.Column("verse_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionVerseRelation.put("modified_timestamp", new TableInfo.Column("modified_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionVerseRelation.put("is_synced", new TableInfo.Column("is_synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionVerseRelation.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollectionVerseRelation = new HashSet<TableInfo.ForeignKey>(2);
        // CASCADE appears twice because this key cascades on both delete and update, the only one
        // in the schema that cascades on update.
        _foreignKeysCollectionVerseRelation.add(new TableInfo.ForeignKey("Collection", "CASCADE", "CASCADE", Arrays.asList("collection_id"), Arrays.asList("collectionID")));
        _foreignKeysCollectionVerseRelation.add(new TableInfo.ForeignKey("Verse", "NO ACTION", "NO ACTION", Arrays.asList("verse_id"), Arrays.asList("verseID")));
        final HashSet<TableInfo.Index> _indicesCollectionVerseRelation = new HashSet<TableInfo.Index>(4);
        _indicesCollectionVerseRelation.add(new TableInfo.Index("index_CollectionVerseRelation_collection_id", false, Arrays.asList("collection_id")));
        _indicesCollectionVerseRelation.add(new TableInfo.Index("index_CollectionVerseRelation_verse_id", false, Arrays.asList("verse_id")));
        _indicesCollectionVerseRelation.add(new TableInfo.Index("index_CollectionVerseRelation_is_synced", false, Arrays.asList("is_synced")));
        _indicesCollectionVerseRelation.add(new TableInfo.Index("index_CollectionVerseRelation_is_deleted", false, Arrays.asList("is_deleted")));
        final TableInfo _infoCollectionVerseRelation = new TableInfo("CollectionVerseRelation", _columnsCollectionVerseRelation, _foreignKeysCollectionVerseRelation, _indicesCollectionVerseRelation);
        final TableInfo _existingCollectionVerseRelation = TableInfo.read(_db, "CollectionVerseRelation");
        if (!_infoCollectionVerseRelation.equals(_existingCollectionVerseRelation)) {
          return new RoomOpenHelper.ValidationResult(false, "CollectionVerseRelation(the.explorer.quran.app.db.entities.CollectionVerseRelation).\n"
                  + " Expected:\n" + _infoCollectionVerseRelation + "\n"
                  + " Found:\n" + _existingCollectionVerseRelation);
        }
        // Four columns with reciterID as the key and a single index on it.
        final HashMap<String, TableInfo.Column> _columnsReciter = new HashMap<String, TableInfo.Column>(4);
        _columnsReciter.put("reciterID", new TableInfo.Column("reciterID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReciter.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReciter.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReciter.put("has_bismillah", new TableInfo.Column("has_bismillah", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReciter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReciter = new HashSet<TableInfo.Index>(1);
        _indicesReciter.add(new TableInfo.Index("index_Reciter_reciterID", false, Arrays.asList("reciterID")));
        final TableInfo _infoReciter = new TableInfo("Reciter", _columnsReciter, _foreignKeysReciter, _indicesReciter);
        final TableInfo _existingReciter = TableInfo.read(_db, "Reciter");
        if (!_infoReciter.equals(_existingReciter)) {
          return new RoomOpenHelper.ValidationResult(false, "Reciter(the.explorer.quran.app.db.entities.Reciter).\n"
                  + " Expected:\n" + _infoReciter + "\n"
                  + " Found:\n" + _existingReciter);
        }
        // Part's two foreign keys both target Verse.verseID but differ in local column, so both
        // must be present for the sets to match.
        final HashMap<String, TableInfo.Column> _columnsPart = new HashMap<String, TableInfo.Column>(5);
        _columnsPart.put("partID", new TableInfo.Column("partID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPart.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPart.put("alpha_arabic_name", new TableInfo.Column("alpha_arabic_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPart.put("starting_verse_id", new TableInfo.Column("starting_verse_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPart.put("ending_verse_id", new TableInfo.Column("ending_verse_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPart = new HashSet<TableInfo.ForeignKey>(2);
        // Same on-delete and on-update actions as the next line; only the local column,
        // starting_verse_id versus ending_verse_id, tells the two entries apart.
        _foreignKeysPart.add(new TableInfo.ForeignKey("Verse", "CASCADE", "NO ACTION", Arrays.asList("starting_verse_id"), Arrays.asList("verseID")));
        _foreignKeysPart.add(new TableInfo.ForeignKey("Verse", "CASCADE", "NO ACTION", Arrays.asList("ending_verse_id"), Arrays.asList("verseID")));
        final HashSet<TableInfo.Index> _indicesPart = new HashSet<TableInfo.Index>(3);
        _indicesPart.add(new TableInfo.Index("index_Part_partID", false, Arrays.asList("partID")));
        _indicesPart.add(new TableInfo.Index("index_Part_starting_verse_id", false, Arrays.asList("starting_verse_id")));
        _indicesPart.add(new TableInfo.Index("index_Part_ending_verse_id", false, Arrays.asList("ending_verse_id")));
        final TableInfo _infoPart = new TableInfo("Part", _columnsPart, _foreignKeysPart, _indicesPart);
        final TableInfo _existingPart = TableInfo.read(_db, "Part");
        if (!_infoPart.equals(_existingPart)) {
          return new RoomOpenHelper.ValidationResult(false, "Part(the.explorer.quran.app.db.entities.Part).\n"
                  + " Expected:\n" + _infoPart + "\n"
                  + " Found:\n" + _existingPart);
        }
        // Reached only when all eleven tables matched; a valid result with no message lets the
        // open continue to onOpen.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a4930b5b88b70581855a039ed556b313", "7f7efc701b8166059421a102ba142359");
    // The helper configuration carries the context, database name and the callback built above;
    // the callback is what ties creation, migration and validation to the opening of the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite helper implementation opens the
    // file; this class only supplies the configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds the tracker that tells observers which tables a write touched.
   */
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The table names given must match those in createAllTables for change notifications to reach
    // observers of a table; the shadow table and view maps are empty because the schema declares
    // no FTS tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "QuranMorphology","GrammarWord","Chapter","Verse","WordByWordTranslation","Translation","TranslationData","Collection","CollectionVerseRelation","Reciter","Part");
  }

  /**
   * Deletes every row from every table but keeps the schema, then compacts the file.
   */
  @Override
  public void clearAllTables() {
    // Must run off the main thread, since it does blocking writes, a checkpoint and a VACUUM.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Older platforms cannot defer foreign key checks, so they are switched off instead
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    // The finally block restores foreign keys, checkpoints and vacuums even when a delete throws,
    // with the transaction ended first.
    try {
      // foreign_keys cannot be changed inside a transaction in SQLite, so on the older path it is
      // turned off before beginTransaction.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      // All deletes share one transaction, so either every table is emptied or, if
      // setTransactionSuccessful is not reached, none are.
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring lets foreign key checks wait until commit; by then every referencing and
        // referenced row is gone, so the order of the deletes below cannot trip a NO ACTION key.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Order is not tied to dependencies: Chapter is deleted before Verse, and that delete
      // already cascades into Verse, TranslationData and Part; with checks deferred or off, the
      // remaining deletes just clear whatever is left.
      _db.execSQL("DELETE FROM `QuranMorphology`");
      _db.execSQL("DELETE FROM `GrammarWord`");
      // With foreign keys on, this cascades through Verse into TranslationData and Part, so those
      // later deletes may find no rows left.
      _db.execSQL("DELETE FROM `Chapter`");
      _db.execSQL("DELETE FROM `WordByWordTranslation`");
      _db.execSQL("DELETE FROM `CollectionVerseRelation`");
      _db.execSQL("DELETE FROM `Verse`");
      _db.execSQL("DELETE FROM `Translation`");
      _db.execSQL("DELETE FROM `TranslationData`");
      _db.execSQL("DELETE FROM `Collection`");
      _db.execSQL("DELETE FROM `Reciter`");
      _db.execSQL("DELETE FROM `Part`");
      // Only marks success; the commit itself happens in endTransaction in the finally block.
      super.setTransactionSuccessful();
    } finally {
      // Commits when marked successful and rolls back otherwise, so a throw from any delete leaves
      // every table unchanged.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint writes the deletions into the main file before VACUUM; the cursor
      // from query is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped if the connection is still in one, for
      // example when this call was made inside an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns the single QuranMorphologyDao for this database. The unsynchronized read serves every
   * call after the first; the lock is taken only while the field is still null.
   */
  @Override
  public QuranMorphologyDao quranMorphologyDao() {
    // A non-null value here is a fully built DAO because the field is volatile.
    if (_quranMorphologyDao != null) {
      return _quranMorphologyDao;
    } else {
      // Locks on this database instance, the same lock every other DAO getter uses, so only one
      // getter builds its DAO at a time.
      synchronized(this) {
        // Rechecked under the lock: two threads can both see null above, and only the first one to
        // enter builds the DAO; the second returns the same instance.
        if(_quranMorphologyDao == null) {
          _quranMorphologyDao = new QuranMorphologyDao_Impl(this);
        }
        return _quranMorphologyDao;
      }
    }
  }

  /**
   * Same lazy, once-only construction as quranMorphologyDao, here for GrammarWordDao.
   */
  @Override
  public GrammarWordDao grammarWordDao() {
    if (_grammarWordDao != null) {
      return _grammarWordDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so concurrent first calls produce one GrammarWordDao_Impl.
        if(_grammarWordDao == null) {
          _grammarWordDao = new GrammarWordDao_Impl(this);
        }
        return _grammarWordDao;
      }
    }
  }

  /**
   * Lazily builds and caches the single ChapterDao, constructed with this database.
   */
  @Override
  public ChapterDao chapterDao() {
    if (_chapterDao != null) {
      return _chapterDao;
    } else {
      synchronized(this) {
        // Second null check under the lock prevents a duplicate ChapterDao_Impl when two threads
        // race on first use.
        if(_chapterDao == null) {
          _chapterDao = new ChapterDao_Impl(this);
        }
        return _chapterDao;
      }
    }
  }

  /**
   * Lazily builds and caches the single VerseDao; concurrent first callers receive the same
   * instance.
   */
  @Override
  public VerseDao verseDao() {
    if (_verseDao != null) {
      return _verseDao;
    } else {
      synchronized(this) {
        // Rechecked inside the lock so only one VerseDao_Impl is ever assigned.
        if(_verseDao == null) {
          _verseDao = new VerseDao_Impl(this);
        }
        return _verseDao;
      }
    }
  }

  /**
   * Lazily builds and caches the single WordByWordTranslationDao.
   */
  @Override
  public WordByWordTranslationDao wordByWordTranslationDao() {
    if (_wordByWordTranslationDao != null) {
      return _wordByWordTranslationDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so racing first calls share one WordByWordTranslationDao_Impl.
        if(_wordByWordTranslationDao == null) {
          _wordByWordTranslationDao = new WordByWordTranslationDao_Impl(this);
        }
        return _wordByWordTranslationDao;
      }
    }
  }

  /**
   * Lazily builds and caches the single TranslationDao for this database.
   */
  @Override
  public TranslationDao translationDao() {
    if (_translationDao != null) {
      return _translationDao;
    } else {
      synchronized(this) {
        // Second null check under the lock so only the first thread to enter constructs
        // TranslationDao_Impl.
        if(_translationDao == null) {
          _translationDao = new TranslationDao_Impl(this);
        }
        return _translationDao;
      }
    }
  }

  /**
   * Lazily builds and caches the single TranslationDataDao.
   */
  @Override
  public TranslationDataDao translationDataDao() {
    if (_translationDataDao != null) {
      return _translationDataDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock, so a thread that waited finds the instance already built and
        // returns it.
        if(_translationDataDao == null) {
          _translationDataDao = new TranslationDataDao_Impl(this);
        }
        return _translationDataDao;
      }
    }
  }

  /**
   * Lazily builds and caches the single CollectionDao.
   */
  @Override
  public CollectionDao collectionDao() {
    if (_collectionDao != null) {
      return _collectionDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock to keep exactly one CollectionDao_Impl per database instance.
        if(_collectionDao == null) {
          _collectionDao = new CollectionDao_Impl(this);
        }
        return _collectionDao;
      }
    }
  }

  /**
   * Lazily builds and caches the single CollectionVerseRelationDao.
   */
  @Override
  public CollectionVerseRelationDao collectionVerseRelationDao() {
    if (_collectionVerseRelationDao != null) {
      return _collectionVerseRelationDao;
    } else {
      synchronized(this) {
        // Second check under the lock so concurrent first calls do not each build a
        // CollectionVerseRelationDao_Impl.
        if(_collectionVerseRelationDao == null) {
          _collectionVerseRelationDao = new CollectionVerseRelationDao_Impl(this);
        }
        return _collectionVerseRelationDao;
      }
    }
  }

  /**
   * Lazily builds and caches the single ReciterDao.
   */
  @Override
  public ReciterDao reciterDao() {
    if (_reciterDao != null) {
      return _reciterDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so only one ReciterDao_Impl is assigned.
        if(_reciterDao == null) {
          _reciterDao = new ReciterDao_Impl(this);
        }
        return _reciterDao;
      }
    }
  }

  /**
   * Lazily builds and caches the single PartDao; like the other getters it returns the same
   * instance on every call.
   */
  @Override
  public PartDao partDao() {
    if (_partDao != null) {
      return _partDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so racing first calls share one PartDao_Impl.
        if(_partDao == null) {
          _partDao = new PartDao_Impl(this);
        }
        return _partDao;
      }
    }
  }
}
