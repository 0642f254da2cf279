// Stand-in for the Paper server API: one flat world, solid up to y 63 and air above.
package org.bukkit;

import org.bukkit.block.Block;

public class World {
    public static final int GROUND = 63;

    public Block getHighestBlockAt(Location location) {
        return new Location(location.getX(), GROUND, location.getZ()).getBlock();
    }
}
