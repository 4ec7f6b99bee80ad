// Stand-in for Fabric API's PacketSender: a type the mod names, nothing more.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
