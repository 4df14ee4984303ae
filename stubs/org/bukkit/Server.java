// Stand-in for the Minecraft server: three worlds, the WorldGuard and Vault plug-ins with an economy, the
// plug-in that plugin.yml names, players, commands, events, and tasks run on ticks.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private JavaPlugin plugin;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public Server() {
        Bukkit.setServer(this);
        for (World world : List.of(new World("world", World.Environment.NORMAL),
                new World("world_nether", World.Environment.NETHER), new World("world_the_end", World.Environment.THE_END))) {
            worlds.put(world.getName(), world);
        }
        // WorldGuard and Vault exist only as names with empty plugins behind them, and only an
        // Economy service is registered.
        pluginManager.addPlugin("WorldGuard", new Plugin() { });
        pluginManager.addPlugin("Vault", new Plugin() { });
        servicesManager.register(Economy.class, new Economy());
    }

    @SuppressWarnings("unchecked")
    public void load(File dataFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.init(this, dataFolder, name);
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(command.toString(), new Command(command.toString()));
        }
        ((Map<String, Map<String, Object>>) description.get("permissions"))
                .forEach((permission, entry) -> permissionDefaults.put(permission, String.valueOf(entry.get("default"))));
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public Player getPlayer(String name) {
        // Only an exact name, ignoring case, is found; Bukkit's getPlayer also matches the start
        // of an online player's name.
        return players.get(name.toLowerCase());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public Player join(String name, boolean op) {
        Player player = new Player(name, op, permissionDefaults, getWorld("world").getSpawnLocation());
        players.put(name.toLowerCase(), player);
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase());
    }

    public void move(Player player, double dx, double dy, double dz) {
        Location to = player.getLocation().add(dx, dy, dz);
        pluginManager.callEvent(new PlayerMoveEvent(player, to));
        // The player is moved even if a listener cancels the event, whereas a real server sends
        // the player back.
        player.moveTo(to);
    }

    // The line comes without its slash.
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public BukkitTask schedule(Runnable task, long delayTicks) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delayTicks));
        tasks.add(scheduled);
        return scheduled;
    }

    public void tick() {
        currentTick++;
        // Tasks run only when the caller ticks; nothing here advances time by itself.
        List<BukkitTask> due = tasks.stream().filter(task -> task.getDueTick() <= currentTick).collect(Collectors.toList());
        tasks.removeAll(due);
        due.forEach(BukkitTask::run);
    }
}
