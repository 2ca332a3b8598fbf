package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

/**
 * Wraps device calls for MAC, PIN translation and PIN offset work; each method validates its
 * arguments, logs and throws TAException on the first failure, then forwards them unchanged to the
 * hardware library.
 */
public class hsmGeneralFinance {

	/**
	 * Never assigned in the shown code, so every method ends in a NullPointerException when it
	 * reaches the device call unless this field is set elsewhere.
	 */
	private HardLib hardLib = null;

    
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

}
