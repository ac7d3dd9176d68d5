// Stand-in for the app's content server, which can't be had here: a small HTTP server on localhost (JDK
// com.sun.net.httpserver) that serves the catalogue, preview pictures and wallpaper packs computed from a data folder
// (default stubs/server-data) and counts the like and download actions it receives into the catalogue it serves.
//
// Data folder: items.json (array of {id, title, version, likes, downloads, color, instructions}: ids 1000.. basic,
// 2000.. premium; likes/downloads are the starting counts; instructions = InstructionsPojo's fields without id),
// store.json (the store banner config, catalogue item id 0) and server.json (the server settings, catalogue item id 1).
// Paths, under http://localhost:<port>/appsData/<personal>/ (any <personal>):
//   statistics.json                  the catalogue: [{"id","name":"<title> - <version>","likes","downloads"}, ...], all
//                                    values strings; items 0 and 1 carry store.json / server.json as a string in "likes"
//   actions?action=like|download&id=<storeId>   counts one action, answers how many of it this id has received
//   items/previews/<storeId>.jpg     a placeholder picture in the item's colour (id 0: the store banner)
//   items/pics/<storeId>             the pack: a Java-serialized EncPacket (portrait and landscape JPEG, instructions)
package stubs.server

import com.drasania.fire.decoders.EncPacket
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

class ContentServer private constructor(private val port: Int, dataDir: File) {

    companion object {
        private val running = HashMap<Int, ContentServer>()

        /** Starts a server on localhost:[port] over [dataDir]; one already running on that port is stopped first. */
        @JvmStatic
        @JvmOverloads
        @Synchronized
        fun start(port: Int = 8765, dataDir: File = File("stubs/server-data")): ContentServer {
            running[port]?.stop()
            return ContentServer(port, dataDir).also { running[port] = it }
        }

        /** Stops the server on [port], if one runs. */
        @JvmStatic
        @Synchronized
        fun stop(port: Int = 8765) {
            running[port]?.stop()
        }
    }

    val address = "http://localhost:$port/"

    /** The store banner config served as catalogue item 0; a test may set other JSON. */
    @Volatile
    var storeConfig: String = File(dataDir, "store.json").readText()

    /** The server settings served as catalogue item 1; a test may set other JSON. */
    @Volatile
    var serverSettings: String = File(dataDir, "server.json").readText()

    /** Every path asked for, in order. */
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    private val items = JSONArray(File(dataDir, "items.json").readText())
    private val likes = HashMap<Int, Int>()
    private val downloads = HashMap<Int, Int>()
    private val executor: ExecutorService = Executors.newFixedThreadPool(4)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("localhost"), port), 0)

    init {
        server.executor = executor
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                answer(exchange, 500, "text/plain", e.toString().toByteArray())
            }
        }
        server.start()
    }

    fun stop() {
        synchronized(ContentServer) { if (running[port] === this) running.remove(port) }
        server.stop(0)
        executor.shutdownNow()
    }

    /** The like or download actions received for [id] so far. */
    @Synchronized
    fun received(action: String, id: Int): Int = (if (action == "like") likes else downloads)[id] ?: 0

    /** The catalogue as statistics.json serves it now. */
    @Synchronized
    private fun catalogue(): String {
        val catalogue = JSONArray()
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            val id = item.getInt("id")
            catalogue.put(JSONObject()
                .put("id", id.toString())
                .put("name", item.getString("title") + " - " + item.getInt("version"))
                .put("likes", (item.getInt("likes") + received("like", id)).toString())
                .put("downloads", (item.getInt("downloads") + received("download", id)).toString()))
        }
        catalogue.put(JSONObject().put("id", "0").put("name", "store").put("likes", storeConfig).put("downloads", "0"))
        catalogue.put(JSONObject().put("id", "1").put("name", "servers").put("likes", serverSettings).put("downloads", "0"))
        return catalogue.toString()
    }

    @Synchronized
    private fun count(action: String, id: Int): Int? {
        val counts = when (action) { "like" -> likes; "download" -> downloads; else -> return null }
        if (item(id) == null) return null
        counts[id] = (counts[id] ?: 0) + 1
        return counts[id]
    }

    private fun item(id: Int): JSONObject? =
        (0 until items.length()).map { items.getJSONObject(it) }.firstOrNull { it.getInt("id") == id }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests.add(path)
        // appsData/<personal>/<what>
        val parts = path.trim('/').split("/")
        if (parts.size < 3 || parts[0] != "appsData") return answer(exchange, 404, "text/plain", "Not found".toByteArray())
        val what = parts.drop(2)
        val id = what.last().substringBefore(".jpg").toIntOrNull()
        when {
            what == listOf("statistics.json") ->
                answer(exchange, 200, "application/json", catalogue().toByteArray())
            what == listOf("actions") -> {
                val query = (exchange.requestURI.query ?: "").split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
                val total = query["id"]?.toIntOrNull()?.let { count(query["action"] ?: "", it) }
                if (total == null) answer(exchange, 400, "text/plain", "Unknown action or id".toByteArray())
                else answer(exchange, 200, "text/plain", total.toString().toByteArray())
            }
            what.size == 3 && what[0] == "items" && what[1] == "previews" && what[2].endsWith(".jpg") && id != null &&
                (id == 0 || item(id) != null) ->
                answer(exchange, 200, "image/jpeg", picture(240, 320, colour(id)))
            what.size == 3 && what[0] == "items" && what[1] == "pics" && id != null && item(id) != null ->
                answer(exchange, 200, "application/octet-stream", pack(id))
            else -> answer(exchange, 404, "text/plain", "Not found".toByteArray())
        }
    }

    private fun answer(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    // The banner (id 0) is amber; items take their own colour.
    private fun colour(id: Int): Int =
        if (id == 0) 0xFFB300 else Integer.parseInt(item(id)!!.getString("color").removePrefix("#"), 16)

    private fun pack(id: Int): ByteArray {
        val instructions = JSONObject(item(id)!!.getJSONObject("instructions").toString()).put("id", id).toString()
        val packet = EncPacket(picture(360, 640, colour(id)), picture(640, 360, colour(id)), instructions, instructions)
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(packet) }
        return bytes.toByteArray()
    }

    // A night-blue JPEG with one solid disc of the given colour in its upper half.
    private fun picture(width: Int, height: Int, colour: Int): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val radius = minOf(width, height) / 4
        val cx = width / 2
        val cy = height / 3
        for (y in 0 until height) for (x in 0 until width) {
            val inside = (x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius
            image.setRGB(x, y, if (inside) colour else 0x101830)
        }
        val bytes = ByteArrayOutputStream()
        ImageIO.write(image, "jpg", bytes)
        return bytes.toByteArray()
    }
}
