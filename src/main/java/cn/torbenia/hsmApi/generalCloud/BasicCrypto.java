/*
 * Runs symmetric encryption, decryption and MAC, RSA and SM2 encryption, signing and verification,
 * and hashing by calling a hardware crypto library (HardLib) reached through an HSMConnectionPool.
 * Each public entry point copies the pool's HardLib and Logger into the static fields hardLib and
 * log before doing any work. The non-public helpers (getKeyInfo(int), asymmericCiperCaculation,
 * verifyMAC, transfer) read those statics, so a public call must come first, and every thread
 * shares whichever pool called last. Symmetric keys named by index get their type and algorithm
 * letter from getKeyInfo, which caches them per index in symmKey. Data larger than 4096 bytes is
 * sent to the device in chunks, with the IV or hash state carried from one chunk to the next.
 */
package cn.torbenia.hsmApi.generalCloud;

import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.util.encoders.Base64;
import cn.torbenia.SJJ1310.devices.Driver;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

public class BasicCrypto {
	/**
	 * Shared by every caller and overwritten on each public call. The private and protected
	 * helpers use these fields instead of taking a pool argument.
	 */
	private static HardLib hardLib = null;
	private static Logger log = null;
	
	/**
	 * Chunk size for symmetric encrypt/decrypt. Every chunk except the last is sent unpadded, so
	 * this must stay a multiple of both IV lengths used here (8 and 16); 4096 is a multiple of
	 * both.
	 */
	private static int maxBlockSize = 4096;
	/**
	 * Cache of key attributes keyed by key index, filled by getKeyInfo. All access goes through a
	 * synchronized block on this map. Nothing in this class removes entries, so each index is read
	 * from the device only once per JVM.
	 */
	private static HashMap<Integer, SymmKeyAttribute> symmKey = new HashMap<Integer, SymmKeyAttribute>();
	
	private static final String BEGIN_CERT_REQ =
    "-----BEGIN CERTIFICATE REQUEST-----";
	private static final String END_CERT_REQ =
    "-----END CERTIFICATE REQUEST-----";
	private static final int CERT_REQ_LINE_LENGTH = 76;
	
	/**
	 * 简单密钥
	 * 
	 */
	public static class SimpleKey{
		/**密钥索引*/
		int id = 0;
		/**算法*/
		String algrithm;
		/**密钥二进制串*/
		String encryptedKeyMaterial;
		
		/**
		 * An id other than 0 makes every method treat it as a key index on the device and ignore
		 * encryptedKeyMaterial. An id of 0 selects the material path.
		 */
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getAlgrithm() {
			return algrithm;
		}
		public void setAlgrithm(String algrithm) {
			this.algrithm = algrithm;
		}
		public String getEncryptedKeyMaterial() {
			return encryptedKeyMaterial;
		}
		public void setEncryptedKeyMaterial(String encryptedKeyMaterial) {
			this.encryptedKeyMaterial = encryptedKeyMaterial;
		}
		/**
		 * 【功能说明】：设置SimpleKey参数
		 * 【参数说明】：
		 * @param id 密钥索引
		 * @param algrithm 算法{"SYM"、"RSA"、"SM2"}
		 */
		public SimpleKey(int id, String algrithm){
			// Leaves encryptedKeyMaterial null, so this key only works through the index path,
			// which needs a non-zero id.
			this.id = id;
			this.algrithm = algrithm;
		}
		/**
		 * 【功能说明】：设置SimpleKey参数
		 * 【参数说明】：
		 * @param encryptedKeyMaterial 密钥二进制串
		 * @param algrithm 算法{"SYM"、"RSA"、"SM2"}
		 */
		public SimpleKey(String encryptedKeyMaterial, String algrithm){
			// Leaves id at 0, which sends operations to the material branch. The string's expected
			// encoding depends on the call: hex for RSA/SM2 public-key use in encrypt and verify,
			// and Base64 for RSA/SM2 private-key use in decrypt and sign. For SYM keys the first
			// character is read as the algorithm letter.
			this.algrithm = algrithm;
			this.encryptedKeyMaterial = encryptedKeyMaterial;
		}
	}
	/**
	 * 密钥属性
	 * 
	 */
	protected static class SymmKeyAttribute{
		/**密钥类型*/
		int keyType;
		/**密钥算法标识*/
		char keyAlg;
		/**
		 * keyType holds the first field of the device's key info parsed as hex, and keyAlg the
		 * first character of the second field. Both are set by getKeyInfo and are mostly read
		 * directly as fields rather than through these accessors.
		 */
		public int getKeyType() {
			return keyType;
		}
		public void setKeyType(int keyType) {
			this.keyType = keyType;
		}
		public char getKeyAlg() {
			return keyAlg;
		}
		public void setKeyAlg(char keyAlg) {
			this.keyAlg = keyAlg;
		}
		public SymmKeyAttribute(){
			
		}
		static SymmKeyAttribute getInstance(){
			SymmKeyAttribute keyInfo = new SymmKeyAttribute();
			return keyInfo;
		}

	}
	/**
	 * 加解密模式
	 */
	public enum MODE{
		/**ECB模式*/
		ECB("ECB"),
		/**CBC模式*/
		CBC("CBC"),
		/**CFB模式*/
		CFB("CFB"),
		/**OFB模式*/
		OFB("OFB"),
		;
		private String name;
	    private MODE(String name){
	        this.name = name;
	    }
	    /**
	     * Returns the label that encrypt and decrypt compare against: "ECB", "CBC", "CFB" and
	     * "OFB" map to device mode codes 0, 1, 2 and 3.
	     */
	    @Override
	    public String toString() {
	        return name;
	    }
	}
	/**
	 * 填充方式
	 */
	public enum PADDING{
		/**PBOC2.0填充，8字节倍数*/
	    PBOC2ENCPADDING("PBOC2ENCPADDING"),
	    /**PBOC2.0填充，MAC*/
	    PBOC2MACPADDING("PBOC2MACPADDING"),
	    /**PBOC3.0填充*/
	    ISO97971PADDING2("ISO9797-1PADDING2"),
	    /**PBOC3.0填充，MAC*/
	    ANSIX919PADDING("ANSIX919PADDING"),
	    /**PBOC3.0填充，MAC*/
	    ISO97971PADDING1("ISO9797-1PADDING1"),
	    /**PBOC3.0填充*/
	    ISOX923PADDING("ISOX923PADDING"),
	    /**PKCS5填充*/
	    PKCS5PADDING("PKCS5PADDING"),
	    /**PBOC3.0填充*/
	    PBOC3ENCPADDING("PBOC3ENCPADDING"),
	    /**无填充，8字节倍数*/
	    NOPADDING("NOPADDING");
	    private String name;
	    private PADDING(String name){
	        this.name = name;
	    }
	    /**
	     * Returns the label handed to Driver.PaddingMode.getObject. If that lookup returns null,
	     * the symmetric and MAC methods throw.
	     */
	    @Override
	    public String toString() {
	        return name;
	    }
	}
	/**
	 * HASH
	 */
	public enum HASH{
		/**hash算法：SHA-1*/
		SHA1("SHA1"), 
		/**hash算法：MD5*/
		MD5("MD5"), 
		/**hash算法：ISO10118-2*/
		ISO101182("ISO10118-2"),
		/**hash算法：SHA-224*/
		SHA224("SHA-224"),
		/**hash算法：SHA-256*/
		SHA256("SHA-256"),
		/**hash算法：SHA-384*/
		SHA384("SHA-384"),
		/**hash算法：SHA-512*/
		SHA512("SHA-512"),
		/**hash算法：SM3*/
		SM3("SM3"),
		;

	    private String name;
	    private HASH(String name){
	        this.name = name;
	    }
	    /**
	     * Returns the label that hash, sign and verify compare by string to choose the device's
	     * numeric hash flag.
	     */
	    @Override
	    public String toString() {
	        return name;
	    }
	}
	
	/**
	 * 【功能说明】对称/RSA/SM2加密<br>
	 * 【参数说明】<br>
	 * @param hsm 密码机对象
	 * @param key 数据加密密钥，<i>SYM:{({idx,alg},{undefined})，<br>
				RSA:{({idx,RSA},{undefined})或({undefined},{modulus,exponent})，<br>SM2:{({idx,SM2},{undefined})或({undefined},{pubKey})
	 * @param mode 对称加密的工作模式，默认CBC
	 * @param padding 对称加密的数据填充格式，默认PKCS5PADDING
	 * @param inData 待加密的数据，二进制数据组
	 * @return 输出结果data 对称加密密文，二进制数据组
	 * @throws TAException 
	 */
	public static byte[] encrypt(HSMConnectionPool hsm, SimpleKey key, BasicCrypto.MODE mode, BasicCrypto.PADDING padding, byte[] inData) throws TAException{
		// Device mode code for the symmetric branch. It stays 0 for RSA and SM2, where it is not
		// used.
		int encMode = 0;

		if(hsm == null)
			throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,"接口尚未初始化");
		// Assigns the shared statics and the local copies together. getKeyInfo below is given the
		// local hardLib, so it does not depend on the static field.
		HardLib hardLib = BasicCrypto.hardLib = hsm.getHardLib();
		Logger log = BasicCrypto.log = hsm.getLogger();
		byte[] ret = null;
		if(inData == null){
			log.error("Value of Parameter null of inData.");
			throw new TAException("Value of Parameter null of inData.");
		}
		if(key == null)
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"密钥实例尚未初始化");
		String algFlag = key.getAlgrithm();
		// A null mode or padding falls back to CBC with PKCS5PADDING. Both defaults apply only to
		// the SYM branch.
		if(mode == null)
			mode = MODE.CBC;
		if(padding == null)
			padding = PADDING.PKCS5PADDING;
		/**initVector 长度按照 对称密钥的类型*/
		byte[] initVector = null;

		if(algFlag.equals("SYM")){	//对称加解密处理
			Object KEY = null;
			int keyType = 0;
			char keyAlg = 0;
			
			// Index path: the cached attributes decide the IV length and, through keyType, whether
			// the key has to be converted before use.
			if(key.getId()!=0){
				KEY = key.getId();
				SymmKeyAttribute attrib = getKeyInfo(hardLib, (Integer)KEY);
				// Algorithm letters X, Y and Z get an 8-byte IV, and every other letter gets 16
				// bytes. The new array is zero-filled, so the first block runs with a zero IV.
				switch(attrib.keyAlg){
				case 'X':					
				case 'Y':					
				case 'Z':
					initVector = new byte[8];
					break;
				default:
					initVector = new byte[16];
					break;
				}
				
				keyType = attrib.keyType;
				keyAlg = attrib.keyAlg;
				
				// Key types outside the listed set are converted by AN_keyTypeTransfer into type
				// 0x0A. Its first returned element then replaces the numeric index as the key
				// object.
				if(keyType!=10 && keyType!=0 && keyType!=265 && keyType!=777 && keyType!=11 && keyType!=17){
					KEY = hardLib.AN_keyTypeTransfer(keyType,
							KEY, 0x0A, keyAlg)[0];
					keyType = 0x0A;
				}
			}else if(key.getId() == 0){
				KEY = key.getEncryptedKeyMaterial();
				if(((String)KEY).startsWith("Z")||((String)KEY).startsWith("Y")||((String)KEY).startsWith("X")){
					initVector = new byte[8];
				}else {
					initVector = new byte[16];
				}
				keyType = 0x0A;
				keyAlg = ((String)KEY).charAt(0);
				KEY = hardLib.AN_keyTypeTransfer(keyType,
						KEY, 0x0A, keyAlg)[0];
			}
			String flag = mode.toString();
			String pad = padding.toString();
			// Turns the mode label into the device code. The final else is reached only if a MODE
			// constant with another label is added.
			if(flag.equals("ECB")){
				encMode = 0;
			}
			else if(flag.equals("CBC"))
				encMode = 1;
			else if(flag.equals("CFB"))
				encMode = 2;
			else if(flag.equals("OFB"))
				encMode = 3;
			else{
				log.error("Encrypt Mode <%s> Invalid.", flag);
				throw new TAException("Encrypt Mode <%s> Invalid.", flag);
			}
			
			// Validates the padding before any device call. The same lookup is repeated for the
			// final block below.
			Driver.PaddingMode padMode = Driver.PaddingMode.getObject(pad);
			if(padMode == null){
				log.error("Padding Mode <%s> Invalid.", pad);
				throw new TAException("Padding Mode <%s> Invalid.", pad);
			}
			
			byte[] inBlock = null;
			byte[] outBlock = null;
			int offset = 0;
			
			// The first block is min(maxBlockSize, inData.length) bytes. Empty input gives a
			// zero-length block that goes straight to the padded final call.
			if(maxBlockSize < inData.length)
				inBlock = new byte[maxBlockSize];
			else
				inBlock = new byte[inData.length];

			System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
			
			//分块循环加密过程中不使用填充，仅最后一块按传入参数填充
			byte[] outData = new byte[inData.length + initVector.length];
			
			// Example with 10000 bytes: two unpadded 4096-byte chunks are sent (offset 0, then
			// 4096), and the remaining 1808 bytes go to the final padded call. With exactly 8192
			// bytes the loop runs once, and the second 4096 bytes are the padded final block.
			while(inData.length - offset > maxBlockSize ){
					// Intermediate chunks use PaddingMode.NONE, so their output length equals
					// their input length and offset stays aligned with inData.
					outBlock = hardLib.S3_symmEncryptData(
							encMode, keyType, KEY, null, 0, null, Driver.PaddingMode.NONE.getValue(), Forms.byteToHexString(initVector), inBlock);
					// Carries the chaining state into the next call, because each device call
					// starts fresh from the IV it is given. ECB needs no state.
					switch(encMode){
					case 0:
						break;
					case 1:		//CBC Mode
					case 2:		//CFB Mode
						//将本块密文最后 initVector.length 个字节作为初始化向量
						System.arraycopy(outBlock, outBlock.length - initVector.length, initVector, 0, initVector.length);
						break;
					case 3:	//OFB Mode
						// In OFB, XOR of the chunk's last plaintext block with its last ciphertext
						// block gives the last keystream block, which feeds the next chunk.
						int o = inBlock.length - initVector.length;
						for(int i=0; i<initVector.length; i++)
							initVector[i] = (byte) ((inBlock[o + i] ^ outBlock[o +i]) & 0x00FF);
						break;
					}
				System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
				offset += outBlock.length;
				//计算下一块输入数据块的长度，inData数组最后一组块长度可能小于maxBlockSize
				if(maxBlockSize > (inData.length - offset))
					inBlock = new byte[inData.length - offset];

				// inBlock is reallocated only when the remainder is shorter than maxBlockSize.
				// Otherwise the same 4096-byte array is refilled in place.
				System.arraycopy(inData, offset, inBlock, 0, inBlock.length);

			}
			//最后一组数据块，填充按照传入参数
			outBlock = hardLib.S3_symmEncryptData(
					encMode, keyType, KEY, null, 0, null, Driver.PaddingMode.getObject(pad).getValue(), Forms.byteToHexString(initVector), inBlock);
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;

			// Copies out just the bytes written. The IV-sized headroom in outData is dropped.
			ret = new byte[offset];
			System.arraycopy(outData, 0, ret, 0, offset);
			
		}else if(algFlag.equals("RSA")){	//RSA加解密处理
			// RSA by index, or by hex-decoded public key material. The constant 1 is passed
			// through to the library as is.
			if (key.getId()!=0){
				ret = hardLib.rsaEncryptData(key.getId(),1,inData);
			}else if(key.getEncryptedKeyMaterial()!=null || key.getEncryptedKeyMaterial()!=""){
				ret = hardLib.rsaEncryptData(Forms.hexStringToByte(key.getEncryptedKeyMaterial()),1,inData);
			}
		}else if(algFlag.equals("SM2")){					//SM2加解密处理
			// SM2 encryption by public key index, or by hex-decoded public key material.
			if (key.getId()!=0){
				ret = hardLib.E3_encDataBySM2PublicKey(inData,key.getId());
			}else if(key.getEncryptedKeyMaterial()!=null || key.getEncryptedKeyMaterial()!=""){
				ret = hardLib.E3_encDataBySM2PublicKey(inData,Forms.hexStringToByte(key.getEncryptedKeyMaterial()));
			}
		}else{
			log.error("This method does not support other options.<%s>", algFlag.toString());
			throw new TAException("This method does not support other options.<%s>", algFlag.toString());
		}
		return ret;// 返回输出结果
	}
	/**
	 * 【功能说明】对称/RSA/SM2解密<br>
	 * 【参数说明】<br>
	 * @param hsm 密码机对象
	 * @param key 数据加密密钥，<i>SYM:{({idx,alg},{undefined})，<br>RSA:{({idx,RSA},{undefined})或({undefined},{modulus,exponent})，<br>SM2:{({idx,SM2},{undefined})或({undefined},{privKey})
	 * @param mode 对称加密工作模式，默认CBC
	 * @param padding 对称加密数据填充格式，默认PKCS5
	 * @param inData 待解密的数据，二进制数据组
	 * @return 输出结果data 对称解密明文，二进制数据组
	 * @throws TAException 
	 */
	public static byte[] decrypt(HSMConnectionPool hsm, SimpleKey key, BasicCrypto.MODE mode, BasicCrypto.PADDING padding, byte[] inData) throws TAException{
		int encMode = 0;
		if(hsm == null)
			throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,"接口尚未初始化");
		HardLib hardLib = BasicCrypto.hardLib = hsm.getHardLib();
		Logger log = BasicCrypto.log = hsm.getLogger();
		byte[] ret = null;
		if(inData == null){
			log.error("Invalid null algFlag for inData.");
			throw new TAException("Invalid null algFlag for inData.");
		}
		if(key == null)
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"密钥实例尚未初始化");
		String algFlag = key.getAlgrithm();
		if(mode == null)
			mode = MODE.CBC;
		if(padding == null)
			padding = PADDING.PKCS5PADDING;
		/**initVector 长度按照 对称密钥的类型*/
		byte[] initVector = null;
		// Mirrors encrypt: the same key lookup, IV sizing, mode mapping and 4096-byte chunking,
		// with S4_symmDecryptData in place of encryption.
		if(algFlag.equals("SYM")){	//对称解密处理
			Object KEY = null;
			int keyType = 0;
			char keyAlg = 0;
			
			if(key.getId()!=0){
				KEY = key.getId();
				SymmKeyAttribute attrib = getKeyInfo(hardLib, (Integer)KEY);
				switch(attrib.keyAlg){
				case 'X':					
				case 'Y':					
				case 'Z':
					initVector = new byte[8];
					break;
				default:
					initVector = new byte[16];
					break;
				}
				
				keyType = attrib.keyType;
				keyAlg = attrib.keyAlg;
				
				// The set of key types used without conversion is smaller here than in encrypt.
				// Types other than 10, 777 and 11 are converted to 0x0A first.
				if(keyType!=10 && keyType!=777 && keyType!=11){
					KEY = hardLib.AN_keyTypeTransfer(keyType,
							KEY, 0x0A, keyAlg)[0];
					keyType = 0x0A;
				}
			}else if(key.getId() == 0){
				KEY = key.getEncryptedKeyMaterial();
				if(((String)KEY).startsWith("Z")||((String)KEY).startsWith("Y")||((String)KEY).startsWith("X")){
					initVector = new byte[8];
				}else {
					initVector = new byte[16];
				}
				keyType = 0x0A;
				keyAlg = ((String)KEY).charAt(0);
				KEY = hardLib.AN_keyTypeTransfer(keyType,
						KEY, 0x0A, keyAlg)[0];
			}
			
			String flag = mode.toString();
			String pad = padding.toString();
			if(flag.equals("ECB")){
				encMode = 0;
			}
			else if(flag.equals("CBC"))
				encMode = 1;
			else if(flag.equals("CFB"))
				encMode = 2;
			else if(flag.equals("OFB"))
				encMode = 3;
			else{
				log.error("Encrypt Mode <%s> Invalid.", flag);
				throw new TAException("Encrypt Mode <%s> Invalid.", flag);
			}
			
			Driver.PaddingMode padMode = Driver.PaddingMode.getObject(pad);
			if(padMode == null){
				log.error("Padding Mode <%s> Invalid.", pad);
				throw new TAException("Padding Mode <%s> Invalid.", pad);
			}
			
			byte[] inBlock = null;
			byte[] outBlock = null;
			int offset = 0;
			
			if(maxBlockSize < inData.length)
				inBlock = new byte[maxBlockSize];
			else
				inBlock = new byte[inData.length];

			System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
			
			//分块循环解密过程中不使用填充，仅最后一块按传入参数填充
			byte[] outData = new byte[inData.length + initVector.length];
			
			while(inData.length - offset > maxBlockSize ){
				outBlock = hardLib.S4_symmDecryptData(
						encMode, keyType, KEY, null, 0, null, Driver.PaddingMode.NONE.getValue(), Forms.byteToHexString(initVector), inBlock);
				switch(encMode){
				case 0:
					break;
				// When decrypting CBC or CFB, the next IV is the last block of the ciphertext
				// input, not of the output.
				case 1:		//CBC Mode
					System.arraycopy(inBlock, inBlock.length - initVector.length, initVector, 0, initVector.length);
					break;
				case 2:		//CFB Mode
					System.arraycopy(inBlock, inBlock.length - initVector.length, initVector, 0, initVector.length);
					break;
				case 3:	//OFB Mode
					// OFB state is still ciphertext XOR plaintext, taken from the last IV-length
					// bytes of this chunk.
					int o = inBlock.length - initVector.length;
					for(int i=0; i<initVector.length; i++)
						initVector[i] = (byte) ((inBlock[o + i] ^ outBlock[o + i]) & 0x00FF);
					break;
				}
				System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
				offset += outBlock.length;
				//计算下一块输入数据块的长度，inData数组最后一组块长度可能小于maxBlockSize
				if(maxBlockSize > (inData.length - offset))
					inBlock = new byte[inData.length - offset];

				System.arraycopy(inData, offset, inBlock, 0, inBlock.length);

			}
			//最后一组数据块，填充按照传入参数
			outBlock = hardLib.S4_symmDecryptData(
					encMode, keyType, KEY, null, 0, null, Driver.PaddingMode.getObject(pad).getValue(), Forms.byteToHexString(initVector), inBlock);
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;

			ret = new byte[offset];
			System.arraycopy(outData, 0, ret, 0, offset);
		}
		else if(algFlag.equals("RSA")){	//RSA加解密处理					
			// Unlike encrypt, key material for RSA and SM2 decryption is Base64-decoded rather
			// than hex-decoded.
			if (key.getId()!=0){
				ret = hardLib.rsaDecryptData(key.getId(),1,inData);
			}else if(key.getEncryptedKeyMaterial()!=null || key.getEncryptedKeyMaterial()!=""){
				ret = hardLib.rsaDecryptData(Base64.decode(key.getEncryptedKeyMaterial()),1,inData);
			}
		}
		else if(algFlag.equals("SM2")){					//SM2加解密处理
			if (key.getId()!=0){
				ret = hardLib.E4_decDataBySM2privateKey(inData,key.getId());
			}else if(key.getEncryptedKeyMaterial()!=null || key.getEncryptedKeyMaterial()!=""){
				ret = hardLib.E4_decDataBySM2privateKey(inData,Base64.decode(key.getEncryptedKeyMaterial()));
			}
		}
		else{
			log.error("This method does not support other options.<%s>", algFlag.toString());
			throw new TAException("This method does not support other options.<%s>", algFlag.toString());
		}
		return ret;
	}
	
	/**
	 * 【功能说明】SYMM 算法转换<br>
	 * 【参数说明】<br>
	 * @param keyIndex 密钥1的索引
	 * @param srcTransformation 密钥1算法描述
	 * @param initVector 初始化向量，二进制数据组
	 * @param encKeyIndex 密钥2的索引
	 * @param Transformation 密钥2算法描述
	 * @param inData 待进行算法转换的加密数据，二进制数据组
	 * @return 输出结果result，算法转换后的数据，二进制数据组
	 * @throws TAException 
	 */
	private byte[] transfer(int keyIndex, String srcTransformation, byte[] initVector, int encKeyIndex, String Transformation, byte[] inData) throws TAException{
		// Re-encrypts data from one stored key to another in one device call
		// (S5_symmTransformCipher). It relies on the static hardLib and log.
		int encMode = 0;
		
		SymmKeyAttribute attrib = getKeyInfo(keyIndex);
		
		// srcTransformation is upper-cased and split on "/" into algorithm, mode and padding, for
		// example "SM4/CBC/PKCS5PADDING". Fewer than three parts is rejected.
		String[] algs = srcTransformation.toUpperCase().split("/");
		if(algs.length < 3){
			log.error("Not enough Algument in provider<>", srcTransformation);
			throw new TAException("Not enough Algument in provider<>", srcTransformation);
		}
		
		//AES			&&  N/M/L								
		if(( algs[0].endsWith("AES") && (
				(attrib.keyAlg != 'N') && (attrib.keyAlg != 'M') && (attrib.keyAlg != 'L')
				)
			)   //SM4	&&   R
			|| ( algs[0].endsWith("SM4") && 
					(attrib.keyAlg != 'R') 
					
			)    //SM1	&&  P
			|| ( algs[0].endsWith("SM1") && 
					(attrib.keyAlg != 'P')
			)
			//DES			&& X/Y/Z
			|| ( algs[0].endsWith("DES") && 
					(attrib.keyAlg != 'Z') && (attrib.keyAlg != 'X') && (attrib.keyAlg != 'Y') 
			)
		){	
			// Rejects an algorithm that does not match the key's letter: names ending in AES need
			// N, M or L; SM4 needs R; SM1 needs P; DES needs X, Y or Z. Names that match none of
			// these suffixes pass unchecked.
			log.error("Algument<%s> not match to key<%d>", algs[0], keyIndex);
			throw new TAException("Algument<%s> not match to key<%d>", algs[0], keyIndex);
		}
		
		/*********************************解密过程*************************************/
		if(algs[1].equals("ECB"))
			encMode = 0;
		else if(algs[1].equals("CBC"))
			encMode = 1;
		else if(algs[1].equals("CFB"))
			encMode = 2;
		else if(algs[1].equals("OFB"))
			encMode = 3;
		else{
			log.error("Encrypt Mode <%s> Invalid.", algs[1]);
			throw new TAException("Encrypt Mode <%s> Invalid.", algs[1]);
		}
		

		// The padding is checked here and used for both the source and destination sides of the
		// device call.
		Driver.PaddingMode padMode = Driver.PaddingMode.getObject(algs[2]);
		if(padMode == null){
			log.error("Padding Mode <%s> Invalid.", algs[2]);
			throw new TAException("Padding Mode <%s> Invalid.", algs[2]);
		}

		if(inData == null){
			log.error("Invalid null algFlag for inData.");
			throw new TAException("Invalid null algFlag for inData.");
		}
		
		/*********************************加密过程*************************************/
		int newEncMode = 0;
		// The destination key gets the same suffix-to-letter check and mode mapping, with its
		// parts taken by splitting srcTransformation again.
		SymmKeyAttribute newattrib = getKeyInfo(encKeyIndex);
		
		String[] algss = srcTransformation.toUpperCase().split("/");
		if(algss.length < 3){
			log.error("Not enough Algument in provider<>", srcTransformation);
			throw new TAException("Not enough Algument in provider<>", srcTransformation);
		}
		
		//AES			&&  N/M/L								
		if(( algss[0].endsWith("AES") && (
				(newattrib.keyAlg != 'N') && (newattrib.keyAlg != 'M') && (newattrib.keyAlg != 'L')
				)
			)   //SM4	&&   R
			|| ( algss[0].endsWith("SM4") && 
					(newattrib.keyAlg != 'R') 
					
			)    //SM1	&&  P
			|| ( algss[0].endsWith("SM1") && 
					(newattrib.keyAlg != 'P')
			)
			//DES			&& X/Y/Z
			|| ( algss[0].endsWith("DES") && 
					(newattrib.keyAlg != 'Z') && (newattrib.keyAlg != 'X') && (newattrib.keyAlg != 'Y') 
			)
		){	
			log.error("Algument<%s> not match to key<%d>", algss[0], keyIndex);
			throw new TAException("Algument<%s> not match to key<%d>", algss[0], keyIndex);
		}
		
		
		if(algss[1].equals("ECB"))
			newEncMode = 0;
		else if(algss[1].equals("CBC"))
			newEncMode = 1;
		else if(algss[1].equals("CFB"))
			newEncMode = 2;
		else if(algss[1].equals("OFB"))
			newEncMode = 3;
		else{
			log.error("Encrypt Mode <%s> Invalid.", algss[1]);
			throw new TAException("Encrypt Mode <%s> Invalid.", algss[1]);
		}
		
		byte[] outBlock = null;
		
		// Both keys are passed by index with their cached types, and the same initVector is used
		// on both sides. The device returns the transformed ciphertext in one piece.
		outBlock = hardLib.S5_symmTransformCipher(encMode,
				attrib.keyType, keyIndex, null, 0, null, Driver.PaddingMode.getObject(algs[2]).getValue(), Forms.byteToHexString(initVector), 
				newEncMode,
				newattrib.keyType, encKeyIndex, null, 0, null, Driver.PaddingMode.getObject(algs[2]).getValue(), Forms.byteToHexString(initVector), inData);
				
		return outBlock;
		
	}
	
	/**
	 * 【功能说明】数据MAC值计算，定长数据处理过程，可为分组数据最后一组<br>
	 * 【参数说明】<br>
	 * @param hsm 密码机对象
	 * @param key MAC计算密钥，<i>SYM:{({idx,alg},{undefined})
	 * @param padding 明文数据填充格式，默认PBOC2MACPADDING<br>
	 * ISO97971PADDING2 - ISO/IEC 9797-1填充模式2，{文本填充字节 + 00填充}<br>
	 * ISO97971PADDING1 - ISO/IEC 9797-1填充模式1，{文本填充字节}<br>
	 * PBOC2ENCPADDING - 填充标识位兼容PBOC2.0，当文本字节整除8无填充数据，不整除时填充80数据<br>
	 * PBOC2MACPADDING - 填充标识位兼容PBOC2.0，填充00数据<br>
	 * PKCS5PADDING - 填充标识位兼容PBOC3填充模式&PKCS#5，填充满8个字节<br>
	 * ANSIX919PADDING - 填充标识位兼容PBOC3填充模式&ANSI X9.19:{文本填充字节 + 00填充}<br>
	 * ISOX923PADDING - 填充标识位兼容PBOC3 填充模式&ISO/IEC 7816-4:{文本填充字节} + 0x80 + 0x00填充<br>
	 * PBOC3ENCPADDING - 填充标识位兼容PBOC3填充模式&ANSI X9.23:{文本填充字节} + 0x80 + 0x00填充<br>
	 * @param inData 待计算MAC的数据，字符串格式
	 * @return 返回结果mac,算出的mac值
	 * @throws TAException 
	 */
	public static String mac(HSMConnectionPool hsm, SimpleKey key, PADDING padding, String inData) throws TAException{
		// Fixed MAC type code passed to GenMAC_D0. keyType starts at 1 but is always overwritten
		// before use.
		int macType = 8;
		if(hsm == null)
			throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,"接口尚未初始化");
		
		if(inData == null){
			log.error("Value of Parameter null of inData.");
			throw new TAException("Value of Parameter null of inData.");
		}
		if(key == null)
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"密钥实例尚未初始化");
		HardLib hardLib = BasicCrypto.hardLib = hsm.getHardLib();
		Logger log = BasicCrypto.log = hsm.getLogger();
		// Only SYM keys are accepted. A null padding then defaults to PBOC2MACPADDING.
		if(!key.getAlgrithm().equals("SYM")){
			log.error("Value of SimpleKey.getAlgrithm Faild<%s>", key.algrithm);
			throw new TAException("Value of SimpleKey.getAlgrithm Faild<%s>", key.algrithm);
		}
		if(padding == null)
			padding = PADDING.PBOC2MACPADDING;
		Object KEY = null;
		int keyType = 1;
		byte[] initVector = null;
		char keyAlg = 0;
		
		if(key.getId()!=0){
			KEY = key.getId();
			SymmKeyAttribute attrib = getKeyInfo(hardLib, (Integer)KEY);
			// The IV length rules here differ from encrypt: letters N, L, R and P get 16 bytes,
			// and all others get 8.
			switch(attrib.keyAlg){
			case 'N':					
			case 'L':
			case 'R':
			case 'P':
				initVector = new byte[16];
				break;
			default:
				initVector = new byte[8];
				break;
			}
			
			keyType = attrib.keyType;
			keyAlg = attrib.keyAlg;
			
			// Key types outside the listed set are converted to type 0x00 before the MAC is
			// computed.
			if(keyType!=3 && keyType!=0 && keyType!=7 && keyType!=8 && keyType!=17 && keyType!=265 && keyType!=521){
				KEY = hardLib.AN_keyTypeTransfer(keyType,
						KEY, 0x00, keyAlg)[0];
				keyType = 0x00;
			}
		}else if(key.getEncryptedKeyMaterial() != null){
			KEY = key.getEncryptedKeyMaterial();
			if(((String)KEY).startsWith("P")||((String)KEY).startsWith("L")||((String)KEY).startsWith("R")){
				initVector = new byte[16];
			}else {
				initVector = new byte[8];
			}
			keyType = 0x00;
			keyAlg = ((String)KEY).charAt(0);
			KEY = hardLib.AN_keyTypeTransfer(keyType,
					KEY, 0x00, keyAlg)[0];
		}
		String pad = padding.toString();
		Driver.PaddingMode padMode = Driver.PaddingMode.getObject(pad);
		if(padMode == null){
			log.error("Padding Mode <%s> Invalid.", pad);
			throw new TAException("Padding Mode <%s> Invalid.", pad);
		}
		
		String[] result = null;
		// inData is passed as a string and the IV as hex. The library returns an array whose first
		// element is read as either the MAC or a status.
		result = hardLib.GenMAC_D0(
				1, macType, keyType, KEY, "", 0, "", Driver.PaddingMode.getObject(pad).getValue(), inData, Forms.byteToHexString(initVector));
		
		
		
		// A first element of more than two characters is returned as the MAC. Anything of two
		// characters or fewer is treated as an error code and thrown.
		if(result[0].length() > 2)
			return result[0];
		else
			throw new TAException("return error code <%s>", result[0]);
	}
	
	/**
	 * 【功能说明】MAC数据校验 , 与mac配对使用<br>
	 * 【参数说明】<br>
	 * @param keyIndex 计算密钥索引号<br>
	 * @param ALGFLAG 算法标识，如 AES/0/ISO97971Padding2<br>
	 * @param inData 待验证的数据，数据字符串<br>
	 * @param MAC 待校验的MAC值<br>
	 * @return true：校验成功 ，false：校验失败
	 * @throws TAException 
	 */
	private boolean verifyMAC(int keyIndex, String ALGFLAG, String inData, String MAC) throws TAException{
		// Works only after a public call has set the shared hardLib and log.
		if(hardLib == null || log == null){
			throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,"接口尚未初始化");
		}
		
		SymmKeyAttribute attrib = getKeyInfo(keyIndex);
		
		// ALGFLAG is split into algorithm, MAC type and padding, for example
		// "AES/8/PBOC2MACPADDING". The middle part must parse as a decimal int, otherwise
		// NumberFormatException is thrown.
		String[] algs = ALGFLAG.toUpperCase().split("/");
		if(algs.length < 3){
			log.error("Not enough Algument in provider<>", ALGFLAG);
			throw new TAException("Not enough Algument in provider<>", ALGFLAG);
		}
		
		int macType = Integer.parseInt(algs[1]);
		
		//AES			&&  N/M/L								
		if(( algs[0].endsWith("AES") && (
				(attrib.keyAlg != 'N') && (attrib.keyAlg != 'M') && (attrib.keyAlg != 'L')
				)
			)   //SM4	&&   R
			|| ( algs[0].endsWith("SM4") && 
					(attrib.keyAlg != 'R') 
					
			)    //SM1	&&  P
			|| ( algs[0].endsWith("SM1") && 
					(attrib.keyAlg != 'P')
			)
			//DES			&& X/Y/Z
			|| ( algs[0].endsWith("DES") && 
					(attrib.keyAlg != 'Z') && (attrib.keyAlg != 'X') && (attrib.keyAlg != 'Y') 
			)
		){	
			log.error("Algument<%s> not match to key<%d>", algs[0], keyIndex);
			throw new TAException("Algument<%s> not match to key<%d>", algs[0], keyIndex);
		}
		
		byte[] initVector = null;
		// Here only L, P and R get a 16-byte IV; every other letter, N included, gets 8.
		switch(attrib.keyAlg){
		case 'L':
		case 'P':
		case 'R':
			initVector = new byte[16];
			break;
		default:
			initVector = new byte[8];
			break;
		}


		Driver.PaddingMode padMode = Driver.PaddingMode.getObject(algs[2]);
		if(padMode == null){
			log.error("Padding Mode <%s> Invalid.", algs[2]);
			throw new TAException("Padding Mode <%s> Invalid.", algs[2]);
		}
		
		if(inData == null){
			log.error("Invalid null algFlag for inData.");
			throw new TAException("Invalid null algFlag for inData.");
		}
		
		boolean result = false;
		// The device compares its own MAC against the supplied one and returns the outcome
		// directly as a boolean.
		result = hardLib.CheckMAC_D1( 
				1, macType, attrib.keyType, keyIndex, "", 0, "", Driver.PaddingMode.getObject(algs[2]).getValue(), inData, Forms.byteToHexString(initVector), MAC);
		
		return result;
	}
	
	/**
	 * 【功能说明】计算数据的hash摘要值，默认SM3<br>
	 * 【参数说明】<br>
	 * @param hsm 密码机对象
	 * @param hashFlag hash算法：SM3/SHA-1/SHA-224/SHA-256/SHA-384/SHA-512/MD5/ISO10118-2
	 * @param inData 待计算哈希值的数据，二进制数据组
	 * @return hash摘要值，二进制数组
	 * @throws TAException 
	 */
	public static byte[] hash(HSMConnectionPool hsm, HASH hashFlag, byte[] inData) throws TAException{
		if(hsm == null)
			throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,"接口尚未初始化");
		HardLib hardLib = BasicCrypto.hardLib = hsm.getHardLib();
		BasicCrypto.log = hsm.getLogger();
		
		// A null hash defaults to SM3. Each label maps to a device flag: SHA1 1, MD5 2, ISO10118-2
		// 3, SHA-224 5, SHA-256 6, SHA-384 7, SHA-512 8, SM3 20.
		if(hashFlag == null)
			hashFlag = HASH.SM3;
		byte[] H1 = null;
		int hashALGFLAG = 0;
		
		if(hashFlag.toString().equals("SHA1") ){ 
			hashALGFLAG=1;		
		}else if(hashFlag.toString().equals("MD5") ){ 
			hashALGFLAG=2;
		}else if(hashFlag.toString().equals("ISO10118-2") ){ 
			hashALGFLAG=3;		
		}else if(hashFlag.toString().equals("SHA-224") ){
			hashALGFLAG = 5;
		}else if(hashFlag.toString().equals("SHA-256") ){
			hashALGFLAG = 6;
		}else if(hashFlag.toString().equals("SHA-384") ) {
			hashALGFLAG = 7;
		}else if(hashFlag.toString().equals("SHA-512") ){
			hashALGFLAG = 8;
			
		}else if(hashFlag.toString().equals("SM3")){
			hashALGFLAG = 20;
		}
		
		// Both branches call H1_hashInit with the chosen flag and empty extra arguments. The
		// returned bytes are the hash state passed to the updates.
		if(hashALGFLAG!=20)
			H1 = hardLib.H1_hashInit(hashALGFLAG, new byte[0], new byte[0]);
		else if(hashALGFLAG==20)
			H1 = hardLib.H1_hashInit(20, new byte[0], new byte[0]);
		
		
		// Feeds the data in 4096-byte pieces. Each H2_hashUpdate returns a new state, and that
		// state must be passed to the next call.
		int LEN = 4096;
		int begin=0;
		byte[] mobel = new byte[LEN];
		byte[] last = null;
		//按LEN字节分块更新摘要，剩余数据在循环后处理
		while(inData.length - begin > LEN ){  
		
		// mobel keeps its full length inside the loop, so every piece copied here is exactly LEN
		// bytes.
		System.arraycopy(inData, begin, mobel, 0, mobel.length);		
		last = hardLib.H2_hashUpdate(H1, mobel);
		begin+=LEN;
		H1 = last;
		}
		
		// The remainder runs from 0 to LEN bytes. Example: 10000 bytes gives two loop updates and
		// a final 1808-byte update, and exactly 4096 bytes skips the loop and sends one 4096-byte
		// update. Empty input still produces one zero-length update.
		mobel = new byte[inData.length - begin];
		System.arraycopy(inData, begin, mobel, 0, mobel.length);
		
		byte[] result_H2 = hardLib.H2_hashUpdate(H1, mobel);
		// H3_hashFinal turns the last state into the digest that is returned.
		byte[] result = hardLib.H3_hashFinal(result_H2);
		return result;
	}

	/**
	 * 【功能说明】非对称密码运算（RSA、SM2）<br>
	 * 【参数说明】<br>
	 * @param keyIndex 密钥索引号
	 * @param ALGFLAG 算法标识， RSA/Encrypt或Decrypt;SM2/Encrypt或Decrypt，默认SM2/Encrypt
	 * @param inData 待加密/解密的数据，二进制数据组
	 * @return 加密/解密之后的结果，二进制数组
	 * @throws TAException 
	 */
	protected static byte[] asymmericCiperCaculation(int keyIndex, String ALGFLAG, byte[] inData) throws TAException{

		// Uses the static hardLib and log, so a public method must have run first.
		if(hardLib == null || log == null){
			throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,"接口尚未初始化");
		}
		// A null or empty flag means "SM2/Encrypt". The flag is split into algorithm and
		// operation, and both are matched case-sensitively.
		if(ALGFLAG == null || ALGFLAG.equals(""))
			ALGFLAG = "SM2/Encrypt";
		byte[] result = null;
		
		String[] algs = ALGFLAG.split("/");
		if(algs[0].equals("RSA")){
			if(algs[1].equals("Encrypt")){
				result = hardLib.rsaEncryptData(keyIndex,1,inData);
			}else if(algs[1].equals("Decrypt")){
				result = hardLib.rsaDecryptData(keyIndex,1,inData);
			}
		}else if(algs[0].equals("SM2")){
			if(algs[1].equals("Encrypt")){
				result = hardLib.E3_encDataBySM2PublicKey(inData,keyIndex);
			}else if(algs[1].equals("Decrypt")){
				result = hardLib.E4_decDataBySM2privateKey(inData,keyIndex);
			}
		}
		// Returns null when the algorithm or operation matches none of the four cases.
		return result;
	}

	/**
	 * 【功能说明】对输入数据进行签名计算(RSA/SM2)<br>
	 * 【参数说明】<br>
	 * @param hsm 密码机对象
	 * @param privateKey 签名密钥，RSA:{idx}/{0,RSA私钥结构体}; SM2:{idx}/{0,SM2私钥结构体};
	 * @param publicKey 公钥，SM2使用密钥材料签名时需提供
	 * @param hashFlag 签名hash算法：SM3/SHA-1/SHA-224/SHA-256/SHA-384/SHA-512
	 * @param inData 待签名数据，二进制数据组；<br> 
	 * @return 返回签名值，二进制数组
	 * @throws TAException 
	 */
	public static byte[] sign(HSMConnectionPool hsm, SimpleKey privateKey, SimpleKey publicKey, HASH hashFlag, byte[] inData) throws TAException{
		if(hsm == null)
			throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,"接口尚未初始化");
		HardLib hardLib = BasicCrypto.hardLib = hsm.getHardLib();
		Logger log = BasicCrypto.log = hsm.getLogger();
		byte[] result = null;
		if(privateKey == null)
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"密钥实例尚未初始化");
		if(inData == null){
			log.error("Value of Parameter of inData null");
			throw new TAException("Value of Parameter of inData null");
		}
		
		if(hashFlag == null)
			hashFlag = HASH.SM3;
		
		
		String algFlag = privateKey.getAlgrithm();
		Object KEY = null;
		
		// RSA signing needs an explicit hash flag. SM3 (the default for a null hashFlag) has no
		// mapping here and throws.
		if(algFlag.equals("RSA")){	//RSA签名计算处理
			String hash = hashFlag.toString();
			int hashFlaf ;
			if(hash.toString().equals("SHA1") ) 
				hashFlaf=1;
			else if(hash.toString().equals("MD5") )
				hashFlaf=2;   
			else if(hash.toString().equals("ISO10118-2") )
				hashFlaf=3;
			else if(hash.toString().equals("SHA-224") )
				hashFlaf=5;   
			else if(hash.toString().equals("SHA-256") )
				hashFlaf=6;
			else if(hash.toString().equals("SHA-384") )  
				hashFlaf=7;   
			else if(hash.toString().equals("SHA-512") )
				hashFlaf=8;
			else throw new TAException("RSA签名填充模式有误");
			// By index, the Integer is passed as the key object. By material, the Base64-decoded
			// private key bytes are passed instead.
			if(privateKey.getId()!=0){
				KEY = privateKey.getId();
				result = hardLib.rsaGenerateSignature(KEY,1,hashFlaf,inData);
			}else if(privateKey.getEncryptedKeyMaterial()!=null || privateKey.getEncryptedKeyMaterial() != ""){
				KEY = Base64.decode(privateKey.getEncryptedKeyMaterial());
				result = hardLib.rsaGenerateSignature(KEY,1,hashFlaf,inData);
			}
			
		}else if(algFlag.equals("SM2")){					//SM2签名处理  
			int hashFlaf = 7;
			
			// SM2 by index passes an empty user ID and empty key buffers.
			if (privateKey.getId()!=0){
				result = hardLib.E5_genSM2Signature(new byte[0],inData,privateKey.getId(),new byte[0],new byte[0],0);
			}else if ((privateKey.getEncryptedKeyMaterial()!=null || privateKey.getEncryptedKeyMaterial()!="")
					&& (publicKey.getEncryptedKeyMaterial()!=null || publicKey.getEncryptedKeyMaterial()!="")){
				// SM2 by material passes 9999 in place of an index, the hex-decoded public key,
				// and the Base64-decoded private key. publicKey must therefore be non-null on this
				// path.
				result = hardLib.E5_genSM2Signature(new byte[0],inData,9999,Forms.hexStringToByte(publicKey.getEncryptedKeyMaterial()),Base64.decode(privateKey.getEncryptedKeyMaterial()),0);
			}
		}else{
			log.error("This method does not support other options.<%s>", algFlag.toString());
			throw new TAException("This method does not support other options.<%s>",algFlag.toString());
		}
		
		// A null result, for example when no key branch ran, is reported as a failed signature.
		if(result == null || result.equals("")){
			throw new TAException("sign failed...");
		}
		
		return result;
	}
	/**
	 * 【功能说明】对输入数据进行签名计算(RSA/SM2)<br>
	 * 【参数说明】<br>
	 * @param hsm 密码机对象
	 * @param privateKey 签名密钥，RSA:{idx}/{0,RSA私钥结构体}; SM2:{idx}/{0,SM2私钥结构体};
	 * @param publicKey 公钥，SM2使用密钥材料签名时需提供
	 * @param hashFlag 签名hash算法：SM3/SHA-1/SHA-224/SHA-256/SHA-384/SHA-512
	 * @param inData 待签名数据，二进制数据组；<br>
	 * @param userID SM2 ，userID字节数组<br>
	 * @return 返回签名值，二进制数组
	 * @throws TAException 
	 */
	public static byte[] sign(HSMConnectionPool hsm, SimpleKey privateKey, SimpleKey publicKey, HASH hashFlag, byte[] inData, byte[] userID) throws TAException{
		
		if(hsm == null)
			throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,"接口尚未初始化");
		HardLib hardLib = BasicCrypto.hardLib = hsm.getHardLib();
		Logger log = BasicCrypto.log = hsm.getLogger();
		if(privateKey == null)
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"密钥实例尚未初始化");
		if(inData == null){
			log.error("Value of Parameter of inData null");
			throw new TAException("Value of Parameter of inData null");
		}
		byte[] result = null;
		if(hashFlag == null)
			hashFlag = HASH.SM3;
		// A null userID becomes an empty array, which matches what the other sign overload always
		// passes.
		if(userID == null)
			userID = new byte[0];
		String algFlag = privateKey.getAlgrithm();
		Object KEY = null;
		if(algFlag.equals("RSA")){	//RSA签名计算处理
			String hash = hashFlag.toString();
			int hashFlaf ;
			if(hash.toString().equals("SHA1") ) 
				hashFlaf=1;
			else if(hash.toString().equals("MD5") )
				hashFlaf=2;   
			else if(hash.toString().equals("ISO10118-2") )
				hashFlaf=3;
			else if(hash.toString().equals("SHA-224") )
				hashFlaf=5;   
			else if(hash.toString().equals("SHA-256") )
				hashFlaf=6;
			else if(hash.toString().equals("SHA-384") )  
				hashFlaf=7;   
			else if(hash.toString().equals("SHA-512") )
				hashFlaf=8;
			else throw new TAException("RSA签名填充模式有误");
			if(privateKey.getId()!=0){
				KEY = privateKey.getId();
				result = hardLib.rsaGenerateSignature(KEY,1,hashFlaf,inData);
				
			}else if(privateKey.getEncryptedKeyMaterial()!=null || privateKey.getEncryptedKeyMaterial()!= ""){
				KEY = Base64.decode(privateKey.getEncryptedKeyMaterial());
				result = hardLib.rsaGenerateSignature(KEY,1,hashFlaf,inData);
			}
			
		}else if(algFlag.equals("SM2")){					//SM2签名处理  
			int hashFlaf = 7;
			
			if (privateKey.getId()!=0){
				// Same flow as the other sign overload, except that the caller's userID goes to
				// E5_genSM2Signature on both SM2 paths.
				result = hardLib.E5_genSM2Signature(userID,inData,privateKey.getId(),new byte[0],new byte[0],0);
			}else if ((privateKey.getEncryptedKeyMaterial()!=null || privateKey.getEncryptedKeyMaterial()!="")
					&& (publicKey.getEncryptedKeyMaterial()!=null || publicKey.getEncryptedKeyMaterial()!="")){
				result = hardLib.E5_genSM2Signature(userID,inData,9999,Forms.hexStringToByte(publicKey.getEncryptedKeyMaterial()),Base64.decode(privateKey.getEncryptedKeyMaterial()),0);
			}
		}else{
			log.error("This method does not support other options.<%s>", algFlag.toString());
			throw new TAException("This method does not support other options.<%s>",algFlag.toString());
		}
		
		if(result == null || result.equals("")){
			throw new TAException("sign failed...");
		}
		return result;
	}

	/**
	 * 【功能说明】对输入数据进行验签计算(RSA/SM2)<br>
	 * 【参数说明】<br>
	 * @param hsm 密码机对象
	 * @param publicKey 签名密钥，RSA:{idx}/{0,RSA公钥结构体}; SM2:{idx}/{0,SM2公钥结构体}
	 * @param hashFlag 验签hash算法：SM3/SHA-1/SHA-224/SHA-256/SHA-384/SHA-512
	 * @param inData 待验签数据，二进制数据组；
	 * @param signature 签名值
	 * @return true：验签成功 false：验签失败
	 * @throws TAException 
	 */
	public static boolean verify(HSMConnectionPool hsm, SimpleKey publicKey, HASH hashFlag, byte[] inData, byte[] signature) throws TAException{
		
		if(hsm == null)
			throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,"接口尚未初始化");
		HardLib hardLib = BasicCrypto.hardLib = hsm.getHardLib();
		Logger log = BasicCrypto.log = hsm.getLogger();
		boolean result = false;
		if(publicKey == null)
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"密钥实例尚未初始化");
		if(inData == null){
			log.error("Value of Parameter of inData null");
			throw new TAException("Value of Parameter of inData null");
		}
		if(hashFlag == null)
			hashFlag = HASH.SM3;
		
		String algFlag = publicKey.getAlgrithm();
		Object KEY = null;
		
		// RSA verification uses the same hash label to flag mapping as signing, and SM3 is
		// rejected.
		if(algFlag.equals("RSA")){	//RSA验签处理
			String hash = hashFlag.toString();
			int hashFlaf ;
			if(hash.toString().equals("SHA1") ) 
				hashFlaf=1;
			else if(hash.toString().equals("MD5") )
				hashFlaf=2;   
			else if(hash.toString().equals("ISO10118-2") )
				hashFlaf=3;
			else if(hash.toString().equals("SHA-224") )
				hashFlaf=5;   
			else if(hash.toString().equals("SHA-256") )
				hashFlaf=6;
			else if(hash.toString().equals("SHA-384") )  
				hashFlaf=7;   
			else if(hash.toString().equals("SHA-512") )
				hashFlaf=8;
			else throw new TAException("RSA验签填充模式有误");
			if(publicKey.getId()!=0){
				KEY = publicKey.getId();
				result = hardLib.rsaVerifySignature(KEY,1,hashFlaf,inData,signature);
				
			}else if(publicKey.getEncryptedKeyMaterial()!=null || publicKey.getEncryptedKeyMaterial()!= ""){
				// Public key material for verification is hex-decoded, while sign decodes private
				// material as Base64.
				KEY = Forms.hexStringToByte(publicKey.getEncryptedKeyMaterial());
				result = hardLib.rsaVerifySignature(KEY,1,hashFlaf,inData,signature);
			}
			
		}else if(algFlag.equals("SM2")){					//SM2验签处理  
			int hashFlaf = 7;
			// The device returns 0 for a valid signature. last starts at 1, so it stays false if
			// neither key branch runs.
			int last =1;
			if (publicKey.getId()!=0){
				last = hardLib.E6_verifySM2Signature(new byte[0],0,signature,inData,publicKey.getId(),new byte[0]);
			}else if(publicKey.getEncryptedKeyMaterial()!=null || publicKey.getEncryptedKeyMaterial()!="" ){
				last = hardLib.E6_verifySM2Signature(new byte[0],0,signature,inData,9999,Forms.hexStringToByte(publicKey.getEncryptedKeyMaterial()));
			}
			
			if(last == 0){
				result = true;
			}else{
				result = false;
			}
			
		}else{
			log.error("This method does not support other options.<%s>", algFlag.toString());
			throw new TAException("This method does not support other options.<%s>",algFlag.toString());
		}
		
		return result;
	}
	/**
	 * 【功能说明】对输入数据进行验签计算(RSA/SM2)<br>
	 * 【参数说明】<br>
	 * @param hsm 密码机对象
	 * @param publicKey 签名密钥，RSA:{idx}/{0,RSA公钥结构体}; SM2:{idx}/{0,SM2公钥结构体}
	 * @param hashFlag 验签hash算法：SM3/SHA-1/SHA-224/SHA-256/SHA-384/SHA-512
	 * @param inData 待验签数据，二进制数据组；
	 * @param userID SM2 userID 字节数组；
	 * @param signature 签名值
	 * @return true：验签成功 false：验签失败
	 * @throws TAException 
	 */
	public static boolean verify(HSMConnectionPool hsm, SimpleKey publicKey, HASH hashFlag, byte[] inData, byte[] userID, byte[] signature) throws TAException{
		
		if(hsm == null)
			throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,"接口尚未初始化");
		HardLib hardLib = BasicCrypto.hardLib = hsm.getHardLib();
		Logger log = BasicCrypto.log = hsm.getLogger();
		boolean result = false;
		if(publicKey == null)
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"密钥实例尚未初始化");
		if(inData == null){
			log.error("Invalid null algFlag for inData.");
			throw new TAException("Invalid null algFlag for inData.");
		}
		if(hashFlag == null)
			hashFlag = HASH.SM3;
		// A null userID becomes an empty array before it reaches the SM2 verify call.
		if(userID == null)
			userID = new byte[0];
		
		String algFlag = publicKey.getAlgrithm();
		Object KEY = null;
		
		if(algFlag.equals("RSA")){	//RSA验签处理
			String hash = hashFlag.toString();
			int hashFlaf ;
			if(hash.toString().equals("SHA1") ) 
				hashFlaf=1;
			else if(hash.toString().equals("MD5") )
				hashFlaf=2;   
			else if(hash.toString().equals("ISO10118-2") )
				hashFlaf=3;
			else if(hash.toString().equals("SHA-224") )
				hashFlaf=5;   
			else if(hash.toString().equals("SHA-256") )
				hashFlaf=6;
			else if(hash.toString().equals("SHA-384") )  
				hashFlaf=7;   
			else if(hash.toString().equals("SHA-512") )
				hashFlaf=8;
			else throw new TAException("RSA验签填充模式有误");
			if(publicKey.getId()!=0){
				KEY = publicKey.getId();
				result = hardLib.rsaVerifySignature(KEY,1,hashFlaf,inData,signature);
				
			}else if(publicKey.getEncryptedKeyMaterial()!=null || publicKey.getEncryptedKeyMaterial()!= ""){
				KEY = Forms.hexStringToByte(publicKey.getEncryptedKeyMaterial());
				result = hardLib.rsaVerifySignature(KEY,1,hashFlaf,inData,signature);
			}
			
		}else if(algFlag.equals("SM2")){					//SM2验签处理  
			int hashFlaf = 7;
			int last =1;
			if (publicKey.getId()!=0){
				// Same decision as the other verify overload: a device result of 0 means valid.
				// The only difference is the caller's userID.
				last = hardLib.E6_verifySM2Signature(userID,0,signature,inData,publicKey.getId(),new byte[0]);
			}else if(publicKey.getEncryptedKeyMaterial()!=null || publicKey.getEncryptedKeyMaterial()!="" ){
				last = hardLib.E6_verifySM2Signature(userID,0,signature,inData,9999,Forms.hexStringToByte(publicKey.getEncryptedKeyMaterial()));
			}
			
			if(last == 0){
				result = true;
			}else{
				result = false;
			}
			
		}else{
			log.error("This method does not support other options.<%s>", algFlag.toString());
			throw new TAException("This method does not support other options.<%s>",algFlag.toString());
		}
		
		return result;
	}

	
	private static ByteArrayOutputStream baos = null;
	private static ASN1OutputStream deros = null;
	
	/**
	 * 根据索引号查询密钥信息，结果按索引缓存
	 * 
	 * @param keyIndex
	 * @return
	 * @throws TAException
	 */
	protected static SymmKeyAttribute getKeyInfo(int keyIndex) throws TAException{
		// Looks up through the static hardLib, so it works only after a public call has set it.
		return getKeyInfo(hardLib, keyIndex);
	}

	private static SymmKeyAttribute getKeyInfo(HardLib lib, int keyIndex) throws TAException{
		SymmKeyAttribute useKey = null;
		
		// Locking the map makes the check, the device read and the insert one step, so two threads
		// cannot both read the same index from the device.
		synchronized(symmKey){
			useKey = symmKey.get(keyIndex);
			if(useKey == null){
				useKey = SymmKeyAttribute.getInstance();
				
				try {
					List<String> list = lib.KG_readKeyInfo(keyIndex);
					// keyType is parsed as hexadecimal from the first field. keyAlg is the first
					// character of the second field, which drives the IV length and algorithm
					// checks elsewhere.
					useKey.keyType = Integer.parseInt(list.get(0),16);
					useKey.keyAlg = list.get(1).charAt(0);
					symmKey.put(keyIndex, useKey);
				} catch (TAException e) {
					// On a device error nothing is cached, so the next call tries again. The new
					// exception carries only the original error code as its message.
					throw new TAException(String.valueOf(e.getErrorCode()));
				}
			}
		}
		return useKey;
	}
	
}
