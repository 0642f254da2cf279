/*
 * Integration tests for the check plug-in. Each test scripts joins, permissions, moves, commands
 * and ticks as console lines, then inspects the lines each player received and the state
 * CheckManager reports. Before each test the bundled config.yml is copied back over the plug-in's
 * file and reloaded, so a setConfig edit from one test does not reach the next. After each test
 * all online players quit, so no player stays online into the next test. Helpers read the last or
 * any received line, fire events directly to test cancellation, and send commands from a
 * console-like sender that records its replies.
 */
package surc.simbay.java.simcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import console.Console;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import surc.simbay.java.simcheck.managers.CheckManager;

/**
 * Drives the stand-in server through its console with SIMCheck loaded from plugin.yml. CheckManager
 * keeps the first SIMCheck for the JVM's life, so all tests share one server and use fresh names.
 */
class SIMCheckTest {
    /**
     * Static, so one temporary folder serves the whole class and the single server built in it.
     */
    @TempDir
    static Path pluginsFolder;
    /**
     * The exact reply a non-player sender gets, with the prefix and colour codes already expanded
     * to section signs; compared by equality, so a change to the prefix or this message in
     * config.yml breaks the console cases.
     */
    private static final String NOT_PLAYER = "§8[§cSIMCheck§8] §cЭта команда только для игроков.";
    private static Console console;
    private static Path config;

    @BeforeEach
    void restoreConfig() throws IOException, ReflectiveOperationException {
        // Only the first test builds the server; every later test reuses it.
        if (console == null) {
            console = new Console(pluginsFolder.toFile());
            // saveDefaultConfig writes here: the plug-in's data folder, named after the plug-in,
            // inside the plugins folder.
            config = pluginsFolder.resolve("SIMCheck/config.yml");
        }
        // Restores the jar's config.yml even if a previous test rewrote it through setConfig.
        try (InputStream bundled = SIMCheck.class.getResourceAsStream("/config.yml")) {
            Files.copy(bundled, config, StandardCopyOption.REPLACE_EXISTING);
        }
        // The reload is needed because the plug-in reads its in-memory configuration, not the
        // file.
        SIMCheck.getInstance().reloadConfig();
    }

    @AfterEach
    void everyoneLeaves() {
        // getOnlinePlayers returns a copy, so players can be removed while this loop walks it.
        console.server.getOnlinePlayers().forEach(player -> console.run("quit " + player.getName()));
    }

    /**
     * Each line also advances one server tick, so timers count these ticks as well as explicit
     * tick lines.
     */
    private static void run(String... lines) {
        for (String line : lines) {
            console.run(line);
        }
    }

    private static Player player(String name) {
        return console.server.getPlayerExact(name);
    }

    /**
     * Works only for players still online; after a quit the lookup gives null, which is why tests
     * keep a Player reference before a quit or kick.
     */
    private static List<String> received(String name) {
        return player(name).received;
    }

    /**
     * Passes if any line received so far contains the text; on failure the message lists
     * everything received.
     */
    private static void assertGot(Player player, String text) {
        assertTrue(player.received.stream().anyMatch(line -> line.contains(text)), player.getName() + " got " + player.received);
    }

    /**
     * Checks only the newest line, so the text must be the very last thing sent to that player.
     */
    private static void assertLast(String name, String text) {
        List<String> lines = received(name);
        assertTrue(!lines.isEmpty() && lines.get(lines.size() - 1).contains(text), name + " got " + lines);
    }

    /**
     * A plain text replacement on the YAML followed by a reload; if from does not occur, the file
     * stays as it was.
     */
    private static void setConfig(String from, String to) throws IOException {
        Files.writeString(config, Files.readString(config).replace(from, to));
        SIMCheck.getInstance().reloadConfig();
    }

    /** Runs a command line as a console sender that keeps what it receives. */
    private static List<String> fromConsole(String commandLine) {
        List<String> got = new ArrayList<>();
        // Grants every permission, so the only refusal the console cases can expect is the
        // not-a-player one.
        console.server.dispatchCommand(new CommandSender() {
            public void sendMessage(String message) {
                got.add(message);
            }

            public boolean hasPermission(String permission) {
                return true;
            }

            public String getName() {
                return "CONSOLE";
            }
        }, commandLine);
        return got;
    }

    /**
     * Calls the listeners directly, so no tick runs and nothing moves or leaves whatever the
     * result.
     */
    private static boolean cancelled(Event event) {
        console.server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    @Test
    void startSavesConfigAndRegistersCommands() {
        assertTrue(Files.exists(config));
        // op lets the sender past the permission checks, so each command answers with its usage or
        // state line instead of a refusal.
        run("join StartOp", "op StartOp", "StartOp /check");
        assertLast("StartOp", "Использование: /check");
        run("StartOp /anycheck");
        assertLast("StartOp", "Использование: /anycheck");
        run("StartOp /mod");
        assertLast("StartOp", "Вы не на проверке");
        run("StartOp /simcheckreload");
        assertLast("StartOp", "Конфигурация SIMCheck перезагружена");
    }

    @Test
    void checkStartsDiscordCheckStepsDownAndTogglesOff() {
        // The move lifts the target 5 blocks, to 69, so the check start has a height to bring it
        // down from.
        run("join StartMod", "join StartT", "perm StartMod simcheck.check", "move StartT 0 5 0");
        Player target = player("StartT");
        target.setAllowFlight(true);
        target.setFlying(true);
        run("StartMod /check StartT");
        assertGot(target, "Зайдите в Discord и ответьте");
        // Titles and sounds arrive in the received list as lines starting with title or sound, so
        // they are checked like chat.
        assertGot(target, "title §cПРОВЕРКА | §fЗайдите в Discord");
        assertGot(target, "sound BLOCK_ANVIL_PLACE");
        assertLast("StartMod", "Проверка игрока StartT начата");
        assertEquals("discord", CheckManager.getCheckType(target));

        // After 20 ticks the target stands at 64, one above the top solid layer at 63, with flight
        // taken away.
        run("tick 20");
        assertEquals(64.0, target.getLocation().getY());
        assertFalse(target.getAllowFlight() || target.isFlying());

        // A second /check by the same moderator on the same target ends the check instead of
        // starting another.
        run("StartMod /check StartT");
        assertFalse(CheckManager.isBeingChecked(target));
        assertLast("StartMod", "Проверка игрока StartT завершена");
        assertGot(target, "Вы успешно прошли проверку");
        assertLast("StartT", "sound ENTITY_EXPERIENCE_ORB_PICKUP");
    }

    @Test
    void anycheckStartsAnyDeskCheck() {
        run("join AnyMod", "join AnyT", "perm AnyMod simcheck.anycheck", "AnyMod /anycheck AnyT");
        Player target = player("AnyT");
        assertGot(target, "Установите AnyDesk и отправьте модератору код");
        assertGot(target, "title §cПРОВЕРКА | §fУстановите AnyDesk");
        assertLast("AnyMod", "Проверка игрока AnyT начата");
        assertEquals("anydesk", CheckManager.getCheckType(target));
    }

    @ParameterizedTest
    @ValueSource(strings = {"check", "anycheck"})
    void refusalsInOrderAndToggleBySameModerator(String command) {
        // Names come from the command, for example checkM and anycheckM, so the two runs never
        // share players.
        String m = command + "M";
        String t = command + "T";
        run("join " + m, "join " + t, "join " + command + "Other", "join " + command + "Op", "join " + command + "Bypass");
        // The refusals are checked in order: not a player, then no permission, then no argument,
        // then an offline target.
        assertEquals(List.of(NOT_PLAYER), fromConsole(command + " " + t));
        run(m + " /" + command + " " + t);
        assertLast(m, "У вас нет прав");
        // Bypass gets both the command permission and SIMCheck.bypass, which lets it check a
        // target that m is refused for.
        run("perm " + m + " simcheck." + command, "perm " + command + "Bypass simcheck." + command, "perm " + command + "Bypass SIMCheck.bypass");
        run(m + " /" + command);
        assertLast(m, "Использование: /" + command);
        run(m + " /" + command + " Nobody");
        assertLast(m, "Игрок не в сети");

        // The hit by Other puts t in PvP, so m is refused with the PvP line.
        run("hit " + command + "Other " + t, m + " /" + command + " " + t);
        assertLast(m, "Игрок " + t + " в режиме PvP");
        run(command + "Bypass /" + command + " " + t);
        assertLast(command + "Bypass", "начата");
        // With Bypass's check on t still running 600 ticks later, m is told that another moderator
        // is checking t.
        run("tick 600", m + " /" + command + " " + t);
        assertLast(m, "уже на проверке у другого модератора");

        run(m + " /" + command + " " + m);
        assertLast(m, "Нельзя проверить самого себя");
        // An operator target is refused even though m holds the command permission.
        run("op " + command + "Op", m + " /" + command + " " + command + "Op");
        assertLast(m, "Нельзя проверить администратора");
        // Bypass started this check, so its repeated command ends it.
        run(command + "Bypass /" + command + " " + t);
        assertLast(command + "Bypass", "завершена");
        assertFalse(CheckManager.isBeingChecked(player(t)));
    }

    @Test
    void modSendsTextToModeratorAndRefuses() throws IOException {
        assertEquals(List.of(NOT_PLAYER), fromConsole("mod hello"));
        // ModT gets no perm line yet may use /mod, so this refusal comes from not being under
        // check.
        run("join ModM", "join ModT", "perm ModM simcheck.check", "ModT /mod hello");
        assertLast("ModT", "Вы не на проверке");
        run("ModM /check ModT", "ModT /mod");
        assertLast("ModT", "Использование: /mod");

        run("ModT /mod where is discord");
        // The moderator sees the target's name, a separator and the text, with colour codes
        // already applied.
        assertLast("ModM", "ModT » §fwhere is discord");
        assertLast("ModT", "Сообщение отправлено модератору");

        // Once the config names simcheck.talk, which ModT lacks, the same command is refused: the
        // permission is read from the config after reload.
        setConfig("permission: simcheck.mod", "permission: simcheck.talk");
        run("ModT /mod again");
        assertLast("ModT", "У вас нет прав");
    }

    @Test
    void reloadReadsChangedConfigOnlyWithPermission() throws IOException {
        run("join ReloadUser");
        // The file changes without a reload, so the refusal still shows the old prefix; only the
        // permitted reload brings the new one.
        Files.writeString(config, Files.readString(config).replace("&cSIMCheck", "&cNewPrefix"));
        run("ReloadUser /simcheckreload");
        assertLast("ReloadUser", "§cSIMCheck§8] §cУ вас нет прав");
        run("perm ReloadUser simcheck.reload", "ReloadUser /simcheckreload");
        assertLast("ReloadUser", "§cNewPrefix§8] §aКонфигурация SIMCheck перезагружена");
    }

    @Test
    void frozenPlayerIsStoppedAndTalksOnlyToModerator() throws IOException {
        setConfig("allow-falling-down: true", "allow-falling-down: false");
        run("join FreezeM", "join FreezeT", "perm FreezeM simcheck.check", "move FreezeT 0 5 0", "FreezeM /check FreezeT");
        Player target = player("FreezeT");
        // The downward move is cancelled, so the target stays at 69, the 64 it started from plus
        // the earlier 5.
        run("move FreezeT 1 -1 0");
        assertEquals(69.0, target.getLocation().getY());
        // Even with falling disallowed, the target is at 64 within 40 ticks.
        run("tick 40");
        assertEquals(64.0, target.getLocation().getY());
        // With allow-falling-down a fall passes.
        setConfig("allow-falling-down: false", "allow-falling-down: true");
        assertFalse(cancelled(new PlayerMoveEvent(target, target.getLocation(), target.getLocation().add(0, -1, 0))));

        // Each action of the checked target is cancelled, including the moderator's hit on it.
        for (Event event : List.of(new PlayerJumpEvent(target), new PlayerDropItemEvent(target), new PlayerAttemptPickupItemEvent(target),
                new BlockPlaceEvent(target), new BlockBreakEvent(target), new EntityDamageByEntityEvent(player("FreezeM"), target))) {
            assertTrue(cancelled(event), event.getClass().getSimpleName());
        }
        // A jump by the moderator, who is not under check, is not cancelled.
        assertFalse(cancelled(new PlayerJumpEvent(player("FreezeM"))));

        // The command is cancelled before dispatch and forwarded to the moderator, so the target
        // never gets the Unknown command reply that an unregistered /spawn would give.
        run("FreezeT /spawn now");
        assertLast("FreezeM", "FreezeT §c: /spawn now");
        assertFalse(received("FreezeT").stream().anyMatch(line -> line.startsWith("Unknown command")));
        // Plain chat from the target goes to the moderator in the same form, and the target is
        // told it was sent.
        run("FreezeT where is it");
        assertLast("FreezeM", "FreezeT §c: where is it");
        assertLast("FreezeT", "Сообщение отправлено модератору");
    }

    @Test
    void targetLeavingIsBannedOnlyWithAutoBan() throws IOException {
        // Two targets under one moderator, so the second can still be checked on after the first
        // leaves.
        run("join LeaveM", "join LeaveT", "join KickT", "perm LeaveM simcheck.check", "LeaveM /check LeaveT", "LeaveM /check KickT");
        Player quitter = player("LeaveT");
        // auto-ban-on-leave is true in the bundled config, so the plug-in runs a ban command;
        // nothing registers ban here, and the Unknown command reply reaching LeaveM shows it was
        // dispatched as LeaveM.
        run("quit LeaveT");
        assertGot(player("LeaveM"), "Игрок LeaveT вышел во время проверки");
        assertGot(player("LeaveM"), "Unknown command: ban LeaveT Выход с проверки");
        assertLast("LeaveM", "Проверка игрока LeaveT завершена");
        assertFalse(CheckManager.isBeingChecked(quitter));

        setConfig("auto-ban-on-leave: true", "auto-ban-on-leave: false");
        Player kicked = player("KickT");
        // With auto-ban off, the kick ends the check without the left-during-check notice or a
        // ban.
        run("kick KickT");
        assertFalse(received("LeaveM").stream().anyMatch(line -> line.contains("KickT вышел")));
        assertLast("LeaveM", "Проверка игрока KickT завершена");
        assertFalse(CheckManager.isBeingChecked(kicked));
    }

    @Test
    void moderatorLeavingEndsTheirChecks() {
        run("join GoneM", "join KickedM", "join GoneT", "join KickedT", "perm GoneM simcheck.check", "perm KickedM simcheck.check");
        // Quitting and being kicked both end the moderator's check; KickedT is confirmed still
        // under check before KickedM is kicked.
        run("GoneM /check GoneT", "KickedM /check KickedT", "quit GoneM");
        assertGot(player("GoneT"), "Модератор GoneM вышел, проверка завершена");
        assertFalse(CheckManager.isBeingChecked(player("GoneT")));
        assertTrue(CheckManager.isBeingChecked(player("KickedT")));
        run("kick KickedM");
        assertGot(player("KickedT"), "Модератор KickedM вышел");
        assertFalse(CheckManager.isBeingChecked(player("KickedT")));
    }

    @Test
    void expiryDropsCheckOrRunsBan() throws IOException {
        setConfig("auto-ban-on-leave: true", "auto-ban-on-leave: false");
        run("join ExpM", "join ExpT", "join ExpBanT", "perm ExpM simcheck.check", "ExpM /check ExpT", "tick 3000");
        // A second start on the same target replaces the first check and its timer.
        CheckManager.startCheck(player("ExpM"), player("ExpT"), "discord");
        // By now 6001 ticks have passed since the first start, one for the /check line plus 3000
        // twice, as many as ExpBanT below needs to expire, so the target still being under check
        // shows that the restart dropped the first timer.
        run("tick 3000");
        assertTrue(CheckManager.isBeingChecked(player("ExpT")));
        run("tick 3000");
        assertLast("ExpM", "Время проверки игрока ExpT истекло");
        assertFalse(CheckManager.isBeingChecked(player("ExpT")));
        // Expiry ends the check without the success message that a normal end sends.
        assertFalse(received("ExpT").stream().anyMatch(line -> line.contains("успешно")));

        setConfig("auto-ban-on-leave: false", "auto-ban-on-leave: true");
        // With auto-ban back on, expiry runs the same ban command as leaving does.
        run("ExpM /check ExpBanT", "tick 6000");
        assertGot(player("ExpM"), "Время проверки игрока ExpBanT истекло");
        assertLast("ExpM", "Unknown command: ban ExpBanT Выход с проверки");
    }

    @Test
    void updatesListPlayersOnCheckToTheAskingPlayer() throws IOException {
        run("join UpM", "join UpDiscord", "join UpAny", "perm UpM simcheck.check", "perm UpM simcheck.anycheck");
        // updates sends an empty message as UpM on the channel, and the reply comes back on that
        // channel to UpM.
        run("UpM /check UpDiscord", "UpM /anycheck UpAny", "updates UpM");
        String reply = received("UpM").get(received("UpM").size() - 1);
        assertTrue(reply.startsWith("simcheck:updates "), reply);
        // 17 is the length of "simcheck:updates " with its space; the hex after it holds a count,
        // then for each player a name, the type in upper case and an int that is 10 for both here.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(HexFormat.of().parseHex(reply.substring(17))));
        Map<String, String> statuses = new HashMap<>();
        for (int count = in.readInt(); count > 0; count--) {
            statuses.put(in.readUTF(), in.readUTF());
            assertEquals(10, in.readInt());
        }
        assertEquals(Map.of("UpDiscord", "DISCORD", "UpAny", "ANYDESK"), statuses);
        // No bytes follow the last entry.
        assertEquals(0, in.available());
        // The target did not ask, so it gets no reply.
        assertFalse(received("UpDiscord").stream().anyMatch(line -> line.startsWith("simcheck:updates")));
    }
}
