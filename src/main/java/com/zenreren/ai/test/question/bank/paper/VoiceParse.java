/*
 * Reads a voice XML file into a Voice using SAX. The File overload gets a charset name from
 * Util.getFileCode and opens the file as a stream. The stream overload sets up a namespace-aware
 * parser, turns off external entity loading where the parser supports it, and runs VoiceHandler
 * over the decoded text. It always closes the stream and returns null if anything fails.
 */
package com.zenreren.ai.test.question.bank.paper;

import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.question.bank.paper.bean.Voice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class VoiceParse {

    public VoiceParse() {

    }

    /**
     * Returns null when the file cannot be opened. Otherwise the detected charset is used to
     * decode the stream.
     */
    public Voice parse(File xmlFile) {
        String charset = Util.getFileCode(xmlFile);
        try {
            return parse(new FileInputStream(xmlFile), charset);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected Voice parse(InputStream inputStream, String encoding) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);// 处理器按 localName 匹配元素

        VoiceHandler handler = new VoiceHandler();
        boolean parseFailed = false;
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // Do not resolve external entities; not every parser supports these features
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }

            reader.setContentHandler(handler);
            // An encoding name the platform does not know throws UnsupportedEncodingException,
            // which is an IOException and is caught below.
            reader.parse(new InputSource(
                    new InputStreamReader(inputStream, encoding)));
        } catch (ParserConfigurationException e) {
            parseFailed = true;
            e.printStackTrace();
        } catch (SAXException e) {
            parseFailed = true;
            e.printStackTrace();
        } catch (IOException e) {
            parseFailed = true;
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the caller's stream is always closed here.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Any configuration, SAX or I/O failure yields null rather than a partly filled Voice.
        if (parseFailed) {
            return null;
        }
        return handler.getVoice();
    }
}
