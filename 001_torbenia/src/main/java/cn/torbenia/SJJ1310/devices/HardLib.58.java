package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HardLib extends BaseHardLib
{

    /**
     * 根密钥生成
     *
     * @param keyCipher  预留  设为“”
     * @param seed       随机种子，熵
     * @param keyIndex   密钥索引
     * @param keyLable   密钥标签
     */
    public ArrayList<String> B1_generateRootKey (String keyCipher, byte[] seed, int keyIndex, String keyLable)
            throws TAException
    {

        // 3.1参数判断
        if (seed.length > 128)
        {
            Logger.appendError (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter seed<%d> Invliad.", seed.length);
            throw new TAException (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter seed<%d> Invliad.", seed.length);
        }

        // keyCipher is sent as hex, so its length must be a multiple of 16 characters. Its byte
        // count, which is the length divided by 2, is sent in a 2-digit field. An empty string
        // passes this check and is sent as 00.
        if (keyCipher.length () % 16 != 0)
        {
            Logger.appendError (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter keyCipher<%d> Invliad.", keyCipher.length ());
            throw new TAException (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter keyCipher<%d> Invliad.", keyCipher.length ());
        }

        ArrayList<String> result = new ArrayList<String> ();

        // 3.2数据打包
        Bytes bytes = Driver.Commands.CommandB1.packageBuffer ("%02d%s%04d", keyCipher.length () / 2, keyCipher, seed.length);
        bytes.writeBytes (seed);

        // 是否导入
        if (keyIndex > 0 && keyIndex <= 1024)
        {
            bytes.writeString (String.format ("K%04d", keyIndex));
            try
            {
                // The label length is the count of GBK bytes, not characters. For example, a
                // two-character Chinese label is sent as 04. Labels longer than 99 bytes overflow
                // the 2-digit field.
                bytes.writeString (String.format ("%02d", keyLable.getBytes ("GBK").length));
                bytes.writeBytes (keyLable.getBytes ("GBK"));
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.appendError ("Exception when transcoding.Exception message:" + e.getMessage ());
                throw new TAException ("Exception when transcoding.Exception message:" + e.getMessage ());
            }
        }

        // 3.3报文交换
        byte[] msg = bytes.getBytes ();
        byte[] rsp = comm.buffSwap (msg);

        // 3.4板卡处理结果判断
        int rc = Driver.Commands.CommandB1.checkResponse (rsp);
        if (rc != 0)
        {
            Logger.appendError (Driver.ErrorCodes.getInstance (rc), "Failed.");
            throw new TAException (Driver.ErrorCodes.getInstance (rc), "Failed.");
        }

        // 3.5结果解析返回
        bytes = new Bytes (rsp);
        // The response begins with 4 status characters, which are skipped before parsing. Every
        // field after that must be read in the device's order, because each length prefix
        // determines where the next field begins.
        bytes.setOffset (4); // 偏移量剔除自检字符

        // 私钥base58
        int privateBase58Length = bytes.ReadInteger (4);
        String privateBase58 = bytes.ReadString (privateBase58Length);
        // 公钥base58
        int publicBase58Length = bytes.ReadInteger (4);
        String publicBase58 = bytes.ReadString (publicBase58Length);
        // 地址
        int addressLength = bytes.ReadInteger (4);
        String address = bytes.ReadString (addressLength);
        // 链码
        String ChainCode = bytes.ReadString (64);
        // 私钥LMK加密
        int privateLMKLength = bytes.ReadInteger (4);
        // These three fields arrive as raw bytes and are returned as hex. The earlier fields are
        // returned as the text received.
        String privateLMK = Forms.byteToHexString(bytes.ReadByteArray (privateLMKLength));
        // 公钥ASNI1（DER）
        int publicASNOneLength = bytes.ReadInteger (4);
        String publicASNOne = Forms.byteToHexString(bytes.ReadByteArray (publicASNOneLength));
        // 公钥非压缩
        int publicCompressionLength = bytes.ReadInteger (4);
        String publicCompression = Forms.byteToHexString(bytes.ReadByteArray (publicCompressionLength));

        
        // 3.6返回值（加入集合并返回）
        result.add (privateBase58);
        result.add (publicBase58);
        result.add (address);
        result.add (ChainCode);
        result.add (privateLMK);
        result.add (publicASNOne);
        result.add (publicCompression);

        return result;
    }
    
    /**
     * 派生子密钥
     *
     * @param parentKeyType    父密钥类型   0-扩展公钥， 1-扩展私钥
     * @param parentKeyCipher  父密钥 
     * @param seed             8位16进制数（自然序数）Hex对其补0至偶数位进行传输
     */
    public ArrayList<String> B2_deriveSubkey (int parentKeyType, String parentKeyCipher, String seed)
            throws TAException
    {

        // 3.1参数判断
        if (seed.length () > 4096)
        {
            Logger.appendError (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter seed<%d> Invliad.", seed.length ());
            throw new TAException (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter seed<%d> Invliad.", seed.length ());
        }

        // The parent key length is sent as 4 characters, but input is limited to 128 characters.
        // The seed is limited to 4096 characters.
        if (parentKeyCipher.length () > 128)
        {
            Logger.appendError (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter parentKeyCipher<%d> Invliad.",
                    parentKeyCipher.length ());
            throw new TAException (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter parentKeyCipher<%d> Invliad.",
                    parentKeyCipher.length ());
        }

        ArrayList<String> result = new ArrayList<String> ();

        // 3.2数据打包
        Bytes bytes = Driver.Commands.CommandB2.packageBuffer ("%01d%04d%s%04d%s", parentKeyType,
                parentKeyCipher.length (), parentKeyCipher, seed.length (), seed);

        // 3.3报文交换
        byte[] msg = bytes.getBytes ();
        byte[] rsp = comm.buffSwap (msg);

        // 3.4板卡处理结果判断
        int rc = Driver.Commands.CommandB2.checkResponse (rsp);
        if (rc != 0)
        {
            Logger.appendError (Driver.ErrorCodes.getInstance (rc), "Failed.");
            throw new TAException (Driver.ErrorCodes.getInstance (rc), "Failed.");
        }

        // 3.5结果解析返回
        bytes = new Bytes (rsp);
        bytes.setOffset (4); // 偏移量剔除自检字符

        // 结果
        // 两种情况并行返回
        String result1 = null;
        // 密钥密文
        if (parentKeyType == 1)
        {
            int len1 = bytes.ReadInteger (4);
            result1 = bytes.ReadString (len1);
        }

        // 公钥
        int len2 = bytes.ReadInteger (4);
        String result2 = bytes.ReadString (len2);
        // 地址
        int len3 = bytes.ReadInteger (4);
        String result3 = bytes.ReadString (len3);
        // 链码
        String ChainCode = bytes.ReadString ();

        // 3.6返回值（加入集合并返回）
        if (result1 != null)
        {
            result.add (result1);
        }
        result.add (result2);
        result.add (result3);
        result.add (ChainCode);

        return result;
    }
    
    /**
     * 签名
     *
     * @param privateKey  私钥 （原格式使用）
     * @param data        待签名原数据
     * @param code        待签名加密算法
     */
    public byte[] B3 (String privateKey, byte[] data, int code) throws TAException
    {

        // 3.1参数判断
        if (data.length > 1984)
        {
            Logger.appendError (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter data<%d> Invliad.", data.length);
            throw new TAException (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter data<%d> Invliad.", data.length);
        }
        // This null check runs after data.length has already been read, so a null data argument
        // fails before this point.
        if(privateKey == null){
            Logger.appendError (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter data<%s> Invliad.", privateKey);
            throw new TAException (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter data<%s> Invliad.", privateKey);
        }

        // 3.2数据打包
        Bytes bytes = Driver.Commands.CommandB3.packageBuffer ("%04d%s%04d", privateKey.length (), privateKey,
                data.length);
        bytes.writeBytes (data);
        // The algorithm code is written as a single digit. A code of 10 or more widens the field
        // and shifts the packet.
        bytes.writeString ("%01d", code);

        // 3.3报文交换
        byte[] msg = bytes.getBytes ();
        byte[] rsp = comm.buffSwap (msg);

        // 3.4板卡处理结果判断
        int rc = Driver.Commands.CommandB3.checkResponse (rsp);
        if (rc != 0)
        {
            Logger.appendError (Driver.ErrorCodes.getInstance (rc), "Failed.");
            throw new TAException (Driver.ErrorCodes.getInstance (rc), "Failed.");
        }

        // 3.5结果解析返回
        bytes = new Bytes (rsp);
        bytes.setOffset (4); // 偏移量剔除自检字符

        int len1 = bytes.ReadInteger (4);

        byte[] result = bytes.ReadByteArray (len1);

        // 3.6返回值
        return result;
    }
    
    /**
     * 验签
     * 
     * @param publicKey     公钥
     * @param data          待签名原数据
     * @param code          待签名加密算法
     * @param signResult    签名运算结果
     */
    public boolean B4 (String publicKey, byte[] data, int code, byte[] signResult)
            throws TAException
    {

        // 3.1参数判断
        if(publicKey == null){
            Logger.appendError (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter data<%s> Invliad.", publicKey);
            throw new TAException (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter data<%s> Invliad.", publicKey);
        }
        if (data.length > 1984)
        {
            Logger.appendError (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter data<%d> Invliad.", data.length);
            throw new TAException (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter data<%d> Invliad.", data.length);
        }

        // The signature is limited to 128 bytes, and its length is sent as 4 digits.
        if (signResult.length > 128)
        {
            Logger.appendError (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter signResult<%d> Invliad.", signResult.length);
            throw new TAException (ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter signResult<%d> Invliad.", signResult.length);
        }

        // 3.2数据打包
        Bytes bytes = Driver.Commands.CommandB4.packageBuffer ("%04d%s%04d", publicKey.length (), publicKey, data.length);
        bytes.writeBytes (data);
        bytes.writeString ("%01d%04d", code, signResult.length);
        bytes.writeBytes (signResult);

        // 3.3报文交换
        byte[] msg = bytes.getBytes ();
        byte[] rsp = comm.buffSwap (msg);

        // 3.4板卡处理结果判断
        int rc = Driver.Commands.CommandB4.checkResponse (rsp);
        if (rc != 0)
        {
            Logger.appendError (Driver.ErrorCodes.getInstance (rc), "Failed.");
            throw new TAException (Driver.ErrorCodes.getInstance (rc), "Failed.");
        }

        // A failed verification surfaces as an exception from the device result code, so this
        // method only ever returns true.
        return true;
    }
    
    /**
     * 密钥交换
     *
     * @param model   密钥交换用途
     * @param ID      IMKIDx编号
     * @param MKDN
     * @param PAN
     * @param UN
     * @param ATC
     * @param IDN
     */
    public Object KS (int model, int ID, String MKDN, byte[] PAN, byte[] UN, byte[] ATC, byte[] IDN) throws TAException
    {

        // 3.2数据打包
        Bytes bytes = Driver.Commands.CommandKS.packageBuffer ("%01X%01X%s", model, ID, MKDN);
        bytes.writeBytes (PAN);
        bytes.writeBytes (UN);
        bytes.writeBytes (ATC);
        bytes.writeBytes (IDN);

        // 3.3报文交换
        byte[] msg = bytes.getBytes ();
        byte[] rsp = comm.buffSwap (msg);

        // 3.4板卡处理结果判断
        Object ret = null;
        int rc = Driver.Commands.CommandKS.checkResponse (rsp);
        if (rc != 0)
        {
            Logger.appendError (Driver.ErrorCodes.getInstance (rc), "Failed.");
            throw new TAException (Driver.ErrorCodes.getInstance (rc), "Failed.");
        }

        // 3.5结果解析返回
        // 用途1返回响应数据，用途2返回成功标志，其他返回null
        if (model == 1)
        {
            bytes = new Bytes (rsp);
            bytes.setOffset (4); // 偏移量剔除自检字符
            ret = bytes.ReadByteArray ();
        }
        else if (model == 2)
        {
            ret = true;
        }

        return ret;
    }
    
    
    /**
     * 加密交换
     * 
     * @param curveFlag     曲线标识
     * @param EccPublicKey  公钥结构（根据参数2动态变化）
     * 
     * @param paramInt2     公钥结构类型。0.公钥asn1结构编码（dER编码）,获取先用时请保存,因为每次数值会变化,存储asn1结构公钥,以后不用重新获取。1.密钥索引
     * @param KDFHash       哈希算法
     * @param symmFlag      对称算法
     * @param Adata         预留
     * @param IV            随机因子(GCM时不能为空)
     * @param SharedinfoS1  预留
     * @param HmacFlag      是否产生Hmac
     * @param Hmac          Hmac的算法
     * @param SharedinfoS2  预留
     * @param Padding       填充方式
     * @param indata        需要加密的原文
     */
    public ArrayList<byte[]> EL (int curveFlag, Object EccPublicKey, int paramInt2, int KDFHash, int symmFlag, String Adata,String IV, byte[] SharedinfoS1, int HmacFlag, int Hmac, byte[] SharedinfoS2, int Padding,byte[] indata) throws TAException
    {

        // check
        if (indata == null)
        {
            Logger.appendError ("Value of Parameter indata must not null");
            throw new TAException ("Value of Parameter indata must not null");
        }
         // Only KDFHash values 1, 5, 6, 7 and 8 are accepted. symmFlag is only bounded from above,
         // so negative values reach the packet.
         if (KDFHash != 1 && KDFHash != 5 && KDFHash != 6 && KDFHash != 7 && KDFHash != 8)
        {
            Logger.appendError ("Value of Parameter KDFHash Faild.<%d>", KDFHash);
            throw new TAException ("Value of Parameter KDFHash Faild.<%d>", KDFHash);
        }
        if(symmFlag>10) {
            Logger.appendError ("Value of Parameter symmFlag Faild.<%d>", symmFlag);
            throw new TAException ("Value of Parameter symmFlag Faild.<%d>", symmFlag);
        }  
        if (symmFlag == 5||symmFlag == 6) {  
            if(IV != null) {
                // 模式为AES－GCM加密使用
            } else {
                Logger.appendError ("Value of Parameter IV Faild. Not null When symmFlag = GCM");
                throw new TAException ("Value of Parameter IV Faild. Not null When symmFlag = GCM");
            }
        }
        
        // A null shared info is turned into an empty array, so its length field is sent as 0000.
        if (SharedinfoS1 == null)
        {
            SharedinfoS1 = new byte[0];
        }
        if (SharedinfoS2 == null)
        {
            SharedinfoS2 = new byte[0];
        }

        // "%2d" pads with a space rather than a zero, so a single-digit curveFlag is sent as, for
        // example, " 7".
        Bytes bytes = Driver.Commands.CommandEL.packageBuffer ("%2d", curveFlag);
        // 是果导入时
        if (EccPublicKey instanceof Integer)
        {
            int keyId = (Integer) EccPublicKey;
            bytes.writeString (String.format ("K%04d", keyId));
        }
        else if (EccPublicKey instanceof byte[])
        {
            byte[] key = (byte[]) EccPublicKey;
            // An inline key is marked with the index K9999 and its bytes follow directly. If
            // EccPublicKey is neither an Integer nor a byte[], no key field is written.
            bytes.writeString ("K9999");
            bytes.writeBytes (key);
        }

        // The mode digit is only written when paramInt2 is 0. Other values add nothing to the
        // packet.
        if (paramInt2 == 0)
        {
            // 0 公钥密钥换
            bytes.writeString ("%1d", 0);
        }

        // 3.2
        bytes.writeString ("%02d%02d", KDFHash, symmFlag);

        switch (symmFlag)
        {
        case 0x02: // 无填充
        case 0x04: // PADDING5

            if (IV == null)
            {
                // A missing IV defaults to 16 zero bytes, written as 32 hex characters, which
                // matches the length check below. Modes 8 and 10 use 8 bytes instead, written as
                // 16 hex characters.
                IV = Forms.byteToHexString (new byte[16]);
            }
            ;

            if (IV.length () != 32)
            {
                Logger.appendError ("Length of Parameter IV Faild.<%d>", IV.length ());
                throw new TAException ("Length of Parameter IV Faild.<%d>", IV.length ());
            }

            bytes.writeString ("%s", IV);

            break;
        case 0x05:// GCM
        case 0x06: {
            // 软件提供参数Adata
            if (IV.length () > 128)
            {
                Logger.appendError ("Length of IV Faild<%d>,When symmFlag=GCM", IV.length ());
                throw new TAException ("Length of IV Faild<%d>,When symmFlag=GCM", IV.length ());
            }

            if (Adata == null)
            {
                Adata = "";
            }

            // a-data密钥索引//初始向量长度变量//初始向量
            bytes.writeString ("%04d%s%04d%s", Adata.length () / 2, Adata, IV.length () / 2, IV);
            break;
        }
        case 0x08:
        case 0x0A: { // 8byte
            if (IV == null)
            {
                IV = Forms.byteToHexString (new byte[8]);
            }
            ;

            if (IV.length () != 16)
            {
                Logger.appendError ("Length of Parameter IV Faild.<%d>", IV.length ());
                throw new TAException ("Length of Parameter IV Faild.<%d>", IV.length ());
            }
            ;

            bytes.writeString ("%s", IV);

            break;
        }
        // For other symmFlag values, no IV field is written at all.
        default:
            break;
        }

        // 密钥交换共享参数1
        bytes.writeString ("%04d", SharedinfoS1.length);
        
        bytes.writeBytes (SharedinfoS1);

        // 使能hmac
        bytes.writeString ("%01d", HmacFlag);

        // The HMAC algorithm and the SharedinfoS2 field are only written when HmacFlag is 1. The
        // 128-byte limit on SharedinfoS2 applies only in that case.
        if (HmacFlag == 1)
        // 使能Hmac
        {
            // 1.hmac密钥密文长度校验
            if (SharedinfoS2.length > 128)
            {
                Logger.appendError ("Length of SharedinfoS2 Gaild.<%d>", SharedinfoS2.length);
                throw new TAException ("Length of SharedinfoS2 Gaild.<%d>", SharedinfoS2.length);
            }

            bytes.writeString ("%02d%04d", Hmac, SharedinfoS2.length);
            bytes.writeBytes (SharedinfoS2);
        }
        // Padding is written as two uppercase hex digits, but the data length is written as four
        // decimal digits.
        bytes.writeString ("%02X%04d", Padding, indata.length);
        bytes.writeBytes (indata);

        // 4.4 报文交换
        byte[] msg = bytes.getBytes ();
        ArrayList<byte[]> result2 = new ArrayList<byte[]> ();

        byte[] rsp = comm.buffSwap (msg);

        // 4.5 结果返回
        int rc = Driver.Commands.CommandEL.checkResponse (rsp);
        if (rc != 0)
        {
            Logger.appendError (Driver.ErrorCodes.getInstance (rc), "Failed.");
            throw new TAException (Driver.ErrorCodes.getInstance (rc), "Failed.");
        }

        // 4.5.1 结果解析
        bytes = new Bytes (rsp);
        bytes.setOffset (4); // 偏移量剔除自检字符

        // derlen//generator(der结构)
        int derLength = bytes.ReadInteger (4);
        byte[] pub = bytes.ReadByteArray (derLength);
        result2.add (pub);

        int cipherLegth = bytes.ReadInteger (4); // get cipher length
        byte[] cipher = bytes.ReadByteArray (cipherLegth);
        result2.add (cipher);

        // The optional fields are parsed in the same order the device sends them: the ephemeral
        // DER public key, then the ciphertext, then the HMAC, then the GCM tag. The result list
        // has 2, 3 or 4 entries depending on HmacFlag and symmFlag.
        if (HmacFlag == 1)
        {
            // The HMAC length field is 2 characters wide and counts bytes. The value follows as
            // hex text, so twice that many characters are read; for example a length of 32 means
            // 64 hex characters, which decode to 32 bytes.
            int hmacLength = bytes.ReadInteger(2);
            String hmacHex = bytes.ReadString(hmacLength*2);
            byte[] DHmac=Forms.hexStringToByte(hmacHex);
            result2.add (DHmac);

        }

        // GCM模式新增认证标签TAG
        if (symmFlag == 0x05||symmFlag == 0x06)
        {
            // In GCM modes the tag is read from whatever remains after the HMAC, with no length
            // field. It must therefore stay the last field parsed.
            String tag = bytes.ReadString();
            byte[] TAG=Forms.hexStringToByte(tag);
            result2.add (TAG);
        }

        return result2;
    }
}
