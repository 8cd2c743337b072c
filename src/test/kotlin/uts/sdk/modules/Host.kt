/*
 * Shared setup for the module tests. It provides a Robolectric activity handed to UTSAndroid as
 * the host would hand it, and a script callback that records its calls into a list.
 */
package uts.sdk.modules

import android.app.Activity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.robolectric.Robolectric

/** What the host does before app script runs: hands UTSAndroid the app, an activity and the privacy flag. */
fun hostActivity(): Activity {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    UTSAndroid.context = activity.application
    UTSAndroid.activity = activity
    UTSAndroid.privacyAgreed = true
    return activity
}

/** A script callback that records its name and first argument. */
fun recorder(calls: MutableList<Pair<String, Any?>>, name: String) = UTSCallback { calls += name to it.firstOrNull() }
