/*
 * Exercises BIP32 key handling on secp256k1 through the hsmGeneralFinance that StandIn.api()
 * gives: extended keys from a seed, derivation by path, and signatures checked both by the API and
 * independently with Bouncy Castle's ECDSA. The second test keeps its root at index 650 and uses
 * that stored key for signing and for child keys; the third shows an overlong path refused.
 */
package cn.torbenia.other;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.standin.StandIn;
import standin.hsm.Device;

/**
 * Blockchain root and child keys and signatures (BIP32 on secp256k1), through hsmGeneralFinance.
 */
class BlockchainJobsTest {

	/** BIP32 test vector 1 */
	private static final byte[] SEED = Hex.decode("000102030405060708090a0b0c0d0e0f");

	@Test
	void rootAndChildFollowBip32AndTheChildSignatureVerifiesWithItsPublicKey() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		// With index 0 and empty names the root is only returned: element 0 is the extended
		// private key and element 1 the extended public key, both matching the vector's published
		// strings.
		ArrayList<String> root = api.generateRootKey("", SEED, 0, "");
		assertEquals("xprv9s21ZrQH143K3QTDL4LXw2F7HEK3wJUD2nW2nRk4stbPy6cq3jPPqjiChkVvvNKmPGJxWUtg6LnF5kejMRNNU3TGtRBeJgk33yuGBxrMPHi",
				root.get(0));
		assertEquals("xpub661MyMwAqRbcFtXgS5sYJABqqG9YLmC4Q1Rdap9gSE8NqtwybGhePY2gZ29ESFjqJoCu1Rupje8YtGqsefD265TMg7usUDFdp6W1EGMcet8",
				root.get(1));
		// m/0' is the vector's first hardened child of the root.
		ArrayList<String> child = api.deriveKeyWithBlockchain(1, root.get(0), "m/0'");
		assertEquals("xprv9uHRZZhk6KAJC1avXpDAp4MDc3sQKNxDiPvvkX8Br5ngLNv1TxvUxt4cV1rGL5hj6KCesnDYUhd7oWgT11eZG7XnxHrnYeSvkzY7d2bhkJ7",
				child.get(0));
		assertEquals("xpub68Gmy5EdvgibQVfPdqkBBCHxA5htiqg55crXYuXoQRKfDBFA1WEjWgP6LHhwBZeNK1VTsfTFUHCdrfp1bgwQ9xv5ski8PX9rL2dZXvgGDnw",
				child.get(1));

		byte[] data = "transfer 1 coin".getBytes(StandardCharsets.US_ASCII);
		byte[] sig = api.signatureWithBlockchain(child.get(0), data, 6);
		// A signature made with the child's private key must verify under the child's public key
		// and be refused, with error code 1, under the root's.
		assertTrue(api.verifyWithBlockchain(child.get(1), data, 6, sig));
		TAException e = assertThrows(TAException.class, () -> api.verifyWithBlockchain(root.get(1), data, 6, sig));
		assertEquals(1, e.getErrorCode());
	}

	@Test
	void storedRootSignsAndGivesChildKeys() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		// Index 650 and the name "root" keep the root on the device, so the calls below can reach
		// it by index.
		ArrayList<String> root = api.generateRootKey("", "root key seed".getBytes(StandardCharsets.US_ASCII), 650, "root");
		byte[] hash = Device.sha256("block".getBytes(StandardCharsets.US_ASCII));
		// Signs the SHA-256 of "block" with the key at 650; element 0 is r then s, 64 bytes in
		// hex.
		ArrayList<String> sig = api.B7_GenerateSign(1, 0, 6, 650, new byte[0], null, 1, hash, 0);
		byte[] rs = Hex.decode(sig.get(0));
		X9ECParameters k1 = CustomNamedCurves.getByName("secp256k1");
		ECDSASigner v = new ECDSASigner();
		// Element 6 of the root list is decoded as a secp256k1 point, so it must be an encoded
		// public key of the stored root.
		v.init(false, new ECPublicKeyParameters(k1.getCurve().decodePoint(Hex.decode(root.get(6))),
				new ECDomainParameters(k1)));
		assertTrue(v.verifySignature(hash, new BigInteger(1, Arrays.copyOf(rs, 32)), new BigInteger(1, Arrays.copyOfRange(rs, 32, 64))));
		// The second element may only be "0" or "1".
		assertTrue(sig.get(1).equals("0") || sig.get(1).equals("1"));

		assertEquals(5, api.B8_GeneratePrivateKey(1, 0, 650, null, new byte[0], Hex.decode(root.get(3)), "m/1").size());
		ArrayList<String> sent = api.B6_sendChildKey(1, root.get(0), "m/2");
		// The child sent for m/2 must equal the extended private key that direct derivation of m/2
		// gives.
		assertEquals(api.deriveKeyWithBlockchain(1, root.get(0), "m/2").get(0), sent.get(0));
		assertEquals(64, api.blockChainSign(root.get(0), hash, new byte[32], new byte[32], new byte[32]).length);
	}

	@Test
	void pathTheLibraryRefusesIsNotSent() {
		// A path of 4097 characters must fail with a parameter length error.
		char[] path = new char[4097];
		Arrays.fill(path, '1');
		TAException e = assertThrows(TAException.class,
				() -> StandIn.api().deriveKeyWithBlockchain(1, "xprv", new String(path)));
		assertEquals(ErrorCodes.FRMERR_PARAMETER_LENGTH.getCode(), e.getErrorCode());
	}
}
