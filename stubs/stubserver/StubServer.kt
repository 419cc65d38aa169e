// Stand-in for the app's four API hosts (HostUrls types 2, 4, 5 and 7), which cannot be had here:
// one local HTTP server that answers their paths from the data files in data/, with their lookups,
// filtering and paging, and serves the small files in media/ for every address it hands out. It
// gives each client a session cookie and keeps the feedback it receives. Point the app at it with
// the system property "callshow.host" set to baseUrl.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class StubServer(private val dir: File = File("stubs/stubserver"), port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val gson = Gson()

    /** The feedback requests received, oldest first. */
    val feedback = CopyOnWriteArrayList<JsonObject>()

    /** Every request as "path?query", with " cookie=" and the cookies it carried. */
    val requests = CopyOnWriteArrayList<String>()

    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply {
        server.createContext("/") { handle(it) }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    fun stop() = server.stop(0)

    private fun data(name: String): JsonElement =
        JsonParser.parseString(File(dir, "data/$name").readText().replace("{host}", baseUrl))

    private fun handle(exchange: HttpExchange) = exchange.use {
        val path = it.requestURI.path.trimStart('/')
        val query = (it.requestURI.rawQuery ?: "").split('&').filter { p -> p.contains('=') }
            .associate { p -> p.substringBefore('=') to URLDecoder.decode(p.substringAfter('='), "UTF-8") }
        val cookie = it.requestHeaders.getFirst("Cookie")
        requests += "$path?${it.requestURI.rawQuery} cookie=$cookie"
        if (cookie?.contains("session=") != true) {
            it.responseHeaders.add("Set-Cookie", "session=${UUID.randomUUID()}; Path=/")
        }
        if (path.startsWith("media/") || path.startsWith("web/")) {
            val file = File(dir, "media/" + when (path.substringAfterLast('.')) {
                "mp4" -> "video.mp4"
                "html" -> "page.html"
                else -> "image.png"
            })
            it.sendResponseHeaders(200, file.length())
            file.inputStream().use { input -> input.copyTo(it.responseBody) }
            return@use
        }
        val body = it.requestBody.reader().readText()
        val answer = try {
            answer(path, query, body)
        } catch (e: RuntimeException) {
            mapOf("code" to 400, "message" to e.toString())
        }
        val bytes = gson.toJson(answer ?: mapOf("code" to 404, "message" to "no such path")).toByteArray()
        it.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        it.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        it.responseBody.write(bytes)
    }

    private fun Map<String, String>.int(key: String) = getValue(key).toInt()

    private fun <T> List<T>.page(index: Int, size: Int) = drop(index * size).take(size)

    private fun answer(path: String, query: Map<String, String>, body: String): Any? = when (path) {
        // Type 2: the config server; its answers carry code 200 only on success.
        "ntyyap/agmbrv/configInfo/list.json" -> {
            val key = gson.fromJson(body, JsonObject::class.java).get("configKey")?.asString
            val config = data("config.json").asJsonObject.get(key)
            if (config == null) mapOf("code" to 404, "message" to "no config $key")
            else mapOf("code" to 200, "message" to "success", "data" to config)
        }
        "ntyyap/agmbrv/protocol/config/getConfig.json" ->
            mapOf("code" to 200, "message" to "success", "data" to data("protocols.json"))
        "ntyyap/agmbrv/feedback/add.json" -> {
            val request = gson.fromJson(body, JsonObject::class.java)
            if (request.get("content")?.asString.isNullOrBlank()) mapOf("code" to 400, "message" to "empty feedback")
            else {
                feedback += request
                mapOf("code" to 200, "message" to "success", "data" to "received")
            }
        }
        // Type 4: the video catalogue, paged by px (from 0) and ps; a request needs its key in "a".
        "p/q_col_sub" -> {
            val cols = data("categories.json").asJsonObject.getAsJsonArray(query["id"])?.toList() ?: emptyList()
            if (query["a"].isNullOrEmpty()) mapOf("data" to null)
            else mapOf("data" to mapOf("cols" to cols.page(query.int("px"), query.int("ps"))))
        }
        "p/q_colres_vr" -> {
            val videos = data("videos.json").asJsonObject
            val id = query.getValue("id")
            val names = videos.getAsJsonObject("names").getAsJsonArray(id)?.map { it.asString } ?: emptyList()
            val list = names.mapIndexed { i, name ->
                mapOf(
                    "id" to "$id${i + 1}", "nm" to name,
                    "url" to "${baseUrl}media/$id-${i + 1}.mp4", "pvurl" to "${baseUrl}media/$id-${i + 1}.png",
                    "song" to mapOf("name" to name, "singer" to videos.get("singer").asString)
                )
            }
            if (query["a"].isNullOrEmpty()) mapOf("data" to null)
            else mapOf("data" to list.page(query.int("px"), query.int("ps")))
        }
        // Type 5: the phone's area by the first seven digits of its number.
        "phonearea.php" -> {
            val area = data("phonearea.json").asJsonObject.get(query.getValue("number").take(7))
            if (area == null) mapOf("code" to 1) else mapOf("code" to 0, "data" to area)
        }
        // Type 7: pets by class (1 cats, 0 dogs), paged from page 1, or one pet by name.
        "pet/byclass", "pet/query" -> {
            val pets = (data("pets.json") as JsonArray).mapIndexed { i, pet ->
                pet.asJsonObject.apply { addProperty("pic", "${baseUrl}media/pet-$i.png") }
            }
            when {
                query["appkey"].isNullOrEmpty() -> mapOf("status" to 101, "msg" to "APPKEY为空")
                path == "pet/query" -> pets.firstOrNull { it.get("name").asString == query["name"] }
                    ?.let { mapOf("status" to 0, "msg" to "ok", "result" to it) }
                    ?: mapOf("status" to 201, "msg" to "没有信息")
                else -> {
                    val inClass = pets.filter { it.get("cls").asInt == query.int("type") }
                    val page = query.int("page")
                    val size = query.int("pagesize")
                    mapOf(
                        "status" to 0, "msg" to "ok", "result" to mapOf(
                            "list" to inClass.page(page - 1, size).map { mapOf("name" to it.get("name"), "pic" to it.get("pic")) },
                            "page" to page, "pagesize" to size, "total" to inClass.size
                        )
                    )
                }
            }
        }
        else -> null
    }
}

/** Runs the server alone, on the port given or a free one, until the process is stopped. */
fun main(args: Array<String>) {
    println("stub server at " + StubServer(port = args.firstOrNull()?.toInt() ?: 0).start().baseUrl)
}
