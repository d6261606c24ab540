/*
 * Keeps an on-device SQLite queue of location fixes, one row per fix, with each row keyed by a
 * unique event id. enqueue adds a fix, and oldest reads a batch in insertion order. delete removes
 * one row by its autoincrement id, while count and clearAll report on or empty the whole table.
 * Every public method is synchronized on the helper instance, so concurrent callers reach the
 * database one at a time.
 */
package br.com.ixledex.tracker

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class LocationQueueDatabase(context: Context) : SQLiteOpenHelper(
    context,
    "yande_tracker_queue.db",
    null,
    1,
) {
    override fun onCreate(db: SQLiteDatabase) {
        // The autoincrement id gives the insertion order that oldest sorts by, and the UNIQUE
        // constraint on event_id is what lets enqueue drop a repeated event.
        db.execSQL(
            """
            CREATE TABLE queue (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                event_id TEXT UNIQUE NOT NULL,
                latitude REAL NOT NULL,
                longitude REAL NOT NULL,
                speed_kmh REAL NOT NULL,
                bearing_deg REAL NOT NULL,
                accuracy_m REAL NOT NULL,
                altitude_m REAL NOT NULL,
                timestamp INTEGER NOT NULL,
                provider TEXT NOT NULL,
                battery_percent INTEGER NOT NULL,
                charging INTEGER NOT NULL,
                connection_type TEXT NOT NULL
            )
            """.trimIndent()
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    @Synchronized
    fun enqueue(item: QueuedLocation) {
        val values = ContentValues().apply {
            put("event_id", item.eventId)
            put("latitude", item.latitude)
            put("longitude", item.longitude)
            put("speed_kmh", item.speedKmh)
            put("bearing_deg", item.bearingDeg)
            put("accuracy_m", item.accuracyM)
            put("altitude_m", item.altitudeM)
            put("timestamp", item.timestamp)
            put("provider", item.provider)
            put("battery_percent", item.batteryPercent)
            // SQLite has no boolean type, so charging is stored as 1 or 0, and oldest maps only 1
            // back to true.
            put("charging", if (item.charging) 1 else 0)
            put("connection_type", item.connectionType)
        }
        // CONFLICT_IGNORE turns a second enqueue with an existing event_id into a silent no-op
        // instead of an exception, so adding the same fix twice never duplicates it.
        writableDatabase.insertWithOnConflict("queue", null, values, SQLiteDatabase.CONFLICT_IGNORE)
    }

    @Synchronized
    fun oldest(limit: Int = 50): List<QueuedLocation> {
        val rows = mutableListOf<QueuedLocation>()
        // Returns at most limit rows, ordered by id. With the default 50 and 120 queued rows, only
        // the 50 earliest inserted come back, and an empty table yields an empty list.
        readableDatabase.query(
            "queue",
            null,
            null,
            null,
            null,
            null,
            "id ASC",
            limit.toString(),
        ).use { cursor ->
            while (cursor.moveToNext()) {
                rows += QueuedLocation(
                    id = cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                    eventId = cursor.getString(cursor.getColumnIndexOrThrow("event_id")),
                    latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
                    longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")),
                    speedKmh = cursor.getDouble(cursor.getColumnIndexOrThrow("speed_kmh")),
                    bearingDeg = cursor.getDouble(cursor.getColumnIndexOrThrow("bearing_deg")),
                    accuracyM = cursor.getDouble(cursor.getColumnIndexOrThrow("accuracy_m")),
                    altitudeM = cursor.getDouble(cursor.getColumnIndexOrThrow("altitude_m")),
                    timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
                    provider = cursor.getString(cursor.getColumnIndexOrThrow("provider")),
                    batteryPercent = cursor.getInt(cursor.getColumnIndexOrThrow("battery_percent")),
                    charging = cursor.getInt(cursor.getColumnIndexOrThrow("charging")) == 1,
                    connectionType = cursor.getString(cursor.getColumnIndexOrThrow("connection_type")),
                )
            }
        }
        return rows
    }

    @Synchronized
    fun delete(id: Long) {
        // Deleting an id that is not present removes nothing and raises no error.
        writableDatabase.delete("queue", "id=?", arrayOf(id.toString()))
    }

    @Synchronized
    fun count(): Int = readableDatabase.rawQuery("SELECT COUNT(*) FROM queue", null).use { cursor ->
        if (cursor.moveToFirst()) cursor.getInt(0) else 0
    }

    @Synchronized
    fun clearAll() {
        // A null where clause deletes every row, but AUTOINCREMENT keeps counting from the highest
        // id ever used rather than restarting.
        writableDatabase.delete("queue", null, null)
    }
}
