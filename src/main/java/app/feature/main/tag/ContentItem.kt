package app.feature.main.tag

/**
 * 内容数据类，用于存储内容的相关信息
 *
 * 功能描述：
 *   1. 存储内容的位置信息
 *   2. 存储内容的标签信息
 *   3. 存储内容的描述信息
 */
class ContentItem(
    var position: Int = 0,

    /**
     * 内容发布时间，格式为字符串
     */
    var label: String? = "",

    /**
     * 内容描述信息
     */
    var description: String? = "", // 内容描述

    var isSelected:Boolean = false,

    var level:Int = 0,

    var count:Int = 0,

    var rank:Int = 0,

    /**
     * 内容标签列表
     */
    var tags: List<String>? = null // 内容标签列表
)
