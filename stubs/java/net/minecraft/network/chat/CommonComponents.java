// Stand-in for Minecraft's CommonComponents (not served by any registry): only what Dorrivex calls.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_DONE = Component.translatable("gui.done");

    private CommonComponents() {
    }
}
