package snr.keikopos.db.dao

import snr.keikopos.db.KeikoDatabase

/** Rows of one master table as column-to-value maps, for the list-and-form master screens. */
class MasterDao(private val db: KeikoDatabase, private val table: String) {
    /**
     * With a parentColumn, only rows whose column equals parentValue are returned; the column name
     * goes into the SQL, and the value is bound.
     */
    fun getAll(parentColumn: String? = null, parentValue: Any? = null): List<Map<String, Any?>> {
        val where = if (parentColumn != null) " WHERE $parentColumn = ?" else ""
        val args = if (parentColumn != null) arrayOf(parentValue) else emptyArray()
        return db.query("SELECT * FROM $table$where ORDER BY id", *args) { rs ->
            (1..rs.metaData.columnCount).associate { rs.metaData.getColumnName(it) to rs.getObject(it) }
        }
    }

    /** Inserts the row when id is null, else updates the row with that id. */
    fun save(id: Any?, values: Map<String, Any?>) {
        val columns = values.keys.toList()
        if (id == null) {
            // The keys and the values are taken from the same map, so each value lines up with its
            // column's placeholder.
            db.update("INSERT INTO $table (${columns.joinToString()}) VALUES (${columns.joinToString { "?" }})", *values.values.toTypedArray())
        } else {
            // The id is bound last so that it fills the trailing WHERE placeholder.
            db.update("UPDATE $table SET ${columns.joinToString { "$it = ?" }} WHERE id = ?", *values.values.toTypedArray(), id)
        }
    }

    /**
     * A null id matches no row, because `id = NULL` is never true.
     */
    fun delete(id: Any?) = db.update("DELETE FROM $table WHERE id = ?", id)
}
