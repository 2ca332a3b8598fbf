package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import cn.torbenia.net.Session;
import java.util.ArrayList;

/**
 * 该类提供对密码卡内部功能和算法的API。
 */
public class HardLib extends BaseHardLib {

	
	/**
	 * PE印制打印文件PIN： 
	 * 功能：印刷或打印指定客户的内容及客户的个人识别码。 
	 * @param DocumentsType 		印章类型，取值为A(活期存单)、B(定期存单)、C(其它凭证)。
	 * @param id					影响输出信息，长度必须为12
	 * @param alg					0x54: 后跟参数PIN长度(4位)
	 * @param pin					PIN数据
	 * @param args					分段的输出信息
	 * @return					响应中读取的各字段
	 * @throws TAException		当发生任何异常时抛出异常
	 */
	public  String[] PE_printPINDate(String DocumentsType, String id, char alg, String pin,
			String... args)
			throws TAException {
		// DocumentsType must be exactly "A", "B" or "C"; any other value, including null, is
		// rejected before anything is sent.
		if (!"A".equals(DocumentsType) && !"B".equals(DocumentsType)
				&& !"C".equals(DocumentsType)) {
			Logger.appendError("Value of parameter DocumentsType <%d> Invalid.",
					DocumentsType);
			throw new TAException(
					"Value of parameter DocumentsType <%d> Invalid.",
					DocumentsType);
		}
		// The id field is fixed-width in the request, so it must be exactly 12 characters or the
		// device would misread the fields that follow.
		if (id.length() != 12) {
			Logger.appendError("Length of parameter id <%d> Invalid.", id.length());
			throw new TAException(
					"Length of parameter id <%d> Invalid.", id.length());
		}

		Bytes bytes = Driver.Commands.CommandPE.packageBuffer("%s%s",DocumentsType,id);
		// Only alg 'T' writes the alg character and a 4-digit PIN length before the PIN. For
		// example, PIN "123456" gives "T0006123456". For any other alg value neither the alg
		// character nor the length is sent.
		if (alg == 'T') {
			bytes.writeString("%c%04d", alg, pin.length());
		}
		bytes.writeString("%s", pin);
		int len = args.length;
		// Segments are joined with ';' between them and no trailing separator. For example,
		// {"a","b","c"} is written as "a;b;c".
		if (len > 1) {
			for (int i = 0; i < args.length - 1; i++) {
				bytes.writeString("%s;", args[i]);
			}
		}
		// args must hold at least one element, since the last one is always written on its own.
		bytes.writeString("%s", args[len - 1]);

		byte[] msg = bytes.getBytes();
		// The session stays open across both reads because a successful print sends a second
		// response on the same connection.
		Session s = comm.openSession();
		s.bufferWrite(msg);
		byte[] rsp = s.bufferRead();
		
		// Slot 0 holds the first response code, slot 1 the rest of that response, and slot 2 the
		// code from the final response.
		String[] ret = new String[4];

		int rc = Driver.Commands.CommandPE.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(
					Driver.ErrorCodes.getInstance(rc),
					"Failed.");
		}
		bytes = new Bytes(rsp);
		// The first 2 bytes of the response are skipped, and the 2-character code comes after
		// them.
		bytes.setOffset(2);
		ret[0]= bytes.ReadString(2);
		if (ret[0] == null
				|| ret[0].length() != 2) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException(
					"Response Buffer abnormal.");
		}
		
		ret[1]=bytes.ReadString();
		
		if (ret[1] == null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException(
					"Response Buffer abnormal.");
		}
		
		// 成功时设备会再返回一个响应
		if("00".equals(ret[0]))
		{
			// When the first code is not "00", rsp is left as the first response, so the check
			// below runs on that response again.
			rsp = s.bufferRead();
		}

		comm.closeSession(s);

		// The final response is checked with the PY response checker, not the PE one.
		rc = Driver.Commands.CommandPY.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(
					Driver.ErrorCodes.getInstance(rc),
					"Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(2);
		ret[2]= bytes.ReadString(2);
		if (ret[2] == null
				|| ret[2].length() != 2) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException(
					"Response Buffer abnormal.");
		}
		
		return ret;
	}
	

	/**
	 * PC信封生成
	 * 功能：加密信封报文生成。
	 * @param verson					指定密钥版本号，范围00-99。
	 * @param asymmetricAlgorithmFlag	01：RSA算法	02：SM2算法
	 * @param symmetricKey			K密钥源，xxxx密钥索引号
	 * @param sendPrivateKeyIndex	发送方私钥索引号（用于签名）
	 * @param recivePublicKey		接收方公钥
	 * @param sendCert				发送方证书明文
	 * @return						响应中的证书数据
	 * @throws TAException 		当发生任何异常时抛出异常
	 */
	public  byte[] PC_GenerateEnvelope(int verson, int asymmetricAlgorithmFlag,String symmetricKey, int sendPrivateKeyIndex,
			byte[] recivePublicKey, byte[] sendCert) throws TAException {
		
		// The version is written as two digits in the request ("%02d"), so it fits in 00-99.
		if (verson < 0 && verson  > 99) {
			Logger.appendError(
					"Value of parameter DocumentsType <%d> Invalid.",
					verson);
			throw new TAException(
					"Value of parameter DocumentsType <%d> Invalid.",
					verson);
		}
		if (asymmetricAlgorithmFlag > 0 && asymmetricAlgorithmFlag <= 99) {
			
			// The request is the algorithm flag, the key source, the version, then the private-key
			// index with a 'K' prefix. For example, flag 1, version 5 and index 12 give "01" +
			// symmetricKey + "05K0012".
			Bytes bytes = Driver.Commands.CommandPC.packageBuffer("%02d%s%02dK%04d",
					asymmetricAlgorithmFlag,
					symmetricKey,
					verson,
					sendPrivateKeyIndex
			);
			bytes.writeBytes(recivePublicKey);
			// The certificate is preceded by its length as 4 decimal digits, so it can be at most
			// 9999 bytes.
			bytes.writeString("%04d",sendCert.length);
			bytes.writeBytes(sendCert);
			
			
			byte[] msg = bytes.getBytes();
			Session s = comm.openSession();
			s.bufferWrite(msg);
			byte[] rsp = s.bufferRead();

			int rc = Driver.Commands.CommandPC.checkResponse(rsp);
			if (rc != 0) {
				Logger.appendError(Driver.ErrorCodes.getInstance(rc),
						"Failed.");
				throw new TAException(
						Driver.ErrorCodes.getInstance(rc),
						"Failed.");
			}
			bytes = new Bytes(rsp);
			// The response carries a 4-byte header, then a 4-digit certificate length, then the
			// certificate bytes.
			bytes.setOffset(4);
			int certLength= bytes.ReadInteger(4);
			byte[]cert = bytes.ReadByteArray(certLength);
			
			comm.closeSession(s);
			
			return cert;
		
			
		} else {
			Logger.appendError(
					"Value of parameter DocumentsType <%d> Invalid.",
					asymmetricAlgorithmFlag);
			throw new TAException(
					"Value of parameter DocumentsType <%d> Invalid.",
					asymmetricAlgorithmFlag);
		}
	}
	
	/**
	 * PD解信封
	 * 功能：加密信封解析。
	 * @param asymmetricAlgorithmFlag	01：RSA算法
	 * @param recivePrivateKeyIndex	接收方私钥索引
	 * @param recivePrivateKey		接收方私钥
	 * @param data					密文
	 * @return						版本号与公钥
	 * @throws TAException 		当发生任何异常时抛出异常
	 */
	public  String[] PD_SeparateEnvelope(int asymmetricAlgorithmFlag, int recivePrivateKeyIndex,
			byte[] recivePrivateKey, byte[] data) throws TAException {
		
		if (asymmetricAlgorithmFlag > 0 && asymmetricAlgorithmFlag <= 99) {
			
			Bytes bytes = Driver.Commands.CommandPD.packageBuffer("%02d",
					asymmetricAlgorithmFlag
			);
			bytes.writeString("K%04d",recivePrivateKeyIndex);
			// When recivePrivateKey is null, both its length and its bytes are left out, so only
			// the 'K' index identifies the key.
			if(recivePrivateKey!=null)
			bytes.writeString("%04d",recivePrivateKey.length);
			if(recivePrivateKey!=null)
			bytes.writeBytes(recivePrivateKey);
			// The ciphertext length is 4 decimal digits, so data can be at most 9999 bytes.
			bytes.writeString("%04d",data.length);
			bytes.writeBytes(data);
			
			byte[] msg = bytes.getBytes();
			Session s = comm.openSession();
			s.bufferWrite(msg);
			byte[] rsp = s.bufferRead();

			int rc = Driver.Commands.CommandPD.checkResponse(rsp);
			if (rc != 0) {
				Logger.appendError(Driver.ErrorCodes.getInstance(rc),
						"Failed.");
				throw new TAException(
						Driver.ErrorCodes.getInstance(rc),
						"Failed.");
			}
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			// After the 4-byte header come a 2-digit version and a public key of 33 characters.
			int verson = bytes.ReadInteger(2);
			String publickey = bytes.ReadString(33);
			comm.closeSession(s);
			String[] result;
			result = new String[2];	
			result[0] = "";
			// 版本号补足两位
			if(verson>=10)
			{
				// This pads the version to two digits. For example, 7 becomes "07" and 12 stays
				// "12".
				result[0]+=verson;
			}
			else
			{
				result[0]+="0";
				result[0]+=verson;
			}	
			result[1]=publickey;
			return result;
		} else {
			Logger.appendError(
					"Value of parameter DocumentsType <%d> Invalid.",
					asymmetricAlgorithmFlag);
			throw new TAException(
					"Value of parameter DocumentsType <%d> Invalid.",
					asymmetricAlgorithmFlag);
		}
	}
	

	/**
	 * F2协商ANS4507/ANS9063共享密钥
	 * @param hashAlg		哈希算法
	 *                         0x00:SHA-1
	 *                         0x01:SHA-224
	 *                         0x02:SHA-256
	 *                         0x03:SHA-384
	 *                         0x04:SHA-512
	 * @param curveFlag       椭圆曲线类型，取值00-99
	 * @param publicKeyASK	协商公钥ASK（协商临时公钥），16进制形式，包括公钥X值和Y值
	 * @param privateKey	协商私钥密钥源
	 *                         1.直接输入：byte[]，前加9999与长度(4位)
	 *                         2.索引号：xxxx，密钥索引号
	 * @param       keyType		 3位十六进制密钥类型
	 *
	 * @return	PCu协商公钥
	 */
	public String F2_EckaEgConsultANS(int hashAlg, int curveFlag,byte[] publicKeyASK,Object privateKey,int keyType)
			throws TAException {
		
		if (hashAlg < 0 || hashAlg > 99) {
			Logger.appendError("Value of parameter hashAlg <%d> Invalid.",hashAlg);
			throw new TAException("Value of parameter hashAlg <%d> Invalid.",hashAlg);
		}
		if (curveFlag < 0 || curveFlag > 99) {
			Logger.appendError("Value of parameter curveFlag <%d> Invalid.",curveFlag);
			throw new TAException("Value of parameter curveFlag <%d> Invalid.",curveFlag);
		}
		
		if(publicKeyASK==null)
		{
			Logger.appendError("Parameter publicKeyASK=<null> Invalid.");
			throw new TAException("Parameter publicKeyASK=<null> Invalid.");
		}
		if(keyType<0 || keyType>0xfff)
		{
			Logger.appendError("Parameter keyType=<0x%3X> Invalid.",keyType);
			throw new TAException("Parameter keyType=<0x%3X> Invalid.",keyType);
		}
		

		Bytes bytes = Driver.Commands.CommandF2.packageBuffer(
				"%02d%02d",hashAlg,curveFlag);
		// publicKeyASK is written raw, with no length prefix, so the device has to infer its size
		// from the curve.
		bytes.writeBytes(publicKeyASK);
		
		if(privateKey instanceof Integer)
		{
			// An Integer key is sent as a 4-digit index, so 3 becomes "0003".
			bytes.writeString(String.format("%04d", (Integer)privateKey));
		}
		else
		{
			if(privateKey instanceof byte[])
			{
				// A byte[] key is sent inline as "9999", a 4-digit length, and then the key bytes.
				bytes.appendBuffer(
				String.format("9999%04d", ((byte[])privateKey).length).getBytes(),
				(byte[])privateKey);
			}
			else
			{
				Logger.appendError("Type of parameter privateKey Invalid, 'int' or 'String'.");
				throw new TAException("Type of parameter privateKey Invalid, 'int' or 'String'.");
			}
		}
		// The key type is written as 3 uppercase hex digits followed by ';'. For example, 0x1A
		// gives "01A;".
		bytes.writeString("%03X%c",keyType,';');
		
		

		byte[] msg = bytes.getBytes();
		// This uses a single request/response exchange, with no explicit session.
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandF2.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(
					Driver.ErrorCodes.getInstance(rc),
					"Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		return bytes.ReadString();
		
	}

	/**
	 * 标准密钥衍生算法
	 *
	 * @param keys  私钥
	 * @param hashAlg   密钥衍生算法，0x00：SHA-1，0x01：SHA-224，0x02：SHA-256,0x03：SHA-384，0x04：SHA-521
	 * @param shareInfo 密钥衍生数据源
	 * @param dstTypes {1，2，{多个K值}}
	 * @param dstAlgs {'T'，'A','B'}
	 * @return 每个目标密钥的密钥值与校验值
	 * @throws TAException 当发生任何异常时抛出异常
	 */
	public ArrayList<String[]> F9_kdf(String[] keys, int hashAlg, byte[] shareInfo,
			ArrayList<Integer> dstTypes,ArrayList<Character> dstAlgs)
					throws TAException {
		
		int cnt = 0;
		
		// Each target key needs one type and one algorithm, and they are paired by index.
		if(dstTypes.size() != dstAlgs.size()){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Size of parameter dstTypes & dstAlgs not equal");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Size of parameter dstTypes & dstAlgs not equal");
		}
		cnt = dstTypes.size();
		if (hashAlg < 0 || hashAlg > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter hashAlg=<%X>.", hashAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter hashAlg=<%X>.", hashAlg);
		}
		// shareInfo may be at most 4096 bytes (0x1000), and its length is sent as 4 digits.
		if (shareInfo == null ||
				shareInfo.length > 0x1000) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter shareInfo <%d> Invalid.", shareInfo.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter shareInfo <%d> Invalid.", shareInfo.length);
		}
		//为了处理K值，这里要处理多个key串
		StringBuffer buf = new StringBuffer();
		// The key strings are concatenated with no separator, and only their count ("%04d")
		// follows the leading ';'.
		for (String key : keys)
			buf.append(key);
		Bytes bytes = null;
		bytes = Driver.Commands.CommandF9.packageBuffer("%c%04d%s%02d%04d", 
				';', keys.length, buf.toString(), hashAlg, shareInfo.length);

		bytes.appendBuffer(shareInfo);
		bytes.writeString("%02d", cnt);
		for (int i = 0; i < cnt; i++){
			// Each target is written as a 3-hex-digit type followed by the algorithm character.
			// For example, type 1 with 'T' gives "001T".
			bytes.writeString("%03X%c", dstTypes.get(i), dstAlgs.get(i));
		}

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandF9.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(
					Driver.ErrorCodes.getInstance(rc),
					"Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.skipBytes(4);

		ArrayList<String[]> ret = new ArrayList<>();
		for (int i = 0; i < cnt; i++) {
			// Each result is read in the same order as dstTypes. It is leng*2+1 characters of key
			// value followed by a 16-character check value, so a length of 16 means 33 characters.
			int leng = KeyUtil.keyAlg.getKeyLength(dstAlgs.get(i));
			String[] k = new String[2];
			k[0] = bytes.ReadString(leng * 2 + 1);
			k[1] = bytes.ReadString(16);
			ret.add(k);
		}

		return ret;
	}
	
	/**
	 * 请求生成数字签名
	 * 功能：运用私钥K或者X对Hash运算之前的原始数据进行签名
 	 * @param hashFlag 哈希算法
	*               00：无
 	*               01：SHA-1
 	*               02：SHA-224
	*               03：SHA-256
 	*               04：SHA-384
 	*               05：SHA-521
	*               06: SM3
 	*               07: MD5
 	* @param paddingMode   填充模式，取值如下：
 	                  01：第1种补位模式PKCS#1标准
     	          02：第2种无补位模式
     	          04：第3种无补位模式
 	*
	*@param MGFHashFlag 哈希算法用于 MGF 功能，MGFHashFlag 取值如下
	 第 1 种补位模式(PKCS#1 标准模式)忽略该值
		             无补位模式/PSS 模式/第 3 种无补位模式，参数有效，取值与 paddingMode
		             取值方式相同
 	*
	*@param pssSaltLength PSS 模式下是 salt 长度
 	*
	* @param data	原始数据
 	*
	* @param keyIndexFlag    密钥标识：（" ",'K' {索引号}）
 	*
	* @param  rsaKey		密钥rsa私钥
	*
	* @return  返回签名值
	*
	* @throws TAException  当发生任何异常时抛出异常
	 */
	public byte[] EW_rsaPssGenerateSignature(int hashFlag,int paddingMode,
			int MGFHashFlag,int pssSaltLength, byte[] data,char keyIndexFlag, Object rsaKey) throws TAException {
		
		// The MGF hash is validated only for padding mode 4, because only that mode sends it.
		if(paddingMode==4)
		{
			switch(MGFHashFlag)
			{
				case 1:
				case 2:
				case 5:
				case 6:
				case 7:
				case 8:
					break;
				default:
					Logger.appendError("Value of parameter MGFHashFlag Invalid, '1' or '2' or '5'or '6'or '7'or '8'.",MGFHashFlag);
					throw new TAException("Type of parameter MGFHashFlag Invalid, '1' or '2' or '5'or '6'or '7'or '8'.",MGFHashFlag);
			}
		}
					
		
		if(data==null)
		{
			Logger.appendError("Value of parameter data Invalid, cannot be null.");
			throw new TAException("Value of parameter data Invalid, cannot be null.");
		}
		if(keyIndexFlag!='K' && keyIndexFlag!=' ')
		{
			Logger.appendError("Value of parameter keyIndexFlag Invalid, 'K' or ' '.");
			throw new TAException("Value of parameter keyIndexFlag Invalid, 'K' or ' '.");
		}
		
		Bytes bytes = null;

		if(paddingMode==4)
		{
			// Mode 4 appends the MGF hash and the salt length, with the salt in hex. For example,
			// hash 3, MGF 2 and salt 32 give "030104010220".
			bytes = Driver.Commands.CommandEW.packageBuffer(String.format("%02d01%02d01%02d%02X", 
					hashFlag, paddingMode,MGFHashFlag,pssSaltLength));
		}
		else
		{
			bytes = Driver.Commands.CommandEW.packageBuffer(String.format("%02d01%02d", 
					hashFlag, paddingMode));
		}
		
		// The data length is 4 decimal digits, followed by the data and ';'.
		bytes.writeString("%04d",data.length);

		bytes.writeBytes(data);
		bytes.writeString(";");
		
		if(rsaKey instanceof Integer)
		{
			// With 'K', an index is written as "K" plus 4 digits. With ' ', it is written as 2
			// digits.
			if(keyIndexFlag=='K'){
				bytes.writeString(String.format("K%04d", (Integer)rsaKey));
			}
			else if(keyIndexFlag==' ')
			{
				bytes.writeString(String.format("%02d", (Integer)rsaKey));
			}
		}
		else
		{
			if(rsaKey instanceof byte[])
			{
				// Inline keys use "K9999" or "99" followed by a 4-digit length and the key bytes.
				if(keyIndexFlag=='K'){
					bytes.appendBuffer( String.format("K9999%04d", ((byte[])rsaKey).length).getBytes(), 
							(byte[])rsaKey);
				}
				else if(keyIndexFlag==' ')
				{
					bytes.appendBuffer( String.format("99%04d", ((byte[])rsaKey).length).getBytes(), 
							(byte[])rsaKey);
				}
			}
			else
			{
				Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
				throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
			}
		}

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandEW.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Generate random Failed.");
			throw new TAException(
					Driver.ErrorCodes.getInstance(rc),
					"Generate random Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The declared signature length must equal the number of bytes remaining after it.
		// Otherwise the response is rejected.
		int length = bytes.ReadInteger(4);
		byte[] ret = bytes.ReadByteArray();
		if(ret.length!=length){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException(
					"Response Buffer abnormal.");
		}
		return ret;
	}
	
	/**
	 * HT1.转加密密钥K
	 *
	 * @param kdfHashAlg	哈希算法，0x00:SHA-1, 0x01:SHA-224, 0x02:SHA-256, 0x03:SHA-384, 0x04:SHA-521
 	*@param sessionkeyAlg    1B，会话密钥算法
	 *@param kekLength        派生密钥的长度2B
 	*
	*@param wrapIv         密钥封装IV，8字节
 	*@param keyType        3位十六进制，被导出密钥的密钥类型
 	*
	*@param key      转加密密钥密钥源
 	*@param publicKey 接收方公钥消息
 	*
	*@return list:会话密钥，被导出密钥
 	*
	* @throws TAException  当发生任何异常时抛出异常
	 */
	public ArrayList<byte[]> HT_ExportSymmKey(int kdfHashAlg,char sessionkeyAlg,int kekLength,byte[] wrapIv,int keyType,
								Object key, byte[] publicKey)
			throws TAException {

		if(kdfHashAlg < 0){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter kdfHashAlg <%d> Invalid.",
					kdfHashAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter kdfHashAlg <%d> Invalid.",
					kdfHashAlg);
		}

		if(wrapIv == null){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "parameter wrapIv=<null> Invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "parameter wrapIv <null> Invalid.");
		}
		if(wrapIv.length!=8){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "parameter wrapIv=<0x%s> Invalid.",Forms.byteToHexString(wrapIv));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "parameter wrapIv <0x%s> Invalid.",Forms.byteToHexString(wrapIv));
		}

		// wrapIv is sent as 16 hex characters, and keyType as 3 uppercase hex digits.
		Bytes bytes = Driver.Commands.CommandHT.packageBuffer(
				"%02d%c%02d%s%03X",kdfHashAlg, sessionkeyAlg, kekLength,
				Forms.byteToHexString(wrapIv), keyType);
		if(key instanceof Integer){
			if((Integer)key < 0){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter key=<%d> Invalid",(Integer)key);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter key=<%d> Invalid",(Integer)key);
			}
			bytes.writeString(String.format("K%04d",(Integer)key));
		}else{
			if(key instanceof String){
				// A String key source is written exactly as given, so the caller supplies its full
				// encoding.
				bytes.writeString((String)key);
			}else{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Type of parameter key Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Type of parameter key Invalid, 'int' or 'String'.");
			}
		}

		if(publicKey == null){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "parameter publicKey=<null> Invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "parameter publicKey <null> Invalid.");
		}
		bytes.writeBytes(publicKey);

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandHT.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The response holds two fields, each preceded by a 4-digit decimal length. They are
		// returned in that order as the session key and then the exported key.
		int c1L = bytes.ReadInteger(4, 10);
		byte[] C1 = bytes.ReadByteArray(c1L);
		int c2L = bytes.ReadInteger(4, 10);
		byte[] C2 = bytes.ReadByteArray(c2L);
		ArrayList<byte[]> ret = new ArrayList<>();
		ret.add(C1);
		ret.add(C2);
		return ret;
	}

}
