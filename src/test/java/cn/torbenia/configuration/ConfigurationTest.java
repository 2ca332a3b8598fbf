/*
 * Checks how Configuration parses inline brace text and an ini file, the typed getters with their
 * errors and defaults, and how instances are shared by path.
 */
package cn.torbenia.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.naming.ConfigurationException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {

	@Test
	void inlineTextSplitsOnSemicolonsAndNewLines() throws Exception {
		// Inside the braces, semicolons and new lines both end an entry, and each bracketed name
		// opens a section.
		Configuration c = Configuration.getInstance("{[LOGGER];logsw=error\n[HOST 1];host=127.0.0.1;port=8019;[HOST 2]\nhost=localhost;}", false);
		assertEquals(Arrays.asList("HOST 1", "HOST 2"), c.getHostSections());
		assertEquals(8019, c.getValueInt("HOST 1", "port"));
		assertEquals("localhost", c.getValue("HOST 2", "host"));
		// A missing section with a default gives the default instead of throwing.
		assertEquals(0, c.getValueInt("PrivacyPro", "keyversion", 0));
		assertThrows(ConfigurationException.class, () -> c.getValue("HOST 2", "port"));
		assertThrows(ConfigurationException.class, () -> c.getValueInt("HOST 1", "host"));
		// Text without the closing brace is refused.
		assertThrows(ConfigurationException.class, () -> Configuration.getInstance("{[HOST 1];host=x", false));
	}

	@Test
	void iniFileAndSharedInstances(@TempDir Path dir) throws Exception {
		Path ini = dir.resolve("cacipher.ini");
		Files.write(ini, "[URGENT]\r\nhost=127.0.0.1\r\n# comment\r\nport=8443\r\n".getBytes(StandardCharsets.UTF_8));
		Configuration c = Configuration.getInstance(ini.toString());
		assertEquals(8443, c.getValueInt("URGENT", "port"));
		// The same path returns the same instance until finalize. Afterwards the old object still
		// answers, but getInstance builds a new one.
		assertEquals(c, Configuration.getInstance(ini.toString()));
		c.finalize();
		assertEquals("127.0.0.1", c.getValue("URGENT", "host"));
		assertEquals(false, c == Configuration.getInstance(ini.toString()));
		assertThrows(ConfigurationException.class, () -> Configuration.getInstance(dir.resolve("none.ini").toString(), false));
	}
}
