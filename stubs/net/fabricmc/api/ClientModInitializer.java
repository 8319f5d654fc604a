package net.fabricmc.api;

/** Stand-in for Fabric's client entrypoint type, named under "client" in fabric.mod.json. */
public interface ClientModInitializer {
    void onInitializeClient();
}
