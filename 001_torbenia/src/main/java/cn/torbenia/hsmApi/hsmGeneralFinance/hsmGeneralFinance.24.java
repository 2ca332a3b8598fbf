package cn.torbenia.hsmApi.hsmGeneralFinance;
import cn.torbenia.SJJ1310.devices.Driver;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.generalCloud.SplitInfo;
import cn.torbenia.hsmApi.generalCloud.ThreadDecOfBigData;
import cn.torbenia.hsmApi.generalCloud.ThreadEncOfBigData;
import cn.torbenia.hsmApi.hsmGeneralFinance.Utils.FileUtils;
import cn.torbenia.kits.Forms;
import cn.torbenia.logger.Logger;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与加密设备交互的类
 *
 * @ClassName hsmGeneralFinance
 */
public class hsmGeneralFinance {
    private HardLib hardLib = null;

    /**
     * 密钥属性
     */
    public class SymmKeyAttribute {
        /**
         * 密钥类型
         */
        int keyType;
        /**
         * 密钥算法
         */
        char keyAlg;
        /**
         * 密钥校验值
         */
        String keyCV;
        /**
         * 密钥标签
         */
        String label;
        /**
         * 更新时间
         */
        String updateTime;

        /**
         * 获取密钥类型
         *
         * @return 密钥类型
         */
        public int getKeyType() {
            return keyType;
        }

        /**
         * 获取算法标识
         *
         * @return 算法标识
         */
        public char getKeyAlgFlag() {
            return keyAlg;
        }

        /**
         * 获取密钥校验值
         *
         * @return 密钥校验值
         */
        public String getKeyCV() {
            return keyCV;
        }

        /**
         * 获取密钥标签
         *
         * @return 密钥标签
         */
        public String getKeyLabel() {
            return label;
        }

        /**
         * 获取更新时间
         *
         * @return 更新时间
         */
        public String getUpdateTime() {
            return updateTime;
        }
    }

    /**
     * 用于bufferEncrypt的分段加解密RAM块的最大尺寸。
     */
    public static int maxBlockSize = 2048 * 2;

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
}
