package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 *Hard Lib
 */
public class HardLib extends BaseHardLib {

	//<editor-fold desc="Secret Key Manage">
	/**
	 * Import Symmetric Key with RSA Key
	 * @param rsaPrivateKey	RSA Key, index(int) or key data(byte[])
	 * @param paddingMode	Padding Mode, must be 01
	 * @param tarKeyType	Key Type, KEK, DEK or MDK
	 * {@link Driver.KeyType}
	 *
	 * @param tarKeyAlg		Key Algorithms
	 *
	 * @param tarKeyIndex	Key Index
	 * 1~2048:Save to the index,other values:Don't save.
	 *
	 * @param tarKeyTag		Key Tag
	 *
	 * @param tarKeyCV		Check Value of key.
	 *				Max Length is 16，If it less than 16 , It will be filled with zero to 16 length.If it more than 16,It is rejected.
	 *
	 * @param tarKeyCipher	Need to decrypt the data.
	 *
	 * @return	condition
	 * @throws TAException
	 */
	public String[] rsaImportSymmKey(Object rsaPrivateKey
			, int paddingMode, int tarKeyType, char tarKeyAlg, int tarKeyIndex, String tarKeyTag, String tarKeyCV, byte[] tarKeyCipher
	) throws TAException {
		// Only padding mode 01 is accepted, because the command is built with this value as a
		// two-digit field.
		if(paddingMode!=1){
			Logger.appendError("Value of parameter paddingMode <%02d> Invalid.",paddingMode);
			throw new TAException("Value of parameter paddingMode <%02d> Invalid.",paddingMode);
		}
		if(tarKeyType != Driver.KeyType.KEK.getValue() && tarKeyType != Driver.KeyType.DEK.getValue()
				&& tarKeyType != Driver.KeyType.MDK.getValue()){
			Logger.appendError("Value of parameter tarKeyType <%03X> Invalid.",tarKeyType);
			throw new TAException("Value of parameter tarKeyType <%03X> Invalid.",tarKeyType);
		}
		// A null tag or check value is treated as empty so the length and padding steps below
		// never see null.
		if(tarKeyTag == null) tarKeyTag = "";
		if(tarKeyCV == null) tarKeyCV = "";
		else {
			if(tarKeyCV.length()>16){
				Logger.appendError("Length of parameter tarKeyCV <%d> Invalid.",tarKeyCV.length());
				throw new TAException("Length of parameter tarKeyCV <%d> Invalid.",tarKeyCV.length());
			}
		}
		// The cipher is needed both for its hex length field and for its raw bytes, so null is
		// rejected before the buffer is built.
		if(tarKeyCipher == null) {
			Logger.appendError("Value of parameter tarKeyCipher <null> Invalid.");
			throw new TAException("Value of parameter tarKeyCipher <null> Invalid.");
		}
		Bytes bytes = Driver.Commands.CommandTW.packageBuffer(
                "%02d%03X%c",paddingMode,tarKeyType,tarKeyAlg
		);
		// The store block is only sent for indexes 1 to 2048; any other index leaves the key
		// unsaved and sends no tag at all.
		if(tarKeyIndex>=1 && tarKeyIndex<=2048) {
            try {
                // The tag length is counted in GBK bytes, not characters, because the device reads
                // that many bytes after the two-digit length. A tag of two Chinese characters is
                // sent as length 04.
                bytes.writeString("K%04d%02d",tarKeyIndex,tarKeyTag.getBytes("GBK").length);
                bytes.writeBytes(tarKeyTag.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                Logger.appendError("Exception when transcoding."
                        +"Exception message:"+e.getMessage());
                throw new TAException("Exception when transcoding."
                        +"Exception message:"+e.getMessage());
            }
		}
		// Pads the check value with '0' characters and cuts it to 16, so the field is always
		// exactly 16 characters: "1A2B" becomes "1A2B000000000000", "" becomes sixteen zeros. The
		// length check above keeps longer values from being silently cut here.
		tarKeyCV = (tarKeyCV+"00000000000000000000000000000000").substring(0,16);
		bytes.writeString("%s%04X",tarKeyCV,tarKeyCipher.length);
		bytes.writeBytes(tarKeyCipher);
		// The RSA key comes after the cipher: an Integer is sent as an index "K" plus four digits,
		// and a byte array is sent as "K9999", a four-digit decimal length and the raw key bytes.
		if(rsaPrivateKey instanceof Integer) {
			bytes.writeString("K%04d",(Integer)rsaPrivateKey);
		} else if(rsaPrivateKey instanceof byte[]) {
			bytes.writeString("K9999%04d",((byte[])rsaPrivateKey).length);
			bytes.writeBytes((byte[])rsaPrivateKey);
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'byte[]'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandTW.checkResponse(rsp);
		if(rc!=0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The response after the 4-byte header is the key cipher followed by a 16-character check
		// value, so everything but the last 16 characters is read as the cipher.
		ret[0] = bytes.ReadString(bytes.remainLength()-16);
		if(ret[0]==null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret[1] = bytes.ReadString();
		if(ret[1]==null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}

	/**
	 * Generate LMK protected working key
	 * @param genType		Generate tpye, 0 or 1 (the command is always sent with 0)
	 * @param keyType		Working Key Type
	 * {@link Driver.KeyType}
	 *
	 * @param lmkKeyFlag	LMK Key group flag
	 * @param storFlag		Whether save to HSM
	 * 'K':Save to HSM,other values:Don't save
	 *
	 * @param keyIndex		Key index
	 * 1~2048:Secret key index
	 *
	 * @param keyLable		KEY Lable
	 *					Max Length 16
	 * @return	condition
	 * @throws TAException
	 */
	public String[] genWorkKey_A0(int genType, int keyType, char lmkKeyFlag, char storFlag, int keyIndex, String keyLable) throws TAException {
		if(genType!=0 && genType!=1) {
			Logger.appendError("Value of parameter genType <%d> Invalid.",genType);
			throw new TAException("Value of parameter genType <%d> Invalid.",genType);
		}
		if(!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.",keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.",keyType);
		}
		if( storFlag == 'K') {
			// The index and label are only checked when the key is stored ('K'); otherwise both
			// are left out of the command.
			if( Integer.valueOf(keyIndex) > 2048 || Integer.valueOf(keyIndex) < 1) {
				Logger.appendError("Value of parameter keyIndex <%d> Invalid.",keyIndex);
				throw new TAException("Value of parameter keyIndex<%d> Invalid.",keyIndex);
			}
			if(keyLable == null) {
				keyLable = "";
			}
			if(keyLable.length() > 16) {
				Logger.appendError("Value of parameter keyLable <%s> Invalid.",keyLable);
				throw new TAException("Value of parameter keyLable <%s> Invalid.",keyLable);
			}
		}

		Bytes bytes = null;
		if(storFlag == 'K') {
			// The label length is given as a character count and the label is written as text,
			// unlike the GBK byte count used elsewhere; genType is checked but a 0 is always sent.
			bytes = Driver.Commands.CommandA0.packageBuffer("%1d%03X%c%c%04d%02d%s",
					0,keyType,lmkKeyFlag,storFlag,keyIndex,keyLable.length(),keyLable);
		} else {
			bytes = Driver.Commands.CommandA0.packageBuffer("%1d%03X%c",
					0,keyType,lmkKeyFlag);
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandA0.checkResponse(rsp);
		if(rc!=0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}

		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The response holds the LMK-protected key followed by a 16-character check value, which
		// must be exactly 16 long.
		ret[0] = bytes.ReadString(bytes.remainLength()-16);
		if (ret[0]==null){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret[1] = bytes.ReadString();
		if(ret[1]==null || ret[1].length()!=16) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}

    /**
     * Generate LMK protected working key
     * @param keyType	Working Key Type
     * {@link Driver.KeyType}
     *
     * @param keyFlag	LMK Key group flag
     * @param keyIndex		Key index
     * 1~2048:Secret key index
     *
     * @param keyLable		KEY Lable,Max Length 16
     * @return	condition
     * @throws TAException
     */
    public String[] A0_GenWorkKey(int keyType, char keyFlag, int keyIndex, String keyLable) throws TAException {
        if(!Driver.KeyType.hasValue(keyType)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter keyType <%#X> Invalid.",keyType);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter keyType <%#X> Invalid.",keyType);
        }
        Bytes bytes = null;
        if(keyIndex > 0 && keyIndex <= 2048){
            if(keyLable == null) keyLable = "";
            // Labels longer than 16 characters are cut, not rejected, before they are encoded.
            if(keyLable.length() > 16) {
                keyLable = keyLable.substring(0,16);
            }
            try {
                // Mode 0 gives only the LMK-protected key; the store block is added only for an
                // index from 1 to 2048.
                bytes = Driver.Commands.CommandA0.packageBuffer("0%03X%cK%04d%02d",keyType,keyFlag,keyIndex,keyLable.getBytes("GBK").length);
                bytes.writeBytes(keyLable.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                Logger.appendError("Exception when transcoding."
                        +"Exception message:"+e.getMessage());
                throw new TAException("Exception when transcoding."
                        +"Exception message:"+e.getMessage());
            }
        }else{
            bytes = Driver.Commands.CommandA0.packageBuffer("0%03X%c",keyType,keyFlag);
        }
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandA0.checkResponse(rsp);
        if(rc!=0){
            Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
        }
        String[] ret = new String[2];
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        ret[0] = bytes.ReadString(bytes.remainLength()-16);
        if (ret[0]==null){
            Logger.appendError(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
            throw new TAException(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
        }
        ret[1] = bytes.ReadString();
        if(ret[1]==null) {
            Logger.appendError(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
            throw new TAException(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
        }
        return ret;
    }

    /**
     * Generate key and output key under protection of LMK and working key (protected under ZMK) at the same time.
     * @param keyType	Working Key Type
     * {@link Driver.KeyType}
     *
     * @param zmk		ZMK
     * @param keyFlag	LMK Key group flag
     * @param keyIndex		Key index
     * 1~2048:Secret key index
     *
     * @param keyLable		KEY Lable,Max Length 16
     * @return	condition
     * @throws TAException
     */
    public String[] A0_GenWorkKey(int keyType, Object zmk, char keyFlag, int keyIndex, String keyLable) throws TAException {
        if(!Driver.KeyType.hasValue(keyType)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter keyType <%#X> Invalid.",keyType);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter keyType <%#X> Invalid.",keyType);
        }
        Bytes bytes = null;
        if(keyIndex > 0 && keyIndex <= 2048){
            if(keyLable == null) keyLable = "";
            if(keyLable.length() > 16) {
                keyLable = keyLable.substring(0,16);
            }
            try {
                // Mode 1 also sends the ZMK and repeats the key flag after it, so the device
                // returns the key under both the ZMK and the LMK.
                bytes = Driver.Commands.CommandA0.packageBuffer("1%03X%c%s%cK%04d%02d",keyType,keyFlag
                        ,KeyUtil.getKey(zmk),keyFlag,keyIndex,keyLable.getBytes("GBK").length);
                bytes.writeBytes(keyLable.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                Logger.appendError("Exception when transcoding."
                        +"Exception message:"+e.getMessage());
                throw new TAException("Exception when transcoding."
                        +"Exception message:"+e.getMessage());
            }
        } else {
            bytes = Driver.Commands.CommandA0.packageBuffer("1%03X%c%s%c",keyType,keyFlag
                    ,KeyUtil.getKey(zmk),keyFlag);
        }
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandA0.checkResponse(rsp);
        if(rc!=0){
            Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
        }
        String[] ret = new String[3];
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // The response is two key ciphers of equal length and a 16-character check value; half of
        // what comes before the check value is read as the first cipher. For example, 64 remaining
        // characters give two 24-character ciphers.
        ret[0] = bytes.ReadString((bytes.remainLength()-16)/2);
        if (ret[0]==null){
            Logger.appendError(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
            throw new TAException(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
        }
        // Reads the second cipher, leaving exactly the 16-character check value for the last read.
        ret[1] = bytes.ReadString(bytes.remainLength()-16);
        if (ret[0]==null){
            Logger.appendError(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
            throw new TAException(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
        }
        ret[2] = bytes.ReadString();
        if(ret[2]==null || ret[2].length()!=16) {
            Logger.appendError(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
            throw new TAException(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
        }
        return ret;
    }

    /**
     * Generate key and output key under protection of LMK and working key (protected under ZMK) at the same time,
     * followed by the results of KA_importSymKey_SwapAllEx.
     * @param keyType	Working Key Type
     * {@link Driver.KeyType}
     *
     * @param zmk		ZMK
     * @param keyFlag	LMK Key group flag
     * @param keyIndex		Key index
     * 1~2048:Secret key index
     *
     * @param keyLable		KEY Lable,Max Length 16
     * @return	condition
     * @throws TAException
     */
    public ArrayList<String> A0_GenWorkKeyAllEx(int keyType, Object zmk, char keyFlag, int keyIndex, String keyLable) throws TAException {
        if(!Driver.KeyType.hasValue(keyType)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter keyType <%#X> Invalid.",keyType);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter keyType <%#X> Invalid.",keyType);
        }
        Bytes bytes = null;
        if(keyIndex > 0 && keyIndex <= 2048){
            if(keyLable == null) keyLable = "";
            if(keyLable.length() > 16) {
                keyLable = keyLable.substring(0,16);
            }
            try {
                bytes = Driver.Commands.CommandA0.packageBuffer("1%03X%c%s%cK%04d%02d",keyType,keyFlag
                        ,KeyUtil.getKey(zmk),keyFlag,keyIndex,keyLable.getBytes("GBK").length);
                bytes.writeBytes(keyLable.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                Logger.appendError("Exception when transcoding."
                        +"Exception message:"+e.getMessage());
                throw new TAException("Exception when transcoding."
                        +"Exception message:"+e.getMessage());
            }
        } else {
            bytes = Driver.Commands.CommandA0.packageBuffer("1%03X%c%s%c",keyType,keyFlag
                    ,KeyUtil.getKey(zmk),keyFlag);
        }
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandA0.checkResponse(rsp);
        if(rc!=0){
            Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
        }
        ArrayList<String> ret= new ArrayList<>();
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // The first three entries have the same layout as the three-part A0_GenWorkKey result: the
        // first cipher, the second cipher and the check value.
        ret.add(bytes.ReadString((bytes.remainLength()-16)/2));
        if (ret.get(0)==null){
            Logger.appendError(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
            throw new TAException(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
        }
        ret.add(bytes.ReadString(bytes.remainLength()-16));
        if (ret.get(0)==null){
            Logger.appendError(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
            throw new TAException(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
        }
        ret.add(bytes.ReadString());
        if(ret.get(2)==null || ret.get(2).length()!=16) {
            Logger.appendError(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
            throw new TAException(ErrorCodes.FRMERR_SOCKET,"Response Buffer abnormal.");
        }
        // The import below runs with the first cipher and the check value, and its results are
        // added after the three A0 entries.
        if(keyIndex<=2048 || keyIndex>=1){
            ArrayList<String> strings = KA_importSymKey_SwapAllEx(
                                            keyType,ret.get(0), ret.get(2), keyIndex, keyLable);
            ret.addAll(strings);
        }
        return ret;
    }
	//</editor-fold>

	//<editor-fold desc="Cryptographic computation">

	/**
	 * Dataenc - Encrypt and decrypt character stream
	 * @param algType		algorithm type
	 * 1,2,3:IV is required	other values:IV is ignored
	 *
	 * @param srcKeyType		source key type
	 * {@link Driver.KeyType}
	 *
	 * @param srcKey			source Key index(int) or Cipher(String)
	 * @param disperFactor		Disperse Factor
	 * @param sessionType		Session Key Type, 0~4
	 *
	 * @param sessionFactor		Session Key Factor
	 * Length must be 4 when sessionType is 1 or 2, otherwise it is not sent.
	 *
	 * @param padFlag			self fill flag
	 * @param inData			Data Enc Input Data, must not be empty
	 * @param IV				Init vector, length 16 or 32
	 * @return	condition
	 * @throws TAException
	 */
	public String[] DataEnc_D3(
			int algType, int srcKeyType, Object srcKey
			, String disperFactor, int sessionType, String sessionFactor, int padFlag, String inData, String IV
	) throws TAException {

		if(!Driver.KeyType.hasValue(srcKeyType)) {
			Logger.appendError("Value of parameter srcKeyType <%#X> Invalid.",srcKeyType);
			throw new TAException("Value of parameter srcKeyType <%#X> Invalid.",srcKeyType);
		}

		String srcKeyStr = null;
		if(srcKey instanceof Integer) {
			if(((Integer) srcKey)>2048 || ((Integer) srcKey)<1) {
				Logger.appendError("Value of parameter srcKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter keyIndex Invalid, between '1' and '2048'");
			}
			// An index is sent as "K" plus four digits; a String key is passed on unchanged as the
			// key field.
			srcKeyStr = String.format("K%04d",(Integer)srcKey);
		} else if(srcKey instanceof String) {
			srcKeyStr = (String)srcKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid,it must be 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, it must be 'int' or 'String'.");
		}

		if(sessionType<0 || sessionType>4) {
			Logger.appendError("Value of parameter sessionType <%d> Invalid.",sessionType);
			throw new TAException("Value of parameter sessionType <%d> Invalid.",sessionType);
		}
		// The session factor is only checked and sent for session types 1 and 2, where it must be
		// 4 characters.
		if((sessionType==1 || sessionType==2) && sessionFactor.length()!=4) {
			Logger.appendError("Value of parameter sessionFactor <%s> Invalid.",sessionFactor);
			throw new TAException("Value of parameter sessionFactor <%s> Invalid.",sessionFactor);
		}
		if(inData.length()==0) {
			Logger.appendError("Value of parameter inData <%s> Invalid.",inData);
			throw new TAException("Value of parameter inData <%s> Invalid.",inData);
		}
		// Algorithm types 1 to 3 need a 16 or 32 character IV; for any other type the IV is
		// cleared so nothing is sent.
		if(algType == 1 || algType  == 2 || algType == 3) {
			if(IV.length() != 16 && IV.length()!=32) {
				Logger.appendError("Value of parameter IV <%s> Invalid.",IV);
				throw new TAException("Value of parameter IV <%s> Invalid.",IV);
			}
		} else {
			IV = "";
		}

		Bytes bytes = null;
		if(sessionType==1 || sessionType==2) {
			// Counts are derived from hex lengths: the disperse factor count is its length / 16
			// (32 characters gives 02), and the data length is its length / 2 in bytes (32 hex
			// characters gives 0010).
			bytes = Driver.Commands.CommandD3.packageBuffer("%02d%03X%s%02d%s%02d%s%02d%04X%s%s",
					algType,srcKeyType,srcKeyStr
					,disperFactor.length()/16,disperFactor
					,sessionType,sessionFactor
					,padFlag
					,inData.length()/2,inData
					,IV
			);
		} else {
			bytes = Driver.Commands.CommandD3.packageBuffer("%02d%03X%s%02d%s%02d%02d%04X%s%s",
					algType,srcKeyType,srcKeyStr
					,disperFactor.length()/16,disperFactor
					,sessionType
					,padFlag
					,inData.length()/2,inData
					,IV
			);
		}

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandD3.checkResponse(rsp);
		if(rc!=0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}

		String[] ret = new String[1];

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The result length is a 4-digit hex byte count, so twice as many hex characters are read.
		int len = bytes.ReadInteger(4,16);
		ret[0] = bytes.ReadString(len*2);
		if(ret[0] == null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}

	//</editor-fold>

}
