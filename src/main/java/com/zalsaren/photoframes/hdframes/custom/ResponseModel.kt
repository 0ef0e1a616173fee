/*
 * Data class for the top-level response, whose promotion section may be null.
 */
package com.zalsaren.photoframes.hdframes.custom

data class ResponseModel(
    var CrossPromotion: PromotionModel? = null
)
