/*
 * Static helpers for talking to a web service and unpacking its replies. sendPost posts a body and
 * returns the reply as text, getStringBettwen2words cuts out the text between two markers, and
 * getFromBase64 decodes Base64 into a UTF-8 string. changeMJDateFormate packs a Date into one
 * number.
 */
package com.Calvibex.Leader.updata;

import Decoder.BASE64Decoder;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constup {
    public static String URLHEAD = "https://service.example/AppService.asmx";
    /**
     * Computed once when the class loads, so reassigning URLHEAD later does not change it.
     */
    public static String GZXMLURL = URLHEAD + "/GetGZDataB64";
    public static String sendPost(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // readLine drops line breaks, so a multi-line body comes back as one joined line.
                result += line;
            }
        } catch (Exception e) {
            System.out.println("发送 POST 请求出现异常！" + e);
            // Any failure, including an HTTP error status raised by getInputStream, returns
            // "CONNECTERROR" instead of throwing; callers must check for that marker.
            result="CONNECTERROR";
        }
        //使用finally块来关闭输出流、输入流
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;

    }
    public static String getStringBettwen2words(String source, String start, String end) {
        String result = "";
        try {
            // start and end are read as regular expressions, and the greedy group spans from the
            // first start to the last end on a line. For "<a>1</a><a>2</a>" with "<a>" and "</a>"
            // the result is "1</a><a>2". Across lines, the last match wins. No match or an invalid
            // pattern gives "".
            String regex = start + "(.*)" + end;
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(source);
            while (m.find()) {
                result = m.group(1);
            }
        } catch (Exception e) {
            result = "";
        }
        return result;
    }
    public static String getFromBase64(String s) {
        byte[] b = null;
        String result = null;
        // A null input, or a failure while decoding, returns null.
        if (s != null) {
            BASE64Decoder decoder = new BASE64Decoder();
            try {
                b = decoder.decodeBuffer(s);
                result = new String(b, "utf-8");
            } catch (Exception e) {
            }
        }
        return result;
    }
    @SuppressLint("WrongConstant")
    public static long changeMJDateFormate(Date date) {
        String res = "";
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        //日期
        SimpleDateFormat formate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        res += formate.format(date);
        //当月第几周加1
        res += (ca.get(Calendar.WEEK_OF_MONTH) + 1);
        //HHmmss
        SimpleDateFormat formate2 = new SimpleDateFormat("HHmmss", Locale.CHINA);
        res += formate2.format(date);
        // The digits are yyyyMMdd, then one digit for week-of-month plus one, then HHmmss; at
        // 08:05:09 in week 2 the tail is "3080509".
        return Long.parseLong(res);
    }
}
