/*
 * Serializes a kotlinx JSON tree into a compact URL text form: objects become "(key:value,...)",
 * arrays become "List(...)", and primitive contents are URL-encoded as UTF-8. encode dispatches on
 * the element type and recurses through encodeList and encodeMap, so nesting is kept. For example,
 * {"a":[1,"x y"]} becomes "(a:List(1,x+y))". getEncodedValue is the only public entry point.
 */
package com.linkedin.audiencenetwork.core.internal

import java.net.URLEncoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal object RestliEncoder {
    private const val restliUrlEmptyString = "''"
    private const val restliUrlObjectStart = "("
    private const val restliUrlObjectEnd = ")"
    private const val restliUrlKeyValueSeparator = ":"
    private const val restliUrlParamSeparator = ","
    private const val restliUrlListDeclaration = "List"

    /**
     * An empty array encodes as "List()".
     */
    private fun encodeList(params: JsonArray): String {
        val listString = params.map { entry ->
            encode(entry)
        }.joinToString(
            restliUrlParamSeparator,
            "$restliUrlListDeclaration$restliUrlObjectStart",
            restliUrlObjectEnd
        )

        return listString
    }

    /**
     * An empty object encodes as "()". Keys are URL-encoded just like values.
     */
    private fun encodeMap(params: JsonObject): String {
        val mapString = params.entries.map { (key, value) ->
            "${encodePrimitive(key)}$restliUrlKeyValueSeparator${encode(value)}"
        }.joinToString(
            restliUrlParamSeparator,
            restliUrlObjectStart,
            restliUrlObjectEnd
        )

        return mapString
    }

    private fun encodePrimitive(params: String): String {
        // URLEncoder escapes "(", ")", ":" and ",", so these characters inside data can't be
        // confused with the structural delimiters.
        val encodedValue = URLEncoder.encode(params, "UTF-8")

        return encodedValue
    }

    private fun encode(params: JsonElement): String? {
        // JsonNull is a JsonPrimitive whose content is "null", so a JSON null is encoded as the
        // text null.
        if (params is JsonPrimitive) {
            return encodePrimitive(params.content)
        } else if (params is JsonArray) {
            return encodeList(params)
        } else if (params is JsonObject) {
            return encodeMap(params)
        }
        return null
    }

    /**
     * Encodes [value] in the RestLi URL format, or returns '' when it can't be encoded.
     */
    fun getEncodedValue(value: JsonElement): String {
        // Any exception thrown while encoding yields "''" instead of propagating to the caller.
        return try {
            encode(value)
        } catch (e: Exception) {
            restliUrlEmptyString
        } ?: restliUrlEmptyString
    }
}
