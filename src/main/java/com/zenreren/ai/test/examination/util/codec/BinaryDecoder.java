package com.zenreren.ai.test.examination.util.codec;

public interface BinaryDecoder extends Decoder_2 {

    byte[] decode(byte[] paramArrayOfByte) throws DecoderException;
}
