/*
 * Sends one message line to a fixed server on a background thread and, after closing the socket,
 * broadcasts an Intent with action "success". Failures are only logged, so listeners hear nothing
 * when sending fails.
 */
package com.Calvibex.Leader.thread;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ClientThreadSend extends Thread{
    private String sendMessage;
    private static final String TAG="ClientThread";
    private Context context;
    public ClientThreadSend(String sendMessage, Context context)
    {
        this.sendMessage=sendMessage;
        this.context=context;
    }
    @Override
    public void run() {
        try {
            //验证发送字符
            print("正在发送消息");
            Socket socket = new Socket();
            InetSocketAddress inetSocketAddressClient = new InetSocketAddress("203.0.113.1", 3388);
            // Waits at most 1000 ms to connect; a timeout raises an IOException and skips the
            // broadcast.
            socket.connect(inetSocketAddressClient, 1000);
            PrintStream out = new PrintStream(socket.getOutputStream());
            // println ends the message with a line separator, which a line-reading server needs to
            // treat it as complete.
            out.println(sendMessage);
            print("消息已发送服务器："+sendMessage);
            out.close();
            socket.close();
            context.sendBroadcast(new Intent("success"));
        } catch (UnknownHostException e) {
            //主机地址不可达异常
            print("服务器地址无效");
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e)
        {
            print(e.getMessage());
        }

        super.run();
    }
    private void print(String msg){
        Log.i(TAG, msg);
    }
}
