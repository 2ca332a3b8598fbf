/*
 * Runs UserDataEncrypt's field, batch, binary and re-key jobs on the device and then, after a
 * HardLib with no device behind it is swapped in, on the urgent keys. start writes one ini file
 * naming the device as HOST 1 and the urgent service as URGENT, and each test builds
 * UserDataEncrypt from that file or from a key string after fresh has reset the static fields.
 * Ciphers are checked by their four-byte head: the flag, the key index in two bytes, and a letter
 * in byte 3, which these tests see as 'R' for keys 1 and 2, 'L' for key 10 and 'N' for key 12.
 */
package cn.torbenia.sfexpress;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.crypto.Crypto;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.SFExpress.DataInfo;
import cn.torbenia.hsmApi.SFExpress.UrgentInfo;
import cn.torbenia.hsmApi.SFExpress.UserDataEncrypt;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.encoders.Base64;
import cn.torbenia.standin.StandIn;
import standin.urgent.UrgentStandIn;

/**
 * The SFExpress jobs through UserDataEncrypt, as the example calls it: on the shared device
 * stand-in, and on the urgent keys of an in-process urgent key service stand-in when no device
 * answers.
 * <p>
 * UserDataEncrypt and UrgentInfo keep their state in static fields (the instance, its HardLib, the
 * switch to the urgent keys, which never switches back, and the loaded keys). No other test class
 * uses them, so each test here starts from a fresh state by resetting those fields; the shared
 * HardLib singleton and the device stand-in are left as they are. For "no device answering" the
 * test hands UserDataEncrypt a second HardLib joined to a closed port, so its calls fail with
 * FRMERR_SOCKET_NODEVICE as with a stopped device, while the other test classes keep the stand-in.
 */
class UserDataEncryptTest {

	/**
	 * Started once for the class and stopped in stop; its port, read back with getPort, is written
	 * into the URGENT section.
	 */
	private static UrgentStandIn urgent;
	private static String conf;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		urgent = UrgentStandIn.start(0);
		// These JSSE properties let TLS connections to the urgent service be trusted; one test
		// clears the first of them to see the result without it.
		System.setProperty("javax.net.ssl.trustStore", UrgentStandIn.TRUST_STORE);
		System.setProperty("javax.net.ssl.trustStorePassword", UrgentStandIn.TRUST_STORE_PASSWORD);
		Path file = dir.resolve("sfexpress.ini");
		Files.write(file, ("[LOGGER]\nlogsw=error\nlogPath=target\n[HOST 1]\nhsmModel=SJJ1310\nhost=127.0.0.1\nport="
				+ StandIn.server().getPort() + "\nlinkNum=-3\ntimeout=5\n[URGENT]\nhost=127.0.0.1\nport=" + urgent.getPort()
				+ "\ntimeout=5s\n").getBytes(StandardCharsets.US_ASCII));
		conf = file.toString();
	}

	@AfterAll
	static void stop() throws Exception {
		fresh();
		urgent.stop();
	}

	/** a process that has not started UserDataEncrypt yet, with no urgent service configured */
	@BeforeEach
	void reset() throws Exception {
		fresh();
	}

	/**
	 * Each static field of UserDataEncrypt and UrgentInfo is put back by reflection: no instance
	 * or HardLib, useHsm true so the device is tried first, an empty key map, not initialized, and
	 * a port that was just closed, so an urgent lookup made without the ini finds nothing
	 * listening.
	 */
	private static void fresh() throws Exception {
		set(UserDataEncrypt.class, "instance", null);
		set(UserDataEncrypt.class, "hardLib", null);
		set(UserDataEncrypt.class, "useHsm", true);
		set(UrgentInfo.class, "keys", new HashMap<Object, Object>());
		set(UrgentInfo.class, "initialized", false);
		set(UrgentInfo.class, "serverHost", "127.0.0.1");
		set(UrgentInfo.class, "serverPort", closedPort());
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static Object get(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/**
	 * Binding port 0 takes a free port, and leaving the try closes the socket, so nothing listens
	 * on the returned port.
	 */
	private static int closedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** a HardLib joined to a port where no device listens; the shared singleton stays */
	private static HardLib noDevice() throws Exception {
		// Clearing HardLib.instance makes getInstance build a second HardLib for the closed port;
		// the finally puts the shared one back even when getInstance throws, so the other test
		// classes keep the device.
		HardLib shared = HardLib.instance;
		HardLib.instance = null;
		try {
			return HardLib.getInstance(StandIn.conf(closedPort()));
		} finally {
			HardLib.instance = shared;
		}
	}

	private static void assertCode(ErrorCodes code, Executable job) {
		assertEquals(code.getCode(), assertThrows(TAException.class, job).getErrorCode());
	}

	private static byte[] raw(String cipher) throws Exception {
		return Base64.decode(URLDecoder.decode(cipher, "UTF-8"));
	}

	private static String text(byte[] raw) throws Exception {
		return URLEncoder.encode(Base64.toBase64String(raw), "UTF-8");
	}

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 7);
		return b;
	}

	@Test
	void startReadsTheDeviceAndTheSm4AesKeysOfTheUrgentService() throws Exception {
		UserDataEncrypt.getInstance(conf);
		// The keys map belongs to UrgentInfo and is filled by getInstance from the URGENT section;
		// indexes 1, 2, 10, 11 and 12 must be loaded, and 6, 13 and 14 must not.
		Map<?, ?> keys = (Map<?, ?>) get(UrgentInfo.class, "keys");
		for (int i : new int[] { 1, 2, 10, 11, 12 })
			assertTrue(keys.containsKey(i), "urgent key " + i);
		for (int i : new int[] { 6, 13, 14 })
			assertFalse(keys.containsKey(i), "3DES/DES key " + i);
	}

	@Test
	void startTakesNoKeysFromAnUrgentServiceThatTheMachineDoesNotTrust() throws Exception {
		// With no trust store, the TLS connection to the urgent service cannot be trusted, yet
		// getInstance must still succeed, only with an empty key map; the finally restores the
		// property for the later tests.
		System.clearProperty("javax.net.ssl.trustStore");
		try {
			UserDataEncrypt.getInstance(conf);
		} finally {
			System.setProperty("javax.net.ssl.trustStore", UrgentStandIn.TRUST_STORE);
		}
		assertTrue(((Map<?, ?>) get(UrgentInfo.class, "keys")).isEmpty());
	}

	@Test
	void startWithKeyInfoSkipsTheKeyLineWithAWrongCheckValue() throws Exception {
		String key = "0123456789ABCDEFFEDCBA9876543210";
		// The check value is the first 8 hex digits, that is 4 bytes, of the SM4 encryption of 16
		// zero bytes under the key.
		String cv = Forms.byteToHexString(Crypto.encryptWithSM4(new byte[16], Forms.hexStringToByte(key))).substring(0, 8);
		// The leading 2 is the entry count, and each entry is index;R;check value;key; entry 801
		// carries a wrong check value, so only 802 is loaded and 801 later gives FRMERR_PARAMETER.
		UserDataEncrypt sfe = UserDataEncrypt.getInstanceWithKeyInfo("2,801;R;00000000;" + key + ",802;R;" + cv + ";" + key);
		String cipher = sfe.dataEncrypt(802, 0x11, "13800138000");
		assertEquals("13800138000", sfe.dataDecrypt(cipher));
		assertCode(ErrorCodes.FRMERR_PARAMETER, () -> sfe.dataEncrypt(801, 0x11, "13800138000"));
	}

	@Test
	void startWithKeyInfoCanBeRetriedAfterKeyInfoWithNoKeyOrInAWrongFormat() throws Exception {
		String key = "0123456789ABCDEFFEDCBA9876543210";
		String cv = Forms.byteToHexString(Crypto.encryptWithSM4(new byte[16], Forms.hexStringToByte(key))).substring(0, 8);
		// A count of 1 whose only entry fails its check leaves no key and gives
		// FRMERR_PARAMETER_VALUE, and a count of 2 with a single entry gives FRMERR_PARAMETER;
		// neither call leaves an instance behind, so the third call still builds one.
		assertCode(ErrorCodes.FRMERR_PARAMETER_VALUE, () -> UserDataEncrypt.getInstanceWithKeyInfo("1,802;R;00000000;" + key));
		assertCode(ErrorCodes.FRMERR_PARAMETER, () -> UserDataEncrypt.getInstanceWithKeyInfo("2,802;R;" + cv + ";" + key));
		UserDataEncrypt sfe = UserDataEncrypt.getInstanceWithKeyInfo("1,802;R;" + cv + ";" + key);
		assertEquals("13800138000", sfe.dataDecrypt(sfe.dataEncrypt(802, 0x11, "13800138000")));
	}

	@Test
	void oneFieldOfEachFlagOnTheDevice() throws Exception {
		UserDataEncrypt sfe = UserDataEncrypt.getInstance(conf);
		String[] plain = { "440301199001011234", "1380013800X", "深圳市南山区", "No.1 科技园" };
		for (int flag = 0x11; flag <= 0x14; flag++) {
			// Each flag takes its own text, e.g. 0x13 takes plain[2], and the head must hold that
			// flag, index 0x0001 and 'R'.
			String cipher = sfe.dataEncrypt(1, flag, plain[flag - 0x11]);
			byte[] raw = raw(cipher);
			assertArrayEquals(new byte[] { (byte) flag, 0, 1, 'R' }, Arrays.copyOf(raw, 4));
			assertEquals(plain[flag - 0x11], sfe.dataDecrypt(cipher));
		}
	}

	@Test
	void aFieldOfTwoKilobytesDecrypts() throws Exception {
		UserDataEncrypt sfe = UserDataEncrypt.getInstance(conf);
		char[] plain = new char[2000];
		Arrays.fill(plain, 'a');
		assertEquals(new String(plain), sfe.dataDecrypt(sfe.dataEncrypt(1, 0x13, new String(plain))));
	}

	@Test
	void batchGroupsByKeyAndEachCipherAlsoDecryptsAlone() throws Exception {
		UserDataEncrypt sfe = UserDataEncrypt.getInstance(conf);
		DataInfo[] batch = { new DataInfo(1, 0x11, "13800138000"), new DataInfo(1, 0x12, "44030119900101123X"),
				new DataInfo(10, 0x13, "Nanshan, Shenzhen"), new DataInfo(1, 0x11, "0755-12345678") };
		// Keys 1 and 10 are mixed in one batch; results must come back in input order, and each
		// batch cipher must also decrypt alone through the single-field call.
		String[] ciphers = sfe.dataEncrypt(batch);
		DataInfo[] plain = sfe.dataDecrypt(ciphers);
		for (int i = 0; i < batch.length; i++) {
			assertEquals(batch[i].toString(), plain[i].toString());
			assertEquals(batch[i].getData(), sfe.dataDecrypt(ciphers[i]));
		}
	}

	@Test
	void binaryDataInChainedChunks() throws Exception {
		UserDataEncrypt sfe = UserDataEncrypt.getInstance(conf);
		byte[] data = bytes(5000);
		byte[] cipher = sfe.dataEncrypt(12, data);
		// The overload without a flag writes 0x20 as the flag, while the flagged overload puts
		// 0x77 in byte 0 instead.
		assertArrayEquals(new byte[] { 0x20, 0, 12, 'N' }, Arrays.copyOf(cipher, 4));
		assertArrayEquals(data, sfe.dataDecrypt(cipher));
		byte[] flagged = sfe.dataEncrypt(1, 0x77, bytes(20));
		assertEquals(0x77, flagged[0]);
		assertArrayEquals(bytes(20), sfe.dataDecrypt(flagged));
	}

	@Test
	void reEncryptUnderAnotherKey() throws Exception {
		UserDataEncrypt sfe = UserDataEncrypt.getInstance(conf);
		// Re-encryption keeps the flag and rewrites the index and the letter, giving 0x11, 10, 'L'
		// here; binary data moved from key 12 to key 2 gets 0x20, 2, 'R'.
		String shifted = sfe.dataTransferEnc(10, sfe.dataEncrypt(1, 0x11, "440301199001011234"));
		assertArrayEquals(new byte[] { 0x11, 0, 10, 'L' }, Arrays.copyOf(raw(shifted), 4));
		assertEquals("440301199001011234", sfe.dataDecrypt(shifted));
		byte[] data = bytes(3000);
		byte[] moved = sfe.dataTransferEnc(2, sfe.dataEncrypt(12, data));
		assertArrayEquals(new byte[] { 0x20, 0, 2, 'R' }, Arrays.copyOf(moved, 4));
		assertArrayEquals(data, sfe.dataDecrypt(moved));
	}

	@Test
	void withNoDeviceTheUrgentKeysDecryptWhatTheDeviceEncryptedAndTheReverse() throws Exception {
		UserDataEncrypt sfe = UserDataEncrypt.getInstance(conf);
		HardLib device = (HardLib) get(UserDataEncrypt.class, "hardLib");
		DataInfo[] batch = { new DataInfo(1, 0x11, "13800138000"), new DataInfo(11, 0x12, "44030119900101123X") };
		byte[] data = bytes(3000);
		String field = sfe.dataEncrypt(1, 0x13, "深圳市南山区");
		String[] ciphers = sfe.dataEncrypt(batch);
		byte[] cipher = sfe.dataEncrypt(12, data);

		set(UserDataEncrypt.class, "hardLib", noDevice());
		// This first call after the swap fails on the closed port and must flip useHsm to false,
		// after which the urgent keys handle every call, including the three encryptions below.
		assertEquals("深圳市南山区", sfe.dataDecrypt(field));
		assertFalse((Boolean) get(UserDataEncrypt.class, "useHsm"));
		DataInfo[] plain = sfe.dataDecrypt(ciphers);
		assertEquals(batch[1].toString(), plain[1].toString());
		assertArrayEquals(data, sfe.dataDecrypt(cipher));
		assertEquals("深圳市南山区", sfe.dataDecrypt(sfe.dataTransferEnc(10, field)));
		assertArrayEquals(data, sfe.dataDecrypt(sfe.dataTransferEnc(2, cipher)));
		String soft = sfe.dataEncrypt(11, 0x11, "440301199001011234");
		String[] softBatch = sfe.dataEncrypt(batch);
		byte[] softBytes = sfe.dataEncrypt(2, data);

		set(UserDataEncrypt.class, "hardLib", device);
		set(UserDataEncrypt.class, "useHsm", true);
		// The device and useHsm are restored by hand, since the switch never goes back by itself,
		// and the device must then decrypt the ciphers that the urgent keys made.
		assertEquals("440301199001011234", sfe.dataDecrypt(soft));
		assertEquals(batch[0].getData(), sfe.dataDecrypt(softBatch[0]));
		assertArrayEquals(data, sfe.dataDecrypt(softBytes));
	}

	@Test
	void withNoDeviceBinaryDataMovesFirstToTheUrgentKeys() throws Exception {
		UserDataEncrypt sfe = UserDataEncrypt.getInstance(conf);
		byte[] data = bytes(3000);
		byte[] cipher = sfe.dataEncrypt(12, data);
		set(UserDataEncrypt.class, "hardLib", noDevice());
		// useHsm is still true here, so the switch to the urgent keys happens inside
		// dataTransferEnc, the first call made with no device; the cipher moved to key 2 must
		// still decrypt.
		assertArrayEquals(data, sfe.dataDecrypt(sfe.dataTransferEnc(2, cipher)));
	}

	@Test
	void refusesACipherWithAWrongFlagOrLength() throws Exception {
		UserDataEncrypt sfe = UserDataEncrypt.getInstance(conf);
		byte[] raw = raw(sfe.dataEncrypt(1, 0x11, "13800138000"));
		byte[] otherData = raw.clone();
		// Changing the flag from 0x11 to 0x12, or the letter from 'R' to 'L', must be refused with
		// FRMERR_CHECK even though the rest of the cipher is untouched.
		otherData[0] = 0x12;
		assertCode(ErrorCodes.FRMERR_CHECK, () -> sfe.dataDecrypt(text(otherData)));
		byte[] otherKey = raw.clone();
		otherKey[3] = 'L';
		assertCode(ErrorCodes.FRMERR_CHECK, () -> sfe.dataDecrypt(text(otherKey)));
		// Padding to 4 + 0xFFFF + 1 = 65540 bytes leaves 65536 bytes after the head, one more than
		// 0xFFFF, and this must give FRMERR_PARAMETER_LENGTH instead of FRMERR_CHECK.
		byte[] tooLong = Arrays.copyOf(raw, 4 + 0xFFFF + 1);
		assertCode(ErrorCodes.FRMERR_PARAMETER_LENGTH, () -> sfe.dataDecrypt(text(tooLong)));
		byte[] binary = sfe.dataEncrypt(1, bytes(40));
		binary[0] = 0x21;
		assertCode(ErrorCodes.FRMERR_CHECK, () -> sfe.dataDecrypt(binary));
	}

	@Test
	void refusesAKeyIndexOutside1To2048() throws Exception {
		UserDataEncrypt sfe = UserDataEncrypt.getInstance(conf);
		// 0 and 2049 lie just outside the range 1 to 2048, and the target index of dataTransferEnc
		// is checked against the same range.
		assertCode(ErrorCodes.FRMERR_PARAMETER_VALUE, () -> sfe.dataEncrypt(0, 0x11, "13800138000"));
		assertCode(ErrorCodes.FRMERR_PARAMETER_VALUE, () -> sfe.dataEncrypt(2049, 0x11, "13800138000"));
		String cipher = sfe.dataEncrypt(1, 0x11, "13800138000");
		assertCode(ErrorCodes.FRMERR_PARAMETER_VALUE, () -> sfe.dataTransferEnc(2049, cipher));
	}
}
