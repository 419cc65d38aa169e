package app.api

object HostUrls {

    const val HOST_BVA = 2

    const val HOST_BAIDU = 6   // 百度 AI API host

    const val HOST_JISU = 7   // 极速数据 API host

    /** A system property that, when set, points every host at that one base URL instead. */
    const val HOST_PROPERTY = "callshow.host"

    /**
     * Maps a host type to its base URL, or to the HOST_PROPERTY one when set. Types 4 and 5 have no
     * named constant. Any other value leaves host unassigned, so the return throws
     * UninitializedPropertyAccessException.
     */
    fun getBaseUrl(type: Int): String {
        lateinit var host: String
        when (type) {
            HOST_BVA -> {
                host = "https://api.backend.example/"
            }
            4 -> {
                host = "https://api.kuyinyun.com/"
            }
            5 -> {
                host = "https://cx.shouji.360.cn/"
            }
            HOST_BAIDU -> {
                host = "https://aip.baidubce.com/"
            }
            HOST_JISU -> {
                host = "https://api.jisuapi.com/"
            }
        }
        return System.getProperty(HOST_PROPERTY, host)
    }
}
