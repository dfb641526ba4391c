// Stand-in for authlib's MinecraftProfileTexture (not served): only what the mod calls.
package com.mojang.authlib.minecraft

class MinecraftProfileTexture(val url: String, metadata: Map<String, String>) {
    enum class Type { SKIN, CAPE }
}
