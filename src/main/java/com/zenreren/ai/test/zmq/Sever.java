/*
 * Command-line publisher: it binds a PUB socket and, once a second until the thread is
 * interrupted, sends the same random single-character payload under each of two topic prefixes.
 * The constants are shared with Client, which subscribes to exactly these prefixes at this
 * address.
 */
package com.zenreren.ai.test.zmq;

import java.util.Random;

import org.zeromq.SocketType;
import org.zeromq.ZMQ;

public class Sever {
    public static final String ADDRESS = "tcp://192.168.3.210:20000";
    public static final String SUB = "sub:";
    public static final String SUB_ = "sub_:";

    public static void main(String[] args) {
        ZMQ.Context context = ZMQ.context(1);
        ZMQ.Socket publisher = context.socket(SocketType.PUB);
        publisher.bind(ADDRESS);
        Random random = new Random(System.currentTimeMillis());
        while (!Thread.currentThread().isInterrupted()) {
            // The payload is one char built from a random value in 0 to 29999.
            int r = random.nextInt(30000);
            char[] chs = {(char) r};
            String s = new String(chs);
            // Messages read "<prefix> <char>". The prefix comes first so subscribers can filter on
            // it.
            publisher.send(SUB + " " + s, 0);
            publisher.send(SUB_ + " " + s, 0);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        publisher.close();
        context.term();
    }
}
