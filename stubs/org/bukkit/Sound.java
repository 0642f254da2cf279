// Stand-in for the Paper server API: the sounds that config.yml names.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_PLACE, ENTITY_EXPERIENCE_ORB_PICKUP
}
