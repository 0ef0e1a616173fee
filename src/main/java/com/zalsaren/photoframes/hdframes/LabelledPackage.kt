package com.zalsaren.photoframes.hdframes

/**
 * One saved image in the albums list: its file name as the label and its path as the package name.
 */
class LabelledPackage {
    /**
     * Both fields must be set before they are read; reading an unset one throws.
     */
    lateinit var label: String
    lateinit var packageName: String
}
