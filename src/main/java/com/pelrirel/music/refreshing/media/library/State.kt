/*
 * Limits annotated Ints to the four loading-state constants; SOURCE retention keeps it out of
 * compiled classes.
 */
package com.pelrirel.music.refreshing.media.library

import android.support.annotation.IntDef
import kotlin.annotation.AnnotationRetention

/**
 * Loading state of a [MusicSource].
 */
@IntDef(STATE_CREATED,
        STATE_INITIALIZING,
        STATE_INITIALIZED,
        STATE_ERROR)
@Retention(AnnotationRetention.SOURCE)
annotation class State
