/*
 * Holds a feedback message's text and the app source it is sent with.
 */
package com.app.model

class FeedbackRequest(val content: String, val appSource: String)
