/*
 * Builds one shared Jackson XML mapper and uses it to turn request objects into XML strings
 * through the serialize extension.
 */
package com.belvovio.arubaremoteidentity.network

import com.belvovio.arubaremoteidentity.network.models.requests.BaseXMLRequest
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

/**
 * Created once at file level; the mapper reads JAXB annotations and Kotlin classes, matches
 * property names regardless of case, and skips unknown XML elements instead of failing.
 */
val mapper: ObjectMapper = run {
        val module = JacksonXmlModule().apply {
            // Collections are written inside a wrapper element by default.
            setDefaultUseWrapper(true)
        }

        val jaxbModule = JaxbAnnotationModule()
        val xmlMapper = XmlMapper(module).registerModule(jaxbModule)
        xmlMapper.apply {
            registerKotlinModule()
            configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true)
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        }
    }

fun BaseXMLRequest.serialize(): String = mapper.writeValueAsString(this)

private fun String.escape(): String {
    return this.replace("<", "&lt;")
        .replace(">", "&gt;")
        .replace("\"", "&quot;")
}
