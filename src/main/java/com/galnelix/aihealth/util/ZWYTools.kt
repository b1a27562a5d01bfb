/*
 * Strips markup from text. Script and style blocks are removed along with their contents, every
 * other tag is removed, and null gives an empty string.
 */
package com.galnelix.aihealth.util

object ZWYTools {
    /**
     * 去掉 HTML 标签，只留文字
     */
    fun delHTMLTag(htmlStr: String?): String {
        // The lazy match ends each block at its first closing tag, e.g.
        // <p>a<script>x</script>b</p> gives ab.
        return htmlStr.orEmpty()
            .replace(Regex("<script[^>]*?>[\\s\\S]*?</script>", RegexOption.IGNORE_CASE), "")
            .replace(Regex("<style[^>]*?>[\\s\\S]*?</style>", RegexOption.IGNORE_CASE), "")
            .replace(Regex("<[^>]+>"), "")
            .trim()
    }
}
