/*
 * Keeps operation records in the local Room database and merges operations from another SQLite
 * file into it. A merge checks the file's header, attaches it as dbSource, records the uuids of
 * locally deleted rows (status 1) in a temp table, then copies through the DAO every source row
 * whose uuid is not in that table, and detaches in finally. Edits and deletes are written back
 * through insertAll, and a delete only changes status, so deleted rows stay local and keep later
 * merges from bringing them back.
 */
package com.belvovio.historymanager.repository

import android.database.SQLException
import android.database.sqlite.SQLiteDatabaseCorruptException
import androidx.sqlite.db.SimpleSQLiteQuery
import com.belvovio.historymanager.data.LocalDatabase
import com.belvovio.historymanager.data.OperationsDao
import com.belvovio.historymanager.data.entities.OperationEntity
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HistoryOperationsRepositoryImpl(private val localDatabase: LocalDatabase) :
    HistoryOperationsRepository {

    /**
     * Resolved on first use, not at construction.
     */
    private val dao: OperationsDao by lazy { localDatabase.operationsDao() }

    companion object {
        private const val SQLITE_MAGIC_HEADER_STRING = "SQLite format 3"
    }

    override suspend fun mergeToLocalDatabase(file: File): Boolean {
        // Read from the local table before attaching, so the source SELECT asks for the local
        // column names and the source table must have all of them.
        val columns = getColumns("operations")
        if (file.exists() && checkDatabaseIntegrity(file)) {
            var checkTable = false
            var attached = false
            try {
                localDatabase.openHelper.writableDatabase.execSQL(
                    "ATTACH DATABASE ? AS dbSource;",
                    arrayOf<Any>(file.absolutePath)
                )
                // Set only after ATTACH succeeds, so finally never detaches an alias that was
                // never attached.
                attached = true

                checkTable = checkTableExists("dbSource.operations")

                if (checkTable) {
                    // A temp table can outlive an earlier merge on the same connection, so it is
                    // dropped before being rebuilt.
                    localDatabase.openHelper.writableDatabase.execSQL(
                        "DROP TABLE IF EXISTS local_deleted_operations;"
                    )
                    // Source rows with these uuids are skipped, so a merge cannot undo a local
                    // deletion.
                    localDatabase.openHelper.writableDatabase.execSQL(
                        """
                CREATE TEMP TABLE local_deleted_operations AS 
                SELECT uuid FROM operations
                WHERE status = 1;    """.trimIndent()
                    )

                    val query = """
                    SELECT $columns FROM dbSource.operations
                    WHERE uuid NOT IN (SELECT uuid FROM local_deleted_operations);
                """.trimIndent()
                    val operations = dao.getAll(SimpleSQLiteQuery(query))
                    if (operations.isNotEmpty()) {
                        dao.insertAll(*operations.toTypedArray())
                    }
                }

            } catch (e: SQLiteDatabaseCorruptException) {
                // Only corruption is turned into false; other exceptions propagate after the
                // detach in finally.
                return false
            } finally {
                if (attached) {
                    localDatabase.openHelper.writableDatabase.execSQL("DETACH DATABASE dbSource;")
                }
            }

            // True whenever the source had an operations table, even if it added no rows.
            return checkTable
        }

        return false
    }


    override suspend fun checkTableExists(tableName: String): Boolean {
        var existsTable = false

        try {
            // A SELECT must go through query: execSQL refuses a statement that returns rows.
            localDatabase.openHelper
                .readableDatabase
                .query("SELECT * FROM $tableName").close()

            // Reached only if the query did not throw; any SQLException, such as a missing table,
            // leaves false.
            existsTable = true
        } catch (e: SQLException) {
        }

        return existsTable
    }

    override suspend fun checkDatabaseIntegrity(file: File): Boolean {
        try {
            // Compares the first 15 bytes with the constant; a shorter file leaves zero bytes in
            // the buffer and fails the match.
            BufferedInputStream(FileInputStream(file), 16).use { input ->

                val actualHeader = ByteArray(SQLITE_MAGIC_HEADER_STRING.length)
                withContext(Dispatchers.IO) {
                    input.read(actualHeader)
                }

                if (String(actualHeader) == SQLITE_MAGIC_HEADER_STRING) {
                    return true
                }
            }
        } catch (e: IOException) {
            return false
        }
        return false
    }

    override suspend fun backupLocalDatabase(
        localDbFile: File,
        destinationFile: File
    ): Boolean {
        if (destinationFile.exists()) {
            destinationFile.delete()
        }
        // Overwrite is requested, and copy errors propagate instead of returning false.
        localDbFile.copyTo(destinationFile, true)
        return true
    }

    private fun createSelectQuery(
        tableName: String,
        vararg columns: String = arrayOf("*")
    ): String {
        // With no columns given this yields "SELECT * FROM operations".
        return "SELECT ${columns.joinToString(", ")} FROM $tableName"
    }

    private fun getColumns(tableName: String = "operations"): String {
        val query = createSelectQuery(tableName)
        // Only the cursor's column names are used, and the cursor is closed after reading them.
        return localDatabase.query(SimpleSQLiteQuery(query)).use { it.columnNames.joinToString(", ") }
    }

    override suspend fun getList(filter: String): List<OperationEntity> {
        val query = StringBuilder(
            createSelectQuery("operations")
        )

        // The filter is inserted raw, so "status = 0" produces "SELECT * FROM operations WHERE
        // status = 0 ORDER BY op_date DESC ".
        if (filter.isNotEmpty()) {
            query.append(" WHERE ")
            query.append(filter)
        }

        query.append(" ORDER BY op_date DESC ")
        return dao.getAll(SimpleSQLiteQuery(query.toString()))
    }


    override suspend fun insert(entity: OperationEntity): Boolean {
        dao.insertAll(entity)
        return true
    }

    override suspend fun update(entity: OperationEntity): Boolean {
        // The copy gets the current time and the caller's entity is left unchanged.
        val newEntity = entity.copy(date = Calendar.getInstance().time)
        dao.insertAll(newEntity)
        return true
    }

    /**
     * Going through update also stamps the current time, and the row stays stored for the merge's
     * exclusion list.
     */
    override suspend fun delete(entity: OperationEntity): Boolean {
        // status 1 marks the operation as deleted
        return update(entity.copy(status = 1))
    }

    /**
     * Returns true regardless of how many rows matched.
     */
    override suspend fun deleteByDeviceName(deviceName: String): Boolean {
        dao.deleteAllForDevice(deviceName)
        return true
    }
}
