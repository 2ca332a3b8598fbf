/*
 * Runs the generalCloud layer end to end through a connection pool built on StandIn.conf():
 * BasicCrypto encryption, MAC, hash and signatures, KeyManager key generation, and the threaded
 * file jobs. Where it can, each test compares the device result with the same computation done
 * locally with BouncyCastle (SM4-CBC, one SM4 block, SM3) under the seeded key values. Otherwise
 * it checks the result by a round trip, or by a verify that must fail on other input.
 */
package cn.torbenia.cloud;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.generalCloud.BasicCrypto;
import cn.torbenia.hsmApi.generalCloud.BasicCrypto.HASH;
import cn.torbenia.hsmApi.generalCloud.BasicCrypto.PADDING;
import cn.torbenia.hsmApi.generalCloud.BasicCrypto.SimpleKey;
import cn.torbenia.hsmApi.generalCloud.HSMConnectionPool;
import cn.torbenia.hsmApi.generalCloud.KeyManager;
import cn.torbenia.standin.StandIn;

/**
 * The generalCloud jobs (pool, BasicCrypto, KeyManager, threaded file encryption) end to end
 * against the device stand-in.
 */
class GeneralCloudJobsTest {

	/** the seeded test keys 1 (SM4 data key) and 3 (SM4 TAK) of stubs/resources/standin/keys.txt */
	static final byte[] KEY1 = Hex.decode("4B7CE663B76F91DBD6B2107B38FA7197");
	static final byte[] KEY3 = Hex.decode("341F88DEF9E8679E63A04D5073D4F742");

	/**
	 * Every test gets its pool through HSMConnectionPool.getInstance with the same StandIn
	 * configuration.
	 */
	static HSMConnectionPool pool() throws Exception {
		return HSMConnectionPool.getInstance(StandIn.conf());
	}

	static byte[] data(int n) {
		byte[] b = new byte[n];
		// Seeding Random with n makes the data for a given length the same on every run.
		new Random(n).nextBytes(b);
		return b;
	}

	/** SM4-CBC with PKCS#7 and a zero IV */
	static byte[] sm4Cbc(byte[] key, byte[] data) throws Exception {
		PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
		c.init(true, new ParametersWithIV(new KeyParameter(key), new byte[16]));
		byte[] out = new byte[c.getOutputSize(data.length)];
		int n = c.processBytes(data, 0, data.length, out, 0);
		n += c.doFinal(out, n);
		// Trims the output buffer to the bytes actually produced.
		return Arrays.copyOf(out, n);
	}

	@Test
	void poolOpensTheDeviceAndReadsItsInformation() throws Exception {
		assertTrue(pool().getHSMinfo().contains("SJJ1310 STANDIN"));
	}

	@Test
	void symmetricEncryptionByIndexConvertedKeyAndKeyMaterial() throws Exception {
		byte[] data = data(4096); // two chunks, the IV chained between them; the last holds only padding
		byte[] c1 = BasicCrypto.encrypt(pool(), new SimpleKey(1, "SYM"), null, null, data);
		// The device result for index 1 must equal the local reference under KEY1.
		assertArrayEquals(sm4Cbc(KEY1, data), c1);
		assertArrayEquals(data, BasicCrypto.decrypt(pool(), new SimpleKey(1, "SYM"), null, null, c1));
		// key 3 is a TAK (type 003): AN converts it to a data key first
		byte[] c3 = BasicCrypto.encrypt(pool(), new SimpleKey(3, "SYM"), null, null, data);
		// The converted key still encrypts exactly like KEY3 itself.
		assertArrayEquals(sm4Cbc(KEY3, data), c3);
		assertArrayEquals(data, BasicCrypto.decrypt(pool(), new SimpleKey(3, "SYM"), null, null, c3));
		String material = KeyManager.genSymmetricKey(pool(), "R")[0];
		// The key string in element 0 of genSymmetricKey serves directly as key material, here in
		// ECB mode.
		SimpleKey k = new SimpleKey(material, "SYM");
		assertArrayEquals(data, BasicCrypto.decrypt(pool(), k, BasicCrypto.MODE.ECB, null,
				BasicCrypto.encrypt(pool(), k, BasicCrypto.MODE.ECB, null, data)));
	}

	@Test
	void rsaAndSm2EncryptionWithGeneratedKeys() throws Exception {
		byte[] data = "personal data".getBytes("UTF-8");
		String[] rsa = KeyManager.genRSAKeyPair(pool(), 65537, 2048);
		byte[] c = BasicCrypto.encrypt(pool(), new SimpleKey(rsa[0], "RSA"), null, null, data);
		// Element 0 of the generated pair encrypts and element 1 decrypts, for RSA and for SM2
		// alike.
		assertArrayEquals(data, BasicCrypto.decrypt(pool(), new SimpleKey(rsa[1], "RSA"), null, null, c));
		String[] sm2 = KeyManager.genECCKeyPair(pool(), "SM2");
		c = BasicCrypto.encrypt(pool(), new SimpleKey(sm2[0], "SM2"), null, null, data);
		assertArrayEquals(data, BasicCrypto.decrypt(pool(), new SimpleKey(sm2[1], "SM2"), null, null, c));
	}

	@Test
	void macIsTheCbcMacOfTheZeroPaddedData() throws Exception {
		String data = "0102030405060708090A";
		// Ten data bytes are padded with zeros to one 16-byte block, so the CBC-MAC with a zero IV
		// is a single SM4 encryption.
		byte[] padded = Arrays.copyOf(Hex.decode(data), 16);
		BlockCipher e = new SM4Engine();
		e.init(true, new KeyParameter(KEY3));
		byte[] mac = new byte[16];
		e.processBlock(padded, 0, mac, 0);
		// Only the first 8 bytes of that block are compared, in uppercase hex on both sides.
		assertEquals(Hex.toHexString(mac, 0, 8).toUpperCase(),
				BasicCrypto.mac(pool(), new SimpleKey(3, "SYM"), PADDING.ISO97971PADDING1, data).toUpperCase());
	}

	@Test
	void hashDefaultsToSm3() throws Exception {
		byte[] data = data(9000);
		SM3Digest d = new SM3Digest();
		d.update(data, 0, data.length);
		byte[] sm3 = new byte[32];
		d.doFinal(sm3, 0);
		// With null as the algorithm, hash must return the SM3 digest.
		assertArrayEquals(sm3, BasicCrypto.hash(pool(), null, data));
	}

	@Test
	void signAndVerifyRsaAndSm2WithAndWithoutUserId() throws Exception {
		byte[] data = "to be signed".getBytes("UTF-8");
		byte[] other = "not signed".getBytes("UTF-8");
		String[] rsa = KeyManager.genRSAKeyPair(pool(), 65537, 1024);
		byte[] s = BasicCrypto.sign(pool(), new SimpleKey(rsa[1], "RSA"), null, HASH.SHA256, data);
		assertTrue(BasicCrypto.verify(pool(), new SimpleKey(rsa[0], "RSA"), HASH.SHA256, data, s));
		// RSA verify returns false for other data rather than throwing.
		assertFalse(BasicCrypto.verify(pool(), new SimpleKey(rsa[0], "RSA"), HASH.SHA256, other, s));

		String[] sm2 = KeyManager.genECCKeyPair(pool(), "SM2");
		SimpleKey pub = new SimpleKey(sm2[0], "SM2");
		SimpleKey priv = new SimpleKey(sm2[1], "SM2");
		// SM2 signing takes the public key as well as the private one.
		s = BasicCrypto.sign(pool(), priv, pub, null, data);
		assertTrue(BasicCrypto.verify(pool(), pub, null, data, s));
		byte[] id = "alice@example".getBytes("UTF-8");
		s = BasicCrypto.sign(pool(), priv, pub, null, data, id);
		// When a user ID is used to sign, the same ID must be passed to verify.
		assertTrue(BasicCrypto.verify(pool(), pub, null, data, id, s));
		// the device refuses an SM2 signature that does not verify (status 01)
		byte[] sig = s;
		TAException e = assertThrows(TAException.class,
				() -> BasicCrypto.verify(pool(), pub, null, data, "bob@example".getBytes("UTF-8"), sig));
		assertEquals(1, e.getErrorCode());
	}

	@Test
	void keyGenerationForEachCurveAndSymmetricForm() throws Exception {
		for (String curve : new String[] { "SM2", "BrainpoolP256r1", "NISTP256V1", "Secp256k1", "FRP256v1" }) {
			String[] pair = KeyManager.genECCKeyPair(pool(), curve);
			// For each curve name, the public key string is at least 128 characters and the
			// private string is not empty.
			assertTrue(pair[0].length() >= 128 && pair[1].length() > 0, curve);
		}
		// the Secp256k1 public key lies on secp256k1, not on P-256
		String pub = KeyManager.genECCKeyPair(pool(), "Secp256k1")[0];
		// The last 128 hex characters are X followed by Y, 64 each.
		pub = pub.substring(pub.length() - 128);
		assertTrue(CustomNamedCurves.getByName("secp256k1").getCurve()
				.createPoint(new BigInteger(pub.substring(0, 64), 16), new BigInteger(pub.substring(64), 16)).isValid());

		String[] key = KeyManager.genSymmetricKey(pool(), "R");
		// Element 0 is "R" followed by 32 hex digits, and element 1 has 16 characters.
		assertTrue(key[0].matches("R[0-9A-F]{32}") && key[1].length() == 16, key[0]);
		String[] derived = KeyManager.genSymmetricKey(pool(), "R", key[0], 1, null,
				new String[] { "00112233445566778899AABBCCDDEEFF" }, 0x00A);
		// Deriving from key[0] with the one hex data string gives another key of the same form
		// that differs from its source.
		assertTrue(derived[0].matches("R[0-9A-F]{32}") && !derived[0].equals(key[0]), derived[0]);
	}

	@Test
	void largeFileEncryptedAndDecryptedInThreads(@TempDir File dir) throws Exception {
		byte[] data = data(3 * 4096); // whole blocks: the last one is whole too
		File in = new File(dir, "in"), enc = new File(dir, "enc"), dec = new File(dir, "dec");
		Files.write(in.toPath(), data);
		String key = KeyManager.genSymmetricKey(pool(), "R")[0];
		String tr = "SM4/ECB/PKCS5PADDING";
		StandIn.api().bufferEncThread("00A", key, tr, new byte[0], in.getPath(), enc.getPath(), 3, 4096);
		// The output is 3 × 4096 input bytes plus one 16-byte block of PKCS#5 padding, so 12304
		// bytes, since whole-block input still gains a full padding block.
		assertEquals(3 * 4096 + 16, enc.length());
		StandIn.api().bufferDecThread("00A", key, tr, new byte[0], enc.getPath(), dec.getPath(), 3, 4096);
		// Decrypting with the same key and transformation restores the file byte for byte.
		assertArrayEquals(data, Files.readAllBytes(dec.toPath()));
	}
}
