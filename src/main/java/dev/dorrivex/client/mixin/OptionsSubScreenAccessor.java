/*
 * Exposes OptionsSubScreen's private lastScreen field so the mixin swapping in DorrivexScreen can
 * reuse the vanilla screen's parent.
 */
package dev.dorrivex.client.mixin;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(OptionsSubScreen.class)
public interface OptionsSubScreenAccessor {
    @Accessor("lastScreen")
    Screen dorrivex$getLastScreen();
}
