/*
 * Collects the sound entries of an XML document into a Voice. startDocument creates an empty list,
 * and each "sound" start tag builds a Voice.Sound from its attributes and appends it. The
 * element's trimmed text is stored as that sound's value at its end tag. getVoice wraps the list
 * once parsing has finished.
 */
package com.zenreren.ai.test.question.bank.paper;

import com.zenreren.ai.test.question.bank.paper.bean.Voice;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class VoiceHandler extends DefaultHandler {
    /**
     * Joins the text chunks delivered by characters. It is cleared at every end tag, so each sound
     * gets only its own trailing text.
     */
    private StringBuffer mStringBuffer;
    /**
     * Created anew in startDocument, so each parse starts with an empty list.
     */
    private ArrayList<Voice.Sound> mSoundList;
    /**
     * The sound most recently started, which receives its text when its end tag arrives.
     */
    private Voice.Sound mSound;

    public VoiceHandler() {
        super();
        mStringBuffer = new StringBuffer();
    }

    @Override
    public void startDocument() {
        mSoundList = new ArrayList<>();
    }

    @Override
    public void endDocument() {
        mStringBuffer.delete(0, mStringBuffer.length());
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) {
        startElement(localName, atts);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Whitespace around the text is trimmed, and the buffer is emptied before dispatch so the
        // next element starts clean.
        String str = mStringBuffer.toString().trim();

        mStringBuffer.delete(0, mStringBuffer.length());
        endElement(localName, str);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        String str = new String(ch, start, length);

        mStringBuffer.append(str);
    }

    /**
     * Each call builds a new Voice around the same list object. The list is null before
     * startDocument has run.
     */
    public Voice getVoice() {
        Voice voice = new Voice();
        mSoundList.trimToSize();
        voice.setSoundList(mSoundList);
        return voice;
    }

    private void startElement(String localName, Attributes atts) {
        // Only "sound" tags, in any letter case, produce entries. All other tags are skipped, and
        // their text is discarded at their end tags.
        if (localName.equalsIgnoreCase("sound")) {
            mSound = new Voice.Sound();
            mSoundList.add(mSound);

            String waitTime = atts.getValue("waitTime");
            String index = atts.getValue("index");
            String length = atts.getValue("length");
            String KindIndex = atts.getValue("kindIndex");
            String QuesIndex = atts.getValue("quesIndex");
            String QuesChildIndex = atts.getValue("QuesChildIndex");
            String QuesIndexCount = atts.getValue("QuesIndexCount");
            String suffix = atts.getValue("suffix");

            mSound.setWaitTime(waitTime);
            mSound.setIndex(index);
            mSound.setLength(length);
            mSound.setKindIndex(KindIndex);
            mSound.setQuesIndex(QuesIndex);
            mSound.setQuesChildIndex(QuesChildIndex);
            mSound.setQuesIndexCount(QuesIndexCount);
            mSound.setSuffix(suffix);
        }
    }

    private void endElement(String localName, String str) {
        if (localName.equalsIgnoreCase("sound")) {
            mSound.setValue(str);
        }
    }

}
