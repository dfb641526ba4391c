package de.alvevel.mcfunctionbridge

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOServer
import com.google.gson.Gson
import de.alvevel.mcfunctionbridge.capes.Cape
import de.alvevel.mcfunctionbridge.packets.ClientInfo
import net.minecraft.class_310
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.HttpClients
import org.apache.logging.log4j.LogManager

const val PORT = 42585

fun init() {
    val logger = LogManager.getLogger()

    val config = Configuration().apply {
        port = PORT
        hostname = "127.0.0.1"
    }

    val server = SocketIOServer(config)

    server.addEventListener<String>("reload", String::class.java, { _, data, _ ->
        logger.info(data)
        val client = class_310.method_1551()
        client.method_1576()?.method_3848()
    })

    server.addConnectListener {
        logger.info("Client connected!")
        it.sendEvent(
            "info", ClientInfo(
                class_310.method_1551().method_16689().version.name,
                class_310.method_1551().method_1548().method_1676()
            )
        )
    }

    server.start()
}

val httpClient = HttpClients.createMinimal()
val gson = Gson()
/**
 * Fetched once when this file's top-level values initialize; a network or parse failure leaves it
 * empty.
 */
val capes: Array<Cape>? = loadCapes()

fun loadCapes(): Array<Cape>? {
    // getOrNull turns any request, read or parse exception into null, and the elvis maps that, or
    // a JSON null body, to an empty array, so this never actually returns null.
    return runCatching { gson.fromJson(
        httpClient.execute(
            HttpGet(System.getProperty("mcfunctionbridge.capes", "https://launcher-host.example/launcher/capes.json"))
        ).entity.content.bufferedReader().use { it.readText() }, Array<Cape>::class.java
    ) }.getOrNull() ?: emptyArray()
}
