/*
 * Keeps two process-wide language lists, filled lazily from a raw JSON sheet on first use. Each
 * entry's tag1 is its display name, Chinese or US depending on the locale at first load, and tag2
 * is its language code. getLanguageList builds a new list each call: a header entry, then the
 * preferred languages, then all languages. Search runs a case-insensitive substring match over
 * both tags of every loaded language. Nothing is synchronized, and the display names stay as first
 * loaded even if the locale changes later.
 */
package com.mirelor.utils

import app.text.TextUtils2
import com.mirelor.R
import com.mirelor.been.ZipVO
import java.util.Locale

class LanguageCache {
    companion object {
        private var preferredLanguages: MutableList<ZipVO> = mutableListOf()
        private var allLanguages: MutableList<ZipVO> = mutableListOf()

        fun getLanguageList(): MutableList<ZipVO> {
            val list = mutableListOf<ZipVO>()
            val header = ZipVO()
            header.tag1 = ResourceHelper.getString2(R.string.i002409)
            list.add(header)
            // Loads once per process; if the sheet yields no entries, the load is retried on each
            // call.
            if (allLanguages.isEmpty()) {
                loadAllLanguages()
            }
            if (preferredLanguages.isEmpty()) {
                pickPreferredLanguages()
            }

            // Preferred entries are the same objects held in the full list, so they appear twice
            // in the result.
            list.addAll(getPreferredLanguages())
            list.addAll(getAllLanguages())
            return list
        }

        fun getPreferredLanguages(): List<ZipVO> {
            return preferredLanguages
        }

        fun getAllLanguages(): List<ZipVO> {
            return allLanguages
        }


        fun search(q: String): List<ZipVO> = searchLanguages(q)

        fun searchLanguages(q: String): List<ZipVO> {
            val list = mutableListOf<ZipVO>()
            for (e in allLanguages) {
                // Both sides are upper-cased with the default locale, so "eng" matches "English"
                // and "en" matches the code "en-US".
                if(e.tag1.uppercase(Locale.getDefault()).contains(q.uppercase(Locale.getDefault()))
                    || e.tag2.uppercase(Locale.getDefault()).contains(q.uppercase(Locale.getDefault()))) {
                    list.add(e)
                }
            }

            return list
        }



        private fun loadAllLanguages() {
            val languages = ResourceHelper.parseLanguageSheet(R.raw.www_languages_json)
            val isChinese = TextUtils2.isChineseLocale()
            for (e in languages) {
                val l = ZipVO()
                l.tag1 = if(isChinese) e.zhName else e.usName
                l.tag2 = e.code
                allLanguages.add(l)
            }
        }

        private fun pickPreferredLanguages() {
            // Preferred order follows this array; a code with no exact tag2 match is skipped, and
            // only its first match is added.
            val codes = arrayOf("en-US", "fr-FR", "zh", "yue-Hant-HK")
            for (e in codes) {
                for (l in allLanguages) {
                    if (l.tag2 == e) {
                        preferredLanguages.add(l)
                        break
                    }
                }
            }
        }
    }
}
