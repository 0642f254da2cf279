// Stand-in for the Antirelog plug-in: a player who hit another player, or was hit by one, within the
// last 30 seconds (600 ticks) is in PvP.
package ru.leymooo.antirelog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class PvpManager implements Listener {
    private static final int PVP_TICKS = 600;
    private final Map<UUID, Integer> lastHitTicks = new HashMap<>();

    @EventHandler
    public void onHit(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player damager && event.getEntity() instanceof Player victim) {
            lastHitTicks.put(damager.getUniqueId(), Bukkit.getCurrentTick());
            lastHitTicks.put(victim.getUniqueId(), Bukkit.getCurrentTick());
        }
    }

    public boolean isInPvP(Player player) {
        Integer lastHit = lastHitTicks.get(player.getUniqueId());
        return lastHit != null && Bukkit.getCurrentTick() - lastHit < PVP_TICKS;
    }
}
