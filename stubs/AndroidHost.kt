// Stand-in for the Android device's part of a start, under Robolectric (the Android host here):
// it starts the stand-in servers and points the app at them, and does what the device does
// before an activity starts but Robolectric skips (the manifest's FirebaseInitProvider).
package purplechat.stubs

import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric

object AndroidHost {
    fun prepare() {
        StandIns.start()
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.calbenor.purplechat.firebaseinitprovider")
    }
}
