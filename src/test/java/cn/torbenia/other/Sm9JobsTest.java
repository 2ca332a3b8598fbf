/*
 * Tests identity-based key jobs of hsmGeneralFinance: a master key at index 60 and one user key at
 * 200 are made once for the class, then the tests check lengths, signing and verifying,
 * encryption, key packages and moving user keys. Keys stored by one test stay on the device for
 * the others, so each test uses its own indexes.
 */
package cn.torbenia.other;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.standin.StandIn;
import standin.hsm.Device;

/**
 * SM9 identity-based keys, signatures and encryption, through hsmGeneralFinance. The stand-in's
 * SM9 is plain (no pairings), so these show that keys, signatures and ciphers fit together for
 * one identity and master key, not that they are SM9 values.
 */
class Sm9JobsTest {

	private static final int MASTER = 60;
	private static final byte[] ALICE = "alice@example".getBytes(StandardCharsets.US_ASCII);
	private static hsmGeneralFinance api;
	private static List<byte[]> alice;

	@BeforeAll
	static void masterAndUser() throws Exception {
		api = StandIn.api();
		// Master key of type 3 at index 60; every later call reaches it through MASTER.
		api.generateMainKey(MASTER, 3, 256, "master");
		// The user key for ALICE is kept at index 200 and also returned: element 0 is later used
		// to sign, element 1 to decrypt.
		alice = api.generateUserPrivateKey(3, MASTER, 0, null, 0, null, 1, 0, ALICE, 200, "alice");
	}

	@Test
	void userSignsAndTheSignatureVerifiesForItsIdentityOnly() throws Exception {
		List<byte[]> pub = api.exportMainPublicKey(MASTER, 3);
		assertEquals(128, pub.get(0).length);
		assertEquals(64, pub.get(1).length);
		assertEquals(64, alice.get(0).length);
		assertEquals(128, alice.get(1).length);

		byte[] data = "pay 10".getBytes(StandardCharsets.US_ASCII);
		// Signs with the user key held at 200.
		byte[] sig = api.signPrivate(MASTER, 0, null, 200, data);
		assertEquals(96, sig.length);
		assertEquals(0, api.verifySignPrivate(MASTER, 0, null, ALICE, data, sig));
		// Signing with the exported master public key and the returned user key gives the same
		// bytes, so the signature depends only on those keys and the data.
		assertArrayEquals(sig, api.signPrivateEx(pub.get(0), alice.get(0), data));
		// Verifying the same signature for another identity fails with error code 1.
		TAException e = assertThrows(TAException.class, () -> api.verifySignPrivate(MASTER, 0, null, "bob".getBytes(), data, sig));
		assertEquals(1, e.getErrorCode());
	}

	@Test
	void encryptionAndKeyPackageOpenWithTheUserKey() throws Exception {
		byte[] data = "secret".getBytes(StandardCharsets.US_ASCII);
		byte[] cipher = api.encPublicKey(1, MASTER, 0, null, ALICE, data);
		// The ciphertext is 96 bytes longer than the data.
		assertEquals(96 + data.length, cipher.length);
		assertArrayEquals(data, api.decPrivsteKey(1, 200, ALICE, cipher));
		assertArrayEquals(data, api.decPrivsteKeyEx(1, alice.get(1), ALICE, cipher));

		List<Object> pkg = api.packageKey(MASTER, 0, null, ALICE, 'P');
		String[] opened = api.disassemblyKey(200, ALICE, (byte[]) pkg.get(0), 'P');
		// Opening the package with the key at 200 must give back the two values packageKey
		// returned beside it.
		assertEquals(pkg.get(1), opened[0]);
		assertEquals(pkg.get(2), opened[1]);
	}

	@Test
	void userKeysMoveUnderLmkAndUnderAProtectKey() throws Exception {
		// A 'P' key at 604 protects the user keys while they move.
		StandIn.device().store(604, new Device.SymmKey(0, 'P', Device.newKey('P')));
		byte[] bob = "bob@example".getBytes(StandardCharsets.US_ASCII);
		List<byte[]> keys = api.generateUserPrivateKeyWithSm9(3, MASTER, bob, 9999, "");
		// Imports the generated pair for the second identity at index 201; 0 means success.
		assertEquals(0, api.importUserPrivatKey(3, 0, keys.get(0), keys.get(1), 201, "bob", 9999, ""));

		List<byte[]> exported = api.symmExportSm9UserPrivateKey(0, "000", 604, null, 0, null, null, 3, 201, bob, null, null);
		List<byte[]> imported = api.symmImportSm9UserPrivateKey(0, "000", 604, null, 0, null, null, 3, 202, "bob2", bob,
				exported.get(0), exported.get(1));
		assertArrayEquals(keys.get(0), imported.get(0));
		assertArrayEquals(keys.get(1), imported.get(1));
		byte[] data = { 1, 2, 3 };
		assertEquals(0, api.verifySignPrivate(MASTER, 0, null, bob, data, api.signPrivate(MASTER, 0, null, 202, data)));

		// Each exported master private part is 32 bytes.
		assertEquals(32, api.exportUserMainPrivateKey(3, MASTER).get(1).length);
		assertEquals(32, api.exportKGCMainPrivateKey(3, MASTER).get(0).length);
	}
}
