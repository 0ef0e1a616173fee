package com.zalsaren.photoframes.hdframes

import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.support.v4.content.FileProvider
import com.playapps.waterfall.mountain.waterfallphotoframeshd.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Runs what is due on the main looper. */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds, while background work (Glide, a fetch) goes on. */
fun waitUntil(done: () -> Boolean) {
    // 400 rounds of about 25 ms each give roughly 10 s before the timeout.
    repeat(400) {
        idleMain()
        if (done()) return
        // Idling alone does not wait for other threads; the sleep gives them time.
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}

/** The folder that Save writes to and Saved Albums lists. */
fun albumDir() = File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name))

/** Writes a small photo of one colour (as PNG, so that its pixels keep that colour). */
fun writePhoto(file: File, color: Int): File {
    file.parentFile!!.mkdirs()
    val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(color)
    // The data is PNG even under a .jpg name, since decoding goes by content, not name.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/**
 * FileProvider caches its roots in a static map, which outlives the test whose storage they name;
 * each test has storage of its own, so a test that shares a file forgets them first.
 */
fun forgetFileProviderRoots() {
    // sCache is a private field, so this reflection depends on that name.
    val cache = FileProvider::class.java.getDeclaredField("sCache")
    cache.isAccessible = true
    (cache.get(null) as MutableMap<*, *>).clear()
}
