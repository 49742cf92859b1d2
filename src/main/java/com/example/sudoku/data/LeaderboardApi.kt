/*
 * Talks to a JSON-over-HTTP leaderboard backend to sign players in, submit finished games and
 * fetch ranked entries. Each public method switches to the IO dispatcher, sends one call through
 * request, and maps the returned JSONObject into domain types. Both sign-in methods share
 * parseSession. submitScore sends a caller-supplied token as a Bearer header. Non-2xx replies
 * surface as IOException, and a missing required JSON key throws JSONException from the get calls.
 */
package com.example.sudoku.data

import com.example.sudoku.domain.AuthProvider
import com.example.sudoku.domain.Difficulty
import com.example.sudoku.domain.LeaderboardEntry
import com.example.sudoku.domain.LeaderboardFilters
import com.example.sudoku.domain.OnlineSession
import com.example.sudoku.domain.PlayerProfile
import com.example.sudoku.domain.SavedGame
import com.example.sudoku.domain.ScoreBreakdown
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LeaderboardApi {
    /**
     * The JVM system property sudoku.backend.url points the app at another backend. Trimming
     * keeps paths that start with '/' from producing a double slash.
     */
    private val baseUrl = (System.getProperty("sudoku.backend.url") ?: "https://sudoku.example").trimEnd('/')

    suspend fun authenticateGuest(installationId: String): OnlineSession = withContext(Dispatchers.IO) {
        parseSession(request("POST", "/auth/guest", JSONObject().put("installationId", installationId)))
    }

    suspend fun authenticateGooglePlay(serverAuthCode: String): OnlineSession = withContext(Dispatchers.IO) {
        parseSession(request("POST", "/auth/google-play", JSONObject().put("serverAuthCode", serverAuthCode)))
    }

    suspend fun submitScore(game: SavedGame, token: String): ScoreBreakdown = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("completionId", game.completionId)
            .put("difficulty", game.difficulty.name)
            .put("timeSeconds", (game.elapsedBeforeRunMs / 1_000).toInt())
            .put("hintsUsed", game.hintsUsed)
            .put("mistakes", game.mistakes)
        // Only the nested breakdown object is read, and its absence throws JSONException.
        val score = request("POST", "/score", body, token).getJSONObject("breakdown")
        ScoreBreakdown(
            base = score.getInt("base"),
            speedBonus = score.getInt("speedBonus"),
            hintPenalty = score.getInt("hintPenalty"),
            mistakePenalty = score.getInt("mistakePenalty"),
            total = score.getInt("total"),
        )
    }

    suspend fun getLeaderboard(filters: LeaderboardFilters): List<LeaderboardEntry> =
        withContext(Dispatchers.IO) {
            // The difficulty filter is optional, so with null the query is just period and sort,
            // e.g. "period=X&sort=Y". Only the difficulty name goes through encode, while the
            // apiValue strings are used as they are.
            val query = buildList {
                filters.difficulty?.let { add("difficulty=${encode(it.name)}") }
                add("period=${filters.period.apiValue}")
                add("sort=${filters.sort.apiValue}")
            }.joinToString("&")
            val json = request("GET", "/leaderboard?$query")
            val entries = json.getJSONArray("entries")
            List(entries.length()) { index ->
                val item = entries.getJSONObject(index)
                LeaderboardEntry(
                    rank = item.getInt("rank"),
                    playerId = item.getString("player_id"),
                    displayName = item.getString("display_name"),
                    avatarUrl = item.optString("avatar_url").takeIf { it.isNotBlank() },
                    difficulty = Difficulty.valueOf(item.getString("difficulty")),
                    timeSeconds = item.getInt("time_seconds"),
                    hintsUsed = item.getInt("hints_used"),
                    mistakes = item.getInt("mistakes"),
                    score = item.getInt("score"),
                    completedAt = item.getString("completed_at"),
                )
            }
        }

    private fun parseSession(json: JSONObject): OnlineSession {
        val player = json.getJSONObject("player")
        return OnlineSession(
            token = json.getString("token"),
            player = PlayerProfile(
                playerId = player.getString("player_id"),
                displayName = player.getString("display_name"),
                avatarUrl = player.optString("avatar_url").takeIf { it.isNotBlank() },
                provider = if (player.getString("provider") == "google_play") AuthProvider.GOOGLE_PLAY else AuthProvider.GUEST,
            ),
        )
    }

    private fun request(method: String, path: String, body: JSONObject? = null, token: String? = null): JSONObject {
        val connection = (URL("$baseUrl$path").openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 10_000
            readTimeout = 12_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            if (token != null) setRequestProperty("Authorization", "Bearer $token")
            // Output is enabled only when there is a body, so body-less GETs stay plain reads.
            if (body != null) doOutput = true
        }
        try {
            if (body != null) {
                connection.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(body.toString()) }
            }
            // Reading responseCode sends the request if needed and blocks until the status
            // arrives, within the timeouts above.
            val status = connection.responseCode
            // errorStream can be null, so the safe calls and orEmpty turn that into an empty
            // JSONObject.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // A non-JSON body makes JSONObject throw JSONException before the status check below
            // runs.
            val json = if (text.isBlank()) JSONObject() else JSONObject(text)
            // The message comes from the server's error field, or falls back to the status, e.g. a
            // 404 with an empty body gives "Serverfout 404".
            if (status !in 200..299) throw IOException(json.optString("error", "Serverfout $status"))
            return json
        } finally {
            // Running in finally releases the connection on success and on every exception.
            connection.disconnect()
        }
    }

    /**
     * Uses form-style encoding, so a space becomes '+'.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8.name())
}
