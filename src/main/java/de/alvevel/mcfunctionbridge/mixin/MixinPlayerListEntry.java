/*
 * Injects at the start of the target's loadTextures to find, in the list from
 * MinecraftBridgeKt.getCapes, a cape whose uuid matches this entry's profile id. If one matches, a
 * texture built from its URL goes to method_4651 with a callback that stores the returned
 * identifier under CAPE in the shadowed texture map.
 */
package de.alvevel.mcfunctionbridge.mixin;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import de.alvevel.mcfunctionbridge.MinecraftBridgeKt;
import de.alvevel.mcfunctionbridge.capes.Cape;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_640.class)
public abstract class MixinPlayerListEntry {
    @Shadow
    @Final
    private GameProfile field_3741;

    @Shadow
    @Final
    private Map<MinecraftProfileTexture.Type, class_2960> field_3742;

    /**
     * When this flag is already true the injection returns at once and no cape lookup runs.
     */
    @Shadow private boolean field_3740;

    @Inject(at = @At("HEAD"), method = "loadTextures")
    private void loadTextures(CallbackInfo info) {
        synchronized (this) {
            if (this.field_3740) return;

            Cape[] capes = MinecraftBridgeKt.getCapes();
            // A null array from getCapes throws NullPointerException here; uuid must match the
            // id's toString form, and with duplicates the first match wins.
            Optional<Cape> capeFound = Arrays.stream(Objects.requireNonNull(capes))
                    .filter(cape -> cape.uuid.equals(this.field_3741.getId().toString()))
                    .findFirst();
            if (capeFound.isPresent()) {
                Cape cape = capeFound.get();
                MinecraftProfileTexture texture = new MinecraftProfileTexture(cape.url, new HashMap<>());
                class_310.method_1551().method_1582().method_4651(texture, MinecraftProfileTexture.Type.CAPE, (type, identifier, loadedTexture) -> {
                    // Only CAPE results are stored; any other type is ignored.
                    if (type != MinecraftProfileTexture.Type.CAPE) return;
                    System.out.println("Loaded cape " + cape.url);
                    this.field_3742.put(type, identifier);
                });
            }
        }
    }
}
