/*
 * Data class wrapping the list of cross-promoted apps in a promotion response.
 */
package com.zalsaren.photoframes.hdframes.custom

data class PromotionModel(
    var CrossApps: List<CrossAppsModel>
)
