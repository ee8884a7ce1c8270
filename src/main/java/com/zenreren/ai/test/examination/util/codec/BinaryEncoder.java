/*
 * Contract for encoding a byte array into bytes; failures are reported as EncoderException.
 */
package com.zenreren.ai.test.examination.util.codec;

public interface BinaryEncoder extends Encoder {

    byte[] encode(byte[] source) throws EncoderException;
}
