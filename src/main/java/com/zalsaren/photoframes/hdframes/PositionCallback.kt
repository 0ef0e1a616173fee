package com.zalsaren.photoframes.hdframes

/**
 * Told by StickerAdapter which sticker was tapped, as its drawable resource id.
 */
interface PositionCallback {
    /**
     * Gets the sticker's drawable resource id, not its adapter position.
     */
    fun onPositionChanged(stickerId: Int)
}
