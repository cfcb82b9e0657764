package com.obdetro.iptv.data.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Gson for Xtream panels, whose JSON types vary by server: a number may come as "12", "" or
 * null, and text as a number, a boolean, an array or an object.
 */
object LenientGson {

    val instance: Gson = GsonBuilder()
        .registerTypeAdapter(String::class.java, LenientString)
        .registerTypeAdapter(Int::class.javaObjectType, LenientInt)
        .create()

    /** Numbers and booleans give their text; an array or object where text is expected gives null. */
    private object LenientString : TypeAdapter<String>() {
        override fun write(out: JsonWriter, value: String?) {
            out.value(value)
        }

        override fun read(reader: JsonReader): String? = when (reader.peek()) {
            JsonToken.STRING, JsonToken.NUMBER -> reader.nextString()
            JsonToken.BOOLEAN -> reader.nextBoolean().toString()
            else -> {
                reader.skipValue()
                null
            }
        }
    }

    /** Text is parsed ("7" gives 7, "7.0" gives 7); "", other text, arrays and objects give null. */
    private object LenientInt : TypeAdapter<Int>() {
        override fun write(out: JsonWriter, value: Int?) {
            out.value(value)
        }

        override fun read(reader: JsonReader): Int? = when (reader.peek()) {
            JsonToken.STRING, JsonToken.NUMBER -> reader.nextString().trim()
                .let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() }
            else -> {
                reader.skipValue()
                null
            }
        }
    }
}
