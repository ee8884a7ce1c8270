/*
 * Generic contract for encoding an object; implementations throw EncoderException when the input
 * cannot be encoded.
 */
package com.zenreren.ai.test.examination.util.codec;

public interface Encoder {

    Object encode(Object source) throws EncoderException;
}
