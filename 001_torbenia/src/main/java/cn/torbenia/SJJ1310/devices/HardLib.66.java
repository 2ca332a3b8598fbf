package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;
import java.util.List;

/**
 * Each public method checks its parameters, packs one device command, exchanges it through
 * comm.buffSwap, and throws a TAException carrying the device error code when checkResponse
 * returns non-zero.
 */
public class HardLib extends BaseHardLib {

    //------------------------------------------------------------new AP----------------------------------------------------------------------
    /**
     * 加解密(LatinAmerican) 命令 LW
     *
     * @param algPattern         加解密模式
     * @param decEnc
     * @param keyType            密钥类型
     * @param key                保护密钥索引或密文
     * @param proKeyDisperFactor 保护密钥分散因子
     * @param sessionKeyType     会话密钥类型
     * @param sessionKeyFactor   会话密钥因子
     * @param IV                 初始变量
     * @param addData            附加数据
     * @return 设备返回的数据
     * @throws TAException
     */
    public byte[] GCM_LW(int algPattern, int decEnc, int keyType, Object key, String proKeyDisperFactor, int sessionKeyType, String sessionKeyFactor,
            String IV, byte[] addData) throws TAException {
        String Keystr = null;
        if (key instanceof Integer) {
            if (((Integer) key).intValue() > 2048 || ((Integer) key).intValue() < 1) {
                Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'", new Object[0]);
                throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
            }
            // Index keys are written as "K" followed by four zero-padded digits, so 7 becomes
            // "K0007". This is why the index is limited to 1..2048, which always fits in four
            // digits.
            Keystr = String.format("K%04d", (Integer) key);
        } else if (key instanceof String) {
            // A String key is passed through unchecked as the key text. Its length is not
            // validated here.
            Keystr = (String) key;
        } else {
            Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.", new Object[0]);
            throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
        }

        int proKeyDisperFactorLevel = 0;
        if (proKeyDisperFactor != null) {
            // The factor length counts characters, and each level is one 32-character block. For
            // example, 64 characters gives level 2, and 288 characters gives level 9, which is
            // rejected. An empty string passes with level 0.
            proKeyDisperFactorLevel = proKeyDisperFactor.length() / 32;
            if (proKeyDisperFactor.length() % 32 != 0 || proKeyDisperFactorLevel > 8) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                        String.format("Length of deriveFactor <%d> Invalid.", proKeyDisperFactor.length()), new Object[0]);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                        String.format("Length of deriveFactor <%d> Invalid.", proKeyDisperFactor.length()));
            }
        } else {
            // A null factor is sent as level 0 with no factor text. This keeps the "%02X%s" field
            // present but empty.
            proKeyDisperFactor = "";
        }

        // Session types 2 and 5 need a 32-character factor. Type 0 sends an empty factor. Any
        // other type sends sessionKeyFactor exactly as given, including null, which String.format
        // writes as "null".
        switch (sessionKeyType) {
            case 0:
                sessionKeyFactor = "";
                break;
            case 2:
                if (sessionKeyFactor == null) {
                    Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyType});
                    throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyType});
                }
                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyFactor.length(),
                            sessionKeyType});
                    throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyFactor.length(),
                            sessionKeyType});
                }
                break;
            case 5:
                if (sessionKeyFactor == null) {
                    Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyType});
                    throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyType});
                }
                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyFactor.length(),
                            sessionKeyType});
                    throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyFactor.length(),
                            sessionKeyType});
                }
                break;
            default:
                break;
        }
        byte[] msg;
        byte[] rsp;
        int RC;
        Bytes bytes = null;
        // Builds the LW request in this field order: mode, direction, key type, key, factor level
        // and factors, session type and factor, IV length and IV, then the data length. The IV
        // length is counted in bytes as IV.length() / 2, so a 24-character hex IV is sent as
        // "000C". A null IV or addData throws NullPointerException here, because nothing above
        // checks them.
        bytes = Driver.Commands.CommandLW.packageBuffer("%02d%02d%03X%s%02X%s%02X%s%04X%s%04X", algPattern, decEnc, keyType, Keystr, proKeyDisperFactorLevel,
                proKeyDisperFactor, sessionKeyType, sessionKeyFactor, IV.length() / 2, IV, addData.length);
        // The raw addData bytes follow the hex length field directly, so the byte count written
        // just above must match addData.length.
        bytes.writeBytes(addData);
        msg = bytes.getBytes();
        rsp = comm.buffSwap(msg);
        RC = Driver.Commands.CommandLW.checkResponse(rsp);
        if (RC != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(RC), "Failed.", new Object[0]);
            throw new TAException(Driver.ErrorCodes.getInstance(RC), "Failed.");
        }
        bytes = new Bytes(rsp);
        // Skips the four leading response bytes before the payload. checkResponse has already
        // accepted them, and the reply data starts at offset 4.
        bytes.setOffset(4);
        // The reply length is four hex characters, so at most 0xFFFF bytes can be read. For
        // example, "0020" reads 32 bytes.
        int k = bytes.ReadInteger(4, 16);
        byte[] decData = bytes.ReadByteArray(k);
        return decData;
    }

    //------------------------------------------------------------new AP----------------------------------------------------------------------
    //-------------------------------------------------------------MAC运算（LatinAmerica）--LX----------------------------------------------------------
    /**
     * GCM_LX（MAC生成(LatinAmerica)）
     *
     * @param algPattern         加解密模式
     * @param decEnc
     * @param keyType            密钥类型
     * @param key                保护密钥索引或密文
     * @param proKeyDisperFactor 保护密钥分散因子
     * @param sessionKeyType     会话密钥类型
     * @param sessionKeyFactor   会话密钥因子
     * @param dataTag            数据标志，取值0到3
     * @param GCMData            GCM数据
     * @param context            上下文数据
     * @return 处理后的GCM数据和上下文数据
     * @throws TAException
     */
    public List<byte[]> GCM_LX(int algPattern, int decEnc, int keyType, Object key, String proKeyDisperFactor, int sessionKeyType, String sessionKeyFactor,
            int dataTag, byte[] GCMData, byte[] context) throws TAException {
        switch (sessionKeyType) {
            case 0:
                sessionKeyFactor = "";
                break;
            case 2:
                if (sessionKeyFactor == null) {
                    Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyType});
                    throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyType});
                }
                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyFactor.length(),
                            sessionKeyType});
                    throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyFactor.length(),
                            sessionKeyType});
                }
                break;
            case 5:
                if (sessionKeyFactor == null) {
                    Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyType});
                    throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyType});
                }
                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyFactor.length(),
                            sessionKeyType});
                    throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyFactor.length(),
                            sessionKeyType});
                }
                break;
            default:
                break;
        }
        String Keystr = null;
        if (key instanceof Integer) {
            if (((Integer) key).intValue() > 2048 || ((Integer) key).intValue() < 1) {
                Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'", new Object[0]);
                throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
            }
            Keystr = String.format("K%04d", (Integer) key);
        } else if (key instanceof String) {
            Keystr = (String) key;
        } else {
            Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.", new Object[0]);
            throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
        }

        int proKeyDisperFactorLevel = 0;
        if (proKeyDisperFactor != null) {
            proKeyDisperFactorLevel = proKeyDisperFactor.length() / 32;
            if (proKeyDisperFactor.length() % 32 != 0 || proKeyDisperFactorLevel > 8) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                        String.format("Length of deriveFactor <%d> Invalid.", proKeyDisperFactor.length()), new Object[0]);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                        String.format("Length of deriveFactor <%d> Invalid.", proKeyDisperFactor.length()));
            }
        } else {
            proKeyDisperFactor = "";
        }
        // dataTag is written with "%01d", so only 0..3 keep the field to a single digit.
        if (dataTag > 3 || dataTag < 0) {
            Logger.appendError("Value of parameter dataTag Invalid ,between '0' and '3'", new Object[0]);
            throw new TAException("Value of parameter dataTag Invalid ,between '0' and '3'");
        }
        /**
         * gcmdata长度必须在[0,4096]
         */
        if (GCMData.length > 4096) {
            Logger.appendError("Length of parameter GCMData Invalid.<%d>", new Object[]{GCMData.length});
            throw new TAException("Length of parameter GCMData Invalid.<%d>", new Object[]{GCMData.length});
        }
        /**
         * context的长度必须是[0,8192]
         */
        if (context.length > 8192) {
            Logger.appendError("Length of parameter context Invalid.<%d>", new Object[]{context.length});
            throw new TAException("Length of parameter context Invalid.<%d>", new Object[]{context.length});
        }
        byte[] msg;
        byte[] rsp;
        int RC;
        Bytes bytes = null;
        // LX sends the same key and factor fields as LW. After them come a one-digit dataTag, the
        // GCM data with a four-hex-digit length, and the context with its own four-hex-digit
        // length.
        bytes = Driver.Commands.CommandLX.packageBuffer("%02d%02d", algPattern, decEnc);
        bytes.writeString("%03X%s", new Object[]{keyType, Keystr});
        bytes.writeString("%02X%s", new Object[]{proKeyDisperFactorLevel, proKeyDisperFactor});
        bytes.writeString("%02X%s", new Object[]{sessionKeyType, sessionKeyFactor});
        bytes.writeString("%01d%04X", new Object[]{dataTag, GCMData.length});
        bytes.writeBytes(GCMData);
        bytes.writeString("%04X", new Object[]{context.length});
        bytes.writeBytes(context);
        msg = bytes.getBytes();
        rsp = comm.buffSwap(msg);
        RC = Driver.Commands.CommandLX.checkResponse(rsp);
        if (RC != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(RC), "Failed.", new Object[0]);
            throw new TAException(Driver.ErrorCodes.getInstance(RC), "Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        List<byte[]> ret = new ArrayList<>(2);
        // The reply carries two length-prefixed blocks in a fixed order: the GCM data first, then
        // the updated context. The returned list keeps that order, index 0 then index 1.
        int k = bytes.ReadInteger(4, 16);
        byte[] gcmDataByte = bytes.ReadByteArray(k);
        ret.add(gcmDataByte);
        int m = bytes.ReadInteger(4, 16);
        byte[] contextByte = bytes.ReadByteArray(m);
        ret.add(contextByte);
        return ret;
    }

    //	------------------------------------------------------MAC校验(LatinAmerican)-（LY）--------------------------------------------
    /**
     * MAC校验(LatinAmerican)（LY）
     *
     * @param algPattern         加解密模式
     * @param decEnc
     * @param keyType            密钥类型
     * @param key                保护密钥索引或密文
     * @param proKeyDisperFactor 保护密钥分散因子
     * @param sessionKeyType     会话密钥类型
     * @param sessionKeyFactor   会话密钥因子
     * @param context            上下文数据
     * @param tagLen             标签长度，decEnc为1时取值1到16
     * @param tags               标签数据
     * @return decEnc为1时返回标签数据，否则返回true
     * @throws TAException
     */
    public Object GCM_LY(int algPattern, int decEnc, int keyType, Object key, String proKeyDisperFactor, int sessionKeyType,
            String sessionKeyFactor, byte[] context, int tagLen, byte[] tags) throws TAException {

        // tagLen is only checked and sent when decEnc is 1, where the device returns a tag of that
        // length. For any other decEnc value, the tags supplied by the caller are sent to be
        // verified instead.
        if (decEnc == 1 && (tagLen > 16 || tagLen < 1)) {
            Logger.appendError("Value of parameter tagLen Invalid ,between '1' and '16'", new Object[0]);
            throw new TAException("Value of parameter tagLen Invalid ,between '1' and '16'");
        }
        switch (sessionKeyType) {
            case 0:
                sessionKeyFactor = "";
                break;
            case 2:
                if (sessionKeyFactor == null) {
                    Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyType});
                    throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyType});
                }
                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyFactor.length(),
                            sessionKeyType});
                    throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyFactor.length(),
                            sessionKeyType});
                }
                break;
            case 5:
                if (sessionKeyFactor == null) {
                    Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyType});
                    throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyType});
                }
                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyFactor.length(),
                            sessionKeyType});
                    throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", new Object[]{sessionKeyFactor.length(),
                            sessionKeyType});
                }
                break;
            default:
                break;
        }
        String Keystr = null;
        if (key instanceof Integer) {
            if (((Integer) key).intValue() > 2048 || ((Integer) key).intValue() < 1) {
                Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'", new Object[0]);
                throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
            }
            Keystr = String.format("K%04d", (Integer) key);
        } else if (key instanceof String) {
            Keystr = (String) key;
        } else {
            Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.", new Object[0]);
            throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
        }

        int proKeyDisperFactorLevel = 0;
        if (proKeyDisperFactor != null) {
            proKeyDisperFactorLevel = proKeyDisperFactor.length() / 32;
            if (proKeyDisperFactor.length() % 32 != 0 || proKeyDisperFactorLevel > 8) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                        String.format("Length of deriveFactor <%d> Invalid.", proKeyDisperFactor.length()), new Object[0]);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                        String.format("Length of deriveFactor <%d> Invalid.", proKeyDisperFactor.length()));
            }
        } else {
            proKeyDisperFactor = "";
        }

        byte[] msg;
        byte[] rsp;
        int RC;
        Bytes bytes = null;
        bytes = Driver.Commands.CommandLY.packageBuffer("%02d%02d", algPattern, decEnc);
        bytes.writeString("%03X%s", new Object[]{keyType, Keystr});
        bytes.writeString("%02X%s", new Object[]{proKeyDisperFactorLevel, proKeyDisperFactor});
        bytes.writeString("%02X%s", new Object[]{sessionKeyType, sessionKeyFactor});
        bytes.writeString("%04X", new Object[]{context.length});
        bytes.writeBytes(context);

        // The tag field depends on decEnc. When decEnc is 1, only the requested length is sent as
        // two hex digits. Otherwise the tag length is sent in two hex digits followed by the tag
        // bytes, so tags must not be null and must be at most 255 bytes long.
        if (decEnc == 1) {
            bytes.writeString("%02X", new Object[]{tagLen});
        } else {
            bytes.writeString("%02X", new Object[]{tags.length});
            bytes.writeBytes(tags);
        }
        msg = bytes.getBytes();
        rsp = comm.buffSwap(msg);
        RC = Driver.Commands.CommandLY.checkResponse(rsp);
        if (RC != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(RC), "Failed.", new Object[0]);
            throw new TAException(Driver.ErrorCodes.getInstance(RC), "Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // When decEnc is 1, the method returns the tag bytes, read with a two-hex-digit length.
        // Otherwise it returns Boolean true, because a non-zero RC has already thrown. Callers
        // must therefore cast the Object they receive according to decEnc.
        if (decEnc == 1) {
            int k = bytes.ReadInteger(2, 16);
            byte[] gcmDataByte = bytes.ReadByteArray(k);
            return gcmDataByte;
        }
        return true;
    }
    //--------------------------------------------------------------CW命令----------------------------------------------------

    /**
     * 命令（CW）
     *
     * @param CVK         CVK索引或密文
     * @param mainAccount 主账号
     * @param deadTime    截止日期
     * @param serviceCode 服务码
     * @return 设备返回的结果
     * @throws Exception
     * @throws TAException
     */
    public String CW(Object CVK, String mainAccount, String deadTime, String serviceCode) throws Exception {

        String CVKStr = null;
        if (CVK instanceof Integer) {
            if (((Integer) CVK).intValue() > 2048 || ((Integer) CVK).intValue() < 1) {
                Logger.appendError("Value of parameter CVK Invalid, between '1' and '2048'", new Object[0]);
                throw new TAException("Value of parameter CVK Invalid, between '1' and '2048'");
            }
            CVKStr = String.format("K%04d", (Integer) CVK);
        } else if (CVK instanceof String) {
            CVKStr = (String) CVK;
        } else {
            Logger.appendError("Value of parameter CVK Invalid, it must be 'int' or 'string'", new Object[0]);
            throw new TAException("Value of parameter CVK Invalid, it must be 'int' or 'string'");
        }
        if (deadTime.length() != 4) {
            Logger.appendError("Length of parameter deadTime <%d> Invalid.", new Object[]{deadTime.length()});
            throw new TAException("Length of parameter deadTime <%d> Invalid.", new Object[]{deadTime.length()});
        }
        if (serviceCode.length() != 3) {
            Logger.appendError("Length of parameter serviceCode <%d> Invalid.", new Object[]{serviceCode.length()});
            throw new TAException("Length of parameter serviceCode <%d> Invalid.", new Object[]{serviceCode.length()});
        }
        byte[] msg;
        byte[] rsp;
        int RC;
        // The ";" separates the account from the expiry date and service code. deadTime must be
        // exactly 4 characters and serviceCode exactly 3, but mainAccount is not checked and is
        // passed through as given.
        Bytes bytes = Driver.Commands.CommandCW.packageBuffer("%s%s%s%s%s", CVKStr, mainAccount, ";", deadTime, serviceCode);
        msg = bytes.getBytes();
        rsp = comm.buffSwap(msg);
        RC = Driver.Commands.CommandCW.checkResponse(rsp);
        if (RC != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(RC), "Failed.", new Object[0]);
            throw new TAException(Driver.ErrorCodes.getInstance(RC), "Failed.");
        }
        String ret = null;
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // The result is read as a string from the rest of the reply after the 4-byte response
        // header.
        ret = bytes.ReadString();
        return ret;
    }

    //---------------------------------非对称密钥加密-C5--------------------------------
    /**
     * 非对称密钥加密-C5
     */
    @Deprecated
    public byte[] C5_DigitalEnvelopeExportKey(int algPattern, byte[] publicKey, int randomAlgPattern, int exportAlg, int keyIndex, String proKeyDisperFactor) throws TAException {
        // The index is only range-checked when algPattern is 1, and 0 is accepted there as well.
        // For other patterns, keyIndex is sent as given in a four-digit "%04d" field.
        if (algPattern == 1 && (keyIndex > 2048 || keyIndex < 0)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                    String.format("Length of keyIndex <%d> Invalid.", keyIndex), new Object[0]);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                    String.format("Length of keyIndex <%d> Invalid.", keyIndex));
        }
        int proKeyDisperFactorLevel = 0;
        if (proKeyDisperFactor != null) {
            proKeyDisperFactorLevel = proKeyDisperFactor.length() / 32;
            if (proKeyDisperFactor.length() % 32 != 0 || proKeyDisperFactorLevel > 8) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                        String.format("Length of deriveFactor <%d> Invalid.", proKeyDisperFactor.length()), new Object[0]);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                        String.format("Length of deriveFactor <%d> Invalid.", proKeyDisperFactor.length()));
            }
        } else {
            proKeyDisperFactor = "";
        }

        byte[] msg;
        byte[] rsp;
        int RC;
        // The C5 length fields are decimal, unlike the hex lengths in LW, LX and LY. A 256-byte
        // public key is sent as "0256".
        Bytes bytes = Driver.Commands.CommandC5.packageBuffer("%02d%04d", algPattern, publicKey.length);
        bytes.writeBytes(publicKey);
        bytes.writeString("%02d%01d%04d", new Object[]{randomAlgPattern, exportAlg, keyIndex});

        // The factor level and factors are sent only when exportAlg is 1. The level is decimal
        // here, so 2 blocks become "02".
        if (exportAlg == 1) {
            bytes.writeString("%02d%s", new Object[]{proKeyDisperFactorLevel, proKeyDisperFactor});
        }
        msg = bytes.getBytes();
        rsp = comm.buffSwap(msg);
        RC = Driver.Commands.CommandC5.checkResponse(rsp);
        if (RC != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(RC), "Failed.", new Object[0]);
            throw new TAException(Driver.ErrorCodes.getInstance(RC), "Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // The reply length is read with the default ReadInteger form, with no hex radix given,
        // unlike the other commands here.
        int k = bytes.ReadInteger(4);
        byte[] ret = bytes.ReadByteArray(k);
        return ret;

    }

}
