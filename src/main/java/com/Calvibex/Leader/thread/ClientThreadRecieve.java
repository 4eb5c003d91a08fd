/*
 * Opens a socket to a fixed server on a background thread and reads text lines until the server
 * closes the stream. Everything received then goes out in one broadcast under action
 * "ClientThreadRecieve" with extra "reMessage". Lines are joined with no separator. If connecting
 * or reading fails, nothing is broadcast and the socket is still closed.
 */
package com.Calvibex.Leader.thread;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;

public class ClientThreadRecieve extends Thread{
    private BufferedReader bufferedReader=null;
    private static final String TAG="ClientThreadRecieve";
    private Context context=null;
    String reMessage;
    public  ClientThreadRecieve( Context context){
        this.context=context;
    }
    @Override
    public void run() {
        Socket socket = null; //客户端socket对象
        try {
            socket = new Socket("203.0.113.1", 3388); //建立连接
            bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream())); //IO操作对象,读取服务端发送的消息
            //接收服务器反馈的消息
            StringBuffer stringBuffer=new StringBuffer();
            // readLine returns null only at end of stream, so this blocks until the server closes
            // the connection; reMessage is null afterwards.
            while ((reMessage=bufferedReader.readLine())!=null)
            {
                print("收到服务器发送的消息："+reMessage);
                stringBuffer.append(reMessage);
            }
            Intent intent=new Intent();
            intent.setAction("ClientThreadRecieve");
            intent.putExtra("reMessage",stringBuffer.toString());
            context.sendBroadcast(intent);

        } catch (UnknownHostException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (socket != null) socket.close(); //关掉socket，也关掉它的输入流
            } catch (IOException e) {
            }
        }
// The thread was built without a Runnable, so Thread.run does nothing here.
super.run();
    }
    private void print(String msg){
        Log.i(TAG,msg);
    }
}
