/*
 * Data class for one cross-promoted app: its label, package and image.
 */
package com.zalsaren.photoframes.hdframes.custom

data class CrossAppsModel(
    var crosslabel: String,
    var crosspackage: String,
    var crossImage: String)
