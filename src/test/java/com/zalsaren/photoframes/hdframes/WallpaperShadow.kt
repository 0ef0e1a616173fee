package com.zalsaren.photoframes.hdframes

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Rect
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * The device's wallpaper, in place of Robolectric 4.18.1's own shadow, which names a class that
 * SDK 35 lacks (android.app.wallpaper.WallpaperDescription) and so breaks every WallpaperManager.
 */
@Implements(WallpaperManager::class)
class WallpaperShadow {

    @Implementation
    protected fun setBitmap(fullImage: Bitmap?, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
        // Only the full image is kept; the crop hint, backup flag and which are ignored.
        wallpaper = fullImage
        // A nonzero id, read as success.
        return 1
    }

    companion object {
        var wallpaper: Bitmap? = null

        /**
         * Robolectric calls this between tests, so one test's wallpaper never reaches the next.
         */
        @Resetter
        @JvmStatic
        fun reset() {
            wallpaper = null
        }
    }
}
