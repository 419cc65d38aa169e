package com.mivalio.model

/** A config entry; configValue holds its JSON, status 1 when it is in force. */
class UpdateInfo(val status: Int, val configValue: String?)

/**
 * Every field starts as null and is filled through its setter.
 */
class UpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}

/** The outcome of a request to the config server. */
sealed class UpdateResult<out T> {
    class Success<out T>(val data: T) : UpdateResult<T>()
    /**
     * Error uses Nothing as its type, so it fits any UpdateResult<T>.
     */
    class Error(val exception: Exception) : UpdateResult<Nothing>()
}

/** An agreement page: its type (1 privacy, 2 user, 7 SDK list, 8 personal-information list) and address. */
class ProtocolItem(val protocolType: Int?, val protocolUrl: String?)
