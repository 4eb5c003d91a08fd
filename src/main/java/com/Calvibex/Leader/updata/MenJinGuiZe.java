/*
 * Rewrites a comma-separated time rule into a start part and an end part joined by a comma. Dashes
 * and colons are stripped first, and fields alternate between start and end by index. Any parse or
 * length error leaves the whole result empty, because the result is only assigned after the loop
 * finishes.
 */
package com.Calvibex.Leader.updata;

import android.text.TextUtils;


/**字符串处理
 */
public class MenJinGuiZe {
    private static final String TAG = "MenJinGuiZe";
    public MenJinGuiZe(){}

    /*
	 * 时间语句格式化
	 */

    public static String changeGZFormate(String temp){
        //结果
        String result="";
        if(TextUtils.isEmpty(temp)){
            return result;
        }
        String[] timeArray ;
        //开始部分结果
        String result_start = "";
        //结束部分结果
        String result_end = "";
        try {
            //时间去除“-”和“：”
            temp = temp.replace("-", "").replace(":", "");
            // For "123456,654321,3,12,7,9,x,y,p,q" the start builds as "1234"+"03"+"07"+"x"+"p"
            // and the end as "6543"+"12"+"09"+"y"+"q", giving "12340307xp,65431209yq".
            timeArray = temp.split(",");
            for (int i = 0; i < timeArray.length; i++)
            {
                switch (i) {
                    //开始年份
                    case	0 :
                    {
                        // A first field shorter than four characters throws here and empties the
                        // result.
                        result_start += timeArray[i].substring( 0 , 4);
                    }
                    break;
                    //结束年份
                    case	1 :
                    {
                        result_end += timeArray[i].substring( 0 , 4);
                    }
                    break;
                    //开始日期
                    case	2 :
                    {
                        // %02d only pads single digits: "3" becomes "03", while "830" (from
                        // "8:30") stays three digits; a non-number throws.
                        result_start += String.format("%02d", Integer.parseInt(timeArray[i]));
                    }
                    break;
                    //结束日期
                    case	3 :
                    {
                        result_end += String.format("%02d", Integer.parseInt(timeArray[i]));
                    }
                    break;
                    //开始时间
                    case	4 :
                    {
                        result_start += String.format("%02d", Integer.parseInt(timeArray[i]));
                    }
                    break;
                    //结束时间
                    case	5 :
                    {
                        result_end += String.format("%02d", Integer.parseInt(timeArray[i]));
                    }
                    break;
                    //开始星期
                    case	6 :
                    {
                        result_start += timeArray[i];
                    }
                    break;
                    //结束星期
                    case	7 :
                    {
                        result_end += timeArray[i];
                    }
                    break;
                    case	8 :
                    {
                        result_start += timeArray[i];
                    }
                    break;
                    case	9 :
                    {
                        result_end += timeArray[i];
                    }
                    break;
                    // Fields after the tenth are ignored; with fewer fields, each part holds only
                    // what was supplied.
                    default :
                        break;
                }
            }
            // 开始和结束之间用","分隔
            result = result_start+","+result_end;

        } catch (Exception e)
        {
        }
        return result ;
    }
}
