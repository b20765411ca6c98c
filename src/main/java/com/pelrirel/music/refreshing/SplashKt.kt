/*
 * Request code that links Google sign-in results back to the onActivityResult handler in Splash.
 */
@file:JvmName("SplashKt")

package com.pelrirel.music.refreshing

const val RC_SIGN_IN: Int = 123
