package com.zenreren.ai.test.examination.util.codec;

/**
 * Thrown when a decoder meets input it cannot decode.
 */
public class DecoderException extends Exception {
}
