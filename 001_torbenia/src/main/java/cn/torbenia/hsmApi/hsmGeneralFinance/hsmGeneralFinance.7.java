package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.encoders.Padding;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Batch wrappers around HardLib device commands: validate arguments, join items into one buffer,
 * send it in chunks of at most 4096 bytes, then split the result back into per-item values.
 */
public class hsmGeneralFinance {

    private HardLib hardLib = null;

    /***
     * 对加密输入的待加密数据进行按块加密 <br>
     * 该函数可以对待加密数据进行分块，因此不能用于分组密码算法的计算(如 3DES的CBC)<br>
     * 只能用于计算XOR/ECB模式或流密码<br>
     * 根据paddingMode选择对数据的填充方式<br>
     * paddingMode = 0 将对数据做PBOC标准的填充: | data | 80 | 00..00 | 定长| <br>
     * paddingMode = 1 将对数据做ISO9797-2 Method2的填充: | data | 80 | 00..00 | 定长| <br>
     * paddingMode = 2 将对数据做ISO9797-2 Method1的填充: | data | 0 | 00..00 | 定长| <br>
     * paddingMode = 3 将对数据做ANSI X923的填充<br>
     */
    public ArrayList<String> blocksEncryptEx(String keyType, Object key, String disperFactor, int sessionType, String sessionFactor, ArrayList<String> inData,
            int paddingMode) throws TAException {
        // The key type is normalized before any other check, so an unrecognized type fails here
        // even when inData is null.
        keyType = KeyUtil.getKeyType(keyType);
        if (inData == null) {
            return null;
        }
        if (disperFactor == null) {
            disperFactor = new String();
        }
        // The dispersion factor must be whole 32-character groups; an empty or null factor counts
        // as zero groups and is accepted.
        if (disperFactor.length() % 32 != 0) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", new Object[] { disperFactor.length() });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", new Object[] { disperFactor.length() });
        }

        Bytes buffer = new Bytes();
        byte[] block = null;
        // dlength[i] records the padded byte length of item i, which is later used to slice the
        // ciphertext for that same item.
        int[] dlength = new int[inData.size()];
        switch (paddingMode) {
        case 0:
            for (int i = 0; i < dlength.length; i++) {
                // getBytes() uses the platform default charset, so the padded length and the
                // ciphertext depend on that charset.
                block = inData.get(i).getBytes();
                if (block != null) {
                    // Every item is padded up to a multiple of 16, e.g. 5 bytes become 16 and 16
                    // bytes become 32 when padding is always added, which keeps each item aligned
                    // to whole cipher blocks inside the joined buffer.
                    block = Padding.PBOCEncPadding(inData.get(i).getBytes(), 16);
                    dlength[i] = block.length;
                } else {
                    dlength[i] = 0;
                }
                buffer.writeBytes(block);
            }
            break;
        case 1:
            for (int i = 0; i < dlength.length; i++) {
                block = Padding.ISO9797PaddingMethod2(inData.get(i).getBytes(), 16);
                buffer.writeBytes(block);
                dlength[i] = block.length;
            }
            break;
        case 2:
            for (int i = 0; i < dlength.length; i++) {
                block = Padding.ISO9797PaddingMethod1(inData.get(i).getBytes(), 16);
                buffer.writeBytes(block);
                dlength[i] = block.length;
            }
            break;
        case 3:
            for (int i = 0; i < dlength.length; i++) {
                block = Padding.ANSIX923Padding(inData.get(i).getBytes(), 16);
                buffer.writeBytes(block);
                dlength[i] = block.length;
            }
            break;
        default:
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", new Object[] { paddingMode });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", new Object[] { paddingMode });
        }

        // Each loop pass sends exactly 4096 bytes; 4096 is a multiple of 16, so chunk boundaries
        // never split a cipher block, and e.g. 10000 bytes go out as 4096 + 4096 + 1808.
        Bytes output = new Bytes();
        // 按每次最多4096字节分段送加密机加密
        while (buffer.remainLength() > 4096) {
            block = hardLib.S3_symmEncryptData(0, KeyUtil.KeyType.getValue(keyType), key, disperFactor, sessionType, sessionFactor, 5, null, buffer.ReadByteArray(4096));
            output.writeBytes(block);
        }
        // If inData is empty the buffer stays empty, no device call is made and an empty list is
        // returned.
        if (buffer.remainLength() > 0) {
            block = hardLib.S3_symmEncryptData(0, KeyUtil.KeyType.getValue(keyType), key, disperFactor, sessionType, sessionFactor, 5, null, buffer.ReadByteArray());
            output.writeBytes(block);
        }

        // The device output is split back into items using the padded lengths recorded before
        // encryption, so every item must come back with the same length it had going in; this
        // holds only for length-preserving modes such as ECB with 16-byte-aligned input.
        ArrayList<String> outData = new ArrayList<String>(dlength.length);
        for (int l : dlength) {
            outData.add(Forms.byteToHexString(output.ReadByteArray(l)));
        }
        return outData;
    }

    /***
     * 对加密输入的待加密数据进行按块解密 <br>
     * 该函数可以对待加密数据进行分块，因此不能用于分组密码算法的计算(如 3DES的CBC)<br>
     * 只能用于计算XOR/ECB模式或流密码<br>
     * 根据PaddingMode选择去除数据填充的方式<br>
     * PaddingMode =0 将去除PBOC标准的加密填充<br>
     * PaddingMode =1 将去除ISO9797-2 Method2的加密填充<br>
     * PaddingMode =2 将去除ISO9797-2 Method1的加密填充<br>
     * PaddingMode =3 将去除ANSI X923的加密填充<br>
     */
    public ArrayList<byte[]> blocksDecrypt(String keyType, Object key, String disperFactor, int sessionType, String sessionFactor, ArrayList<byte[]> inData,
            int paddingMode) throws TAException {

        keyType = KeyUtil.getKeyType(keyType);
        if (inData == null) {
            return null;
        }
        if (disperFactor == null) {
            disperFactor = new String();
        }
        if (disperFactor.length() % 32 != 0) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", new Object[] { disperFactor.length() });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", new Object[] { disperFactor.length() });
        }
        Bytes buffer = new Bytes();
        byte[] block = null;
        // For blocksDecrypt each item must already be a multiple of the cipher block length,
        // because items are joined and then cut back apart by their input lengths.
        int[] dlength = new int[inData.size()];
        for (int i = 0; i < dlength.length; i++) {
            block = inData.get(i);
            // A null item is recorded as length 0 and still passed to writeBytes.
            if (block != null) {
                dlength[i] = block.length;
            } else {
                dlength[i] = 0;
            }
            buffer.writeBytes(block);
        }

        Bytes output = new Bytes();
        // 按每次最多4096字节分段送加密机解密
        while (buffer.remainLength() > 4096) {
            block = hardLib.S4_symmDecryptData(0, KeyUtil.KeyType.getValue(keyType), key, disperFactor, sessionType, sessionFactor, 5, null, buffer.ReadByteArray(4096));
            output.writeBytes(block);
        }
        if (buffer.remainLength() > 0) {
            block = hardLib.S4_symmDecryptData(0, KeyUtil.KeyType.getValue(keyType), key, disperFactor, sessionType, sessionFactor, 5, null, buffer.ReadByteArray());
            output.writeBytes(block);
        }

        ArrayList<byte[]> outData = new ArrayList<byte[]>(dlength.length);
        // The padding mode is checked only after decryption, so an invalid mode still makes the
        // device calls before the exception is thrown.
        switch (paddingMode) {
        case 0:
            for (int l : dlength) {
                block = Padding.PBOCEncUnPadding(output.ReadByteArray(l), 16);
                outData.add(block);
            }
            break;
        case 1:
            for (int l : dlength) {
                block = Padding.ISO9797UnPaddingMethod2(output.ReadByteArray(l), 16);
                outData.add(block);
            }
            break;
        case 2:
            for (int l : dlength) {
                block = Padding.ISO9797UnPaddingMethod1(output.ReadByteArray(l), 16);
                outData.add(block);
            }
            break;
        case 3:
            for (int l : dlength) {
                block = Padding.ANSIX923UnPadding(output.ReadByteArray(l), 16);
                outData.add(block);
            }
            break;
        default:
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", new Object[] { paddingMode });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", new Object[] { paddingMode });
        }
        return outData;
    }

    /***
     * 对加密机输入的待加密密文进行按块解密 <br>
     * 该函数可以对待加密数据进行分块，因此不能用于分组密码算法的计算(如 3DES的CBC)<br>
     * 只能用于计算XOR/ECB模式或流密码<br>
     * 根据PaddingMode选择去除数据填充的方式<br>
     * PaddingMode =0 将对数据做PBOC标准的解密填充<br>
     * PaddingMode =1 将对数据做ISO9797-2 Method2的解密填充<br>
     * PaddingMode =2 将对数据做ISO9797-2 Method1的解密填充<br>
     * PaddingMode =3 将对数据做ANSI X923的解密填充<br>
     * 格式不正确的密文不参与解密，按原位置原样放回结果中<br>
     */
    public ArrayList<String> blocksDecryptEx(String keyType, Object key, String disperFactor, int sessionType, String sessionFactor, ArrayList<String> inData,
            int paddingMode) throws TAException {

        keyType = KeyUtil.getKeyType(keyType);
        if (inData == null) {
            return null;
        }
        if (disperFactor == null) {
            disperFactor = new String();
        }
        if (disperFactor.length() % 32 != 0) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", new Object[] { disperFactor.length() });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", new Object[] { disperFactor.length() });
        }
        Bytes buffer = new Bytes();
        byte[] block = null;
        // Only items that pass the format checks get a length entry here, so dlength can be
        // shorter than inData and its positions no longer match inData positions.
        ArrayList<Integer> dlength = new ArrayList<Integer>(inData.size());
        // 创建一个Map存储非正确密文的数据
        Map<Integer, String> temp = new HashMap<Integer, String>();
        for (int i = 0; i < inData.size(); i++) {
            String tempStr = inData.get(i);
            // 判断密文格式是否正确,进行过滤筛选判断
            if (tempStr.length() % 32 != 0 || tempStr.matches("^[0-9]*$") == true) {
                temp.put(i, tempStr);
                Logger.appendError("This is not the correct ciphertext format <" + tempStr + ">");
            } else {
                // 含中文或标点符号的也不是正确的密文
                Pattern p = Pattern.compile("([\u4e00-\u9fa5|`~!@#$%^&*()_\\-+=<>?:\"{}|,.\\/;'\\[\\]\u00b7~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014\\-+={}|\u300a\u300b\uff1f\uff1a\u201c\u201d\u3010\u3011\u3001\uff1b\u2018'\uff0c\u3002\u3001])");
                Matcher m = p.matcher(tempStr);
                if (m.find()) {
                    temp.put(i, tempStr);
                    Logger.appendError("This is not the correct ciphertext format <" + tempStr + ">");
                } else {
                    // Each accepted hex string becomes its byte array, e.g. 32 hex characters give
                    // 16 bytes, and that length is later used to cut the matching slice from the
                    // decrypted output.
                    block = Forms.hexStringToByte(tempStr);
                    if (block != null) {
                        dlength.add(block.length);
                    }
                    buffer.writeBytes(block);
                }
            }
        }

        Bytes output = new Bytes();
        // 按每次最多4096字节分段送加密机解密
        while (buffer.remainLength() > 4096) {
            block = hardLib.S4_symmDecryptData(0, KeyUtil.KeyType.getValue(keyType), key, disperFactor, sessionType, sessionFactor, 5, null, buffer.ReadByteArray(4096));
            output.writeBytes(block);
        }
        if (buffer.remainLength() > 0) {
            block = hardLib.S4_symmDecryptData(0, KeyUtil.KeyType.getValue(keyType), key, disperFactor, sessionType, sessionFactor, 5, null, buffer.ReadByteArray());
            output.writeBytes(block);
        }

        ArrayList<String> outData = new ArrayList<String>(inData.size());
        // Unpadding runs only if the last device call returned bytes; when every item was filtered
        // out, block holds the last filtered item's converted bytes or null, so outData starts
        // empty and is filled by the reinsertion below.
        if (block != null && block.length > 0) {
            switch (paddingMode) {
            case 0:
                for (int l : dlength) {
                    block = Padding.PBOCEncUnPadding(output.ReadByteArray(l), 16);
                    // new String uses the platform default charset, so the decrypted plaintext has
                    // to match the charset used when it was encrypted.
                    outData.add(new String(block));
                }
                break;
            case 1:
                for (int l : dlength) {
                    block = Padding.ISO9797UnPaddingMethod2(output.ReadByteArray(l), 16);
                    outData.add(new String(block));
                }
                break;
            case 2:
                for (int l : dlength) {
                    block = Padding.ISO9797UnPaddingMethod1(output.ReadByteArray(l), 16);
                    outData.add(new String(block));
                }
                break;
            case 3:
                for (int l : dlength) {
                    block = Padding.ANSIX923UnPadding(output.ReadByteArray(l), 16);
                    outData.add(new String(block));
                }
                break;
            default:
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", new Object[] { paddingMode });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", new Object[] { paddingMode });
            }
        }
        // ------通过上边诊断数据传进来的密文，是为了得到位置和长度，所以在解密完后再将非正确密文原数据str写入ArrayList对应的位置
        // 追加非正确密文
        if (temp.size() != 0) {
            Set<Map.Entry<Integer, String>> entries = temp.entrySet();
            for (Map.Entry<Integer, String> entry : entries) {
                outData.add(entry.getKey(), entry.getValue());
            }
        }
        return outData;
    }

    /***
     * 生成设备内部随机密钥(明文或密文) 由加密机内真随机数发生器产生高强度弱钥（除赋加弱钥校验属性外） <br>
     * 如果在加密设备内部使用，则密钥索引值可选（1<=值<=2048）<br>
     * keyFlag标识即是密钥用途，也是密钥管理方式，<br>
     * keyFlag = 0x4C --- ‘L’：保护区产生3DESS密钥；<br>
     * keyFlag = 0x51 --- ‘Q':存储区产生3DESM密钥； <br>
     * keyFlag = 0x4D --- ‘M': 存储区产生3DESE密钥； keyFlag = 0x4E --- ‘N':
     * 存储区产生3DESS密钥；<br>
     * keyFlag = 0x50 --- ‘P': 存储区产生SMS4S密钥 ; keyFlag = 0x55 --- ‘U':存储区产生AESS密钥；<br>
     * 如果是在加密机内部使用，对应方式为： keyFlag = 0x5A --- ‘Z'：动态密钥产生3DES的密钥；<br>
     * keyFlag = 0x58 --- ‘X'：动态密钥产生ASE的密钥；<br>
     * keyFlag = 0x52 --- ‘R'：产生公钥密钥算法的密钥对；<br>
     * keyFlag = 0x59 --- ‘Y'：产生SM4S密钥; end；
     *
     * @param keyStoreFlag 密钥块内加密模式，可取的值包括 1、ECB(0x30) 2、ECB(0x30) 3、CAST
     *            5、AES
     * @param keyIndex 密钥索引来访问.keyStoreFlag有明密文模式.密文模式前4字节需加密索引.取值 1 到 2048
     * @param keyTag 密钥标签.keyStoreFlag为密文模式取值有效.各位ASCII码(0x00~0xff),超过16字符，保留低16字符
     * @return String[]{返回密钥密文，返回密钥校验值；加密机生成的密钥直接给出密钥密文}
     */
    public String[] genRandomKey(String keyType, char keyFlag, char keyStoreFlag, int keyIndex, String keyTag) throws Exception {
        keyType = KeyUtil.getKeyType(keyType);
        // An index of 0 drops the tag, so no tag is sent to the device when no storage index is
        // given.
        if (keyIndex == 0) {
            keyTag = null;
        }
        switch (keyFlag) {
        case 'L':
        case 'M':
        case 'N':
        case 'P':
        case 'Q':
        case 'R':
        case 'T':
        case 'U':
        case 'X':
        case 'Y':
        case 'Z':
            break;
        default:
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter keyFlag <%c> Invalid.", new Object[] { keyFlag });
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter keyFlag <%c> Invalid.", new Object[] { keyFlag });
        }
        // With store flag 'K', an index in 1..2048 and a tag of at most 16 characters are
        // required; keyTag must then be non-null because its length is read.
        if (keyStoreFlag == 'K') {
            if (keyIndex < 1 || keyIndex > 2048) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyIndex Invalid.<%d>", new Object[] { keyIndex });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyIndex Invalid.<%d>", new Object[] { keyIndex });
            } else if (keyTag.length() > 16) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyTag Invalid.<%d>", new Object[] { keyTag.length() });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyTag Invalid.<>%d", new Object[] { keyTag.length() });
            }
        }
        // keyType is a hex string at this point, e.g. "0A" is passed as 10.
        String[] result = hardLib.KR_genRandomKey(Integer.parseInt(keyType, 16), keyFlag, keyStoreFlag, keyIndex, keyTag);
        // A result is accepted only when both the key ciphertext and the check value are
        // non-empty.
        if (result[0].length() != 0 && result[1].length() != 0) {
            return result;
        } else {
            throw new TAException(ErrorCodes.FRMERR_CHECK, "返回结果错误");
        }
    }

    /*** 由外部的派生因子和一个种子密钥，分散生成新的密钥 <br>
     *
     * @param srcKeyType 源密钥类型
     * @param srcKey 种子密钥使用ZMK加密的密钥密文或种子密钥索引值.明文 服务端掉本地加密接口，密文服务端本地解密
     * @param subKeyType 0x30--TMK;0x31--ZPK;0x32--ZMK;0x33--ZEK;0x34--ZCMK;0x35--TAK;0x36--getmac;0x37--TPK;0x38--SEC;0x39--ZAK;0x3A--TEK
     * @param subKeyFlag subkeyFlag = 0x4C --- ‘L'：保护区产生3DESS密钥；<br>
     *            subkeyFlag = 0x51 --- ‘Q'：存储区产生3DESM密钥；<br>
     *            subkeyFlag = 0x4E --- ‘N'：存储区产生3DESS密钥；<br>
     *            subkeyFlag = 0x50 --- ‘P'：存储区产生SMS4S密钥；<br>
     *            subkeyFlag = 0x55 --- ‘U'：存储区产生AESS密钥；<br>
     * @param disAlgModel 0：通过加密派生，派生出单长密钥；<br>
     *            1：通过加密派生，派生出双倍长密钥；<br>
     *            2：通过加密派生，派生出三倍长密钥；<br>
     *            3：通过加密派生，派生出单长密钥,但对结果奇校验<br>
     *            4：通过对派生结果二次加密的方式，派生为双倍长密钥；<br>
     *            5: AES算法，密钥长度为128/ 192/ 256 bits，<br>
     *            此方式IV不能为空
     * @param IV 初始向量
     * @param disperSeries 加密派生的次数
     * @param disperFactor 外部派生因子
     * @param keyStoreFlag 密钥块内加密模式,可取的值包括 0x00 1、ECB(0x00) 2、ECB(0x30) 3、CAST 5、AES
     * @param keyIndex 存储区密钥<br>
     *            索引值：keyStoreFlag = 0x00 或者keyStoreFlag=0x30 时值 1 到 2048<br>
     *            值 2049 到 4000， subkeyFlag = 0x4C 或者0x51<br>
     *            keyStoreFlag = 0x31 或者keyStoreFlag= 0x43 时<br>
     *            值 1 到 4000，subkeyFlag = 0x4D 或者0x4E 或者0x50 或者0x55<br>
     * @param keyLabel 密钥标签。keyStoreFlag 为密文模式且密钥索引值在1-2048范围取值有效。<br>
     *            各位 ASCII 码(0x00-0xff)，超过 16 字符，保留低 16 字符
     * @return 加密机返回的结果
     */
    public String[] disGenNewKey(String srcKeyType, Object srcKey, String subKeyType, char subKeyFlag, int disAlgModel, String IV, int disperSeries, String disperFactor,
            char keyStoreFlag, int keyIndex, String keyLabel) throws TAException {
        srcKeyType = KeyUtil.getKeyType(srcKeyType);
        if (srcKey == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter srcKey <%c> Invalid.", new Object[] { srcKey });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter srcKey <%c> Invalid.", new Object[] { srcKey });
        }
        subKeyType = KeyUtil.getKeyType(subKeyType);
        switch (subKeyFlag) {
        case 'L':
        case 'N':
        case 'P':
        case 'Q':
        case 'R':
        case 'U':
        case 'X':
            break;
        default:
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter subKeyFlag <%c> Invalid.", new Object[] { subKeyFlag });
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter subKeyFlag <%c> Invalid.", new Object[] { subKeyFlag });
        }
        // Any model from 0 to 16 passes this range check, and only models 4 and 5 get extra rules
        // below.
        if (disAlgModel < 0 || disAlgModel > 16) {
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter disAlgModel <%d> Invalid.", new Object[] { disAlgModel });
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter disAlgModel <%d> Invalid.", new Object[] { disAlgModel });
        }
        // ----------------密钥分散算法为5需要IV在密钥分散算法为4的时候不需要IV------
        if (disAlgModel == 5) {
            if (IV.length() != 32) {
                Logger.appendError("Value of parameter IV <%s> Invalid.", new Object[] { IV });
                throw new TAException("Value of parameter IV <%s> Invalid.", new Object[] { IV });
            }
        } else {
            IV = "";
        }
        // ----------------对加密派生次数进行判断，算法为4时最小为2，其余算法取1到255
        if (disAlgModel == 4) {
            if (disperSeries < 2) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter disperSeries <%d> Invalid.", new Object[] { disperSeries });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter disperSeries <%d> Invalid.", new Object[] { disperSeries });
            }
        } else {
            if (disperSeries < 1 || disperSeries > 255) {
                Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter disperSeries <%d> Invalid.", new Object[] { disperSeries });
                throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter disperSeries <%d> Invalid.", new Object[] { disperSeries });
            }
        }
        // 判断密钥索引值和标签长度的范围
        if (keyStoreFlag == 'K') {
            if (keyIndex < 1 || keyIndex > 2048) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyIndex <%#X> Invalid.Out of Range ( 1-2048 )", new Object[] { keyIndex });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyIndex <%#X> Invalid.Out of Range ( 1-2048 )", new Object[] { keyIndex });
            }
            if (keyLabel.length() > 16 || keyLabel.length() < 0) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyLabel.length <%#X> Invalid.Out of Range ( 0-16)",
                        new Object[] { keyLabel.length() });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyLabel.length <%#X> Invalid.Out of Range ( 0-16 )",
                        new Object[] { keyLabel.length() });
            }
        }
        // Source and sub key types are sent to the device as integers parsed from hex strings.
        String[] result = hardLib.KJ_disGenNewKey(Integer.parseInt(srcKeyType, 16), srcKey, Integer.parseInt(subKeyType, 16), subKeyFlag, disAlgModel, IV, disperSeries,
                disperFactor, keyStoreFlag, keyIndex, keyLabel);
        return result;

    }

    /***
     * 根据派生因子和一个种子密钥，生成一条新的工作密钥 <br>
     *
     * @param srcKeyType 加密源密钥密钥类型 0x00 0x0001 0x0003 0x0004 0x0005
     * @param srcKey 种子密钥使用ZMK加密的密钥密文或种子密钥索引值
     * @param tarKeyType 组合成双倍长的目标密钥类型 0x30--TMK 0x31--ZPK 0x32--ZMK 0x33--ZEK
     *            0x34--ZCMK 0x35--TAK 0x36--getmac 0x37--TPK 0x38--SEC 0x39--ZAK
     *            0x3A--TEK
     * @param tarKeyAlg keyFlag = 0x4C --- ‘L’：保护区产生3DESS密钥；<br>
     *            keyFlag = 0x51 --- ‘Q':存储区产生3DESM密钥； <br>
     *            keyFlag = 0x4E --- ‘N': 存储区产生3DESS密钥；<br>
     *            keyFlag = 0x50 --- ‘P': 存储区产生SMS4S密钥 ; <br>
     *            keyFlag = 0x55 --- ‘U':存储区产生AESS密钥；<br>
     * @param deriveFlag deriveFlag = 0 由源密钥索引的节点、内部派生因子，派生出主密钥<br>
     *            deriveFlag = 1 由源密钥索引的节点、外部PIN密钥加密的派生因子，派生出工作PIN密钥
     *            deriveFlag = 2 由源密钥索引的节点、外部ZEK密钥加密的派生因子，派生出工作ZEK密钥
     *            deriveFlag = 3 由源密钥索引的节点、内部派生因子，派生出工作MAC密钥
     *            deriveFlag = 4 由源密钥索引的节点、外部MAC密钥加密的派生因子，派生出工作MAC密钥
     *            deriveFlag = 5 由源密钥索引的节点、外部公钥加密的随机数的派生因子，派生出工作密钥
     * @param iv 当deriveFlag=5的时候有效
     * @param deriveFactor 根据深度调用有需要可变化
     * @param keyStoreFlag 密钥块内加密模式 0x00 1、ECB(0x00) 2、ECB(0x30) 3、CAST 5、AES
     * @param tarIndex 目标密钥索引值 1-2048
     * @param tarKeyTag 密钥标签.keyStoreFlag为密文模式取值有效.长度不超过16字符
     * @return 返回string[]{返回密钥密文,返回密钥校验值}
     */
    public String[] deriveSymmKey(String srcKeyType, Object srcKey, String tarKeyType, char tarKeyAlg, int deriveFlag, String iv, String deriveFactor, char keyStoreFlag,
            int tarIndex, String tarKeyTag) throws TAException {
        srcKeyType = KeyUtil.getKeyType(srcKeyType);
        if (srcKey == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey <%c> Invalid.", new Object[] { srcKey });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey <%c> Invalid.", new Object[] { srcKey });
        }
        tarKeyType = KeyUtil.getKeyType(tarKeyType);
        switch (tarKeyAlg) {
        case 'L':
        case 'N':
        case 'P':
        case 'Q':
        case 'R':
        case 'U':
        case 'X':
            break;
        default:
            Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter tarKeyAlg <%c> Invalid.", new Object[] { tarKeyAlg });
            throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter tarKeyAlg <%c> Invalid.", new Object[] { tarKeyAlg });
        }
        // deriveFlag must be from 0 to 5, and only flag 5 requires a 32-character IV; for other
        // flags the IV is passed through unchanged, possibly null.
        if (deriveFlag < 0 || deriveFlag > 5) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter deriveFlag <%d> Invalid.", new Object[] { deriveFlag });
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter deriveFlag <%d> Invalid.", new Object[] { deriveFlag });
        }
        if (deriveFlag == 5) {
            if (iv == null || iv.length() != 32) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%s> Invalid.", new Object[] { iv });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%s> Invalid.", new Object[] { iv });
            }
        }
        if (deriveFactor == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter deriveFactor <null> Invalid.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter deriveFactor <null> Invalid.");
        }
        // With store flag 'K', tarIndex must be in 1..2048 and tarKeyTag must be non-null with at
        // most 16 characters.
        if (keyStoreFlag == 'K') {
            if (tarIndex < 1 || tarIndex > 2048) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter tarIndex <%#X> Invalid.Out of Range ( 1-2048 )", new Object[] { tarIndex });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter tarIndex <%#X> Invalid.Out of Range ( 1-2048 )", new Object[] { tarIndex });
            }
            if (tarKeyTag.length() > 16 || tarKeyTag.length() < 0) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter tarKeyTag.length <%#X> Invalid.Out of Range ( 0-16)",
                        new Object[] { tarKeyTag.length() });
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter tarKeyTag.length <%#X> Invalid.Out of Range ( 0-16 )",
                        new Object[] { tarKeyTag.length() });
            }
        }
        // keyStoreFlag is used only for validation here and is not passed to the device call.
        String[] result = hardLib.deriveSymmKey(Integer.parseInt(srcKeyType, 16), srcKey, Integer.parseInt(tarKeyType, 16), tarKeyAlg, deriveFlag, iv, deriveFactor, tarIndex,
                tarKeyTag);
        return result;

    }

}
