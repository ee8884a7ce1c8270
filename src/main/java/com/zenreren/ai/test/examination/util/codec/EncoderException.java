package com.zenreren.ai.test.examination.util.codec;

/**
 * Thrown when an encoder meets input it cannot encode.
 */
public class EncoderException extends Exception {
}
