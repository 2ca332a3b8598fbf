package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

public class HardLib extends BaseHardLib
{
	/**
	 * 使用SM2私钥解密<br>
	 * 使用SM2私钥[key]对数据[data]进行解密，<br>
	 * 返回明文;
	 * @param data 待解密数据，长度[97-1906]
	 * @param key 密钥，内部索引(Integer)或字节数组
	 * @return byte[]-解密后明文
	 * @throws TAException
	 */
	public byte[] E4_decDataBySM2privateKey( byte[] data, Object key ) throws TAException{
		// The accepted range is 0x61 to 0x772, which is 97 to 1906 bytes. Data outside it is
		// rejected before any command is built.
		if( data.length < (int)0x61 || data.length > 0x772 )	{
			Logger.appendError("Length of parameter data <%04d> Invalid.", data.length );
			throw new TAException( "Length of parameter data <%04d> Invalid.", data.length );
		}
		Bytes bytes = null;
		byte[] msg = null;	
		if( key instanceof Integer ){
			bytes = Driver.Commands.CommandE4.packageBuffer( "070" );
			// The data length goes out as four decimal digits ahead of the data itself. For
			// example, 97 bytes is written as "0097".
			bytes.writeString( "%04d", data.length );
			bytes.writeBytes( data );
			// An index is sent as K plus four digits. For example, index 12 becomes ";K0012".
			bytes.writeString( String.format( ";K%04d", (int)key ) );
			msg = bytes.getBytes();
		} else if ( key instanceof byte[] ){
			bytes = Driver.Commands.CommandE4.packageBuffer( "070" );
			bytes.writeString( "%04d", data.length );
			bytes.writeBytes( data );
			// A key given as bytes uses the index marker 9999, then its own four-digit length,
			// then the raw key bytes.
			bytes.appendBuffer( new byte[][] { ";K9999".getBytes(),
				String.format("%04d", ((byte[])key).length ).getBytes(), (byte[])key } );
			msg = bytes.getBytes();
		} else {
			Logger.appendError( "Type of parameter key Invalid, 'int' or 'byte[]'." );
			throw new TAException( "Type of parameter key Invalid, 'int' or 'byte[]'." );
		}
		// The request and response are exchanged in one call. Any nonzero response code is turned
		// into an exception, and nothing is parsed from a failed response.
		byte[] rsp = comm.buffSwap( msg );
		int rc = Driver.Commands.CommandE4.checkResponse( rsp );
		if( rc != 0 ){
			Logger.appendError( Driver.ErrorCodes.getInstance( rc ), "Failed." );
			throw new TAException( Driver.ErrorCodes.getInstance( rc ), "Failed." );
		}
		bytes = new Bytes( rsp );
		// The first 4 bytes of the response are skipped before parsing. After them come a
		// four-digit length field and then the plaintext.
		bytes.setOffset( 4 );
		int length = bytes.ReadInteger( 4 );
		byte[] ret = bytes.ReadByteArray();
		// The plaintext must be exactly as long as the length field says; a short or long buffer
		// is treated as a malformed response.
		if( ret.length != length ){
			Logger.appendError( "Response Buffer abnormal." );
			throw new TAException( "Response Buffer abnormal." );
		}
		return ret;
	}
	/**
	 * 使用ECC私钥解密<br>
	 * 使用ECC私钥[key]对数据[data]进行解密，<br>
	 * 返回明文;
	 * @param data 待解密数据，长度[97-1906]
	 * @param curveFlag 曲线标识(仅在key为索引时写入指令)
	 * @param key 密钥，内部索引(Integer)或字节数组
	 * @return byte[]-解密后明文
	 * @throws TAException
	 */
	public byte[] E4_decDataByECCprivateKey( byte[] data, int curveFlag, Object key ) throws TAException {
		// This uses the same 97 to 1906 byte range as the SM2 variant.
		if( data.length < (int)0x61 || data.length > 0x772 )	{
			Logger.appendError("Length of parameter data <%04d> Invalid.", data.length );
			throw new TAException( "Length of parameter data <%04d> Invalid.", data.length );
		}
		Bytes bytes = null;
		byte[] msg = null;
		if( key instanceof Integer ){
			bytes = Driver.Commands.CommandE4.packageBuffer();
			// The curve flag is written only on the index path. It is two digits, then "0", then
			// the four-digit length. For example, curveFlag 7 with 97 bytes gives "070097".
			bytes.writeString( "%02d0%04d", curveFlag, data.length );
			bytes.writeBytes( data );
			bytes.writeString( String.format( ";K%04d", (int)key ) );
			msg = bytes.getBytes();
		} else if ( key instanceof byte[] ){
			// On the byte-array key path curveFlag is not written at all, and the command is built
			// exactly as in the SM2 byte-array branch.
			bytes = Driver.Commands.CommandE4.packageBuffer( "070" );
			bytes.writeString( "%04d", data.length );
			bytes.writeBytes( data );
			bytes.appendBuffer( new byte[][] { ";K9999".getBytes(),
				String.format("%04d", ((byte[])key).length ).getBytes(), (byte[])key } );
			msg = bytes.getBytes();
		} else {
			Logger.appendError( "Type of parameter key Invalid, 'int' or 'byte[]'." );
			throw new TAException( "Type of parameter key Invalid, 'int' or 'byte[]'." );
		}
		byte[] rsp = comm.buffSwap( msg );
		int rc = Driver.Commands.CommandE4.checkResponse( rsp );
		if( rc != 0 ){
			Logger.appendError( Driver.ErrorCodes.getInstance( rc ), "Failed." );
			throw new TAException( Driver.ErrorCodes.getInstance( rc ), "Failed." );
		}
		bytes = new Bytes( rsp );
		bytes.setOffset( 4 );
		int length = bytes.ReadInteger( 4 );
		byte[] ret = bytes.ReadByteArray();
		if( ret.length != length ){
			Logger.appendError( "Response Buffer abnormal." );
			throw new TAException( "Response Buffer abnormal." );
		}
		return ret;
	}
	/**
	 * 生成会话密钥<br>
	 * 指定密钥类型[keyType]、算法标志[keyAlg]以及密钥成分[comps]，<br>
	 * 返回密钥密文以及校验值;
	 * @param keyType 密钥类型，固定3字符长度(000-FFF)
	 * @param keyAlg 算法标志，ASCII字符
	 * @param comps 密钥成分，个数[2-8]
	 * @return String[]-{密钥密文，密钥校验值(16字符)}；参数不合法时返回null
	 * @throws TAException
	 */
	public String[] AM_SessionKey( int keyType, char keyAlg, String[] comps ) throws TAException {
		// Out-of-range input returns null instead of throwing, so callers must check for null.
		// keyType must fit in three hex digits (0 to 0xFFF), and there must be 2 to 8 components.
		if(keyType < 0 || keyType > 0xFFF ||
			comps.length < 2 || comps.length > 8 ) return null;

		byte[] msg = null;
		// The header is the key type as three uppercase hex digits, the algorithm character, "00",
		// and the component count as two digits. For example, keyType 0x1A, 'X' and 3 components
		// give "01AX0003".
		Bytes bytes = Driver.Commands.CommandAM.packageBuffer( "%03X%c00%02d", keyType, keyAlg, comps.length );
		// Components are written back to back with no separators, in the order given.
		for( String s : comps ) bytes.writeString( s );
		msg = bytes.getBytes();

		byte[] rsp = null; int rc = 0;
		rsp = comm.buffSwap( msg );
		rc = Driver.Commands.CommandAM.checkResponse( rsp );
		if( rc != 0 ){
			StringBuilder erMsg = new StringBuilder();
			erMsg.append( String.format( "Parameters: keyType=%03X, keyAlg=%c, comps=<", keyType, keyAlg ) );
			for( String s : comps ) erMsg.append( " "+s );
			erMsg.append( ">" );
			// The error text lists every component so that the failing input can be traced.
			throw new TAException( ErrorCodes.getInstance( rc ), erMsg.toString() );
		}
		String[] ret = new String[2];
		bytes = new Bytes( rsp );
		bytes.setOffset( 4 );
		// The last 16 characters are the check value, so the ciphertext is everything after the
		// 4-byte header except those 16.
		int len = bytes.remainLength() - 8*2;
		ret[0] = bytes.ReadString( len );
		ret[1] = bytes.ReadString();
		return ret;
	}
	/**
	 * 密钥类型转换<br>
	 * 将类型为[srcKeyType]的密钥[srcKey]转写为类型[dstKeyType]的密钥;
	 * <br>[srcKey]可为密文或密钥索引
	 * @param srcKeyType 输入密钥类型标志
	 * @param srcKey 输入密钥：密钥索引(Integer)或密钥密文(String)
	 * @param dstKeyType 输出密钥类型标志(固定3字符)
	 * @param dstKeyFlag 输出密钥长度标志
	 * @return String[]-{输出密钥密文，密钥校验值(固定16字符)}
	 * @throws TAException
	 */
	public String[] AN_keyTypeTransfer( int srcKeyType, Object srcKey, int dstKeyType, char dstKeyFlag )
		throws TAException{

		Bytes bytes = null;
		if( srcKey instanceof Integer ){
			// For an index source the type is followed by K and a four-digit index. For a
			// ciphertext source the string is written directly after the type.
			bytes = Driver.Commands.CommandAN.packageBuffer( "%03XK", srcKeyType );
			bytes.writeString( "%04d", (int)srcKey );
			bytes.writeString( "%03X", dstKeyType );
			// The length flag is a single character appended after the three-hex-digit destination
			// type.
			bytes.writeString( String.valueOf(dstKeyFlag) );
		} else if ( srcKey instanceof String ){
			bytes = Driver.Commands.CommandAN.packageBuffer( "%03X", srcKeyType );
			bytes.writeString( (String)srcKey );
			bytes.writeString( "%03X", dstKeyType );
			bytes.writeString( String.valueOf(dstKeyFlag) );
		} else {
			Logger.appendError( "Type of parameter srcKey Invalid, 'int' or 'String'." );
			throw new TAException( "Type of parameter srcKey Invalid, 'int' or 'String'." );
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap( msg );
		int rc = Driver.Commands.CommandAN.checkResponse( rsp );
		if( rc != 0 ){
			Logger.appendError( Driver.ErrorCodes.getInstance( rc ), "Failed." );
			throw new TAException( Driver.ErrorCodes.getInstance( rc ), "Failed." );
		}
		bytes = new Bytes( rsp );
		bytes.setOffset( 4 );
		String[] ret = new String[2];
		// The last 16 characters are reserved for the check value, and the rest is read as the
		// ciphertext.
		ret[0] = bytes.ReadString( bytes.remainLength() - 8*2 );
		// Only ciphertexts of 17, 33, 49 or 65 characters are accepted. Any other length is
		// reported as a malformed response.
		if( ret[0] != null && ( ret[0].length() == 17 || ret[0].length() == 33 ||
			ret[0].length() == 49 || ret[0].length() == 65 ) ){
			ret[1] = bytes.ReadString();
			// The check value must be exactly 16 characters.
			if( ret[1] == null || ret[1].length() != 16 ){
				Logger.appendError( "Response Buffer abnormal." );
				throw new TAException( "Response Buffer abnormal." );
			}
			return ret;
		}
		Logger.appendError( "Response Buffer abnormal." );
		throw new TAException( "Response Buffer abnormal." );
	}
	/**
	 * 分组加解密<br> 
	 * 使用类型为[keyType]的密钥[key]对数据列表[data]进行[encFlag]加/解密
	 * 返回明/密文.<br>
	 * @param encFlag 加解密标志[0-3]，非0时需要iv
	 * @param keyType 密钥类型标志(固定3字符长) {@link cn.torbenia.SJJ1310.devices.Driver.KeyType} 
	 * @param key 密钥: 内部存储密钥索引[1-2048]/密钥密文
	 * @param deriveFactor 推导因子(填NULL不进行密钥推导)，长度为32字符的整数倍，最多8组
	 * @param sessionKeyFlag 临时密钥标识[0-5]
	 * @param sessionKeyFactor 临时密钥: sessionKeyFlag=1时16字符，sessionKeyFlag=2|5时32字符，其余忽略
	 * @param paddingFlag 补位标识
	 * @param iv 初始向量，encFlag非0时必填
	 * @param data 待处理数据块列表，块数[0-4096]
	 * @return 返回的明/密文列表，与data中的数据块一一对应
	 * @throws TAException
	 */
	public ArrayList<byte[]> SW_blocksEncrypt( 		
			int encFlag, int keyType, Object key,
			String deriveFactor, int sessionKeyFlag,
			String sessionKeyFactor, int paddingFlag, String iv,
			ArrayList<byte[]> data )
		throws TAException {

		ArrayList<byte[]> result = new ArrayList<byte[]>(data.size());

		switch( encFlag ) {
		case 0: case 1:	case 2: case 3:
			// Modes 1 to 3 need an iv, and it is appended after the data blocks. Mode 0 never
			// writes one.
			if( encFlag > 0 && (iv == null) ){
				Logger.appendError( "Value of parameter iv <null> Invalid when encFlag=%d", encFlag );
				throw new TAException( "Value of parameter iv <null> Invalid when encFlag=%d", encFlag );
			}
			break;
		default: {
				Logger.appendError("Value of parameter encFlag <%d> Invalid.", encFlag );
				throw new TAException( "Value of parameter encFlag <%d> Invalid.", encFlag );
			}
		}
		if( !Driver.KeyType.hasValue( keyType ) ){
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType );
			throw new TAException( "Value of parameter keyType <%#X> Invalid.", keyType );
		}

		String keyStr = null;
		if( key instanceof Integer ){
			// An index must be between 1 and 2048 and is sent as K plus four digits. For example,
			// 5 becomes "K0005".
			if( (int)key > 2048 || (int)key < 1 ) {
				Logger.appendError( "Value of parameter key Invalid, between '1' and '2048'" );
				throw new TAException( "Value of parameter key Invalid, between '1' and '2048'" );
			}
			keyStr = String.format( "K%04d", (int)key );
		} else
			if( key instanceof String )
				 keyStr = (String)key;
			else {
				Logger.appendError( "Type of parameter srcKey Invalid, 'int' or 'String'." );
				throw new TAException( "Type of parameter rsaKey Invalid, 'int' or 'String'." );
			}
		
		int deriveTimes = 0;
		if( deriveFactor != null ){
			// Each derivation round consumes 32 characters. For example, 96 characters give 3
			// rounds, and at most 8 rounds (256 characters) are allowed. A null factor means 0
			// rounds and an empty string.
			deriveTimes = deriveFactor.length() / 32;
			if( deriveFactor.length() % 32 != 0 || deriveTimes > 8 ) {
				Logger.appendError( "Length of deriveFactor <%d> Invalid.", deriveFactor.length() );
				throw new TAException( "Length of deriveFactor <%d> Invalid.", deriveFactor.length() );
			}
		} else {
			deriveFactor = "";
		}

		switch( sessionKeyFlag ){
			// Flags 0, 3 and 4 discard any supplied factor, so nothing extra goes into the
			// command.
			case 0: sessionKeyFactor = ""; break;
			case 1: 
				if( sessionKeyFactor == null ){
					Logger.appendError( "Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag );
					throw new TAException( "Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag );
				}
				if( sessionKeyFactor.length() != 16 ){
					Logger.appendError( "Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag );
					throw new TAException( "Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag );
				}
				break;
			case 2: case 5:
				if( sessionKeyFactor == null ){
					Logger.appendError( "Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag );
					throw new TAException( "Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag );
				}
				if( sessionKeyFactor.length() != 32 ){
					Logger.appendError( "Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag );
					throw new TAException( "Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag );
				}
				break;
			case 3: sessionKeyFactor = ""; break;
			case 4: sessionKeyFactor = ""; break;
			default:{
					Logger.appendError( "Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag );
					throw new TAException( "Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag );
				}
		}

		if( paddingFlag < 0 && paddingFlag > 5 && paddingFlag < 10 && paddingFlag > 11 ) {
			Logger.appendError( "Value of parameter paddingFlag <%d> Faild.", paddingFlag );
			throw new TAException( "Value of parameter paddingFlag <%d> Faild.", paddingFlag );
		}
		
		if( data.size() < 0 || data.size() > 4096 )	{
			Logger.appendError("Length of parameter data <%2d> Invalid.", data.size() );
			throw new TAException( "Length of parameter data <%2d> Invalid.", data.size() );
		}
		// Counts and flags are hex fields, except the block count, which is two decimal digits.
		// The key, derive factor and session factor are inserted between them as plain text.
		Bytes bytes = Driver.Commands.CommandSW.packageBuffer( "0%02X%03X%s%02X%s%02X%s%02X%02d",
			encFlag, keyType, keyStr, deriveTimes, deriveFactor, sessionKeyFlag, sessionKeyFactor, paddingFlag, data.size() );
		for( byte[] b : data ){
			// Each block is prefixed with its length as four hex digits. For example, a 32-byte
			// block is written as "0020", so a block can be at most 0xFFFF bytes.
			bytes.writeString( String.format("%04X", b.length ) );
			bytes.writeBytes( b );
		}
		if( encFlag != 0 ) bytes.writeString( iv );
		byte[] msg = bytes.getBytes();

		byte[] rsp = comm.buffSwap( msg );

		int rc = Driver.Commands.CommandSW.checkResponse( rsp );
		if( rc != 0 ){
			Logger.appendError( Driver.ErrorCodes.getInstance( rc ), "Failed." );
			throw new TAException( Driver.ErrorCodes.getInstance( rc ), "Failed." );
		}
		bytes = new Bytes( rsp );
		// The 4-byte response header is skipped. After it come length-prefixed blocks in request
		// order.
		bytes.skipBytes( 4 );
		int length; byte[] ret; 
		for( int i = 0; i < data.size(); i++ ){
			// Each result length is read as four hex digits, matching the request format. One
			// result is read per input block, so the list has the same size and order as the
			// input.
			length = bytes.ReadInteger( 4, 16 );
			if( length < 0 ){
				Logger.appendError( "Response Buffer abnormal." );
				throw new TAException( "Response Buffer abnormal." );
			}
			ret = bytes.ReadByteArray( length );
			if( ret.length < 0 ){
				Logger.appendError( "Response Buffer abnormal." );
				throw new TAException( "Response Buffer abnormal." );
			}
			result.add( ret );
		}
		return result;
	}
}
