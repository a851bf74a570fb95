package com.belvovio.arubaremoteidentity.network

import com.belvovio.arubaremoteidentity.network.api.ApiService
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * Builds the HTTP clients of the remote identity service.
 *
 * Responses are SOAP XML. They are read with the module's XML [mapper] into the type the call
 * declares; an untyped body ([Map] or `*`) becomes a Map of the envelope's content, with the root
 * element and the namespace prefixes dropped (e.g. {"Body": {"opensessionResponse": {...}}}).
 */
class ArubaNetworkClient private constructor() {

    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    /**
     * The API of the service at [baseUrl] (scheme and host, e.g. "https://host:443").
     */
    fun buildIdentityApiServices(baseUrl: String): ApiService {
        val url = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        return Retrofit.Builder()
            .baseUrl(url)
            .client(httpClient)
            .addConverterFactory(XmlConverterFactory)
            .build()
            .create(ApiService::class.java)
    }

    private object XmlConverterFactory : Converter.Factory() {
        override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *> {
            val javaType = if (type == Any::class.java) {
                mapper.typeFactory.constructType(Map::class.java)
            } else {
                mapper.typeFactory.constructType(type)
            }
            return Converter<ResponseBody, Any?> { body ->
                body.use {
                    val text = it.string()
                    if (text.isBlank()) null else mapper.readValue<Any?>(text, javaType)
                }
            }
        }

        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<*, RequestBody>? = null
    }

    companion object {
        private const val CONNECT_TIMEOUT_SECONDS = 30L
        private const val READ_TIMEOUT_SECONDS = 60L

        @Volatile
        private var instance: ArubaNetworkClient? = null

        @JvmStatic
        fun getInstance(): ArubaNetworkClient =
            instance ?: synchronized(this) {
                instance ?: ArubaNetworkClient().also { instance = it }
            }
    }
}
