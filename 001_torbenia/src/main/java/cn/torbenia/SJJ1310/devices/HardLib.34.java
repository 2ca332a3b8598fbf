package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;
import java.util.List;

/**
 * Device command wrappers that package request buffers, send them, and parse the replies.
 */
public class HardLib extends BaseHardLib {

	/**
	 * <p>
	 * 由RSA密钥分量获取公钥及私钥密文

	 * @param moudleLen		RSA密钥模长

	 * @param m							公钥模数m的值

	 * @param e							公钥指数e的值

	 * @param d							私钥指数d的值

	 * @param p							私钥素数p的值

	 * @param q							私钥素数q的值

	 * @param dp						私钥指数dp的值

	 * @param dq						私钥指数dq的值

	 * @param qInv						私钥系数qInv的值

	 * @return 					list[0] 包含公钥信息 
	 * 					list[1] 包含私钥信息
	 * @throws TAException
	 */
	public List<byte[]> AQ_getrsaprivateKeyCipher(int moudleLen, byte[] m, byte[] e, byte[] d, byte[] p, byte[] q, byte[] dp, byte[] dq, byte[] qInv) throws TAException{
		List<byte[]> list = new ArrayList<byte[]>();
		
		if(moudleLen < 1024 || moudleLen > 2048 || moudleLen%8!=0) {
			throw new TAException("the parameter of moudleLen <%d> is Invalid", moudleLen);
		}
		if( m==null || e==null || d==null || p==null || q==null || dp==null || dq==null || qInv==null ) {
			throw new TAException("the parameter is Invalid");
		}
		byte[] subm=m;
	    byte[] subd=d; 	    
	    byte[] subp=p;
	    byte[] subq=q;
	    byte[] subdp=dp;
	    byte[] subdq=dq;
	    byte[] subQ_MOD_INV=qInv;
	    int Len = moudleLen/8;	    
	    // Half the modulus byte length, rounded up, is the size of p, q, dp, dq and qInv; for 2048
	    // bits, Len is 256 and Length is 128.
	    int Length =(moudleLen/8 +1)/2;

	    // A leading zero byte, as a signed big-endian encoding adds when the top bit is set, is
	    // dropped so the modulus is exactly Len bytes; 257 bytes starting with 0x00 become 256.
	    if(m.length!=Len&&m[0]==(byte)0x00){	    	
	    	subm=new byte[Len];
	    	System.arraycopy(m, 1, subm, 0, subm.length);
	    }	
	    if(d.length!=Len&&d[0]==(byte)0x00){	    	
	    	subd=new byte[Len];
	    	System.arraycopy(d, 1, subd, 0, subd.length);
	    }
	    // Only odd-length CRT values with a leading zero byte are trimmed to Length; values with
	    // any other length pass through unchanged.
	    if(p.length%2!=0&&p[0]==(byte)0x00){
	    	subp=new byte[Length];
	    	System.arraycopy(p, 1, subp, 0, subp.length);
	    }
	    if(q.length%2!=0&&q[0]==(byte)0x00){
	    	subq=new byte[Length];
	    	System.arraycopy(q, 1, subq, 0, subq.length);
	    }
	    if(dp.length%2!=0&&dp[0]==(byte)0x00){
	    	subdp=new byte[Length];
	    	System.arraycopy(dp, 1, subdp, 0, subdp.length);
	    }
	    if(dq.length%2!=0&&dq[0]==(byte)0x00){
	    	subdq=new byte[Length];
	    	System.arraycopy(dq, 1, subdq, 0, subdq.length);
	    }
	    // When qInv is shorter than Length it is copied to the front of a zeroed buffer, so the
	    // padding zeros end up on the right. When it is odd-length and at least Length bytes long
	    // without a leading zero, the buffer is sent as all zeros.
	    if(qInv.length%2!=0){
	    	subQ_MOD_INV = new byte[Length];
	    	if(qInv.length<subQ_MOD_INV.length){
	    		System.arraycopy(qInv, 0, subQ_MOD_INV, 0, qInv.length);
	    	}else{
	    		if(qInv[0]==(byte)0x00) {
	    			System.arraycopy(qInv, 1, subQ_MOD_INV, 0, subQ_MOD_INV.length);
	    		}
	    	}
	    }
	    byte[]	subPublicExponent=e;
	    // The public exponent always goes out as four bytes, copied in from offset 1, so e must be
	    // at most three bytes long; 0x010001 becomes 00 01 00 01.
	    if(e.length!=4){
	    	subPublicExponent = new byte[4];
	    	System.arraycopy(e, 0, subPublicExponent, 1, e.length);
	    }
	    
	    
		Bytes bytes=null;	
			// Request layout: four-digit decimal modulus length, then n, a four-byte e, d, p, q,
			// dp, dq and qInv, all raw bytes in this fixed order.
			bytes = Driver.Commands.CommandAQ.packageBuffer("%04d",moudleLen);
			bytes.writeBytes(subm);
			bytes.writeBytes(subPublicExponent);
			bytes.writeBytes(subd);
			bytes.writeBytes(subp);
			bytes.writeBytes(subq);
			bytes.writeBytes(subdp);
			bytes.writeBytes(subdq);
			bytes.writeBytes(subQ_MOD_INV);
			
		byte[] msg=bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandAQ.checkResponse(rsp);
		if (rc != 0) { 			
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		// The first four reply bytes are skipped before the data fields are read.
		bytes.setOffset(4);
		
		// The public key is a DER structure whose length comes from its own header; a
		// four-character decimal length and the private key ciphertext follow it.
		int pubLen = bytes.calcDerBuffLength();
		byte[] publicKey = bytes.ReadByteArray(pubLen);
		int prvLen = bytes.ReadInteger(4, 10);
		byte[] privateKey = bytes.ReadByteArray(prvLen);

		// A short read means the reply was cut off, so the call fails instead of returning a
		// partial key.
		if(publicKey==null || publicKey.length!=pubLen) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		if(privateKey==null || privateKey.length!=prvLen) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		list.add(publicKey);
		list.add(privateKey);
		return list;
	}
	
	/**
	 * Sends an FX key-derivation request and returns one pair per requested target key: element 0
	 * is the key value and element 1 is a 16-character string.
	 */
	public  ArrayList<String[]> FX_kdf(int ArrangeHASH, int curveFlag, byte[] ECCpublicKey, Object PrivateKey, int KDFhash, byte[] shareInfo, ArrayList<Integer> dstTypes, ArrayList<Character> dstAlgs) throws TAException {
		int cnt = 0;
		
		if( dstTypes.size() != dstAlgs.size() ) {
			Logger.appendError( ErrorCodes.FRMERR_PARAMETER_VALUE, "Size of parameter dstTypes & dstAlgs not equal");
			throw new TAException( ErrorCodes.FRMERR_PARAMETER_VALUE, "Size of parameter dstTypes & dstAlgs not equal");
		}
		cnt = dstTypes.size();
			
		if( shareInfo==null || shareInfo.length>4096) {
			Logger.appendError( ErrorCodes.FRMERR_PARAMETER, "Value of parameter shareInfo <%d> Invalid.",((shareInfo==null)?-1:shareInfo.length));
			throw new TAException( ErrorCodes.FRMERR_PARAMETER, "Value of parameter shareInfo <%d> Invalid.",((shareInfo==null)?-1:shareInfo.length));
		}
		if( ArrangeHASH<0 || ArrangeHASH>99) {
			Logger.appendError( ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter ArrangeHASH=<%X>.", ArrangeHASH);
			throw new TAException( ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter ArrangeHASH=<%X>.",ArrangeHASH);
		}
		if( KDFhash<0 || KDFhash>99) {
			Logger.appendError( ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter KDFhash=<%X>.", KDFhash);
			throw new TAException( ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter KDFhash=<%X>.",KDFhash);
		}

		if( ECCpublicKey==null ) {
			Logger.appendError( "Parameter ECCpublicKey=<null> Invalid.");
			throw new TAException( "Parameter ECCpublicKey=<null> Invalid.");
		}
		if( curveFlag<0 || curveFlag>99) {
			Logger.appendError( "Value of parameter curveFlag <%d> Invalid.",curveFlag);
			throw new TAException( "Value of parameter curveFlag <%d> Invalid.",curveFlag);
		}

		Bytes bytes=null;
			bytes = Driver.Commands.CommandFX.packageBuffer("%02d%02d",ArrangeHASH, curveFlag);
			bytes.writeBytes(ECCpublicKey);
			// An Integer private key is sent as a four-digit index. A byte array is sent after the
			// marker 9999 and its four-digit length.
			if( PrivateKey instanceof Integer ) {
				bytes.writeString(String.format("%04d",(Integer)PrivateKey));
			}else if( PrivateKey instanceof byte[]) {
				bytes.appendBuffer(String.format("9999%04d",((byte[])PrivateKey).length).getBytes(),(byte[])PrivateKey);
			}else{
				Logger.appendError( "Type of parameter PrivateKey Invalid, 'int' or 'String'.");
				throw new TAException( "Type of parameter PrivateKey Invalid, 'int' or 'String'.");
			}
			// Hash choice and shareInfo length are written as two and four decimal digits; the
			// 4096-byte limit checked above keeps the length within four digits.
			bytes.writeString("%02d%04d",KDFhash, shareInfo.length);
			bytes.appendBuffer(shareInfo);
			bytes.writeString("%02d", cnt);
			for( int i=0; i<cnt; i++ ) {
				// Each target is a three-digit hex type followed by a one-character algorithm
				// code. The reply entries are read back in this same order.
				bytes.writeString( "%03X%c", dstTypes.get(i), dstAlgs.get(i));
			}

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandFX.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.skipBytes(4);
		ArrayList<String[]> ret = new ArrayList<String[]>();

		for( int i=0; i<cnt; i++ ) {
			// Each key value is 1 + 2*leng characters, that is, one leading character plus hex
			// text for a leng-byte key, so for leng 16 this is 33 characters.
			int leng = KeyUtil.keyAlg.getKeyLength(dstAlgs.get(i).charValue());
			String[] k = new String[2];
			k[0] = bytes.ReadString(1+2*leng);
			k[1] = bytes.ReadString(16);
			ret.add(k);
		}
		return ret;
	}
	
	/**
	 * <P>
	 * 用RSA公钥对指定的认证数据产生认证值
	 * @param codingRule	   原语填充模式

	 * @param rsaPublicKey	RSA密钥公钥

	 * @param AuthenticationData	认证数据，若为null，认证数据为空，最长128字节

	 * @return AuthenticatedValue	认证值，4字节
	 * @throws TAException
	 */
	public byte[] EO_produceRSAMAC(int codingRule, byte[] rsaPublicKey, byte[] AuthenticationData)throws TAException {
		
			
        // A null authentication data argument is treated as empty, so the later null check always
        // passes.
        if( AuthenticationData == null  )AuthenticationData = new byte[0] ;
		if( AuthenticationData!=null && AuthenticationData.length > 128) {
			Logger.appendError( ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ",AuthenticationData.length);
			throw new TAException( ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ",AuthenticationData.length);
		}
			
		Bytes bytes = Driver.Commands.CommandEO.packageBuffer("%02d",codingRule);
		bytes.writeBytes(rsaPublicKey);
			if( AuthenticationData != null ) {
				bytes.writeBytes(AuthenticationData);
			}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandEO.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The reply holds exactly four bytes of authentication value after the four-byte header.
		byte[] result = bytes.ReadByteArray(4);
		
		return result;
	}
	
	/**
	 * <P>
	 * 生成SM2密钥对

	 * @param importSm2KeypairFlag		协议中EC01的值int，取值0或1

	 * @param sm2PublicKey				外置公钥

	 * @param cbEncryptedPriKey		外置加密私钥

	 * @param keyFlag					表示协议中EC04的值
	 * @param cipherBlob				制卡口令

	 * @param protSM2Index				保护密钥索引值，取值1到1024；否则使用lmkEncryptedPriKey

	 * @return 							ArrayList<byte[]> [0]is sm2PublicKey   
						[1]is sm2EncPriKey
	 * @throws TAException
	 */
	public ArrayList<byte[]> DS_compSM2Keypair(int  encAlgModel, int curveFlag, int SM2KeyIndex,String keyLable, int importSm2KeypairFlag, 
									byte[] sm2PublicKey,byte[] cbEncryptedPriKey,char keyFlag,byte[] cipherBlob,int protSM2Index, byte[] lmkEncryptedPriKey) throws TAException {		

		// A null label is sent as an empty label with length 00.
		if(keyLable==null) keyLable="";
        if(importSm2KeypairFlag!=0 && importSm2KeypairFlag!=1){
			Logger.appendError( "Value of parameter importSm2KeypairFlag <%d> Invalid.",importSm2KeypairFlag);
			throw new TAException( "Value of parameter importSm2KeypairFlag <%d> Invalid.",importSm2KeypairFlag);
        }
		
		Bytes bytes = Driver.Commands.CommandDS.packageBuffer("%02d%02d",encAlgModel,curveFlag);
			bytes.writeString("%04d%02d%s",SM2KeyIndex,keyLable.length(),keyLable);			
			bytes.writeString("%01d",importSm2KeypairFlag);
			bytes.writeBytes(sm2PublicKey);
			// The encrypted private key length is written as four decimal digits, but the
			// cipherBlob length below is written as four hex digits.
			bytes.writeString("%04d",cbEncryptedPriKey.length);
			bytes.writeBytes(cbEncryptedPriKey);
			bytes.writeString("%c", keyFlag);
			bytes.writeString("%04X",cipherBlob.length);
			bytes.writeBytes(cipherBlob);

			// An index from 1 to 1024 selects the protecting key stored on the device. Any other
			// value sends the marker 9999 followed by lmkEncryptedPriKey, which must then be
			// non-null.
			if( protSM2Index>=1 && protSM2Index<=1024 ) {
				bytes.writeString("%04d",protSM2Index);	
			} else {
				bytes.writeString("%04d",9999);	
				bytes.writeString("%04d",lmkEncryptedPriKey.length);	
				bytes.writeBytes(lmkEncryptedPriKey);
			}

		byte[] msg=bytes.getBytes();

		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandDS.checkResponse(rsp);

		if (rc != 0) { 			
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		ArrayList<byte[]> ret = new ArrayList<byte[]>();
		bytes = new Bytes( rsp );
		bytes.setOffset(4);
		int publength = bytes.calcDerBuffLength();
			ret.add(bytes.ReadByteArray(publength));

		// The private key length is read as four characters, following the DER public key whose
		// size comes from its own header.
		int prvlength = bytes.ReadInteger(4);
			ret.add(bytes.ReadByteArray(prvlength));
		
		return ret;
	}
	
	/**
	 * <p>
	 * 使用制卡公钥传输会话密钥
	 * @param encFlag			信封行识别

	 * @param keyType			密钥索引值类型

	 * @param key				密钥索引值, int: 密钥索引1到2048 ; String: 密钥索引

	 * @param deriveFactor	衍生因子

	 * @param sessionKeyFlag	会话密钥标识

	 * @param sessionKeyFactor	会话密钥初始因子

	 * @param paddingFlag		填充模式

	 * @param iv				加密模式初始值，encFlag为1、2、3时必须存在

	 * @return sessionKeyValue	会话密钥密文
	 * @throws TAException
	 */
	public byte[] SD_transferPPK( int encFlag, int keyType, Object key, String deriveFactor, 
			int sessionKeyFlag, String sessionKeyFactor,int paddingFlag,String iv,String ppkmacchain,String ppkenc,String ppkmac) throws TAException{
			// Mode 0 sends no IV. Modes 1 to 3 need a non-null IV, and any other mode is rejected.
			switch(encFlag) {
				case 0:			iv = ""; break;
				case 2:
				case 3:
				case 1:
					if( iv==null ) {
						Logger.appendError("Value of parameter iv <null> Invalid when encFlag=%d", encFlag);
						throw new TAException("Value of parameter iv <null> Invalid when encFlag=%d", encFlag);
					}
					break;
				default:		Logger.appendError("Value of parameter encFlag <%d> Invalid.", encFlag); 
								throw new TAException("Value of parameter encFlag <%d> Invalid.", encFlag);
				}

			if( ! Driver.KeyType.hasValue(keyType) ) {
				Logger.appendError("Value of parameter keyType <%#X> Invalid.",keyType); 
				throw new TAException("Value of parameter keyType <%#X> Invalid.",keyType);
 			}
            String keyStr=null;
				if( key instanceof Integer ) {
					if(((Integer)key).intValue()>2048 || ((Integer)key).intValue()<1){
						Logger.appendError("Value of parameter rsaKey Invalid, between '1' and '2048'");
						throw new TAException("Value of parameter rsaKey Invalid, between '1' and '2048'");
					}
					// A numeric index is sent as K plus four digits, for example K0005. A String
					// key is passed through as written.
					keyStr = String.format("K%04d",(Integer)key);
				}else if( key instanceof String) {
						keyStr = (String) key;
				}else{
					Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
					throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
				}
			
			int deriveTimes=0;
			if(deriveFactor!=null){
				// The derive factor is hex text of 32 characters per derivation step, at most 8
				// steps, so 96 characters means three steps.
				deriveTimes=deriveFactor.length()/32;
				if(deriveFactor.length()%32!=0 || deriveTimes>8){
					Logger.appendError("Length of deriveFactor <%d> Invalid.", deriveFactor.length()); 
					throw new TAException("Length of deriveFactor <%d> Invalid.", deriveFactor.length());
				}
			}else{
				deriveFactor="";
			}

			// Flags 0, 3 and 4 send no factor. Flag 1 needs 16 characters and flags 2 and 5 need
			// 32.
			switch( sessionKeyFlag ) {
			case 0:		sessionKeyFactor = "";break;
			case 1:
				if( sessionKeyFactor == null ) {
					Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag);
					throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag);
				}
				if( sessionKeyFactor.length()!= 16) {
					Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag);
					throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag);
				}
				break;
			case 2:
				if( sessionKeyFactor == null ) {
					Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag);
					throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag);
				}
				if( sessionKeyFactor.length() != 32) {
					Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag);
					throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag);
				}
				break;
			case 3:		sessionKeyFactor = "";break;
			case 4:		sessionKeyFactor = "";break;
			case 5:
				if( sessionKeyFactor == null ) {
					Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag);
					throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag);
				}
				if( sessionKeyFactor.length()!= 32) {
					Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag);
					throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag);
				}
				break;
			default:
				Logger.appendError("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag); 
				throw new TAException("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag);
			}

			if(ppkenc==null){
				throw new TAException("Value 0f Parameter ppkenc must not null<%s>", ppkenc);
			}
			if(ppkmac==null){
				throw new TAException("Value 0f Parameter ppkmac must not null<%s>", ppkmac);
			}
			
		// Counts and flags here are written in hex, not decimal, unlike the other commands in this
		// class.
		Bytes bytes = Driver.Commands.CommandSD.packageBuffer("%02X%03X%s%02X%s%02X%s%02X",encFlag, keyType, keyStr, deriveTimes, deriveFactor, sessionKeyFlag, sessionKeyFactor,paddingFlag);
			bytes.writeString("02BF26018001810182");
			// The MAC chain length is its byte count as two hex digits, so ppkmacchain must be
			// even-length hex text.
			bytes.writeString("%02X",Forms.hexStringToByte(ppkmacchain).length);
			bytes.writeString(ppkmacchain);
			bytes.writeString("00A");
			bytes.writeString(ppkenc);
			bytes.writeString("008");
			bytes.writeString(ppkmac);	
			bytes.writeString(iv);


		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandSD.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);

		// The reply's four-character length is parsed as hex and must equal the number of bytes
		// that remain after it.
		int length = bytes.ReadInteger(4, 16);
		if( length<0 ){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		byte[] ret = bytes.ReadByteArray();
		
		if( length != ret.length ) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		return ret;
	}
}
