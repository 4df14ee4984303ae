/*
 * Adds random teleport to a Bukkit server through commands, a world-picker inventory and an
 * optional warmup. The commands and GUI clicks both go through requestTeleport. It checks the
 * target world's settings, the cooldown and the balance, then either teleports at once or
 * schedules a delayed task that move, damage or quit events can cancel. initiateTeleport charges
 * the player and tries random columns around the player (same world) or the world spawn, then
 * completeTeleport records the cooldown and destination. loadConfig must run before any request,
 * and the maps keyed by player UUID are shared by commands, tasks and listeners.
 */
package com.example.rtp999;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * One instance acts as plugin, command executor for all three commands and event listener, so
 * onEnable registers this object in each role.
 */
public class RTP999 extends JavaPlugin implements CommandExecutor, Listener {

    // --- Configuration ---
    private ConfigData globalDefaults;
    /**
     * Holds settings only for worlds that have a section under worlds. Any other world gets
     * globalDefaults through getConfigForWorld. The map is rebuilt on every loadConfig.
     */
    private final Map<String, ConfigData> worldConfigs = new HashMap<>();
    /**
     * A world named in this set is refused even when its own section leaves it enabled.
     */
    private Set<String> defaultDisabledWorlds;

    // --- Safety & State ---
    private final Set<Material> unsafeBlocks = new HashSet<>();
    /**
     * Ground types accepted by isSolidSafeGround before its isSolid test, while unsafeBlocks is
     * checked for ground, feet and head alike.
     */
    private final Set<Material> solidBlocks = new HashSet<>();
    /**
     * Epoch milliseconds of each player's last completed teleport, written only by
     * completeTeleport, so failed searches and cancelled warmups leave it unchanged.
     */
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    /**
     * Destination of each player's last teleport, passed to findSafeLocation to enforce
     * min-teleport-distance.
     */
    private final Map<UUID, Location> lastTeleportLocations = new ConcurrentHashMap<>();
    /**
     * A key here means a warmup is pending: requestTeleport refuses a second request, and the move
     * and damage listeners act only while it is present.
     */
    private final Map<UUID, BukkitTask> warmupTasks = new ConcurrentHashMap<>();
    /**
     * Block position at warmup start, written before the task is stored so onPlayerMove finds it
     * whenever warmupTasks has the key.
     */
    private final Map<UUID, Location> warmupLocations = new ConcurrentHashMap<>();

    // --- Managers ---
    private WorldGuardIntegration worldGuardIntegration;
    /**
     * The teleport checks call it only when its isEnabled reports true.
     */
    private EconomyIntegration economyIntegration;
    private final Messages messages = new Messages();

    // --- GUI ---
    private final String worldSelectionGuiTitle = ChatColor.DARK_BLUE + "Select a World to RTP";

    /**
     * Settings are loaded before the block sets, integrations and commands are set up, so command
     * handlers only run once globalDefaults exists.
     */
    @Override
    public void onEnable() {
        // Writes the bundled config only when no file exists yet.
        saveDefaultConfig();
        loadConfig();
        initializeBlockSets();

        // Integrations
        worldGuardIntegration = new WorldGuardIntegration();
        economyIntegration = new EconomyIntegration(this);

        // Commands & Listeners
        getCommand("rtp").setExecutor(this);
        getCommand("rtp999").setExecutor(this);
        getCommand("rtpworlds").setExecutor(this);
        getServer().getPluginManager().registerEvents(this, this);

        getLogger().info("RTP999 enabled successfully.");
    }

    /**
     * Order matters: globalDefaults is rebuilt before any world, because loadConfigData uses its
     * values as fallbacks for every world section.
     */
    private void loadConfig() {
        FileConfiguration config = getConfig();
        config.options().copyDefaults(true);
        saveConfig(); // Save to apply defaults

        // LOAD MESSAGES
        messages.load(config.getConfigurationSection("messages"));

        // The global section is read against the previous defaults; on first load there are none yet
        if (globalDefaults == null) globalDefaults = new ConfigData();
        // Passing null makes loadConfigData read the root section, so top-level keys become the
        // global values.
        globalDefaults = loadConfigData(config, null);
        defaultDisabledWorlds = new HashSet<>(config.getStringList("disabled-worlds"));
        // Cleared so that a reload drops worlds whose section was removed.
        worldConfigs.clear();

        ConfigurationSection worldsSection = config.getConfigurationSection("worlds");
        if (worldsSection != null) {
            for (String worldName : worldsSection.getKeys(false)) {
                ConfigurationSection wSec = worldsSection.getConfigurationSection(worldName);
                if (wSec != null) {
                    // Passes the name rather than wSec, and loadConfigData looks the section up
                    // again by path.
                    worldConfigs.put(worldName, loadConfigData(config, worldName));
                }
            }
        }
    }

    /**
     * Builds one settings object from the root (worldName null) or from worlds.<name>. Scalar
     * settings fall back to the current globalDefaults, while economy, WorldGuard and biome
     * settings fall back to top-level keys directly. A missing world section returns the shared
     * globalDefaults object itself.
     */
    private ConfigData loadConfigData(FileConfiguration config, String worldName) {
        ConfigurationSection section = (worldName == null) ? config : config.getConfigurationSection("worlds." + worldName);
        if (section == null) return globalDefaults;

        ConfigData data = new ConfigData();
        // Not inherited: a world section without enabled is enabled even when the top-level value
        // is false.
        data.enabled = section.getBoolean("enabled", true);
        data.range = section.getInt("range", globalDefaults.range);
        data.maxAttempts = section.getInt("max-attempts", globalDefaults.maxAttempts);
        data.cooldownSeconds = section.getInt("cooldown-seconds", globalDefaults.cooldownSeconds);
        data.minYLevel = section.getInt("min-y-level", globalDefaults.minYLevel);
        data.checkCaves = section.getBoolean("check-caves", globalDefaults.checkCaves);
        data.allowNether = section.getBoolean("allow-nether", globalDefaults.allowNether);
        data.allowEnd = section.getBoolean("allow-end", globalDefaults.allowEnd);
        data.warmupSeconds = section.getInt("warm-up-seconds", globalDefaults.warmupSeconds);
        data.shape = section.getString("shape", globalDefaults.shape);
        data.minTeleportDistance = section.getInt("min-teleport-distance", globalDefaults.minTeleportDistance);

        // Economy
        data.economyEnabled = section.getBoolean("economy.enabled", config.getBoolean("economy.enabled", false));
        // Example: a world whose section has only economy.cost: 50 keeps the top-level
        // economy.enabled and costs 50, and with neither key anywhere the cost is 100.0.
        data.economyCost = section.getDouble("economy.cost", config.getDouble("economy.cost", 100.0));

        // WorldGuard
        data.worldGuardEnabled = section.getBoolean("worldguard.enabled", config.getBoolean("worldguard.enabled", false));
        data.worldGuardMode = section.getString("worldguard.mode", config.getString("worldguard.mode", "allow"));
        data.worldGuardRegions = section.getStringList("worldguard.regions");
        // An empty or missing world list falls back to the top-level list, so a world cannot end
        // up with an empty region list while the top level has entries.
        if (data.worldGuardRegions.isEmpty()) data.worldGuardRegions = config.getStringList("worldguard.regions");

        // Biomes
        data.biomeMode = section.getString("biomes.mode", config.getString("biomes.mode", "blacklist"));
        // Kept as a set for the contains test in findSafeLocation, which matches against
        // Biome.name(), so entries must use that exact upper-case enum spelling.
        data.biomeList = new HashSet<>(section.getStringList("biomes.list"));
        // Same fallback as the region list: an empty world list takes the top-level entries.
        if (data.biomeList.isEmpty()) data.biomeList.addAll(config.getStringList("biomes.list"));

        return data;
    }

    /**
     * Filled once at enable, and reloads leave these sets as they are.
     */
    private void initializeBlockSets() {
        Collections.addAll(unsafeBlocks,
                Material.LAVA, Material.WATER, Material.CACTUS, Material.FIRE, Material.SOUL_FIRE,
                Material.MAGMA_BLOCK, Material.POWDER_SNOW, Material.SWEET_BERRY_BUSH, Material.COBWEB,
                Material.VINE, Material.TRIPWIRE, Material.TRIPWIRE_HOOK, Material.SCAFFOLDING,
                Material.WITHER_ROSE, Material.POINTED_DRIPSTONE
        );

        Collections.addAll(solidBlocks,
                Material.GRASS_BLOCK, Material.DIRT, Material.STONE, Material.SAND, Material.GRAVEL,
                Material.COBBLESTONE, Material.OAK_PLANKS, Material.BEDROCK, Material.NETHERRACK,
                Material.END_STONE, Material.TERRACOTTA, Material.CLAY, Material.SANDSTONE,
                Material.MYCELIUM, Material.PODZOL, Material.DEEPSLATE, Material.BLACKSTONE,
                Material.BASALT, Material.SOUL_SAND, Material.SOUL_SOIL, Material.CRIMSON_NYLIUM,
                Material.WARPED_NYLIUM, Material.OBSIDIAN
        );
    }

    /**
     * Every world without a section shares the single globalDefaults object.
     */
    private ConfigData getConfigForWorld(String worldName) {
        return worldConfigs.getOrDefault(worldName, globalDefaults);
    }

    /**
     * Dispatch is by registered command name, so aliases reach the same branch, and false comes
     * back only for a command this class does not handle.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("rtp999")) {
            handleAdminCommand(sender, args);
            return true;
        }

        if (cmd.getName().equalsIgnoreCase("rtpworlds")) {
            handleRtpWorldsCommand(sender);
            return true;
        }

        if (cmd.getName().equalsIgnoreCase("rtp")) {
            handleRtpCommand(sender, args);
            return true;
        }
        return false;
    }

    /**
     * Accepts exactly one argument, reload, and anything else, including extra arguments, prints
     * the usage line.
     */
    private void handleAdminCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("rtp.admin")) {
            messages.send(sender, "no_permission");
            return;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            // reloadConfig rereads the file from disk and loadConfig rebuilds every ConfigData,
            // while warmups already scheduled keep the ConfigData they captured.
            reloadConfig();
            loadConfig();
            messages.send(sender, "config_reloaded");
            return;
        }
        sender.sendMessage(ChatColor.RED + "Unknown subcommand. Use /rtp999 reload");
    }

    private void handleRtpWorldsCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            messages.send(sender, "only_players");
            return;
        }
        if (!sender.hasPermission("rtp.worlds")) {
            messages.send(sender, "no_permission");
            return;
        }
        openWorldSelectionGUI((Player) sender);
    }

    /**
     * Resolves who to teleport and where from zero, one, or two or more arguments. With one
     * argument, a world name wins when that world exists and the sender has rtp.world. Otherwise
     * the argument is read as a player name and needs rtp.teleport.other. Example: /rtp
     * world_nether from a player without rtp.world looks for a player called world_nether.
     */
    private void handleRtpCommand(CommandSender sender, String[] args) {
        Player targetPlayer = null;
        World targetWorld = null;

        if (args.length == 0) {
            if (!(sender instanceof Player)) {
                messages.send(sender, "only_players");
                return;
            }
            targetPlayer = (Player) sender;
            targetWorld = targetPlayer.getWorld();
        }
        else if (args.length == 1) {
            // Both one-argument branches require a player sender.
            if (!(sender instanceof Player)) {
                messages.send(sender, "only_players");
                return;
            }
            World world = Bukkit.getWorld(args[0]);
            if (world != null && sender.hasPermission("rtp.world")) {
                targetPlayer = (Player) sender;
                targetWorld = world;
            }
            else {
                if (!sender.hasPermission("rtp.teleport.other")) {
                    messages.send(sender, "no_permission_other");
                    return;
                }
                Player p = Bukkit.getPlayer(args[0]);
                if (p == null) {
                    messages.send(sender, "player_not_found", "player", args[0]);
                    return;
                }
                targetPlayer = p;
                targetWorld = p.getWorld();
            }
        }
        else if (args.length >= 2) {
            if (!sender.hasPermission("rtp.teleport.other")) {
                messages.send(sender, "no_permission_other");
                return;
            }
            // Arguments past the second are ignored, and the player is checked before the world,
            // so only the first missing one is reported.
            targetPlayer = Bukkit.getPlayer(args[0]);
            targetWorld = Bukkit.getWorld(args[1]);

            if (targetPlayer == null) {
                messages.send(sender, "player_not_found", "player", args[0]);
                return;
            }
            if (targetWorld == null) {
                messages.send(sender, "world_not_found", "world", args[1]);
                return;
            }
        }

        if (targetPlayer != null && targetWorld != null) {
            // rtp.use is checked only for self-teleports, while teleporting someone else relies on
            // the rtp.teleport.other check above.
            if (targetPlayer.equals(sender) && !sender.hasPermission("rtp.use")) {
                messages.send(sender, "no_permission");
                return;
            }
            requestTeleport(targetPlayer, targetWorld, sender);
        } else {
            messages.send(sender, "teleport_fail");
        }
    }

    /**
     * Runs every pre-check against the target world's settings and reports failures to the
     * requester, except the money message, which goes to the teleported player. Money is only
     * checked here, not taken: initiateTeleport charges after any warmup.
     */
    public void requestTeleport(Player player, World world, CommandSender requester) {
        if (warmupTasks.containsKey(player.getUniqueId())) {
            messages.send(requester, "warmup_in_progress");
            return;
        }

        String worldName = world.getName();
        ConfigData config = getConfigForWorld(worldName);

        if (!config.enabled || defaultDisabledWorlds.contains(worldName)) {
            messages.send(requester, "rtp_disabled_world");
            return;
        }
        World.Environment env = world.getEnvironment();
        if (env == World.Environment.NETHER && !config.allowNether) {
            messages.send(requester, "nether_disabled");
            return;
        }
        if (env == World.Environment.THE_END && !config.allowEnd) {
            messages.send(requester, "end_disabled");
            return;
        }

        UUID uuid = player.getUniqueId();
        if (cooldowns.containsKey(uuid)) {
            long lastUsed = cooldowns.get(uuid);
            long timeElapsed = System.currentTimeMillis() - lastUsed;
            // One timestamp per player serves all worlds, but the length comes from the target
            // world. Example: 30 s cooldown and 12,500 ms elapsed leaves 17,500 ms, shown as 17
            // because the division truncates.
            long cooldownMs = (long) config.cooldownSeconds * 1000;

            if (timeElapsed < cooldownMs) {
                long timeLeft = (cooldownMs - timeElapsed) / 1000;
                messages.send(requester, "cooldown", "time", String.valueOf(timeLeft));
                return;
            }
        }

        if (config.economyEnabled && economyIntegration.isEnabled() && config.economyCost > 0) {
            if (!economyIntegration.hasEnough(player, config.economyCost)) {
                messages.send(player, "not_enough_money",
                        "cost", economyIntegration.format(config.economyCost),
                        "balance", economyIntegration.format(economyIntegration.getBalance(player)));
                return;
            }
        }

        // The task captures player, world and config, so a reload during the warmup does not
        // change the settings used.
        if (config.warmupSeconds > 0) {
            messages.send(player, "warmup", "time", String.valueOf(config.warmupSeconds));
            // Stored before the task is created, because onPlayerMove reads it whenever
            // warmupTasks holds the player.
            warmupLocations.put(uuid, player.getLocation());
            BukkitTask task = new BukkitRunnable() {
                @Override
                public void run() {
                    // Entries are removed before teleporting, so the player can request again and
                    // the listeners stop treating the player as warming up.
                    warmupTasks.remove(uuid);
                    warmupLocations.remove(uuid);
                    initiateTeleport(player, world, config);
                }
            }.runTaskLater(this, config.warmupSeconds * 20L);
            // The delay is in ticks at 20 per second, so 5 seconds gives 100 ticks. The task only
            // runs on a later tick, so this put is in place before it runs.
            warmupTasks.put(uuid, task);
        } else {
            initiateTeleport(player, world, config);
        }
    }

    /**
     * Charges first, then searches, and if the search finds nothing a refund of the same cost is
     * requested, so a charge is kept only when completeTeleport runs.
     */
    private void initiateTeleport(Player player, World world, ConfigData config) {
        // Charge the player
        if (config.economyEnabled && economyIntegration.isEnabled() && config.economyCost > 0) {
            // A failed charge ends the attempt before any search, showing the cost and current
            // balance.
            if (!economyIntegration.charge(player, config.economyCost)) {
                messages.send(player, "not_enough_money",
                        "cost", economyIntegration.format(config.economyCost),
                        "balance", economyIntegration.format(economyIntegration.getBalance(player)));
                return;
            }
            messages.send(player, "payment_success", "cost", economyIntegration.format(config.economyCost));
        }

        // Notify player they are starting
        messages.send(player, "teleport_start");

        Location searchOrigin;
        // The search centres on the player only in the same world, and a teleport to another world
        // centres on that world's spawn.
        if (player.getWorld().equals(world)) {
            searchOrigin = player.getLocation();
        } else {
            searchOrigin = world.getSpawnLocation();
        }

        // Read here, before the task is scheduled, so the search works with a fixed copy of the
        // previous destination.
        final Location lastLoc = lastTeleportLocations.get(player.getUniqueId());

        // The search reads blocks and biomes, which is only safe on the main thread, so it runs in
        // a main-thread task; its result is handed on with runTask, so the teleport and the
        // cooldown and last-location updates in completeTeleport also happen on the main thread.
        new BukkitRunnable() {
            @Override
            public void run() {
                Location safeLoc = findSafeLocation(searchOrigin, world, config, lastLoc);

                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (safeLoc != null) {
                            completeTeleport(player, safeLoc);
                        } else {
                            // Nothing was found, so the charge taken above is paid back.
                            if (config.economyEnabled && economyIntegration.isEnabled() && config.economyCost > 0) {
                                // Uses the same test as the charge above with the same captured
                                // config, so a refund is requested only when a charge was
                                // attempted and succeeded.
                                economyIntegration.refund(player, config.economyCost);
                            }
                            messages.send(player, "teleport_fail");
                        }
                    }
                }.runTask(RTP999.this);
            }
        }.runTask(this);
    }

    /**
     * Tries up to maxAttempts random columns, and each rejection uses continue, so every rejected
     * column uses one attempt and null means all of them failed. Checks run in this order:
     * distance from the last destination, biome, height, the blocks around the feet, caves, then
     * WorldGuard.
     */
    private Location findSafeLocation(Location origin, World world, ConfigData config, Location lastLoc) {
        int attempts = 0;
        while (attempts < config.maxAttempts) {
            attempts++;
            int x, z;

            if (config.shape.equalsIgnoreCase("square")) {
                // Square: range is the full side length. Example: range 1000 gives halfRange 500,
                // so offsets run from -500 to 500 inclusive on each axis.
                int halfRange = config.range / 2;
                x = origin.getBlockX() + ThreadLocalRandom.current().nextInt(-halfRange, halfRange + 1);
                z = origin.getBlockZ() + ThreadLocalRandom.current().nextInt(-halfRange, halfRange + 1);
            } else {
                // Any shape other than square uses this circle, with range as the radius. The
                // radius is drawn uniformly from 0 to range, so points are denser near the centre
                // than uniform area sampling would give, and the int casts truncate toward zero.
                double angle = ThreadLocalRandom.current().nextDouble(0, 2 * Math.PI);
                int radius = ThreadLocalRandom.current().nextInt(config.range + 1);
                x = origin.getBlockX() + (int)(Math.cos(angle) * radius);
                z = origin.getBlockZ() + (int)(Math.sin(angle) * radius);
            }

            // Applies only when the last destination is in this world and a minimum is set.
            if (lastLoc != null && config.minTeleportDistance > 0 && lastLoc.getWorld().equals(world)) {
                // The last Y is reused, so only horizontal distance counts. The check compares
                // squares: a minimum of 200 skips candidates whose squared distance is under
                // 40,000.
                double distSq = lastLoc.distanceSquared(new Location(world, x, lastLoc.getY(), z));
                if (distSq < (config.minTeleportDistance * config.minTeleportDistance)) continue;
            }

            // whitelist requires the biome to be listed, blacklist requires it not to be, and any
            // other mode lets every biome through.
            Biome biome = world.getBiome(x, z);
            String biomeName = biome.name();
            if ((config.biomeMode.equalsIgnoreCase("whitelist") && !config.biomeList.contains(biomeName)) ||
                    (config.biomeMode.equalsIgnoreCase("blacklist") && config.biomeList.contains(biomeName))) {
                continue;
            }

            int y;
            // The nether uses a downward scan instead of the highest block, since its topmost
            // blocks form the roof.
            if (world.getEnvironment() == World.Environment.NETHER) {
                y = findSafeYInNether(world, x, z, config.minYLevel);
                if (y == -1) continue;
            } else {
                // The highest block is the ground; the feet stand one above it.
                y = world.getHighestBlockYAt(x, z) + 1;
                // Feet height comes from the surface, so columns whose surface would put the feet
                // below min-y-level are skipped.
                if (y < config.minYLevel) continue;
            }

            // The +0.5 centres the player on the block column.
            Location loc = new Location(world, x + 0.5, y, z + 0.5);

            if (!isLocationSafe(loc)) continue;
            if (config.checkCaves && isCave(loc)) continue;
            // Needs both the integration active and this world enabling it, and the mode and
            // region list are passed through unchanged.
            if (worldGuardIntegration.isEnabled() && config.worldGuardEnabled) {
                if (!worldGuardIntegration.isLocationValid(loc, config.worldGuardMode, config.worldGuardRegions)) continue;
            }

            return loc;
        }
        return null;
    }

    /**
     * Scans down from y 120 to minY and returns the first y whose block below passes
     * isSolidSafeGround and whose feet and head blocks pass isSafeAir, or -1 if none does.
     * Example: netherrack at 64 with air at 65 and 66 returns 65 unless a higher y matches first.
     */
    private int findSafeYInNether(World world, int x, int z, int minY) {
        for (int y = 120; y >= minY; y--) {
            Block ground = world.getBlockAt(x, y - 1, z);
            if (!isSolidSafeGround(ground)) continue;

            Block feet = world.getBlockAt(x, y, z);
            Block head = world.getBlockAt(x, y + 1, z);

            if (isSafeAir(feet) && isSafeAir(head)) {
                return y;
            }
        }
        return -1;
    }

    /**
     * Checks the three blocks a standing player occupies or stands on: ground below, feet and
     * head.
     */
    private boolean isLocationSafe(Location loc) {
        Block feet = loc.getBlock();
        Block head = feet.getRelative(0, 1, 0);
        Block ground = feet.getRelative(0, -1, 0);

        return isSolidSafeGround(ground) && isSafeAir(feet) && isSafeAir(head);
    }

    /**
     * A non-solid type still fails when listed, such as water, lava, fire or cobweb.
     */
    private boolean isSafeAir(Block block) {
        return !block.getType().isSolid() && !unsafeBlocks.contains(block.getType());
    }

    /**
     * Listed ground passes at once, and any other solid material passes unless it is in
     * unsafeBlocks, such as magma block.
     */
    private boolean isSolidSafeGround(Block block) {
        Material mat = block.getType();
        return solidBlocks.contains(mat) || (mat.isSolid() && !unsafeBlocks.contains(mat));
    }

    /**
     * Counts as a cave when any of the eight blocks from 2 to 9 above the feet is solid, since the
     * block at +1 is already covered as head space.
     */
    private boolean isCave(Location loc) {
        for (int i = 2; i < 10; i++) {
            Block b = loc.clone().add(0, i, 0).getBlock();
            if (b.getType().isSolid()) return true;
        }
        return false;
    }

    /**
     * Cooldown and last destination are stored before the teleport call, and setFallDistance(0)
     * drops fall distance gathered before the jump.
     */
    private void completeTeleport(Player player, Location loc) {
        UUID uuid = player.getUniqueId();
        cooldowns.put(uuid, System.currentTimeMillis());
        lastTeleportLocations.put(uuid, loc);

        player.teleport(loc);
        player.setFallDistance(0);
        messages.send(player, "teleport_success");
        player.playSound(loc, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
        player.spawnParticle(Particle.PORTAL, loc, 30);
    }

    /**
     * Builds a 27-slot inventory with one item per enabled world, its icon chosen by environment.
     * The display name carries the world name that onInventoryClick strips of colour to find the
     * world again, so the name format here and the parsing there must stay in step.
     */
    private void openWorldSelectionGUI(Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, worldSelectionGuiTitle);

        for (World world : Bukkit.getWorlds()) {
            String worldName = world.getName();
            ConfigData config = getConfigForWorld(worldName);

            if (!config.enabled || defaultDisabledWorlds.contains(worldName)) continue;

            Material icon;
            switch (world.getEnvironment()) {
                case NETHER: icon = Material.NETHERRACK; break;
                case THE_END: icon = Material.END_STONE; break;
                default: icon = Material.GRASS_BLOCK; break;
            }

            ItemStack item = new ItemStack(icon);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                // stripColor removes both the RESET and GREEN codes, leaving the plain world name
                // for the click handler.
                meta.setDisplayName(ChatColor.RESET + "" + ChatColor.GREEN + worldName);
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Click to randomly teleport in this world.");
                lore.add("");
                lore.add(ChatColor.YELLOW + "Cooldown: " + ChatColor.WHITE + config.cooldownSeconds + "s");
                lore.add(ChatColor.YELLOW + "Range: " + ChatColor.WHITE + config.range + " blocks");
                // The cost line depends only on the world's settings.
                if (config.economyEnabled && config.economyCost > 0) {
                    lore.add(ChatColor.YELLOW + "Cost: " + ChatColor.WHITE + economyIntegration.format(config.economyCost));
                }
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            gui.addItem(item);
        }
        player.openInventory(gui);
    }

    /**
     * Pending warmups are cancelled so none of their tasks runs after disable, and all per-player
     * state is dropped.
     */
    @Override
    public void onDisable() {
        warmupTasks.values().forEach(BukkitTask::cancel);
        warmupTasks.clear();
        warmupLocations.clear();
        cooldowns.clear();
        lastTeleportLocations.clear();
        getLogger().info("RTP999 disabled.");
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The GUI is recognised only by its title, so any inventory view with the same title is
        // handled here.
        if (!event.getView().getTitle().equals(worldSelectionGuiTitle)) return;

        // Cancelled before the other checks, so no click in the GUI moves items, even on empty
        // slots.
        event.setCancelled(true);
        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getType().isAir()) return;

        Player player = (Player) event.getWhoClicked();
        ItemMeta meta = clickedItem.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return;

        String worldName = ChatColor.stripColor(meta.getDisplayName());
        World world = Bukkit.getWorld(worldName);

        if (world != null) {
            player.closeInventory();
            // Goes through requestTeleport with the player as requester, so the per-world checks,
            // cooldown, cost and warmup apply as they do for /rtp.
            requestTeleport(player, world, player);
        } else {
            messages.send(player, "world_not_found", "world", worldName);
        }
    }

    /**
     * Cancels only when the player's block position changes from the one saved at warmup start, so
     * turning the head or moving within the block keeps the warmup.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        if (warmupTasks.containsKey(event.getPlayer().getUniqueId())) {
            Location from = warmupLocations.get(event.getPlayer().getUniqueId());
            Location to = event.getTo();
            if (to == null) return;
            if (from.getBlockX() != to.getBlockX() || from.getBlockY() != to.getBlockY() || from.getBlockZ() != to.getBlockZ()) {
                cancelWarmup(event.getPlayer());
            }
        }
    }

    /**
     * Any damage event for a player in warmup cancels it, since the handler does not look at
     * whether the event was cancelled.
     */
    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player) {
            Player p = (Player) event.getEntity();
            if (warmupTasks.containsKey(p.getUniqueId())) {
                cancelWarmup(p);
            }
        }
    }

    /**
     * Cancels any warmup and drops the cooldown and last destination, so a player who rejoins
     * starts with neither.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        cancelWarmup(event.getPlayer());
        cooldowns.remove(event.getPlayer().getUniqueId());
        lastTeleportLocations.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Does nothing when no warmup is pending, and because remove hands back the task, the cancel
     * message goes out at most once per warmup.
     */
    private void cancelWarmup(Player player) {
        UUID uuid = player.getUniqueId();
        BukkitTask task = warmupTasks.remove(uuid);
        if (task != null) {
            task.cancel();
            warmupLocations.remove(uuid);
            messages.send(player, "warmup_cancel");
        }
    }

    /**
     * Resolved settings for one world or for the global defaults, written only in loadConfigData
     * and read later by scheduled tasks.
     */
    private static class ConfigData {
        boolean enabled;
        /**
         * Side length when shape is square, radius otherwise.
         */
        int range;
        int maxAttempts;
        int cooldownSeconds;
        /**
         * Lowest accepted feet height, and in the nether also the lower bound of the downward
         * scan.
         */
        int minYLevel;
        boolean checkCaves;
        boolean allowNether;
        boolean allowEnd;
        int warmupSeconds;
        /**
         * Compared case-insensitively to square, and every other value means circle.
         */
        String shape;
        /**
         * Horizontal blocks required from the previous destination, and 0 or less turns the check
         * off.
         */
        int minTeleportDistance;

        // Economy
        boolean economyEnabled;
        double economyCost;

        // WorldGuard
        boolean worldGuardEnabled;
        /**
         * Passed unchanged to the WorldGuard integration with the region list.
         */
        String worldGuardMode;
        List<String> worldGuardRegions;

        /**
         * whitelist or blacklist, compared case-insensitively, and other values turn biome
         * filtering off.
         */
        String biomeMode;
        /**
         * Biome enum names, matched case-sensitively.
         */
        Set<String> biomeList;
    }
}
