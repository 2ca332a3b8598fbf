/*
 * Checks OPc against a published test set and PHASH against its own check value, through HardLib,
 * with the keys placed in the StandIn device by index before each call.
 */
package cn.torbenia.other;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.standin.StandIn;
import standin.hsm.Device;

/**
 * OPc and PHASH, through HardLib.
 */
class OpcJobsTest {

	@Test
	void opcIsTheStandardValue() throws Exception {
		// 3GPP TS 35.208 test set 1
		byte[] k = Hex.decode("465b5ce8b199b49faa5f0a2ee238a6bc");
		byte[] op = Hex.decode("cdc202d5123e20f62b6d676ac72cb318");
		// A fresh 'L' key at 600 protects K, and OP itself is stored at 601; K is encrypted under
		// that key locally so the call receives it in the same form.
		byte[] tk = Device.newKey('L');
		StandIn.device().store(600, new Device.SymmKey(0, 'L', tk));
		StandIn.device().store(601, new Device.SymmKey(0, 'L', op));
		Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tk, "AES"));
		// K travels as upper-case hex of its AES/ECB ciphertext.
		String kUnderTk = Hex.toHexString(aes.doFinal(k)).toUpperCase();

		byte[] opc = StandIn.hardLib().SG_generateOPc(0, 600, kUnderTk, 601);
		// OPc comes back as ASCII hex text, hence new String.
		assertEquals("CD63CB71954A9F4E48A5994E37A02BAF", new String(opc));
	}

	@Test
	void phashIsAKeyUnderLmkWithItsCheckValue() throws Exception {
		StandIn.device().store(603, new Device.SymmKey(0, 'X', Device.newKey('X')));
		HardLib lib = StandIn.hardLib();
		String[] phash = lib.PH_generatePhash(6, 0, 603, "seed".getBytes(), 0, 'X');
		// Element 0 must unwrap to a key whose check value is element 1.
		assertEquals(Device.checkValue(StandIn.device().unwrap(phash[0], 0)), phash[1]);
	}
}
