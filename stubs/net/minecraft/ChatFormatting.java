// Stand-in for the game's ChatFormatting (not served by any registry here).
package net.minecraft;

public enum ChatFormatting {
    GOLD, RED
}
