/*
 * Encrypts and decrypts user data under numbered symmetric keys, using an HSM reached through
 * HardLib and switching to the key set held by UrgentInfo when the HSM reports no device or is
 * missing. One shared instance is built by getInstance or getInstanceWithKeyInfo, and every
 * encrypt and decrypt call reads the static hardLib, useHsm and log fields set up there, while
 * getKeyInfo caches each key's type and flag as read from the HSM. Plaintext is framed as a
 * data-flag byte, a length byte and the encoded data before encryption, and the result is prefixed
 * by a 4-byte header of data flag, big-endian key index and key flag. The String methods return
 * that header plus ciphertext as URL-encoded Base64, while the byte[] methods return it raw and
 * carry an IV across chunks of up to 1984 bytes. The transfer methods turn a ciphertext under one
 * key into one under another without handing plaintext back to the caller.
 */
package cn.torbenia.hsmApi.SFExpress;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.crypto.Crypto;
import cn.torbenia.configuration.Configuration;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.logger.Logger;
import cn.torbenia.SJJ1310.devices.Driver.PaddingMode;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.Padding;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.kits.encoders.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import javax.crypto.ShortBufferException;
import javax.naming.ConfigurationException;

/**
 * Used as a process-wide singleton; both constructors are private and are reached only through the
 * static factories below.
 */
public class UserDataEncrypt {

    /**
     * The single shared instance; it is set only inside the synchronized static factories, and
     * getInstanceWithKeyInfo resets it to null when its key info cannot be parsed.
     */
    private static UserDataEncrypt instance = null;
    /**
     * HSM handle shared by every instance method; it stays null when HardLib.getInstance fails
     * with anything but a configuration error, and getInstanceWithKeyInfo never sets it, so a null
     * value surfaces later as a NullPointerException that the encrypt and decrypt methods treat
     * like a missing device.
     */
    private static HardLib hardLib = null;
    /**
     * Chooses the HSM or the UrgentInfo keys for every call in the process; methods set it to
     * false when the HSM reports no device and UrgentInfo parses at least one key, and no code in
     * this class sets it back to true.
     */
    private static boolean useHsm = true;
    /**
     * Shared logger, created on the first construction and reused afterwards; it is also handed to
     * UrgentInfo.
     */
    static Logger log = null;
	/**
	 * Block length in bytes for PKCS#5 padding and for sizing each item's ciphertext in the
	 * multi-item methods.
	 */
	private static int blockSize = 16;
	/**
	 * Largest chunk sent to the HSM in one call: 16 * 124 = 1984 bytes, a whole number of 16-byte
	 * blocks, so every chunk but the last ends on a block boundary and chunk outputs can simply be
	 * concatenated.
	 */
	private static int maxBlockSize = 16 * 124;
	/**
	 * Valid key indexes run from MIN_INDEX to MAX_INDEX inclusive; 2048 fits in the two header
	 * bytes that carry the index.
	 */
	private static final int MIN_INDEX = 1;
	private static final int MAX_INDEX = 2048;
	/**
	 * Charset for URL encoding and decoding and for the 0x13 and 0x14 data types.
	 */
	private static String charset = "UTF-8";
	/**
	 * Starting IV for the byte[] methods; each call works on its own copy because that copy is
	 * overwritten as chunks are processed.
	 */
	private static final byte[] INITVECTOR = new byte[16];
	/**
	 * Cache of key attributes read from the HSM, keyed by key index; the map is also the lock that
	 * guards it.
	 */
	private HashMap<Integer, SymmKeyAttribute> symmKey = null;

	/**
	 * Sets up the logger, the HSM handle and the UrgentInfo keys in that order, and fails only on
	 * a configuration error or when neither the HSM nor UrgentInfo ended up usable.
	 */
	private UserDataEncrypt(String confile) throws TAException {
		Configuration config = null;
		try {
			config = Configuration.getInstance(confile);
		} catch (ConfigurationException e) {
		    throw (new TAException(e, ErrorCodes.FRMERR_CONFIG, "Initialize configuration Failed by configure<" + confile + ">."));
		}

		// A null configuration is treated like the exception above.
		if (config == null) {
            throw (new TAException(ErrorCodes.FRMERR_CONFIG, "Initialize configuration Failed by configure<" + confile + ">."));
        }

		// The logger is static, so one created by an earlier construction is kept.
		if (log == null)
			log = Logger.getInstance(config);

		String keys = null;
		// hardLib is static and is fetched only when no earlier construction has set it.
		if (hardLib == null) {
		    try {
	            hardLib = HardLib.getInstance(config);
            } catch (TAException e) {
                // Only configuration errors abort construction here; any other HardLib error is
                // dropped, leaving hardLib null, and the check further down decides whether
                // UrgentInfo alone is enough.
                if (e.getErrorCode() != ErrorCodes.FRMERR_CONFIG.getCode()) {
                }else {
                    log.error(ErrorCodes.FRMERR_CONFIG, "Reading configure for HSM device Failed %s.",
                            e.getMessage());
                    throw (new TAException(e, ErrorCodes.FRMERR_CONFIG, "Reading configure for HSM device Failed ."));
                }
            }
		}
		try {
			// UrgentInfo must be configured before its keys can be fetched and parsed below.
			UrgentInfo.configLoad(config, log);
		} catch (ConfigurationException e) {
		    log.error(ErrorCodes.FRMERR_CONFIG, "Reading configure for UrgentInfo Failed %s.",
		                                        e.getMessage());
		    throw(new TAException(e, ErrorCodes.FRMERR_CONFIG, "Reading configure for UrgentInfo Failed."));
		}
		// Failures to fetch the keys are only logged as warnings; keys then stays null and is
		// still passed to parseKeys.
		try {
			keys = UrgentInfo.getUrgentKeys();
		} catch (KeyManagementException e) {
		    log.warn("Reading urgentInfo Failed %s.", e.getMessage());
		} catch (NoSuchAlgorithmException e) {
		    log.warn("Reading urgentInfo Failed %s.", e.getMessage());
		} catch (IOException e) {
		    log.warn("Reading urgentInfo Failed %s.", e.getMessage());
		}
		try {
			UrgentInfo.parseKeys(keys);
		} catch (ShortBufferException e) {
		    log.warn("Parse urgentInfo Failed %s.", e.getMessage());
		}
		// At least one key source is required: an HSM handle, or UrgentInfo reporting that it is
		// initialized.
		if (hardLib == null && UrgentInfo.ifInitialized() == false) {
		    log.error(ErrorCodes.FRMERR_FAILED, "Failed  initializing resource by HSM & URGENT service.");
		    throw (new TAException(ErrorCodes.FRMERR_FAILED, "Failed  initializing resource by HSM & URGENT service."));
		}
		
		// The cache starts empty and is filled lazily by getKeyInfo.
		symmKey = new HashMap<Integer, UserDataEncrypt.SymmKeyAttribute>();
		log.info("the conf Message <%s> ", confile);
		log.warn("the conf Message <%s> ", confile);
		log.debug("the conf Message <%s> ", confile);
		log.error("the conf Message <%s> ", confile);
	}
	
	private UserDataEncrypt() {
		// Used by getInstanceWithKeyInfo, which sets the logger itself; hardLib is left as it is,
		// so without an earlier HSM setup calls reach the UrgentInfo keys through the
		// NullPointerException path.
		symmKey = new HashMap<Integer, UserDataEncrypt.SymmKeyAttribute>();
	}
	//获取密钥属性的内部类
	protected class SymmKeyAttribute {
		/**
		 * Parsed from the first field returned by KG_readKeyInfo as hexadecimal, so "0A" gives 10;
		 * it is passed back to the HSM calls as the key type.
		 */
		int keyType;
		/**
		 * First character of the second field; written into byte 3 of each ciphertext header and
		 * compared against it on decryption.
		 */
		char keyFlag;
	}
	// 获取密钥属性
	private SymmKeyAttribute getKeyInfo(int keyIndex) throws TAException {
		// The range is checked before the cache lookup, so an out-of-range index never reaches the
		// HSM.
		if (keyIndex < MIN_INDEX || keyIndex > MAX_INDEX) {
		    log.error(ErrorCodes.FRMERR_PARAMETER_VALUE, "the param of keyIndex %d is Invalid", keyIndex);
		    throw (new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "the param of keyIndex %d is Invalid", keyIndex));
		}
		SymmKeyAttribute keyAttribute = null;
		// The lock is held across the HSM read, so first reads of all indexes are serialized; a
		// read that throws never reaches put, nothing is cached, and the next call tries again.
		synchronized (symmKey) {
			if ((keyAttribute = symmKey.get(keyIndex)) == null){
				keyAttribute = new SymmKeyAttribute();
				// Element 0 holds the key type in hex and element 1 starts with the key flag; a
				// list with fewer than two elements makes get throw.
				List<String> keyInfo = hardLib.KG_readKeyInfo(keyIndex);
				keyAttribute.keyType = Integer.parseInt(keyInfo.get(0), 16);
				keyAttribute.keyFlag = keyInfo.get(1).charAt(0);
				this.symmKey.put(keyIndex, keyAttribute);
			}
		}
			return keyAttribute;
	}


	/**
	 * 获取对象实例
	 *
	 * @param confile  配置文件路径
	 * @return
	 * @throws TAException
	 */
	public synchronized static UserDataEncrypt getInstance(String confile) throws TAException {
		// Only the first call's confile is used; later calls return the existing instance whatever
		// path they pass, including an instance made by getInstanceWithKeyInfo.
		if (instance == null)
			instance = new UserDataEncrypt(confile);
		return instance;
	}
	
	/**
	 * 获取已创建的对象实例，尚未创建时抛出异常
	 *
	 * @param confile  未使用
	 * @param isImportUrgentKeys 未使用
	 * @param keyPath 未使用
	 * @return
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws TAException
	 */
	public synchronized static UserDataEncrypt getInstance(String confile, int isImportUrgentKeys, String keyPath) throws KeyManagementException, NoSuchAlgorithmException, IOException, TAException {
		// These overloads never create an instance: they return the one already built and throw
		// FRMERR_FAILED if there is none.
		if (instance == null) {
			throw new TAException(ErrorCodes.FRMERR_FAILED, "Do not support getting Instance any more.");
		}
		return instance;
	}
	
	/**
	 * 获取已创建的对象实例，尚未创建时抛出异常
	 *
	 * @param confile  未使用
	 * @param isImportUrgentKeys 未使用
	 * @return
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws TAException
	 */
	public synchronized static UserDataEncrypt getInstance(String confile, int isImportUrgentKeys) throws KeyManagementException, NoSuchAlgorithmException, IOException, TAException {
		// Same behaviour as the three-argument overload above.
		if (instance == null) {
			throw new TAException(ErrorCodes.FRMERR_FAILED, "Do not support getting Instance any more.");
		}
		return instance;
	}
	
	/**
	 * 获取对象实例，使用传入的密钥信息初始化应急密钥
	 *
	 * @param keyInfo  密钥信息
	 * @return
	 * @throws TAException
	 */
	public synchronized static UserDataEncrypt getInstanceWithKeyInfo(String keyInfo) throws TAException {
		// Allowed only while no instance exists; a call after a successful getInstance or
		// getInstanceWithKeyInfo throws Invalid operation.
		if (instance == null)
			instance = new UserDataEncrypt();
		else {
			throw(new TAException(ErrorCodes.FRMERR_FAILED, "Invalid operation."));
		}
		
		if (log == null)
            log = Logger.getInstance();
		// 应急密钥解析时记录日志，须先设置其日志
		UrgentInfo.log = log;
		
		try {
			// parseKeys returns the number of keys it loaded, and zero or fewer is rejected as bad
			// input.
			int count = UrgentInfo.parseKeys(keyInfo);
			if (count <= 0) {
				log.error(ErrorCodes.FRMERR_PARAMETER_VALUE, "No correct keyinfo in parameter.");
				throw(new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "No correct keyinfo in parameter."));
			}
		} catch (TAException e) {
			// Clearing instance on failure lets a later call try again, instead of every later
			// call failing with Invalid operation.
			instance = null;
			throw e;
		} catch (ShortBufferException e) {
			// A parse buffer error is wrapped as FRMERR_FAILED after the same reset.
			log.error(ErrorCodes.FRMERR_FAILED, "Parse urgentInfo Failed %s.", e.getMessage());
			instance = null;
            throw (new TAException(e, ErrorCodes.FRMERR_FAILED, "Parse urgentInfo Failed."));
		}
		
		return instance;
	}
	
	/**
	 * 单组数据加密
	 *<p>
	 *<constant>dataFlag</constant>值如下：<br>
	 *0x11：ASC（可见字符）<br>
	 *0x12：BCD（不可视BCD码）<br>
	 *0x13：乱码（UTF8格式字符）<br>
	 *0x14：乱码（按UTF8格式处理）<br>
	 *密文格式如下： <br>
	 *|--1Byte--|-----2Byte-----|----1Byte----|---Data---| <br>
	 * 数据标识       密钥索引号      密钥标识        数据区<br>
	 *@param keyIndex
	 *			密钥索引号<br>
	 *@param dataFlag
	 *			数据类型
	 *@param plainString
	 *			明文
	 *@return
	 * 			密文
	 * @throws ShortBufferException 
	 * @throws TAException 
	 * @throws UnsupportedEncodingException 
	 */
	public String dataEncrypt(int keyIndex, int dataFlag, String plainString) throws TAException, ShortBufferException, UnsupportedEncodingException {

		// Validates the input, encodes the string by data flag, frames it as flag, length and
		// data, encrypts with the HSM or an UrgentInfo key, and returns the 4-byte header plus
		// ciphertext as URL-encoded Base64.
		if (keyIndex < MIN_INDEX || keyIndex > MAX_INDEX) {
            log.error(ErrorCodes.FRMERR_PARAMETER_VALUE, "the param of keyIndex %d is Invalid", keyIndex);
            throw (new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "the param of keyIndex %d is Invalid", keyIndex));
        }

		byte[] plainData = null;
		// Empty strings are rejected as well as null, so the frame always carries at least one
		// data byte.
		if (plainString == null || plainString.equals("")) {
            log.error(ErrorCodes.FRMERR_PARAMETER_NULL, "the param of plainString is null");
            throw (new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "the param of plainString is null"));
        }

		int dataLength = 0;
		byte[] cipher = null;
		byte keyFlag = 0x00;
		byte[] plainDataTemp = null;
		// The length byte holds a different count for each type: characters for 0x11, digits
		// before padding for 0x12, and encoded bytes for 0x13 and 0x14.
		switch (dataFlag) {
		case 0x11:
			dataLength = plainString.length();
			// getBytes without a charset uses the platform default; dataDecrypt decodes 0x11 data
			// the same way.
			plainDataTemp = plainString.getBytes();
			break;
		case 0x12:
			// dataLength is taken before the odd-length padding, so its parity later tells
			// dataDecrypt whether to drop the added leading zero.
			dataLength = plainString.length();
			// X and x become the nibbles F and E so that they pack into BCD; for example "123X"
			// becomes "123F" and packs to 0x12 0x3F.
			plainString = plainString.replaceAll("X", "F");
			plainString = plainString.replaceAll("x", "E");

			// An odd digit count gets a leading 0: "12345" becomes "012345", which packs to 0x01
			// 0x23 0x45 with length byte 5.
			if (plainString.length() % 2 != 0) {
				plainString = "0" + plainString;
			}
			plainDataTemp = UserDataEncrypt.str2Bcd(plainString);
			break;
		case 0x13:
		case 0x14:
			// The UTF-8 byte count is stored, not the character count, so a three-byte character
			// adds 3 to the length.
			plainDataTemp = plainString.getBytes(UserDataEncrypt.charset);
			dataLength = plainDataTemp.length;
			break;
		default:
			log.error(ErrorCodes.FRMERR_PARAMETER_VALUE, "the value of dataFlag is Invalid");
            throw (new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "the value of dataFlag is Invalid"));
		}

		// The two frame bytes precede the encoded data inside the plaintext that is encrypted.
		plainData = new byte[2 + plainDataTemp.length];
		plainData[0] = (byte) (dataFlag & 0xFF);
		// Only the low 8 bits of the length are kept, so a length of 300 is stored as 44 (300 &
		// 0xFF).
		plainData[1] = (byte) (dataLength & 0xFF);

		System.arraycopy(plainDataTemp, 0, plainData, 2, plainDataTemp.length);

		// HSM path: the key type and flag come from the getKeyInfo cache, and the whole frame goes
		// out in a single S3_symmEncryptData call with no chunking.
		if (UserDataEncrypt.useHsm) {
			try {
				SymmKeyAttribute keyAttribute = getKeyInfo(keyIndex);
				int keyType = keyAttribute.keyType;
				keyFlag = (byte) keyAttribute.keyFlag;
				cipher = UserDataEncrypt.hardLib.S3_symmEncryptData(0, keyType, keyIndex, "", 0, "", 4, "", plainData);
			} catch (Exception ex) {
				// Operator precedence groups this as (TAException with FRMERR_SOCKET_NODEVICE) or
				// NullPointerException, the latter covering a null hardLib; only these two cases
				// switch to the UrgentInfo keys.
				if (ex instanceof TAException
						&& ((TAException) ex).getErrorCode() == (ErrorCodes.FRMERR_SOCKET_NODEVICE.getCode())
						|| (ex instanceof NullPointerException)) {
					try {
						// Keys are fetched and parsed again at the moment of switching; a count of
						// zero or less throws, but that TAException is caught by the catch below
						// and replaced by its more general message.
						int keyNumberTemp = UrgentInfo.parseKeys(UrgentInfo.getUrgentKeys());
						if (keyNumberTemp <= 0) {
							log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE,
									"No HSM device can use, and there is no corrent key in URGENT service.");
                            throw (new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE,
                                    "No HSM device can use, and there is no corrent key in URGENT service."));
                        }
						// From here on every call in the process uses UrgentInfo keys, and this
						// call goes on into the block below with the same frame.
						UserDataEncrypt.useHsm = false;
					} catch (Exception e) {
						log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE, "No HSM device or URGENT server can use.");
                        throw (new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE, "No HSM device or URGENT server can use."));
                    }
				} else {
					// Other TAExceptions propagate; any other exception type falls through with
					// cipher still null and is reported by the null check further down.
					if (ex instanceof TAException) {
                        throw (TAException) ex;
                    }
				}
			}
		}

		if (!UserDataEncrypt.useHsm) {
			// The fallback pads the frame itself before encrypting, so an 18-byte frame becomes 32
			// bytes; dataDecrypt strips this padding on its fallback path.
			byte[] fill = Padding.PKCS5Padding(plainData, UserDataEncrypt.blockSize);
			KeyAttribute urgentKey = null;
			// UrgentInfo.keys is read while holding its own monitor, the same lock every method
			// here takes for it.
			synchronized (UrgentInfo.keys) {
				urgentKey = UrgentInfo.keys.get(keyIndex);
			}
			if (urgentKey == null) {
				log.error(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.", keyIndex);
                throw (new TAException(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.", keyIndex));
            }
			// The key's alg character becomes the key flag in the header and also selects the
			// cipher: L, M and N use AES, R uses SM4, and anything else is rejected.
			keyFlag = (byte) urgentKey.alg;
			byte[] cipherTmp = new byte[1024];
			switch (urgentKey.alg) {
			case 'L':
			case 'M':
			case 'N':
				Crypto.encryptWithAES(cipherTmp, urgentKey.value);
				cipher = Crypto.encryptWithAES(fill, urgentKey.value);
				break;
			case 'R':
				Crypto.encryptWithAES(cipherTmp, urgentKey.value);
				cipher = Crypto.encryptWithSM4(fill, urgentKey.value);
				break;
			default:
				log.error(ErrorCodes.FRMERR_PARAMETER, "the algorithm flag<%c> of key<%d> Invalid", urgentKey.alg,
						keyIndex);
                throw (new TAException(ErrorCodes.FRMERR_PARAMETER,
                        "the algorithm flag<%c> of key<%d> Invalid", urgentKey.alg, keyIndex));
            }
		}

		// Reached with cipher null when the HSM call returned null or when a non-TAException,
		// non-NullPointerException error was passed over above.
		if (cipher == null) {
            log.error(ErrorCodes.FRMERR_UNKNOWN, "Failed for get Cipher.");
            throw (new TAException(ErrorCodes.FRMERR_UNKNOWN, "Failed for get Cipher."));
        }
		// Header layout: byte 0 data flag, bytes 1 and 2 the key index big-endian, byte 3 the key
		// flag, then the ciphertext; key 300 gives index bytes 0x01 0x2C.
		byte[] resultCipher = new byte[4 + cipher.length];
		resultCipher[0] = (byte) dataFlag;
		// 索引号
		byte[] keyIndexByte  = convertIntToByteArray(keyIndex);
		System.arraycopy(keyIndexByte, 0, resultCipher, 1, keyIndexByte.length);
		// 密钥标识
		resultCipher[3] = keyFlag;
		System.arraycopy(cipher, 0, resultCipher, 4, cipher.length);

		// dataDecrypt undoes the URL encoding first and the Base64 encoding second.
		String c = URLEncoder.encode(Base64.toBase64String(resultCipher), UserDataEncrypt.charset);

		return c;

	}

	/**
	 * 单组数据解密
	 *
	 * @param cipherString
	 *            密文数据
	 * @return 明文数据
	 * @throws TAException
	 * @throws IOException
	 * @throws ShortBufferException
	 */
	public String dataDecrypt(String cipherString) throws TAException, IOException, ShortBufferException {

		// Reverses the single-string encrypt: decodes the text, splits off the 4-byte header,
		// decrypts with the key it names, checks the framed data flag and rebuilds the string by
		// type.
		byte[] plainData = null;
		int dataFlag = 0x00;
		byte[] cipher = null;
		if (cipherString == null || cipherString.equals("")) {
            log.error(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter cipherString <%s> Invalid.",
                    cipherString);
            throw (new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
                    "Value of parameter cipherString <%s> Invalid.", cipherString));
        }

		// URL decoding must come first, because the text was Base64-encoded and then URL-encoded.
		byte[] result = Base64.decode(URLDecoder.decode(cipherString, UserDataEncrypt.charset));

		// 密文长度须能放入S4报文的4位十六进制长度域
		if (result.length - 4 > 0xFFFF) {
            log.error(ErrorCodes.FRMERR_PARAMETER_LENGTH, "length of parameter plainString <%d> Invalid."
                    , result.length);
            throw (new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                    "length of parameter plainString <%d> Invalid.", result.length));
        }
		// Bytes 1 and 2 of the header hold the key index big-endian, and byte 3 holds the key flag
		// written at encryption.
		byte[] dataLengthTemp = new byte[2];
		int keyIndex = 0;
		byte keyFlag = 0x00;

		// 获得索引号
		System.arraycopy(result, 1, dataLengthTemp, 0, dataLengthTemp.length);
		keyIndex = convertByteArrayToInt(dataLengthTemp);
		// 密钥标识
		keyFlag = result[3];
		// 获得数据类型
		dataFlag = result[0];
		// Everything after the 4-byte header is ciphertext.
		byte[] cipherTemp = new byte[result.length - 4];
		System.arraycopy(result, 4, cipherTemp, 0, cipherTemp.length);
		cipher = cipherTemp;
		if (UserDataEncrypt.useHsm) {
			try {
				SymmKeyAttribute keyAttribute = getKeyInfo(keyIndex);
				int keyType = keyAttribute.keyType;
				// The header's key flag must equal the flag the HSM reports for that index, so a
				// header naming the right index with another flag fails with FRMERR_CHECK before
				// any decryption.
				if (keyFlag != (byte) keyAttribute.keyFlag) {
                    log.error(ErrorCodes.FRMERR_CHECK, "Algorithm abnormal.");
                    throw (new TAException(ErrorCodes.FRMERR_CHECK, "Algorithm abnormal."));
                }
				plainData = UserDataEncrypt.hardLib.S4_symmDecryptData(0, keyType, keyIndex, "", 0, "", 4, "", cipher);
			} catch (Exception ex) {
				// Same switching rule as in the single-string encrypt: only a no-device
				// TAException or a NullPointerException moves the process to UrgentInfo keys.
				if (ex instanceof TAException
						&& ((TAException) ex).getErrorCode() == (ErrorCodes.FRMERR_SOCKET_NODEVICE.getCode())
						|| (ex instanceof NullPointerException)) {
					try {
						int keyNumberTemp = UrgentInfo.parseKeys(UrgentInfo.getUrgentKeys());
						if (keyNumberTemp <= 0) {
							log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE,
									"No HSM device can use, and there is no corrent key in URGENT service.");
                            throw (new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE,
                                    "No HSM device can use, and there is no corrent key in URGENT service."));
                        }
						UserDataEncrypt.useHsm = false;
					} catch (Exception e) {
						log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE, "No HSM device or URGENT service can use.");
                        throw (new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE, "No HSM device or URGENT service can use."));
                    }
				} else {
					if (ex instanceof TAException) {
                        throw (TAException) ex;
                    }
				}
			}
		}

		// Fallback path: decrypts with the UrgentInfo key named by the header index and then
		// strips PKCS#5 padding from the result.
		if (!UserDataEncrypt.useHsm) {

			cipherTemp = null;
			KeyAttribute urgentKey = null;
			synchronized (UrgentInfo.keys) {
				urgentKey = UrgentInfo.keys.get(keyIndex);
			}
			if (urgentKey == null) {
				log.error(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.", keyIndex);
                throw (new TAException(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.", keyIndex));
            }
			byte[] cipherTmp = new byte[1024];
			switch (urgentKey.alg) {
			case 'L':
			case 'M':
			case 'N':
				Crypto.encryptWithAES(cipherTmp, urgentKey.value);
				cipherTemp = Crypto.decryptWithAES(cipher, urgentKey.value);
				break;
			case 'R':
				Crypto.encryptWithAES(cipherTmp, urgentKey.value);
				cipherTemp = Crypto.decryptWithSM4(cipher, urgentKey.value);
				break;
			default:
				log.error(ErrorCodes.FRMERR_PARAMETER, "the algorithm flag<%c> of key<%d> Invalid", urgentKey.alg,
						keyIndex);
                throw (new TAException(ErrorCodes.FRMERR_PARAMETER,
                        "the algorithm flag<%c> of key<%d> Invalid", urgentKey.alg, keyIndex));
            }
			// A null result from unpadding ends in the FRMERR_UNKNOWN check below.
			plainData = Padding.PKCS5UnPadding(cipherTemp, UserDataEncrypt.blockSize);
		}

		if (plainData == null) {
            log.error(ErrorCodes.FRMERR_UNKNOWN, "Failed for get Plaintext.");
            throw (new TAException(ErrorCodes.FRMERR_UNKNOWN, "Failed for get Plaintext."));
        }

		// 明文数据长度
		int plainLengthTemp = plainData[1];

		// 判断dataFlag 与返回的dataFlag是否一致
		if (dataFlag != plainData[0]) {
            log.error(ErrorCodes.FRMERR_CHECK, "the dataFlag is not equals");
            throw (new TAException(ErrorCodes.FRMERR_CHECK, "the dataFlag is not equals"));
        }

		// 组明文数据，去掉头部的数据标识与数据长度
		byte[] plainDataTemp = new byte[plainData.length - 2];
		// Drops the flag and length bytes; the length byte itself is used only for the BCD parity
		// check.
		System.arraycopy(plainData, 2, plainDataTemp, 0, plainDataTemp.length);

		String plainString = null;
		// Decoding follows the header's data flag and mirrors the encoding done at encryption.
		switch (dataFlag) {
		case 0x11:

			plainString = new String(plainDataTemp);
			break;
		case 0x12:

			// bcd2Str yields two digits per byte; when the stored length was odd, the padding zero
			// is removed, so 0x01 0x23 0x45 gives "012345" and then "12345".
			plainString = UserDataEncrypt.bcd2Str(plainDataTemp);
			if (plainLengthTemp % 2 != 0 && plainString.length() % 2 == 0) {
				plainString = plainString.substring(1);
			}

			// Reverses the mapping done at encryption; every F and every E in the digits is
			// converted.
			plainString = plainString.replaceAll("F", "X");
			plainString = plainString.replaceAll("E", "x");

			break;
		case 0x13:
		case 0x14:
			// 0x13 and 0x14 both decode as UTF-8.
			plainString = new String(plainDataTemp, UserDataEncrypt.charset);
			break;
		default:
			log.error(ErrorCodes.FRMERR_PARAMETER_VALUE, "the value of dataFlag is Invalid");
            throw (new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "the value of dataFlag is Invalid"));
        }

		return plainString;
	}

	/**
	 * 多组数据加密
	 * 
	 * @param dataArray DataInfo对象数组
	 * @return 加密后密文
	 * @throws TAException
	 * @throws UnsupportedEncodingException 
	 * @throws ShortBufferException 
	 */
	public String[] dataEncrypt(DataInfo[] dataArray) throws TAException, ShortBufferException, UnsupportedEncodingException {
		// 为空判断
		if (dataArray == null) {
            // A null array yields null instead of an exception.
            return null;
        }
		// Consecutive items with the same key index are framed, padded and concatenated, each run
		// is encrypted under that key, and the joined ciphertext is then cut back into per-item
		// strings using lengths computed in advance.
		String[] cipherArrays = new String[dataArray.length];
        int[] cipherLength = new int[dataArray.length];
        int[] indexArrays = new int[dataArray.length];
        int[] dataFlag = new int[dataArray.length];
        char[] keyTag = new char[dataArray.length];

        // cipherTerm collects the padded frames of the current run of same-key items; cipher
        // collects ciphertext for all items in input order.
        Bytes cipherTerm = new Bytes();
        Bytes cipher = new Bytes();
        int dataTermLength = 0;

		byte[] tempCipher = null;
		// 合并同类项
		for (int i = 0; i < dataArray.length; i++) {
			// Items are grouped only when adjacent, so key indexes [5, 5, 7, 5] give three runs:
			// items 0 and 1, item 2, and item 3.
			indexArrays[i] = dataArray[i].getKeyIndex();
			dataFlag[i] = dataArray[i].getDataFlag();
			String dataSource = dataArray[i].getData();
			// Uses the platform default charset; for 0x11 and 0x12 this count is the value stored
			// in the length byte, while 0x13 and 0x14 replace it with the UTF-8 byte count.
			int   dataSourceLength = dataSource.getBytes().length;
			byte[] sourceData = null;
			switch(dataFlag[i]) {
			case 0x11:
				sourceData = dataSource.getBytes();
				break;
			case 0x12:
				dataSource = dataSource.replaceAll("X", "F");
				dataSource = dataSource.replaceAll("x", "E");

				// The parity check uses the length taken before the replacements, which do not
				// change it; an odd count gets a leading 0 as in the single-item method.
				if(dataSourceLength % 2 != 0) {
					dataSource = "0" + dataSource;
				}
				// Packs the hex digits with Forms.hexStringToByte rather than str2Bcd.
				sourceData = Forms.hexStringToByte(dataSource);
				break;
			case 0x13:
			case 0x14:
				sourceData = dataSource.getBytes(UserDataEncrypt.charset);
				dataSourceLength = sourceData.length;
				break;
			default:
				log.error(ErrorCodes.FRMERR_PARAMETER_VALUE,"the value of dataFlag is Invalid");
                throw (new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"the value of dataFlag is Invalid"));
            }
			byte[] dataTem = new byte[2 + sourceData.length];
			
			dataTem[0] = (byte) (dataFlag[i] & 0xFF);
			dataTem[1] = (byte) (dataSourceLength & 0xFF);
			System.arraycopy(sourceData, 0, dataTem, 2, sourceData.length);
			
			// PKCS#5 always adds 1 to 16 bytes, so the padded size is the next multiple of 16
			// above the frame length: a 10-byte frame gives (10 + 16) / 16 * 16 = 16, and a
			// 16-byte frame gives 32; these sizes later cut the joined ciphertext back into items.
			cipherLength[i] = (dataTem.length + blockSize)/blockSize * blockSize;
			dataTem =Padding.PKCS5Padding(dataTem, UserDataEncrypt.blockSize);
			cipherTerm.writeBytes(dataTem);
			// 最后一组或下一组密钥不同时，加密已累积的数据
			if (i + 1 == dataArray.length || indexArrays[i + 1] != indexArrays[i]) {
					if (UserDataEncrypt.useHsm) {
						// The HSM receives at most 1984 bytes per call with padding NONE, since
						// every frame is already padded, so the ciphertext keeps the input length
						// that the slicing below depends on.
						while (cipherTerm.remainLength() > 0) {
							byte[] rd = cipherTerm.ReadByteArray(UserDataEncrypt.maxBlockSize);
							try {
								SymmKeyAttribute keyAttribute = getKeyInfo(indexArrays[i]);
								int keyType = keyAttribute.keyType;
								// keyTag records the flag of the key actually used; earlier items
								// of the same run get the same flag after encryption.
								keyTag[i] = keyAttribute.keyFlag;
								tempCipher = UserDataEncrypt.hardLib.S3_symmEncryptData(0, keyType, indexArrays[i], "", 0, "", PaddingMode.NONE.getValue(), "", rd);
							} catch (Exception ex) {
								if (ex instanceof TAException
										&& ((TAException) ex).getErrorCode() == (ErrorCodes.FRMERR_SOCKET_NODEVICE.getCode())
										|| (ex instanceof NullPointerException)) {
									try {
										dataTermLength = UrgentInfo.parseKeys(UrgentInfo.getUrgentKeys());
										if (dataTermLength <= 0) {
											log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE,
													"No HSM device can use, and there is no corrent key in URGENT service.");
                                            throw (new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE,
                                                    "No HSM device can use, and there is no corrent key in URGENT service."));
                                        }
										UserDataEncrypt.useHsm = false;
										// Moves the read position back over the chunk that failed,
										// then leaves the loop so the UrgentInfo block below
										// handles the run.
										cipherTerm.skipBytes(rd.length * -1);
										break;
									} catch (Exception e) {
										log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE, "No HSM device or URGENT service can use.");
                                        throw (new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE, "No HSM device or URGENT service can use."));
                                    }
								}
								if (ex instanceof TAException) {
                                    throw (TAException) ex;
                                }
								// Any other exception type is wrapped as FRMERR_UNKNOWN, unlike
								// the single-string methods.
								throw (new TAException(ex, ErrorCodes.FRMERR_UNKNOWN, "Failed for get Cipher."));
							}
							cipher.writeBytes(tempCipher);
						}
					}
					// The fallback encrypts the run's buffer in one call with the UrgentInfo key
					// and records the key's alg character as the flag.
					if (!UserDataEncrypt.useHsm) {

						KeyAttribute keyAtt = null;
						synchronized (UrgentInfo.keys) {
							keyAtt = UrgentInfo.keys.get(indexArrays[i]);   
						}
						if (keyAtt == null) {
							log.error(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.",
									indexArrays[i]);
							throw (new TAException(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.",
									indexArrays[i]));
						}

						byte[] cipherTmp = new byte[1024];
						switch (keyAtt.alg) {
						case 'L':
						case 'M':
						case 'N':
							Crypto.encryptWithAES(cipherTmp, keyAtt.value);
							tempCipher = Crypto.encryptWithAES(cipherTerm.getBytes(), keyAtt.value);
							break;
						case 'R':
							Crypto.encryptWithAES(cipherTmp, keyAtt.value);
							tempCipher = Crypto.encryptWithSM4(cipherTerm.getBytes(), keyAtt.value);
							break;
						default:
							log.error(ErrorCodes.FRMERR_PARAMETER, "the algorithm flag<%c> of key<%d> Invalid",
									keyAtt.alg, indexArrays[i]);
                            throw (new TAException(ErrorCodes.FRMERR_PARAMETER,
                                    "the algorithm flag<%c> of key<%d> Invalid", keyAtt.alg, indexArrays[i]));
                        }
						keyTag[i] = keyAtt.alg;
						cipher.writeBytes(tempCipher); // 将加密的数据写入容器

					}
					// 本组各项的密钥标识同为所用密钥的标识
					for (int j = i - 1; j >= 0 && indexArrays[j] == indexArrays[i]; j--)
						keyTag[j] = keyTag[i];
					// Empties the run buffer before the next run starts.
					cipherTerm.reset();
			}// end if
		}// end for

		// Rewinds the joined ciphertext so the loop below reads it from the first item.
		cipher.setOffset(0);

		// Each item takes exactly cipherLength[i] bytes in order, so the sum of those lengths must
		// equal what was written to cipher.
		for (int i = 0; i < cipherArrays.length; i++) {
			byte[] cipherbyte = null;
			byte[] cipherTemp = new byte[4 + cipherLength[i]];
			cipherTemp[0] = (byte) (dataFlag[i] & 0xFF);
			byte[] indexSource = convertIntToByteArray(indexArrays[i]);
			System.arraycopy(indexSource, 0, cipherTemp, 1, indexSource.length);
			// keyTag is a char; the cast keeps only its low byte.
			cipherTemp[3] = (byte)keyTag[i];
			System.arraycopy(cipher.ReadByteArray(cipherLength[i]), 0, cipherTemp, 4, cipherLength[i]);
			cipherbyte = cipherTemp;
			cipherArrays[i] = URLEncoder.encode(Base64.toBase64String(cipherbyte), UserDataEncrypt.charset);
		}

		return cipherArrays;
	}

	/**
	 * 多组数据解密
	 * 
	 * @param cipherArray 加密后密文数组
	 * @return DataInfo对象数组
	 * @throws TAException
	 * @throws UnsupportedEncodingException 
	 * @throws ShortBufferException 
	 */
	public DataInfo[] dataDecrypt(String[] cipherArray) throws UnsupportedEncodingException, TAException, ShortBufferException {
		// 为空判断
		if (cipherArray == null) {
            // A null array yields null.
            return null;
        }
		// Decrypts strings from the multi-item encrypt: each header is read, the ciphertexts of
		// adjacent same-index items are joined and decrypted together, and the plaintext is split
		// by each item's ciphertext length, unpadded and decoded by data flag.
		DataInfo[] dataArray = new DataInfo[cipherArray.length];
		// 分解密文
        int[] indexArrays = new int[cipherArray.length]; // 索引号
        char[] keyTag = new char[cipherArray.length]; // 密钥标识
        int[] decLength = new int[cipherArray.length]; // 数据长度
        Bytes cipherTerm = new Bytes();
        Bytes cipher = new Bytes();
        int dataTermLength = 0;
		for (int i = 0; i < dataArray.length; i++) {
			byte[] cipherByte = Base64.decode(URLDecoder.decode(cipherArray[i], UserDataEncrypt.charset));
			// Each string must hold more than the 4-byte header, so a header without ciphertext is
			// rejected.
			if(cipherByte.length <= 4) {
				log.error(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Too short cipherString.");
                throw (new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Too short cipherString."));
            }

			// Ciphertext length of this item; decryption without padding keeps the length, so it
			// also serves as the slice size below.
			decLength[i] = cipherByte.length - 4;
			dataArray[i] = new DataInfo();
			byte headerTemp = cipherByte[0];
			dataArray[i].setDataFlag(headerTemp);// 数据类型
			// The key index is the big-endian value of bytes 1 and 2, as convertByteArrayToInt
			// computes it.
			indexArrays[i] = ((cipherByte[1] & 0xff) << 8) | (cipherByte[2] & 0xff);
			keyTag[i] = (char) cipherByte[3]; // 密钥标识

			cipherTerm.writeBytes(cipherByte, 4, cipherByte.length - 4);
			// When a run of same-index items ends, its joined ciphertext is decrypted under that
			// index.
			if (i + 1 == dataArray.length || indexArrays[i + 1] != indexArrays[i]) {
					byte[] tempCipher = null;

					if (UserDataEncrypt.useHsm) {
						while (cipherTerm.remainLength() > 0) {
							// Up to 1984 bytes go to the HSM per call with padding NONE; the
							// padding inside each item is removed later, item by item.
							byte[] term = cipherTerm.ReadByteArray(UserDataEncrypt.maxBlockSize);
							try {
								SymmKeyAttribute keyAttribute = getKeyInfo(indexArrays[i]);
								int keyType = keyAttribute.keyType;
								tempCipher = UserDataEncrypt.hardLib.S4_symmDecryptData(0, keyType, indexArrays[i], "",
										0, "", PaddingMode.NONE.getValue(), "", term);
							} catch (Exception ex) {
								if (ex instanceof TAException
										&& ((TAException) ex).getErrorCode() == (ErrorCodes.FRMERR_SOCKET_NODEVICE
												.getCode())
										|| (ex instanceof NullPointerException)) {
									try {
										dataTermLength = UrgentInfo.parseKeys(UrgentInfo.getUrgentKeys());
										if (dataTermLength <= 0) {
											log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE,
													"No HSM device can use, and there is no corrent key in URGENT service.");
                                            throw (new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE,
                                                    "No HSM device can use, and there is no corrent key in URGENT service."));
                                        }
										UserDataEncrypt.useHsm = false;
										// Rewinds over the failed chunk and leaves the loop for
										// the UrgentInfo block below.
										cipherTerm.skipBytes(term.length * -1);
										break;
									} catch (Exception e) {
										log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE,
												"No HSM device or URGENT service can use.");
                                        throw (new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE,
                                                "No HSM device or URGENT service can use."));
                                    }
								}
								if (ex instanceof TAException) {
                                    throw (TAException) ex;
                                }
								throw (new TAException(ex, ErrorCodes.FRMERR_UNKNOWN, "Failed for get Plaintext."));
							}
							cipher.writeBytes(tempCipher);
						}
					}
					// The fallback decrypts the whole run buffer with the UrgentInfo key; no
					// padding is stripped here because each item still carries its own.
					if (!UserDataEncrypt.useHsm) {
						KeyAttribute urgentKey = UrgentInfo.keys.get(indexArrays[i]);
						KeyAttribute keyAtt = null;
						synchronized (UrgentInfo.keys) {
							keyAtt = UrgentInfo.keys.get(indexArrays[i]);
						}
						if (keyAtt == null) {
							log.error(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.",
									indexArrays[i]);
							throw (new TAException(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.",
									indexArrays[i]));
						}

						byte[] cipherTmp = new byte[1024];
						switch (keyAtt.alg) {
						case 'L':
						case 'M':
						case 'N':
							Crypto.encryptWithAES(cipherTmp, keyAtt.value);
							tempCipher = Crypto.decryptWithAES(cipherTerm.getBytes(), keyAtt.value);
							break;
						case 'R':
							Crypto.encryptWithAES(cipherTmp, keyAtt.value);
							tempCipher = Crypto.decryptWithSM4(cipherTerm.getBytes(), keyAtt.value);
							break;
						default:
							log.error(ErrorCodes.FRMERR_PARAMETER, "the algorithm flag<%c> of key<%d> Invalid",
									keyAtt.alg, indexArrays[i]);
                            throw (new TAException(ErrorCodes.FRMERR_PARAMETER,
                                    "the algorithm flag<%c> of key<%d> Invalid", keyAtt.alg,
                                    indexArrays[i]));
                        }
						cipher.writeBytes(tempCipher);
					}
					cipherTerm.reset();
			} // end if

		} // end for
		 
		// Rewinds so items are read back from the first decrypted byte.
		cipher.setOffset(0);

		for (int i = 0; i < dataArray.length; i++) {

			dataArray[i].setKeyIndex(indexArrays[i]);
			// 截取明文并去除填充
			byte[] cipherTemp =Padding.PKCS5UnPadding( cipher.ReadByteArray(decLength[i]), UserDataEncrypt.blockSize);

			// 按数据类型还原字符串
			String sourceData = null;
			// The data flag used here comes from the header, not from the decrypted frame.
			switch (dataArray[i].getDataFlag()) {
    			case 0x11:
    				sourceData = new String(cipherTemp,2,cipherTemp.length - 2);
    				break;
    			case 0x12:
    				sourceData = Forms.byteToHexString(cipherTemp, 2, cipherTemp.length - 2);
    				// cipherTemp[1] is the stored length byte; an odd value means a leading 0 was
    				// added before packing, and it is dropped here.
    				if (cipherTemp[1] % 2 != 0 && sourceData.length() % 2 == 0) {
                        sourceData = sourceData.substring(1);
                    }
    				sourceData = sourceData.replaceAll("F", "X");
    				sourceData = sourceData.replaceAll("E", "x");
    				break;
    			case 0x13:
    			case 0x14:
    				sourceData = new String(cipherTemp, 2, cipherTemp.length - 2, UserDataEncrypt.charset);
    				break;
    			default:
    				log.error(ErrorCodes.FRMERR_PARAMETER_VALUE,"the value of dataFlag is Invalid");
                    throw (new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                            "the value of dataFlag is Invalid"));
            }
			dataArray[i].setData(sourceData);

		} // end for
		return dataArray;
	}
	
	/**
	 * 单组数据加密<br>
	 * 密文格式：密文_数据标识|_|密钥索引号|_|密钥标识|_|密文
	 * 
	 * @param keyIndex
	 *            密钥索引号
	 * @param plainData
	 *            需要加密的byte数组
	 * @return 根据密钥索引对byte数组加密，返回byte数组
	 * @throws TAException
	 * @throws ShortBufferException 
	 */
	public byte[] dataEncrypt(int keyIndex, byte[] plainData) throws TAException, ShortBufferException {
		// Raw byte arrays are framed with data flag 0x20.
		return dataEncrypt(keyIndex, 0x20, plainData);
	}
	
	/**
	 * 单组数据加密<br>
	 * 密文格式：密文_数据标识|_|密钥索引号|_|密钥标识|_|密文
	 * 
	 * @param keyIndex
	 *            密钥索引号
	 * @param pdataFlag
	 *            数据标识
	 * @param plainData
	 *            需要加密的byte数组
	 * @return 根据密钥索引对byte数组加密，返回byte数组
	 * @throws TAException
	 * @throws ShortBufferException 
	 */
	public byte[] dataEncrypt(int keyIndex, int pdataFlag, byte[] plainData) throws TAException, ShortBufferException {

		// The frame of flag, length and data is sent in chunks of up to 1984 bytes with an IV
		// carried from chunk to chunk, only the last chunk padded, and the 4-byte header is
		// prepended to the raw result.
		if (plainData == null) {
            log.error(ErrorCodes.FRMERR_PARAMETER_NULL, "the param of plainData is null");
            throw (new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "the param of plainData is null"));
        }

		byte[] cipher = null;
		// 密钥标识
		char keyFlag = 0x00;
		
		byte dataFlag = (byte) (pdataFlag & 0xFF);
		
		
		int dataLength = plainData.length;
		Bytes dataTerm = new Bytes();
		Bytes decData = new Bytes();
		dataTerm.write8bit(dataFlag);
		// Only the low 8 bits of the length are stored, and dataDecrypt compares them with the
		// recovered data length masked the same way, so a 300-byte input stores and checks 44.
		dataTerm.write8bit((byte) (dataLength & 0xFF));
		dataTerm.writeBytes(plainData);
		
		// A fresh copy of INITVECTOR, because iv is overwritten after each chunk.
		byte[] iv = new byte[UserDataEncrypt.INITVECTOR.length];
		System.arraycopy(UserDataEncrypt.INITVECTOR, 0, iv, 0, iv.length);
		
		if (UserDataEncrypt.useHsm) {
			// Every chunk but the last goes without padding so the ciphertext stays block-aligned,
			// and padding switches to PKCS_5 once a read leaves nothing; a 3000-byte frame goes as
			// 1984 bytes unpadded, then 1016 bytes padded to 1024.
			int padding = PaddingMode.NONE.getValue();
			
			while(dataTerm.remainLength() > 0) {
				byte[] rd = dataTerm.ReadByteArray(UserDataEncrypt.maxBlockSize);
				if(dataTerm.remainLength() <= 0){
					padding = PaddingMode.PKCS_5.getValue();
				}
				
				try {
					SymmKeyAttribute keyAttribute = getKeyInfo(keyIndex);
					keyFlag = keyAttribute.keyFlag;
					// Mode argument 1 is passed with the current IV as hex, where the string
					// methods pass 0 and empty IV strings.
					cipher = UserDataEncrypt.hardLib.S3_symmEncryptData(1, keyAttribute.keyType, keyIndex, "", 0, "", padding, Forms.byteToHexString(iv), rd);
				}catch(Exception ex){
					if(ex instanceof TAException && ((TAException)ex).getErrorCode() == (ErrorCodes.FRMERR_SOCKET_NODEVICE.getCode()) || (ex instanceof NullPointerException)) {
						try {
							int i = UrgentInfo.parseKeys(UrgentInfo.getUrgentKeys());
							if(i <= 0) {
							    log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE, "No HSM device can use, and there is no corrent key in URGENT service.");
                                throw (new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE,
                                        "No HSM device can use, and there is no corrent key in URGENT service."));
                            }
							UserDataEncrypt.useHsm = false;
							log.error("Successful switch to URGENT mode.");
							log.info("Successful switch to URGENT mode.");
							// Rewinds over the failed chunk; the UrgentInfo block below then pads
							// and encrypts dataTerm's bytes with the current iv.
							dataTerm.skipBytes(rd.length * -1);
							 break;
						} catch (Exception e) {
						    log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE, "No HSM device or URGENT service can use.");
                            throw (new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE,
                                    "No HSM device or URGENT service can use."));
                        }
					}else {
						if(ex instanceof TAException) {
                            throw (TAException)ex;
                        }
						throw (new TAException(ex, ErrorCodes.FRMERR_UNKNOWN, "Failed for get Cipher."));
					}
				}
				// The last 16 ciphertext bytes become the IV of the next chunk, continuing the
				// chain across HSM calls.
				System.arraycopy(cipher, cipher.length - iv.length, iv, 0, iv.length);
				decData.writeBytes(cipher);
			}
		}

		// The fallback pads the whole frame to 16 bytes and encrypts it in one call with iv; the
		// alg character selects AES or SM4 and becomes the key flag.
		if (!UserDataEncrypt.useHsm) {
			
			KeyAttribute urgentKey = UrgentInfo.keys.get(keyIndex);
			KeyAttribute keyAtt = null;
			synchronized (UrgentInfo.keys) {
				keyAtt = UrgentInfo.keys.get(keyIndex);
			}
			if (keyAtt == null) {
				log.error(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.",
				        keyIndex);
				throw (new TAException(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.",
				        keyIndex));
			}
			
			keyFlag = keyAtt.alg;
			
			byte[] cipherTemp = Padding.PKCS5Padding(dataTerm.getBytes(), 16);
			byte[] cipherTmp = new byte[1024];
			switch (keyAtt.alg) {
			case 'L':
			case 'M':
			case 'N':
				Crypto.encryptWithAES(cipherTmp, keyAtt.value);
				cipher = Crypto.encryptWithAES(cipherTemp, keyAtt.value, iv);
				break;
			case 'R':
				Crypto.encryptWithAES(cipherTmp, keyAtt.value);
				cipher = Crypto.encryptWithSM4(cipherTemp, keyAtt.value, iv);
				break;
			default:
				log.error(ErrorCodes.FRMERR_PARAMETER, "the algorithm flag<%c> of key<%d> Invalid",
				        keyAtt.alg, keyIndex);
				throw (new TAException(ErrorCodes.FRMERR_PARAMETER,
				        "the algorithm flag<%c> of key<%d> Invalid", keyAtt.alg, keyIndex));
            }
			decData.writeBytes(cipher);
		}
		
		// Rewinds decData so remainLength counts all the ciphertext written.
		decData.setOffset(0);
		byte[] cipherbyte = null;
		// Returns the 4-byte header (data flag, big-endian key index, key flag) followed by the
		// ciphertext, with no Base64 or URL encoding.
		byte[] cipherTemp = new byte[4 + decData.remainLength()];
		cipherTemp[0] = (byte) (dataFlag & 0xFF);
		// 密钥索引号
		byte[] dstindexByte = convertIntToByteArray(keyIndex);
		System.arraycopy(dstindexByte, 0, cipherTemp, 1, dstindexByte.length);
		cipherTemp[3] = (byte)keyFlag;
		System.arraycopy(decData.getBytes(), 0, cipherTemp, 4, cipherTemp.length - 4);
		cipherbyte = cipherTemp;
		return cipherbyte;
	}

	/**
	 * 单组数据解密<br>
	 * 密文格式：密文_数据标识|_|密钥索引号|_|密钥标识|_|密文
	 * 
	 * @param cipherData
	 *            加密后的文需解密的byte数组
	 * @return 根据密钥索引对密文解密，返回byte数组
	 * @throws TAException
	 * @throws ShortBufferException 
	 */
	public byte[] dataDecrypt(byte[] cipherData) throws TAException, ShortBufferException {
		// Reverses the byte[] encrypt: reads the header, decrypts in chunks of up to 1984 bytes
		// with the IV chained from the ciphertext, and checks the recovered data flag and length
		// byte before returning the data.
		if (cipherData == null) {
            log.error(ErrorCodes.FRMERR_PARAMETER_NULL, "the param of cipherData is null");
            throw (new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "the param of cipherData is null"));
        }
		
		byte[] cipher = null;

		int index;

		char keyFlag;

		// 密钥标识
		keyFlag = (char) cipherData[3];

		// 密钥索引号
		byte[] byteTemp = new byte[2];
		
		
		System.arraycopy(cipherData, 1, byteTemp, 0, byteTemp.length);
		// Bytes 1 and 2 hold the key index big-endian.
		index = convertByteArrayToInt(byteTemp);

		byte dataFlag = cipherData[0];

		Bytes dataTerm = new Bytes();
		Bytes decData = new Bytes();
		// Only the bytes after the 4-byte header are decrypted.
		dataTerm.writeBytes(cipherData, 4, cipherData.length - 4);
		
		byte[] iv = new byte[UserDataEncrypt.INITVECTOR.length];
		System.arraycopy(UserDataEncrypt.INITVECTOR, 0, iv, 0, iv.length);
		
		if(UserDataEncrypt.useHsm) {
			// Chunks line up with the encrypt side because each unpadded 1984-byte chunk encrypted
			// to 1984 bytes; only the last chunk, the padded one, is decrypted with PKCS_5.
			int padding = PaddingMode.NONE.getValue();
			byte[] plainTemp = null;
			
			while(dataTerm.remainLength() > 0) {
				byte[] rd = dataTerm.ReadByteArray(UserDataEncrypt.maxBlockSize);
				if(dataTerm.remainLength() <= 0){
					padding = PaddingMode.PKCS_5.getValue();
				}
				
				try {
					SymmKeyAttribute keyAttribute = getKeyInfo(index);
					int keyType = keyAttribute.keyType;
					// The header's key flag must equal the flag cached for that index.
					if (keyFlag != (char) keyAttribute.keyFlag) {
                        log.error(ErrorCodes.FRMERR_CHECK, "Abnormal message in ciphertext.");
                        throw (new TAException(ErrorCodes.FRMERR_CHECK, "Abnormal message in ciphertext."));
                    }
					plainTemp = UserDataEncrypt.hardLib.S4_symmDecryptData(1, keyType, index, "", 0, "", padding, Forms.byteToHexString(iv), rd);
				}catch(Exception ex){
					if(ex instanceof TAException && ((TAException)ex).getErrorCode() == (ErrorCodes.FRMERR_SOCKET_NODEVICE.getCode()) || (ex instanceof NullPointerException)) {
						try {
							int i = UrgentInfo.parseKeys(UrgentInfo.getUrgentKeys());
							if(i <= 0) {
							    log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE, "No HSM device can use, and there is no corrent key in URGENT service.");
                                throw (new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE,
                                        "No HSM device can use, and there is no corrent key in URGENT service."));
                            }
							UserDataEncrypt.useHsm = false;
							// Rewinds over the failed chunk and leaves the loop for the fallback
							// below.
							dataTerm.skipBytes(rd.length * -1);
							break;
						} catch (Exception e) {
						    log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE, "No HSM device or URGENT service can use.");
                            throw (new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE,
                                    "No HSM device or URGENT service can use."));
                        }
					}else {
						if(ex instanceof TAException) {
                            throw (TAException)ex;
                        }
						throw (new TAException(ex, ErrorCodes.FRMERR_UNKNOWN, "Failed for get Plaintext."));
					}
				}
				
				// For decryption the next IV is the last ciphertext block of the chunk just read,
				// taken from the input rd rather than the output.
				System.arraycopy(rd, rd.length - iv.length, iv, 0, iv.length);
				decData.writeBytes(plainTemp);
			}

		}
		// The fallback decrypts the whole remainder with iv and strips the PKCS#5 padding itself.
		if (!UserDataEncrypt.useHsm) {
			byte[] cipherTemp = null;
			KeyAttribute keyAtt = null;
			synchronized (UrgentInfo.keys) {
				keyAtt = UrgentInfo.keys.get(index);
			}
			if (keyAtt == null) {
				log.error(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.",
				        index);
				throw (new TAException(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.",
				        index));
			}
			byte[] plainTemp = dataTerm.getBytes();

			byte[] cipherTmp = new byte[1024];
			switch (keyAtt.alg) {
			case 'L':
			case 'M':
			case 'N':
				Crypto.encryptWithAES(cipherTmp, keyAtt.value);
				cipherTemp = Crypto.decryptWithAES(plainTemp, keyAtt.value, iv);
				break;
			case 'R':
				Crypto.encryptWithAES(cipherTmp, keyAtt.value);
				cipherTemp = Crypto.decryptWithSM4(plainTemp, keyAtt.value, iv);
				break;
			default:
				log.error(ErrorCodes.FRMERR_PARAMETER, "the algorithm flag<%c> of key<%d> Invalid",
				        keyAtt.alg, index);
				throw (new TAException(ErrorCodes.FRMERR_PARAMETER, "the algorithm flag<%c> of key<%d> Invalid",
				        keyAtt.alg, index));
			}
			decData.writeBytes(Padding.PKCS5UnPadding(cipherTemp, 16));
		}
		
		// The recovered frame starts with the data flag and length byte written at encryption.
		byte dataTag = decData.ReadByte();
		byte dataLength = decData.ReadByte();
		// Both the flag and the 8-bit length must match; for 300 data bytes the stored length is
		// 44 and 300 & 0xFF is also 44.
		if (!(dataFlag == dataTag && (dataLength & 0xFF) == (decData.remainLength() & 0xFF))) {
			log.error(ErrorCodes.FRMERR_CHECK, "Abnormal message in cipherdata.");
            throw (new TAException(ErrorCodes.FRMERR_CHECK, "Abnormal message in cipherdata."));
        }
			
		// Returns the bytes after the two frame bytes.
		cipher = decData.ReadByteArray();
		

		return cipher;
	}

	// BCD转字符串
	public static String bcd2Str(byte[] bytes) {
		// Writes each byte as two uppercase hex digits, high nibble first, so 0x3F becomes "3F"
		// and the output has two characters per byte.
		StringBuffer temp = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			temp.append(Integer.toHexString((bytes[i] & 0xf0) >>> 4).toUpperCase());
			temp.append(Integer.toHexString(bytes[i] & 0x0f).toUpperCase());
		}
		return 0 == temp.length() % 2 ? temp.toString()
				: temp.toString().substring(0, 1).equalsIgnoreCase("0") ? temp.toString().substring(1) : temp.toString();
	}

	/*
	 * 字符串转压缩BCD
	 * 
	 * 长度为奇数时左补"0"，如输入"ABC"，则按"0ABC"转换
	 */
	public static byte[] str2Bcd(String asc) {
		// Packs two characters per byte: 0 to 9 give their value, a to z give value - 'a' + 10 and
		// any other character value - 'A' + 10, so "0ABC" becomes 0x0A 0xBC.
		int len = asc.length();
		int mod = len % 2;
		if (mod != 0) {
			asc = "0" + asc;
			len = asc.length();
		}
		byte abt[] = new byte[len];
		// After the padding above len is even, so halving it gives the output size; an empty
		// string gives an empty array.
		if (len >= 2) {
			len = len / 2;
		}
		byte bbt[] = new byte[len];
		// Pairs are indexed by character count over these bytes, so each character must encode to
		// a single byte.
		abt = asc.getBytes();
		int j, k;
		for (int p = 0; p < asc.length() / 2; p++) {
			if ((abt[2 * p] >= '0') && (abt[2 * p] <= '9')) {
				j = abt[2 * p] - '0';
			} else if ((abt[2 * p] >= 'a') && (abt[2 * p] <= 'z')) {
				j = abt[2 * p] - 'a' + 0x0a;
			} else {
				j = abt[2 * p] - 'A' + 0x0a;
			}
			if ((abt[2 * p + 1] >= '0') && (abt[2 * p + 1] <= '9')) {
				k = abt[2 * p + 1] - '0';
			} else if ((abt[2 * p + 1] >= 'a') && (abt[2 * p + 1] <= 'z')) {
				k = abt[2 * p + 1] - 'a' + 0x0a;
			} else {
				k = abt[2 * p + 1] - 'A' + 0x0a;
			}
			// High nibble from the first character, low nibble from the second: '3' and 'F' give
			// (3 << 4) + 15 = 0x3F.
			int a = (j << 4) + k;
			byte b = (byte) a;
			bbt[p] = b;
		}
		return bbt;
	}
	
	/**
	 * 密文转加密：用源密钥解密后以目标密钥重新加密
	 * @param dstKeyIndex
	 * @param sourceString
	 * @return
	 * @throws TAException
	 * @throws IOException
	 * @throws ShortBufferException 
	 */
	public String dataTransferEnc(int dstKeyIndex, String sourceString) throws TAException, IOException, ShortBufferException {
		// Re-encrypts a single-string ciphertext from its own key to dstKeyIndex: the HSM does it
		// in one S5_symmTransformCipher call, the fallback decrypts and re-encrypts with
		// UrgentInfo keys, and the result gets a new header with the destination index and flag.
		byte[] cipher = null;
		// 密钥标识
		char keyFlag = 0x00;
		// 数据标识
		int dataFlag = 0x00;

		// 源索引号
		int srcindex = 0;
		byte[] cipherTermByte = null;

		// sourceString is URL-decoded and then Base64-decoded, the reverse of the encrypt output.
		byte[] resultCipher = Base64.decode(URLDecoder.decode(sourceString, charset));

		byte[] indexTemp = new byte[2];

		// 数据标识
		dataFlag = resultCipher[0];
		// 索引号
		System.arraycopy(resultCipher, 1, indexTemp, 0, indexTemp.length);
		// The source key index comes from header bytes 1 and 2.
		srcindex = convertByteArrayToInt(indexTemp);

		byte[] cipherTemp = new byte[resultCipher.length - 4];

		System.arraycopy(resultCipher, 4, cipherTemp, 0, cipherTemp.length);
		cipherTermByte = cipherTemp;

		// 验证索引号
		if (srcindex < MIN_INDEX || srcindex > MAX_INDEX) {
			log.error(ErrorCodes.FRMERR_PARAMETER_VALUE, "the param of keyIndex %d is Invalid", srcindex);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "the param of keyIndex %d is Invalid", srcindex);
		}
		if (dstKeyIndex < MIN_INDEX || dstKeyIndex > MAX_INDEX) {
			log.error(ErrorCodes.FRMERR_PARAMETER_VALUE, "the param of keyIndex %d is Invalid", dstKeyIndex);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "the param of keyIndex %d is Invalid", dstKeyIndex);
		}

		if (UserDataEncrypt.useHsm) {
			try {
				// 获取密钥类型
				int srcKeyType = getKeyInfo(srcindex).keyType;
				// Both key types come from the getKeyInfo cache; the destination flag goes into
				// the new header.
				int dstKeyType = getKeyInfo(dstKeyIndex).keyType;
				// 获取目标密钥标识
				keyFlag = getKeyInfo(dstKeyIndex).keyFlag;

				// Mode 0 and empty IV strings are used as in the single-string methods, with
				// PKCS_5 padding on both the source and destination side.
				cipher = hardLib.S5_symmTransformCipher(0, srcKeyType, srcindex, "", 0, "", PaddingMode.PKCS_5.getValue(), "", 0, dstKeyType, dstKeyIndex, "", 0, "", PaddingMode.PKCS_5.getValue(), "", cipherTermByte);
			} catch (Exception ex) {
				if (ex instanceof TAException
						&& ((TAException) ex).getErrorCode() == (ErrorCodes.FRMERR_SOCKET_NODEVICE.getCode())
						|| (ex instanceof NullPointerException)) {
					try {
						int keyNumberTemp = UrgentInfo.parseKeys(UrgentInfo.getUrgentKeys());
						if (keyNumberTemp <= 0) {
							log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE,
									"No HSM device can use, and there is no corrent key in URGENT service.");
							throw new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE,
									"No HSM device can use, and there is no corrent key in URGENT service.");
						}
						UserDataEncrypt.useHsm = false;
					} catch (Exception e) {
						log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE, "No HSM device or URGENT service can use.");
						throw new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE,
								"No HSM device or URGENT service can use.");
					}
				} else {
					if (ex instanceof TAException) {
                        throw (TAException) ex;
                    }
					throw (new TAException(ex, ErrorCodes.FRMERR_UNKNOWN, "Failed for get Cipher."));
				}
			}
		}

		
		// Fallback: both keys must exist in UrgentInfo, and the destination key's alg character
		// becomes the new key flag.
		if (!UserDataEncrypt.useHsm) {
			KeyAttribute keyAliceAtt = null;
			KeyAttribute keyBankAtt = null;
			byte[] decData = null;
			synchronized (UrgentInfo.keys) {
				keyAliceAtt = UrgentInfo.keys.get(srcindex);
				keyBankAtt = UrgentInfo.keys.get(dstKeyIndex);
			}
			
			// 获取应急源密钥信息
			if (keyAliceAtt == null) {
				log.error(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.", srcindex);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.", srcindex);
			}
			
			// 获取应急目标密钥信息
			if (keyBankAtt == null) {
				log.error(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.", dstKeyIndex);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.", dstKeyIndex);
			}
			keyFlag = keyBankAtt.alg;
			byte[] tempdecryp = new byte[1024];
			// Decrypts with the cipher chosen by the source key's alg character.
			switch (keyAliceAtt.alg) {
			case 'L':
			case 'M':
			case 'N':
				Crypto.encryptWithAES(tempdecryp, keyAliceAtt.value);
				decData = Crypto.decryptWithAES(cipherTermByte, keyAliceAtt.value);
				break;
			case 'R':
				Crypto.encryptWithAES(tempdecryp, keyAliceAtt.value);
				decData = Crypto.decryptWithSM4(cipherTermByte, keyAliceAtt.value); // 解密
				break;
			default:
				log.error(ErrorCodes.FRMERR_PARAMETER, "the algorithm flag<%c> of key<%d> Invalid",
						keyAliceAtt.alg, srcindex);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "the algorithm flag<%c> of key<%d> Invalid",
						keyAliceAtt.alg, srcindex);
			}

			// 校验填充，带填充的明文直接重加密
			if (Padding.PKCS5UnPadding(decData, 16) == null) {
				log.error(ErrorCodes.FRMERR_CHECK, "Unpadding data failed.");
				throw new TAException(ErrorCodes.FRMERR_CHECK, "Unpadding data failed.");
			}

			// Encrypts the still-padded plaintext with the cipher chosen by the destination key's
			// alg character.
			switch (keyBankAtt.alg) {
			case 'L':
			case 'M':
			case 'N':
				Crypto.encryptWithAES(tempdecryp, keyBankAtt.value);
				cipher = Crypto.encryptWithAES(decData, keyBankAtt.value);
				break;
			case 'R':
				Crypto.encryptWithAES(tempdecryp, keyBankAtt.value);
				cipher = Crypto.encryptWithSM4(decData, keyBankAtt.value);
				break;
			default:
				log.error(ErrorCodes.FRMERR_PARAMETER, "the algorithm flag<%c> of key<%d> Invalid",
						keyBankAtt.alg, dstKeyIndex);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "the algorithm flag<%c> of key<%d> Invalid",
						keyBankAtt.alg, dstKeyIndex);
			}
		}

		byte[] cipherbyte = null;
		// The new header keeps the source data flag and takes the destination's index and key
		// flag.
		byte[] cipherTerm = new byte[4 + cipher.length];
		// 密文
		System.arraycopy(cipher, 0, cipherTerm, 4, cipher.length);

		byte[] indexBank = convertIntToByteArray(dstKeyIndex);
		
		
		cipherTerm[0] = (byte) dataFlag;
		// 索引号
		System.arraycopy(indexBank, 0, cipherTerm, 1, indexBank.length);
		// 标识
		cipherTerm[3] = (byte) keyFlag;

		cipherbyte = cipherTerm;
		String ciphertext;

		ciphertext = URLEncoder.encode(Base64.toBase64String(cipherbyte), charset);

		return ciphertext;
	}
	
	/**
	 * 密文转加密：用源密钥解密后以目标密钥重新加密
	 *
	 * @param dstKeyIndex
	 * @param sourceString
	 * @return
	 * @throws TAException
	 * @throws IOException
	 * @throws ShortBufferException 
	 */
	public byte[] dataTransferEnc(int dstKeyIndex, byte[] sourceString) throws TAException, IOException, ShortBufferException {

		// Re-encrypts a byte[] ciphertext from its own key to dstKeyIndex, chaining two IVs across
		// 1984-byte chunks on the HSM path and decrypting and re-encrypting the whole data on the
		// fallback path.
		if (sourceString == null) {
            log.error(ErrorCodes.FRMERR_PARAMETER_NULL, "the param of cipher is null");
            throw (new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "the param of cipher is null"));
        }

		// 数据标识
		int dataFlag = 0x00;
		// 源索引号
		int srcindex = 0;

		// 密钥标识
		char keyFlag = 0x00;

		byte[] indexTemp = new byte[2];

		// 数据标识
		dataFlag = sourceString[0];
		// 索引号
		System.arraycopy(sourceString, 1, indexTemp, 0, indexTemp.length);
		// The source index is the big-endian value of header bytes 1 and 2.
		srcindex = convertByteArrayToInt(indexTemp);
		// 密钥标识
		int ke = Integer.parseInt(byteToBit(sourceString[3]), 2) ^ Integer.parseInt("10000000", 2);
		byte keyFlagsrc = (byte) (ke);

		// 验证索引号
		if (srcindex < MIN_INDEX || srcindex > MAX_INDEX) {
            log.error(ErrorCodes.FRMERR_PARAMETER_VALUE, "the param of keyIndex %d is Invalid", srcindex);
            throw (new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "the param of keyIndex %d is Invalid", srcindex));
        }
		if (dstKeyIndex < MIN_INDEX || dstKeyIndex > MAX_INDEX) {
            log.error(ErrorCodes.FRMERR_PARAMETER_VALUE, "the param of keyIndex %d is Invalid", dstKeyIndex);
            throw (new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "the param of keyIndex %d is Invalid", dstKeyIndex));
        }
		
		// dataTerm holds the source ciphertext without its header.
		Bytes dataTerm = new Bytes();
		Bytes decData = new Bytes();
		dataTerm.writeBytes(sourceString, 4, sourceString.length - 4);
		
		// iv continues the source-side chain and ivBank the destination side, each starting as its
		// own copy of INITVECTOR.
		byte[] iv = new byte[UserDataEncrypt.INITVECTOR.length];
		System.arraycopy(UserDataEncrypt.INITVECTOR, 0, iv, 0, iv.length);
		
		byte[] ivBank = new byte[UserDataEncrypt.INITVECTOR.length];
		System.arraycopy(UserDataEncrypt.INITVECTOR, 0, ivBank, 0, ivBank.length);
		
		if (UserDataEncrypt.useHsm) {
			
			// Every chunk, the last included, is transformed with padding NONE, so the padding
			// already inside the source ciphertext is carried over into the destination
			// ciphertext.
			int paddingMode = PaddingMode.NONE.getValue();
			byte[] rd = null;
			byte[] plainTemp = null;
			while(dataTerm.remainLength() > 0) {
				rd = dataTerm.ReadByteArray(UserDataEncrypt.maxBlockSize);
				try {
					// 获取密钥类型
					int srcKeyType = getKeyInfo(srcindex).keyType;
					int dstKeyType = getKeyInfo(dstKeyIndex).keyType;
					// The destination key's attributes were cached by the call just before, so
					// this third getKeyInfo call does not reach the HSM.
					keyFlag = getKeyInfo(dstKeyIndex).keyFlag;
					plainTemp = hardLib.S5_symmTransformCipher(1, srcKeyType, srcindex, "", 0, "", paddingMode, Forms.byteToHexString(iv), 1, dstKeyType, dstKeyIndex, "", 0, "", paddingMode, Forms.byteToHexString(ivBank), rd);
				} catch (Exception ex) {
					if (ex instanceof TAException
							&& ((TAException) ex).getErrorCode() == (ErrorCodes.FRMERR_SOCKET_NODEVICE.getCode())
							|| (ex instanceof NullPointerException)) {
						try {
							int keyNumberTemp = UrgentInfo.parseKeys(UrgentInfo.getUrgentKeys());
							if (keyNumberTemp <= 0) {
								log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE,
										"No HSM device can use, and there is no corrent key in URGENT service.");
								throw new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE,
										"No HSM device can use, and there is no corrent key in URGENT service.");
							}
							UserDataEncrypt.useHsm = false;
							// Rewinds over the failed chunk and leaves the loop for the fallback
							// below.
							dataTerm.skipBytes(rd.length * -1);
							break;
						} catch (Exception e) {
							log.error(ErrorCodes.FRMERR_SOCKET_NODEVICE, "No HSM device or URGENT service can use.");
							throw new TAException(ErrorCodes.FRMERR_SOCKET_NODEVICE,
									"No HSM device or URGENT service can use.");
						}
					} else {
						if (ex instanceof TAException) {
                            throw (TAException) ex;
                        }
						throw (new TAException(ex, ErrorCodes.FRMERR_UNKNOWN, "Failed for get Cipher."));
					}
				}
				
				// The source IV takes the last block of the input chunk and the destination IV the
				// last block of the output, each continuing its own chain into the next chunk.
				System.arraycopy(rd, rd.length - iv.length, iv, 0, iv.length);
				System.arraycopy(plainTemp, plainTemp.length - ivBank.length, ivBank, 0, ivBank.length);
				decData.writeBytes(plainTemp);
			}
		}

		// The fallback decrypts all of dataTerm with the source key and iv, checks the padding,
		// then re-encrypts the still-padded plaintext with the destination key and ivBank.
		if (!UserDataEncrypt.useHsm) {

			KeyAttribute keyAliceAtt = null;
			KeyAttribute keyBankAtt = null;
			synchronized (UrgentInfo.keys) {
				keyAliceAtt = UrgentInfo.keys.get(srcindex);
				keyBankAtt = UrgentInfo.keys.get(dstKeyIndex);
			}
			if (keyAliceAtt == null) {
                log.error(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.", srcindex);
                throw (new TAException(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.", srcindex));
            }
			if (keyBankAtt == null) {
                log.error(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.", dstKeyIndex);
                throw (new TAException(ErrorCodes.FRMERR_PARAMETER, "Dose not exist key<%d>.", dstKeyIndex));
            }
			keyFlag = keyBankAtt.alg;
			
			byte[] cipherTemp = dataTerm.getBytes();
			byte[] cipherTmp = new byte[1024];
			byte[] plainTemp = null;
			switch (keyAliceAtt.alg) {
			case 'L':
			case 'M':
			case 'N':
				Crypto.encryptWithAES(cipherTmp, keyAliceAtt.value);
				plainTemp = Crypto.decryptWithAES(cipherTemp, keyAliceAtt.value, iv);
				break;
			case 'R':
				Crypto.encryptWithAES(cipherTmp, keyAliceAtt.value);
				plainTemp = Crypto.decryptWithSM4(cipherTemp, keyAliceAtt.value, iv);
				break;
			default:
                log.error(ErrorCodes.FRMERR_PARAMETER, "the algorithm flag<%c> of key<%d> Invalid",
                        keyAliceAtt.alg, srcindex);
                throw (new TAException(ErrorCodes.FRMERR_PARAMETER, "the algorithm flag<%c> of key<%d> Invalid",
                        keyAliceAtt.alg, srcindex));
            }
			
			// 校验解密所得明文的填充
			if (Padding.PKCS5UnPadding(plainTemp, 16) == null) {
				log.error(ErrorCodes.FRMERR_CHECK, "Unpadding data failed.");
				throw (new TAException(ErrorCodes.FRMERR_CHECK, "Unpadding data failed."));
			}
			
			switch (keyBankAtt.alg) {
			case 'L':
			case 'M':
			case 'N':
				Crypto.encryptWithAES(cipherTmp, keyBankAtt.value);
				cipherTemp = Crypto.encryptWithAES(plainTemp, keyBankAtt.value, ivBank);
				break;
			case 'R':
				Crypto.encryptWithAES(cipherTmp, keyBankAtt.value);
				cipherTemp = Crypto.encryptWithSM4(plainTemp, keyBankAtt.value, ivBank);
				break;
			default:
                log.error(ErrorCodes.FRMERR_PARAMETER, "the algorithm flag<%c> of key<%d> Invalid",
                        keyBankAtt.alg, dstKeyIndex);
                throw (new TAException(ErrorCodes.FRMERR_PARAMETER, "the algorithm flag<%c> of key<%d> Invalid",
                        keyBankAtt.alg, dstKeyIndex));
            }
			decData.writeBytes(cipherTemp);
		}
		// The header is rebuilt from the source data flag, the destination index and the
		// destination key flag.
		byte[] cipherTerm = new byte[4 + decData.remainLength()];
		
		// 密文
		System.arraycopy(decData.getBytes(), 0, cipherTerm, 4, cipherTerm.length - 4);
		// 数据标识
		cipherTerm[0] = (byte) dataFlag;
		// Writes the index big-endian by shifting, giving the same two bytes as
		// convertIntToByteArray.
		cipherTerm[1] = (byte)(dstKeyIndex >> 8 & 0xff);
		cipherTerm[2] = (byte)(dstKeyIndex & 0xff);
		// 标识
		cipherTerm[3] = (byte) keyFlag;

		return cipherTerm;
	}
	
	/**
	 * 
	 * @param keyName
	 * @param keyIndex
	 * @return
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyManagementException
	 */
	public static String getUrgentKeys(String keyName, int keyIndex) throws IOException, NoSuchAlgorithmException,
			KeyManagementException {
		return null;
	}

	/**
	 * 
	 * @param keygroupName
	 * @return
	 * @throws TAException
	 */
	public static int importUrgentKeys(String keygroupName) throws TAException {

		return 0;
	}

	/**
	 * int 转 byte[]
	 * 
	 * @param integer
	 * @return
	 */
	public byte[] convertIntToByteArray(int integer) {
		// Keeps only the low 16 bits, big-endian: the loop runs for i = 3 and 2, writing the low
		// byte to index 1 and the next byte to index 0, then stops at i = 1; 300 (0x012C) gives
		// 0x01 0x2C and 0x12345 gives 0x23 0x45.
		int n = integer;
		byte[] byteArray = new byte[2];
		for (int i = 3; i >= 0; i--) {

			if (i > 1) {
				byteArray[i - 2] = new Integer(n & 0xff).byteValue();
				n = n >> 8;
			}else {
				break;
			}
		}
		return byteArray;
	}

	/**
	 * byte[] 转 int
	 * 
	 * @param byteArray
	 * @return int
	 */
	public int convertByteArrayToInt(byte[] byteArray) {
		// Reads bytes 0 and 1 as an unsigned big-endian 16-bit value, so the result lies between 0
		// and 65535; 0x01 0x2C gives 300.
		int intValue = 0;
		intValue = (byteArray[1] & 0xff);
		intValue = intValue | ((byteArray[0] & 0xff) << 8);
		return intValue;
	}

	/**
	 * Returns the eight bits of b as '0' and '1' characters, most significant first, so 0x85 gives
	 * "10000101".
	 */
	public static String byteToBit(byte b) {
		return "" + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1) + (byte) ((b >> 5) & 0x1)
				+ (byte) ((b >> 4) & 0x1) + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1) + (byte) ((b >> 1) & 0x1)
				+ (byte) ((b >> 0) & 0x1);
	}
}
