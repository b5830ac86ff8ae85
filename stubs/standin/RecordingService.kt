// Stand-in for the recording service that the app reads (its share links, pages, detail API and
// media), which these machines cannot reach: a small HTTP server on this machine, built from a
// small catalogue. Share links /s/{code} redirect to the recording's page /recordings/{id}/; pages
// carry an element "initial-state" with their state; /api/recordings/{id}/share/detail answers
// the JSON that StarMakerObject reads, or 404; /media/{name} serves bytes with Content-Length
// (the detail's media URLs carry a query, as signed media URLs do).
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class RecordingService(port: Int = 0) {

    class Entry(
        val id: String, val shareCode: String, val title: String, val artist: String,
        val creator: String, val mediaType: String, val description: String?,
        val media: List<String>
    )

    companion object {
        val CATALOGUE = listOf(
            Entry("1001", "gh7Kp", "Golden Hour", "JVKE", "Mia", "video", "Sunset session",
                listOf("1001.mp4", "1001.m4a")),
            Entry("2002", "aQ2xz", "Someone Like You", "Adele", "Leo", "audio", null,
                listOf("2002.m4a"))
        )
    }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val address = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The share link of an entry, as the service's app would hand it out. */
    fun shareLink(entry: Entry) = address + "s/" + entry.shareCode

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val parts = path.trim('/').split('/')
        when {
            parts[0] == "s" && parts.size == 2 -> {
                val entry = CATALOGUE.firstOrNull { it.shareCode == parts[1] }
                val target = if (entry != null) "recordings/${entry.id}/" else if (parts[1].all { it.isDigit() }) "recordings/${parts[1]}/" else ""
                exchange.responseHeaders.add("Location", address + target)
                exchange.sendResponseHeaders(302, -1)
            }
            path.startsWith("/api/recordings/") && path.endsWith("/share/detail") -> {
                val entry = CATALOGUE.firstOrNull { it.id == parts[2] }
                if (entry == null) send(exchange, 404, "application/json", "{\"error\":\"not found\"}".toByteArray())
                else send(exchange, 200, "application/json", Gson().toJson(detail(entry)).toByteArray())
            }
            parts[0] == "media" && parts.size == 2 -> {
                val name = parts[1]
                if (CATALOGUE.any { name in it.media || name == "${it.id}.jpg" || name == "avatar-${it.id}.jpg" }) {
                    send(exchange, 200, "application/octet-stream", mediaBytes(name))
                } else send(exchange, 404, "text/plain", "not found".toByteArray())
            }
            else -> {
                val entry = CATALOGUE.firstOrNull { parts.size >= 2 && parts[0] == "recordings" && it.id == parts[1] }
                val state = Gson().toJson(if (entry != null) detail(entry) else mapOf("recordings" to CATALOGUE.map { detail(it) }))
                val html = "<html><head><title>Recordings</title></head><body>" +
                    "<script id=\"initial-state\" type=\"application/json\">$state</script></body></html>"
                send(exchange, 200, "text/html; charset=utf-8", html.toByteArray())
            }
        }
    }

    private fun detail(entry: Entry): Map<String, Any?> {
        val media = address + "media/"
        val video = entry.mediaType == "video"
        val query = "?sig=" + entry.shareCode
        return mapOf(
            "song" to mapOf("title" to entry.title, "artist" to entry.artist, "cover_image" to "$media${entry.id}.jpg"),
            "user" to mapOf("name" to entry.creator, "profile_image" to "${media}avatar-${entry.id}.jpg"),
            "recording" to mapOf(
                "media_type" to entry.mediaType,
                "media_url" to media + entry.media.last() + query,
                "mp4_media_url" to (if (video) media + entry.media.first() + query else null),
                "audio_url" to (if (video) media + entry.media.last() + query else null),
                "cover_image" to "$media${entry.id}.jpg?size=600",
                "small_cover_image" to "$media${entry.id}.jpg?size=100",
                "recordings_desc" to entry.description,
                "web_url" to address + "recordings/${entry.id}/"
            ),
            "is_video" to video
        )
    }

    /** The same bytes for the same name every time, 40 KiB for media and 2 KiB for images. */
    fun mediaBytes(name: String): ByteArray {
        val size = if (name.endsWith(".jpg")) 2048 else 40 * 1024
        return ByteArray(size) { i -> (name.hashCode() + i * 31).toByte() }
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        // Sent a piece at a time, as over a network, so that a download shows progress.
        for (offset in body.indices step 8192) {
            exchange.responseBody.write(body, offset, minOf(8192, body.size - offset))
            exchange.responseBody.flush()
            Thread.sleep(10)
        }
    }
}
