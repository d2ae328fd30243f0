// Stand-in for Minecraft's KeyMapping (not served by any registry): only what Dorrivex calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.network.chat.Component;

/** One action of the game and the key it is bound to. Sorted by category order, then by shown name. */
public class KeyMapping implements Comparable<KeyMapping> {
    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    /** Read by Dorrivex's KeyMappingAccessor, and by Options when it saves. */
    InputConstants.Key key;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(code);
        this.key = defaultKey;
        this.category = category;
    }

    /** Nothing here looks mappings up by key while playing, so there is no lookup to rebuild. */
    public static void resetMapping() {
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isUnbound() {
        return key == InputConstants.UNKNOWN;
    }

    public boolean isDefault() {
        // Compares keys by reference here, where Minecraft's KeyMapping compares them with equals.
        return key == defaultKey;
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    @Override
    public int compareTo(KeyMapping other) {
        if (category != other.category) {
            return Integer.compare(Category.ORDER.indexOf(category), Category.ORDER.indexOf(other.category));
        }
        return Component.translatable(name).getString().compareTo(Component.translatable(other.name).getString());
    }

    /** A section of the controls list, in the game's order. */
    public record Category(String id) {
        public static final Category MOVEMENT = new Category("movement");
        public static final Category GAMEPLAY = new Category("gameplay");
        public static final Category INVENTORY = new Category("inventory");
        public static final Category MISC = new Category("misc");
        private static final List<Category> ORDER = List.of(MOVEMENT, GAMEPLAY, INVENTORY, MISC);

        public Component label() {
            return Component.translatable("key.categories." + id);
        }
    }
}
