/*
 * Wraps one private SharedPreferences file with typed getters and setters keyed by the constants
 * above. Each setter uses apply, so a read in the same process right after a write sees the new
 * value even before it reaches disk.
 */
package com.zalsaren.photoframes.hdframes.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored counters and cached values: the sticker ad count, and the cross-promotion JSON
 * with the time it was fetched.
 */
object AdCounterPrefs {

    const val countKey = "ad_count"
    const val promoJsonKey = "promo_json"
    const val promoTimeKey = "promo_time"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("ad_counter_prefs", Context.MODE_PRIVATE)

    /**
     * Returns null when the key was never written. Home's Back handler relies on that null to mean
     * that no promotion is cached.
     */
    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun saveString(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    fun getLong(context: Context, key: String, defaultValue: Long): Long = prefs(context).getLong(key, defaultValue)

    fun putLong(context: Context, key: String, value: Long) {
        prefs(context).edit().putLong(key, value).apply()
    }

    fun getCount(context: Context, key: String, defaultValue: Int): Int = prefs(context).getInt(key, defaultValue)

    fun setCount(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }
}
