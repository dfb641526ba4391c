// Stand-in for the Minecraft client, the loader's mixin weaving and the game's start (none is served).
package net.minecraft

import com.mojang.authlib.GameProfile
import com.mojang.authlib.minecraft.MinecraftProfileTexture
import com.mojang.authlib.minecraft.MinecraftProfileTexture.Type
import de.alvevel.mcfunctionbridge.init
import de.alvevel.mcfunctionbridge.mixin.MixinPlayerListEntry
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo
import java.util.UUID

class class_310(private val version: String, private val username: String) {
    class Game(val version: Version)
    class Version(val name: String)
    inner class Session { fun method_1676() = username }

    class IntegratedServer {
        var reloads = 0
        fun method_3848() = println("Integrated server reloaded its data (${++reloads})")
    }

    fun interface SkinCallback {
        fun onLoaded(type: Type, identifier: class_2960, texture: MinecraftProfileTexture)
    }

    class SkinProvider {
        fun method_4651(texture: MinecraftProfileTexture, type: Type, callback: SkinCallback) =
            callback.onLoaded(type, class_2960("skins/" + Integer.toHexString(texture.url.hashCode())), texture)
    }

    /** Null when no world is open. */
    var integratedServer: IntegratedServer? = IntegratedServer()

    fun method_16689() = Game(Version(version))
    fun method_1548() = Session()
    fun method_1576() = integratedServer
    fun method_1582() = SkinProvider()

    companion object {
        lateinit var client: class_310

        @JvmStatic
        fun method_1551() = client
    }
}

/**
 * In this stub, toString gives only the path. The game's identifier prints the namespace and the
 * path, as in minecraft:skins/….
 */
class class_2960(private val path: String) {
    override fun toString() = path
}

class class_640(@JvmField val field_3741: GameProfile) {
    @JvmField val field_3742 = HashMap<Type, class_2960>()
    @JvmField var field_3740 = false

    fun loadTextures() {
        // As woven: the mixin's HEAD handler, on this entry's fields, then the game's body.
        val mixin = object : MixinPlayerListEntry() {}
        val woven = MixinPlayerListEntry::class.java
        for (field in woven.declaredFields) field.apply { isAccessible = true }.set(mixin, javaClass.getField(field.name).get(this))
        woven.getDeclaredMethod("loadTextures", CallbackInfo::class.java).apply { isAccessible = true }
            .invoke(mixin, CallbackInfo("loadTextures", false))
        // The flag is set but never read here, so every call reruns the handler and the body.
        field_3740 = true
    }
}

/** The game's start. Arguments: version, username, player UUIDs. */
fun main(args: Array<String>) {
    class_310.client = class_310(args[0], args[1])
    init()
    for (uuid in args.drop(2)) {
        val entry = class_640(GameProfile(UUID.fromString(uuid)))
        entry.loadTextures()
        println("$uuid ${entry.field_3742}")
    }
}
