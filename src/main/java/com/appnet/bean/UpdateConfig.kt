package com.appnet.bean

/** The update entry's config value. */
class UpdateConfig(val versionId: String?, val versionBody: String?, val downloadUrl: String?, val mustUpdate: Boolean?)
