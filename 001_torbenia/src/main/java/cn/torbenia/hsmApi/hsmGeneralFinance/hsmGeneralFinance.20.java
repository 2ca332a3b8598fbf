package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class hsmGeneralFinance
{
    private HardLib hardLib;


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

}
