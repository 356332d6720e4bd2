package com.mirelor.utils

import com.mirelor.been.App
import com.mirelor.been.CountryEntity
import com.mirelor.greendao.entry.AppEntity
import com.mirelor.greendao.entry.CountryEntry

/**
 * Turns the picked apps and countries kept in the database into the models the pickers show, and
 * back. Everything read from the database is a past pick, so it is marked as history.
 */
object EntityMapper {
    fun toApps(entities: List<AppEntity>): MutableList<App> =
        entities.mapTo(ArrayList()) { App(it.app ?: "", it.cnName ?: "", it.doc_type ?: "", it.enName ?: "", it.name ?: "", it.sort, true) }

    fun toAppEntity(app: App): AppEntity =
        AppEntity(null, app.app, app.name, app.cnName, app.enName, app.doc_type, app.sort)

    fun toCountryEntities(entries: List<CountryEntry>): MutableList<CountryEntity> =
        entries.mapTo(ArrayList()) { CountryEntity(it.code ?: "", it.name ?: "", it.telCode ?: "", true) }

    fun toCountryEntry(country: CountryEntity): CountryEntry =
        CountryEntry(null, country.code, country.name, country.telCode, true)
}
