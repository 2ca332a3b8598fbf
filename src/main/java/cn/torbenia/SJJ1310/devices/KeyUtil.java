/*
 * Helpers that turn key arguments into fixed text fields: a key cipher string is checked and
 * passed through, an integer index becomes a prefixed four-digit index, and a key type name or
 * code becomes a three-character code. The KeyType enum is the lookup table behind getKeyType, and
 * the padding helpers build the fixed-width fields. All members are static and keep no state.
 */
package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Validator;

public class KeyUtil {

	/**
	 * Pairs a one-character flag with a key length; getKeyLength scans in declaration order and
	 * returns -1 when no constant has the flag.
	 */
	public static enum keyAlg{
		Z('Z', 8), X('X', 16), U('U', 16), Y('Y', 24), T('T', 24),
		P('P', 16), R('R', 16), L('L', 16), M('M', 24), N('N', 32);
		private char algFlag;
		private int keyLength;
		
		private keyAlg(char algFlag, int keyLength){
			this.algFlag = algFlag;
			this.keyLength = keyLength;
		}
		public static int getKeyLength(char algFlag){
			for(keyAlg alg:keyAlg.values()){
				if(alg.algFlag == algFlag)
					return alg.keyLength;
			}
			return -1;
		}
	}
	
	/**
	 * Several constants share a code, such as ZMK, KEK and ZMK_KEK at 0x000, and names like "002"
	 * are aliases spelled as the code itself.
	 */
	public static enum KeyType
	{
		ZMK("ZMK",0x000),
		KEK("KEK",0x000),
		ZPK("ZPK",0x001),
		PVK("PVK",0x002),
		TPK("TPK",0x002),
		TMK("TMK",0x002),
		TAK("TAK",0x003),
		BDK("BDK",0x009),
		MK_AC("MK_AC",0x109),
		MDK("MDK",0x109),
		MK_SMI("MK-SMI",0x209),
		MK_SMC("MK-SMC",0x309),
		CVK("CVK",0x402),
		MK_DAK("MK-DAK",0x409),
		MK_DN("MK-DN",0x509),
		ZEK("ZEK",0x00A),
		HMAC("HMAC",0x10C),
		DEK("DEK",0x00A),
		KMC("KMC",0x011),
		ZAK("ZAK",0x008),
		TEK("TEK",0x00B),
		EDK("EDK",0x007),
		ZMK_KEK("000",0x000),
		ZPK1("001",0x001),
		PVK_TPK_TMK("002",0x002),
		TAK1("003",0x003),
		BDK1("009",0x009),
		MK_AC1_MDK1("109",0x109),
		MK_SMI1("209",0x209),
		MK_SMC1("309",0x309),
		CVK1("402",0x402),
		MK_DAK1("409",0x409),
		MK_DN1("509",0x509),
		ZEK_DEK("00A",0x00A),
		HMAC1("10C",0x10C),
		KMC1("011",0x011),
		ZAK1("008",0x008),
		TEK1("00B",0x00B),
		EDK1("007",0x007);
		private String name;
		private int value;
		
		KeyType(String name, int value)
		{
			this.name = name;
			this.value = value;
		}
	
		public String getName() {
			return this.name;
		}
	
		public int getValue() {
			return this.value;
		}
	
		public static boolean hasValue(int value) {
			for (KeyType t : values()) {
				if (t.value == value) {
					return true;
				}
			}
			return false;
		}
	
		/**
		 * Matches each constant's name field, not its Java identifier, ignoring case: "mk-smi"
		 * finds MK_SMI, but "MK_SMI" matches nothing.
		 */
		public static boolean hasValue(String name) {
			if (null == name) {
				return false;
			}
			for (KeyType t : values()) {
				if (t.name.toUpperCase().equals(name.toUpperCase())) {
					return true;
				}
			}
			return false;
		}
	
		/**
		 * The first constant in declaration order wins, so a shared code resolves to the earliest
		 * name: 0x002 gives "PVK", never "TPK" or "TMK"; getObject(int) works the same way.
		 */
		public static String getName(int value) throws TAException {
			for (KeyType t : values()) {
				if (t.value == value) {
					return t.name;
				}
			}
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Invalid KeyType <%03X>.", new Object[] { Integer.valueOf(value) });
		}
	
		public static int getValue(String name) throws TAException {
			if (null == name) {
				throw new TAException(ErrorCodes.FRMERR_MEM_NULL,
						"KeyType name is null.");
			}
			for (KeyType t : values()) {
				if (t.name.toUpperCase().equals(name.toUpperCase())) {
					return t.value;
				}
			}
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Invalid KeyType <%s>.", new Object[] { name });
		}
	
		public static KeyType getObject(int value) throws TAException {
			for (KeyType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Invalid KeyType <%03X>.", new Object[] { Integer.valueOf(value) });
		}
	
		public static KeyType getObject(String name) throws TAException {
			if (null == name) {
				throw new TAException(ErrorCodes.FRMERR_MEM_NULL,
						"KeyType name is null.");
			}
			for (KeyType t : values()) {
				if (t.name.toUpperCase().equals(name.toUpperCase())) {
					return t;
				}
			}
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Invalid KeyType <%s>.", new Object[] { name });
		}
	}


	/**
	 *  功能：返回密钥密文
	 *  @param  key，16进制ASCII码密钥密文，或密钥索引
	 *  @return 密钥密文或者密钥序号，无格式（不含";"等）
	 *  @throws TAException 
	 */
	public static final String getKey(Object key) throws TAException {
		// A string key must pass isKeyCipher and is returned unchanged, with no trimming or
		// reformatting.
		if (key instanceof String) {
			if ((null == (String) key) || ((String) key == "")) {
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, 
						"null Valud of Key.");
			}
			String key1 = (String) key;
			if (!isKeyCipher(key1))
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, 
						"Formate of KeyCipher Invalid.");
			return key1;
		}

		if (key instanceof Integer) {
			try {
				if (!Validator.isNumStr(key.toString())) {
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
							"Value of KeyIndex Invalid.");
				}
				// The index is left-padded to four digits and prefixed with "K", so 12 becomes
				// "K0012". A five-digit index is not truncated, because paddingLeft then prepends
				// one "0": 12345 becomes "K012345".
				String deskey = paddingLeft(key.toString(), "0", 4);
				return "K" + deskey;
			} catch (Exception e) {
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Key Invalid.");
			}
		}

		if ((key instanceof Integer) || (key instanceof String)) {
			return "";
		}	
		// Reached by any key that is neither String nor Integer, null included.
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid of Key.");
	}
	/**
	 *  功能：返回密钥密文
	 *  @param  key，16进制ASCII码密钥密文，或密钥索引
	 *            prefix，密钥索引前缀
	 *  @return 密钥密文或者密钥序号，无格式（不含";"等）
	 *  @throws Exception 
	 */
	public static final String getKey(Object key,String prefix) throws Exception {
		if (key instanceof String) {
			if ((null == (String) key) || ((String) key == "")) {
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, 
						"null Valud of Key.");
			}
			String key1 = (String) key;
			if (!isKeyCipher(key1))
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, 
						"Formate of KeyCipher Invalid.");
			return key1;
		}

		if (key instanceof Integer) {
			try {
				if (!Validator.isNumStr(key.toString())) {
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
							"Value of KeyIndex Invalid.");
				}
				String deskey = paddingLeft(key.toString(), "0", 4);
				// Same rules as getKey(Object) except that the caller's prefix replaces "K"; a
				// null prefix concatenates as "null", giving "null0012".
				return prefix + deskey;
			} catch (Exception e) {
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Key Invalid.");
			}
		}

		if ((key instanceof Integer) || (key instanceof String)) {
			return "";
		}	
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid of Key.");
	}
	
	/**
	 * 功能：字符串左补齐
	 * @param des
	 * @param padchar
	 * @param expectedLen
	 * @return 左补齐后的字符串
	 */
	public static String paddingLeft(String des, String padchar,
			int expectedLen) {
		StringBuilder sb = new StringBuilder(des);
		if (padchar == null || padchar == "") {
			padchar = "0";
		}
		int len = expectedLen - des.length();
		// Pads only when the gap is zero or positive and a whole multiple of padchar's length,
		// inserting at the front until the builder reaches expectedLen: ("7", "0", 3) gives "007".
		// Otherwise one padchar is prepended: ("ABCD", "0", 3) gives "0ABCD" and ("1", "00", 4)
		// gives "001".
		if (len % padchar.length() == 0 && len / padchar.length() >= 0) {
			for (int i = des.length(); i < expectedLen; i = sb.length()) {
				sb.insert(0, padchar);
			}
			return sb.toString();
		}
		return padchar + des;
	}
	/**
	 * 功能：字符串右补齐
	 * @param des
	 * @param padchar
	 * @param expectedLen
	 * @return 右补齐后的字符串
	 */
	public static String paddingRight(String des, String padchar,
			int expectedLen) {
		StringBuilder sb = new StringBuilder(des);
		if (padchar == null || padchar == "") {
			padchar = "0";
		}
		int len = expectedLen - des.length();
		// Same rule as paddingLeft but appending: ("7", "0", 3) gives "700".
		if (len % padchar.length() == 0 && len / padchar.length() >= 0) {
			for (int i = des.length(); i < expectedLen; i = sb.length()) {
				sb.append(padchar);
			}
			return sb.toString();
		}
		return des + padchar;
	}

	/**
	 * 功能：密钥密文校验，密钥密文可带一位前缀，其后必须是16进制且最小长度为16，最大长度为64
	 * @param str
	 * @return true：格式正确，false：格式不正确
	 */
	public static final boolean isKeyCipher(String str) {
		// The whole string must be an optional single word character followed by 16 to 64 hex
		// digits. Since \w also covers hex digits, a string of 65 hex digits passes with its first
		// digit taken as the prefix, while 66 fails.
		return str.matches("^\\w{0,1}[0-9a-fA-F]{16,64}$");
	}
	/**
	 * 功能：将密钥类型转换为3位类型代码
	 * @param keyType
	 * @return 3位密钥类型代码
	 */
	public static String getKeyType(String keyType) throws TAException
	{
		if (Validator.isNullOrEmpty(keyType))
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"KeyType Cannot be null");
		// Hex or digit input counts as a code and is padded without a table lookup, keeping its
		// case: "10C" stays "10C" and "2" becomes "002".
		if ((Validator.isHexStr(keyType)) || (Validator.isNumStr(keyType)))
			return paddingLeft(keyType, "0", 3);
		if (!KeyType.hasValue(keyType))
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid KeyType.");
		// Integer.toHexString gives lowercase, so "ZPK" gives "001" and "HMAC" gives "10c".
		return paddingLeft(Integer.toHexString(KeyType.getValue(keyType)) + "", "0", 3);
	}
}
