package dalrotia.helpit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plugin in the stand-in server, as players and the console use it. */
class HelpItTest {

    /**
     * A fresh folder per test, so tickets, config and language files never leak between tests.
     */
    @TempDir
    File dir;
    /**
     * Set by start(); the Server constructor also makes it the target of Bukkit's static calls.
     */
    Server server;

    /**
     * Runs before every test, so a property left pointing at the local site by the update test
     * does not reach the next one.
     */
    @BeforeEach
    void noUpdateSite() {
        // A closed port on this machine: the update check fails at once.
        System.setProperty("updater.site", "http://127.0.0.1:1/files?projectIds=");
    }

    /**
     * A new Server on the same folder, so calling this twice restarts the plugin on what the first
     * run wrote. The scheduler's finish() waits for async work such as the update check, so its
     * console lines are present when the test looks.
     */
    void start() throws Exception {
        server = new Server(dir);
        server.enable(getClass().getClassLoader());
        server.getScheduler().finish();
    }

    /**
     * Relative to the plugin's data folder, which Server.enable builds from the name in
     * plugin.yml.
     */
    File file(String name) {
        return new File(dir, "plugins/HelpIt/" + name);
    }

    YamlConfiguration load(String name) throws Exception {
        YamlConfiguration yml = new YamlConfiguration();
        yml.load(file(name));
        return yml;
    }

    /**
     * The third word "op" sets the op flag. Within one server, a returning name gives back the
     * same Player with its received list intact.
     */
    Player join(String name, boolean op) {
        server.handle("join " + name + (op ? " op" : ""));
        return Bukkit.getPlayer(name);
    }

    /** What the sender receives while the line runs. */
    List<String> got(CommandSender who, String line) {
        who.received.clear();
        server.handle(line);
        return new ArrayList<>(who.received);
    }

    /**
     * Sends the text as p's chat line and returns only what p receives.
     */
    List<String> says(Player p, String text) {
        return got(p, "chat " + p.getName() + " " + text);
    }

    @Test
    void enableWritesDefaultsOnceAndDisableSaysSo() throws Exception {
        start();
        List<String> console = Bukkit.getConsoleSender().received;
        assertTrue(console.contains("[HelpIt] Generating new Language file..."));
        assertTrue(console.contains("[HelpIt] Language en-US has been loaded succesfully!"));
        YamlConfiguration config = load("config.yml");
        assertEquals(1, config.getInt("config", 0));
        assertEquals("Default", config.getString("language"));
        assertTrue(config.getBoolean("check_for_updates", false));
        // The header is written as # lines ahead of the values.
        assertTrue(Files.readString(file("config.yml").toPath()).startsWith("# HelpIt made by example_author\n"));
        assertEquals("Claim a ticket.", load("Language/Default.yml").getString("commands_help_claim"));
        server.finish();
        // Disabling writes the last console line.
        assertEquals("[HelpIt] Is now disabled!", console.get(console.size() - 1));

        // An existing config, even with a different version number, must be left byte for byte as
        // it is.
        Files.writeString(file("config.yml").toPath(), "config: 2\nlanguage: Default\n");
        start();
        assertEquals("config: 2\nlanguage: Default\n", Files.readString(file("config.yml").toPath()));
        // After the restart this is the new server's console, so its list holds only the second
        // run's messages.
        assertFalse(Bukkit.getConsoleSender().received.contains("[HelpIt] Generating new config file..."));
    }

    @Test
    void versionForPlayerAndConsole() throws Exception {
        start();
        Player alice = join("Alice", false);
        assertEquals("[HelpIt] Helpit Version: 1.0", says(alice, "/helpit").get(0));
        // The subcommand is matched whatever the case of the typed label.
        assertEquals(List.of("[HelpIt] HelpIt version: 1.0"), says(alice, "/HelpIt version"));
        assertEquals("[HelpIt] Helpit Version: 1.0", got(Bukkit.getConsoleSender(), "helpit").get(0));
    }

    @Test
    void helpListsOnlyAllowedCommands() throws Exception {
        start();
        Player alice = join("Alice", false);
        Player op = join("Op", true);
        List<String> page1 = says(alice, "/helpit help");
        assertTrue(page1.contains("[HelpIt] new <Message> - Create a new ticket."));
        assertFalse(String.join("\n", page1).contains("claim"));
        // No page number means page 1.
        assertEquals(page1, says(alice, "/helpit help 1"));
        // A non-op's second page ends the list; the footer points back to page 1.
        assertEquals(List.of("[HelpIt] TIP: To use a command use: \"/HelpIt <command>\"", "[HelpIt] version - Shows the current version.",
                "[HelpIt] page 2/2 \"/helpit help 1\" for more commands"), says(alice, "/helpit help 2"));
        // The question mark works as an alias of help.
        String opPage1 = String.join("\n", says(op, "/helpit ? 1"));
        assertTrue(opPage1.contains("claim <Ticket ID>") && opPage1.contains("delete <Ticket ID>") && opPage1.contains("reload - "));
        assertTrue(says(op, "/helpit help 2").contains("[HelpIt] update - Checks for update's"));
    }

    @Test
    void newStoresTicketsUnderFreshIds() throws Exception {
        start();
        Player alice = join("Alice", false);
        Player op = join("Op", true);
        // The ticket line is the second reply.
        assertTrue(says(alice, "/helpit new my house is gone").get(1).startsWith("[HelpIt] Ticket: #1 Time: "));
        says(op, "/helpit delete 1");
        // The double spaces check how message words are joined: the stored problem keeps the inner
        // double space and does not start with one.
        says(alice, "/helpit create  two  spaces");
        YamlConfiguration tickets = load("tickets.yml");
        assertEquals(2, tickets.getInt("Last", 0));
        assertNull(tickets.getConfigurationSection("tickets.1"));
        assertEquals(alice.getUniqueId().toString(), tickets.getString("tickets.2.UUID"));
        assertEquals("Alice", tickets.getString("tickets.2.Player"));
        assertEquals("two  spaces", tickets.getString("tickets.2.Problem"));
        // Six two-digit groups: day-month-year style with dashes, then time with colons.
        assertTrue(tickets.getString("tickets.2.Date").matches("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(List.of("[HelpIt] Too few arguments: \"/HelpIt new <Message>\""), says(alice, "/helpit new"));
    }

    @Test
    void listShowsOwnTicketsOrAllToOps() throws Exception {
        start();
        Player alice = join("Alice", false);
        Player bob = join("Bob", false);
        Player op = join("Op", true);
        assertTrue(says(alice, "/helpit list").contains("[HelpIt] No Open Tickets found"));
        // Nine tickets: only ticket 2 is Alice's, the rest are Bob's.
        for (int i = 1; i <= 9; i++) {
            says(i == 2 ? alice : bob, "/helpit new problem " + i);
        }
        List<String> own = says(alice, "/helpit list");
        // Her one ticket line plus the count line.
        assertEquals(2, own.size());
        assertTrue(own.get(0).startsWith("Ticket #2 Date: ") && own.get(0).endsWith(" Message: problem 2"));
        assertEquals("[HelpIt] Found 1 open tickets created by you", own.get(1));
        List<String> all = says(op, "/helpit list");
        // Ten lines for nine tickets: #2 sits at index 2, #8 at index 8, and the count closes the
        // list.
        assertEquals(10, all.size());
        assertEquals("#2 Alice problem 2", all.get(2));
        assertEquals("#8 Bob problem 8", all.get(8));
        assertEquals("[HelpIt] Found 9 open tickets!", all.get(9));
    }

    @Test
    void claimTellsBothSidesAndRefusesOthers() throws Exception {
        start();
        Player alice = join("Alice", false);
        Player bob = join("Bob", false);
        Player op = join("Op", true);
        Player op2 = join("Op2", true);
        says(alice, "/helpit new help");
        says(bob, "/helpit new me too");
        // The permission reply carries no [HelpIt] prefix.
        assertEquals(List.of("U don't have permissions to execute this command!"), says(bob, "/helpit claim 1"));
        server.handle("quit Bob");
        // A ticket whose creator is offline cannot be claimed.
        assertEquals(List.of("[HelpIt] Player Bob is not online."), says(op, "/helpit claim 2"));
        assertEquals(List.of("[HelpIt] Player null is not online."), says(op, "/helpit claim 9"));
        // A non-numeric id gets the usage line, while a leading # is accepted below.
        assertEquals(List.of("[HelpIt] Too few arguments: \"/HelpIt claim <Ticket ID>\""), says(op, "/helpit claim abc"));
        alice.received.clear();
        List<String> admin = says(op, "/helpit claim #1");
        assertTrue(admin.contains("[HelpIt] You claimed ticket #1 of player Alice."));
        assertEquals(List.of("[HelpIt] Admin Op has claimed your ticket."), alice.received);
        // Other online ops get the "[SENDER: message]" relay of the claim broadcast.
        assertTrue(op2.received.contains("[Op: Claimed Ticket 1]"));
        // A second admin cannot claim while the ticket is held.
        assertEquals("[HelpIt] A ticket is already claimed, please wait and try again.", says(op2, "/helpit claim 1").get(0));
    }

    @Test
    void claimedTicketChatStaysPrivateUntilDone() throws Exception {
        start();
        Player alice = join("Alice", false);
        Player bob = join("Bob", false);
        Player op = join("Op", true);
        // Before a claim, chat is ordinary and reaches every player.
        assertEquals(List.of("<Alice> before"), says(alice, "before"));
        assertTrue(bob.received.contains("<Alice> before"));
        says(alice, "/helpit new help");
        says(op, "/helpit claim 1");
        bob.received.clear();
        alice.received.clear();
        // Once claimed, the admin's and the player's chat are prefixed and go only to the two of
        // them.
        assertEquals(List.of("[HelpIt] [Admin] Op hello"), says(op, "hello"));
        assertEquals(List.of("[HelpIt] [Admin] Op hello"), alice.received);
        assertEquals(List.of("[HelpIt] Alice thanks"), says(alice, "thanks"));
        assertEquals(List.of("[HelpIt] [Admin] Op hello", "[HelpIt] Alice thanks"), op.received);
        assertTrue(bob.received.isEmpty());
        // Done ends the private chat, so Alice's next line reaches Bob again.
        says(op, "/helpit done");
        says(alice, "after");
        assertEquals(List.of("<Alice> after"), bob.received);

        says(alice, "/helpit new again");
        says(op, "/helpit claim 2");
        // The claimed player leaves while the claim is still open.
        server.handle("quit Alice");
        PrintStream err = System.err;
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        // Stack traces print to System.err, so capturing it shows whether the admin's chat threw
        // once the player was gone; finally restores err even if the assertion fails.
        System.setErr(new PrintStream(trace));
        try {
            assertEquals(List.of("[HelpIt] [Admin] Op still there?"), says(op, "still there?"));
        } finally {
            System.setErr(err);
        }
        assertEquals("", trace.toString());
    }

    @Test
    void doneClosesTheClaimedTicket() throws Exception {
        start();
        Player alice = join("Alice", false);
        Player op = join("Op", true);
        Player op2 = join("Op2", true);
        says(alice, "/helpit new help");
        says(op, "/helpit claim 1");
        // Only the admin holding the claim can close it; anyone else gets no reply at all.
        assertTrue(says(op2, "/helpit done").isEmpty());
        alice.received.clear();
        op2.received.clear();
        assertEquals(List.of("[HelpIt] Ticket succesfully closed!", "Finished Ticket #1 !"), says(op, "/helpit done"));
        assertEquals(List.of("[HelpIt] Ticket closed."), alice.received);
        assertEquals(List.of("[Op: Finished Ticket #1 !]"), op2.received);
        assertNull(load("tickets.yml").getConfigurationSection("tickets.1"));
        // With no claim left, done is silent.
        assertTrue(says(op, "/helpit done").isEmpty());
    }

    @Test
    void deleteRemovesTheTicket() throws Exception {
        start();
        Player alice = join("Alice", false);
        Player op = join("Op", true);
        says(alice, "/helpit new one");
        says(alice, "/helpit new two");
        assertEquals(List.of("U don't have permissions to execute this command!"), says(alice, "/helpit delete 1"));
        // The usage line names the alias that was typed.
        assertEquals(List.of("[HelpIt] Too few arguments: \"/HelpIt remove <Ticket ID>\""), says(op, "/helpit remove"));
        assertEquals(List.of("[HelpIt] Too few arguments: \"/HelpIt remove <Ticket ID>\""), says(op, "/helpit remove one"));
        assertEquals(List.of("Finished Ticket #1 !"), says(op, "/helpit remove #1"));
        // Only ticket 2 remains under tickets.
        assertEquals(List.of("2"), new ArrayList<>(load("tickets.yml").getConfigurationSection("tickets").getKeys(false)));
    }

    @Test
    void reloadRereadsConfigAndLanguage() throws Exception {
        start();
        Player alice = join("Alice", false);
        Player op = join("Op", true);
        // Other.yml defines just two keys, enough for the reload reply and the permission reply.
        Files.writeString(file("Language/Other.yml").toPath(), "commands_reload: Neu geladen!\ncommands_permissions: Nein!\n");
        Files.writeString(file("config.yml").toPath(), "config: 1\nlanguage: Other\n");
        // Reload reads the config first, so the reply already comes from the newly chosen
        // language.
        assertEquals(List.of("[HelpIt] Neu geladen!"), says(op, "/helpit reload"));
        assertEquals(List.of("Nein!"), says(alice, "/helpit reload"));
        Files.writeString(file("config.yml").toPath(), "config: 1\nlanguage: Default\n");
        // Switching back to Default restores the default texts, here seen by the console.
        assertEquals(List.of("[HelpIt] Reloaded succesfull!"), got(Bukkit.getConsoleSender(), "helpit reload"));
    }

    @Test
    void brokenOrMissingFilesGiveTheFallbackReplies() throws Exception {
        start();
        Player op = join("Op", true);
        // An unclosed flow sequence, so loading tickets.yml fails as invalid YAML.
        Files.writeString(file("tickets.yml").toPath(), "tickets: [1\n");
        assertEquals(List.of("[HelpIt] Error: Please warn the server administrator!"), says(op, "/helpit delete 1"));
        assertEquals(List.of("[HelpIt] Error: Please warn the server administrator!"), says(op, "/helpit new lost"));
        // After a failed load the plugin does not overwrite the broken file.
        assertEquals("tickets: [1\n", Files.readString(file("tickets.yml").toPath()));
        Files.writeString(file("config.yml").toPath(), "config: 1\nlanguage: Missing\n");
        start();
        // A language file that does not exist gives the built-in fallback text; the restart means
        // this Op is a new Player.
        assertEquals(List.of("[HelpIt] Translation Not Found!"), says(join("Op", true), "/helpit reload"));
    }

    @Test
    void updateCheckAgainstALocalSite() throws Exception {
        // A one-element array so the handler lambda sees the body replaced later. The report must
        // name the v1.1 entry, with its release type, game version and fileUrl.
        String[] body = {"[{\"name\":\"v0.9\"},{\"name\":\"v1.1\",\"fileUrl\":\"http://127.0.0.1/new.jar\",\"releaseType\":\"beta\",\"gameVersion\":\"1.21\"}]"};
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back below for the property.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", ex -> {
            asked.incrementAndGet();
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        site.start();
        try {
            System.setProperty("updater.site", "http://127.0.0.1:" + site.getAddress().getPort() + "/files?projectIds=");
            start();
            assertTrue(Bukkit.getConsoleSender().received.contains("[HelpIt] beta v1.1 for Bukkit 1.21"));
            Player op = join("Op", true);
            // Ops are told of the update when they join.
            assertTrue(op.received.contains("[HelpIt] beta v1.1 for Bukkit 1.21"));
            assertEquals(List.of("[HelpIt] A new update has been found for helpit", "[HelpIt] beta v1.1 for Bukkit 1.21",
                    "Link: http://127.0.0.1/new.jar"), says(op, "/helpit update"));

            body[0] = "[{\"name\":\"v1.0\"}]";
            // The restart reads the new body, which lists only the running version 1.0.
            start();
            Player op2 = join("Op", true);
            assertEquals(List.of("[HelpIt] You are running helpit on the latest version!"), says(op2, "/helpit update"));

            // With update checks turned off, the counter must stay at zero, so no request is made
            // at all.
            Files.writeString(file("config.yml").toPath(), "config: 1\ncheck_for_updates: false\n");
            asked.set(0);
            start();
            assertEquals(0, asked.get());
        } finally {
            site.stop(0);
        }
    }

    @Test
    void opsAreToldHowManyTicketsAreOpen() throws Exception {
        start();
        Player alice = join("Alice", false);
        // Ops learn of open tickets on join, but nothing is said when none are open.
        assertTrue(join("Op", true).received.isEmpty());
        says(alice, "/helpit new help");
        // Non-ops are never told.
        assertTrue(join("Bob", false).received.isEmpty());
        assertEquals(List.of("[HelpIt] There are 1 ticket's open."), join("Op2", true).received);
    }

    @Test
    void unknownSubcommand() throws Exception {
        start();
        String unknown = "Unknown command, use \"/HelpIt help\" for a list of commands";
        // The plugin's own reply, not the server's, because the helpit command itself exists.
        assertEquals(List.of(unknown), says(join("Alice", false), "/helpit foo"));
        assertEquals(List.of(unknown), got(Bukkit.getConsoleSender(), "helpit foo"));
    }
}
