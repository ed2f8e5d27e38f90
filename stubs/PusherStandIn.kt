// Stand-in for the Pusher Channels WebSocket service (the protocol pusher-java-client 2.4.4 speaks:
// subscribe with auth, presence members, client events), for tests and local runs; not the real service.
package purplechat.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class PusherStandIn : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
    private class Member(val userId: String, val info: JsonElement?)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val started = CountDownLatch(1)
    private var sockets = 0
    private val socketIds = HashMap<WebSocket, String>()
    // Each socket's channels, with its presence member (null on other channels).
    private val subscriptions = HashMap<WebSocket, HashMap<String, Member?>>()

    init {
        isReuseAddr = true
        connectionLostTimeout = 0
    }

    /** Starts and waits until bound, so that port is the real one. */
    override fun start() {
        super.start()
        started.await()
    }

    override fun onStart() = started.countDown()

    override fun onError(conn: WebSocket?, ex: Exception) {
        if (conn == null) started.countDown()
    }

    /**
     * The handshake is never read here, so the path's app key and protocol version go unchecked.
     * Pusher itself closes a connection for an unknown app key with a 4001 error.
     */
    @Synchronized
    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        val socketId = "${++sockets}.${(100000..999999).random()}"
        socketIds[conn] = socketId
        subscriptions[conn] = HashMap()
        send(conn, "pusher:connection_established", null, mapOf("socket_id" to socketId, "activity_timeout" to 120))
    }

    @Synchronized
    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        subscriptions[conn]?.keys?.toList()?.forEach { leave(conn, it) }
        subscriptions.remove(conn)
        socketIds.remove(conn)
    }

    @Synchronized
    override fun onMessage(conn: WebSocket, message: String) {
        val msg = runCatching { JsonParser.parseString(message).asJsonObject }.getOrNull() ?: return
        val event = msg["event"]?.asString ?: return
        val data = if (!event.startsWith("pusher:")) null
            else msg["data"]?.let { if (it.isJsonPrimitive) runCatching { JsonParser.parseString(it.asString) }.getOrNull() else it }
        when {
            event == "pusher:ping" -> send(conn, "pusher:pong", null, "{}")
            event == "pusher:subscribe" && data is JsonObject -> subscribe(conn, data)
            event == "pusher:unsubscribe" && data is JsonObject -> data["channel"]?.asString?.let { leave(conn, it) }
            event.startsWith("client-") -> relay(conn, event, msg["channel"]?.asString, msg["data"])
        }
    }

    private fun subscribe(conn: WebSocket, data: JsonObject) {
        val channel = data["channel"]?.asString ?: return
        val channelData = data["channel_data"]?.asString
        val presence = channel.startsWith("presence-")
        val member = if (presence) channelData?.let { JsonParser.parseString(it).asJsonObject }
            ?.let { d -> d["user_id"]?.asString?.let { Member(it, d["user_info"]) } } else null
        if (presence || channel.startsWith("private-")) {
            val signed = listOfNotNull(socketIds[conn], channel, channelData).joinToString(":")
            if (data["auth"]?.asString != "$PUSHER_KEY:" + pusherSign(signed) || presence && member == null) {
                send(conn, "pusher:subscription_error", channel, mapOf("type" to "AuthError", "error" to "Invalid signature", "status" to 401))
                return
            }
        }
        val mine = subscriptions.getValue(conn)
        val wasMember = member != null && members(channel).containsKey(member.userId)
        mine[channel] = member
        if (member == null) {
            send(conn, "pusher_internal:subscription_succeeded", channel, "{}")
            return
        }
        val all = members(channel)
        send(conn, "pusher_internal:subscription_succeeded", channel,
            mapOf("presence" to mapOf("ids" to all.keys, "hash" to all, "count" to all.size)))
        if (!wasMember) {
            others(conn, channel).forEach {
                send(it, "pusher_internal:member_added", channel, mapOf("user_id" to member.userId, "user_info" to member.info))
            }
        }
    }

    private fun leave(conn: WebSocket, channel: String) {
        val member = subscriptions[conn]?.remove(channel) ?: return
        if (!members(channel).containsKey(member.userId)) {
            others(conn, channel).forEach { send(it, "pusher_internal:member_removed", channel, mapOf("user_id" to member.userId)) }
        }
    }

    private fun relay(conn: WebSocket, event: String, channel: String?, data: JsonElement?) {
        val mine = subscriptions[conn] ?: return
        // A client event on a channel this socket has not joined, or on one that is neither
        // private nor presence, is dropped with no reply. Pusher answers such an event with a
        // pusher:error message.
        if (channel == null || channel !in mine || !channel.startsWith("private-") && !channel.startsWith("presence-")) return
        val text = data?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: "{}"
        others(conn, channel).forEach { send(it, event, channel, text, mine[channel]?.userId) }
    }

    /** The presence members of a channel, user id to info, each user once. */
    private fun members(channel: String): Map<String, JsonElement?> =
        subscriptions.values.mapNotNull { it[channel] }.associate { it.userId to it.info }

    private fun others(conn: WebSocket, channel: String) =
        subscriptions.filter { (socket, channels) -> socket != conn && channel in channels }.keys

    /** Sends an event; its data goes as a JSON string, as in the protocol. */
    private fun send(conn: WebSocket, event: String, channel: String?, data: Any, userId: String? = null) {
        val msg = linkedMapOf<String, Any>("event" to event)
        channel?.let { msg["channel"] = it }
        msg["data"] = data as? String ?: gson.toJson(data)
        userId?.let { msg["user_id"] = it }
        if (conn.isOpen) conn.send(gson.toJson(msg))
    }
}
