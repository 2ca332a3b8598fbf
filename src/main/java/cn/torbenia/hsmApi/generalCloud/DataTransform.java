/*
 * Converts text fields into tagged byte records and back, and frames result bytes with a key
 * header. transformEnc stores a tag, the original character count and the bytes: hex-packed via
 * Forms for tags 0x11, 0x21 and 0x23, charset-encoded otherwise. dataAssemble turns that record
 * into tag byte, length byte, then data, and dataSeparation splits such a frame. transformDec uses
 * the stored count to drop the padding digit. returnDataPackage puts a 4-byte header (tag,
 * two-byte KI, KA) before the data, returnDataAssemble Base64-encodes that result, and
 * returnDataSeparation parses it.
 */
package cn.torbenia.hsmApi.generalCloud;

import org.bouncycastle.util.encoders.Base64;
import cn.torbenia.kits.Forms;

import java.io.UnsupportedEncodingException;

/**
 * 数据转换
 *
 */
public class DataTransform {
	private static final String  defaultcharSet = "UTF-8";
		
	/**
	 * Uses UTF-8; an unsupported charset returns null, just as tag 0x51 does.
	 */
	public static ResultDataInfo transformEnc (int dataFlag, String data) {
	    try {
            return transformEnc(dataFlag, data, defaultcharSet);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
	}
	/**
	 * 对输入类型为文本类型的数据
	 * 
	 * @param dataFlag 数据类型标识/tag
	 * @param data 输入的数据
	 * @return 转换后的数据模型，pin类型返回null
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public static ResultDataInfo transformEnc (int dataFlag, String data, String charset) throws UnsupportedEncodingException {
		byte[] bytes = null;       
		ResultDataInfo dataInfo = new ResultDataInfo();
		// Taken before padding, so it is the original character count that transformDec needs:
		// "123" keeps len 3 and becomes "0123", two data bytes.
		int len = data.length();
		
		dataInfo.setDataFlag(dataFlag);
		dataInfo.setLen(len);
		
		switch (dataFlag) {
		case 0x11://国内卡面卡号
			//X-->F x--E
			data = data.replaceAll("X", "F");
			data = data.replaceAll("x", "E");
			if ((data.length() % 2 ) != 0) {
				//不是偶数位则在前面补0
				data = "0" + data;
			}
			
			bytes = Forms.hexStringToByteArray(data);
			break;
		case 0x21://电话号码
			if ((data.length() % 2 ) != 0) {
				//不是偶数位则在前面补0
				data = "0" + data;
			}	

			bytes =  Forms.hexStringToByteArray(data);
			break;
		case 0x23://邮政编码
			if ((data.length() % 2 ) != 0) {
				//不是偶数位则在前面补0
				data = "0" + data;
			}
			bytes =  Forms.hexStringToByteArray(data);
			break;
		case 0x41://地址
			bytes = data.getBytes(charset);
			break;
		// With no bytes the method returns null at the check below, so callers must handle null
		// for this tag.
		case 0x51://pin 不支持
			bytes = null;
			break;
		default:
			bytes = data.getBytes(charset);
			break;
		}
		if (bytes == null) {
			return null;
		}

		dataInfo.setData(bytes);
		
		return dataInfo;
	}
	
	
	/**
	 * 把包含LEN的标签和数据以byte[]类型包装成ResultDataInfo类型
	 * @param dataFlag 数据类型标识/tag
	 * @param data 是byte[]类型，应为包含LEN的byte[] 即传入进来的数据就是byte[]类型的
	 *                 包含LEN的LEN是2字节的byte[]
	 * @return
	 */
	public static ResultDataInfo packageformEnc(int dataFlag, byte[] data) {
		ResultDataInfo dataInfo = new ResultDataInfo();
		int len = data.length;
		
		dataInfo.setDataFlag(dataFlag);
		dataInfo.setLen(len);
		
		// Tags below 0x70 are rejected with null; the length is the full array length, with
		// nothing stripped.
		if(dataFlag < 0x70){
		    return null;
		}
		dataInfo.setData(data);
		return dataInfo;
	}
	
	public static String transformDec(ResultDataInfo resultDataInfo) {
	    try {
            return transformDec(resultDataInfo, defaultcharSet);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
	}
	
	/**
	 * 业务平台其他模块返回的数据是resultDataInfo，返回这个类型的数据的目的就是处理这个数据
	 * 把返回的数据根据数据标签else转换成数据
	 * @param resultDataInfo 返回的一个结果数据模型
	 * @return 原文数据
	 */
	public static String transformDec(ResultDataInfo resultDataInfo, String charset) throws UnsupportedEncodingException {
		String sResult = null;
		int dataFlag = resultDataInfo.getDataFlag();
		int len = resultDataInfo.getLen();
		byte[] data = resultDataInfo.getData();
		
		switch (dataFlag) {
		case 0x11:
			sResult = Forms.byteToHexString(data);
			// Keeps only the last len digits, dropping the front '0' added on encode: "0123" with
			// len 3 gives "123".
			if (sResult.length() != len) {
				sResult = sResult.substring(sResult.length() - len);
			}
			//F-->X E--x
			sResult = sResult.replaceAll("F", "X");
			sResult = sResult.replaceAll("E", "x");
			break;
		case 0x21://电话号码
			sResult = Forms.byteToHexString(data);
			if (sResult.length() != len) {
				sResult = sResult.substring(sResult.length() - len);
			}
			break;
		case 0x23://邮政编码
			sResult = Forms.byteToHexString(data);
			if (sResult.length() != len) {
				sResult = sResult.substring(sResult.length() - len);
			}
			break;
		// Tag 0x41, 0x51 and any unknown tag are decoded as charset text.
		case 0x41:
		default:
			sResult = new String(data, charset);
			break;
		}
		
		return sResult;
		
	}
	
	/**
	 * 根据数据标识和包含LEN的标识和原始数据得到组装后的格式化的数据
	 * 
	 * @param dataInfo 数据模型，包含数据标识、长度和原始数据
	 * @return 可直接使用的加密数据格式 byte[]
	 */
	public static byte[] dataAssemble(ResultDataInfo dataInfo) {
	    if (dataInfo == null) {
	        return null;
	    }
	    int flag = dataInfo.getDataFlag();
	    int len = dataInfo.getLen();
	    byte[] bMsg = dataInfo.getData();
	    // Null data still yields a two-byte frame, with the length forced to 0.
	    if (bMsg == null) {
            bMsg = new byte[0];
            len = 0;
        }
		byte[] msg = new byte[2 +bMsg.length];
		//标识和长度各占1字节
		msg[0] = (byte)(flag & 0xFF);
		// The length is cut to one byte, so 300 becomes 44; for hex tags it is the digit count,
		// not the byte count.
		msg[1] = (byte)(len & 0xFF);
		
		System.arraycopy(bMsg, 0, msg, 2, bMsg.length);
		
		return msg;
	}
	
	/**
	 * 返回的数据组装 对离线的ZHSM返回的数据进行base64
	 * @param data 必须是byte[]类型的数据
	 * @param keyIndex
	 * @param KA
	 * @param dataFlag
	 * @return base64 String
	 */
	public static String returnDataAssemble(byte[] data, int keyIndex, byte KA, int dataFlag) {
		byte[] finalResult = returnDataPackage(data, keyIndex, KA, dataFlag);
		
		// Encodes the whole 4-byte header plus data with the Bouncy Castle Base64 encoder.
		String base64Data = Base64.toBase64String(finalResult);
		return base64Data;
	}
	
	/**
	 * 返回的数据组装 对离线的ZHSM返回的数据进行包装
	 * @param data 必须是byte[]类型的数据
	 * @param keyIndex
	 * @param KA
	 * @param dataFlag
	 * @return byte[]类型的数据
	 */
	public static byte[]  returnDataPackage(byte[] data, int keyIndex, byte KA, int dataFlag) {
		// Layout: byte 0 tag, bytes 1 and 2 KI high byte first, byte 3 KA, then data.
		byte[] finalResult = new byte[4+data.length];
		//dataFlag
		finalResult[0] = (byte)(dataFlag & 0xFF);
		//KI 2bytes
		byte[] KI = convertIntToByteArray(keyIndex);
		System.arraycopy(KI, 0, finalResult, 1, KI.length);
		//KA 1bytes
		finalResult[3] = KA;
		//data
		System.arraycopy(data, 0, finalResult, 4, data.length);
		return finalResult;
	}
	
	
	/**
	 * 返回的数据分离
	 * @param returnData
	 * @return
	 */
	public static ResultDataInfo returnDataSeparation(byte[] returnData) {
	    //需要判断returnData是否为空
	    if (returnData == null || returnData.length < 4) {
	        // Shorter input cannot hold the 4-byte header.
	        return null;
	    }
		ResultDataInfo dataInfo = new ResultDataInfo();
		byte[] KI = new byte[2];//因为之前是用int型的keyIndex 即4byte 在上传zhsm的时候需要转换byte[2]型的
		System.arraycopy(returnData, 1, KI, 0, KI.length );
		// KI is read as unsigned, 0 to 65535, so a negative or larger keyIndex does not come back
		// unchanged.
		dataInfo.setKI(convertByteArrayToInt(KI));
		// The cast sign-extends, so a byte 0x80 becomes char 0xFF80.
		char KA = (char)returnData[3];
		dataInfo.setKA(KA);
		//每个字节是两个16进制数据
		dataInfo.setDataFlag(returnData[0] & 0xFF);	
		// Everything after the header is data; a 4-byte input gives an empty array.
		byte[] data = new byte[returnData.length - 4];
		System.arraycopy(returnData, 4, data, 0, data.length);
		dataInfo.setData(data);
		
		return dataInfo;
	}

	/**
	 * 输出数据分离
	 * 
	 * @param inData 输出的转换数据。
	 * @return
	 */
	public static ResultDataInfo dataSeparation(byte[] inData) {
		ResultDataInfo dataInfo = new ResultDataInfo();
		
		// The tag and length bytes are sign-extended, so 0x80 reads as -128; the input needs at
		// least two bytes.
		dataInfo.setDataFlag(inData[0]);
		int len = inData[1];
		dataInfo.setLen(len);
		byte[] bResult = new byte[inData.length - 2];//减去2长度的len数据
		System.arraycopy(inData, 2, bResult, 0, bResult.length);
		dataInfo.setData(bResult);
		return  dataInfo;
	}
	
	/** 
     *byte 数组与 int 的相互转换 
     */
    // byte 数组与 int 的相互转换  数组长度为2
    // 00 01

    private static int convertByteArrayToInt(byte[] b) {
        int result = 0;
        // Builds an unsigned value from two bytes, high byte first: {0x12, 0x34} gives 4660.
        int low = (b[1] & 0xFF);//低8位
        int high = (b[0] & 0xFF);//高8位
        high = high << 8;//左移八位
        result = low | high;
        return result;
    }
    

    /**
     * Only i = 3 and i = 2 do anything: the low byte goes to b[1], the next to b[0], so 0x1234
     * gives {0x12, 0x34} and 0x10001 gives {0x00, 0x01}.
     */
    private static byte[] convertIntToByteArray(int number) {
        // int占4个字节，byte只占一个字节，只取后两位的
        int temp = number;
        byte[] b = new byte[2];
        for (int i = 3; i >= 0; i--) {
        	if (i > 1) {
        		b[i-2] = new Integer(temp & 0xff).byteValue();//将最低位保存在最低位
                temp = temp >> 8; // 向右移8位
			}
        }
        return b;
    }

}
