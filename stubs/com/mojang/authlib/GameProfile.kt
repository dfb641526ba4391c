// Stand-in for authlib's GameProfile (not served): only what the mod reads.
package com.mojang.authlib

import java.util.UUID

class GameProfile(val id: UUID)
