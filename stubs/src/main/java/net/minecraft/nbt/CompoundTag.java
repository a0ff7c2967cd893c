// Stand-in for Minecraft's CompoundTag: named values, as block entities save and load them.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putByteArray(String key, byte[] value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** A missing key, or one of another type, reads as an empty array. */
    public byte[] getByteArray(String key) {
        return values.get(key) instanceof byte[] bytes ? bytes : new byte[0];
    }

    public int getInt(String key) {
        return values.get(key) instanceof Integer number ? number : 0;
    }

    public String getString(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }
}
