/*
 * Stand-in for the SJJ1310 cipher machine, for tests and demos on a machine without the device.
 * It is not the device and not its firmware.
 */
package standin.hsm;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.util.encoders.Hex;

import standin.hsm.Device.SymmKey;

/**
 * Symmetric key commands: generate (A0, KR, IA, FI, HC, HA), compose (A4, AM), derive (KD, KJ,
 * KE), export and import under another key (A8, A6, SH, SI, KH, KI, 0502, FA, GC, FK, FM, MI),
 * store, read and delete (KA, KG, KF).
 * <p>
 * A key field is "K" and a four-digit index, or a key under LMK (flag and hex); a field of hex
 * alone takes the flag that the command names. A key under a ZMK or a protection key is its flag
 * and the hex of the key, zero-padded to whole blocks, encrypted (ECB) under that key. A derived
 * key is, level by level, the first bytes of the parent key encrypting factor || ~factor.
 * Key-under-key data (SH/SI, KH/KI) is the key head and the key, zero-padded to whole blocks,
 * encrypted ECB (mode 0) or CBC (mode 1); the KH MAC is a CBC-MAC over command head, random and
 * ciphertext.
 */
public class SymmKeyCommands {

	private static final Charset GBK = Charset.forName("GBK");

	/** update times of the keys stored by this group, by index */
	private static final String TIMES = "SymmKeyCommands.times";

	/** where a command asks to store its key: "K", index, label */
	private static class Slot {
		int index;
		String label;
	}

	public static void register(HsmStandIn s) {
		Device d = s.getDevice();
		d.state.put(TIMES, new ConcurrentHashMap<Integer, String>());
		String started = now();

		s.on("A0", r -> {
			int mode = r.num(1);
			int type = r.hexNum(3);
			SymmKey k = fresh(type, r.ch());
			Out o = new Out().s(d.wrap(k.flag, k.clear));
			if (mode == 1) {
				SymmKey zmk = d.readKey(r, 0);
				o.s(under(zmk, k, r.ch()));
			}
			keep(d, slot(r, true), k);
			return o.s(Device.checkValue(k)).done();
		});
		s.on("KR", r -> {
			SymmKey k = fresh(r.hexNum(3), r.ch());
			keep(d, slot(r, true), k);
			return new Out().s(d.wrap(k.flag, k.clear)).s(Device.checkValue(k)).done();
		});
		// IA ZPK, HC TMK, HA TAK, FI ZEK/ZAK: a new key under the given key and under LMK
		Handler make = r -> {
			String[] f = split(r);
			SymmKey kek = lmkKey(d, new Req(bytes(f[0]), 0), 0, f[1].charAt(0));
			SymmKey k = fresh(0, f[1].charAt(1));
			return new Out().s(under(kek, k, k.flag)).s(d.wrap(k.flag, k.clear)).s(cv(k, f[1])).done();
		};
		s.on("IA", make);
		s.on("HC", make);
		s.on("HA", make);
		s.on("FI", r -> {
			r.num(1);
			return make.handle(r);
		});
		// FA ZPK, FK ZEK/ZAK, MI TAK: from under the ZMK to under LMK
		Handler toLmk = r -> {
			String[] f = split(r);
			Req h = new Req(bytes(f[0]), 0);
			SymmKey zmk = lmkKey(d, h, 0, f[1].charAt(0));
			char flag = f[1].charAt(1);
			String key = h.restStr();
			SymmKey k = key.startsWith("K") ? d.symm(Req.parse(key.substring(1), 10))
					: fromUnder(zmk, isHex(key.charAt(0)) ? flag : key.charAt(0), key.substring(isHex(key.charAt(0)) ? 0 : 1), 0);
			k = reflag(k, flag);
			return new Out().s(d.wrap(k.flag, k.clear)).s(cv(k, f[1])).done();
		};
		s.on("FA", toLmk);
		s.on("MI", toLmk);
		s.on("FK", r -> {
			r.num(1);
			return toLmk.handle(r);
		});
		// GC ZPK, FM ZEK/ZAK: from under LMK to under the ZMK
		Handler toZmk = r -> {
			String[] f = split(r);
			Req h = new Req(bytes(f[0]), 0);
			SymmKey zmk = lmkKey(d, h, 0, f[1].charAt(0));
			SymmKey k = reflag(lmkKey(d, h, 0, f[1].charAt(1)), f[1].charAt(1));
			return new Out().s(under(zmk, k, k.flag)).s(cv(k, f[1])).done();
		};
		s.on("GC", toZmk);
		s.on("FM", r -> {
			r.num(1);
			return toZmk.handle(r);
		});

		s.on("A4", r -> {
			int n = r.num(1);
			int type = r.hexNum(3);
			char flag = r.ch();
			SymmKey k = compose(d, r, n, type, flag);
			return new Out().s(d.wrap(k.flag, k.clear)).s(Device.checkValue(k)).done();
		});
		s.on("AM", r -> {
			int type = r.hexNum(3);
			char flag = r.ch();
			r.str(2);
			SymmKey k = compose(d, r, r.num(2), type, flag);
			return new Out().s(d.wrap(k.flag, k.clear)).s(Device.checkValue(k)).done();
		});

		// KD and KJ share one layout
		Handler derive = r -> {
			SymmKey src = d.readKey(r, r.hexNum(3));
			int type = r.hexNum(3);
			char flag = r.ch();
			int mode = r.hexNum(1);
			byte[] iv = mode == 5 ? r.hex(32) : null;
			int times = r.hexNum(2);
			String factor = r.restStr();
			int k0 = factor.indexOf('K');
			Req rest = new Req(bytes(k0 < 0 ? "" : factor.substring(k0)), 0);
			byte[] f = Req.unhex(k0 < 0 ? factor : factor.substring(0, k0));
			SymmKey k;
			switch (mode) {
			case 1: case 3:
				k = xor(src.clear, f, times, Device.keyLength(flag), type, flag);
				break;
			case 2:
				k = fresh(type, flag);
				break;
			default:
				k = diversify(src, f, times, flag, iv);
			}
			k = new SymmKey(type, flag, k.clear);
			keep(d, slot(rest, true), k);
			return new Out().s(d.wrap(k.flag, k.clear)).s(Device.checkValue(k)).done();
		};
		s.on("KD", derive);
		s.on("KJ", derive);
		s.on("KE", r -> {
			SymmKey src = d.readKey(r, r.hexNum(3));
			int type = r.hexNum(3);
			char flag = r.ch();
			r.num(1);
			int times = r.num(2);
			byte[] f = r.hex(r.remaining() - 1);
			int n = r.num(1);
			SymmKey sub = diversify(src, f, times, flag, null);
			Out o = new Out().s(Device.checkValue(sub));
			byte[] last = sub.clear.clone();
			for (int i = 0; i < n; i++) {
				byte[] c = last;
				if (i < n - 1) {
					c = Device.newKey(flag);
					for (int j = 0; j < c.length; j++)
						last[j] ^= c[j];
				}
				o.s(d.wrap(flag, c)).s(Device.checkValue(new SymmKey(type, flag, c)).substring(0, 8));
			}
			return o.done();
		});

		s.on("A8", r -> {
			r.hexNum(3);
			SymmKey zmk = d.readKey(r, 0);
			SymmKey k = d.readKey(r, 0);
			return new Out().s(under(zmk, k, r.ch())).s(Device.checkValue(k)).done();
		});
		s.on("A6", r -> {
			int type = r.hexNum(3);
			SymmKey zmk = d.readKey(r, 0);
			char flag = isHex(r.peek(1).charAt(0)) ? 0 : r.ch();
			StringBuilder hex = new StringBuilder();
			while (r.remaining() > 0 && isHex(r.peek(1).charAt(0)))
				hex.append(r.ch());
			char keyFlag = r.ch();
			SymmKey k = fromUnder(zmk, flag == 0 ? keyFlag : flag, hex.toString(), type);
			keep(d, slot(r, true), k);
			return new Out().s(d.wrap(k.flag, k.clear)).s(Device.checkValue(k)).done();
		});
		s.on("0502", r -> {
			r.hexNum(3);
			SymmKey k = d.readKey(r, 0);
			SymmKey zmk = d.readKey(r, 0);
			return new Out().s(under(zmk, k, k.flag)).done();
		});
		s.on("SH", r -> {
			int mode = r.hexNum(2);
			r.hexNum(3);
			SymmKey pro = protection(d, r, 32);
			r.hexNum(3);
			SymmKey k = d.readKey(r, 0);
			int times = r.num(2);
			k = diversify(k, r.hex(32 * times), times, k.flag, null);
			byte[] head = r.hex(2 * r.hexNum(2));
			byte[] iv = null;
			if (r.remaining() > 0 && r.ch() == 'P') {
				r.hexNum(2);
				iv = r.remaining() > 0 ? r.hex(r.remaining()) : null;
			}
			byte[] data = cipher(pro, mode, iv, concat(head, k.clear), true);
			return new Out().f("%04X", data.length).hex(data).s(Device.checkValue(k)).done();
		});
		s.on("SI", r -> {
			int mode = r.num(2);
			r.hexNum(3);
			SymmKey pro = protection(d, r, 32);
			int type = r.hexNum(3);
			char flag = r.ch();
			byte[] data = r.hex(2 * r.hexNum(4));
			Slot slot = slot(r, false);
			int headLength = r.hexNum(2);
			r.hex(2 * headLength);
			SymmKey k = new SymmKey(type, flag, Arrays.copyOfRange(cipher(pro, mode, null, data, false), headLength,
					headLength + Device.keyLength(flag)));
			keep(d, slot, k);
			return new Out().s(d.wrap(k.flag, k.clear)).s(Device.checkValue(k)).done();
		});
		s.on("KH", r -> {
			int mode = r.hexNum(2);
			r.str(4);
			r.hexNum(3);
			SymmKey pro = d.readKey(r, 0);
			int times = r.num(2);
			pro = diversify(pro, r.hex(16 * times), times, pro.flag, null);
			r.hexNum(3);
			SymmKey k = d.readKey(r, 0);
			times = r.num(2);
			k = diversify(k, r.hex(16 * times), times, k.flag, null);
			SymmKey macKey = pro;
			if (r.hexNum(3) != 0x999 && !isHex(r.peek(1).charAt(0))) {
				macKey = d.readKey(r, 0);
				times = r.hexNum(2);
				macKey = diversify(macKey, r.hex(16 * times), times, macKey.flag, null);
			}
			byte[] head = r.hex(2 * r.hexNum(2));
			byte[] macData = concat(r.hex(2 * r.hexNum(2)), r.hex(2 * r.hexNum(2)));
			byte[] data = cipher(pro, mode, r.hex(r.remaining()), concat(head, k.clear), true);
			return new Out().f("%04X", data.length).hex(data).s(mac(macKey, concat(macData, data)))
					.s(Device.checkValue(k)).done();
		});
		s.on("KI", r -> {
			boolean withMac = r.hexNum(1) == 1;
			int mode = r.hexNum(2);
			if (withMac)
				r.str(4);
			r.hexNum(3);
			SymmKey pro = d.readKey(r, 0);
			int times = r.hexNum(2);
			pro = diversify(pro, r.hex(16 * times), times, pro.flag, null);
			int type = r.hexNum(3);
			char flag = r.ch();
			Slot slot = slot(r, false);
			SymmKey macKey = pro;
			if (withMac && r.hexNum(3) != 0x999)
				macKey = d.readKey(r, 0);
			byte[] head = r.hex(r.hexNum(2));
			byte[] macData = new byte[0];
			byte[] iv = null;
			if (withMac) {
				macData = concat(r.hex(r.hexNum(2)), r.hex(r.hexNum(2)));
				// the IV is 16 or 32 characters: the one after which length, data and a 16-character MAC fit
				String rest = r.peek(r.remaining());
				int v = rest.length() > 20 && 16 + 4 + 2 * Req.parse(rest.substring(16, 20), 16) + 16 == rest.length() ? 16 : 32;
				iv = r.hex(v);
			}
			byte[] data = r.hex(2 * r.hexNum(4));
			if (withMac && !mac(macKey, concat(macData, data)).equals(r.restStr()))
				throw new Fail(Fail.VERIFY, "MAC of the key data does not verify");
			SymmKey k = new SymmKey(type, flag, Arrays.copyOfRange(cipher(pro, mode, iv, data, false), head.length,
					head.length + Device.keyLength(flag)));
			keep(d, slot, k);
			return new Out().s(d.wrap(k.flag, k.clear)).s(Device.checkValue(k)).done();
		});

		s.on("KA", r -> {
			int type = r.hexNum(3);
			SymmKey k = lmkKey(d, r, type, 'Z');
			k = new SymmKey(type, k.flag, k.clear);
			String cv = Device.checkValue(k);
			if (!cv.equals(r.str(16)))
				throw new Fail(Fail.VERIFY, "check value does not match the key");
			keep(d, slot(r, true), k);
			return new Out().s(cv).done();
		});
		s.on("KG", r -> {
			int index = r.num(4);
			SymmKey k = d.symm(index);
			byte[] label = k.label.getBytes(GBK);
			String time = times(d).getOrDefault(index, started);
			return new Out().f("%03X%c", k.type, k.flag).s(Device.checkValue(k)).lv(2, label)
					.f("%02d", time.length()).s(time).done();
		});
		s.on("KF", r -> {
			int type = r.num(2);
			r.ch();
			int index = r.num(4);
			if (type == 1 || type == 2) {
				if (!AsymmCommands.delete(d, type == 1 ? 'R' : 'E', index))
					throw new Fail(Fail.KEY_NOT_FOUND, "no key at index " + index);
			} else {
				d.delete(index);
				times(d).remove(index);
			}
			return new byte[0];
		});
	}

	@SuppressWarnings("unchecked")
	private static Map<Integer, String> times(Device d) {
		return (Map<Integer, String>) d.state.get(TIMES);
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private static byte[] bytes(String s) {
		return s.getBytes(Charset.forName("ISO-8859-1"));
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private static SymmKey fresh(int type, char flag) throws Fail {
		return new SymmKey(type, flag, Device.newKey(flag));
	}

	/** the same key under another flag of its length */
	private static SymmKey reflag(SymmKey k, char flag) throws Fail {
		if (Device.keyLength(flag) != k.clear.length)
			throw new Fail(Fail.KEY_LENGTH, "key length " + k.clear.length + " for flag " + flag);
		return new SymmKey(k.type, flag, k.clear);
	}

	/**
	 * A key field: "K" and an index, a key under LMK (flag and hex), or hex alone for a key of
	 * the given flag.
	 */
	private static SymmKey lmkKey(Device d, Req r, int type, char flag) throws Fail {
		if (isHex(r.peek(1).charAt(0)))
			return d.unwrap(flag + r.str(2 * Device.keyLength(flag)), type);
		return d.readKey(r, type);
	}

	/** "…;" then the two algorithm flags and the mode: {fields before ';', flags and mode} */
	private static String[] split(Req r) throws Fail {
		String all = r.restStr();
		int i = all.lastIndexOf(';');
		if (i < 0 || all.length() - i != 4)
			throw new Fail(Fail.DATA_INVALID, "no ';' before the algorithm flags");
		return new String[] { all.substring(0, i), all.substring(i + 1) };
	}

	/** the check value of mode 0 (16 characters) or mode 1 (6) */
	private static String cv(SymmKey k, String flagsAndMode) throws Fail {
		return Device.checkValue(k).substring(0, flagsAndMode.charAt(2) == '1' ? 6 : 16);
	}

	private static byte[] pad(byte[] data, int blockSize) {
		return Arrays.copyOf(data, (data.length + blockSize - 1) / blockSize * blockSize);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** a key under another key: the flag, then the hex of the padded key encrypted (ECB) */
	private static String under(SymmKey kek, SymmKey k, char flag) throws Fail {
		return flag + Hex.toHexString(Device.ecb(kek.flag, kek.clear, pad(k.clear, Device.blockSize(kek.flag)), true))
				.toUpperCase();
	}

	/** a key of the given flag back from under another key */
	private static SymmKey fromUnder(SymmKey kek, char flag, String hex, int type) throws Fail {
		byte[] clear = Device.ecb(kek.flag, kek.clear, Req.unhex(hex), false);
		int n = Device.keyLength(flag);
		if (clear.length < n)
			throw new Fail(Fail.KEY_LENGTH, "key under key too short for flag " + flag);
		return new SymmKey(type, flag, Arrays.copyOf(clear, n));
	}

	/** XOR of n key components under LMK */
	private static SymmKey compose(Device d, Req r, int n, int type, char flag) throws Fail {
		byte[] key = new byte[Device.keyLength(flag)];
		for (int i = 0; i < n; i++) {
			byte[] c = lmkKey(d, r, type, flag).clear;
			if (c.length != key.length)
				throw new Fail(Fail.KEY_LENGTH, "component length " + c.length + " for flag " + flag);
			for (int j = 0; j < key.length; j++)
				key[j] ^= c[j];
		}
		return new SymmKey(type, flag, key);
	}

	/** the key XOR the components (each as long as the key) */
	private static SymmKey xor(byte[] src, byte[] components, int times, int n, int type, char flag) throws Fail {
		if (times < 1 || components.length != times * n)
			throw new Fail(Fail.DATA_INVALID, "components do not fit the key length " + n);
		byte[] key = Arrays.copyOf(src, n);
		for (int i = 0; i < components.length; i++)
			key[i % n] ^= components[i];
		return new SymmKey(type, flag, key);
	}

	/**
	 * Derives level by level: each level's key is the first bytes of the parent key encrypting
	 * factor || ~factor (repeated, its copies told apart by XOR with their number, when the new key
	 * needs more), ECB, or CBC with the IV.
	 */
	static SymmKey diversify(SymmKey k, byte[] factors, int times, char flag, byte[] iv) throws Fail {
		if (times == 0 && factors.length == 0)
			return k;
		if (times < 1 || factors.length == 0 || factors.length % times != 0)
			throw new Fail(Fail.DATA_INVALID, "factor length " + factors.length + " for " + times + " levels");
		int n = factors.length / times;
		int len = Device.keyLength(flag);
		SymmKey cur = k;
		for (int i = 0; i < times; i++) {
			int bs = Device.blockSize(cur.flag);
			byte[] in = new byte[(Math.max(2 * n, len) + bs - 1) / bs * bs];
			for (int j = 0; j < in.length; j++) {
				int m = j % (2 * n);
				byte b = m < n ? factors[i * n + m] : (byte) ~factors[i * n + m - n];
				in[j] = (byte) (b ^ (j / (2 * n)));
			}
			byte[] out = iv == null ? Device.ecb(cur.flag, cur.clear, in, true) : Device.cbc(cur.flag, cur.clear, iv, in, true);
			cur = new SymmKey(k.type, flag, Arrays.copyOf(out, len));
		}
		return cur;
	}

	/**
	 * The protection key of SH and SI: its key field, its factors (count and factorLength hex
	 * characters each), then the session key type and factor (type 1: 16, types 2 and 5: 32
	 * characters) that derive the session key from it.
	 */
	private static SymmKey protection(Device d, Req r, int factorLength) throws Fail {
		SymmKey pro = d.readKey(r, 0);
		int times = r.num(2);
		pro = diversify(pro, r.hex(factorLength * times), times, pro.flag, null);
		int session = r.num(2);
		int n = session == 1 ? 16 : session == 2 || session == 5 ? 32 : 0;
		return n == 0 ? pro : diversify(pro, r.hex(n), 1, pro.flag, null);
	}

	/** mode 0 ECB, mode 1 CBC (zero IV when none is given); data zero-padded to whole blocks */
	private static byte[] cipher(SymmKey k, int mode, byte[] iv, byte[] data, boolean encrypt) throws Fail {
		int bs = Device.blockSize(k.flag);
		data = pad(data, bs);
		if (mode == 0)
			return Device.ecb(k.flag, k.clear, data, encrypt);
		if (mode == 1)
			return Device.cbc(k.flag, k.clear, iv == null ? new byte[bs] : iv, data, encrypt);
		throw new Fail(Fail.TYPE_INPUT, "encryption mode " + mode + " unknown");
	}

	/** CBC-MAC, zero IV, zero padding: the first 8 bytes of the last block, in hex */
	private static String mac(SymmKey k, byte[] data) throws Fail {
		int bs = Device.blockSize(k.flag);
		byte[] c = Device.cbc(k.flag, k.clear, new byte[bs], pad(data.length == 0 ? new byte[bs] : data, bs), true);
		return Hex.toHexString(Arrays.copyOfRange(c, c.length - bs, c.length - bs + 8)).toUpperCase();
	}

	/** reads "K", index, label length and label if present; the label is the rest when last */
	private static Slot slot(Req r, boolean last) throws Fail {
		if (r.remaining() == 0 || r.peek(1).charAt(0) != 'K')
			return null;
		r.ch();
		Slot s = new Slot();
		s.index = r.num(4);
		int n = r.num(2);
		s.label = new String(last ? r.rest() : r.bytes(n), GBK);
		return s;
	}

	/** stores the key when the command asked for it */
	private static void keep(Device d, Slot s, SymmKey k) throws Fail {
		if (s == null)
			return;
		SymmKey stored = new SymmKey(k.type, k.flag, k.clear);
		stored.label = s.label;
		d.store(s.index, stored);
		times(d).put(s.index, now());
	}
}
