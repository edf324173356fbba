/*
 * Provides blank-string checks callable from Kotlin and Java, a missing-file check, and joda-time
 * formatting of instants and partials by pattern.
 */
package the.explorer.quran.app.utils

import java.io.File

import org.joda.time.ReadableInstant
import org.joda.time.ReadablePartial
import org.joda.time.format.DateTimeFormat

fun String?.isNeitherNullNorEmptyNorBlank(): Boolean = !isNullOrBlank()

/**
 * Without this JvmName, Java would see the same static signature as the receiver version above,
 * and the two would clash.
 */
@JvmName("isNeitherNullNorEmptyNorBlankOf")
fun isNeitherNullNorEmptyNorBlank(string: String?): Boolean = !string.isNullOrBlank()

fun String?.isNullOrEmptyOrBlank(): Boolean = isNullOrBlank()

@JvmName("isNullOrEmptyOrBlankOf")
fun isNullOrEmptyOrBlank(string: String?): Boolean = string.isNullOrBlank()

fun File.notExists(): Boolean = !exists()

/**
 * Formats with a joda pattern such as "hh:mm a"; DateTime and LocalDate both go through these.
 */
fun ReadableInstant.format(pattern: String): String = DateTimeFormat.forPattern(pattern).print(this)

fun ReadablePartial.format(pattern: String): String = DateTimeFormat.forPattern(pattern).print(this)
