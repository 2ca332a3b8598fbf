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
	
}
