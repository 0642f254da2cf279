// Stand-in for the Paper server API: a point in the one flat world.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {
    private final double x;
    private final double y;
    private final double z;

    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Returns a new Location here; Bukkit's add changes this location and returns it.
     */
    public Location add(double dx, double dy, double dz) {
        return new Location(x + dx, y + dy, z + dz);
    }

    public Location subtract(double dx, double dy, double dz) {
        return add(-dx, -dy, -dz);
    }

    public Block getBlock() {
        return new Block((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
