/*
 * select is boxed, so it can be null, and Category.listSearch counts only true as picked.
 */
package com.ellerel.bake.cakes.model

/**
 * A recipe in a list, or a filter option in a Category's list. A blank id and name mark an ad slot.
 */
class Recipe {
    var id: String? = null
    var name: String? = null
    var image: String? = null
    var des: String? = null
    var info: String? = null
    var select: Boolean? = false
}
