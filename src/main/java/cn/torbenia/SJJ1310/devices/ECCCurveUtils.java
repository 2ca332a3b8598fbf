/*
 * Maps elliptic-curve flag codes to a bit size and turns a flag into three byte lengths for that
 * curve's key components. The static map doubles as the list of accepted flags:
 * getECCComponentLength rejects any flag not put into it. It then returns either a fixed triple
 * for the 25519 and 448 curves or one equal length derived from the map's bit size.
 */
package cn.torbenia.SJJ1310.devices;

import cn.torbenia.exceptions.TAException;

import java.util.HashMap;
import java.util.Map;

public class ECCCurveUtils {
	
	public static final int SM2 = 7;
	public static final int NISTP192v1 = 20;
	public static final int NISTP192v2 = 21;
	public static final int NISTP192v3 = 22;
	public static final int NISTP224 = 34;
	public static final int NISTP256 = 30;
	public static final int NISTP384R1 = 50;
	public static final int NISTP521R1 = 52;
	public static final int SECT233K1 = 60;
	public static final int SECT283K1 = 61;
	public static final int SECT409K1 = 62;
	public static final int SECT571K1 = 63;
	public static final int SECT233R1 = 64;
	public static final int SECT283R1 = 65;
	public static final int SECT409R1 = 66;
	public static final int SECT571R1 = 67;
	public static final int BRAINPOOLP192R1 = 24;
	public static final int BRAINPOOLP224R1 = 70;
	public static final int BRAINPOOLP256R1 = 31;
	public static final int BRAINPOOLP384R1 = 51;
	public static final int BRAINPOOLP512R1 = 53;
	public static final int SECP192K1 = 23;
	public static final int SECP256K1 = 33;
	public static final int FRP256V1 = 32;
	public static final int X25519 = 44;  	
	public static final int ED25519= 45;
     
	public static final int ED448_CURVE = 47;
	public static final int X448_CURVE = 46;  

	
	/**
	 * Filled once by the static block below, with bit sizes as values. getECCComponentLength reads
	 * the size only for curves without a fixed triple, so the entries for X25519, ED25519,
	 * ED448_CURVE and X448_CURVE matter only to the membership check.
	 */
	public static Map<Integer,Integer> map=new HashMap<Integer,Integer>();
	static{
		map.put(SM2, 256);
		map.put(NISTP192v1, 192);
		map.put(NISTP192v2, 192);
		map.put(NISTP192v3, 192);
		map.put(NISTP224, 224);
		map.put(NISTP256, 256);
		map.put(NISTP384R1, 384);
		map.put(NISTP521R1, 521);
		map.put(SECT233K1, 233);
		map.put(SECT283K1, 283);
		map.put(SECT409K1, 409);
		map.put(SECT571K1, 571);
		map.put(SECT233R1, 233);
		map.put(SECT283R1, 283);
		map.put(SECT409R1, 409);
		map.put(SECT571R1, 571);
		map.put(BRAINPOOLP192R1, 192);
		map.put(BRAINPOOLP224R1, 224);
		map.put(BRAINPOOLP256R1, 256);
		map.put(BRAINPOOLP384R1, 384);
		map.put(BRAINPOOLP512R1, 512);
		map.put(SECP192K1, 192);
		map.put(SECP256K1, 256);
		map.put(FRP256V1, 256);
		map.put(X25519, 128);
		map.put(ED25519, 128);
		map.put(ED448_CURVE, 228);
		map.put(X448_CURVE, 224);
	}

	/*********************************************************************************
	 * @功能描述:确定椭圆曲线密钥参数
	 * @参数：
	 *      curveFlag       int                       椭圆曲线名称
	 * @返回值：
	 *      int[]                                     返回数组
	 **********************************************************************************/
	public static int[] getECCComponentLength(int curveFlag) throws TAException {
		if(!map.containsKey(curveFlag)) throw new TAException("Invalid parameter curveFlag !!!");
		// These four curves get hard-coded lengths instead of lengths derived from the map.
		if(curveFlag==X25519 || curveFlag==ED25519){
			return new int[]{16, 16, 32};
		}else if(curveFlag==ED448_CURVE){
			return new int[]{29, 29, 57};
		}
		else if(curveFlag==X448_CURVE){
			return new int[]{28, 28, 56};
		}
		// 曲线位数向上取整为字节数
		int pk=(int)Math.floor((map.get(curveFlag)+7)/8);
		return new int[]{pk, pk, pk};
	}


}
