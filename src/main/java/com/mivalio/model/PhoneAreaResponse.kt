/*
 * Mutable response shape holding an integer code and an optional nested city, province and sp
 * record.
 */
package com.mivalio.model

class PhoneAreaResponse {
    var code: Int? = 0
    var data: DataDTO? = null

    class DataDTO {
        var city: String? = null
        var province: String? = null
        var sp: String? = null
    }
}
