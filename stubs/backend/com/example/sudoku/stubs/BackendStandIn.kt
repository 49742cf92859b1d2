// Stand-in for the game's backend (a game's server, not rebuilt here): a small HTTP server on
// 127.0.0.1 and a free port that keeps players, sessions and scores in memory and answers the
// calls LeaderboardApi makes, in the JSON field names it reads. Scores come from the project's
// ScoreCalculator. start() points the app at it through the sudoku.backend.url property.
package com.example.sudoku.stubs

import com.example.sudoku.domain.Difficulty
import com.example.sudoku.domain.ScoreCalculator
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.Instant
import java.util.UUID

/**
 * Every request reaches the single root context, which routes it by method and path inside the
 * synchronized answer and turns any thrown exception into a 400 JSON error. A session token is a
 * random UUID that POST /score reads back from a Bearer header. Scores are stored once per
 * completionId, so a repeated post returns the first stored breakdown. GET /leaderboard filters by
 * difficulty and period, sorts by total or by time, and ranks from 1.
 */
class BackendStandIn private constructor() {
    private class Player(val id: String, val name: String, val provider: String)
    private class Score(val player: Player, val difficulty: Difficulty, val timeSeconds: Int, val hints: Int,
                        val mistakes: Int, val breakdown: JSONObject, val completedAt: Instant)

    private val players = mutableMapOf<String, Player>()
    private val sessions = mutableMapOf<String, Player>()
    private val scores = linkedMapOf<String, Score>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val (status, json) = try {
                answer(exchange)
            } catch (error: Exception) {
                400 to JSONObject().put("error", "Ongeldig verzoek: ${error.message}")
            }
            val bytes = json.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    @Synchronized
    private fun answer(exchange: HttpExchange): Pair<Int, JSONObject> {
        val body = if (exchange.requestMethod == "POST") JSONObject(exchange.requestBody.reader().readText()) else JSONObject()
        return when ("${exchange.requestMethod} ${exchange.requestURI.path}") {
            "POST /auth/guest" -> session(players.getOrPut("guest:" + body.getString("installationId")) {
                Player("guest-${players.size + 1}", "Gast ${players.size + 1}", "guest")
            })
            "POST /auth/google-play" -> {
                val code = body.optString("serverAuthCode")
                if (code.isBlank()) return 401 to JSONObject().put("error", "Ongeldige autorisatiecode")
                session(players.getOrPut("play:$code") { Player("play-${players.size + 1}", "Speler ${players.size + 1}", "google_play") })
            }
            "POST /score" -> {
                val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                val player = sessions[token] ?: return 401 to JSONObject().put("error", "Onbekende sessie")
                val score = scores.getOrPut(body.getString("completionId")) {
                    val difficulty = Difficulty.valueOf(body.getString("difficulty"))
                    val time = body.getInt("timeSeconds")
                    val hints = body.getInt("hintsUsed")
                    val mistakes = body.getInt("mistakes")
                    val breakdown = ScoreCalculator.calculate(difficulty, time, hints, mistakes)
                    Score(player, difficulty, time, hints, mistakes, JSONObject()
                        .put("base", breakdown.base).put("speedBonus", breakdown.speedBonus)
                        .put("hintPenalty", breakdown.hintPenalty).put("mistakePenalty", breakdown.mistakePenalty)
                        .put("total", breakdown.total), Instant.now())
                }
                200 to JSONObject().put("breakdown", score.breakdown)
            }
            "GET /leaderboard" -> 200 to JSONObject().put("entries", leaderboard(exchange.requestURI.rawQuery.orEmpty()))
            else -> 404 to JSONObject().put("error", "Niet gevonden")
        }
    }

    private fun session(player: Player): Pair<Int, JSONObject> {
        val token = UUID.randomUUID().toString()
        sessions[token] = player
        return 200 to JSONObject().put("token", token).put("player", JSONObject()
            .put("player_id", player.id).put("display_name", player.name).put("provider", player.provider))
    }

    private fun leaderboard(query: String): JSONArray {
        val params = query.split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val since = when (params["period"]) {
            "daily" -> Instant.now() - Duration.ofDays(1)
            "weekly" -> Instant.now() - Duration.ofDays(7)
            else -> Instant.MIN
        }
        val order = if (params["sort"] == "time") compareBy<Score>({ it.timeSeconds }, { -it.breakdown.getInt("total") })
        else compareBy({ -it.breakdown.getInt("total") }, { it.timeSeconds })
        val entries = scores.values
            .filter { score -> params["difficulty"].let { it == null || it == score.difficulty.name } && score.completedAt >= since }
            .sortedWith(order)
        return JSONArray(entries.mapIndexed { index, score ->
            JSONObject().put("rank", index + 1).put("player_id", score.player.id).put("display_name", score.player.name)
                .put("difficulty", score.difficulty.name).put("time_seconds", score.timeSeconds)
                .put("hints_used", score.hints).put("mistakes", score.mistakes)
                .put("score", score.breakdown.getInt("total")).put("completed_at", score.completedAt.toString())
        })
    }

    companion object {
        /** Starts a stand-in and points the app's LeaderboardApi at it. */
        fun start(): BackendStandIn = BackendStandIn().also { System.setProperty("sudoku.backend.url", it.url) }
    }
}
