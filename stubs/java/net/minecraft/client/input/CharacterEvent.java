// Stand-in for Minecraft's CharacterEvent (not served by any registry): only what Dorrivex calls.
package net.minecraft.client.input;

/** A typed character, as a Unicode code point. */
public record CharacterEvent(int codepoint) {

    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
