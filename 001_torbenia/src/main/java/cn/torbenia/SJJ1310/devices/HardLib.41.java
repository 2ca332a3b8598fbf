package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

public class HardLib extends BaseHardLib {

	/*
	 *EMV交易验证 */
	public String[] KW_EMVchackingARQC(int modelAlg,int planId,Object MKAC,String IVAC,String PANOrder,String parameteBH,String ATC,
			String transctionsData,String applicationCipher,String ARC,String CSU,String data) throws TAException{
		String MKACStr = null;
		// A key may be given as an index from 1 to 2048, which is sent as "K" plus four digits,
		// for example 7 becomes "K0007". It may also be given as a String, which is passed on
		// unchanged. Any other type is rejected.
		if(MKAC instanceof Integer){
			if(((Integer) MKAC).intValue() > 2048 || ((Integer) MKAC).intValue() < 1){
				Logger.appendError("Value of parameter MKAC Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter MKAC Invalid, between '1' and '2048'");
			}
			MKACStr = String.format("K%04d", (Integer) MKAC);
		}else if(MKAC instanceof String){
			MKACStr = (String) MKAC;
		}else{
			Logger.appendError("Type of parameter MKAC Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter MKAC Invalid, 'int' or 'String'.");
		}
		// The header holds modelAlg in hex, planId in decimal and the key reference. The fields
		// that follow depend on planId and modelAlg, and they must keep this order.
		Bytes bytes = Driver.Commands.CommandKW.packageBuffer("%X%d%s", modelAlg,planId,MKACStr);
		if(planId == 0 || planId == 1){
			if(IVAC.length()==0){
				Logger.appendError("Value of parameter IVAC <%s> Invalid.", IVAC);
				throw new TAException("Value of parameter IVAC <%s> Invalid.", IVAC);
			}
			bytes.writeBytes(Forms.hexStringToByte(IVAC));
		}
		/*
		 * 主账号
		 */
		if((planId == 1) || (planId == 3)){
			if(PANOrder.length()>99 || PANOrder.length()<8){
				Logger.appendError("Length of parameter PANOrder <%d> Invalid.",PANOrder.length());
				throw new TAException("Length of parameter PANOrder <%d> Invalid.",PANOrder.length());
			}
			// PANOrder is hex, so its decoded length is half the character count. For example, 16
			// hex chars become 8 bytes and are written as "08". The 8 to 99 character check keeps
			// this at two decimal digits.
			bytes.writeString("%02d",Forms.hexStringToByte(PANOrder).length);
		}
		// PANOrder is written for every planId, but the length prefix and the ";" terminator are
		// added only for planId 1 and 3.
		bytes.writeBytes(Forms.hexStringToByte(PANOrder));
		if(planId == 1 || planId == 3){
			bytes.writeString(";");
		}
		/*
		 * 分散因子
		 */
		if(planId == 0 || planId == 1){
			if(parameteBH.length()== 0){
				Logger.appendError("Value of parameter parameteBH <%s> Invalid.", parameteBH);
				throw new TAException("Value of parameter parameteBH <%s> Invalid.", parameteBH);
			}
			bytes.writeString(parameteBH);
		}
		/*
		 * 应用交易计数器和应用交易数据
		 */
		if(ATC.length()==0){
			Logger.appendError("Value of parameter ATC <%s> Invalid.", ATC);
			throw new TAException("Value of parameter ATC <%s> Invalid.", ATC);
		}
		bytes.writeBytes(Forms.hexStringToByte(ATC));
		if(modelAlg == 0 || modelAlg == 1 || modelAlg == 3){
			if(transctionsData.length() == 0){
				Logger.appendError("Value of parameter transctionsData <%s> Invalid.", transctionsData);
				throw new TAException("Value of parameter transctionsData <%s> Invalid.", transctionsData);
			}
			// This length prefix is two hex digits of the decoded byte count. For example, 32
			// bytes are written as "20".
			bytes.writeString("%02X", Forms.hexStringToByte(transctionsData).length);
			bytes.writeBytes(Forms.hexStringToByte(transctionsData));
		}
		// This ";" ends the ATC and transaction data section, and it is written for every
		// modelAlg.
		bytes.writeString(";");
		/*
		 * 应用密文
		 */
		if(applicationCipher.length()==0){
			Logger.appendError("Value of parameter applicationCipher <%s> Invalid.", applicationCipher);
			throw new TAException("Value of parameter applicationCipher <%s> Invalid.", applicationCipher);
		}
		bytes.writeBytes(Forms.hexStringToByte(applicationCipher));
		/*
		 * 主机的应答码
		 */
		if(planId == 1 || planId == 2){
			if(ARC.length() == 0){
				Logger.appendError("Value of parameter ARC <%s> Invalid.", ARC);
				throw new TAException("Value of parameter ARC <%s> Invalid.", ARC);
			}
			bytes.writeBytes(Forms.hexStringToByte(ARC));
		}
		/*
		 * 认证相关数据
		 */
		if(planId == 3 || planId == 4){
			if(CSU.length() == 0){
				Logger.appendError("Value of parameter CSU <%s> Invalid.", CSU);
				throw new TAException("Value of parameter CSU <%s> Invalid.", CSU);
			}
			bytes.writeBytes(Forms.hexStringToByte(CSU));
			if(data.length() ==0){
				Logger.appendError("Value of parameter data <%s> Invalid.", data);
				throw new TAException("Value of parameter data <%s> Invalid.", data);
			}
			// The length written here is a decimal count of the decoded CSU bytes, and it is
			// followed by the decoded data bytes.
			bytes.writeString("%d", Forms.hexStringToByte(CSU).length);
			bytes.writeBytes(Forms.hexStringToByte(data));
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandKW.checkResponse(rsp);
		String[] result = new String[2];
		// A nonzero return code is logged and then thrown as a TAException carrying the matching
		// device error code, so no partial result is returned.
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		bytes = new Bytes(rsp);
		// The first four bytes of a response are skipped before the returned data is read; only
		// the bytes after that offset are returned to the caller.
		bytes.setOffset(4);
		//执行成功，返回认证后的数据 
		if(planId == 1){
			result[0] = Forms.byteToHexString(bytes.ReadByteArray(8));
			result[1] = Forms.byteToHexString(bytes.ReadByteArray(8));
		}else{
			result[0] = Forms.byteToHexString(bytes.ReadByteArray());
		}
		return result;
		
	}
	/*
	 * 脚本发布计算 
	 */
	public String[] KY_EMVchackingPIN(int modelAlg,int planId,Object mksmi,String ivsmi,String panOrder,String parameteBH,String atc,String ac,
			String proData,Object mksmc,String ivsmc,Object tk,int offset,String cipherData,int srcPINType,Object srcPINEncKey,int srcPinblockAlg,int tarPinblockAlg,String id,Object mkac) throws TAException{
		String mksmiStr = null;
		if(mksmi instanceof Integer){
			if(((Integer) mksmi).intValue() > 2048 || ((Integer) mksmi).intValue() < 1){
				Logger.appendError("Value of parameter mksmi Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter mksmi Invalid, between '1' and '2048'");
			}
			mksmiStr = String.format("K%04d", (Integer) mksmi);
		}else if(mksmi instanceof String){
			mksmiStr = (String) mksmi;
		}else{
			Logger.appendError("Type of parameter mksmi Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter mksmi Invalid, 'int' or 'String'.");
		}
		Bytes bytes = Driver.Commands.CommandKY.packageBuffer("%X%d%s", modelAlg,planId,mksmiStr);
		// With modelAlg 0, ivsmi, parameteBH and atc are required whatever the planId is.
		if(modelAlg == 0 || planId == 0 || planId == 1 || planId == 4){
			if(ivsmi.length()==0){
				Logger.appendError("Value of parameter ivsmi <%d> Invalid.",ivsmi);
				throw new TAException("Value of parameter ivsmi <%d> Invalid.",ivsmi);
			}
			bytes.writeBytes(Forms.hexStringToByte(ivsmi));
		}
		if(planId == 7 || planId ==4){
			if(panOrder.length() == 0){
				Logger.appendError("Length of parameter panOrder <%d> Invalid.", panOrder.length());
				throw new TAException("Length of parameter panOrder <%d> Invalid.", panOrder.length());
			}
			// The decoded panOrder length is written as at least two decimal digits. This and the
			// ";" after panOrder are written only for planId 4 and 7.
			bytes.writeString("%02d", Forms.hexStringToByte(panOrder).length);
		}
		bytes.writeBytes(Forms.hexStringToByte(panOrder));
		if(planId == 7 || planId == 4){
			bytes.writeString(";");
		}
		if(modelAlg ==0 || planId == 0 || planId == 1|| planId == 4){
			if(parameteBH.length() == 0){
				Logger.appendError("Length of parameter parameteBH <%d> Invalid.", parameteBH.length());
				throw new TAException("Length of parameter parameteBH <%d> Invalid.",parameteBH.length());
			}
			bytes.writeBytes(Forms.hexStringToByte(parameteBH));
		}
		if(modelAlg ==0 || planId == 0 || planId == 1 || planId == 4 || planId == 9){
			if(atc.length() == 0){
				Logger.appendError("Length of parameter atc <%d> Invalid.", atc.length());
				throw new TAException("Length of parameter atc <%d> Invalid.", atc.length());
			}
			bytes.writeBytes(Forms.hexStringToByte(atc));
		}
		if(planId == 5 || planId == 6 || planId ==7){
			if(ac.length() == 0){
				Logger.appendError("Length of parameter ac <%d> Invalid.", ac.length());
				throw new TAException("Length of parameter ac <%d> Invalid.", ac.length());
			}
			bytes.writeBytes(Forms.hexStringToByte(ac));
		}
		// The length of proData is written as four lowercase hex digits of the decoded byte count.
		// For example, 300 bytes become "012c". The data is then closed with ";".
		bytes.writeString("%04x", Forms.hexStringToByte(proData).length);
		bytes.writeBytes(Forms.hexStringToByte(proData));
		bytes.writeString(";");
		// The fields from here on are sent only with modelAlg 2 or 4. The tk key reference is sent
		// only with modelAlg 2, and the PIN fields only with modelAlg 4.
		if(modelAlg ==2 || modelAlg ==4){
			String mksmcStr = null;
			if(mksmc instanceof Integer){
				if(((Integer) mksmc).intValue() > 2048 || ((Integer) mksmc).intValue() < 1){
					Logger.appendError("Value of parameter mksmc Invalid, between '1' and '2048'");
					throw new TAException("Value of parameter mksmc Invalid, between '1' and '2048'");
				}
				mksmcStr = String.format("K%04d", (Integer) mksmc);
			}else if(mksmc instanceof String){
				mksmcStr = (String) mksmc;
			}else{
				Logger.appendError("Type of parameter mksmc Invalid, 'int' or 'String'.");
				throw new TAException("Type of parameter mksmc Invalid, 'int' or 'String'.");
			}
			bytes.writeString("%s",mksmcStr);
		}
		if(modelAlg == 2 || modelAlg == 4){
			if(planId == 0 || planId == 1 || planId ==4){
				if(ivsmc.length() == 0){
					Logger.appendError("Length of parameter ivsmc <%d> Invalid.",ivsmc.length());
					throw new TAException("Length of parameter ivsmc <%d> Invalid.",ivsmc.length());
				}
				bytes.writeBytes(Forms.hexStringToByte(ivsmc));
			}
		}
		if(modelAlg == 2){
			String tkStr = null;
			if(tk instanceof Integer){
				if(((Integer) tk).intValue() > 2048 || ((Integer) tk).intValue() < 1){
					Logger.appendError("Value of parameter tk Invalid, between '1' and '2048'");
					throw new TAException("Value of parameter tk Invalid, between '1' and '2048'");
				}
				tkStr = String.format("K%04d", (Integer) tk);
			}else if(tk instanceof String){
				tkStr = (String) tk;
			}else{
				Logger.appendError("Type of parameter tk Invalid, 'int' or 'String'.");
				throw new TAException("Type of parameter tk Invalid, 'int' or 'String'.");
			}
			bytes.writeString("%s",tkStr);
		}
		if(modelAlg == 2 || modelAlg == 4){
			// offset is written as four lowercase hex digits, so values above 0xFFFF would take
			// more than four characters.
			bytes.writeString("%04x", offset);
		}
		if(modelAlg == 2 || modelAlg == 4){
			// cipherData is sent with a four-hex-digit byte count before it and ";" after it, in
			// the same form as proData.
			bytes.writeString("%04x", Forms.hexStringToByte(cipherData).length);
			bytes.writeBytes(Forms.hexStringToByte(cipherData));
			bytes.writeString(";");
		}
		if(modelAlg == 4){
			if(srcPINType != 0 && srcPINType != 1){
				Logger.appendError("Value of parameter srcPINType <%d> Invalid.",srcPINType);
				throw new TAException("Value of parameter srcPINType <%d> Invalid.",srcPINType);
			}
			// srcPINType must be 0 or 1, and it is sent as a single digit.
			bytes.writeString("%d", srcPINType);
			String srcPINEncKeyStr = null;
			if(srcPINEncKey instanceof Integer){
				if(((Integer) srcPINEncKey).intValue() > 2048 || ((Integer) srcPINEncKey).intValue() < 1){
					Logger.appendError("Value of parameter srcPINEncKey Invalid, between '1' and '2048'");
					throw new TAException("Value of parameter srcPINEncKey Invalid, between '1' and '2048'");
				}
				srcPINEncKeyStr = String.format("K%04d", (Integer) srcPINEncKey);
			}else if(srcPINEncKey instanceof String){
				srcPINEncKeyStr = (String) srcPINEncKey;
			}else{
				Logger.appendError("Type of parameter srcPINEncKey Invalid, 'int' or 'String'.");
				throw new TAException("Type of parameter srcPINEncKey Invalid, 'int' or 'String'.");
			}
			// Each pinblock algorithm code is written as at least two decimal digits after the
			// source PIN key reference.
			bytes.writeString("%s%02d%02d", srcPINEncKeyStr,srcPinblockAlg,tarPinblockAlg);
			String srcstr = null;
			// With pinblock algorithm 4 the id is sent as exactly 18 characters, so a shorter id
			// is right-padded with 'F'. For example, a 15-character id gets "FFF". With any other
			// algorithm the id must be exactly 12 characters.
			if(srcPinblockAlg == 4){
				if(id.length() == 18){
					srcstr = id;
				}else if(id.length() >=18){
					Logger.appendError("Length of parameter srcPINBLOCKId <%d> Invalid.",id.length());
					throw new TAException("Length of parameter srcPINBLOCKId <%d> Invalid.",id.length());
				}else{
					// pad the id with 'F' up to 18 characters
					String cs = "";
					for(int i=0;i<18-id.length();i++){
						cs+= 'F';
						srcstr = id + cs;
					}
				}
				
			}else{
				if(id.length() != 12){
					Logger.appendError("Length of parameter srcPINBLOCKId <%d> Invalid.",id.length());
					throw new TAException("Length of parameter srcPINBLOCKId <%d> Invalid.",id.length());
				}else{
					srcstr = id;
				}
			}
			bytes.writeString("%s", srcstr);
			// The mkac key reference is appended only for source pinblock algorithms 41 and 42.
			if(srcPinblockAlg == 41 || srcPinblockAlg == 42){
				String mkacStr = null;
			if(mkac instanceof Integer){
				if(((Integer) mkac).intValue() > 2048 || ((Integer) mkac).intValue() < 1){
					Logger.appendError("Value of parameter mkac Invalid, between '1' and '2048'");
					throw new TAException("Value of parameter mkac Invalid, between '1' and '2048'");
				}
				mkacStr = String.format("K%04d", (Integer) mkac);
			}else if(mkac instanceof String){
				mkacStr = (String) mkac;
			}else{
				Logger.appendError("Type of parameter mkac Invalid, 'int' or 'String'.");
				throw new TAException("Type of parameter mkac Invalid, 'int' or 'String'.");
			}
			bytes.writeString("%s", mkacStr);
			}
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandKY.checkResponse(rsp);
		String[] result = new String[3];
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		//执行成功，返回认证后的数据 
		result[0] = Forms.byteToHexString(bytes.ReadByteArray(8));
		if(modelAlg == 2||modelAlg == 4){
			// Four characters are read as text, not hex-encoded, before the remaining bytes go to
			// result[2].
			result[1] = bytes.ReadString(4);
			result[2] = Forms.byteToHexString(bytes.ReadByteArray());
		}
		return result;
		
	}
	

}
