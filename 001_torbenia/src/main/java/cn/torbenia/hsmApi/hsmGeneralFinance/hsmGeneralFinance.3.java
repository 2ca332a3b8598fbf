package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

/**
 * Thin wrapper over the device handle: each method checks or defaults its arguments, sends one
 * command (two for the combined PIN operations) and, in some methods, rejects short or empty
 * replies before passing the result back.
 */
public class hsmGeneralFinance {
    // Device handle through which every command here is sent.
    private HardLib hardLib = null;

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
}
