// Stand-in for the server console: runs RTP999 on the stand-in server and does what each line says.
package host;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;

public class Console {

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.load(new File("plugins/RTP999"));
        CommandSender console = new CommandSender("Console");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        long tick = 0;
        long resumeTick = 0;
        while (true) {
            Thread.sleep(50);
            server.tick();
            tick++;
            // A wait holds back the next lines while the server keeps ticking.
            while (tick >= resumeTick && !lines.isEmpty()) {
                String line = lines.take().trim();
                String[] words = line.split("\\s+");
                try {
                    if (line.equals("stop")) {
                        server.stop();
                        return;
                    }
                    // Seconds become ticks at 20 per second, so wait 1.5 holds later lines for 30
                    // ticks.
                    if (words[0].equals("wait")) resumeTick = tick + Math.round(Double.parseDouble(words[1]) * 20);
                    else if (!line.isEmpty()) run(server, console, line, words);
                } catch (RuntimeException e) {
                    System.out.println("Cannot do \"" + line + "\": " + e);
                }
            }
        }
    }

    private static void run(Server server, CommandSender console, String line, String[] words) {
        if (line.startsWith("/")) {
            server.dispatch(console, line.substring(1));
        } else if (words[0].equals("join")) {
            // A real server console has no join line. Here each word after the name except op
            // grants that permission, and a leading minus denies it.
            Player player = server.join(words[1], words.length > 2 && words[2].equals("op"));
            for (int i = 2; i < words.length; i++) {
                if (!words[i].equals("op")) player.setPermission(words[i].replaceFirst("^-", ""), !words[i].startsWith("-"));
            }
        } else if (words[0].equals("region")) {
            // Region, move, damage, click and money lines act on the server directly, which no
            // real console command does.
            WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(Bukkit.getWorld(words[1])))
                    .addRegion(words[2], vector(words, 3), vector(words, 6));
        } else if (words[1].startsWith("/")) {
            server.dispatch(player(server, words[0]), line.substring(line.indexOf('/') + 1));
        } else {
            Player player = player(server, words[1]);
            if (words[0].equals("move")) {
                server.move(player, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            } else if (words[0].equals("damage")) {
                server.getPluginManager().callEvent(new EntityDamageEvent(player));
            } else if (words[0].equals("quit")) {
                server.quit(player);
            } else if (words[0].equals("click")) {
                InventoryClickEvent click = new InventoryClickEvent(player,
                        Objects.requireNonNull(player.getOpenInventory(), "no inventory open"), Integer.parseInt(words[2]));
                server.getPluginManager().callEvent(click);
                if (click.isCancelled()) System.out.println("The click was cancelled");
            } else if (words[0].equals("money")) {
                server.getServicesManager().getRegistration(Economy.class).getProvider().setBalance(player, Double.parseDouble(words[2]));
            } else {
                throw new IllegalArgumentException("unknown line");
            }
        }
    }

    private static Player player(Server server, String name) {
        return Objects.requireNonNull(server.getPlayer(name), "no player " + name);
    }

    private static BlockVector3 vector(String[] words, int from) {
        return BlockVector3.at(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }
}
