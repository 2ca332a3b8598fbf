package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.configuration.Configuration;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

/**
 * SJJ1310 device binding over BaseHardLib. Every public call builds one request, exchanges it
 * through comm.buffSwap, and turns a nonzero response code into a TAException.
 */
public class HardLib extends BaseHardLib {

  public static HardLib	instance						= null;

  private HardLib(String conf) throws TAException {
    super(conf);
  }

  private HardLib(Configuration conf) throws TAException {
    super(conf);
  }

  private HardLib(Configuration conf, String password) throws TAException {
    super(conf, password);
  }

  private HardLib(String conf, String password) throws TAException {
    super(conf, password);
  }

  public HardLib() {
    super();
  }

  @Override
  protected void setDriverModel() {
    // Sets the model name the base class uses for this device family.
    this.driverModel = "SJJ1310";
  }

  /**
   * 根据配置内容创建一个硬件连接实例<br>
   *
   * @param configure 配置内容
   * @return 连接实例
   * @throws TAException 创建失败
   */
  public static synchronized HardLib getInstance(String configure) throws TAException {
    // All getInstance overloads share this one static instance. Once it exists, the configuration
    // and password passed to later calls are ignored and the first instance is returned.
    if (null == instance) {
      instance = new HardLib(configure);
    }
    Logger.appendDebug("Instance: " + instance.toString());
    Logger.appendProperties("TassHsmLib-SJJ1310-1.5.20");
    return instance;
  }

  /**
   * 根据配置内容创建一个硬件连接实例<br>
   *
   * @param configure 配置内容
   * @return 连接实例
   * @throws TAException 创建失败
   */
  public static synchronized HardLib getInstance(Configuration configure) throws TAException {
    if (null == instance) {
      instance = new HardLib(configure);
    }

    Logger.appendDebug("Instance: " + instance.toString());
    return instance;
  }

  /**
   * 根据配置内容创建一个硬件连接实例<br>
   *
   * @param configure 配置内容
   * @return 连接实例
   * @throws TAException 创建失败
   */
  public static synchronized HardLib getInstance(Configuration configure, String password)
      throws TAException {
    if (null == instance) {
      instance = new HardLib(configure, password);
    }

    Logger.appendDebug("Instance: " + instance.toString());
    return instance;
  }

  /**
   * 根据配置内容创建一个硬件连接实例<br>
   *
   * @param configure 配置内容
   * @return 连接实例
   * @throws TAException 创建失败
   */
  public static synchronized HardLib getInstance(String configure, String password)
      throws TAException {
    if (null == instance) {
      instance = new HardLib(configure, password);
    }
    Logger.appendDebug("Instance: " + instance.toString());
    return instance;
  }

  /**
   * 根据配置文件的文件路径创建一个硬件连接实例
   * @param propertiesUrl 配置文件路径
   * @return 连接实例
   * @throws TAException 创建失败
   */
  public static synchronized HardLib getInstance_properties(String propertiesUrl)
          throws TAException {
    // The properties file is converted into the INI-style configuration text the String
    // constructor expects, but only when no instance exists yet.
    if (null == instance) {
      instance = new HardLib( PropertiesUtils.TransforPropertiesToIni(propertiesUrl));
    }
    Logger.appendDebug("Instance: " + instance.toString());
    return instance;
  }


  /***********************************************************************************************/
  /*                                         设备获取                                          */
  /**
   * 获取设备信息<br>
   * 该指令用于获取设备详细信息<br>
   *
   * @throws TAException 设备信息获取失败
   * @return 设备信息
   */
  public String getDeviceInfo() throws TAException {
    byte[] msg = Driver.Commands.CommandNC.packageBuffer().getBytes();

    byte[] rsp = this.comm.buffSwap(msg);

    int rc = Driver.Commands.CommandNC.checkResponse(rsp);
    if (rc != 0x00) {
      Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Get Device info Failed.");
      throw new TAException(Driver.ErrorCodes.getInstance(rc), "Get Device info Failed.");
    }
    // The first 4 bytes of the response are the header holding the return code. The rest is the
    // info text, decoded with the platform default charset.
    return new String(rsp, 4, rsp.length - 4);
  }

  /**
   * 获取服务器硬件序列号<br>
   * @return 设备序列号
   */
  public String[] getDeviceSerial() {
    // Delegates to the communication layer. No request is built here.
    return comm.getDeviceSerial();
  }

  /**
   * 生成随机数<br>
   * 该指令用于生成指定长度的随机数<br>
   *
   * @param length 需生成的随机数长度
   * @return 返回随机数
   * @throws TAException 随机数生成失败
   */
  public byte[] generateRandom(int length) throws TAException {
    // A length of zero is allowed. It sends "0000" and returns an empty array if the device
    // accepts it.
    if (length < 0) {
      Logger.appendError("Value of parameter length Invalid, larger than '0'.");
      throw new TAException("Value of parameter length Invalid, larger than '0'.");
    }
    // The length is sent as at least 4 decimal digits, e.g. 32 becomes "0032". Values above 9999
    // widen the field instead of being truncated.
    byte[] msg = Driver.Commands.CommandCR.packageBuffer("%04d", length).getBytes();

    byte[] rsp = this.comm.buffSwap(msg);

    int rc = Driver.Commands.CommandCR.checkResponse(rsp);
    if (rc != 0x00) {
      Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Generate random Failed.");
      throw new TAException(Driver.ErrorCodes.getInstance(rc), "Generate random Failed.");
    }

    byte[] ret = new byte[length];
    // Check that the response holds the 4-byte header plus all requested bytes, e.g. length 16
    // needs at least 20 bytes, so the copy below cannot run past the array.
    if (rsp.length < 4 + length) {
      Logger.appendError("Response Buffer abnormal.");
      throw new TAException("Response Buffer abnormal.");
    }
    System.arraycopy(rsp, 4, ret, 0, length);
    return ret;
  }



  /***********************************************************************************************/
  /*                                         密钥导出                                          */
  /**
   * 密钥导出<br>
   * 该指令用于通过密钥因子，导出新的密钥<br>
   *
   * @param srcKeyType 导出用密钥类型<br>
   *        <table border="1" cellpadding="3">
   *        <tr>
   *        <td>值</td><td>描述</td>
   *        </tr>
   *        <tr>
   *        <td>0x000</td><td>RSA密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x001</td><td>SM2密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x002</td><td>SM4密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x003</td><td>AES密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x005</td><td>DES密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x008</td><td>信息安全支持（ISS）RSA密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x080</td><td>临时Key（离开设备后无法保存）</td>
   *        </tr>
   *        </table>
   * @param srcKey 导出用密钥,密钥可以是密钥的下标索引K???? 也可以是密钥TR31密钥块,同srcKeyType有关<br>
   *        如果是整形则为下标索引（1-2048）<br>
   *        如果是字符串则认为是导入密钥<br>
   * @param tarKeyType 新导出密钥类型<br>
   *        <table border="1" cellpadding="3">
   *        <tr>
   *        <td>值</td><td>描述</td>
   *        </tr>
   *        <tr>
   *        <td>0x000</td><td>RSA密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x001</td><td>SM2密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x002</td><td>SM4密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x003</td><td>AES密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x005</td><td>DES密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x008</td><td>信息安全支持（ISS）RSA密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x080</td><td>临时Key（离开设备后无法保存）</td>
   *        </tr>
   *        </table>
   * @param tarKeyAlg 指定导出密钥使用算法<br>
   *        <table border="1" cellpadding="3">
   *        <tr>
   *        <td>值</td><td>描述</td>
   *        </tr>
   *        <tr>
   *        <td>'2'</td><td>算法TDES_2</td>
   *        </tr>
   *        <tr>
   *        <td>'3'</td><td>算法TDES_3</td>
   *        </tr>
   *        <tr>
   *        <td>'P'</td><td>算法AES128</td>
   *        </tr>
   *        <tr>
   *        <td>'Q'</td><td>算法AES192</td>
   *        </tr>
   *        <tr>
   *        <td>'R'</td><td>算法AES256</td>
   *        </tr>
   *        <tr>
   *        <td>'L'</td><td>算法SM4</td>
   *        </tr>
   *        <tr>
   *        <td>'U'</td><td>算法DES ECB加密</td>
   *        </tr>
   *        <tr>
   *        <td>'X'</td><td>算法DES CBC加密</td>
   *        </tr>
   *        <tr>
   *        <td>'N'</td><td>算法SM2生成密钥</td>
   *        </tr>
   *        </table>
   * @param deriveFlag 导出方法<br>
   *        <table border="1" cellpadding="3">
   *        <tr>
   *        <td>值</td><td>描述</td>
   *        </tr>
   *        <tr>
   *        <td>0x00</td><td>通过16进制密钥因子离散</td>
   *        </tr>
   *        <tr>
   *        <td>0x01</td><td>通过16进制密钥因子异或</td>
   *        </tr>
   *        <tr>
   *        <td>0x02</td><td>随机生成密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x03</td><td>通过TR31密钥块异或</td>
   *        </tr>
   *        <tr>
   *        <td>0x04</td><td>通过用户名及密码生成对称密钥和初始化向量</td>
   *        </tr>
   *        <tr>
   *        <td>0x05</td><td>密钥异或分量，本地导出密钥</td>
   *        </tr>
   *        </table>
   * @param iv 密钥初始化向量,仅当deriveFlag为5时有效
   * @param deriveFactor 密钥因子<br>
   *        1、离散因子：当deriveFlag=0时有效，多个组件（各16个十六进制字符）<br>
   *        2、异或分量：当deriveFlag=1，3，5时有效，多组件（各32个十六进制字符）<br>
   *        3、用户口令：当deriveFlag=4时有效，口令以”[/username][cardno],[password]”的格式输入
   * @param tarIndex 导出密钥存储下标<br>
   *        取值为1-2048时在HSM中存储为K0001-K2048，其他值不存储
   * @param tarKeyTag 新导出密钥标签,备用区不支持标签或标签为空时使用随机标签
   * @throws TAException 密钥导出失败
   * @return 密钥串<br>
   *         [0]:密钥<br>
   *         [1]:校验值<br>
   */
  public String[] deriveSymmKey(int srcKeyType, Object srcKey, int tarKeyType, char tarKeyAlg,
      int deriveFlag, String iv, String deriveFactor, int tarIndex, String tarKeyTag)
          throws TAException {
    // Both key types must be values known to Driver.KeyType before anything is packed.
    if (!Driver.KeyType.hasValue(srcKeyType)) {
      Logger.appendError("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
      throw new TAException("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
    }
    if (!Driver.KeyType.hasValue(tarKeyType)) {
      Logger.appendError("Value of parameter tarKeyType <%#X> Invalid.", tarKeyType);
      throw new TAException("Value of parameter tarKeyType <%#X> Invalid.", tarKeyType);
    }

    String srcKeyStr = null;
    // An Integer selects a stored key and becomes "K" plus 4 digits, e.g. 5 becomes "K0005". A
    // String is sent unchanged as an external key.
    if (srcKey instanceof Integer) {
      if (((Integer) srcKey) > 2048 || ((Integer) srcKey) < 1) {
        Logger.appendError("Value of parameter rsaKey Invalid, between '1' and '2048'");
        throw new TAException("Value of parameter rsaKey Invalid, between '1' and '2018'");
      }
      srcKeyStr = String.format("K%04d", srcKey);
    } else if (srcKey instanceof String) {
      srcKeyStr = (String) srcKey;
    } else {
      Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
      throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
    }

    // deriveFactor is required for every deriveFlag, because its length and text are always
    // written into the request.
    if (deriveFactor == null) {
      Logger.appendError("Value of parameter deriveFactor <null> Invalid.");
      throw new TAException("Value of parameter deriveFactor <null> Invalid.");
    }

    int deriveTimes = 0;
    // Header fields: key types as 3 hex digits (0x001 becomes "001"), the algorithm as a single
    // char, and deriveFlag as one hex digit.
    Bytes bytes =
        Driver.Commands.CommandKJ.packageBuffer("%03X%s%03X%c%01X", srcKeyType, srcKeyStr,
            tarKeyType, tarKeyAlg, deriveFlag);
    switch (deriveFlag) {
    case 0x00:
      // Components are 16 characters each, with 1 to 8 allowed, e.g. 48 characters gives 3
      // components.
      deriveTimes = deriveFactor.length() / 16;
      if (deriveFactor.length() % 16 != 0 || deriveTimes > 8 || deriveTimes == 0) {
        Logger.appendError("Legnth of parameter deriveFactor <%d> Invalid.", deriveFactor.length());
        throw new TAException("Legnth of parameter deriveFactor <%d> Invalid.",
            deriveFactor.length());
      }
      break;
    case 0x01:
    case 0x03:
      // Components are 32 characters each, with 1 to 8 allowed, e.g. 64 characters gives 2.
      deriveTimes = deriveFactor.length() / 32;
      if (deriveFactor.length() % 32 != 0 || deriveTimes > 8 || deriveTimes == 0) {
        Logger.appendError("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.",
            deriveFactor.length(), deriveFlag);
        throw new TAException("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.",
            deriveFactor.length(), deriveFlag);
      }
      break;
    case 0x02:
      // Random generation is accepted only together with tarKeyAlg 'N', and it uses 64-character
      // components.
      if (tarKeyAlg != 'N') {
        Logger.appendError("Value of parameter deriveFlag <%d> when tarKeyAlg=%c.", deriveFlag,
            tarKeyAlg);
        throw new TAException("Value of parameter deriveFlag <%d> when tarKeyAlg=%c.", deriveFlag,
            tarKeyAlg);
      }
      deriveTimes = deriveFactor.length() / 64;
      if (deriveFactor.length() % 64 != 0 || deriveTimes > 8 || deriveTimes == 0) {
        Logger.appendError("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.",
            deriveFactor.length(), deriveFlag);
        throw new TAException("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.",
            deriveFactor.length(), deriveFlag);
      }
      break;
    case 0x04:
      // The user/password form needs 2 to 8 groups of 16 characters and is accepted only with the
      // DES algorithms 'U' and 'X'.
      deriveTimes = deriveFactor.length() / 16;
      if (tarKeyAlg != 'X' && tarKeyAlg != 'U') {
        Logger.appendError("Value of parameter deriveFlag <%d> when tarKeyAlg=%c.", deriveFlag,
            tarKeyAlg);
        throw new TAException("Value of parameter deriveFlag <%d> when tarKeyAlg=%c.", deriveFlag,
            tarKeyAlg);
      }
      if (deriveFactor.length() % 16 != 0 || deriveTimes > 8 || deriveTimes < 2) {
        Logger.appendError("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.",
            deriveFactor.length(), deriveFlag);
        throw new TAException("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.",
            deriveFactor.length(), deriveFlag);
      }
      break;
    case 0x05:
      // The 32-character iv is written before the component count, so it must be checked and
      // appended inside this case.
      if (iv == null || iv.length() != 32) {
        Logger.appendError("Value of Parameter iv <%s> Invalid when deriveFlag=%d", iv, deriveFlag);
        throw new TAException("Value of Parameter iv <%s> Invalid when deriveFlag=%d", iv,
            deriveFlag);
      }
      deriveTimes = deriveFactor.length() / 32;
      // The component-XOR form needs at least 2 components of 32 characters each.
      if (deriveFactor.length() % 32 != 0 || deriveTimes > 8 || deriveTimes < 2) {
        Logger.appendError("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.",
            deriveFactor.length(), deriveFlag);
        throw new TAException("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.",
            deriveFactor.length(), deriveFlag);
      }
      bytes.writeString(iv);
      break;
    }
    // The component count is 2 hex digits, e.g. 3 becomes "03", followed by all components
    // concatenated. For a deriveFlag not listed above, the count stays 0 but the factor text is
    // still appended.
    bytes.writeString("%02X%s", deriveTimes, deriveFactor);
    // An index outside 1-2048 appends nothing, so the derived key is returned but not stored on
    // the device.
    if (tarIndex < 1 || tarIndex > 2048) {
    } else {
      int tagLen = 0;
      if (tarKeyTag != null) {
        tagLen = tarKeyTag.length();
      }
      if (tagLen > 16) {
        Logger.appendError("Length of parameter tarKeyTag <%d> Invalid", tarKeyTag);
        throw new TAException("Length of parameter tarKeyTag <%d> Invalid", tarKeyTag);
      }
      // The storage slot is "K" plus 4 digits, then the tag length as 2 decimal digits, then the
      // tag. A null tag is sent as "00" with no text.
      bytes.writeString("K%04d%02d%s", tarIndex, tagLen, tarKeyTag == null ? "" : tarKeyTag);
    }
    byte[] msg = bytes.getBytes();

    byte[] rsp = this.comm.buffSwap(msg);

    int rc = Driver.Commands.CommandKJ.checkResponse(rsp);
    if (rc != 0x00) {
      Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
      throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
    }

    // 从返回包中获取密钥和校验值
    bytes = new Bytes(rsp);
    // Skip the 4-byte response header before reading the key fields.
    bytes.setOffset(4);

    int keyLen = 0;
    // The expected key text length depends on the target algorithm. Algorithms not listed here,
    // such as '2' and '3', fall back to 0.
    switch (tarKeyAlg) {
    case 'P':
    case 'Q':
    case 'R':
    case 'L':
      keyLen = 32;
      break;
    case 'N':
      keyLen = 64;
      break;
    case 'U':
    case 'X':
      keyLen = 32;
      break;
    default:
      keyLen = 0;
      break;
    }
    String[] ret = new String[2];
    // A null from either read means the response ended early. Both reads are checked, and either
    // failure is reported as an abnormal buffer.
    ret[0] = bytes.ReadString(keyLen + 1);
    if (ret[0] == null) {
      Logger.appendError("Response Buffer abnormal.");
      throw new TAException("Response Buffer abnormal.");
    }
    ret[1] = bytes.ReadString();
    if (ret[1] == null) {
      Logger.appendError("Response Buffer abnormal.");
      throw new TAException("Response Buffer abnormal.");
    }
    return ret;
  }


  /***********************************************************************************************/
  /*                                       加密/签名                                           */
  /**
   * 数据加密<br>
   * 该指令用于使用对称密钥加密明文<br>
   *
   * @param encFlag 加密算法<br>
   *        <table border="1" cellpadding="3">
   *        <tr>
   *        <td>值</td><td>描述</td>
   *        </tr>
   *        <tr>
   *        <td>0x00</td><td>ECB</td>
   *        </tr>
   *        <tr>
   *        <td>0x01</td><td>CBC</td>
   *        </tr>
   *        <tr>
   *        <td>0x02</td><td>GCM</td>
   *        </tr>
   *        <tr>
   *        <td>0x03</td><td>CCM</td>
   *        </tr>
   *        </table>
   * @param keyType 密钥类型<br>
   *        <table border="1" cellpadding="3">
   *        <tr>
   *        <td>值</td><td>描述</td>
   *        </tr>
   *        <tr>
   *        <td>0x001</td><td>SM4密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x003</td><td>AES密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x005</td><td>DES密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x080</td><td>临时Key（离开设备后无法保存）</td>
   *        </tr>
   *        </table>
   * @param key 加密用私钥,密钥可以是密钥的下标索引K???? 也可以是密钥TR31密钥块,同keyType有关<br>
   *        如果是整形则为下标索引<br>
   *        如果是字符串则认为是导入密钥<br>
   * @param deriveFactor 离散因子（可为空），离散因子用（32个十六进制离散因子）
   * @param sessionKeyFlag 会话密钥生成方法<br>
   *        <table border="1" cellpadding="3">
   *        <tr>
   *        <td>值</td><td>描述</td>
   *        </tr>
   *        <tr>
   *        <td>0x00</td><td>无会话密钥</td>
   *        </tr>
   *        <tr>
   *        <td>0x01</td><td>通过16进制密钥因子异或</td>
   *        </tr>
   *        <tr>
   *        <td>0x02</td><td>通过32进制密钥因子分散</td>
   *        </tr>
   *        <tr>
   *        <td>0x03</td><td>加密密钥明文</td>
   *        </tr>
   *        <tr>
   *        <td>0x04</td><td>加密密钥密钥块</td>
   *        </tr>
   *        <tr>
   *        <td>0x05</td><td>密钥分量异或</td>
   *        </tr>
   *        </table>
   * @param sessionKeyFactor 根据sessionKeyFlag有不同的含义：<br>
   *        当sessionKeyFlag为0时，值为空<br>
   *        当sessionKeyFlag为1时，异或因子（16个十六进制字符）<br>
   *        当sessionKeyFlag为2时，分散因子（32个十六进制字符）<br>
   *        当sessionKeyFlag为3或4时，不使用该值<br>
   *        当sessionKeyFlag为5时，异或分量（32个十六进制字符）<br>
   * @param paddingFlag 填充模式<br>
   *        <table border="1" cellpadding="3">
   *        <tr>
   *        <td>值</td><td>描述</td>
   *        </tr>
   *        <tr>
   *        <td>0x00</td><td>PKCS5</td>
   *        </tr>
   *        <tr>
   *        <td>0x01</td><td>HW/PKCS5</td>
   *        </tr>
   *        <tr>
   *        <td>0x02</td><td>无填充</td>
   *        </tr>
   *        </table>
   * @param iv 初始化向量
   * @param data 待加密数据<br>
   * @throws TAException 加密失败
   * @return 加密后数据
   */
  public byte[] symmEncryptData(int encFlag, int keyType, Object key, String deriveFactor, int sessionKeyFlag,
      String sessionKeyFactor, int paddingFlag, String iv, byte[] data) throws TAException {

    switch (encFlag) {
    case 0x00:
      // ECB takes no IV. Emptying it here means nothing is appended after the data. For encFlag
      // values not listed, the iv is kept as given.
      iv = "";
      break;
    case 0x01:
    case 0x02:
    case 0x03:
      if (iv == null) {
        Logger.appendError("Value of parameter iv <null> Invalid when encFlag=%d", encFlag);
        throw new TAException("Value of parameter iv <null> Invalid when encFlag=%d", encFlag);
      }
    }

    if (!Driver.KeyType.hasValue(keyType)) {
      Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
      throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
    }

    String keyStr = null;
    if (key instanceof Integer) {
      // Only the lower bound of the key index is checked here. It is formatted as "K" plus 4
      // digits.
      if (((Integer) key) < 1) {
        Logger.appendError("Value of parameter rsaKey Invalid, between '1' and '2048'");
        throw new TAException("Value of parameter rsaKey Invalid, between '1' and '2048'");
      }
      keyStr = String.format("K%04d", (Integer) key);
    } else if (key instanceof String) {
      keyStr = (String) key;
    } else {
      Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
      throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
    }

    int deriveTimes = 0;
    // deriveFactor is optional. If null, it is sent as a count of 0 with no text. If given, it
    // must be a multiple of 32 characters, with at most 8 groups. An empty string also passes,
    // with a count of 0.
    if (deriveFactor != null) {
      deriveTimes = deriveFactor.length() / 32;
      if (deriveFactor.length() % 32 != 0 || deriveTimes > 8) {
        Logger.appendError("Length of deriveFactor <%d> Invalid.", deriveFactor.length());
        throw new TAException("Length of deriveFactor <%d> Invalid.", deriveFactor.length());
      }
    }else{
      deriveFactor ="";
    }

    // Flags 0, 3 and 4 send an empty factor. Flag 1 needs exactly 16 characters, and flags 2 and 5
    // need exactly 32. Other flag values pass the factor through unchecked.
    switch (sessionKeyFlag) {
    case 0x00:
    	sessionKeyFactor = "";
      break;
    case 0x01:
      if (sessionKeyFactor == null) {
        Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
            sessionKeyFlag);
        throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
            sessionKeyFlag);
      }
      if (sessionKeyFactor.length() != 16) {
        Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
            sessionKeyFactor.length(), sessionKeyFlag);
        throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
            sessionKeyFactor.length(), sessionKeyFlag);
      }
      break;
    case 0x02:
      if (sessionKeyFactor == null) {
        Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
            sessionKeyFlag);
        throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
            sessionKeyFlag);
      }
      if (sessionKeyFactor.length() != 32) {
        Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
            sessionKeyFactor.length(), sessionKeyFlag);
        throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
            sessionKeyFactor.length(), sessionKeyFlag);
      }
      break;
    case 0x03:
    	sessionKeyFactor = "";
      break;
    case 0x04:
    	sessionKeyFactor = "";
      break;
    case 0x05:
      if (sessionKeyFactor == null) {
        Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
            sessionKeyFlag);
        throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
            sessionKeyFlag);
      }
      if (sessionKeyFactor.length() != 32) {
        Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
            sessionKeyFactor.length(), sessionKeyFlag);
        throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
            sessionKeyFactor.length(), sessionKeyFlag);
      }
      break;
    }

    // The field order must match the device: the data length as 4 hex digits (e.g. 100 bytes
    // becomes "0064"), then the raw data, then the iv last.
    Bytes bytes =
        Driver.Commands.CommandS3.packageBuffer("%02X%03X%s%02X%s%02X%s%02X%04X", encFlag, keyType,
            keyStr, deriveTimes, deriveFactor, sessionKeyFlag, sessionKeyFactor, paddingFlag,
            data.length);
    bytes.writeBytes(data);
    bytes.writeString(iv);

    byte[] msg = bytes.getBytes();

    byte[] rsp = this.comm.buffSwap(msg);

    int rc = Driver.Commands.CommandS3.checkResponse(rsp);
    if (rc != 0x00) {
      Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
      throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
    }

    bytes = new Bytes(rsp);
    bytes.setOffset(4);

    // The response gives the ciphertext length as 4 hex digits after the header. A negative result
    // means the field could not be parsed.
    int length = bytes.ReadInteger(4, 16);
    if (length < 0) {
      Logger.appendError("Response Buffer abnormal.");
      throw new TAException("Response Buffer abnormal.");
    }

    byte[] ret = bytes.ReadByteArray();
    // The remaining bytes must match the declared length exactly. Otherwise the response is
    // treated as malformed rather than being returned truncated or padded.
    if (length != ret.length) {
      Logger.appendError("Response Buffer abnormal.");
      throw new TAException("Response Buffer abnormal.");
    }
    return ret;
  }

}
