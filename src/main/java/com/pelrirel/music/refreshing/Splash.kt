/*
 * Shows a splash screen with a shaking ring and, when the device is online, waits two seconds
 * before choosing a path. If a Google account is already signed in, the user goes straight to
 * MainActivity. Otherwise the screen becomes a login view: the logo is restyled and animated, then
 * afterAnimationView is revealed. Tapping loginButton launches the Google sign-in intent under
 * RC_SIGN_IN, and the result returns through onActivityResult to handleSignInResult, which records
 * the name and email and opens MainActivity. When offline, a dialog that cannot be cancelled
 * offers retry and close instead.
 */
package com.pelrirel.music.refreshing

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.music.refreshing.saveUserLog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

import kotlinx.android.synthetic.main.splash.*

class Splash : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, so the title
        // removal and fullscreen flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,

            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.splash)
        val ring=findViewById<ImageView>(R.id.ring)
        ring.startAnimation(AnimationUtils.loadAnimation(this,R.anim.shake))

        if (CommonUtils.isOnline(applicationContext)){
            // A 2000 ms timer with an empty onTick serves only as a two-second delay before the
            // work in onFinish.
            object : CountDownTimer(2000, 1000) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build()
                    val mGoogleSignInClient = GoogleSignIn.getClient(applicationContext, googleSignInOptions)
                    // The listener is attached only when the timer finishes, so until then
                    // loginButton has no click handler from this code.
                    loginButton.setOnClickListener{

                        val signInIntent: Intent = mGoogleSignInClient.signInIntent
                        startActivityForResult(signInIntent, RC_SIGN_IN)

                    }
                    // An account cached from an earlier sign-in skips the login view.
                    val account = GoogleSignIn.getLastSignedInAccount(applicationContext)
                    if (account != null) {

                        startActivity(Intent(this@Splash,MainActivity::class.java))
                        finish()
                        overridePendingTransition(R.animator.slide_left, R.animator.slide_right)
                    }else{
                        // No account: hide the loading text and progress bar, recolour the
                        // background and swap the logo for the launcher icon before animating it.
                        kotlinLogoTextView.visibility=View.GONE
                        loadingProgressBar.visibility=View.GONE
                        rootView.setBackgroundColor(ContextCompat.getColor(this@Splash,R.color.colorSplashText))
                        kotlinLogoImageView.setImageResource(R.mipmap.ic_launcher)
                        startAnimation()
                    }
                }
            }.start()

        }else{
            noInternet()
        }
    }
    // Moves the logo to x 23, y 100 pixels over one second and shows afterAnimationView only when
    // that move ends.
    fun startAnimation() {
        kotlinLogoImageView.animate().apply {
            x(23f)
            y(100f)
            duration = 1000
            setListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    afterAnimationView.visibility=View.VISIBLE


                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {


            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }


    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult with ApiException rethrows a failed sign-in as that exception, which the
            // empty catch absorbs, so the user stays on this screen.
            val account: GoogleSignInAccount? = completedTask.getResult(ApiException::class.java)
            Log.e("IRELAX","display name: " + account!!.displayName)
            val name = account.displayName
            val email = account.email
            // Both name and email must be present; otherwise nothing is saved and the activity
            // stays open.
            if (name != null && email!=null) {
                saveUserLog(applicationContext,name,email)
                startActivity(Intent(this,MainActivity::class.java))
                finish()
                overridePendingTransition(R.animator.slide_left, R.animator.slide_right)
            }
        } catch (e: ApiException) { }

    }

    // Builds the offline dialog from dialog_internet with a centred, transparent, fading window,
    // and shakes its image when the dialog opens and on each retry.
    private fun noInternet() {
        val builder = AlertDialog.Builder(this)
        val mView = layoutInflater.inflate(R.layout.dialog_internet, null)
        builder.setView(mView)
        val dialog = builder.create()
        if (dialog.window!=null) {
            dialog.window!!.setGravity(Gravity.CENTER);
        }
        val img=mView.findViewById<ImageView>(R.id.internet_img)
        // Not cancellable, so back presses and outside taps leave it open and the user must choose
        // retry or close.
        dialog.setCancelable(false)
        dialog.window!!.attributes.windowAnimations = R.style.DialogFadeInFadeOut
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        img.startAnimation(AnimationUtils.loadAnimation(this,R.anim.shake))

        val retry= mView.findViewById<Button>(R.id.idMessageOkButton)
        retry.setOnClickListener {
            img.startAnimation(AnimationUtils.loadAnimation(this,R.anim.shake))
            // Retry proceeds only once a connection exists, opening MainActivity directly without
            // the account check that the online path performs.
            if (CommonUtils.isOnline(applicationContext)){
                dialog.dismiss()
                startActivity(Intent(this,MainActivity::class.java))
                finish()
                overridePendingTransition(R.animator.fade_in, R.animator.fade_out)
            }

        }

        val btnClose = mView.findViewById<Button>(R.id.custom_dialog_btn_close)
        btnClose.setOnClickListener {
            dialog.dismiss()
            overridePendingTransition(R.animator.fade_in, R.animator.fade_out)
            finish()

        }

        dialog.show()

    }

}
