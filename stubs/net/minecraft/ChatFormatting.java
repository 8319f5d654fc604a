package net.minecraft;

/** Stand-in for Minecraft's text formatting codes. */
public enum ChatFormatting { YELLOW }
