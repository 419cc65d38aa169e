package com.mivalio.model

/** A message posted on the EventBus, such as "setCallPhone", "pickUp" or "hangUp". */
class EventMessage(val message: String) {
    companion object {
        /**
         * Each call makes a new message. Receivers compare the text, as CategoryVideoListActivity
         * does with "setCallPhone".
         */
        fun getInstance(message: String) = EventMessage(message)
    }
}
