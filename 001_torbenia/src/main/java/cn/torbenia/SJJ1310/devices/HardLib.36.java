package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HardLib extends BaseHardLib{

	/**
	 * TS: 导入密文RSA私钥
	 * 
	 * @param encAlgModel
	 *            加密算法模式
	 * @param proKeyType
	 *            保护密钥类型，只能为0或0x109
	 * @param proKey
	 *            保护密钥，索引值（1~2048）或字符串
	 * @param proKeyDisperFactor
	 *            密钥分散因子，长度须为32的整数倍
	 * @param keyIndexFlag
	 *            导入密钥模式。 ‘K’:密钥索引以"K"加4位十进制数表示。 ‘ ’:密钥索引以2位十进制数表示
	 * @param keyIndex
	 *            密钥索引。‘K’模式下为9999、‘ ’模式下为99时，不附带RSA密钥名称
	 * @param RSAkeyLable
	 *            RSA密钥名称，GBK编码后最长为16个字节
	 * @param pubKeyData
	 *            公钥
	 * @param d
	 *            私钥d的密文
	 * @param P
	 *            P的密文
	 * @param Q
	 *            Q的密文
	 * @param dP
	 *            dP的密文
	 * @param dQ
	 *            dQ的密文
	 * @param qInv
	 *            qInv的密文
	 * @return 最后一个设备返回的数据
	 * @throws TAException 
	 */

	public byte[] TS_encImportRSAKey(int encAlgModel, int proKeyType, Object proKey, String proKeyDisperFactor, char keyIndexFlag,
			int keyIndex, String RSAkeyLable, byte[] pubKeyData, byte[] d, byte[] P, byte[] Q, byte[] dP, byte[] dQ,
			byte[] qInv) throws TAException {
		// Only these two protection key types are accepted; the type is then sent as three hex
		// digits, so 0x109 goes out as "109" and 0 as "000".
		if (proKeyType != 0x0 && proKeyType != 0x109) {
			Logger.appendError("Value of parameter proKeyType <%d> Invalid.", proKeyType);
			throw new TAException("Value of parameter proKeyType <%d> Invalid.", proKeyType);
			
		}
		String proKeyStr = null;
		// An Integer names a key slot by index and is sent as "K" plus four decimal digits (5
		// becomes "K0005"); a String is sent exactly as given.
		if(proKey instanceof Integer){
			if(((Integer)proKey).intValue() > 2048 || ((Integer)proKey).intValue() < 1){
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			}
			proKeyStr = String.format("K%04d", (Integer)proKey);
		}else if(proKey instanceof String){
			proKeyStr = (String)proKey;
		}else{
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}

		// The factor is counted in 32-character units. Its unit count is sent as two hex digits
		// ahead of the text: 64 characters are sent as "02", and an empty factor as "00".
		if(proKeyDisperFactor.length() % 32 != 0){
			Logger.appendError("Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
			throw new TAException("Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
		}
		
		if(keyIndexFlag != 'K' && keyIndexFlag != ' '){
			Logger.appendError("Value of parameter keyIndexFlag <%c> Invalid.", keyIndexFlag);
			throw new TAException("Value of parameter keyIndexFlag <%c> Invalid.", keyIndexFlag);
		}
		// The 16-byte cap applies to the GBK-encoded form, not to the character count, because the
		// label goes out as GBK bytes after a two-digit length.
		try {
			if(RSAkeyLable.getBytes("GBK").length > 16){
				Logger.appendError("Length of RSAkeyLable Invalid.<%d>", RSAkeyLable.length());
				throw new TAException("Length of RSAkeyLable Invalid.<%d>", RSAkeyLable.length());
			}
		} catch (UnsupportedEncodingException e) {
			Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
			throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
		}
		
		Bytes bytes = null;
		byte[] msg = null;
		
		// The header is written in this order: mode (2 decimal digits), protection key type (3 hex
		// digits), protection key, factor unit count (2 hex digits), then the factor itself.
		bytes = Driver.Commands.CommandTS.packageBuffer("%02d%03X%s%02X%s", encAlgModel, proKeyType, proKeyStr, proKeyDisperFactor.length() / 32,
				proKeyDisperFactor);
		
		// In 'K' mode the index is written as "K" plus four digits. Index 9999 carries no label;
		// any other index is followed by the label length and the label bytes.
		if (keyIndexFlag == 'K') {
			if (keyIndex == 9999) {
				bytes.writeString(String.format("K%04d", keyIndex));
			} else {
				// 指定索引号
				bytes.writeString(String.format("K%04d", keyIndex));

				// 5.Lebel
				try {
					bytes.writeString("%02d", RSAkeyLable.getBytes("GBK").length);
					bytes.writeBytes(RSAkeyLable.getBytes("GBK"));
				} catch (UnsupportedEncodingException e) {
					Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
					throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
				}
			}
		} else {
			// In ' ' mode the index is written as two decimal digits. Index 99 carries no label;
			// any other index is followed by the label.
			if (keyIndex == 99) {
				bytes.writeString(String.format("%02d", keyIndex));
			} else {
				// 指定索引号
				bytes.writeString(String.format("%02d", keyIndex));

				// 5.Lebel
				try {
					bytes.writeString("%02d", RSAkeyLable.getBytes("GBK").length);
					bytes.writeBytes(RSAkeyLable.getBytes("GBK"));
				} catch (UnsupportedEncodingException e) {
					Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
					throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
				}
			}
		}
		//6.公钥
		bytes.writeBytes(pubKeyData);
		
		//7.密文私钥
		{
			// d
			bytes.writeString("%04d", d.length);
			bytes.writeBytes(d);
			// P
			bytes.writeString("%04d", P.length);
			bytes.writeBytes(P);
			// Q
			bytes.writeString("%04d", Q.length);
			bytes.writeBytes(Q);
			// dP
			bytes.writeString("%04d", dP.length);
			bytes.writeBytes(dP);
			// dQ
			bytes.writeString("%04d", dQ.length);
			bytes.writeBytes(dQ);
			// qInv
			bytes.writeString("%04d", qInv.length);
			bytes.writeBytes(qInv);
		}
		
		msg = bytes.getBytes();

		// The same command goes to every device. Each reply is checked, and the first failing
		// reply throws. The data that is returned comes only from the last reply.
		ArrayList<byte[]> rspList = comm.bufferSwap2All(msg);
		
		int rspsSize = rspList.size();
		//用来存放指令系统中可能存在的多次返回处理
		byte[] result = new byte[0];
		for (int i = 0; i < rspsSize; i++) {
			byte[] rsp = rspList.get(i);
			//检查返回是否正常
			int rc = Driver.Commands.CommandTS.checkResponse(rsp);
			
			if (rc != 0) {
				Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
				throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
			}
			
			// After 4 leading bytes, the reply holds a four-digit decimal length and then the
			// data. A reply whose data size differs from that length is rejected.
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			int len = bytes.ReadInteger(4, 10);
			result = bytes.ReadByteArray();
			if(result == null || result.length != len){
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
		}
		return result;
	}

	//途径运算服务器
	public byte[] TS_encImportRSAKey(int encAlgModel, int proKeyType, Object proKey, String proKeyDisperFactor, char keyIndexFlag,
			int keyIndex, String RSAkeyLable, byte[] pubKeyData, byte[] d, byte[] P, byte[] Q, byte[] dP, byte[] dQ,
			byte[] qInv,String host) throws TAException {
		if (proKeyType != 0x0 && proKeyType != 0x109) {
			Logger.appendError("Value of parameter proKeyType <%d> Invalid.", proKeyType);
			throw new TAException("Value of parameter proKeyType <%d> Invalid.", proKeyType);
			
		}
		String proKeyStr = null;
		if(proKey instanceof Integer){
			if(((Integer)proKey).intValue() > 2048 || ((Integer)proKey).intValue() < 1){
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			}
			proKeyStr = String.format("K%04d", (Integer)proKey);
		}else if(proKey instanceof String){
			proKeyStr = (String)proKey;
		}else{
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}

		if(proKeyDisperFactor.length() % 32 != 0){
			Logger.appendError("Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
			throw new TAException("Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
		}
		
		if(keyIndexFlag != 'K' && keyIndexFlag != ' '){
			Logger.appendError("Value of parameter keyIndexFlag <%c> Invalid.", keyIndexFlag);
			throw new TAException("Value of parameter keyIndexFlag <%c> Invalid.", keyIndexFlag);
		}
		try {
			if(RSAkeyLable.getBytes("GBK").length > 16){
				Logger.appendError("Length of RSAkeyLable Invalid.<%d>", RSAkeyLable.length());
				throw new TAException("Length of RSAkeyLable Invalid.<%d>", RSAkeyLable.length());
			}
		} catch (UnsupportedEncodingException e) {
			Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
			throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
		}
		
		Bytes bytes = null;
		byte[] msg = null;
		
		bytes = Driver.Commands.CommandTS.packageBuffer("%02d%03X%s%02X%s", encAlgModel, proKeyType, proKeyStr, proKeyDisperFactor.length() / 32,
				proKeyDisperFactor);
		
		if (keyIndexFlag == 'K') {
			if (keyIndex == 9999) {
				bytes.writeString(String.format("K%04d", keyIndex));
			} else {
				// 指定索引号
				bytes.writeString(String.format("K%04d", keyIndex));

				// 5.Lebel
				try {
					bytes.writeString("%02d", RSAkeyLable.getBytes("GBK").length);
					bytes.writeBytes(RSAkeyLable.getBytes("GBK"));
				} catch (UnsupportedEncodingException e) {
					Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
					throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
				}
			}
		} else {
			if (keyIndex == 99) {
				bytes.writeString(String.format("%02d", keyIndex));
			} else {
				// 指定索引号
				bytes.writeString(String.format("%02d", keyIndex));

				// 5.Lebel
				try {
					bytes.writeString("%02d", RSAkeyLable.getBytes("GBK").length);
					bytes.writeBytes(RSAkeyLable.getBytes("GBK"));
				} catch (UnsupportedEncodingException e) {
					Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
					throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
				}
			}
		}
		//6.公钥
		bytes.writeBytes(pubKeyData);
		
		//7.密文私钥
		{
			// d
			bytes.writeString("%04d", d.length);
			bytes.writeBytes(d);
			// P
			bytes.writeString("%04d", P.length);
			bytes.writeBytes(P);
			// Q
			bytes.writeString("%04d", Q.length);
			bytes.writeBytes(Q);
			// dP
			bytes.writeString("%04d", dP.length);
			bytes.writeBytes(dP);
			// dQ
			bytes.writeString("%04d", dQ.length);
			bytes.writeBytes(dQ);
			// qInv
			bytes.writeString("%04d", qInv.length);
			bytes.writeBytes(qInv);
		}
		
		msg = bytes.getBytes();
		// This overload sends one request to the given host only, so there is just one reply to
		// check.
		byte[] rsp = comm.buffSwap(host, msg);
		//检查返回是否正常
		int rc = Driver.Commands.CommandTS.checkResponse(rsp);
		
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		int len = bytes.ReadInteger(4, 10);
		byte[] result = bytes.ReadByteArray();
		if(result == null || result.length != len){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		return result;
	}
	
	/**
	 * 创建文件
	 */
	public boolean ZS_createFile(String fileName,String pwd)  throws TAException{
		if(fileName.length() > 128){
			Logger.appendError("Length of fileName Faile.<%d>", fileName.length());
			throw new TAException("Length of fileName Faile.<%d>", fileName.length());
		}
		if(pwd.length() > 64){
			Logger.appendError("Length of pwd Faile.<%d>", pwd.length());
			throw new TAException("Length of pwd Faile.<%d>", pwd.length());
		}
		boolean result = false;
		Bytes bytes = null;
		byte[] msg = null;

		// File name and password lengths are character counts written in four decimal digits,
		// checked above against the 128 and 64 caps.
		bytes = Driver.Commands.CommandZS.packageBuffer("%04d%s%04d%s", fileName.length(),fileName,pwd.length(),pwd);
		
		msg = bytes.getBytes();

		byte[] rsp = comm.buffSwap(msg);
		// 检查返回是否正常
		int rc = Driver.Commands.CommandZS.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			result = false;
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		result = true;
		return result;
	}
	
	//每次读写文件的块长度
	public static int fileLength = 4*1024;

	
	/**
	 * 读文件
	 */
	public synchronized int ZT_readFile(String fileName,String pwd,int offest,byte[] read) throws TAException {
		if (fileName.length() > 128) {
			Logger.appendError("the Length of fileName Faile.<%d>", fileName.length());
			throw new TAException("the Length of fileName Faile.<%d>", fileName.length());
		}
		if (pwd.length() > 64) {
			Logger.appendError("the Length of pwd Faile.<%d>", pwd.length());
			throw new TAException("the Length of pwd Faile.<%d>", pwd.length());
		}
		//获取读取的块数
		int leaveSize = read.length%fileLength;
		int blockNum = 0;
		if (leaveSize == 0) {
			blockNum = read.length / fileLength ;
		} else {
			blockNum = read.length / fileLength + 1;
		}
		int allLen = 0;
		for (int i = 0; i < blockNum; i++) {
			// Every block is full-size except the last one, which carries the remainder.
			if(read.length - i*fileLength > fileLength){
				allLen = fileLength;
			}
			else {
				allLen = read.length - i*fileLength;
			}
			Bytes bytes = null;
			byte[] msg = null;
			//4:文件名称长度   n:文件名称 4:文件用户密码长度 n:用户密码 4:偏移量   4:读取的长度
			bytes = Driver.Commands.CommandZT.packageBuffer("%04d%s%04d%s%04X%04d", fileName.length(),fileName,pwd.length(),pwd,offest+i*fileLength,allLen);
			msg = bytes.getBytes();

			byte[] rsp = comm.buffSwap(msg);
			// 检查返回是否正常
			int rc = Driver.Commands.CommandZT.checkResponse(rsp);
			byte[] context = null;
			if (rc != 0) {
				Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
				throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
			}

			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			// The first field of the reply is a four-hex-digit total, and it replaces the block
			// length. So the method returns the total from the last reply, not the number of bytes
			// read.
			allLen = bytes.ReadInteger(4, 16);
			int len = bytes.ReadInteger(4, 10);
			context = bytes.ReadByteArray(len);
			// Each block's data is copied to its block position in the caller's buffer. A reply
			// longer than the requested block would run past that block's space.
			System.arraycopy(context, 0, read, i * fileLength, context.length);
		}
		return allLen;
	}
	/**
	 * 读取整个文件 
	 */
	public synchronized byte[] ZT_readFile(String fileName,String pwd) throws TAException {
		if (fileName.length() > 128) {
			Logger.appendError("the Length of fileName Faile.<%d>", fileName.length());
			throw new TAException("the Length of fileName Faile.<%d>", fileName.length());
		}
		if (pwd.length() > 64) {
			Logger.appendError("the Length of pwd Faile.<%d>", pwd.length());
			throw new TAException("the Length of pwd Faile.<%d>", pwd.length());
		}
		Bytes bytes = null;
		byte[] msg = null;
		//第一次读从偏移量为0开始的 fileLength个字节
		int offest = 0;
		//4:文件名称长度   n:文件名称 4:文件用户密码长度 n:用户密码 4:偏移量   4:读取的长度
		bytes = Driver.Commands.CommandZT.packageBuffer("%04d%s%04d%s%04X%04d", fileName.length(),fileName,pwd.length(),pwd,offest,fileLength);
		msg = bytes.getBytes();

		byte[] rsp = comm.buffSwap(msg);
		// 检查返回是否正常
		int rc = Driver.Commands.CommandZT.checkResponse(rsp);
		byte[] context = null;
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		//取出文件的总长度
		int allLen = bytes.ReadInteger(4, 16);
		int  readLen = bytes.ReadInteger(4, 10);
		// The output is sized from the total length that the first reply reports.
		context = new byte[allLen];
		byte[] model = null;
		byte[] last = null;
		// A file that fits in one block is returned straight from the first reply, trimmed to the
		// decimal data length.
		if(allLen > fileLength){
			//需要读取的个数
			int leaveSize = allLen % fileLength;
			int blockNum = 0;
			if (leaveSize == 0) {
				//allLen是fileLength的整数倍
				blockNum = allLen / fileLength ;
			} else {
				blockNum = allLen / fileLength + 1;
			}
			//处理第一次数据
			model =  bytes.ReadByteArray(fileLength);
			System.arraycopy(model, 0, context, 0, model.length);
			// Block 0 has already been read, so requests start at block 1. For example, a total of
			// 10000 bytes needs blocks 1 and 2 here, at offsets 4096 and 8192.
			for (int i = 1; i < blockNum; i++) {
					if(allLen - i*fileLength > fileLength){
						offest = i*fileLength;
						bytes = Driver.Commands.CommandZT.packageBuffer("%04d%s%04d%s%04X%04d", fileName.length(),fileName,pwd.length(),pwd,offest,fileLength);
						msg = bytes.getBytes();

						rsp = comm.buffSwap(msg);
						// 检查返回是否正常
						rc = Driver.Commands.CommandZT.checkResponse(rsp);
						if (rc != 0) {
							Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
							throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
						}
						bytes = new Bytes(rsp);
						bytes.setOffset(4);
						allLen = bytes.ReadInteger(4, 16);
						//4位十进制的有效数据长度
						int len = bytes.ReadInteger(4, 10);
						model =  bytes.ReadByteArray(len);
						System.arraycopy(model, 0, context, i*model.length, model.length);
					}else {
						//最后一次的读取的数据
						offest = i*fileLength;
						// The last request still asks for a full block, and the reply's decimal
						// length gives the real remainder.
						bytes = Driver.Commands.CommandZT.packageBuffer("%04d%s%04d%s%04X%04d", fileName.length(),fileName,pwd.length(),pwd,offest,fileLength);
						msg = bytes.getBytes();

						rsp = comm.buffSwap(msg);
						// 检查返回是否正常
						rc = Driver.Commands.CommandZT.checkResponse(rsp);
						if (rc != 0) {
							Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
							throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
						}
						bytes = new Bytes(rsp);
						bytes.setOffset(4);
						allLen = bytes.ReadInteger(4, 16);
						int len = bytes.ReadInteger(4, 10);
						last =  bytes.ReadByteArray(len);
						System.arraycopy(last, 0, context, i*model.length, last.length);
					}
			}
		}else {
			context =  bytes.ReadByteArray(readLen);
		}
		return context;
	}
	
	/**
	 * 写文件
	 */
	public synchronized int ZU_writeFile(String fileName,String pwd,int offest,byte[] indata) throws TAException{
		if (fileName.length() > 128) {
			Logger.appendError("the Length of fileName Faile.<%d>", fileName.length());
			throw new TAException("the Length of fileName Faile.<%d>", fileName.length());
		}
		if (pwd.length() > 64) {
			Logger.appendError("the Length of pwd Faile.<%d>", pwd.length());
			throw new TAException("the Length of pwd Faile.<%d>", pwd.length());
		}
		//获取要写的块数
		int leaveSize = indata.length%fileLength;
		int blockNum = 0;
		if (leaveSize == 0) {
			blockNum = indata.length / fileLength ;
		} else {
			blockNum = indata.length / fileLength + 1;
		}
		int allLen = 0;
		byte[] model = null;
		for (int i = 0; i < blockNum; i++) {
			Bytes bytes = null;
			byte[] msg = null;
			int write = 0;		//每一次写的文件长度
			if(indata.length - i*fileLength > fileLength){
				   write = fileLength;
				   model = new byte[fileLength];
				   System.arraycopy(indata, i*fileLength, model, 0, write);
			}
			else {
				  write = indata.length - i*fileLength;
				  model = new byte[write];
				  System.arraycopy(indata, i*fileLength, model, 0, write);
			}
			//4:文件名称长度   n:文件名称 4:文件用户密码长度 n:用户密码 4:偏移量   4:写的长度
			 bytes = Driver.Commands.CommandZU.packageBuffer("%04d%s%04d%s%04X%04d", fileName.length(),fileName,pwd.length(),pwd,offest+i*fileLength,write);
			bytes.writeBytes(model);
			msg = bytes.getBytes();

			byte[] rsp = comm.buffSwap(msg);
			// 检查返回是否正常
			int rc = Driver.Commands.CommandZU.checkResponse(rsp);
			if (rc != 0) {
				Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
				throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
			}
			
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			// Only the hex total from the last reply is kept and returned. Empty input sends
			// nothing and returns 0.
			allLen = bytes.ReadInteger(4, 16);
		}
		return allLen;
	}
}
