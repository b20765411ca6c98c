/*
 * Robolectric tests of the launcher Splash activity: after idling 2100 ms it opens MainActivity
 * for a signed-in account or shows the login screen, and while offline a dialog retries or closes.
 * Sign-in is driven by capturing the RC_SIGN_IN intent and feeding a result back, with accounts
 * built through a SafeParcel. Connectivity is set on the shadow ConnectivityManager, and saved
 * users are read from the user_log preferences that saveUserLog writes.
 */
package com.pelrirel.music.refreshing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.Parcel
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.pelrirel.music.refreshing.media.library.VolleySingleton
import kotlinx.android.synthetic.main.splash.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    private val app = RuntimeEnvironment.getApplication()
    private val userLog = app.getSharedPreferences("user_log", Context.MODE_PRIVATE)

    /**
     * A connected Wi-Fi network makes CommonUtils.isOnline true; a null active network makes it
     * false.
     */
    private fun setOnline(online: Boolean) = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        .setActiveNetworkInfo(if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)

    private fun launch(): Splash {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(Splash::class.java.name, intent.component!!.className)
        // setup runs the activity from create through resume with the launcher intent.
        return Robolectric.buildActivity(Splash::class.java, intent).setup().get()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    private fun assertOpenedMain(activity: Activity) {
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        assertTrue(activity.isFinishing)
    }

    /**
     * Builds an account by writing its fields into a SafeParcel and reading it back through
     * CREATOR; a null name leaves that field out, giving an account with no display name.
     */
    private fun account(name: String?, email: String): GoogleSignInAccount {
        val parcel = Parcel.obtain()
        val header = SafeParcelWriter.beginObjectHeader(parcel)
        SafeParcelWriter.writeInt(parcel, 1, 3)
        SafeParcelWriter.writeString(parcel, 2, "id", false)
        SafeParcelWriter.writeString(parcel, 4, email, false)
        name?.let { SafeParcelWriter.writeString(parcel, 5, it, false) }
        SafeParcelWriter.writeLong(parcel, 8, Long.MAX_VALUE / 2)
        SafeParcelWriter.writeString(parcel, 9, "obfuscated", false)
        SafeParcelWriter.writeTypedList(parcel, 10, listOf<Scope>(), false)
        SafeParcelWriter.finishObjectHeader(parcel, header)
        parcel.setDataPosition(0)
        return GoogleSignInAccount.CREATOR.createFromParcel(parcel)
    }

    /** Plays Google's sign-in service: hands [data] back for the intent that the login button started. */
    private fun signIn(resultCode: Int, data: Intent?): Splash {
        val splash = launch()
        idle(2100)
        splash.loginButton.performClick()
        val started = shadowOf(splash).nextStartedActivityForResult
        assertEquals(RC_SIGN_IN, started.requestCode)
        // startActivityForResult also lands in the started-activity queue; taking it here leaves
        // later nextStartedActivity checks seeing only what the result triggers.
        assertEquals(started.intent, shadowOf(splash).nextStartedActivity)
        // Delivers the result to the activity's onActivityResult, as if the sign-in screen had
        // returned.
        shadowOf(splash).receiveResult(started.intent, resultCode, data)
        return splash
    }

    @Test
    fun startCreatesTheApplicationAndShakesTheRing() {
        val splash = launch()
        // Launch must create the Application that VolleySingleton.instance points to and start an
        // animation on the ring.
        assertSame(app, VolleySingleton.instance)
        assertTrue(shadowOf(splash.ring).animations.isNotEmpty())
    }

    @Test
    fun signedInAccountOpensMainActivity() {
        // Hands zbe the default options and an account before launching, and calls zbd in finally
        // so it runs even when an assertion fails.
        zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account("Ann", "ann@example.com"))
        try {
            val splash = launch()
            idle(2100)
            assertOpenedMain(splash)
        } finally {
            zbn.zbc(app).zbd()
        }
    }

    @Test
    fun withoutAccountTheLoginScreenShows() {
        val splash = launch()
        idle(2100)
        // With no account after the delay: logo text and spinner hidden, colorSplashText
        // background, launcher icon at x 23, the login view shown and nothing started.
        assertEquals(View.GONE, splash.kotlinLogoTextView.visibility)
        assertEquals(View.GONE, splash.loadingProgressBar.visibility)
        assertEquals(app.getColor(R.color.colorSplashText), (splash.rootView.background as ColorDrawable).color)
        assertEquals(R.mipmap.ic_launcher, shadowOf(splash.kotlinLogoImageView.drawable).createdFromResId)
        assertEquals(23f, splash.kotlinLogoImageView.x)
        assertEquals(View.VISIBLE, splash.afterAnimationView.visibility)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun signInSavesTheUserAndOpensMainActivity() {
        val splash = signIn(Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account("Ann", "ann@example.com")))
        assertEquals("Ann", userLog.getString("name", null))
        assertEquals("ann@example.com", userLog.getString("email", null))
        assertOpenedMain(splash)
    }

    @Test
    fun cancelledOrNamelessSignInStaysOnSplash() {
        for (splash in listOf(signIn(Activity.RESULT_CANCELED, null),
                signIn(Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account(null, "ann@example.com"))))) {
            assertNull(shadowOf(splash).nextStartedActivity)
            assertFalse(splash.isFinishing)
        }
        assertTrue(userLog.all.isEmpty())
    }

    @Test
    fun offlineDialogRetriesUntilOnline() {
        setOnline(false)
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Launching offline shows a dialog that the back key cannot dismiss.
        assertFalse(shadowOf(dialog).isCancelable)
        idle(2100)
        assertEquals(View.VISIBLE, splash.loadingProgressBar.visibility)
        val image = dialog.findViewById<View>(R.id.internet_img)!!
        dialog.findViewById<View>(R.id.idMessageOkButton)!!.performClick()
        assertTrue(dialog.isShowing)
        // OK while still offline keeps the dialog open and runs two animations on its image.
        assertEquals(2, shadowOf(image).animations.size)
        assertNull(shadowOf(splash).nextStartedActivity)
        setOnline(true)
        // Once online, OK closes the dialog and opens MainActivity.
        dialog.findViewById<View>(R.id.idMessageOkButton)!!.performClick()
        assertFalse(dialog.isShowing)
        assertOpenedMain(splash)
    }

    @Test
    fun offlineDialogCloseFinishesSplash() {
        setOnline(false)
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The close button dismisses the dialog and finishes the splash without opening anything.
        dialog.findViewById<View>(R.id.custom_dialog_btn_close)!!.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
