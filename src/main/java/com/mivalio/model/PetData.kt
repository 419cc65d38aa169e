/*
 * Immutable pair of a pet's name and picture string, compared and copied by value.
 */
package com.mivalio.model

data class PetData(
    val name: String,
    val pic: String
)
