/*
 * Loads a properties file from the classpath and rewrites it as INI-style text wrapped in braces.
 * TransforPropertiesToIni runs three steps in order. getProperties fills the static contains map,
 * IniConfig splits each key at its dots into a section and a parameter and files the value under
 * configMap, and sectionSplice prints each section header followed by its key=value lines.
 * configMap is static and never cleared, so sections from earlier calls stay and are printed again
 * with later files.
 */
package cn.torbenia.SJJ1310.devices;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;

public class PropertiesUtils {

	private static Map<Object,Object> contains=new HashMap<Object, Object>();
	private static Map<String,Map<Object,Object>> configMap = new HashMap<String, Map<Object,Object>>();
	private static Properties property= null;
	/***
	 * 功能：读取properties文件
	 * @param fileName
	 */
	private static void getProperties(String fileName) throws TAException
	{
		try
		{
			property= new Properties();
			@SuppressWarnings("resource")
			InputStream in = PropertiesUtils.class.getResourceAsStream(fileName);
			property.load(in);
			contains=property;
			in.close();
		}
		catch (Exception e)
		{
			// A load failure is printed and stops the conversion.
			e.printStackTrace();
			Logger.appendError(ErrorCodes.FRMERR_CONFIG, "Cannot read properties file: %s", fileName);
			throw new TAException(e, ErrorCodes.FRMERR_CONFIG, "Cannot read properties file: %s", fileName);
		}

	}
	/***
	 * 功能：将读取的properties文件根据ini文件的格式放入Map中
	 * 说明：ex：	contains：{key=value,key=value}
	 * 		configMap：<section,<key=value,key=value>>
	 */
	private static void IniConfig() {

		Iterator<Map.Entry<Object, Object>> entryIterator = contains.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry<Object, Object> next = entryIterator.next();
			// A key "db.host" files "host" under section "db". For "a.b.c" the third segment is
			// dropped, and a key with no dot throws ArrayIndexOutOfBoundsException because segment
			// 1 does not exist.
			String section = getSection(next.getKey().toString(),0);
			String param = getSection(next.getKey().toString(),1);
			if(!configMap.containsKey(getSection(next.getKey().toString(),0))){
				configMap.put(section, new HashMap<Object, Object>());
			}
			configMap.get(section).put(param, next.getValue());
		}

	}


	/***
	 * 功能：将Map中的数据组装成Ini格式数据
	 * @return
	 */
	private static String sectionSplice() {

		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("{");
		// Sections and parameters come out in HashMap iteration order, not file order.
		Iterator<Map.Entry<String, Map<Object, Object>>> iterator = configMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Map<Object, Object>> next = iterator.next();
			Map<Object, Object> param = next.getValue();

			if(!stringBuilder.toString().contains("["+next.getKey()+"]")){
				stringBuilder.append("["+next.getKey()+"]"+"\n");
			}
			Iterator<Map.Entry<Object, Object>> it = param.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<Object, Object> en = it.next();

				stringBuilder.append(en.getKey()+"="+en.getValue()+"\n");
			}
		}
		stringBuilder.append("}");
		return stringBuilder.toString();
	}


	/***
	 * 功能：获取字符串中的第一个数字，即Host的序号
	 * @param reg
	 * @return
	 */
	@SuppressWarnings("unused")
	private static int getHostIndex(String reg){
		//定义正则表达式的字符串
		String regEx="\\d+";
		//定义规则
		Pattern pattern = Pattern.compile(regEx);
		//定义匹配器并执行规则
		Matcher matcher = pattern.matcher(reg);
		// Returns the first run of digits, so "host12.port" gives 12; a string without digits
		// gives 0.
		if(matcher.find()){
			return Integer.valueOf(matcher.group(0));
		}
		return 0;
	}

	/***
	 * 功能：将properties文件转换为Ini格式文件
	 * @param filename
	 * @return
	 */
	public static String TransforPropertiesToIni(String filename) throws TAException {
		getProperties(filename);

		IniConfig();
		String iniString = sectionSplice();
		return iniString;
	}

	/**
	 * 功能：按"."分割字符串，返回第i段
	 * @param str
	 * @param i
	 * @return
	 */
	private static String getSection(String str,int i) {
		String[] strings = str.split("\\.");
		return strings[i];
	}


}
