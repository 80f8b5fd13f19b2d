package dalrotia.helpit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.scheduler.BukkitRunnable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Updater {
    private final Main plugin;
    private URL url;
    public Updater(Main plugin) {
        this.plugin = plugin;
        // The network check runs off the main thread, and the result is printed back on the main
        // thread because Bukkit calls are tied to it.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, new UpdateTask());
    }
    
    /**
     * Runnable task for scheduler to check for updates.
     */
    private class UpdateTask implements Runnable {

        @Override
        public void run() {
            // checkVersion() runs only after a successful checkUpdate(), because it reads
            // newVersion, which is null until a response has been parsed.
            if (checkUpdate() && checkVersion()) {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        printUpdate();
                    }
                }.runTask(plugin);
            }
        }
    }
    
    /**
     * The value appended to the update query as the project id.
     */
    private String ApiKey = "";

    /**
     * The server host site for updater; the system property updater.site points it elsewhere.
     */
    private final String Site = System.getProperty("updater.site", "https://api.curseforge.com/servermods/files?projectIds=");

    /**
     * Does an update need to happen?
     */
    private boolean needupdate = false;

    /**
     * The new version found.
     */
    private String newVersion;

    /**
     * The download link to the new version.
     */
    private String downloadlink;

    /**
     * The type of update from curseforge.
     */
    private String type;

    /**
     * The game version for curseforge.
     */
    private String gameVersion;

    /**
     * Sets the value appended to the update query.
     *
     * @param key The ApiKey for the plugin.
     */
    public void setApiKey(String key) {
        ApiKey = key;
    }

    /**
     * Checks if a update needs to happen.
     *
     * @return Returns true if a update is required.
     */
    public boolean updateNeeded() {
        return needupdate;
    }

    /**
     * Gets the new plugin version.
     *
     * @return The version of the plugin update.
     */
    public String getVersion() {
        return newVersion;
    }

    /**
     * Gets the release type of the update.
     *
     * @return The release type of the update.
     */
    public String getType() {
        return type;
    }

    /**
     * Get's the game version.
     *
     * @return The game version of the plugin.
     */
    public String getGameVersion() {
        return gameVersion;
    }

    /**
     * Gets the download link of the new plugin update.
     *
     * @return The new plugin's download link.
     */
    public String getDownloadLink() {
        return downloadlink;
    }

    /**
     * Private method that checks if the new update is a different version. This
     * is to see if the new update is, in fact, newer.
     *
     * @return True if the update is newer than the current.
     */
    private boolean checkVersion() {
        int oldversion1;

        // Drops every non-digit and compares the remaining digits as one number, so "1.2.3"
        // becomes 123 and "1.10" becomes 110, which is less than 123. A version with no digits, or
        // with more digits than fit in an int, throws NumberFormatException.
        oldversion1 = Integer.parseInt(plugin.getDescription().getVersion().replaceAll("[\\D]", ""));

        int newversion1 = Integer.parseInt(newVersion.replaceAll("[\\D]", ""));
        // Sets the flag for updateNeeded() and also returns it, so the caller does not have to
        // read the field.
        needupdate = newversion1 > oldversion1;
        return newversion1 > oldversion1;
    }

    /**
     * Private method that checks for the update. This needs to happen so it can
     * be used in the other methods.
     *
     * @return True if it checked for the update without error.
     */
    private boolean checkUpdate() {

        // When updates are turned off in the config, nothing is fetched and the method returns
        // false, so no update is reported.
        if(plugin.getConfig().getBoolean("check_for_updates", true)) {
            try {
                url = new URL(Site + ApiKey);
                URLConnection con = url.openConnection();
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                con.setDoOutput(true);
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // Only the first line of the response is read, so the JSON array has to arrive on
                // a single line.
                String response = reader.readLine();
                JSONArray array = (JSONArray) JSONValue.parse(response);
                // The last element of the array is taken as the newest file. An empty array or body
                // is reported by the handler below like an IOException.
                newVersion = (String) ((JSONObject) array.get(array.size() - 1)).get("name");
                downloadlink = (String) ((JSONObject) array.get(array.size() - 1)).get("fileUrl");
                type = (String) ((JSONObject) array.get(array.size() - 1)).get("releaseType");
                gameVersion = (String) ((JSONObject) array.get(array.size() - 1)).get("gameVersion");
                // The reader is closed only on success; when an IOException is thrown the stream
                // is left open.
                reader.close();
                return true;
            } catch (IOException | IndexOutOfBoundsException | NullPointerException ex) {
                Bukkit.getConsoleSender().sendMessage(Main.pr + ChatColor.RED + "Updater tried to check for a update but failed!");
                return false;
            }
        }
        return false;
    }

    /**
     * Prints the update to the console.
     */
    private void printUpdate() {
        Bukkit.getConsoleSender().sendMessage(Main.pr + "");
        Bukkit.getConsoleSender().sendMessage(Main.pr + ChatColor.YELLOW + "A new update has been found");
        Bukkit.getConsoleSender().sendMessage(Main.pr + ChatColor.YELLOW + getType() + " " + getVersion() + " for Bukkit " + getGameVersion());
        Bukkit.getConsoleSender().sendMessage(Main.pr + "Link: " + ChatColor.LIGHT_PURPLE + getDownloadLink());
        Bukkit.getConsoleSender().sendMessage(Main.pr + "");
    }
}
