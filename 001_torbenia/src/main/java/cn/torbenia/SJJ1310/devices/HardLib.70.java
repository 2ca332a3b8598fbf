package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Each command method follows the same sequence: build a packet, swap it with an HSM, check the
 * return code, then read fields in a fixed order. Fields must be read in the order the device
 * writes them.
 */
public class HardLib extends BaseHardLib {

  /**
  * 8.5	生成SM2密钥对 (HSM Command: OE7)
  * <pre><b>【功能】</b><i>
  *	指定曲线参数、长度，生成SM2密钥对。
  * </i></pre>
  * @param curveFlag
  *			椭圆曲线参数：<br>
  *		“01”- RSA曲线；<br>
  *		“03”- 国密曲线；<br>
  *		“04”- NIST曲线；<br>
  * @param storeIndex 密钥保存索引取值：1~2048:密钥保存至指定索引；0:不保存密钥。
  * @param storeLabel 密钥保存 Label，密钥存储的标签(保存密钥时存入密钥数据库), Label 最大长度为 16 字节，超出部分被截去。传入null时按空标签处理
  * @return 返回一个ArrayList<byte[]>：
  * <br><code>byte[]</code>：有效的公钥结构，由公钥类型(C类型为 DER 编码类型)、公钥长度、公钥内容组成 
  * <br><code>byte[]</code>：私钥结构，由私钥类型(C类型为 ECCrefPrivateKey 结构)、私钥长度、私钥内容组成
  * @throws TAException
  */
  public ArrayList<byte[]> E7_generateSm2KeyPairEx(int curveFlag,int storeIndex,String storeLabel) throws TAException
  {
  	Bytes bytes=null;
  	
  	//添加包头内容
  	bytes=Driver.Commands.CommandE7.packageBuffer("%02d",curveFlag);
  	
      //2.1密钥保存
      if(storeIndex != 0){
          // A null label is sent as an empty one, giving "K<index>00". Truncation counts
          // characters, not bytes, so the two-digit length always stays within 16.
          if( storeLabel == null)
              storeLabel = new String();
          else if(storeLabel.length()>16)
              storeLabel = storeLabel.substring(0,16);
          // For example, index 5 with label "ab" is written as "K000502ab".
          bytes.writeString("K%04d%02d%s", storeIndex,storeLabel.length(),storeLabel);
  	}
  	
      //3.送硬件，接收返回
  	byte[] msg=bytes.getBytes();
  	// The request goes only to the host of the first configured HSM, so keys stored by index exist
  	// on that device alone.
  	byte[] rsp=comm.buffSwap(comm.getHsms()[0].getHost(),msg); 
      int rc=Driver.Commands.CommandE7.checkResponse(rsp);
  	if (rc!=0)
  	{
  		Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
  		throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
  	}
  	
      //4.1解析结果
  	ArrayList<byte[]> ret=new ArrayList<byte[]>();
  	byte[] result;
  	bytes=new Bytes(rsp);
  	// Parsing starts at byte 4, past the response header that checkResponse has already examined.
  	bytes.setOffset(4);
  	//4.1.1读取公钥
  	int length=bytes.calcDerBuffLength();
  	result=bytes.ReadByteArray(length);
  	ret.add(result);
  	
      //4.1.2读取私钥
  	length=bytes.ReadInteger(4);
  	result=bytes.ReadByteArray(length);
  	ret.add(result);
  	
  	return ret;
  }
  
  /**
   * 7.2   生成国际RSA密钥对 (HSM Command: OEI)
   * <pre><b>【功能】</b><i>
   *	产生国际RSA的密钥对。
   * </i></pre>
   * @param keyUsage 密钥的用途取值：2- 签名密钥对；3- 加解密密钥对；-1- 不限制。
   * @param keyLen 密钥长度，不大于4096，且为8的整数倍 。
   * @param encodeType 按照PKCS#1编码类型取值
   * @param exponent 公钥指数。
   * @param storeIndex 密钥保存索引取值：<br>
   * 		1~2048:密钥保存至指定索引；<br>
   * 		0:不存储密钥；
   * @param keyLabel 密钥保存 Label，密钥存储的标签(保存密钥时存入密钥数据库), Label 最大长度为 16 字节，超出部分被截去。传入null时按空标签处理
   * @return 返回一个ArrayList<byte[]>：
   * <br><code>byte[]</code>：RSA公钥，DER编码后的结构 
   * <br><code>byte[]</code>：RSA私钥
   * @throws TAException
   */
   public ArrayList<byte[]> EI_genRSAKeyPairExTheOne(int keyUsage,int keyLen,int encodeType,int exponent,
  		 int storeIndex,String keyLabel) throws TAException
   {
  	 //0.检查参数
  	 if(keyLen>4096 || keyLen%8!=0)
  	 {
  		 // Only an upper bound and a multiple of 8 are enforced. For example, 2048 passes, while
  		 // 2050 and 4104 are rejected before anything is sent.
  		 Logger.appendError("Value of parameter keyLen <%d> Invalid.",keyLen);
  		 throw new TAException("Value of parameter keyLen <%d> Invalid.",keyLen);
  	 }
  	 //1.生成命令包
  	 Bytes bytes=null;
  	 //1.1包头
  	 bytes=Driver.Commands.CommandEI.packageBuffer(
  			 "%1d%04d%02d%04d",
  			 keyUsage,
  			 keyLen,
  			 encodeType,
  			 Forms.int2bytes(exponent).length
  			 );
  	 //1.2公钥指数
  	 bytes.appendBuffer(Forms.int2bytes(exponent));
  	 //1.3保存密钥
  	 if(storeIndex!=0)
  	 {
  		 if(keyLabel==null)
  			 keyLabel=new String();
  		 else if(keyLabel.length()>16)
  			 keyLabel=keyLabel.substring(0,16);
  		 // A null label is sent as an empty one. Labels longer than 16 characters are cut to 16,
  		 // so the two-digit length field never exceeds 16.
  		 bytes.writeString("K%04d%02d%s",storeIndex,keyLabel.length(),keyLabel);
  	 }
  	 //2.送硬件，接收返回
  	 byte[] msg=bytes.getBytes();
  	 // The request goes only to the host of the first configured HSM.
  	 byte[] rsp=comm.buffSwap(comm.getHsms()[0].getHost(),msg); 
       int rc=Driver.Commands.CommandEI.checkResponse(rsp);
  	 if (rc!=0)
  	 {
  		 Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
  		 throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
  	 }
  	 
       //3.解析结果
  	ArrayList<byte[]> ret=new ArrayList<byte[]>();
  	byte[] result;
  	bytes=new Bytes(rsp);
  	// Parsing starts past the 4-byte response header. The public key length comes from its DER
  	// header, and the private key length from a 4-digit prefix.
  	bytes.setOffset(4);
  	//3.1读取公钥
  	int length=bytes.calcDerBuffLength();
  	result=bytes.ReadByteArray(length);
  	ret.add(result);
  	
     //3.1.2读取私钥
 	length=bytes.ReadInteger(4);
 	result=bytes.ReadByteArray(length);
 	ret.add(result);
 	
 	return ret;
   }  
   
   /**
    * 10.7 中心，生成会话密钥(HSM Command:OT6)
    * <pre><b>【功能】</b><i>
    * 	中心用于生成会话密钥
    * </i></pre>
    * @param publicKeyPA1 PA1用户临时ECC公钥，用户根据密钥协商规范生成临时ECC密钥对，并将公钥传入加密机。
    * @return 返回一个ArrayList<byte[]>，依次为响应中的三个数据项
    * @throws TAException
    */
   public ArrayList<byte[]> T6_CentralGenerationKey(byte[] publicKeyPA1) throws TAException{
       //0.检查参数
       if (publicKeyPA1 == null ||publicKeyPA1.length == 0)
           throw new TAException("Value of publicKeyPA1 keyLen <%d> Invalid.",publicKeyPA1);
       //1.生成命令
       Bytes bytes=null;
       //1.1包头
       bytes = Driver.Commands.CommandT6.packageBuffer("%04d",
               publicKeyPA1.length);
       //1.2密钥运算因子
       bytes.writeBytes(publicKeyPA1);
       //2.送硬件，接收返回
       byte[] msg=bytes.getBytes();
       // The request goes to the first configured HSM's host only.
       byte[] rsp=comm.buffSwap(comm.getHsms()[0].getHost(),msg);
       int rc=Driver.Commands.CommandT6.checkResponse(rsp);
       if (rc!=0)
       {
           Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
           throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
       }

       //3.解析结果
       ArrayList<byte[]> ret=new ArrayList<byte[]>();
       byte[] result;
       bytes=new Bytes(rsp);
       // The response holds three length-prefixed items after the 4-byte header. Each prefix is a
       // 4-digit length read immediately before its data.
       bytes.setOffset(4);
       //3.1读取密钥运算因子
       int length = 0;
       length = bytes.ReadInteger(4);
       result =bytes.ReadByteArray(length);
       ret.add(result);
       //3.2读取PA2
       length = bytes.ReadInteger(4);
       result =bytes.ReadByteArray(length);
       ret.add(result);
       //3.3读取PA3
       length = bytes.ReadInteger(4);
       result =bytes.ReadByteArray(length);
       ret.add(result);
       return ret;
   }

    /**
     * 12.10 中心，生成并合成会话密钥(HSM Command:OT7)
     * <pre><b>【功能】</b><i>
     * 	中心用于生成并合成会话密钥
     * </i></pre>
     * @param hashData 杂凑因子
     * @param publicKeyP1 用户端提供的密钥协商公钥P1
     * @param DA2 A方密钥协商私钥分量 da2
     * @param DA3 A方密钥协商私钥分量 da3
     * @return 返回新的ArrayList<byte[]> 包含三个字节数组
     * <br>ret.get(0): 会话密钥</br>
     * <br>ret.get(1): PA4</br>
     * <br>ret.get(2): PB4</br>
     * @throws TAException
     */
    public ArrayList<byte[]> T7_CentralCombineSign(byte[] hashData,byte[] publicKeyP1, byte[] DA2, byte[] DA3) throws TAException{
        // All four arrays must be non-null, because their lengths are read while the packet is
        // built. Each one except hashData gets its own 4-digit length prefix, and hashData's
        // length is carried in the header.
        Bytes bytes=null;
        //1.生成命令
        //1.1包头
        bytes = Driver.Commands.CommandT7.packageBuffer("%04d",hashData.length);
        //1.2杂凑因子
        bytes.writeBytes(hashData);
        //1.3P1公钥
        bytes.writeString("%04d",publicKeyP1.length);
        bytes.writeBytes(publicKeyP1);
        //1.4 da2
        bytes.writeString("%04d",DA2.length);
        bytes.writeBytes(DA2);
        //1.5 da3
        bytes.writeString("%04d",DA3.length);
        bytes.writeBytes(DA3);

        //2.送硬件，接收返回
        byte[] msg=bytes.getBytes();
        // The request goes to the first configured HSM's host only.
        byte[] rsp=comm.buffSwap(comm.getHsms()[0].getHost(),msg);
        int rc=Driver.Commands.CommandT7.checkResponse(rsp);
        if (rc!=0)
        {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        //3.解析结果(返回会话密钥，PA4，PB4)
        ArrayList<byte[]> ret=new ArrayList<byte[]>();
        byte[] result;
        bytes=new Bytes(rsp);
        // The three results follow the 4-byte header in a fixed order: session key, PA4, then PB4.
        // Each is preceded by a 4-digit length.
        bytes.setOffset(4);

        //3.1读取会话密钥
        int length = 0;
        length = bytes.ReadInteger(4);
        result =bytes.ReadByteArray(length);
        ret.add(result);

        //3.2读取PA4
        length = bytes.ReadInteger(4);
        result =bytes.ReadByteArray(length);
        ret.add(result);

        //3.3读取PB4
        length = bytes.ReadInteger(4);
        result =bytes.ReadByteArray(length);
        ret.add(result);
        return ret;
    }
    
    /**
     * <pre><b>【功能】</b><i>
     * 用对称算法计算，生成MAC。
     * </i></pre>
     * @param markBlock 计算方式标识
     * @param keyType 密钥类型
     * @param key 密钥索引/密钥标签
     * @param inData 用于计算MAC的数据
     * @param context markBlock为2或3时附加的数据
     * @return MAC值
     * @throws TAException
     */
    public byte[] calculateCMAC(int markBlock,int keyType,Object key,byte[] inData,byte[] context) throws TAException{
    	// 1.检查参数
    	if(inData==null || inData.length==0)
    		throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"Invalid null value of parameter 'inData",inData);
    	// 2.添加包头内容
    	Bytes bytes=new Bytes();
    	// The Bytes created just above is replaced by the packet returned here.
    	bytes=Driver.Commands.CommandCMAC.packageBuffer("%02d",markBlock);
    	//2.2密钥类型
    	bytes.writeString("%03X",keyType);
    	//2.3密钥
    	//2.3.1密钥索引
    	if (key instanceof Integer) 
    	{
            // Only the lower bound is checked for an index here. Any positive integer is sent as
            // "K" plus at least four digits.
            if (((int) key) < 1) //检查密钥索引取值范围
            {
                Logger.appendError("Value of parameter rsaKey Invalid, between '1' and '2048'");
                throw new TAException("Value of parameter rsaKey Invalid, between '1' and '2048'");
            }
            bytes.writeString("K%04d", (int)key);
        }
        //2.3.2密钥标签
        else if (key instanceof String) 
    	{
            // A label is written as-is, with no length prefix, so the device must separate it from
            // the following fields by itself.
            bytes.writeString( "%s",(String)key);
        }
        //2.3.3其他类型
        else
        {
            //记录
            Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
            //抛出
            throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
        }
    	// 2.4输入数据
    	bytes.write32Bit(inData.length);
    	// The input length is written with write32Bit rather than as decimal text, unlike the
    	// string prefixes used in the other commands.
    	bytes.writeBytes(inData);
    	// 2.5附加数据
    	if(markBlock == 2 || markBlock ==3) 
    	{
    		// context is only read when markBlock is 2 or 3, so it may be null for other values
    		// but must be non-null for these two.
    		bytes.write32Bit(context.length);
    		bytes.writeBytes(context);
    	}
        
        //3.送硬件，接收返回
		byte[] msg=bytes.getBytes();
		byte[] rsp=comm.buffSwap(comm.getHsms()[0].getHost(),msg);
	    int rc=Driver.Commands.CommandCMAC.checkResponse(rsp);
	    if (rc!=0)
	    {
	        Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
	        throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
	    }
	    //4.解析结果
        bytes=new Bytes(rsp);
        bytes.setOffset(4);
        //4.1读取MAC
        int length = 0;
        // The MAC length is a 32-bit field after the 4-byte header, which matches how the input
        // length was written.
        length = bytes.Read32Bits();
        byte[] ret = bytes.ReadByteArray(length);
        return ret;
    } 
    
    /**
     * 3.5 通过PIN_BLOCK转换PIN-OFFSET(函数名：transferPINBLOCKToPINOFFSET())
     * <pre><b>【功能】</b><i>
     * 	通过PIN_BLOCK转换PIN-OFFSET。
     * </i></pre>
     * @param srckey 源密钥索引（1~2048）或标签
     * @param srcPINBLOCKType TPK密钥加密的 PIN_BLOCK 类型
     * @param srcPINBLOCKId 与 PIN_BLOCK 对应的用户 ID，类型为4时长度18，其他类型长度必须为12
     * @param srcPINBLOCKData 终端输入的 PIN 加密成的 PIN_BLOCK
     * @param srcPVKKey PVK 索引（1~2048）或标签
     * @param checkLenghtPIN PIN长度
     * @param userAccount 银行帐号，长度必须为12
     * @param transferTable 转换参数，长度必须为16
     * @param checkData 校验数据，不能为空
     * @param compatible 结果兼容位：为'1'时写入命令
     * @return 返回一个byte[]:PIN偏移量
     * @throws TAException
     */
    public byte[] transferPINBLOCKToPINOFFSET(Object srckey,int srcPINBLOCKType,String srcPINBLOCKId,byte[] srcPINBLOCKData,
    		Object srcPVKKey,int checkLenghtPIN,String userAccount,String transferTable,String checkData,char compatible) throws TAException
    {
    	// 1检查参数 
    	if(srcPINBLOCKData==null ||srcPINBLOCKData.length==0)
    		throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"Invalid null value of parameter 'tarPINBLOCKData",srcPINBLOCKData);
    	String srcstr = null;
    	// 2.添加包头内容
    	Bytes bytes=new Bytes();
    	bytes=Driver.Commands.CommandPINoffset.packageBuffer();
    	// 2.1 源密钥
    	//2.1.1密钥索引
		if (srckey instanceof Integer) 
		{
	        // Index keys must be 1 to 2048. For example, 12 becomes "K0012".
	        if (((int) srckey) < 1 || (int) srckey > 2048) //检查密钥索引取值范围
            {
                Logger.appendError("Value of parameter srcKey Invalid, between '1' and '2048'");
                throw new TAException("Value of parameter srcKey Invalid, between '1' and '2048'");
            }
            bytes.writeString("K%04d", (int)srckey);
        }
        //2.1.2密钥标签
        else if (srckey instanceof String) 
    	{
            bytes.writeString( "%s",(String)srckey);
        }
        //2.1.3其他类型
        else
        {
            //记录
            Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
            //抛出
            throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
        }
    	// 2.2 源PIN_BLOCK_TYPE
    	Integer srcPINBLOCKTypeInt=srcPINBLOCKType;
    	if(srcPINBLOCKTypeInt==null)
    	{
    		//记录
            Logger.appendError("srcPINBLOCKType can not be empty.");
            //抛出
            throw new TAException("srcPINBLOCKType can not be empty.");
    	}
    	else
    		bytes.writeString("%02d", srcPINBLOCKType);
    	// 2.3TPK密钥加密的PIN_BLOCK对应的用户ID
    	if(srcPINBLOCKType == 4)
    	{
    		if(srcPINBLOCKId.length()==18)
    			srcstr = srcPINBLOCKId;
    	}
    	else 
    	{
    		// For types other than 4, the id must be exactly 12 characters, or the call throws
    		// before anything is sent.
    		if(srcPINBLOCKId.length()==12)
    			srcstr = srcPINBLOCKId;
    		else 
    		{
    			Logger.appendError("Length of parameter srcPINBLOCKId <%d> Invalid.",srcPINBLOCKId.length());
    			throw new TAException("Length of parameter srcPINBLOCKId <%d> Invalid.",srcPINBLOCKId.length());
    		}
    	}
    	// The id is appended as plain text with no length prefix, so its fixed length is what lets
    	// the device find the following fields.
    	bytes.writeString("%s",srcPINBLOCKId);
    	// 2.4 源PIN_BLOCK
    	bytes.writeBytes(srcPINBLOCKData);
    	// 2.5 校验密钥
    	//2.5.1密钥索引
		if (srcPVKKey instanceof Integer) 
		{
	         if (((int) srcPVKKey) < 1 || (int) srcPVKKey > 2048) //检查密钥索引取值范围
            {
                Logger.appendError("Value of parameter srcPVKKey Invalid, between '1' and '2048'");
                throw new TAException("Value of parameter srcPVKKey Invalid, between '1' and '2048'");
            }
            bytes.writeString("K%04d", (int)srcPVKKey);
        }
        //2.5.2密钥标签
        else if (srcPVKKey instanceof String) 
    	{
            bytes.writeString( "%s",(String)srcPVKKey);
        }
        //2.5.3其他类型
        else
        {
            //记录
            Logger.appendError("Type of parameter srcPVKKey Invalid, 'int' or 'String'.");
            //抛出
            throw new TAException("Type of parameter srcPVKKey Invalid, 'int' or 'String'.");
        }
		// 2.6 PIN长度
		Integer checkLenghtPINInt=checkLenghtPIN;
    	if(checkLenghtPINInt==null)
    	{
    		//记录
            Logger.appendError("checkLenghtPIN can not be empty.");
            //抛出
            throw new TAException("checkLenghtPIN can not be empty.");
    	}
    	else 
    	{
    		// The PIN length is written as two digits; for example, 6 becomes "06".
    		bytes.writeString("%02d", checkLenghtPIN);
    	}
        // 2.7 银行帐号
    	if(userAccount == null ||userAccount.length()!=12)
    	{
   			Logger.appendError("Length of parameter goalId <%d> Invalid.",userAccount.length());
			throw new TAException("Length of parameter goalId <%d> Invalid.",userAccount.length());	
    	}
   		else 
   	    	bytes.writeString("%s",userAccount);
    	// 2.8 转换参数
    	if(transferTable == null ||transferTable.length()!=16 )
    	{
   			Logger.appendError("Length of parameter transferTable <%d> Invalid.",transferTable.length());
			throw new TAException("Length of parameter transferTable <%d> Invalid.",transferTable.length());	
    	}
   		else 
   	    	bytes.writeString("%s",transferTable);
    	// 2.9 校验数据
    	if(checkData == null ||checkData.length()==0)
    		throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"Invalid null value of parameter 'checkData",checkData.length());
    	else 
    	{
    		// The account, the transfer table and the check data are appended back to back. The
    		// fixed lengths of 12 and 16 for the first two keep the fields aligned.
    		bytes.writeString("%s",checkData);
    	}
    	// 2.10 结果兼容位
    	if(compatible == '1') 
    		bytes.writeString("%c",compatible);
    	
        //3.送硬件，接收返回
		byte[] msg=bytes.getBytes();
		// This send uses comm's default routing, not an explicitly named HSM host.
		byte[] rsp=comm.buffSwap(msg);
	    int rc=Driver.Commands.CommandPINoffset.checkResponse(rsp);
	    if (rc!=0)
	    {
	        Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
	        throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
	    }
	    //4.解析结果
        bytes=new Bytes(rsp);
        bytes.setOffset(4);
        // Everything after the 4-byte header is returned as the PIN offset.
        byte[] ret = bytes.ReadByteArray();
        return ret;
    }
    
    
    /**
	 * 9.12	密钥保护导出（函数名：protectionExportKey()）
	 * <pre><b>【功能】</b><i>
	 * 用于密钥保护导出模式下，密钥密文下载时的密钥导出
	 * </i></pre>
	 * @param exportKeyType 待导出的密钥类型。
	 * @param exportKey 待导出的密钥索引（1~2048）或密钥标签。
	 * @param zmk ZMK密钥索引（1~2048）或密钥标签。
	 * @param zmkCipher 追加到命令中的数据，不能为null。
	 * @return 返回的密钥密文。
	 * @throws TAException 
	 */
	public String protectionExportKey(int exportKeyType,Object exportKey,Object zmk,String zmkCipher) throws TAException
  	{
		String keyStr="";
		//1.处理输入参数
		//1.1处理待导出密钥索引
		if (exportKey instanceof Integer) 
		{
			//1.1.1检查密钥索引取值范围
			if ((int) exportKey> 2048 
					|| (int) exportKey< 1) 
			{
				// The error text is a literal string, and the range actually enforced is 1 to
				// 2048.
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter exportKey Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter exportKey Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'");
			}
			//1.1.2密钥索引转换为字符串
			keyStr=String.format("K%04d",(int)exportKey);
		}
		//1.2处理待导出密钥标签
		else if (exportKey instanceof String) 
		{
			keyStr=(String)exportKey;
		}
		//1.3其他类型
		else
		{
			//记录
			Logger.appendError("Type of parameter exportKey Invalid, 'int' or 'String'.");
			//抛出
			throw new TAException("Type of parameter exportKey Invalid, 'int' or 'String'.");
		}
		//1.3处理ZMK密钥索引
		String zmkKeyStr="";
		if (zmk instanceof Integer) 
		{
			//1.3.1检查密钥索引取值范围
			if ((int) zmk> 2048 
					|| (int) zmk< 1) 
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter zmk Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter zmk Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'");
			}
			//1.3.2密钥索引转换为字符串
			zmkKeyStr=String.format("K%04d",(int)zmk);
		}
		//1.4处理ZMK标签
		else if (zmk instanceof String) 
		{
			zmkKeyStr=(String)zmk;
		}
		//1.3其他类型
		else
		{
			//记录
			Logger.appendError("Type of parameter zmk Invalid, 'int' or 'String'.");
			//抛出
			throw new TAException("Type of parameter zmk Invalid, 'int' or 'String'.");
		}

		//1.2有效性检查
		if(zmkCipher==null)
		{
			//记录
			Logger.appendError("Illegal parameter 'iv'");
			//抛出
			throw new TAException("Illegal parameter 'iv'");
		}
		//1.3生成命令包
		Bytes bytes=Driver.Commands.CommandProtectionExport.packageBuffer(
				"%03X%s%s%s",
				exportKeyType,
				keyStr,
				zmkKeyStr,
				zmkCipher
				);
		//2.送硬件，接收返回
		byte[] msg=bytes.getBytes();
		// The export type is written in three hex digits, for example 10 becomes "00A". It is
		// followed by both key references and zmkCipher with no separators.
		byte[] rsp=comm.buffSwap(msg);
	    int rc=Driver.Commands.CommandProtectionExport.checkResponse(rsp);
	    if (rc!=0)
	    {
	        //记录日志
	        Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
	        //抛出异常
	        throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
	    }
	    //3.解析返回包
        bytes=new Bytes(rsp);
        bytes.setOffset(4);
        //3.1密钥密文
        String ret = bytes.ReadString();
        
        return ret;
  	}
    
    /**
	 * 6.1.2	 ECC密钥对装载（函数名：E1_loadECCKeyPair()）
	 * <pre><b>【功能】</b><i>
	 * 将ECC公私钥对装载到全部加密机中，密钥索引由传入的keyIndex决定。
	 * </i></pre>
	 * @param curveFlag 配置密钥的椭圆曲线参数。
	 * @param publicKey ECC公钥。
	 * @param privateKey 外部设备保存的密文密钥。
	 * @param keyIndex 该密钥的存储位置。
	 * @param keyTag 密钥存储的标签（保存密钥时存入密钥数据库），GBK编码后最大长度为16字节。
	 * @throws TAException
	 */
	public void E1_loadECCKeyPair(int curveFlag,byte[] publicKey,byte[] privateKey,int keyIndex,String keyTag) throws TAException
	{
        //0.检查参数
		try
		{
			//0.21检查标签长度，标签字节长度不得超过16个字节，否则加密机报错
			if(keyTag!=null && keyTag.getBytes("GBK").length>16)
			{
				//记录
				Logger.appendError("Value of parameter keyTag <%s> Invalid.",keyTag);
				//抛出
				throw new TAException("Value of parameter keyTag <%s> Invalid.",keyTag);
			}
		}
		catch (UnsupportedEncodingException e)//转换异常
		{
			//记录
			Logger.appendError("Exception when transcoding.Exception message:"+e.getMessage());
			throw new TAException("Exception when transcoding.Exception message:"+e.getMessage());
		}
		//0.22若keyTag为空，则赋空字符串
		String newKeyTag = "";
		// A null tag and an empty tag are handled the same way, so the tag is sent with a length
		// of "00".
		if(keyTag==null||keyTag.length()==0)
			newKeyTag = "";
		else
			newKeyTag = keyTag;
		
		//1.生成命令
		Bytes bytes=null;
		//1.1包头
		bytes=Driver.Commands.CommandE1.packageBuffer();
		//1.2椭圆曲线参数
		bytes.writeString("%02d",curveFlag);
		//1.3ECC公钥
		bytes.writeBytes(publicKey);
		//1.4ECC私钥
		bytes.writeString("%04d", privateKey.length);
		bytes.writeBytes(privateKey);
		//1.5密钥存储的索引
		bytes.writeString("%04d",keyIndex);
		//1.6密钥存储的标签
		try 
		{
			// The length written is the GBK byte count, not the character count. For example, two
			// Chinese characters give "04", which is why the check above also uses GBK bytes.
			bytes.writeString("%02d", newKeyTag.getBytes("GBK").length);//标签字节长度
			bytes.writeBytes(newKeyTag.getBytes("GBK"));//标签
		} 
		catch (UnsupportedEncodingException e) 
		{
			//记录
			Logger.appendError("Exception when transcoding.Exception message:"+e.getMessage());
			throw new TAException("Exception when transcoding.Exception message:"+e.getMessage());
		}
		
		//2.送全部加密机，接收返回
		byte[] msg=bytes.getBytes();
		// The same packet is sent to every HSM. Responses are checked in order and the first
		// failure throws, so devices earlier in the list may already hold the key.
		ArrayList<byte[]> rspList = comm.bufferSwap2All(msg);
		int rspsSize = rspList.size();
		for (int i=0;i<rspsSize;i++)
		{
			byte[] rsp = rspList.get(i);
			int rc=Driver.Commands.CommandE1.checkResponse(rsp);
			if (rc!=0)
			{
				Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
				throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
			}
			//3.解析结果
			//全部成功，无需返回任何参数
			bytes=new Bytes(rsp);
			bytes.setOffset(2);
		}
	}
	
    /**
     * ECC密钥对装载到指定主机的加密机。
     * @param curveFlag 配置密钥的椭圆曲线参数。
     * @param publicKey ECC公钥。
     * @param privateKey 外部设备保存的密文密钥。
     * @param keyIndex 该密钥的存储位置。
     * @param keyTag 密钥存储的标签，GBK编码后最大长度为16字节。
     * @param host 目标加密机主机。
     * @throws TAException
     */
    public void E1_loadECCKeyPairByHost
            (int curveFlag,byte[] publicKey,byte[] privateKey,int keyIndex,String keyTag,String host) throws TAException
    {
        //0.检查参数
        try
        {
            //0.21检查标签长度，标签字节长度不得超过16个字节，否则加密机报错
            if(keyTag!=null && keyTag.getBytes("GBK").length>16)
            {
                //记录
                Logger.appendError("Value of parameter keyTag <%s> Invalid.",keyTag);
                //抛出
                throw new TAException("Value of parameter keyTag <%s> Invalid.",keyTag);
            }
        }
        catch (UnsupportedEncodingException e)//转换异常
        {
            //记录
            Logger.appendError("Exception when transcoding.Exception message:"+e.getMessage());
            throw new TAException("Exception when transcoding.Exception message:"+e.getMessage());
        }
        //0.22若keyTag为空，则赋空字符串
        String newKeyTag = "";
        // A null tag and an empty tag are both sent with a length of "00".
        if(keyTag==null||keyTag.length()==0)
            newKeyTag = "";
        else
            newKeyTag = keyTag;

        //1.生成命令
        Bytes bytes=null;
        //1.1包头
        bytes=Driver.Commands.CommandE1.packageBuffer();
        //1.2椭圆曲线参数
        bytes.writeString("%02d",curveFlag);
        //1.3ECC公钥
        bytes.writeBytes(publicKey);
        //1.4ECC私钥
        bytes.writeString("%04d", privateKey.length);
        bytes.writeBytes(privateKey);
        //1.5密钥存储的索引
        bytes.writeString("%04d",keyIndex);
        //1.6密钥存储的标签
        try
        {
            // The tag length is counted in GBK bytes, matching the 16-byte check above.
            bytes.writeString("%02d", newKeyTag.getBytes("GBK").length);//标签字节长度
            bytes.writeBytes(newKeyTag.getBytes("GBK"));//标签
        }
        catch (UnsupportedEncodingException e)
        {
            //记录
            Logger.appendError("Exception when transcoding.Exception message:"+e.getMessage());
            throw new TAException("Exception when transcoding.Exception message:"+e.getMessage());
        }

        //2.送硬件，接收返回
        byte[] msg=bytes.getBytes();
        // Unlike E1_loadECCKeyPair, this loads the key into a single named host, so other HSMs are
        // not updated.
        byte[] rsp = comm.buffSwap(host,msg);
        int rc=Driver.Commands.CommandE1.checkResponse(rsp);
        if (rc!=0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        //3.解析结果
        //成功，无需返回任何参数
        bytes = new Bytes(rsp);
        bytes.setOffset(2);
    }
  	
    /**
     * 获取RSA公钥
     * @param keyIndex RSA密钥索引
     * @return RSA公钥数据
     * @throws TAException
     */
    public byte[] getRSAPublicKey(int keyIndex) throws TAException {
    	// The index is written as four digits with no "K" prefix; for example, 7 becomes "0007".
    	Bytes bytes=Driver.Commands.CommandGetRSAPublic.packageBuffer("%04d", keyIndex);

    	byte[] msg=bytes.getBytes();
    	byte[] rsp=comm.buffSwap(msg);
    	int rc=Driver.Commands.CommandGetRSAPublic.checkResponse(rsp);

    	if (rc!=0)
        {
            // Error codes here are mapped through ErrorCodes250, not Driver.ErrorCodes as in the
            // other commands.
            Logger.appendError(ErrorCodes250.getInstance(rc), "Failed.");
            throw new TAException(ErrorCodes250.getInstance(rc), "Failed.");
        }

        bytes=new Bytes(rsp);
        bytes.setOffset(4);
        // Everything after the 4-byte header is returned as the public key.
        byte result[] = bytes.ReadByteArray();
    	return result;
    }
    
}
