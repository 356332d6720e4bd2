// Stand-in for the pinyin library the code names as pinyin.PinyinUtils (not served by the registry):
// hands each Chinese character to pinyin4j (served) and keeps every other character as it is.
package pinyin

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

object PinyinUtils {
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.UPPERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    /** "张三" with separator "" gives "ZHANGSAN"; "Tom" stays "Tom". */
    @JvmStatic fun toPinyin(str: String, separator: String): String =
        str.map { ch -> PinyinHelper.toHanyuPinyinStringArray(ch, format)?.firstOrNull() ?: ch.toString() }
            .joinToString(separator)
}
