// Stand-in for Minecraft's Packet: a message a listener handles on arrival.
package net.minecraft.network.protocol;

public interface Packet<T> {
    void handle(T listener);
}
