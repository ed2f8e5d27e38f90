// Stand-in for the office's WordPress REST API (wp-json/purple/v1, and the Pusher auth at
// wp-json/app/v1/pusher-auth), for tests and local runs; not the real server.
package purplechat.stubs

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

const val PUSHER_KEY = "YOUR_PUSHER_APP_KEY"
/**
 * This is a fixed secret, and only PusherStandIn's check shares it. A real Pusher app signs with
 * the secret issued for that app.
 */
private const val PUSHER_SECRET = "stand-in-secret"

/** The Pusher signature: hex of HMAC-SHA256 with the app secret. */
fun pusherSign(text: String): String {
    val mac = Mac.getInstance("HmacSHA256")
    mac.init(SecretKeySpec(PUSHER_SECRET.toByteArray(), "HmacSHA256"))
    return mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
}

class RestStandIn {
    private class User(val id: Int, val username: String, val password: String, val name: String, val role: String, val all_roles: String) {
        fun hasRole(role: String?) = role in all_roles.split(",")
    }
    private class Seed(val users: List<User>)
    private class Message(val id: Int, val sender_id: Int, val receiver_id: Int, val message: String, val time: String, val sender_name: String?)
    private data class Shift(val date: LocalDate, val hour: Int, val userId: Int)

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val users = gson.fromJson(File("stubs/seed.json").readText(), Seed::class.java).users.associateBy { it.id }
    private val passwords = HashMap<Int, String>()
    private val busy = HashSet<Int>()
    private val fcmTokens = HashMap<Int, String>()
    private val messages = ArrayList<Message>()
    private val shifts = ArrayList<Shift>()
    private val uploads = HashMap<Int, ByteArray>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port: Int get() = server.address.port
    /** While set, every request fails with 503, as from a server that is down. */
    @Volatile var down = false

    init {
        reset()
        server.createContext("/") { handle(it) }
    }

    fun start() = server.start()

    @Synchronized
    fun reset() {
        down = false
        passwords.clear()
        users.values.forEach { passwords[it.id] = it.password }
        busy.clear()
        fcmTokens.clear()
        messages.clear()
        shifts.clear()
        uploads.clear()
    }

    private fun handle(ex: HttpExchange) {
        if (down) return ex.sendResponseHeaders(503, -1).also { ex.close() }
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        // Parameters come only from the query and a urlencoded body, and a body's value wins over
        // the query's. A JSON body is not read, though the WordPress REST API also takes
        // parameters from a body sent as application/json.
        val params = form(ex.requestURI.rawQuery) +
            if (type.startsWith("application/x-www-form-urlencoded")) form(String(body)) else emptyMap()
        val answer = synchronized(this) { route(ex.requestURI.path, params, type, body) }
        val bytes = if (answer is ByteArray) answer else gson.toJson(answer ?: mapOf("success" to false)).toByteArray()
        ex.responseHeaders.add("Content-Type", if (answer is ByteArray) "image/jpeg" else "application/json; charset=UTF-8")
        // A null answer from route, which includes any unknown path, gives 404 with the body
        // {"success":false}. WordPress itself answers an unknown REST route with a 404 JSON error
        // whose code is rest_no_route.
        ex.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun form(text: String?): Map<String, String> =
        text.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }

    private fun route(path: String, p: Map<String, String>, type: String, body: ByteArray): Any? {
        val user = p["user_id"]?.toIntOrNull()?.let { users[it] }
        return when (path.removePrefix("/wp-json/purple/v1/")) {
            "login" -> {
                val u = users.values.find { it.username == p["username"] && passwords[it.id] == p["password"] }
                mapOf("success" to (u != null), "user_id" to (u?.id ?: 0), "name" to u?.name, "role" to u?.role, "all_roles" to u?.all_roles)
            }
            "change_password" -> {
                val newPassword = p["new_password"]
                if (user != null && newPassword != null && passwords[user.id] == p["old_password"]) {
                    passwords[user.id] = newPassword
                    mapOf("success" to true, "message" to "Passordet er endret")
                } else mapOf("success" to false, "message" to "Feil nåværende passord")
            }
            "update-fcm" -> {
                user?.let { fcmTokens[it.id] = p["fcm_token"].orEmpty() }
                mapOf("success" to (user != null))
            }
            "contacts" -> users.values.filter { it.hasRole(p["role"]) }.sortedBy { it.id }
                .map { mapOf("id" to it.id, "name" to it.name, "isGullteam" to it.hasRole("gullteam"), "is_busy" to (it.id in busy)) }
            "toggle-busy" -> {
                user?.let { if (!busy.remove(it.id)) busy += it.id }
                mapOf("success" to (user != null))
            }
            "send-message" -> {
                val sender = p["sender_id"]?.toIntOrNull()
                val receiver = p["receiver_id"]?.toIntOrNull()
                val text = p["message"]
                if (sender != null && receiver != null && text != null) {
                    val now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                    messages += Message(messages.size + 1, sender, receiver, text, now, users[sender]?.name)
                }
                mapOf("success" to (sender != null && receiver != null && text != null))
            }
            "messages" -> {
                val a = p["chat_with"]?.toIntOrNull()
                val b = p["my_id"]?.toIntOrNull()
                messages.filter { it.sender_id == a && it.receiver_id == b || it.sender_id == b && it.receiver_id == a }
            }
            "felles-messages" -> messages.filter { it.receiver_id == 0 }
            "upload-image" -> filePart(type, body)?.let {
                uploads[uploads.size + 1] = it
                mapOf("success" to true, "url" to "http://127.0.0.1:$port/uploads/${uploads.size}.jpg")
            } ?: mapOf("success" to false, "url" to null)
            "weekly-vaktplan" -> {
                val days = (0L..6L).map { monday(p["week"]).plusDays(it) }
                val taken = shifts.filter { it.date in days }.sortedWith(compareBy({ it.date }, { it.hour }, { it.userId }))
                mapOf(
                    "days" to days.map { it.toString() },
                    "shifts" to taken.map { mapOf("vakt_dato" to it.date.toString(), "vakt_time" to it.hour, "display_name" to users[it.userId]?.name) }
                )
            }
            "toggle-vaktplan" -> {
                val date = runCatching { LocalDate.parse(p["vakt_dato"]) }.getOrNull()
                val hour = p["vakt_time"]?.toIntOrNull()
                if (user != null && date != null && hour != null) {
                    val shift = Shift(date, hour, user.id)
                    if (!shifts.remove(shift)) shifts += shift
                }
                mapOf("success" to (user != null && date != null && hour != null))
            }
            "my-stats" -> {
                val monday = monday(p["week"])
                val id = user?.id ?: 0
                mapOf("success" to (user != null), "week" to hours(id, monday), "month" to hours(id, YearMonth.from(monday)))
            }
            "admin-stats" -> {
                val monday = monday(p["week"])
                val month = runCatching { YearMonth.parse(p["month"]) }.getOrNull() ?: YearMonth.from(monday)
                users.values.filter { it.hasRole("veileder") }.sortedBy { it.id }.map {
                    val rolle = if (it.hasRole("gullteam")) "Gullteam" else "Veileder"
                    mapOf("name" to it.name, "rolle" to rolle, "week" to hours(it.id, monday), "month" to hours(it.id, month))
                }
            }
            "/wp-json/app/v1/pusher-auth" -> user?.let {
                val socketId = p["socket_id"].orEmpty()
                val channel = p["channel_name"].orEmpty()
                if (channel.startsWith("presence-")) {
                    val data = gson.toJson(mapOf("user_id" to "${it.id}", "user_info" to mapOf("name" to it.name)))
                    mapOf("auth" to "$PUSHER_KEY:" + pusherSign("$socketId:$channel:$data"), "channel_data" to data)
                } else mapOf("auth" to "$PUSHER_KEY:" + pusherSign("$socketId:$channel"))
            }
            else -> if (path.startsWith("/uploads/")) uploads[path.removePrefix("/uploads/").removeSuffix(".jpg").toIntOrNull()] else null
        }
    }

    /** W's week (W a date in it, normally its Monday; empty or unparsable: this week), from Monday. */
    private fun monday(week: String?): LocalDate =
        (runCatching { LocalDate.parse(week) }.getOrNull() ?: LocalDate.now()).with(DayOfWeek.MONDAY)

    private fun hours(userId: Int, monday: LocalDate) =
        shifts.count { it.userId == userId && !it.date.isBefore(monday) && it.date.isBefore(monday.plusDays(7)) }

    private fun hours(userId: Int, month: YearMonth) = shifts.count { it.userId == userId && YearMonth.from(it.date) == month }

    /** The body of the multipart part named "file". */
    private fun filePart(type: String, body: ByteArray): ByteArray? {
        val boundary = type.substringAfter("boundary=", "").substringBefore(";").trim('"')
        if (boundary.isEmpty()) return null
        for (part in String(body, Charsets.ISO_8859_1).split("--$boundary")) {
            val start = part.indexOf("\r\n\r\n")
            if (start >= 0 && part.substring(0, start).contains("name=\"file\"")) {
                return part.substring(start + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            }
        }
        return null
    }
}
