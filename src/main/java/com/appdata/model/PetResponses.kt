package com.appdata.model

import com.mivalio.model.ResultPetList
import com.mivalio.model.ResultPet

/** status 0 means the result holds the answer. */
class PetListResponse(val status: Int, val msg: String?, val result: ResultPetList?)

/**
 * As with PetListResponse, result holds the answer when status is 0.
 */
class PetResponse(val status: Int, val msg: String?, val result: ResultPet?)
