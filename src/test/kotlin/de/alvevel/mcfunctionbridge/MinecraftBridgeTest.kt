/*
 * Runs the bridge end to end against stubbed game classes. A one-time setup serves a cape list
 * over local HTTP, points the capes property at it and starts the stubbed game. The tests then
 * talk to the bridge through a Socket.IO client, and also call the cape loader and player-list
 * entries directly. Socket events and acknowledgements go into a shared queue that is polled with
 * a 10 second limit.
 */
package de.alvevel.mcfunctionbridge

import com.mojang.authlib.GameProfile
import com.mojang.authlib.minecraft.MinecraftProfileTexture.Type.CAPE
import com.sun.net.httpserver.HttpServer
import io.socket.client.Ack
import io.socket.client.IO
import net.minecraft.class_310
import net.minecraft.class_640
import net.minecraft.main
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

class MinecraftBridgeTest {
    companion object {
        val capeUuid = UUID.randomUUID()
        const val CAPE_URL = "http://127.0.0.1/a.png"

        @BeforeClass
        @JvmStatic
        fun start() {
            val body = """[{"uuid":"$capeUuid","url":"$CAPE_URL"}]""".toByteArray()
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            // Every path answers 200 with a chunked body, since length 0 means chunked here, but
            // only the root path writes the JSON, so a request to "/empty" reads as an empty
            // response.
            http.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> if (it.requestURI.path == "/") out.write(body) } }
            http.start()
            System.setProperty("mcfunctionbridge.capes", "http://127.0.0.1:${http.address.port}/")
            main(arrayOf("1.20.1", "Alvevel"))
        }
    }

    private val events = LinkedBlockingQueue<Any>()
    private val socket = IO.socket("http://127.0.0.1:$PORT")

    @Test
    fun connectingClientGetsInfo() {
        socket.on("info") { events.add(it.last()) }
        socket.connect()
        val info = events.poll(10, SECONDS) as JSONObject
        assertEquals("1.20.1 Alvevel", info.getString("mcVersion") + " " + info.getString("username"))
        socket.close()
    }

    @Test
    fun reloadReloadsIntegratedServerUnlessNoWorldIsOpen() {
        val client = class_310.method_1551()
        val server = client.integratedServer!!
        socket.connect()
        // An event is acknowledged only when its handler did not throw.
        for (world in listOf(server, null)) {
            client.integratedServer = world
            socket.emit("reload", arrayOf("reload"), Ack { events.add(it) })
            // The first pass reloads once. The second pass, with no world open, must still be
            // acknowledged without reloading, so the count stays at 1. A missing acknowledgement
            // makes poll return null, and the assertion fails.
            assertEquals(1, events.poll(10, SECONDS)?.let { server.reloads })
        }
        socket.close()
    }

    @Test
    fun noCapesWhenTheHostIsDownOrSendsNothing() {
        // The list is built before the loop changes the property, so the second URL still extends
        // the local server's address.
        for (url in listOf("http://127.0.0.1:1/", System.getProperty("mcfunctionbridge.capes") + "empty")) {
            System.setProperty("mcfunctionbridge.capes", url)
            assertEquals(0, loadCapes()!!.size)
        }
    }

    @Test
    fun playerListEntryGetsItsCapeOnce() {
        val entry = class_640(GameProfile(capeUuid))
        entry.loadTextures()
        assertEquals("skins/" + Integer.toHexString(CAPE_URL.hashCode()), entry.field_3742[CAPE].toString())
        entry.field_3742.clear()
        entry.loadTextures()
        val noCape = class_640(GameProfile(UUID.randomUUID()))
        noCape.loadTextures()
        // The cleared entry must stay empty after a second load, and a random UUID gets no cape,
        // so the merged map is empty.
        assertEquals(emptyMap<Any, Any>(), entry.field_3742 + noCape.field_3742)
    }
}
