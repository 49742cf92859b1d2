/*
 * Stores the app's persistent state in a preferences DataStore. The saved game, the statistics and
 * the online session are each kept as one JSON string under its own key, while settings, the guest
 * flag and the installation id are plain values. Each load takes a single snapshot with first(),
 * and each save runs one edit transaction, so the methods have no required call order. Games and
 * statistics are converted by private JSON helpers. Parse failures in loadGame, loadStatistics and
 * loadOnlineSession become null or defaults, but loadSettings and loadGuestMode pass any read
 * exception on to the caller.
 */
package com.example.sudoku.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.sudoku.domain.AuthProvider
import com.example.sudoku.domain.Difficulty
import com.example.sudoku.domain.GameStatistics
import com.example.sudoku.domain.MoveSnapshot
import com.example.sudoku.domain.OnlineSession
import com.example.sudoku.domain.PlayerProfile
import com.example.sudoku.domain.SavedGame
import com.example.sudoku.domain.Settings
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Keeps no in-memory copy, so every call reads from or writes to the store.
 */
class GameRepository(private val context: Context) {

    // Загружает сохранённую игру; при любой ошибке возвращает null
    suspend fun loadGame(): SavedGame? = runCatching {
        // A missing key yields null without parsing. Malformed JSON, an unknown difficulty name or
        // a missing required array throws inside gameFromJson, and runCatching turns that into
        // null.
        context.sudokuDataStore.data.first()[Keys.savedGame]?.let { gameFromJson(it) }
    }.getOrNull()

    // Сохраняет текущую игру
    suspend fun saveGame(game: SavedGame?) {
        // Removing the key makes the next loadGame return null, not an empty game.
        context.sudokuDataStore.edit { prefs ->
            // Если сохранения нет, удаляем ключ
            if (game == null) prefs.remove(Keys.savedGame) else prefs[Keys.savedGame] = gameToJson(game).toString()
        }
    }

    // Читает настройки, подставляя значения по умолчанию для отсутствующих ключей
    suspend fun loadSettings(): Settings {
        // All four values come from this one snapshot, so they are read as a consistent set.
        val preferences = context.sudokuDataStore.data.first()
        return Settings(
            soundEnabled = preferences[Keys.sound] ?: true,
            darkTheme = preferences[Keys.darkTheme] ?: false,
            automaticErrorCheck = preferences[Keys.errorCheck] ?: true,
            automaticNotes = preferences[Keys.automaticNotes] ?: false
        )
    }

    // Записывает пользовательские настройки в хранилище
    suspend fun saveSettings(settings: Settings) {
        // All four flags are written in one transaction, so a reader never sees only some of them
        // changed.
        context.sudokuDataStore.edit { preferences ->
            preferences[Keys.sound] = settings.soundEnabled
            preferences[Keys.darkTheme] = settings.darkTheme
            preferences[Keys.errorCheck] = settings.automaticErrorCheck
            preferences[Keys.automaticNotes] = settings.automaticNotes
        }
    }

    // Загружает статистику; при отсутствии данных или ошибке возвращает пустую статистику
    suspend fun loadStatistics(): GameStatistics =
        runCatching { context.sudokuDataStore.data.first()[Keys.statistics]?.let(::statisticsFromJson) ?: GameStatistics() }
            .getOrDefault(GameStatistics())

    // Сохраняет статистику игр
    suspend fun saveStatistics(statistics: GameStatistics) {
        // Replaces the whole stored JSON with no merging, so callers must pass complete,
        // already-updated statistics.
        context.sudokuDataStore.edit { it[Keys.statistics] = statisticsToJson(statistics).toString() }
    }

    // Возвращает идентификатор установки, создавая и сохраняя его при первом обращении
    suspend fun getOrCreateInstallationId(): String {
        // Only the first call generates an id. Later calls return the stored string unchanged.
        val existing = context.sudokuDataStore.data.first()[Keys.installationId]
        if (existing != null) return existing
        val created = UUID.randomUUID().toString()
        context.sudokuDataStore.edit { it[Keys.installationId] = created }
        return created
    }

    // Загружает онлайн-сессию; при отсутствии или ошибке разбора возвращает null
    suspend fun loadOnlineSession(): OnlineSession? = runCatching {
        // The return exits loadOnlineSession itself, because runCatching is inline, so an absent
        // session skips parsing entirely.
        val raw = context.sudokuDataStore.data.first()[Keys.onlineSession] ?: return null
        val json = JSONObject(raw)
        // optString returns "" for a missing avatarUrl, and ifBlank maps it back to null,
        // mirroring the "" written on save. An unknown provider name makes valueOf throw, so the
        // whole session loads as null.
        val player = PlayerProfile(
            playerId = json.getString("playerId"),
            displayName = json.getString("displayName"),
            avatarUrl = json.optString("avatarUrl").ifBlank { null },
            provider = AuthProvider.valueOf(json.getString("provider"))
        )
        OnlineSession(token = json.getString("token"), player = player)
    }.getOrNull()

    // Сохраняет онлайн-сессию
    suspend fun saveOnlineSession(session: OnlineSession?) {
        // Player fields are stored flat beside the token, not as a nested object. A null avatar is
        // written as "" because loadOnlineSession turns blank back into null.
        context.sudokuDataStore.edit { preferences ->
            // Без сессии ключ удаляется
            if (session == null) preferences.remove(Keys.onlineSession) else preferences[Keys.onlineSession] = JSONObject().apply { put("token", session.token); put("playerId", session.player.playerId); put("displayName", session.player.displayName); put("avatarUrl", session.player.avatarUrl ?: ""); put("provider", session.player.provider.name) }.toString()
        }
    }

    // Читает флаг гостевого режима
    suspend fun loadGuestMode(): Boolean = context.sudokuDataStore.data.first()[Keys.guestMode] ?: false

    // Сохраняет флаг гостевого режима
    suspend fun saveGuestMode(enabled: Boolean) {
        // Stores only the flag. Settings and sessions are left untouched.
        context.sudokuDataStore.edit { it[Keys.guestMode] = enabled }
    }

    // Сериализует игру в JSON
    private fun gameToJson(game: SavedGame): JSONObject = JSONObject().apply {
        put("completionId", game.completionId)
        put("difficulty", game.difficulty.name)
        // Cells are stored as plain arrays in list order, and the same order is read back by
        // toIntList.
        put("puzzle", game.puzzle.toJsonArray())
        put("solution", game.solution.toJsonArray())
        put("board", game.board.toJsonArray())
        put("notes", game.notes.toJson())
        // Сохраняются только последние 50 ходов истории
        put("history", JSONArray().apply {
            // takeLast keeps the newest entries. With 80 snapshots, entries 31 to 80 are written,
            // and with 30 all are kept, so undo depth after a reload is at most 50.
            game.history.takeLast(50).forEach { put(JSONObject().apply { put("board", it.board.toJsonArray()); put("notes", it.notes.toJson()) }) }
        })
        // A Kotlin null passed to put would remove the key. JSONObject.NULL writes an explicit
        // null, which gameFromJson maps back through isNull.
        put("selectedCell", game.selectedCell ?: JSONObject.NULL)
        put("elapsedBeforeRunMs", game.elapsedBeforeRunMs)
        // Same explicit-null handling: a null here means the timer was not running when saved.
        put("runningSinceEpochMs", game.runningSinceEpochMs ?: JSONObject.NULL)
        put("hintAvailableAtEpochMs", game.hintAvailableAtEpochMs)
        put("hintsUsed", game.hintsUsed)
        put("mistakes", game.mistakes)
        put("noteMode", game.noteMode)
        put("completed", game.completed)
    }

    // Восстанавливает игру из JSON
    private fun gameFromJson(raw: String): SavedGame {
        val json = JSONObject(raw)
        // A missing history gives an empty list. Each entry must have a board array, or
        // getJSONArray throws and the whole load fails, while its notes are optional.
        val history = (json.optJSONArray("history") ?: JSONArray()).let { array ->
            (0 until array.length()).map { index ->
                val item = array.getJSONObject(index)
                MoveSnapshot(item.getJSONArray("board").toIntList(), item.optJSONObject("notes").toNotes())
            }
        }
        // A blank or absent completionId gets a fresh random id on every load until the game is
        // saved again. Missing counters, times and flags fall back to 0 or false. isNull is true
        // both for an explicit null and for a missing key.
        return SavedGame(
            completionId = json.optString("completionId").ifBlank { UUID.randomUUID().toString() },
            difficulty = Difficulty.valueOf(json.getString("difficulty")),
            puzzle = json.getJSONArray("puzzle").toIntList(),
            solution = json.getJSONArray("solution").toIntList(),
            board = json.getJSONArray("board").toIntList(),
            notes = json.optJSONObject("notes").toNotes(),
            history = history,
            selectedCell = if (json.isNull("selectedCell")) null else json.optInt("selectedCell"),
            elapsedBeforeRunMs = json.optLong("elapsedBeforeRunMs"),
            runningSinceEpochMs = if (json.isNull("runningSinceEpochMs")) null else json.optLong("runningSinceEpochMs"),
            hintAvailableAtEpochMs = json.optLong("hintAvailableAtEpochMs"),
            hintsUsed = json.optInt("hintsUsed"),
            mistakes = json.optInt("mistakes"),
            noteMode = json.optBoolean("noteMode"),
            completed = json.optBoolean("completed")
        )
    }

    // Сериализует статистику в JSON
    private fun statisticsToJson(stats: GameStatistics): JSONObject = JSONObject().apply {
        put("gamesPlayed", stats.gamesPlayed)
        put("gamesWon", stats.gamesWon)
        put("totalWinningTimeSeconds", stats.totalWinningTimeSeconds)
        put("totalHints", stats.totalHints)
        val fastest = JSONObject()
        // Records are keyed by the enum constant's name, so only difficulties that have a record
        // produce an entry.
        stats.fastestTimes.forEach { (difficulty, seconds) -> fastest.put(difficulty.name, seconds) }
        put("fastestTimes", fastest)
    }

    // Восстанавливает статистику из JSON
    private fun statisticsFromJson(raw: String): GameStatistics {
        val json = JSONObject(raw)
        val fastestJson = json.optJSONObject("fastestTimes") ?: JSONObject()
        // Only current Difficulty entries are looked up, so stored names that match none are
        // silently dropped. A non-numeric value makes getLong throw, and loadStatistics then
        // returns empty statistics.
        val fastest = Difficulty.entries.filter { fastestJson.has(it.name) }.associateWith { difficulty ->
            fastestJson.getLong(difficulty.name)
        }
        // Missing counters default to 0 through optInt and optLong.
        return GameStatistics(
            gamesPlayed = json.optInt("gamesPlayed"),
            gamesWon = json.optInt("gamesWon"),
            totalWinningTimeSeconds = json.optLong("totalWinningTimeSeconds"),
            totalHints = json.optInt("totalHints"),
            fastestTimes = fastest
        )
    }

    // Преобразует список чисел в JSON-массив
    private fun List<Int>.toJsonArray(): JSONArray = JSONArray(this)

    // Преобразует JSON-массив в список чисел
    private fun JSONArray.toIntList(): List<Int> = List(length(), ::getInt)

    // Сериализует заметки: номер клетки -> отсортированный массив значений
    private fun Map<Int, Set<Int>>.toJson(): JSONObject = JSONObject().also { json ->
        forEach { (cell, values) -> json.put(cell.toString(), values.sorted().toJsonArray()) }
    }

    // Восстанавливает заметки из JSON; при отсутствии объекта возвращает пустую карту
    private fun JSONObject?.toNotes(): Map<Int, Set<Int>> {
        // Absent notes become an empty map, so older or partial entries still load.
        if (this == null) return emptyMap()
        return buildMap {
            // Keys must be decimal cell numbers, or toInt throws and the enclosing load fails.
            // Repeated values in an array collapse into one through toSet.
            keys().forEach { key -> put(key.toInt(), getJSONArray(key).toIntList().toSet()) }
        }
    }

    // Ключи хранилища
    private object Keys {
        /**
         * These strings are the storage identity. Changing one leaves the old data unread, and the
         * matching load returns null or defaults.
         */
        val savedGame = stringPreferencesKey("saved_game_v2")
        val statistics = stringPreferencesKey("statistics_v2")
        val sound = booleanPreferencesKey("sound")
        val darkTheme = booleanPreferencesKey("dark_theme")
        val errorCheck = booleanPreferencesKey("automatic_error_check")
        val automaticNotes = booleanPreferencesKey("automatic_notes")
        val onlineSession = stringPreferencesKey("online_session_v1")
        val installationId = stringPreferencesKey("installation_id")
        val guestMode = booleanPreferencesKey("guest_mode")
    }
}
