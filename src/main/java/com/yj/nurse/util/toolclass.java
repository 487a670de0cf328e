package com.yj.nurse.util;

/**
 * @ClassName: toolclass
 * @Description: 工具类
 */
public class toolclass {
	  
	   /**
	    * @Title: getLeftPart
	    * @Description: 获取目标子串左边的部分
	    * @param str 原始字符串
	    * @param tag 子串
	    * @return String 
	    */
	   public static String getLeftPart(String str,String tag){
	      String leftPart="";
		  try{
	        leftPart=str.substring(0, str.indexOf(tag));
		   }catch(Exception e){
			   
		   }
		   return leftPart;
	   }
	
	   /**
	    * @Title: getRightPart
	    * @Description: 获取url中目标参数的值
	    * @param url 原始字符串
	    * @param name 子串
	    * @return String 返回的字符串
	    */
	   public static String getRightPart(String url,String name){
	     String returnStr="";
	     int index =  url.indexOf("?");  
          String str = url.substring(index+1);  
          String[] strarr = str.split("&");  
          
          for(String param : strarr){  
           if(param.startsWith(name+"=")){  
             returnStr = param.substring(name.length()+1); 
             break;
           }  
          }  
         return returnStr;
       }
	   
	   public static String getBetweenPart(String str,String tag1,String tag2){
		   String betweenPart="";
		   try{
			   int index=str.indexOf(tag1);
			   if(index>=0){
				   betweenPart=getLeftPart(str.substring(index+tag1.length()),tag2);
			   }
		   }catch(Exception e){
			   
		   }
		   return betweenPart;
	   }
}
