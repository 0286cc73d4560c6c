// Stand-in for the middleware server (not to be had here): answers the calls of MiddlewareApi
// from in-memory state seeded from stubs/seed.json, with EPG times laid around the current time.
@file:Suppress("UNCHECKED_CAST")

package stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import javax.imageio.ImageIO

typealias J = MutableMap<String, Any?>

private class Fail(val code: Int, msg: String) : Exception(msg)

object StubServer {
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
    private val lengths = listOf(30, 45, 60, 40, 50, 35) // programme minutes; each channel cycles them
    private val period = lengths.sum().toLong()
    private val png by lazy {
        val img = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
        img.setRGB(0, 0, 32, 32, IntArray(32 * 32) { 0x607D8B }, 0, 32)
        ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
    private val ok = 200 to emptyMap<String, Any>()
    private val hits = ArrayList<String>()
    private val sessions = HashMap<String, Pair<String, String>>() // token -> (username, device uuid)
    private var server: HttpServer? = null
    private lateinit var seed: J
    private lateinit var channels: List<J>
    private var seq = 100
    private var anchor = 0L // epoch minute at which a programme of the first channel starts

    val callbackHits: List<String> get() = synchronized(this) { hits.toList() }

    fun start(port: Int = 0): Int {
        reset()
        val s = HttpServer.create(InetSocketAddress(port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Reloads the seed and lays the EPG so that the seeded reminder's programme starts in 3-4 minutes. */
    @Synchronized
    fun reset() {
        seed = norm(json.fromJson(File(System.getProperty("stub.seed") ?: "stubs/seed.json").readText())) as J
        channels = seed["channels"] as List<J>
        sessions.clear()
        hits.clear()
        seq = 100
        anchor = nowMin() + 4
        ((seed["users"] as J).values.first() as J).list("reminders").add(reminder(0, prog(0, 0), ""))
    }

    private fun norm(x: Any?): Any? = when (x) {
        is Map<*, *> -> x.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key as String to norm(it.value) }
        is List<*> -> x.mapTo(ArrayList()) { norm(it) }
        is Double -> if (x % 1.0 == 0.0) x.toLong() else x
        else -> x
    }

    private fun J.list(k: String) = this[k] as MutableList<J>

    private fun nowMin() = System.currentTimeMillis() / 60000

    private fun time(min: Long) = fmt.format(Instant.ofEpochSecond(min * 60))

    private fun params(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    // Start minute of the k-th programme of channel i (k = 0 starts at anchor - 13 * i).
    private fun startOf(i: Int, k: Long): Long {
        val n = lengths.size.toLong()
        val r = Math.floorMod(k, n).toInt()
        return anchor - 13 * i + Math.floorDiv(k, n) * period + (0 until r).sumOf { lengths[(it + i) % lengths.size] }
    }

    private fun indexAt(i: Int, t: Long): Long {
        var k = Math.floorDiv(t - anchor + 13 * i, period) * lengths.size
        while (startOf(i, k + 1) <= t) k++
        return k
    }

    private fun prog(i: Int, k: Long): J {
        val c = channels[i]
        val s = startOf(i, k)
        val e = startOf(i, k + 1)
        val shows = c["shows"] as List<String>
        val title = shows[Math.floorMod(k, shows.size.toLong()).toInt()]
        return linkedMapOf(
            "title" to title, "desc" to "$title on ${c["title"]}.",
            "attributes" to mapOf("id" to "${c["id"]}-$s", "channel" to c["id"], "start" to time(s), "stop" to time(e)),
            "catchup" to if (c["catchup"] == true && e <= nowMin()) mapOf("value" to "1") else null
        )
    }

    private fun chIndex(id: String?) = channels.indexOfFirst { it["id"] == id }.takeIf { it >= 0 } ?: throw Fail(404, "No such channel")

    // Finds the programme with id "<channel>-<start minute>".
    private fun find(id: String?): Pair<Int, Long> {
        val i = channels.indexOfFirst { id?.substringBeforeLast('-') == it["id"] }
        val s = id?.substringAfterLast('-')?.toLongOrNull()
        if (i < 0 || s == null || startOf(i, indexAt(i, s)) != s) throw Fail(404, "No such programme")
        return i to indexAt(i, s)
    }

    private fun reminder(i: Int, p: J, desc: Any? = p["desc"]): J {
        val a = p["attributes"] as Map<String, Any?>
        return linkedMapOf(
            "id" to ++seq, "program_id" to a["id"], "title" to p["title"], "description" to desc,
            "start" to a["start"], "channel_id" to a["channel"], "channel_name" to channels[i]["title"]
        )
    }

    private fun device(uuid: String, model: String, os: String): J = linkedMapOf(
        "id" to "d${++seq}", "uuid" to uuid, "model" to mapOf("name" to model), "os" to os, "installation_date" to time(nowMin())
    )

    private fun profile(u: J, token: String) =
        u["profile"] as J + mapOf("session_token" to token, "active_devices" to u.list("devices").size.toString())

    private fun remove(list: MutableList<J>, id: String): Pair<Int, Any?> {
        if (!list.removeIf { it["id"].toString() == id }) throw Fail(404, "Not found")
        return ok
    }

    private fun vodRows(cat: String) = ((seed["vod"] as J)[cat] as List<J>? ?: emptyList()).map { r ->
        val items = when (val s = r["items"]) {
            "channels" -> channels.map {
                mapOf("id" to it["id"], "title" to it["title"], "type" to "CHANNEL", "channel_id" to it["id"], "parental_rating" to it["rating"], "adult" to it["adult"])
            }
            "epg" -> channels.indices.map { i ->
                val p = prog(i, indexAt(i, nowMin()))
                val a = p["attributes"] as Map<String, Any?>
                mapOf(
                    "id" to a["id"], "title" to p["title"], "type" to "EPG", "channel_id" to a["channel"], "start_time" to a["start"],
                    "channel_rating" to channels[i]["rating"], "adult" to channels[i]["adult"]
                )
            }
            else -> (s as List<String>).map { mapOf("id" to it) + (seed["items"] as J)[it] as J }
        }
        r + mapOf("items" to items, "epg" to (r["items"] == "epg"))
    }

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val (code, body) = try {
            route(ex)
        } catch (f: Fail) {
            f.code to mapOf("message" to f.message)
        }
        val bytes = when (body) {
            is ByteArray -> body
            is String -> body.toByteArray()
            else -> json.toJson(body).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", if (body is ByteArray) "image/png" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    // Answers (status, body): a ByteArray is sent as is, a String is raw JSON, anything else is written as JSON.
    private fun route(ex: HttpExchange): Pair<Int, Any?> {
        val m = ex.requestMethod
        val path = ex.requestURI.path.trim('/')
        val p = path.split('/')
        val q = params(ex.requestURI.rawQuery)
        val f = if (m == "POST") params(ex.requestBody.readBytes().decodeToString()) else q
        val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "localhost")
        val users = seed["users"] as J
        when {
            p[0] == "images" -> return 200 to png
            p[0] == "callback" && m == "GET" -> {
                hits.add(ex.requestURI.toString())
                return ok
            }
            path == "config" -> {
                val c = seed["config"] as J
                return 200 to c + mapOf("uuid" to q["uuid"].orEmpty(), "application_branding" to c["application_branding"] as J + ("logo" to "$base/images/logo.png"))
            }
            path == "login" && m == "POST" -> {
                val u = users[f["username"]] as J?
                if (u == null || u["password"] != f["password"]) throw Fail(401, "Wrong username or password")
                val token = UUID.randomUUID().toString()
                val uuid = f["uuid"].orEmpty()
                sessions[token] = f["username"]!! to uuid
                if (u.list("devices").none { it["uuid"] == uuid }) u.list("devices").add(device(uuid, "Android device", "Android"))
                return 200 to profile(u, token)
            }
        }
        val token = ex.requestHeaders.getFirst("Authorization").orEmpty()
        val (name, uuid) = sessions[token] ?: throw Fail(401, "Your session has ended, please log in again")
        val u = users[name] as J
        val devices = u.list("devices")
        return when {
            path == "logout" && m == "POST" -> {
                sessions.remove(token)
                ok
            }
            path == "menu" -> 200 to seed["menu"]
            path == "channels" -> 200 to channels.map { it - "shows" }
            path == "epg" -> {
                val i = chIndex(q["channel"])
                val d0 = Math.floorDiv(nowMin(), 1440L) * 1440 + (q["day"]?.toLong() ?: 0) * 1440
                200 to generateSequence(indexAt(i, d0)) { it + 1 }.takeWhile { startOf(i, it) < d0 + 1440 }.map { prog(i, it) }.toList()
            }
            path == "epg/now" -> 200 to channels.indices.map { prog(it, indexAt(it, nowMin())) }
            p[0] == "epg" && p.size == 2 -> 200 to find(p[1]).let { mapOf("programme" to prog(it.first, it.second)) }
            path == "reminders" && m == "GET" -> {
                val rs = u.list("reminders")
                200 to json.toJson(mapOf("reminder" to if (rs.size == 1) rs[0] else rs)).replace("\"description\":\"\"", "\"description\":{}")
            }
            path == "reminders" && m == "POST" -> {
                val (i, k) = find(f["epg_id"])
                val r = reminder(i, prog(i, k))
                u.list("reminders").add(r)
                200 to mapOf("reminder" to r)
            }
            p[0] == "reminders" && m == "DELETE" -> remove(u.list("reminders"), p[1])
            path == "usercontent" && m == "POST" -> {
                u.list("usercontent").add(linkedMapOf("id" to "${++seq}", "epg_program_id" to f["epg_id"], "channel_id" to f["channel_id"]))
                200 to u["usercontent"]
            }
            path == "usercontent" -> 200 to u["usercontent"]
            p[0] == "usercontent" && m == "DELETE" -> remove(u.list("usercontent"), p[1])
            path == "vod" -> 200 to vodRows(q["category"] ?: "2")
            p[0] == "vod" && p.getOrNull(1) == "series" -> 200 to ((seed["series"] as J)[p.getOrNull(2)] ?: throw Fail(404, "No such series"))
            path == "purchases" -> 200 to mapOf("purchases" to u["purchases"])
            path == "devices" -> 200 to devices
            path == "devices/activate" && m == "POST" -> {
                val codes = seed["activation_codes"] as MutableList<String>
                if (f["code"] !in codes) throw Fail(400, "The activation code is not valid")
                if (devices.size >= (u["profile"] as J)["max_allowed_devices"].toString().toInt()) throw Fail(400, "The maximum number of devices is reached")
                codes.remove(f["code"])
                devices.add(device("tv-" + f["code"], "Smart TV", "Android TV"))
                ok
            }
            p[0] == "devices" && m == "DELETE" -> {
                if (devices.any { it["id"] == p[1] && it["uuid"] == uuid }) throw Fail(400, "You cannot remove the device you are using")
                remove(devices, p[1])
            }
            path == "profile" && m == "POST" -> {
                (u["profile"] as J).putAll(f - "session_token")
                200 to profile(u, token)
            }
            path == "stream" -> {
                q["channel"]?.let { chIndex(it) }
                200 to mapOf("url" to "$base/stream/" + listOfNotNull(q["channel"], q["program"], q["vod"]).joinToString("_") + ".mp4")
            }
            else -> throw Fail(404, "Not found")
        }
    }
}

fun main(args: Array<String>) {
    println("Stub server on port " + StubServer.start(args.getOrNull(0)?.toInt() ?: 8089))
    Thread.currentThread().join()
}
