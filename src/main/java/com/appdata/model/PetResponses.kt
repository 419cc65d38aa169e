package com.appdata.model

import com.mivalio.model.Result1
import com.mivalio.model.ResultPet

/** status 0 means the result holds the answer. */
class PetListResponse(val status: Int, val msg: String?, val result: Result1?)

class PetResponse(val status: Int, val msg: String?, val result: ResultPet?)
