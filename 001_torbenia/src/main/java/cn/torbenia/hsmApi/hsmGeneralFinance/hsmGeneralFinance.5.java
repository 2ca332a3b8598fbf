package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.torbenia.SJJ1310.devices.Driver;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.Validator;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

public class hsmGeneralFinance {
    private HardLib hardLib = null;

    /**
     * <br>
     * <font size="4"><b>英文描述 : <b></font>
     *
     * <br>
     * <font size="4"><b>中文描述 : 秘钥属性信息；
     *
     */
    public class SymmKeyAttribute {

        /**
         * <pre>
         *"--10: 安全密钥，中间可用于转加密或直接加解密运算
         * --20: 用户密钥，可用于直接或间接地进行加解密运
         *
         */
        // 秘钥类型 10: 安全密钥usange hex; 20: 用户密钥usange hex;特殊说明：30是主密钥
        int keyType;

        // 与索引对应的秘钥数据的算法, 'X': des, 'R': SM4,'N': AES128，'M': AES192，'L': AES256,'P': SM1,'Q': SM7, 'Z': DESede；
        char keyAlg;

        // 秘钥属性；
        String keyCV;

        // 标签；
        String label;

        // 秘钥加载/修改 时间；
        String updateTime;

        /**
         * <br>
         * <font size="4"><b>英文描述 : <b></font>
         *
         * <br>
         * <font size="4"><b>中文描述 : 获取秘钥类型 10: 安全密钥usange hex; 20: 用户密钥usange
         *
         */
        public int getKeyType() {
            return keyType;
        }

        /**
         * <br>
         * <font size="4"><b>英文描述 : <b></font>
         *
         * <br>
         * <font size="4"><b>中文描述 : 秘钥算法，说明:'X': des, 'R': SM4,'N': AES128，'M': AES192，'L':
         * AES256,'P': SM1,'Z': DESede；
         *
         */
        public char getKeyAlgFlag() {
            return keyAlg;
        }

        /**
         * <br>
         * <font size="4"><b>英文描述 : <b></font>
         *
         * <br>
         * <font size="4"><b>中文描述 :
         * 获得密钥的属性信息，即如果该密钥存在属性信息返回其16进制字符串编码，否则为空字符串“”；
         *
         */
        public String getKeyCV() {
            return keyCV;
        }

        /**
         * <br>
         * <font size="4"><b>英文描述 : <b></font>
         *
         * <br>
         * <font size="4"><b>中文描述 : 获取标签信息，最长16个字符；
         *
         */
        public String getKeyLabel() {
            return label;
        }

        /**
         * <br>
         * <font size="4"><b>英文描述 : <b></font>
         *
         * <br>
         * <font size="4"><b>中文描述 : 获取密钥最近修改（加载）时间；
         *
         */
        public String getUpdateTime() {
            return updateTime;
        }

    }

    public static int maxBlockSize = 4096;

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


}
