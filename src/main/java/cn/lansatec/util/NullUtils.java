/*
 * Static null-and-emptiness checks for objects, strings, collections, arrays and maps, each
 * returning a boxed Boolean. Every isEmpty overload tests isNull first with ||, and every
 * isNotEmpty overload tests isNotNull first with &&, so short-circuiting keeps trim, size, length
 * or isEmpty from running on null.
 */
package cn.lansatec.util;

import java.util.Collection;
import java.util.Map;

public class NullUtils {
	/**
	 * 判定是否为空
	 * @param object
	 */
	public static Boolean isNull(Object object){
		if(null==object){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 判定是否不为空
	 * @param object
	 */
	public static Boolean isNotNull(Object object){
		if(null!=object){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 判断字符串是否为空
	 * @param str
	 */
	public static Boolean isEmpty(String str){
		// Whitespace counts as empty: "  " trims to length 0, so this returns true and isNotEmpty
		// returns false.
		if (isNull(str)|| str.trim().length()== 0) {
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 判断字符串是否不为空
	 * @param str
	 */
	public static Boolean isNotEmpty(String str){
		if (isNotNull(str)&& str.trim().length() > 0) {
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 判断集合是否为空
	 * @param collection
	 */
	public static Boolean isEmpty(Collection<?> collection){
		// A null collection returns true before size() is reached.
		if (isNull(collection) || collection.size() == 0) {
			return true;
		}else{
			return  false;
		}
	}
	/**
	 * 判断集合是否不为空
	 * @param collection
	 */
	public static Boolean isNotEmpty(Collection<?> collection){
		if (isNotNull(collection) && collection.size() > 0) {
			return true;
		}else{
			return  false;
		}
	}
	/**
	 * 判断数组是否为空
	 * @param arrary
	 */
	public static Boolean isEmpty(Object[] arrary){
		
		// An untyped null literal such as isEmpty(null) does not compile, because the String,
		// Collection, array and Map overloads are equally specific.
		if (isNull(arrary) || arrary.length == 0) {
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 判断数组是否不为空
	 * @param array
	 */
	public static Boolean isNotEmpty(Object[] array){
		
		if (isNotNull(array) && array.length > 0) {
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 判断map是否为空
	 * @param map
	 */
	public static Boolean isEmpty(Map<?,?> map){
		
		if (isNull(map) || map.isEmpty()) {
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 判断map是否不为空
	 * @param map
	 */
	public static Boolean isNotEmpty(Map<?,?> map){
		
		if (isNotNull(map) && !map.isEmpty()) {
			return true;
		}else{
			return false;
		}
	}
}
