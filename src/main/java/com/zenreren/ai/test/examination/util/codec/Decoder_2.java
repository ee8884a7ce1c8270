package com.zenreren.ai.test.examination.util.codec;

public interface Decoder_2 {

    Object decode(Object paramObject) throws DecoderException;
}
