package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;
import java.util.List;

public class HardLib extends BaseHardLib {

    /**
     * 导入用户私钥（MB指令）
     * 
     * @param proKeyTepe 取值 1~3
     * @param ID 长度必须为 1~256 字节
     * @return List<byte[]> 签名数据[0]和加密数据[1]
     * @throws TAException 参数非法或设备返回错误时
     */
    @SuppressWarnings({
            "unused", "unchecked"
    })
    public List<byte[]> MB_ImportUserPrivateKey(int encAlgModel, int keyType, Object key,
                                                String disperFactor, int sessionType, String sessionFactor, String Iv,
                                                int proKey, byte[] ID, int proKeyTepe)
        throws TAException {
        if (encAlgModel > 1) {
            Logger.appendError("Value of parameter encAlgModel Invalid, between '0' and '1'");
            throw new TAException(
                "Value of parameter encAlgModel Invalid, between '0' and '1'");
        }
        if (keyType != 0 && keyType != 265
            && keyType != 17) {
            Logger.appendError("Value of parameter keyType <%d> Invalid.", keyType);
            throw new TAException("Value of parameter keyType <%d> Invalid.", keyType);
        }
        // The header puts encAlgModel in two hex digits and keyType in three. For example, 1 and
        // 17 give "01011", and 265 gives "109".
        Bytes bytes = Driver.Commands.CommandMB.packageBuffer("%02x%03x", encAlgModel, keyType);
        if (key instanceof String) {
            bytes.writeString((String) key);
        } else if (key instanceof Integer) {
            if (Integer.valueOf(proKey) > 2048 || Integer.valueOf(proKey) < 1) {
                Logger.appendError(
                    "Value of parameter proKey Invalid, between '1' and '2048'");
                throw new TAException(
                    "Value of parameter proKey Invalid, between '1' and '2048'");
            }
            // An integer key is sent as an internal index, K plus four digits. Key 5 is written as
            // "K0005".
            bytes.writeString("K%04d",(Integer) key);
        } else {
            Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
        }

        // The group count is length/32, so up to 8 groups, or 256 characters, pass this check. A
        // 64-character factor is sent as "02" followed by the factor.
        if (disperFactor.length() / 32 > 8 || disperFactor.length() / 32 < 0) {
            Logger.appendError(
                "Length of parameter disperFactor <%d> Invalid,it must be '0' and '8'",
                disperFactor.length());
            throw new TAException(
                "Length of parameter disperFactor <%d> Invalid,it must be '0' and '8'",
                disperFactor.length());
        }
        bytes.writeString("%02d%s", disperFactor.length() / 32, disperFactor);
        if (sessionType < 0 || sessionType > 4) {
            Logger.appendError("Value of parameter sessionType <%d> Invalid.", sessionType);
            throw new TAException("Value of parameter sessionType <%d> Invalid.", sessionType);
        }
        bytes.writeString("%02d", sessionType);
        // Only session types 1 and 2 carry a session factor, and it must be exactly 4 characters.
        // Other types write only the two-digit type.
        if (sessionType == 1 || sessionType == 2) {
            if (sessionFactor.length() != 4) {
                Logger.appendError("Value of parameter sessionFactor <%s> Invalid.",
                    sessionFactor);
                throw new TAException("Value of parameter sessionFactor <%s> Invalid.",
                    sessionFactor);
            }
            bytes.writeString("%s", sessionFactor);
        }
        // The IV is written only in mode 1. Mode 0 sends none.
        if (encAlgModel == 1) {
            bytes.writeString("%s", Iv);
        }
        // proKey is written as four decimal digits even when a String key was given.
        bytes.writeString("%04d", proKey);
        if (ID.length < 1 || ID.length > 256) {
            Logger.appendError(
                "Length of parameter ID <%d> Invalid,it must be '1' and '256'", ID.length);
            throw new TAException(
                "Length of parameter ID <%d> Invalid,it must be '1' and 256'", ID.length);
        }
        // ID goes as a four-digit decimal length and then the raw bytes. A 256-byte ID is preceded
        // by "0256".
        bytes.writeString("%04d", ID.length);
        bytes.writeBytes(ID);
        if (proKeyTepe < 1 || proKeyTepe > 3) {
            Logger.appendError(
                "Value of parameter proKeyTepe <%d> Invalid,it must be '1' and '3'",
                proKeyTepe);
            throw new TAException(
                "Value of parameter proKeyTepe <%d> Invalid,it must be '1' and '3'",
                proKeyTepe);
        }
        bytes.writeString("%d", proKeyTepe);
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandMB.checkResponse(rsp);
        List<byte[]> list = new ArrayList<byte[]>();
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        bytes = new Bytes(rsp);
        // The first 4 bytes of the response are skipped as header. The signature comes next and
        // then the encrypted data, each with a four-digit length before it.
        bytes.setOffset(4);
        int sign_length = bytes.ReadInteger(4);
        byte[] sign = bytes.ReadByteArray(sign_length);
        list.add(0, sign);
        int enc_length = bytes.ReadInteger(4);
        byte[] enc = bytes.ReadByteArray(enc_length);
        list.add(1, enc);

        return list;
    }

    /***
     * myECCPrivateKey 为Integer类型时，表示使用的内部密钥区私钥索引；
     * 为byte[]时，直接携带私钥数据（以9999加长度标识）
     * 
     * @return 解密得到的私钥
     * @throws TAException 参数非法或设备返回错误时
     */
    @SuppressWarnings({
            "unchecked", "unused"
    })
    public byte[] DecPEPKAlg(Object myECCPrivateKey, byte[] EndSideECCPublicKey, String HKDF,
                             int privateKeyAlg, byte[] privateKeyCipher)
        throws TAException {
        // Mode "1" is the only mode this method builds.
        Bytes bytes = Driver.Commands.CommandPT.packageBuffer("%d", 1);
        if (myECCPrivateKey instanceof Integer) {
            bytes.writeString("%04d", myECCPrivateKey);
        } else if (myECCPrivateKey instanceof byte[]) {
            // "9999" marks that private key bytes follow instead of an index. A four-digit length
            // comes next, so a 32-byte key is sent as "99990032" plus the bytes.
            bytes.writeString("9999%04d", ((byte[]) myECCPrivateKey).length);
            bytes.writeBytes((byte[]) myECCPrivateKey);
        } else {
            Logger.appendError(
                "Type of parameter myECCPrivateKey Invalid, 'int' or 'byte[]'.");
            throw new TAException(
                "Type of parameter myECCPrivateKey Invalid, 'int' or 'byte[]'.");
        }
        if (EndSideECCPublicKey == null || EndSideECCPublicKey.length == 0) {
            Logger.appendError(
                "Value of parameter EndSideECCPublicKey Invalid, can't be empty");
            throw new TAException(
                "Value of parameter EndSideECCPublicKey Invalid, can't be empty");
        }
        bytes.writeString("%04d", EndSideECCPublicKey.length);
        bytes.writeBytes(EndSideECCPublicKey);
        // A null or empty HKDF is sent as length "0000" with no data. The null case is caught by
        // the second test because "".equals(null) is false.
        if ("".equals(HKDF) || HKDF == null) {
            bytes.writeString("%04d", 0);
        } else {
            bytes.writeString("%04d%s", HKDF.length(), HKDF);
        }

        // privateKeyAlg is written as a single unpadded decimal. Values of 10 or more take extra
        // characters.
        bytes.writeString("%d", privateKeyAlg);
        if (privateKeyCipher == null || privateKeyCipher.length == 0) {
            Logger.appendError(
                "Value of parameter privateKeyCipher Invalid, can't be empty");
            throw new TAException(
                "Value of parameter privateKeyCipher Invalid, can't be empty");
        }
        // The cipher is the last field and has no length prefix, so the device takes the rest of
        // the message.
        bytes.writeBytes(privateKeyCipher);

        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandPT.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        bytes = new Bytes(rsp);
        // 跳过响应头
        bytes.setOffset(4);
        // 获取解密出来的私钥
        int length = bytes.ReadInteger(4);
        byte[] pri_key = bytes.ReadByteArray(length);
        return pri_key;
    }

    /**
     * 将源密钥加密的密文，转加密成目的密钥加密的密文。
     * @param srcKeyType             源密钥类型 
     * @param srcKey                 密钥索引值|密钥密文（密钥索引值范围，1~2048）
     * @param srcDeriveFactor        源密钥派生因子（每32字符一组，最多8组）
     * @param srcCipherData          待翻译密文（最长不超过1968字节）
     * @param srcAlgType             源加密算法（0~2）
     * @param srcIv                  源算法iv（长度1~128）
     * @param srcAddIden             源AAD	附加鉴别数据标识		0：无附加鉴别数据 1：有附加鉴别数据
     * @param srcAdd                 源AAD 附加鉴别数据（最长256字节）
     * @param srcTag                 源Tag 鉴别标签
     * @param distKeyType            目的密钥类型
     * @param distKey                目的密钥索引值|密钥密文（密钥索引值范围，1~2048）
     * @param distDeriveFactor       目的密钥派生因子（每32字符一组，最多8组）
     * @param distAlgType            目的密钥算法（0~2）
     * @param distGeneralIVType      目的算法 iv生成方式：0：由应用提供algIv  1: 由设备生成algIv 
     * @param distIvLen              目的申请加密iv的长度 
     * @param distIv                 目的算法iv
     * @param distAddIden            目的AAD	附加鉴别数据标识	0：无附加鉴别数据 1：有附加鉴别数据
     * @param distAdd                目的AAD 附加鉴别数据（最长256字节）
     * @param distTagLen             目的申请返回Tag的长度 
     * @return ArrayList<Object>
     * @throws TAException TAException
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Object> symmTransferAsymm_ZJ(int srcKeyType, Object srcKey, String srcDeriveFactor, byte[] srcCipherData, int srcAlgType, String srcIv, int srcAddIden, byte[] srcAdd,
    		String srcTag, int distKeyType, Object distKey, String distDeriveFactor, int distAlgType, int distGeneralIVType, int distIvLen, String distIv, int distAddIden, byte[] distAdd, int distTagLen) throws TAException{
    	if (!Driver.KeyType.hasValue(srcKeyType)) {
            Logger.appendError("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
            throw new TAException("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
        }
        // The key type goes out as three upper-case hex digits, so 0x11 becomes "011".
        Bytes bytes = Driver.Commands.CommandZJ.packageBuffer("%03X", srcKeyType);
        String srcKeyStr = null;
        if (srcKey instanceof Integer) {
            if ((Integer) srcKey > 2048 || (Integer) srcKey < 1) {
                Logger.appendError("Value of parameter srcKey Invalid, between '1' and '2048'");
                throw new TAException("Value of parameter srcKey Invalid, between '1' and '2048'");
            }
            // An index is sent as K plus four digits. A String key is written exactly as given.
            srcKeyStr = String.format("K%04d", (Integer) srcKey);
        }
        else if (srcKey instanceof String) {
            srcKeyStr = (String) srcKey;
        }
        else{
            Logger.appendError("Type of parameter srcKey Invalid,it must be 'int' or 'String'.");
            throw new TAException("Type of parameter srcKey Invalid, it must be 'int' or 'String'.");
        }
        bytes.writeString(srcKeyStr);
        
        if (srcDeriveFactor.length() / 32 > 8 || srcDeriveFactor.length() / 32 < 0) {
            Logger.appendError("Length of parameter srcDeriveFactor <%d> Invalid,it must be '0' and '8'", srcDeriveFactor.length());
            throw new TAException("Length of parameter srcDeriveFactor <%d> Invalid,it must be '0' and '8'", srcDeriveFactor.length());
        }
        // Each 32-character block counts as one factor group. A 64-character factor writes "02",
        // then the factor, then a fixed "00". Characters past a multiple of 32 are still written
        // but not counted.
        bytes.writeString("%02d%s00", srcDeriveFactor.length() / 32, srcDeriveFactor);
        // An empty cipher passes this check and is sent as length "0000".
        if (srcCipherData.length > 1968) {
            Logger.appendError("Length of parameter srcCipherData <%d> Invalid,it must be '0' to '1968'", srcCipherData.length);
            throw new TAException("Length of parameter srcCipherData <%d> Invalid,it must be '0' to '1968'", srcCipherData.length);
        }
        bytes.writeString("%04d", srcCipherData.length);
        bytes.writeBytes(srcCipherData);
        if (srcAlgType < 0 || srcAlgType > 2) {
            Logger.appendError("Value of parameter algTsrcAlgTypeype Invalid,it must be '0' or '1' or '2'.");
            throw new TAException("Value of parameter srcAlgType Invalid, it must be '0' or '1' or '2'.");
        }
        bytes.writeString("%d", srcAlgType);
        if (srcIv.length() < 1 || srcIv.length() > 128) {
            Logger.appendError("Length of parameter srcIv <%d> Invalid,it must be '1' to '128'", srcIv.length());
            throw new TAException("Length of parameter srcIv <%d> Invalid,it must be '1' to '128'", srcIv.length());
        }
        // The length written is srcIv.length()/2, the byte count of the hex IV. A 32-character IV
        // is sent as "0016" followed by the 32 characters. An odd length loses its last half byte
        // in the count but not in the text.
        bytes.writeString("%04d%s", srcIv.length() / 2, srcIv);
        if (srcAddIden < 0 || srcAddIden > 1) {
            Logger.appendError("Value of parameter srcAddIden Invalid,it must be '0' or '1'.");
            throw new TAException("Value of parameter srcAddIden Invalid, it must be '0' or '1'.");
        }
        bytes.writeString("%d", srcAddIden);
        // The AAD length and bytes follow only when the flag is 1. An empty array is sent as
        // "0000".
        if (srcAddIden == 1) {
            if (srcAdd.length > 256) {
                Logger.appendError("Length of parameter srcAdd <%d> Invalid,it must be '1' to '256'", srcAdd.length);
                throw new TAException("Length of parameter srcAdd <%d> Invalid,it must be '1' to '256'", srcAdd.length);
            }
            bytes.writeString("%04d", srcAdd.length);
            bytes.writeBytes(srcAdd);
        }
        // A tag is sent only for algorithm types 0 and 1. Its byte count goes in two decimal
        // digits, half the hex length.
        if (srcAlgType == 0 || srcAlgType == 1) {
            if (srcTag.length() / 2 < 1 || srcTag.length() / 2 > 16) {
                Logger.appendError("Length of parameter srcTag <%d> Invalid,it must be '1' to '16'", srcTag.length() / 2);
                throw new TAException("Length of parameter srcTag <%d> Invalid,it must be '1' to '16'", srcTag.length() / 2);
            }
            bytes.writeString("%02d%s", srcTag.length() / 2,srcTag);
        }

        if (!Driver.KeyType.hasValue(distKeyType)) {
            Logger.appendError("Value of parameter distKeyType <%#X> Invalid.", distKeyType);
            throw new TAException("Value of parameter distKeyType <%#X> Invalid.", distKeyType);
        }
        bytes.writeString("%03X", distKeyType);
        String distKeyStr = null;
        if (distKey instanceof Integer) {
            if ((Integer) distKey > 2048 || (Integer) distKey < 1) {
                Logger.appendError("Value of parameter distKey Invalid, between '1' and '2048'");
                throw new TAException("Value of parameter distKey Invalid, between '1' and '2048'");
            }
            distKeyStr = String.format("K%04d",(Integer) distKey);
        }
        else if (distKey instanceof String) {
            distKeyStr = (String) distKey;
        }
        else{
            Logger.appendError("Type of parameter distKey Invalid,it must be 'int' or 'String'.");
            throw new TAException("Type of parameter distKey Invalid, it must be 'int' or 'String'.");
        }
        bytes.writeString(distKeyStr);
        
        if (distDeriveFactor.length() / 32 > 8 || distDeriveFactor.length() / 32 < 0) {
            Logger.appendError("Length of parameter distDeriveFactor <%d> Invalid,it must be '0' and '8'", distDeriveFactor.length());
            throw new TAException("Length of parameter distDeriveFactor <%d> Invalid,it must be '0' and '8'", distDeriveFactor.length());
        }
        bytes.writeString("%02d%s00", distDeriveFactor.length() / 32, distDeriveFactor);
        if (distAlgType < 0 || distAlgType > 2) {
            Logger.appendError("Value of parameter distAlgType Invalid,it must be '0' or '1' or '2'.");
            throw new TAException("Value of parameter distAlgType Invalid, it must be '0' or '1' or '2'.");
        }
        bytes.writeString("%d", distAlgType);
        if (distGeneralIVType < 0 || distGeneralIVType > 1) {
            Logger.appendError("Value of parameter distGeneralIVType Invalid, it must be '0' or '1'");
            throw new TAException("Value of parameter distGeneralIVType Invalid, it must be '0' or '1'");
        }
        // The IV generation mode and the requested IV length are always written. The IV text
        // itself follows only when the application supplies it.
        bytes.writeString("%d%04d", distGeneralIVType, distIvLen);
        if (distGeneralIVType == 0 ){
            if (distIvLen < 1 || distIvLen > 128) {
                Logger.appendError("Length of parameter distIv <%d> Invalid,it must be '1' to '128'", distIv.length());
                throw new TAException("Length of parameter distIv <%d> Invalid,it must be '1' to '128'", distIv.length());
            }
            bytes.writeString("%s",distIv);
        }
        // distAddIden is written as given without a range check. Only the value 1 adds the AAD
        // block.
        bytes.writeString("%d", distAddIden);
        if (distAddIden == 1) {
            if (distAdd.length > 256) {
                Logger.appendError("Length of parameter distAdd <%d> Invalid,it must be '1' to '256'", distAdd.length);
                throw new TAException("Length of parameter distAdd <%d> Invalid,it must be '1' to '256'", distAdd.length);
            }
            bytes.writeString("%04d", distAdd.length);
            bytes.writeBytes(distAdd);
        }
        // The requested tag length is sent only for algorithm types 0 and 1. The response carries
        // a tag in that case too.
        if (distAlgType == 0 || distAlgType == 1) {
            if (distTagLen > 16) {
                Logger.appendError("Value of parameter distTagLen <%d> Invalid, between '1' to '16'", distTagLen);
                throw new TAException("Value of parameter distTagLen <%d> Invalid,between '1' to '16'", distTagLen);
            }
            bytes.writeString("%02d", distTagLen);
        }

        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandZJ.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        ArrayList<Object> ret = new ArrayList<Object>();
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // The result list has no fixed shape. Cipher data comes first only when distAlgType is 1
        // or 2, then the device-made IV only when distGeneralIVType is 1, then the tag only when
        // distAlgType is 0 or 1. Callers must test the same conditions to know which index holds
        // what.
        if (distAlgType == 1 || distAlgType ==2){
           	// The cipher length is four decimal digits read in radix 10, so "0032" means 32 bytes.
           	int cipher_len = bytes.ReadInteger(4, 10);
           	ret.add(bytes.ReadByteArray(cipher_len));
        }
       	if (distGeneralIVType == 1)
       		ret.add(bytes.ReadString(distIvLen*2));
       	if (distAlgType == 0 || distAlgType ==1)
       		ret.add(bytes.ReadString(distTagLen*2));

    	return ret;
    }


}
