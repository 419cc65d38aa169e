/*
 * One page of pet summaries with its page number, page size and total count.
 */
package com.mivalio.model

data class ResultPetList(
    val list: List<PetData>,
    val page: Int,
    val pagesize: Int,
    val total: Int
)
