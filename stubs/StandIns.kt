// Starts the stand-ins of stubs/ (the REST API and the Pusher service) on 127.0.0.1 and points the
// app's server setting at them, for tests and local runs; not the real servers.
package purplechat.stubs

object StandIns {
    val rest = RestStandIn()
    val pusher = PusherStandIn()
    private var started = false

    /** Starts both once per JVM and sets the system properties the app's ServerSetting reads. */
    @Synchronized
    fun start() {
        if (started) return
        rest.start()
        pusher.start()
        System.setProperty("purplechat.api_base", "http://127.0.0.1:${rest.port}/")
        System.setProperty("purplechat.pusher_host", "127.0.0.1")
        System.setProperty("purplechat.pusher_port", "${pusher.port}")
        started = true
    }
}

fun main() {
    StandIns.start()
    for (name in listOf("purplechat.api_base", "purplechat.pusher_host", "purplechat.pusher_port")) {
        println("$name=${System.getProperty(name)}")
    }
    Thread.currentThread().join()
}
