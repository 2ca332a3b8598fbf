package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import cn.torbenia.net.Communication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Each command method builds a request, exchanges it over comm, turns a nonzero response code into
 * a logged TAException, then reads fields at fixed positions.
 */
public class HardLib extends BaseHardLib {


    // TB
    public String TB_SelfCheck(int CheckItem, int CheckCount) throws TAException {

        Bytes bytes = null;
        // Both arguments are written as two decimal digits, so CheckItem 3 and CheckCount 10 give
        // "0310".
        bytes = Driver.Commands.CommandTB.packageBuffer("%02d%02d",CheckItem,CheckCount);

        byte[] msg = null;
        msg = bytes.getBytes();
        byte[] rsp = null;
        rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandTB.checkResponse(rsp);
        if(rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        bytes = new Bytes(rsp);
        // The first four response bytes come before the payload and are skipped.
        bytes.setOffset(4);
        int timelast = bytes.Read32Bits();
        String errorCount = bytes.ReadString(2);
        // The result joins the two fields with '|', so a 32-bit value 120 and a count "00" give
        // "120|00".
        return String.format("%d|%s",timelast, errorCount);
    }

    // TC
    public void TC_SelfCheckFinal() throws TAException {

        Bytes bytes = null;
        bytes = Driver.Commands.CommandTC.packageBuffer();

        byte[] msg = null;
        msg = bytes.getBytes();
        byte[] rsp = null;
        rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandTC.checkResponse(rsp);
        if(rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
    }

    // S8
    public byte[] S8_TransferEnc(int pubAlgType,
                                 Object priKey,
                                 int padd,
                                 int encAlgMode,
                                 int srcKeyType,
                                 Object srcKey,
                                 String deriveFactor,
                                 int sessionKeyFlag,
                                 String sessionKeyFactor,
                                 int paddingFlag,
                                 String iv,
                                 byte[] data ) throws TAException {
        if (!(pubAlgType == 1 || pubAlgType == 7)) {
            Logger.appendError("Value of parameter pubAlgType <%d> Invalid, 1 or 7", pubAlgType);
            throw new TAException("Value of parameter pubAlgType <%d> Invalid, 1 or 7", pubAlgType);
        }

        Bytes bytes = Driver.Commands.CommandS8.packageBuffer("%02d", pubAlgType);
        // An Integer key is sent as a five-character index reference, so 12 becomes "K0012".
        if (priKey instanceof Integer) {
            bytes.writeString("K%04d",
                    (int) priKey);
        } else if (priKey instanceof String) {
            // A String key is hex and is sent as the K9999 marker, then its decoded byte length as
            // four decimal digits, then the raw bytes. For example, "A1B2" gives "K9999", "0002"
            // and two bytes.
            bytes.writeString("K9999");
            byte[] bytes1 = Forms.hexStringToByte((String) priKey);
            bytes.writeString("%04d",bytes1.length);
            bytes.writeBytes(bytes1);
        } else {
            Logger.appendError("Type of parameter priKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter priKey Invalid, 'int' or 'String'.");
        }
        // The padding field exists only for pubAlgType 1. For 7 nothing is written, and every
        // later field moves up.
        if (pubAlgType == 1 ) {
            bytes.writeString("%02d",padd);
        }
        if (!(encAlgMode>=0 && encAlgMode<=3)){
            Logger.appendError("Value of parameter encAlgMode Invalid, between '0' and '3'");
            throw new TAException("Value of parameter encAlgMode Invalid, between '0' and '3'");
        }
        // srcKeyType is written as three lowercase hex digits, so 10 becomes "00a".
        bytes.writeString("%02d%03x",encAlgMode,srcKeyType);
        String srcKeyStr = null;
        if (srcKey instanceof Integer) {
            if (((int)srcKey) > 2048 || ((int)srcKey) < 1) {
                Logger.appendError("Value of parameter rsaKey Invalid, between '1' and '1024'");
                throw new TAException("Value of parameter rsaKey Invalid, between '1' and '1024'");
            }
            // For example, 5 becomes "K0005". A String srcKey is written exactly as given.
            srcKeyStr = String.format("K%04d", (int)srcKey);
        } else if (srcKey instanceof String) {
            srcKeyStr = (String) srcKey;
        } else {
            Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
        }
        bytes.writeString("%s",srcKeyStr);
        // deriveFactor must be checked here because its length is needed for the count field.
        if (deriveFactor==null) {
            Logger.appendError("Value of parameter deriveFactor <null> Invalid.");
            throw new TAException("Value of parameter deriveFactor <null> Invalid.");
        }
        // The count field is the character length divided by 32, so a 64-character factor gives
        // "02" followed by the factor.
        bytes.writeString("%02d%s",deriveFactor.length()/32,deriveFactor);
        if (sessionKeyFlag >= 0 && sessionKeyFlag <= 5) {
            bytes.writeString("%02d",sessionKeyFlag);
        } else {
            Logger.appendError("Value of parameter sessionKeyFlag Invalid, between '0' and '5'");
            throw new TAException("Value of parameter sessionKeyFlag Invalid, between '1' and '5'");
        }
        // A session factor is written only for flags 1, 2 and 5. For other flags no bytes are
        // added.
        if (sessionKeyFlag == 1 || sessionKeyFlag ==2 || sessionKeyFlag == 5){
            bytes.writeString("%s",sessionKeyFactor);
        }
        bytes.writeString("%02d",paddingFlag);
        // An IV follows only for encAlgMode 1 to 3. Mode 0 carries none.
        if (encAlgMode == 1 || encAlgMode == 2 || encAlgMode == 3) {
            bytes.writeString("%s",iv);
        }
        // The data length is four uppercase hex digits, so 300 bytes give "012C".
        bytes.writeString("%04X", data.length);
        bytes.writeBytes(data);
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandS8.checkResponse(rsp);
        if(rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        bytes = new Bytes(rsp);
        // The result starts eight bytes into the response.
        bytes.setOffset(8);
        byte[] ret = bytes.ReadByteArray();
        return ret;
    }






    // TP
    public ArrayList<String> TP_getPublickeyInfo(int Algorithm, int Index) throws TAException {

        Bytes bytes = null;
        // Algorithm is one digit and Index is four, so 1 and 7 give "10007".
        bytes = Driver.Commands.CommandTP.packageBuffer("%01d%04d", Algorithm, Index);

        byte[] msg = null;
        msg = bytes.getBytes();
        byte[] rsp = null;
        rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandTP.checkResponse(rsp);
        if(rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        ArrayList<String> ret = new ArrayList<String>();

        bytes = new Bytes(rsp);
        bytes.setOffset(4);

        // The order of the returned list depends on Algorithm. For 0 it is [key length, index hex,
        // label, public key hex, time]. For 1 it is [curve, label, public key hex, time]. For any
        // other value it starts at the label.
        if(Algorithm == 0){
            int privateKeyLen = bytes.ReadInteger(4);
            // These four bytes are returned as hex text, for example "0A0B0C0D".
            byte[] rsaPublickeyIndex = bytes.ReadByteArray(4);
            ret.add(String.valueOf(privateKeyLen));
            ret.add(Forms.byteToHexString(rsaPublickeyIndex));
        }
        if(Algorithm == 1){
            int curve = bytes.ReadInteger(2);
            ret.add(String.valueOf(curve));
        }
        // The label, public key and time are each preceded by their own length field. The fields
        // must be read in this order.
        int labelLen = bytes.ReadInteger(2);
        String label = null ;
        try {
            // The label bytes are decoded as GBK text.
            label = new String(bytes.ReadByteArray(labelLen),"GBK");
        } catch (UnsupportedEncodingException e) {
            Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
            throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
        }
        ret.add(label);
        int publicKeyLen = bytes.ReadInteger(4);
        byte[] publicKey = bytes.ReadByteArray(publicKeyLen);
        ret.add(Forms.byteToHexString(publicKey));
        int timelen = bytes.ReadInteger(2);
        String time = bytes.ReadString(timelen);
        ret.add(time);
        return ret;
    }

    // TP
    public ArrayList<Communication.Ret> TP_getPublickeyInfoBufferSwapAll(int Algorithm, int Index) throws TAException {

        Bytes bytes = null;
        bytes = Driver.Commands.CommandTP.packageBuffer("%01d%04d", Algorithm, Index);

        byte[] msg = null;
        msg = bytes.getBytes();
        ArrayList<Communication.Ret> rets = comm.bufferSwapAll(msg);
        return rets;
    }

    // LA
    public ArrayList<Object> AES_GCM_ENC_LA(String KeyType,
                                            Object Key,
                                            String DisperFactor,
                                            int SessionType,
                                            String SessionFactor,
                                            byte[] InData,
                                            int AlgType,
                                            int GenerateIVType,
                                            int IVLen,
                                            String IV,
                                            int AddDataIden,
                                            byte[] AddData,
                                            int TagLen) throws TAException {

        Bytes bytes = null;
        byte[] msg = null;
        byte[] rsp = null;
        // The request begins with the fixed field "00".
        bytes = Driver.Commands.CommandLA.packageBuffer("%s", "00");
        if(Driver.KeyType.hasValue(KeyType)){
            Logger.appendError("Value of parameter keyType <%s> Invalid.", KeyType);
            throw new TAException("Value of parameter keyType <%s> Invalid.", KeyType);
        }
        bytes.writeString(KeyType);
        String KeyStr = null;
        if (Key instanceof Integer) {
            if (((int)Key) > 2048 || ((int)Key) < 1) {
                Logger.appendError("Value of parameter key Invalid, between '1' and '2048'");
                throw new TAException("Value of parameter key Invalid, between '1' and '2048'");
            }
            KeyStr = String.format("K%04d", (int)Key);
        }
        else if (Key instanceof String) {
            KeyStr = (String) Key;
        } else {
            Logger.appendError("Type of parameter key Invalid,it must be 'int' or 'String'.");
            throw new TAException("Type of parameter key Invalid, it must be 'int' or 'String'.");
        }
        bytes.writeString(KeyStr);
        if((DisperFactor.length() / 16 > 8)||(DisperFactor.length() / 16 < 0)){
            Logger.appendError("Length of parameter disperFactor <%d> Invalid,it must be '0' and '8'", DisperFactor.length());
            throw new TAException("Length of parameter disperFactor <%d> Invalid,it must be '0' and '8'", DisperFactor.length());
        }
        // The count field is the character length divided by 32, as in S8.
        bytes.writeString("%02d%s",DisperFactor.length()/32 , DisperFactor);
        if(SessionType >= 0 && SessionType <= 4){
            bytes.writeString("%02d",SessionType);
        }
        else{
            Logger.appendError("Value of parameter sessionType <%d> Invalid.",SessionType);
            throw new TAException("Value of parameter sessionType <%d> Invalid.",SessionType);
        }
        if(SessionType == 1 || SessionType == 2){
            // For session types 1 and 2 the factor must be exactly four characters. Other types
            // send no factor.
            if(SessionFactor.length() == 4 ) {
                bytes.writeString("%s", SessionFactor);
            }
            else{
                Logger.appendError("Value of parameter sessionFactor <%s> Invalid.",SessionFactor);
                throw new TAException("Value of parameter sessionFactor <%s> Invalid.",SessionFactor);
            }

        }
        // The input length is four uppercase hex digits, so 1968 bytes give "07B0".
        if(InData.length >= 0 && InData.length <= 1968 ){
            bytes.writeString("%04X", InData.length);
            bytes.writeBytes(InData);
        }
        else{
            Logger.appendError("Length of parameter inData <%d> Invalid,it must be '0' and '1968'",InData.length);
            throw new TAException("Length of parameter inData <%d> Invalid,it must be '0' and '1968'",InData.length);
        }
        if(AlgType >= 0 && AlgType <= 2 ) {
            if(GenerateIVType >= 0 && GenerateIVType <= 1){
                // AlgType and GenerateIVType take one digit each and IVLen four hex digits, so 1,
                // 0 and 12 give "10000C".
                bytes.writeString("%d%d%04X",AlgType,GenerateIVType ,IVLen);
            }
            else{
                Logger.appendError("Value of parameter generalIVType Invalid,it must be '0' or '1'.");
                throw new TAException("Value of parameter generalIVType Invalid, it must be '0' or '1'.");
            }

            // An IV is sent only when GenerateIVType is 0. With 1 the response carries a generated
            // IV that is read further down.
            if(GenerateIVType == 0) {
                if(IV.length() >= 1 && IV.length() <= 128 ) {
                    bytes.writeString("%s", IV);
                }
                else{
                    Logger.appendError("Length of parameter iv <%d> Invalid,it must be '1' and '128'",IV.length());
                    throw new TAException("Length of parameter iv <%d> Invalid,it must be '1' and '128'", IV.length());
                }
            }
        }
        else{
            Logger.appendError("Value of parameter algType Invalid,it must be '0' or '1' or '2'.");
            throw new TAException("Value of parameter algType Invalid, it must be '0' or '1' or '2'.");
        }

        if(AddDataIden >= 0 && AddDataIden <=1){
            bytes.writeString("%d",AddDataIden);
            if(AddDataIden == 1){
                if(AddData.length >= 0 && AddData.length <= 256) {
                    // The additional data length is written in decimal, unlike the input length,
                    // so 256 bytes give "0256".
                    bytes.writeString("%04d",AddData.length);
                    bytes.writeBytes(AddData);
                }
                else{
                    Logger.appendError("Length of parameter addData <%d> Invalid,it must be '1' and '256'",AddData.length);
                    throw new TAException("Length of parameter addData <%d> Invalid,it must be '1' and '256'", AddData.length);
                }
            }
        } else {
            Logger.appendError("Value of parameter addIden Invalid,it must be '0' or '1' or '2'.");
            throw new TAException("Value of parameter addIden Invalid, it must be '0' or '1' or '2'.");
        }

        // A tag length is sent only for AlgType 0 and 1, as two hex digits, so 16 becomes "10".
        if(AlgType == 0 || AlgType == 1){
            if(TagLen <= 16 && TagLen >= 0){
                bytes.writeString("%02X",TagLen);
            }
            else{
                Logger.appendError("Value of parameter TAG <%d> Invalid,it must be '0' and '16'",TagLen);
                throw new TAException("Value of parameter TAG <%d> Invalid,it must be '0' and '16'", TagLen);
            }
        }

        msg = bytes.getBytes();
        rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandLA.checkResponse(rsp);
        if(rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        ArrayList<Object> ret = new ArrayList<>() ;

        bytes = new Bytes(rsp);
        // The response fields depend on the request flags and must be read in this order: output
        // data (AlgType 1 or 2), then the generated IV (GenerateIVType 1), then the tag (AlgType 0
        // or 1).
        bytes.setOffset(4);
        if (AlgType == 1 || AlgType == 2) {
            // The output length is a four-character field read in base 16.
            int cipher_len = bytes.ReadInteger(4, 16);
            ret.add(bytes.ReadByteArray(cipher_len));
        }

        if (GenerateIVType == 1) {
            // IVLen*2 units are read here, matching a hex-text IV, so IVLen 12 reads 24.
            ret.add(bytes.ReadByteArray(IVLen*2));
        }

        if (AlgType == 0 || AlgType == 1 ) {
            // The tag comes back as TagLen*2 hex characters and is returned as TagLen bytes.
            ret.add(Forms.hexStringToByteArray(bytes.ReadString(TagLen*2)));
        }

        return ret;
    }


    //LB
    public byte[] AES_GCM_DEC_LB(Object Key,
                                 String DisperFactor,
                                 int SessionType,
                                 String SessionFactor,
                                 byte[] InData,
                                 int AlgType,
                                 String IV,
                                 int AddDataIden,
                                 byte[] AddData,
                                 String TAG) throws TAException {

        Bytes bytes = null;
        // The request begins with the fixed fields "00" and "00A".
        bytes = Driver.Commands.CommandLB.packageBuffer("%s%s", "00", "00A");
        String KeyStr = null;
        if (Key instanceof Integer) {
            if (((Integer) Key) > 2048 || ((int) Key) < 1) {
                Logger.appendError("Value of parameter key Invalid, between '1' and '2048'");
                throw new TAException("Value of parameter key Invalid, between '1' and '2048'");
            }
            KeyStr = String.format("K%04d", (int) Key);
        } else if (Key instanceof String) {
            KeyStr = (String) Key;
        } else {
            Logger.appendError("Type of parameter key Invalid,it must be 'int' or 'String'.");
            throw new TAException("Type of parameter key Invalid, it must be 'int' or 'String'.");
        }
        bytes.writeString(KeyStr);
        if((DisperFactor.length() / 16 > 8)||(DisperFactor.length() / 16 < 0)){
            Logger.appendError("Length of parameter disperFactor <%d> Invalid,it must be '0' and '8'", DisperFactor.length());
            throw new TAException("Length of parameter disperFactor <%d> Invalid,it must be '0' and '8'", DisperFactor.length());
        }
        // The count field is the character length divided by 32, as in LA.
        bytes.writeString("%02d%s",DisperFactor.length()/32 , DisperFactor);
        if(SessionType >= 0 && SessionType <= 4){
            bytes.writeString("%02d",SessionType);
        }
        else{
            Logger.appendError("Value of parameter sessionType <%d> Invalid.",SessionType);
            throw new TAException("Value of parameter sessionType <%d> Invalid.",SessionType);
        }
        if(SessionType == 1 || SessionType == 2){
            if(SessionFactor.length() == 4 ) {
                bytes.writeString("%s", SessionFactor);
            }
            else{
                Logger.appendError("Value of parameter sessionFactor <%s> Invalid.",SessionFactor);
                throw new TAException("Value of parameter sessionFactor <%s> Invalid.",SessionFactor);
            }

        }
        if(InData.length >= 0 && InData.length <= 1968 ){
            bytes.writeString("%04X", InData.length);
            bytes.writeBytes(InData);
        }
        else{
            Logger.appendError("Length of parameter inData <%d> Invalid,it must be '0' and '1968'",InData.length);
            throw new TAException("Length of parameter inData <%d> Invalid,it must be '0' and '1968'",InData.length);
        }
        if(AlgType >= 0 && AlgType <= 2 ){
            if(IV.length() >= 1 && IV.length() <= 296 ) {
                // The IV length field counts bytes, which is half the hex length, so a
                // 24-character IV is sent as "000C".
                bytes.writeString("%d%04X%s", AlgType, IV.length()/2, IV);
            } else{
                Logger.appendError("Length of parameter iv <%d> Invalid,it must be '0x1' and '0x128'",IV.length());
                throw new TAException("Length of parameter iv <%d> Invalid,it must be '0x1' and '0x128'", IV.length());
            }
        } else {
            Logger.appendError("Value of parameter algType Invalid,it must be '0' or '1' or '2'.");
            throw new TAException("Value of parameter algType Invalid, it must be '0' or '1' or '2'.");
        }
        if(AddDataIden >= 0 && AddDataIden <=1){
            bytes.writeString("%d",AddDataIden);
            if(AddDataIden == 1){
                if(AddData.length >= 0 && AddData.length <= 256) {
                    bytes.writeString("%04d",AddData.length);
                    bytes.writeBytes(AddData);
                }
                else{
                    Logger.appendError("Length of parameter addData <%d> Invalid,it must be '1' and '256'",AddData.length);
                    throw new TAException("Length of parameter addData <%d> Invalid,it must be '1' and '256'", AddData.length);
                }

            }
        } else {
            Logger.appendError("Value of parameter addIden Invalid,it must be '0' or '1' or '2'.");
            throw new TAException("Value of parameter addIden Invalid, it must be '0' or '1' or '2'.");
        }
        if(AlgType == 0 || AlgType == 1){
            if(TAG.length() / 2 >= 1 && TAG.length() / 2 <= 16){
                // The tag is hex text preceded by its byte count in two hex digits, so a
                // 32-character tag gives "10".
                bytes.writeString("%02X%s",TAG.length() / 2,TAG);
            } else {
                Logger.appendError("Length of parameter TAG <%d> Invalid,it must be '0' and '16'",TAG.length());
                throw new TAException("Length of parameter TAG <%d> Invalid,it must be '0' and '16'", TAG.length());
            }
        }

        byte[] msg = null;
        msg = bytes.getBytes();
        byte[] rsp = null;
        rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandLB.checkResponse(rsp);
        if(rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        ArrayList<byte[]> ret = new ArrayList<>() ;

        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // Output data is read only for AlgType 1 and 2. For AlgType 0 the method returns null
        // after a successful response.
        if (AlgType == 1 || AlgType == 2) {
            int cipher_len = bytes.ReadInteger(4, 16);
            return bytes.ReadByteArray(cipher_len);
        }else {
            return null;
        }
    }

}
