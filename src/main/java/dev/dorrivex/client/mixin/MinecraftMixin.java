package dev.dorrivex.client.mixin;

import dev.dorrivex.client.DorrivexScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Minecraft.class)
abstract class MinecraftMixin {
    // Replace the vanilla key binds screen with DorrivexScreen before it is set.
    @ModifyVariable(method = "setScreen", at = @At("HEAD"), argsOnly = true)
    private Screen dorrivex$swapKeybindsScreen(Screen screen) {
        // exact class match, so subclasses of KeyBindsScreen are left alone
        if (screen != null && screen.getClass() == KeyBindsScreen.class) {
            Screen parent = ((OptionsSubScreenAccessor) screen).dorrivex$getLastScreen();
            return new DorrivexScreen(parent, Minecraft.getInstance().options);
        }
        return screen;
    }
}
