/*
 * Keeps one process-wide Pusher connection and exposes it to the UI as coroutine flows.
 * connectAndListen builds the client once. The first CONNECTED state change subscribes three
 * channels: the network presence channel, this user's private inbox and the shared chat channel.
 * Their listeners write into the state flows or emit on the shared flow. The trigger methods build
 * a JSON payload and send it at once if the channel is subscribed; otherwise they queue it in
 * pendingEvents until that channel's onSubscriptionSucceeded calls triggerPending. disconnect
 * resets the client, flags, queue and state flows, so that connectAndListen can start again.
 */
package com.calbenor.purplechat

import android.content.Context

import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PresenceChannelEventListener
import com.pusher.client.channel.PrivateChannel
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.User
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

import org.json.JSONObject

object PusherManager {
    /**
     * Null means no client. connectAndListen sets it, disconnect clears it, and the connection
     * listener compares it by identity to ignore a client that has since been replaced.
     */
    private var pusher: Pusher? = null
    /**
     * Makes the three subscriptions run once per client, even if CONNECTED is reported again after
     * a reconnect. Only disconnect sets it back to false.
     */
    private var hasSubscribed = false
    
    // 1. HOVED-LISTENER FOR NETTVERKET (Hvem er online?)
    private val _onlineUserIds = MutableStateFlow<Set<Int>>(emptySet())
    /**
     * Holds numeric presence member ids. Members whose id does not parse as an Int are left out.
     */
    val onlineUserIds = _onlineUserIds.asStateFlow()

    // 2. EVENT-LISTENER FOR FELLES-CHATTEN (Meldinger & Hvem er i rommet?)
    private val _fellesMessages = MutableStateFlow<List<MockMessage>>(emptyList())
    /**
     * Each incoming message replaces the list with a new one, so collectors always see a new
     * value.
     */
    val fellesMessages = _fellesMessages.asStateFlow()

    /**
     * Same as onlineUserIds, but built from the members of the shared chat presence channel.
     */
    private val _fellesOnlineUserIds = MutableStateFlow<Set<Int>>(emptySet())
    val fellesOnlineUserIds = _fellesOnlineUserIds.asStateFlow()

    // 3. EVENT-LISTENER FOR PRIVATE MELDINGER
    private val _incomingPrivateMessage = MutableSharedFlow<Pair<Int, MockMessage>>(extraBufferCapacity = 10)
    val incomingPrivateMessage = _incomingPrivateMessage.asSharedFlow()

    // Client events sent while their channel was still subscribing, by channel name; triggerPending sends them.
    private val pendingEvents = HashMap<String, MutableList<Pair<String, String>>>()

    /**
     * Returns at once while a client exists, so repeated calls do nothing until disconnect clears
     * the field.
     */
    fun connectAndListen(context: Context, myUserId: Int) {
        if (pusher != null) return
        
        // The user id travels as a query parameter to the auth endpoint, which the authorizer
        // calls when subscribing to private and presence channels.
        val authUrl = "${ServerSetting.apiBase}wp-json/app/v1/pusher-auth?user_id=$myUserId"
        val authorizer = HttpAuthorizer(authUrl)
        val options = PusherOptions().setCluster("eu").setAuthorizer(authorizer)
        // The server setting, when given, wins over the cluster (so it is set after it).
        ServerSetting.pusherHost?.let { options.setHost(it).setWsPort(ServerSetting.pusherPort ?: 80).setUseTLS(false) }
        pusher = Pusher("YOUR_PUSHER_APP_KEY", options)
        // The listener compares this captured client with the current field.
        val client = pusher
        
        // ConnectionState.ALL delivers every state change to the listener, not just some.
        pusher?.connect(object : ConnectionEventListener {
            override fun onConnectionStateChange(change: ConnectionStateChange) {
                // A client that disconnect() dropped while it still connected takes no part.
                if (change.currentState == ConnectionState.CONNECTED && !hasSubscribed && pusher === client) {
                    hasSubscribed = true
                    subscribeToPresenceChannel()
                    subscribeToPrivateInbox(context, myUserId)
                    subscribeToFellesChat()
                }
            }
            // Connection errors are ignored, and nothing here retries.
            override fun onError(message: String?, code: String?, e: Exception?) {}
        }, ConnectionState.ALL)
    }

    private fun subscribeToPresenceChannel() {
        try {
            pusher?.subscribePresence("presence-purple-chat", object : PresenceChannelEventListener {
                override fun onUsersInformationReceived(channelName: String?, users: Set<User>?) {
                    try {
                        val safeUsers = users ?: emptySet()
                        // The first member list replaces the set as a whole. For example, ids "3",
                        // "x" and "7" give {3, 7}.
                        _onlineUserIds.value = safeUsers.mapNotNull { user -> user.id?.toIntOrNull() }.toSet()
                    } catch (e: Exception) {}
                }
                override fun userSubscribed(channelName: String?, user: User?) {
                    if (user != null) {
                        try {
                            val id = user.id?.toIntOrNull()
                            // Adding an id that is already in the set leaves it unchanged, so a
                            // duplicate join is harmless.
                            if (id != null) _onlineUserIds.value = _onlineUserIds.value + id
                        } catch (e: Exception) {}
                    }
                }
                override fun userUnsubscribed(channelName: String?, user: User?) {
                    if (user != null) {
                        try {
                            val id = user.id?.toIntOrNull()
                            // Removes the id, even though the same user could still have another
                            // connection counted as a member.
                            if (id != null) _onlineUserIds.value = _onlineUserIds.value - id
                        } catch (e: Exception) {}
                    }
                }
                override fun onSubscriptionSucceeded(c: String?) {}
                override fun onAuthenticationFailure(msg: String?, e: Exception?) {}
                override fun onEvent(event: PusherEvent?) {}
            })
        } catch (e: Exception) {}
    }

    private fun subscribeToPrivateInbox(context: Context, myUserId: Int) {
        try {
            pusher?.subscribePrivate("private-inbox-$myUserId", object : PrivateChannelEventListener {
                override fun onSubscriptionSucceeded(c: String?) {}
                override fun onAuthenticationFailure(msg: String?, e: Exception?) {}
                override fun onEvent(event: PusherEvent?) {
                    try {
                        if (event?.eventName == "client-purple-msg") {
                            // Missing data is parsed as an empty object. senderId then defaults to
                            // 0, and the event is skipped below.
                            val dataObj = JSONObject(event.data ?: "{}")
                            val senderId = dataObj.optInt("sender_id", 0)
                            val msg = dataObj.optString("message", "")
                            val sName = dataObj.optString("sender_name", "Ukjent")
                            val time = dataObj.optString("time", "")
                            val formattedTime = time.formatMessageTime()
                            
                            // A sender id of 0 or less is ignored entirely: no unread mark and no
                            // emit.
                            if (senderId > 0) {
                                val prefs = context.getSharedPreferences("PurpleChatPrefs", Context.MODE_PRIVATE)
                                // The stored set is copied into a new mutable set, changed, and
                                // then written back, rather than edited in place.
                                val currentUnread = prefs.getStringSet("UNREAD_IDS", emptySet())?.toMutableSet() ?: mutableSetOf()
                                currentUnread.add(senderId.toString())
                                prefs.edit().putStringSet("UNREAD_IDS", currentUnread).apply()
                                
                                // An empty message still marks the sender as unread but emits
                                // nothing.
                                if (msg.isNotEmpty()) {
                                    // tryEmit does not suspend; if the buffer is full, the message
                                    // is dropped.
                                    _incomingPrivateMessage.tryEmit(Pair(senderId, MockMessage(sName, msg, formattedTime, false)))
                                }
                            }
                        }
                    } catch (e: Exception) {}
                }
            }, "client-purple-msg")
        } catch (e: Exception) {}
    }

    private fun subscribeToFellesChat() {
        try {
            pusher?.subscribePresence("presence-felles-chat", object : PresenceChannelEventListener {
                override fun onUsersInformationReceived(channelName: String?, users: Set<User>?) {
                    try {
                        val safeUsers = users ?: emptySet()
                        _fellesOnlineUserIds.value = safeUsers.mapNotNull { user -> user.id?.toIntOrNull() }.toSet()
                    } catch (e: Exception) {}
                }
                override fun userSubscribed(channelName: String?, user: User?) {
                    if (user != null) {
                        try {
                            val id = user.id?.toIntOrNull()
                            if (id != null) _fellesOnlineUserIds.value = _fellesOnlineUserIds.value + id
                        } catch (e: Exception) {}
                    }
                }
                override fun userUnsubscribed(channelName: String?, user: User?) {
                    if (user != null) {
                        try {
                            val id = user.id?.toIntOrNull()
                            if (id != null) _fellesOnlineUserIds.value = _fellesOnlineUserIds.value - id
                        } catch (e: Exception) {}
                    }
                }
                // Sends any messages that triggerFellesMessage queued while this subscription was
                // still pending.
                override fun onSubscriptionSucceeded(c: String?) {
                    try { triggerPending(pusher?.getPresenceChannel("presence-felles-chat")) } catch (e: Exception) {}
                }
                override fun onAuthenticationFailure(msg: String?, e: Exception?) {}
                override fun onEvent(event: PusherEvent?) {
                    try {
                        if (event?.eventName == "client-felles-msg") {
                            val data = JSONObject(event.data ?: "{}")
                            val msg = data.optString("message", "")
                            val sName = data.optString("sender_name", "Ukjent")
                            val time = data.optString("time", "")
                            val formattedTime = time.formatMessageTime()
                            
                            // Appended after any list that setInitialFellesMessages put there, so
                            // history comes first and live messages follow.
                            if (msg.isNotEmpty()) {
                                // Bygger en ny liste med den nye meldingen lagt til
                                _fellesMessages.value = _fellesMessages.value + MockMessage(sName, msg, formattedTime, false)
                            }
                        }
                    } catch (e: Exception) {}
                }
            }, "client-felles-msg")
        } catch (e: Exception) {}
    }

    /**
     * Removing an id that is not in the set leaves it unchanged, but the set is still written
     * back.
     */
    fun clearAlert(context: Context, userId: Int) {
        val prefs = context.getSharedPreferences("PurpleChatPrefs", Context.MODE_PRIVATE)
        val currentUnread = prefs.getStringSet("UNREAD_IDS", emptySet())?.toMutableSet() ?: mutableSetOf()
        currentUnread.remove(userId.toString())
        prefs.edit().putStringSet("UNREAD_IDS", currentUnread).apply()
    }

    // Sends the client events that waited for channel's subscription.
    @Synchronized
    private fun triggerPending(channel: PrivateChannel?) {
        // remove takes the list out of the map, so each queued event is sent once. The events go
        // in the order they were queued. A null channel looks up a null key and sends nothing.
        pendingEvents.remove(channel?.name)?.forEach { (eventName, data) -> channel?.trigger(eventName, data) }
    }

    // Sender melding til en spesifikk person i det private rommet
    @Synchronized
    fun triggerPrivateMessage(chatWithId: Int, message: String, myId: Int, myName: String, time: String) {
        // Three cases. If the channel is subscribed, the event is sent now. If the channel exists
        // but is still subscribing, the event is queued. If there is no channel, it is queued and
        // a subscription is started. For example, two quick messages to user 5: the first
        // subscribes and queues, the second finds the channel pending and appends, and both are
        // sent in order on success.
        try {
            val channelName = "private-inbox-$chatWithId"
            val eventName = "client-purple-msg"
            val dataObj = JSONObject().apply {
                put("message", message)
                put("sender_id", myId)
                put("sender_name", myName)
                put("time", time)
            }
            val jsonStr = dataObj.toString()

            val pChannel = pusher?.getPrivateChannel(channelName)
            if (pChannel != null && pChannel.isSubscribed) {
                pChannel.trigger(eventName, jsonStr)
            } else if (pChannel != null) {
                // Still subscribing: sent with the others once the subscription succeeds.
                pendingEvents.getOrPut(channelName) { mutableListOf() } += eventName to jsonStr
            } else {
                // No channel exists yet, so this starts a new queue for it. The listener below
                // flushes it once the server authorizes the subscription.
                pendingEvents[channelName] = mutableListOf(eventName to jsonStr)
                pusher?.subscribePrivate(channelName, object : PrivateChannelEventListener {
                    override fun onSubscriptionSucceeded(c: String?) {
                        // The channel is looked up again by name here, instead of using the
                        // listener's argument.
                        try { triggerPending(pusher?.getPrivateChannel(channelName)) } catch (e: Exception) {}
                    }
                    override fun onAuthenticationFailure(msg: String?, e: Exception?) {}
                    override fun onEvent(event: PusherEvent?) {}
                })
            }
        } catch (e: Exception) {}
    }

    // Sender melding i fellesskapet
    @Synchronized
    fun triggerFellesMessage(message: String, myName: String, time: String) {
        // Same three-way send as triggerPrivateMessage, but on the shared presence channel. Once
        // connectAndListen has subscribed it, that channel normally already exists.
        try {
            val channelName = "presence-felles-chat"
            val eventName = "client-felles-msg"
            val dataObj = JSONObject().apply {
                put("message", message)
                put("sender_name", myName)
                put("time", time)
            }
            val jsonStr = dataObj.toString()

            val pChannel = pusher?.getPresenceChannel(channelName)
            if (pChannel != null && pChannel.isSubscribed) {
                pChannel.trigger(eventName, jsonStr)
            } else if (pChannel != null) {
                // Still subscribing: sent with the others once the subscription succeeds.
                pendingEvents.getOrPut(channelName) { mutableListOf() } += eventName to jsonStr
            } else {
                pendingEvents[channelName] = mutableListOf(eventName to jsonStr)
                pusher?.subscribePresence(channelName, object : PresenceChannelEventListener {
                    override fun onEvent(event: PusherEvent?) {}
                    override fun onSubscriptionSucceeded(c: String?) {
                        // Flushes the queue created just above, in the same way as the shared chat
                        // listener.
                        try { triggerPending(pusher?.getPresenceChannel(channelName)) } catch (e: Exception) {}
                    }
                    override fun onAuthenticationFailure(msg: String?, e: Exception?) {}
                    override fun onUsersInformationReceived(c: String?, users: Set<User>?) {}
                    override fun userSubscribed(c: String?, user: User?) {}
                    override fun userUnsubscribed(c: String?, user: User?) {}
                })
            }
        } catch (e: Exception) {}
    }

    // Setter startlisten med meldinger for fellesskapet
    fun setInitialFellesMessages(msgs: List<MockMessage>) {
        // Replaces the whole list. Messages that arrive later are appended to it.
        _fellesMessages.value = msgs
    }

    // Nødstopp av lytterne
    fun disconnect() {
        // Errors from the library are swallowed, so the field below is cleared either way.
        try { pusher?.disconnect() } catch (e: Exception) {}
        pusher = null
        hasSubscribed = false
        // Locks the same monitor as the @Synchronized trigger methods, so clearing cannot
        // interleave with queueing or flushing.
        synchronized(this) { pendingEvents.clear() }
        // The state flows are reset so that collectors see empty state. incomingPrivateMessage
        // holds no state, so there is nothing to reset there.
        _onlineUserIds.value = emptySet()
        _fellesMessages.value = emptyList()
        _fellesOnlineUserIds.value = emptySet()
    }
	// Sender ut et "Busy Status" ping til alle nettverkets lyttere
    fun triggerBusyStatus(userId: Int, isBusy: Boolean) {
        // Unlike the other trigger methods, nothing is queued here. The event is only sent if the
        // channel is already subscribed.
        try {
            // Vi bruker hovedkanalen for tilstedeværelse
            val channelName = "presence-purple-chat"
            val eventName = "client-busy-status"
            
            // The payload carries the user id and a boolean busy flag for listeners on the network
            // presence channel.
            val dataObj = JSONObject().apply {
                put("user_id", userId)
                put("is_busy", isBusy)
            }
            val jsonStr = dataObj.toString()

            // Sender bare hvis vi allerede er koblet til kanalen
            val pChannel = pusher?.getPresenceChannel(channelName)
            if (pChannel != null && pChannel.isSubscribed) {
                pChannel.trigger(eventName, jsonStr)
            }
        } catch (e: Exception) {}
    }
}
