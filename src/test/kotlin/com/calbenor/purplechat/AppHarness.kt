package com.calbenor.purplechat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PresenceChannelEventListener
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.User
import com.pusher.client.connection.ConnectionState
import com.pusher.client.util.HttpAuthorizer
import java.io.ByteArrayInputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import purplechat.stubs.AndroidHost
import purplechat.stubs.StandIns

// The tests' shared part: MainActivity started as a user starts it, against fresh stand-ins.
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {
    // Compose runs on the main thread, as in the app (the test default resumes it on any thread).
    @get:Rule val compose = createEmptyComposeRule(Dispatchers.Main)
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val prefs get() = context.getSharedPreferences("PurpleChatPrefs", Context.MODE_PRIVATE)
    /**
     * Null until start; the view helpers below need it set.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Every extra client made by otherClient, disconnected in stop.
     */
    private val others = ArrayList<Pusher>()

    /** Starts the app; with a user id, as after that user's saved login. */
    fun start(userId: Int = 0, name: String = "", roles: String = "", seed: suspend ApiService.() -> Unit = {}) {
        AndroidHost.prepare()
        // Reset before seeding, so each test's seed runs against a fresh StandIns.rest.
        StandIns.rest.reset()
        // The seed runs to completion before the activity launches, so the first screen already
        // sees its data.
        runBlocking { RetrofitClient.instance.seed() }
        // A user id of 0 saves no login, so the app starts on LOGIN. With roles
        // "veileder,gullteam", USER_ROLE gets "veileder" and ALL_ROLES the whole string.
        if (userId != 0) {
            // commit writes synchronously, so the activity launched below reads these keys.
            prefs.edit().putInt("USER_ID", userId).putString("USER_NAME", name)
                .putString("USER_ROLE", roles.substringBefore(",")).putString("ALL_ROLES", roles).commit()
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun <T> api(call: suspend ApiService.() -> T): T = runBlocking { RetrofitClient.instance.call() }

    /**
     * Substring match over all nodes, so partial text and repeated text both count.
     */
    fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    fun waitFor(text: String) = waitUntil { shown(text) }
    // Runs what waits on the main looper (Dispatchers.Main, toasts) while waiting.
    fun waitUntil(check: () -> Boolean) = compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); check() }
    /**
     * Clicks the first match once the text shows; repeated text picks the earliest node.
     */
    fun click(text: String) { waitFor(text); compose.onAllNodesWithText(text)[0].performClick() }
    /**
     * onNodeWithText requires exactly one node matching the field's label text.
     */
    fun type(field: String, text: String) = compose.onNodeWithText(field, substring = true).performTextInput(text)

    /** Whether a message body (an HTML TextView inside Compose) shows text. */
    fun messageShown(text: String): Boolean {
        // Recurses through every ViewGroup child, so a TextView at any depth counts.
        fun View.has(): Boolean = this is TextView && this.text.contains(text) || this is ViewGroup && (0 until childCount).any { getChildAt(it).has() }
        var found = false
        scenario!!.onActivity { found = it.window.decorView.has() }
        return found
    }

    /** Answers the image picker that the screen opened with an image of these bytes. */
    fun pickImage(bytes: ByteArray) = scenario!!.onActivity { activity ->
        val uri = Uri.parse("content://test/bilde.jpg")
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** Waits until the app's Pusher connection has joined its channels (the last is the shared chat). */
    fun awaitAppOnline(userId: Int) = waitUntil { userId in PusherManager.fellesOnlineUserIds.value }

    /** Another user's Pusher client, subscribed to channel through the stand-in's auth; events land in received. */
    fun otherClient(userId: Int, channel: String, event: String, received: MutableList<String> = ArrayList()): Pusher {
        val options = PusherOptions().setCluster("eu")
            .setAuthorizer(HttpAuthorizer("${ServerSetting.apiBase}wp-json/app/v1/pusher-auth?user_id=$userId"))
        options.setHost(ServerSetting.pusherHost).setWsPort(ServerSetting.pusherPort!!).setUseTLS(false)
        val pusher = Pusher("YOUR_PUSHER_APP_KEY", options).also { others += it }
        val subscribed = CountDownLatch(1)
        val listener = object : PresenceChannelEventListener, PrivateChannelEventListener {
            override fun onSubscriptionSucceeded(channelName: String?) = subscribed.countDown()
            // Events arrive on Pusher's thread, so writes lock received, and readers must take the
            // same lock; a null payload is stored as an empty string.
            override fun onEvent(e: PusherEvent?) { synchronized(received) { received += e?.data ?: "" } }
            override fun onAuthenticationFailure(message: String?, e: Exception?) {}
            override fun onUsersInformationReceived(channelName: String?, users: Set<User>?) {}
            override fun userSubscribed(channelName: String?, user: User?) {}
            override fun userUnsubscribed(channelName: String?, user: User?) {}
        }
        pusher.connect()
        // The channel prefix picks the subscription kind; both use the same listener and event
        // name.
        if (channel.startsWith("presence-")) pusher.subscribePresence(channel, listener, event) else pusher.subscribePrivate(channel, listener, event)
        // Throws if the subscription has not succeeded within ten seconds, failing the test early.
        check(subscribed.await(10, TimeUnit.SECONDS))
        return pusher
    }

    fun Pusher.trigger(channel: String, event: String, data: String) =
        if (channel.startsWith("presence-")) getPresenceChannel(channel).trigger(event, data) else getPrivateChannel(channel).trigger(event, data)

    /**
     * Member ids are parsed as Int, so a non-numeric id throws here.
     */
    fun Pusher.members(channel: String): Set<Int> = getPresenceChannel(channel).users.map { it.id.toInt() }.toSet()

    /**
     * Reads a static field of PusherManager by reflection, since the harness has no other access
     * to the app's client.
     */
    private fun appPusher(field: String): Any? = PusherManager::class.java.getDeclaredField(field).run { isAccessible = true; get(null) }

    @After fun stop() {
        // A client closed while it still connects would connect later into the next test.
        val client = appPusher("pusher") as Pusher?
        client?.let { waitUntil { it.connection.state == ConnectionState.CONNECTED && appPusher("hasSubscribed") == true } }
        scenario?.close()
        client?.let { waitUntil { it.connection.state == ConnectionState.DISCONNECTED } }
        // Extra clients are disconnected last, after the app's own client has gone.
        others.forEach { it.disconnect() }
    }
}
