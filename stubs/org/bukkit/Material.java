// Stand-in for the Paper server API: the two block types of the flat world.
package org.bukkit;

public enum Material {
    AIR, STONE;

    public boolean isAir() {
        return this == AIR;
    }
}
