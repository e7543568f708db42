/*
 * Pairs one shopping-list ingredient's text with a tick that starts false.
 */
package com.ellerel.bake.cakes.model

class Ingredient {
    var ingredient: String? = null
    var check: Boolean = false
}
