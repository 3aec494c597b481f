/*
 * Keeps one TCP socket open to a fixed host and port and hands its traffic back to an Activity.
 * Connecting, reading and sending all run on a shared thread pool, and UI work is posted to the
 * Activity's main thread. connect() queues connectRunnable, which opens the socket unless status
 * says it is already open. On success it shows a toast and then queues the receive loop; on
 * failure it shows a retry dialog. The receive loop posts each chunk it reads to the listener
 * until the stream ends, then clears status so the next connect opens a new socket. close() and
 * destroy() release the stream and the socket.
 */
package com.app.devlib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.app.devlib.listeners.OnMsgReveiveListener;
import com.app.devlib.util.threadpool.ThreadPoolProxy;
import com.app.devlib.util.threadpool.ThreadPoolProxyFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class TcpUtils {


    /**
     * Built by the factory with a size argument of 5; connect, the long-running receive loop and
     * every queued send share it.
     */
    public ThreadPoolProxy executorService;//线程池（连接，发送，接收）
    Activity context;
    /**
     * Null until the first successful connect(ip, port), which close() checks before touching it.
     */
    private Socket socket;
    private OnMsgReveiveListener reveiveListener;
    private String ip;
    private int port;

    /**
     * sendMessage returns false while this is still null.
     */
    private OutputStream out = null;
    private boolean isClose;
    /**
     * Set by a successful connect and cleared when the receive loop ends or close() runs;
     * connectRunnable only opens a socket while it is false.
     */
    private boolean status;

    public TcpUtils(Activity context, String ip, int port, OnMsgReveiveListener reveiveListener) {
        this.context = context;
        this.ip = ip;
        this.port = port;
        this.isClose = false;
        this.reveiveListener = reveiveListener;
        executorService = ThreadPoolProxyFactory.getNormalThreadPoolProxy(5);
    }

    public void connect() {
        executorService.execute(connectRunnable);
    }

    /**
     * 连接线程
     */
    public Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            if (!status) {
                status = connect(ip, port);
            }
            // Rechecked after the attempt, so one branch covers both an already-open socket and a
            // new one.
            if (!status) {
                // The dialog must be built on the main thread, so the failure is posted there.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectFaild();
                    }
                });

            } else {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.toast(context, "连接成功，开始采集数据");

                        // The receive loop is queued from the UI thread back onto the pool, so its
                        // blocking read never runs on the main thread.
                        executorService.execute(receiveRunnable);
                    }
                });

                // Runs on the pool thread right after the UI work is posted, so it can run before
                // the receive loop has started.
                sendConnectMessage();
            }

        }
    };

    private Runnable receiveRunnable = new Runnable() {
        @Override
        public void run() {
            receive();
        }
    };

    // 连接成功后调用，默认不做任何事
    public void sendConnectMessage() {

    }

    /**
     * Retry queues connectRunnable again, so every failed attempt can raise another dialog; the
     * other button only dismisses it.
     */
    private void connectFaild() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("连接失败")
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                executorService.execute(connectRunnable);
            }
        }).setPositiveButton("取消", null).show();
    }

    /**
     * The Socket constructor blocks for name lookup and connect on the calling thread; any
     * IOException returns false and leaves socket and out as they were.
     */
    public boolean connect(String ip, int port) {
        try {
            socket = new Socket(ip, port);
            out = socket.getOutputStream();
            return true;// 表示已经连接
        } catch (IOException e) {
            e.printStackTrace();
            return false;// 未能连接
        }
    }

    // 接收服务器返回的字符串的方法
    public void receive() {
        try {
            /* ------------服务器返回信息------------ */
            InputStreamReader inputStream = new InputStreamReader(socket.getInputStream());
            // Each read returns whatever has arrived, up to 10240 chars, so one server reply may
            // be split across callbacks or several replies merged; a 15000-char reply arrives as
            // at least two strings.
            char[] buffer = new char[1024 * 10];
            int temp = 0;
            while ((temp = inputStream.read(buffer)) != -1) {
                // Copied into a final String because the UI runnable runs later, while the buffer
                // is reused by the next read.
                final String value = new String(buffer, 0, temp);
                // Chunks read while the Activity is finishing, or with no listener, are dropped,
                // but reading continues.
                if (null != context && !context.isFinishing()
                        && reveiveListener != null)
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            reveiveListener.onMsgReveive(value);
                        }
                    });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on end of stream (-1) or on any exception, including the one thrown when close()
        // closes the socket under a blocking read.
        status = false;// 连接已断开
    }

    // 给服务器发送字符串的方法
    public boolean sendMessage(String msg) {
        if (out == null) return false;// 未曾连接
        try {
            /* ------------向服务器发送信息------------- */
            out.write(msg.getBytes());
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Carries one message so the blocking write runs off the caller's thread; the boolean result
     * of sendMessage is discarded.
     */
    class SendRunnable implements Runnable {
        private String msg;

        public SendRunnable(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            sendMessage(msg);
        }
    }

    /**
     * 发布消息
     */
    public void sendMsg(String msg) {
        // Sends share the pool with connect and receive, so the order of several sendMsg calls
        // depends on how the pool schedules them.
        executorService.execute(new SendRunnable(msg));
    }

    public void close() {
        isClose = true;
        status = false;
        /* ------------关闭连接------------ */
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 从未连接成功时没有socket
        if (socket == null) {
            return;
        }
        if (socket.isInputShutdown()) {
            try {
                socket.shutdownInput();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (socket.isOutputShutdown()) {
            try {
                socket.shutdownOutput();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (socket.isConnected()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void destroy() {
        close();
        try {
            // Exceptions from removing the queued runnables are ignored, because close() has
            // already run.
            executorService.remove(connectRunnable);
            executorService.remove(receiveRunnable);
        } catch (Exception e) {
        }

    }
}
