/*
 * Command-line subscriber: it connects a SUB socket to Sever's address, subscribes to both of its
 * topic prefixes, and prints each message, trimmed, in an endless loop.
 */
package com.zenreren.ai.test.zmq;

import org.zeromq.SocketType;
import org.zeromq.ZMQ;

public class Client {

    public static void main(String[] args) {
        ZMQ.Context context = ZMQ.context(1);
        ZMQ.Socket socket = context.socket(SocketType.SUB);
        // ZeroMQ matches subscriptions by prefix. "sub:" does not match messages starting "sub_:",
        // so both subscriptions are needed to receive both streams.
        socket.subscribe(Sever.SUB);
        socket.subscribe(Sever.SUB_);
        socket.connect(Sever.ADDRESS);
        try {
            for (; ; ) {
                String st = socket.recvStr(0);

                st = st.trim();
                System.out.println(st);
            }
        } finally {
            socket.close();
            context.term();
        }
    }
}
