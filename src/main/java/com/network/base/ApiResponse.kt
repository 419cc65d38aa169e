package com.network.base

/** The config server's wrapper: code 200 when data holds the answer. */
class ApiResponse<T>(val code: Int, val message: String?, val data: T)
