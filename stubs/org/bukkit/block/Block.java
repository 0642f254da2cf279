// Stand-in for the Paper server API: a block of the flat world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final int x;
    private final int y;
    private final int z;

    public Block(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return y > World.GROUND ? Material.AIR : Material.STONE;
    }

    public Location getLocation() {
        return new Location(x, y, z);
    }
}
