/*
 * Runtime exception carrying an error code and a message, both mutable after construction.
 */
package app.api

class ApiException(
    var code: Int,
    override var message: String) : RuntimeException()
