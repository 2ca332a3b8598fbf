package cn.torbenia.hsmApi.hsmGeneralFinance;
import cn.torbenia.SJJ1310.devices.Driver;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.logger.Logger;
import cn.torbenia.net.Communication;
import java.util.ArrayList;

public class hsmGeneralFinance {
    private HardLib hardLib = null;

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
