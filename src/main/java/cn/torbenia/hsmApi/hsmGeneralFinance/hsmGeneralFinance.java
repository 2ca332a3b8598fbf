package cn.torbenia.hsmApi.hsmGeneralFinance;
import cn.torbenia.SJJ1310.devices.Driver;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.Utils.CTRUtils;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.Validator;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import cn.torbenia.SJJ1310.devices.Driver.PaddingMode;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.kits.encoders.Padding;
import cn.torbenia.net.Communication;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import static cn.torbenia.common.ErrorCodes.*;
import java.util.List;
import java.math.BigInteger;
import org.bouncycastle.asn1.x509.Certificate;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import cn.torbenia.hsmApi.generalCloud.SplitInfo;
import cn.torbenia.hsmApi.generalCloud.ThreadDecOfBigData;
import cn.torbenia.hsmApi.generalCloud.ThreadEncOfBigData;
import cn.torbenia.hsmApi.hsmGeneralFinance.Utils.FileUtils;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import cn.torbenia.hsmApi.hsmGeneralFinance.Utils.StringUtils;
import cn.torbenia.kits.encoders.Base64;

/**
 * 金融加密机接口方法封装
 * */
public class hsmGeneralFinance
{
	
	/**
	 * This is the size of each chunk sent to the device by the general encrypt and decrypt
	 * methods. It is public and static, so changing it affects every caller.
	 */
	public static int maxBlockSize = 4096;
	private static hsmGeneralFinance generalFinace = null;
	private HardLib hardLib = null;
	
	
	
	/**
	 * Any failure from the device library, checked or not, is wrapped so callers only see
	 * TAException.
	 */
	private hsmGeneralFinance(String conf) throws TAException
	{
		try 
		{
			hardLib = HardLib.getInstance(conf);
		} 
		catch (Exception e) 
		{
			throw new TAException("initialization failed...", e);
		}
	}
	private hsmGeneralFinance(String conf, String pwd) throws TAException
	{
		try 
		{
			hardLib = HardLib.getInstance(conf, pwd);
		} 
		catch (TAException e) 
		{
			throw new TAException("initialization failed...", e);
		}
	}
	/**
	 * There is only one shared instance. Whichever getInstance overload runs first decides the
	 * configuration, and the conf or pwd passed to later calls is ignored.
	 */
	public static synchronized hsmGeneralFinance getInstance() throws TAException
	{
		if(generalFinace == null)
		{
			generalFinace = new hsmGeneralFinance(null);
		}
		return generalFinace;
	}
	public static synchronized hsmGeneralFinance getInstance(String conf) throws TAException
	{
		if(generalFinace == null)
		{
			generalFinace= new hsmGeneralFinance(conf);
		}
		Logger.appendDebug("Instance: " + generalFinace.toString());
		Logger.appendProperties("TassEHSMApi-2.1.44");
		return generalFinace;
	}
	public static synchronized hsmGeneralFinance getInstance(String conf, String pwd) throws TAException
	{
		if(generalFinace == null)
		{
			generalFinace= new hsmGeneralFinance(conf, pwd);
		}
		Logger.appendDebug("Instance: " + generalFinace.toString());
		Logger.appendProperties("TassEHSMApi-2.1.44");
		return generalFinace;
	}
	
	/**动态更新密码机配置信息*/
	public synchronized boolean updateConfigure(String config) throws TAException 
	{
		boolean b = hardLib.updateConfigure(config);
		return b;
	} 
	
	/**
	 * 获取设备序列号
	 */
	public String[] getDeviceSerial()
	{
		return hardLib.getDeviceSerial();
	}
	
	
	/**
	 * 生成工作密钥
	 * @param keyType 密钥类型. 参数也可直接为机器代码(如: 908 或 509)
	 * @param keyFlag 密钥算法
	 * @param storeKeyIndex 若要将密钥保存到机器, 则其值为其索引值. 若不保存, 值为0
	 * @param storeKeyLabel 若要将密钥保存到机器, 则其值为密钥标签, 若不保存, 值为null
	 * @return 返回值结果, 数组的第一个元素为该密钥的密钥值密文, 第二个元素为密钥校验值
	 * @exception TAException
	 */
    public String[] genWorkKey(String keyType, char keyFlag, int storeKeyIndex, String storeKeyLabel) throws TAException
    {
		// A negative index is turned into 0, which by the parameter contract means the key is not
		// stored on the device.
		if(storeKeyIndex < 0)
		{
			storeKeyIndex = 0;
		}
        String result[];
		// The type is normalised first because the device call below needs a hexadecimal code; for
		// example "908" is parsed in base 16 as 0x908.
		keyType = KeyUtil.getKeyType(keyType);
        result = hardLib.A0_GenWorkKey(Integer.parseInt(keyType, 16), keyFlag, storeKeyIndex, storeKeyLabel);
        return result;
    }

    /**生成ZMK密钥并打印密钥信封
     * @throws TAException */
	
	public String[] generateZmkLetter(String SerilNo,char keyAlg,int hashAlgFlag) throws TAException
	{
		// The serial number must be 1 to 128 characters, because it is both hashed and printed on
		// the key letter.
		if (SerilNo == null || SerilNo.length() == 0 || SerilNo.length() > 128)
		{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Parameter SerilNo Ivnalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Parameter SerilNo Ivnalid.");
		}
		byte[] hash = this.hardLib.singlePackageHash_3C(hashAlgFlag, SerilNo.getBytes(), null, null);
		if (hash == null || hash.length == 0)
		{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"Calculate hash Failed.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Calculate hash Failed.");
		}
		// Type code 0 with index 0 and no label asks for a key that is not stored. The result is
		// expected to hold exactly the ciphertext and the check value.
		String [] key = this.hardLib.A0_GenWorkKey(0, keyAlg, 0, null);
		if (key.length != 2 )
		{
			Logger.appendError(ErrorCodes.FRMERR_UNKNOWN,"GenerateKey Failed.");
			throw new TAException(ErrorCodes.FRMERR_UNKNOWN, "GenerateKey Failed.");
		}
		byte[] x;
		// The hash is folded in half by XOR-ing its two halves, so a 32-byte hash gives a 16-byte
		// block to be encrypted under the new key.
		x = new byte[hash.length / 2];
		for (int i = 0; i < x.length; i++)
		{
			x[i] = (byte) ((hash[i] ^ hash[hash.length / 2 + i]) & 0xff);
		}
		x =  this.hardLib.S3_symmEncryptData(0, 0, key[0], null, 0, null,
																	  0, null, x);
		if (x == null || x.length == 0)
		{
			Logger.appendError(ErrorCodes.FRMERR_UNKNOWN,"Calculate x Failed.");
			throw new TAException(ErrorCodes.FRMERR_UNKNOWN, "Calculate x Failed.");
		}
		// Only the first 4 encrypted bytes are kept, giving an 8-hex-character device check value.
		String devCV = Forms.byteToHexString(x, 4);
		if (devCV == null)
		{
			Logger.appendError(ErrorCodes.FRMERR_UNKNOWN,"Calculate devCV Failed.");
			throw new TAException(ErrorCodes.FRMERR_UNKNOWN, "Calculate devCV Failed.");
		}
		// The print format must be loaded before NF_printKeyLetter, which fills the numbered
		// fields in this layout.
		String format = ">L>L>L>L>013^0:>037^1>L>013^2:>037^P>L>013^4:>037^5>L>013^6:>037^7>L>L>F>L>L>L>L>013^0:>037^1>L>013^3:>037^Q>L>013^4:>037^5>L>013^6:>037^7>L>L>F";
		this.hardLib.loadPrintFormat_PA(format);
		String field0 = null;
		String field2 = null;
		String field3 = null;
		String field4 = null;
		String field6 = null;
		field0 = new String("设备序列号 ");
		field2 = new String("第一成份 ");
		field3 = new String("第二成份 ");
		field4 = new String("密钥总检验值 ");
		field6 = new String("设备检验值 ");
		// The key letter shows only the first 8 characters of the key check value, so key[1] must
		// be at least that long.
		this.hardLib.NF_printKeyLetter(0, key[0], field0, SerilNo, field2, field3, 
																	field4, key[1].substring(0, 8), field6, devCV);
																	
		String[] ret = {key[0], key[1], devCV};
		return ret;
	}

    /**
     * 生成工作密钥
     * 密钥密文均使用zmkKey加密
     * @param keyType 密钥类型. 参数也可直接为机器代码(如: 908 或 509)
     * @param keyFlag 密钥算法
     * @param ZMKKey 如果该密钥为机器内对称密钥, 则其值为密钥的索引值. 如果该密钥为密钥明文, 则其值为密钥明文的16进制表示
     * @param storeKeyIndex 若要将密钥保存到机器, 则其值为其索引值. 若不保存, 值为0
     * @param storeKeyLabel 若要将密钥保存到机器, 则其值为密钥标签, 若不保存, 值为null
     * @return
     * @throws TAException
     */
    public ArrayList<String> genWorkKeyEncEx(String keyType, char keyFlag, Object ZMKKey,int storeKeyIndex, String storeKeyLabel) throws TAException
    {
        ArrayList<String> result;
        keyType = KeyUtil.getKeyType(keyType);
		if(storeKeyIndex < 0)
		{
			storeKeyIndex = 0;
		}
		
        result = hardLib.A0_GenWorkKeyAllEx(Integer.parseInt(keyType, 16),
                ZMKKey, keyFlag, storeKeyIndex, storeKeyLabel);
        return result;
    }
    /**
     * 生成工作密钥
     * 用于生成一条密钥密文, 使用zmkKey加密
     *
     * @param keyType 密钥类型. 参数也可直接为机器代码(如: 908 或 509)
     * @param keyFlag 密钥算法
     * @param ZMKKey 如果该密钥为机器内对称密钥, 则其值为密钥的索引值. 如果该密钥为密钥明文, 则其值为密钥明文的16进制表示
     * @param storeKeyIndex 若要将密钥保存到机器, 则其值为其索引值. 若不保存, 值为0
     * @param storeKeyLabel 若要将密钥保存到机器, 则其值为密钥标签, 若不保存, 值为null
     * @return 返回值结果, 数组的第一个元素为该密钥的密钥值密文, 使用相应的密钥保护密钥加密. 第二个元素为密钥校验值
     * @exception TAException
     */
    /************生成指定密钥类型工作密钥*********************/
    public String[] genWorkKeyEnc(String keyType, char keyFlag, Object ZMKKey,int storeKeyIndex, String storeKeyLabel) throws TAException
    {
    	keyType = KeyUtil.getKeyType(keyType);
    	if(storeKeyIndex < 0)
		{
			storeKeyIndex = 0;
		}
		
        String[] result;
        result = hardLib.A0_GenWorkKey(Integer.parseInt(keyType, 16), ZMKKey, keyFlag, storeKeyIndex, storeKeyLabel);
        // Fewer than 8 characters back from the device is treated as a failed generation, not as a
        // short key.
        if(result[0].length()<8)
        {
        	throw new TAException(ErrorCodes.FRMERR_CHECK, "Response result Abnormal");
        }
        else
        {
        	return result;
        }
    }
    
    /**
     * 关键字:生成随机数
     * 描述：生成指定长度随机数
     * @param length 需要生成随机数的长度
     * @return String 随机数, 加密机生成为二进制, Java 中转换为16进制形式的字符串
     * @throws TAException
     * */
    public String genRandom(int length) throws TAException
    {
    	if (length < 0)
		{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"the length must larger than 0 ...");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "the length must larger than 0 ...");
		}
		return Forms.byteToHexString(hardLib.generateRandom(length));
    }

    
	/**
	 * 以随机数填满给定缓冲区, 每次最多向加密机请求2048字节
	 * @param random 待填充随机数的缓冲区
	 */
	
	public void genRandom(byte[] random) throws TAException
	{
		if (random == null)
		{
			return;
		}
		int length = 0;
		// Requests are capped at 2048 bytes each. For example, a 5000-byte buffer is filled with
		// 2048, 2048 and then 904 bytes. A zero-length buffer makes no request at all.
		for (int offset = 0; offset < random.length; offset += length)
		{
			length = (random.length - offset) > 2048 ? 2048 : (random.length - offset);
			byte [] d = this.hardLib.generateRandom(length);
			System.arraycopy(d, 0, random, offset, d.length);
		}
	}
    
    /**
     * 数据加密函数,大数据分批调用按照16进制直接传递给加密机中进行加密。返回字节流数据。
     * @param algType 加密算法
     * @param keyType 加密密钥类型
     * @param key 加密密钥. 如果密钥为机器内存在的对称密钥, 则其值为密钥的索引值. 如果密钥为密钥明文, 则其值为密钥明文的 16 进制表示
     * @param disperFactor 分散因子, 16 进制格式
     * @param sessionType 会话密钥类型
     * @param sessionFactor 16 进制格式的自定义输入数据
     * @param padFlag 填充标志
     * @param inData 原始数据
     * @param IV 初值向量, 若使用CBC模式的算法,则使用本参数；若使用ECB模式的算法,则不使用本参数
     * @return 加密后的字节数据
     * @exception TAException
     */
    
    /***********************通用算法，大数据分批加密***************************/
	public byte[] generalDataEnc(int algType, String keyType, Object key, String disperFactor, int sessionType, 
			String sessionFactor, int padFlag, byte[] inData, String IV) throws TAException
	{
   		 // Empty input is rejected because the chunking below needs at least one block to send.
   		 if (inData == null || inData.length == 0)
   		 {
   			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'inData", inData);
   		 }
   		 // The dispersion factor is hex, so it must have an even number of characters. A null
   		 // value is passed on unchanged.
   		 if(disperFactor!=null&&disperFactor.length() % 2 != 0)
   		 {
   			 throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "disperFactor length is error ...<%d>", disperFactor.length());
   		 }
		 keyType = KeyUtil.getKeyType(keyType);
		
		byte[] inBlock = null;
		byte[] outBlock = null;
		byte[] initVector = new byte[0];
		if (IV != null)
		{
			initVector = Forms.hexStringToByte(IV);
		}
		int offset = 0;
		// Data is sent in chunks of at most maxBlockSize bytes. Every chunk except the last is
		// encrypted without padding, so chunk boundaries do not change the result, and only the
		// final call applies padFlag.
		if (maxBlockSize < inData.length)
		{
		   inBlock = new byte[maxBlockSize];
		}
		else
		{
			inBlock = new byte[inData.length];
		}
		System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
		
		// The output buffer allows 16 extra bytes plus the IV length, because padding on the last
		// chunk can make the ciphertext longer than the input.
		byte[] outData = new byte[inData.length + initVector.length + 16];
		/*当使用算法为CTR时****begin**/
		int order = 0;//起始加密次序
		/*当使用算法为CTR时****end**/
		while (inData.length - offset > maxBlockSize)
		{
			// Mode 4 uses a counter. After each chunk the counter is moved forward by the number
			// of IV-sized blocks it held, and the IV is rebuilt from the original IV. For example,
			// a 4096-byte chunk with a 16-byte IV moves order forward by 256. This branch reads
			// IV, so mode 4 needs a non-null IV.
			if(algType == 4)
			{
				outBlock = this.hardLib.symmEncryptData(algType, Integer.parseInt(keyType, 16), key, disperFactor,
						sessionType, sessionFactor, Driver.PaddingMode.NONE.getValue(), Forms.byteToHexString(initVector), inBlock);
				int singleSize = inBlock.length/(IV.length()/2) == 0? 1:inBlock.length/(IV.length()/2);
				order += singleSize;
				initVector = CTRUtils.handlerIV(IV.length()/2, Forms.hexStringToByte(IV), order);
			}
			else
			{
				outBlock = this.hardLib.symmEncryptData(algType, Integer.parseInt(keyType, 16), key, disperFactor,
						sessionType, sessionFactor, Driver.PaddingMode.NONE.getValue(), Forms.byteToHexString(initVector), inBlock);
			}
			// 为下一块准备初值向量
			switch (algType)
			{
				// Modes 1 and 2 chain on the last ciphertext block, so the tail of this chunk's
				// output becomes the next chunk's IV.
				case 1:
				case 2:
					System.arraycopy(outBlock, outBlock.length - initVector.length, initVector, 0, initVector.length);
					break;
				// Mode 3 takes the keystream from the last block, rebuilt as plaintext XOR
				// ciphertext, and uses it as the next IV.
				case 3:
					int o = inBlock.length - initVector.length;
					for (int i = 0; i < initVector.length; i++)
					{
						initVector[i] = (byte)((inBlock[o + i] ^ outBlock[o + i]) & 0xff);
					}
					break;
				default: break;		
			}
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;
			// The buffer is reallocated only when the remainder is shorter than a full chunk.
			// Otherwise the same maxBlockSize array is reused.
			if ( maxBlockSize > (inData.length - offset) )
			{
				inBlock = new byte[inData.length - offset];
			}
			System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
		}
		// The final call carries the caller's padding flag and always runs, even when the input
		// fits in a single chunk.
		outBlock = this.hardLib.symmEncryptData(algType, Integer.parseInt(keyType, 16), key, disperFactor,
				sessionType, sessionFactor,padFlag, Forms.byteToHexString(initVector), inBlock);
		System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
		offset += outBlock.length;
		byte[] ret = new byte[offset];
		System.arraycopy(outData, 0, ret, 0, offset);
		return ret;
	}
	
	//数据加密
	public String dataEnc(int algType, String srcKeyType, 
			  Object srcKey, String disperFactor, int sessionType, 
			  String sessionFactor, int padFlag, String inData, String IV) throws TAException
	{
        // If type normalisation fails, it is only printed, and the raw type string is then parsed
        // as hex below.
        try {
			srcKeyType = KeyUtil.getKeyType(srcKeyType);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Null text arguments are sent to the device as empty strings.
        if(inData == null) inData = "";
        if(disperFactor == null) disperFactor = "";
        if(sessionFactor == null) sessionFactor = "";
        if(IV == null) IV = "";
        String[] result;
		result = this.hardLib.DataEnc_D3(algType, Integer.parseInt(srcKeyType, 16), srcKey, disperFactor, 
					  					 sessionType, sessionFactor, padFlag, inData, IV);	
		// A result of 2 characters or fewer is treated as a device failure.
		if(result[0].length() <= 2)
        {
			throw new TAException(ErrorCodes.FRMERR_CHECK, "return Faild.");
		}
        else
        {
        	return result[0];
        }
		
	}
	/**
     * 数据解密接口
     * @param algType - 加密算法
     * @param srcKeyType -  加密密钥类型
     * @param srcKey - 加密密钥. 如果密钥为机器内对称密钥, 则其值为密钥的索引值; 如果密钥为密钥明文, 则其值为密钥明文的16 进制表示
     * @param disperFactor - 分散因子, 16 进制格式
     * @param sessionType - 分量类型
     * @param sessionFactor - 16 进制格式的自定义输入数据
     * @param padFlag - 填充标志
     * @param cipher - 密文
     * @param IV - 初值向量, 若使用CBC 模式的算法, 则使用本参数; 若使用ECB 模式的算法, 则不使用本参数
     * @return String 返回结果明文
     * @throws TAException
     */
	public String dataDec(int algType, String srcKeyType, Object srcKey, 
						  String disperFactor, int sessionType, String sessionFactor, 
						  int padFlag, String cipher, String IV) throws TAException
	{      
		try {
			srcKeyType = KeyUtil.getKeyType(srcKeyType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(cipher == null) cipher = "";
        if(disperFactor == null) disperFactor = "";
        if(sessionFactor == null) sessionFactor = "";
        if(IV == null) IV = "";
        
        String [] result = null;        
        try {
			result = hardLib.DataDec_D4(algType, Integer.parseInt(srcKeyType, 16),
			        srcKey, disperFactor, sessionType, sessionFactor, padFlag, cipher, IV);		
        }
        catch (Exception e) {
        	throw new TAException(e.getMessage());
		}
        if(result[0].length() <= 2)
        {
        	throw new TAException(ErrorCodes.FRMERR_CHECK, "return Faild. ");
        }
        else
        {
        	return result[0];
        }        
	}
	
	/**
     * 使用对称密钥对二进制数据进行分批解密
     * @throws TAException 
     * */
	public byte[] generalDataDec(int algType, String keyType, Object key, String disperFactor, int sessionType, 
			String sessionFactor, int padFlag, byte[] inData, String IV) throws TAException
	{
		keyType = KeyUtil.getKeyType(keyType);
		if (inData == null || inData.length == 0)
		{
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'inData", inData);
		}
		byte[] inBlock = null;
		byte[] outBlock = null;
		byte[] initVector = new byte[0];
		if (IV != null)
		{
			initVector = Forms.hexStringToByte(IV);
		}
		int offset = 0;
		if (maxBlockSize < inData.length)
		{
		   inBlock = new byte[maxBlockSize];
		}
		else
		{
			inBlock = new byte[inData.length];
		}
		System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
		byte[] outData = new byte[inData.length + initVector.length + 16];
		/****当使用CTR模式***begin*/
		int order = 0;
		/****当使用CTR模式***end*/
		while (inData.length - offset > maxBlockSize)
		{
			if(algType == 4)
			{
				outBlock = this.hardLib.symmDecryptData(algType, Integer.parseInt(keyType, 16), key, disperFactor, 
						sessionType, sessionFactor, Driver.PaddingMode.NONE.getValue(), Forms.byteToHexString(initVector), inBlock);
				int singleSize = inBlock.length/(IV.length()/2) == 0? 1:inBlock.length/(IV.length()/2);
				order += singleSize;
				initVector = CTRUtils.handlerIV(IV.length()/2, Forms.hexStringToByte(IV), order);
			}
			else
			{
				outBlock = this.hardLib.symmDecryptData(algType, Integer.parseInt(keyType, 16), key, disperFactor, 
						sessionType, sessionFactor, Driver.PaddingMode.NONE.getValue(), Forms.byteToHexString(initVector), inBlock);
			}
			switch (algType)
			{
				case 1:
					// When decrypting in modes 1 and 2, the chaining value is the last ciphertext
					// block, which is the tail of the input chunk, not the output.
					System.arraycopy(inBlock, inBlock.length - initVector.length, initVector, 0, initVector.length);
					break;
				case 2:
					System.arraycopy(inBlock, inBlock.length - initVector.length, initVector, 0, initVector.length);
					break;
				case 3:
					int o = inBlock.length - initVector.length;
					for (int i = 0; i < initVector.length; i++)
					{
						initVector[i] = (byte)((inBlock[o + i] ^ outBlock[o + i]) & 0xff);
					}
					break;
				default: 
					break;
			}
			
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;
			if ( maxBlockSize > (inData.length - offset) )
			{
				inBlock = new byte[inData.length - offset];
			}
			System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
		}
		outBlock = this.hardLib.symmDecryptData(algType, Integer.parseInt(keyType, 16), key, disperFactor, 
				sessionType, sessionFactor, padFlag, Forms.byteToHexString(initVector), inBlock);
		// The final decrypt may return null, for example when all the data was padding. In that
		// case nothing more is appended and the result stops at the previous chunk.
		if (outBlock != null)
		{
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;
		}
		byte[] ret = new byte[offset];
		System.arraycopy(outData, 0, ret, 0, offset);
		return ret;
	}
	
	/**
	 * 给字符串解密
	 * @param algType 加密算法
	 * @param keyType 加密密钥类型
	 * @param key 加密密钥. 如果密钥为机器内存在的对称密钥, 则其值为密钥的索引值. 如果密钥为密钥明文, 则其值为密钥明文的 16 进制表示
	 * @param disperFactor 分散因子, 16 进制格式
	 * @param sessionType 会话密钥类型
	 * @param sessionFactor 16 进制格式的自定义输入数据
	 * @param padFlag 填充标志
	 * @param inData 16 进制格式的密文; 不符合密文格式时原样返回
	 * @param IV 初值向量, 若使用CBC模式的算法,则使用本参数；若使用ECB模式的算法,则不使用本参数
	 * @return 解密后的字符串
	 * @throws TAException
	 * */
	public String generalDataDecEx(int algType, String keyType, Object key, String disperFactor, int sessionType, 
			String sessionFactor, int padFlag, String inData, String IV) throws TAException
	{
   		 keyType = KeyUtil.getKeyType(keyType);
   	    //检验密文是否符合数据	
   		 if (inData == null || inData.length() == 0)
   		 {
   			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'inData", inData);
   		 }
	  	// Only input whose length is a multiple of 32 hex characters, and which is not all decimal
	  	// digits, is treated as ciphertext. Anything else is logged and returned unchanged.
	  	if(inData.length() % 32 == 0 && !inData.matches("^[0-9]*$"))
	  	{
	   		//正则得到特殊字符显示。中英文皆有得到。	
	   		Pattern p = Pattern.compile("([\u4e00-\u9fa5|`~!@#$%^&*()_\\-+=<>?:\"{}|,.\\/;'\\[\\]·~！@#￥%……&*（）——\\-+={}|《》？：“”【】、；‘'，。、])");
	   		Matcher m = p.matcher(inData);
	   		if(m.find())
	   		{
	   			Logger.appendError("This is not the correct ciphertext format <" + inData + ">");
	   			return inData;
	   		}
	   		
	   		byte [] inDateNew = Forms.hexStringToByte(inData);
	   		byte [] inBlock = null;
	   		byte [] outBlock = null;
	   		byte [] initVector = new byte[0];
	   		if (IV != null)
	   		{
	   			initVector = Forms.hexStringToByte(IV);
	   		}
	   		int offset = 0;
	   		if (maxBlockSize < inDateNew.length)
	   		{
	   			inBlock = new byte[maxBlockSize];
	   		}
	   		else
	   		{
	   			inBlock = new byte[inDateNew.length];
	   		}
	   		System.arraycopy(inDateNew, offset, inBlock, 0, inBlock.length);
	   		byte[] outData = new byte[inDateNew.length + initVector.length + 16];
	   		/****当使用CTR模式***begin*/
	   		int order = 0;
	   		/****当使用CTR模式***end*/
	   		while (inDateNew.length - offset > maxBlockSize)
	   		{
	   			if(algType == 4)
				{
					outBlock = this.hardLib.symmDecryptData(algType, Integer.parseInt(keyType, 16), key, disperFactor, 
							sessionType, sessionFactor, Driver.PaddingMode.NONE.getValue(), Forms.byteToHexString(initVector), inBlock);
					int singleSize = inBlock.length/(IV.length()/2) == 0? 1:inBlock.length/(IV.length()/2);
					order += singleSize;
					initVector = CTRUtils.handlerIV(IV.length()/2, Forms.hexStringToByte(IV), order);
				}
				else
				{
					outBlock = this.hardLib.symmDecryptData(algType, Integer.parseInt(keyType, 16), key, disperFactor, 
							sessionType, sessionFactor, Driver.PaddingMode.NONE.getValue(), Forms.byteToHexString(initVector), inBlock);
				}
	   			switch (algType)
				{
					case 1:
						System.arraycopy(inBlock, inBlock.length - initVector.length, initVector, 0, initVector.length);
						break;
					case 2:
						System.arraycopy(inBlock, inBlock.length - initVector.length, initVector, 0, initVector.length);
						break;
					case 3:
						int o = inBlock.length - initVector.length;
						for (int i = 0; i < initVector.length; i++)
						{
							initVector[i] = (byte)((inBlock[o + i] ^ outBlock[o + i]) & 0xff);
						}
						break;
					default: break;		
				}
				System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
				offset += outBlock.length;
				if ( maxBlockSize > (inDateNew.length - offset) )
				{
					inBlock = new byte[inDateNew.length - offset];
				}
				System.arraycopy(inDateNew, offset, inBlock, 0, inBlock.length);
			}
			outBlock = this.hardLib.symmDecryptData(algType, Integer.parseInt(keyType, 16), key, disperFactor, 
					sessionType, sessionFactor, padFlag, Forms.byteToHexString(initVector), inBlock);
			if (outBlock != null)
			{
				System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
				offset += outBlock.length;
			}
			byte[] ret = new byte[offset];
			System.arraycopy(outData, 0, ret, 0, offset);
			
			// The plaintext bytes are decoded with the platform default charset.
			return new String(ret);
	   	}
		Logger.appendError("This is not the correct ciphertext format <" + inData + ">");
		return inData;
   	
	}

	
	public String calMAC(int algType, int valueType, String srcKeyType, Object srcKey, String disperFactor, 
			int sessionType, String sessionFactor, int padFlag, String inData, 
			String IV) throws TAException
	{		        
		try {
			srcKeyType = KeyUtil.getKeyType(srcKeyType);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // A non-empty dispersion factor must be a multiple of 16 characters long.
        if(!Validator.isNullOrEmpty(disperFactor) && Validator.lengthof(disperFactor) % 16 != 0)
        {
        	throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "param : disperFactor length <%d> is error", Validator.lengthof(disperFactor));
        }
        if(Validator.isNullOrEmpty(inData))
        {
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'inData'");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'inData'");
        }
        if(disperFactor == null) disperFactor = "";
        if(sessionFactor == null) sessionFactor = "";
        if(IV == null) IV = "";
       
        String[] result;        
        result = hardLib.GenMAC_D0(algType, valueType, Integer.parseInt(srcKeyType, 16), srcKey, disperFactor, 
        						   sessionType, sessionFactor, padFlag, inData, IV);
        
		if(result[0].length() <= 2)
        {
			throw new TAException(ErrorCodes.FRMERR_CHECK, "return Faild. <%s>");
		}
        else
        {
        	return result[0];
        }
	}

	public class SymmKeyAttribute
	{
		int keyType;
		char keyAlg;
		String keyCV;
		String label;
		String updateTime;
		public int getKeyType()
		{
			return keyType;
		}
		public char getKeyAlgFlag()
		{
			return keyAlg;
		}
		public String getKeyCV()
		{
			return keyCV;
		}
		public String getKeyLabel()
		{
			return label;
		}
		public String getUpdateTime()
		{
			return updateTime;
		}
	}
	/**
	 * The key attribute table has room for MAXINDEX_KEYTABLE entries, and valid indices run from
	 * MININDEX_KEYTABLE upward.
	 */
	private static int MININDEX_KEYTABLE = 1;
	private static int MAXINDEX_KEYTABLE = 2048;
	private static SymmKeyAttribute[] gSymmKeyAttrib = new SymmKeyAttribute[MAXINDEX_KEYTABLE];


	/**
	 * General finance helpers for MAC generation and verification, PBOC card authorisation,
	 * ARPC, script encryption, key import and export, and CVV handling.
	 */
	/**
	 * Handle to the device command layer; every public operation below sends its request through
	 * this object.
	 */


	/**
	 * 验证MAC(指定分散因子)验证普通数据mac<br>
	 * (算法:国际银行标准算法)
	 * 
	 * @param algType
	 *            --算法模式: 1 ECB || 3 CBC || 5 AE || 6 EAE ||22 GMAC|| 44 CBCmac
	 * @param valueType
	 *            --补齐方式: 0:补8000(针对输入数据以 80 补齐) 1:不补齐(数据必须是 8 的整数倍) 2:右补0
	 * 
	 * @param srcKeyType
	 *            --ZMK(16字节加密密钥)类型：(LMK加密保存密钥)0x000： 000B 使用密钥索引号(0-9999) 0x000: 0003
	 *            0-ZPK, 1-ZAK, 2-TPK
	 * 
	 * @param srcKey
	 *            源密钥：使用密钥索引号(0-9999) 或LMK加密密钥(32Hex/1A+32Hex)
	 * 
	 * @param disperFactor
	 *            --分散因子：0-32个十六进制字符, <br>
	 *            或者 00-60个十六进制字符(2B+14Hex/3B+10.5Hex)
	 * 
	 * @param sessionType
	 *            --工作密钥衍生类型： 0 ：不生成工作密钥 1 ：A6_E0 生成会话工作密钥DES（仅TAK） 2 ：A6_E2 生成会话工作密钥 ECB 3
	 *            ：A6_02 生成会话工作密钥SUNI（仅TAK） 4 ：A6_22 生成会话工作密钥 CMAC 5 ：A6_50 (GBT32918)
	 * @param sessionFactor
	 *            --生成 会话密钥的参数因子：（32~64H） <br>
	 *            或 60H--》01+sessionFactor+01 +固定 24个字节<br>
	 * @param padFlag
	 *            --数据填充模式: (0~2)
	 *            0:补8000(针对输入数据以80补齐)在数据的末尾补一个8字节的80和n个8字节的00; <br>
	 *            1:不补齐;数据必须8字节的整倍数; 2:右补0;在数据的末尾补n个0；
	 * @param inData
	 *            --输入用于生成MAC的数据：（1~3936H）<br>
	 *            
	 * @param IV
	 *            --IV:16H 或者 32H 在MACalgorithm为1或5时，8字节16字符 在MACalgorithm为3,22或44时，16字节32字符
	 * @param MAC
	 *            --MAC:8H 或 16H
	 * @return true/false
	 * @throws TAException
	 */
	public boolean verifyMAC(int algType, int valueType, String srcKeyType, Object srcKey, String disperFactor,
			int sessionType, String sessionFactor, int padFlag, String inData, String IV, String MAC)
					throws TAException {

		try {
			// The key type string is normalised before it is parsed as hex. A failure here is only
			// printed, and the raw value is then parsed.
			srcKeyType = KeyUtil.getKeyType(srcKeyType);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String srckey = "";
		try {
			// The key object is converted to the string form passed to the device. On failure,
			// srckey stays "".
			srckey = KeyUtil.getKey(srcKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (disperFactor == null) {
			disperFactor = "";
		}
		// Here the dispersion factor must be a multiple of 16 hex characters. The generate and
		// verify methods below require multiples of 32. An empty factor passes both checks.
		if (disperFactor.length() % 16 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"disperFactor must n*16H ...");
		}
		// This method accepts session types 0 to 4 only, while the generate methods also accept 5.
		if (sessionType < 0 || sessionType > 4) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER, "sessionType error...");
		}
		// For session types 1 and 2, the factor must be exactly 4 characters.
		if (sessionType == 1 || sessionType == 2) {
			if (!Validator.isNullOrEmpty(sessionFactor) && sessionFactor.length() == 4)
				;
			else {
				throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER, "sessionFactory is error ... ");
			}
		}

		if (null == inData)
			inData = "";
		// This path caps the input at 1968 characters; generalVerifyMAC allows 3936.
		if (inData.length() > 1968) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"inData length can't >1968 ...<%d>", inData.length());
		}

		if (Validator.lengthof(IV) % 2 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "IV length is error ... ");
		}

		// The MAC must be a non-empty, even number of hex characters.
		if (Validator.lengthof(MAC) % 2 != 0 || Validator.lengthof(MAC) / 2 < 1) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "MAC length is error ...");
		}

		boolean result = hardLib.CheckMAC_D1(algType, valueType, Integer.parseInt(srcKeyType, 16),
				srckey, disperFactor, sessionType, sessionFactor, padFlag, inData, IV, MAC);

		return result;
	}

	/**
	 * 生成普通数据MAC<br>
	 * (算法:国际银行标准算法)
	 * 
	 * @param algType
	 *            --算法模式: 1 ECB || 3 CBC || 5 AE || 6 EAE ||22 GMAC || 44 CBCmac
	 * @param valueType
	 *            --补齐方式: 0:补8000(针对输入数据以 80 补齐) 1:不补齐(数据必须是 8 的整数倍) 2:右补0
	 * 
	 * @param srcKeyType
	 *            --ZMK(16字节加密密钥)类型：(LMK加密保存密钥)0x000： 000B 使用密钥索引号(0-9999) 0x000: 0003
	 *            0-ZPK, 1-ZAK, 2-TPK
	 * 
	 * @param srcKey
	 *            源密钥：使用密钥索引号(0-9999) 或LMK加密密钥(32Hex/1A+32Hex)
	 * 
	 * @param disperFactor
	 *            --分散因子：0-32个十六进制字符, <br>
	 *            或者 00-60个十六进制字符(2B+14Hex/3B+10.5Hex)
	 * 
	 * @param sessionType
	 *            --工作密钥衍生类型： 0 ：不生成工作密钥 1 ：A6_E0 生成会话工作密钥DES（仅TAK） 2 ：A6_E2 生成会话工作密钥 3 ：A6_02
	 *            生成会话工作密钥SUNI（仅TAK） 4 ：A6_22 生成会话工作密钥 CMAC 5 ：A6_50 生成会话工作密钥 国密类型
	 * @param sessionFactor
	 *            --生成 会话密钥的参数因子：（32~64H） <br>
	 *            或 60H--》01+sessionFactor+01 +固定 24个字节<br>
	 * @param padFlag
	 *            --数据填充模式: (0~2)
	 *            0:补8000(针对输入数据以80补齐)在数据的末尾补一个8字节的80和n个8字节的00; <br>
	 *            1:不补齐;数据必须8字节的整倍数; 2:右补0;在数据的末尾补n个0；
	 * @param inData
	 *            --输入用于生成MAC的数据：（1~3936H）<br>
	 *            
	 * @param IV
	 *            --IV:16H 或者 32H 在MACalgorithm为1或5时，8字节16字符 在MACalgorithm为3,22,44时，16字节32字符
	 * @return MAC:8H 或 16H
	 * @throws TAException
	 */
	public String generalCalMAC(int algType, int valueType, String srcKeyType, Object srcKey, String disperFactor,
			int sessionType, String sessionFactor, int padFlag, String inData, String IV) throws TAException {

		try {
			srcKeyType = KeyUtil.getKeyType(srcKeyType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (disperFactor == null) {
			disperFactor = "";
		}
		if (disperFactor.length() % 32 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"disperFactor must n*32H ...");
		}
		if (sessionType < 0 || sessionType > 5) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER, "sessionType error...<%d>", sessionType);
		}

		// The single "|" evaluates both sides, which gives the same result as "||" for these
		// boolean tests. Types 1, 2 and 5 need a non-empty session factor.
		if ((sessionType == 1 || sessionType == 2 | sessionType == 5)
				&& Validator.isNullOrEmpty(sessionFactor)) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_NULL, "sessionFactory is error ... ");
		}

		// Empty input is rejected in this overload. The verify paths instead map null input to "".
		if (Validator.isNullOrEmpty(inData)) {
			Logger.appendError(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_NULL,
					"Invalid null value of parameter 'inData'");
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_NULL,
					"Invalid null value of parameter 'inData'");
		}

		if (Validator.lengthof(IV) % 2 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER, "IV length is error ... ");
		}

		String[] result = null;
		try {
			result = hardLib.GenMAC_S0(algType, valueType, Integer.parseInt(srcKeyType, 16),
					srcKey, disperFactor, sessionType, sessionFactor, padFlag, inData, IV);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			throw new TAException(e.getMessage());
		}
		return result[0];
	}

	/**
	 * 生成普通数据MAC<br>
	 * (算法:国际银行标准算法)
	 * 
	 * @param algType
	 *            --算法模式: 1 ECB || 3 CBC || 5 AE || 6 EAE ||22 GMAC || 44 CBCmac
	 * @param valueType
	 *            --补齐方式: 0:补8000(针对输入数据以 80 补齐) 1:不补齐(数据必须是 8 的整数倍) 2:右补0
	 * 
	 * @param srcKeyType
	 *            --ZMK(16字节加密密钥)类型：(LMK加密保存密钥)0x000： 000B 使用密钥索引号(0-9999) 0x000: 0003
	 *            0-ZPK, 1-ZAK, 2-TPK
	 * 
	 * @param srcKey
	 *            源密钥：使用密钥索引号(0-9999) 或LMK加密密钥(32Hex/1A+32Hex)
	 * 
	 * @param disperFactor
	 *            --分散因子：0-32个十六进制字符, <br>
	 *            或者 00-60个十六进制字符(2B+14Hex/3B+10.5Hex)
	 * 
	 * @param sessionType
	 *            --工作密钥衍生类型： 0 ：不生成工作密钥 1 ：A6_E0 生成会话工作密钥DES（仅TAK） 2 ：A6_E2 生成会话工作密钥 3 ：A6_02
	 *            生成会话工作密钥SUNI（仅TAK） 4 ：A6_22 生成会话工作密钥 CMAC 5 ：A6_50 (GBT32918)
	 * @param sessionFactor
	 *            --生成 会话密钥的参数因子：（32~64H） <br>
	 *            或 60H--》01+sessionFactor+01 +固定 24个字节<br>
	 * @param padFlag
	 *            --数据填充模式: (0~2)
	 *            0:补8000(针对输入数据以80补齐)在数据的末尾补一个8字节的80和n个8字节的00; <br>
	 *            1:不补齐;数据必须8字节的整倍数; 2:右补0;在数据的末尾补n个0；
	 * @param inData
	 *            --输入用于生成MAC的数据：（1~3936H）<br>
	 * @param IV
	 *            --IV:16H 或者 32H 在MACalgorithm为1或5时，8字节16字符 在MACalgorithm为3,22,44时，16字节32字符
	 * @return MAC:8H 或 16H
	 * @throws TAException
	 */
	public byte[] generalCalMAC(int algType, int valueType, String srcKeyType, Object srcKey, String disperFactor,
			int sessionType, String sessionFactor, int padFlag, byte[] inData, String IV) throws TAException {

		try {
			srcKeyType = KeyUtil.getKeyType(srcKeyType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (disperFactor == null) {
			disperFactor = "";
		}
		if (disperFactor.length() % 32 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"disperFactor must n*32H ...");
		}
		if (sessionType < 0 || sessionType > 5) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER, "sessionType error...<%d>", sessionType);
		}

		if ((sessionType == 1 || sessionType == 2 | sessionType == 5) && Validator.isNullOrEmpty(sessionFactor)) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_NULL, "sessionFactory is error ... ");
		}

		if (inData == null) {
			Logger.appendError(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_NULL,
					"Invalid null value of parameter 'inData'");
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_NULL,
					"Invalid null value of parameter 'inData'");
		}

		if (Validator.lengthof(IV) % 2 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "IV length is error ... ");
		}

		String[] result = null;
		try {
			result = hardLib.GenMAC_S0(algType, valueType, Integer.parseInt(srcKeyType, 16),
					srcKey, disperFactor, sessionType, sessionFactor, padFlag, inData, IV);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			throw new TAException(e.getMessage());
		}

		// The device returns hex, which is decoded to bytes for this byte[] overload.
		return Forms.hexStringToByte(result[0]);
	}

	/**
	 * 验证MAC(指定分散因子)验证普通数据mac<br>
	 * (算法:国际银行标准算法)
	 * 
	 * @param algType
	 *            --算法模式: 1 ECB || 3 CBC || 22 GMAC || 44 CBCmac
	 * @param valueType
	 *            --补齐方式: 0:补8000(针对输入数据以 80 补齐) 1:不补齐(数据必须是 8 的整数倍) 2:右补0
	 * 
	 * @param srcKeyType
	 *            --ZMK(16字节加密密钥)类型：(LMK加密保存密钥)0x000： 000B 使用密钥索引号(0-9999) 0x000: 0003
	 *            0-ZPK, 1-ZAK, 2-TPK
	 * 
	 * @param srcKey
	 *            源密钥：使用密钥索引号(0-9999) 或LMK加密密钥(32Hex/1A+32Hex)
	 * 
	 * @param disperFactor
	 *            --分散因子：0-32个十六进制字符, <br>
	 *            或者 00-60个十六进制字符(2B+14Hex/3B+10.5Hex)
	 * 
	 * @param sessionType
	 *            --工作密钥衍生类型： 0 ：不生成工作密钥 1 ：A6_E0 生成会话工作密钥DES（仅TAK） 2 ：A6_E2 生成会话工作密钥 3 ：A6_02
	 *            生成会话工作密钥SUNI（仅TAK） 4 ：A6_22 生成会话工作密钥 CMAC 5 ：A6_50 (GBT32918)
	 * @param sessionFactor
	 *            --生成 会话密钥的参数因子：（32~64H） <br>
	 *            或 60H--》01+sessionFactor+01 +固定 24个字节<br>
	 * @param padFlag
	 *            --数据填充模式: (0~2)
	 *            0:补8000(针对输入数据以80补齐)在数据的末尾补一个8字节的80和n个8字节的00; <br>
	 *            1:不补齐;数据必须8字节的整倍数; 2:右补0;在数据的末尾补n个0；
	 * @param inData
	 *            --输入用于生成MAC的数据：（1~3936H）<br>用于生成MAC的数据<br>
	 * @param IV
	 *            --IV:16H 或者 32H 在MACalgorithm为1或5时，8字节16字符 在MACalgorithm为3,22,44时，16字节32字符
	 * @param desMac
	 *            需要验证的MAC
	 * @return true/false
	 * @throws TAException
	 */
	public boolean generalVerifyMAC(int algType, int valueType, String srcKeyType, Object srcKey, String disperFactor,
			int sessionType, String sessionFactor, int padFlag, String inData, String IV, String desMac)
					throws TAException {

		// valueType is range-checked before anything else, accepting 0 to 44.
		if (valueType < 0 || valueType > 44) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER,
					"the value of valueType <%d> is error", valueType);
		}

		srcKeyType = KeyUtil.getKeyType(srcKeyType);

		if (disperFactor == null) {
			disperFactor = "";
		}
		if (inData == null) {
			inData = "";
		}

		if (desMac == null) {
			desMac = "";
		}

		if (disperFactor.length() % 32 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"disperFactor must n*32H ...");
		}
		if (sessionType < 0 || sessionType > 5) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER, "sessionType error...");
		}
		if (sessionType == 1 || sessionType == 2 | sessionType == 5)
			if (!Validator.isNullOrEmpty(sessionFactor))
				;
			else {
				throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_NULL, "sessionFactory is error ... ");
			}
		// The input limit is in hex characters, so 3936 hex characters is 1968 bytes.
		if (inData.length() > 3936) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "inData length can't >3936H ...");
		}

		if (Validator.lengthof(IV) % 2 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "IV length is error ... ");
		}

		String[] result = null;
		try {
			result = hardLib.GenMAC_S0(algType, valueType, Integer.parseInt(srcKeyType, 16),
					srcKey, disperFactor, sessionType, sessionFactor, padFlag, inData, IV);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, e.getMessage());
		}

		// The MAC is recomputed, not checked by the device. The comparison ignores case, so "abcd"
		// matches "ABCD". A null desMac is mapped to "", which never equals a non-empty MAC.
		if (desMac.equalsIgnoreCase(result[0])) {
			return true;
		}

		return false;
	}

	/**
	 * 交易数据的ARQC初级验证并生成ARPC<br>
	 * 
	 * @param MDKSrcKey
	 *            基础密钥(LMK加密存储密钥)
	 * @param serialNum
	 *            产生MDK随机因子
	 * @param ATC
	 *            应用交易计数器ATC
	 * @param transactionData
	 *            交易数据(字符串)
	 * @param ARQC
	 *            卡片ARQC
	 * @param ARC
	 *            交易ARC
	 * @return 验证结果 和 ARPC
	 */
	public String[] verifyCipherAndGenARPC(Object MDKSrcKey, String serialNum, String ATC, String transactionData,
			String ARQC, String ARC) throws TAException {

		String[] result;
		try {
			// Mode 1 asks the device to both check the ARQC and produce an ARPC in one call.
			result = hardLib.checkCipherAndGenARPC_K6(1, MDKSrcKey, serialNum, ATC, transactionData, ";",
					ARQC, ARC);
		} catch (Exception e) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, e.getMessage());
		}

		// The device's status and fields are shifted down so callers get the result fields without
		// the leading status. With status "01", both following fields move down; otherwise only
		// the first does.
		if (result[0].equals("01")) {
			result[0] = result[1];
			result[1] = result[2];
		} else {
			result[0] = result[1];
		}
		return result;
	}

	/**
	 * Eight zero bytes and eight 0xFF bytes in hex. These are used for padding, complementing and
	 * building IVs.
	 */
	private static String str16H_0 = "0000000000000000";
	private static String str16H_F = "FFFFFFFFFFFFFFFF";

	/**
	 * 生成 应用基本密钥 分散因子 (用于applet)
	 * 
	 * @param serialNum
	 *            卡片帐号
	 * @return 分散因子
	 */
	private String PBOC_MakeDisperFactor(String serialNum) {
		String disperFactor = null;

		// This method only builds a factor when serialNum is a non-empty hex string. Otherwise it
		// returns null, and the callers pass that null on as the dispersion factor.
		if (serialNum != null && serialNum.length() != 0 && Forms.isHexadecimal(serialNum)) {
			// Left-pads with sixteen zeros and then keeps the rightmost 16 characters. Short input
			// is zero-extended, and input longer than 16 keeps only its last 16 characters. For
			// example, "1234" becomes "0000000000001234".
			String str = str16H_0 + serialNum;
			str = str.substring(str.length() - str16H_0.length(), str.length());

			byte[] serial = Forms.hexStringToByte(str);
			disperFactor = str;
			try {
				// The factor is the 8-byte value followed by its bitwise complement, 16 bytes in
				// all. For example, "0000000000001234" yields "0000000000001234FFFFFFFFFFFFEDCB".
				serial = Forms.XOR(serial, Forms.hexStringToByte(str16H_F));
			} catch (TAException e) {
				Logger.appendError(cn.torbenia.common.ErrorCodes.FRMERR_FAILED, "Failed makeDisperFactor with serialNum<%s>", serialNum);
				return null;
			}
			disperFactor += Forms.byteToHexString(serial);
		}
		return disperFactor;
	}

	/**
	 * 生成PBOC规范规定的会话工作密钥分散因子
	 * 
	 * @param ATC
	 *            用于计算会话密钥的ATC，4个字节
	 * @return 会话密钥分散因子
	 */
	private String PBOC_MakeSessionFactor(String ATC) {
		String sessionFactor = null;

		// Only a 4-character hex ATC (2 bytes) gives a factor. Any other input returns null, and
		// the callers then fall back to sessionType 0 (no session key).
		if (ATC != null && ATC.length() == 4 && Forms.isHexadecimal(ATC)) {
			byte[] atc = Forms.hexStringToByte(ATC);
			// The 16-byte layout puts the ATC in bytes 6-7 and its complement in bytes 14-15, with
			// every other byte zero. For example, ATC "0012" gives
			// "00000000000000120000000000000000FFED" trimmed to 32 hex:
			// "0000000000000012000000000000FFED".
			byte[] factor = new byte[16];
			factor[6] = atc[0];
			factor[7] = atc[1];
			factor[14] = (byte) (atc[0] ^ 0xff);
			factor[15] = (byte) (atc[1] ^ 0xff);
			sessionFactor = Forms.byteToHexString(factor);
		}
		return sessionFactor;
	}

	/**
	 * 检查应用密文ARQC是否正确(PBOC规范2.0)
	 * 
	 * @param ACKey
	 *            导出的AC工作密钥（ZMK(16位算法标志+48H) 或 2048内部密钥 或 AC密钥加密下的密钥 )
	 * @param serialNum
	 *            用于计算会话密钥的卡序列号，8个字节
	 * @param ATC
	 *            用于计算会话密钥的ATC，4个字节
	 * @param transationData
	 *            用于计算MAC的交易数据，长度及内容由发卡行定义
	 * @param ARQC
	 *            8字节的应用密文
	 * @return true/false
	 * @throws Exception
	 */
	public boolean PBOC_CheckAC(Object ACKey, String serialNum, String ATC, String transationData, String ARQC)
			throws Exception {
		char keyAlg = 0;
		int macMode = 1;
		int keyType = 0x109;
		// An Integer key is treated as a stored key index, so its algorithm flag and type come
		// from the key attributes. A String key carries its algorithm flag in its first character.
		// Any other type keeps keyAlg 0 and keyType 0x109.
		if (ACKey instanceof Integer) {
			SymmKeyAttribute attr = (SymmKeyAttribute) this.getKeyInfo((Integer) ACKey);
			keyAlg = attr.getKeyAlgFlag();
			keyType = attr.getKeyType();
		} else if (ACKey instanceof String) {
			keyAlg = ((String) ACKey).charAt(0);
		}
		String IV = str16H_0;
		// Keys flagged 'X' or 'U' use MAC mode 3 with a 16-hex IV. All other keys use mode 1 with
		// a 32-hex IV, because the IV string is doubled.
		if (keyAlg == 'X' || keyAlg == 'U') {
			macMode = 3;
		} else {
			IV += str16H_0;
		}

		String disperFactor = PBOC_MakeDisperFactor(serialNum);
		String sessionFactor = PBOC_MakeSessionFactor(ATC);
		// Session derivation type 2 is requested only when a session factor could be built from
		// the ATC.
		int sessionType = 2;
		if (sessionFactor == null) {
			sessionType = 0;
		}

		// The data is sent with padding flag 1, so transaction data is used as is, and the hex
		// comparison with ARQC below ignores case.
		String rv[] = hardLib.GenMAC_S0(macMode, 8, keyType, ACKey, disperFactor, sessionType, sessionFactor, 1,
				transationData, IV);

		return ARQC.equalsIgnoreCase(rv[0]);
	}

	/**
	 * 生成应用授权回应密文，在ARQC运算正确时使用(PBOC规范2.0)
	 * 
	 * @param ACKey
	 *            导出的AC工作密钥（ZMK(16位算法标志+48H) 或 2048内部密钥 或 AC密钥加密下的密钥 ）
	 * @param serialNum
	 *            用于计算会话密钥的卡序列号，8个字节
	 * @param ATC
	 *            用于计算会话密钥的ATC，4个字节
	 * @param transationData
	 *            用于计算MAC的交易数据，如果密钥类型为MK-AC国密算法，数据长度必须为8字节倍数
	 * @param ARQC
	 *            8字节的应用密文
	 * @param ARC
	 *            2个字节的行动代码
	 * @return 8字节的应用授权回应密文
	 * @throws Exception
	 */
	public String PBOC_GenerateARPC(Object ACKey, String serialNum, String ATC, String transationData, String ARQC,
			String ARC) throws Exception {
		// An ARPC is produced only after the ARQC checks out. A failed check returns null instead
		// of throwing.
		boolean check = PBOC_CheckAC(ACKey, serialNum, ATC, transationData, ARQC);
		if (!check)
			return null;

		char keyAlg = '\0';
		int keyType = 0x109;
		byte b[] = null;
		if (ACKey instanceof Integer) {
			SymmKeyAttribute attr = (SymmKeyAttribute) this.getKeyInfo((Integer) ACKey);
			keyAlg = attr.getKeyAlgFlag();
			keyType = attr.getKeyType();
		} else if (ACKey instanceof String) {
			keyAlg = ((String) ACKey).charAt(0);
		}
		// The response block is 8 bytes for 'X' and 'U' keys and 16 bytes otherwise. It starts as
		// all zeros.
		if (keyAlg == 'X' || keyAlg == 'U') {
			b = new byte[8];
		} else {
			b = new byte[16];
		}

		String disperFactor = PBOC_MakeDisperFactor(serialNum);
		String sessionFactor = PBOC_MakeSessionFactor(ATC);
		int sessionType = 2;
		if (sessionFactor == null) {
			sessionType = 0;
		}

		// ARC goes into the first two bytes only when it is exactly 4 hex characters; otherwise
		// those bytes stay zero. The ARQC bytes are then XORed over the start of the block. For
		// example, ARC "3030" with ARQC "1122334455667788" gives "2112334455667788" followed by
		// zeros.
		if (ARC != null && ARC.length() == 4 && Forms.isHexadecimal(ARC)) {
			byte[] arc = Forms.hexStringToByte(ARC);

			b[0] = arc[0];
			b[1] = arc[1];
		}
		byte arqc[] = Forms.hexStringToByte(ARQC);
		// This loop assumes the ARQC decodes to no more bytes than the block holds (8 or 16).
		for (int i = 0; i < arqc.length; i++) {
			b[i] ^= arqc[i];
		}
		byte arpc[] = null;
		// The block is encrypted with mode 5 and no IV, using the same dispersion and session
		// factors as the ARQC check.
		arpc = hardLib.symmEncryptData(0, keyType, ACKey, disperFactor, sessionType, sessionFactor, 5, null, b);

		return Forms.byteToHexString(arpc);
	}

	/**
	 * 使用DES算法为发卡方加密数据的方法，以帮助银行脚本的加密<br>
	 * 
	 * 支持国密
	 * 
	 * @param UDKey
	 *            -- 导出的本地用户工作密钥 （ZMK(16位算法标志+48H)或者2048内部密钥、功能密钥或者AC密钥加密下的密钥）
	 * @param serialNum
	 *            --用于计算会话密钥的卡序列号（磁条卡的PAN，IC卡的卡序列号）。8个字节（16个HEX字符）
	 * @param ATC
	 *            --用于计算会话密钥的ATC，4个字节（8个HEX字符）
	 * @param sciptDataHex
	 *            --此参数是为一个十六进制字符串，为了便于理解我们用16进制表示。二进制不可显示不便于理解。具体长度由明文长度决定
	 *            ，为明文十六进制字符串的字节位数+明文长度不足8的倍数时需要填充的字节位数。用于运算的填充规则为填80后补00
	 * @return 用于传送给阅读器报文命令的密文，使用16进制表示<br>
	 * @throws TAException
	 * 
	 */
	public String PBOC_EncryptScript(Object UDKey, String serialNum, String ATC, String sciptDataHex)
			throws TAException {
		char keyAlg = '\0';
		int keyType = 0x109;
		// Same key-type resolution as in the AC methods. Only keyType is used afterwards here.
		if (UDKey instanceof Integer) {
			SymmKeyAttribute attr = (SymmKeyAttribute) this.getKeyInfo((Integer) UDKey);
			keyAlg = attr.getKeyAlgFlag();
			keyType = attr.getKeyType();
		} else if (UDKey instanceof String) {
			keyAlg = ((String) UDKey).charAt(0);
		}

		String disperFactor = PBOC_MakeDisperFactor(serialNum);
		String sessionFactor = PBOC_MakeSessionFactor(ATC);
		int sessionType = 2;
		if (sessionFactor == null)
			sessionType = 0;
		// The script data is hex-decoded and encrypted with mode 0 and no IV. Padding is left to
		// the device call.
		byte cipher[] = hardLib.symmEncryptData(0, keyType, UDKey, disperFactor, sessionType, sessionFactor,
				0, null, Forms.hexStringToByte(sciptDataHex));

		return Forms.byteToHexString(cipher);
	}	

	/**
	 * 计算脚本MAC<br>
	 * 支持国密
	 * 
	 * @param UDKey
	 *            -- 导出的的本地用户工作密钥 （ZMK(16位算法标志+48H)或者2048内部密钥、功能密钥或者AC密钥加密下的密钥）
	 * @param serialNum
	 *            --用于计算会话密钥的卡序列号（磁条卡的PAN，IC卡的卡序列号）。8个字节（16个HEX字符）
	 * @param ATC
	 *            --用于计算会话密钥的ATC，4个字节（8个HEX字符）
	 * @param sciptDataHex
	 *            --需要被运算的脚本内容，此参数是为一个十六进制字符串，为了便于理解我们用16进制表示。二进制不可显示不便于理解。
	 *            具体长度由明文长度决定，为明文十六进制字符串的字节位数+明文长度不足8的倍数时需要填充的字节位数。用于运算的填充规则为填80后补00
	 * @return 传输用于给阅读器的脚本，包含传输用脚本MAC，使用16进制字符串表示。
	 * @throws Exception
	 */
	public String PBOC_CalScriptMac(Object UDKey, String serialNum, String ATC, String sciptDataHex)
			throws Exception {
		char keyAlg = 0;
		int macMode = 1;
		int keyType = 0x109;
		// Unlike the AC check, this method does not take keyType from the stored key attributes,
		// so 0x109 is always sent.
		if (UDKey instanceof Integer) {
			SymmKeyAttribute attr = (SymmKeyAttribute) this.getKeyInfo((Integer) UDKey);
			keyAlg = attr.getKeyAlgFlag();
		} else if (UDKey instanceof String) {
			keyAlg = ((String) UDKey).charAt(0);
		}
		String IV = str16H_0;
		// The IV length follows the key algorithm exactly as in PBOC_CheckAC.
		if (keyAlg == 'X' || keyAlg == 'U') {
			macMode = 3;
		} else {
			IV += str16H_0;
		}

		String disperFactor = PBOC_MakeDisperFactor(serialNum);
		String sessionFactor = PBOC_MakeSessionFactor(ATC);
		int sessionType = 2;
		if (sessionFactor == null) {
			sessionType = 0;
		}

		String rv[] = hardLib.GenMAC_S0(macMode, 8, keyType, UDKey, disperFactor, sessionType, sessionFactor, 1,
				sciptDataHex, IV);

		return rv[0];
	}

	/**
	 * 对银行脚本的加密密文生成，以传输给阅读器<br>
	 * 使用DES算法为发卡方加密数据的方法，以帮助银行脚本的加密<br>
	 * 支持国密
	 * 
	 * @param MDKSrcKey
	 *            -- 导出的基础密钥（ZMK(16位算法标志+48H)或者2048内部密钥、功能密钥或者AC密钥加密下的密钥）
	 * @param serialNum
	 *            --用于计算会话密钥的卡序列号（磁条卡的PAN，IC卡的卡序列号）。8个字节（16个HEX字符）
	 * @param ATC
	 *            --用于计算会话密钥的ATC，4个字节（8个HEX字符）
	 * @param data
	 *            --此参数是为一个十六进制字符串，为了便于理解我们用16进制表示。二进制不可显示不便于理解。具体长度由明文长度决定
	 *            ，为明文十六进制字符串的字节位数+明文长度不足8的倍数时需要填充的字节位数。用于运算的填充规则为填80后补00 <br>
	 * 当受保护数据为非64位的整数倍时，采用80填充。对数据进行DES运算时，使用单倍长密钥进行加密<br>
	 * 当受保护数据为非64位的整数倍时，补位为80 + 00 ... 00快满的时候补满8个字节<br>
	 * @return 用于传送给阅读器报文命令的密文，使用16进制表示<br>
	 * @throws TAException
	 * 
	 */
	public String encryptScript(Object MDKSrcKey, String serialNum, String ATC, String data) throws TAException {
		if (serialNum == null) {
			serialNum = "";
		}
		if (ATC == null) {
			ATC = "";
		}

		// The length limit is checked before null is mapped to "", so a null data value passes
		// this check.
		if (Validator.lengthof(data) > 1968)
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "data length can't > 1968...");

		if (data == null) {
			data = "";
		}
		String result[] = hardLib.scriptEnc_K2(MDKSrcKey, serialNum, ATC, data);
		return result[0];
	}

	/**
	 * 计算银行脚本的MAC，以传输给阅读器<br>
	 * 支持国密
	 * 
	 * @param MDKSrcKey
	 *            -- 导出的基础密钥（ZMK(16位算法标志+48H)或者2048内部密钥、功能密钥或者AC密钥加密下的密钥）
	 * @param serialNum
	 *            --用于计算会话密钥的卡序列号（磁条卡的PAN，IC卡的卡序列号）。8个字节（16个HEX字符）
	 * @param ATC
	 *            --用于计算会话密钥的ATC，4个字节（8个HEX字符）
	 * @param data
	 *            --此参数是为一个十六进制字符串，为了便于理解我们用16进制表示。二进制不可显示不便于理解。具体长度由明文长度决定
	 *            ，为明文十六进制字符串的字节位数+明文长度不足16的倍数时需要填充的字节位数。用于运算的填充规则为填80后补00 <br>
	 * @return 脚本MAC，使用16进制表示<br>
	 * @throws TAException
	 * 
	 */
	public String calScriptMAC(Object MDKSrcKey, String serialNum, String ATC, String data) throws TAException {
		if (serialNum == null) {
			serialNum = "";
		}
		if (ATC == null) {
			ATC = "";
		}

		if (data == null) {
			data = "";
		}
		String result[] = hardLib.calScriptMAC_K4(MDKSrcKey, serialNum, ATC, data);
		return result[0];
	}

	/**
	 * 验证密文<br>
	 * 支持国密
	 * 
	 * @param MDKSrcKey
	 *            -- 导出的基础密钥（ZMK(16位算法标志+48H)或者2048内部密钥、功能密钥或者AC密钥加密下的密钥）
	 * @param serialNum
	 *            --用于计算会话密钥的卡序列号（磁条卡的PAN，IC卡的卡序列号）。8个字节（16个HEX字符）
	 * @param ATC
	 *            --用于计算会话密钥的ATC，4个字节（8个HEX字符）
	 * @param transactionData
	 *            -- <br>
	 *            DES当ARQC数据为74个字节，输入的时候使用131个字节。当ARQC数据为70个字节，输入数据的时候使用127个字节<br>
	 *            计算ARQC的数据，以ASCII码HEX格式存放，不含分隔符。组数方式如下： 交易金额-4字节 + 其他金额-4字节 +
	 *            终端国家代码-2字节 + 终端性能-3字节 + 交易日期-3字节 + 交易类型-1字节 +
	 *            交易计数器-4字节+55域数据，按EMV规范定义<br>
	 *            55域数据主要由下列元素组成： 终端交易属性-4字节 + 应用交易计数器-2字节 +
	 *            授权金额-6字节 + 交易货币代码-2字节 + 非周末检查（IVCVM）结果-1字节
	 * @param ARQC
	 *            -- 终端计算的ARQC
	 * @return true：验证成功 <br>
	 *         false：验证失败
	 * @throws TAException
	 * 
	 */
	public boolean verifyARQC(Object MDKSrcKey, String serialNum, String ATC, String transactionData, String ARQC)
			throws TAException {
		if (ARQC == null) {
			ARQC = "";
		}

		// The ARQC must be exactly 16 hex characters (8 bytes). A null value is mapped to ""
		// first, so it fails here with a length error.
		if (ARQC.length() != 16) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "ARQC length is error,it must be 16H");
		}

		try {
			// Mode 0 with ";" as the field separator. Any device failure is rethrown as a check
			// error.
			boolean result = hardLib.checkARQC_K6(0, MDKSrcKey, serialNum, ATC, transactionData, ";", ARQC);

			return result;
		} catch (Exception e) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, e.getMessage());
		}
	}

	/**
	 * ARPC产生 <br>
	 * 支持国密
	 * 
	 * @param MDKSrcKey
	 *            -- 导出的基础密钥（ZMK(16位算法标志+48H)或者2048内部密钥、功能密钥或者AC密钥加密下的密钥）
	 * @param serialNum
	 *            --用于计算会话密钥的卡序列号（磁条卡的PAN，IC卡的卡序列号）。8个字节（16个HEX字符）
	 * @param ATC
	 *            --用于计算会话密钥的ATC，4个字节（8个HEX字符）
	 * @param ARQC
	 *            --ARQC 8个字节
	 * @param ARC
	 *            - 发卡行响应码（Authorisation Response Code）及检查认证结果<br>
	 *            如果是GB类型交易，则ARC为前两个字节；其他为前两个字节或者四个字节
	 * @return ARPC
	 * @throws TAException

	 */
	public String genARPC(Object MDKSrcKey, String serialNum, String ATC, String ARQC, String ARC) throws TAException {
		String[] result;
		try {
			// Mode 2 of the same device command is used here for ARPC generation only.
			result = hardLib.genARPC_K6(2, MDKSrcKey, serialNum, ATC, ARQC, ARC);
		} catch (Exception e) {
			throw new TAException(e.getMessage());
		}
		// Any status other than "00" is raised as a check error. On success, the second element is
		// the ARPC.
		if (!"00".equals(result[0]))
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, "return error code = " + result[0]);
		return result[1];
	}

	/**
	 * 导出工作密钥<br>
	 * 支持国密
	 * 
	 * @param targetKeyType
	 *            --待导出密钥类型：(LMK加密保存密钥)0x000： 000B 使用密钥索引号(0-9999) 0x000: 0003
	 *            0-ZPK, 1-ZAK, 2-TPK,3-DEK,4-MK-AC,5-MK-SMI,6-MK-SMC,7-MK-DN,8-TMK,9-AWK SJJ1937 0-ZPK, 1-ZAK, 2-TPK,3-DEK,4-MK-AC,5-MK-SMI,6-MK-SMC,7-MK-DN,8-TMK
	 * @param zmkKey
	 *            -- 用于加密工作密钥的密钥传输密钥（可以是密钥索引号或LMK加密密钥)<br>
	 *            当targetKeyType为005A、005B、006A时，cZMKSrcKey将被作为密钥使用<br>
	 *            当targetKeyType为0000-0009、000E、000F时，cZMKSrcKey将被作为加密密钥使用，此时cZMKSrcKey 只能为密钥索引号
	 * @param targetKey
	 *            --待导出的密钥，可以是密钥索引号（0-9999）或LMK加密密钥或48H <br>
	 *            当targetKeyType为005A、005B、006A时，cTLMKKeyIndex必须为"|"
	 * @param targetKeyFlag
	 *            --导出的密钥格式 ：为下列之一（44）： 0：待导出密钥为1A+32H 或 16B，返回密钥无算法标志位 1：待导出密钥为1A+32H
	 *            或 16B，返回密钥带算法标志位 2：待导出密钥为1A+32H 或 16B，返回1A+ZMK加密 3：待导出密钥为X+32H 或 8B，返回密钥无算法标志位
	 *            4：待导出密钥为X+32H 或 8B，返回密钥带算法标志位 5：待导出密钥为X+32H 或 8B，返回X+ZMK加密 6：待导出密钥为U+32H 或
	 *            8B，返回密钥无算法标志位 7：待导出密钥为U+32H 或 8B，返回密钥带算法标志位 8：待导出密钥为U+32H 或 8B，返回U+ZMK加密
	 *            9：待导出密钥为Z+48H或Z+Z+32H或Z+Z+48/Z+Z+Z+48H或Z+U+32H 或 16B，返回密钥无算法标志位 B：待导出密钥为48H
	 *            或16B，返回无算法标志位的ZMK加密下的密钥 C：待导出密钥为48H 或16B，返回带算法标志位的ZMK加密下的密钥 D：待导出密钥为48H
	 *            或16B，返回1A+ZMK加密下的密钥 E：待导出密钥为48H或Z+Z+32H或Z+Z+48/Z+Z+Z+48H，返回无算法标志位的ZMK加密下的密钥
	 *            F：待导出密钥为48H或Z+Z+32H或Z+Z+48/Z+Z+Z+48H，返回带算法标志位的ZMK加密下的密钥
	 *            L：待导出密钥为48H或Z+Z+32H或Z+Z+48/Z+Z+Z+48H，返回无算法标志位ZMK加密下的密钥，ZMK半边取反 M：待导出密钥为Z+48
	 *            或Z+Z+32H或Z+Z+48/Z+Z+Z+48H 或Z+U+32H，返回ZMK加密下的密钥，ZMK半边取反
	 * @return 
	 *         成功：返回00+数据[ZMK加密下的工作密钥，KEK加密下的工作密钥]；[密钥校验值]；[工作密钥长度（SJJ1937新增）]；[算法标志（SJJ1937新增）]
	 *         ；<br>
	 *         失败：返回01+2位错误码（SJJ1937新增）<br>
	 * @throws TAException
	 * 
	 */
	public String[] exportWorkKey(String targetKeyType, Object zmkKey, Object targetKey, char targetKeyFlag)
			throws TAException {
		targetKeyType = KeyUtil.getKeyType(targetKeyType);
		// The key type is a hex string parsed base 16. For example, "000B" becomes 11.
		String result[] = hardLib.exportWorkKey_A8(Integer.parseInt(targetKeyType, 16), zmkKey, targetKey, targetKeyFlag);
		// A first element of two characters or fewer is taken as a bare error code, such as "01".
		// A successful reply is longer.
		if (result[0].length() <= 2) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_UNKNOWN, "return error code <%s>...", result[0]);
		}
		return result;
	}

	/**
	 * 导入工作密钥<br>
	 * 支持国密
	 * 
	 * @param importedKeyType
	 *            --导入的密钥类型 (ZMK(16字节加密密钥)类型)<br>
	 *            使用密钥索引号(0-9999) 000:ROOT_TMK 0000-9999<br>
	 *            0-ZPK, 1-ZAK, 2-TPK, 3-DEK, 4-MK-AC, 5-MK-SMI, 6-MK-SMC, 7-MK-DN, 8-TMK , 9-BPK SJJ1937 0-ZPK, 1-ZAK ,2-TPK, 3-DEK, 4-MK-AC, 5-MK-SMI, 6-MK-SMC, 7-MK-DN, 8-TMK ,A-BPK
	 *            0-ZPK, 1-ZAK ,2-TPK, 3-DEK 或fff,ffe,ffb 成对密钥(主密钥,主密钥使用输入受保护密钥加密下的密钥)
	 * @param zmkKey
	 *            --密钥传输时使用的密钥-ZMK<br>
	 *            LMK存储密钥：(0-9999) 01 LMK加密下的ZMK<br>
	 *            对于importedKeyType为七大主密钥时，此项将被作为zmk使用，必须为密钥索引号。 当importedKeyType为000-009时，此项将被作为zmkKeyType加工密钥使用，密钥索引号使用ROOT_TMK时，为输入受保护密钥下的密钥
	 *            当importedKeyType为成对密钥时，此项为输入受保护密钥下的密钥，必须为密钥索引号。
	 * @param importKeyCipherByZmk
	 *            --待导入的密钥密文<br>
	 *            GB/T17964-2008规定的对称密钥类型：3Hex+0B+0Hex+32H<br>
	 *            对称密钥单倍长密钥ECB或CBC分组加密<br>
	 *            GB/T17964-2008规定的对称密钥类型：3Hex+2B+0Hex+32H<br>
	 *            对称密钥双倍长密钥ECB或CBC分组加密<br>
	 *            GB/T17964-2008规定的对称密钥类型：3Hex+2B+0Hex+32H+4H+32H<br>
	 *            对称密钥数字签名时的PHI密钥<br>
	 *            等同A6指令，此项长度应加以确定 <br>
	 *            密钥类型为以下之一：<br>
	 *            9->00 : 密钥加密后使用4H+校验<br>
	 *            A->00 : 密钥加密后补00->32H<br>
	 *            B->00 : 密钥加密后补00+64H<br>
	 * @param importedKeyAlgFlag
	 *            --待导入密钥的算法标志 <br>
	 *            0：待导入的密钥为0B或1A，密钥无算法标志位 1：待导入的密钥为32H，密钥有算法标志位 2：待导入的密钥为1A+32H
	 *            3：待导入的密钥为0B或X 4：待导入的密钥为32H或X+32H 5：待导入的密钥为X 6：待导入的密钥为32H或U+32H 7：待导入的密钥为U或U+32H
	 *            8：待导入的密钥为Z+ZMK加密 9：待导入的密钥为48H或U或U+U+32H或U+U+U+48H或U+Z+32H+U+32H a：导入密钥为密钥高进加密方式<br>
	 *            SJJ1937新增 A：导入密钥为GM/T0010-2012规定的高进方式加密密钥
	 * @param storeKeyIndex
	 *            待导入的密钥转换存储的索引号，超出0-2048时按0处理
	 * @param storeKeyLabel
	 *            冗余字段
	 * @return 成功：返回00+[KEK加密下的密钥],[cANS1KeyBlockLength],[cANS1KeyBlock]<br>
	 *         失败:01+2位错误码<br>
	 * @throws TAException
	 */
	public String[] importWorkKey(String importedKeyType, Object zmkKey, String importKeyCipherByZmk,
			char importedKeyAlgFlag, int storeKeyIndex, String storeKeyLabel) throws TAException {
		importedKeyType = KeyUtil.getKeyType(importedKeyType);
		if (storeKeyLabel == null) {
			storeKeyLabel = "";
		}
		// Indexes outside 0 to 2048 are silently replaced with 0.
		if (storeKeyIndex < 0 || storeKeyIndex > 2048) {
			storeKeyIndex = 0;
		}
		// Index 0 selects store flag 'L'. Any other index selects 'K' together with that index.
		String storeFlag = (storeKeyIndex == 0) ? "L" : "K";
		String result[] = hardLib.importWorkKey_A6(Integer.parseInt(importedKeyType, 16), zmkKey, importKeyCipherByZmk,
				importedKeyAlgFlag, storeFlag.charAt(0), storeKeyIndex, storeKeyLabel);

		// As in export, a short first element is treated as an error code.
		if (result[0].length() <= 2) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, "return error code <%s>...", result[0]);
		}

		return result;
	}

	/**
	 * 加载明文密钥打印格式<br>
	 * 
	 * @param data
	 *            Key:密钥,Abb:密钥属性,Kcv:密钥校验值,Own:密钥所有人,{}:可选操作数据<br>
	 *            SJJ1937新增：Mac:密钥Mac,Idx:密钥索引,Ver:密钥版本,#:换行
	 * @return true/false
	 * @throws TAException
	 */
	public boolean loadPrintFormat(String data) throws TAException {
		String[] result = hardLib.loadPrintFormat_PA(data);

		// Only status "00" counts as success. Any other status gives false, not an exception.
		if ("00".equals(result[0])) {
			return true;
		}

		return false;
	}

	/**
	 * 打印明文密钥
	 * 
	 * @param keyType
	 *            密钥类型(000B 或者 0~9999 )<br> 0-ZPK,1-ZAK,2-TPK,3-DEK,4-MK-AC,5-MK-SMI,6-MK-SMC,7-MK-DN,8-TMK ,9-BPK A-32双倍长手输明文密钥或带算法标识的密钥 SJJ1937 8-TMK,9-COP, A-BPK , B-TLK ,C-JMK
	 * @param keyAlgFlag
	 *            密钥加密算法标识: 0-单长密钥(1A + 32H), 1-双倍长密钥(32H), 2-三倍长密钥(48H) SJJ1937: 3-3DES 、 4-AES
	 * @param printFields
	 *            字符串数组(参数对应打印格式数组),如：printKeyElement(sk0,“Key,Abb,Kcv”)<br>
	 *            对应密钥打印格式（数组）:Key,Kcv,Abb,Own <br>
	 *            SJJ1937: Mac,Idx,Ver
	 * @return 
	 *         成功：返回用于人工确认的字段数据格式+后面加#；用于打印的数据（Key,Kcv,Abb,Own或Key,Abb,Kcv）；<br>
	 *         失败：抛出异常<br>
	 * @throws TAException
	 * 
	 */
	public String[] printKeyElement(String keyType, char keyAlgFlag, String... printFields) throws TAException {
		keyType = KeyUtil.getKeyType(keyType);
		String[] result = null;
		try {
			result = hardLib.printKey_A2(Integer.parseInt(keyType, 16), keyAlgFlag, printFields);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_UNKNOWN, e.getMessage());
		}
		// Success requires status "00". The confirmation and print fields are then moved to
		// positions 0 and 1. The third element and beyond keep their original values.
		if (!"00".equals(result[0])) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, "return error code <%s>", result[0]);
		}
		result[0] = result[1];
		result[1] = result[2];

		return result;
	}

	/**
	 * 计算子密钥并存储/返回
	 * 
	 * @param srcKeyType
	 *            --根密钥类型：(LMK加密保存密钥)0x000： 000B 使用密钥索引号(0-9999) 0x000: 0003
	 *            0-ZPK, 1-ZAK, 2-TPK, 3-DEK, 4-MK-AC, 5-MK-SMI, 6-MK-SMC, 7-MK-DN, 8-TMK , 9-BPK SJJ1937 0-ZPK, 1-ZAK ,2-TPK, 3-DEK, 4-MK-AC, 5-MK-SMI, 6-MK-SMC, 7-MK-DN, 8-TMK ,A-BPK或fff,ffe,ffb 成对密钥(主密钥,主密钥使用输入受保护密钥加密下的密钥)
	 * @param srcKey
	 *            --srcKey(源密钥<br>
	 *            使用密钥索引号(0-9999) 或LMK加密密钥(32Hex/1A+32Hex) 当srcKeyType为(fff,ffe,ffb)成为密钥，此时，srcKey为输入保护密钥下密钥
	 * @param subKeyType
	 *            --子密钥类型(LMK加密保存密钥)0x000： 000B 使用密钥索引号(0-9999) 0x000: 0003
	 *            0-ZPK, 1-ZAK, 2-TPK, 3-DEK, 4-MK-AC, 5-MK-SMI, 6-MK-SMC, 7-MK-DN, 8-TMK , 9-BPK SJJ1937 0-ZPK, 1-ZAK ,2-TPK, 3-DEK, 4-MK-AC, 5-MK-SMI, 6-MK-SMC, 7-MK-DN, 8-TMK ,A-BPK或fff,ffe,ffb 成对密钥(主密钥,主密钥使用输入受保护密钥加密下的密钥)
	 * 
	 * @param subKeyAlgFlag
	 *            --子密钥加密算法标识: 0-单长密钥(1A + 32H), 1-双倍长密钥(32H), 2-三倍长密钥(48H)
	 *            SJJ1937: 3-3DES 、 4-AES
	 * @param disperAlgType
	 *            --算法类型 2 -银连算法 2(16位分散因子与原密钥异或) 3 -MK-SMI 4 -MK-SMC 5 -MK-DN 6 -PBOC算法主密钥分散 7-PBOC算法工作密钥推导
	 * @param disperFactor
	 *            --分散因子(此分散因子不包含长度字节) 银联算法： 2或32H 或 16H(对象卡号或密钥高进密钥值异或) MK-SMI: <br>
	 *            2B+密钥索引(4Hex),如：023ffd 或者 3B+密钥索引(6Hex)，如：034ffffd PBOC：计算会话密钥的计数器 IC卡数据流：1+8H ATC+8H<br>
	 *            磁条卡数据流：11+8H ATC+ 000000+8H 其中ATC为8字符格式，为10进制且不足8位右对齐左补0, 如：2013 -》 00002013
	 * @param IV
	 *            --加密因子，仅在disperAlgType为5时传给设备，其他情况传空
	 * @param storeKeyIndex
	 *            --子密钥存储索引(<br>
	 *            0：不存储密钥(按-1传给设备);-1：使用内部密钥索引号； 1-9999: 正常索引号(8000-8FFF为国密标准索引号)，1-2048密钥校验值为000000，
	 *            2001-3000密钥校验值为000000,成对密钥请用5位索引号
	 * @param storeKeyLabel
	 *            --子密钥存储标签(当前 冗余)
	 * @return 
	 *         成功：返回一个数组，具体内容为（00，子密钥密文(根密钥加密下的子密钥),密钥校验值,子密钥长度,子密钥算法标记,存储索引号）<br>
	 *         失败：抛出异常<br>
	 * @throws TAException
	 * 
	 */
	public String[] diverAndGenNewKey(String srcKeyType, Object srcKey, String subKeyType, char subKeyAlgFlag,
			int disperAlgType, String disperFactor, String IV, int storeKeyIndex, String storeKeyLabel)
					throws TAException {
		srcKeyType = KeyUtil.getKeyType(srcKeyType);
		subKeyType = KeyUtil.getKeyType(subKeyType);

		// A caller's 0 ("do not store") is sent to the device as -1.
		if (storeKeyIndex == 0)
			storeKeyIndex = -1;

		// IV is sent only for disperAlgType 5; every other type gets an empty string regardless of
		// the IV argument.
		String result[] = hardLib.disperGenKey_KD(Integer.parseInt(srcKeyType, 16), srcKey,
				Integer.parseInt(subKeyType, 16), subKeyAlgFlag, disperAlgType,
				(disperAlgType == 5) ? IV : "", disperFactor, storeKeyIndex, storeKeyLabel);

		// A short first element means the device returned an error code rather than key data.
		if (result[0].length() <= 2) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, "return result is error");
		}

		return result;
	}

	/**
	 * 生成CVV/CVV2/iCVV/dCVV<br>
	 * 
	 * @param CVK
	 *            --CVV BPK/CVK加密保存密钥(0-9999) 或 CVV BPK/CVK明文密钥
	 * @param mainAccount
	 *            --应用主账号(19个字符)
	 * @param deadTime
	 *            --卡的有效期 YYMM
	 * @param serviceCode
	 *            --卡的服务代码(3个字符)
	 * @return CVV/CVV2/iCVV
	 * @throws TAException
	 */
	public String genCVV(Object CVK, String mainAccount, int deadTime, int serviceCode) throws TAException {
		String[] result;

		try {
			// The expiry is zero-padded to four digits and the service code to three. For example,
			// deadTime 501 becomes "0501" and serviceCode 1 becomes "001". ";" is passed as the
			// field separator.
			result = hardLib.genCVV_CW(CVK, mainAccount, ";", String.format("%04d", deadTime),
					String.format("%03d", serviceCode));
		} catch (Exception e) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_UNKNOWN, e.getMessage());
		}

		// A result of two characters or fewer is an error code, not a CVV.
		if (result[0].length() <= 2) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, "return result is error...");
		}

		return result[0];
	}

	/**
	 * 验证CVV/CVV2/iCVV<br>
	 * 
	 * @param CVK
	 *            --CVV BPK/CVK加密保存密钥(0-9999) 或 CVV BPK/CVK明文密钥
	 * @param CVV
	 *            -- CVV/CVV2/iCVV，Include:CVV3(磁条tag找到：tag95 bit3 = 1：PayPass M/Chip,tag82 byte2/1 bit3 = 1：Magstripe M/Chip)
	 * @param mainAccount
	 *            -- 应用主账号(19个字符)
	 * @param validity
	 *            -- 卡的有效期 YYMM
	 * @param serviceCode
	 *            -- 卡的服务代码(3个字符)
	 * @return 是否验证通过
	 * @throws TAException
	 */
	public boolean verifyCVV(Object CVK, String CVV, String mainAccount, int validity, int serviceCode)
			throws TAException {
		String[] result = null;

		try {
			result = hardLib.checkCVV_CY(CVK, CVV, mainAccount, ";", String.format("%04d", validity),
					String.format("%03d", serviceCode));
		} catch (Exception e) {
			// A TAException from the device call means the CVV did not verify, so false is
			// returned. Any other exception is wrapped as an unknown error.
			if (e instanceof TAException) {
				return false;
			}
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_UNKNOWN, e.getMessage());
		}

		// Only status "00" means the CVV matched.
		if (!"00".equals(result[0])) {
			return false;
		}

		return true;
	}


	/**
	 * Thin wrapper over the device handle: each method checks or defaults its arguments, sends one
	 * command (two for the combined PIN operations) and, in some methods, rejects short or empty
	 * replies before passing the result back.
	 */
    // Device handle through which every command here is sent.

    /**
     * 生成一个新的PIN，并以LMK加密返回。
     * <p>
     * 此功能用于随机产生一个可列印的PIN 码，长度由用户指定，并且返回该PIN 码的密文。<br>
     *
     * @param account 账号 Primary Account Number（PAN）的12 个最右的数字，不包括校验位。长度必须为12。
     * @param pinLen  PIN 码长度。
     * @return LMK 加密的PIN 密文
     * @throws TAException 异常
     */
    public java.lang.String genRandPIN(java.lang.String account,
            int pinLen) throws TAException {
        // A null account becomes "" so that it fails the length check below with length 0, rather
        // than raising a NullPointerException.
        if (account == null)
            account = "";
        // Exactly 12 characters are required, with no trimming or padding. Longer accounts are
        // rejected rather than cut down to their rightmost 12.
        if (account.length() != 12)
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                    "account length <%d> is invalid", account.length());
        String[] result = hardLib.genPIN_JA(account, pinLen);
        // A first reply element of two characters or fewer is treated as failure, and only a
        // longer element is returned as the PIN ciphertext.
        if (result[0].length() <= 2)
            throw new TAException(ErrorCodes.FRMERR_CHECK,
                            "return result is error...");
        return result[0];
    }

    /**
     * 将一个PIN 以LMK 加密返回。<br>
     * 本功能用于加密PIN码，其密文和生成PIN 的密文相同。
     *
     * @param pinPlainText 待加密的PIN 明文。
     * @param account      账号：帳戶的12 個最右的數字（不包括校驗位），長度必須為12。
     * @return String 加密的密文
     * @throws TAException 异常
     */
    public java.lang.String encPINByLmk(java.lang.String pinPlainText,
            java.lang.String account) throws TAException {
        // A null account becomes "" so that the check below reports length 0 instead of failing on
        // null.
        if (account == null)
            account = "";
        // As in genRandPIN, exactly 12 characters are required so that this ciphertext is formed
        // in the same way as a generated one.
        if (account.length() != 12)
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                    "account length <%d> is invalid", account.length());
        String[] result = hardLib.encPIN_BA(pinPlainText, account);
        // The same failure rule applies: a first element of two characters or fewer raises
        // FRMERR_CHECK.
        if (result[0].length() <= 2)
            throw new TAException(ErrorCodes.FRMERR_CHECK,
                    "return result is error...");
        return result[0];
    }

    /**
     * 将一个PIN 用ZPK 加密。
     * <p>
     * 先由BA指令以LMK加密，再使用JG指令从LMK密文转换成ZPK密文。<br>
     * 本功能用於把主機端PIN 的明文加密成ZPK 密文。
     *
     * @param ZPKKey         用於加密PIN 的ZPK 密鑰
     * @param PINBLOCKForm   PIN BLOCK 格式，取值如下： <br>
     * INTEGER 1 003號格式 <br>
     * INTEGER 2 204 號格式 <br>
     * INTEGER 3 209號格式 <br>
     * INTEGER 4 16／17／18號格式 <br>
     * @param account        账号，为空时使用18个“0”；长度不得少于12，BA指令使用其最右12位。
     *                       格式4且长度不足18时，在右侧补“F”至18位。
     * @param pin            PIN 明文。
     * @return 用ZPK 加密后的PIN Block密文
     * @throws TAException 异常
     */
    public java.lang.String encPinByZpk(java.lang.Object ZPKKey,
            int PINBLOCKForm, java.lang.String account, java.lang.String pin)
            throws TAException {
        // An absent or empty account becomes eighteen '0's. That satisfies both the minimum of 12
        // below and the 18-character length that format 4 needs, so no padding is applied to it.
        if (account == null || account.length() == 0)
            account = new String("000000000000000000");
        // Accounts shorter than 12 are rejected here, before any device call, so the substring
        // below cannot go out of range.
        if (account.length() < 12)
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                    "account length <%d> is invalid", account.length());
        // The BA command receives only the rightmost 12 characters of the account. For example,
        // "123456789012345678" is sent as "789012345678". The length check above guarantees the
        // substring is in range.
        String[] res1 = hardLib.encPIN_BA(pin, account.substring(account
                .length() - 12));
        // BA's reply is checked for null and for a first element of two characters or fewer.
        // Either case aborts before JG is called, so JG never receives a failed BA result.
        if (res1 == null || res1[0] == null || res1[0].length() <= 2) {
            throw new TAException(ErrorCodes.FRMERR_CHECK,
                    "BA return result is error...");
        }
        // Format 4 needs an 18-character account, so shorter accounts are right-padded with 'F'.
        // Because the account is at least 12 long here, eight 'F's always reach 18. For example,
        // "12345678901234" becomes "12345678901234FFFF". Accounts of 18 or more pass through
        // unchanged.
        if (PINBLOCKForm == 4 && account.length() < 18)
            account = (account + "FFFFFFFF").substring(0, 18);
        // JG takes the LMK ciphertext from BA together with the possibly padded full account, not
        // the 12-digit slice that BA used.
        String[] result = hardLib.LmkToZpkTransferEncPIN_JG(ZPKKey,
                PINBLOCKForm, account, res1[0]);
        // The same rule is applied to JG's reply: null, or a first element of two characters or
        // fewer, is treated as failure.
        if (result == null || result[0] == null || result[0].length() <= 2) {
            throw new TAException(ErrorCodes.FRMERR_CHECK,
                    "JG return result is error...");
        } else
            return result[0];
    }

    /**
     * 将一个用ZPK加密的PIN解密成明文。
     * <p>
     * 本功能用於把ZPK 密文的PIN解密成主機端PIN 的明文。<br>
     * 先使用JE指令转成LMK加密，再使用NG指令解密得到明文。
     * @param srcZPKKey
     * 加密PIN的源ZPK的密钥
     * @param srcPINBLOCKCipher
     * 源PIN Block密文
     * @param PINBLOCKForm
     * 源PIN BLOCK格式，取值如下： <br>
     * INTEGER 1 003号格式 <br>
     * INTEGER 2 204 号格式 <br>
     * INTEGER 3 209号格式 <br>
     * INTEGER 4 16／17／18号格式 <br>
     * @param account 账号，为空时使用18个“0”；格式4且长度不足18时，在右侧补“F”至18位，NG指令使用其最右12位。
     * @return 解密后的PIN
     * @throws TAException 异常
     */
    public java.lang.String decPinByZpk(java.lang.Object srcZPKKey,
            java.lang.String srcPINBLOCKCipher, int PINBLOCKForm,
            java.lang.String account) throws TAException {
        // A null cipher is sent as an empty string rather than being rejected here.
        if (srcPINBLOCKCipher == null)
            srcPINBLOCKCipher = "";
        // An absent or empty account becomes eighteen '0's, the same default used by encPinByZpk,
        // so both directions use the same account for an unset PAN.
        if (account == null || account.length() == 0)
            account = new String("000000000000000000");

        String account1 = null;
        // The padded copy goes only to JE, and NG below still receives the rightmost 12 of the
        // unpadded account. With format 4, an account shorter than 10 characters makes
        // substring(0, 18) throw StringIndexOutOfBoundsException, because eight 'F's are not
        // enough to reach 18.
        if (PINBLOCKForm == 4 && account.length() < 18)
            account1 = (account + "FFFFFFFF").substring(0, 18);
        else
            account1 = account;
        String[] cipher = hardLib.ZpkToLmkTransferEncPIN_JE(srcZPKKey,
                srcPINBLOCKCipher, PINBLOCKForm, account1);
        // NG takes the first element of JE's reply and the rightmost 12 account characters. The
        // eighteen-'0' default gives "000000000000". An account shorter than 12 makes this
        // substring throw StringIndexOutOfBoundsException. NG's result is returned without any
        // further check.
        return hardLib.decPin_NG(cipher[0], account.substring(account.length()
                - 12));
    }

    /**
     * 设置弱PIN集合。<br>
     *
     * @param weakPinSet 弱PIN集合
     * @return 全部成功返回true，否则返回false.
     * @throws TAException 异常
     */
    public boolean weakPinSet(ArrayList<String> weakPinSet)
            throws TAException {
        // The device's answer is returned as it is. The list is passed through unchanged, whether
        // it is null or empty.
        return hardLib.SP_setWeakPin(weakPinSet);
    }

    /**
     * 检查弱PIN。<br>
     * <P>
     * 判定输入的PIN BLOCK是否为弱密码
     *
     * @param keyType 密钥类型
     * @param key 加密PIN的密钥
     * @param pinblockType PIN BLOCK格式
     * @param pinCipher 密文PIN
     * @param pan 主账号
     * @param addWeakPinSet 附加弱PIN集合
     * @return 检查结果
     * @throws TAException 异常
     */
    public boolean weakPinCheck(int keyType, Object key, int pinblockType,
            String pinCipher, String pan, ArrayList<String> addWeakPinSet)
            throws TAException {
        // Both the verdict and the handling of the extra weak-PIN list are left entirely to the
        // device. Nothing is checked here.
        return hardLib.CP_checkWeakPin(keyType, key, pinblockType, pinCipher,
                pan, addWeakPinSet);
    }

    /**
     * LMK加密的PIN转换成别的密钥加密的PIN
     *
     * @param ZPKKey       加密PIN的密钥
     * @param PINBLOCKForm 目的PIN BLOCK格式 <br>
     *                     INTEGER 1 003号格式<br>
     *                     INTEGER 2 204号格式<br>
     *                     INTEGER 3 209号格式<br>
     *                     INTEGER 4 16/17/18号格式<br>
     *                     INTEGER 5 UNION FORMAT说明文档21<br>
     *                     INTEGER 6 UNION FORMAT说明文档22<br>
     *                     INTEGER 7 UNION FORMAT说明文档31<br>
     * @param account      账号
     * @param PINCipher    加密的PIN
     * @return PIN Block密文
     * @throws TAException 异常
     */
    public java.lang.String transferPinLMK2ZPK(java.lang.Object ZPKKey,
            int PINBLOCKForm, java.lang.String account,
            java.lang.String PINCipher) throws TAException {
        // Null account and cipher become empty strings. Unlike encPinByZpk, there is no length
        // check or 'F' padding here, so the account reaches JG exactly as given.
        if (account == null)
            account = "";
        if (PINCipher == null)
            PINCipher = "";
        String[] result = hardLib.LmkToZpkTransferEncPIN_JG(ZPKKey,
                PINBLOCKForm, account, PINCipher);
        // A first reply element of two characters or fewer is treated as failure.
        if (result[0].length() <= 2)
            throw new TAException(ErrorCodes.FRMERR_CHECK,
                    "return result is error...");
        return result[0];
    }

    /**
     * PIN转加密，将一个用ZPK1加密的PIN转加密成ZPK2加密。<br>
     * 本功能用于将密文PIN转加密，不需要对PIN进行明文操作。
     *
     * @param ZPK1              源PIN加密密钥
     * @param ZPK2              目的PIN加密密钥
     * @param srcPINBLOCKCipher 源PIN BLOCK密文
     * @param srcPINBLOCKForm   源PIN BLOCK格式，取值如下：<br>
     *                          INTEGER 1 003号格式 <br>
     *                          INTEGER 2 204 号格式 <br>
     *                          INTEGER 3 209号格式 <br>
     *                          INTEGER 4 16／17／18号格式 <br>
     *                          INTEGER 5 UNION FORMAT说明文档21
     *                          INTEGER 6 UNION FORMAT说明文档22
     * @param dstPINBLOCKForm   目的PIN Block格式<br>
     *                          INTEGER 1 003号格式 <br>
     *                          INTEGER 2 204 号格式 <br>
     *                          INTEGER 3 209号格式 <br>
     *                          INTEGER 4 16／17／18号格式 <br>
     *                          INTEGER 5 UNION FORMAT说明文档21
     *                          INTEGER 6 UNION FORMAT说明文档22
     * @param account           账号
     * @return PIN Block密文
     * @throws TAException 异常
     */
    public java.lang.String transferPinZPK12ZPK2(java.lang.Object ZPK1,
            java.lang.Object ZPK2, java.lang.String srcPINBLOCKCipher, int srcPINBLOCKForm,
            int dstPINBLOCKForm, java.lang.String account) throws TAException {
        // Null cipher and account become empty strings, and their lengths are left for the device
        // to judge.
        if (srcPINBLOCKCipher == null)
            srcPINBLOCKCipher = "";
        if (account == null)
            account = "";
        // The reply is read differently from the other commands: element 1 carries the PIN block
        // and element 0 carries the code reported in the exception.
        String[] result = hardLib.Zpk1ToZpk2TransferEncPIN_CC(ZPK1, ZPK2, 12,
                srcPINBLOCKCipher, srcPINBLOCKForm, dstPINBLOCKForm, account);
        if (result[1] == "")
            throw new TAException(ErrorCodes.FRMERR_CHECK,
                    "return errorcode <%s>", result[0]);
        return result[1];
    }

    /**
     * 把一个用ZPK加密的PIN转成LMK加密。
     *
     * @param srcZPKKey         加密PIN的源ZPK的密钥
     * @param srcPINBLOCKCipher 源PIN BLOCK密文
     * @param PINBLOCKForm      源PIN BLOCK格式 <br>
     *                          INTEGER 1 003号格式 <br>
     *                          INTEGER 2 204号格式 <br>
     *                          INTEGER 3 209号格式 <br>
     *                          INTEGER 4 16／17／18号格式 <br>
     *                          INTEGER 5 UNION FORMAT说明文档21
     *                          INTEGER 6 UNION FORMAT说明文档22
     * @param account           账号
     * @return LMK加密的PIN密文
     * @throws TAException 异常
     */
    public java.lang.String transferPinZPK2LMK(java.lang.Object srcZPKKey,
            java.lang.String srcPINBLOCKCipher, int PINBLOCKForm,
            java.lang.String account) throws TAException {
        // Nulls become empty strings. The JE reply is returned without the length check used for
        // JG and BA.
        if (srcPINBLOCKCipher == null)
            srcPINBLOCKCipher = "";
        if (account == null)
            account = "";
        String[] result = hardLib.ZpkToLmkTransferEncPIN_JE(srcZPKKey,
                srcPINBLOCKCipher, PINBLOCKForm, account);
        return result[0];
    }

    /**
     * 把一个加密的PIN转成另一密钥加密的PIN。
     * <p>
     * 此功能用于把密文PIN从源密钥加密转成目的密钥加密。
     *
     * @param srcKeyType        源密钥类型
     * @param srcKey            加密PIN的源密钥
     * @param dstKeyType        目的密钥类型
     * @param dstKey            加密PIN的目的密钥
     * @param srcPINBLOCKCipher 源PIN BLOCK密文
     * @param srcPINBLOCKForm   源PIN BLOCK格式，取值如下： <br>
     *                          INTEGER 1 003号格式 <br>
     *                          INTEGER 2 204 号格式 <br>
     *                          INTEGER 3 209号格式 <br>
     *                          INTEGER 4 16／17／18号格式 <br>
     *                          INTEGER 5 UNION FORMAT说明文档21
     *                          INTEGER 6 UNION FORMAT说明文档22
     * @param srcAccount        源帐号
     * @param dstPINBLOCKForm   目的PIN Block格式，取值如下： <br>
     *                          INTEGER 1 003號格式 <br>
     *                          INTEGER 2 204 號格式 <br>
     *                          INTEGER 3 209號格式 <br>
     *                          INTEGER 4 16／17／18號格式 <br>
     *                          INTEGER 5 UNION FORMAT說明文檔21 <br>
     *                          INTEGER 6 UNION FORMAT說明文檔22
     * @param dstAccount        目的帳號
     * @return PIN Block密文
     * @throws TAException 异常
     */
    public java.lang.String transferPin(java.lang.String srcKeyType,
            java.lang.Object srcKey, java.lang.String dstKeyType,
            java.lang.Object dstKey, java.lang.String srcPINBLOCKCipher,
            int srcPINBLOCKForm, java.lang.String srcAccount,
            int dstPINBLOCKForm, java.lang.String dstAccount) throws TAException {
        // Key types are first normalised by KeyUtil and then parsed as hexadecimal below. A value
        // that is not hexadecimal makes Integer.parseInt throw NumberFormatException before the
        // device is called.
        srcKeyType = KeyUtil.getKeyType(srcKeyType);
        dstKeyType = KeyUtil.getKeyType(dstKeyType);
        // Null cipher and accounts become empty strings. The source and destination accounts are
        // sent separately, each unpadded.
        if (srcPINBLOCKCipher == null)
            srcPINBLOCKCipher = "";
        if (srcAccount == null)
            srcAccount = "";
        if (dstAccount == null)
            dstAccount = "";
        // key types are hexadecimal codes
        String[] result = hardLib.ZTToZTTransferEncPIN_TI(Integer.parseInt(
                srcKeyType, 16), srcKey, Integer.parseInt(dstKeyType, 16),
                dstKey, 12, srcPINBLOCKCipher, srcPINBLOCKForm, srcAccount,
                dstPINBLOCKForm, dstAccount);
        // Only the first element of the TI reply is returned, with no length check.
        return result[0];
    }

    /**
     * SM2的PIN转加密，将一个用SM2加密的PIN转加密成ZPK加密的PIN返回
     *
     * @param privateKey    SM2私钥索引
     * @param pinCipherType 密文PIN类型
     * @param zpk           ZPK密钥索引
     * @param pinblockType  PINBLOCK格式
     * @param pan           帐号
     * @param srcPinCipher  密文PIN
     * @return 转加密结果
     * @throws TAException 异常
     */
    public java.lang.String[] transferPinSm2ToZpk(int privateKey,
            int pinCipherType, int zpk, int pinblockType, java.lang.String pan,
            byte[] srcPinCipher) throws TAException {
        // The four SM2 overloads differ only in whether the private key and the ZPK are given as
        // an index, bytes or a string. All of them pass the same leading constant and a padding
        // flag of 0 to N8, and return N8's whole reply array.
        return hardLib.N8_TransferPinCipherAsymm2Zpk(7, privateKey,
                pinCipherType, 0, zpk, pinblockType, pan, srcPinCipher);
    }

    /**
     * SM2的PIN转加密，将一个用SM2加密的PIN转加密成ZPK加密的PIN返回
     *
     * @param privateKey    SM2私钥（字节形式）
     * @param pinCipherType 密文PIN类型
     * @param zpk           ZPK密钥索引
     * @param pinblockType  PINBLOCK格式
     * @param pan           帐号
     * @param srcPinCipher  密文PIN
     * @return 转加密结果
     * @throws TAException 异常
     */
    public java.lang.String[] transferPinSm2ToZpk(byte[] privateKey,
            int pinCipherType, int zpk, int pinblockType, java.lang.String pan,
            byte[] srcPinCipher) throws TAException {
        return hardLib.N8_TransferPinCipherAsymm2Zpk(7, privateKey, pinCipherType,
                0, zpk, pinblockType, pan, srcPinCipher);
    }

    /**
     * SM2的PIN转加密，将一个用SM2加密的PIN转加密成ZPK加密的PIN返回
     *
     * @param privateKey    SM2私钥索引
     * @param pinCipherType 密文PIN类型
     * @param zpk           ZPK密钥
     * @param pinblockType  PINBLOCK格式
     * @param pan           帐号
     * @param srcPinCipher  密文PIN
     * @return 转加密结果
     * @throws TAException 异常
     */
    public java.lang.String[] transferPinSm2ToZpk(int privateKey,
            int pinCipherType, java.lang.String zpk, int pinblockType,
            java.lang.String pan, byte[] srcPinCipher) throws TAException {
        return hardLib.N8_TransferPinCipherAsymm2Zpk(7, privateKey,
                pinCipherType, 0, zpk, pinblockType, pan, srcPinCipher);
    }

    /**
     * SM2的PIN转加密，将一个用SM2加密的PIN转加密成ZPK加密的PIN返回
     *
     * @param privateKey    SM2私钥（字节形式）
     * @param pinCipherType 密文PIN类型
     * @param zpk           ZPK密钥
     * @param pinblockType  PINBLOCK格式
     * @param pan           帐号
     * @param srcPinCipher  密文PIN
     * @return 转加密结果
     * @throws TAException 异常
     */
    public java.lang.String[] transferPinSm2ToZpk(byte[] privateKey,
            int pinCipherType, java.lang.String zpk, int pinblockType,
            java.lang.String pan, byte[] srcPinCipher) throws TAException {
        return hardLib.N8_TransferPinCipherAsymm2Zpk(7, privateKey, pinCipherType,
                0, zpk, pinblockType, pan, srcPinCipher);
    }

    /**
     * RSA的PIN转加密，将一个用RSA加密的PIN转加密成ZPK加密的PIN
     *
     * @param privateKey    RSA私钥索引
     * @param pinCipherType 密文PIN类型
     * @param padFlagAsymm  填充格式
     * @param zpk           目的ZPK密钥索引
     * @param pinblockType  PINBLOCK格式
     * @param pan           帐号
     * @param srcPinCipher  密文PIN
     * @return 转加密结果
     * @throws TAException 异常
     */
    public java.lang.String[] transferPinRsaToZpk(int privateKey,
            int pinCipherType, int padFlagAsymm, int zpk, int pinblockType,
            java.lang.String pan, byte[] srcPinCipher) throws TAException {
        // The RSA overloads use the same N8 command as the SM2 ones but with a different leading
        // constant, and they forward the caller's padding flag instead of 0.
        return hardLib.N8_TransferPinCipherAsymm2Zpk(1, privateKey,
                pinCipherType, padFlagAsymm, zpk, pinblockType, pan, srcPinCipher);
    }

    /**
     * RSA的PIN转加密，将一个用RSA加密的PIN转加密成ZPK加密的PIN
     *
     * @param privateKey    RSA私钥索引
     * @param pinCipherType 密文PIN类型
     * @param padFlagAsymm  填充格式
     * @param zpk           目的ZPK密钥
     * @param pinblockType  PINBLOCK格式
     * @param pan           帐号
     * @param srcPinCipher  密文PIN
     * @return 转加密结果
     * @throws TAException 异常
     */
    public java.lang.String[] transferPinRsaToZpk(int privateKey,
            int pinCipherType, int padFlagAsymm, java.lang.String zpk,
            int pinblockType, java.lang.String pan, byte[] srcPinCipher)
            throws TAException {
        return hardLib.N8_TransferPinCipherAsymm2Zpk(1, privateKey,
                pinCipherType, padFlagAsymm, zpk, pinblockType, pan, srcPinCipher);
    }


    /**
     * 将一个用RSA加密的PIN转加密成ZPK加密的PIN返回
     *
     * @param privateKey    RSA私钥（字节形式）
     * @param pinCipherType 密文PIN类型
     * @param padFlagAsymm  填充格式
     * @param zpk           目的ZPK密钥索引
     * @param pinblockType  PINBLOCK格式
     * @param pan           帐号
     * @param srcPinCipher  密文PIN
     * @return 转加密结果
     * @throws TAException 异常
     */
    public java.lang.String[] transferPinRsaToZpk(byte[] privateKey,
            int pinCipherType, int padFlagAsymm, int zpk, int pinblockType,
            java.lang.String pan, byte[] srcPinCipher) throws TAException {
        return hardLib.N8_TransferPinCipherAsymm2Zpk(1, privateKey, pinCipherType,
                padFlagAsymm, zpk, pinblockType, pan, srcPinCipher);
    }

    /**
     * RSA的PIN转加密，将一个用RSA加密的PIN转加密成ZPK加密的PIN
     *
     * @param privateKey    RSA私钥（字节形式）
     * @param pinCipherType 密文PIN类型
     * @param padFlagAsymm  填充格式
     * @param zpk           目的ZPK密钥
     * @param pinblockType  PINBLOCK格式
     * @param pan           帐号
     * @param srcPinCipher  密文PIN
     * @return 转加密结果
     * @throws TAException 异常
     */
    public java.lang.String[] transferPinRsaToZpk(byte[] privateKey,
            int pinCipherType, int padFlagAsymm, java.lang.String zpk,
            int pinblockType, java.lang.String pan, byte[] srcPinCipher)
            throws TAException {
        return hardLib.N8_TransferPinCipherAsymm2Zpk(1, privateKey, pinCipherType,
                padFlagAsymm, zpk, pinblockType, pan, srcPinCipher);
    }

    /**
     * 使用RSA公钥加密数据
     *
     * @param padFlag RSA 加密填充模式
     * @param indata  原文，根据填充模式会有长度限制。
     * @param key     公钥索引号。
     * @return byte[]
     * @throws TAException 异常
     */
    public byte[] RsaPublicKeyEnc(int padFlag, byte[] indata, int key)
            throws TAException {
        // The argument order differs from this method's parameters: the device call takes the key
        // first, then the padding flag, then the data.
        byte[] result = null;
        result = hardLib.rsaEncryptData(key, padFlag, indata);
        return result;
    }

    /**
     * 使用RSA公钥加密数据
     *
     * @param padFlag RSA 加密填充模式
     * @param indata  原文，根据填充模式会有长度限制。
     * @param key     公钥，字节类型（规定格式）。
     * @return byte[]
     * @throws TAException 异常
     */
    public byte[] RsaPublicKeyEnc(int padFlag, byte[] indata, byte[] key)
            throws TAException {
        byte[] result = null;
        result = hardLib.rsaEncryptData(key, padFlag, indata);
        return result;
    }

    /**
     * RSA的公钥加密，使用RSA公钥加密数据
     *
     * @param mgfHashAlg 哈希算法
     * @param OAEPdata   OAEP 附加数据，不能为空
     * @param indata     原文，根据填充模式会有长度限制。
     * @param key        公钥，字节类型（规定格式）。
     * @return byte[]
     * @throws TAException 异常
     */
    public byte[] RsaPublicKeyEnc(int mgfHashAlg, byte[] OAEPdata,
            byte[] indata, byte[] key) throws TAException {
        // A null OAEPdata is logged and then rejected before the device is called. An empty array
        // is still accepted.
        if (OAEPdata == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
                    "Value of parameter OAEPdata Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
                    "Value of parameter OAEPdata Invalid, cannot be null.");
        }
        byte[] result = null;
        result = hardLib.rsaEncryptData_3A(mgfHashAlg, OAEPdata, indata, key);
        return result;
    }

    /**
     * RSA的公钥加密，使用RSA公钥加密数据
     *
     * @param mgfHashAlg 哈希算法
     * @param OAEPdata   OAEP 附加数据，不能为空
     * @param indata     原文，根据填充模式会有长度限制。
     * @param key        公钥索引号。
     * @return byte[]
     * @throws TAException 异常
     */
    public byte[] RsaPublicKeyEnc(int mgfHashAlg, byte[] OAEPdata,
            byte[] indata, int key) throws TAException {
        if (OAEPdata == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
                    "Value of parameter OAEPdata Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
                    "Value of parameter OAEPdata Invalid, cannot be null.");
        }
        byte[] result = null;
        result = hardLib.rsaEncryptData_3A(mgfHashAlg, OAEPdata, indata, key);
        return result;
    }

    /**
     * RSA的私钥解密， 使用RSA私钥解密数据
     *
     * @param padFlag RSA 填充模式
     * @param key     私钥，整型（索引号）。
     * @param inData  输入待解密的数据。
     * @return byte[] 返回解密后的数据。
     * @throws TAException 异常
     */
    public byte[] RsaPrivateKeyDec(int padFlag, int key, byte[] inData)
            throws TAException {
        byte[] result = null;
        result = hardLib.rsaDecryptData(key, padFlag, inData);
        return result;
    }

    /**
     * RSA的私钥解密， 使用RSA私钥解密数据
     *
     * @param padFlag RSA 填充模式
     * @param key     私钥，字节类型（规定格式）。
     * @param inData  输入待解密的数据。
     * @return byte[] 返回解密后的数据。
     * @throws TAException 异常
     */
    public byte[] RsaPrivateKeyDec(int padFlag, byte[] key, byte[] inData)
            throws TAException {
        byte[] result = null;
        result = hardLib.rsaDecryptData(key, padFlag, inData);
        return result;
    }

    /**
     * RSA OAEP解密；使用RSA私钥解密数据
     *
     * @param MgfHashAlg 哈希算法
     * @param OAEPdata   OAEP 附加数据，不能为空
     * @param key        私钥，字节类型（规定格式）。
     * @param inData     输入待解密的数据。
     * @return byte[] 返回解密后的数据。
     * @throws TAException 异常
     */
    public byte[] RsaPrivateKeyDec(int MgfHashAlg, byte[] OAEPdata,
            byte[] key, byte[] inData) throws TAException {
        // Same rule as the OAEP encryption: null OAEPdata is logged and rejected, and an empty
        // array is passed on.
        if (OAEPdata == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
                    "Value of parameter OAEPdata Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
                    "Value of parameter OAEPdata Invalid, cannot be null.");
        }
        byte[] result = null;
        result = hardLib.rsaDecryptData_3B(MgfHashAlg, OAEPdata, key, inData);
        return result;
    }

    /**
     * RSA OAEP解密；使用RSA私钥解密数据
     *
     * @param MgfHashAlg 哈希算法
     * @param OAEPdata   OAEP 附加数据，不能为空
     * @param key        私钥索引号。
     * @param inData     输入待解密的数据。
     * @return byte[] 返回解密后的数据。
     * @throws TAException 异常
     */
    public byte[] RsaPrivateKeyDec(int MgfHashAlg, byte[] OAEPdata, int key,
            byte[] inData) throws TAException {
        if (OAEPdata == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
                    "Value of parameter OAEPdata Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
                    "Value of parameter OAEPdata Invalid, cannot be null.");
        }
        byte[] result = null;
        result = hardLib.rsaDecryptData_3B(MgfHashAlg, OAEPdata, key, inData);
        return result;
    }

    /**
     * 使用RSA私钥产生签名。
     *
     * @param hashFlag 哈希标识
     * @param padFlag  填充格式
     * @param indata   进行RSA签名的数据。
     * @param key      私钥，整型（索引号）。
     * @return byte[]
     * @throws TAException 异常
     */
    public byte[] genRsaSignature(int hashFlag, int padFlag, byte[] indata,
            int key) throws TAException {
        byte[] result = null;
        // The key moves to the front, and the hash flag comes after the padding flag.
        result = hardLib.rsaGenerateSignature(key, padFlag, hashFlag, indata);
        // A null or empty signature counts as failure, so callers never receive a zero-length
        // result.
        if (result == null || result.length == 0)
            throw new TAException(ErrorCodes.FRMERR_CHECK,
                            "genRsaSignature failed...");
        return result;
    }

    /**
     * 使用RSA私钥产生签名。
     *
     * @param hashFlag 哈希标识
     * @param padFlag  填充格式
     * @param indata   进行RSA签名的数据。
     * @param key      私钥，字节类型（规定格式）。
     * @return 签名数据。
     * @throws TAException 异常
     */
    public byte[] genRsaSignature(int hashFlag, int padFlag, byte[] indata,
            byte[] key) throws TAException {
        byte[] result = null;
        result = hardLib.rsaGenerateSignature(key, padFlag, hashFlag, indata);
        if (result == null || result.length == 0)
            throw new TAException(ErrorCodes.FRMERR_CHECK,
                            "genRsaSignature failed...");
        return result;
    }

    /**
     * RSA签名，使用RSA私钥产生签名。
     *
     * @param hashFlag 哈希标识
     * @param mgfHashFlag MGF 哈希标识
     * @param OAEPdata 附加数据，不能为空
     * @param indata 是要签名的数据
     * @param key 私钥，字节类型（规定格式）。
     * @return 签名结果
     * @throws TAException 异常
     */
    @Deprecated
    public byte[] genRsaSignature(int hashFlag, int mgfHashFlag,
            byte[] OAEPdata, byte[] indata, byte[] key)
            throws TAException {
        // Null OAEPdata is logged and rejected before the EW command is called.
        if (OAEPdata == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter OAEPdata Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter OAEPdata Invalid, cannot be null.");
        }
        byte[] result = null;
        // The constants 2 and 'K' are fixed for every call, so only the hash flags, OAEPdata, data
        // and key vary.
        result = hardLib.EW_rsaGenerateSignature(hashFlag, 2, mgfHashFlag, OAEPdata, indata, 'K', key);
        if (result == null || result.length == 0) {
            throw new TAException(ErrorCodes.FRMERR_CHECK, "genRsaSignature failed...");
        }
        return result;
    }

    /**
     * RSA签名，使用RSA私钥产生签名。
     *
     * @param hashFlag 哈希标识
     * @param mgfHashFlag MGF 哈希标识
     * @param OAEPdata 附加数据
     * @param indata 是要签名的数据
     * @param key 私钥索引号。
     * @return 签名结果
     * @throws TAException 异常
     */
    @Deprecated
    public byte[] genRsaSignature(int hashFlag, int mgfHashFlag,
            byte[] OAEPdata, byte[] indata, int key)
            throws TAException {
        // The index-key overload has no OAEPdata null check and passes the value straight to EW.
        byte[] result = null;
        result = hardLib.EW_rsaGenerateSignature(hashFlag, 2, mgfHashFlag, OAEPdata, indata, 'K', key);
        // The same failure rule as the other signature methods applies: a null or empty result
        // raises FRMERR_CHECK.
        if (result == null || result.length == 0) {
            throw new TAException(ErrorCodes.FRMERR_CHECK, "genRsaSignature failed...");
        }
        return result;
    }

    /**
     * 使用RSA公钥验签
     *
     * @param hashFlag  哈希标识
     * @param padFlag   RSA 填充模式
     * @param indata    是要验证的原始数据。
     * @param key       公钥，明文索引号。
     * @param Signature 是要验证的签名数据。
     * @return true-验签成功；false-验签失败。
     * @throws TAException 异常
     */
    public boolean verifyRsaSignature(int hashFlag, int padFlag,
            byte[] indata, int key, byte[] Signature)
            throws TAException {
        boolean result = false;
        // The device's verdict is returned directly. Any failure other than a mismatch surfaces as
        // TAException from the device call.
        result = hardLib.rsaVerifySignature(key, padFlag, hashFlag, indata,
                Signature);
        return result;
    }

    /**
     * 使用RSA公钥验签
     *
     * @param hashFlag  哈希标识
     * @param padFlag   RSA 填充模式
     * @param indata    是要验证的原始数据。
     * @param key       公钥，字节类型（规定格式）。
     * @param Signature 是要验证的签名数据。
     * @return true-验签成功；false-验签失败。
     * @throws TAException 异常
     */
    public boolean verifyRsaSignature(int hashFlag, int padFlag,
            byte[] indata, byte[] key, byte[] Signature)
            throws TAException {
        boolean result = false;
        result = hardLib.rsaVerifySignature(key, padFlag, hashFlag, indata,
                Signature);
        return result;
    }

    /**
     * PSS验签
     *
     * @param hashFlag 哈希标识
     * @param MgfFlag MGF 哈希标识
     * @param OAEPdata 附加数据，不能为空
     * @param indata 是要验签的数据
     * @param key 密钥，字节类型（规定格式）。
     * @param Signature 签名数据
     * @return true-验签成功；false-验签失败。
     * @throws TAException 异常
     */
    @Deprecated
    public boolean verifyRsaSignature(int hashFlag, int MgfFlag,
            byte[] OAEPdata, byte[] indata, byte[] key, byte[] Signature)
            throws TAException {
        boolean result = false;
        // Null OAEPdata is logged and rejected. EY takes the signature before the data, which is
        // the reverse of this method's parameter order.
        if (OAEPdata == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter OAEPdata Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter OAEPdata Invalid, cannot be null.");
        }
        result = hardLib.EY_rsaVerifySignature(hashFlag, 2, MgfFlag, OAEPdata, Signature, indata, 'K', key);
        return result;
    }

    /**
     * PSS验签
     *
     * @param hashFlag 哈希标识
     * @param MgfFlag MGF 哈希标识
     * @param OAEPdata 附加数据，不能为空
     * @param indata 是要验签的数据
     * @param key 密钥索引号。
     * @param Signature 签名数据
     * @return true-验签成功；false-验签失败。
     * @throws TAException 异常
     */
    @Deprecated
    public boolean verifyRsaSignature(int hashFlag, int MgfFlag,
            byte[] OAEPdata, byte[] indata, int key, byte[] Signature)
            throws TAException {
        boolean result = false;
        if (OAEPdata == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter OAEPdata Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter OAEPdata Invalid, cannot be null.");
        }
        result = hardLib.EY_rsaVerifySignature(hashFlag, 2, MgfFlag, OAEPdata, Signature, indata, 'K', key);
        return result;
    }

    /**
     * 用SM2的公钥加密一段数据，输出加密结果<br>
     *
     * @param inData 待加密的明文，不能为空。
     * @param key    公钥索引号
     * @return 用公钥加密的数据
     * @throws TAException 异常
     */
    public byte[] SM2PublicKeyEnc(byte[] inData, int key)
            throws TAException {
        byte[] result = null;
        // Null input is logged and rejected before encryption. An empty array is passed on to the
        // device.
        if (inData == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
        }
        result = hardLib.E3_encDataBySM2PublicKey(inData, key);
        return result;
    }

    /**
     * SM2公钥加密。<br>
     * 用SM2的公钥加密一段数据，输出加密结果
     *
     * @param encType
     * 	加密输出的格式：0-原格式；1-在原格式密文前加一个0x04字节；其他值返回null
     * @param inData  待加密的明文，不能为空。
     * @param key     公钥索引号
     * @return 用公钥加密的数据
     * @throws TAException 异常
     */
    public byte[] SM2PublicKeyEnc(int encType, byte[] inData, int key)
            throws TAException {
        byte[] result = null;
        if (inData == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
        }

        result = hardLib.E3_encDataBySM2PublicKey(inData, key);

        byte[] newResult = null;
        // With encType 0, the device output is returned as is. With encType 1, it is one byte
        // longer with 0x04 in front. For example, a 96-byte ciphertext becomes 97 bytes starting
        // with 0x04. Any other value leaves the result null.
        if (encType == 0) {
            newResult = result;
        } else if (encType == 1) {
            newResult = new byte[result.length + 1];
            newResult[0] = 0x04;
            System.arraycopy(result, 0, newResult, 1, result.length);
        } else {
            new TAException("param 'decType' error");
        }
        return newResult;


    }

    /**
     * ECC公钥加密。<br>
     *
     * @param inData    待加密的明文数据，不能为空
     * @param curveFlag 椭圆曲线体系标识
     * @param key       公钥索引号
     * @return ECC公钥加密的密文
     * @throws TAException 异常
     */
    public byte[] EccPublicKeyEnc(byte[] inData, int curveFlag, int key)
            throws TAException {
        byte[] result = null;
        if (inData == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
        }
        result = hardLib.E3_encDataByECCPublicKey(inData, curveFlag, key);
        return result;
    }

    /**
     * SM2公钥加密。<br>
     * 用SM2的公钥加密一段数据，输出加密结果 <br>
     *
     * @param inData  待加密的明文，不能为空。
     * @param key     外部公钥
     * @return 用公钥加密的数据
     * @throws TAException 异常
     */
    public byte[] SM2PublicKeyEnc(byte[] inData, byte[] key)
            throws TAException {
        byte[] result = null;
        if (inData == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
        }

        result = hardLib.E3_encDataBySM2PublicKey(inData, key);

        return result;
    }

    /**
     * SM2公钥加密。<br>
     * 用SM2的公钥加密一段数据，输出加密结果 <br>
     *
     * @param encType
     * 	加密输出的格式：0-原格式；1-在原格式密文前加一个0x04字节；其他值返回null
     * @param inData  待加密的明文，不能为空。
     * @param key 	外部公钥
     * @return 用公钥加密的数据
     * @throws TAException 异常
     */
    public byte[] SM2PublicKeyEnc(int encType, byte[] inData, byte[] key)
            throws TAException {
        byte[] result = null;
        if (inData == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
        }

        result = hardLib.E3_encDataBySM2PublicKey(inData, key);

        byte[] newResult = null;
        // The same output rule applies for an external key: 0 returns the raw output, and 1
        // prepends 0x04, adding one byte.
        if (encType == 0) {
            newResult = result;
        } else if (encType == 1) {
            newResult = new byte[result.length + 1];
            newResult[0] = 0x04;
            System.arraycopy(result, 0, newResult, 1, result.length);
        } else {
            new TAException("param 'decType' error");
        }
        return newResult;
    }

    /**
     * ECC外部公钥加密。<br>
     * 用ECC的公钥加密一段数据，输出加密结果<br>
     *
     * @param inData    待加密的明文数据，不能为空
     * @param curveFlag 椭圆曲线体系标识
     * @param key       外部公钥
     * @return ECC外部公钥加密的密文
     * @throws TAException 异常
     */
    public byte[] EccPublicKeyEnc(byte[] inData, int curveFlag, byte[] key)
            throws TAException {
        byte[] result = null;
        if (inData == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
        }
        result = hardLib.E3_encDataByECCPublicKey(inData, curveFlag, key);
        return result;
    }

    /**
     * SM2私钥解密。<br>
     * 用SM2的私钥解密一段数据，输出解密结果。<br>
     *
     * @param inData 待解密的数据，不能为空
     * @param key    内部存储私钥的索引
     * @return 解密后的明文数据，字节类型。
     * @throws TAException 异常
     */
    public byte[] SM2PrivateKeyDec(byte[] inData, int key)
            throws TAException {
        byte[] result = null;
        if (inData == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
        }
        result = hardLib.E4_decDataBySM2privateKey(inData, key);
        return result;
    }

    /**
     * SM2私钥解密。<br>
     * 用SM2的私钥解密一段数据，输出解密结果<br>
     *
     * @param decType
     * 	密文输入的格式：0-原格式；1-首字节为附加字节，解密前去掉
     * @param inData  待解密的数据，不能为空
     * @param key     内部存储私钥的索引
     * @return 解密后的明文数据，字节类型。
     * @throws TAException 异常
     */
    public byte[] SM2PrivateKeyDec(int decType, byte[] inData, int key)
            throws TAException {
        // Null input is logged and rejected before any trimming is attempted.
        if (inData == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
        }
        byte[] newInData = null;
        // With decType 0, the input goes to the device unchanged. With decType 1, the first byte
        // is dropped, so a 97-byte input is sent as 96 bytes. This is the reverse of the encType 1
        // prefix.
        if (decType == 0) {
            newInData = inData;
        } else if (decType == 1) {
            newInData = new byte[inData.length - 1];
            System.arraycopy(inData, 1, newInData, 0, newInData.length);
        } else {
            new TAException("param 'decType' error");
        }

        byte[] result = null;
        result = hardLib.E4_decDataBySM2privateKey(newInData, key);
        return result;
    }

    /**
     * ECC内部私钥解密。<br>
     * 用ECC的私钥解密一段数据，输出解密结果<br>
     *
     * @param inData    待解密的数据，不能为空
     * @param curveFlag 椭圆曲线体系标识
     * @param key       内部私钥索引号
     * @return 解密后的数据
     * @throws TAException 异常
     */
    public byte[] EccPrivateKeyDec(byte[] inData, int curveFlag, int key)
            throws TAException {
        byte[] result = null;
        // Null input is logged and rejected. The curve flag and key index are passed on without
        // any check.
        if (inData == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter inData Invalid, cannot be null.");
        }
        result = hardLib.E4_decDataByECCprivateKey(inData, curveFlag, key);
        return result;
    }





	public byte[] SM2PrivateKeyDec(byte[] inData, byte[] key)
			throws TAException {
		byte[] result = null;
		if (inData == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
		}
		result = hardLib.E4_decDataBySM2privateKey(inData, key);
		return result;
	}

	/**
	 * SM2私钥解密，decType为1时去掉输入数据的首字节后再解密
	 * */
	public byte[] SM2PrivateKeyDec(int decType, byte[] inData, byte[] key)
			throws TAException {
		byte[] newInData = null;
		if (decType == 0) {
			newInData = inData;
		} else if (decType == 1) {
			newInData = new byte[inData.length - 1];
			System.arraycopy(inData, 1, newInData, 0, newInData.length);
		} else {
			new TAException("param 'decType' error");
		}
		byte[] result = null;
		if (inData == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
		}
		result = hardLib.E4_decDataBySM2privateKey(newInData, key);
		return result;
	}

	public byte[] EccPrivateKeyDec(byte[] inData, int curveFlag, byte[] key)
			throws TAException {
		byte[] result = null;
		if (inData == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
		}
		result = hardLib.E4_decDataByECCprivateKey(inData, curveFlag, key);
		return result;
	}

	public byte[] genSM2Signature(byte[] userID, int flag, byte[] indata, int key)
			throws TAException {
		byte[] result = null;
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
		}
		result = hardLib.E5_genSM2Signature(userID, indata, key, new byte[0],
				new byte[0], flag);
		if (result == null || result.length == 0) {
			throw new TAException(ErrorCodes.FRMERR_CHECK, "E5_genSM2Signature failed...");
		}
		return result;
	}

	/**
	 * 使用E5指令以内部ECC密钥生成签名
	 */
	public byte[] genEccSignature(byte[] userID, int encodeFlag, int hashFlag,
			byte[] indata, int curveFlag, int key) throws TAException {
		byte[] result = null;
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
		}
		result = hardLib.E5_genEccSignature(hashFlag, curveFlag, userID,
				indata, key, new byte[0], encodeFlag);
		if (result == null || result.length == 0) {
			throw new TAException(ErrorCodes.FRMERR_CHECK, "E5_genSM2Signature failed...");
		}
		return result;
	}

	/**
	 * 使用E5指令以外部密钥生成SM2签名
	 */

	public byte[] genSM2Signature(byte[] userID, int flag, byte[] indata,
			byte[] publicKey, byte[] privateKey) throws TAException {
		byte[] result = null;
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
		}
		result = hardLib.E5_genSM2Signature(userID, indata, 9999, publicKey,
				privateKey, flag);
		if (result == null || result.length == 0) {
			throw new TAException(ErrorCodes.FRMERR_CHECK, "E5_genSM2Signature failed...");
		}
		return result;
	}

	public byte[] genEccSignature(byte[] userID, int encodeFlag, int hashFlag,
			byte[] indata, int curveFlag, byte[] publicKey, byte[] privateKey)
			throws TAException {
		byte[] result = null;
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
		}
		result = hardLib.E5_genEccSignature(hashFlag, curveFlag, userID,
				indata, privateKey, publicKey, encodeFlag);
		if (result == null || result.length == 0) {
			throw new TAException(ErrorCodes.FRMERR_CHECK, "E5_genSM2Signature failed...");
		}
		return result;
	}

	public boolean verifySM2Signature(byte[] userID, int flag, byte[] indata,
			int key, byte[] Signature) throws TAException {
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter indata Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter indata Invalid, cannot be null.");
		}
		if (Signature == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter Signature Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter Signature Invalid, cannot be null.");
		}
		int result = 0;
		boolean finalResult = false;
		result = hardLib.E6_verifySM2Signature(userID, flag, Signature, indata,
				key, new byte[0]);
		if (result == 0) {
			finalResult = true;
		} else {
			finalResult = false;
		}
		return finalResult;
	}

	/**
	 * 使用E6指令以内部ECC密钥验证签名
	 */
	public boolean verifyEccSignature(byte[] userID, int encodeFlag,
			int hashFlag, byte[] indata, int curveFlag, int key,
			byte[] Signature) throws TAException {
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter indata Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter indata Invalid, cannot be null.");
		}
		if (Signature == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter Signature Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter Signature Invalid, cannot be null.");
		}
		return hardLib.E6_verifyEccSignature(hashFlag, curveFlag, userID,
				encodeFlag, Signature, indata, key);
	}

	/**
	 * 使用E6指令以外部公钥验证SM2签名
	 */
	public boolean verifySM2Signature(byte[] userID, int flag, byte[] indata,
			byte[] Signature, byte[] publicKey) throws TAException {
		int result = 0;
		boolean finalResult = false;
		result = hardLib.E6_verifySM2Signature(userID, flag, Signature, indata,
				9999, publicKey);
		if (result == 0) {
			finalResult = true;
		} else {
			finalResult = false;
		}
		return finalResult;
	}

	public boolean verifyEccSignature(byte[] userID, int encodeFlag,
			int hashFlag, byte[] indata, int curveFlag, byte[] publicKey,
			byte[] Signature) throws TAException {
		if (userID == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter userID Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter userID Invalid, cannot be null.");
		}
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter indata Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter indata Invalid, cannot be null.");
		}
		if (Signature == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter Signature Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter Signature Invalid, cannot be null.");
		}
		return hardLib.E6_verifyEccSignature(hashFlag, curveFlag, userID,
				encodeFlag, Signature, indata, publicKey);
	}

	public byte[] generateHASH(byte[] data) throws TAException {
		int LEN = 1024 * 4; // 一次哈希的数据长度
		byte[] H1 = null;
		H1 = hardLib.H1_hashInit(20, new byte[0], new byte[0]); // 20+空为SM3
		int begin = 0; // 源数据位置
		byte[] mobel = new byte[LEN]; // 模板数据
		byte[] last = null; // 最后一次哈希结果
		for (; data.length - begin > LEN;) {
			System.arraycopy(data, begin, mobel, 0, mobel.length);
			last = hardLib.H2_hashUpdate(H1, mobel);
			begin = begin + LEN;
			H1 = last;
		}
		mobel = new byte[data.length - begin];
		System.arraycopy(data, begin, mobel, 0, mobel.length);
		byte[] result_H2 = hardLib.H2_hashUpdate(H1, mobel);
		byte[] result = hardLib.H3_hashFinal(result_H2);
		return result;
	}

	public byte[] generateHASH(byte[] data, byte[] sm2PublicKey)
			throws TAException {
		int LEN = 1024 * 4; // 一次哈希的数据长度
		byte[] H1 = null;
		H1 = hardLib.H1_hashInit(20, new byte[0], sm2PublicKey);

		int begin = 0; // 目前计算到的数据位置

		byte[] mobel = new byte[LEN]; // 模板
		byte[] last = null; // 最后一次哈希结果
		for (; data.length - begin > LEN;) {
			System.arraycopy(data, begin, mobel, 0, mobel.length);
			last = hardLib.H2_hashUpdate(H1, mobel);
			begin = begin + LEN;
			H1 = last;
		}
		mobel = new byte[data.length - begin];
		System.arraycopy(data, begin, mobel, 0, mobel.length);
		byte[] result_H2 = hardLib.H2_hashUpdate(H1, mobel);
		byte[] over = hardLib.H3_hashFinal(result_H2);
		return over;
	}

	public byte[] generateHASH(byte[] data, int hashAlgFlag, byte[] userId,
			byte[] publicKey) throws TAException {

		int LEN = 1024 * 4; // 一次哈希的数据长度

		byte[] H1 = null;

		if (hashAlgFlag != 20) {
			H1 = hardLib.H1_hashInit(hashAlgFlag, new byte[0], new byte[0]);
		} else if (hashAlgFlag == 20 && publicKey != null) {
			H1 = hardLib.H1_hashInit(hashAlgFlag, userId, publicKey);
		} else if (hashAlgFlag == 20 && publicKey == null) {
			H1 = hardLib.H1_hashInit(20, new byte[0], new byte[0]);
		}

		int begin = 0; // 目前计算到的数据位置

		byte[] mobel = new byte[LEN]; // 模板

		byte[] last = null; // 最后一次哈希结果

		for (; data.length - begin > LEN;) {
			System.arraycopy(data, begin, mobel, 0, mobel.length);
			last = hardLib.H2_hashUpdate(H1, mobel);
			begin = begin + LEN;
			H1 = last;
		}
		mobel = new byte[data.length - begin];
		System.arraycopy(data, begin, mobel, 0, mobel.length);
		byte[] result_H2 = hardLib.H2_hashUpdate(H1, mobel);
		byte[] result = hardLib.H3_hashFinal(result_H2);
		return result;
	}

	public byte[] generateHASH(int hashAlgFlag, byte[] data, byte[] ID,
			byte[] pubKey) throws TAException {

		byte[] result = null;

		if (hashAlgFlag != 20) {
			/************* just do the hash ************/
			result = hardLib.singlePackageHash_3C(hashAlgFlag, data,
					new byte[0], new byte[0]);
		} else if (hashAlgFlag == 20 && ID == null) {
			if (pubKey == null) {
				/************* just do the SM3 hash ******************/
				result = hardLib.singlePackageHash_3C(hashAlgFlag, data,
						new byte[0], new byte[0]);
			} else {
				result = hardLib.singlePackageHash_3C(hashAlgFlag, data,
						new byte[0], pubKey); // 默认ID + 公钥的国密值计算
			}
		} else if (hashAlgFlag == 20 && ID != null) {
			if (pubKey == null) {
				pubKey = new byte[0]; // 未给公钥时以空数组代替null
			}
			result = hardLib.singlePackageHash_3C(hashAlgFlag, data, ID, pubKey); // ID+公钥国密值计算
		}
		return result;
	}

	/**
	 * @param keyUseWay
	 *            密钥用途
	 * @param keyLen
	 *            模长
	 * @param exponent
	 *            公钥中的指数项
	 * @param storeIndex
	 *            密钥存储索引
	 * @param keyLabel
	 *            密钥标签
	 * 
	 * @return 生成的密钥对数据
	 */
	public ArrayList<byte[]> genRSAKeyPair(int keyUseWay, int keyLen,
			int exponent, int storeIndex, String keyLabel) throws TAException {
		return hardLib.EI_genRSAKeyPair(keyUseWay, keyLen, 1, exponent,
				storeIndex, keyLabel);
	}

	public ArrayList<String> genRSAKeyPairEx(int keyUseWay, int keyLen,
			int exponent, int storeIndex, String keyLabel) throws TAException {
		return hardLib.EI_genRSAKeyPairAll(keyUseWay, keyLen, 1, exponent,
				storeIndex, keyLabel);
	}

	public byte[] getSM2PublicKey(int storeIndex) throws TAException {
		return hardLib.E2_getSM2PublicKey(storeIndex);
	}

	public ArrayList<byte[]> generateSm2KeyPair(int storeIndex, String storeLabel)
			throws TAException {
		return hardLib.E7_generateSm2KeyPair(7, storeIndex, storeLabel);
	}

	public ArrayList<byte[]> generateEccKeyPair(int storeIndex, int curveFlag,
			String storeLabel) throws TAException {
		return hardLib.E7_generateSm2KeyPair(curveFlag, storeIndex, storeLabel);
	}

	/*
	 * 读取密钥信息并缓存，已缓存时直接返回缓存内容，keyIndex从1开始
	 */
	public SymmKeyAttribute getKeyInfo(int keyIndex) throws TAException {
		if ((gSymmKeyAttrib[keyIndex - 1]) == null) {

			ArrayList<String> r = hardLib
					.KG_readKeyInfo(keyIndex);
			if (r == null)
				return null;
			if (r.size() == 0)
				return null;
			gSymmKeyAttrib[keyIndex - 1] = new SymmKeyAttribute();
			gSymmKeyAttrib[keyIndex - 1].keyType = Integer.parseInt(r.get(0),
					16);
			gSymmKeyAttrib[keyIndex - 1].keyAlg = r.get(1).charAt(0);
			gSymmKeyAttrib[keyIndex - 1].keyCV = r.get(2);
			gSymmKeyAttrib[keyIndex - 1].label = r.get(3);
			gSymmKeyAttrib[keyIndex - 1].updateTime = r.get(4);
		}
		return gSymmKeyAttrib[keyIndex - 1];
	}

	/** 装入密钥信息,根据ifRefresh设置是否一定重载，keyIndex 从 1 到 MAXINDEX_KEYTABLE */
	public SymmKeyAttribute getKeyInfo(int keyIndex, boolean ifRefresh)
			throws TAException {
		if ((gSymmKeyAttrib[keyIndex - 1]) == null || ifRefresh) {

			ArrayList<String> r = hardLib
					.KG_readKeyInfo(keyIndex);
			if (r == null)
				return null;
			if (r.size() == 0)
				return null;
			gSymmKeyAttrib[keyIndex - 1] = new SymmKeyAttribute();
			gSymmKeyAttrib[keyIndex - 1].keyType = Integer.parseInt(r.get(0),
					16);
			gSymmKeyAttrib[keyIndex - 1].keyAlg = r.get(1).charAt(0);
			gSymmKeyAttrib[keyIndex - 1].keyCV = r.get(2);
			gSymmKeyAttrib[keyIndex - 1].label = r.get(3);
			gSymmKeyAttrib[keyIndex - 1].updateTime = r.get(4);
		}
		return gSymmKeyAttrib[keyIndex - 1];
	}

	private static final int MaxSizeSingleBuffer = 4096;
	private static final int FinalPaddingMode = 5;
	private static final String BEGIN_CERT_REQ = "-----BEGIN CERTIFICATE REQUEST-----";
	private static final String END_CERT_REQ = "-----END CERTIFICATE REQUEST-----";
	private static final int CERT_REQ_LINE_LENGTH = 76;

	/**
	 * 分块调用加密指令对数据进行对称加密，分块之间不更换密钥。
	 * transformation 形如 "算法/模式/填充"，模式支持 ECB/CBC/CFB/OFB。
	 * CFB 与 OFB 不填充时，输出长度与输入数据长度相同。
	 *
	 * @param keyIndex
	 *            密钥索引
	 * @param transformation
	 *            使用算法，加密模式，填充
	 * @param initVector
	 *            初始向量（分块加密时会被更新）
	 * @param inData
	 *            待加密的数据源
	 * @return 加密结果
	 */
	@Deprecated
	public byte[] bufferEncrypt(int keyIndex, String transformation,
			byte[] initVector, byte[] inData) throws TAException {
		int encMode = 0;

		SymmKeyAttribute attrib = this.getKeyInfo(keyIndex);
		String[] algs = transformation.toUpperCase().split("/");
		if (algs.length < 3) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Not enough Algument in provider<>", transformation);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Not enough Algument in provider<>", transformation);
		}
		if ((algs[0].endsWith("AES") && attrib.keyAlg != 'N'
				&& attrib.keyAlg != 'M' && attrib.keyAlg != 'L')
				|| (algs[0].endsWith("SM4") && attrib.keyAlg != 'R')
				|| (algs[0].endsWith("SM1") && attrib.keyAlg != 'P')
				|| (algs[0].endsWith("SM7") && attrib.keyAlg != 'Q')
				|| (algs[0].endsWith("DES") && attrib.keyAlg != 'Z'
						&& attrib.keyAlg != 'X' && attrib.keyAlg != 'Y')) {
			Logger.appendError("Algument<%s> not match to key<%d>", algs[0],
					keyIndex);
			throw new TAException("Algument<%s> not match to key<%d>", algs[0],
					keyIndex);
		}

		if (algs[1].equals("ECB")) {
			encMode = 0;
		} else if (algs[1].equals("CBC")) {
			encMode = 1;
		} else if (algs[1].equals("CFB")) {
			encMode = 2;
		} else if (algs[1].equals("OFB")) {
			encMode = 3;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID,
					"Encrypt Mode <%s> Invalid.", algs[1]);
			throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID,
					"Encrypt Mode <%s> Invalid.", algs[1]);
		}

		PaddingMode padMode = PaddingMode.getObject(algs[2]);
		if (padMode == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Padding Mode <%s> Invalid.", algs[2]);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Padding Mode <%s> Invalid.", algs[2]);
		}

		if (inData == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Invalid null parameter for inData.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Invalid null parameter for inData.");
		}
		byte[] inBlock = null;
		byte[] outBlock = null;
		int offset = 0;

		if (maxBlockSize < inData.length)
			inBlock = new byte[maxBlockSize];
		else
			inBlock = new byte[inData.length];
		System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
		byte[] outData = new byte[inData.length + initVector.length + 16];
		while (inData.length - offset > maxBlockSize) {
			outBlock = hardLib.S3_symmEncryptData(encMode, attrib.keyType,
					keyIndex, null, 0, null, PaddingMode.NONE.getValue(),
					Forms.byteToHexString(initVector), inBlock);

			switch (encMode) {
			case 1:
			case 2: // CBC,CFB 下一加密块使用上一块输出结果的最后一个分组作为初始向量
				System.arraycopy(outBlock, outBlock.length - initVector.length,
						initVector, 0, initVector.length);
				break;
			case 3:
				// OFB，取本块最后一个分组
				int o = inBlock.length - initVector.length;
				for (int i = 0; i < initVector.length; i++) {
					// iv = outBlock ^ inBlock
					initVector[i] = (byte) ((inBlock[o + i] ^ outBlock[o + i]) & 0xFF);
				}
				break;
			default:
				break;
			}
			
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;
			if(maxBlockSize > inData.length - offset){
				inBlock = new byte[inData.length - offset];
			}
			System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
			
		}
		// CFB/OFB 且不填充时，最后一块以 PKCS_5 加密后截取到输入数据长度
		int paddingMode = PaddingMode.getObject(algs[2]).getValue(); // 最后一块填充模式
		if((encMode == 3 || encMode == 2) && paddingMode == PaddingMode.NONE.getValue()){
			outBlock = hardLib.S3_symmEncryptData(encMode, attrib.keyType,
					keyIndex, null, 0, null, PaddingMode.PKCS_5.getValue(),
					Forms.byteToHexString(initVector), inBlock);
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;
			byte[] ret = new byte[inData.length];
			System.arraycopy(outData, 0, ret, 0, ret.length);
			return ret;
		}else{
			outBlock = hardLib.S3_symmEncryptData(encMode, attrib.keyType,
						keyIndex, null, 0, null, paddingMode,
						Forms.byteToHexString(initVector), inBlock);
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length); 
			offset += outBlock.length;
			byte[] ret = new byte[offset];
			System.arraycopy(outData, 0, ret, 0, offset);
			return ret;
		}
	}

	/**
	 * 与 {@link #bufferEncrypt(int, String, byte[], byte[])} 相同，但使用全零初始向量，
	 * 长度按密钥算法取 8 或 16 字节。
	 */
	@Deprecated
	public byte[] bufferEncrypt(int keyIndex, String transformation,
			byte[] inData) throws TAException {
		SymmKeyAttribute attrib = this.getKeyInfo(keyIndex);
		byte[] initVector = null;
		switch (attrib.keyAlg) {
		case 'X':
		case 'Y':
		case 'Z':
			initVector = new byte[8];
			break;
		default:
			initVector = new byte[16];
			break;
		}
		return bufferEncrypt(keyIndex, transformation, 
				initVector, inData);
	}





    /**
     * <font size="4"><b>英文描述 : <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述 : 缓冲区数据密钥解密，可分块处理；
     *
     * @param keyIndex
     *            PIK 秘钥索引 值
     * @param transformation
     *            密钥算法，加密模式，填充模式
     * @param initVector
     *            初始向量
     * @param inData
     *            密文
     * @return
     * @throws TAException
     */
    @Deprecated
    public byte[] bufferDecrypt(int keyIndex, String transformation, byte[] initVector, byte[] inData)
            throws TAException {

        int encMode = 0;
        SymmKeyAttribute attrib = getKeyInfo(keyIndex);
        String[] algs = transformation.toUpperCase().split("/");

        if (algs.length < 3) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Not enough Algument in provider<>", transformation);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Not enough Algument in provider<>",
                    transformation);
        }

        if ((algs[0].endsWith("AES") && (attrib.keyAlg != 'N' && attrib.keyAlg != 'M' && attrib.keyAlg != 'L'))
                || (algs[0].endsWith("SM4") && (attrib.keyAlg != 'R'))
                || (algs[0].endsWith("SM1") && (attrib.keyAlg != 'P'))
                || (algs[0].endsWith("SM7") && (attrib.keyAlg != 'Q'))
                || (algs[0].endsWith("DES")
                        && (attrib.keyAlg != 'Z' && attrib.keyAlg != 'X' && attrib.keyAlg != 'Y'))) {
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Algument<%s> not match to key<%d>", algs[0],
                    keyIndex);
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Algument<%s> not match to key<%d>", algs[0],
                    keyIndex);
        }

        if (algs[1].equals("ECB")) {
            encMode = 0;
        } else if (algs[1].equals("CBC")) {
            encMode = 1;
        } else if (algs[1].equals("CFB")) {
            encMode = 2;
        } else if (algs[1].equals("OFB")) {
            encMode = 3;
        } else {
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.", algs[1]);
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.", algs[1]);
        }

        Driver.PaddingMode padMode = Driver.PaddingMode.getObject(algs[2]);
        if (padMode == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Padding Mode <%s> Invalid.", algs[2]);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Padding Mode <%s> Invalid.", algs[2]);
        }

        if (inData == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.");
        }


        byte[] inBlock = null;
        byte[] outBlock = null;
        int offset = 0;
        if (maxBlockSize < inData.length) {
            inBlock = new byte[maxBlockSize];
        } else {
            inBlock = new byte[inData.length];
        }
        System.arraycopy(inData, offset, inBlock, 0, inBlock.length);

        byte[] outData = new byte[inData.length + initVector.length + 16];


        while (inData.length - offset > maxBlockSize) {
            outBlock = hardLib.S4_symmDecryptData(encMode, attrib.keyType, keyIndex, null, 0, null,
                    Driver.PaddingMode.NONE.getValue(), Forms.byteToHexString(initVector), inBlock);
            switch (encMode) {
                case 1:
                    // CBC
                    System.arraycopy(inBlock, inBlock.length - initVector.length, initVector, 0, initVector.length);
                    break;
                case 2:
                    // CFB
                    System.arraycopy(inBlock, inBlock.length - initVector.length, initVector, 0, initVector.length);
                    break;
                case 3:
                    // OFB
                    int o = inBlock.length - initVector.length;
                    for (int i = 0; i < initVector.length; i++) {
                        initVector[i] = (byte) ((inBlock[o + i] ^ outBlock[o + i]) & 0xff);
                    }
                    break;
                default:
                    break;
            }


            System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
            offset += outBlock.length;

            if (maxBlockSize > inData.length - offset) {
                inBlock = new byte[inData.length - offset];
            }
            System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
        } // while

        if ((encMode == 3) || (encMode == 2)) {
            if (padMode.getValue() == Driver.PaddingMode.NONE.getValue()) {
                // CFB 或 OFB 无填充时，最后一块补齐到分组长度后解密，只保留原长度的结果
                byte[] tmpBlock = new byte[(inBlock.length + initVector.length - 1) / initVector.length
                        * initVector.length];
                System.arraycopy(inBlock, 0, tmpBlock, 0, inBlock.length);
                outBlock = hardLib.S4_symmDecryptData(encMode, attrib.keyType, keyIndex, null, 0, null,
                        padMode.getValue(), Forms.byteToHexString(initVector), tmpBlock);

                if (outBlock != null) {
                    System.arraycopy(outBlock, 0, outData, offset, inBlock.length);
                    offset += inBlock.length;
                }

                byte[] ret = new byte[offset];
                System.arraycopy(outData, 0, ret, 0, offset);
                return ret;
            }
        }


        outBlock = hardLib.S4_symmDecryptData(encMode, attrib.keyType, keyIndex, null, 0, null, padMode.getValue(),
                Forms.byteToHexString(initVector), inBlock);
        if (outBlock != null) {
            System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
            offset += outBlock.length;
        }

        byte[] ret = new byte[offset];
        System.arraycopy(outData, 0, ret, 0, offset);
        return ret;
    }

    /**
     * <font size="4"><b>英文描述 : <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述 : 缓冲区数据密钥解密，可分块处理；
     *
     * @param keyIndex
     *            PIK 秘钥索引 值
     * @param transformation
     *            密钥算法，加密模式，填充模式
     * @param inData
     *            密文
     * @return
     * @throws TAException
     */
    @Deprecated
    public byte[] bufferDecrypt(int keyIndex, String transformation, byte[] inData)
            throws TAException {
        SymmKeyAttribute attrib = getKeyInfo(keyIndex);

        byte[] initVector = null;
        switch (attrib.keyAlg) {
            case 'X':
            case 'Y':
            case 'Z':
                initVector = new byte[8];
                break;
            default:
                initVector = new byte[16];
                break;
        }

        return bufferDecrypt(keyIndex, transformation, initVector, inData);
    }

    /**
     * <br>
     * <font size="4"><b>英文描述: <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述: 以分组循环方式做数据对称加解密
     *
     * @param algType
     *            加密模式，0: ECB; 1: CBC; 2: CFB; 3: OFB
     * @param Key
     *            密钥；热密钥或秘钥。
     * @param PadFlag
     *            指定填充类型,
     *            NONE (0x00) : 不填充；NULL (0x01) : 填充 0x00; PKCS5 (0x02) : PKCS#7；EVEN (0x03) :
     *            填充偶数字节；EVEN_N (0x04) : 填充 0x00 到偶数字节。
     * @return 对称加密后的数据
     * @throws TAException
     */
    @Deprecated
    public byte[] bigDatageneralEnc(int algType, Object Key, int PadFlag, String IV, byte[] data) throws TAException {
        Bytes inBuff = new Bytes(data);
        Bytes retBuff = new Bytes();

        byte[] bIv = new byte[0];
        if (IV != null) {
            bIv = new byte[IV.length() / 2];
        }
        while (inBuff.remainLength() > maxBlockSize) {
            byte[] snd = inBuff.ReadByteArray(maxBlockSize);

            // 循环传递需要加密的数据；
            byte[] rcv = hardLib.S3_symmEncryptData(algType, 10, Key, "", 0, "", 5, IV, snd);
            switch (algType) {
                case 0: {// ECB
                    break;
                }
                case 1: {// CBC
                    System.arraycopy(rcv, rcv.length - bIv.length, bIv, 0, bIv.length);
                    break;
                }
                case 2: {// CFB
                    System.arraycopy(rcv, rcv.length - bIv.length, bIv, 0, bIv.length);
                    break;
                }
                case 3: {// OFB
                    for (int i = 0; i < bIv.length; i++) {
                        bIv[i] = (byte) (snd[maxBlockSize - bIv.length + i] ^ rcv[maxBlockSize - bIv.length + i]);
                    }
                    break;
                }
                default:
                    break;
            }

            IV = Forms.byteToHexString(bIv);

            retBuff.appendBuffer(rcv);
        }

        //对剩下的几个字节，加密时，才加填充位
        if(inBuff.remainLength()>0)
        {
            byte[] tmp = inBuff.ReadByteArray(maxBlockSize);
            tmp = hardLib.S3_symmEncryptData(algType, 10, Key, "", 0, "", PadFlag, IV, tmp);
            retBuff.appendBuffer(tmp);
        }

        return retBuff.getBytes();
    }

    /**
     * <br>
     * <font size="4"><b>英文描述: <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述: 以分组循环方式做数据对称加解密
     *
     * @param algType
     *            加密模式，0: ECB; 1: CBC; 2: CFB; 3: OFB
     * @param Key
     *            密钥；热密钥或秘钥。
     * @param PadFlag
     *            指定填充类型,
     *            NONE (0x00) : 不填充；NULL (0x01) : 填充 0x00; PKCS5 (0x02) : PKCS#7；EVEN (0x03) :
     *            填充偶数字节；EVEN_N (0x04) : 填充 0x00 到偶数字节。
     * @return 对称解密后的数据
     * @throws TAException
     */
    @Deprecated
    public byte[] bigDatageneralDnc(int algType, Object Key, int PadFlag, String IV, byte[] data) throws TAException {

        Bytes inBuff = new Bytes(data);

        Bytes retBuff = new Bytes();

        byte[] bIv = new byte[0];
        if (IV != null) {
            bIv = new byte[IV.length() / 2];
        }

        while (inBuff.remainLength() > maxBlockSize) {
            byte[] snd = inBuff.ReadByteArray(maxBlockSize);

            byte[] rcv = hardLib.S4_symmDecryptData(algType, 10, Key, "", 0, "", 5, IV, snd);
            switch (algType) {
                case 0: {// ECB
                    break;
                }
                case 1: {// CBC
                    System.arraycopy(snd, snd.length - bIv.length, bIv, 0, bIv.length);
                    break;
                }
                case 2: {// CFB
                    System.arraycopy(snd, snd.length - bIv.length, bIv, 0, bIv.length);
                    break;
                }
                case 3: {// OFB
                    for (int i = 0; i < bIv.length; i++) {
                        bIv[i] = (byte) (snd[maxBlockSize - bIv.length + i] ^ rcv[maxBlockSize - bIv.length + i]);
                    }
                    break;
                }
                default:
                    break;
            }

            IV = Forms.byteToHexString(bIv);

            retBuff.appendBuffer(rcv);
        }

        // 对剩下的几个字节，解密时，才减填充位
        if (inBuff.remainLength() > 0) {
            byte[] tmp = inBuff.ReadByteArray(maxBlockSize);
            tmp = hardLib.S4_symmDecryptData(algType, 10, Key, "", 0, "", PadFlag, IV, tmp);
            retBuff.appendBuffer(tmp);
        }

        return retBuff.getBytes();
    }

    /**
     * <br>
     * <font size="4"><b>英文描述 : <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述 : (SM2私钥加密) 根据公钥加密导出密钥；
     *
     * @param sm2PublicKey
     *            公钥
     * @param keyType
     *            密钥类型
     * @param keyFlag
     *            密钥算法标识
     * @param symmKey
     *            对称密钥索引或热密钥（视 keyType 而定）
     * @param deriveFactor
     *            衍生因子
     * @throws NumberFormatException
     * @throws TAException
     */
    public String[] sm2ExportSymmkey(byte[] sm2PublicKey, String keyType, char keyFlag, Object symmKey,
            String deriveFactor) throws NumberFormatException, TAException {
        byte[] mac = hardLib.TQ_produceSM2MAC(7,  sm2PublicKey,
                null);
        keyType = KeyUtil.getKeyType(keyType);
        String[] result = hardLib.TX_sm2ExportSymmKey(7, Integer.parseInt(keyType, 16),
                symmKey, deriveFactor, sm2PublicKey, null, mac);
        return result;
    }

    /**
     * <br>
     * <font size="4"><b>英文描述 : <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述 : (SM2私钥解密)根据私钥加密导入对称密钥（包括SM1\SM4\SM7密钥）；
     *
     * @param keyType
     *            密钥类型
     * @param keyFlag
     *            密钥算法标识
     * @param storeKeyIndex
     *            密钥存储索引
     * @param storeKeyLabel
     *            密钥存储属性结构
     * @param check
     *            校验值方式
     * @param data
     *            密文数据
     * @param PrivateKey
     *            SM2私钥
     * @throws TAException
     */
    public  String[] sm2ImportSymmkey(String keyType, char keyFlag,
                                                          int storeKeyIndex, String storeKeyLabel, String check, byte[] data, Object PrivateKey)
            throws TAException {
        keyType = KeyUtil.getKeyType(keyType);
        if (storeKeyLabel.length() > 16) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of storeKeyLabel Invalid.",
                    storeKeyLabel.length());
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of storeKeyLabel Invalid.",
                    storeKeyLabel.length());
        }

        String[] result =  hardLib.TY_sm2ImportSymmKey(7, Integer.parseInt(keyType, 16), keyFlag, storeKeyIndex,
                storeKeyLabel, check, data, PrivateKey);

        return result;
    }

    /**
     * SM2签名函数；
     *
     * @param data
     *            输入的 Hash 值
     * @param codeFormat
     *            输出的签名encod格式
     * @param eccPrivateKey
     *            输入的usange签名的SM2密钥索引；
     * @return 返回Signature的值(R和S值)。
     * @throws TAException
     */

    public byte[] generateSignature(byte[] data, Object eccPrivateKey, int codeFormat) throws TAException {
        if (data.length != 32) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of data.length Faild.",
                    data.length);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of data.length Faild.",
                    data.length);
        }
        if (codeFormat != 0 && codeFormat != 1) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter codeFormat <%d> Invalid.",
                    codeFormat);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter codeFormat <%d> Invalid.",
                    codeFormat);
        }
        return hardLib.ED_genEccSignature(7, data, eccPrivateKey, codeFormat);
    }

    /**
     * <br>
     * <font size="4"><b>英文描述 : <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述 : SM2验签函数；
     *
     * @param signCodeFormat
     *            输入的签名数据的encod格式
     * @param signature
     *            输入签名数据（视signCodeFormat而定）
     * @param srcData
     *            输入的 Hash 值
     * @param eccPublicKey
     *            输入的验签的SM2密钥索引；
     * @return true/false：验证成功/失败
     * @throws TAException
     */
    public boolean verifySignature(int signCodeFormat, byte[] signature, byte[] srcData, Object eccPublicKey)
            throws TAException {
        if (srcData.length != 32) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcData.length <%d> Invalid.",
                    srcData.length);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                    "Length of parameter srcData.length <%d> Invalid.", srcData.length);
        }
        if (signature.length < 64 || signature.length > 80) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                    "Length of parameter signature.length <%d> Invalid.", signature.length);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                    "Length of parameter signature.length <%d> Invalid.", signature.length);
        }
        return hardLib.EF_verifyEccSignature(7, signCodeFormat, signature, srcData, eccPublicKey);
    }

    /**
     * <br>
     * <font size="4"><b>英文描述 : <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述 : (RSA私钥解密) 根据私钥加密导入对称密钥；
     *
     * @param keyType
     *            密钥类型
     * @param keyFlag
     *            密钥算法标识
     * @param storeKeyIndex
     *            密钥存储索引
     * @param storeKeyLabel
     *            密钥存储属性/标签
     * @param check
     *            校验值，如果不验证为null
     * @param data
     *            待解密数据
     * @param PrivateKey
     *            RSA 私钥
     * @throws TAException
     */
    public String[] rsaImportSymmkey(String keyType, char keyFlag,
                                                         int storeKeyIndex, String storeKeyLabel, String check, byte[] data, Object PrivateKey)
            throws TAException {
        keyType = KeyUtil.getKeyType(keyType);
        if (storeKeyLabel.length() > 16) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of storeKeyLabel Invalid.",
                    storeKeyLabel.length());
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of storeKeyLabel Invalid.",
                    storeKeyLabel.length());
        }
        String[] result = hardLib.rsaImportSymmKey( PrivateKey, 1,
                Integer.parseInt(keyType, 16), keyFlag, storeKeyIndex, storeKeyLabel, check, data);
        return result;
    }

    /**
     * <br>
     * <font size="4"><b>英文描述 : <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述 : (RSA公钥加密）根据公钥加密导出密钥；
     *
     * @param RsaPublicKey
     *            公钥索引或公钥数据
     * @param keyType
     *            密钥类型
     * @param symmKey
     *            对称密钥索引或热密钥数据（视keyType调整）
     * @param deriveFactor
     *            衍生因子
     * @param publickeyAuthData
     *            公钥认证数据
     * @throws TAException
     */
    public Object[] rsaExportSymmkey(Object RsaPublicKey, String keyType,
                                        Object symmKey, String deriveFactor, byte[] publickeyAuthData)
            throws NumberFormatException, TAException {

        byte[] rsaPublicKey = null;
        if (RsaPublicKey instanceof Integer) {
            rsaPublicKey = hardLib.ER_getRsaPublicKey((Integer) RsaPublicKey);
        } else if (RsaPublicKey instanceof byte[]) {
            rsaPublicKey = (byte[]) RsaPublicKey;
        } else {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                    "Type of parameter RsaPublicKey Invalid, 'int' or 'byte[]'.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                    "Type of parameter RsaPublicKey Invalid, 'int' or 'byte[]'.");
        }

        byte[] mac = hardLib.EO_produceRSAMAC(1, rsaPublicKey,
                publickeyAuthData);
        keyType = KeyUtil.getKeyType(keyType);
        Object[] result = hardLib.rsaExportSymmKey(RsaPublicKey,
                publickeyAuthData, mac, 1,
                Integer.parseInt(keyType, 16), symmKey, deriveFactor);
        return result;
    }

    /**
     * <br>
     * <font size="4"><b>英文描述 : <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述 : (SM2公钥加密) 根据公钥加密导出密钥；
     *
     * @param sm2PublicKey
     *            公钥sm2
     * @param keyType
     *            密钥类型
     * @param symmKey
     *            对称密钥索引或热密钥（视 keyType 而定）
     * @param deriveFactor
     *            衍生因子
     * @throws NumberFormatException
     * @throws TAException
     */
    public String[] sm2ExportSymmkey(Object sm2PublicKey, String keyType,
                                            Object symmKey, String deriveFactor) throws NumberFormatException, TAException {
        byte[] sm2publicKey = null;
        if (sm2PublicKey instanceof Integer) {
            sm2publicKey = hardLib.E2_getSM2PublicKey((Integer) sm2PublicKey);
        } else if (sm2PublicKey instanceof byte[]) {
            sm2publicKey = (byte[]) sm2PublicKey;
        } else {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                    "Type of parameter sm2PublicKey Invalid, 'int' or 'byte[]'.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                    "Type of parameter sm2PublicKey Invalid, 'int' or 'byte[]'.");
        }
        byte[] mac = hardLib.TQ_produceSM2MAC(7, sm2publicKey,
                null);
        keyType = KeyUtil.getKeyType(keyType);
        String[] result = hardLib.TX_sm2ExportSymmKey(7, Integer.parseInt(keyType, 16),
                symmKey, deriveFactor, sm2PublicKey, null, mac);
        return result;

    }

    /**
     * <br>
     * <font size="4"><b>英文描述 : <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述 : 输出RSA公钥；
     *
     * @param keyIndex
     * @throws TAException
     */
    public byte[] getRSAPublicKey(int keyIndex) throws TAException {
        byte[] RSAPublicKey = hardLib.ER_getRsaPublicKey(keyIndex);
        return RSAPublicKey;
    }

    /**
     * <br>
     * <font size="4"><b>英文描述 : <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述 : 产生指定长度的RSA密钥对；
     *
     * @param keyLen
     *            长度
     * @param exponent
     *            整数，E值可以为3 or 65537(0x10001)
     * @throws TAException
     */
    public ArrayList<byte[]> genOutRsaKeyPair(int keyLen, int exponent) throws TAException {
        if (keyLen % 8 != 0) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter keyLen<%d> Faild.", keyLen);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter keyLen<%d> Faild.", keyLen);
        }
        if (exponent != 3 && exponent != 65537) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter exponent<%d> Faild.", exponent);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter exponent<%d> Faild.",
                    exponent);
        }
        return hardLib.EH_genRSAKeyPair(keyLen, exponent);
    }

    /**
     * <br>
     * <font size="4"><b>英文描述 : <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述 : 产生SM2密钥对；
     *
     * @throws TAException
     *
     */
    public ArrayList<byte[]> genOutSm2KeyPair() throws TAException {
        return hardLib.E8_genSM2KeyPair();
    }

    /**
     * <br>
     * <font size="4"><b>英文描述: <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述: 以分组循环方式计算mac
     *
     * @throws TAException
     */
    public String generalCalMAC(Object key, String inData) throws TAException {

        if (Validator.isNullOrEmpty(inData)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'inData'");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'inData'");
        }

        while (inData.length() % 16 != 0) {
            inData = inData + "0";
        }

        byte[] data;
        data = Forms.hexStringToByte(inData);

        if (data.length > 4096) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter data.length <%d> Faild.",
                    data.length);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter data.length <%d> Faild.",
                    data.length);
        }

        byte[] IV = Forms.hexStringToByte("0000000000000000");

        byte[] result = new byte[8];
        int times = 0;

        while (data.length - times > 0) {
            byte[] temp = new byte[8];
            System.arraycopy(data, times, temp, 0, 8);
            for (int i = 0; i < temp.length; i++) {
                result[i] = (byte) (IV[i] ^ temp[i]);
            }
            times += 8;
            IV = result;
        }

        String ret = null;
        if (key instanceof Integer) {
            ArrayList<String> KG = hardLib.KG_readKeyInfo((Integer) key);
            if (KG.get(1).endsWith("Z")) {
                ret = hardLib.calculateMAC_MU(0, 1, 0, 0,
                        key, "", result);
            } else {
                ret = hardLib.calculateMAC_MU(0, 1, 1, 0,
                        key, "", result);
            }
        }
        if ((key instanceof String)) {
            if (((String) key).startsWith("Z")) {
                ret = hardLib.calculateMAC_MU(0, 1, 0, 0,
                        key, "", result);
            } else {
                ret = hardLib.calculateMAC_MU(0, 1, 1, 0,
                        key, "", result);
            }
        }

        return ret;

    }

    /**
     * <br>
     * <font size="4"><b>英文描述: <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述: 以分组循环方式计算mac
     *
     * @throws TAException
     */
    public String generalCalMAC(Object key, byte[] inData) throws TAException {
        if (inData == null) {
            Logger.appendError(ErrorCodes.FRMERR_MEM_NULL, "Value of Parameter must not null");
            throw new TAException(ErrorCodes.FRMERR_MEM_NULL, "Value of Parameter must not null");
        }
        if (inData.length > 4096) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter inData.length <%d> Faild.",
                    inData.length);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter inData.length <%d> Faild.",
                    inData.length);
        }
        while (inData.length % 8 != 0) {
            String add = Forms.byteToHexString(inData);
            add += "00";
            inData = Forms.hexStringToByte(add);
        }
        byte[] IV = Forms.hexStringToByte("0000000000000000");

        byte[] result = new byte[8];
        int times = 0;

        while (inData.length - times > 0) {
            byte[] temp = new byte[8];
            System.arraycopy(inData, times, temp, 0, 8);
            for (int i = 0; i < temp.length; i++) {
                result[i] = (byte) (IV[i] ^ temp[i]);
            }
            times += 8;
            IV = result;
        }

        result = Forms.byteToHexString(result).getBytes();
        String ret = null;
        if (key instanceof Integer) {
            ArrayList<String> KG = hardLib.KG_readKeyInfo((Integer) key);
            if (KG.get(1).equals("Z")) {
                ret = hardLib.calculateMAC_MU(0, 1, 0, 0,
                        key, "", result);
            } else {
                ret = hardLib.calculateMAC_MU(0, 1, 1, 0,
                        key, "", result);
            }
        }

        if (key instanceof String) {
            if (((String)key).length() <= 17){
                ret = hardLib.calculateMAC_MU(0, 1, 0, 0,
                        key, "", result);
            } else {
                ret = hardLib.calculateMAC_MU(0, 1, 1, 0,
                        key, "", result);
            }
        }
        return ret;

    }




	/**
	 * 生成RSA公钥MAC.
	 * 
	 * @param rsaPublicKey
	 *            RSA公钥
	 * @param AuthenticationData
	 *            输入的附加数据，最大长度为128字节，如果不输入附加数据，则认为是附加数据为空串AuthenticationData ==
	 *            null 或者AuthenticationData = new byte[0]
	 * @return MAC数据
	 * @throws TAException
	 */
	public byte[] generalRSApublicKeyMAC(byte[] rsaPublicKey, byte[] AuthenticationData) throws TAException {
		// A null AuthenticationData is treated as empty. The 128-byte limit is checked on the raw
		// array.
		if (AuthenticationData == null) AuthenticationData = new byte[0];
		if (AuthenticationData.length > 128) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
		}
		// Always uses mode 1 for the RSA MAC.
		return hardLib.EO_produceRSAMAC(1, rsaPublicKey, AuthenticationData);
	}

	public byte[] generalSM2publicKeyMAC(byte[] sm2PublicKey, String AuthenticationData) throws TAException {
		if (AuthenticationData == null) AuthenticationData = new String();
		// The limit is measured on bytes from the platform default charset, so 128 characters of
		// non-ASCII text can exceed it.
		if (AuthenticationData.getBytes().length > 128) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.getBytes().length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.getBytes().length);
		}
		// The SM2 variant is generalEccPublicKeyMAC with curveFlag fixed to 7.
		return hardLib.TQ_produceSM2MAC(7, sm2PublicKey, AuthenticationData);
	}

	public byte[] generalEccPublicKeyMAC(int curveFlag, byte[] publicKey, String AuthenticationData) throws TAException {
		if (AuthenticationData == null) AuthenticationData = new String();
		if (AuthenticationData.getBytes().length > 128) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.getBytes().length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.getBytes().length);
		}
		return hardLib.TQ_produceSM2MAC(curveFlag, publicKey, AuthenticationData);
	}

	/**
	 * 用TPK加密的PIN BLOCK转换成公钥Ex加密的PIN BLOCK,公钥可以没有MAC.
	 * 
	 * @param tpkKey
	 *            tpk 可以使用hex 或者keyIndex ,keyType 为keyCipher
	 * @param tpkPIN
	 *            要转换的PIN BLOCK
	 * @param PINBLOCK
	 *            tpk 的 pinBlockFormat
	 * @param pan
	 *            主账号，PINBLOCK == 4 时，长度不足18位时采用F填充至18位
	 * @param publicKeyFlag
	 *            公钥模式 ：0-RSA 1-ECC
	 * @param publicKey
	 *            传入的是公钥数据时有效。
	 * @param keyCheck
	 *            传入的是公钥数据时有效。当输入的公钥没有Mac时，KeyCheck=null,否则KeyCheck=new byte[32].
	 * @param publicKeyMAC
	 *            传入的是公钥数据时有效。
	 * @param publicKeyPINBLOCK
	 *            公钥加密的PIN BLOCK格式
	 * @param publicKeyPadding
	 *            传入的是公钥数据时 RSA算法时有效。
	 * @return 返回的是用公钥Ex加密PIN的密文
	 * @throws TAException
	 */
	public byte[] transferPintpk2PublicKey(
			Object tpkKey, String tpkPIN, int PINBLOCK, String pan,
			int publicKeyFlag, byte[] publicKey, byte[] keyCheck, byte[] publicKeyMAC, int publicKeyPINBLOCK, int publicKeyPadding
			) throws TAException {
		byte[] reault = null;
		// For PIN block format 4 a short PAN is padded with F up to 18 characters. A 12-digit PAN
		// gains 6 Fs. Since only eight Fs are appended, a PAN shorter than 10 characters stays
		// short of 18. A null pan throws NullPointerException here only when PINBLOCK is 4.
		if (PINBLOCK == 4 && pan.length() < 18) {
			pan = (pan + "FFFFFFFF").substring(0, 18);
		}
		// The fixed arguments 1 and "" are passed unchanged on every call.
		reault = hardLib.N7_TransferPinCipherTpk2PublicKey(
				tpkKey, tpkPIN, PINBLOCK, pan,
				publicKeyFlag, publicKey, keyCheck, publicKeyMAC, 1, "", publicKeyPINBLOCK, publicKeyPadding
				);
		return reault;
	}

	/**
	 * 用密钥保护密钥加密导出密钥
	 * 
	 * @param encAlgModel
	 *            加密模式
	 * @param proKeyType
	 *            传入加密密钥的类型
	 * @param proKey
	 *            加密的密钥 proKeyType = 0x000 or proKeyType = 0x001 ==>
	 *            proKey=new Integer(keyIndex) proKeyType = 其他 ==>
	 *            proKey=new String(key)
	 * @param proKeyDisperFactor
	 *            密钥加密密钥分散因子
	 * @param sessionKeyType
	 *            传入离散密钥的类型
	 * @param sessionKeyFactor
	 *            离散因子的值
	 * @param exportKeyType
	 *            传入要导出密钥的类型
	 * @param exportKey
	 *            传入要导出密钥
	 * @param exporKeyDisperFactor
	 *            导出密钥分散因子
	 * @param keyHead
	 *            传入要导出密钥的密钥头
	 * @param extendFlag
	 *            扩展标记：<br>
	 *            'P':表示导出的密钥有生成Padding<br>
	 *            其他值按无扩展处理
	 * @param PADFlag
	 *            填充标识
	 * @param IV
	 *            ExtendFlag == P 模式为CBC 时，IV值必须设置
	 * @return
	 * @throws TAException
	 */
	public String[] encExportKeyByProKey(
			int encAlgModel, String proKeyType, Object proKey,
			String proKeyDisperFactor,
			int sessionKeyType, String sessionKeyFactor,
			String exportKeyType, Object exportKey, String exporKeyDisperFactor,
			String keyHead, char extendFlag, int PADFlag,
			String IV
			) throws TAException {
		String[] result = null;
		// The normalised key types are parsed as hex below, so getKeyType must return a hex string
		// or parseInt throws NumberFormatException.
		proKeyType = KeyUtil.getKeyType(proKeyType);
		exportKeyType = KeyUtil.getKeyType(exportKeyType);
		// An IV is required only for the 'P' extension in mode 1. Any other combination clears
		// extendFlag to a space and the IV to empty, so a caller's IV is dropped outside that
		// case.
		if (extendFlag == 'P' && encAlgModel == 1) {
			if (IV == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter IV must be not null When extendFlag ==\'P\' && encAlgModel == 1 <%d>");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter IV must be not null When extendFlag ==\'P\' && encAlgModel == 1 <%d>");
			}
		} else {
			extendFlag = ' ';
			IV = new String();
		}
		result = hardLib.SH_protectExportKeyByProKey(
				encAlgModel, Integer.parseInt(proKeyType, 16), proKey,
				proKeyDisperFactor,
				sessionKeyType, sessionKeyFactor,
				Integer.parseInt(exportKeyType, 16), exportKey, exporKeyDisperFactor,
				keyHead, extendFlag, PADFlag, IV
				);
		return result;
	}

	/**
	 * 用指定的密钥对RSA公私钥进行保护<br>
	 * 
	 * @param encAlgModel
	 *            加密模式,0-电子密码本模式（ECB），1-密码块链模式（CBC）
	 * @param proKeyType
	 *            密钥类型
	 * @param proKey
	 *            传入加密密钥的密文
	 * @param proKeyDisperFactor
	 *            密钥分散因子 Hex String，长度须为32的倍数
	 * @param keyIndex
	 *            传入需要加密密钥的索引值
	 * @param priKeyData
	 *            私钥数据
	 * @param extendFlag
	 *            扩展标记：<br>
	 *            'P':表示导出的密钥有生成Padding <br>
	 * @param padFlag
	 *            填充标识
	 * @param outputFormat
	 *            输出的格式，extendFlag == 'P' 时不大于2
	 * @param IV
	 *            ExtendFlag == P 模式为CBC 时，IV长度须为16的倍数
	 * @return
	 * @throws TAException
	 */
	public ArrayList<byte[]> symmEncExportRSAkey(int encAlgModel, String proKeyType,
			Object proKey, String proKeyDisperFactor,
			Object keyIndex, byte[] priKeyData, char extendFlag, int padFlag,
			int outputFormat, String IV) throws TAException {
		proKeyType = KeyUtil.getKeyType(proKeyType);
		// The outputFormat and IV checks apply only with extendFlag 'P'. In CBC mode (1) the IV
		// must be a multiple of 16 characters, so an empty IV passes. A null IV throws
		// NullPointerException here.
		if (extendFlag == 'P') {
			if (outputFormat > 2) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter outputFormat<%d> Invalid.", outputFormat);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter outputFormat<%d> Invalid.", outputFormat);
			}
			if (encAlgModel == 1) {
				if ((IV.length() % 16) != 0) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter IV<%d> Invalid.", IV.length());
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter IV<%d> Invalid.", IV.length());
				}
			}
		}
		// The dispersion factor must be a multiple of 32 characters, with 0 allowed. A null value
		// throws NullPointerException rather than TAException.
		if ((proKeyDisperFactor.length() % 32) != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
		}
		// priKeyData is not forwarded; an empty array is sent in its place, so both overloads send
		// the same request.
		ArrayList<byte[]> result = hardLib.TR_encExportRSAKey(encAlgModel, Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor, ' ', keyIndex, new byte[] {}, extendFlag, padFlag, outputFormat, IV);
		return result;
	}

	/**
	 * 用指定的密钥对RSA公私钥进行保护<br>
	 * 
	 * @param encAlgModel
	 *            加密模式,0-电子密码本模式（ECB），1-密码块链模式（CBC）
	 * @param proKeyType
	 *            密钥类型
	 * @param proKey
	 *            传入加密密钥的密文
	 * @param proKeyDisperFactor
	 *            密钥分散因子 Hex String，长度须为32的倍数
	 * @param key
	 *            密钥索引 或 密钥
	 * @param extendFlag
	 *            扩展标记：<br>
	 *            'P':表示导出的密钥有生成Padding <br>
	 * @param padFlag
	 *            填充标识
	 * @param outputFormat
	 *            输出的格式，extendFlag == 'P' 时不大于2
	 * @param IV
	 *            ExtendFlag == P 模式为CBC 时，IV长度须为16的倍数
	 * @return
	 * @throws TAException
	 */
	public ArrayList<byte[]> symmEncExportRSAkey(int encAlgModel, String proKeyType,
			Object proKey, String proKeyDisperFactor,
			Object key, char extendFlag, int padFlag, int outputFormat,
			String IV) throws TAException {

		proKeyType = KeyUtil.getKeyType(proKeyType);
		if (extendFlag == 'P') {
			if (outputFormat > 2) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter outputFormat<%d> Invalid.", outputFormat);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter outputFormat<%d> Invalid.", outputFormat);
			}
			if (encAlgModel == 1) {
				if ((IV.length() % 16) != 0) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter IV<%d> Invalid.", IV.length());
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter IV<%d> Invalid.", IV.length());
				}
			}
		}
		if ((proKeyDisperFactor.length() % 32) != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
		}
		ArrayList<byte[]> result = hardLib.TR_encExportRSAKey(
				encAlgModel, Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor,
				' ', key, new byte[] {}, extendFlag, padFlag, outputFormat, IV
				);

		return result;
	}

	/**
	 * 接收对称加密的RSA密钥
	 * 
	 * @param encAlgModel
	 *            加密模式,0-电子密码本模式（ECB），1-密码块链模式（CBC）
	 * @param proKeyType
	 *            密钥类型
	 * @param proKey
	 *            传入加密密钥的密文
	 * @param proKeyDisperFactor
	 *            密钥分散因子 Hex String，长度须为32的倍数
	 * @param keyIndex
	 *            索引值，为99时不使用标签
	 * @param RSAkeyLable
	 *            标签值
	 * @param pubKeyData
	 *            公钥
	 * @param d
	 *            d
	 * @param P
	 *            P
	 * @param Q
	 *            Q
	 * @param dP
	 *            dP
	 * @param dQ
	 *            dQ
	 * @param qInv
	 *            qInv
	 * @return
	 * @throws TAException
	 */
	public byte[] symmEncImportRSAkey(int encAlgModel, String proKeyType,
			Object proKey, String proKeyDisperFactor, int keyIndex,
			String RSAkeyLable, byte[] pubKeyData, byte[] d, byte[] P,
			byte[] Q, byte[] dP, byte[] dQ, byte[] qInv
			) throws TAException {
		proKeyType = KeyUtil.getKeyType(proKeyType);
		// Index 99 means no label is used, so any label the caller passed is discarded.
		if (keyIndex == 99) {
			RSAkeyLable = "";
		}
		if ((proKeyDisperFactor.length() % 32) != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
		}
		// This single-device import passes 'K' as the flag, whereas the multi-device overload
		// passes a space.
		byte[] result = hardLib.TS_encImportRSAKey(encAlgModel, Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor, 'K', keyIndex, RSAkeyLable, pubKeyData, d, P, Q, dP, dQ, qInv);
		return result;
	}

	/**
	 * 接收对称加密的RSA密钥，并同步到各台加密机<br>
	 * 
	 * @param encAlgModel
	 *            加密模式,0-电子密码本模式（ECB），1-密码块链模式（CBC）
	 * @param proKeyType
	 *            密钥类型
	 * @param proKey
	 *            传入加密密钥的密文
	 * @param proKeyDisperFactor
	 *            密钥分散因子 Hex String，长度须为32的倍数
	 * @param keyIndex
	 *            索引值，为99时不使用标签
	 * @param RSAkeyLable
	 *            标签值
	 * @param pubKeyData
	 *            公钥
	 * @param d
	 *            d
	 * @param P
	 *            P
	 * @param Q
	 *            Q
	 * @param dP
	 *            dP
	 * @param dQ
	 *            dQ
	 * @param qInv
	 *            qInv
	 * @param cover
	 *            0-不先行导入，只向缺少该密钥的加密机保存；1-先导入密钥，再向缺少该密钥的加密机保存
	 * @return 各加密机的失败信息
	 * @throws TAException
	 */
	public ArrayList<String> symmEncImportRSAkey(
			int encAlgModel, String proKeyType,
			Object proKey, String proKeyDisperFactor, int keyIndex,
			String RSAkeyLable, byte[] pubKeyData, byte[] d,
			byte[] P, byte[] Q, byte[] dP, byte[] dQ,
			byte[] qInv, int cover) throws TAException {

		// Checked before any other argument so an invalid mode never reaches the device.
		if (cover != 1 && cover != 0) {
			Logger.appendError(ErrorCodes.FRMERR_CONFIG_PARAMETER, "The cover parameter <%d> Invalid.", cover);
			throw new TAException(ErrorCodes.FRMERR_CONFIG_PARAMETER, "The cover parameter <%d> Invalid.", cover);
		}

		proKeyType = KeyUtil.getKeyType(proKeyType);
		if (keyIndex == 99) {
			RSAkeyLable = "";
		}
		if ((proKeyDisperFactor.length() % 32) != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
		}

		// With cover == 1 the key is first imported through the default path. Devices that still
		// report code 45 afterwards get a targeted save in the loop below.
		if (cover == 1) {
			hardLib.TS_encImportRSAKey(encAlgModel, Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor, ' ', keyIndex, RSAkeyLable, pubKeyData, d, P, Q, dP, dQ, qInv);
		}
		// Queries every device for the key at keyIndex. Each Ret carries the device name and its
		// raw response.
		ArrayList<Communication.Ret> rets = hardLib.TP_getPublickeyInfoBufferSwapAll(0, keyIndex);
		ArrayList<String> result = new ArrayList<>();
		int retsLength = rets.size();
		Communication.Ret ret = null;
		int rc = 0;
		for (int i = 0; i < retsLength; i++) {
			ret = rets.get(i);
			// A first return byte of 100 marks a device that could not be reached. It is reported
			// and no save is attempted there.
			if (ret.getHsmReturn()[0] == 100) {
				result.add(ret.getName() + ": Failed to get key. Socket error.");
			} else {
				rc = Driver.Commands.CommandTP.checkResponse(ret.getHsmReturn());
				// 45: the key is missing on this device, so save it there
				if (rc == 45) {
					// The name is split on a space and the first token has its first five
					// characters dropped to get the host passed to the targeted save. A name with
					// a different layout would yield a wrong host or throw.
					String[] ipAndPort = ret.getName().split(" ");
					String host = ipAndPort[0].substring(5);
					try {
						hardLib.TS_encImportRSAKey(encAlgModel, Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor, ' ', keyIndex, RSAkeyLable, pubKeyData, d, P, Q, dP, dQ, qInv, host);
					} catch (TAException e) {
						result.add(ret.getName() + ": Failed to save key. ErrorCode is: " + e.getErrorCode());
					}
				} else if (rc != 0) {
					Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
					result.add(ret.getName() + ": Failed to get key. ErrorCode is: " + rc);
				}
			}
		}
		return result;
	}

	/**
	 * 将非对称密钥加密的PIN转换为ZPK加密.
	 * 
	 * @param asymmAlg
	 *            非对称算法
	 * @param privateKey
	 *            私钥
	 * @param pinCipherType
	 *            密文类型
	 * @param padFlagAsymm
	 *            填充模式
	 * @param zpk
	 *            zpk 密钥
	 * @param pinblockType
	 *            zpk 的 pinblockType
	 * @param pan
	 *            主账号，明文
	 * @param srcPinCipher
	 *            源PIN密文
	 * @param T
	 *            扩展标识，为'T'时macType只能为1或3
	 * @param macType
	 *            T == 'T' 时有效 1：DEA 3：3DES
	 * @param macPad
	 *            PAD标识
	 * @return
	 * @throws TAException
	 */
	public String[] transferAscPinSm2ToZpk(
			int asymmAlg, Object privateKey,
			int pinCipherType, int padFlagAsymm, Object zpk, int pinblockType,
			String pan, byte[] srcPinCipher,
			char T, int macType, int macPad
			) throws TAException {
		String[] result = null;
		// With the 'T' extension only macType 1 (DEA) or 3 (3DES) is accepted. Other extension
		// values pass macType through unchecked.
		if (T == 'T') {
			if (macType == 1 || macType == 3) {
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter macType Faild.<%d> ", macType);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of macType pinblockType Faild.<%d> ", macType);
			}
		}
		result = hardLib.N6_TransferPinCipherAsymm2Zpk(
				asymmAlg, privateKey,
				pinCipherType, padFlagAsymm, zpk, pinblockType,
				pan, srcPinCipher, T, macType, macPad
				);
		return result;
	}

	/**
	 * 将非对称密钥加密的PIN转换为ZPK加密
	 * 
	 * @param asymmAlg
	 *            非对称算法
	 * @param privateKey
	 *            私钥
	 * @param padFlagAsymm
	 *            填充模式
	 * @param zpk
	 *            zpk 密钥
	 * @param pinblockType
	 *            PIN BLOCK格式代码
	 * @param pan
	 *            主账号，明文
	 * @param srcPinCipher
	 *            源PIN密文
	 * @return 结果的第一项
	 * @throws TAException
	 */
	public String transferAscPinSm2ToZpk(
			int asymmAlg, Object privateKey,
			int padFlagAsymm, Object zpk,
			int pinblockType, String pan,
			byte[] srcPinCipher
			) throws TAException {
		// pinCipherType is fixed to 1, with extension 'A', DES and data padding. Only the first
		// element of the device result is returned.
		String[] result = hardLib.N6_TransferPinCipherAsymm2Zpk(
				asymmAlg, privateKey,
				1, padFlagAsymm, zpk,
				pinblockType, pan, srcPinCipher,
				'A', 1 /* DES */, 4/* DATA PAD */
				);
		return result[0];
	}

	public String[] transferAscPinSm2ToZpk(
			int asymmAlg, Object privateKey,
			int pinCipherType, int padFlagAsymm,
			Object zpk, int pinblockType, String pan,
			byte[] srcPinCipher
			) throws TAException {
		String[] result = hardLib.N6_TransferPinCipherAsymm2Zpk(
				asymmAlg, privateKey,
				pinCipherType, padFlagAsymm, zpk,
				pinblockType, pan, srcPinCipher,
				'A', 1 /* DES */, 4/* DATA PAD */
				);
		return result;
	}

	/**
	 * 生成工作密钥
	 * 
	 * @param keyType
	 *            传入密钥的类型
	 * @param LmkKeyFlag
	 *            LMK密钥标识
	 * @param ZMKKey
	 *            密钥加密密钥
	 * @param ZMKKeyFlag
	 *            密钥加密密钥标识
	 * @param storeKeyIndex
	 *            存储到的key索引，0或负数表示不存储
	 * @param storeKeyLabel
	 *            label of key
	 * @return
	 * @throws TAException
	 */
	public ArrayList<String> genWorkKeyEncEx(
			String keyType, char LmkKeyFlag,
			Object ZMKKey, char ZMKKeyFlag,
			int storeKeyIndex, String storeKeyLabel
			) throws TAException {
		keyType = KeyUtil.getKeyType(keyType);

		String zmkKey = KeyUtil.getKey(ZMKKey);

		// A negative index is clamped to 0, which means do not store. A nonzero index selects the
		// 'K' store flag, and otherwise a space is sent.
		if (storeKeyIndex < 0) {
			storeKeyIndex = 0;
		}
		String storeFlag = (storeKeyIndex == 0) ? "" : "K";
		ArrayList<String> result = hardLib.genWorkKeyEnc_A0Ex(
				1, Integer.parseInt(keyType, 16), LmkKeyFlag, zmkKey, ZMKKeyFlag,
				(storeFlag == "") ? ' ' : storeFlag.charAt(0), storeKeyIndex, storeKeyLabel
				);
		return result;
	}

	/**
	 * 生成工作密钥
	 * 
	 * @param keyType
	 *            传入密钥的类型
	 * @param LmkKeyFlag
	 *            LMK密钥标识
	 * @param ZMKKey
	 *            密钥加密密钥
	 * @param ZMKKeyFlag
	 *            密钥加密密钥标识
	 * @param storeKeyIndex
	 *            存储到的key索引，0或负数表示不存储
	 * @param storeKeyLabel
	 *            label of key
	 * @return
	 * @throws TAException
	 *             返回结果第一项长度不足8时
	 */
	public String[] genWorkKeyEnc(
			String keyType, char LmkKeyFlag,
			Object ZMKKey, char ZMKKeyFlag,
			int storeKeyIndex, String storeKeyLabel
			) throws TAException {
		keyType = KeyUtil.getKeyType(keyType);

		String zmkKey = KeyUtil.getKey(ZMKKey);
		if (storeKeyIndex < 0) storeKeyIndex = 0;
		String storeFlag = (storeKeyIndex == 0) ? "" : "K";

		String[] result = hardLib.genWorkKeyEnc_A0(
				1, Integer.parseInt(keyType, 16), LmkKeyFlag, zmkKey, ZMKKeyFlag,
				(storeFlag == "") ? ' ' : storeFlag.charAt(0), storeKeyIndex, storeKeyLabel
				);
		// A first element shorter than 8 characters is treated as a malformed device reply and
		// rejected.
		if (result[0].length() < 8) {
			throw new TAException(ErrorCodes.FRMERR_CHECK, "返回结果错误");
		}
		return result;
	}

	/**
	 * 用ZPK加密PIN
	 * 
	 * @param key
	 *            加密密钥
	 * @param PIN
	 *            PIN值
	 * @param PINBLOCK
	 *            PIN BLOCK格式
	 * @param PAN
	 *            主账号，明文
	 * @return ZPK PIN密文数据
	 * @throws TAException
	 */
	public String generateZPKCharPIN(
			Object key, String PIN, int PINBLOCK, String PAN
			) throws TAException {
		return hardLib.P6_ZPKEncryptPIN(
				key, PIN, PINBLOCK, PAN
				);
	}

	/**
	 * 将ZPK加密的PIN转换为另一密钥加密
	 * 
	 * @param zpkKey
	 *            加密源PIN的密钥或索引
	 * @param keyType
	 *            目标加密密钥的密钥类型
	 * @param key
	 *            目标加密密钥
	 * @param srcPIN
	 *            PIN密文值
	 * @param srcPINBLOCK
	 *            源PIN BLOCK格式
	 * @param srcPAN
	 *            源主账号，明文
	 * @param PINBLOCK
	 *            目标PIN BLOCK格式
	 * @param PAN
	 *            主账号，明文
	 * @return
	 * @throws TAException
	 */
	public String[] transferZpkCharPin(
			Object zpkKey, String keyType, Object key,
			String srcPIN, int srcPINBLOCK, String srcPAN,
			int PINBLOCK, String PAN
			) throws TAException {
		keyType = KeyUtil.getKeyType(keyType);
		return hardLib.P7_TransferZpkPIN(
				zpkKey, Integer.parseInt(keyType, 16), key, srcPIN,
				srcPINBLOCK, srcPAN, PINBLOCK, PAN
				);
	}

	/**
	 * 多块加密，各块分别填充后合并加密，每次最多发送4096字节。
	 * 
	 * @param keyType
	 *            密钥类型
	 * @param key
	 *            加密的密钥
	 * @param disperFactor
	 *            分散因子，长度须为32的倍数
	 * @param sessionType
	 *            会话密钥类型
	 * @param sessionFactor
	 *            会话密钥因子
	 * @param inData
	 *            要加密的数据块
	 * @param paddingMode
	 *            填充模式 0-PBOC 1-ISO9797方法2 2-ISO9797方法1 3-ANSI X9.23
	 * @return 与输入各块对应的密文块
	 * @throws TAException
	 */
	public ArrayList<byte[]> blocksEncrypt(
			String keyType, Object key, String disperFactor,
			int sessionType, String sessionFactor,
			ArrayList<byte[]> inData, int paddingMode
			) throws TAException {
		keyType = KeyUtil.getKeyType(keyType);
		// A null input list returns null without contacting the device. An empty list passes
		// through and returns an empty list.
		if (inData == null) return null;
		// A null dispersion factor is treated as empty, which passes the multiple-of-32 check.
		if (disperFactor == null) disperFactor = new String();
		if ((disperFactor.length() % 32) != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", disperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", disperFactor.length());
		}
		Bytes b = new Bytes();
		byte[] ba = null;
		// Holds the padded length of each input block in input order. The output list is cut from
		// the joined ciphertext using these lengths, so it must match the order of writes to b.
		int[] dlength = new int[inData.size()];
		switch (paddingMode) {
			case 0:
				for (int i = 0; i < dlength.length; i++) {
					ba = inData.get(i);
					if (ba != null) {
						ba = Padding.PBOCEncPadding(inData.get(i), 16);
						dlength[i] = ba.length;
					} else {
						// A null block under PBOC padding contributes zero bytes and yields an
						// empty entry at its position in the result. The other padding modes pass
						// null straight to the padding routine.
						dlength[i] = 0;
					}
					b.writeBytes(ba);
				}
				break;
			case 1:
				for (int i = 0; i < dlength.length; i++) {
					ba = Padding.ISO9797PaddingMethod2(inData.get(i), 16);
					b.writeBytes(ba);
					dlength[i] = ba.length;
				}
				break;
			case 2:
				for (int i = 0; i < dlength.length; i++) {
					ba = Padding.ISO9797PaddingMethod1(inData.get(i), 16);
					b.writeBytes(ba);
					dlength[i] = ba.length;
				}
				break;
			case 3:
				for (int i = 0; i < dlength.length; i++) {
					ba = Padding.ANSIX923Padding(inData.get(i), 16);
					b.writeBytes(ba);
					dlength[i] = ba.length;
				}
				break;
			default:
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", paddingMode);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", paddingMode);
		}
		Bytes br = new Bytes();
		// Send the concatenated padded blocks in chunks of at most 4096 bytes. For example, 10000
		// bytes go out as 4096, 4096 and then 1808 in the tail call. Using > rather than >= keeps
		// an exact 4096-byte remainder for the tail call, so no empty request is ever sent.
		while (b.remainLength() > 4096) {
			ba = hardLib.S3_symmEncryptData(
					0, KeyUtil.KeyType.getValue(keyType), key, disperFactor,
					sessionType, sessionFactor, 5, null, b.ReadByteArray(4096)
					);
			br.writeBytes(ba);
		}
		if (b.remainLength() > 0) {
			ba = hardLib.S3_symmEncryptData(
					0, KeyUtil.KeyType.getValue(keyType), key, disperFactor,
					sessionType, sessionFactor, 5, null, b.ReadByteArray()
					);
			br.writeBytes(ba);
		}
		// Split the joined ciphertext back into the padded length recorded per input. This assumes
		// the device returns exactly as many bytes as it was sent under mode 5, so the offsets
		// stay aligned across chunk boundaries.
		ArrayList<byte[]> outData = new ArrayList<byte[]>(dlength.length);
		for (int l : dlength) {
			outData.add(br.ReadByteArray(l));
		}
		return outData;
	}


	/**
	 * Batch wrappers around HardLib device commands: validate arguments, join items into one buffer,
	 * send it in chunks of at most 4096 bytes, then split the result back into per-item values.
	 */

    /***
     * 对加密输入的待加密数据进行按块加密 <br>
     * 该函数可以对待加密数据进行分块，因此不能用于分组密码算法的计算(如 3DES的CBC)<br>
     * 只能用于计算XOR/ECB模式或流密码<br>
     * 根据paddingMode选择对数据的填充方式<br>
     * paddingMode = 0 将对数据做PBOC标准的填充: | data | 80 | 00..00 | 定长| <br>
     * paddingMode = 1 将对数据做ISO9797-2 Method2的填充: | data | 80 | 00..00 | 定长| <br>
     * paddingMode = 2 将对数据做ISO9797-2 Method1的填充: | data | 0 | 00..00 | 定长| <br>
     * paddingMode = 3 将对数据做ANSI X923的填充<br>
     */
    public ArrayList<String> blocksEncryptEx(String keyType, Object key, String disperFactor, int sessionType, String sessionFactor, ArrayList<String> inData,
            int paddingMode) throws TAException {
        // The key type is normalized before any other check, so an unrecognized type fails here
        // even when inData is null.
        keyType = KeyUtil.getKeyType(keyType);
        if (inData == null) {
            return null;
        }
        if (disperFactor == null) {
            disperFactor = new String();
        }
        // The dispersion factor must be whole 32-character groups; an empty or null factor counts
        // as zero groups and is accepted.
        if (disperFactor.length() % 32 != 0) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", new Object[] { disperFactor.length() });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", new Object[] { disperFactor.length() });
        }

        Bytes buffer = new Bytes();
        byte[] block = null;
        // dlength[i] records the padded byte length of item i, which is later used to slice the
        // ciphertext for that same item.
        int[] dlength = new int[inData.size()];
        switch (paddingMode) {
        case 0:
            for (int i = 0; i < dlength.length; i++) {
                // getBytes() uses the platform default charset, so the padded length and the
                // ciphertext depend on that charset.
                block = inData.get(i).getBytes();
                if (block != null) {
                    // Every item is padded up to a multiple of 16, e.g. 5 bytes become 16 and 16
                    // bytes become 32 when padding is always added, which keeps each item aligned
                    // to whole cipher blocks inside the joined buffer.
                    block = Padding.PBOCEncPadding(inData.get(i).getBytes(), 16);
                    dlength[i] = block.length;
                } else {
                    dlength[i] = 0;
                }
                buffer.writeBytes(block);
            }
            break;
        case 1:
            for (int i = 0; i < dlength.length; i++) {
                block = Padding.ISO9797PaddingMethod2(inData.get(i).getBytes(), 16);
                buffer.writeBytes(block);
                dlength[i] = block.length;
            }
            break;
        case 2:
            for (int i = 0; i < dlength.length; i++) {
                block = Padding.ISO9797PaddingMethod1(inData.get(i).getBytes(), 16);
                buffer.writeBytes(block);
                dlength[i] = block.length;
            }
            break;
        case 3:
            for (int i = 0; i < dlength.length; i++) {
                block = Padding.ANSIX923Padding(inData.get(i).getBytes(), 16);
                buffer.writeBytes(block);
                dlength[i] = block.length;
            }
            break;
        default:
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", new Object[] { paddingMode });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", new Object[] { paddingMode });
        }

        // Each loop pass sends exactly 4096 bytes; 4096 is a multiple of 16, so chunk boundaries
        // never split a cipher block, and e.g. 10000 bytes go out as 4096 + 4096 + 1808.
        Bytes output = new Bytes();
        // 按每次最多4096字节分段送加密机加密
        while (buffer.remainLength() > 4096) {
            block = hardLib.S3_symmEncryptData(0, KeyUtil.KeyType.getValue(keyType), key, disperFactor, sessionType, sessionFactor, 5, null, buffer.ReadByteArray(4096));
            output.writeBytes(block);
        }
        // If inData is empty the buffer stays empty, no device call is made and an empty list is
        // returned.
        if (buffer.remainLength() > 0) {
            block = hardLib.S3_symmEncryptData(0, KeyUtil.KeyType.getValue(keyType), key, disperFactor, sessionType, sessionFactor, 5, null, buffer.ReadByteArray());
            output.writeBytes(block);
        }

        // The device output is split back into items using the padded lengths recorded before
        // encryption, so every item must come back with the same length it had going in; this
        // holds only for length-preserving modes such as ECB with 16-byte-aligned input.
        ArrayList<String> outData = new ArrayList<String>(dlength.length);
        for (int l : dlength) {
            outData.add(Forms.byteToHexString(output.ReadByteArray(l)));
        }
        return outData;
    }

    /***
     * 对加密输入的待加密数据进行按块解密 <br>
     * 该函数可以对待加密数据进行分块，因此不能用于分组密码算法的计算(如 3DES的CBC)<br>
     * 只能用于计算XOR/ECB模式或流密码<br>
     * 根据PaddingMode选择去除数据填充的方式<br>
     * PaddingMode =0 将去除PBOC标准的加密填充<br>
     * PaddingMode =1 将去除ISO9797-2 Method2的加密填充<br>
     * PaddingMode =2 将去除ISO9797-2 Method1的加密填充<br>
     * PaddingMode =3 将去除ANSI X923的加密填充<br>
     */
    public ArrayList<byte[]> blocksDecrypt(String keyType, Object key, String disperFactor, int sessionType, String sessionFactor, ArrayList<byte[]> inData,
            int paddingMode) throws TAException {

        keyType = KeyUtil.getKeyType(keyType);
        if (inData == null) {
            return null;
        }
        if (disperFactor == null) {
            disperFactor = new String();
        }
        if (disperFactor.length() % 32 != 0) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", new Object[] { disperFactor.length() });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", new Object[] { disperFactor.length() });
        }
        Bytes buffer = new Bytes();
        byte[] block = null;
        // For blocksDecrypt each item must already be a multiple of the cipher block length,
        // because items are joined and then cut back apart by their input lengths.
        int[] dlength = new int[inData.size()];
        for (int i = 0; i < dlength.length; i++) {
            block = inData.get(i);
            // A null item is recorded as length 0 and still passed to writeBytes.
            if (block != null) {
                dlength[i] = block.length;
            } else {
                dlength[i] = 0;
            }
            buffer.writeBytes(block);
        }

        Bytes output = new Bytes();
        // 按每次最多4096字节分段送加密机解密
        while (buffer.remainLength() > 4096) {
            block = hardLib.S4_symmDecryptData(0, KeyUtil.KeyType.getValue(keyType), key, disperFactor, sessionType, sessionFactor, 5, null, buffer.ReadByteArray(4096));
            output.writeBytes(block);
        }
        if (buffer.remainLength() > 0) {
            block = hardLib.S4_symmDecryptData(0, KeyUtil.KeyType.getValue(keyType), key, disperFactor, sessionType, sessionFactor, 5, null, buffer.ReadByteArray());
            output.writeBytes(block);
        }

        ArrayList<byte[]> outData = new ArrayList<byte[]>(dlength.length);
        // The padding mode is checked only after decryption, so an invalid mode still makes the
        // device calls before the exception is thrown.
        switch (paddingMode) {
        case 0:
            for (int l : dlength) {
                block = Padding.PBOCEncUnPadding(output.ReadByteArray(l), 16);
                outData.add(block);
            }
            break;
        case 1:
            for (int l : dlength) {
                block = Padding.ISO9797UnPaddingMethod2(output.ReadByteArray(l), 16);
                outData.add(block);
            }
            break;
        case 2:
            for (int l : dlength) {
                block = Padding.ISO9797UnPaddingMethod1(output.ReadByteArray(l), 16);
                outData.add(block);
            }
            break;
        case 3:
            for (int l : dlength) {
                block = Padding.ANSIX923UnPadding(output.ReadByteArray(l), 16);
                outData.add(block);
            }
            break;
        default:
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", new Object[] { paddingMode });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", new Object[] { paddingMode });
        }
        return outData;
    }

    /***
     * 对加密机输入的待加密密文进行按块解密 <br>
     * 该函数可以对待加密数据进行分块，因此不能用于分组密码算法的计算(如 3DES的CBC)<br>
     * 只能用于计算XOR/ECB模式或流密码<br>
     * 根据PaddingMode选择去除数据填充的方式<br>
     * PaddingMode =0 将对数据做PBOC标准的解密填充<br>
     * PaddingMode =1 将对数据做ISO9797-2 Method2的解密填充<br>
     * PaddingMode =2 将对数据做ISO9797-2 Method1的解密填充<br>
     * PaddingMode =3 将对数据做ANSI X923的解密填充<br>
     * 格式不正确的密文不参与解密，按原位置原样放回结果中<br>
     */
    public ArrayList<String> blocksDecryptEx(String keyType, Object key, String disperFactor, int sessionType, String sessionFactor, ArrayList<String> inData,
            int paddingMode) throws TAException {

        keyType = KeyUtil.getKeyType(keyType);
        if (inData == null) {
            return null;
        }
        if (disperFactor == null) {
            disperFactor = new String();
        }
        if (disperFactor.length() % 32 != 0) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", new Object[] { disperFactor.length() });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", new Object[] { disperFactor.length() });
        }
        Bytes buffer = new Bytes();
        byte[] block = null;
        // Only items that pass the format checks get a length entry here, so dlength can be
        // shorter than inData and its positions no longer match inData positions.
        ArrayList<Integer> dlength = new ArrayList<Integer>(inData.size());
        // 创建一个Map存储非正确密文的数据
        Map<Integer, String> temp = new HashMap<Integer, String>();
        for (int i = 0; i < inData.size(); i++) {
            String tempStr = inData.get(i);
            // 判断密文格式是否正确,进行过滤筛选判断
            if (tempStr.length() % 32 != 0 || tempStr.matches("^[0-9]*$") == true) {
                temp.put(i, tempStr);
                Logger.appendError("This is not the correct ciphertext format <" + tempStr + ">");
            } else {
                // 含中文或标点符号的也不是正确的密文
                Pattern p = Pattern.compile("([\u4e00-\u9fa5|`~!@#$%^&*()_\\-+=<>?:\"{}|,.\\/;'\\[\\]\u00b7~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014\\-+={}|\u300a\u300b\uff1f\uff1a\u201c\u201d\u3010\u3011\u3001\uff1b\u2018'\uff0c\u3002\u3001])");
                Matcher m = p.matcher(tempStr);
                if (m.find()) {
                    temp.put(i, tempStr);
                    Logger.appendError("This is not the correct ciphertext format <" + tempStr + ">");
                } else {
                    // Each accepted hex string becomes its byte array, e.g. 32 hex characters give
                    // 16 bytes, and that length is later used to cut the matching slice from the
                    // decrypted output.
                    block = Forms.hexStringToByte(tempStr);
                    if (block != null) {
                        dlength.add(block.length);
                    }
                    buffer.writeBytes(block);
                }
            }
        }

        Bytes output = new Bytes();
        // 按每次最多4096字节分段送加密机解密
        while (buffer.remainLength() > 4096) {
            block = hardLib.S4_symmDecryptData(0, KeyUtil.KeyType.getValue(keyType), key, disperFactor, sessionType, sessionFactor, 5, null, buffer.ReadByteArray(4096));
            output.writeBytes(block);
        }
        if (buffer.remainLength() > 0) {
            block = hardLib.S4_symmDecryptData(0, KeyUtil.KeyType.getValue(keyType), key, disperFactor, sessionType, sessionFactor, 5, null, buffer.ReadByteArray());
            output.writeBytes(block);
        }

        ArrayList<String> outData = new ArrayList<String>(inData.size());
        // Unpadding runs only if the last device call returned bytes; when every item was filtered
        // out, block holds the last filtered item's converted bytes or null, so outData starts
        // empty and is filled by the reinsertion below.
        if (block != null && block.length > 0) {
            switch (paddingMode) {
            case 0:
                for (int l : dlength) {
                    block = Padding.PBOCEncUnPadding(output.ReadByteArray(l), 16);
                    // new String uses the platform default charset, so the decrypted plaintext has
                    // to match the charset used when it was encrypted.
                    outData.add(new String(block));
                }
                break;
            case 1:
                for (int l : dlength) {
                    block = Padding.ISO9797UnPaddingMethod2(output.ReadByteArray(l), 16);
                    outData.add(new String(block));
                }
                break;
            case 2:
                for (int l : dlength) {
                    block = Padding.ISO9797UnPaddingMethod1(output.ReadByteArray(l), 16);
                    outData.add(new String(block));
                }
                break;
            case 3:
                for (int l : dlength) {
                    block = Padding.ANSIX923UnPadding(output.ReadByteArray(l), 16);
                    outData.add(new String(block));
                }
                break;
            default:
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", new Object[] { paddingMode });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", new Object[] { paddingMode });
            }
        }
        // ------通过上边诊断数据传进来的密文，是为了得到位置和长度，所以在解密完后再将非正确密文原数据str写入ArrayList对应的位置
        // 追加非正确密文
        if (temp.size() != 0) {
            Set<Map.Entry<Integer, String>> entries = temp.entrySet();
            for (Map.Entry<Integer, String> entry : entries) {
                outData.add(entry.getKey(), entry.getValue());
            }
        }
        return outData;
    }

    /***
     * 生成设备内部随机密钥(明文或密文) 由加密机内真随机数发生器产生高强度弱钥（除赋加弱钥校验属性外） <br>
     * 如果在加密设备内部使用，则密钥索引值可选（1<=值<=2048）<br>
     * keyFlag标识即是密钥用途，也是密钥管理方式，<br>
     * keyFlag = 0x4C --- ‘L’：保护区产生3DESS密钥；<br>
     * keyFlag = 0x51 --- ‘Q':存储区产生3DESM密钥； <br>
     * keyFlag = 0x4D --- ‘M': 存储区产生3DESE密钥； keyFlag = 0x4E --- ‘N':
     * 存储区产生3DESS密钥；<br>
     * keyFlag = 0x50 --- ‘P': 存储区产生SMS4S密钥 ; keyFlag = 0x55 --- ‘U':存储区产生AESS密钥；<br>
     * 如果是在加密机内部使用，对应方式为： keyFlag = 0x5A --- ‘Z'：动态密钥产生3DES的密钥；<br>
     * keyFlag = 0x58 --- ‘X'：动态密钥产生ASE的密钥；<br>
     * keyFlag = 0x52 --- ‘R'：产生公钥密钥算法的密钥对；<br>
     * keyFlag = 0x59 --- ‘Y'：产生SM4S密钥; end；
     *
     * @param keyStoreFlag 密钥块内加密模式，可取的值包括 1、ECB(0x30) 2、ECB(0x30) 3、CAST
     *            5、AES
     * @param keyIndex 密钥索引来访问.keyStoreFlag有明密文模式.密文模式前4字节需加密索引.取值 1 到 2048
     * @param keyTag 密钥标签.keyStoreFlag为密文模式取值有效.各位ASCII码(0x00~0xff),超过16字符，保留低16字符
     * @return String[]{返回密钥密文，返回密钥校验值；加密机生成的密钥直接给出密钥密文}
     */
    public String[] genRandomKey(String keyType, char keyFlag, char keyStoreFlag, int keyIndex, String keyTag) throws Exception {
        keyType = KeyUtil.getKeyType(keyType);
        // An index of 0 drops the tag, so no tag is sent to the device when no storage index is
        // given.
        if (keyIndex == 0) {
            keyTag = null;
        }
        switch (keyFlag) {
        case 'L':
        case 'M':
        case 'N':
        case 'P':
        case 'Q':
        case 'R':
        case 'T':
        case 'U':
        case 'X':
        case 'Y':
        case 'Z':
            break;
        default:
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter keyFlag <%c> Invalid.", new Object[] { keyFlag });
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter keyFlag <%c> Invalid.", new Object[] { keyFlag });
        }
        // With store flag 'K', an index in 1..2048 and a tag of at most 16 characters are
        // required; keyTag must then be non-null because its length is read.
        if (keyStoreFlag == 'K') {
            if (keyIndex < 1 || keyIndex > 2048) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyIndex Invalid.<%d>", new Object[] { keyIndex });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyIndex Invalid.<%d>", new Object[] { keyIndex });
            } else if (keyTag.length() > 16) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyTag Invalid.<%d>", new Object[] { keyTag.length() });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyTag Invalid.<>%d", new Object[] { keyTag.length() });
            }
        }
        // keyType is a hex string at this point, e.g. "0A" is passed as 10.
        String[] result = hardLib.KR_genRandomKey(Integer.parseInt(keyType, 16), keyFlag, keyStoreFlag, keyIndex, keyTag);
        // A result is accepted only when both the key ciphertext and the check value are
        // non-empty.
        if (result[0].length() != 0 && result[1].length() != 0) {
            return result;
        } else {
            throw new TAException(ErrorCodes.FRMERR_CHECK, "返回结果错误");
        }
    }

    /*** 由外部的派生因子和一个种子密钥，分散生成新的密钥 <br>
     *
     * @param srcKeyType 源密钥类型
     * @param srcKey 种子密钥使用ZMK加密的密钥密文或种子密钥索引值.明文 服务端掉本地加密接口，密文服务端本地解密
     * @param subKeyType 0x30--TMK;0x31--ZPK;0x32--ZMK;0x33--ZEK;0x34--ZCMK;0x35--TAK;0x36--getmac;0x37--TPK;0x38--SEC;0x39--ZAK;0x3A--TEK
     * @param subKeyFlag subkeyFlag = 0x4C --- ‘L'：保护区产生3DESS密钥；<br>
     *            subkeyFlag = 0x51 --- ‘Q'：存储区产生3DESM密钥；<br>
     *            subkeyFlag = 0x4E --- ‘N'：存储区产生3DESS密钥；<br>
     *            subkeyFlag = 0x50 --- ‘P'：存储区产生SMS4S密钥；<br>
     *            subkeyFlag = 0x55 --- ‘U'：存储区产生AESS密钥；<br>
     * @param disAlgModel 0：通过加密派生，派生出单长密钥；<br>
     *            1：通过加密派生，派生出双倍长密钥；<br>
     *            2：通过加密派生，派生出三倍长密钥；<br>
     *            3：通过加密派生，派生出单长密钥,但对结果奇校验<br>
     *            4：通过对派生结果二次加密的方式，派生为双倍长密钥；<br>
     *            5: AES算法，密钥长度为128/ 192/ 256 bits，<br>
     *            此方式IV不能为空
     * @param IV 初始向量
     * @param disperSeries 加密派生的次数
     * @param disperFactor 外部派生因子
     * @param keyStoreFlag 密钥块内加密模式,可取的值包括 0x00 1、ECB(0x00) 2、ECB(0x30) 3、CAST 5、AES
     * @param keyIndex 存储区密钥<br>
     *            索引值：keyStoreFlag = 0x00 或者keyStoreFlag=0x30 时值 1 到 2048<br>
     *            值 2049 到 4000， subkeyFlag = 0x4C 或者0x51<br>
     *            keyStoreFlag = 0x31 或者keyStoreFlag= 0x43 时<br>
     *            值 1 到 4000，subkeyFlag = 0x4D 或者0x4E 或者0x50 或者0x55<br>
     * @param keyLabel 密钥标签。keyStoreFlag 为密文模式且密钥索引值在1-2048范围取值有效。<br>
     *            各位 ASCII 码(0x00-0xff)，超过 16 字符，保留低 16 字符
     * @return 加密机返回的结果
     */
    public String[] disGenNewKey(String srcKeyType, Object srcKey, String subKeyType, char subKeyFlag, int disAlgModel, String IV, int disperSeries, String disperFactor,
            char keyStoreFlag, int keyIndex, String keyLabel) throws TAException {
        srcKeyType = KeyUtil.getKeyType(srcKeyType);
        if (srcKey == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter srcKey <%c> Invalid.", new Object[] { srcKey });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter srcKey <%c> Invalid.", new Object[] { srcKey });
        }
        subKeyType = KeyUtil.getKeyType(subKeyType);
        switch (subKeyFlag) {
        case 'L':
        case 'N':
        case 'P':
        case 'Q':
        case 'R':
        case 'U':
        case 'X':
            break;
        default:
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter subKeyFlag <%c> Invalid.", new Object[] { subKeyFlag });
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter subKeyFlag <%c> Invalid.", new Object[] { subKeyFlag });
        }
        // Any model from 0 to 16 passes this range check, and only models 4 and 5 get extra rules
        // below.
        if (disAlgModel < 0 || disAlgModel > 16) {
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter disAlgModel <%d> Invalid.", new Object[] { disAlgModel });
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter disAlgModel <%d> Invalid.", new Object[] { disAlgModel });
        }
        // ----------------密钥分散算法为5需要IV在密钥分散算法为4的时候不需要IV------
        if (disAlgModel == 5) {
            if (IV.length() != 32) {
                Logger.appendError("Value of parameter IV <%s> Invalid.", new Object[] { IV });
                throw new TAException("Value of parameter IV <%s> Invalid.", new Object[] { IV });
            }
        } else {
            IV = "";
        }
        // ----------------对加密派生次数进行判断，算法为4时最小为2，其余算法取1到255
        if (disAlgModel == 4) {
            if (disperSeries < 2) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter disperSeries <%d> Invalid.", new Object[] { disperSeries });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter disperSeries <%d> Invalid.", new Object[] { disperSeries });
            }
        } else {
            if (disperSeries < 1 || disperSeries > 255) {
                Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter disperSeries <%d> Invalid.", new Object[] { disperSeries });
                throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter disperSeries <%d> Invalid.", new Object[] { disperSeries });
            }
        }
        // 判断密钥索引值和标签长度的范围
        if (keyStoreFlag == 'K') {
            if (keyIndex < 1 || keyIndex > 2048) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyIndex <%#X> Invalid.Out of Range ( 1-2048 )", new Object[] { keyIndex });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyIndex <%#X> Invalid.Out of Range ( 1-2048 )", new Object[] { keyIndex });
            }
            if (keyLabel.length() > 16 || keyLabel.length() < 0) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyLabel.length <%#X> Invalid.Out of Range ( 0-16)",
                        new Object[] { keyLabel.length() });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyLabel.length <%#X> Invalid.Out of Range ( 0-16 )",
                        new Object[] { keyLabel.length() });
            }
        }
        // Source and sub key types are sent to the device as integers parsed from hex strings.
        String[] result = hardLib.KJ_disGenNewKey(Integer.parseInt(srcKeyType, 16), srcKey, Integer.parseInt(subKeyType, 16), subKeyFlag, disAlgModel, IV, disperSeries,
                disperFactor, keyStoreFlag, keyIndex, keyLabel);
        return result;

    }

    /***
     * 根据派生因子和一个种子密钥，生成一条新的工作密钥 <br>
     *
     * @param srcKeyType 加密源密钥密钥类型 0x00 0x0001 0x0003 0x0004 0x0005
     * @param srcKey 种子密钥使用ZMK加密的密钥密文或种子密钥索引值
     * @param tarKeyType 组合成双倍长的目标密钥类型 0x30--TMK 0x31--ZPK 0x32--ZMK 0x33--ZEK
     *            0x34--ZCMK 0x35--TAK 0x36--getmac 0x37--TPK 0x38--SEC 0x39--ZAK
     *            0x3A--TEK
     * @param tarKeyAlg keyFlag = 0x4C --- ‘L’：保护区产生3DESS密钥；<br>
     *            keyFlag = 0x51 --- ‘Q':存储区产生3DESM密钥； <br>
     *            keyFlag = 0x4E --- ‘N': 存储区产生3DESS密钥；<br>
     *            keyFlag = 0x50 --- ‘P': 存储区产生SMS4S密钥 ; <br>
     *            keyFlag = 0x55 --- ‘U':存储区产生AESS密钥；<br>
     * @param deriveFlag deriveFlag = 0 由源密钥索引的节点、内部派生因子，派生出主密钥<br>
     *            deriveFlag = 1 由源密钥索引的节点、外部PIN密钥加密的派生因子，派生出工作PIN密钥
     *            deriveFlag = 2 由源密钥索引的节点、外部ZEK密钥加密的派生因子，派生出工作ZEK密钥
     *            deriveFlag = 3 由源密钥索引的节点、内部派生因子，派生出工作MAC密钥
     *            deriveFlag = 4 由源密钥索引的节点、外部MAC密钥加密的派生因子，派生出工作MAC密钥
     *            deriveFlag = 5 由源密钥索引的节点、外部公钥加密的随机数的派生因子，派生出工作密钥
     * @param iv 当deriveFlag=5的时候有效
     * @param deriveFactor 根据深度调用有需要可变化
     * @param keyStoreFlag 密钥块内加密模式 0x00 1、ECB(0x00) 2、ECB(0x30) 3、CAST 5、AES
     * @param tarIndex 目标密钥索引值 1-2048
     * @param tarKeyTag 密钥标签.keyStoreFlag为密文模式取值有效.长度不超过16字符
     * @return 返回string[]{返回密钥密文,返回密钥校验值}
     */
    public String[] deriveSymmKey(String srcKeyType, Object srcKey, String tarKeyType, char tarKeyAlg, int deriveFlag, String iv, String deriveFactor, char keyStoreFlag,
            int tarIndex, String tarKeyTag) throws TAException {
        srcKeyType = KeyUtil.getKeyType(srcKeyType);
        if (srcKey == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey <%c> Invalid.", new Object[] { srcKey });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey <%c> Invalid.", new Object[] { srcKey });
        }
        tarKeyType = KeyUtil.getKeyType(tarKeyType);
        switch (tarKeyAlg) {
        case 'L':
        case 'N':
        case 'P':
        case 'Q':
        case 'R':
        case 'U':
        case 'X':
            break;
        default:
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter tarKeyAlg <%c> Invalid.", new Object[] { tarKeyAlg });
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter tarKeyAlg <%c> Invalid.", new Object[] { tarKeyAlg });
        }
        // deriveFlag must be from 0 to 5, and only flag 5 requires a 32-character IV; for other
        // flags the IV is passed through unchanged, possibly null.
        if (deriveFlag < 0 || deriveFlag > 5) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter deriveFlag <%d> Invalid.", new Object[] { deriveFlag });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter deriveFlag <%d> Invalid.", new Object[] { deriveFlag });
        }
        if (deriveFlag == 5) {
            if (iv == null || iv.length() != 32) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%s> Invalid.", new Object[] { iv });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%s> Invalid.", new Object[] { iv });
            }
        }
        if (deriveFactor == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter deriveFactor <null> Invalid.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter deriveFactor <null> Invalid.");
        }
        // With store flag 'K', tarIndex must be in 1..2048 and tarKeyTag must be non-null with at
        // most 16 characters.
        if (keyStoreFlag == 'K') {
            if (tarIndex < 1 || tarIndex > 2048) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter tarIndex <%#X> Invalid.Out of Range ( 1-2048 )", new Object[] { tarIndex });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter tarIndex <%#X> Invalid.Out of Range ( 1-2048 )", new Object[] { tarIndex });
            }
            if (tarKeyTag.length() > 16 || tarKeyTag.length() < 0) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter tarKeyTag.length <%#X> Invalid.Out of Range ( 0-16)",
                        new Object[] { tarKeyTag.length() });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter tarKeyTag.length <%#X> Invalid.Out of Range ( 0-16 )",
                        new Object[] { tarKeyTag.length() });
            }
        }
        // keyStoreFlag is used only for validation here and is not passed to the device call.
        String[] result = hardLib.deriveSymmKey(Integer.parseInt(srcKeyType, 16), srcKey, Integer.parseInt(tarKeyType, 16), tarKeyAlg, deriveFlag, iv, deriveFactor, tarIndex,
                tarKeyTag);
        return result;

    }


	/**
	 * This class wraps one hardware call. It checks arguments and fills in defaults, and on any
	 * failure it logs the error and then throws the same TAException code and message.
	 */

	/**
	 * 用移交密钥来授权导出密钥
	 * 
	 * Validates the parameters and delegates the export to the hardware library. A macKeyType of 0x999
	 * skips the checks on macKey and macKeyDisperFactor.
	 * 
	 * @return the result fields returned by the hardware library
	 * @throws TAException
	 *             异常
	 */
	public String[] exportKeyByTranserKey(int encAlgModel, int macAlgModel, int macValueType, int proKeyType,
			Object proKey, String proDisperFactor, String exportKeyType, Object exportKey,
			String exporKeyDisperFactor, int macKeyType, Object macKey, String macKeyDisperFactor, String keyHead,
			String commandHead, String random, String IV) throws TAException {

		if (proKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.",
					new Object[] { proKey });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.",
					new Object[] { proKey });
		}

		// A missing factor becomes an empty string, which passes the length check below.
		if (proDisperFactor == null) {
			proDisperFactor = "";
		}

		// Dispersal factors must come in whole 16-character blocks. A length of 0 passes, as do 16
		// and 32, while 20 is rejected.
		if (proDisperFactor.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter proDisperFactor <%d> Invalid.", new Object[] { proDisperFactor });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter proDisperFactor <%d> Invalid.", new Object[] { proDisperFactor });
		}

		// The type is converted before exportKey is checked, so a failure inside
		// KeyUtil.getKeyType surfaces ahead of the null check.
		exportKeyType = KeyUtil.getKeyType(exportKeyType);
		if (exportKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter exportKey <%d> Invalid.",
					new Object[] { exportKey });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter exportKey <%d> Invalid.",
					new Object[] { exportKey });
		}

		if (exporKeyDisperFactor == null) {
			exporKeyDisperFactor = "";
		}

		if (exporKeyDisperFactor.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter exporKeyDisperFactor <%d> Invalid.", new Object[] { exporKeyDisperFactor });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter exporKeyDisperFactor <%d> Invalid.", new Object[] { exporKeyDisperFactor });
		}

		// The only accepted values are 0x0, 0x109 and 0x999. Any other value is rejected before
		// macKey is looked at.
		if ((macKeyType != 0x0) && (macKeyType != 0x109) && (macKeyType != 0x999)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyType <%d> Invalid.",
					new Object[] { macKeyType });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyType <%d> Invalid.",
					new Object[] { macKeyType });
		}

		// With 0x999, macKey and macKeyDisperFactor are passed on unchecked and may be null.
		if (macKeyType != 0x999) {

			if (macKey == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter macKey <%d> Invalid.",
						new Object[] { macKey });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter macKey <%d> Invalid.",
						new Object[] { macKey });
			}

			if (macKeyDisperFactor == null) {
				macKeyDisperFactor = "";

			}

			if (macKeyDisperFactor.length() % 16 != 0) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyDisperFactor <%d> Invalid.",
						new Object[] { macKeyDisperFactor });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter macKeyDisperFactor <%d> Invalid.",
						new Object[] { macKeyDisperFactor });
			}

		}

		// A null keyHead is always rejected. An empty keyHead is not turned away by this step.
		if (keyHead != null) {
			if ((keyHead.length() < 0) && (keyHead.length() > 32)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
						new Object[] { keyHead });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
						new Object[] { keyHead });
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
					new Object[] { keyHead });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
					new Object[] { keyHead });
		}

		// A null commandHead is always rejected, just as keyHead is above.
		if (commandHead != null) {
			if ((commandHead.length() < 0) && (commandHead.length() > 32)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
						new Object[] { commandHead });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter commandHead <%d> Invalid.", new Object[] { commandHead });
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
					new Object[] { commandHead });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
					new Object[] { commandHead });
		}

		// Here a null random is replaced with an empty string. The string-typed overload rejects a
		// null random instead.
		if (random == null) {
			random = "";
		}

		// IV may be empty, since a length of 0 is a multiple of 8. A 16-character IV passes and a
		// 12-character one is rejected. Unlike random, a null IV is never replaced and is always
		// rejected.
		if (IV != null && IV.length() % 8 == 0) {

		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%d> Invalid.",
					new Object[] { IV });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%d> Invalid.",
					new Object[] { IV });
		}

		// Only exportKeyType arrives as a string here. It is parsed as hex, so a converted type of
		// "00A" reaches the hardware library as 10.
		String[] result = hardLib.KH_exportKeyByTranserKey(encAlgModel, macAlgModel, macValueType,
				proKeyType, proKey, proDisperFactor, Integer.parseInt(exportKeyType, 16), exportKey,
				exporKeyDisperFactor, macKeyType, macKey, macKeyDisperFactor, keyHead,
				commandHead, random, IV);

		return result;
	}

	/**
	 * 用移交密钥来授权导出密钥
	 * 
	 * Same as the overload above, with the key types given as strings and resolved through
	 * KeyUtil.getKeyType. A macKeyType of "999" skips the checks on macKey and macKeyDisperFactor.
	 * 
	 * @return the result fields returned by the hardware library
	 * @throws TAException
	 *             异常
	 */
	public String[] exportKeyByTranserKey(int encAlgModel, int macAlgModel, int macValueType, String proKeyType,
			Object proKey, String proDisperFactor, String exportKeyType, Object exportKey,
			String exporKeyDisperFactor, String macKeyType, Object macKey, String macKeyDisperFactor, String keyHead,
			String commandHead, String random, String IV) throws TAException {

		// The string key types are converted first, so the checks and parsing below work on the
		// converted form. The null checks on the keys themselves do not depend on this step.
		proKeyType = KeyUtil.getKeyType(proKeyType);
		if (proKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.",
					new Object[] { proKey });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.",
					new Object[] { proKey });
		}

		if (proDisperFactor == null) {
			proDisperFactor = "";
		}

		// These length failures are reported with the null error code, while the int overload uses
		// the length code for the same cases. Callers that check codes should allow for both.
		if (proDisperFactor.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter proDisperFactor <%d> Invalid.", new Object[] { proDisperFactor });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter proDisperFactor <%d> Invalid.", new Object[] { proDisperFactor });
		}

		exportKeyType = KeyUtil.getKeyType(exportKeyType);
		if (exportKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter exportKey <%d> Invalid.",
					new Object[] { exportKey });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter exportKey <%d> Invalid.",
					new Object[] { exportKey });
		}

		if (exporKeyDisperFactor == null) {
			exporKeyDisperFactor = "";
		}

		if (exporKeyDisperFactor.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter exporKeyDisperFactor <%d> Invalid.", new Object[] { exporKeyDisperFactor });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter exporKeyDisperFactor <%d> Invalid.", new Object[] { exporKeyDisperFactor });
		}

		macKeyType = KeyUtil.getKeyType(macKeyType);
		// The skip check compares the string as returned by KeyUtil.getKeyType, so it runs after
		// conversion and must match the text "999" exactly.
		if (!macKeyType.equals("999")) {
			if (macKey == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter macKey <%d> Invalid.",
						new Object[] { macKey });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter macKey <%d> Invalid.",
						new Object[] { macKey });
			}

			if (macKeyDisperFactor == null) {
				macKeyDisperFactor = "";

			}

			if (macKeyDisperFactor.length() % 16 != 0) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Value of parameter macKeyDisperFactor <%d> Invalid.", new Object[] { macKeyDisperFactor });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Value of parameter macKeyDisperFactor <%d> Invalid.",
						new Object[] { macKeyDisperFactor });
			}

		}

		if (keyHead != null) {
			if ((keyHead.length() < 0) && (keyHead.length() > 32)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter keyHead <%d> Invalid.",
						new Object[] { keyHead });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter keyHead <%d> Invalid.",
						new Object[] { keyHead });
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter keyHead <%d> Invalid.",
					new Object[] { keyHead });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter keyHead <%d> Invalid.",
					new Object[] { keyHead });
		}

		if (commandHead != null) {
			if ((commandHead.length() < 0) && (commandHead.length() > 32)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Value of parameter commandHead <%d> Invalid.", new Object[] { commandHead });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Value of parameter commandHead <%d> Invalid.", new Object[] { commandHead });
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter commandHead <%d> Invalid.",
					new Object[] { commandHead });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter commandHead <%d> Invalid.", new Object[] { commandHead });
		}

		// Unlike the int overload, a null random is rejected here and not replaced with an empty
		// string.
		if (random != null) {

			if ((random.length() < 0) && (random.length() > 32)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Value of parameter commandHead <%d> Invalid.", new Object[] { commandHead });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Value of parameter commandHead <%d> Invalid.", new Object[] { commandHead });
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter commandHead <%d> Invalid.",
					new Object[] { commandHead });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter commandHead <%d> Invalid.", new Object[] { commandHead });
		}

		if (IV != null && IV.length() % 8 == 0) {

		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%d> Invalid.",
					new Object[] { IV });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%d> Invalid.",
					new Object[] { IV });
		}

		// Each type string is parsed as hex, so "999" becomes 0x999 (2457), the same skip value
		// the int overload tests for, and a type like "109" becomes 0x109 (265).
		String[] result = hardLib.KH_exportKeyByTranserKey(encAlgModel, macAlgModel, macValueType,
				Integer.parseInt(proKeyType, 16), proKey, proDisperFactor,
				Integer.parseInt(exportKeyType, 16), exportKey, exporKeyDisperFactor,
				Integer.parseInt(macKeyType, 16), macKey, macKeyDisperFactor, keyHead,
				commandHead, random, IV);

		return result;
	}




    /**
     * Checks every argument, then passes them to the hardware library to import a key sent under a
     * transfer key. The type strings are normalised by KeyUtil.getKeyType and then parsed as
     * hexadecimal before the call. Every rejected argument is logged and raised as a TAException
     * carrying an ErrorCodes value.
     */
    public String[] importKeyByTranserKey(int inputType, int encAlgModel, int macAlgModel, int macValueType, String proKeyType, Object proKey, String proKeyDisperFactor,
                                          String imporKeyType, char imporKeyFlag, char imporKeyStoreFlag, int imporKeyIndex, String imporKeyLabel, String macKeyType, Object macKey, String macKeyDisperFactor,
                                          String keyHead,/*HEX*/String commandHead,/* 	HEX	*/String random,/* 	HEX	*/String IV,/* 	HEX	*/String cipher/* HEX */, String cipherMAC/* HEX */) throws TAException {

        // The upper bound is 0x10. Values 0x11 and above are rejected here.
        if (inputType > 0x10) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter inputType <%d> Invalid.", inputType);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter inputType <%d> Invalid.",
                    inputType);
        }

        if (encAlgModel > 0xFE) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter encAlgModel <%d> Invalid.", encAlgModel);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter encAlgModel <%d> Invalid.",
                    encAlgModel);
        }
        // The MAC algorithm and MAC value checks, and the whole block further down, apply only
        // when inputType is 0x01.
        if (inputType == 0x01){
            if (macAlgModel > 0xFE) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macAlgModel <%d> Invalid.", macAlgModel);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macAlgModel <%d> Invalid.",
                        macAlgModel);
            }
            if (macValueType > 0xFE) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macValueType <%d> Invalid.", macValueType);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macValueType <%d> Invalid.",
                        macValueType);
            }
        }
        proKeyType = KeyUtil.getKeyType(proKeyType);

        if (proKey == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.", proKey);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.",
                    proKey);
        }


        // The protection key dispersion factor must be a multiple of 8 characters, so 0, 8, 16 and
        // so on pass. An empty factor is allowed.
        if (proKeyDisperFactor == null || proKeyDisperFactor.length() < 0 || proKeyDisperFactor.length() % 8 != 0) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKeyDisperFactor <%d> Invalid.",
                    proKeyDisperFactor);
        }
        imporKeyType = KeyUtil.getKeyType(imporKeyType);


        // Only these eleven flags are accepted. Any other character is reported with
        // FRMERR_ALGORITHM_INVALID rather than a parameter error.
        switch (imporKeyFlag) {
            case 'P':
            case 'Q':
            case 'R':
            case 'X':
            case 'Y':
            case 'Z':

            case 'L':
            case 'M':
            case 'N':
            case 'T':
            case 'U':
                break;
            default:
                Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter imporKeyFlag <%c> Invalid.",
                        imporKeyFlag);
                throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID,
                        "Value of parameter imporKeyFlag <%c> Invalid.", imporKeyFlag);
        }

        // The index and label are checked only when the store flag is 'K'. With 'K' the index must
        // lie in 1..2048 and the label may hold at most 16 characters.
        if (imporKeyStoreFlag == 'K') {
            if (imporKeyIndex < 1 || imporKeyIndex > 2048) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exporKeyDisperSeries <%04d> Invalid.",
                        imporKeyIndex);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER,
                        "Value of parameter exporKeyDisperSeries <%04d> Invalid.", imporKeyIndex);
            }
            if (imporKeyLabel.length() > 16) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter imporKeyLabel <%s> Invalid.",
                        imporKeyLabel);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                        "Value of parameter imporKeyLabel <%s> Invalid.", imporKeyLabel);
            }

        }

        if (inputType == 0x01) {
            macKeyType = KeyUtil.getKeyType(macKeyType);
            // The type "999" skips every check on macKey and macKeyDisperFactor.
            if (!macKeyType.equals("999")) {
                // An Integer macKey is taken as an index and must lie in 1..2048. A String macKey
                // must be non-empty. Any other type passes unchecked.
                if (macKey instanceof Integer) {
                    if (((int) macKey) > 2048 || ((int) macKey) < 1) {
                        Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKey Invalid, between '1' and '2048'");
                        throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKey Invalid, between '1' and '2048'");
                    }
                }
                else if (macKey instanceof String) {
                    if (((String) macKey).length() == 0) {
                        Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKey Invalid, ", macKey);
                        throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKey Invalid,", macKey);
                    }
                }

                // The MAC key dispersion factor must be a multiple of 8 characters. An empty
                // string passes, since 0 % 8 == 0.
                if (macKeyDisperFactor == null || macKeyDisperFactor.length() % 8 != 0) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyDisperFactor Invalid, ", macKeyDisperFactor);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyDisperFactor Invalid,", macKeyDisperFactor);
                }
            }


            // The command head must be present and may hold at most 32 characters.
            if (commandHead == null) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.", commandHead);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
                        commandHead);
            }
            if (commandHead.length() < 0 || commandHead.length() > 32) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.", commandHead);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
                        commandHead);
            }

            if (random == null) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.", commandHead);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
                        commandHead);
            }

            if (random.length() < 0 || random.length() > 32) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.", commandHead);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
                        commandHead);
            }

            // The IV must be a multiple of 8 characters. An empty IV passes this check.
            if (IV == null || IV.length() % 8 != 0) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter IV <%d> Invalid.", IV);//当前传入参数IV值
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter IV <%d> Invalid.",
                        IV);
            }
            if (cipherMAC == null) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter cipherMAC <%d> Invalid.", cipherMAC);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter cipherMAC <%d> Invalid.",
                        cipherMAC);
            }
        }
        // keyHead is required whatever the inputType. A null value is rejected and the length may
        // be at most 32 characters.
        if (keyHead != null) {
            if (keyHead.length() < 0 || keyHead.length() > 32) {

                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.", keyHead);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
                        keyHead);
            }
        }else {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.", keyHead);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.", keyHead);

        }


        // The cipher must be non-null and have an even number of characters, as whole hex byte
        // pairs. An empty cipher passes.
        if (cipher == null || cipher.length() % 2 != 0) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter cipher <%d> Invalid.", cipher);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter cipher <%d> Invalid.",
                    cipher);
        }

        // The three key type strings are parsed base 16, so "00A" becomes 10. A string that is not
        // hex raises NumberFormatException rather than TAException.
        String[] result = hardLib.KI_importKeyByTranserKey(inputType, encAlgModel, macAlgModel, macValueType,
                Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor, Integer.parseInt(imporKeyType, 16), imporKeyFlag,
                imporKeyStoreFlag, imporKeyIndex, imporKeyLabel, Integer.parseInt(macKeyType, 16), macKey, macKeyDisperFactor,
                keyHead, commandHead, random, IV,cipher, cipherMAC);
        return result;
    }



    /**
     * Checks the arguments, then asks the hardware library to export a key encrypted under a
     * protection key. proKey and exportKey may each be an Integer index or a String. A null value
     * for either is rejected, and the message names the allowed types.
     */
    public String[] encExportKeyByProKey(int encAlgModel, int proKeyType, Object proKey,
                                         String proKeyDisperFactor,
                                         int sessionKeyType, String sessionKeyFactor,
                                         String exportKeyType, Object exportKey,
                                         String exporKeyDisperFactor,
                                         String keyHead,//HEX
                                         char extendFlag, int PADFlag, String IV) throws TAException {
        if (proKey != null) {
            // An Integer protection key is an index and must lie in 1..2048. A String key is not
            // checked here.
            if (proKey instanceof Integer) {
                if (((int) proKey) > 2048 || ((int) proKey) < 1) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");
                }
            }

            // The protection key dispersion factor must be a multiple of 32 characters, for
            // example 0, 32 or 64.
            if (proKeyDisperFactor.length() % 32 != 0) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%s> Invalid.",
                        proKeyDisperFactor.length());
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%s> Invalid.",
                        proKeyDisperFactor.length());
            }


            // Values above 0x05 are rejected here. Negative values reach the default branch of the
            // switch below and are rejected there.
            if (sessionKeyType > 0x05) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.",
                        sessionKeyType);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.",
                        sessionKeyType);
            }
            // Each session key type sets the length rule for sessionKeyFactor. Type 1 needs a
            // multiple of 16 characters. Types 2 and 5 need a multiple of 32. Types 0, 3 and 4 do
            // not check the factor.
            switch (sessionKeyType) {

                case 0x00:
                    break;
                case 0x01:
                    if (sessionKeyFactor.length() % 16 != 0) {
                        Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter sessionKeyFactor <%s> Invalid.  When sessionKeyType=1"
                                , sessionKeyFactor.length());
                        throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter sessionKeyFactor <%s> Invalid.  When sessionKeyType=1",
                                sessionKeyFactor.length());
                    }
                    break;
                case 0x03:
                case 0x04:
                    break;
                case 0x02:
                case 0x05:
                    if (sessionKeyFactor.length() % 32 != 0) {
                        Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter sessionKeyFactor <%s> Invalid. When sessionKeyType=5 ",
                                sessionKeyFactor.length());
                        throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter sessionKeyFactor <%s> Invalid.  When sessionKeyType=5",
                                sessionKeyFactor.length());
                    }
                    break;
                default:
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.",
                            sessionKeyType);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.",
                            sessionKeyType);
            }

            exportKeyType = KeyUtil.getKeyType(exportKeyType);
            if (exportKey != null) {
                // An Integer export key must be an index in 1..2048, the same range as the
                // protection key.
                if (exportKey instanceof Integer) {
                    if (((int) exportKey) > 2048 || ((int) exportKey) < 1) {
                        Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exportKey Invalid, between '1' and '2048'");
                        throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exportKey Invalid, between '1' and '2048'");
                    }
                }
                // The export key dispersion factor follows the same 32-character multiple rule as
                // the protection key factor.
                if (exporKeyDisperFactor.length() % 32 != 0) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exporKeyDisperFactor <%s> Invalid.",
                            exporKeyDisperFactor);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exporKeyDisperFactor <%s> Invalid.",
                            exporKeyDisperFactor);
                }
                // keyHead must have an even number of characters, as whole hex bytes. An empty
                // head passes.
                if (keyHead.length() % 2 != 0) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%s> Invalid.",
                            keyHead);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%s> Invalid.",
                            keyHead);
                }

                if (String.valueOf(extendFlag).length() > 1) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter extendFlag <%c> Invalid.",
                            extendFlag);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter extendFlag <%c> Invalid.",
                            extendFlag);
                }

                // The IV is checked only when extendFlag is 'P' and encAlgModel is 1. In that case
                // it must be exactly 16 or 32 characters. A null IV is logged with length 0.
                if (extendFlag == 'P') {

                    if (encAlgModel == 1) {
                        if (IV == null || (IV.length() != 16 && IV.length() != 32)) {
                            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter IV <%d> Invlvalid."
                                    , IV == null ? 0 : IV.length());
                            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter IV <%d> Invlvalid."
                                    , IV == null ? 0 : IV.length());
                        }
                    }
                }

                // Only exportKeyType is parsed from hex here. proKeyType and sessionKeyType are
                // already ints and are passed through unchanged.
                String[] result = hardLib.SH_encExportKeyByProKey(encAlgModel, proKeyType, proKey,
                        proKeyDisperFactor, sessionKeyType, sessionKeyFactor,
                        Integer.parseInt(exportKeyType, 16), exportKey, exporKeyDisperFactor,
                        keyHead, extendFlag, PADFlag, IV);
                return result;
            }
            else{
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter exportKey Invalid, 'int' or 'String'.");
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter exportKey Invalid, 'int' or 'String'.");
            }
        } else{
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");
        }
    }


	

	/**
	 * Validates every argument locally before calling hardLib, so a bad value fails with
	 * FRMERR_PARAMETER and a logged message instead of reaching the device. Returns the list that
	 * SI_encImportKeyByProKeyEx produces; validation is identical to encImportKeyByProKey, so a
	 * rule changed in one should be changed in the other.
	 */
	public ArrayList<String> encImportKeyByProKeyEx( int encAlgModel, int proKeyType, Object proKey, String proKeyDisperFactor,
			int sessionKeyType, String sessionKeyFactor, String strImporKeyType, char imporKeyFlag, String imporKeyCipher, char imporKeyStoreFlag, 
			int imporKeyIndex, String imporKeyLabel, String keyHead, char extendFlag, int PADFlag, String IV, String KEYCV ) throws TAException {

		// A null proKey is rejected by the else branch with a message naming 'int' or 'String'.
		// Any non-null object passes this check, and only an Integer is range-checked.
		if ( proKey != null ) {
			if ( proKey instanceof Integer ) {
				// An Integer proKey is treated as a key index and must lie in 1..2048, the same
				// range used for imporKeyIndex and keyIndex.
				if ( ((Integer)proKey).intValue() < 1 || ((Integer)proKey).intValue() > 2048 ) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");					
				}
			}
			
			// A null dispersion factor becomes empty, and empty passes the length check below
			// because 0 % 32 == 0, so null and "" mean the same thing.
			if ( proKeyDisperFactor == null ) proKeyDisperFactor = "";
			// The factor must be whole 32-character blocks, for example 0, 32 or 64 characters. A
			// length of 48 is rejected.
			if ( proKeyDisperFactor.length() % 32 != 0 ) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor);				
			}
			
			// This guard only catches values above 5. Negative values fall through to the default
			// branch of the switch, which rejects them with the same message.
			if ( sessionKeyType > 5 ) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);				
			}
			
			if ( sessionKeyFactor == null ) sessionKeyFactor = "";
			// The factor length rule depends on sessionKeyType. Types 0, 3 and 4 ignore the
			// factor, type 1 needs multiples of 16 characters, and types 2 and 5 need multiples of
			// 32. An empty factor passes every case.
			switch (sessionKeyType) {
				case 0:
				case 3:
				case 4:
					break;
				case 1:
					if ( sessionKeyFactor.length() % 16 != 0 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);						
					}
					break;
				case 5:
				case 2:
					if ( sessionKeyFactor.length() % 32 != 0 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);						
					}
					break;
				default:
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);					
			}			
			String imporKeyType;
			// Resolved before the flag switch and later parsed as hexadecimal with
			// Integer.parseInt(..., 16). A result that is not hex throws NumberFormatException
			// rather than TAException.
			imporKeyType = KeyUtil.getKeyType(strImporKeyType);
			
			// Only these eleven flag letters are accepted. Any other character is rejected by the
			// default branch before hardLib is called.
			switch ( imporKeyFlag ) {
				case 'L':
				case 'M':
				case 'N':
				case 'P':
				case 'Q':
				case 'R':
				case 'T':
				case 'U':
				case 'X':
				case 'Y':
				case 'Z':	
					if ( imporKeyCipher == null || imporKeyCipher.length() == 0) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyCipher <%s> Invalid.", imporKeyCipher);
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyCipher <%s> Invalid.", imporKeyCipher);						
					}
					// Index and label are checked only when the key is stored under 'K'. For other
					// store flags they are passed through unchecked, and imporKeyLabel may then be
					// null.
					if ( imporKeyStoreFlag == 'K' ) {
						if ( imporKeyIndex < 1 || imporKeyIndex > 2048 ) {
							// The message names exporKeyDisperSeries, but the value checked and
							// printed is imporKeyIndex.
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exporKeyDisperSeries <%04d> Invalid.", imporKeyIndex );
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exporKeyDisperSeries <%04d> Invalid.",imporKeyIndex  );
						}					
						// Throws NullPointerException if imporKeyLabel is null while
						// imporKeyStoreFlag is 'K'.
						if ( imporKeyLabel.length() > 16 ) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyLabel <%s> Invalid.", imporKeyLabel );
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyLabel <%s> Invalid.", imporKeyLabel  );
						}
					}
					// keyHead is dereferenced for every accepted flag, so it must be non-null. Up
					// to 64 characters are allowed.
					if ( keyHead.length() > 64 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter keyHead <%d> Invalid.", keyHead.length() );
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter keyHead <%d> Invalid.",keyHead.length() );
					}
					// A char always converts to a one-character string, so this check never fires.
					if ( String.valueOf(extendFlag).length() > 1 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter extendFlag <%c> Invalid.", extendFlag  );
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter extendFlag <%c> Invalid.", extendFlag  );
					}
					// IV and KEYCV are required only for extendFlag 'P' combined with encAlgModel
					// 1. In every other combination they are passed on as given, including null.
					if ( extendFlag == 'P' && encAlgModel == 1 ) {
						// Because && binds tighter than ||, this reads as null, or a length that
						// is neither 16 nor 32. So an IV of 16 or 32 characters is accepted.
						if ( IV == null || IV.length()!=16 && IV.length()!=32 ) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
						}
						if ( KEYCV == null ) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter KEYCV <%s> Invalid.", KEYCV);
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter KEYCV <%s> Invalid.", KEYCV); 							
						}
					}
					ArrayList<String> result = this.hardLib.SI_encImportKeyByProKeyEx(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, Integer.parseInt(imporKeyType, 16), imporKeyFlag, imporKeyCipher, 
							imporKeyStoreFlag, imporKeyIndex, imporKeyLabel, keyHead, extendFlag, PADFlag, IV, KEYCV );	
					return result;
				default:
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyFlag <%c> Invalid.", imporKeyFlag  );
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyFlag <%c> Invalid.", imporKeyFlag  );
			}
			
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");		
		}
	}	

	/**
	 * Same validation as encImportKeyByProKeyEx; only the hardLib call and the return type
	 * (String[]) differ.
	 */
	public String[] encImportKeyByProKey( int encAlgModel, int proKeyType, Object proKey, String proKeyDisperFactor,
			int sessionKeyType, String sessionKeyFactor, String strImporKeyType, char imporKeyFlag, String imporKeyCipher, char imporKeyStoreFlag, 
			int imporKeyIndex, String imporKeyLabel, String keyHead, char extendFlag, int PADFlag, String IV, String KEYCV ) throws TAException {

		if ( proKey != null ) {
			if ( proKey instanceof Integer ) {
				if ( ((Integer)proKey).intValue() < 1 || ((Integer)proKey).intValue() > 2048 ) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");					
				}
			}
			
			if ( proKeyDisperFactor == null ) proKeyDisperFactor = "";
			if ( proKeyDisperFactor.length() % 32 != 0 ) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor);				
			}
			
			if ( sessionKeyType > 5 ) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);				
			}
			
			if ( sessionKeyFactor == null ) sessionKeyFactor = "";
			switch (sessionKeyType) {
				case 0:
				case 3:
				case 4:
					break;
				case 1:
					if ( sessionKeyFactor.length() % 16 != 0 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);						
					}
					break;
				case 5:
				case 2:
					if ( sessionKeyFactor.length() % 32 != 0 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);						
					}
					break;
				default:
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);					
			}			
			String imporKeyType;
			imporKeyType = KeyUtil.getKeyType(strImporKeyType);
			
			switch ( imporKeyFlag ) {
				case 'L':
				case 'M':
				case 'N':
				case 'P':
				case 'Q':
				case 'R':
				case 'T':
				case 'U':
				case 'X':
				case 'Y':
				case 'Z':	
					if ( imporKeyCipher == null || imporKeyCipher.length() == 0) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyCipher <%s> Invalid.", imporKeyCipher);
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyCipher <%s> Invalid.", imporKeyCipher);						
					}
					if ( imporKeyStoreFlag == 'K' ) {
						if ( imporKeyIndex < 1 || imporKeyIndex > 2048 ) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exporKeyDisperSeries <%04d> Invalid.", imporKeyIndex );
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exporKeyDisperSeries <%04d> Invalid.",imporKeyIndex  );
						}					
						if ( imporKeyLabel.length() > 16 ) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyLabel <%s> Invalid.", imporKeyLabel );
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyLabel <%s> Invalid.", imporKeyLabel  );
						}
					}
					if ( keyHead.length() > 64 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter keyHead <%d> Invalid.", keyHead.length() );
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter keyHead <%d> Invalid.",keyHead.length() );
					}
					if ( String.valueOf(extendFlag).length() > 1 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter extendFlag <%c> Invalid.", extendFlag  );
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter extendFlag <%c> Invalid.", extendFlag  );
					}
					if ( extendFlag == 'P' && encAlgModel == 1 ) {
						if ( IV == null || IV.length()!=16 && IV.length()!=32 ) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
						}
						if ( KEYCV == null ) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter KEYCV <%s> Invalid.", KEYCV);
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter KEYCV <%s> Invalid.", KEYCV); 							
						}
					}
					String[] result = this.hardLib.SI_encImportKeyByProKey(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, Integer.parseInt(imporKeyType, 16), imporKeyFlag, imporKeyCipher, 
							imporKeyStoreFlag, imporKeyIndex, imporKeyLabel, keyHead, extendFlag, PADFlag, IV, KEYCV );	
					return result;
				default:
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyFlag <%c> Invalid.", imporKeyFlag  );
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyFlag <%c> Invalid.", imporKeyFlag  );
			}
			
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");		
		}
	}		
	
	/**
	 * Passes the arguments straight to hardLib with no range check, unlike the import methods.
	 */
	public String[] deleteKey(int keyType, int keyIndex) throws TAException{
		String[] result =hardLib.KF_deleteKey(keyType, keyIndex);
		return result;
	}
	
	/**
	 * Imports a symmetric key into slot keyIndex. A null keyCipher, keyCV or keyLabel throws
	 * NullPointerException before any TAException.
	 */
	public String[] importSymKey( String strKeytype , String keyCipher, String keyCV, int keyIndex, String keyLabel ) throws TAException {
		String keyType;
		keyType = KeyUtil.getKeyType(strKeytype);
		// Accepted cipher lengths are 16, 33, 49 and 65 characters. The three longer values are
		// each one more than a multiple of 16 (32+1, 48+1, 64+1).
		if ( keyCipher.length() != 16 && keyCipher.length() != 33 && keyCipher.length() != 49 && keyCipher.length() != 65 ) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCipher <%d> Invalid.", keyCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCipher <%d> Invalid.", keyCipher.length());
		}
		// The check value must be exactly 16 characters.
		if ( keyCV.length() != 16 ) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCV <%d> Invalid.", keyCV.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCV <%d> Invalid.", keyCV.length());
		}		
		if ( keyIndex < 1 || keyIndex > 2048 ){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyIndex <%d> Invalid.", keyIndex );
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyIndex <%d> Invalid.", keyIndex  );
		}	
		if ( keyLabel.length() > 16 ) {
			// The format uses %s with an int length; this prints the number as text and does not
			// throw.
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyLabel <%s> Invalid.", keyLabel.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyLabel <%s> Invalid.", keyLabel.length());
		}
		// keyType is parsed as hexadecimal here. This happens after all length checks, so a length
		// error is reported before any NumberFormatException from the type.
		String[] result = this.hardLib.KA_importSymKey( Integer.parseInt( keyType, 16), keyCipher, keyCV, keyIndex, keyLabel );
		return result;	
	}


	/**
	 * Each public method checks its arguments and throws TAException before calling hardLib, so a bad
	 * value never reaches the device layer.
	 */
	// ---------------------------------key-------------------------------------
	/**
	 * 以密文形式导入对称密钥
	 * 
	 * @param keyType 密钥类型
	 * @param keyCipher 密钥密文
	 * @param keyCV 密钥校验值
	 * @param keyIndex 密钥索引
	 * @param keyLabel 密钥标签
	 * @param cover 是否覆盖，0或1
	 * @return 各设备的失败信息列表
	 * @throws TAException
	 */
	public ArrayList<String> importSymKey(String keyType, String keyCipher, String keyCV, int keyIndex, String keyLabel, int cover)
			throws TAException {

		// The key type is normalised first because it is later parsed as a hexadecimal number for
		// the device call.
		keyType=KeyUtil.getKeyType(keyType);
		
		if (cover!=1&&cover!=0) {
			Logger.appendError(FRMERR_CONFIG_PARAMETER, "The cover parameter <%d> Invalid.", cover);
			throw new TAException(FRMERR_CONFIG_PARAMETER, "The cover parameter <%d> Invalid.", cover);
		}
		
		// keyCipher must be 16, 33, 49 or 65 characters long; any other length is rejected before
		// any device is touched.
		if (keyCipher.length() != 16 && keyCipher.length() != 33&& keyCipher.length() != 49&& keyCipher.length() != 65 ) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter keyCipher <%d> Invalid.", keyCipher.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter keyCipher <%d> Invalid.", keyCipher.length());
		}
		if (keyCV.length() != 16) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter keyCV <%d> Invalid.", keyCV.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter keyCV <%d> Invalid.", keyCV.length());
		}
		if (keyIndex < 1) {
			Logger.appendError(FRMERR_PARAMETER, "Value of parameter keyIndex <%d> Invalid.", keyIndex);
			throw new TAException(FRMERR_PARAMETER, "Value of parameter keyIndex <%d> Invalid.", keyIndex);
		}
		// An empty label passes; only labels longer than 16 characters are refused.
		if (keyLabel.length()>16) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter keyLabel <%s> Invalid.", keyLabel.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter keyLabel <%s> Invalid.", keyLabel.length());
		}
		//覆盖密钥
		if (cover==1) {
			// With cover set to 1 the key is written to every device first, and the read-back loop
			// below then catches any device where it did not land. With cover 0 nothing is written
			// up front, so only devices that report no key at this index get the key and existing
			// keys stay.
			hardLib.KA_importSymKey(Integer.parseInt(keyType,16),keyCipher,keyCV,keyIndex,keyLabel);
		}
		//检查是否导入过
		ArrayList<Communication.Ret> rets = hardLib.KG_readKeyInfoBufferSwapAll(keyIndex);
		//判断是否导入过，导入过返回密钥导入结果列表
		ArrayList<String> result = new ArrayList<String>();
		int retsLength=rets.size();
		//判断是否导入成功
		for(int i=0;i<retsLength;i++){
			Communication.Ret ret = rets.get(i);
			// A first return byte of 100 marks a device that could not be reached; it is reported
			// and skipped, so no response code is parsed from it.
			if (ret.getHsmReturn()[0]==100) {
				result.add(ret.getName()+": Failed to get key. Socket error.");
				continue;
			}
			int rc = Driver.Commands.CommandKG.checkResponse(ret.getHsmReturn());
			//未导入成功
			if (rc==45) {
				String[] ipAndPort = ret.getName().split(" ");
				// The host is taken from the part of the device name before the first space,
				// dropping its first five characters; this relies on the name format that
				// Communication.Ret uses.
				String host = ipAndPort[0].substring(5);
				try {
					hardLib.KA_importSymKey(Integer.parseInt(keyType,16),keyCipher,keyCV,keyIndex,keyLabel,host);
				} catch (TAException e) {
					// A failed import on one device is recorded and the loop goes on, so the other
					// devices are still processed.
					result.add(ret.getName()+": Failed to save key. ErrorCode is: "+e.getErrorCode());
				}
				
			}else if (rc!=0) {
				Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
				result.add(ret.getName()+": Failed to get key. ErrorCode is: "+rc);
			}
		}
		// An empty list means every device either already held the key or took it; each entry
		// names one device and why it failed.
		return result;
	}

	/**
	 * 
	 * @param srcKeyType
	 * @param srcKey		源密钥
	 * @param subKeyType
	 * @param subKeyFlag	密钥分量标识
	 * @param disperAlgModel 算法标志
	 * @param disperSeries 分散次数
	 * @param disperFactor 分散因子
	 * @param keyComponentNum	分量个数
	 * @return		分散结果
	 * @throws TAException
	 */
	public String[][] disperKeyOutputComponentCipher(String srcKeyType,Object srcKey,
			String subKeyType, char subKeyFlag, int disperAlgModel,
			int disperSeries, String disperFactor, int keyComponentNum) throws TAException {

		
		srcKeyType=KeyUtil.getKeyType(srcKeyType);
		// srcKey may be an Integer, which must be an index from 1 to 2048, or any other non-null
		// object, which is passed on unchecked; null is rejected.
		if (srcKey!=null) {
			if (srcKey instanceof Integer) {
				if (((Integer)srcKey > 2048 || (Integer)srcKey < 1)) {
					Logger.appendError(FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
					throw new TAException(FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
		}else {
			Logger.appendError(FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");	
		}
		subKeyType=KeyUtil.getKeyType(subKeyType);
		// Only the component flags U, R, L, X, P, Q and N are accepted.
		switch (subKeyFlag) {
		case 'U':
		case 'R':
		case 'L':
		case 'X':
		case 'P':
		case 'Q':
		case 'N':
			break;

		default:
			Logger.appendError(FRMERR_ALGORITHM_INVALID, "Value of parameter subKeyFlag <%c> Invalid.", subKeyFlag);
			throw new TAException(FRMERR_ALGORITHM_INVALID, "Value of parameter subKeyFlag <%c> Invalid.", subKeyFlag);
		}

		// Only an upper bound is enforced, so negative values of disperAlgModel pass.
		if (disperAlgModel >3) {
			Logger.appendError(FRMERR_PARAMETER, "Value of parameter disperAlgModel <%d> Invalid.",disperAlgModel);
			throw new TAException(FRMERR_PARAMETER, "Value of parameter disperAlgModel <%d> Invalid.",disperAlgModel);
		}
		if (disperSeries < 1 || disperSeries > 8) {
			Logger.appendError(FRMERR_PARAMETER, "Value of parameter disperSeries <%d> Invalid.",disperSeries);
			throw new TAException(FRMERR_PARAMETER, "Value of parameter disperSeries <%d> Invalid.",disperSeries);
		}
		// disperFactor must be a whole number of 16-character blocks, e.g. 32 characters for two
		// blocks; an empty string also passes.
		if (disperFactor.length()%16 != 0) {
			Logger.appendError(FRMERR_ALGORITHM_INVALID, "Length of parameter disperFactor <%s> Invalid.",disperFactor.length());
			throw new TAException(FRMERR_ALGORITHM_INVALID, "Length of parameter disperFactor <%s> Invalid.",disperFactor.length());
		}
		// Between 2 and 8 key components are allowed.
		if (keyComponentNum < 2 || keyComponentNum > 8) {
			Logger.appendError(FRMERR_PARAMETER, "Value of parameter keyComponentNum <%d> Invalid.",keyComponentNum);
			throw new TAException(FRMERR_PARAMETER, "Value of parameter keyComponentNum <%d> Invalid.",keyComponentNum);
		}
		String [][] result = hardLib.KE_disperKeyOutputComponentCipher(Integer.parseInt(srcKeyType, 16), srcKey,
				Integer.parseInt(subKeyType, 16), subKeyFlag, disperAlgModel, disperSeries, disperFactor,
				keyComponentNum);
		return result;
	}
	
	/**
	 * 
	 * @param encAlgModel
	 * @param proKey
	 * @param keyData
	 * @param cardCounter
	 * @param keyHeadLength
	 * @param disperSeries
	 * @param disperFactor
	 * @param UDK
	 * @return
	 * @throws TAException
	 */
	public String[] encExportKey(int encAlgModel,Object proKey,String keyData,String cardCounter,int keyHeadLength,int disperSeries,String disperFactor,List<List<Object>> UDK) throws TAException {
		
		// proKey follows the same rule as srcKey: either an Integer index from 1 to 2048 or a
		// non-null object.
		if (proKey!=null) {
			if (proKey instanceof Integer) {
				if (((Integer)proKey > 2048 || (Integer)proKey < 1)) {
					Logger.appendError(FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");
					throw new TAException(FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");
				}
			}
		}else {
			Logger.appendError(FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException(FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");	
		}
		
		if (keyData.length()!=12) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of keyData keyData <%d> Invalid.",keyData.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of keyData keyData <%d> Invalid.",keyData.length());
		}
		if (cardCounter.length()!=4) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",cardCounter.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",cardCounter.length());
		}
		if (keyHeadLength > 32) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Value of parameter keyHeadLength <%d> Invalid.",keyHeadLength);
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Value of parameter keyHeadLength <%d> Invalid.",keyHeadLength);
		}
		if (disperSeries > 8 || disperSeries < 1) {
			Logger.appendError(FRMERR_PARAMETER, "Value of parameter disperSeries <%d> Invalid.",disperSeries);
			throw new TAException(FRMERR_PARAMETER, "Value of parameter disperSeries <%d> Invalid.",disperSeries);
		}
		// Here disperFactor must be a multiple of 32 characters, unlike the 16 used by
		// disperKeyOutputComponentCipher.
		if (disperFactor.length()%32 !=0) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter disperFactor <%d> Invalid.",disperFactor.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter disperFactor <%d> Invalid.",disperFactor.length());
		}
		// Between 1 and 8 UDK entries must be supplied.
		if (UDK.size() > 8 || UDK.size() < 1) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter UDK <%d> Invalid.",UDK.size());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter UDK <%d> Invalid.",UDK.size());
		}
		//校验UDK各项并转换密钥类型
		for (int i = 0; i < UDK.size(); i++) {
			List<Object> list = UDK.get(i);
			 String exportkeyType = KeyUtil.getKeyType((String)list.get(0));
			 list.set(0, exportkeyType);
			 
			 Object   exportKeyType =  list.get(1);
			 if (exportKeyType==null) {
				 Logger.appendError(FRMERR_PARAMETER, "Type of parameter exportKey Invalid, 'int' or 'String'.");
					throw new TAException(FRMERR_PARAMETER, "Type of parameter exportKey Invalid, 'int' or 'String'.");	
			}
			 if (exportKeyType instanceof Integer) {
					if (((Integer)exportKeyType > 2048 || (Integer)exportKeyType < 1)) {
						Logger.appendError(FRMERR_PARAMETER, "Value of parameter exportKeyType Invalid, between '1' and '2048'");
						throw new TAException(FRMERR_PARAMETER, "Value of parameter exportKeyType Invalid, between '1' and '2048'");
					}
				}
			 String exportkeyHeadLength = (String) list.get(2);
			 // The header is counted in characters and is expected to be twice keyHeadLength, e.g.
			 // 16 characters for keyHeadLength 8, since two characters make up each byte.
			 if (exportkeyHeadLength.length()/2!=keyHeadLength) {
				 Logger.appendError(FRMERR_PARAMETER, "Length of parameter exportkeyHeadLength <%d> Invalid.",exportkeyHeadLength);
				 throw new TAException(FRMERR_PARAMETER, "Length of parameter exportkeyHeadLength <%d> Invalid.",exportkeyHeadLength);
			}
		}
		String[] result = hardLib.G2_encExportKey(encAlgModel, proKey, keyData, cardCounter, keyHeadLength, disperSeries, disperFactor, UDK);
		return result;

	}
	
	/**
	 * 
	 * @param encAlgModel
	 * @param srcKey
	 * @param keyData
	 * @param cardCounter
	 * @param confData
	 * @param paddingFlag
	 * @return
	 * @throws TAException
	 */
	public String encConfidentialData(int encAlgModel,Object srcKey,String keyData,String cardCounter,String confData,int paddingFlag) throws TAException{
		if (srcKey!=null) {
			if (srcKey instanceof Integer) {
				if (((Integer)srcKey > 2048 || (Integer)srcKey < 1)) {
					Logger.appendError(FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
					throw new TAException(FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
		}else {
			Logger.appendError(FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");	
		}
		if (keyData.length()!=12) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of keyData keyData <%d> Invalid.",keyData.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of keyData keyData <%d> Invalid.",keyData.length());
		}
		if (cardCounter.length()!=4) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",cardCounter.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",cardCounter.length());
		}
		// confData is limited to 984 characters; an empty string is allowed.
		if (confData.length() > 984) {
			Logger.appendError(FRMERR_PARAMETER, "Length of parameter confData <%d> Invalid.",confData.length());
			throw new TAException(FRMERR_PARAMETER, "Length of parameter confData <%d> Invalid.",confData.length());
		}
		// Only values above 5 are rejected, so negative padding flags pass through.
		if (paddingFlag >5) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter paddingFlag <%d> Invalid.",paddingFlag);
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter paddingFlag <%d> Invalid.",paddingFlag);
		}
		String result = hardLib.G3_encConfidentialData(encAlgModel, srcKey, keyData, cardCounter, confData, paddingFlag);
		return result;
	}
	
	/**
	 * 
	 * @param encAlgModel
	 * @param srcKey
	 * @param keyData
	 * @param cardCounter
	 * @param confData
	 * @param paddingFlag
	 * @return
	 * @throws TAException
	 */
	public String encData(int encAlgModel,Object srcKey,String keyData,String cardCounter,String confData,int paddingFlag) throws TAException{
		if (srcKey!=null) {
			if (srcKey instanceof Integer) {
				if (((Integer)srcKey > 2048 || (Integer)srcKey < 1)) {
					Logger.appendError(FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
					throw new TAException(FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
		}else {
			Logger.appendError(FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");	
		}
		if (keyData.length()!=12) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of keyData keyData <%d> Invalid.",keyData.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of keyData keyData <%d> Invalid.",keyData.length());
		}
		if (cardCounter.length()!=4) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",cardCounter.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",cardCounter.length());
		}
		if (confData.length() > 984) {
			Logger.appendError(FRMERR_PARAMETER, "Length of parameter confData <%d> Invalid.",confData.length());
			throw new TAException(FRMERR_PARAMETER, "Length of parameter confData <%d> Invalid.",confData.length());
		}
		if (paddingFlag >5) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter paddingFlag <%d> Invalid.",paddingFlag);
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter paddingFlag <%d> Invalid.",paddingFlag);
		}
		String result = hardLib.G4_encData(encAlgModel, srcKey, keyData, cardCounter, confData, paddingFlag);
		return result;
	}




	/**
	 * This method validates the inputs and then asks the device to encrypt confData and compute a
	 * MAC over it. paddingFlag must be at most 5 and ICVFlag at most 1. Negative values for either
	 * are not rejected here.
	 */
	public String encDataMAC(int macAlgModel, Object srcKey, String keyData, String cardCounter, String confData,
			int paddingFlag, int ICVFlag, String ICV) throws TAException {
		// A null srcKey skips every check and ends in the type error below. A non-null value of
		// any type other than Integer is passed to the device as is.
		if (srcKey != null) {
			// Only an Integer slot number is range-checked, to 1..2048. A String key reference is
			// not validated here.
			if (srcKey instanceof Integer) {
				if (((Integer) srcKey).intValue() > 2048 || ((Integer) srcKey).intValue() < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'",
							new Object[0]);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
			// keyData must be exactly 12 characters and cardCounter exactly 4. A null in either
			// throws NullPointerException rather than TAException.
			if (keyData.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of keyData keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of keyData keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
			}

			if (cardCounter.length() != 4) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter cardCounter <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCounter.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter cardCounter <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCounter.length()) });
			}

			// This limit counts characters, with no halving. testDataMAC halves the length first,
			// so the same hex input can pass there and fail here.
			if (confData.length() > 984) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter confDataLength Invalid, between '0' and '984' byte", new Object[0]);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter confDataLength Invalid, between '0' and '984' byte");
			}
			if (paddingFlag > 5) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter paddingFlag <%d> Invalid",
						new Object[] { Integer.valueOf(paddingFlag) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter paddingFlag <%d> Invalid",
						new Object[] { Integer.valueOf(paddingFlag) });
			}
			if (ICVFlag > 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter ICVFlag Invalid",
						new Object[]{ Integer.valueOf(ICVFlag) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter ICVFlag Invalid",
						new Object[] { Integer.valueOf(ICVFlag) });
			}
			// The halved length must be 8. Integer division accepts both 16 and 17 characters, and
			// an empty or null ICV is not allowed even when ICVFlag is 0.
			if (ICV.length() / 2 != 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter paddingFlag <%d> Invalid.",
						new Object[] { Integer.valueOf(paddingFlag) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter paddingFlag <%d> Invalid.",
						new Object[] { Integer.valueOf(paddingFlag) });
			}

			// Every check has passed at this point. The hardLib field starts as null and is not
			// assigned in this class, so it must be set before any call reaches here.
			String result = this.hardLib.G5_encDataMAC(macAlgModel, srcKey, keyData, cardCounter, confData,
					paddingFlag, ICVFlag, ICV);

			return result;
		}
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
				"Type of parameter srcKey Invalid, 'int' or 'String'.", new Object[0]);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER,
				"Type of parameter srcKey Invalid, 'int' or 'String'.");
	}

	public String[] testDataMAC(int macAlgModel, Object srcKey, String keyData, String cardCounter, String confData,
			int paddingFlag, int ICVFlag, String ICV, String testMAC) throws TAException {
		if (srcKey != null) {
			if (srcKey instanceof Integer) {
				if (((Integer) srcKey).intValue() > 2048 || ((Integer) srcKey).intValue() < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'",
							new Object[0]);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
			// These length rules match encDataMAC: 12 characters for keyData and 4 for
			// cardCounter.
			if (keyData.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of keyData keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of keyData keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
			}

			if (cardCounter.length() != 4) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter cardCounter <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCounter.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter cardCounter <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCounter.length()) });
			}
			// The length is halved to count hex bytes. For example, 1968 characters is 984 bytes
			// and passes, while 1970 characters is 985 and fails.
			int len = confData.length() / 2;
			if (len > 984) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter confDataLength Invalid, between '0' and '984' byte", new Object[0]);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter confDataLength Invalid, between '0' and '984' byte");
			}
			if (paddingFlag > 5) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter paddingFlag <%d> Invalid",
						new Object[] { Integer.valueOf(paddingFlag) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter paddingFlag <%d> Invalid",
						new Object[] { Integer.valueOf(paddingFlag) });
			}
			if (ICVFlag > 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter ICVFlag  <%d> Invalid",
						new Object[]{ Integer.valueOf(ICVFlag) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter  <%d> ICVFlag Invalid",
						new Object[] { Integer.valueOf(ICVFlag) });
			}
			// This is the same 16-or-17-character rule as in encDataMAC.
			if (ICV.length() / 2 != 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter ICV <%d> Invalid.",
						new Object[] { ICV });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter ICV <%d> Invalid.",
						new Object[] { ICV });
			}
			// testMAC is checked only for null. Any length goes through to the device.
			if (testMAC == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter testMAC  <%d> Invalid",
						new Object[]{ testMAC });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter testMAC  <%d> Invalid",
						new Object[] { testMAC });
			}

			String[] result = this.hardLib.G6_testDataMAC(macAlgModel, srcKey, keyData, cardCounter, confData,
					paddingFlag, ICVFlag, ICV, testMAC);

			return result;
		}
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
				"Type of parameter srcKey Invalid, 'int' or 'String'.", new Object[0]);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER,
				"Type of parameter srcKey Invalid, 'int' or 'String'.");
	}

	/**
	 * This method validates the inputs and hands them to the device for external authentication.
	 * It returns the device's string result.
	 */
	public String externalAuthentication(Object srcKey, String keyData, String hostChallenge, String cardChallenge,
			String cardCipher) throws TAException {
		if (srcKey != null) {
			if (srcKey instanceof Integer) {
				if (((Integer) srcKey).intValue() > 2048 || ((Integer) srcKey).intValue() < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'",
							new Object[0]);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
			if (keyData.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
			}
			// Each of the three challenge and cryptogram inputs must halve to 8, so 16 or 17
			// characters pass.
			if (hostChallenge.length() / 2 != 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter hostChallenge <%d> Invalid.",
						new Object[] { Integer.valueOf(hostChallenge.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter hostChallenge <%d> Invalid.",
						new Object[] { Integer.valueOf(hostChallenge.length()) });
			}
			if (cardChallenge.length() / 2 != 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter cardChallenge <%d> Invalid.",
						new Object[] { Integer.valueOf(cardChallenge.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter cardChallenge <%d> Invalid.",
						new Object[] { Integer.valueOf(cardChallenge.length()) });
			}
			if (cardCipher.length() / 2 != 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter cardCipher <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCipher.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter cardCipher <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCipher.length()) });
			}

			String result = this.hardLib.G7_externalAuthentication(srcKey, keyData, hostChallenge, cardChallenge,
					cardCipher);

			return result;
		}
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
				"Type of parameter srcKey Invalid, 'int' or 'String'.", new Object[0]);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER,
				"Type of parameter srcKey Invalid, 'int' or 'String'.");
	}

	/**
	 * This method validates both key arguments and converts them to strings. Each one may be an
	 * Integer slot or a String reference. It then calls the device to derive and encrypt session
	 * keys.
	 */
	public String[] proEncKMCSessionKey(int encAlgModel, String proKeyType, Object proKey, String prodisperFactor,
			int proKeysessionType, String proKeysessionFactor, Object keyderivationKey, String keydata,
			String cardCounter) throws TAException {
		// The key type is normalised before any checks, so the hex parse at the device call sees
		// the converted form rather than the caller's text.
		proKeyType = KeyUtil.getKeyType(proKeyType);

		String proKeyStr = null;
		// A null proKey is not an instance of either type, so it falls to the type error.
		if (proKey instanceof Integer) {
			if (((Integer) proKey).intValue() > 2048 || ((Integer) proKey).intValue() < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'",
						new Object[0]);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
						"Value of parameter proKey Invalid, between '1' and '2048'");
			}
			// A numeric slot index becomes a zero-padded key reference. For example, 7 becomes
			// "K0007" and 2048 becomes "K2048".
			proKeyStr = String.format("K%04d", new Object[] { (Integer) proKey });
		} else if (proKey instanceof String) {
			proKeyStr = (String) proKey;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, 
					"Type of parameter proKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
					"Type of parameter proKey Invalid, 'int' or 'String'.");
		}

		// Integer division means lengths up to 127 characters pass. For example, 127/32 is 3,
		// while 128/32 is 4 and is rejected.
		if (prodisperFactor.length() / 32 > 3) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter prodisperFactor <%d> Invalid.",
					new Object[] { Integer.valueOf(prodisperFactor.length()) });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
					"Length of parameter prodisperFactor <%d> Invalid.",
					new Object[] { Integer.valueOf(prodisperFactor.length()) });
		}
		// The accepted session types are 0 through 5 inclusive.
		if (proKeysessionType < 0 || proKeysessionType > 5) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKeysessionType <%d> Invalid.",
					new Object[] { Integer.valueOf(proKeysessionType) });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
					"Value of parameter proKeysessionType <%d> Invalid.",
					new Object[] { Integer.valueOf(proKeysessionType) });
		}

		// Session type 1 needs a 16-character factor, and types 2 and 5 need 32. Types 0, 3 and 4
		// leave the factor unchecked, so it may be any length.
		if (proKeysessionType == 1 && proKeysessionFactor.length() != 16) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKeysessionFactor <%s> Invalid.",
					new Object[] { proKeysessionFactor });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKeysessionFactor <%s> Invalid.",
					new Object[] { proKeysessionFactor });
		}
		if ((proKeysessionType == 2 || proKeysessionType == 5) && proKeysessionFactor.length() != 32) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, 
					"Value of parameter proKeysessionFactor <%s> Invalid.",
					new Object[] { proKeysessionFactor });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
					"Value of parameter proKeysessionFactor <%s> Invalid.",
					new Object[] { proKeysessionFactor });
		}

		String keyderivationKeyStr = null;
		// A null keyderivationKey is also rejected here as the wrong type.
		if (keyderivationKey instanceof Integer) {
			if (((Integer) keyderivationKey).intValue() > 2048 || ((Integer) keyderivationKey).intValue() < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, 
						"Value of parameter keyderivationKey Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter keyderivationKey Invalid, between '1' and '2048'");
			}
			// This uses the same "K%04d" form as proKey, so both key arguments reach the device as
			// strings.
			keyderivationKeyStr = String.format("K%04d", new Object[] { (Integer) keyderivationKey });
		} else if (keyderivationKey instanceof String) {
			keyderivationKeyStr = (String) keyderivationKey;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter keyderivationKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter keyderivationKey Invalid, 'int' or 'String'.");
		}
		// Here the length failures use FRMERR_PARAMETER_LENGTH, whereas the MAC methods report
		// FRMERR_PARAMETER.
		if (keydata.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keydata <%d> Invalid.",
					new Object[] { Integer.valueOf(keydata.length()) });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keydata <%d> Invalid.",
					new Object[] { Integer.valueOf(keydata.length()) });
		}
		if (cardCounter.length() != 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
					"Length of parameter cardCounter <%d> Invalid.",
					new Object[] { Integer.valueOf(cardCounter.length()) });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
					"Length of parameter cardCounter <%d> Invalid.",
					new Object[] { Integer.valueOf(cardCounter.length()) });
		}

		// proKeyType is parsed as base 16, so the normalised type must be a hex string. For
		// example, "0A" becomes 10.
		String[] result = this.hardLib.G8_proEncKMCSessionKey(encAlgModel, Integer.parseInt(proKeyType, 16), proKeyStr,
				prodisperFactor, proKeysessionType, proKeysessionFactor, keyderivationKeyStr, keydata, cardCounter);

		return result;
	}

	/**
	 * proKey is forwarded unconverted, so the device receives either an Integer or a String. Only
	 * null is rejected.
	 */
	public List<byte[]> proRSAKey(int encAlgModel, Object proKey, String keyData, String cardCounter, char keyStoreFlag,
			int tarIndex, String privateKey) throws TAException {
		if (proKey != null) {
			if (proKey instanceof Integer) {
			}
			if (keyData.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
			}

			if (cardCounter.length() != 4) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCounter.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCounter.length()) });
			}
			// The two-digit index limit applies only when keyStoreFlag is not 'K'. With 'K', any
			// tarIndex passes this check.
			if ((keyStoreFlag != 'K') && (tarIndex > 99)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarIndex <%d> Invalid.",
						new Object[] { Integer.valueOf(tarIndex) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarIndex <%d> Invalid.",
						new Object[] { Integer.valueOf(tarIndex) });
			}
			// Indexes 99 and 9999 need a privateKey. Other indexes may pass null through to the
			// device.
			if (((tarIndex == 99) || (tarIndex == 9999)) && privateKey == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter privateKey <%d> Invalid.",
						new Object[] { privateKey });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter privateKey <%d> Invalid.",
						new Object[] { privateKey });
			}

			List<byte[]> list = this.hardLib.GF_proRSAKey(encAlgModel, proKey, keyData, cardCounter, keyStoreFlag,
					tarIndex, privateKey);

			return list;
		}
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER, 
				"Type of parameter proKey Invalid, 'int' or 'String'.", new Object[0]);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
				"Type of parameter proKey Invalid, 'int' or 'String'.");
	}

	/**
	 * This method validates its inputs and calls the device to protect an SM2 key. The result
	 * comes back as a list of byte arrays.
	 */
	public List<byte[]> proSM2Key(int encAlgModel, Object proKey, String keyData, String cardCounter, int tarKeyAlg,
			int tarIndex, String SM2PublicKey, String SM2privateKey) throws TAException {
		String proKeyStr = null;
		if (proKey instanceof Integer) {
			// No 1..2048 range check is done here, unlike the other methods. For example, 12345
			// formats as "K12345".
			proKeyStr = String.format("K%04d", new Object[] { (Integer) proKey });
		} else if (proKey instanceof String) {
			proKeyStr = (String) proKey;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, 
					"Type of parameter proKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
					"Type of parameter proKey Invalid, 'int' or 'String'.");
		}
		if (keyData.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
					"Length of parameter keyData <%d> Invalid.",
					new Object[] { Integer.valueOf(keyData.length()) });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
					"Length of parameter keyData <%d> Invalid.",
					new Object[] { Integer.valueOf(keyData.length()) });
		}
		if (cardCounter.length() != 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
					"Length of parameter cardCounter <%d> Invalid.",
					new Object[] { Integer.valueOf(cardCounter.length()) });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
					"Length of parameter cardCounter <%d> Invalid.",
					new Object[] { Integer.valueOf(cardCounter.length()) });
		}
		// Only the two algorithm codes 7 and 256 are accepted.
		if ((tarKeyAlg != 7) && (tarKeyAlg != 256)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter tarKeyAlg <%d> Invalid.", new Object[] { Integer.valueOf(tarKeyAlg) });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter tarKeyAlg <%d> Invalid.", new Object[] { Integer.valueOf(tarKeyAlg) });
		}
		// The SM2 key pair is required only when tarIndex is 9999. SM2privateKey is dereferenced
		// there, so a null value throws NullPointerException rather than TAException.
		if (tarIndex == 9999) {
			if (SM2PublicKey == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, 
						"Value of parameter SM2PublicKey <%d> Invalid.", new Object[] { SM2PublicKey });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
						"Value of parameter SM2PublicKey <%d> Invalid.", new Object[] { SM2PublicKey });
			}
			if (SM2privateKey.length() == 0) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, 
						"Value of parameter SM2privateKey <%d> Invalid.", new Object[] { SM2privateKey });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
						"Value of parameter SM2privateKey <%d> Invalid.", new Object[] { SM2privateKey });
			}
		}
		List<byte[]> list = this.hardLib.G0_proSM2Key(encAlgModel, proKeyStr, keyData, cardCounter, tarKeyAlg, tarIndex,
				SM2PublicKey, SM2privateKey);

		return list;
	}



    /**
     * 将源密钥加密的PIN密文转换为目标格式的PIN密文（使用KMC密钥），参数校验通过后交由加密机处理
     * @param srcKeyType 源密钥类型
     * @param srcKey 源密钥，int型为索引号（1-2048），或String类型
     * @param srcKMCKey KMC密钥，int型为索引号（1-2048），或String类型
     * @param keyData 分散数据（长度12）
     * @param cardCounter 卡计数器（长度4）
     * @param srcPINBLOCKCipher 源密钥加密的PIN密文
     * @param srcPINBLOCKFormat 源pin格式
     * @param srcPINBLOCKId 源pin格式所需的数据（格式4时长度不超过18，否则长度12）
     * @param tarPINBLOCKFormat 目标pin格式
     * @param tarPINBLOCKId 目标pin格式所需的数据（格式4时长度不超过18，否则长度12）
     * @return 目标PIN密文
     * @throws TAException
     */
    public String tKEncPINChangeKMC(String srcKeyType, Object srcKey, Object srcKMCKey, String keyData,String cardCounter, String srcPINBLOCKCipher, int srcPINBLOCKFormat, String srcPINBLOCKId, int tarPINBLOCKFormat, String tarPINBLOCKId) throws TAException{
        String result = null;
        srcKeyType = KeyUtil.getKeyType(srcKeyType);

        // A key may be an Integer index in 1..2048 or any other non-null object; only null and
        // out-of-range integers are rejected here.
        if (srcKey != null) {
			if (srcKey instanceof Integer) {
				if (((Integer) srcKey).intValue() > 2048 || ((Integer) srcKey).intValue() < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter srcKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
		}

       if (srcKMCKey != null) {
			if (srcKMCKey instanceof Integer) {
				if (((Integer) srcKMCKey).intValue() > 2048 || ((Integer) srcKMCKey).intValue() < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKMCKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKMCKey Invalid, between '1' and '2048'");
				}
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKMCKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKMCKey Invalid, 'int' or 'String'.");
		}

        // keyData must be exactly 12 characters; a null keyData throws NullPointerException before
        // any logging.
        if (keyData.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter keyData <%d> Invalid.",keyData.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter keyData <%d> Invalid.",keyData.length());
		}
		
		if (cardCounter.length() != 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.", cardCounter.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.", cardCounter.length());
		}
		
		// The check passes only when the length is under 32, since integer division gives 0 for
		// lengths 0 to 31; a 32-character cipher is rejected, and an empty one is accepted.
		if ((srcPINBLOCKCipher.length() / 32 != 0)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKCipher <%d> Invalid.",
					srcPINBLOCKCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKCipher <%d> Invalid.",
					srcPINBLOCKCipher.length());
		}
		
        // Only an upper bound is enforced, so negative formats reach the device.
        if (srcPINBLOCKFormat > 99) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter srcPINBLOCKFormat <%d> Invalid.", srcPINBLOCKFormat);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcPINBLOCKFormat <%d> Invalid.", srcPINBLOCKFormat);
        }
        
        // Format 4 allows an id of 0 to 18 characters, including empty; every other format needs
        // exactly 12.
        if (srcPINBLOCKFormat == 4) {
			if (srcPINBLOCKId.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKId <%d> Invalid.",
						srcPINBLOCKId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKId <%d> Invalid.",
						srcPINBLOCKId.length());
			}
		} else {
			if (srcPINBLOCKId.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKId <%d> Invalid.",
						srcPINBLOCKId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter srcPINBLOCKId <%d> Invalid.", srcPINBLOCKId.length());
			}
		}
		
		if (tarPINBLOCKFormat > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarPINBLOCKFormat <%d> Invalid.",
					tarPINBLOCKFormat);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarPINBLOCKFormat <%d> Invalid.",
					tarPINBLOCKFormat);
		}
		
		if (tarPINBLOCKFormat == 4) {
			if (tarPINBLOCKId.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarPINBLOCKId <%d> Invalid.",
						tarPINBLOCKId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarPINBLOCKId <%d> Invalid.",
						tarPINBLOCKId.length());
			}
		} else {
			if (tarPINBLOCKId.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarPINBLOCKId <%d> Invalid.",
						tarPINBLOCKId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter tarPINBLOCKId <%d> Invalid.", tarPINBLOCKId.length());
			}
		}
		// srcKeyType is parsed as hexadecimal after normalisation by KeyUtil; a value that is not
		// hex makes parseInt throw NumberFormatException, not TAException.
		result = hardLib.GD_TKEncPINChangeKMC(Integer.parseInt(srcKeyType, 16), srcKey, srcKMCKey, keyData, cardCounter, srcPINBLOCKCipher, srcPINBLOCKFormat, srcPINBLOCKId, tarPINBLOCKFormat, tarPINBLOCKId);
		return result;
	
    }
    
    
    
    
    /**
     * EMV参数校验ARQC/ARPC/TC
     * @param modelAlg 加密的模式算法，1 DES-ECB； 2 DES-CBC；3 3DES-ECB； 4 3DES-CBC
     * @param planId 取中间密钥的方案选择（0-3或9）
     * @param MKAC 应用密钥，int型为索引号（1-2048），或String类型
     * @param IVAC 初始向量
     * @param PANOrder PAN顺序号
     * @param parameteBH 加密的参数个数BH 
     * @param ATC ICC应用交易序号
     * @param transctionsData 交易数据
     * @param applicationCipher 应用密文
     * @param ARC 授权响应码
     * @param CSU 卡安全更新数据
     * @param data ITC ITC+PAD MC+PAD
     * @return 加密机返回的校验结果
     * @throws TAException
     */
    public String[] eMVchackingARQC(int modelAlg,int planId, Object MKAC, String IVAC,String PANOrder, String parameteBH, String ATC, String transctionsData, String applicationCipher, String ARC, String CSU,String data)
            throws TAException{
        String []resule = null;
        // Only an upper bound is enforced, so 0 and negative modes are not rejected here even
        // though the documented modes are 1 to 4.
        if(modelAlg > 4) {
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter modelAlg <%d> Invalid.", modelAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter modelAlg <%d> Invalid.", modelAlg);
        }
        // Accepted plans are any value up to 3, including negatives, plus 9.
        if(planId > 3 && planId != 9) {
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter planId <%d> Invalid.",planId);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter planId <%d> Invalid.", planId);
        }
        
        if (MKAC != null) {
			if (MKAC instanceof Integer) {
				if (((Integer) MKAC).intValue() > 2048 || ((Integer) MKAC).intValue() < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter MKAC Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter MKAC Invalid, between '1' and '2048'");
				}
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter MKAC Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter MKAC Invalid, 'int' or 'String'.");
		}
        
        // IVAC is required to be non-empty only for plans 0 and 1; a null IVAC throws
        // NullPointerException on any plan, since length() is called before the plan test
        // short-circuits only on false.
        if((planId == 0 || planId == 1) && IVAC.length() == 0){
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter IVAC <%s> Invalid.",IVAC);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter IVAC <%s> Invalid.", IVAC);
        }
        // For plans 1 and 3 PANOrder must be 8 to 99 characters; this error uses the message-only
        // constructor, so it carries no FRMERR code unlike the other checks.
        if((planId == 1 || planId == 3)&&(PANOrder.length() > 99 || PANOrder.length() < 8)){
        	Logger.appendError("Length of parameter PANOrder <%d> Invalid.", PANOrder.length());
			throw new TAException("Length of parameter PANOrder <%d> Invalid.", PANOrder.length());
        }
        
        // parameteBH is only tested for null, so an empty string passes for plans 0 and 1.
        if((planId == 0 || planId == 1)&&(parameteBH == null)){
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter parameteBH <%s> Invalid.",parameteBH);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter parameteBH <%s> Invalid.", parameteBH);
        }
        // ATC and applicationCipher must be non-empty for every plan.
        if(ATC.length() == 0){
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter ATC <%s> Invalid.",ATC);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter ATC <%s> Invalid.", ATC);
        }
        // Transaction data is required for plans 0, 1 and 3 but may be empty for 2 and 9.
        if((planId == 0 || planId == 1 || planId == 3)&&transctionsData.length() == 0){
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter transctionsData <%s> Invalid.",transctionsData);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter transctionsData <%s> Invalid.", transctionsData);
        }
        if(applicationCipher.length() == 0){
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter applicationCipher <%s> Invalid.",applicationCipher);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter applicationCipher <%s> Invalid.", applicationCipher);
        }
        if((planId == 1 || planId == 2)&& ARC.length() == 0){
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter ARC <%s> Invalid.",ARC);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter ARC <%s> Invalid.", ARC);
		}
        
        // The planId 4 branch can never run, because plan 4 is rejected above; CSU and data are
        // therefore only checked for plan 3.
        if(planId == 3 || planId == 4){
	        if(CSU.length() == 0){
	        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter CSU <%s> Invalid.",CSU);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter CSU <%s> Invalid.", CSU);
	        }
	        if(data.length() == 0){
	        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter data <%s> Invalid.",data);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter data <%s> Invalid.", data);
	        }
        }
        
        resule = hardLib.KW_EMVchackingARQC(modelAlg,planId, MKAC, IVAC, PANOrder, parameteBH, ATC, transctionsData, applicationCipher, ARC, CSU,data);
   		return resule;
    }
    
    
    /**
     * EMV PIN校验，参数校验通过后交由加密机处理
     * @param modelAlg PIN密钥的加密方式
     * @param planId 方案选择
     * @param mksmi 发卡行主密钥，int型为索引号（1-2048），或String类型
     * @param ivsmi 向量
     * @param panOrder PAN末尾的序号
     * @param parameteBH 加密的参数个数BH
     * @param atc ICC应用交易序号
     * @param ac 应用密文
     * @param proData 过程数据
     * @param mksmc 会话密钥
     * @param ivsmc 会话密钥向量
     * @param tk 转加密的密钥
     * @param offset 偏移
     * @param cipherData 密文
     * @param srcPINType 传入pin类型（0,1）
     * @param srcPINEncKey 明文pin加密的密钥
     * @param srcPinblockAlg 源pin格式
     * @param tarPinblockAlg 目标pin格式
     * @param id pin密码区转加密时的参数
     * @param mkac 源pin格式为41或42时使用的密钥
     * @return	加密机返回的结果
     * @throws TAException
     */
    public String[] eMVchackingPIN(int modelAlg,int planId, Object mksmi, String ivsmi,String panOrder, String parameteBH, String atc, String ac, String proData, Object mksmc, String ivsmc, Object tk, int offset, String cipherData, int srcPINType, Object srcPINEncKey, int srcPinblockAlg, int tarPinblockAlg, String id, Object mkac)throws TAException{
        String []resule = null;
        String mksmiStr = null;
        if (mksmi instanceof Integer) {
			if (((Integer) mksmi).intValue() > 2048 || ((Integer) mksmi).intValue() < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter mksmi Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter mksmi Invalid, between '1' and '2048'");
			} else {
				// An integer index becomes a "K" plus four digits before the call, e.g. 7 gives
				// "K0007" and 2048 gives "K2048"; the other key arguments are passed on as the
				// caller gave them.
				mksmiStr = String.format("K%04d", (Integer) mksmi);
			}
		} else if (mksmi instanceof String) {
			// A String key is passed through unchanged, so an empty string is accepted here.
			mksmiStr = (String) mksmi;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter mksmi Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter mksmi Invalid, 'int' or 'String'.");
		}

		// By De Morgan this requires ivsmi when modelAlg is 0 or planId is 0, 1 or 4, the same
		// condition as the parameteBH check below; for every other combination an empty ivsmi
		// passes.
		if (!(modelAlg != 0 && planId != 0 && planId != 1 && planId != 4)) {
        	if(ivsmi.length() == 0){
        		Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter ivsmi <%d> Invalid.", ivsmi);
    			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter ivsmi <%d> Invalid.", ivsmi);
        	}
        }
        // panOrder must be non-empty for plans 4 and 7 only.
        if(planId == 7 || planId == 4){
        	if(panOrder.length() == 0){
        		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of parameter panOrder <%d> Invalid.", panOrder.length());
    			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter panOrder <%d> Invalid.", panOrder.length());
        	}
        }
        if((modelAlg == 0 || planId == 0 || planId == 1 || planId == 4)){
        	if(parameteBH.length() == 0){
        		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of parameter parameteBH <%d> Invalid.", parameteBH.length());
    			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter parameteBH <%d> Invalid.", parameteBH.length());
        	}
        }
        if((modelAlg == 0 || planId == 0 || planId == 1 || planId == 4 || planId == 9)){
	        if(atc.length() == 0){
	        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of parameter atc <%d> Invalid.", atc.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter atc <%d> Invalid.", atc.length());
	        }
        }
        // The application cryptogram is required for plans 5, 6 and 7.
        if(planId == 5 || planId == 6 ||planId == 7){
	        if(ac.length() == 0){
	        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of parameter ac <%d> Invalid.", ac.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter ac <%d> Invalid.", ac.length());
	        }
        }
        // The session key is validated only for modes 2 and 4; in other modes mksmc is passed to
        // the device unchecked, even if null.
        if(modelAlg == 2 || modelAlg == 4){
        	if (mksmc != null) {
				if (mksmc instanceof Integer) {
					if (((Integer) mksmc).intValue() > 2048 || ((Integer) mksmc).intValue() < 1) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
								"Value of parameter mksmc Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER,
								"Value of parameter mksmc Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter mksmc Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter mksmc Invalid, 'int' or 'String'.");
			}
        	
        }
        // ivsmc must be non-empty in modes 2 and 4 only when planId is 0, 1 or 4.
        if((modelAlg == 2 || modelAlg == 4)&&(planId == 0 || planId == 1 || planId == 4)){
	        if(ivsmc.length() == 0){
	        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of parameter ivsmc <%d> Invalid.", ivsmc.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter ivsmc <%d> Invalid.", ivsmc.length());
	        }
        }
        // The transfer key tk is validated only in mode 2, even though it is always passed to the
        // device.
        if(modelAlg == 2){
        	if (tk != null) {
				if (tk instanceof Integer) {
					if (((Integer) tk).intValue() > 2048 || ((Integer) tk).intValue() < 1) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
								"Value of parameter tk Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER,
								"Value of parameter tk Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tk Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tk Invalid, 'int' or 'String'.");
			}
        	
        }
        
        // In mode 4 the PIN type, the PIN encryption key, the id length and, for source formats 41
        // and 42, mkac are all validated; in other modes they pass through unchecked.
        if(modelAlg == 4){
        	if((srcPINType != 0 && srcPINType != 1)){
        		Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter srcPINType <%d> Invalid.",srcPINType);
    			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcPINType <%d> Invalid.", srcPINType);
        	}
        	if (srcPINEncKey != null) {
				if (srcPINEncKey instanceof Integer) {
					if (((Integer) srcPINEncKey).intValue() > 2048 || ((Integer) srcPINEncKey).intValue() < 1) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
								"Value of parameter srcPINEncKey Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER,
								"Value of parameter srcPINEncKey Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Type of parameter srcPINEncKey Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Type of parameter srcPINEncKey Invalid, 'int' or 'String'.");
			}

        	// id is measured in bytes of hex text: up to 37 characters passes, since 37/2 is 18,
        	// and 38 fails; an empty id is accepted despite the "between 1 and 18" message.
        	if(id.length()/2 > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter id Invalid, between '1' and '18'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter id Invalid, between '1' and '18'");
			}
        	// mkac is only required for source PIN block formats 41 and 42; otherwise it may be
        	// null.
        	if(srcPinblockAlg == 41 ||srcPinblockAlg == 42 ){
        		if(mkac ==null){
        			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter mkac Invalid, 'int' or 'String'.");
        			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter mkac Invalid, 'int' or 'String'.");
        		}
        		
        		if(mkac instanceof Integer) {
        			if(((Integer) mkac).intValue() > 2048 || ((Integer) mkac).intValue() < 1){
        				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter mkac Invalid, between '1' and '2048'");
        				throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of parameter mkac Invalid, between '1' and '2048'");
        			}
        		}
        	}
        }
        
        resule = hardLib.KY_EMVchackingPIN(modelAlg,planId, mksmiStr, ivsmi, panOrder, parameteBH, atc, ac, proData, mksmc, ivsmc, tk, offset, cipherData, srcPINType, srcPINEncKey, srcPinblockAlg, tarPinblockAlg, id, mkac);
   		return resule;
    }



	/**
	 * This field is never assigned in this class, so both commands call through a null reference
	 * unless it is set elsewhere.
	 */

	/**
	 * Description：双应用校验认证PIN
	 * 
	 * @param planId
	 *            方案号
	 * @param appKeyType
	 *            主密钥类型(C4、C6)
	 * @param applicationMainKey
	 *            应用主密钥，索引(1-2048)或密钥值
	 * @param panOrder
	 *            pan最右12位(不包含校验位)+卡片序列号(2位)
	 * @param atc
	 *            应用交易计数器
	 * @param pinblockFormat1
	 *            输入PINBLOCK格式(34、35、41、42)
	 * @param pinInputAlg
	 *            加密用户输入PIN算法
	 * @param proPINNew
	 *            当前输入PINBLOCK
	 * @param proPINOld
	 *            原输入PINBLOCK
	 * @param srcPINEncKey
	 *            ZPK，索引(1-2048)或密钥值
	 * @param pinblockFormat2
	 *            接口传入的PINBLOCK格式
	 * @param newPinCipher
	 *            密文PIN，需要经过终端PCI规范一次做保护之后的密文
	 * @param oldPinCipher
	 *            密文PIN，需要经过终端PCI规范一次做保护之后的密文
	 * @param id
	 *            接口存储PINBLOCK中的应用主账号
	 * @return 加密机返回结果
	 */
	public String pbocchackingPIN(int planId, String appKeyType, Object applicationMainKey, String panOrder,
			String atc, int pinblockFormat1, int pinInputAlg, String proPINNew, String proPINOld,
			Object srcPINEncKey, int pinblockFormat2, String newPinCipher, String oldPinCipher, String id)
			throws TAException {

		// The key type is normalised through KeyUtil before it is used in the command call.
		appKeyType = KeyUtil.getKeyType(appKeyType);
		// An Integer key must be an index from 1 to 2048. Any other non-null object, such as a
		// String key value, passes without checks on its content. Null is rejected.
		if (applicationMainKey != null) {
			if ((applicationMainKey instanceof Integer) && (((Integer) applicationMainKey > 2048)
					|| ((Integer) applicationMainKey < 1))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter applicationMainKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter applicationMainKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter applicationMainKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter applicationMainKey Invalid, 'int' or 'String'.");
		}

		// A null String argument throws NullPointerException from length() instead of raising
		// TAException. This applies to every String parameter in this class.
		if (panOrder.length() != 0 /* 注意长度 主账号不等于0 */) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter panOrder <%d> Invalid.",
					panOrder.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter panOrder <%d> Invalid.",
					panOrder.length());
		}

		// Integer division makes this accept atc lengths of 4 or 5 characters. For example, 5 / 2
		// == 2, while 3 / 2 == 1 and 6 / 2 == 3.
		if (atc.length() / 2 == 2) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter atc <%d> Invalid.",
					atc.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter atc <%d> Invalid.",
					atc.length());
		}

		if (pinblockFormat1 == 34 || pinblockFormat1 == 35 || pinblockFormat1 == 41 || pinblockFormat1 == 42) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter pinblockFormat1 <%d> Invalid.",
					pinblockFormat1);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter pinblockFormat1 <%d> Invalid.",
					pinblockFormat1);
		}

		if (pinInputAlg > 3 && pinInputAlg < 1) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter pinInputAlg <%d> Invalid.",
					pinInputAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter pinInputAlg <%d> Invalid.",
					pinInputAlg);
		}

		if (pinInputAlg == 1) {
			if (proPINNew.length() != 0) {
				;
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proPINNew <%s> Invalid.",
						proPINNew);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proPINNew <%s> Invalid.",
						proPINNew);
			}

			// Format 42 carries an old PIN as well as a new one, so proPINOld must be non-empty.
			// For other formats proPINOld may be empty.
			if (pinblockFormat1 == 42 && proPINOld.length() == 0) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proPINOld <%s> Invalid.",
						proPINOld);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proPINOld <%s> Invalid.",
						proPINOld);
			}

		} else {

			// srcPINEncKey is validated only when pinInputAlg is not 1. On the pinInputAlg == 1
			// path it is passed on unchecked and may be null.
			if (srcPINEncKey != null) {
				if ((srcPINEncKey instanceof Integer)
						&& (((Integer) srcPINEncKey > 2048) || ((Integer) srcPINEncKey < 1))) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter srcPINEncKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter srcPINEncKey Invalid, between '1' and '2048'");
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Type of parameter srcPINEncKey Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Type of parameter srcPINEncKey Invalid, 'int' or 'String'.");
			}

			// Only the upper bound is enforced, so negative formats pass this check.
			if (pinblockFormat2 > 99) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter pinblockFormat2 <%d> Invalid.",
						pinblockFormat2);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter pinblockFormat2 <%d> Invalid.",
						pinblockFormat2);
			}

			if (newPinCipher.length() != 0) {
				;
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter newPinCipher <%s> Invalid.",
						newPinCipher);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter newPinCipher <%s> Invalid.",
						newPinCipher);
			}

			// With format 42, the old PIN ciphertext is required on this path as well.
			if (pinblockFormat1 == 42 && oldPinCipher.length() == 0) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter oldPinCipher <%s> Invalid.",
						oldPinCipher);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter oldPinCipher <%s> Invalid.",
						oldPinCipher);
			}
		}

		// This check runs on both pinInputAlg paths, even though pinblockFormat2 is range-checked
		// only on the non-1 path. Format 4 allows an id of 0 to 18 characters. Every other format
		// requires exactly 12.
		if (pinblockFormat2 == 4) {
			if (id.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKId <%d> Invalid.",
						id.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter srcPINBLOCKId <%d> Invalid.", id.length());
			}
		} else {
			if (id.length() == 12) {
				;
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter srcPINBLOCKId <%d> Invalid.", id.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter srcPINBLOCKId <%d> Invalid.", id.length());
			}
		}

		// 调用命令
		String pbocCheckingPIN = hardLib.KX_PBOCchackingPIN(planId, Integer.parseInt(appKeyType, 16),
				applicationMainKey, panOrder, atc, pinblockFormat1, pinInputAlg, proPINNew, proPINOld, srcPINEncKey,
				pinblockFormat2, newPinCipher, oldPinCipher, id);
		return pbocCheckingPIN;

	}

	/**
	 * 校验参数后调用D7指令对PINBLOCK转加密
	 */
	public String numberPINBLOCKEnc(Object srcKey, int srcKeyDisperSeries, String srcKeyDisperFactor,
			int srcKeySessionAlg, String srcKeySessionFactor, Object tarKey, int tarKeyDisperSeries,
			String tarKeyDisperFactor, int tarKeySessionAlg, String tarKeySessionFactor, int maxPINLength,
			String srcPINBLOCKCipher, int srcPINBLOCKFormat, String srcId, int tarPINBLOCKFormat, String tarId)
			throws TAException {

		// This uses the same key rule as the first method: an Integer must be an index from 1 to
		// 2048, any other non-null value passes, and null is rejected.
		if (srcKey != null) {
			if ((srcKey instanceof Integer) && (((Integer) srcKey > 2048) || ((Integer) srcKey < 1))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter srcKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter srcKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
		}

		// Only an upper bound of 8 is checked, so 0 and negative values are accepted.
		if (srcKeyDisperSeries <= 8) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeyDisperSeries <%d> Invalid.",
					srcKeyDisperSeries);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeyDisperSeries <%d> Invalid.",
					srcKeyDisperSeries);
		}

		// The diversification factor is either absent (empty) or exactly 16 characters.
		if (srcKeyDisperFactor.length() == 16 || srcKeyDisperFactor.length() == 0) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter srcKeyDisperFactor <%d> Invalid.", srcKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter srcKeyDisperFactor <%d> Invalid.", srcKeyDisperFactor.length());
		}

		if (srcKeySessionAlg <= 4) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeySessionAlg <%d> Invalid.",
					srcKeySessionAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeySessionAlg <%d> Invalid.",
					srcKeySessionAlg);
		}

		// Integer division here also accepts session factors of 4 or 5 characters. The length is
		// only checked when srcKeySessionAlg is 1 or 2. Other values, including 0, 3 and 4, skip
		// the check.
		if ((srcKeySessionAlg == 1 || srcKeySessionAlg == 2) && (srcKeySessionFactor.length() / 2) != 2) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter srcKeySessionFactor <%d> Invalid.", srcKeySessionFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter srcKeySessionFactor <%d> Invalid.", srcKeySessionFactor.length());
		}

		if (tarKey != null) {
			if ((tarKey instanceof Integer) && (((Integer) tarKey > 2048) || ((Integer) tarKey < 1))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter tarKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter tarKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tarKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tarKey Invalid, 'int' or 'String'.");
		}

		// The target key allows at most 3 diversification levels, fewer than the 8 allowed for the
		// source key.
		if (tarKeyDisperSeries <= 3) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeyDisperSeries <%d> Invalid.",
					tarKeyDisperSeries);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeyDisperSeries <%d> Invalid.",
					tarKeyDisperSeries);
		}

		if (tarKeyDisperFactor.length() == 16 || tarKeyDisperFactor.length() == 0) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter tarKeyDisperFactor <%d> Invalid.", tarKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter tarKeyDisperFactor <%d> Invalid.", tarKeyDisperFactor.length());
		}

		if (tarKeySessionAlg <= 4) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeySessionAlg <%d> Invalid.",
					tarKeySessionAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeySessionAlg <%d> Invalid.",
					tarKeySessionAlg);
		}

		// This uses the same 4-or-5 character rule as the source session factor, and it applies
		// only when tarKeySessionAlg is 1 or 2.
		if ((tarKeySessionAlg == 1 || tarKeySessionAlg == 2) && (tarKeySessionFactor.length() / 2) != 2) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter tarKeySessionFactor <%d> Invalid.", tarKeySessionFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter tarKeySessionFactor <%d> Invalid.", tarKeySessionFactor.length());
		}

		// maxPINLength must be exactly 12. No other value is accepted.
		if (maxPINLength != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter maxPINLength <%d> Invalid.",
					maxPINLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter maxPINLength <%d> Invalid.",
					maxPINLength);
		}

		// The ciphertext length must be a multiple of 16 characters. An empty string also passes,
		// because 0 % 16 == 0.
		if (srcPINBLOCKCipher.length() % 16 == 0) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter srcPINBLOCKCipher <%d> Invalid.", srcPINBLOCKCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter srcPINBLOCKCipher <%d> Invalid.", srcPINBLOCKCipher.length());
		}

		if (srcPINBLOCKFormat <= 99) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcPINBLOCKFormat <%d> Invalid.",
					srcPINBLOCKFormat);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcPINBLOCKFormat <%d> Invalid.",
					srcPINBLOCKFormat);
		}
		// 卡号
		if (srcPINBLOCKFormat == 4) {
			// Format 4 allows a source id of up to 18 characters, including empty. Other formats
			// need exactly 12.
			if (srcId.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.",
						srcId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.",
						srcId.length());
			}
		} else {
			if (srcId.length() == 12) {
				;
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.",
						srcId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.",
						srcId.length());
			}
		}

		if (tarPINBLOCKFormat <= 99) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarPINBLOCKFormat <%d> Invalid.",
					tarPINBLOCKFormat);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarPINBLOCKFormat <%d> Invalid.",
					tarPINBLOCKFormat);
		}

		// 卡号
		if (srcPINBLOCKFormat == 4) {
			// The tarId length rule is chosen by srcPINBLOCKFormat, not by tarPINBLOCKFormat.
			if (tarId.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.",
						tarId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.",
						tarId.length());
			}
		} else {
			if (tarId.length() == 12) {
				;
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.",
						tarId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.",
						tarId.length());
			}
		}

		// 调用命令
		String d7_numberPINBLOCKEnc = hardLib.D7_numberPINBLOCKEnc(srcKey, srcKeyDisperSeries, srcKeyDisperFactor,
				srcKeySessionAlg, srcKeySessionFactor, tarKey, tarKeyDisperSeries, tarKeyDisperFactor, tarKeySessionAlg,
				tarKeySessionFactor, maxPINLength, srcPINBLOCKCipher, srcPINBLOCKFormat, srcId, tarPINBLOCKFormat,
				tarId);
		return d7_numberPINBLOCKEnc;

	}


	/**
	 * Validates arguments for PIN-block conversion calls, then delegates each call to hardLib. Each
	 * failed check is logged through Logger and then thrown as a TAException with the same code and
	 * message.
	 */
	/**
	 * Every public method dereferences this field after validation, so it must be assigned before
	 * any conversion is called.
	 */

	/**
	 * 函数功能：把源PIN密钥加密的PINBLOCK密文转换为目的PIN密钥加密的PINBLOCK密文
	 * 
	 * @param srcKeyType
	 *            源PIN密钥类型
	 * @param srcKey
	 *            密钥密文或密钥索引值,密钥索引值范围1~2048
	 * @param srcKeyDisperSeries
	 *            源PIN密钥分散级数：范围为 0~8
	 * @param srcKeyDisperFactor
	 *            源PIN密钥分散因子：长度为16或为空
	 * @param srcKeySessionAlg
	 *            源PIN密钥会话运算方法：取值范围：0~4
	 * @param srcKeySessionFactor
	 *            源PIN密钥会话密钥：会话运算方法为1或2时需要输入
	 * @param tarKeyType
	 *            目的PIN密钥类型
	 * @param tarKey
	 *            密钥密文或密钥索引值,密钥索引值范围1~2048
	 * @param tarKeyDisperSeries
	 *            目的PIN密钥分散级数：范围为 0~3
	 * @param tarKeyDisperFactor
	 *            目的PIN密钥分散因子：长度为16或为空
	 * @param tarKeySessionAlg
	 *            目的PIN密钥会话运算方法：取值范围：0~4
	 * @param tarKeySessionFactor
	 *            目的PIN密钥会话密钥：会话运算方法为1或2时需要输入
	 * @param maxPINLength
	 *            最大PIN长度，只支持12
	 * @param srcPINBLOCKCipher
	 *            源PINBLOCK密文:长度为16的整数倍
	 * @param srcPINBLOCKFormat
	 *            源PINBLOCK格式
	 * @param srcId
	 *            源格式中的卡账号/登记帐号, 范围：12字节，格式4时为可变长(不超过18)
	 * @param tarPINBLOCKFormat
	 *            目的PINBLOCK格式
	 * @param tarId
	 *            目的格式中的卡账号/登记帐号, 范围：12字节，格式4时为可变长(不超过18)
	 * @return 目的PINBLOCK密文
	 * @throws TAException
	 */
	public String s7_numberPINBLOCKEnc(
			String srcKeyType, Object srcKey, int srcKeyDisperSeries,
			String srcKeyDisperFactor, int srcKeySessionAlg, String srcKeySessionFactor,
			String tarKeyType, Object tarKey, int tarKeyDisperSeries,
			String tarKeyDisperFactor, int tarKeySessionAlg, String tarKeySessionFactor,
			int maxPINLength, String srcPINBLOCKCipher,
			int srcPINBLOCKFormat, String srcId,
			int tarPINBLOCKFormat, String tarId)
			throws TAException {

		// 判断源PIN密钥类型
		srcKeyType = KeyUtil.getKeyType(srcKeyType);

		// 判断源PIN密钥
		if (srcKey != null) {
			// A non-null srcKey is either an Integer key index or a key ciphertext. Only the
			// Integer form is range-checked (1 to 2048). Any other non-null object goes to hardLib
			// unchecked.
			if (srcKey instanceof Integer) {
				if ((int) srcKey > 2048 || (int) srcKey < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
		} else {
			// A null key is rejected with a type error, not a value error, because null cannot be
			// either an index or a ciphertext.
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
		}

		// 判断源PIN密钥分散级数
		if (srcKeyDisperSeries > 8) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeyDisperSeries <%d> Invalid.", srcKeyDisperSeries);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeyDisperSeries <%d> Invalid.", srcKeyDisperSeries);
		}

		// 判断源PIN密钥分散因子
		if (srcKeyDisperFactor.length() != 16 && srcKeyDisperFactor.length() != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcKeyDisperFactor <%d> Invalid.",
					srcKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcKeyDisperFactor <%d> Invalid.",
					srcKeyDisperFactor.length());
		}

		// 判断源PIN密钥会话运算方法
		if (srcKeySessionAlg > 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeySessionAlg <%d> Invalid.", srcKeySessionAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeySessionAlg <%d> Invalid.", srcKeySessionAlg);
		}

		// 判断源PIN密钥会话密钥
		if ((srcKeySessionAlg == 1 || srcKeySessionAlg == 2)) {
			// Integer division means session factor lengths of 4 and 5 both pass. For example, 5 /
			// 2 = 2. This is only checked when the session algorithm is 1 or 2; for other values
			// the factor is not inspected.
			if (srcKeySessionFactor.length() / 2 != 2) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcKeySessionFactor <%d> Invalid.",
						srcKeySessionFactor.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter srcKeySessionFactor <%d> Invalid.", srcKeySessionFactor.length());
			}
		}

		// 判断目的PIN密钥类型
		tarKeyType = KeyUtil.getKeyType(tarKeyType);

		// 判断目的PIN密钥
		if (tarKey != null) {
			if (tarKey instanceof Integer) {
				if ((int) tarKey > 2048 || (int) tarKey < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKey Invalid, between '1' and '2048'");
				}
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tarKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tarKey Invalid, 'int' or 'String'.");
		}

		// 判断目的PIN密钥分散级数
		if (tarKeyDisperSeries > 3) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeyDisperSeries <%d> Invalid.", tarKeyDisperSeries);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeyDisperSeries <%d> Invalid.", tarKeyDisperSeries);
		}

		// 判断目的PIN密钥分散因子
		if (tarKeyDisperFactor.length() != 16 && tarKeyDisperFactor.length() != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarKeyDisperFactor <%d> Invalid.",
					tarKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarKeyDisperFactor <%d> Invalid.",
					tarKeyDisperFactor.length());
		}

		// 判断目的PIN密钥会话运算方法
		if (tarKeySessionAlg > 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeySessionAlg <%d> Invalid.", tarKeySessionAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeySessionAlg <%d> Invalid.", tarKeySessionAlg);
		}

		// 判断目的PIN密钥会话密钥
		if (tarKeySessionAlg == 1 || tarKeySessionAlg == 2) {
			// This is the same rule as for the source session factor: length / 2 must equal 2, and
			// only for algorithms 1 and 2.
			if (tarKeySessionFactor.length() / 2 != 2) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarKeySessionFactor <%d> Invalid.",
						tarKeySessionFactor.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter tarKeySessionFactor <%d> Invalid.", tarKeySessionFactor.length());
			}
		}

		// 判断最大PIN长度
		if (maxPINLength != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter maxPINLength <%d> Invalid.", maxPINLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter maxPINLength <%d> Invalid.", maxPINLength);
		}

		// 判断源PINBLOCK密文
		if (srcPINBLOCKCipher.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKCipher <%d> Invalid.",
					srcPINBLOCKCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKCipher <%d> Invalid.",
					srcPINBLOCKCipher.length());
		}

		// 判断源PINBLOCK格式
		if (srcPINBLOCKFormat > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcPINBLOCKFormat <%d> Invalid.", srcPINBLOCKFormat);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcPINBLOCKFormat <%d> Invalid.",
					srcPINBLOCKFormat);
		}

		// 判断源卡账号/登记帐号，格式4时为可变长
		if (srcPINBLOCKFormat == 4) {
			if (srcId.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.", srcId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.", srcId.length());
			}
		} else {
			if (srcId.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.", srcId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.", srcId.length());
			}
		}

		// 判断目的PINBLOCK格式
		if (tarPINBLOCKFormat > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarPINBLOCKFormat <%d> Invalid.", tarPINBLOCKFormat);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarPINBLOCKFormat <%d> Invalid.",
					tarPINBLOCKFormat);
		}

		// 判断目的卡账号/登记帐号，格式4时为可变长
		if (tarPINBLOCKFormat == 4) {
			if (tarId.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.", tarId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.", tarId.length());
			}
		} else {
			if (tarId.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.", tarId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.", tarId.length());
			}
		}

		// Both key types are passed on as numbers by reading the strings from KeyUtil.getKeyType
		// as hexadecimal. A result that is not valid hex throws NumberFormatException after all
		// the checks have passed.
		String result = hardLib.S7_numberPINBLOCKEnc(
				Integer.parseInt(srcKeyType, 16), srcKey, srcKeyDisperSeries,
				srcKeyDisperFactor, srcKeySessionAlg, srcKeySessionFactor,
				Integer.parseInt(tarKeyType, 16), tarKey, tarKeyDisperSeries,
				tarKeyDisperFactor, tarKeySessionAlg, tarKeySessionFactor,
				maxPINLength, srcPINBLOCKCipher,
				srcPINBLOCKFormat, srcId,
				tarPINBLOCKFormat, tarId);

		return result;

	}

	/**
	 * 把TPK加密的PIN密文转换为公钥加密
	 */
	public byte[] transferPinCipherTpk2ublicKey(Object tpkKey, String tpkPIN, int PINBLOCK, String pan, int publicKeyFlag,
			int publicindex, byte[] publicKey, byte[] keyCheck, byte[] publicKeyMAC, int PINflag, String ID, int publicKeyPINBLOCK,
			int publicKeyPadding) throws TAException {

		// 判断保护tpkKey
		if (tpkKey != null) {
			if (tpkKey instanceof Integer) {
				if ((int) tpkKey > 2048 || (int) tpkKey < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tpkKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tpkKey Invalid, between '1' and '2048'");
				}
			}

		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tpkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tpkKey Invalid, 'int' or 'String'.");
		}

		// Only an empty PIN ciphertext is rejected. Its length is not otherwise constrained.
		if (tpkPIN.length() == 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of tpkPIN Faild.<%d>", tpkPIN.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of tpkPIN Faild.<%d>", tpkPIN.length());
		}

		// The account number must be 12 or 18 characters. The message prints the value itself, not
		// its length.
		if ((pan.length() != 12 && pan.length() != 18)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of pan Faild.<%s> must be 12N/18N", pan);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of pan Faild.<%s> must be 12N/18N", pan);
		}

		// Only public key flags 1 and 7 are accepted.
		if (publicKeyFlag != 1 && publicKeyFlag != 7) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter publicKeyFlag Faild. <%d>", publicKeyFlag);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter publicKeyFlag Faild. <%d>", publicKeyFlag);
		}

		// The public key MAC must be exactly 4 bytes.
		if (publicKeyMAC.length != 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of  publicKeyMAC Faild. <%d>", publicKeyMAC.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of  publicKeyMAC Faild. <%d>", publicKeyMAC.length);
		}

		// The PIN flag must be 0x00, 0x01 or 0x0A.
		if (PINflag != 0x00 && PINflag != 0x01 && PINflag != 0x0A) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter PINflag Faild.<%d>", PINflag);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter PINflag Faild.<%d>", PINflag);
		}

		// With PIN flag 0 the ID must be 1 to 20 characters. With 0x01 or 0x0A the ID is not
		// checked.
		if (PINflag == 0 || PINflag == 2) {
			if (ID.length() > 20 || ID.length() < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of  ID Faild. <%d>", ID.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of  ID Faild. <%d>", ID.length());
			}
		}

		// The padding is only restricted (to 1 or 7) when the public key flag is 1. With flag 7
		// any padding value is passed through.
		if (publicKeyFlag == 0x01) {
			if (publicKeyPadding != 0x01 && publicKeyPadding != 0x07) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter publicKeyPadding Faild.<%d>",
						publicKeyPadding);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter publicKeyPadding Faild.<%d>",
						publicKeyPadding);
			}
		}

		// publicindex, publicKey, keyCheck and publicKeyPINBLOCK are forwarded without any check
		// in this method.
		byte[] result = hardLib.N5_TransferPinCipherTpk2PublicKey(tpkKey, tpkPIN, PINBLOCK, pan, publicKeyFlag, publicindex, publicKey,
				keyCheck, publicKeyMAC, PINflag, ID, publicKeyPINBLOCK, publicKeyPadding);
		return result;
	}

	/**
	 * 把源密钥加密的PINBLOCK密文转换为私有算法加密的PIN密文
	 */
	public byte[] numberPINPriEnc(Object srcKey, String tarKeyType, Object tarKey, int maxPINLength, String srcPINBLOCKCipher,
			int srcPINBLOCKFormat, String srcId, int priPINEncAlg, String date) throws TAException {

		// This is the same key rule as in s7_numberPINBLOCKEnc, but failures here use
		// FRMERR_PARAMETER_VALUE instead of FRMERR_PARAMETER.
		if (srcKey != null) {
			if (srcKey instanceof Integer) {
				if ((int) srcKey > 2048 || (int) srcKey < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter srcKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
							"Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}

		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter srcKey Invalid, 'int' or 'String'.");
		}

		// Only the target key type is normalised here. The source key has no type parameter in
		// this call.
		tarKeyType = KeyUtil.getKeyType(tarKeyType);
		if (tarKey != null) {
			if (tarKey instanceof Integer) {
				if ((int) tarKey > 2048 || (int) tarKey < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter tarKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
							"Value of parameter tarKey Invalid, between '1' and '2048'");
				}
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter tarKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter tarKey Invalid, 'int' or 'String'.");
		}

		if (maxPINLength != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter maxPINLength <%d> Invalid.", maxPINLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter maxPINLength <%d> Invalid.", maxPINLength);
		}

		if (srcPINBLOCKCipher.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKCipher <%d> Invalid.",srcPINBLOCKCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKCipher <%d> Invalid.",srcPINBLOCKCipher.length());
		}

		if (srcPINBLOCKFormat > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter srcPINBLOCKFormat <%d> Invalid.",srcPINBLOCKFormat);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter srcPINBLOCKFormat <%d> Invalid.",srcPINBLOCKFormat);
		}

		if (srcPINBLOCKFormat == 4) {
			if (srcId.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.",srcId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.",srcId.length());
			}
		} else {
			if (srcId.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.", srcId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.", srcId.length());
			}
		}

		if (priPINEncAlg > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter priPINEncAlg <%d> Invalid.", priPINEncAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter priPINEncAlg <%d> Invalid.", priPINEncAlg);
		}

		// When priPINEncAlg is 1, date must be exactly 8 characters. For other algorithms date is
		// not checked and may be anything hardLib accepts.
		if (priPINEncAlg == 1) {
			if (date.length() != 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Date of format date <%d> Invalid.", date);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Date of format date <%d> Invalid.", date);
			}
		}

		// The target key type is converted from hex as in s7_numberPINBLOCKEnc. The source key
		// goes to hardLib without a type.
		byte[] result = hardLib.CB_numberPINPriEnc(
				srcKey, Integer.parseInt(tarKeyType, 16), tarKey,
				maxPINLength, srcPINBLOCKCipher, srcPINBLOCKFormat,
				srcId, priPINEncAlg, date);
		return result;
	}


	/**
	 * Thin front end over HardLib: each method checks its arguments, logs and throws a TAException on
	 * the first bad one, and otherwise returns HardLib's String[] unchanged.
	 */

	/**
	 * @param keyCompositionNumbenr
	 *            参与密钥或密钥成分数量
	 * @param keyType
	 *            密钥类型
	 * @param keyAlg
	 *            密钥算法
	 * @param keyComposition
	 *            参与密钥或密钥成分
	 * @throws TAException
	 */
	public String[] cipherCompositionSynKey(int keyCompositionNumbenr, String keyType, char keyAlg,
			String... keyComposition) throws TAException {

		// The count must equal the number of varargs components; both zero passes this check.
		// Example: count 3 with two components throws FRMERR_PARAMETER_LENGTH.
		if (keyCompositionNumbenr != keyComposition.length) {
			// Every rejection in this class logs the error first and then throws it with the same
			// code and message, so the log and the exception always agree.
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
							"Length of parameter keyComposition <%d> or parameter keyCompositionNumbenr <%d> Invalid.",
							keyComposition.length, keyCompositionNumbenr);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
							"Length of parameter keyComposition <%d> or parameter keyCompositionNumbenr <%d> Invalid.",
							keyComposition.length, keyCompositionNumbenr);
		}

		// Normalise the key type before parsing it. The result is read as hexadecimal below, so
		// "0A" becomes 10, and a non-hex result makes Integer.parseInt throw NumberFormatException
		// instead of TAException.
		keyType = KeyUtil.getKeyType(keyType);

		// Only algorithm flags Q, T, U, X, Y and Z reach the device. Any other char falls to the
		// default branch and is rejected.
		switch (keyAlg) {
		case 'Q':
		case 'T':
		case 'U':
		case 'X':
		case 'Y':
		case 'Z':
			// The key type goes to HardLib as a number, not as the string, and the component array
			// is passed on as given.
			String[] result = hardLib.A4_cipherCompositionSynKey(keyCompositionNumbenr, Integer.parseInt(keyType, 16),
					keyAlg, keyComposition);
			return result;
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
							"Value of parameter keyAlg <%c> Invalid.",
							keyAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
							"Value of parameter keyAlg <%c> Invalid.",
							keyAlg);

		}

	}

	/**
	 * 由密钥组件生成会话密钥
	 * 
	 * @param algFlag
	 *            密钥加密算法
	 * @param keyTypeFlag
	 *            密钥用途
	 * @param comps
	 *            密钥组件密文数组
	 * @throws TAException
	 */
	public String[] genSessionKey(char algFlag, int keyTypeFlag, String[] comps) throws TAException {
		// Only this method checks for a missing HardLib. It throws FRMERR_UNINITIALIZED before the
		// call.
		if (hardLib == null) {
			throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,
							"Instance not initialized.");
		}
		// Note the argument order: keyTypeFlag comes before algFlag here, the reverse of this
		// method's own parameters.
		return hardLib.AM_SessionKey(keyTypeFlag, algFlag, comps);
	}

	/**
	 * 生成一条新的ZPK
	 * 
	 * @param zmkCipher
	 *            ZMK密文或索引(1-2048)
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] makeOneZPK(Object zmkCipher, char KeyAlgZMK, char keyAlgLMK, int keySynTept) throws TAException {
		// zmkCipher is either a key index (Integer) or a ciphertext. Only null is rejected
		// outright. Any other non-Integer value is forwarded unchecked.
		if (zmkCipher != null) {
			if (zmkCipher instanceof Integer) {
				// An index must be within 1..2048 inclusive. Example: 0 and 2049 throw, 1 and 2048
				// pass. The cast only runs after instanceof Integer, so it cannot fail.
				if (((int) zmkCipher > 2048) || ((int) zmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
				}
			}
			// The sync flag accepts only 0 (no sync) or 1 (sync). Example: 2 or -1 throws.
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			// The device is called only after every check has passed, so a rejected call never
			// reaches HardLib.
			String[] result = hardLib.IA_makeOneZPK(zmkCipher, KeyAlgZMK, keyAlgLMK, keySynTept);
			return result;
		}

		// Reached only when zmkCipher is null. The message speaks of the type because null carries
		// neither an int nor a String.
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * ZPK从ZMK转到LMK加密
	 * 
	 * @param zmkCipher
	 *            ZMK密文或索引(1-2048)
	 * @param zpkCipherZMK
	 *            ZPK密文
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] zpkSynZMKToLMK(Object zmkCipher, Object zpkCipherZMK, char KeyAlgZMK, char keyAlgLMK, int keySynTept)
			throws TAException {
		// Same key checks as makeOneZPK, applied first to the ZMK and then to the ZPK. The first
		// failing argument decides the error that is reported.
		if (zmkCipher != null) {
			if (zmkCipher instanceof Integer) {
				if (((int) zmkCipher > 2048) || ((int) zmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
				}
			}
			// The ZPK may also be an index within 1..2048 or a ciphertext. Null is rejected here
			// with a type message.
			if (zpkCipherZMK != null) {
				if (zpkCipherZMK instanceof Integer) {
					if (((int) zpkCipherZMK > 2048) || ((int) zpkCipherZMK < 1)) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zpkCipherZMK Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zpkCipherZMK Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zpkCipherZMK Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zpkCipherZMK Invalid, 'int' or 'String'.");
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			// The order is ZMK, ZPK, algorithms, flag. This differs from the LMK-to-ZMK variant
			// only in the HardLib call used.
			String[] result = hardLib.FA_zpkSynZMKToLMK(zmkCipher, zpkCipherZMK, KeyAlgZMK, keyAlgLMK, keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * ZPK从LMK转到ZMK加密
	 * 
	 * @param zmkCipher
	 *            ZMK密文或索引(1-2048)
	 * @param zpkcipherLMK
	 *            ZPK密文
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] zpkSynLMKToZMK(Object zmkCipher, Object zpkcipherLMK, char KeyAlgZMK, char keyAlgLMK, int keySynTept)
			throws TAException {
		// Mirror of zpkSynZMKToLMK with zpkcipherLMK in place of the ZMK-encrypted ZPK. The checks
		// and their order are identical.
		if (zmkCipher != null) {
			if (zmkCipher instanceof Integer) {
				if (((int) zmkCipher > 2048) || ((int) zmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
				}
			}
			if (zpkcipherLMK != null) {
				if (zpkcipherLMK instanceof Integer) {
					if (((int) zpkcipherLMK > 2048) || ((int) zpkcipherLMK < 1)) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zpkcipherLMK Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zpkcipherLMK Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zpkcipherLMK Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zpkcipherLMK Invalid, 'int' or 'String'.");
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			// The ZPK under LMK is passed in the same position as the ZMK-encrypted ZPK in the
			// reverse call.
			String[] result = hardLib.GC_zpkSynLMKToZMK(zmkCipher, zpkcipherLMK, KeyAlgZMK, keyAlgLMK, keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * 生成一条新的ZEK
	 * 
	 * @param keyTypeAlg
	 *            密钥算法标识，不大于1
	 * @param zmkCipher
	 *            ZMK密文或索引(1-2048)
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] makeOneZEK(int keyTypeAlg, Object zmkCipher, char KeyAlgZMK, char keyAlgLMK, int keySynTept)
			throws TAException {
		// Only an upper bound is enforced: values above 1 throw, while 0, 1 and any negative value
		// pass.
		if (keyTypeAlg > 1) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
							"Value of parameter keyTypeAlg <%d> Invalid.", keyTypeAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
							"Value of parameter keyTypeAlg <%d> Invalid.", keyTypeAlg);
		}

		// The remaining checks run only after keyTypeAlg is accepted, so a bad keyTypeAlg is
		// reported even when zmkCipher is null.
		if (zmkCipher != null) {
			if (zmkCipher instanceof Integer) {
				if (((int) zmkCipher > 2048) || ((int) zmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
				}
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			// keyTypeAlg goes first in the device call, ahead of the ZMK.
			String[] result = hardLib.FI_makeOneZEK(keyTypeAlg, zmkCipher, KeyAlgZMK, keyAlgLMK, keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * ZEK从ZMK转到LMK加密
	 * 
	 * @param keyTypeAlg
	 *            密钥算法标识
	 * @param zmkCipher
	 *            ZMK密文或索引(1-2048)
	 * @param zekCipherZMK
	 *            ZEK密文
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] zekSynZMKToLMK(int keyTypeAlg, Object zmkCipher, Object zekCipherZMK, char KeyAlgZMK,
			char keyAlgLMK, int keySynTept) throws TAException {
		// keyTypeAlg is forwarded here as given, with no range check of its own.
		if (zmkCipher != null) {
			if (zmkCipher instanceof Integer) {
				if (((int) zmkCipher > 2048) || ((int) zmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
				}
			}
			// The ZEK follows the same index-or-ciphertext rule as the ZMK. A null ZEK is
			// rejected.
			if (zekCipherZMK != null) {
				if (zekCipherZMK instanceof Integer) {
					if (((int) zekCipherZMK > 2048) || ((int) zekCipherZMK < 1)) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zekCipherZMK Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zekCipherZMK Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zekCipherZMK Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zekCipherZMK Invalid, 'int' or 'String'.");
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			String[] result = hardLib.FK_zekSynZMKToLMK(keyTypeAlg, zmkCipher, zekCipherZMK, KeyAlgZMK, keyAlgLMK,
					keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * ZEK从LMK转到ZMK加密
	 * 
	 * @param keyTypeAlg
	 *            密钥算法标识
	 * @param zmkCipher
	 *            ZMK密文或索引(1-2048)
	 * @param zekcipherLMK
	 *            ZEK密文
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] zekSynLMKToZMK(int keyTypeAlg, Object zmkCipher, Object zekcipherLMK, char KeyAlgZMK, char keyAlgLMK,
			int keySynTept) throws TAException {
		// Mirror of zekSynZMKToLMK for the LMK-to-ZMK direction. keyTypeAlg is forwarded as given,
		// with no range check.
		if (zmkCipher != null) {
			if (zmkCipher instanceof Integer) {
				if (((int) zmkCipher > 2048) || ((int) zmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
				}
			}
			if (zekcipherLMK != null) {
				if (zekcipherLMK instanceof Integer) {
					if (((int) zekcipherLMK > 2048) || ((int) zekcipherLMK < 1)) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zekcipherLMK Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zekcipherLMK Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zekcipherLMK Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zekcipherLMK Invalid, 'int' or 'String'.");
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			String[] result = hardLib.FM_zekSynLMKToZMK(keyTypeAlg, zmkCipher, zekcipherLMK, KeyAlgZMK, keyAlgLMK,
					keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * 生成TMK密钥加密
	 * 
	 * @param tmkCipher
	 *            密文或索引(1-2048)
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] makeOneTMK(Object tmkCipher, char KeyAlgZMK, char keyAlgLMK, int keySynTept) throws TAException {
		// tmkCipher follows the same rule as zmkCipher elsewhere: an Integer index within 1..2048,
		// or a non-null ciphertext.
		if (tmkCipher != null) {
			if (tmkCipher instanceof Integer) {
				if (((int) tmkCipher > 2048) || ((int) tmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter tmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter tmkCipher Invalid, between '1' and '2048'");
				}
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			// The ZMK algorithm flag is passed as the algorithm for tmkCipher.
			String[] result = hardLib.HC_makeOneTMK(tmkCipher, KeyAlgZMK, keyAlgLMK, keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter tmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter tmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * 生成TAK密钥加密
	 * 
	 * @param tmkCipher
	 *            密文或索引(1-2048)
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识:1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] makeOneTAK(Object tmkCipher, char KeyAlgZMK, char keyAlgLMK, int keySynTept) throws TAException {
		// The checks are identical to makeOneTMK. Only the device call differs.
		if (tmkCipher != null) {
			if (tmkCipher instanceof Integer) {
				if (((int) tmkCipher > 2048) || ((int) tmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter tmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter tmkCipher Invalid, between '1' and '2048'");
				}
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			String[] result = hardLib.HA_makeOneTAK(tmkCipher, KeyAlgZMK, keyAlgLMK, keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter tmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter tmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * TAK从ZMK转到LMK加密
	 * 
	 * @param zmkCipher
	 *            ZMK密文或索引(1-2048)
	 * @param takCipherZMK
	 *            TAK密文
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] takSynZMKToLMK(Object zmkCipher, Object takCipherZMK, char KeyAlgZMK, char keyAlgLMK, int keySynTept)
			throws TAException {
		// The ZMK is checked first and then the TAK, each being an index within 1..2048 or a
		// non-null ciphertext, then the sync flag.
		if (zmkCipher != null) {
			if (zmkCipher instanceof Integer) {
				if (((int) zmkCipher > 2048) || ((int) zmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
				}
			}
			if (takCipherZMK != null) {
				if (takCipherZMK instanceof Integer) {
					if (((int) takCipherZMK > 2048) || ((int) takCipherZMK < 1)) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter takCipherZMK Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter takCipherZMK Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter takCipherZMK Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter takCipherZMK Invalid, 'int' or 'String'.");
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			// This call runs only when zmkCipher, takCipherZMK and keySynTept have all passed.
			String[] result = hardLib.MI_takSynZMKToLMK(zmkCipher, takCipherZMK, KeyAlgZMK, keyAlgLMK, keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
	}


	/**
	 * Wraps device calls for MAC, PIN translation and PIN offset work; each method validates its
	 * arguments, logs and throws TAException on the first failure, then forwards them unchanged to the
	 * hardware library.
	 */
	/**
	 * Never assigned in the shown code, so every method ends in a NullPointerException when it
	 * reaches the device call unless this field is set elsewhere.
	 */

    
	/**
    *
    *
    * 方法名:calculateMAC 
    * 功能描述:计算MAC 
    * 输入参数:flag  - int - 计算逻辑(0-3) 
    * 		密钥类型 : int - 密钥类型
    * 		密钥长度 : int - 密钥长度
    * 		数据类型 : int - 数据类型
    * 		密钥索引号/密钥密文 : Object(int型/String型) - 密钥index(1-2048)/密钥密文
    * 		向量:String - 向量
    * 		计算数据:byte[] - 计算数据
    * 输出参数:String - 返回数据
    * @throws TAException
    *
    */
   public String calculateMAC(int flag, int keyType,int keyLength,int dataType, Object key,
		   String IV,  byte[] data) throws TAException {

       // Both an index (Integer, 1 to 2048) and a key ciphertext (String) are accepted; null is
       // the only type rejected here.
       if (key == null) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter Key Invalid, 'int' or 'String'.");
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter Key Invalid, 'int' or 'String'.");
       }
       if ((key instanceof Integer)) {
           if ((((Integer) key > 2048)) || ((Integer) key < 1)) {
               Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter Key Invalid, between '1' and '2048'");
               throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter Key Invalid, between '1' and '2048'");
           }

           // Key info is read from the device only for an index key, and before the flag is
           // checked, so an invalid flag still costs one device read.
           ArrayList<String> KG = hardLib.KG_readKeyInfo((Integer) key);

           // Flags 0 and 1 need no IV check; any value outside 0 to 3 is rejected here, but only
           // when the key is an index or a string.
           switch (flag) {
           case 0:
           case 1:
               break;
           case 2:
           case 3: {
               // Only index 1 of the key info read back for the stored key is examined here; its
               // last character selects which IV length is enforced.
               if (((KG.get(1).endsWith("Z")) || (KG.get(1).endsWith("X")) || (KG
                       .get(1).endsWith("U")))
                       && (!(IV.length() == 16))) {
                   Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                           "Length of parameter IV <%d> Invalid.", IV.length());
                   throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                           "Length of parameter IV <%d> Invalid.",IV.length());
               }
               // Key info ending in a character outside both groups skips the IV length check
               // entirely and reaches the device with any IV.
               if (((KG.get(1).endsWith("R")) || (KG.get(1).endsWith("P"))
                       || (KG.get(1).endsWith("L")) || (KG.get(1).endsWith("Q")))
                       && (!(IV.length() == 32))) {
                   Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                           "Length of parameter IV <%d> Invalid.",IV.length());
                   throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                           "Length of parameter IV <%d> Invalid.",IV.length());
               }
               break;
           }
           default:
               Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter Flag <%d> Invalid.", flag);
               throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter Flag <%d> Invalid.", flag);
           }
       }
       // A key of any type other than Integer or String passes both type branches unchecked and
       // goes to the device as is, with the flag never validated.
       if     ((key instanceof String)) {
           switch (flag) {
           case 0:
           case 1:
               break;
           case 2:
           case 3: {
               // For a key given as a string, the first character, not the last, decides the
               // required IV length: 16 for Z, X or U and 32 for R, P, L or Q.
               if (((((String) key).startsWith("Z")) || (((String) key).startsWith("X")) || (((String) key)
                       .startsWith("U"))) && (!(IV.length() == 16))) {
                   Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                           "Length of parameter IV <%d> Invalid.", IV.length());
                   throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                           "Length of parameter IV <%d> Invalid.", IV.length());
               }
               // The two prefix groups do not overlap, so at most one of these two checks can
               // apply to a given key.
               if (((((String) key).startsWith("R")) || (((String) key).startsWith("P")) 
            	   || ((String) key) .startsWith("L") || (((String) key).startsWith("Q"))) && (!(IV.length() == 32))) 
               {
                   Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                           "Length of parameter IV <%d> Invalid.", IV.length());
                   throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                           "Length of parameter IV <%d> Invalid.", IV.length());
               }
               break;
           }
           default:
               Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter Flag <%d> Invalid.", flag);
               throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter Flag <%d> Invalid.", flag);
           }
       }
       // Integer division means odd lengths round down, so up to 8193 bytes pass; only the halved
       // length is capped at 4096.
       if (!((data.length / 2 <= 4096))) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter data <%d> Invalid, between '0' and '4096'",
                   data.length);
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter data <%d> Invalid, between '0' and '4096'",
                   data.length);
       }

       // The IV passes through even for flags 0 and 1, where it is not length-checked.
       String result = this.hardLib.calculateMAC_MS(flag, keyType,
    		   keyLength, dataType, key, IV, data);

       return result;
   }
   
   
   
   /**
    *
    *
    * 方法名:zpkCalculateMAC    
    * 功能描述:对传入的 数据 进行MAC计算 
    * 输入参数:flag  - int - 计算逻辑 
    *          IV:String - 向量(flag为2、3时使用)
    *          密钥索引:int
    *          密钥密文:String
    *          Data:byte[]
    *          MAC的长度:int
    * 输出参数:String
    * @throws TAException
    *
    */
   public String zpkCalculateMAC(  int Flag,
		   							String IV,
		   							Object key,
		   							byte[] Data,
		   							int macLength) throws TAException {

       // Flags other than 2 and 3 fall through without error here; only the final switch gives
       // them meaning.
       switch (Flag) {
       case 2:
       case 3: {
           // Either IV length is accepted here regardless of the key; the device must reject a
           // mismatch.
           if ((IV.length() != 16) && (IV.length() != 32)) {
               Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                       "Length of parameter IV <%d> Invalid.", IV.length());
               throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                       "Length of parameter IV <%d> Invalid.", IV.length());
           }
           break;
       }
       }
       // Unlike calculateMAC, this limit is on the raw byte count: 4096 bytes pass, 4097 fail.
       if ((Data == null) || (Data.length > 4096)) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "value of parameter data <%d> Invalid.", Data);
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "value of parameter data <%d> Invalid.", Data);
       }
       if (key == null) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter Key Invalid, 'int' or 'String'.");
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter Key Invalid, 'int' or 'String'.");
       }
       if ((key instanceof Integer)) {
           if ((((Integer) key > 2048)) || ((Integer) key < 1)) {
               Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter Key Invalid, between '1' and '2048'");
               throw new TAException(
                       ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter Key Invalid, between '1' and '2048'");
           }
       }
       String result = null;
       // For any flag outside 0 to 3 no device call is made and null is returned instead of an
       // exception.
       switch (Flag) {
       case 0:
       case 1: {
           // Flags 0 and 1 always send an empty IV, whatever the caller passed.
           result = this.hardLib.calculateMAC_UQ(Flag, key, "", Data,
                   macLength);
           break;
       }
       case 2:
       case 3: {
           result = this.hardLib.calculateMAC_UQ(Flag, key, IV, Data,
                   macLength);
       }
       }
       
       return result;
   }
   
   
   public String takCountDataMAC(Object takIndex, String Data) throws TAException {
       if (takIndex == null) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter takKey Invalid, 'int' or 'String'.");
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter takKey Invalid, 'int' or 'String'.");
       }
       if ((takIndex instanceof Integer)) {
           if ((((Integer) takIndex > 2048)) || ((Integer) takIndex < 1)) {
               Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter takKey Invalid, between '1' and '2048'");
               throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter takKey Invalid, between '1' and '2048'");
           }
       }
       // The string length is halved before comparing, so up to 8193 characters are accepted; a
       // null Data throws NullPointerException, not TAException.
       if (!(Data.length() / 2 <= 4096)) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Length of parameter data <%d> Invalid.", Data.length());
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Length of parameter data <%d> Invalid.", Data.length());
       }

       String result = this.hardLib.MA_takCountDataMAC(takIndex, Data);

       return result;
   }
   
   /**
    * Verifies a MAC over Data with the given key; the device's answer is returned as a string, not
    * interpreted here.
    */
   public String checkDataMAC(Object takIndex, String AMC, String Data) throws TAException {
       if (takIndex == null) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter takKey Invalid, 'int' or 'String'.");
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter takKey Invalid, 'int' or 'String'.");
       }
       if ((takIndex instanceof Integer)) {
           if ((((Integer) takIndex > 2048)) || ((Integer) takIndex < 1)) {
               Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter takKey Invalid, between '1' and '2048'");
               throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter takKey Invalid, between '1' and '2048'");
           }
       }
       // AMC must be exactly 8 characters; a null AMC throws NullPointerException before this
       // message is built.
       if (!(AMC.length() == 8)) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Length of parameter AMC <%d> Invalid.", AMC.length());
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Length of parameter AMC <%d> Invalid.", AMC.length());
       }
       if (!(Data.length() / 2 <= 4096)) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Length of parameter data <%d> Invalid.", Data.length());
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Length of parameter data <%d> Invalid.", Data.length());
       }

       String result = this.hardLib.MC_checkDataMAC(takIndex, AMC, Data);

       return result;
   }
   
   /**
    * 函数:
    * 功能：将TPK下加密的PIN Block转为LMK下加密
    * 参数：
    * 		源TPK密钥索引或者密文：int,String
    * 		源PIN Block密文
    * 		PIN BLock加密方法
    *  	主账号
    * 返回值：加密机返回的结果
    * @throws TAException
    *
    */
   public String transferPinTpkToLmk(Object srcTPKKey,
		   									String srcPinBlockCipher,
		   									int pinBlockAlg,
		   									String userId)throws TAException{
	   if (srcTPKKey == null) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter srcTPKKey Invalid, 'int' or 'String'.");
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter srcTPKKey Invalid, 'int' or 'String'.");
       }
       if (srcTPKKey instanceof Integer) {
           if ((((Integer) srcTPKKey > 2048)) || ((Integer) srcTPKKey < 1)) {
               Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter srcTPKKey Invalid, between '1' and '2048'");
               throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter srcTPKKey Invalid, between '1' and '2048'");
           }
       }
       // The PIN block ciphertext must be 16 or 32 characters; any other length, including 0, is
       // rejected.
       if ((srcPinBlockCipher.length() != 16) && (srcPinBlockCipher.length() != 32)) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter srcPinBlockCipher <%d> Invalid",
                   srcPinBlockCipher.length());
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter srcPinBlockCipher <%d> Invalid",
                   srcPinBlockCipher.length());
       }
	   // Only an upper bound is checked, so negative algorithm codes reach the device.
	   if (pinBlockAlg > 99) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Value of parameter pinBlockAlg <%d> Invalid", pinBlockAlg);
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Value of parameter pinBlockAlg <%d> Invalid", pinBlockAlg);
       }
	   // The account number must be exactly 12 characters; null is reported with length 0.
	   if ((userId == null) || (userId.length() != 12)) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter userId <%d> Invalid", userId == null ? 0 : userId.length());
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter userId <%d> Invalid", userId == null ? 0 : userId.length());
       }

       String result = this.hardLib.transferPinTpkToLmk_JC(srcTPKKey,
    		   srcPinBlockCipher, pinBlockAlg, userId);	  
       return result;
   }
   
   /**
    * 函数:
    * 功能：将TPK下加密的PIN Block转为ZPK下加密
    * 参数：
    * 		源TPK密钥索引或者密文：int,String
    * 		目标ZPK密钥索引或者密文：int,String
    * 		最大PIN长度：int
    * 		源PIN Block密文
    * 		源PIN BLock加密方法，目标PIN BLock加密方法
    *  	主账号
    * 返回值：加密机返回的结果
    * @throws TAException
    *
    */
   public String[] transferPinTpkToZpk(Object srcTPKKey,	//源TPK密钥
		   									Object tarZPKKey,	//目标ZPK密钥
		   									int maxPinLength,	//最大PIN长度
		   									String srcPinBlockCipher,	//源PIN Block密文
		   									int srcPinBlockAlg,	//源PIN BLock加密方法
		   									int tarPinBlockAlg,	//目标PIN BLock加密方法
		   									String userId)throws TAException{//主账号
	   if (srcTPKKey == null) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter srcTPKKey Invalid, 'int' or 'String'.");
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter srcTPKKey Invalid, 'int' or 'String'.");
       }
       if (srcTPKKey instanceof Integer) {
           if ((((Integer) srcTPKKey > 2048)) || ((Integer) srcTPKKey < 1)) {
               Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter srcTPKKey Invalid, between '1' and '2048'");
               throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter srcTPKKey Invalid, between '1' and '2048'");
           }
       }
	   if (tarZPKKey == null) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter tarZPKKey Invalid, 'int' or 'String'.");
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter tarZPKKey Invalid, 'int' or 'String'.");
       }
       if (tarZPKKey instanceof Integer) {
           if ((((Integer) tarZPKKey > 2048)) || ((Integer) tarZPKKey < 1)) {
               Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter tarZPKKey Invalid, between '1' and '2048'");
               throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter tarZPKKey Invalid, between '1' and '2048'");
           }
       }
       //最大PIN长度
       if (maxPinLength != 12) {
           // The message has a placeholder but no argument is passed for it.
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Value of parameter maxPinLength <%d> Invalid");
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Value of parameter maxPinLength <%d> Invalid");
       }
       //源PIN Block密文
       if ((srcPinBlockCipher.length() != 16) && (srcPinBlockCipher.length() != 32)) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter srcPinBlockCipher <%d> Invalid",
                   srcPinBlockCipher.length());
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter srcPinBlockCipher <%d> Invalid",
                   srcPinBlockCipher.length());
       }
	   // Source and target algorithm codes are checked independently, each only against 99.
	   if (srcPinBlockAlg > 99) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Value of parameter srcPinBlockAlg <%d> Invalid", srcPinBlockAlg);
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Value of parameter srcPinBlockAlg <%d> Invalid", srcPinBlockAlg);
       }
	   if (tarPinBlockAlg > 99) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Value of parameter tarPinBlockAlg <%d> Invalid", tarPinBlockAlg);
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Value of parameter tarPinBlockAlg <%d> Invalid", tarPinBlockAlg);
       }
	   if ((userId == null) || (userId.length() != 12)) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter userId <%d> Invalid", userId == null ? 0 : userId.length());
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter userId <%d> Invalid", userId == null ? 0 : userId.length());
       }

       // The device reply comes back as an array and is returned without inspection.
       String result[] = this.hardLib.transferPinTpkToZpk_CA(srcTPKKey,
		   												tarZPKKey,	//目标ZPK密钥
	   													maxPinLength,	//最大PIN长度
	   													srcPinBlockCipher,
	   													srcPinBlockAlg,
	   													tarPinBlockAlg,
	   													userId);
       return result;
   }
   
   /**
    * 函数:产生IBM方式的PIN Offset
    * 参数：
    * 	pvkKey				PVK 密钥索引(int)或密钥密文(String)
    * 	pinCipher			PIN 密文，长度5到13
    * 	pinCheckLength		PIN 校验长度，4到12
    * 	userId				主账号，长度12
    * 	transferTable		转换表，长度16
    * 	pinCheckData		PIN 校验数据，长度12
    * 返回值：加密机返回的结果
    * @throws TAException
    *
    */
   public String produceIbmPinOffset(	Object pvkKey,
		   									String pinCipher,
		   									int	pinCheckLength,
		   									String userId,
		   									String transferTable,
		   									String pinCheckData
   										)throws TAException{
	   if (pvkKey == null) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter pvkKey Invalid, 'int' or 'String'.");
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Type of parameter pvkKey Invalid, 'int' or 'String'.");
       }
       if (pvkKey instanceof Integer) {
           if ((((Integer) pvkKey > 2048)) || ((Integer) pvkKey < 1)) {
               Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter pvkKey Invalid, between '1' and '2048'");
               throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                       "Value of parameter pvkKey Invalid, between '1' and '2048'");
           }
       }
       //PIN密文
       if ((pinCipher.length() > 13) || (pinCipher.length() <5)) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter pinCipher <%d> Invalid",
                   pinCipher.length());
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
           		"Length of parameter pinCipher <%d> Invalid",
                   pinCipher.length());
       }
	   // The check length must be 4 to 12 inclusive; it is not compared with the PIN ciphertext
	   // length.
	   if ((pinCheckLength > 12) || (pinCheckLength < 4)) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Value of parameter pinCheckLength <%d> Invalid", pinCheckLength);
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                   "Value of parameter pinCheckLength <%d> Invalid", pinCheckLength);
       }
	   if ((userId == null) || (userId.length() != 12)) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter userId <%d> Invalid", userId == null ? 0 : userId.length());
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter userId <%d> Invalid", userId == null ? 0 : userId.length());
       }
	   // The conversion table must be exactly 16 characters, and the check data exactly 12.
	   if (transferTable.length() != 16) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter transferTable <%d> Invalid", transferTable.length());
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter transferTable <%d> Invalid", transferTable.length());
       }
	   if (pinCheckData.length() != 12) {
           Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter pinCheckData <%d> Invalid", pinCheckData.length());
           throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                   "Length of parameter pinCheckData <%d> Invalid", pinCheckData.length());
       }

       // All arguments reach the device unchanged; any device error surfaces from the hardware
       // library.
       String result = this.hardLib.produceIbmPinOffset_DE(pvkKey,
												    		pinCipher,
															pinCheckLength,
															userId,
															transferTable,
															pinCheckData);
       return result;
   }


	/**
	 * PIN-related operations that validate their parameters and then pass the request on to the
	 * hardware library.
	 */
	/**
	 * Every request method calls through this field, which must refer to a HardLib before any of
	 * them succeeds.
	 */

	/**
	 * Validates the inputs for the IBM-offset PIN request and forwards them to
	 * hardLib.ibmGetPin_EE. Every rejection is logged with Logger.appendError and then thrown as a
	 * TAException carrying the same code and message.
	 */
	public String ibmGetPin(Object pvkKey, String pinOffset,
			int pinCheckLength, String userId, String transferTable,
			String pinCheckData) throws  TAException {
		if (pvkKey != null) {
			// A non-null pvkKey that is not an Integer, such as a String, skips this range check
			// and is passed on unchanged. Only Integer indexes are held to 1..2048 inclusive.
			if ((pvkKey instanceof Integer) && (((Integer) pvkKey > 2048) || (((Integer) pvkKey < 1)))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
			String retStr;
			// The fixed lengths below are counted in characters of the supplied strings.
			// pinOffset, userId and pinCheckData must each be 12, and transferTable must be 16.
			if (pinOffset.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinOffset <%d> Invalid", pinOffset.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinOffset <%d> Invalid", pinOffset.length());
			}
			// Both bounds are inclusive, so 4 and 12 are accepted and 3 or 13 are rejected.
			if (pinCheckLength > 12 || pinCheckLength < 4) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinCheckLength <%d> Invalid", pinCheckLength);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinCheckLength <%d> Invalid", pinCheckLength);
			}
			// A null userId is reported as length 0 instead of failing on length().
			if (userId == null || userId.length() != 12) {
				int userIdLength = userId == null ? 0 : userId.length();
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
			}
			if (transferTable.length() != 16) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter transferTable <%d> Invalid", transferTable.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter transferTable <%d> Invalid", transferTable.length());
			}
			if (pinCheckData.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCheckData <%d> Invalid", pinCheckData.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCheckData <%d> Invalid", pinCheckData.length());
			}
			retStr = hardLib.ibmGetPin_EE(pvkKey, pinOffset,
					pinCheckLength, userId, transferTable, pinCheckData);

			return retStr;
		} else {
			// A null key is reported with the type message, not the range message, because null is
			// neither an Integer nor a String.
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
		}
	}

	/**
	 * Validates the terminal-PIN check request: two key references and the PIN block fields. It
	 * then forwards them to hardLib.checkIbmTerminalPin_DA. The checks run in parameter order, so
	 * the first bad parameter decides which error is reported.
	 */
	public String checkIbmTerminalPin(Object tpkKey, Object pvkKey,
			int maxPinLength, String pinCipher, int pinBlockAlg,
			int pinCheckLength, String userId, String transferTable,
			String pinCheckData, String pinOffset) throws  TAException {
		// tpkKey and pvkKey follow the same rule: not null, and if an Integer, then within 1..2048
		// inclusive.
		if (tpkKey != null) {
			if ((tpkKey instanceof Integer) && (((Integer) tpkKey > 2048) || ((Integer) tpkKey < 1))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter tpkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter tpkKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter tpkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter tpkKey Invalid, 'int' or 'String'.");
		}
		if (pvkKey != null) {
			if ((pvkKey instanceof Integer) && (((Integer) pvkKey > 2048) || ((Integer) pvkKey < 1))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
		}
		String retStr;
		// maxPinLength is only accepted as exactly 12.
		if (maxPinLength != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter maxPinLength <%d> Invalid", maxPinLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter maxPinLength <%d> Invalid", maxPinLength);
		}
		// pinCipher is accepted at either 16 or 32 characters and at no other length.
		if (pinCipher.length() != 16 && pinCipher.length() != 32) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCipher <%d> Invalid", pinCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCipher <%d> Invalid", pinCipher.length());
		}
		// Only an upper bound of 99 is applied to pinBlockAlg here.
		if (pinBlockAlg > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinBlockAlg <%d> Invalid", pinBlockAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinBlockAlg <%d> Invalid", pinBlockAlg);
		}
		if (pinCheckLength > 12 || pinCheckLength < 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinCheckLength <%d> Invalid", pinCheckLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinCheckLength <%d> Invalid", pinCheckLength);
		}
		if (userId == null || userId.length() != 12) {
			int userIdLength = userId == null ? 0 : userId.length();
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
		}
		if (transferTable.length() != 16) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter transferTable <%d> Invalid", transferTable.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter transferTable <%d> Invalid", transferTable.length());
		}
		if (pinCheckData.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCheckData <%d> Invalid", pinCheckData.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCheckData <%d> Invalid", pinCheckData.length());
		}
		if (pinOffset.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinOffset <%d> Invalid", pinOffset.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinOffset <%d> Invalid", pinOffset.length());
		}
		retStr = hardLib.checkIbmTerminalPin_DA(tpkKey,
				pvkKey, maxPinLength, pinCipher, pinBlockAlg, pinCheckLength,
				userId, transferTable, pinCheckData, pinOffset);
		return retStr;
	}

	/**
	 * Same validation as checkIbmTerminalPin, with zpkKey in place of tpkKey. The result comes
	 * from hardLib.checkIbmExchangePin_EA.
	 */
	public String checkIbmExchangePin(Object zpkKey, Object pvkKey,
			int maxPinLength, String pinCipher, int pinBlockAlg,
			int pinCheckLength, String userId, String transferTable,
			String pinCheckData, String pinOffset) throws  TAException {
		if (zpkKey != null) {
			if ((zpkKey instanceof Integer) && (((Integer) zpkKey > 2048) || (((Integer) zpkKey < 1)))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter zpkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter zpkKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter zpkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter zpkKey Invalid, 'int' or 'String'.");
		}
		if (pvkKey != null) {
			if ((pvkKey instanceof Integer) && (((Integer) pvkKey > 2048) || (((Integer) pvkKey < 1)))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
		}
		String retStr;
		if (maxPinLength != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter maxPinLength <%d> Invalid", maxPinLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter maxPinLength <%d> Invalid", maxPinLength);
		}
		if (pinCipher.length() != 16 && pinCipher.length() != 32) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCipher <%d> Invalid", pinCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCipher <%d> Invalid", pinCipher.length());
		}
		if (pinBlockAlg > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinBlockAlg <%d> Invalid", pinBlockAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinBlockAlg <%d> Invalid", pinBlockAlg);
		}
		if (pinCheckLength > 12 || pinCheckLength < 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinCheckLength <%d> Invalid", pinCheckLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinCheckLength <%d> Invalid", pinCheckLength);
		}
		if (userId == null || userId.length() != 12) {
			int userIdLength = userId == null ? 0 : userId.length();
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
		}
		if (transferTable.length() != 16) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter transferTable <%d> Invalid", transferTable.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter transferTable <%d> Invalid", transferTable.length());
		}
		if (pinCheckData.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCheckData <%d> Invalid", pinCheckData.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCheckData <%d> Invalid", pinCheckData.length());
		}
		if (pinOffset.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinOffset <%d> Invalid", pinOffset.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinOffset <%d> Invalid", pinOffset.length());
		}
		retStr = hardLib.checkIbmExchangePin_EA(zpkKey,
				pvkKey, maxPinLength, pinCipher, pinBlockAlg, pinCheckLength,
				userId, transferTable, pinCheckData, pinOffset);

		return retStr;
	}

	/**
	 * Validates the inputs for producing a PVV and forwards them to
	 * hardLib.produceproduceVisaPvv_DG. pvki is converted from a hexadecimal character to an int
	 * before the call.
	 */
	public String produceVisaPvv(Object pvkKey, String pinCipher,
			 String userId, String pvki) throws TAException {
		if (pvkKey != null) {
			if ((pvkKey instanceof Integer) && (((Integer) pvkKey > 2048) || (((Integer) pvkKey < 1)))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");

		}
		String retStr;

		// Here pinCipher is limited to 4..12 characters inclusive, unlike the 16 or 32 required by
		// the PIN-check methods.
		if (pinCipher.length() < 4 || pinCipher.length() > 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCipher <%d> Invalid", pinCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCipher <%d> Invalid", pinCipher.length());
		}

		if (userId == null || userId.length() != 12) {
			int userIdLength = userId == null ? 0 : userId.length();
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
		}
		// pvki must be exactly one character, parsed as hexadecimal. For example "7" gives 7 and
		// "F" gives 15.
		if (pvki.length() != 1 || Integer.parseInt(pvki, 16) > 15) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvki <%d> Invalid", pvki);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvki <%d> Invalid", pvki);
		}
		// pvki goes to the hardware as a number parsed as hexadecimal, so "A" is sent as 10. pvv
		// goes as a number parsed as decimal, so "0123" is sent as 123 and loses its leading zero.
		retStr = hardLib.produceproduceVisaPvv_DG(pvkKey, pinCipher, userId, Integer.parseInt(pvki, 16));

		return retStr;
	}

	/**
	 * Validates the request to check a PIN block against a PVV and forwards it to
	 * hardLib.pvvCheckZpkPinBlock_EC. pvki and pvv are converted to ints before the call.
	 */
	public String pvvCheckZpkPinBlock(Object zpkKey, Object pvkKey,
			String pinBlockCipher, int pinBlockAlg, String userId,
			String pvki, String pvv)throws  TAException {
		if (zpkKey != null) {
			if ((zpkKey instanceof Integer) && (((Integer) zpkKey > 2048) || ((Integer) zpkKey < 1))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter zpkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter zpkKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter zpkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter zpkKey Invalid, 'int' or 'String'.");
		}
		if (pvkKey != null) {
			if ((pvkKey instanceof Integer) && (((Integer) pvkKey > 2048) || ((Integer) pvkKey < 1))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
		}
		String retStr;
		// The PIN block is accepted at 16 or 32 characters, as in the IBM PIN-check methods.
		if (pinBlockCipher.length() != 16 && pinBlockCipher.length() != 32) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinBlockCipher <%d> Invalid", pinBlockCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinBlockCipher <%d> Invalid", pinBlockCipher.length());
		}
		if (userId == null || userId.length() != 12) {
			int userIdLength = userId == null ? 0 : userId.length();
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
		}
		// pvki must be one character, parsed as hexadecimal just as in produceVisaPvv. The parsed
		// integer, not the string, is what gets forwarded.
		if (pvki.length() != 1 || Integer.parseInt(pvki, 16) > 15) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvki <%d> Invalid", pvki);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvki <%d> Invalid", pvki);
		}
		// Only the length of pvv is checked here. Its numeric form is produced when the call is
		// made.
		if (pvv.length() != 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvv <%d> Invalid", pvv);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvv <%d> Invalid", pvv);
		}
		// Every check above runs before this call, so the hardware library never receives a
		// request that has failed validation.
		retStr = hardLib.pvvCheckZpkPinBlock_EC(zpkKey,
				pvkKey, pinBlockCipher, pinBlockAlg, userId,
						Integer.parseInt(pvki, 16), Integer.parseInt(pvv));

		return retStr;
	}


	/** Hardlib type instance **/

	/**
	 * CVV，CVC，CVC2生成与检验
	 * 
	 * @param model 模式标志，为4时校验fiveCsc、fourCsc、threeCsc的长度
	 * @param flag  密钥组标志
	 * @param cvkKey 密钥类型（CVKKey）：int时为密钥的索引号，范围 1 到 2048
	 * @param userId 主账号，长度为19
	 * @param expires 到期日期，长度为4
	 * @param fiveCsc 5位csc
	 * @param fourCsc 4位csc
	 * @param threeCsc 3位csc
	 * @return HardLib返回的结果数组
	 * @throws TAException 异常类
	 */
	public int[] produceOrCheckCsc(int model, int flag, Object cvkKey, String userId, String expires, String fiveCsc, String fourCsc, String threeCsc) throws TAException{
		// 校验cvkKey
		if(cvkKey != null){
			// Only an Integer is range-checked. A non-null value of any other type, such as a
			// String, goes to the device without a check.
			if(cvkKey instanceof Integer){
				// The range is 1 to 2048 inclusive, so 0 and 2049 are rejected.
				if(Integer.parseInt(cvkKey.toString()) > 2048 || Integer.parseInt(cvkKey.toString()) < 1){
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter cvkKey Invalid, between '1' and '2048'", new Object[0]);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter cvkKey Invalid, between '1' and '2048'");
				}
			}
		}else{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter cvkKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter cvkKey Invalid, 'int' or 'String'.");
		}
		// 校验userId
		if(userId == null || userId.length() != 19){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userId.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userId.length());
		}
		// 校验expires
		if(expires.length() != 4){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter expires <%d> Invalid", expires);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter expires <%d> Invalid", expires);
		}
		// 校验csc
		if(model == 4){
			if(fiveCsc.length() != 5){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter fiveCsc <%d> Invalid", fiveCsc);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter fiveCsc <%d> Invalid", fiveCsc);
			}
			if(fourCsc.length() != 4){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter fourCsc <%d> Invalid", fourCsc);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter fourCsc <%d> Invalid", fourCsc);
			}
			if(threeCsc.length() != 3){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter threeCsc <%d> Invalid", threeCsc);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter threeCsc <%d> Invalid", threeCsc);
			}
		}
		//调用HardLib方法：生成或检验CSC
		int[] result = this.hardLib.produceOrCheckCsc_RY(model, flag, cvkKey, userId, expires, fiveCsc, fourCsc, threeCsc);
		return result;
	}
	/**
	 * 待签签名数据HASH摘要生成
	 * 
	 * @param hashFlag HASH算法标志，为20时校验userId和sm2PublicKey
	 * @param inData 输入数据：数据长度<=4096字节
	 * @param userId userID：数据长度<=32字节
	 * @param sm2PublicKey SM2公钥：数据长度=64字节
	 * @return Hash摘要
	 * @throws TAException 异常类
	 */
	public byte[] inDataHash(int hashFlag, byte[] inData, byte[] userId, byte[] sm2PublicKey) throws TAException {
		// 校验inData
		if(inData.length > 4096){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter inData <%d> Invalid", inData.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter inData <%d> Invalid", inData.length);
		}
		
		// userId and sm2PublicKey are only checked when hashFlag is 20. For other flags they are
		// not read before the call.
		if(hashFlag == 20){
			// 校验userId：数据长度<=32字节
			if(userId.length > 32){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userId.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userId.length);
			}
			// 校验sm2PublicKey：数据长度=64字节
			if(sm2PublicKey.length != 64){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter sm2PublicKey <%d> Invalid", sm2PublicKey.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter sm2PublicKey <%d> Invalid", sm2PublicKey.length);
			}
		}
		//调用HardLib方法：生成待签签名数据HASH摘要
		byte[] result = this.hardLib.inDataHash_GM(hashFlag, inData, userId, sm2PublicKey);
		return result;
	}
	/**
	 * RSA密钥导入（老接口）
	 * 
	 * @param keyIndex 密钥索引号
	 * @param privateData RSA私钥数据：数据长度<=9999字节
	 * @return HardLib返回的结果
	 * @throws TAException 异常类
	 */
	public String lodingRsaKeyOld(int keyIndex, byte[] privateData) throws TAException{
		// 校验privateData
		if(privateData.length > 9999){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateData <%d> Invalid", privateData.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateData <%d> Invalid", privateData.length);
		}
		//调用HardLib方法：执行密钥导入
		String result = this.hardLib.lodingRsaKeyOld_EK(keyIndex, privateData);
		return result;
	}
	/**
	 * RSA密钥加载
	 * 
	 * @param flag 标识，为'P'时校验privateFormat和privatePassword
	 * @param privateFormat 私钥格式，不大于1；为1时需校验私钥口令
	 * @param privatePassword 私钥口令：长度1-32
	 * @param privateData 私钥数据：数据长度<=9999字节
	 * @param keyIndex 密钥索引号
	 * @param keyTag 密钥标签：长度<=16
	 * @return 空字符串
	 * @throws TAException 异常类
	 */
	public String lodingRsaKey(char flag, int privateFormat, String privatePassword, byte[] privateData, int keyIndex, String keyTag) throws TAException {
		// privateFormat and privatePassword are checked only when flag is 'P'. With any other flag
		// they are passed through unchecked.
		if(flag == 'P'){
			// 校验privateFormat
			if(privateFormat > 1){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter privateFormat <%d> Invalid", privateFormat);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter privateFormat <%d> Invalid", privateFormat);
			}
			// privateFormat为1时校验私钥口令长度
			if(privateFormat == 1){
				// The password is required only for format 1, and its length must be 1 to 32
				// characters inclusive.
				if(privatePassword.length() > 32 || privatePassword.length() < 1){
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privatePassword <%d> Invalid", privatePassword.length());
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privatePassword <%d> Invalid", privatePassword.length());
				}
			}
		}
		// 校验privateData
		if(privateData.length > 9999){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateData <%d> Invalid", privateData.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateData <%d> Invalid", privateData.length);
		}
		// 校验keyTag：长度<=16
		if(keyTag.length() > 16){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyTag <%d> Invalid", keyTag.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyTag <%d> Invalid", keyTag.length());
		}
		//调用HardLib方法：执行RSA密钥加载
		this.hardLib.lodingRsaKey_EJ(flag, privateFormat, privatePassword, privateData, keyIndex, keyTag);
		
		// The result of the load is not returned. Success always yields an empty string, and
		// failures surface only as a TAException from the load call.
		return "";
	}
	/**
	 * RSA密钥加载，并在缺少该密钥的密码机上补充加载
	 * 
	 * @param flag 标识，为'P'时校验privateFormat和privatePassword
	 * @param privateFormat 私钥格式，不大于1；为1时需校验私钥口令
	 * @param privatePassword 私钥口令：长度1-32
	 * @param privateData 私钥数据：数据长度<=9999字节
	 * @param keyIndex 密钥索引号
	 * @param keyTag 密钥标签：长度<=16
	 * @param cover 0或1，为1时先执行密钥加载
	 * @return 各密码机的失败信息列表
	 * @throws TAException 异常类
	 */
	public ArrayList<String> lodingRsaKey(char flag, int privateFormat, String privatePassword, byte[] privateData, int keyIndex, String keyTag, int cover) throws TAException{
		// 校验cover参数
		if(cover != 1 && cover != 0){
			// cover is checked before any other parameter, so a bad cover value is reported even
			// when other parameters are also invalid.
			Logger.appendError(ErrorCodes.FRMERR_CONFIG_PARAMETER, "The cover parameter <%d> Invalid.", cover);
			throw new TAException(ErrorCodes.FRMERR_CONFIG_PARAMETER, "The cover parameter <%d> Invalid.", cover);
		}
		if(flag == 'P'){
			// 校验privateFormat
			if(privateFormat > 1){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter privateFormat <%d> Invalid", privateFormat);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter privateFormat <%d> Invalid", privateFormat);
			}
			// privateFormat为1时校验私钥口令长度
			if(privateFormat == 1){
				if(privatePassword.length() > 32 || privatePassword.length() < 1){
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privatePassword <%d> Invalid", privatePassword.length());
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privatePassword <%d> Invalid", privatePassword.length());
				}
			}
		}
		// 校验privateData
		if(privateData.length > 9999){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateData <%d> Invalid", privateData.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateData <%d> Invalid", privateData.length);
		}
		// 校验keyTag：长度<=16
		if(keyTag.length() > 16){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyTag <%d> Invalid", keyTag.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyTag <%d> Invalid", keyTag.length());
		}
		//需要覆盖原有的
		if(cover == 1){
			//调用HardLib方法：执行RSA密钥加载
			this.hardLib.lodingRsaKey_EJ(flag, privateFormat, privatePassword, privateData, keyIndex, keyTag);
		}
		//调用HardLib方法：从各密码机获取RSA公钥信息
		ArrayList<Communication.Ret> rets = this.hardLib.TP_getPublickeyInfoBufferSwapAll(0, keyIndex);
		// The list holds only failures. An empty list means every device answered and either had
		// the key or took it.
		ArrayList<String> result = new ArrayList<>();
		int retsLength = rets.size();
		for (int i = 0; i < retsLength; i++) {
			Communication.Ret ret = rets.get(i);
			// A first return byte of 100 marks a socket failure for that device; it is reported in
			// the list and the loop moves on to the next device, with no retry.
			if(ret.getHsmReturn()[0] == 100){
				result.add(ret.getName()+": Failed to get key. Socket error.");
			}else{
				//获取校验返回码
				int rc = Driver.Commands.CommandTP.checkResponse(ret.getHsmReturn());
				// Only a "no such key" answer makes this method load the key, and only onto that
				// one device; every other device is left as it is.
				if (rc == 45){//无此密钥
					String[] ipAndPort = ret.getName().split(" ");
					String host = ipAndPort[0].substring(5);
					// A failed load onto one host is recorded and does not stop the loop, so the
					// other devices are still checked and filled.
					try {
						this.hardLib.lodingRsaKeyByHost_EJ(flag, privateFormat, privatePassword, privateData, keyIndex, keyTag, host);
					} catch (TAException te) {
						//保存密钥失败
						result.add(ret.getName()+": Failed to save key. ErrorCode is: "+te.getErrorCode());
					}
				}else if(rc != 0){
					Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
					result.add(ret.getName()+": Failed to get key. ErrorCode is: "+rc);
				}
			}
		}
		return result;
	}
	/**
	 * RSA公钥导出对称密钥
	 * 
	 * @param encFlag 加密标识
	 * @param paddingModelFlag 填充模式，为2时校验mgf、mgfAlg、oaep
	 * @param mgf  掩码生成函数标识
	 * @param mgfAlg 掩码生成函数的HASH算法
	 * @param oaep OAEP参数：长度<=99
	 * @param symKeyType 密钥类型：4位十六进制字符串
	 * @param symKeyFlag 单双密钥标识：不大于2
	 * @param symKey 对称密钥：长度16、33或49
	 * @param chack 效验值：长度16
	 * @param mac MAC：长度4
	 * @param publicKey RSA公钥
	 * @param proveData 数据
	 * @return HardLib返回的结果数组
	 * @throws TAException 异常类
	 */
	public String[] rsaExportSymKey(int encFlag, int paddingModelFlag, Integer mgf, Integer mgfAlg, byte[] oaep, String symKeyType, int symKeyFlag, String symKey, String chack, byte[] mac, byte[] publicKey, String proveData) throws TAException {
		// paddingModelFlag为2时校验mgf、mgfAlg、oaep
		if(paddingModelFlag == 2){
			if(mgf.intValue() != 1){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgf <%d> Invalid", mgf);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgf <%d> Invalid", mgf);
			}
			if(mgfAlg.intValue() > 99){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgfAlg <%d> Invalid", mgfAlg);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgfAlg <%d> Invalid", mgfAlg);
			}
			if(oaep.length > 99){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter oaep <%d> Invalid", oaep.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter oaep <%d> Invalid", oaep.length);
			}
		}
		// 校验symKeyType
		if(symKeyType.length() != 4){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter symKeyType <%d> Invalid", symKeyType.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter symKeyType <%d> Invalid", symKeyType.length());
		}
		// 校验symKeyFlag
		if(symKeyFlag > 2){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter symKeyFlag <%d> Invalid", symKeyFlag);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter symKeyFlag <%d> Invalid", symKeyFlag);
		}
		// 校验symKey
		if(symKey.length() != 16 && symKey.length() != 33 && symKey.length() != 49){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter symKey <%d> Invalid", symKey.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter symKey <%d> Invalid", symKey.length());
		}
		// 校验chack
		if(chack.length() != 16){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter chack <%d> Invalid", chack.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter chack <%d> Invalid", chack.length());
		}
		// 校验mac
		if(mac.length != 4){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter mac <%d> Invalid", mac.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter mac <%d> Invalid", mac.length);
		}
		// 校验publicKey
		if(publicKey != null && publicKey.length != 0){
			//调用HardLib方法：执行RSA公钥导出对称密钥
			String[] result = this.hardLib.rsaExportSymKey_GK(encFlag, paddingModelFlag, mgf, mgfAlg, oaep, Integer.parseInt(symKeyType, 16), symKeyFlag, symKey, chack, mac, publicKey, proveData);
			return result;
		}else{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter chack <%d> Invalid", chack.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter chack <%d> Invalid", chack.length());
		}
	}
	/**
	 * RSA私钥解密出对称密钥
	 * 
	 * @param encFlag 加密标识
	 * @param paddingModelFlag 填充模式，为2时校验mgf、mgfAlg、oaep
	 * @param mgf 掩码生成函数标识
	 * @param mgfAlg 掩码生成函数的HASH算法
	 * @param oaep OAEP参数：长度<=99
	 * @param symKeyType 密钥类型：4位十六进制字符串
	 * @param keyCipher 密钥密文：长度<=9999
	 * @param rsaIndex RSA密钥索引，为99或9999时需要privateKey
	 * @param privateKey RSA私钥
	 * @param keyPlanZmk ZMK方案类型
	 * @param keyPlanLmk LMK 方案类型
	 * @param keyCheckType 密钥效验类型
	 * @return HardLib返回的结果数组
	 * @throws TAException 异常类
	 */
	public String[] rsaImportSymKey(int encFlag, int paddingModelFlag, Integer mgf, Integer mgfAlg, byte[] oaep, String symKeyType, byte[] keyCipher, int rsaIndex, byte[] privateKey, Character keyPlanZmk, Character keyPlanLmk, Character keyCheckType) throws TAException {
		// paddingModelFlag为2时校验mgf、mgfAlg、oaep
		if(paddingModelFlag == 2){
			if(mgf.intValue() != 1){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgf <%d> Invalid", mgf);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgf <%d> Invalid", mgf);
			}
			if(mgfAlg.intValue() > 99){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgfAlg <%d> Invalid", mgfAlg);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgfAlg <%d> Invalid", mgfAlg);
			}
			if(oaep.length > 99){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter oaep <%d> Invalid", oaep.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter oaep <%d> Invalid", oaep.length);
			}
		}
		// 校验symKeyType
		if(symKeyType.length() != 4){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter symKeyType <%d> Invalid", symKeyType.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter symKeyType <%d> Invalid", symKeyType.length());
		}
		// 校验keyCipher
		if(keyCipher.length > 9999){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCipher <%d> Invalid", keyCipher.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCipher <%d> Invalid", keyCipher.length);
		}
		// rsaIndex为99或9999时需要privateKey
		if((rsaIndex == 99 || rsaIndex == 9999) && (privateKey.length == 0 || privateKey == null)){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateKey <%d> Invalid", privateKey.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateKey <%d> Invalid", privateKey.length);
		}
		// 校验keyPlanZmk keyPlanLmk keyCheckType
		if(keyPlanZmk != null && String.valueOf(keyPlanZmk).length() != 1){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyPlanZmk <%d> Invalid", String.valueOf(keyPlanZmk).length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyPlanZmk <%d> Invalid", String.valueOf(keyPlanZmk).length());
		}
		if(keyPlanLmk != null && String.valueOf(keyPlanLmk).length() != 1){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyPlanLmk <%d> Invalid", String.valueOf(keyPlanLmk).length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyPlanLmk <%d> Invalid", String.valueOf(keyPlanLmk).length());
		}
		if(keyCheckType != null && String.valueOf(keyCheckType).length() != 1){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCheckType <%d> Invalid", String.valueOf(keyCheckType).length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCheckType <%d> Invalid", String.valueOf(keyCheckType).length());
		}
		//调用HardLib方法：执行RSA私钥解密出对称密钥
		String[] result = this.hardLib.rsaImportSymKey_GI(encFlag, paddingModelFlag, mgf, mgfAlg, oaep, Integer.parseInt(symKeyType, 16), keyCipher, rsaIndex, privateKey, keyPlanZmk, keyPlanLmk, keyCheckType);
		return result;
	}




    /**
     * Validation runs only when proKey is non-null; a null key is rejected in the else branch, so
     * every length check below assumes a key was supplied.
     */
    public List<Object> encAESGCM256(int encAlgModel,String proKeyType,Object proKey,String proKeyDisperFactor,int sessionKeyType,
                                     String sessionKeyFactor,byte[] inData,String inIV,String AAD,int tagInputLength) throws TAException
    {
        proKeyType = KeyUtil.getKeyType(proKeyType);

        if(proKey!=null)
        {
            if(proKey instanceof Integer)
            {
                // An integer key is an index, and only its lower bound is checked here; a string
                // key is passed on without checks.
                if(((Integer)proKey).intValue()<1)
                {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter key Invalid, between '1' and '2048'");
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter key Invalid, between '1' and '2048'");
                }
            }
            // Integer division makes this a coarse bound: 256 characters gives 8 and passes, 287
            // still gives 8 and passes, and 288 gives 9 and is rejected.
            if(proKeyDisperFactor.length()/32>8)
            {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter disperFactor <%d> Invalid.", proKeyDisperFactor.length());
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter disperFactor <%d> Invalid.", proKeyDisperFactor.length());
            }
            // Accepted session key types are any value up to 2, plus 5; 3, 4 and anything above 5
            // are rejected.
            if(sessionKeyType>2&&sessionKeyType!=5)
            {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of Parameter sessionKeyType Faild.<%d>",sessionKeyType);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of Parameter sessionKeyType Faild.<%d>",sessionKeyType);
            }
            // Types 2 and 5 need a session key factor, and only null is rejected here, so an empty
            // factor passes.
            if((sessionKeyType==2||sessionKeyType==5)&&sessionKeyFactor==null)
            {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of Parameter sessionKeyFactor Faild.<%s>",sessionKeyFactor);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of Parameter sessionKeyFactor Faild.<%s>",sessionKeyFactor);

            }
            // The limit is measured in raw bytes, not hex characters, because inData is a byte
            // array.
            if(inData.length>1968)
            {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter data <%d> Invalid.", inData.length);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter data <%d> Invalid.", inData.length);
            }
            // The IV is hex text, so characters divided by 2 gives bytes. By integer division, 256
            // and 257 characters both pass, and 258 fails.
            if(inIV.length()/2 > 128)
            {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter iv <%d> Invalid.", inIV.length());
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter iv <%d> Invalid.", inIV.length());
            }
            // Same hex byte count as the IV, with a 256-byte limit: up to 513 characters pass.
            if(AAD.length()/2 > 256)
            {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter aad <%d> Invalid.", AAD.length());
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter aad <%d> Invalid.", AAD.length());
            }
            // Only the upper bound of 16 is checked; zero or negative tag lengths go to the device
            // unchanged.
            if(tagInputLength>16)
            {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of Parameter tagInputLength Faild.<%d>",tagInputLength);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of Parameter tagInputLength Faild.<%d>",tagInputLength);
            }
        }
        else
        {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter key Faild.null");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter key Invalid.null");
        }

        // proKeyType is parsed as hexadecimal after KeyUtil.getKeyType normalises it, so the
        // normalised form must be a hex string or parseInt throws NumberFormatException.
        List<Object> list = this.hardLib.T2_encAESGCM256(encAlgModel, Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor, sessionKeyType,sessionKeyFactor, inData, inIV, AAD, tagInputLength);
        return list;
    }

    /**
     * 函数名 decAESGCM256
     * 参数
     * @param decAlgFlag (必须)算法标识
     * @param proKeyType  (必须)密钥对称解密密钥类型标识
     * @param proKey  (必须)密钥对称解密密钥,整型表示密钥索引，字符串表示密钥内容
     * @param proKeyDisperFactor (必须)密钥对称解密分散因子
     * @param sessionKeyType (必须)临时密钥类型标识，不大于2或为5
     * @param  sessionKeyFactor 临时密钥分散因子，临时密钥类型为2或5时必须
     * @param inData (必须)密文，最多1968字节
     * @param inIV (必须)初始化向量，16进制数表示
     * @param AAD (必须)附加数据
     * @param inTag (必须)标签，最多16字节数据
     * @return 解密结果
     */
    public byte[] decAESGCM256(int decAlgFlag,String proKeyType,Object proKey,String proKeyDisperFactor,int sessionKeyType,
                               String sessionKeyFactor,byte[] inData,String inIV,String AAD,String inTag) throws TAException
    {
        // The same key type rules as encAESGCM256 apply: after normalisation the value is parsed
        // as hex for the device call.
        proKeyType = KeyUtil.getKeyType(proKeyType);

        if(proKey!=null)
        {
            if(proKey instanceof Integer)
            {
                if(((Integer)proKey).intValue()<1)
                {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter key Invalid, between '1' and '2048'");
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter key Invalid, between '1' and '2048'");
                }
            }
            // The bounds here repeat encAESGCM256, so both directions accept the same parameters.
            if(proKeyDisperFactor.length()/32>8)
            {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter disperFactor <%d> Invalid.", proKeyDisperFactor.length());
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter disperFactor <%d> Invalid.", proKeyDisperFactor.length());
            }
            if(sessionKeyType>2&&sessionKeyType!=5)
            {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of Parameter sessionKeyType Faild.<%d>",sessionKeyType);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of Parameter sessionKeyType Faild.<%d>",sessionKeyType);
            }
            if((sessionKeyType==2||sessionKeyType==5)&&sessionKeyFactor==null)
            {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of Parameter sessionKeyFactor Faild.<%s>",sessionKeyFactor);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of Parameter sessionKeyFactor Faild.<%s>",sessionKeyFactor);

            }
            if(inData.length>1968)
            {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter data <%d> Invalid.", inData.length);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter data <%d> Invalid.", inData.length);
            }
            if(inIV.length()/2 > 128)
            {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter iv <%d> Invalid.", inIV.length());
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter iv <%d> Invalid.", inIV.length());
            }
            if(AAD.length()/2 > 256)
            {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter aad <%d> Invalid.", AAD.length());
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter aad <%d> Invalid.", AAD.length());
            }
            if(inTag.length()/2 > 16 || inTag==null)
            {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tag <%d> Invalid.", inTag.length());
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tag <%d> Invalid.", inTag.length());
            }
        }
        else
        {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"Value of parameter key Faild.null");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"Value of parameter key Invalid.null");
        }
        // The tag is sent as hex text; at most 16 bytes, which is 33 characters after integer
        // division.
        byte[] data = this.hardLib.T3_decAESGCM256(decAlgFlag, Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor, sessionKeyType,sessionKeyFactor, inData, inIV, AAD, inTag);
        return data;
    }

    /**
     * 函数名 calcHMAC
     * 参数
     * @param hashArithmeticFlag (必须)哈希算法标识
     * @param key (必须)密钥明文(字节型)
     * @param inData (必须)数据
     * @return HMAC结果
     */
    public byte[] calcHMAC(int hashArithmeticFlag,byte[] key,byte[] inData)throws TAException
    {
        byte[] data = this.hardLib.LR_calcHMAC(hashArithmeticFlag,key,inData);
        return data;
    }

    /**
     * 函数名 generateCRTmodel
     * 参数
     * @param groupLength (必须)分组长度{8，16}
     * @param inData (必须)数据（字节型）
     * @param iv 可以为null 默认：8长度时默认IV为“0000000000000000”;16长度时默认IV为“00000000000000000000000000000000”
     * @return 计数器分组数据
     */
    private byte[] generateCRTmodel(int groupLength,byte[] inData,String iv) throws TAException
    {
        // The data length must be a whole multiple of the group length. For example, 32 bytes with
        // group 16 gives 2 counter blocks, and 20 bytes with group 16 is rejected.
        if(inData.length%groupLength!=0)
        {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "数据长度有误，不能被分组长度整除");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "数据长度有误，不能被分组长度整除");
        }
        String IV = null;
        switch (groupLength)
        {
            case 8:IV = "0000000000000000";break;
            case 16:IV = "00000000000000000000000000000000";
            break;
            default:Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of geoupLength Faild.<%d>", groupLength);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of geoupLength Faild.<%d>", groupLength);
        }
        // One counter block is produced per data group.
        int counter = inData.length/groupLength;
        // A null or empty iv falls back to all-zero hex of the group's width.
        if(iv==null||iv.isEmpty())
        {
            iv = IV;
        }
        // BigInteger reads the bytes as a signed two's-complement value, so the counter is added
        // to that value rather than to an unsigned big-endian number.
        BigInteger crt = new BigInteger(Forms.hexStringToByte(iv));
        byte[] b = null;byte[] big = null;
        Bytes bytes = new Bytes();
        BigInteger add = BigInteger.valueOf(1);
        bytes.appendBuffer(new byte[0][]);
        for(int i = 0;i<counter;i++)
        {
            // Each block is 16 bytes wide whatever the group length is, and the counter value is
            // right-aligned in it with leading zeros. An IV of 01 gives fifteen zero bytes
            // followed by 01.
            b = new byte[16];
            big = crt.toByteArray();
            System.arraycopy(big, 0, b, b.length-big.length, big.length);
            bytes.appendBuffer(new byte[][] { b });
            // Blocks count upward by one: iv, iv+1, iv+2, and so on.
            crt = crt.add(add);
        }
        return bytes.getBytes();
    }


    /**
     * 函数名 symEncExportSM2Key
     * 参数
     * @param proKeyArithmeticFlag (必须)密钥对称加密算法模式
     * @param proKeyType  (必须)密钥对称加密密钥类型标识
     * @param proKey  (必须)密钥对称加密密钥,整型表示密钥索引(1～2048)，字符串表示密钥内容
     * @param proKeyDisperFactor 密钥对称加密分散因子
     * @param SM2KeyIndex (必须)SM2密钥索引
     * @param publicKey  公钥值，以字节型接收
     * @param privateKey 私钥值，以字节型接收
     * @return 对称加密以后的公私钥对
     */
    public ArrayList<byte[]>symEncExportSM2Key(int proKeyArithmeticFlag,String proKeyType,Object proKey,String proKeyDisperFactor,int SM2KeyIndex,
                                               byte[] publicKey,byte[] privateKey) throws TAException
    {
        if (proKey!=null)
        {
            if (proKey instanceof Integer)
            {
                // Key indexes are limited to 1..2048 inclusive. This check runs before getKeyType,
                // so a bad index is reported even when the key type is also bad.
                if(((Integer)proKey).intValue()>2048||((Integer)proKey).intValue()<1){
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter proKey Invalid, between '1' and '2048'");
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter proKey Invalid, between '1' and '2048'");
                }
            }
        }
        else
        {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Type of parameter proKey Invalid, 'int' or 'String'.");
        }
        proKeyType = KeyUtil.getKeyType(proKeyType);
        ArrayList<byte[]> arr = this.hardLib.TT_encExportSM2Key(proKeyArithmeticFlag, Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor, SM2KeyIndex, publicKey, privateKey);
        return arr;
    }

    /**
     * 函数名 symImportSm2KeyPair
     * 参数
     * @param proKeyArithmeticFlag (必须)密钥对称解密密钥算法标识
     * @param proKeyType (必须)密钥对称解密密钥类型标识
     * @param proKey (必须)密钥对称解密密钥,整型表示密钥索引(1～2048)，字符串表示密钥内容
     * @param proKeyDisperFactor 密钥对称解密分散因子
     * @param storeIndex (必须)SM2存储区索引值
     * @param storeLabel 标签
     * @param publicKey (必须)公钥密文
     * @param privateKey (必须)私钥密文
     * @return 设备返回结果
     */
    public byte[]symImportSm2KeyPair(int proKeyArithmeticFlag,String proKeyType,Object proKey,String proKeyDisperFactor,
                                     int storeIndex,String storeLabel,byte[] publicKey,byte[] privateKey) throws TAException
    {
        // The key type is normalised before validation and again before the device call.
        proKeyType = KeyUtil.getKeyType(proKeyType);
        if (proKey!=null)
        {
            if (proKey instanceof Integer)
            {
                // The same 1..2048 index range applies as for the export.
                if(((Integer)proKey).intValue()>2048||((Integer)proKey).intValue()<1){
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of parameter proKey Invalid, between '1' and '2048'");
                }

            }
            proKeyType = KeyUtil.getKeyType(proKeyType);
            byte[] b = this.hardLib.TU_imortSm2KeyPair(proKeyArithmeticFlag, Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor, storeIndex, storeLabel, publicKey, privateKey);
            return b;
        }
        // Reached only when proKey is null; that case is reported as a type error.
        Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");
        throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Type of parameter proKey Invalid, 'int' or 'String'.");
    }

    /**
     * 函数名 getHsmFunctionState
     * 参数
     * @return hsm功能状态
     */
    public String getHsmFunctionState()throws TAException
    {
        // The first element returned by the device is removed, and the remaining lines are each
        // followed by the platform line separator, including after the last line.
        ArrayList<String> message = this.hardLib.getHsmFunctionState();
        message.remove(0);
        StringBuffer sb = new StringBuffer();
        if(message!=null)
        {
            for(String str:message){sb.append(str+System.getProperty("line.separator"));}
            if(sb!=null)
            {
                return sb.toString();
            }
            else{
                throw new TAException("Result Split Fails. ");
            }
        }else{
            return sb.toString();}
    }

    /* 函数名:    generateZmkLetter
            * 参数: 密钥算法标识 编码 打印内容1～6
     */

    public String[] generateZmkLetter(char algFlag, String encoding, String comp1, String comp2, String comp3, String comp4, String comp5, String comp6) throws TAException {
        if (((comp1.equals("")) && (comp1 == null)) ||
                ((comp2.equals("")) && (comp2 == null)) ||
                ((comp3.equals("")) && (comp3 == null)) ||
                ((comp4.equals("")) && (comp4 == null)) ||
                ((comp5.equals("")) && (comp5 == null)) ||
                ((comp6.equals("")) && (comp6 == null))) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Parameter  Ivnalid.", new Object[0]);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Parameter Ivnalid.");
        }

        // A null encoding defaults to UTF-8 for both the print format and the letter.
        if (encoding == null) {
            encoding = "UTF-8";
        }

        // A freshly generated key is expected as exactly two strings: index 0 is the key and index
        // 1 is its check value, and both are returned to the caller.
        String[] key = this.hardLib.A0_GenWorkKey(0, algFlag, 0, null);
        if (key.length != 2) {
            Logger.appendError(ErrorCodes.FRMERR_UNKNOWN, "GenerateKey Failed.");
            throw new TAException(ErrorCodes.FRMERR_UNKNOWN, "GenerateKey Fadiled.");
        }

        // The print format is loaded right before printing, so the letter that follows uses this
        // layout.
        this.hardLib.loadPrintFormat_PA(encoding, new StringBuffer()
                .append(">L>L>L>L>028^0>078^1>L>L>032^2>058^3>084^4>L>L>L>028 密钥成分1:^P>L>L>L>L>L>L>L>L>L>L>L>L>L>L>L>L>L>028^0>078^1>L>L>032^2>058^6>084^4>L>L>L>028 密钥成分2:^Q>L>L>028 密钥校验值:^5>L>L>L>L>L>L>L>L>L>L>L")
                .toString());

        this.hardLib.NF_printKeyLetterWithInData(0, encoding, key[0], comp1, comp2, comp3, comp4, comp5, key[1], comp6);

        String[] ret = new String[2];
        ret[0] = key[0];
        ret[1] = key[1];
        return ret;
    }


    /* 函数名: generateZmkLetter
        /* 参数: 编码 设备序列号 密钥算法标识 哈希算法标识
     */
    public String[] generateZmkLetter(String encoding, String device, char algFlag, int randomAlg) throws TAException {
        // The device serial number must be 1..128 characters.
        if ((device == null) || (device.length() == 0) || (device.length() > 128)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Parameter SerilNo Ivnalid.", new Object[0]);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Parameter SerilNo Ivnalid.");
        }
        // String.getBytes() uses the platform default charset, so the hash input can differ
        // between platforms for non-ASCII serials.
        byte[] hash = this.hardLib.singlePackageHash_3C(randomAlg, device.getBytes(), null, null);
        if ((hash == null) || (hash.length == 0)) {
            Logger.appendError(ErrorCodes.FRMERR_UNKNOWN, "Calculate DevCV Failed.");
            throw new TAException(ErrorCodes.FRMERR_UNKNOWN, "Calculate DevCV Failed.");
        }

        String[] key = this.hardLib.A0_GenWorkKey(0, algFlag, 0, null);
        if (key.length != 2) {
            Logger.appendError(ErrorCodes.FRMERR_UNKNOWN, "GenerateKey Failed.", new Object[0]);
            throw new TAException(ErrorCodes.FRMERR_UNKNOWN, "GenerateKey Failed.");
        }

        // The hash is folded in half by XOR. For a 32-byte hash, src is 16 bytes and src[0] =
        // hash[0] ^ hash[16]. For an odd length, the last byte takes no part in the fold.
        byte[] src = new byte[hash.length / 2];
        for (int i = 0; i < src.length; i++) {
            src[i] = ((byte) ((hash[i] ^ hash[(hash.length / 2 + i)]) & 0xFF));
        }

        // The folded hash is encrypted under the newly generated key, which ties the device check
        // value to that key.
        src = this.hardLib.S3_symmEncryptData(0, 0, key[0], null, 0, null, 0, null, src);
        if ((src == null) || (src.length == 0)) {
            Logger.appendError(ErrorCodes.FRMERR_UNKNOWN, "Calculate DevCV Failed.", new Object[0]);
            throw new TAException(ErrorCodes.FRMERR_UNKNOWN, "Calculate DevCV Failed.");
        }

        // Any null or empty result along this chain stops before printing, so no letter is
        // produced without a check value.
        String devCV = Forms.byteToHexString(src, 4);
        if (devCV == null) {
            Logger.appendError(ErrorCodes.FRMERR_UNKNOWN, "Calculate DevCV Failed.", new Object[0]);
            throw new TAException(ErrorCodes.FRMERR_UNKNOWN, "Calculate DevCV Failed.");
        }

        this.hardLib.loadPrintFormat_PA(encoding, new StringBuffer()
                .append(">L>L>L>L>")
                .append("013").append("^")
                .append("0").append(":>")
                .append("037").append("^")
                .append("1").append(">L>")
                .append("013").append("^")
                .append("2").append(":>")
                .append("037").append("^")
                .append("P").append(">L>")
                .append("013").append("^")
                .append("4").append(":>")
                .append("037").append("^")
                .append("5").append(">L>")
                .append("013").append("^")
                .append("6").append(":>")
                .append("037").append("^")
                .append("7").append(">L>L>F>L>L>L>L>")
                .append("013").append("^")
                .append("0").append(":>")
                .append("037").append("^")
                .append("1").append(">L>")
                .append("013").append("^")
                .append("3").append(":>")
                .append("037").append("^")
                .append("Q").append(">L>")
                .append("013").append("^")
                .append("4").append(":>")
                .append("037").append("^")
                .append("5").append(">L>")
                .append("013").append("^")
                .append("6").append(":>")
                .append("037").append("^")
                .append("7").append(">L>L>F").toString());

        String field0 = null;
        String field2 = null;
        String field3 = null;
        String field4 = null;
        String field6 = null;

        field0 = new String("设备序列号 ");
        field2 = new String("第一成份 ");
        field3 = new String("第二成份 ");
        field4 = new String("密钥总检验值 ");
        field6 = new String("设备检验值 ");

        // Only the first 8 characters of the key check value are printed, while ret[1] returns the
        // full value.
        this.hardLib.NF_printKeyLetter_WithCarset(0, encoding, key[0], field0, device, field2, field3, field4, key[1].substring(0, 8), field6, devCV);

        // The array holds the key, the full check value, and the device check value.
        String[] ret = new String[3];
        ret[0] = key[0];
        ret[1] = key[1];
        ret[2] = devCV;
        return ret;
    }

    /**
     * 函数名 eccSignature
     * 参数
     * @param hashAlgFlag (必须)哈希算法标识
     * @param algFlag     (必须)曲线标识
     * @param hash        (必须)待签名数据
     * @param key         (必须)私钥索引、或ECC私钥内容
     * @param codeFormat  编码格式标识
     * @return 签名结果
     */
    public byte[] eccSignature(int hashAlgFlag, int algFlag, byte[] hash, Object key, int codeFormat) throws TAException {
        // Only a null hash is rejected here; key and formats go to the device unchecked.
        if (hash == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter inData must not null");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter inData must not null");
        }
        return this.hardLib.FS_genEccSignature(hashAlgFlag, algFlag, hash, key, codeFormat);
    }

    /**
     * 函数名 eccVerify
     * 参数
     * @param hashAlgFlag (必须)哈希算法标识
     * @param algFlag (必须)曲线标识
     * @param srcData (必须)原数据(字节型)
     * @param key 公钥索引或ECC公钥内容
     * @param signCodeFormat 签名编码格式标识
     * @param signature (必须)签名数据
     * @return 验签结果
     */
    public boolean eccVerify(int hashAlgFlag, int algFlag, byte[] srcData, Object key, int signCodeFormat, byte[] signature) throws TAException {
        if (srcData == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter srcData must not null");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter srcData must not null");
        }
        if (signature == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of Parameter signature must not null");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of Parameter signature must not null");
        }
        // The argument order differs from this method's signature: the format and signature come
        // before srcData and key.
        return this.hardLib.FV_verifyEccSignature(hashAlgFlag, algFlag, signCodeFormat, signature, srcData, key);
    }

    /**
     * 函数名 symmTransformCipher
     * 参数
     * @param srcEncFlag     源加密标识
     * @param srcKeyType     源密钥类型
     * @param srcKey         源密钥
     * @param srcDeriveFactor 源密钥分散因子
     * @param srcSessionKeyFlag 源临时密钥类型标识
     * @param srcSessionKeyFactor 源临时密钥分散因子
     * @param srcPaddingFlag 源填充标识
     * @param srcIV		     源初始化向量
     * @param dstEncFlag     目的加密标识
     * @param dstKeyType     目的密钥类型
     * @param dstKey         目的密钥
     * @param dstDeriveFactor 目的密钥分散因子
     * @param dstSessionKeyFlag 目的临时密钥类型标识
     * @param dstSessionKeyFactor 目的临时密钥分散因子
     * @param dstPaddingFlag 目的填充标识
     * @param dstIV			 目的初始化向量
     * @param cipherText	 密文数据(源密钥加密)
     * @return 目的密钥加密的密文
     */
    public byte[] symmTransformCipher(int srcEncFlag, String srcKeyType, Object srcKey, String srcDeriveFactor,
                                      int srcSessionKeyFlag, String srcSessionKeyFactor, int srcPaddingFlag,
                                      String srcIV, int dstEncFlag, String dstKeyType, Object dstKey, String dstDeriveFactor,
                                      int dstSessionKeyFlag, String dstSessionKeyFactor, int dstPaddingFlag, String dstIV, byte[] cipherText) throws TAException {
        // Both key types are normalised and parsed as hex. No other parameters are checked here,
        // so all validation is left to the device call.
        srcKeyType = KeyUtil.getKeyType(srcKeyType);
        dstKeyType = KeyUtil.getKeyType(dstKeyType);
        return this.hardLib.S5_symmTransformCipher(srcEncFlag, Integer.parseInt(srcKeyType, 16), srcKey, srcDeriveFactor, srcSessionKeyFlag, srcSessionKeyFactor, srcPaddingFlag,
                srcIV, dstEncFlag, Integer.parseInt(dstKeyType, 16), dstKey, dstDeriveFactor, dstSessionKeyFlag, dstSessionKeyFactor, dstPaddingFlag, dstIV, cipherText);
    }


	/**
	 * Finance HSM API. Each method validates its arguments, logs and throws on
	 * bad input, then forwards the call to the hardware library field.
	 */
	/* 硬件操作库引用 */

	/**
	 * Validates and fills defaults, then encrypts through hardLib. A null indata is rejected; a
	 * null SharedinfoS1 becomes an empty array. SharedinfoS2 is only defaulted when HmacFlag is 1,
	 * so for any other flag it reaches the library as given, possibly null.
	 */
	public ArrayList<byte[]> EccEciesEncrypt(Object EccPublicKey, int KDFHash,
			int symmFlag, byte[] Adata, String IV, byte[] SharedinfoS1,
			int HmacFlag, int Hmac, byte[] SharedinfoS2, int Padding,
			byte[] indata) throws TAException {
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of indata Faild. must't null");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of indata Faild. must't null");
		}
		if (SharedinfoS1 == null) {
			SharedinfoS1 = new byte[] {};
		}
		if (HmacFlag == 1) {
			// When HmacFlag is 1, Hmac may only be 0x01, 0x06 or 0x08. With any other HmacFlag the
			// Hmac value is not checked.
			if (Hmac != 0x01 && Hmac != 0x06 && Hmac != 0x08) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Vlaue of Parameter Hmac Faild.<%d>", Hmac);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Vlaue of Parameter Hmac Faild.<%d>", Hmac);
			}
			if (SharedinfoS2 == null) {
				SharedinfoS2 = new byte[] {};
			}
		}
		// 处理 IV值，根据加密模式 IV的长度不同
		switch (symmFlag) {
		// The IV handling is chosen by symmFlag. Modes 0x02 and 0x04 default a missing IV to 16
		// zero bytes as hex, that is 32 '0' characters. Modes 0x08 and 0x0a default it to 8 zero
		// bytes, that is 16 characters. Modes 0x05 and 0x06 have no default and need a caller IV.
		// Any other symmFlag passes IV through unchanged, even when it is null.
		case 0x02:
		case 0x04:
			// 处理 IV值
			if (IV == null) {
				IV = Forms.byteToHexString(new byte[16]);
			}
			break;
		case 0x05:
		case 0x06:
			// In modes 0x05 and 0x06 a missing Adata becomes empty. In every other mode Adata is
			// passed on as given.
			if (Adata == null) {
				Adata = new byte[] {};
			}
			if (IV == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter IV Fail.<%s>", IV);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter IV Fail.<%s>", IV);
			}
			break;
		case 0x08:
		case 0x0a:
			// 处理 IV值
			if (IV == null) {
				IV = Forms.byteToHexString(new byte[8]);
			}
			break;
		}
		ArrayList<byte[]> result = null;
		// The first argument is fixed at 0x1E and the third at 0. The decrypt path sends the same
		// 0x1E.
		result = hardLib.EL_ecies_ENC(0x1E, EccPublicKey, 0, KDFHash, symmFlag,
				Adata, IV, SharedinfoS1, HmacFlag, Hmac, SharedinfoS2, Padding,
				indata);
		return result;
	}

	/**
	 * Decrypt counterpart of EccEciesEncrypt. Besides a non-null cipher, it caps SharedinfoS1 at
	 * 128 bytes, and SharedinfoS2 as well when HmacFlag is 0x01. The encrypt side has no such
	 * length limit. A null D is sent as an empty array.
	 */
	public byte[] EccEciesDecrypt(Object EccPublicKey,
			Object oneselfEccPrivateKey, int KDFHash, int symmFlag,
			byte[] Adata, String IV, byte[] TAG, byte[] SharedinfoS1,
			int HmacFlag, int Hmac, byte[] SharedinfoS2, byte[] D, int Padding,
			byte[] cipher) throws TAException {
		if (cipher == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Value of cipher Faild. must't null");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Value of cipher Faild. must't null");
		}
		if (D == null) {
			D = new byte[] {};
		}
		// The length cap applies only to a caller-supplied array. A null array is replaced with an
		// empty one before it could be measured.
		if (SharedinfoS1 == null) {
			SharedinfoS1 = new byte[] {};
		} else if (SharedinfoS1.length > 128) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of SharedinfoS1 Faild.<%d>", SharedinfoS1.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of SharedinfoS1 Faild.<%d>", SharedinfoS1.length);
		}
		// 处理 IV值，根据加密模式 IV的长度不同
		switch (symmFlag) {
		case 0x02:
		case 0x04:
			// 处理 IV值
			if (IV == null) {
				IV = Forms.byteToHexString(new byte[16]);
			}
			break;
		case 0x05:
		case 0x06:
			if (Adata == null) {
				Adata = new byte[] {};
			}
			if (IV == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter IV Fail.<%s>", IV);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter IV Fail.<%s>", IV);
			}
			break;
		case 0x08:
		case 0x0a:
			// 处理 IV值
			if (IV == null) {
				IV = Forms.byteToHexString(new byte[8]);
			}
			break;
		}
		// This check runs after the IV switch, so an IV error in mode 0x05 or 0x06 is reported
		// before an Hmac or SharedinfoS2 error.
		if (HmacFlag == 0x01) {
			if (Hmac != 0x01 && Hmac != 0x06 && Hmac != 0x08) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Vlaue of Parameter Hmac Faild.<%d>", Hmac);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Vlaue of Parameter Hmac Faild.<%d>", Hmac);
			}
			if (SharedinfoS2 == null) {
				SharedinfoS2 = new byte[] {};
			} else if (SharedinfoS2.length > 128) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of SharedinfoS2 Faild.<%d>",
						SharedinfoS2.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of SharedinfoS2 Faild.<%d>",
						SharedinfoS2.length);
			}
		}
		byte[] result = hardLib.EM_ECIES_DEC(0x1E, EccPublicKey,
				oneselfEccPrivateKey, KDFHash, symmFlag, Adata, IV, TAG,
				SharedinfoS1, HmacFlag, Hmac, SharedinfoS2, D, Padding, cipher);
		return result;
	}

	/**
	 * keyFlag is matched without regard to case. "RSA" maps to 0x00 and "ECC" to 0x01; anything
	 * else throws. A null keyFlag fails with a NullPointerException, not a TAException.
	 */
	public ArrayList<byte[]> getAsymmKeyPublicKeyAndPrivateKey(
			String keyFlag, int keyIndex) throws TAException {
		int flag = 0x00;
		if (keyFlag.toUpperCase().equals("RSA")) {
			flag = 0x00;
		} else if (keyFlag.toUpperCase().equals("ECC")) {
			flag = 0x01;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Value of Parameter Faild.<%s> With getAsymmKey!", keyFlag);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Value of Parameter Faild.<%s> With getAsymmKey!", keyFlag);
		}
		ArrayList<byte[]> result = hardLib.GS_getAsymmKeyPubAndPrv(flag,
				keyIndex);
		return result;
	}

	/**
	 * DocumentsType must be exactly "A", "B" or "C", and id must be exactly 12 characters. pin and
	 * args are not checked here. A null id throws a NullPointerException.
	 */
	public String[] printPINDate(String DocumentsType, String id, String pin,
			String... args) throws TAException {
		if (!"A".equals(DocumentsType) && !"B".equals(DocumentsType)
				&& !"C".equals(DocumentsType)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter DocumentsType <%d> Invalid.",
					DocumentsType);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter DocumentsType <%d> Invalid.",
					DocumentsType);
		}
		if (id.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter id <%d> Invalid.", id.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter id <%d> Invalid.", id.length());
		}
		return hardLib.PE_printPINDate(DocumentsType, id, pin, args);
	}
	
	/**
	 * pinLength must be between 4 and 16 inclusive. pinblockAlg has only an upper bound of 99, so
	 * negative values pass.
	 */
	public String generateLengthPIN(int pinLength, Object zpkKey,
			int pinblockAlg, String id) throws TAException {
		if (pinLength > 16 || pinLength < 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter pinLength <%d> Invalid,4~16.", pinLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter pinLength <%d> Invalid,4~16.", pinLength);
		}
		if (zpkKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter zpkKey <%d> Invalid,4~16.", zpkKey);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter zpkKey <%d> Invalid,4~16.", zpkKey);
		}
		if (pinblockAlg > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter pinblockAlg <%d> Invalid.", pinblockAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter pinblockAlg <%d> Invalid.", pinblockAlg);
		}
		
		// 算法 2 最大 16
		if (pinblockAlg == 2) {
			if (id.length() > 16) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid,Max is 16.", id.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid,Max is 16.", id.length());
			}
		}
		else{
			if (id.length() < 1 || id.length() > 24) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid.", id.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid.", id.length());
			}
		}
		return hardLib.P0_generateLengthPIN(pinLength, zpkKey,
				pinblockAlg, id);
	}
	
	public String transferLmkToZpk(Object zpkKey, int pinBlockAlg,
			String rscId, String pinCipher) throws TAException {
		// zpkKey must be an Integer or a String. A null fails both instanceof tests and is
		// rejected here, and an empty String is rejected next.
		if(!((zpkKey instanceof Integer) || (zpkKey instanceof String))){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		
		if(zpkKey instanceof String){
			if("".equals(zpkKey)){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter zpkKey <%d> Invalid.", zpkKey);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter zpkKey <%d> Invalid.", zpkKey);
			}
		}
		// Only pin block algorithms 0, 2 and 3 are accepted. Algorithms 2 and 3 allow rscId to be
		// empty and up to 16 characters. Algorithm 0 needs 1 to 24 characters.
		if(pinBlockAlg!=0 && pinBlockAlg!=2 && pinBlockAlg!=3){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinBlockAlg <%d> Invalid.", pinBlockAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinBlockAlg <%d> Invalid.", pinBlockAlg);
		}
		
		// rscId is read before pinCipher is checked, so a null rscId throws a NullPointerException
		// even when pinCipher is also null.
		if(pinBlockAlg == 2 || pinBlockAlg == 3){
			if(rscId.length() > 16){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
			}
		}else{
			if(rscId.length() < 1 || rscId.length() > 24){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
			}
		}
		
		if(pinCipher == null){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinCipher <%d> Invalid.", pinCipher);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinCipher <%d> Invalid.", pinCipher);
		}
		return hardLib.JI_transferLmkToZpk(zpkKey, pinBlockAlg,rscId, pinCipher);
	}
	
	/**
	 * Reverse of transferLmkToZpk with the same rules for key, algorithm and rscId. Here pinCipher
	 * is checked before the algorithm and rscId.
	 */
	public String transferZpkToLmk(Object zpkKey, String pinCipher,
			int pinBlockAlg, String rscId) throws TAException{
		if(!((zpkKey instanceof Integer) || (zpkKey instanceof String))){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		
		if(zpkKey instanceof String){
			if("".equals(zpkKey)){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter zpkKey <%d> Invalid.", zpkKey);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter zpkKey <%d> Invalid.", zpkKey);
			}
		}
		
		if(pinCipher == null){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinCipher <%d> Invalid.", pinCipher);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinCipher <%d> Invalid.", pinCipher);
		}
		if(pinBlockAlg!=0 && pinBlockAlg!=2 && pinBlockAlg!=3){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinBlockAlg <%d> Invalid.", pinBlockAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinBlockAlg <%d> Invalid.", pinBlockAlg);
		}
		
		if(pinBlockAlg == 2 || pinBlockAlg == 3){
			if(rscId.length() > 16){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
			}
		}else{
			if(rscId.length() < 1 || rscId.length() > 24){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
			}
		}
		
		return hardLib.JJ_transferZpkToLmk(zpkKey, pinCipher, pinBlockAlg, rscId);
	}
	
	/**
	 * Same checks as printPINDate, but the call goes to JK_printPINDate, not PE_printPINDate.
	 */
	public String[] printPINBolckDate(String DocumentsType, String id, String pin,
			String... args) throws TAException {
		if (!"A".equals(DocumentsType) && !"B".equals(DocumentsType)
				&& !"C".equals(DocumentsType)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter DocumentsType <%d> Invalid.",
					DocumentsType);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter DocumentsType <%d> Invalid.",
					DocumentsType);
		}
		if (id.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter id <%d> Invalid.", id.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter id <%d> Invalid.", id.length());
		}
		return hardLib.JK_printPINDate(DocumentsType, id, pin, args);
	}
	
	/**
	 * Same as generateLengthPIN except that pinLength is not range-checked here. Any value is
	 * forwarded to P1_generateLengthPIN.
	 */
	public String generateLengthPINEx(int pinLength, Object zpkKey,
			int pinblockAlg, String id) throws TAException {
		if (zpkKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter zpkKey <%d> Invalid,4~16.", zpkKey);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter zpkKey <%d> Invalid,4~16.", zpkKey);
		}
		if (pinblockAlg > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter pinblockAlg <%d> Invalid.", pinblockAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter pinblockAlg <%d> Invalid.", pinblockAlg);
		}
		
		// 算法 2 最大 16
		if (pinblockAlg == 2) {
			if (id.length() > 16) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid,Max is 16.", id.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid,Max is 16.", id.length());
			}
		}
		else{
			if (id.length() < 1 || id.length() > 24) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid.", id.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid.", id.length());
			}
		}
		return hardLib.P1_generateLengthPIN(pinLength, zpkKey,
				pinblockAlg, id);
	}
	
	/**
	 * Overload that also forwards the char alg to the library. The DocumentsType and id rules
	 * match the other printPINDate.
	 */
	public String[] printPINDate(String DocumentsType, String id,
			char alg, String pin,
			String... args) throws TAException {
		
		if (!"A".equals(DocumentsType) && !"B".equals(DocumentsType)
				&& !"C".equals(DocumentsType)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter DocumentsType <%d> Invalid.",
					DocumentsType);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter DocumentsType <%d> Invalid.",
					DocumentsType);
		}
		if (id.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter id <%d> Invalid.", id.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter id <%d> Invalid.", id.length());
		}
		return hardLib.PE_printPINDate(DocumentsType, id, alg, pin, args);

	}
	
	
	/**
	 * seed must be non-null and at most 1968 bytes. keyType is first normalised through
	 * KeyUtil.getKeyType and then read as hexadecimal. For example, a result of "1A" gives 26.
	 */
	public byte[] encryptHmacWithCipher(int hashAlg, String keyType,
			Object key, byte[] seed) throws TAException{
		int keyTypeValue = 0;
		if(seed == null){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of seed must not null");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of seed must not null");
		}
		if(seed.length > 1968){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of seed Faild.<%d>", seed.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of seed Faild.<%d>", seed.length);
		}
		keyType = KeyUtil.getKeyType(keyType);
		// A normalised keyType that is not valid hex throws a NumberFormatException, not a
		// TAException.
		keyTypeValue = Integer.parseInt(keyType,16);
		return hardLib.HX_calcHMAC(hashAlg, keyTypeValue, key, seed);
	}


	

	//定义一个一次性处理数据的块的最大值

	//SM2公钥DER编码头部
	private static final byte[] SM2DER_HEAD = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004");

	/**
	 * 数字信封加密：生成随机对称密钥并包封，再分段加密数据
	 * @return 包封头部与密文数据的拼接
	 * @throws TAException
	 * @throws InvalidKeyException 
	 * @throws IOException
	 */
	public byte[] PC_EnvelopeEncryption(int verson, //密钥版本
			int asymmetricAlgorithmFlag, //非对称算法标识
			char symmetricAlgorithmFlag, //对称算法标识(Z, X, Y, U, T, P, L, R, Q)
			int sendPrivateKeyIndex, //发送方私钥索引
			byte[] reciveCert, //接收方证书
			byte[] sendCert, //发送方证书
			byte[] data //待加密数据
			)
			throws TAException,	InvalidKeyException, IOException {
		if ('Z' != symmetricAlgorithmFlag && 'X' != symmetricAlgorithmFlag
				&& 'Y' != symmetricAlgorithmFlag && 'U' != symmetricAlgorithmFlag
				&& 'T' != symmetricAlgorithmFlag && 'P' != symmetricAlgorithmFlag
				&& 'L' != symmetricAlgorithmFlag && 'R' != symmetricAlgorithmFlag
				&& 'Q' != symmetricAlgorithmFlag) {
			Logger.appendError(
					"Value of parameter DocumentsType <%s> Invalid.",
					symmetricAlgorithmFlag);
			throw new TAException(
					"Value of parameter DocumentsType <%s> Invalid.",
					symmetricAlgorithmFlag);
		}
		//生成随机加密密钥
		int keyType = 0x0A;
		String[] A0_result = hardLib.A0_GenWorkKey(keyType, symmetricAlgorithmFlag, 0, "");
		String skey = A0_result[0];
		//获取对应的公钥
		Certificate cert = getCSPK(reciveCert);
		/** 取得公钥 **/
		byte[] pkeyDer = cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();

		//封装为SM2公钥DER格式
		byte[] recivePublicKey = new byte[SM2DER_HEAD.length + 64];
		System.arraycopy(SM2DER_HEAD, 0, recivePublicKey, 0, SM2DER_HEAD.length);
		System.arraycopy(pkeyDer, pkeyDer.length - 64, recivePublicKey, SM2DER_HEAD.length, 64);

		//包封加密密钥
		byte[] head = hardLib.PC_GenerateEnvelope(verson, asymmetricAlgorithmFlag, skey,
				sendPrivateKeyIndex, recivePublicKey, sendCert);
		byte[] tail = new byte[0];
		//分段加密数据
		int dataIndex = 0,localByteIndex=0;
		while (data.length - dataIndex > 4096) {
			byte[] localData = new byte[4096];
			System.arraycopy(data, dataIndex, localData, 0,localData.length);

			byte[] localByte = hardLib.S3_symmEncryptData(0, keyType, skey,"", 0, "", 5, "", localData);
			
			byte[] lastByte = tail;
			tail = new byte[tail.length + localByte.length];
			
			System.arraycopy(lastByte, 0, tail, 0, lastByte.length);
			System.arraycopy(localByte, 0, tail, localByteIndex, localByte.length);
			
			localByteIndex += localByte.length; 
			dataIndex += 4096;
		}
		int len = data.length - dataIndex;
		byte[] localData = new byte[len];
		System.arraycopy(data, dataIndex, localData, 0,localData.length);

		byte[] localByte = hardLib.S3_symmEncryptData(0, keyType, skey,"", 0, "", 4, "", localData);
		
		byte[] lastByte = tail;
		tail = new byte[tail.length + localByte.length];
		
		System.arraycopy(lastByte, 0, tail, 0, lastByte.length);
		System.arraycopy(localByte, 0, tail, localByteIndex, localByte.length);
		
		//组建结果数据
		byte[] resultData = new byte[head.length + tail.length];
		System.arraycopy(head, 0, resultData, 0, head.length);
		System.arraycopy(tail, 0, resultData, head.length, tail.length);
		return resultData;
	}

	/**
	 * 数字信封解密：解析包封头部取得对称密钥，再分段解密数据
	 * @return 解密后的数据
	 * @throws TAException
	 * @throws UnsupportedEncodingException
	 */
	public byte[] PD_EnvelopeDecryption(
			int asymmetricAlgorithmFlag, //非对称算法标识
			int recivePrivateKeyIndex, //接收方私钥索引
			byte[] recivePrivateKey, //接收方私钥
			byte[] data //加密数据对象
			)
			throws UnsupportedEncodingException, TAException {
		int offset = 0;
		checkEnvelopeField(data, offset, 3);
		byte version = data[offset++];	//数字信封包封版本
		int skHLen = 0xff & (int) data[offset];							offset += 1;
		int skLLen = 0xff & (int) data[offset];							offset += 1;

		int skLength = skHLen + skLLen * 256;

		checkEnvelopeField(data, offset, skLength);
		byte[] sk = new byte[skLength];
		System.arraycopy(data, offset, sk, 0, skLength);				offset += skLength;

		// 得到证书
		checkEnvelopeField(data, offset, 2);
		int certHLen = 0xff & (int) data[offset];						offset += 1;
		int certLLen = 0xff & (int) data[offset];						offset += 1;

		int certLength = certHLen + certLLen * 256;

		checkEnvelopeField(data, offset, certLength);
		byte[] cert = new byte[certLength];
		System.arraycopy(data, offset, cert, 0, certLength);			offset += certLength;

		// 得到签名
		checkEnvelopeField(data, offset, 2);
		int signHLen = 0xff & (int) data[offset];						offset += 1;
		int signLLen = 0xff & (int) data[offset];						offset += 1;

		int signLength = signHLen + signLLen * 256;

		checkEnvelopeField(data, offset, signLength);
		byte[] sign = new byte[signLength];
		System.arraycopy(data, offset, sign, 0, signLength);      		offset += signLength;

		//解析证书
		cert = Forms.base64CertToDerCert(cert);
		certLength = cert.length;

		certHLen = certLength % 256;
		certLLen = certLength / 256;

		//截取封装头
		byte[] head = new byte[offset];

		int offset2 = 0;

		head[offset2] = version;										offset2 += 1;

		head[offset2] = (byte) skHLen;									offset2 += 1;
		head[offset2] = (byte) skLLen;									offset2 += 1;
		System.arraycopy(sk, 0, head, offset2, skLength);				offset2 += skLength;

		head[offset2] = (byte) certHLen;								offset2 += 1;
		head[offset2] = (byte) certLLen;								offset2 += 1;
		System.arraycopy(cert, 0, head, offset2, certLength);			offset2 += certLength;

		head[offset2] = (byte) signHLen;								offset2 += 1;
		head[offset2] = (byte) signLLen;								offset2 += 1;
		System.arraycopy(sign, 0, head, offset2, signLength);			offset2 += signLength;
		
		//解析包封头部
		String[] PD_result = hardLib.PD_SeparateEnvelope(asymmetricAlgorithmFlag, recivePrivateKeyIndex, recivePrivateKey, head);
		String publicKey = PD_result[1];
		//分段解密数据
		byte[] tail = new byte[data.length - head.length];
		System.arraycopy(data, head.length, tail, 0,data.length - head.length);
		int dataIndex = 0,localByteIndex=0;
		byte[] resData = new byte[0];
		while (tail.length - dataIndex > 4096) {
			byte[] localData = new byte[4096];
			System.arraycopy(tail, dataIndex, localData, 0,localData.length);
			byte[] localByte = hardLib.S4_symmDecryptData(0,10,publicKey, null, 0, null,5, null, localData);
			
			byte[] lastByte = resData;
			resData = new byte[resData.length + localByte.length];
			
			System.arraycopy(lastByte, 0, resData, 0, lastByte.length);
			System.arraycopy(localByte, 0, resData, localByteIndex, localByte.length);
			
			localByteIndex += localByte.length; 
			dataIndex += 4096;
		}
		int len = tail.length - dataIndex;
		byte[] localData = new byte[len];
		System.arraycopy(tail, dataIndex, localData, 0, localData.length);
		byte[] localByte = hardLib.S4_symmDecryptData(0,10,publicKey, null, 0, null,4, null, localData);
						
		byte[] lastByte = resData;
		resData = new byte[resData.length + localByte.length];
		
		System.arraycopy(lastByte, 0, resData, 0, lastByte.length);
		System.arraycopy(localByte, 0, resData, localByteIndex, localByte.length);
		
		return resData;
	}
		
	/**
	 * 使用SM4密钥对数据进行加密
	 * @param sm4Key
	 * @param plainData
	 * @param paddingFlag
	 * @return
	 * @throws TAException 
	 */
	public byte[] SJF_SM4Encrypt(Object sm4Key, byte[] plainData,boolean paddingFlag) throws TAException {
		if(plainData==null || sm4Key==null		){
			return new byte[0];
		}
		
		//用户要求禁用补齐计算，但数据长度不符合要求
		if(!paddingFlag && plainData.length%16!=0){
			throw new TAException("Error - \u5f85\u52a0\u5bc6\u6570\u636e\u957f\u5ea6\u5fc5\u987b\u662f16\u7684\u500d\u6570");
		}
				
		byte[] cipher = new byte[0];
		
		//分段加密数据
		int dataIndex = 0,localByteIndex=0;
		while (plainData.length - dataIndex > 4096) {
			byte[] localData = new byte[4096];
			System.arraycopy(plainData, dataIndex, localData, 0,localData.length);
			byte[] localByte = hardLib.S3_symmEncryptData(0,10,sm4Key, "", 0, "", 5, "", localData);
			byte[] lastByte = cipher;
			cipher = new byte[cipher.length + localByte.length];
			System.arraycopy(lastByte, 0, cipher, 0, lastByte.length);
			System.arraycopy(localByte, 0, cipher, localByteIndex, localByte.length);
			
			localByteIndex += localByte.length; 
			dataIndex += 4096;
		}
		
		int paddingMode = 5;
		if(paddingFlag){
			paddingMode = 4;
		}
		int len = plainData.length - dataIndex;
		byte[] localData = new byte[len];
		System.arraycopy(plainData, dataIndex, localData, 0,localData.length);
		byte[] localByte = hardLib.S3_symmEncryptData(0,10,sm4Key, "", 0, "", paddingMode, "", localData);
		byte[] lastByte = cipher;
		cipher = new byte[cipher.length + localByte.length];
		
		System.arraycopy(lastByte, 0, cipher, 0, lastByte.length);
		System.arraycopy(localByte, 0, cipher, localByteIndex, localByte.length);
		
		return cipher;
	}
	
	/**
	 * 使用SM4密钥对数据进行解密
	 * @param sm4Key
	 * @param encData
	 * @param paddingFlag
	 * @return
	 */
	public byte[] SJF_SM4Decrypt(Object sm4Key, byte[] encData,boolean paddingFlag) throws TAException{
		if(encData==null || sm4Key==null){
			return new byte[0];
		}	
		
		if(!paddingFlag && encData.length%16!=0){
			throw new TAException("Error - \u5bc6\u6587\u6570\u636e\u957f\u5ea6\u5fc5\u987b\u662f16\u7684\u500d\u6570");
		}
		
		//分段解密数据
		int dataIndex = 0,localByteIndex=0;
		byte[] resData = new byte[0];
		while (encData.length - dataIndex > 4096) {
			byte[] localData = new byte[4096];
			System.arraycopy(encData, dataIndex, localData, 0,localData.length);
			byte[] localByte = hardLib.S4_symmDecryptData(0,10,sm4Key, null, 0, null,5, null, localData);
			if(localByte == null){
				return new byte[0];
			}
			byte[] lastByte = resData;
			resData = new byte[resData.length + localByte.length];
			System.arraycopy(lastByte, 0, resData, 0, lastByte.length);
			System.arraycopy(localByte, 0, resData, localByteIndex, localByte.length);
			
			localByteIndex += localByte.length; 
			dataIndex += 4096;
		}
		
		int paddingMode = 5;
		if(paddingFlag){
			paddingMode = 4;
		}
		int len = encData.length - dataIndex;
		byte[] localData = new byte[len];
		System.arraycopy(encData, dataIndex, localData, 0, localData.length);
		byte[] localByte = hardLib.S4_symmDecryptData(0,10,sm4Key, null, 0, null,paddingMode, null, localData);
		if(localByte == null){
			return new byte[0];
		}
		byte[] lastByte = resData;
		resData = new byte[resData.length + localByte.length];
		
		System.arraycopy(lastByte, 0, resData, 0, lastByte.length);
		System.arraycopy(localByte, 0, resData, localByteIndex, localByte.length);
		
		return resData;
	}	
	
	public byte[] SJF_SM3(byte[] data) throws TAException {
		return generateHASH(data);
	}
	
	/**
	 * 产生一个Enveloped
	 * @param pubkey 使用公钥加密密钥，
	 * 					1、整数 - 公钥索引
	 * 					2、byte[] - 公钥
	 * 					3、String - hex(公钥)
	 * @param encAlg 数据加密算法
	 * @param data
	 * @return 加密数据构成
	 * 	1byte - 数据加密算法
	 * 	4byte - 加密后密钥长度
	 * 	密文密钥
	 * 	4byte - 密文密钥校验长度
	 * 	密文密钥校验值
	 * 	4byte - 密文数据长度
	 * 	密文数据
	 */
	public byte[] genEnvelopedData(Object pubkey, char encAlg, byte[] data,boolean paddingFlag) throws TAException {
		//生成临时随机密钥
		int keyType = 0x0A;
		String[] A0_result = hardLib.A0_GenWorkKey(keyType, encAlg, 0, "");
		String key = A0_result[0];
        //加密数据
        byte[] cipher = this.SJF_SM4Encrypt(key, data,paddingFlag);
      //加密密钥
		String[] keyCipherS =null;
		//公钥索引
		if(pubkey instanceof Integer){
			keyCipherS = sm2ExportSymmkey(pubkey, "00A", key, null);
		}else if(pubkey instanceof byte[]){
			keyCipherS = sm2ExportSymmkey(pubkey, "00A", key, null);
		}else if(pubkey instanceof String){
			//十六进制字符串形式的公钥
			pubkey = Forms.hexStringToByte((String)pubkey);
			keyCipherS  = sm2ExportSymmkey(pubkey, "00A", key, null);
		}else{
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "parameter Type Invalid");
		}
		
		byte[] keyCipher = Forms.hexStringToByte(keyCipherS[0]);
		byte[] keyCheck = Forms.hexStringToByte(keyCipherS[1]);
		byte[] keyCipherLen = Forms.int2bytes(keyCipher.length);//补齐4位
		byte[] cipherLen = Forms.int2bytes(cipher.length);//补齐4位
		byte[] checkLen = Forms.int2bytes(keyCheck.length);//补齐4位
		
		byte[] envelope = new byte[4+keyCipher.length+4+keyCheck.length+4+cipher.length+1];
		int offset = 0;
		envelope[offset] = (byte)encAlg;offset++;
		System.arraycopy(keyCipherLen, 0, envelope, offset, 4);offset+=4;
		System.arraycopy(keyCipher, 0, envelope, offset, keyCipher.length);offset+=keyCipher.length;
		System.arraycopy(checkLen, 0, envelope, offset, 4);offset+=4;
		System.arraycopy(keyCheck, 0, envelope, offset, keyCheck.length);offset+=keyCheck.length;
		System.arraycopy(cipherLen, 0, envelope, offset, 4);offset+=4;
		System.arraycopy(cipher, 0, envelope, offset, cipher.length);offset+=cipher.length;
		return envelope;
	}
	
	/**
	 * 还原Enveloped
	 * @param envelope 由genEnvelopedData生成
	 * @param prikey 	解密密钥  1、整数 - 私钥索引
	 * 					2、byte[] - SM2加密密钥
	 * 					3、String-hex(SM2加密密钥)
	 * @return 数据
	 */
	public byte[] decEnvelopedData(byte[] envelope, Object prikey,boolean paddingFlag) throws TAException{
		int offset = 0;
		checkEnvelopeField(envelope, offset, 1);
		char encAlg = (char) envelope[offset];offset++;
		
		checkEnvelopeField(envelope, offset, 4);
		byte[] keyCipherLenB = new byte[4];
		System.arraycopy(envelope, offset, keyCipherLenB, 0, 4);offset+=4;
		int keyCipherLen = Forms.bytes2int(keyCipherLenB);
		checkEnvelopeField(envelope, offset, keyCipherLen);
		byte[] keyCipher = new byte[keyCipherLen];
		System.arraycopy(envelope, offset, keyCipher, 0, keyCipherLen);offset+=keyCipherLen;
		
		checkEnvelopeField(envelope, offset, 4);
		byte[] keyCheckLenB = new byte[4];
		System.arraycopy(envelope, offset, keyCheckLenB, 0, 4);offset+=4;
		int keyCheckLen = Forms.bytes2int(keyCheckLenB);
		checkEnvelopeField(envelope, offset, keyCheckLen);
		byte[] keyCheck  = new byte[keyCheckLen];
		System.arraycopy(envelope, offset, keyCheck, 0, keyCheckLen);offset+=keyCheckLen;

		checkEnvelopeField(envelope, offset, 4);
		byte[] cipherLenB = new byte[4];
		System.arraycopy(envelope, offset, cipherLenB, 0, 4);offset+=4;
		int cipherLen = Forms.bytes2int(cipherLenB);
		checkEnvelopeField(envelope, offset, cipherLen);
		byte[] cipher = new byte[cipherLen];
		System.arraycopy(envelope, offset, cipher, 0, cipherLen);offset+=cipherLen;

		//解密密钥
		if(prikey instanceof String){
			prikey = Forms.hexStringToByte((String)prikey);
		}
	    String[] keyRes = sm2ImportSymmkey("00A", encAlg, 0, "", Forms.byteToHexString(keyCheck), keyCipher, prikey);
	    String key= keyRes[0];
		
	    byte[] data = this.SJF_SM4Decrypt(key, cipher, paddingFlag);
		
		return data;
	}
	
	private static void checkEnvelopeField(byte[] envelope, int offset, int length) throws TAException {
		if (length < 0 || offset < 0 || offset > envelope.length || length > envelope.length - offset) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Envelope data length invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Envelope data length invalid.");
		}
	}
	
	public byte[] decEnvelopedData_SM4Encrypt(byte[] envelope, Object sm2prikey,Object sm4Key,boolean paddingFlag) throws TAException{
		byte[] data = this.decEnvelopedData(envelope, sm2prikey,paddingFlag);
		return SJF_SM4Encrypt(sm4Key,data,paddingFlag);
	}
	

	@Deprecated
	public byte[] bufferEncrypt(String keyType, String key,
			String transformation, byte[] initVector, byte[]inData) throws TAException {
		int encMode = 0,paddingMode =0;
		byte[] inBlock = null;
		byte[] outBlock = null;

		char keyAlg = key.charAt(0);
		String []algs = transformation.toUpperCase().split("/");
		if(algs.length<3){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE ,"Not enough Algument in provider<>" ,transformation);
			throw  new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE ,"Not enough Algument in provider<>" ,transformation);
		}
		//先校验transformation
		if((algs[0].endsWith("AES") && (keyAlg != 'N' && keyAlg != 'M' && keyAlg != 'L'))
				|| (algs[0].endsWith("SM4") && keyAlg != 'R')
				|| (algs[0].endsWith("SM1") && keyAlg != 'P')
				|| (algs[0].endsWith("SM7") && keyAlg != 'Q')
				|| (algs[0].endsWith("DES")	 && keyAlg != 'Z' && keyAlg != 'X' && keyAlg != 'Y')
			){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE ,"Algument<%s> not match to key<%d>" ,algs[0],key);
			throw  new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE ,"Algument<%s> not match to key<%d>" ,algs[0],key);
		}
		//设备所要求的加密模式定义不等同于标准加密模式
		if (algs[1].equals("ECB")) {
			encMode = 0;
		} else if (algs[1].equals("CBC")) {
			encMode = 1;
		} else if (algs[1].equals("CFB")) {
			encMode = 2;
		} else if (algs[1].equals("OFB")) {
			encMode = 3;
		}else{
			Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID,"Encrypt Mode <%s> Invalid." ,algs[1]);
			throw  new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID,"Encrypt Mode <%s> Invalid.", algs[1]);
		}
		//这里的对于各种填充的定义则是与标准的Transformation一致的。因此通过下面的判断映射到加密机的参数
		Driver.PaddingMode padMode = Driver.PaddingMode.getObject(algs[2]);
	  	if(padMode==null){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Padding Mode <%s> Invalid." ,algs[2]);
			throw  new TAException(ErrorCodes.FRMERR_PARAMETER,"Padding Mode <%s> Invalid.",algs[2]);
		}
	  	//对特殊情况的通用处理，报错
		if(inData==null){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"Invalid null parameter for inData.");
			throw  new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"Invalid null parameter for inData.");
		}

		int offset=0;
		byte [] iv = new byte[initVector.length];
		System.arraycopy(initVector, 0, iv, 0,initVector.length);
		if(maxBlockSize<inData.length){
			inBlock=new byte[maxBlockSize];
		}else{
			inBlock=new byte[inData.length];
		}
		System.arraycopy(inData,offset, inBlock,0,  inBlock.length);
		byte[] outData =  new byte[inData.length+iv.length+2*8];
		//分包循环加密
		while(inData.length - offset>maxBlockSize){
			outBlock = hardLib.S3_symmEncryptData(encMode,Integer.valueOf(keyType, 16), key,null, 0, null,
					Driver.PaddingMode.NONE.getValue(), Forms.byteToHexString(iv), inBlock);
			switch (encMode) {
			case 1:
			case 2:
				System.arraycopy(outBlock,outBlock.length -iv.length, iv,0,  iv.length);
				break;
			case 3:
				int o=inBlock.length - iv.length;
				for(int i=0;i<iv.length;i++){
					iv[i] = (byte)(((int)inBlock[o+i] ^ (int)outBlock[o+i]) & 0xFF);
				}
				break;
			default:
				break;
			}
			System.arraycopy(outBlock, 0, outData,offset,  outBlock.length);
			offset += outBlock.length;
			
			if(maxBlockSize>inData.length-offset){
				inBlock=new byte[inData.length-offset];
			}
			System.arraycopy(inData,offset, inBlock,0,  inBlock.length);
		}
		//最后一个包开始进行packing,包长不足时，按目标包长转换  
		paddingMode = Driver.PaddingMode.getObject(algs[2]).getValue();
		if((encMode==3 || encMode == 2) && paddingMode == Driver.PaddingMode.NONE.getValue()){
			outBlock = hardLib.S3_symmEncryptData(encMode, Integer.valueOf(keyType, 16), key,null, 0, null, Driver.PaddingMode.PKCS_5.getValue(), Forms.byteToHexString(iv),  inBlock);
			System.arraycopy(outBlock, 0, outData,offset,  outBlock.length);
			offset +=  outBlock.length;
			byte[] ret = new byte[inData.length];
			System.arraycopy(outData,0, ret,0,  ret.length);
			return ret;
		}else{
			if(inBlock.length==0){
			}else{
				outBlock = hardLib.S3_symmEncryptData(encMode, Integer.valueOf(keyType, 16), key,null, 0, null, paddingMode, Forms.byteToHexString(iv),  inBlock);
				System.arraycopy(outBlock, 0, outData,offset,  outBlock.length);
				offset +=  outBlock.length;
			}
			byte[] ret = new byte[offset];
			System.arraycopy(outData,0, ret,0,  offset);
			return ret;
		}

	}	
	
	@Deprecated
	public byte[] bufferEncrypt(String keyType, String key,
			String transformation, byte[] inData) throws TAException {
		char keyAlg = key.charAt(0);
    	byte[] initVector =null;
		switch (keyAlg) {
		case 'Z':
		case 'X':
		case 'Y':
		case 'Q':
			initVector = new byte[8];
			break;
		default:
			initVector = new byte[16];
			break;
		}
		return bufferEncrypt(keyType, key, transformation, initVector, inData);
	}



	
	
	
	

	/**
	 * 分块处理数据时的块大小
	 */
	@Deprecated
	public byte[] bufferDecrypt(String keyType, String key, String transformation, byte[] initVector,
			byte[] inData) throws TAException {
		/* 0:ECB 1:CBC 2:CFB 3:OFB */
		int encMode = 0;
		char keyAlg = key.charAt(0);
		/* check params */
		String[] algs = transformation.toUpperCase().split("/");
		if( algs.length < 3 ){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Not enough Algument in provider<>", new Object[] { transformation });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Not enough Algument in provider<>", new Object[] { transformation });
		}
		if(( algs[0].endsWith("AES") && keyAlg != 'N' && keyAlg != 'M' && keyAlg != 'L' )
				|| ( algs[0].endsWith("SM4") && keyAlg != 'R' )
				|| ( algs[0].endsWith("SM7") && keyAlg != 'Q' )
				|| ( algs[0].endsWith("SM1") && keyAlg != 'P' )
				|| ( algs[0].endsWith("DES") && keyAlg != 'Z' && keyAlg != 'X' && keyAlg != 'Y' )){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Algument<%s> not match to key<%s>", new Object[] { algs[0], key });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Algument<%s> not match to key<%s>", new Object[] { algs[0], key });
			}
		if( algs[1].equals("ECB") ){
			encMode = 0;
		}else if( algs[1].equals("CBC") ){
			encMode = 1;
		}else if( algs[1].equals("CFB") ){
			encMode = 2;
		}else if( algs[1].equals("OFB") ){
			encMode = 3;
		}else{
			Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.", new Object[] { algs[1] });
	    	throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.", new Object[] { algs[1] });
		}
		Driver.PaddingMode padMode = Driver.PaddingMode.getObject(algs[2]);
		if( padMode == null ){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Padding Mode <%s> Invalid.", new Object[] { algs[2] });
	    	throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Padding Mode <%s> Invalid.", new Object[] { algs[2] });
		}
		if( inData == null ){
	    	Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.");
		}
		/* 分块处理数据 */
		byte[] inBlock = null;
		byte[]  outBlock = null;
		int offset = 0;
		if( hsmGeneralFinance.maxBlockSize < inData.length ){
			inBlock = new byte[hsmGeneralFinance.maxBlockSize];
		}else{
			inBlock = new byte[inData.length];			
		}
		byte[] iv = new byte[initVector.length];
		System.arraycopy(initVector, 0, iv, 0, initVector.length);
		System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
		byte[]  outData = new byte[inData.length + iv.length + 16];//操作数据
		while ( inData.length - offset > hsmGeneralFinance.maxBlockSize )
		{
			outBlock = hardLib.S4_symmDecryptData(encMode, Integer.valueOf(keyType, 16),
										key, null,
										0, null,
										Driver.PaddingMode.NONE.getValue(),
										Forms.byteToHexString(iv),
										inBlock);
			switch ( encMode )
			{
			case 1:
				System.arraycopy(inBlock, inBlock.length - iv.length, iv, 0, iv.length);
				break;
			case 3:
				for( int i = 0, o = inBlock.length - iv.length; i < iv.length; i++ )
					iv[i] = (byte)((inBlock[o + i] ^ outBlock[o + i]) & 0xff);
				break;
			case 2:
				System.arraycopy(inBlock, inBlock.length - iv.length, iv, 0, iv.length);
				break;
			}
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;
			if (hsmGeneralFinance.maxBlockSize - iv.length > inData.length - offset) {
				inBlock = new byte[inData.length - offset];
			}
			System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
		}


		if((encMode == 3 || encMode == 2)
				&& padMode.getValue() == Driver.PaddingMode.NONE.getValue()){
			byte[] tmpBlock = new byte[(inBlock.length + iv.length - 1)/iv.length*iv.length];
			System.arraycopy(inBlock, 0, tmpBlock, 0, inBlock.length);
			outBlock = hardLib.S4_symmDecryptData(encMode, Integer.valueOf(keyType, 16),
											key, null,
											0, null,
											padMode.getValue(),
											Forms.byteToHexString(iv),
											tmpBlock);
			System.arraycopy(outBlock, 0, outData, offset, inBlock.length);
			offset += inBlock.length;
			byte[] ret = new byte[offset];
			System.arraycopy(outData, 0, ret, 0, offset);
			return ret;
		}
		/* 结束块处理,并处理padding */
		outBlock = hardLib.S4_symmDecryptData(encMode, Integer.valueOf(keyType, 16),
										key, null,
										0, null,
										Driver.PaddingMode.getObject(algs[2]).getValue(),
										Forms.byteToHexString(iv),
										inBlock);
		if( outBlock != null ){
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;
		}

		byte[] ret = new byte[offset];
		System.arraycopy(outData, 0, ret, 0, offset);
		return ret;
	}
	@Deprecated
	public byte[] bufferDecrypt(String keyType, String key, String transformation,
			byte[] inData) throws TAException {
		char keyAlg = key.charAt(0);
		byte[] initVector = null;
		switch( keyAlg ){
		case 'X':
		case 'Y':
		case 'Z':
			initVector = new byte[8];
			break;
		default:
			initVector = new byte[16];
			break;
		}
		return bufferDecrypt(keyType, key, transformation, initVector, inData);
	}
	/**
	 * OFB方式连续操作内存数据
	 *
	 */
	
	public byte[] OFBOperation(OFBContext context, byte[] inData) throws TAException {
		if( context == null ){
	    	Logger.appendError("Invalid null parameter for context.");
			throw new TAException("Invalid null parameter for context.");
		}
		byte[] outBlock = null;//运算结果
		int offset = 0;
		/* 先使用上次运算剩余的密钥流 */
		Bytes outBytes = new Bytes();
		while (context.offset < context.iv.length && offset < inData.length) {
			outBytes.write8bit((byte) ((context.iv[context.offset] ^ inData[offset]) & 0xff));
			offset ++;
			context.offset++;
			if ( inData.length -  offset == 0 ){
				return outBytes.getBytes();
			}
		}
		/* 分块处理数据 */
		while ( inData.length - offset > 0 )
		{
			int len = 0;
			if (  inData.length - offset < hsmGeneralFinance.maxBlockSize )//最后一块,长度补齐到iv长度的整数倍
				len = (inData.length - offset +context.iv.length) / context.iv.length * context.iv.length;
			else
				len = hsmGeneralFinance.maxBlockSize - 16;
			outBlock = hardLib.S3_symmEncryptData(3, context.keyType,
					context.key, null,
					0, null,
					Driver.PaddingMode.NONE.getValue(),
					Forms.byteToHexString(context.iv),
					inData, offset, len);
			int o = len - context.iv.length;
			byte[] block = new byte[context.iv.length];
			System.arraycopy(inData, offset+o, block, 0, (inData.length-(offset+o)) > block.length ? block.length : (inData.length-(offset+o)));
			for( int i = 0; i < context.iv.length; i ++ )
				context.iv[i] = (byte)((block[i] ^ outBlock[o + i]) & 0xff);
			offset += outBlock.length;
			outBytes.writeBytes(outBlock);
		}
		context.offset = context.iv.length - (offset - inData.length);
		context.offset = context.offset == context.iv.length ? 0 : context.offset;

		return outBytes.ReadByteArray(inData.length);
	}
	/**
	 * OFB方式连续操作内存上下文数据
	 *
	 */
	public class OFBContext {
		private Object key = null;
		private int keyType = -1;
		private byte[] iv = null;
		private int offset = 0;

		public OFBContext(String keyType, String key, byte[] initVector) throws TAException {
			this.keyType = Integer.valueOf(keyType, 16);
			this.key = key;
			this.iv = initVector;
			offset = this.iv.length;
		}

		public OFBContext(int keyIndex, byte[] initVector) throws TAException {
			SymmKeyAttribute attrib = getKeyInfo(keyIndex);
			keyType = attrib.getKeyType();
			key = keyIndex;
			iv  = initVector;
			offset = this.iv.length;
		}
	}

	public byte[] genRsaPssSignature(int hashFlag, int paddingMode, int MGFHashFlag, int pssSaltLength, byte[] data, char keyIndexFlag, Object rsaKey) throws TAException{
			byte[] result;
			//参数合法性检查
			
			if(paddingMode == 4)
			{
				switch(MGFHashFlag){
					case 1:
					case 2:
					case 5:
					case 6:
					case 7:
					case 8:
								if(pssSaltLength>255)//pssSaltLength不能大于255
									{
										Logger.appendError("Value of parameter pssSaltLength <%d> Invalid ", new Object[]{pssSaltLength});
										throw new TAException("Value of parameter pssSaltLength <%d> Invalid ", new Object[]{pssSaltLength});
									}
								break;
						default :
									Logger.appendError("Value of parameter MGFHashFlag Invalid, '1' or '2' or '5'or '6'or '7'or '8'.", new Object[]{MGFHashFlag});
									throw new TAException("Type of parameter MGFHashFlag Invalid, '1' or '2' or '5'or '6'or '7'or '8'.", new Object[]{MGFHashFlag});
				}
			}
			
			if( data == null){
				Logger.appendError("Value of parameter data Invalid, cannot be null.");
				throw new TAException("Value of parameter data Invalid, cannot be null.");
		    	}
	
			if(keyIndexFlag != 'K' && keyIndexFlag != ' '){//keyIndexFlag只能是'K'或' '
				Logger.appendError("Value of parameter keyIndexFlag Invalid, 'K' or ' '.");
				throw new TAException("Value of parameter keyIndexFlag Invalid, 'K' or ' '.");
				}
			
			result=hardLib.EW_rsaPssGenerateSignature(hashFlag,  paddingMode,  MGFHashFlag,  pssSaltLength,  data,  keyIndexFlag,  rsaKey);
			
			if(result==null || result.length==0)
				throw new TAException("rsaGenerateSignature failed...");
			else 
				return result;
		}

	private static final byte[] DEFAULT_USERID = { '1', '2', '3', '4', '5', '6', '7', '8', '1', '2', '3', '4', '5', '6', '7', '8' };
	private static Certificate getCSPK(byte[] csCert) throws IOException, InvalidKeyException {
		InputStream inStream = new ByteArrayInputStream(csCert);
		ASN1Sequence seq = null;
		ASN1InputStream aIn = new ASN1InputStream(inStream);
		try {
			seq = (ASN1Sequence) aIn.readObject();
			
			Certificate cert = Certificate.getInstance(seq);
			return cert;
		}finally{
			aIn.close();
		}
	}
	
	public boolean verifySM2Signature(byte[] csCert, byte[] userId, byte[] indata,
			byte[] Signature) throws TAException, InvalidKeyException, IOException {
	    
		if( userId == null ) userId = DEFAULT_USERID;
		
		if( indata == null ){
			Logger.appendError("Value of parameter indata Invalid, cannot be null.");
			throw new TAException("Value of parameter indata Invalid, cannot be null.");
	    	}
		
		if( Signature == null ){
			Logger.appendError("Value of parameter Signature Invalid, cannot be null.");
			throw new TAException("Value of parameter Signature Invalid, cannot be null.");
	    	}
		
		
		Certificate cert = getCSPK(csCert);
		byte[] pkeyDer = cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
		byte[] publicKey = new byte[SM2DER_HEAD.length + 64];
		
		/* 公钥DER头 + 证书中公钥的末64字节(X||Y) */
		System.arraycopy(SM2DER_HEAD, 0, publicKey, 0, SM2DER_HEAD.length);
		System.arraycopy(pkeyDer, pkeyDer.length - 64, publicKey, SM2DER_HEAD.length, 64);
		
		boolean result = hardLib.E6_verifyEccSignature(20,
				7,
				userId,
				1,
				Signature,
				indata,
				publicKey);
		return result;
	}
	@Deprecated
	public byte[] bufferEncrypt(int keyIndex, String transformation, String deriveFactor, int sessionKeyFlag, 
								String sessionKeyFactor, byte[] initVector,
								byte[] inData) throws TAException {
		/* 0:ECB 1:CBC 2:CFB 3:OFB */
		int encMode = 0;
		SymmKeyAttribute attrib = getKeyInfo(keyIndex);
		/* check params */
		String[] algs = transformation.toUpperCase().split("/");
		if( algs.length < 3 ){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Not enough Algument in provider<>", new Object[] { transformation });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Not enough Algument in provider<>", new Object[] { transformation });
		}
		if(( algs[0].endsWith("AES") && attrib.keyAlg != 'N' && attrib.keyAlg != 'M' && attrib.keyAlg != 'L' )
				|| ( algs[0].endsWith("SM4") && attrib.keyAlg != 'R' )
				|| ( algs[0].endsWith("SM7") && attrib.keyAlg != 'Q' )
				|| ( algs[0].endsWith("SM1") && attrib.keyAlg != 'P' )
				|| ( algs[0].endsWith("DES") && attrib.keyAlg != 'Z' && attrib.keyAlg != 'X' && attrib.keyAlg != 'Y' )){
				Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Algument<%s> not match to key<%d>", new Object[] { algs[0], keyIndex });
				throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Algument<%s> not match to key<%d>", new Object[] { algs[0], keyIndex });
			}
		if( algs[1].equals("ECB") ){
			encMode = 0;
		}else if( algs[1].equals("CBC") ){
			encMode = 1;
		}else if( algs[1].equals("CFB") ){
			encMode = 2;
		}else if( algs[1].equals("OFB") ){
			encMode = 3;
		}else{
			Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.", new Object[] { algs[1] });
			throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.", new Object[] { algs[1] });
		}
		Driver.PaddingMode padMode = Driver.PaddingMode.getObject(algs[2]);
		if( padMode == null ){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Padding Mode <%s> Invalid.", new Object[] { algs[2] });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Padding Mode <%s> Invalid.", new Object[] { algs[2] });
		}
		if( inData == null ){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.");
		}
		/* 分块处理数据 */
		byte[] inBlock = null;
		byte[]  outBlock = null;
		int offset = 0;
		if( hsmGeneralFinance.maxBlockSize < inData.length ){
			inBlock = new byte[hsmGeneralFinance.maxBlockSize];
		}else{
			inBlock = new byte[inData.length];			
		}
		System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
		byte[]  outData = new byte[inData.length + initVector.length + 16];//操作数据
		while ( inData.length - offset > hsmGeneralFinance.maxBlockSize )
		{
			outBlock = hardLib.S3_symmEncryptData(encMode, attrib.keyType,
										Integer.valueOf(keyIndex), deriveFactor,
										sessionKeyFlag, sessionKeyFactor,
										Driver.PaddingMode.NONE.getValue(),
										Forms.byteToHexString(initVector),
										inBlock);
			switch ( encMode )
			{
			case 1:
			case 2:
				System.arraycopy(outBlock, outBlock.length - initVector.length, initVector, 0, initVector.length);
				break;
			case 3:
				for( int i = 0, o = inBlock.length - initVector.length; i < initVector.length; i++ )
					initVector[i] = (byte)((inBlock[o + i] ^ outBlock[o + i]) & 0xff);
				break;
			}
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;
			if (hsmGeneralFinance.maxBlockSize > inData.length - offset) {
				inBlock = new byte[inData.length - offset];
			}
			System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
		}
		/* 结束块处理,并处理padding */
		int paddingMode = Driver.PaddingMode.getObject(algs[2]).getValue();
		if((encMode == 3 || encMode == 2)
			&& paddingMode == Driver.PaddingMode.NONE.getValue()){		
			outBlock = hardLib.S3_symmEncryptData(encMode, attrib.keyType,
					Integer.valueOf(keyIndex), deriveFactor,
					sessionKeyFlag, sessionKeyFactor,
					Driver.PaddingMode.PKCS_5.getValue(),
					Forms.byteToHexString(initVector),
					inBlock);
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;
			byte[] ret = new byte[inData.length];
			System.arraycopy(outData, 0, ret, 0, ret.length);
			return ret;			
		}
		outBlock = hardLib.S3_symmEncryptData(encMode, attrib.keyType,
										Integer.valueOf(keyIndex), deriveFactor,
										sessionKeyFlag, sessionKeyFactor,
										paddingMode,
										Forms.byteToHexString(initVector),
										inBlock);
		
		System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
		offset += outBlock.length;
		byte[] ret = new byte[offset];
		System.arraycopy(outData, 0, ret, 0, offset);
		return ret;
	}

	@Deprecated
	public byte[] bufferEncrypt(int keyIndex, String transformation, String deriveFactor, int sessionKeyFlag, 
								String sessionKeyFactor, byte[] inData) throws TAException{
		SymmKeyAttribute attrib = getKeyInfo(keyIndex);
		byte[] initVector = null;
		switch( attrib.keyAlg ){
		case 'X':
		case 'Y':
		case 'Z':
			initVector = new byte[8];
			break;
		default:
			initVector = new byte[16];
			break;
		}
		return bufferEncrypt(keyIndex, transformation, deriveFactor, sessionKeyFlag, 
				sessionKeyFactor, initVector, inData);
	}


	/**
	 * 与加密设备交互的类
	 *
	 * @ClassName hsmGeneralFinance
	 */


    /**
     * 用于bufferEncrypt的分段加解密RAM块的最大尺寸。
     */

    /**
     * 使用加密卡内指定索引的密钥， 采用初始向量iv对数据进行加密或解密操作。<br>
     * 注意：加密数据向量不为LRC保护算法
     *
     * @param keyIndex
     *            密钥索引号
     * @param transformation
     *            加解密算法，参考Jce里面的算法名称格式，并根据加密卡提供的算法情况。 “算法名称[/算法模式/填充标识]”的JCE格式<br>
     *            我们的加密机的算法模式都采用先用两个算法标识：工作模式和填充模式。有效标识如下：<br>
     *            算法标识:DES/AES/SM1/SM4/SM7 <br>
     *            工作模式: ECB/CBC/CFB/OFB<br>
     *            填充标识: NONE/ZEROS/SSLV3/ISO10126/ANSI923/PKCS_5/ISO_9797_PAD2<br>
     * @param deriveFactor
     *            分散因子，默认值""
     * @param sessionKeyFlag
     *            会话密钥标志，0：表示不使用||1：使用；默认值：0
     * @param sessionKeyFactor
     *            会话密钥因子，默认值：""
     * @param initVector
     *            加密初始向量iv
     * @param inData
     *            输入待解密的数据
     * @return 返回加/解密后的数据
     * @throws TAException
     *             抛出的异常
     */
    @Deprecated
    public byte[] bufferDecrypt(int keyIndex, String transformation, String deriveFactor, int sessionKeyFlag,
            String sessionKeyFactor, byte[] initVector, byte[] inData) throws TAException {
        int encMode = 0;

        SymmKeyAttribute attrib = this.getKeyInfo(keyIndex);

        String[] algs = transformation.toUpperCase().split("/");
        if (algs.length < 3) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Not enough Algument in provider<>",
                    new Object[] { transformation });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Not enough Algument in provider<>",
                    new Object[] { transformation });
        }
        if (algs[0].endsWith("AES") && ((attrib.keyAlg != 'N') && (attrib.keyAlg != 'M') && (attrib.keyAlg != 'L'))
                || algs[0].endsWith("SM4") && attrib.keyAlg != 'R' || algs[0].endsWith("SM1") && attrib.keyAlg != 'P'
                || algs[0].endsWith("SM7") && attrib.keyAlg != 'Q'
                || algs[0].endsWith("DES") && ((attrib.keyAlg != 'Z') && (attrib.keyAlg != 'X') && (attrib.keyAlg != 'Y'))) {
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Algument<%s> not match to key<%d>",
                    new Object[] { algs[0], keyIndex });
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Algument<%s> not match to key<%d>",
                    new Object[] { algs[0], keyIndex });
        }
        if (algs[1].equals("ECB")) {
            encMode = 0;
        } else if (algs[1].equals("CBC")) {
            encMode = 1;
        } else if (algs[1].equals("CFB")) {
            encMode = 2;
        } else if (algs[1].equals("OFB")) {
            encMode = 3;
        } else {
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.",
                    new Object[] { algs[1] });
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.",
                    new Object[] { algs[1] });
        }

        Driver.PaddingMode padMode = Driver.PaddingMode.getObject(algs[2]);
        if (padMode == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Padding Mode <%s> Invalid.",
                    new Object[] { algs[2] });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Padding Mode <%s> Invalid.",
                    new Object[] { algs[2] });
        }

        if (inData == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.", new Object[] {});
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.");
        }

        byte[] inBlock = null;
        byte[] outBlock = null;
        int offset = 0;

        if (maxBlockSize < inData.length)
            inBlock = new byte[maxBlockSize];
        else
            inBlock = new byte[inData.length];

        System.arraycopy(inData, offset, inBlock, 0, inBlock.length);

        byte[] outData = new byte[inData.length + initVector.length + 16];
        while ((inData.length - offset) > maxBlockSize) {
            outBlock = hardLib.S4_symmDecryptData(encMode, attrib.keyType, keyIndex, deriveFactor, sessionKeyFlag,
                    sessionKeyFactor, Driver.PaddingMode.NONE.getValue(), Forms.byteToHexString(initVector), inBlock);
            switch (encMode) {
            case 1:// CBC
                   // copy new IV
                System.arraycopy(inBlock, inBlock.length - initVector.length, initVector, 0, initVector.length);
                break;
            case 2:// CFB
                System.arraycopy(inBlock, inBlock.length - initVector.length, initVector, 0, initVector.length);
                break;
            case 3:// OFB
                int o = inBlock.length - initVector.length;
                for (int i = 0; i < initVector.length; ++i)
                    initVector[i] = (byte) ((inBlock[o + i] ^ outBlock[o + i]) & 0xFF);
                break;
            default:
                break;
            }
            System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
            offset += outBlock.length;

            if (maxBlockSize > (inData.length - offset))
                inBlock = new byte[inData.length - offset];
            System.arraycopy(inData, offset, inBlock, 0, inBlock.length);

        }

        if (((encMode == 3) || (encMode == 2)) && padMode.getValue() == Driver.PaddingMode.NONE.getValue()) {
            int inSign = (inBlock.length + initVector.length - 1) / initVector.length;
            byte[] tmpBlock = new byte[inSign * initVector.length];
            System.arraycopy(inBlock, 0, tmpBlock, 0, inBlock.length);
            outBlock = hardLib.S4_symmDecryptData(encMode, attrib.keyType, keyIndex, deriveFactor, sessionKeyFlag,
                    sessionKeyFactor, padMode.getValue(), Forms.byteToHexString(initVector), tmpBlock);
            if (outBlock != null) {
                System.arraycopy(outBlock, 0, outData, offset, inBlock.length);
                offset += inBlock.length;
            }
            byte[] ret = new byte[offset];
            System.arraycopy(outData, 0, ret, 0, offset);
            return ret;
        } else {
            outBlock = hardLib.S4_symmDecryptData(encMode, attrib.keyType, keyIndex, deriveFactor, sessionKeyFlag,
                    sessionKeyFactor, padMode.getValue(), Forms.byteToHexString(initVector), inBlock);
            if (outBlock != null) {
                System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
                offset += outBlock.length;
            }
            byte[] ret = new byte[offset];
            System.arraycopy(outData, 0, ret, 0, offset);
            return ret;
        }
    }

    /**
     * 使用加密卡内指定索引的密钥， 采用初始向量iv对数据进行加密或解密操作。<br>
     * 注意：加密数据向量不为LRC保护算法
     *
     * @param keyIndex
     *            密钥索引号
     * @param transformation
     *            加解密算法，参考Jce里面的算法名称格式，并根据加密卡提供的算法情况。 “算法名称[/算法模式/填充标识]”的JCE格式<br>
     *            我们的加密机的算法模式都采用先用两个算法标识：工作模式和填充模式。有效标识如下：<br>
     *            算法标识:DES/AES/SM1/SM4/SM7 <br>
     *            工作模式: ECB/CBC/CFB/OFB<br>
     *            填充标识: NONE/ZEROS/SSLV3/ISO10126/ANSI923/PKCS_5/ISO_9797_PAD2<br>
     * @param deriveFactor
     *            分散因子，默认值""
     * @param sessionKeyFlag
     *            会话密钥标志，0：表示不使用||1：使用；默认值：0
     * @param sessionKeyFactor
     *            会话密钥因子，默认值：""
     * @param inData
     *            输入待解密的数据
     * @return 返回加/解密后的数据
     * @throws TAException
     *             抛出的异常
     */
    @Deprecated
    public byte[] bufferDecrypt(int keyIndex, String transformation, String deriveFactor, int sessionKeyFlag,
            String sessionKeyFactor, byte[] inData) throws TAException {
        SymmKeyAttribute attrib = this.getKeyInfo(keyIndex);
        byte[] initVector = null;
        switch (attrib.keyAlg) {
        case 'X':
        case 'Y':
        case 'Z':
            initVector = new byte[8];
            break;
        default:
            initVector = new byte[16];
            break;
        }
        return this.bufferDecrypt(keyIndex, transformation, deriveFactor, sessionKeyFlag, sessionKeyFactor, initVector,
                inData);
    }

    /**
     * 使用指定密钥类型和密钥值的密钥， 采用初始向量initVector对数据进行加密或解密操作。<br>
     * 注意：加密数据向量不为LRC保护算法
     *
     * @param keyType
     *            密钥类型
     * @param key
     *            密钥值
     * @param transformation
     *            加解密算法，参考Jce里面的算法名称格式，并根据加密卡提供的算法情况。 “算法名称[/算法模式/填充标识]”的JCE格式<br>
     *            我们的加密机的算法模式都采用先用两个算法标识：工作模式和填充模式。有效标识如下：<br>
     *            算法标识:DES/AES/SM1/SM4/SM7 <br>
     *            工作模式: ECB/CBC/CFB/OFB<br>
     *            填充标识: NONE/ZEROS/SSLV3/ISO10126/ANSI923/PKCS_5/ISO_9797_PAD2<br>
     * @param deriveFactor
     *            分散因子，默认值""
     * @param sessionKeyFlag
     *            会话密钥标志，0：表示不使用||1：使用；默认值：0
     * @param sessionKeyFactor
     *            会话密钥因子，默认值：""
     * @param initVector
     *            加密初始向量iv
     * @param inData
     *            输入待加密的数据
     * @return 返回加/解密后的数据
     * @throws TAException
     *             抛出的异常
     */
    @Deprecated
    public byte[] bufferEncrypt(String keyType, String key, String transformation, String deriveFactor,
            int sessionKeyFlag, String sessionKeyFactor, byte[] initVector, byte[] inData) throws TAException {
        int encMode = 0;
        char keyAlg = key.charAt(0);

        String[] algs = transformation.toUpperCase().split("/");
        if (algs.length < 3) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Not enough Algument in provider<>",
                    new Object[] { transformation });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Not enough Algument in provider<>",
                    new Object[] { transformation });
        }
        if (algs[0].endsWith("AES") && ((keyAlg != 'N') && (keyAlg != 'M') && (keyAlg != 'L'))
                || algs[0].endsWith("SM4") && keyAlg != 'R' || algs[0].endsWith("SM1") && keyAlg != 'P'
                || algs[0].endsWith("SM7") && keyAlg != 'Q'
                || algs[0].endsWith("DES") && ((keyAlg != 'Z') && (keyAlg != 'X') && (keyAlg != 'Y'))) {
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Algument<%s> not match to key<%d>",
                    new Object[] { algs[0], key });
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Algument<%s> not match to key<%d>",
                    new Object[] { algs[0], key });
        }
        if (algs[1].equals("ECB")) {
            encMode = 0;
        } else if (algs[1].equals("CBC")) {
            encMode = 1;
        } else if (algs[1].equals("CFB")) {
            encMode = 2;
        } else if (algs[1].equals("OFB")) {
            encMode = 3;
        } else {
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.",
                    new Object[] { algs[1] });
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.",
                    new Object[] { algs[1] });
        }

        Driver.PaddingMode padMode = Driver.PaddingMode.getObject(algs[2]);
        if (padMode == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Padding Mode <%s> Invalid.",
                    new Object[] { algs[2] });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Padding Mode <%s> Invalid.",
                    new Object[] { algs[2] });
        }

        if (inData == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.", new Object[] {});
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.");
        }

        byte[] inBlock = null;
        byte[] outBlock = null;
        int offset = 0;

        if (maxBlockSize < inData.length)
            inBlock = new byte[maxBlockSize];
        else
            inBlock = new byte[inData.length];

        System.arraycopy(inData, offset, inBlock, 0, inBlock.length);

        byte[] outData = new byte[inData.length + initVector.length + 16];
        while ((inData.length - offset) > maxBlockSize) {
            outBlock = hardLib.S3_symmEncryptData(encMode, Integer.valueOf(keyType, 16), key, deriveFactor,
                    sessionKeyFlag, sessionKeyFactor, Driver.PaddingMode.NONE.getValue(),
                    Forms.byteToHexString(initVector), inBlock);
            switch (encMode) {
            case 1:
            case 2:
                System.arraycopy(outBlock, outBlock.length - initVector.length, initVector, 0, initVector.length);
                break;
            case 3:
                int o = inBlock.length - initVector.length;
                for (int i = 0; i < initVector.length; ++i)
                    initVector[i] = (byte) ((inBlock[o + i] ^ outBlock[o + i]) & 0xFF);
                break;
            default:
                break;
            }
            System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
            offset += outBlock.length;

            if (maxBlockSize > (inData.length - offset))
                inBlock = new byte[inData.length - offset];
            System.arraycopy(inData, offset, inBlock, 0, inBlock.length);

        }

        int paddingMode = Driver.PaddingMode.getObject(algs[2]).getValue();
        if (((encMode == 3) || (encMode == 2)) && paddingMode == Driver.PaddingMode.NONE.getValue()) {
            outBlock = hardLib.S3_symmEncryptData(encMode, Integer.valueOf(keyType, 16), key, deriveFactor,
                    sessionKeyFlag, sessionKeyFactor, Driver.PaddingMode.PKCS_5.getValue(),
                    Forms.byteToHexString(initVector), inBlock);
            System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
            offset += outBlock.length;
            byte[] ret = new byte[inData.length];
            System.arraycopy(outData, 0, ret, 0, ret.length);
            return ret;
        } else {
            outBlock = hardLib.S3_symmEncryptData(encMode, Integer.valueOf(keyType, 16), key, deriveFactor,
                    sessionKeyFlag, sessionKeyFactor, paddingMode, Forms.byteToHexString(initVector), inBlock);
            System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
            offset += outBlock.length;
            byte[] ret = new byte[offset];
            System.arraycopy(outData, 0, ret, 0, offset);
            return ret;
        }
    }

    /**
     * 使用指定密钥类型和密钥值的密钥， 采用默认初始向量对数据进行加密或解密操作。<br>
     * 注意，默认初始向量iv<br>
     *
     * @param keyType
     *            密钥类型
     * @param key
     *            密钥值
     * @param transformation
     *            加解密算法，参考Jce里面的算法名称格式，并根据加密卡提供的算法情况。 “算法名称[/算法模式/填充标识]”的JCE格式<br>
     *            我们的加密机的算法模式都采用先用两个算法标识：工作模式和填充模式。有效标识如下：<br>
     *            算法标识:DES/AES/SM1/SM4/SM7 <br>
     *            工作模式: ECB/CBC/CFB/OFB<br>
     *            填充标识: NONE/ZEROS/SSLV3/ISO10126/ANSI923/PKCS_5/ISO_9797_PAD2<br>
     * @param deriveFactor
     *            分散因子，默认值""
     * @param sessionKeyFlag
     *            会话密钥标志，0：表示不使用||1：使用；默认值：0
     * @param sessionKeyFactor
     *            会话密钥因子，默认值：""
     * @param inData
     *            输入待加密的数据
     * @return 返回加/解密后的数据
     * @throws TAException
     *             抛出的异常
     */
    @Deprecated
    public byte[] bufferEncrypt(String keyType, String key, String transformation, String deriveFactor,
            int sessionKeyFlag, String sessionKeyFactor, byte[] inData) throws TAException {
        char keyAlg = key.charAt(0);
        byte[] initVector = null;
        switch (keyAlg) {
        case 'Q':
        case 'X':
        case 'Y':
        case 'Z':
            initVector = new byte[8];
            break;
        default:
            initVector = new byte[16];
            break;
        }
        return this.bufferEncrypt(keyType, key, transformation, deriveFactor, sessionKeyFlag, sessionKeyFactor,
                initVector, inData);
    }

    /**
     * 多线程加密大数据<br>
     * 注意：若文件过大，需中间层给传对象
     *
     * @param keyType
     *            密钥类型
     * @param symmKey
     *            密钥值
     * @param transformation
     *            加密算法
     * @param initVector
     *            初始向量
     * @param inputEncFilePath
     *            加密输入文件
     * @param outCipherFilePath
     *            密文输出路径
     * @param threadNum
     *            线程数
     * @param blockSize
     *            数据块大小
     * @throws TAException
     *             抛出的异常
     */

    public void bufferEncThread(String keyType, String symmKey, String transformation, byte[] initVector, Object inputEncFilePath,
                                String outCipherFilePath, int threadNum, int blockSize) throws TAException {
        ExecutorService executor = Executors.newFixedThreadPool(threadNum);

        FileUtils utils = new FileUtils();
        Vector<SplitInfo> vector = utils.splitFileByInput(inputEncFilePath, blockSize);

        int splitSize = vector.size();// 总共多少块数据
        int lump = vector.size() / threadNum;// 基数
        int area = vector.size() % threadNum;// 余数

        int vectorSize = vector.size();// 存储总共传入的分批次数据
        Vector<SplitInfo> temp = null;
        for (int i = 0; i < threadNum; i++) {
            if (vector.isEmpty()) {
                break;
            } else {
                if (vectorSize >= threadNum) {
                    if (i < area) {
                        temp = new Vector<>();
                        for (int j = 0; j < lump + 1; j++) {
                            temp.add(vector.remove(0));
                        }
                    } else {
                        temp = new Vector<>();
                        for (int j = 0; j < lump; j++) {
                            temp.add(vector.remove(0));
                        }
                    }
                } else {
                    temp = new Vector<>();
                    temp.add(vector.remove(0));
                }
            }
            ThreadEncOfBigData encThreadBigData = new ThreadEncOfBigData(splitSize, this,
                    inputEncFilePath, keyType, symmKey, transformation, initVector, outCipherFilePath, temp);
            executor.execute(encThreadBigData);
        }
        executor.shutdown();
        while (true) {// 判断所有线程任务执行结束标志位
            if (executor.isTerminated()) {
                break;
            }
        }
    }

    /**
     * 多线程解密大数据
     *
     * @param keyType
     *            密钥类型
     * @param symmKey
     *            密钥值
     * @param transformation
     *            解密算法
     * @param initVector
     *            初始向量
     * @param inputEncFilePath
     *            解密输入文件
     * @param outCipherFilePath
     *            解密输出路径
     * @param threadNum
     *            线程数
     * @param blockSize
     *            数据块大小
     * @throws TAException
     *             抛出的异常
     */
    public void bufferDecThread(String keyType, String symmKey, String transformation, byte[] initVector, Object inputEncFilePath,
                                String outCipherFilePath, int threadNum, int blockSize) throws TAException {
        ExecutorService executor = Executors.newFixedThreadPool(threadNum);

        FileUtils utils = new FileUtils();
        Vector<SplitInfo> vector = utils.splitFileByInputForDec(inputEncFilePath, blockSize);

        int splitSize = vector.size();// 总共多少块数据
        int lump = vector.size() / threadNum;// 基数
        int area = vector.size() % threadNum;// 余数

        int vectorSize = vector.size();// 存储总共传入的分批次数据
        Vector<SplitInfo> temp = null;
        for (int i = 0; i < threadNum; i++) {
            if (vector.isEmpty()) {
                break;
            } else {
                if (vectorSize >= threadNum) {
                    if (i < area) {
                        temp = new Vector<>();
                        for (int j = 0; j < lump + 1; j++) {
                            temp.add(vector.remove(0));
                        }
                    } else {
                        temp = new Vector<>();
                        for (int j = 0; j < lump; j++) {
                            temp.add(vector.remove(0));
                        }
                    }
                } else {
                    temp = new Vector<>();
                    temp.add(vector.remove(0));
                }
            }
            ThreadDecOfBigData decThreadBigData = new ThreadDecOfBigData(splitSize, this,
                    inputEncFilePath, keyType, symmKey, transformation, initVector, outCipherFilePath, temp);
            executor.execute(decThreadBigData);
        }
        executor.shutdown();
        while (true) {
            if (executor.isTerminated()) {
                break;
            }
        }
    }

    /**
     * 使用指定密钥类型和密钥值的密钥， 采用初始向量iv对数据进行加密或解密操作。<br>
     * 注意：加密数据向量不为LRC保护算法
     *
     * @param keyType
     *            密钥类型
     * @param key
     *            密钥值
     * @param transformation
     *            加解密算法，参考Jce里面的算法名称格式，并根据加密卡提供的算法情况。 “算法名称[/算法模式/填充标识]”的JCE格式<br>
     *            我们的加密机的算法模式都采用先用两个算法标识：工作模式和填充模式。有效标识如下：<br>
     *            算法标识:DES/AES/SM1/SM4/SM7 <br>
     *            工作模式: ECB/CBC/CFB/OFB<br>
     *            填充标识: NONE/ZEROS/SSLV3/ISO10126/ANSI923/PKCS_5/ISO_9797_PAD2<br>
     * @param deriveFactor
     *            分散因子，默认值""
     * @param sessionKeyFlag
     *            会话密钥标志，0：表示不使用||1：使用；默认值：0
     * @param sessionKeyFactor
     *            会话密钥因子，默认值：""
     * @param initVector
     *            加密初始向量iv
     * @param inData
     *            输入待解密的数据
     * @return 返回加/解密后的数据
     * @throws TAException
     *             抛出的异常
     */
    @Deprecated
    public byte[] bufferDecrypt(String keyType, String key, String transformation, String deriveFactor,
            int sessionKeyFlag, String sessionKeyFactor, byte[] initVector, byte[] inData) throws TAException {
        int encMode = 0;
        char keyAlg = key.charAt(0);

        String[] algs = transformation.toUpperCase().split("/");
        if (algs.length < 3) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Not enough Algument in provider<>",
                    new Object[] { transformation });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Not enough Algument in provider<>",
                    new Object[] { transformation });
        }
        if ((algs[0].endsWith("AES") && ((keyAlg != 'N') && (keyAlg != 'M') && (keyAlg != 'L')))
                || (algs[0].endsWith("SM4") && keyAlg != 'R') || (algs[0].endsWith("SM1") && keyAlg != 'P')
                || (algs[0].endsWith("SM7") && keyAlg != 'Q')
                || (algs[0].endsWith("DES") && ((keyAlg != 'Z') && (keyAlg != 'X') && (keyAlg != 'Y')))) {
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Algument<%s> not match to key<%s>",
                    new Object[] { algs[0], key });
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Algument<%s> not match to key<%s>",
                    new Object[] { algs[0], key });
        }
        if (algs[1].equals("ECB")) {
            encMode = 0;
        } else if (algs[1].equals("CBC")) {
            encMode = 1;
        } else if (algs[1].equals("CFB")) {
            encMode = 2;
        } else if (algs[1].equals("OFB")) {
            encMode = 3;
        } else {
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.",
                    new Object[] { algs[1] });
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.",
                    new Object[] { algs[1] });
        }

        Driver.PaddingMode padMode = Driver.PaddingMode.getObject(algs[2]);
        if (padMode == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Padding Mode <%s> Invalid.",
                    new Object[] { algs[2] });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Padding Mode <%s> Invalid.",
                    new Object[] { algs[2] });
        }

        if (inData == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.", new Object[] {});
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.");
        }

        byte[] inBlock = null;
        byte[] outBlock = null;
        int offset = 0;

        if (maxBlockSize < inData.length)
            inBlock = new byte[maxBlockSize];
        else
            inBlock = new byte[inData.length];

        System.arraycopy(inData, offset, inBlock, 0, inBlock.length);

        byte[] outData = new byte[inData.length + initVector.length + 16];
        while ((inData.length - offset) > (maxBlockSize - initVector.length)) {
            outBlock = hardLib.S4_symmDecryptData(encMode, Integer.valueOf(keyType, 16), key, deriveFactor,
                    sessionKeyFlag, sessionKeyFactor, Driver.PaddingMode.NONE.getValue(),
                    Forms.byteToHexString(initVector), inBlock);
            switch (encMode) {
            case 1:// CBC
                   // copy new IV
                System.arraycopy(inBlock, inBlock.length - initVector.length, initVector, 0, initVector.length);
                break;
            case 2:// CFB
                System.arraycopy(inBlock, inBlock.length - initVector.length, initVector, 0, initVector.length);
                break;
            case 3:// OFB
                int o = inBlock.length - initVector.length;
                for (int i = 0; i < initVector.length; ++i)
                    initVector[i] = (byte) ((inBlock[o + i] ^ outBlock[o + i]) & 0xFF);
                break;
            default:
                break;
            }
            System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
            offset += outBlock.length;

            if (maxBlockSize - initVector.length > (inData.length - offset))
                inBlock = new byte[inData.length - offset];
            System.arraycopy(inData, offset, inBlock, 0, inBlock.length);

        }

        if (((encMode == 3) || (encMode == 2)) && padMode.getValue() == Driver.PaddingMode.NONE.getValue()) {
            int inSign = (inBlock.length + initVector.length - 1) / initVector.length;
            byte[] tmpBlock = new byte[inSign * initVector.length];
            System.arraycopy(inBlock, 0, tmpBlock, 0, inBlock.length);
            outBlock = hardLib.S4_symmDecryptData(encMode, Integer.valueOf(keyType, 16), key, deriveFactor,
                    sessionKeyFlag, sessionKeyFactor, padMode.getValue(), Forms.byteToHexString(initVector), tmpBlock);
            System.arraycopy(outBlock, 0, outData, offset, inBlock.length);
            offset += inBlock.length;
            byte[] ret = new byte[offset];
            System.arraycopy(outData, 0, ret, 0, offset);
            return ret;
        } else {
            outBlock = hardLib.S4_symmDecryptData(encMode, Integer.valueOf(keyType, 16), key, deriveFactor,
                    sessionKeyFlag, sessionKeyFactor, Driver.PaddingMode.getObject(algs[2]).getValue(),
                    Forms.byteToHexString(initVector), inBlock);
            System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
            offset += outBlock.length;
            byte[] ret = new byte[offset];
            System.arraycopy(outData, 0, ret, 0, offset);
            return ret;
        }
    }




	/**
	 * Deprecated overload that picks a zero IV from the key and delegates. The key must be
	 * non-empty, since charAt(0) throws on an empty string, and a null key throws
	 * NullPointerException.
	 */
	@Deprecated
	public byte[] bufferDecrypt(String keyType, String key, String transformation, String deriveFactor,
			int sessionKeyFlag, String sessionKeyFactor, byte[] inData) throws TAException {
		// X, Y and Z keys take an 8-byte zero IV, all others a 16-byte one
		char keyAlg = key.charAt(0);
		byte[] initVector = null;
		switch(keyAlg){
			case 'X':
			case 'Y':
			case 'Z':
				initVector = new byte[8];
				break;
			default:
				initVector = new byte[16];
				break;
		}
		return bufferDecrypt(keyType, key, transformation, deriveFactor, sessionKeyFlag, sessionKeyFactor, initVector, inData);
	}

	/**
	 * Rules: keyType must be 1, 2 or 3, modularLength must be exactly 256, and keyTag must be at
	 * most 16 characters. A null keyTag throws NullPointerException.
	 */
	public List<byte[]> generateMainKey(int keyIndex,int keyType ,int modularLength, String keyTag)throws TAException{ 
		if(keyType > 3 || keyType < 1){
			Logger.appendError("Value of parameter keyType <%d> Invalid,'1' or '2' or '3'.", keyType);
			throw new TAException("Value of parameter keyType <%d> Invalid,'1' or '2' or '3'", keyType);
		}
		// Any length other than 256 is refused, so 128 or 512 fail here without reaching the
		// device.
		if(modularLength != 256){
			Logger.appendError("Value of parameter modularLength <%d> Invalid,modularLength is 256", modularLength);
			throw new TAException("Value of parameter modularLength <%d> Invalid,modularLength is 256", modularLength);
		}
		if(keyTag.length() > 16 || keyTag.length() < 0){
			Logger.appendError("Length of parameter keyTag <%d> Invalid, between '0' and '16' ", keyTag.length());
			throw new TAException("Length of parameter keyTag <%d> Invalid,between '0' and '16'", keyTag.length());
		}
		List<byte[]> result = hardLib.M0_generateMainKey(keyIndex, keyType, modularLength, keyTag);
		return result;
	}

	/**
	 * A null userSignMainPublicKey is replaced with an empty array, so the device call never
	 * receives null for that argument. The other arrays are passed as given.
	 */
	public List<byte[]> generateUserPrivateKey(int keyType, int userMainPublicKeyIndex,
			int userMainSignaturePublicKeyModelLength, byte[] userSignMainPublicKey, int userEcnPublicKeyModelLength,
			byte[] userEcnPublicKey, int KGCEncMode, int systemMainKeyIndex, byte[] userId, int userPrivateIndex,
			String userPrivateTab) throws TAException {
		
		if(userSignMainPublicKey == null){
			userSignMainPublicKey = new byte[0];
		}
		List<byte[]> result = hardLib.M1_generateUserPrivateKey(keyType, userMainPublicKeyIndex,
				userMainSignaturePublicKeyModelLength, userSignMainPublicKey, 
				userEcnPublicKeyModelLength, userEcnPublicKey, 
				KGCEncMode, systemMainKeyIndex, userId, userPrivateIndex, userPrivateTab);
		return result;
	}

	
	/**
	 * Only the upper bound of userPrivateKeyIndex is checked. 256 is accepted and 257 is refused.
	 */
	public int importUserPrivatKey(int keyType, int userEncMainPublicKeyIndex, byte[] signPrivateProtectionStructure,
			byte[] encPrivateProtectionStruture, int userPrivateKeyIndex, String userPrivateKeyTab,
			int KGCMainPublicKeyIndex, String KGCKeyTab) throws TAException {
		if(userPrivateKeyIndex >256){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userPrivateKeyIndex <%d> Faild. ",userPrivateKeyIndex);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userPrivateKeyIndex <%d> Faild. ",userPrivateKeyIndex);
		}
		int result = hardLib.M2_importUserPrivatKey(keyType, userEncMainPublicKeyIndex, 
				signPrivateProtectionStructure, encPrivateProtectionStruture,
				userPrivateKeyIndex, userPrivateKeyTab, KGCMainPublicKeyIndex, KGCKeyTab);
		return result;
	}

	public List<byte[]> exportMainPublicKey(int keyIndex, int keyType) throws TAException {
		List<byte[]> result = hardLib.M3_exportMainPublicKey(keyIndex, keyType);
		return result;
	}

	public List<Object> packageKey(int KGCMainPublicKeyIndex, int KGCEcnPublicMainKeyModelLength,
			byte[] KGCEcnMainPublicKey, byte[] acceptId, char conversationKey) throws TAException {
		List<Object> result = hardLib.M4_packageKey(KGCMainPublicKeyIndex, KGCEcnPublicMainKeyModelLength, 
				KGCEcnMainPublicKey, acceptId, conversationKey);
		 
		return result;
	}

	 
	public String[] disassemblyKey(int userPrivateKey, byte[] acceptId, byte[] keyPackageStruture, char conversationKey) throws TAException {
		String[] result = hardLib.M5_disassemblyKey(userPrivateKey, acceptId, keyPackageStruture, conversationKey);
		return result;
	}

	public byte[] signPrivate(int KGCSignMainPublicKeyIndex, int KGCSignMainPublicKeyLength,
			byte[] KGCSignMainPublicKey, int userSignPrivateIndex, byte[] signData) throws TAException {
		byte[] result =	hardLib.M6_signPrivateKey(KGCSignMainPublicKeyIndex, KGCSignMainPublicKeyLength, 
				KGCSignMainPublicKey, userSignPrivateIndex, signData);
		
		return result;
	}

	public byte[] signPrivateEx(int KGCSignMainPublicKeyIndex, int KGCSignMainPublicKeyLength,
			byte[] KGCSignMainPublicKey, int userSignPrivateIndex, byte[] userSignPrivateKey, byte[] signData)
			throws TAException {
		byte[] result =	hardLib.M6(KGCSignMainPublicKeyIndex, KGCSignMainPublicKeyLength, 
				KGCSignMainPublicKey, userSignPrivateIndex, userSignPrivateKey, signData);
		return result;
	}

	/**
	 * Accepts each key either as an Integer index or as raw bytes, and maps the four combinations
	 * onto M6. A byte key is passed with index 9999, and a byte public key is also passed with
	 * length 128. An Integer index is passed with length 0 and an empty array. Any other type,
	 * null included, is logged and rejected.
	 */
	public byte[] signPrivateEx(Object KGCSignMainPublicKey, Object userSignPrivateKey, byte[] signData)
			throws TAException {
		byte[] result = null;
		if(KGCSignMainPublicKey instanceof Integer){
			if(userSignPrivateKey instanceof Integer){
				// Both keys are indexes, so both byte-array arguments are empty.
				result = hardLib.M6((Integer)KGCSignMainPublicKey, 0, new byte[0], (Integer)userSignPrivateKey, new byte[0], signData);
			}else if(userSignPrivateKey instanceof byte[]){
				result = hardLib.M6((Integer)KGCSignMainPublicKey, 0, new byte[0], 9999, (byte[])userSignPrivateKey, signData);
			}else{
				Logger.appendError("Value of parameter userSignPrivateKey Invalid, it must be 'int' or 'byte[]'");
				throw new TAException("Value of parameter userSignPrivateKey Invalid, it must be 'int' or 'byte[]'");
			}
		}else if(KGCSignMainPublicKey instanceof byte[]){
			if(userSignPrivateKey instanceof Integer){
				// Public key given as bytes, private key given as an index.
				result = hardLib.M6(9999, 128, (byte[])KGCSignMainPublicKey, (Integer)userSignPrivateKey, new byte[0], signData);
			}else if(userSignPrivateKey instanceof byte[]){
				result = hardLib.M6(9999, 128, (byte[])KGCSignMainPublicKey, 9999, (byte[])userSignPrivateKey, signData);
			}else{
				Logger.appendError("Value of parameter userSignPrivateKey Invalid, it must be 'int' or 'byte[]'");
				throw new TAException("Value of parameter userSignPrivateKey Invalid, it must be 'int' or 'byte[]'");
			}
		}else{
			Logger.appendError("Value of parameter KGCSignMainPublicKey Invalid, it must be 'int' or 'byte[]'");
			throw new TAException("Value of parameter KGCSignMainPublicKey Invalid, it must be 'int' or 'byte[]'");
		}
		return result;
	}

	public int verifySignPrivate(int KGCSignMainPublicKeyIndex, int KGCSignMainPublicKeyLength,
			byte[] KGCSignMainPublicKey, byte[] id, byte[] signData, byte[] verifySign) throws TAException {
		
		int rc = hardLib.M7_verifySignPublicKey(KGCSignMainPublicKeyIndex, KGCSignMainPublicKeyLength, 
				KGCSignMainPublicKey, id, signData, verifySign);
		return rc;
	}

	public byte[] encPublicKey(int typeKey, int KGCEncMainPublicKeyIndex, int KGCEncMainPublicKeyLength,
			byte[] KGCEncMainPublicKey, byte[] id, byte[] encData) throws TAException {
		
		byte[] result = hardLib.M8_encPublicKey(typeKey, KGCEncMainPublicKeyIndex, 
				KGCEncMainPublicKeyLength, KGCEncMainPublicKey, id, encData);
		return result;
	}

	public byte[] decPrivsteKey(int typeKey, int userPrivateKeyIndex, byte[] id, byte[] cipher) throws TAException {
		
		byte[] result = hardLib.M9_decPrivsteKey(typeKey,userPrivateKeyIndex,id,cipher);
		return result;
	}

	public byte[] decPrivsteKeyEx(int typeKey, Object userPrivateKeyIndex, byte[] id, byte[] cipher)
			throws TAException {
		byte[] result = hardLib.M9(typeKey,userPrivateKeyIndex,id,cipher);
		return result;
	}

	public byte[] S8_TransferEnc(int pubAlgType, Object priKey, int padd, int encAlgMode, String srcKeyType,
			Object srcKey, String deriveFactor, int sessionKeyFlag, String sessionKeyFactor, int paddingFlag, String iv,
			byte[] data) throws TAException {
		// srcKeyType is read as hexadecimal, so "0A" becomes 10 and "10" becomes 16. A null or
		// non-hex value throws NumberFormatException before the device is called.
		return hardLib.S8_TransferEnc(pubAlgType, priKey, padd, encAlgMode, Integer.valueOf(srcKeyType, 16), srcKey, deriveFactor, sessionKeyFlag, sessionKeyFactor, paddingFlag, iv, data);
	}
	
	/**
	 * 创建文件
	 * @param fileName 文件名。
	 * @param passsword 该文件密码。
	 * @return true（设置成功）或false（设置不成功）。
	 * @throws TAException
	 */
	public boolean createFile(String fileName,String passsword) throws TAException {
		// Each file method rejects a null or empty file name before touching the device, and logs
		// it under FRMERR_PARAMETER_NULL.
		if(fileName == null || fileName.equals("")){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
		}
		// A null password is sent as the empty string, so null and "" behave the same.
		if(passsword == null){
			passsword= "";
		}
		return hardLib.ZS_createFile(fileName,passsword);
		
	}


	/**
	 * Reads first and checks afterwards. The call throws when offest is greater than the value the
	 * device returned, for example offest 100 against a result of 40. Whatever the read placed in
	 * the buffer remains there.
	 */
	public int readFileLength(String fileName,String passsword,int offest, byte[] read) throws TAException {
		if(fileName == null || fileName.equals("")){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
		}
		if(passsword == null){
			passsword= "";
		}
		int result = hardLib.ZT_readFile(fileName,passsword,offest,read);
		if(offest>result){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"The offest is error.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,"The offest is error.");
		}
		return result;
	}


	public byte[] readFile(String fileName,String passsword) throws TAException {
		if(fileName == null || fileName.equals("")){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
		}
		if(passsword == null){
			passsword= "";
		}
		return hardLib.ZT_readFile(fileName, passsword);
		
	}

	public int writeFile(String fileName,String passsword,int offest,byte[] indata) throws TAException {
		if(fileName == null || fileName.equals("")){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
		}
		if(passsword == null){
			passsword= "";
		}
		return hardLib.ZU_writeFile(fileName,passsword,offest,indata);
	}
	

	public boolean deleteFile(String fileName,String passsword) throws TAException {
		if(fileName == null || fileName.equals("")){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
		}
		if(passsword == null){
			passsword= "";
		}
		return hardLib.ZV_deleteFile(fileName,passsword);
		
	}

	public boolean updateFilePwd(String fileName,String passsword, String newPasssword) throws TAException {
		if(fileName == null || fileName.equals("")){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
		}
		if(passsword == null){
			passsword= "";
		}
		// Both the old and the new password follow the null-to-empty rule on their own.
		if(newPasssword == null){
			newPasssword= "";
		}
		return hardLib.ZW_updateFile(fileName, passsword, newPasssword);
	}
	

	public ArrayList<byte[]> enumerateFile() throws TAException {
		return hardLib.ZX_enumerateFile();
	}

	/**
	 * algorithm must be 0 or 1. Unlike the other checks, this one throws without logging first.
	 */
	public ArrayList<String> getkeyInfo(int algorithm,int index) throws TAException {
		if(algorithm<0||algorithm>1){
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"The algorithm is error.");
		}
		return hardLib.TP_getPublickeyInfo(algorithm,index);
	}

	@SuppressWarnings("deprecation")
	public ArrayList<Object> AES_GCM_ENC(String keyType, Object key, String disperFactor, int sessionType,
			String sessionFactor, byte[] inData, int algType, int generalIVType, int ivLen, String iv, int addIden,
			byte[] addData, int TAGLen) throws TAException {
		
		return hardLib.AES_GCM_ENC_LA(keyType, key, disperFactor, sessionType, sessionFactor, inData, algType, generalIVType, ivLen, iv, addIden, addData, TAGLen);
	}

	public byte[] AES_GCM_DEC(Object key, String disperFactor, int sessionType, String sessionFactor, byte[] inData,
			int algType, String iv, int addIden, byte[] addData, String TAG) throws TAException {
		return hardLib.AES_GCM_DEC_LB( key, disperFactor, sessionType, sessionFactor, inData, algType, iv, addIden, addData, TAG);
	}

	public ArrayList<Object> symmTransferAsymm(String srcKeyType, Object srcKey, String srcDeriveFactor,
			byte[] srcCipherData, int srcAlgType, String srcIv, int srcAddIden, byte[] srcAdd, String srcTag,
			String distKeyType, Object distKey, String distDeriveFactor, int distAlgType, int distGeneralIVType,
			int distIvLen, String distIv, int distAddIden, byte[] distAdd, int distTagLen) throws TAException {

		// Both key-type strings are parsed as hexadecimal before the call. A bad value in either
		// one fails before anything is sent.
		ArrayList<Object> result = hardLib.symmTransferAsymm_ZJ(Integer.parseInt(srcKeyType,16), srcKey, srcDeriveFactor, srcCipherData, srcAlgType,
				srcIv, srcAddIden, srcAdd, srcTag, Integer.parseInt(distKeyType,16), distKey, distDeriveFactor, distAlgType, distGeneralIVType,
				distIvLen, distIv, distAddIden, distAdd, distTagLen);
		return result;
	}
	
	public String[] rsaImportSymmKey(Object rsaPrivateKey,int paddingMode,int MgfHashAlg,byte[] OAEPdata,  
			String tarKeyType, char tarKeyAlg,int tarKeyIndex, String tarKeyTag, String tarKeyCV, byte[] tarKeyCipher ) throws TAException{

		// tarKeyType is parsed as hexadecimal, while tarKeyAlg is passed through as a char.
		return hardLib.rsaImportSymmKey_TW(rsaPrivateKey, paddingMode, MgfHashAlg, OAEPdata,
				Integer.parseInt(tarKeyType,16), tarKeyAlg, tarKeyIndex, tarKeyTag, tarKeyCV, tarKeyCipher);
	}
	
	
	public byte[] symmTransferRSAEnc(String srcKeyType, Object srcKey, String srcDeriveFactor,
			byte[] srcCipherData, int srcAlgType, String srcIv, int srcAddIden, byte[] srcAdd, String srcTag,
			Object rsaKey, int rsaPadding, int rsaMgfHashAlg, byte[] OAEPdata) throws TAException {
		// Only srcKeyType is converted. The RSA key object is passed as given.
		return hardLib.symmTransferRSAEnc_ZK(Integer.parseInt(srcKeyType,16), srcKey, srcDeriveFactor, srcCipherData, srcAlgType,
				srcIv, srcAddIden, srcAdd, srcTag, rsaKey, rsaPadding, rsaMgfHashAlg, OAEPdata);
	}

	/**
	 * Resolves the RSA public key to bytes first, because both the MAC and the export take the key
	 * bytes and not an index.
	 */
	public Object[] rsaExportSymmKey(Object RsaPublicKey, int paddingMode, int MgfHashAlg, byte[] OAEPdata,
			byte[] publickeyAuthData, String tarKeyType, Object tarKey, String tarKeyDeriveFactor) throws TAException {
		byte[] rsaPublicKey = null;
		if(RsaPublicKey instanceof Integer){
			rsaPublicKey = hardLib.ER_getRsaPublicKey((Integer)RsaPublicKey);
		}else if(RsaPublicKey instanceof byte[]){
			rsaPublicKey = (byte[])RsaPublicKey;
		}else{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Type of parameter RsaPublicKey Invalid, 'int' or 'byte[]'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Type of parameter RsaPublicKey Invalid, 'int' or 'byte[]'.");
		}
		
		// The MAC is computed over the resolved key bytes and the auth data, and must exist before
		// the export call that consumes it.
		byte[] mac = hardLib.EO_produceRSAMAC(1, rsaPublicKey, publickeyAuthData);

		// Normalises the key type before hex parsing. Integer.parseInt(...,16) throws if the
		// result is not hex.
		tarKeyType = KeyUtil.getKeyType(tarKeyType);
		
		Object[] result = hardLib.rsaExportSymmKey_TV(rsaPublicKey, paddingMode, MgfHashAlg, OAEPdata, 
				publickeyAuthData,mac,Integer.parseInt(tarKeyType,16),tarKey,tarKeyDeriveFactor);
		return result;
	}

	/**
	 * proKey must be non-null. If it is an Integer, it must lie in 1..2048. Other non-null types
	 * go to the device unchecked.
	 */
	public ArrayList<byte[]> symEncExportECCKey(int encAlgModel, String proKeyType, Object proKey, String proKeyDisperFactor,int CurveFlag,int SM2KeyIndex,byte[] publicKey,byte[] privateKey)
			throws TAException {
		if(proKey != null){
			if(proKey instanceof Integer && ((Integer)proKey >2048 || (Integer)proKey <1)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter proKey Invalid, between '1' and '2048'");
			}
		}else{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Type of parameter proKey Invalid, 'int' or 'String'.");
		}
		
		proKeyType = KeyUtil.getKeyType(proKeyType);
		
		ArrayList<byte[]> result = hardLib.TT_encExportECCKey(encAlgModel, Integer.parseInt(proKeyType,16), proKey, proKeyDisperFactor, CurveFlag, SM2KeyIndex, publicKey, privateKey);
		return result;
	}
	
	/**
	 * Same proKey rules as symEncExportECCKey: non-null, and 1..2048 when given as an Integer.
	 */
	public byte[] symImportECCKeyPair(int encAlgModel, String proKeyType, Object proKey, String proKeyDisperFactor,int CurveFlag,
			int storeIndex, String storeLabel, byte[] publicKey, byte[] privateKey ) throws TAException{
		proKeyType = KeyUtil.getKeyType(proKeyType);
		if(proKey != null){
			if(proKey instanceof Integer && ((Integer)proKey >2048 || (Integer)proKey <1)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of parameter proKey Invalid, between '1' and '2048'");
			}
		}else{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Type of parameter proKey Invalid, 'int' or 'String'.");
		}
		
		proKeyType = KeyUtil.getKeyType(proKeyType);
		byte[] result = hardLib.TU_imortECCKeyPair(encAlgModel, Integer.parseInt(proKeyType,16), proKey, proKeyDisperFactor, CurveFlag, storeIndex, storeLabel, publicKey, privateKey);
		return result;
	}
	
	public byte[] DecPEPKAlg(Object myECCPrivateKey, byte[] EndSideECCPublicKey, String HKDF, int privateKeyAlg, byte[] privateKeyCipher) throws TAException {
		return hardLib.DecPEPKAlg(myECCPrivateKey, EndSideECCPublicKey, HKDF, privateKeyAlg, privateKeyCipher);
	}
	
	/**
	 * HSM ECIES加密
	 * @param curveFlag：曲线标志
	 * @param EccPublicKey：外部ECC公钥
	 * @param KDFHash:KDF哈希算法
	 * @param symmFlag:对称密钥参数标志
	 * @param Adata:对称密钥参数A
	 * @param IV：对称密钥初始化向量
	 * @param SharedinfoS1:共享信息S1
	 * @param HmacFlag:消息验证参数标志
	 * @param Hmac  哈希算法
	 * @param SharedinfoS2:共享信息S2
	 * @param Padding:数据对称加密中分组密码算法的填充方式
	 * @param indata 输入数据            等待加密的数据
	 * @return 加密结果
	 * @throws TAException 
	 */
	public ArrayList<byte[]> eciesDataEncrypt(int curveFlag, Object EccPublicKey, int KDFHash, int symmFlag, String Adata,String IV,byte[] SharedinfoS1,int HmacFlag,int Hmac,byte[]SharedinfoS2,int Padding,byte[]indata) throws TAException{
		// The third argument is fixed at 0 for encryption, the slot where eciesDataDecrypt passes
		// its own private key.
		return hardLib.EL(curveFlag, EccPublicKey, 0, KDFHash, symmFlag, Adata, IV, SharedinfoS1, HmacFlag, Hmac, SharedinfoS2, Padding, indata);
	}

	/**
	 * HSM ECIES解密
	 * @param curveFlag：曲线标志
	 * @param EccPublicKey：外部ECC公钥
	 * @param oneselfEccPrivateKey：本方ECC私钥
	 * @param KDFHash:KDF哈希算法
	 * @param symmFlag:对称密钥参数标志
	 * @param Adata:对称密钥参数A
	 * @param IV：对称密钥初始化向量
	 * @param TAG：验证码
	 * @param SharedinfoS1:共享信息S1
	 * @param HmacFlag:消息验证参数标志
	 * @param Hmac  哈希算法
	 * @param SharedinfoS2:共享信息S2
	 * @param D：填充参数D
	 * @param Padding:数据对称加密中分组密码算法的填充方式
	 * @param cipher 输入数据            等待解密的数据
	 * @return 解密后的数据
	 * @throws TAException 
	 */
	public byte[] eciesDataDecrypt(int curveFlag, Object EccPublicKey, Object oneselfEccPrivateKey, int KDFHash ,int symmFlag,String Adata,String IV,byte[] TAG,byte[] SharedinfoS1,int HmacFlag,int Hmac,byte[] SharedinfoS2,String D,int Padding ,byte[]cipher) throws TAException {
		// Parameters are forwarded unchanged and in order. Only decryption passes the local
		// private key and TAG.
		return hardLib.EM(curveFlag, EccPublicKey, oneselfEccPrivateKey, KDFHash, symmFlag, Adata, IV, TAG, SharedinfoS1, HmacFlag, Hmac, SharedinfoS2, D, Padding, cipher);
	}



	/**
	 * Nothing shown here assigns hardLib, so every method that calls through it throws
	 * NullPointerException while it is still null.
	 */

	/**
	 * @Method: eccKeyAgreement
	 * @Description: ECC密钥协商--使用SJJ1310
	 * @Parameters: curveFlag--曲线标识;keyAlg--密钥算法;key--密钥;objectPublicKey--对方公钥;keyFlag--密钥标志
	 * @Return: 如果生成成功则返回生成的密钥
	 */
	public String eccKeyAgreement(int curveFlag, int keyAlg, Object key, byte[] objectPublicKey, char keyFlag)
			throws TAException {
		return hardLib.T4_sessionKey(curveFlag, keyAlg, key, objectPublicKey, keyFlag);
	}

	/**
	 * @Method: sm2KeyAgreement
	 * @Description: SM2密钥协商--使用SJJ1310
	 * @Parameters: model、对方的ID、对方的公钥、对方的临时公钥、公钥、私钥、自身ID、自身公钥、自身临时私钥、协商密钥长度
	 * @Return: 如果生成成功则返回生成的密钥
	 */
	public byte[] sm2KeyAgreement(int model, byte[] otherID, byte[] otherPublicKey, byte[] temporaryPublicKey,
			Object publicKey, Object privateKey, byte[] ownID, byte[] ownPublicKey, byte[] ownTemporaryPrivateKey,
			int length) throws TAException {
		return hardLib.E9_sessionKey(model, otherID, otherPublicKey, temporaryPublicKey, publicKey, privateKey, ownID,
				ownPublicKey, ownTemporaryPrivateKey, length);
	}

	/**
	 * @Method: sm2KeyAgreementEx
	 * @Description: SM2密钥协商，协商密钥按参照密钥类型以密文形式返回
	 * @Parameters: model、对方的ID、对方的公钥、对方的临时公钥、公钥、私钥、自身ID、自身公钥、自身临时私钥、协商密钥长度、
	 *           密钥类型、密钥标志、密钥索引、密钥标签
	 * @Return: 返回协商密钥密文和校验值
	 */
	public String[] sm2KeyAgreementEx(int model, byte[] otherID, byte[] otherPublicKey, byte[] temporaryPublicKey,
			Object publicKey, Object privateKey, byte[] ownID, byte[] ownPublicKey, byte[] ownTemporaryPrivateKey,
			int length, String keyType, char keyFlag, int keyIndex, String keyLabel) throws TAException {

		// Index 0 holds the key ciphertext and index 1 the check value; both stay null unless the
		// split below runs.
		String[] keyAndCv = new String[2];

		try {

			// keyType is normalised by KeyUtil and then read as hexadecimal; a result that is not
			// valid hex throws NumberFormatException before the device is called.
			keyType = KeyUtil.getKeyType(keyType);

			byte[] bytes = hardLib.E9_sessionKeyEx(model, otherID, otherPublicKey, temporaryPublicKey, publicKey,
					privateKey, ownID, ownPublicKey, ownTemporaryPrivateKey, length, Integer.parseInt(keyType, 16),
					keyFlag, keyIndex, keyLabel);

			// Decodes the reply with the platform default charset; the split below counts
			// characters, not bytes.
			String key = new String(bytes);

			// Splits the device reply into key ciphertext and check value at length * 2 + 1
			// characters. For example, with length 16 the first 33 characters become keyAndCv[0]
			// and the rest keyAndCv[1]. A reply shorter than that cut point throws
			// StringIndexOutOfBoundsException.
			keyAndCv[0] = key.substring(0, length * 2 + 1);

			keyAndCv[1] = key.substring(length * 2 + 1, key.length());

			return keyAndCv;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Reached only when UnsupportedEncodingException is caught; the caller then gets an array
		// whose two entries are both null.
		return keyAndCv;
	}

	/**
	 * @Method: generateRootKey
	 * @Description: 区块链根密钥自动生成 hardLib交换接口
	 * @Parameters: keyCipherLeng、keyCipher、seed
	 * @Return: 如果成功则返回状态和根密钥密文
	 */
	public ArrayList<String> generateRootKey(int keyCipherLeng, String keyCipher, byte[] seed) throws TAException {

		return hardLib.B1_generateRootKey(keyCipherLeng, keyCipher, seed);
	}

	public ArrayList<String> generateRootKey(String keyCipher, byte[] seed, int keyIndex, String keyLable) throws TAException{
		return hardLib.B1_generateRootKey(keyCipher, seed, keyIndex, keyLable);
	}
	
	/**
	 * @Method: deriveKeyWithBlockchain
	 * @Description: 区块链子密钥生成 hardLib交换接口
	 * @Parameters: parentKeyType、parentKeyCipher、seed
	 * @Return: 成功则返回状态和密钥
	 */
	public ArrayList<String> deriveKeyWithBlockchain(int parentKeyType, String parentKeyCipher, String seed)
			throws TAException {

		return hardLib.B2_deriveSubkey(parentKeyType, parentKeyCipher, seed);
	}

	/**
	 * @Method: signatureWithBlockchain
	 * @Description: 区块链签名hardLib交换接口
	 * @Parameters: privateKey、data、code
	 * @Return: 返回签名结果
	 */
	public byte[] signatureWithBlockchain(String privateKey, byte[] data, int code) throws TAException {
		return hardLib.B3(privateKey, data, code);
	}
	
	// 验证签名
	public boolean verifyWithBlockchain(String publicKey,byte[] data, int code, byte[] signResult) throws TAException {
		return hardLib.B4(publicKey, data, code, signResult);
	}
	
	// 自定义区块链签名
	public byte[] blockChainSign(String privateKey, byte[] h, byte[] r, byte[] k,
			byte[] q) throws TAException{
		return hardLib.B5_blockChainSign(privateKey, h, r, k, q);
	}
	
	public ArrayList<String> B6_sendChildKey(int parentKeyType, String parentKeyCipher, String seed)throws TAException {
		return hardLib.B6_sendChildKey(parentKeyType, parentKeyCipher, seed);
	}
	
	public ArrayList<String> B7_GenerateSign(int signType, int curveFlag, int hashFlag, int keyIndex, byte[] privateKey,
			byte[] k, int dataType, byte[] inData, int outputFormat)throws TAException {
		
		return hardLib.B7_GenerateSign(signType, curveFlag, hashFlag, keyIndex, privateKey, k, dataType, inData, outputFormat);
	}
	
	public ArrayList<String> B8_GeneratePrivateKey(int parentKeyType, int curveFlag, int keyIndex, byte[] publicKey,
			byte[] privateKey,	byte[] chainCode, String seed)throws TAException {
		
		return hardLib.B8_GeneratePrivateKey(parentKeyType, curveFlag, keyIndex, publicKey, privateKey, chainCode
				, seed);
	}
	
	// 生成RSA扩展签名
	public byte[] genRsaSignatureEx(int hashFlag, int paddingMode,  int MGFHashFlag, int pssSaltLength, byte[] data, Object rsaKey) throws TAException{
		byte[] result = null;

		// The fixed 'K' is passed together with rsaKey on every call.
		result = hardLib.EW(hashFlag, paddingMode, MGFHashFlag, pssSaltLength, data, 'K', rsaKey);
				
		// A null or empty signature from the device is turned into FRMERR_CHECK, so callers never
		// receive an empty result.
		if(result ==null || result.length==0)
		{
			throw new TAException(ErrorCodes.FRMERR_CHECK, "genRsaSignature failed...");
		}
		return result;
	}
	
	// 验证RSA扩展签名
	public boolean verifyRsaSignatureEx(int hashFlag, int paddingMode, int MGFHashFlag, byte[] oaep, int pssSaltLength,
			byte[] data, Object rsaKey, byte[] signature) throws TAException {
		boolean result = false;
		// The same fixed 'K' key flag as genRsaSignatureEx goes to EY.
		result = hardLib.EY(hashFlag, paddingMode, MGFHashFlag, oaep, pssSaltLength, data, signature, 'K' , rsaKey);
		return result;
	}
	
	// 生成通用RSA公钥MAC
	public byte[] generalRSApublicKeyMACEx(Object rsaPublicKey,byte[] AuthenticationData) throws TAException{
		// Null authentication data is treated as empty, so only the length rule below can reject
		// it.
		if(AuthenticationData == null){AuthenticationData = new byte[0];}
		// Authentication data may be at most 128 bytes; longer input is logged and rejected before
		// the device is called.
		if(AuthenticationData.length > 128) 
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
			}
		 			
		return hardLib.EO(1, rsaPublicKey, AuthenticationData);
	}
	
	// 生成通用SM2公钥MAC
	public byte[] generalSM2publicKeyMACEx(Object sm2PublicKey,byte[] AuthenticationData) throws TAException{
		// Same rules as the RSA variant: null becomes empty and at most 128 bytes are accepted.
		// This path calls TQ with flag 7 where the RSA variant calls EO with flag 1.
		if(AuthenticationData == null){AuthenticationData = new byte[0];}
		if(AuthenticationData.length > 128) 
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
			}
		 			
		return hardLib.TQ(7, sm2PublicKey, AuthenticationData);
	}
	
	// 通过RSA公钥封装导出对称密钥
	public Object[] rsaExportSymmkeyEx(Object RsaPublicKey,String keyType,Object symmKey,String deriveFactor,
			byte[] publickeyAuthData) throws TAException{
		byte[] mac;
		// The MAC over the public key is computed first, because TV takes the key, its auth data
		// and this MAC together. Unlike generalRSApublicKeyMACEx, this path neither replaces null
		// auth data nor checks the 128-byte limit.
		mac = hardLib.EO(1, RsaPublicKey, publickeyAuthData);
		keyType = KeyUtil.getKeyType(keyType);
		Object[] result = hardLib.TV(RsaPublicKey, publickeyAuthData, mac, 1, Integer.parseInt(keyType, 16), symmKey, deriveFactor);
		return result;
	}
	
	// 通过SM2公钥封装导出对称密钥
	public String[] sm2ExportSymmkeyEx(Object sm2PublicKey, String keyType,Object symmKey,String deriveFactor,
			byte[] publickeyAuthData) throws NumberFormatException, TAException{
		byte[] mac;
		// Same order as the RSA export: TQ with flag 7 computes the public key MAC, then TX takes
		// it. Null auth data is passed through unchanged here.
		mac = hardLib.TQ(7, sm2PublicKey, publickeyAuthData);
		keyType = KeyUtil.getKeyType(keyType);
		String[] result = hardLib.TX(7, Integer.parseInt(keyType, 16), symmKey, deriveFactor, sm2PublicKey, publickeyAuthData, mac);
		return result;
	}
	
	/**
	 * @Method: getDevicePerformance
	 * @Description: 密码机性能查询--使用SJJ1310
	 * @Return: 返回各数据的值
	 */
	public String[] getDevicePerformance(int type) throws TAException {
		return hardLib.NR(type);
	}
	

	
	// AES_GCM加密数据
	public ArrayList<byte[]> AES_GCM_Enc(int encFlag, String keyType, Object key, String deriveFactor,
			int sessionKeyFlag, String sessionKeyFactor, byte[] data, int mode, int ivFlag, int ivLength,
			String IV, byte[] ADD, int tagLength) throws TAException{
		
		keyType = KeyUtil.getKeyType(keyType);
		return hardLib.LE_AES_GCM_EncryptData(encFlag, Integer.parseInt(keyType, 16), key, deriveFactor,
				sessionKeyFlag, sessionKeyFactor, data, mode, ivFlag, ivLength, IV, ADD, tagLength);
	}
	
	// AES_GCM解密数据
	public byte[] AES_GCM_Dnc(int encFlag, String keyType, Object key, String deriveFactor,
			int sessionKeyFlag, String sessionKeyFactor, byte[] data, int mode, String IV, byte[] ADD, byte[] tag) throws TAException{
		
		keyType = KeyUtil.getKeyType(keyType);
		return hardLib.LD_AES_GCM_DecryptData(encFlag, Integer.parseInt(keyType, 16), key, deriveFactor,
				sessionKeyFlag, sessionKeyFactor, data, mode, IV, ADD, tag);
	}
	
	
	/**
	 * @Method: encryptP7Envelope
	 * @Description: p7加密数字信封
	 * @Parameters: AlgId、symAlgId、inData、x509Cert
	 * @Return: 返回加密后的数字信封
	 */
	public byte[] encryptP7Envelope(int AlgId, int symAlgId, byte[] inData,
			byte[] x509Cert) throws TAException {
		
		return hardLib.Pkcs7Envelope_C7(AlgId, symAlgId, inData, x509Cert);
	}

	/**
	 * @Method: decryptP7Envelop
	 * @Description: p7解密数字信封
	 * @Parameters: AlgId、privateKey、inData
	 * @Return: 返回解密数据
	 */
	public byte[] decryptP7Envelop(int AlgId, byte[] privateKey,
			byte[] inData) throws TAException {
		return hardLib.C8(AlgId, privateKey, inData);
	}

	/**
	 * @Method: p7Sign
	 * @Description: p7生成数字签名
	 * @Parameters: eccFlag、PrivateKey、dataType、signData、cerType、cert、signatureFlag
	 * @Return: 返回签名
	 */
	public byte[] p7Sign(int eccFlag, Object PrivateKey, int dataType,
			byte[] signData, int cerType, byte[] cert, int signatureFlag)
			throws TAException {
		return hardLib.AE(eccFlag, PrivateKey, dataType, signData, cerType,
				cert, signatureFlag);
	}

	/**
	 * @Method: p7VerifySign
	 * @Description: p7验证签名
	 * @Parameters: eccFlag、signatureFlag、signDataType、inData、signType、signData
	 * @Return: 返回验证结果
	 */
	public boolean p7VerifySign(int eccFlag, int signatureFlag, int signDataType, byte[] inData,
			int signType, byte[] signData) throws TAException 
	{
		return hardLib.AF(eccFlag, signatureFlag, signDataType, inData, signType,
				signData);
	} 
	
	public byte[] p7VerifySignEx(int eccFlag, int signatureFlag, int signDataType, byte[] inData,
			int signType, byte[] signData) throws TAException 
	{
		return hardLib.AF_Ex(eccFlag, signatureFlag, signDataType, inData, signType,
				signData);
	} 


	/**
	 * @Method: finalize
	 * @Description: 释放hardLib资源
	 */
	@Override
	public void finalize() {
		// hardLib starts as null and is released only when it is non-null.
		if (hardLib != null) {
			hardLib.finalize();
		}
	}

	/**
	 * @Method: generatePINOFFSET
	 * @Description: 生成PINOFFSET 交换接口
	 * @Parameters: key、PIN密文--PINCipher、PIN校验长度--PINCheckLen、账号--account、转换表--conversionTable、
	 *           PIN校验数据--PINVerificationData
	 * @Return: 返回PINOFFSET
	 */
	public String generatePINOFFSET(Object key, String PINCipher, int PINCheckLen, String account,
			String conversionTable, String PINVerificationData) throws TAException {

			return hardLib.DU(key, PINCipher, PINCheckLen, account, conversionTable, PINVerificationData);	
	}



	/**
	 * @Method: verifyPINOFFSET--use SJJ1310
	 * @Description: 验证PinOffset
	 * @Parameters: 参照密钥类型--keyType、ZPK密钥--ZPKKey、PVK密钥--PVK、PIN密文--PINCipher、PIN块格式--PINBLOCK、
	 *           PIN校验长度--PINCheckLen、账号--account、转换表--conversionTable、PIN校验数据--PINVerificationData、PINOFFSET
	 * @Return: 返回验证结果
	 */
	public boolean verifyPINOFFSET(String keyType, Object ZPKKey, Object PVK, String PINCipher, int PINBLOCK, int PINCheckLen, 
			String account, String conversionTable, String PINVerificationData, String PINOFFSET) throws TAException {
		// 参照密钥类型
		keyType = KeyUtil.getKeyType(keyType);
		// The fixed 12 is always passed to DV between the PVK and the PIN ciphertext; callers
		// cannot change it.
		return hardLib.DV(Integer.parseInt(keyType, 16), ZPKKey, PVK, 12, PINCipher, PINBLOCK, PINCheckLen, account,
				conversionTable, PINVerificationData, PINOFFSET);
	}

	/**
	 * @Method: generateUserPrivateKeyWithSm9
	 * @Description: SM9产生用户私钥 交换接口
	 * @Parameters: 密钥类型、KGC主密钥索引、用户身份ID、在HSM中的保存索引、在HSM中的保存标签
	 * @Return: 如果成功则返回用户私钥
	 */
	public ArrayList<byte[]> generateUserPrivateKeyWithSm9(int keyType, int keyIndex, byte[] ID, int saveIndex,
			String saveLbale) throws TAException {
		// ID长度不超过256
		if (ID.length > 256) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter ID.length <%d> Faild. ",
					ID.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter ID.length <%d> Faild. ",
					ID.length);
		}
		// 保存索引 范围 ：0-256 or 9999
		if (saveIndex > 256) {
			Logger.appendDebug("Value of Parameter saveIndex Not Saved. This Value Must Be 9999");
			saveIndex = 9999;
		}
		// 密钥标签范围 长度0-16
		if (saveLbale.length() > 16) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter saveLbale.length() <%d> Faild. ",
					saveLbale.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter saveLbale.length() <%d> Faild. ",
					saveLbale.length());
		}


		return hardLib.MB(keyType, keyIndex, ID, saveIndex, saveLbale);
	}


	
	// 对称密钥加密导出sm9用户密钥
	public ArrayList<byte[]> symmExportSm9UserPrivateKey(int symmFlag,String keyType, Object protectKey,String deriveFactor, int sessionKeyFlag, 
			String sessionKeyFactor, String IV, int targetType, int targetKey, byte[] ID,byte[] userSignaturePrivateKey,
			byte[] userEncryptPrivateKey) throws TAException{
		
		 //  参照密钥类型
		 keyType =KeyUtil.getKeyType(keyType);
		 
		
		 
		// targetKey>256时导出传入的用户私钥，ID置空
		// targetKey<=256时按该索引导出密码机中的用户密钥，需提供ID
		if(targetKey > 256)
		{
			ID = new byte[0];
			if(targetType==1 && userSignaturePrivateKey==null)
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userSignaturePrivateKey  Faild. Must't Null");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userSignaturePrivateKey  Faild. Must't Null");
			}
			if(targetType==2 && userEncryptPrivateKey==null)
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey  Faild. Must't Null");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey  Faild. Must't Null");
			}
			if(targetType==3 && (userEncryptPrivateKey==null || userSignaturePrivateKey==null))
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey/userSignaturePrivateKey  Faild. Must't Null");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey/userSignaturePrivateKey  Faild. Must't Null");
			}
		}else if(targetKey <= 256)
		{
			if(ID == null)
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter ID  Faild. Must't Null");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter ID  Faild. Must't Null");
			}
			else if(ID.length > 256)
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter ID.length <%d> Faild. ", ID.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter ID.length <%d> Faild. ", ID.length);
			}
			// If either private key is null, both are replaced by empty arrays, even when one was
			// given.
			if(userEncryptPrivateKey == null || userSignaturePrivateKey == null)
			{
				userEncryptPrivateKey = new byte[0];
				userSignaturePrivateKey = new byte[0];
			}

		}
		return hardLib.ME(symmFlag, Integer.parseInt(keyType, 16), protectKey, deriveFactor, sessionKeyFlag, 
				sessionKeyFactor, IV, targetType, targetKey, ID, userSignaturePrivateKey, userEncryptPrivateKey);
	}
	
	// 对称密钥加密导入sm9用户密钥
	public ArrayList<byte[]> symmImportSm9UserPrivateKey(int symmFlag,String keyType, Object protectKey,String deriveFactor, int sessionKeyFlag, 
			String sessionKeyFactor, String IV, int targetType, int targetKey, String targetKeyLable, byte[] ID,byte[] userSignaturePrivateKey,
			byte[] userEncryptPrivateKey) throws TAException{
		
		 //  参照密钥类型
		 keyType =KeyUtil.getKeyType(keyType);
		 
		 
		 // For targetType 1 the signature key is required, and the encryption key is always sent
		 // empty.
		 if(targetType==1)
		 {
			 if(userSignaturePrivateKey==null)
			 {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userSignaturePrivateKey  Faild. Must't Null");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userSignaturePrivateKey  Faild. Must't Null");
			 }
			 userEncryptPrivateKey = new byte[0];
		 }
		 // For targetType 2 the encryption key is required, and the signature key is always sent
		 // empty.
		 if(targetType==2)
		 {
			 if(userEncryptPrivateKey==null)
			 {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey  Faild. Must't Null");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey  Faild. Must't Null");
			 }
			 userSignaturePrivateKey = new byte[0];
		 }
		// targetType 3 needs both keys. For any other targetType, null keys are passed on
		// unchanged.
		if(targetType==3 && (userEncryptPrivateKey==null || userSignaturePrivateKey==null))
		{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey/userSignaturePrivateKey  Faild. Must't Null");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey/userSignaturePrivateKey  Faild. Must't Null");
		}
		 
			 
		// targetKey<=256时导入的密钥保存在密码机该索引下，需提供ID
		// 否则不保存，targetKey置为9999，ID置空
		if(targetKey <= 256)
		{
			if(ID == null )
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter ID  Faild. Must't Null");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter ID  Faild. Must't Null");
			}
			else if(ID.length > 256)
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter ID.length <%d> Faild. ", ID.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter ID.length <%d> Faild. ", ID.length);
			}
		}else
		{
			// Any targetKey above 256 is changed to 9999 and ID is always sent empty.
			targetKey = 9999;
			ID = new byte[0];
		}
		// A null label is sent as an empty string.
		if(targetKeyLable == null)targetKeyLable ="";
		return hardLib.MF(symmFlag, Integer.parseInt(keyType, 16), protectKey, deriveFactor, sessionKeyFlag, 
				sessionKeyFactor, IV, targetType, targetKey, targetKeyLable, ID, userSignaturePrivateKey,
				userEncryptPrivateKey);

	}
	
	
	
	// 导出用户主私钥
	public ArrayList<byte[]> exportUserMainPrivateKey(int keyType, int keyIndex)throws TAException{
		return hardLib.MG(keyType, keyIndex);
	}
	
	// 导出KGC主私钥
	public ArrayList<byte[]> exportKGCMainPrivateKey(int keyType, int keyIndex)throws TAException{
		return hardLib.MH(keyType, keyIndex);
	}




	/**
	 * 函数功能：使用传输密钥使用密文导出，可以使用长度8静态cvv
	 * 
	 * @param iEncAlgPattern
	 *            输入 加密算法标识：<br/>
	 *            8：DES加密；<br/>
	 *            16：AES加密；<br/>
	 *            17：根据长度判断DES加密或者AES加密；<br/>
	 *            (仅RSA模式生效) 0 GM/T0009-2012 RSA1024加密 <br/>
	 *            1 PKCS#1 v1.5 填充的RSA1024加密 <br/>
	 *            2 PKCS#1 v1.5 填充的RSA2048加密 <br/>
	 *            3 OAEP-SHA512填充的RSA2048加密<br/>
	 *            18：根据参数判断AES加密，解密方式为ECB，OAEP-SHA512填充的RSA2048加密，解密方式为OAEP-SHA512,分散因子16的长度<br/>
	 *            19：根据参数判断AES加密，解密方式为ECB，OAEP-SHA512填充的RSA2048加密，解密方式为OAEP-SHA512,分散因子32的长度<br/>
	 *            20：根据参数判断AES加密，解密方式为CBC，OAEP-SHA512填充的RSA2048加密，解密方式为OAEP-SHA512,分散因子16的长度<br/>
	 *            21：根据参数判断AES加密，解密方式为CBC，OAEP-SHA512填充的RSA2048加密，解密方式为OAEP-SHA512,分散因子32的长度<br/>
	 * @param iMacAlgPattern
	 *            输入 Mac计算算法标识：0为8字节的DES，1为8字节的SM4DES，3为16字节的SM4。
	 * @param iOutCvvValueType
	 *            输入 cvv值的生成方式：2为静态cvv，8为动态cvv（DES）
	 * @param iProKeyType
	 *            输入 保护密钥类型：2：区域密钥
	 * @param pbProKey
	 *            输入 保护密钥信息：根据保护密钥类型决定，类型为整形的int或是String String类型，不可为null
	 * @param pbProKeyDisperFactor
	 *            输入 保护密钥分散因子，长度须为16的倍数，null按空字符串处理<br/>
	 *            输入 AES加密分散因子，当加密算法标识为16和17的时候由该参数决定使用AES128还是AES256加密：<br/>
	 *            * 为16字节的16进制字符串，则AES128。为32字节的16进制字符串，则AES256。空字符串或null，不分散<br/>
	 * @param iExportKeyType
	 *            输入 需要导出的密钥类型
	 * @param pbEncTransKey
	 *            输入 被导出的密钥：类型为Object 可能为整形的int或是String，不可为null
	 * @param pbEncKeyDisperFactor
	 *            输入 导出密钥的分散因子，长度须为16的倍数，null按空字符串处理
	 * @param iMacAlgType
	 *            输入 MAC密钥类型：0、265或2457；<br/>
	 *            为2457时不校验MAC密钥及其分散因子<br/>
	 * @param pbMacKey
	 *            输入 用来计算MAC的密钥：类型为Object 可能为整形的int或是String
	 * @param pbMacKeyDisperFactor
	 *            输入 用来计算MAC的密钥的分散因子，长度须为16的倍数，null按空字符串处理
	 * @param pbOutKeyHead
	 *            输入 导出密钥的密钥头，不超过32字节，不可为null
	 * @param pbDecKeyHead
	 *            输入 保护密钥的密钥头，不超过32字节，不可为null
	 * @param pbRandomData
	 *            输入 随机数，null按空字符串处理
	 * @param pbIV
	 *            输入 IV，不可为null，长度须为8的倍数
	 * @return 输出 导出结果
	 * 
	 */
	public String[] exportKeyByTranserKeyEx(int iEncAlgPattern, int iMacAlgPattern, int iOutCvvValueType,
			int iProKeyType, Object pbProKey, String pbProKeyDisperFactor, String iExportKeyType,
			Object pbEncTransKey, String pbEncKeyDisperFactor, int iMacAlgType, Object pbMacKey,
			String pbMacKeyDisperFactor, String pbOutKeyHead, String pbDecKeyHead, String pbRandomData,
			String pbIV) throws TAException {
		if (pbProKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.", pbProKey);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.",
					pbProKey);
		}
		if (pbProKeyDisperFactor == null) {
			pbProKeyDisperFactor = "";
		}
		if (pbProKeyDisperFactor.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter proDisperFactor <%d> Invalid.", pbProKeyDisperFactor);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter proDisperFactor <%d> Invalid.", pbProKeyDisperFactor);
		}
		iExportKeyType = KeyUtil.getKeyType(iExportKeyType);
		if (pbEncTransKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter exportKey <%d> Invalid.",
					pbEncTransKey);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter exportKey <%d> Invalid.",
					pbEncTransKey);
		}
		if (pbEncKeyDisperFactor == null) {
			pbEncKeyDisperFactor = "";
		}
		if (pbEncKeyDisperFactor.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter exporKeyDisperFactor <%d> Invalid.", pbEncKeyDisperFactor);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter exporKeyDisperFactor <%d> Invalid.", pbEncKeyDisperFactor);
		}
		if (iMacAlgType != 0 && iMacAlgType != 265 && iMacAlgType != 2457) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyType <%d> Invalid.",
					iMacAlgType);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyType <%d> Invalid.",
					iMacAlgType);
		}
		if (iMacAlgType != 2457) {
			if (pbMacKey == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter macKey <%d> Invalid.",
						pbMacKey);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter macKey <%d> Invalid.",
						pbMacKey);
			}
			if (pbMacKeyDisperFactor == null) {
				pbMacKeyDisperFactor = "";
			}
			if (pbMacKeyDisperFactor.length() % 16 != 0) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyDisperFactor <%d> Invalid.",
						pbMacKeyDisperFactor);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter macKeyDisperFactor <%d> Invalid.", pbMacKeyDisperFactor);
			}
		}
		if (pbOutKeyHead != null) {
			if (pbOutKeyHead.length() < 0 || pbOutKeyHead.length() > 32) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
						pbOutKeyHead);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
						pbOutKeyHead);
			}
			if (pbDecKeyHead != null) {
				if (pbDecKeyHead.length() < 0 || pbDecKeyHead.length() > 32) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
							pbDecKeyHead);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
							pbDecKeyHead);
				}
				if (pbRandomData == null) {
					pbRandomData = "";
				}
				if (pbIV == null || pbIV.length() % 8 != 0) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%d> Invalid.", pbIV);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%d> Invalid.", pbIV);
				}
				String[] result = null;
				result = hardLib.KH(iEncAlgPattern, iMacAlgPattern, iOutCvvValueType, iProKeyType, pbProKey,
						pbProKeyDisperFactor, Integer.parseInt(iExportKeyType, 16), pbEncTransKey,
						pbEncKeyDisperFactor, iMacAlgType, pbMacKey, pbMacKeyDisperFactor, pbOutKeyHead, pbDecKeyHead,
						pbRandomData, pbIV);
				return result;
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
						pbDecKeyHead);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
						pbDecKeyHead);
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.", pbOutKeyHead);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
					pbOutKeyHead);
		}
	}

	/**
	 * 函数功能：生成RSA密钥对
	 * 
	 * @param iKeyUsage
	 *            输入 密钥用途<br/>
	 * @param iKeyLen
	 *            输入 密钥长度，如1024，2048，4096<br/>
	 * @param iEncodeType
	 *            输入 编码方式
	 * @param iKeyExp
	 *            输入 公钥指数（E）
	 * @param iStorePos
	 *            输入 密钥存储索引<br/>
	 * @param pbKeyLabel
	 *            输入 密钥标签（密钥别名）
	 * @return 返回RSA密钥信息。
	 *         
	 */
	public ArrayList<byte[]> generateBigRsaKeyPair(int iKeyUsage, int iKeyLen, int iEncodeType, int iKeyExp,
			int iStorePos, String pbKeyLabel) throws TAException {
		return hardLib.EI_genRSAKeyPairEx(iKeyUsage, iKeyLen, iEncodeType, iKeyExp, iStorePos, pbKeyLabel);
	}

	
	/**
	 * 函数功能：生成DSA密钥对
	 * 
	 * @param iKeyLength
	 *            :输入 密钥长度1024、2048或3072 , 数据类型为int
	 * @param iHashAlg
	 *            :输入 HASH算法标识
	 * @param iEncoderType
	 *            :输入 编码方式
	 * @param iStorePos
	 *            :输入 保存索引
	 * @param pbKeyLabel
	 *            :输入 密钥标签名称
	 * @return 返回密钥信息
	 * 
	 */
	public ArrayList<byte[]> generateDSAKeyPair(int iKeyLength, int iHashAlg, int iEncoderType, int iStorePos,
			String pbKeyLabel) throws TAException {
		return hardLib.E9_generateDSAKeyPair(iKeyLength, iHashAlg, iEncoderType, iStorePos, pbKeyLabel);
	}

	/**
	 * 函数功能：DSA签名
	 * 
	 * 
	 * @param iHashAlg
	 *            输入 HASH算法标识
	 * @param iEncodeType
	 *            输入 算法标识
	 * @param pbSignData
	 *            输入 被签名的数据
	 * @param bPrivateKey
	 *            输入
	 *            私钥，该密钥类型为Object类型，可以是整形的int或是String类型数据，该参数值为密钥索引或密钥标签
	 * @return 签名结果
	 * 
	 */
	public byte[] DSASignature(int iHashAlg, int iEncodeType, byte[] pbSignData, Object bPrivateKey)
			throws TAException {
		return hardLib.EG(iHashAlg, iEncodeType, pbSignData, bPrivateKey);
	}

	/**
	 * 函数功能：DSA验签
	 * 
	 * 
	 * @param iHashAlg
	 *            输入 HASH算法标识
	 * @param iEncodeType
	 *            输入 算法标识
	 * @param pbSignData
	 *            输入 被签名的数据
	 * @param SignResult
	 *            输入 签名结果
	 * @param bPublicKey
	 *            输入
	 *            公钥，该参数值为密钥索引或公钥值，该参数类型为Object类型，可能为整形的int或是String。
	 * @return 验签结果
	 * 
	 */
	public boolean DSAVerify(int iHashAlg, int iEncodeType, byte[] pbSignData, byte[] SignResult, Object bPublicKey)
			throws TAException {
		return hardLib.EN(iHashAlg, iEncodeType, pbSignData, SignResult, bPublicKey);
	}

	/**
	 * 
	 * 函数功能：使用设备私钥解密经过公钥加密的数据。
	 * 
	 * 
	 * @param btMyECCPrivateKey
	 *            输入 本方ECC私钥
	 * @param EndSideECCPublicKey
	 *            输入 对端ECC公钥
	 * @param HKDF
	 *            输入 HKDF算法参数
	 * @param iPrivateKeyAlg
	 *            输入 私钥密文的加密算法
	 * @param pbPrivateKeyCipher
	 *            输入 私钥密文
	 * @return 解密结果
	 */
	public byte[] decryptWithPepk(Object btMyECCPrivateKey, byte[] EndSideECCPublicKey, String HKDF,
			int iPrivateKeyAlg, byte[] pbPrivateKeyCipher) throws TAException {
		return hardLib.PT_HW(btMyECCPrivateKey, EndSideECCPublicKey, HKDF, iPrivateKeyAlg, pbPrivateKeyCipher);
	}
	
	/**
	 * 函数功能：导出RSA签名密钥公钥
	 * 
	 * @param iKeyIndex
	 *            输入 密钥索引
	 * @return 输出公钥。
	 * 
	 */
	public byte[] getRsaSignPublicKey(int iKeyIndex) throws TAException {
		return hardLib.GR(iKeyIndex);
	}

	/**
	 * 该函数用来加密传入的数据并生成GCM tag信息。
	 * 
	 * @param AlgID
	 *            输入 加密算法模式
	 * @param keyGenMode
	 *            输入 密钥类型
	 * @param masterKey
	 *            输入 保护密钥信息：该密钥类型为Object类型，可能为整形的int或是String
	 * @param masterDisperseFactor
	 *            输入 保护密钥分散因子
	 * @param serialNumberType
	 *            输入 会话密钥类型
	 * @param serialNumberLength
	 *            输入 会话密钥因子
	 * @param clearData
	 *            输入 需要加密的数据
	 * @param algId
	 *            输入 算法标识
	 * @param IVType
	 *            输入 IV类型
	 * @param IVByteLen
	 *            输入 IV长度
	 * @param IV
	 *            输入 IV
	 * @param theadData
	 *            输入 附加认证数据（AAD）
	 * @param tagLen
	 *            输入 期望返回的tag长度
	 * @return
	 *         返回加密结果
	 * 
	 */
	public List<byte[]> GCMEnc(int AlgID, String keyGenMode, Object masterKey, String masterDisperseFactor,
			int serialNumberType, String serialNumberLength, byte[] clearData, int algId, int IVType, int IVByteLen,
			byte[] IV, byte[] theadData, int tagLen) throws TAException {
		keyGenMode = KeyUtil.getKeyType(keyGenMode);
		List<byte[]> list = null;
		list = hardLib.GCM_LE(AlgID, Integer.parseInt(keyGenMode, 16), masterKey, masterDisperseFactor,
				serialNumberType, serialNumberLength, clearData, algId, IVType, IVByteLen, IV, theadData, tagLen);
		return list;
	}

	/**
	 * 该函数用来解密传入的数据并验证GCM tag。
	 * 
	 * @param AlgID
	 *            输入 解密算法模式
	 * @param keyGenMode
	 *            输入 密钥类型
	 * @param masterKey
	 *            输入 保护密钥信息：该密钥类型为Object类型，可能为整形的int或是String
	 * @param masterDisperseFactor
	 *            输入 保护密钥分散因子
	 * @param serialNumberType
	 *            输入 会话密钥类型
	 * @param serialNumberLength
	 *            输入 会话密钥因子
	 * @param cipherData
	 *            输入 需要解密的数据
	 * @param algId
	 *            输入 算法标识
	 * @param IV
	 *            输入 IV
	 * @param theadData
	 *            输入 附加认证数据（AAD）
	 * @param tag
	 *            输入 被验证的tag值
	 * @return 返回解密数据信息。
	 *         
	 */
	public Object GCMDec(int AlgID, String keyGenMode, Object masterKey, String masterDisperseFactor,
			int serialNumberType, String serialNumberLength,

			byte[] cipherData, int algId, byte[] IV, byte[] theadData, byte[] tag) throws TAException {
		keyGenMode = KeyUtil.getKeyType(keyGenMode);
		return hardLib.GCM_LD(AlgID, Integer.parseInt(keyGenMode, 16), masterKey, masterDisperseFactor,
				serialNumberType, serialNumberLength, cipherData, algId, IV, theadData, tag);
	}

	/**
	 * 函数功能：用于生成一个MAC码，可用作金融应用中MAC校验。
	 * 
	 * @param key
	 *            输入参数1：密钥 整型为密钥索引，字符型为密钥标签
	 * @param macData
	 *            以Hex形式传输的数据
	 * @return 返回mac校验值
	 * @throws TAException
	 *             异常
	 */
	public String generalCalMACEx(Object key, String macData) throws TAException {

		int keySize = 0;
		/**
		 * 判空
		 */
		if (Validator.isNullOrEmpty(macData)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'macData'");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'macData'");
		}
		char algFalg = 0;
		if (key instanceof Integer) {
			ArrayList<String> arr = hardLib.KG_readKeyInfo(((Integer) key).intValue());
			algFalg = arr.get(1).charAt(0);
		} else if (key instanceof String) {
			algFalg = ((String) key).charAt(0);
		}
		switch (algFalg) {
		case 'P':
		case 'Q':
		case 'R':
			keySize = 32;
			break;
		case 'X':
		case 'Y':
		case 'Z':
			keySize = 16;
			break;

		default:
			keySize = 32;
			break;
		}

		if (macData.length() % keySize != 0) {
			String paddingData = "0000000000000000000000000000000000000000000000000000000000000000";
			String newMacData = "";
			int len = keySize - (macData.length() % keySize);
			if (len != keySize) {
				newMacData += paddingData.substring(0, len);
			}
			macData += newMacData;
		}

		String ret = null;
		macData.length();
		// 按分组异或所有数据块
		String tmp = macData.substring(0, keySize);
		String tmp2 = "";
		for (int i = 1; i < macData.length() / keySize; i++) {
			tmp2 = macData.substring(i * keySize, (i + 1) * keySize);
			tmp = StringUtils.hexStrXOR(tmp, tmp2);
		}

		if (algFalg == 'Z') {
			ret = hardLib.calculateMAC_MU(0, 1, 0, 0, key, "", tmp.getBytes());
		} else {
			ret = hardLib.calculateMAC_MU(0, 1, 1, 0, key, "", tmp.getBytes());
		}

		return ret;
	}
	
	/**
	 * 函数功能：用于生成一个MAC码，可用作金融应用中MAC校验。
	 * 
	 * @param key
	 *            输入参数1：密钥 整型为密钥索引，字符型为密钥标签
	 * @param inData
	 *            以BYTE形式传输MAC数据，不超过4096字节
	 * @return 返回mac校验值
	 * @throws TAException 
	 */
	public String generalCalMACEx(Object key, byte[] inData) throws TAException {
		if (inData == null){
			Logger.appendError(ErrorCodes.FRMERR_MEM_NULL, "Value of Parameter must not null");
			throw new TAException(ErrorCodes.FRMERR_MEM_NULL, "Value of Parameter must not null");
		}
		if (inData.length > 4096) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter inData.length <%d> Faild.",
					inData.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter inData.length <%d> Faild.",
					inData.length);
		}
		return generalCalMACEx(key, Forms.byteToHexString(inData));
	}

	/**
	 * 
	 * 函数功能：获取设备中密钥信息 <br/>
	 * 
	 * @param iKeyType
	 *            输入
	 *            密钥种类<br/>
	 *            1：RSA密钥，2：SM2密钥，3：对称密钥<br/>
	 * 
	 * @param iKeyIndexes
	 *            输入 密钥索引
	 * 
	 * @return 1、2返回公钥，3返回对称密钥信息，其他返回null<br/>
	 *         
	 */
	public Object getKeyInfo(int iKeyType, int iKeyIndexes) throws TAException {
		if (iKeyType == 1) {
			byte[] pub = hardLib.ER_getRsaPublicKey(iKeyIndexes);
			return pub;
		} else if (iKeyType == 2) {
			byte[] pub = hardLib.E2_getSM2PublicKey(iKeyIndexes);
			return pub;
		} else if (iKeyType == 3) {
			return hardLib.KG_readKeyInfo(iKeyIndexes);
		}

		else {
			return null;
		}
	}
	
	/**
	 * 密钥申请和密钥交换
	 * 生成SM4工作密钥，并用用户端SM2公钥导出该密钥
	 * @param disKeySymmType 密钥类型
	 * @param sm2PublicKey 用户端SM2公钥
	 * @return SM4密钥、校验值及导出结果
	 * @throws TAException
	 */
	public List<String> gd_TX_sm2ExportSm4(int disKeySymmType,byte[] sm2PublicKey) throws TAException {
		List<String> list = new ArrayList<String>();
		/*
		 * 生成sm4工作密钥
		 */
		String[] sm4arr = hardLib.genWorkKey_A0(0, disKeySymmType, 'R', ' ', 0, null);
		String sm4Key = sm4arr[0];
		String checkValue = sm4arr[1];
		list.add(sm4Key);
		list.add(checkValue);
		/*
		 * 请求交换sm2密钥
		 */
		//拼接SEQUENCE
		Bytes bytes = new Bytes();
		bytes.writeBytes(Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004"));
		bytes.writeBytes(sm2PublicKey);
		byte[] sm2Byte = bytes.getBytes();
		 byte[] publickeyAuthData = hardLib.TQ_produceSM2MAC(7,sm2Byte,checkValue);
		 String[] rsp = hardLib.TX_sm2ExportSymmKey(7,disKeySymmType,sm4Key,"",sm2Byte,checkValue,publickeyAuthData);
		 for(String str:rsp) {
			 list.add(str);
		 }
		return list;
	
	}
	/**
	 * 函数功能：
	 * 初始化用于加解密的GCM 用于分段加解密
	 * 
	 * @param algPattern
	 *            输入 加密算法模式
	 * @param iCryptMode
	 *            输入 加解密模式
	 * @param keyType
	 *            输入 密钥类型描述符（参考密钥头描述）
	 * @param key
	 *            输入 密钥信息：该密钥类型为Object类型，可能为整形的int或是String
	 * @param iDisperKeyAlg
	 *            输入 密钥分散因子
	 * @param iTwoKeyAlg
	 *            输入 会话密钥类型
	 * @param sCheckValue
	 *            输入 会话密钥因子
	 * @param sIV
	 *            输入 IV 数据，不超过128
	 * @param cAddData
	 *            输入 AD 数据，不超过128字节
	 * @return
	 *         返回context数据
	 * @throws TAException
	 */
	public byte[] GCM_Init(int algPattern, int iCryptMode, String keyType, Object key, String iDisperKeyAlg,
			int iTwoKeyAlg, String sCheckValue, String sIV, byte[] cAddData) throws TAException {
		if (sIV.length() > 128) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of IV <%d> Invalid.", sIV.length()));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of IV <%d> Invalid.", sIV.length()));
		}
		if (cAddData.length > 128) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of addData <%d> Invalid.", cAddData.length));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of addData <%d> Invalid.", cAddData.length));
		}
		keyType = KeyUtil.getKeyType(keyType);
		return hardLib.GCM_LW(algPattern, iCryptMode, Integer.parseInt(keyType, 16), key, iDisperKeyAlg, iTwoKeyAlg,
				sCheckValue, sIV, cAddData);
	}

	/**
	 * 函数功能：
	 * GCM加解密，用于分段加解密
	 * 
	 * @param algPattern
	 *            输入 加密算法模式
	 * @param iCryptMode
	 *            输入 加解密模式
	 * @param keyType
	 *            输入 密钥类型描述符（参考密钥头描述）
	 * @param key
	 *            输入 密钥信息：该密钥类型为Object类型，可能为整形的int或是String
	 * @param iDisperKeyAlg
	 *            输入 密钥分散因子
	 * @param iTwoKeyAlg
	 *            输入 会话密钥类型
	 * @param sCheckValue
	 *            输入 会话密钥因子
	 * @param iDataDependency
	 *            输入 数据标识，为1或2时数据长度须为16的倍数
	 * @param sDataBlock
	 *            输入 数据
	 * @param sContext
	 *            输入 context数据
	 * @return
	 *         返回List<byte[]>类型数据:
	 *         分别依次为：加解密后的数据，context数据
	 * @throws TAException
	 */
	public List<byte[]> GCM_Update(int algPattern, int iCryptMode, String keyType, Object key, String iDisperKeyAlg,
			int iTwoKeyAlg, String sCheckValue, int iDataDependency, byte[] sDataBlock, byte[] sContext)
			throws TAException {
		if ((iDataDependency == 1 || iDataDependency == 2) && sDataBlock.length % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of GCMData <%d> Invalid.", sDataBlock.length));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of GCMData <%d> Invalid.", sDataBlock.length));
		}
		keyType = KeyUtil.getKeyType(keyType);
		return hardLib.GCM_LX(algPattern, iCryptMode, Integer.parseInt(keyType, 16), key, iDisperKeyAlg, iTwoKeyAlg,
				sCheckValue, iDataDependency, sDataBlock, sContext);
	}

	/**
	 * 函数功能：
	 * 	GCM_Update的扩容支持版，数据超过4096字节时分段处理
	 * @param algPattern
	 *            输入 加密算法模式
	 * @param iCryptMode
	 *            输入 加解密模式
	 * @param keyType
	 *            输入 密钥类型描述符（参考密钥头描述）
	 * @param key
	 *            输入 密钥信息：该密钥类型为Object类型，可能为整形的int或是String
	 * @param iDisperKeyAlg
	 *            输入 密钥分散因子
	 * @param iTwoKeyAlg
	 *            输入 会话密钥类型
	 * @param sCheckValue
	 *            输入 会话密钥因子
	 * @param iDataDependency
	 *            输入 数据标识，为1或2时数据长度须为16的倍数
	 * @param sDataBlock
	 *            输入 数据
	 * @param sContext
	 *            输入 context数据
	 * @return
	 *         返回List<byte[]>类型数据:分别依次为：加解密后的数据，context数据
	 * @throws TAException
	 */
	public List<byte[]> GCM_UpdateEx(int algPattern, int iCryptMode, String keyType, Object key, String iDisperKeyAlg,
			int iTwoKeyAlg, String sCheckValue, int iDataDependency, byte[] sDataBlock, byte[] sContext)
			throws TAException {
		if ((iDataDependency == 1 || iDataDependency == 2) && sDataBlock.length % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of GCMData <%d> Invalid.", sDataBlock.length));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of GCMData <%d> Invalid.", sDataBlock.length));
		}
		keyType = KeyUtil.getKeyType(keyType);
		byte[] sDataTemp = null;
		byte[] sDataReturn = null;
		int hasData = 0;
		byte[] offsetData = null;
		if (sDataBlock.length > 4096) {
			offsetData = sContext;
			sDataTemp = new byte[4 * 1024];
			sDataReturn = new byte[sDataBlock.length];
			while (true) {
				if (sDataBlock.length - hasData <= 4 * 1024) {
					break;
				} else {
					System.arraycopy(sDataBlock, hasData, sDataTemp, 0, sDataTemp.length);
					List<byte[]> bytes = hardLib.GCM_LX(algPattern, iCryptMode, Integer.parseInt(keyType, 16), key,
							iDisperKeyAlg, iTwoKeyAlg, sCheckValue, iDataDependency, sDataTemp, offsetData);
					offsetData = bytes.get(1);
					System.arraycopy(bytes.get(0), 0, sDataReturn, hasData, bytes.get(0).length);
					hasData = hasData + sDataTemp.length;

				}
			}
			// 最后一段数据以标识3提交
			sDataTemp = new byte[sDataBlock.length - hasData];
			System.arraycopy(sDataBlock, hasData, sDataTemp, 0, sDataTemp.length);
			iDataDependency = 3;
			List<byte[]> bytes = hardLib.GCM_LX(algPattern, iCryptMode, Integer.parseInt(keyType, 16), key,
					iDisperKeyAlg, iTwoKeyAlg, sCheckValue, iDataDependency, sDataTemp, offsetData);
			System.arraycopy(bytes.get(0), 0, sDataReturn, hasData, bytes.get(0).length);
			bytes.set(0, sDataReturn);
			return bytes;
		} else {
			return hardLib.GCM_LX(algPattern, iCryptMode, Integer.parseInt(keyType, 16), key, iDisperKeyAlg, iTwoKeyAlg,
					sCheckValue, iDataDependency, sDataBlock, sContext);
		}
	}

	/**
	 * 函数功能：
	 * GCM最终结果
	 * 
	 * @param algPattern
	 *            输入 加密算法模式
	 * @param iCryptMode
	 *            输入 加解密模式
	 * @param keyType
	 *            输入 密钥类型描述符（参考密钥头描述）
	 * @param key
	 *            输入 密钥信息：该密钥类型为Object类型，可能为整形的int或是String
	 * @param iDisperKeyAlg
	 *            输入 密钥分散因子
	 * @param iTwoKeyAlg
	 *            输入 会话密钥类型
	 * @param sCheckValue
	 *            输入 会话密钥因子
	 * @param sContext
	 *            输入 context数据
	 * @param unLength
	 *            输入 tag长度
	 * @param sTagResult
	 *            输入 tag数据，null按空数组处理
	 * @return
	 * 	   GCM最终结果
	 *         
	 * @throws TAException
	 */
	public Object GCM_Final(int algPattern, int iCryptMode, String keyType, Object key, String iDisperKeyAlg,
			int iTwoKeyAlg, String sCheckValue, byte[] sContext, int unLength, byte[] sTagResult)
			throws TAException {
		keyType = KeyUtil.getKeyType(keyType);
		if (sTagResult == null) {
			sTagResult = new byte[0];
		}
		return hardLib.GCM_LY(algPattern, iCryptMode, Integer.parseInt(keyType, 16), key, iDisperKeyAlg, iTwoKeyAlg,
				sCheckValue, sContext, unLength, sTagResult);
	}
	
	/**
	 * @desc 对原文做签名，并使用传入的加密证书对签名结果进行数字信封加密，返回Base64编码的信封数据
	 * @param iSignCertSn 签名证书类型
	 * @param signCert 签名证书
	 * @param keyIndex 签名密钥
	 * @param encCer 加密证书
	 * @param inData 原文数据
	 * @return 加密结果
	 * @throws TAException
	 */
	public String encryptP7EnvelopeWithP7AttachedSign(int iSignCertSn, byte[] signCert, Object keyIndex, byte[] encCer, byte[] inData) throws TAException{
		byte[] sign = hardLib.AE(7, keyIndex, 0, inData, iSignCertSn, signCert, 0);
		sign = Base64.decode(sign);
		byte[] encRet = hardLib.Pkcs7Envelope_C7(2, 2, sign, encCer);
		return Base64.toBase64String(encRet);
	}
	/**
	 * C5：生成数字信封
	 * 描述：<br/>
	 * 使用外部公钥导出密钥的数字信封
	 * 
	 * @param certType
	 *            输入 算法标识
	 * @param pubKey
	 *            输入 公钥
	 * @param orgLMKRAlgID
	 *            输入 随机key算法
	 * @param exportFlag
	 *            输入 导出标志
	 * @param zmkIndex
	 *            输入 密钥索引
	 * @param pbProKeyDisperseFactor
	 *            输入 分散因子
	 * @return 返回数字信封数据
	 * @throws TAException
	 */
	public byte[] EnvelopeExportKey(int certType, byte[] pubKey, int orgLMKRAlgID, int exportFlag, int zmkIndex,
			String pbProKeyDisperseFactor) throws TAException {
		return hardLib.C5_DigitalEnvelopeExportKey(certType, pubKey, orgLMKRAlgID, exportFlag, zmkIndex,
				pbProKeyDisperseFactor);
	}


	/**
	 * C6：解数字信封
	 * 解开信封，导入密钥到指定的内部序号上。
	 * 
	 * @param certType
	 *            输入 算法标识
	 * @param priKey
	 *            输入 私钥
	 * @param inEnveloPData
	 *            输入 数字信封数据
	 * @param keyType
	 *            输入 导入的密钥类型
	 * @param storePos
	 *            输入 存储索引
	 * @param pbKeyLabel
	 *            输入 密钥别名
	 * @return 导入结果
	 * @throws TAException
	 */
	public byte[] EnvelopeimportKey(int certType, byte[] priKey, byte[] inEnveloPData, int keyType, int storePos,
			String pbKeyLabel) throws TAException {
		return hardLib.C6_DigitalEnvelopeimportKey(certType, priKey, inEnveloPData, keyType, storePos, pbKeyLabel);
	}
	
	/**
	 * 生成在线MAC。
	 * 
	 * 
	 * @param key
	 *            输入参数1：密钥类型可以为int，String，int类型代表密钥索引，String类型代表密钥标签
	 * @param HexMacData
	 *            输入参数2：以Hex的String类型传输的MacData
	 * @return 返回mac校验值
	 *         
	 * @throws TAException 
	 */
	public String generalOnlineMACEx(Object key, String HexMacData) throws TAException {

		int keySize = 0;
		/**
		 * 判空
		 */
		if (Validator.isNullOrEmpty(HexMacData)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'macData'");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'macData'");
		}
		char algFalg = 0;
		if (key instanceof Integer) {
			ArrayList<String> arr = hardLib.KG_readKeyInfo((Integer) key);
			algFalg = arr.get(1).charAt(0);
		} else if (key instanceof String) {
			algFalg = ((String) key).charAt(0);
		}
		switch (algFalg) {
		case 'P':
		case 'Q':
		case 'R':
			keySize = 32;
			break;
		case 'X':
		case 'Y':
		case 'Z':
			keySize = 16;
			break;

		default:
			keySize = 32;
			break;
		}

		if (HexMacData.length() % keySize != 0) {
			String paddingData = "0000000000000000000000000000000000000000000000000000000000000000";
			String newMacData = "";
			int len = keySize - (HexMacData.length() % keySize);
			if (len != keySize) {
				newMacData += paddingData.substring(0, len);
			}
			HexMacData += newMacData;
		}

		String ret = null;

		
		if (algFalg == 'Z') {
			ret = hardLib.calculateMAC_MU(0, 1, 0, 0, key, "", Forms.hexStringToByte(HexMacData));
		} else {
			ret = hardLib.calculateMAC_MU(0, 1, 1, 0, key, "", Forms.hexStringToByte(HexMacData));
		}
		return ret;
	}

	/**
	 * 生成在线MAC。
	 * 
	 * 
	 * 
	 * @param key
	 *            输入参数1：密钥类型可以为int，String，int类型代表密钥索引，String类型代表密钥标签
	 * 
	 * @param macData
	 *            输入参数2：以BYTE形式传输的MacData
	 * @return 返回mac校验值
	 * @throws TAException 
	 */
	public String generalOnlineMACEx(Object key, byte[] macData) throws TAException {

		int keySize = 0;
		/**
		 * 判空
		 */
		if (macData == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'macData'");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'macData'");
		}
		char algFalg = 0;
		if (key instanceof Integer) {
			ArrayList<String> arr = hardLib.KG_readKeyInfo((Integer) key);
			algFalg = arr.get(1).charAt(0);
		} else if (key instanceof String) {
			algFalg = ((String) key).charAt(0);
		}
		switch (algFalg) {
		case 'P':
		case 'Q':
		case 'R':
			keySize = 32;
			break;
		case 'X':
		case 'Y':
		case 'Z':
			keySize = 16;
			break;

		default:
			keySize = 32;
			break;
		}
		// 不足分组长度时补0
		byte[] middle = macData;
		if (macData.length % (keySize / 2) != 0) {
			int len = keySize / 2 - (macData.length % (keySize / 2));
			middle = new byte[macData.length + len];
			System.arraycopy(macData, 0, middle, 0, macData.length);

		}

		String ret = null;
		if (algFalg == 'Z') {
			ret = hardLib.calculateMAC_MU(0, 1, 0, 0, key, "", middle);
		} else {
			ret = hardLib.calculateMAC_MU(0, 1, 1, 0, key, "", middle);
		}
		return ret;
	}



    /**
     * 依据国标FPE(Format Preserving Encryption)加密算法
     * @param encFlag 加解密标志 10加密 11解密

     * @param keyType 加密密钥类型
     * @param key 密钥：1) key为String类型，则代表密钥密文;2) key为int类型，则代表存储索引
     * @param disperFactor 分散因子
     * @param sessionKeyFlag 分散标志 00-不足16字节左补0
     * @param sessionKeyFactor 会话密钥因子
     * @param inData 待加密数据 6-1024byte
     * @param Tweak 微调因子，用户可自定义微调因子,长度可变，最长为1024byte，
     * @param fpeDataType 加密数据类型 01-数字符号 02-大写字母 03-小写字母 04-数字 05-数字和大写字母 06-数字和小写字母 07-部分数字符号 08-部分数字字母 09-字母或指定范围字符 0A-部分可打印字符
     * @param radix 输入序列的基数
     * @return byte[]密文
     * @throws TAException TA相关API本身的异常提示信息
     */
    public byte[] encryptWithFPE(int encFlag, String keyType, Object key, String disperFactor, int sessionKeyFlag, String sessionKeyFactor, byte[] inData, byte[] Tweak, int fpeDataType, int radix) throws TAException {
        // Only 0x0A (10) and 0x0B (11) are accepted, so this encrypt method still passes the flag
        // through unchanged, and 11 is accepted here as well.
        if(encFlag != 0x0A && encFlag != 0x0B){
            Logger.appendError("value of Parameter encFlag Faild. Must be 10/11");
            throw new TAException("value of Parameter encFlag Faild. Must be 10/11");
        }
        // The minimum of 6 in the message is not checked here. Only empty input and input over
        // 1024 bytes are rejected before the device call.
        if(inData == null || inData.length == 0){
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'inData", inData);
        } else if (inData.length > 1024) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "The length of the parameter indata must be within 6-1024, but now it is <%d>", inData.length);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "The length of the parameter indata must be within 6-1024, but now it is <%d>", inData.length);
        }
        // Tweak is dereferenced without a null check, so a null Tweak throws NullPointerException.
        // An empty Tweak passes.
        if (Tweak.length > 1024){//Tweak最大支持1024byte
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "The length of the parameter Tweak Faild. <%d>", Tweak.length);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "The length of the parameter Tweak Faild. <%d>", Tweak.length);
        }
        // A null disperFactor is allowed. A non-null one must have an even number of characters,
        // since it is a hex string made of whole bytes.
        if (disperFactor != null && disperFactor.length() % 2 != 0) {
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "disperFactor length is error ...<%d>", disperFactor.length());
        }
        // getKeyType normalises the name into a hex code, and parseInt reads that code in base 16.
        // A code that is not hex throws NumberFormatException.
        keyType = KeyUtil.getKeyType(keyType);
        // The 05 and the empty string are fixed arguments for the FPE path, and callers cannot
        // choose them.
        return hardLib.S3_symmEncryptDataEx(encFlag,Integer.parseInt(keyType,16),key,disperFactor,sessionKeyFlag,sessionKeyFactor,05,"",inData,Tweak,fpeDataType,radix);
    }

    /**
     * 依据国标FPE(Format Preserving Encryption)解密算法
     * @param encFlag 加解密标志 10加密 11解密

     * @param keyType 加密密钥类型
     * @param key 密钥：1) key为String类型，则代表密钥密文;2) key为int类型，则代表存储索引
     * @param disperFactor 分散因子
     * @param sessionKeyFlag 分散标志 00-不足16字节左补0
     * @param sessionKeyFactor 会话密钥因子
     * @param inData 待解密数据 6-1024byte
     * @param Tweak 微调因子，用户可自定义微调因子,长度可变，最长为1024byte，
     * @param fpeDataType 加密数据类型 01-数字符号 02-大写字母 03-小写字母 04-数字 05-数字和大写字母 06-数字和小写字母 07-部分数字符号 08-部分数字字母 09-字母或指定范围字符 0A-部分可打印字符
     * @param radix 输入序列的基数
     * @return byte[]明文
     * @throws TAException TA相关API本身的异常提示信息
     */
    public byte[] decryptWithFPE(int encFlag, String keyType, Object key, String disperFactor, int sessionKeyFlag, String sessionKeyFactor, byte[] inData, byte[] Tweak, int fpeDataType, int radix) throws TAException {
        // The same flag check as in encryption, so 10 is also accepted here and passed through
        // unchanged.
        if(encFlag != 0x0A && encFlag != 0x0B){
            Logger.appendError("value of Parameter encFlag Faild. Must be 10/11");
            throw new TAException("value of Parameter encFlag Faild. Must be 10/11");
        }
        if(inData == null || inData.length == 0){
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'inData", inData);
        } else if (inData.length > 1024) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "The length of the parameter indata must be within 6-1024, but now it is <%d>", inData.length);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "The length of the parameter indata must be within 6-1024, but now it is <%d>", inData.length);
        }
        // A null Tweak throws NullPointerException here as well.
        if (Tweak.length > 1024){//Tweak最大支持1024byte
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "The length of the parameter Tweak Faild. <%d>", Tweak.length);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "The length of the parameter Tweak Faild. <%d>", Tweak.length);
        }
        if (disperFactor != null && disperFactor.length() % 2 != 0) {
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "disperFactor length is error ...<%d>", disperFactor.length());
        }
        keyType = KeyUtil.getKeyType(keyType);
        // The fixed 05 and empty string match the encrypt call.
        return hardLib.S4_symmDecryptDataEx(encFlag,Integer.parseInt(keyType,16),key,disperFactor,sessionKeyFlag,sessionKeyFactor,05,"",inData,Tweak,fpeDataType,radix);
    }

    /**
     * 生成对称密钥
     *
     * @param keyType 密钥类型
     * @param keyFlag  密钥存储标志Q-4byte索引R-8byte索引S-16byte索引T-32byte索引
     * @param storeKeyIndex  密钥索引，小于0时按0处理
     * @param storeKeyLabel 密钥标贴
     * @return String[]密钥密文、KCV
     * @throws TAException TA相关API本身的异常提示信息
     */
    public String[] generateSymmetricKeyOnDevice1(String keyType,char keyFlag,int storeKeyIndex,String storeKeyLabel) throws TAException {
        // A negative index is stored as 0 rather than rejected.
        if(storeKeyIndex<0){
            storeKeyIndex = 0;
        }
        keyType = KeyUtil.getKeyType(keyType);
        String[] result= hardLib.A0_GenWorkKeyEx(Integer.parseInt(keyType,16),keyFlag,storeKeyIndex,storeKeyLabel);
        return result;
    }

    /**
     * 生成拥有国密签名和加解密用的ECC公私钥对。
     *
     * @param storeIndex 密钥索引
     * @param curveFlag  曲线标志
     * @param storeLabel 密钥标贴
     * @return  公钥、私钥
     * @throws TAException
     */
    public ArrayList<byte[]> generateEccKeyPairOnDevice1(int storeIndex, int curveFlag,String storeLabel) throws TAException {
        return hardLib.E7_generateSm2KeyPair(curveFlag,storeIndex,storeLabel);
    }


    /**
     * 生成RSA密钥对
     *
     * @param keyUseWay 密钥用途标志
     * @param keyLen    密钥长度
     * @param exponent  公钥指数
     * @param storeIndex 存储索引
     * @param keyLabel  密钥标贴
     * @return ArrayList<byte[]> RSA密钥信息
     * @throws TAException
     */
    public ArrayList<byte[]> generateRSAKeyPairOnDevice1(int keyUseWay,int keyLen,int exponent,int storeIndex,String keyLabel) throws TAException{
        // The 01 is a fixed argument between keyLen and exponent, and callers cannot change it.
        return hardLib.EI_genRSAKeyPairExTheOne(keyUseWay,keyLen,01,exponent,storeIndex,keyLabel);
    }

    /**
     * 导出ECC密钥
     *
     * @param encAlgModel 加密算法：00、01、02 DES-ECB 、DES-CBC、SCB (SM4/ECB、SM4/CBC)
     * @param proKeyType 工作密钥的类型
     * @param proKey 保护密钥：1) 为String类型，则代表密钥密文;2) 为int类型，则代表存储索引
     * @param proKeyDisperFactor 保护密钥的分散因子
     * @param CurveFlag 曲线标志
     * @param SM2KeyIndex 国密密钥索引
     * @param publicKey 公钥
     * @param privateKey 私钥
     * @return  导出的ECC密钥信息
     * @throws TAException
     */
    public ArrayList<byte[]> symEncExportECCKey_keySynchro(int encAlgModel, String proKeyType, Object proKey, String proKeyDisperFactor, int CurveFlag, int SM2KeyIndex,byte[] publicKey,byte[] privateKey) throws TAException {
        proKeyType = KeyUtil.getKeyType(proKeyType);
        ArrayList<byte[]> result = hardLib.TT_encExportECCKeyEx(encAlgModel,Integer.parseInt(proKeyType,16),proKey,proKeyDisperFactor,CurveFlag,SM2KeyIndex,publicKey,privateKey);
        return result;
    }

    /**
     * 导入ECC密钥对
     *
     * @param encAlgModel 加密算法：00、01、02 DES-ECB 、DES-CBC、SCB (SM4/ECB、SM4/CBC)
     * @param proKeyType 工作密钥的类型
     * @param proKey 保护密钥：1) 为String类型，则代表密钥密文;2) 为int类型，则代表存储索引
     * @param proKeyDisperFactor 保护密钥的分散因子
     * @param CurveFlag 曲线标志
     * @param storeIndex 存储索引
     * @param storeLabel 密钥标贴
     * @param publicKey 公钥
     * @param privateKey 私钥密文
     * @throws TAException
     */
    public byte[] symImportECCKeyPair_keySynchro(int encAlgModel, String proKeyType, Object proKey, String proKeyDisperFactor,int CurveFlag,int storeIndex ,String storeLabel,byte[] publicKey,byte[] privateKey) throws TAException {
            proKeyType = KeyUtil.getKeyType(proKeyType);
            byte[] result = hardLib.TU_imortECCKeyPairEx(encAlgModel,Integer.parseInt(proKeyType,16),proKey,proKeyDisperFactor,CurveFlag,storeIndex,storeLabel,publicKey,privateKey);
            return result;

    }

    /**
     * 分散导出RSA密钥
     *
     * @param encAlgModel 加密算法：00、01、02 DES-ECB 、DES-CBC、SCB (SM4/ECB、SM4/CBC)
     * @param proKeyType 工作密钥的类型
     * @param proKey 保护密钥：1) 为String类型，则代表密钥密文;2) 为int类型，则代表存储索引
     * @param proKeyDisperFactor 保护密钥的分散因子
     * @param key 待导出的RSA密钥
     * @param extendFlag 扩展标识
     * @param padFlag 填充类型
     * @param outputFormat 输出格式
     * @param IV 初始化向量
     * @return 导出密钥信息
     *
     * @throws TAException
     */
    public ArrayList<byte[]> symmEncExportRSAkey_keySynchro(int encAlgModel,String proKeyType,Object proKey,String proKeyDisperFactor,Object key,char extendFlag,int padFlag,int outputFormat,String IV) throws TAException {
        proKeyType = KeyUtil.getKeyType(proKeyType);
        // The outputFormat and IV checks apply only when extendFlag is 'P'. With encAlgModel 01,
        // the IV length must be a multiple of 16 characters, and a null IV throws
        // NullPointerException.
        if(extendFlag == 'P') {
            if (outputFormat > 02) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter outputFormat<%d> Invalid.", outputFormat);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter outputFormat<%d> Invalid.", outputFormat);
            }
            if(encAlgModel == 01 && IV.length() % 16 != 0){
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter IV<%d> Invalid.", IV.length());
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter IV<%d> Invalid.", IV.length());
            }
        }
        // proKeyDisperFactor must be a whole number of 32-character blocks, and an empty string
        // passes. A null value throws NullPointerException here, unlike the null check in the FPE
        // methods.
        if (proKeyDisperFactor.length() % 32 != 0) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
        }
        // The blank char and the empty byte array are fixed arguments that callers cannot set.
        ArrayList<byte[]> result = hardLib.TR_encExportRSAKeyEx(encAlgModel,Integer.parseInt(proKeyType,16),proKey,proKeyDisperFactor,' ',key,new byte[0],extendFlag,padFlag,outputFormat,IV);
        return result;
    }

    /**
     * RSA密钥导入
     * @param encAlgModel 加密算法：00、01、02 DES-ECB 、DES-CBC
     * @param proKeyType 工作密钥的类型
     * @param proKey 保护密钥：1) 为String类型，则代表密钥密文;2) 为int类型，则代表存储索引
     * @param proKeyDisperFactor 保护密钥的分散因子
     * @param keyIndex 密钥索引，为99时不使用标签
     * @param RSAkeyLable RSA密钥标签
     * @param pubKeyData RSA公钥
     * @param d 私钥指数d
     * @param P 大素数P
     * @param Q 大素数Q
     * @param dP CRT参数dP
     * @param dQ CRT参数dQ
     * @param qInv CRT参数qInv
     *
     * @return byte[] RSA密钥密文
     * @throws TAException
     */
    public byte[] symmEncImportRSAkey_keySynchro(int encAlgModel,String proKeyType,Object proKey,String proKeyDisperFactor,int keyIndex,String RSAkeyLable,byte[] pubKeyData,byte[] d,byte[] P,byte[] Q,byte[] dP,byte[] dQ,byte[] qInv) throws TAException {
        proKeyType = KeyUtil.getKeyType(proKeyType);
        // Index 0x63, which is 99, is used without a label, so any label the caller passes is
        // replaced with an empty one.
        if(keyIndex == 0x63){
            RSAkeyLable="";
        }
        if (proKeyDisperFactor.length() % 32 != 0) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
        }
        // The 'K' flag is fixed and cannot be chosen by callers.
        byte[] result = hardLib.TS_encImportRSAKeyEx(encAlgModel,Integer.parseInt(proKeyType,16),proKey,proKeyDisperFactor,'K',keyIndex,RSAkeyLable,pubKeyData,d,P,Q,dP,dQ,qInv);
        return result;
    }

    /**
     * 获取单台加密机信息
     * @return 设备信息各字段
     * @throws TAException
     */
    public String[] getDeviceInfo() throws TAException {
        String deviceInfo = hardLib.getDeviceInfo();
        // The device info string is split at fixed offsets 16, 24, 32 and 40, and the rest forms
        // the fifth field. A reply shorter than 40 characters makes substring throw
        // StringIndexOutOfBoundsException.
        String[] result = {deviceInfo.substring(0,16),deviceInfo.substring(16,24),deviceInfo.substring(24,32),deviceInfo.substring(32,40),deviceInfo.substring(40,deviceInfo.length())};
        return result;
    }

    /**
     * 密钥中心生成双层密钥
     *
     * @param publicKeyPA1: 密钥中心公钥与密钥中心私钥分量相乘的结果
     * @return 密钥中心子私钥和子公钥对
     * @throws TAException
     */
    public ArrayList<byte[]> centralGenerationKey(byte[] publicKeyPA1) throws TAException {
        return hardLib.T6_CentralGenerationKey(publicKeyPA1);
    }

    /**
     * 密钥中心联合签名
     *
     * @param hashData 待签名的摘要数据
     * @param publicKeyP1: 密钥中心分散因子公钥P1，与密钥中心私钥分量相乘的结果
     * @param DA2: 第一层ECC私钥分量
     * @param DA3: 第二层ECC私钥分量
     * @return 签名
     * @throws TAException
     */
    public ArrayList<byte[]> centralCombineSign(byte[] hashData, byte[] publicKeyP1, byte[] DA2, byte[] DA3) throws TAException {
        return hardLib.T7_CentralCombineSign(hashData, publicKeyP1, DA2, DA3);
    }

    /****  OTP   函数  **/

    /**
     * 生成加密后的OTP种子
     *
     * @param keyType         密钥类型
     * @param key             密钥：1) key为String类型，则代表密钥密文;2) key为int类型，则代表存储索引
     * @param deriveFactor1   密钥分散因子
     * @param macFlag1        第一次分散后的分散模式 00-ECB,不做MAC直接分散01-CBC,采用MAC方式分散
     * @param deriveFactor2   密钥分散因子
     * @param macFlag2        第二次分散后的分散模式 00-ECB,不做MAC直接分散01-CBC,采用MAC方式分散
     * @param macIv           MAC运算的初始向量
     * @param seedLength      种子长度 （指随机生成的OTP种子长度）
     * @param padFlag         填充模式 （填充和加密数据密钥的填充类型）00 - PKCS#1V1.5*;01 - X.931;02 - Bellcore **注:填充方式针对8字节的对齐
     * @return 随机OTP种子、加密后的OTP种子、种子校验值（用于校验OTP种子无误）
     * @throws TAException 相关API本身的异常提示信息
     */
    public ArrayList<String> generateOtpSeed(int keyType, Object key, String deriveFactor1, int macFlag1, String deriveFactor2, int macFlag2, String macIv, int seedLength, int padFlag) throws TAException{
        return hardLib.F3_generateOtpSeed(keyType, key, deriveFactor1, macFlag1, deriveFactor2, macFlag2, macIv, seedLength, padFlag);
    }

    /**
     * 解密OTP种子密文进行校验
     *
     * @param keyType        密钥类型
     * @param key            密钥：1) key为String类型，则代表密钥密文;2) key为int类型，则代表存储索引
     * @param deriveFactor   分散因子
     * @param macFlagCipher  密文加密模式  00 - ECB 01 - CBC
     * @param macIvCipher    密文MAC运算的初始值
     * @param cipher         密文（已加密的OTP种子）
     * @param macCipher      密文校验值
     * @param macFlagPlain   明文加密模式 00 - ECB 01 - CBC
     * @param macIvPlain     明文MAC运算的初始值
     * @param padFlag        填充方式（采用MAC分散时的填充类型） 00 - PKCS#1V1.5*;01 - X.931;02 - Bellcore  **注:填充方式针对8字节的对齐
     * @return ArrayList<String> 种子明文、种子校验值（用于校验OTP种子解密后无误）
     * @throws TAException 相关API本身的异常提示信息
     */
    public ArrayList<String> decryptOtpSeed(int keyType, Object key, String deriveFactor, int macFlagCipher, String macIvCipher,
                                            String cipher, String macCipher, int macFlagPlain, String macIvPlain, int padFlag) throws TAException{
        return hardLib.F4_decryptOtpSeed(keyType, key, deriveFactor, macFlagCipher, macIvCipher, cipher, macCipher, macFlagPlain, macIvPlain, padFlag);
    }


    /**
     * 生成OTP
     *
     * @param keyType               密钥类型
     * @param key                   密钥：1) key为String类型，则代表密钥密文;2) key为int类型，则代表存储索引
     * @param deriveFactor          密钥分散因子
     * @param macFlagCipher         密文加密模式  00 - ECB 01 - CBC
     * @param macIvCipher           密文MAC运算的初始值
     * @param cipher                密文（已加密的OTP种子）
     * @param macCipher             密文校验值
     * @param padFlag               填充方式（采用MAC分散时的填充类型） 00 - PKCS#1V1.5*;01 - X.931;02 - Bellcore  **注:填充方式针对8字节的对齐
     * @param iD                    随机填充因子
     * @param otpType               OTP类型
     * @param otpLen                OTP长度
     * @return                      OTP结果
     * @throws TAException          相关API本身的异常提示信息
     */
    public ArrayList<String> generateOtp(int keyType, Object key, String deriveFactor, int macFlagCipher, String macIvCipher,
                                         String cipher, String macCipher, int padFlag, String iD, int otpType, int otpLen) throws TAException{
        return hardLib.F5_generateOtp(keyType, key, deriveFactor, macFlagCipher, macIvCipher, cipher, macCipher, padFlag, iD, otpType, otpLen);
    }

    /**
     * 进行CMAC运算
     *
     * @param markBlock 1~8
     * @param keyType   密钥类型
     * @param key       密钥：1) key为String类型，则代表密钥密文;2) key为int类型，则代表存储索引
     * @param inData    待运算数据
     * @param context   初始矢量向量
     * @return MAC值
     * @throws TAException 相关API本身的异常提示信息
     */
    public byte[] calculateCMAC(int markBlock, String keyType, Object key, byte[] inData, byte[] context) throws TAException{
        keyType = KeyUtil.getKeyType(keyType);
        return hardLib.calculateCMAC(markBlock,Integer.parseInt(keyType,16),key,inData,context);
    }

    /**
     * 生成拥有国密签名和加解密用的ECC公私钥对。
     *
     * @param curveFlag 曲线标志
     * @return ECC密钥信息
     * @throws TAException
     */
    public ArrayList<byte[]> genECCKeyPair(int curveFlag) throws TAException {
        return hardLib.E8_genECCKeyPair(curveFlag);
    }

    /**
     * PIN密文转换，由PINBLOCK格式转换到PIN OFFSET。
     *
     * @param srckey           源密钥
     * @param srcPINBLOCKType  PINBLOCK算法
     * @param srcPINBLOCKId    PAN
     * @param srcPINBLOCKData  PINBLOCK密文
     * @param srcPVKKey        PVK密钥
     * @param checkLenghtPIN   校验的PIN长度
     * @param userAccount      用户账号
     * @param transferTable    转换表
     * @param checkData        校验数据
     * @param compatible       兼容标志
     * @return OFFSET数据
     * @throws TAException TA相关API本身的异常提示信息
     */
    public byte[] transferPINOffset(Object srckey, int srcPINBLOCKType, String srcPINBLOCKId, byte[] srcPINBLOCKData, Object srcPVKKey, int checkLenghtPIN, String userAccount, String transferTable, String checkData, char compatible) throws TAException {
        return hardLib.transferPINBLOCKToPINOFFSET(srckey, srcPINBLOCKType, srcPINBLOCKId, srcPINBLOCKData, srcPVKKey, checkLenghtPIN, userAccount, transferTable, checkData, compatible);
    }

    /**
     * 导入RSA密钥
     *
     * @param publicKey 公钥
     * @param keyIndex 密钥索引
     * @param keyHeader 密钥头
     * @return 导入结果
     * @throws TAException
     */
    public byte[] importRSAKey(byte[] publicKey, int keyIndex, String keyHeader) throws TAException {
        return hardLib.importRSAKey(publicKey, keyIndex, keyHeader);
    }

    /**
     * 导入RSA密钥以及相关属性
     *
     * @param publicKey 公钥
     * @param keyIndex 密钥索引
     * @param keyHeader 密钥头
     * @return 导入结果
     * @throws TAException
     */
    public ArrayList<String> importRSAKeyEx(byte[] publicKey, int keyIndex, String keyHeader) throws TAException {
        return hardLib.importRSAKeyEx(publicKey, keyIndex, keyHeader);
    }

    /**
     * 用RSA公钥验签
     *
     * @param rsaKey 密钥
     * @param paddingMode 填充方式 01-PKCS#1 V1.5 02-ANSI X9.31 03-PSS
     * @param hashFlag 摘要标志
     * @param data 待验签数据
     * @param signature 签名
     * @param keyHeader 密钥头
     * @return 验签是否成功 true:成功false:失败
     * @throws TAException
     */
    public boolean rsaPublicVerifySignature(Object rsaKey, int paddingMode, int hashFlag, byte[] data, byte[] signature, String keyHeader) throws TAException {
        return hardLib.rsaPublicVerifySignature(rsaKey, paddingMode, hashFlag, data, signature, keyHeader);
    }

    /**
     * 保护导出密钥
     *
     * @param exportKey 待导出密钥
     * @param zmk 保护密钥
     * @param zmkCipher 保护密钥密文
     * @return 导出的密钥
     * @throws TAException
     */
    public String protectionExportKey(Object exportKey, Object zmk,String zmkCipher) throws TAException {
        // The leading 10 is a fixed argument and cannot be set by callers.
        return hardLib.protectionExportKey(10, exportKey, zmk, zmkCipher);
    }

    /**
     * 种子密钥激活
     *
     * @param followKeyType 保护密钥类型
     * @param followKey 保护密钥
     * @param deriveFactor 分散因子
     * @param macAlgModel 种子密钥激活加密模式 00 - ECB 01 - CBC
     * @param iv IV
     * @param seedCipher 种子密文
     * @param cipherMAC 密文MAC
     * @param paddingFlag 填充模式(00-PKCS#1v1.5*，01-X.931，02-Bellcore **注：针对8字节对齐)
     * @param activateChallenge OTP激活挑战值
     * @param newSeedMACModel 新种子密钥加密模式 00-ECB 01-CBC
     * @param newSeedIV 新种子密钥IV
     * @param OTPMGFHashFlag OTP挑战值的HASH算法
     * @param OTPLength OTP长度
     * @return 新种子密钥相关信息
     * @throws TAException
     */
    public ArrayList<String> generateSeedAndOTP(int followKeyType,Object followKey,String deriveFactor, int macAlgModel,String iv, String seedCipher, String cipherMAC,
                                                int paddingFlag,  String activateChallenge,int newSeedMACModel,String newSeedIV, int OTPMGFHashFlag, int OTPLength) throws TAException {
        // The 00 placed before newSeedIV is a fixed argument that callers cannot set.
        return hardLib.generateSeedAndOTP(followKeyType, followKey, deriveFactor, macAlgModel, iv, seedCipher, cipherMAC, paddingFlag, activateChallenge, newSeedMACModel, 00,newSeedIV, OTPMGFHashFlag, OTPLength);
    }

    /**
     * OTP生成
     *
     * @param keyType               密钥类型
     * @param key                   密钥：1) key为String类型，则代表密钥密文;2) key为int类型，则代表存储索引
     * @param deriveFactor          密钥分散因子
     * @param transformAlg          加密种子密文用的算法 00 - ECB ;01 - CBC
     * @param transformFactor       加密种子密文用的因子
     * @param transformIV           加密算法是CBC时需传
     * @param otpType               OTP类型 00-HOTP;01-TOTP;02-ISO18013-5MSO;03-ISO18013-5ReaderAvthentication
     * @param factorCombinationType 种子混合类型 00 - 不混合;01 - bit XOR  ;02 - String AND
     * @param timeFactorType        时间因子处理类型 00 - 不处理; 01 - 自增; 02 - 自减
     * @param timeFactor            时间因子
     * @param timeCycle             时间周期
     * @param eventFactor           事件因子
     * @param challengeFactor       challenge因子
     * @param macFlagCipher         密文加密模式  00 - ECB 01 - CBC
     * @param macIvCipher           密文MAC运算的初始向量
     * @param macCipher             密文校验值
     * @param seedCipher            密文（已加密的OTP种子）
     * @param padFlag               填充方式（采用MAC分散时的填充类型） 00 - PKCS#1V1.5*;01 - X.931;02 - Bellcore  **注:填充方式针对8字节的对齐
     * @param otpLength               OTP长度
     * @return otp口令
     * @throws TAException          相关API本身的异常提示信息
     */
    public ArrayList<String> generateOtp(int keyType, Object key, String deriveFactor, int transformAlg, byte[] transformFactor,String transformIV, int otpType,int factorCombinationType, int timeFactorType, String timeFactor, int timeCycle, String eventFactor, String challengeFactor, int macFlagCipher, String macIvCipher,String macCipher,String seedCipher,int padFlag,int otpLength) throws TAException{
        return hardLib.F7_generateOtp( keyType, key, deriveFactor,  transformAlg,  transformFactor, transformIV,  otpType,  factorCombinationType, timeFactorType,  timeFactor,  timeCycle,  eventFactor,  challengeFactor,  macFlagCipher,  macIvCipher, macCipher, seedCipher, padFlag, otpLength);
    }

    /**
     * OTP生成
     *
     * @param keyType               密钥类型
     * @param key                   密钥：1) key为String类型，则代表密钥密文;2) key为int类型，则代表存储索引
     * @param deriveFactor          密钥分散因子
     * @param transformAlg          加密种子密文用的算法 00 - ECB ;01 - CBC
     * @param transformFactor       加密种子密文用的因子
     * @param transformIV           加密算法是CBC时需传
     * @param otpType               OTP类型 00-HOTP;01-TOTP;02-ISO18013-5MSO;03-ISO18013-5ReaderAvthentication
     * @param factorCombinationType 种子混合类型 00 - 不混合;01 - bit XOR  ;02 - String AND
     * @param timeFactorType        时间因子处理类型 00 - 不处理; 01 - 自增; 02 - 自减
     * @param timeFactor            时间因子
     * @param timeCycle             时间周期
     * @param eventFactor           事件因子
     * @param challengeFactor       challenge因子
     * @param macFlagCipher         密文加密模式  00 - ECB 01 - CBC
     * @param macIvCipher           密文MAC运算的初始向量
     * @param macCipher             密文校验值
     * @param seedCipher            密文（已加密的OTP种子）
     * @param padFlag               填充方式（采用MAC分散时的填充类型） 00 - PKCS#1V1.5*;01 - X.931;02 - Bellcore  **注:填充方式针对8字节的对齐
     * @param otpLength               OTP长度
     * @param timeOffsetDirection   时间偏移量方向
     * @param timeOffset            时间偏移量
     * @param otpNumber             OTP数量
     * @return otp口令
     * @throws TAException          相关API本身的异常提示信息
     */
    public ArrayList<String> generateOtpEx(int keyType, Object key, String deriveFactor, int transformAlg, byte[] transformFactor,String transformIV, int otpType,int factorCombinationType, int timeFactorType, String timeFactor, int timeCycle, String eventFactor, String challengeFactor, int macFlagCipher, String macIvCipher,String macCipher,String seedCipher,int padFlag,int otpLength,int timeOffsetDirection,int timeOffset,int otpNumber) throws TAException{
        return hardLib.F7_generateOtpEx( keyType, key, deriveFactor,  transformAlg,  transformFactor, transformIV,  otpType,  factorCombinationType, timeFactorType,  timeFactor,  timeCycle,  eventFactor,  challengeFactor,  macFlagCipher,  macIvCipher, macCipher, seedCipher, padFlag, otpLength,timeOffsetDirection,timeOffset,otpNumber);
    }

    /**
     * OTP校验
     *
     * @param keyType 密钥类型
     * @param key 密钥
     * @param deriveFactor 密钥分散因子
     * @param transformAlg 加密种子密文用的算法 00 -ECB 01- CBC
     * @param transformFactor 加密种子密文用的因子
     * @param transformIV 加密种子密文用的IV
     * @param otpType OTP类型 00-HOTP;01-TOTP;02-ISO18013-5MSO;03-ISO18013-5ReaderAvthentication
     * @param factorCombinationType 种子混合类型 00 - 不混合;  01- bit XOR;02- String AND
     * @param timeWindow 时间窗口
     * @param timeFactorType 时间因子处理类型  00 - 不处理;  01 - 自增 ; 02 - 自减
     * @param timeFactor 时间因子
     * @param timeCycle 时间周期
     * @param timeOffsetDirection 时间偏移量方向
     * @param timeOffset 时间偏移量
     * @param eventWindow 事件窗口
     * @param eventFactor 事件因子
     * @param challengeFactor challenge因子
     * @param macFlagCipher 密文加密模式  00 - ECB 01 - CBC
     * @param macIvCipher 密文加密的初始向量
     * @param macCipher    密文校验值
     * @param seedCipher   密文（已加密的OTP种子）
     * @param padFlag 填充方式
     * @param otp otp
     * @return 校验结果
     * @throws TAException 返回提示信息
     */
    public ArrayList<Integer> verifyOtp(int keyType, Object key, String deriveFactor, int transformAlg, byte[] transformFactor,String transformIV, int otpType,int factorCombinationType, int timeWindow,int timeFactorType, String timeFactor, int timeCycle, int timeOffsetDirection, int timeOffset,int eventWindow, String eventFactor, String challengeFactor, int macFlagCipher, String macIvCipher,String macCipher,String seedCipher,int padFlag,String otp) throws TAException {
        return hardLib.F8_verifyOtp(keyType, key, deriveFactor, transformAlg,transformFactor,transformIV ,otpType, factorCombinationType,timeWindow,timeFactorType,timeFactor,timeCycle,timeOffsetDirection,timeOffset,eventWindow,eventFactor,challengeFactor,macFlagCipher,macIvCipher,macCipher,seedCipher,padFlag,otp);
    }

    /**通用指令分量合成
     *
     * @param keyCompositionNumbenr     分量数
     * @param keyType                   密钥类型
     * @param keyAlg                    密钥算法标识
     * @param keyComposition            分量密文
     * @return                          合成结果
     * @throws TAException              相应的TAException  异常编码
     */
    public String[] cipherCompositionSynKey(int keyCompositionNumbenr,int keyType,char keyAlg,String[] keyComposition) throws TAException {
        return hardLib.A4_cipherCompositionSynKey(keyCompositionNumbenr,keyType,keyAlg,keyComposition);
    }

    /**
     * SM2数字信封解密数据
     * @param privateKey SM2私钥：Integer为索引，String为十六进制私钥
     * @param cipher SM4加密数据+SM4密钥密文（末尾112字节）
     * @param paddingFlag 填充方式(00-PKCS#1v1.5*，01-X.931，02-Bellcore **注：针对8字节对齐)
     * @return                      返回明文
     * @throws TAException          相关API本身的异常提示信息
     */
    public byte[] Sm2EnvelopeDecryptData(Object privateKey, byte[] cipher,int paddingFlag) throws TAException {
        byte[] sm4KeyCipher = new byte[112]; //SM4密钥密文
        // The last 112 bytes of cipher are the wrapped SM4 key and everything before them is SM4
        // ciphertext. A cipher shorter than 112 bytes makes this length negative and throws
        // NegativeArraySizeException; exactly 112 bytes gives an empty data part.
        byte[] sm4Cipher = new byte[cipher.length - 112]; //SM4加密数据
        String[] sm2IMP = null;
        System.arraycopy(cipher,cipher.length - 112,sm4KeyCipher,0,112);
        System.arraycopy(cipher,0,sm4Cipher,0,cipher.length - 112);
        if(privateKey instanceof Integer){
            // An Integer private key is passed through as a device index. A String key is turned
            // from hex into bytes first. Any other type is rejected before anything is sent to the
            // device.
            sm2IMP = sm2ImportSymmkey("00A",'R',0,"","0000000000000000",sm4KeyCipher,privateKey);
        } else if (privateKey instanceof String){
            sm2IMP = sm2ImportSymmkey("00A",'R',0,"","0000000000000000",sm4KeyCipher,Forms.hexStringToByte((String) privateKey));
        } else {
            throw new TAException("Type of parameter privateKey Invalid, 'int' or 'String'.");
        }
        // The key material returned by the import step, sm2IMP[0], is used directly as the key for
        // the data decryption. A failed import therefore never reaches this call.
        byte[] dataDec = generalDataDec(00,"00A",sm2IMP[0],"",00,"",paddingFlag,sm4Cipher,"");
        return dataDec;
    }

    /**
     * 加载ECC密钥对，并补存到缺少该密钥的设备
     * @param curveFlag 曲线标志
     * @param publicKey 公钥
     * @param privateKey 私钥
     * @param keyIndex 密钥索引
     * @param keyTag 密钥标签
     * @param cover 0或1，为1时先加载密钥
     * @return 各设备的失败信息
     * @throws TAException
     */
    public ArrayList<String> loadECCKeyPair(int curveFlag, byte[] publicKey, byte[] privateKey, int keyIndex, String keyTag,int cover) throws TAException {
        // Only 0 and 1 are accepted. With 1 the key pair is loaded first, through the general
        // path, and then all devices are checked. With 0 the method only checks the devices and
        // fills in any that lack the key.
        if (cover != 0x01 && cover != 0x00) {
            Logger.appendError(ErrorCodes.FRMERR_CONFIG_PARAMETER, "The cover parameter <%d> Invalid.", cover);
            throw new TAException(ErrorCodes.FRMERR_CONFIG_PARAMETER, "The cover parameter <%d> Invalid.", cover);
        }
        if(cover == 0x01){
            hardLib.E1_loadECCKeyPair(curveFlag,publicKey,privateKey,keyIndex,keyTag);
        }

        // This runs after the optional load in the branch above, so a device that has just been
        // loaded is read back like every other device. Each Ret holds one device's reply.
        ArrayList<Communication.Ret> rets = hardLib.TP_getPublickeyInfoBufferSwapAll(1, keyIndex);
        ArrayList<String> result = new ArrayList<>();
        for(Communication.Ret ret : rets){
            // A first reply byte of 100 is treated as a socket failure. The reply is not parsed
            // further and the device is only reported.
            if(ret.getHsmReturn()[0] == 100){
                result.add(ret.getName() + "Failed to get key.Socket error.");
            }else {
                int rc = Driver.Commands.CommandTP.checkResponse(ret.getHsmReturn());
                // Reply code 45 is the one case that triggers a store on that single device. Any
                // other nonzero code is only logged and reported, and 0 adds nothing to the
                // result.
                if(rc == 45){
                    String[] ipAndPort = ret.getName().split(" ");
                    // The host is taken from the first space-separated token of the name, after
                    // dropping its first five characters. The name must keep that layout or the
                    // host will be wrong, or substring will throw.
                    String host = ipAndPort[0].substring(5);
                    try {
                        // A failure on one device is caught so the loop still visits the others.
                        // The list returned holds only failures, so an empty list means every
                        // device either had the key or was stored successfully.
                        hardLib.E1_loadECCKeyPairByHost(curveFlag, publicKey, privateKey, keyIndex, keyTag, host);
                    }catch (TAException e){
                        result.add(ret.getName()+": Failed to save key. ErrorCode is: " + e.getErrorCode());
                    }
                }else if (rc != 0x00){
                    Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
                    result.add(ret.getName()+": Failed to get key. ErrorCode is :" + rc);
                }

            }
        }
        return result;
    }
}
