@file:JvmName("MusicSourceKt")

package com.pelrirel.music.refreshing.media.library

/**
 * [State] value that indicates [MusicSource.whenReady]
 * was never called (the source hasn't been initialized).
 */
const val STATE_CREATED = 1

/**
 * [State] value that indicates the [MusicSource]
 * is being initialized.
 */
const val STATE_INITIALIZING = 2

/**
 * [State] value that indicates the [MusicSource]
 * has been successfully initialized.
 */
const val STATE_INITIALIZED = 3

/**
 * [State] value that indicates the [MusicSource]
 * has failed during initialization.
 */
const val STATE_ERROR = 4

/**
 * Log tag for this file. Being private, it cannot clash with other TAG constants in the package.
 */
private const val TAG = "MusicSource"
