/*
 * Stand-in for an obfuscated helper that GalleryUtils.isImageFile calls: the image file extensions
 * that a saved file's name is checked against.
 */
package com.b.a.a

class a_2 {
    object a {
        fun a() = listOf("jpg", "jpeg", "png", "gif", "bmp", "webp")
    }
}
