/*
 * Contract for decoding a byte array into bytes; failures are reported as DecoderException.
 */
package com.zenreren.ai.test.examination.util.codec;

public interface BinaryDecoder extends Decoder {

    byte[] decode(byte[] source) throws DecoderException;
}
