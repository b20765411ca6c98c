package com.android.music.refreshing

import android.content.Context

/**
 * Keeps the signed-in user's name and email in the app's SharedPreferences.
 */
fun saveUserLog(context: Context, name: String, email: String) {
    context.getSharedPreferences("user_log", Context.MODE_PRIVATE).edit()
        .putString("name", name)
        .putString("email", email)
        .apply()
}
