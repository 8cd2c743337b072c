/*
 * Lets app script check for, and start, an app that handles a URL. Both operations use an
 * ACTION_VIEW intent built the same way.
 */
package uts.sdk.modules.utsOpenSchema

import android.content.Intent
import android.net.Uri
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSPromise

/**
 * Whether an installed app handles the URL (a web address or an app scheme).
 */
fun canOpenURL(url: String): Boolean {
	val context = UTSAndroid.getAppContext() ?: return false
	// resolveActivity gives null when no installed activity takes the intent, so false means
	// nothing would open.
	return viewIntent(url).resolveActivity(context.packageManager) != null
}

/**
 * Resolves once the app that handles the URL was started; rejects when none handles it.
 */
fun openSchema(url: String): UTSPromise<Unit> {
	return UTSPromise({ resolve, reject ->
		val context = UTSAndroid.getAppContext()
		// canOpenURL is checked first, so a URL that no app handles rejects the promise instead of
		// making startActivity throw.
		if (context == null || !canOpenURL(url)) {
			reject(UTSError("openSchema: no app can open " + url))
		} else {
			// NEW_TASK is needed because the activity is started from the app context, not from an
			// activity.
			context.startActivity(viewIntent(url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
			resolve(Unit)
		}
	})
}

private fun viewIntent(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))
