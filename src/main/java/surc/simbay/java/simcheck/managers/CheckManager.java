/*
 * Keeps check sessions in two static maps keyed by the checked player's UUID. activeChecks maps
 * that UUID to a CheckSession holding the checker's UUID and the check type, and checkTimers maps
 * it to the pending expiry task. startCheck records the session, arms the timer, then sends
 * config-driven instructions and titles; endCheck removes both entries and sends the closing
 * message, subtitle and sound. Lookups such as getChecker resolve the checker's UUID through the
 * server on every call, so they return null while the checker is offline.
 */
package surc.simbay.java.simcheck.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import surc.simbay.java.simcheck.SIMCheck;
import surc.simbay.java.simcheck.commands.HandleBan;
import surc.simbay.java.simcheck.util.MessageUtils;

public class CheckManager {

    /** Concurrent because CheckListener also reads it from the async chat thread. */
    private static final Map<UUID, CheckSession> activeChecks = new ConcurrentHashMap<>();
    private static final Map<UUID, BukkitRunnable> checkTimers = new HashMap<>();
    /**
     * This is captured once, when the class is first loaded, so SIMCheck.getInstance() must
     * already return the running plugin at that point.
     */
    private static final SIMCheck plugin = SIMCheck.getInstance();

    public static void startCheck(Player checker, Player target, String checkType) {
        // A repeat start for the same target replaces the old session here, and startTimer cancels
        // the timer that belonged to it.
        activeChecks.put(target.getUniqueId(), new CheckSession(checker, checkType));
        startTimer(checker, target);
        sendInstructions(target, checker, checkType);
        sendTitles(target, checker, checkType);
    }

    public static void endCheck(Player target) {
        UUID targetId = target.getUniqueId();
        // remove returns null when no session exists, so a second endCheck for the same player
        // does nothing.
        CheckSession session = activeChecks.remove(targetId);
        if (session != null) {
            BukkitRunnable timer = checkTimers.remove(targetId);
            if (timer != null) {
                timer.cancel();
            }
            Player checker = plugin.getServer().getPlayer(session.getCheckerId());
            if (checker != null) {
                checker.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.check.ended"), target, checker));
            }
            // When the checker is offline, checker is null here and is passed to
            // MessageUtils.format as such.
            target.sendTitle("", MessageUtils.format(plugin.getConfig().getString("messages.check.success-subtitle", "&aВы успешно прошли проверку!"), target, checker), 10, 70, 20);
            // Sound.valueOf throws IllegalArgumentException when sounds.checksuccess does not name
            // a Sound constant.
            target.playSound(target.getLocation(), Sound.valueOf(plugin.getConfig().getString("sounds.checksuccess", "ENTITY_EXPERIENCE_ORB_PICKUP")), 1.0f, 1.0f);
        }
    }

    public static boolean isBeingChecked(Player player) {
        return activeChecks.containsKey(player.getUniqueId());
    }

    public static Player getChecker(Player target) {
        CheckSession session = activeChecks.get(target.getUniqueId());
        return session != null ? plugin.getServer().getPlayer(session.getCheckerId()) : null;
    }

    public static String getCheckType(Player target) {
        CheckSession session = activeChecks.get(target.getUniqueId());
        return session != null ? session.getCheckType() : null;
    }

    private static void startTimer(Player checker, Player target) {
        // settings.check-time is read in minutes and scheduled in ticks: a value of 5 gives 300
        // seconds, or 5 * 60 * 20 = 6000 ticks. A missing key reads as 0, which runs the task on
        // the next tick.
        int totalTime = plugin.getConfig().getInt("settings.check-time") * 60;
        BukkitRunnable timer = new BukkitRunnable() {
            @Override
            public void run() {
                if (isBeingChecked(target)) {
                    Player currentChecker = getChecker(target);
                    if (currentChecker != null) {
                        currentChecker.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.check.expired"), target, currentChecker));
                    }
                    // Without auto-ban, the session is dropped directly rather than through
                    // endCheck, so no ended message, subtitle or sound follows. With auto-ban,
                    // HandleBan receives the checker captured at start rather than currentChecker.
                    if (!plugin.getConfig().getBoolean("settings.auto-ban-on-leave")) {
                        activeChecks.remove(target.getUniqueId());
                    } else {
                        new HandleBan(plugin).handleBan(target, checker);
                    }
                    checkTimers.remove(target.getUniqueId());
                }
            }
        };
        timer.runTaskLater(plugin, totalTime * 20L);
        // A previous timer for the same target is cancelled, so it cannot end the new check.
        BukkitRunnable previous = checkTimers.put(target.getUniqueId(), timer);
        if (previous != null) {
            previous.cancel();
        }
    }

    private static void sendInstructions(Player target, Player checker, String checkType) {
        // The check type is lowercased to build the config key; for example, type Full reads the
        // string list instructions.full. An absent list yields no lines.
        plugin.getConfig().getStringList("instructions." + checkType.toLowerCase()).forEach(line -> target.sendMessage(MessageUtils.format(line, target, checker)));
    }

    private static void sendTitles(Player target, Player checker, String checkType) {
        // Title times are in ticks: 3 to fade in, 99999 to stay (about 83 minutes at 20 ticks per
        // second) and 10 to fade out. The title therefore stays up well beyond a usual check
        // unless another title replaces it, as endCheck's does.
        target.sendTitle(
                MessageUtils.format(plugin.getConfig().getString("titles." + checkType.toLowerCase() + ".main"), target, checker),
                MessageUtils.format(plugin.getConfig().getString("titles." + checkType.toLowerCase() + ".sub"), target, checker), 3, 99999, 10
        );
    }

    /**
     * A session keeps the checker's UUID rather than the Player object; getChecker turns that UUID
     * back into whichever Player is currently online.
     */
    private static class CheckSession {
        private final UUID checkerId;
        private final String checkType;

        public CheckSession(Player checker, String checkType) {
            this.checkerId = checker.getUniqueId();
            this.checkType = checkType;
        }

        public UUID getCheckerId() {
            return checkerId;
        }

        public String getCheckType() {
            return checkType;
        }
    }
}
