/*
 * Stand-in for an obfuscated helper that GalleryUtils.loadAlbum calls on the filled album list:
 * it reorders the list in place.
 */
package a.a

import java.util.Collections

object f {
    fun a(list: MutableList<*>) {
        Collections.reverse(list)
    }
}
