/*
 * Contract for decoding an object, signalling failure with DecoderException.
 */
package com.zenreren.ai.test.examination.util.codec;

public interface Decoder {

    Object decode(Object source) throws DecoderException;
}
