/*
 * Runs the plugin end to end on an in-memory server. Each test writes a config.yml into a fresh
 * data folder, loads the plugin, joins players and dispatches commands, then advances ticks so
 * that scheduled warm-ups and searches run. Assertions read the messages each sender got, where
 * the player ended up and the block beneath it, and the economy provider's balances. The helpers
 * share the server field, so start must run before the others, and stop disables the plugin after
 * each test.
 */
package com.example.rtp999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Biome;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RTP999Test {

    /**
     * Zero warm-up and cooldown let one test teleport again and again without waiting; tests
     * append their own keys after it.
     */
    private static final String QUICK = "warm-up-seconds: 0\ncooldown-seconds: 0\nmax-attempts: 500\n";
    private static final String START = "Searching for a safe location...";
    private static final String SUCCESS = "Teleported!";

    /**
     * JUnit gives each test a new empty folder, so one test's config.yml never reaches the next.
     */
    @TempDir
    File dataFolder;
    private Server server;
    private final CommandSender console = new CommandSender("Console");

    // Keys missing from the given config.yml come from the default one.
    private Player start(String config) throws Exception {
        // With null nothing is written, and the plugin must create config.yml itself.
        if (config != null) Files.writeString(new File(dataFolder, "config.yml").toPath(), config);
        server = new Server();
        server.load(dataFolder);
        // Alice joins without op, at the main world's spawn.
        return server.join("Alice", false);
    }

    private void reload(String config) throws Exception {
        Files.writeString(new File(dataFolder, "config.yml").toPath(), config);
        // The console sends the reload, so it works whatever permissions the player has.
        server.dispatch(console, "rtp999 reload");
    }

    private void ticks(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    private static String last(CommandSender sender) {
        // Throws IndexOutOfBoundsException if the sender has had no message yet.
        return sender.getMessages().get(sender.getMessages().size() - 1);
    }

    private Location land(Player player, String command) throws Exception {
        server.dispatch(player, command);
        // Scheduled tasks run no sooner than the next tick, so two ticks leave room for a task
        // that schedules another.
        ticks(2);
        // Failing here on any refusal or failed search stops the helper from returning the old
        // location.
        assertEquals(SUCCESS, last(player));
        return player.getLocation();
    }

    private Economy economy() {
        return server.getServicesManager().getRegistration(Economy.class).getProvider();
    }

    private static Material ground(Location location) {
        // The block under the feet, since a landing location is the block above the ground.
        return location.getBlock().getRelative(0, -1, 0).getType();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void rtpLandsOnTheGroundInRangeAndCoolsDownUntilQuitting() throws Exception {
        Player alice = start("warm-up-seconds: 0\n");
        Location from = alice.getLocation();
        Location to = land(alice, "rtp");
        assertEquals(List.of(START, SUCCESS), alice.getMessages());
        assertEquals(from.getWorld(), to.getWorld());
        // A radius of 1001 is checked against the default range of 1000 that the world menu's lore
        // shows.
        assertTrue(Math.hypot(to.getX() - from.getX(), to.getZ() - from.getZ()) <= 1001);
        // The landing block is one above the highest block, so the player stands on the terrain,
        // not inside it.
        assertEquals(to.getWorld().getHighestBlockYAt(to.getBlockX(), to.getBlockZ()) + 1, to.getBlockY());
        assertTrue(ground(to).isSolid());

        server.dispatch(alice, "rtp");
        // Both 59 and 60 pass, so the check doesn't depend on how the rest of the default
        // 60-second cooldown rounds.
        assertTrue(last(alice).matches("You must wait (59|60) seconds before teleporting again."));
        server.quit(alice);
        alice = server.join("Alice", false);
        // After quitting and rejoining, rtp starts again, so quitting drops the cooldown.
        server.dispatch(alice, "rtp");
        assertEquals(START, last(alice));
    }

    @Test
    void rtpSendsAnotherPlayerOnlyWithPermission() throws Exception {
        Player alice = start("warm-up-seconds: 0\nrange: 90\n");
        Player bob = server.join("Bob", false);
        server.dispatch(console, "rtp Bob world_the_end");
        ticks(2);
        // End stone underfoot shows that the console's rtp moved Bob into the named world.
        assertEquals(Material.END_STONE, ground(bob.getLocation()));
        server.dispatch(console, "rtp Carol world");
        server.dispatch(console, "rtp Bob mars");
        server.dispatch(alice, "rtp Bob");
        // Lookup failures answer the console. Alice, lacking the permission, gets only the refusal
        // and Bob is not moved.
        assertEquals(List.of("Player Carol was not found.", "World mars was not found."), console.getMessages());
        assertEquals(List.of("You do not have permission to teleport other players."), alice.getMessages());
    }

    @Test
    void warmupWaitsItsTicksAndIsCancelledByMovingOrDamage() throws Exception {
        Player alice = start("cooldown-seconds: 0\n");
        server.dispatch(alice, "rtp");
        server.dispatch(alice, "rtp");
        // A second rtp during the 3-second warm-up is refused, not queued.
        assertEquals(List.of("Teleporting in 3 seconds; don't move.", "A teleport is already on its way."), alice.getMessages());
        server.move(alice, 0.3, 0, 0.3);
        // A 0.3-block move doesn't cancel the warm-up. 3 seconds is 60 ticks: after 59 Alice is
        // still at block x 0, and the teleport is done within 3 more.
        ticks(59);
        assertEquals(0, alice.getLocation().getBlockX());
        ticks(3);
        assertEquals(SUCCESS, last(alice));

        server.dispatch(alice, "rtp");
        server.move(alice, 1, 0, 0);
        assertEquals("Teleport cancelled.", last(alice));
        server.dispatch(alice, "rtp");
        server.getPluginManager().callEvent(new EntityDamageEvent(alice));
        // 80 ticks run past the 60-tick warm-up, showing that nothing fires after the damage.
        ticks(80);
        assertEquals("Teleport cancelled.", last(alice));
    }

    @Test
    void economyRefusesTooLittleMoneyAndChargesOnceAtTheTeleportOrRefundsAFailure() throws Exception {
        Player alice = start("economy:\n  enabled: true\n");
        Economy economy = economy();
        economy.setBalance(alice, 50);
        server.dispatch(alice, "rtp");
        // The default cost of 100 is checked before any warm-up, and amounts come out in the
        // provider's format.
        assertEquals(List.of("A teleport costs $100.00; you have $50.00."), alice.getMessages());
        economy.setBalance(alice, 150);
        server.dispatch(alice, "rtp");
        ticks(59);
        // Money is taken only when the teleport happens: 150 stays through tick 59 and becomes 50
        // after it.
        assertEquals(150, economy.getBalance(alice));
        ticks(3);
        assertEquals(50, economy.getBalance(alice));
        // subList(2, 5) skips the refusal and the warm-up notice from the earlier steps.
        assertEquals(List.of("Paid $100.00 for the teleport.", START, SUCCESS), alice.getMessages().subList(2, 5));

        // With caves checked, the nether search fails and the 50 charged is refunded, so the
        // balance stays 50.
        reload(QUICK + "economy:\n  enabled: true\n  cost: 50\nworlds:\n  world_nether:\n    check-caves: true\n");
        server.dispatch(alice, "rtp world_nether");
        ticks(2);
        assertEquals("No safe location was found; try again.", last(alice));
        assertEquals(50, economy.getBalance(alice));
    }

    @Test
    void worldMenuListsEnabledWorldsAndTeleportsIntoTheClickedOne() throws Exception {
        // Worlds come in the order world, world_nether, world_the_end, so with the end disabled
        // slot 1 is the nether and slot 2 stays empty.
        Player alice = start("warm-up-seconds: 0\ndisabled-worlds: [world_the_end]\neconomy:\n  enabled: true\n");
        economy().setBalance(alice, 100);
        server.dispatch(alice, "rtpworlds");
        Inventory menu = alice.getOpenInventory();
        ItemMeta nether = menu.getItem(1).getItemMeta();
        assertEquals("world_nether", ChatColor.stripColor(nether.getDisplayName()));
        assertNull(menu.getItem(2));
        // Lore lines are joined with bars after colours are stripped; the empty second line gives
        // the double bar.
        assertEquals("Click to randomly teleport in this world.||Cooldown: 60s|Range: 1000 blocks|Cost: $100.00",
                ChatColor.stripColor(String.join("|", nether.getLore())));

        InventoryClickEvent click = new InventoryClickEvent(alice, menu, 1);
        server.getPluginManager().callEvent(click);
        ticks(2);
        // The plugin cancels the click, closes the menu and lands Alice in the nether within two
        // ticks.
        assertTrue(click.isCancelled());
        assertNull(alice.getOpenInventory());
        assertEquals("world_nether", alice.getWorld().getName());
    }

    @Test
    void enableWritesTheDefaultConfigAndReloadAppliesTheFileForAdminsOnly() throws Exception {
        Player alice = start(null);
        assertTrue(new File(dataFolder, "config.yml").exists());
        server.dispatch(console, "rtpworlds");
        server.dispatch(alice, "rtp999 reload");
        // Disables the main world and turns off travel into the nether through the world_nether
        // section.
        reload("disabled-worlds: [world]\nworlds:\n  world_nether:\n    allow-nether: false\n");
        server.dispatch(alice, "rtp");
        server.dispatch(alice, "rtp world_nether");
        assertEquals(List.of("Only players can do that.", "RTP999 configuration reloaded."), console.getMessages());
        assertEquals(List.of("You do not have permission to do that.", "Random teleport is disabled in that world.",
                "Random teleport into the nether is disabled."), alice.getMessages());
    }

    @Test
    void searchKeepsTheShapeTheBiomesAndTheDistance() throws Exception {
        Player alice = start(QUICK + "shape: square\nrange: 100\n");
        for (int i = 0; i < 20; i++) {
            Location from = alice.getLocation();
            Location to = land(alice, "rtp");
            // With square shape and range 100, each axis stays within 50 blocks of the start, so
            // range is the side length.
            assertTrue(Math.abs(to.getBlockX() - from.getBlockX()) <= 50 && Math.abs(to.getBlockZ() - from.getBlockZ()) <= 50);
        }
        reload(QUICK + "range: 400\nmin-teleport-distance: 300\nbiomes:\n  mode: whitelist\n  list: [DESERT]\n");
        for (int i = 0; i < 5; i++) {
            Location from = alice.getLocation();
            Location to = land(alice, "rtp");
            // The whitelist admits only desert landings; later trips must also land at least about
            // 300 blocks from the previous one.
            assertEquals(Biome.DESERT, to.getWorld().getBiome(to.getBlockX(), to.getBlockZ()));
            assertTrue(i == 0 || Math.hypot(to.getX() - from.getX(), to.getZ() - from.getZ()) >= 299);
        }
    }

    @Test
    void worldGuardAllowsOnlyInsideOrDeniesTheRegion() throws Exception {
        String config = QUICK + "range: 200\nworldguard:\n  enabled: true\n  regions: [east]\n";
        Player alice = start(config);
        // Region east spans x 0 to 10000 over a wide z band, so in the default mode every landing
        // has x of at least 0.
        WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(alice.getWorld()))
                .addRegion("east", BlockVector3.at(0, 0, -10000), BlockVector3.at(10000, 255, 10000));
        for (int i = 0; i < 5; i++) {
            assertTrue(land(alice, "rtp").getX() >= 0);
        }
        // The added line is indented, so it stays in the worldguard section and turns the same
        // region into a denied one; landings then fall at x below 0.
        reload(config + "  mode: deny\n");
        // From spawn, so the west is in range
        alice.teleport(alice.getWorld().getSpawnLocation());
        for (int i = 0; i < 5; i++) {
            assertTrue(land(alice, "rtp").getX() < 0);
        }
    }

    @Test
    void rtpIntoTheNetherLandsOnItsFloorOrFailsWithoutCooldown() throws Exception {
        // Under the nether's roof every point is a cave
        Player alice = start("warm-up-seconds: 0\nworlds:\n  world_nether:\n    check-caves: true\n");
        String fail = "No safe location was found; try again.";
        for (int i = 0; i < 2; i++) {
            server.dispatch(alice, "rtp world_nether");
            ticks(2);
        }
        // The second rtp starts instead of being told to wait, so a failed search sets no
        // cooldown.
        assertEquals(List.of(START, fail, START, fail), alice.getMessages());
        // Dropping check-caves lets the nether search succeed.
        reload("warm-up-seconds: 0\n");
        Location to = land(alice, "rtp world_nether");
        assertEquals(Material.NETHERRACK, ground(to));
        // A Y under 40 shows a landing on the nether floor rather than on its roof.
        assertTrue(to.getY() < 40);
    }
}
