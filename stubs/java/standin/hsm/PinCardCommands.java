/*
 * Stand-in for the SJJ1310 cipher machine, for tests and demos on a machine without the device.
 * It is not the device and not its firmware.
 */
package standin.hsm;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.util.encoders.Hex;

import standin.hsm.Device.SymmKey;

/**
 * PIN, card and OTP commands.
 * <p>
 * <b>PIN blocks</b> (ISO 9564-1, under the ZPK/TPK with ECB): format code 2 is ISO format 1 (no
 * account), 3 is ISO format 3, every other code is ISO format 0. The account field is the 12
 * digits given, or for a longer id (trailing F removed) the 12 digits before its last digit. A key
 * with 16-byte blocks (SM4, AES) takes the same fields over 32 nibbles.
 * <p>
 * <b>PIN under LMK</b> (the stand-in's own form): one digit more than the PIN, the PIN digits
 * shifted by a key stream from the LMK, then a check digit.
 * <p>
 * <b>Real schemes:</b> IBM 3624 offset (validation data: the 12 check characters and the last 4
 * account digits), VISA PVV, VISA CVV, EMV/PBOC key derivation (card key E(X)|E(~X), session key
 * from the ATC), ARQC (MAC with 80-padding: ISO 9797-1 algorithm 3 for DES keys, CBC-MAC for
 * 16-byte blocks, left 8 bytes), ARPC method 1, script encryption (ECB, 80-padding) and MAC. OTP
 * as GM/T 0021 (ID = T|C|Q; type 20 SM3, 2 SM4, 1 HMAC-SHA1 with the HOTP truncation). The G
 * series derives card keys as GP CPG 2.1.1 (KEYDATA|F0 0n, KEYDATA|0F 0n) and session keys as
 * SCP02 (constant|card counter|00..); a PIN translated from an RSA/SM2 key is the ASCII PIN
 * encrypted with PKCS#1 v1.5 or SM2.
 * <p>
 * <b>Plain answers</b> (well formed, from the request): PE, JK (no printer: the second reply only
 * confirms), RY (CSC digits from a CVV-like computation), CB (PIN and date under the target key),
 * KW, KX, KY (a value from SHA-256 over the request), the private-key field of G0/GF when it is
 * not under the stand-in's LMK (translated block by block from the LMK to the protection key).
 */
public class PinCardCommands {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String WEAK = "PinCard.weak";

	public static void register(HsmStandIn s) {
		final Device d = s.getDevice();
		// ---------------------------------------------------------------- PIN under LMK, ZPK
		s.on("JA", r -> {
			r.str(12);
			int n = r.num(2);
			if (n < 4 || n > 12)
				throw new Fail(Fail.DATA_INVALID, "PIN length " + n);
			StringBuilder pin = new StringBuilder();
			for (int i = 0; i < n; i++)
				pin.append(RANDOM.nextInt(10));
			return new Out().s(lmkPin(d, pin.toString())).done();
		});
		s.on("BA", r -> {
			String rest = r.restStr();
			if (rest.length() < 17 || rest.charAt(rest.length() - 13) != 'F')
				throw new Fail(Fail.DATA_INVALID, "PIN field");
			return new Out().s(lmkPin(d, rest.substring(0, rest.length() - 13))).done();
		});
		s.on("NG", r -> {
			r.str(12);
			return new Out().s(clearPin(d, r.restStr())).done();
		});
		s.on("JE", r -> pinToLmk(d, r, 1));
		s.on("JG", r -> {
			SymmKey k = d.readKey(r, 1);
			int fmt = r.num(2);
			String rest = r.restStr();
			int acc = fmt == 4 || rest.length() > 25 ? 18 : 12;
			String pin = clearPin(d, rest.substring(acc));
			return new Out().hex(encodePin(k, pin, fmt, rest.substring(0, acc))).done();
		});
		Handler lengthPin = r -> {
			int n = r.num(2);
			SymmKey k = d.readKey(r, 1);
			int fmt = r.num(2);
			String id = r.str(r.num(2));
			if (n < 4 || n > 12)
				throw new Fail(Fail.DATA_INVALID, "PIN length " + n + " outside what an ISO PIN block holds");
			StringBuilder pin = new StringBuilder();
			for (int i = 0; i < n; i++)
				pin.append(RANDOM.nextInt(10));
			byte[] block = encodePin(k, pin.toString(), fmt, id);
			return new Out().f("%02d", block.length).hex(block).done();
		};
		s.on("P0", lengthPin);
		s.on("P1", lengthPin);
		s.on("P6", r -> {
			SymmKey k = d.readKey(r, 1);
			String pin = r.str(r.num(2));
			r.num(2);
			r.str(r.num(2));
			byte[] block = charBlock(k, pin);
			return new Out().f("%02d", block.length).hex(block).done();
		});
		s.on("P7", r -> {
			SymmKey zpk = d.readKey(r, 1);
			int type = r.hexNum(3);
			SymmKey k = d.readKey(r, type);
			byte[] src = r.hex(2 * r.num(2));
			String pin = charPin(zpk, src);
			byte[] block = charBlock(k, pin);
			return new Out().f("%02d%02d", pin.length(), block.length).hex(block).done();
		});
		// ---------------------------------------------------------------- PIN translation
		s.on("CC", r -> translate(d, r, false));
		s.on("CA", r -> translate(d, r, false));
		s.on("TI", r -> translate(d, r, true));
		s.on("JC", r -> pinToLmk(d, r, 2));
		s.on("JI", r -> {
			SymmKey k = d.readKey(r, 1);
			int fmt = r.num(2);
			String id = r.str(r.num(2));
			return new Out().hex(encodePin(k, clearPin(d, r.restStr()), fmt, id)).done();
		});
		s.on("JJ", r -> {
			SymmKey k = d.readKey(r, 1);
			byte[] block = r.hex(2 * r.num(4));
			int fmt = r.num(2);
			String id = r.str(r.num(2));
			return new Out().s(lmkPin(d, decodePin(k, block, fmt, id))).done();
		});
		s.on("D7", r -> numberPin(d, r, false));
		s.on("S7", r -> numberPin(d, r, true));
		s.on("CB", r -> {
			SymmKey src = d.readKey(r, 1);
			int type = r.hexNum(3);
			SymmKey tar = d.readKey(r, type);
			r.num(2);
			byte[] block = r.hex(2 * bs(src));
			int fmt = r.num(2);
			String pin = decodePin(src, block, fmt, r.str(fmt == 4 ? 18 : 12));
			int alg = r.num(2);
			String date = alg == 1 ? r.str(8) : "";
			byte[] out = Device.ecb(tar.flag, tar.clear, pad80((pin + date).getBytes(StandardCharsets.US_ASCII), bs(tar)), true);
			return new Out().f("%02d", out.length).b(out).done();
		});
		s.on("GD", r -> {
			r.hexNum(3);
			SymmKey src = d.readKey(r, 1);
			SymmKey kmc = d.readKey(r, 0);
			byte[] keyData = r.hex(12);
			byte[] counter = r.hex(4);
			byte[] block = r.hex(2 * bs(src));
			int sf = r.num(2);
			String pin = decodePin(src, block, sf, r.str(sf == 4 ? 18 : 12));
			int tf = r.num(2);
			SymmKey dek = scp02(cpg(kmc, keyData, 3), counter, 0x0181);
			return new Out().hex(encodePin(dek, pin, tf, r.str(tf == 4 ? 18 : 12))).done();
		});
		// ---------------------------------------------------------------- PIN under a public key
		s.on("N7", r -> tpkToPublic(d, r, false));
		s.on("N5", r -> tpkToPublic(d, r, true));
		s.on("N8", r -> asymToZpk(d, r, false));
		s.on("N6", r -> asymToZpk(d, r, true));
		// ---------------------------------------------------------------- IBM offset, PVV
		Handler ibm = r -> {
			SymmKey pvk = d.readKey(r, 2);
			String rest = r.restStr();
			String pin = clearPin(d, rest.substring(0, rest.length() - 42));
			Req t = new Req(rest.substring(rest.length() - 42).getBytes(StandardCharsets.ISO_8859_1), 0);
			int len = t.num(2);
			return new Out().s(ibmOffset(pvk, pin, len, t.str(12), t.str(16), t.str(12))).done();
		};
		s.on("DE", ibm);
		s.on("DU", ibm);
		s.on("EE", r -> {
			SymmKey pvk = d.readKey(r, 2);
			String offset = r.str(12);
			int len = r.num(2);
			String nat = ibmNatural(pvk, r.str(12), r.str(16), r.str(12));
			StringBuilder pin = new StringBuilder();
			for (int i = 0; i < len; i++)
				pin.append((nat.charAt(i) - '0' + offset.charAt(i) - '0') % 10);
			return new Out().s(lmkPin(d, pin.toString())).done();
		});
		s.on("DA", r -> ibmCheck(d, r, 2, false));
		s.on("EA", r -> ibmCheck(d, r, 1, false));
		s.on("DV", r -> ibmCheck(d, r, 1, true));
		s.on("DG", r -> {
			SymmKey pvk = d.readKey(r, 2);
			String rest = r.restStr();
			String pin = clearPin(d, rest.substring(0, rest.length() - 13));
			return new Out().s(pvv(pvk, pin, rest.substring(rest.length() - 13, rest.length() - 1), rest.charAt(rest.length() - 1)))
					.done();
		});
		s.on("EC", r -> {
			SymmKey zpk = d.readKey(r, 1);
			SymmKey pvk = d.readKey(r, 2);
			byte[] block = r.hex(2 * bs(zpk));
			int fmt = r.num(2);
			String acc = r.str(12);
			String pin = decodePin(zpk, block, fmt, acc);
			char pvki = r.ch();
			if (!pvv(pvk, pin, acc, pvki).equals(r.str(4)))
				throw new Fail(Fail.VERIFY, "PVV does not match");
			return new byte[0];
		});
		s.on("0664", r -> {
			SymmKey src = d.readKey(r, 1);
			int fmt = r.num(2);
			String id = r.str(fmt == 4 ? 18 : 12);
			String pin = decodePin(src, r.bytes(bs(src)), fmt, id);
			SymmKey pvk = d.readKey(r, 2);
			int len = r.num(2);
			return new Out().s(ibmOffset(pvk, pin, len, r.str(12), r.str(16), r.str(12))).done();
		});
		// ---------------------------------------------------------------- weak PINs
		s.on("SP", r -> {
			int n = r.hexNum(2);
			int len = r.num(2);
			Set<String> set = new HashSet<String>();
			for (int i = 0; i < n; i++)
				set.add(r.str(len));
			d.state.put(WEAK, set);
			return new byte[0];
		});
		s.on("CP", r -> {
			r.hexNum(3);
			SymmKey k = d.readKey(r, 1);
			r.str(1);
			int fmt = r.num(2);
			byte[] block = r.hex(2 * bs(k));
			String rest = r.restStr();
			int y = rest.indexOf('Y');
			String pin = decodePin(k, block, fmt, y < 0 ? rest : rest.substring(0, y));
			Set<String> set = new HashSet<String>();
			Object stored = d.state.get(WEAK);
			if (stored instanceof Set)
				for (Object o : (Set<?>) stored)
					set.add((String) o);
			if (y >= 0) {
				Req t = new Req(rest.substring(y + 1).getBytes(StandardCharsets.ISO_8859_1), 0);
				int n = t.hexNum(2);
				int len = t.num(2);
				for (int i = 0; i < n; i++)
					set.add(t.str(len));
			}
			if (set.contains(pin))
				throw new Fail(99, "weak PIN");
			return new byte[0];
		});
		// ---------------------------------------------------------------- PIN mailers (plain)
		s.on("PE", r -> {
			r.str(1);
			String id = r.str(12);
			s.second("PE", "PZ00".getBytes(StandardCharsets.US_ASCII));
			return new Out().s(id).done();
		});
		s.on("JK", r -> {
			r.str(1);
			String id = r.str(r.num(2));
			s.second("JK", "JZ00".getBytes(StandardCharsets.US_ASCII));
			return new Out().s(id).done();
		});
		// ---------------------------------------------------------------- CVV, CSC
		s.on("CW", r -> {
			SymmKey cvk = d.readKey(r, 0x402);
			String[] f = cardFields(r.restStr());
			return new Out().s(cvv(cvk, f[0], f[1], f[2])).done();
		});
		s.on("CY", r -> {
			SymmKey cvk = d.readKey(r, 0x402);
			String given = r.str(3);
			String[] f = cardFields(r.restStr());
			if (!cvv(cvk, f[0], f[1], f[2]).equals(given))
				throw new Fail(Fail.VERIFY, "CVV does not match");
			return new byte[0];
		});
		s.on("RY", r -> {
			int model = r.num(1);
			r.num(1);
			SymmKey k = d.readKey(r, 0x402);
			String pan = r.str(19);
			String exp = r.str(4);
			String digits = decimalize(Hex.toHexString(Device.ecb(k.flag, k.clear, zeroPad(Req.unhex(pan + exp + "0"), bs(k)), true)).toUpperCase(), 12);
			String csc = digits.substring(0, 5) + digits.substring(5, 9) + digits.substring(9, 12);
			if (model == 3)
				return new Out().s("3").s(csc).done();
			if (model != 4)
				throw new Fail(Fail.DATA_INVALID, "CSC model " + model);
			String given = r.str(12);
			return new Out().s("4").s(flag(given.substring(0, 5), csc.substring(0, 5))).s(flag(given.substring(5, 9), csc.substring(5, 9)))
					.s(flag(given.substring(9), csc.substring(9))).done();
		});
		// ---------------------------------------------------------------- EMV / PBOC
		s.on("K6", r -> {
			int mode = r.num(1);
			SymmKey mdk = d.readKey(r, 0x109);
			byte[] serial = r.hex(16);
			byte[] atc = r.hex(4);
			SymmKey sk = session(card(mdk, serial), atc);
			if (mode == 2) {
				byte[] arqc = r.hex(16);
				return new Out().hex(arpc(sk, arqc, r.hex(4))).done();
			}
			byte[] data = r.hex(2 * r.hexNum(2));
			if (r.ch() != ';')
				throw new Fail(Fail.DATA_INVALID, "separator");
			byte[] arqc = r.hex(16);
			byte[] mine = Arrays.copyOf(mac(sk, pad80(data, bs(sk)), null), 8);
			boolean ok = Arrays.equals(mine, arqc);
			if (mode == 0) {
				if (!ok)
					throw new Fail(Fail.VERIFY, "ARQC does not match");
				return new byte[0];
			}
			byte[] arc = r.hex(4);
			if (!ok)
				throw new Fail(Fail.VERIFY, "ARQC does not match");
			return new Out().hex(Arrays.copyOf(arpc(sk, arqc, arc), 8)).done();
		});
		s.on("K2", r -> {
			SymmKey sk = session(card(d.readKey(r, 0x109), r.hex(16)), r.hex(4));
			byte[] data = r.hex(2 * r.hexNum(3));
			return new Out().hex(Device.ecb(sk.flag, sk.clear, pad80(data, bs(sk)), true)).done();
		});
		s.on("K4", r -> {
			SymmKey sk = session(card(d.readKey(r, 0x109), r.hex(16)), r.hex(4));
			byte[] data = r.hex(2 * r.hexNum(3));
			return new Out().hex(Arrays.copyOf(mac(sk, pad80(data, bs(sk)), null), 8)).done();
		});
		s.on("KW", r -> {
			r.str(1);
			int plan = r.num(1);
			byte[] h = Device.sha256(r.rest());
			return new Out().b(Arrays.copyOf(h, plan == 1 ? 16 : 8)).done();
		});
		s.on("KY", r -> {
			int model = r.hexNum(1);
			byte[] h = Device.sha256(r.rest());
			Out o = new Out().b(Arrays.copyOf(h, 8));
			if (model == 2 || model == 4)
				o.s("0008").b(Arrays.copyOfRange(h, 8, 16));
			return o.done();
		});
		s.on("KX", r -> new Out().s("0008").hex(Arrays.copyOf(Device.sha256(r.rest()), 8)).done());
		// ---------------------------------------------------------------- card personalisation
		s.on("G0", r -> {
			int model = r.num(2);
			SymmKey dek = gKey(d, r, 0x0181);
			int alg = r.peek(2).equals("25") ? r.num(3) : r.num(2);
			if (alg != 7 && alg != 0x100)
				throw new Fail(Fail.DATA_INVALID, "SM2 algorithm " + alg);
			int index = r.num(4);
			byte[] pub;
			byte[] priv;
			if (index == 9999) {
				String rest = r.restStr();
				int len = derLength(Req.unhex(rest.substring(0, 8)));
				pub = Req.unhex(rest.substring(0, 2 * len));
				AsymmCommands.publicKey(7, pub);
				Req t = new Req(rest.substring(2 * len).getBytes(StandardCharsets.ISO_8859_1), 0);
				priv = exportPrivate(d, dek, model, t.hex(2 * t.num(4)));
			} else {
				AsymmCommands.KeyPair k = AsymmCommands.newEc(7);
				if (index != 0)
					AsymmCommands.store(d, index, k);
				pub = AsymmCommands.publicDer(k);
				priv = encrypt(dek, model, AsymmCommands.privateClear(k));
			}
			return new Out().b(pub).f("%04d", priv.length).b(priv).done();
		});
		s.on("GF", r -> {
			int model = r.num(2);
			SymmKey dek = gKey(d, r, 0x0181);
			int index = r.peek(1).equals("K") ? Integer.parseInt(r.str(5).substring(1)) : r.num(2);
			AsymmCommands.KeyPair k;
			if (index == 99 || index == 9999) {
				byte[] priv = r.hex(2 * r.num(4));
				k = AsymmCommands.privateKey(d, priv);
			} else {
				k = AsymmCommands.newRsa(1024, BigInteger.valueOf(65537));
				if (index != 0)
					AsymmCommands.store(d, index, k);
			}
			RSAPrivateCrtKeyParameters p = (RSAPrivateCrtKeyParameters) k.priv;
			Out o = new Out().b(AsymmCommands.publicDer(k));
			for (BigInteger v : new BigInteger[] { p.getExponent(), p.getP(), p.getQ(), p.getDP(), p.getDQ(), p.getQInv() })
				o.lv(4, encrypt(dek, model, pad80(unsigned(v), bs(dek))));
			return o.done();
		});
		s.on("G2", r -> {
			int model = r.num(2);
			SymmKey dek = gKey(d, r, 0x0181);
			int head = r.num(2);
			int series = r.num(2);
			byte[][] factors = new byte[series][];
			for (int i = 0; i < series; i++)
				factors[i] = r.hex(32);
			int n = r.num(2);
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			List<String> checks = new ArrayList<String>();
			for (int i = 0; i < n; i++) {
				int type = r.hexNum(3);
				SymmKey k = d.readKey(r, type);
				for (byte[] f : factors)
					k = disperse(k, f);
				byte[] h = r.hex(2 * head);
				byte[] c = encrypt(dek, model, pad80(concat(h, k.clear), bs(dek)));
				all.write(c, 0, c.length);
				checks.add(Device.checkValue(k));
			}
			Out o = new Out().f("%04X", all.size()).hex(all.toByteArray());
			for (String c : checks)
				o.s(c);
			return o.done();
		});
		s.on("G3", r -> gEncrypt(d, r, 0x0181));
		s.on("G4", r -> gEncrypt(d, r, 0x0182));
		s.on("G5", r -> new Out().hex(gMac(d, r)).done());
		s.on("G6", r -> {
			byte[] mac = gMac(d, r);
			if (!Hex.toHexString(mac).equalsIgnoreCase(r.restStr()))
				throw new Fail(Fail.VERIFY, "MAC does not match");
			return new byte[0];
		});
		s.on("G7", r -> {
			SymmKey k = d.readKey(r, 0);
			byte[] keyData = r.hex(12);
			byte[] host = r.hex(16);
			byte[] cardCh = r.hex(16);
			byte[] cryptogram = r.hex(16);
			SymmKey enc = scp02(cpg(k, keyData, 1), Arrays.copyOf(cardCh, 2), 0x0182);
			byte[] mine = Arrays.copyOf(mac(enc, pad80(concat(host, cardCh), bs(enc)), null), 8);
			if (!Arrays.equals(mine, cryptogram))
				throw new Fail(Fail.VERIFY, "card cryptogram does not match");
			return new Out().hex(Arrays.copyOf(mac(enc, pad80(concat(cardCh, host), bs(enc)), null), 8)).done();
		});
		s.on("G8", r -> {
			r.num(2);
			int type = r.hexNum(3);
			SymmKey pro = d.readKey(r, type);
			int n = r.num(2);
			for (int i = 0; i < n; i++)
				pro = disperse(pro, r.hex(32));
			int st = r.num(2);
			if (st == 1)
				pro = card(pro, r.hex(16));
			else if (st == 2 || st == 5)
				pro = disperse(pro, r.hex(32));
			SymmKey kmc = d.readKey(r, 0);
			byte[] keyData = r.hex(12);
			byte[] counter = r.hex(4);
			Out o = new Out();
			int[] consts = { 0x0182, 0x0101, 0x0181 };
			for (int i = 0; i < 3; i++) {
				SymmKey sk = scp02(cpg(kmc, keyData, i + 1), counter, consts[i]);
				o.hex(Arrays.copyOf(Device.ecb(pro.flag, pro.clear, sk.clear, true), 16)).s(Device.checkValue(sk));
			}
			return o.done();
		});
		// ---------------------------------------------------------------- OTP
		s.on("F3", r -> {
			r.hexNum(3);
			SymmKey k = d.readKey(r, 0);
			SymmKey k1 = derive(k, r);
			int mac1 = r.hexNum(2);
			SymmKey k2 = derive(k, r);
			int mac2 = r.hexNum(2);
			int ivFlag = r.num(1);
			int blockLen = "LMNPQRT".indexOf(k.flag) >= 0 ? 32 : 16;
			byte[] iv = (mac1 != 0 || mac2 != 0) && ivFlag == 0 ? r.hex(32) : Device.random(blockLen / 2);
			int len = r.num(3);
			int pad = r.hexNum(2);
			byte[] seed = Device.random(len);
			byte[] c1 = Device.ecb(k1.flag, k1.clear, pad(seed, pad, bs(k1)), true);
			byte[] c2 = Device.ecb(k2.flag, k2.clear, pad(seed, pad, bs(k2)), true);
			return new Out().s(fit(Hex.toHexString(iv), blockLen)).f("%03d", c1.length).hex(c1)
					.s(fit(Hex.toHexString(mac(k1, pad80(c1, bs(k1)), null)), blockLen)).f("%03d", c2.length).hex(c2)
					.s(fit(Hex.toHexString(mac(k2, pad80(c2, bs(k2)), null)), blockLen)).done();
		});
		s.on("F4", r -> {
			r.hexNum(3);
			SymmKey k = derive(d.readKey(r, 0), r);
			byte[] seed = seed(k, r);
			Out o = new Out().f("%03d", seed.length).hex(seed);
			if (r.hexNum(2) != 0)
				o.hex(mac(k, pad80(seed, bs(k)), null));
			return o.done();
		});
		s.on("F5", r -> {
			r.hexNum(3);
			SymmKey k = derive(d.readKey(r, 0), r);
			byte[] seed = seed(k, r);
			byte[] id = r.hex(2 * r.num(3));
			int type = r.num(2);
			int len = r.num(2);
			String[] otp = otp(type, seed, id, len);
			return new Out().f("%02d", len).s(otp[0]).s(otp[1]).done();
		});
		s.on("F6", r -> {
			r.hexNum(3);
			SymmKey k = derive(d.readKey(r, 0), r);
			if (r.hexNum(2) == 1)
				r.str(2 * bs(k));
			byte[] cipher = r.hex(2 * r.num(3));
			r.str(32);
			int pad = r.hexNum(2);
			byte[] seed = unpad(Device.ecb(k.flag, k.clear, cipher, false), pad);
			byte[] challenge = r.str(r.num(2)).getBytes(StandardCharsets.ISO_8859_1);
			r.hexNum(2);
			int ivType = r.num(1);
			String rest = r.restStr();
			String iv = ivType == 0 ? rest.substring(0, rest.length() - 4) : "";
			Req t = new Req(rest.substring(iv.length()).getBytes(StandardCharsets.ISO_8859_1), 0);
			int hash = t.num(2);
			int len = t.num(2);
			String[] otp = otp(hash, seed, challenge, len);
			byte[] fresh = Device.random(seed.length);
			byte[] c = Device.ecb(k.flag, k.clear, pad(fresh, pad, bs(k)), true);
			String code = decimalize(otp[1], 8);
			return new Out().f("%02d", len).s(otp[0]).s(otp[1]).f("%02d", code.length()).s(code).s(iv).f("%03d", c.length).hex(c)
					.hex(mac(k, pad80(c, bs(k)), null)).done();
		});
		s.on("F7", r -> {
			Otp o = Otp.read(d, r, false);
			int len = r.num(2);
			int dir = 0;
			int offset = 0;
			int count = 1;
			if (r.remaining() > 0 && r.ch() == ';') {
				dir = r.num(1);
				offset = r.num(3);
				count = r.num(3);
			}
			Out out = new Out().f("%02d", len);
			String hash = "";
			for (int i = 0; i < count; i++) {
				String[] v = o.value(len, (dir == 1 ? -offset : offset) + i, 0);
				out.s(v[0]);
				hash = v[1];
			}
			return out.s(hash).done();
		});
		s.on("F8", r -> {
			Otp o = Otp.read(d, r, true);
			String given = r.str(r.num(2));
			for (int e = 0; e <= o.eventWindow; e++)
				for (int w = 0; w <= o.timeWindow; w++)
					for (int sign = 1; sign >= (w == 0 ? 1 : -1); sign -= 2)
						if (o.value(given.length(), sign * w, e)[0].equals(given))
							return new Out().s(offsetField(sign * w)).s(offsetField(e)).done();
			throw new Fail(Fail.VERIFY, "OTP does not match");
		});
	}

	/**
	 * F4/F5: the MAC key flag (and the MAC key, skipped), the seed under the key, its MAC (not
	 * checked) and the padding: the clear seed
	 */
	private static byte[] seed(SymmKey k, Req r) throws Fail {
		if (r.hexNum(2) != 0)
			r.str(32);
		byte[] cipher = r.hex(2 * r.num(3));
		r.str(32);
		return unpad(Device.ecb(k.flag, k.clear, cipher, false), r.hexNum(2));
	}

	// ==================================================================== PIN blocks

	static int bs(SymmKey k) throws Fail {
		return Device.blockSize(k.flag);
	}

	/** the 12 account digits of an id */
	static String pan12(String id) throws Fail {
		String s = id;
		while (s.length() > 12 && s.endsWith("F"))
			s = s.substring(0, s.length() - 1);
		if (s.length() > 12)
			s = s.substring(s.length() - 13, s.length() - 1);
		while (s.length() < 12)
			s = "0" + s;
		Req.unhex(s);
		return s;
	}

	/** the ISO 9564-1 PIN block (format 0, 1 or 3 by the code) of n bytes */
	static byte[] pinBlock(String pin, int fmt, String id, int n) throws Fail {
		checkPin(pin);
		int iso = fmt == 2 ? 1 : fmt == 3 ? 3 : 0;
		StringBuilder f = new StringBuilder().append(iso).append(Integer.toHexString(pin.length())).append(pin);
		while (f.length() < 2 * n)
			f.append(iso == 0 ? 'F' : Integer.toHexString(iso == 1 ? RANDOM.nextInt(16) : 10 + RANDOM.nextInt(6)));
		byte[] block = Req.unhex(f.toString());
		if (iso != 1)
			xor(block, Req.unhex("0000" + pan12(id) + zeros(2 * n - 16)));
		return block;
	}

	static String pinOf(byte[] block, int fmt, String id) throws Fail {
		int iso = fmt == 2 ? 1 : fmt == 3 ? 3 : 0;
		byte[] b = block.clone();
		if (iso != 1)
			xor(b, Req.unhex("0000" + pan12(id) + zeros(2 * b.length - 16)));
		String f = Hex.toHexString(b).toUpperCase();
		int len = Character.digit(f.charAt(1), 16);
		if (f.charAt(0) != (char) ('0' + iso) || len < 4 || len > 12)
			throw new Fail(20, "PIN block does not decrypt");
		String pin = f.substring(2, 2 + len);
		String fill = f.substring(2 + len);
		if (!pin.matches("[0-9]+") || (iso == 0 && !fill.matches("F+")) || (iso == 3 && !fill.matches("[A-F]+")))
			throw new Fail(20, "PIN block does not decrypt");
		return pin;
	}

	static byte[] encodePin(SymmKey k, String pin, int fmt, String id) throws Fail {
		return Device.ecb(k.flag, k.clear, pinBlock(pin, fmt, id, bs(k)), true);
	}

	static String decodePin(SymmKey k, byte[] cipher, int fmt, String id) throws Fail {
		return pinOf(Device.ecb(k.flag, k.clear, cipher, false), fmt, id);
	}

	static void checkPin(String pin) throws Fail {
		if (pin.length() < 4 || pin.length() > 12 || !pin.matches("[0-9]+"))
			throw new Fail(Fail.DATA_INVALID, "PIN must be 4 to 12 digits");
	}

	/** a character PIN (P6, P7): its length, its ASCII, 80-padding, under the key */
	static byte[] charBlock(SymmKey k, String pin) throws Fail {
		if (pin.isEmpty() || pin.length() > 64)
			throw new Fail(Fail.DATA_INVALID, "PIN length " + pin.length());
		return Device.ecb(k.flag, k.clear, pad80(concat(new byte[] { (byte) pin.length() }, pin.getBytes(StandardCharsets.ISO_8859_1)), bs(k)), true);
	}

	static String charPin(SymmKey k, byte[] cipher) throws Fail {
		byte[] p = Device.ecb(k.flag, k.clear, cipher, false);
		int n = p[0] & 0xFF;
		if (n == 0 || n + 1 > p.length || (p[n + 1] & 0xFF) != 0x80)
			throw new Fail(20, "PIN block does not decrypt");
		return new String(p, 1, n, StandardCharsets.ISO_8859_1);
	}

	/** the key stream of the PIN under LMK */
	private static int[] stream(Device d) throws Fail {
		String h = d.wrap('X', "stand-in PIN key".getBytes(StandardCharsets.US_ASCII)).substring(1);
		int[] k = new int[13];
		for (int i = 0; i < 13; i++)
			k[i] = Character.digit(h.charAt(i), 16) % 10;
		return k;
	}

	static String lmkPin(Device d, String pin) throws Fail {
		checkPin(pin);
		int[] k = stream(d);
		StringBuilder s = new StringBuilder();
		int sum = pin.length();
		for (int i = 0; i < pin.length(); i++) {
			int v = pin.charAt(i) - '0';
			sum += v;
			s.append((v + k[i]) % 10);
		}
		return s.append((sum + k[12]) % 10).toString();
	}

	static String clearPin(Device d, String lmk) throws Fail {
		if (lmk.length() < 5 || lmk.length() > 13 || !lmk.matches("[0-9]+"))
			throw new Fail(Fail.DATA_INVALID, "PIN under LMK");
		int[] k = stream(d);
		StringBuilder s = new StringBuilder();
		int n = lmk.length() - 1;
		int sum = n;
		for (int i = 0; i < n; i++) {
			int v = (lmk.charAt(i) - '0' + 10 - k[i]) % 10;
			sum += v;
			s.append(v);
		}
		if ((sum + k[12]) % 10 != lmk.charAt(n) - '0')
			throw new Fail(Fail.DATA_INVALID, "PIN under LMK does not check");
		return s.toString();
	}

	/** CC, CA (max length + src + dst formats + account) and TI (key types, two accounts) */
	static byte[] translate(Device d, Req r, boolean types) throws Fail {
		if (types)
			r.num(1);
		SymmKey src = d.readKey(r, 1);
		if (types)
			r.num(1);
		SymmKey dst = d.readKey(r, 1);
		r.num(2);
		byte[] block = r.hex(2 * bs(src));
		int sf = r.num(2);
		String srcId;
		String dstId;
		int tf;
		if (types) {
			String rest = r.restStr();
			int a = rest.length() == 26 ? 12 : rest.length() == 38 ? 18 : sf == 4 ? 18 : 12;
			srcId = rest.substring(0, a);
			tf = Req.parse(rest.substring(a, a + 2), 10);
			dstId = rest.substring(a + 2);
		} else {
			tf = r.num(2);
			srcId = dstId = r.restStr();
		}
		byte[] out = encodePin(dst, decodePin(src, block, sf, srcId), tf, dstId);
		return types ? new Out().hex(out).done() : new Out().s("12").hex(out).f("%02d", tf).done();
	}

	/** a key with its dispersion levels (16 hex each) and session factor (ATC) */
	static SymmKey dispersed(Device d, Req r, boolean typed) throws Fail {
		if (typed)
			r.hexNum(3);
		SymmKey k = d.readKey(r, 1);
		int series = r.hexNum(2);
		for (int i = 0; i < series; i++)
			k = card(k, r.hex(16));
		int alg = r.hexNum(2);
		if (alg == 1 || alg == 2)
			k = session(k, r.hex(4));
		else if (alg != 0)
			throw new Fail(Fail.DATA_INVALID, "session key algorithm " + alg);
		return k;
	}

	/** D7, S7 */
	static byte[] numberPin(Device d, Req r, boolean typed) throws Fail {
		SymmKey src = dispersed(d, r, typed);
		SymmKey tar = dispersed(d, r, typed);
		r.num(2);
		byte[] block = r.hex(2 * bs(src));
		int sf = r.num(2);
		String pin = decodePin(src, block, sf, r.str(sf == 4 ? 18 : 12));
		int tf = r.num(2);
		return new Out().hex(encodePin(tar, pin, tf, r.str((typed ? tf : sf) == 4 ? 18 : 12))).done();
	}

	/** N7, N5: a PIN from the TPK to a public key given inline */
	static byte[] tpkToPublic(Device d, Req r, boolean n5) throws Fail {
		SymmKey tpk = d.readKey(r, 2);
		byte[] block = r.hex(2 * r.num(2));
		int fmt = r.num(2);
		String pan = r.str(n5 ? r.num(2) : (fmt == 4 ? 18 : 12));
		String pin = decodePin(tpk, block, fmt, pan);
		int keyFlag = r.num(2);
		if (r.num(4) != 9999)
			throw new Fail(Fail.DATA_INVALID, "public key must follow inline");
		byte[] pub = AsymmCommands.readPublic(r, 7);
		AsymmCommands.KeyPair k = keyFlag == 1 ? AsymmCommands.rsaPublic(pub) : AsymmCommands.publicKey(7, pub);
		byte[] plain = pin.getBytes(StandardCharsets.US_ASCII);
		byte[] c = pkEncrypt(k, plain);
		return new Out().lv(4, c).done();
	}

	/** N8 sends the account without a length: the one of 0, 12 or 18 characters that the cipher length after it fits */
	static int panLength(Req r) throws Fail {
		for (int n : new int[] { 12, 18, 0 }) {
			String p = r.peek(n + 4);
			if (p.length() == n + 4 && p.substring(n).matches("[0-9]{4}") && Integer.parseInt(p.substring(n)) == r.remaining() - n - 4)
				return n;
		}
		throw new Fail(Fail.DATA_INVALID, "account field");
	}

	static byte[] pkEncrypt(AsymmCommands.KeyPair k, byte[] plain) throws Fail {
		try {
			if (k.alg == 'R') {
				AsymmetricBlockCipher c = new PKCS1Encoding(new RSAEngine());
				c.init(true, new ParametersWithRandom(k.pub, RANDOM));
				return c.processBlock(plain, 0, plain.length);
			}
			SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
			e.init(true, new ParametersWithRandom(k.pub, RANDOM));
			byte[] c = e.processBlock(plain, 0, plain.length);
			return Arrays.copyOfRange(c, 1, c.length);
		} catch (Exception e) {
			throw new Fail(Fail.DATA_INVALID, "public key encryption failed");
		}
	}

	static byte[] pkDecrypt(AsymmCommands.KeyPair k, byte[] cipher) throws Fail {
		try {
			if (k.alg == 'R') {
				AsymmetricBlockCipher c = new PKCS1Encoding(new RSAEngine());
				c.init(false, k.priv);
				return c.processBlock(cipher, 0, cipher.length);
			}
			SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
			e.init(false, (ECPrivateKeyParameters) k.priv);
			byte[] full = concat(new byte[] { 4 }, cipher);
			return e.processBlock(full, 0, full.length);
		} catch (Exception e) {
			throw new Fail(Fail.CIPHER_INVALID, "PIN cipher does not decrypt");
		}
	}

	/** N8, N6: a PIN from an RSA/SM2 private key to the ZPK */
	static byte[] asymToZpk(Device d, Req r, boolean n6) throws Fail {
		int alg = r.num(2);
		int index = r.num(4);
		AsymmCommands.KeyPair k = index == 9999 ? AsymmCommands.privateKey(d, r.lv(4))
				: AsymmCommands.privatePair(d, alg == 7 ? 'E' : 'R', index);
		int type = r.num(2);
		if (alg == 1)
			r.num(2);
		SymmKey zpk = d.readKey(r, 1);
		int fmt = r.num(2);
		String pan = n6 ? r.str(r.num(2)) : r.str(panLength(r));
		byte[] cipher = r.bytes(r.num(4));
		String pin = new String(pkDecrypt(k, cipher), StandardCharsets.ISO_8859_1);
		checkPin(pin);
		byte[] block = encodePin(zpk, pin, fmt, pan);
		Out o = new Out().f("%02d", pin.length()).f("%02d", block.length).hex(block);
		if (type != 1) {
			String lmk = lmkPin(d, pin);
			byte[] lb = Req.unhex(lmk.length() % 2 == 0 ? lmk : lmk + "F");
			o.f("%02d", lb.length).hex(lb);
		}
		if (n6 && r.remaining() > 0 && r.ch() == 'T')
			o.hex(Arrays.copyOf(mac(zpk, pad80(block, bs(zpk)), null), 8));
		return o.done();
	}

	// ==================================================================== IBM, VISA

	static String decimalize(String hex, int n) {
		StringBuilder s = new StringBuilder();
		for (char c : hex.toCharArray())
			if (Character.isDigit(c))
				s.append(c);
		for (char c : hex.toCharArray())
			if (!Character.isDigit(c))
				s.append(Character.digit(c, 16) - 10);
		return s.substring(0, Math.min(n, s.length()));
	}

	static String ibmNatural(SymmKey pvk, String account, String table, String checkData) throws Fail {
		StringBuilder v = new StringBuilder();
		for (char c : (checkData + account.substring(8)).toCharArray())
			v.append(Character.digit(c, 16) < 0 ? '0' : c);
		byte[] e = Device.ecb(pvk.flag, pvk.clear, zeroPad(Req.unhex(v.toString()), bs(pvk)), true);
		String h = Hex.toHexString(e).toUpperCase();
		StringBuilder nat = new StringBuilder();
		for (int i = 0; i < 16; i++)
			nat.append(table.charAt(Character.digit(h.charAt(i), 16)));
		return nat.toString();
	}

	static String ibmOffset(SymmKey pvk, String pin, int len, String account, String table, String checkData) throws Fail {
		if (len < 4 || len > pin.length())
			throw new Fail(Fail.DATA_INVALID, "check length " + len);
		String nat = ibmNatural(pvk, account, table, checkData);
		StringBuilder off = new StringBuilder();
		for (int i = 0; i < len; i++)
			off.append((pin.charAt(i) - nat.charAt(i) + 10) % 10);
		return fitF(off.toString(), 12);
	}

	/** DA (TPK), EA (ZPK), DV (key type first): a PIN block checked against an IBM offset */
	static byte[] ibmCheck(Device d, Req r, int type, boolean typed) throws Fail {
		if (typed)
			r.hexNum(3);
		SymmKey k = d.readKey(r, type);
		SymmKey pvk = d.readKey(r, 2);
		r.num(2);
		byte[] block = r.hex(2 * bs(k));
		int fmt = r.num(2);
		int len = r.num(2);
		String acc = r.str(12);
		String table = r.str(16);
		String check = r.str(12);
		String offset = r.restStr();
		String pin = decodePin(k, block, fmt, acc);
		if (!ibmOffset(pvk, pin, len, acc, table, check).equals(fitF(offset.replace("F", ""), 12)))
			throw new Fail(Fail.VERIFY, "PIN does not match the offset");
		return new byte[0];
	}

	static String pvv(SymmKey pvk, String pin, String account, char pvki) throws Fail {
		String tsp = account.substring(1) + pvki + pin.substring(0, 4);
		byte[] e = Device.ecb(pvk.flag, pvk.clear, zeroPad(Req.unhex(tsp), bs(pvk)), true);
		return decimalize(Hex.toHexString(e).toUpperCase(), 4);
	}

	/** PAN, expiry, service code from "PAN;YYMMSSS" */
	static String[] cardFields(String s) throws Fail {
		int i = s.indexOf(';');
		if (i < 0 || s.length() != i + 8)
			throw new Fail(Fail.DATA_INVALID, "card fields");
		return new String[] { s.substring(0, i), s.substring(i + 1, i + 5), s.substring(i + 5) };
	}

	/** VISA CVV: DES with the left key, XOR the second block, triple DES, decimalized */
	static String cvv(SymmKey k, String pan, String exp, String svc) throws Fail {
		byte[] data = Req.unhex(fitZero(pan + exp + svc, 32));
		byte[] out;
		if (bs(k) == 8) {
			byte[] b = Device.ecb('Z', Arrays.copyOf(k.clear, 8), Arrays.copyOf(data, 8), true);
			xor(b, Arrays.copyOfRange(data, 8, 16));
			out = Device.ecb(k.flag, k.clear, b, true);
		} else {
			out = Device.ecb(k.flag, k.clear, data, true);
		}
		return decimalize(Hex.toHexString(out).toUpperCase(), 3);
	}

	static String flag(String given, String mine) {
		return given.equals(mine) ? "0" : "1";
	}

	// ==================================================================== EMV / PBOC

	/** the PBOC/EMV dispersion: E(f) for a 16-byte factor f = X|~X (two DES blocks or one block) */
	static SymmKey disperse(SymmKey k, byte[] f) throws Fail {
		byte[] c = Device.ecb(k.flag, k.clear, f, true);
		char flag = bs(k) == 8 ? 'X' : k.flag == 'M' || k.flag == 'N' ? 'L' : k.flag;
		return new SymmKey(k.type, flag, c);
	}

	/** the card key from an 8-byte factor */
	static SymmKey card(SymmKey k, byte[] x) throws Fail {
		return disperse(k, concat(x, not(x)));
	}

	/** the session key from the two-byte ATC */
	static SymmKey session(SymmKey k, byte[] atc) throws Fail {
		byte[] f = new byte[16];
		f[6] = atc[0];
		f[7] = atc[1];
		f[14] = (byte) ~atc[0];
		f[15] = (byte) ~atc[1];
		return disperse(k, f);
	}

	static byte[] arpc(SymmKey sk, byte[] arqc, byte[] arc) throws Fail {
		byte[] b = new byte[bs(sk)];
		b[0] = arc[0];
		b[1] = arc[1];
		for (int i = 0; i < 8; i++)
			b[i] ^= arqc[i];
		return Device.ecb(sk.flag, sk.clear, b, true);
	}

	/** ISO 9797-1 algorithm 3 (DES keys) or CBC-MAC (16-byte blocks) over whole blocks */
	static byte[] mac(SymmKey k, byte[] data, byte[] icv) throws Fail {
		org.bouncycastle.crypto.Mac m;
		CipherParameters key = new KeyParameter(k.clear);
		if (bs(k) == 8 && k.clear.length == 16) {
			m = new ISO9797Alg3Mac(new DESEngine());
		} else {
			BlockCipher c = Device.engine(k.flag, k.clear.length);
			m = new CBCBlockCipherMac(c, c.getBlockSize() * 8);
		}
		if (icv != null)
			key = new ParametersWithIV(key, fitBytes(icv, bs(k)));
		m.init(key);
		m.update(data, 0, data.length);
		byte[] out = new byte[m.getMacSize()];
		m.doFinal(out, 0);
		return out;
	}

	// ==================================================================== G series

	/** GP CPG 2.1.1 card static key n (1 ENC, 2 MAC, 3 DEK) from the KMC and the 6-byte KEYDATA */
	static SymmKey cpg(SymmKey kmc, byte[] keyData, int n) throws Fail {
		byte[] a = concat(keyData, new byte[] { (byte) 0xF0, (byte) n });
		byte[] b = concat(keyData, new byte[] { 0x0F, (byte) n });
		return disperse(kmc, concat(a, b));
	}

	/** an SCP02 session key: constant, two-byte counter, zeros, encrypted (CBC, zero IV) */
	static SymmKey scp02(SymmKey k, byte[] counter, int constant) throws Fail {
		byte[] f = new byte[16];
		f[0] = (byte) (constant >> 8);
		f[1] = (byte) constant;
		f[2] = counter[0];
		f[3] = counter[1];
		byte[] c = Device.cbc(k.flag, k.clear, new byte[bs(k)], f, true);
		return new SymmKey(k.type, k.flag, c);
	}

	/** the protection key of a G command: key, KEYDATA, card counter, the DEK or ENC session key */
	static SymmKey gKey(Device d, Req r, int constant) throws Fail {
		SymmKey k = d.readKey(r, 0);
		byte[] keyData = r.hex(12);
		byte[] counter = r.hex(4);
		return scp02(cpg(k, keyData, constant == 0x0182 ? 1 : constant == 0x0101 ? 2 : 3), counter, constant);
	}

	/** model 0 ECB, 1 CBC with a zero IV; the data must be whole blocks */
	static byte[] encrypt(SymmKey k, int model, byte[] data) throws Fail {
		byte[] p = data.length % bs(k) == 0 ? data : pad80(data, bs(k));
		return model == 1 ? Device.cbc(k.flag, k.clear, new byte[bs(k)], p, true) : Device.ecb(k.flag, k.clear, p, true);
	}

	/** an SM2 private key under LMK to the protection key: clear when it is the stand-in's, else block by block */
	static byte[] exportPrivate(Device d, SymmKey dek, int model, byte[] underLmk) throws Fail {
		try {
			return encrypt(dek, model, AsymmCommands.privateClear(AsymmCommands.ecPrivate(d, 7, underLmk)));
		} catch (Fail f) {
			if (underLmk.length == 0 || underLmk.length % 8 != 0)
				throw f;
			ByteArrayOutputStream clear = new ByteArrayOutputStream();
			for (int i = 0; i < underLmk.length; i += 8)
				clear.write(d.unwrap("Z" + Hex.toHexString(Arrays.copyOfRange(underLmk, i, i + 8)), 0).clear, 0, 8);
			return encrypt(dek, model, clear.toByteArray());
		}
	}

	static byte[] gEncrypt(Device d, Req r, int constant) throws Fail {
		int model = r.num(2);
		SymmKey k = gKey(d, r, constant);
		byte[] data = r.hex(2 * r.hexNum(4));
		byte[] c = encrypt(k, model, pad(data, r.num(2), bs(k)));
		return new Out().f("%04X", c.length).hex(c).done();
	}

	static byte[] gMac(Device d, Req r) throws Fail {
		r.num(2);
		SymmKey k = gKey(d, r, 0x0101);
		byte[] data = r.hex(2 * r.hexNum(4));
		byte[] p = pad(data, r.num(2), bs(k));
		int icvFlag = r.num(1);
		byte[] icv = r.hex(16);
		if (icvFlag == 1)
			icv = Device.ecb('Z', Arrays.copyOf(k.clear, 8), icv, true);
		return Arrays.copyOf(mac(k, p, icv), 8);
	}

	static int derLength(byte[] head) throws Fail {
		if (head[0] != 0x30)
			throw new Fail(Fail.DATA_INVALID, "public key is not DER");
		int b = head[1] & 0xFF;
		if (b < 0x80)
			return 2 + b;
		int n = b & 0x7F;
		int len = 0;
		for (int i = 0; i < n; i++)
			len = (len << 8) | (head[2 + i] & 0xFF);
		return 2 + n + len;
	}

	// ==================================================================== OTP

	/** a key with its dispersion: a two-hex-digit count, then 32 hex digits a level */
	static SymmKey derive(SymmKey k, Req r) throws Fail {
		int n = r.hexNum(2);
		for (int i = 0; i < n; i++)
			k = disperse(k, r.hex(32));
		return k;
	}

	/** the OTP (GM/T 0021 truncation, HOTP for HMAC-SHA1) and the hash in hex */
	static String[] otp(int type, byte[] seed, byte[] id, int len) throws Fail {
		byte[] h;
		long v;
		if (type == 1) {
			HMac m = new HMac(new SHA1Digest());
			m.init(new KeyParameter(seed));
			m.update(id, 0, id.length);
			h = new byte[20];
			m.doFinal(h, 0);
			int o = h[19] & 0xF;
			v = ((h[o] & 0x7F) << 24) | ((h[o + 1] & 0xFF) << 16) | ((h[o + 2] & 0xFF) << 8) | (h[o + 3] & 0xFF);
		} else {
			if (type == 2) {
				SM4Engine e = new SM4Engine();
				e.init(true, new KeyParameter(fitBytes(seed, 16)));
				byte[] p = zeroPad(id.length == 0 ? new byte[16] : id, 16);
				h = new byte[16];
				for (int i = 0; i < p.length; i += 16) {
					xor(h, Arrays.copyOfRange(p, i, i + 16));
					e.processBlock(h, 0, h, 0);
				}
			} else if (type == 20 || type == 0) {
				Digest g = new SM3Digest();
				g.update(seed, 0, seed.length);
				g.update(id, 0, id.length);
				h = new byte[32];
				g.doFinal(h, 0);
			} else {
				throw new Fail(Fail.DATA_INVALID, "OTP type " + type);
			}
			v = 0;
			for (int i = 0; i + 4 <= h.length; i += 4)
				v += ((h[i] & 0xFFL) << 24) | ((h[i + 1] & 0xFF) << 16) | ((h[i + 2] & 0xFF) << 8) | (h[i + 3] & 0xFF);
			v &= 0xFFFFFFFFL;
		}
		if (len < 4 || len > 10)
			throw new Fail(Fail.DATA_INVALID, "OTP length " + len);
		String s = Long.toString(v % BigInteger.TEN.pow(len).longValue());
		while (s.length() < len)
			s = "0" + s;
		return new String[] { s, Hex.toHexString(h).toUpperCase() };
	}

	static String offsetField(int v) {
		return v == 0 ? "0" : String.format("%d%03d", v > 0 ? 1 : 2, Math.abs(v));
	}

	/** the request of F7 and F8 up to the OTP length */
	static final class Otp {
		byte[] seed;
		int type;
		int combination;
		long time = -1;
		long event = -1;
		byte[] challenge;
		int timeWindow;
		int eventWindow;

		static Otp read(Device d, Req r, boolean verify) throws Fail {
			Otp o = new Otp();
			r.hexNum(3);
			SymmKey k = derive(d.readKey(r, 0), r);
			int transform = r.hexNum(1);
			byte[] factor = null;
			if (transform != 9) {
				factor = r.bytes(r.num(4));
				if (transform == 6)
					r.str(32);
			}
			o.type = r.hexNum(1);
			o.combination = r.hexNum(1);
			int c = o.combination;
			if (c == 1 || c == 3 || c == 4 || c == 6) {
				if (verify)
					o.timeWindow = r.num(3);
				int tt = r.num(1);
				o.time = Long.parseLong(r.str(16), 16);
				if (tt == 1)
					o.time /= Math.max(1, r.num(2));
				if (verify) {
					int dir = r.num(1);
					int off = r.num(3);
					o.time += dir == 1 ? -off : off;
				}
			}
			if (c == 2 || c == 3 || c == 5 || c == 6) {
				if (verify)
					o.eventWindow = r.num(3);
				o.event = Long.parseLong(r.str(8), 16);
			}
			if (c >= 4)
				o.challenge = r.str(r.num(4)).getBytes(StandardCharsets.ISO_8859_1);
			if (r.hexNum(2) == 1)
				r.str(64);
			byte[] cipher = r.hex(2 * r.num(3));
			o.seed = unpad(Device.ecb(k.flag, k.clear, cipher, false), r.hexNum(2));
			if (factor != null) {
				Digest g = transform == 1 || transform == 4 ? new SHA1Digest() : transform == 2 || transform == 5 ? new SHA256Digest() : new SM3Digest();
				g.update(factor, 0, factor.length);
				g.update(o.seed, 0, o.seed.length);
				o.seed = new byte[g.getDigestSize()];
				g.doFinal(o.seed, 0);
			}
			return o;
		}

		/** the OTP at a time step and event count away from the request's */
		String[] value(int len, int timeDelta, int eventDelta) throws Fail {
			ByteArrayOutputStream id = new ByteArrayOutputStream();
			if (time >= 0)
				writeLong(id, time + timeDelta, 8);
			if (event >= 0)
				writeLong(id, event + eventDelta, 4);
			if (challenge != null)
				id.write(challenge, 0, challenge.length);
			return otp(type == 2 ? 2 : type == 1 ? 1 : 20, seed, id.toByteArray(), len);
		}
	}

	static void writeLong(ByteArrayOutputStream out, long v, int n) {
		for (int i = n - 1; i >= 0; i--)
			out.write((int) (v >> (8 * i)));
	}

	// ==================================================================== bytes

	/** padding flags: 0 zeros up to a block (none when whole), any other 80 00.. */
	static byte[] pad(byte[] data, int flag, int bs) {
		return flag == 0 ? zeroPad(data, bs) : pad80(data, bs);
	}

	static byte[] unpad(byte[] data, int flag) throws Fail {
		if (flag == 0)
			return data;
		int i = data.length - 1;
		while (i >= 0 && data[i] == 0)
			i--;
		if (i < 0 || (data[i] & 0xFF) != 0x80)
			throw new Fail(Fail.PADDING, "padding");
		return Arrays.copyOf(data, i);
	}

	static byte[] pad80(byte[] data, int bs) {
		byte[] p = Arrays.copyOf(data, (data.length / bs + 1) * bs);
		p[data.length] = (byte) 0x80;
		return p;
	}

	static byte[] zeroPad(byte[] data, int bs) {
		return data.length % bs == 0 && data.length > 0 ? data : Arrays.copyOf(data, (data.length / bs + 1) * bs);
	}

	static byte[] fitBytes(byte[] b, int n) {
		return Arrays.copyOf(b, n);
	}

	static String fit(String hex, int n) {
		return fitZero(hex.toUpperCase(), n).substring(0, n);
	}

	static String fitZero(String s, int n) {
		StringBuilder b = new StringBuilder(s);
		while (b.length() < n)
			b.append('0');
		return b.toString();
	}

	static String fitF(String s, int n) {
		StringBuilder b = new StringBuilder(s);
		while (b.length() < n)
			b.append('F');
		return b.toString();
	}

	static String zeros(int n) {
		return fitZero("", n);
	}

	static byte[] unsigned(BigInteger v) {
		byte[] b = v.toByteArray();
		return b.length > 1 && b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
	}

	static void xor(byte[] a, byte[] b) {
		for (int i = 0; i < a.length && i < b.length; i++)
			a[i] ^= b[i];
	}

	static byte[] not(byte[] a) {
		byte[] b = new byte[a.length];
		for (int i = 0; i < a.length; i++)
			b[i] = (byte) ~a[i];
		return b;
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** a PIN block under a ZPK (key type 1) or TPK (2), as "key, block, format, account", to the PIN under LMK */
	private static byte[] pinToLmk(Device d, Req r, int keyType) throws Fail {
		SymmKey k = d.readKey(r, keyType);
		byte[] block = r.hex(2 * bs(k));
		int fmt = r.num(2);
		return new Out().s(lmkPin(d, decodePin(k, block, fmt, r.restStr()))).done();
	}
}
