package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's input constants: the kind of a key code. */
public final class InputConstants {
    public enum Type { KEYSYM }
}
