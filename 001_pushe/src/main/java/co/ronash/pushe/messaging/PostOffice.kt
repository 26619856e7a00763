/*
 * Bridges typed messages and the core's Pack messaging. sendMessage serializes a
 * TypedUpstreamMessage with Moshi and sends it through UpstreamSender as a CustomUpstreamMessage.
 * receive parses downstream JSON for the mailbox registered under its type code. The concurrent
 * map lets handlers register and messages arrive on different threads.
 */
package co.ronash.pushe.messaging

import android.content.Context

import co.ronash.pushe.dagger.CoreComponentImpl
import co.ronash.pushe.internal.PusheMoshi
import co.ronash.pushe.message.upstream.CustomUpstreamMessage
import co.ronash.pushe.network.UpstreamSender
import co.ronash.pushe.util.Pack
import co.ronash.pushe.utils.log.Plog

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader

import okio.Buffer

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Sends typed upstream messages the way the core sends its own (UpstreamSender, with the message's
 * own type code) and hands the downstream types the core does not know to the mailbox registered
 * for their type code.
 */
class PostOffice internal constructor(private val context: Context, private val moshi: PusheMoshi) {
    /**
     * Holds one handler per type code, and a later mailBox call for the same code replaces the
     * earlier one.
     */
    private val mailBoxes = ConcurrentHashMap<Int, (Any?) -> Unit>()

    fun sendMessage(message: TypedUpstreamMessage<*>, sendPriority: SendPriority) {
        // the message's own fields go under "data", so a field named "type" keeps its value
        val data = Pack().apply { putPack("data", Pack.fromJson(message.toJson(moshi.moshi))) }
        // With a messageType of 1005, the stored message carries "type" "1005" and the message's
        // fields under "data", which attemptSend sends as JSON text.
        UpstreamSender(context).sendMessage(CustomUpstreamMessage(message.messageType, data))
    }

    fun <T> mailBox(parser: DownstreamMessageParser<T>, handler: (T) -> Unit) {
        mailBoxes[parser.messageType] = { value -> parser.parse(moshi.moshi, value)?.let(handler) }
    }

    /**
     * Returns true when a mailbox took the message. The message's top-level values come from the
     * push data, where each is a string, so "true" and "false" are read back as booleans.
     */
    fun receive(messageType: Int, json: String): Boolean {
        val mailBox = mailBoxes[messageType] ?: return false
        // The handler's parse runs inside this try, so adapter errors such as JsonDataException
        // are logged here as well, and true is still returned.
        try {
            val value = JsonReader.of(Buffer().writeUtf8(json)).readJsonValue()
            // Nested values, and a message that is not a JSON object, pass unchanged; with
            // {"on":"true","n":"3"} the handler sees on as true and n still as "3".
            mailBox((value as? Map<*, *>)?.mapValues { (_, v) ->
                if (v == "true" || v == "false") v == "true" else v
            } ?: value)
        } catch (e: IOException) {
            Plog.get("Messaging").error("Invalid downstream message") { to("type", messageType) }
        } catch (e: JsonDataException) {
            Plog.get("Messaging").error("Invalid downstream message") {
                to("type", messageType)
                to("error", e.message)
            }
        }
        return true
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): PostOffice = CoreComponentImpl.getInstance(context).postOffice()
    }
}
