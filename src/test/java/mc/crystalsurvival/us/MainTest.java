/*
 * Runs the Back plug-in end to end through the Server stub: each test writes a config.yml, feeds
 * typed lines to Server.main as standard input, and asserts on the captured console output and on
 * Locations.dat. Server.main returns only after the lines run out and the plug-in is disabled. By
 * then, saved holds the file as it stood just before that disabling.
 */
package mc.crystalsurvival.us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.Server;
import org.junit.Test;

public class MainTest {

	private File config = new File("plugins/Back/config.yml");
	private File saves = new File("plugins/Back/Locations.dat");
	/** Locations.dat before stop. */
	private String saved;

	private String run(String settings, String lines, String... args) throws Exception {
		new File("plugins/Back").mkdirs();
		Files.write(config.toPath(), settings.getBytes());
		config.deleteOnExit();
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		// Messages logged on the Minecraft logger land in the captured output as well.
		Logger.getLogger("Minecraft").setFilter(record -> {
			System.out.println(record.getMessage());
			return true;
		});
		System.setIn(new FilterInputStream(new ByteArrayInputStream(lines.getBytes())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				// The final read, at end of input, takes this snapshot before onDisable runs; it
				// throws if Locations.dat does not exist yet.
				saved = new String(Files.readAllBytes(saves.toPath()));
				return n;
			}
		});
		Server.main(args);
		System.setOut(console);
		return out.toString("UTF-8");
	}

	private int count(String out, String text) {
		// text is a regular expression; limit -1 keeps trailing empty pieces, so "a\nb\n" split on
		// "\n" gives 3 pieces, a count of 2.
		return out.split(text, -1).length - 1;
	}

	@Test
	public void start() throws Exception {
		String out = run("vault:\n  use: true\n", "join a back.use\ndie a w 1 2 3\na /back\n", "novault");
		assertTrue(out.contains("Vault could not be found.") && out.contains("taken back"));
		assertTrue(run("", "").contains("Vault found, will not be used."));
		YamlConfiguration defaults = YamlConfiguration.loadConfiguration(new File("src/main/resources/config.yml"));
		// The empty config given above must have been filled with every key of the bundled
		// defaults.
		assertEquals(defaults.getKeys(true), YamlConfiguration.loadConfiguration(config).getKeys(true));
		out = run("vault:\n  use: true\n  price: 0\n", "join a back.use\ndie a w 1 2 3\na /back\n");
		assertTrue(out.contains("Error while attempting to use Vault") && out.contains("taken back"));
		assertFalse(YamlConfiguration.loadConfiguration(config).getBoolean("vault.use"));
	}

	@Test
	public void death() throws Exception {
		String out = run("", "join a back.bypass\njoin b back.back\ndie a w 1 2 3\ndie b w 0.5 0 -0.5\ndie a v 4.5 5 6\n");
		assertTrue(out.contains("[a] §aYou died. Type /back to go back for") && out.contains("[b] §aYou died. Type /back to go back."));
		assertEquals(2, count(saved, "\n"));
		// b's 0.5, 0, -0.5 is stored floored as 0, 0, -1; a's second death replaces its first.
		assertTrue(saved.contains("a,4,5,6,v\n") && saved.contains("b,0,0,-1,w\n"));
	}

	@Test
	public void freeBack() throws Exception {
		String out = run("Title:\n  use: true\n", "join a back.use\njoin b back.back\ndie a w 1 2 3\na /back\na /back\nb /back\n");
		// The two matches are the death itself and the first /back; the second /back finds no
		// place.
		assertEquals(2, count(out, "a is now at w 1.0 2.0 3.0"));
		assertTrue(out.contains("[a] §aYou were taken back") && out.contains("[a title] §6Back"));
		assertTrue(out.contains("[a] §cYou have no place") && out.contains("[b] §cYou do not have"));
	}

	@Test
	public void paidBack() throws Exception {
		String out = run("vault:\n  use: true\n", "join a back.use\njoin c back.bypass\ndie a w 1 2 3\na /back\nmoney a 70\na /back\na /back\n"
				+ "die a w 1 2 3\na /back\ndie c w 4 5 6\nc /back\nc /back\n");
		assertEquals(2, count(out, "not have enough money"));
		assertTrue(out.contains("[a] §cYou were charged $50.") && out.contains("[a] §cYou have no place"));
		// a has two deaths and one return at $50, leaving $20 of $70; c, with back.bypass, goes
		// back twice from one death.
		assertEquals(3, count(out, "a is now at"));
		assertEquals(3, count(out, "c is now at"));
	}

	@Test
	public void wrongUse() throws Exception {
		String out = run("", "join a back.back\njoin b back.use\na /back x\nb /back x\nconsole /back\nconsole /back x\n");
		assertTrue(out.contains("[a] §cToo many arguements.") && out.contains("[b] §cYou don't have permission"));
		assertTrue(out.contains("[console] §cPlayer Only Plugin") && out.contains("[console] §cToo many arguments."));
	}

	@Test
	public void leaving() throws Exception {
		run("", "join a\njoin b\njoin c\ndie a w 1 2 3\ndie b w 1 2 3\ndie c w 1 2 3\nquit a\nkick b\n");
		// Quit and kick drop a and b; after stop the file is empty.
		assertEquals("c,1,2,3,w\n", saved);
		assertEquals(0, saves.length());
	}
}
